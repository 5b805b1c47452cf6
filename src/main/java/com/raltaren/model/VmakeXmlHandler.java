package com.raltaren.model;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for vmake elements. Each one adds a Vmake and its text to the caller's lists, so
 * both lists stay index-aligned.
 */
public class VmakeXmlHandler extends DefaultHandler {

    private String TAG = "MyXMLHandler";
    /**
     * Array lists for vmakes and their names
     */
    private ArrayList<Vmake> vmakes; //array object
    private ArrayList<String> vmakenames; //array object
    /**
     * Variable to manipulate between the elements in the xml
     */
    Boolean currentElement = false;
    /**
     * Variable for the current value in the string format
     */
    String currentValue = null;

    /**
     * Object for the vmake class
     */
    private Vmake currentVmake;

    /**
     * Buffer required for storing the node data in the xml
     */
    private StringBuffer mNodeData = null;

    /**
     * Constructor for the parsing vmake
     *
     * @param vmakeList
     * @param vmakeNames
     */
    public VmakeXmlHandler(ArrayList<Vmake> vmakeList, ArrayList<String> vmakeNames) {
        this.vmakes = vmakeList;
        this.vmakenames = vmakeNames;
    }

    /***
     * Called when the element starts in the xml file
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        currentElement = true;
        mNodeData = new StringBuffer();
        Log.d(TAG, "uri--" + uri);
        Log.d(TAG, "localName--" + localName);
        Log.d(TAG, "qName--" + qName);
        Log.d(TAG, "attributes--" + attributes);
        if (localName.equals("vmakes")) {

        } else if (localName.equals("vmake")) {
            // The attribute value is read but not stored; the make name comes from the element
            // text instead.
            attributes.getValue("vmake");

            // A fresh Vmake is made for each element and filled in endElement.
            currentVmake = new Vmake();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentElement = false;
        if (localName.equalsIgnoreCase("vmake")) {
            // mBuffer is the same object as mNodeData, so the replacement edits it in place: "A^B"
            // becomes "A&B".
            StringBuffer mBuffer = mNodeData;

            int nIndexStart = 0;
            // '^' stands for '&' in the node text
            while (mBuffer.toString().contains("^")) {
                nIndexStart = mBuffer.toString().indexOf("^");
                mBuffer.replace(nIndexStart, nIndexStart + 1, "&");
            }
            Log.e("", "vmake current value" + mBuffer.toString());

            currentVmake.setVmake(mBuffer.toString());

            vmakenames.add(mBuffer.toString());
            this.vmakes.add(currentVmake);

        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Every characters() call up to the end tag adds its chunk, so text split across chunks is
        // kept whole.
        if (currentElement) {

            currentValue = new String(ch, start, length);
            mNodeData.append(ch, start, length);
        }

    }


}
