/*
 * Keeps a user's shift session in the "savestatus" preference file and a login string in
 * "makelogin". saveStatus records the user id, time marks and three status flags; later,
 * prepareStatus compares the saved id and time marks with the current user and clock and rewrites
 * loginstatus as 1 or 2. The other methods read or overwrite single flags in the same file, so the
 * status seen by getLogStatus depends on which of them ran last.
 */
package com.raltaren.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AlertPreference {

	/**
	 * SharedPreferences and Editor to load and save the Status
	 */
	private SharedPreferences statusPrefs;
	private SharedPreferences.Editor editor;
	
	private SharedPreferences loginPrefs;
	private SharedPreferences.Editor userEditor;
	ApplicationPreferences mPreference=null;
	
	String uid,shuid;
	/**
	 * Constructor to initialize SharedPreferences and Editor
	 */
	public AlertPreference(Context ctx) {
		// Two separate files: session times and flags go to "savestatus", and only the login
		// string goes to "makelogin".
		statusPrefs	= ctx.getSharedPreferences("savestatus", Context.MODE_PRIVATE);
		loginPrefs	= ctx.getSharedPreferences("makelogin", Context.MODE_PRIVATE);
		mPreference=new ApplicationPreferences(ctx);
		// The current user id is read once, with "0" when none is stored; prepareStatus compares
		// against this captured value, so a USERID saved after construction is not seen by this
		// instance.
		uid=mPreference.getPreference("USERID","0");
	}
	
	/**
	 * Saves the status in Shared Preference's File
	 */
	public int saveStatus(String uid ,long loginmilli, long plus5Hours, long plus7Hours, long plus8Hours, long logouttime, int LOGSATATUS, int LUNCHSTATUS, int SHIFTSTATUS) {
		// Returns 1 only after commit finishes; any exception on the way is swallowed and leaves
		// 0.
		int result = 0;

		try {
			
			shuid=statusPrefs.getString("uid",null);
			
			editor	= statusPrefs.edit();
			editor.putString("uid", uid);
			editor.putLong("current", loginmilli);
			editor.putLong("five", plus5Hours);
			editor.putLong("seven", plus7Hours);
			editor.putLong("eight", plus8Hours);
			editor.putLong("ten", logouttime);
			editor.putInt("loginstatus", LOGSATATUS);
			editor.putInt("lunchstatus", LUNCHSTATUS);
			editor.putInt("shiftstatus", SHIFTSTATUS);
			// commit writes synchronously, so all nine values are on disk together before result
			// becomes 1.
			editor.commit();

			result = 1;
		}
		catch(Exception e) {

		}

		return result;
	}
	
	public int logStatus(String log){
		
		editor	= statusPrefs.edit();
		// Integer.parseInt throws NumberFormatException for a non-numeric string; prepareStatus
		// only passes "1" or "2".
		editor.putInt("loginstatus", Integer.parseInt(log));
		editor.commit();
		return 0;
	}
	
	public int logOutStatus(){
		return 0;
	}
	
	public int getLogStatus(){
		int logStatus=0;
		// With no saved loginstatus the method returns 1, the same value prepareStatus writes when
		// no session is stored.
		if (statusPrefs.contains("loginstatus")) {
			logStatus=statusPrefs.getInt("loginstatus", 0);
		}
		else{
			logStatus=1;
		}
		return logStatus;
	}
	
	public int lunchBangStatus(int status){
		
		editor	= statusPrefs.edit();
		editor.putInt("lunchstatus", status);
		editor.commit();
		return 0;
	}
	
	public int shiftBangStatus(int status){
		
		editor	= statusPrefs.edit();
		editor.putInt("shiftstatus", status);
		editor.commit();
		return 0;
	}
	
	public int getShiftBangStatus(){
		int shiftStatus;
		// Returns 0 when no shift status has been saved.
		shiftStatus=statusPrefs.getInt("shiftstatus", 0);
		return shiftStatus;
	}
	
	public int getLunchBangStatus(){
		int lunchStatus;
		lunchStatus=statusPrefs.getInt("lunchstatus", 0);
		return lunchStatus;
	}
	
	/**
	 * Loads saved status from Shared Preferences file
	 */
	public void prepareStatus() {

		// Decision example: saved eight = 08:00+8h = 16:00, ten = 18:00. At 15:00 loginstatus
		// becomes 2; at 17:00 it becomes 2 unless shiftstatus is 1, in which case it stays as
		// stored; at 19:00 it becomes 1.
		shuid=statusPrefs.getString("uid",null);
		long logouttime;
		if (statusPrefs.contains("current")) {

			long logintime=System.currentTimeMillis();

			long plus8Hours = statusPrefs.getLong("eight", 0);
			logouttime = statusPrefs.getLong("ten", 0);
			
			// A missing saved id gives shuid null, and equalsIgnoreCase(null) is false, so that
			// case falls to status 1 like a different user.
			if (uid.equalsIgnoreCase(shuid)) {
				if (logintime<plus8Hours) {
					logStatus("2");
				}
				else if(logintime<logouttime){
					// Shift status 1 leaves loginstatus unchanged rather than setting it to 2.
					if (getShiftBangStatus()==1) {
						
					}else{
						logStatus("2");
					}
					
				}
				else{
					logStatus("1");
				}	
			}else {
				logStatus("1");
			}
			
		}
		else
			logStatus("1");

	}
	
	/**
	 * Saving the Login Status
	 */
	public void saveLoginStatus(String log) {
		// Written to the "makelogin" file, apart from the session values that saveStatus keeps.
		userEditor	= loginPrefs.edit();
		userEditor.putString("status", log);
		userEditor.commit();
	}

}
