/*
 * Binds the dialog's views to its fields by id and routes taps on the confirm button and the close
 * icon to onViewClicked through debounced listeners. It keeps those two views so unbind can detach
 * their listeners. unbind clears every bound field, so the dialog's view fields are null after
 * onDestroyView.
 */
package com.qk365.qkpay.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.AutoGridView;
import com.qk365.qkpay.R;

public class RentChooseDialog_ViewBinding implements Unbinder {
  private RentChooseDialog target;

  private View viewIvClose;

  private View viewBtnConfirm;

  @UiThread
  public RentChooseDialog_ViewBinding(final RentChooseDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when an id is missing from the
    // layout or has another type, so the layout and the field types must match.
    target.promptTitle1 = Utils.findRequiredViewAsType(source, R.id.prompt_title1, "field 'promptTitle1'", TextView.class);
    target.promptTitle2 = Utils.findRequiredViewAsType(source, R.id.prompt_title2, "field 'promptTitle2'", TextView.class);
    target.myGridView = Utils.findRequiredViewAsType(source, R.id.myGridView, "field 'myGridView'", AutoGridView.class);
    target.tvEditTitle = Utils.findRequiredViewAsType(source, R.id.tv_edit_title, "field 'tvEditTitle'", TextView.class);
    target.etEditCount = Utils.findRequiredViewAsType(source, R.id.et_edit_count, "field 'etEditCount'", EditText.class);
    target.tvChooseRate = Utils.findRequiredViewAsType(source, R.id.tv_choose_rate, "field 'tvChooseRate'", TextView.class);
    // btn_confirm is both a field and a click target, so it is looked up once, cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'onViewClicked'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The close icon has no field; it is only kept so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RentChooseDialog target = this.target;
    // A second unbind throws rather than passing silently; target is cleared first so that this
    // check works.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promptTitle1 = null;
    target.promptTitle2 = null;
    target.myGridView = null;
    target.tvEditTitle = null;
    target.etEditCount = null;
    target.tvChooseRate = null;
    target.btn_confirm = null;

    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
