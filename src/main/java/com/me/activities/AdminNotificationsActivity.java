/*
 * Shows admin notifications in one of two modes, personal (request id prefixed "e-" with the
 * stored user id) or property (prefixed "p-" with selectedPropertId), and lets the user open, mark
 * read and delete them. Each server call is a blocking HTTP POST, run from an AsyncTask's
 * doInBackground; its XML reply is parsed with a SAX handler into mNotificationData, and the
 * task's onPostExecute calls loaditems to rebuild one table row per entry. Shared fields carry
 * state between these steps: mPropertySelect and flag hold the mode, ids_list holds the checked
 * row indices, mIDsAmdinNotification holds the comma-joined ids to delete, and selectedPropertId
 * holds the chosen property. A delete runs only after the confirmation dialog and then reloads the
 * list, while tapping a row marks it read before ViewnotificationActivity is opened.
 */
package com.me.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.model.ApplicationPreferences;
import com.raltaren.model.ApplicationStatus;
import com.raltaren.model.Property;
import com.raltaren.model.PropertyXmlHandler;
import com.raltaren.network.NetWorkConnectionCheck;
import com.raltaren.network.URLStrings;
import com.raltaren.qrcode.CaptureActivity;
import com.org.adapters.ClearSelecteHeleprAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

/*
 * Admin Notification Class. This Class can get the Personel Notification
 * and Property Notification from the server. and Delete the notifications
 * of Selected Notification Items in the List View, It can retrive the Property
 * Names From the server while Application Lunching.
 */
public class AdminNotificationsActivity extends Activity implements OnCheckedChangeListener, OnClickListener, TextWatcher, OnItemSelectedListener, OnItemClickListener {
    /**
     * Filled by APIcall_property together with propertyNames; onItemClick looks up a property here
     * by the index of its name in propertyNames, so both lists must share the same order.
     */
    private ArrayList<Property> properties;
    Button mPersonell, mProperty, mainmenu, logout, mDeleteButton;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; their values only need to
     * differ from each other.
     */
    private static final int NOTIFICATION_ALERT = 77;
    private static final int NOTIFICATION_ALERT_CONFIRMATION = 79;
    /**
     * True while property mode is active; notificationRead uses it to choose between the "p-" and
     * the "e-" id prefix.
     */
    boolean flag;
    int pos;
    /**
     * Property name taken from the launching intent or from the autocomplete box, and forwarded to
     * ViewnotificationActivity when a row is opened.
     */
    public String prtyname;
    /**
     * One progress dialog per task kind (logout, personal load, property load) so each task
     * dismisses only its own spinner; onDestroy closes any still showing.
     */
    private ProgressDialog mPostDialog_ana, mPostDialog_meac,
            mPostDialog_prop;
    /**
     * Raw response buffer that the delete and logout calls share; each call replaces it before
     * reading.
     */
    private StringBuilder mSb1 = null;
    /**
     * Property names in server order, used as the autocomplete entries and as the lookup key into
     * properties.
     */
    private ArrayList<String> propertyNames = null;
    ApplicationPreferences mPreference = null;
    /**
     * Status copied from SearchDataHandler.mLgoutStatus after logout, and also after
     * notificationRead; LogoutHelepr treats 1 as a successful logout.
     */
    int mLogoutResult = 0;
    private ArrayList<String> proId;
   /**
    * Property id in string form from the launching intent; onCreate parses it only when a property
    * name was passed too.
    */
   private String properId;
    // Checked List View Elements - Start..
    ListView mListView = null;
    protected TextView text_view1 = null;
    protected TextView text_view2 = null;

    protected TableRow layout = null;
    protected CheckBox checkBox = null;
    protected Button delete = null;
    protected Button mpersonel, mproperty = null;
    /**
     * Row containers rebuilt by loaditems.
     */
    ArrayList<TableRow> layout_list = null;
    ArrayList<ArrayList<String>> data = null;
    Button mCancel = null;
    ClearSelecteHeleprAdapter Helper = null;
    View rowview = null;
    ArrayList<String> id1 = null;
    ArrayList<String> id2 = null;
    /**
     * Checkboxes in row order, rebuilt together with the table in loaditems.
     */
    ArrayList<CheckBox> c_list = null;
    LayoutInflater li = null;
    // Checked List View Elements - End..

    ApplicationStatus mAppSatus = null;

    /**
     * Comma-separated server ids of the checked rows, built by the delete button and read later by
     * the delete tasks on their worker thread.
     */
    StringBuilder mIDsAmdinNotification = null;
    StringBuilder mSbFOrNotifications_personell = null;
    StringBuilder mSbFOrNotifications_property = null;
    /**
     * Server id of the row last tapped; NotificationRead sends it as the "aid" parameter.
     */
    private String mNotificationReadId = null;
    private StringBuilder mSbReadBotification = null;
    AutoCompleteTextView mProperty_Select = null;

