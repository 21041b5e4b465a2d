package com.kb.Carrom3DFulla;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public abstract class GameBoard
{
   enum GameState { eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, eShootStriker, eBeginStroke, eStrokeStarted, eStrokeFinished, eContinueBoard, eBoardOver, eNextBoard, eGameOver, eNextGame, eReplayMode, ePositionCoin, eMarshalCoin, eAwaitingUserInput, eUpdateScores, eNetworkPlayerActive, eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayDoneComputing, eAutoPlayDoneMarshaling, eAutoPlayAnimateStroke, eAutoPlayFailed, eBoardOverResumed };
   enum DPADState { eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke };
   enum DisplayMode { SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE };
   enum QUEEN_STATUS { NOTPOCKETED, POCKETED, NEEDSCOVER };
   public enum QueenStatus { QUEEN_ACTIVE, QUEEN_NEEDSCOVER, QUEEN_COVERED, QUEEN_TAKEN };

   public static boolean networkPlay = true;

   public static Handler alertHandler = null;
   protected static GameServerClient gsvrClient = null;
   protected short     fileSaveVer = 1;
   protected Context context = null;

   public GameState         State=GameState.eInitializeBoard;
   public DPADState         dpadState=DPADState.eUnknown;
   public Player[]          arrPlayers = new Player[ 6 ];
   public Team[]            arrTeams = new Team[ 3 ];
   public int               nNumPlayers = 0, nNumTeams = 0;
   protected int            nCurPlayer = -1, nOpeningPlayer = -1, nPrevPlayer;
   protected boolean        selfPlayer = false;

   boolean bSMReplay = false;
   int dwSlowMotionFPS = 10, dwNormalFPS = 45, dwCurrentFPS = dwNormalFPS;
   public int MAXCOINS = 0;
   public Coin[] aCoins = new Coin[ 24 ];
   public int[]  aPocketedOrder = new int[ 24 ];
   public int    nCoinsPocketed=0;
   public int[]  aReposCoins = new int[ 24 ];
   public int    nReposCnt=0, nReposIdx=-1;

   public int      autoPlayPointCount=0;
   public boolean  slowMotion=false, bStroke = false;
   public QueenStatus  eQueenStatus = QueenStatus.QUEEN_ACTIVE;
   public int      nNumBreakShots=3;
   protected int   boardOverType=0;
   protected boolean teamsSwapped;

   public boolean     bOpeningShot;

   public float       initOpeningShotAngle, angleStartX;

   public int         nPickedCoin, nPickedCoinHistorical;
   protected int ballInHand;
   protected int wallCollBits;
   protected int firstCollIdx;
   protected float reposIndRot;

   public MarshalInfo[]  arrMI;
   public int            nMarshalCnt;

   public GameState   exitState;
   public String      sStatusMsg;
   public String      sActionMsg;
   public int         crStatusMsg;
   DisplayMode        displayMode;
	public boolean useSphericalCoins;

   void SetStatusMsg(String sMsg, int crMsg){ SetStatusMsg(sMsg, crMsg, false); }

   // msg.what values below are message codes understood by alertHandler
   void SetStatusMsg(String sMsg, int crMsg, boolean veryBrief)
	{
      sStatusMsg = sMsg;
      crStatusMsg = crMsg;
      // Status messages are posted to alertHandler on the handler's thread. The fields are updated
      // before that, even if posting fails.
      Message msg = Message.obtain(); if(msg != null) try
      {
			// Code 3 means a very brief status message and code 2 a normal one.
			msg.what = veryBrief ? 3 : 2;
			msg.obj = sMsg;
			msg.arg1 = crMsg;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
   };
   void SetActionMsg(String sMsg, int crMsg){ sActionMsg = sMsg; };
   void ClearStatusMsg(){ sStatusMsg = ""; };
   void ClearActionMsg(){ sActionMsg = ""; };

   boolean ResetGame(boolean bClearPoints, boolean switchPlayer)
   {
      if(switchPlayer)
      {
			if(bClearPoints)
			{
				if(GameSelection.opponent == GameSelection.Opponent.Droid)
					nOpeningPlayer = ((((int)(Math.random() * 100.0)) % 3) == 2) ? 0 : -1;
				else nOpeningPlayer = -1;
				teamsSwapped = false;
			}
			else
			{
				// This rotates the opener through 0..nNumPlayers-1, wrapping back to 0.
				if(++nOpeningPlayer >= nNumPlayers)
					nOpeningPlayer = 0;
				// Teams count as swapped whenever the new opener has an even index.
				teamsSwapped = (nOpeningPlayer & 1) == 0;
			}
      }
      // nCurPlayer may be -1 here when no opener has been chosen yet.
      nCurPlayer = nOpeningPlayer;

      bOpeningShot = true;
      bSMReplay = false; bStroke = false;
      nMarshalCnt = 0;
      nPickedCoin = -1; nPickedCoinHistorical = -1;
      nCoinsPocketed = 0;
      dwSlowMotionFPS = 2; dwNormalFPS = 60; dwCurrentFPS = 60;
      slowMotion=false; autoPlayPointCount=0;
      setCueTiltF(9.0f, true);
      setCueTipImpactOffset(128, 128, true);
      UpdateShotClock(-1, false);
      ShowBirdsEyeViewBtn(false);

      // All three team slots are reset regardless of nNumTeams, so each one must be non-null.
      for(int i=0; i<3; i++) arrTeams[i].Reset(bClearPoints);

      return InitializePlayers();
   }

   void DisplayPlayingInstructions()
	{
		// Message code 7 is sent in elastic-shot mode, 8 otherwise.
		alertHandler.sendEmptyMessage(Settings.elasticShots ? 7 : 8);
	};
   boolean onlineToastDisplayed = false, onlineIconDisplayed = false;
   void ShowOnlineIcon(int val)
   {
      // A message is sent only when the visible state changes: shown to hidden when val is 0, or
      // hidden to shown when val is positive.
      if( (onlineIconDisplayed && val==0) || (!onlineIconDisplayed && val>0) )
      {
         onlineIconDisplayed = !onlineIconDisplayed;
   		Message msg = Message.obtain(); if(msg != null) try
   		{
				// The sound and arg1 = 1 happen only the first time the icon appears.
				if((val > 0) && !onlineToastDisplayed)
            {
               onlineToastDisplayed = true;
               PlaySound(100, 100);
               msg.arg1 = 1;
   			}

				msg.what = 9;
				msg.obj = val;

				msg.setTarget(alertHandler);
				msg.sendToTarget();
   		} catch (Exception e) {}
      }
   }
	
	protected String GetCueSpinAndTiltText() { return null; };

	void DisplayCueSpinTilt()
	{
		if(State == GameState.eShootStriker)
		{
			String s = GetCueSpinAndTiltText();
			if( s != null )
			{
				Message msg = Message.obtain();
				if( msg != null ) try
				{
					msg.what = 14;
					msg.obj = s;
					msg.setTarget( alertHandler );
					msg.sendToTarget();
				} catch (Exception e) {
				}
			}
		}
	}
	
	void ShowMenu()
	{
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 25;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
	}

	void ShowJoinNetworkAlert()
	{
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 20;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
	}

   void ToggleToolsPnl()
   {
   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 13;
   		msg.setTarget(alertHandler);
   		msg.sendToTarget();
   	} catch (Exception e) {}
   }

   void OpenChatWindow()
   {
		// Opening chat marks every current message as seen, so the chat icon stops flashing.
		if(gsvrClient != null) gsvrClient.chatIconFlashCnt = gsvrClient.chatMsgCount;

   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 17;
   		msg.setTarget(alertHandler);
   		msg.sendToTarget();
   	} catch (Exception e) {}
   }

   void ShowChatMessage(GameServerClient.ChatMsg chatMsg)
   {
   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 18;
			msg.obj = chatMsg;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
   	} catch (Exception e) {}
   }

   boolean birdsEyeView = false;
   void ShowBirdsEyeViewBtn(boolean show)
   {
      // Hiding the button also leaves bird's-eye view.
      if(!show) birdsEyeView = false;

		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 16;
			msg.arg1 = show ? 1 : 0;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
   };

   void ShowHideShootBtn()
   {
      // The shoot button is offered only while aiming a shot, and never in elastic-shot mode.
      boolean show = (State == GameState.eShootStriker) && !Settings.elasticShots;
      if(!show) displayMode = DisplayMode.NONE;
      else SetNormalDisplayMode();
      boolean self = isSelfPlayer();
      // The display mode follows the state above, but the button itself is shown only to the local
      // player.
      show &= self;
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 11;
			msg.arg1 = show ? 1 : 0;
			String s = GetCueSpinAndTiltText();
			if(s != null) msg.obj = s;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}

		ShowBirdsEyeViewBtn(self);
   };

   protected void SaveGameExtra(ByteBuffer bb) {}
   protected void LoadGameExtra(ByteBuffer bb) throws Exception {};

   void SaveGame()
   {
		// Network games are never saved locally.
		if(networkPlay) return;
      try
      {
         int i, j;
         // The fixed 12000-byte buffer must hold the whole record. If it overflows, the exception
         // is swallowed and no file is written. ResumeGame reads into a buffer of the same size.
         ByteBuffer bb = ByteBuffer.allocate( 12000 );
         bb.putShort(fileSaveVer);
      	bb.putInt(GameSelection.opponent.ordinal());
			bb.putInt(useSphericalCoins ? 1 : 0);
         bb.putInt(State.ordinal());
         bb.putInt(bOpeningShot ? 1:0);
         bb.putInt(teamsSwapped ? 1:0);
         bb.putFloat(initOpeningShotAngle);
         bb.putFloat(angleStartX);
         bb.putInt(nNumBreakShots);
         bb.putInt(boardOverType);
         bb.putInt(eQueenStatus.ordinal());
         bb.putInt(GetStrikerIndex());
         bb.putInt(nCoinsPocketed);
         bb.putInt(nReposCnt);
         bb.putInt(nReposIdx);
         bb.putInt(selfPlayer ? 1:0);
         bb.putInt(nPrevPlayer);
         bb.putInt(nOpeningPlayer);
         bb.putInt(nCurPlayer);
         bb.putInt(nNumTeams);
         bb.putInt(nNumPlayers);
         bb.putInt(dpadState.ordinal());
         bb.putInt(nMarshalCnt);
         bb.putInt(exitState.ordinal());
         bb.putFloat(reposIndRot);
         bb.putInt(ballInHand);
         bb.putInt(wallCollBits);
         bb.putInt(firstCollIdx);
         bb.putInt(nPickedCoin);

         SaveGameExtra(bb);

         for(i=0; i<24; i++)
         {
            bb.putInt( aPocketedOrder[i] );
            bb.putInt( aReposCoins[i] );

            bb.putInt( arrMI[i].idx );
            bb.putFloat( arrMI[i].posDest.x );
            bb.putFloat( arrMI[i].posDest.y );
            // A null exit status is stored as -1, and ResumeGame turns a negative value back into
            // null.
            if( arrMI[i].exitCoinStatus == null ) bb.putInt( -1 );
            else bb.putInt( arrMI[i].exitCoinStatus.ordinal() );
         }

         for(i=0; i<nNumPlayers; i++)
         {
            bb.putInt(arrPlayers[i].bComputer ? 1 : 0);
            bb.putInt(arrPlayers[i].nCoinCnt);
            bb.putInt(arrPlayers[i].nCoinIdx);
            bb.putInt(arrPlayers[i].nTeamIdx);

            bb.putFloat(arrPlayers[i].StrikerPt1.x);
            bb.putFloat(arrPlayers[i].StrikerPt1.y);
            bb.putFloat(arrPlayers[i].StrikerPt2.x);
            bb.putFloat(arrPlayers[i].StrikerPt2.y);
            bb.putFloat(arrPlayers[i].CoinRackIncr.x);
            bb.putFloat(arrPlayers[i].CoinRackIncr.y);
            bb.putFloat(arrPlayers[i].CoinRackPos.x);
            bb.putFloat(arrPlayers[i].CoinRackPos.y);
            bb.putInt(arrPlayers[i].nSkillLevel);

            for(j=0; j<24; j++) bb.putInt( arrPlayers[i].nCoinsArray[j] );
         }

         for(i=0; i<nNumTeams; i++)
         {
            bb.putInt(arrTeams[i].nTotalPoints);
            bb.putInt(arrTeams[i].nCurPoints);
            bb.putInt(arrTeams[i].foulCount);
            bb.putInt(arrTeams[i].inGameCash);
            bb.putInt(arrTeams[i].nCoinCnt);

            // A null queen state is stored as -1, matching the val<0 check on load.
            if( arrTeams[i].eQueenPocketed == null ) bb.putInt( -1 );
            else bb.putInt( arrTeams[i].eQueenPocketed.ordinal() );
            bb.putInt(arrTeams[i].bOwnCoinPocketed ? 1 : 0);
            bb.putInt(arrTeams[i].framesWon);
            bb.putFloat(arrTeams[i].CoinRackIncr.x);
            bb.putFloat(arrTeams[i].CoinRackIncr.y);
            bb.putFloat(arrTeams[i].CoinRackPos.x);
            bb.putFloat(arrTeams[i].CoinRackPos.y);

            for(j=0; j<24; j++) bb.putInt(arrTeams[i].nCoinsArray[j]);
         }

         for(i=0; i<MAXCOINS; i++)
         {
            bb.putFloat(aCoins[i].pos.x);
            bb.putFloat(aCoins[i].pos.y);
            bb.putFloat(aCoins[i].vel.x);
            bb.putFloat(aCoins[i].vel.y);
            bb.putFloat(aCoins[i].angVel.x);
            bb.putFloat(aCoins[i].angVel.y);
            bb.putFloat(aCoins[i].angVel.z);
            bb.putFloat(aCoins[i].lastContactVel.x);
            bb.putFloat(aCoins[i].lastContactVel.y);
            bb.putFloat(aCoins[i].lastContactVel.z);
            bb.putFloat(aCoins[i].tframeRemain);
            bb.putInt(aCoins[i].isMoving ? 1:0);
            bb.putInt(aCoins[i].isSlipping ? 1:0);
            bb.putInt(aCoins[i].impact ? 1:0);
            bb.putInt(aCoins[i].eActive.ordinal());
            bb.putFloat(aCoins[i].curBaseY);
            for(j=0; j<16; j++) bb.putFloat(aCoins[i].curRotMatrix[j]);
         }

         // Bytes written so far end at position(); clear() moves the position back to zero, so the
         // get() below copies exactly those pos bytes and nothing past the end of the data.
         int pos = bb.position(); ((Buffer) bb).clear();
         // The file name is built from the game name plus the opponent type, so each combination
         // has its own last-save slot. ResumeGame builds the same name.
         String fname = String.format("%s_%s_last.sav", getGameName(), GameSelection.opponent.name());
         FileOutputStream fos = context.openFileOutput(fname, Context.MODE_PRIVATE);
         byte[] bytes = new byte[pos];
         bb.get(bytes, 0, pos);
         fos.write(bytes); fos.close();
      } catch (Exception e) { }
   }

   protected String getGameName(){ return getClass().getSimpleName(); }

   protected boolean ResumeGame()
   {
		boolean resumed = false;
   	try
		{
			String fname = String.format("%s_%s_last.sav", getGameName(), GameSelection.opponent.name());
			FileInputStream fis = context.openFileInput(fname);
			byte[] bytes = new byte[12000];
			fis.read(bytes);
			ByteBuffer bb = ByteBuffer.wrap(bytes);

			// The save file starts with fileSaveVer as a short. Any other value makes the load
			// fail, and the method returns false without having changed any state.
			if(fileSaveVer != bb.getShort()) throw new Exception(); //ver

			int i, j;
			// Fields must be read in exactly the same order and with the same widths as SaveGame
			// writes them. Adding, removing or reordering a field on one side shifts every later
			// value. Enum ordinals are stored, so reordering an enum also breaks older files.
			GameSelection.opponent = GameSelection.Opponent.values()[ bb.getInt() ];
			useSphericalCoins = bb.getInt() == 1;
			State = GameState.values()[ bb.getInt() ];
			bOpeningShot = bb.getInt() == (int)1;
			teamsSwapped = bb.getInt() == (int)1;
			initOpeningShotAngle = bb.getFloat();
			angleStartX = bb.getFloat();
			nNumBreakShots = bb.getInt();
			boardOverType = bb.getInt();
			eQueenStatus = QueenStatus.values()[ bb.getInt() ];
			SetStrikerIndex(bb.getInt());
			nCoinsPocketed = bb.getInt();
			nReposCnt = bb.getInt();
			nReposIdx = bb.getInt();
			selfPlayer = bb.getInt() == (int)1;
			nPrevPlayer = bb.getInt();
			nOpeningPlayer = bb.getInt();
			nCurPlayer = bb.getInt();
			nNumTeams = bb.getInt();
			nNumPlayers = bb.getInt();
			dpadState = DPADState.values()[ bb.getInt() ];
			nMarshalCnt = bb.getInt();
			exitState = GameState.values()[ bb.getInt() ];
			reposIndRot = bb.getFloat();
			ballInHand = bb.getInt();
			wallCollBits = bb.getInt();
			firstCollIdx = bb.getInt();
			nPickedCoin = bb.getInt();

			// Subclass data sits between the fixed header and the per-coin tables, so
			// LoadGameExtra must consume exactly what SaveGameExtra wrote.
			LoadGameExtra(bb);

			for(i=0; i<24; i++)
			{
				aPocketedOrder[i] = bb.getInt();
				aReposCoins[i] = bb.getInt();

				arrMI[i].idx = bb.getInt();
				arrMI[i].posDest.x = bb.getFloat();
				arrMI[i].posDest.y = bb.getFloat();
				int val = bb.getInt();
				arrMI[i].exitCoinStatus = (val<0) ? null : Coin.Status.values()[val];
			}

			// nNumPlayers and nNumTeams come from the file, not from the board's current setup.
			// The loops below rely on arrPlayers and arrTeams already holding objects up to those
			// counts.
			for(i=0; i<nNumPlayers; i++)
			{
				arrPlayers[i].bComputer = bb.getInt() == (int)1;
				arrPlayers[i].nCoinCnt = bb.getInt();
				arrPlayers[i].nCoinIdx = bb.getInt();
				arrPlayers[i].nTeamIdx = bb.getInt();

				arrPlayers[i].StrikerPt1.x = bb.getFloat();
				arrPlayers[i].StrikerPt1.y = bb.getFloat();
				arrPlayers[i].StrikerPt2.x = bb.getFloat();
				arrPlayers[i].StrikerPt2.y = bb.getFloat();
				arrPlayers[i].CoinRackIncr.x = bb.getFloat();
				arrPlayers[i].CoinRackIncr.y = bb.getFloat();
				arrPlayers[i].CoinRackPos.x = bb.getFloat();
				arrPlayers[i].CoinRackPos.y = bb.getFloat();
				arrPlayers[i].nSkillLevel = bb.getInt();

				for(j=0; j<24; j++) arrPlayers[i].nCoinsArray[j] = bb.getInt();
			}

			for(i=0; i<nNumTeams; i++)
			{
				arrTeams[i].nTotalPoints = bb.getInt();
				arrTeams[i].nCurPoints = bb.getInt();
				arrTeams[i].foulCount = bb.getInt();
				arrTeams[i].inGameCash = bb.getInt();
				arrTeams[i].nCoinCnt = bb.getInt();

				int val = bb.getInt();
				arrTeams[i].eQueenPocketed = (val<0) ? null : QUEEN_STATUS.values()[val];
				arrTeams[i].bOwnCoinPocketed = bb.getInt() == (int)1;
				arrTeams[i].framesWon = bb.getInt();
				arrTeams[i].CoinRackIncr.x = bb.getFloat();
				arrTeams[i].CoinRackIncr.y = bb.getFloat();
				arrTeams[i].CoinRackPos.x = bb.getFloat();
				arrTeams[i].CoinRackPos.y = bb.getFloat();

				for(j=0; j<24; j++) arrTeams[i].nCoinsArray[j] = bb.getInt();
			}

			// MAXCOINS is not stored in the file. The coin records are only read correctly when
			// this board uses the same MAXCOINS it had when the file was saved.
			for(i=0; i<MAXCOINS; i++)
			{
				aCoins[i].pos.x = bb.getFloat();
				aCoins[i].pos.y = bb.getFloat();
				aCoins[i].vel.x = bb.getFloat();
				aCoins[i].vel.y = bb.getFloat();
				aCoins[i].angVel.x = bb.getFloat();
				aCoins[i].angVel.y = bb.getFloat();
				aCoins[i].angVel.z = bb.getFloat();
				aCoins[i].lastContactVel.x = bb.getFloat();
				aCoins[i].lastContactVel.y = bb.getFloat();
				aCoins[i].lastContactVel.z = bb.getFloat();
				aCoins[i].tframeRemain = bb.getFloat();
				aCoins[i].isMoving = bb.getInt() == (int)1;
				aCoins[i].isSlipping = bb.getInt() == (int)1;
				aCoins[i].impact = bb.getInt() == (int)1;
				aCoins[i].eActive = Coin.Status.values()[ bb.getInt() ];
				aCoins[i].curBaseY = bb.getFloat();
				for(j=0; j<16; j++) aCoins[i].curRotMatrix[j] = bb.getFloat();
			}

			InitPlayerNames();
			UpdateScorePanel();

			// Auto-play states in the middle of a computation do not carry their working data in
			// the file. They restart from eAutoPlayBegin with the point count cleared.
			if(State == GameState.eAutoPlayDoneComputing ||
				State == GameState.eAutoPlayDoneMarshaling ||
				State == GameState.eAutoPlayAnimateStroke)
			{
				State = GameState.eAutoPlayBegin;
				autoPlayPointCount = 0;
			}
			else if(State == GameState.eAwaitingUserInput)
				State = GameState.eBoardOverResumed;
			
			ShowHideShootBtn();
			SetNextCameraTarget();
			ChooseDisplayView();
			resumed = true;
		} catch (Exception e) { }

		return resumed;
	}

   void AssignNextPlayer(){ AssignNextPlayer(false); }
}
