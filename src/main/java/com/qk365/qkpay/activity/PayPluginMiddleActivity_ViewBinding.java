/*
 * Connects PayPluginMiddleActivity's loadingGif and bar fields to the views with ids loadingGif
 * and tbv_top under a source view, and clears them again in unbind.
 */
package com.qk365.qkpay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class PayPluginMiddleActivity_ViewBinding implements Unbinder {
  private PayPluginMiddleActivity target;

  @UiThread
  public PayPluginMiddleActivity_ViewBinding(PayPluginMiddleActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type.
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", ImageView.class);
    target.bar = Utils.findRequiredViewAsType(source, R.id.tbv_top, "field 'bar'", TopbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayPluginMiddleActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingGif = null;
    target.bar = null;
  }
}
