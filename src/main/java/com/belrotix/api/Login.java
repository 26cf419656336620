package com.belrotix.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Logs the user in to the data server. The hash that the server answers is saved with the user
 * name and password, for BluetoothLeService to read.
 */
public class Login extends Activity {
	/** On the same server as BluetoothLeService.uploadUrl. */
	static String loginUrl = "https://www.uploads.example/login.php";

	EditText userNameInput;
	EditText passwordInput;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userNameInput = (EditText) findViewById(R.id.user_name);
		passwordInput = (EditText) findViewById(R.id.password);
		findViewById(R.id.log_in).setOnClickListener(new LoginButtonClickListener(this));

		// This is the same file that BluetoothLeService reads the user name, password and hash
		// from.
		preferences = getSharedPreferences(BluetoothLeService.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Logged in before: refresh the hash and go straight on to the device list.
		if (preferences.getString(BluetoothLeService.USERNAME_KEY, null) != null) {
			// The device list opens at once, without waiting for the new hash. Until the new hash
			// arrives, the saved one stays in place.
			new Thread(new LogInAgainRunnable(this)).start();
			openDeviceList();
		}
	}

	/** Logs in with the typed user name and password. */
	void logIn() throws IOException {
		String userName = userNameInput.getText().toString();
		String password = passwordInput.getText().toString();
		// A refused login throws here, before anything is saved, so earlier saved details stay as
		// they were.
		String hash = postForm(loginUrl, "uname", userName, "password", password);
		// commit writes synchronously. That is acceptable here because logIn runs on a worker
		// thread.
		preferences.edit()
				.putString(BluetoothLeService.USERNAME_KEY, userName)
				.putString(BluetoothLeService.PASSWORD_KEY, password)
				.putString(BluetoothLeService.HASH_KEY, hash)
				.commit();
		openDeviceList();
	}

	/** Logs in again with the saved user name and password. */
	void logInAgain() throws IOException {
		String hash = postForm(loginUrl,
				"uname", preferences.getString(BluetoothLeService.USERNAME_KEY, ""),
				"password", preferences.getString(BluetoothLeService.PASSWORD_KEY, ""));
		preferences.edit().putString(BluetoothLeService.HASH_KEY, hash).commit();
	}

	private void openDeviceList() {
		startActivity(new Intent(this, DeviceScanActivity.class));
	}

	/**
	 * POSTs name and value pairs as a form and returns the first line of the answer. A refused
	 * request throws.
	 */
	static String postForm(String address, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		// Fields come in name, value pairs. An odd count throws on the last name. Only values are
		// encoded: "uname", "a b" gives uname=a+b.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		// The body must be written in full before the answer is read.
		out.close();
		// getInputStream throws IOException for an HTTP error status, which is how a refused
		// request fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			// Only the first line counts. An empty body gives null.
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
} // END of class
