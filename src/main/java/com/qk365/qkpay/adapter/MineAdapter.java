/*
 * Renders payment records into list rows, one MineEntity per row, reusing rows through
 * MineViewHolder. Each row shows status, memo, time, a signed two-decimal amount and a type label.
 * The constructor's title replaces the type label when non-empty. Any exception while filling a
 * row is printed, and the partly filled row is still returned.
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

public class MineAdapter extends BaseAdapter {

    private Context context;
    private List<MineEntity> entries;
    /**
     * When non-empty, shown in every row's type field instead of the entry's own transaction type.
     */
    private String title;

    public MineAdapter() {
    }

    public MineAdapter(Context context, List<MineEntity> entries, String title) {
        this.context = context;
        this.entries = entries;
        this.title = title;
    }

    @Override
    public int getCount() {
        // Requires entries to be set; the no-argument constructor leaves it null.
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineViewHolder mineViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_mine_item2, null);
            mineViewHolder = new MineViewHolder();
            mineViewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_pay_state);
            mineViewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_pay_money);
            mineViewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            mineViewHolder.bankText = (TextView) convertView.findViewById(R.id.tv_bank);
            mineViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mineViewHolder);
        } else {
            mineViewHolder = (MineViewHolder) convertView.getTag();
        }
        MineEntity entity = entries.get(position);
        context.getResources().getStringArray(R.array.mine_status);
        try {
            if (!CommonUtil.isEmpty(entity.getStatus())) {
                mineViewHolder.statusText.setVisibility(View.VISIBLE);
                mineViewHolder.statusText.setText(entity.getStatus());
            } else {
                // An empty status clears the text; visibility is left as it was.
                mineViewHolder.statusText.setText("");
            }
            DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
            df.setRoundingMode(RoundingMode.HALF_UP);
            String amount = entity.getMemo();
            mineViewHolder.bankText.setText(amount);
            mineViewHolder.timeText.setText(entity.getCTime());

            // getAmount is in hundredths: 12345 becomes "123.45", and 5 becomes "0.05" under
            // HALF_UP rounding.
            String amountString = df.format((double) entity.getAmount() / 100.0);
            // Positive amounts gain "+", e.g. "+123.45". Negative ones already carry "-" from the
            // formatter, so "-5.00" stays as is. Zero shows "0.00" with no sign.
            if (entity.getAmount() > 0 && !amountString.contains("+")) {
                amountString = "+" + amountString;
            }
            if (entity.getAmount() < 0 && !amountString.contains("-")) {
                amountString = "-" + amountString;
            }
            mineViewHolder.amountText.setText(amountString);

            // Set first, then replaced by title when one was given.
            mineViewHolder.typeText.setText(entity.getTransactionTypeString());
            if (!CommonUtil.isEmpty(title)) {
                mineViewHolder.typeText.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class MineViewHolder {
        TextView statusText;
        TextView amountText;
        TextView typeText;
        TextView bankText;
        TextView timeText;
    }
}
