/*
 * Robolectric tests of the admin notifications screen, reached from the menu after logging in
 * through the login screen. Helpers open the list, wait for the loading dialog to close, and read
 * the TableLayout rows, whose subject text and typeface show each notification and whether it is
 * unread. The tests cover the personal and property tabs, opening a detail and its PDF, deleting
 * from the list and from the detail, and leaving the screen while a load runs.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.qrcode.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Admin notifications from the menu: the personal and property lists, reading one, its PDF, deleting. */
public class AdminNotificationsTest extends AppTest {

	/** Opens Admin Notifications from the menu and waits for its first list. */
	static AdminNotificationsActivity open(MenuActivity menu) throws InterruptedException {
		// Waits for the started activity and builds it, then waits for its loading dialog, so the
		// first list is in place.
		menu.findViewById(R.id.adminnotification).performClick();
		AdminNotificationsActivity list = next(menu, AdminNotificationsActivity.class);
		waitForLoad();
		return list;
	}

	/** Waits until the latest "Please wait..." is gone. */
	static void waitForLoad() throws InterruptedException {
		// Looks only at the most recent dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static TableRow row(Activity list, int i) {
		// Each notification is one TableRow of admin_notify_layout, in display order.
		return (TableRow) ((TableLayout) list.findViewById(R.id.admin_notify_layout)).getChildAt(i);
	}

	static TextView subject(Activity list, int i) {
		return (TextView) row(list, i).findViewById(R.id.admin_tv_list_type);
	}

	static List<String> subjects(Activity list) {
		List<String> shown = new ArrayList<>();
		// Reads every row's subject, so an empty table gives an empty list.
		for (int i = 0; i < ((TableLayout) list.findViewById(R.id.admin_notify_layout)).getChildCount(); i++)
			shown.add(subject(list, i).getText().toString());
		return shown;
	}

	static void waitForList(Activity list, String... subjects) throws InterruptedException {
		// Polls until the subjects equal the given ones in order; with no arguments it waits for
		// an empty table.
		waitFor(() -> subjects(list).equals(Arrays.asList(subjects)));
	}

	static boolean bold(Activity list, int i) {
		// Compares the typeface object itself; unread rows use Typeface.DEFAULT_BOLD.
		return subject(list, i).getTypeface() == Typeface.DEFAULT_BOLD;
	}

	/** Taps a row: the app marks it read and opens the detail. */
	static ViewnotificationActivity read(Activity list, int i) throws InterruptedException {
		row(list, i).performClick();
		return next(list, ViewnotificationActivity.class);
	}

	static boolean loggedIn() {
		// Defaults to true, so only an explicit false written by logout makes this false.
		return new ApplicationPreferences(RuntimeEnvironment.getApplication())
				.getPreference_Boolean("LOGINSTATUS", true);
	}

	@Test
	public void personalTabListsTheUsersNotificationsUnreadInBold() throws Exception {
		AdminNotificationsActivity list = open(login(1, null, "patrol1", "patrol1pass"));
		// patrol1 has three notifications: the second is read and the third unread.
		waitForList(list, "Gate code changed", "Uniform inspection", "Shift swap approved");
		assertFalse(bold(list, 1));
		assertTrue(bold(list, 2));
		// The date column holds two digits, two digits and four digits separated by slashes.
		assertTrue(text(row(list, 0), R.id.admin_id_History_list_content).matches("\\d\\d/\\d\\d/\\d{4}"));

		// Logging out from the list returns to the login screen and stores the logged-out state.
		list.findViewById(R.id.logout_button).performClick();
		next(list, MainActivity.class);
		assertFalse(loggedIn());
	}

	@Test
	public void propertyTabListsTheOfficersOrThePickedProperty() throws Exception {
		AdminNotificationsActivity list = open(login(0, "Elm Court", "stand2", "stand2pass"));
		// A standing officer's property tab lists the officer's own property and hides the
		// property picker.
		list.findViewById(R.id.property_button).performClick();
		waitForList(list, "Parking lot repaving");
		assertEquals(View.GONE, list.findViewById(R.id.select_property_button).getVisibility());
		// The options item opens the QR scanner.
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		assertEquals(CaptureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// A patrolling officer picks a property instead: the picker loads four, and typing Oak
		// filters them to one.
		list = open(login(1, null, "patrol3", "patrol3pass"));
		list.findViewById(R.id.property_button).performClick();
		AutoCompleteTextView box = list.findViewById(R.id.select_property_button);
		waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 4);
		box.setText("Oak");
		waitFor(() -> box.getAdapter().getCount() == 1);
		box.showDropDown();
		// Choosing the drop-down item loads that property's notifications.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		waitForList(list, "Pool closed", "Fire drill");
	}

