/*
 * Shows one notification picked from a list and lets the user delete it, open its attachment, go
 * to the main menu or log out. onCreate looks up the entry at index AdminNotificationsActivity.mID
 * in the list held by ApplicationStatus and fills the date, subject and message views from it.
 * Delete and logout each run an AsyncTask whose doInBackground posts form fields to a web service
 * and parses the XML reply with SearchDataHandler. The logout outcome comes back through a static
 * field of that handler. The property id and name from the launching intent are passed back when
 * returning to the list.
 */
package com.me.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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

public class ViewnotificationActivity extends Activity {

	Button mNotificationDate =null;
	Button mNotificationSub =null;
		TextView mNotificatinmessage = null;
	ApplicationStatus	mAppStatus =null;
	/**
	 * One map of string fields per notification, indexed by AdminNotificationsActivity.mID. The
	 * keys read here are "date_inside", "message", "subject", "attachment" and "id".
	 */
	ArrayList<Hashtable<String, String>> mAdimnDetails =null;
	/**
	 * Copied from SearchDataHandler after a logout reply is parsed. Only the value 1 is treated as
	 * a successful logout.
	 */
	int mLogoutResult =0;
	/**
	 * Holds the raw reply body for whichever request ran last. Each request method replaces it
	 * before reading, so it is logged after parsing.
	 */
	private StringBuilder mSb1 ;
	
	String mUserName =null;
	TextView TUserName =null;

	
	String propertyName;
	/**
	 * Static, so it keeps the attachment of the most recently opened notification across instances
	 * until another onCreate overwrites it.
	 */
	public static String mAttachment =null;
	 /**
	  * Property id from the launching intent. It becomes the "p-" id in the property delete
	  * request and is sent back to the list afterwards.
	  */
	 private String selectedPropertId;
	
	/**
	 * Spinner shown only while a logout runs. It is dismissed in onPostExecute, or in onDestroy if
	 * the activity goes away first.
	 */
	private ProgressDialog mPostDialog_vna = null;

	ApplicationPreferences mPreference = null;
    
	Button mDelete =null;
	Button ok =null;
	Button mmenu =null;
	Button mlogout = null;
	Button mPdf = null;
	List<String> propertyList = new ArrayList<String>(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_notification);

		// for delete
		mDelete= (Button)findViewById(R.id.view_notify_deletebutton);
		// get the user details
		mPreference = new ApplicationPreferences(this);
		TUserName =(TextView)findViewById(R.id.header_user_name);
		// mUserName is still null here, so the header shows null text when no "UserName"
		// preference has been saved.
		TUserName.setText(mPreference.getPreference("UserName", mUserName));
		
		mNotificationDate =(Button)findViewById(R.id.admin_notify_time_button);
		
		
			
		mNotificatinmessage  =(TextView)findViewById(R.id.full_message_text);
	
		
		mNotificationSub =(Button)findViewById(R.id.subject_head);
		// getExtras() returns null when the intent has no extras, so the launcher must always put
		// extras on it.
		selectedPropertId = getIntent().getExtras().getString("selectedpropertyvalue");	
		
		propertyName = getIntent().getStringExtra("propertyList");
		mmenu = (Button)findViewById(R.id.view_notify_mainmenu_button);
		mlogout = (Button)findViewById(R.id.view_notify_logout_button);
		mPdf = (Button)findViewById(R.id.view_notify_pdf);
		mAppStatus = ApplicationStatus.getApplicationStatus();
		mAdimnDetails = mAppStatus.getmNotificatinPersonDetails();
		Log.v("madmin",""+mAdimnDetails);
		// The same mID index is used for every field below. If it is past the end of the list, get
		// throws and onCreate fails.
		mNotificationDate.setText( mAdimnDetails.get(
	    		   AdminNotificationsActivity.mID).get("date_inside"));	
		
