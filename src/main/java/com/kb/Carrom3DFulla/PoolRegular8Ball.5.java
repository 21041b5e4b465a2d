package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.GLU;
import com.kb.Carrom3DFulla.Settings.Settings;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class PoolRegular8Ball extends GameBoard
{
	boolean breakingShot = true;
	protected int cueBallIdx = 0;
    /**
     * Perturbs the stroke in place to mimic an imperfect automatic player. The length is capped at
     * 160 (25600 is 160 squared), so a longer vector is rescaled to length 160 first, and the
     * error grows with stroke strength.
     */
    protected void IntroduceAutoPlayerError(Vector2f strokeVector)
    {
    	float len2 = strokeVector.Length2();
    	/// clamp...
    	if (len2>25600.0f)
    	{
    		len2 = 25600.0f;
            strokeVector.Normalize().mulInPlace(160);
    	}
    	if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
    	{
    		// The base error of 0.004 degrees is widened by the skill factor, and opening or
    		// breaking shots keep only a quarter of it.
    		float aimError = 0.004f + 0.8f*Settings.eAPSkillLevel.getSkillF();
    		if (bOpeningShot || breakingShot) aimError *= 0.25f;
    		float aimBias = 0;
    		if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) aimBias = 0.01f;
    		// The random part is uniform in [-aimError, +aimError], scaled by 0.4 + len2/25600.
    		// For example, a full-power stroke (len2 = 25600) gives a factor of 1.4, and a
    		// zero-length stroke gives 0.4.
    		float relError = (2.0f*(float) Math.random()-1.0f) * aimError * (0.4f+len2/25600.0f);
    		// The bias pushes the angle away from zero in the sign of the random error, so a
    		// non-flawless player is never exactly on line.
    		float errorAngle = (relError<0) ? relError-aimBias : relError+aimBias;
            strokeVector.Rotate2DInPlace(Utils.DegToRad(errorAngle));
    	}
    }
    
    /**
     * Searches small rotations of startVector, trying three cue-tip offsets, until the simulated
     * cue ball reaches targetPos. On success startVector is overwritten with the rotated direction
     * and that angle in radians is returned. Otherwise the result is 0 and startVector is
     * unchanged.
     */
    protected float CheckActualTrajectory(Vector2f startVector, int ballIdx, Vector2f targetPos)
    {
    	float retAng = 0;
    	
    	Vector2f startPos = aCoins[ballIdx].pos.Clone();
    	Vector2f tmpVec1 = new Vector2f();
        // The picked coin, collision vector setting, point collection and frame limit are all
        // shared simulation state. They are saved here and restored after the try block so that an
        // aiming probe leaves normal play untouched, even when the simulation throws.
        int oldPickedCoin = nPickedCoin;
        nPickedCoin = ballIdx;
        Settings.CollisionVector oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        collectTrajPts = false;
        int oldMaxTrajFrames = maxTrajFrames;
        // Caps each probe simulation at 100 frames to keep the search cheap.
        maxTrajFrames = 100;
        checkSpecificTrajPos = true;
        specificTrajPosReached = false;
        specificTrajPos.CopyOf(targetPos);
    	try
    	{
    		loop0:
    		for (int i=0; i<=2; i++)
    		{
    			switch (i)
    			{	// try 3 spin options
    				// Offsets appear to be on a 0..255 grid with 128 as centre, so 56 and 200 move
    				// the tip to either side along the first axis.
    				case 0: setCueTipImpactOffset(128, 128, true); break; // center hit
    				case 1: setCueTipImpactOffset(56, 128, true); break;
    				default: setCueTipImpactOffset(200, 128, true); break;
    			}
                float MAXTRIES = Utils.DegToRad(20);
                float aincr = Utils.DegToRad(0.2f);
                float ang = 0;
                int nTries=0;
                // search alternately on both sides of the start direction with growing steps
            	while (ang<=MAXTRIES)
                {
                    // The step is nTries*0.2 degrees with alternating sign, so the angle zigzags
                    // around the start direction: 0, +0.2, -0.2, +0.4, -0.4, ... The loop stops
                    // once ang exceeds 20 degrees. Because of the zigzag, the negative side is
                    // never bounded by that check.
                    ang += ((nTries&1)==0 ? -1 : 1)*nTries*aincr;
                    tmpVec1.CopyOf(startVector);
            		tmpVec1.Rotate2DInPlace(ang);
            		strokePt = startPos.add(tmpVec1);
                    CalculateTrajectory();
                    if (specificTrajPosReached)
                    {
                    	retAng = ang;
                        startVector.CopyOf(tmpVec1);
                    	break loop0; 
                    }
                    nTries ++;
                }
            }
    	}
    	catch (Exception e)
    	{
    		// Exceptions end the search and fall through to the state restore. A null message
    		// would throw again from here.
    		String msg = e.getMessage();
    		msg.length();
    	}
    	checkSpecificTrajPos = false;
    	specificTrajPosReached = false;
        maxTrajFrames = oldMaxTrajFrames;
        collectTrajPts = true;
        nPickedCoin = oldPickedCoin;
        Settings.eCurrentCollisionVector = oldCollisionVectorSettings;
    	return retAng;
    }
        
	@Override
	void Render3DOverlays(long ticks)
	{
		// The target ball preview is drawn only while aiming a stroke whose predicted first
		// collision is with a ball.
		if (State == GameState.eShootStriker && bStroke && nStrokeCollCoin>=0)
			DrawCoins(true);
	}
	
    void ApplyBallTextureTransform(int idx)
    {
    	// each ball occupies a 0.5 x 0.125 cell of the ball texture
    	float sIncr = 0.500f;
    	float tIncr = 0.125f;
   		gl.glLoadIdentity();
    	if (idx<8) 
    	{
    		// left half of the texture
    		gl.glTranslatef(sIncr, idx*tIncr, 0);
    		// A negative s scale mirrors the texture horizontally. The translate by sIncr makes
    		// the cell span s in [0, 0.5], row idx*0.125. For example, idx 3 maps to t in [0.375,
    		// 0.5].
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    	}
    	else 
    	{
    		// right half of the texture
       		gl.glTranslatef(2*sIncr, (idx-8)*tIncr, 0);
    		// Balls 8 and up take the same row layout in the right half, s in [0.5, 1].
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    	}
    } 
    void ApplyBallTextureTransformES2(int idx)
    {
    	// each ball occupies a 0.5 x 0.125 cell of the ball texture
    	float sIncr = 0.500f;
    	float tIncr = 0.125f;
    	if (idx<8) 
    	{
        	// The four values are scaleS, scaleT, offsetS, offsetT, matching the fixed-function
        	// path in ApplyBallTextureTransform.
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,idx*tIncr);  	// left half of the texture
    	}
    	else 
       	{
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr*2,(idx-8)*tIncr);  // right half of the texture
       	}
    }
    
    void DrawTargetBallES2(int idx)
    {
    	// RENDER - target ball view (3D image in tilted upwards view)
    	int bPixel, bSize, gapSize;
    	int cb, cd;
    	// The preview ball is 80 px on an 854 px long side, scaled to the screen. The viewport is
    	// stretched along the longer axis, so the projection does not squash the ball.
    	bSize = 80*Math.max(renderer.clientHeight,renderer.clientWidth)/854;
    	cd = bSize;
    	cb = bSize;
 	   	if (renderer.clientHeight > renderer.clientWidth) 
 	   		cb = renderer.clientHeight*bSize/renderer.clientWidth;
 	   	else
 	   		cd = renderer.clientWidth*bSize/renderer.clientHeight;
 		// Places the preview just below the top, beneath the left score panel when that panel is
 		// visible.
 		gapSize = ScorePanelLeft != null && ScorePanelLeft.getVisibility()==android.view.View.VISIBLE ? ScorePanelLeft.getHeight() : 0;
 		bPixel = (int)(renderer.clientHeight - gapSize - 5.0f*renderer.fContentScaleFactor);
        // Centres the enlarged viewport on the bSize square. The x offset may be negative.
        GLES20.glViewport(-(cd-bSize)/2, bPixel-(cb+bSize)/2, cd, cb);
        
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        // set up the model view matrix
 	   	// modified OpenGL 'LookAt'
        Shaders.pushModelView();
        MatrixF.setIdentityM(Shaders.mvMatrix.f);
    	float eyeY = 10.0f;
    	float eyeZ = 20.0f;
    	if (cd > cb) 
    	{
    		// In landscape the eye moves back in proportion, so the ball keeps the same apparent
    		// size.
    		eyeY = eyeY*cd/cb;
    		eyeZ = eyeZ*cd/cb;
    	}
    	Shaders.gluLookAt(
        		 0, eyeY, eyeZ, 	
        		 0, 0, 0, 	
        		 0, 1.0f, 0);
    	
    	// lighting
        float fvLightPosition[] = float4Factory.FetchInit(0, 1000, -1000, 0);
        Shaders.computeEyeSpaceLightDir(fvLightPosition);
    	GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);

    	// scale the target ball size
    	ApplyBallTextureTransformES2(idx);
    	
    	// Y flip combined with the flipped texture transform so the ball's numbered face appears
    	// upright.
    	MatrixF.scaleM(Shaders.mvMatrix.f, 1, -1.0f, 1);
    	Shaders.SetGamePieceMatrixUniforms();
    	
    	// draw the ball
       	aCoins[idx].Render(gl);
        Shaders.popModelView();
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);

       	// reset perspective and view
        GLES20.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);
    }
    
    void DrawTargetBall(int idx)
    {
    	// RENDER - target ball view (3D image in tilted upwards view)
    	int bPixel, bSize, gapSize;
    	int cb, cd;
    	bSize = 80*Math.max(renderer.clientHeight,renderer.clientWidth)/854;
    	cd = bSize;
    	cb = bSize;
 	   	if (renderer.clientHeight > renderer.clientWidth) 
 	   		cb = renderer.clientHeight*bSize/renderer.clientWidth;
 	   	else
 	   		cd = renderer.clientWidth*bSize/renderer.clientHeight;
 		gapSize = ScorePanelLeft != null && ScorePanelLeft.getVisibility()==android.view.View.VISIBLE ? ScorePanelLeft.getHeight() : 0;
 		bPixel = (int)(renderer.clientHeight - gapSize - 5.0f*renderer.fContentScaleFactor);
        gl.glViewport(-(cd-bSize)/2, bPixel-(cb+bSize)/2, cd, cb);
        
        gl.glDisable(GL10.GL_DEPTH_TEST);
        
        // set up the model view matrix
 	   	// modified OpenGL 'LookAt'
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    	float eyeY = 10.0f;
    	float eyeZ = 20.0f;
    	if (cd > cb) 
    	{
    		eyeY = eyeY*cd/cb;
    		eyeZ = eyeZ*cd/cb;
    	}
    	GLU.gluLookAt(gl,
        		 0, eyeY, eyeZ, 	
        		 0, 0, 0, 	
        		 0, 1.0f, 0);
    	
    	// lighting
        float fvLightPosition[] = float4Factory.FetchInit(0, 1, -1, 0);
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, fvLightPosition, 0);
    	// Returns the one float4 fetched just above to the factory. The ES2 path has no matching
    	// release.
    	float4Factory.Release(1);

    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	// scale the target ball size
    	ApplyBallTextureTransform(idx);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glScalef(1.0f, -1.0f, 1.0f);
    	
    	// draw the ball
       	aCoins[idx].Render(gl);
    	
        gl.glPopMatrix();
    	gl.glEnable(GL10.GL_DEPTH_TEST);

       	// reset perspective and view
        gl.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);
    }
    
    
    void DrawCoinsES2(boolean collTargetOnly)
    {
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
		GLES20.glUseProgram(Shaders.gamePieceShader.program);
		renderer.SetInverseCameraMatrix(); // for reflections
	   	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
    	// use cube map texture unit 1
    	GLES20.glUniform1i(Shaders.gamePieceShader.samplerCubeMapUniform, 1);
    	// use ball texture in texture unit 0
    	GLES20.glUniform1i(Shaders.gamePieceShader.samplerUniform, 0);
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);	// activate texture unit 1 for reflection map
       	// The preview ball and the no-reflection setting bind cube map 0, which turns reflections
       	// off.
       	GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, (collTargetOnly ? 0 : (Settings.ballReflections ? SkyBox.cubeMapTextureID : 0)));
    	boolean canUseVBO = Settings.useVBOs && PoolBall.vboInfo!=null;
		if (canUseVBO)
		{
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offV());
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexNormalAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offN());
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.textureCoordAttribute,  2, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offT());
		}
		else
		{
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.verticesBuf);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexNormalAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.normalsBuf);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.textureCoordAttribute, 2, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.texCoordsBuf);
		}
    	// use first texture unit for ball texture
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	// The cue ball's texture index is used for all balls, which implies every ball shares one
    	// atlas texture.
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[cueBallIdx].textureIdx]);
    	// setup for ball rendering
        if (collTargetOnly)
        {
        	// let's try lighter ambient for target ball
	    	GLES20.glUniform3f(Shaders.gamePieceShader.ambientColorUniform, 0.36f, 0.36f, 0.36f);

        	int collIdx = nStrokeCollCoin;
			if (collIdx != cueBallIdx)
		        DrawTargetBallES2(collIdx);
        }
        else // render all the balls
        {
        	GLES20.glUniform3f(Shaders.gamePieceShader.ambientColorUniform, 0.32f, 0.32f, 0.32f);
            float fvLightPosition[] = Settings.lightPosDefault;
	        Shaders.computeEyeSpaceLightDir(fvLightPosition);
	    	GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0); 
			// The index data is bound from the same buffer object as the vertex data.
			if (canUseVBO) GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        	DrawBallsES2();
        }
        // cleanup
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
		GLES20.glUseProgram(Shaders.sceneShader.program);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    }
    
    @Override
    void DrawCoins(boolean collTargetOnly)
    {
    	if (Settings.usingGLES2)
    	{
        	DrawCoinsES2(collTargetOnly);
    	}
    	else
    	{
	    	boolean canUseVBO = Settings.useVBOs && PoolBall.vboInfo!=null;
	    	gl.glEnable(GL10.GL_LIGHTING);
	    	gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			if (canUseVBO)
			{
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	        	gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, PoolBall.vboInfo.offV());
	        	gl11.glNormalPointer(GL11.GL_FLOAT, 0, PoolBall.vboInfo.offN());		
			}
			else
			{
	        	gl.glVertexPointer(3, GL11.GL_FLOAT, 0, PoolBall.mesh.verticesBuf);
	        	gl.glNormalPointer(GL11.GL_FLOAT, 0, PoolBall.mesh.normalsBuf); 
			}
	        // A texture ID of 0 means no ball texture is loaded, so texturing is turned off and
	        // restored at the end.
	        if (Coin.coinTexIDs[0] != 0)
	        {
		        if (canUseVBO)
		        	gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, PoolBall.vboInfo.offT());
		        else
		        	gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, PoolBall.mesh.texCoordsBuf); 
			   	gl.glBindTexture(GL10.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[cueBallIdx].textureIdx]);
	        }
	        else
	        	gl.glDisable(GL10.GL_TEXTURE_2D);
	        
	        if (collTargetOnly)
	        {
	        	int collIdx = nStrokeCollCoin;
				if (collIdx != cueBallIdx)
					DrawTargetBall(collIdx);
	        }
	        else
	        {
	        	// Reflections need cube map support and a second texture unit. Hardware
	        	// reflection-map texgen is preferred, with the simulated path otherwise.
	        	if (Settings.ballReflections && renderer.supportsCubeMap && renderer.maxTexUnits > 1)
	            {
	            	if (renderer.supportsReflectionMapGen)
	            		DrawBallsCubeMap();
	            	else
	            		DrawBallsCubeMapSimul();
	            }
	            else
	            {
					if (canUseVBO) gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	            	DrawBalls();
	            }
	        }
			if (canUseVBO)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		    	// Resets the texture matrix changed by the ball draws, so later textured drawing
		    	// is not offset or mirrored.
		    	gl.glMatrixMode(GL10.GL_TEXTURE);
		    	gl.glLoadIdentity();
				gl.glTranslatef(0, 0, 0);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
			if (Coin.coinTexIDs[0] == 0)
				gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
    	}
    }
    
    protected void DrawBallsES2()
    {
    	float sIncr = 0.500f; // left side of texture
    	float sIncr2 = 1.000f;
    	float tIncr = 0.125f;
    	// The cue ball samples a thin strip at t = 1/64 of the first column, 1/64 high. Its
    	// non-training look comes from that strip.
    	float tIncr0 = 1/64f; // we want 'bottom' of texture
    	
    	// cue ball texture
    	if (Settings.trainingCueBall)
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,0);
    	else
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr0,sIncr,tIncr0);
    	aCoins[cueBallIdx].Render(gl, false, true);
    	
    	// Index 0 is the cue ball, drawn above. Balls 1-7 use the left column and 8 and up the
    	// right. This assumes cueBallIdx is 0 and that MAXCOINS is at most 16 so the rows stay
    	// inside the atlas.
    	for (int i=1; i<MAXCOINS; i++) 
    	{
       	   	// note: OpenGL 2.0+ obsoletes the texture matrix, so we'll use shaders to implement the tex transform matrix
    		if (i<8) GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,(i)*tIncr);
        	else GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr2,(i-8)*tIncr);
        	aCoins[i].Render(gl, false, true);
    	}
    }

    protected void DrawBalls()
    {
    	float sIncr = 0.500f; // left side of texture
    	float sIncr2 = 1.000f;
    	float tIncr = 0.125f;
    	float tIncr0 = 1/64f; // we want 'bottom' of texture

    	// cue ball texture
    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	if (Settings.trainingCueBall)
    	{
			gl.glTranslatef(sIncr, 0, 0);
			gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale		
    	}
    	else
    	{
			gl.glTranslatef(sIncr, tIncr0, 0);
			gl.glScalef(-sIncr, tIncr0, 1.0f);  // Scale		
    	}
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	aCoins[cueBallIdx].Render(gl, false, true);
    	
    	for (int i=1; i<MAXCOINS; i++) 
    	{
    		gl.glMatrixMode(GL10.GL_TEXTURE);
    		gl.glLoadIdentity();
    		if (i<8) gl.glTranslatef(sIncr, (i)*tIncr, 0);
    		else gl.glTranslatef(sIncr2, (i-8)*tIncr, 0);
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    		gl.glMatrixMode(GL10.GL_MODELVIEW);
    		aCoins[i].Render(gl, false, true);
    	}
    }
    
    protected void DrawBallsCubeMap()
    {
       	// set up texture unit 1 with the reflection map
       	gl.glActiveTexture(GL10.GL_TEXTURE1);
       	gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
       	gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		((GL11ExtensionPack)gl).glTexGeni(GL11ExtensionPack.GL_TEXTURE_GEN_STR, GL11ExtensionPack.GL_TEXTURE_GEN_MODE, GL11ExtensionPack.GL_REFLECTION_MAP);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
		// GL_ADD adds the reflection colour on top of the ball texture from unit 0.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
    	gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		// Undoes the camera rotation in the texture matrix, so the generated reflection vectors
		// stay fixed to the world rather than to the view.
		gl.glRotatef(-renderer.fCameraRotX, renderer.cubeMapPitchAxis[0], renderer.cubeMapPitchAxis[1], renderer.cubeMapPitchAxis[2]);
		gl.glRotatef(-renderer.fCameraRotY-renderer.lookAtAng, 0, 1, 0);
       	// now re-spec the 1st texture unit and draw the balls
       	gl.glActiveTexture(GL10.GL_TEXTURE0);
		if (Settings.useVBOs && PoolBall.vboInfo!=null) gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
		DrawBalls();
		// switch off tex unit 1 settings
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
		// reset active texture unit to first
		gl.glActiveTexture(GL10.GL_TEXTURE0);
    }
}
