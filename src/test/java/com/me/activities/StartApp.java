/*
 * Launches the activity that the package manager names as the app's launcher entry, logs in if the
 * app.user property is given, then prints the visible texts of the resulting screen and saves a
 * PNG of its window. print walks the view tree depth first.
 */
package com.me.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app as a device's launcher would, with the stand-in server
 * running, prints the texts of the screen it shows and writes its picture to target/screen.png.
 * With -Dapp.user and -Dapp.password (and -Dapp.type 0 standing, 1 patrolling, 2 supervisor;
 * -Dapp.property) it logs in first and shows the screen that follows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class comes from the launch intent's component, so whatever the manifest
		// marks as the launcher is started, with that intent.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Thread.sleep(1000);
		waitFor(() -> true);
		String user = System.getProperty("app.user");
		if (user != null) {
			// app.type defaults to 1 and app.password to the empty string; app.property may be
			// absent and is then passed as null.
			screen = login(Integer.parseInt(System.getProperty("app.type", "1")),
					System.getProperty("app.property"), user, System.getProperty("app.password", ""));
			Thread.sleep(1000);
			waitFor(() -> true);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size. Under GraphicsMode NATIVE, draw renders
		// real pixels into it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The target folder must already exist relative to the working directory, otherwise
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}

	private static void print(View view) {
		// An invisible view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint in brackets, for example "[Password]", or "[null]"
			// when it has no hint. Any other empty TextView gives "" and is not printed.
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			if (!shown.isEmpty())
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
