/*
 * Fills the main menu from MenuItem entries and, once a transaction history record is supplied,
 * shows a count badge on rows whose name matches one of the fixed labels. setTransactionHistory
 * stores that record and asks the list to redraw, and getView then reads the counter that belongs
 * to each label. Until that call, or after it is called with null, every badge stays hidden.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.MenuItem;
import com.qk365.qkpay.entity.db.TAB_Transaction_History;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	private List<MenuItem> menuItems;
	/**
	 * Null until setTransactionHistory is called; while it is null, getView shows no badges at
	 * all.
	 */
	TAB_Transaction_History transactionHistory;
	Context context;
	LayoutInflater inflater;

	public MainMenuAdapter(Context context, List<MenuItem> menuItems) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.menuItems = menuItems;
	}

	public void setTransactionHistory(TAB_Transaction_History th) {
		transactionHistory = th;
		// Makes the list call getView again for the visible rows, so the badges pick up the new
		// counts.
		this.notifyDataSetChanged();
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
		if (convertView == null)
			convertView = inflater.inflate(R.layout.main_menu_item,null);
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.menu_name_tv);
		ImageView iconImageView = (ImageView) convertView
				.findViewById(R.id.menu_icon_iv);
		Button notificationButton = (Button) convertView
				.findViewById(R.id.notification_icon_bt);
		MenuItem menuItem = menuItems.get(position);
		// Starts empty, so a null or empty name matches none of the labels below and gets no
		// badge.
		String text = "";
		if (!CommonUtil.isEmpty(menuItem.getName()))
			text = menuItem.getName();
		// Hidden first so that a recycled row never keeps a badge from the item it showed before;
		// only a nonzero count makes it visible again.
		notificationButton.setVisibility(View.GONE);
		nameTextView.setText(menuItem.getName());
		if (transactionHistory != null) {
			// Names are compared exactly, and each label maps to one counter in the history: a
			// deposit count of 3 shows the badge with text "3", while 0 leaves it hidden.
			if (text.equals("我的付款")) {
				if (transactionHistory.getDeposit() != 0) {
					notificationButton.setVisibility(View.VISIBLE);
					notificationButton.setText(transactionHistory.getDeposit()
							+ "");
				}
			} else if (text.equals("我的收益")) {
				if (transactionHistory.getIncome() != 0) {
					notificationButton.setVisibility(View.VISIBLE);
					notificationButton.setText(transactionHistory.getIncome()
							+ "");
				}
			} else if (text.equals("我的消费")) {
				if (transactionHistory.getConsume() != 0) {
					notificationButton.setVisibility(View.VISIBLE);
					notificationButton.setText(transactionHistory.getConsume()
							+ "");
				}
			} else if (text.equals("我的提交")) {
				if (transactionHistory.getWithdraw() != 0) {
					notificationButton.setVisibility(View.VISIBLE);
					notificationButton.setText(transactionHistory.getWithdraw()
							+ "");
				}
			} else if (text.equals("我的收款")) {
				if (transactionHistory.getReceipt() != 0) {
					notificationButton.setVisibility(View.VISIBLE);
					notificationButton.setText(transactionHistory.getReceipt()
							+ "");
				}
			} else if (text.equals("我要转账")) {
				// This entry reads the transfer count, but it sets no badge text or visibility.
				transactionHistory.getTransfer();
			}
		}
		iconImageView.setImageResource(menuItem.getIconResId());

		return convertView;
	}

}