		// The server encodes line breaks as the two characters "$n". For example, "Hi$nBye" is
		// shown as two lines.
		String msg =mAdimnDetails.get(AdminNotificationsActivity.mID).get("message").replace("$n", "\n");
		Log.v("message","is"+msg);
		mNotificatinmessage.setText(msg.trim());
		
		mNotificationSub.setText(mAdimnDetails.get(AdminNotificationsActivity.mID).get("subject"));
		
		// An empty or null value means no attachment, which the PDF button checks before starting
		// ViewPdf.
		mAttachment =   mAdimnDetails.get(AdminNotificationsActivity.mID).get("attachment");	
		 	
		// The listener always returns false, so the text view still gets every touch after the
		// parent-intercept flag is set.
		mNotificatinmessage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (v.getId() == R.id.issue_desc_edittext)
				{

					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
						case MotionEvent.ACTION_UP:

							// Let the parent intercept touch events again.
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;

					}
				}
				return false;
			}
		});
		
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The list screen's mode decides which delete runs: by property id ("p-" prefix)
				// or by user id ("e-" prefix).
				if(AdminNotificationsActivity.mPropertySelect)

				{
					DeleteNotification_property property_delete = new DeleteNotification_property();
					property_delete.execute();
				}
				else
				{
					DeleteNotification delete = new DeleteNotification();
					delete.execute();
				}
				                 
			}
		});

		mPdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both null and "" count as no attachment and only show a toast.
				if((mAttachment !=null) && (mAttachment.length() >0))
				{
					Intent i = new Intent(ViewnotificationActivity.this,ViewPdf.class);

					i.putExtra("PDF1", mAttachment);
				   startActivity(i);
				}
				else
				{
					
					 Toast.makeText(getApplicationContext(),"no attachment present", Toast.LENGTH_LONG).show();
					 
				}
			}
				
			
	});
		
		
	
		mmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent in = new Intent(ViewnotificationActivity.this,MenuActivity.class);
				startActivity(in);
				
				
			}
				
			
	});

	mlogout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// A new task each time, because an AsyncTask instance can be executed only once.
			LogoutHelepr logshelper = new LogoutHelepr();
			logshelper.execute();
		
			
			
		}
			
		
});
		ok = (Button)findViewById(R.id.view_notify_okbutton);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
                  finish();
				
			}
		});
		
	 
		

	}
	
	//--------------------Method to call Web service for Logout-----------------//
	
		void logout(String empid,String time,String logid) {
			// Any network, I/O or parse failure is only logged. mLogoutResult then keeps its
			// earlier value, which is 0 unless an earlier call set it.
			try {
				
			
		
				
				// Reset so this reply is not appended to text left over from an earlier request.
				mSb1 = new StringBuilder();
	    		// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://apg.example/services/apg.php?servicetype=logout");

				// Add your data
				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("emp_id", empid));
				nvps.add(new BasicNameValuePair("time", time));
				nvps.add(new BasicNameValuePair("logid", logid));

				Log.e("", "Params--------->" + nvps);

				// Sends emp_id, time and logid as a UTF-8 URL-encoded form body.
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(httppost);
				InputStream input = httpResponse.getEntity().getContent();
				SAXParserFactory spf = SAXParserFactory.newInstance();
			     SAXParser sp = spf.newSAXParser();
			        XMLReader xr = sp.getXMLReader();
			        // Do not resolve external entities in the server response
			        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					// Handler object
			        SearchDataHandler myExampleHandler = new SearchDataHandler();
			        // Set the ContentHandler...
			        xr.setContentHandler(myExampleHandler);
			        

					byte[] buffer = new byte[512];
					int bytes_read;
					// Reads until read returns -1 (or 0) and collects the whole body as text
					// before parsing. That lets the same text be parsed and then logged.
					while ((bytes_read = input.read(buffer, 0, buffer.length)) > 0) {
						mSb1.append(new String(buffer, 0, bytes_read));
						
					}
					// The buffered text is turned back into UTF-8 bytes so the SAX reader can
					// parse it from memory.
					xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
				    Log.i(getClass().getSimpleName(),"XML data is:::" + mSb1.toString()); 
				
				
				 // The handler stores the status in a static field, so the value is read from the
				 // class and not from myExampleHandler.
				 mLogoutResult =  SearchDataHandler.mLgoutStatus;
		

			} catch (Exception e) {

				Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
			}

		}
		
		public String timestamp()
		{ 
		
		// Whole seconds since the epoch. Integer division drops the milliseconds, so 1700000000999
		// ms becomes "1700000000".
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		return ts;
		} 
		
		/**
		 * Starts the same logout task as the header button when a view with id logout_button is
		 * clicked. All other ids are ignored.
		 */
		public void onClick(View v) 
		{

			switch (v.getId()) 
			{
			case R.id.logout_button:
				LogoutHelepr helper = new LogoutHelepr();
				helper.execute();
				
				break;
			
				
		}

		}
		
		@Override
		public void onBackPressed(){
		    // Closes this screen without starting anything, the same as the OK button.
		    finish();
		}
		
		
		
		
	/**
	 * Posts an alertdelete request with id "e-" plus the given user id and the notification's aid.
	 * The reply is parsed but no result is read back from the handler.
	 */
	void deleteNotifications(String empid,String aid) {
		try {
			
		
	
			
			mSb1 = new StringBuilder();
    		// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://apg.example/services/apg.php?servicetype=alertdelete");

			// Add your data
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			// The "e-" prefix marks the id as a user id. The property variant uses "p-" on the
			// same endpoint.
			nvps.add(new BasicNameValuePair("id", "e-"+empid));
			nvps.add(new BasicNameValuePair("aid", aid));

			Log.e("", "Params--------->" + nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httppost);
			InputStream input = httpResponse.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
		     SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        // Do not resolve external entities in the server response
		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				// Handler object
		        SearchDataHandler myExampleHandler = new SearchDataHandler();
		        // Set the ContentHandler...
		        xr.setContentHandler(myExampleHandler);
		        

				byte[] buffer = new byte[512];
				int bytes_read;
				while ((bytes_read = input.read(buffer, 0, buffer.length)) > 0) {
					mSb1.append(new String(buffer, 0, bytes_read));
				}
				
			    xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
			    Log.i(getClass().getSimpleName(),"XML data is:::" + mSb1.toString());
			

		} catch (Exception e)
    	{

			Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
		}
		
	}
	
	
	/**
	 * Same request as deleteNotifications, but the id is built from selectedPropertId. The empid
	 * argument is not sent.
	 */
	void deleteNotifications_property(String empid,String aid) 
	{
		try 
		{
			mSb1 = new StringBuilder();

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://apg.example/services/apg.php?servicetype=alertdelete");
             
			// Add your data
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			nvps.add(new BasicNameValuePair("id", "p-"+selectedPropertId));
			nvps.add(new BasicNameValuePair("aid", aid));
      
			Log.e("", "Params--------->" + nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httppost);
			InputStream input = httpResponse.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
		     SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        // Do not resolve external entities in the server response
		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				// Handler object
		        SearchDataHandler myExampleHandler = new SearchDataHandler();
		        // Set the ContentHandler...
		        xr.setContentHandler(myExampleHandler);
		        

				byte[] buffer = new byte[512];
				int bytes_read;
				while ((bytes_read = input.read(buffer, 0, buffer.length)) > 0) {
					mSb1.append(new String(buffer, 0, bytes_read));
				}
				
			    xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
			    Log.i(getClass().getSimpleName(),"XML data is:::" + mSb1.toString());

		} catch (Exception e) 
		{

			Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
		}
		

	}

	/**
	 * Runs the logout call off the UI thread while a spinner is shown, then returns to
	 * MainActivity on success.
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Reads USERID and LOGID from preferences, falling back to "0" when they are missing.
			// It also sends the current time in seconds.
			logout(mPreference.getPreference("USERID", "0").toString().trim(),timestamp(),mPreference.getPreference("LOGID", "0").toString().trim());
             

			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// Checked first so the spinner is gone whether or not the logout succeeded.
			if (mPostDialog_vna != null && mPostDialog_vna.isShowing())
			{
				
				mPostDialog_vna.dismiss();
				
				
			}
			
			// On any result other than 1 the user stays on this screen and nothing else happens.
			if (mLogoutResult==1)
			{
				// The saved login flag is cleared before MainActivity is started, so the next
				// launch does not treat the user as logged in.
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				Intent lout = new Intent(ViewnotificationActivity.this,MainActivity.class);
				startActivity(lout);
				finish();
				
			}
			

		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Built on the UI thread before doInBackground starts. It cannot be cancelled, so the
			// user waits until onPostExecute dismisses it.
			mPostDialog_vna = new ProgressDialog(ViewnotificationActivity.this);
			mPostDialog_vna.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mPostDialog_vna.setMessage("Please wait...");
	    	// Swallow the search key and a long press on the menu key while the dialog is shown
	    	mPostDialog_vna.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	               if (keyCode == KeyEvent.KEYCODE_SEARCH  && event.getRepeatCount() == 0) 
	               {
	             		  return true;
	                 } 
	            	 
	            		else 
	            			
	                   if (keyCode == KeyEvent.KEYCODE_MENU  && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) 
	                   {
	                	
	                       return true;
	                   }
	               
	               return false;
	            }
	        });
	        
	    	mPostDialog_vna.setCancelable(false);
	    	mPostDialog_vna.show();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving its window when the activity is
		// destroyed during a logout.
		if (mPostDialog_vna != null && mPostDialog_vna.isShowing()) {
			mPostDialog_vna.dismiss();
			mPostDialog_vna = null;
		}
	}
	/**
	 * Deletes the current notification by property id. The toast and the return to the list both
	 * happen in onPreExecute, before the request is sent.
	 */
	class DeleteNotification_property extends AsyncTask<Void,Void,Void>
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			
			// "IDUSER" falls back to "44" when unset. The aid is the notification's "id" field at
			// index mID.
			deleteNotifications_property(mPreference.getPreference("IDUSER","44"),mAdimnDetails.get(AdminNotificationsActivity.mID).get("id"));
		   return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			 super.onPostExecute(result);
			
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			 // Shown on the UI thread before doInBackground runs.
			 Toast.makeText(ViewnotificationActivity.this,"sucessfully deleted", Toast.LENGTH_SHORT).show();
			
			
			Intent i = new Intent(ViewnotificationActivity.this,AdminNotificationsActivity.class);
			
			// Passes the property id and name back so the list activity can reload the same
			// property.
			i.putExtra("selectedPropertyId", selectedPropertId);
			i.putExtra("propertyList", propertyName);
			
			startActivity(i);
			// finish runs before the request starts, but the task still runs doInBackground
			// because it holds references to this activity's fields.
			finish();
			
		}
		
		
	}
	/**
	 * Deletes the current notification by user id and starts the list again from onPreExecute. It
	 * does not call finish.
	 */
	class DeleteNotification extends AsyncTask<Void,Void,Void>
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			
			// Uses the same "IDUSER" preference and default as the property delete. The user id
			// gets the "e-" prefix.
			deleteNotifications(mPreference.getPreference("IDUSER","44"),mAdimnDetails.get(AdminNotificationsActivity.mID).get("id"));
		   return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			 super.onPostExecute(result);
			
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			 Toast.makeText(ViewnotificationActivity.this,"sucessfully deleted", Toast.LENGTH_SHORT).show();
			 // The intent carries no extras, unlike the property delete, so the list starts
			 // without a selected property.
			 startActivity(new Intent(ViewnotificationActivity.this,AdminNotificationsActivity.class));
			
		}
		
		
	}
}
