/*
 * Shows the first person record that an earlier scan stored in the shared ApplicationStatus, and
 * offers logout, main-menu and OK navigation. onCreate reads the person and history lists from
 * that singleton, binds the views, then calls setResultData, which copies fields from record 0
 * into the text views. Logout runs in LogoutHelepr. Its onPreExecute shows a blocking spinner, and
 * doInBackground calls logout, which posts the stored user and log ids and leaves the parsed
 * status in mLogoutResult. onPostExecute then reads that field on the UI thread to decide whether
 * to return to MainActivity.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * <p>Title:Scanlicenceresult.java</p>
 * <p>Feature:Provides the result of licence scan</p>
 */
public class Scanlicenceresult extends Activity implements View.OnClickListener
{
	/**final store History data**/
	private ArrayList<Hashtable<String, String>> mHistoryDetails=null;
	
	/**final store User data**/
	private ArrayList<Hashtable<String, String>> mPersonDetails=null;
	
	/**
	 * Final variable	 
	 *   Name of person
	 *   Phone number of person
	 *   Permit number of person
	 *   Email of person
	 *   Property Name
	 *   Resident Parking permit yes or no
	 *   Visitor Parking permit yes or no
	 *   Log out button
	 *   Main menu button
	 *   Ok button
	 **/
	TextView mPesronName=null,mPhNumber=null,mPermitNumber=null,mEmail=null,mPropertyName=null,mRP=null,mVPGP=null;	
	Button mLogut=null,mMenu=null,mOkbt=null;
	
	/** Final variable declaration for http connections
	 * Handling log out details**/
	private StringBuilder mSb1;
	
	/**ProgressDialog for logout details**/
	private ProgressDialog mPostDialog_slra=null;
		
	ApplicationPreferences mPreference=null;
	/**
	 * Status from the last logout call; logout writes it on the background thread and
	 * onPostExecute reads it afterwards, and 1 is the only value that ends the session. It starts
	 * at 0, and a failed request leaves it unchanged.
	 */
	int mLogoutResult=0;
	
	private ListView mList=null;	
	private com.org.adapters.AdapterHelper mHelepr=null;
	
	/**Get the UserName During Create()**/
	String mUserName=null;
	TextView TUserName=null;  
	
