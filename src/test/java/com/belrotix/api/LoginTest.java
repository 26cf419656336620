package com.belrotix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static DataServerProcess server;
	Application app;
	SharedPreferences preferences;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new DataServerProcess();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		Login.loginUrl = server.url("login.php");
		server.lines.clear();
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences(BluetoothLeService.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void launcherOpensTheLoginScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		assertEquals(app.getString(R.string.log_in), ((android.widget.Button) login.findViewById(R.id.log_in)).getText());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logInSavesTheHashAndOpensTheDeviceList() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.userNameInput.setText("skipper");
		login.findViewById(R.id.log_in).performClick();
		assertEquals("login refused: skipper", server.nextLine());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(preferences.getString(BluetoothLeService.HASH_KEY, null));
		assertNull(shadowOf(app).getNextStartedActivity());

		login.passwordInput.setText("secret");
		login.findViewById(R.id.log_in).performClick();
		assertEquals("login: skipper", server.nextLine());
		DataServerProcess.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(DeviceScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("skipper", preferences.getString(BluetoothLeService.USERNAME_KEY, null));
		assertEquals("secret", preferences.getString(BluetoothLeService.PASSWORD_KEY, null));
		assertEquals(Login.postForm(Login.loginUrl, "uname", "skipper", "password", "secret"),
				preferences.getString(BluetoothLeService.HASH_KEY, null));
	}

	@Test
	public void savedUserLogsInAgainAndGoesStraightToTheDeviceList() throws Exception {
		preferences.edit().putString(BluetoothLeService.USERNAME_KEY, "crew")
				.putString(BluetoothLeService.PASSWORD_KEY, "boat").commit();
		Robolectric.buildActivity(Login.class).setup();
		assertEquals(DeviceScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("login: crew", server.nextLine());
		DataServerProcess.waitUntil(() -> preferences.getString(BluetoothLeService.HASH_KEY, null) != null);
		assertEquals(Login.postForm(Login.loginUrl, "uname", "crew", "password", "boat"),
				preferences.getString(BluetoothLeService.HASH_KEY, null));
	}
}
