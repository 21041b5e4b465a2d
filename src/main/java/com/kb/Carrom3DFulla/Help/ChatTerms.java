/*
 * Shows the chat terms as HTML and lets the user pick a chat mode: onCreate loads the raw HTML
 * into a WebView, labels three radio buttons and checks the one matching Settings.eOnlineChat.
 * Pressing accept records that the terms were accepted, copies the chosen button into
 * Settings.eOnlineChat, saves its int form, returns result code 1 and closes. The caller's
 * ChatButtons extra decides whether the choices and the button are shown.
 */
package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChatTerms extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.chatterms);
		
		WebView wv = (WebView)findViewById(R.id.WebView01);
		
		//Open and load HTML file into web view for rendering
		InputStream is = this.getResources().openRawResource(R.raw.chatterms);			
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader reader = new BufferedReader(isr);
	    StringBuilder sb = new StringBuilder();
	    String read;
	    try
	    {
	    	while((read = reader.readLine()) != null) 
	    	{
	    		// Each line gets its newline back because readLine strips it; a read error is
	    		// swallowed, so the view shows whatever was read so far.
	    		sb.append(read).append('\n');
	    	}
	    }
	    catch(Exception e)
	    {
	    }
	    
	    // The base URL lets relative links in the HTML resolve to other raw resources.
	    wv.loadDataWithBaseURL("file:///android_res/raw/", sb.toString(), "text/html", "UTF-8", null);
	    wv.setBackgroundColor(0xFF000000);
	    Helpers.DisableWebViewHardwareAccel(wv);
	    
		View btn = findViewById(R.id.BtnAccept);
		
		final RadioButton rbDisable = (RadioButton)findViewById(R.id.RadioButton01);
		final RadioButton rbPrivate = (RadioButton)findViewById(R.id.RadioButton02);		
		final RadioButton rbPublic = (RadioButton)findViewById(R.id.RadioButton03);
		
  		Resources res = this.getResources(); 
  		// The chat array needs at least three entries, used in order for the disable, private and
  		// all buttons below.
  		String []Version = res.getStringArray (R.array.chat); 
  		
  		rbDisable.setText(Version[0]);
  		rbPrivate.setText(Version[1]);
  		rbPublic.setText(Version[2]);
  		
  		// The radio buttons start on the current in-memory chat mode; it only changes when accept is pressed.
  		if (Settings.eOnlineChat == Settings.OnlineChat.Private)
  		{
  			rbPrivate.setChecked(true);
  		}
  		else if (Settings.eOnlineChat == Settings.OnlineChat.All)
  		{
  			rbPublic.setChecked(true);
  		}
  		else
  		{
  			rbDisable.setChecked(true);
  		}
		
		btn.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v) 
			{				
				// The acceptance flag lives in a separate preferences file from the chat mode
				// saved below.
				SharedPreferences netPrefs = getSharedPreferences("Carrom3DNetworkPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor networkWriter = netPrefs.edit();
				networkWriter.putBoolean("ChatTermsAccepted", true);
				networkWriter.commit();
				
				if (rbDisable.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.Disable;
				}
				else if (rbPrivate.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.Private;					
				}
				else if (rbPublic.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.All;
				}
				//save the prefs
				SharedPreferences prefsPrivate = getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = prefsPrivate.edit();		
				// Stored as the int from getOnlineChat; if no button were checked, the mode in
				// effect when the screen opened is saved unchanged.
				prefEditor.putInt("OnlineChat", Settings.eOnlineChat.getOnlineChat());
				prefEditor.commit();
				
				setResult(1);  	
				
				finish();	
			}
		});
		
  		final Bundle extras = this.getIntent().getExtras();
		View radioGroup = findViewById(R.id.RadioGroup01);
		// Without extras the radio group and button keep the visibility set in the layout.
		if (extras != null)
		{
  			if (extras.getBoolean("com.kb.Carrom3DFulla.ChatButtons"))
  			{
  				radioGroup.setVisibility(View.VISIBLE);						
  				btn.setVisibility(View.VISIBLE);
  			}
  			else
  			{	
  				radioGroup.setVisibility(View.GONE);	
  				btn.setVisibility(View.GONE);
  			}
		}
	}
}
