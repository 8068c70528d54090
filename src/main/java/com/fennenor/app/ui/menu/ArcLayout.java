package com.fennenor.app.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Lays its children out on an arc around its centre (angles in degrees, 0 pointing right and 270
 * up). Collapsed, the children are transparent, pulled to the centre and take no touches; expanding
 * moves them out to their place on the arc.
 */
public class ArcLayout extends ViewGroup {

    private static final long ANIMATION_DURATION = 300;

    private float mFromDegrees = 270.0f;
    private float mToDegrees = 360.0f;
    private int mChildSize;
    private boolean mExpanded = false;

    public ArcLayout(Context context) {
        super(context);
        init();
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 48 dp, the usual size of a touch target.
        mChildSize = Math.round(48 * getResources().getDisplayMetrics().density);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setArc(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return mChildSize;
    }

    public void setChildSize(int childSize) {
        if (childSize < 0) {
            return;
        }
        mChildSize = childSize;
        requestLayout();
    }

    /**
     * Collapses when wasExpanded is true, expands otherwise. isExpanded() reports the new state as
     * soon as this returns, even while the children are still moving.
     */
    public void switchState(boolean animate, boolean wasExpanded) {
        mExpanded = !wasExpanded;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Drops any leftover item animation (e.g. the fade of a previous pick) that would
            // otherwise keep the child hidden.
            child.clearAnimation();
            child.animate().cancel();

            float alpha = mExpanded ? 1f : 0f;
            float translationX = mExpanded ? 0f : getWidth() / 2f - (child.getLeft() + child.getRight()) / 2f;
            float translationY = mExpanded ? 0f : getHeight() / 2f - (child.getTop() + child.getBottom()) / 2f;

            if (animate) {
                child.animate().alpha(alpha).translationX(translationX).translationY(translationY)
                        .setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator());
            } else {
                child.setAlpha(alpha);
                child.setTranslationX(translationX);
                child.setTranslationY(translationY);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Items arrive transparent; one added while the arc is open shows at once.
        if (mExpanded) {
            child.setAlpha(1f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Collapsed children are invisible, so touches go to the views underneath.
        return mExpanded && super.dispatchTouchEvent(event);
    }

    /**
     * Smallest radius at which neighbouring children do not overlap, and at least one and a half
     * child sizes, so the children clear the control in the middle.
     */
    private int getRadius() {
        int count = getChildCount();
        int minRadius = mChildSize * 3 / 2;
        if (count < 2) {
            return minRadius;
        }
        double stepRadians = Math.toRadians(Math.abs(mToDegrees - mFromDegrees) / (count - 1));
        double sinHalfStep = Math.sin(stepRadians / 2);
        if (sinHalfStep <= 0) {
            return minRadius;
        }
        int radius = (int) Math.ceil(mChildSize * 1.2 / 2 / sinHalfStep);
        return Math.max(radius, minRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 2 * getRadius() + mChildSize;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));

        int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int radius = getRadius();
        float step = count < 2 ? 0 : (mToDegrees - mFromDegrees) / (count - 1);

        for (int i = 0; i < count; i++) {
            double radians = Math.toRadians(mFromDegrees + i * step);
            int left = Math.round((float) (centerX + radius * Math.cos(radians)) - mChildSize / 2f);
            int top = Math.round((float) (centerY + radius * Math.sin(radians)) - mChildSize / 2f);
            View child = getChildAt(i);
            child.layout(left, top, left + mChildSize, top + mChildSize);

            if (!mExpanded) {
                // Keeps collapsed children at the centre, where the expand animation starts.
                child.setTranslationX(centerX - (left + mChildSize / 2f));
                child.setTranslationY(centerY - (top + mChildSize / 2f));
            }
        }
    }
}
