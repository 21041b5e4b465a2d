/*
 * Shows the opponent menu as a list built from the selectOpponents string array and acts on each
 * tapped row. Playing alone starts the game through ActivityMain, the computer row opens the skill
 * screen, the network and Facebook rows open their own screens unless locked, and row 4 edits the
 * aim-line setting in place. Choices go on through static fields of GameSelection and Settings
 * rather than through intents. createRows must run before any tap is handled, since isSlender and
 * the dismiss handler read the icons array and aimLinesText that it fills.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class OpponentsActivity extends Activity
{
	/**
	 * Row positions are fixed by createRows: 0 self, 1 computer, 2 network, 3 Facebook, 4 aim
	 * lines; any other position does nothing.
	 */
	protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?>parent, View view, int pos, long id) 
		{
	    	// Every tap, the aim-lines row included, first copies the stored aim setting into the
	    	// current one, so a choice made earlier in TrajActivity or in this screen's dialog is
	    	// carried over.
	    	Settings.eCurrentCollisionVector = Settings.eCollisionVector;
	    	switch(pos)
			{
				case 0:
					GameSelection.opponent = GameSelection.Opponent.Self;
					StartGameAndClose();
					break;
				case 1:
					GameSelection.opponent = GameSelection.Opponent.Droid;
					// show the AI player skill selection screen
					SelectSkillAndClose();
					break;
				case 3:
				// Rows 2 and 3 share this branch; a locked row shows the paid-version dialog and
				// stops before the opponent is changed.
				case 2:if(isSlender(pos))break;
					GameSelection.opponent = GameSelection.Opponent.Network;
					Intent i = new Intent();
					// The hideSpher extra is true for every pool, carom and snooker board type
					// listed here and false for all others, and goes to whichever screen is opened
					// next.
					if(GameSelection.boardType == GameSelection.BoardType.Pool8Ball
							|| GameSelection.boardType == GameSelection.BoardType.Pool9Ball
							|| GameSelection.boardType == GameSelection.BoardType.Pool6Ball
							|| GameSelection.boardType == GameSelection.BoardType.Pool10Ball
							|| GameSelection.boardType == GameSelection.BoardType.Pool3Ball
							|| GameSelection.boardType == GameSelection.BoardType.OnePocket
							|| GameSelection.boardType == GameSelection.BoardType.CaromBilliards
							|| GameSelection.boardType == GameSelection.BoardType.BankPool
							|| GameSelection.boardType == GameSelection.BoardType.Pool8BallUK
							|| GameSelection.boardType == GameSelection.BoardType.PoolStraight
							|| GameSelection.boardType == GameSelection.BoardType.PoolDrill
							|| GameSelection.boardType == GameSelection.BoardType.PoolDrill2
							|| GameSelection.boardType == GameSelection.BoardType.Snooker
							|| GameSelection.boardType == GameSelection.BoardType.Snooker6
							|| GameSelection.boardType == GameSelection.BoardType.Snooker10
							|| GameSelection.boardType == GameSelection.BoardType.SnookerDrill2
									)
					{
						i.putExtra("com.kb.Carrom3DFulla.hideSpher", true);
					}
					else{
						i.putExtra("com.kb.Carrom3DFulla.hideSpher", false);
					}
					// Row 3 starts FBActivity with InvokerID 0; row 2 starts JoinNetwork for a
					// result under request code 201.
					if(pos == 3)
					{
						i.putExtra("com.kb.Carrom3DFulla.InvokerID", 0);
						i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.FBActivity");
						startActivity(i);
					}
					else
					{
						i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.JoinNetwork");
						startActivityForResult(i,201);
					}
					break;
				case 4:
					ShowAimSelectionDialog();
					break;
				default:break;
			}
	    }
	};
	
	/**
	 * Returns true, after showing the paid-version dialog, when the row at position has the lock
	 * as its second icon; out-of-range positions and unlocked rows return false. Position 2 gets
	 * the online-play wording, any other locked position the Facebook wording.
	 */
	protected boolean isSlender(int position)
	{
		if(position >= 0 && position < icons.length)
		{
			if(icons[position].iconID2 == R.drawable.lock1)
			{
				if(position == 2)
				{
					LiteVersion.ShowLiteDlg("Online Multiplayer support for this game type is only available in the paid version (Pool Break Pro). " +
							"If you would like to purchase Pool Break Pro, please tap the \"Purchase\" button below.", OpponentsActivity.this);
				}
				else {
					LiteVersion.ShowLiteDlg("Facebook connectivity is only available in " +
							"the paid version (Pool Break Pro). If you would like to purchase Pool Break Pro, " +
							"please tap the \"Purchase\" button below.", OpponentsActivity.this);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rows shown in the list, indexed by position; aimLinesText holds the row 4 label plus three
	 * spaces so the label can be rebuilt after the setting changes.
	 */
	IconRow[] icons = null;
    String aimLinesText = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

		// Rows are built before the extras are read so that the solo-only option can disable row
		// 1.
		icons = createRows();
    	Bundle extras = getIntent().getExtras();
        if(extras != null)
    	{
        	// check if solo only is set, if yes, disable PvP
        	boolean soloOnly = extras.getBoolean("com.kb.Carrom3DFulla.SoloOnly");
        	// With SoloOnly set by the caller, the computer-opponent row at index 1 is marked
        	// disabled before the adapter is created.
        	if(soloOnly)
        	{
        		icons[1].enabled = false;
        		ShowPreviewDlg();
        	}
    	}
		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, icons, null));
		lv.setOnItemClickListener(listItemClick);
    }
    
    private void ShowPreviewDlg() {
    }
    
    private Context getContext()
    {
    	return this;
    }
    
    void ShowAimSelectionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Settings_Phy_CollVec));
	    // The dialog preselects the entry whose index equals the current aim setting's vector
	    // number; picking an item sets both the stored and current settings, writes the number to
	    // the ShowTrajectory preference and closes the dialog.
	    builder.setSingleChoiceItems(R.array.collVector, Settings.eCollisionVector.getVec(), 
			    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	Settings.eCurrentCollisionVector = Settings.eCollisionVector = Settings.CollisionVector.fromVec(item);
		    	Settings.UpdatePrefInt(OpponentsActivity.this.getContext() , "ShowTrajectory",
                        Settings.eCollisionVector.getVec());
		    	dialog.dismiss();
		    }
	    });
	    
	    AlertDialog alert = builder.create();
	    // refresh the aim lines row text once a choice was made
	    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// ListView children exist only for visible rows, so row 4 is found by subtracting
				// the first visible position: with row 1 at the top, child 3 is row 4. The text is
				// rebuilt from aimLinesText and the friendly name, and this also runs when the
				// dialog is closed without a pick.
				ListView v = (ListView)OpponentsActivity.this.findViewById(R.id.ListView01);
				GenericRowAdapter.IconRowViewHolder h = (GenericRowAdapter.IconRowViewHolder)v.getChildAt(
						4 - v.getFirstVisiblePosition()).getTag();
				h.text.setText(aimLinesText + Settings.CollisionVector.getFriendlyName(Settings.eCollisionVector));
			}
		});
	    alert.show();
	}
    
	void StartGameAndClose()
	{
		Intent i = new Intent();
		// With CLEAR_TOP and SINGLE_TOP, an ActivityMain already in the task is brought forward
		// and the activities above it, this one included, are removed; popAllAndStartGame travels
		// with the intent.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("com.kb.Carrom3DFulla.popAllAndStartGame", true);
		i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.ActivityMain");
		startActivity(i);
	}
	
	
	/**
	 * Only starts AISkillActivity; this screen stays on the back stack beneath it.
	 */
	void SelectSkillAndClose()
	{
		Intent i = new Intent();
		i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.AISkillActivity");
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Builds one row per entry of selectOpponents, choosing icon and lock by index. Row 3 is
	 * locked when Settings.slender is set and row 2 when GameSelection.AllowNetworkPlay returns
	 * false; -1 as the second icon marks an unlocked row. Row 4 also records aimLinesText.
	 */
	IconRow[] createRows()
    {
    	String[] list = getResources().getStringArray( R.array.selectOpponents );
    	int len = list.length; 
    	IconRow[] icons = new IconRow[len];
    	for(int i=0;i<len;i++)
		{
			if(i == 4)
			{
				aimLinesText = list[4] + "   ";
				icons[4] = new IconRow(R.drawable.settings, aimLinesText + Settings.CollisionVector.getFriendlyName(Settings.eCollisionVector));
			}
			else if(i == 3)//FB
			{
				icons[3] = new IconRow(R.drawable.fblogo, (Settings.slender? R.drawable.lock1 : -1), list[i]);
			}
			else if(i == 2)//Network
			{
				icons[2] = new IconRow(R.drawable.netplay, (!GameSelection.AllowNetworkPlay()? R.drawable.lock1 : -1), list[i]);
			}
			else if(i == 1)//computer
			{
				icons[i] = new IconRow(R.drawable.aiplay, list[i]);
			}
			else {//self
				icons[0] = new IconRow(R.drawable.solo, list[i]);
			}
		}
    	return icons;
    }
}
