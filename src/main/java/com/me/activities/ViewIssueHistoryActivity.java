/*
 * Shows the issue history for one property as a table of rows, each with a status icon and a
 * checkbox, and lets the user delete checked issues or open one row's details. The property comes
 * from a stored preference, from extras passed in the intent, or from a picker filled by a
 * property list fetched over the network. Every network call runs inside an AsyncTask: the
 * background step posts form data and parses the XML reply into shared fields such as
 * mViewHistoryData and mLogoutResult, and the UI step reads those fields afterwards. GetIssues
 * followed by loaditems is the central path; deleting and choosing a property both end by running
 * GetIssues again.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.AlertPreference;
import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;
import com.org.adapters.ClearSelectedViewHistrotyAdapterHelper;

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

/** ViewIssueHistoryActivity is used to show the issue history of the selected property
 *  together with the status of each issue
 */

public class ViewIssueHistoryActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,TextWatcher,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener
{
	protected ImageView status_icon=null;
	protected TextView text_view2=null;
	private TextView textview3=null;
	protected TableRow layout=null;
	protected Button delete=null;
	ArrayList<TableRow> layout_list=null;
	ArrayList< ArrayList<String> > data =null;
	Button mCancel=null;
	ClearSelectedViewHistrotyAdapterHelper Helper=null;
	/**
	 * Position of the last tapped history row; it is written just before ViewIssueHistoryDetails
	 * is started.
	 */
	public static int mID=0;
	View rowview=null;
	ArrayList<String>id1=null;
	ArrayList<String> id2=null;
	/**
	 * Checkboxes of the rows currently in the table, rebuilt by every loaditems call.
	 */
	ArrayList<CheckBox> c_list=null;
	StringBuilder mSbFOrIssueHistory =null;
	StringBuilder mSbFOrDeleteHistory=null;
	/**
	 * Rows from the last issues reply, one map per issue with keys such as date, description,
	 * issue_id, status and id; it is set to null when the fetch fails.
	 */
	private ArrayList<Hashtable<String,String>> mViewHistoryData =null;
	/**
	 * Row positions of the checked checkboxes, stored as strings such as "0" or "3"; they index
	 * into mViewHistoryData, not into issue ids.
	 */
	ArrayList<String> ids_list=new ArrayList<String>();
	private ArrayList<String> propertyNames=null;
	private static final int ISSUE_ALERT_CONFIRMATION=90;
	private ProgressDialog mPostDialog_viha=null;
	private ProgressDialog mPostDialog_logoutvhi=null;
	private ProgressDialog mProgressForViewHistory=null;
	private ArrayList<String> mPrpertyId=null;
	/**
	 * Indexed in parallel with propertyNames and mPrpertyId, so one position picks the same
	 * property in all three lists.
	 */
	private ArrayList<Property> properties=new ArrayList<Property>();
	private PAdapterHelper adapter=null;
	private ApplicationStatus mAPpStatus=null;
	private ApplicationPreferences mPrefernces=null;
	private ArrayList<String> mArrayForDelete=null;
	/**
	 * Comma-joined issue ids built from ids_list when the delete button is pressed, later sent by
	 * DeleteHistory.
	 */
	private StringBuilder mIDsForDeleteHistory=null;
	LayoutInflater li=null;
	Button mainmenu=null;
	Button logout=null;
	Button deletebutton=null;
	AutoCompleteTextView mSPinnerForProperty=null;
	String mUserName=null;
	TextView TUserName=null;
	ApplicationPreferences mPreference=null;
	/**
	 * Set from the parsed logout reply; only the value 1 makes LogoutHelepr leave the screen, so a
	 * failed call keeps the earlier value.
	 */
	int mLogoutResult = 0;
	/**
	 * Reset at the start of every deleteHistory call and set only when that call throws.
	 */
	boolean mDeleteFailed = false;
	/**
	 * Zero means no property is chosen; the options menu and the issue request both read this
	 * value.
	 */
	int selectedPropertId =0;
	String selectedValue=null;
	TableLayout viewHistoryLayout;
	String [] items;
	int pos,posforproperty;
	String propertyList;




