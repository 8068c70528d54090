/*
 * Button whose text, compound-drawable tint and background colour come from the application's
 * ColorUtil, and which repaints when onContainerUpdated is called. The background colour depends
 * on the enabled state, the pressed state tracked in onTouchEvent, and an optional forced colour.
 * With roundedCorners, the colour goes into a mutated GradientDrawable from a drawable resource
 * rather than a flat background. The constructors call applyAttrs before setDefaults, so
 * mRoundedCorners is known when the background is first painted. In the layout editor all
 * colouring is skipped.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.util.ColorUtil;

/**
 * Base button that follows the container colors
 */
public class ContainerButton extends Button implements ContainerAwareView {

    private static final String TAG = "ContainerButton";

    private ColorUtil mColorUtil;

    /**
     * Sentinel for mForceBackgroundColor meaning that no forced colour is set.
     */
    private final int NOT_SET = -1;

    private boolean mRoundedCorners = false;

    private int mForceBackgroundColor = NOT_SET;

    public ContainerButton(Context context) {
        super(context);

        if (this.isInEditMode()) {
            mColorUtil = null;
        } else {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
            applyAttrs(null);
            setDefaults(null);
        }
    }

    public ContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            mColorUtil = null;
        } else {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
            applyAttrs(attrs);
            setDefaults(attrs);
        }
    }

    public ContainerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (this.isInEditMode()) {
            mColorUtil = null;
        } else {
            mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
            applyAttrs(attrs);
            setDefaults(attrs);
        }
    }

    private void applyAttrs(AttributeSet attrs){
        if(attrs!=null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ContainerButton, 0, 0);
            mRoundedCorners = attributes.getBoolean(R.styleable.ContainerButton_roundedCorners, false);
            attributes.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled buttons keep the grey background. DOWN and MOVE paint the pressed colour, while
        // UP and CANCEL restore the normal one.
        if(isEnabled()) {
            if(event.getAction() == MotionEvent.ACTION_CANCEL)
                setBackgroundColor(false);
            else
                setBackgroundColor(event.getAction() != MotionEvent.ACTION_UP);
        }

        // The background change is only a side effect; super still does the click and state
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Fetches the singleton's ColorUtil on every call, so colours follow whatever ColorUtil the
     * application currently holds.
     */
    protected ColorUtil getColorUtil() {
        return SeiMaisApplication.getInstance().getColorUtil();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Repaints so the background switches between the enabled colour and grey.
        setBackgroundColor(false);
    }

    protected void setDefaults(AttributeSet attrs) {

        if (this.isInEditMode()) {
            return;
        }

        onContainerUpdated();
    }

    @Override
    public void onContainerUpdated() {
        setTextColor(getColorUtil().getButtonTextColor());

        Drawable[] drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            if (d != null) {
                ColorUtil.setTint(d, getColorUtil().getButtonTextColor());
            }
        }

        // Must run before setBackgroundColor below, which casts the background to GradientDrawable
        // when corners are rounded.
        if(mRoundedCorners)
            setBackgroundResource(R.drawable.button_disabled);

        setBackgroundColor(false);
    }

    public void setBackgroundColor(boolean isPressed) {
        int backgroundColor;

        if (isEnabled()) {
            backgroundColor = getColorUtil().getButtonBackgroundColor(isPressed);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.grey);
        }

        // A forced colour wins over both the enabled and the disabled colour.
        if(mForceBackgroundColor != NOT_SET){
            backgroundColor = mForceBackgroundColor;
        }

        if (!mRoundedCorners) {
            this.setBackgroundColor(backgroundColor);
        } else {
            // mutate keeps the colour change from reaching other views that share the same
            // resource drawable state; the cast needs the background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) this.getBackground().mutate();
            drawable.setColor(backgroundColor);
        }
    }

    /**
     * Takes effect only at the next repaint (a touch, setEnabled or onContainerUpdated), not
     * immediately.
     */
    public void forceBackgroundColor(int color){
        mForceBackgroundColor = color;
    }
}
