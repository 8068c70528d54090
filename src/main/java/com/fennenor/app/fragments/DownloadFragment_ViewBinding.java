/*
 * Binds DownloadFragment's annotated view fields and its play click handler to views of an
 * inflated layout, and undoes that on unbind. The constructor looks up each id in source and
 * assigns it to the matching field on target; unbind clears the same fields and the click
 * listener, and may run only once.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerTextView;
import com.makeramen.RoundedImageView;

public class DownloadFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so it can null the fragment's fields; null afterwards marks the binding as
   * cleared.
   */
  private DownloadFragment target;

  /**
   * Kept only so unbind can detach the click listener from the play frame.
   */
  private View playView;

  @UiThread
  public DownloadFragment_ViewBinding(final DownloadFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description when the id is absent from
    // source or its view has another type, so a layout missing one of these views fails at bind
    // time.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    target.mTvPlay = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'mTvPlay'", ContainerTextView.class);
    // fl_play is both a field and a click target, so it is found once as a plain View, then cast
    // for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.fl_play, "field 'mFlPlay' and method 'onPlayClick'");
    target.mFlPlay = Utils.castView(view, R.id.fl_play, "field 'mFlPlay'", FrameLayout.class);
    playView = view;
    // The debouncing listener ignores further clicks in quick succession, so a double tap calls
    // onPlayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.tvBattleGameletTitle = Utils.findRequiredViewAsType(source, R.id.tv_battle_gamelet_title, "field 'tvBattleGameletTitle'", TextView.class);
    target.ivBattleMeBg = Utils.findRequiredViewAsType(source, R.id.iv_battle_me_bg, "field 'ivBattleMeBg'", ImageView.class);
    target.ivBattleMe = Utils.findRequiredViewAsType(source, R.id.iv_battle_me, "field 'ivBattleMe'", RoundedImageView.class);
    target.ivBattleOtherBg = Utils.findRequiredViewAsType(source, R.id.iv_battle_other_bg, "field 'ivBattleOtherBg'", ImageView.class);
    target.ivBattleOther = Utils.findRequiredViewAsType(source, R.id.iv_battle_other, "field 'ivBattleOther'", RoundedImageView.class);
    target.tvBattleStatus = Utils.findRequiredViewAsType(source, R.id.tv_battle_status, "field 'tvBattleStatus'", TextView.class);
    target.llBattle = Utils.findRequiredViewAsType(source, R.id.ll_battle, "field 'llBattle'", LinearLayout.class);
    target.flBattleMe = Utils.findRequiredViewAsType(source, R.id.fl_battle_me, "field 'flBattleMe'", FrameLayout.class);
    target.flBattleOther = Utils.findRequiredViewAsType(source, R.id.fl_battle_other, "field 'flBattleOther'", FrameLayout.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    DownloadFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mIvPlay = null;
    target.mTvPlay = null;
    target.mFlPlay = null;
    target.mContainer = null;
    target.tvBattleGameletTitle = null;
    target.ivBattleMeBg = null;
    target.ivBattleMe = null;
    target.ivBattleOtherBg = null;
    target.ivBattleOther = null;
    target.tvBattleStatus = null;
    target.llBattle = null;
    target.flBattleMe = null;
    target.flBattleOther = null;
    target.ivLogo = null;

    // Removing the listener releases the reference the anonymous class holds to the fragment.
    playView.setOnClickListener(null);
    playView = null;
  }
}
