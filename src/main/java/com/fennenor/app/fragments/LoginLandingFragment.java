/*
 * Landing screen offering login by email, registration, SSO login, switching account and a
 * raw-token login. Each option forwards to the host activity's listener, except the token option,
 * which opens a dialog handled by LoginTokenDialogListener. onCreateView picks the visible
 * options: SSO alone when that feature is enabled, otherwise email login and registration; the
 * switch-account link is hidden when preferences hold a hard-coded container token, and the slogan
 * shows only if it is not blank.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerTextView;

public class LoginLandingFragment extends BaseFragment {

	/**
	 * Package-private so LoginTokenDialogListener can call onLoginComplete on it; null outside
	 * onAttach and onDetach.
	 */
	OnFragmentInteractionListener mListener;

	@BindView(R.id.tv_enter) TextView mTvEnter;
	@BindView(R.id.ll_login_email) LinearLayout mLlLoginEmail;
	@BindView(R.id.ll_register) ContainerButton mLlRegister;
	@BindView(R.id.tv_motto_label) TextView mTvMottoLabel;
	@BindView(R.id.logoFrameLayout) FrameLayout mLogoFrameLayout;
	@BindView(R.id.splashLogo) AppCompatImageView mSplashLogo;
	@BindView(R.id.sso_login) ContainerButton mSsoLoginButton;
	@BindView(R.id.switchAccount) ContainerTextView switchAccountButton;
	@BindView(R.id.loginWithToken) TextView loginWithToken;

	public static LoginLandingFragment newInstance() {
		LoginLandingFragment fragment = new LoginLandingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public LoginLandingFragment() {
		// Required empty public constructor
	}

	/**
	 * Bottom minus half the height of the splash logo, for example bottom 300 and height 120 give
	 * 240. Before layout both values are 0.
	 */
	public float getLogoCenterYPosition() {
		return mSplashLogo.getBottom() - mSplashLogo.getHeight() / 2f;
	}

	public void setLogoVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the logo's layout space, so the views around it do not
		// shift.
		mLogoFrameLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@OnClick(R.id.ll_register)
	public void registerWithEmail() {
		mListener.onRegisterWithEmailClick();
	}

	@OnClick(R.id.sso_login)
	public void loginWithSsoSaml() {mListener.onLoginWithSsoSamlClick();}

	@OnClick(R.id.loginWithToken)public void onLoginWithTokenClick() {
		// A plain EditText is the dialog's whole content; OK goes to LoginTokenDialogListener, and
		// Cancel only dismisses.
		EditText input = new EditText(getContext());
		new AlertDialog.Builder(getContext()).setView(input)
				.setPositiveButton(android.R.string.ok, new LoginTokenDialogListener(this, input))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	@OnClick(R.id.ll_login_email)
	public void loginWithEmail() {
		mListener.onLoginWithEmailClick();
	}

	@OnClick(R.id.switchAccount)
	public void switchAccount() {
		mListener.onSwitchAccountClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_landing, container, false);
		ButterKnife.bind(this, view);
		switchAccountButton.setVisibility(
				mPreferences.hasHardCodedContainerToken() ? View.GONE : View.VISIBLE);

		mTvEnter.setPaintFlags(mTvEnter.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);

		// Trimming makes a slogan of only spaces count as empty; the label is then removed and the
		// logo frame's parent, cast to LinearLayout, gets weightSum 2.
		if (SeiMaisApplication.getInstance().getAppPreferences().getContainerSlogan().trim().length() > 0) {
			mTvMottoLabel.setText(SeiMaisApplication.getInstance().getAppPreferences().getContainerSlogan());
		} else {
			mTvMottoLabel.setVisibility(View.GONE);
			((LinearLayout)mLogoFrameLayout.getParent()).setWeightSum(2);
		}

		// The two branches are exclusive: SSO shows alone, or email login and register show
		// without it.
		if(mPreferences.getFeatures().isSsoEnabled()){
			mSsoLoginButton.setVisibility(View.VISIBLE);
			mLlRegister.setVisibility(View.GONE);
			mLlLoginEmail.setVisibility(View.GONE);
		} else {
			mSsoLoginButton.setVisibility(View.GONE);
			mLlRegister.setVisibility(View.VISIBLE);
			mLlLoginEmail.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The container's logo is a tagged image; these views are new on each show, back included.
		getBaseActivity().loadAssetImages();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The animation is loaded fresh and restarted on every resume.
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		mTvMottoLabel.startAnimation(myFadeInAnimation);
		mListener.showLogo();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {

		void onLoginWithEmailClick();
		void onLoginWithSsoSamlClick();
		void onRegisterWithEmailClick();
		void onLoginComplete();
		void onSwitchAccountClick();
		void onRegisterComplete();
		void showLogo();
	}
}
