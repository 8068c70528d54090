/*
 * ButterKnife binding for ThermometerFragment. The constructor sets the fragment's mWebview from
 * its view and unbind clears it, and a second unbind throws IllegalStateException.
 */
package com.fennenor.app.components.thermometer.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.Html5Webview;

public class ThermometerFragment_ViewBinding implements Unbinder {
  private ThermometerFragment target;

  @UiThread
  public ThermometerFragment_ViewBinding(ThermometerFragment target, View source) {
    this.target = target;

    // The lookup throws if the view has no R.id.webview or if that view is not an Html5Webview.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", Html5Webview.class);
  }

  @Override
  public void unbind() {
    ThermometerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
