/*
 * Binds MineEntity records to rows of the shared transaction-item layout for a detail listing.
 * Each row gets the amount as a signed two-decimal string converted from hundredths, plus the memo
 * and time. The type label comes from the entity's own type text unless the constructor was given
 * a non-empty text, which then labels every row. The state view appears only for one transaction
 * type. Views are cached in a ViewHolder stored as the row's tag, and any exception while filling
 * a row is printed rather than thrown.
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

public class MineDetailAdapter extends BaseAdapter {

    private Context context;
    // 传输过来的一个list
    private List<MineEntity> entities;
    private String text;

    public MineDetailAdapter(Context mContext, List<MineEntity> entities, String text) {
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
        // Returns the entity itself, so a click handler can read the record directly; a position
        // outside the list throws.
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // With no recycled view, the row is inflated and the five text views are found once and
        // kept in the tag; a recycled row reuses that holder.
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

            // Only transaction type 2 shows the state view, and it shows the raw status string.
            // Every other type hides it, and it is set visible again here for type 2 on a recycled
            // row.
            if (entity.getTransactionType() == 2) {
                mHolder.stateText.setVisibility(View.VISIBLE);
                mHolder.stateText.setText(entity.getStatus());
            } else {
                mHolder.stateText.setVisibility(View.GONE);
            }

            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);

            mHolder.bankText.setText(entity.getMemo());
            mHolder.timeText.setText(entity.getCTime());
            // Hundredths become a two-decimal string rounded half up: 5 gives "0.05" and then
            // "+0.05". A negative amount keeps the minus the formatter writes, and 0 gets no sign.
            String money = df.format(entity.getAmount() / 100.00);
            if (entity.getAmount() > 0 && !money.contains("+"))
                money = "+" + money;

            if (entity.getAmount() < 0 && !money.contains("-"))
                money = "-" + money;
            mHolder.moneyText.setText(money);
            // The entity's type text is written first. A non-empty text passed to the constructor
            // then replaces it on every row, so one caller-chosen label covers the whole list.
            mHolder.typeText.setText(entity.getTransactionTypeString());

            if (!CommonUtil.isEmpty(text))
                mHolder.typeText.setText(text);

        } catch (Exception e) {
            // Failures are only logged; the row is returned with the fields set before the
            // exception.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the five text views of one inflated row so rebinding skips the lookups.
     */
    static class ViewHolder {
        TextView stateText;
        TextView moneyText;
        TextView typeText;
        TextView bankText;
        TextView timeText;
    }

}
