/*
 * Hosts a bottom bar of MenuItem views plus an ArcMenu of module items, all inflated from one
 * layout. setVisibleMenuItems records which child ids make up the bar, shows them and wires their
 * taps. clear, getSelectedMenuItem and setSelectedMenuItem all iterate that stored id array, so it
 * must be called first. Selection is by index into that array. While the arc menu is open an
 * overlay view is shown, and releasing a touch on it collapses the menu; releasing on an enabled
 * bar item collapses it too.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Optional;

public class BottomMenuLayout extends FrameLayout implements BottomMenuInterface {

    /**
     * Shared color helper taken from the application; left null in the layout editor preview.
     */
    private ColorUtil mColorUtil;

    private ArcMenu mArcMenu;

    /**
     * Ids of the MenuItem children currently in the bar, in position order; index i here is the
     * position passed to setSelectedMenuItem.
     */
    private int[] enabledMenuItemIds;
    /**
     * External callback run on a tap before the bar updates its own selection; may be null.
     */
    protected View.OnClickListener mMenuItemClickListener;

    public BottomMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public BottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setVisible(final boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Order matters: setVisibleMenuItems selects position 0, so defaultSelectedIndex must be
     * applied after it to win. The listener can be set last because click handlers read the field
     * at click time.
     */
    public void setVisibleMenuItems(int[] menuItems, int defaultSelectedIndex, OnClickListener menuItemClickListener) {
        setVisibleMenuItems(menuItems);
        setSelectedMenuItem(defaultSelectedIndex);
        setOnMenuItemClickListener(menuItemClickListener);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_menu, this);

        mArcMenu = (ArcMenu) findViewById(R.id.arc_menu);

        // isInEditMode is true in the layout editor preview, so the application singleton and
        // theming are skipped there.
        if (!isInEditMode()) {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
            mColorUtil.updateBottomMenuColors(this);
        }

        // menu_open is the overlay shown only while the arc menu is open (see onSwitchState);
        // modules is the view dimmed while the arc menu button is pressed.
        final View layer = findViewById(R.id.menu_open);
        final View modules = findViewById(R.id.modules);

        layer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setExpanded(false);
                }
                // Consuming every event keeps touches from reaching the views under the overlay
                // while the menu is open.
                return true;
            }
        });

        mArcMenu.setOnMenuTouchListener(new ArcMenu.OnMenuStateChangeListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    modules.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    modules.setAlpha(1.0f);
                }

                // Returning false leaves the event to the arc menu's own handling; this listener
                // only adds the dimming feedback.
                return false;
            }

            @Override
            public void onSwitchState(boolean isOpen) {
                layer.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void clear() {
        // Hides each item in the stored array; the array itself is kept, so the same ids are still
        // used by the selection methods.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            findViewById(enabledMenuItemIds[i]).setVisibility(View.GONE);
        }
    }

    @Override
    public Optional<MenuItem> getSelectedMenuItem() {
        // An item counts as selected when its child tagged "selected" is visible, the same test
        // MenuItem.isSelected uses; the first match in array order wins, else an empty Optional is
        // returned.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            View menuItem = findViewById(enabledMenuItemIds[i]);

            if (menuItem.findViewWithTag("selected").getVisibility() == View.VISIBLE)
                return new Optional((MenuItem) findViewById(enabledMenuItemIds[i]));
        }

        return new Optional<MenuItem>(null);
    }

    @Override
    public void setSelectedMenuItem(final int position) {
        // Marks the item at position as selected and every other one as unselected; a position
        // outside the array, such as -1, leaves none selected.
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            ((MenuItem) findViewById(enabledMenuItemIds[i])).setSelected(i == position);
        }
    }

    @Override
    public void setVisibleMenuItems(final int[] menuItems) {
        // Replaces the previous id list; handlers already attached to items dropped from the list
        // stay attached.
        enabledMenuItemIds = menuItems;
        for (int i = 0; i < enabledMenuItemIds.length; i++) {
            // Captured per item so each click handler selects its own index.
            final int position = i;
            final View view = findViewById(menuItems[i]);
            view.setVisibility(View.VISIBLE);

            // Disabled items are only dimmed and get no click or touch handlers, so tapping them
            // neither notifies the listener nor changes selection; MenuItem.isEnabled also reports
            // false when the menuDisabled attribute was set.
            if (!view.isEnabled()) {
                view.setAlpha(0.5f);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onClick(v);
                        }
                        // The external listener runs first and still sees the old selection; then
                        // the tapped item becomes the only selected one.
                        setSelectedMenuItem(position);
                    }
                });

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setAlpha(1.0f);
                            // Releasing on any enabled item collapses the arc menu; returning
                            // false lets the click listener still fire.
                            mArcMenu.hide();
                        }

                        return false;
                    }
                });
            }
        }

        // Each call resets selection to the first item, so callers wanting another default must
        // select it afterwards, as the three-argument overload does.
        setSelectedMenuItem(0);
    }

    @Override
    public void setOnMenuItemClickListener(OnClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public boolean isExpanded() {
        return mArcMenu.getArcLayout().isExpanded();
    }

    public void setExpanded(boolean isExpanded) {
        if (isExpanded) {
            mArcMenu.show();
        } else {
            mArcMenu.hide();
        }
    }

    /**
     * The listener passed to the ArcMenu is the one stored by setOnMenuItemSelected, so set it
     * before adding the item.
     */
    public void addMenuModuleItem(MenuModuleItem moduleItem) {
        mColorUtil.updateBottomMenuColors(moduleItem);
        mArcMenu.addItem(moduleItem, moduleItem.getOnClickListener());
    }

    public ArcMenu getArcMenu() {
        return mArcMenu;
    }

    /**
     * Arc menu entry made of an icon and a title from module_menu_item; both can come from XML
     * attributes, and the selection callback rides on the view until addMenuModuleItem hands it to
     * the ArcMenu.
     */
    public static class MenuModuleItem extends LinearLayout {

        protected ArcMenu.OnMenuItemClickListener mListener;

        public MenuModuleItem(Context context) {
            super(context);
            init(context);
        }

        public MenuModuleItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
            applyAttrs(attrs);
        }

        private void init(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.module_menu_item, this);
        }

        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuModuleItem, 0, 0);

                // A missing moduleIcon falls back to the modules drawable; a missing moduleTitle
                // yields a null title.
                int iconResourceId = a.getResourceId(R.styleable.MenuModuleItem_moduleIcon, R.drawable.modules);
                String menuTitle = a.getString(R.styleable.MenuModuleItem_moduleTitle);

                setTitle(menuTitle);
                setIconResource(iconResourceId);
                a.recycle();
            }
        }

        public Bitmap getBitmap() {
            // Casts the icon's drawable to BitmapDrawable, so the icon must hold a bitmap-based
            // drawable or the cast throws.
            return ((BitmapDrawable) ((ImageView) findViewById(R.id.menu_icon)).getDrawable()).getBitmap();
        }

        public void setIconResource(int resId) {
            ((ImageView) findViewById(R.id.menu_icon)).setImageResource(resId);
        }

        /**
         * Returns this so the call can be chained while building an item.
         */
        public MenuModuleItem setOnMenuItemSelected(ArcMenu.OnMenuItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public ArcMenu.OnMenuItemClickListener getOnClickListener() {
            return mListener;
        }

        public String getTitle() {
            return ((TextView) findViewById(R.id.menu_title)).getText().toString();
        }

        public void setTitle(String title) {
            ((TextView) findViewById(R.id.menu_title)).setText(title);
        }
    }
}
