/*
 * Shows the history rows from the latest licence or permit search in a list, reading them and the
 * person details from the shared ApplicationStatus, where the search screen stored them. The OK
 * and main-menu buttons open MenuActivity. The logout button runs LogoutHelepr, which posts the
 * stored user and log ids with a timestamp on a background thread and returns to MainActivity when
 * the server reports status 1.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Scanlicenceplatehistory extends Activity implements OnClickListener {

	
	/**
	 * Taken from ApplicationStatus in onCreate; null when the last search failed, since the search
	 * screen stores its lists there even then.
	 */
	private ArrayList<Hashtable<String,String> > mHistoryDetails = null;
	private ArrayList<Hashtable<String,String> > mPersonDetails  = null;
	
	ListView historylist = null;
	Button mLogut = null;
	Button mMenu = null;
	Button mOkbt = null;
	 ApplicationPreferences mPreference = null;
	/**
	 * Set by logout on the background thread and checked in onPostExecute; it keeps 0 unless a
	 * reply set it, so a failed request leaves the user signed in.
	 */
	int mLogoutResult = 0;
	private ListView mList = null;
	private com.org.adapters.AdapterHelper mHelepr = null;
	private StringBuilder mSb1;
	private ProgressDialog mPostDialog_slph;
	
	String mUserName = null;
	TextView TUserName = null;
	
	private ApplicationStatus mAppStatus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_result_history);
		
		 mPreference = new ApplicationPreferences(Scanlicenceplatehistory.this);
		
		
		
		TUserName = (TextView) findViewById(R.id.header_user_name);
		// mUserName is null here, so null is the fallback when no name was saved.
		TUserName.setText((mPreference.getPreference("UserName", mUserName)));
		
		 mPreference = new ApplicationPreferences(this);
		 
		 mAppStatus = ApplicationStatus.getApplicationStatus();
		 
		 mHistoryDetails = mAppStatus.getmNotificatinHistoryDetails();
		 mPersonDetails = mAppStatus.getmNotificatinPersonDetails();
		 
		 mList = (ListView) findViewById(R.id.scanres_history_list);
		mOkbt = (Button) findViewById(R.id.scanlicence_result_ok_button);
		mLogut = (Button) findViewById(R.id.logout_button);
		mMenu = (Button) findViewById(R.id.mainmenu_button);
		
		// Looks up the same view id as mList, so both fields refer to one ListView.
		historylist = (ListView) findViewById(R.id.scanres_history_list);
		
		Log.e("", "" + mHistoryDetails +  mPersonDetails);
		
		
		// The adapter gets the stored history list itself, so the rows are those saved by the last
		// search.
		mHelepr = new com.org.adapters.AdapterHelper(this ,mHistoryDetails);
		mList.setAdapter(mHelepr);
		
		
		// The activity's own onClick handles logout; only the logout button id does anything
		// there.
		mLogut.setOnClickListener(this);
		
		mMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts MenuActivity without finishing, so this screen stays on the back stack
				// under the menu.
				Intent in = new Intent(Scanlicenceplatehistory.this,MenuActivity.class);
				startActivity(in);
				
			}
		});
		
		mOkbt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent in = new Intent(Scanlicenceplatehistory.this,MenuActivity.class);
				startActivity(in);
			}
		});
		
		
	}
	
	
	

	 void logout(String empid, String time, String logid) {

		// Errors are logged and swallowed; the reply is decoded per 512-byte chunk with the
		// default charset, and the status comes from the handler's static field after parsing.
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
				// subclass, which is ignored so parsing continues with defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			SearchDataHandler myExampleHandler = new SearchDataHandler();

			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));

			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());

			mLogoutResult = SearchDataHandler.mLgoutStatus;
	
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}
	 
	 /**
	  * Current time in whole seconds since the Unix epoch, e.g. 1700000000999 ms gives
	  * "1700000000".
	  */
	 public String timestamp()
	    {
	    	Long tsLong = System.currentTimeMillis()/1000;
	    	String ts = tsLong.toString();
		
		return ts;
	    }
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.logout_button:
			
			LogoutHelepr m = new LogoutHelepr() ; 
			m.execute();
			break;
			
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity, then MenuActivity is started, so back always lands on the
		// menu.
		super.onBackPressed();
		
		Intent mIntent = new Intent(Scanlicenceplatehistory.this, MenuActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses a spinner still showing so it does not outlive the destroyed activity's
		// window.
		if(mPostDialog_slph != null && mPostDialog_slph.isShowing()){
			mPostDialog_slph.dismiss();
			mPostDialog_slph =null;
		}
	}
	
class LogoutHelepr extends AsyncTask<Void, Void, Void>{
	

	@Override
	protected Void doInBackground(Void... params) {
		// The user id and login id default to "0" when not stored.
		logout(mPreference
				.getPreference("USERID", "0").toString()
				.trim(), timestamp(), mPreference.getPreference(
				"LOGID", "0").toString()
				.trim());
		
		return null;
	}
	
	
	 @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            
            if(mPostDialog_slph != null && mPostDialog_slph.isShowing()){
            	mPostDialog_slph.dismiss();
            }
        	
            // Only status 1 clears the saved login flag and opens MainActivity, finishing this
            // screen; any other value leaves the user here with no message.
            if (mLogoutResult == 1) {
				mPreference.savePreference_Boolean(
						"LOGINSTATUS", false);
				Intent lout = new Intent(Scanlicenceplatehistory.this,
						MainActivity.class);
				startActivity(lout);
				finish();
			}
            
        }
	 
	 @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
             mPostDialog_slph = new ProgressDialog(Scanlicenceplatehistory.this);
             mPostDialog_slph.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             mPostDialog_slph.setMessage("Please wait...");
             //set the OnKeyListener
             mPostDialog_slph.setOnKeyListener(new DialogInterface.OnKeyListener() {
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
             { 
             // Consumes the first Search press and a long Menu press while the request runs; with
             // setCancelable(false) below, Back cannot close the spinner either.
             if ((    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
             || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS))) { 
             return true; }
             return false; 
              } });
             mPostDialog_slph.setCancelable(false);
             mPostDialog_slph.show();
         }
}

	
}
