/*
 * Lists RentList entries in a RecyclerView, one row per entry with amount, state label and time.
 * onCreateViewHolder inflates the row, and ButterKnife fills MyViewHolder's fields.
 * onBindViewHolder formats the entry into those fields.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.RentList;

import java.math.BigDecimal;
import java.util.List;

public class RentHistoryAdapter extends RecyclerView.Adapter<RentHistoryAdapter.MyViewHolder> {
    private Context context;
    private List<RentList> rents;

    public RentHistoryAdapter(Context context, List<RentList> rents) {
        this.context = context;
        this.rents = rents;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_rent_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RentList rent = rents.get(position);
        // Null entries are skipped without touching the row.
        if (rent != null) {
            // The money value is wrapped in a BigDecimal and passed to CommonUtil.formatAmount,
            // which produces the shown text.
            holder.tvRentMoney.setText(CommonUtil.formatAmount(new BigDecimal(rent.getMoney())));
            holder.tvRentState.setText(stateLabel(rent.getState()));
            holder.tvRentTime.setText(rent.getTime());
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if (rents != null && rents.size() > 0) {
            return rents.size();
        }
        return 0;
    }

    /**
     * Only state 1 maps to "补偿中"; every other value, including 0 and negatives, shows "已提交".
     */
    private String stateLabel(int state) {
        if (state == 1) {
            return "补偿中";
        }
        return "已提交";
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_rent_money)
        TextView tvRentMoney;
        @BindView(R.id.tv_rent_state)
        TextView tvRentState;
        @BindView(R.id.tv_rent_time)
        TextView tvRentTime;

        public MyViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
