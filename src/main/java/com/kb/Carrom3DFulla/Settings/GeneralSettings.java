package com.kb.Carrom3DFulla.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kb.Carrom3DFulla.R;

/**
 * Lists menu items for general settings.
 * 
 */
public class GeneralSettings extends Activity {
	/** Listener notified when any row on the list is clicked.	 */
    protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
    	/**
    	 * Called when on associated listview of an item occurs
    	 * @param parent the ListView associated with this listener
    	 * @param v the view that was clicked
    	 * @param position the index of the item associated with the click event	
    	 * @param id an id associated with the row that was clicked	
    	 */
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	// Positions 0-3 are the dialog rows and 4-11 the check-box rows; this must match
	    	// createRows.
	    	switch (position)		// select appropriate action based on item selected
	    	{
	    	case 0:
	    		// These dialog titles are literal strings, unlike the row labels, which come from
	    		// resources.
	    		ShowSelectionDialog( "Choose Skill Level", R.array.skillLevel, Settings.eAPSkillLevel.getSkill(), position );		
	    		break;
	    	case 1:
	    		ShowSelectionDialog( "Choose Scenery", R.array.scenery, Settings.eScenery.getScenery(), position );		
	    		break;
	    	case 2:
	    		ShowSelectionDialog( "Mesh Complexity", R.array.meshcomplexity, Settings.eMeshComplexity.getMeshComplexity(), position );		
	    		break;
	    	case 3:
	    		ShowSelectionDialog( "Shoot Option", R.array.shootOption, Settings.eShootOption.getOption(), position );		
	    		break;
	    	case 4:		// toggle sounds
	    		{			
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				// rows holds both row kinds, so the cast is valid only for the check-box
	    				// positions 4-11.
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.enableSounds = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 5:		// toggle use of Pan mode
	    		{			
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.enablePanMode = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 6:		// toggle use of spherical coins
	    		{			
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.useSphericalCoins = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 7:		// use Vertex Buffer Objects to render meshes
	    		{			
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.useVBOs = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 8:		// toggle to prevent the screen from going to sleep during game play
	    		{			
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.preventSleep = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 9:		// toggle use of OpenGL ES 2.0
	    		{
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.useGLES20 = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 10:		// toggle if glFinish should be used
	    		{
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.useGlFinish = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 11:	// toggle true color rendering
	    		{
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[position];
	    				Settings.trueColorRendering = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	}
       	}
	 };
	  
	  /** Special array of rows in the adapter, that can be of IconRow or ChkRow data types.	 */
	  Object[] rows = null;
	  
	  
	    /**
	     * Callback called when this activity is first created.
	     * @param savedInstanceState Activity state during last call to onPause().
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.main);
	        createRows();
	        ListView lv = (ListView) findViewById(R.id.ListView01);
	    	lv.setAdapter(new GenericRowAdapter(this, rows, null));
	    	lv.setOnItemClickListener(listItemClick);
	    }

	    /**
	     * Callback called when this activity is hidden.
	     */
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	
	    	// Marks settings as changed on every pause, whether or not anything changed.
	    	Settings.settingsModified = true;		// it's likely that settings were modified
	    }
	    
	   /**
	     * Shows a single-choice dialog for the clicked row item in the list.
	     * @param title Title of the dialog box.
	     * @param arrayID Array of selection strings associated with the dialog box.
	     * @param selectedIdx Option that was selected
	     * @param listPos Index within the list associated with this call	
	     */
	    void ShowSelectionDialog( String title, final int arrayID, int selectedIdx, final int listPos )
	    {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(title);
	        // The chosen item is applied to Settings at once; the row text waits for dismissal.
	        builder.setSingleChoiceItems(arrayID, selectedIdx, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	UpdateSetting( listPos, item );
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) 
				{
					UpdateValue( listPos, arrayID );
				}
	        });
	        alert.show();
	    }
	    
	    /**
	     * Updates setting based on which list item is being updated
	     * @param position Item at which this update is being performed	
	     * @param item Option selected by user
	     */
	    void UpdateSetting( int position, int item )
	    {
	    	// Positions here must match both onItemClick and createRows.
	    	switch (position)		// update appropriate information
	    	{
	    	case 0:		// AP skill level
	    		Settings.eAPSkillLevel = Settings.APSkill.fromSkill(item);
	    		break;
	    	case 1:		// Scenery
	    		Settings.eScenery = Settings.Scenery.fromScenery(item);
	    		break;
	    	case 2:		// Mesh complexity level
	    		Settings.eMeshComplexity = Settings.MeshComplexity.fromMeshComplexity(item);
	    		break;
	    	case 3:		// Shoot option
	    		Settings.eShootOption = Settings.ShootOptions.fromOption(item);
	    		break;
	    	}
	    }
	   
	    /**
	     * Updates displayed value based on which list item is being updated
	     * @param position Item at which this update is being performed	
	     * @param arrayID Identifier of the array from which strings are being obtained
	     */
	    void UpdateValue( int position, int arrayID )
	    {
	    	int arrayIdx = -1;
	    	switch (position)		// update appropriate information
	    	{
	    	case 0:		// AP skill level
	    		arrayIdx = Settings.eAPSkillLevel.getSkill();
	    		break;
	    	case 1:		// Scenery
	    		arrayIdx = Settings.eScenery.getScenery();
	    		break;
	    	case 2:		// Mesh complexity level
	    		arrayIdx = Settings.eMeshComplexity.getMeshComplexity();
	    		break;
	    	case 3:		// Shooting option
	    		arrayIdx = Settings.eShootOption.getOption();
	    		break;
	    	}
	    	
			if( arrayIdx != -1 )
			{
				ListView v = (ListView) findViewById(R.id.ListView01);
				// The child index is relative to the first visible row; an off-screen row gives
				// null.
				GenericRowAdapter.IconRowViewHolder h = (GenericRowAdapter.IconRowViewHolder) v.getChildAt( position - v.getFirstVisiblePosition() ).getTag();
				
				// The arrayID passed in must be the same array that the row was built from, so the
				// index and the text agree.
				String[] arr = getResources().getStringArray( arrayID );
				// The row's data takes the new text too, so a row scrolled off screen and back
				// shows it.
				((IconRow)rows[position]).text02 = arr[arrayIdx];
				h.text02.setText( arr[arrayIdx] );
			}
	    }
	  
	    /**
	     * Called during activity initialization (onCreate) to create data for the icon- and checkbox-rows in the list.
	     */
	    void createRows()
	    {
	    	Resources	res = getResources();
	    	// The size of 12 must match the number of positions handled in listItemClick.
	    	rows = new Object[12];
	    	// The getSkill value indexes the string array directly, so enum values and array order
	    	// must line up.
	    	rows[0] = new IconRow( R.drawable.arrowr, getString(R.string.Settings_Gen_Skill), res.getStringArray(R.array.skillLevel)[Settings.eAPSkillLevel.getSkill()] );
	    	rows[1] = new IconRow( R.drawable.arrowr, getString(R.string.Settings_Gen_Scenery), res.getStringArray(R.array.scenery)[Settings.eScenery.getScenery()] );
	    	rows[2] = new IconRow( R.drawable.arrowr, getString(R.string.Settings_Gen_MeshComplexity), res.getStringArray(R.array.meshcomplexity)[Settings.eMeshComplexity.getMeshComplexity()] );
	    	rows[3] = new IconRow( R.drawable.arrowr, getString(R.string.Settings_Gen_ShootOption), res.getStringArray(R.array.shootOption)[Settings.eShootOption.getOption()] );
	    	rows[4] = new ChkRow( Settings.enableSounds, R.string.Settings_Gen_Sounds );
	    	rows[5] = new ChkRow( Settings.enablePanMode, R.string.Settings_Gen_Pan );
	    	rows[6] = new ChkRow( Settings.useSphericalCoins, R.string.Settings_Gen_Spher );
	    	rows[7] = new ChkRow( Settings.useVBOs, R.string.Settings_Gen_UseVBOs );
	    	rows[8] = new ChkRow( Settings.preventSleep, R.string.Settings_Gen_Sleep );
	    	rows[9] = new ChkRow( Settings.useGLES20, R.string.Settings_Gen_UseGLES20 );
	    	rows[10] = new ChkRow( Settings.useGlFinish, R.string.Settings_Gen_GlFinish );
	    	rows[11] = new ChkRow( Settings.trueColorRendering, R.string.Settings_Gen_TrueColorRendering);
	    }
}
