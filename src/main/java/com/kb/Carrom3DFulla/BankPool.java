package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

/**
 * Bank pool on the 8-ball rack: a ball counts for the shooter only when it was banked off a
 * cushion (one of the six rails between the pockets) before it dropped. A counted bank keeps the
 * turn; any other pocketed ball is spotted again. The cue ball potted, or no ball hit, or no ball
 * pocketed or sent to a cushion after the hit, is a foul: ball in hand for the opponent. The first
 * to bank 8 of the 15 balls wins the frame.
 */
public class BankPool extends PoolRegular8Ball {
	/**
	 * A team wins the frame once its banked total, carried over all its strokes, reaches 8.
	 */
	static final int POINTS_TO_WIN = 8;
	
	/**
	 * Bit i set: ball i hit a rail on this stroke.
	 */
	protected int railBits = 0;
	
	BankPool() {
		gameName = "场数";
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("BankPoolV10");
	}
	
	@Override
	protected void BeginStroke() {
		// Rail hits count for one stroke only, so the bits are cleared before the stroke starts.
		railBits = 0;
		super.BeginStroke();
	}
	
	@Override
	public void ResolveCoinWallCollision() {
		// o2 is MAXCOINS + the wall's index; walls 0 to 5 are the rails, the rest pocket jaws.
		if (o2 - MAXCOINS < 6)
			railBits |= 1 << o1;
		super.ResolveCoinWallCollision();
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		// A replay puts back the saved positions and leaves without scoring.
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}
		if (shotTimedOut) {
			String name = GetPlayerName(nCurPlayer);
			SetStatusMsg("未能在规定时间内完成击球。\n" + (name == "您" ? "您" : name + " ") + "失去击球权。", 1);
			// A timed-out shot scores nothing: ball in hand (1 on the breaking shot, else 2) and
			// the turn passes.
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
			ballInHand = breakingShot ? 1 : 2;
			AssignNextPlayer(false);
			return;
		}
		if (bOpeningShot && nNumBreakShots > 0)
			nNumBreakShots--;
		
		StringBuilder msg = new StringBuilder();
		boolean foul = false;
		if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket) {
			foul = true;
			msg.append("犯规: 母球落袋\n");
		}
		if (firstCollIdx == -1) {
			foul = true;
			msg.append("犯规: 未碰到任何台球\n");
		}
		int potted = 0;
		for (int i = 1; i < MAXCOINS; i++)
			if (aCoins[i].eActive == Coin.Status.InPocket)
				potted++;
		// Checked only when there is no other foul and nothing dropped; the mask leaves bit 31 out
		// of the test.
		if (!foul && potted == 0 && (wallCollBits & 0x7FFFFFFF) == 0) {
			foul = true;
			msg.append("犯规: 落袋失败或者未将目标球碰到台垫\n");
		}
		
		// Banked balls count unless the stroke is a foul; the others go back on the table.
		int banked = 0;
		float spotX = footSpot.x;
		for (int i = 1; i < MAXCOINS; i++)
			if (aCoins[i].eActive == Coin.Status.InPocket) {
				// On a foul no ball counts, so every pocketed ball goes back on the table.
				if (!foul && (railBits & (1 << i)) != 0)
					banked++;
				else {
					// The balls spotted so far are still on their way, so the next one looks for
					// room beyond the last one's spot.
					ReSpotBall(i, spotX);
					// Reads the last marshal entry as this ball's destination. With a radius of 1,
					// the next ball looks for room from 2.01 past it.
					spotX = arrMI[nMarshalCnt - 1].posDest.x + (2 * PoolBall.radius) + 0.01f;
				}
			}
		// This includes a foul, where banked stays 0.
		if (banked < potted)
			msg.append("未计分的落袋球重新摆放\n");
		
		Team team = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
		team.nTotalPoints += banked;
		GameState st = GameState.eContinueBoard;
		if (team.nTotalPoints >= POINTS_TO_WIN) {
			team.framesWon++;
			st = GameState.eBoardOver;
			String name = GetPlayerName(nCurPlayer);
			if (name == "您") {
				msg.append("您赢得了比赛 !!\n");
				if (GameSelection.opponent != GameSelection.Opponent.Self)
					GameSelection.UpdateStats(1, 0, 0);
			} else {
				msg.append(name).append(" 赢下比赛\n");
				if (GameSelection.opponent != GameSelection.Opponent.Self)
					GameSelection.UpdateStats(0, 1, 0);
			}
		}
		if (msg.length() > 0)
			SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? 1 : 0);
		if (foul) {
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
			ballInHand = breakingShot ? 1 : 2;
		}
		bOpeningShot = false;
		breakingShot = false;
		ClearPocketedCoins();
		// The cash value changes by -1 on a foul, else by the number banked (which may be 0).
		UpdateCashValue(foul ? -1 : banked);
		if (st == GameState.eContinueBoard)
			AssignNextPlayer(!foul && banked > 0);
		else
			SetState(st);
	}
}
