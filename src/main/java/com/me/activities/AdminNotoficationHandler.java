/*
 * SAX handler that turns a notifications reply into a list of string maps, one per notification
 * element. startElement records the root's attributes and opens a map whose first key is id.
 * endElement files each child's trimmed text under its local name and appends the finished map to
 * mData. Text gathers across characters calls in one buffer, which both callbacks clear at every
 * element boundary.
 */
package com.me.activities;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the notifications reply: &lt;notifications count=".." attachement=".."&gt; with
 * &lt;notification id=".."&gt; rows, whose children become the keys of each row's Hashtable.
 */
public class AdminNotoficationHandler extends DefaultHandler {
	/**
	 * Static, so every handler instance shares them and the last reply parsed wins.
	 */
	static String mNotificationCount = null, attachement = null;
	private StringBuffer mNodeData = new StringBuffer();
	private Hashtable<String, String> mHashtable = null;
	public ArrayList<Hashtable<String, String>> mData = new ArrayList<Hashtable<String, String>>();

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mNodeData.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mNodeData.setLength(0);
		if (localName.equals("notifications")) {
			mNotificationCount = attributes.getValue("count");
			attachement = attributes.getValue("attachement");
		}
		if (localName.equals("notification")) {
			mHashtable = new Hashtable<String, String>();
			mHashtable.put("id", attributes.getValue("id"));
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("notification")) {
			mData.add(mHashtable);
			mHashtable = null;
		} else if (mHashtable != null) {
			mHashtable.put(localName, mNodeData.toString().trim());
		}
		mNodeData.setLength(0);
	}
}
