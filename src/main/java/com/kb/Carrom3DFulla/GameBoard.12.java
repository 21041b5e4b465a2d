package com.kb.Carrom3DFulla;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

abstract public class GameBoard {
	public static boolean networkPlay = true;

	enum GameState
	{
		
		eInitializeBoard,
		
		eAssignNextPlayer,
		eArrangeForOpeningShot,
		
		ePositionStriker,
		eShootStriker,
			eBeginStroke,
			eStrokeStarted,
			eStrokeFinished,
		
		eContinueBoard,
		eBoardOver,
		eNextBoard,
		
		eGameOver,
		eNextGame,
		
		eReplayMode,
		
		ePositionCoin,
		eMarshalCoin,
		
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive,
		
		eAutoPlayQuery,
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		
		eAutoPlayFailed,
		
		eBoardOverResumed,
	};

	static Mesh cueMesh = GeneralCueGeometry.CreateMesh();

	protected GL10	gl = null;
	protected GL11 gl11 = null;
	protected Context context = null;
	
	public Player[]	arrPlayers	= new Player[6];
	public Team[] 	arrTeams		= new Team[3];
	protected int   nCurPlayer	= -1;
	boolean bSMReplay = false;

	protected VBOInfo[]	vboInfoArr	= new VBOInfo[4];		
	
	public int				MAXCOINS	= 0;
	public Coin[] 	aCoins 		= new Coin[24];
	
	long shotBeginTick;
	boolean shotTimedOut;
	protected Settings.CollisionVector			lastShotAimingLine;
	protected int firstCollIdx;
	protected int maxTrajFrames;
	protected int maxTrajCoinColls;
	protected int maxTrajWallColls;
	
	protected FloatBuffer trajPts1;
	protected FloatBuffer trajPts2;

	protected int targetCueTilt;
	protected int cueTilt;
	protected float fCueTilt;
	protected float cueTiltCos;
	protected float cueTiltSin;

	// Cue tip impact offset on the tip sphere and its packed 8+8 bit form
	float cueTipA;
	float cueTipB;
	float cueTipC;
	int cueTipAB;
	
