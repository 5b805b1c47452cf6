/*
 * Parses an XML issue list with SAX into per-issue Hashtables and per-issue comment maps.
 * startElement clears the text buffer and opens containers: issues creates mData, issue creates a
 * Hashtable seeded with its id attribute plus a new comment map, and comment creates a Comment
 * registered under its id. characters gathers text, and endElement copies it into the current
 * Hashtable or Comment by element name. Element order matters: issues before issue, issue before
 * its comments, and a comment before its time, commentby and notes.
 */
package com.me.activities;

import android.util.Log;

import com.raltaren.constants.MHConstants;
import com.raltaren.model.Comment;
import com.raltaren.model.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ViewHistoryHandler extends DefaultHandler {
	public static String mStatus = null;
	static String valid = null, mNotificationCount = null;
	static int IssueResponce = 0;
	public static int mLogId = 0;
	/**
	 * Reset at every start tag, so at an end tag it holds only the text since the latest opening
	 * tag, which for a leaf element is its own text.
	 */
	private StringBuffer mNodeData = null;
	private Comment comment;
	private Issue issue;
	private Hashtable<String, String> mHashtable = null;
	private Hashtable<String, String> cHashtable = null;
	/**
	 * Null until an issues element starts; each closed issue is appended here in document order.
	 */
	public ArrayList<Hashtable<String, String>> mData = null;
	public ArrayList<Hashtable<String, String>> cData = null;
	public ArrayList<String> mSid = new ArrayList<String>();
	public ArrayList<String> mSData = new ArrayList<String>();
	public Hashtable<String, String> mPArkingRules = new Hashtable<String, String>();
	/**
	 * Maps comment id to Comment for the current issue and is shared into
	 * MHConstants.commentModel.
	 */
	HashMap<String, Comment> commentModel;
	

	/**
	 * SAX may deliver one element's text in several calls, so the text is appended; errors are
	 * logged and parsing continues.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			mNodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..."
					+ e.toString());
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Each listed element stores its trimmed text under its own name; a repeated element
		// within one issue overwrites the earlier value.
		if (localName.equals("status")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("category")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("plateno")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}

		if (localName.equals("attach1")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("attach2")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("subcatname")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("subcatnames")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			// Replace every '^' with '&'
			while (mNodeData.toString().contains("^")) {
				int nIndexStart = mNodeData.toString().indexOf("^");
				mNodeData.replace(nIndexStart, nIndexStart + 1, "&");
			}
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("date_inside")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("by")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("date")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("description")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("issue_id")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}
		if (localName.equals("reopen_id")) {
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable.put(localName.toString().trim(), mNodeData.toString()
					.trim());
		}

		// Comment fields are stored untrimmed and always go to the most recently started Comment.
		if (localName.equals("time")) {
			comment.setTime((mNodeData.toString()));
		}
		if (localName.equals("commentby")) {
			comment.setBy((mNodeData.toString()));
		}
		if (localName.equals("notes")) {
			comment.setNotes((mNodeData.toString()));
		}
		// The Hashtable is added only when the issue closes, so its entries are complete by then.
		if (localName.equals("issue")) {
			mData.add(mHashtable);
		}
		Log.e("", "-------->DATA---------->" + mData);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mNodeData = new StringBuffer();
		if (localName.equals("issue")) {
			// A fresh map per issue keeps comments of different issues apart.
			commentModel = new HashMap<String, Comment>(0);
			mHashtable = new Hashtable<String, String>();
			mHashtable.put("id", attributes.getValue("id"));
			issue = new Issue();
			issue.setIssue_id(attributes.getValue("id"));
		}
		if (localName.equals("issues")) {
			mData = new ArrayList<Hashtable<String, String>>();
		}
		if (localName.equals("comment")) {
			comment = new Comment();
			comment.setCommentId(attributes.getValue("id"));

			// A duplicate comment id replaces the earlier Comment. Putting the same map under the
			// issue id again keeps MHConstants pointing at the current issue's map.
			commentModel.put(attributes.getValue("id"), comment);
			MHConstants.commentModel.put(issue.getIssue_id(), commentModel);
		}
		

	}
}
