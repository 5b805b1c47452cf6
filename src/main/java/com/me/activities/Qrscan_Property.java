/*
 * Lets the user choose a property and then launches CaptureActivity with that property's id as
 * "prop_id". On create, APIcallForProperty downloads the property XML in the background through
 * PropertyXmlHandler, filling properties and propertyNames, and then attaches the names to the
 * autocomplete field. If the "PropertyVisibility" preference is set, the field is hidden and the
 * stored "EMPLYOYEE_PROPERT_ID" is used directly. Typing clears the selection and disables OK
 * until a suggestion is clicked. A logout button posts the stored user and log ids to a logout
 * service and, on status 1, returns to MainActivity.
 */
package com.me.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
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

public class Qrscan_Property extends Activity implements TextWatcher,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener
{
	public static String mPdfName=null;
	
	String[] items;

	Button qr_prop_ok = null;

	AutoCompleteTextView property_Type = null;

	int pos;
	int posforproperty;
	StringBuilder mSb1 = null;

	ApplicationPreferences mPrefernce = null;

	private ProgressDialog mPostDialog_logout = null;
	private ProgressDialog mPostDialog_menuitems = null;

	TextView TUserName = null;

	Hashtable<String, String> mParkingRulesArray = null;
	private ApplicationStatus mApplicationStatus = null;

	Hashtable<String, String> mParkingRulesAt = null;

	private ProgressDialog progressDialog_pr = null;
	private ProgressDialog mPostDialog_pra = null;
	private PAdapterHelper padapter;
	private Button logout = null;
	private Button mainmenu = null;

	int mLogoutResult = 0;
	ApplicationPreferences mPreference = null;
	String mUserName = null;

	/**
	 * onItemClick relies on these lists being parallel, so that the name at index i belongs to
	 * properties.get(i).
	 */
	private ArrayList<Property> properties = new ArrayList<Property>();
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ArrayList<String> mPrpertyId = null;

