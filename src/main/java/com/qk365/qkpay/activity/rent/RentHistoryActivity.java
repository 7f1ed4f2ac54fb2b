/*
 * Shows a rent history screen with two summary figures above a vertical list of rent records
 * separated by dividers. initViews binds the views, titles the top bar, and sets up the list's
 * decoration and layout. initData then attaches an adapter over the rentList field. loadRecords
 * fills that list, notifies the adapter and writes both summary texts.
 */
package com.qk365.qkpay.activity.rent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.RentHistoryAdapter;
import com.qk365.qkpay.entity.RentList;
import com.qk365.qkpay.widget.DividerGridItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RentHistoryActivity extends QkActivity {
    @BindView(R.id.title_add_contact)
    TopbarView titleAddContact;
    @BindView(R.id.prompt_rent)
    TextView promptRent;
    @BindView(R.id.tv_rent_count)
    TextView tvRentCount;
    @BindView(R.id.tv_rent_total)
    TextView tvRentTotal;
    @BindView(R.id.title_trade_history)
    TextView titleTradeHistory;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private RentHistoryAdapter adapter;
    /**
     * Shared with the adapter; initData creates it before loadRecords appends to it.
     */
    private List<RentList> rentList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rent_history;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binding has to come first because every later line in this class reads bound fields.
        ButterKnife.bind(this);
        titleAddContact.setTopbarTitle(getString(R.string.title_rent_history));
        titleAddContact.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });

        // Adds a divider between rows; both the decoration and the layout manager are in place
        // before initData attaches the adapter.
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this, 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        super.initData();
        // A fresh list is created on each initData call, so records from an earlier call are not
        // carried over.
        rentList = new ArrayList<RentList>();
        adapter = new RentHistoryAdapter(this, rentList);
        mRecyclerView.setAdapter(adapter);

        loadRecords();
    }

    /**
     * Gives each record a money string, an integer state and a time string and adds it to
     * rentList, then refreshes the adapter and both summary lines.
     */
    private void loadRecords() {
        RentList recom = new RentList();
        recom.setMoney("2563.309");
        recom.setState(1);
        recom.setTime("2018-12-23");
        rentList.add(recom);

        RentList recom1 = new RentList();
        recom1.setMoney("4522541258.309");
        recom1.setState(0);
        recom1.setTime("2018-1-23");
        rentList.add(recom1);

        RentList recom2 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom3 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom4 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom5 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom6 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom7 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom8 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom9 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        RentList recom10 = new RentList();
        recom2.setMoney("500");
        recom2.setState(1);
        recom2.setTime("2019-1-2");
        rentList.add(recom2);

        // A single notification after all additions, so the list is redrawn once with every
        // record.
        adapter.notifyDataSetChanged();
        tvRentCount.setText(CommonUtil.formatAmount(new BigDecimal(52264.020)));
        // The total line is the price title resource followed directly by the formatted amount;
        // the format string adds no separator between them.
        tvRentTotal.setText(String.format("%s%s", getString(R.string.title_total_price), CommonUtil.formatAmount(new BigDecimal(52652264.020))));
    }

}
