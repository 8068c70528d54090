/*
 * Wires SettingsFragment to its inflated layout: the constructor looks up each required view by
 * id, casts it into the fragment's field and attaches debounced click listeners that call the
 * fragment's row handlers. Views given a listener are also kept in this object's own fields so
 * unbind can detach them. unbind clears every field it set, and it may run only once after
 * construction, since a second call throws.
 */
package com.fennenor.app.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerAutofitTextView;
import com.fennenor.app.ui.widgets.SwitchButton;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Row views that received click listeners, held only so unbind can remove those listeners.
   */
  private View view2131362071;

  private View view2131362072;

  private View view2131362076;

  private View view2131362067;

  private View view2131362065;

  private View view2131362062;

  private View view2131362075;

  /**
   * Each lookup throws if the id is missing from source or has the wrong type, and the quoted
   * description names the field or method in that error, so a layout change fails here rather than
   * as a null field later.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener.
    View view;
    target.cbBackgroundMusic = Utils.findRequiredViewAsType(source, R.id.cb_background_music, "field 'cbBackgroundMusic'", SwitchButton.class);
    target.cbSoundEffects = Utils.findRequiredViewAsType(source, R.id.cb_sound_effects, "field 'cbSoundEffects'", SwitchButton.class);
    target.cbPortuguese = Utils.findRequiredViewAsType(source, R.id.cb_portuguese, "field 'cbPortuguese'", SwitchButton.class);
    target.cbEnglish = Utils.findRequiredViewAsType(source, R.id.cb_english, "field 'cbEnglish'", SwitchButton.class);
    target.cbItalian = Utils.findRequiredViewAsType(source, R.id.cb_italian, "field 'cbItalian'", SwitchButton.class);
    target.cbFrench = Utils.findRequiredViewAsType(source, R.id.cb_french, "field 'cbFrench'", SwitchButton.class);
    target.cbSpanish = Utils.findRequiredViewAsType(source, R.id.cb_spanish, "field 'cbSpanish'", SwitchButton.class);
    target.cbGerman = Utils.findRequiredViewAsType(source, R.id.cb_german, "field 'cbGerman'", SwitchButton.class);
    // Rows with a field and a handler are found once, cast into the field, remembered for unbind
    // and then given a listener.
    view = Utils.findRequiredView(source, R.id.ll_logout, "field 'llLogout' and method 'onLogoutClick'");
    target.llLogout = Utils.castView(view, R.id.ll_logout, "field 'llLogout'", LinearLayout.class);
    view2131362071 = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself after a
    // delivered click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
    target.cbBattles = Utils.findRequiredViewAsType(source, R.id.cb_battles, "field 'cbBattles'", SwitchButton.class);
    target.llBattle = Utils.findRequiredViewAsType(source, R.id.ll_battle, "field 'llBattle'", LinearLayout.class);
    target.tvBattleInfo = Utils.findRequiredViewAsType(source, R.id.tv_battle_info, "field 'tvBattleInfo'", TextView.class);
    target.languageSelectLayout = Utils.findRequiredViewAsType(source, R.id.language_select, "field 'languageSelectLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_portuguese, "field 'ptLayout' and method 'onPortuguseClick'");
    target.ptLayout = Utils.castView(view, R.id.ll_portuguese, "field 'ptLayout'", LinearLayout.class);
    view2131362072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPortuguseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_spanish, "field 'esLayout' and method 'onSpanishClick'");
    target.esLayout = Utils.castView(view, R.id.ll_spanish, "field 'esLayout'", LinearLayout.class);
    view2131362076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpanishClick();
      }
    });
    // The French and Italian rows are bound as fields only; no row click handler is attached to
    // them here.
    target.frLayout = Utils.findRequiredViewAsType(source, R.id.ll_french, "field 'frLayout'", LinearLayout.class);
    target.itLayout = Utils.findRequiredViewAsType(source, R.id.ll_italian, "field 'itLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_german, "field 'deLayout' and method 'onGermanClick'");
    target.deLayout = Utils.castView(view, R.id.ll_german, "field 'deLayout'", LinearLayout.class);
    view2131362067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGermanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_english, "field 'enLayout' and method 'onEnglishClick'");
    target.enLayout = Utils.castView(view, R.id.ll_english, "field 'enLayout'", LinearLayout.class);
    view2131362065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishClick();
      }
    });
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'appVersion'", TextView.class);
    target.assetsVersion = Utils.findRequiredViewAsType(source, R.id.assetsVersion, "field 'assetsVersion'", ContainerAutofitTextView.class);
    // The two sound rows have handlers but no fields, so their views are kept only for unbind.
    view = Utils.findRequiredView(source, R.id.ll_background_music, "method 'onBackgroundMusicClick'");
    view2131362062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundMusicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sound_effects, "method 'onSoundEffectsClick'");
    view2131362075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundEffectsClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read and cleared first, so a second call sees null and throws instead of
    // touching fields already cleared.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so it must not use them past onDestroyView.
    target.cbBackgroundMusic = null;
    target.cbSoundEffects = null;
    target.cbPortuguese = null;
    target.cbEnglish = null;
    target.cbItalian = null;
    target.cbFrench = null;
    target.cbSpanish = null;
    target.cbGerman = null;
    target.llLogout = null;
    target.cbBattles = null;
    target.llBattle = null;
    target.tvBattleInfo = null;
    target.languageSelectLayout = null;
    target.ptLayout = null;
    target.esLayout = null;
    target.frLayout = null;
    target.itLayout = null;
    target.deLayout = null;
    target.enLayout = null;
    target.appVersion = null;
    target.assetsVersion = null;

    // Removing the listeners drops the views' references to the fragment.
    view2131362071.setOnClickListener(null);
    view2131362071 = null;
    view2131362072.setOnClickListener(null);
    view2131362072 = null;
    view2131362076.setOnClickListener(null);
    view2131362076 = null;
    view2131362067.setOnClickListener(null);
    view2131362067 = null;
    view2131362065.setOnClickListener(null);
    view2131362065 = null;
    view2131362062.setOnClickListener(null);
    view2131362062 = null;
    view2131362075.setOnClickListener(null);
    view2131362075 = null;
  }
}
