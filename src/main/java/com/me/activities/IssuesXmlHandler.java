/*
 * SAX handler that fills two caller-owned lists while an XML reply is parsed. Each property
 * element starts a new Property whose id comes from its id attribute. Each closing issue element
 * gives the current Property its collected text as name, appends that text to the type list and
 * appends the Property to the issue list. The lists are only appended to, never cleared, so the
 * caller reads the results after parse returns.
 */
package com.me.activities;

import android.util.Log;

import com.raltaren.model.Property;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IssuesXmlHandler extends DefaultHandler {
	private ArrayList<String> issuetypes ;
	private ArrayList<Property> issues ;
	private String TAG = "MyXMLHandler";
	private Property currentIssue;
	Boolean currentElement = false;
	String currentValue = null;
	
	public IssuesXmlHandler(ArrayList<String> issuetypelist,ArrayList<Property> issuelist) {
		issues =issuelist;
		issuetypes =issuetypelist;
			      
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	throws SAXException {
		currentElement = true; 
		currentValue = "";
        Log.d(TAG, "uri--"+uri);
        Log.d(TAG,"localName--"+ localName);
        Log.d(TAG, "qName--"+qName);
        Log.d(TAG, "attributes--"+attributes);

		if (localName.equals("properties")) {
		} else if (localName.equals("property")) {
			String attr = attributes.getValue("id");
			currentIssue = new Property();
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric id, which
			// aborts the whole parse.
			currentIssue.setId(Integer.parseInt(attr));
		} 
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		currentElement = false;
		/** set value */
		if (localName.equalsIgnoreCase("issue")) {
			currentIssue.setName(currentValue);
			issuetypes.add(currentValue);
			issues.add(currentIssue);
		}
     
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		if (currentElement) {
			// SAX may deliver one element's text in several chunks, so the chunks are concatenated
			// until endElement.
			currentValue = currentValue + new String(ch, start, length);
		}
		
	}

}
