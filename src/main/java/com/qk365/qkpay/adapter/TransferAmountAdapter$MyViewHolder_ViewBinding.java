/*
 * Fills TransferAmountAdapter.MyViewHolder with a row's contact name, phone and member text views
 * and its amount input, and nulls all four on unbind. Calling unbind again throws
 * IllegalStateException because target is already cleared.
 */
package com.qk365.qkpay.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk365.qkpay.R;

public class TransferAmountAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private TransferAmountAdapter.MyViewHolder target;

  @UiThread
  public TransferAmountAdapter$MyViewHolder_ViewBinding(TransferAmountAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.contractName = Utils.findRequiredViewAsType(source, R.id.tv_item_transfer_contact_name, "field 'contractName'", TextView.class);
    target.contractPhone = Utils.findRequiredViewAsType(source, R.id.tv_item_transfer_contact_phone, "field 'contractPhone'", TextView.class);
    target.contractMember = Utils.findRequiredViewAsType(source, R.id.tv_item_transfer_contact_member, "field 'contractMember'", TextView.class);
    // Must resolve to an EditText, since the adapter attaches a TextWatcher to it; a missing id or
    // another view type fails here.
    target.amountEt = Utils.findRequiredViewAsType(source, R.id.amount_et, "field 'amountEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferAmountAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contractName = null;
    target.contractPhone = null;
    target.contractMember = null;
    target.amountEt = null;
  }
}
