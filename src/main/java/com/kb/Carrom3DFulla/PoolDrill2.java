package com.kb.Carrom3DFulla;

/**
 * The pocketing drill, solo on the pool table: every ball potted scores a point and stays down,
 * and the player shoots on whatever happens. Potting the cue ball gives ball in hand and ends the
 * run (the break of consecutive potting strokes), as does a stroke that pots nothing. A cleared
 * table is racked again. No stats or cash are kept for it.
 */
public class PoolDrill2 extends PoolRegular8Ball {
	PoolDrill2() {
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("PoolDrill2V10");
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		AnalyzePocketingStroke(this);
	}
	
	/**
	 * The drill's rule, shared with the snooker table's version.
	 */
	static void AnalyzePocketingStroke(PoolRegular8Ball b) {
		if (b.bSMReplay) {
			b.bSMReplay = false;
			b.CopyCoinArray(b.aCoinsCopy, b.aCoins, b.MAXCOINS);
			b.SetState(b.ReplayExitState);
			return;
		}
		boolean cueBallSunk = b.aCoins[b.cueBallIdx].eActive == Coin.Status.InPocket;
		int potted = 0, left = 0;
		// The cue ball is left out of both counts wherever it sits in the array.
		for (int i = 0; i < b.MAXCOINS; i++) {
			if (i != b.cueBallIdx && b.aCoins[i].eActive == Coin.Status.InPocket)
				potted++;
			else if (i != b.cueBallIdx && b.aCoins[i].eActive == Coin.Status.Active)
				left++;
		}
		Team team = b.arrTeams[b.arrPlayers[b.nCurPlayer].nTeamIdx];
		team.nTotalPoints += potted;
		// Potting the cue ball ends the run even if other balls drop, though their points still
		// count.
		if (potted > 0 && !cueBallSunk)
			team.nCurrentBreak += potted;
		else
			team.nCurrentBreak = 0;
		team.nHighestBreak = Math.max(team.nHighestBreak, team.nCurrentBreak);
		if (cueBallSunk) {
			b.SetStatusMsg("母球落袋", 1);
			b.aCoins[b.cueBallIdx].SetActive(Coin.Status.RePosition);
			b.ballInHand = 2;
		}
		b.bOpeningShot = false;
		b.breakingShot = false;
		b.ClearPocketedCoins();
		// Checked after the cue-ball case, so on a cleared table ballInHand ends as 1, not 2.
		if (left == 0) {
			b.SetStatusMsg("台面已清空，重新摆球", 0);
			b.ArrangeForOpeningShot();
			b.aCoins[b.cueBallIdx].SetActive(Coin.Status.RePosition);
			b.ballInHand = 1;
		}
		b.UpdateCashValue(potted);
		b.AssignNextPlayer(true);
	}
}
