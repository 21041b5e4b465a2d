/*
 * Shows the raw eula resource as HTML in a full-screen web view, and shows the Accept button only
 * when the launching intent sets the EulaButton extra true.
 */
package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Shows the End-User License Agreement. With the EulaButton extra, Accept stores the acceptance
 * and returns RESULT_OK; leaving any other way returns RESULT_CANCELED.
 */
public class Eula extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.agreement2);

		WebView wv = (WebView) findViewById(R.id.WebView01);
		BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.eula)));
		StringBuilder sb = new StringBuilder();
		String read;
		try
		{
			// Each line is joined back with a newline. A read error is caught and ignored, so the
			// text read up to that point is still shown.
			while ((read = reader.readLine()) != null)
			{
				sb.append(read).append('\n');
			}
		}
		catch (Exception e)
		{
		}
		// The base URL lets relative references in the HTML resolve against the app's raw
		// resources.
		wv.loadDataWithBaseURL("file:///android_res/raw/", sb.toString(), "text/html", "UTF-8", null);
		wv.setBackgroundColor(0xFF000000);
		Helpers.DisableWebViewHardwareAccel(wv);

		View btn = findViewById(R.id.BtnAccept);
		Bundle extras = getIntent().getExtras();
		// When the extras are missing or the flag is false, the button is hidden, so the back
		// button is the only way out.
		if (extras == null || !extras.getBoolean("com.kb.Carrom3DFulla.EulaButton"))
			btn.setVisibility(View.GONE);

		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Settings.UpdatePrefBoolean(Eula.this, "EulaAccepted2", true);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
