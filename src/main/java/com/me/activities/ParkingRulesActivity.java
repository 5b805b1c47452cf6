/*
 * Loads and shows the parking rules text for one property, plus up to two attachment links,
 * fetching everything on background tasks. On creation a stored flag decides the path. If a
 * property is already fixed, the picker is hidden and the rules for the stored id are fetched.
 * Otherwise the property list is fetched into an autocomplete picker, and the rules are fetched
 * once a name is tapped. Background tasks write shared fields (mParkingRulesArray, propertyNames,
 * mLogoutResult) in doInBackground, and the UI reads them in onPostExecute. Logout posts the
 * stored ids with a seconds timestamp and leaves this screen only when the parsed status is 1.
 */
package com.me.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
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
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The activity is its own text watcher and item listener for the property picker; only
 * afterTextChanged and onItemClick do any work.
 */
public class ParkingRulesActivity extends Activity implements TextWatcher, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
	/**
	 * Name of the attachment last tapped; being public static, it outlives this instance and other
	 * classes can read it.
	 */
	public static String mPdfName = null;
    /**
     * Raw reply text, replaced at the start of every parkingrules or logout call.
     */
    StringBuilder mSb1 = null;
    /**
     * Preference store used for the login ids read by logout and the login flag cleared after a
     * successful logout.
     */
    ApplicationPreferences mPrefernce = null;
    /**
     * Key/value table from the rules reply, null until the first successful load; the UI reads the
     * keys "text", "attachment" and "attachment2".
     */
    Hashtable<String, String> mParkingRulesArray = null;
    private ApplicationStatus mApplicationStatus = null;
    Hashtable<String, String> mParkingRulesAt = null;
    private ProgressDialog progressDialog_pr = null;
    private ProgressDialog mPostDialog_pra = null;
    /**
     * Status copied from SearchDataHandler after logout; only the value 1 ends the session.
     */
    int mLogoutResult = 0;
    /**
     * Preference store used for the header user name and the stored property choice.
     */
    ApplicationPreferences mPreference = null;
    /**
     * Parallel to propertyNames: onItemClick uses a name's index in propertyNames to pick the
     * Property at the same index here.
     */
    private ArrayList < Property > properties = new ArrayList < Property > ();
    private ArrayList < String > propertyNames = new ArrayList < String > ();
    /**
     * Refers to the property handler's own propertyId list.
     */
    private ArrayList < String > mPrpertyId;
    EditText mText = null;
    TextView mTextpdf = null;
    TextView mTextpdf2 = null;
    ImageView mImage = null;
    ImageView mImage1 = null;
    Button mainmenu = null;
    Button logout = null;
    Button ok_prules = null;
    AutoCompleteTextView property_Type = null;
    String mUserName = null;
    TextView TUserName = null;
    /**
     * Id of the chosen property; 0 means none. Any edit of the picker text resets it to 0, and its
     * value decides which scanner screen the menu opens.
     */
    int selectedPropertId = 0;
    /**
     * Adapter to dispaly Property type names
     */
    private PAdapterHelper padapter;
    /**
     * Array copy of propertyNames, used to build the dropdown adapter.
     */
    String[] items;
    int posforproperty;
    /**
     * Row index of the last tapped dropdown entry, counted in the filtered list.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.parking_rules);
        mPreference = new ApplicationPreferences(this);
        TUserName = (TextView) findViewById(R.id.header_user_name);
        // Header shows the stored "UserName"; mUserName is still null here, so a missing
        // preference falls back to null.
        TUserName.setText(mPreference.getPreference("UserName", mUserName));
        mApplicationStatus = ApplicationStatus.getApplicationStatus();
        mPrefernce = new ApplicationPreferences(ParkingRulesActivity.this);
        mText = (EditText) findViewById(R.id.parkingrules);
        mTextpdf = (TextView) findViewById(R.id.pdf_link);
        mTextpdf2 = (TextView) findViewById(R.id.pdf_link2);
        mImage = (ImageView) findViewById(R.id.pdf_image_attach);
        mImage1 = (ImageView) findViewById(R.id.pdf_image_attach1);
        // Both links and their icons stay hidden until a rules reply shows a non-blank attachment
        // name.
        mImage.setVisibility(View.INVISIBLE);
        mImage1.setVisibility(View.INVISIBLE);
        mTextpdf.setVisibility(View.INVISIBLE);
        mTextpdf2.setVisibility(View.INVISIBLE);
        property_Type = (AutoCompleteTextView) findViewById(R.id.property_Type);
        mainmenu = (Button) findViewById(R.id.mainmenu_button);
        logout = (Button) findViewById(R.id.logout_button);
        ok_prules = (Button) findViewById(R.id.ok_button_prules);
        // Gives the multi-line rules box a scroller so its content can scroll.
        mText.setScroller(new Scroller(getApplicationContext()));
        // Runs after every view is looked up, because both branches touch property_Type and the
        // task results touch the text and link views.
        checkPropertyname();

        // Let the rules text scroll inside its scrolling parent
        mText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While a finger is down on the rules box, the parent is told not to intercept, so
                // the drag scrolls the box instead of the outer layout. The flag is released on
                // ACTION_UP.
                if (view.getId() == R.id.parkingrules) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer index bits, so multi-touch
                    // events still match ACTION_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the EditText's own handling as well.
                return false;
            }
        });

        mTextpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read at click time; the link only becomes visible after onPostExecute
                // found a non-blank "attachment", so the table is loaded by then.
                mPdfName = mParkingRulesArray.get("attachment");
                Intent i = new Intent(ParkingRulesActivity.this, PostOrdersSecurity.class);
                // The attachment name travels to PostOrdersSecurity under the "PDF" extra.
                i.putExtra("PDF", mPdfName);
                startActivity(i);
            }
        });
        mTextpdf2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPdfName = mParkingRulesArray.get("attachment2");
                Intent i = new Intent(ParkingRulesActivity.this, PostOrdersSecurity.class);
                i.putExtra("PDF", mPdfName);
                startActivity(i);
            }
        });
        ok_prules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MenuActivity without finishing this screen; the main menu button does the
                // same.
                Intent in = new Intent(ParkingRulesActivity.this, MenuActivity.class);
                startActivity(in);
            }
        });
        mainmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ParkingRulesActivity.this, MenuActivity.class);
                startActivity(in);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; offline, only a toast is shown and no request is
                // made.
                if (NetWorkConnectionCheck.checkInternetConnection(ParkingRulesActivity.this)) {
                    LogoutHelepr helper_logout = new LogoutHelepr();
                    helper_logout.execute();

                } else {
                    Toast.makeText(ParkingRulesActivity.this, "please check your internet connection", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Loads the rules of the stored property, or the property list to pick one from.
     */
    public void checkPropertyname() {
        // A true "PropertyVisibility" flag means the property is already fixed. Its id is parsed
        // from "EMPLYOYEE_PROPERT_ID", defaulting to "0". For example, a stored "12" gives
        // selectedPropertId 12, and ParkingAsync then posts prop_id "12". A non-numeric stored
        // value makes parseInt throw.
        if (mPreference.getPreference_Boolean("PropertyVisibility", false)) {
            Log.e("", "Property alredy selected");
            property_Type.setVisibility(View.GONE);
            selectedPropertId = Integer.parseInt(mPreference.getPreference("EMPLYOYEE_PROPERT_ID", "0"));
            if (NetWorkConnectionCheck.checkInternetConnection(ParkingRulesActivity.this)) {
                ParkingAsync helper = new ParkingAsync();
                helper.execute();
            } else {
                Toast.makeText(getApplicationContext(), "please check your internet connection", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.e("", "Property not selected");
            // The picker is shown and the rules load waits for onItemClick.
            property_Type.setVisibility(View.VISIBLE);
            if (NetWorkConnectionCheck.checkInternetConnection(ParkingRulesActivity.this)) {
                APIcallForProperty propertylist = new APIcallForProperty();
                propertylist.execute();
            } else {
                Toast.makeText(getApplicationContext(), "please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Async task loading the property list */
    class APIcallForProperty extends AsyncTask < Void, Void, Void > {
        /**
         * Parses the property list straight from the URL stream; the handler appends each entry to
         * properties and propertyNames.
         */
        @Override
        protected Void doInBackground(Void...params) {
            try {
                /* Get a SAXParser from the SAXParserFactory. */
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // External general and parameter entities are turned off, so the reply cannot make
                // the parser fetch other resources.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                /* Create a URL we want to load some xml-data from. */
                URL sourceUrl = new URL(URLStrings.propertyget);
                /* Create a new ContentHandler and apply it to the XML-Reader */
                propertyNames = new ArrayList < String > ();
                // propertyNames was just replaced with a new list, so the handler fills the same
                // list that onPostExecute later checks.
                PropertyXmlHandler myXMLHandler = new PropertyXmlHandler(properties, propertyNames);
                xr.setContentHandler(myXMLHandler);
                // Assigns the handler's list reference, so mPrpertyId sees ids as parsing adds
                // them.
                mPrpertyId = myXMLHandler.propertyId;
                /* Parse the xml-data from our URL. */
                xr.parse(new InputSource(sourceUrl.openStream()));
                Log.d("Mainactivity", "properties size" + properties.size());
            } catch (Exception e) {
                // Any parse or network failure is only printed. The lists stay partly filled or
                // empty, and onPostExecute treats an empty name list as failure.
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal spinner that cannot be dismissed by touch or back. The key listener returns
            // true for the search key and a long press on menu, which consumes those keys.
            mPostDialog_pra = new ProgressDialog(ParkingRulesActivity.this);
            mPostDialog_pra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPostDialog_pra.setMessage("Loading...");
            mPostDialog_pra.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallow the search key and a long press on menu
                    return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
                            (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
                }
            });
            mPostDialog_pra.setCancelable(false);
            mPostDialog_pra.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mPostDialog_pra != null && mPostDialog_pra.isShowing()) {
                mPostDialog_pra.dismiss();
            }
            // An empty list leaves the picker without an adapter and shows a toast instead.
            if (propertyNames.size() != 0) {
                padapter = new PAdapterHelper(ParkingRulesActivity.this, propertyNames);
                tapautotextview();
            } else {
                Toast.makeText(getApplicationContext(), "some thing went wrong ", Toast.LENGTH_LONG).show();

            }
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
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // With a property chosen, the scanner gets its id as the int extra "prop_id";
                // otherwise Qrscan_Property opens. This screen finishes either way.
                if (selectedPropertId != 0) {
                    Intent i = new Intent(this, CaptureActivity.class);
                    i.putExtra("prop_id", selectedPropertId);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, Qrscan_Property.class);
                    startActivity(i);
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows the spinner kept in progressDialog_pr; ParkingAsync.onPostExecute dismisses it.
     */
    void pogressDilog() {
        progressDialog_pr = new ProgressDialog(this);
        progressDialog_pr.setMessage("Loading...");
        progressDialog_pr.setCancelable(false);
        progressDialog_pr.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog_pr.show();
    }

    public void tapautotextview() {
        // Copies the names into an array sized to the list, so the adapter holds exactly one entry
        // per property.
        items = new String[propertyNames.size()];
        items = propertyNames.toArray(items);
        property_Type.addTextChangedListener(this);
        property_Type.setAdapter(new ArrayAdapter < String > (this, android.R.layout.select_dialog_item, items));
        property_Type.setOnItemSelectedListener(this);
        property_Type.setOnItemClickListener(this);
    }

    /**
     * Runs on ParkingAsync's background thread. It posts prop_id, buffers the whole reply, then
     * parses it into mParkingRulesArray. On failure the table keeps its previous value, which is
     * null on the first load.
     */
    public void parkingrules(String properid) {

        try {
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            // The "text" value from this activity's private preferences is only logged.
            String restoredText = prefs.getString("text", null);

            mSb1 = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost("https://services.example/services/apg.php?servicetype=rules");

            /* add your data */

            List < NameValuePair > nvps = new ArrayList < NameValuePair > ();
            nvps.add(new BasicNameValuePair("prop_id", properid));
            Log.e("", "--------------------->" + nvps + "------------>restoredText------->" + restoredText + "DataHandler.ID"
                    + DataHandler.ID);
            httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            /* Execute HTTP Post Request */
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DataHandler myExampleHandler = new DataHandler();
            xr.setContentHandler(myExampleHandler);

            int bytes_read;
            // The body is read in 512-byte chunks into one byte buffer and decoded as UTF-8 only
            // once at the end, so a multibyte character split across two chunks still decodes
            // correctly.
            byte[] buffer = new byte[512];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            while (true) {
                bytes_read = is.read(buffer, 0, buffer.length);
                // read returns -1 at end of stream; any value of 0 or less ends the loop.
                if (bytes_read <= 0) {
                    break;
                }
                bytes.write(buffer, 0, bytes_read);
            }
            mSb1.append(bytes.toString("UTF-8"));
            // The connection manager can be shut down before parsing because the whole body is
            // already in memory.
            httpclient.getConnectionManager().shutdown();

            // The text is re-encoded to UTF-8 bytes so the SAX parser reads it from memory.
            xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
            Log.e(this.getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
            // Takes the handler's table; the reference is set only when parsing finishes without
            // an exception.
            mParkingRulesArray = myExampleHandler.mPArkingRules;
            Log.v("PDFS checking", "" + mParkingRulesArray);

        } catch (Exception e) {
            // Called from a background thread; the toast has to go to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "some thing went wrong ", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Runs on LogoutHelepr's background thread. It posts emp_id, time and logid, buffers the reply
     * as text and parses it. The result is read from the static SearchDataHandler.mLgoutStatus.
     */
    void logout(String empid, String time, String logid) {
        try {
            mSb1 = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://services.example/services/apg.php?servicetype=logout");

            List < NameValuePair > nvps = new ArrayList < NameValuePair > ();
            nvps.add(new BasicNameValuePair("emp_id", empid));
            nvps.add(new BasicNameValuePair("time", time));
            nvps.add(new BasicNameValuePair("logid", logid));
            Log.e("", "Params--------->" + nvps);

            httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            /* Execute HTTP Post Request */
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            /* Create a new ContentHandler and apply it to the XML-Reader */
            SearchDataHandler myExampleHandler = new SearchDataHandler();
            xr.setContentHandler(myExampleHandler);

            int bytes_read;
            byte[] buffer = new byte[512];
            while (true) {
                bytes_read = is.read(buffer, 0, buffer.length);
                if (bytes_read <= 0) {
                    break;
                }
                // Each chunk is turned into a String separately with the platform default charset.
                mSb1.append(new String(buffer, 0, bytes_read));
            }
            httpclient.getConnectionManager().shutdown();
            xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString().getBytes("UTF-8"))));
            Log.i(this.getClass().getSimpleName(), "XML data is:::" + mSb1.toString());
            // Copied from a static field of SearchDataHandler, not from the handler instance.
            mLogoutResult = SearchDataHandler.mLgoutStatus;
        } catch (Exception e) {
            // On any failure mLogoutResult keeps its previous value, 0 at first, so the user stays
            // logged in.
            Log.e(this.getClass().getSimpleName(), ":Error in getting the  data::" + e.toString());
        }

    }

    /**
     * The dialog is built in onPreExecute, the request runs in doInBackground, and onPostExecute
     * dismisses the dialog and acts on mLogoutResult.
     */
    class LogoutHelepr extends AsyncTask < Void, Void, Void > {
        @Override
        protected Void doInBackground(Void...arg0) {

            // Both ids come from preferences with "0" as the default and are trimmed before
            // sending; time is the current second count from timestamp.
            logout(mPrefernce.getPreference("USERID", "0").toString().trim(), timestamp(),
                    mPrefernce.getPreference("LOGID", "0").toString().trim());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mPostDialog_pra != null && mPostDialog_pra.isShowing()) {
                mPostDialog_pra.dismiss();
            }
            // Any status other than 1 only closes the dialog and leaves the user on this screen.
            if (mLogoutResult == 1) {
                // Clears the login flag and marks the alert preferences as logged out, then
                // returns to MainActivity and finishes this screen.
                mPrefernce.savePreference_Boolean("LOGINSTATUS", false);
                AlertPreference aPreference = new AlertPreference(ParkingRulesActivity.this);
                aPreference.saveLoginStatus("logedout");
                aPreference.logStatus("0");
                Intent lout = new Intent(ParkingRulesActivity.this, MainActivity.class);
                startActivity(lout);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPostDialog_pra = new ProgressDialog(ParkingRulesActivity.this);
            mPostDialog_pra.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPostDialog_pra.setMessage("Please wait...");
            mPostDialog_pra.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallow the search key and a long press on menu
                    return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
                            (keyCode == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS);
                }
            });
            mPostDialog_pra.setCancelable(false);
            mPostDialog_pra.show();
        }
    }

    /**
     * Converts current milliseconds to whole seconds by integer division; for example, 12345 ms
     * gives "12".
     */
    public String timestamp() {
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        return ts;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; MenuActivity is then started in its place.
        super.onBackPressed();
        Intent mIntent = new Intent(ParkingRulesActivity.this, MenuActivity.class);
        startActivity(mIntent);
        finish();

    }

    /**
     * Shows the spinner, fetches the rules for selectedPropertId off the UI thread, then fills the
     * text box and shows or hides each attachment link.
     */
    class ParkingAsync extends AsyncTask < Void, Void, Void > {
        @Override
        protected Void doInBackground(Void...params) {
            // The int id is sent as its decimal string, for example 7 becomes "7".
            parkingrules("" + selectedPropertId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pogressDilog();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog_pr != null && progressDialog_pr.isShowing()) {
                progressDialog_pr.dismiss();
                // The reference is cleared so onDestroy does not touch a dialog that is already
                // gone.
                progressDialog_pr = null;

            }
            if (progressDialog_pr != null) {
                progressDialog_pr = null;
            }
            if (mParkingRulesArray != null) {
                // The text is set only when a table exists; a failed first load leaves the box
                // empty.
                mText.setText(mParkingRulesArray.get("text"));
            }
            // Each link and its icon are shown only when the attachment name is non-blank after
            // trimming. For example, a value of " " hides the first link. Both links stay hidden
            // when no table has loaded.
            if (mParkingRulesArray != null && mParkingRulesArray.get("attachment").toString().trim().length() > 0) {
                mTextpdf.setVisibility(View.VISIBLE);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mTextpdf.setVisibility(View.INVISIBLE);
                mImage.setVisibility(View.INVISIBLE);
            }
            if (mParkingRulesArray != null && mParkingRulesArray.get("attachment2").toString().trim().length() > 0) {
                mTextpdf2.setVisibility(View.VISIBLE);
                mImage1.setVisibility(View.VISIBLE);
            } else {
                mTextpdf2.setVisibility(View.INVISIBLE);
                mImage1.setVisibility(View.INVISIBLE);
            }
            Log.e("", "-------------------====================-" + mParkingRulesAt);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        // Dismisses any spinner still showing so its window is not left attached to the destroyed
        // activity.
        if ((progressDialog_pr != null) && progressDialog_pr.isShowing()) {
            progressDialog_pr.dismiss();
            progressDialog_pr = null;
        }
        if ((mPostDialog_pra != null) && mPostDialog_pra.isShowing()) {
            mPostDialog_pra.dismiss();
            mPostDialog_pra = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of the picker text clears the chosen id, so the menu falls back to
        // Qrscan_Property until a name is tapped again. Tapping a suggestion places its name in
        // the box before onItemClick runs, and onItemClick then sets the id again.
        selectedPropertId = 0;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Finds the property by the name now in the box, not by the row index, because the dropdown is
     * filtered and i counts rows of the filtered list. For example, with names [A, Bay, Bx] and
     * "B" typed, tapping Bx gives i = 1, while indexOf("Bx") gives 2, the index of its Property.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        pos = i;

        String pname = property_Type.getText().toString();
        int position = propertyNames.indexOf(pname);
        selectedPropertId = properties.get(position).getId();
        Toast.makeText(getBaseContext(),
                "Position:" + i + " property name:" + parent.getItemAtPosition(i) + "selectedPropertId :" + selectedPropertId,
                Toast.LENGTH_LONG).show();
        // Loads the chosen property's rules right away; offline, only a toast is shown.
        if (NetWorkConnectionCheck.checkInternetConnection(ParkingRulesActivity.this)) {
            ParkingAsync helper = new ParkingAsync();
            helper.execute();

        } else {
            Toast.makeText(this, "please check your internet connection", Toast.LENGTH_SHORT).show();
        }
        // Hides the soft keyboard once a property is picked so the rules box is visible.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(property_Type.getWindowToken(), 0);

    }
}
