/*
 * Builds a tap-to-toggle radial menu from the inflated arc_menu layout: an ArcLayout holds the
 * items and a control area whose touches expand or collapse it. show and hide check the current
 * state before switching and then report the new state to the optional OnMenuStateChangeListener,
 * which also gets every raw touch on the control area. Items come in through addItem, and their
 * click handler either collapses the menu at once or first animates the other items away before
 * passing the click to an OnMenuItemClickListener.
 */
package com.fennenor.app.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.fennenor.app.R;

public class ArcMenu extends RelativeLayout {

    private ArcLayout mArcLayout;
    private ViewGroup mControlLayout;
    private OnMenuStateChangeListener onMenuStateChangeListener;

    public ArcMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor reads XML attributes, so a menu built from code keeps ArcLayout's own
     * arc and child size.
     */
    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttrs(attrs);
    }

    /**
     * A clicked item grows to 1.5x while others shrink to zero, both around their centre while
     * fading to alpha 0; fillAfter keeps the faded final frame instead of snapping back.
     */
    private static Animation createItemDisapperAnimation(final long duration, final boolean isClicked) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation;
        if(isClicked){
            scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        }
        else {
            scaleAnimation = new ScaleAnimation(1, 0f, 1, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        }
        animationSet.addAnimation(scaleAnimation);

        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    public ArcLayout getArcLayout() {
        return mArcLayout;
    }

    public ViewGroup getControlLayout() {
        return mControlLayout;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);

        mArcLayout = (ArcLayout) findViewById(R.id.item_layout);

        mControlLayout = (ViewGroup) findViewById(R.id.control_layout);
        // Being clickable lets the control area keep receiving the rest of a gesture even though
        // the touch listener returns false.
        mControlLayout.setClickable(true);
        mControlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Toggles only on ACTION_DOWN, so one tap flips the menu once, while move and up
                // events are still forwarded to the listener.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mArcLayout.isExpanded()) {
                        hide();
                    } else {
                        show();
                    }
                }
                if(onMenuStateChangeListener != null){
                    onMenuStateChangeListener.onTouch(view, motionEvent);
                }
                return false;
            }
        });
    }

    /**
     * The early return keeps a repeated hide from switching again or notifying the listener twice;
     * show mirrors this for the expanded case.
     */
    public void hide() {
        if (!mArcLayout.isExpanded()) {
            return;
        }
        mArcLayout.switchState(true, true);

        if(onMenuStateChangeListener != null){
            onMenuStateChangeListener.onSwitchState(mArcLayout.isExpanded());
        }
    }

    public void show() {
        if (mArcLayout.isExpanded()) {
            return;
        }
        mArcLayout.switchState(true, false);

        if(onMenuStateChangeListener != null){
            onMenuStateChangeListener.onSwitchState(mArcLayout.isExpanded());
        }
    }

    private void applyAttrs(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
            // Defaults of 270 to 360 degrees give a quarter-circle arc when the attributes are
            // absent; a missing childSize keeps ArcLayout's current size.
            float fromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 270.0f);
            float toDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);
            mArcLayout.setArc(fromDegrees, toDegrees);

            int defaultChildSize = mArcLayout.getChildSize();
            int childSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize,
                    defaultChildSize);
            mArcLayout.setChildSize(childSize);

            a.recycle();
        }
    }

    public void setOnMenuTouchListener(OnMenuStateChangeListener onMenuTouchListener) {
        this.onMenuStateChangeListener = onMenuTouchListener;
    }

    public void addItem(View item, ArcMenu.OnMenuItemClickListener itemClickListener) {
        // Each item fills the ArcLayout aligned to the bottom; its click is wrapped by
        // getItemClickListener rather than going straight to the caller's listener.
        LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
        itemParams.addRule(ALIGN_PARENT_BOTTOM);
        item.setLayoutParams(itemParams);
        item.setAlpha(0f);
        mArcLayout.addView(item);
        item.setOnClickListener(getItemClickListener(itemClickListener));
    }

    private OnClickListener getItemClickListener(final OnMenuItemClickListener listener) {
        return new OnClickListener() {

            public void onClick(final View viewClicked) {
                // A null listener only collapses the menu, and a same-module item collapses it
                // before receiving the click.
                if(listener == null){
                    hide();
                    return;
                }

                if(listener.isSameModule()){
                    hide();
                    listener.onClick(viewClicked);
                    return;
                }

                // Otherwise every other item plays the shrink-and-fade animation over 300 ms, e.g.
                // with four items three animate and the clicked one stays; invalidate asks for the
                // redraw that starts them.
                final int itemCount = mArcLayout.getChildCount();
                for (int i = 0; i < itemCount; i++) {

                    final View currentView = mArcLayout.getChildAt(i);
                    if (viewClicked != currentView) {
                        bindItemAnimation(currentView, false, 300);
                    }
                }
                mArcLayout.invalidate();

                // On API 16 and later the callback is posted to the next animation frame and the
                // menu is not collapsed here; older versions collapse and call back at once.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    mArcLayout.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClick(viewClicked);
                        }
                    });
                }
                else {
                    hide();
                    listener.onClick(viewClicked);
                }
            }
        };
    }

    /**
     * setAnimation schedules the animation for the child's next draw instead of starting it, which
     * is why the click handler invalidates the layout afterwards.
     */
    private Animation bindItemAnimation(final View child, final boolean isClicked, final long duration) {

        Animation animation = createItemDisapperAnimation(duration, isClicked);

        child.setAnimation(animation);

        return animation;
    }

    /**
     * ArcMenu ignores onTouch's return value; onSwitchState receives the state read from
     * isExpanded after switchState.
     */
    public interface OnMenuStateChangeListener {
        public boolean onTouch(View v, MotionEvent event);
        public void onSwitchState(boolean opened);
    }

    public interface OnMenuItemClickListener {
        boolean isSameModule();
        void onClick(View view);
    }
}
