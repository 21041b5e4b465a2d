package com.kb.Carrom3DFulla.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kb.Carrom3DFulla.AppDriver;
import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient.BoardStatus;
import com.kb.Carrom3DFulla.Settings.ChatRow;
import com.kb.Carrom3DFulla.Settings.Settings;

import gameserver.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two of the app's own clients, each with its worker thread, play through one stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameServerClientTest
{
	/**
	 * The game name sent with each join and peek, so every client lands on the same kind of board.
	 */
	static final String POOL8 = "Pool8BallV10";
	final List<GameServerClient> clients = new ArrayList<GameServerClient>();

	@Before
	public void startServer() throws Exception
	{
		// The driver is used only to point the app at the new server; settings are then reloaded
		// so each join sends the stored options.
		new AppDriver(null).setServer(StandInServer.start(0));
		Settings.RestoreUserSettings(RuntimeEnvironment.getApplication());
		GameSelection.boardType = GameSelection.BoardType.Pool8Ball;
	}

	@After
	public void stopServer()
	{
		// Clients are closed before the server so their workers stop while the server still
		// answers.
		for (GameServerClient c : clients)
			c.Close();
		StandInServer.stop();
	}

	GameServerClient join(String boardID, String name, String rack)
	{
		// The client is recorded before it joins, so @After closes it even when the join or an
		// assertion fails.
		GameServerClient c = new GameServerClient(100);
		clients.add(c);
		c.JoinVirtualBoard(boardID, POOL8, name, rack);
		return c;
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms and fails with the named condition after 10 seconds, because clients
		// update their boards on their own threads.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
	}

	static BoardStatus status(GameServerClient c)
	{
		// Null until the client's first board update has arrived, so the conditions can be polled
		// right after a join.
		return c.virtualBoard == null ? null : c.virtualBoard.status;
	}

	@Test
	public void theJoinerGetsTheHostsTableSeesItsShotAndThenHasTheTurn() throws Exception
	{
		// The host's options are set before it joins and changed before the guest joins, so the
		// version string the guest sees for player 0 is the one the host sent, not one built from
		// the guest's settings.
		Settings.eCurrentCollisionVector = Settings.CollisionVector.CueLong;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular8;
		// An empty board ID joins a public board; the first client becomes player 0 and waits, and
		// the second gets player 1 on the same board with the host's rack.
		GameServerClient host = join("", "Ann", "ABCDEFGHIJKLMNO");
		await("the host waits", () -> status(host) == BoardStatus.Waiting);
		Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		GameServerClient guest = join("", "Bob", "ONMLKJIHGFEDCBA");
		await("the guest joins", () -> status(guest) == BoardStatus.ReadyToPlay);
		assertEquals(0, host.myPlayerID);
		assertEquals(1, guest.myPlayerID);
		assertEquals(host.myBoardID, guest.myBoardID);
		assertEquals("ABCDEFGHIJKLMNO", guest.virtualBoard.rackConfig);
		assertEquals("AB8", guest.virtualBoard.players[0].version);
		assertEquals("Bob", guest.virtualBoard.players[1].name);
		await("the host sees the guest", () -> status(host) == BoardStatus.ReadyToPlay);
		assertEquals("Bob", host.virtualBoard.players[1].name);

		// The final false only positions the striker: the guest mirrors the position (y = -0.25)
		// and the stroke count stays at 0.
		host.PositionAndShootStriker(0.5f, -0.25f, 0.6f, 0.8f, 0, 0, 0, 0, false);
		await("the guest mirrors the aim", () -> status(guest) == BoardStatus.PositioningStriker);
		assertEquals(-0.25f, guest.virtualBoard.strikerPos.y, 0);
		assertEquals(0, guest.virtualBoard.strokeCount);
		// With the final true the shot is sent: the stroke count rises to 1, and the direction's y
		// of 0.8, the power of 1 and the spin of 3 reach the guest.
		host.PositionAndShootStriker(0.5f, -0.25f, 0.6f, 0.8f, 0, 1, 3, 0, true);
		await("the guest gets the shot", () -> status(guest) == BoardStatus.StrokeStarted);
		GameServerClient.VirtualBoard shot = guest.virtualBoard;
		assertEquals(1, shot.strokeCount);
		assertEquals(0, shot.curPlayerID);
		assertEquals(0.8f, shot.strokeDir.y, 0);
		assertEquals(1f, shot.strokePower, 0);
		assertEquals(3, shot.cueSpin);

		// Each side must report the stroke done before the host passes the turn.
		host.StrokeCompleted();
		guest.StrokeCompleted();
		await("both strokes are done", () -> host.virtualBoard.HasStrokeCompletedForAll());
		host.SetNextPlayer(1);
		await("the turn passes", () -> status(guest) == BoardStatus.ReadyToPlay && guest.virtualBoard.curPlayerID == 1);
		assertEquals(1, guest.virtualBoard.strokeCount);
	}

	@Test
	public void aChatLineReachesTheOtherSideOnceAndALeaveIsSeen() throws Exception
	{
		GameServerClient host = join("", "Ann", "ABCDEFGHIJKLMNO");
		await("the host waits", () -> status(host) == BoardStatus.Waiting);
		GameServerClient guest = join("", "Bob", "ABCDEFGHIJKLMNO");
		await("the guest joins", () -> status(guest) == BoardStatus.ReadyToPlay);
		host.EnableChat(true);
		guest.EnableChat(true);
		// Chat counts as on only after both sides have enabled it.
		await("chat is on for both", () -> host.virtualBoard.allowChat == 1);

		host.SendChatMsg("good luck");
		await("the line arrives", () -> guest.chatMsgCount == 1);
		// Leaving after the line arrived shows that the guest keeps exactly one row, and the
		// host's count of 0 shows that its own line is not echoed back.
		host.AbandonBoard();
		await("the guest sees the host leave", () -> status(guest) == BoardStatus.BoardAbandoned);
		ChatRow[] rows = guest.GetChatMsgRows();
		assertEquals(1, guest.chatMsgCount);
		assertEquals(1, rows.length);
		assertEquals("Ann", rows[0].fromText);
		assertEquals("good luck", rows[0].msgText);
		assertEquals(0, host.chatMsgCount);
	}

	@Test
	public void aPrivateBoardNoOneHostsWaitsApartFromThePublicOnes() throws Exception
	{
		// A named board ID makes a private board: its ID is the given name and it waits with its
		// single player.
		GameServerClient alone = join("room7", "Ann", "ABCDEFGHIJKLMNO");
		await("the private board waits", () -> status(alone) == BoardStatus.Waiting);
		// The public join does not find the private board, so it starts its own board as player 0.
		GameServerClient pub = join("", "Bob", "ABCDEFGHIJKLMNO");
		await("the public board waits", () -> status(pub) == BoardStatus.Waiting);
		assertEquals(0, pub.myPlayerID);
		assertTrue(!pub.myBoardID.equals(alone.myBoardID));
		GameServerClient offline = new GameServerClient(0);
		clients.add(offline);
		offline.PeekAvailableBoards(POOL8);
		// The peek counts only the public board, while IsGameWaiting still finds the private one
		// by its name.
		await("the offline client counts the public board", () -> offline.boardsAvailable == 1);
		assertTrue(GameServerClient.IsGameWaiting("room7"));
		assertEquals("room7", alone.myBoardID);
		assertEquals(BoardStatus.Waiting, status(alone));
		assertEquals(1, alone.virtualBoard.numPlayers);
	}

	@Test
	public void theUpdateCheckReadsTheLatestVersionFromTheServer()
	{
		// Called directly, and the assertion right after it shows that the version name is already
		// set when it returns.
		GameServerClient.GetLatestVersion();
		assertEquals(StandInServer.latestVersion, GameServerClient.versionName);
	}
}
