package com.kb.Carrom3DFulla;

import android.os.Message;
import android.view.KeyEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

public class PoolRegular10Ball extends PoolRegular9Ball {
	// flag to detect when we are confirming whether we want to
	// nominate a ball or call a safety
	protected boolean confirming = false;
	// set when safety is being called
	protected boolean safetyCalled = false;

	PoolRegular10Ball() {
		MAXCOINS = 11;
		boardOverType = 2;
		rackGroups = 4;
		moneyBallIdx = 10;
		longestRackGroup = 4;
		useCallShot = true;
	}

	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Pool10BallV10");
	}

	@Override
	protected void BeginStroke() {
		super.BeginStroke();

		// A stroke that starts without both a ball and a pocket nominated clears any partial
		// nomination, so the shot is treated as a safety.
		if (State == GameBoard.GameState.eStrokeStarted && (calledBall == -1 || calledPocket == -1)) {
			calledPocket = -1;
			calledBall = -1;
			if (!bOpeningShot && nextBall != moneyBallIdx)
				SetStatusMsg("叫一杆安全球", 0, true);
		}
	}

	@Override
	protected boolean ConfirmBeginStroke() {
		// Pop up the nomination dialog only if the user has the turn for a
		// shot, it is not the opening shot, the next ball is not the 10 ball
		// and no ball or pocket has been nominated. A called safety lets
		// the stroke go ahead once.
		if (selfPlayer && !bOpeningShot && !shotTimedOut && nextBall != 10
				&& (calledBall <= 0 || calledPocket < 0)) {
			if (safetyCalled) {
				safetyCalled = false;
			} else {
				if (!confirming) {
					confirming = true;

					// pop up the nominated ball dialog
					Message msg = Message.obtain();
					if (msg != null) {
						try {
							msg.what = 15;
							msg.obj = this;
							msg.setTarget(GameBoard.alertHandler);
							msg.sendToTarget();
						} catch (Exception ex) {
							;
						}
					}
				}

				return false;
			}
		}

		return true;
	}

	@Override
	protected void NominateBall() {
		confirming = false;
		SetState(GameState.eShootStriker);
	}

	@Override
	protected void CallSafety() {
		safetyCalled = true;
		confirming = false;
	}

	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ) {
		boolean ret;
		tryCalledBall = -1;
		tryCalledPocket = -1;
		ret = super.PickCoin(rayOrigin, rayDirection, eyeZ);
		if (!ret) {
			// before the stroke, a tap may pick the called ball or pocket
			if (State == GameBoard.GameState.ePositionStriker || State == GameBoard.GameState.eShootStriker) {
				TryPickCalledBall(rayOrigin, rayDirection, eyeZ);
				TryPickCalledPocket(rayOrigin, rayDirection, eyeZ);
				// the called objects are updated in DropCoin()
			}
		} else
			ret = true;

		return ret;
	}

	@Override
	void UpdateCalledObjects(int calledObjects) {
		// called objects
		int cBall = calledObjects & 0xff;
		// Packed layout: bits 0-7 hold the called ball (0 = none), bits 8-15 the called pocket
		// plus one (0 = none), bits 16-18 the aiming-line vector. For example, ball 3 in pocket 2
		// with vector 1 gives 0x10303.
		int cPocket = (calledObjects >> 8) & 0xff;
		int collVector = (calledObjects >> 16) & 7;

		lastShotAimingLine = Settings.CollisionVector.fromVec(collVector);

		calledBall = cBall > 0 ? cBall : -1;
		calledPocket = cPocket > 0 ? cPocket - 1 : -1;
	}

	@Override
	protected int GetCalledObjects() {
		int collVector = lastShotAimingLine.getVec() << 16;
		// Inverse of UpdateCalledObjects: an unset pocket (-1) packs as 0 and an unset ball packs
		// as 0, so a value of 0 means nothing is called.
		int calledObjects = collVector | ((calledPocket + 1) << 8) | (calledBall > 0 ? calledBall : 0);

		return calledObjects;
	}

	@Override
	void DropCoin(boolean bTap, float x, float y) {
		super.DropCoin(bTap, x, y);

		if (displayMode != DisplayMode.CUESPIN && displayMode != DisplayMode.CUETILT) {
			if (bTap) {
				// Tapping the already-called ball with the same pocket, or with no pocket, clears
				// the ball nomination. Tapping a new ball or pocket replaces the old one.
				if (tryCalledBall != -1) {
					if (calledBall != tryCalledBall)
						calledBall = tryCalledBall;
					else {
						if (tryCalledPocket != -1) {
							if (calledPocket != tryCalledPocket) {
								calledPocket = tryCalledPocket;
							}
							// user is attempting to toggle nomination
							else
								calledBall = -1;
						} else
							calledBall = -1;
					}
				} else if (tryCalledPocket != -1) {
					if (calledPocket != tryCalledPocket) {
						calledPocket = tryCalledPocket;
					}
					// user is attempting to toggle nomination
					else
						calledPocket = -1;
				}

				// send the called objects to the game server
				if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
					gsvrClient.SetCalledObjects(GetCalledObjects());
				}
			}
		}

		tryCalledBall = -1;
		tryCalledPocket = -1;
	}

	@Override
	protected boolean HandleKeyCodeTab(int keyCode) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_0) {
			// Ball numbers cycle through 1 to MAXCOINS-1, and pockets cycle through 0 to 5.
			if (++calledBall >= MAXCOINS)
				calledBall = 1;
		} else if (keyCode == KeyEvent.KEYCODE_1) {
			if (++calledPocket >= 6)
				calledPocket = 0;
		}

		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			gsvrClient.SetCalledObjects(GetCalledObjects());
		}

		return ret;
	}

	@Override
	/* Need to wrap the frames won heading on new line */
	protected String GetPlayerScore(int team) {
		StringBuilder buf = new StringBuilder();
		String s;
		int l;

		s = GetPlayerName(team);
		l = s.length();

		// Names longer than 12 characters are cut to 12 to keep the score panel layout.
		if (l > 12)
			buf.append(s.substring(0, 12));
		else
			buf.append(s);

		buf.append("\n");
		// Team 1's score is mirrored so its values sit on the outer edge.
		if (team == 1) {
			buf.append(arrTeams[team].framesWon).append("  ").append(gameName);
		} else {
			buf.append(gameName).append("  ").append(arrTeams[team].framesWon);
		}

		buf.append("\n");
		if (team == 1) {
			buf.append(arrTeams[team].foulCount).append("  ").append("犯规");
		} else {
			buf.append("犯规").append("  ").append(arrTeams[team].foulCount);
		}

		AppendCashValueToScore(buf, team);

		if (AIThinking == team)
			buf.append("\n思考中...");

		return buf.toString();
	}

	@Override
	// sets up the next state after a stroke has finished
	void AnalyzeStrokeOutcome() {
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
		} else if (!shotTimedOut) {
			boolean bCueBallSunk = (aCoins[0].eActive == Coin.Status.InPocket);
			boolean bPlayAgain = false;

			// end of shot logic
			GameState nextState = GameState.eContinueBoard;
			if (bOpeningShot && nNumBreakShots > 0)
				nNumBreakShots--;

			// Scratch
			StringBuilder moveEntry = new StringBuilder();
			int cueBall = -1;
			int pointsMade = 0;
			int pottedBall = -1;
			boolean nextBallPotted = false;
			boolean moneyBallPotted = false;

			if (bCueBallSunk)
				moveEntry.append("犯规: 母球落袋\n");

			// we are looking for lowest numbered coin which is active
			for (int i = 1; i < MAXCOINS; ++i) {
				if (pottedBall == -1 && aCoins[i].eActive == Coin.Status.Active) {
					pottedBall = i;
					break;
				}
			}

			// we are looking for lowest numbered coin which is potted
			// we also need to observe rule of the balls getting into
			// the pocket only if it is the right call shot
			for (int i = 1; i < MAXCOINS; ++i) {
				if (aCoins[i].eActive == Coin.Status.InPocket) {
					if (cueBall == -1)
						cueBall = i;

					// ball pocketed exactly in the right pocket
					if ((calledBall == i && calledPocket >= 0 && aCoins[i].pos.Equals(pockets[calledPocket]))
							|| (i == nextBall && i == moneyBallIdx)) {
						nextBallPotted = true;
						if (i == moneyBallIdx) {
							// The money ball is worth 2 points and any other called pot 1. Pots on
							// a foul shot add nothing, because points are added only when there is
							// no scratch.
							pointsMade = pointsMade + 2;
							moneyBallPotted = true;
						} else
							pointsMade = pointsMade + 1;
					}
				}
			}

			// the first ball hit must be the lowest numbered one
			if (firstCollIdx == -1)
				moveEntry.append("犯规: " + "未能碰到任何球\n");
			else if (firstCollIdx != nextBall)
				moveEntry.append("犯规: " + "第一次碰到的非号码最小目标球\n");

			if (breakingShot) {
				// cue ball hits rail before potting or hitting coins
				if ((wallCollBits & (1 << 31)) != 0) {
					moveEntry.append("犯规: " + "母球在碰到球堆前先碰到台边\n");
				} else if (cueBall == -1) // no pot in break
				{
					int nCount = 0;
					// balls hitting rails
					// check if at least 4 coins have hit the rails cushion
					wallCollBits = wallCollBits & 0x7FFFFFFE; // zero out the cue ball and the top bit
					while (wallCollBits != 0) {
						if ((wallCollBits & 1) != 0)
							if (++nCount >= 4)
								break;
						// Shifting right cannot loop forever, because bit 31 was cleared above and
						// the value stays non-negative.
						wallCollBits = wallCollBits >> 1;
					}

					if (nCount < 4)
						moveEntry.append("犯规: " + "落袋失败或者未将4颗目标球击到台边\n");
				}
			} else {
				// balls hitting rails
				if (cueBall == -1 && (wallCollBits & 0x7FFFFFFF) == 0)
					moveEntry.append("犯规: " + "落袋失败或者未将球碰到台边\n");
			}

			boolean bScratch = moveEntry.length() > 0;

			boolean bMoneyBallSunk = (aCoins[moneyBallIdx].eActive == Coin.Status.InPocket);

			int prevNextBall = nextBall;
			// nextBall becomes the lowest ball still on the table, or -1 when none remain.
			nextBall = pottedBall;

			Team CurTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
			if (!bScratch)
				CurTeam.foulCount = 0;
			else {
				// The foul count stops at 3, and 3 consecutive fouls end the game below. A clean
				// shot resets it to 0.
				if (CurTeam.foulCount < 3)
					CurTeam.foulCount++;
			}

			if (bScratch) {
				// Sinking the money ball together with the cue ball, while the money ball was the
				// ball on, loses the frame outright instead of respotting it.
				if (prevNextBall == moneyBallIdx && bMoneyBallSunk && bCueBallSunk) {
					DeclareGameOver("犯规: 将决胜球落袋\n", 1 - nCurPlayer);
					nextState = GameState.eBoardOver;
				}
				// 3 consecutive fouls
				else if (CurTeam.foulCount >= 3) {
					DeclareGameOver("连续三次犯规将会输掉比赛\n", 1 - nCurPlayer);
					nextState = GameState.eBoardOver;
				} else {
					if (bMoneyBallSunk) {
						SpotMoneyBall();

						// If the money ball was the only ball left after being respotted, it
						// becomes the next ball on.
						if (pottedBall == -1) {
							pottedBall = moneyBallIdx;
							nextBall = pottedBall;
						}
					}

					// Drops the trailing newline from the last foul message.
					SetStatusMsg(moveEntry.substring(0, moveEntry.length() - 1), 1);
					aCoins[0].SetActive(Coin.Status.RePosition);
					ballInHand = 2;
				}
			} else {
				// next ball wins the game
				if (bMoneyBallSunk) {
					if (moneyBallPotted) {
						DeclareGameOver("", nCurPlayer);
						nextState = GameState.eBoardOver;
					} else {
						SpotMoneyBall();
						if (pottedBall == -1) {
							pottedBall = moneyBallIdx;
							nextBall = pottedBall;
						}
					}
				} else if (nextBallPotted || (breakingShot && cueBall != -1))
					bPlayAgain = true;
			}

			int nCurTeam = arrPlayers[nCurPlayer].nTeamIdx;
			if (!bScratch) {
				arrTeams[nCurTeam].nTotalPoints += pointsMade;
			}

			bOpeningShot = false;
			breakingShot = false;
			ClearPocketedCoins();

			int cashPoints = 0;
			if (!bScratch)
				cashPoints = pointsMade;
			else
				cashPoints = -1;

			UpdateCashValue(cashPoints);

			if (nextState == GameState.eContinueBoard)
				AssignNextPlayer(bPlayAgain);
			else
				SetState(nextState);
		} else {
			String strPlayer;

			StringBuilder moveEntry = new StringBuilder();
			moveEntry.append("未能在规定时间内完成击球动作。\n");
			strPlayer = GetPlayerName(nCurPlayer);
			if (strPlayer == "您")
				moveEntry.append("您失去了击球权。");
			else
				moveEntry.append(strPlayer).append(" 失去了击球权。");
			SetStatusMsg(moveEntry.toString(), 1);

			aCoins[0].SetActive(Coin.Status.RePosition);
			// When the shot clock runs out on the break, the next player gets ballInHand 1.
			// Otherwise the next player gets ballInHand 2.
			if (breakingShot) {
				ballInHand = 1;
			} else
				ballInHand = 2;

			AssignNextPlayer(false);
		}

		// called objects are cleared
		calledPocket = -1;
		calledBall = -1;
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			gsvrClient.SetCalledObjects(0);
		}
	}

	void DeclareGameOver(String strErrMsg, int nWinner) {
		nextBall = -1;
		arrTeams[arrPlayers[nWinner].nTeamIdx].framesWon++;

		String strPlayer;
		strPlayer = GetPlayerName(nWinner);

		if (strErrMsg == null)
			strErrMsg = "";

		if (strPlayer == "您") {
			SetStatusMsg(strErrMsg + "您赢下了比赛 !!", 0);
			if (GameSelection.opponent != GameSelection.Opponent.Self)
				GameSelection.UpdateStats(1, 0, 0);
		} else {
			SetStatusMsg(strErrMsg + strPlayer + " 赢得比赛", 0);
			if (GameSelection.opponent != GameSelection.Opponent.Self)
				GameSelection.UpdateStats(0, 1, 0);
		}
	}

	void SpotMoneyBall() {
		// The respot search starts two ball-diameters' row spacing (sqrt 3 times the diameter plus
		// gaps) beyond the foot spot on the long axis, and moves along it as the 8 ball's does.
		ReSpotBall(moneyBallIdx, footSpot.x + Utils.sqrtf(3.0f) * 2 * (PoolBall.radius + coinGap));
		SetStatusMsg("重新定位 10 号球", 0, false);
	}

}
