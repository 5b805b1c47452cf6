/*
 * Reuses its parent's notifications parsing unchanged, under another type.
 */
package com.me.activities;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The same notifications reply, read for a property's list.
 */
public class AdminNotificationHandlerForPropert extends AdminNotoficationHandler {
	/**
	 * Initialized after the parent's field initializer runs, so this is the same list object as
	 * mData, not a copy.
	 */
	public ArrayList<Hashtable<String, String>> mData_property = mData;
}
