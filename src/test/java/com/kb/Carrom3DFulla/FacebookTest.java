/*
 * Tests the friend-invitation flow end to end through AppDriver: one device signs in, lists
 * friends and sends a game request that names a waiting board, and a second device opened with
 * that request's id joins or rejects it. Both devices are the same app in one JVM, so the
 * inviter's part has to run first. bobOpens then wipes the app's preference files and the static
 * sign-in fields before the same app acts as the invited device. Static state in Utility,
 * Facebook.requests and GameBoard.gsvrClient is shared with the app under test, which is why each
 * test resets it before and after.
 */
package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.kb.Carrom3DFulla.Facebook.Utility;
import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.GameServer.GameServerClient.BoardStatus;
import com.kb.Carrom3DFulla.Settings.Settings;

import gameserver.StandInServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook play: FBActivity signs in through the sign-in stand-in, lists the friends and sends a game
 * request, and the friend's ActivityMain, opened with the request's id, joins or rejects the game.
 * One JVM holds one app: the inviter's part runs first, then the same app is the friend's device.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * JUnit builds a fresh instance per test, so each test gets its own driver for the inviting
	 * device.
	 */
	AppDriver app = new AppDriver(null);
	String server;

	@Before
	public void freshDevice() throws Exception
	{
		// The server is started anew for each test, and the address it returns is handed to the
		// app so all its game-server calls go there.
		server = StandInServer.start(0);
		app.setServer(server);
		// These statics outlive a test, so they are cleared here; otherwise a session or a sent
		// request from an earlier test would leak into the next one.
		Utility.facebook = null;
		Utility.fbAuthorized = false;
		Facebook.requests.clear();
	}

	@After
	public void stopServer()
	{
		// The client is static and opened by the game screen, so it is closed and dropped before
		// the server stops, leaving the next test with no client.
		if (GameBoard.gsvrClient != null)
			GameBoard.gsvrClient.Close();
		GameBoard.gsvrClient = null;
		StandInServer.stop();
	}

	static SharedPreferences prefs(String name)
	{
		// Reads the same preference files the app writes, so tests can preset or inspect what it
		// stores.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Ann picks her friend Bob for a game of square carrom: her game screen waits on the FCBK_ board
	 * that the request to Bob names. Returns the request's id.
	 */
	String annInvitesBob() throws Exception
	{
		// Presetting both flags skips the licence and notice dialogs, so the taps below reach the
		// opponent choice directly.
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		// Friends marked ':app' use the app; the assertion below checks that Cy, who has no such
		// mark, is left out of the friend list.
		app.facebook("1001:Ann", "1002:Bob:app", "1003:Cy");
		app.launch();
		for (String t : new String[] {"carrom", "Square Carrom", "Facebook friend"})
			app.tap(t);
		assertEquals("ChatTerms", app.screen());
		app.tap("Accept");
		assertEquals("FBActivity", app.screen());
		assertTrue(app.texts().containsAll(Arrays.asList("Start New Game", "Welcome Ann!", "Bob")));
		assertFalse("only friends who use the app", app.texts().contains("Cy"));
		assertTrue("registered with the game server", GameServerClient.IsFBUserActive("1001"));

		// Row 0 is Bob, the only listed friend who uses the app.
		app.tap("0");
		assertEquals("Carrom3DActivity", app.screen());
		assertTrue(GameSelection.privateBoardId.startsWith("FCBK_"));
		// One rendered frame is enough for the game screen to create the private board and post
		// the request.
		app.tap("frames:1");
		app.await("the game waits for Bob", () -> app.texts().contains("等待在线玩家..."));
		assertTrue(GameServerClient.IsGameWaiting(GameSelection.privateBoardId));
		assertEquals(1, Facebook.requests.size());
		// Exactly one request was sent, so its key is the id that the invited device will be
		// opened with.
		String request = Facebook.requests.keySet().iterator().next();
		assertEquals("1002", Facebook.requests.get(request).getJSONObject("to").getString("id"));
		return request;
	}

	/** The same app, now a fresh install on Bob's device, opened with the request's id. */
	AppDriver bobOpens(String request) throws Exception
	{
		// Clearing these three files and the static session makes the app look like a fresh
		// install signed in as nobody.
		for (String name : new String[] {"Carrom3DPreferences", "Carrom3DNetworkPrefs", "Carrom3DFacebookSession"})
			prefs(name).edit().clear().commit();
		Utility.facebook = null;
		Utility.fbAuthorized = false;
		AppDriver bob = new AppDriver(null);
		bob.setServer(server);
		bob.facebook("1002:Bob", "1001:Ann:app");
		bob.launchInvited(request);
		bob.tap("Accept");
		assertEquals("ActivityMain + dialog 'Invitation'", bob.screen());
		assertTrue(bob.texts().contains("Ann is inviting you to join an online game of Square Carrom\n\nWould you like to accept?"));
		return bob;
	}

	@Test
	public void aGameRequestFromTheFacebookRowCreatesTheBoardAndTheFriendJoinsIt() throws Exception
	{
		String request = annInvitesBob();
		String board = GameSelection.privateBoardId;
		// Ann's device keeps its game; this app goes on as Bob's
		GameBoard.gsvrClient.Close();
		GameBoard.gsvrClient = null;

		AppDriver bob = bobOpens(request);
		bob.tap("Yes");
		assertEquals("ChatTerms", bob.screen());
		bob.tap("Accept");
		assertEquals("Carrom3DActivity", bob.screen());
		assertEquals(GameSelection.Opponent.Facebook, GameSelection.opponent);
		assertTrue(Facebook.requests.isEmpty());
		bob.tap("frames:1");
		bob.await("Bob is on Ann's board", () -> GameBoard.gsvrClient.virtualBoard != null);
		// Bob joins Ann's own board as player 1, while Ann stays player 0, so the board is no
		// longer waiting.
		assertEquals(board, GameBoard.gsvrClient.myBoardID);
		assertEquals(1, GameBoard.gsvrClient.myPlayerID);
		assertEquals(BoardStatus.ReadyToPlay, GameBoard.gsvrClient.virtualBoard.status);
		assertEquals("Ann", GameBoard.gsvrClient.virtualBoard.players[0].name);
		assertFalse(GameServerClient.IsGameWaiting(board));
	}

	@Test
	public void rejectingTheInvitationEndsTheInvitersWait() throws Exception
	{
		String request = annInvitesBob();
		String board = GameSelection.privateBoardId;

		// Here Ann's client stays open, so her game screen can receive the rejection while the
		// same app plays Bob.
		AppDriver bob = bobOpens(request);
		bob.tap("Not now");
		assertEquals("ActivityMain", bob.screen());
		assertEquals("Invitation Rejected", ShadowToast.getTextOfLatestToast());
		assertFalse(GameServerClient.IsGameWaiting(board));

		app.await("Ann's game ends", () -> app.dialog() != null);
		assertEquals("Carrom3DActivity + dialog 'Online Game Ended'", app.screen());
		assertFalse(GameBoard.networkPlay);
	}

	@Test
	public void theFacebookButtonInvitesAFriendAndLoggingOutClearsTheSession() throws Exception
	{
		app.facebook("1001:Ann", "1002:Bob:app", "1003:Cy");
		app.launch();
		// Accepting the prompt opens the friend list in invite mode ("Send Invitation") rather
		// than in game-request mode.
		app.tap("BtnAccept");
		app.tap("Yes");
		assertEquals("FBActivity", app.screen());
		assertTrue(app.texts().containsAll(Arrays.asList("Send Invitation", "Welcome Ann!", "Logout", "Bob", "Cy")));
		app.tap("0");
		// Row 0 is Bob, who already uses the app, so no invitation is offered; row 1 is Cy, who
		// receives the request.
		assertEquals("FBActivity + dialog 'Action Not Available'", app.screen());
		app.tap("OK");
		app.tap("1");
		assertEquals("App request sent to your friend", ShadowToast.getTextOfLatestToast());
		assertEquals("1003", Facebook.requests.values().iterator().next().getJSONObject("to").getString("id"));
		// The session token is stored after sign-in and must be gone after logout.
		assertEquals("token-1001", prefs("Carrom3DFacebookSession").getString("access_token", null));

		app.tap("btnLogout");
		assertTrue(app.texts().containsAll(Arrays.asList("You are not logged in", "  Login")));
		assertFalse(app.texts().contains("Bob"));
		assertTrue(prefs("Carrom3DFacebookSession").getAll().isEmpty());
		assertTrue(prefs("Carrom3DPreferences").getBoolean("fbNeedsLogin", false));
		assertFalse(Utility.facebook.isSessionValid());

		// After a logout the user signs in again only with the Login button
		app.tap("back");
		// After a logout, reopening the list does not sign in on its own; the same btnLogout view
		// now reads Login, and tapping it signs in again and clears fbNeedsLogin.
		app.tap("btnFB");
		assertTrue(app.texts().contains("You are not logged in"));
		app.tap("btnLogout");
		assertTrue(app.texts().containsAll(Arrays.asList("Welcome Ann!", "Bob", "Cy")));
		assertFalse(prefs("Carrom3DPreferences").getBoolean("fbNeedsLogin", true));
	}

	// A registration that the game server did not take is not recorded, so the next sign-in
	// tries it again.
	@Test
	public void aRegistrationThatFailsIsNotRecorded() throws Exception
	{
		// Registration goes to a port that refuses connections; sign-in still shows the welcome,
		// but no registered id may be stored.
		app.setServer(AppDriver.closedPort());
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		app.facebook("1001:Ann", "1002:Bob:app");
		app.launch();
		for (String t : new String[] {"carrom", "Square Carrom", "Facebook friend", "Accept"})
			app.tap(t);
		assertTrue(app.texts().contains("Welcome Ann!"));
		assertFalse(ShadowToast.showedToast("User registered"));
		assertNull(prefs("Carrom3DPreferences").getString("fbRegisteredUserID", null));
	}

	@Test
	public void facebookPlayStopsWithoutTheFacebookAppTheChatTermsOrTheFullVersion()
	{
		// No friends were set up here, so the sign-in path reports that the Facebook app is
		// required and returns to the main screen.
		app.launch();
		app.tap("BtnAccept");
		app.tap("Yes");
		assertEquals("FBActivity + dialog 'Requires Facebook App'", app.screen());
		app.tap("OK");
		assertEquals("ActivityMain", app.screen());

		app.tap("crokinole");
		app.tap("Facebook friend");
		assertEquals("ChatTerms", app.screen());
		// Leaving the chat terms without accepting them returns to the opponent choice with an
		// explanatory toast.
		app.tap("back");
		assertEquals("OpponentsActivity", app.screen());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In order to proceed with online play"));

		// With Settings.slender set, picking a Facebook friend stops at the Lite Version dialog
		// before the chat terms.
		Settings.slender = true;
		app.tap("back");
		app.tap("crokinole");
		app.tap("Facebook friend");
		assertEquals("OpponentsActivity + dialog 'Lite Version'", app.screen());
	}
}
