/*
 * Runs a call-shot pool game on top of the 8-ball board. It racks a 15-slot triangle, lets the
 * shooter name a ball and a pocket, scores each stroke, respots or reracks balls, and plans
 * computer strokes. The call lives in calledBall and calledPocket. PickCoin fills tryCalledBall
 * and tryCalledPocket, and DropCoin or HandleKeyCodeTab turns them into a call. ConfirmBeginStroke
 * checks that call, and AnalyzeStrokeOutcome scores against it and then clears it. Calls made by
 * taps, keys and scoring are sent to the server as one int packed by GetCalledObjects. rackConfig,
 * written at racking, tells RerackIntraGame which ball sat in which slot.
 */
package com.kb.Carrom3DFulla;

import android.opengl.Matrix;
import android.os.Message;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class PoolStraight extends PoolRegular8Ball {
	/**
	 * Set once a confirmation request has been posted, so that repeated ConfirmBeginStroke calls
	 * post only one; NominateBall and CallSafety clear it.
	 */
	protected boolean confirming = false;
	/**
	 * One-stroke permission to shoot without a full call. CallSafety sets it and the next
	 * ConfirmBeginStroke consumes it.
	 */
	protected boolean safetyCalled = false;
	
	PoolStraight() {
		showBaulk = true;
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("PoolStraightV10");
	}

	/**
	 * Places the cue ball on the head spot and the object balls in a triangle with its apex on the
	 * foot spot and its rows running toward +x. Balls in a row are 2*yincr apart and rows are
	 * sqrt(3)*yincr apart, so every centre is 2*yincr from each neighbour.
	 */
	@Override
	public void ArrangeForOpeningShot() {		
		bOpeningShot = breakingShot = true;
		float xc = footSpot.x;
		float yincr = PoolBall.radius + coinGap;
		float xincr = Utils.sqrtf(3) * yincr;
		List<Integer> ls = new ArrayList<Integer>();
		int base1 = 1, base2 = 5;
		int apex = (int)(Math.random()*6) + 9;	// one of 9 to 14
		int i, j, k;
		
		// List the balls other than the base and apex corner balls
		for (i = 1; i < MAXCOINS; i++) {
			// ls holds every other object ball. The loop below fills each of the 12 free slots by
			// removing a ball from ls, so no ball is placed twice.
			if (i != base1 && i != base2 && i != apex)
				ls.add(new Integer(i));
		}
		
		aCoins[0].pos.x = headSpot.x;	// the cue ball
		aCoins[0].pos.y = 0.f;
		
		// the base and apex corner balls
		aCoins[base1].pos.x = aCoins[base2].pos.x = 4*xincr + xc;
		aCoins[base1].pos.y = (aCoins[base2].pos.y = 4*yincr);
		aCoins[base1].pos.y = -aCoins[base1].pos.y;
		aCoins[apex].pos.x = xc;
		aCoins[apex].pos.y = 0.f;
		
		// rack stores the ball in each slot, in row-major order, as an offset from 'A'. Row i
		// starts at slot i*(i+1)/2, so slot 0 is the apex and slots 10 and 14 are the ends of the
		// back row.
		int charA = 'A';
		char rack[] = new char[15];
		
		rack[0] = (char)(charA + apex);
		rack[10] = (char)(charA + base1);
		rack[14] = (char)(charA + base2);
		// k is bumped before the skip test, so the preassigned slots 0, 10 and 14 still use up
		// their index.
		k = -1;

		for (i = 0; i < 5; i++) {
			for (j = 0; j <= i; j++) {
				k++;
				
				if (i == 0 && j == 0 || (i == 4 && (j == 0 || j == 4)))
					continue;
			
				int idx = (int)(Math.random()*(ls.size()));
				if (idx == ls.size())
					idx--;
				int a = ls.remove(idx);
				rack[k] = (char)(charA + a);
				// Slot j of row i sits at y = (2j - i)*yincr; for row 4 that gives -4, -2, 0, 2
				// and 4 times yincr.
				aCoins[a].SetPos(i*xincr + xc, (j*2 - i)*yincr);
			}
		}
		// Kept so that RerackIntraGame can rebuild the triangle with the balls in the same
		// relative slots.
		rackConfig = String.copyValueOf(rack);

		// The temporary matrix comes from a pool. It must be returned with Release(1) after it has
		// been copied into every ball.
		MatrixF tmpM1 = matrixFFactory.Fetch();
		Matrix.setIdentityM(tmpM1.f, 0);

		// initial orientation of the ball models
		Matrix.rotateM(tmpM1.f, 0, 135, 0f, 0f, 1f);	
		Matrix.rotateM(tmpM1.f, 0, 90, 0f, 1f, 0f);

		// Resets motion, status and height for every ball, cue ball included, and gives each the
		// same starting orientation.
		for (i = 0; i < MAXCOINS; i++) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		    System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);
		}
		matrixFFactory.Release(1);
	}

	@Override
	protected void SetNextCameraTarget() {
		nextCameraTarget.Clear();
	}

	/**
	 * Rebuilds rows 1 to 4 of the triangle and leaves the apex slot free, keeping ball15 (the ball
	 * still in play) out of the rack. It then moves the cue ball or ball15 if either now overlaps
	 * the rack. Passing -1 selects the ball recorded in old slot 14.
	 */
	protected void RerackIntraGame(int ball15) {
		float xc = footSpot.x;
		float yincr = PoolBall.radius + coinGap;
		float xincr = Utils.sqrtf(3) * yincr;
		int k = 0;
		int i, j;
		char rack[] = new char[15];
		int charA = 'A';
		
		if (ball15 == -1)
			ball15 = rackConfig.charAt(14) - charA;
		
		// Each ball shifts one slot: the ball read from old slot k goes to new slot k+1, and old
		// slot 14 is never read in order. When the ball read is ball15, the old slot-14 ball takes
		// its place. For example, if ball15 sat in old slot 3, the old slot-14 ball fills new slot
		// 4.
		for (i = 1; i < 5; i++)
			for (j = 0; j <= i; j++) {
				int a = rackConfig.charAt(k)-charA;
				
				if (a == ball15)
					a = rackConfig.charAt(14) - charA;
				k++;

				rack[k] = (char)(charA + a);
				aCoins[a].SetPos(i*xincr + xc, (j*2 - i)*yincr);
			}
		// Slot 0 records ball15, so the next rerack knows which ball was left out.
		rack[0] = (char)(charA + ball15);
		
		boolean ball15HeadSpot, cueBallHeadSpot, ball15InRack = false,
				ball15InKitchen, cueBallInRack = false;
		Vector2f tmp = vector2fFactory.Fetch();
		
		// These tests compare squared distances with PoolBall.dee2. The kitchen test accepts any x
		// smaller than the head spot's.
		ball15HeadSpot = aCoins[ball15].pos.sub(headSpot, tmp).Length2() < PoolBall.dee2;
		cueBallHeadSpot = aCoins[0].pos.sub(headSpot, tmp).Length2() < PoolBall.dee2;
		ball15InKitchen = aCoins[ball15].pos.x < headSpot.x;
		
		// A pocketed cue ball is put on the head spot with ball in hand first, so the overlap
		// checks below see it there.
		boolean bCueBallSunk = aCoins[0].eActive == Coin.Status.InPocket;
		if (bCueBallSunk) {
			cueBallHeadSpot = true;
			aCoins[0].pos.CopyOf(headSpot);
			aCoins[0].eActive = Coin.Status.RePosition;
			ballInHand = 1;
		}
		
		// An object ball other than ball15 within the threshold of ball15, or of the cue ball,
		// means that ball lies on the new rack.
		for (i = 1; i < MAXCOINS; i++)
			if (i != ball15) {
				if (aCoins[i].pos.sub(aCoins[ball15].pos, tmp).Length2() <= PoolBall.dee2)
					ball15InRack = true;
				if (aCoins[i].pos.sub(aCoins[0].pos, tmp).Length2() <= PoolBall.dee2)
					cueBallInRack = true;
			}
		vector2fFactory.Release(1);
			
		// A cue ball on the rack goes to the head spot, but its position is cleared instead when
		// ball15 already covers the head spot. ball15 moves to the foot spot only when it is also
		// on the rack or was pocketed.
		if (cueBallInRack) {
			if (ball15InRack || aCoins[ball15].eActive == Coin.Status.InPocket) {
				aCoins[0].pos.CopyOf(headSpot);
				aCoins[0].SetActive(Coin.Status.RePosition);
				aCoins[ball15].pos.CopyOf(footSpot);
			}
			else {
				if (ball15HeadSpot)
					aCoins[0].pos.Clear();
				else if (ball15InKitchen)
					aCoins[0].pos.CopyOf(headSpot);
				else {
					aCoins[0].pos.CopyOf(headSpot);
					aCoins[0].SetActive(Coin.Status.RePosition);
				}
			}
		}
		else if (cueBallHeadSpot) {
			if (ball15InRack)
				aCoins[ball15].pos.Clear();
		}
		else if (ball15InRack) {
			aCoins[ball15].pos.CopyOf(headSpot);
		}

		if (aCoins[ball15].eActive == Coin.Status.InPocket) {
			aCoins[ball15].eActive = Coin.Status.Active;
			aCoins[ball15].pos.CopyOf(footSpot);
		}
		rackConfig = String.copyValueOf(rack);
		
		// Every ball ends Active with no velocity or spin, whatever status the branches above gave
		// it.
		for (i = 0; i < MAXCOINS; i++) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}

	/**
	 * Once the stroke has started, a half-made call (a ball without a pocket, or the reverse) is
	 * dropped entirely and the status line announces a safety.
	 */
	@Override
	protected void BeginStroke() {
		super.BeginStroke();
		if (State == GameBoard.GameState.eStrokeStarted) {
			if (calledBall == -1 || calledPocket == -1) {
				calledPocket = calledBall = -1;
				SetStatusMsg("叫一杆防守球", 0, true);
			}
		}
	}

	/**
	 * Returns true to let the stroke proceed. It passes at once when selfPlayer is false, when the
	 * shot timed out, or when both ball and pocket are called. A pending safety passes once and is
	 * consumed. Otherwise the stroke is held, and a single alert message (what 15, carrying this
	 * board) is posted to GameBoard.alertHandler. The confirming flag stops later calls from
	 * posting another until NominateBall or CallSafety clears it.
	 */
	@Override
	protected boolean ConfirmBeginStroke() {
		boolean ret = true;
		if (!selfPlayer || shotTimedOut || calledBall > 0 && calledPocket >= 0)
			return ret;
		if (safetyCalled)
			safetyCalled = false;
		else {
			ret = false;
			if (!confirming) {
				confirming = true;
				Message msg = Message.obtain();
				if (msg != null) {
					try {
						msg.what = 15;
						msg.obj = this;
						msg.setTarget(GameBoard.alertHandler);
						msg.sendToTarget();
					} catch (Exception e) {}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Drops the pending confirmation and returns to the shooting state, so that a ball and a
	 * pocket can be picked before striking.
	 */
	@Override
	protected void NominateBall() {
		confirming = false;
		SetState(GameBoard.GameState.eShootStriker);
	}

	/**
	 * Lets the next ConfirmBeginStroke pass without a call and allows a new confirmation after
	 * that.
	 */
	@Override
	protected void CallSafety() {
		safetyCalled = true;
		confirming = false;
	}
	
	/**
	 * Resets the tentative pick. Only when the base class picked nothing and the game is
	 * positioning or shooting does it probe the ray against balls and pockets for DropCoin to
	 * read. The return value reports only the base pick.
	 */
	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ) {
		boolean ret = false;
		tryCalledBall = tryCalledPocket = -1;
		
		if (!(ret = super.PickCoin(rayOrigin, rayDirection, eyeZ))) {
			if (State == GameBoard.GameState.ePositionStriker || State == GameBoard.GameState.eShootStriker) {
				TryPickCalledBall(rayOrigin, rayDirection, eyeZ);
				TryPickCalledPocket(rayOrigin, rayDirection, eyeZ);
			}
		}

		return ret;
	}

	/**
	 * Unpacks a call from the server. Bits 0-7 hold the ball (0 means none), bits 8-15 the pocket
	 * plus one (0 means none), and bits 16-18 the aiming-line setting. For c = 197381 this gives
	 * ball 5, pocket byte 3 (so pocket 2) and setting 3.
	 */
	@Override
	void UpdateCalledObjects(int c) {
		int balls = c & 0xFF, pockets = (c >> 8)&0xFF;
		lastShotAimingLine = Settings.CollisionVector.fromVec((c >> 16)&7);

		calledBall = balls > 0 ? balls : -1;
		calledPocket = (pockets > 0) ? pockets - 1 : -1;
	}

	/**
	 * Inverse of UpdateCalledObjects. Ball 5, pocket 2 and setting 3 pack to (3<<16)|(3<<8)|5 =
	 * 197381; with no call, only the setting bits are set.
	 */
	@Override
	protected int GetCalledObjects() {
		int c = lastShotAimingLine.getVec() << 16;
		c |= (calledPocket + 1) << 8;
		c |= (calledBall > 0) ? calledBall : 0;

		return c;
	}

	/**
	 * After the base drop, a tap outside the spin and tilt modes edits the call. Tapping a new
	 * ball selects it. Tapping the called ball again selects the tapped pocket if it is new, and
	 * otherwise deselects the ball. Tapping only a pocket toggles it. The tentative picks are
	 * always cleared, so a later drop cannot reuse them.
	 */
	@Override
	void DropCoin(boolean isTap, float x, float y) {
		super.DropCoin(isTap, x, y);
		
		if (displayMode != GameBoard.DisplayMode.CUESPIN && displayMode != GameBoard.DisplayMode.CUETILT && isTap) {
			if (tryCalledBall != -1) {
				if (calledBall != tryCalledBall)
					calledBall = tryCalledBall;
				else if (tryCalledPocket != -1) {
					if (calledPocket != tryCalledPocket)
						calledPocket = tryCalledPocket;
					else
						calledBall = -1;
				}
				else
					calledBall = -1;
			}
			else if (tryCalledPocket != -1) {
				if (calledPocket != tryCalledPocket)
					calledPocket = tryCalledPocket;
				else
					calledPocket = -1;
			}
			
			if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
				gsvrClient.SetCalledObjects(GetCalledObjects());
		}

		tryCalledBall = tryCalledPocket = -1;
	}

	@Override
	void AnalyzeStrokeOutcome() {
		// A replayed stroke scores nothing. The saved ball array is restored, the pre-replay state
		// resumes, and the call is cleared both locally and on the server.
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);

			calledPocket = calledBall = -1;
			if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
				gsvrClient.SetCalledObjects(0);
			
			return;
		}
		else if (shotTimedOut) {
			StringBuilder msg = new StringBuilder("未能在规定时间内完成击球。\n");
			String name = GetPlayerName(nCurPlayer);

			// == compares references, so this wording appears only when GetPlayerName returns this
			// same literal.
			if (name == "您")
				msg.append("您失去了击球权");
			else
				msg.append(name).append(" 失去击球权");

			SetStatusMsg(msg.toString(), 1);
			AssignNextPlayer(false);
			
			calledPocket = calledBall = -1;
			if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
				gsvrClient.SetCalledObjects(0);
			
			return;
		}

		GameBoard.GameState NextState = GameBoard.GameState.eContinueBoard;
		
		// nNumBreakShots counts down only on opening strokes and never goes below zero.
		if (bOpeningShot && nNumBreakShots > 0)
			nNumBreakShots--;

		int i;
		
		boolean bCueBallSunk = aCoins[0].eActive == Coin.Status.InPocket;
		boolean bPlayAgain = false;
		StringBuilder msg = new StringBuilder();
		int lowestActiveBall = -1;
		int activeBallCount = 0;
		
		// Counts the balls still Active after the stroke and notes the lowest-numbered one, which
		// is the ball kept out of a rerack.
		for (i = 1; i < MAXCOINS; i++)
			if (aCoins[i].eActive == Coin.Status.Active) {
				activeBallCount++;
				if (lowestActiveBall == -1)
					lowestActiveBall = i;
			}

		int pottedBallCount = 0;
		int points = 0;
		
		// Without a first contact, pottedBallCount stays 0, so such a stroke cannot score.
		if (firstCollIdx != -1)
			for (i = 1; i < MAXCOINS; i++)
				if (aCoins[i].eActive == Coin.Status.InPocket)
					pottedBallCount++;

		boolean foul = false;
		if (breakingShot) {
			if (bCueBallSunk) {
				foul = true;
				msg.append("犯规: 母球落袋\n");
				points = -1;
			}
			else if (pottedBallCount == 0) {
				int cnt = 0;
				
				// Bit 0 of wallCollBits counts 100 and each other set bit counts 1, so reaching
				// 102 needs bit 0 plus two more. For example, 0b1011 gives 100+2 = 102 and is
				// legal, while 0b0110 gives 2 and is a two-point foul.
				if ((wallCollBits&1) == 1)
					cnt = 100;
				// Clearing bit 0 and the sign bit lets the arithmetic right shift reach zero,
				// which ends the loop.
				wallCollBits &= 0x7ffffffe;
				while (wallCollBits != 0) {
					if ((wallCollBits&1) != 0)
						cnt++;
					wallCollBits >>= 1;
				}
				if (cnt < 102) {
					foul = true;
					points = -2;
					msg.append("犯规: 落袋失败，或者没有将母球和 2 颗目标球撞到台垫\n");
				}
			}
			else if (calledBall > 0 && calledBall < MAXCOINS && calledPocket >= 0 && 
					aCoins[calledBall].eActive == Coin.Status.InPocket &&
					aCoins[calledBall].pos.Equals(pockets[calledPocket])) {
				// The position test checks that the called ball lies at the called pocket's
				// coordinates. Every ball potted on the stroke then scores one point, and the
				// shooter plays again.
				points = pottedBallCount;
				bPlayAgain = true;
			}
		}
		else if (bCueBallSunk) {
			foul = true;
			msg.append("犯规: 母球落袋\n");
			points = -1;
		}
		else if (pottedBallCount == 0 && (firstCollIdx == -1 || (wallCollBits&0x7fffffff) == 0)) {
			foul = true;
			points = -1;
			msg.append("犯规: 落袋失败或者未能将任何球撞到台垫\n");
		}		
		else if (calledBall > 0 && calledBall < MAXCOINS && calledPocket >= 0 && 
				aCoins[calledBall].eActive == Coin.Status.InPocket &&
				aCoins[calledBall].pos.Equals(pockets[calledPocket])) {
			points = pottedBallCount;
			bPlayAgain = true;
		}

		if (bCueBallSunk) {
			aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = 1;
		}

		// Fouls are counted per team. A clean stroke resets the count, and a foul raises it up to
		// 3. The third foul in a row adds -15 and restarts the count, so a cue-ball scratch as the
		// third foul scores -1 - 15 = -16.
		GameBoard.Team curTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];		
		if (!foul)
			curTeam.foulCount = 0;
		else if (curTeam.foulCount < 3)
			curTeam.foulCount++;
		if (curTeam.foulCount >= 3) {
			msg.append("连续 3 次犯规处罚 15 分\n");
			curTeam.foulCount = 0;
			points -= 15;
		}
			
		curTeam.nTotalPoints += points;
		// A stroke scoring 0 or less returns its potted balls to the table in pocketing order,
		// along the foot spot's y line, starting at the foot spot.
		if (points <= 0) {
			float x = footSpot.x, y = footSpot.y;
			
			for (int i1 = 0; i1 < pottedBallCount; i1++) {
				int idx = aPocketedOrder[i1];
				if (!(idx > 0 && idx < MAXCOINS))
					continue;

				while (true) {
					// x wraps to 0 once it reaches 2*footSpot.x - radius. It then steps one radius
					// at a time until no Active ball lies within the PoolBall.dee2 threshold.
					if (x >= (2*footSpot.x - PoolBall.radius))
						x = 0;
					boolean clear = true;
					for (i = 0; i < MAXCOINS; i++)
						if (aCoins[i].eActive == Coin.Status.Active) {
							float a = (aCoins[i].pos.x - x);
							float b = (aCoins[i].pos.y - y);
							if (a*a + b*b < PoolBall.dee2) {
								clear = false;
								break;
							}
						}
					if (clear)
						break;
					x += PoolBall.radius;
				}
				aCoins[idx].curBaseY = aCoins[idx].boardBaseY;
				aCoins[idx].eActive = Coin.Status.Active;
				AddMarshalCoin(idx, x, y, Coin.Status.Active);
				// The next respot starts just over one diameter further on.
				x += 2*PoolBall.radius + .01f;
			}
			if (pottedBallCount > 0)
				msg.append("所有落袋球重新返回台面\n");
		}
		else if (curTeam.nTotalPoints < 100) {}
		else {
			curTeam.framesWon++;
			NextState = GameBoard.GameState.eBoardOver;
			String name = GetPlayerName(nCurPlayer);
			if (name == "您") {
				msg.append("您赢得了比赛 !!\n");
				if (GameSelection.opponent != GameSelection.Opponent.Self)
					GameSelection.UpdateStats(1, 0, 0);
			}
			else {
				msg.append(name).append(" 赢下比赛\n");
				if (GameSelection.opponent != GameSelection.Opponent.Self)
					GameSelection.UpdateStats(0, 1, 0);
			}
		}

		// Drops the trailing newline of the last message line.
		if (msg.length() > 0)	
			SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? 1 : 0);

		bOpeningShot = breakingShot = false;
		
		// A clean stroke with a call that leaves at most one ball Active triggers a rerack around
		// the lowest remaining ball. When no ball is left, lowestActiveBall is -1, so the old
		// slot-14 ball is used.
		if (activeBallCount <= 1 && !foul && calledBall > 0 && calledPocket >= 0) {
			RerackIntraGame(lowestActiveBall);
		}
		ClearPocketedCoins();
		
		// Cash is scored -1 for any foul, whatever penalty the points carried.
		int tmpPoints = (foul) ? -1 : points;
		UpdateCashValue(tmpPoints);
		
		// Only a continuing board passes the turn, with play-again after a made call; a won board
		// goes straight to eBoardOver.
		if (NextState == GameBoard.GameState.eContinueBoard)
			AssignNextPlayer(bPlayAgain);
		else
			SetState(NextState);

		calledPocket = calledBall = -1;
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
			gsvrClient.SetCalledObjects(0);
	}
	
	/**
	 * Key 7 steps the called ball and key 8 the called pocket, each wrapping around. From -1, the
	 * first press gives 0, which GetCalledObjects sends as no ball, and the next gives 1; pockets
	 * wrap from 5 back to 0. The call is always sent to the server, and true is always returned.
	 */
	@Override
	protected boolean HandleKeyCodeTab(int keyCode) {
		boolean ret = true;

		if (keyCode == 7) {
			++calledBall;
			if (calledBall >= MAXCOINS)
				calledBall = 1;
		}
		else if (keyCode == 8) {
			++calledPocket;
			if (calledPocket >= 6)
				calledPocket = 0;
		}

		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
			gsvrClient.SetCalledObjects(GetCalledObjects());
		return ret;
	}

	/**
	 * Builds the scoreboard text: the name cut to 12 characters, then points and foul count.
	 * Player 1 puts each value before its label and the others put it after.
	 */
	@Override
	protected String GetPlayerScore(int i) {
		StringBuilder sb = new StringBuilder();
		String name = GetPlayerName(i);	
		int l = name.length();
		
		if (l > 12)
			sb.append(name.substring(0, 12));
		else
			sb.append(name);
		sb.append("\n");
				
		if (i == 1)
			sb.append(arrTeams[i].nTotalPoints).append("  分数");		
		else
			sb.append("分数  ").append(arrTeams[i].nTotalPoints);
		sb.append("\n");

		if (i == 1)
			sb.append(arrTeams[i].foulCount).append("  ").append("犯规数");		
		else
			sb.append("犯规数").append("  ").append(arrTeams[i].foulCount);

		AppendCashValueToScore(sb, i);
		
		if (AIThinking == i)
			sb.append("\n思考中...");

		return sb.toString();
	}

	/**
	 * Plans a computer stroke. It returns the cue-ball position in positionAndStroke[0] and the
	 * stroke vector in positionAndStroke[1], and fills autoPlayPoints with the planned path from
	 * the pocket back to the cue ball. It always returns true.
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke) {
		Vector2f S1 = aCoins[0].pos.Clone();
		float friction = (PoolBall.friction + PoolBall.slipFric)/2f;
		int nCurPoint;
		int n = 15;		
		autoPlayPointCount = 0;
		float distNearest2, d2;
		int pocketNearest;
		float minCosineAng = Utils.cosf(Utils.DegToRad(20f));
		int i, k;
		Vector2f B, C, P, CP;
		autoPlayerBlindStroke = false;
		
		Vector2f reboundPoints[] = new Vector2f[6];
		Vector2f reboundNormals[] = new Vector2f[6];
		Vector2f strikerReboundPoints[] = new Vector2f[6];
		Vector2f strikerReboundNormals[] = new Vector2f[6];
		Vector2f tmpPockets[] = new Vector2f[6];				
		float pocketOffset = 2*PoolBall.radius/1.414f;
		
		// Each aim point sits 2*radius/1.414 (about 1.41 radii) inside its pocket. On the
		// hexagonal table it moves along the line to the origin; otherwise it moves toward zero in
		// each nonzero coordinate.
		for (i = 0; i < 6; i++) {
			tmpPockets[i] = new Vector2f();
			if (GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal) {       
				float l1 = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((l1 - pocketOffset)/l1);					
			}
			else {
				if (pockets[i].x < 0)
					tmpPockets[i].x = pockets[i].x + pocketOffset;
				else if (pockets[i].x > 0)
					tmpPockets[i].x = pockets[i].x - pocketOffset;
				if (pockets[i].y < 0)
					tmpPockets[i].y = pockets[i].y + pocketOffset;
				else if (pockets[i].y > 0)
					tmpPockets[i].y = pockets[i].y - pocketOffset;
			}
		}

		restart:
		while (true) {
			// Break, opening and blind strokes skip the search. The cue ball goes to a random spot
			// within 40 in x and 60 in y of the head spot, snapped by GetBaseLinePosition. It aims
			// at the foot spot, jittered up to 2 in y, with strength 1.2 to 2.2 times the
			// distance.
			if (bOpeningShot || breakingShot || autoPlayerBlindStroke) {
				B = headSpot.Clone();
				if (bOpeningShot || breakingShot) 
					B.Translate2DInPlace(40f-(float)(Math.random()*80), 60f-(float)(Math.random()*120));
				B = GetBaseLinePosition(B);
				C = footSpot.Clone();
				if (bOpeningShot || breakingShot)
					C.Translate2DInPlace(0f, 2-(float)(Math.random()*4));
				CP = C.sub(B).mul(1.2f + (float)Math.random());
				autoPlayPoints[autoPlayPointCount++] = C;
				autoPlayPoints[autoPlayPointCount++] = B;
				break;
			}

			int pocketBits = 0;
			int ballBits = 0;
			int ballStartIdx = 1;
			
			float dee2 = PoolBall.radius + PoolBall.radius;		
			dee2 *= dee2;
			
			// angOfIncidence is the widest accepted angle between the cue ball's approach and the
			// object ball's path; minCosineAng holds its cosine.
			float angOfIncidence = 45;
			float angOfIncidenceMin = angOfIncidence;
			float angOfIncidenceMax = 60;
			boolean useCueBallWallRebound = false;
			boolean useObjectBallWallRebound = false;
			boolean useIntermediateBall = false;
			boolean ignorePockets = false;
			
			breakOut:
			while (true) {
				minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				ballBits = 0;
				
				// Up to n candidate balls per pass. Normally each step takes the nearest untried
				// Active ball that the cue ball can reach unobstructed, and marks it in ballBits.
				// With ball in hand, a blind stroke, or no reachable ball, the index is used
				// instead.
				for (i = 0; i < n; i++) {
					int ball;
					if (autoPlayerBlindStroke || aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
						ball = ballStartIdx + i;
					else {
						// nearest ball that the cue ball can reach directly
						ball = -1;
						distNearest2 = 1e20f;
						for (k = ballStartIdx; k < 16; k++)
							if (aCoins[k].eActive == Coin.Status.Active && (ballBits&(1<<k)) == 0) {
								if ((d2 = aCoins[0].pos.sub(aCoins[k].pos).Length2()) < distNearest2 &&
									    IsCoinPathObstacleFree(aCoins[0].pos, aCoins[k].pos, k)) {
									distNearest2 = d2;
									ball = k;
								}
							}
						if (ball == -1)
							ball = ballStartIdx + i;
						else
							ballBits |= 1<<ball;
					}
					
					if (aCoins[ball].eActive != Coin.Status.Active)
						continue;
					
					if (autoPlayerBlindStroke) {
						autoPlayPointCount = 0;
						B = S1.Clone();
						CP = aCoins[ball].pos.sub(B).mul(1.2f+(float)Math.random());
						autoPlayPoints[autoPlayPointCount++] = aCoins[ball].pos.Clone();
						autoPlayPoints[autoPlayPointCount++] = B;
						break breakOut;
					}	

					// Tries pockets nearest first and marks each in pocketBits. A pocket needs a
					// clear path from the ball unless object-ball rebounds are on. With
					// ignorePockets, every untried pocket passes, so the highest untried index
					// wins.
					pocketBits = 0;
					pocketsLoop:
					while (true) {
						autoPlayPointCount = 0;
						
						pocketNearest = -1;
						distNearest2 = 1e20f;
						
						for (k = 0; k < NumPockets(); k++)
							if ((pocketBits&(1<<k)) == 0) {
								d2 = tmpPockets[k].sub(aCoins[ball].pos).Length2();
								if (ignorePockets || d2 < distNearest2 &&
									(useObjectBallWallRebound || 
									 IsCoinPathObstacleFree(aCoins[ball].pos, tmpPockets[k], ball))) {
									distNearest2 = d2;
									pocketNearest = k;
								}
							}								
																
						if (pocketNearest == -1)
							break;
						pocketBits = 1<<pocketNearest | pocketBits;
						
						P = tmpPockets[pocketNearest].Clone();
						float finalTargetVel = 4f + 3f*(float)Math.random();
						
						int targetBall = ball, tmpCalledBall = ball;
	
						autoPlayPoints[autoPlayPointCount] = P; 
						// see if rebounding object ball off walls can pocket the ball
						Vector2f P_R = P;
						float finalTargetVel_R = finalTargetVel;
						nCurPoint = -1;
						int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
						
						while (true) {
							// Object-ball rebound: use the next cushion point at least 8 radii
							// from the ball (squared distance 64*r*r) with clear paths from ball
							// to cushion and from cushion to pocket. The speed needed before the
							// cushion keeps the tangential part and divides the normal part by
							// -eCush. For example, with eCush 0.5, a normal component of 2 after
							// contact needs -4 before it.
							if (!useCueBallWallRebound && useObjectBallWallRebound) {
								autoPlayPointCount = 1;
								while (true) {
									nCurPoint++;
									if (nCurPoint >= numPoints)
										break;			
									
									if (aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() < PoolBall.radius*PoolBall.radius*64)
										continue;
									
									if (!IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall) ||
										!IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall))
										continue;
	
									float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
									Vector2f vpostVec = (P_R.sub(reboundPoints[nCurPoint])).UnitVector().mul(vpost);	
									Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
									Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
									P = reboundPoints[nCurPoint];
									autoPlayPoints[autoPlayPointCount] = P; 
									finalTargetVel = vpreVec.Length();
									break;
								}
								
								if (nCurPoint >= numPoints)
									break;
							}
							
							Vector2f P_I = null, C_I = null;
							float finalTargetVel_I = finalTargetVel;
							int targetBall_I = targetBall;
							long ballBits_I = 0;
							if (!useObjectBallWallRebound && useIntermediateBall) {
								C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								P_I = P;
							}
							
							while (true) {
								// Combination shot: pick the untried Active ball whose direction
								// to the contact point C_I lies closest to the shot line CP and
								// within the angle limit. That ball becomes the target, and the
								// speed it must carry is worked back through the collision.
								if (!useObjectBallWallRebound && useIntermediateBall) {
									// reach the target ball through another ball
									autoPlayPointCount = 1;
									CP = P_I.sub(C_I).UnitVector();
									int mostAcuteBall = -1;
									float mostAcuteVal = -1f;
									for (k = ballStartIdx; k < 16; k++)
										if (k != targetBall_I && (ballBits_I&(1<<k)) == 0 && aCoins[k].eActive == Coin.Status.Active) {
											float OCdotCP = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP);
											if (OCdotCP >= minCosineAng && OCdotCP > mostAcuteVal) {
												mostAcuteVal = OCdotCP;
												mostAcuteBall = k;
											}
										}
									
									if (mostAcuteBall == -1)
										continue pocketsLoop;
									ballBits_I |= 1<<mostAcuteBall;
									// A blocked feeder stays marked in ballBits_I, so the next
									// pass moves on to the next-best ball.
									if (!IsCoinPathObstacleFree(aCoins[mostAcuteBall].pos, C_I, mostAcuteBall))
										continue;
									float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
									float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, mostAcuteBall, targetBall_I);						
									float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, C_I.sub(aCoins[mostAcuteBall].pos).UnitVector());
									float initStrikerVel = MinRequiredInitVel(C_I, aCoins[mostAcuteBall].pos, preCollIncidentVel, friction);

									P = C_I;
									autoPlayPoints[autoPlayPointCount] = P;
									targetBall = mostAcuteBall;
									finalTargetVel = initStrikerVel;
								}

								// C is where the cue ball must touch the target to send it toward
								// P.
								C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
	
								autoPlayPointCount++;
								autoPlayPoints[autoPlayPointCount] = C;
								
								// Cue-ball rebound: take the first cushion point whose incoming
								// direction is within the angle limit (unless pockets are ignored)
								// and whose paths from cue to cushion to C are clear. The stroke
								// then goes toward that point at maxCuePower*maxCueTipOffset.
								if (useCueBallWallRebound) {
									autoPlayPointCount++;
									B = S1;
									// check whether we can get a clear shot when cue ball rebounds off walls 
									int nCurPoint1 = -1;
									int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
									while (true) {
										nCurPoint1++;
										if (nCurPoint1 >= numPoints1)
											break;
										
										Vector2f RC = C.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
										CP = P.sub(C).UnitVector();
										if (!ignorePockets && RC.Dot(CP) < minCosineAng ||
											!IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0) ||
											!IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0))
											continue;

										float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
										float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, cueBallIdx, targetBall);						
										float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, RC);													
										float t = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);
										Vector2f vpostRVec = RC.UnitVector().mul(t);
										Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
										Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
										autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];
										MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B, vpreRVec.Length(), friction);
										CP = strikerReboundPoints[nCurPoint1].sub(B).UnitVector().mul(maxCuePower*maxCueTipOffset);

										autoPlayPoints[autoPlayPointCount++] = B;
										CheckActualTrajectory(CP, cueBallIdx, C);
										calledBall = tmpCalledBall;
										calledPocket = pocketNearest;
										break breakOut;										
									}
								}
								else {
									Vector2f S2 = S1.Clone();
									
									CP = P.sub(C).UnitVector();

									int cPairs = 0, curPair = 0;
									// cue ball placements tried when the ball is in hand
									int[] coinPositionsLand = new int[]  {
										20, 0, 20, -10, 20, 10,
										40, 0, 40, -10, 40, 10,
										10, 40, 30, 60, 0, 60,
										-20, 60, 20, 60, -40, 60,
										40, 12, 0};
									
									// With the cue ball in hand, 12 placements are tried (25
									// entries halved). Placement p sits entry 2p back along CP
									// from C, shifted 1 + 2p along CP's normal; for example, p = 1
									// is 20 back and 3 aside. Otherwise only the current spot is
									// tried.
									cPairs = 1;
									if (aCoins[0].eActive == Coin.Status.RePosition)
										cPairs = coinPositionsLand.length/2;

									while (curPair < cPairs) {
										if (aCoins[0].eActive == Coin.Status.RePosition) {
											S2 = C.sub(CP.mul(coinPositionsLand[curPair<<1]));
											S2.addInPlace(CP.UnitNormal().mul(1 + (curPair<<1)));
											S2 = GetBaseLinePosition(S2);
										}
										curPair++;

										Vector2f S2C = C.sub(S2).UnitVector();
										float S2CdotCP = S2C.Dot(CP);
										// The cut must be within the angle limit, the spot must
										// not overlap an Active object ball (closer than 2r), and
										// the path to C must be clear.
										if (!ignorePockets && !(S2CdotCP >= minCosineAng))
											continue;
										
										for (k = 1; k < MAXCOINS; k++)
											if (aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
												break;
										if (k < MAXCOINS)
											continue;

										if (!IsCoinPathObstacleFree(S2, C, cueBallIdx)) {
											continue;
										}
										// Speeds are worked back from the pocket: the target's
										// start speed, then the cue speed along the line of
										// centres, then the incident cue speed, then the cue's
										// start speed.
										float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
										float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, cueBallIdx, targetBall);						
										float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, S2C);
										float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);
										
										B = S2;
										autoPlayPointCount++;
										autoPlayPoints[autoPlayPointCount++] = S2;

										if (autoPlayPointCount == 2) {
											CP = S2C.mul(maxCuePower*maxCueTipOffset*0.75f);  // slightly less powerful when we have a clear shot
											setCueTipImpactOffset(128, 32, false);
										}
										else if (aCoins[0].eActive == Coin.Status.RePosition) {
											CP = S2C.mul(maxCuePower*maxCueTipOffset*0.65f);  // slightly less powerful after replacement
											setCueTipImpactOffset(128, 128, false);
										}
										else {
											CP = S2C.mul(initStrikerVel/(autoPlayerBlindStroke ? 0.1f : 0.16f));  // power from the required striker velocity
											setCueTipImpactOffset(128, 100, false);
										}

										calledBall = tmpCalledBall;
										calledPocket = pocketNearest;						

										break breakOut;										
									}
								}
								
								// A rebound tries the next cushion point, a direct or cue-rebound
								// attempt moves to the next pocket, and a combination looks for
								// another feeder.
								if (useObjectBallWallRebound)
									break;
								if (!useIntermediateBall)
									continue pocketsLoop;
							}
						}
					}
				}
				
				// widen the search step by step until a stroke is found
				if (!(angOfIncidence < angOfIncidenceMax)) {
					// Each mode is tried at 45 and then at 65 degrees, since 65 fails the < 60
					// test. The modes run in order: direct, combination, object rebound and cue
					// rebound, then all four once more at 75. Next come direct and cue rebound
					// with pockets ignored, then a blind stroke at the first Active ball. Failing
					// that, the search restarts through the blind branch at the top.
					if (!useCueBallWallRebound && !useObjectBallWallRebound && !useIntermediateBall && !ignorePockets) {
						useIntermediateBall = true;
						angOfIncidence = angOfIncidenceMin;
					}
					else if (!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets) {
						useObjectBallWallRebound = true;
						useIntermediateBall = false; 
						angOfIncidence = angOfIncidenceMin;	
					}
					else if (!useCueBallWallRebound) {
						useCueBallWallRebound = true;
						useObjectBallWallRebound = useIntermediateBall = false;
						angOfIncidence = angOfIncidenceMin;	
					}
					else if (angOfIncidence < 75) {
						angOfIncidenceMax = angOfIncidenceMin = angOfIncidence = 75;
						useObjectBallWallRebound = useCueBallWallRebound = useIntermediateBall = false;
					}
					else if (!ignorePockets) {
						ignorePockets = true;
						angOfIncidenceMax = angOfIncidenceMin = angOfIncidence = 75;
						useObjectBallWallRebound = useCueBallWallRebound = useIntermediateBall = false;
					}
					else if (!autoPlayerBlindStroke) {
						autoPlayerBlindStroke = true;
						angOfIncidenceMin = angOfIncidence = 20;
						useObjectBallWallRebound = useCueBallWallRebound = useIntermediateBall = false;
					}
					else
						continue restart;
				}
				else {
					angOfIncidence += 20;
				}
			}
			break;
		}
		IntroduceAutoPlayerError(CP);
		
		positionAndStroke[0] = B;
		positionAndStroke[1] = CP;
		return true;
	}
}