    private PAdapterHelper padapter;
    /**
     * Static, so the mode and the last tapped row index are shared across every instance of this
     * activity and outlive it.
     */
    public static boolean mPropertySelect = false;
    public static int mID = 0;
    String mUserName = null;
    TextView TUserName = null;
    /**
     * Each entry maps "subject", "date", "unread" and "id" to strings for one notification; the
     * fetch methods replace the whole list instead of editing it, and row views refer to entries
     * by list index.
     */
    ArrayList<Hashtable<String, String>> mNotificationData = null;
    /**
     * Zero means no property chosen; onTextChanged resets it to zero on every edit of the
     * autocomplete text, and onItemClick sets it again.
     */
    private int selectedPropertId = 0;
    String[] items;
    TableLayout tl = null;
    int posforproperty;

    /**
     * Indices (as strings) of the checked rows, in the order they were checked; loaditems and
     * every delete confirmation reset it.
     */
    ArrayList<String> ids_list = new ArrayList<String>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, or requestWindowFeature has no
        // effect.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admin_notifications);
        mPreference = new ApplicationPreferences(this);

		/* Get the UserName From the Preferences and set to UI */
        TUserName = (TextView) this.findViewById(R.id.header_user_name);
        // Shows the stored user name; mUserName is still null here, so that null is the default
        // when no name is saved.
        TUserName.setText(mPreference.getPreference(
                "UserName", mUserName));

        mProperty_Select = (AutoCompleteTextView) findViewById(R.id.select_property_button);

        // A second preferences helper replaces the one created above; both wrap the same context.
        mPreference = new ApplicationPreferences(this);
        mAppSatus = ApplicationStatus.getApplicationStatus();

        // Opening this screen resets the unread count in both the shared status object and the
        // preferences; adminNotifications later saves the count that the server reports.
        mAppSatus.setmAdminNotifCount("0");
        mPreference.savePreference("NotificationCount", "0");

		/*
		 * Get the Child Views from Layout
		 */
        Log.e("", "mNotificationData----------->" + mNotificationData);
        tl = (TableLayout) findViewById(R.id.admin_notify_layout);

        li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Listeners are wired in initListeners, so every button must be found before that call.
        mpersonel = (Button) findViewById(R.id.personel_button);
        mproperty = (Button) findViewById(R.id.property_button);
        mDeleteButton = (Button) findViewById(R.id.view_notify_deletebutton);
        mainmenu = (Button) findViewById(R.id.mainmenu_button);
        logout = (Button) findViewById(R.id.logout_button);
        initListeners();
        // Personal mode is highlighted by default; proper swaps these two colours when property
        // mode starts.
        mpersonel.setBackgroundColor(getResources().getColor(
                R.color.redcolor));
        mproperty.setBackgroundColor(getResources().getColor(
                R.color.browncolor));


        // Extras from the launching screen; whether they are present decides the starting mode
        // below.
        prtyname = getIntent().getStringExtra("propertyList");
        properId = getIntent().getStringExtra("selectedPropertyId");

