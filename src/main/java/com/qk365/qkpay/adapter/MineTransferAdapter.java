/*
 * Binds transfer records of type MineEntity to rows of the shared transaction-item layout. Each
 * row maps the status code to a state label, and shows the counterpart user name, the time, a
 * direction label chosen from the transfer type, and the amount converted from hundredths to two
 * decimals. Unlike the other listings, no plus sign is added to positive amounts. Views are cached
 * in a ViewHolder kept as the row's tag, and any exception while filling a row is printed.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.MineEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class MineTransferAdapter extends BaseAdapter {

	private Context context;
	// 传输过来的一个list
	private List<MineEntity> entities;
	private String text;

	public MineTransferAdapter(Context mContext, List<MineEntity> entities,
			String text) {
		this.context = mContext;
		this.entities = entities;
		this.text = text;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and its five text views are cached in the tag; a recycled row
		// reuses them.
		if (convertView == null) {
			// 把布局文件转换为View对象
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_mine_item2, null);
			mHolder = new ViewHolder();
			mHolder.stateText = (TextView) convertView
					.findViewById(R.id.tv_pay_state);

			mHolder.moneyText = (TextView) convertView
					.findViewById(R.id.tv_pay_money);

			mHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

			mHolder.bankText = (TextView) convertView.findViewById(R.id.tv_bank);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		MineEntity entity = entities.get(position);

		try {
			// Always visible, since an unknown or null status is written out or blanked rather
			// than hidden.
			mHolder.stateText.setVisibility(View.VISIBLE);
			// A null status shows no state text.
			if (entity.getStatus() == null) {
				mHolder.stateText.setText("");
			} else if (entity.getStatus().equals("0")) {
				mHolder.stateText.setText("转账中");
			} else if (entity.getStatus().equals("1")) {
				mHolder.stateText.setText("成功");
			} else if (entity.getStatus().equals("2")) {
				mHolder.stateText.setText("失败");
			} else {
				mHolder.stateText.setText(entity.getStatus());
			}

			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);

			// Shows the username; a null or empty name clears the view so a recycled row does not
			// keep an old name.
			if (!CommonUtil.isEmpty(entity.getUsername())) {
				mHolder.bankText.setText(entity.getUsername());
			} else {
				mHolder.bankText.setText("");
			}
			mHolder.timeText.setText(entity.getCTime());
			// Two decimals rounded half up with no sign added: 12345 shows "123.45", while -500
			// shows "-5.00" from the formatter alone.
			String money = df.format(entity.getAmount() / 100.00);
			mHolder.moneyText.setText(money);
			// Transfer types 1 and 2 pick the inbound and outbound labels. Any other value falls
			// back to the general transfer label and keeps the amount already set.
			if (entity.getTransferType() == 1) {
				mHolder.typeText.setText("转入");
				mHolder.moneyText.setText(money);
			} else if (entity.getTransferType() == 2) {
				mHolder.typeText.setText("转出");
				mHolder.moneyText.setText(money);
			} else {
				mHolder.typeText.setText("转账");
			}

		} catch (Exception e) {
			// Only logged; the row is returned as filled before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView stateText;
		TextView moneyText;
		TextView typeText;
		TextView bankText;
		TextView timeText;
	}

}
