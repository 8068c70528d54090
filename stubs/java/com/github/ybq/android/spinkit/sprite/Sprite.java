// Stand-in for the Sprite drawable of Android-SpinKit (com.github.ybq:Android-SpinKit), which is
// not served here: a drawable that animates itself in one colour.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Runs one ValueAnimator, created lazily by start() and repeating forever over the subclass's
 * cycle length; each update stores its 0-to-1 fraction and redraws, passing that fraction and the
 * shared Paint to the subclass's draw.
 */
public abstract class Sprite extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction;

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * Draws one frame; fraction runs from 0 to 1 over each animation cycle.
     */
    protected abstract void draw(Canvas canvas, Paint paint, float fraction);

    /**
     * Length of one animation cycle in milliseconds.
     */
    protected abstract long getCycleDuration();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, mPaint, mFraction);
    }

    @Override
    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(getCycleDuration());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(animation -> {
                mFraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
