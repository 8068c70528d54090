/*
 * Draws a ring behind the image by stacking two ovals in a LayerDrawable and using it as the
 * background. The lower oval is filled with a vertical gradient from startColor to endColor. The
 * upper oval is a solid circle inset by mPadding on every side, so the gradient shows only as a
 * ring of that width. init builds the layers and picks the colours, then applyAttrs lets XML
 * override the ring width and circle colour; it runs second so XML values win. onMeasure rebuilds
 * both shaders at the measured height and installs the layer.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

/**
 * ImageView with circular gradient border
 */
public class CircularGradientImageView extends AppCompatImageView {

    /**
     * Fallback ring width in pixels, used when the ringWidth attribute is absent.
     */
    private static float DEFAULT_PADDING = 2;

    /**
     * Ring width in pixels, used as the inset of the top circle.
     */
    private int mPadding = (int)DEFAULT_PADDING;

    private int startColor;
    private int endColor;
    private int mBackgroundColor;
    private ShapeDrawable mGradient;
    private ShapeDrawable mBackgroundCircle;
    private LayerDrawable mLayerDrawable;

    public CircularGradientImageView(Context context) {
        super(context);
        init(context);
    }

    public CircularGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttrs(attrs);
    }

    public CircularGradientImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        applyAttrs(attrs);
    }

    private void init(Context context){
        mGradient = new ShapeDrawable(new OvalShape());
        mBackgroundCircle = new ShapeDrawable(new OvalShape());

        // Array order sets the layer indices: index 0 (gradient) is drawn first and index 1
        // (circle) on top, which the setLayerInset calls rely on.
        Drawable[] drawables = { mGradient, mBackgroundCircle};
        mLayerDrawable = new LayerDrawable(drawables);

        // In the layout editor, fixed resource colours are used instead of the application's
        // ColorUtil.
        if(isInEditMode()){
            startColor = ContextCompat.getColor(getContext(), R.color.white);
            endColor = ContextCompat.getColor(getContext(), R.color.black);
            mBackgroundColor = ContextCompat.getColor(getContext(), R.color.black);
        } else {

            SeiMaisApplication application = SeiMaisApplication.getInstance();
            ColorUtil colorUtil = application.getColorUtil();
            startColor = colorUtil.getAppTextColor();
            endColor = colorUtil.getHighlightColor();
            mBackgroundColor = colorUtil.getMenuBackgroundColor();
        }
    }

    private void applyAttrs(AttributeSet attrs){
        if(attrs!=null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircularGradientImageView, 0, 0);
            // getDimension returns pixels as a float and the cast truncates it, so 2.7px becomes a
            // ring of 2.
            mPadding = (int)attributes.getDimension(R.styleable.CircularGradientImageView_ringWidth, DEFAULT_PADDING);
            mBackgroundColor = attributes.getColor(R.styleable.CircularGradientImageView_circleBackgroundColor, mBackgroundColor);
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The gradient runs from y=0 (startColor) to the measured bottom (endColor), so it is
        // rebuilt whenever the measured height changes.
        int height = getMeasuredHeight();

        // With a ring width of 0 the circle covers the whole oval, so the gradient shader is not
        // set.
        if(mPadding > 0){
            mGradient.getPaint().setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
            mLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
        }

        // Both ends use the same colour, so this gradient is a solid fill.
        mBackgroundCircle.getPaint().setShader(new LinearGradient(0, 0, 0, height, mBackgroundColor, mBackgroundColor, Shader.TileMode.CLAMP));

        // For a 100px view with a padding of 4, the circle spans 4 to 96 and leaves a 4px ring.
        mLayerDrawable.setLayerInset(1, mPadding, mPadding, mPadding, mPadding);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mLayerDrawable);
        } else {
            setBackgroundDrawable(mLayerDrawable);
        }
    }
}
