/*
 * Shows one help page chosen by the helpidx extra: onCreate maps the index to a raw HTML resource,
 * reads it into a string and renders it in a WebView with a transparent background.
 */
package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);                 
	       
        setContentView(R.layout.webview);
        
        WebView wv = (WebView)findViewById(R.id.WebView01);        
        
        Bundle bundle = getIntent().getExtras();
        
        int resid = R.raw.genhelp;
        // Index 0 and any index outside 1 to 6 keep the general help page; index 6 picks
        // R.raw.shortcuts when Settings.isGoogleTV is set and R.raw.shortcutstouch otherwise.
        switch(bundle.getInt("helpidx"))
        {
        case 1:
        	resid = R.raw.howtopool;
        	break;
        case 2:
        	resid = R.raw.howtosnooker;
        	break;
        case 3:
        	resid = R.raw.howtocarrom;
        	break;
        case 4:
        	resid = R.raw.howtocrok;
        	break;
        case 5:
        	resid = R.raw.scoring;
        	break;
        case 6:
        	resid = Settings.isGoogleTV ?  R.raw.shortcuts : R.raw.shortcutstouch;
        	break;
        }
        	       		
		InputStream is = this.getResources().openRawResource(resid);			
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader reader = new BufferedReader(isr);
	    StringBuilder sb = new StringBuilder();
	    String read;
	    try
	    {
	    	while((read = reader.readLine()) != null) 
	    	{
	    		// readLine drops line endings, so each is put back; an I/O error leaves the page
	    		// truncated instead of failing.
	    		sb.append(read).append('\n');
	    	}
	    }
	    catch(Exception e)
	    {
	    }
	    
	    wv.loadDataWithBaseURL("file:///android_res/raw/", sb.toString(), "text/html", "UTF-8", null);  	    
	    // A fully transparent background lets the layout behind the WebView show through.
	    wv.setBackgroundColor(0x00000000);
	    
	    Helpers.DisableWebViewHardwareAccel(wv);
    }
}