        // Both extras present: properId must be a decimal integer string. checkPropertyname may
        // replace the parsed id with the stored employee property id when the PropertyVisibility
        // preference is set.
        if (prtyname != null && properId != null) {
             selectedPropertId = Integer.parseInt(properId);
            checkPropertyname();
            proper();
            mPropertySelect = true;
            Log.v("Admin Notifications::", "selectedPropertId & proper id" + selectedPropertId + properId);

        }
        else if (prtyname == null && properId == null) {
            mPropertySelect = false;
            PersonelNotification h1 = new PersonelNotification();
            h1.execute();

        }
        else {
            checkPropertyname();
            proper();
        }
    }

    @SuppressWarnings("deprecation")
    void loaditems() {
        try {
            tl.setVisibility(View.VISIBLE);
            Log.e("", "---------->  view count" + tl.getChildCount());
            // Old rows are cleared before rebuilding, and removeAllViews below empties the table
            // whatever this index loop leaves behind.
            for (int i = 0; i < tl.getChildCount(); i++)

            {
                tl.removeViewAt(i);
            }

            tl.removeAllViews();

            tl.removeAllViewsInLayout();
            // Fresh lists mean no selection from the previous contents carries over, because
            // ids_list indices would point at different entries in the new list.
            layout_list = new ArrayList<TableRow>();
            c_list = new ArrayList<CheckBox>();
            id1 = new ArrayList<String>();
            ids_list = new ArrayList<String>();
            Log.e("", "LOAD ITEMS " + (mNotificationData != null ? mNotificationData.size() : 0));
            // A null list leaves the table empty; the personal tab and proper set an empty list
            // before their fetch, so a failed fetch also gives an empty table.
            if (mNotificationData != null) {
                for (int i = 0; i < mNotificationData.size(); i++) {

                    rowview = li.inflate(R.layout.clearselectedview, null, true);

                    layout = (TableRow) rowview
                            .findViewById(R.id.admin_layout_type);
                    text_view1 = (TextView) rowview
                            .findViewById(R.id.admin_tv_list_type);
                    text_view2 = (TextView) rowview
                            .findViewById(R.id.admin_id_History_list_content);
                    checkBox = (CheckBox) rowview
                            .findViewById(R.id.admin_CheckBox);
                    // The box is reset before its listener is attached further down, so this reset
                    // never reaches onCheckedChanged or changes ids_list.
                    checkBox.setChecked(false);


                    layout.setOnClickListener(this);
                    // Row index used as view id; onClick accepts ids from 0 to 1000, so only the
                    // first 1001 rows can be opened.
                    layout.setId(i);
                    id1.add("" + i);
                    text_view1.setText("" + mNotificationData.get(i).get("subject"));
                    text_view2.setText("" + mNotificationData.get(i).get("date"));
                    checkBox.setId(i);

                    Log.e("NOTIFI", "Notificatio  " + mNotificationData.get(i).get("unread").toString().trim());
                    // "unread" of 0 draws the row in normal weight and 1 in bold; any other number
                    // keeps the layout's typeface. Both cases use the same background colour.
                    if (Integer.parseInt(mNotificationData.get(i).get("unread").toString().trim()) == 0) {
                        text_view1.setTypeface(Typeface.DEFAULT);
                        text_view2.setTypeface(Typeface.DEFAULT);
                        layout.setBackgroundColor(getResources().getColor(R.color.layoutcolor));

                    } else if (Integer.parseInt(mNotificationData.get(i).get("unread").toString().trim()) == 1) {
                        text_view1.setTypeface(Typeface.DEFAULT_BOLD);
                        text_view2.setTypeface(Typeface.DEFAULT_BOLD);
                        layout.setBackgroundColor(getResources().getColor(R.color.layoutcolor));
                    }

                    // The checkbox is added to c_list and the row to the table only after its
                    // listener is set, in list order.
                    checkBox.setOnCheckedChangeListener(this);
                    c_list.add(checkBox);
                    tl.addView(rowview);
                }
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Some thing went wrong", Toast.LENGTH_LONG).show();
        }

    }


    public void initListeners() {
        // Opens the menu screen without finishing this one, so it stays on the back stack.
        mainmenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(AdminNotificationsActivity.this, MenuActivity.class);
                startActivity(in);
            }
        });
        logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logout call runs on a worker thread; LogoutHelepr decides afterwards whether
                // to leave this screen.
                LogoutHelepr help = new LogoutHelepr();
                help.execute();
            }
        });
        mpersonel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to personal mode clears both mode flags, hides the property picker and
                // empties the data before the new fetch fills it.
                flag = false;
                mPropertySelect = false;
                mProperty_Select.setVisibility(View.GONE);
                mNotificationData = null;
                mNotificationData = new ArrayList<Hashtable<String, String>>();
                mpersonel.setBackgroundColor(getResources().getColor(R.color.redcolor));
                mproperty.setBackgroundColor(getResources().getColor(R.color.browncolor));
                // The fetch starts only when connectivity is reported; otherwise the emptied list
                // stays and the table is not redrawn.
                if (NetWorkConnectionCheck.checkInternetConnection(AdminNotificationsActivity.this)) {
                    PersonelNotification h1 = new PersonelNotification();
                    h1.execute();
                    // The task has only been queued here, so this logs the size of the
                    // just-emptied list.
                    Log.e("", "PERSONAL SIZE buttun clciked" + mNotificationData.size());
                } else {
                    Toast.makeText(AdminNotificationsActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mproperty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkConnectionCheck.checkInternetConnection(AdminNotificationsActivity.this)) {
                    // checkPropertyname loads either the stored property or the property list, and
                    // then proper switches the UI to property mode and starts the fetch.
                    checkPropertyname();
                    proper();
                    flag = true;

                } else {
                    Toast.makeText(AdminNotificationsActivity.this, "please check your internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        });

        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes build the id string the same way; only the later delete call differs.
                // Example: checking rows 2 then 0, whose "id" values are "17" and "9", gives
                // "17,9", in check order and not in row order.
                if (mPropertySelect) {
                    mIDsAmdinNotification = new StringBuilder();
                    if (ids_list != null && ids_list.size() > 0) {
                        for (int i = 0; i < ids_list.size(); i++) {

                            // ids_list holds row indices as strings; each one is parsed back to an
                            // index into mNotificationData to read that entry's server id.
                            String s = mNotificationData.get(Integer.parseInt(ids_list.get(i))).get("id").toString().trim();

                            // Every id except the last is followed by a comma, so the string has
                            // no trailing separator.
                            if (i >= 0 && i < (ids_list.size() - 1))

                            {
                                mIDsAmdinNotification.append(s);
                                mIDsAmdinNotification.append(",");

                            } else if (i == (ids_list.size() - 1))

                            {
                                mIDsAmdinNotification.append(s);
                            }
                        }
                        // Nothing is deleted here; the Yes button of this dialog starts the delete
                        // task that reads mIDsAmdinNotification.
                        showDialog(NOTIFICATION_ALERT_CONFIRMATION);

                    } else {
                        // With no boxes checked only a toast is shown, and the id string built
                        // above stays empty.
                        Toast.makeText(AdminNotificationsActivity.this, "Please select atleast one item\t", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    mIDsAmdinNotification = new StringBuilder();
                    if (ids_list != null && ids_list.size() > 0) {
                        for (int i = 0; i < ids_list.size(); i++) {
                            String s = mNotificationData.get(Integer.parseInt(ids_list.get(i))).get("id").toString().trim();

                            if (i >= 0 && i < (ids_list.size() - 1))

                            {

                                mIDsAmdinNotification.append(s);
                                mIDsAmdinNotification.append(",");

                            } else if (i == (ids_list.size() - 1))

                            {

                                mIDsAmdinNotification.append(s);
                            }
                        }
                        showDialog(NOTIFICATION_ALERT_CONFIRMATION);

                    } else {
                        Toast.makeText(AdminNotificationsActivity.this, "Please select atleast one item\t", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

    }

    /**
     * Wires the autocomplete box to the fetched property names, with this activity as text,
     * selection and click listener. propertyNames must already be filled, so APIcall_property's
     * onPostExecute calls this; any exception only shows a toast.
     */
    protected void tapautotextview() {
        try {
            // The array sized from the list lets toArray fill it in place instead of allocating a
            // new one.
            items = new String[propertyNames.size()];
            items = propertyNames.toArray(items);
            mProperty_Select.addTextChangedListener(this);
            // The adapter takes a snapshot array, so names fetched later appear only after this
            // method runs again.
            mProperty_Select.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items));
            mProperty_Select.setOnItemSelectedListener(this);
            mProperty_Select.setOnItemClickListener(this);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Some thing went wrong", 1111).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // With the PropertyVisibility preference set, the stored employee property id is
                // used; otherwise no property counts as chosen.
                if (mPreference.getPreference_Boolean(
                "PropertyVisibility",
                        false)) {
                    Log.e("", "Property alredy selected");
                    mProperty_Select.setVisibility(View.GONE);
                    selectedPropertId = Integer.parseInt(mPreference
                            .getPreference(
                            "EMPLYOYEE_PROPERT_ID", "0"));
                } else {
                    selectedPropertId = 0;
                }
                // No property id opens Qrscan_Property, any other id opens CaptureActivity; in
                // both cases this screen finishes.
                if (selectedPropertId == 0) {
                    Intent i = new Intent(this, Qrscan_Property.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, CaptureActivity.class);
                    startActivity(i);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decides where the property id comes from: a stored employee property (picker hidden) or the
     * user's choice from a fetched list (picker shown and list requested).
     */
    public void checkPropertyname() {
        if (mPreference.getPreference_Boolean(
                "PropertyVisibility", false)) {
            Log.e("", "Property alredy selected");
            mProperty_Select.setVisibility(View.GONE);
            // The stored id must be a decimal integer string; "0" is the default when none is
            // saved.
            selectedPropertId = Integer.parseInt(mPreference.getPreference(
                    "EMPLYOYEE_PROPERT_ID", "0"));
        } else {
            Log.e("", "Property not selected");
            mProperty_Select.setVisibility(View.VISIBLE);
            getpropertylist();
        }
    }

    /**
     * Switches the list to the property notifications and loads them.
     */

    public void proper() {
        // The table is hidden until PropertNotification's onPostExecute calls loaditems, which
        // makes it visible again.
        tl.setVisibility(View.INVISIBLE);
        // Requests the property list again for the autocomplete box, even when checkPropertyname
        // has just done so.
        getpropertylist();

        mNotificationData = null;
        mNotificationData = new ArrayList<Hashtable<String, String>>();
        // Both mode flags are set here, so the delete, read and reload paths all treat later
        // actions as property-scoped.
        mPropertySelect = true;
        flag = true;
        mproperty.setBackgroundColor(getResources().getColor(R.color.redcolor));
        mpersonel.setBackgroundColor(getResources().getColor(R.color.browncolor));
        // Loads the notifications for the current selectedPropertId; a value of 0 is sent as
        // "p-0".
        PropertNotification h = new PropertNotification();
        h.execute();

    }

    /*
     * This Method used to property name list and property ids from the server .
     */
    private void getpropertylist() {
        // Only starts the background task and returns at once; the list and the autocomplete
        // adapter are ready only after APIcall_property finishes.
        try {
            new APIcall_property().execute();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /***
     * Admin Notifications Property. Loads the notifications of the selected property.
     *
     * @param id
     **/
    public void adminNotifications_Property(String id) {
        // Runs on a worker thread. The request body is built from selectedPropertId and not from
        // the id argument, and the reply is parsed into a new list that replaces
        // mNotificationData.
        try {
            mSbFOrNotifications_property = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    "https://apg-host.example/services/apg.php?servicetype=notifications");
            Log.e("AdminNotifications_property::", "id/selected properID::"+selectedPropertId);


            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Property ids are sent with a "p-" prefix, so selectedPropertId 12 is sent as
            // id=p-12.
            nvps.add(new BasicNameValuePair("id", "p-" + selectedPropertId));
            Log.e("", "" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            AdminNotificationHandlerForPropert myNotification = new AdminNotificationHandlerForPropert();
            xr.setContentHandler(myNotification);
            // The body is read in 512-byte chunks into one byte buffer and decoded as UTF-8 only
            // once at the end, so a multi-byte character split across two chunks still decodes
            // correctly.
            byte[] buffer = new byte[512];
            int bytes_read;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                bytes.write(buffer, 0, bytes_read);
            }
            // The decoded text is kept in a field and then encoded again for the parser, so the
            // full reply is still there for the log line below.
            mSbFOrNotifications_property.append(bytes.toString("UTF-8"));


            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrNotifications_property
                    .toString().getBytes("UTF-8"))));
            Log.e("", "---data--" + mSbFOrNotifications_property);
            // The handler's list replaces the data, and the shared status object gets the same
            // list.
            mNotificationData = myNotification.mData_property;
            mAppSatus.setmNotificatinPersonDetails(mNotificationData);
            // The count comes from a static field of the personal handler class, so it holds
            // whatever the last personal parse left there.
            String mNotificationCount = AdminNotoficationHandler.mNotificationCount;

            mAppSatus.setmAdminNotifCount(mNotificationCount.toString());

            Log.e("", "PROPERTY Notifications" + mNotificationData.size());
            Log.e("", "PROPERTY SIZE " + mNotificationData.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method used to Delete the Notification to the Server Based on the Particular Property Id.
     *
     * @param empid
     * @param aid
     */

    void deleteNotifications_property(String empid, String aid) {
        // Sends selectedPropertId with a "p-" prefix and the comma-joined ids as "aid"; empid does
        // not appear in the request. Errors are only logged, and the calling task reloads the list
        // either way.
        try {
            mSb1 = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=alertdelete");

            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("id", "p-" + selectedPropertId));
            nvps.add(new BasicNameValuePair("aid", aid));
            Log.e("", "Params--------->" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            SearchDataHandler myExampleHandler = new SearchDataHandler();
            xr.setContentHandler(myExampleHandler);
            byte[] buffer = new byte[512];
            int bytes_read;
            // Each chunk is turned into a String on its own with the platform default charset,
            // then the whole text is encoded as UTF-8 again for parsing.
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                mSb1.append(new String(buffer, 0, bytes_read));
            }
            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSb1
                    .toString().getBytes("UTF-8"))));
            // The parsed result is not read here; the response only reaches the log.
            Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
        }
    }

    /**
     * This method used to delete the notifications on the server based on particular employee Id.
     *
     * @param empid
     * @param aid
     */
    void deleteNotifications_personal(String empid, String aid) {
        // Same request as the property delete, except that the employee id is sent with an "e-"
        // prefix, for example empid 5 gives id=e-5.
        try {
            mSb1 = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=alertdelete");

            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("id", "e-" + empid));
            nvps.add(new BasicNameValuePair("aid", aid));
            Log.e("", "Params--------->" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            SearchDataHandler myExampleHandler = new SearchDataHandler();
            xr.setContentHandler(myExampleHandler);
            byte[] buffer = new byte[512];
            int bytes_read;
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                mSb1.append(new String(buffer, 0, bytes_read));
            }
            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSb1
                    .toString().getBytes("UTF-8"))));
            Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
        }
    }

    /**
     * This method used to Logout the current User From the System.
     *
     * @param empid
     * @param time
     * @param logid
     */
    void logout(String empid, String time, String logid) {

        // Posts the employee id, the time in seconds and the log id; the parsed status ends up in
        // mLogoutResult, which LogoutHelepr checks. If anything throws, mLogoutResult keeps its
        // old value.
        try {
            mSb1 = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=logout");

            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("emp_id", empid));
            nvps.add(new BasicNameValuePair("time", time));
            nvps.add(new BasicNameValuePair("logid", logid));
            Log.e("", "Params--------->" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            SearchDataHandler myExampleHandler = new SearchDataHandler();
            xr.setContentHandler(myExampleHandler);
            byte[] buffer = new byte[512];
            int bytes_read;
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                mSb1.append(new String(buffer, 0, bytes_read));
            }

            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSb1
                    .toString().getBytes("UTF-8"))));
            Log.i(getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
            // The status is read from a static field of SearchDataHandler, which the parse above
            // has just set.
            mLogoutResult = SearchDataHandler.mLgoutStatus;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
        }

    }

    /**
     * Whole seconds since the Unix epoch as decimal text; integer division drops the milliseconds,
     * so 5999 ms gives "5".
     */
    public String timestamp() {
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        return ts;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps ids_list in step with the checkboxes through their view ids, which loaditems set
        // to row indices. remove(Object) takes out the first matching string, so checking 3,
        // checking 1 and then unchecking 3 leaves ["1"].
        if (isChecked) {
            ids_list.add("" + buttonView.getId());
        } else {
            ids_list.remove("" + buttonView.getId());
        }

        Log.e("", "checked Items postions" + ids_list);

    }

    @Override
    public void onClick(final View v) {
        // Only row views fall in this id range, because loaditems sets them to indices 0 to 1000;
        // views with other ids are ignored.
        if (v.getId() >= 0 && v.getId() <= 1000) {
            mNotificationReadId = mNotificationData.get(v.getId()).get("id")
                    .toString().trim();

            // Stored in a static field, so the tapped row index is still readable after this
            // activity is gone.
            mID = v.getId();
            Log.e("", "GET IDS " + mID + "GET V ID" + v.getId());
            // The read call runs in the background; the task's onPostExecute then opens the detail
            // screen.
            NotificationRead notificatioRead = new NotificationRead();
            notificatioRead.execute();
        }
    }

    /**
     * This method used to mark the Notification as read on the Server.
     *
     * @param id
     * @param aid
     */
    private void notificationRead(String id, String aid) {

        try {
            mSbReadBotification = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://apg-host.example/services/apg.php?servicetype=alertread");
            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // flag picks the scope: property mode sends "p-" with selectedPropertId, and personal
            // mode sends "e-" with the user id passed in.
            if (flag) {
                nvps.add(new BasicNameValuePair("id", "p-" + selectedPropertId));
            } else {
                nvps.add(new BasicNameValuePair("id", "e-" + id));
            }
            nvps.add(new BasicNameValuePair("aid", aid));
            Log.e("", "Params--------->" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            SearchDataHandler myExampleHandler = new SearchDataHandler();
            xr.setContentHandler(myExampleHandler);
            byte[] buffer = new byte[512];
            int bytes_read;
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                mSbReadBotification.append(new String(buffer, 0, bytes_read));
            }

            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSbReadBotification
                    .toString().getBytes("UTF-8"))));
            Log.i(getClass().getSimpleName(), "XML data is:::" + mSbReadBotification.toString());
            // The parsed status is written to mLogoutResult, the same field that logout uses.
            mLogoutResult = SearchDataHandler.mLgoutStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Go back to the Menu Screen.
     */
    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity, and the menu screen is then started in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(AdminNotificationsActivity.this,
                MenuActivity.class));
        finish();

    }

    /**
     * This method used to get the Notifications of Employees from the Server Based on employee Id.
     *
     * @param id
     */
    public void adminNotifications(String id) {
        // Runs on a worker thread. Fetches the user's personal notifications, replaces
        // mNotificationData with the parsed list, and saves the server's unread count to the
        // preferences, overwriting the "0" stored in onCreate.
        try {
            String mNotificationCount;
            mSbFOrNotifications_personell = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    "https://apg-host.example/services/apg.php?servicetype=notifications");
            Log.e("AdminNotifications::", "id::" + id);

            // Add your data
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Employee ids are sent with an "e-" prefix, for example id 44 gives id=e-44.
            nvps.add(new BasicNameValuePair("id", "e-" + id));
            Log.e("", "" + nvps);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            AdminNotoficationHandler myNotification = new AdminNotoficationHandler();
            xr.setContentHandler(myNotification);
            byte[] buffer = new byte[512];
            int bytes_read;
            // The whole body is collected before decoding, as in the property fetch, so chunk
            // boundaries cannot split characters.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
                bytes.write(buffer, 0, bytes_read);
            }
            mSbFOrNotifications_personell.append(bytes.toString("UTF-8"));

            // parse the xml
            xr.parse(new InputSource(new ByteArrayInputStream(mSbFOrNotifications_personell
                    .toString().getBytes())));
            Log.e("", "--data-" + mSbFOrNotifications_personell);
            mNotificationData = myNotification.mData;
            // The count comes from the handler's static field, set during the parse above.
            mNotificationCount = AdminNotoficationHandler.mNotificationCount;
            mPreference.savePreference("NotificationCount",
                    mNotificationCount);
            mAppSatus.setmNotificatinPersonDetails(mNotificationData);
            Log.e("", "PERSONAL SIZE " + mNotificationData.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method used to create the info Dialog and the delete confirmation Dialog.
     *
     * @param id
     */

    @Override
    protected Dialog onCreateDialog(final int id) {
        // showDialog builds each dialog only once per id and reuses it, so the Yes handler must
        // read the mode and id fields when it is clicked and not when it is built.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        AlertDialog alert;
        switch (id) {

            // Informational dialog with an OK button that only closes it.
            case NOTIFICATION_ALERT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("APG");
                builder.setMessage(
                        "please tap on property or personal options to view Notifications.").setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                            }
                        });
                alert = builder.create();
                dialog = alert;
                break;

            case NOTIFICATION_ALERT_CONFIRMATION:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("APG");
                builder.setMessage(
                        "Are you sure want to delete?.").setCancelable(
                        false).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                // The mode at click time picks the delete task. ids_list is
                                // cleared at once so new checks start fresh, while the task reads
                                // the already built mIDsAmdinNotification.
                                if (mPropertySelect) {
                                    DeleteNotification_Property proper = new DeleteNotification_Property();
                                    proper.execute();
                                    ids_list = new ArrayList<String>();
                                } else {
                                    DeleteNotification_personal delete = new DeleteNotification_personal();
                                    delete.execute();
                                    ids_list = new ArrayList<String>();
                                }

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    // No closes the dialog and keeps both the checked rows and ids_list.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert = builder.create();
                dialog = alert;
                break;

            default:
                break;

        }
        return dialog;
    }

    /**
     * This Custom Async Task Class used to Delete (clear) the Selected notification Items if the user can Tap and
     * Check These notifications.
     */

    class DeleteNotification_personal extends
            AsyncTask<Void, Void, Void> {

        /**
         * The personal list is reloaded only after the delete call has returned, so the redrawn
         * table shows the server state after the delete.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            PersonelNotification h1 = new PersonelNotification();
            h1.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Uses the IDUSER preference as the employee id; the comma-joined ids are read here on
            // the worker thread.
            AdminNotificationsActivity.this.deleteNotifications_personal(
                    mPreference.getPreference(
                            "IDUSER", "44"),
                    mIDsAmdinNotification.toString());
            return null;

        }
    }

    /**
     * This Custom Async Task Class used to get the Notifications for Particular UserName.
     */

    class PersonelNotification extends AsyncTask<Void, Void, Void> {
        /**
         * Closes this task's spinner and redraws the rows only when connectivity is still
         * reported; otherwise the old table stays.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (mPostDialog_meac != null && mPostDialog_meac.isShowing()) {
                mPostDialog_meac.dismiss();
            }

            if (NetWorkConnectionCheck.checkInternetConnection(AdminNotificationsActivity.this)) {
                loaditems();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new spinner for every run; it cannot be cancelled, so the user waits for the
            // fetch.
            mPostDialog_meac = new ProgressDialog(AdminNotificationsActivity.this);
            mPostDialog_meac.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPostDialog_meac.setMessage("Please wait...");
            mPostDialog_meac.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                                     final int keyCode, final KeyEvent event) {
                    // The key listener consumes the search key on its first press and a long-press
                    // of menu, and passes every other key on.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_MENU
                            && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mPostDialog_meac.setCancelable(false);
            mPostDialog_meac.show();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Fetches with the IDUSER preference, or "0" when none is saved.
            AdminNotificationsActivity.this.adminNotifications(mPreference
                    .getPreference(
                            "IDUSER", "0"));
            return null;
        } // End of doInBackground method
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit of the picker text clears the chosen property, so an id stays set only while
        // the text matches a picked entry.
        selectedPropertId = 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // Maps the text now in the box to a property through its position in propertyNames, which
        // must have the same order as properties.
        pos = arg2;
        String pname = mProperty_Select.getText().toString();
        prtyname = pname;
        int position = propertyNames.indexOf(pname);
        selectedPropertId = properties.get(position).getId();


        Toast.makeText(getBaseContext(),
                "Position:" + arg2 + " property name:"
                        + arg0.getItemAtPosition(arg2) + "selectedPropertId :" + selectedPropertId, Toast.LENGTH_LONG).show();

        // Loads notifications for the property just picked; proper is not called, so the mode
        // flags and tab colours stay as they were.
        PropertNotification h = new PropertNotification();
        h.execute();

        Log.d("AutocompleteContacts", "Position:" + arg2 + " Month:"
                + arg0.getItemAtPosition(arg2));
        // Hides the keyboard, which the autocomplete box left open.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mProperty_Select.getWindowToken(), 0);
    }

    /**
     * This Custom Async Task Class used to Delete (clear) the Selected notification Items if the user can Tap and
     * Check These notifications for Particular Property.
     */

    class DeleteNotification_Property extends AsyncTask<Void, Void, Void> {
        /**
         * After the delete returns, GetAdminNotificatins and PropertNotification each fetch the
         * list again; only PropertNotification redraws the table.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            GetAdminNotificatins admin = new GetAdminNotificatins();
            admin.execute();
            PropertNotification h = new PropertNotification();
            h.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Sends the property delete with the ids built when the delete button was pressed.
            AdminNotificationsActivity.this.deleteNotifications_property(
                    mPreference.getPreference(
                            "IDUSER", "44"),
                    mIDsAmdinNotification.toString());
            return null;
        }
    }

    /*
     * This Custom Async Task Class used to set the Notifications (which are readed by user) to Server.
     */
    class NotificationRead extends AsyncTask<Void, Void, Void> {

        /**
         * Opens the detail screen after the read call has returned, and passes the property name
         * and the id as a decimal string; this screen is not finished.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            Intent in = new Intent(getApplicationContext(),
                    ViewnotificationActivity.class);
            Log.v("MNOTIFICATIONDATA",
                    "" + mAppSatus.getmAdminNotificationDetails());
            in.putExtra("propertyList", prtyname);
            in.putExtra("selectedpropertyvalue", "" + selectedPropertId);
            startActivity(in);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Sends the IDUSER preference (used only in personal mode) and the server id of the
            // tapped row.
            AdminNotificationsActivity.this.notificationRead(mPreference
                            .getPreference(
                                    "IDUSER", "44"),
                    mNotificationReadId);
            return null;
        }
    }

    /**
     * This Custom Async Task Class used to Logout the Current User From the System.
     * and set the login status in the Preferences.
     */
    class LogoutHelepr extends AsyncTask<Void, Void, Void> {
        /**
         * The spinner is always dismissed; login status is cleared and the start screen opened
         * only when the server status is 1, and otherwise the user stays here.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (mPostDialog_ana != null && mPostDialog_ana.isShowing()) {
                mPostDialog_ana.dismiss();
            }
            if (mLogoutResult == 1) {
                mPreference.savePreference_Boolean(
                        "LOGINSTATUS", false);

                Intent lout = new Intent(AdminNotificationsActivity.this,
                        MainActivity.class);
                startActivity(lout);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Logout blocks the screen with a non-cancellable spinner that has the same key
            // filtering as the other spinners.
            mPostDialog_ana = new ProgressDialog(AdminNotificationsActivity.this);
            mPostDialog_ana.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPostDialog_ana.setMessage("Please wait...");
            mPostDialog_ana.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                                     final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_MENU
                            && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mPostDialog_ana.setCancelable(false);
            mPostDialog_ana.show();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Logout reads the USERID and LOGID preferences, which differ from the IDUSER key used
            // by the notification calls.
            AdminNotificationsActivity.this.logout(mPreference.getPreference(
                            "USERID", "0").toString()
                            .trim(), timestamp(),
                    mPreference.getPreference("LOGID", "0")
                            .toString().trim());
            return null;
        }
    }

    /**
     * This Custom Async Task Class used to reload the Admin Notifications after a delete.
     */
    class GetAdminNotificatins extends AsyncTask<Void, Void, Void> {
        /**
         * Refetches the data for the current mode on a worker thread without redrawing; the table
         * changes only when a later task calls loaditems.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // Data and selection are reset before each refetch, so a failed fetch leaves empty
            // lists instead of stale ones.
            if (mPropertySelect) {
                mNotificationData = new ArrayList<Hashtable<String, String>>();
                ids_list = new ArrayList<String>();
                adminNotifications_Property(mPreference.getPreference(
                        "IDUSER", "0"));
            } else {
                mNotificationData = new ArrayList<Hashtable<String, String>>();
                ids_list = new ArrayList<String>();
                adminNotifications(mPreference.getPreference(
                        "IDUSER", "0"));
            }
            return null;
        }
    }

    /**
     * This Custom Async Task Class used to Get the Notifications for Particular Property.
     */


    class PropertNotification extends AsyncTask<Void, Void, Void> {
        /**
         * Dismisses the spinner and redraws when online; loaditems also makes the table visible
         * again after proper hid it.
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            if (mPostDialog_prop != null && mPostDialog_prop.isShowing()) {

                mPostDialog_prop.dismiss();
            }
            if (NetWorkConnectionCheck.checkInternetConnection(AdminNotificationsActivity.this)) {
                loaditems();
            }

        } // End of onPostExecute method

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPostDialog_prop = new ProgressDialog(AdminNotificationsActivity.this);
            mPostDialog_prop.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPostDialog_prop.setMessage("Please wait...");
            mPostDialog_prop.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                                     final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_MENU
                            && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Unlike the personal spinner, this one can be cancelled; cancelling only closes the
            // dialog, and the fetch keeps running.
            mPostDialog_prop.setCancelable(true);
            mPostDialog_prop.show();
        } // End of onPreExecute method

        /***
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected Void doInBackground(final Void... aurl) {
            // The argument is ignored by adminNotifications_Property, which reads
            // selectedPropertId itself.
            AdminNotificationsActivity.this.adminNotifications_Property(selectedPropertId + "");
            return null;
        } // End of doInBackground method
    }


    /**
     * This Custom Async Task Class used to Get the Property Names and Ids from the Server
     * and build the Property Adapter.
     */

    class APIcall_property extends
            AsyncTask<String, Void, List<String>> {

        /**
         * Runs on the UI thread after the fetch; tapautotextview needs propertyNames to be filled,
         * which doInBackground does.
         */
        @Override
        protected void onPostExecute(final List<String> result) {
            super.onPostExecute(result);

            padapter = new PAdapterHelper(AdminNotificationsActivity.this,
                    propertyNames);
            tapautotextview();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(final String... params) {
            try {
                // New lists each run; PropertyXmlHandler receives both and fills them during the
                // parse.
                properties = new ArrayList<Property>();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Opens the property list URL with a plain GET stream and passes it straight to
                // the parser.
                URL sourceUrl = new URL(URLStrings.propertyget);
                propertyNames = new ArrayList<String>();
                PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(
                        properties, propertyNames);
                xr.setContentHandler(myXMLHandler);
                xr.parse(new InputSource(sourceUrl.openStream()));
                Log.e("AdminNotificationsActivity", "properties size" + properties.size());
                // The handler also collects property ids, which are kept in proId.
                proId = myXMLHandler.propertyId;

            } catch (Exception e) {
                // A parse failure is only printed; propertyNames keeps whatever entries were added
                // before it, and onPostExecute still uses them.
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return propertyNames;

        }
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed here because a dialog still attached to a destroyed
        // activity's window is reported as a leaked window.
        super.onDestroy();
        if (mPostDialog_ana != null && mPostDialog_ana.isShowing()) {
            mPostDialog_ana.dismiss();
            mPostDialog_ana = null;
        }
        if (mPostDialog_meac != null && mPostDialog_meac.isShowing()) {
            mPostDialog_meac.dismiss();
            mPostDialog_meac = null;
        }
        if (mPostDialog_prop != null && mPostDialog_prop.isShowing()) {
            mPostDialog_prop.dismiss();
            mPostDialog_prop = null;
        }
    }
}
