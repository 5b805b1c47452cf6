/*
 * SAX content handler that gathers text and attributes from a server XML reply. characters appends
 * element text to one buffer, and endElement takes that text for a few element names and clears
 * the buffer. Values from the user and response elements go into static fields, so they outlive
 * the handler and each parse overwrites them. Subcategory and rule data stay in the instance's
 * lists and map.
 */
package com.me.activities;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataHandler extends DefaultHandler {

	
	public static String mStatus = null;
	static String valid = null;
	static String code = null;
	static String ID = null;
	static String time = null;
	static int IssueResponce=0;
	public static int mLogId = 0;
	private StringBuffer mNodeData = new StringBuffer();
	private Hashtable<String, String> mHashtable=null;
	
	public ArrayList<Hashtable<String, String>> mData=null;

	public ArrayList<String> mSid = new ArrayList<String>();
	public ArrayList<String> mSData = new ArrayList<String>();
	
	
	/**
	 * Keyed by element name, so a later text or attachment element replaces the earlier value.
	 */
	public Hashtable<String, String> mPArkingRules = new Hashtable<String, String>();
	
	

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {

		try {
			// Lets write the value of the Element into our StringBuffer-Object
			mNodeData.append(ch, start, length);
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..."
					+ e.toString());
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName.equals("user")) {
			
			
			Log.e("", "----------->node value end------------------>" + mNodeData.toString());
			
		}
		// Only this element and text, attachment2 and attachment clear the buffer; text from any
		// other element stays and is joined to the next captured value.
		if (localName.equals("subcategory")) {
			mSData.add("" + mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		
		// Rule texts and attachments carry '&' encoded as '^'
		if (localName.equals("text")) {
			// Swaps each '^' for '&' one at a time, e.g. "a^b^c" becomes "a&b&c".
			while(mNodeData.toString().contains("^"))
			{
				int nIndexStart = mNodeData.toString().indexOf("^");
				mNodeData.replace(nIndexStart,nIndexStart+1,"&");
			}
			mPArkingRules.put(localName.toString().trim(),mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		
		
		if (localName.equals("attachment2")) {
			while(mNodeData.toString().contains("^"))
			{
				int nIndexStart = mNodeData.toString().indexOf("^");
				mNodeData.replace(nIndexStart,nIndexStart+1,"&");
			}
			mPArkingRules.put(localName.toString().trim(), mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		
		if (localName.equals("attachment")) {
			while(mNodeData.toString().contains("^"))
			{
				int nIndexStart = mNodeData.toString().indexOf("^");
				mNodeData.replace(nIndexStart,nIndexStart+1,"&");
			}
			mPArkingRules.put(localName.toString().trim(), mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		
		Log.e("", "-------->DATA---------->" + mSData);
		Log.e("", "-------->mPArkingRules---------->" + mPArkingRules);
	} 

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if (localName.equals("user"))
		{
			Log.e("", "----------->node value for code--------->" + attributes.getValue("code"));
			Log.e("", "----------->node value--------->" + attributes.getValue("valid"));
			Log.e("", "----------->node value--------->" + attributes.getValue("logid"));
			valid = attributes.getValue("valid");
			code = attributes.getValue("code");
			ID = attributes.getValue("id");
			// A missing or non-numeric logid makes parseInt throw, which ends the parse.
			mLogId=Integer.parseInt(attributes.getValue("logid"));
			time = attributes.getValue("logintime");
		}
		
	 // endsWith matches any element name ending in cpwd.
	 if (localName.endsWith("cpwd")) {
		Log.e("", "----------->node value result for change password--------->" + attributes.getValue("result"));
	}
			
			if (localName.equals("subcategories")) {
			}
			if (localName.equals("subcategory")) {
				Log.e("", "----------->node value--------->" + attributes.getValue("sid"));
				// sid is added when the element opens and its text when it closes, so mSid and
				// mSData line up by index.
				mSid.add(attributes.getValue("sid"));
								Log.e("", "----------->ArrayList value--------->" + mSid);
			}
			
			if(localName.equals("response"))
			{
				// Holds the result of the last response element in a static field, readable after
				// the parse.
				IssueResponce=Integer.parseInt(attributes.getValue("result").toString().trim());
			}
			if(localName.equals("rules"))
			{
				
			}

	}
	
	
}
