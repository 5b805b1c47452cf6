/*
 * Keeps in-memory state in one shared instance that other classes reach through
 * getApplicationStatus. It holds a property id with a visibility flag, several lists of
 * notification and history rows, a notification count, an employee id, a reopen id and an
 * attachment flag. Nothing is persisted, so all values return to their defaults when the process
 * restarts.
 */
package com.raltaren.model;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationStatus {
	
	/**
	 * Created on the first getApplicationStatus call and kept for the life of the process.
	 */
	private static ApplicationStatus mApplicationStatus = null;
	
	private boolean mPropertyVisibleStatus = false;
	private String mPropertyId = null;
	
	/**
	 * Each row is a Hashtable of string fields; the list stays null until a setter supplies one,
	 * so readers must check for null.
	 */
	private ArrayList<Hashtable<String, String>> mAdminNotificationDetails=null;
	
	/**
	 * Count is kept as text, exactly as set.
	 */
	private String mAdminNotifCount=null;
	
	private ArrayList<Hashtable<String, String>> mNotificatinPersonDetails=null;
	
	private ArrayList<Hashtable<String, String>> mNotificatinHistoryDetails=null;
	
	private String empId=null;


	private String reopen_id=null;
	/**
	 * Starts false until setAttachment is called.
	 */
	private boolean attachment=false;
	
	public boolean isAttachment() {
		return attachment;
	}

	public void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	public String getReopen_id() {
		return reopen_id;
	}

	public void setReopen_id(String reopen_id) {
		this.reopen_id = reopen_id;
	}

	/**
	 * Null until setmViewHistory stores a list.
	 */
	private ArrayList<Hashtable<String, String>> mViewHistory=null;
	
	public ArrayList<Hashtable<String, String>> getmViewHistory() {
		return mViewHistory;
	}

	public void setmViewHistory(ArrayList<Hashtable<String, String>> mViewHistory) {
		// The caller's list reference is stored, so later changes to that list are visible through
		// the getter.
		this.mViewHistory = mViewHistory;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public ArrayList<Hashtable<String, String>> getmNotificatinPersonDetails() {
		return mNotificatinPersonDetails;
	}

	public void setmNotificatinPersonDetails(
			ArrayList<Hashtable<String, String>> mNotificatinPersonDetails) {
		this.mNotificatinPersonDetails = mNotificatinPersonDetails;
	}

	public ArrayList<Hashtable<String, String>> getmNotificatinHistoryDetails() {
		return mNotificatinHistoryDetails;
	}

	public void setmNotificatinHistoryDetails(
			ArrayList<Hashtable<String, String>> mNotificatinHistoryDetails) {
		this.mNotificatinHistoryDetails = mNotificatinHistoryDetails;
	}

	public String getmAdminNotifCount() {
		return mAdminNotifCount;
	}

	public void setmAdminNotifCount(String mAdminNotifCount) {
		this.mAdminNotifCount = mAdminNotifCount;
	}

	/**
	 * @return the applicationStatus
	 */
	public static ApplicationStatus getApplicationStatus() {
		// Lazy creation: the first caller builds the instance and every later call returns that
		// same object.
		if (mApplicationStatus == null) {
			mApplicationStatus = new ApplicationStatus();
		
	}

		return mApplicationStatus;
}

	/**
	 * @return the mPropertyVisibleStatus
	 */
	public boolean ismPropertyVisibleStatus() {
		return mPropertyVisibleStatus;
	}

	/**
	 * @param mPropertyVisibleStatus the mPropertyVisibleStatus to set
	 */
	public void setmPropertyVisibleStatus(boolean mPropertyVisibleStatus) {
		this.mPropertyVisibleStatus = mPropertyVisibleStatus;
	}

	/**
	 * @return the mPropertyId
	 */
	public String getmPropertyId() {
		return mPropertyId;
	}

	/**
	 * @param mPropertyId the mPropertyId to set
	 */
	public void setmPropertyId(String mPropertyId) {
		this.mPropertyId = mPropertyId;
	}

	public ArrayList<Hashtable<String, String>> getmAdminNotificationDetails() {
		return mAdminNotificationDetails;
	}

	public void setmAdminNotificationDetails(
			ArrayList<Hashtable<String, String>> mAdminNotificationDetails) {
		this.mAdminNotificationDetails = mAdminNotificationDetails;
	}
	

}
