package com.kb.Carrom3DFulla;

import android.view.KeyEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays a pool board as the game screen does (FrameRunner), the player using the keys: the D-pad
 * centre to place the cue ball, down to draw the cue back and the centre again to shoot. Balls
 * can be set out on the table first.
 */
class PoolDriver extends FrameRunner
{
	final PoolRegular8Ball board;
	/**
	 * The balls that dropped during the last stroke.
	 */
	final Set<Integer> potted = new HashSet<Integer>();
	
	PoolDriver(GameSelection.BoardType type)
	{
		// An 800×480 surface, with the same player on both sides.
		super(setUp(type), GameSelection.Opponent.Self, 800, 480);
		board = (PoolRegular8Ball) renderer.board;
		// Five frames let the board set up before the tests read it.
		frames(5);
	}
	
	static GameSelection.BoardType setUp(GameSelection.BoardType type)
	{
		// Runs before super(), so the board is built from these statics. Other tests change them,
		// so each one is reset here for repeatable physics.
		Settings.usingGLES2 = false;
		// No polling of the game server while a test plays.
		Settings.pollOnlinePlayers = false;
		Settings.settingsModified = false;
		GameBoard.alertHandler = null;
		Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
		Settings.rollingFric = Settings.DEF_rollingFric;
		Settings.poolSlidingFric = Settings.DEF_poolSlidingFric;
		Settings.poolCueMassRatio = Settings.DEF_poolCueMassRatio;
		Settings.restitution = Settings.DEF_restitution;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		GameSelection.numPlayers = 2;
		return type;
	}
	
	/**
	 * Leaves only the given object balls on the table, each {index, x, y}, and the cue ball at (x,
	 * y); the view then turns to the cue ball's target, as when the screen turns.
	 */
	void place(float x, float y, float[]... balls)
	{
		// Starts at 1, so the cue ball stays.
		for (int i = 1; i < board.MAXCOINS; i++)
			board.aCoins[i].SetActive(Coin.Status.Inactive);
		for (float[] b : balls)
		{
			board.aCoins[(int) b[0]].SetActive(Coin.Status.Active);
			board.aCoins[(int) b[0]].SetPos(b[1], b[2]);
		}
		board.aCoins[0].SetPos(x, y);
		// Runs the surface change again, so the view turns to the new target.
		renderer.onSurfaceChanged(gl, 800, 480);
	}
	
	/**
	 * Where the opening shot aims (the foot spot) lies on the line from the cue ball to the ball
	 * and on into corner pocket 5: the ball at fraction t of the way from the foot spot to the pocket, the
	 * cue ball 0.35 of it behind the foot spot.
	 */
	void lineUpOpeningPot(int ball, float t, float[]... others)
	{
		Vector2f f = board.footSpot, p = board.pockets[5];
		float[][] balls = new float[others.length + 1][];
		balls[0] = new float[] {ball, f.x + (t * (p.x - f.x)), f.y + (t * (p.y - f.y))};
		System.arraycopy(others, 0, balls, 1, others.length);
		// The cue ball lies on the far side of the foot spot. With t 0.4, the foot spot sits
		// between the cue ball (−0.35) and the ball (0.4) on the line to the pocket.
		place(f.x - (0.35f * (p.x - f.x)), f.y - (0.35f * (p.y - f.y)), balls);
	}
	
	/**
	 * Places the cue ball if it is in hand, waits for the view to settle on the target, draws the
	 * cue back pulls times and shoots; with finish, plays on until the stroke is scored.
	 */
	void shoot(int pulls, boolean finish)
	{
		// At most three presses, while the cue ball is still in hand.
		for (int i = 0; i < 3 && board.State == GameBoard.GameState.ePositionStriker; i++)
		{
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			frames(1);
		}
		frames(60);
		for (int i = 0; i < pulls; i++)
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		frames(2);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Cleared only after the shot key, so it holds this stroke alone.
		potted.clear();
		// Capped at 4000 frames, so a stroke that never settles cannot hang the test.
		for (int f = 0; finish && f < 4000 && (board.nMarshalCnt > 0 || board.State == GameBoard.GameState.eBeginStroke
				|| board.State == GameBoard.GameState.eStrokeStarted || board.State == GameBoard.GameState.eStrokeFinished); f++)
		{
			frames(1);
			for (int i = 0; i < board.MAXCOINS; i++)
				if (board.aCoins[i].eActive == Coin.Status.InPocket)
					potted.add(i);
		}
	}
	
	int points(int player)
	{
		return board.arrTeams[board.arrPlayers[player].nTeamIdx].nTotalPoints;
	}
}
