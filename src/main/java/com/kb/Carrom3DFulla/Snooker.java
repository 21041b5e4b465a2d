package com.kb.Carrom3DFulla;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import android.opengl.GLES20;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

//This class implements Snooker
public class Snooker extends PoolRegular8Ball{
	
	int REDBALLS = 15;
		
	Snooker(){
		if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal){
			tableScale = 1.40f;				
			dMrkrScale = 122.3f * tableScale / 3.0f;
		}else{
			tableScale = 1.56f;				
			dMrkrScale = 100.0f * tableScale / 3.0f;
		}
		showDMark = true;
		showBaulk = true;
		// One cue ball, REDBALLS reds and six colours: with 15 reds this gives 22 slots, indices
		// 0..21.
		MAXCOINS = REDBALLS + 7;
		boardOverType = 3;
		gameName = "局数";
		maxCueTipOffset = 125;
		useRoundedCushions = true;
	}
	
	@Override
	String GetGameSvrBoardType() {		
		return GetGameSvrBoardType("SnookerV10");
	}
	
	@Override
	void ChangeTableSize(int s) {		
	}
	
	@Override
	boolean ResetGame(boolean bKeepPlayersScore, boolean bRandomizeWhoBreaksOpeningShot){
		// -1 means a red is on; this value must be set before the base reset, which may read it.
		nextBall = -1;
		return super.ResetGame(bKeepPlayersScore, bRandomizeWhoBreaksOpeningShot);
	}
	
	@Override
	int getBallPocketSound(){
		return 10;
	}
	
	@Override
	boolean CreateCoinTextures() {
		CleanupCoinTextures();
		// load the snooker ball texture atlas...			
		Texture2D.CreateTexture(gl, context, R.drawable.snookerballs, Coin.coinTexIDs, 0);
		Coin.coinTexCount = 1;			
		return true;
	}
	
	@Override
	void CreateCoins() {
		nPickedCoin = -1;		
		PoolBall.InitStatics(networkPlay);
		if(Settings.useVBOs)
			ReinitCoinVBOs();
		for (int i = 0; i < MAXCOINS; i++){
			aCoins[i] = new PoolBall(Coin.Type.SnookerBall);
			aCoinsHistorical[i] = new PoolBall(Coin.Type.SnookerBall);
			aCoinsCopy[i] = new PoolBall(Coin.Type.SnookerBall);
		}		
	}
	
	@Override
	protected void InitializeRoundedWalls(){
		InitializeRoundedWallsSnooker();
	}	
	
	@Override
	protected void setupCameraTilts(){
		portraitTilt = Settings.slender ? 30 : 40;
		switch(tableShape){
		case Hexagonal:
			landscapeTilt = Settings.slender ? 11 : 15;
			break;
		default:
			landscapeTilt = Settings.slender ? 11 : 15;
			break;
		}
	}
	
	@Override
	protected void DrawBallsCubeMapSimul() {
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
						
		//Add specular component using cubemap
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,	GL10.GL_ADD);	
				
		// Enable texture coordinate arrays, for texture unit 1
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);                         		
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);				
		if(Settings.useVBOs && PoolBall.vboInfo != null){
			gl11.glTexCoordPointer(
					3,                            // size
					GL10.GL_FLOAT,                // type
					0,                            // stride
					PoolBall.vboInfo.offN());    // pointer to buffer or offset
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 
					PoolBall.vboInfo.VBOs[0]);
		}else{
			gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
		}
		// The ball texture atlas is split into 16 equal rows along t, so each row is 1/16 high.
		float sIncr = 1, tIncr = 1.0f / 16;
		float sScale = sIncr;
		float tScale = tIncr;			
		
		// Set matrix mode to modify the cube mapping texture coordinate matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);                       
		// Select unit 1, the specular cubemap
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		// Load the rotated object matrix
		gl.glLoadMatrixf(aCoins[0].curRotMatrix, 0);
		// Select unit 0, base texture
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		// Load the identity matrix
		gl.glLoadIdentity();
		// The cue ball uses row 0. Without the training texture only a 1/8 slice of that row is
		// sampled, starting 1/8 of the way into it (offset 1/128, height 1/128).
		if(Settings.trainingCueBall){
			gl.glTranslatef(0.0f, 0.0f, 0);
			gl.glScalef(sScale, tScale, 1);
		}else{
			gl.glTranslatef(0.0f, tScale / 8, 0);
			gl.glScalef(sScale, tScale / 8, 1);
		}
		// Set matrix mode back to modelview
		gl.glMatrixMode(GL10.GL_MODELVIEW);		
		// Texture unit 1 keeps the cue ball's rotation matrix here so the cubemap highlight turns
		// with the ball.
		aCoins[0].Render(gl, false, true);
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
				
		// Load the identity matrix
		gl.glLoadIdentity();	
		// Every red shares atlas row 1, so this matrix is set once for the whole red loop.
		gl.glTranslatef(0.0f, tIncr, 0);
		gl.glScalef(sScale, tScale, 1);
		
		// Set matrix mode back to modelview
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// Select unit 1, the specular cubemap
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		
		// Only the cubemap matrix on unit 1 changes per red; unit 0 keeps the shared red-row
		// transform.
		for(int i=1; i<=REDBALLS; i++){
			gl.glMatrixMode(GL10.GL_TEXTURE);
			
			// Load the rotated object matrix
			gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
			
			// Set matrix mode back to modelview
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			aCoins[i].Render(gl, false, true);
		}
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		
		// j counts the colours from 0 (yellow), so colour j uses atlas row j+2. For example black
		// has j=5 and t offset 7/16.
		for(int i=REDBALLS+1, j=0; i<MAXCOINS; i++, j++){
			gl.glMatrixMode(GL10.GL_TEXTURE);
			
			// Set Cube Map Texture to the coin's rotation matrix
			gl.glActiveTexture(GL10.GL_TEXTURE1);
			// Load the rotated object matrix
			gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
			// Select unit 0, base texture
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			
			// Load the identity matrix
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, tIncr * (j+2), 0);
			gl.glScalef(sScale, tScale, 1);
			
			// Set matrix mode back to modelview
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}
		
		// Return units and client state to unit 0 so later drawing that assumes a single texture
		// unit is not affected.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		
		// Disable texture coordinate array, for texture unit 1
		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);						
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);		
	}			
	
	@Override
	void ApplyBallTextureTransform(int i){
		float sIncr = 1, tIncr = 1.0f / 16;
		float sScale = sIncr;
		float tScale = tIncr;			
		
		//Load the identity matrix
		gl.glLoadIdentity();
		// Slots up to REDBALLS map to row 1. Index 0 also falls in this branch here, unlike the
		// cue-ball row chosen in DrawBalls.
		if(i <= REDBALLS){
			gl.glTranslatef(0.0f, tIncr, 0);			
			gl.glScalef(sScale, tScale, 1);
		}else{
			// Yellow at REDBALLS+1 gives j=0 and row 2, the same row mapping as the draw loops.
			final int j = i - REDBALLS - 1;
			gl.glTranslatef(0.0f, tIncr * (j+2), 0);
			gl.glScalef(sScale, tScale, 1);
		}
	}
	
	@Override
	void ApplyBallTextureTransformES2(int i){
		float sIncr = 1, tIncr = 1.0f / 16;
		float sScale = sIncr;
		float tScale = tIncr;
		
		if(i <= REDBALLS){				
			// The four components are (s scale, t scale, s offset, t offset), in the same layout
			// the GLES1 path builds with a translate and a scale.
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale, 0, tIncr);
		}else{
			final int j = i - REDBALLS - 1;
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale, 0, tIncr * (j+2));
		}
	}
	
	@Override
	protected void DrawBalls(){
		float sIncr = 1, tIncr = 1.0f / 16;
		float sScale = sIncr;
		float tScale = tIncr;			
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		//Load the identity matrix
		gl.glLoadIdentity();
		if(Settings.trainingCueBall){
			gl.glTranslatef(0.0f, 0.0f, 0);
			gl.glScalef(sScale, tScale, 1);
		}else{
			gl.glTranslatef(0.0f, tScale / 8, 0);
			gl.glScalef(sScale, tScale / 8, 1);
		}
		// Set matrix mode back to modelview
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		aCoins[0].Render(gl, false, true);		
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		//Load the identity matrix
		gl.glLoadIdentity();	
		gl.glTranslatef(0.0f, tIncr, 0);			
		gl.glScalef(sScale, tScale, 1);
		
		// Set matrix mode back to modelview
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		for(int i=1; i<=REDBALLS; i++)
			aCoins[i].Render(gl, false, true);
		
		for(int i=REDBALLS+1, j=0; i<MAXCOINS; i++, j++){			
			gl.glMatrixMode(GL10.GL_TEXTURE);
			//Load the identity matrix
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, tIncr * (j+2), 0);
			gl.glScalef(sScale, tScale, 1);
			
			// Set matrix mode back to modelview
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}
	}			
	
	@Override
	protected void DrawBallsES2(){
		float sIncr = 1, tIncr = 1.0f / 16;
		float sScale = sIncr;
		float tScale = tIncr;			
		
		if(Settings.trainingCueBall)
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale, 0, 0);
		else
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale / 8, 0, tScale/8);
		aCoins[0].Render(gl, false, true);		
						
		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale, 0, tIncr);
		for(int i=1; i<=REDBALLS; i++)
			aCoins[i].Render(gl, false, true);
		
		for(int i=REDBALLS+1, j=0; i<MAXCOINS; i++, j++){			
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sScale, tScale, 0, tIncr * (j+2));
			aCoins[i].Render(gl, false, true);
		}
	}
	
	@Override
	void SyncRackConfig(String s) {
	}
	
	@Override
	public void ArrangeForOpeningShot() {		
		// Snooker uses a fixed layout, so no rack configuration string is synced or used.
		rackConfig = "_NOTUSED_";
		float xc = footSpot.x;					
		
		if (tableShape == GameSelection.PoolTableShapes.Regular)
			headSpot.x = -1.2f * xc;
		
		//Magnitude of spacing between two consecutive balls in each row...
		float yincr = PoolBall.radius + coinGap;
		// Rows of the triangle are spaced sqrt(3) times the half-spacing, so balls in adjacent
		// rows touch.
		float xincr = Utils.sqrtf(3.0f) * yincr;
		
		aCoins[0].pos.x = headSpot.x;
		// The cue ball starts midway between the brown and yellow spots, inside the D.
		aCoins[0].pos.y = dMrkrScale / 2;
		
		//Yellow Coin
		aCoins[REDBALLS+1].pos.x = headSpot.x;
		aCoins[REDBALLS+1].pos.y = dMrkrScale;
		//Green Coin
		aCoins[REDBALLS+2].pos.x = headSpot.x;
		aCoins[REDBALLS+2].pos.y = -dMrkrScale;
		//Brown Coin
		aCoins[REDBALLS+3].pos.x = headSpot.x;
		aCoins[REDBALLS+3].pos.y = 0;
		//Blue Coin
		aCoins[REDBALLS+4].pos.x = 0;
		aCoins[REDBALLS+4].pos.y = 0;
		//Pink Coin
		aCoins[REDBALLS+5].pos.x = xc - PoolBall.radius * 2;
		aCoins[REDBALLS+5].pos.y = 0;	
		//Black coin
		aCoins[REDBALLS+6].pos.x = xc + 8 * xincr;	
		aCoins[REDBALLS+6].pos.y = 0;
						
		// The number of rows is chosen so the triangle holds every red: 5 rows hold 15, 4 rows
		// hold 10, 3 rows hold 6.
		int cnt = (REDBALLS == 15) ? 5 : (REDBALLS == 10 ? 4 : 3);				
		for (int i = 0, k=1; i < cnt; i++) {
			for (int j = 0; j <= i; j++) {				
				// Row i has i+1 reds, spread symmetrically about y=0 at 2*yincr apart. Reds fill
				// slots 1..REDBALLS in row order.
				aCoins[k++].SetPos((float) (xc + i * xincr),(float) (j * 2 - i) * yincr);
			}
		}
		
		// The last ball placed is the outer corner of the back row; the opening break in the auto
		// player aims here.
		cornerRedPos.x = xc + (cnt-1) * xincr;
		cornerRedPos.y = (cnt-1) * yincr;
		
		for (int i = 0; i < MAXCOINS; i++) {
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			//Need to do this so that after player pots balls and restores board
			//those balls come into active state again
			aCoins[i].SetActive(Coin.Status.Active);
			// Reset all balls, including ones potted earlier, so a restored board starts fully
			// active at rest height.
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}
	
	@Override
	void SpotCueBall(){
		aCoins[0].pos.x = headSpot.x;
		aCoins[0].pos.y = dMrkrScale / 2;
		aCoins[0].curBaseY = aCoins[0].boardBaseY;
	}
	
	@Override
	Vector2f GetBaseLinePosition(Vector2f P)
	{		
		P.subInPlace(headSpot);
		float len = P.Length();
		P.mulInPlace(1 / len);
		P.mulInPlace(Math.min(len, dMrkrScale));		
		P.addInPlace(headSpot);		
		if(P.x > headSpot.x)
			P.x = headSpot.x;
		
		return P;
	}
	
	@Override
	protected void SetNextCameraTarget()
	{
		//If it is target ball, we will simply point camera at the ball
		if(nextBall > 0){
			nextCameraTarget.CopyOf(aCoins[nextBall].pos);
		}else if(nextBall == -1){
			//Point at the first red ball still on the table
			for(int i=1; i<=REDBALLS; i++){				
				if(aCoins[i].eActive == Coin.Status.Active){
					nextCameraTarget.CopyOf(aCoins[i].pos);
					return;
				}
			}
		}else if(nextBall == -2){
			// Any colour is on, so the camera looks at the highest colour still on the table,
			// starting from black.
			for(int i=MAXCOINS-1; i>REDBALLS; i--){				
				if(aCoins[i].eActive == Coin.Status.Active){
					nextCameraTarget.CopyOf(aCoins[i].pos);
					return;
				}
			}
		}
		else
			nextCameraTarget.Clear();		
	}
	
	@Override
	void AnalyzeStrokeOutcome() {
		// A replay has ended: put back the saved ball state and skip scoring entirely.
		if(bSMReplay){
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);	
			return;
		}
		
		if(shotTimedOut){
			StringBuilder str = new StringBuilder();
			str.append("未能在规定时间内完成击球。\n");
		
			String s = GetPlayerName(nCurPlayer);			
			// The player's name is compared by reference with this literal. That only matches when
			// GetPlayerName returns the same interned string.
			if(s == "您")
				str.append("您失去了击球权。");
			else
				str.append(s + " 失去击球权。");
			
			SetStatusMsg(str.toString(), 1);
			
			int nTeam = arrPlayers[nCurPlayer].nTeamIdx;				
			//Apply foul points to other team			
			arrTeams[1-nTeam].nTotalPoints += 4;
			AssignNextPlayer(false);
			return;
		}
		
		GameState nextState = GameState.eContinueBoard;
		if(bOpeningShot && nNumBreakShots > 0)
			nNumBreakShots--;		
		//Compute strike outcome, points ... affect player status, etc.
		boolean bCueBallSunk = (aCoins[0].eActive == Coin.Status.InPocket);
		boolean bPlayAgain = false;			
		bOpeningShot = false;			
		StringBuilder msg = new StringBuilder();
		int i;
		int points = 0;
		int lowestOnTableAfter = -1;
		int lowestInPocket = -1;
		boolean fouled = false;
		
		// Foul values are negative: at least 4, or the value of the ball on or the ball hit first
		// if that is higher. A ball's value is index-REDBALLS+1 for colours and 1 for reds, e.g.
		// pink (REDBALLS+5) = 6.
		int minFoulPoints = -4;
		if(nextBall > 0)
			minFoulPoints = Math.min(minFoulPoints, -(Math.max(0, nextBall-REDBALLS)+1));
		if(firstCollIdx > 0)
			minFoulPoints = Math.min(minFoulPoints, -(Math.max(0, firstCollIdx-REDBALLS)+1));
        
		// Check if the cueball is in pocket
		if (bCueBallSunk) {
			msg.append("犯规: 母球落袋\n");
			points = Math.min(points, minFoulPoints);
			aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = 1;			
		}
                
		// Lowest active object ball after the shot; any red comes before every colour because of
		// the slot order.
		for(i=1; i<MAXCOINS; i++){
			if(lowestOnTableAfter == -1 &&
					aCoins[i].eActive == Coin.Status.Active)
			{
				lowestOnTableAfter = i;
				break;
			}				
		}
		
		//If cue ball made contact first with a ball then see if any illegal pocketing took place
		//also if first contact ball was wrong one...
		if(firstCollIdx != -1){
			for(i=1; i<MAXCOINS; i++){
				if(aCoins[i].eActive == Coin.Status.InPocket){				
					if(lowestInPocket == -1)
						lowestInPocket = i;
					// A pot is legal when: a red is on and a red is potted; a colour is on and the
					// potted colour is the one hit first; or a specific colour is on and that
					// colour is potted.
					if((nextBall == -1 && i<=REDBALLS) || 
							(nextBall == -2 && i>REDBALLS && i == firstCollIdx) || 
							(nextBall > 0 && i == nextBall)){
						// Once points go negative for a foul, later legal pots add nothing; the
						// stroke stays a foul.
						if(points >= 0)
							points += Math.max(0, i-REDBALLS)+1;
					}
					else{
						fouled = true;
						points = Math.min(points, Math.min(minFoulPoints, -(Math.max(0, i-REDBALLS)+1)));
						points = Math.min(points, -(Math.max(0, firstCollIdx-REDBALLS)+1));
						if(nextBall > 0)
							points = Math.min(points, -(Math.max(0, nextBall-REDBALLS)+1));
					}						
				}
			}		
			
			if(fouled)
				msg.append("犯规: 违反规定落袋\n");
			
			if((nextBall == -1 && firstCollIdx > REDBALLS) || 
					(nextBall == -2 && firstCollIdx <= REDBALLS) ||
					(nextBall > 0 && firstCollIdx != nextBall))
			{
				msg.append("犯规: 第一次碰球违反规定\n");
				points = Math.min(points, Math.min(minFoulPoints, -(Math.max(0, firstCollIdx-REDBALLS)+1)));
			}
			
		}else{
			msg.append("犯规: 未能撞到任何球\n");
			points = Math.min(points, minFoulPoints);
		}
		
		//For all colored balls potted, respot them..		
		fouled = (msg.length() > 0);
		// Colours are re-spotted while reds remain, after a foul, or when a red or any colour was
		// on. Otherwise the colours are being cleared in order and stay potted.
		if(	(lowestOnTableAfter >= 1 && lowestOnTableAfter <= REDBALLS) ||	//If reds still left
			fouled || 													//If anybody fouled
			(nextBall == -2 || nextBall == -1))							//If a red or any colour was on										
		{			
			//If yellow had been potted respot it
			if (aCoins[REDBALLS+1].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+1, headSpot.x, dMrkrScale);
			//If green had been potted respot it
			if (aCoins[REDBALLS+2].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+2, headSpot.x, -dMrkrScale);
			//If brown had been potted respot it
			if (aCoins[REDBALLS+3].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+3, headSpot.x, 0);
			//If blue had been potted respot it
			if (aCoins[REDBALLS+4].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+4, 0, 0);
			//If pink had been potted respot it
			if (aCoins[REDBALLS+5].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+5, footSpot.x - 2 * PoolBall.radius, 0);	
			//If black had been potted respot it
			if (aCoins[REDBALLS+6].eActive == Coin.Status.InPocket)
				SpotColoredBall(REDBALLS+6, footSpot.x + 8 * Utils.sqrtf(3.0f) * (PoolBall.radius + coinGap), 0);
			
			// When no red is left, lowestOnTableAfter moves on to the lowest colour still on the
			// table after re-spotting.
			for(i=REDBALLS+1; i<MAXCOINS; i++){
				if((lowestOnTableAfter == -1 || lowestOnTableAfter > i) &&
						aCoins[i].eActive == Coin.Status.Active)
				{					
						lowestOnTableAfter = i;
						break;					
				}				
			}
		}		
				
		//If foul incurred
		boolean switchPlayer = false;
		
		if(fouled){
			// Drop the trailing newline of the last foul line.
			SetStatusMsg(msg.substring(0, msg.length()-1), 1);
			switchPlayer = true;
			
			// A foul with nothing potted while only the black remains ends the frame.
			if(lowestInPocket == -1 && lowestOnTableAfter == (REDBALLS+6)){
				nextBall = -3;
				nextState = GameState.eBoardOver;
			}
		}				
		else{
			//If all coins gone from board then game is over...
			if(lowestOnTableAfter == -1){
				nextBall = -3;
				nextState = GameState.eBoardOver;				
			}		
			//If a ball was potted and no foul got incurred, then
			//the player gets to play again
			else if(lowestInPocket != -1){
				bPlayAgain = true;			
					
				// Reds and colours alternate while reds remain.
				if(lowestOnTableAfter <= REDBALLS){
					if(nextBall == - 1)
						nextBall = -2;
					else
						nextBall = -1;
				}else{
					// When the last red has just been potted, the player may take any colour next;
					// after that the colours must go in order.
					if(lowestInPocket <= REDBALLS)
						nextBall = -2;				
					else
						nextBall = lowestOnTableAfter;
				}					
			}				
			else
				switchPlayer = true;
		}
		
		int nTeam = arrPlayers[nCurPlayer].nTeamIdx;		
		if(points > 0){
			arrTeams[nTeam].nTotalPoints += points;
		}
		else if(points < 0){
			//Negative points are foul points, which go to the opponent
			arrTeams[1-nTeam].nTotalPoints -= points;			
		}		
		
		if(switchPlayer){
			// On a change of turn the incoming player's break starts at the foul points just
			// given, or at 0.
			arrTeams[1-nTeam].nCurrentBreak = (points<0) ? -points : 0;					
			arrTeams[1-nTeam].nHighestBreak = Math.max(arrTeams[1-nTeam].nHighestBreak, arrTeams[1-nTeam].nCurrentBreak);
		}else{
			arrTeams[nTeam].nCurrentBreak += points;					
			arrTeams[nTeam].nHighestBreak = Math.max(arrTeams[nTeam].nHighestBreak, arrTeams[nTeam].nCurrentBreak);
		}
		if(GetPlayerName(nCurPlayer) == "您")
			GameSelection.UpdateStats(0, 0, 0, arrTeams[nTeam].nHighestBreak);
		else if(GetPlayerName(1-nCurPlayer) == "您")
			GameSelection.UpdateStats(0, 0, 0, arrTeams[1-nTeam].nHighestBreak);
		
		//Frame is over: decide the winner, or re-spot the black on a tie
		if(nextState == GameState.eBoardOver){			
			// Tie on frame end: the black is re-spotted and the parity of the score picks who
			// plays it, with ball in hand.
			if(arrTeams[0].nTotalPoints == arrTeams[1].nTotalPoints){
				//Re-spot and re-position black ball as all balls are potted!!!
				int n = arrTeams[0].nTotalPoints % 2;
				SpotColoredBall(REDBALLS+6, footSpot.x + 8 * Utils.sqrtf(3.0f) * (PoolBall.radius + coinGap), 0);
				String ss = String.format(	"当前双方比分相同，所以黑球需要重新摆放。\n\n%s 已经被随机选中用来打破平衡。", 
											GetPlayerName(n));
				SetStatusMsg(ss, 0);				
				nextState = GameState.eContinueBoard;
				nextBall = REDBALLS+6;
				if(n == nCurPlayer)
					bPlayAgain = true;
				else
					bPlayAgain = false;			
				
				//Cue ball in hand for the re-spotted black
				aCoins[0].SetActive(Coin.Status.RePosition);
				ballInHand = 1;
			}else{
				int nPlayer = 0;
				if(arrTeams[0].nTotalPoints > arrTeams[1].nTotalPoints)
					nPlayer = 0;
				else
					nPlayer = 1;
								
				arrTeams[nPlayer].framesWon++;				
				String s = GetPlayerName(nPlayer);
				if(s == "您"){
					SetStatusMsg("您赢下这一局 !!", 0);
					if(GameSelection.opponent != GameSelection.Opponent.Self)
						GameSelection.UpdateStats(1, 0, 0, arrTeams[nPlayer].nHighestBreak);
				}
				else{
					int nHiBrk = 0;
					if(GetPlayerName(1-nPlayer) == "您")
						nHiBrk = arrTeams[1-nPlayer].nHighestBreak;						
					SetStatusMsg(s + "  赢下这一局",0);
					if(GameSelection.opponent != GameSelection.Opponent.Self)
						GameSelection.UpdateStats(0, 1, 0, nHiBrk);
				}				
			}
		}
		else{
			//When the turn passes, the next player is asked to hit
			//a red, or the lowest colour once the reds are gone
			if(switchPlayer){
				if(lowestOnTableAfter >= 1 && lowestOnTableAfter <= REDBALLS)
					nextBall = -1;
				else{				
					if(lowestOnTableAfter > REDBALLS)
						nextBall = lowestOnTableAfter;    				
				}
			}				
		}				
			
		ClearPocketedCoins();
		// Foul points arrive here as negative values.
		int tempPoints = points;
		UpdateCashValue(tempPoints);
	
		if(nextState == GameState.eContinueBoard){			
			AssignNextPlayer(bPlayAgain);			
		}			
		else
			SetState(nextState);
	}
	
	@Override
	protected String GetPlayerScore(int nTeamIdx){		
		StringBuilder p = new StringBuilder();
		
		//Truncate player names that are too long
		String str = GetPlayerName(nTeamIdx);
		int l = str.length();
		if(l > 12){
			str = str.substring(0, 12);
			p.append(str);
		}				
		else
			p.append(str);		
		p.append("\n");
		
		// The two sides mirror their layout, with points on the outer edge for team 0 and break
		// first for team 1.
		if(nTeamIdx == 1){			
			//Print current brk, and number of points
			p.append("Brk ").append(arrTeams[nTeamIdx].nCurrentBreak).append(", ");
		}
		else{			
			//Print points, and current brk in case of player
			p.append("Pts ").append(arrTeams[nTeamIdx].nTotalPoints);
		}
		
		if(nTeamIdx == 1){			
			//Print current brk, and number of points
			p.append(arrTeams[nTeamIdx].nTotalPoints).append(" Pts");
		}
		else{			
			//Print points, and current brk in case of player
			p.append(", Brk ").append(arrTeams[nTeamIdx].nCurrentBreak);
		}
		p.append("\n");
		
		if(nTeamIdx == 1)
			//Print frames won by player
			p.append(arrTeams[nTeamIdx].framesWon).append("  ").append(gameName);
		else
			//Print frames won by player
			p.append(gameName).append("  ").append(arrTeams[nTeamIdx].framesWon);
		
		AppendCashValueToScore(p, nTeamIdx);		
		if(AIThinking == nTeamIdx)
			p.append("\n思考中...");
		
		return p.toString();
	}
	
	@Override
	protected void UpdateScorePanel(){
		int n0 = -1;
		if(nextBall < 0){
			switch(nextBall){
			default:
				break;				
			case -2:
				n0 = R.drawable.snkr_col; 
				break;
			case -1:
				n0 = R.drawable.snkr_red;
				break;
			}
		}else{
			// A specific colour is on: choose the icon by its position after the reds, 1=yellow
			// through 6=black.
			switch(nextBall - REDBALLS){
			default:break;
			case 1:n0 = R.drawable.snkr_ylw; break;			 
			case 2:n0 = R.drawable.snkr_grn; break;
			case 3:n0 = R.drawable.snkr_brn; break;
			case 4:n0 = R.drawable.snkr_blu; break;
			case 5:n0 = R.drawable.snkr_pnk; break;
			case 6:n0 = R.drawable.snkr_blk; break;
			}
		}
		//Show the ball on image only next to the current player
		int img0 = (nCurPlayer == 0) ? n0 : -1;
		int img1 = (nCurPlayer == 1) ? n0 : -1;
		SetScorePanelText(GetPlayerScore(0),
				GetPlayerScore(1),
				img0,
				img1);
	}
	
	void SpotColoredBall(int idx, float x, float y){
        // Re-spot the respective colored ball.
		outer:while(true){
			for(int i=0; i<MAXCOINS; i++){                        
	            if (aCoins[i].eActive == Coin.Status.Active){
	                float dx = aCoins[i].pos.x - x;
	                float dy = aCoins[i].pos.y - y;
	                if (dx*dx + dy*dy < PoolBall.dee2){
	                    x += PoolBall.radius;
	                    if (x >= 2*footSpot.x - PoolBall.radius)
	                        x = 0;
	                    continue outer;
	                }
	            }
	        }
	        break;
	    }
	    aCoins[idx].pos.x = x;
	    aCoins[idx].pos.y = y;
	    aCoins[idx].curBaseY = aCoins[idx].boardBaseY;
	    aCoins[idx].eActive = Coin.Status.Active;
	    // Also recorded through AddMarshalCoin, together with the local position change above.
	    AddMarshalCoin(idx, x, y, Coin.Status.Active);
	}
	
	// Position of the rack's corner red, aimed at by the opening break
	Vector2f cornerRedPos = new Vector2f();
	
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] P_CSout) {
		Vector2f S1 = aCoins[0].pos.Clone();
		// Average of the rolling and sliding friction, used for every distance/speed estimate
		// below.
		float friction = (PoolBall.friction + PoolBall.slipFric) / 2.0f; //Compromise between sliding the ball and rolling it
		
		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;
		Vector2f[] reboundPoints = new Vector2f[6];
		Vector2f[] reboundNormals = new Vector2f[6];
		Vector2f[] strikerReboundPoints = new Vector2f[6];
		Vector2f[] strikerReboundNormals = new Vector2f[6];
		Vector2f[] tmpPockets = new Vector2f[6];
		
		//Pull each target pocket in by 2*r/sqrt(2) so that the auto player
		//aims near where the pocket opening starts rather than at the pocket edges
		float pocketOffset = 2.0f*PoolBall.radius/1.414f;
		for(int i=0; i<6; i++){
			tmpPockets[i] = new Vector2f();
			if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal){
				float pocketLen = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((pocketLen-pocketOffset)/pocketLen);
			}else{
				if(pockets[i].x < 0)
					tmpPockets[i].x = pockets[i].x+pocketOffset;
				else if(pockets[i].x > 0)
					tmpPockets[i].x = pockets[i].x-pocketOffset;
							
				if(pockets[i].y < 0)
					tmpPockets[i].y = pockets[i].y+pocketOffset;
				else if(pockets[i].y > 0)
					tmpPockets[i].y = pockets[i].y-pocketOffset;
			}
		}
		
		// Squared distance between the centres of two touching balls
		float dee2 = PoolBall.radius + PoolBall.radius;
		dee2 *= dee2;
		
		Vector2f P_CS;		//cueball striking position
		Vector2f V_CSout;	//stroke vector
		// Search escalates: direct pots at growing cut angles, then via an intermediate ball, then
		// object-ball banks, then cue-ball banks, then wider angles, then ignoring pockets, then
		// blind strokes. It loops until a stroke is found.
		redoWithMoreAngle:while(true)
		{		
			// Opening or blind stroke from the D: find a clear cue ball spot, keeping at least 1.2
			// ball diameters from every ball (1.44 = 1.2 squared), and aim just outside the corner
			// red.
			if(bOpeningShot || autoPlayerBlindStroke){
	            autoPlayPointCount = 0;
	            P_CS = new Vector2f(headSpot.x, dMrkrScale);
	            do{	            	            	                
	                P_CS = GetBaseLinePosition(P_CS);
	                
	                // Make sure that the position is open
	                int k;
	                for(k=1; k<MAXCOINS; k++){
	                    if(aCoins[k].eActive == Coin.Status.Active &&
	                    		(P_CS.sub(aCoins[k].pos)).Length2() < 1.44f * dee2)
	                        break;
	                }
	                if (k == MAXCOINS)
	                	break;
	                
	                //Position is taken, so look further down the baseline
	                P_CS.y -= PoolBall.radius;
	                // After scanning down the D line, step one radius toward the table and start
	                // again from the top.
	                if(P_CS.y < -dMrkrScale){
	                	P_CS.y = dMrkrScale;
	                    P_CS.x += PoolBall.radius;
	                }
	            }while(!(P_CS.x > headSpot.x + 8 * PoolBall.radius));
	            
	            Vector2f C_I = new Vector2f(cornerRedPos.x, cornerRedPos.y + 1.75f * PoolBall.radius);
	            
	            autoPlayPoints[autoPlayPointCount++] = C_I;
	            autoPlayPoints[autoPlayPointCount++] = P_CS;
	            // A random speed factor of 0.055 to 0.08 along the aim vector gives variety
	            // between breaks.
	            V_CSout = C_I.sub(P_CS).mul(0.055f + 0.025f * (float) Math.random());
	            break;
			}
			
			int nBallCountForPck = REDBALLS;
	        int idxBallForPck = -1;

			if(nextBall == -1){
	        	idxBallForPck = 1;			//Reds start at 1
	        }
	        else if(nextBall == -2){
	        	idxBallForPck = REDBALLS+6;	//Colours are walked down from black at REDBALLS+6
	        	nBallCountForPck = 6;
	        }
	        else if(nextBall > 0){
	        	idxBallForPck = nextBall;
	        	nBallCountForPck = 1;
	        }
	        
	        float ang = 45;		// Angle of incidence currently tried
	        float angOfIncidenceMin = 45;
	        float angOfIncidenceMax = 60;
	        boolean bIntermediateBall = false;    // Try possible intermediate ball impacts?
		    boolean bObjectBallWallRebound = false;
		    boolean bStrikingBallWallRebound = false;    // Try possible cueball wall rebounds before hitting objectball?
		    boolean bNoPockets = false;            // Bank shot on an object ball when pockets are closed?
	        while (true){
	        	float cosMinIncidenceAng = Utils.cosf(Utils.DegToRad(ang));	        	
	        	
                int nBallBits4Pck = 0;
                for(int i=0; i<nBallCountForPck; i++){
                	int k = -1;

                    // Without a blind stroke on reds, pick the nearest reachable red not yet tried;
                    // otherwise just walk through the candidate balls in order
                    if(autoPlayerBlindStroke || nextBall != -1){
                        nBallBits4Pck = 0;
                        k = idxBallForPck + ((nextBall == -2) ? -i : i);
                    }else{
                        int kNearest = -1;
                        float dstNearest2 = 1.0e20f;                                            
                        for(k=idxBallForPck; k<(idxBallForPck+nBallCountForPck); k++){
                            if(aCoins[k].eActive == Coin.Status.Active &&
                               (nBallBits4Pck & (1 << k)) == 0)
                            {
                                float dst = (aCoins[0].pos.sub(aCoins[k].pos)).Length2();
                                if(dst < dstNearest2 && 
                                   IsCoinPathObstacleFree(aCoins[0].pos, aCoins[k].pos, k))
                                {
                                    kNearest = k;
                                    dstNearest2 = dst;
                                }
                            }
                        }
                        if (kNearest == -1)
                            k = idxBallForPck + i;
                        else{
                        	k = kNearest;
                            nBallBits4Pck |= 1 << kNearest;
                        }
                    }
                	
                    if(aCoins[k].eActive != Coin.Status.Active)
                        continue;
                    
                    // With a blind stroke, we simply hit the ball
                    if(autoPlayerBlindStroke){
                        autoPlayPointCount = 0;
                        P_CS = S1;
                        // Blind stroke: strike straight at the ball with a random 1.2 to 2.2 times
                        // the distance as speed.
                        V_CSout = (aCoins[k].pos.sub(P_CS)).mul(1.2f + (float)Math.random());
                        autoPlayPoints[autoPlayPointCount++] = aCoins[k].pos.Clone();
                        autoPlayPoints[autoPlayPointCount++] = P_CS;
                        
                        break redoWithMoreAngle;
                    }
                    
                    int nPocketBitsDefense = 0;                        
                    // Try pockets nearest first. nPocketBitsDefense marks pockets already tried,
                    // so each pocket is tested once per ball.
                    nextPocket:while(true){
                        autoPlayPointCount = 0;
                        
                        // Get the nearest untested target pocket...
                        int nNearestPocket = -1;
                        float dstNearest = 1.0e20f;
                        for(int j=0; j<NumPockets(); j++){
                            if((nPocketBitsDefense & (1<<j)) != 0)
                                continue;
                            
                            // Measure the squared distance from ball to pocket
                            float lambda2 = (tmpPockets[j].sub(aCoins[k].pos)).Length2();
                            // Skip this pocket if it is farther than the nearest one or blocked
                            if(!bNoPockets && (lambda2 >= dstNearest || (!bObjectBallWallRebound && !IsCoinPathObstacleFree(aCoins[k].pos, tmpPockets[j], k))))
                                continue;

                            dstNearest = lambda2;
                            nNearestPocket = j;                            
                        }
                        
                        // If no pocket found, break out of this "untested pocket" loop...
                        if(nNearestPocket == -1)
                            break;
                                                
                        nPocketBitsDefense |= 1 << nNearestPocket;

                        Vector2f P_L = tmpPockets[nNearestPocket].Clone();
                        float vPostImpactTarget = 4.0f + 3.0f * (float)Math.random();
                        int j = k;
                        
                        autoPlayPoints[autoPlayPointCount] = P_L;
                        Vector2f P_I = P_L;                        
                        Vector2f P_R = P_L;
                        float vPreImpactTarget = vPostImpactTarget;
                        
                        //Find rebound points if object ball may bank off the wall before
                        //pocketing into a hole
                        int nCurPoint = -1;
                        int numPoints = GetReboundPoints(P_R, aCoins[j].pos, reboundPoints, reboundNormals, j);
                        while(true)
                        {
                            if(!bStrikingBallWallRebound && bObjectBallWallRebound){
                                autoPlayPointCount = 1;
                                while(true){
                                	nCurPoint++;
                                	if(nCurPoint >= numPoints)
                                		break;
                                	// The bank point must be at least 8 radii from the ball (64 =
                                	// 8 squared), with clear paths on both legs.
                                	if(//Don't rebound too close to the ball
                                			(aCoins[j].pos.sub(reboundPoints[nCurPoint])).Length2() < PoolBall.radius * PoolBall.radius * 64 ||
                                			!IsCoinPathObstacleFree(aCoins[j].pos, reboundPoints[nCurPoint], j) ||
                                			//Pockets blocked by other coins for banked shots
                                			!IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, j))
                                	{
                                		continue;
                                	}
                                	float vp = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], vPostImpactTarget, friction);
                                	Vector2f Vpost = (P_R.sub(reboundPoints[nCurPoint])).UnitVector().mul(vp);
                                	Vector2f Vpost0 = reboundNormals[nCurPoint].mul(Vpost.Dot(reboundNormals[nCurPoint]));
                                	// Reverse the cushion bounce: the normal part of the velocity
                                	// before impact is the part after impact divided by -eCush.
                                	Vector2f Vpre = Vpost.sub(Vpost0).add(Vpost0.div(-eCush));
                                	P_I = reboundPoints[nCurPoint];
                                	autoPlayPoints[autoPlayPointCount] = P_I;
                                	vPreImpactTarget = Vpre.Length();
                                	break;
                                }
                                if(nCurPoint >= numPoints)
                                	break;
                            }
                            
                            Vector2f C_I = null;
                            Vector2f P_I_2 = null;
                        	float vPreImpactTarget_2 = vPreImpactTarget;
                        	int j_2 = j;   
                        	long nBallBitsDefense = 0;

                            if(!bObjectBallWallRebound && bIntermediateBall){
                                // Get pre-impact position on the aimball; an intermediate ball
                                // striking it here sends it towards P_I
                                C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P_I, aCoins[j].pos);                                            
                                P_I_2 = P_I;
                            }
                            
                            while(true){
                            	if(!bObjectBallWallRebound && bIntermediateBall){
                                    autoPlayPointCount = 1;
                            		Vector2f D_CI = (P_I_2.sub(C_I)).UnitVector();
                            		
                            		// Work out the most acute ball coming into the incident collision
                            		int l = -1;
                            		float dMostAcute = -1;
                            		for(int m=idxBallForPck; m<(idxBallForPck+nBallCountForPck); m++){
                            			//Don't check already selected ball
                            			if (m == j_2 || (nBallBitsDefense & (1<<m)) != 0)
                            				continue;
                            			
                            			if(aCoins[m].eActive != Coin.Status.Active)
                            				continue;

                            			// dLambda is the cosine between the line from candidate
                            			// ball to contact point and the required direction; a
                            			// value at or above cosMinIncidenceAng keeps the cut
                            			// within ang.
                            			float dLambda = (C_I.sub(aCoins[m].pos)).UnitVector().Dot(D_CI);
                            			if(dLambda >= cosMinIncidenceAng && dLambda > dMostAcute){
                            				l = m;
                            				dMostAcute = dLambda;
                            			}
                            		}

                            		// No usable intermediate ball for this pocket, so move on to
                            		// the next pocket.
                            		if(l == -1)
                                        continue nextPocket;

                            		nBallBitsDefense |= (1 << l);

                                    if(!IsCoinPathObstacleFree(aCoins[l].pos, C_I, l))
                                    	continue;

                            		// Work out the minimum required incident velocity required to hit aimball...
                            		float vPCI = MinRequiredInitVel(P_I_2, aCoins[j_2].pos, vPreImpactTarget_2, friction);
                            		// Work out the minimum striking velocity required to hit appropriate impact position on
                            		// object ball
                            		float vcs = PreCollStrikingVel(vPCI, l, j_2);
                            		float vI2 = CalcIncidentVelFromProjection(vcs, D_CI, C_I.sub(aCoins[l].pos).UnitVector());

                            		// Work out the minimum required initial velocity of the intermediate ball
                            		float vStrikeI = MinRequiredInitVel(C_I, aCoins[l].pos, vI2, friction);

                            		// The intermediate ball now becomes the ball the cueball has to hit
                            		P_I = C_I;
                            		autoPlayPoints[autoPlayPointCount] = P_I;
                            		j = l;
                            		vPreImpactTarget = vStrikeI;                                		
                            	}
                            	
                            	// Generate coordinates of the ghost ball, the position from
                            	// which the cueball strikes ball j towards P_I
                                Vector2f P_Ghost = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P_I, aCoins[j].pos);
                                
                                // Slot 0 holds the pocket and slot 1 any bank point or
                                // intermediate ball, so the ghost ball goes after them.
                                autoPlayPointCount++;
                                autoPlayPoints[autoPlayPointCount] = P_Ghost;
                                
                                if(bStrikingBallWallRebound){
	                                autoPlayPointCount++;
	                                
	                                Vector2f B1 = S1;
	                                // Find the rebounding points...
	                                int nCurPoint1 = -1;
	                                int numPoints1 = GetReboundPoints(P_Ghost, B1, strikerReboundPoints, strikerReboundNormals, 0);
	                                while(true){
		                                nCurPoint1++;
		                                if(nCurPoint1 >= numPoints1)
		                                	break;
		                                
		                                Vector2f T1 = P_Ghost.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
		                                Vector2f D_Tgt = P_I.sub(P_Ghost).UnitVector();
		                                if(!bNoPockets && T1.Dot(D_Tgt) < cosMinIncidenceAng)
		                                    continue;

		                                if(!IsCoinPathObstacleFree(B1, strikerReboundPoints[nCurPoint1], 0) ||
		                                		// Path to ghost ball blocked by other coins?
		                                   !IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], P_Ghost, 0))
		                                    continue;

		                                // Work out the minimum required incident velocity required to hit aimball...
		                                float vPCI2 = MinRequiredInitVel(P_I, aCoins[j].pos, vPreImpactTarget, friction);
		                                // Work out the minimum striking velocity required to hit appropriate impact position on
		                                // object ball
		                                float vcs2 = PreCollStrikingVel(vPCI2, cueBallIdx, j);
		                                float vI2 = CalcIncidentVelFromProjection(vcs2, D_Tgt, T1);

		                                // Work out velocity of the cueball leaving the cushion
		                                float vCSout1 = MinRequiredInitVel(P_Ghost, strikerReboundPoints[nCurPoint1], vI2, friction);
		                                	                                
		                                Vector2f P_CS1 = T1.UnitVector().mul(vCSout1);
		                                Vector2f P_CS_0 = strikerReboundNormals[nCurPoint1].mul(P_CS1.Dot(strikerReboundNormals[nCurPoint1]));
		                                Vector2f P_CS_0_1 = P_CS1.sub(P_CS_0).add(P_CS_0.div(-eCush));
		                                
		                                autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];
		                                MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B1, P_CS_0_1.Length(), friction);
		                                
		                                P_CS = B1;
		                                // Cushion-first shots are always played at full power,
		                                // maxCuePower*maxCueTipOffset.
		                                V_CSout = strikerReboundPoints[nCurPoint1].sub(B1).UnitVector().mul(maxCuePower * maxCueTipOffset);
		                                autoPlayPoints[autoPlayPointCount++] = B1;
		                                CheckActualTrajectory(V_CSout, cueBallIdx, P_Ghost);
		                                break redoWithMoreAngle;
	                                }                                                                   
                                }else{
                                    Vector2f D_Tgt = P_I.sub(P_Ghost).UnitVector();
                                    
                                    // Tentative cueball position; with ball in hand it is searched
                                    // for along the baseline
                                    Vector2f P_Tent;
                                    // With ball in hand, cue ball spots are tried along the D,
                                    // starting at the yellow end.
                                    if(aCoins[0].eActive == Coin.Status.RePosition)
                                    	P_Tent = new Vector2f(headSpot.x, dMrkrScale);
                                    else
                                    	P_Tent = S1.Clone();
                                    boolean bMore = true;
                                    while(bMore){
                                    	if(aCoins[0].eActive == Coin.Status.RePosition){
                                    		while(true){
                                        		P_Tent = GetBaseLinePosition(P_Tent);	                                            
                                                // Make sure that the position is open
                                                int l=1;
                                                for(; l<MAXCOINS; l++){
                                                    if(aCoins[l].eActive == Coin.Status.Active &&
                                                       (P_Tent.sub(aCoins[l].pos)).Length2() < dee2)
                                                        break;
                                                }
                                                if(l == MAXCOINS){
                                                	bMore = false;
                                                	break;
                                                }
                                                //Position is taken, so look further down the baseline
                                            	P_Tent.y -= PoolBall.radius;
                                                if(P_Tent.y < -dMrkrScale){
                                                	P_Tent.y = dMrkrScale;
                                                	P_Tent.x += PoolBall.radius;
                                                }
                                                
                                                if(P_Tent.x > headSpot.x + 8 * PoolBall.radius){
                                                	bMore = false;
                                                	break;
                                                }
                                    		}
                                    	}else{
                                    		bMore = false;
                                    	}

                                        // If the angle of cut is too much, no point wasting time...
                                        Vector2f P_CS_Tent = P_Ghost.sub(P_Tent).UnitVector();
                                        float dAngOfCut2 = P_CS_Tent.Dot(D_Tgt);
                                        // Written with a negation so a NaN cosine, e.g. P_Tent at
                                        // the ghost ball, also counts as too thin a cut.
                                        if(!bNoPockets && !(dAngOfCut2 >= cosMinIncidenceAng))
                                            continue;
                                        
                                        // Make sure that the position is open
                                        int l=1;
                                        for(; l<MAXCOINS; l++){
                                            if(aCoins[l].eActive == Coin.Status.Active &&
                                               (P_Tent.sub(aCoins[l].pos)).Length2() < dee2)
                                                break;
                                        }
                                        
                                        // ... and that there's an open path from cueball to ghost ball
                                        if(l == MAXCOINS && IsCoinPathObstacleFree(P_Tent, P_Ghost, cueBallIdx)){
                                            // Work out the minimum required incident velocity required to hit aimball...
                                            float vPCI = MinRequiredInitVel(P_I, aCoins[j].pos, vPreImpactTarget, friction);                                    
                                            // Work out the minimum striking velocity required to hit appropriate impact position on object ball...
                                            float vcs = PreCollStrikingVel(vPCI, cueBallIdx, j);
                                            // Work out minimum cue ball incident velocity on aimball that would allow objectball to be struck...
                                            float vI = CalcIncidentVelFromProjection(vcs, D_Tgt, P_CS_Tent);
                                            // Now work out final derived velocity for the cueball...
                                            float vStrike2 = MinRequiredInitVel(P_Ghost, P_Tent, vI, friction);
                                            
                                            P_CS = P_Tent;
                                            autoPlayPointCount++;
                                            autoPlayPoints[autoPlayPointCount++] = P_Tent;
                                            
                                            // A count of 2 means a direct pot with no bank or
                                            // intermediate ball (pocket and ghost only), played at
                                            // 75% power with a fixed tip offset.
                                            if(autoPlayPointCount == 2){
                                            	V_CSout = P_CS_Tent.mul(maxCuePower * maxCueTipOffset * 0.75f);
                                            	setCueTipImpactOffset(128, 32, false);
                                            	break redoWithMoreAngle;
                                            }
                                            if(aCoins[0].eActive == Coin.Status.RePosition){
                                            	V_CSout = P_CS_Tent.mul(maxCuePower * maxCueTipOffset * 0.65f);
                                            	setCueTipImpactOffset(128, 128, false);
                                            	break redoWithMoreAngle;
                                            }
                                            V_CSout = P_CS_Tent.mul(vStrike2 / (autoPlayerBlindStroke ? 0.1f : 0.16f));
                                            setCueTipImpactOffset(128, 100, false);
                                            break redoWithMoreAngle;
                                        }
                                    }
	                            }
                                
                                if(bObjectBallWallRebound)
                                	break;
                                
                                if(!bIntermediateBall)
                                	continue nextPocket;
                            }
                        }
                    }
                }
                
                // All angles for the current mode have been tried, so move to the next, more
                // permissive mode.
                if(!(ang < angOfIncidenceMax)){
                	if(!bStrikingBallWallRebound && !bObjectBallWallRebound && !bIntermediateBall && nextBall == -1 && !bNoPockets){
        		        bIntermediateBall = true;
        		        ang = angOfIncidenceMin;		        	
        		        continue;
        		    }
        	        
        		    if(!bStrikingBallWallRebound && !bObjectBallWallRebound && !bNoPockets){
        		        bObjectBallWallRebound = true;
        	        	bIntermediateBall = false;
        		        ang = angOfIncidenceMin;
        		        continue;
        		    }
        		        
        		    if(!bStrikingBallWallRebound){
        		        bStrikingBallWallRebound = true;
        		        bObjectBallWallRebound = false;
        		        bIntermediateBall = false;
        		        ang = angOfIncidenceMin;
        		        continue;
        		    }	        
        		        
        		    // Final direct attempt at a single wide 75-degree cut before giving up on
        		    // pockets.
        		    if(ang < 75){
        		        bStrikingBallWallRebound = false;
        		        bObjectBallWallRebound = false;
        		        bIntermediateBall = false;
        		        ang = 75;
        		        angOfIncidenceMax = ang;
        		        angOfIncidenceMin = ang;
        		        continue;
        		    }

        			if(!bNoPockets){
        			    bNoPockets = true;
        		        bStrikingBallWallRebound = false;
        		        bObjectBallWallRebound = false;
        		        bIntermediateBall = false;
        		        ang = 75;
        		        angOfIncidenceMax = ang;
        		        angOfIncidenceMin = ang;
        			    continue;
        			}
        			
        			if(!autoPlayerBlindStroke){
        				autoPlayerBlindStroke = true;
        		        bStrikingBallWallRebound = false;
        		        bObjectBallWallRebound = false;
        		        bIntermediateBall = false;
        		        angOfIncidenceMin = 20;
        		        ang = angOfIncidenceMin;
        			    continue;
        			}
        			
        			// A blind stroke with no ball left to hit restarts the outer search, which
        			// then takes the opening-stroke branch.
        			continue redoWithMoreAngle;
                }
	        	ang += 20.0f;
	        }
		}
					
		// The chosen stroke is made less accurate on purpose before it is returned.
		IntroduceAutoPlayerError(V_CSout);
		P_CSout[0] = P_CS;
		P_CSout[1] = V_CSout;
		
		return true;
	}
}
