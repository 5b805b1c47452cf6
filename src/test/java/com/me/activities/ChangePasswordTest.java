/*
 * Drives the change-password form through the real menu flow against the AppServer from stubs.
 * Each test logs in as its own user, opens the form with changePassword, and enters the three
 * fields with fill, which also presses the change button. The test then reads the latest toast,
 * alert dialog or started activity to see the form's outcome. The test that stops the server
 * starts it again in finally, so the tests after it still have one.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.raltaren.model.ApplicationPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** Change password: the form's checks, and the server taking the new password. */
public class ChangePasswordTest extends AppTest {

	@Test
	public void nextLoginNeedsTheNewPassword() throws Exception {
		ChangePasswordActivity form = changePassword(login(2, null, "super1", "super1pass"));
		fill(form, "super1pass", "super1new", "super1new");
		// Success shows as the menu opening together with the success toast. Logging out from that
		// menu then returns to MainActivity.
		MenuActivity menu = next(form, MenuActivity.class);
		assertEquals("Password Changed Sucessfully", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.logout).performClick();
		next(menu, MainActivity.class);

		// A fresh login screen is used. The old password must now end in the login-failed dialog,
		// and only the new password reaches the menu.
		MainActivity main = loginScreen(2, null);
		typeAndLogin(main, "super1", "super1pass");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("login Failed"));
		typeAndLogin(main, "super1", "super1new");
		next(main, MenuActivity.class);
	}

	@Test
	public void emptyWrongOrUnmatchedFieldsAreRefused() throws Exception {
		ChangePasswordActivity form = changePassword(login(2, null, "super2", "super2pass"));
		// The checks report in a fixed order: empty current, empty new, empty confirm, wrong
		// current, then a mismatch. Each fill completes one field more, so the next check in that
		// order is the one shown.
		fill(form, "", "", "");
		assertEquals("please enter current password", ShadowToast.getTextOfLatestToast());
		fill(form, "super2pass", "", "");
		assertEquals("please enter new password", ShadowToast.getTextOfLatestToast());
		fill(form, "super2pass", "super2new", "");
		assertEquals("please enter confirm password", ShadowToast.getTextOfLatestToast());
		// New and confirm match here, so the refusal can only come from the wrong current
		// password.
		fill(form, "super2old", "super2new", "super2new");
		assertEquals("Current Password  is wrong", ShadowToast.getTextOfLatestToast());
		fill(form, "super2pass", "super2new", "super2neu");
		assertEquals("New Pass Word is not Matched", ShadowToast.getTextOfLatestToast());
		// None of the five refused attempts started a screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void changeFailsWhenTheServerIsDown() throws Exception {
		ChangePasswordActivity form = changePassword(login(2, null, "super3", "super3pass"));
		// With the server stopped, valid input must end in the dialog the form shows on failure,
		// with no toast and no next screen.
		server.stop();
		try {
			fill(form, "super3pass", "super3new", "super3new");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Password Not Matched"
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertNull(ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(form).getNextStartedActivity());
		} finally {
			// The server is restarted in finally so later tests find it running even if an
			// assertion fails. The field is reassigned because start returns the new instance.
			server = AppServer.start();
		}
	}

	@Test
	public void logoutEndsTheSessionEvenIfTheScreenCloses() throws Exception {
		login(1, null, "patrol1", "patrol1pass");
		// The form is built directly with a controller rather than from the menu, so the test can
		// pause, stop and destroy it right after the logout click.
		ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class)
				.setup();
		ChangePasswordActivity form = controller.get();
		form.findViewById(R.id.logout_button).performClick();
		controller.pause().stop().destroy();
		waitFor(() -> shadowOf(form).getNextStartedActivity() != null);
		// The default of true means the check passes only if LOGINSTATUS was actually stored as
		// false.
		assertFalse(new ApplicationPreferences(form).getPreference_Boolean("LOGINSTATUS", true));
	}

	static ChangePasswordActivity changePassword(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.changepassword).performClick();
		return next(menu, ChangePasswordActivity.class);
	}

	/**
	 * Replaces any earlier text in all three fields, then presses the change button. Callers read
	 * the outcome afterwards.
	 */
	static void fill(ChangePasswordActivity form, String current, String fresh, String confirm) {
		((EditText) form.findViewById(R.id.currentpwd_edit)).setText(current);
		((EditText) form.findViewById(R.id.newpwd_edit)).setText(fresh);
		((EditText) form.findViewById(R.id.confirmpassword_edit)).setText(confirm);
		form.findViewById(R.id.changepwd_button).performClick();
	}
}
