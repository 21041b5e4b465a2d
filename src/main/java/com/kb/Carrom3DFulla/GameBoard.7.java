package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for a board game: Render() runs once per frame, draws the board, advances the state machine
 * in State and, in network play, mirrors the shared board held by gsvrClient. Subclasses supply
 * the rules, scoring and drawing.
 */
public abstract class GameBoard {
	
    /**
     * Gates the one-time "waiting for opponent" and "opponent joined" messages in network play; it
     * is static, so it outlives a single board.
     */
    enum NetWaitState { UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED };
    protected static GameServerClient gsvrClient = null;
    public static boolean networkPlay = true;
    protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
    public static Handler alertHandler = null;
    
    enum GameState { 
        eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, 
        eShootStriker, eBeginStroke, eStrokeStarted, eStrokeFinished, eContinueBoard, 
        eBoardOver, eNextBoard, eGameOver, eNextGame, eReplayMode, ePositionCoin, 
        eMarshalCoin, eAwaitingUserInput, eUpdateScores, eNetworkPlayerActive, eAutoPlayQuery, 
        eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayDoneComputing, eAutoPlayDoneMarshaling, 
        eAutoPlayAnimateStroke, eAutoPlayFailed, eBoardOverResumed };

    // swipe-to-shoot
    protected CueStickAcceleration cueStickAccel = new CueStickAcceleration();
    /**
     * -99999 means no swipe shot is pending. eBeginStroke only uses swipeToShootPower when it
     * differs from this value and then resets it.
     */
    protected float swipeToShootPower = -99999;
    
    protected GL10 gl = null; // For ES 1.0
    public GameState State = GameState.eInitializeBoard;

    public Player[] arrPlayers = new Player[6];
    public Team[] arrTeams = new Team[3];
    protected int nCurPlayer = -1;
    protected boolean selfPlayer = false;
    protected boolean lastNetworkPlayer = false;
    
    /**
     * Tick of the last timed transition. eStrokeFinished, eReplayMode and eAutoPlayDoneComputing
     * wait until more than 1000 ms have passed since it.
     */
    long dwLastTick = 0;
    int dwSlowMotionFPS = 10;
    int dwNormalFPS = 45;
    int dwCurrentFPS = dwNormalFPS;
    
    // texture ids
    protected int[] textureIDs = new int[6];

    public int MAXCOINS = 0;
    public Coin[] aCoins = new Coin[24];
    public Coin[] aCoinsHistorical = new Coin[24];
    public Vector2f autoPlayStrikerPos = new Vector2f();
    public Vector2f autoPlayStrokeVec = new Vector2f();
    public int autoPlayPointCount = 0;

    public boolean slowMotion = false;
    public Vector2f strokePt = new Vector2f(-1, -1);
    public Vector2f strokePtHistorical = new Vector2f(-1, -1);
    public boolean bStroke = false;
    protected int boardOverType = 0;
    
   	float power;
    
    public boolean bOpeningShot;
    public float initOpeningShotAngle;
    public int nPickedCoin;
    public int nPickedCoinHistorical;
    public float tc;
    public float e;
    boolean shotTimedOut;
    protected Settings.CollisionVector lastShotAimingLine;
    protected Vector2f trajStartPos;
    protected Quad playerIndicator;
    protected Quad reposIndicator;
    protected float reposIndRot;
    
    public int nMarshalCnt;
    public GameState exitState;
    
    public boolean optimumViewInitialized;
    protected Vector2fFactory vector2fFactory;
    
    protected boolean netSyncOpeningShot;
    protected boolean netSyncPositionOrShoot;
    
    boolean birdsEyeView;
    float birdsEyeViewRot;

    protected boolean concededByMe;
    protected boolean isConceding;
    protected boolean acknowlegedConceding;
    
    public Carrom3DRenderer renderer;
    protected String rackConfig;
    
    Vector2f cueTarget;
    float cueTipOffset;
    float maxCueTipOffset;
    float maxCuePower;
    long dwLastNotifTick;

