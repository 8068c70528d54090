/*
 * Handles OK in the token dialog from LoginLandingFragment: it stores the typed text as the auth
 * token and reports a finished login to the host activity.
 */
package com.fennenor.app.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class LoginTokenDialogListener implements DialogInterface.OnClickListener {

	final LoginLandingFragment fragment;
	final EditText input;

	LoginTokenDialogListener(final LoginLandingFragment fragment, final EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The text is stored exactly as typed, with no trimming or empty check; whichButton is not
		// read because only the positive button uses this listener.
		fragment.mPreferences.setAuthToken(input.getText().toString());
		fragment.mListener.onLoginComplete();
	}
}
