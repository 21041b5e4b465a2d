/*
 * Top-level settings menu. It builds one row per entry of the SettingsList string array, each
 * paired with its description, and opens a sub-screen by explicit class name when one of the first
 * four rows is tapped. Tapping any other position does nothing.
 */
package com.kb.Carrom3DFulla.Settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.kb.Carrom3DFulla.R;

public class SettingsActivity extends Activity {
	
	IconRow[] icons = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        setContentView(R.layout.main);
        
        // Must run before the adapter is made, because icons is null until then.
        createRows();
        
        ListView lv = (ListView)findViewById(R.id.ListView01);
        lv.setAdapter(new GenericRowAdapter(this, icons, null));
        
        lv.setOnItemClickListener(listItemClick);
    }
    
    /**
     * Positions 0–3 map in order to the physics, general, display and game server screens. Each is
     * launched by package and class name, so renaming a class or the package means changing these
     * strings. The order of R.array.SettingsList must match these positions.
     */
    protected OnItemClickListener listItemClick = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> c, View view,
				int position, long arg3) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Settings.PhysicsSettings");
					startActivity(intent);
				}
				else if (position == 1) {
					Intent intent = new Intent();
					intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Settings.GeneralSettings");
					startActivity(intent);
				}				
				else if (position == 2) {
					Intent intent = new Intent();
					intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Settings.DisplaySettings");
					startActivity(intent);
				}
				else if (position == 3) {
					Intent intent = new Intent();
					intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Settings.GameServerSettings");
					startActivity(intent);
				}	
		}
	};    
	
	
	void createRows() {
		Resources res = getResources();
		// SettingsDescList is read with the same index, so it needs at least as many entries as
		// SettingsList.
		String[] list = res.getStringArray(R.array.SettingsList);
		String[] listDesc = res.getStringArray(R.array.SettingsDescList);
		int len = list.length;
		
		icons = new IconRow[len];
		for (int i=0; i < len; i++) {
			icons[i] = new IconRow(R.drawable.arrowr, list[i], listDesc[i]);
		}
	}
}
