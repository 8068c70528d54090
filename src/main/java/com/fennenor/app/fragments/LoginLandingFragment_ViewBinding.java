/*
 * ButterKnife binder for LoginLandingFragment: the constructor finds each bound view in the
 * inflated layout by id, casts it to the field's type and assigns it, and on the five clickable
 * views installs a DebouncingOnClickListener that calls the matching fragment method. unbind nulls
 * every field and removes those listeners. It can run only once per binder.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerTextView;

public class LoginLandingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LoginLandingFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields are cleared.
   */
  private View view2131362228;

  private View view2131362070;

  private View view2131362221;

  private View view2131362078;

  private View view2131362074;

  public LoginLandingFragment_ViewBinding(final LoginLandingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.mTvMottoLabel = Utils.findRequiredViewAsType(source, R.id.tv_motto_label, "field 'mTvMottoLabel'", TextView.class);
    // The same view is both cast into the field and given a click listener; the description covers
    // both uses.
    view = Utils.findRequiredView(source, R.id.switchAccount, "field 'switchAccountButton' and method 'switchAccount'");
    target.switchAccountButton = Utils.castView(view, R.id.switchAccount, "field 'switchAccountButton'", ContainerTextView.class);
    view2131362228 = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled on the main thread, so a double tap calls switchAccount once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAccount();
      }
    });
    target.mTvEnter = Utils.findRequiredViewAsType(source, R.id.tv_enter, "field 'mTvEnter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sso_login, "field 'mSsoLoginButton' and method 'loginWithSsoSaml'");
    target.mSsoLoginButton = Utils.castView(view, R.id.sso_login, "field 'mSsoLoginButton'", ContainerButton.class);
    view2131362221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithSsoSaml();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginWithToken, "field 'loginWithToken' and method 'onLoginWithTokenClick'");
    target.loginWithToken = Utils.castView(view, R.id.loginWithToken, "field 'loginWithToken'", TextView.class);
    view2131362078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginWithTokenClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_register, "field 'mLlRegister' and method 'registerWithEmail'");
    target.mLlRegister = Utils.castView(view, R.id.ll_register, "field 'mLlRegister'", ContainerButton.class);
    view2131362074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWithEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_login_email, "field 'mLlLoginEmail' and method 'loginWithEmail'");
    target.mLlLoginEmail = Utils.castView(view, R.id.ll_login_email, "field 'mLlLoginEmail'", LinearLayout.class);
    view2131362070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithEmail();
      }
    });
    // These two views take no clicks, so the binder does not keep them.
    target.mLogoFrameLayout = Utils.findRequiredViewAsType(source, R.id.logoFrameLayout, "field 'mLogoFrameLayout'", FrameLayout.class);
    target.mSplashLogo = Utils.findRequiredViewAsType(source, R.id.splashLogo, "field 'mSplashLogo'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    LoginLandingFragment target = this.target;
    // Bindings may be cleared once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMottoLabel = null;
    target.switchAccountButton = null;
    target.mTvEnter = null;
    target.mSsoLoginButton = null;
    target.loginWithToken = null;
    target.mLlRegister = null;
    target.mLlLoginEmail = null;
    target.mLogoFrameLayout = null;
    target.mSplashLogo = null;

    // Removing the listeners drops their references to the fragment.
    view2131362228.setOnClickListener(null);
    view2131362228 = null;
    view2131362070.setOnClickListener(null);
    view2131362070 = null;
    view2131362221.setOnClickListener(null);
    view2131362221 = null;
    view2131362078.setOnClickListener(null);
    view2131362078 = null;
    view2131362074.setOnClickListener(null);
    view2131362074 = null;
  }
}
