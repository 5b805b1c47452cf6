/*
 * Shows a title-less confirmation screen that plays the default notification sound and offers two
 * image buttons. Either button records shift status 1 through AlertPreference. When a connection
 * is available, it then starts a background task that posts the user id, a seconds timestamp and
 * the log id to the server. The shift task parses the XML reply into mShiftResult; on 1 it stores
 * the derived shift times, schedules two wake-up alarms and closes the screen. The logout task
 * parses into mLogoutResult; on 1 it clears the login flags and opens MainActivity. Each task
 * shows a spinner dialog that stays up until its result is handled.
 */
package com.me.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.network.NetWorkConnectionCheck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ShiftAlert extends Activity {

	private ImageView okView;
	private ImageView notOkView;
	/**
	 * Holds the raw text of the latest shift reply, rebuilt on every call so it can be parsed and
	 * then logged whole.
	 */
	private StringBuilder shiftResponse;
	private StringBuilder logoutResponse;
	ApplicationPreferences mPreference = null;
	private ProgressDialog mPostDialog_shift = null;
	private ProgressDialog mPostDialog_logout = null;
	/**
	 * Stays 0 until a parsed reply sets it; it is written on the worker thread and read in
	 * onPostExecute after the background work ends.
	 */
	int mShiftResult = 0;
	int mLogoutResult = 0;
	PendingIntent pendingIntent, pendingIntenttwo;
	AlarmManager alarmManager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logoutalert);
		// Keeps a touch outside the window from finishing the activity, so the screen closes only
		// through the task results.
		this.setFinishOnTouchOutside(false);
		okView = (ImageView) findViewById(R.id.ok);
		notOkView = (ImageView) findViewById(R.id.notok);
		mPreference = new ApplicationPreferences(this);
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The player is prepared synchronously here; if any setup step throws, the exception is
		// printed and the screen still works, just without sound.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(getBaseContext(), notification);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.prepare();
			// Releases the player once the sound ends, so it is not held for the life of the
			// activity.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		okView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertPreference alPreference = new AlertPreference(
						getApplicationContext());
				// The status is stored before the network check, so it is recorded even when no
				// request is sent.
				alPreference.shiftBangStatus(1);
				if (NetWorkConnectionCheck.checkInternetConnection(ShiftAlert.this)) {
					ShiftHelepr helper_shift = new ShiftHelepr();
					helper_shift.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Network Connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		notOkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertPreference alPreference = new AlertPreference(
						getApplicationContext());
				alPreference.shiftBangStatus(1);
				if (NetWorkConnectionCheck.checkInternetConnection(ShiftAlert.this)) {
					LogoutHelepr helper_logout = new LogoutHelepr();
					helper_logout.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Network Connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Truncates milliseconds to whole seconds, for example 12,345,678 ms becomes "12345".
	 */
	public String timestamp() {
		Long epoch_unix_time = System.currentTimeMillis() / 1000;
		String timestamp = epoch_unix_time.toString();
		return timestamp;
	}

	/**
	 * Runs on the AsyncTask worker thread because it blocks on the network. Any failure in
	 * posting, reading or parsing is logged and swallowed, leaving mShiftResult at its earlier
	 * value, so the task sees no success.
	 */
	void shiftserivce(String empid, String time, String logid) {
		try {
			shiftResponse = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://api.example/services/apg.php?servicetype=shift");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));
			Log.e("", "logout service called============" + nvps);
			// Sends emp_id, time and logid as a UTF-8 form-encoded body.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response;
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Never fetch external entities referenced by the response
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			// Reads the reply in 512-byte chunks until read returns -1 or 0, collecting it all
			// before parsing.
			byte[] buffer = new byte[512];
			while (true) {
				int bytes_read = is.read(buffer, 0, buffer.length);
				if (bytes_read <= 0) {
					break;
				}
				shiftResponse.append(new String(buffer, 0, bytes_read));
			}
			// Parses the collected text re-encoded as UTF-8 bytes rather than the original stream,
			// which has already been consumed.
			xr.parse(new InputSource(
					new ByteArrayInputStream(shiftResponse
							.toString().getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::"
					+ shiftResponse.toString());
			// The result comes from the static SearchDataHandler.mLgoutStatus after parsing, not
			// from the myExampleHandler instance.
			mShiftResult = SearchDataHandler.mLgoutStatus;
			// LOGINSTATUS becomes true whenever parsing completes, whatever status was returned.
			mPreference.savePreference_Boolean("LOGINSTATUS", true);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}

	/**
	 * Request code 0 with FLAG_CANCEL_CURRENT replaces any pending shift alarm. It fires 8 h
	 * later: 8*60*60*1000 = 28,800,000 ms, which still fits in an int.
	 */
	protected void setShiftAlarm() {
		pendingIntent = PendingIntent.getBroadcast(ShiftAlert.this, 0,
				new Intent("alarm").putExtra("value", "shift"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (8 * 60 * 60 * 1000), pendingIntent);
	}

	/**
	 * Request code 1 keeps this alarm separate from the shift alarm under code 0. The delay of 5 h
	 * is 18,000,000 ms.
	 */
	protected void setLunchAlarm() {
		pendingIntenttwo = PendingIntent.getBroadcast(ShiftAlert.this, 1,
				new Intent("alarm").putExtra("value", "lunch"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (5 * 60 * 60 * 1000), pendingIntenttwo);
	}

	/**
	 * Mirrors shiftserivce but posts servicetype=logout and stores the parsed status in
	 * mLogoutResult; failures are likewise logged and swallowed.
	 */
	void logoutserivce(String empid, String time, String logid) {
		try {
			logoutResponse = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://api.example/services/apg.php?servicetype=logout");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));
			Log.e("", "logout service called============" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response;
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Never fetch external entities referenced by the response
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			while (true) {
				int bytes_read = is.read(buffer, 0, buffer.length);
				if (bytes_read <= 0) {
					break;
				}
				logoutResponse.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(
					new ByteArrayInputStream(logoutResponse
							.toString().getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::"
					+ logoutResponse.toString());
			mLogoutResult = SearchDataHandler.mLgoutStatus;
			// Sets LOGINSTATUS to true as well; LogoutHelepr sets it back to false only when the
			// status is 1.
			mPreference.savePreference_Boolean("LOGINSTATUS", true);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}

	}

	class LogoutHelepr extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Both preferences fall back to "0" when absent, so the request is still sent with
			// that value.
			logoutserivce(mPreference.getPreference("USERID", "0").toString()
					.trim(), timestamp(), mPreference
					.getPreference("LOGID", "0").toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Guarded because the dialog exists only after onPreExecute has run.
			if (mPostDialog_logout != null && mPostDialog_logout.isShowing()) {
				mPostDialog_logout.dismiss();
			}
			// Any other value leaves the screen open with both buttons available for another try.
			if (mLogoutResult == 1) {
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				AlertPreference aPreference = new AlertPreference(
						ShiftAlert.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");
				Intent lout = new Intent(ShiftAlert.this, MainActivity.class);
				startActivity(lout);
				// Finishing removes this screen, so Back from MainActivity does not return to it.
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// request.
			mPostDialog_logout = new ProgressDialog(ShiftAlert.this);
			mPostDialog_logout.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_logout.setMessage("Please wait...");
			// Swallow the search key and a long-pressed menu key while waiting
			mPostDialog_logout
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning true consumes the key: the first press of Search, or Menu
							// carrying the long-press flag; every other key passes through.
							if (((keyCode == KeyEvent.KEYCODE_SEARCH) && (event
									.getRepeatCount() == 0))
									|| ((keyCode == KeyEvent.KEYCODE_MENU) && ((event
											.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)))
								return true;
							return false;
						}
					});
			// Not cancelable, so Back cannot dismiss the spinner while the request runs.
			mPostDialog_logout.setCancelable(false);
			mPostDialog_logout.show();
		}
	}

	class ShiftHelepr extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			shiftserivce(mPreference.getPreference("USERID", "0").toString()
					.trim(), timestamp(), mPreference
					.getPreference("LOGID", "0").toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mPostDialog_shift != null && mPostDialog_shift.isShowing()) {
				mPostDialog_shift.dismiss();
			}
			// All times derive from one now value, so their offsets stay consistent; the long
			// literals keep the arithmetic in long. For example, now = 1,000 gives plus5Hours =
			// 18,001,000.
			if (mShiftResult == 1) {
				String apgid = mPreference.getPreference("USERID", "0");
				AlertPreference aPreference = new AlertPreference(
						ShiftAlert.this);
				long now = System.currentTimeMillis();
				long plus5Hours, plus7Hours, plus8Hours, plus10Hours;
				plus5Hours = now + (5 * 60 * 60 * 1000L);
				plus7Hours = now + (7 * 60 * 60 * 1000L);
				plus8Hours = now + (8 * 60 * 60 * 1000L);
				plus10Hours = now + (10 * 60 * 60 * 1000L);
				aPreference.saveStatus(apgid, now, plus5Hours,
						plus7Hours, plus8Hours, plus10Hours,
						1, 0, 0);
				// The alarms are scheduled after the status is saved, and the screen finishes only
				// on success.
				setShiftAlarm();
				setLunchAlarm();
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_shift = new ProgressDialog(ShiftAlert.this);
			mPostDialog_shift.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_shift.setMessage("Please wait...");
			// Swallow the search key and a long-pressed menu key while waiting
			mPostDialog_shift
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (((keyCode == KeyEvent.KEYCODE_SEARCH) && (event
									.getRepeatCount() == 0))
									|| ((keyCode == KeyEvent.KEYCODE_MENU) && ((event
											.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)))
								return true;
							return false;
						}
					});
			mPostDialog_shift.setCancelable(false);
			mPostDialog_shift.show();
		}
	}

}
