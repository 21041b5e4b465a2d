package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameBoard {
	
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	protected CueStickAcceleration cueStickAccel = new CueStickAcceleration();
	
	protected GL10 gl = null;           // This is handle to OpenGL
	public GameState State = GameState.eInitializeBoard;
	public Player [] arrPlayers = new Player [6];
	public Team [] arrTeams = new Team [3];
	public int nNumPlayers = 0;
	public int nNumTeams = 0;
	protected int nCurPlayer = -1;
	protected VBOInfo [] vboInfoArr = new VBOInfo [4];
	
	public int MAXCOINS = 0;
	public Coin [] aCoins = new Coin[24];
	public int nCoinsPocketed = 0;
	public int [] aReposCoins = new int [24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;
	public Vector2f [] autoPlayPoints = new Vector2f [10];
	public int autoPlayPointCount = 0;
	public boolean autoPlayerBlindStroke = false;
	public boolean slowMotion = false;
	public float initOpeningShotAngle;
	public int nPickedCoin;
	public float tc; 
	float coinGap;
	protected int firstCollIdx;
	
	protected int wallCollBits;
	
	protected Vector2f trajStartPos;

	protected Vector2fFactory vector2fFactory;

	public Carrom3DRenderer renderer;

	enum GameState {	// Game State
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
		eNetworkPlayerActive, // current team is controlled by a player on the network
		eAutoPlayQuery, // asks the player whether he wants to see good positions/angles to shoot from
		eAutoPlayDisplayPoints, // show pointers to good strking positions
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed
	};
	
	enum QUEEN_STATUS {
		NOTPOCKETED,
		POCKETED,
		NEEDSCOVER
	};

	protected void ClearPocketedCoins() {
		// The striker (index 0) has no rack slot; it only goes back on the board.
		if ( aCoins[0].eActive == Coin.Status.InPocket )
			aCoins[0].SetActive(Coin.Status.RePosition);
		if ( nCoinsPocketed > 0 ) {
			for ( int i=0; i<nNumTeams; i++ ) {
				float xpos = arrTeams[i].CoinRackPos.x;
				float ypos = arrTeams[i].CoinRackPos.y;
				// A team that holds the queen gets the queen in its first rack slot, and its own
				// coins start one increment further on.
				if ( arrTeams[i].eQueenPocketed != QUEEN_STATUS.NOTPOCKETED ) {
					if ( aCoins[1].eActive == Coin.Status.InPocket ) // Move the queen to coin rack, only after checking the coin has actually been pocketed!
						AddMarshalCoin(1, xpos, ypos, Coin.Status.Inactive );
					else // Just reposition the queen (setting its pos is enough), since it is still in the coin rack area!
						aCoins[1].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
				for ( int j=0; j<arrTeams[i].nCoinCnt; j++ ) {
					int idx = arrTeams[i].nCoinsArray[j];
					if ( aCoins[idx].eActive == Coin.Status.InPocket ) // Move the coin to coin rack, only after checking the coin has actually been pocketed!
						AddMarshalCoin(idx, xpos, ypos, Coin.Status.Inactive );
					else // Just reposition the coin (setting its pos is enough), since it is still in the coin rack area!
						aCoins[idx].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
			}
			// Any coin still in a pocket after the racking pass above is marked inactive.
			for ( int i=1; i<MAXCOINS; i++ ) {
				if ( aCoins[i].eActive == Coin.Status.InPocket )
					aCoins[i].SetActive(Coin.Status.Inactive);
			}
			nCoinsPocketed = 0;
		}
	}
	
	protected void CopyCoinArray(Coin [] pSrc, Coin [] pDst, int cnt) {
		for ( int i=0; i<cnt; i++ ) 
			pDst[i].CopyOf(pSrc[i]);
	}
	
	protected void SwapCoinArray(Coin [] pArr1, Coin [] pArr2, int cnt) {
		for ( int i=0; i<cnt; i++ ) {
			Coin p = pArr1[i];
			pArr1[i] = pArr2[i];
			pArr2[i] = p;
		}
	}

	/**
	 * Wraps around to 0 after the last player; with nCurPlayer at -1 this gives player 0.
	 */
	protected int GetNextPlayer() {
		return (nCurPlayer + 1 >= nNumPlayers) ? 0 : nCurPlayer + 1;
	}
	
	protected int GetPrevPlayer() {
		// Wraps to the last player when nCurPlayer is 0 or the initial -1.
		return (nCurPlayer <= 0) ? nNumPlayers - 1 : nCurPlayer - 1;
	}
	
	void PlaceCoinOnBoard(int nCurCaptureCoin, int i) {
	}
	
	boolean IsCoinBeingRepositioned(int idx) {
		for ( int i=0; i<nReposCnt; i++ ) {
			if ( aReposCoins[i] == idx )
				return true;
		}
		return false;
	}

	void AddToReposArray(int idx) {
		// No bound check: it relies on at most 24 coins being added between ClearReposArray calls.
		aReposCoins[nReposCnt++] = idx;
	}
	
	void ClearReposArray() {
		nReposCnt = 0;
		nReposIdx = -1;
	}
	
	void AutoPlayStroke() {
		if ( networkPlay ) {
			SetStatusMsg("联机对战时自动击球功能将被禁止", 0);
		} else if ( State == GameState.ePositionStriker || State == GameState.eAutoPlayDisplayPoints ) {
			SetState(GameState.eAutoPlayBegin);
		}
	}

	void QueryAutoPlay() {
		autoPlayPointCount = 0;
		if ( State == GameState.eAutoPlayDisplayPoints ) {
			SetState(GameState.ePositionStriker);
		} else if ( State == GameState.ePositionStriker ) {
			SetState(GameState.eAutoPlayQuery);
		}
	}
	
	void ToggleSlowMotion() {
		if ( !networkPlay ) {
			slowMotion = !slowMotion;
			SetStatusMsg(slowMotion ? "慢动作开启" : "慢动作禁用", 0);
		} else {
			slowMotion = false;
			tc = 1.0f;
			SetStatusMsg("在线游戏时无法切换到慢动作模式", 1);
		}
	}
	
	boolean birdsEyeView;
	float birdsEyeViewRot;
	void ToggleBirdsEyeView() {
		birdsEyeView = !birdsEyeView;
		ShowBirdsEyeViewBtn(true);
		// The camera Y rotation is saved before switching so that leaving the overview can bring
		// it back.
		if ( birdsEyeView ) { // Save current rot Y value to go back later!
			birdsEyeViewRot = renderer.fCameraRotY;
			ToBirdsEyeViewCam();
			SetStatusMsg("自由视角", 0, true);
		} else {
			FromBirdsEyeViewCam();
			SetStatusMsg("第一人称视角", 0, true);
		}
	}
	
	void ToBirdsEyeViewCam() {
	}
	
	void FromBirdsEyeViewCam() {
	}
	
	protected boolean concededByMe;
	protected boolean isConceding;
	void ConcedeGameFromUI() {
		renderer.AddUserCommand(UserCommandType.ConcedeGame);
	}
	
	void ConcedeGame() {
		int winner = 0;
		// Against another player the winner is player 1 unless player 1 is named "You"; in a game
		// against self, the team of the other of the two players gets the frame.
		if ( GameSelection.opponent != GameSelection.Opponent.Self ) {
			GameSelection.UpdateStats(0, 1, 0);
			winner = 1;
			if ("You".equals(GetPlayerName(1)))
				winner = 0;
			arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
			if ( networkPlay ) {
				concededByMe = true;
				isConceding = true;
				cueStickAccel.StopSampling();
				if ( gsvrClient != null ) {
					gsvrClient.ConcedeFrame();
					gsvrClient.ResumeThread();
				}
			}
		} else {
			// The 1-nCurPlayer step only works while there are exactly two players and nCurPlayer
			// is 0 or 1.
			arrTeams[arrPlayers[1-nCurPlayer].nTeamIdx].framesWon++;
		}
		ResetGame(false, true); // false=keep points, true=switch player
	}

	protected void RenderAutoPlayPoints(int textureID) {
		int nIdx = 0, nFIdx = 0, nTIdx = 0;
		float yoff;
		
		if ( autoPlayPointCount <= 0 )
			return;
		gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if ( textureID != 0 ) 
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		Vector2f normal = vector2fFactory.Fetch(), vTmp = vector2fFactory.Fetch();
		float scale = 2.5f;
		FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
		FloatBuffer fbT = Mesh.meshGPQA.texCoordsBuf;
		ShortBuffer sbF = Mesh.meshGPQA.facesBuf;
		yoff = aCoins[0].curBaseY + aCoins[0].centerOffset;
		// Each pair of neighbouring points draws one quad, so N points give N-1 quads, 4 vertices
		// and 6 indices each; this writes from index 0 and overwrites the shared mesh buffers.
		for ( int i=0; i<autoPlayPointCount-1; i++ ) {
			autoPlayPoints[i].sub(autoPlayPoints[i+1], vTmp);
			// The unit normal of the segment widens the line into a strip scale*2 = 5 units
			// across, with its centre on the path.
			vTmp.UnitNormal(normal);
			fbV.put(nIdx++, autoPlayPoints[i+1].x - normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i+1].y - normal.y * scale);
			fbT.put(nFIdx++, 0.5f);
			fbT.put(nFIdx++, 0.0f);
			fbV.put(nIdx++, autoPlayPoints[i+1].x + normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i+1].y + normal.y * scale);
			fbT.put(nFIdx++, 0.5f);
			fbT.put(nFIdx++, 0.125f);
			fbV.put(nIdx++, autoPlayPoints[i].x + normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i].y + normal.y * scale);
			fbT.put(nFIdx++, 1.0f);
			fbT.put(nFIdx++, 0.125f);
			fbV.put(nIdx++, autoPlayPoints[i].x - normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i].y - normal.y * scale);
			fbT.put(nFIdx++, 1.0f);
			fbT.put(nFIdx++, 0.0f);
			// Two triangles per quad
			int nIdxV = i * 4; 
			sbF.put(nTIdx++, (short)(nIdxV + 0));
			sbF.put(nTIdx++, (short)(nIdxV + 1));
			sbF.put(nTIdx++, (short)(nIdxV + 2));
			sbF.put(nTIdx++, (short)(nIdxV + 3));
			sbF.put(nTIdx++, (short)(nIdxV + 0));
			sbF.put(nTIdx++, (short)(nIdxV + 2));
		}
		// Releases the two vectors fetched above; the count has to match the number of Fetch
		// calls.
		vector2fFactory.Release(2);
		if ( autoPlayerBlindStroke ) 
			gl.glColor4f(0.3f, 0.7f, 1.0f, 1.0f);  
		else
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  
        gl.glVertexPointer (3, GL10.GL_FLOAT, 0, fbV);  	    
        gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, fbT);  	    
        // The index count has to match the loop: (autoPlayPointCount-1)*6.
        gl.glDrawElements (GL10.GL_TRIANGLES, (autoPlayPointCount-1)*6, GL10.GL_UNSIGNED_SHORT, sbF);  
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  
        gl.glDisable(GL10.GL_BLEND);
	}

	protected boolean IsCurrentNetworkPlayer() {
		return (	networkPlay &&
					gsvrClient != null &&
					gsvrClient.virtualBoard != null &&
					gsvrClient.virtualBoard.curPlayerID == gsvrClient.myPlayerID
				);
	}
	
	protected int getNetworkPlayerID() {
		return (	networkPlay &&
					gsvrClient != null &&
					gsvrClient.virtualBoard != null
				)?
					gsvrClient.myPlayerID : 0;
	}

	public boolean useSphericalCoins;
	protected void ToggleSphericalCoins() {
		// First syncs the global setting with this board's flag, so the toggle below flips the
		// value this board is really using.
		Settings.useSphericalCoins = useSphericalCoins;
		if ( networkPlay && gsvrClient != null ) {
			SetStatusMsg("在线游戏时无法切换棋子的几何形状", 1);
		} else {
			Settings.useSphericalCoins = !Settings.useSphericalCoins;
			useSphericalCoins = Settings.useSphericalCoins;
			// Textures and coin meshes depend on the shape, so they are rebuilt and the game is
			// reset with points kept and no player switch.
			CreateCoinTextures();
			CreateCoins();
			ResetGame(false, false);
		}
	}
	
	protected void ToggleVBOs() {
		// VBOs are freed under the old setting before it flips; doing it the other way round would
		// leave buffers allocated by the previous mode.
		UninitVBOs();
		Settings.useVBOs = !Settings.useVBOs;
		InitVBOs();
		SetStatusMsg(vboInfoArr[0] != null ? "使用顶点缓冲对象(VBOs)" : "不使用顶点缓冲对象(VBOs)", 0, true);
	}

	public void ArrangeForOpeningShot() {
		float xc = 0;
		float yc = 0;
		float angle;
		float rad, nextcoortho, nexthyp, coorsin, corradius;
		float angleincr, angleoffset = Utils.DegToRad(initOpeningShotAngle);
		
		aCoins[1].SetPos(xc, yc);
        rad = CarromCoin.radius + coinGap;
        corradius = 2.0f * rad;
        angleincr = Utils.DegToRad(120);
        angle = 0.0f;
        // Coins 2..10 take one color and 11..19 the other, so the same loop slot plus 9 places the
        // matching coin of the second color.
        int altOffset = 9; // index offset between the two coin colors
		for ( int i=0; i<3; i++ ) {
			aCoins[i+2].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle), 
							   yc +  corradius * Utils.sinf(angleoffset + angle)
							  );
			// The second-color coin goes half a step (60 degrees) past its first-color partner, so
			// the inner ring of six alternates colors.
			aCoins[i+2+altOffset].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle + angleincr/2.0f), 
								         yc +  corradius * Utils.sinf(angleoffset + angle + angleincr/2.0f)
								        );
			angle += angleincr;
		}
		angleincr /= 2.0f;
		corradius *= 2.0f;
		nexthyp = 2.0f * rad;
		// Second ring: the angle step is halved to 60 degrees and the radius doubled, so six coins
		// sit straight out from the first-ring spokes at 4*rad.
		coorsin = Utils.sinf(angleincr);
		// Worked value: with angleincr at 60 degrees this is 2*rad*sin60/sin30 = 2*rad*1.732,
		// about 3.46*rad, which places the other six coins between the outer spokes.
		nextcoortho = nexthyp * coorsin/Utils.sinf(angleincr/2.0f);
        angle = 0.0f;
		for ( int i=0; i<6; i++ ) {
			aCoins[i+5].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle), 
						       yc +  corradius * Utils.sinf(angleoffset + angle)
					          );
			aCoins[i+5+altOffset].SetPos(xc -  nextcoortho * Utils.cosf(angleoffset + angle + angleincr/2.0f), 
								         yc +  nextcoortho * Utils.sinf(angleoffset + angle + angleincr/2.0f)
								        );
			angle += angleincr;
		}
		// Index 0 is skipped here, so the striker keeps its state; every other coin is stopped,
		// made active and lowered back to board height.
		for ( int i=1; i<MAXCOINS; i++ ) {
			aCoins[i].ClearVel();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}

	protected void CalculateTrajectory() {
		int pickedIdx = nPickedCoin;
		
		if ( pickedIdx < 0 ) return;
		trajStartPos.CopyOf(aCoins[pickedIdx].pos);
		// No preview is computed when the collision vector display is off.
		if ( Settings.eCurrentCollisionVector != Settings.CollisionVector.None ) {
			// The dry run uses real time scale 1 and leaves collision and pocket state behind, so
			// tc is restored and those fields reset before the real stroke runs; any exception
			// skips the rest of the preview.
			try {
				float oldtc = tc;
				tc = 1.0f;
				CalculateTrajectory(pickedIdx);
				tc = oldtc;
				wallCollBits = 0;
				firstCollIdx = -1;
				aCoins[pickedIdx].impact = false;
				aCoins[pickedIdx].isSlipping = false;
				aCoins[pickedIdx].isMoving = false;
				nCoinsPocketed = 0;
			} catch ( Exception e ) { } 
		}
	}
	
	protected Settings.CollisionVector getCollVec() {
		// In network play the long object vector is swapped for the short one, and the other modes
		// pass through unchanged.
		return (	networkPlay && 
					Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong
				) ? Settings.CollisionVector.ObjShort : Settings.eCurrentCollisionVector;
	}

}
