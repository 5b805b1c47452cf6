/*
 * Reacts to alarm broadcasts by their "value" extra: "shift" opens ShiftAlert, "lunch" shows a
 * long toast, and any other value or a missing extra does nothing.
 */
package com.me.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receives the "alarm" broadcasts of the shift and lunch alarms.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String value = intent.getStringExtra("value");
		if ("shift".equals(value))
		{
			// NEW_TASK is needed because a receiver's context is not an activity.
			context.startActivity(new Intent(context, ShiftAlert.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		else if ("lunch".equals(value))
		{
			Toast.makeText(context, R.string.lunchbreak, Toast.LENGTH_LONG).show();
		}
	}
}
