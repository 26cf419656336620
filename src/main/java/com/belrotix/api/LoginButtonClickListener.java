package com.belrotix.api;

import android.view.View;

/** Logs in with what was typed, off the UI thread.
 */
class LoginButtonClickListener implements View.OnClickListener {
	final Login login;

	// Constructor: just make the owner available to onClick()
	LoginButtonClickListener(Login loginActivity) {
		login = loginActivity;
	}

	@Override
	public void onClick(View v) {
		// A new thread starts for each tap, so two taps send two logins.
		new Thread(new LogInRunnable(login)).start();
	}
} // END of class
