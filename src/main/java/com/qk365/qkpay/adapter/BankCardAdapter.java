/*
 * Feeds a RecyclerView with one swipeable row showing the user's electronic-account bank card,
 * with a side button relabelled "更改". Bank name and icon come from the first PersonalMsg, and the
 * masked account number from the message at the bound position. When the message has no bank name,
 * it is looked up by bank code in the list passed to setBanks. The icon comes from
 * BankInfoManager, falling back to a generic bank drawable.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.BankInfo;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.login.BankInfoManager;
import com.qk365.qkpay.widget.HorizontalDeleteAdapter;

import java.util.List;

public class BankCardAdapter extends HorizontalDeleteAdapter {
    /**
     * Always 1 in this class, so exactly one row is shown however many messages personalMsgs
     * holds.
     */
    private int itemCount = 1;
    /**
     * Set each time createBankCardHolder runs, so it points to the most recently created holder.
     */
    private BankCardViewHolder lastHolder;
    private Context context;
    private List<PersonalMsg> personalMsgs;
    /**
     * Lookup table for getBankName; until setBanks is called, name lookup by code yields null.
     */
    private List<BankInfo> banks;

    public BankCardAdapter(Context context, List<PersonalMsg> personalMsgs) {
        this.context = context;
        this.personalMsgs = personalMsgs;
    }

    /**
     * Replaces both context and data, then rebinds every row.
     */
    public void setData(Context context, List<PersonalMsg> personalMsgs) {
        this.context = context;
        this.personalMsgs = personalMsgs;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBankCardHolder(parent,viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBankCard((BankCardViewHolder) holder, position);
    }

    public BankCardViewHolder createBankCardHolder(ViewGroup parent, int viewType) {
        lastHolder = new BankCardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_bank, parent, false));
        return lastHolder;
    }

    /**
     * An empty or null message list returns before touching the views, so the row keeps its layout
     * defaults.
     */
    public void bindBankCard(BankCardViewHolder viewHolder, int position) {
        if (personalMsgs == null || personalMsgs.size() <= 0) {
            return;
        }
        // Name and icon always come from index 0, while the account number uses position; with a
        // single row both are 0.
        PersonalMsg personalMsg = personalMsgs.get(0);
        if(personalMsg != null){
            // When getIsHuarui() is 1, a fixed icon is used and the name is set only if non-empty;
            // the code is not consulted.
            if (personalMsg.getIsHuarui() == 1) {// 是否欢锐
                viewHolder.bankIcon.setImageResource(R.drawable.huarui_icon);
                if (!CommonUtil.isEmpty(personalMsg.getBank())) { //银行名称
                    viewHolder.bankNameText.setText(personalMsg.getBank());
                }
            } else {
                int bankCode = personalMsg.getBankCode();//银行编码
                String bankName = personalMsg.getBank(); // 银行名称

                // Falls back to matching the numeric code against banks when the message carries
                // no name.
                if(CommonUtil.isEmpty(bankName)){
                    //根据银行编码查找银行名称，进行显示
                    bankName = getBankName(bankCode);
                }

                if (!CommonUtil.isEmpty(bankName)) {
                    viewHolder.bankNameText.setText(bankName);
                }

                // The int code is turned into text, e.g. 102 becomes "102"; even 0 becomes "0",
                // which is non-empty and so is still looked up.
                int iconResId = getBankId(bankCode+"");
                // A zero resource id means BankInfoManager found no icon, so the generic
                // common_bank drawable is used.
                if (iconResId != 0) {
                    viewHolder.bankIcon.setImageResource(iconResId);
                } else if (iconResId == 0) {
                    viewHolder.bankIcon.setImageResource(R.drawable.common_bank);
                }
            }

            //银行账号
            if (!CommonUtil.isEmpty(personalMsgs.get(position).getHideBankAccountNo())) {
                viewHolder.cardNumberText.setText(personalMsgs.get(position).getHideBankAccountNo());
            }
            // The branch line always reads "电子账户" regardless of the card data.
            viewHolder.bankBranchText.setText("电子账户");
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    // 获取银行图标的资源id
    private int getBankId(String bankCode) {
        // Guards only against an empty string; bindBankCard always passes a non-empty one.
        if (!CommonUtil.isEmpty(bankCode)) {
            return BankInfoManager.getBankIconResId(context, bankCode);
        }
        return 0;
    }

    // 获取银行的名称
    private String getBankName(int bankCode) {
        // Code 0, or no lookup list, returns null without scanning.
        if (bankCode == 0 || banks == null || banks.size() <= 0) {
            return null;
        }
        for (BankInfo bank : banks) {
            // Compared as strings, so 102 matches a BankInfo whose code is "102".
            if ((bankCode+"").equals(bank.getBankCode())) {
                return bank.getBankName();
            }
        }
        return null;
    }

    public void setBanks(List<BankInfo> banks){
        this.banks = banks;
    }

    /**
     * Fills the content and delete views the HorizontalDeleteAdapter base class uses for the
     * swipe, plus this row's own views.
     */
    class BankCardViewHolder extends HorizontalDeleteAdapter.ViewHolder {
        ImageView bankIcon;
        TextView bankNameText;
        TextView bankBranchText;
        TextView cardNumberText;

        public BankCardViewHolder(View view) {
            super(view);
            ll_item_horizontal_content = (LinearLayout) view.findViewById(R.id.ll_item_horizontal_content);
            tv_item_horizontal_delete = (TextView) view.findViewById(R.id.tv_item_horizontal_delete);
            bankIcon = (ImageView) view.findViewById(R.id.bank_icon);
            bankNameText = (TextView) view.findViewById(R.id.bankname_tv);
            bankBranchText = (TextView) view.findViewById(R.id.bankbranch_tv);
            cardNumberText = (TextView) view.findViewById(R.id.card_number);
            tv_item_horizontal_delete.setText("更改");

        }
    }
}
