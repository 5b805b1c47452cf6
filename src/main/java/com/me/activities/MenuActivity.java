/*
 * Runs the main menu screen shown after login. onCreate schedules a repeating alarm broadcast to
 * ServiceForGetNotificationUpdate, adds up the two notification counts kept in preferences, and
 * takes a GPS fix. If the activity was started with the CHECK extra, it also posts the last QR
 * scan in the background. The buttons open other screens, while the break toggle and logout post
 * form data on AsyncTasks and parse the XML reply with SearchDataHandler. That handler's static
 * mLgoutStatus is copied into mBreakResult, mLogoutResult or mQrResult, and onPostExecute treats 1
 * as success. A ten-second Timer refreshes the badge on the UI thread and plays the notification
 * sound when the count grows; onDestroy cancels the timer and dismisses any open dialog.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raltaren.constants.MHConstants;
import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MenuActivity extends Activity {
	// Member variables
	private Button reportanIssue = null;
	private Button viewIssueHistory = null;
	private Button parkingLog = null;
	private Button scanLicensePlate = null;
	private Button parkingRules = null;
	private Button changePassword = null;
	private Button logout = null;
	private Button qrscan = null;
	/**
	 * Badge whose text is the last shown notification total; the timer parses that text back to
	 * detect growth.
	 */
	private Button AdminNotificationCount = null;
	private Button adminnotificationAttachement=null;
	/**
	 * Checked after a click sends "breakout" and enables the menu; unchecked sends "breakin" and
	 * disables it.
	 */
	private ToggleButton startBreak = null;
	private ProgressDialog mPostDialog_logout = null;
	private ProgressDialog mPostDialog_menuitems = null;
	private ProgressDialog mPostDialog_break = null;
	ApplicationPreferences mPreference = null;
	/**
	 * Result fields start at 0 and are set from SearchDataHandler.mLgoutStatus after a reply is
	 * parsed; only the value 1 counts as success in the onPostExecute checks.
	 */
	int mLogoutResult = 0;
	int mBreakResult = 0;
	int mQrResult = 0;
	private String mBreakServiceType = null;
	/**
	 * Both coordinates at 0 mean no GPS fix, and SendScannedData then sends the first MHConstants
	 * coordinate values instead.
	 */
	double mLongitude = 0;
	double mLatitude = 0;

	private Button adminNotfication = null;
	private LocationManager locManager = null;

	/**
	 * Response buffer for logoutserivce and breakservice; each call starts a fresh builder before
	 * reading.
	 */
	private StringBuilder mSb1;
	

	/**
	 * Sum of the NotificationCount and NotificationCountForProperty preferences, recomputed by
	 * every callService call.
	 */
	int notifycounter;
	Animation animBounce;
	

	private StringBuilder mGeoBufer = null;

	


	ArrayList<Hashtable<String, String>> mNotificationData = null;
	String mCountNotification = null;
	private ApplicationStatus mAppStatus;

	private ImageView attachment_icon;

	String lang;
	String latt;

	Double langs;

	Double latts;

	private StringBuilder mQrBuffer;

	/**
	 * Copy of the boolean "CHECK" extra; true means a QR scan result is waiting to be sent.
	 */
	private boolean mIntentFlag = false;

	/**
	 * Created in timerDelayForDataUpdate and cancelled in onDestroy.
	 */
	private Timer timer = null;

	/**
	 * Fallback for the UserName preference lookup; nothing in this class assigns it, so the
	 * fallback is null.
	 */
	String mUserName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		
		animBounce =AnimationUtils.loadAnimation(this, R.anim.bounce);
		mAppStatus = ApplicationStatus.getApplicationStatus();
		mCountNotification = mAppStatus.getmAdminNotifCount();
		
		startBreak = (ToggleButton) findViewById(R.id.startbreak);

		// Preferences must exist before callService, which reads the notification counts from
		// them.
		mPreference = new ApplicationPreferences(getApplicationContext());
		String uid=mAppStatus.getEmpId();
		
		// Schedules the alarm and fills notifycounter; the second call below replaces this alarm
		// rather than adding one, because the same PendingIntent is reused.
		callService();
		// Integer.parseInt throws on non-numeric text, so both preferences must hold plain
		// integers; for example "3" and "2" give a total of 5.
		int employnotifi=Integer.parseInt(mPreference.getPreference("NotificationCount", "0"));
		int propnotifi=Integer.parseInt(mPreference.getPreference("NotificationCountForProperty", "0"));
		notifycounter=employnotifi+propnotifi;
		// The fix is taken before SendScannedData runs, so its coordinates can be used for a
		// pending scan.
		getCurrentLocation();
		// selectedPropertId must be set before the QR button or the settings menu item decides
		// where to route.
		checkpropertyname();
		
		Intent i=getIntent();
		Bundle b=i.getExtras();
		// getExtras returns null when the launching intent carried no extras, so the CHECK flag is
		// only read when a Bundle exists.
		if(b!=null)
		{
			mIntentFlag=b.getBoolean("CHECK");
		if(mIntentFlag)
		{
		
			mIntentFlag=false;
			SendScannedData QRData = new SendScannedData();
			QRData.execute();
			
		}
		}
		callService();
		// Order matters: initViews is the only place that finds TUserName, and initListeners
		// writes to it. initEnbale then re-enables the buttons that initViews disabled, so the
		// menu opens enabled.
		initViews();
		initEnbale();
		initListeners();
		// Starts the ten-second badge refresh once all views exist.
		timerDelayForDataUpdate();
	}

	private void getCurrentLocation() {


		// Coordinates are only overwritten when GPSTracker reports that a location is available;
		// otherwise the previous values, initially 0, stay.
		GPSTracker	gpsTracker = new GPSTracker(this);

			// check if GPS enabled     
			if(gpsTracker.canGetLocation()){

				mLatitude = gpsTracker.getLatitude();
				mLongitude = gpsTracker.getLongitude();
			}
		}

		
	


	
	/**
	 * -1 means no property has been chosen, which sends the QR button and the settings item to
	 * Qrscan_Property.
	 */
	private int selectedPropertId;
	private void checkpropertyname() {

		// A stored property id defaults to "0", which gives 0 rather than -1, so a visible
		// property with no id still routes to CaptureActivity.
		if (mPreference.getPreference_Boolean("PropertyVisibility", false)) {
			Log.e("","Property alredy selected");

			selectedPropertId = Integer.parseInt(mPreference.getPreference("EMPLYOYEE_PROPERT_ID", "0"));
		} else {
			selectedPropertId=-1;
			Log.e("","Property not selected");

		}
		
	}

	/**
	 * Looks up the menu views and enables all of them, including both badges. It leaves startBreak
	 * and TUserName alone.
	 */
	void initEnbale() {
		
		attachment_icon=(ImageView) findViewById(R.id.attachments);
		reportanIssue = (Button) findViewById(R.id.reportissue);
		adminNotfication = (Button) findViewById(R.id.adminnotification);
		AdminNotificationCount = (Button) findViewById(R.id.adminnotificationcount);
		adminnotificationAttachement=(Button) findViewById(R.id.adminnotificationattachement);
		viewIssueHistory = (Button) findViewById(R.id.viewisssuehistory);
		parkingLog = (Button) findViewById(R.id.parkinglog);
		scanLicensePlate = (Button) findViewById(R.id.scanlicenseplate);
		parkingRules = (Button) findViewById(R.id.parkingrules);
		changePassword = (Button) findViewById(R.id.changepassword);
		logout = (Button) findViewById(R.id.logout);
		qrscan = (Button) findViewById(R.id.scanqrcode);
		
                AdminNotificationCount.setBackgroundResource(R.drawable.notification_icon);
		adminnotificationAttachement.setBackgroundResource(R.drawable.notification_icon);

		reportanIssue.setEnabled(true);
		adminNotfication.setEnabled(true);
		adminnotificationAttachement.setEnabled(true);
		AdminNotificationCount.setEnabled(true);
		viewIssueHistory.setEnabled(true);
		parkingLog.setEnabled(true);
		scanLicensePlate.setEnabled(true);
		parkingRules.setEnabled(true);
		changePassword.setEnabled(true);
		qrscan.setEnabled(true);
		logout.setEnabled(true);
		// Stays hidden until the timer sees attachmentstatus "1"; nothing in this class hides it
		// again.
		attachment_icon.setVisibility(View.INVISIBLE);
		
	}
	
	TextView TUserName = null;
	
	/**
	 * Looks up the views, writes the current notifycounter into the badge and disables the nine
	 * menu buttons. The badges and startBreak stay clickable.
	 */
	public void initViews() {

		TUserName = (TextView) findViewById(R.id.header_user_name);
		reportanIssue = (Button) findViewById(R.id.reportissue);
		adminNotfication = (Button) findViewById(R.id.adminnotification);
		viewIssueHistory = (Button) findViewById(R.id.viewisssuehistory);
		AdminNotificationCount = (Button) findViewById(R.id.adminnotificationcount);
		adminnotificationAttachement=(Button) findViewById(R.id.adminnotificationattachement);
		
			// notifycounter must already have been computed by callService, or the badge shows the
			// field's current value.
			AdminNotificationCount.setText(""+notifycounter);
		AdminNotificationCount.setBackgroundResource(R.drawable.notification_icon);
		adminnotificationAttachement.setBackgroundResource(R.drawable.notification_icon);
		
		parkingLog = (Button) findViewById(R.id.parkinglog);
		scanLicensePlate = (Button) findViewById(R.id.scanlicenseplate);
		parkingRules = (Button) findViewById(R.id.parkingrules);
		changePassword = (Button) findViewById(R.id.changepassword);
		logout = (Button) findViewById(R.id.logout);
		qrscan = (Button) findViewById(R.id.scanqrcode);
		reportanIssue.setEnabled(false);
		adminNotfication.setEnabled(false);
		viewIssueHistory.setEnabled(false);
		parkingLog.setEnabled(false);
		scanLicensePlate.setEnabled(false);
		parkingRules.setEnabled(false);
		changePassword.setEnabled(false);
		qrscan.setEnabled(false);
		logout.setEnabled(false);


	}

	/**
	 * Attaches every click handler. Calling it again, as the break toggle does, replaces the
	 * earlier listeners instead of adding to them.
	 */
	public void initListeners() {

		TUserName.setText(mPreference.getPreference("UserName", mUserName));
		String s = mPreference.getPreference("UserName", mUserName);
		Log.v("","MENUACTI==============---000====-000090-0-=====--"+s);
		Log.v("","Employee Type-------->"+ mPreference.getPreference("USERTYPE","1"));
		Log.e("saved preference neew variable-alex","XYZ8"+ mPreference.getPreference("XYZ8","0"));

		Log.v("","MENUACTI++++++++++++++++++++++"+TUserName);

               

		startBreak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View V) {
				// With no connection the break service is not called; only a toast appears.
				if (NetWorkConnectionCheck.checkInternetConnection(MenuActivity.this) == true) {
					// isChecked already reflects the new state of the toggle. Checked posts
					// "breakout", re-enables the menu and gives the buttons their normal
					// background.
					if (startBreak.isChecked()) {
						mBreakServiceType = "breakout";
						StartBreakService	helper_break = new StartBreakService();
						helper_break.execute();
						 callService();

						initEnbale();
						// Re-running initListeners also refreshes the user name header.
						initListeners();
						adminnotificationAttachement.setBackgroundResource(R.drawable.notification_icon);
						AdminNotificationCount.setBackgroundResource(R.drawable.notification_icon);
						
						startBreak.setBackgroundResource(R.drawable.button);
						reportanIssue.setBackgroundResource(R.drawable.button);
						adminNotfication.setBackgroundResource(R.drawable.button);
						viewIssueHistory.setBackgroundResource(R.drawable.button);
						parkingLog.setBackgroundResource(R.drawable.button);
						scanLicensePlate.setBackgroundResource(R.drawable.button);
						parkingRules.setBackgroundResource(R.drawable.button);
						changePassword.setBackgroundResource(R.drawable.button);
						qrscan.setBackgroundResource(R.drawable.button);
						logout.setBackgroundResource(R.drawable.button);


					} else {
						// Unchecked posts "breakin"; initViews disables the menu buttons and they
						// get the inactive background.
						mBreakServiceType = "breakin";
						StartBreakService	helper_breaks = new StartBreakService();
						helper_breaks.execute();

						 // Refreshes notifycounter before initViews writes it into the badge.
						 callService();
						initViews();
						startBreak.setBackgroundResource(R.drawable.button_hover);
						reportanIssue.setBackgroundResource(R.drawable.button_inactive);
						adminNotfication.setBackgroundResource(R.drawable.button_inactive);
						viewIssueHistory.setBackgroundResource(R.drawable.button_inactive);
						parkingLog.setBackgroundResource(R.drawable.button_inactive);
						scanLicensePlate.setBackgroundResource(R.drawable.button_inactive);
						parkingRules.setBackgroundResource(R.drawable.button_inactive);
						changePassword.setBackgroundResource(R.drawable.button_inactive);
						qrscan.setBackgroundResource(R.drawable.button_inactive);
						logout.setBackgroundResource(R.drawable.button_inactive);


					}
				} else {
					Toast.makeText(MenuActivity.this,
							"please check your internet connection",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		reportanIssue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// menuitems does no background work; it only shows and then dismisses a spinner
				// around the navigation.
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						IssueReportingActivity.class);
				startActivity(in);
				// Finishing removes the menu from the back stack, so returning needs a new launch;
				// the license plate and password screens below leave it in place.
				finish();
			}
		});

		adminNotfication.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						AdminNotificationsActivity.class);
				startActivity(in);
				finish();
			}
		});

		viewIssueHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						ViewIssueHistoryActivity.class);
				startActivity(in);
				finish();

			}
		});

		parkingLog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						ParkingLogActivity.class);
				startActivity(in);
				finish();
			}
		});

		scanLicensePlate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						ScanLicensePlateActivity.class);
				startActivity(in);
			}
		});

		parkingRules.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						ParkingRulesActivity.class);
				startActivity(in);
				finish();

			}
		});

		changePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuitems mi=new menuitems();
				mi.execute();

				Intent in = new Intent(MenuActivity.this,
						ChangePasswordActivity.class);
				startActivity(in);
			}
		});

		qrscan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same routing as the settings menu item: with no property chosen the user first
				// picks one in Qrscan_Property, otherwise the scanner opens directly.
				if (selectedPropertId == -1) {
					Intent i = new Intent(MenuActivity.this,Qrscan_Property.class);
				startActivity(i);
				                                    			                                    	
				finish();
					
				} else {
			Intent i = new Intent(MenuActivity.this,CaptureActivity.class);
			startActivity(i);
			finish();
					
				}
			}
		});

		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity only leaves the menu if the server reports success; see
				// LogoutHelepr.onPostExecute.
				LogoutHelepr helper_logout = new LogoutHelepr();
				helper_logout.execute();


			}

		});

	}

	/**
	 * Runs on an AsyncTask thread. It posts emp_id, time and logid as a UTF-8 form, buffers the
	 * whole body and then parses it with SearchDataHandler. On any exception the failure is logged
	 * and mLogoutResult keeps its previous value.
	 */
	void logoutserivce(String empid, String time, String logid) {
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://service.example/services/apg.php?servicetype=logout");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));

			Log.e("", "logout service called============"+nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));



			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			int bytes_read;
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not positive.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				String text = new String(buffer, 0, bytes_read);
				mSb1.append(text);
			}

			// The buffered text is re-encoded as UTF-8 bytes so the SAX parser reads it from
			// memory.
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());

			// The handler reports its outcome through a static field, so the value is read after
			// parse returns.
			mLogoutResult = SearchDataHandler.mLgoutStatus;
			// Stored as true after any parsed reply; LogoutHelepr sets it to false once
			// mLogoutResult is 1.
			mPreference.savePreference_Boolean("LOGINSTATUS",true);

		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
	}

	public String timestamp() {
		// Unix time in whole seconds; for example 1234567890123 ms becomes "1234567890".
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		return ts;
	}

	/**
	 * Same request and parse flow as logoutserivce, but the service type travels as a form field.
	 * Any exception sets mBreakResult to 0, so the caller shows the connection toast.
	 */
	void breakservice(String servicetype, String empid, String time, String logid) {
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://service.example/services/apg.php?");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("servicetype", servicetype));
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));

			Log.e("","Params--------->"+nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));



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
				String text = new String(buffer, 0, bytes_read);
				mSb1.append(text);
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			mBreakResult = SearchDataHandler.mLgoutStatus;
		} catch (Exception e) {
			mBreakResult = 0;
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
	}

	/**
	 * Posts one scan: the scanned text goes in "location" and emp_type is always "1". The result
	 * comes from the parsed reply; any exception, including a null coordinate string, sets
	 * mQrResult to 0.
	 */
	void SendQrCodeData(String empid, String time, String scanneddata,String prop_id,String deviceid, String latitude, String longitude) {

		try {
			mQrBuffer = new StringBuilder();

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://service.example/services/apg.php?servicetype=qr");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("prop_id", prop_id));
			nvps.add(new BasicNameValuePair("emp_type", "1"));
			nvps.add(new BasicNameValuePair("location", scanneddata));
			nvps.add(new BasicNameValuePair("device_id", deviceid));
			
			// a "null" coordinate falls back to the current GPS position
			if(latitude.equals("null")){

				Log.v("latt is", "0");
				// With no GPS fix this sends "0.0", since Double.toString(0.0) is "0.0".
				String s = Double.toString(mLatitude);
				nvps.add(new BasicNameValuePair("latt", s));
			}else{
				Log.v("latt is", latitude);
				nvps.add(new BasicNameValuePair("latt", latitude));
			}
			if(longitude.equals("null")){
				Log.v("lang is", "0");
				String s = Double.toString(mLongitude);
				nvps.add(new BasicNameValuePair("lang", s));
			}else{
				Log.v("lang is", longitude);
				nvps.add(new BasicNameValuePair("lang", longitude));
			}
			
			Log.e("","Params--------->"+nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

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
				String text = new String(buffer, 0, bytes_read);
				mQrBuffer.append(text);
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mQrBuffer.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mQrBuffer.toString());

			// The reply status is read after parsing, like the logout and break results.
			mQrResult = SearchDataHandler.mLgoutStatus;
			

		} catch (Exception e) {
			mQrResult = 0;
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data5::" + e.toString());
		}
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.activity_main, menu);
	    return true;
	}

	/**
	 * menu_settings repeats the QR button's routing; other items go to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	       
	        case R.id.menu_settings:
	        
	       
					if (selectedPropertId == -1) {
						Intent i = new Intent(MenuActivity.this,Qrscan_Property.class);
					startActivity(i);
					                                    			                                    	
					finish();
						
					} else {
				Intent i = new Intent(MenuActivity.this,CaptureActivity.class);
				startActivity(i);
				finish();
						
					}
	            	
	           
	        
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// AdminNotificationCount is found in initViews during onCreate, which always runs before
		// the first onResume.
		AdminNotificationCount.setText(""+notifycounter);
		Log.v("change 2", "notification count");
	}
	
	/**
	 * Called once at startup, on break changes and every ten seconds from the timer.
	 * FLAG_CANCEL_CURRENT with request code 0 and AlarmManager's replace-on-same-intent rule keep
	 * it to a single alarm. Its first trigger is the current time, so every call causes a prompt
	 * broadcast, then one every 540000 ms.
	 */
	void callService(){
		Intent intent = new Intent(this, ServiceForGetNotificationUpdate.class);
	    intent.setAction("packagename.ACTION");
	    PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());

	    AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 540000L, pIntent);// 9 minutes
	    // Recomputes the total from the counts currently stored in preferences.
	    int employnotifi=Integer.parseInt(mPreference.getPreference("NotificationCount", "0"));
		int propnotifi=Integer.parseInt(mPreference.getPreference("NotificationCountForProperty", "0"));
		notifycounter=employnotifi+propnotifi;
	}
		  
		  /**
		   * Returns the telephony device id, or null if the call throws, for example a
		   * SecurityException without phone-state permission or a null id.
		   */
		  private String getDeviceID(){

		       String result = null;
		      try {
		      TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		      result = tm.getDeviceId().toString();

		      }catch (Exception e) {
		      e.printStackTrace();
		      }
		      return result; 
			  }
		
		 /**
		  * Runs every 10000 ms after a 10000 ms delay. The Timer thread hands each tick to the UI
		  * thread, because the tick reads and writes views.
		  */
		 void timerDelayForDataUpdate() {
			 
             
			 
			int delay = 10000; // delay for 10 sec.
			int period = 10000; // repeat every 10 sec.
			timer = new Timer();
			
			 
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					
					runOnUiThread(new Runnable() {
						
						
						public void run() {


			int admincounter=0;
			// The badge text still holds the total shown before this tick, which is the baseline
			// for detecting new notifications.
			String count = AdminNotificationCount.getText().toString();
			if(mPreference.getPreference("attachmentstatus", "0").equals("1")){
				attachment_icon.setVisibility(View.VISIBLE);
	
			}
			
		      if (count !=""){
			
			 admincounter=Integer.parseInt(count);
		      }
			
			// Reschedules the alarm and refreshes notifycounter before the badge is rewritten.
			callService();
			AdminNotificationCount.setText(""+notifycounter);
			
			if(!mPreference.getPreference("NotificationCount", "0").equals("")){
				// x is recomputed from the same two preferences, so it equals the fresh
				// notifycounter.
				int x=Integer.parseInt(mPreference.getPreference("NotificationCount", "0"));
				int y=Integer.parseInt(mPreference.getPreference("NotificationCountForProperty", "0"));
				x=x+y;	
			
			Log.v("change is done", "admincounter = "+admincounter+"count ="+count);
				// For example, a badge that showed "4" and stored counts of 3 and 2 give 4 < 5, so
				// the sound plays and the badge bounces. A drop from 6 to 5 stays silent.
				if (admincounter < x) {
					
					Log.v("came into loop", "admincounter = "+admincounter+"count ="+count);
					
					// play the default notification sound
					Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					// A new player is created for each alert; the completion listener releases it
					// after the sound finishes.
					MediaPlayer mediaPlayer = new MediaPlayer();

					try {
					    mediaPlayer.setDataSource(MenuActivity.this.getBaseContext(), defaultRingtoneUri);
					    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					    mediaPlayer.prepare();
					    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					        @Override
					        public void onCompletion(MediaPlayer mp) {
					                mp.release();
					        }
					    }); 
					    mediaPlayer.start();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (SecurityException e) {
					    e.printStackTrace();
					} catch (IllegalStateException e) {
					    e.printStackTrace();
					} catch (IOException e) {
					    e.printStackTrace();
					}
					
					AdminNotificationCount.startAnimation(animBounce);
				}
			}
			
						}
					});
				}
			}, delay, period);
			 
		}
		 
		 
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Cancelling stops further ticks that would touch this activity's views after it
				// is destroyed.
				timer.cancel();

				// Each dialog is dismissed and cleared so none outlives the activity's window.
				if (mPostDialog_menuitems != null && mPostDialog_menuitems.isShowing()) {
					mPostDialog_menuitems.dismiss();
					mPostDialog_menuitems = null;
				}
				
				if (mPostDialog_break != null && mPostDialog_break.isShowing()) {
					mPostDialog_break.dismiss();
					mPostDialog_break = null;
				}

				if (mPostDialog_logout != null && mPostDialog_logout.isShowing()) {
					mPostDialog_logout.dismiss();
					mPostDialog_logout = null;
				}
			}
		  
		  
	/*AsyncTask For Scanned Data */
	class SendScannedData extends AsyncTask<Void, Void, Void> {

		/**
		 * The property id from CaptureActivity wins when it is nonzero; otherwise
		 * selectedPropertId is used, which may be -1. Without a GPS fix the first MHConstants
		 * coordinate values are sent, and SendQrCodeData swaps a "null" value for the current
		 * fields.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			int prp_id;
			if (CaptureActivity.prop_id!=0) {
				 prp_id=CaptureActivity.prop_id;
			}else{
				 prp_id=selectedPropertId;	
			}

			Log.e("location manager method called","Latitude:--->"+mLatitude+"langitude :-->"+mLongitude);

			if(mLatitude==0 && mLongitude==0)
			{

				SendQrCodeData(mPreference.getPreference("USERID", "0").toString().trim(), timestamp(), CaptureActivity.myResult.getText(),String.valueOf(prp_id),getDeviceID(),MHConstants.latt_value.get(0),MHConstants.lang_value.get(0));
			
		
			Log.v("latitude"+mLatitude, "longitude"+mLongitude);
			}
			else
			{
				SendQrCodeData(mPreference.getPreference("USERID", "0").toString().trim(), timestamp(), CaptureActivity.myResult.getText(),String.valueOf(prp_id),getDeviceID(),""+mLatitude,""+mLongitude);
			
				Log.v("latitude"+latt, "longitude"+lang);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a failure is reported, and no progress dialog is involved for this task.
			if (mQrResult != 1) {
				Toast.makeText(MenuActivity.this,
						"please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}



		}

		protected void onProgressUpdate(Location... values) {			
			super.onProgressUpdate();
		}

		/**
		 * Runs on the UI thread before doInBackground, so the coordinates are refreshed just
		 * before the scan is sent.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getCurrentLocation();
		}

		
	}


	/*Break start/stop service */


	class StartBreakService extends AsyncTask<Void, Void, Void> {



		@Override
		protected Void doInBackground(Void... params) {

			// USERID and LOGID fall back to "0" when they are not stored; mBreakServiceType must
			// be set before execute.
			breakservice(mBreakServiceType, mPreference.getPreference("USERID", "0").toString().trim(), timestamp(), mPreference.getPreference("LOGID", "0").toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The toggle keeps its new state whatever the result; only a toast reports failure.
			if(mPostDialog_break != null && mPostDialog_break.isShowing()){

				mPostDialog_break.dismiss();

			}
			if (mBreakResult != 1) {
				Toast.makeText(MenuActivity.this,
						"please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is non-cancelable, and the key listener also swallows a first Search
			// press and a long Menu press so neither can get past it.
			mPostDialog_break = new ProgressDialog(MenuActivity.this);
			mPostDialog_break.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_break.setMessage("Please wait...");
			mPostDialog_break.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
							.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
						return true;
					}
					return false;
				}
			});
			mPostDialog_break.setCancelable(false);
			mPostDialog_break.show();



		}
	}
	
	
	class menuitems extends AsyncTask<Void, Void, Void> {



		/**
		 * Does nothing, so onPostExecute dismisses the spinner almost as soon as onPreExecute
		 * shows it.
		 */
		@Override
		protected Void doInBackground(Void... params) {

		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The field is cleared so that onDestroy does not dismiss the same dialog twice.
			if (mPostDialog_menuitems != null
					&& mPostDialog_menuitems.isShowing()) {

				mPostDialog_menuitems.dismiss();
				mPostDialog_menuitems = null;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same blocking spinner and key filter as the break and logout tasks.
			mPostDialog_menuitems = new ProgressDialog(MenuActivity.this);
			mPostDialog_menuitems.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_menuitems.setMessage("Please wait...");
			mPostDialog_menuitems.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
							.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
						return true;
					}
					return false;
				}
			});
			mPostDialog_menuitems.setCancelable(false);
			mPostDialog_menuitems.show();



		}
	}



	/*Logout Helper Service */


	class LogoutHelepr extends AsyncTask<Void, Void, Void> {



		@Override
		protected Void doInBackground(Void... params) {

			// USERID and LOGID are trimmed and fall back to "0" when they are not stored.
			logoutserivce(mPreference.getPreference("USERID", "0").toString().trim(), timestamp(), mPreference.getPreference("LOGID", "0").toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mPostDialog_logout != null && mPostDialog_logout.isShowing()){

				mPostDialog_logout.dismiss();

			}

			// Only on success is the login state cleared in both preference stores and
			// MainActivity opened; a failure leaves the user on the menu without a message.
			if(mLogoutResult == 1)
			{
				mPreference.savePreference_Boolean("LOGINSTATUS",false);
				AlertPreference aPreference=new AlertPreference(MenuActivity.this);
				 
		    	aPreference.saveLoginStatus("logedout");
		    	aPreference.logStatus("0");
				
				Intent lout = new Intent(MenuActivity.this,
						MainActivity.class);
				startActivity(lout);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is non-cancelable, and the key listener consumes Search and long-press
			// Menu events until the reply arrives.
			mPostDialog_logout = new ProgressDialog(MenuActivity.this);
			mPostDialog_logout.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_logout.setMessage("Please wait...");
			mPostDialog_logout.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
							.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
						return true;
					}
					return false;
				}
			});
			mPostDialog_logout.setCancelable(false);
			mPostDialog_logout.show();



		}
	}

}
