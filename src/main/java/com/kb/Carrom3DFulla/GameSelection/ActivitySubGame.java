/*
 * Shows the second step of game selection, a list of variants for the game type chosen earlier in
 * GameSelection.gameType. onCreate fills icons with the matching CreateRows method and installs
 * the matching click listener, so a row's position in the list is the case number in that
 * listener's switch. Each listener first stops on locked rows through isSlender, then sets
 * GameSelection.boardType and opens the next screen. Pool and snooker go to TableShape with the
 * table option's name. Carrom and crokinole go straight to OpponentsActivity. Drill rows set the
 * opponent to Self and skip opponent selection.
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
import com.kb.Carrom3DFulla.GameSelection.GameSelection.BoardType;
import com.kb.Carrom3DFulla.GameSelection.GameSelection.Opponent;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter;
import com.kb.Carrom3DFulla.Settings.IconRow;
import com.kb.Carrom3DFulla.Settings.Settings;

public class ActivitySubGame extends Activity 
{	
	/**
	 * Chooses the next screen: None goes to opponent selection, and Pool or Snooker goes to
	 * TableShape with that name passed as an extra.
	 */
	enum TableShapeOption {
		None,
		Pool,
		Snooker
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);         
        setContentView(R.layout.main);
		
        ListView lv = (ListView)findViewById( R.id.ListView01 );
        // Rows and listener are chosen together here, so keep each CreateRows method and its
        // listener in the same order.
        switch( GameSelection.gameType )
        {
        case Pool:
    		CreateRowsPool();
    		lv.setOnItemClickListener(listItemClickPool);        	
        	break;
        case Snooker:
    		CreateRowsSnooker();
    		lv.setOnItemClickListener(listItemClickSnooker);        	        	
        	break;
        case Carrom:
    		CreateRowsCarrom();
    		lv.setOnItemClickListener(listItemClickCarrom);        	        	        	
        	break;
        case Crokinole:
        	CreateRowsCrokinole();
        	lv.setOnItemClickListener(listItemClickCrokinole);        	
        	break;
        }
        
		// Set after the switch, because icons is only assigned inside the CreateRows methods.
		lv.setAdapter( new GenericRowAdapter( this, icons, null ));
		
	}
	
	protected OnItemClickListener listItemClickPool = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> a, View view, int pos, long id) 
		{
        	// Locked rows return here, before boardType is changed or any screen is started.
        	if (isSlender(pos))
        		return;
        	
        	boolean soloOnly = false;
        	boolean noOpponent = false;
        	
			switch( pos )
			{
			case 0:
				GameSelection.boardType = BoardType.Pool8Ball;
				break;
			case 1:
				GameSelection.boardType = BoardType.Pool9Ball;
				break;
			case 2:
				GameSelection.boardType = BoardType.Pool8BallUK;
				break;
			case 3:
				GameSelection.boardType = BoardType.Pool10Ball;
				break;
			case 4:
				GameSelection.boardType = BoardType.Pool3Ball;
				break;
			case 5:
				GameSelection.boardType = BoardType.Pool6Ball;
				break;
			case 6:
				GameSelection.boardType = BoardType.PoolStraight;
				break;
			case 7:
				GameSelection.boardType = BoardType.OnePocket;
				break;
			case 8:
				GameSelection.boardType = BoardType.CaromBilliards;
				break;
			case 9:
				// Drills are played alone, so they take the no-opponent path, which sets the
				// opponent to Self.
				soloOnly = true;
				noOpponent = true;
				GameSelection.boardType = BoardType.PoolDrill2;
				break;
			case 10:
				soloOnly = true;
				noOpponent = true;
				GameSelection.boardType = BoardType.PoolDrill;
				break;				
			}
			
			if (noOpponent)
			{
				StartAndCloseNoOpponent(TableShapeOption.Pool);
			}
			else
			{
				StartAndClose( soloOnly, TableShapeOption.Pool );				
			}
		} 
    };
    
	protected OnItemClickListener listItemClickSnooker = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> a, View view, int pos, long id) 
		{
        	if (isSlender(pos))
        		return;     	
        	
        	boolean soloOnly = false;
        	boolean noOpponent = false;
        	
			// Positions 0 to 3 cover every snooker row; the default case would keep the previous
			// boardType and still start the next screen.
			switch( pos )
			{
			case 0:
				GameSelection.boardType = BoardType.Snooker;
				break;
			case 1:
				GameSelection.boardType = BoardType.Snooker6;
				break;
			case 2:
				GameSelection.boardType = BoardType.Snooker10;
				break;
			case 3:
				soloOnly = true;
				noOpponent = true;
				GameSelection.boardType = BoardType.SnookerDrill2;
				break;				
			default:
				break;
			}
			
			if (noOpponent)
			{
				StartAndCloseNoOpponent(TableShapeOption.Snooker);
			}
			else
			{
				StartAndClose( soloOnly, TableShapeOption.Snooker );				
			}
		} 
    };    
    
	protected OnItemClickListener listItemClickCarrom = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> a, View view, int pos, long id) 
		{
        	if (isSlender(pos))
        		return;     	
        	
			// Rows 1 and 2 only get this far when Settings.slender is false, because they carry
			// the lock icon otherwise.
			switch( pos )
			{
			case 0:
				GameSelection.boardType = BoardType.SquareCarrom; 
				break;
			case 1:
				GameSelection.boardType = BoardType.HexCarrom;
				break;
			case 2:
				GameSelection.boardType = BoardType.RoundCarrom;
				break;
			}
			
			// TableShapeOption.None sends carrom straight to OpponentsActivity with solo play not
			// forced.
			StartAndClose( false, TableShapeOption.None );
		} 
    };    
    
	protected OnItemClickListener listItemClickCrokinole = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> a, View view, int pos, long id) 
		{
        	if (isSlender(pos))
        		return;     	
        	
			switch( pos )
			{
			case 0:
				GameSelection.boardType = BoardType.Crokinole; 
				break;
			}
			
			StartAndClose( false, TableShapeOption.None );
		} 
    };    	
	
	
	void CreateRowsCarrom()
	{
		// The second argument is the lock overlay, lock1 when Settings.slender is set and -1
		// otherwise; isSlender treats any value other than lock1 as unlocked. The ternary written
		// with negation gives the same result as the plain form.
		IconRow[] tempIcons = new IconRow[] 
    	{ 
    	     new IconRow( R.drawable.scrm, 		getString(R.string.scrm) ),
    	     new IconRow( R.drawable.hcrm, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.hcrm) ),
    	     new IconRow( R.drawable.rcrm, 		!Settings.slender ? -1 : R.drawable.lock1, getString(R.string.rcrm))
	   	};    		  		
    	
    	icons = tempIcons;
	}
	
	void CreateRowsCrokinole()
	{
		IconRow[] tempIcons = new IconRow[] 
    	{ 
    	     new IconRow( R.drawable.crok, getString(R.string.crok) )
	   	};    		  		
    	
    	icons = tempIcons;
	}	
	
	void CreateRowsPool()
	{
		// Indices 0 to 10 match the cases in listItemClickPool. Both drill rows share one drawable
		// and differ only by text, with poolDrill2 at 9 and poolDrill at 10.
		IconRow[] tempIcons = new IconRow[] 
    	{ 
    	     new IconRow( R.drawable.pool8, 		getString(R.string.pool8) ),
    	     new IconRow( R.drawable.pool9, 		getString(R.string.pool9) ),
    	     new IconRow( R.drawable.pool8uk, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.pool8uk) ),
    	     new IconRow( R.drawable.pool10, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.pool10) ),
    	     new IconRow( R.drawable.pool3, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.pool3)),
    	     new IconRow( R.drawable.pool6, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.pool6) ),
    	     new IconRow( R.drawable.pool14_1,  	Settings.slender ? R.drawable.lock1 : -1, getString(R.string.poolStraight) ),
    	     new IconRow( R.drawable.onepocket, 	!Settings.slender ? -1 : R.drawable.lock1, getString(R.string.onePocket) ),
    	     new IconRow( R.drawable.caromblrd, 	getString(R.string.caromBilliards) ),
    	     new IconRow( R.drawable.pooldrill, 	getString(R.string.poolDrill2) ),
    	     new IconRow( R.drawable.pooldrill, 	getString(R.string.poolDrill) )
	    };
    	
    	icons = tempIcons;
	}
	
	void CreateRowsSnooker()
	{
		// Row 3 reuses the pool drill icon and poolDrill2 text, but listItemClickSnooker maps it
		// to SnookerDrill2.
		IconRow[] tempIcons = new IconRow[] 
    	{ 
    	     new IconRow( R.drawable.snooker, 		getString(R.string.snooker15) ),
    	     new IconRow( R.drawable.snooker6, 		Settings.slender ? R.drawable.lock1 : -1, getString(R.string.snooker6) ),
    	     new IconRow( R.drawable.snooker10, 	!Settings.slender ? -1 : R.drawable.lock1, getString(R.string.snooker10) ),
    	     new IconRow( R.drawable.pooldrill, 	getString(R.string.poolDrill2) )
	    };
    	
    	icons = tempIcons;
	}	
	
	/**
	 * Starts the next selection screen without finishing this activity, so it stays on the back
	 * stack. soloOnly is always sent, and the table option is sent only when a TableShape screen
	 * follows.
	 */
	void StartAndClose( boolean soloOnly, TableShapeOption tsOption )
	{
		Intent intent = new Intent();
		intent.putExtra( "com.kb.Carrom3DFulla.SoloOnly", soloOnly );
				
		if( tsOption == TableShapeOption.None )
		{
			intent.setClassName( "com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.OpponentsActivity" );
		}
		else
		{
			intent.putExtra( "com.kb.Carrom3DFulla.TableShapeOption", tsOption.name());
			intent.setClassName( "com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.TableShape" );
		}
		
		startActivity( intent );
	}
	
	void StartAndCloseNoOpponent( TableShapeOption tsOption )
	{
		// Set before either intent, so the opponent is already chosen when the next screen or the
		// game reads GameSelection.
		GameSelection.opponent = Opponent.Self;
		
		// With no table screen, it goes back to ActivityMain the same way AISkillActivity does and
		// starts the game at once; otherwise TableShape gets the NoOpponent extra.
		if( tsOption == TableShapeOption.None )
		{
			Intent intent = new Intent();	
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.setClassName( "com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.ActivityMain" );
			intent.putExtra( "com.kb.Carrom3DFulla.popAllAndStartGame", true);
			startActivity( intent );
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra( "com.kb.Carrom3DFulla.NoOpponent", true );
			intent.putExtra( "com.kb.Carrom3DFulla.TableShapeOption", tsOption.name());
			intent.setClassName( "com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.TableShape" );
			startActivity( intent );
		}
	}
	
	/**
	 * Filled by the CreateRows method chosen in onCreate and read by isSlender to find locked
	 * rows.
	 */
	IconRow[] icons = null;
	
    // Locked rows show the purchase dialog instead of being selected
    protected boolean isSlender( int pos )
    {
    	boolean isSlender = false;
    	
    	// Returns true only for an in-range position whose row carries lock1; out-of-range
    	// positions return false and reach the listener's switch. The dialog is shown here as a
    	// side effect of the check.
    	if (pos >= 0)
    	if (pos < icons.length)
        if (icons[pos].iconID2 == R.drawable.lock1 )
    	{
        	LiteVersion.ShowLiteDlg( "This feature is only available in the paid version (Pool Break Pro). If you would like to purchase Pool Break Pro, please tap the \"Purchase\" button below.", this );
        	isSlender = true;
    	}
    	
    	return isSlender;
    }
}