	/**
	 * This method is a overridden method of class Activity
	 * Android activity lifecycle callbacks 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_issue_history);
		mPreference=new ApplicationPreferences(this);					
		TUserName =(TextView)findViewById(R.id.header_user_name);
		TUserName.setText(mPreference.getPreference("UserName",mUserName));
		mainmenu=(Button)findViewById(R.id.mainmenu_button);
		logout=(Button)findViewById(R.id.logout_button);
		deletebutton=(Button)findViewById(R.id.issue_history_deletebutton); 	
		mSPinnerForProperty=(AutoCompleteTextView)findViewById(R.id.select_property_button);		
		mPrefernces=new ApplicationPreferences(this);
		mAPpStatus=ApplicationStatus.getApplicationStatus();
		li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Either starts loading issues at once, for a fixed property, or starts fetching the
		// property list for the picker.
		checkPropertyname();		
		selectedValue=getIntent().getStringExtra("selectedValue");
		propertyList=getIntent().getStringExtra("propertyList");

		deletebutton.setOnClickListener(this);
		/**
		 * this listener will use for intent , it means it will redirect from 
		 * this screen to main manu  screen.  
		 */

		mainmenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent in=new Intent(ViewIssueHistoryActivity.this,MenuActivity.class);
				startActivity(in);
			}
		});
		logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				LogoutHelepr helper_logout=new LogoutHelepr();
				helper_logout.execute();
			}

		});

		// Both extras arrive together when the caller already knows the property; selectedValue
		// must then be a numeric id, because it is parsed here and issues are loaded a second time
		// for it.
		if(propertyList !=null)
		{
			selectedPropertId=Integer.parseInt(selectedValue);
			GetIssues get=new GetIssues();
			get.execute();
			mSPinnerForProperty.setText(propertyList);
		}


	}	

	/**
	 * logout request 
	 * @param empid
	 * @param time
	 * @param logid
	 */


	void logoutserivce(String empid, String time, String logid) 
	{
		try 
		{			
			mSb2 = new StringBuilder();			
			HttpClient httpclient = new DefaultHttpClient();
			// Posts emp_id, time and logid as form fields and reads the reply in 512-byte chunks
			// into mSb2 before parsing the whole text with SearchDataHandler.
			HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=logout");					
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));   
			nvps.add(new BasicNameValuePair("time", time));  
			nvps.add(new BasicNameValuePair("logid", logid));   
			Log.e("","logout service called============"+nvps);
			
		
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));				
			HttpResponse response = httpclient.execute(httppost);					
			InputStream is = response.getEntity().getContent();					
			SAXParserFactory spf = SAXParserFactory.newInstance();					
			SAXParser sp = spf.newSAXParser();					
			XMLReader xr = sp.getXMLReader();					
			SearchDataHandler myExampleHandler = new SearchDataHandler();					
			xr.setContentHandler(myExampleHandler);					
			byte[] buffer = new byte[512];					
			int bytes_read = 0;					
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) 
			{						
				mSb2.append(new String(buffer, 0, bytes_read));					
			}					
			xr.parse(new InputSource(new ByteArrayInputStream(mSb2.toString().getBytes("UTF-8"))));					
			Log.i(getClass().getSimpleName(), "XML data is:::" + mSb2.toString());
			// The handler leaves its result in a static field, and it is copied here so that
			// LogoutHelepr can read it on the UI thread; any exception skips this copy, leaving
			// mLogoutResult unchanged.
			mLogoutResult=SearchDataHandler.mLgoutStatus;
			mPreference.savePreference_Boolean("LOGINSTATUS", true);		
		} 
		catch (Exception e) 		
		{			
			Log.e(getClass().getSimpleName(),":Error in getting the  data::" + e.toString());		
		}
	}

	/**
	 *	get current time in seconds
	 * @return current time
	 */

	public String timestamp()
	{
		// Whole seconds since the epoch, with milliseconds dropped by integer division; for
		// example, 5,999 ms gives "5".
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		return ts;
	}



	/**
	 * on back pressed options 
	 */

	@Override
	public void onBackPressed()
	{
		// The base call finishes this activity, and MenuActivity is then started explicitly, so
		// back always lands on the menu.
		super.onBackPressed();
		Intent mIntent=new Intent(this,MenuActivity.class);
		startActivity(mIntent);
		finish();
	}

	private StringBuilder mSb2=null;
	/**
	 * This method is used to get all the issues of the selected property
	 * @param id
	 */
	public void getIssueHistory(String id) 
	{
		try 
		{			
			mSbFOrIssueHistory = new StringBuilder();			
			HttpClient httpclient = new DefaultHttpClient();
			// The posted id field is taken from selectedPropertId; the id argument passed in is
			// not read.
			HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=issues");					
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("id", ""+selectedPropertId));   
			Log.e("hello", ""+nvps);
			System.out.println("https://apg-host.example/services/apg.php?servicetype=issues&id="+selectedPropertId);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));				
			HttpResponse response = httpclient.execute(httppost);					
			InputStream is = response.getEntity().getContent();					
			SAXParserFactory spf = SAXParserFactory.newInstance();					
			SAXParser sp = spf.newSAXParser();					
			XMLReader xr = sp.getXMLReader();					
			ViewHistoryHandler myHistory= new ViewHistoryHandler();					
			xr.setContentHandler(myHistory);					
			byte[] buffer = new byte[512];					
			int bytes_read = 0;					
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) 
			{						
				mSbFOrIssueHistory.append(new String(buffer, 0, bytes_read));
			}					
			xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrIssueHistory.toString().getBytes("UTF-8"))));					
			Log.e("","---data--"+mSbFOrIssueHistory);
			// The parsed rows are kept here for loaditems and the delete button, and are also
			// handed to ApplicationStatus.
			mViewHistoryData=myHistory.mData;
			mAPpStatus.setmViewHistory(mViewHistoryData);
			Log.e("", "mViewHistoryData--------->"+mViewHistoryData);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();			
			// show no stale issues of an earlier property: loaditems reports the failure
			mViewHistoryData=null;
		}
	}



	/**
	 * This method is used to load the requested issues into the history table
	 */
	void loaditems()
	{			
		try
		{		
			// Clears the table and every per-row list before rebuilding, so positions stored in
			// ids_list and in view ids always match the indices of the new mViewHistoryData.
			viewHistoryLayout= (TableLayout) findViewById(R.id.view_history_layout1);
			int i=1;
			for( i=1;i<viewHistoryLayout.getChildCount();i++)
			{
				viewHistoryLayout.removeViewAt(i);
			}
			viewHistoryLayout.removeAllViews();
			layout_list=new ArrayList<TableRow>();
			c_list=new ArrayList<CheckBox>();
			ids_list=new ArrayList<String>();
			id1= new ArrayList<String>();
			// A null mViewHistoryData, left by a failed fetch, throws here and reaches the catch,
			// which shows the generic error toast instead of a table.
			for( i=0;i<mViewHistoryData.size();i++)
			{
				// get view for row item					
				rowview=	li.inflate(R.layout.clear_selcted_viewhistory, null,true);						
				status_icon=(ImageView) rowview.findViewById(R.id.tv_list_type);
				text_view2=(TextView) rowview.findViewById(R.id.id_History_list_content);
				textview3=(TextView) rowview.findViewById(R.id.Symbol);
				layout=(TableRow) rowview.findViewById(R.id.layout_type);
				CheckBox checkBox=(CheckBox) rowview.findViewById(R.id.checkbox);
				// The box is unchecked before the listener is attached later in this loop, so no
				// callback fires and ids_list stays empty for the new rows.
				checkBox.setChecked(false);
				layout.setOnClickListener(this);
				// The row and its checkbox both take the row position as their view id; onClick
				// and onCheckedChanged map that id back to an index in mViewHistoryData.
				layout.setId(i);						
				checkBox.setId(i);
				text_view2.setText(mViewHistoryData.get(i).get("date"));
				id1.add(""+i);
				String description=mViewHistoryData.get(i).get("description");
				// An empty description falls back to the issue_id; a missing description key
				// throws and ends the loop through the catch, leaving only the rows added so far.
				if(!description.equals(""))
				{
					textview3.setText(""+description);
					Log.v("description", ":is"+description);
				}
				else
				{
					textview3.setText(""+mViewHistoryData.get(i).get("issue_id"));
					Log.v("issues_id", ":is"+mViewHistoryData.get(i).get("issue_id"));

				}
				Log.v("issues_id", ":is"+mViewHistoryData.get(i).get("issue_id"));
				// Status 0, 1, 2 and 4 choose the new, in-process, done and reopened icons; other
				// numbers keep the icon from the row layout, and text that is not a number throws
				// into the catch.
				if(mViewHistoryData.get(i).get("status")!=null && mViewHistoryData.get(i).get("status").length()!=0)
				{
					if(Integer.parseInt(mViewHistoryData.get(i).get("status").toString())==0)
					{
						status_icon.setImageResource(R.drawable.new_icon);
					}
					else if(Integer.parseInt(mViewHistoryData.get(i).get("status").toString())==1){
						status_icon.setImageResource(R.drawable.process_icon);
					}
					else if(Integer.parseInt(mViewHistoryData.get(i).get("status").toString())==2)
					{
						status_icon.setImageResource(R.drawable.tick_icon);
					}

					else if(Integer.parseInt(mViewHistoryData.get(i).get("status").toString())==4)
					{
						status_icon.setImageResource(R.drawable.reopen);
					}
				}
				checkBox.setOnCheckedChangeListener(this);
				c_list.add(checkBox);
				viewHistoryLayout.addView(rowview);
			}
		}
		catch (Exception e) 
		{
			Toast.makeText(getApplicationContext(),
					"Something went wrong",Toast.LENGTH_LONG).show();
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
			getMenuInflater().inflate(R.menu.activity_main, menu);
			return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag;
		switch(item.getItemId())
		{
		case R.id.menu_settings:
			
			// With a chosen property the scanner receives its id as prop_id; with none, which
			// includes after any edit of the property text, the property scan screen opens
			// instead, and both paths close this screen.
			if(selectedPropertId!=0)
			{
				Intent i=new Intent(this,CaptureActivity.class);
		        i.putExtra("prop_id", selectedPropertId);
		        startActivity(i);
		        finish();
			}
			else
			{		
				Intent i=new Intent(this,Qrscan_Property.class);
		        startActivity(i);
		        finish();
				
			}
			
		flag=true;
		break;
		
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}



	/**
	 * This method is used to delete the created  Isduue
	 * @param issueid
	 * @param deltedBy
	 */
	public void deleteHistory(String issueid,String deltedBy) 
	{
		try 
		{			
			mDeleteFailed = false;
			mSbFOrDeleteHistory = new StringBuilder();			
			HttpClient httpclient = new DefaultHttpClient();
			// Sends the comma-joined ids and the deleting user; the reply is parsed but nothing is
			// read from it, so only an exception marks the delete as failed.
			HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=issue_delete");					
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("issue_id",issueid));   
			nvps.add(new BasicNameValuePair("deleted_by", deltedBy));   
			Log.e("", ""+nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));				
			HttpResponse response = httpclient.execute(httppost);					
			InputStream is = response.getEntity().getContent();					
			SAXParserFactory spf = SAXParserFactory.newInstance();					
			SAXParser sp = spf.newSAXParser();					
			XMLReader xr = sp.getXMLReader();					
			ViewHistoryHandler myHistory= new ViewHistoryHandler();					
			xr.setContentHandler(myHistory);					
			byte[] buffer = new byte[512];					
			int bytes_read = 0;					
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) 
			{						
				mSbFOrDeleteHistory.append(new String(buffer, 0, bytes_read));					
			}					
			xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrDeleteHistory.toString().getBytes("UTF-8"))));					
			Log.e("","---data--"+mSbFOrDeleteHistory);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			mDeleteFailed = true;
		}
	}


	public void checkPropertyname()
	{
		// A true PropertyVisibility preference means the property is fixed for this user: the
		// picker is hidden and the stored id, defaulting to "0", is used directly.
		if(mPreference.getPreference_Boolean("PropertyVisibility", false))
		{
			Log.e("","Property alredy selected");
			mSPinnerForProperty.setVisibility(View.GONE);
			selectedPropertId=Integer.parseInt(mPreference.getPreference("EMPLYOYEE_PROPERT_ID","0"));
			
			
			GetIssues mIssu=new GetIssues();
			mIssu.execute();
		}
		else
		{
			Log.e("","Property not selected");
			mSPinnerForProperty.setVisibility(View.VISIBLE);
			APIcallForProperty	property=new APIcallForProperty ();
			property.execute();
		}
	}

	/**
	 * This method is used for tap the get property name in autocompletetextview
	 */
	private void tapautotextview()
	{
		// Fills the auto-complete with the fetched names and registers this activity for text
		// changes and item clicks, so typing clears the selection and choosing an item sets it
		// again.
		items=new String[propertyNames.size()];
		items=propertyNames.toArray(items);
		mSPinnerForProperty.addTextChangedListener(this);
		mSPinnerForProperty.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items));
		mSPinnerForProperty.setOnItemSelectedListener(this);
		mSPinnerForProperty.setOnItemClickListener(this);
	}

	/**
	 * Class name:APIcallForProperty
	 * This class is used for background task of get property name
	 *
	 */
	class APIcallForProperty extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Dismisses the spinner started in onPreExecute before the picker is filled.
			if(mPostDialog_viha!=null && mPostDialog_viha.isShowing())
			{
				mPostDialog_viha.dismiss();
			}
			adapter=new PAdapterHelper(ViewIssueHistoryActivity.this, propertyNames);
		    tapautotextview();
		}


		@Override
		protected void onPreExecute() 
		{					
			super.onPreExecute();		
			mPostDialog_viha = new ProgressDialog(ViewIssueHistoryActivity.this);
			mPostDialog_viha.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
			mPostDialog_viha.setCancelable(true);				
			mPostDialog_viha.setMessage("Loading...");
			mPostDialog_viha.setOnKeyListener(new DialogInterface.OnKeyListener() {		
				@Override			
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
					// Consumes the search key and a long-press of the menu key, so neither acts
					// while the spinner shows; the later setCancelable(false) overrides the
					// earlier true.
					return    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);			
				}
			});	
			mPostDialog_viha.setCancelable(false);
			mPostDialog_viha.show();
		}		

		@Override
		protected Void doInBackground(Void... params) {		
			try 			
			{				
				SAXParserFactory spf = SAXParserFactory.newInstance();							
				SAXParser sp1 = spf.newSAXParser();								
				XMLReader xr1 = sp1.getXMLReader();          													
				URL sourceUrl1 = new URL(URLStrings.propertyget);			
				propertyNames=new ArrayList<String>();
				// The handler adds into properties and propertyNames; mPrpertyId shares the
				// handler's propertyId list, so it holds whatever the parse puts there.
				PropertyXmlHandler myXMLHandler= new PropertyXmlHandler(properties,propertyNames);							
				xr1.setContentHandler(myXMLHandler);
				mPrpertyId=myXMLHandler.propertyId;
				xr1.parse(new InputSource(sourceUrl1.openStream()));							
				Log.d("Mainactivity","properties size"+properties.size());
			} 
			catch (Exception e) 
			{								
				System.out.println("XML Pasing Excpetion = " + e);			
			}
			return null;
		}
	}

	/**
	 * Handles the property selection, the delete button and the clicks on history rows
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.select_property_button:

			// Shows the property names as a single-choice list; the chosen position indexes the
			// parallel lists mPrpertyId, propertyNames and properties.
			ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
			String[] items = new String[propertyNames.size()];	
			String[] items1 = propertyNames.toArray(items);	
			AlertDialog dialog=	new AlertDialog.Builder(cw)
			.setTitle("Select Propety Name")
			.setSingleChoiceItems(items1, -1, new DialogInterface.OnClickListener() 
			{					


				@Override
				public void onClick(DialogInterface dialog, int position)
				{
					posforproperty=position;
					mAPpStatus.setmPropertyId(mPrpertyId.get(posforproperty).toString().trim());
					mSPinnerForProperty.setText(propertyNames.get(posforproperty).toString().trim());
					propertyList=propertyNames.get(posforproperty).toString();
					selectedPropertId=properties.get(posforproperty).getId();
					if(NetWorkConnectionCheck.checkInternetConnection(ViewIssueHistoryActivity.this))
					{
						GetIssues issueHelper=new GetIssues();
						issueHelper.execute();
					}
					else
					{
						Toast.makeText(ViewIssueHistoryActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			}).create();
			dialog.show();

			break;

		case R.id.issue_history_deletebutton:
			
				// Both branches build the same id string; only when the property is not fixed must
				// the picker text differ from its prompt first.
				if(mPreference.getPreference_Boolean("PropertyVisibility", false))
				{
					if(ids_list.size()>0)
					{
						mIDsForDeleteHistory=new StringBuilder();
						for(int i=0;i<ids_list.size();i++)
						{
							// Converts a checked row position to that issue's id; for example,
							// rows 0 and 2 with ids 17 and 23 give "17,23", with no trailing
							// comma.
							String s=mViewHistoryData.get(Integer.parseInt(ids_list.get(i))).get("id").toString().trim();
							if(i<ids_list.size()-1)
							{
								mIDsForDeleteHistory.append(s);
								mIDsForDeleteHistory.append(",");
							}
							else if(i==ids_list.size()-1)
							{
								mIDsForDeleteHistory.append(s);
							}
						}
						// The confirmation dialog sends the request only after the user says yes.
						showDialog(ISSUE_ALERT_CONFIRMATION);

					}
					else
					{
						Toast.makeText(this, "Select atleast One Item", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if(mSPinnerForProperty.getText().toString().equals("Select Property Name"))
					{
						Toast.makeText(this, "Select Property Name", Toast.LENGTH_SHORT).show();	
					}
					else
					{
						if(ids_list.size()>0)
						{
							mIDsForDeleteHistory=new StringBuilder();
							for(int i=0;i<ids_list.size();i++)
							{
								String s=mViewHistoryData.get(Integer.parseInt(ids_list.get(i))).get("id").toString().trim();
								if(i<ids_list.size()-1)
								{
									mIDsForDeleteHistory.append(s);
									mIDsForDeleteHistory.append(",");
								}
								else if(i==ids_list.size()-1)
								{
									mIDsForDeleteHistory.append(s);
								}
							}
							showDialog(ISSUE_ALERT_CONFIRMATION);

						}
						else
						{
							Toast.makeText(this, "Select atleast One Item", Toast.LENGTH_SHORT).show();
						}
					}
					
				}				
			break;
		}
		// history rows use their position as view id
		if((v.getId()>=0)&&(v.getId())<=1000)
		{

			mID=v.getId();

			Intent in=new Intent(ViewIssueHistoryActivity.this,ViewIssueHistoryDetails.class);
			in.putExtra("selectedpropery",""+selectedPropertId);
			in.putExtra("propertyList",propertyList);
			startActivity(in);
			

		}

	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			// Ids are kept as strings, so remove matches by equality and takes out one copy of
			// that position.
			ids_list.add(""+buttonView.getId());
		}
		else
		{
			ids_list.remove(""+buttonView.getId());
		}
		Log.e("", "checked Items postions"+ids_list);
	}



	class GetIssues extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{					
			// getIssueHistory ignores this argument and posts selectedPropertId, so the property
			// must be set before this task runs.
			getIssueHistory(mPreference.getPreference("Property_Id",""+selectedPropertId));
			return null;
		}


		@Override
		protected void onPostExecute(Void result)
		{					
			super.onPostExecute(result);
			// Connectivity is checked again after the fetch; when offline the table is left as it
			// was and only a toast is shown.
			if(NetWorkConnectionCheck.checkInternetConnection(ViewIssueHistoryActivity.this))
			{
				loaditems();
			}
			else
			{
				Toast.makeText(ViewIssueHistoryActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
			}
			// The spinner is dismissed after the table is rebuilt, and the field is cleared so
			// onDestroy does not touch it.
			if(mProgressForViewHistory!=null)
			{
				if(mProgressForViewHistory.isShowing())
				{
					mProgressForViewHistory.dismiss();
					mProgressForViewHistory=null;			
				}		
				mProgressForViewHistory=null;
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressForVieqHistory();
		}
	}

	void progressForVieqHistory()
	{	
		mProgressForViewHistory = new ProgressDialog(this);
		mProgressForViewHistory.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		mProgressForViewHistory.setCancelable(true);				
		mProgressForViewHistory.setMessage("Loading...");
		mProgressForViewHistory.setOnKeyListener(new DialogInterface.OnKeyListener() {		
			@Override			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
				// Same key filter as the other spinners: swallows search and long-press menu while
				// loading.
				return    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
						|| (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);			
			}
		});	
		mProgressForViewHistory.setCancelable(false);			
		mProgressForViewHistory.show();							
	}

	/**
	 * Built by showDialog the first time the id is used and then reused by the activity for later
	 * calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id)
		{
		case ISSUE_ALERT_CONFIRMATION:
			builder.setTitle("APG");
			builder.setMessage("Are you sure want to delete?.")
			.setCancelable(false)
			.setPositiveButton("Yes",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// The selection is cleared before the request; the ids to delete are already
					// in mIDsForDeleteHistory.
					ids_list=new ArrayList<String>();
					if(NetWorkConnectionCheck.checkInternetConnection(ViewIssueHistoryActivity.this))
					{
						DeleteHistory delete=new DeleteHistory();
						delete.execute();
					}
					else
					{
						Toast.makeText(ViewIssueHistoryActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{

				}
			});
			dialog=builder.create();
			break;
		default:
			dialog=null;
			break;
		}
		return dialog;

	}

	class DeleteHistory extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(mPostDialog_viha!=null && mPostDialog_viha.isShowing())
			{
				mPostDialog_viha.dismiss();
			}
			// The issues are reloaded whether or not the delete worked, so the table shows what
			// the server now holds and all boxes start unchecked.
			if(mDeleteFailed)
			{
				Toast.makeText(ViewIssueHistoryActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
			}
			GetIssues get=new GetIssues();
			get.execute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_viha = new ProgressDialog(ViewIssueHistoryActivity.this);
			mPostDialog_viha.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
			mPostDialog_viha.setCancelable(true);				
			mPostDialog_viha.setMessage("Loading...");
			mPostDialog_viha.setOnKeyListener(new DialogInterface.OnKeyListener() {		
				@Override			
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
					return    (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);			
				}
			});
			mPostDialog_viha.setCancelable(false);			
			mPostDialog_viha.show();

		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The deleting user comes from the USERID preference, with "000" when it is not set.
			deleteHistory(mIDsForDeleteHistory.toString().trim(), mPrefernces.getPreference("USERID","000"));
			return null;
		}
	}

	/**
	 * Dismisses any progress dialog still showing when the activity is destroyed
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each spinner is dismissed here because a dialog still showing after the activity is
		// destroyed is reported as a leaked window.
		if(mPostDialog_viha != null && mPostDialog_viha.isShowing())
		{
			mPostDialog_viha.dismiss();
			mPostDialog_viha=null;
		}		
		if(mPostDialog_logoutvhi != null && mPostDialog_logoutvhi.isShowing())
		{
			mPostDialog_logoutvhi.dismiss();
			mPostDialog_logoutvhi=null;
		}		
		if(mProgressForViewHistory != null && mProgressForViewHistory.isShowing())
		{
			mProgressForViewHistory.dismiss();
			mProgressForViewHistory=null;
		}	
	}

	/**
	 * this class is used for logout concept
	 */
	class LogoutHelepr extends AsyncTask<Void, Void, Void>
	{
		@Override		
		protected Void doInBackground(Void... params) 
		{
			// The user id and log id come from preferences, with "0" as the default, and are sent
			// with the current time in seconds.
			logoutserivce(mPreference.getPreference("USERID","0").toString().trim(),timestamp(),mPreference.getPreference("LOGID","0").toString().trim());		
			return null;
		}	
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(mPostDialog_logoutvhi!=null && mPostDialog_logoutvhi.isShowing())
				mPostDialog_logoutvhi.dismiss();
			// Only a logout result of 1 clears the stored login flags and returns to MainActivity;
			// any other result leaves the user on this screen.
			if(mLogoutResult == 1)
			{
				mPreference.savePreference_Boolean("LOGINSTATUS", false);	
				AlertPreference aPreference=new AlertPreference(ViewIssueHistoryActivity.this);
				aPreference.saveLoginStatus("logedout");
				aPreference.logStatus("0");
				Intent lout= new Intent(ViewIssueHistoryActivity.this,MainActivity.class);
				startActivity(lout);			
				finish();
			}
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mPostDialog_logoutvhi = new ProgressDialog(ViewIssueHistoryActivity.this);
			mPostDialog_logoutvhi.setProgressStyle(ProgressDialog.STYLE_SPINNER);						
			mPostDialog_logoutvhi.setMessage("Please wait...");		
			mPostDialog_logoutvhi.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{		
				@Override			
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{	return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) || (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);		
				}
			});
			mPostDialog_logoutvhi.setCancelable(false);			
			mPostDialog_logoutvhi.show();	
		}	
	}


	class	ReadIssue extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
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

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Any edit of the property text drops the current selection until an item is clicked
		// again.
		selectedPropertId=0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		pos=position;
		String pname=mSPinnerForProperty.getText().toString();	
		propertyList=pname;
		// The click position counts within the filtered dropdown, so the full-list index comes
		// from the chosen text; for example, typing that leaves two matches makes position 0 able
		// to stand for index 5 of propertyNames.
		int index=propertyNames.indexOf(pname);
		selectedPropertId=properties.get(index).getId();
		Toast.makeText(getBaseContext(), "Position:"+position+" property name:"+parent.getItemAtPosition(position)+"selectedPropertId :"+selectedPropertId, Toast.LENGTH_LONG).show();
		Log.d("AutocompleteContacts", "Position:"+position+" Month:"+parent.getItemAtPosition(position));
		if(NetWorkConnectionCheck.checkInternetConnection(ViewIssueHistoryActivity.this))
		{
			GetIssues issueHelepr=new GetIssues();
			issueHelepr.execute();
		}
		else
		{
			Toast.makeText(this, "please check your internet connection", Toast.LENGTH_SHORT).show();
		}
		// Hides the keyboard once a property is picked so that the table is visible.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSPinnerForProperty.getWindowToken(), 0);
	}


}
