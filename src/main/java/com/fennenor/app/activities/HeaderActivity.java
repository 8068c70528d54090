/*
 * Base activity for screens with a header and an optional side drawer. setContentView looks up the
 * drawer and sidebar once; when the layout has no drawer, both fields stay null and the open,
 * close and toggle methods do nothing. Sidebar content is loaded through the application's
 * SidebarManager each time the drawer opens and on every resume, and resume also subscribes the
 * header's notifications indicator to unread counts.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.ui.viewgroup.SidebarLayout;
import com.fennenor.app.ui.widgets.NotificationsIndicatorLayout;

public abstract class HeaderActivity extends BaseActivity {
  /**
   * A fixed key, so every HeaderActivity registers its unread-count listener under the same name.
   */
  private static final String HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY =
      "HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY";

  private SidebarLayout mSidebarLayout;
  private DrawerLayout mDrawerLayout;

  public SidebarLayout getSidebarLayout() {
    return mSidebarLayout;
  }

  /**
   * Subclasses supply the header title and whether their screen is a root view.
   */
  protected abstract String getActionBarTitle();

  protected abstract boolean isRootView();

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);

    mDrawerLayout = findViewById(R.id.drawerLayout);

    // Layouts without a drawer skip listener setup, leaving both drawer fields null.
    if (mDrawerLayout == null) return;

    final SidebarManager sidebarManager =
        SeiMaisApplication.getInstance().getSidebarManager();
    mDrawerLayout.addDrawerListener(getSidebarDrawerListener(sidebarManager));
    mSidebarLayout = findViewById(R.id.sidebar);
  }

  /**
   * Unlike the other drawer methods, this one does not check for a missing drawer, so it needs a
   * layout that contains R.id.drawerLayout.
   */
  public void setDrawerLocked(boolean locked) {
    if (locked) {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    } else {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  protected DrawerLayout.DrawerListener getSidebarDrawerListener(final SidebarManager sidebarManager) {
    return new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        // Reloads the sidebar each time the drawer opens, not only on resume.
        sidebarManager.loadSiderbarLayout(HeaderActivity.this, mSidebarLayout);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
      }

      @Override
      public void onDrawerStateChanged(int newState) {
      }
    };
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mSidebarLayout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // closeDrawer returns early when there is no drawer, so this call is safe to make before the
    // sidebar check.
    closeDrawer();
    if (mSidebarLayout != null) {
      final SidebarManager sidebarManager = SeiMaisApplication.getInstance().getSidebarManager();
      sidebarManager.registerNotificationsRefreshListenerEvent(HAMBURGER_NOTIFICATIONS_REFRESH_LISTENER_KEY,
          new SidebarManager.NotificationsRefreshListener() {
            @Override
            public void unreadCount(int unread) {
              // Looked up on every count update, so the layout must contain
              // R.id.notifications_indicator.
              NotificationsIndicatorLayout indicator = HeaderActivity.this.findViewById(R.id.notifications_indicator);
              indicator.setUnread(unread);
            }
          });
      sidebarManager.loadSiderbarLayout(this, mSidebarLayout);
    }
  }

  public void toogleDrawer() {
    if (mDrawerLayout == null) {
      return;
    }
    if (mDrawerLayout.isDrawerOpen(mSidebarLayout)) {
      closeDrawer();
    } else {
      openDrawer();
    }
  }

  public void openDrawer() {
    if (mDrawerLayout == null) {
      return;
    }
    mDrawerLayout.openDrawer(mSidebarLayout);
  }

  public void closeDrawer() {
    if (mDrawerLayout == null) {
      return;
    }
    mDrawerLayout.closeDrawer(mSidebarLayout);
  }

  /**
   * Shows the refresh button and returns it so the caller can change it further; the layout must
   * contain R.id.ib_refresh_button.
   */
  public ImageButton enableRefreshButton(View.OnClickListener listener) {
    ImageButton iBRefresh = findViewById(R.id.ib_refresh_button);
    iBRefresh.setVisibility(View.VISIBLE);
    iBRefresh.setOnClickListener(listener);
    return iBRefresh;
  }
}
