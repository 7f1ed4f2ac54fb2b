/*
 * Renders points-history rows. Type "1" is shown as a points grant with "+points". Type "2" is
 * shown as a redemption, with the cash amount (money divided by 100) and "-points". Rows missing
 * type or money are blanked.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.IntegralHistory;

import java.util.List;

public class IntegralHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<IntegralHistory> histories;

    public IntegralHistoryAdapter(Context context,List<IntegralHistory> histories){
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        // Needs a non-null histories list.
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0; only getView reads histories.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntegralHistoryViewHolder holder;
        if(convertView == null){
            holder = new IntegralHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_integral_history_adapter,null);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.amountView = (TextView)convertView.findViewById(R.id.tv_amount);

            convertView.setTag(holder);
        }else{
            holder = (IntegralHistoryViewHolder)convertView.getTag();
        }

        IntegralHistory history = histories.get(position);
        String type = history.getType();
        String balance = history.getMoney();
        // Rows missing a type or money have their text cleared and return before any other text is
        // set.
        if(type == null || history.getMoney() == null){
            holder.titleView.setText("");
            holder.amountView.setText("");
            holder.timeView.setText("");
            return convertView;
        }
        // Parsed for every type, though only type "2" shows it: "2000" gives 20, so the title
        // reads "兑换-20元现金"; non-numeric money throws.
        int m =  Integer.parseInt(balance);
        int money = m /100;
        // For any other type, title and amount are left as they were, so a recycled row keeps its
        // old text and only the time is refreshed.
        if(type.equals("1")){
            //发放积分
            holder.titleView.setText("发放积分");
            holder.amountView.setText("+" + history.getPoints());
        }else if(type.equals("2")){
            //兑换
            holder.titleView.setText("兑换-"+ money+"元现金");
            holder.amountView.setText("-"+ history.getPoints());
        }
        holder.timeView.setText(history.getCTime());

        return convertView;
    }


    class IntegralHistoryViewHolder{
        private TextView titleView;
        private TextView timeView;
        private TextView amountView;
    }
}
