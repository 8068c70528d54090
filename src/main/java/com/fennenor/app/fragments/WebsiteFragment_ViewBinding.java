/*
 * Fills the website fragment's webview, header title, close button and action bar fields from a
 * root view, and nulls them again on unbind. No click handlers are bound here. Unbind throws if it
 * is called a second time.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerImageView;
import com.fennenor.app.ui.view.ContainerTextView;

public class WebsiteFragment_ViewBinding implements Unbinder {
  private WebsiteFragment target;

  @UiThread
  public WebsiteFragment_ViewBinding(WebsiteFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all four views.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    target.headerTitleTextView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitleTextView'", ContainerTextView.class);
    target.closeButtonImageView = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButtonImageView'", ContainerImageView.class);
    // The action bar is stored as a plain View, so no type check is made.
    target.action_bar = Utils.findRequiredView(source, R.id.action_bar, "field 'action_bar'");
  }

  @Override
  public void unbind() {
    WebsiteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
    target.headerTitleTextView = null;
    target.closeButtonImageView = null;
    target.action_bar = null;
  }
}
