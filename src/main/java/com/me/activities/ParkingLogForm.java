/*
 * Form for adding one parking log entry for a property. onCreate wires the fields and, only when
 * the launching intent has extras, starts APIcallForVehiclemade to load vehicle make names and
 * attaches all button listeners. The vehicle make and parking type buttons open single-choice
 * dialogs. Save validates the plate and parking type, appends a ParkinglogformModel to
 * MHConstants.parkingmodelList and returns to ParkingLogActivity with the property extras it
 * received. Logout posts to a web service on a background task and, when the parsed result is 1,
 * clears the login state and returns to MainActivity.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltaren.constants.MHConstants;
import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ParkinglogformModel;
import com.raltaren.model.Vmake;
import com.raltaren.model.VmakeXmlHandler;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.network.URLStrings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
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

public class ParkingLogForm extends Activity {
	/**
	 * Make objects filled by VmakeXmlHandler alongside the name list vehiclemadeNames.
	 */
	private ArrayList<Vmake> vehiclemadenames = new ArrayList<Vmake>();
	private PAdapterHelper padapter;
	private ProgressDialog mPostDialog_pla;
	private StringBuilder mSb2;
	private EditText mLisencePlateNum = null;
	private EditText mPermitnumber = null;
	private EditText mNotes = null;
	private EditText mParkingslotNUm = null;
	private Button vehiclemakeno = null;
	private Button parkingtype = null;
	/**
	 * Parking type code set by the type dialog. List position 0 maps to 1 and position 1 maps to
	 * 2.
	 */
	int selectedPlogTypePosition = 0;
	public Button mainmenu = null;
	public Button logout = null;
	private ApplicationPreferences mPrefernces = null;
	ApplicationPreferences mPreference = null;
	private Button mParked = null;
	int selectedPropertId = 0;
	private StringBuilder mSb1 = null;
	/**
	 * Copied from SearchDataHandler.mLgoutStatus on the background thread and read in
	 * onPostExecute, where 1 leads to the logged-out path.
	 */
	int mLogoutResult = 0;
	/**
	 * Property name taken from the "propertyname" extra and passed back under the key "proprname"
	 * on save.
	 */
	String proprname = null;
	private ProgressDialog mPostDialog_viha = null;
	private ProgressDialog mPostDialog_logoutvhi = null;
	private ArrayList<String> parkingTypeArray = null;
	private ArrayList<String> propertyNames = null;
	private ArrayList<String> mPrpertyId = null;
	private Button save = null;
	/**
	 * Display names for the make picker. A fresh list is assigned when the load task begins and
	 * VmakeXmlHandler fills it, and the picker reads it directly.
	 */
	private ArrayList<String> vehiclemadeNames = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_log_form);
		mPreference = new ApplicationPreferences(ParkingLogForm.this);
		mLisencePlateNum = (EditText) findViewById(R.id.enterlicensenumber);
		mPermitnumber = (EditText) findViewById(R.id.permitnumber_edit);
		mNotes = (EditText) findViewById(R.id.notes_edit);
		vehiclemakeno = (Button) findViewById(R.id.vehiclemake_edit);
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		logout = (Button) findViewById(R.id.logout_button);
		mParkingslotNUm = (EditText) findViewById(R.id.parking_place_edit);
		parkingtype = (Button) findViewById(R.id.select_parking_type_spinner);
		save = (Button) findViewById(R.id.saved);
		// Labels for the type picker. Their positions drive the type code mapping in the type
		// dialog.
		parkingTypeArray = new ArrayList<String>();
		parkingTypeArray.add("Resident Parking");
		parkingTypeArray.add("Guest/Visitor Parking");
		parkingTypeArray.add("Other");

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and no button gets a listener.
		if (extras != null) {
			proprname = extras.getString("propertyname");
			// The property lists are only carried through and handed back to ParkingLogActivity on
			// save.
			propertyNames = (ArrayList<String>) getIntent().getSerializableExtra("propertyNames");
			mPrpertyId = (ArrayList<String>) getIntent().getSerializableExtra(
					"propertyId");

			try {
				new APIcallForVehiclemade().execute();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			vehiclemakeno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContextThemeWrapper cw = new ContextThemeWrapper(
							ParkingLogForm.this, R.style.AlertDialogTheme);
					
					// Copies the current names into an array for the dialog. The checked index of
					// -1 means no item is preselected.
					String[] items=new String[vehiclemadeNames.size()];
					items= vehiclemadeNames.toArray(items);
					

					new AlertDialog.Builder(cw)
							.setTitle("Select Vehicle Made")
							.setSingleChoiceItems(
									items,-1,
									new android.content.DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int position) {
											// The picked name becomes the button text, which save
											// later reads as the chosen make.
											vehiclemakeno
													.setText(""
															+ vehiclemadeNames
																	.get(position));
											dialog.dismiss();
										}

									}).create().show();
				}
			});

			/** LISTNER CLICK PARKING TYPE **/
			parkingtype.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContextThemeWrapper cw = new ContextThemeWrapper(
							ParkingLogForm.this, R.style.AlertDialogTheme);
					
					String[] items=new String[parkingTypeArray.size()];
					items= parkingTypeArray.toArray(items);
					
					new AlertDialog.Builder(cw)
							.setTitle("Select Parking Type")
							.setSingleChoiceItems(
									items,-1,
									new android.content.DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int position) {
											if (position == 0) {
												selectedPlogTypePosition = 1;
											} else if (position == 1) {
												selectedPlogTypePosition = 2;
											} else if (position == 3) {
												selectedPlogTypePosition = 4;
											}
											// Save stores this label, not the numeric code, as the
											// parking type.
											parkingtype.setText(parkingTypeArray
													.get(position));
											dialog.dismiss();
										}

									}).create().show();
				}
			});

			mainmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ParkingLogForm.this,
							MenuActivity.class);
					startActivity(in);
				}
			});
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked first. When offline only a toast is shown and
					// nothing is posted.
					if (NetWorkConnectionCheck
							.checkInternetConnection(ParkingLogForm.this) == true) {
						LogoutHelepr helper_logout = new LogoutHelepr();
						helper_logout.execute();
					} else {
						Toast.makeText(ParkingLogForm.this,
								"please check your internet connection",
								Toast.LENGTH_SHORT).show();

					}
				}
			});
			save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A type counts as unpicked while the button text is still "Select Parking
					// Type".
					if(mLisencePlateNum.getText().toString().equals("") || parkingtype.getText().toString().equals("Select Parking Type"))
					{
						// An empty plate is reported first. Otherwise the plate is filled, so the
						// missing type is what gets reported.
						if(mLisencePlateNum.getText().toString().equals("") || mLisencePlateNum.getText().toString().length()==0)
						{
							Toast.makeText(ParkingLogForm.this, "Please enter Licence plate number", Toast.LENGTH_SHORT).show();
						}
						else if(parkingtype.getText().toString().equals("Select Parking Type") && !mLisencePlateNum.getText().toString().equals("") || mLisencePlateNum.getText().length()!=0)
						{
							Toast.makeText(ParkingLogForm.this, "Please Select Parking type", Toast.LENGTH_SHORT).show();
						}
						
						
						
					}else{
						// Both checks passed, so the entry is built from the current field text.
						// Optional fields may be empty strings.
						ParkinglogformModel parkmodel=new ParkinglogformModel();
						parkmodel.setLicenceNumber(mLisencePlateNum.getText().toString());
						parkmodel.setPermitNumber(mPermitnumber.getText().toString());
						parkmodel.setNotes(mNotes.getText().toString());
						parkmodel.setParkingPlaceNumber(mParkingslotNUm.getText().toString());
						parkmodel.setParkingType(parkingtype.getText().toString());
						// A make that was never picked is stored as a fixed placeholder message.
						if(vehiclemakeno.getText().toString().equals("Select Vehicle Made"))
						{
							parkmodel.setVechiclemakeno("No Vehicle Made Selected.");
						}
						else
						{
						parkmodel.setVechiclemakeno(vehiclemakeno.getText().toString());
						}
						// Entries accumulate in this shared static list, and this activity only
						// appends to it.
						MHConstants.parkingmodelList.add(parkmodel);
						
						// Goes back to the log screen with the same property data, and finish
						// keeps the back button from reopening this form.
						Intent backtoparking = new Intent(ParkingLogForm.this,ParkingLogActivity.class);
						backtoparking.putExtra("proprname", proprname);
						backtoparking.putExtra("propertyNames", propertyNames);
						backtoparking.putExtra("propertyId", mPrpertyId);
						startActivity(backtoparking);
						finish();
						}
				}
			});
		}
	}

	public String timestamp() {
		// Whole seconds since the epoch. For example, 12999 ms gives "12".
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		return ts;
	}

	/**
	 * Posts emp_id, time and logid as UTF-8 form data and blocks until the reply is parsed, so it
	 * is called only from LogoutHelepr's background thread. Any exception is logged and leaves
	 * mLogoutResult at its previous value.
	 */
	void logoutserivce(String empid, String time, String logid) {
		try {
			mSb2 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://parking-api.example/services/apg.php?servicetype=logout");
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
			int bytes_read;
			byte[] buffer = new byte[512];
			// Each chunk is decoded on its own with the platform charset, and the combined text is
			// encoded as UTF-8 again for the parser.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb2.append(new String(buffer, 0, bytes_read));
			}
			// The connection manager can be shut down here because the body is already in memory
			// and parsing works from the buffer.
			httpclient.getConnectionManager().shutdown();
			xr.parse(new InputSource(new ByteArrayInputStream(mSb2.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb2.toString());
			// The logout status is read from a static field that SearchDataHandler sets during the
			// parse.
			mLogoutResult = SearchDataHandler.mLgoutStatus;
			mPreference.savePreference_Boolean("LOGINSTATUS", true);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
	}

	/**
	 * Loads vehicle makes from URLStrings.vehiclemadeget while a spinner that cannot be cancelled
	 * covers the form. onPreExecute creates the dialog that onPostExecute dismisses, and both run
	 * on the main thread around the background load.
	 */
	class APIcallForVehiclemade extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mPostDialog_pla.isShowing()) {
				mPostDialog_pla.dismiss();
			}
			padapter = new PAdapterHelper(ParkingLogForm.this, vehiclemadeNames);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_pla = new ProgressDialog(ParkingLogForm.this);
			mPostDialog_pla.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_pla.setMessage("Loading...");
			mPostDialog_pla.setOnKeyListener(new DialogInterface.OnKeyListener() {
				// swallow the search key and a long press of the menu key
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
				}
			});
			// The back key cannot dismiss the spinner; only onPostExecute does.
			mPostDialog_pla.setCancelable(false);
			mPostDialog_pla.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				URL sourceUrl = new URL(URLStrings.vehiclemadeget);
				vehiclemadeNames = new ArrayList<String>();
				VmakeXmlHandler myXMLHandler = new VmakeXmlHandler(
						vehiclemadenames, vehiclemadeNames);
				xr.setContentHandler(myXMLHandler);
				// openStream blocks for the whole download. On failure the exception is only
				// printed and the lists keep whatever was parsed so far.
				InputStream in = sourceUrl.openStream();
				xr.parse(new InputSource(in));
				in.close();
				Log.d("Mainactivity", "vehiclemadenames size"
						+ vehiclemadenames.size());
			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			}
			return null;
		}
	}

	/**
	 * Runs the logout post in the background with the stored user and log ids, both defaulting to
	 * "0", then acts on mLogoutResult on the main thread.
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			logoutserivce(
					mPreference.getPreference("USERID", "0").toString().trim(),
					timestamp(), mPreference.getPreference("LOGID", "0")
							.toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ((mPostDialog_logoutvhi != null)
					&& (mPostDialog_logoutvhi.isShowing())) {
				mPostDialog_logoutvhi.dismiss();
			}
			// On success the login flag is cleared, AlertPreference records the logged-out state
			// and MainActivity opens. Any other result keeps the user on this form with no
			// message.
			if (mLogoutResult == 1) {
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				AlertPreference aPreference = new AlertPreference(
						ParkingLogForm.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");
				Intent lout = new Intent(ParkingLogForm.this,
						MainActivity.class);
				startActivity(lout);
				finish();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown before doInBackground starts and dismissed in onPostExecute.
			mPostDialog_logoutvhi = new ProgressDialog(
					ParkingLogForm.this);
			mPostDialog_logoutvhi.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_logoutvhi.setMessage("Please wait...");
			mPostDialog_logoutvhi.setOnKeyListener(new DialogInterface.OnKeyListener() {
				// swallow the search key and a long press of the menu key
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
				}
			});
			mPostDialog_logoutvhi.setCancelable(false);
			mPostDialog_logoutvhi.show();
		}
	}

}
