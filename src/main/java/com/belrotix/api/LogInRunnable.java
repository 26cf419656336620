/*
 * Runs login.logIn(), printing any exception's stack trace instead of propagating it.
 */
package com.belrotix.api;

class LogInRunnable implements Runnable {
	final Login login;
	LogInRunnable(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		try {
			login.logIn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
} /// END of class
