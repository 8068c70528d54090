/*
 * Full-screen overlay that inflates a layout holding a rotating image, then draws that image
 * itself as a ring in the app's highlight colour. The loading state is the view's visibility:
 * setLoading shows or removes the view, and isLoading reads it back. The ring bitmap lives in a
 * static field shared by all instances. init redraws it only when the app colour differs from this
 * instance's field, or the bitmap is missing or recycled; otherwise the shared bitmap is reused.
 * init builds the shapes and clip path before calling getBitmap, which reads them.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;

public class FullscreenLoadingLayout extends RelativeLayout {

	private ShapeDrawable mFrontCircle;
	private ShapeDrawable mTopRectangle;
	private ShapeDrawable mBackgroundCircle;
	private int mWidth;
	private int mHeight;
	private Path path;
	/**
	 * Shared by every instance, so a ring drawn once is reused by later layouts whose check in
	 * init passes.
	 */
	private static Bitmap sBitmap;

	private int mHighlightColor = 0xFFFF0000;
	private int mBackgroundColor = 0xFFFFFFFF;

	/**
	 * Origin offset for every shape; with both at 0, shapes start at the bitmap's top-left corner.
	 */
	private int x = 0;
	private int y = 0;

	public FullscreenLoadingLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FullscreenLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FullscreenLoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public boolean isLoading() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden overlay takes no layout space; requestLayout and
	 * invalidate ask for a new layout pass and a redraw.
	 */
	public void setLoading(boolean loading) {
		setVisibility(loading ? View.VISIBLE : View.GONE);
		requestLayout();
		invalidate();
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.fullscreen_loading, this);
		// Starts hidden; callers must call setLoading(true) to show it.
		setLoading(false);

		// The layout editor has no application instance, so the animation and the bitmap that need
		// it are skipped there.
		if (isInEditMode()) {
			return;
		}

		Animation rotate = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate);
		findViewById(R.id.image).setAnimation(rotate);

		int highlightColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
		if (highlightColor != mHighlightColor || sBitmap == null || sBitmap.isRecycled()) {
			mHighlightColor = highlightColor;

			mBackgroundCircle = new ShapeDrawable(new OvalShape());
			mBackgroundCircle.getPaint().setColor(mHighlightColor);

			mFrontCircle = new ShapeDrawable(new OvalShape());
			mFrontCircle.getPaint().setColor(mBackgroundColor);

			mTopRectangle = new ShapeDrawable(new RectShape());
			mTopRectangle.getPaint().setColor(mBackgroundColor);

			path = new Path();

			// Sizes come from the image's layout params, so they must be fixed pixel sizes;
			// wrap_content or match_parent give negative values, which Bitmap.createBitmap
			// rejects.
			mWidth = findViewById(R.id.image).getLayoutParams().width;
			mHeight = findViewById(R.id.image).getLayoutParams().height;

			mBackgroundCircle.setBounds(x, y, x + mWidth,
					y + mHeight);

			// One tenth of the width on each side: a 100-pixel image gives an inner circle from 10
			// to 90, leaving a 10-pixel ring.
			final int frontCircleInset = mWidth / 10;
			mFrontCircle.setBounds(x + frontCircleInset, y
					+ frontCircleInset, x + mWidth
					- frontCircleInset, y + mHeight
					- frontCircleInset);

			mTopRectangle
					.setBounds(x, y, x + mWidth, y + mHeight);

			// Radius is half the width, so the clip keeps all later drawing inside the outer
			// circle.
			path.addCircle(x + mWidth / 2, y + mHeight / 2, mWidth / 2,
					Path.Direction.CCW);

			sBitmap = getBitmap();
			((ImageView) findViewById(R.id.image)).setImageBitmap(sBitmap);
		} else {
			((ImageView) findViewById(R.id.image)).setImageBitmap(sBitmap);
		}

	}

	/**
	 * Fills the highlight circle, covers its middle with the background circle to leave a ring,
	 * then rotates the canvas 45 degrees and draws the background rectangle at two translated
	 * offsets, all clipped to the circular path.
	 */
	private Bitmap getBitmap() {
		Bitmap output = Bitmap.createBitmap(mWidth, mHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		canvas.clipPath(path);

		mBackgroundCircle.draw(canvas);
		mFrontCircle.draw(canvas);
		canvas.rotate(45, x + mWidth / 2, (y + mHeight) / 2);
		canvas.translate(-(x + mWidth) / 2, -(y + mHeight) / 2);
		mTopRectangle.draw(canvas);
		canvas.translate(x + mWidth, y + mHeight);
		mTopRectangle.draw(canvas);
		return output;
	}

}
