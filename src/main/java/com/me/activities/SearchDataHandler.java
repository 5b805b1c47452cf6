/*
 * SAX handler for search and history replies. Each info element becomes a map of its name, phone,
 * parking, email, property and permit_no texts in mData. Each log element becomes a map of its
 * date, parking_type, parking_slot_no and property texts in mData_log. The lists themselves are
 * created when client and history start, so rows join the list opened by the latest such element.
 * The result attribute of a response or cpwd element lands in the static mLgoutStatus.
 */
package com.me.activities;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**<p>Title:SearchDataHandler</p>
 * <p>Feature:Get the Xml data for all service search and get the result</p>
 *
 */
public class SearchDataHandler extends DefaultHandler {
	
	/**
	 * Static fields outlive the parse and are shared by every instance; the last value written
	 * stays.
	 */
	public static  String mStatus=null;
	static String valid=null;
	static String ID=null;
	static int IssueResponce=0;
	public static int mLgoutStatus=0;
	
	/**
	 * Null until the first startElement, which replaces it with a fresh buffer at every element
	 * start.
	 */
	private StringBuffer mNodeData = null;
	private Hashtable<String, String> mHashtable = null;
	public ArrayList<Hashtable<String, String>> mData = null;
	public ArrayList<Hashtable<String, String>> mData_log = null;
	private Hashtable<String, String> mHashtable_log= null;
	public ArrayList<String> mSid =new ArrayList<String>();
	public ArrayList<String> mSData =new ArrayList<String>();
	/**
	 * True between a log start and its end, so a property element then goes to the log map instead
	 * of the info map.
	 */
	boolean mFindLog = false;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		try {
			mNodeData.append(ch, start, length);

		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("name"))
		{
					Log.e("", "----------->node value end------------------>" + mNodeData.toString());
					// Each child's text is trimmed and the buffer cleared, so the next field
					// starts empty.
					mHashtable.put(localName, mNodeData.toString().trim());
					mNodeData.setLength(0);
		}
		
		if (localName.equals("phone"))
		{
				mHashtable.put(localName, mNodeData.toString().trim());
				mNodeData.setLength(0);
		}
		if (localName.equals("Resident_Parking"))
		{
				mHashtable.put(localName, mNodeData.toString().trim());
				mNodeData.setLength(0);
		}
		if (localName.equals("Guest_Visitor_Parking"))
		{
				mHashtable.put(localName, mNodeData.toString().trim());
				mNodeData.setLength(0);
		}
		
		if (localName.equals("email"))
		{
					Log.e("", "----------->node value end------------------>" + mNodeData.toString());
					mHashtable.put(localName, mNodeData.toString().trim());
					mNodeData.setLength(0);
		}
		
		
		if (localName.equals("property"))
		{
			if (mFindLog) {
				mHashtable_log.put(localName, mNodeData.toString().trim());
				mNodeData.setLength(0);
			} else {
						mHashtable.put(localName, mNodeData.toString().trim());
						mNodeData.setLength(0);
			}
		}
		if (localName.equals("permit_no"))
		{
					Log.e("", "----------->node value end------------------>" + mNodeData.toString());
					mHashtable.put(localName, mNodeData.toString().trim());
					mNodeData.setLength(0);
		}	
				
		// The map is added when info closes; the next info start creates a new map, so rows never
		// share one.
		if (localName.equals("info"))
		{
					mData.add(mHashtable);
		}
		
		if (localName.equals("date"))
		{
			Log.e("", "----------->node value end------------------>"
					+ mNodeData.toString());
			mHashtable_log.put(localName, mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		if (localName.equals("log"))
		{
			mData_log.add(mHashtable_log);
			// Clearing mFindLog sends later property elements back to the info map.
			mFindLog = false;
		}
		
		if (localName.equals("parking_type"))
		{
			Log.e("", "----------->node value end------------------>"+ mNodeData.toString());
			mHashtable_log.put(localName, mNodeData.toString().trim());
			mNodeData.setLength(0);
		}
		if (localName.equals("parking_slot_no"))
		{
			Log.e("", "----------->node value end------------------>"+ mNodeData.toString());
			mHashtable_log.put(localName, mNodeData.toString().trim());
			mNodeData.setLength(0);
		}	
		
		if (localName.equals("history"))
		{
		
					
		}		
		Log.e("", "-------->DATA---------->" + mData);
		Log.e("", "-------->mHashtable_log---------->" + mHashtable_log);
		Log.e("", "-------->mData_log---------->" + mData_log);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// A new buffer at each start drops text that came before a child element, such as
		// whitespace inside info.
		mNodeData = new StringBuffer();
		if (localName.equals("info")) {
					mHashtable = new Hashtable<String, String>();
					// The id attribute is logged but not stored in the map.
					Log.e("", "----------->node value--------->"+ attributes.getValue("id"));
		}
		if (localName.equals("history")) {
			mData_log = new ArrayList<Hashtable<String, String>>();
		}
		if (localName.equals("client")) {
					mData = new ArrayList<Hashtable<String, String>>();
		}
		if (localName.equals("log")) {
					mHashtable_log = new Hashtable<String, String>();
					mFindLog = true;
		}
		if (localName.equals("response")) {
			// Parsed as an int; a non-numeric result throws NumberFormatException out of the
			// parse.
			mLgoutStatus=Integer.parseInt(attributes.getValue("result").toString().trim());
		}
		if (localName.equals("cpwd")) {
			mLgoutStatus=Integer.parseInt(attributes.getValue("result").toString().trim());
		}
	}

}
