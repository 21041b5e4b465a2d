package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolBoardTest
{
	// The 8-ball break scatters the rack, friction brings every ball to rest, the balls that
	// dropped lie in the pockets, and the breaker keeps the table only after potting a ball
	// without the cue ball.
	@Test
	public void breakPlaysOutAndTheRulesPickTheNextPlayer()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool8Ball);
		PoolRegular8Ball b = d.board;
		Vector2f[] rack = new Vector2f[b.MAXCOINS];
		for (int i = 0; i < b.MAXCOINS; i++)
			rack[i] = new Vector2f(b.aCoins[i].pos);
		d.shoot(20, true);
		
		assertTrue(b.State == GameBoard.GameState.eShootStriker || b.State == GameBoard.GameState.ePositionStriker);
		int moved = 0;
		for (int i = 0; i < b.MAXCOINS; i++)
		{
			assertEquals(0f, b.aCoins[i].vel.Length2(), 0f);
			if (b.aCoins[i].eActive == Coin.Status.Inactive)
			{
				boolean inPocket = false;
				for (Vector2f p : b.pockets)
					inPocket |= b.aCoins[i].pos.Equals(p);
				assertTrue(inPocket && d.potted.contains(i));
			}
		}
		for (int i = 1; i < b.MAXCOINS; i++)
			if (!b.aCoins[i].pos.Equals(rack[i]))
				moved++;
		assertTrue(moved >= 10);
		boolean objectBallPotted = d.potted.size() > (d.potted.contains(0) ? 1 : 0);
		assertEquals((objectBallPotted && !d.potted.contains(0)) ? 0 : 1, b.nCurPlayer);
	}
	
	// Undo while the balls still roll puts every ball back where the stroke began, turned as it
	// was, with the cue ball in hand again.
	@Test
	public void undoInMidStrokePutsTheBallsBack()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool8Ball);
		PoolRegular8Ball b = d.board;
		Coin[] before = new Coin[b.MAXCOINS];
		for (int i = 0; i < b.MAXCOINS; i++)
		{
			before[i] = new PoolBall(Coin.Type.PoolCue);
			before[i].CopyOf(b.aCoins[i]);
		}
		d.shoot(20, false);
		d.frames(20);
		assertEquals(GameBoard.GameState.eStrokeStarted, b.State);
		d.key(KeyEvent.KEYCODE_X);
		d.frames(1);
		
		assertEquals(GameBoard.GameState.ePositionStriker, b.State);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		for (int i = 0; i < b.MAXCOINS; i++)
		{
			assertTrue(b.aCoins[i].pos.Equals(before[i].pos) && b.aCoins[i].vel.Length2() == 0f);
			assertArrayEquals(before[i].curRotMatrix, b.aCoins[i].curRotMatrix, 0f);
		}
	}

	// The slow-motion replay plays the stroke that was taken, though the cue is drawn back for the
	// next one before each replay.
	@Test
	public void replayPlaysTheStrokeTakenAfterTheNextAim()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool8Ball);
		PoolRegular8Ball b = d.board;
		d.shoot(4, false);
		assertTrue(d.runUntil(() -> b.State == GameBoard.GameState.eStrokeStarted, 5));
		Vector2f taken = new Vector2f(b.strokePt);
		for (int replay = 0; replay < 2; replay++)
		{
			assertTrue(d.runUntil(() -> b.State == GameBoard.GameState.eShootStriker || b.State == GameBoard.GameState.ePositionStriker, 4000));
			if (b.State == GameBoard.GameState.ePositionStriker)
				d.key(KeyEvent.KEYCODE_DPAD_CENTER);
			d.frames(60);
			for (int i = 0; i < 8; i++)
				d.key(KeyEvent.KEYCODE_DPAD_DOWN);
			d.frames(2);
			assertTrue(b.HandleCommand(GameBoard.CMD_SMREPLAY));
			assertTrue(b.strokePt.Equals(taken));
			assertTrue(d.runUntil(() -> !b.bSMReplay, 4000));
		}
	}

	// A swipe: the cue is touched, drawn back, then pushed on faster until it meets the cue ball,
	// which fires the shot.
	@Test
	public void swipeThroughTheCueBallShoots()
	{
		Settings.eShootOption = Settings.ShootOptions.Swipe;
		try
		{
			PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool8Ball);
			PoolRegular8Ball b = d.board;
			d.key(KeyEvent.KEYCODE_DPAD_CENTER);
			d.frames(60);
			assertEquals(GameBoard.GameState.eShootStriker, b.State);
			d.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
			for (float offset : new float[] {0, 10, 20, 30, 40, 50, 60, 50, 38, 24, 8, 0})
			{
				b.cueTipOffset = offset;
				d.frames(1);
			}
			assertTrue(b.State == GameBoard.GameState.eBeginStroke || b.State == GameBoard.GameState.eStrokeStarted);
		}
		finally
		{
			Settings.eShootOption = Settings.ShootOptions.ShootButton;
		}
	}

	// In UK 8-ball the 8 potted on the break racks the table again, and the same player breaks
	// again with the cue ball in hand: the next stroke is judged as a break.
	@Test
	public void ukEightBallPottedOnTheBreakRacksAgainForAnotherBreak()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool8BallUK);
		PoolRegular8Ball b = d.board;
		d.lineUpOpeningPot(8, 0.4f);
		d.shoot(8, true);
		assertTrue(d.potted.contains(8));
		assertEquals(0, b.nCurPlayer);
		assertEquals(Coin.Status.Active, b.aCoins[8].eActive);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		assertTrue(b.breakingShot && b.bOpeningShot);
	}

	// A foul on the 10 puts it back on the foot spot's line, past every ball there: ball 2 on the
	// first spot takes it one radius on, next to ball 1, which takes it on again.
	@Test
	public void tenBallRespottedClearOfEveryBall()
	{
		PoolDriver d = new PoolDriver(GameSelection.BoardType.Pool10Ball);
		PoolRegular8Ball b = d.board;
		float x = b.footSpot.x + (Utils.sqrtf(3.0f) * 2 * (PoolBall.radius + b.coinGap));
		d.lineUpOpeningPot(10, 0.4f, new float[] {1, x + (3 * PoolBall.radius), 0}, new float[] {2, x, 0});
		d.shoot(8, true);
		assertTrue(d.potted.contains(10));
		assertEquals(Coin.Status.Active, b.aCoins[10].eActive);
		for (int i = 0; i < 10; i++)
			if (b.aCoins[i].eActive == Coin.Status.Active)
				assertTrue(b.aCoins[i].pos.sub(b.aCoins[10].pos).Length2() >= PoolBall.dee2 * 0.999f);
	}

	// The 9-ball and 10-ball racks stand each object ball on a spot of its own, the money ball at
	// the centre of row 2, and rackConfig names each ball once, in the order of the spots.
	@Test
	public void nineAndTenBallRacksFillEachSpotOnce()
	{
		for (GameSelection.BoardType type : new GameSelection.BoardType[] {GameSelection.BoardType.Pool9Ball, GameSelection.BoardType.Pool10Ball})
		{
			PoolRegular9Ball b = (PoolRegular9Ball) new PoolDriver(type).board;
			int balls = b.moneyBallIdx;
			Set<String> spots = new HashSet<String>();
			for (int i = 1; i <= balls; i++)
				spots.add(b.aCoins[i].pos.x + "," + b.aCoins[i].pos.y);
			assertEquals(balls, spots.size());
			char[] named = b.rackConfig.toCharArray();
			Arrays.sort(named);
			char[] all = new char[balls];
			for (int i = 0; i < balls; i++)
				all[i] = (char) ('B' + i);
			assertArrayEquals(all, named);
			assertEquals('A' + balls, b.rackConfig.charAt(4));
			assertEquals(0f, b.aCoins[balls].pos.y, 0f);
		}
	}
}
