package com.fennenor.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fennenor.app.R;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.FontUtil;

import me.grantland.widget.AutofitTextView;

/**
 * View that fits its size to the text contained
 */
public class ContainerAutofitTextView extends AutofitTextView {

    /**
     * Checks if the view had its height set to WRAP_CONTENT
     */
    private boolean resizeHeight = false;

    public ContainerAutofitTextView(Context context) {
        this(context, null);
    }

    public ContainerAutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerAutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (this.isInEditMode()) {
            return;
        }

        FontUtil.setFont(this, attrs);

        if (getTag() == null) {
            setTag(getResources().getString(R.string.tag_app_text_color));
        }

        ColorUtil.replaceColorsByTag(this);
    }

    /**
     * Adds a one-shot layout listener, because the line count is only known after the text is laid
     * out.
     */
    protected void resizeHeight() {
        final ViewGroup.LayoutParams params = this.getLayoutParams();
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returning here keeps the listener registered, so it retries on the next layout
                // pass.
                if (getLineCount() == 0) {
                    return;
                }

                // The height follows the line count; a line height of 40 gives 40 for one line
                // and 80 for two.
                params.height = getLineCount() * getLineHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    params.height += (getLineCount() - 1) * getLineSpacingExtra();
                }
                setLayoutParams(params);

                // Removing the listener keeps setLayoutParams from retriggering it on every
                // layout. The older method name covers versions before API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Each text change registers a fresh one-shot listener. Once the height is fixed, a text
        // change asks for no layout by itself, so one is asked for here.
        if (resizeHeight) {
            resizeHeight();
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resizeHeight) {
            resizeHeight();
        } else {
            // Checked on first attach. Once the height was WRAP_CONTENT, the view stays in resize
            // mode even after a fixed height is assigned.
            resizeHeight = this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            if (resizeHeight) {
                resizeHeight();
            }
        }
    }
}
