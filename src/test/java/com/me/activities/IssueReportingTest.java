/*
 * Covers the Report Issue screen end to end against the AppServer. open takes it from the menu and
 * waits for its loading dialog to close. fill chooses type, subcategories and priority through the
 * dialogs those controls open, and report presses Report and expects the menu plus the done toast.
 * Results are checked by posting to the server's issues call with a property id and searching the
 * returned XML. attach returns a temporary file through the chooser result, then checks that the
 * row shows its name and that the same bytes reached the server's FTP directory.
 */
package com.me.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raltaren.model.Property;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** Report Issue, opened from the menu: the report, a parking issue's plate check, attachments, bad input. */
public class IssueReportingTest extends AppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsAnIssueOnAPickedPropertyOrTheStandingOfficersOwn() throws Exception {
		IssueReportingActivity issue = open(login(1, null, "patrol1", "patrol1pass"));
		// A patrol user must pick the property. The report is read back afterwards through that
		// property's id.
		pickProperty(issue, R.id.issue_select_property_spinner, "Elm Court");
		fill(issue, "Security", "High", "Broken lock", "Trespasser");
		type(issue, R.id.issue_desc_edit, "Side gate lock broken");
		report(issue);
		String history = post("issues", "id=2");
		// Several subcategories are stored joined by ^^, and the reporter's name comes from the
		// logged-in user.
		assertTrue(history, history.contains("<subcatnames>Broken lock^^Trespasser</subcatnames>\n<date_inside>"));
		assertTrue(history, history.contains("<by>Pat Rover</by>\n<date>"));
		assertTrue(history, history.contains("<description>Side gate lock broken</description>"));

