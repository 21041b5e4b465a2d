/*
 * Runs nine-ball pool on top of the eight-ball board: it racks balls 1 to 9 in a diamond, judges
 * each finished stroke, and plans strokes for the computer player. The rack layout is kept in
 * rackConfig as a string of capital letters, one per rack slot, where a letter's offset from 'A'
 * is the ball index. ArrangeForOpeningShot writes that string and SyncRackConfig reads it back.
 * AnalyzeStrokeOutcome updates nextBall (the lowest ball still on the table). SetNextCameraTarget,
 * UpdateScorePanel and ComputeAutoplayerStroke then read that field, so it must run before them
 * after a shot.
 */
package com.kb.Carrom3DFulla;

import android.opengl.Matrix;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import java.util.ArrayList;
import java.util.List;

public class PoolRegular9Ball extends PoolRegular8Ball {
	/**
	 * Row count of the diamond. Row i holds k+1 balls, where k is i below longestRackGroup and 4-i
	 * otherwise, so five rows give 1, 2, 3, 2, 1 balls, which makes nine.
	 */
	protected int rackGroups = 5;
	/**
	 * Index of the ball whose legal pot ends the frame. It also sets the rack string length and
	 * counts double in points.
	 */
	protected int moneyBallIdx = 9;
	protected int longestRackGroup = 3;
	protected boolean useCallShot = false;

	/**
	 * Sets MAXCOINS to 10 (cue ball plus balls 1 to 9) and writes the same rack values as the
	 * field initializers.
	 */
	PoolRegular9Ball() {
		MAXCOINS = 10;
		boardOverType = 2;
		rackGroups = 5;
		moneyBallIdx = 9;
		longestRackGroup = 3;
		useCallShot = false;
	}

	String GetGameSvrBoardType() {
		// Passes this variant's board tag to the inherited overload.
		return GetGameSvrBoardType("Pool9BallV10");
	}

	boolean ResetGame(boolean bClearPoints, boolean switchPlayers) {
		// Set before the inherited reset so that ball 1 is the required first contact of a new
		// frame.
		nextBall = 1;
		return super.ResetGame(bClearPoints, switchPlayers);
	}

	void SyncRackConfig(String rack) {
		// A short or non-letter rack string is ignored, and the current ball positions stay as
		// they are.
		if (rack == null || rack.length() < moneyBallIdx) {
			return;
		}
		if (!rack.matches("[A-Z]*")) {
			return;
		}
		rackConfig = rack;
		int n = 0;
		float xc,xincr,yincr;
		xc = footSpot.x;
		yincr = PoolBall.radius + coinGap;
		// With yincr equal to radius plus gap, rows sit sqrt(3)*yincr apart and neighbours in a
		// row sit 2*yincr apart. Each ball's nearest neighbours in the next row are therefore
		// exactly 2*(radius+gap) away.
		xincr = yincr * Utils.sqrtf(3.0f);
		// Diamond-shaped rack with rows of 1, 2, 3, 2, 1 balls
		for ( int i = 0; i < rackGroups; ++i ) {
			int k = (i < longestRackGroup) ? i : (4-i); 
			for ( int j = 0; j <= k; ++j ) {
				// Letters are read in slot order, row by row, so the n-th letter belongs to the
				// n-th slot.
				char cidx = rackConfig.charAt(n++);
				int coinIdx = (int) (cidx-'A');
				if ( coinIdx == 1 ) {
					// The 1 ball sits slightly in front of the apex
					aCoins[1].SetPos(xc - 0.01f, 0);
					continue;
				}
				// Example: row i=2 has k=2, so j=0,1,2 give y = -2, 0, +2 times yincr, all at x =
				// xc + 2*xincr.
				aCoins[coinIdx].SetPos(xc+i*xincr,(2*j-k)*yincr);
			}
		}
	}

