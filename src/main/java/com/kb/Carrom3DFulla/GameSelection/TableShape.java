/*
 * Lets the player pick a table shape and then moves on. The caller's extras decide the list and
 * the next step: TableShapeOption chooses a two-row rectangle and hexagon list for Snooker or,
 * otherwise, a four-row list with three rectangles and a hexagon, and NoOpponent chooses between
 * starting the game through ActivityMain and opening OpponentsActivity with SoloOnly passed along.
 * The choice lives in the static GameSelection.tableShape, which onCreate resets to Regular.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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

public class TableShape extends Activity {

    /**
     * Row 0 always picks Regular. Rows 1 and 2 pick Regular8 and Regular9 only when the option is
     * Pool; otherwise they fall through to the hexagonal branch, which is how row 1 of the two-row
     * Snooker list selects Hexagonal. isSlender runs first, so its dialog shows for any locked
     * row, but the tap stops there only on board types other than Pool9Ball.
     */
    protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?>parent, View view, int pos, long id)
        {
            switch (pos)
            {
                case 0:
                    GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
                    break;
                case 1:
                    if(tsOption.equalsIgnoreCase("Pool"))
                    {
                        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular8;
                        break;
                    }
                    // otherwise the row is the hexagonal one
                case 2:
                    if(tsOption.equalsIgnoreCase("Pool"))
                    {
                        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular9;
                        break;
                    }
                case 3:
                    if(isSlender(pos) && GameSelection.boardType != GameSelection.BoardType.Pool9Ball)
                        return;
                    GameSelection.tableShape = GameSelection.PoolTableShapes.Hexagonal;
                    break;
            }
            StartAndClose();
        }
    };

    /**
     * Shows the paid-version dialog and returns true when the row at position has the lock as its
     * second icon; out-of-range positions and unlocked rows give false.
     */
    protected boolean isSlender(int position)
    {
        if(position >= 0 && position < icons.length)
        {
            if(icons[position].iconID2 == R.drawable.lock1)
            {
                LiteVersion.ShowLiteDlg("This feature is only available in the paid version (Pool Break Pro). " +
                        "If you would like to purchase Pool Break Pro, please tap the \"Purchase\" button below.", this);
                return true;
            }
        }
        return false;
    }

    IconRow[] icons = null;
    boolean soloOnly = false;
    boolean noOpponent = false;
    String tsOption = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Regular is the shape kept until a row is tapped.
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // read the options passed on by the caller
            soloOnly = extras.getBoolean("com.kb.Carrom3DFulla.SoloOnly");
            noOpponent = extras.getBoolean("com.kb.Carrom3DFulla.NoOpponent");
            tsOption = extras.getString("com.kb.Carrom3DFulla.TableShapeOption");
        }
        // createRows reads tsOption, so it must run after the extras are read.
        icons = createRows();
        ListView lv = (ListView)findViewById(R.id.ListView01);
        lv.setAdapter(new GenericRowAdapter(this, icons, null));
        lv.setOnItemClickListener(listItemClick);
    }

    void StartAndClose()
    {
        // NoOpponent skips the opponent screen: with CLEAR_TOP and SINGLE_TOP an ActivityMain
        // already in the task is reused and the screens above it removed. Otherwise
        // OpponentsActivity opens with SoloOnly forwarded so it can disable its computer row.
        if(noOpponent)
        {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.ActivityMain");
            i.putExtra("com.kb.Carrom3DFulla.popAllAndStartGame", true);
            startActivity(i);
        }
        else {
            Intent i = new Intent();
            i.putExtra("com.kb.Carrom3DFulla.SoloOnly", soloOnly);
            i.setClassName("com.kb.Carrom3DFulla","com.kb.Carrom3DFulla.GameSelection.OpponentsActivity");
            startActivity(i);
        }
    }

    /**
     * The hexagon row is locked when Settings.slender is set; in the four-row list the lock is
     * also left off for Pool9Ball, matching the board-type check in the click listener. -1 as the
     * second icon marks an unlocked row.
     */
    IconRow[] createRows()
    {
        Resources res = getResources();
        if(tsOption.equalsIgnoreCase("Snooker"))
        {
            IconRow[] icons = new IconRow[2];
            icons[0] = new IconRow(R.drawable.poolrect, res.getString( R.string.poolRect));
            icons[1] = new IconRow(R.drawable.poolhex, (Settings.slender? R.drawable.lock1 : -1), res.getString( R.string.poolHex));
            return icons;
        }
        else
        {
            IconRow[] icons = new IconRow[4];
            icons[0] = new IconRow(R.drawable.poolrect, res.getString( R.string.poolRect7));
            icons[1] = new IconRow(R.drawable.poolrect, res.getString( R.string.poolRect8));
            icons[2] = new IconRow(R.drawable.poolrect, res.getString( R.string.poolRect9));
            icons[3] = new IconRow(R.drawable.poolhex, (Settings.slender && GameSelection.boardType != GameSelection.BoardType.Pool9Ball? R.drawable.lock1 : -1), res.getString( R.string.poolHex));
            return icons;
        }
    }
}
