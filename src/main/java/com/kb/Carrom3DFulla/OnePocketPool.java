/*
 * Implements a one-pocket pool variant on top of the 8-ball board: the two teams own pockets 4 and
 * 5, and a potted ball scores for the team whose pocket it fell into. The shared calledPocket
 * field holds the shooter's pocket; ResetGame seeds it, the shooter may change it during the
 * opening shot by picking a pocket (PickCoin, then DropCoin) or by a key, and AssignNextPlayer
 * reloads it from the team on each turn change. AnalyzeStrokeOutcome scores every stroke, handles
 * fouls, penalty respots and the 8-point win, with ReSpotBall placing returned balls on the line y
 * = 0. Pocket choices are packed into an int for network play, team pockets and penalty debts are
 * saved with the game, and ComputeAutoplayerStroke plans the computer's shot into its called
 * pocket.
 */
package com.kb.Carrom3DFulla;

import android.opengl.GLES20;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OnePocketPool extends PoolRegular8Ball {
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("OnePocketV10");
	}

	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers) {
		boolean retVal = super.ResetGame(bClearPoints, switchPlayers);
		// When the computer opponent shoots first as player 1 it starts on pocket 5; in every
		// other case the shooter starts on pocket 4.
		if ((GameSelection.opponent == GameSelection.Opponent.Droid) && (nCurPlayer == 1))
			calledPocket = 5;
		else
			calledPocket = 4;
		// Team 0 always gets pocket 4 and team 1 pocket 5, whichever player is shooting, so the
		// pick and key handlers are the only way these swap.
		arrTeams[0].calledPocket = 4;
		arrTeams[1].calledPocket = 5;
		return retVal;
	}

	@Override
	void AssignNextPlayer(boolean bContinuePlayer) {
		super.AssignNextPlayer(bContinuePlayer);
		// After the base class has picked the next shooter, the shared calledPocket is reloaded
		// from that shooter's team, so rendering, scoring and the autoplayer all see the current
		// player's pocket.
		calledPocket = arrTeams[arrPlayers[nCurPlayer].nTeamIdx].calledPocket;
	}	

	@Override
	protected void SetNextCameraTarget() {
		nextCameraTarget.Clear();
	}

	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ) {
		boolean handledPick = false;
		// DropCoin commits a pocket only when tryCalledPocket holds 4 or 5, so it is cleared
		// before each pick; a pick that ends on no pocket then cannot reuse an older choice.
		tryCalledPocket = -1;	// reset polling of tryCalledPocket in this pick
		handledPick = super.PickCoin(rayOrigin, rayDirection, eyeZ);
		// A pocket is only tried when the base class did not take the pick, the game is in a
		// striker placement or shooting state, and this is still the opening shot.
		if (!handledPick) {
			if ((this.State == GameBoard.GameState.ePositionStriker || this.State == GameBoard.GameState.eShootStriker)
			    && bOpeningShot) {
				// Without a live network board the local player counts as player 0, so in a local
				// game against the computer only player 0 can change pockets, while in a self game
				// either player can.
				int myPlayerID = 0;
				if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
					myPlayerID = gsvrClient.myPlayerID;
				}
				if ((this.nCurPlayer == myPlayerID || GameSelection.opponent == GameSelection.Opponent.Self)
						&& this.displayMode != GameBoard.DisplayMode.CUESPIN && this.displayMode != GameBoard.DisplayMode.CUETILT) {
					TryPickCalledPocket(rayOrigin, rayDirection, eyeZ);
				}
			}
		} else {
			handledPick = true;
		}
		return handledPick;
	}
	
	@Override
	void DropCoin(boolean isTap, float x, float y) {
		super.DropCoin(isTap, x, y);
		// Runs after the base drop; the pocket candidate from PickCoin is used only on a tap, and
		// the cue spin and tilt modes are excluded so taps there do not change pockets.
		if ((tryCalledPocket == 4 || tryCalledPocket == 5) && nCurPlayer >= 0) {
			if (this.displayMode != GameBoard.DisplayMode.CUESPIN && this.displayMode != GameBoard.DisplayMode.CUETILT) {
				if (isTap) {
					calledPocket = tryCalledPocket;
					// Both teams are set together so they always own opposite pockets;
					// arrPlayers[1-nCurPlayer] relies on exactly two players. In network play the
					// new pair is sent at once via GetCalledObjects.
					arrTeams[arrPlayers[nCurPlayer].nTeamIdx].calledPocket = calledPocket;
					arrTeams[arrPlayers[1-nCurPlayer].nTeamIdx].calledPocket = (calledPocket == 4) ? 5 : 4;
					if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
						gsvrClient.SetCalledObjects(GetCalledObjects());
					}
				}
			}
		}
		// Cleared on every drop, tap or not, so the next drop needs a fresh pick.
		tryCalledPocket = -1;
	}	

	@Override
	protected boolean HandleKeyCodeTab(int keyCode) {
		boolean ret = true;
		// Key code 8 toggles the shared calledPocket between 4 and 5; the team entries are not
		// written here, so the next AssignNextPlayer reloads the team's pocket. Every key returns
		// true.
		if (keyCode == 8) {
			if (calledPocket == 4)
				calledPocket = 5;
			else
				calledPocket = 4;
			if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
				gsvrClient.SetCalledObjects(GetCalledObjects());
			}
		}
		return ret;
	}

	@Override
	void UpdateCalledObjects(int calledObjs) {
		// Inverse of GetCalledObjects: bits 8–15 hold calledPocket + 1 and bits 16–18 the aiming
		// line. For example 0x20600 gives a byte of 6, so pocket 5, and an aiming line value of 2.
		int calledPk = (calledObjs >> 8) & 0xff;
		lastShotAimingLine = Settings.CollisionVector.fromVec((calledObjs >> 16) & 0x0007);
		if (bOpeningShot) {
			// A zero byte decodes to -1, and any value other than 4 or 5 falls back to 4, so a bad
			// packet still leaves a valid pocket. Pockets are only taken while the opening shot is
			// pending.
			calledPocket = (calledPk > 0) ?  (calledPk - 1) : -1;
			if (calledPocket != 4 && calledPocket != 5) {
				calledPocket = 4;
			}
			arrTeams[arrPlayers[nCurPlayer].nTeamIdx].calledPocket = calledPocket;
			arrTeams[arrPlayers[1-nCurPlayer].nTeamIdx].calledPocket = (calledPocket == 4) ? 5 : 4;
		}
	}

	@Override
	protected int GetCalledObjects() {
		// Packs the aiming line above bit 16 and calledPocket + 1 in bits 8–15, so pocket 4
		// becomes 0x500 and pocket 5 becomes 0x600; a zero byte stands for no pocket.
		int calledObjs = (lastShotAimingLine.getVec() << 16) | ((calledPocket + 1) << 8);
		return calledObjs;
	}
	
	@Override
	protected void RenderPocketPointer() {
		// Both render paths map the pointer mesh onto a 62×124 texel area at u = 961/1024 of a
		// 1024 atlas, with v = 130/1024 for player 0 and 2/1024 for player 1, so each player gets
		// its own image.
		float vOffset = 130.0f/1024.0f;
		if (Settings.usingGLES2) {
			// The shader takes the scale in the first two components and the offset in the last
			// two; the fixed-function branch builds the same mapping with a texture-matrix
			// translate followed by a scale.
			float texTransform[] = {62.0f/1024.0f, 124.0f/1024.0f, 961.0f/1024.0f, ((nCurPlayer == 0) ? vOffset : (2.0f/1024.0f))};
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, texTransform[0], texTransform[1], texTransform[2], texTransform[3]);
			Shaders.pushModelView();
			// The 2D pocket position maps to the x and z axes, and the pointer floats 10 units up.
			// calledPocket must be a valid index into pockets here.
			MatrixF.translateM(Shaders.mvMatrix.f, pockets[calledPocket].x, 10.0f, pockets[calledPocket].y);
			MatrixF.scaleM(Shaders.mvMatrix.f, 1.5f, 0.8f, 1.5f);
			Shaders.SetSceneMatrixUniforms();
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, PoolRegular8Ball.pocketPointer.numFaces * 3, 
					GLES20.GL_UNSIGNED_SHORT, PoolRegular8Ball.pocketPointer.facesBuf);
			Shaders.popModelView();
		} else {
			// The texture matrix is reset and rebuilt on every call, and the mode is switched back
			// to modelview before drawing so the push and pop affect the model transform.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(961.0f/1024.0f, (nCurPlayer == 0) ? vOffset : (2.0f/1024.0f), 0.0f);
			gl.glScalef(62.0f/1024.0f, 124.0f/1024.0f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glTranslatef(pockets[calledPocket].x, 10.0f, pockets[calledPocket].y);
			gl.glScalef(1.5f, 0.8f, 1.5f);
			gl.glDrawElements(GL10.GL_TRIANGLES, PoolRegular8Ball.pocketPointer.numFaces * 3, 
					GL10.GL_UNSIGNED_SHORT,  PoolRegular8Ball.pocketPointer.facesBuf);
			gl.glPopMatrix();
		}
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
			
		// The end of a replay only restores the saved coins and the state that was active before
		// the replay; the stroke is not scored again.
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}

		boolean bCueBallSunk = false;
		// A timed-out shot passes the turn without scoring or foul counting. The cue ball is set
		// for repositioning, with ball in hand only if this was the break.
		if (this.shotTimedOut) {
			StringBuilder msg2 = new StringBuilder("未能在规定时间内完成击球。\n");
			String playerName = GetPlayerName(nCurPlayer);
			if (playerName == "您") {			
				msg2.append("您失去了击球权。");
			} else {			
				msg2.append(playerName + " 失去击球权。");
			}
			SetStatusMsg(msg2.toString(), 1);
			aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = (breakingShot) ? 1 : 0;
			AssignNextPlayer(false);
			return;
		}

		GameBoard.GameState nextState = GameBoard.GameState.eContinueBoard;
		
		// nNumBreakShots only counts down on the opening shot and never drops below zero.
		if (this.bOpeningShot && nNumBreakShots > 0)
			nNumBreakShots--;
			
		if (this.aCoins[0].eActive == Coin.Status.InPocket) {
			bCueBallSunk = true;
		}
		
		boolean foul = false;
		boolean bPlayAgain = false;
		StringBuilder msg = new StringBuilder();
		int i, lowestActiveBall = -1, lowestPottedBall = -1;
		int numActiveBalls = 0, numPottedBalls = 0;
		int shooterPoints = 0, opponentPoints = 0;
		// The pocket that is not called belongs to the opponent; balls dropped there score for the
		// opponent.
		int opponentPocket = (calledPocket == 4) ? 5 : 4;
		int shootingTeamIdx = arrPlayers[nCurPlayer].nTeamIdx;
		int opponentTeamIdx = arrPlayers[1 - nCurPlayer].nTeamIdx;

		// Balls are only counted when the cue ball touched an object ball. Otherwise
		// lowestPottedBall stays -1, so the respot steps below that need a potted ball are
		// skipped.
		if (this.firstCollIdx != -1) {	// if the striker hit any object ball
    		for (i = 1; i < MAXCOINS; i++) {
    			if (aCoins[i].eActive == Coin.Status.Active) {
    				if (lowestActiveBall == -1) {
    					lowestActiveBall = i;
    				}
    				numActiveBalls++;
    			}
    			if (aCoins[i].eActive == Coin.Status.InPocket) {
    				if (lowestPottedBall == -1) {
    					lowestPottedBall = i;
    				}
    				numPottedBalls++;
    			}
    		}
		}
		if (bCueBallSunk) {
			foul = true;
			msg.append("犯规: 母球落袋\n");
		}

		if (this.firstCollIdx == -1) {
			foul = true;
			msg.append("犯规: 未碰到任何球\n");
		}

		// With nothing potted, a stroke is legal only if some rail bit is still set after the
		// mask; the break also clears bit 0. The loop shifts wallCollBits in place, so the field
		// does not keep its rail bits afterwards. Example: bits 0b100 shift twice, then the set
		// bit counts one rail and the loop stops.
		if (lowestPottedBall == -1) {	// if no ball potted
			int wallsCoveredCount = 0;
			if (this.breakingShot) {
				this.wallCollBits &= 0x7ffffffe;
			} else {
				this.wallCollBits &= 0x7fffffff;
			}
			while (this.wallCollBits != 0) {
				if ((this.wallCollBits & 1) != 0) {
					wallsCoveredCount++;
					if (wallsCoveredCount >= 1)	// touching any rail is enough
						break;
				}
				this.wallCollBits >>= 1;
			}
			if (wallsCoveredCount < 1) {
				foul = true;
				if (this.breakingShot)
					msg.append("犯规: 落袋失败或者未能将目标球碰到台垫\n");
				else
					msg.append("犯规: 落袋失败或未能将球碰到台垫\n");
			}
		} else {			
			// When the cue ball is sunk, no points are counted for either side. A ball counts for
			// a pocket when its stored position equals that pocket's position.
			if (!bCueBallSunk) {
				// count opponent points
				for (i = 1; i < MAXCOINS; i++) {
					if (aCoins[i].eActive == Coin.Status.InPocket && aCoins[i].pos.Equals(pockets[opponentPocket])) {
						opponentPoints++;
					}
				}					

				// count shooter points if no foul
				if (!foul) {
					for (i = 1; i < MAXCOINS; i++) {
						if (aCoins[i].eActive == Coin.Status.InPocket && aCoins[i].pos.Equals(pockets[calledPocket])) {
							shooterPoints++;
						}
					}
				}

				// Any ball in the shooter's own pocket lets the shooter play again.
				if (shooterPoints > 0) {
					bPlayAgain = true;
				}
			}
		}

		// set balls pocketed in any other pocket for respotting
		for (i = 0; i < MAXCOINS; i++) {
			if (aCoins[i].eActive == Coin.Status.InPocket && !aCoins[i].pos.Equals(pockets[calledPocket]) 
					&& !aCoins[i].pos.Equals(pockets[opponentPocket])) {
				aCoins[i].SetActive(Coin.Status.AwaitingSpotting);
			}
		}				

		int winningPlayer = -1;
		if (foul) {
			arrTeams[shootingTeamIdx].penaltyPoints++;
			// A foul always scores -1 for the shooter, replacing any balls counted, and adds one
			// penalty point that is paid back later by returning a ball. Three fouls in a row by
			// the same team give the win to the opponent; a clean stroke resets the streak.
			shooterPoints = -1;
			arrTeams[shootingTeamIdx].foulCount++;
			if (arrTeams[shootingTeamIdx].foulCount >= 3) {
				msg.append("连续犯规 3 次。\n");
				winningPlayer = 1 - nCurPlayer;
			}
		} else {
			arrTeams[shootingTeamIdx].foulCount = 0;
		}

		// Potted balls are only returned when the turn ends or no active ball is left. A sunk cue
		// ball returns every potted ball, which matches the scoring skip above; another foul
		// returns all but those in the opponent's pocket, so the opponent keeps those points.
		if ((!bPlayAgain || numActiveBalls == 0) && lowestPottedBall > 0) {
			if (bCueBallSunk) {
				// re-spot all pocketed balls
				for (i = 1; i < MAXCOINS; i++) {
					if (aCoins[i].eActive == Coin.Status.InPocket) {
						ReSpotBall(i, footSpot.x);
					}
				}
			} else if (foul){
				// re-spot all pocketed balls that are not in the opponent's pocket
				for (i = 1; i < MAXCOINS; i++) {
					if (aCoins[i].eActive == Coin.Status.InPocket && !aCoins[i].pos.Equals(pockets[opponentPocket])) {
						ReSpotBall(i, footSpot.x);
					}
				}
			}
		}
		// Balls from neutral pockets are spotted only when the turn ends or the table is empty.
		if ((!bPlayAgain || numActiveBalls == 0)) {
			// re-spot all balls awaiting respotting
			for (i = 1; i < MAXCOINS; i++) {
				if (aCoins[i].eActive == Coin.Status.AwaitingSpotting) {
					ReSpotBall(i, footSpot.x);
				}
			}
		}

		if (msg.length() > 0) {
			// Drops the trailing newline; the second argument is 1 when the message reports a
			// foul.
			SetStatusMsg(msg.substring(0, msg.length()-1), foul ? 1 : 0);
		}
		// placing the cueball
		if (bCueBallSunk) {
			aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = 1;
		}

		// Both flags clear after the first scored stroke, which ends pocket picking and the break
		// rules for the rest of the frame.
		this.bOpeningShot = false;		// after first shot
		this.breakingShot = false;		// after first shot
		
		ClearPocketedCoins();

		// Pays the penalty debt at the end of a turn: each owed point returns one Inactive ball
		// lying at the shooter's pocket, and any debt left carries to later turns. Example: 2 owed
		// and one such ball returns it and leaves 1 owed.
		if ((!bPlayAgain || numActiveBalls == 0) && arrTeams[shootingTeamIdx].penaltyPoints > 0) {
			for (i = 1; i < MAXCOINS; i++) {
				if (aCoins[i].eActive == Coin.Status.Inactive && aCoins[i].pos.Equals(pockets[calledPocket])) {
					ReSpotBall(i, footSpot.x);
					if (--arrTeams[shootingTeamIdx].penaltyPoints <= 0)
						break;
				}
			}
		}

		// add up the points
		arrTeams[opponentTeamIdx].nTotalPoints += opponentPoints;
		// Since a foul adds -1, a total can go negative; GetPlayerScore shows a different label
		// for negative totals.
		arrTeams[shootingTeamIdx].nTotalPoints += shooterPoints;
		UpdateCashValue(shooterPoints);
		
		// The first side to reach 8 points wins; the shooter is checked first, and either result
		// overrides a three-foul winner set earlier.
		if (arrTeams[shootingTeamIdx].nTotalPoints >= 8)
			winningPlayer = nCurPlayer;
		else if (arrTeams[opponentTeamIdx].nTotalPoints >= 8)
			winningPlayer = 1 - nCurPlayer;
		
		if (winningPlayer != -1) {
			arrTeams[arrPlayers[winningPlayer].nTeamIdx].framesWon++;
			nextState = GameBoard.GameState.eBoardOver;
		    String playerName = GetPlayerName(winningPlayer);
		    if (playerName == "您") {
		    	msg.append("您赢了比赛 !!\n");
		    	// Win and loss stats are only recorded against a real opponent, not in self play.
		    	if (GameSelection.opponent != GameSelection.Opponent.Self) {
		    		GameSelection.UpdateStats(1, 0, 0);
		    	}
		    } else {
		    	msg.append(playerName + " 赢下比赛\n");
		    	if (GameSelection.opponent != GameSelection.Opponent.Self) {
		    		GameSelection.UpdateStats(0, 1, 0);
		    	}
		    }
		}
		if (nextState == GameBoard.GameState.eContinueBoard) {
			// The shooter keeps the table when bPlayAgain is set; otherwise the turn passes, and
			// AssignNextPlayer reloads calledPocket.
			AssignNextPlayer(bPlayAgain);
		} else {
			SetState(nextState);
		}
	}

	@Override
	void ReSpotBall(int coinIndex, float startX) {
		// Steps along the line y = 0 from startX in steps of one ball radius until a spot is found
		// whose squared distance to every active ball and every queued marshal destination is at
		// least PoolBall.dee2. The queued destinations matter because balls respotted in the same
		// pass have not moved yet.
		boolean free = true;
		float posx = startX, posy = 0.0f, dx = 0.0f, dy = 0.0f;
		while (true) {
			free = true;
			for (int j = 0; j < MAXCOINS; j++) {
				for (int i = 0; i < nMarshalCnt; i++) {
					dx = arrMI[i].posDest.x - posx;
					dy = arrMI[i].posDest.y - posy;
					if (dx*dx + dy*dy < PoolBall.dee2) {
						free = false;
						break;
					}
				}
				if (aCoins[j].eActive == Coin.Status.Active) {
					dx = aCoins[j].pos.x - posx;
					dy = aCoins[j].pos.y - posy;
					if (dx*dx + dy*dy < PoolBall.dee2) {
						free = false;
						break;
					}
				}
			}
			if (free)
				break;
			posx += PoolBall.radius;
			// Once the next position would reach 2·footSpot.x − radius the search wraps to x = 0;
			// for example, with the foot spot at F it tries F, F+r, F+2r and so on, then 0, r, and
			// so on.
			if (posx >= 2.0f * footSpot.x - PoolBall.radius) {
				posx = 0.0f;
			}
		}
		// The ball becomes Active at once, but its move to the spot is queued through the marshal
		// list rather than applied directly.
		aCoins[coinIndex].curBaseY = aCoins[coinIndex].boardBaseY;
		aCoins[coinIndex].eActive = Coin.Status.Active;
		AddMarshalCoin(coinIndex, posx, posy, Coin.Status.Active);
	}	
	
	@Override
	protected void UpdateScorePanel() {
		int img0 = R.drawable.snkr_col;
		int img1 = R.drawable.snkr_col;
		
		String score0 = GetPlayerScore(0);
		String score1 = GetPlayerScore(1);
		// The turn image is shown only for the current player; -1 hides the other.
		if (nCurPlayer != 0)
			img0 = -1;
		if (nCurPlayer != 1)
			img1 = -1;
		
		SetScorePanelText(score0, score1, img0, img1);
	}
	
	@Override
	protected String GetPlayerScore(int playerID) {
		StringBuilder strScore = new StringBuilder();
		String name = GetPlayerName(playerID);
		// Names are cut to 12 characters. The lines for player 1 are mirrored, with the value
		// before the label, and the label depends on whether the total is negative. This method
		// indexes arrTeams by player ID directly.
		if (name.length() > 12) {
			strScore.append(name.substring(0, 12));
		} else {
			strScore.append(name);
		}
		strScore.append("\n");
        if (playerID == 1) {
            strScore.append(arrTeams[playerID].nTotalPoints).append((arrTeams[playerID].nTotalPoints >= 0) ? "  分数" : "  罚球");
        } else {
            strScore.append((arrTeams[playerID].nTotalPoints >= 0) ? "分数  " : "罚球  ").append(arrTeams[playerID].nTotalPoints);
        }
		strScore.append("\n");
		if (playerID == 1) {
			strScore.append(arrTeams[playerID].framesWon).append("  ").append(gameName);
		} else {
			strScore.append(gameName).append("  ").append(arrTeams[playerID].framesWon);
		}
		AppendCashValueToScore(strScore, playerID);
		return strScore.toString();
	}

	@Override
	protected void SaveGameExtra(ByteBuffer bb) {
		super.SaveGameExtra(bb);
		// Appends two ints per team after the base data, calledPocket and then penaltyPoints;
		// LoadGameExtra must read them in the same order.
		for(int i = 0; i < nNumTeams; i++) {
			bb.putInt(arrTeams[i].calledPocket);
			bb.putInt(arrTeams[i].penaltyPoints);
		}
	}

	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception {
		super.LoadGameExtra(bb);
		try {
			for(int i = 0; i < nNumTeams; i++) {
				arrTeams[i].calledPocket = bb.getInt();
				arrTeams[i].penaltyPoints = bb.getInt();
			}
		} catch (Exception e) {
			throw new Exception();
		}
	}

	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] rvPosStrk) {
		Vector2f	strikerPos = aCoins[0].pos.Clone();
		// The mean of rolling and slipping friction is used for every speed estimate in the plan.
		float		friction = (PoolBall.friction + PoolBall.slipFric) / 2.0f;

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;
		Utils.cosf(Utils.DegToRad(20.0f));
		Vector2f	reboundPoints[] = new Vector2f[6];		// rebound points
		Vector2f	reboundNormals[] = new Vector2f[6];		// rebound normals
		Vector2f	strikerReboundPoints[] = new Vector2f[6];		// striker rebound points
		Vector2f	strikerReboundNormals[] = new Vector2f[6];	// striker rebound normals
		Vector2f	tmpPockets[] = new Vector2f[6];				// pockets moved in towards the table
		// Aim points are moved 2r/1.414, about 1.41 radii, into the table. On rectangular tables
		// each nonzero coordinate moves toward 0; for example, with r = 1, (100, −50) becomes
		// about (98.59, −48.59). On hexagonal tables the pocket vector is shortened by that
		// length.
		float		pocketOffset = 2 * PoolBall.radius/1.414f;

		for (int i = 0; i < 6; i++) {
			tmpPockets[i] = new Vector2f();
			if (GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal) {
				float pktLen = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((pktLen - pocketOffset)/pktLen);
			} else {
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

		Vector2f strikerEndPosition = null;
		Vector2f strikerStrokeVel = null;
	// The retry loop runs again only when the search finds no ball at all; with
	// autoPlayerBlindStroke then set, it takes the head-spot branch and ends.
	retry:
		while (true) {
			// On a break or a blind stroke the cue ball goes near the head spot with a random x
			// offset in [−40, 40) and a y offset of up to 60 whose sign depends on the called
			// pocket. It is aimed at the foot spot jittered by up to 2 in y, with speed scaled by
			// a random factor in [1.2, 2.2).
			if (bOpeningShot || breakingShot || autoPlayerBlindStroke) {
				Vector2f P = headSpot.Clone();
				if (bOpeningShot || breakingShot) {
					P.Translate2DInPlace(40.0f - (float)(Math.random() * 80), 
							(calledPocket == 5 ? -1 : 1) * (float)(Math.random() * 60));
				}
				strikerEndPosition = GetBaseLinePosition(P);
				P = footSpot.Clone();
				if (bOpeningShot || breakingShot) {
					P.Translate2DInPlace(0.0f, 2.0f - (float)(Math.random()*4));
				}
				strikerStrokeVel = P.sub(strikerEndPosition).mul(1.2f + (float)Math.random());	// randomize the stroke velocity
				autoPlayPoints[autoPlayPointCount++] = P;
				autoPlayPoints[autoPlayPointCount++] = strikerEndPosition;
				break;
			}

			int		ballStartIdx = 1;
			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 *= dee2;
			// Cutoffs are maximum cut angles in degrees; cosineThreshold is compared with dot
			// products of unit vectors, so a larger angle admits more shots.
			float	angleCutoff = 45, angleCutoffInit = 45, angleCutoffMax = 60;
			boolean tryIntermediateContact = false;
			boolean tryAllPocketsForBestAngle = false;
			boolean tryTwoRailsForStriker = false;
			boolean tryAnyAngle = false;

		search:
			while (true) {
				// Each pass of search recomputes the threshold and clears impCoins, so every ball
				// is a candidate again under the new settings.
				float cosineThreshold = Utils.cosf(Utils.DegToRad(angleCutoff));
				long impCoins = 0;	// none of the object balls is tried yet
			findBall:
				while (true) {
					autoPlayPointCount = 0;
					int nearestBall = -1;
					float distNearest2 = 1e20f;

					// find the untried object ball nearest to the called pocket
					for (int i = 1; i < MAXCOINS; i++) {
						// In blind mode the first active ball is simply hit straight from where
						// the cue ball lies.
						if (aCoins[i].eActive == Coin.Status.Active) {
							if (this.autoPlayerBlindStroke) {
								autoPlayPointCount = 0;
								strikerEndPosition = strikerPos.Clone();
								strikerStrokeVel = aCoins[i].pos.sub(strikerEndPosition).mul(1.2f + (float)Math.random());	// randomize the stroke velocity
								autoPlayPoints[autoPlayPointCount++] = aCoins[i].pos.Clone();
								autoPlayPoints[autoPlayPointCount++] = strikerEndPosition;
								break search;
							}
							if (((1 << i) & impCoins) == 0) {
								float d2 = tmpPockets[calledPocket].sub(aCoins[i].pos).Length2();
								// Picks the untried active ball nearest the called pocket with a
								// clear path to it. In rebound mode the path is checked later, and
								// in any-angle mode every ball passes, so the last untried active
								// ball by index wins.
								if (tryAnyAngle
										|| (d2 < distNearest2 && (tryAllPocketsForBestAngle
												|| IsCoinPathObstacleFree(aCoins[i].pos, tmpPockets[calledPocket], i)))) {
									distNearest2 = d2;
									nearestBall = i;
								}
							}
						}
					}
					// The search widens in stages: angle 45 becomes 65 (one step, since 65 ≥ 60),
					// then intermediate contact, object-ball rebound and cue-ball rebound, each
					// restarting at 45; then a 75° cutoff, then any angle, and finally a blind
					// stroke.
					if (nearestBall == -1) {
						if (angleCutoff < angleCutoffMax) {
							// with a wider angle cutoff
							angleCutoff += 20;
							break;
						} else if (!tryTwoRailsForStriker && !tryAllPocketsForBestAngle && !tryIntermediateContact && !tryAnyAngle) {
							// with intermediate contact
							tryIntermediateContact = true;
							angleCutoff = angleCutoffInit;
							break;
						} else if (!tryTwoRailsForStriker && !tryAllPocketsForBestAngle && !tryAnyAngle) {
							// with object ball rebound
							tryAllPocketsForBestAngle = true;
							tryIntermediateContact = false;
							angleCutoff = angleCutoffInit;
							break;
						} else if (!tryTwoRailsForStriker) {
							// with cue ball rebound
							tryTwoRailsForStriker = true;
							tryAllPocketsForBestAngle = false;
							tryIntermediateContact = false;
							angleCutoff = angleCutoffInit;
							break;
						} else if (angleCutoff < 75) {
							// with large angle
							tryTwoRailsForStriker = tryAllPocketsForBestAngle = tryIntermediateContact = false;
							angleCutoff = angleCutoffMax = angleCutoffInit = 75;
							break;
						} else if (!tryAnyAngle) {
							// with any angle!
							tryAnyAngle = true;
							tryTwoRailsForStriker = tryAllPocketsForBestAngle = tryIntermediateContact = false;
							angleCutoff = angleCutoffMax = angleCutoffInit = 75;
							break;
						} else if (!this.autoPlayerBlindStroke) {
							// blind stroke; to be attempted only once
							this.autoPlayerBlindStroke = true;
							tryTwoRailsForStriker = tryAllPocketsForBestAngle = tryIntermediateContact = false;
							angleCutoff = angleCutoffInit = 20;
							break;
						}
						// no active ball found: fall back to the blind stroke from the head spot
						continue retry;
					}

					// Marks the ball as tried so the next findBall pass picks the next nearest
					// one.
					impCoins |= (long)(1 << nearestBall);

					// aim always in the called pocket
					Vector2f P = tmpPockets[calledPocket].Clone();
					// The ball should still move at a random speed in [4, 7) when it reaches the
					// aim point.
					float finalTargetVel = 4.0f + 3.0f * (float)Math.random();	// randomize final velocity
					autoPlayPoints[autoPlayPointCount] = P;

					Vector2f P_R = P;
					float finalTargetVel_R = finalTargetVel;
					int nCurPoint = -1;
					int numPoints = GetReboundPoints(P_R, aCoins[nearestBall].pos, reboundPoints, reboundNormals, nearestBall);
					while (true) {
						if (!tryTwoRailsForStriker && tryAllPocketsForBestAngle) {
							autoPlayPointCount = 1;
							// find the next usable rebound point for the object ball
							while (++nCurPoint < numPoints) {
								// Rebound points within 8 radii of the ball (64r² squared) or with
								// a blocked leg are skipped.
								if ((aCoins[nearestBall].pos.sub(reboundPoints[nCurPoint])).Length2() < (PoolBall.radius*PoolBall.radius*64.0f)
										|| !IsCoinPathObstacleFree(aCoins[nearestBall].pos, reboundPoints[nCurPoint], nearestBall)
										|| !IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, nearestBall))
									continue;
								// object ball velocity needed after the rebound to reach the pocket
								float vpost_R = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
								// incident velocity (decompose into bouncing and non-bouncing components)
								Vector2f vpostVec_R = P_R.sub(reboundPoints[nCurPoint]).UnitVector().mul(vpost_R);
								// Works back through the cushion: the normal part of the speed
								// needed after the bounce is divided by −eCush, which reverses it
								// and makes it larger. For example, with eCush 0.5 a normal speed
								// of 2 after the bounce needs −4 before it; the tangential part is
								// unchanged.
								Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec_R.Dot(reboundNormals[nCurPoint]));
								Vector2f vpreVec_R = vpostVec_R.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
								P = reboundPoints[nCurPoint];
								autoPlayPoints[autoPlayPointCount] = P;
								// now the target velocity at the rebound point
								finalTargetVel = vpreVec_R.Length();
								break;
							}
							// no rebound point left for this ball
							if (nCurPoint >= numPoints)
								break;
						}

						Vector2f C_I = null;
						Vector2f P_I = null;
						float finalTargetVel_I = finalTargetVel;
						int nearestBall_I = nearestBall;
						long tempBalls = 0;
						// Intermediate mode: C_I is where a striking ball must touch the target to
						// send it to P, and another ball aimed there is sought.
						if (!tryAllPocketsForBestAngle && tryIntermediateContact) {
							C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[nearestBall].pos);
							P_I = P;
						}
						while (true) {
							if (!tryAllPocketsForBestAngle && tryIntermediateContact) {
								autoPlayPointCount = 1;
								Vector2f CP_I = P_I.sub(C_I).UnitVector();
								// pick the ball that is most acutely aimed at the contact point
								int bestTempBall = -1;
								float cosAlpha2 = -1.0f;
								// Picks the untried active ball among indices up to 15 whose line
								// to C_I is best aligned with the push direction and within the
								// cutoff; if none is left, the next target ball is tried.
								for (int i = ballStartIdx; i < 16; i++) {
									if ((i != nearestBall_I) && (((1 << i) & tempBalls) == 0)
											&& aCoins[i].eActive == Coin.Status.Active) {
										float cosAngle = (C_I.sub(aCoins[i].pos)).UnitVector().Dot(CP_I);
										if (cosAngle >= cosineThreshold && cosAngle > cosAlpha2) {
											cosAlpha2 = cosAngle;
											bestTempBall = i;
										}
									}
								}
								if (bestTempBall == -1)
									continue findBall;
								tempBalls |= (long)(1 << bestTempBall);
								// check if the path to C_I is free from obstacles
								if (!IsCoinPathObstacleFree(aCoins[bestTempBall].pos, C_I, bestTempBall))
									continue;
								// Chains the speeds backward: target speed at the contact, the
								// striking ball's speed before impact, then the speed it needs
								// from its own position. That ball then becomes the cue ball's
								// target.
								float p = MinRequiredInitVel(P_I, aCoins[nearestBall_I].pos, finalTargetVel_I, friction);
								float vel_CC_star = PreCollStrikingVel(p, bestTempBall, nearestBall_I);
								float vel_SC = CalcIncidentVelFromProjection(vel_CC_star, CP_I, C_I.sub(aCoins[bestTempBall].pos).UnitVector());
								float stkVel = MinRequiredInitVel(C_I, aCoins[bestTempBall].pos, vel_SC, friction);
								P = C_I;
								autoPlayPoints[autoPlayPointCount] = P;
								// the intermediate ball becomes the target
								nearestBall = bestTempBall;
								finalTargetVel = stkVel;
							}
							// contact point of the cue ball on the target ball
							Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[nearestBall].pos);
							autoPlayPointCount++;
							autoPlayPoints[autoPlayPointCount] = C;
							if (tryTwoRailsForStriker) {
								autoPlayPointCount++;
								Vector2f S = strikerPos;
								int nCurRailPoint = -1;
								// Cue-ball rebound: each rail point between the cue ball and C is
								// checked for cut angle and clear legs; the first good one is
								// played at full power, maxCuePower × maxCueTipOffset, and then
								// passed to CheckActualTrajectory.
								int numRailBounces = GetReboundPoints(C, S, strikerReboundPoints, strikerReboundNormals, 0);
								while (++nCurRailPoint < numRailBounces) {
									Vector2f RC = C.sub(strikerReboundPoints[nCurRailPoint]).UnitVector();
									Vector2f CP = P.sub(C).UnitVector();
									// check the cut angle and both paths (SS' and S'C) for obstacles
									if ((!tryAnyAngle && (RC.Dot(CP) < cosineThreshold))
											|| !IsCoinPathObstacleFree(S, strikerReboundPoints[nCurRailPoint], 0)
											|| !IsCoinPathObstacleFree(strikerReboundPoints[nCurRailPoint], C, 0))
										continue;
									float p2 = MinRequiredInitVel(P, aCoins[nearestBall].pos, finalTargetVel, friction);
									float vel_CC_star_R2 = PreCollStrikingVel(p2, this.cueBallIdx, nearestBall);
									float vel_CC2 = CalcIncidentVelFromProjection(vel_CC_star_R2, CP, RC);
									float p3 = MinRequiredInitVel(C, strikerReboundPoints[nCurRailPoint], vel_CC2, friction);
									Vector2f vpostRVec = RC.UnitVector().mul(p3);
									Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurRailPoint].mul(vpostRVec.Dot(strikerReboundNormals[nCurRailPoint]));
									Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
									autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurRailPoint];
									MinRequiredInitVel(strikerReboundPoints[nCurRailPoint], S, vpreRVec.Length(), friction);
									strikerEndPosition = S;
									strikerStrokeVel = strikerReboundPoints[nCurRailPoint].sub(S).UnitVector().mul(maxCuePower * maxCueTipOffset);
									autoPlayPoints[autoPlayPointCount++] = S;
									CheckActualTrajectory(strikerStrokeVel, this.cueBallIdx, C);
									break search;
								}
							} else {
								Vector2f candidateStrikerPos = strikerPos.Clone();
								Vector2f CP = P.sub(C).UnitVector();
								Vector2f CPNormal = CP.UnitNormal();
								// offsets tried for the cue ball position when it is in hand
								int[] offsets = {20, 0, 20, -10, 20, 10, 40, 0, 40, -10, 40, 10, 10, 40, 30, 60,
										0, 60, -20, 60, 20, 60, -40, 60, 40, 12, 0};
								int pairs = 1;
								if (aCoins[0].eActive == Coin.Status.RePosition) {
									pairs = offsets.length / 2;
								}
								int curPair = 0;
								while (curPair < pairs) {
									if (aCoins[0].eActive == Coin.Status.RePosition) {
										candidateStrikerPos = C.sub(CP.mul(offsets[curPair * 2]));
										candidateStrikerPos.addInPlace(CPNormal.mul(curPair * 2 + 1));
										candidateStrikerPos = GetBaseLinePosition(candidateStrikerPos);
									}
									curPair++;
									Vector2f SC = C.sub(candidateStrikerPos).UnitVector();
									float SCdotCP = SC.Dot(CP);
									if (!tryAnyAngle && !(SCdotCP >= cosineThreshold))
										continue;
									// the cue ball position must not overlap any active ball
									int k = 1;
									for (; k < MAXCOINS; k++) {
										if ((aCoins[k].eActive == Coin.Status.Active)
												&& (candidateStrikerPos.sub(aCoins[k].pos).Length2() < dee2))
											break;
									}
									if ((k == MAXCOINS) && (IsCoinPathObstacleFree(candidateStrikerPos, C, this.cueBallIdx))) {
										float p5 = MinRequiredInitVel(P, aCoins[nearestBall].pos, finalTargetVel, friction);
										float vel_CC_star = PreCollStrikingVel(p5, this.cueBallIdx, nearestBall);
										float vel_CS = CalcIncidentVelFromProjection(vel_CC_star, CP, SC);
										float vel = MinRequiredInitVel(C, candidateStrikerPos, vel_CS, friction);
										strikerEndPosition = candidateStrikerPos;
										autoPlayPointCount++;
										autoPlayPoints[autoPlayPointCount++] = candidateStrikerPos;
										if (autoPlayPointCount == 2) {	// straight line path
											strikerStrokeVel = SC.mul(maxCuePower * maxCueTipOffset * 0.75f);
											this.setCueTipImpactOffset(128, 32, false);
										} else {
											// With ball in hand a fixed 0.65 of full power is
											// used; otherwise the planned speed is divided by
											// 0.16, or by 0.1 in blind mode.
											if (aCoins[0].eActive == Coin.Status.RePosition) {
												strikerStrokeVel = SC.mul(maxCuePower * maxCueTipOffset * 0.65f);
												this.setCueTipImpactOffset(128, 128, false);
											} else {
												strikerStrokeVel = SC.mul(vel/(this.autoPlayerBlindStroke ? 0.1f : 0.16f));
												this.setCueTipImpactOffset(128, 100, false);
											}
										}
										break search;
									}
								}
							}
							// In rebound mode a failed plan moves on to the next rebound point; in
							// plain mode it moves on to the next ball; intermediate mode loops to
							// the next candidate ball.
							if (tryAllPocketsForBestAngle)
								break;
							if (!tryIntermediateContact)
								continue findBall;
						}
					}
				}
			}
			break;
		}

		// A random error is added to the planned velocity; the cue ball's end position and its
		// stroke velocity are returned through rvPosStrk, and the method always returns true.
		IntroduceAutoPlayerError(strikerStrokeVel);

		rvPosStrk[0] = strikerEndPosition;
		rvPosStrk[1] = strikerStrokeVel;
		return true;
	}
}
