/*
 * Binds MineEntity records to rows of the shared transaction-item layout for the income listing.
 * Every row shows the same fixed state label, the amount as a signed two-decimal string from
 * hundredths, the memo and the time. The type label goes through two chains in turn, one keyed by
 * transaction type and one by amount type, and the second one decides the final text. Views are
 * cached in a ViewHolder kept as the tag, and any exception while filling a row is printed.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.MineEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class MineIncomeAdapter extends BaseAdapter {

	private Context context;
	// 传输过来的一个list
	private List<MineEntity> entities;
	private String text;

	public MineIncomeAdapter(Context mContext, List<MineEntity> entities,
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
		// A new row is inflated and its views are stored in a holder; a recycled row takes its
		// holder back from the tag.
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
		try {
			// Every income row gets the same fixed success label, whatever its status code.
			mHolder.stateText.setVisibility(View.VISIBLE);
			mHolder.stateText.setText("成功");
			
			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);

			mHolder.bankText.setText(entity.getMemo());
			mHolder.timeText.setText(entity.getCTime());
			// For example, 12345 hundredths gives "123.45" and then "+123.45". -250 already
			// formats as "-2.50", and 0 gives "0.00" with no sign.
			String money = df.format(entity.getAmount() / 100.00);
			if (entity.getAmount() > 0 && !money.contains("+"))
				money = "+" + money;

			if (entity.getAmount() < 0 && !money.contains("-"))
				money = "-" + money;
			mHolder.moneyText.setText(money);
			// Types 1 to 7 each map to one fixed label; any other value leaves the text as it was.
			if (entity.getTransactionType() == 1) {
				mHolder.typeText.setText("付款");
			} else if (entity.getTransactionType() == 2) {
				mHolder.typeText.setText("提交");
			} else if (entity.getTransactionType() == 3) {
				mHolder.typeText.setText("消费");
			} else if (entity.getTransactionType() == 4) {
				mHolder.typeText.setText("收款");
			} else if (entity.getTransactionType() == 5) {
				mHolder.typeText.setText("系统提交");
			} else if (entity.getTransactionType() == 6) {
				mHolder.typeText.setText("积分兑换");
			} else if (entity.getTransactionType() == 7) {
				mHolder.typeText.setText("转账");
			} 
			
			// This chain sets the label in every case, so it replaces whatever the type chain
			// chose. Amount types 2 and 3 get their own labels, and every other value, including 0
			// and 1, shows 收款.
			if(entity.getAmountType()==0){
				mHolder.typeText.setText("收款");
			}else if(entity.getAmountType()==1){
				mHolder.typeText.setText("收款");
			}else if(entity.getAmountType()==2){
				mHolder.typeText.setText("负值收款");
			}else if(entity.getAmountType()==3){
				mHolder.typeText.setText("负值清零");
			}else{
				mHolder.typeText.setText("收款");
			}

		} catch (Exception e) {
			// Only logged; the row is returned as filled up to the point of failure.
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
