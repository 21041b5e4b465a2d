package com.kb.Carrom3DFulla.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kb.Carrom3DFulla.R;

/**
 * Lists all display settings. Displays the checkbox corresponding to each item. Clicking the item toggles the setting.
 * 
 */
public class DisplaySettings extends Activity {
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
	    	// Only check-box rows carry a ChkRowViewHolder tag; a null tag leaves the setting
	    	// unchanged.
	    	GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    	if( holder != null )
	    	{
	    		// The holder is toggled first, and its new value is then copied into both the row
	    		// data and the setting.
	    		holder.toggle();
	    		ChkRow curRow = rows[position];
	    		// The cases must match the order of rows built in createRows; moving a row without
	    		// moving its case changes the wrong setting.
	    		switch (position)		// update setting based on checkbox selection
	    		{
	    		case 0:
	    			Settings.showShadows = curRow.checked = holder.checked;
	    			break;
	    		case 1:
	    			Settings.showPocketNets = curRow.checked = holder.checked;
	    			break;
	    		case 2:
	    			Settings.showScenery = curRow.checked = holder.checked;
	    			break;
	    		case 3:
	    			Settings.showPedestal = curRow.checked = holder.checked;
	    			break;
	    		case 4:
	    			Settings.hideOffBoardGamePieces = curRow.checked = holder.checked;
	    			break;
	    		case 5:
	    			Settings.hidePrompts = curRow.checked = holder.checked;
	    			break;
	    		case 6:
	    			Settings.ballReflections = curRow.checked = holder.checked;
	    			break;
	    		case 7:
	    			Settings.trainingCueBall = curRow.checked = holder.checked;
	    			break;
	    		case 8:
	    			Settings.showZoomButton = curRow.checked = holder.checked;
	    			// Only the zoom, menu and extras buttons set settingsModified here; the other
	    			// toggles leave it as it was.
	    			Settings.settingsModified = true;
	    			break;
	    		case 9:
	    			Settings.showMenuButton = curRow.checked = holder.checked;
	    			Settings.settingsModified = true;
	    			break;
	    		case 10:
	    			Settings.showExtrasButton = curRow.checked = holder.checked;
	    			Settings.settingsModified = true;
	    			break;
	    		case 11:
	    			Settings.showFBButton = curRow.checked = holder.checked;
	    			break;
	    		}
	    	}
       	}
	  };
	  
	  /** Special array of rows in the adapter, each of which must be of ChkRow data type.	 */
	  ChkRow rows[] = null;
	  
	  
	    /**
	     * Callback called when this activity is first created.
	     * @param savedInstanceState Activity state during last call to onPause().
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // FEATURE_NO_TITLE is requested twice, and both requests come before setContentView,
	        // where window features still take effect.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.main);
	        // Rows must exist before the adapter is built, since the adapter holds this same
	        // array.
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
	    }

	    /**
	     * Called during activity initialization (onCreate) to create data for the checkbox rows in the list.
	     */
	    protected void createRows()
	    {
	    	// Array size and index order define the list positions used by listItemClick.
	    	rows = new ChkRow[12];
	    	rows[0] = new ChkRow( Settings.showShadows, R.string.Settings_Disp_Shadows );
	    	rows[1] = new ChkRow( Settings.showPocketNets, R.string.Settings_Disp_Nets );
	    	rows[2] = new ChkRow( Settings.showScenery, R.string.Settings_Disp_Scenery );
	    	rows[3] = new ChkRow( Settings.showPedestal, R.string.Settings_Disp_Pedestal );
	    	rows[4] = new ChkRow( Settings.hideOffBoardGamePieces, R.string.Settings_Disp_OffBoardPieces );
	    	rows[5] = new ChkRow( Settings.hidePrompts, R.string.Settings_Disp_Prompts );
	    	rows[6] = new ChkRow( Settings.ballReflections, R.string.Settings_Disp_BallRefl );
	    	rows[7] = new ChkRow( Settings.trainingCueBall, R.string.Settings_Disp_Training );
	    	rows[8] = new ChkRow( Settings.showZoomButton, R.string.Settings_Disp_Zoom );
	    	rows[9] = new ChkRow( Settings.showMenuButton, R.string.Settings_Disp_Menu );
	    	rows[10] = new ChkRow( Settings.showExtrasButton, R.string.Settings_Disp_Extras );
	    	rows[11] = new ChkRow( Settings.showFBButton, R.string.Settings_Disp_FB );
	    }
}
