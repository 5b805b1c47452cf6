/*
 * Opens the camera while the activity is resumed, previews onto the SurfaceView and tries to
 * decode a QR code from every preview frame. The first successful decode is stored in static
 * myResult and frame callbacks stop. The menu then starts with CHECK set to true, and this screen
 * finishes. The camera is released in onPause and opened again on resume.
 */
package com.raltaren.qrcode;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.me.activities.MenuActivity;
import com.me.activities.R;

/**
 * Scans a QR code with the camera, then opens the menu with CHECK, which posts the scan.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback
{
	/**
	 * Static, so it outlives this activity; 0 when the extra is absent.
	 */
	public static int prop_id;
	public static Result myResult;
	Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		prop_id = getIntent().getIntExtra("prop_id", 0);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}// End onCreate method

	@Override
	protected void onResume()
	{
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// When the surface survived a pause, surfaceCreated is not called again, so the preview is
		// restarted here on the newly opened camera.
		if (holder != null)
		{
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		this.holder = holder;
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e)
		{
			// Without a preview display nothing can be scanned, so the screen closes.
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		this.holder = null;
	}

	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try
		{
			myResult = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		}
		catch (ReaderException e)
		{
			// No code in this frame; the next frame tries again.
			return;
		}
		// Callbacks are cleared first so that a later frame cannot start the menu a second time.
		camera.setPreviewCallback(null);
		startActivity(new Intent(this, MenuActivity.class).putExtra("CHECK", true));
		finish();
	}// End onPreviewFrame method
}
