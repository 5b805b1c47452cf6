/*
 * Lets a signed-in user look up a parking record by permit number or licence plate, and log out,
 * with both network calls run off the UI thread in AsyncTasks. A search click stores the search
 * type and text in fields, and SearchHelepr runs searchParking in the background. Its result lists
 * are placed in the shared ApplicationStatus before Scanlicenceresult is started to show them.
 * Logout posts the stored user and log ids with a timestamp, and only a server status of 1 clears
 * the login flag and returns to MainActivity. Both requests parse the XML reply with
 * SearchDataHandler.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ScanLicensePlateActivity extends Activity implements OnClickListener {

	/**
	 * Search type codes passed from the click handler to searchParking; they pick which form field
	 * carries the search text.
	 */
	private static final int LISENCE_PLATE_NUMBR = 10;
	private static final int PERMITNUMBER = 11;

	private EditText mLisencePlateNum = null;
	
	private EditText mPermitNum = null;
	
	/**
	 * Holds the raw XML reply text of the most recent request; each request replaces it with a
	 * fresh builder.
	 */
	private StringBuilder mSb1 = null;
	
	
	private Button mainmenu =null;
	private Button logout =null;
	
	/**
	 * Set on the UI thread just before SearchHelepr starts and read by its background step, so
	 * both must be assigned before execute().
	 */
	String mSearchText = null;
	int mSearchType = 0;
	private ProgressDialog mPostDialog_slpa = null;
	private ProgressDialog mPostDialog_logout_slp = null;
	/**
	 * Written by logout on the background thread and read in LogoutHeleprslp.onPostExecute; it
	 * stays 0 unless a reply set it.
	 */
	int mLogoutResult = 0;
	
	/**
	 * Filled by searchParking from the handler's lists, set to null when the request fails, and
	 * handed to ApplicationStatus once the search finishes.
	 */
	private ArrayList<Hashtable<String,String> > mPersonDetails = null;
	private ArrayList<Hashtable<String,String> >  mHistoryDetails  = null;
	
	ApplicationStatus mAppStatus = null;
	
	String mUserName = null;
	TextView TUserName = null;
	
	
	ApplicationPreferences mPreference = null;
	
	String MLisenceplateNumber = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_licence);
		
		 mPreference = new ApplicationPreferences(ScanLicensePlateActivity.this);
		
		TUserName = (TextView) findViewById(R.id.header_user_name);
		// mUserName is still null here, so null is the fallback when no name was saved.
		TUserName.setText((mPreference.getPreference("UserName", mUserName)));
		
		mLisencePlateNum = (EditText) findViewById(R.id.license_number_edit);
		mPermitNum = (EditText) findViewById(R.id.permit_number_edit);
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		logout = (Button) findViewById(R.id.logout_button);
		
		mAppStatus = ApplicationStatus.getApplicationStatus();
		
		
		mainmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(ScanLicensePlateActivity.this, MenuActivity.class);
				startActivity(in);
				
			}
		});
		
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			LogoutHeleprslp helper =	new LogoutHeleprslp();
			helper.execute();
				
			}
		});
		
		
		Button scan_licence = (Button) findViewById(R.id.search);
		MLisenceplateNumber = mLisencePlateNum.getText().toString().trim();
		scan_licence.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		
			 if ((mPermitNum.getText().toString().trim() == null) || (mLisencePlateNum.getText().toString().trim() ==null)){
					
			      }else if(mPermitNum.getText().toString().trim() != null && mPermitNum.getText().toString().trim().length()>0){
			    	  // The permit field is checked first, so when both fields hold text the
			    	  // search is by permit number and the plate is ignored.
			    	  mSearchType = PERMITNUMBER;
			    	  mSearchText =mPermitNum.getText().toString().trim();
			    	  Log.e("", "mSearchText prmit" +mSearchText +"------"+ mSearchType);
			    	  SearchHelepr h = new SearchHelepr();
		    		   h.execute();
		    		   
			    	  
			      }else if(mLisencePlateNum.getText().toString().trim() != null && mLisencePlateNum.getText().toString().trim().length()>0){
			    	  // Reached only when the trimmed permit field is empty; for example permit ""
			    	  // and plate " AB12 " searches the plate "AB12".
			    	  mSearchType = LISENCE_PLATE_NUMBR;
			    	  mSearchText =mLisencePlateNum.getText().toString().trim();
			    	  Log.e("", "mSearchText mLisencePlateNum" +mSearchText+"------" + mSearchType);
			    	  SearchHelepr h = new SearchHelepr();
		    		   h.execute();
		    		  }else{
		    			  // Both trimmed fields are empty, so no request is sent.
		    			  Toast.makeText(ScanLicensePlateActivity.this, "Please Enter License plate Number OR Permit Number",Toast.LENGTH_LONG).show();
			    		    
			    	  
				      }
			}
		});
			
			
	}
	
	
	 /**
	  * Returns the current time as whole seconds since the Unix epoch, as a decimal string;
	  * integer division drops the milliseconds, so 1700000000999 ms gives "1700000000".
	  */
	 public String timestamp()
	    {
	    	Long tsLong = System.currentTimeMillis()/1000;
	    	String ts = tsLong.toString();
		
		return ts;
	    }
	 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Set by checkpropertyname and read right after it in onOptionsItemSelected; -1 marks that no
	 * property has been chosen.
	 */
	int selectedPropertId;

	private void checkpropertyname() {

		if (mPreference.getPreference_Boolean(
				"PropertyVisibility",
				false)) {
			Log.e("", "Property alredy selected");
			// The stored id is read as text and parsed; a missing value falls back to "0", and
			// non-numeric text throws NumberFormatException out of this method.
			selectedPropertId = Integer.parseInt(mPreference.getPreference(
					"EMPLYOYEE_PROPERT_ID",
					"0"));
		}

		else {

			selectedPropertId = -1;
			Log.e("", "Property not selected");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent i = null;
		switch (item.getItemId()) {
		case R.id.menu_settings:

			checkpropertyname();

			// With no property chosen the user goes to Qrscan_Property first, otherwise straight
			// to the CaptureActivity scanner; both paths finish this screen, so back does not
			// return here.
			if (selectedPropertId == -1) {
				i = new Intent(ScanLicensePlateActivity.this,
						Qrscan_Property.class);
				startActivity(i);
				finish();
			} else {
				i = new Intent(ScanLicensePlateActivity.this,
						CaptureActivity.class);
				startActivity(i);
				finish();
			}

			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	
	/**
	 *  Logs the employee out on the server.
	 */
	
	void logout(String empid, String time, String logid) {

		// Any failure, from the connection through the parse, is logged and swallowed, leaving
		// mLogoutResult as it was.
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://parking-service.example/services/apg.php?servicetype=logout");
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
			// do not resolve external entities in the server response
			try {
				// A parser that does not recognise or support a feature throws a SAXException
				// subclass; it is ignored so the reply is still parsed with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			SearchDataHandler myExampleHandler = new SearchDataHandler();

			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			// The whole reply is read into mSb1 before parsing, so the logged text matches the
			// parsed text; each 512-byte chunk is decoded on its own with the platform's default
			// charset.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));

			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());

			// Read through the class itself, so the value is whatever the handler last left in
			// that static field after this parse.
			mLogoutResult = SearchDataHandler.mLgoutStatus;
	
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}
	
	
	
	
	
	/**
	 * Looks up person details and history by licence plate or permit number.
	 */
	
	public void searchParking(String licnum,int type) {

		// Any failure nulls both result lists, so onPostExecute finds no person details and shows
		// the "valid number" message.
		try {
			mSb1 = new StringBuilder();
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost  httppost = new HttpPost("https://parking-service.example/services/apg.php?servicetype=lic_no_history");
			
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// Only one form field is sent: "lic" for a plate search or "permit" for a
					// permit search; any other type sends an empty form.
					if(type==LISENCE_PLATE_NUMBR){
					nvps.add(new BasicNameValuePair("lic", licnum));
				}
				if(type==PERMITNUMBER){
					nvps.add(new BasicNameValuePair("permit",licnum));
		
				}
				Log.e("", "Params--------->" + nvps);
				 httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				InputStream is = response.getEntity().getContent();
				
				 SAXParserFactory spf = SAXParserFactory.newInstance();
		            SAXParser sp = spf.newSAXParser();
		            XMLReader xr = sp.getXMLReader();
		            // do not resolve external entities in the server response
		            try {
		            	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		            } catch (SAXException ignored) {
		            }
		            SearchDataHandler myExampleHandler = new SearchDataHandler();
		            
		            xr.setContentHandler(myExampleHandler);
		            byte[] buffer = new byte[512];
		            int bytes_read;
		            // Raw bytes are gathered first and decoded as UTF-8 once, so a multi-byte
		            // character split across two 512-byte reads is still decoded whole.
		            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0)
		            {
		            	bytes.write(buffer, 0, bytes_read);
		            }
		            mSb1.append(bytes.toString("UTF-8"));
		            xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
		            Log.e("", "data in scal lisence plate num for person details" + myExampleHandler.mData);
		             // The handler's lists are taken as they are: mData holds the person details
		             // and mData_log the history rows.
		             mPersonDetails = myExampleHandler.mData;
		             Log.e("", "data in scal lisence plate num for history" + myExampleHandler.mData_log);
			             mHistoryDetails = myExampleHandler.mData_log;
			             
			             
		            Log.i(this.getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
		            
				} catch (Exception e) {
					Log.e(this.getClass().getSimpleName(),
							":Error in getting the  data::" + e.toString());
					mPersonDetails = null;
					mHistoryDetails = null;
				}
		}

	@Override
	public void onBackPressed() {
		// super finishes the activity, then MenuActivity is started explicitly, so back always
		// lands on the menu.
		super.onBackPressed();
		
		Intent mIntent = new Intent(ScanLicensePlateActivity.this, MenuActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Runs the search off the UI thread; the result lists reach onPostExecute through the activity
	 * fields rather than the task's result value.
	 */
	class SearchHelepr extends AsyncTask<Void, Void, Void>{
		

		@Override
		protected Void doInBackground(Void... params) {
			
			searchParking(mSearchText,mSearchType);
			return null;
		}
		
		
		 @Override
	        protected void onPostExecute(Void result)
	        {
	            super.onPostExecute(result);
	            
	            // The spinner is dismissed only while it is still showing.
	            if(mPostDialog_slpa != null && mPostDialog_slpa.isShowing()){
	            	mPostDialog_slpa.dismiss();
	            }
	            
	            // Results go into the ApplicationStatus singleton, where the result and history
	            // screens read them; they are stored even when the search failed and both are
	            // null.
	            mAppStatus.setmNotificatinPersonDetails(mPersonDetails);
	            mAppStatus.setmNotificatinHistoryDetails(mHistoryDetails);
	         
	           
	         // doInBackground always returns null, so the outcome rests on whether any person
	         // details came back; at least one row opens Scanlicenceresult.
	         if(result ==null){
	         if((mPersonDetails != null && mPersonDetails.size() > 0 )){
	        	Log.e("", "result of licence numberssss-----" +result);
	        	Intent n = new Intent(ScanLicensePlateActivity.this,Scanlicenceresult.class);
	        	startActivity(n);
	            
	            }else{
	        	 Toast.makeText(ScanLicensePlateActivity.this, "Please Enter Valid Number",Toast.LENGTH_SHORT).show();
	         }
	         }else{
	        	 Toast.makeText(ScanLicensePlateActivity.this, "please Enter Valid License Number",Toast.LENGTH_LONG).show();
	         }
	            
	        }
		 
		 @Override
	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	             mPostDialog_slpa = new ProgressDialog(ScanLicensePlateActivity.this);
	             mPostDialog_slpa.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	             mPostDialog_slpa.setMessage("Loading...");
	             //set the OnKeyListener
	             mPostDialog_slpa.setOnKeyListener(new DialogInterface.OnKeyListener() {
	             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	             { 
	             // Consumes the first Search key press and a long Menu press so they cannot act
	             // while the request runs; every other key gets the dialog's normal handling.
	             if ((    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
	             || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS))) { 
	             return true; }
	             return false; 
	              } });
	             // Not cancellable, so Back cannot hide the spinner before onPostExecute dismisses
	             // it.
	             mPostDialog_slpa.setCancelable(false);
	             mPostDialog_slpa.show();
	         }
	}
	
	class LogoutHeleprslp extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the stored user id and login id, each defaulting to "0" when never saved, with
			// the current time in seconds.
			logout(mPreference
					.getPreference("USERID", "0").toString()
					.trim(), timestamp(), mPreference.getPreference(
					"LOGID", "0").toString()
					.trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(mPostDialog_logout_slp != null && mPostDialog_logout_slp.isShowing()){
				mPostDialog_logout_slp.dismiss();
			}
			
			// Only a status of exactly 1 counts as success: the saved login flag is cleared and
			// the user is sent to MainActivity; any other value leaves the user here with no
			// message.
			if (mLogoutResult == 1) {
				mPreference.savePreference_Boolean(
						"LOGINSTATUS", false);
				Intent lout = new Intent(ScanLicensePlateActivity.this,
						MainActivity.class);
				startActivity(lout);
				finish();
			}
			
		}
		
		@Override
		protected void onPreExecute()
		 {
			 super.onPreExecute();
			 
				mPostDialog_logout_slp = new ProgressDialog(ScanLicensePlateActivity.this);
				mPostDialog_logout_slp.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mPostDialog_logout_slp.setMessage("Please wait...");
				//set the OnKeyListener
				mPostDialog_logout_slp.setOnKeyListener(new DialogInterface.OnKeyListener() {
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			            if ((    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
			              || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS))) {
			                return true; }
			                return false; 
			    } });
				mPostDialog_logout_slp.setCancelable(false);
				mPostDialog_logout_slp.show();
		 }
		
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		
		// Dismisses any spinner still showing so the dialog does not outlive its window when the
		// activity is destroyed while a task runs.
		if(mPostDialog_slpa != null && mPostDialog_slpa.isShowing()){
			mPostDialog_slpa.dismiss();
			mPostDialog_slpa =null;
		}
			
		if(mPostDialog_logout_slp != null && mPostDialog_logout_slp.isShowing()){
			mPostDialog_logout_slp.dismiss();
			mPostDialog_logout_slp =null;
		}
	}
	
}
