/*
 * Binds withdrawal records of type MineEntity to rows of the shared transaction-item layout. Each
 * row shows the raw status string, the time, and the amount as a signed two-decimal string from
 * hundredths. It also shows the memo behind a fixed prefix. The type view is written only when the
 * constructor received a non-empty text. A user id is read from preferences once, when the adapter
 * is built. Views are cached in a ViewHolder kept as the row's tag, and any exception while
 * filling a row is printed.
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
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.util.CommonUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class MineWithdrawAdapter extends BaseAdapter {

    /**
     * Read once from the USER_INFO preferences under key "cuid" at construction; only the positive
     * check in getView reads it afterwards.
     */
    private int userId;
    private Context context;
    // 传输过来的一个list
    private List<MineEntity> entities;
    private String text;

    public MineWithdrawAdapter(Context mContext, List<MineEntity> entities, String text) {
        userId = PrefsStore.getInt2("USER_INFO", mContext, "cuid");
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
        // Inflates and caches the views for a new row; a recycled row takes its holder back from
        // the tag.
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

        try {
            mHolder.stateText.setVisibility(View.VISIBLE);
            // The status string is shown exactly as stored, with no mapping to labels.
            mHolder.stateText.setText(entity.getStatus());

            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);

            mHolder.timeText.setText(entity.getCTime());
            // For example, 12345 hundredths gives "123.45" and then "+123.45". -250 stays "-2.50",
            // and 0 gets no sign.
            String money = df.format(entity.getAmount() / 100.00);
            if (entity.getAmount() > 0 && !money.contains("+"))
                money = "+" + money;

            if (entity.getAmount() < 0 && !money.contains("-"))
                money = "-" + money;
            mHolder.moneyText.setText(money);

            // A null memo leaves nothing after the label.
            if (userId > 0) {
                // Both branches write the same prefix followed by the memo, so memo "6222" shows
                // as "提交:6222" whatever the stored id is.
                mHolder.bankText.setText("提交:" + (entity.getMemo() == null ? "" : entity.getMemo()));
            } else {
                mHolder.bankText.setText("提交:" + (entity.getMemo() == null ? "" : entity.getMemo()));
            }

            // With a null or empty text the type view is left alone, keeping the layout's own text
            // or a recycled row's text.
            if (!CommonUtil.isEmpty(text))
                mHolder.typeText.setText(text);

        } catch (Exception e) {
            // Only logged; the row is returned as filled up to the failure.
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
