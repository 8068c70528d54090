/*
 * Displays either a web address or an HTML string in a WebView, optionally under a header bar with
 * a title and a close button. A factory packs the choice into the fragment's arguments, onCreate
 * copies them into fields, onCreateView binds the views and wires the close button, and onResume
 * configures the WebView and loads the content.
 */
package com.fennenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerImageView;
import com.fennenor.app.ui.view.ContainerTextView;

public class WebsiteFragment extends BaseFragment
{

	private static final String HEADER_TITLE = "HEADER_TITLE";
	private static final String SHOW_BACK_BAR = "SHOW_BACK_BAR";
	private String mLink;
	private String mHeaderTitle;
	private boolean mShowBackBar;

	@BindView(R.id.webview)
	WebView mWebview;
	@BindView(R.id.header_title)
	ContainerTextView headerTitleTextView;
	@BindView(R.id.close_button)
	ContainerImageView closeButtonImageView;
	@BindView(R.id.action_bar)
	View action_bar;

	private String mHtml;

	private Unbinder unbinder;

	/**
	 * Only this factory sets a header title and the back-bar flag; the other two leave
	 * SHOW_BACK_BAR absent, which onCreate reads as false.
	 */
	public static BaseFragment newInstance(String headerTitle, String link, boolean showBackBar)
	{

		WebsiteFragment fragment = new WebsiteFragment();
		Bundle args = new Bundle();
		// These literal keys must match the ones read in onCreate.
		args.putString("ARG_WEBSITE", link);
        args.putString(HEADER_TITLE, headerTitle);
        args.putBoolean(SHOW_BACK_BAR, showBackBar);
		fragment.setArguments(args);
		return fragment;
	}

	public static WebsiteFragment newInstance(String link)
	{
		WebsiteFragment fragment = new WebsiteFragment();
		Bundle args = new Bundle();
		args.putString("ARG_WEBSITE", link);
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newHtmlInstance(String html)
	{
		WebsiteFragment fragment = new WebsiteFragment();
		Bundle args = new Bundle();
		args.putString("ARG_HTML", html);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_website, container, false);
		unbinder = ButterKnife.bind(this, view);

		// With the back bar on, the close button acts like the base activity's back key.
		if(mShowBackBar) {
			closeButtonImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().onBackPressed();
				}
			});

			headerTitleTextView.setText(mHeaderTitle);
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			mLink = getArguments().getString("ARG_WEBSITE");
			mHtml = getArguments().getString("ARG_HTML");
            mHeaderTitle = getArguments().getString(HEADER_TITLE);
            mShowBackBar = getArguments().getBoolean(SHOW_BACK_BAR, false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The action bar is only ever made visible here; without the flag it keeps the layout's
		// visibility.
		if(mShowBackBar) {
			action_bar.setVisibility(View.VISIBLE);
		}

		mWebview.setWebChromeClient(new WebChromeClient());
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// A non-empty link wins over HTML; otherwise null or blank HTML becomes the empty_text
		// string, and an exact "<!DOCTYPE html>" is stripped before loading with no base URL. This
		// runs on every resume, so the content is reloaded each time.
		if (mLink != null && !mLink.equals(""))
		{
			mWebview.loadUrl(mLink);
		}
		else
		{
			if (mHtml == null || mHtml.trim().length() == 0)
			{
				mHtml = getString(R.string.empty_text);
			}
			mHtml = mHtml.replace("<!DOCTYPE html>", "");
			mWebview.loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
		}
	}

	public interface OnFragmentInteractionListener
	{

	}
}
