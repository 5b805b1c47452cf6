/*
 * Asks the signed-in user to re-enter their password before the PDF named in the "PDF" intent
 * extra is shown. Tapping OK starts a LoginService task, which shows a blocking spinner and then,
 * on a worker thread, posts the stored user name and the typed password as form fields. The XML
 * reply is fed to a DataHandler SAX handler. Back on the UI thread, the task reads the static
 * DataHandler.IssueResponce and the code field to choose one outcome: opening ViewPdf, a
 * failed-login dialog, a network-error dialog or a toast.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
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

public class PostOrdersSecurity extends Activity
{

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; NETWORK_ERROR is also the
	 * value code takes after a failed request.
	 */
	static final int LOGINVALIDATION_DIALOG_ID = 3;
	static final int NETWORK_ERROR = 4;

	TextView UserName;
	Button okbtn;
	EditText Password;

	String pdf;
	private StringBuilder mSb1 = null;

	private ProgressDialog mPostDialog_property = null;
	private ProgressDialog mPostDialog_plist = null;
	private ProgressDialog mPostDialog_login = null;

	private ApplicationStatus mAppStatus;
	ApplicationPreferences mPreference = null;
	private ApplicationStatus mApllicationInfo = null;
	private ApplicationStatus mApplicationStatus = null;
	private ArrayList<String> mPrpertyId = null;

	String mUserName = null;
	String mPassword = null;

	// employee type id;

	private int mEmplyoeeTypeId = 0;
	private String mPropertyIdIfStandigOfficer = null;

	/**
	 * logincheck keeps the last result copied from DataHandler.IssueResponce, and code is reset to
	 * 0 at the start of each request.
	 */
	int logincheck = 0;
	int code = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postorderssecurity);

		UserName = (TextView) findViewById(R.id.header_user_name);
		Password = (EditText) findViewById(R.id.currentpwd_edit);
		okbtn = (Button) findViewById(R.id.pwdok_button);
		Intent intent = getIntent();
		// Requires the launching intent to carry extras; without any, getExtras returns null and
		// this line throws.
		pdf = intent.getExtras().getString("PDF");
		mAppStatus = ApplicationStatus.getApplicationStatus();

		mPreference = new ApplicationPreferences(getApplicationContext());
		// The stored name, not anything typed on screen, is what gets sent; mUserName is still
		// null here, so null is the fallback when no "UserName" preference exists.
		mUserName = mPreference.getPreference("UserName", mUserName);
		UserName.setText(mPreference.getPreference("UserName", mUserName));

		okbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The password is copied into the field on the UI thread before the task starts,
				// because doInBackground reads mPassword rather than the EditText.
				mPassword = Password.getText().toString();
				LoginService mService = new LoginService();
				mService.execute();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Password.getWindowToken(), 0);

			}
		});

	}

	/**
	 * Builds the two warning dialogs by id; setCancelable(false) means only the OK button, which
	 * adds no action beyond closing, dismisses them, and any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {

		case LOGINVALIDATION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);

			builder.setTitle("Warning");
			builder.setMessage(" login Failed Please Enter Valid Username and Password");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			dialog = builder.create();
			break;

		case NETWORK_ERROR:
			builder = new AlertDialog.Builder(this);

			builder.setTitle("Warning");
			builder.setMessage("Please check your Network Connection");
			builder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	// *****validate username and passwrod ******//

	// **********sent the users credentials in POST and validating them*********//

	public void checkUserDetiails(String username, String password,
			String timeStamp, String propid, int type)
	{
		// Sends the credentials and parses the reply; only username and password reach the
		// request, and the outcome is left in DataHandler state and in code for onPostExecute to
		// read.
		try
		{
			// A fresh buffer per call keeps a second attempt from appending to the previous reply.
			mSb1 = new StringBuilder();
			// Clearing code first stops an earlier network failure from being reported again after
			// a later request succeeds.
			code = 0;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/services/apg.php?servicetype=post_order_validate");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("uname", username));
			nvps.add(new BasicNameValuePair("pass", password));

			Log.e("", "--------nvps---" + nvps.get(0));

			Log.e("", "" + nvps.get(0));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			DataHandler myExampleHandler = new DataHandler();
			xr.setContentHandler(myExampleHandler);
			// The whole body is read into mSb1 in 512-byte chunks until read returns -1, so the
			// parser works on a complete in-memory copy that can also be logged afterwards.
			byte[] buffer = new byte[512];

			int bytes_read; // Bytes Read in last read operation.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0)
			{
				// Append read data onto string buffer;
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			// The handler updates DataHandler state while this parse runs, before the method
			// returns.
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));

			Log.e("LOG", "--data-" + mSb1);
		}

		catch (Exception e)
		{
			Log.v("exceptioon", "" + e.getMessage());
			// Any failure, whether connecting, reading or parsing, forces IssueResponce to 0 and
			// marks code, so onPostExecute shows the network dialog even for malformed XML.
			DataHandler.IssueResponce = 0;
			code = NETWORK_ERROR;
		}

	}

	// ****preparing time stamp value****//

	public String timestamp()
	{
		// Whole seconds since the epoch as decimal text; for example, 12345678 ms gives "12345".
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		return ts;
	}

	/**
	 * Each OK tap creates a new task: onPreExecute shows the spinner, doInBackground runs
	 * checkUserDetiails, and onPostExecute dismisses the spinner and routes on the result.
	 */
	class LoginService extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// mPropertyIdIfStandigOfficer and mEmplyoeeTypeId are never assigned in this class, so
			// null and 0 are passed.
			checkUserDetiails(mUserName, mPassword, timestamp(),
					mPropertyIdIfStandigOfficer, mEmplyoeeTypeId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// mPostDialog_login is created in onPreExecute, which always runs before this method,
			// so it is not null here.
			if (mPostDialog_login.isShowing())
			{
				mPostDialog_login.dismiss();
			}

			// A nonzero IssueResponce decides the outcome: 1 opens the PDF and any other nonzero
			// value shows the login dialog. Zero goes to the network dialog when code is
			// NETWORK_ERROR and to the toast otherwise.
			if (DataHandler.IssueResponce != 0)
			{
				logincheck = DataHandler.IssueResponce;
				if (logincheck == 1) {
					Intent i = new Intent(PostOrdersSecurity.this,
							ViewPdf.class);
					i.putExtra("PDF", pdf);
					startActivity(i);
					// Finishing removes this screen, so Back from the PDF does not return to the
					// password prompt.
					finish();
				} else {
					showDialog(LOGINVALIDATION_DIALOG_ID);

				}
			}

			else if (code == NETWORK_ERROR)
			{
				showDialog(NETWORK_ERROR);
			}
			else
			{
				Toast.makeText(PostOrdersSecurity.this,
						"Please check your password and try again ",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mPostDialog_login = new ProgressDialog(PostOrdersSecurity.this);
			mPostDialog_login.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mPostDialog_login.setMessage("Please wait...");
			mPostDialog_login.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					// Consumes the first Search press and a long Menu press so they cannot act
					// while the spinner is up; every other key returns false and gets default
					// handling, but with setCancelable(false) Back does not close it.
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
							.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS))
					{
						return true;
					}
					return false;
				}
			});
			mPostDialog_login.setCancelable(false);
			mPostDialog_login.show();
		}
	}
}
