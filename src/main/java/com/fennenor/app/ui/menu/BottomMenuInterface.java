package com.fennenor.app.ui.menu;

import android.view.View;

import com.fennenor.app.util.Optional;

/**
 * What screens use of a bottom navigation bar, whichever layout (full or single module) it is.
 */
public interface BottomMenuInterface {

    void clear();

    Optional<MenuItem> getSelectedMenuItem();

    void setSelectedMenuItem(int position);

    void setVisibleMenuItems(int[] menuItemIds);

    void setOnMenuItemClickListener(View.OnClickListener listener);
}
