package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaren.constants.MHConstants;
import com.raltaren.model.ApplicationPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.saved).performClick();
		assertEquals("Please enter Licence plate number", ShadowToast.getTextOfLatestToast());
		type(form, R.id.enterlicensenumber, "XYZ789");
		form.findViewById(R.id.saved).performClick();
		assertEquals("Please Select Parking type", ShadowToast.getTextOfLatestToast());

		log = fillAndSave(form, "XYZ789", "P-1001", "Honda", "Guest/Visitor Parking", "G-4", "Blue van");
		View row = rows(log).getChildAt(0);
		assertEquals("Licence Number :XYZ789", text(row, R.id.licplateno));
		assertEquals("Permit Number :P-1001", text(row, R.id.permitno));
		assertEquals("Vehicle Make : Honda", text(row, R.id.vehicleMake));
		assertEquals("Parking Type :Guest/Visitor Parking", text(row, R.id.parkingType));
		assertEquals("Parking Place Number :G-4", text(row, R.id.parkingplaceno));
		assertEquals("Notes :Blue van", text(row, R.id.notes));
	}

	@Test
	public void parkAtOwnPropertyAndSeeItInThePlateHistory() throws Exception {
		ParkingLogActivity log = parkingLog(login(0, "Oak Towers", "stand1", "stand1pass"));
		log = addVehicle(log, "XYZ789", "Resident Parking", "A-7");
		log = addVehicle(log, "ABC123", "Other", "V-9");
		MenuActivity menu = park(log, 2);

		Scanlicenceresult result = lookUp(menu, R.id.permit_number_edit, "P-1001");
		result.findViewById(R.id.scanlicence_result_ok_button).performClick();
		Scanlicenceplatehistory history = next(result, Scanlicenceplatehistory.class);
		ListView list = (ListView) history.findViewById(R.id.scanres_history_list);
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
		log.findViewById(R.id.parked).performClick();
		assertEquals("Select Property", ShadowToast.getTextOfLatestToast());
		pickProperty(log, R.id.select_property_plog_spinner, "Maple Plaza");
		log.findViewById(R.id.parked).performClick();
		assertEquals("Select Atleast One Item", ShadowToast.getTextOfLatestToast());

		log = addVehicle(log, "LMN456", "Resident Parking", "M-1");
		log = addVehicle(log, "JKL321", "Guest/Visitor Parking", "M-2");
		assertEquals("Maple Plaza", ((TextView) log.findViewById(R.id.select_property_plog_spinner)).getText().toString());
		park(log, 2);
		String reply = post("lic_no_history", "lic=LMN456");
		assertTrue(reply, reply.contains("<property>Maple Plaza</property>\n<date>"));
		assertTrue(reply, reply.contains("<parking_slot_no>M-1</parking_slot_no>"));
	}

	@Test
	public void qrShortcutTakesThePickedProperty() throws Exception {
		ParkingLogActivity log = parkingLog(login(1, null, "patrol3", "patrol3pass"));
		pickProperty(log, R.id.select_property_plog_spinner, "Harbor View Apartments");
		shadowOf(log).clickMenuItem(R.id.menu_settings);
		next(log, com.raltaren.qrcode.CaptureActivity.class);
		assertEquals(3, com.raltaren.qrcode.CaptureActivity.prop_id);
	}

	@Test
	public void lookUpPlate() throws Exception {
		MenuActivity menu = login(2, null, "super1", "super1pass");
		menu.findViewById(R.id.scanlicenseplate).performClick();
		ScanLicensePlateActivity scan = next(menu, ScanLicensePlateActivity.class);
		scan.findViewById(R.id.search).performClick();
		assertEquals("Please Enter License plate Number OR Permit Number", ShadowToast.getTextOfLatestToast());
		type(scan, R.id.license_number_edit, "NOSUCH1");
		scan.findViewById(R.id.search).performClick();
		waitFor(() -> "Please Enter Valid Number".equals(ShadowToast.getTextOfLatestToast()));

		type(scan, R.id.license_number_edit, "LMN456");
		scan.findViewById(R.id.search).performClick();
		Scanlicenceresult result = next(scan, Scanlicenceresult.class);
		assertEquals("Maria Lopez", text(result, R.id.scan_result_name));
		assertEquals("555-0102", text(result, R.id.scan_result_phonenumber));
		assertEquals("P-2001", text(result, R.id.scan_result_permitnumber));
		assertEquals("Elm Court", text(result, R.id.scan_result_belongsto));
		assertEquals("Bay B-3", text(result, R.id.scan_result_rp));
		assertEquals("None", text(result, R.id.scan_result_vp));

		result.findViewById(R.id.logout_button).performClick();
		next(result, MainActivity.class);
		assertFalse(new ApplicationPreferences(result).getPreference_Boolean("LOGINSTATUS", true));
	}

	@Test
	public void lookUpShowsANameWithAnAmpersand() throws Exception {
		Scanlicenceresult result = lookUp(login(2, null, "super2", "super2pass"), R.id.license_number_edit, "SNS100");
		assertEquals("Smith & Sons", text(result, R.id.scan_result_name));
	}

	/** The parking log the menu opens, its property list loaded. */
	static ParkingLogActivity parkingLog(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.parkinglog).performClick();
		ParkingLogActivity log = next(menu, ParkingLogActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return log;
	}

	static ParkingLogActivity addVehicle(ParkingLogActivity log, String plate, String type, String place)
			throws InterruptedException {
		log.findViewById(R.id.addnewvehicle).performClick();
		ParkingLogForm form = next(log, ParkingLogForm.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return fillAndSave(form, plate, "", "Ford", type, place, "");
	}

	static ParkingLogActivity fillAndSave(ParkingLogForm form, String plate, String permit, String make, String type,
			String place, String notes) throws InterruptedException {
		type(form, R.id.enterlicensenumber, plate);
		type(form, R.id.permitnumber_edit, permit);
		form.findViewById(R.id.vehiclemake_edit).performClick();
		pick(make);
		form.findViewById(R.id.select_parking_type_spinner).performClick();
		pick(type);
		type(form, R.id.parking_place_edit, place);
		type(form, R.id.notes_edit, notes);
		form.findViewById(R.id.saved).performClick();
		return next(form, ParkingLogActivity.class);
	}

	/** Ticks the first n pending vehicles, parks them, and returns the menu that OK opens. */
	static MenuActivity park(ParkingLogActivity log, int n) throws InterruptedException {
		for (int i = 0; i < n; i++)
			rows(log).getChildAt(i).findViewById(R.id.selecteditem).performClick();
		log.findViewById(R.id.parked).performClick();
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
		return (ListView) log.findViewById(android.R.id.list);
	}

}
