/*
 * Signs a user in with an email and password and, on success, stores the returned tokens, name,
 * photo and feature flags in mPreferences before telling the host activity through
 * onLoginComplete. When built with a password-recovery token, onCreateView at once sends that
 * token through recoverPassword, and the reply gets the same success handling as a login. A third
 * path asks for an email in a dialog and requests a password-reset mail. The host activity must
 * implement OnFragmentInteractionListener; it is cast in onAttach and cleared in onDetach, and the
 * arguments read in onCreate are what onCreateView later uses.
 */
package com.fennenor.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.Callback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.rest.dto.ResetPasswordResponseDTO;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit.RetrofitError;

public class LoginEmailFragment extends BaseFragment {

	/**
	 * Argument keys; each factory writes only one of them, so the other one reads back as null in
	 * onCreate.
	 */
	private static final String ARG_EMAIL = "LandingActivity:ARG_EMAIL";
	private static final String ARG_RECOVER_PASSWORD_TOKEN = "LandingActivity:ARG_RECOVER_PASSWORD_TOKEN";

	/**
	 * Host activity, set only between onAttach and onDetach; the API callbacks and onResume call
	 * it directly.
	 */
	private OnFragmentInteractionListener mListener;

	@BindView(R.id.et_email) EditText mEtEmail;
	@BindView(R.id.et_password) EditText mEtPassword;
	@BindView(R.id.btn_login) Button mBtnLogin;
	@BindView(R.id.tv_click_here) TextView mTvClickHere;

	/**
	 * Non-null only for a fragment made by newInstanceForRecoverPassword, which makes onCreateView
	 * start the token flow.
	 */
	private String mPasswordRecoverToken;

	/**
	 * Copied into the email field in onCreateView when non-null.
	 */
	private String mDefaultEmail;

