/*
 * Horizontal strip of tabs. addTab inflates a Tab from a layout, records its index and appends it;
 * setSelectedNavigationItem marks only the child at the given index as selected and recolours
 * every tab. A Tab takes its colours from the application's colour helper: highlight colours when
 * selected, header colours otherwise. On a click, a Tab calls its listener before asking its
 * parent panel to reselect by position.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;

public class TabPanelView extends LinearLayout {

	public TabPanelView(Context context) {
		super(context);
	}

	public TabPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSelectedNavigationItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be a Tab; any other child view makes this cast throw.
			Tab tab = (Tab)getChildAt(i);
			tab.mSelected = position == i;
			tab.updateState();
		}
	}

	public Tab addTab(CharSequence text) {
		Tab tab = (Tab)LayoutInflater.from(getContext()).inflate(R.layout.tab_item, this,false);
		tab.setText(text);

		// The first tab starts selected; each later tab gets one extra pixel of left margin on top
		// of what its layout sets.
		if (getChildCount() == 0) {
			tab.mSelected = true;
			tab.updateState();
		} else {
			// Inflating with this panel as root, but not attaching, gives the tab LinearLayout
			// params, which this cast needs.
			LayoutParams params = (LayoutParams) tab.getLayoutParams();
			params.setMargins(params.leftMargin + 1, params.topMargin, params.rightMargin, params.bottomMargin);
			tab.setLayoutParams(params);
		}

		// Set to the child count before addView, so tabs are numbered 0, 1, 2 in the order they
		// are added.
		tab.mPosition = getChildCount();
		addView(tab);
		return tab;
	}

	public static class Tab extends TextView {
		private boolean mSelected = false;
		private TabListener mListener;
		private ColorUtil mColorUtil;
		private int mPosition;

		public Tab(Context context) {
			super(context);

			setDefaults();
		}

		public Tab(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			setDefaults();
		}

		public Tab(Context context, AttributeSet attrs) {
			super(context, attrs);

			setDefaults();
		}

		public int getPosition() {
			return mPosition;
		}

		public void updateState() {
			// In edit mode no colour helper is set, so the tab keeps its current colours.
			if (mColorUtil == null)
				return;

			if (mSelected) {
				setBackgroundColor(mColorUtil.getHighlightColor());
				setTextColor(mColorUtil.getAppTextColor());
			} else {
				setBackgroundColor(mColorUtil.getHeaderColor());
				setTextColor(mColorUtil.getHeaderTextColor());
			}
		}

		protected void setDefaults() {
			if (!isInEditMode()) {
				mColorUtil = SeiMaisApplication.getInstance().getColorUtil();

				setBackgroundColor(mColorUtil.getHeaderColor());
				setTextColor(mColorUtil.getHeaderTextColor());
				setAllCaps(false);
			}

			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener runs before the panel updates selection, so inside onClicked
					// the other tabs still show their old state; the parent must be a TabPanelView
					// for the cast below.
					mSelected = true;

					if (mListener != null)
						mListener.onClicked(Tab.this);

					((TabPanelView) getParent()).setSelectedNavigationItem(mPosition);
				}
			});
		}

		public void setTabListener(TabListener tabListener) {
			mListener = tabListener;
		}

		public interface TabListener {
			void onClicked(Tab tab);
		}

	}

}
