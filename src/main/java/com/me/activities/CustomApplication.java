/*
 * Keeps, per activity class, the async tasks still running, so that a rotated activity can rebind
 * to them. Tasks register and unregister themselves. Activities call detach when going away and
 * attach when re-created.
 */
package com.me.activities;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: keeps the running CustomAsyncTasks of each activity, so that an activity that
 * is re-created (on rotation) gets its tasks back.
 */
public class CustomApplication extends Application {

	/**
	 * Keyed by class name rather than by instance, because the re-created activity is a new object
	 * of the same class.
	 */
	private final HashMap<String, List<CustomAsyncTask<?, ?, ?>>> mTasks = new HashMap<String, List<CustomAsyncTask<?, ?, ?>>>();

	void addTask(Activity activity, CustomAsyncTask<?, ?, ?> task) {
		String key = activity.getClass().getName();
		if (!mTasks.containsKey(key))
			mTasks.put(key, new ArrayList<CustomAsyncTask<?, ?, ?>>());
		mTasks.get(key).add(task);
	}

	void removeTask(CustomAsyncTask<?, ?, ?> task) {
		// A task does not know its key, so it is removed from every list; lists left empty stay in
		// the map.
		for (List<CustomAsyncTask<?, ?, ?>> tasks : mTasks.values())
			tasks.remove(task);
	}

	public void detach(Activity activity) {
		List<CustomAsyncTask<?, ?, ?>> tasks = mTasks.get(activity.getClass().getName());
		if (tasks != null)
			for (CustomAsyncTask<?, ?, ?> task : tasks)
				task.setActivity(null);
	}

	public void attach(Activity activity) {
		List<CustomAsyncTask<?, ?, ?>> tasks = mTasks.get(activity.getClass().getName());
		if (tasks != null)
			for (CustomAsyncTask<?, ?, ?> task : tasks)
				task.setActivity(activity);
	}

}
