/*
 * Inflates the points-history list layout and leaves view setup, data and listeners to
 * BaseV4Fragment, so nothing is fetched or filled in here.
 */
package com.qk365.qkpay.fragment;

import android.view.View;

import com.qk.applibrary.fragment.BaseV4Fragment;
import com.qk365.qkpay.R;

public class IntegralHistoryIncomeFragment extends BaseV4Fragment {
    @Override
    protected int getLayoutId() {
        return R.layout.layout_integral_history_list;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        super.initListener();
    }
}
