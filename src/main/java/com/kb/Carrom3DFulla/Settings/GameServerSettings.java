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
 * Lists menu items for game server settings.
 * 
 */
public class GameServerSettings extends Activity {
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
	    	switch (position)		// select appropriate action based on item selected
	    	{
	    	case 0:		// polling online players
	    		{			
	    			// Row 0 is the only check-box row here; its holder tag is cast the same way as
	    			// in the other settings screens.
	    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
	    			if( holder != null )
	    			{
	    				holder.toggle();
	    				ChkRow curRow = (ChkRow)rows[0];
	    				Settings.pollOnlinePlayers = curRow.checked = holder.checked;
	    			}
	    		}
	    		break;
	    	case 1:		// allow online chat permissions
	    		// The dialog opens with the current chat setting preselected, and position is
	    		// passed on so the dismiss handler knows which row to refresh.
	    		ShowSelectionDialog( getString( R.string.Settings_Gsvr_Chat ), R.array.chat, Settings.eOnlineChat.getOnlineChat(), position );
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
	        // Each choice is written to Settings straight away, while the dialog is still open.
	        builder.setSingleChoiceItems(arrayID, selectedIdx, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	UpdateSetting( listPos, item );
	            }
	        });
	        AlertDialog alert = builder.create();
	        // The displayed value is refreshed only when the dialog closes, so it shows whatever
	        // the last choice was.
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
	    	switch (position)		// update appropriate information
	    	{
	    	case 1:		// online chat permissions
	    		Settings.eOnlineChat = Settings.OnlineChat.fromOnlineChat(item);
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
	    	// -1 marks a position with no selection dialog, and UpdateValue then changes nothing.
	    	int arrayIdx = -1;
	    	switch (position)		// update appropriate information
	    	{
	    	case 1:		// online chat permissions
	    		arrayIdx = Settings.eOnlineChat.getOnlineChat();
	    		break;
	    	}
	    	
			if( arrayIdx != -1 )
			{
				ListView v = (ListView) findViewById(R.id.ListView01);
				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted; a row scrolled out of view gives null here.
				GenericRowAdapter.IconRowViewHolder h = (GenericRowAdapter.IconRowViewHolder) v.getChildAt( position - v.getFirstVisiblePosition() ).getTag();
				
				String[] arr = getResources().getStringArray( arrayID );
				// The enum value must be a valid index into the string array, or this throws.
				h.text02.setText( arr[arrayIdx] );
			}
	    }

	    /**
	     * Callback called when this activity is hidden.
	     */
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	
	    	// Setting the flag on every pause means it is set even when nothing on this screen
	    	// changed.
	    	Settings.notifyChatAvailability = true;		// chat availability may have changed since online chat setting may have been modified
	    }
	    
	    /**
	     * Called during activity initialization (onCreate) to create data for the icon- and checkbox-rows in the list.
	     */
	    void createRows()
	    {
	    	Resources	res = getResources();
	    	rows = new Object[2];
	    	rows[0] = new ChkRow( Settings.pollOnlinePlayers, R.string.Settings_Gsvr_Poll, R.string.Settings_GsvrDesc_Poll );
	    	// The second text makes the adapter use the two-text icon layout, which UpdateValue
	    	// later writes into through text02.
	    	rows[1] = new IconRow( R.drawable.arrowr, getString(R.string.Settings_Gsvr_Chat), res.getStringArray(R.array.chat)[Settings.eOnlineChat.getOnlineChat()] );
	    }
}
