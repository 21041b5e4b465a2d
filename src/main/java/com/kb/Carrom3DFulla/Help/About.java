/*
 * Sets up a full-screen, title-less screen whose one text view shows the app name, the version
 * label string and Settings.versionName, joined by spaces.
 */
package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

/**
 * Shows the game's name and version.
 */
public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.about);

		TextView title = (TextView) findViewById(R.id.TextView01);
		title.setText(getString(R.string.app_name) + " " + getString(R.string.about_ver) + " " + Settings.versionName);
	}
}
