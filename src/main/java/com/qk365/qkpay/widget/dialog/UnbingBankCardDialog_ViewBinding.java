/*
 * Fills the dialog's two button fields by id. The one-argument constructor searches the window's
 * decor view, so setContentView must have run first. unbind nulls both fields and throws if called
 * twice. The dialog sets its own click listeners, so none are cleared here.
 */
package com.qk365.qkpay.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk365.qkpay.R;

public class UnbingBankCardDialog_ViewBinding implements Unbinder {
  private UnbingBankCardDialog target;

  @UiThread
  public UnbingBankCardDialog_ViewBinding(UnbingBankCardDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnbingBankCardDialog_ViewBinding(UnbingBankCardDialog target, View source) {
    this.target = target;

    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLeft'", Button.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnbingBankCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.btnRight = null;
  }
}
