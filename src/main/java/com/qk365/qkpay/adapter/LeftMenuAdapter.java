/*
 * Fills a list with one row per MenuItem from the list given at construction, inflating a row
 * layout that holds an icon and a name. The list is kept by reference, so items the caller adds or
 * removes show up on the next redraw. getItem and getItemId both return the position rather than
 * the MenuItem.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.MenuItem;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {
    /**
     * Shared with the caller rather than copied; getCount and getView read it directly.
     */
    private List<MenuItem> menuItems;
    Context context;
    LayoutInflater inflater;

    public LeftMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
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
        // A row is inflated only when no recycled view is offered, and the two views are looked up
        // again on every call because no holder is kept.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.left_menu_item,null);
        ImageView iconImageView = (ImageView) convertView
                .findViewById(R.id.left_menu_icon_iv);
        TextView nameTextView = (TextView) convertView
                .findViewById(R.id.left_menu_name_tv);
        MenuItem menuItem = menuItems.get(position);
        // A null or empty name leaves the text view as it was, whether freshly inflated or
        // recycled.
        if (!CommonUtil.isEmpty(menuItem.getName()))
            nameTextView.setText(menuItem.getName());
        iconImageView.setImageResource(menuItem.getIconResId());

        return convertView;
    }

}
