/*
 * ButterKnife binding for MissionsActivity. It puts the list view and the empty-state layout into
 * the activity's fields, and nulls them on unbind.
 */
package com.fennenor.app.components.missions.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.ui.viewgroup.RoundedLinearLayout;

public class MissionsActivity_ViewBinding implements Unbinder {
  private MissionsActivity target;

  @UiThread
  public MissionsActivity_ViewBinding(MissionsActivity target) {
    // An activity binds against its window's decor view, which holds the whole content, so this
    // form supplies it as the source.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MissionsActivity_ViewBinding(MissionsActivity target, View source) {
    this.target = target;

    // The lookups use the platform ids android.R.id.list and android.R.id.empty, not ids from the
    // app's R.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyText'", RoundedLinearLayout.class);
  }

  @Override
  public void unbind() {
    MissionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEmptyText = null;
  }
}
