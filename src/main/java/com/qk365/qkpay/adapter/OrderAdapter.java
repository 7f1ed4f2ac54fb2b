/*
 * Shows orders as rows with amount, subject, trade number and a pay checkbox, and keeps at most
 * one checked order in a map keyed by order id. Checking a box empties the map and puts that order
 * in; unchecking removes it. Either way notifyDataSetChanged redraws every row, and each row reads
 * its checked state back from the map. Callers read the choice through getSelectedOrders, which
 * returns the live map itself.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.OrderEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<OrderEntity> orders;
    /**
     * Keyed by order id, so two orders that share an id would both show as checked.
     */
    private Map<String, OrderEntity> selectedOrders;
    
    public Map<String, OrderEntity> getSelectedOrders(){
    	return selectedOrders;
    }

    public OrderAdapter(Context context, List<OrderEntity> orders) {
        this.context = context;
        this.orders = orders;
        selectedOrders=new HashMap<String, OrderEntity>();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        OrderViewHolder holder;
        // A null convertView means a new row, whose views are looked up once and kept in the tag;
        // a recycled row takes its holder back from the tag.
        if (convertView == null) {
            holder = new OrderViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.layout_order_item, null);
            holder.amountView = (TextView) rowView.findViewById(R.id.tv_consume_money);
            holder.typeView = (TextView) rowView.findViewById(R.id.tv_consume_type);
            holder.orderNumberView = (TextView) rowView.findViewById(R.id.tv_order_number);
            holder.payCheckBox=(CheckBox) rowView.findViewById(R.id.cb_is_pay);
            rowView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final OrderEntity order = orders.get(position);
        // The listener is replaced before setChecked below. On a recycled row, the state change
        // then fires this order's listener and not the one bound to the row's previous order,
        // which could clear or remove that order's selection.
        holder.payCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// only one order can be selected at a time
				if(isChecked){
					selectedOrders.clear();
					selectedOrders.put(order.getOrderId(), order);
				}else{
					selectedOrders.remove(order.getOrderId());
				}
				notifyDataSetChanged();
			}
		});
        // Both branches set the state from the map, so a row reused for another order never keeps
        // the old tick.
        if(selectedOrders.containsKey(order.getOrderId())){
        	holder.payCheckBox.setChecked(true);
        }else{
        	holder.payCheckBox.setChecked(false);
        }
		if (!com.qk.applibrary.util.CommonUtil.isEmpty(order.getAmount())) {
			// Example: an amount of "12345" gives 123.45 and "5" gives 0.05; a string that
			// Double.parseDouble cannot read throws NumberFormatException.
			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);
			// amount is given in cents
			double money = Double.parseDouble(order.getAmount()) / 100;
			holder.amountView.setText("" + df.format(money));
		} else {
			holder.amountView.setText("");
		}

        holder.typeView.setText(order.getSubject());

        if (!com.qk.applibrary.util.CommonUtil.isEmpty(order.getOutTradeNo())) {
            holder.orderNumberView.setText(order.getOutTradeNo());
        } else {
            holder.orderNumberView.setText("");
        }

        return rowView;
    }


    /**
     * Caches a row's four child views so that recycled rows skip findViewById.
     */
    static class OrderViewHolder {
        TextView amountView;
        TextView typeView;
        TextView orderNumberView;
        CheckBox payCheckBox;
    }
}
