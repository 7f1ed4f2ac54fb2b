/*
 * Collects a transfer amount for each contact in the "select_list" extra. A RecyclerView adapter
 * reports each edited contact through the listener, which replaces that entry in the list and
 * refreshes the total. The next step is refused while any amount is zero. Otherwise the whole
 * list, amounts included, goes to TransferActivity under the same "select_list" key.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.TransferAmountAdapter;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.listener.TransferContactListener;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 选择转账的金额
 */
public class TransferAmountActivity extends QkActivity  {
    @BindView(R.id.top_bar)
    TopbarView mTopbarView;
    @BindView(R.id.recycleview)
    RecyclerView mRecycleView;
    @BindView(R.id.tv_next_step)
    TextView mNextStepTv;
    @BindView(R.id.number_tv)
    TextView mNumbertv;
    @BindView(R.id.amount_tv)
    TextView mAmounttv;

    private Context context;
    ArrayList<TransferContact> selectList;//选择好的联系人

    TransferAmountAdapter adapter;

    /**
     * Removing and then adding at the same index replaces the entry while keeping the list's order
     * and size. The total is rounded half-up to two places only for display, so 0.1 + 0.2 shows as
     * "总金额：0.30".
     */
    TransferContactListener selectTransferAmountListener = new TransferContactListener() {
        @Override
        public void onContactPicked(int position, TransferContact transferContact) {
            //只重新计算总金额
            selectList.remove(position);
            selectList.add(position, transferContact);
            BigDecimal decimal = new BigDecimal(calculateAmount());
            mAmounttv.setText("总金额：" + decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());

        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // ButterKnife fills the annotated view fields here, so the view calls below must come
        // after this line.
        ButterKnife.bind(this);
        context = this;
        mTopbarView.setTopbarTitle("填写转账金额");
        if (getIntent() == null || getIntent().getExtras() == null) {
            Toast.makeText(context, "传入参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        selectList = (ArrayList<TransferContact>) getIntent().getExtras().getSerializable("select_list");

        if (selectList == null || selectList.isEmpty()) {
            Toast.makeText(context, "传入参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mNumbertv.setText("笔数：" + selectList.size() + "笔");
        // The total starts at 0.0 even if contacts already carry amounts, and changes only after
        // the first edit reported by the adapter.
        mAmounttv.setText("总金额：0.0");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new TransferAmountAdapter(this, selectList, selectTransferAmountListener);
        mRecycleView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        super.initData();
        mTopbarView.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_amount;
    }

    @OnClick({R.id.tv_next_step})
    public void OnClick(View view) {
        if (view.getId() == R.id.tv_next_step) {
            //跳转到下一个Activity
            if (checkSelectAmount()){
                CommonUtil.showToast(context,"请填写所有填写转账金额");
                return;

            }
            Intent intent = new Intent(context, TransferActivity.class);
            Bundle bundle = new Bundle();
            // TransferActivity reads the list back under this same key and closes itself if the
            // list is missing or empty.
            bundle.putSerializable("select_list", selectList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * This sum is used only to show the running total. TransferActivity recomputes the sum from
     * the list it receives.
     */
    public double calculateAmount() {
        double sum = 0.0;
        for (int index = 0; index < selectList.size(); index++) {
            sum += selectList.get(index).getAmount();
        }
        return sum;
    }
    //校验选择金额状态
    public boolean checkSelectAmount() {
        for (int index = 0; index < selectList.size(); index++) {
            if( selectList.get(index).getAmount() ==0){
                return true;
            }
        }
        return false;
    }

}
