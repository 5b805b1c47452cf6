/*
 * Lets a signed-in user change the password or log out. The click handler checks the three fields
 * against each other and against the password kept in ApplicationPreferences. ChangePassword then
 * starts ChangePasswordHelper, whose background step posts the new password and reads the status
 * that SearchDataHandler leaves in a static field after parsing the XML reply. The logout button
 * runs LogoutHelepr the same way through logout. Results pass from the background thread to the UI
 * thread through plain fields, and one ProgressDialog field is shown before each task and
 * dismissed after it or on destroy.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	private Button mainmenu,logout;
	private EditText curPassword = null;
	private EditText newPassword = null;
	private EditText conPassword = null;
	/**
	 * Raw body of the latest server reply, rebuilt by both changePassword and logout.
	 */
	private StringBuilder mSb1 = null;
	/**
	 * Written by logout on the background thread and read in LogoutHelepr's onPostExecute, where 1
	 * signs the user out. It keeps its last value when the request throws.
	 */
	int mLogoutResult = 0;
	/**
	 * Carries the new password to ChangePasswordHelper, which takes no parameters; it is saved
	 * locally only after the server reports success.
	 */
	private String mNewPassWord = null;
	private ProgressDialog mPostDialog_cpa;
	/**
	 * Ids for the legacy showDialog/onCreateDialog mechanism; each maps to one warning built in
	 * onCreateDialog.
	 */
	static final int NEWPASSWORD_DIALOG_ID = 1;
	static final int CURRENTPASSWORD_DIALOG_ID = 2;
	static final int CONFIRMPASSWORD_DIALOG_ID = 3;
	static final int CHANGEPASSWORD_DIALOG_ID = 4;
	String msg = "";
	/**
	 * Status of the last change request, copied from SearchDataHandler: 1 means success, and 0 is
	 * also set when the request throws.
	 */
	int changepassword = 0;
	private Button changepwd;
	/**
	 * mPrefernce serves the password, user id and log id; mPreference is a second instance used
	 * for the header name and the property check.
	 */
	ApplicationPreferences mPrefernce=null;
	String mUserName=null;
	TextView TUserName = null;
	ApplicationPreferences mPreference = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		mPrefernce=new ApplicationPreferences(ChangePasswordActivity.this);
		// initViews must run first because initListeners attaches listeners to the buttons it
		// looks up.
		initViews();
		initListeners();
		
		// ==============================
				mPreference =new ApplicationPreferences(ChangePasswordActivity.this);
				TUserName = (TextView) findViewById(R.id.header_user_name);
				// mUserName is still null here, so null is the default when no name is saved.
				TUserName.setText(mPreference.getPreference("UserName",mUserName));
			//=====================================================================
	}
	
	public void initViews()
	{
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		logout = (Button) findViewById(R.id.logout_button);
		curPassword = (EditText) findViewById(R.id.currentpwd_edit);
		newPassword = (EditText) findViewById(R.id.newpwd_edit);
		conPassword = (EditText) findViewById(R.id.confirmpassword_edit);
		changepwd = (Button) findViewById(R.id.changepwd_button);
	}
	public void initListeners()
	{
		
		mainmenu.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(ChangePasswordActivity.this,MenuActivity.class);
				startActivity(in);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				LogoutHelepr helper = new LogoutHelepr();
				helper.execute();
				
			}
		});
		changepwd.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Trimming means a field holding only spaces counts as empty.
				String ctpwd = curPassword.getText().toString().trim();
				String npwd = newPassword.getText().toString().trim();
				String cpwd = conPassword.getText().toString().trim();
				
				if(ctpwd!=null&& ctpwd.length()>0 && npwd!=null &&npwd.length()>0 && cpwd!=null && cpwd.length()>0)
				{
					// Both checks must hold: a match with the stored password, and new equal to
					// confirm. Otherwise only the first failing check is reported; a wrong current
					// password with mismatched new fields shows only the current-password toast.
					if(mPrefernce.getPreference("Password",null).equals(ctpwd) && npwd.equals(cpwd))
					{
						ChangePassword(ctpwd,npwd,cpwd);
						
					}else
					{
						if(!mPrefernce.getPreference("Password",null).equals(ctpwd))
						{
							Toast.makeText(ChangePasswordActivity.this, "Current Password  is wrong", Toast.LENGTH_SHORT).show();
						}else if(!npwd.equals(cpwd))
						{
							Toast.makeText(ChangePasswordActivity.this, "New Pass Word is not Matched", Toast.LENGTH_SHORT).show();
						}
					}
				}else
				{
					// Reports only the first empty field, in the order current, new, confirm.
					if(ctpwd==null || ctpwd.length()==0)
					{
						Toast.makeText(ChangePasswordActivity.this, "please enter current password", Toast.LENGTH_SHORT).show();
					}else if(npwd==null || npwd.length()==0)
					{
						Toast.makeText(ChangePasswordActivity.this, "please enter new password", Toast.LENGTH_SHORT).show();
					}else if(cpwd==null || cpwd.length()==0)
					{
						Toast.makeText(ChangePasswordActivity.this, "please enter confirm password", Toast.LENGTH_SHORT).show();
					}
				}
				
				
				
				
			}
		});
	}
	
	/**
	 * The click handler calls this only after all three values are non-empty and new equals
	 * confirm, so on that path no dialog below opens and the request goes ahead.
	 */
	public void ChangePassword(String ctpwd,String npwd,String cpwd)
	{
			if (ctpwd.equals("")) {
				showDialog(CURRENTPASSWORD_DIALOG_ID);
			} else if (!ctpwd.equals("") && npwd.equals("")) {
				showDialog(NEWPASSWORD_DIALOG_ID);
				
			} else if ((!ctpwd.equals("") && !npwd.equals("") && cpwd.equals(""))||(!npwd.equals("") != !cpwd.equals(""))){
				// Reached when new is filled but confirm is empty, or when exactly one of the two
				// is empty, e.g. new "abc" with confirm "".
				showDialog(CONFIRMPASSWORD_DIALOG_ID);
			}
			// True when new and confirm are both filled or both empty; their values are not
			// compared here, since the click handler already did that.
			if ((!npwd.equals("") && !cpwd.equals("")) || (npwd.equals("") == cpwd.equals(""))) {
				
				Log.e("", "restoredText=========shared preferences=========>");
				// Re-checks the current password against the stored one; on a mismatch nothing
				// happens and no message is shown.
				if(mPrefernce.getPreference("Password",null).toString().equals(ctpwd))
				{
					// Kept in a field because ChangePasswordHelper reads it in doInBackground and
					// again in onPostExecute.
					mNewPassWord = npwd.toString().trim();
					ChangePasswordHelper changeHelp = new ChangePasswordHelper();
					changeHelp.execute();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Password Not matched", Toast.LENGTH_LONG).show();
			}
	}
	
	 /* capture qr code start*/
	 
	    int selectedPropertId ;
		/**
		 * Sets selectedPropertId to the saved property id when PropertyVisibility is true, else to
		 * -1. The id defaults to "0", and a non-numeric saved value makes parseInt throw.
		 */
		private void checkpropertyname() {
			if (mPreference.getPreference_Boolean("PropertyVisibility",
					false)) {
				Log.e("", "Property alredy selected");
				selectedPropertId = Integer.parseInt(mPreference
						.getPreference("EMPLYOYEE_PROPERT_ID", "0"));

			} else {
				selectedPropertId = -1;
				Log.e("", "Property not selected");
			}

		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_main, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			boolean returntype = false;
			switch (item.getItemId()) {
			// Both branches finish this screen, so leaving the scanner does not return here.
			case R.id.menu_settings:

				checkpropertyname();
				if (selectedPropertId == -1) {
					Intent i = new Intent(this, Qrscan_Property.class);
					 startActivity(i);
					 finish();
				} else {
					Intent i = new Intent(ChangePasswordActivity.this, CaptureActivity.class);
					startActivity(i);
					finish();
				}

				returntype = true;
				break;
			default:
				returntype = super.onOptionsItemSelected(item);
				break;
			}
			return returntype;
		}

		/*capture qr code end*/
	 
	 
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called through the legacy showDialog API, which keeps and reuses the dialog made for
		// each id, so each case is built once.
		Dialog dialog;
		switch (id) {
		case NEWPASSWORD_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Please Enter New password");
			// The dialog is not cancelable, so only OK closes it; the empty listener lets the
			// button dismiss the dialog.
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog = builder.create();
			break;
		case CURRENTPASSWORD_DIALOG_ID:
			android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Warning");
			builder1.setMessage("Please Enter Current password");
			builder1.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog = builder1.create();
			break;
		case CONFIRMPASSWORD_DIALOG_ID:
			android.app.AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("Warning");
			builder2.setMessage("Enter same Password ");
			builder2.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog = builder2.create();
			break;
		case CHANGEPASSWORD_DIALOG_ID:
			android.app.AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle("Warning");
			builder3.setMessage("Password Not Matched");
			builder3.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog = builder3.create();
			break;
		default:
			// An unknown id yields null, and then no dialog is shown.
			dialog = null;
		}

		return dialog;
	}
	
	
	
	class APIcall extends AsyncTask<String, Void, List<String>>
	{

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				sp.getXMLReader();
				new URL(
						URLStrings.changepassword);

			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			}
			return null;
		}
		
	}
	
	 public void parseResponse(String url){
			
		 
		}

    /**
     * Parses a whole XML string into a DOM tree; malformed input throws SAXException.
     */
    public static Document stringToDom(String xmlSource)
    throws SAXException, ParserConfigurationException, IOException 
{
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse(new InputSource(new StringReader(xmlSource)));
}

	@Override
	public void onClick(View v) {
	
	}
	
	/**
	 * Runs on ChangePasswordHelper's background thread, since network calls may not run on the
	 * main thread. It posts the user id (default "0") and the new password as a UTF-8 form.
	 */
	public void changePassword(String password) {
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://service.example/services/api.php?servicetype=cpwd");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", mPrefernce.getPreference(
					"USERID", "0")));
			nvps.add(new BasicNameValuePair("npassword", password));
			Log.e("", "--------------------->"
					+ "------------>restoredText------->DataHandler.ID" + DataHandler.ID);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			// Reads the reply fully into mSb1 in 512-byte chunks so the text can be logged as well
			// as parsed; a 1200-byte body takes reads of 512, 512 and 176 before read returns -1.
			byte[] buffer = new byte[512];
			for (int bytes_read; (bytes_read = is.read(buffer, 0,
					buffer.length)) > 0;) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			// The result comes back through a static field of SearchDataHandler, not through the
			// handler instance.
			changepassword = SearchDataHandler.mLgoutStatus;
		} catch (Exception e) {

			Log.e(getClass().getSimpleName(), ":Error in getting the  data::"
					+ e.toString());
			// Any failure, network or XML, counts as not changed, so onPostExecute shows the
			// not-matched dialog.
			changepassword = 0;
		}
	}
	
	/**
	 * Same request, read and parse steps as changePassword, for the logout service; it runs on
	 * LogoutHelepr's background thread.
	 */
	void logout(String empid,String time,String logid) {
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://service.example/services/api.php?servicetype=logout");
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
			// Create a new ContentHandler and apply it to the XML-Reader
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			for (int bytes_read; (bytes_read = is.read(buffer, 0,
					buffer.length)) > 0;) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
			
			// When an exception is thrown this line is skipped, so mLogoutResult keeps its
			// previous value.
			mLogoutResult = SearchDataHandler.mLgoutStatus;
		} catch (Exception e) {

			Log.e(getClass().getSimpleName(), ":Error in getting the  data::"
					+ e.toString());
		}
	}

	
	 public String timestamp()
	  {
	    // Whole seconds since the epoch as a decimal string; integer division drops the
	    // milliseconds, e.g. 12345678 ms gives "12345".
	    Long tsLong = System.currentTimeMillis()/1000;
	    String ts = tsLong.toString();

	    return ts;
	  }
	
	/**
	 * Spinner for ChangePasswordHelper. It replaces mPostDialog_cpa, which onPostExecute and
	 * onDestroy dismiss.
	 */
	void proGressDialogue() {
		mPostDialog_cpa = new ProgressDialog(ChangePasswordActivity.this);
		mPostDialog_cpa.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPostDialog_cpa.setMessage("Loading...");
		mPostDialog_cpa.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {

				// Swallow the search key and a long-pressed menu key
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;

				} else if (keyCode == KeyEvent.KEYCODE_MENU
						&& (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
					return true;
				}
				// Other keys pass through; since the dialog is not cancelable, back does not close
				// it.
				return false;
			}
		});
		mPostDialog_cpa.setCancelable(false);
		mPostDialog_cpa.show();
	}
	
	/**
	 * Logs out off the main thread. Its spinner setup in onPreExecute matches proGressDialogue
	 * except for the message.
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
		// User id and log id come from preferences, trimmed and defaulting to "0" when not saved;
		// the time is the current epoch-second string.
		logout(mPrefernce.getPreference("USERID", "0").toString().trim(),timestamp(),mPrefernce.getPreference("LOGID", "0").toString().trim());
			return null;
		}
		
		/**
		 * Runs on the main thread after logout returns, so it may dismiss the spinner and start
		 * activities.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mPostDialog_cpa!=null && mPostDialog_cpa.isShowing())
				mPostDialog_cpa.dismiss();
			// Only status 1 clears the saved login state in both preference stores and opens
			// MainActivity; any other value leaves the user here with no message.
			if(mLogoutResult==1)
			{
				mPrefernce.savePreference_Boolean("LOGINSTATUS", false);
				AlertPreference aPreference = new AlertPreference(ChangePasswordActivity.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");
				Intent lout=new Intent(ChangePasswordActivity.this,MainActivity.class);
				startActivity(lout);
				finish();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_cpa = new ProgressDialog(ChangePasswordActivity.this);
			mPostDialog_cpa.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_cpa.setMessage("Please wait...");
			mPostDialog_cpa.setOnKeyListener(new DialogInterface.OnKeyListener() {
				 
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					
					// Swallow the search key and a long-pressed menu key
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
						
					} else if (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
						return true;
					}
					return false;
				}
			});
			mPostDialog_cpa.setCancelable(false);
			mPostDialog_cpa.show();
			
		}
		
		
	}
	
	
	class ChangePasswordHelper extends  AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			changePassword(mNewPassWord);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mPostDialog_cpa!=null && mPostDialog_cpa.isShowing())
				mPostDialog_cpa.dismiss();
			
			// On success the new password replaces the stored one, so the next change is checked
			// against it. A server refusal and a failed request both end in the not-matched
			// dialog.
			if(changepassword==1)
			{
				mPrefernce.savePreference("Password", mNewPassWord);
				Toast.makeText(getApplicationContext(), "Password Changed Sucessfully",	Toast.LENGTH_LONG).show();
				startActivity(new Intent(ChangePasswordActivity.this,MenuActivity.class));
				finish();
			}
			else
				showDialog(CHANGEPASSWORD_DIALOG_ID);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proGressDialogue();
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this screen, and MenuActivity is then started, so
		// back always leads to the menu.
		super.onBackPressed();
		Intent mIntent=new Intent(ChangePasswordActivity.this,MenuActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task may still be running when the screen goes away; dismissing its spinner here keeps
		// the dialog's window from leaking.
		if(mPostDialog_cpa!=null && mPostDialog_cpa.isShowing())
		{
			mPostDialog_cpa.dismiss();
			mPostDialog_cpa=null;
		}
	}
}
