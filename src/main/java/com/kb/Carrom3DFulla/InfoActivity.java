/*
 * Fills a full-screen info page with the current game's name and icon, the opponent type and, for
 * the two online opponent kinds, the other player's name and platform.
 */
package com.kb.Carrom3DFulla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameSelection.GameSelection.Opponent;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.gameinfo);		
	
		TextView tv = (TextView)findViewById(R.id.GameType);
		int id = GameSelection.GameNameResId();
		// A value of -1 means no game is known, so the text falls back to "Unknown", and the icon
		// falls back to the help drawable.
		String s = id == -1 ? "Unknown" : getResources().getString(id);
		tv.setText(s);
		
		ImageView iv = (ImageView)findViewById(R.id.GameIcon);
		id = GameSelection.GameIconResId();
		if(id == -1)
			id = R.drawable.help;
		iv.setImageResource(id);
		
		tv = (TextView)findViewById(R.id.OpponentName);
		id = GameSelection.OpponentType();
		// The opponent type is used as an index into the selectOpponents string array.
		s = id == -1 ? "Unknown" : (getResources().getStringArray(R.array.selectOpponents)[id]);
		tv.setText(s);
		
		TextView tvPlayerName = (TextView)findViewById(R.id.PlayerName);
		TextView tvPlayerVersion = (TextView)findViewById(R.id.Device);
		
		String playerName = null;
		String playerVersion = null;
		try{
			if(GameSelection.opponent == Opponent.Network || GameSelection.opponent == Opponent.Facebook) {
				if(GLView.renderer != null && GLView.renderer.board != null) {
					if(GameBoard.gsvrClient != null && GameBoard.gsvrClient.virtualBoard != null){						
						// Picks the other seat: a myPlayerID of 0 gives 1, and any other value
						// gives 0.
						int playerNo = GameBoard.gsvrClient.myPlayerID == 0 ? 1 : 0;
						playerName = new String(GameBoard.gsvrClient.virtualBoard.players[playerNo].name);
						playerVersion = new String(GameBoard.gsvrClient.virtualBoard.players[playerNo].version);
					}
				}
			}
		} catch(Exception e){
		}
		// Both views are hidden when either value is missing, as happens for offline games or
		// before the virtual board exists.
		if(playerName == null || playerVersion == null) {
			tvPlayerName.setVisibility(View.GONE);
			tvPlayerVersion.setVisibility(View.GONE);
		}
		else {
			tvPlayerName.setText(playerName);
			// Only an "I" or "A" prefix changes the device text. Any other prefix leaves the
			// layout's text unchanged.
			if(playerVersion.startsWith("I"))
				tvPlayerVersion.setText("(on IPhone/IPad)");
			else if(playerVersion.startsWith("A"))
				tvPlayerVersion.setText("(on Android)");			
		}		
	};	
}
