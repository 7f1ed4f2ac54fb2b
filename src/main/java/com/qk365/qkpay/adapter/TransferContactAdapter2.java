/*
 * Binds a list of transfer contacts to a RecyclerView through the HorizontalDeleteAdapter base.
 * onCreateViewHolder and onBindViewHolder only forward to inflateViewHolder and bindContact. Each
 * row shows a name, a mobile number masked when long enough, and a member label. A null list entry
 * gives a blank row with the label hidden. The list is held by reference, so updateContacts and
 * removeContact change what getItemCount and binding see.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.widget.HorizontalDeleteAdapter;

import java.util.List;

public class TransferContactAdapter2 extends HorizontalDeleteAdapter {
    private Context context;
    private List<TransferContact> contacts;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        bindContact((TransferContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int position) {
        return inflateViewHolder(parent, position);
    }

    public TransferContactAdapter2(Context context, List<TransferContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }


    /**
     * Swaps in the new list reference and redraws every row; a null list is accepted and
     * getItemCount then reports zero rows.
     */
    public void updateContacts(List<TransferContact> contacts) {
        this.contacts = contacts;
        super.notifyDataSetChanged();
    }


    public TransferContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the item layout's parameters without
        // adding the view to the parent, which RecyclerView does itself.
        return new TransferContactViewHolder(LayoutInflater.from(this.context).inflate(
                R.layout.item_transfer_contact, parent, false));
    }

    public void bindContact(TransferContactViewHolder viewHolder, int position) {
        if (contacts.get(position) != null) {
            // Made visible on every non-null bind, because a recycled holder may still have it
            // GONE from an earlier null entry.
            viewHolder.memberView.setVisibility(View.VISIBLE);
            if (com.qk.applibrary.util.CommonUtil.isEmpty(contacts.get(position).getName())) {
                viewHolder.nameView.setText("");
            } else {
                viewHolder.nameView.setText(contacts.get(position).getName());
            }
            String phone = contacts.get(position).getMobile();
            if (com.qk.applibrary.util.CommonUtil.isEmpty(phone)) {
                viewHolder.phoneView.setText("");
            } else {
                // mask the middle digits of the phone number
                StringBuilder builder = new StringBuilder(phone);
                // Only numbers of 11 or more characters are masked: "13812345678" becomes
                // "138****5678", while a 10-character number is shown unchanged.
                if (phone.length() >= 11) {
                    builder.replace(3, 7, "****");
                }
                viewHolder.phoneView.setText(builder);

            }
        } else {
            viewHolder.nameView.setText("");
            viewHolder.phoneView.setText("");
            viewHolder.memberView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * @param position
     */
    public void removeContact(int position) {
        // Removes from the same list object that was passed to the constructor or to
        // updateContacts, so the caller's list shrinks too.
        notifyItemRemoved(position);
        contacts.remove(position);
    }


    /**
     * Fills the two fields inherited from HorizontalDeleteAdapter.ViewHolder as well as its own
     * three views, all from item_transfer_contact.
     */
    class TransferContactViewHolder extends HorizontalDeleteAdapter.ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView memberView;

        public TransferContactViewHolder(View itemView) {
            super(itemView);
            ll_item_horizontal_content = (LinearLayout) itemView.findViewById(R.id.ll_item_horizontal_content);
            tv_item_horizontal_delete = (TextView) itemView.findViewById(R.id.tv_item_horizontal_delete);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_transfer_contact_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_item_transfer_contact_phone);
            memberView = (TextView) itemView.findViewById(R.id.tv_item_transfer_contact_member);

        }

    }

}
