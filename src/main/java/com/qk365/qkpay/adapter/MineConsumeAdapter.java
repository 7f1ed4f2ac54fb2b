/*
 * Binds MineEntity records to rows of a shared transaction-item layout for the consumption list.
 * Each row shows a state label chosen from the status code, the amount converted from hundredths
 * into a signed two-decimal string, the memo, the time, and a type label picked by the order type.
 * The text views are cached in a ViewHolder kept as the row's tag, so recycled rows skip the
 * lookups. Any exception while a row is being filled is printed, and the row is returned with
 * whatever had been set up to that point.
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

public class MineConsumeAdapter extends BaseAdapter {

    private Context context;
    // 传输过来的一个list
    private List<MineEntity> entities;
    private String text;

    public MineConsumeAdapter(Context mContext, List<MineEntity> entities, String text) {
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
        // Returns the entity at this position; a position outside the list throws from List.get.
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // With no recycled view, the row is inflated, its five text views are found once and
        // stored in the tag. Otherwise the holder saved at that earlier inflation is reused.
        if (convertView == null) {
            // 把布局文件转换为View对象
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_mine_item2, null);
            mHolder = new ViewHolder();
            mHolder.stateText = (TextView) convertView
                    .findViewById(R.id.tv_pay_state);

            mHolder.moneyText = (TextView) convertView
                    .findViewById(R.id.tv_pay_money);

            mHolder.typeText = (TextView) convertView
                    .findViewById(R.id.tv_type);

            mHolder.bankText = (TextView) convertView
                    .findViewById(R.id.tv_bank);
            mHolder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MineEntity entity = entities.get(position);

        String[] status = context.getResources().getStringArray(
                R.array.mine_status);
        try {
            mHolder.stateText.setVisibility(View.VISIBLE);
            // Codes "0" to "3" get fixed labels, so "2" shows 失败. Any other code is shown as it
            // stands, and a null status blanks the view.
            if (entity.getStatus() != null) {
                if (entity.getStatus().equals("0")) {
                    mHolder.stateText.setText("进行中");
                } else if (entity.getStatus().equals("1")) {
                    mHolder.stateText.setText("成功");
                } else if (entity.getStatus().equals("2")) {
                    mHolder.stateText.setText("失败");
                } else if (entity.getStatus().equals("3")) {
                    mHolder.stateText.setText("回退");
                } else {
                    mHolder.stateText.setText(entity.getStatus());
                }
            } else {
                mHolder.stateText.setText("");
            }

            // A new formatter is built for each row; it always prints two decimals and rounds
            // halves up.
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);

            mHolder.bankText.setText(entity.getMemo());
            mHolder.timeText.setText(entity.getCTime());
            // Amounts are in hundredths: 12345 becomes "123.45" and then "+123.45". -250 formats
            // as "-2.50", which already has its minus, and 0 stays "0.00" with no sign.
            String money = df.format(entity.getAmount() / 100.00);
            if (entity.getAmount() > 0 && !money.contains("+"))
                money = "+" + money;

            if (entity.getAmount() < 0 && !money.contains("-"))
                money = "-" + money;
            mHolder.moneyText.setText(money);

            // Only an order type that reads "1" after trimming, such as " 1 ", selects the
            // negative-value label. Null, empty or any other value gets the plain consume label.
            if (!CommonUtil.isEmpty(entity.getOrderType()) && entity.getOrderType().trim().equals("1")) {
                mHolder.typeText.setText("负值消费");
            } else {
                mHolder.typeText.setText("消费");
            }

        } catch (Exception e) {
            // The error is only logged, so the row keeps whatever was set before the failure; on a
            // recycled row that can include the previous item's values.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the five text views found once per inflated row, so rebinding a recycled row does not
     * repeat findViewById.
     */
    static class ViewHolder {
        TextView stateText;
        TextView moneyText;
        TextView typeText;
        TextView bankText;
        TextView timeText;
    }

}
