package com.kb.Carrom3DFulla.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kb.Carrom3DFulla.R;

// Activity for showing the shortcuts screen, either with an
// opaque background image or with a translucent dark background,
// depending on the extra passed by the caller
public class ShortcutsActivity extends Activity
{		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);                 
	       
        setContentView(R.layout.shortcuts);	
        
        Bundle extras = this.getIntent().getExtras();

		if (extras != null)
		{
			View sv = findViewById(R.id.svShortcuts);
						
			if (extras.getBoolean("com.kb.Carrom3DFulla.ShortcutsOpaque"))
			{
				sv.setBackgroundResource(R.drawable.bkgnd1);
			}
			else
			{
				// 0xC0000000 is black at alpha 0xC0 (192 of 255, about 75% opaque), letting the
				// screen behind show through.
				sv.setBackgroundColor(0xC0000000);
			}
		}	           
    }	
}
