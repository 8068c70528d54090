/*
 * Connects the activity's full-screen loading view to its field and clears that field again on
 * unbind.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.FullscreenLoadingLayout;

public class SelectContainerActivity_ViewBinding implements Unbinder {
  private SelectContainerActivity target;

  @UiThread
  public SelectContainerActivity_ViewBinding(SelectContainerActivity target) {
    // Without an explicit view, the lookup searches the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectContainerActivity_ViewBinding(SelectContainerActivity target, View source) {
    this.target = target;

    target.mFullscreenLoading = Utils.findRequiredViewAsType(source, R.id.fullscreen_loading, "field 'mFullscreenLoading'", FullscreenLoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContainerActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFullscreenLoading = null;
  }
}
