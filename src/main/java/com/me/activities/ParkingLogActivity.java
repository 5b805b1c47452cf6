/*
 * Lets a user review vehicles queued in a shared static list, tick some of them, pick a property,
 * and post one parking log per ticked row to a web service. Tick state lives in ItemAdapter's
 * SparseBooleanArray, and the checkcount field keeps a running total that gates the Parked button.
 * PLogHelper runs getResponceFromServer off the UI thread; it calls storeParkingLog once for each
 * ticked row, and each call overwrites issueResponceFromServer from the parsed XML reply, which
 * then selects the success or failure dialog. Properties are held as two parallel lists,
 * propertyNames and mPrpertyId, where the same index means the same property. Logout posts to a
 * second endpoint and leaves for MainActivity only when the parsed status is 1.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.constants.MHConstants;
import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.ParkinglogformModel;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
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
import org.xml.sax.XMLReader;

public class ParkingLogActivity extends Activity implements TextWatcher,OnItemSelectedListener,OnItemClickListener{
	/**
	 * Property display names, index-aligned with mPrpertyId; they are sorted case-insensitively
	 * after a download.
	 */
	private ArrayList<String> propertyNames = null;
	/**
	 * Filled by PropertyXmlHandler while the property XML is parsed.
	 */
	private ArrayList<Property> properties = new ArrayList<Property>();
	private ArrayList<Property> propertiesdup;
	private ArrayList<String> proId =null;
	private ArrayList<String> parkingTypeArray =null;
	private String proprname=null;
	private EditText mLisencePlateNum =null;	
	private EditText mPermitnumber =null;	
	private EditText mNotes =null;	
	private EditText mParkingslotNUm =null;	
	private EditText enterLicensenum =null;	
	private ApplicationPreferences mPrefernces =null;		
	private Button mParked=null;
	/**
	 * Id sent with every log; 0 means no property is chosen, and onOptionsItemSelected then opens
	 * the property QR scan instead of the capture screen.
	 */
	int selectedPropertId = 0;	
	private StringBuilder mSb1 =null;
	private Button parkingtype=null;
	private ProgressDialog mPostDialog_pla;
	private  ProgressDialog mPostDialog_viha=null; 
	private  ProgressDialog mPostDialog_logoutvhi=null; 
	public Button mainmenu = null;
	public Button logout=null;
	/**
	 * Parking type code sent to the server: 1 resident, 2 guest/visitor, 4 other; being a field,
	 * it keeps the last value set when a row's type matches none of these.
	 */
	int selectedPlogTypePosition=0;
	/**
	 * Outcome of the latest storeParkingLog call, 1 meaning stored; PLogHelper.onPostExecute reads
	 * it.
	 */
	int issueResponceFromServer=0;
	private AutoCompleteTextView mPropertyType=null;
	String fnlicno=null;
	/**
	 * Number of currently ticked rows, kept by ItemAdapter.onCheckedChanged; the Parked button
	 * needs it above 0 when the property field is shown.
	 */
	int checkcount=0;
	private ApplicationStatus mApplicationStatus =null;	
	/**
	 * True when the property field is visible and the user must choose a property before
	 * submitting.
	 */
	private boolean mPropertyVisibilty=false;
	ListView listView;
	List<ParkinglogformModel> rowItems;
	ParkinglogformModel prklogmdl;
	ParkinglogformModel prkmodelchked;
	private PAdapterHelper padapter;
	private PAdapterHelper ptadapter;
	static final int PASSWORD_DIALOG_ID = 20;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int SUCCESS_DIALOGUE = 10;
	static final int FAILURE_DIALOGUE = 30;
	static final int NETWORK_ERROR = 40;
	/**
	 * Logout status copied from SearchDataHandler; only 1 ends the session.
	 */
	int mLogoutResult=0;
	String mUserName=null;
	TextView TUserName=null;
	ApplicationPreferences mPreference=null;
	private StringBuilder mSb2 =null;
	/**
	 * Created only when the shared list has rows; getResponceFromServer reads its tick states.
	 */
	ItemAdapter adapter = null;
    
	TextView addvehicle;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_log );
		mPreference = new ApplicationPreferences(this);
		TUserName = (TextView) findViewById(R.id.header_user_name);
		// mUserName is still null here, so a missing "UserName" preference yields null.
		TUserName.setText(mPreference.getPreference("UserName", mUserName));  
		listView = (ListView) findViewById(android.R.id.list);
		rowItems = new ArrayList<ParkinglogformModel>();		
		mApplicationStatus = ApplicationStatus.getApplicationStatus();
		mPrefernces=new ApplicationPreferences(this);		
		parkingTypeArray =new ArrayList<String>();
		mParked=(Button)findViewById(R.id.parked);
		mainmenu = (Button)findViewById(R.id.mainmenu_button);
        logout = (Button)findViewById(R.id.logout_button);
        addvehicle=(TextView) findViewById(R.id.addnewvehicle);
        mPropertyType = (AutoCompleteTextView)findViewById(R.id.select_property_plog_spinner);



        // Rows are copied in order from the shared static list, so a row position here equals the
        // index getResponceFromServer uses; an empty list leaves the ListView without an adapter.
        if(MHConstants.parkingmodelList!=null && MHConstants.parkingmodelList.size()>0){
        	for(int i=0;i<MHConstants.parkingmodelList.size();i++){
		    	ParkinglogformModel prkmodel=MHConstants.parkingmodelList.get(i);
		    	rowItems.add(prkmodel);
		    	mPropertyType.setEnabled(true);
        	}
        	if(rowItems!=null && rowItems.size()>0){
        		if(rowItems.get(0)!=null){
		    		adapter = new ItemAdapter(getApplicationContext(), R.layout.list_row, rowItems);
		    		listView.setAdapter(adapter);
        		}
        	}
		}
      
        // Must run after mPropertyType is bound, since it shows or hides that field and may fill
        // its suggestions.
        checkPropertyname(); 
        // These labels are the exact strings getResponceFromServer maps to type codes.
        parkingTypeArray.add("Resident Parking");
        parkingTypeArray.add("Guest/Visitor Parking");
        parkingTypeArray.add("Other");
        logout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The logout task starts only after a connection check; otherwise the network
				// warning dialog is shown.
				if(NetWorkConnectionCheck.checkInternetConnection(ParkingLogActivity.this)){
					LogoutHelepr helper_logout = new LogoutHelepr();
					helper_logout.execute();
				}
				else{
					showDialog(NETWORK_ERROR);
				}									
				
			}
		});
        mainmenu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent in = new Intent(ParkingLogActivity.this, MenuActivity.class);
				startActivity(in);
				
			}
		});	
        
        addvehicle.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Passes the current property choice and both lists on to the form screen.
				Intent parkingform = new Intent(ParkingLogActivity.this,ParkingLogForm.class);
		     	parkingform.putExtra("propertyname", proprname);
		     	parkingform.putExtra("propertyNames", propertyNames);
		     	parkingform.putExtra("propertyId", mPrpertyId);
		     	startActivity(parkingform);	
		     	
		     	
				
			}
		});
        
       
  		mParked.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				StringBuffer result = new StringBuffer();
				result.append("The following were selected...\n");
				
				// With the property field shown, a submit needs non-empty property text, at least
				// one tick and a connection; with the property fixed from preferences it submits
				// at once and relies on PLogHelper's own connection check.
				if(mPropertyVisibilty){
					if(!mPropertyType.getText().toString().trim().equals(""))
					{
				if(checkcount>0){
							if(NetWorkConnectionCheck.checkInternetConnection(ParkingLogActivity.this)){
								PLogHelper mHelepr = new PLogHelper();
								mHelepr.execute();
							}
							else
			 				{			
								Toast.makeText(ParkingLogActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
							}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Select Atleast One Item", 3000).show();
				}
					
			}
					else
					{
						Toast.makeText(getApplicationContext(), "Select Property", 3000).show();
					}
			}
				else{
					PLogHelper mHelepr = new PLogHelper();
					mHelepr.execute();
				}
	}
		});
		
		
	}
	/**
	 * Binds ParkinglogformModel rows to list_row views and records ticks by list position, so they
	 * survive view recycling.
	 */
	class ItemAdapter extends ArrayAdapter<ParkinglogformModel> implements OnCheckedChangeListener{
		Context context;
		private SparseBooleanArray mCheckStates;
		
		public ItemAdapter(Context context, int resourceId, List<ParkinglogformModel> rowItems) {
			super(context, resourceId, rowItems);
			// Only a capacity hint; positions never stored read as false.
			mCheckStates = new SparseBooleanArray(rowItems.size());
			this.context = context;
		  }
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
		    /* create a new view of my layout and inflate it in the row */
			ParkinglogformModel rowItem = getItem(position);
			LayoutInflater mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   ViewHolder holder;
		    
		    // Views are looked up once per inflated row and kept in the tag; recycled rows reuse
		    // them.
		    if (convertView == null) {			   				
				convertView = mInflater.inflate(R.layout.list_row, null);
				holder = new ViewHolder();
				holder.licplateno = (TextView) convertView
		                .findViewById(R.id.licplateno);
				holder.permitno = (TextView) convertView
		                .findViewById(R.id.permitno);
				holder.notes = (TextView) convertView
		                .findViewById(R.id.notes);
				holder.parking_type = (TextView) convertView
		                .findViewById(R.id.parkingType);
				holder.parkingplacenumber = (TextView) convertView
		                .findViewById(R.id.parkingplaceno);
				holder.Vehiclemake = (TextView) convertView
		                .findViewById(R.id.vehicleMake);
				holder.chckbx = (CheckBox) convertView
						.findViewById(R.id.selecteditem);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		    // a recycled row takes this position's tag and state, without counting it as a tick
		    holder.chckbx.setOnCheckedChangeListener(null);
		    holder.chckbx.setTag(position);
		    holder.chckbx.setChecked(mCheckStates.get(position, false));
		    holder.chckbx.setOnCheckedChangeListener(this);
		    holder.licplateno.setText("Licence Number :"+rowItem.getLicenceNumber()); 
		    holder.permitno.setText("Permit Number :"+rowItem.getPermitNumber()); 
		    holder.notes.setText("Notes :"+rowItem.getNotes()); 
		    holder.parking_type.setText("Parking Type :"+rowItem.getParkingType()); 
		    holder.parkingplacenumber.setText("Parking Place Number :"+rowItem.getParkingPlaceNumber()); 
		    holder.Vehiclemake.setText("Vehicle Make : "+rowItem.getVechiclemakeno()); 


		    return convertView;
		  }
		
		private class ViewHolder {
			  public CheckBox chckbx;
			  public TextView licplateno,permitno,notes,parking_type,parkingplacenumber,Vehiclemake;
			}


		/**
		 * Only user taps reach here, because getView detaches this listener while restoring a row,
		 * so checkcount stays equal to the number of true entries. For example, ticking rows 0 and
		 * 2 gives 2, and unticking row 0 gives 1.
		 */
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			 if (isChecked){
				 // The tag holds the row position set in getView.
				 mCheckStates.put((Integer) buttonView.getTag(), isChecked);
				 checkcount++;
			 	}else{
			 		
			 	mCheckStates.put((Integer) buttonView.getTag(), isChecked);
			 	 checkcount--;
			 		}
			
		}

		

	
	} 
	/**
	 * Starts the property download; the lists are sorted and attached to the field later, on the
	 * UI thread.
	 */
	private void getpropertylist(){
        try{                
			
        APIcallForProperty propertylist = new ParkingLogActivity.APIcallForProperty();
             
             propertylist.execute();
        }catch(Exception e){
              e.printStackTrace();
             
        }

        
  }
	/**
	 * Settles the property from one of three sources: a stored preference (field hidden), intent
	 * extras (field shown and prefilled), or a download (field shown, empty).
	 */
	public void checkPropertyname(){
	        	
		  if(mPreference.getPreference_Boolean("PropertyVisibility", false))
          {
        	  
          	Log.e("", "Property already selected");
          	            	
        	mPropertyVisibilty = false;				
				mPropertyType.setVisibility(View.GONE);
				// The stored id is parsed as an int, so a non-numeric value would throw
				// NumberFormatException.
				selectedPropertId=Integer.parseInt(mPreference.getPreference("EMPLYOYEE_PROPERT_ID", "0"));        		          	
		  
        }
        else{
        	Log.e("", "Property not selected");        	    
				mPropertyType.setVisibility(View.VISIBLE);
				mPropertyVisibilty=true;
        	Bundle extras = getIntent().getExtras();
      	    // Without extras there are no lists yet, so they are downloaded.
      	    if (extras == null) {
      	    	getpropertylist();
      	    	
      		} 
      		else {
      			 mPrpertyId = (ArrayList<String>) getIntent().getSerializableExtra("propertyId");
      			 proprname= extras.getString("proprname");
      	    	 propertyNames = (ArrayList<String>) getIntent().getSerializableExtra("propertyNames");
      	    	 // tapAutotextview needs propertyNames set, which is why it follows the extras
      	    	 // reads.
      	    	 tapAutotextview();
      	    	mPropertyType.setText(proprname);
      	    	if(proprname!=null){
      	    		// Reads the id at the name's index in the parallel lists. For example, names
      	    		// [A, B] and ids ["7", "9"] with proprname B give index 1 and id 9; a name
      	    		// missing from the list gives index -1, which get rejects.
      	    		selectedPropertId=Integer.parseInt(mPrpertyId.get(propertyNames.indexOf(proprname)).trim());
      	    	}
      	    			if(mPropertyType.getText().toString().equals("")){
      	    			}
      	    			
      	    	
      		}
        	
        }
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	/**
	 * The settings item opens QR scanning: with no property (id 0) it opens Qrscan_Property,
	 * otherwise CaptureActivity with "prop_id"; either way this screen finishes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:			
			if(selectedPropertId==0){
				Intent i = new Intent(ParkingLogActivity.this, Qrscan_Property.class);
				startActivity(i);
				finish();
			}
			else{
				Intent i = new Intent(ParkingLogActivity.this, CaptureActivity.class);
				i.putExtra("prop_id", selectedPropertId);
				startActivity(i);
				finish();
			}			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	/**
	 * Submits the ticked rows behind a non-cancelable spinner, then reports success or failure
	 * from issueResponceFromServer.
	 */
	class PLogHelper extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (mPostDialog_pla != null && mPostDialog_pla.isShowing()) {
				mPostDialog_pla.dismiss();
			}
			// 1 here means every ticked row was stored, because getResponceFromServer forces 0
			// after any failure.
			if(issueResponceFromServer==1){
				showDialog(SUCCESS_DIALOGUE);
				
			}						
			else{
				
				showDialog(FAILURE_DIALOGUE);
					
			}
	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mPostDialog_pla = new ProgressDialog(ParkingLogActivity.this);
			mPostDialog_pla.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_pla.setMessage("Loading...");
			// Swallows the search key and a long-pressed menu key while the spinner is up; other
			// keys pass on, and since the dialog is not cancelable, back does not close it.
			mPostDialog_pla.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@SuppressWarnings("deprecation")
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
					{
						
						return true;
					}
					else{
						
						return false;	
					}
						
				}
			});
			mPostDialog_pla.setCancelable(false);
			mPostDialog_pla.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Checked again here because the fixed-property path in onCreate starts this task
			// without a check.
			if(NetWorkConnectionCheck.checkInternetConnection(ParkingLogActivity.this))
			{
				getResponceFromServer();
			}
			else{
				// showDialog touches the UI, so it is posted to the main thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showDialog(NETWORK_ERROR);
					}
				});
			}
			
				
			
					
			
			return null;
		}
		
	}	
	
	/**
	 * Posts emp_id, time and logid as a UTF-8 form, collects the whole reply into mSb2, then
	 * parses it with SearchDataHandler and reads the static mLgoutStatus.
	 */
	void logoutserivce(String empid,String time,String logid){
		
		

		try {
			mSb2 = new StringBuilder();						
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://parking.example/services/apg.php?servicetype=logout");
		
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id",empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));
			
			Log.e("", "logout service called============" + nvps);
			
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);

			byte[] buffer = new byte[512];
			int bytes_read;
			
			// The whole body is gathered before parsing so the same text can be both parsed and
			// logged.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb2.append(new String(buffer, 0, bytes_read));
			}

			xr.parse(new InputSource(new ByteArrayInputStream(mSb2.toString()
					.getBytes("UTF-8"))));
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb2.toString());

			mLogoutResult = SearchDataHandler.mLgoutStatus;
			// Sets LOGINSTATUS to true whatever the status; LogoutHelepr.onPostExecute clears it
			// only when the status is 1.
			mPreference.savePreference_Boolean("LOGINSTATUS", true);
			
		} catch (Exception e) {
			// On any failure, mLogoutResult keeps its previous value.
			Log.e(getClass().getSimpleName(), ":Error in getting the  data::"
					+ e.toString());
		}
	}

	/**
	 * Runs logoutserivce behind a non-cancelable spinner and switches to MainActivity when logout
	 * succeeds.
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// User id and log id come from preferences, defaulting to "0", and the time from
			// timestamp().
			logoutserivce(mPreference.getPreference("USERID", "0").toString().trim(),timestamp(),mPreference.getPreference("LOGID", "0").toString().trim());
			
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_logoutvhi = new ProgressDialog(ParkingLogActivity.this);
			mPostDialog_logoutvhi.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_logoutvhi.setMessage("Please wait...");
			mPostDialog_logoutvhi.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@SuppressWarnings("deprecation")
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
					{
						
						return true;
					}
					else{
						
						return false;	
					}
						
				}
			});
			mPostDialog_logoutvhi.setCancelable(false);
			mPostDialog_logoutvhi.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(mPostDialog_logoutvhi!=null){
				if (mPostDialog_logoutvhi.isShowing()) {
					mPostDialog_logoutvhi.dismiss();
				}
			}
			
			
			// Any status other than 1 leaves the user on this screen with no message.
			if(mLogoutResult == 1)
			{	
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				AlertPreference aPreference=new AlertPreference(ParkingLogActivity.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");
				Intent lout = new Intent(ParkingLogActivity.this,MainActivity.class);
				startActivity(lout);
				finish();
			}		
			
		}


}
	/**
	 * Walks the shared list by index, matching adapter positions, and posts every ticked row in
	 * turn on the calling thread; it expects adapter to be non-null.
	 */
	public void getResponceFromServer(){
		
		int failures=0;
		for(int i=0;i<MHConstants.parkingmodelList.size();i++){
			// Rows never ticked, or unticked, read as false.
			if(adapter.mCheckStates.get(i)==true){
				ParkinglogformModel prkmodel=MHConstants.parkingmodelList.get(i);
				
				// Maps the row's label to the code sent as parking_type.
				if (prkmodel.getParkingType().equalsIgnoreCase("Resident Parking")) 
		    		{
		    			selectedPlogTypePosition=1;
		    		}
				else if (prkmodel.getParkingType().equalsIgnoreCase("Guest/Visitor Parking")) 
		    		{
		    			selectedPlogTypePosition=2;
		    		}
				else if (prkmodel.getParkingType().equalsIgnoreCase("Other")) 
		    		{
		    			selectedPlogTypePosition=4;
		    		}
		    		
		    		
		    		// A blocking post; each call overwrites issueResponceFromServer, so only the
		    		// last row would decide the result without the failure count.
		    		storeParkingLog(prkmodel.getLicenceNumber(),
		    				 mPrefernces.getPreference("USERID", "0").toString().trim(),selectedPropertId+"",selectedPlogTypePosition+"",prkmodel.getNotes(),prkmodel.getParkingPlaceNumber(),timestamp(),prkmodel.getPermitNumber(),prkmodel.getVechiclemakeno());
		    		// For example, with three ticked rows where the second fails, failures ends at
		    		// 1 even though the third sets the response back to 1.
		    		if(issueResponceFromServer!=1){
		    			failures++;
		    		}
				
			}
		}
		// one lost log makes the whole submission a failure
		if(failures>0){
			issueResponceFromServer=0;
		}
		
		
	}    
	
	
	
	
	/**
	 * Snapshots propertyNames into items for the suggestion adapter and registers this activity as
	 * text, selection and click listener; propertyNames must be non-null.
	 */
	public void tapAutotextview(){
		   
		   
	       	items=new String[propertyNames.size()];
	       	items=propertyNames.toArray(items);	
	       	mPropertyType.addTextChangedListener(ParkingLogActivity.this);
	       mPropertyType.setAdapter(new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, items));
	       	mPropertyType.setOnItemSelectedListener(this);
	       	mPropertyType.setOnItemClickListener(this);

		 }
	 	String[] items;
	/**
	 * Activity builds each dialog once per id and shows the same instance again on later
	 * showDialog calls.
	 */
	@Override
		protected Dialog onCreateDialog(int id) {

			Dialog dialog;
			AlertDialog.Builder builder;
			AlertDialog alertdialog;
			switch (id) {

			case NETWORK_ERROR: 
	            builder = new AlertDialog.Builder(this);
	            builder.setTitle("Warning");
	            builder.setMessage("Please check your Network Connection");
	            builder.setCancelable(false)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {                            
	                public void onClick(DialogInterface dialog, int id) {
	                	
	                }
	            });
	            alertdialog = builder.create();
	            dialog = alertdialog;
			
				break;
			case SUCCESS_DIALOGUE:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Alert");
				builder.setMessage("Successfully Parked");
				builder.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Returns to the menu and empties the shared list, so
										// vehicles already logged are not offered again.
										startActivity(new Intent(ParkingLogActivity.this, MenuActivity.class));
										finish();							
										
										MHConstants.parkingmodelList.clear();
										
									}
								});
				alertdialog = builder.create();
				dialog = alertdialog;

				break;

			case FAILURE_DIALOGUE:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Alert");
				// Shown for every failed submission, whatever its cause.
				builder.setMessage("Please select atleast one");
				builder.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										
									}
								});
				alertdialog = builder.create();
				dialog = alertdialog;

				break;
								
			


			default:
				// Unknown ids, including PASSWORD_DIALOG_ID, give no dialog.
				dialog = null;
			}

			return dialog;
		}
		/**
		 * Unix time in whole seconds as a decimal string; for example, 5500 ms gives "5".
		 */
		public String timestamp()
	    {
			Long tsLong = System.currentTimeMillis()/1000;
			String ts = tsLong.toString();
			return ts;
	    } 
		
	/**
	 * Posts one parking log as a UTF-8 form of nine fields, parses the XML reply with DataHandler
	 * and copies its static IssueResponce into issueResponceFromServer.
	 */
	public void storeParkingLog(String license_plate_no,String logged_by,String prop_id,String parking_type,String comments,String parking_slot_no,String time,String permit_number,String Vehiclemakenumber){
		
		

	        try {
	                mSb1 = new StringBuilder();                                                
	                HttpClient httpclient = new DefaultHttpClient();
	                HttpPost httppost = new HttpPost("https://parking.example/services/apg.php?servicetype=log");
	                
	                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	                nvps.add(new BasicNameValuePair("license_plate_no",license_plate_no));
	                nvps.add(new BasicNameValuePair("logged_by", logged_by));
	                nvps.add(new BasicNameValuePair("prop_id", prop_id));
	                nvps.add(new BasicNameValuePair("parking_type", parking_type));
	                nvps.add(new BasicNameValuePair("comments", comments));
	                nvps.add(new BasicNameValuePair("parking_slot_no", parking_slot_no));
	                nvps.add(new BasicNameValuePair("time",time));
	                nvps.add(new BasicNameValuePair("permit_number", permit_number));
	                nvps.add(new BasicNameValuePair("vechmake", Vehiclemakenumber));
	                Log.e("", "---"+nvps);
	                httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	                HttpResponse response = httpclient.execute(httppost);
	                InputStream is = response.getEntity().getContent();
	                SAXParserFactory spf = SAXParserFactory.newInstance();
	                SAXParser sp = spf.newSAXParser();
	                XMLReader xr = sp.getXMLReader();
	                DataHandler myExampleHandler = new DataHandler();
	                xr.setContentHandler(myExampleHandler);

	                byte[] buffer = new byte[512];
	                int bytes_read;
	                // The reply is read in full first so it can be logged as well as parsed.
	                while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
	                        mSb1.append(new String(buffer, 0, bytes_read));
	                }

	                xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
	                                .getBytes("UTF-8"))));
	                Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());

	                issueResponceFromServer = DataHandler.IssueResponce;
	            
	        } catch (Exception e) {
	                Log.e(getClass().getSimpleName(), ":Error in getting the  data::"
	                                + e.toString());
	                // Any network or parse error counts as not stored.
	                issueResponceFromServer = 0;
	        } 
	}
	/**
	 * Downloads the property XML in the background, then sorts the names on the UI thread, keeps
	 * the ids aligned and attaches the suggestions.
	 */
	class APIcallForProperty extends AsyncTask<Void, Void, Void>{


	       @Override
	       protected void onPostExecute(Void result) {
	             super.onPostExecute(result);

	             if(mPostDialog_pla != null && mPostDialog_pla.isShowing()){
	                     mPostDialog_pla.dismiss();
	             }
	             // Copies taken before sorting let each id be found from its name's old index.
	             ArrayList<String> unsorted=new ArrayList<String>(propertyNames);
	             ArrayList<String> ids=new ArrayList<String>(mPrpertyId);
	             Collections.sort(propertyNames,String.CASE_INSENSITIVE_ORDER);
	             // the ids follow their names into the sorted order
	             for(int i=0;i<propertyNames.size();i++){
	            	 // For example, names [beta, Alpha] with ids [5, 8] sort to [Alpha, beta];
	            	 // Alpha was at index 1, so id 8, and beta at index 0, so id 5, giving [8, 5].
	            	 // Duplicate names would both take the first match's id.
	            	 mPrpertyId.set(i, ids.get(unsorted.indexOf(propertyNames.get(i))));
	             }
	             padapter=new PAdapterHelper(ParkingLogActivity.this,propertyNames);
	     
	             tapAutotextview();
	     }

	       @Override
	       protected void onPreExecute() {
	             super.onPreExecute();

	             // Shares the mPostDialog_pla field with PLogHelper, so onDestroy can dismiss
	             // whichever spinner is showing.
	             mPostDialog_pla = new ProgressDialog(ParkingLogActivity.this);
	             mPostDialog_pla.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	             mPostDialog_pla.setMessage("Loading...");
	             mPostDialog_pla.setOnKeyListener(new DialogInterface.OnKeyListener() {


	                     @SuppressWarnings("deprecation")
	                                                                          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

	                            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
	                                   return true;
	                            }
	                            else if (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
	                            {

	                                   return true;
	                            }
	                            else{

	                                   return false;
	                            }

	                     }
	       });

	             mPostDialog_pla.setCancelable(false);
	             mPostDialog_pla.show();
	     }


	       @Override 
	       protected Void doInBackground(Void... arg0) {
	              try{
	                     SAXParserFactory spf = SAXParserFactory.newInstance();
	                     SAXParser sp = spf.newSAXParser();
	                     XMLReader xr = sp.getXMLReader();
	                     URL sourceUrl = new URL(URLStrings.propertyget);
	            	  // A fresh list for each download, handed to the handler so parsing fills it.
	            	  propertyNames = new ArrayList<String>();
	                     PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(properties, propertyNames);
	                     xr.setContentHandler(myXMLHandler);
	                     // Takes the handler's id list as mPrpertyId before parsing starts.
	                     mPrpertyId=myXMLHandler.propertyId;
	                     xr.parse(new InputSource(sourceUrl.openStream()));
	                         // propertiesdup keeps a copy of the parsed Property objects.
	                         propertiesdup=new ArrayList<Property>();
	                        propertiesdup.addAll(properties);

	                 Log.d("Mainactivity", "properties size" + properties.size());

	              }
	              catch (Exception e) {
	                     // A failed download is only printed; onPostExecute still runs on whatever
	                     // the lists hold.
	                     System.out.println("XML Pasing Excpetion = " + e);
	              }
	              return null;
	        }
	 }
	/**
	 * Property ids as strings, index-aligned with propertyNames; set from the download or from
	 * intent extras.
	 */
	private ArrayList<String> mPrpertyId;

	/**
	 * Downloads the same property list, returns the names and keeps the ids in proId.
	 */
	class APIcall_property extends AsyncTask<String, Void, List<String>>{
		
		@Override
		protected List<String> doInBackground(String... params) {
			try{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();				
				URL sourceUrl = new URL(URLStrings.propertyget);				
				propertyNames = new ArrayList<String>();
				PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(properties, propertyNames);
				xr.setContentHandler(myXMLHandler);
				xr.parse(new InputSource(sourceUrl.openStream()));
				propertiesdup=new ArrayList<Property>();
				propertiesdup.addAll(properties);
				Log.d("IssuereportingActivity", "properties size" + properties.size());
				proId =myXMLHandler.propertyId; 
			}catch(Exception e){
				Toast.makeText(ParkingLogActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
			}
			return propertyNames;
			
		}
		
		}
	
	
	int pos;
	int posforproperty;
	/**
	 * TextWatcher callbacks do nothing; a property is taken only when a suggestion is clicked.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	
	}
	
	/**
	 * Selection events are ignored for the same reason.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * Resolves the property from the field's text rather than itemPosition, because itemPosition
	 * indexes the filtered suggestions. For example, typing "b" over [Alpha, beta] lists beta at
	 * 0, while it sits at 1 in propertyNames.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
			long id) {
		
		
		pos = itemPosition;
		
		String pname = mPropertyType.getText().toString();
		int position = propertyNames.indexOf(pname);
		selectedPropertId =Integer.parseInt(mPrpertyId.get(position).toString().trim());
		proprname = pname;
			
		Toast.makeText(getBaseContext(), "Position:" + itemPosition + " property name:" +parent.getItemAtPosition(itemPosition)+"selectedPropertId :"+selectedPropertId, Toast.LENGTH_LONG).show();
		
		Log.d("AutocompleteContacts", "Position:" + itemPosition + " Month:" + parent.getItemAtPosition(itemPosition));		
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Closes the soft keyboard once a property is chosen.
        imm.hideSoftInputFromWindow(mPropertyType.getWindowToken(), 0);

	}
	
	/**
	 * Besides the default finish, it opens the menu screen, so back always leads there.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent = new Intent(ParkingLogActivity.this,MenuActivity.class);
		startActivity(mIntent);
		finish();
	}
	/**
	 * Dismisses a spinner still showing so its window is not left attached after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		if (mPostDialog_pla != null && mPostDialog_pla.isShowing()) { 
			mPostDialog_pla.dismiss();
			mPostDialog_pla=null;
		}
		
	}
}
