/*
 * Lists transfer recipients one per row, with a label on the first row only. The name and a partly
 * masked mobile number are rendered together as HTML. getView inflates a new row on each call and
 * ignores convertView, so the holder stored in the tag is never read back. updateData swaps both
 * the context and the list, then redraws.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.TransferContact;

import java.util.List;

public class TransferResultAdapter extends BaseAdapter {
    private Context context;
    private List<TransferContact> contacts;

    public void updateData(Context context, List<TransferContact> contacts) {
        this.context = context;
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public TransferResultAdapter(Context context, List<TransferContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // The list must be non-null here; there is no null check as in the contact adapter.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.layout_transfer_result_item, null);

        TransferResultViewHolder holder = new TransferResultViewHolder();
        holder.labelView = (TextView) rowView.findViewById(R.id.receive_person_item_label);
        holder.contentView = (TextView) rowView.findViewById(R.id.receive_person_item_tv);
        rowView.setTag(holder);

        TransferContact contact = contacts.get(position);

		// the label is shown only on the first row
		if (position == 0) {
			holder.labelView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the label's space, so the content of later rows
			// lines up with the first.
			holder.labelView.setVisibility(View.INVISIBLE);
		}
		String phone = contact.getMobile();
		// A null mobile is shown as empty, and one shorter than 3 characters is shown as is. replace() clamps its end to
		// the length, so "13812" becomes "138****", and "13812345678" becomes "138****5678".
		StringBuilder builder = new StringBuilder(phone == null ? "" : phone);
		if (builder.length() >= 3) {
			builder.replace(3, 7, "****");
		}

		// Escaping turns characters such as < and & in the name into entities, so Html.fromHtml
		// shows them as text instead of parsing them as tags.
		String name = contact.getName() == null ? null : TextUtils.htmlEncode(contact.getName());
		// The number is wrapped in a font tag that gives it its colour, and two spaces separate it
		// from the name.
		String conten = name + "  <font color='#FD6A1D'>" + builder.toString() + "</font>";
		holder.contentView.setText(Html.fromHtml(conten));

        return rowView;
    }


    static class TransferResultViewHolder {
        TextView labelView;
        TextView contentView;

    }
}
