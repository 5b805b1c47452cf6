/*
 * Collects an issue report for a property and posts it as a form to a web service, uploading
 * picked photos or videos to an FTP server beforehand. The property comes either from a stored
 * preference or from an autocomplete filled by a background XML load. Choosing an issue type
 * starts a background fetch of its subcategories, and the subcategory, priority and optional
 * licence plate fields are then gated in that order by placeholder button texts. Each attachment
 * row records which slot opened the picker; onActivityResult resolves the file and FTPHelper
 * uploads it, storing the path in that slot only on success. The AsyncTasks use the activity's
 * fields as their inputs and outputs, and the saved instance state carries the chosen values and
 * attachment slots across recreation.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;
import com.org.adapters.IssueSubCatogiryAdapter;
import com.org.adapters.IssueTypeAdapter;
import com.org.adapters.PriorityAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The activity serves as the TextWatcher and item listener of the property autocomplete, but
 * APIcall_property registers it for those roles only after a non-empty property list has loaded.
 */
public class IssueReportingActivity extends Activity implements
		TextWatcher, OnItemSelectedListener, OnItemClickListener {
	private AutoCompleteTextView Propertyname;
	private ProgressDialog dialog_ira;
	private SimpleDateFormat sdf;
	String[] items;
	private Button issuetype_spin;
	private Button issue_subcategory;
	private StringBuilder mSb1;
	AlertDialog alert1;
	int newj1, newj2, newj3;
	private PAdapterHelper padapter;
	/**
	 * posforissuetype holds the index picked in the issue type dialog; pos holds the clicked
	 * suggestion position, used only for the toast.
	 */
	int pos, posforpriority, posforissuetype;
	String currentDateandTime;
	/**
	 * Holds subcategory ids taken from mSid1, not names, for the current opening of the
	 * subcategory dialog; a new list is made each time the dialog opens.
	 */
	private List<String> mSelectedItems;
	ApplicationPreferences mPreference = null;
	TextView TUserName;
	TextView attachmorefile = null;

	private FTPHelper task = null;
	Button reportissue = null;
	Button searchbutton = null;
	Button mainmenu = null;
	Button attachfile_bt = null;
	Button logout = null;
	boolean mCheckPRopertySelected = false;
	EditText licenceplateno = null;
	EditText attachfile_et = null;
	EditText IssueDesc = null;
	/**
	 * Set once an issue type has been picked, which unlocks the subcategory dialog; cleared again
	 * when the subcategory fetch fails.
	 */
	boolean isClicked = false;
	/**
	 * The two request codes tell onActivityResult whether the chooser was opened by an image
	 * button (0) or a video button (3).
	 */
	int YOUR_SELECT_PICTURE_REQUEST_CODE = 0, VIDEO_REQUEST_CODE = 3;
	boolean selected;
	/**
	 * Comma-joined subcategory ids sent as subcat_id, for example "4, 7" when ids 4 and 7 were
	 * checked; stays null until the dialog is confirmed with a selection.
	 */
	String issuesubcategories = null;
	/**
	 * Read once in onCreate; both stay 0 when no location is available and are then sent as "0.0".
	 */
	double mLongitude = 0, mLatitude = 0;

	private StringBuilder mGeoBufer = null;
	private ArrayList<Property> properties = new ArrayList<Property>();
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ArrayList<Property> issues = new ArrayList<Property>();
	private ArrayList<String> issuetypes = new ArrayList<String>();
	/**
	 * Names shown in the subcategory dialog; null before the first fetch and after a failed one.
	 */
	private ArrayList<String> subcategoryNames = null;
	ArrayList<String> proId = null;
	/**
	 * Ids that run parallel to subcategoryNames: the checked row at index which maps to
	 * mSid1.get(which).
	 */
	ArrayList<String> mSid1 = new ArrayList<String>();
	/**
	 * Number of person records from the last plate search; reset to 0 at the start of each search,
	 * so a failed request reads as no match.
	 */
	int mSerchResult = 0;
	private ProgressDialog mProgress_logout = null;
	private ProgressDialog mProgress_PropertNames = null;
	private ProgressDialog mProgress_SubCatogity = null;
	private ProgressDialog mProgress_FtpConnection = null;
	/**
	 * Set from the logout response; only the value 1 logs the user out locally.
	 */
	int mLogoutResult = 0;
	private IssueSubCatogiryAdapter IssueSubCat = null;
	String LisenceplateNumber = null;
	private String TAG = "SpinnerHint";
	/**
	 * selectedPropertId 0 means no property chosen, and several checks require it to be positive.
	 * mSubCatNum is the zero-based issue type index; one is added before it is sent, so Parking at
	 * index 2 goes out as "3".
	 */
	int selectedPropertId = 0, selectedPropertId1 = 1, selectedPropertId2 = 2, mSubCatNum = 0;
	String mSid = null;
	int position_ProId = 0;
	int PositionforSubCa = 0;
	/**
	 * Read after the report request: 1 shows a success toast, 0 a failure toast. A failed request
	 * leaves the previous value in place.
	 */
	int issueResponceFromServer = 0;
	private Button mPriority = null;
	/**
	 * Index into Low, Medium, High sent as the priority, so "High" goes out as "2".
	 */
	int mPositionForPriority = 0;
	int SELECT_PICTURE = 0;

	/**
	 * One client shared by every upload; ftpConnect connects, uploads and disconnects in one pass,
	 * so the next upload starts from a closed client.
	 */
	private FTPClient mFTPClient = new FTPClient();
	/**
	 * The host is taken from the ftp.host system property, with a fixed fallback when it is unset.
	 */
	private String host = System.getProperty("ftp.host", "203.0.113.10");
	private String username = "uploader@ftp.example";
	private String password = "FTP_PASSWORD";
	int port = FTP.DEFAULT_PORT;
	ArrayList<String> mIssueTYpArraye = null;
	/**
	 * The three slot numbers as text; FTPHelper parses them and compares them with
	 * pickedAttachIndex to choose the srcFilePath field to fill.
	 */
	String attachIndex1 = "1";
	String attachIndex2 = "2";
	String attachIndex3 = "3";
	/**
	 * Local paths of the uploaded attachments per slot; only their last path segments are sent
	 * with the report, as attach1 to attach3.
	 */
	String srcFilePath1 = null;
	String srcFilePath2 = null;
	String srcFilePath3 = null;
	/**
	 * Remote directory each upload changes into before storing the file.
	 */
	private String desDirectory = "/issues";

	/**
	 * Path of the most recently picked file, set in onActivityResult just before FTPHelper starts
	 * and read by its background thread.
	 */
	private String srcFilePath = "/mnt/sdcard/";
	ApplicationStatus mApplicationStatus = null;
	/**
	 * Files the camera apps are asked to write to; they are saved with the instance state because
	 * the capture app may run while this activity is recreated.
	 */
	private Uri outputFileUri;
	private Uri outputVideoFileUri;

	/**
	 * Selects which validation branch the report button runs; with it set, a positive property id
	 * is required to submit.
	 */
	private boolean mPropertyAdapterVisibilty = false;
	/**
	 * True only while Parking is the chosen issue type; it makes the licence plate mandatory.
	 */
	private boolean mParkingPlateNumberVisibility = false;
	private IssueTypeAdapter IssueType = null;
	private PriorityAdapter mPriorityAdp = null;
	/**
	 * Outcome of the last plate search; the tick or cross on the search button shows the same
	 * result.
	 */
	private boolean mSearchNumberPaleSatatus = false;
	/**
	 * Set after any plate search has run; one branch of the report button refuses to submit before
	 * that.
	 */
	private boolean mSearchButtonClciked = false;
	String mUserName = null;
	LayoutInflater inflater = null;
	LinearLayout attatchMentFile_LO = null;
	/**
	 * One-based slot number the next attachment row will get; it reaches 4 after the third row,
	 * which hides the "attach more" link, so there are at most three rows.
	 */
	int nextAttachIndex = 1;
	/**
	 * The rows' text fields in slot order, so slot n sits at index n - 1.
	 */
	ArrayList<EditText> et_list = new ArrayList<EditText>();

	/**
	 * Slot whose button opened the current picker, read back from the button tag; saved as
	 * "jvalue" so a result arriving after recreation still lands in the right slot.
	 */
	int pickedAttachIndex = 0;

	Bitmap bitmap1 = null;

	/**
	 * The property check and the issue type load both start background tasks before the views are
	 * bound. initListeners must follow initViews because it attaches handlers to those views, and
	 * the location is read once here for the later report.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issue_reporting);

		mApplicationStatus = ApplicationStatus.getApplicationStatus();
		mPreference = new ApplicationPreferences(this);

		mPreference = new ApplicationPreferences(IssueReportingActivity.this);

		TUserName = (TextView) findViewById(R.id.header_user_name);
		// mUserName is still null here, so a missing UserName preference leaves the header empty.
		TUserName.setText(mPreference.getPreference("UserName", mUserName));
		Log.e("", "ISSUEREPORTINACTIVITY==========" + mPreference.getPreference("UserName", mUserName));
		Log.e("", "ISSUEREPORT++++++++++++++++++++++" + TUserName);

		Propertyname = (AutoCompleteTextView) findViewById(R.id.issue_select_property_spinner);

		checkPropertyname();
		getissutypelist();

		initViews();

		getCurrentLocation();

		initListeners();

	}

	/**
	 * Either shows the autocomplete and starts the property list load, or hides it and takes the
	 * property id stored in preferences. A missing stored id parses from the default "0", which
	 * leaves selectedPropertId at 0 and keeps the issue type dialog closed.
	 */
	public void checkPropertyname() {

		if (!mPreference.getPreference_Boolean("PropertyVisibility", false)) {
			Log.e("", "Property not selected");
			Propertyname.setVisibility(View.VISIBLE);

			getpropertylist();

		} else {
			Log.e("", "Property alredy selected");
			Propertyname.setVisibility(View.GONE);
			selectedPropertId = Integer.parseInt(
					mPreference.getPreference("EMPLYOYEE_PROPERT_ID", "0"));

		}

	}

	/**
	 * Starts APIcall_issues, which fills issuetypes and issues on a background thread.
	 */
	private void getissutypelist() {
		APIcall_issues issuetypeApi;

		try {
			issuetypeApi = new APIcall_issues();
			issuetypeApi.execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Starts APIcall_property, whose onPreExecute shows the loading dialog and whose onPostExecute
	 * wires the autocomplete.
	 */
	private void getpropertylist() {

		APIcall_property propertyApi;

		try {
			propertyApi = new APIcall_property();
			propertyApi.execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void initViews() {

		reportissue = (Button) findViewById(R.id.report_issue_button);
		mPriority = (Button) findViewById(R.id.priority);

		issuetype_spin = (Button) findViewById(R.id.issue_type_spinner);

		issue_subcategory = (Button) findViewById(R.id.issue_subcat_spinner);
		// This placeholder text is what the priority and report checks compare against to tell
		// whether a subcategory has been chosen.
		issue_subcategory.setText("Issue Subcategory");
		licenceplateno = (EditText) findViewById(R.id.search_licencenumber_park_edit);
		searchbutton = (Button) findViewById(R.id.search_licencenumber_park_button);
		IssueDesc = (EditText) findViewById(R.id.issue_desc_edit);
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		logout = (Button) findViewById(R.id.logout_button);
		attatchMentFile_LO = (LinearLayout) findViewById(R.id.attach_file_edit_layout);
		attachmorefile = (TextView) findViewById(R.id.attach_more_file_text);
		// Adds the row for slot 1; further rows come from the "attach more" link.
		addAttachFileBtn();

		IssueDesc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Keep the parent from stealing scroll gestures while the description is touched
				if (v.getId() == R.id.issue_desc_edit) {
					v.getParent()
							.requestDisallowInterceptTouchEvent(true);
					switch (event.getAction()
							& MotionEvent.ACTION_MASK) {

					// On release the parent may intercept again, so the page scrolls normally once
					// the finger lifts.
					case MotionEvent.ACTION_UP:
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}

				// Returning false leaves the touch to the EditText itself, so cursor placement and
				// focus still work.
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * The settings item opens the QR capture screen with the chosen property id, or the property
	 * QR scan when no property is chosen; either way this activity finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.menu_settings:

				if (selectedPropertId != 0) {

					Intent i = new Intent(IssueReportingActivity.this,
							CaptureActivity.class);
					i.putExtra("prop_id", selectedPropertId);
					startActivity(i);
					finish();

				} else {

					Intent i = new Intent(IssueReportingActivity.this,
							Qrscan_Property.class);
					
					startActivity(i);
					finish();

				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	// Adds one attachment row with image and video buttons for the next slot
	private void addAttachFileBtn() {

		inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.attatch_file, null);

		// The row is inflated without a parent and then appended, so rows appear in slot order
		// below the earlier ones.
		attatchMentFile_LO.addView(v);

		// Both buttons of the row are then tagged with the slot number as text, which their click
		// handlers parse back into pickedAttachIndex.
		et_list.add((EditText) v.findViewById(R.id.attach_file_edit));

		((Button) v.findViewById(R.id.attach_file_button)).setTag(String
				.valueOf(nextAttachIndex));

		((Button) v.findViewById(R.id.attach_video_button)).setTag(String
				.valueOf(nextAttachIndex));

		((Button) v.findViewById(R.id.attach_video_button))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							long currenttime = System.currentTimeMillis();
							Log.e(TAG,
									"----------->Upload button clicked<------------------");
							// Captured files go to a MyDir folder on external storage; mkdirs does
							// nothing when the folder already exists.
							File root = new File(
									Environment.getExternalStorageDirectory()
											+ File.separator + "MyDir"
											+ File.separator);
							root.mkdirs();
							// Math.ceil of a value in [0, 1000) gives 0 to 1000, so two captures
							// in the same millisecond almost always still get different names.
							int random = (int) Math.ceil(Math.random() * 1000);
							String propertname = null;
							if (Propertyname.getText().toString()
									.equals(null)
									&& Propertyname.getText().toString().length() <= 0) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Property Name",
										Toast.LENGTH_SHORT).show();
							} else {
								propertname = Propertyname.getText()
										.toString();
							}
							String issuename = issuetype_spin.getText()
									.toString();
							// Takes the first three letters of the issue type, so "Maintenance"
							// becomes "Mai"; with the placeholder still shown it is "Sel".
							issuename = issuename.substring(0, 3);

							Log.v("propertname", "is" + propertname);
							Log.v("issuename", "is" + issuename);
							// A video name joins property, issue prefix, time and random number;
							// for example property "Plaza", Parking and random 57 give
							// "Plaza_Par_<millis>_57.mp4".
							String fname = propertname
									+ "_"
									+ issuename
									+ "_"
									+ currenttime
									+ "_"
									+ random
									+ ".mp4";

							List<Intent> videosIntents = new ArrayList<Intent>();
							Intent videoIntent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							PackageManager packageManager = getPackageManager();

							File sdImageMainDirectory = new File(root, fname);
							outputVideoFileUri = Uri
									.fromFile(sdImageMainDirectory);

							// Builds one explicit capture intent per installed camera app, each
							// told to write to outputVideoFileUri, so the result file is known
							// even when the app returns no data.
							for (ResolveInfo res : packageManager
									.queryIntentActivities(videoIntent,
											0)) {
								String packageName = res.activityInfo.packageName;
								Intent intent = new Intent(videoIntent);
								intent.setComponent(new ComponentName(
										res.activityInfo.packageName,
										res.activityInfo.name));
								intent.setPackage(packageName);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										outputVideoFileUri);
								videosIntents.add(intent);

							}
							// v is the clicked button here, and a view's findViewById matches the
							// view itself, so this reads the tag of the button that was pressed.
							pickedAttachIndex = Integer
									.parseInt(((Button) v
											.findViewById(R.id.attach_video_button))
											.getTag().toString());

							// ///////Gallery Intent//////////
							Intent gallryIntent = new Intent();

							// The gallery pick is the chooser's main intent and the camera intents
							// are offered as extra entries, so one chooser covers both sources.
							gallryIntent.setType("video/*");
							gallryIntent
									.setAction(Intent.ACTION_GET_CONTENT);

							Intent choosrIntent = Intent.createChooser(
									gallryIntent, "Select Source");
							choosrIntent
									.putExtra(
											Intent.EXTRA_INITIAL_INTENTS,
											videosIntents
													.toArray(new Parcelable[]{}));
							choosrIntent.putExtra(
									"android.intent.extra.screenOrientation",
									ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

							// VIDEO_REQUEST_CODE sends the result to the video branch of
							// onActivityResult, which resolves paths through the video store.
							startActivityForResult(choosrIntent,
									VIDEO_REQUEST_CODE);

						} catch (Exception e) {

						}
					}
				});

		((Button) v.findViewById(R.id.attach_file_button))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							long currenttime = System.currentTimeMillis();
							Log.e(TAG,
									"----------->Upload button clicked<------------------");
							File root = new File(
									Environment.getExternalStorageDirectory()
											+ File.separator + "MyDir"
											+ File.separator);
							root.mkdirs();
							int random = (int) Math.ceil(Math.random() * 1000);
							String propertname = null;
							if (Propertyname.getText().toString()
									.equals(null)
									&& Propertyname.getText().toString().length() <= 0) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Property Name",
										Toast.LENGTH_SHORT).show();
							} else {
								propertname = Propertyname.getText()
										.toString();
							}
							String issuename = issuetype_spin.getText()
									.toString();
							issuename = issuename.substring(0, 3);

							Log.v("propertname", "is" + propertname);
							Log.v("issuename", "is" + issuename);
							// Photo names leave out the property, for example
							// "Par_<millis>_57.jpg" for a Parking issue.
							String fname = issuename + "_" + currenttime + "_"
									+ random + ".jpg";

							List<Intent> cameraIntents = new ArrayList<Intent>();
							Intent captureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File sdImageMainDirectory = new File(root, fname);
							// outputFileUri is replaced on every click, so only the most recent
							// capture target is remembered.
							outputFileUri = Uri.fromFile(sdImageMainDirectory);
							PackageManager packageManager = getPackageManager();
							for (ResolveInfo res : packageManager
									.queryIntentActivities(captureIntent,
											0)) {
								String packageName = res.activityInfo.packageName;
								Intent intent = new Intent(captureIntent);
								intent.setComponent(new ComponentName(
										res.activityInfo.packageName,
										res.activityInfo.name));
								intent.setPackage(packageName);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										outputFileUri);
								intent.putExtra(
										"android.intent.extra.screenOrientation",
										ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								cameraIntents.add(intent);

							}
							pickedAttachIndex = Integer
									.parseInt(((Button) v
											.findViewById(R.id.attach_file_button))
											.getTag().toString());

							// ///////Gallery Intent//////////
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setType("video/*");
							intent.setType("audio/*");

							Intent galleryIntent = new Intent();
							// The gallery side of this chooser offers images; camera apps come in
							// through the extra intents.
							galleryIntent.setType("image/*");
							galleryIntent
									.setAction(Intent.ACTION_GET_CONTENT);
							Intent chooserIntent = Intent.createChooser(
									galleryIntent, "Select Source");

							chooserIntent.putExtra(
									Intent.EXTRA_INITIAL_INTENTS,
									cameraIntents
											.toArray(new Parcelable[]{}));
							chooserIntent.putExtra(
									"android.intent.extra.screenOrientation",
									ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

							// Request code 0 routes the result to the image branch of
							// onActivityResult.
							startActivityForResult(chooserIntent,
									YOUR_SELECT_PICTURE_REQUEST_CODE);

						} catch (Exception e) {

						}
					}
				});

		// After the third row the counter is 4 and the link is hidden, which caps the rows at
		// three.
		nextAttachIndex++;
		if (nextAttachIndex == 4) {
			attachmorefile.setVisibility(View.GONE);
		}

	}

	// onSaveInstanceState Method will Call When activity Preempted by the
	// operating system and also When the user rotates the screen from one
	// orientation to another.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the button texts as well as the indexes, because the placeholder texts are what
		// the validation checks compare against.
		super.onSaveInstanceState(outState);
		((CustomApplication) getApplication()).detach(this);
		outState.putString("Issue_desc", IssueDesc.getText().toString());
		outState.putString("issuetype_spin", issuetype_spin.getText()
				.toString());
		outState.putString("mPriority", mPriority.getText().toString());
		outState.putString("issue_subcategory", issue_subcategory.getText()
				.toString());
		outState.putString("licenceplateno", licenceplateno.getText()
				.toString());
		outState.putString("Propertyname", Propertyname.getText().toString());
		outState.putInt("selectedPropertId", selectedPropertId);
		outState.putString("issuesubcategories", issuesubcategories);
		outState.putInt("mPositionForPriority", mPositionForPriority);
		outState.putInt("mSubCatNum", mSubCatNum);
		outState.putString("srcFilePath1", srcFilePath1);
		outState.putString("srcFilePath2", srcFilePath2);
		outState.putString("srcFilePath3", srcFilePath3);
		// pickedAttachIndex travels as "jvalue", so an upload result that arrives after recreation
		// fills the slot that opened the picker.
		outState.putInt("jvalue", pickedAttachIndex);
		// The Uris are stored as strings and parsed back on restore; without them a camera result
		// after recreation would have no file to read.
		if (outputFileUri != null) {
			outState.putString("outputFileUri", outputFileUri.toString());
		}
		if (outputVideoFileUri != null) {
			outState.putString("outputVideoFileUri",
					outputVideoFileUri.toString());

		}

	}

	// onRestoreInstanceState Method will Call After OnCreate() Method
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the views and the slot 1 row already exist and only rows 2 and 3
		// need to be added again.
		super.onRestoreInstanceState(savedInstanceState);
		((CustomApplication) getApplication()).attach(this);

		mPriority.setText(savedInstanceState.getString("mPriority"));
		Propertyname.setText(savedInstanceState.getString("Propertyname"));
		IssueDesc.setText(savedInstanceState.getString("Issue_desc"));
		issue_subcategory.setText(savedInstanceState
				.getString("issue_subcategory"));
		issuetype_spin.setText(savedInstanceState.getString("issuetype_spin"));
		licenceplateno.setText(savedInstanceState
				.getString("licenceplateno"));
		selectedPropertId = savedInstanceState
				.getInt("selectedPropertId");
		issuesubcategories = savedInstanceState
				.getString("issuesubcategories");
		mPositionForPriority = savedInstanceState
				.getInt("mPositionForPriority");
		mSubCatNum = savedInstanceState.getInt("mSubCatNum");
		srcFilePath1 = savedInstanceState.getString("srcFilePath1");
		srcFilePath2 = savedInstanceState.getString("srcFilePath2");
		srcFilePath3 = savedInstanceState.getString("srcFilePath3");
		String picuri = savedInstanceState.getString("outputFileUri");
		pickedAttachIndex = savedInstanceState.getInt("jvalue");
		if (picuri != null) {
			outputFileUri = Uri.parse(picuri);
		}

		String videouri = savedInstanceState.getString("outputVideoFileUri");
		if (videouri != null) {
			outputVideoFileUri = Uri.parse(videouri);
		}

		// Each restored slot shows just the file name of its stored path.
		if (srcFilePath1 != null) {
			et_list.get(0)
					.setText(audioName(srcFilePath1));

		}
		// re-add the second row also when only the third slot holds a file
		if (srcFilePath2 != null || srcFilePath3 != null) {
			addAttachFileBtn();
			// When only slot 3 was filled, slot 2 gets audioName(null), which is null, so its
			// field shows empty.
			et_list.get(1)
					.setText(audioName(srcFilePath2));

		}
		if (srcFilePath3 != null) {
			addAttachFileBtn();
			et_list.get(2)
					.setText(audioName(srcFilePath3));

			attachmorefile.setVisibility(View.GONE);
		}

		Log.v("values on Restore", "selectedPropertId-->" + selectedPropertId
				+ "issuesubcategories-->" + issuesubcategories
				+ "mPositionForPriority-->" + mPositionForPriority
				+ "srcFilePath1-->" + srcFilePath1 + "srcFilePath2-->"
				+ srcFilePath2 + "srcFilePath3-->" + srcFilePath3);

	}

	/**
	 * Listener for different UI Components in this activity
	 */
	private void initListeners() {

		// Each tap adds the next row; the link disappears once three rows exist.
		attachmorefile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAttachFileBtn();
			}
		});

		// The order matters: the chosen index, not the text, is what the report sends.
		final ArrayList<String> mPriorityData = new ArrayList<String>();
		mPriorityData.add("Low");
		mPriorityData.add("Medium");
		mPriorityData.add("High");

		// Creating adapter for spinner

		mPriorityAdp = new PriorityAdapter(this, mPriorityData);
		mPriority.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Priority can only be picked after a subcategory, judged by the subcategory
				// button no longer showing its placeholder.
				if (!issue_subcategory.getText().equals("Issue Subcategory")) {

					String[] pitems = new String[mPriorityData.size()];
					String[] pitems1 = mPriorityData.toArray(pitems);

					final ContextThemeWrapper cw = new ContextThemeWrapper(
							IssueReportingActivity.this,
							R.style.AlertDialogTheme);

					AlertDialog.Builder alertadd1 = new AlertDialog.Builder(cw);
					alertadd1.setTitle("Select Priority");

					// No item starts checked (-1); picking one stores its index, shows its text on
					// the button and closes the dialog at once.
					alertadd1.setSingleChoiceItems(pitems1, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									mPositionForPriority = position;
									mPriority
									.setText(mPriorityData
											.get(mPositionForPriority));
									dialog.dismiss();

								}
							});
					alertadd1.create().show();
				} else {
					Toast.makeText(IssueReportingActivity.this,
									"Please Select Issue Subcategory",
									Toast.LENGTH_SHORT).show();
				}

			}

		});

		searchbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim never returns null, so the search runs even for an empty plate field.
				LisenceplateNumber = licenceplateno.getText().toString()
						.trim();

				if (LisenceplateNumber != null) {

					validateLicensePlateNumber();
				}
			}
		});

		// Opens the menu without finishing this activity, so back returns to the form.
		mainmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(IssueReportingActivity.this,
						MenuActivity.class);

				startActivity(in);

			}
		});

		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout runs on a background thread behind a non-cancelable progress dialog.
				LogoutHelepr helper = new LogoutHelepr();
				helper.execute();

			}
		});

		// Four branches by mPropertyAdapterVisibilty and mParkingPlateNumberVisibility. Every
		// branch needs an issue type, a subcategory and a priority; the property branch also needs
		// a positive property id and the parking branch a non-empty plate. When a field is
		// missing, a toast names the first one in the order property, issue type, subcategory,
		// plate, priority.
		reportissue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPropertyAdapterVisibilty) {

					Log.e("","selectedPropertId------------" + selectedPropertId);
					if (mParkingPlateNumberVisibility) {
						if (selectedPropertId > 0
								&& !issuetype_spin
								.getText()
								.equals("Select Issue Type")
										&& !issue_subcategory
										.getText()
										.equals("Issue Subcategory")
														&& licenceplateno.getText().toString()
														.trim().length() > 0
														&& !mPriority
														.getText()
														.toString()
														.equals("Select Priority")) {
							// Here a plate search must have run at least once before submitting;
							// whether it found a match does not matter.
							if (mSearchButtonClciked) {

								ReportIsuueHelepr report = new ReportIsuueHelepr();
								report.execute();

								if (mSearchNumberPaleSatatus) {
								}

							} else {
								Toast.makeText(IssueReportingActivity.this,
										"Please click search button to know lisence plate number status",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							if (selectedPropertId == 0) {
								Toast.makeText(IssueReportingActivity.this,
										" please Select  Property",
										Toast.LENGTH_SHORT).show();

							} else if (issuetype_spin
									.getText()
									.equals("Select Issue Type")) {
								Toast.makeText(
										IssueReportingActivity.this,
										"Select Issue Type",
												Toast.LENGTH_SHORT).show();
							} else if (issue_subcategory
									.getText()
									.equals("Issue Subcategory")) {
								Toast.makeText(IssueReportingActivity.this,
										"Select Sub-Issue Type",
										Toast.LENGTH_SHORT).show();
							} else if (licenceplateno.getText().equals(null)
									|| licenceplateno.getText().toString()
									.trim().length() == 0) {
								Toast.makeText(IssueReportingActivity.this,
										"Please Enter Lisence plate number",
										Toast.LENGTH_SHORT).show();
							} else if (mPriority
									.getText()
									.toString()
									.equals("Select Priority")) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Priority",
												Toast.LENGTH_SHORT).show();

							}

						}

					} else {

						if (selectedPropertId > 0
								&& !issuetype_spin
								.getText()
								.equals("Select Issue Type")
										&& !issue_subcategory
										.getText()
										.equals("Issue Subcategory")
														&& !mPriority
														.getText()
														.toString()
														.equals("Select Priority")) {

							ReportIsuueHelepr report = new ReportIsuueHelepr();
							report.execute();

						} else {
							if (selectedPropertId == 0) {
								Toast.makeText(IssueReportingActivity.this,
										"Select  Property", Toast.LENGTH_SHORT)
										.show();
							} else if (issuetype_spin
									.getText()
									.equals("Select Issue Type")) {
								Toast.makeText(
										IssueReportingActivity.this,
										"Select Issue Type",
												Toast.LENGTH_SHORT).show();
							} else if (issue_subcategory
									.getText()
									.equals("Issue Subcategory")) {
								Toast.makeText(IssueReportingActivity.this,
										"Select Issue Subcategory",
										Toast.LENGTH_SHORT).show();
							} else if (mPriority
									.getText()
									.toString()
									.equals("Select Priority")) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Priority",
												Toast.LENGTH_SHORT).show();

							}
						}

					}
				} else {
					if (mParkingPlateNumberVisibility) {
						if (!issuetype_spin
								.getText()
								.equals("Select Issue Type")
										&& !issue_subcategory
										.getText()
										.equals("Issue Subcategory")
												&& licenceplateno.getText()
												.toString().trim().length() > 0
												&& !mPriority
												.getText()
												.toString()
												.equals("Select Priority")) {
							ReportIsuueHelepr report = new ReportIsuueHelepr();
							report.execute();
						} else {

							if (issuetype_spin
									.getText()
									.equals("Select Issue Type")) {
								Toast.makeText(
										IssueReportingActivity.this,
										"Select Issue Type",
												Toast.LENGTH_SHORT).show();
							} else if (issue_subcategory
									.getText()
									.equals("Issue Subcategory")) {
								Toast.makeText(IssueReportingActivity.this,
										"Select Issue Subcategory",
										Toast.LENGTH_SHORT).show();
							} else if (licenceplateno.getText().equals(null)
									|| licenceplateno.getText().toString()
									.trim().length() == 0) {
								Toast.makeText(
										IssueReportingActivity.this,
										"Please Enter License plate number",
												Toast.LENGTH_SHORT).show();
							} else if (mPriority
									.getText()
									.toString()
									.equals("Select Priority")) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Priority",
												Toast.LENGTH_SHORT).show();

							}

						}

					} else {
						// This branch compares the subcategory text ignoring case, while the other
						// branches compare it exactly.
						if (!issuetype_spin
								.getText()
								.equals("Select Issue Type")
										&& !issue_subcategory
										.getText()
										.toString()
										.equalsIgnoreCase("Issue Subcategory")
														&& !mPriority
														.getText()
														.toString()
														.equals("Select Priority")) {
							ReportIsuueHelepr report = new ReportIsuueHelepr();
							report.execute();
						} else {
							// The property check only picks the message here; submitting in this
							// branch does not need a positive property id.
							if (selectedPropertId == 0) {
								Toast.makeText(IssueReportingActivity.this,
										"Select  Property", Toast.LENGTH_SHORT)
										.show();
							} else if (issuetype_spin
									.getText()
									.equals("Select Issue Type")) {
								Toast.makeText(
										IssueReportingActivity.this,
										"Select Issue Type",
												Toast.LENGTH_SHORT).show();
							} else if (issue_subcategory
									.getText()
									.equals("Issue Subcategory")) {
								Toast.makeText(IssueReportingActivity.this,
										"Select Issue Subcategory",
										Toast.LENGTH_SHORT).show();
							} else if (mPriority
									.getText()
									.toString()
									.equals("Select Priority")) {

								Toast.makeText(
										IssueReportingActivity.this,
										"Please Select Priority",
												Toast.LENGTH_SHORT).show();

							}
						}

					}
				}
			}
		});

		selected = false;
		Log.e("", "------------->" + propertyNames);


		// The issue types are a fixed list; the index picked here plus one is sent as the category
		// id, and index 2, Parking, is the one that shows the plate field.
		mIssueTYpArraye = new ArrayList<String>();
		mIssueTYpArraye.add("Security");
		mIssueTYpArraye.add("Maintenance");
		mIssueTYpArraye.add("Parking");
		mIssueTYpArraye.add("General");
		IssueType = new IssueTypeAdapter(this, mIssueTYpArraye);
		issuetype_spin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the dialog first drops the old subcategory choice, so even a dismissed
				// dialog leaves the subcategory to be picked again.
				mSubCatNum = 0;
				issue_subcategory.setText("Issue Subcategory");
				// An issue type needs a property, because the subcategory fetch sends its id.
				if (selectedPropertId > 0) {
					final ContextThemeWrapper cw = new ContextThemeWrapper(
							IssueReportingActivity.this,
							R.style.AlertDialogTheme);

					AlertDialog.Builder alertadd = new AlertDialog.Builder(cw);

					String[] sitems = new String[mIssueTYpArraye.size()];
					String[] sitems1 = mIssueTYpArraye.toArray(sitems);

					alertadd.setTitle("Select Issue Type");
					alertadd.setSingleChoiceItems(sitems1, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int position) {
									posforissuetype = position;

									// Unlocks the subcategory dialog; the fetch started below
									// refills subcategoryNames for the new type.
									isClicked = true;
									Log.e("CLICKED", "clicked---> " + isClicked);
									issuetype_spin.setText(
											mIssueTYpArraye
													.get(posforissuetype),
											TextView.BufferType.EDITABLE);
									selected = true;
									mSubCatNum = posforissuetype;

									// All four types start the subcategory fetch; only Parking
									// shows the plate field and search button, and every other
									// type hides them and clears the plate so no earlier number is
									// sent.
									if (posforissuetype == 0) {
										mSubCatNum = posforissuetype;
										mParkingPlateNumberVisibility = false;
										licenceplateno
										.setVisibility(View.GONE);
										searchbutton.setVisibility(View.GONE);
										reportissue.setText("REPORT ISSUE");
										licenceplateno.setText("");

										IssueSubCategiryHelper h = new IssueSubCategiryHelper();
										h.execute();

									} else if (posforissuetype == 1) {
										mParkingPlateNumberVisibility = false;
										licenceplateno
										.setVisibility(View.GONE);
										licenceplateno.setText("");
										searchbutton.setVisibility(View.GONE);
										reportissue.setText("REPORT ISSUE");
										IssueSubCategiryHelper h = new IssueSubCategiryHelper();
										h.execute();

									} else if (posforissuetype == 2) {
										licenceplateno.setText("");
										mParkingPlateNumberVisibility = true;
										licenceplateno
										.setVisibility(View.VISIBLE);
										searchbutton.setVisibility(View.VISIBLE);
										reportissue.setText("REPORT ISSUE");
										IssueSubCategiryHelper h = new IssueSubCategiryHelper();
										h.execute();

									} else if (posforissuetype == 3) {
										licenceplateno.setText("");
										mParkingPlateNumberVisibility = false;
										licenceplateno
										.setVisibility(View.GONE);
										searchbutton.setVisibility(View.GONE);
										reportissue.setText("REPORT ISSUE");
										IssueSubCategiryHelper h = new IssueSubCategiryHelper();
										h.execute();

									}

									dialog.dismiss();

								}
							});
					alertadd.create().show();

				} else {
					Toast.makeText(IssueReportingActivity.this,
							"Please Select Property Name", Toast.LENGTH_SHORT)
							.show();
				}

			}

		});

		issue_subcategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens only after an issue type was picked; isClicked is cleared again if that
				// type's subcategories failed to load.
				if (isClicked) {
					if (mSubCatNum >= 0) {
						// A fresh selection list and no pre-checked rows each time, so earlier
						// picks are not carried over unless confirmed again.
						mSelectedItems = new ArrayList<String>();
						String[] mitems = new String[subcategoryNames.size()];
						String[] mitems1 = subcategoryNames.toArray(mitems);

						final ContextThemeWrapper cw = new ContextThemeWrapper(
								IssueReportingActivity.this,
								R.style.AlertDialogTheme);

						AlertDialog.Builder alertadd1 = new AlertDialog.Builder(
								cw);
						alertadd1.setTitle("Select Sub Category");

						alertadd1
						.setMultiChoiceItems(
								mitems1,
								null,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which, boolean isChecked) {
										// A checked row adds the id at the same index in mSid1,
										// e.g. checking row 1 adds mSid1.get(1); unchecking
										// removes it again.
										if (isChecked) {
											// If user select a item then add it in selected items
											mSelectedItems
											.add(""
													+ mSid1.get(which));
										} else if (mSelectedItems
												.contains(mSid1
												.get(which))) {
											// Else if the item is already in
											// array then remove it
											mSelectedItems.remove(mSid1
													.get(which));
										}
									}
								})
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// With nothing checked, OK keeps the button text and
												// issuesubcategories unchanged. Otherwise the button
												// shows e.g. "Parking Subcategory", which no longer
												// equals the placeholder, and the ids are joined as
												// "4, 7".
												if (mSelectedItems.size() > 0) {
													issue_subcategory
													.setText(issuetype_spin
															.getText()
															.toString()
															+ " Subcategory");
													Log.v("mselecteditems",
															""
																	+ mSelectedItems
																	.toString());
													issuesubcategories = TextUtils
															.join(", ",
																	mSelectedItems);
												}
												Log.v("str", ""
														+ issuesubcategories);

											}
										})
										.setNegativeButton(
												"CANCEL",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														Log.v("CLICKED ON CANCEL",
																"BUTTON");
													}
												}).create().show();

					}
				} else {
					Toast.makeText(IssueReportingActivity.this,
							"Please select Issue Type", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	protected void validateLicensePlateNumber() {

		// Reads the trimmed plate into the shared field that SearchHelepr passes to searchParking.
		LisenceplateNumber = licenceplateno.getText().toString().trim();
		SearchHelepr helper = new SearchHelepr();
		helper.execute();

	}

	/**
	 * @param host
	 * @param username
	 * @param password
	 * @param port
	 * @return status
	 * @description connect to specified host with user id and password,
	 *              upload the selected file and disconnect
	 */

	public boolean ftpConnect(String host, String username, String password,
			int port) {
		try {
			mFTPClient.connect(host, port);
			Log.e(TAG, "Connecting to the ftp server host name-----------"
					+ host);
			Log.e(TAG, "Connecting to the ftp server port number----------"
					+ port);

			// Continues only when the server's reply after connecting is a positive completion
			// code; otherwise the method falls through to false.
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				boolean login = mFTPClient.login(username, password);
				Log.e(TAG, "Connect    connection--------" + login);

				// Binary mode keeps image and video bytes unchanged; passive mode has the client
				// open the data connection.
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFTPClient.enterLocalPassiveMode();
				// The working directory is only logged.
				ftpGetCurrentWorkingDirectory();
				Log.e("", "srcFilePath--------" + srcFilePath);
				// Stores the file under its local file name, e.g. ".../MyDir/Par_<millis>_57.jpg"
				// becomes "Par_<millis>_57.jpg" in desDirectory.
				boolean uploaded = ftpUpload(srcFilePath, audioName(srcFilePath), desDirectory);

				// Each call closes its connection after the single upload.
				ftpDisconnect();
				if (dialog_ira != null) {
					dialog_ira.dismiss();
				}
				// True only when both the login and the upload succeeded.
				return login && uploaded;
			}
		} catch (Exception e) {
			// Any exception, including a failed connect, ends in false.
			Log.e(TAG,
					"Error: could not connect to host--------------------> "
							+ host);
		}

		return false;
	}

	/**
	 * @return status
	 * @description Disconnect from the FTP server
	 */
	public boolean ftpDisconnect() {
		// Logs out and then closes the socket; any failure along the way returns false.
		boolean status = false;
		try {
			mFTPClient.logout();
			mFTPClient.disconnect();
			status = true;
			Log.e(TAG, "logout the server--------------------> " + mFTPClient);
		} catch (Exception e) {
			Log.d(TAG, "Error occurred while disconnecting from ftp server.");
		}
		return status;
	}

	/**
	 * @return working dir
	 * @description get current working directory from the server
	 */
	public String ftpGetCurrentWorkingDirectory() {
		// Returns null when the server call fails.
		String workingDir = null;
		try {
			workingDir = mFTPClient.printWorkingDirectory();
			Log.e(TAG, "current working directory." + workingDir);
		} catch (Exception e) {
			Log.d(TAG, "Error: could not get current working directory.");
		}

		return workingDir;
	}

	/**
	 * @param srcFilePath
	 * @param desFileName
	 * @param desDirectory
	 * @return status
	 * @description upload file to specified path with specific name
	 */

	public boolean ftpUpload(String srcFilePath, String desFileName,
			String desDirectory) {
		boolean status = false;
		try {
			// The local file is opened first, so a missing file throws into the catch and returns
			// false before any remote directory change.
			FileInputStream srcFileStream = new FileInputStream(srcFilePath);
			Log.e(TAG, "file upload to server directory " + desDirectory);

			// Nothing is stored when the directory change fails, and the method returns false.
			if (ftpChangeDirectory(desDirectory)) {
				status = mFTPClient.storeFile(desFileName, srcFileStream);
				Log.e(TAG, "server directory status is------" + status);
			}
			srcFileStream.close();

		} catch (Exception e) {
			Log.d(TAG, "upload failed");
			if (dialog_ira != null) {
				dialog_ira.hide();
			}
		}
		return status;

	}

	/**
	 * @param desDirectory
	 * @return status
	 * @description change directory of the folder
	 */
	public boolean ftpChangeDirectory(String desDirectory) {
		// The initial true is always replaced, by the server's answer or by false on an exception.
		boolean status = true;

		try {
			status = mFTPClient.changeWorkingDirectory(desDirectory);
			if (status) {
				Log.e(TAG, "Change directory to" + desDirectory);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error: could not change directory to" + desDirectory);
			status = false;
		}

		return status;
	}

	/**
	 * @param srcFilePath
	 * @return byteImage
	 * @throws FileNotFoundException converting image to byte array
	 */
	public byte[] readInFile(String srcFilePath) throws FileNotFoundException {
		// Decodes the file into a Bitmap and re-encodes it as JPEG at quality 100, so any
		// decodable image format comes back as JPEG bytes.
		byte[] byteImage = null;

		{
			File imagefile = new File(srcFilePath.toString());

			System.out.println("pathe isssssssss" + srcFilePath);
			FileInputStream fis = new FileInputStream(imagefile);

			Bitmap bi = BitmapFactory.decodeStream(fis);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bi.compress(CompressFormat.JPEG, 100, baos);
			byteImage = baos.toByteArray();
			return byteImage;
		}

	}

	/**
	 * Resolves the picked or captured image/video and uploads it
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results with RESULT_OK are handled; a cancelled picker leaves every slot untouched.
		if (resultCode == RESULT_OK
				&& requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
			final boolean isCamera;
			// a camera app may hand back an empty intent: its file is the output uri
			if (data == null || data.getData() == null) {
				isCamera = true;
			} else {
				final String action = data.getAction();
				// A gallery pick returns a data Uri without an action, while a camera app that
				// returns one uses the capture action.
				if (action == null) {
					isCamera = false;
				} else {
					isCamera = action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}
			if (isCamera) {
				Uri selectedImageUri = outputFileUri;
				// For the file Uri of a camera shot no content provider answers, the query gives a
				// null cursor, and getPath falls back to the Uri's own path.
				srcFilePath = getPath(selectedImageUri);

				Log.v("selectedimageuri", "is" + outputFileUri);
				Log.v("srcFilePath", "is" + srcFilePath);

				// An upload starts only when a local path was resolved.
				if (srcFilePath != null) {
					FTPHelper fhelper = new FTPHelper(this);
					fhelper.execute();
				}
			} else {
				// A picked item's content Uri is resolved through the media store's DATA column.
				Uri selectedImageUri = data == null ? null : data.getData();
				srcFilePath = getPath(selectedImageUri);

				Log.v("selectedimageuri", "is" + selectedImageUri);
				Log.v("srcFilePath", "is" + srcFilePath);

				if (srcFilePath != null) {
					FTPHelper fhelper = new FTPHelper(this);
					fhelper.execute();
				}
			}
		}

		if (resultCode == RESULT_OK && requestCode == VIDEO_REQUEST_CODE) {

			final boolean isCamer;
			// a camera app may hand back an empty intent: its file is the output uri
			if (data == null || data.getData() == null) {
				isCamer = true;
			} else {
				final String action = data.getAction();
				if (action == null) {
					isCamer = false;
				} else {
					isCamer = action
							.equals(MediaStore.ACTION_VIDEO_CAPTURE);
				}
			}
			if (isCamer) {
				Uri selectedImageUri = outputVideoFileUri;
				// Video results resolve through the video store's DATA column instead.
				srcFilePath = getVideoPath(selectedImageUri);

				Log.v("selectedimageuri", "is" + outputFileUri);
				Log.v("srcFilePath", "is" + srcFilePath);

				if (srcFilePath != null) {
					FTPHelper fhelper = new FTPHelper(this);
					fhelper.execute();
				}
			} else {
				Uri selectedImageUri = data == null ? null : data.getData();
				srcFilePath = getVideoPath(selectedImageUri);

				Log.v("selectedimageuri", "is" + selectedImageUri);
				Log.v("srcFilePath", "is" + srcFilePath);

				if (srcFilePath != null) {
					FTPHelper fhelper = new FTPHelper(this);
					fhelper.execute();
				}

			}

		}

	}

	/**
	 * Get file name from path of image
	 *
	 * @param path
	 * @return Image Name
	 */
	public String imageName(String path) {
		Log.e("ImageName", "" + path);
		String str = null;
		// Keeps the text after the last slash: "/mnt/sdcard/a.jpg" gives "a.jpg", a path without a
		// slash comes back whole because lastIndexOf gives -1, and null gives null.
		if (path != null) {
			int index = path.lastIndexOf('/');
			Log.e("", "index-" + index);
			str = path.substring(index + 1, path.length());
			Log.e("", "substring-" + str);
		}

		return str;

	}

	/**
	 * Get file name from path of Audio
	 *
	 * @param path
	 * @return Audio Name
	 */
	public String audioName(String path) {
		String str = null;
		// Same rule as imageName.
		if (path != null) {
			int index = path.lastIndexOf('/');
			Log.e("", "index-" + index);
			str = path.substring(index + 1, path.length());
			Log.e("", "substring-" + str);
		}

		return str;

	}

	/**
	 * Get file name from path of Video
	 *
	 * @param path
	 * @return Video Name
	 */
	public String videoName(String path) {
		String str = null;
		// Same rule as imageName.
		if (path != null) {
			int index = path.lastIndexOf('/');
			Log.e("", "index-" + index);
			str = path.substring(index + 1, path.length());
			Log.e("", "substring-" + str);
		}

		return str;

	}

	/**
	 * Get path from uri
	 *
	 * @param uri
	 * @return filepath
	 */
	public String getPath(Uri uri) {
		// Asks the resolver for the DATA column of the Uri; when no cursor comes back, the Uri's
		// own path is used, as happens for file Uris.
		String[] projection = {MediaStore.Images.Media.DATA,};
		Cursor cursor = getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor == null)
			return uri.getPath();

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads the first row only.
		cursor.moveToFirst();
		String selctedfilepath = cursor.getString(column_index);
		return selctedfilepath;

	}

	/**
	 * Same lookup as getPath, but through the video store's DATA column; called for results of the
	 * video chooser.
	 */
	public String getVideoPath(Uri uri) {
		String[] projection = {MediaStore.Video.Media.DATA,};
		Cursor cursor = getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor == null)
			return uri.getPath();

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		String selctedfilpath = cursor.getString(column_index);
		return selctedfilpath;

	}

	/**
	 * @param strArr
	 * @return list
	 * @description convert String Array to ArrayList
	 */

	public static ArrayList<String> convertStringArrayToArraylist(String[] strArr) {
		// A null array makes the loop throw a NullPointerException; an empty one gives an empty
		// list.
		ArrayList<String> stringList = new ArrayList<String>();
		for (String s : strArr) {
			stringList.add(s);
		}
		return stringList;
	}

	/**
	 * @return current system time in seconds
	 */
	public String timestamp() {
		// Whole seconds since the epoch; integer division drops the milliseconds, so 1700000000999
		// ms gives "1700000000".
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		return ts;
	}

	/**
	 * This method will connect to the server and get the subcategories of
	 * an issue type for a property.
	 */
	public void IssueSub(String CId, String propetyId) {
		// Runs on IssueSubCategiryHelper's background thread.
		try {
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// The stored text is only logged.
			String restoredText = prefs.getString("text", null);
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=get_subcategories");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Posts the property id and the category id as form fields.
			nvps.add(new BasicNameValuePair("prop_id", propetyId));

			nvps.add(new BasicNameValuePair("cid", (CId)));
			Log.e("", "--------------------->" + nvps
					+ "------------>restoredText------->" + restoredText
					+ "DataHandler.ID" + DataHandler.ID);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler myExampleHandler = new DataHandler();
			xr.setContentHandler(myExampleHandler);

			// The whole response is read into mSb1 in 512-byte chunks before parsing.
			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			// mSid1 and subcategoryNames are bound to the handler's lists before the parse runs;
			// the subcategory dialog reads them index for index.
			mSid1 = myExampleHandler.mSid;
			Log.e("", "mSid1---->" + mSid1);
			subcategoryNames = myExampleHandler.mSData;
			Log.e("", "subcategoryNames---->" + subcategoryNames);
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));

			Log.e(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
		} catch (Exception e) {

			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
			// On any failure subcategoryNames becomes null, which the helper's onPostExecute
			// reports and answers by clearing isClicked.
			subcategoryNames = null;
		}

	}

	/**
	 * This method will connect to the server and report a new issue.
	 */
	public void reportIssue(String pro_id, String cat_id, String subCat_id,
			String isu_desc, String report_user_id, String attach1,
			String attach2, String attach3, String vehicle_plateNum,
			String time, String Priority) {
		// Coordinates go out as decimal strings, "0.0" for both when no location was read.
		String lang = Double.toString(mLongitude);
		String latt = Double.toString(mLatitude);
		Log.v("latt", "is :" + latt);
		Log.v("lang", "is :" + lang);
		Log.v("mLatitude", "is :" + mLatitude);
		Log.v("mLongitude", "is :" + mLongitude);
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=add_issue");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("prop_id", pro_id));

			nvps.add(new BasicNameValuePair("cat_id", cat_id));

			nvps.add(new BasicNameValuePair("subcat_id", (subCat_id)));

			nvps.add(new BasicNameValuePair("issue_desc", (isu_desc)));

			nvps.add(new BasicNameValuePair("reported_user_id",
					(report_user_id)));

			// Attachment fields carry file names only; the files themselves went up earlier over
			// FTP.
			nvps.add(new BasicNameValuePair("attach1", (attach1)));

			nvps.add(new BasicNameValuePair("attach2", (attach2)));

			nvps.add(new BasicNameValuePair("attach3", (attach3)));

			nvps.add(new BasicNameValuePair("latt", latt));

			nvps.add(new BasicNameValuePair("lang", lang));

			nvps.add(new BasicNameValuePair("vehicle_plate_no",
					vehicle_plateNum));

			nvps.add(new BasicNameValuePair("priority", Priority));

			nvps.add(new BasicNameValuePair("time", (time)));

			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory issuespf = SAXParserFactory.newInstance();
			SAXParser issuesp = issuespf.newSAXParser();
			XMLReader issuexr = issuesp.getXMLReader();
			DataHandler myExampleHandler = new DataHandler();
			issuexr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			// The body is fully buffered in mSb1, then parsed from a UTF-8 byte stream.
			issuexr.parse(new InputSource(new ByteArrayInputStream(mSb1
					.toString().getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			// The result is read from the static DataHandler.IssueResponce after the parse; an
			// exception skips this, so the field keeps its earlier value.
			issueResponceFromServer = DataHandler.IssueResponce;
			Log.e("", "issueResponceFromServer" + issueResponceFromServer);

		} catch (Exception e) {

			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}

	/**
	 * This method will connect to the server and " get the response of search
	 * details".
	 */
	public void searchParking(String licnum) {
		// Reset first so that a failed request leaves 0, which SearchHelepr shows as no match.
		mSerchResult = 0;
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=lic_no_history");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("lic", licnum));
			Log.e("", "Params--------->" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.e("", "data in scal lisence plate num for person details"
					+ myExampleHandler.mData);
			Log.e("", "data in scal lisence plate num for history"
					+ myExampleHandler.mData_log);
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			// The number of person records parsed decides the outcome: any count above 0 counts as
			// found.
			mSerchResult = myExampleHandler.mData.size();

		} catch (Exception e) {

			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}

	/**
	 * This method connects to the server and calls the logout service.
	 * @param empid
	 * @param time
	 * @param logid
	 */
	void logoutService(String empid, String time, String logid) {
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=logout");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));
			Log.e("", "Params--------->" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));

			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			// Read from the static SearchDataHandler.mLgoutStatus; if the request throws,
			// mLogoutResult keeps its earlier value, 0 at first.
			mLogoutResult = SearchDataHandler.mLgoutStatus;

		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
		}

	@Override
	public void onBackPressed() {
		// super finishes this activity, then the menu is opened in its place.
		super.onBackPressed();
		Intent mIntent = new Intent(IssueReportingActivity.this,
				MenuActivity.class);
		startActivity(mIntent);
		finish();
	}

	/**
	 * This method is used to show the progress dailog
	 */
	void proGressDialoguelogout() {
		// Not cancelable, so back does not close it; the key listener also consumes the first
		// search key press and a long-pressed menu key by returning true for them.
		mProgress_logout = new ProgressDialog(this);
		mProgress_logout.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress_logout.setMessage("Loging out...");
		mProgress_logout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
			}
		});
		mProgress_logout.setCancelable(false);
		mProgress_logout.show();

	}

	/**
	 * This method is used to show the progress dailog
	 */
	void proGressDialogue_property() {
		// Same non-cancelable setup as the logout dialog, shown while the property list loads.
		mProgress_PropertNames = new ProgressDialog(this);
		mProgress_PropertNames.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress_PropertNames.setMessage("Loading...");
		mProgress_PropertNames.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
			}
		});
		mProgress_PropertNames.setCancelable(false);
		mProgress_PropertNames.show();

	}

	/**
	 * This method is used to show the progress dailog
	 */
	void proGressDialogueForSubCat() {
		// Same setup, shown while subcategories load.
		mProgress_SubCatogity = new ProgressDialog(this);
		mProgress_SubCatogity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress_SubCatogity.setMessage("Loading...");
		mProgress_SubCatogity.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
			}
		});
		mProgress_SubCatogity.setCancelable(false);
		mProgress_SubCatogity.show();

	}

	/**
	 * This method is used to show the progress dailog
	 */
	void proGressDialogueFtpConnection() {
		// Same setup, shown while an attachment uploads.
		mProgress_FtpConnection = new ProgressDialog(this);
		mProgress_FtpConnection.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress_FtpConnection.setMessage("Loading...");
		mProgress_FtpConnection.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
			}
		});
		mProgress_FtpConnection.setCancelable(false);
		mProgress_FtpConnection.show();

	}


	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still showing so none stays attached to the destroyed
		// window, and drops the references.
		super.onDestroy();
		if (mProgress_SubCatogity != null) {
			if (mProgress_SubCatogity.isShowing()) {
				mProgress_SubCatogity.dismiss();
			}
			if (mProgress_SubCatogity != null) {
				mProgress_SubCatogity = null;
			}
		}
		if (mProgress_FtpConnection != null) {
			if (mProgress_FtpConnection.isShowing()) {
				mProgress_FtpConnection.dismiss();
			}
			if (mProgress_FtpConnection != null) {
				mProgress_FtpConnection = null;
			}
		}

		if (mProgress_PropertNames != null) {
			if (mProgress_PropertNames.isShowing()) {
				mProgress_PropertNames.dismiss();
			}
			if (mProgress_PropertNames != null) {
				mProgress_PropertNames = null;
			}
		}

		if (mProgress_logout != null) {
			if (mProgress_logout.isShowing()) {
				mProgress_logout.dismiss();
			}
			if (mProgress_logout != null) {
				mProgress_logout = null;
			}
		}

	}

	/**
	 * This class call logout service over back ground thread
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the stored USERID and LOGID, "0" when missing, with the current time in
			// seconds.
			logoutService(mPreference.getPreference("USERID", "0").toString()
					.trim(), timestamp(), mPreference.getPreference("LOGID", "0")
					.toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mProgress_logout != null) {
				if (mProgress_logout.isShowing()) {
					mProgress_logout.dismiss();
				}
			}

			// Only status 1 clears the stored login state and returns to MainActivity; any other
			// result keeps the user here with no message.
			if (mLogoutResult == 1) {

				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				AlertPreference aPreference = new AlertPreference(
						IssueReportingActivity.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");

				Intent lout = new Intent(IssueReportingActivity.this,
						MainActivity.class);

				startActivity(lout);
				finish();

			}

		}

		/**
		 * The dialog is shown on the UI thread before the request starts and dismissed in
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			proGressDialoguelogout();

		}

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit in the property box clears the chosen property and resets the issue type and
		// subcategory buttons, so a property must be picked from the suggestions again. Picking a
		// suggestion first replaces the text, firing this, and then calls onItemClick, which sets
		// the id again.
		selectedPropertId = 0;
		issuetype_spin = (Button) findViewById(R.id.issue_type_spinner);
		issuetype_spin.setText("Select Issue Type");
		issue_subcategory.setText("Issue Subcategory");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		pos = position;
		// The property is found by the box's text rather than by position, because position counts
		// rows of the filtered suggestion list; typing "Oak" may put a property at position 0 that
		// sits elsewhere in propertyNames. properties and propertyNames share indexes.
		String pname = Propertyname.getText().toString();
		int index = propertyNames.indexOf(pname);
		selectedPropertId = properties.get(index).getId();
		Toast.makeText(getBaseContext(),
				"Position:" + position + " property name:"
						+ parent.getItemAtPosition(position)
						+ "selectedPropertId :" + selectedPropertId,
						Toast.LENGTH_LONG).show();
		issuetype_spin = (Button) findViewById(R.id.issue_type_spinner);

		issuetype_spin.setText("Select Issue Type");

		Log.d("AutocompleteContacts", "Position:" + position + " Month:"
				+ parent.getItemAtPosition(position));

		// Hides the keyboard once a property is chosen.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.Propertyname.getWindowToken(), 0);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// get location of user
	private void getCurrentLocation() {
		// Takes one reading; if GPSTracker cannot get a location, both coordinates stay 0.
		GPSTracker gpsTracker = new GPSTracker(IssueReportingActivity.this);
		if (gpsTracker.canGetLocation()) {
			mLatitude = gpsTracker.getLatitude();
			mLongitude = gpsTracker.getLongitude();
		}

	}

	class SearchHelepr extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the search on a background thread; the flag is set even when the request
			// failed.
			searchParking(LisenceplateNumber);
			mSearchButtonClciked = true;
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shows a tick for a match and a cross otherwise, and records the same result.
			if (mSerchResult > 0) {

				searchbutton
				.setBackgroundResource(R.drawable.tick_icon);

				mSearchNumberPaleSatatus = true;
			} else {
				mSearchNumberPaleSatatus = false;

				searchbutton
				.setBackgroundResource(R.drawable.cross_icon);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Toast.makeText(IssueReportingActivity.this,
					"checking for Licence plate number", Toast.LENGTH_SHORT)
					.show();

		}

	}

	class ReportIsuueHelepr extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Collects the form on the background thread and posts it in one request.
			String report_user_id = mPreference.getPreference("USERID", "0")
					.toString().trim();
			Log.e("", "propid-->" + selectedPropertId);
			Log.e("", "mSubCatNum-->" + mSubCatNum);
			Log.v("", "lisencenum-->" + licenceplateno);

			// cat_id is the issue type index plus one and priority the list index, so Parking at
			// High goes out as "3" and "2"; attachments go out as bare file names.
			reportIssue(/* pro_id */selectedPropertId + "",

					(mSubCatNum + 1) + "",

					issuesubcategories,

					IssueDesc.getText().toString().trim(),

					report_user_id,
					imageName(srcFilePath1),
					audioName(srcFilePath2),
					videoName(srcFilePath3),
					licenceplateno.getText().toString().trim(),

					timestamp(),
					mPositionForPriority + "");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success or not, the form closes and the menu opens; a value other than 0 or 1 shows
			// no toast.
			if (issueResponceFromServer == 0) {
				Toast.makeText(IssueReportingActivity.this, "fail",
						Toast.LENGTH_SHORT).show();
			} else if (issueResponceFromServer == 1) {
				Toast.makeText(IssueReportingActivity.this,
						"Issue Report Done", Toast.LENGTH_SHORT).show();
			}

			startActivity(new Intent(IssueReportingActivity.this,
					MenuActivity.class));
			finish();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(IssueReportingActivity.this, "Issue Reporting",
					Toast.LENGTH_LONG).show();

		}

	}

	class IssueSubCategiryHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the issue type index plus one as cid, together with the property id.
			IssueSub("" + (mSubCatNum + 1), "" + selectedPropertId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Log.e("", "--------->in async" + String.valueOf(subcategoryNames));
			if (mProgress_SubCatogity != null) {
				if (mProgress_SubCatogity.isShowing()) {
					mProgress_SubCatogity.dismiss();
					mProgress_SubCatogity = null;
				}
			}
			issue_subcategory = (Button) findViewById(R.id.issue_subcat_spinner);
			// A failed load clears isClicked so the subcategory dialog stays locked until an issue
			// type is picked again.
			if (subcategoryNames == null) {
				// the subcategories did not load: the issue type must be chosen again
				isClicked = false;
				Toast.makeText(getApplicationContext(),
						"Some thing Went Wrong", Toast.LENGTH_SHORT).show();
			}

			IssueSubCat = new IssueSubCatogiryAdapter(
					IssueReportingActivity.this, subcategoryNames);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			proGressDialogueForSubCat();

		}

	}

	/**
	 * Task can do xml parsing in the background thread populate the property
	 * name in spinner
	 */
	class APIcall_property extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);

			// The autocomplete is wired only when names loaded; otherwise the box stays without
			// suggestions and without the TextWatcher.
			if (propertyNames.size() != 0) {

				padapter = new PAdapterHelper(IssueReportingActivity.this,propertyNames);

				items = new String[propertyNames.size()];
				items = propertyNames.toArray(items);
				// The TextWatcher is added here, after the list exists, so typing before then does
				// not reset the selection.
				Propertyname.addTextChangedListener(IssueReportingActivity.this);

				Propertyname.setAdapter(new ArrayAdapter<String>(
						IssueReportingActivity.this,
						android.R.layout.select_dialog_item, items));
				Propertyname.setOnItemSelectedListener(IssueReportingActivity.this);
				Propertyname.setOnItemClickListener(IssueReportingActivity.this);

			}

			if (mProgress_PropertNames != null) {
				if (mProgress_PropertNames.isShowing()) {
					mProgress_PropertNames.dismiss();
					if (mProgress_PropertNames != null) {
						mProgress_PropertNames = null;
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			proGressDialogue_property();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				URL sourceUrl = new URL(URLStrings.propertyget);
				// propertyNames gets a fresh list before the parse; the handler fills it and
				// properties, and onItemClick relies on both keeping the same order.
				propertyNames = new ArrayList<String>();
				PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(
						properties, propertyNames);
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(sourceUrl.openStream()));
				Log.e("IssuereportingActivity", "properties size"
						+ properties.size());
				proId = myXMLHandler.propertyId;

			} catch (Exception e) {
				// A parse failure is only printed; whatever was added before it stays, and
				// onPostExecute decides by the list size.
				System.out.println("XML Pasing Excpetion = " + e);
			}

			return propertyNames;

		}

	}

	/**
	 * Task can do xml parsing in the background thread Populate the Issue Type
	 * Spinner through this task.
	 */
	class APIcall_issues extends AsyncTask<String, Void, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				System.out.println("iam in api call Issuetypelist try block");
				SAXParserFactory spfi = SAXParserFactory.newInstance();
				SAXParser spi = spfi.newSAXParser();
				XMLReader xri = spi.getXMLReader();

				// Loads issue types from the URLStrings.issue_type feed into issuetypes and
				// issues.
				URL sourceUrli = new URL(URLStrings.issue_type);
				issuetypes = new ArrayList<String>();
				IssuesXmlHandler MyissuesXMLHandler = new IssuesXmlHandler(
						issuetypes, issues);
				xri.setContentHandler(MyissuesXMLHandler);
				xri.parse(new InputSource(sourceUrli.openStream()));
				Log.d("IssuereportingActivity", "properties size"
						+ issues.size());

			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			}

			return issuetypes;

		}

	}

	/**
	 * Uploads srcFilePath over FTP on a background thread. The CustomAsyncTask hooks move the
	 * progress dialog across activity instances: it is dropped when the activity detaches on save
	 * and shown again when a new instance attaches.
	 */
	class FTPHelper extends CustomAsyncTask<Void, Void, Void> {
		/**
		 * Result of ftpConnect, read in onPostExecute.
		 */
		boolean uploaded = false;

		public FTPHelper(IssueReportingActivity activity) {
			super(activity);

		}

		@Override
		protected Void doInBackground(Void... params) {

			uploaded = ftpConnect(host, username, password, port);
			return null;

		}

		@Override
		protected void onActivityDetached() {
			if (mProgress_FtpConnection != null) {
				mProgress_FtpConnection.dismiss();
				mProgress_FtpConnection = null;
			}

		}

		@Override
		protected void onActivityAttached() {
			proGressDialogueFtpConnection();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				// Store the uploaded path in the slot whose button was pressed;
				// a failed upload leaves the slot as it was
				if (!uploaded) {
					Toast.makeText(getApplicationContext(),
							"Some thing Went Wrong", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(attachIndex1) == pickedAttachIndex) {
					srcFilePath1 = srcFilePath;
				} else if (Integer.parseInt(attachIndex2) == pickedAttachIndex) {
					srcFilePath2 = srcFilePath;
				} else if (Integer.parseInt(attachIndex3) == pickedAttachIndex) {
					srcFilePath3 = srcFilePath;
				}
				if (uploaded) {
					// Turns the one-based slot into the et_list index, e.g. slot 3 writes to
					// et_list.get(2); pickedAttachIndex itself is lowered, so it no longer holds
					// the slot number afterward.
					pickedAttachIndex--;
					et_list.get(pickedAttachIndex).setText("" + imageName(srcFilePath));
				}

				if (mProgress_FtpConnection != null) {
					if (mProgress_FtpConnection.isShowing()) {
						mProgress_FtpConnection.dismiss();
						mProgress_FtpConnection = null;
					}
				}
				// Releases the orientation lock taken in onPreExecute.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Some thing Went Wrong", 1111).show();

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Lock the current orientation while the upload runs
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}

			// onPostExecute or onActivityDetached dismisses this dialog again.
			proGressDialogueFtpConnection();

		}

	}

}
