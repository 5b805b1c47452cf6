package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.me.activities");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		AppTest.waitFor(() -> main.findViewById(R.id.login_button).hasOnClickListeners());
		assertTrue(main.findViewById(R.id.username_edit) instanceof EditText);
		assertTrue(main.findViewById(R.id.password_edit) instanceof EditText);
		assertEquals("Select Employee Type", ((Button) main.findViewById(R.id.employeetype_spinner)).getText().toString());
		assertEquals("Login", ((Button) main.findViewById(R.id.login_button)).getText().toString());
	}
}
