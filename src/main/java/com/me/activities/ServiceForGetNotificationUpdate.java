/*
 * Broadcast receiver that, on each broadcast, fetches admin notifications from the server and
 * caches them for the rest of the app. onReceive saves the context into a static field that
 * networkStatus needs. If a network is connected, it starts one AsyncTask for the employee's
 * notifications and, when the PropertyVisibility preference is set, a second one for the selected
 * property. Each task posts an id with an "e-" or "p-" prefix and parses the XML reply with
 * AdminNotoficationHandler. It then stores the parsed list in ApplicationStatus and writes the
 * count and attachment status to preferences. Both tasks share this receiver's fields and run in
 * no fixed order against that state.
 */
package com.me.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;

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
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**@class:ServiceForGetNotificationUpdate
 * Description:Fetches the admin notifications when the alarm is received.
 **/

public class ServiceForGetNotificationUpdate extends BroadcastReceiver {
	/** Final variable declaration **/
	private StringBuilder mSbFOrNotifications = null;

	/**
	 * Last parsed list; whichever task finishes last decides what ApplicationStatus holds.
	 */
	private ArrayList<Hashtable<String, String>> mNotificationDetails = null;
	private String mNotificationCount = null;
	private String mNotificationCountforproperty = null;
	ApplicationPreferences mPreferences = null;
	public ApplicationStatus mAppStstus = null;

	/** Connection **/
	private static ConnectivityManager mConnectivityManager = null;
	private static NetworkInfo mActiveNetworkInfo = null;
	/**
	 * Static so that networkStatus can use it; onReceive sets it each time, and it must be set
	 * before networkStatus runs.
	 */
	static Context mContext = null;

	String attachmentstatus;
	/**
	 * Read only when PropertyVisibility is true; otherwise it stays 0 and the property task is not
	 * started.
	 */
	int selectedprop_id;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		mPreferences = new ApplicationPreferences(mContext);
		Log.e("", "ALARAM TRIGGERD IN MAIN ACTIVITY");

		mAppStstus = ApplicationStatus.getApplicationStatus();
		// parseInt throws NumberFormatException if the stored id is not numeric, which ends
		// onReceive before any fetch; a missing preference gives "0" and so id 0.
		if (mPreferences.getPreference_Boolean("PropertyVisibility", false)) {
			selectedprop_id = Integer.parseInt(mPreferences.getPreference(
					"EMPLYOYEE_PROPERT_ID", "0"));
		}
		// With no connection nothing is fetched, and the earlier cached notifications and counts
		// stay as they were.
		if (networkStatus()) {
			AdminNotification notifications = new AdminNotification();
			notifications.execute();
			if (mPreferences.getPreference_Boolean("PropertyVisibility", false)) {
				AdminNotificationForProperty propnotifications = new AdminNotificationForProperty();
				propnotifications.execute();
			}
		}

	}

	/**
	 * Fetches the personal admin notifications for the given employee id.
	 */

	public void adminNotifications(String id) {

		try {
			mSbFOrNotifications = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://parking-services.example/services/api.php?servicetype=notifications");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The prefix marks the id as an employee id, so id 42 is sent as "e-42".
			nvps.add(new BasicNameValuePair("id", "e-" + id));
			Log.e("", "" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Execute and get Response
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			final SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AdminNotoficationHandler myNotification = new AdminNotoficationHandler();
			xr.setContentHandler(myNotification);

			final byte[] buffer = new byte[512];
			int bytes_read;
			// Bytes are collected whole and decoded once as UTF-8, so a multi-byte character split
			// across two 512-byte reads still decodes correctly.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				bytes.write(buffer, 0, bytes_read);
			}
			mSbFOrNotifications.append(bytes.toString("UTF-8"));
			xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrNotifications.toString().getBytes("UTF-8"))));
			Log.e("", "---personal notification data--"+ mSbFOrNotifications);			
			mNotificationDetails = myNotification.mData;
			// The count and attachment flag are static fields of the handler, so they reflect the
			// most recent parse in the process, while the list comes from this handler instance.
			mNotificationCount = AdminNotoficationHandler.mNotificationCount;
			mAppStstus.setmAdminNotificationDetails(mNotificationDetails);
			// The personal count goes to NotificationCount, kept apart from the property count.
			mPreferences.savePreference("NotificationCount",mNotificationCount);

			attachmentstatus = AdminNotoficationHandler.attachement;
			mPreferences.savePreference("attachmentstatus", attachmentstatus);

		} catch (Exception e) {
			// Failures only print a stack trace; if the failure comes before the writes below,
			// preferences and ApplicationStatus keep their earlier values.
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the admin notifications for the given property id.
	 */
	public void adminNotificationsforproperty(int id) {
		try {
			mSbFOrNotifications = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://parking-services.example/services/api.php?servicetype=notifications");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Same request as adminNotifications but with the property prefix, so property 7 is
			// sent as "p-7".
			nvps.add(new BasicNameValuePair("id", "p-" + id));
			Log.e("", "" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Execute and get Response
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();

			final SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AdminNotoficationHandler myNotification = new AdminNotoficationHandler();
			xr.setContentHandler(myNotification);

			final byte[] buffer = new byte[512];
			int bytes_read;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				bytes.write(buffer, 0, bytes_read);
			}
			mSbFOrNotifications.append(bytes.toString("UTF-8"));
			xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrNotifications
					.toString().getBytes("UTF-8"))));

			mNotificationDetails = myNotification.mData;
			mNotificationCountforproperty = AdminNotoficationHandler.mNotificationCount;
			// Uses the same setter as the personal fetch, so this list replaces the personal one
			// when this task finishes later.
			mAppStstus.setmAdminNotificationDetails(mNotificationDetails);
			mPreferences.savePreference("NotificationCountForProperty",mNotificationCountforproperty);

			attachmentstatus = AdminNotoficationHandler.attachement;

			// Shares the attachmentstatus key with the personal fetch, so the later write wins.
			mPreferences.savePreference("attachmentstatus", attachmentstatus);

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean networkStatus() {
		boolean status = false;
		// Depends on mContext having been set by onReceive; if called before that, it throws a
		// NullPointerException.
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network means no connection; otherwise the result is isConnected, which
		// can still be false while a connection is being set up.
		if (mActiveNetworkInfo != null) {
			status = mActiveNetworkInfo.isConnected();
			Log.e("NetworkConnections", "Internet Connection available");

		} else {
			Log.e("NetworkConnections", "Internet Connection not available");
		}

		return status;
	}

	/**
	 * Service for Admin Notifications.
	 */
	class AdminNotification extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Falls back to "55" when IDUSER is unset, which sends "e-55".
			adminNotifications(mPreferences.getPreference("IDUSER", "55"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}
	}

	/**
	 * Service for Admin Notifications(Property).
	 */
	class AdminNotificationForProperty extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Uses the id read in onReceive before this task was started.
			adminNotificationsforproperty(selectedprop_id);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}
	}

}
