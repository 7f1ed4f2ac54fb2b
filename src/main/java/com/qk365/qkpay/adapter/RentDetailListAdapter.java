/*
 * Shows JoinRentPlan entries in a RecyclerView as a timeline. Each row shows the plan's start time
 * and brief, plus a line coloured by whether the plan is done. MyViewHolder's constructor has
 * ButterKnife fill its fields, and onBindViewHolder writes each plan into them.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.JoinRentPlan;

import java.util.List;

public class RentDetailListAdapter extends RecyclerView.Adapter<RentDetailListAdapter.MyViewHolder> {

    private Context context;
    private List<JoinRentPlan> plans;

    public RentDetailListAdapter(Context context, List<JoinRentPlan> plans) {
        this.context = context;
        this.plans = plans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated against parent without attaching it, so the row's layout params come from the
        // RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rent_detail,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        JoinRentPlan plan = plans.get(i);
        // A null entry is skipped, and its row keeps whatever was bound before.
        if (plan != null) {
            // Done plans get green (57, 175, 134); every other plan gets grey (153, 153, 153).
            if (plan.isDone()) {
                myViewHolder.line.setBackgroundColor(Color.rgb(57, 175, 134));
            } else {
                myViewHolder.line.setBackgroundColor(Color.rgb(153, 153, 153));
            }
            myViewHolder.tvTime.setText(plan.getStartTime());
            myViewHolder.tvContent.setText(plan.getBrief());
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so plans may be null.
        if (plans != null && plans.size() > 0) {
            return plans.size();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.line)
        View line;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_content)
        TextView tvContent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
