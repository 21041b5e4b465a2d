package com.kb.Carrom3DFulla;

/**
 * The pocketing drill of PoolDrill2 on the snooker table, with the snooker balls: every ball
 * potted scores a point and stays down, the reds and colours alike.
 */
public class SnookerDrill2 extends Snooker {
	SnookerDrill2() {
	}
	
	@Override
	String GetGameSvrBoardType() {
		// The board type name sent to the game server.
		return GetGameSvrBoardType("SnookerDrill2V10");
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		// Scoring is shared with PoolDrill2.
		PoolDrill2.AnalyzePocketingStroke(this);
	}
	
	@Override
	protected void SetNextCameraTarget() {
		// Any ball is on: the camera looks at a red while one is left, then at the colours.
		nextBall = -2;
		// The reds are aCoins 1 to REDBALLS.
		for (int i = 1; i <= REDBALLS; i++)
			if (aCoins[i].eActive == Coin.Status.Active)
				nextBall = -1;
		super.SetNextCameraTarget();
	}
}
