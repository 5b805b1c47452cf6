/*
 * Answers the boot-completed broadcast by starting GpsUpdateService again and again through
 * AlarmManager. Any other action is ignored, and a failure is only printed.
 */
package com.me.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootReciver  extends BroadcastReceiver {
	
	private static final int alarmint = 101;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
	        // Set the alarm here.
			try{
				Intent i = new Intent(context, GpsUpdateService.class);
				PendingIntent pendingIntent = PendingIntent.getService(context, alarmint, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pendingIntent);
				// INTERVAL_HOUR/90 is 3,600,000/90 = 40,000 ms. Starting at the current elapsed
				// time makes the first run due at once, and the inexact mode lets the system shift
				// each run.
				am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR/90, pendingIntent);
			}
			catch(Exception e)
			{
				System.err.println(e.toString());
			}
	    }
	}
}
