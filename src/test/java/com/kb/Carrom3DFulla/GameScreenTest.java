package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen, reached from the main screen by taps and played by frames (AppDriver).
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
	/**
	 * Collects AppDriver's output, toasts included. Autoflush makes toString() see every line at
	 * once.
	 */
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	AppDriver app = new AppDriver(new PrintStream(log, true));

	@Before
	public void pastEula()
	{
		// With both flags set, launch goes straight to the main screen, not the EULA or the
		// notice.
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		GameBoard.alertHandler = null; // an earlier test's game screen
		app.launch();
	}

	GameBoard board()
	{
		return GLView.renderer.board;
	}

	void play(String... taps)
	{
		for (String t : taps)
			app.tap(t);
		// Every tap sequence must end on the game screen; one frame then sets the board up.
		assertEquals("Carrom3DActivity", app.screen());
		app.tap("frames:1");
	}

	boolean awaitingShot()
	{
		GameBoard b = board();
		// Counts of 0 mean nothing else is pending, and the state is one in which a stroke is
		// expected.
		return b.nMarshalCnt == 0 && b.nReposCnt == 0 && (b.State == GameBoard.GameState.ePositionStriker
				|| b.State == GameBoard.GameState.eShootStriker || b.State == GameBoard.GameState.eAutoPlayBegin);
	}

	void key(int code)
	{
		// Goes through the top activity, unlike FrameRunner.key, which calls the renderer
		// directly.
		app.top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	boolean playersTurn()
	{
		return awaitingShot() && !board().arrPlayers[board().nCurPlayer].bComputer;
	}

	/**
	 * Frames until a stroke has been played and the next is awaited. When the turn is the
	 * player's, the player shoots with the keys: the centre key picks and places the striker or
	 * the cue ball, down draws it back, the centre key shoots.
	 */
	void firstStroke()
	{
		// Either the computer starts its stroke or the turn is the player's, within 400 frames.
		assertTrue(app.game.runUntil(() -> board().State == GameBoard.GameState.eStrokeStarted || playersTurn(), 400));
		if (playersTurn())
		{
			aim();
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertTrue(app.game.runUntil(() -> board().State == GameBoard.GameState.eStrokeStarted, 400));
		// 4000 frames is the bound for the pieces to settle and the next shot to be awaited.
		assertTrue(app.game.runUntil(() -> awaitingShot(), 4000));
		app.tap("frames:1");
	}

	void aim()
	{
		// At most three presses; they stop as soon as the state leaves ePositionStriker.
		for (int i = 0; i < 3 && board().State == GameBoard.GameState.ePositionStriker; i++)
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Sixty frames between placing and drawing back, before the keys that draw the striker
		// back.
		app.game.frames(60);
		for (int i = 0; i < 20; i++)
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.game.frames(2);
	}

	// A computer game of each kind starts from the menus, tells who breaks, and plays its first
	// stroke; the score panel then shows both sides' scores and marks whose turn comes next.
	@Test
	public void computerGamesOfEachKindPlayTheirFirstStroke()
	{
		// Each row is the taps from the main screen to the opponent choice. Pool and snooker need
		// one more choice than carrom and crokinole.
		String[][] games = {{"carrom", "Square Carrom"}, {"crokinole"}, {"pool", "8-Ball", "0"}, {"snooker", "Snooker (15 reds)", "0"}};
		for (String[] game : games)
		{
			for (String t : game)
				app.tap(t);
			// Cleared so that the toast check below sees only this game's output.
			log.reset();
			play("Computer", "Flawless");
			GameBoard b = board();
			// crokinole has no break
			assertEquals(!(b instanceof CrokBoard), log.toString().contains("toast: " + b.GetPlayerName(b.nCurPlayer) + " 将首先开球"));
			firstStroke();
			Carrom3DActivity a = (Carrom3DActivity) app.top();
			assertEquals(b.GetPlayerScore(0), a.glView.textView1.getText().toString());
			assertEquals(b.GetPlayerScore(1), a.glView.textView2.getText().toString());
			assertEquals(b.nCurPlayer == 0, a.glView.imgPlayer1.getVisibility() == View.VISIBLE);
			assertEquals(b.nCurPlayer == 1, a.glView.imgPlayer2.getVisibility() == View.VISIBLE);
			// Back returns to the main screen, so the next row starts from there.
			app.tap("back");
			assertEquals("ActivityMain", app.screen());
		}
	}

	Vector2f[] positions()
	{
		Vector2f[] p = new Vector2f[board().MAXCOINS];
		for (int i = 0; i < p.length; i++)
			p[i] = new Vector2f(board().aCoins[i].pos);
		return p;
	}

	static boolean same(Vector2f[] a, Vector2f[] b)
	{
		// Both arrays must be the same length; a shorter b throws.
		for (int i = 0; i < a.length; i++)
			if (!a[i].Equals(b[i]))
				return false;
		return true;
	}

	// Leaving the game screen for the menu's settings saves the game, and the settings changed
	// are saved on leaving the game: after a new game from the menu, the menu's resume puts the
	// coins back where the saved game left them, and the settings are there after a restart.
	@Test
	public void theMenuStartsANewGameAndResumesTheSavedOne()
	{
		// Starts on, so the single Shadows tap below turns it off, which the relaunch checks.
		Settings.showShadows = true;
		play("carrom", "Square Carrom", "Solo");
		firstStroke();
		Vector2f[] saved = positions();
		app.tap("key:MENU");
		app.tap("settings");
		app.tap("Display");
		app.tap("Shadows");
		app.tap("back");
		app.tap("back");
		assertEquals("Carrom3DActivity", app.screen());

		app.tap("key:MENU");
		app.tap("restart");
		app.tap("frames:2");
		// Restart lays the coins out afresh, so they differ from where the stroke left them.
		assertFalse(same(saved, positions()));
		app.tap("key:MENU");
		app.tap("resume");
		app.tap("frames:2");
		assertTrue(same(saved, positions()));

		Settings.rollingFric = 0.05f;
		Settings.poolTableColor = 2;
		Settings.eAPSkillLevel = Settings.APSkill.AP_ROOKIE;
		// Leaving the game saves these values. They are then overwritten with other values, so the
		// relaunch can only get the first ones from what was saved.
		app.tap("back");
		Settings.showShadows = true;
		Settings.rollingFric = Settings.DEF_rollingFric;
		Settings.poolTableColor = 0;
		Settings.eAPSkillLevel = Settings.APSkill.AP_VETERAN;
		// A fresh driver stands for a restart of the app.
		new AppDriver(null).launch();
		assertFalse(Settings.showShadows);
		assertEquals(0.05f, Settings.rollingFric, 0);
		assertEquals(2, Settings.poolTableColor);
		assertEquals(Settings.APSkill.AP_ROOKIE, Settings.eAPSkillLevel);
	}

	// The board's end shows its dialog with the scores; the next board keeps the points and
	// the other side opens, and after the game's end a new game clears them.
	@Test
	public void boardOverAndGameOverDialogsStartTheNextBoardAndANewGame()
	{
		play("carrom", "Square Carrom", "Solo");
		GameBoard b = board();
		// Seven points, so the next board can be seen to keep them.
		b.arrTeams[0].nTotalPoints = 7;
		// Recorded so that the next board can be seen to flip which side opens.
		boolean swapped = b.teamsSwapped;
		b.SetState(GameBoard.GameState.eBoardOver);
		app.tap("frames:1");
		assertEquals("Carrom3DActivity + dialog 'Board Over'", app.screen());
		assertTrue(app.texts().contains(b.GetPlayerScore(0) + "\n\n" + b.GetPlayerScore(1)));
		app.tap("Next board");
		app.tap("frames:2");
		assertEquals("Carrom3DActivity", app.screen());
		assertNotEquals(swapped, b.teamsSwapped);
		assertEquals(7, b.arrTeams[0].nTotalPoints);

		b.SetState(GameBoard.GameState.eGameOver);
		app.tap("frames:1");
		assertEquals("Carrom3DActivity + dialog 'Game Over'", app.screen());
		app.tap("New game");
		app.tap("frames:2");
		assertEquals(0, b.arrTeams[0].nTotalPoints);
	}

	// Bird's eye lifts the camera over the carrom board and brings it back. Kept on while the
	// turn passes, it turns to the next player's side, whose stroke still goes across the board.
	@Test
	public void birdsEyeViewOnCarrom()
	{
		play("carrom", "Square Carrom", "Solo");
		Carrom3DRenderer r = GLView.renderer;
		app.tap("frames:60");
		// The default tilt is 55 degrees, within 1.
		assertEquals(55, r.fCameraRotX, 1);
		app.tap("Bird's eye");
		app.tap("frames:60");
		assertEquals(90, r.fCameraRotX, 1);

		firstStroke();
		// In Solo, the stroke passes the turn to player 1.
		assertEquals(1, board().nCurPlayer);
		app.tap("frames:60");
		assertEquals(90, r.fCameraRotX, 1);
		// A yaw of 180 turns the view to player 1's side while the camera stays overhead.
		assertEquals(180, r.fCameraRotY, 1);
		aim();
		Vector2f striker = board().aCoins[board().GetStrikerIndex()].pos;
		// A negative dot product means the stroke point lies back toward the origin from the
		// striker, that is, across the board.
		assertTrue(board().strokePt.sub(striker).Dot(striker) < 0);

		app.tap("Bird's eye");
		app.tap("frames:60");
		assertEquals(55, r.fCameraRotX, 1);
		assertEquals(180, r.fCameraRotY, 1);
	}
}
