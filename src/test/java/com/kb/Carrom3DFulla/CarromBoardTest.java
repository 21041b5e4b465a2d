package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The carrom boards driven as the game screen drives them (BoardDriver), with GameBoard's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CarromBoardTest extends BoardDriver
{
	// The computer breaks on each board: coins leave the rack, and the turn stays with it only when
	// its own coin went in without a foul, or its break touched nothing and tries are left.
	@Test
	public void computerBreaksOnEachBoard()
	{
		GameSelection.BoardType[] types = {GameSelection.BoardType.SquareCarrom, GameSelection.BoardType.HexCarrom,
				GameSelection.BoardType.RoundCarrom};
		for (GameSelection.BoardType type : types)
		{
			GameBoard b = start(type, GameSelection.Opponent.Droid);
			assertTrue(b.getClass().getSimpleName(), b.State == GameBoard.GameState.ePositionStriker || b.arrPlayers[b.nCurPlayer].bComputer);
			// When this device would open, the board is reset so that the computer breaks.
			if (!b.arrPlayers[b.nCurPlayer].bComputer)
				b.ResetGame(false, true);
			int breaker = b.nCurPlayer;
			assertTrue(b.arrPlayers[breaker].bComputer);
			float[] before = new float[b.MAXCOINS];
			// Index 0 is the striker, so only coins from 1 are compared. Each position is folded
			// to x + 1000·y, so a move on either axis changes it; (3, 2) gives 2003.
			for (int i = 1; i < b.MAXCOINS; i++)
				before[i] = b.aCoins[i].pos.x + b.aCoins[i].pos.y * 1000;
			// Up to 400 frames for the computer to strike, then 3000 for the coins to come to
			// rest.
			assertTrue(runUntil(() -> b.State == GameBoard.GameState.eStrokeStarted, 400));
			assertTrue(runUntil(() -> awaitingShot(b), 3000));
			int moved = 0;
			for (int i = 1; i < b.MAXCOINS; i++)
				if (before[i] != b.aCoins[i].pos.x + b.aCoins[i].pos.y * 1000)
					moved++;
			assertTrue(type + " moved " + moved, moved > 0);
			int cnt = b.arrTeams[b.arrPlayers[breaker].nTeamIdx].nCoinCnt;
			// The turn is kept when the team pocketed a coin, or when this is still the opening
			// shot and break tries remain.
			boolean kept = cnt > 0 || (b.bOpeningShot && b.nNumBreakShots > 0 && cnt >= 0);
			assertEquals(type.toString(), kept, b.nCurPlayer == breaker);
		}
	}

	// Pocketing the striker is a foul: the team's pocketed coin comes back to the board and the
	// turn passes.
	@Test
	public void pocketedStrikerReturnsADueCoin()
	{
		GameBoard b = start(GameSelection.BoardType.SquareCarrom, GameSelection.Opponent.Self);
		int player = b.nCurPlayer, team = b.arrPlayers[player].nTeamIdx;
		int coin = ((CarromBoardSquare) b).TeamFirstCoin(team);
		// An own coin is racked first so that the foul has a coin to return.
		pocketed(b, team, coin);
		Vector2f from = b.arrPlayers[player].StrikerPt1;
		Vector2f pocket = nearestPocket(b, from);
		shoot(b, from.x, from.y, pocket.x, pocket.y, 10);
		assertEquals(0, b.arrTeams[team].nCoinCnt);
		assertEquals(Coin.Status.Active, b.aCoins[coin].eActive);
		// The returned coin is put back within 40 units of the centre.
		assertTrue(b.aCoins[coin].pos.Length() < 40);
		assertNotEquals(player, b.nCurPlayer);
	}

	// The queen pocketed after an own coin must be covered by the next shot; a shot that pockets
	// nothing sends it back to the centre.
	@Test
	public void uncoveredQueenReturnsToTheCentre()
	{
		GameBoard b = start(GameSelection.BoardType.SquareCarrom, GameSelection.Opponent.Self);
		int player = b.nCurPlayer, team = b.arrPlayers[player].nTeamIdx;
		pocketed(b, team, ((CarromBoardSquare) b).TeamFirstCoin(team));
		// The broken rack has left the centre free.
		for (int i = 2; i < b.MAXCOINS; i++)
			if (b.aCoins[i].eActive == Coin.Status.Active)
				b.aCoins[i].pos.x += 70;
		Vector2f pocket = ((CarromBoardSquare) b).pockets[0];
		Vector2f dir = pocket.UnitVector();
		b.aCoins[1].SetPos(pocket.x - dir.x * 20, pocket.y - dir.y * 20);
		// The striker goes further back on the same line; past both radii this leaves a 30-unit
		// gap to the queen.
		float back = 20 + CarromCoin.radius + StrikerCoin.radius + 30;
		shoot(b, pocket.x - dir.x * back, pocket.y - dir.y * back, pocket.x, pocket.y, 5);
		assertEquals(GameBoard.QUEEN_STATUS.NEEDSCOVER, b.arrTeams[team].eQueenPocketed);
		assertEquals(player, b.nCurPlayer);
		Vector2f from = b.arrPlayers[player].StrikerPt2;
		// A soft shot straight along -y from StrikerPt2, meant to pocket nothing.
		shoot(b, from.x, from.y, from.x, from.y - 10, 2);
		assertEquals(GameBoard.QUEEN_STATUS.NOTPOCKETED, b.arrTeams[team].eQueenPocketed);
		assertEquals(Coin.Status.Active, b.aCoins[1].eActive);
		assertTrue(b.aCoins[1].pos.Length() < 1);
		assertNotEquals(player, b.nCurPlayer);
	}

	// The last coin of a team that has covered the queen ends the board with the points to it, and
	// the next board begins racked, its points kept and the other player opening.
	@Test
	public void boardEndsAndTheNextBegins()
	{
		GameBoard b = start(GameSelection.BoardType.SquareCarrom, GameSelection.Opponent.Self);
		int player = b.nCurPlayer, team = b.arrPlayers[player].nTeamIdx;
		int first = ((CarromBoardSquare) b).TeamFirstCoin(team);
		for (int i = first; i < first + 8; i++)
			pocketed(b, team, i);
		b.aCoins[1].eActive = Coin.Status.Inactive;
		b.arrTeams[team].eQueenPocketed = GameBoard.QUEEN_STATUS.POCKETED;
		b.eQueenStatus = GameBoard.QueenStatus.QUEEN_COVERED;
		Vector2f pocket = ((CarromBoardSquare) b).pockets[0];
		Vector2f dir = pocket.UnitVector();
		b.aCoins[first + 8].SetPos(pocket.x - dir.x * 20, pocket.y - dir.y * 20);
		float back = 20 + CarromCoin.radius + StrikerCoin.radius + 30;
		boolean swapped = b.teamsSwapped;
		Coin s = b.aCoins[0];
		s.SetPos(pocket.x - dir.x * back, pocket.y - dir.y * back);
		s.eActive = Coin.Status.Active;
		// Set by hand as shoot does; 25 units along dir is speed 5 by shoot's rule of speed =
		// distance × 0.2.
		b.strokePt.x = s.pos.x + dir.x * 25;
		b.strokePt.y = s.pos.y + dir.y * 25;
		b.nPickedCoin = 0;
		b.bStroke = true;
		b.SetState(GameBoard.GameState.eBeginStroke);
		// Alert 4's handler resets the board, so the points are checked both before and after that
		// reset.
		assertTrue(runUntil(() -> alerts.contains(4), 2000));
		assertEquals(9 + 3, b.arrTeams[team].nTotalPoints);
		assertTrue(runUntil(() -> awaitingShot(b), 10));
		assertEquals(9 + 3, b.arrTeams[team].nTotalPoints);
		assertEquals(0, b.arrTeams[team].nCoinCnt);
		assertNotEquals(swapped, b.teamsSwapped);
		for (int i = 1; i < b.MAXCOINS; i++)
		{
			assertEquals(Coin.Status.Active, b.aCoins[i].eActive);
			// After the reset every coin is back within six coin radii of the centre.
			assertTrue(b.aCoins[i].pos.Length() < 6 * CarromCoin.radius);
		}
		assertFalse(alerts.contains(6));
	}
}
