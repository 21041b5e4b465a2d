/*
 * Sets up six-ball on the inherited nine-ball rules: a cue ball plus six balls, ball 6 as the
 * money ball, and no called shots.
 */
package com.kb.Carrom3DFulla;

public class PoolRegular6Ball extends PoolRegular9Ball {
	PoolRegular6Ball() {
		MAXCOINS = 7;
		boardOverType = 2;
		rackGroups = 3;
		moneyBallIdx = 6;
		longestRackGroup = 3;
		useCallShot = false;
	}

	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Pool6BallV10");
	}

}
