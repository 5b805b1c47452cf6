/*
 * Drives the login screen, the main menu and the app's alarms and GPS service through Robolectric,
 * then checks both what the screens show and what the HTTPS server in the inherited server field
 * recorded. Most tests call login(type index, property, user, password) to reach the menu, click
 * views, and use waitFor to let the app's background tasks finish before asserting. The alarm
 * helper scans the shadow AlarmManager for a live alarm by its "value" extra or its target class.
 * session posts breakin or breakout calls straight to the server to inspect break state. Tests
 * that stop the server restart it in finally and store the new instance, so later tests can still
 * log in.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.raltaren.model.ApplicationPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** Login, the main menu, logout, break, the notification badge, the shift and lunch alarms, GPS reporting. */
public class LoginAndMenuTest extends AppTest {

	@Test
	public void standingOfficerWithPropertyAndSupervisorLogIn() throws Exception {
		// The first argument picks the employee type item. Type 0 needs a property, which
		// loginErrors shows by getting the property toast when one is missing.
		MenuActivity menu = login(0, "Elm Court", "stand2", "stand2pass");
		assertEquals("stand2", text(menu, R.id.header_user_name));
		// The key is used exactly as the app stores it. Logging in at Elm Court is expected to
		// store property id 2.
		assertEquals("2", new ApplicationPreferences(menu).getPreference("EMPLYOYEE_PROPERT_ID", ""));
		// A supervisor, type 2, logs in with no property, so null is passed.
		assertEquals("super1", text(login(2, null, "super1", "super1pass"), R.id.header_user_name));
	}

