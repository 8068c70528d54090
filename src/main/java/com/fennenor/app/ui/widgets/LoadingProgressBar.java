/*
 * An indeterminate-looking horizontal bar built from the determinate progress layers: two
 * ObjectAnimators drive progress and secondaryProgress from 0 to 1000 over and over, and the
 * moving gap between them gives the loading effect. The constructor recolours the platform
 * progress_horizontal layers from ColorUtil, keeps the base class determinate, then calls the
 * override of setIndeterminate, which builds and starts the AnimatorSet. Hiding or detaching
 * cancels the set, and becoming visible again rebuilds it, so setLoading is the usual switch.
 */
package com.fennenor.app.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class LoadingProgressBar extends ProgressBar {

    private static final String PROGRESS = "progress";
    private static final String SECONDARY_PROGRESS = "secondaryProgress";

    private static final int INDETERMINATE_MAX = 1000;
    private final int duration = 1200;
    /**
     * No initializer: the superclass constructor already starts the animator through
     * setIndeterminate, and an initializer would then overwrite it.
     */
    private Animator animator;

    public LoadingProgressBar(Context context) {
        this(context, null, -1);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
        int primaryProgressColour = colorUtil.getHighlightColor();
        int transparentPrimary = colorUtil.getMenuBackgroundColor();
        // The menu background colour is turned into a hex string with transparency by ColorUtil
        // and parsed back to an int; it fills the background and progress layers, while the
        // highlight colour fills only the secondary one.
        transparentPrimary = Color.parseColor(ColorUtil.getTransparencyHexString(transparentPrimary, 75f));

        setBackgroundColor(colorUtil.getHighlightColor());
        setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
        createIndeterminateProgressDrawable(transparentPrimary, primaryProgressColour);
        setMax(INDETERMINATE_MAX);
        // The base call keeps the bar determinate so the values the animators set are drawn; the
        // next call reaches the override, which ignores its argument and starts the animation.
        super.setIndeterminate(false);
        setIndeterminate(true);
    }

    public boolean isLoading(){
        return getVisibility() == View.VISIBLE;
    }

    public void setLoading(boolean loading){
        setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("ResourceType")
    private void createIndeterminateProgressDrawable(int backgroundColour, int progressColour) {
        LayerDrawable progressDrawable = (LayerDrawable)getProgressDrawable();

        if (progressDrawable != null) {
            // mutate gives this bar its own layer state, so swapping layers does not change other
            // bars built from the same system drawable.
            progressDrawable.mutate();

            progressDrawable.setDrawableByLayerId(android.R.id.background, createShapeDrawable(backgroundColour));
            progressDrawable.setDrawableByLayerId(android.R.id.progress, createClipDrawable(backgroundColour));
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress,
                    createClipDrawable(progressColour));
        }
    }

    private Drawable createClipDrawable(int colour) {
        ShapeDrawable drawable = createShapeDrawable(colour);
        // Clipping from the start edge shows a share of the shape equal to the layer's level,
        // which the base class derives from progress over max.
        return new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    private ShapeDrawable createShapeDrawable(int colour) {
        ShapeDrawable drawable = new ShapeDrawable();
        setColour(drawable, colour);
        return drawable;
    }

    private void setColour(ShapeDrawable drawable, int colour) {
        drawable.getPaint().setColor(colour);
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // The guard keeps one running set per bar; without it each visibility change would add
        // another set driving the same properties.
        if (isStarted())
            return;

        animator = createIndeterminateAnimator();
        animator.setTarget(this);
        animator.start();
    }

    /**
     * Called when the shown bar is hidden or shown again, so the endless animator stops while the
     * bar can't be seen and starts again when it can.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            setIndeterminate(true);
        } else if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    private boolean isStarted() {
        return animator != null && animator.isStarted();
    }

    private Animator createIndeterminateAnimator() {
        AnimatorSet set = new AnimatorSet();
        // Secondary progress decelerates and progress accelerates over the same 1200 ms, so
        // secondary runs ahead: halfway through it is at 1000·(1−0.5²)=750 while progress is at
        // 1000·0.5²=250; both reach 1000 together and restart at 0.
        set.playTogether(getAnimator(SECONDARY_PROGRESS, new DecelerateInterpolator()), getAnimator(PROGRESS,
                new AccelerateInterpolator()));
        set.setDuration(duration);
        return set;
    }

    private ObjectAnimator getAnimator(String property, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, property, 0, INDETERMINATE_MAX);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Infinite repeats mean the set never finishes on its own, so only cancel stops it.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }
}