	public void ArrangeForOpeningShot() {
		bOpeningShot = true;
		breakingShot = true;
		float xc,xincr,yincr;
		xc = footSpot.x;
		yincr = PoolBall.radius + coinGap;
		xincr = yincr * Utils.sqrtf(3.0f);

		// Cue ball
		aCoins[0].pos.x = headSpot.x;
		aCoins[0].pos.y = 0;
		aCoins[1].pos.x = xc - 0.01f;
		aCoins[1].pos.y = 0;
		// Row 2, middle slot (j=1, k=2), which is the centre of the diamond. The re-spot point in
		// AnalyzeStrokeOutcome is the same spot.
		aCoins[moneyBallIdx].pos.x = xc + 2 * xincr;
		aCoins[moneyBallIdx].pos.y = 0;

		// Balls 2 to 8 (seven balls) fill the seven slots that are neither the apex nor the
		// centre.
		List<Integer> ls = new ArrayList<Integer>();
		for ( int i = 2; i < moneyBallIdx; ++i ) {
			ls.add(new Integer(i));
		}
		char[] rack = new char[moneyBallIdx];
		rack[0] = 'B';				// 1 ball at the apex
		// Slot 4 is the centre: the apex is slot 0, row 1 is slots 1 and 2, and row 2 is slots 3,
		// 4 and 5.
		rack[4] = (char) ('A'+moneyBallIdx);	// Money ball in the centre
		// n counts slots in the same row-by-row order SyncRackConfig reads, so rack[n] lines up
		// with the slot being filled.
		int n = -1;
		for ( int i = 0; i < rackGroups; ++i ) {
			int k = (i < longestRackGroup) ? i : (4-i); 
			for ( int j = 0; j <= k; ++j ) {
				n++;
				if ( i == 0 || (i == 2 && j == 1) ) {
					continue;	// Apex and centre spots are fixed
				}
				int idx = (int) (Math.random() * ls.size());
				// Keeps idx a valid list index if the product reaches the list size.
				if ( idx == ls.size() ) {
					idx--;
				}
				// Removing the chosen ball means no ball is placed twice.
				int coinIdx = ls.remove(idx);
				rack[n] = (char) ('A' + coinIdx);
				aCoins[coinIdx].SetPos(xc+i*xincr,(2*j-k)*yincr);
			}
		}
		// The finished string can be replayed through SyncRackConfig to rebuild this exact layout.
		rackConfig = String.copyValueOf(rack);

		// A pooled matrix holds one shared starting orientation (135° about z, then 90° about y),
		// copied into every ball. The matching Release returns it to the pool.
		MatrixF tmpM1 = matrixFFactory.Fetch();
		Matrix.setIdentityM(tmpM1.f, 0);
		Matrix.rotateM(tmpM1.f, 0, 135.0f, 0, 0, 1);
		Matrix.rotateM(tmpM1.f, 0, 90.0f, 0, 1, 0);

		// Every ball, the cue ball included, is stopped, made active and set to its board height.
		for ( int i = 0; i < MAXCOINS; ++i ) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
			System.arraycopy(tmpM1.f,0,aCoins[i].curRotMatrix,0,16);
		}
		matrixFFactory.Release(1);
	}

	protected void SetNextCameraTarget() {
		// nextBall is -1 when no ball remains or after the money ball is legally potted, and then
		// the camera target is cleared.
		if ( nextBall > 0 ) {
			nextCameraTarget.CopyOf(aCoins[nextBall].pos);
		}
		else {
			nextCameraTarget.Clear();
		}
	}

	void AnalyzeStrokeOutcome() {
		// A replay only restores the saved ball array and returns to the state stored before the
		// replay. No rules are applied.
		if ( bSMReplay ) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy,aCoins,MAXCOINS);
			SetState(ReplayExitState);
			return;
		}

		if ( !shotTimedOut ) {
			GameBoard.GameState nextState = GameBoard.GameState.eContinueBoard;

			if ( bOpeningShot && nNumBreakShots > 0 ) {
				nNumBreakShots -= 1;
			}

			boolean bCueBallSunk = false;
			if ( aCoins[0].eActive == Coin.Status.InPocket ) {
				bCueBallSunk = true;
			}

			boolean bPlayAgain = false;
			StringBuilder msg = new StringBuilder();
			int points = 0;
			int lowestActiveBall = -1;
			int lowestPottedBall = -1;

			if ( bCueBallSunk ) {
				msg.append("犯规: 母球落袋\n");
			}

			// One pass over balls 1 to 9 finds the lowest ball still on the table, the lowest ball
			// pocketed, and the points. Example: potting the 3 and the 9 gives 1 + 2 = 3 points.
			for ( int i = 1; i < MAXCOINS; ++i ) {
				if ( lowestActiveBall == -1 && aCoins[i].eActive == Coin.Status.Active )
					lowestActiveBall = i;
				if ( aCoins[i].eActive == Coin.Status.InPocket ) {
					if ( lowestPottedBall == -1 )
						lowestPottedBall = i;
					points += (i == moneyBallIdx) ? 2 : 1;
				}
			}
			// firstCollIdx of -1 means the cue ball touched nothing. Otherwise the first ball
			// touched must equal nextBall from before this shot.
			if ( firstCollIdx == -1 ) {
				msg.append("犯规: 未能碰到任何球\n");
			}
			else  if ( firstCollIdx != nextBall ) {
				msg.append("犯规: 没有先碰到号码最小的那颗球\n");
			}

			if ( breakingShot ) {
				// On the break, bit 31 of wallCollBits being set is reported as the cue ball
				// hitting a cushion before the rack.
				if ( (wallCollBits & 1<<31) != 0 ) {
					msg.append("犯规: 母球在撞到球堆前先碰到了台垫\n");
				}
				else if ( lowestPottedBall == -1 ) {
					// Check wall collisions
					int cnt = 0;
					// Clears bits 0 and 31, then counts the remaining set bits, stopping as soon
					// as four are found. Bit 31 is cleared, so the right shift reaches zero. The
					// field itself is changed here.
					wallCollBits &= 0x7ffffffe;
					while ( wallCollBits != 0 ) {
						if ( (wallCollBits & 1) != 0 && ++cnt >= 4 ) {
							break;
						}
						wallCollBits >>= 1;
					}
					if ( cnt < 4 ) {
						msg.append("犯规: 落袋失败或者未能将 4 颗目标球撞到台垫\n");
					}
				}
			}
			else {
				// After the break, a shot that pots nothing must set at least one of bits 0 to 30.
				if ( lowestPottedBall == -1 && (wallCollBits & ((1<<31)-1)) == 0 ) {
					msg.append("犯规: 落袋失败或者未能将球撞到台垫\n");
				}
			}

			boolean foul = false;
			// Any foul message makes the shot a foul, so each new foul check only needs to append
			// a line.
			if ( msg.length() > 0 ) {
				foul = true;
			}
			boolean ball9Pocketed = false;
			if ( aCoins[moneyBallIdx].eActive == Coin.Status.InPocket ) {
				ball9Pocketed = true;
			}

			// Updated before the foul branch so that the re-spot below can override it.
			nextBall = lowestActiveBall;

			if ( foul ) {
				// Re-spot the pocketed money ball
				if ( ball9Pocketed ) {
					float x,y;
					// Same centre-of-rack spot as the money ball's opening position.
					x = footSpot.x + 2*Utils.sqrtf(3.0f) * (PoolBall.radius+coinGap); 
					y = 0.0f;
					for(int i = 0; i  < MAXCOINS; ++i) {
						if ( aCoins[i].eActive != Coin.Status.Active )
							continue;
						// While the spot overlaps this active ball, it slides one radius along x.
						// It wraps to x = 0 once it passes 2*footSpot.x minus one radius.
						while ( true ) {
							float dx = aCoins[i].pos.x - x;   // gap between centers
							float dy = aCoins[i].pos.y - y;
							// Collision Check
							if ( dx*dx + dy*dy < PoolBall.dee2 ) {
								x += PoolBall.radius;
								if ( x >= 2*footSpot.x - PoolBall.radius ) {
									x = 0;
								}
							}
							else {
								break;
							}
						}
					}
					aCoins[moneyBallIdx].curBaseY = aCoins[moneyBallIdx].boardBaseY;
					aCoins[moneyBallIdx].eActive = Coin.Status.Active;
					AddMarshalCoin(moneyBallIdx,x,y,Coin.Status.Active);
					// If the money ball was the only ball left, it becomes the next ball to hit.
					if ( lowestActiveBall == -1 ) {
						lowestActiveBall = moneyBallIdx;
						nextBall = lowestActiveBall;
					}
				}
				// Drops the trailing newline of the last message.
				SetStatusMsg(msg.substring(0,msg.length()-1),1);
				aCoins[0].SetActive(Coin.Status.RePosition);
				ballInHand = 2;
			}
			else if ( ball9Pocketed ) {
				// A legal pot of the money ball ends the frame, even if lower balls remain, and
				// the current player's team gets the frame.
				nextBall = -1;
				nextState = GameBoard.GameState.eBoardOver;
				GameBoard.Team t = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
				t.framesWon = t.framesWon + 1;
				String name = GetPlayerName(nCurPlayer);
				if ( name == "您") {
					SetStatusMsg("您赢得了比赛 !!", 0);
					// Stats are only recorded against an opponent other than Self.
					if(GameSelection.opponent != GameSelection.Opponent.Self) {
						GameSelection.UpdateStats(1, 0, 0);
					}
				}
				else {
					SetStatusMsg(name+" 赢下比赛",0);
					if(GameSelection.opponent != GameSelection.Opponent.Self) {
						GameSelection.UpdateStats(0, 1, 0);
					}
				}
			}
			else if ( lowestPottedBall != -1 ) {
				// Potting any ball without a foul keeps the turn.
				bPlayAgain = true;
			}

			int idx = arrPlayers[nCurPlayer].nTeamIdx;

			// Points count only on a legal shot, while UpdateCashValue gets -1 for a foul.
			if ( !foul ) {
				GameBoard.Team t = arrTeams[idx];
				t.nTotalPoints += points;
			}
			// Break flags are cleared here only. The timeout branch leaves them set, so a
			// timed-out break is still a break for the next player.
			bOpeningShot = false;
			breakingShot = false;

			ClearPocketedCoins();

			UpdateCashValue(foul?-1:points);

			if ( nextState == GameBoard.GameState.eContinueBoard ) {
				AssignNextPlayer(bPlayAgain);
			}
			else {
				SetState(nextState);
			}
		}
		else {
			StringBuilder msg = new StringBuilder("未能在规定时间内完成击球。\n");
			String name = GetPlayerName(nCurPlayer);
			if ( name == "您") {
				msg.append("您失去了击球权。");
			}
			else {
				msg.append(name + " 失去击球权。");
			}
			SetStatusMsg(msg.toString(), 1);
			aCoins[0].SetActive(Coin.Status.RePosition);
			// A timed-out break gives ball-in-hand value 1 and any other timeout gives 2, the same
			// value a foul uses.
			ballInHand = breakingShot ? 1 : 2;
			AssignNextPlayer(false);
		}
	}

	protected void UpdateScorePanel() {
		int n = -1;
		// Any nextBall outside 1 to 10, such as -1, leaves n at -1.
		switch (nextBall) {
		case 1: n = R.drawable.ball1; break;
		case 2: n = R.drawable.ball2; break;
		case 3: n = R.drawable.ball3; break;
		case 4: n = R.drawable.ball4; break;
		case 5: n = R.drawable.ball5; break;
		case 6: n = R.drawable.ball6; break;
		case 7: n = R.drawable.ball7; break;
		case 8: n = R.drawable.ball8; break;
		case 9: n = R.drawable.ball9; break;
		case 10: n = R.drawable.ball10; break;
		}
		// Only the player to shoot gets the next-ball image.
		int img1 = (nCurPlayer==0) ? n : -1;
		int img2 = (nCurPlayer==1) ? n : -1;
		SetScorePanelText(GetPlayerScore(0),GetPlayerScore(1),img1,img2);
	}

	/**
	 * Always returns true. Element 0 gets the cue ball position and element 1 the stroke vector,
	 * both after IntroduceAutoPlayerError. autoPlayPoints records the planned path, which starts
	 * at the aim point and ends at the cue position.
	 */
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke) {
		Vector2f S1 = aCoins[0].pos.Clone();	// Cue ball's centre
		float friction = ( PoolBall.friction + PoolBall.slipFric ) / 2.0f;
		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;
		Vector2f baselinePos;
		Vector2f strokeVector;
		float cos20 = Utils.cosf(Utils.DegToRad(20));
		Vector2f[] reboundPoints = new Vector2f[6];
		Vector2f[] reboundNormals = new Vector2f[6];
		Vector2f[] strikerReboundPoints = new Vector2f[6];
		Vector2f[] strikerReboundNormals = new Vector2f[6];
		Vector2f[] tmpPockets = new Vector2f[6];
		int i,j,k;

		// About radius*sqrt(2), so each aim point lies inside the table rather than at the pocket
		// centre.
		float pocketOffset = PoolBall.radius * 2 / 1.414f;

		// Search order: direct shots and combination shots through the next ball,
		// then object ball cushion rebounds, then cue ball cushion rebounds,
		// then wider angles, then ignoring pocket reachability, and finally a blind stroke

		// Set up a temporary set of internal pocket coordinates to be used
		for ( i = 0; i < 6; ++i ) {
			tmpPockets[i] = new Vector2f();
			if ( GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal ) {
				float pocketDist = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((pocketDist-pocketOffset)/pocketDist);
			}
			else {
				// Only non-zero coordinates move inward, so a pocket on an axis, such as (x, 0),
				// shifts along x only.
				if ( pockets[i].x < 0 ) {
					tmpPockets[i].x = pockets[i].x + pocketOffset;
				}
				else if ( pockets[i].x > 0 ) {
					tmpPockets[i].x = pockets[i].x - pocketOffset;
				}
				if ( pockets[i].y < 0 ) {
					tmpPockets[i].y = pockets[i].y + pocketOffset;
				}
				else if ( pockets[i].y > 0 ) {
					tmpPockets[i].y = pockets[i].y - pocketOffset;
				}
			}
		}

		search:
		while ( true ) {
			// Reached at the start for a break, or through continue search after every relaxed
			// pass failed. The random offset of up to ±40 in x and ±60 in y applies only to a
			// break.
			if ( bOpeningShot || breakingShot || autoPlayerBlindStroke ) {
				// Break or last-resort stroke: from near the head spot towards the foot spot
				Vector2f tmp1 = headSpot.Clone();
				if ( bOpeningShot || breakingShot ) {
					final float xDiff = 40, yDiff = 60;
					tmp1.Translate2DInPlace(xDiff-(float)(Math.random()*(2*xDiff)),yDiff-(float)(Math.random()*(2*yDiff)));
				}
				baselinePos = GetBaseLinePosition(tmp1);
				tmp1 = footSpot.Clone();
				// The 1.2 to 2.2 factor randomises power.
				strokeVector = tmp1.sub(baselinePos).mul(1.2f+(float)Math.random());
				autoPlayPoints[autoPlayPointCount++] = tmp1;
				autoPlayPoints[autoPlayPointCount++] = baselinePos;
				break;
			}

			// Starting at the money ball and wrapping past MAXCOINS to 1 visits balls 9, 1, 2,
			// ..., 8 once each.
			final int POCKETCHECKRANGE = moneyBallIdx;
			int ballStartIdx = moneyBallIdx;

			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 = dee2 * dee2;
			float angOfIncidence = 45.0f;
			float angOfIncidenceMin = 45.0f;
			float angOfIncidenceMax = 60.0f;
			boolean useObjectBallWallRebound = false, useCueBallWallRebound = false, ignorePockets = false;

			while ( true ) {
				// A cut is accepted when the cosine between the approach and departure directions
				// is at least this value. Example: 45° gives about 0.707.
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				j = ballStartIdx;
				for ( i = 0; i < POCKETCHECKRANGE; ++i, ++j ) {
					if ( j >= MAXCOINS )
						j = 1;	// Overflow and wrap around
					// Any ball other than nextBall can only be potted as a combination, with
					// nextBall played onto it.
					boolean useIntermediateBall = (j == nextBall) ? false : true;	// True when the target is not the next ball

					if ( aCoins[j].eActive != Coin.Status.Active ) {
						continue;
					}

					if ( autoPlayerBlindStroke ) {
						// Prefer to target the nextBall on 'potential' blind strokes
						if ( nextBall >= 1 ) {
							// The blind stroke is aimed straight from the current cue position at
							// nextBall when one exists, or else at the first active ball.
							j = nextBall;
						}
						autoPlayPointCount = 0;
						baselinePos = S1.Clone();
						strokeVector = aCoins[j].pos.sub(baselinePos).mul(1.2f+(float)Math.random());
						autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();
						autoPlayPoints[autoPlayPointCount++] = baselinePos;
						break search;
					}

					// We prefer to fix the ball to the nearest pocket first
					short pocketBits = 0;
					// Each pass picks the nearest pocket not yet tried, marking it in pocketBits,
					// until none is left. With ignorePockets the distance and path checks are
					// skipped, so the highest-numbered untried pocket wins.
					while ( true ) {
						autoPlayPointCount = 0;
						int pocketNearest = -1;
						float distNearest2 = 1.0e20f;
						for ( k = 0; k < NumPockets(); ++k ) {
							if ( ((1<<k)&pocketBits) != 0 )
								continue;
							float d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();
							if ( !ignorePockets && d2 >= distNearest2 ) {
								continue;
							}
							// The straight path check is skipped for cushion shots because that
							// ball reaches the pocket through a rebound point.
							if ( !ignorePockets && !useObjectBallWallRebound && !IsCoinPathObstacleFree(aCoins[j].pos,tmpPockets[k],j) ) {
								continue;
							}
							distNearest2 = d2;
							pocketNearest = k;
						}
						if ( pocketNearest == -1 ) {
							break;
						}
						pocketBits = (short) (pocketBits | 1<<pocketNearest);

						Vector2f P = tmpPockets[pocketNearest].Clone();	// Aim point inside the pocket

						// Target ball's velocity under planned path
						float finalTargetVel = 4 + 3 * (float) Math.random();

						// Rebound points are where the target ball meets a cushion
						int targetBall = j;	// new target ball
						int tmpCalledBall = j;
						float finalTargetVel_R;
						int cnt,n;
						autoPlayPoints[autoPlayPointCount] = P;
						Vector2f P_R = P;
						finalTargetVel_R = finalTargetVel;
						cnt = -1;
						n = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
						do {
							// cnt carries over between do-while passes, so each pass resumes with
							// the next rebound point for the same pocket.
							if ( !useCueBallWallRebound && !useIntermediateBall && useObjectBallWallRebound ) {
								// Check if the posts are actually reachable.
								autoPlayPointCount = 1;
								for(cnt++; cnt < n; ++cnt) {
									// Skips rebound points within 8 radii of the ball (64 r² is
									// (8r)²).
									if ( aCoins[targetBall].pos.sub(reboundPoints[cnt]).Length2() < 64*PoolBall.radius*PoolBall.radius ) {
										continue;	// Rebound point too close to the target ball
									}
									if ( !IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[cnt], targetBall) ) {
										continue;
									}
									if ( !IsCoinPathObstacleFree(reboundPoints[cnt], P_R, targetBall) ) {
										continue;
									}
									// the target's speed leaving the post
									finalTargetVel = MinRequiredInitVel(P_R, reboundPoints[cnt], finalTargetVel_R, friction);

									// Stepped back to one cushion deep
									Vector2f vpostVec = P_R.sub(reboundPoints[cnt]).UnitVector().mul(finalTargetVel);
									Vector2f vpostVecCollAxis = reboundNormals[cnt].mul(vpostVec.Dot(reboundNormals[cnt]));
									// Reverses the cushion bounce: the tangential part is kept and
									// the normal part is divided by -eCush. Example: with eCush
									// 0.5 the normal part doubles and flips back toward the
									// cushion.
									Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
									P = reboundPoints[cnt];
									autoPlayPoints[autoPlayPointCount] = P;
									finalTargetVel = vpreVec.Length();
									break;
								}
								if ( cnt >= n )
									break;	// The nested loops ends
							}
		
							// Now it is the case that P is the pocket or the rebound point on cushion

							// Combination shot: the next ball is played onto the target ball
							Vector2f C_I = null, P_I = null;
							float finalTargetVel_I = finalTargetVel;
							int targetBall_I = targetBall;
							if ( useIntermediateBall && nextBall >= 1) {
								// Ghost position where nextBall must touch the target to send it
								// toward P.
								C_I = StrikingCoinPreCollContactPos(PoolBall.radius,PoolBall.radius,P,aCoins[targetBall].pos);
								P_I = P;
							}
							if ( useIntermediateBall && nextBall >= 1 ) {
								// Check if the intermediate is plausible
								autoPlayPointCount = 1;
								Vector2f CP = P_I.sub(C_I).UnitVector();
								int mostAcuteBall = -1;
								float OCdotCP;
								OCdotCP = C_I.sub(aCoins[nextBall].pos).UnitVector().Dot(CP);
								// nextBall qualifies only if its path to the contact point turns
								// by no more than the current angle limit.
								if ( OCdotCP >= minCosineAng ) {
									mostAcuteBall = nextBall;
								}
								if ( mostAcuteBall == -1 ) {
									// The next ball cannot be deflected onto C_I
									break;
								}
								if ( !IsCoinPathObstacleFree(aCoins[mostAcuteBall].pos,C_I,mostAcuteBall) ) {
									break;
								}
								float minInitVel = MinRequiredInitVel(P_I,aCoins[targetBall_I].pos,finalTargetVel_I,friction);
								float preCollStrikingBallVel = PreCollStrikingVel(minInitVel,mostAcuteBall,targetBall_I);
								// Need to back-solve it.
								float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikingBallVel, CP, C_I.sub(aCoins[mostAcuteBall].pos).UnitVector());
								float initStrikerVel = MinRequiredInitVel(C_I,aCoins[mostAcuteBall].pos,preCollIncidentVel,friction);
								// The cue ball's problem becomes hitting nextBall so that it
								// reaches C_I with the speed just solved for.
								P = C_I;
								autoPlayPoints[autoPlayPointCount] = P;
								// target ball is the mostAcuteBall
								// finalTargetVel is the velocity it needs to carry the
								// original target on its way to P_I.
								targetBall = mostAcuteBall;
								finalTargetVel = initStrikerVel;
							}
				
							// C is always potentially the ball's location in the pre-collision phase
							Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius,PoolBall.radius,P,aCoins[targetBall].pos);
		
							// The logic for a conventional direct shot
							autoPlayPointCount++;
							autoPlayPoints[autoPlayPointCount] = C;
							if ( !useCueBallWallRebound || useIntermediateBall ) {
								// Working without rebound
								Vector2f S2 = S1.Clone(), CP;
								CP = P.sub(C).UnitVector();
								Vector2f CPNormal = CP.UnitNormal();

								// Try possible cue-positions and stroking axes
								int offs[] = {
										20,0,
										20,-10,
										20,10,
										40,0,
										40,-10,
										40,10,
										10,40,
										30,60,
										0,60,
										-20,60,
										20,60,
										-40,60,
										40,12,
										0
								};
								// Without ball in hand only the current cue position is tried.
								// With ball in hand each of the 13 entries tries a cue spot.
								int activeOffs = 1;
								if ( aCoins[0].eActive == Coin.Status.RePosition ) {
									activeOffs = offs.length/2;
								}

								for ( int nOffs = 0; nOffs < activeOffs; ++nOffs ) {
									if ( aCoins[0].eActive == Coin.Status.RePosition ) {
										// Place the cue ball suitably
										S2 = C.sub(CP.mul(offs[nOffs*2]));
										S2.addInPlace(CPNormal.mul(1+2*nOffs));	// Choose the side
										// Put the cue ball in the base line
										S2 = GetBaseLinePosition(S2);
									}
									Vector2f S2C = C.sub(S2).UnitVector();
									float S2CdotCP = S2C.Dot(CP);
									if ( !ignorePockets && S2CdotCP < minCosineAng ) {
										continue;
									}
									
									// Is the stroking point free
									for(k = 1; k < MAXCOINS; ++k) {
										if ( aCoins[k].eActive != Coin.Status.Active ) {
											continue;
										}
										float d2 = S2.sub(aCoins[k].pos).Length2();
										if ( d2 < dee2 ) {
											break;
										}
									}
					
									if ( k != MAXCOINS || !IsCoinPathObstacleFree(S2,C,cueBallIdx) ) {
										continue;
									}
		
									// Speeds are solved backwards: the target's start speed, then
									// the cue ball's speed just before contact, then its speed
									// along S2C, and finally its start speed from S2.
									float minInitVel = MinRequiredInitVel(P,aCoins[targetBall].pos,finalTargetVel,friction);
									float preCollStrikingBallVel = PreCollStrikingVel(minInitVel,cueBallIdx,targetBall);
									// Need to back-solve it.
									float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikingBallVel, CP, S2C);
									float initStrikerVel = MinRequiredInitVel(C,S2,preCollIncidentVel,friction);

									baselinePos = S2;
									autoPlayPoints[++autoPlayPointCount] = S2;
									autoPlayPointCount++;
									if ( autoPlayPointCount == 2 ) {
										strokeVector = S2C.mul(maxCuePower * maxCueTipOffset*0.75f);	// No real potting prediction
										setCueTipImpactOffset(128,32,false);
									}
									else if ( aCoins[0].eActive == Coin.Status.RePosition )  {
										strokeVector = S2C.mul(maxCuePower * maxCueTipOffset*0.65f);	// No real potting prediction
										setCueTipImpactOffset(128,128,false);
									}
									else {
										// The solved start speed is turned into a stroke length
										// through this fixed divisor.
										strokeVector = S2C.mul(initStrikerVel / ( autoPlayerBlindStroke ? 0.1f : 0.16f ) );
										setCueTipImpactOffset(128,100,false);
									}
									// A called shot is recorded only when the next ball is not the
									// money ball.
									if ( useCallShot && nextBall != moneyBallIdx ) {
										calledBall = tmpCalledBall;
										calledPocket = pocketNearest;
									}
									break search;
								}
							}
							else {
								// One level deep cue-ball Rebound play
								autoPlayPointCount++;
								Vector2f B = S1, RC;
								cnt = -1;
								// Looks for one cushion point that takes the cue ball from its
								// current position to the contact point C.
								n = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
								Vector2f CP;
								while ( true ) {
									for(cnt++ ; cnt < n; ++cnt) {
										RC = C.sub(strikerReboundPoints[cnt]).UnitVector();
										CP = P.sub(C).UnitVector();
										float S2CdotCP = RC.Dot(CP);
										if ( !ignorePockets && S2CdotCP < minCosineAng ) {
											continue;
										}
										if ( !IsCoinPathObstacleFree(B,strikerReboundPoints[cnt],0) ) {
											continue;
										}
										if ( !IsCoinPathObstacleFree(strikerReboundPoints[cnt],C,0) ) {
											continue;
										}
										// Striking ball's required velocity of MinReq from S to C.
										float minInitVel = MinRequiredInitVel(P,aCoins[targetBall].pos,finalTargetVel,friction);
										float preCollStrikingBallVel = PreCollStrikingVel(minInitVel,cueBallIdx,targetBall);
										// Need to back-solve it.
										float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikingBallVel, CP, RC);
										float vpostR = MinRequiredInitVel(C,strikerReboundPoints[cnt],preCollIncidentVel,friction);
										Vector2f vpostRVec, vpreRVec, vpostRVecCollAxis;
										vpostRVec = RC.UnitVector().mul(vpostR);
										vpostRVecCollAxis = strikerReboundNormals[cnt].mul(vpostRVec.Dot(strikerReboundNormals[cnt]));
										// Same bounce reversal as the object-ball rebound, applied
										// to the cue ball.
										vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
										autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[cnt];
										minInitVel = MinRequiredInitVel(strikerReboundPoints[cnt],B,vpreRVec.Length(),friction);
										break;
									}
									if ( cnt >= n )
										break;	// No usable cue ball rebound point

									baselinePos = B;
									// Cushion shots use full power, and CheckActualTrajectory is
									// then run on the chosen stroke.
									strokeVector = strikerReboundPoints[cnt].sub(B).UnitVector().mul(maxCuePower * maxCueTipOffset);
									autoPlayPoints[autoPlayPointCount++] = B;
									CheckActualTrajectory(strokeVector,cueBallIdx,C);
									if ( useCallShot && nextBall != moneyBallIdx ) {
										calledBall = tmpCalledBall;
										calledPocket = pocketNearest;
									}
									break search;
								}
							}
							// Attempt the next wall-post when using object ball rebounds
						} while ( useObjectBallWallRebound && !useIntermediateBall );
					}
				}


				// We have checked for all balls. However, no path has been found.
				// Relax the rules and try again

				if ( angOfIncidence < angOfIncidenceMax ) {
					// We extend the angle of incidence
					angOfIncidence += 20;
				}
				else if ( !useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets ) {
					// Use target ball rebounds
					useObjectBallWallRebound = true;
					angOfIncidence = angOfIncidenceMin;
				}
				else if ( !useCueBallWallRebound ) {
					// Use cue ball rebounds
					useCueBallWallRebound = true;
					useObjectBallWallRebound = false;
					angOfIncidence = angOfIncidenceMin;
				}
				else if ( angOfIncidence < 75 ) {
					// We extend the angle of incidence
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					angOfIncidence = 75.0f;
					angOfIncidenceMax = angOfIncidenceMin = angOfIncidence;
				}
				else if ( !ignorePockets ) {
					// Ignore whether the pockets are reachable
					ignorePockets = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					angOfIncidence = 75.0f;
					angOfIncidenceMax = angOfIncidenceMin = angOfIncidence;
				}
				else if ( !autoPlayerBlindStroke ) {
					// Fall back to a blind stroke on the next ball
					autoPlayerBlindStroke = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					angOfIncidenceMin = 20;
					angOfIncidence = angOfIncidenceMin;
				}
				else {
					continue search;	// No active ball found, play towards the foot spot
				}
			}
		}

		IntroduceAutoPlayerError(strokeVector);

		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;
		return true;
	}
}
