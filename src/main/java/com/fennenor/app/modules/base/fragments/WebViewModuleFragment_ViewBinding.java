package com.fennenor.app.modules.base.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.Html5Webview;

/**
 * Found by ButterKnife for every module fragment, since none of the subclasses binds views of its
 * own and the lookup walks up to this class.
 */
public class WebViewModuleFragment_ViewBinding implements Unbinder {
  private WebViewModuleFragment target;

  @UiThread
  public WebViewModuleFragment_ViewBinding(WebViewModuleFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", Html5Webview.class);
  }

  @Override
  public void unbind() {
    WebViewModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
