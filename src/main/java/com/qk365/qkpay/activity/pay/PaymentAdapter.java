/*
 * Adapter listing PaymentItem objects in insertion order; getView returns each item's own prebuilt
 * view and ignores convertView, since each row is a distinct inflated layout. disableSelection
 * clears a flag that getView pushes into every item through setSelectable, so after the refresh
 * each row is unchecked and unselectable.
 */
package com.qk365.qkpay.activity.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    private List<PaymentItem> items = new ArrayList<>();
    private boolean enabled = true;

    public void addItem(PaymentItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int index, PaymentItem item) {
        // index must lie between 0 and the current count, or ArrayList throws
        // IndexOutOfBoundsException.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void disableSelection() {
        enabled = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PaymentItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentItem item = getItemAt(position);
        item.setSelectable(enabled);
        return item.getView();
    }

}