	/**
	 * Factory for the normal login screen; a null email leaves the field empty.
	 */
	public static LoginEmailFragment newInstance(String defaultEmail) {
		LoginEmailFragment fragment = new LoginEmailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_EMAIL, defaultEmail);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Factory for the recovery flow; no default email is stored, so the email field starts empty.
	 */
	public static LoginEmailFragment newInstanceForRecoverPassword(String token) {
		LoginEmailFragment fragment = new LoginEmailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_RECOVER_PASSWORD_TOKEN, token);
		fragment.setArguments(args);
		return fragment;
	}

	public LoginEmailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, which happens with the bare constructor, both fields stay null and
		// the fragment acts as a plain login screen.
		if (getArguments() != null) {
			mDefaultEmail = getArguments().getString(ARG_EMAIL);
			mPasswordRecoverToken = getArguments().getString(ARG_RECOVER_PASSWORD_TOKEN);
		}
	}

	@OnClick(R.id.iv_back)
	public void onBackClick() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@OnClick(R.id.tv_click_here)
	public void onRecoverPasswordClick() {

		// The message template gets the container name from preferences as its single format
		// argument.
		String message = String.format(getString(R.string.recover_email_required),
				mPreferences.getContainerName());

		// The dialog is an Rx source that emits the typed email; observing on the main thread
		// keeps the dialogs and setLoading below on the UI thread.
		PopupMessage.showEmailDialog(getContext(), message, null, getString(R.string.email),
				getString(R.string.recover))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(email -> {

					if (!(Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
						PopupMessage.showErrorDialog(getContext(),
								getString(R.string.invalid_email));
						return;
					}

					// Each of the three callbacks below turns the loading state off again.
					setLoading(true);

					mApi.resetPassword(email, new Callback<ResetPasswordResponseDTO>(this) {
						@Override public void onSuccess(ResetPasswordResponseDTO dto)
								throws IllegalStateException {

							setLoading(false);
							PopupMessage.showSuccessDialog(getContext(),
									getString(R.string.recover_password_email_sent));
						}

						// A server-reported error and a transport failure both show the same
						// server_error message.
						@Override public void onError(ResetPasswordResponseDTO dto)
								throws IllegalStateException {
							setLoading(false);
							PopupMessage.showErrorDialog(getContext(),
									getString(R.string.server_error));
						}

						@Override public void onError(RetrofitError error)
								throws IllegalStateException {
							setLoading(false);
							PopupMessage.showErrorDialog(getContext(),
									getString(R.string.server_error));
						}
					});

				});
	}

	@OnClick(R.id.btn_login)
	public void onLoginClick() {
		// Hide keyboard
		View view = getActivity().getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and then there is no keyboard to
		// hide.
		if (view != null) {
			view.clearFocus();
			InputMethodManager inputMethodManager =
					(InputMethodManager) getContext().getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}

		String email = mEtEmail.getText().toString();
		String password = mEtPassword.getText().toString();
		// Only exact empty strings are caught here, so " " is sent to the server; unlike the reset
		// flow, the email format is not checked.
		if (email.equals("")
				|| password.equals("")) {
			PopupMessage.showErrorDialog(getContext(),
					getString(R.string.no_blank_fields));
			return;
		}

		// onSuccess does not call setLoading(false); loading stays on while onLoginComplete hands
		// control to the host.
		setLoading(true);

		BaseCallback.OnMilestonesDismissListener dismissListener = new BaseCallback.OnMilestonesDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog, DTO milestones) {
				if (mListener == null) {
				}
			}
		};

		mApi.login(email, password, new Callback<LoginResponseDTO>(this) {
			@Override
			public void onSuccess(LoginResponseDTO dto) throws IllegalStateException {

				// Feature results are applied only when present; when update returns true, the
				// app's API database helper is cleared.
				if (dto.hasFeatures()) {
					if (mPreferences.getFeatures().update(dto.getFeaturesResults())) {
						SeiMaisApplication.getInstance().getApiDbHelper().clear();
					}
				}

				// The battle-notification flag comes from the response preferences on every
				// success, whatever hasFeatures returned.
				mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications,
						dto.getPreferences().isReceive_battle_notifications());

				// Everything is stored before onLoginComplete so the host reads the new session; a
				// response without a photo keeps the stored photo URL.
				mPreferences.setPublicToken(dto.getPublicToken());
				mPreferences.setName(dto.getName());
				mPreferences.setAuthToken(dto.getToken());
				if (dto.getUserPhoto() != null) {
					mPreferences.setPhotoUrl(dto.getUserPhoto());
				}
				mListener.onLoginComplete();
			}

			@Override
			public void onError(LoginResponseDTO dto) throws IllegalStateException {
				setLoading(false);
				// Error code 15 shows account_not_found and 16 shows wrong_password; any other
				// code only stops the loading state.
				if (dto.getErrorCode() == 15){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.account_not_found));
					return;
				}
				if (dto.getErrorCode() == 16){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.wrong_password));
					return;
				}
			}

			@Override
			public void onError(RetrofitError error) throws IllegalStateException {
				// Transport failures, where no DTO is available, show the generic login_error.
				PopupMessage.showErrorDialog(getContext(), getString(R.string.login_error));
				setLoading(false);
			}
		}.setOnDismissListener(dismissListener));
	}

	/**
	 * Sends mPasswordRecoverToken to the server; with a null token it only hides the keyboard and
	 * returns before loading starts.
	 */
	public void onRecoverPasswordFromToken() {
		// Hide keyboard
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			view.clearFocus();
			InputMethodManager inputMethodManager =
					(InputMethodManager) getContext().getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}

		if (mPasswordRecoverToken == null) return;

		setLoading(true);

		BaseCallback.OnMilestonesDismissListener dismissListener = new BaseCallback.OnMilestonesDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog, DTO milestones) {
				if (mListener == null) {
				}
			}
		};

		// Reuses getLoginHanblingCallback, so a valid token signs the user in exactly as a
		// password login does.
		mApi.recoverPassword(mPasswordRecoverToken, getLoginHanblingCallback()
				.setOnDismissListener(dismissListener));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_email, container, false);

		// Must run before the lines below, which use the bound views.
		ButterKnife.bind(this, view);

		if (mDefaultEmail != null) {
			mEtEmail.setText(mDefaultEmail);
		}

		// OR-ing keeps the view's existing paint flags and adds underline.
		mTvClickHere.setPaintFlags(mTvClickHere.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);

		android.widget.TextView.OnEditorActionListener editorActionListener = new android.widget.TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId,
										  KeyEvent event) {
				// Done on either field acts like tapping login; returning true consumes the
				// action, while other actions such as Next fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onLoginClick();

					return true;
				}
				return false;
			}
		};
		mEtEmail.setOnEditorActionListener(editorActionListener);
		mEtPassword.setOnEditorActionListener(editorActionListener);

		// This runs on every view creation, so when the view is rebuilt, for example on return
		// from the back stack, the stored token is sent again.
		if (mPasswordRecoverToken != null) {
			onRecoverPasswordFromToken();
		}

		return view;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here, and the error message names the
		// activity.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Callback for the token flow; its success branch matches onLoginClick, while its error branch
	 * also clears the stored recovery state and handles more error codes.
	 */
	private Callback<LoginResponseDTO> getLoginHanblingCallback() {
		return new Callback<LoginResponseDTO>(this) {
			@Override
			public void onSuccess(LoginResponseDTO dto) throws IllegalStateException {

				if (dto.hasFeatures()) {
					if (mPreferences.getFeatures().update(dto.getFeaturesResults())) {
						SeiMaisApplication.getInstance().getApiDbHelper().clear();
					}
				}


				mPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications,
						dto.getPreferences().isReceive_battle_notifications());
				mPreferences.setPublicToken(dto.getPublicToken());
				mPreferences.setName(dto.getName());
				mPreferences.setAuthToken(dto.getToken());
				if (dto.getUserPhoto() != null) {
					mPreferences.setPhotoUrl(dto.getUserPhoto());
				}
				mListener.onLoginComplete();
			}

			@Override
			public void onError(LoginResponseDTO dto) throws IllegalStateException {
				setLoading(false);
				// Runs on every server-reported error, before the error code is checked.
				mPreferences.setRecoverPassword(new Optional<>(null));
				// Codes 11 and 12 both show no_blank_fields.
				if (dto.getErrorCode() == 11 || dto.getErrorCode() == 12){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.no_blank_fields));
					return;
				}
				if (dto.getErrorCode() == 15){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.account_not_found));
					return;
				}
				if (dto.getErrorCode() == 15){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.account_not_found));
					return;
				}
				if (dto.getErrorCode() == 16){
					PopupMessage.showErrorDialog(getContext(), getString(R.string.wrong_password));
					return;
				}
			}

			@Override
			public void onError(RetrofitError error) throws IllegalStateException {
				PopupMessage.showErrorDialog(getContext(), getString(R.string.login_error));
				setLoading(false);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, including a return to this fragment, so the host's logo comes back.
		mListener.showLogo();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This fragment calls only onLoginComplete and showLogo on it.
	 */
	public interface OnFragmentInteractionListener {
		void onSkipRegistration();
		void onLoginComplete();
		void onTermsAndConditionsClick(String url);
		void showLogo();
		void hideLogo();
	}
}
