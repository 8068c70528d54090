/*
 * A ProgressBar whose indeterminate drawable must be a SpinKit Sprite, tinted with a colour that
 * ColorUtil looks up from the view's tag (red in the layout editor). The constructor picks the
 * colour before init installs a Circle, because the Sprite overload of setIndeterminateDrawable
 * applies mColor each time it runs. getIndeterminateDrawable then hands back that stored Sprite.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;

public class ContainerSpinKitView extends ProgressBar {

    protected Sprite mSprite;
    protected int mColor;

    public ContainerSpinKitView(Context context) {
        this(context, null);
    }

    public ContainerSpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerSpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            Object tag = getTag();
            // A missing tag is passed to getColorByTag as null rather than as a string.
            if (tag == null) {
                mColor = colorUtil.getColorByTag(null);
            } else {
                mColor = colorUtil.getColorByTag(tag.toString());
            }
        } else {
            mColor = Color.RED;
        }
        init();
        setIndeterminate(true);
    }

    private void init() {
        setIndeterminateDrawable(new Circle());
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        // A Sprite is routed to the Sprite overload, which stores and tints it; any other drawable
        // has already reached the base class when the IllegalArgumentException is thrown.
        if (d instanceof Sprite) {
            setIndeterminateDrawable(((Sprite) d));
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return mSprite;
    }

    public void setIndeterminateDrawable(Sprite d) {
        super.setIndeterminateDrawable(d);
        this.mSprite = d;
        d.setColor(mColor);
    }

    @Override
    public void setIndeterminateDrawableTiled(Drawable d) {
        super.setIndeterminateDrawableTiled(d);
    }

}
