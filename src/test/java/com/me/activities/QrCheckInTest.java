/*
 * Drives the menu and property screens into the scanner, hands the scanner's camera a made-up
 * preview frame that carries a QR code, then checks the record that the server stores for the
 * employee. The helper scan builds that frame, and storedScan polls server.scans() until a record
 * with the given emp_id turns up. One test stops the shared server and starts a new one in a
 * finally block, so the field server always refers to a running instance afterwards. The last test
 * feeds property XML straight to PropertyXmlHandler, without any screens.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.qrcode.CaptureActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubs.AppServer;

/** QR check-in: the camera's frame is decoded and the menu stores the scan on the server. */
public class QrCheckInTest extends AppTest {

	@Test
	public void standingOfficerScansAtOwnProperty() throws Exception {
		MenuActivity menu = login(0, "Elm Court", "stand2", "stand2pass");
		menu.findViewById(R.id.scanqrcode).performClick();
		scan(next(menu, CaptureActivity.class), "Elm Court gate 2");
		Map<String, String> stored = storedScan("12");
		// Joining prop_id and location with '|' lets a single assertEquals check both values and
		// show both if it fails.
		assertEquals("2|Elm Court gate 2", stored.get("prop_id") + "|" + stored.get("location"));
		// The stored time is read as Unix seconds, so the age must be 0 to 59 seconds. For
		// example, now 1000 and stored 990 gives 10, which passes; a value in milliseconds would
		// give a large negative age and fail. The assertion message is the stored text, so a
		// failure shows it.
		long age = System.currentTimeMillis() / 1000 - Long.parseLong(stored.get("time"));
		assertTrue(stored.get("time"), age >= 0 && age < 60);
	}

	@Test
	public void patrollingOfficerPicksThePropertyFirst() throws Exception {
		MenuActivity menu = login(1, null, "patrol2", "patrol2pass");
		menu.findViewById(R.id.scanqrcode).performClick();
		Qrscan_Property pick = next(menu, Qrscan_Property.class);
		// OK starts disabled, before any property has been picked.
		assertFalse(pick.findViewById(R.id.ok_button_qr).isEnabled());
		pickProperty(pick, R.id.property_Type, "Harbor View Apartments");
		pick.findViewById(R.id.ok_button_qr).performClick();
		scan(next(pick, CaptureActivity.class), "HVA lobby");
		Map<String, String> stored = storedScan("22");
		assertEquals("3|HVA lobby", stored.get("prop_id") + "|" + stored.get("location"));
	}

	@Test
	public void optionsItemOfParkingRulesScansAtThePickedProperty() throws Exception {
		ParkingRulesActivity rules = ParkingRulesTest.rules(login(1, null, "patrol3", "patrol3pass"));
		pickProperty(rules, R.id.property_Type, "Oak Towers");
		shadowOf(rules).clickMenuItem(R.id.menu_settings);
		next(rules, CaptureActivity.class);
		// prop_id is a static field of CaptureActivity, so the test reads it from the class, not
		// from the activity that next returned.
		assertEquals(1, CaptureActivity.prop_id);
	}

	@Test
	public void okOnThePropertyScreenFollowsTheProperty() throws Exception {
		login(0, "Maple Plaza", "stand1", "stand1pass");
		// This screen is built right after the standing officer's login, with no picking step, and
		// OK is already enabled.
		Qrscan_Property own = Robolectric.buildActivity(Qrscan_Property.class).setup().get();
		assertTrue(own.findViewById(R.id.ok_button_qr).isEnabled());
		MenuActivity menu = login(1, null, "patrol1", "patrol1pass");
		menu.findViewById(R.id.scanqrcode).performClick();
		Qrscan_Property pick = next(menu, Qrscan_Property.class);
		pickProperty(pick, R.id.property_Type, "Oak Towers");
		assertTrue(pick.findViewById(R.id.ok_button_qr).isEnabled());
		// Typing a partial name after a valid pick disables OK again, so the button follows the
		// current text, not an earlier pick.
		type(pick, R.id.property_Type, "Oak Tow");
		assertFalse(pick.findViewById(R.id.ok_button_qr).isEnabled());
	}

	@Test
	public void scanThatCannotBeStoredIsReported() throws Exception {
		MenuActivity menu = login(0, "Oak Towers", "stand3", "stand3pass");
		menu.findViewById(R.id.scanqrcode).performClick();
		CaptureActivity capture = next(menu, CaptureActivity.class);
		// With the server stopped, the menu's attempt to store the scan fails, and the test waits
		// for the toast instead.
		server.stop();
		try {
			scan(capture, "Oak Towers lobby");
			waitFor(() -> "please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = AppServer.start();
		}
	}

	@Test
	public void propertyNamesAreReadWhole() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new PropertyXmlHandler(new ArrayList<Property>(), names));
		// A SAX parser may report the text around an entity such as &amp; in several characters
		// callbacks. The handler must join them into "Smith & Sons", and must give "" for an empty
		// element instead of skipping it.
		reader.parse(new InputSource(new StringReader("<properties>\n<property id=\"5\">Smith &amp; Sons</property>\n"
				+ "<property id=\"6\"></property>\n</properties>")));
		assertEquals(Arrays.asList("Smith & Sons", ""), names);
	}

	/** Hands the camera of the scanner a preview frame that shows a QR code of the text. */
	static void scan(CaptureActivity capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// The frame is YUV 4:2:0 like NV21, the camera's default preview format: a width*height
		// luminance plane followed by half as many chroma bytes. For 640x480 that is 307200 +
		// 153600 = 460800 bytes. Only the luminance plane is filled, and the chroma bytes stay 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		next(capture, MenuActivity.class);
	}

	/** The scan that the server stored for the employee, once the menu has sent it. */
	static Map<String, String> storedScan(String empId) throws InterruptedException {
		waitFor(() -> server.scans().stream().anyMatch(s -> empId.equals(s.get("emp_id"))));
		// scans() is called again because each call returns a copy. If several scans share the
		// emp_id, the earliest one is returned.
		return server.scans().stream().filter(s -> empId.equals(s.get("emp_id"))).findFirst().get();
	}
}
