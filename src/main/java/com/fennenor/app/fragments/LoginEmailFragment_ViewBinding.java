/*
 * Binds the email login fragment's views and click handlers to a root view, and undoes the binding
 * on unbind. The constructor looks up each required view and stores it in a fragment field. Each
 * clickable view gets a debouncing listener that calls the matching fragment method. The clickable
 * views are also kept here so that unbind can detach their listeners. Unbind may run only once; it
 * clears the fragment fields, the listeners and its own view references.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.components.TextView;

public class LoginEmailFragment_ViewBinding implements Unbinder {
  private LoginEmailFragment target;

  /**
   * Each clickable view is held only so unbind can remove its listener; the back view has no
   * fragment field, so this is its only reference.
   */
  private View loginView;

  private View clickHereView;

  private View backView;

  @UiThread
  public LoginEmailFragment_ViewBinding(final LoginEmailFragment target, View source) {
    this.target = target;

    View view;
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    // One lookup serves both the field and the click handler, and the description names both so a
    // missing id reports them together in the error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    loginView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself, so a quick
    // double tap calls onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_click_here, "field 'mTvClickHere' and method 'onRecoverPasswordClick'");
    target.mTvClickHere = Utils.castView(view, R.id.tv_click_here, "field 'mTvClickHere'", TextView.class);
    clickHereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecoverPasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginEmailFragment target = this.target;
    // The target is null after the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtEmail = null;
    target.mEtPassword = null;
    target.mBtnLogin = null;
    target.mTvClickHere = null;

    // Removing the listeners stops the views from holding the anonymous classes, which capture the
    // fragment.
    loginView.setOnClickListener(null);
    loginView = null;
    clickHereView.setOnClickListener(null);
    clickHereView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
