package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crokinole board driven as the game screen drives it (BoardDriver), with crokinole's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CrokBoardTest extends BoardDriver
{
	CrokBoard crok()
	{
		return (CrokBoard) start(GameSelection.BoardType.Crokinole, GameSelection.Opponent.Self);
	}

	/**
	 * Puts a disc of the team on the board, as one shot earlier in the round.
	 */
	void onBoard(CrokBoard b, int team, float x, float y)
	{
		// Team t's discs take indices from t × DISCS_PER_SIDE; each call takes the next one and
		// counts it as played.
		int i = (team * CrokBoard.DISCS_PER_SIDE) + b.discsPlayed[team]++;
		b.aCoins[i].SetPos(x, y);
		b.aCoins[i].eActive = Coin.Status.Active;
	}

	// The disc that drops into the hole scores 20 for its side at once and leaves the board.
	@Test
	public void shotIntoTheHoleScoresTwentyAtOnce()
	{
		CrokBoard b = crok();
		int player = b.nCurPlayer, team = b.arrPlayers[player].nTeamIdx, disc = b.GetStrikerIndex();
		Coin d = b.aCoins[disc];
		// Aimed at the centre, (0, 0).
		shoot(b, d.pos.x, d.pos.y, 0, 0, 10);
		assertEquals(20, b.arrTeams[team].nCurPoints);
		assertEquals(Coin.Status.Inactive, b.aCoins[disc].eActive);
		// A disc taken off is moved beyond surfaceRadius.
		assertTrue(b.aCoins[disc].pos.Length() > b.surfaceRadius);
		assertNotEquals(player, b.nCurPlayer);
	}

	// With an opposing disc on the board, a shot that touches none of them is taken off.
	@Test
	public void shotHittingNoOpponentIsRemoved()
	{
		CrokBoard b = crok();
		int player = b.nCurPlayer, team = b.arrPlayers[player].nTeamIdx, disc = b.GetStrikerIndex();
		onBoard(b, 1 - team, 50, 0);
		Coin d = b.aCoins[disc];
		shoot(b, d.pos.x, d.pos.y, -50, 0, 9);
		assertEquals(Coin.Status.Inactive, b.aCoins[disc].eActive);
		assertTrue(b.aCoins[disc].pos.Length() > b.surfaceRadius);
		// The removed shot still counts as a played disc.
		assertEquals(1, b.discsPlayed[team]);
		assertEquals(0, b.arrTeams[team].nCurPoints);
		assertNotEquals(player, b.nCurPlayer);
	}

	// After the last disc each side's discs score the ring they lie in; the side ahead adds the
	// difference, and reaching 100 ends the game.
	@Test
	public void roundEndsWithTheRingsCountedAndTheGameAtHundred()
	{
		CrokBoard b = crok();
		int team = b.arrPlayers[b.nCurPlayer].nTeamIdx, other = 1 - team;
		float r = CrokCoin.radius;
		onBoard(b, team, 0, -20);
		onBoard(b, team, 40, -40);
		onBoard(b, other, -60, -60);
		onBoard(b, other, 60, -75);
		// The counts are raised without placing discs, so only the four discs placed above score
		// and the team has one disc left.
		while (b.discsPlayed[other] < CrokBoard.DISCS_PER_SIDE)
			b.discsPlayed[other]++;
		while (b.discsPlayed[team] < CrokBoard.DISCS_PER_SIDE - 1)
			b.discsPlayed[team]++;
		b.AssignNextPlayer(true);
		b.arrTeams[team].nTotalPoints = 90;
		Coin d = b.aCoins[b.GetStrikerIndex()];
		// The last disc starts beyond ring5 less one radius, and the speed-1 shot moves its stroke
		// point only 5 units.
		assertTrue(d.pos.Length() > b.ring5 - r);
		shoot(b, d.pos.x, d.pos.y, d.pos.x + 10, d.pos.y, 1);
		assertEquals(15 + 10, b.arrTeams[team].nCurPoints);
		assertEquals(5 + 5, b.arrTeams[other].nCurPoints);
		// The team is 10 ahead (25 against 10), and 90 + 10 makes 100, which ends the game.
		assertEquals(90 + 15, b.arrTeams[team].nTotalPoints);
		assertTrue(runUntil(() -> alerts.contains(6), 50));
	}
}