	// Render all the elements of the board.
    void Render(long dwCurrentTick)
    {
    	// Sends message 99 to alertHandler at most once a minute. The first pass only starts the
    	// timer because dwLastNotifTick is still 0.
    	if (dwCurrentTick - dwLastNotifTick > 60 * 1000)
    	{
			if (dwLastNotifTick > 0)
			{
				Message msg = Message.obtain();
				if (msg != null)
				{
					try
					{
						msg.what = 99;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
			       	} 
					catch(Exception ex)
					{}
				}
			}
			dwLastNotifTick = dwCurrentTick;
    	}
    	
    	if (Settings.settingsModified)
    	{
    		ApplyModifiedSettings();
    		InitHUDs();
    		
    		// The aiming line cannot change during network play, where both sides must use the
    		// same line; the user only gets a status message.
    		if (Settings.eCurrentCollisionVector != Settings.eCollisionVector)
    		{
    			if (!networkPlay)
    				Settings.eCurrentCollisionVector = Settings.eCollisionVector;
    			else
    				SetStatusMsg("网络对战时无法切换瞄准线", 1);
    		}
    		
    		// Cleared only after the changes are applied, so an edit made during this pass is
    		// picked up next frame.
    		Settings.settingsModified = false;
    	}
    	if (Settings.notifyChatAvailability)
    	{
    		NotifyChatAvailability();
    		Settings.notifyChatAvailability = false;
    	}
    	
    	// Time scale for slow motion. 0.2 makes each frame advance a fifth as far as normal play.
    	tc = slowMotion ? 0.2f : 1.0f;
    	
    	// Fires a swipe shot once the average cue acceleration goes above 0.2. Power is capped at
    	// five times that threshold: for example, aveAcc 2.5 gives maxCuePower * 2.5 *
    	// maxCueTipOffset / 5, which is half of the full swipe power.
    	if (cueStickAccel.IsEnabled() && cueStickAccel.AddSample(cueTipOffset) && cueStickAccel.aveAcc > 0.2f)
    	{
    		swipeToShootPower = (maxCuePower * Math.min(5.0f, cueStickAccel.aveAcc) * maxCueTipOffset) / 5.0f;
    		SetState(GameState.eBeginStroke);
    		// Stopping the sampler keeps the same swipe from firing the stroke again on the next
    		// frame.
    		cueStickAccel.StopSampling();
    	}
    	
    	////////////////////////
    
        RenderMainElements();
        int stkrIdx = GetStrikerIndex();
        if (Settings.usingGLES2)
        {
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);
        	// Unbinds the buffers so the indicator quads below do not draw from vertex or index
        	// buffers left bound by RenderMainElements.
        	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    		
    		// A spinning marker sits under the striker while it is being repositioned, scaled to
    		// the striker's diameter.
    		if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition)
    		{
    			float sc = 2 * aCoins[stkrIdx].GetRadius();

    			Shaders.pushModelView();
    			MatrixF.translateM(Shaders.mvMatrix.f, aCoins[stkrIdx].pos.x, 
    					aCoins[stkrIdx].boardBaseY + aCoins[stkrIdx].centerOffset, aCoins[stkrIdx].pos.y);
    			MatrixF.scaleM(Shaders.mvMatrix.f, sc, sc, sc);
    			Matrix.rotateM(Shaders.mvMatrix.f, 0, reposIndRot, 0, 1, 0);
    			// Turns one degree per rendered frame; the modulo keeps the angle within 0 to 359.
    			reposIndRot += 1.0f;
    			reposIndRot %= 360;
    			// Picks the part of the shared atlas in textureIDs[2] that holds this indicator.
    			// The ES1 path below sets the same scale and offset on the texture matrix.
    			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.48f, 0.24f, 0.51f, 0.005f);
        		Shaders.SetSceneMatrixUniforms();
    			reposIndicator.RenderES2(0, false);
    			Shaders.popModelView();
    		}
    		if (playerIndicator != null)
    		{
    			Shaders.SetSceneMatrixUniforms();
        		GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.24609375f, 0.123046875f, 
        				0.25195312f, 0.25097656f);
        		playerIndicator.RenderES2(0, false);
    		}
        }
        else
        {
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);
	    	if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition)
	    	{
	    		float sc = 2 * aCoins[stkrIdx].GetRadius();
	    		
	    		gl.glPushMatrix();
	    		gl.glTranslatef(aCoins[stkrIdx].pos.x, aCoins[stkrIdx].boardBaseY + aCoins[stkrIdx].centerOffset, 
	    				aCoins[stkrIdx].pos.y);
	    		gl.glScalef(sc, sc, sc);
	    		gl.glRotatef(reposIndRot, 0, 1, 0);
	    		reposIndRot += 1.0f;
	    		reposIndRot %= 360;
	    		// Texture-matrix changes are reset to identity and the mode goes back to MODELVIEW
	    		// afterwards, so later ES1 draws see an untouched texture matrix.
	    		gl.glMatrixMode(GL10.GL_TEXTURE);
	    		gl.glLoadIdentity();
		    	gl.glTranslatef(0.51f, 0.005f, 0.0f);
		    	gl.glScalef(0.48f, 0.24f, 1.0f);
		    	reposIndicator.Render(gl, 0, false);
		    	gl.glLoadIdentity();
		    	gl.glTranslatef(0.0f, 0.0f, 0.0f);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	    		gl.glPopMatrix();
	    	}
	    	if (playerIndicator != null)
	    	{
	    		gl.glMatrixMode(GL10.GL_TEXTURE);
	    		gl.glLoadIdentity();
		    	gl.glTranslatef(0.25195312f, 0.25097656f, 0.0f);
		    	gl.glScalef(0.24609375f, 0.123046875f, 1.0f);
		    	playerIndicator.Render(gl, 0, false);
		    	gl.glLoadIdentity();
		    	gl.glTranslatef(0.0f, 0.0f, 0.0f);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	    	}
        }
    	// While coins are being marshalled into place, trajectory, physics and the state machine
    	// are paused until nMarshalCnt drops to 0.
    	if (nMarshalCnt > 0)
    	{
    		MarshalCoins(exitState);
    	}
    	else
    	{
    		if (Settings.eCurrentCollisionVector != Settings.CollisionVector.None)
    			RenderTrajectory();
    		
    		UpdateCoins(dwCurrentTick);
    		
    		if (!networkPlay)
    		{
    			// In offline play the server is polled only for the online icon. Once polling is
    			// turned off or not allowed, the icon is cleared and the client is closed.
    			if (GameSelection.AllowNetworkPlay() && Settings.pollOnlinePlayers)
    			{
    				if (gsvrClient == null)
    					gsvrClient = new GameServerClient(0);
    				if (gsvrClient.okToPollOnlinePlayers(Settings.pollInterval))
    				{
    					gsvrClient.PeekAvailableBoards(GetGameSvrBoardType());
    					ShowOnlineIcon(gsvrClient.boardsAvailable);
    				}
    			}
    			else
    			{
    				if (gsvrClient != null)
    					ShowOnlineIcon(0);
    				CloseGameServerClient();
    			}
    		}
    		
        	switch (State)
        	{
        	case ePositionStriker:
        		if (GameSelection.opponent == GameSelection.Opponent.Network)
        			UpdateShotClock(dwCurrentTick, true);
        		break;
        	
        	case eShootStriker:
        		if (GameSelection.opponent == GameSelection.Opponent.Network)
        			UpdateShotClock(dwCurrentTick, true);
        		CalculateTrajectory();
        		break;
        		
        	case eBeginStroke:
        		if (ConfirmBeginStroke())
        		{
	        		// Turns the swipe power into a stroke point behind the striker, along the
	        		// on-screen aim direction rotated by the current camera or bird's-eye angle.
	        		if (selfPlayer && swipeToShootPower != -99999)
	        		{
	        			Vector2f vToHole = vector2fFactory.Fetch();
	        			trajStartPos.sub(cueTarget, vToHole);
	        			vToHole.Rotate2DInPlace(Utils.DegToRad(birdsEyeView?birdsEyeViewRot:renderer.fCameraRotY));
	        			vToHole.Normalize();
	        			vector2fFactory.Release(1);
	        			strokePt.x = trajStartPos.x - swipeToShootPower * vToHole.x;
	        			strokePt.y = trajStartPos.y - swipeToShootPower * vToHole.y;
	        			
	        			swipeToShootPower = -99999;
	        		}
	        		netSyncOpeningShot = false;
	        		netSyncPositionOrShoot = false;
	        		// A replay must not overwrite the snapshot it is replaying from; every other
	        		// stroke stores the starting coins, stroke point and picked coin.
	        		if (State != GameState.eReplayMode)
	        		{
	        			CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        			// This shares the object rather than copying it. Other snapshot sites use
	        			// CopyOf.
	        			strokePtHistorical = strokePt;
	        			nPickedCoinHistorical = nPickedCoin;
	        		}
	        		lastShotAimingLine = getCollVec();
	        		// The shot is sent to the server before it plays out locally. A timed-out shot
	        		// is sent with a power sign of -1, which the BeginStroke case on the receiving
	        		// side turns back into shotTimedOut.
	        		if (networkPlay && gsvrClient != null)
	        		{
	        			gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
	        					strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
	        					initOpeningShotAngle, shotTimedOut?-1.0f:1.0f, getCueSpinAndTilt(), 
	        					GetCalledObjects(), true);
	        		}
	        		BeginStroke();
        		}
        		break;
        		
        	case eStrokeFinished:
        		dwCurrentFPS = dwNormalFPS;
        		// Coins are left at rest for more than a second before the outcome is scored and
        		// the server thread is resumed.
        		if (dwCurrentTick - dwLastTick > 1000)
        		{
        			AnalyzeStrokeOutcome();
        			if (networkPlay && gsvrClient != null)
        			{
        				gsvrClient.ResumeThread();
        				gsvrClient.StrokeCompleted();
        			}
        		}
        		break;
        		
        	case eBoardOver:
        	case eGameOver:
        	case eBoardOverResumed:
        		{
            		UpdateScorePanel();
            		boolean gameOver = State == GameState.eGameOver;
            		int sleepTime = State == GameState.eBoardOverResumed ? 500 : 2000;
            		// The state is moved off the board-over states before the sleep, so the next
            		// frame does not send the alert again. Message 6 means game over and 4 means
            		// board over.
            		SetState(GameState.eAwaitingUserInput);
            		try {
            			// This blocks the render thread for 2 s, or 0.5 s after a resume, so the
            			// final position stays visible.
            			Thread.sleep(sleepTime);
            		} catch (InterruptedException e) {}
            		Message msg = Message.obtain();
            		if (msg != null)
            		{
            			try
            			{
                			msg.what = gameOver ? 6 : 4;
                			msg.obj = this;
                			msg.arg1 = boardOverType;
                			msg.setTarget(alertHandler);
                			msg.sendToTarget();
            			} 
            			catch(Exception ex)
            			{}
            		}
        		}
        		break;
        		
        	case eReplayMode:
        		if (dwCurrentTick - dwLastTick > 1000)
        		{
        			dwCurrentFPS = dwSlowMotionFPS;
        			BeginStroke();
        		}
        		break;
        		
        	case ePositionCoin:
        		try {
        			Thread.sleep(1000);
        		} catch (InterruptedException e) {}
        		ReturnDuesToBoard();
        		break;
        		
        	case eUpdateScores:
	            SetState(UpdateScores());
	            break;
	            
	        case eNetworkPlayerActive:
	        	if (networkPlay)
	        	{
	        		if (gsvrClient == null)
	        			gsvrClient = new GameServerClient(500);
	        		// A polling interval of 0 means the polling thread was parked; setting 500 ms
	        		// and notifying wakes it.
	        		if (gsvrClient.threadPollingInterval == 0)
	        		{
	        			gsvrClient.threadPollingInterval = 500;
	        			gsvrClient.NotifyQueue();
	        		}
	        		// Keeps asking to join until the server assigns a player ID. The view is reset
	        		// so it is fitted again for the seat that gets assigned.
	        		if (gsvrClient.syncState == GameServerClient.SyncState.FailedToJoin ||
	        		    	gsvrClient.syncState == GameServerClient.SyncState.NotJoined)
	        		{
	        			optimumViewInitialized = false;
	        			gsvrClient.JoinVirtualBoard(GameSelection.joinPvt?GameSelection.privateBoardId:"", 
	        					GetGameSvrBoardType(), GameSelection.yourName, rackConfig);
	        		}
	        		else if (gsvrClient.virtualBoard != null && gsvrClient.myPlayerID >= 0)
	        		{
	        			if (!optimumViewInitialized)
	        			{
	        				initOptimumView(gsvrClient.myPlayerID);
	        				ChooseDisplayView();
	        			}
	        			switch (gsvrClient.virtualBoard.status)
	        			{
	        			case Free:
	        				if (netWaitState == NetWaitState.UNKNOWN)
	        				{
	        					String s = String.format("您的玩家 id 名是 [%s]\n\n等待在线玩家加入...",
	        							gsvrClient.virtualBoard.players[gsvrClient.myPlayerID].name);
	        					SetStatusMsg(s, 0);
	        					netWaitState = NetWaitState.WAIT_FOR_OPPONENT;
	        					SetScorePanelText("等待在线玩家...", "", -1, -1);
	        					UpdateShotClock(-1, false);
	        				}
	        				break;
	        				
	        			case Joined:
	        				// Only the joining player (ID 1) takes on the host's settings.
	        				// Character 1 of the host's version string picks the aiming line and
	        				// character 2 picks the table size (7, 8 or 9 ft). A short or unknown
	        				// string keeps the default line and table size. Exceptions are
	        				// swallowed so a bad entry does not stop the join.
	        				if (netWaitState == NetWaitState.UNKNOWN && gsvrClient.myPlayerID == 1)
	        				{
	        					String calledShots = "目标球短线";
	        					int tableSize = 0;
	        					try
	        					{
	        						String ver = gsvrClient.virtualBoard.players[0].version;
	        						if (ver.length() > 1)
	        						{
	        							switch (ver.charAt(1))
	        							{
	        							case 'N':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.None;
	        								calledShots = "无";
	        								break;
	        							case 'A':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.CueShort;
	        								calledShots = "球杆短线";
	        								break;
	        							case 'C':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
	        								calledShots = "目标球短线";
	        								break;
	        							case 'D':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjLong;
	        								calledShots = "目标球长线";
	        								break;
	        							default:
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.CueLong;
	        								calledShots = "球杆长线";
	        								break;
	        							}
	        						}
	        						if (ver.length() > 2)
	        						{
        								switch (ver.charAt(2))
        								{
        								case '7':
        									tableSize = 7;
        									break;
        								case '8':
        									tableSize = 8;
        									break;
        								case '9':
        									tableSize = 9;
        									break;
        								default:
        									break;
        								}
	        						}
	        					} 
	        					catch(Exception ex)
	        					{}
	        					try
	        					{
	        						String s = String.format("对手: [%s].\n瞄准线: %s.",
	        								gsvrClient.virtualBoard.players[0].name, calledShots);
	        						if (tableSize > 0)
	        							s += String.format("\n桌台大小: %d ft.", tableSize);
	        						SetStatusMsg(s, 0);
	        					} 
	        					catch(Exception ex)
	        					{}
	        					if (tableSize > 0)
	        						ChangeTableSize(tableSize);
	        					SyncRackConfig(gsvrClient.virtualBoard.rackConfig);
	        					UpdateScorePanel();
	        					netWaitState = NetWaitState.OPPONENT_JOINED;
	        					NotifyChatAvailability();
	        				}
	        				else if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT)
		        			{
		        				try
		        				{
		        					netWaitState = NetWaitState.OPPONENT_JOINED;
		        					String s = String.format("%s 已经作为您的对手加入比赛",
		        							gsvrClient.virtualBoard.players[1].name);
		        					SetStatusMsg(s, 0);
		        					PlaySound(100, 100);
		        					UpdateScorePanel();
		        					NotifyChatAvailability();
		        				} 
		        				catch(Exception ex)
		        				{}
		        			}
	        				// If it is this player's turn, the local turn starts once. Otherwise
	        				// the opening shot is re-arranged only before the first stroke, when
	        				// the host's angle differs and is not 36000.
	        				if (!lastNetworkPlayer)
	        				{
	        					if (gsvrClient.myPlayerID == nCurPlayer)
	        					{
	        						SetDefaultNextPlayerState();
	        						lastNetworkPlayer = true;
	        					}
	        					else if (!bOpeningShot || 
	        							gsvrClient.virtualBoard.strokeCount != 0 ||
	        							initOpeningShotAngle == gsvrClient.virtualBoard.openingAngleOffset ||
	        							gsvrClient.virtualBoard.openingAngleOffset == 36000)
	        					{}
	        					else
	        					{
	        						initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
	        						ArrangeForOpeningShot();
	        					}
	        				}
	        				if (!isConceding && concededByMe)
	        					concededByMe = false;
	        				if (acknowlegedConceding)
	        					acknowlegedConceding = false;
	        				UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        				break;
	        				
	        			case ReposStriker:
	        				if (gsvrClient.virtualBoard.strokeCount == 0 &&
	                				bOpeningShot && initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset)
                			{
                				initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
                				ArrangeForOpeningShot();
                			}

	        				if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer &&
	        					gsvrClient.myPlayerID != nCurPlayer)
	        				{
	        					nPickedCoin = GetStrikerIndex();
	        					aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
	        					aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
	        					setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
	        					if (gsvrClient.virtualBoard.strokePower > 0)
	        					{
	        						aCoins[nPickedCoin].eActive = Coin.Status.Active;
	        						bStroke = true;
	        						strokePt.x = aCoins[nPickedCoin].pos.x + 
	        								gsvrClient.virtualBoard.strokeDir.x * 
	        								gsvrClient.virtualBoard.strokePower;
	        						strokePt.y = aCoins[nPickedCoin].pos.y + 
	        								gsvrClient.virtualBoard.strokeDir.y * 
	        								gsvrClient.virtualBoard.strokePower;
	        						CalculateTrajectory();
	        					}
	        					else
	        					{
	        						bStroke = false;
	        					}
	        				}
	        				UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        				break;
	        				
	        			case BeginStroke:
	        				// runningStrokeCount lets each remote stroke be replayed only once,
	        				// even though the server status stays BeginStroke across many frames.
	        				if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer &&
	        					gsvrClient.myPlayerID != nCurPlayer &&
	        					gsvrClient.runningStrokeCount < gsvrClient.virtualBoard.strokeCount)
	        				{
	        					gsvrClient.runningStrokeCount = gsvrClient.virtualBoard.strokeCount;
	        					if (gsvrClient.virtualBoard.strokeCount == 0 &&
                    				bOpeningShot && initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset)
	                			{
	                				initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
	                				ArrangeForOpeningShot();
	                			}
	        					
	        					nPickedCoin = GetStrikerIndex();
	        					aCoins[nPickedCoin].eActive = Coin.Status.Active;
	        					aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
	        					aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
	        					setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
	        					UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        					float pow = gsvrClient.virtualBoard.strokePower;
	        					// A negative power marks a timed-out shot; its size is still used
	        					// as the power.
	        					if (pow < 0) {
	        						shotTimedOut = true;
	        						pow = -pow;
	        					}
	        					strokePt.x = aCoins[nPickedCoin].pos.x + 
	        							gsvrClient.virtualBoard.strokeDir.x * pow;
	        					strokePt.y = aCoins[nPickedCoin].pos.y + 
	        							gsvrClient.virtualBoard.strokeDir.y * pow;
	        					CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        					strokePtHistorical.CopyOf(strokePt);
	        					nPickedCoinHistorical = nPickedCoin;
	        					BeginStroke();
	        				}
	        				// Only the player who shot passes the turn on, once every client
	        				// reports the stroke done, and no more than once per second.
	        				if (lastNetworkPlayer && gsvrClient.virtualBoard.HasStrokeCompletedForAll() &&
	        						gsvrClient.okToSendRequest(1000))
	        				{
	        					lastNetworkPlayer = false;
	        					gsvrClient.SetNextPlayer(nCurPlayer);
	        				}
	        				break;
	        				
	        			case PlayerLeft:
	        				if (netWaitState != NetWaitState.UNKNOWN)
		        			{
	        					EndNetworkPlay();
	        					SetDefaultNextPlayerState();
		        				Message msg = Message.obtain();
		        				if (msg != null)
		        				{
		        					try
		        					{
		            					msg.what = 1;
		            					msg.arg1 = 2;
		            					msg.setTarget(alertHandler);
		            					msg.sendToTarget();
		        					} 
		        					catch(Exception ex)
		        					{}
		        				}
		        			}
	        				break;
	        				
	        			case Closed:
	        			case BoardOver:
	        				if (netWaitState != NetWaitState.UNKNOWN)
		        			{
	        					UpdateCashValue(0, false, true);
	        					// Checked before EndNetworkPlay. Whether any frame was won decides
	        					// between alert 1/arg 1 and counting a result for the stats.
	        					boolean notTheFirstGame =
	        							arrTeams[0].framesWon > 0 || arrTeams[1].framesWon > 0;
		                		EndNetworkPlay();
		                		SetDefaultNextPlayerState();
	        					if (bOpeningShot && notTheFirstGame)
            					{
            						Message msg = Message.obtain();
            						if (msg != null)
            						{
            							try
            							{
            								msg.what = 1;
            								msg.arg1 = 1;
            								msg.setTarget(alertHandler);
            								msg.sendToTarget();
            							} 
            							catch(Exception ex)
            							{}
            						}
            					}
            					else
            					{
            						GameSelection.UpdateStats(1, 0, 0);
            						alertHandler.sendEmptyMessage(1);
            					}
		        			}
	        				break;
	        				
	        			case ConcedeFrame:
	        				isConceding = false;
	        				// Only the side that did not concede counts the frame won, resets and
	        				// acknowledges. acknowlegedConceding stops this from repeating while
	        				// the status stays ConcedeFrame.
	        				if (!concededByMe && !acknowlegedConceding && gsvrClient != null)
	        				{
	        					GameSelection.UpdateStats(1, 0, 0);
	        					int winner = gsvrClient.myPlayerID;
	        					arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
	        					ResetGame(false, true);
	        					gsvrClient.AcknowledgeConceding(nCurPlayer);
	        					acknowlegedConceding = true;
	        					Message msg = Message.obtain();
		        				if (msg != null)
		        				{
		        					try
		        					{
		        						msg.what = 26;
		        						msg.setTarget(alertHandler);
		        						msg.sendToTarget();
		        					} 
		        					catch(Exception ex)
		        					{}
		        				}
	        				}
	        				lastNetworkPlayer = false;
	        				break;
	        				
	        			default:
	        				break;
	        			}
	        		}
	        	}
	            break;
	            
        	case eAutoPlayQuery:
            case eAutoPlayBegin:
            	// The stroke is computed once; a point count of 0 after computing means no usable
            	// shot was found.
            	if (autoPlayPointCount == 0)
            	{
					NotifyAIThinking();
	            	Vector2f[] pts = new Vector2f[2];
	            	if (ComputeAutoplayerStroke(pts))
	            	{
	            		autoPlayStrikerPos = pts[0];
	            		autoPlayStrokeVec = pts[1];
	            	}
            	}
            	if (autoPlayPointCount != 0)
            	{
                	if (State == GameState.eAutoPlayBegin)
                	{
                		nPickedCoin = GetStrikerIndex();
                		SetState(GameState.eAutoPlayDoneComputing);
                		dwLastTick = dwCurrentTick;
                	}
                	else
                		SetState(GameState.eAutoPlayDisplayPoints);
            	}
            	else
            		SetState(GameState.eAutoPlayFailed);
            	break;
            	
            case eAutoPlayDoneComputing:
            	if (dwCurrentTick - dwLastTick > 1000)
            	{
            		NotifyAIDoneThinking();
            		AddMarshalCoin(nPickedCoin, autoPlayStrikerPos.x, autoPlayStrikerPos.y, Coin.Status.Active);
                	SetState(GameState.eAutoPlayAnimateStroke);
            	}
            	break;
            	
            case eAutoPlayAnimateStroke:
            	{
	            	// Animates the cue pull-back. power grows by 0.4 per frame up to 20, so about
	            	// 51 frames. The stroke vector is scaled by power/20, from 0 to full length,
	            	// then the shot is fired and power goes back to 0.
	            	strokePt = autoPlayStrikerPos.add(autoPlayStrokeVec.mul(power/20.0f));
	            	
	            	bStroke = true;
	            	CalculateTrajectory();
	            	
	            	final float POWER_INCREMENT = 0.4f;
	            	power += POWER_INCREMENT;
	            	if (power > 20) {
	            		power = 0;
	            		CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        			strokePtHistorical.CopyOf(strokePt);
	        			nPickedCoinHistorical = nPickedCoin;
	            		BeginStroke();
	            		autoPlayPointCount = 0;
	            	}
            	}
            	break;
            	
            case eAutoPlayFailed:
            	OnAutoPlayFailed();
            	break;
            	
        	default:
        		break;
        	}
    	}
    	
    	RenderRemainingElements();
    	
    	// Shows one notice for the newest chat message whenever the count has gone up since the
    	// last one shown.
    	if (networkPlay && gsvrClient != null && gsvrClient.chatMsgCount > gsvrClient.chatToastCnt)
    	{
    		gsvrClient.chatToastCnt = gsvrClient.chatMsgCount;
    		ShowChatMessage(gsvrClient.GetLastChatMsg());
    	}
    }
}
