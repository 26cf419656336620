package com.belrotix.api;

class LoginMethodBRunnable implements Runnable {
	final Login login;
	LoginMethodBRunnable(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		// Exceptions are only printed, so a failed login ends silently.
		try {
			login.loginMethodB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}; /// END of class
