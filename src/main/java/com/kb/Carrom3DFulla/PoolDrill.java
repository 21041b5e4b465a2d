package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

/**
 * The pool drill, solo: break the 8-ball rack, then run it. Balls potted on the break count, and
 * a foul on the break only gives ball in hand behind the head string. After the break every
 * stroke must pot a ball, the cue ball hitting a ball first and staying up; each ball potted
 * scores a point and stays down. Clearing the table wins the drill; a stroke that pots nothing,
 * or a foul, loses it. The run is the break kept in the drill's stats, and each stroke's points
 * earn cash as the aiming line pays.
 */
public class PoolDrill extends PoolRegular8Ball {
	PoolDrill() {
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("PoolDrillV10");
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		// A replay restores the positions saved before the stroke and scores nothing.
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}
		// A potted cue ball or a stroke that touches no ball is a foul.
		boolean foul = aCoins[cueBallIdx].eActive == Coin.Status.InPocket || firstCollIdx == -1;
		int potted = 0, left = 0;
		// Starts at 1, treating index 0 as the cue ball.
		for (int i = 1; i < MAXCOINS; i++) {
			if (aCoins[i].eActive == Coin.Status.InPocket)
				potted++;
			else if (aCoins[i].eActive == Coin.Status.Active)
				left++;
		}
		Team team = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
		// A foul scores nothing, not even balls potted on the same stroke.
		if (!foul) {
			team.nTotalPoints += potted;
			team.nCurrentBreak += potted;
			team.nHighestBreak = Math.max(team.nHighestBreak, team.nCurrentBreak);
		}
		// Read before the flags are cleared, since the outcome below depends on it.
		boolean breaking = breakingShot;
		bOpeningShot = false;
		breakingShot = false;
		ClearPocketedCoins();
		UpdateCashValue(foul ? -1 : potted);
		
		// Clearing the table wins even on the break.
		if (!foul && left == 0) {
			team.framesWon++;
			SetStatusMsg(GetPlayerName(nCurPlayer) + " 清台成功 !!", 0);
			GameSelection.UpdateStats(1, 0, 0, team.nCurrentBreak);
			SetState(GameState.eBoardOver);
		} else if (breaking && foul) {
			SetStatusMsg("犯规: 开球犯规，母球重新摆放", 1);
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
			ballInHand = 1;
			AssignNextPlayer(true);
		} else if (foul || (!breaking && potted == 0)) {
			SetStatusMsg((foul ? "犯规，" : "未能落袋，") + "练习结束。连续落袋 " + team.nCurrentBreak + " 球", 1);
			GameSelection.UpdateStats(0, 1, 0, team.nCurrentBreak);
			SetState(GameState.eBoardOver);
		} else
			AssignNextPlayer(true);
	}
}
