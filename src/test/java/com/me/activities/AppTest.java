/*
 * Base class for the app's Robolectric tests. It starts one test server per test class, uses a
 * custom runner, and offers helpers that drive the main looper until a condition holds, follow
 * activity starts and log in through the real login screen. Asynchronous app work is waited out by
 * polling: waitFor idles the main looper, and endTasks runs after each test until the AsyncTask
 * pool is idle.
 */
package com.me.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppServer;

/** Shared steps of the app's tests: the stand-in server for each class, waiting, logging in. TLS is the JVM's
 * (Conscrypt off), which trusts the stand-in's certificate through javax.net.ssl.trustStore (pom.xml). */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	/**
	 * Static, so every test in a class talks to the same server.
	 */
	static AppServer server;

	/** Gives the app the Apache HTTP client it ships with, not the SSL pieces of it that android-all holds. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes in org.apache.http are then loaded by the parent class loader, not by
			// Robolectric's sandbox loader.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Lets the tasks that a test started end in it, not in the next test. */
	@After
	public void endTasks() throws InterruptedException {
		// AsyncTask.THREAD_POOL_EXECUTOR is declared as an Executor; the cast exposes its active
		// count and its queue.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both must be empty, because a queued task has not started yet and would otherwise be
		// missed.
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs all main-thread work posted so far, such as onPostExecute of finished
			// tasks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails with "timed out" once the 20-second deadline passes; the condition is checked
			// first, so a condition met near the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The activity that the given one started, built and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
		// A one-slot array lets the lambda record the intent it found.
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so each started activity is returned only
		// once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The failure message names the class that was actually started.
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		// setup runs create, start and resume, so views and their loading are live.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** The login screen with the employee type (0 standing, 1 patrolling, 2 supervisor) and property chosen. */
	static MainActivity loginScreen(int type, String property) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The spinner's click listener is the sign that the screen is ready for input.
		waitFor(() -> main.findViewById(R.id.employeetype_spinner).hasOnClickListeners());
		// A negative type leaves the employee type unpicked.
		if (type >= 0) {
			main.findViewById(R.id.employeetype_spinner).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		if (property != null) {
			// Waits for any loading dialog to close before opening the property list.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			main.findViewById(R.id.employee_property).performClick();
			pick(property);
		}
		return main;
	}

	/** Clicks the item with the given text in the list of the latest alert dialog. */
	static void pick(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		// If no item has that text, the test fails.
		throw new AssertionError("no item " + item);
	}

	static void typeAndLogin(MainActivity main, String user, String password) {
		((EditText) main.findViewById(R.id.username_edit)).setText(user);
		((EditText) main.findViewById(R.id.password_edit)).setText(password);
		((Button) main.findViewById(R.id.login_button)).performClick();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the name into the screen's property box once its list is loaded and picks it from the drop-down. */
	static void pickProperty(Activity screen, int box, String name) throws InterruptedException {
		AutoCompleteTextView property = (AutoCompleteTextView) screen.findViewById(box);
		// Ready once the adapter exists and no loading dialog shows; a null latest dialog means
		// none was ever shown.
		waitFor(() -> property.getAdapter() != null
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		property.setText(name);
		// The typed name must filter the list down to exactly one entry.
		waitFor(() -> property.getAdapter().getCount() == 1);
		property.showDropDown();
		// Repeated until the popup accepts selection 0, as it may not on the first pass.
		waitFor(() -> {
			property.setListSelection(0);
			return property.getListSelection() == 0;
		});
		// Completing with the selected item fills the box as a user's pick would.
		property.performCompletion();
	}

	/** The stand-in server's reply to a call, posted as the app posts it. */
	static String post(String type, String form) throws Exception {
		// Same host and path as the app's services, with the service type in the query.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://backend.example/services/apg.php?servicetype=" + type).openConnection();
		// Enabling output makes HttpURLConnection send a POST with the form as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Logs in through the login screen and returns the menu that opens. */
	static MenuActivity login(int type, String property, String user, String password) throws InterruptedException {
		// A negative type or null property skips that choice on the login screen.
		MainActivity main = loginScreen(type, property);
		typeAndLogin(main, user, password);
		return next(main, MenuActivity.class);
	}
}
