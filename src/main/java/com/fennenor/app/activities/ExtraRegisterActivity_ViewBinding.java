/*
 * Binds the activity's views by id, wires the register button click to onRegisterClick and clears
 * these references on unbind. The constructor looks up every view at once, so the layout must
 * already be set, and unbind may run only once.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.widgets.SwitchButton;

public class ExtraRegisterActivity_ViewBinding implements Unbinder {
  private ExtraRegisterActivity target;

  private View registerButtonView;

  public ExtraRegisterActivity_ViewBinding(ExtraRegisterActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ExtraRegisterActivity_ViewBinding(final ExtraRegisterActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has another type, so a field is
    // never left null.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.mDepartmentSpinner = Utils.findRequiredViewAsType(source, R.id.departmentSpinner, "field 'mDepartmentSpinner'", ContainerSpinner.class);
    target.mTeamSpinner = Utils.findRequiredViewAsType(source, R.id.teamSpinner, "field 'mTeamSpinner'", ContainerSpinner.class);
    target.mGroupSpinner = Utils.findRequiredViewAsType(source, R.id.groupSpinner, "field 'mGroupSpinner'", ContainerSpinner.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onRegisterClick'");
    target.mRegisterButton = Utils.castView(view, R.id.btn_register, "field 'mRegisterButton'", ContainerButton.class);
    // Kept so unbind can detach the click listener after the activity's field has been cleared.
    registerButtonView = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    target.mAcceptTermsLayout = Utils.findRequiredViewAsType(source, R.id.acceptTermsLayout, "field 'mAcceptTermsLayout'", LinearLayout.class);
    target.mAcceptTermsLabelTextView = Utils.findRequiredViewAsType(source, R.id.acceptTermsLabel, "field 'mAcceptTermsLabelTextView'", ContainerTextView.class);
    target.mAcceptTermsSwitch = Utils.findRequiredViewAsType(source, R.id.acceptTermsSwitch, "field 'mAcceptTermsSwitch'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    ExtraRegisterActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.mDepartmentSpinner = null;
    target.mTeamSpinner = null;
    target.mGroupSpinner = null;
    target.mRegisterButton = null;
    target.mAcceptTermsLayout = null;
    target.mAcceptTermsLabelTextView = null;
    target.mAcceptTermsSwitch = null;

    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
