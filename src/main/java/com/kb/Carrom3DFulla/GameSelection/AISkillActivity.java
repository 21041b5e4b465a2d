/*
 * Lists the AI skill levels from the skillLevel string array, each row with the same icon. Tapping
 * a row stores the chosen level in Settings.eAPSkillLevel and returns to ActivityMain with an
 * extra telling it to start the game.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter;
import com.kb.Carrom3DFulla.Settings.IconRow;
import com.kb.Carrom3DFulla.Settings.Settings;
import com.kb.Carrom3DFulla.Settings.Settings.APSkill;

public class AISkillActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);         
        setContentView(R.layout.main);
        
		// Must run before the adapter is built, because icons is null until createRows fills it.
		createRows();
		ListView lv = (ListView)findViewById( R.id.ListView01 );
		lv.setAdapter( new GenericRowAdapter( this, icons, null ));
		lv.setOnItemClickListener(listItemClick);		
	}
	
	protected OnItemClickListener listItemClick = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> a, View view, int pos, long id) 
		{
			// Maps row position to level: 0 is flawless, 2 graduate, 3 rookie, and any other
			// position, including 1, is veteran, so the array order must match these cases.
			switch( pos )
			{
			case 0:
				Settings.eAPSkillLevel = APSkill.AP_FLAWLESS; 
				break;
			case 2:
				Settings.eAPSkillLevel = APSkill.AP_GRADUATE; 
				break;
			case 3:
				Settings.eAPSkillLevel = APSkill.AP_ROOKIE;
				break;
			default:
				Settings.eAPSkillLevel = APSkill.AP_VETERAN; 
				break;
			}
			
			StartGameAndClose();
		} 
    };
    
	void StartGameAndClose()
	{
		// Return to the main activity, clearing the selection screens, and start the game there
		Intent intent = new Intent();	
		// With CLEAR_TOP and SINGLE_TOP, an ActivityMain already in the task has the activities
		// above it removed and receives this intent itself instead of a new instance being
		// created.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.setClassName( "com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.ActivityMain" );
		intent.putExtra( "com.kb.Carrom3DFulla.popAllAndStartGame", true);
		startActivity( intent );
	}
	
	void createRows()
	{
		String[] list = getResources().getStringArray(R.array.skillLevel);
		int size = list.length;
    	icons = new IconRow[size]; 
    	
    	for (int i=0; i<size; i++)
    	{
    		icons[i] = new IconRow( R.drawable.aiplay, list[i] );
    	}
	}
	
	IconRow[] icons = null;
	
}
