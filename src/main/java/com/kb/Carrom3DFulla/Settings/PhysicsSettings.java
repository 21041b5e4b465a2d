/*
 * Shows a full-screen list of physics and view parameters and lets the user edit each one, writing
 * new values straight into static fields of Settings. createRows builds one row object per list
 * position, and listItemClick dispatches on that same position: row 0 opens a single-choice
 * dialog, row 1 toggles a checkbox, rows 2–12 open a slider dialog, and row 13 offers to reset
 * defaults. All slider dialogs share one change listener, which finds the field to edit through
 * tags set on the SeekBar and its TextView. When a dialog closes, UpdateValue rewrites the row's
 * stored text and, if the row is on screen, its visible label.
 */
package com.kb.Carrom3DFulla.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter.ChkRowViewHolder;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter.IconRowViewHolder;

public class PhysicsSettings extends Activity {
	
	/**
	 * Row data indexed by list position. createRows fills it before the adapter is built, and
	 * UpdateValue and the checkbox case read it again later, so its order must match the positions
	 * in listItemClick.
	 */
	Object[]		 rows = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        // findViewById(R.id.ListView01) here and in both UpdateValue overloads depends on this
        // layout holding the list.
        setContentView(R.layout.main);
        
        // Must run before the adapter is created, because rows is null until then.
        createRows();
        
        ListView lv = (ListView)findViewById(R.id.ListView01);
        lv.setAdapter(new GenericRowAdapter(this, rows, null));
        