		issue = open(login(0, "Maple Plaza", "stand3", "stand3pass"));
		// Logging in with a property name hides the property spinner, and the report goes to that
		// property.
		assertEquals(View.GONE, issue.findViewById(R.id.issue_select_property_spinner).getVisibility());
		fill(issue, "General", "Low", "Other");
		type(issue, R.id.issue_desc_edit, "Trolley left in the aisle");
		report(issue);
		assertTrue(post("issues", "id=4").contains("<by>Steve Gate</by>\n<date>"));
	}

	@Test
	public void parkingIssueChecksThePlateAndSendsIt() throws Exception {
		IssueReportingActivity issue = open(login(1, null, "patrol2", "patrol2pass"));
		pickProperty(issue, R.id.issue_select_property_spinner, "Oak Towers");
		View plate = issue.findViewById(R.id.search_licencenumber_park_edit);
		View search = issue.findViewById(R.id.search_licencenumber_park_button);
		// The plate field and search button appear only once the Parking type is chosen.
		assertEquals(View.GONE, plate.getVisibility());
		fill(issue, "Parking", "Medium", "Blocked driveway", "No permit displayed");
		assertEquals(View.VISIBLE, plate.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
		for (String[] check : new String[][] { { "XYZ789", "tick" }, { "NOPE999", "cross" }, { "ABC123", "tick" } }) {
			type(issue, R.id.search_licencenumber_park_edit, check[0]);
			// Clearing the background first lets the wait detect the moment this search sets the
			// tick or cross. The last plate typed is the one sent with the report.
			search.setBackground(null);
			search.performClick();
			waitFor(() -> search.getBackground() != null);
			int icon = check[1].equals("tick") ? R.drawable.tick_icon : R.drawable.cross_icon;
			assertEquals(check[0], icon, shadowOf(search.getBackground()).getCreatedFromResId());
		}
		report(issue);
		String history = post("issues", "id=1");
		// The stored issue shows category 3 and the checked plate, with both attachments empty and
		// only the first subcategory in subcatname.
		assertTrue(history, history.contains("<category>3</category>\n<plateno>ABC123</plateno>\n<attach1></attach1>"
				+ "\n<attach2></attach2>\n<subcatname>Blocked driveway</subcatname>"));
	}

	@Test
	public void attachmentsAreUploadedByFtpAndSentWithTheReport() throws Exception {
		IssueReportingActivity issue = open(login(1, null, "patrol3", "patrol3pass"));
		pickProperty(issue, R.id.issue_select_property_spinner, "Harbor View Apartments");
		fill(issue, "Maintenance", "High", "Gate motor fault");
		LinearLayout rows = (LinearLayout) issue.findViewById(R.id.attach_file_edit_layout);
		View more = issue.findViewById(R.id.attach_more_file_text);
		// There is one attachment row at first. Each press of the more link adds one, and once
		// there are three the link is hidden.
		assertEquals(1, rows.getChildCount());
		more.performClick();
		more.performClick();
		assertEquals(3, rows.getChildCount());
		assertEquals(View.GONE, more.getVisibility());

		// An image goes in the first row and a video in the second, and their names fill attach1
		// and attach2 in that order.
		attach(issue, rows.getChildAt(0), R.id.attach_file_button, "gate_motor.jpg");
		attach(issue, rows.getChildAt(1), R.id.attach_video_button, "gate_motor.mp4");
		report(issue);
		assertTrue(post("issues", "id=3").contains("<attach1>gate_motor.jpg</attach1>\n<attach2>gate_motor.mp4</attach2>"));
	}

	@Test
	public void badInputGivesTheCodesToastsAndTheFooterAndQrShortcutWork() throws Exception {
		IssueReportingActivity issue = open(login(0, "Oak Towers", "stand1", "stand1pass"));
		View report = issue.findViewById(R.id.report_issue_button);
		// Each press of Report names the first missing input: type, then subcategory, then
		// priority. Opening the priority control before a subcategory is chosen shows a
		// differently worded toast.
		report.performClick();
		assertEquals("Select Issue Type", ShadowToast.getTextOfLatestToast());
		issue.findViewById(R.id.priority).performClick();
		assertEquals("Please Select Issue Subcategory", ShadowToast.getTextOfLatestToast());
		chooseType(issue, "Security");
		report.performClick();
		assertEquals("Select Issue Subcategory", ShadowToast.getTextOfLatestToast());
		chooseSubcategories(issue, "Door left open");
		report.performClick();
		assertEquals("Please Select Priority", ShadowToast.getTextOfLatestToast());

		ShadowActivity shadow = shadowOf(issue);
		issue.findViewById(R.id.mainmenu_button).performClick();
		// The footer's main menu button starts the menu, and the settings item starts QR capture
		// with prop_id 1.
		assertEquals(MenuActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.menu_settings);
		Intent qr = shadow.getNextStartedActivity();
		assertEquals("com.raltaren.qrcode.CaptureActivity", qr.getComponent().getClassName());
		assertEquals(1, qr.getIntExtra("prop_id", 0));
		// After logging out, the same user can log in again.
		issue.findViewById(R.id.logout_button).performClick();
		next(issue, MainActivity.class);
		login(0, "Oak Towers", "stand1", "stand1pass");
	}

	@Test
	public void attachmentRowsWorkAfterRotationAndAnEmptyCameraResultAttachesItsPicture() throws Exception {
		MenuActivity menu = login(2, null, "super1", "super1pass");
		menu.findViewById(R.id.reportissue).performClick();
		ActivityController<IssueReportingActivity> c = Robolectric.buildActivity(IssueReportingActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		LinearLayout before = (LinearLayout) c.get().findViewById(R.id.attach_file_edit_layout);
		c.get().findViewById(R.id.attach_more_file_text).performClick();
		c.get().findViewById(R.id.attach_more_file_text).performClick();
		// A file attached in the third row survives recreate: the new instance again has three
		// rows, with the same name in the third.
		attach(c.get(), before.getChildAt(2), R.id.attach_file_button, "third.jpg");
		c.recreate();
		IssueReportingActivity issue = c.get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		LinearLayout rows = (LinearLayout) issue.findViewById(R.id.attach_file_edit_layout);
		assertEquals(3, rows.getChildCount());
		assertEquals("third.jpg", text(rows.getChildAt(2), R.id.attach_file_edit));
		attach(issue, rows.getChildAt(1), R.id.attach_video_button, "second.mp4");

		// a camera app that writes its picture to the app's output uri and hands back an empty intent
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "camera.app.Capture";
		// Once a camera app resolves ACTION_IMAGE_CAPTURE, the screen's chooser carries a camera
		// intent among its initial intents, and that intent holds the output uri.
		shadowOf(issue.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		rows.getChildAt(0).findViewById(R.id.attach_file_button).performClick();
		Intent chooser = shadowOf(issue).getNextStartedActivity();
		Uri out = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the picture where the screen asked for it, standing in for the camera
		// app.
		Files.write(Paths.get(out.getPath()), "a picture".getBytes("UTF-8"));
		// The result intent has no data uri, yet the file at the output path must still appear in
		// row 0 and reach the FTP directory with the same bytes.
		shadowOf(issue).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		String name = new File(out.getPath()).getName();
		waitFor(() -> text(rows.getChildAt(0), R.id.attach_file_edit).equals(name));
		assertEquals("a picture", new String(Files.readAllBytes(new File(server.ftpDir(), name).toPath()), "UTF-8"));
	}

	@Test
	public void failedSubcategoryLoadAsksForTheTypeAgainAndAFailedUploadAttachesNothing() throws Exception {
		IssueReportingActivity issue = open(login(0, "Elm Court", "stand2", "stand2pass"));
		View row = ((LinearLayout) issue.findViewById(R.id.attach_file_edit_layout)).getChildAt(0);
		// With the server down the upload fails: the failure toast shows and the row's name stays
		// empty.
		server.stop();
		try {
			row.findViewById(R.id.attach_file_button).performClick();
			shadowOf(issue).receiveResult(shadowOf(issue).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(tmp.newFile("lock.jpg"))));
			waitFor(() -> "Some thing Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", text(row, R.id.attach_file_edit));
			ShadowToast.reset();
			// Choosing a type while the server is down fails to load subcategories. Its toast is
			// checked after the restart, which needs the server running again.
			chooseType(issue, "Security");
		} finally {
			server = AppServer.start();
		}
		assertEquals("Some thing Went Wrong", ShadowToast.getTextOfLatestToast());
		// After that failure the subcategory control asks for the type again, so the type must be
		// chosen a second time.
		issue.findViewById(R.id.issue_subcat_spinner).performClick();
		assertEquals("Please select Issue Type", ShadowToast.getTextOfLatestToast());
		chooseType(issue, "Security");
		chooseSubcategories(issue, "Broken lock");
		// Once subcategories are chosen, the control's label reads the type name followed by
		// Subcategory.
		assertEquals("Security Subcategory", text(issue, R.id.issue_subcat_spinner));
	}

	@Test
	public void issueTypeHandlerBuildsItsProperties() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Property> properties = new ArrayList<Property>();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				"<properties><property id=\"7\"><issue>Security</issue></property></properties>".getBytes("UTF-8")),
				new IssuesXmlHandler(names, properties));
		assertEquals("[Security]", names.toString());
		assertEquals(1, properties.size());
		assertEquals(7, properties.get(0).getId());
	}

	/** Report Issue as the menu opens it, its lists loaded. */
	static IssueReportingActivity open(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.reportissue).performClick();
		IssueReportingActivity issue = next(menu, IssueReportingActivity.class);
		// A screen that has shown no dialog at all also counts as loaded.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return issue;
	}

	static void fill(Activity issue, String type, String priority, String... subcategories) throws InterruptedException {
		chooseType(issue, type);
		chooseSubcategories(issue, subcategories);
		issue.findViewById(R.id.priority).performClick();
		pick(priority);
	}

	static void chooseType(Activity issue, String type) throws InterruptedException {
		issue.findViewById(R.id.issue_type_spinner).performClick();
		pick(type);
		// Subcategories are chosen only after the latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void chooseSubcategories(Activity issue, String... names) {
		issue.findViewById(R.id.issue_subcat_spinner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are matched by their text. Every item equal to a name is clicked, and a name not
		// in the list is skipped without error. OK then confirms, and the looper is idled so the
		// choice reaches the screen.
		ListAdapter items = dialog.getListView().getAdapter();
		for (String name : names)
			for (int i = 0; i < items.getCount(); i++)
				if (items.getItem(i).toString().equals(name))
					shadowOf(dialog).clickOnItem(i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row's button and hands back a small file from the chooser; waits for its name in the row. */
	void attach(Activity issue, View row, int button, String name) throws Exception {
		File file = tmp.newFile(name);
		// The content includes the name, so the FTP copy can be matched to its own file.
		Files.write(file.toPath(), ("content of " + name).getBytes("UTF-8"));
		row.findViewById(button).performClick();
		Intent chooser = shadowOf(issue).getNextStartedActivity();
		// The button must open a chooser rather than a single app.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(issue).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TextView shown = (TextView) row.findViewById(R.id.attach_file_edit);
		waitFor(() -> shown.getText().toString().equals(name));
		assertEquals("content of " + name, new String(Files.readAllBytes(new File(server.ftpDir(), name).toPath()), "UTF-8"));
	}

	/** Reports; the toast says done and the menu opens. */
	static void report(Activity issue) throws InterruptedException {
		issue.findViewById(R.id.report_issue_button).performClick();
		// The toast is read after next, once the menu has been started.
		next(issue, MenuActivity.class);
		assertEquals("Issue Report Done", ShadowToast.getTextOfLatestToast());
	}

}
