package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrillAndBankPoolTest
{
	// The drill's break pots ball 1: a point, cash, and the run goes on; the next stroke pots
	// nothing, which ends the drill as lost.
	@Test
	public void poolDrillScoresAPotAndLosesOnAMiss()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.PoolDrill);
		// The stats are static and carry over between tests, so they are compared with values read
		// before the shots.
		GameSelection.GameStats stats = GameSelection.statsPoolDrill;
		long cash = stats.cash;
		int lost = stats.lost;
		d.lineUpOpeningPot(1, 0.4f, new float[] {2, -120, -40});
		d.shoot(8, true);
		assertTrue(d.potted.contains(1));
		assertEquals(1, d.points(0));
		assertEquals(GameBoard.GameState.eShootStriker, d.board.State);
		assertTrue(stats.cash > cash);
		
		// The cue ball is placed by hand for the second stroke, and the surface is set again
		// before the stroke is taken.
		d.board.aCoins[0].SetPos(-60, -40);
		d.renderer.onSurfaceChanged(d.gl, 800, 480);
		d.shoot(3, true);
		assertTrue(d.potted.isEmpty());
		assertEquals(1, d.points(0));
		assertEquals(GameBoard.GameState.eBoardOver, d.board.State);
		assertEquals(lost + 1, stats.lost);
	}
	
	// In the pocketing drill a pot scores and starts a run; a miss scores nothing and ends the
	// run, and the player shoots on.
	@Test
	public void pocketingDrillScoresPotsAndShootsOnAfterAMiss()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.PoolDrill2);
		GameBoard.Team team = d.board.arrTeams[0];
		d.lineUpOpeningPot(1, 0.4f, new float[] {2, -120, -40});
		d.shoot(8, true);
		assertTrue(d.potted.contains(1));
		assertEquals(1, team.nTotalPoints);
		assertEquals(1, team.nCurrentBreak);
		
		d.board.aCoins[0].SetPos(-60, -40);
		d.renderer.onSurfaceChanged(d.gl, 800, 480);
		d.shoot(3, true);
		assertTrue(d.potted.isEmpty());
		assertEquals(1, team.nTotalPoints);
		assertEquals(0, team.nCurrentBreak);
		assertEquals(GameBoard.GameState.eShootStriker, d.board.State);
		// A miss in this drill leaves the turn with player 0 in eShootStriker.
		assertEquals(0, d.board.nCurPlayer);
	}
	
	// On the snooker table the drill's last ball, the red on the foot spot, scores and the table
	// is racked again with the cue ball in hand.
	@Test
	public void snookerDrillScoresTheLastBallAndRacksAgain()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.SnookerDrill2);
		d.lineUpOpeningPot(1, 0.0f);
		d.shoot(10, true);
		assertTrue(d.potted.contains(1));
		assertEquals(1, d.points(0));
		// After the rack every ball from 1 is back on the table, and the cue ball at 0 waits to be
		// placed.
		for (int i = 1; i < d.board.MAXCOINS; i++)
			assertEquals(Coin.Status.Active, d.board.aCoins[i].eActive);
		assertEquals(Coin.Status.RePosition, d.board.aCoins[0].eActive);
		assertEquals(GameBoard.GameState.ePositionStriker, d.board.State);
	}
	
	// A ball potted straight does not count: it is spotted again and the turn passes. The other
	// player banks ball 1 off the long rail into the far corner, which counts and keeps the turn.
	@Test
	public void bankPoolCountsBankedBallsOnly()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.BankPool);
		PoolRegular8Ball b = d.board;
		d.lineUpOpeningPot(2, 0.4f, new float[] {1, -60, 0});
		d.shoot(8, true);
		assertTrue(d.potted.contains(2));
		assertEquals(Coin.Status.Active, b.aCoins[2].eActive);
		// The straight pot does not count; the ball is spotted exactly on the foot spot.
		assertTrue(b.aCoins[2].pos.Equals(b.footSpot));
		assertEquals(0, d.points(0));
		assertEquals(1, b.nCurPlayer);
		
		// The cue ball is placed 30 units from (-60, 0) at 108°: -60 - 30·cos 108° ≈ -50.7 and
		// -30·sin 108° ≈ -28.5.
		float a = Utils.DegToRad(108);
		b.aCoins[0].SetPos(-60 - (30 * Utils.cosf(a)), -30 * Utils.sinf(a));
		d.renderer.onSurfaceChanged(d.gl, 800, 480);
		d.shoot(8, true);
		assertTrue(d.potted.contains(1));
		assertEquals(Coin.Status.Inactive, b.aCoins[1].eActive);
		assertEquals(1, d.points(1));
		assertEquals(1, b.nCurPlayer);
	}
}
