/*
 * Single-choice grid that remembers the picked position, checks it again whenever an adapter is
 * set, and reports each pick with this view's id.
 */
package com.qk.applibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 单选的网格：点中的一项为选中项（默认第一项）。
 */
public class AutoGridView extends MyGridView {

	public interface OnRadioItemClickListener {
		/**
		 * @param tag      本控件的 id
		 * @param position 选中项
		 */
		void onItemClick(int tag, int position);
	}

	/**
	 * Starts at 0, so the first item is checked once an adapter with items is set.
	 */
	private int selectItem;
	private OnRadioItemClickListener radioListener;

	public AutoGridView(Context context) {
		this(context, null);
	}

	public AutoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem = position;
				setItemChecked(position, true);
				if (radioListener != null) {
					// getId() is View.NO_ID when the view was given no id.
					radioListener.onItemClick(getId(), position);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An empty adapter, or one shorter than the kept position, checks nothing.
		if (adapter != null && selectItem < adapter.getCount()) {
			setItemChecked(selectItem, true);
		}
	}

	public void setOnRadioItemClickListener(OnRadioItemClickListener listener) {
		this.radioListener = listener;
	}

	public int getSelectItem() {
		return selectItem;
	}
}
