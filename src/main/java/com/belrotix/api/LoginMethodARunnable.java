package com.belrotix.api;

class LoginMethodARunnable implements Runnable {
	final Login login;
	LoginMethodARunnable(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		// Exceptions are only printed, so a failed login ends silently.
		try {
			login.loginMethodA();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
} /// END of class