	abstract void		UpdateCoinPositions(int elapsed);
	abstract boolean	PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float  offAxisDist);
	abstract void		CheckCoinWallCollision(int coinIndex);
	abstract void 		DropCoin(boolean atBaseLine, float strikerX, float strikerAngle);
	abstract void		ResolveCoinWallCollision();
	abstract void		MoveCoin(MotionEvent me, Vector3f rayStartPos, Vector3f rayDirection, float baseAngleY, float lineAngleY, Vector2fFactory v2fFactory);

	abstract void RotateTableColors();
	abstract void UpdateBoardSkin();

	
	float GetRaySegmentShortestDist(Vector3f rayPt, Vector3f rayDir, Vector3f segPtA, Vector3f segPtB, Vector3f nearestPoint, Vector3fFactory v3fFactory)
	{
		float d;
		
		Vector3f segDir  = v3fFactory.Fetch();
		Vector3f segN  = v3fFactory.Fetch();
		Vector3f V1 = v3fFactory.Fetch();
		Vector3f v2 = v3fFactory.Fetch();
		
		
		// segDir becomes the unit direction from segPtA to segPtB; segN is the common normal of
		// the segment and the ray.
		segPtB.sub(segDir, segPtA).NormalizeInPlace();
		segDir.Cross(segN, rayDir);
		segPtA.sub(V1, rayPt);
		
		float d1 = segN.Length();
		// A zero normal means the ray and segment are parallel, so the distance is taken from
		// segPtA to the ray line.
		if(d1 == 0)
		{
			d = V1.Cross(v2, rayDir).Length();
			nearestPoint.CopyOf(segPtA);
		}
		else
		{
			segN.mulInPlace(1.0f/d1);
			d = V1.Dot(segN);
			rayPt.add(v2, segN.mulInPlace(d));
			// Solves in the XY plane for the ray parameter t at the point nearest the segment
			// line; N is the 2D cross of the two directions.
			float di = segDir.y * segPtA.x - segDir.x * segPtA.y;
			float d2 = segDir.y * v2.x - segDir.x * v2.y;
			float N = segDir.y * rayDir.x - segDir.x * rayDir.y;					
			float t = (di - d2)/N;
			
			v2.addInPlace(rayDir.mul(V1, t));
			nearestPoint.CopyOf(v2);

			// The signed distance along the normal is made positive before it is combined with the
			// overshoot past an end.
			if(d < 0)
				d = -d;
			
			v2.sub(V1, segPtA);
			d2 = V1.Dot(segDir);
			// A negative projection means the nearest point lies before segPtA, so the
			// along-segment gap is added by Pythagoras.
			if(d2 < 0)
				d = Utils.sqrtf(d2 * d2 + d * d);
			else
			{
				segPtB.sub(V1, segPtA);
				// d2 becomes the overshoot past segPtB along segDir; only a positive value adds to
				// the distance.
				d2 -= V1.Dot(segDir);
				if(d2 > 0)
					d = Utils.sqrtf(d2 * d2 + d * d);
			}
		}
		
		// Returns the four temporary vectors fetched at the start; the count must match the number
		// of Fetch calls.
		v3fFactory.Release(4);
		return d;
	}
	
	void RenderShadows()
	{
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);

    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.texCoordsBuf);
    	
    	gl.glEnable(GL10.GL_BLEND);
    	// Multiplicative blend (dst * src) darkens the board under each shadow quad without
    	// writing depth.
    	gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
    	
		gl.glPushMatrix();
		gl.glColor4f(1, 1, 1, 1);
		gl.glMultMatrixf(SkyBox.squishMat0.f, 0);

		// Only coins that are on the board or being repositioned cast shadows.
		for(int ci = 0; ci < MAXCOINS; ++ci)
			if(aCoins[ci].eActive == Coin.Status.Active || aCoins[ci].eActive == Coin.Status.RePosition)
			{
	    		gl.glPushMatrix();
				// Shadows are drawn at height 4 plus the coin's own offset; the Y scale of 0
				// flattens the quad onto the board.
				gl.glTranslatef(aCoins[ci].pos.x, (4 + aCoins[ci].shadowOffset), aCoins[ci].pos.y);
				gl.glScalef(aCoins[ci].GetRadius() * SkyBox.squishScaleX, 0, aCoins[ci].GetRadius() * SkyBox.squishScaleZ);

				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}

		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);

		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	void RenderShadowsES2()
	{
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
    	
    	GLES20.glEnable(GLES20.GL_BLEND);
    	GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);

    	// Set the color value for the scene
    	GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1,1,1,1);

    	// Client-side arrays are used below, so any bound buffers must be unbound first or the
    	// pointers would be read as offsets.
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); 
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

    	GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.verticesBuf);
    	GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.texCoordsBuf);

    	Shaders.pushModelView();
    	{
    		MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, SkyBox.squishMat0.f);

    		for(int ci = 0; ci < MAXCOINS; ++ci)
    			if(aCoins[ci].eActive == Coin.Status.Active || aCoins[ci].eActive == Coin.Status.RePosition)
    			{
    				Shaders.pushModelView();
    				{
    					MatrixF.translateM(Shaders.mvMatrix.f, aCoins[ci].pos.x, (4 + aCoins[ci].shadowOffset), aCoins[ci].pos.y);
    					MatrixF.scaleM(Shaders.mvMatrix.f, aCoins[ci].GetRadius() * SkyBox.squishScaleX, 0, aCoins[ci].GetRadius() * SkyBox.squishScaleZ);

    					Shaders.SetSceneMatrixUniforms();
    					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    				}
    				Shaders.popModelView();
    			}
    	}
    	Shaders.popModelView();

		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	void RenderComponent(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{		
		VBOInfo vboInfo = null;
		boolean useVBOs = false;
		// Falls back to client-side arrays when VBOs are off, the index is -1 or that slot was
		// never created.
		if(VBOstartIdx != -1 && Settings.useVBOs)
		{
			vboInfo = vboInfoArr[VBOstartIdx];
			if(vboInfo != null)
				useVBOs = true;
		}

		if(useVBOs)
		{
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);

			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, vboInfo.offV());

			if(useNormals)
				gl11.glNormalPointer(GL10.GL_FLOAT, 0, vboInfo.offN());

			if(hasTex)
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vboInfo.offT());

			// The same buffer object holds both vertex data and face indices, addressed by the
			// offV/offN/offT/offF offsets.
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, vboInfo.offF());
			// Unbinding afterwards keeps later client-side draws from being read as buffer
			// offsets.
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);

			if(useNormals)
				gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);

			if(hasTex)
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);

			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}

	void RenderComponentES2(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{		
		VBOInfo vboInfo = null;
		boolean useVBOs = false;
		if(VBOstartIdx != -1 && Settings.useVBOs)
		{
			vboInfo = vboInfoArr[VBOstartIdx];
			if(vboInfo != null)
				useVBOs = true;
		}

		if(useVBOs)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboInfo.VBOs[0]); 

			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, vboInfo.offV());
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, vboInfo.offT());

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]); 

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, vboInfo.offF());
		}
		else
		{
	    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); 
	    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}
	
	abstract void InitVBOs();
	void InitBoardVBOs(Mesh meshBoard, Mesh meshBorder)
	{
		vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, meshBoard);
		vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, meshBorder);
		vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, cueMesh);		
	}
	
	abstract boolean CreateCoinTextures();
	abstract void RenderBoard();	
	abstract void RenderBorder(boolean forCarrom);
	
	protected boolean GetRayPlaneIntersection(Vector3f P0, Vector3f Pdir, Vector3f Nplane, float Dplane, Vector3f	intersectPt)
	{
		float fNdotP = Nplane.Dot(Pdir);
		// Only rays heading into the plane's front face count; parallel rays or rays moving away
		// return false.
		if(fNdotP >= 0)
			return false;
		
		float fNdotO = Nplane.Dot(P0);
		float d = -(fNdotO + Dplane)/fNdotP;
		
		// Intersections at or behind the ray origin are rejected.
		if(d <= 0)
			return false;
		
		intersectPt.x = P0.x + d * Pdir.x;
		intersectPt.y = P0.y + d * Pdir.y;
		intersectPt.z = P0.z + d * Pdir.z;		
		return true;
	}
	
	abstract boolean InitializeBoardDetails();
	abstract boolean InitializePlayers();
	abstract void InitializeWalls();
	
	abstract void AssignNextPlayer(boolean changingState);
	abstract void ReinitCoinVBOs();
	abstract void CreateCoins();
	abstract String GetGameSvrBoardType();
	protected static GameServerClient gsvrClient = null;
	
	void ResumeNextPlayer()
	{
		shotTimedOut = false;
		// In network play the turn goes to the network state regardless of who is the current
		// player.
		if(networkPlay)
			SetState(GameState.eNetworkPlayerActive);
		else
		{
			if(arrPlayers[nCurPlayer].bComputer)
				SetState(GameState.eAutoPlayBegin);
			else
			{
				SetDefaultNextPlayerState();
			}
		}
		firstCollIdx = -1;
	}
	
	void SetDefaultNextPlayerState()
	{
		SetState(GameState.ePositionStriker);
		// Starts the shot timer for a local human turn.
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}
	
	void DoOnExitStuff()
	{
		if(IsPlayingNetworkOpponent())
		{
			UpdateCashValue(0, true, false);
			GameSelection.UpdateStats(0, 0, 1);
		}
	}
	
	void UpdateCashValue(int points)
	{
		UpdateCashValue(points, false, false);
	}
	
	void UpdateCashValue(int points, boolean bAbandon, boolean bCountedAsVictory)
	{
		if(bSMReplay)
			return;
		
		// Cash changes only in PoolDrill or when playing against an opponent other than Self, and
		// never during a replay.
		if(GameSelection.boardType == GameSelection.BoardType.PoolDrill || GameSelection.opponent != GameSelection.Opponent.Self)
		{
			int iDiff  = 0;
			boolean localPlayer = false;
			if(bAbandon)
			{
				if(gsvrClient != null && gsvrClient.myPlayerID >= 0)
				{
					iDiff = arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash;
					// Abandoning costs the player's in-game cash plus 100, or just 100 when that
					// cash is negative, e.g. 250 gives -350.
					if(iDiff < 0)
						iDiff = -100;
					else
						iDiff = -iDiff - 100;

					localPlayer = true;

				}
			}
			else if(bCountedAsVictory)
			{
				if(gsvrClient != null && gsvrClient.myPlayerID >= 0)
				{
					// Assumes two players with ids 0 and 1; the winner gains the opponent's cash
					// plus 100, or 100 when it is negative.
					iDiff = arrTeams[arrPlayers[1 - gsvrClient.myPlayerID].nTeamIdx].inGameCash;
					if(iDiff < 0)
						iDiff = 100;
					else
						iDiff = iDiff + 100;

					arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash += iDiff;
					localPlayer = true;
				}
			}
			else
			{
				iDiff = points;
				// The payout multiplier depends on the last aiming line: Thick 15, Thin 3, Triple
				// 30, Foul 45, otherwise 1.
				switch(lastShotAimingLine)
				{
				case Thick_Line:
					iDiff = 15 * points;
					break;

				case Thin_Line:
					iDiff = 3 * points;
					break;

				case Triple:
					iDiff = points * 30;
					break;

				case Foul:
					iDiff = points * 45;
					break;

				case Normal:
				default:
					break;
				}

				arrTeams[arrPlayers[nCurPlayer].nTeamIdx].inGameCash += iDiff;
				localPlayer = isSelfPlayer();
			}
			
			// XXX: add this cash difference to player's account.
			if(localPlayer)
			{
				switch(GameSelection.boardType)
				{
				case CaromBilliards:
					GameSelection.statsCaromBilliards.cash += iDiff;
					break;

				case OnePocket:
					GameSelection.statsOnePocket.cash += iDiff;
					break;

				case SquareCarrom:
					GameSelection.statsSquareCarrom.cash += iDiff;
					break;

				case HexCarrom:
					GameSelection.statsHexCarrom.cash += iDiff;
					break;

				case RoundCarrom:
					GameSelection.statsRoundCarrom.cash += iDiff;
					break;

				case Crokinole:
					GameSelection.statsCrokinole.cash += iDiff;
					break;
					
				case PoolStraight:
					GameSelection.statsPoolStraight.cash += iDiff;
					break;

				case PoolDrill:
					GameSelection.statsPoolDrill.cash += iDiff;
					break;

				case PoolUS9:
					GameSelection.statsPoolUS9.cash += iDiff;
					break;

				case PoolUS3:
					GameSelection.statsPoolUS3.cash += iDiff;
					break;

				case PoolUS6:
					GameSelection.statsPoolUS6.cash += iDiff;
					break;

				case PoolUS8:
					GameSelection.statsPoolUS8.cash += iDiff;
					break;

				case PoolUS10:
					GameSelection.statsPoolUS10.cash += iDiff;
					break;

				case PoolUK8:
					GameSelection.statsPoolUK8.cash += iDiff;
					break;

				case Snooker:
					GameSelection.statsSnooker.cash += iDiff;
					break;

				case Snooker6Red:
					GameSelection.statsSnooker6.cash += iDiff;
					break;
					
				case Snooker10Red:
					GameSelection.statsSnooker10.cash += iDiff;
					break;

				default:
					break;
				}
			}
		}
	}

	void Dummy()
	{}
	
	protected void TrackCoinCollisions()
	{}
	
	void ChooseDisplayView()
	{
		if(renderer != null)
			renderer.DisplayOptimumView();
	}
	
	protected void SetNextCameraTarget(){}
	
	public Carrom3DRenderer renderer;
	
	boolean isSelfPlayer()
	{
		// String identity comparison; matches only when GetPlayerName returns the same interned
		// literal.
		return (GameSelection.opponent == GameSelection.Opponent.Self || GetPlayerName(nCurPlayer) == "您");
	}
	
	void SyncRackConfig(String rackName)
	{}
	
	void UpdateCalledObjects(int calledObjects)
	{
		// Only the low three bits of calledObjects select the aiming line.
		lastShotAimingLine = Settings.CollisionVector.fromVec(calledObjects & 7);
	}

	protected int GetCalledObjects()
	{
		return lastShotAimingLine.getVec();
	}
	
	protected void setCueTiltF(float f, boolean bCurrAndTarget)
	{
		// Converts degrees to the 16-bit tilt scale, e.g. 45.0f gives (int)(65535*45/90) = 32767;
		// values outside 0..90 wrap after the mask in setCueTilt.
		setCueTilt((int)(65535 * f/90.0f), bCurrAndTarget);
	}
	
	void LimitCueSpinForTilt(float cueTilt)
	{}
	
	public boolean HasPenaltyForNetworkExit()
	{
		return true;
	}
	
	void NotifyAIThinking()
	{}
	
	void NotifyAIDoneThinking()
	{}
	
	protected void setCueTilt(int tilt, boolean bCurrAndTarget)
	{
		// Masking to 16 bits keeps the tilt in the range that getCueSpinAndTilt packs into the
		// upper half of an int.
		tilt &= 0xFFFF;
		if(bCurrAndTarget)
		{
			targetCueTilt = tilt;
		}
		cueTilt = tilt;
		// Tilt is kept as a 16-bit fraction of 90 degrees: 0 maps to 0 degrees and 65535 to 90, so
		// 32768 gives about 45.0 degrees.
		fCueTilt = 90.0f * cueTilt / 65535.0f;
 		cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
		cueTiltSin = Utils.sinf(Utils.DegToRad(fCueTilt));
	}
	
	protected int getCueSpinAndTilt()
	{
		// Packed layout: tilt in bits 16..31, tip offset A in bits 8..15 and B in bits 0..7, the
		// inverse of setCueSpinAndTilt.
		return (cueTilt << 16) + (cueTipAB & 0xFFFF);
	}

	protected void setCueSpinAndTilt(int packed)
	{
		// Unsigned shift so a tilt with bit 15 set does not come back negative.
		int iCueTilt = (packed >>> 16);		
		cueTipAB = (packed & 0xFFFF);

		setCueTilt(iCueTilt, false);
		// The unpacked offset is re-limited, so a packed value outside the allowed circle is
		// pulled back onto it.
		setCueTipImpactOffset((cueTipAB >> 8) & 0xFF, (cueTipAB & 0xFF), true);
	}
	
	abstract void setCueTipImpactOffset(int vX, int vY, boolean bLimit);
	
	protected void setCueTipImpactOffset(int vX, int vY, boolean bLimit, float radius)
	{
		vX &= 0xFF;
		vY &= 0xFF;
		
		// Offsets are stored biased by 128 so 0..255 maps to -128..127 around the tip centre.
		vX -= 128;
		vY -= 128;
		// The limit circle has radius 0.8 * 127.5 = 102 units, so squareLim is 10404.
		float squareLim = (0.8f * 127.5f * 1.0f);
		squareLim *= squareLim;
		if(vX * vX + vY * vY > squareLim)
		{
			// With bLimit the Y offset is recomputed to sit on the circle; otherwise the X offset
			// is, keeping the other axis as given.
			if(bLimit)
			{
				int sign = (vY >= 0) ? 1 : -1;
				vY = sign * (int)(Utils.sqrtf(squareLim - vX * vX));
			}				
			else
			{
				int sign = (vX >= 0) ? 1 : -1;
				vX = sign * (int)(Utils.sqrtf(squareLim - vY * vY));
			}
		}
		
		vX += 128;
		vY += 128;
		
		cueTipAB = (vX << 8) + vY;

		// Scales the offset into tip units; cueTipC is the height on the sphere, which stays real
		// because the offset is limited to 0.8 of the radius.
		cueTipA = (vX - 128) * radius/ 128.0f;
		cueTipB = (vY - 128) * radius/ 128.0f;
		cueTipC = Utils.sqrtf(radius * radius - cueTipA * cueTipA - cueTipB * cueTipB);
	}
	
	abstract void RotateTableBorders();
	
	void UninitVBOs()
	{
		// Under GLES1 without a GL11 context there are no VBOs to free; every slot is cleared to
		// null otherwise.
		if(!Settings.usingGLES2 && gl11 == null)
			return;

		for(int i = 0; i < vboInfoArr.length; ++i)
		{
			if(vboInfoArr[i] != null)
				vboInfoArr[i].UninitVBOs(gl11);
			vboInfoArr[i] = null;
		}
	}
	
	void SetTrajectoryConfig(int maxFrames, int maxWallColls, int maxCoinColls)
	{
		maxTrajFrames = maxFrames;
		maxTrajCoinColls = maxCoinColls;
		maxTrajWallColls = maxWallColls;
		// Holds maxFrames + 2 points of 3 floats at 4 bytes each.
		trajPts1 = ByteBuffer.allocateDirect((maxTrajFrames + 2) * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Holds two 3-float points per coin collision.
		trajPts2 = ByteBuffer.allocateDirect((maxTrajCoinColls) * 2 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	void SwitchScenery()
	{
		Settings.eScenery = Settings.eScenery.getNextScenery();
		SkyBox.CreateTexture(gl, context, renderer.supportsCubeMap, renderer.supportsVBOs);		
	}
	
	void ChangeTableSize(int units)
	{}

	abstract Vector2f GetBaseLinePosition(Vector2f out);
	abstract void initOptimumView(int viewOffset);
	abstract boolean ComputeAutoplayerStroke(Vector2f[] listPoints);
	abstract void DrawCoins(boolean translucentCoins);
	abstract void setupCameraTilts();
	
	abstract int GetReboundPoints(Vector2f initPos, Vector2f finalPos, Vector2f[] reboundOut, Vector2f[] reboundIn, int MAXREBOUNDS);
}