        lv.setOnItemClickListener(listItemClick);
    }
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause whether or not any value changed, so anything reading
		// settingsModified sees it set after any visit to this screen.
		Settings.settingsModified = true;
	}

	/**
	 * These positions are tied to the row order in createRows. Adding or moving a row means
	 * changing both, plus the child indices in RestoreDefaults.
	 */
	protected OnItemClickListener listItemClick = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> c, View view,
				int position, long arg3) {
				switch (position) {
					case 0:
						ShowSelectionDialog(getString(R.string.Settings_Phy_CollVec), R.array.collVector, 
								           Settings.eCollisionVector.getVec(), position);
						break;
					case 1:
						// Toggles through the row's holder and copies the new state into both the
						// row data and Settings.elasticShots, so the checkbox keeps its state when
						// the row is rebound. If the view has no holder, nothing changes.
						ChkRowViewHolder vh = (ChkRowViewHolder)view.getTag();
						if (vh != null) {
							vh.toggle();
							Settings.elasticShots = ((ChkRow)rows[1]).checked = vh.checked;
						}
						break;
					case 2:
						// Default-range overload: the range is 0 to the given max, the SeekBar max
						// comes from the layout, and the label has three decimals. The max passed
						// here must equal the multiplier used for the same SliderID in
						// seekBarChange, or the knob position and the stored value disagree.
						ShowSliderDialog(R.string.Settings_Phy_Stkrfric, position, SliderID.StkrFric, Settings.strikerFric, 0.5f);
						break;
					case 3:
						ShowSliderDialog(R.string.Settings_Phy_Coinfric, position, SliderID.CoinFric, Settings.coinFric, 0.5f);
						break;
					case 4:
						ShowSliderDialog(R.string.Settings_Phy_Rollfric, position, SliderID.RollFric, Settings.rollingFric, 0.075f);
						break;
					case 5:
						ShowSliderDialog(R.string.Settings_Phy_resti, position, SliderID.CoefRest, Settings.restitution, 1.0f);
						break;
					case 6:
						ShowSliderDialog(R.string.Settings_Phy_massRatio, position, SliderID.MassRatio, Settings.strikerCoinMassRatio, 5.0f);
						break;
					case 7:
						ShowSliderDialog(R.string.Settings_Phy_poolMassRatio, position, SliderID.PoolMassRatio, Settings.poolCueMassRatio, 5.0f);
						break;
					case 8:
						ShowSliderDialog(R.string.Settings_Phy_poolCushResti, position, SliderID.PoolCushRest, Settings.poolCushRest, 1.0f);
						break;
					case 9:
						ShowSliderDialog(R.string.Settings_Phy_poolCushCompr, position, SliderID.PoolCushComprFactor, Settings.poolCushComprFactor, 0.4f);
						break;
					case 10:
						ShowSliderDialog(R.string.Settings_Phy_poolSlidingFric, position, SliderID.PoolSlidingFric, Settings.poolSlidingFric, 0.5f);
						break;
					case 11:
						// 24 steps over 6–30 gives one step per degree.
						ShowSliderDialog(R.string.Settings_Phy_fieldOfView, position, SliderID.fieldOfView, Settings.fieldOfView, 30f, 6f, 24, "%.1f degrees");
						break;
					case 12:
						// 20 steps over 0–2 gives 0.1 per step.
						ShowSliderDialog(R.string.Settings_Phy_touchSensitivity, position, SliderID.touchSensitivity, Settings.touchSensitivity, 2f, 0f, 20, "%.1f");
						break;
					case 13:
						RestoreDefaults();
						break;
				}
			}
		};		
	
	/**
	 * Identifies which Settings field a slider edits. It is carried as the tag of the dialog's
	 * TextView.
	 */
	enum SliderID {
		StkrFric,
		CoinFric,
		RollFric,
		CoefRest,
		MassRatio,		
		PoolMassRatio,
		PoolCushRest,
		PoolCushComprFactor,
		PoolSlidingFric,
		fieldOfView,
		touchSensitivity
	}

	/**
	 * Shared by every slider dialog. It reads the TextView from the SeekBar's tag and the SliderID
	 * from the TextView's tag, maps progress linearly onto that field's range, and updates the
	 * label as the knob moves. Changes not made by the user, such as the initial setProgress, are
	 * ignored.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				TextView tv = (TextView)seekBar.getTag();
				SliderID tag = (SliderID)tv.getTag();
				switch (tag) {
				case StkrFric:
					Settings.strikerFric = 0.5f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.strikerFric));
					break;
				case CoinFric:
					// The coin slider writes the same value to crokFric as well.
					Settings.crokFric = Settings.coinFric = 0.5f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.coinFric));
					break;
				case RollFric:
					Settings.rollingFric = 0.075f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.rollingFric));
					break;
				case CoefRest:
					Settings.restitution = 1.0f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.restitution));
					break;
				case MassRatio:
					Settings.strikerCoinMassRatio = 5.0f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.strikerCoinMassRatio));
					break;
				case PoolMassRatio:
					Settings.poolCueMassRatio = 5.0f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.poolCueMassRatio));
					break;
				case PoolCushRest:
					Settings.poolCushRest = 1.0f*progress/seekBar.getMax();
					tv.setText(String.format("%.03f", Settings.poolCushRest));
					break;
				case PoolCushComprFactor:
					Settings.poolCushComprFactor = 0.4f*progress/seekBar.getMax();
					tv.setText(String.format("%.03f", Settings.poolCushComprFactor));
					break;
				case PoolSlidingFric:
					Settings.poolSlidingFric = 0.5f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.03f", Settings.poolSlidingFric));
					break;
				case fieldOfView:
					// Example: with max 24 and progress 9, 6 + 24*9/24 = 15 degrees.
					Settings.fieldOfView = 6.0f + 24f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.1f degrees", Settings.fieldOfView));
					break;
				case touchSensitivity:
					Settings.touchSensitivity = 2.0f*progress/seekBar.getMax(); 
					tv.setText(String.format("%.1f", Settings.touchSensitivity));
					break;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	};
	
	/**
	 * Passing -1 for seekBarMax keeps the SeekBar max set in R.layout.slider.
	 */
	private void ShowSliderDialog(int titleID, final int idx, final SliderID tag, float value, float maxValue) {
		ShowSliderDialog(titleID, idx, tag, value, maxValue, 0f, -1, "%.03f");
	}
		
	private void ShowSliderDialog(int titleID, final int idx, final SliderID tag, float value, float maxValue, float minValue, int seekBarMax, String format) {
		LayoutInflater li = getLayoutInflater();
		View layout = li.inflate(R.layout.slider, null);
		
		TextView text = (TextView)layout.findViewById(R.id.TextView01);
		text.setText(String.format(format, value));
		
		SeekBar sb = (SeekBar)layout.findViewById(R.id.SeekBar01);
		sb.setTag(text);
		if (seekBarMax > 0)
			sb.setMax(seekBarMax);
		
		text.setTag(tag);
		// Inverse of the mapping in seekBarChange. Example for a field of view of 15 with min 6,
		// max 30 and 24 steps: (15-6)*24/(30-6) = 9. The int cast truncates, so a value between
		// steps lands on the lower step.
		sb.setProgress((int)((value - minValue)*sb.getMax()/(maxValue - minValue)));
		sb.setOnSeekBarChangeListener(seekBarChange);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(titleID);
		builder.setView(layout);
		
		AlertDialog alert = builder.create();
		// The row text is refreshed only when the dialog goes away, not on each move of the
		// slider.
		alert.setOnDismissListener(
				new OnDismissListener() { 
					@Override
					public void onDismiss(DialogInterface dialog) {
						UpdateValue(idx, tag);
					}
		});
		
		alert.show();		
	}

	private void RestoreDefaults()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through OK or Cancel.
		db.setCancelable(false);
		db.setTitle(R.string.Settings_Phy_Restore);
		db.setMessage("You are about to revert all parameters to their default values.");
		db.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The collision vector, elastic shots and touch sensitivity keep their
						// current values. The UpdateValue calls below only refresh the row text.
						Settings.strikerFric = 0.08f;
						Settings.coinFric = 0.12f;
						Settings.crokFric = 0.12f;
						Settings.rollingFric = 0.013f;
						Settings.restitution = 0.92f;
						Settings.strikerCoinMassRatio = 1.8f;
						Settings.poolCueMassRatio = 1.0f;
						Settings.poolCushRest = 0.75f;
						Settings.poolCushComprFactor = 0.095f;
						Settings.poolSlidingFric = 0.2f;
						Settings.fieldOfView = 15f;
						
						// These child indices match the positions in createRows. Each call
						// refreshes the row data and any visible label.
						UpdateValue(2, SliderID.StkrFric);
						UpdateValue(3, SliderID.CoinFric);
						UpdateValue(4, SliderID.RollFric);
						UpdateValue(5, SliderID.CoefRest);
						UpdateValue(6, SliderID.MassRatio);
						UpdateValue(7, SliderID.PoolMassRatio);
						UpdateValue(8, SliderID.PoolCushRest);
						UpdateValue(9, SliderID.PoolCushComprFactor);
						UpdateValue(10, SliderID.PoolSlidingFric);
						UpdateValue(11, SliderID.fieldOfView);
						UpdateValue(12, SliderID.touchSensitivity);
					}
				});
		db.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		// Any exception from creating or showing the dialog is swallowed, and the settings stay
		// unchanged.
		try {
			AlertDialog dlg = db.create();
			dlg.show();
		} catch(Exception e) {}
		
	}
	
	/**
	 * Reads the current Settings value for tag, formats it the same way as the slider label, and
	 * writes it into the row at childIdx. childIdx must point to an IconRow, which rules out 1.
	 */
	void UpdateValue( int childIdx, SliderID tag )
	{					
		float value = 0f;
		String fmt = "%.03f";
		
		switch (tag) {
		case StkrFric:
			value = Settings.strikerFric;
			break;
		case CoinFric:
			value = Settings.coinFric;
			break;
		case RollFric:
			value = Settings.rollingFric;
			break;
		case CoefRest:
			value = Settings.restitution;
			break;
		case MassRatio:
			value = Settings.strikerCoinMassRatio;
			break;
		case PoolMassRatio:
			value = Settings.poolCueMassRatio;
			break;
		case PoolCushRest:
			value = Settings.poolCushRest;
			break;
		case PoolCushComprFactor:
			value = Settings.poolCushComprFactor;
			break;
		case PoolSlidingFric:
			value = Settings.poolSlidingFric;
			break;
		case fieldOfView:
			value = Settings.fieldOfView;
			fmt = "%.1f degrees";
			break;
		case touchSensitivity:
			value = Settings.touchSensitivity;
			fmt = "%.1f";
			break;
		}
		
		// The row's data takes the new text too, so a row scrolled off screen and back shows it.
		((IconRow)rows[childIdx]).text02 = String.format(fmt, value);
		ListView v = (ListView)findViewById(R.id.ListView01);
		// getChildAt takes a position among visible children, so the first visible position is
		// subtracted. If the row is scrolled off screen, w is null, the cast fails inside the try,
		// and only the row's data is updated; the row is rebuilt from rows on the next bind.
		View w = (View)v.getChildAt(childIdx-v.getFirstVisiblePosition());
		IconRowViewHolder h = null;
		try {
			h = (IconRowViewHolder)w.getTag();
		} catch(Exception e) {}
		if (h != null) 
			h.text02.setText(String.format( fmt, value ));		
	}
	
	/**
	 * Clicking an item applies it at once through UpdateSetting. The dialog stays open until
	 * dismissed, and only then is the row text refreshed.
	 */
	void ShowSelectionDialog(String title, final int arrayID, int selectedIdx, final int listPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(arrayID, selectedIdx, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	UpdateSetting(listPos, item);
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(
				new OnDismissListener() { 
					@Override
					public void onDismiss(DialogInterface dialog) {
						// arrayID is an int, so this calls UpdateValue(int, int), not the SliderID
						// overload.
						UpdateValue(listPos, arrayID);
					}
		});
		
		alert.show();
	}
	
	/**
	 * Only position 0 is handled. item is the chosen index into the array, and fromVec turns it
	 * into a CollisionVector.
	 */
	void UpdateSetting( int position, int item )
	{
		switch (position) {
			case 0:
				Settings.eCollisionVector = Settings.CollisionVector.fromVec(item);
				break;
		}
	}
	
	/**
	 * arrayIdx stays -1 for any position other than 0, and then nothing is touched. For position
	 * 0, the current vector index picks the label from the string array, and that label goes into
	 * both the row data and the visible row. Unlike the SliderID overload, this one reads the
	 * on-screen child without a try.
	 */
	void UpdateValue( int position, int arrayID )
	{
		int arrayIdx = -1;
		switch (position) {
			case 0:
				arrayIdx = Settings.eCollisionVector.getVec();
				break;
		}
		
		if (arrayIdx != -1) {
			ListView v = (ListView)findViewById(R.id.ListView01);
			IconRowViewHolder h = (IconRowViewHolder)(v.getChildAt(position-v.getFirstVisiblePosition()).getTag());
			String[] arr = getResources().getStringArray(arrayID);
			((IconRow)rows[position]).text02 = arr[arrayIdx];
			h.text02.setText( arr[arrayIdx] );
		}	
	}
	
	/**
	 * Row texts use the same formats as the slider labels, so the list and the dialogs show the
	 * same text. Every row except the restore row shows the arrow icon.
	 */
	void createRows() {
		Resources res = getResources();
		rows = new Object[14];
		rows[0] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_CollVec),
				res.getStringArray(R.array.collVector)[Settings.eCollisionVector.getVec()]);
		rows[1] = new ChkRow(Settings.elasticShots, R.string.Settings_Phy_ElastShots); 
		rows[2] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_Stkrfric),
				              String.format("%.03f", Settings.strikerFric));
		rows[3] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_Coinfric),
								String.format("%.03f", Settings.coinFric));
		rows[4] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_Rollfric),
				                String.format("%.03f", Settings.rollingFric));
		rows[5] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_resti),
				                String.format("%.03f", Settings.restitution));
		rows[6] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_massRatio),
                                String.format("%.03f", Settings.strikerCoinMassRatio));
		rows[7] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_poolMassRatio),
				                String.format("%.03f", Settings.poolCueMassRatio));
		rows[8] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_poolCushResti),
                                String.format("%.03f", Settings.poolCushRest));
		rows[9] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_poolCushCompr),
                                String.format("%.03f", Settings.poolCushComprFactor));
		rows[10] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_poolSlidingFric),
				                 String.format("%.03f", Settings.poolSlidingFric));	
		rows[11] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_fieldOfView),
				                 String.format("%.1f degrees", Settings.fieldOfView));
		rows[12] = new IconRow(R.drawable.arrowr, getString(R.string.Settings_Phy_touchSensitivity),
                                 String.format("%.1f", Settings.touchSensitivity));
		rows[13] = new IconRow(R.drawable.back, getString(R.string.Settings_Phy_Restore),
                getString(R.string.Settings_Phy_RestoreDesc));
	}
}
