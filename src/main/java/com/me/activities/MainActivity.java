/*
 * Runs the login screen for three employee roles: it loads the property list, lets the user pick a
 * role and, for a standing officer, a property, then checks the credentials against XML web
 * services. On create, a loading task runs first, and the buttons get their views and listeners
 * only when it finishes. The role and property choices are kept in fields and preferences, and
 * login validation reads those fields. The login itself runs in a background task that posts to
 * check_user and then fetches admin notifications, reading the parse results from DataHandler's
 * static fields. On success it stores the session in preferences, schedules the lunch and shift
 * alarms, and opens MenuActivity.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.network.URLStrings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainActivity extends Activity{
	/**
	 * Identify user name dialog box event
	 */
	static final int USERNAME_DIALOG_ID = 1;
	/**
	 * Identify password dialog box event
	 */
	static final int PASSWORD_DIALOG_ID = 2;
	TextView TUserName =  null;

	/**
	 * Identify login verification dialog box event
	 */

	static final int LOGINVALIDATION_DIALOG_ID =3; 
	/**
	 * Identify network error dialog box event
	 */
	static final int NETWORK_ERROR = 4;
	/**
	 * Identify multiple login dialog box event
	 */
	static final int MULTIPLE_LOGINVALIDATION_DIALOG_ID = 10;

	/** Handle for setting alarm */
	PendingIntent pendingIntent ;

	/**
	 * Handle for the lunch alarm; the shift alarm uses pendingIntent, and each alarm is created
	 * with its own request code so one does not replace the other.
	 */
	PendingIntent pendingIntenttwo ;

	/** Manager for AlarmManager a class object*/
	AlarmManager alarmManager;
	private Button login= null;
	private EditText username = null;
	private EditText password = null;
	protected Button employeetype = null;
	protected Button employeeProperty = null;
	/**
	 * Notification rows taken from the handler after adminNotifications parses its response; they
	 * are passed on to ApplicationStatus only when login succeeds.
	 */
	private ArrayList<Hashtable<String,String>> mNotificationDetails = null;
	/**
	 * Given to every PropertyXmlHandler. It is never replaced or cleared here, so each property
	 * load adds to the same list.
	 */
	private ArrayList<Property> properties = new ArrayList<Property>();
	/**
	 * Labels shown in the property picker. Each property load swaps in a new list, and a dialog
	 * index also looks up mPrpertyId, so the two lists must stay in the same order.
	 */
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ProgressDialog mPostDialog_property = null;
	private ProgressDialog mPostDialog_plist = null;
	private ProgressDialog mPostDialog_login = null;
	private ApplicationStatus mApplicationStatus = null;
	/**
	 * Property ids in the same order as propertyNames. The field points at the handler's own list,
	 * so it fills up while the parse runs.
	 */
	private ArrayList<String> mPrpertyId = null;
	/**
	 * Credentials copied here only when loginValidation accepts the input; LoginService reads them
	 * on its worker thread and saves them to preferences after a successful login.
	 */
	String mUserName = null;
	String mPassword = null;
	String propid = null;
	String type = null;
	/**
	 * The chosen role label, compared by text in loginValidation. Null until the user picks a
	 * role, and login is blocked while it is null.
	 */
	public String mStatusEmployeeType= null;
	/**
	 * Id of the chosen property (trimmed). It stays null until a property is picked, and
	 * loginValidation uses that null to block a standing officer's login.
	 */
	public String mStatusProperty = null;
	String mEmpId = null;
	String mNotificationCount = null;
	int count = 0;
	ArrayList<String> mList_StoreData = null;

	PAdapterHelper adapter = null;
	ArrayList<String> mPList_StoreData = null;
	int posforproperty;


	PAdapterHelper padapter = null;
	/**
	 * Holds the parsed "valid" flag; 1 means the credentials were accepted.
	 */
	int logincheck = 0;
	/**
	 * Parsed server code, checked only after a failed login; -1 shows the multiple-login dialog.
	 */
	int code =0;
	private StringBuilder mSb1 = null; 
	private StringBuilder mSbFOrNotifications = null; 
	ApplicationPreferences mPreference = null;
	int mEmployeeType = 0;
	int mPropertyType = 0;
	private ApplicationStatus mApllicationInfo = null;
	/**
	 * Numeric role sent as the "type" form field: 1 standing, 2 patrolling, 3 supervisor. It stays
	 * 0 if a standing officer is picked while offline.
	 */
	private int  mEmplyoeeTypeId = 0;
	/**
	 * Property id sent as prop_id, which checkUserDetiails adds only for type 1.
	 */
	private String mPropertyIdIfStandigOfficer = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the layout and state, then starts the loading task. Buttons stay without
		// listeners until that task's onPostExecute calls initViews and initListeners.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		checkGeoLocation();

		mApplicationStatus = ApplicationStatus.getApplicationStatus();
		mPreference = new ApplicationPreferences(MainActivity.this);
		mApllicationInfo = ApplicationStatus.getApplicationStatus();
		mList_StoreData = new ArrayList<String>();
		// The order of this list matters: the role dialog maps positions 0, 1 and 2 to type ids 1,
		// 2 and 3 and to the label checks in loginValidation.
		mList_StoreData.add("Standing Officer");
		mList_StoreData.add("Patrolling Officer");
		mList_StoreData.add("Supervisor");
		Log.e("","Employees list==============="+mList_StoreData);
		adapter = new PAdapterHelper(MainActivity.this, mList_StoreData);


		mPList_StoreData = new ArrayList<String>();
		Log.e("","properties list==============="+mPList_StoreData);
		// Started with no URLs, so its download loop does nothing. In practice it shows a blocking
		// spinner and then wires the views once it finishes.
		DownloadWebPageTask dwp = new DownloadWebPageTask();
		dwp.execute();
	}// End onCreate method

	/**
	 * This method is used for find the views through findViewById (Object).
     */

	public void initViews() {

		// Must run after setContentView(R.layout.login). It is called from
		// DownloadWebPageTask.onPostExecute, so these fields stay null until then.
		login= (Button)findViewById(R.id.login_button);
		username= (EditText )findViewById(R.id.username_edit);
		password= (EditText )findViewById(R.id.password_edit);
		employeetype = (Button) findViewById(R.id.employeetype_spinner);
		employeeProperty = (Button) findViewById(R.id.employee_property);

	}

	/**
	 * This method is used for initializing the listeners for views.
     */

	public void initListeners() {

		// Opens a single-choice dialog of roles with nothing preselected (-1). The choice sets the
		// type id, the property button's visibility and the stored PropertyVisibility flag.
		employeetype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String [] items = new String[mList_StoreData.size()];
				items = mList_StoreData.toArray(items);
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("Select Employee Type" )
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Stored before the network check, so a standing officer picked while
						// offline still has a role label but keeps the previous type id.
						mStatusEmployeeType = mList_StoreData.get(position).toString();
						// Only a standing officer needs a property. The property list is fetched
						// again on each such pick, which needs network access.
						if(position == 0)
						{
							if(NetWorkConnectionCheck.checkInternetConnection(MainActivity.this))
							{
								employeeProperty.setVisibility(View.VISIBLE);
								mApplicationStatus.setmPropertyVisibleStatus(true);
								mPreference.savePreference_Boolean("PropertyVisibility", true);
								MainActivity.APIcallForProperty propertylist = new MainActivity.APIcallForProperty();
								propertylist.execute();

								// Set right after the task starts. The list arrives later, in the
								// background, and the property button only becomes usable after
								// APIcallForProperty replaces propertyNames.
								mEmplyoeeTypeId = 1;
							}
							else
							{
								showDialog(NETWORK_ERROR);
							}
						}
						else if(position==1)
						{
							// Patrolling officers and supervisors do not use a property, so the
							// button is hidden and the hidden state is saved in preferences.
							mEmplyoeeTypeId = 2;
							employeeProperty.setVisibility(View.GONE);
							mApplicationStatus.setmPropertyVisibleStatus(false);
							mPreference.savePreference_Boolean("PropertyVisibility", false);
						}
						else
						{
							mEmplyoeeTypeId = 3;
							employeeProperty.setVisibility(View.GONE);
							mApplicationStatus.setmPropertyVisibleStatus(false);
							mPreference.savePreference_Boolean("PropertyVisibility", false);
						}
						// This button text is what loginValidation reads to recognise
						// "Supervisor".
						employeetype.setText(mList_StoreData.get(position));
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		employeeProperty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the picker from the current propertyNames with row 0 preselected. Picking
				// a row reads the same index from mPrpertyId, which is null until a property load
				// has set it.
				ContextThemeWrapper cw = new ContextThemeWrapper( MainActivity.this, R.style.AlertDialogTheme );
				String [] items = new String[propertyNames.size()];
				items = propertyNames.toArray(items);
				new AlertDialog.Builder(cw)
				.setTitle("Select Propety Name" )
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Example: picking row 2 shows propertyNames[2] and stores mPrpertyId[2]
						// in five places: mStatusProperty, ApplicationStatus, two preference keys
						// and mPropertyIdIfStandigOfficer.
						posforproperty = position;	   
						mStatusProperty = mPrpertyId.get(posforproperty).toString().trim();

						employeeProperty.setText(""+propertyNames.get(posforproperty));
						mApplicationStatus.setmPropertyId(mPrpertyId.get(posforproperty).toString().trim());
						// The same id is saved under two preference keys, "Property_Id" and
						// "EMPLYOYEE_PROPERT_ID".
						mPreference.savePreference("Property_Id", mPrpertyId.get(posforproperty).toString().trim());
						mPreference.savePreference("EMPLYOYEE_PROPERT_ID", mPrpertyId.get(posforproperty).toString().trim());
						mPropertyIdIfStandigOfficer = mPrpertyId.get(posforproperty).toString().trim();
						Log.e("","PropertyId"+mPrpertyId.get(posforproperty).toString().trim()+"-\n---->"+mPrpertyId);
						dialog.dismiss();
					}
				}).create().show();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty in
				// loginValidation.
				String uname=username.getText().toString().trim();
				String pwd=password.getText().toString().trim();
				// Login is only tried while a connection is reported. Otherwise the managed
				// network dialog is shown.
				if(NetWorkConnectionCheck.checkInternetConnection(MainActivity.this))
				{
					loginValidation(uname,pwd);
				}
				else
				{
					showDialog(NETWORK_ERROR);

				}
			}
		});
	}

	/**
	 * This method is used for getting the system date and time.
     */

	public String timestamp(){
		// Whole seconds since the epoch; integer division drops the milliseconds. For example,
		// 1,700,000,000,999 ms becomes "1700000000". This is the "time" field for check_user.
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		return ts;
	}// End timestamp() method

	public void convert(String timestamp_in_string){
		// Takes epoch seconds (the format timestamp() gives), multiplies by 1000 to get
		// milliseconds, formats the result and only logs it. A string that is not a number throws
		// NumberFormatException.
		long yourmilliseconds = Long.valueOf(timestamp_in_string)*1000L;        
		java.util.Date date= new Date(yourmilliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat("MM dd, yyyy hh:mma");
		String formatted = sdf.format(date);
		Log.v("time","converted"+formatted);
	}// End convert method



	/**
	 * This method is used for the login validation.
     */
	public void loginValidation(String username ,String Password){
		// Checks run in this order: role, then property (standing officers only), then username,
		// then password. Only the first failure gets a toast, and LoginService starts only when
		// all of them pass.
		if(mStatusEmployeeType!=null)
		{
			if(mStatusEmployeeType.equals("Standing Officer"))
			{
				if(mStatusProperty!=null)
				{
					// The "Select Property" label counts as no choice, the same as null.
					if(mStatusProperty.equals("Select Property")){
						Toast.makeText(MainActivity.this,"please select employeeProperty ", Toast.LENGTH_SHORT).show();  
					}
					else if(!username.equals("")&&!Password.equals(""))
					{
						mUserName = username;
						mPassword = Password;
						LoginService mService = new LoginService();
						mService.execute();							
					} 
					else if(username.length()<=0)
					{
						Toast.makeText(MainActivity.this,"please enter username ", Toast.LENGTH_SHORT).show();
					}
					else if(Password.length()<=0)
					{
						Toast.makeText(MainActivity.this,"please enter password ", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(MainActivity.this,"please select employeeProperty ", Toast.LENGTH_SHORT).show();  
				}
			}
			else if(mStatusEmployeeType.equals("Patrolling Officer")||employeetype.getText().toString().trim().equals("Supervisor"))
			{
				// Patrolling officers and supervisors skip the property check and go straight to
				// the credentials. A role that matches neither branch gets no feedback.
				if(!username.equals("")&&!Password.equals(""))
				{
					String url=URLStrings.getLoginString(username, Password);
					parseResponse(url);
					mUserName = username;
					mPassword = Password;
					LoginService mService = new LoginService();
					mService.execute();	
				}else if(username.length()<=0)
				{
					Toast.makeText(MainActivity.this,"please enter username ", Toast.LENGTH_SHORT).show();
				}
				else if(Password.length()<=0)
				{
					Toast.makeText(MainActivity.this,"please enter password ", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			Toast.makeText(MainActivity.this,"please select employee type ", Toast.LENGTH_SHORT).show();  
		}
	}// End loginValidation method()



	/**
	 * Builds the managed dialogs started by showDialog(id). Each one has only an OK button that
	 * dismisses it. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog( int id)
	{
		final Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) 
		{
		//Dialog box alert for user name
		case USERNAME_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Please Enter Username");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,
						int id) 
				{

				}	
			});
			dialog = builder.create();
			break;
			//Dialog box alert for password
		case PASSWORD_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Please Enter password");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,
						int id) 
				{
				}	
			});
			dialog = builder.create();
			break; 

			//Dialog box alert for network errors
		case NETWORK_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Please check your Network Connection");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,
						int id) 
				{
				}	
			});
			dialog = builder.create();
			break; 

			//Dialog box alert for Login validation
		case LOGINVALIDATION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage(" login Failed Please Enter Valid Username and Password");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,
						int id) 
				{
				}	
			});
			dialog = builder.create();
			break; 

			//Dialog box alert for multiple logins
		case MULTIPLE_LOGINVALIDATION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Multiple Logins Not Allowed");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,
						int id)   
				{   
				}   
			});
			dialog = builder.create();
			break;

		default:
			dialog = null;

		}
		return dialog;
	}// End onCreateDialog method()


	public void parseResponse(String url) {
	}// End parseResponse() method	

	/**
	 * Parses an XML string into a DOM document with the default factory settings. Malformed input
	 * throws SAXException.
	 */
	public static Document stringToDom(String xmlSource) throws SAXException, ParserConfigurationException, IOException 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlSource)));
	}// End stringToDom method

	/**
	 * This method is used for check the user details.
     */
	public String checkUserDetiails(String username,String password,String timeStamp,String propid,int type)
	{
		// Runs on LoginService's worker thread. The parse results are read back from DataHandler's
		// static fields, not from a return value.
		try{
			// A new buffer on each call, so the logged response is only the latest reply.
			this.mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://backend.example/services/apg.php?servicetype=check_user");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			//Standing officer
			if(type==1)
			{
				// Only standing officers (type 1) send prop_id. Any type other than 1 to 3 adds no
				// fields, so an empty form is posted.
				nvps.add(new BasicNameValuePair("uname", username));
				nvps.add(new BasicNameValuePair("pass",password));
				nvps.add(new BasicNameValuePair("time", timeStamp));
				nvps.add(new BasicNameValuePair("prop_id", propid));
				nvps.add(new BasicNameValuePair("type",""+type));
			}
			//Patrolling officer
			else if(type==2)
			{
				nvps.add(new BasicNameValuePair("uname", username));
				nvps.add(new BasicNameValuePair("pass",password));
				nvps.add(new BasicNameValuePair("time", timeStamp));
				nvps.add(new BasicNameValuePair("type",""+type));
			}
			//Supervisor
			else if(type==3)
			{
				nvps.add(new BasicNameValuePair("uname", username));
				nvps.add(new BasicNameValuePair("pass",password));
				nvps.add(new BasicNameValuePair("time", timeStamp));
				nvps.add(new BasicNameValuePair("type",""+type));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler myExampleHandler = new DataHandler();
			xr.setContentHandler(myExampleHandler);
			// Reads the body in 512-byte chunks until read() returns -1 (or 0). Each chunk is
			// decoded with the platform default charset before it is appended.
			byte[] buffer = new byte[512];
			while(true) {

				int bytes_read = is.read(buffer, 0, buffer.length);

				if(bytes_read <= 0) {
					break;
				}
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			// The whole text is encoded as UTF-8 again and parsed in one pass, so the DataHandler
			// fields are set only after the full body has arrived.
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes(HTTP.UTF_8))));

			Log.e("LOG","--data-"+mSb1);
		}
		catch (Exception e)
		{
			Log.v("exceptioon",""+e.getMessage());
			// Any failure (network, HTTP or parse) clears valid. LoginService.onPostExecute then
			// shows "Please try again later" instead of a login dialog.
			DataHandler.valid = null;
		}
		// A valid value that is not a number makes parseInt throw here, outside the try.
		if(DataHandler.valid!=null)
		{
			logincheck = Integer.parseInt(DataHandler.valid);
			if(logincheck==1)
			{
				mEmpId = DataHandler.ID;
				mPreference.savePreference("IDUSER", mEmpId);
				mApllicationInfo.setEmpId(mEmpId);
				mPreference.savePreference("USERTYPE", ""+type);
			}
		}
		// Returns the field, not a local. If this call did not set it, the caller gets whatever an
		// earlier login left there, or null.
		return mEmpId;
	}// End checkUserDetiails method


	/**
	 * Fetches the admin notifications for the given employee id.
     */
	public void adminNotifications(String id)
	{  
		// Runs right after checkUserDetiails on the same worker thread, with the id that call
		// returned. Failures are only printed, which leaves the previous notification fields in
		// place.
		try{
			this.mSbFOrNotifications = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://backend.example/services/apg.php?servicetype=notifications");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// The server expects the employee id with an "e-" prefix. For example, id 17 is sent
			// as "e-17".
			nvps.add(new BasicNameValuePair("id", "e-"+id));


			Log.e("",""+nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AdminNotoficationHandler myNotification = new AdminNotoficationHandler();
			xr.setContentHandler(myNotification);
			byte[] buffer = new byte[512];
			while(true) {

				int bytes_read = is.read(buffer, 0, buffer.length);

				if(bytes_read <= 0) {
					break;
				}
				mSbFOrNotifications.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrNotifications.toString().getBytes(HTTP.UTF_8))));

			Log.e("","--data-"+mSbFOrNotifications);
			// The count is taken from a static field of the handler class, while the rows come
			// from this handler instance.
			mNotificationDetails = myNotification.mData;
			mNotificationCount = AdminNotoficationHandler.mNotificationCount;
			mPreference.savePreference("NotificationCount", mNotificationCount);
		}catch (Exception e) {

			e.printStackTrace();
		}
	}// End adminNotifications method()

	/**
	 * This method is used for get the device id
     */

	private String getDeviceID()
	{
		// Returns null if the telephony service or its device id is unavailable, or if the call
		// throws.
		String result = null;
		try{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			result = tm.getDeviceId().toString();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}// End getDeviceID method

	void checkGeoLocation() {
	} // End checkGeoLocation method()

	/**
	 * Posts the shift details (employee id, time and log id) and parses the XML response.
     */
	void shiftDetails( String time,String empid,String logId) {

		// Posts emp_id, time and logid to the shift service. The parsed values stay inside the
		// local handler, and any error is only logged.
		try{

			StringBuilder mShiftDetails = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://backend.example/services/apg.php?servicetype=shift");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logId));

			Log.e("","Params-------->"+nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			while(true) { 

				int bytes_read = is.read(buffer, 0, buffer.length);

				if(bytes_read <= 0) {
					break; 
				}   
				mShiftDetails.append(new String(buffer, 0, bytes_read));

			}   
			xr.parse(new InputSource(new ByteArrayInputStream(mShiftDetails.toString().getBytes(HTTP.UTF_8))));

			Log.i("LOG","XML data is:::"+mShiftDetails.toString());


		} catch (Exception e) { 

			Log.e(getClass().getSimpleName(), ":Error in getting the data0::"+e.toString());

		}

	}// End shiftDetails() method

	@Override
	protected void onResume() {
		super.onResume();

		checkGeoLocation();
	}// End onResume() method

	@Override
	public void onBackPressed() {
		// go to the home screen instead of closing this activity
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK is needed to start the home screen, which belongs to a different
		// task.
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}// End onBackPressed method()

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog that is still showing, because a dialog left open on a
		// destroyed activity leaks its window.
		super.onDestroy();
		if ( mPostDialog_property!=null && mPostDialog_property.isShowing())
		{
			mPostDialog_property.dismiss();
			mPostDialog_property = null;
		}

		if ( mPostDialog_plist!=null && mPostDialog_plist.isShowing())
		{
			mPostDialog_plist.dismiss();
			mPostDialog_plist = null;
		}

		if ( mPostDialog_login!=null && mPostDialog_login.isShowing())
		{
			mPostDialog_login.dismiss();
			mPostDialog_login = null;
		}

	}// End onDestroy() method


	/**
	 * Login service
     */

	class LoginService extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Both network calls run in order on the worker thread: the id returned by the
			// credential check is fed straight into the notification fetch.
			adminNotifications(checkUserDetiails(mUserName,mPassword,timestamp(),mPropertyIdIfStandigOfficer,mEmplyoeeTypeId));

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the spinner and dialogs can be touched here.
			if ( mPostDialog_login != null && mPostDialog_login.isShowing())
			{
				mPostDialog_login.dismiss();
			}
			// valid is null only if the check failed or never got a reply. Any non-null value is
			// treated as an answer from the server.
			if(DataHandler.valid!=null)
			{
				logincheck = Integer.parseInt(DataHandler.valid);
				if(DataHandler.code!=null)
				{
					// code is parsed only when present, so a missing code keeps the value from an
					// earlier attempt.
					code = Integer.parseInt(DataHandler.code);
				}

				if(logincheck==1)
				{
					mPreference.savePreference("Password", mPassword);
					mPreference.savePreference("UserName", mUserName);
					Log.e("","username of the login=========== personnnn------"+mUserName);
					Log.e("",""+mPreference.getPreference("UserName", mUserName));

					mPreference.savePreference("XYZ8", "42");
					Integer.parseInt(DataHandler.ID);
					mPreference.savePreference("USERID", DataHandler.ID);
					Log.e("",""+mPreference.getPreference("USERID", "0"));


					mPreference.savePreference("LOGID", ""+DataHandler.mLogId);

					// Marks the session as logged in. Together with the USERID and LOGID keys
					// above, the menu screens can read the session from preferences.
					mPreference.savePreference_Boolean("LOGINSTATUS", true);

					// Notifications fetched in the background are published to the shared
					// ApplicationStatus only after a successful login.
					mApllicationInfo.setmAdminNotificationDetails(mNotificationDetails);
					mApllicationInfo.setmAdminNotifCount(mNotificationCount);


					Log.v("userid in main activity",""+"userid"+mPreference.getPreference("USERID", "0"));

					String apgid = mPreference.getPreference("USERID", "0");
					int loginstatus;
					// saveLoginStatus and prepareStatus run before getLogStatus, and the shift
					// timers are stored only when the status comes back as 1.
					AlertPreference aPreference = new AlertPreference(MainActivity.this);
					aPreference.saveLoginStatus("logedin");
					aPreference.prepareStatus();
					loginstatus = aPreference.getLogStatus();
					if(loginstatus==1)
					{
						long now = System.currentTimeMillis();
						// Offsets in milliseconds; 5 h = 1000*60*60*5 = 18,000,000, and even 10 h
						// = 36,000,000 still fits in an int before it is added to now.
						long plus5Hours = now + (1000 * 60 * 60 * 5); // 5 hours
						long plus7Hours = now + (1000 * 60 * 60 *7);
						long plus8Hours = now + (1000 * 60 * 60 * 8);
						long plus10Hours = now + (1000 * 60 * 60 * 10);
						loginstatus = 1;
						int lunchstatus = 0;
						int shiftstatus = 0;
						// Stores the login time, the four later marks, login status 1, and lunch
						// and shift statuses starting at 0, keyed by the stored user id.
						aPreference.saveStatus(apgid, now, plus5Hours, plus7Hours, plus8Hours, plus10Hours, loginstatus, lunchstatus, shiftstatus);
						setShiftAlarm();
						setLunchAlarm();
					}


					// finish() is called after startActivity, so the login screen is removed and
					// Back from the menu does not return to it.
					Intent intent = new Intent(MainActivity.this,MenuActivity.class);
					startActivity(intent);
					finish();
				}//end if
				else if(code==-1&&code!=0)
				{
					// Only code -1 is reported as a multiple login. Any other failed answer gets
					// the generic invalid-credentials dialog.
					showDialog(MULTIPLE_LOGINVALIDATION_DIALOG_ID);
				}
				else
				{
					showDialog(LOGINVALIDATION_DIALOG_ID);
				}

			}
			else
			{
				Toast.makeText(MainActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A spinner that cannot be cancelled. It blocks input until onPostExecute dismisses
			// it.
			mPostDialog_login = new ProgressDialog(MainActivity.this);
			mPostDialog_login.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_login.setMessage("Please wait...");
			
            //disabling the hardware buttons
            mPostDialog_login.setOnKeyListener(new DialogInterface.OnKeyListener() {
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                 {
                     // Returning true swallows a first Search press and a long Menu press. Because
                     // the dialog cannot be cancelled, Back does not close it either.
                     return  (
                    	        (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
                    	        || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
                    	        );
                     		}           
                   });
			
			mPostDialog_login.setCancelable(false);
			mPostDialog_login.show();
		}

	}// End Login service method
	/**
	 * Alarm intent for shift
     */
	protected void setShiftAlarm()
	{
		// Fires the "alarm" broadcast with value "shift" 8 hours after login. FLAG_CANCEL_CURRENT
		// replaces any earlier shift alarm that uses request code 0.
		this.pendingIntent =  PendingIntent.getBroadcast(this, 0, new Intent("alarm").putExtra("value", "shift"),PendingIntent.FLAG_CANCEL_CURRENT);
		this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 8*60*60*1000, pendingIntent);
	}// End setShiftAlarm method

	/**
	 * Alarm intent for lunch 
     */
	protected void setLunchAlarm()
	{
		// Uses request code 1 because this intent has the same action as the shift alarm, and
		// PendingIntent matching ignores extras. With the same code, the lunch alarm would replace
		// the shift alarm.
		this.pendingIntenttwo =  PendingIntent.getBroadcast(this, 1, new Intent("alarm").putExtra("value", "lunch"),PendingIntent.FLAG_CANCEL_CURRENT);
		this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// Fires 5 hours after login: 5*60*60*1000 = 18,000,000 ms. RTC_WAKEUP wakes the device if
		// needed.
		this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5*60*60*1000, pendingIntenttwo);
	}// End setLunchAlarm method


	/**
	 * Loads the property list and property ids for standing officers.
     */
	class APIcallForProperty extends  AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread after the parse, and only removes the spinner, sets the visibility
		 * status and builds an adapter. Parse errors are not reported here.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mPostDialog_plist != null && mPostDialog_plist.isShowing()){
				mPostDialog_plist.dismiss();
			}
			mApplicationStatus.setmPropertyVisibleStatus(true);
			padapter = new PAdapterHelper(MainActivity.this, propertyNames);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Stays up while the property list downloads, so the picker can't be opened
			// half-filled.
			mPostDialog_plist = new ProgressDialog(MainActivity.this);
			mPostDialog_plist.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_plist.setMessage("Loading...");
			
			//disabling the hardware buttons
            mPostDialog_plist.setOnKeyListener(new DialogInterface.OnKeyListener() {
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                 {
                     return  (
                    	        (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
                    	        || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
                    	        );
                     		}          
                   });
			
			mPostDialog_plist.setCancelable(false);
			mPostDialog_plist.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fetches the property XML from URLStrings.propertyget and fills the shared lists
				// from the worker thread. Any failure is printed, and the lists keep whatever was
				// parsed before the error.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				URL sourceUrl = new URL(URLStrings.propertyget);
				// A new list, so labels from an earlier load do not pile up. The picker reads this
				// field when it opens.
				propertyNames = new ArrayList<String>();
				PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(
						properties,propertyNames);
				xr.setContentHandler(myXMLHandler);
				// Taken before the parse, while the handler still holds this list, so ids line up
				// with the names added in the same pass.
				mPrpertyId = myXMLHandler.propertyId;
				xr.parse(new InputSource(sourceUrl.openStream()));
				Log.d("Mainactivity", "properties size" + properties.size());
			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			}
			return null;
		}
	}// End APIcallForProperty method

	/**
	 * Loads the same property feed as APIcallForProperty but does not touch mPrpertyId. It returns
	 * the new propertyNames list as its result.
	 */
	class APIcall extends AsyncTask<String, Void, List<String>>{

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				URL sourceUrl = new URL(URLStrings.propertyget);
				propertyNames = new ArrayList<String>();
				PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(
						properties,propertyNames);
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(sourceUrl.openStream()));
				Log.d("Mainactivity", "properties size" + properties.size());
			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			} 
			return propertyNames; 
		}
	}

	/**
	 * Shows the first loading spinner and then wires up the screen. It joins the lines of each
	 * given URL's response into one string.
	 */
	class DownloadWebPageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_property = new ProgressDialog(MainActivity.this);
			mPostDialog_property.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_property.setMessage("Loading...");
			
			//disabling the hardware buttons
            mPostDialog_property.setOnKeyListener(new DialogInterface.OnKeyListener() {
                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                 {
                     return  (
                    	        (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
                    	        || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
                    	        );
                     		}           
                   });
			
			mPostDialog_property.setCancelable(false);
			mPostDialog_property.show();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// Lines are joined with no separators. With no URLs the result stays "".
			String response = "";
			for (String url : urls) 
			{

				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try
				{
					HttpResponse execute = client.execute(httpGet);
					InputStream content = execute.getEntity().getContent();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(content));
					String s = "";

					while ((s = buffer.readLine()) != null) 
					{
						response += s;
						APIcall propertylist = new APIcall();
						propertylist.execute();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			if ( mPostDialog_property != null && mPostDialog_property.isShowing())
			{
				mPostDialog_property.dismiss();
			}
			// The views and listeners are wired only here, so the screen is not interactive until
			// this task finishes.
			initViews();
			initListeners();
		}
	}// End DownloadWebPageTask method()

}// End MainActivity class