	/**
	 * -1 before anything is chosen, 0 after any text edit, otherwise the id of the clicked
	 * Property or the stored preference value; it is sent unchanged as "prop_id".
	 */
	int selectedPropertId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_property);
		mPreference = new ApplicationPreferences(this);
		property_Type = (AutoCompleteTextView) findViewById(R.id.property_Type);
		qr_prop_ok = (Button) findViewById(R.id.ok_button_qr);
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		logout = (Button) findViewById(R.id.logout_button);
		TUserName = (TextView) findViewById(R.id.header_user_name);
		TUserName.setText(mPreference.getPreference("UserName", mUserName));

		// OK stays disabled until a property id is known, either from preferences or from a
		// clicked suggestion.
		qr_prop_ok.setEnabled(false);
		mPreference = new ApplicationPreferences(this);
		checkPropertyname();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this,MenuActivity.class);
		startActivity(i);
		super.onBackPressed();
	}

	private void checkPropertyname()
	{
		// With the flag set, the picker is hidden and OK is enabled at once using the stored id.
		if (mPreference.getPreference_Boolean("PropertyVisibility", false))
		{
			Log.e("", "Property alredy selected");
			property_Type.setVisibility(View.GONE);
			// The stored id is parsed as an int with "0" as the default; a non-numeric stored
			// string makes parseInt throw NumberFormatException here on the UI thread.
			selectedPropertId = Integer.parseInt(mPreference.getPreference("EMPLYOYEE_PROPERT_ID", "0"));
			qr_prop_ok.setEnabled(true);
			APIcallForProperty propertylist = new APIcallForProperty();
			propertylist.execute();
		}
		else
		{
			Log.e("", "Property not selected");
			property_Type.setVisibility(View.VISIBLE);

			// The property list is downloaded in both branches, even when the picker is hidden.
			APIcallForProperty propertylist = new APIcallForProperty();
			propertylist.execute();

		}

		// ok button click event
		qr_prop_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This screen is finished before CaptureActivity starts, so it is not left on the
				// back stack.
				Intent i = new Intent(Qrscan_Property.this, CaptureActivity.class);
				i.putExtra("prop_id", selectedPropertId);
				Qrscan_Property.this.finish();
				startActivity(i);
			}

		});

		// Logout runs as a background task so that the network call stays off the UI thread.
		logout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				LogoutHelepr helper_logout = new LogoutHelepr();
				helper_logout.execute();
			}
		});

		mainmenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(Qrscan_Property.this, MenuActivity.class);
				startActivity(in);

			}

		});
	}

	/**
	 * Posts emp_id, time and logid, parses the reply with SearchDataHandler and copies its static
	 * mLgoutStatus into mLogoutResult; any exception is only logged and leaves mLogoutResult
	 * unchanged, which is 0 unless an earlier attempt set it.
	 */
	void logoutserivce(String empid, String time, String logid)
	{

		try
		{

			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/services/apg.php?servicetype=logout");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));

			Log.e("", "logout service called============" + nvps);

			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];

			int bytes_read; // Bytes Read in last read operation.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0)
			{
				// Append read data onto string buffer;
				mSb1.append(new String(buffer, 0, bytes_read));
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));

			Log.i(this.getClass().getSimpleName(), "XML data is:::"+ mSb1.toString());
			mLogoutResult = SearchDataHandler.mLgoutStatus;

			// Reached only after a successful parse, whatever the status; onPostExecute then
			// stores false when the status is 1.
			mPreference.savePreference_Boolean("LOGINSTATUS", true);

		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
		}

	}

	class LogoutHelepr extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// USERID and LOGID come from preferences, each defaulting to "0" and trimmed before
			// posting.
			logoutserivce(mPreference.getPreference("USERID", "0").toString().trim(), timestamp(), mPreference.getPreference("LOGID", "0").toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (mPostDialog_logout != null)
			{
				if (mPostDialog_logout.isShowing())
				{
					mPostDialog_logout.dismiss();
				}

			}

			// Only status 1 logs out; any other value leaves the user on this screen with no
			// message.
			if (mLogoutResult == 1)
			{
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				Intent lout = new Intent(Qrscan_Property.this, MainActivity.class);
				startActivity(lout);
				finish();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mPostDialog_logout = new ProgressDialog(Qrscan_Property.this);
			mPostDialog_logout.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mPostDialog_logout.setMessage("Please wait...");
			mPostDialog_logout.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS))
					{
						return true;
					}
					return false;
				}
			});
			mPostDialog_logout.setCancelable(false);
			mPostDialog_logout.show();
		}
	}

	// ****preparing time stamp value****//
	public String timestamp()
	{
		// Whole seconds since the epoch as text; for example, 98765432 ms gives "98765".
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		return ts;
	}

	void pogressDilog()
	{
		progressDialog_pr = new ProgressDialog(Qrscan_Property.this);
		progressDialog_pr.setMessage("Loading...");
		progressDialog_pr.setCancelable(false);
		progressDialog_pr.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_pr.show();

	}

	// tap auto text view==>for property
	public void tapAutotextview()
	{
		// The array is sized to the current list so toArray fills it in place; the adapter is
		// given this snapshot of the names.
		items = new String[propertyNames.size()];
		items = propertyNames.toArray(items);
		property_Type.addTextChangedListener(this);
		property_Type.setAdapter(new ArrayAdapter<String>(Qrscan_Property.this,
				android.R.layout.select_dialog_item, items));
		property_Type.setOnItemSelectedListener(this);
		property_Type.setOnItemClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any edit invalidates the choice; when a suggestion is clicked, the text is replaced
		// first, and onItemClick then sets the id and re-enables OK.
		selectedPropertId = 0;
		qr_prop_ok.setEnabled(false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

		pos = arg2;
		String pname = property_Type.getText().toString();
		// The id is looked up by name in the full list because arg2 is the position among filtered
		// suggestions. For example, with names [A, B, AB], typing A shows A and AB, and clicking
		// AB gives arg2 1, while its full index is 2. With duplicate names, indexOf returns the
		// first match.
		int position = propertyNames.indexOf(pname);
		selectedPropertId = properties.get(position).getId();

		Toast.makeText(getBaseContext(),
				"Position:" + arg2 + " property name:"
						+ arg0.getItemAtPosition(arg2) + "selectedPropertId :"
						+ selectedPropertId, Toast.LENGTH_LONG).show();

		qr_prop_ok.setEnabled(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(property_Type.getWindowToken(), 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{

	}

	// ************Api for mobile service class for parsing the data
	// **********//
	class APIcallForProperty extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// mPostDialog_pra is always created in onPreExecute before this runs.
			if (mPostDialog_pra.isShowing())
			{
				mPostDialog_pra.dismiss();
			}
			padapter = new PAdapterHelper(Qrscan_Property.this, propertyNames);
			// The suggestions are built only after the background load, because before that
			// propertyNames holds no downloaded entries.
			tapAutotextview();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mPostDialog_pra = new ProgressDialog(Qrscan_Property.this);
			mPostDialog_pra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_pra.setMessage("Loading...");
			mPostDialog_pra.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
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
			mPostDialog_pra.setCancelable(false);
			mPostDialog_pra.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				URL sourceUrl = new URL(URLStrings.propertyget);

				// A new name list replaces the old one before parsing, so names from an earlier
				// load are dropped.
				propertyNames = new ArrayList<String>();

				PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(
						properties, propertyNames);
				xr.setContentHandler( myXMLHandler);

				mPrpertyId = myXMLHandler.propertyId;

				// Parsing reads straight from the URL stream, and the handler fills the passed
				// lists as elements arrive.
				xr.parse(new InputSource(sourceUrl.openStream()));

				Log.d("Mainactivity", "properties size" + properties.size());
			}
			catch (Exception e)
			{
				// On failure, whatever entries were added before the error remain, and
				// onPostExecute still builds the suggestions from them.
				System.out.println("XML Pasing Excpetion = " + e);
			}
			return null;
		}
	}

}
