/*
 * Binds MineEntity records to rows of the shared transaction-item layout for the general
 * transaction listing. Each row maps its status code to a state label or hides the state view,
 * shows the memo or blanks it, and shows the time and a signed two-decimal amount from hundredths.
 * The type label is looked up in a resource array indexed by the transaction type. A non-empty
 * text given to the constructor replaces that label on every row. Views are cached in a ViewHolder
 * stored as the tag, and any exception while filling a row is printed.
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

public class MineTransactionAdapter extends BaseAdapter {

	private Context context;
	// 传输过来的一个list
	private List<MineEntity> entities;
	private String text;

	public MineTransactionAdapter(Context mContext, List<MineEntity> entities,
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
		// Inflates and caches the views only for a new row; a recycled row reuses the holder kept
		// in its tag.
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

		String[] status = context.getResources().getStringArray(
				R.array.mine_status);
		// Labels indexed directly by the transaction type number further down.
		String[] typeStatus = context.getResources().getStringArray(
				R.array.mine_transaction_Type);
		try {
			// A null or empty status hides the state view. Otherwise "1" and "4" share one label,
			// "2" and "3" have their own, and any other code is shown raw.
			if (CommonUtil.isEmpty(entity.getStatus())) {
				mHolder.stateText.setVisibility(View.GONE);
			}else{
				// Set visible again because a recycled row may have been hidden for an empty
				// status.
				mHolder.stateText.setVisibility(View.VISIBLE);
				if (entity.getStatus().equals("1")) {
					mHolder.stateText.setText("待处理");
				} else if (entity.getStatus().equals("2")) {
					mHolder.stateText.setText("成功");
				} else if (entity.getStatus().equals("3")) {
					mHolder.stateText.setText("失败");
				} else if (entity.getStatus().equals("4")) {
					mHolder.stateText.setText("待处理");
				} else {
					mHolder.stateText.setText(entity.getStatus());
				}
			}

			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);
			
			  // A null or empty memo clears the view instead of leaving a recycled row's memo.
			  if(!CommonUtil.isEmpty(entity.getMemo())) 
			  mHolder.bankText.setText(entity.getMemo());
			  else
			  mHolder.bankText.setText("");
			mHolder.timeText.setText(entity.getCTime());
			// For example, 12345 hundredths gives "123.45" and then "+123.45". A negative amount
			// keeps the formatter's minus, and 0 gets no sign.
			String money = df.format(entity.getAmount() / 100.00);
			if (entity.getAmount() > 0 && !money.contains("+"))
				money = "+" + money;

			if (entity.getAmount() < 0 && !money.contains("-"))
				money = "-" + money;
			mHolder.moneyText.setText(money);
			// The type number is used as an array index, so type 0 takes the first entry. A value
			// outside the array throws, the catch logs it, and the text override below is skipped.
			mHolder.typeText.setText(typeStatus[entity.getTransactionType()]);

			// A non-empty constructor text replaces the per-type label on every row.
			if (!CommonUtil.isEmpty(text))
				mHolder.typeText.setText(text);

		} catch (Exception e) {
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
