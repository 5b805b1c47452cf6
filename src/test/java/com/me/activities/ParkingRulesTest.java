/*
 * Covers the parking rules screen and the password gate in front of a property's PDF, using the
 * shared login, next and waitFor helpers. A standing officer sees the rules of their own property
 * with the picker hidden. Other users pick a property, which loads its rules and decides which PDF
 * links are visible. A PDF link opens PostOrdersSecurity, which checks the password with the
 * server before ViewPdf loads the file into its WebView. The test that stops the server restarts
 * it in finally.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.raltaren.model.ApplicationPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** Parking rules of a property, and its PDFs behind the password check (PostOrdersSecurity, ViewPdf). */
public class ParkingRulesTest extends AppTest {

	@Test
	public void standingOfficerReadsOwnRulesAndOkReturnsToMenu() throws Exception {
		ParkingRulesActivity rules = rules(login(0, "Oak Towers", "stand1", "stand1pass"));
		// The rules arrive from the server after the screen opens, so the test waits for the text
		// before comparing it.
		waitFor(() -> text(rules, R.id.parkingrules).length() > 0);
		assertEquals("No parking in fire lanes. Visitors must display a pass. Towing & storage at owner cost.",
				text(rules, R.id.parkingrules));
		// The picker is hidden because a standing officer's property is fixed. Both PDF links are
		// shown for that property.
		assertEquals(View.GONE, rules.findViewById(R.id.property_Type).getVisibility());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.pdf_link).getVisibility());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.pdf_link2).getVisibility());
		rules.findViewById(R.id.ok_button_prules).performClick();
		next(rules, MenuActivity.class);

		// The rules screen object from before is reused, and its logout must still return to login
		// and clear the status.
		rules.findViewById(R.id.logout_button).performClick();
		next(rules, MainActivity.class);
		assertFalse(new ApplicationPreferences(rules).getPreference_Boolean("LOGINSTATUS", true));
	}

	@Test
	public void closedWhileLoading() throws Exception {
		login(2, null, "super1", "super1pass"); // the screen loads the properties
		// Button 0 interrupts the load started during creation, which for a supervisor is the
		// property list.
		ParkingLogTest.destroyWhileRunning(ParkingRulesActivity.class, 0);
		login(0, "Oak Towers", "stand2", "stand2pass"); // the screen loads the rules
		ParkingLogTest.destroyWhileRunning(ParkingRulesActivity.class, 0);
		// Here the logout request is interrupted instead.
		ParkingLogTest.destroyWhileRunning(ParkingRulesActivity.class, R.id.logout_button);
	}

	@Test
	public void pickedPropertysPdfOpensWithThePassword() throws Exception {
		ParkingRulesActivity rules = rules(login(1, null, "patrol1", "patrol1pass"));
		pickProperty(rules, R.id.property_Type, "Maple Plaza");
		waitFor(() -> text(rules, R.id.parkingrules).equals("Customer parking 2 hours. Staff park on level 3."));
		// Maple Plaza has only the second link visible.
		assertEquals(View.INVISIBLE, rules.findViewById(R.id.pdf_link).getVisibility());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.pdf_link2).getVisibility());

		rules.findViewById(R.id.pdf_link2).performClick();
		PostOrdersSecurity gate = next(rules, PostOrdersSecurity.class);
		((EditText) gate.findViewById(R.id.currentpwd_edit)).setText("patrol1wrong");
		gate.findViewById(R.id.pwdok_button).performClick();
		// The password is checked with the server, so the failure toast is awaited.
		waitFor(() -> "Please check your password and try again ".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) gate.findViewById(R.id.currentpwd_edit)).setText("patrol1pass");
		gate.findViewById(R.id.pwdok_button).performClick();
		ViewPdf pdf = next(gate, ViewPdf.class);
		// The WebView shadow records the last URL loaded, which is the PDF address for Maple
		// Plaza.
		assertEquals("https://services.example/files/visitor_pass.pdf",
				shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void pdfStaysClosedWhenTheServerIsDown() throws Exception {
		ParkingRulesActivity rules = rules(login(1, null, "patrol2", "patrol2pass"));
		pickProperty(rules, R.id.property_Type, "Maple Plaza");
		waitFor(() -> text(rules, R.id.parkingrules).equals("Customer parking 2 hours. Staff park on level 3."));
		rules.findViewById(R.id.pdf_link2).performClick();
		PostOrdersSecurity gate = next(rules, PostOrdersSecurity.class);
		((EditText) gate.findViewById(R.id.currentpwd_edit)).setText("patrol2pass");
		gate.findViewById(R.id.pwdok_button).performClick();
		// A first pass through the gate with the server up shows that the password and the path
		// work.
		next(gate, ViewPdf.class);

		rules.findViewById(R.id.pdf_link2).performClick();
		PostOrdersSecurity again = next(rules, PostOrdersSecurity.class);
		((EditText) again.findViewById(R.id.currentpwd_edit)).setText("patrol2pass");
		// The server is stopped after the password is typed, so only the check itself fails. The
		// gate must then show the network alert and start no ViewPdf.
		server.stop();
		try {
			again.findViewById(R.id.pwdok_button).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Please check your Network Connection"
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertNull(shadowOf(again).getNextStartedActivity());
		} finally {
			server = AppServer.start();
		}
	}

	static ParkingRulesActivity rules(MenuActivity menu) throws InterruptedException {
		// The screen is returned without waiting for its rules, so callers wait for what they
		// need.
		menu.findViewById(R.id.parkingrules).performClick();
		return next(menu, ParkingRulesActivity.class);
	}

}
