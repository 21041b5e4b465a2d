/*
 * Shows a list of help topics built from the helpItems string array and opens a screen for the
 * tapped row. createRows must fill icons before onCreate hands them to the adapter, and the click
 * listener maps row positions to the WebView help pages, the EULA, the chat terms without their
 * buttons, or a market search for this package.
 */
package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter;
import com.kb.Carrom3DFulla.Settings.IconRow;
import com.kb.Carrom3DFulla.Settings.Settings;

public class HelpActivity extends Activity
{
	protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			Intent intent = new Intent();			

			// Rows 0 to 6 all go to WebViewActivity, which uses the position as its helpidx to
			// choose a page.
			if (position <= 6)
			{
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.WebViewActivity");
				intent.putExtra("helpidx", position);
			}
			else if (position == 7)
			{
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.Eula");
				intent.putExtra("com.kb.Carrom3DFulla.EulaButton", false);						
			}
			else if (position == 8)
			{
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.ChatTerms");
				// False hides the chat mode choices and the accept button, so the terms open
				// read-only.
				intent.putExtra("com.kb.Carrom3DFulla.ChatButtons", false);						
			}
			else if (position == 9)
			{
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pname:com.kb.Carrom3DFulla"));
			}

			startActivity(intent);
		}
	};

	IconRow[] icons = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hide the title bar and go full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		createRows();
		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, icons, null));
		lv.setOnItemClickListener(listItemClick);
	}

	void createRows()
	{
		String[] list = getResources().getStringArray (R.array.helpItems);
		int len = list.length;
		// One extra slot is added when Settings.slender is set, for the purchase row appended
		// after the help items.
		icons = new IconRow[len + ((Settings.slender)?1:0)];

		for (int i = 0; i < len; i++)
		{
			icons[i] = new IconRow(R.drawable.arrowr, list[i]);
		}
		
		if (Settings.slender)
		{
			icons[len] = new IconRow(R.drawable.shopping, "Purchase Pool Break Pro");
		}
	}
}
