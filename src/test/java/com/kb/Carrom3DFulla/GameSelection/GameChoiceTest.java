/*
 * Walks the game choice screens from the main screen's panels until the game screen opens, then
 * checks the static choices in GameSelection and Settings that those taps left behind. Before each
 * test, the shared statics are set to values that most tests expect the taps to replace, and the
 * EULA flags are set so the launch skips the EULA. Some tests also read the stored preferences, or
 * start a second AppDriver to show that a choice survives a restart.
 */
package com.kb.Carrom3DFulla.GameSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.kb.Carrom3DFulla.AppDriver;
import com.kb.Carrom3DFulla.GameSelection.GameSelection.BoardType;
import com.kb.Carrom3DFulla.GameSelection.GameSelection.Opponent;
import com.kb.Carrom3DFulla.GameSelection.GameSelection.PoolTableShapes;
import com.kb.Carrom3DFulla.Settings.Settings;
import com.kb.Carrom3DFulla.Settings.Settings.APSkill;
import com.kb.Carrom3DFulla.Settings.Settings.CollisionVector;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game choice screens, from the main screen's panels to ActivityMain asked to start the game. */
@RunWith(RobolectricTestRunner.class)
public class GameChoiceTest
{
	AppDriver app = new AppDriver(null);

	SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Before
	public void pastEula()
	{
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		// These statics outlive a test, so resetting them keeps an earlier test's choices from
		// passing a later assertion.
		GameSelection.boardType = BoardType.SquareCarrom;
		GameSelection.opponent = Opponent.Network;
		GameSelection.tableShape = PoolTableShapes.Hexagonal;
		Settings.eAPSkillLevel = APSkill.AP_VETERAN;
	}

	void startGame(String... taps)
	{
		app.launch();
		for (String t : taps)
			app.tap(t);
		assertEquals("Carrom3DActivity", app.screen());
	}

	@Test
	public void poolNineBallOnTheRectangularTableAgainstARookieComputer()
	{
		// The taps run in the same order as the screens: game, variant, table, opponent and then
		// skill.
		startGame("pool", "9-Ball", "Rectangular table, 7 ft", "Computer", "Rookie");
		assertEquals(BoardType.Pool9Ball, GameSelection.boardType);
		assertEquals(PoolTableShapes.Regular, GameSelection.tableShape);
		assertEquals(Opponent.Droid, GameSelection.opponent);
		assertEquals(APSkill.AP_ROOKIE, Settings.eAPSkillLevel);
	}

	@Test
	public void carromAndCrokinoleSkipTheTableShape()
	{
		// Carrom and crokinole go from the variant straight to the opponents screen, with no table
		// shape step.
		app.launch();
		app.tap("carrom");
		app.tap("Hexagonal Carrom");
		assertEquals("OpponentsActivity", app.screen());
		app.tap("Solo");
		assertEquals(BoardType.HexCarrom, GameSelection.boardType);
		assertEquals(Opponent.Self, GameSelection.opponent);
		assertEquals("Carrom3DActivity", app.screen());

		// Backing out of the game screen lets the same launch pick a second game.
		app.tap("back");
		app.tap("crokinole");
		assertEquals("OpponentsActivity", app.screen());
		app.tap("Computer");
		app.tap("Flawless");
		assertEquals(BoardType.Crokinole, GameSelection.boardType);
		assertEquals(APSkill.AP_FLAWLESS, Settings.eAPSkillLevel);
		assertEquals("Carrom3DActivity", app.screen());
	}

	@Test
	public void aSnookerDrillHasNoOpponentAndTheSecondSnookerTableIsHexagonal()
	{
		// A drill goes straight to the game with the opponent set to Self, without the opponents
		// screen.
		startGame("snooker", "Pocketing Drill", "1");
		assertEquals(BoardType.SnookerDrill2, GameSelection.boardType);
		assertEquals(Opponent.Self, GameSelection.opponent);
		assertEquals(PoolTableShapes.Hexagonal, GameSelection.tableShape);
	}

