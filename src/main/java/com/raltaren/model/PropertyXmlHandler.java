package com.raltaren.model;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the caller's lists. Each property element adds one Property and one name,
 * so properties and propertyNames stay index-aligned.
 */
public class PropertyXmlHandler extends DefaultHandler{
	
	
	private String TAG ="MyXMLHandler";
	/**
	 * Array list for properties, its id and its list of properties
	 */
	private ArrayList<Property>properties; //array object
	private ArrayList<String>propertyNames; //array object
	/**
	 * Variable to manipulate between the elements in the xml
	 */
	Boolean currentElement = false;
	/**
	 * Variable for the current value in the string format
	 */
	String currentValue = null;
	//for the id
	public ArrayList<String>propertyId = new ArrayList<String>();
	
	/**
	 * Object for the property class
	 */
	private Property currentProperty;
	
	/**
	 * Buffer required for storing the node data in the xml
	 */
	private StringBuffer mNodeData =null;
	/**
	 * Constructor for the parsing property
	 * @param properties
	 * @param propertyNames
	 */
	public PropertyXmlHandler(ArrayList<Property> properties,ArrayList<String> propertyNames){
		this.properties = properties;
		this.propertyNames = propertyNames;
	}
	
	/***
	 * Called when the element starts in the xml file
	 */
	@Override
	public void startElement(String uri,String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		mNodeData = new StringBuffer();
		Log.d(TAG,"uri--"+uri);
		Log.d(TAG,"localName--"+localName);
		Log.d(TAG,"qName--"+qName);
		Log.d(TAG,"attributes--"+attributes);
	if(localName.equals("properties")){
		
	}	else if(localName.equals("property")){
			// propertyId keeps the raw attribute text. parseInt needs a decimal integer and throws
			// on a missing or non-numeric id.
			String attr=attributes.getValue("id");
			
			currentProperty = new Property();
			currentProperty.setId(Integer.parseInt(attr));
			propertyId.add(attr);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		currentElement = false;
		if (localName.equalsIgnoreCase("property")){
			// mBuffer is the same object as mNodeData, so the replacement edits it in place: "A^B"
			// becomes "A&B".
			StringBuffer mBuffer = mNodeData;
			
			int nIndexStart=0;
			// '^' stands for '&' in the node text
			while(mBuffer.toString().contains("^"))
			{
				nIndexStart=mBuffer.toString().indexOf("^");
				mBuffer.replace(nIndexStart,nIndexStart +1,"&");
			}
			Log.e("","property current value"+mBuffer.toString());
			
			currentProperty.setName(mBuffer.toString());
			
			propertyNames.add(mBuffer.toString());
			this.properties.add(currentProperty);

		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Every characters() call up to the end tag is appended, so text delivered in several
		// chunks is kept whole.
		if (currentElement) {
			
			currentValue = new String(ch, start, length);
			mNodeData.append(ch, start, length);
		}

	}

}
