package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Drives a board through Carrom3DRenderer as the game screen does (FrameRunner); a board that is
 * over is followed by the next, as the game screen's dialog does.
 */
abstract class BoardDriver
{
	/**
	 * Static so the handler, which is built anew in each setUp, can record into it; it is cleared
	 * before each test.
	 */
	static final List<Integer> alerts = new ArrayList<>();
	FrameRunner run;

	@Before
	public void setUp()
	{
		// These settings are static and outlive a test in the same JVM, so each is set again
		// before any board starts.
		Settings.pollOnlinePlayers = false;
		Settings.usingGLES2 = false;
		Settings.eAPSkillLevel = Settings.APSkill.AP_FLAWLESS;
		Settings.hidePrompts = true;
		GameSelection.numPlayers = 2;
		alerts.clear();
		// As the game screen does: a board that is over is followed by the next one.
		GameBoard.alertHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				alerts.add(msg.what);
				// Every alert's code is recorded, but only alert 4 resets the board it carries.
				if (msg.what == 4)
					((GameBoard) msg.obj).ResetGame(false, true);
			}
		};
	}

	GameBoard start(GameSelection.BoardType type, GameSelection.Opponent opponent)
	{
		run = new FrameRunner(type, opponent, 480, 800);
		// The board is read only after one frame has run through the renderer.
		run.frames(1);
		return run.renderer.board;
	}

	boolean runUntil(BooleanSupplier done, int maxFrames)
	{
		return run.runUntil(done, maxFrames);
	}

	boolean awaitingShot(GameBoard b)
	{
		// A shot can be taken only when nothing is being marshalled or repositioned and the board
		// waits in one of these two states.
		return b.nMarshalCnt == 0 && b.nReposCnt == 0 && (b.State == GameBoard.GameState.ePositionStriker
				|| b.State == GameBoard.GameState.eAutoPlayBegin);
	}

	/**
	 * The player on this device strikes from where the striker stands towards strokePt, as the
	 * shoot key does.
	 */
	void shoot(GameBoard b, float x, float y, float tx, float ty, float speed)
	{
		Coin s = b.aCoins[b.GetStrikerIndex()];
		s.SetPos(x, y);
		s.eActive = Coin.Status.Active;
		Vector2f dir = new Vector2f(tx - x, ty - y).UnitVector();
		// The stroke point lies speed / 0.2 units along the aim; speed 10 puts it 50 units from
		// the striker.
		b.strokePt.x = x + (dir.x * speed / 0.2f);
		b.strokePt.y = y + (dir.y * speed / 0.2f);
		b.nPickedCoin = b.GetStrikerIndex();
		b.bStroke = true;
		b.SetState(GameBoard.GameState.eBeginStroke);
		// The stroke must start within 5 frames, then gets up to 2000 frames to settle into a
		// waiting or ending state.
		assertTrue(runUntil(() -> b.State == GameBoard.GameState.eStrokeStarted, 5));
		assertTrue(runUntil(() -> awaitingShot(b) || b.State == GameBoard.GameState.eBoardOver
				|| b.State == GameBoard.GameState.eGameOver || b.State == GameBoard.GameState.eAwaitingUserInput, 2000));
	}

	Vector2f nearestPocket(GameBoard b, Vector2f from)
	{
		Vector2f best = null;
		// Only square carrom boards fit the cast. Squared lengths are compared, a tie keeps the
		// earlier pocket, and no pockets gives null.
		for (Vector2f p : ((CarromBoardSquare) b).pockets)
			if (best == null || p.sub(from).Length2() < best.sub(from).Length2())
				best = p;
		return best;
	}

	/**
	 * Racks the coin beside the board as pocketed by the team.
	 */
	void pocketed(GameBoard b, int team, int idx)
	{
		GameBoard.Team t = b.arrTeams[team];
		// The count is raised first, so the first coin racks 20 units past CoinRackPos, the second
		// 40.
		t.nCoinsArray[t.nCoinCnt++] = idx;
		t.bOwnCoinPocketed = true;
		b.aCoins[idx].eActive = Coin.Status.Inactive;
		b.aCoins[idx].SetPos(t.CoinRackPos.x, t.CoinRackPos.y + t.nCoinCnt * 20);
	}
}
