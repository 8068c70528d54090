/*
 * Draws three outlined squares as its background, each offset down and to the right of the one
 * behind it, sized from the width it is given. init puts separate mutated copies of the square
 * drawable into the back, middle and front layers of loading_indicator and colours them from
 * ColorUtil. onMeasure then sizes and places those layers on every measure pass.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.DimensionUtil;

public class MenuImageView extends AppCompatImageView {

    protected LayerDrawable mLayerDrawable;
    protected GradientDrawable mBack;
    protected GradientDrawable mMiddle;
    protected GradientDrawable mFront;

    public MenuImageView(Context context) {
        super(context);
        init();
    }

    public MenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.loading_indicator);
        // Each square gets its own getDrawable call and mutate, so a colour set on one does not
        // show on the others or on other users of the resource.
        mBack = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.square, null).mutate();
        mMiddle = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.square, null).mutate();
        mFront = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.square, null).mutate();
        mLayerDrawable = (LayerDrawable) getBackground();
        mLayerDrawable.setDrawableByLayerId(R.id.back, mBack);
        mLayerDrawable.setDrawableByLayerId(R.id.middle, mMiddle);
        mLayerDrawable.setDrawableByLayerId(R.id.front, mFront);

        // In the layout editor the layers are swapped in but keep the resource's own colours.
        if (isInEditMode()) {
            return;
        }
        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
        mBack.setColor(colorUtil.getMenuBackgroundColor());
        mBack.setStroke(DimensionUtil.dipsToPixels(getContext(), 1), colorUtil.getMenuTextColor());
        mFront.setColor(colorUtil.getMenuBackgroundColor());
        mFront.setStroke(DimensionUtil.dipsToPixels(getContext(), 1), colorUtil.getMenuTextColor());
        mMiddle.setColor(colorUtil.getMenuBackgroundColor());
        mMiddle.setStroke(DimensionUtil.dipsToPixels(getContext(), 1), colorUtil.getMenuTextColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width spec is read, so the squares follow the width whatever height the view
        // gets.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // With a width of 100 px the squares are 60 px, the middle one starts at 20 and the front
        // one at 40, so the front square ends exactly at 100.
        int squareSize = (int)(measuredWidth * 0.6f);

        int offset = (int)(measuredWidth * 0.4f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Layers are addressed here by position 0 to 2 in the layer drawable, not by the ids
            // used in init.
            mLayerDrawable.setLayerSize(0, squareSize, squareSize);
            mLayerDrawable.setLayerSize(1, squareSize, squareSize);
            mLayerDrawable.setLayerSize(2, squareSize, squareSize);

            mLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
            mLayerDrawable.setLayerInset(1, offset / 2, offset / 2, 0, 0);
            mLayerDrawable.setLayerInset(2, offset, offset, 0, 0);
        } else {
            // Before API 23 there is no per-layer size or inset, so each square gets explicit
            // bounds instead.
            mBack.setBounds(0, 0, squareSize, squareSize);
            mMiddle.setBounds(offset / 2, offset / 2, (offset / 2) + squareSize, (offset / 2) + squareSize);
            mFront.setBounds(offset, offset, offset + squareSize, offset + squareSize);
            mLayerDrawable.setBounds(0, 0, measuredWidth, measuredWidth);
        }
    }
}