	@Test
	public void loginErrors() throws Exception {
		// An index of -1 leaves the employee type unpicked, so validation stops at the first check
		// before the fields are read.
		typeAndLogin(loginScreen(-1, null), "patrol2", "patrol2pass");
		assertEquals("please select employee type ", ShadowToast.getTextOfLatestToast());
		typeAndLogin(loginScreen(0, null), "stand1", "stand1pass");
		assertEquals("please select employeeProperty ", ShadowToast.getTextOfLatestToast());
		// The same screen serves both empty-field checks because a failed validation leaves the
		// user on it.
		MainActivity main = loginScreen(1, null);
		typeAndLogin(main, "", "patrol2pass");
		assertEquals("please enter username ", ShadowToast.getTextOfLatestToast());
		typeAndLogin(main, "patrol2", "");
		assertEquals("please enter password ", ShadowToast.getTextOfLatestToast());
		// The first login succeeds. A second attempt for the same user without a logout is refused
		// by the server with an alert, not a toast. The alert comes after a network reply, so the
		// test waits for it.
		login(1, null, "patrol2", "patrol2pass");
		typeAndLogin(loginScreen(1, null), "patrol2", "patrol2pass");
		waitFor(() -> "Multiple Logins Not Allowed".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void logoutClosesTheSession() throws Exception {
		MenuActivity menu = login(1, null, "patrol3", "patrol3pass");
		// Logout must end the server session. Otherwise the login on the last line would meet the
		// multiple-login refusal that loginErrors shows.
		menu.findViewById(R.id.logout).performClick();
		next(menu, MainActivity.class);
		login(1, null, "patrol3", "patrol3pass");
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBadgeShowsTheCount() throws Exception {
		MenuActivity menu = login(1, null, "patrol1", "patrol1pass");
		// patrol1 starts with two admin notifications on the server, and the badge shows that
		// count right after login.
		assertEquals("2", text(menu, R.id.adminnotificationcount));
		// buttons and screens are parallel arrays, and index i of one pairs with index i of the
		// other. A new button needs its screen at the same position.
		int[] buttons = { R.id.reportissue, R.id.adminnotification, R.id.viewisssuehistory, R.id.parkinglog,
				R.id.scanlicenseplate, R.id.parkingrules, R.id.changepassword, R.id.scanqrcode };
		Class<?>[] screens = { IssueReportingActivity.class, AdminNotificationsActivity.class,
				ViewIssueHistoryActivity.class, ParkingLogActivity.class, ScanLicensePlateActivity.class,
				ParkingRulesActivity.class, ChangePasswordActivity.class, Qrscan_Property.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity that its own click started.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void breakToggleStartsAndEndsABreak() throws Exception {
		MenuActivity menu = login(2, null, "super2", "super2pass");
		View toggle = menu.findViewById(R.id.startbreak);
		toggle.performClick();
		// The progress dialog closing marks the end of the break call.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(menu.findViewById(R.id.reportissue).isEnabled());
		assertFalse(menu.findViewById(R.id.logout).isEnabled());
		// The direct breakout succeeds here because the click opened a break on the server. That
		// call also closes the break, so breakin is posted next to reopen it before the app's
		// second click ends it.
		assertTrue(session(menu, "breakout"));
		session(menu, "breakin");
		toggle.performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(menu.findViewById(R.id.reportissue).isEnabled());
		assertTrue(menu.findViewById(R.id.logout).isEnabled());
		// After the app has ended the break, one more breakout is refused, with a result other
		// than 1.
		assertFalse(session(menu, "breakout"));
	}

	@Test
	public void badgeFollowsTheServerThroughTheAlarm() throws Exception {
		MenuActivity menu = login(0, "Oak Towers", "stand1", "stand1pass");
		// stand1 starts with one notification and no attachment indicator.
		assertEquals("1", text(menu, R.id.adminnotificationcount));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.attachments).getVisibility());
		// Sending the notification-update alarm's PendingIntent runs the poll at once instead of
		// waiting for its schedule. The server then reports a count of 2 and an attachment.
		alarm(ServiceForGetNotificationUpdate.class.getName()).send();
		waitFor(() -> text(menu, R.id.adminnotificationcount).equals("2"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.attachments).getVisibility());
	}

	@Test
	public void shiftAndLunchAlarms() throws Exception {
		login(2, null, "super3", "super3pass");
		// The lunch alarm is found through its "value" extra.
		alarm("lunch").send();
		waitFor(() -> "It is time for your lunch break".equals(ShadowToast.getTextOfLatestToast()));
		alarm("shift").send();
		ShiftAlert alert = shiftAlert();
		// alarm skips cancelled PendingIntents. Cancelling both alarms before OK means the checks
		// that follow can only pass if OK schedules them again.
		alarms().cancel(alarm("shift"));
		alarms().cancel(alarm("lunch"));
		alert.findViewById(R.id.ok).performClick();
		waitFor(alert::isFinishing);
		assertNotNull(alarm("lunch"));
		// This finds an alarm only if OK also rescheduled the shift alarm. Otherwise alarm returns
		// null and send throws a NullPointerException.
		alarm("shift").send();
		alert = shiftAlert();
		// "notok" sends the user back to the login screen. The login that follows shows that the
		// server session was closed.
		alert.findViewById(R.id.notok).performClick();
		next(alert, MainActivity.class);
		login(2, null, "super3", "super3pass");
	}

	@Test
	public void bootStartsGpsReportingToTheServer() throws Exception {
		// The logged-in user is the one whose id and type the GPS report carries.
		login(0, "Oak Towers", "stand3", "stand3pass");
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.125);
		// An enabled provider with a last known fix gives the service a location without waiting
		// for updates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The boot broadcast leads to the GPS alarm being scheduled. The test polls for the alarm,
		// then fires it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> alarm(GpsUpdateService.class.getName()) != null);
		alarm(GpsUpdateService.class.getName()).send();
		// Firing the alarm only records a service start in the shadow application. The service is
		// then built with that intent and started here.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GpsUpdateService.class, started).create().startCommand(0, 1);
		waitFor(() -> !server.gpsPoints().isEmpty());
		Map<String, String> point = server.gpsPoints().get(0);
		// The four fields are joined with spaces so that one assertion shows them all. The
		// expected text holds stand3's id and type as the server records them, plus the fix's
		// coordinates.
		assertEquals("13 1 51.5 -0.125", point.get("emp_id") + " " + point.get("emp_type") + " "
				+ point.get("latt") + " " + point.get("lang"));
	}

	@Test
	public void loginScreenClosedWhileItsTasksRun() throws Exception {
		// The first screen is destroyed after picking type 0, whose property load is still
		// running. Seeing padapter set afterwards shows that the task still completed against the
		// destroyed activity without failing.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The spinner is clicked only once it has a click listener.
		waitFor(() -> main.findViewById(R.id.employeetype_spinner).hasOnClickListeners());
		main.findViewById(R.id.employeetype_spinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		controller.pause().stop().destroy();
		waitFor(() -> main.padapter != null);

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity again = controller.get();
		waitFor(() -> again.findViewById(R.id.employeetype_spinner).hasOnClickListeners());
		again.findViewById(R.id.employeetype_spinner).performClick();
		// Item 2 needs no property, so login proceeds with a wrong password. The screen is
		// destroyed before the reply, and the failure alert is still expected to appear.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		typeAndLogin(again, "super1", "wrongpass");
		controller.pause().stop().destroy();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("login Failed"));
	}

	@Test
	public void menuTimerSoundsOnlyForNewNotificationsAndEndsWithTheMenu() throws Exception {
		// The count and attachment status are preset in preferences instead of through a login, so
		// the menu reads them directly.
		ApplicationPreferences prefs = new ApplicationPreferences(RuntimeEnvironment.getApplication());
		prefs.savePreference("NotificationCount", "2");
		prefs.savePreference("attachmentstatus", "1");
		// This menu is created and then destroyed at once. The final check that its indicator
		// stayed invisible shows that its timer stopped with it.
		ActivityController<MenuActivity> gone = Robolectric.buildActivity(MenuActivity.class).setup();
		gone.pause().stop().destroy();
		ActivityController<MenuActivity> shown = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = shown.get();
		waitFor(() -> menu.findViewById(R.id.attachments).getVisibility() == View.VISIBLE);
		// A count equal to the stored one must not start the bounce.
		assertFalse(menu.animBounce.hasStarted());
		// Raising the stored count is what the shown menu's timer picks up. It updates the badge
		// and starts the animation.
		prefs.savePreference("NotificationCount", "3");
		waitFor(() -> text(menu, R.id.adminnotificationcount).equals("3"));
		assertTrue(menu.animBounce.hasStarted());
		assertEquals(View.INVISIBLE, gone.get().findViewById(R.id.attachments).getVisibility());
		shown.pause().stop().destroy();
	}

	@Test
	public void breakThatTheServerMissesIsReported() throws Exception {
		// The menu is built without a login, and the server is stopped before the click, so the
		// break call cannot reach it.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		server.stop();
		try {
			menu.findViewById(R.id.startbreak).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("please check your internet connection", ShadowToast.getTextOfLatestToast());
		} finally {
			// Storing the restarted server in the shared field keeps later tests working against a
			// live instance.
			server = AppServer.start();
		}
	}

	/**
	 * Scheduled alarms are read from this manager's shadow.
	 */
	static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The scheduled alarm whose intent has the given "value" extra or targets the given class. */
	static PendingIntent alarm(String valueOrClass) {
		// Alarms are scanned in scheduled order, and the first live match wins. null means no live
		// alarm matched.
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// && binds tighter than ||, so the component null check guards only the class-name
			// match, and the cancelled check applies to both.
			if (!shadowOf(a.operation).isCanceled() && (valueOrClass.equals(i.getStringExtra("value"))
					|| i.getComponent() != null && valueOrClass.equals(i.getComponent().getClassName())))
				return a.operation;
		}
		return null;
	}

	static ShiftAlert shiftAlert() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The one-element array lets the lambda store the intent it finds, since lambdas capture
		// only effectively final locals. Each poll consumes one started activity.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ShiftAlert.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(ShiftAlert.class, started[0]).setup().get();
	}

	/** Sends a session call (breakin, breakout) for the logged-in user; true when the server's result is 1. */
	static boolean session(Context app, String type) throws Exception {
		// USERID and LOGID are read from the preferences that login saved. The reply counts as
		// success only if it contains result="1".
		ApplicationPreferences prefs = new ApplicationPreferences(app);
		return post(type, "emp_id=" + prefs.getPreference("USERID", "") + "&logid=" + prefs.getPreference("LOGID", ""))
				.contains("result=\"1\"");
	}
}
