/*
 * Shows the details of a joined rent plan as four label-value header lines above a vertical list
 * of plan steps. initViews binds the views, sets up the top bar and gives the list its layout.
 * initData depends on those bound views: it fills the header through formatLabelValue, attaches an
 * adapter over the plans list and fills that list in loadPlans. It also shows the refund prompt
 * and button when the launching intent asks for them.
 */
package com.qk365.qkpay.activity.rent;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.RentDetailListAdapter;
import com.qk365.qkpay.entity.JoinRentPlan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RentDetailActivity extends QkActivity {
    @BindView(R.id.tbv_top)
    TopbarView tbvTop;

    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;

    @BindView(R.id.tv_period)
    TextView tvPeriod;

    @BindView(R.id.tv_rate)
    TextView tvRate;

    @BindView(R.id.tv_profit)
    TextView tvProfit;

    @BindView(R.id.iv_flag)
    ImageView ivFlag;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.btn_apply_refund)
    Button btnApplyRefund;
    /**
     * Backing list shared with the adapter; loadPlans appends to it after the adapter is attached,
     * so it must exist before loadPlans runs.
     */
    private List<JoinRentPlan> plans;
    private RentDetailListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rent_detail;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binding has to happen before any bound field is touched here or in initData, or those
        // fields are still null.
        ButterKnife.bind(this);
        tbvTop.setTopbarTitle(getString(R.string.title_join_rent_detail));
        tbvTop.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });
        // A RecyclerView lays out no rows without a layout manager; this one stacks the plan steps
        // vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        super.initData();

        // Each header line joins a label, a formatted number and a unit into one styled string;
        // money lines take the unit from a string resource, while period and rate take a literal.
        tvTotalMoney.setText(formatLabelValue(getString(R.string.title_join_total), CommonUtil.formatAmount(new BigDecimal("497863.2585")), getString(R.string.yuan)));
        tvPeriod.setText(formatLabelValue(getString(R.string.title_join_period), CommonUtil.formatAmount(new BigDecimal("3")), "期"));
        tvRate.setText(formatLabelValue(getString(R.string.title_join_rate), CommonUtil.formatAmount(new BigDecimal("6")), "%"));
        tvProfit.setText(formatLabelValue(getString(R.string.title_join_profit), CommonUtil.formatAmount(new BigDecimal("0")), getString(R.string.yuan)));

        // The list and adapter are created before loadPlans, which appends to this list and then
        // notifies this adapter.
        plans = new ArrayList<>();
        adapter = new RentDetailListAdapter(this, plans);
        mRecyclerView.setAdapter(adapter);

        loadPlans();

        // The refund controls are only ever made visible here; when the extra is absent or false
        // they keep whatever visibility the layout gives them.
        boolean flag = getIntent().getBooleanExtra("isRefund", false);
        if (flag) {
            tvPrompt.setVisibility(View.VISIBLE);
            btnApplyRefund.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btn_apply_refund})
    public void onViewClicked() {

    }

    // Colors the value and unit black, leaving the label in its default color
    private SpannableStringBuilder formatLabelValue(String label, String value, String unit) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(label).append(value).append(unit);
        // The span starts right after the label and runs to the end, so the value and unit are
        // colored together. For example, a 4-character label, value "3" and a 1-character unit
        // give a length of 6 and a span over indices 4 to 6. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // later inserted at either edge uncolored.
        sb.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0x00)), label.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Appends four plan steps to the shared list, with the first two marked done and the rest not
     * done, then notifies the adapter once so the list is redrawn with all of them.
     */
    private void loadPlans() {

        JoinRentPlan plan1 = new JoinRentPlan();
        plan1.setDone(true);
        plan1.setStartTime("2018-12-1");
        plan1.setBrief("加入增值租金计划");
        plans.add(plan1);

        JoinRentPlan plan2 = new JoinRentPlan();
        plan2.setDone(true);
        plan2.setStartTime("2018-12-2");
        plan2.setBrief("发放增值租金 +12430.82元");
        plans.add(plan2);

        JoinRentPlan plan3 = new JoinRentPlan();
        plan3.setDone(false);
        plan3.setStartTime("2018-12-12");
        plan3.setBrief("发放增值租金 +12430.82元");
        plans.add(plan3);

        JoinRentPlan plan4 = new JoinRentPlan();
        plan4.setDone(false);
        plan4.setStartTime("2018-12-13");
        plan4.setBrief("发放增值租金 +12430.82元");
        plans.add(plan4);

        // Without this call the RecyclerView would keep showing the empty list it saw when the
        // adapter was attached.
        adapter.notifyDataSetChanged();

    }
}
