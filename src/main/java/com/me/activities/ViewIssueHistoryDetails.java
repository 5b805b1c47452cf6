/*
 * Shows one reported issue from the shared issue-history list and lets the user comment on it,
 * mark it accepted or completed depending on its status, or log out. onCreate reads the row at
 * ViewIssueHistoryActivity.mID from ApplicationStatus and fills the header, the description and
 * the comment thread. It also sets the status label that the update button later branches on. Each
 * network action runs as an AsyncTask: onPreExecute shows a spinner, doInBackground posts form
 * fields and parses the XML response, and onPostExecute reads shared fields (mUpdateFailed,
 * mLogoutResult) to show an error or move to another screen. The background methods and the tasks
 * communicate only through those fields, so each onPostExecute relies on its doInBackground having
 * written them first.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaren.constants.MHConstants;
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
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ViewIssueHistoryDetails extends Activity {
	/**
	 * Raw text of the most recent server response; every request method replaces it with a fresh
	 * builder before reading.
	 */
	private StringBuilder mSb1 = null;
	/**
	 * Spinner shown by LogoutHelepr; it is dismissed in that task's onPostExecute or in onDestroy.
	 */
	private ProgressDialog mPostDialog_vihd = null;
	/**
	 * Spinner shared by Issue_Reply and Issue_Acceppted; whichever task dismisses it also sets it
	 * to null.
	 */
	private ProgressDialog mProgressAcceptIssue = null;
	private ProgressDialog mProgressCompleteIssue = null;

	ApplicationPreferences mPreference = null;
	/**
	 * Set from the parsed logout response; only the value 1 leads to sign-out, and it keeps its
	 * previous value when the request throws.
	 */
	int mLogoutResult = 0;
	/**
	 * Written on the worker thread by the issue request methods and read in onPostExecute on the
	 * UI thread; true when the last request threw.
	 */
	boolean mUpdateFailed = false;
	ApplicationStatus mStatus = null;

	/* UI components */
	private ArrayList<Hashtable<String, String>> mViewHistroyData = null;
	Button mIssueSetails = null;
	Button logout = null;
	Button mainmenu = null;
	TextView mIssueDesc = null;
	Button mUpdate = null;
	String mUserName = null;
	TextView TUserName = null;
	CheckBox mCheckBox = null;
	String propertyList;
	EditText mDesc = null;
	EditText newComment = null;
	TextView mTextView = null;

	/**
	 * Carried through unchanged and put back into the intent for ViewIssueHistoryActivity after a
	 * successful update, so that screen reopens with the same selection.
	 */
	String selectedValue = null;

	/**
	 * Mirrors the checkbox; when true the update button sends the status change followed by a
	 * reply, otherwise it sends only the reply.
	 */
	private boolean isCheckboxCheekd = false;
	/**
	 * Stays empty when the category code is outside 1 to 4.
	 */
	private String categoryName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_issue_detail);

		mPreference = new ApplicationPreferences(ViewIssueHistoryDetails.this);
		TUserName = (TextView) findViewById(R.id.header_user_name);
		TUserName.setText(mPreference.getPreference("UserName", mUserName));
		mTextView = (TextView) findViewById(R.id.vhistory_textview);
		mUpdate = (Button) findViewById(R.id.update_button);
		mPreference = new ApplicationPreferences(this);
		mStatus = ApplicationStatus.getApplicationStatus();
		mIssueSetails = (Button) findViewById(R.id.issue_history_detail_button);
		mIssueDesc = (EditText) findViewById(R.id.issue_desc_edt);
		newComment = (EditText) findViewById(R.id.editnewcomment);
		// The list comes from the shared ApplicationStatus object, so this screen shows whatever
		// row mID points at when onCreate runs.
		mViewHistroyData = mStatus.getmViewHistory();
		mDesc = (EditText) findViewById(R.id.issue_desc_edittext);

		// Stops the parent from intercepting touches while a gesture is on the comment-thread
		// field, so the field can scroll its own text; the hold is released on ACTION_UP.
		// Returning false leaves the EditText's normal touch handling in place.
		mDesc.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.issue_desc_edittext) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent()
								.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		selectedValue = getIntent().getStringExtra("selectedpropery");
		propertyList = getIntent().getStringExtra("propertyList");

		logout = (Button) findViewById(R.id.logout_button);
		mainmenu = (Button) findViewById(R.id.mainmenu_button);
		Log.e("", "----mViewHistroyData----->" + mViewHistroyData);
		// Integer.parseInt throws if the row has no numeric category, which would end onCreate
		// here.
		int category = Integer.parseInt(mViewHistroyData.get(
				ViewIssueHistoryActivity.mID).get("category"));
		/* 1=>>Security 2=>>Maintenance 3=> parking 4=> general */
		if (category == 1)
			categoryName = "Security";
		else if (category == 2)
			categoryName = "Maintenance";
		else if (category == 3)
			categoryName = "Parking";
		else if (category == 4)
			categoryName = "General";
		mIssueSetails.setText("Reported by: "
				+ mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("by")
				+ " on "
				+ mViewHistroyData.get(ViewIssueHistoryActivity.mID).get(
						"date_inside")

				+ "Ctgry:" + categoryName + "Sub-Ctgry: "
				+ mViewHistroyData.get(ViewIssueHistoryActivity.mID).get(
						"subcatnames"));
		// mIssueDesc shows the issue description, while mDesc below collects the comment thread.
		mIssueDesc.setText(mViewHistroyData.get(ViewIssueHistoryActivity.mID)
				.get("description"));
		// The issue id is the key into the outer comment map and is also sent with every issue
		// request.
		String issue_ids = mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("id");

		mIssueSetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ViewIssueHistoryDetails.this);

				// set title
				alertDialogBuilder.setTitle("Issue Detail");
				// A value such as "A&&B" is split on "&&", and each part is appended followed by "
				// & "; a value without "&&" is shown as is.
				String subcatnames = mViewHistroyData.get(
						ViewIssueHistoryActivity.mID).get("subcatnames");
				String subcategoryText = "";
				if (subcatnames.contains("&&")) {
					String[] subcategories = subcatnames.split("&&");
					for (int i = 0; i < subcategories.length; i++) {
						String subcategory = subcategories[i];
						subcategoryText = subcategoryText + subcategory + " & ";
					}
				} else {
					subcategoryText = subcatnames;
				}

				String info = "Category:" + categoryName + "\nSub-Category: " + subcategoryText
						+ "\nReported by: "
						+ mViewHistroyData.get(ViewIssueHistoryActivity.mID)
								.get("by")
						+ "on"
						+ mViewHistroyData.get(ViewIssueHistoryActivity.mID)
								.get("date_inside");

				// set dialog message
				alertDialogBuilder
						.setMessage(info)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});

				// The dialog is not cancelable, so only its OK button closes it.
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		// MHConstants.commentModel maps an issue id to that issue's comments, which are keyed by
		// their position as a string starting at "1".
		if (MHConstants.commentModel.get(issue_ids) != null
				&& MHConstants.commentModel.get(issue_ids).size() >= 0) {
			int csize = MHConstants.commentModel.get(issue_ids).size();
			// Comments are looked up by key "1" through the count, so three comments are read as
			// "1", "2" and "3". A gap in that numbering would make get return null and the getter
			// calls throw.
			for (int comts = 1; comts <= csize; comts++) {
				String commentid = Integer.toString(comts);
				Log.v("comment id",
						""
								+ MHConstants.commentModel.get(issue_ids)
										.get(commentid).getCommentId());
				Log.v("comment is",
						""
								+ MHConstants.commentModel.get(issue_ids)
										.get(commentid).getNotes());
				Log.v("comment by",
						""
								+ MHConstants.commentModel.get(issue_ids)
										.get(commentid).getBy());
				Log.v("comment time",
						""
								+ MHConstants.commentModel.get(issue_ids)
										.get(commentid).getTime());

				String commentby = MHConstants.commentModel.get(issue_ids)
						.get(commentid).getBy();
				String time = MHConstants.commentModel.get(issue_ids)
						.get(commentid).getTime();
				String note = MHConstants.commentModel.get(issue_ids)
						.get(commentid).getNotes();
				// Each comment becomes one line holding author, time and note, appended in key
				// order.
				mDesc.append(commentby + "(" + time + ": " + note + "\n");

			}
		}
		if (mViewHistroyData != null && mViewHistroyData.size() != 0) {
			// Status 0 and 4 get the accept label and status 1 the complete label; status 2
			// changes only the button text and leaves the label as the layout set it. The label
			// chosen here is what the update button compares against.
			if (Integer.parseInt(mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("status")) == 0) {
				mTextView.setText("Accept Issue");
				mUpdate.setText("UPDATE ISSUE");
			} else if (Integer.parseInt(mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("status")) == 1) {
				mTextView.setText("Complete Issue");
				mUpdate.setText("UPDATE ISSUE");
			} else if (Integer.parseInt(mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("status")) == 2) {
				mUpdate.setText("COMPLETED");
			} else if (Integer.parseInt(mViewHistroyData.get(ViewIssueHistoryActivity.mID).get("status")) == 4) {
				mTextView.setText("Accept Issue");
				mUpdate.setText("UPDATE ISSUE");
			}
		}
		mCheckBox = (CheckBox) findViewById(R.id.vhistory_checkbox);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isCheckboxCheekd = isChecked;
					}
				});
		// Opens the menu without finishing, so this screen stays below it on the back stack.
		mainmenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(ViewIssueHistoryDetails.this,
						MenuActivity.class);
				startActivity(in);
			}
		});
		mUpdate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Branches on the label text rather than the stored status, ignoring case, so the
				// label "Accept Issue" matches "ACCEPT ISSUE".
				if (mTextView.getText().toString()
						.equalsIgnoreCase("ACCEPT ISSUE")) {
					if (isCheckboxCheekd) {
						/* Issue Accepted and its reply */
						Issue_Acceppted mAccept = new Issue_Acceppted();
						mAccept.execute();
					} else {
						/* Issue Reply */
						Issue_Reply ireply = new Issue_Reply();
						ireply.execute();
					}

				} else if (mTextView.getText().toString()
						.equalsIgnoreCase("complete issue")) {
					if (isCheckboxCheekd) {
						/* Issue Completed and its reply */
						Issue_Completed mCompleted = new Issue_Completed();
						mCompleted.execute();
					} else {
						/* Issue Reply */
						Issue_Reply ireply = new Issue_Reply();
						ireply.execute();
					}

				} else
					Toast.makeText(ViewIssueHistoryDetails.this,
							"Issue already completed", Toast.LENGTH_SHORT)
							.show();
			}
		});
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new task instance is created on each click, because an AsyncTask can be
				// executed only once.
				LogoutHelepr helper = new LogoutHelepr();
				helper.execute();
			}
		});

	}

	/* Issue completed method */
	void issue_Completed(String empid, String issue_id, String time,
			String USerId, String comments, String reopen_id) {
		// Posts the completion to the issue_completed service type as a form and parses the XML
		// response.
		try {
			// Cleared first so that a failure from an earlier request does not carry over; the
			// catch sets it again for any exception, whether from the network, reading or parsing.
			mUpdateFailed = false;
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=issue_completed");
			/* adding parameters */
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("issue_id", issue_id));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("completed_by", USerId));
			nvps.add(new BasicNameValuePair("comments", comments));
			nvps.add(new BasicNameValuePair("reopen_id", reopen_id));
			Log.e("", "Params--------->" + nvps);
			// Parameters are sent URL-encoded, with values encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// SearchDataHandler receives the parse events; this method reads none of its results.
			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			// The whole body is collected as bytes and decoded once as UTF-8; the loop stops when
			// read returns 0 or -1.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				bytes.write(buffer, 0, bytes_read);
			}
			mSb1.append(bytes.toString("UTF-8"));
			// The decoded text is encoded back to UTF-8 bytes for the parser, so the parser sees
			// the same characters that are logged.
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
			mUpdateFailed = true;
		}
	}

	/* Issue accepted method */
	void issue_Accepted(String empid, String issue_id, String time,
			String USerId, String comments, String reopen_id) {
		// Same request and parse steps as issue_Completed, but under the issue_inprogress service
		// type and sending emp_id, time, issue_id and reopen_id.
		try {
			mUpdateFailed = false;
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=issue_inprogress");
			/* adding parameters */
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("issue_id", issue_id));
			nvps.add(new BasicNameValuePair("reopen_id", reopen_id));
			Log.e("", "Params--------->" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			// Each chunk is decoded on its own with the platform default charset, then the joined
			// text is encoded as UTF-8 for the parser.
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
			mUpdateFailed = true;
		}
	}

	/* Issue reply method */
	void issue_Reply(String empid, String issue_id, String time,
			String USerId, String comments, String reopen_id) {
		// Posts the comment under the issue_reply service type; the employee id goes out as
		// reply_by, and the comment is whatever newComment held when the task ran, which may be
		// empty.
		try {
			mUpdateFailed = false;
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=issue_reply");
			/* adding parameters */
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("reply_by", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("issue_id", issue_id));
			nvps.add(new BasicNameValuePair("reopen_id", reopen_id));
			nvps.add(new BasicNameValuePair("comments", comments));
			Log.e("", "Params--------->" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
			mUpdateFailed = true;
		}
	}

	/* Logout method */
	void logout(String empid, String time, String logid) {
		// Unlike the issue methods, this leaves mUpdateFailed alone; a failure only leaves
		// mLogoutResult unchanged.
		try {
			mSb1 = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://service.example/services/apg.php?servicetype=logout");
			/* adding parameters */
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("emp_id", empid));
			nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("logid", logid));
			Log.e("", "Params--------->" + nvps);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SearchDataHandler myExampleHandler = new SearchDataHandler();
			xr.setContentHandler(myExampleHandler);
			byte[] buffer = new byte[512];
			int bytes_read;
			while ((bytes_read = is.read(buffer, 0, buffer.length)) > 0) {
				mSb1.append(new String(buffer, 0, bytes_read));
			}
			xr.parse(new InputSource(new ByteArrayInputStream(mSb1.toString()
					.getBytes("UTF-8"))));
			Log.i(this.getClass().getSimpleName(),
					"XML data is:::" + mSb1.toString());
			// Copied from SearchDataHandler's static mLgoutStatus once parsing has finished.
			mLogoutResult = SearchDataHandler.mLgoutStatus;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					":Error in getting the  data::" + e.toString());
		}
	}

	/* timestamp */
	public String timestamp() {
		// Seconds since the epoch as a decimal string; the integer division drops the
		// milliseconds, so 12345678 ms becomes "12345".
		String ts;
		Long tsLong = System.currentTimeMillis() / 1000;
		ts = tsLong.toString();
		return ts;
	}

	/**
	 * Back closes this screen without starting another, returning to whatever activity is beneath
	 * it.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Shows a non-cancelable spinner for the accept and reply tasks. The key listener swallows a
	 * first search-key press and a long-pressed menu key, so neither acts while the spinner is up.
	 */
	void progressforAcceptIssue() {
		mProgressAcceptIssue = new ProgressDialog(ViewIssueHistoryDetails.this);
		mProgressAcceptIssue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressAcceptIssue.setMessage("Updating...");
		mProgressAcceptIssue.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
						.getRepeatCount() == 0)
						|| (keyCode == KeyEvent.KEYCODE_MENU && (event
								.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
					return true;
				} else {
					return false;
				}
			}
		});
		mProgressAcceptIssue.setCancelable(false);
		mProgressAcceptIssue.show();
	}

	/**
	 * Same as progressforAcceptIssue but stored in mProgressCompleteIssue and used only by
	 * Issue_Completed, so that task dismisses the dialog it showed.
	 */
	void progressforCompleteIssue() {
		mProgressCompleteIssue = new ProgressDialog(
				ViewIssueHistoryDetails.this);
		mProgressCompleteIssue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressCompleteIssue.setMessage("loading...");
		mProgressCompleteIssue.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
						.getRepeatCount() == 0)
						|| (keyCode == KeyEvent.KEYCODE_MENU && (event
								.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
					return true;
				} else {
					return false;
				}
			}
		});
		mProgressCompleteIssue.setCancelable(false);
		mProgressCompleteIssue.show();
	}

	class LogoutHelepr extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// USERID and LOGID fall back to "0" when they are not stored.
			logout(mPreference.getPreference("USERID", "0").toString().trim(),
					timestamp(), mPreference.getPreference("LOGID", "0")
							.toString().trim());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The null and isShowing checks cover the case where onDestroy has already dismissed
			// the spinner.
			if (mPostDialog_vihd != null && mPostDialog_vihd.isShowing()) {
				mPostDialog_vihd.dismiss();
			}
			// Only a result of 1 clears LOGINSTATUS and returns to MainActivity, finishing this
			// screen; any other value leaves the user here with no message.
			if (mLogoutResult == 1) {
				mPreference.savePreference_Boolean("LOGINSTATUS", false);
				Intent lout = new Intent(ViewIssueHistoryDetails.this,
						MainActivity.class);
				startActivity(lout);
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPostDialog_vihd = new ProgressDialog(ViewIssueHistoryDetails.this);
			mPostDialog_vihd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPostDialog_vihd.setMessage("Please wait...");
			mPostDialog_vihd.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
							.getRepeatCount() == 0)
							|| (keyCode == KeyEvent.KEYCODE_MENU && (event
									.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
						return true;
					} else {
						return false;
					}
				}
			});
			mPostDialog_vihd.setCancelable(false);
			mPostDialog_vihd.show();
		}
	}

	/**
	 * Sends the comment alone. The other two tasks also call its doInBackground directly, not
	 * through execute, so it then runs on their worker thread and its onPreExecute and
	 * onPostExecute never run there.
	 */
	class Issue_Reply extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Arguments are read from the selected row and the comment field when the task runs;
			// IDUSER falls back to "00" when not stored.
			issue_Reply(mPreference.getPreference("USERID", "0").toString()
					.trim(), mViewHistroyData.get(
					ViewIssueHistoryActivity.mID).get("id"), timestamp(),
					mPreference.getPreference("IDUSER", "00"),
					newComment.getText().toString().trim(),
					mViewHistroyData.get(ViewIssueHistoryActivity.mID).get(
							"reopen_id"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the spinner that onPreExecute showed through progressforAcceptIssue.
			if (mProgressAcceptIssue != null && mProgressAcceptIssue.isShowing()) {
				mProgressAcceptIssue.dismiss();
				mProgressAcceptIssue = null;
			}
			// On failure the user stays on this screen with the comment still typed. On success
			// the list screen is reopened with the original extras and this one finishes.
			if (mUpdateFailed) {
				Toast.makeText(ViewIssueHistoryDetails.this,
						"Something went wrong", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(ViewIssueHistoryDetails.this,
					ViewIssueHistoryActivity.class);
			i.putExtra("selectedValue", selectedValue);
			i.putExtra("propertyList", propertyList);
			startActivity(i);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressforAcceptIssue();
		}
	}

	/**
	 * Marks the issue in progress, then sends the reply, sharing the accept spinner with
	 * Issue_Reply.
	 */
	class Issue_Acceppted extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			issue_Accepted(mPreference.getPreference("USERID", "0").toString()
					.trim(), mViewHistroyData.get(
					ViewIssueHistoryActivity.mID).get("id"), timestamp(),
					mPreference.getPreference("IDUSER", "00"),
					newComment.getText().toString().trim(),
					mViewHistroyData.get(ViewIssueHistoryActivity.mID).get(
							"reopen_id"));
			/* Issue Reply, once the update went through: the reply task's call, run in this task */
			if (!mUpdateFailed) {
				// issue_Reply clears mUpdateFailed before its own request. So when the accept
				// succeeds, the flag seen in onPostExecute reflects the reply; when the accept
				// fails, the reply is skipped and the flag stays true.
				new Issue_Reply().doInBackground();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressAcceptIssue != null && mProgressAcceptIssue.isShowing()) {
				mProgressAcceptIssue.dismiss();
				mProgressAcceptIssue = null;
			}
			// Same outcome handling as Issue_Reply: a toast on failure, otherwise back to the list
			// screen with the original extras.
			if (mUpdateFailed) {
				Toast.makeText(ViewIssueHistoryDetails.this,
						"Something went wrong", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(ViewIssueHistoryDetails.this,
					ViewIssueHistoryActivity.class);
			i.putExtra("selectedValue", selectedValue);
			i.putExtra("propertyList", propertyList);
			startActivity(i);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressforAcceptIssue();
		}
	}

	/**
	 * Marks the issue completed, with IDUSER sent as completed_by, then sends the reply; it uses
	 * its own spinner, mProgressCompleteIssue.
	 */
	class Issue_Completed extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			issue_Completed(mPreference.getPreference("USERID", "0").toString()
					.trim(), mViewHistroyData.get(
					ViewIssueHistoryActivity.mID).get("id"), timestamp(),
					mPreference.getPreference("IDUSER", "00"),
					newComment.getText().toString().trim(),
					mViewHistroyData.get(ViewIssueHistoryActivity.mID).get(
							"reopen_id"));
			/* Issue Reply, once the update went through: the reply task's call, run in this task */
			if (!mUpdateFailed) {
				// As in Issue_Acceppted, a failed completion skips the reply, and a failed reply
				// alone still makes onPostExecute report an error.
				new Issue_Reply().doInBackground();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressCompleteIssue != null
					&& mProgressCompleteIssue.isShowing()) {
				mProgressCompleteIssue.dismiss();
				mProgressCompleteIssue = null;
			}
			if (mUpdateFailed) {
				Toast.makeText(ViewIssueHistoryDetails.this,
						"Something went wrong", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(ViewIssueHistoryDetails.this,
					ViewIssueHistoryActivity.class);
			i.putExtra("selectedValue", selectedValue);
			i.putExtra("propertyList", propertyList);
			startActivity(i);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressforCompleteIssue();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any spinner still showing, so no dialog stays attached to a destroyed window
		// when the activity ends while a task is running. Nulling the fields makes a later
		// onPostExecute skip its own dismiss.
		super.onDestroy();
		if (mPostDialog_vihd != null && mPostDialog_vihd.isShowing()) {
			mPostDialog_vihd.dismiss();
			mPostDialog_vihd = null;
		}
		if (mProgressAcceptIssue != null && mProgressAcceptIssue.isShowing()) {
			mProgressAcceptIssue.dismiss();
			mProgressAcceptIssue = null;
		}
		if (mProgressCompleteIssue != null
				&& mProgressCompleteIssue.isShowing()) {
			mProgressCompleteIssue.dismiss();
			mProgressCompleteIssue = null;
		}
	}
}
