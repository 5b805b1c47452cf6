/*
 * Starts the app the way the launcher does, then checks the login screen and a login against the
 * AppServer. launch resolves the package's launch intent, requires it to name MainActivity and
 * builds that activity from it. It returns only once the login button has a click listener, so
 * tests click a wired screen.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	private static MainActivity launch() throws InterruptedException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.me.activities");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		waitFor(() -> main.findViewById(R.id.login_button).hasOnClickListeners());
		return main;
	}

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		MainActivity main = launch();
		assertTrue(main.findViewById(R.id.username_edit) instanceof EditText);
		assertTrue(main.findViewById(R.id.password_edit) instanceof EditText);
		assertEquals("Select Employee Type", ((Button) main.findViewById(R.id.employeetype_spinner)).getText().toString());
		assertEquals("Login", ((Button) main.findViewById(R.id.login_button)).getText().toString());
	}

	@Test
	public void patrollingOfficerLogsInAgainstTheServer() throws Exception {
		MainActivity main = launch();
		// The employee type is picked from its spinner before typing the credentials.
		main.findViewById(R.id.employeetype_spinner).performClick();
		pick("Patrolling Officer");
		typeAndLogin(main, "patrol2", "patrol2pass");
		MenuActivity menu = next(main, MenuActivity.class);
		// The menu header shows the logged-in user's name.
		assertEquals("patrol2", ((TextView) menu.findViewById(R.id.header_user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.employeetype_spinner).performClick();
		pick("Patrolling Officer");
		typeAndLogin(main, "patrol1", "wrong");
		// A wrong password ends in the login-failed dialog and starts no next screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("login Failed"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
