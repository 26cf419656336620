/*
 * Runs login.logInAgain(), printing any exception's stack trace instead of propagating it.
 */
package com.belrotix.api;

class LogInAgainRunnable implements Runnable {
	final Login login;
	LogInAgainRunnable(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		try {
			login.logInAgain();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
} /// END of class
