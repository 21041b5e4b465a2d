package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kb.Carrom3DFulla.GameBoard.GameState;
import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.GameServer.GameServerClient.BoardStatus;
import com.kb.Carrom3DFulla.Settings.Settings;

import gameserver.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Network play through the app's own screens: the app, driven by taps and frames, is one player
 * of 8-ball; a bare GameServerClient driven here is the other; both play on one stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlayTest
{
	/**
	 * Both clients pass this game name and rack; the first test checks that the app, joining
	 * second, ends up with exactly this rack.
	 */
	static final String POOL8 = "Pool8BallV10", RACK = "BCDEIFGHJKLMNOP";
	/**
	 * Collects the app driver's output; the tests search it for logged messages and toasts.
	 * Autoflush makes each line visible to log.toString() at once.
	 */
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	final AppDriver app = new AppDriver(new PrintStream(log, true));
	GameServerClient other;

	@Before
	public void launch() throws Exception
	{
		app.setServer(StandInServer.start(0));
		// Marks the EULA and the notice as already shown, so launch lands on the menus that the
		// taps expect.
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		// Set before launch, so the app starts on the 8-ball board.
		GameSelection.boardType = GameSelection.BoardType.Pool8Ball;
		app.launch();
	}

	@After
	public void close()
	{
		if (other != null)
			other.Close();
		// gsvrClient is static and outlives the test, so it is closed and cleared here; otherwise
		// the next test would start with this one's connection.
		if (GameBoard.gsvrClient != null)
			GameBoard.gsvrClient.Close();
		GameBoard.gsvrClient = null;
		StandInServer.stop();
	}

	GameBoard board()
	{
		return GLView.renderer.board;
	}

	BoardStatus status(GameServerClient c)
	{
		// Gives null until a client exists and has a board, so awaits can poll it before the join
		// has landed.
		return c == null || c.virtualBoard == null ? null : c.virtualBoard.status;
	}

	/** The bare client takes a public board and waits there. */
	void otherHosts(String name) throws InterruptedException
	{
		other = new GameServerClient(100);
		other.JoinVirtualBoard("", POOL8, name, RACK);
		app.await("the other player waits", () -> status(other) == BoardStatus.Waiting);
	}

	/** Bob joins the app's board and turns chat on. */
	void otherJoinsWithChat() throws InterruptedException
	{
		other = new GameServerClient(100);
		other.JoinVirtualBoard("", POOL8, "Bob", RACK);
		// The board only turns ReadyToPlay once the app's player is on it too; chat is enabled
		// only after that.
		app.await("Bob joins", () -> status(other) == BoardStatus.ReadyToPlay);
		other.EnableChat(true);
	}

	/** The app goes online from the 8-ball menus (8 ft table), with the chat choice and a name. */
	void appJoins(String chat, String name, String... join) throws InterruptedException
	{
		for (String t : new String[] {"pool", "8-Ball", "1", "Online player", chat, "Accept", "txtPlayerName=" + name})
			app.tap(t);
		for (String t : join)
			app.tap(t);
		app.tap("frames:1");
		app.await("the app is on a board", () -> GameBoard.netWaitState != GameBoard.NetWaitState.UNKNOWN);
	}

	void appJoinsAnn() throws InterruptedException
	{
		// Settings are static, and both clients read them. CueLong and the 9 ft table are set
		// while Ann hosts, so her board carries them.
		Settings.eCurrentCollisionVector = Settings.CollisionVector.CueLong;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular9;
		otherHosts("Ann");
		// The aim setting is then changed, and appJoins picks the 8 ft table from the menu. The
		// asserts after joining can only pass if the app took over Ann's values.
		Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjLong;
		appJoins("Chat on all boards", "Bob", "btnJoinPub");
	}

	// The app joins Ann's board with her rack, aim lines and table; it mirrors her aim, replays
	// her shot, and after both have reported the stroke done the turn is the app's. Ann gets the
	// app's shot, and leaves while the app waits.
	@Test
	public void theJoinerReplaysTheHostsShotTakesTheTurnAndSeesTheHostLeave() throws Exception
	{
		appJoinsAnn();
		assertTrue(log.toString(), log.toString().contains("对手: [Ann].\n    瞄准线: 球杆长线.\n    桌台大小: 9 ft."));
		// The host is player 0 and the joiner is player 1.
		assertEquals(1, GameBoard.gsvrClient.myPlayerID);
		assertEquals(RACK, board().rackConfig);
		assertEquals(Settings.CollisionVector.CueLong, Settings.eCurrentCollisionVector);
		assertEquals(GameSelection.PoolTableShapes.Regular9, GameSelection.tableShape);

		final Coin cue = board().aCoins[0];
		final float x = cue.pos.x;
		// With the last argument false, this only positions the cue ball, so the app's copy moves
		// to y 10 with no stroke. The same call with true then shoots.
		other.PositionAndShootStriker(x, 10, 0, 0, 0, 0, 0, 0, false);
		app.await("Ann's aim is mirrored", () -> cue.pos.y == 10);
		other.PositionAndShootStriker(x, 10, 0, 60, 0, 1, 0, 0, true);
		app.await("Ann's shot replays", () -> board().State == GameState.eStrokeStarted && cue.pos.y > 30);
		app.await("the app reports the stroke done", () -> other.virtualBoard.strokeCompleted == 2);
		other.StrokeCompleted();
		app.await("both are done", () -> other.virtualBoard.HasStrokeCompletedForAll());
		// Hands the turn to the app's player id.
		other.SetNextPlayer(1);
		app.await("the turn passes to the app", () -> board().nCurPlayer == 1 && board().State == GameState.ePositionStriker);

		// Centre places the cue ball, 60 frames let the view settle, down draws the cue back, and
		// centre shoots, as PoolDriver.shoot does.
		for (String t : "key:DPAD_CENTER*2,frames:60,key:DPAD_DOWN*20,frames:2,key:DPAD_CENTER".split(","))
			app.tap(t);
		// Two strokes: Ann's and the app's.
		app.await("Ann gets the app's shot", () -> other.virtualBoard.strokeCount == 2 && other.virtualBoard.curPlayerID == 1);
		app.await("the app waits for Ann", () -> board().State == GameState.eNetworkPlayerActive);
		other.AbandonBoard();
		app.await("the app sees Ann leave", () -> !GameBoard.networkPlay);
		assertEquals("Carrom3DActivity + dialog 'Online Game Ended'", app.screen());
		assertTrue(app.texts().contains("Your opponent has abandoned the board."));
	}

	// Ann concedes while the app waits for her break: the app counts the frame, says so and
	// acknowledges. Then the app concedes: the frame is Ann's, and Ann acknowledges.
	@Test
	public void aConcededFrameGoesToTheOtherPlayerWhoAcknowledges() throws Exception
	{
		appJoinsAnn();
		final GameBoard b = board();
		// Teams are found through each player's team index: player 0 is Ann, player 1 is the app.
		final GameBoard.Team annTeam = b.arrTeams[b.arrPlayers[0].nTeamIdx], appTeam = b.arrTeams[b.arrPlayers[1].nTeamIdx];
		other.ConcedeFrame();
		// Ann's concession gives the frame to the app's team, not hers.
		app.await("the app counts the frame", () -> appTeam.framesWon == 1);
		app.await("the app acknowledges", () -> status(other) == BoardStatus.ReadyToPlay);
		assertEquals("Carrom3DActivity + dialog 'Frame Conceded'", app.screen());
		assertEquals(0, annTeam.framesWon);

		app.tap("OK");
		app.tap("Tools");
		// One frame lets the Tools menu show before Concede is tapped.
		app.tap("frames:1");
		app.tap("Concede");
		app.await("Ann sees the frame conceded", () -> status(other) == BoardStatus.FrameConceded);
		assertEquals(1, annTeam.framesWon);
		assertEquals(1, appTeam.framesWon);
		other.AcknowledgeConceding(b.nCurPlayer);
		app.await("play goes on", () -> status(GameBoard.gsvrClient) == BoardStatus.ReadyToPlay);
	}

	// With the chat window open the app's line reaches Bob once, and Bob's line shows once in a
	// toast and in the window; when the app leaves the game, Bob sees the board abandoned.
	@Test
	public void chatLinesReachEachSideOnceAndTheAppsLeaveIsSeen() throws Exception
	{
		appJoins("Chat on all boards", "Ann", "btnJoinPub");
		otherJoinsWithChat();
		app.await("chat is on", () -> GameBoard.gsvrClient.virtualBoard.allowChat == 1);
		app.tap("key:C");
		app.tap("frames:1");
		assertEquals("Carrom3DActivity + dialog 'Chat'", app.screen());
		app.tap("txtMsg=good luck");
		app.tap("btnSend");
		other.SendChatMsg("thanks");
		app.await("Bob's line arrives", () -> GameBoard.gsvrClient.chatMsgCount == 1);
		// Gives any duplicate line time to arrive, so the counts of one below mean exactly once.
		app.tap("wait:1500");
		assertEquals(1, other.chatMsgCount);
		assertEquals("good luck", other.GetChatMsgRows()[0].msgText);
		// The toast must show in the log exactly once.
		assertEquals(1, log.toString().split("toast: Bob: thanks").length - 1);
		assertTrue(app.texts().containsAll(Arrays.asList("Ann (You)", "good luck", "Bob", "thanks")));

		// The first back closes the chat dialog; the second leaves the game.
		app.tap("back");
		app.tap("back");
		assertEquals("ActivityMain", app.screen());
		app.await("Bob sees the app leave", () -> status(other) == BoardStatus.BoardAbandoned);
	}

	// Chat on private boards only: on a public board the app does not turn chat on, and Bob's
	// line never reaches it.
	@Test
	public void privateOnlyChatStaysOffOnAPublicBoard() throws Exception
	{
		appJoins("Chat on private boards only", "Ann", "btnJoinPub");
		otherJoinsWithChat();
		app.await("the app sees Bob", () -> GameBoard.netWaitState == GameBoard.NetWaitState.OPPONENT_JOINED);
		other.SendChatMsg("hello");
		// Gives Bob's line time to arrive, had chat been on.
		app.tap("wait:2000");
		assertEquals(0, other.virtualBoard.allowChat);
		assertEquals(0, GameBoard.gsvrClient.chatMsgCount);
		assertFalse(log.toString().contains("hello"));
	}

	// A private board id that no one hosts keeps the app waiting, even with a public board of
	// the same game waiting too.
	@Test
	public void aPrivateBoardNoOneHostsKeepsTheAppWaiting() throws Exception
	{
		// Bob's public board is waiting for the same game, yet the app must not be matched to it.
		otherHosts("Bob");
		appJoins("Disable chat", "Ann", "txtBoardName=room7", "btnJoinPvt");
		app.tap("wait:2000");
		assertEquals("room7", GameBoard.gsvrClient.myBoardID);
		assertEquals(BoardStatus.Waiting, status(GameBoard.gsvrClient));
		assertEquals(GameBoard.NetWaitState.WAIT_FOR_OPPONENT, GameBoard.netWaitState);
		assertTrue(log.toString().contains("您的玩家 id 名是 [Ann]"));
		assertEquals(BoardStatus.Waiting, status(other));
	}

	// Offline, the game asks the server for boards waiting: a public 8-ball board shows the
	// online button, and joining from it puts the app on that board.
	@Test
	public void offlineTheOnlineButtonShowsAWaitingPlayerAndJoinsThem() throws Exception
	{
		otherHosts("Bob");
		// Solo is an offline game; the online button can only appear after the app finds Bob's
		// waiting board.
		for (String t : new String[] {"pool", "8-Ball", "1", "Solo", "frames:1"})
			app.tap(t);
		final Carrom3DActivity game = (Carrom3DActivity) app.top();
		app.await("the online button shows", () -> game.btnOnline.isShown());
		assertTrue(log.toString().contains("toast: A player online is waiting for an opponent."));
		app.tap("Online");
		// One frame lets the dialog show before the screen is read.
		app.tap("frames:1");
		assertEquals("Carrom3DActivity + dialog 'Online Player'", app.screen());
		app.tap("Join");
		app.await("the app joins Bob", () -> status(other) == BoardStatus.ReadyToPlay);
		assertTrue(GameBoard.networkPlay);
		assertEquals(other.myBoardID, GameBoard.gsvrClient.myBoardID);
		assertEquals(1, GameBoard.gsvrClient.myPlayerID);
	}
}
