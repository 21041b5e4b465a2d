package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.ByteBuffer;

public class PoolUK8Ball extends PoolRegular8Ball {
	//tableOpen: 0 = open, 1 = player 0 has solids, 2 = player 0 has stripes
	boolean twoVisits = false;
	

	PoolUK8Ball() {
		gameName = "\u5c40\u6570"; 		
		showBaulk = true;
		useRoundedCushions = true;
	}

	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Pool8BallUKV10");
	}
	
	// Clear the two-visit state, then reset the game
	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers) {
		twoVisits = false;
		return super.ResetGame(bClearPoints, switchPlayers);
	}

	
	//The rack is fixed, so a rack configuration from the server is ignored.
    @Override
	void SyncRackConfig(String newConfig) {
	}

	// Arrange pieces for opening shot
	@Override
	public void ArrangeForOpeningShot() {
		// The rack is fixed, so this marker stands in for any server rack config.
		rackConfig = "_NOTUSED_";
		bOpeningShot = true;
		breakingShot = true;
		float xc = footSpot.x;
		// Adjacent balls are spaced one diameter plus the gap, so the row spacing is sqrt(3) times
		// the half-spacing. For example, a half-spacing of 1 gives rows 1.732 apart.
		float yincr = PoolBall.radius + coinGap;
	    float xincr = Utils.sqrtf(3) * yincr;

	    //0 = Cue
	    //1-7 = Solids
	    //8 = BLACK
	    //9-15 = Stripes

		// Rack order, row by row from the apex
	    int ballPos[] = new int[] {9, 10, 1, 2, 8, 11, 12, 3, 13, 4, 5, 14, 6, 7, 15};
	    int k = 0; 
	    aCoins[0].pos.x = headSpot.x;
	    aCoins[0].pos.y = 0;
	    		
		int i, j;
		// Row i holds i+1 balls centred on y=0, so the 5 rows use all 15 ballPos entries in order.
		// The apex ball, 9, sits on the foot spot.
		for (i = 0; i < 5; i++)
			for (j = 0; j <= i; j++)
				aCoins[ballPos[k++]].SetPos(i * xincr + xc, (j * 2 - i) * yincr);

		// Every ball, including any potted earlier, is made active and stopped for the new rack.
		for (i = 0; i < MAXCOINS; i++) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}

  	    MatrixF tmp = matrixFFactory.Fetch();
  	    Matrix.setIdentityM(tmp.f, 0);
 	    // Set a fixed starting orientation for the 8 ball's texture.
 	    Matrix.rotateM(tmp.f, 0, 135, 0, 0, 1);		
 	    Matrix.rotateM(tmp.f, 0, 90, 0, 1, 0);
 	    System.arraycopy(tmp.f, 0, aCoins[8].curRotMatrix, 0, 16);
 	    // Release(1) returns the one matrix taken by Fetch above.
 	    matrixFFactory.Release(1);		
	}
	
	@Override
	protected void InitializeRoundedWalls() {
		InitializeRoundedWallsSnooker();
	}

	// ********* Drawing functions
	// Draw all balls cube mapped on texture unit 1, with the standard board textures on texture unit 0
	// (cubemap requires a GLES 1.1 implementation)
	@Override
	protected void DrawBallsCubeMapSimul() {
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		
		// Bind the texture to the outside texture unit. TEXTURE1 is already active
        gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
        
        // GL_ADD adds the cube map reflection to the ball's base texture colour from unit 0.
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
        gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		if(Settings.useVBOs && PoolBall.vboInfo != null) {
			// With VBOs the pointer is a byte offset into the bound buffer. Vertex normals serve
			// as the cube map lookup coordinates.
			gl11.glTexCoordPointer(3, GL11.GL_FLOAT, 0, PoolBall.vboInfo.offN());	
		    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);        
		} else {		
			gl.glTexCoordPointer(3, GL11.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
		}
		
		// The ball atlas is 2 columns wide (s step 0.5) and 8 rows high (t step 0.125). Solids and
		// stripes each split a half-width row into 8 cells, hence sIncr/8.
		float sIncr = 0.5f;
	    float tIncr = 0.125f;
	    // 0.015625 is 1/64, so the non-training cue ball samples a thin strip at the top of the
	    // atlas.
	    float tIncr0 = 0.015625f;		
		
		//***** Render the cue ball
		gl.glMatrixMode(GL10.GL_TEXTURE);
		
        // Load the ball's rotation into the cube map texture matrix
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		// Loading a matrix hits the texture matrix of the active unit, so each ball's rotation
		// goes to unit 1 and its atlas transform to unit 0.
		gl.glLoadMatrixf(aCoins[0].curRotMatrix, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glLoadIdentity();
        
		// This multiplies the current matrix by a translation matrix
        if(Settings.trainingCueBall) {
	        gl.glTranslatef(sIncr, 0, 0);
        
	        // This multiplies the current matrix by a scaling matrix
	        gl.glScalef(-sIncr, tIncr, 1.0f);
        } else {
	        gl.glTranslatef(sIncr, tIncr0, 0);
	        gl.glScalef(-sIncr, tIncr0, 1.0f);

        }

        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		aCoins[0].Render(gl, false, true);

		
		//***** Render the 8 ball, which is elsewhere in the texture
		gl.glMatrixMode(GL10.GL_TEXTURE);
		
        // Load the ball's rotation into the cube map texture matrix
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glLoadMatrixf(aCoins[8].curRotMatrix, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glLoadIdentity();
        
		// This multiplies the current matrix by a translation matrix
        gl.glTranslatef(2 * sIncr, 0 * tIncr, 0);
        
        // This multiplies the current matrix by a scaling matrix
        gl.glScalef(-sIncr, tIncr, 1.0f);

        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		aCoins[8].Render(gl, false, true);

		//***** Solids 1-7 in row 2 of texture
		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);

        gl.glLoadIdentity();
		gl.glTranslatef(sIncr, tIncr, 0);
        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);
        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Unit 1 is left active so the loop only swaps the rotation matrix. Unit 0 keeps the
		// shared solids transform.
		gl.glActiveTexture(GL10.GL_TEXTURE1);

		for(int i = 1; i < 8; i++) {	
			//Same texture trans matrix for all balls, so just set the texture rotation matrix and render
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			aCoins[i].Render(gl, false, true);
		}

		//***** Stripes 9-15 in row 4 of texture
		gl.glActiveTexture(GL10.GL_TEXTURE0);

		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);

        gl.glLoadIdentity();
		gl.glTranslatef(sIncr, 3 * tIncr, 0);
        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);
        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glActiveTexture(GL10.GL_TEXTURE1);

		for(int i = 9; i < MAXCOINS; i++) {	
			//Same texture trans matrix for all balls, so just set the texture rotation matrix and render
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			aCoins[i].Render(gl, false, true);
		}
		
		// Client state must be disabled on unit 1, where it was enabled, and both units are
		// restored to 0 for later drawing.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}	
	
	/**
	 * This must give the same atlas cells as DrawBalls for the 8 ball, solids and stripes. The cue
	 * ball is not handled here.
	 */
	@Override
	void ApplyBallTextureTransform(int idx) {
		float sIncr = 0.5f;
	    float tIncr = 0.125f;
		gl.glLoadIdentity();
		if(idx == 8) {
			gl.glTranslatef(2 * sIncr, 0 * tIncr, 0);
	        gl.glScalef(-sIncr, tIncr, 1.0f);			
		}
		else if(idx < 8) {
			gl.glTranslatef(sIncr, tIncr, 0);
	        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);
		} else {
			gl.glTranslatef(sIncr, 3 * tIncr, 0);
	        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);			
		}
	}
	
	@Override
	void ApplyBallTextureTransformES2(int idx) {
		float sIncr = 0.5f;
	    float tIncr = 0.125f;
		if(idx == 8) {
			// The uniform packs (scaleS, scaleT, offsetS, offsetT), matching the glScalef and
			// glTranslatef pairs in the GLES 1 path.
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr, tIncr, 2 * sIncr, 0 * tIncr);
		}
		else if(idx < 8) {
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr / 8.0f, tIncr, sIncr, tIncr);
		} else {
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr / 8.0f, tIncr, sIncr, 3 * tIncr);
		}
	}
	
	// Draw all balls with the texture matrix based on value
	@Override
	protected void DrawBalls() {
		float sIncr = 0.5f;
	    float tIncr = 0.125f;
	    float tIncr0 = 0.015625f;	
		
		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);

        gl.glLoadIdentity();
        if(Settings.trainingCueBall) {
	        gl.glTranslatef(sIncr, 0, 0);
        
	        // This multiplies the current matrix by a scaling matrix
	        gl.glScalef(-sIncr, tIncr, 1.0f);
        } else {
	        gl.glTranslatef(sIncr, tIncr0, 0);
	        gl.glScalef(-sIncr, tIncr0, 1.0f);

        }

        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		aCoins[0].Render(gl, false, true);

		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(2 * sIncr, 0 * tIncr, 0);
        gl.glScalef(-sIncr, tIncr, 1.0f);
        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		aCoins[8].Render(gl, false, true);

		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
		gl.glTranslatef(sIncr, tIncr, 0);
        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);
        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		for(int i = 1; i < 8; i++)	
			aCoins[i].Render(gl, false, true);

		//***** Stripes 9-15 in row 4 of texture
		// Switch to the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
		gl.glTranslatef(sIncr, 3 * tIncr, 0);
        gl.glScalef(-sIncr / 8.0f, tIncr, 1.0f);
        // Switch to the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		for(int i = 9; i < MAXCOINS; i++)	
			aCoins[i].Render(gl, false, true);
	}
	
	// Draw all balls with the texture matrix based on value
	@Override
	protected void DrawBallsES2() {
		float sIncr = 0.5f;
	    float tIncr = 0.125f;
	    float tIncr0 = 0.015625f;	
		
        if(Settings.trainingCueBall)
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr, tIncr, sIncr, 0);
	    else
	        GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr, tIncr0, sIncr, tIncr0);
		
		
		aCoins[0].Render(gl, false, true);


		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr, tIncr, 2 * sIncr, 0 * tIncr);
		
		aCoins[8].Render(gl, false, true);


		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr / 8.0f, tIncr, sIncr, tIncr);

		for(int i = 1; i < 8; i++)	
			aCoins[i].Render(gl, false, true);

		//***** Stripes 9-15 in row 4 of texture
		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr / 8.0f, tIncr, sIncr, 3 * tIncr);

		for(int i = 9; i < MAXCOINS; i++)	
			aCoins[i].Render(gl, false, true);
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		if(bSMReplay) {
			//If simulation replay, return to previous screen; no analysis needed.
			bSMReplay = false;
			
			//Need original table state, prior this replay.
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
		
			SetState(ReplayExitState);
			return;
		}
    
		if(shotTimedOut) {
			StringBuilder gameStatus = new StringBuilder();
			gameStatus.append("\u672a\u80fd\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5b8c\u6210\u51fb\u7403\u3002\n");
			
			String playerIs = GetPlayerName(nCurPlayer);
			if(playerIs == "\u60a8")
				gameStatus.append("\u60a8\u5931\u53bb\u4e86\u51fb\u7403\u6743\u3002");
			else
				gameStatus.append(playerIs).append(" \u5931\u53bb\u51fb\u7403\u6743\u3002");
			SetStatusMsg(gameStatus.toString(), 1);
			
			//Cue ball is repositioned by the next player.
			aCoins[0].SetActive(Coin.Status.RePosition);
			// A timeout on the break gives ball in hand (1). Otherwise the cue ball is
			// repositioned with ballInHand 0.
			ballInHand = breakingShot ? 1 : 0;
			// The incoming player is owed two visits, and the next stroke's analysis uses that.
			twoVisits = true;
			AssignNextPlayer(false);
			
			return;
		}
		
    	//If bPlayAgain is true then the current player gets to shoot again.
		boolean bPlayAgain = false, bCueBallSunk = false, ball8Pocketed = false;
		int lowestPottedBall = -1, lowestActiveBall = -1, pottedBallCount = 0, activeBallCount = 0,
			activeSolidBallCount = 0, activeStripedBallCount = 0, pointsSolid = 0, pointsStriped = 0;
		boolean foul = false, reRacked = false;
		
		GameBoard.GameState nNewState = GameBoard.GameState.eContinueBoard;
		StringBuilder gameStatus = new StringBuilder();
		int i;

		// Count down the remaining break shots
		if(bOpeningShot && nNumBreakShots > 0)
			nNumBreakShots--;

		/* Did the cue ball get Sunk? */
		if(aCoins[0].eActive == Coin.Status.InPocket) {
			foul = bCueBallSunk = true;
			gameStatus.append("\u72af\u89c4: \u6bcd\u7403\u843d\u888b\n");
		}

		// Was 8 ball pocketed
		if(aCoins[8].eActive == Coin.Status.InPocket)
			ball8Pocketed = true; //Win/Lose possibilities to be analyzed below

		// firstCollIdx of -1 means the cue ball touched nothing. The ball counts below then stay
		// at -1 or 0, so no pot is credited.
		if(firstCollIdx == -1) {
			foul = true;
			gameStatus.append("\u72af\u89c4: \u672a\u80fd\u649e\u5230\u4efb\u4f55\u7403\n");
		}		
		
		// Balls are only counted when the cue ball hit something
		if(firstCollIdx != -1) {
			// The index order makes lowestActiveBall and lowestPottedBall the lowest numbers.
			// Index 8 adds to the totals but not to either group count.
			for(i = 1; i < MAXCOINS; i++) {
				if(aCoins[i].eActive == Coin.Status.Active) {
					//Find the lowest valued ball that isn't sunk.
					if(lowestActiveBall == -1)
						lowestActiveBall = i;
					activeBallCount++;
					if(i < 8)
						activeSolidBallCount++;
					else if(i > 8)
						activeStripedBallCount++;
				}
				if(aCoins[i].eActive == Coin.Status.InPocket) {
					//Find the lowest valued ball that was sunk.
					if(lowestPottedBall == -1)
						lowestPottedBall = i;
					pottedBallCount++;
					if(i < 8)
						pointsSolid++;
					else if(i > 8)
						pointsStriped++;
				}
			}
		}
		
		if(breakingShot) {
			// An 8 pot on the break re-racks the table and the same player breaks again. This
			// clears any foul, including a potted cue ball.
			if(ball8Pocketed) {
				reRacked = true;
				//If the 8 ball is pocketed on the break, the balls are re-racked and the same player
				//breaks again with the cue ball in hand.
				foul = false;
				// Earlier messages, such as a cue ball foul, are thrown away so that only the
				// re-rack message is shown.
				gameStatus = new StringBuilder();

				gameStatus.append("8 \u53f7\u7403\u5728\u5f00\u7403\u65f6\u843d\u888b\u3002\n");
				gameStatus.append("\u53f0\u9762\u91cd\u65b0\u6574\u7406\u5f00\u59cb\u3002\n");

				ArrangeForOpeningShot();
				aCoins[0].SetActive(Coin.Status.RePosition);
				ballInHand = 1;
				
				bPlayAgain = true;
			} else {
				boolean bFairBreak = true;
				if(lowestPottedBall == -1) {
 					//No ball was potted, so at least 4 object balls must have touched a cushion for a fair break
					int wallCount = 0;
					
					//Have to mask out the cue ball wall collisions
					wallCollBits &= 0x7FFFFFFE;
					//Now count collision bits
					while(wallCollBits != 0) {
						if((wallCollBits & 0x01) != 0) {
							wallCount++;
							// Stop at 4 touches, since that many is enough for a fair break.
							if(wallCount >= 4)
								break;
						}
						wallCollBits >>= 1;		
					}
					
					if(wallCount < 4) {
						bFairBreak = false;
						foul = true;
						gameStatus.append("\u72af\u89c4: \u843d\u888b\u5931\u8d25\u6216\u8005\u672a\u80fd\u5c06 4 \u9897\u76ee\u6807\u7403\u649e\u5230\u53f0\u57ab\n");
					}
				} else if(!foul) {
					//You sunk a ball on the break, you should shoot again
					bPlayAgain = true;
							
					//If the table is open, the lowest potted ball picks the groups
					if(tableOpen == 0) {
						// The lowest potted ball number decides the groups. For example, if player
						// 1 pots ball 3, the result is tableOpen 2, so player 1 has solids.
						if((nCurPlayer == 0 && lowestPottedBall <= 7) || (nCurPlayer == 1 && lowestPottedBall >= 9))
							tableOpen = 1;
						else if((nCurPlayer == 1 && lowestPottedBall <= 7) || (nCurPlayer == 0 && lowestPottedBall >= 9))
							tableOpen = 2;
					}
				}

				// An unfair break re-racks the table and gives the next player ball in hand plus
				// two visits.
				if(!bFairBreak) {
					reRacked = true;
					ArrangeForOpeningShot();
					aCoins[0].SetActive(Coin.Status.RePosition);
					ballInHand = 1;
					twoVisits = true;
				}
			}
		} else {
			//Not a break shot
					
			//These make foul determination simpler to read
			boolean bPlayerSolidsHitStripeFirst = (tableOpen == 1 && nCurPlayer == 1 && firstCollIdx <= 7);
			boolean bPlayerStripesHitSolidFirst = (tableOpen == 1 && nCurPlayer == 0 && firstCollIdx >= 9);
			boolean bPlayerSolidsHitOldStripesFirst = (tableOpen == 2 && nCurPlayer == 1 && firstCollIdx >= 9);
			boolean bPlayerStripesHitOldSolidsFirst = (tableOpen == 2 && nCurPlayer == 0 && firstCollIdx <= 7);
			
			// Hitting the 8 first is legal only once the shooter has no group balls left on the
			// table.
			boolean bOpenTableHit8FirstIllegally = (tableOpen == 1 && firstCollIdx == 8 &&
					((nCurPlayer == 0 && activeSolidBallCount > 0) || (nCurPlayer == 1 && activeStripedBallCount > 0)));
			boolean bTableOpenKeepTable8HitFirstIllegally = (tableOpen == 2 && firstCollIdx == 8 &&
					((nCurPlayer == 1 && activeSolidBallCount > 0) || (nCurPlayer == 0 && activeStripedBallCount > 0)));

			if(bPlayerSolidsHitStripeFirst || bPlayerStripesHitSolidFirst || bPlayerSolidsHitOldStripesFirst || bPlayerStripesHitOldSolidsFirst
					|| bOpenTableHit8FirstIllegally || bTableOpenKeepTable8HitFirstIllegally) {
				foul = true;
				gameStatus.append("\u72af\u89c4: \u7b2c\u4e00\u6b21\u78b0\u7403\u8fdd\u53cd\u89c4\u5b9a\n");
			}
			
			// With no ball potted, at least one ball must touch a cushion. Bit 31 is left out to
			// match the break count.
			if(lowestPottedBall == -1 /*not pocketed a ball*/ && (wallCollBits & 0x7FFFFFFF) == 0 /*didn't touch 1 cushion */) {
				foul = true;
				gameStatus.append("\u72af\u89c4: \u672a\u6309\u89c4\u5b9a\u843d\u888b\u76ee\u6807\u7403\u6216\u8005\u6ca1\u6709\u5c06\u4efb\u4f55\u7403\u649e\u5230\u53f0\u57ab\n");
			}
			
			// tableOpen 1 gives player 0 solids and player 1 stripes, and tableOpen 2 swaps them.
			// Potting an opponent's ball is a foul even if the player's own ball also dropped.
			boolean bSolidKeepPocketStripeIllegally = (tableOpen == 1 && (nCurPlayer == 1 && pointsSolid > 0 || nCurPlayer == 0 && pointsStriped > 0));
			boolean bStripeKeepPocketSolidIllegally = (tableOpen == 2 && (nCurPlayer == 0 && pointsSolid > 0 || nCurPlayer == 1 && pointsStriped > 0));
			if(bSolidKeepPocketStripeIllegally || bStripeKeepPocketSolidIllegally) {
				foul = true;
				gameStatus.append("\u72af\u89c4: \u8fdd\u53cd\u89c4\u5b9a\u843d\u888b\n");
			}
			
			// Any foul here carries two visits over to the next player's turn.
			if(foul)
				twoVisits = true;

			//If the 8 ball was potted, decide who wins the frame
			int nExtentOfGameVictory = -1;
			if(ball8Pocketed) {
				boolean bPrematureEight = (tableOpen == 1 && ((nCurPlayer == 0 && activeSolidBallCount > 0) ||
						(nCurPlayer == 1 && activeStripedBallCount > 0)));
				boolean bTableOpenKeepTablePocketEightEarly = (tableOpen == 2 && ((nCurPlayer == 1 && activeSolidBallCount > 0) || 
						(nCurPlayer == 0 && activeStripedBallCount > 0)));
				// Potting the 8 is always a loss when the table is still open, when the player's
				// group is not cleared, or when another ball dropped on the same stroke. A pot-out
				// with any foul also hands the frame to the other player.
				if(tableOpen == 0 || bPrematureEight || bTableOpenKeepTablePocketEightEarly || pottedBallCount > 1) {
					foul = true;
					//Potted 8, but not able to win
					gameStatus.append("\u72af\u89c4: 8 \u53f7\u7403\u8fdd\u53cd\u89c4\u5b9a\u843d\u888b\n");
				}

				//If foul, opposite player wins, otherwise current player wins
				if(foul) 
					nExtentOfGameVictory = 1 - nCurPlayer;
				else
					nExtentOfGameVictory = nCurPlayer;
			}

			if(nExtentOfGameVictory != -1) {
				// framesWon is credited to the winner's team, not to the player slot.
				arrTeams[arrPlayers[nExtentOfGameVictory].nTeamIdx].framesWon++;
				nNewState = GameBoard.GameState.eBoardOver;

				String playerIs = GetPlayerName(nExtentOfGameVictory);
				// Reference comparison: this only matches when GetPlayerName returns that same
				// string instance.
				if(playerIs == "\u60a8") {
					gameStatus.append("\u60a8\u8d62\u4e0b\u8fd9\u4e00\u5c40 !!\n");
					if(GameSelection.opponent != GameSelection.Opponent.Self)
						GameSelection.UpdateStats(1, 0, 0);
				}
				else {
					gameStatus.append(playerIs).append(" \u8d62\u4e0b\u8fd9\u4e00\u5c40\n");
					
					if(GameSelection.opponent != GameSelection.Opponent.Self)
						GameSelection.UpdateStats(0, 1, 0);
				}
			} else if(lowestPottedBall != -1 && !foul) {
				bPlayAgain = true;
				
				//You sunk a ball.  If open, pick pockets
				if(tableOpen == 0) {
					if((nCurPlayer == 0 && lowestPottedBall <= 7) || (nCurPlayer == 1 && lowestPottedBall >= 9))
						tableOpen = 1;
					else if((nCurPlayer == 1 && lowestPottedBall <= 7) || (nCurPlayer == 0 && lowestPottedBall >= 9))
						tableOpen = 2;
				}
			}
		}

		// Drop the trailing newline that every appended message ends with.
		if(gameStatus.length() > 0)
			SetStatusMsg(gameStatus.substring(0, gameStatus.length() - 1), foul ? 1 : 0);

		if(nNewState == GameBoard.GameState.eContinueBoard) {
			if(foul) {
				// After a foul the cue ball is in hand only if it was potted. A break re-rack
				// has already set ball in hand.
				if(bCueBallSunk) {
					//Ball in hand for next shooter
					aCoins[0].SetActive(Coin.Status.RePosition);
					ballInHand = 1;
				}
				twoVisits = true;
			} else if(lowestPottedBall != -1)
				bPlayAgain = true;
			else if(twoVisits) {
				//The second visit is granted while the table is open or the player still has group balls left
				boolean bOpenTableFreeHit = (tableOpen == 1 && ((nCurPlayer == 0 && activeSolidBallCount > 0) ||
						(nCurPlayer == 1 && activeStripedBallCount > 0)));
				boolean bTableOpenKeepTableFreeHit = (tableOpen == 2 && ((nCurPlayer == 1 && activeSolidBallCount > 0) ||
						(nCurPlayer == 0 && activeStripedBallCount > 0)));
				
				if(tableOpen == 0 || bOpenTableFreeHit || bTableOpenKeepTableFreeHit) {
					String playerIs = GetPlayerName(nCurPlayer);
					if(playerIs == "\u60a8")
						SetStatusMsg("\u60a8\u83b7\u5f97 2 \u6b21\u51fb\u7403\u7684\u673a\u4f1a", 0);
					else
						SetStatusMsg(playerIs + " \u83b7\u5f97 2 \u6b21\u51fb\u7403\u7684\u673a\u4f1a", 0);
					bPlayAgain = true;
				}

				// Two visits last for one turn and are cleared whether or not the second visit is
				// granted.
				twoVisits = false;
			}
		}
		
		// Cleared after analysis so that the break rules apply to one stroke only, unless the
		// table was re-racked for another break.
		if(!reRacked)
			breakingShot = bOpeningShot = false;

		ClearPocketedCoins();
		
		// A foul scores -1. Otherwise only pots from the shooter's own group count, and on an open
		// table nothing scores.
		int nCashPoints = foul ? -1 : 0;
		if(!foul) {
			if( (tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1))
				nCashPoints = pointsSolid;
			else if( (tableOpen == 2 && nCurPlayer == 0) || (tableOpen == 1 && nCurPlayer == 1))
				nCashPoints = pointsStriped;
		}
		UpdateCashValue(nCashPoints);
		
		// AssignNextPlayer decides the turn from bPlayAgain. A finished frame goes straight to the
		// end state.
		if(nNewState == GameBoard.GameState.eContinueBoard)
			AssignNextPlayer(bPlayAgain);
		else
			SetState(nNewState);

	}	
	
	// Refresh the score panel; the group icon is shown only for the current player
	@Override
	protected void UpdateScorePanel() {
		int t1, t2;
		t1 = R.drawable.pool_yr;
		t2 = t1;
		if(tableOpen == 1) {
			t1 = R.drawable.snkr_ylw;
			t2 = R.drawable.snkr_red;
		} else if(tableOpen == 2) {
			t1 = R.drawable.snkr_red;
			t2 = R.drawable.snkr_ylw;
		}

		String text1 = GetPlayerScore(0);
		String text2 = GetPlayerScore(1);

		// Only the current player's panel shows a group icon. The other slot gets -1.
		SetScorePanelText(text1, text2, nCurPlayer == 0 ? t1 : -1, nCurPlayer == 1 ? t2 : -1);
	}

	@Override
	protected String GetPlayerScore(int nPlayer) {
		StringBuilder gameScores = new StringBuilder();
		String name = GetPlayerName(nPlayer);
		//Truncate long names to 12 characters
		int l = name.length();
		// Names longer than 12 characters are cut so that the score panel layout holds.
		if(l > 12)
			gameScores.append(name.substring(0, 12));
		else
			gameScores.append(name);
		
		gameScores.append("\n");

		// Player 1's count goes on the left so that both panels read from the centre outward.
		if(nPlayer == 1)
			gameScores.append(arrTeams[nPlayer].framesWon).append("  ").append(gameName);
		else
			gameScores.append(gameName).append("  ").append(arrTeams[nPlayer].framesWon);

		
		//Append the Cash value
		AppendCashValueToScore(gameScores, nPlayer);
		
		if(AIThinking == nPlayer)
			gameScores.append("\n\u601d\u8003\u4e2d...");
		return gameScores.toString();
	}	
	
	@Override
	protected void SaveGameExtra(ByteBuffer buff) {
		// The twoVisits int follows the base data, so LoadGameExtra must read in the same order.
		super.SaveGameExtra(buff);
		//save twoVisits state.
		buff.putInt(twoVisits ? 1 : 0);
	}

	@Override
	protected void LoadGameExtra(ByteBuffer buff) throws Exception {
		super.LoadGameExtra(buff);
		//load twoVisits state.
		twoVisits = (1 == buff.getInt());
	}	
}
