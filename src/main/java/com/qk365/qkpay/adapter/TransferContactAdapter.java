/*
 * Drives a RecyclerView of transfer contacts with swipe-to-delete rows and selection checkboxes.
 * The number of selections is capped by `maxTransferNumber`, read at construction from the stored
 * TipMessage. `selectedCount` is adjusted by toggleSelect and removeItem to track the selected
 * flags on the contacts. setContacts swaps the list without recounting. A letter header is shown
 * on the first row of each sort letter, found by scanning the list from the top.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.widget.HorizontalDeleteAdapter;

import java.util.List;

public class TransferContactAdapter extends HorizontalDeleteAdapter {

	private Context context;
	private List<TransferContact> contacts;
	/**
	 * Adjusted only by toggleSelect and removeItem; setContacts leaves it as it was.
	 */
	public int selectedCount;
	/**
	 * Upper limit on selected contacts, read from the stored TipMessage.
	 */
	public int maxTransferNumber;

	/**
	 * Reads TipMessage stored under "USER_INFO"/"tip_message" before keeping the context and list.
	 */
	public TransferContactAdapter(Context context, List<TransferContact> contacts) {
		//取出最多限制数
		TipMessage message = PrefsStore.getObject("USER_INFO",context,
			"tip_message",TipMessage.class);
		this.maxTransferNumber= message.getMaxTransferNumber();
        this.context = context;
        this.contacts = contacts;
    }

	public void setContacts(List<TransferContact> contacts){
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createContactHolder(parent,viewType);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((TransferContactViewHolder) holder, position);
	}

	public TransferContactViewHolder createContactHolder(ViewGroup parent, int viewType) {
		return new TransferContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false));
	}

    /**
     * Delegates to bindContact.
     */
    public void bindViewHolder(TransferContactViewHolder holder, int position) {
		bindContact(holder,position);
	}

	//绑定联系人数据
	private void bindContact(final TransferContactViewHolder holder, final int position) {
		TransferContact contact = contacts.get(position);
		if (contact != null) {
			if(CommonUtil.isEmpty(contact.getName())){
				holder.nameText.setText("");
			}else{
				holder.nameText.setText(contact.getName());
			}

			String memberMobile = contact.getMobile();
			if(CommonUtil.isEmpty(memberMobile)){
				holder.phoneText.setText("");
			}else{
				StringBuilder stars = new StringBuilder(memberMobile);
				// Numbers of 11 or more characters hide characters 3 to 6: "13812345678" becomes
				// "138****5678"; shorter numbers are shown unmasked.
				if(memberMobile.length() >= 11){
					memberMobile = stars.replace(3, 7, "****").toString();
				}
				holder.phoneText.setText(memberMobile);
			}
			// The checkbox mirrors the contact's stored flag, so recycled rows show the right
			// state.
			holder.checkBox.setChecked(contact.isSelect());
		} else {
			holder.nameText.setText("");
			holder.phoneText.setText("");
			// memberText is hidden only for null contacts and is never made visible here.
			holder.memberText.setVisibility(View.GONE);
		}

		// A header shows only on the first row carrying a given letter: for letters A, A, B, rows
		// 0 and 2 show headers. Letter "0" never shows one, and a lowercase first letter never
		// matches because getPositionForSection upper-cases before comparing.
		if(contact != null && !CommonUtil.isEmpty(contact.getSortLetters())){
			//根据position获取分类首字母的char值
			int section = getSectionForPosition(position);
			if(position == getPositionForSection(section)){
				if("0".equals(contact.getSortLetters())){
					holder.letterText.setVisibility(View.GONE);
					holder.topView.setVisibility(View.GONE);
				}else{
					holder.letterText.setVisibility(View.VISIBLE);
					holder.topView.setVisibility(View.VISIBLE);
					holder.letterText.setText(contact.getSortLetters());
				}
			}else{
				holder.letterText.setVisibility(View.GONE);
				holder.topView.setVisibility(View.GONE);
			}
		}
		// The listener asks the holder for its position at tap time, so rows moved by a removal
		// toggle their own contact.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelect(holder.getAdapterPosition(),holder.checkBox);
			}
		});


	}

	/**
	 * Flips the flag and adjusts the count. If that exceeds the limit, both are reverted and a
	 * toast is shown. With a limit of 3 and 3 already chosen, a fourth tap leaves the count at 3
	 * and the contact unselected.
	 */
	public void toggleSelect(int position,CheckBox checkBox){
        contacts.get(position).setSelect(!contacts.get(position).isSelect());
		if(contacts.get(position).isSelect()){
			selectedCount++;
		}else{
			selectedCount--;
		}
		if(selectedCount > maxTransferNumber){
            selectedCount--;
			contacts.get(position).setSelect(!contacts.get(position).isSelect());
			CommonUtil.showToast(context,"最多允许选择"+maxTransferNumber+"个收款人");
        }
		// Without a checkbox the row is rebound; with one, the box is set to the model, which also
		// undoes a click the limit rejected.
		if(checkBox == null){
			notifyItemChanged(position);
		}else{
            checkBox.setChecked(contacts.get(position).isSelect());
        }
	}


    @Override
    public int getItemCount() {
        // Null-safe, so a null list shows no rows.
        return contacts == null ? 0 : contacts.size();
    }

	/**
	 * Decrements the count first if the removed contact was selected, so the count stays in step
	 * with the remaining flags.
	 */
	public void removeItem(int position) {
		if(contacts.get(position).isSelect()){
			selectedCount--;
		}
        notifyItemRemoved(position);
        contacts.remove(position);
		// If a row now occupies `position`, it is rebound so its letter header is refreshed.
		if(position <= getItemCount() - 1){
			notifyItemChanged(position);
		}
    }



	/**
	 * Fills the base class's swipe content and delete views and this row's name, phone, letter
	 * header and checkbox.
	 */
	class TransferContactViewHolder extends HorizontalDeleteAdapter.ViewHolder {
		TextView nameText;
		TextView phoneText;
		TextView memberText;
		TextView letterText;
		CheckBox checkBox;
		View topView;

		public TransferContactViewHolder(View view) {
			super(view);
			ll_item_horizontal_content = (LinearLayout) view.findViewById(R.id.ll_item_horizontal_content);
			tv_item_horizontal_delete = (TextView) view.findViewById(R.id.tv_item_horizontal_delete);
			nameText = (TextView) view.findViewById(R.id.tv_item_transfer_contact_name);
			phoneText = (TextView) view.findViewById(R.id.tv_item_transfer_contact_phone);
			memberText = (TextView) view.findViewById(R.id.tv_item_transfer_contact_member);
			letterText = (TextView) view.findViewById(R.id.tv_item_horizontal_content_letter);
			checkBox = (CheckBox) view.findViewById(R.id.cb_item_transfer_contact_check);
			topView = view.findViewById(R.id.view_item_horizontal_content_top);

		}
	}
	
	/**
	 * 根据当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character as an int, e.g. "B" gives 66, with no upper-casing;
		// callers must ensure the sort letters are non-empty.
		return contacts.get(position).getSortLetters().charAt(0);
	}
	
	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top that skips empty sort letters and returns -1 when no row
		// matches.
		for (int i = 0; i < getItemCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			if (CommonUtil.isEmpty(sortStr)) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
