/*
 * Exercises the issue history list and its detail screen against the AppServer. Tests log in, open
 * history from the menu, pick a property where the user must, wait for the table to hold the
 * expected row count, then open a row to read or update it. The static helpers are shared steps.
 * update waits for AsyncTask work to drain and the main looper to idle, so the returned screen is
 * settled. hold blocks the serial AsyncTask executor so a test can destroy a screen while its task
 * is still pending. addIssue writes rows straight through the server before a test logs in.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

public class IssueHistoryTest extends AppTest {

	/** The history screen opened from the menu's View Issue History button. */
	static ViewIssueHistoryActivity history(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.viewisssuehistory).performClick();
		return next(menu, ViewIssueHistoryActivity.class);
	}

	/** The rows, once the list holds n of them. */
	static TableLayout rows(ViewIssueHistoryActivity h, int n) throws InterruptedException {
		TableLayout table = h.findViewById(R.id.view_history_layout1);
		// The table is returned only once it has exactly n children, so callers never read a list
		// that is still loading.
		waitFor(() -> table.getChildCount() == n);
		return table;
	}

	static String text(TableLayout table, int row, int id) {
		// Reads the text of the view with the given id inside one table row.
		return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
	}

	static int icon(TableLayout table, int row) {
		// Gives the drawable resource id the row's type icon was created from, so tests compare it
		// with R.drawable values.
		return shadowOf(((ImageView) table.getChildAt(row).findViewById(R.id.tv_list_type)).getDrawable()).getCreatedFromResId();
	}

	static ViewIssueHistoryDetails open(ViewIssueHistoryActivity h, TableLayout table, int row) throws InterruptedException {
		table.getChildAt(row).performClick();
		return next(h, ViewIssueHistoryDetails.class);
	}

	/** Writes the comment, ticks the box if asked, presses Update and returns the history that opens after, the only one. */
	static ViewIssueHistoryActivity update(ViewIssueHistoryDetails d, String comment, boolean tick) throws InterruptedException {
		((EditText) d.findViewById(R.id.editnewcomment)).setText(comment);
		((CheckBox) d.findViewById(R.id.vhistory_checkbox)).setChecked(tick);
		d.findViewById(R.id.update_button).performClick();
		ViewIssueHistoryActivity h = next(d, ViewIssueHistoryActivity.class);
		// Update starts work on the AsyncTask pool. The wait lasts until no task is active and
		// none is queued. The main looper is then idled so posted results reach the UI before the
		// checks below.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// The details screen must not have started anything besides the history, and every dialog
		// shown so far must be closed.
		assertNull(shadowOf(d).getNextStartedActivity());
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
		return h;
	}

	/** Holds back the tasks that start after it until the latch is counted down. */
	static CountDownLatch hold() {
		CountDownLatch hold = new CountDownLatch(1);
		// AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR. This blocking task
		// therefore holds back every such task started after it until countDown. The caller must
		// count down, or those tasks never run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}

	/** Adds an issue at Harbor View through the server's own add_issue call. */
	static void addIssue(String description) throws Exception {
		// The server must answer with result="1". The description is appended to the body as
		// given, so callers pass only plain words or an empty string.
		assertTrue(post("add_issue", "prop_id=3&cat_id=1&subcat_id=301&reported_user_id=23&priority=0&issue_desc="
				+ description).contains("result=\"1\""));
	}

	@Test
	public void listShowsThePropertysIssues() throws Exception {
		// Logging in with a property name loads that property's list without a pick.
		ViewIssueHistoryActivity h = history(login(0, "Oak Towers", "stand1", "stand1pass"));
		TableLayout table = rows(h, 3);
		assertEquals("05/01/2024", text(table, 0, R.id.id_History_list_content));
		assertEquals("Car blocking gate 2", text(table, 0, R.id.Symbol));
		assertEquals("Back door propped open", text(table, 2, R.id.Symbol));
		// The three seeded issues carry different status icons: new_icon, process_icon and
		// tick_icon for rows 0 to 2.
		assertEquals(R.drawable.new_icon, icon(table, 0));
		assertEquals(R.drawable.process_icon, icon(table, 1));
		assertEquals(R.drawable.tick_icon, icon(table, 2));
		// The settings menu item opens QR capture with prop_id 1 for this property.
		shadowOf(h).clickMenuItem(R.id.menu_settings);
		Intent qr = shadowOf(h).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals(1, qr.getIntExtra("prop_id", 0));

		// A patrol login has no property until one is picked from the box.
		h = history(login(1, null, "patrol1", "patrol1pass"));
		pickProperty(h, R.id.select_property_button, "Elm Court");
		assertEquals("Graffiti on the north wall", text(rows(h, 1), 0, R.id.Symbol));
		// Both footer buttons are pressed on the same history screen, and each must start its own
		// screen.
		h.findViewById(R.id.mainmenu_button).performClick();
		next(h, MenuActivity.class);
		h.findViewById(R.id.logout_button).performClick();
		next(h, MainActivity.class);
	}

	@Test
	public void detailShowsTheIssueAndItsComments() throws Exception {
		ViewIssueHistoryActivity h = history(login(2, null, "super1", "super1pass"));
		pickProperty(h, R.id.select_property_button, "Oak Towers");
		ViewIssueHistoryDetails d = open(h, rows(h, 3), 0);
		assertEquals("Car blocking gate 2", text(d, R.id.issue_desc_edt));
		// Row 0 is new, so its action label asks to accept it. Row 1 asks to complete, and row 2
		// is already completed.
		assertEquals("Accept Issue", text(d, R.id.vhistory_textview));
		d.findViewById(R.id.issue_history_detail_button).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The info dialog lists the category first, then the sub-categories joined by " & ", then
		// the reporter.
		assertTrue(info, info.startsWith("Category:Parking\nSub-Category: Blocked driveway & No permit displayed"));
		assertTrue(info, info.contains("Reported by: Sam Stand"));

		d = open(h, rows(h, 3), 1);
		assertEquals("Complete Issue", text(d, R.id.vhistory_textview));
		assertEquals("UPDATE ISSUE", text(d, R.id.update_button));
		// Comments are listed oldest first, each as a name, an opening bracket, date and time, a
		// colon and the text, ending with a newline.
		assertEquals("Susan Boss(04/30/2024 10:30AM: Electrician called\nSam Stand(04/30/2024 12:30PM: Light still out\n",
				text(d, R.id.issue_desc_edittext));

		d = open(h, rows(h, 3), 2);
		assertEquals("COMPLETED", text(d, R.id.update_button));
		// On a completed issue the button only toasts. Logging out from the details screen then
		// clears LOGINSTATUS.
		d.findViewById(R.id.update_button).performClick();
		assertEquals("Issue already completed", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.logout_button).performClick();
		next(d, MainActivity.class);
		assertFalse(new ApplicationPreferences(d).getPreference_Boolean("LOGINSTATUS", true));
	}

	@Test
	public void updateRepliesAcceptsAndCompletes() throws Exception {
		ViewIssueHistoryActivity h = history(login(1, null, "patrol2", "patrol2pass"));
		pickProperty(h, R.id.select_property_button, "Elm Court");
		ViewIssueHistoryDetails d = open(h, rows(h, 1), 0);
		assertEquals("Accept Issue", text(d, R.id.vhistory_textview));
		// A reply without the tick leaves the issue waiting for acceptance and marks the row with
		// the reopen icon.
		h = update(d, "Ladder needed", false);
		TableLayout table = rows(h, 1);
		assertEquals(R.drawable.reopen, icon(table, 0));
		d = open(h, table, 0);
		assertEquals("Accept Issue", text(d, R.id.vhistory_textview));
		assertTrue(text(d, R.id.issue_desc_edittext).endsWith(": Ladder needed\n"));

		// With the tick, an unaccepted issue becomes accepted: the row shows the process icon and
		// the action becomes Complete.
		h = update(d, "Painter booked", true);
		table = rows(h, 1);
		assertEquals(R.drawable.process_icon, icon(table, 0));
		d = open(h, table, 0);
		assertEquals("Complete Issue", text(d, R.id.vhistory_textview));
		assertTrue(text(d, R.id.issue_desc_edittext).endsWith(": Painter booked\n"));

		// Ticking again completes it. The comment text still begins with the comment that was
		// there before and ends with the newest one.
		h = update(d, "Wall repainted", true);
		table = rows(h, 1);
		assertEquals(R.drawable.tick_icon, icon(table, 0));
		d = open(h, table, 0);
		assertEquals("COMPLETED", text(d, R.id.update_button));
		assertTrue(text(d, R.id.issue_desc_edittext).startsWith("Paula Round("));
		assertTrue(text(d, R.id.issue_desc_edittext).endsWith(": Wall repainted\n"));
	}

	@Test
	public void deleteRemovesTheTickedIssues() throws Exception {
		// Three issues are added at prop_id 3 before login. For the one with an empty description,
		// the list shows a three-digit number starting with 5 in the description column, as the
		// assertion below checks.
		addIssue("First");
		addIssue("Second");
		addIssue("");
		ViewIssueHistoryActivity h = history(login(1, null, "patrol3", "patrol3pass"));
		pickProperty(h, R.id.select_property_button, "Harbor View Apartments");
		TableLayout table = rows(h, 3);
		assertTrue(text(table, 2, R.id.Symbol).matches("5\\d\\d"));
		((CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(0)).setChecked(true);
		((CheckBox) ((TableRow) table.getChildAt(2)).getChildAt(0)).setChecked(true);
		h.findViewById(R.id.issue_history_deletebutton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to delete?.", shadowOf(ask).getMessage().toString());
		// Confirming deletes both ticked issues, and the list reloads to just the one in the
		// middle.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Second", text(rows(h, 1), 0, R.id.Symbol));
	}

	@Test
	public void historyErrors() throws Exception {
		ViewIssueHistoryActivity h = history(login(2, null, "super2", "super2pass"));
		// Delete with nothing ticked only toasts.
		h.findViewById(R.id.issue_history_deletebutton).performClick();
		assertEquals("Select atleast One Item", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, picking a property shows the connection toast instead of
		// loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		pickProperty(h, R.id.select_property_button, "Oak Towers");
		assertEquals("please check your internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateFailureIsShownAndTheScreenStays() throws Exception {
		ViewIssueHistoryActivity h = history(login(2, null, "super3", "super3pass"));
		pickProperty(h, R.id.select_property_button, "Oak Towers");
		ViewIssueHistoryDetails d = open(h, rows(h, 3), 0);
		((EditText) d.findViewById(R.id.editnewcomment)).setText("Tow truck called");
		server.stop();
		try {
			// Both the ticked and unticked update paths must toast the failure, start nothing and
			// leave the screen open. The toast is reset on each round so the wait sees only this
			// round's toast.
			for (boolean tick : new boolean[] { true, false }) {
				ShadowToast.reset();
				((CheckBox) d.findViewById(R.id.vhistory_checkbox)).setChecked(tick);
				d.findViewById(R.id.update_button).performClick();
				waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
				assertNull(shadowOf(d).getNextStartedActivity());
				assertFalse(d.isFinishing());
			}
		} finally {
			server = AppServer.start();
		}
	}

	@Test
	public void screensDestroyedWhileTheirTaskRunsDoNotCrash() throws Exception {
		MenuActivity menu = login(1, null, "patrol1", "patrol1pass");
		CountDownLatch hold = hold();
		menu.findViewById(R.id.viewisssuehistory).performClick();
		// The history screen is built from the menu's intent and destroyed while its list task is
		// held. After the release, the task still runs to the point of setting the property box's
		// adapter on the destroyed screen.
		ActivityController<ViewIssueHistoryActivity> hc = Robolectric.buildActivity(ViewIssueHistoryActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		hc.pause().stop().destroy();
		hold.countDown();
		AutoCompleteTextView box = hc.get().findViewById(R.id.select_property_button);
		waitFor(() -> box.getAdapter() != null);

		ViewIssueHistoryActivity h = history(menu);
		pickProperty(h, R.id.select_property_button, "Elm Court");
		rows(h, 1).getChildAt(0).performClick();
		ActivityController<ViewIssueHistoryDetails> dc = Robolectric.buildActivity(ViewIssueHistoryDetails.class,
				shadowOf(h).getNextStartedActivity()).setup();
		hold = hold();
		// Logout is pressed while tasks are held and the details screen is destroyed before they
		// run. The login screen must still be started once they are released.
		dc.get().findViewById(R.id.logout_button).performClick();
		dc.pause().stop().destroy();
		hold.countDown();
		waitFor(() -> shadowOf(dc.get()).getNextStartedActivity() != null);
	}

	@Test
	public void historyKeepsTextTheParserDeliversInPieces() throws Exception {
		ViewHistoryHandler handler = new ViewHistoryHandler();
		// The handler is fed XML directly. SAX may deliver the text around an entity reference in
		// several characters calls, and the handler must join them. An empty element must map to
		// an empty string rather than a missing entry.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<issues><issue id=\"1\">"
				+ "<by>Smith &amp; Sons</by><plateno></plateno></issue></issues>").getBytes("UTF-8")), handler);
		assertEquals("Smith & Sons", handler.mData.get(0).get("by"));
		assertEquals("", handler.mData.get(0).get("plateno"));
	}
}
