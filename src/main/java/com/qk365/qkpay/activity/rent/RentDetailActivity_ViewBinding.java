/*
 * Connects a RentDetailActivity to its layout. The constructor looks up every annotated view by id
 * inside the given root, stores each one in the activity's fields, and routes the refund button's
 * clicks to onViewClicked. unbind reverses this by clearing those fields and the click listener,
 * and it may run only once per binding.
 */
package com.qk365.qkpay.activity.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class RentDetailActivity_ViewBinding implements Unbinder {
    private RentDetailActivity target;

    /**
     * Kept so unbind can detach the click listener from the same view it was attached to.
     */
    private View applyRefundView;

    @UiThread
    public RentDetailActivity_ViewBinding(final RentDetailActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the id is missing or the view has
        // another type, so a layout mismatch shows up at bind time.
        target.tbvTop = Utils.findRequiredViewAsType(source, R.id.tbv_top, "field 'tbvTop'", TopbarView.class);
        target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tvTotalMoney'", TextView.class);
        target.tvPeriod = Utils.findRequiredViewAsType(source, R.id.tv_period, "field 'tvPeriod'", TextView.class);
        target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
        target.tvProfit = Utils.findRequiredViewAsType(source, R.id.tv_profit, "field 'tvProfit'", TextView.class);
        target.ivFlag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'ivFlag'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
        // The button is fetched untyped first because the same view serves both as the typed field
        // and as the click source.
        view = Utils.findRequiredView(source, R.id.btn_apply_refund, "field 'btnApplyRefund' and method 'onViewClicked'");
        target.btnApplyRefund = Utils.castView(view, R.id.btn_apply_refund, "field 'btnApplyRefund'", Button.class);
        applyRefundView = view;
        // The debouncing listener drops a click that arrives while a previous one is still being
        // handled, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RentDetailActivity target = this.target;
        // A second unbind finds target already null and throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbvTop = null;
        target.tvTotalMoney = null;
        target.tvPeriod = null;
        target.tvRate = null;
        target.tvProfit = null;
        target.ivFlag = null;
        target.mRecyclerView = null;
        target.tvPrompt = null;
        target.btnApplyRefund = null;

        applyRefundView.setOnClickListener(null);
        applyRefundView = null;
    }
}
