/*
 * AsyncTask base that registers with CustomApplication before it runs and unregisters on finish or
 * cancel, so that mActivity can be swapped while it runs. setActivity replaces mActivity and fires
 * onActivityDetached for null or onActivityAttached otherwise.
 */
package com.me.activities;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * An AsyncTask that belongs to an Activity: CustomApplication detaches it when the activity goes
 * and attaches it to the activity that takes its place.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * Null between a detach and the next attach.
	 */
	protected Activity mActivity;
	private final CustomApplication mApp;

	public CustomAsyncTask(Activity activity) {
		mActivity = activity;
		mApp = (CustomApplication) activity.getApplication();
	}

	void setActivity(Activity activity) {
		mActivity = activity;
		if (activity == null)
			onActivityDetached();
		else
			onActivityAttached();
	}

	protected abstract void onActivityDetached();

	protected abstract void onActivityAttached();

	@Override
	protected void onPreExecute() {
		// Runs on the main thread before doInBackground, keyed by the activity current at that
		// moment.
		mApp.addTask(mActivity, this);
	}

	@Override
	protected void onPostExecute(Result result) {
		mApp.removeTask(this);
	}

	@Override
	protected void onCancelled() {
		mApp.removeTask(this);
	}

}
