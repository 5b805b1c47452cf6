/*
 * Reports the device's position to a web service once per start command, and only when a location
 * is available. onStartCommand reads coordinates from GPSTracker and the user id and type from
 * ApplicationPreferences into fields, then starts GeoHelper. GeoHelper's background thread reads
 * those fields and calls SendGeoPoints. SendGeoPoints posts them as form fields with a seconds
 * timestamp and the telephony device id, buffers the reply and runs a SearchDataHandler SAX parse
 * over it. The fields are written on the main thread before execute and are only read afterwards
 * by the background task.
 */
package com.me.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raltaren.model.ApplicationPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

public class GpsUpdateService extends Service {
	
	/**
	 * Holds the raw reply body of the latest SendGeoPoints call and is recreated on each call.
	 */
	private StringBuilder mGeoBufer=null;
	GPSTracker gpsTracker;
	/**
	 * Last coordinates read in onStartCommand. They stay 0.0 when no location is available, but no
	 * upload is started in that case.
	 */
	double mLongitude=0.0;
	double mLatitude=0.0;
	ApplicationPreferences mPreference=null;
	/**
	 * Set in onStartCommand before GeoHelper runs. It is "0", with emptype "0", when the user is
	 * not logged in.
	 */
	String userid="";
	String emptype;
	
	
	@Override
	public IBinder onBind(Intent intent) {		
		// The service is only started, never bound, so binding returns null.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Preferences and tracker are recreated on every start command, so each start reads a
		// fresh location.
		mPreference=new ApplicationPreferences(GpsUpdateService.this);
		gpsTracker = new GPSTracker(GpsUpdateService.this);
		
		if(gpsTracker.canGetLocation()){
			
	        mLatitude = gpsTracker.getLatitude();
	        mLongitude = gpsTracker.getLongitude();
            System.out.println("Geo Coordinates : "+mLatitude+"\n"+mLongitude);
          // Logged-in users report their stored id and type, with the type defaulting to "1".
          // Otherwise both are sent as "0".
          if(mPreference.getPreference_Boolean("LOGINSTATUS", false))
          {
        	  userid = mPreference.getPreference("USERID","").toString().trim();
        	  emptype = mPreference.getPreference("USERTYPE","1");
        	  
          }
          else
          {
        	  userid="0";
        	  emptype="0";
          }
          Log.e("userid emptype", userid+" \n"+emptype+getDeviceID());
          
          // A new task is made per start because an AsyncTask instance can execute only once, and
          // the network post must stay off the main thread.
          GeoHelper helper=new GeoHelper();
          helper.execute();
        }
		
		
		// Returns the base Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Reads the telephony device id. Returns null if any exception is thrown during the lookup,
	 * for example when getDeviceId returns null.
	 */
	private String getDeviceID()
	{
		String device_uuid = null;
		 try {
	        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        device_uuid=tm.getDeviceId().toString();
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 return device_uuid;
	    
	}
	
	/**
	 * Whole seconds since the epoch as a decimal string. For example, 12999 ms becomes "12"
	 * because integer division drops the remainder.
	 */
	public String timestamp() {
		 Long tsLong = System.currentTimeMillis()/1000;
		 String ts = tsLong.toString();
		 return ts;
		}

	/**
	 * Posts one position report synchronously, so it must run off the main thread, as GeoHelper
	 * does. Any network or parse exception is only logged.
	 */
	void SendGeoPoints(String empids,String emptypes,String time,String lat,String lang,String deviceid)
	{
		try{
			mGeoBufer=new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			
			
		    HttpPost httppost = new HttpPost("https://parking-api.example/services/apg.php?servicetype=gps");

		    // Add your data
		    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    nvps.add(new BasicNameValuePair("emp_id", empids));
		    nvps.add(new BasicNameValuePair("time", time));
		    nvps.add(new BasicNameValuePair("emp_type", emptypes));
		    nvps.add(new BasicNameValuePair("latt", lat));
		    nvps.add(new BasicNameValuePair("lang", lang));
		    nvps.add(new BasicNameValuePair("device_id", deviceid));
		    
		    // Fields are URL-encoded as UTF-8 form data in the order they were added.
		    httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		    // Execute HTTP Post Request
		    HttpResponse response = httpclient.execute(httppost);
		    
		    
		    InputStream is = response.getEntity().getContent();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			
			int bytes_read;
			byte[] buffer = new byte[512];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			
			// Reads the whole reply into memory in 512-byte chunks. A read returning 0 or -1 ends
			// the loop.
			while((bytes_read = is.read(buffer, 0, buffer.length)) > 0)
			{
				bytes.write(buffer, 0, bytes_read);
			}
			// The full byte array is decoded at once, so a multi-byte UTF-8 character split across
			// two chunks still decodes intact.
			mGeoBufer.append(bytes.toString("UTF-8"));
			
			// The buffered text is handed to SearchDataHandler. Nothing the handler collects is
			// read back here.
			xr.parse(new InputSource(new ByteArrayInputStream(mGeoBufer.toString().getBytes("UTF-8"))));
						
		}
		catch(Exception e)
		{
			Log.e(getClass().getSimpleName(), ":Error in getting the data0::"+e.toString());
		}
		
		
	}
	
	/**
	 * Single-shot background task carrying one report. Its pre and post steps do nothing beyond
	 * the base class.
	 */
	class GeoHelper extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			
			// Timestamp and device id are taken at send time, not when the service was started.
			SendGeoPoints(userid, emptype, timestamp(), mLatitude+"",mLongitude+"", getDeviceID());
			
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
