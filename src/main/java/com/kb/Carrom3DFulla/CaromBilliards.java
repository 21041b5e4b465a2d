/*
 * Plays three-ball carom billiards on a pocketless table that is either rectangular or hexagonal
 * and scaled by tableScale. Balls 0 and 1 are the two players' cue balls and ball 2 is the shared
 * object ball; cueBallIdx marks whose cue ball is in play and flips whenever the turn passes.
 * During a stroke, TrackCoinCollisions and ResolveCoinWallCollision append what the active cue
 * ball touches to collisions[]: a ball index, or 3 for a cushion. IsLegalStroke judges that list,
 * and AnalyzeStrokeOutcome scores it, keeps or passes the turn, and ends the frame at 10 points.
 * The autoplayer searches aim angles by running CalculateTrajectory and testing each result with
 * IsLegalStroke.
 */
package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.widget.Toast;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class CaromBilliards extends PoolRegular8Ball {
	
	/**
	 * Sets up three balls and starts with ball 1 as the cue ball; ballInHand is 0 because this
	 * game never places a cue ball by hand.
	 */
	CaromBilliards()
	{
		MAXCOINS = 3;
		ballInHand = 0;
		cueBallIdx = 1;
		SetDefaultTrajectoryConfig();
		gameName = "局数";
	}
	
	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("CaromBilliardsV10");
	}
	
	@Override
	boolean CreateCoinTextures()
	{
		// Releases any earlier ball textures before loading, so a repeated call does not leave the
		// old texture bound to the coin texture slots.
		CleanupCoinTextures();

		// All three balls share one texture made of horizontal strips; the transforms below choose
		// one strip per ball, so only one texture ID is counted.
		Texture2D.CreateTexture(gl, context, R.drawable.snookerballs, Coin.coinTexIDs, 0);
        Coin.coinTexCount = 1;
        
        return true;
	}
	
	@Override
	protected void DrawBallsCubeMapSimul()
	{
		// Texture unit 1 adds a cube-map reflection on top of the base ball texture from unit 0,
		// because GL_ADD sums the two units.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);

        // The mesh normals serve as 3-component cube-map coordinates, taken from the VBO when one
        // exists or from the client-side normals buffer otherwise.
        gl.glClientActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if(Settings.useVBOs && PoolBall.vboInfo != null)
        {
			gl11.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.vboInfo.offN());
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        }
        else gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);

        // TU1 takes the ball's rotation for the cube map, TU0 selects the ball's strip in the texture
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// The texture matrix follows the active unit, so the active unit is switched before each
		// load: the rotation goes to unit 1 and the strip transform goes to unit 0.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glLoadMatrixf(aCoins[0].curRotMatrix, 0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
    	gl.glLoadIdentity();
        if(Settings.trainingCueBall)
        {
        	gl.glTranslatef(0.0f, 0.0f, 0);
        	gl.glScalef(1.0f, 1.0f/16, 1);
        }
        else
        {
        	gl.glTranslatef(0.0f, 1.0f/16/8, 0);
        	gl.glScalef(1.0f, 1.0f/16/8, 1);
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[0].Render(gl, false, true);

        // Ball 1 uses the strip that starts at 0.5, which is strip 8 of 16.
        gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glLoadMatrixf(aCoins[1].curRotMatrix, 0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
    	gl.glLoadIdentity();
    	gl.glTranslatef(0.0f, 0.5f, 0);
    	gl.glScalef(1.0f, 1.0f/16, 1);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[1].Render(gl, false, true);
        
        // Unit 0 is still active here, so this strip transform (strip 1 at 1/16) applies to the
        // object ball before unit 1 is selected for its rotation.
        gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	gl.glTranslatef(0.0f, 1.0f/16, 0);
    	gl.glScalef(1.0f, 1.0f/16, 1);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadMatrixf(aCoins[2].curRotMatrix, 0);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[2].Render(gl, false, true);

        // Turns off the cube-map unit and makes unit 0 active again for both server and client
        // state, so later drawing sees only the base texture.
        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);

	}
	
	@Override
	void ApplyBallTextureTransform(int idx)
	{
		// Scaling v by 1/16 and shifting it picks one strip; for example idx 1 maps v in 0..1 onto
		// 0.5..0.5625. The non-training cue ball uses a thinner 1/128 band at offset 1/128.
		gl.glLoadIdentity();
    	if(idx == 2)
    	{
    		gl.glTranslatef(0.0f, 1.0f/16, 0);
    		gl.glScalef(1.0f, 1.0f/16, 1);
    	}
    	else if(idx == 1)
    	{
    		gl.glTranslatef(0.0f, 0.5f, 0);
    		gl.glScalef(1.0f, 1.0f/16, 1);
    	}
    	else
    	{
            if(Settings.trainingCueBall)
            {
            	gl.glTranslatef(0.0f, 0.0f, 0);
            	gl.glScalef(1.0f, 1.0f/16, 1);
            }
            else
            {
            	gl.glTranslatef(0.0f, 1.0f/16/8, 0);
            	gl.glScalef(1.0f, 1.0f/16/8, 1);
            }
    	}
	}

	@Override
	void ApplyBallTextureTransformES2(int idx)
	{
    	// The four uniform values mirror the scale and translation of the fixed-function path, in
    	// the order v scale 1/16 and v offset 1/16 for the object ball.
    	if(idx == 2)
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1.0f, 1.0f/16, 0.0f, 1.0f/16);
    	else if(idx == 1)
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1.0f, 1.0f/16, 0.0f, 0.5f);
    	else
    	{
            if(Settings.trainingCueBall)
            	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1.0f, 1.0f/16, 0.0f, 0.0f);
            else
            	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1.0f, 1.0f/16/8, 0.0f, 1.0f/16/8);
    	}
	}

	@Override
	protected void DrawBalls()
	{
		// Does the same strip selection as DrawBallsCubeMapSimul but without the cube-map unit,
		// setting the texture matrix before each ball is rendered.
		gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
        if(Settings.trainingCueBall)
        {
        	gl.glTranslatef(0.0f, 0.0f, 0);
        	gl.glScalef(1.0f, 1.0f/16, 1);
        }
        else
        {
        	gl.glTranslatef(0.0f, 1.0f/16/8, 0);
        	gl.glScalef(1.0f, 1.0f/16/8, 1);
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[0].Render(gl, false, true);

        gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	gl.glTranslatef(0.0f, 0.5f, 0);
    	gl.glScalef(1.0f, 1.0f/16, 1);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[1].Render(gl, false, true);
        
        gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	gl.glTranslatef(0.0f, 1.0f/16, 0);
    	gl.glScalef(1.0f, 1.0f/16, 1);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[2].Render(gl, false, true);
	}

    @Override
    protected void DrawBallsES2()
    {
		// ss and tt are the shared u and v scales; only the cue-ball strip differs when
		// trainingCueBall is off.
		float ss = 1.0f;
		float tt = 1.0f/16;

        if(Settings.trainingCueBall)
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, ss, 1.0f/16.0f, 0.0f, 0.0f);
        else
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, ss, 1.0f/16.0f/8, 0.0f, 1.0f/16.0f/8);
        aCoins[0].Render(gl, false, true);

    	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, ss, tt, 0.0f, 0.5f);
        aCoins[1].Render(gl, false, true);
        
    	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, ss, tt, 0.0f, 1.0f/16);
        aCoins[2].Render(gl, false, true);
    }

	@Override
	void SyncRackConfig(String compressedConfig)
	{
		// do nothing
	}

	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
        // assign next turn
        if(!bContinuePlayer)
        	cueBallIdx = 1-cueBallIdx;
        // cueBallIdx is flipped before the base class runs, so anything that runs there already
        // reads the next player's cue ball.
        super.AssignNextPlayer(bContinuePlayer);
	}
	
	@Override
	public void JoinNetworkPlayer()
	{
		super.JoinNetworkPlayer();
		if(networkPlay) {
			// After joining, a network game always uses the 50, 2, 1 trajectory setting, the same
			// one used against a non-self opponent.
			SetTrajectoryConfig(50, 2, 1);
		}
	}

	@Override
	void SetDefaultNextPlayerState()
	{
		SetState(GameBoard.GameState.eShootStriker);
		dpadState = GameBoard.DPADState.eShootStriker;
        // Only the current cue ball is activated here; the other balls keep their status.
        aCoins[cueBallIdx].eActive = Coin.Status.Active;
 		// State was just set to eShootStriker, so the current cue ball becomes the picked coin.
 		nPickedCoin = (State == GameBoard.GameState.eShootStriker) ? cueBallIdx: -1;
		// The shot timer restarts at each turn, and AnalyzeStrokeOutcome reads shotTimedOut.
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}

	@Override
	void SpotCueBall()
	{
		// nothing to do, the cue balls are never spotted in this game
	}

	@Override
	public void ArrangeForOpeningShot()
	{
		// Racks never come from a config string in this game, so SyncRackConfig ignores whatever
		// is stored here.
		rackConfig = "_NOTUSED_";
        float shift, xc;
        
		// positioning
        xc = footSpot.x;
		
        shift = PoolBall.radius + coinGap;

        float ydist;
        ydist = Utils.sqrtf(3) * shift;

        // Both cue balls sit on the head spot's x, 25 units apart in y, and the object ball sits
        // one ball diameter short of the foot spot on the centre line.
        aCoins[0].pos.x = headSpot.x;
        aCoins[0].pos.y = 25f;

        aCoins[2].pos.x = xc-2*PoolBall.radius;	
        aCoins[2].pos.y = 0;

        aCoins[1].pos.x = headSpot.x;
        aCoins[1].pos.y = 0;

        // Velocity, spin and active state are reset for all MAXCOINS balls, so nothing carries
        // over from the previous frame.
        for(int i=0; i< MAXCOINS; ++i) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
		    aCoins[i].SetActive(Coin.Status.Active);
		    aCoins[i].curBaseY = aCoins[i].boardBaseY;	// undo pivot raising if any
        }
    }
	
	@Override
	protected void SetNextCameraTarget() {
        // The camera targets the object ball, ball 2.
        nextCameraTarget.CopyOf(aCoins[2].pos);
	}

    @Override
    protected void SaveGameExtra(ByteBuffer bb)
    {
    	super.SaveGameExtra(bb);
    	// cueBallIdx is written after the base data, and LoadGameExtra must read it at the same
    	// point, or the stream goes out of step.
    	bb.putInt(cueBallIdx);
    }
    
    @Override
    protected void LoadGameExtra(ByteBuffer bb) throws Exception
    {
    	super.LoadGameExtra(bb);
    	cueBallIdx = bb.getInt();
    }

    /**
     * Judges the contacts in collisions[] against the current cue ball. The reverse scan leaves
     * objBallContact and opponentCueBallContact at the earliest index of each. Example with
     * cueBallIdx 1 and the list [2,3,3,3,0]: the object ball is first hit at 0, the opponent ball
     * at 4, and there are 3 cushions, so the stroke is legal. The list [2,0,3,3,3] fails because
     * both first hits come before index 4. Any entry that is not the opponent ball, ball 2 or 3
     * makes the stroke invalid.
     */
    boolean IsLegalStroke()
    {
    	int i, objBallContact, opponentCueBallContact, cushionContact, opponentCueBallIdx;
    	boolean invalidContact;
    	
    	boolean ret = false;
    	do {
        	opponentCueBallIdx = 1-cueBallIdx;

    		// must contact at least 5 elements, among them 3 cushions, the object ball and the opponent's cue ball
    		if(collisionCount < 5)
    			break;

    		objBallContact = -1;
    		opponentCueBallContact = -1;
    		cushionContact = 0;
    		invalidContact = false;
	    	for(i=collisionCount-1; i>=0; --i)
    		{
    			if(collisions[i] == opponentCueBallIdx)
    				opponentCueBallContact = i;
    			else if(collisions[i] == 2)
    				objBallContact = i;
    			else if(collisions[i] == 3)
    				++cushionContact;
    			else
    				invalidContact = true;
    		}

	       	// invalid if anything else was contacted
	       	if(invalidContact)
	       		break;
	       	
    		// Three or more cushion entries are needed, counted anywhere in the list.
    		if(cushionContact < 3)
    			break;
	       		
	       	// both balls must be hit, at least one of them from the fifth contact on
	       	if(objBallContact < 0 || opponentCueBallContact < 0 || (objBallContact < 4 && opponentCueBallContact < 4))
	       		break;
	       	
            // Reached only when every check passed; each failed check leaves the do-while(false)
            // block early with ret still false.
            ret = true;
    	} while(false);
        
        return ret;
    }
    
	@Override
	void AnalyzeStrokeOutcome()
	{
        boolean bPlayAgain, foul;
        GameBoard.GameState nextState;
        StringBuilder msg = new StringBuilder();
        int cashChange;
        int foulLevel = 1;
        
        cashChange=0;
        // A replay restores the saved ball positions and goes back to the previous input state,
        // with no scoring and no change of turn.
        if(bSMReplay)
        {
        	bSMReplay = false;
            CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
        	SetState(ReplayExitState); // go back to previous input state
        }
        else if(shotTimedOut)
        {
        	msg.append("未能在规定的时间内击球。\n");
        	String name = GetPlayerName(nCurPlayer);
        	if(name == "您")
        		msg.append("您失去了击球权。");
        	else msg.append(name + " 失去了击球权。");
            SetStatusMsg(msg.toString(), Toast.LENGTH_LONG);
        	AssignNextPlayer(false);
        }
        else
        {
        // eContinueBoard means the board goes on and the turn is settled by AssignNextPlayer; only
        // a frame win changes it to eBoardOver.
        nextState = GameBoard.GameState.eContinueBoard;
        if(bOpeningShot && nNumBreakShots > 0)
            --nNumBreakShots;

        bPlayAgain = false;
        foul = false;
        
	    // firstCollIdx of -1 means the cue ball touched nothing, which is a foul whatever else
	    // happened.
	    if(firstCollIdx == -1)
        {
        	foul = true;
        	msg.append("犯规: 未碰到任何球\n");
        }

        if(!foul)
        {
	        if(breakingShot)
	        {
	        	// On the break the first recorded contact must be the object ball. An empty list
	        	// is not a foul here; it simply fails IsLegalStroke afterwards.
	        	if(collisionCount > 0 && collisions[0] != 2)
	        	{
	        		foul = true;
	        		msg.append("犯规: 第一杆开球时没有先碰到目标球\n");
	        	}
		        else
		        {
		            if(IsLegalStroke())
		            	bPlayAgain = true;
		        }
			}
	        else
	        {
		        if(IsLegalStroke())
		            bPlayAgain=true;
	        }

	        if(!foul && bPlayAgain)
	        {
	        	// Each legal stroke scores one point for the shooter's team, and reaching 10 wins
	        	// the frame.
	        	++arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nTotalPoints;
	        	if(arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nTotalPoints >= 10)
	        	{
	        		++arrTeams[arrPlayers[nCurPlayer].nTeamIdx].framesWon;
		        	nextState = GameBoard.GameState.eBoardOver;

	            	String name = GetPlayerName(nCurPlayer);
	            	if(name == "您")
	            	{
	            		msg.append("您赢得这局比赛 !!\n");
	        			// update stats
	        			if(GameSelection.opponent != GameSelection.Opponent.Self)
	        				GameSelection.UpdateStats(1, 0, 0);
	            	}
	            	else
	            	{
	            		msg.append(name + " 赢下这一局\n");
	        			// update stats
	        			if(GameSelection.opponent != GameSelection.Opponent.Self)
	        				GameSelection.UpdateStats(0, 1, 0);
	            	}

	        	}
	        }
        }

        if (msg.length() > 0) {
        	int msgDuration = Toast.LENGTH_SHORT;
			// Every message line ends with a newline, so the last character is dropped; a foul
			// passes foulLevel instead of a Toast duration.
			SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? foulLevel : msgDuration);	    // get rid of the extra "\n"
        }

        bOpeningShot = false;
        breakingShot = false;	

        // A foul costs 1, a legal stroke earns 2, and any other stroke leaves cash unchanged at 0.
        if(foul)
           	cashChange = -1;
        else if(bPlayAgain)
           	cashChange = 2;
        UpdateCashValue(cashChange);
        // A legal stroke keeps the same player and cue ball; anything else flips cueBallIdx
        // through AssignNextPlayer.
        if(nextState == GameBoard.GameState.eContinueBoard)
        	AssignNextPlayer(bPlayAgain);
        else SetState(nextState);
        }
	}
	
	@Override
	protected void InitializeHexWalls()
	{
		float dx=0, dy=0;
		// Grows the hexagon outward along its 30 degree diagonals. For example, tableScale 1.1
		// gives dx = 191.2*0.1*cos30 ≈ 16.56 and dy ≈ 9.56.
		if(tableScale != 1.0f) {
			dx = 191.2f * (tableScale-1.0f) * Utils.cos30;
			dy = 191.2f * (tableScale-1.0f) * Utils.sin30;
		}
		
        // The six walls run between the vertices (0,±180) and (±155.885,±90), which is a hexagon
        // of circumradius 180 with 155.885 = 180*cos30.
        walls[0].Pt1 = new Vector2f(0f, 180f);	
        walls[0].Pt2 = new Vector2f(-155.885f, 90f);

        walls[1].Pt1 = new Vector2f(-155.885f, 90f);	
        walls[1].Pt2 = new Vector2f(-155.885f, -90f);

        walls[2].Pt1 = new Vector2f(-155.885f, -90f);
        walls[2].Pt2 = new Vector2f(0f, -180f);

        walls[3].Pt1 = new Vector2f(0f, -180f);	
        walls[3].Pt2 = new Vector2f(155.885f, -90f);

        walls[4].Pt1 = new Vector2f(155.885f, -90f);
        walls[4].Pt2 = new Vector2f(155.885f, 90f);

        walls[5].Pt1 = new Vector2f(155.885f, 90f);	
        walls[5].Pt2 = new Vector2f(0f, 180f);

		// Walls beyond the first six are collapsed to zero-length segments with an empty pattern;
		// walls[6] then gets a pattern of its own, so walls must have at least seven entries.
		for(int i=6; i<walls.length; ++i) {
			walls[i].Pt1 = new Vector2f();
			walls[i].Pt2 = new Vector2f();
			walls[i].collisionPattern = 0;
		}

		for(int i=0; i<walls.length; ++i) {
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;
		}

        // set collision pattern for each wall piece, defines which corners to check against
        walls[0].collisionPattern = 23812;	// 0101 1101 0000 0100
        walls[1].collisionPattern = 1285;	// 0000 0101 0000 0101
        walls[2].collisionPattern = 343;	// 0000 0001 0101 0111
        walls[3].collisionPattern = 8378;	// 0010 0000 1011 1010
        walls[4].collisionPattern = 41120;	// 1010 0000 1010 0000
        walls[5].collisionPattern = 60032;	// 1110 1010 1000 0000
        // noncollisionable walls:
        walls[6].collisionPattern = 24320;	// 0101 1111 0000 0000

        int i;
        // The apex vertices, with |x| under 100, move only in y by 2*dy, and the side vertices
        // move by dx and dy. With the scale 1.1 example, (0,180) goes to about (0,199.1) and
        // (155.885,90) goes to about (172.4,99.6).
        for(i=0; i<walls.length; ++i)
        {
            if(walls[i].Pt1.x > -100 && walls[i].Pt1.x < 100)
            	walls[i].Pt1.y += 2*(walls[i].Pt1.y<0?-dy:dy);
            else {
            	walls[i].Pt1.x += walls[i].Pt1.x<-100?-dx:dx;
            	walls[i].Pt1.y += walls[i].Pt1.y<0?-dy:dy;
            }
            if(walls[i].Pt2.x > -100 && walls[i].Pt2.x < 100)
            	walls[i].Pt2.y += 2*(walls[i].Pt2.y<0?-dy:dy);
            else {
            	walls[i].Pt2.x += walls[i].Pt2.x<-100?-dx:dx;
            	walls[i].Pt2.y += walls[i].Pt2.y<0?-dy:dy;
            }
        }

		for(i=0; i<6; ++i) {
			pockets[i] = new Vector2f();
			Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			tmp1.UnitNormal(pointerTiltAxis[i]);
		    vector2fFactory.Release(1);

		}

        fallOffPocketDist2 = -1;

        //Constructing a unit normal for each wall	
        for(i=0; i<walls.length; ++i)
        	walls[i].uNormal =  walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();

        // The spots scale with the right-hand side's x, which already includes dx. At scale 1 they
        // are 65 and -100, and with dx ≈ 16.56 the foot spot moves to about 71.9.
        footSpot.x = 65.0f + 65*dx/walls[4].Pt1.x;
        headSpot.x = -100.0f -100.0f*dx/walls[4].Pt1.x;

		// The meshes are built from the same dx and dy, so the drawn table matches the scaled
		// collision walls.
		tableMesh = PoolHexPocketlessTableGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolHexPocketlessCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolHexPocketlessRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}
	
	@Override
	public void InitializeWalls() {
		
		// A rectangular table spans 400 by 200 at scale 1. The top and bottom are each split into
		// two walls that overlap between x -5 and 5.
		if(tableShape != GameSelection.PoolTableShapes.Hexagonal) {	// rectangular table
			float dx=0, dy=0;
			if(tableScale != 1.0f) {
				// dy = dx/2 keeps the 2:1 aspect ratio. For example, tableScale 1.2 gives dx 40
				// and dy 20, so the side walls sit at x ±240 and y ±120.
				dx = 200.0f * (tableScale-1.0f);
		        dy = dx / 2;
			}
			
	        walls[0].Pt1 = new Vector2f(5.0f, 100.0f);	// top lhs
	        walls[0].Pt2 = new Vector2f(-200.0f, 100.0f);

	        walls[1].Pt1 = new Vector2f(-200.0f, 100.0f);	// left
	        walls[1].Pt2 = new Vector2f(-200.0f, -100.0f);

	        walls[2].Pt1 = new Vector2f(-200.0f, -100.0f);	// bottom lhs
	        walls[2].Pt2 = new Vector2f(5.0f, -100.0f);

	        walls[3].Pt1 = new Vector2f(-5.0f, -100.0f);	// bottom rhs
	        walls[3].Pt2 = new Vector2f(200.0f, -100.0f);

	        walls[4].Pt1 = new Vector2f(200.0f, -100.0f);	// right
	        walls[4].Pt2 = new Vector2f(200.0f, 100.0f);

	        walls[5].Pt1 = new Vector2f(200.0f, 100.0f);	// top rhs
	        walls[5].Pt2 = new Vector2f(-5.0f, 100.0f);
			for(int i=6; i<walls.length; ++i) {
				walls[i].Pt1 = new Vector2f();
				walls[i].Pt2 = new Vector2f();
				walls[i].collisionPattern = 0;
				walls[i].collisionPatternPt1 = 0;
				walls[i].collisionPatternPt2 = 0;
			}
	        // set collision pattern for each wall piece, defines which corners to check against
	        walls[0].collisionPattern = 19532;	// 0100 1100 0100 1100
	        walls[1].collisionPattern = 1285;	// 0000 0101 0000 0101
	        walls[2].collisionPattern = 4883;	// 0001 0011 0001 0011
	        walls[3].collisionPattern = 12850;	// 0011 0010 0011 0010
	        walls[4].collisionPattern = 41120;	// 1010 0000 1010 0000
	        walls[5].collisionPattern = 51400;	// 1100 1000 1100 1000
			for(int i=0; i<walls.length; ++i) {
				walls[i].collisionPatternPt1 = 0;
				walls[i].collisionPatternPt2 = 0;
			}

	        int i;
	        // Only points with |x| above 100 move in x; the ±5 ends of the split walls stay put
	        // and the walls just get longer. Every point moves outward in y according to its sign.
	        for(i=0; i<walls.length; ++i)
	        {
	            if(walls[i].Pt1.x < -100) 
	            	walls[i].Pt1.x -= dx;
	            else if(walls[i].Pt1.x > 100) 
	            	walls[i].Pt1.x += dx;
	            if(walls[i].Pt1.y < 0) 
	            	walls[i].Pt1.y -= dy;
	            else walls[i].Pt1.y += dy;
	            if(walls[i].Pt2.x < -100) 
	            	walls[i].Pt2.x -= dx;
	            else if(walls[i].Pt2.x > 100) 
	            	walls[i].Pt2.x += dx;
	            if(walls[i].Pt2.y < 0) 
	            	walls[i].Pt2.y -= dy;
	            else walls[i].Pt2.y += dy;
	        }

	        // The pockets are zero vectors; pointerTiltAxis is still filled from them because the
	        // shared setup expects all six entries to exist.
	        pockets[0] = new Vector2f();
	        pockets[1] = new Vector2f();
	        pockets[2] = new Vector2f();
	        pockets[3] = new Vector2f();
	        pockets[4] = new Vector2f();
	        pockets[5] = new Vector2f();
	        for(i=0; i<6; ++i) {
	            if(pockets[i].x < -100) 
	            	pockets[i].x -= dx; 
	            else if(pockets[i].x > 100) 
	            	pockets[i].x += dx;
	            if(pockets[i].y < 0) 
	            	pockets[i].y -= dy;
	            else pockets[i].y += dy;

	            Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
				pointerTiltAxis[i] = new Vector2f();
				tmp1.UnitNormal(pointerTiltAxis[i]);
			    vector2fFactory.Release(1);

	        }
	        fallOffPocketDist2 = -1;

	        //Constructing a unit normal for each wall	
	        for(i=0; i<walls.length; ++i) {
	        	// Normals are built after scaling because they depend on the final endpoints.
	        	walls[i].uNormal =  walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
	        }

	        // position foot spot
	        footSpot.x = dx /2 + 100.0f; 
	        // At scale 1 the foot spot is at 100 and the head spot at -105; scale 1.2 gives 120
	        // and -125.
	        headSpot.x = -footSpot.x-5;

			tableMesh = PoolRegularPocketlessTableGeometry.CreateMesh(dx, dy);
			cushionMesh = PoolRegularPocketlessCushionGeometry.CreateMesh(dx, dy);
			railMesh = PoolRegularPocketlessRailHiresGeometry.CreateMesh(dx, dy);
			cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
		}
		else {	// hexagonal game
			InitializeHexWalls();
		}
	}

	// chk wall collision	
    @Override
    public void CheckCoinWallCollision(int coinIdx) 
    {
        // All three pooled vectors are returned by Release(3) at the end, so the Fetch calls and
        // that count must stay matched.
        Vector2f vTmp = vector2fFactory.Fetch();
        Vector2f vTmp2 = vector2fFactory.Fetch();
        vector2fFactory.Fetch();
    	int startIdx, endIdx;
    	
    	// A negative coinIdx checks every ball; otherwise only that one ball is checked.
    	startIdx = coinIdx < 0 ? 0 : coinIdx;
    	endIdx = coinIdx < 0 ? MAXCOINS : coinIdx+1;
    	
    	for(int coinIndex = startIdx; coinIndex < endIdx; coinIndex++) 
        {
    		// not fully pocketed and moving
	        if(aCoins[coinIndex].eActive != Coin.Status.Active || !aCoins[coinIndex].isMoving)
	        	continue;

	        // Builds a 4-bit case number from the signs of the velocity (bits 1 and 2) and the
	        // position (bits 4 and 8), then turns it into a one-bit mask. Example: a ball at
	        // (50,-30) moving (-1,2) gives 0+2+4+0 = 6, mask 64. Wall 1's pattern has only bits 0,
	        // 2, 8 and 10 set, so the left wall is skipped for a ball on the right half.
	        int collPattern = 0;
            collPattern += ((aCoins[coinIndex].vel.x >= 0) ? 1 : 0);
            collPattern += ((aCoins[coinIndex].vel.y >= 0) ? 2 : 0);
            collPattern += ((aCoins[coinIndex].pos.x >= 0) ? 4 : 0);
            collPattern += ((aCoins[coinIndex].pos.y >= 0) ? 8 : 0);
            collPattern = (1 << collPattern);
	        int numWalls = 6;
            //Checking for collisions with the walls (NOTE: does not check against wall endpoints)
            for(int i=0; i<numWalls; i++) 
            {
	           if((walls[i].collisionPattern & collPattern) != 0)
	           {
		           // Only motion toward the wall (negative normal speed) can hit it.
		           float vnorm = aCoins[coinIndex].vel.Dot(walls[i].uNormal);
		           if(vnorm < 0) 
		           {
		        	   walls[i].Pt1.sub(aCoins[coinIndex].pos, vTmp);
		        	   // pnorm is the signed distance from the ball centre to the wall, offset by
		        	   // one radius, so t1 is the time at which the ball's edge touches the wall
		        	   // line.
		        	   float pnorm = vTmp.Dot(walls[i].uNormal)
		                       + PoolBall.radius;
	                    float t1 = pnorm / vnorm;
	                    // Truncates t1 to steps of 0.001 toward zero, so the reported time never
	                    // runs past the real contact.
	                    t1 = (int) (1000.0F * t1) * 0.001F;
	                    // tc0 is the earliest collision time found so far in this step; only an
	                    // earlier hit replaces it.
	                    if(t1 >= 0 && t1 < tc0) 
	                    {
	                        float x = aCoins[coinIndex].pos.x + aCoins[coinIndex].vel.x * t1 
	                                - walls[i].uNormal.x * PoolBall.radius;
	                        float y = aCoins[coinIndex].pos.y + aCoins[coinIndex].vel.y * t1 
	                                - walls[i].uNormal.y * PoolBall.radius;
	                        vTmp.x = x;
	                        vTmp.y = y;
	                        walls[i].Pt2.sub(walls[i].Pt1, vTmp2);
	                        vTmp.subInPlace(walls[i].Pt1);
	                        // The contact point must project inside the segment, not past either
	                        // end; wall endpoints are handled elsewhere.
	                        if(vTmp2.Dot(vTmp) > 0 && vTmp2.Length2() > vTmp.Length2()) 
	                        {
		                        // earliest wall collision so far
		                        tc0 = t1;
		                        o1 = coinIndex;
		                        // Wall IDs start at MAXCOINS, so o2 values 3 and up are walls and
		                        // cannot be mistaken for ball indices 0 to 2.
		                        o2 = MAXCOINS + i;
	                        }
	                    }

	              }	// vnorm < 0
	           }
	           
	        }	//wall
        }	// aCoins[]
        
		vector2fFactory.Release(3);
    }

	@Override
	public void ResolveCoinWallCollision()
	{
		super.ResolveCoinWallCollision();
		// Only the active cue ball's cushion hits count. Recording stops at 20 entries, so later
		// contacts are ignored.
		if(o1 == cueBallIdx && collisionCount < 20)	// cue ball has hit a cushion
			collisions[collisionCount++] = 3;
	}
	
	// track collisions of each ball, for detecting valid stroke 
	@Override
	protected void TrackCoinCollisions() {
		// record which ball the current cue ball has hit
		if(collisionCount < 20)
		{
			// Stores the other party in the contact with the active cue ball. Contacts that do not
			// involve it, such as the object ball hitting the opponent ball, are not recorded.
			if(o1 == cueBallIdx)
			{
				collisions[collisionCount++] = o2;
			}
			else if(o2 == cueBallIdx)
			{
				collisions[collisionCount++] = o1;
			}
		}
	}

	//update the positions of moving coins
	@Override
	public void UpdateCoinPositions(int coinIdx) 
	{
    	int coinIndex, startIdx, endIdx;
    	float nx, ny;
    	
    	// Moves each active, moving ball in a straight line by tc0, the time to the earliest
    	// collision found, so every ball stops at that event together.
    	startIdx = coinIdx < 0 ? 0 : coinIdx;
    	endIdx = coinIdx < 0 ? MAXCOINS : coinIdx+1;
    	
    	for(coinIndex = startIdx; coinIndex < endIdx; coinIndex++) {
	        // not fully pocketed and moving
	        if(aCoins[coinIndex].eActive != Coin.Status.Active || !aCoins[coinIndex].isMoving)
	        	continue;

	    	nx = aCoins[coinIndex].pos.x
	                + aCoins[coinIndex].vel.x * tc0;
	        ny = aCoins[coinIndex].pos.y
	                + aCoins[coinIndex].vel.y * tc0;
			aCoins[coinIndex].pos.x = nx;
			aCoins[coinIndex].pos.y = ny;
        }
    }
	
	@Override
	protected void ClearPocketedCoins()
	{
		// There are no pockets, so only the pocketed count is reset.
		nCoinsPocketed = 0;		// clear any stored potted coins
	}

	@Override
	void RevertCueToReposition()
	{
	}

    @Override
    boolean HandleBackKey()
    {
       	boolean bRet = false;
        // Returns false for every back-key press, so this game never consumes the key.
        return bRet;
    }

    @Override
    protected void UpdateScorePanel()
    {
        // The marker drawable shows only next to the player whose turn it is.
        SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), nCurPlayer == 0 ? R.drawable.snkr_col: -1, nCurPlayer == 1 ? R.drawable.snkr_col: -1);
    }

	@Override
	public boolean HasPenaltyForNetworkExit()
	{
		return false;
	}

    
    protected void SetDefaultTrajectoryConfig() {
		// A self game gets the 100, 5, 2 trajectory setting, and any other opponent gets 50, 2, 1.
		if(GameSelection.opponent == GameSelection.Opponent.Self) 
			SetTrajectoryConfig(100, 5, 2);
		else SetTrajectoryConfig(50, 2, 1);
    }
		
    @Override
    boolean ComputeAutoplayerStroke(Vector2f[] posAndStroke)
    {
        Vector2f posSav, vTmp, vGhost;
        float len, firstTheta, iterTheta, iterIncr;
        boolean useOpponentCueBall=false, use360Sweep=false;
        int cuetipSensor = 0;
        
    	// Searches for a legal stroke. For each target it tries the centre cue-tip offset and then
    	// three off-centre ones, sweeping the aim across the target. The targets are the object
    	// ball, then the opponent's cue ball (not on the opening or break shot), then a full
    	// circle. The first stroke for which IsLegalStroke passes is used.
    	posSav = aCoins[cueBallIdx].pos.Clone();
    	vTmp = null;
    	vGhost = new Vector2f();
    	autoPlayPointCount = 0;
    	autoPlayerBlindStroke = false;
		int oldPickedCoin = nPickedCoin;
		nPickedCoin = cueBallIdx;
        // The collision-vector mode, picked coin, trajectory setting and point collection are
        // global state changed for the search. All of them are restored after the try block, so
        // they are put back even when the search throws.
        Settings.CollisionVector collVecSettingSav = Settings.eCurrentCollisionVector;
		Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;	// fast computation mode for autoaim
		collectTrajPts = false;
		SetTrajectoryConfig(100, 5, 2);
		try
		{
			search:
			while(true)
			{
    			// Each case sets a cue-tip offset, with 128,128 as the centre. The loop moves
    			// through cases 0 to 3 before changing target.
    			switch(cuetipSensor)
    			{
    			case 1:
    				setCueTipImpactOffset(56, 128, true);
    				break;
    			case 2:
    				setCueTipImpactOffset(200, 128, true);
    				break;
    			case 3:
    				setCueTipImpactOffset(128, 200, false);
    				break;
    			case 0:		// center
    			default:
    				setCueTipImpactOffset(128, 128, true);
    				break;
    			}

	    		int targetBall= useOpponentCueBall ? 1-cueBallIdx : 2;
	    		float someIncr=.1f;
	
	    		vTmp = aCoins[targetBall].pos.sub(aCoins[cueBallIdx].pos);
	    		len = 1.0f/vTmp.Length();
	    		vTmp.mulInPlace(len);
	
	    		if(use360Sweep) {
	    			firstTheta = Utils.DegToRad(179.5f);
	    			iterIncr = Utils.DegToRad(.5f);
	    		}
	    		else {
	    			// Sweeps twice the angle the target ball covers, using the shooter's radius
	    			// for both balls. For example, a target 10 radii away gives 2*asin(0.1) ≈ 0.2
	    			// rad ≈ 11.5°, or about 115 angles at 0.1° steps.
	    			firstTheta = 2* Utils.asinf(PoolBall.radius*len);
	    			iterIncr = Utils.DegToRad(someIncr);
	    		}
	    		// The full-circle sweep runs from -179.5° to 179.5° in 0.5° steps, 719 angles in
	    		// all.
	    		for(iterTheta = -firstTheta; iterTheta <= firstTheta; iterTheta += iterIncr)
	    		{
	    			vGhost.CopyOf(vTmp);
	    			vGhost.Rotate2DInPlace(iterTheta);
	                vGhost.mulInPlace(maxCuePower * maxCueTipOffset);
	                // Each candidate has full length maxCuePower*maxCueTipOffset, and
	                // CalculateTrajectory reads strokePt to fill collisions[] for IsLegalStroke.
	                strokePt = posSav.add(vGhost);	// strokePt is a global for the trajectory update functions
	                CalculateTrajectory();
	        
			        if(IsLegalStroke()) {
			        	vTmp.CopyOf(vGhost);
			        	break search;
			        }
	    		}
	    		
	    		// try the other cuetip offsets
	    		if(cuetipSensor < 3) {
	    			++cuetipSensor;
	    			continue;
	    		}

	    		// then aim at the opponent's cue ball first
	    		if(!useOpponentCueBall && !bOpeningShot && !breakingShot && !use360Sweep) {
	    			// The break rule needs the object ball first, so the opponent ball is never
	    			// tried as a target on opening or breaking shots.
	    			useOpponentCueBall = true;
	    			cuetipSensor = 0;
	    			continue;
	    		}

	    		// then sweep all directions
	    		if(!use360Sweep) {
	    			// The full circle is the last stage; reaching it again leads to the fallback
	    			// below.
	    			use360Sweep = true;
	    			useOpponentCueBall = false;
	    			cuetipSensor = 0;
	    			continue;
	    		}
	    			
	    		// if we come here, at least use the last vTmp found
	    		vTmp.Normalize().mulInPlace(maxCuePower * maxCueTipOffset);
	    		break;
			}
		}
		catch(Exception e)
		{
			// give up the search and use the stroke vector computed so far
		}

		SetDefaultTrajectoryConfig();
		collectTrajPts = true;
		nPickedCoin = oldPickedCoin;
		Settings.eCurrentCollisionVector = collVecSettingSav;
		// The cue ball's starting position is added as an autoplay point after the search.
		autoPlayPoints[autoPlayPointCount++] = posSav;
		IntroduceAutoPlayerError(vTmp); // get introduced error vector for display
		posAndStroke[0] = posSav;
		posAndStroke[1] = vTmp;

		// Returns true in every case; the stroke may be a fallback and not a legal one.
		return true;
    }
    
}
