/*
 * A bar entry inflated from menu_item with an icon, a label, a selection marker and a loading
 * indicator. Selection state is the visibility of the child tagged "selected", and setLoading
 * cross-fades the content view against the loading view. XML attributes set the icon, the label,
 * the initial highlight and a disabled flag that isEnabled folds in.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.widgets.LoadingProgressBar;
import com.fennenor.app.util.ColorUtil;

public class MenuItem extends FrameLayout {

    private ColorUtil mColorUtil;

    private LoadingProgressBar mLoadingView;
    private View mContentView;
    /**
     * Set from the menuDisabled attribute and kept apart from the regular View enabled state.
     */
    private boolean mDisabled;

    public MenuItem(Context context) {
        super(context);
        init(getContext());
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
        applyAttrs(attrs);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_item, this);
        if (!isInEditMode()) {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        }
    }

    @Override
    public boolean isEnabled() {
        // False when either the XML flag or the regular enabled state says disabled;
        // BottomMenuLayout checks this to decide whether to wire the item.
        return !mDisabled && super.isEnabled();
    }

    @Override
    public boolean isSelected() {
        return this.findViewWithTag("selected").getVisibility() == VISIBLE;
    }

    @Override
    public void setSelected(boolean selected) {
        // Fades the loading indicator out only on a change from selected to unselected.
        if (isSelected() && !selected) {
            mLoadingView.animate()
                    .alpha(0)
                    .setDuration(250)
                    .setListener(null);
        }
        // INVISIBLE rather than GONE keeps the marker's layout space, so the item does not change
        // size when deselected.
        this.findViewWithTag("selected").setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    /**
     * Cross-fades over 250 ms: loading true takes content to alpha 0 and the loading view to 1,
     * false reverses both. Clearing the listener stops one left on the shared animator from
     * firing.
     */
    public void setLoading(boolean loading) {
        mContentView.animate()
                .alpha(loading ? 0 : 1)
                .setDuration(250)
                .setListener(null);

        mLoadingView.animate()
                .alpha(loading ? 1 : 0)
                .setDuration(250)
                .setListener(null);
    }

    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0);

            // The icon falls back to the modules drawable and the label to app_name.
            int iconResourceId = a.getResourceId(R.styleable.MenuItem_menuIcon, R.drawable.modules);
            mDisabled = a.getBoolean(R.styleable.MenuItem_menuDisabled, false);
            // menuTitle is read as a string resource id and resolved through the context; without
            // it the label is app_name.
            int labelResourceId = a.getResourceId(R.styleable.MenuItem_menuTitle, R.string.app_name);
            String label = getContext().getString(labelResourceId);
            boolean selectedByDefault = a.getBoolean(R.styleable.MenuItem_menuSelected, false);

            ((TextView) findViewById(R.id.menu_title)).setText(label);
            ((ImageView) findViewById(R.id.menu_icon)).setImageResource(iconResourceId);

            mLoadingView = (LoadingProgressBar) findViewById(R.id.menu_loading);

            mContentView = findViewById(R.id.menu_selected);
            // menuSelected sets the starting visibility of the menu_selected view, which is filled
            // with the theme's highlight color.
            mContentView.setVisibility(selectedByDefault ? VISIBLE : INVISIBLE);
            mContentView.setBackgroundColor(mColorUtil.getHighlightColor());
            // Recycled only after every attribute has been read.
            a.recycle();
        }
    }
}