	/**
	 * Process-wide singleton obtained in onCreate; the person and history lists read from it are
	 * whatever was set before this screen opened, since nothing here fetches them.
	 */
	private ApplicationStatus mAppStatus=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_result);
		
		/** Get Preferences **/
		mPreference=new ApplicationPreferences(Scanlicenceresult.this);
		
		
		// The header shows the stored UserName preference, with mUserName passed as the fallback
		// value.
		TUserName = (TextView)findViewById(R.id.header_user_name); 
		TUserName.setText(mPreference.getPreference("UserName", mUserName));
		
		mPreference=new ApplicationPreferences(this);
		mAppStatus=ApplicationStatus.getApplicationStatus();
		
		// Either list may be null or empty; setResultData checks for that before touching record
		// 0.
		mHistoryDetails=mAppStatus.getmNotificatinHistoryDetails();
		mPersonDetails=mAppStatus.getmNotificatinPersonDetails();
		
		/**find the reference of all the Final mentioned variables**/
		mPesronName=(TextView) findViewById(R.id.scan_result_name);
		mPhNumber=(TextView) findViewById(R.id.scan_result_phonenumber);
		mPermitNumber=(TextView) findViewById(R.id.scan_result_permitnumber);
		mPropertyName=(TextView) findViewById(R.id.scan_result_belongsto);
		mEmail=(TextView) findViewById(R.id.scan_result_email);		
		mRP=(TextView) findViewById(R.id.scan_result_rp);
		mVPGP=(TextView) findViewById(R.id.scan_result_vp);
		
		mOkbt = (Button)findViewById(R.id.scanlicence_result_ok_button);
		
		/**Button For Logout and main menu**/
		mLogut=(Button) findViewById(R.id.logout_button);
		mMenu=(Button) findViewById(R.id.mainmenu_button);
		
		Log.e("", ""+mHistoryDetails+mPersonDetails);
		
		// Must run after every TextView above has been found, because it writes into them
		// directly.
		setResultData();	
		
		mHelepr=new com.org.adapters.AdapterHelper(this, mHistoryDetails);	
		mLogut.setOnClickListener(this);
		mMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(Scanlicenceresult.this,MenuActivity.class);
				startActivity(in);
			}
		});
		
		/**
		 * Moves to Scanlicenceplatehistory
		 */
		mOkbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(Scanlicenceresult.this,Scanlicenceplatehistory.class);
				startActivity(in);
			}
		});
	}
	
	/**
	 * Shows the first person record in the result views
	 */
	public void setResultData() {
			Log.e("mPersonDetails", ""+mPersonDetails);
			// Only record 0 is shown and any later records are ignored. Each field is set only
			// when its key is present, so a missing key leaves the layout's own text in that view.
			if(mPersonDetails!=null && mPersonDetails.size()>0)
			{
				if(mPersonDetails.get(0).get("name")!=null)
					mPesronName.setText(mPersonDetails.get(0).get("name").toString().trim());
				if(mPersonDetails.get(0).get("phone")!=null)
					mPhNumber.setText(mPersonDetails.get(0).get("phone").toString().trim());
				if(mPersonDetails.get(0).get("permit_no")!=null)
					mPermitNumber.setText(mPersonDetails.get(0).get("permit_no").toString().trim());
				if(mPersonDetails.get(0).get("email")!=null)
					mEmail.setText(mPersonDetails.get(0).get("email").toString().trim());
				if(mPersonDetails.get(0).get("property")!=null)
					mPropertyName.setText(mPersonDetails.get(0).get("property").toString().trim());
				if(mPersonDetails.get(0).get("property")!=null && findValue("Resident_Parking"))
					mRP.setText(mPersonDetails.get(0).get("Resident_Parking").toString().trim());
				Log.e("SRCPATH", "Keys"+mPersonDetails.get(0).keys());
				// findValue is checked first because a Hashtable get on an absent key returns
				// null, and calling toString on it would throw.
				if(findValue("Guest_Visitor_Parking"))
				{
					if(mPersonDetails.get(0).get("property")!=null)
						mVPGP.setText(mPersonDetails.get(0).get("Guest_Visitor_Parking").toString().trim());
				}
			}
	}

	
	/**
	 * Checks whether the first record has the given parking type key
	 * @param key key to look for, e.g. Guest parking type
	 */
	public boolean findValue(String key)
	{	
		// Scans every entry of record 0 and compares keys with equals, so the match is exact and
		// case-sensitive; for example "guest_visitor_parking" does not match
		// "Guest_Visitor_Parking". It requires mPersonDetails to be non-null with at least one
		// record, which setResultData ensures before calling it.
		boolean found=false;
		for(Iterator i=mPersonDetails.get(0).entrySet().iterator();i.hasNext();)
		{	   
			Map.Entry entry=(Map.Entry)i.next();
			if(entry.getKey().equals(key))
				found= true;
		 }
		return found;
	}
	
	/**
	 * return true if guest or not
	 * @return true/false
	 */
	boolean isGuestVisitor()
	{
		Log.e("SRCPATH", "Keys"+mPersonDetails.get(0).keys());
		// Like findValue, this reads record 0 and so needs a non-null, non-empty list.
		return mPersonDetails.get(0).keys().toString().trim().contains("Guest_Visitor_Parking");		
	}
	
	
	/**
	 * Http connection For LogOut service
	 * @param Strings
	 */	
	void logout(String empid,String time, String logid)
	{		
		try
		{
			//Add parameters
			mSb1 = new StringBuilder();
			// Builds a form-encoded POST with emp_id, time and logid, all sent as UTF-8 text
			// exactly as the caller passes them.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://parking-services.example/services/api.php?servicetype=logout");		
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id",empid));
			nvps.add(new BasicNameValuePair("time",time));
			nvps.add(new BasicNameValuePair("logid",logid));
			Log.e("", "Params--------->"+nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			//Execute and get Response
			HttpResponse response = httpclient.execute(httppost);
			InputStream is= response.getEntity().getContent();
			
			SAXParserFactory spf= SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr= sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			
			// The body is read in 512-byte chunks into mSb1 until read stops returning a positive
			// count, then the whole text is re-encoded as UTF-8 and given to the SAX reader in one
			// pass.
			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) 
			{
			   mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
						.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(),
						"XML data is:::" + mSb1.toString());
			// The status is read from a static field of SearchDataHandler, not from the handler
			// instance, so it holds whatever the parse left there.
			mLogoutResult=SearchDataHandler.mLgoutStatus;
			
		} catch (Exception e) {
			// Any network or parse failure is only logged; mLogoutResult keeps its prior value, so
			// the user stays on this screen.
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
	}
	
	/**
	 * Get the Time stamp
	 * @return timestamp
	 */
	public String timestamp()
	{
		// Seconds since the epoch, truncated rather than rounded: 1700000123456 ms divided by 1000
		// gives "1700000123".
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();		
		return ts;		
	}
	
	
	@Override
	public void onClick(View arg0) {
		// Only the logout button is routed here; the menu and OK buttons have their own listeners.
		switch(arg0.getId())
		{

		case R.id.logout_button:
			
			/**Logout**/
			LogoutHelepr m=new LogoutHelepr();
			m.execute();
			break;
		}
		
	}	

	
	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity; MenuActivity is then started so that
		// Back leads to the menu.
		super.onBackPressed();
		Intent mIntent=new Intent(Scanlicenceresult.this,MenuActivity.class);
		startActivity(mIntent);
		this.finish();
	}


	protected void onDestroy()
	{
		super.onDestroy();
		// A logout still running when the activity is destroyed would otherwise leave the spinner
		// showing; nulling it makes onPostExecute skip its dismiss.
		if(mPostDialog_slra != null && mPostDialog_slra.isShowing()) {
	    	  mPostDialog_slra.dismiss();
	    	  mPostDialog_slra = null;
	      }
	}

	
	/**
	 * Asyntask For Logout
	 *
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// Missing USERID or LOGID preferences fall back to "0", and the timestamp is taken
			// when the request is built.
			logout(mPreference.getPreference("USERID", "0").toString().trim(),timestamp(),mPreference.getPreference("LOGID", "0").toString().trim());		
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mPostDialog_slra != null && mPostDialog_slra.isShowing())
				mPostDialog_slra.dismiss();
				
				// Only a status of 1 clears LOGINSTATUS and returns to MainActivity; any other
				// value just closes the spinner and stays here.
				if(mLogoutResult==1)
				{
					mPreference.savePreference_Boolean("LOGINSTATUS", false);
					Intent lout=new Intent(Scanlicenceresult.this,MainActivity.class);
					startActivity(lout);
					Scanlicenceresult.this.finish();
				}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_slra = new ProgressDialog(Scanlicenceresult.this);
			mPostDialog_slra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_slra.setMessage("Please wait...");
			
			// Returning true consumes the key, so a first Search press or a long-pressed Menu key
			// is swallowed while the spinner is up.
			mPostDialog_slra.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					// Disable Search and Menu buttons
				    return ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
				        || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS));
				}
			});
			
			// Not cancelable, so Back cannot dismiss the spinner; it closes only in onPostExecute
			// or onDestroy.
			mPostDialog_slra.setCancelable(false);
			mPostDialog_slra.show();
			
		}
		
		
	}

}
