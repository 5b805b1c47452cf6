package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.adapters.AdapterHelper;
import com.raltaren.constants.MHConstants;
import com.raltaren.model.ApplicationPreferences;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** Parking log (add vehicles, park them) and the licence lookup with its history. */
public class ParkingLogTest extends AppTest {

	@Before
	public void noPendingVehicles() {
		MHConstants.parkingmodelList.clear(); // the app's static list outlives a test
	}

	@Test
	public void addVehicle() throws Exception {
		ParkingLogActivity log = parkingLog(login(1, null, "patrol1", "patrol1pass"));
		log.findViewById(R.id.addnewvehicle).performClick();
		ParkingLogForm form = next(log, ParkingLogForm.class);
		// The form's loading dialog closing means its make and parking type lists are ready to
		// pick from.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.saved).performClick();
		assertEquals("Please enter Licence plate number", ShadowToast.getTextOfLatestToast());
		type(form, R.id.enterlicensenumber, "XYZ789");
		// Validation checks the plate before the parking type, so each click shows only the first
		// missing field.
		form.findViewById(R.id.saved).performClick();
		assertEquals("Please Select Parking type", ShadowToast.getTextOfLatestToast());

		log = fillAndSave(form, "XYZ789", "P-1001", "Honda", "Guest/Visitor Parking", "G-4", "Blue van");
		View row = rows(log).getChildAt(0);
		// The labels are compared exactly, including their uneven spacing around the colons.
		assertEquals("Licence Number :XYZ789", text(row, R.id.licplateno));
		assertEquals("Permit Number :P-1001", text(row, R.id.permitno));
		assertEquals("Vehicle Make : Honda", text(row, R.id.vehicleMake));
		assertEquals("Parking Type :Guest/Visitor Parking", text(row, R.id.parkingType));
		assertEquals("Parking Place Number :G-4", text(row, R.id.parkingplaceno));
		assertEquals("Notes :Blue van", text(row, R.id.notes));
	}

