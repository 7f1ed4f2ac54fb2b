/*
 * Turns a list of JoinRentPlan choices into rows showing the term with its yearly rate and the
 * compensation amount. getView reuses rows through ViewHolder, whose fields ButterKnife fills
 * through the matching _ViewBinding class.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.JoinRentPlan;

import java.util.List;

public class RentChooseAdapter extends ArrayAdapter<JoinRentPlan> {

    public RentChooseAdapter(@NonNull Context context, int resource, List<JoinRentPlan> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rent_choose, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JoinRentPlan plan = getItem(position);
        // A null plan skips the setText calls, leaving the row's text as it was.
        if (plan != null) {
            viewHolder.tvRate.setText(formatTermRate(plan.getTerm(), plan.getRate()));
            viewHolder.tvPrice.setText(formatDeposit(plan.getPrice()));
        }
        return convertView;
    }

    /**
     * Term 12 and rate 5.5 give "12期（年补偿率5.5%)"; the rate is appended as a double, so 5 shows as
     * "5.0".
     */
    private StringBuilder formatTermRate(int term, double rate) {
        return new StringBuilder().append(term).append("期（年补偿率").append(rate).append("%)");
    }

    /**
     * Price is appended as given, e.g. "3000" gives "补偿租金3000元".
     */
    private StringBuilder formatDeposit(String price) {
        return new StringBuilder().append("补偿租金").append(price).append("元");
    }

    static class ViewHolder {
        @BindView(R.id.tv_rate)
        TextView tvRate;
        @BindView(R.id.tv_price)
        TextView tvPrice;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