	@Test
	public void readingOneShowsItAndMarksItRead() throws Exception {
		MenuActivity menu = login(1, null, "patrol1", "patrol1pass");
		// The menu badge counts unread notifications: two before reading, one after.
		assertEquals("2", text(menu, R.id.adminnotificationcount));
		AdminNotificationsActivity list = open(menu);
		waitForList(list, "Gate code changed", "Uniform inspection", "Shift swap approved");
		assertTrue(bold(list, 0));
		String date = text(row(list, 0), R.id.admin_id_History_list_content);
		ViewnotificationActivity detail = read(list, 0);
		assertEquals("Gate code changed", text(detail, R.id.subject_head));
		// The detail's time text starts with the list's date and a space, with the time after it.
		assertTrue(text(detail, R.id.admin_notify_time_button).startsWith(date + " "));
		// The message keeps its line break.
		assertEquals("New code is 4321\nUse it from today", text(detail, R.id.full_message_text));

		detail.findViewById(R.id.view_notify_mainmenu_button).performClick();
		list = open(next(detail, MenuActivity.class));
		waitForList(list, "Gate code changed", "Uniform inspection", "Shift swap approved");
		// After returning through the menu, the row read earlier is no longer bold.
		assertFalse(bold(list, 0));
		list.findViewById(R.id.mainmenu_button).performClick();
		menu = next(list, MenuActivity.class);
		assertEquals("1", text(menu, R.id.adminnotificationcount));
		menu.findViewById(R.id.logout).performClick();
		next(menu, MainActivity.class);
	}

	@Test
	public void pdfButtonOpensTheAttachment() throws Exception {
		AdminNotificationsActivity list = open(login(1, null, "patrol2", "patrol2pass"));
		waitForList(list, "Policy update");
		ViewnotificationActivity detail = read(list, 0);
		// The PDF button passes the attachment URL to ViewPdf, whose WebView loads it.
		detail.findViewById(R.id.view_notify_pdf).performClick();
		ViewPdf pdf = next(detail, ViewPdf.class);
		assertEquals("https://backend.example/files/gate_notice.pdf",
				shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());

		// Logout from the detail screen also clears the login state.
		detail.findViewById(R.id.view_notify_logout_button).performClick();
		next(detail, MainActivity.class);
		assertFalse(loggedIn());
	}

	@Test
	public void deleteRemovesTheTickedOnesOrTheOneShown() throws Exception {
		AdminNotificationsActivity list = open(login(2, null, "super1", "super1pass"));
		waitForList(list, "Monthly report due");
		((CheckBox) row(list, 0).getChildAt(0)).setChecked(true);
		list.findViewById(R.id.view_notify_deletebutton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to delete?.", shadowOf(confirm).getMessage().toString());
		// Confirming deletes the ticked row, which leaves the table empty.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForList(list);

		list = open(login(0, "Oak Towers", "stand1", "stand1pass"));
		waitForList(list, "Welcome to Oak Towers");
		ViewnotificationActivity detail = read(list, 0);
		// Deleting from the detail needs no confirmation: it shows a toast and returns to a fresh
		// list, and that list is empty.
		detail.findViewById(R.id.view_notify_deletebutton).performClick();
		assertEquals("sucessfully deleted", ShadowToast.getTextOfLatestToast());
		list = next(detail, AdminNotificationsActivity.class);
		waitForLoad();
		assertEquals(0, subjects(list).size());
	}

	@Test
	public void listDeleteWithNothingTickedSaysSo() throws Exception {
		AdminNotificationsActivity list = open(login(2, null, "super2", "super2pass"));
		list.findViewById(R.id.view_notify_deletebutton).performClick();
		// The expected toast ends with a tab character, matching the app's text exactly.
		assertEquals("Please select atleast one item\t", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pdfWithoutAttachmentSaysSo() throws Exception {
		AdminNotificationsActivity list = open(login(0, "Oak Towers", "stand3", "stand3pass"));
		list.findViewById(R.id.property_button).performClick();
		waitForList(list, "Pool closed", "Fire drill");
		// Fire drill, the second row, has no attachment.
		ViewnotificationActivity detail = read(list, 1);
		assertEquals("Fire drill", text(detail, R.id.subject_head));
		detail.findViewById(R.id.view_notify_pdf).performClick();
		assertEquals("no attachment present", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tickedRowsDoNotCarryOverToTheOtherTab() throws Exception {
		AdminNotificationsActivity list = open(login(1, null, "patrol1", "patrol1pass"));
		waitForList(list, "Gate code changed", "Uniform inspection", "Shift swap approved");
		((CheckBox) row(list, 2).getChildAt(0)).setChecked(true);
		list.findViewById(R.id.property_button).performClick();
		waitForLoad();
		list.findViewById(R.id.view_notify_deletebutton).performClick();
		assertEquals("Please select atleast one item\t", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.logout_button).performClick();
		next(list, MainActivity.class);
	}

	@Test
	public void leavingWhileThePropertyListLoadsIsSafe() throws Exception {
		// Builds the screen directly, without logging in, then starts the property load and
		// destroys the activity while the task runs.
		ActivityController<AdminNotificationsActivity> screen = Robolectric.buildActivity(AdminNotificationsActivity.class).setup();
		waitForLoad();
		screen.get().findViewById(R.id.property_button).performClick();
		screen.pause().stop().destroy();
		// Waits for the task to end and runs its main-thread callbacks, which must not crash once
		// the activity is gone.
		endTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