	@Test
	public void parkAtOwnPropertyAndSeeItInThePlateHistory() throws Exception {
		// A standing officer parks at their own property, so no property is picked.
		ParkingLogActivity log = parkingLog(login(0, "Oak Towers", "stand1", "stand1pass"));
		log = addVehicle(log, "XYZ789", "Resident Parking", "A-7");
		log = addVehicle(log, "ABC123", "Other", "V-9");
		MenuActivity menu = park(log, 2);

		// The search uses the permit field instead of the plate. The history it leads to must
		// contain both entries just parked.
		Scanlicenceresult result = lookUp(menu, R.id.permit_number_edit, "P-1001");
		result.findViewById(R.id.scanlicence_result_ok_button).performClick();
		Scanlicenceplatehistory history = next(result, Scanlicenceplatehistory.class);
		ListView list = (ListView) history.findViewById(R.id.scanres_history_list);
		// Each row becomes one line, and the text is also the assertion message, so a failure
		// shows every row. The date is only checked for being non-empty, since it is the time of
		// parking.
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows += text(row, R.id.tview_property) + "|" + text(row, R.id.tview_parkingtype) + "|"
					+ text(row, R.id.tview_parkingnum) + "|" + text(row, R.id.tview_date).isEmpty() + "\n";
		}
		assertTrue(rows, rows.contains("Oak Towers|Resident Parking|A-7|false\n"));
		assertTrue(rows, rows.contains("Oak Towers|Other|V-9|false\n"));
		assertEquals(rows, 4, list.getChildCount()); // with the two entries ABC123 had before
	}

	@Test
	public void parkingLogChecksThenParksAtPickedProperty() throws Exception {
		ParkingLogActivity log = parkingLog(login(1, null, "patrol2", "patrol2pass"));
		// Parking is blocked first for a missing property and then for nothing ticked, in that
		// order.
		log.findViewById(R.id.parked).performClick();
		assertEquals("Select Property", ShadowToast.getTextOfLatestToast());
		pickProperty(log, R.id.select_property_plog_spinner, "Maple Plaza");
		log.findViewById(R.id.parked).performClick();
		assertEquals("Select Atleast One Item", ShadowToast.getTextOfLatestToast());

		log = addVehicle(log, "LMN456", "Resident Parking", "M-1");
		log = addVehicle(log, "JKL321", "Guest/Visitor Parking", "M-2");
		// The picked property must survive the trips to the form and back.
		assertEquals("Maple Plaza", ((TextView) log.findViewById(R.id.select_property_plog_spinner)).getText().toString());
		park(log, 2);
		// Posting lic_no_history directly confirms the server stored the picked property and the
		// slot.
		String reply = post("lic_no_history", "lic=LMN456");
		assertTrue(reply, reply.contains("<property>Maple Plaza</property>\n<date>"));
		assertTrue(reply, reply.contains("<parking_slot_no>M-1</parking_slot_no>"));
	}

	@Test
	public void qrShortcutTakesThePickedProperty() throws Exception {
		ParkingLogActivity log = parkingLog(login(1, null, "patrol3", "patrol3pass"));
		pickProperty(log, R.id.select_property_plog_spinner, "Harbor View Apartments");
		// The menu item passes the picked property's id to CaptureActivity through a static field.
		// Harbor View Apartments is expected to be id 3.
		shadowOf(log).clickMenuItem(R.id.menu_settings);
		next(log, com.raltaren.qrcode.CaptureActivity.class);
		assertEquals(3, com.raltaren.qrcode.CaptureActivity.prop_id);
	}

	@Test
	public void lookUpFailureOrEmptyReplyShowsNoResult() throws Exception {
		MenuActivity menu = login(2, null, "super3", "super3pass");
		menu.findViewById(R.id.scanlicenseplate).performClick();
		ScanLicensePlateActivity scan = next(menu, ScanLicensePlateActivity.class);
		type(scan, R.id.license_number_edit, "LMN456");
		scan.findViewById(R.id.search).performClick();
		// A successful search first shows that LMN456 is found while the server is up.
		next(scan, Scanlicenceresult.class);

		type(scan, R.id.license_number_edit, "ABC123");
		// With no replies nothing listens, so connections fail. With a result that has an empty
		// client element, the search must also open no screen and show the same toast.
		withReplies(() -> searchFindsNothing(scan)); // the network is down
		withReplies(() -> searchFindsNothing(scan), "<result>\n<client>\n</client>\n</result>\n");
	}

	@Test
	public void recycledRowsShowTheirOwnEntry() throws Exception {
		ParkingLogActivity log = parkingLog(login(0, "Oak Towers", "stand2", "stand2pass"));
		log = addVehicle(log, "LMN456", "Resident Parking", "R-1");
		log = addVehicle(log, "JKL321", "Other", "R-2");
		ListView list = rows(log);
		list.getChildAt(0).findViewById(R.id.selecteditem).performClick();
		// This copies ListView recycling: row 0's view, whose box was just ticked, is reused for
		// position 1. The box must then show entry 1's own, unticked, state.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list); // the first row's view scrolled to the second
		CheckBox tick = (CheckBox) row.findViewById(R.id.selecteditem);
		assertFalse(tick.isChecked());
		tick.performClick();
		// Both entries are already ticked, so park clicks no more rows.
		park(log, 0);
		assertTrue(post("lic_no_history", "lic=LMN456").contains("<parking_slot_no>R-1</parking_slot_no>"));
		assertTrue(post("lic_no_history", "lic=JKL321").contains("<parking_slot_no>R-2</parking_slot_no>"));

		// One entry has parking_type "1", shown as Resident Parking. The other has no
		// parking_type, and rendered into the recycled view it must show empty text, not the
		// previous row's.
		Hashtable<String, String> resident = new Hashtable<String, String>(), untyped = new Hashtable<String, String>();
		resident.put("parking_type", "1");
		untyped.put("property", "Oak Towers");
		AdapterHelper history = new AdapterHelper(log, new ArrayList<Hashtable<String, String>>(List.of(resident, untyped)));
		row = history.getView(0, null, null);
		assertEquals("Resident Parking", text(row, R.id.tview_parkingtype));
		assertEquals("", text(history.getView(1, row, null), R.id.tview_parkingtype));
	}

	@Test
	public void failedParkingShowsAFailure() throws Exception {
		ParkingLogActivity log = parkingLog(login(0, "Oak Towers", "stand3", "stand3pass"));
		log = addVehicle(log, "LMN456", "Resident Parking", "F-1");
		log = addVehicle(log, "JKL321", "Resident Parking", "F-2");
		for (int i = 0; i < 2; i++)
			rows(log).getChildAt(i).findViewById(R.id.selecteditem).performClick();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the app refuses before sending. The saved NetworkInfo is restored
		// right after.
		shadowOf(cm).setActiveNetworkInfo(null);
		log.findViewById(R.id.parked).performClick();
		waitFor(() -> shown("Please check your Network Connection"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Stale alerts are dismissed so that shown only matches dialogs raised from here on.
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();

		// log was reassigned above, so the lambda needs this effectively final copy.
		ParkingLogActivity screen = log;
		withReplies(() -> { // the first log is refused, the second stored
			screen.findViewById(R.id.parked).performClick();
			// The wait accepts either message, so a wrong outcome fails at the assertion instead
			// of timing out.
			waitFor(() -> shown("Please select atleast one") || shown("Successfully Parked"));
			assertFalse(shown("Successfully Parked"));
		}, "<response result=\"0\"/>\n", "<response result=\"1\"/>\n");
	}

	@Test
	public void pickedPropertyKeepsItsIdAndMakesKeepTheirNames() throws Exception {
		MenuActivity menu = login(2, null, "super3", "super3pass");
		// The properties come back out of name order. Picking Oak Towers must give id 1 from the
		// reply, not a position in the list.
		withReplies(() -> {
			ParkingLogActivity picked = parkingLog(menu);
			pickProperty(picked, R.id.select_property_plog_spinner, "Oak Towers");
			shadowOf(picked).clickMenuItem(R.id.menu_settings);
			next(picked, com.raltaren.qrcode.CaptureActivity.class);
			assertEquals(1, com.raltaren.qrcode.CaptureActivity.prop_id);
		}, "<properties>\n<property id=\"1\">Oak Towers</property>\n"
				+ "<property id=\"2\">Elm Court</property>\n</properties>\n"); // not in name order

		ParkingLogActivity log = parkingLog(login(0, "Oak Towers", "stand1", "stand1pass"));
		// The log was opened against the shared server, and only the make list, loaded when the
		// form opens, comes from this reply. It has an escaped ampersand and an empty make.
		withReplies(() -> {
			log.findViewById(R.id.addnewvehicle).performClick();
			ParkingLogForm form = next(log, ParkingLogForm.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			form.findViewById(R.id.vehiclemake_edit).performClick();
			ListAdapter makes = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
			assertEquals(2, makes.getCount());
			assertEquals("Smith & Sons", makes.getItem(0).toString());
			assertEquals("", makes.getItem(1).toString()); // no make, not the one before
		}, "<vmakes>\n<vmake vmake=\"1\">Smith &amp; Sons</vmake>\n<vmake vmake=\"2\"></vmake>\n</vmakes>\n");
	}

	@Test
	public void screensClosedWhileTheirTasksRun() throws Exception {
		login(2, null, "super3", "super3pass"); // the parking log loads the properties
		// Button 0 means the properties load started during creation is the task interrupted.
		destroyWhileRunning(ParkingLogActivity.class, 0);
		login(0, "Oak Towers", "stand3", "stand3pass");
		// A standing officer's log is interrupted while parking, not while loading.
		destroyWhileRunning(ParkingLogActivity.class, R.id.parked);
		// The scan screen is built directly and the plate typed in, so that search has a real
		// request to interrupt.
		ActivityController<ScanLicensePlateActivity> scan =
				Robolectric.buildActivity(ScanLicensePlateActivity.class).setup();
		type(scan.get(), R.id.license_number_edit, "LMN456");
		destroyWhileRunning(scan, R.id.search);
		// The logout requests are interrupted last. Their server effects are left behind, which is
		// why the server is replaced at the end.
		destroyWhileRunning(ScanLicensePlateActivity.class, R.id.logout_button);
		destroyWhileRunning(Scanlicenceresult.class, R.id.logout_button);
		destroyWhileRunning(Scanlicenceplatehistory.class, R.id.logout_button);
		withReplies(() -> {}); // a fresh stand-in: super3 and stand3 are logged out
	}

	@Test
	public void lookUpPlate() throws Exception {
		MenuActivity menu = login(2, null, "super1", "super1pass");
		menu.findViewById(R.id.scanlicenseplate).performClick();
		ScanLicensePlateActivity scan = next(menu, ScanLicensePlateActivity.class);
		// An empty search toasts at once. An unknown plate toasts only after the server replies,
		// so that toast is awaited.
		scan.findViewById(R.id.search).performClick();
		assertEquals("Please Enter License plate Number OR Permit Number", ShadowToast.getTextOfLatestToast());
		type(scan, R.id.license_number_edit, "NOSUCH1");
		scan.findViewById(R.id.search).performClick();
		waitFor(() -> "Please Enter Valid Number".equals(ShadowToast.getTextOfLatestToast()));

		type(scan, R.id.license_number_edit, "LMN456");
		scan.findViewById(R.id.search).performClick();
		Scanlicenceresult result = next(scan, Scanlicenceresult.class);
		// Every field of the result screen comes from the server's record for LMN456, and "None"
		// is shown as the server gives it.
		assertEquals("Maria Lopez", text(result, R.id.scan_result_name));
		assertEquals("555-0102", text(result, R.id.scan_result_phonenumber));
		assertEquals("P-2001", text(result, R.id.scan_result_permitnumber));
		assertEquals("Elm Court", text(result, R.id.scan_result_belongsto));
		assertEquals("Bay B-3", text(result, R.id.scan_result_rp));
		assertEquals("None", text(result, R.id.scan_result_vp));

		result.findViewById(R.id.logout_button).performClick();
		next(result, MainActivity.class);
		// The default of true means a missing key would also fail, so only a stored false passes.
		assertFalse(new ApplicationPreferences(result).getPreference_Boolean("LOGINSTATUS", true));
	}

	@Test
	public void lookUpShowsANameWithAnAmpersand() throws Exception {
		Scanlicenceresult result = lookUp(login(2, null, "super2", "super2pass"), R.id.license_number_edit, "SNS100");
		// The name arrives with an ampersand and must be shown unescaped.
		assertEquals("Smith & Sons", text(result, R.id.scan_result_name));
	}

	/** The parking log the menu opens, its property list loaded. */
	static ParkingLogActivity parkingLog(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.parkinglog).performClick();
		ParkingLogActivity log = next(menu, ParkingLogActivity.class);
		// The loading dialog closing means the property list is loaded.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return log;
	}

	static ParkingLogActivity addVehicle(ParkingLogActivity log, String plate, String type, String place)
			throws InterruptedException {
		log.findViewById(R.id.addnewvehicle).performClick();
		ParkingLogForm form = next(log, ParkingLogForm.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The permit and notes are left empty, and the make is always Ford.
		return fillAndSave(form, plate, "", "Ford", type, place, "");
	}

	static ParkingLogActivity fillAndSave(ParkingLogForm form, String plate, String permit, String make, String type,
			String place, String notes) throws InterruptedException {
		type(form, R.id.enterlicensenumber, plate);
		type(form, R.id.permitnumber_edit, permit);
		// Each picker is opened by clicking its field, and pick then chooses the item with the
		// given text.
		form.findViewById(R.id.vehiclemake_edit).performClick();
		pick(make);
		form.findViewById(R.id.select_parking_type_spinner).performClick();
		pick(type);
		type(form, R.id.parking_place_edit, place);
		type(form, R.id.notes_edit, notes);
		form.findViewById(R.id.saved).performClick();
		// Saving closes the form and returns the log screen it opens.
		return next(form, ParkingLogActivity.class);
	}

	/** Ticks the first n pending vehicles, parks them, and returns the menu that OK opens. */
	static MenuActivity park(ParkingLogActivity log, int n) throws InterruptedException {
		// Rows are ticked by child index, so only the first n visible rows are ticked. n of 0
		// parks whatever is already ticked.
		for (int i = 0; i < n; i++)
			rows(log).getChildAt(i).findViewById(R.id.selecteditem).performClick();
		log.findViewById(R.id.parked).performClick();
		// The success alert appears after the server replies. Its positive button is what opens
		// the menu.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Successfully Parked".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return next(log, MenuActivity.class);
	}

	static Scanlicenceresult lookUp(MenuActivity menu, int field, String number) throws InterruptedException {
		menu.findViewById(R.id.scanlicenseplate).performClick();
		ScanLicensePlateActivity scan = next(menu, ScanLicensePlateActivity.class);
		type(scan, field, number);
		scan.findViewById(R.id.search).performClick();
		return next(scan, Scanlicenceresult.class);
	}

	static ListView rows(ParkingLogActivity log) {
		// The log's list uses the platform list id.
		return (ListView) log.findViewById(android.R.id.list);
	}

	static void searchFindsNothing(ScanLicensePlateActivity scan) throws InterruptedException {
		// Toasts are reset so the assertion sees the toast from this search, not one left from an
		// earlier search.
		ShadowToast.reset();
		scan.findViewById(R.id.search).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// No started activity means no result screen was opened.
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertEquals("Please Enter Valid Number", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the screen and clicks the button (0: none, the task of onCreate runs), closes it before the task ends. */
	static void destroyWhileRunning(Class<? extends Activity> cls, int button) throws InterruptedException {
		// With button 0 the lifecycle stops after resume, and the task started during creation is
		// the one cut short. Otherwise the screen is fully set up so the button can be clicked.
		destroyWhileRunning(button == 0 ? Robolectric.buildActivity(cls).create().start().resume()
				: Robolectric.buildActivity(cls).setup(), button);
	}

	/** Clicks the button (0: none) of the screen, closes the screen before the task ends, then lets the task end. */
	static void destroyWhileRunning(ActivityController<? extends Activity> screen, int button)
			throws InterruptedException {
		if (button != 0)
			screen.get().findViewById(button).performClick();
		// The screen is destroyed before its task finishes. Draining the pool and then idling the
		// main looper runs the task's main-thread results against the destroyed activity, where an
		// exception would fail the test.
		screen.pause().stop().destroy();
		// THREAD_POOL_EXECUTOR is declared as an Executor, so it is cast to read counts. Both the
		// active count and the queue are checked because a queued task is not yet active.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works like Runnable but may throw checked exceptions, so step lambdas can call waitFor and
	 * next.
	 */
	interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps with the stand-in stopped and a server that gives the replies in turn (the last one again), or
	 * none, then starts the stand-in afresh (so the users that the test logged in can log in again).
	 */
	static void withReplies(Steps steps, String... replies) throws Exception {
		// The shared server is stopped first so that port 443 can be bound here.
		server.stop();
		HttpsServer only = HttpsServer.create();
		only.setHttpsConfigurator(new HttpsConfigurator(AppServer.tls()));
		AtomicInteger calls = new AtomicInteger();
		only.createContext("/", e -> {
			// The reply index stops at the last one. With two replies, calls 0, 1 and 2 get
			// replies 0, 1 and 1. With no replies the handler is never reached, because nothing is
			// bound.
			byte[] reply = replies[Math.min(calls.getAndIncrement(), replies.length - 1)].getBytes("UTF-8");
			e.sendResponseHeaders(200, reply.length);
			e.getResponseBody().write(reply);
			e.close();
		});
		// With no replies nothing listens, so the app's connections fail as if the network were
		// down.
		if (replies.length > 0) {
			only.bind(new InetSocketAddress("127.0.0.1", 443), 50);
			only.start();
		}
		try {
			steps.run();
		} finally {
			// Stopping with a delay of 0 frees the port at once. The restarted server, stored in
			// the field, starts with fresh sessions.
			if (replies.length > 0)
				only.stop(0);
			server = AppServer.start();
		}
	}

	static boolean shown(String message) {
		// Every shown dialog is scanned, not just the latest, since several alerts can be open at
		// once. Only AlertDialogs that are still showing, with exactly this message, count.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(shadowOf((AlertDialog) d).getMessage()))
				return true;
		return false;
	}

}