	@Test
	public void theAimLineChoiceIsStillThereAfterARestart()
	{
		Settings.eCollisionVector = CollisionVector.ObjShort;
		app.launch();
		app.tap("crokinole");
		// Item 4 on the opponents screen opens the aim lines dialog; the choice shows in that
		// row's text and becomes the current collision vector.
		app.tap("4");
		assertEquals("OpponentsActivity + dialog 'Aim lines'", app.screen());
		app.tap("Cue Long");
		assertTrue(app.texts().contains("Aim lines   Cue Long"));
		assertEquals(CollisionVector.CueLong, Settings.eCurrentCollisionVector);

		// Only the in-memory value is reset, so the CueLong read back by the second launch must
		// come from what was stored.
		Settings.eCollisionVector = CollisionVector.ObjShort;
		AppDriver restarted = new AppDriver(null);
		restarted.launch();
		assertEquals(CollisionVector.CueLong, Settings.eCollisionVector);
		restarted.tap("crokinole");
		assertTrue(restarted.texts().contains("Aim lines   Cue Long"));
	}

	@Test
	public void theAimLineScreenSavesItsChoiceAndGoesOnToTheOpponents()
	{
		Settings.eCollisionVector = CollisionVector.ObjShort;
		app.launch();
		app.tap("open:GameSelection.TrajActivity");
		app.tap("Object Long");
		assertEquals("OpponentsActivity", app.screen());
		assertEquals(CollisionVector.ObjLong, Settings.eCollisionVector);
		// The choice is also stored under ShowTrajectory, as 3 for Object Long.
		assertEquals(3, prefs("Carrom3DPreferences").getInt("ShowTrajectory", -1));
	}

	@Test
	public void declinedChatTermsCloseTheNetworkForm()
	{
		// With the chat terms not accepted, choosing an online player opens them first; declining
		// returns to the opponents screen and nothing reaches the driver's outside list.
		prefs("Carrom3DNetworkPrefs").edit().putBoolean("ChatTermsAccepted", false).commit();
		app.launch();
		app.tap("crokinole");
		app.tap("Online player");
		assertEquals("ChatTerms", app.screen());
		app.tap("back");
		assertEquals("OpponentsActivity", app.screen());
		assertTrue(app.outside.isEmpty());
	}

	@Test
	public void joinNetworkAsksForANameThenJoinsThePrivateBoardWithSanitizedNames()
	{
		// The name and board id are removed so the form starts blank and the stored board id
		// checked below is the one written by this join.
		prefs("Carrom3DNetworkPrefs").edit().putBoolean("ChatTermsAccepted", false).remove("yourName").remove("privateBoardId").commit();
		app.launch();
		app.tap("pool");
		app.tap("8-Ball");
		app.tap("0");
		app.tap("Online player");
		app.tap("Accept");
		assertEquals("JoinNetwork", app.screen());
		// For 8-ball the spherical option is hidden, and private join starts disabled.
		assertFalse(app.top().findViewById(com.kb.Carrom3DFulla.R.id.cbSpherical).isShown());
		assertFalse(app.top().findViewById(com.kb.Carrom3DFulla.R.id.btnJoinPvt).isEnabled());

		// A name made only of spaces counts as no name, so public join asks for a screen name and
		// goes no further.
		app.tap("txtPlayerName=   ");
		app.tap("btnJoinPub");
		assertEquals("JoinNetwork + dialog 'Choose a Screen Name'", app.screen());
		app.tap("OK");
		assertTrue(app.outside.isEmpty());

		app.tap("txtPlayerName=You");
		app.tap("txtBoardName=my<board>#1:x");
		// The entered values are reshaped before use, as the assertions show: "You" becomes
		// "_You_", and "my<board>#1:x" becomes "myboard-1x", which drops the angle brackets and
		// the colon and turns the '#' into a dash.
		app.tap("btnJoinPvt");
		assertEquals("Carrom3DActivity", app.screen());
		assertEquals(Opponent.Network, GameSelection.opponent);
		assertTrue(GameSelection.joinPvt);
		assertEquals("_You_", GameSelection.yourName);
		assertEquals("myboard-1x", GameSelection.privateBoardId);
		assertEquals("myboard-1x", prefs("Carrom3DNetworkPrefs").getString("privateBoardId", null));
	}

	@Test
	public void inTheLiteVersionALockedGameShowsThePurchaseDialog()
	{
		app.launch();
		// Set after launch, so only the locked variant tap below meets the lite check.
		Settings.slender = true;
		app.tap("pool");
		app.tap("UK 8-Ball");
		assertEquals("ActivitySubGame + dialog 'Lite Version'", app.screen());
		app.tap("Not now");
		assertEquals("ActivitySubGame", app.screen());
		// Declining the purchase leaves the board type at the value set in @Before, so the locked
		// game was never selected.
		assertEquals(BoardType.SquareCarrom, GameSelection.boardType);
	}
}
