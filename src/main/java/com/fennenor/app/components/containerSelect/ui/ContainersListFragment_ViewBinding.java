/*
 * ButterKnife binding for ContainersListFragment. The constructor finds the grid and the system
 * back button in the fragment's view, stores the grid on the fragment, and sends back-button
 * clicks to close through a debounced listener. Unbind clears both.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;

public class ContainersListFragment_ViewBinding implements Unbinder {
  private ContainersListFragment target;

  private View systemBackView;

  @UiThread
  public ContainersListFragment_ViewBinding(final ContainersListFragment target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", GridView.class);
    view = Utils.findRequiredView(source, R.id.systemBackButton, "method 'close'");
    systemBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ContainersListFragment target = this.target;
    // Because target is cleared first, a second unbind fails here instead of running on fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    // The listener holds the fragment, so detaching it drops that reference from the view.
    systemBackView.setOnClickListener(null);
    systemBackView = null;
  }
}
