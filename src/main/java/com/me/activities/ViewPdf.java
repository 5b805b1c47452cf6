/*
 * Loads the attachment URL into a WebView, with a progress bar that disappears once the page
 * finishes loading.
 */
package com.me.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the PDF named by the extra "PDF" (or "PDF1"), a URL on the server.
 */
public class ViewPdf extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpdf);
		String pdf = getIntent().getStringExtra("PDF");
		// PDF1 is read only when no PDF extra was sent.
		if (pdf == null)
		{
			pdf = getIntent().getStringExtra("PDF1");
		}
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
		WebView webView = (WebView) findViewById(R.id.webView);
		// Setting a WebViewClient also keeps link navigation inside this WebView instead of
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(pdf);
	}// End onCreate method
}
