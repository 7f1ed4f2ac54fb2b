/*
 * Lists transfer contacts in a RecyclerView, each row with an amount field. onBindViewHolder shows
 * the name and a masked phone, then replaces the row's TextWatcher with one tied to that row's
 * contact and position. The watcher corrects the typed text in onTextChanged. In afterTextChanged
 * it writes the parsed amount into the contact and calls onContactPicked. Contacts are changed in
 * place, so the caller's list holds the entered amounts.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.listener.TransferContactListener;

import java.util.List;

public class TransferAmountAdapter extends RecyclerView.Adapter<TransferAmountAdapter.MyViewHolder> {

    private List<TransferContact> contacts;
    private Context context;
    TransferContactListener listener;

    public TransferAmountAdapter(Context context, List<TransferContact> contacts,
                                 TransferContactListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_transfer_amount, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final TransferContact contact = contacts.get(position);
        // Holders are recycled, so the watcher from the previous bind comes off first; otherwise
        // watchers would stack and one edit would update several contacts.
        if (holder.amountWatcher != null) {
            holder.amountEt.removeTextChangedListener(holder.amountWatcher);
        }
        // For a null contact the old watcher is still removed but none is added, so edits in that
        // row report nothing.
        if (contact != null) {
            holder.contractName.setText(contact.getName());
            String phone = contact.getMobile();
            // A null mobile shows as empty. Numbers of 11 or more characters have characters 3 to 6
            // masked, e.g. "12345678901" becomes "123****8901". Shorter numbers show unchanged.
            StringBuilder sb = new StringBuilder(phone == null ? "" : phone);
            if (sb.length() >= 11) {
                sb.replace(3, 7, "****");
            }
            holder.contractPhone.setText(sb);
            holder.contractPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Each setText below fires this watcher again on the corrected text, because it is
            // still attached.
            holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    boolean changed = false;
                    if (s.toString().contains(".")) {
                        // Keeps at most two digits after the point, e.g. "12.345" becomes "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            holder.amountEt.setText(s);
                            changed = true;
                        }
                    }
                    // Caps input at 10 characters, point included, e.g. "12345678901" becomes
                    // "1234567890".
                    if (s.toString().trim().length() > 10) {
                        s = s.toString().subSequence(0, 10);
                        holder.amountEt.setText(s);
                        changed = true;
                    }
                    // A leading point gets a zero in front, so ".5" becomes "0.5".
                    if (s.toString().startsWith(".")) {
                        s = "0" + s;
                        holder.amountEt.setText(s);
                        changed = true;
                    }
                    // setText moves the cursor, so after any correction it is put back at the end.
                    if (changed) {
                        holder.amountEt.setSelection(s.length());
                    }

                    // Drops one leading zero from a whole number, so "05" becomes "5", while "0"
                    // alone and "0.5" stay.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1 &&
                            !s.toString().startsWith("0.")) {
                        CharSequence subText = s.subSequence(1, s.length());
                        holder.amountEt.setText(subText);
                        holder.amountEt.setSelection(holder.amountEt.getText().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the field's current text rather than s, so it sees the corrections
                    // made in onTextChanged; empty text sets the amount to 0.0. The listener gets
                    // the position captured at bind time.
                    String money = holder.amountEt.getText().toString();
                    if (money != null && !CommonUtil.isEmpty(money)) {
                        double amount = Double.parseDouble(money);
                        contact.setAmount(amount);
                    } else {
                        contact.setAmount(0.0);
                    }
                    listener.onContactPicked(position, contact);
                }
            };
            holder.amountEt.addTextChangedListener(holder.amountWatcher);
        }
    }

    @Override
    public int getItemCount() {
        if (contacts != null && contacts.size() > 0) {
            return contacts.size();
        }
        return 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item_transfer_contact_name)
        TextView contractName;
        @BindView(R.id.tv_item_transfer_contact_phone)
        TextView contractPhone;
        @BindView(R.id.tv_item_transfer_contact_member)
        TextView contractMember;
        @BindView(R.id.amount_et)
        EditText amountEt;
        /**
         * The watcher now attached to amountEt, kept so the next bind can remove it.
         */
        TextWatcher amountWatcher;

        public MyViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
