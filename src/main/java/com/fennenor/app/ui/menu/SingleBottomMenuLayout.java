/*
 * A variant of the bottom bar with a single module button instead of an arc menu, inflated from
 * bottom_single_module_menu. It uses the same id-array model: setVisibleMenuItems stores and wires
 * the item ids, and clear, getSelectedMenuItem and setSelectedMenuItem walk that array by
 * position. The click listener is held in an Optional, set empty in init, so taps before a
 * listener is given only change selection.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Optional;

public class SingleBottomMenuLayout extends FrameLayout implements BottomMenuInterface {

    private int[] enabledMenuItemIds;
    private Optional<OnClickListener> mMenuItemClickListener;

    public SingleBottomMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public SingleBottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMenuItemClickListener = new Optional<>(null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_single_module_menu, this);

        if (!isInEditMode()) {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            colorUtil.updateBottomMenuColors(this);
        }
    }

    public void setModuleImage(Bitmap bitmap) {
        // The icon is looked up inside the modules view, so a menu_icon id in another child is not
        // the one changed.
        ImageView imageView = (ImageView) findViewById(R.id.modules).findViewById(R.id.menu_icon);
        imageView.setImageBitmap(bitmap);
    }

    public void clear() {
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            findViewById(enabledMenuItemIds[i]).setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as MenuItem.isSelected: the first item whose "selected" child is visible, else an
     * empty Optional.
     */
    public Optional<MenuItem> getSelectedMenuItem() {
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View menuItem = findViewById(enabledMenuItemIds[i]);

            if (menuItem.findViewWithTag("selected").getVisibility() == View.VISIBLE)
                return new Optional((MenuItem) findViewById(enabledMenuItemIds[i]));
        }

        return new Optional<MenuItem>(null);
    }

    @Override
    public void setVisibleMenuItems(final int[] menuItems) {
        enabledMenuItemIds = menuItems;
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            final int position = i;
            final View view = findViewById(menuItems[i]);
            view.setVisibility(View.VISIBLE);

            // Disabled items are dimmed and left without handlers, so taps on them do nothing.
            if (!view.isEnabled()) {
                view.setAlpha(0.5f);
            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The external listener runs before the tapped position becomes selected.
                        if (!mMenuItemClickListener.isEmpty()) {
                            mMenuItemClickListener.get().onClick(v);
                        }
                        setSelectedMenuItem(position);
                    }
                });

                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setAlpha(1.0f);
                        }

                        return false;
                    }
                });
            }
        }

        // Resets selection to the first item each time the list is set.
        setSelectedMenuItem(0);
    }

    @Override
    public void setSelectedMenuItem(final int position) {
        // A position outside the array deselects every item.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            ((MenuItem) findViewById(enabledMenuItemIds[i])).setSelected(i == position);
        }
    }

    @Override
    public void setOnMenuItemClickListener(OnClickListener clickListener) {
        // Replaces any previous listener; the tap handlers read this field at click time, so it
        // can be set before or after setVisibleMenuItems.
        mMenuItemClickListener = new Optional<>(clickListener);
    }
}
