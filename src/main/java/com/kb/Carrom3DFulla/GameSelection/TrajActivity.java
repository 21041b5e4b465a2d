/*
 * Lets the player choose the aim-line mode from the collVector list, with the current one marked
 * by a radio icon. A tap sets Settings.eCollisionVector, saves its vector number under the
 * ShowTrajectory preference, then either starts the game through ActivityMain or opens
 * OpponentsActivity, as the NoOpponent extra decides. Only the stored setting changes here;
 * OpponentsActivity copies it into eCurrentCollisionVector when one of its rows is tapped.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.content.Intent;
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

public class TrajActivity extends Activity
{
	protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?>parent, View view, int pos, long id) 
		{
			// Positions map to modes in list order; default shares case 2, so any position outside
			// 0 to 4 selects ObjShort.
			switch(pos)
			{
				case 0:
					Settings.eCollisionVector = Settings.CollisionVector.CueShort;
					break;
				case 1:
					Settings.eCollisionVector = Settings.CollisionVector.CueLong;
					break;
				case 2:
				default:
					Settings.eCollisionVector = Settings.CollisionVector.ObjShort;
					break;
				case 3:
					Settings.eCollisionVector = Settings.CollisionVector.ObjLong;
					break;
				case 4:
					Settings.eCollisionVector = Settings.CollisionVector.None;
					break;
			}
			StartAndClose();
	    }
	};
	
	IconRow[] icons = null;
    boolean soloOnly = false;
    boolean noOpponent = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

		// Rows are built before the extras are read; that order is harmless because createRows
		// uses neither flag.
		createRows();
    	Bundle extras = getIntent().getExtras();
        if(extras != null)
    	{
        	// read the options passed on by the caller
        	soloOnly = extras.getBoolean("com.kb.Carrom3DFulla.SoloOnly");
        	noOpponent = extras.getBoolean("com.kb.Carrom3DFulla.NoOpponent");
    	}
		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, icons, null));
		lv.setOnItemClickListener(listItemClick);
    }
	
	void StartAndClose()
	{
		// The vector number is saved on every pick, before either route is taken.
		Settings.UpdatePrefInt(TrajActivity.this , "ShowTrajectory",
				Settings.eCollisionVector.getVec());
		if(noOpponent)
		{
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.ActivityMain");
			i.putExtra("com.kb.Carrom3DFulla.popAllAndStartGame", true);
			startActivity(i);
		}
		else{
			Intent i = new Intent();
			i.putExtra("com.kb.Carrom3DFulla.SoloOnly", soloOnly);
			i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.OpponentsActivity");
			startActivity(i);
		}
	}
	
	/**
	 * Reads two arrays indexed together, so collVectorDesc needs at least as many entries as
	 * collVector. The row whose index equals the current vector number gets the radio icon; the
	 * others get -1.
	 */
	void createRows()
    {
    	String[] list = getResources().getStringArray( R.array.collVector);
    	String[] listDesc = getResources().getStringArray( R.array.collVectorDesc);
    	int len = list.length;
    	icons = new IconRow[len];
    	for(int i=0;i<len;i++)
		{
			boolean b = (i == Settings.eCollisionVector.getVec() ? true : false);
			icons[i] = new IconRow((b? R.drawable.radio : -1), list[i], listDesc[i]);
		}
    }
}
