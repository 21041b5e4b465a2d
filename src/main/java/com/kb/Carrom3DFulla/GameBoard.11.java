package com.kb.Carrom3DFulla;
import android.os.Handler;
import android.os.Message;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;

/*
 * Implements the game move logic and network interaction
 */
public abstract class GameBoard {
	enum GameState {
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
		eBoardOverResumed
	};
	public static enum QueenStatus {QUEEN_ACTIVE, QUEEN_NEEDSCOVER, QUEEN_COVERED, QUEEN_TAKEN};
	enum QUEEN_STATUS {NOTPOCKETED, POCKETED, NEEDSCOVER};
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	public static Handler alertHandler = null;
	protected GameState ReplayExitState;
	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	public int nNumPlayers = 0;
	public int nNumTeams = 0;
	protected int nCurPlayer = -1;
	boolean bSMReplay = false;
	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24]; 
	public Coin[] aCoinsCopy = new Coin[24]; 
	public int[] aReposCoins = new int[24];
	public int nReposCnt = 0;	
	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;
	public int nNumBreakShots = 3;
	protected boolean teamsSwapped;
	public boolean bOpeningShot;
	public Carrom3DRenderer renderer;
	protected void SetScorePanelText(String sT1, String sT2, int iconT1, int iconT2) {
		Message msg = Message.obtain();
		if (msg != null && alertHandler != null) {
			try {
				// Message code 5 is what alertHandler treats as a score panel update. Failures to
				// send are ignored.
				msg.what = 5;
				msg.obj = new String[] { sT1, sT2 };
				msg.arg1 = iconT1;
				msg.arg2 = iconT2;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}catch(Exception e){
				
			}
		}
	}	
	boolean shotTimedOut;
	GameState UpdateScores()
	{
		GameState nRet = GameState.eContinueBoard;
		String strStatus;
		int nWinningScore = 100;
		int nCoinsForWinning = 9;
		int nLosingTeamsCoinsOnBoard;
		int idx = arrPlayers[nCurPlayer].nTeamIdx;
		int points = 0;
		// Without a covered queen, the team other than the one that cleared its coins is credited
		// with the coins left plus 3. The text then names the other team (idx flipped 0/1), which
		// assumes exactly two teams.
		if(eQueenStatus != QueenStatus.QUEEN_COVERED)
		{
			for(int i=0;i<nNumTeams;i++)
			if(arrTeams[i].nCoinCnt >= nCoinsForWinning)
			{
				// The loser's coins on board is nine minus the shooter's count, with negative
				// counts treated as zero. Example: shooter has 4, so 9-4 = 5 remain and 5+3 = 8
				// points.
				nLosingTeamsCoinsOnBoard = nCoinsForWinning - (arrTeams[idx].nCoinCnt > 0 ? arrTeams[idx].nCoinCnt : 0);
				for(int j=0;j<nNumTeams;j++)
					if(idx != j) 
					{
						points = nLosingTeamsCoinsOnBoard + 3;
						arrTeams[j].nTotalPoints += points;
						break;
					}
				// Assumes two teams; the status message names the team opposite the shooter.
				idx = (idx == 0 ? 1 : 0);
				if(arrTeams[idx].nTotalPoints >= nWinningScore)
				{
					strStatus = nNumPlayers == 2 ? 
							(areYouThisPlayer(idx) ? "您赢得了比赛 !!" : GetPlayerName(idx) + " 赢得比赛 !!") :
								String.format("团队 %d 赢得比赛 !!", idx + 1);
					nRet = GameState.eGameOver;
				}
				else
				{
					strStatus = nNumPlayers == 2 ? 
							(areYouThisPlayer(idx) ? String.format("您以 %d 分赢下比赛!!", points)  : String.format("%s 以 %d 分赢下比赛 !!", GetPlayerName(idx), points)) :
								String.format("团队 %d 以 %d 分赢下比赛 !!", idx + 1, points);
					if (nNumPlayers == 2 && GameSelection.opponent != GameSelection.Opponent.Self) {
						{
							if (areYouThisPlayer(idx))
								GameSelection.UpdateStats(1, 0, 0);
							else										  
								GameSelection.UpdateStats(0, 1, 0);
						}
					}							
					nRet = GameState.eBoardOver;
				}
				SetStatusMsg(strStatus, 0);
				break;
			}				
		}
		else  if(arrTeams[0].nCoinCnt < nCoinsForWinning || arrTeams[1].nCoinCnt < nCoinsForWinning)
		{
			for(int i=0;i<nNumTeams;i++)
			if(arrTeams[i].nCoinCnt >= nCoinsForWinning)
			{
				for(int j=0;j<nNumTeams;j++)
					if(i != j)
					{
						nLosingTeamsCoinsOnBoard = nCoinsForWinning - (arrTeams[j].nCoinCnt > 0 ? arrTeams[j].nCoinCnt : 0);
						points += nLosingTeamsCoinsOnBoard;
					}

				if(arrTeams[i].eQueenPocketed == QUEEN_STATUS.POCKETED) points += 3;
				arrTeams[i].nTotalPoints += points;
				if(arrTeams[i].nTotalPoints >= nWinningScore)
				{
					strStatus = nNumPlayers == 2 ? 
							(areYouThisPlayer(i) ? "您赢得了比赛 !!" : GetPlayerName(i) + " 赢得比赛 !!") :
								String.format("团队 %d 赢得比赛 !!", i + 1);
					nRet = GameState.eGameOver;
				}
				else
				{
					strStatus = nNumPlayers == 2 ? 
							(areYouThisPlayer(i) ? String.format("您以 %d 分赢下比赛 !!", points) : String.format("%s 以 %d 分赢得比赛 !!", GetPlayerName(i), points)) :
								String.format("团队 %d 以 %d 分赢得比赛 !!", i + 1, points); 
					if (nNumPlayers == 2 && GameSelection.opponent != GameSelection.Opponent.Self) {
						{
							if (areYouThisPlayer(i)) 
								GameSelection.UpdateStats(1, 0, 0);
							else										  
								GameSelection.UpdateStats(0, 1, 0);
						}
					}								
					nRet = GameState.eBoardOver;
				}
				SetStatusMsg(strStatus, 0);
				break;
			}
		}
		else 
		{
			nRet = GameState.eBoardOver;
			SetStatusMsg("这一局是平局", 0);
		}
		if(nRet != GameState.eContinueBoard)
			SetState(nRet);
		return nRet;
	}

	boolean areYouThisPlayer(int playerID) {
		return (GameSelection.opponent == GameSelection.Opponent.Droid && playerID == 0) || 
				(networkPlay && gsvrClient != null && playerID == gsvrClient.myPlayerID);
	}		
	void AnalyzeStrokeOutcome()
	{
		// A replay only re-runs the shot visually. Restoring the saved coin array and the
		// pre-replay state skips all scoring.
		if (bSMReplay) {
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}		
		if(!shotTimedOut)
		{
			if(bOpeningShot && nNumBreakShots > 0) nNumBreakShots--; 
			int nTurnCashValue = 0;
			int nCoinsForNextTurn = 9;
			int idx = arrPlayers[nCurPlayer].nTeamIdx;
			boolean bStrikerSunk = (aCoins[0].eActive == Coin.Status.InPocket ? true : false);
			boolean bExtraTurn = (!bStrikerSunk && bOpeningShot && nNumBreakShots > 0); 
			boolean isCoinRequiredToPatchTurn = false;
			String sShowStatus = null;
			// Team coin indices run in blocks of nine starting at index 2, since index 0 is the
			// striker and 1 the queen. Without a swap, team 0 scans 2..10 and team 1 scans 11..19;
			// with teamsSwapped the start is 11 and the step is -9, so team 0 scans 11..19 and
			// team 1 scans 2..10.
			int coinIdxStart = nCoinsForNextTurn * (teamsSwapped ? 1 : 0) + 2;
			int coinIdxIncr = (teamsSwapped ? -nCoinsForNextTurn : nCoinsForNextTurn);
			for(int nTeam = 0, nCoinIdx = coinIdxStart; nTeam < nNumTeams; nTeam++, nCoinIdx += coinIdxIncr)
				for(int i=0;i<nCoinsForNextTurn;i++)
					if(aCoins[i + nCoinIdx].eActive == Coin.Status.InPocket)
					{
						// When the striker is sunk, coins the shooting team pockets are not
						// counted and all go back on the board.
						if(bStrikerSunk && idx == nTeam)
						{
							aReposCoins[nReposCnt++] = i + nCoinIdx;
							aCoins[i + nCoinIdx].eActive = Coin.Status.PlaceOnBoard;
						}
						else
						{
							// nCoinCnt can be negative, counting penalty coins owed. A pocketed
							// coin first pays off the debt, and only a count that becomes positive
							// records the coin in nCoinsArray at slot nCoinCnt-1.
							if(++arrTeams[nTeam].nCoinCnt > 0)
								arrTeams[nTeam].nCoinsArray[arrTeams[nTeam].nCoinCnt - 1] = i + nCoinIdx;
							else
							{
								// coin pays off an outstanding penalty and goes back on the board
								aReposCoins[nReposCnt++] = i + nCoinIdx;
								aCoins[i + nCoinIdx].eActive = Coin.Status.PlaceOnBoard;
								isCoinRequiredToPatchTurn = true;
							}
							if(idx == nTeam)
								nTurnCashValue++;
						}
						// The extra turn is kept only if it was already earned or the coin belongs
						// to the shooting team. An opponent's coin pocketed with none of the
						// team's own clears it.
						if(bExtraTurn || idx == nTeam) bExtraTurn = true; else bExtraTurn = false;
						arrTeams[nTeam].bOwnCoinPocketed = true;
					}
			if(bStrikerSunk)
			{
				nTurnCashValue = -1;
				// The queen returns on a striker foul if it was sunk this shot, or if it was sunk
				// earlier and still awaited cover.
				if(aCoins[1].eActive == Coin.Status.InPocket || (
				   aCoins[1].eActive == Coin.Status.Inactive && arrTeams[idx].eQueenPocketed  == QUEEN_STATUS.NEEDSCOVER))
				{
					AddToReposArray(1);
					aCoins[1].eActive = Coin.Status.PlaceOnBoard;
					arrTeams[idx].eQueenPocketed  = QUEEN_STATUS.NOTPOCKETED;
					eQueenStatus = QueenStatus.QUEEN_ACTIVE;
				}
				// The striker foul costs one coin. If the count stays at zero or above, the most
				// recently pocketed coin (slot nCoinCnt after the decrement) returns to the board;
				// otherwise it becomes a penalty owed.
				arrTeams[idx].nCoinCnt--;
				if(arrTeams[idx].nCoinCnt >= 0)
				{
					aReposCoins[nReposCnt++] = arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt];
					aCoins[arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt]].eActive = Coin.Status.PlaceOnBoard;
				}
 				bOpeningShot = false;
				sShowStatus = arrTeams[idx].nCoinCnt < 0 ? "犯规: 母球落袋" : "犯规: 母棋落袋\n\n被处罚的棋子返回球台";
				SetStatusMsg(sShowStatus, 1);
			}
			else 
			{
				// The queen is Inactive with NEEDSCOVER when it was pocketed on a previous shot.
				// This shot covers it only if it earned an extra turn, meaning an own coin was
				// pocketed.
				if(aCoins[1].eActive == Coin.Status.Inactive && arrTeams[idx].eQueenPocketed  == QUEEN_STATUS.NEEDSCOVER)
				{
					if(!bExtraTurn)
					{
						AddToReposArray(1);
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed  = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						sShowStatus = "掩护皇后棋失败 !!\n\n皇后棋返回球台";
						SetStatusMsg(sShowStatus, 1);
						nTurnCashValue--;
					}
					else
					{
						arrTeams[idx].eQueenPocketed  = QUEEN_STATUS.POCKETED;
						eQueenStatus = QueenStatus.QUEEN_COVERED;
						sShowStatus = "皇后棋落袋 !!";
						SetStatusMsg(sShowStatus, 0);
					}
				}
				if(aCoins[1].eActive == Coin.Status.InPocket)
				{
					// The queen counts only after the team has pocketed an own coin and owes no
					// penalty. If this same shot also earned an extra turn it is covered at once;
					// otherwise it needs cover next shot.
					if(arrTeams[idx].bOwnCoinPocketed && arrTeams[idx].nCoinCnt >= 0)
					{
						arrTeams[idx].eQueenPocketed  = bExtraTurn ? QUEEN_STATUS.POCKETED : QUEEN_STATUS.NEEDSCOVER;
						eQueenStatus = bExtraTurn ? QueenStatus.QUEEN_COVERED : QueenStatus.QUEEN_NEEDSCOVER;
						sShowStatus = bExtraTurn ? "皇后棋落袋 !!" : "皇后棋需要掩护";
						SetStatusMsg(sShowStatus, 0);
						bExtraTurn = true;
						nTurnCashValue++;
					}
					else
					{
						AddToReposArray(1);	
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed  = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						sShowStatus = (arrTeams[idx].nCoinCnt < 0 ? "皇后棋在未偿清处罚棋子数前落袋，必须返回球台" : "犯规: 必须先落袋其它棋子才能击落皇后棋，因此皇后棋返回球台");
						SetStatusMsg(sShowStatus, 1);
						bExtraTurn = false;
						nTurnCashValue--;
					}										
				}
				if(isCoinRequiredToPatchTurn)
				{
					sShowStatus = "被处罚的棋子返回球台";
					SetStatusMsg(sShowStatus, 0);
				}
			}
			// Pocketed coins are cleared and cash updated before scoring, so UpdateScores sees the
			// final counts for this shot.
			ClearPocketedCoins();
			UpdateCashValue(nTurnCashValue);
			if(UpdateScores() == GameState.eContinueBoard)
			{
				AssignNextPlayer(bExtraTurn);
				// Reposition is requested only while the board continues; a finished board needs
				// no coins placed.
				if(nReposCnt > 0)
				{
					SetState(GameState.ePositionCoin);
					return;
				}
			}
		}
		else
		{
			StringBuilder sbMsg = new StringBuilder("未能在规定的时间内完成击球.\n"); 
			String playerName = GetPlayerName(nCurPlayer);
			// Reference comparison works only because GetPlayerName returns this same literal for
			// the local player.
			if(playerName == "您") sbMsg.append("您失去了击球权"); else sbMsg.append(playerName + " 失去击球权.");
			SetStatusMsg(sbMsg.toString(), 1);
			// On a time-out the striker is repositioned and the turn passes without scoring coins.
			aCoins[0].SetActive(Coin.Status.RePosition); 
			AssignNextPlayer(false);
		}						
	}
	protected void ShowDebugMessage(String sMsg) {
		renderer.AddUserCommand(UserCommandType.ShowDebugText, sMsg);
	}	
	protected Vector2f StrikingCoinPreCollContactPos(float rC, float rS, Vector2f P, Vector2f C)
	{
		Vector2f U1;
		Vector2f PC = C.sub(P);
		U1 = PC.UnitVector();
		// Returns the point on line P→C lying rC+rS beyond C. PC must be nonzero, or the unit
		// vector is undefined.
		return P.add(U1.mul(PC.Length() + rC + rS));
	}	
	protected Vector2f GetReflectionAboutLine(Vector2f C, Vector2f P, Vector2f U) {

		Vector2f vTmp = C.sub(P);
		// Reflects C across the line through P with unit direction U: the projection minus the
		// offset, doubled, is added to C. U must be unit length.
		return C.add(U.mul(vTmp.Dot(U)).sub(vTmp).mul(2.0f));
	}	
	protected float MinRequiredInitVel(Vector2f P, Vector2f C, float vFinal, float aFric)
	{
		// Uses v² = vFinal² + 2·a·d. Example: vFinal 0, a 2, d 4 gives sqrt(16) = 4.
		return Utils.sqrtf(vFinal*vFinal + 2*aFric*C.sub(P).Length()); 
	}
	protected float PreCollStrikingVel(float u2, int player, int coinIdx)
	{
		float[] arrColln = GetRevCollisionCoefArray(player, coinIdx); 
		return arrColln[1] * u2;
	}	
	protected float CalcIncidentVelFromProjection(float u1, Vector2f dN1, Vector2f dN2) {
		// Divides by the cosine between the directions. Perpendicular directions give zero and an
		// infinite result.
		return u1 / dN2.Dot(dN1);
	}	
	String GetPlayerName(int playerID) {
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			if(playerID < 0 || playerID >= gsvrClient.virtualBoard.players.length) return "未知";
			return  (playerID == gsvrClient.myPlayerID ? "您" : gsvrClient.virtualBoard.players[playerID].name);
		}
		return (playerID < 0 || playerID >= arrPlayers.length ?  "未知" : arrPlayers[playerID].sName);
	}
	protected void AppendCashValueToScore(StringBuilder sb ,int iteam)
	{
		if(GameSelection.opponent == GameSelection.Opponent.Self)
			return;
		sb.append("\n");
		if (iteam == 1)
			sb.append(arrTeams[iteam].inGameCash).append("  现金");
		else
			sb.append("现金  ").append(arrTeams[iteam].inGameCash);
	}	
	protected String GetPlayerScore(int nTeam) {
		StringBuilder sb = new StringBuilder();
		String sPlayerName;
		int l;
		sPlayerName = GetPlayerName(nTeam);
		// Names are cut to 12 characters to fit the score panel.
		if((l = sPlayerName.length()) > 12) sb.append(sPlayerName.substring(0, 12));
		else sb.append(sPlayerName);
		sb.append("\n");
		int cc = arrTeams[nTeam].nCoinCnt;
		// Team 1 text is mirrored (value before label) for the right-hand panel side.
		if (nTeam == 1) {
			// A negative coin count is shown as a positive number of penalty coins.
			sb.append(cc < 0 ? -cc : cc).append(cc < 0 ? "  罚棋" : "  落袋").append("\n");
			sb.append(arrTeams[nTeam].nTotalPoints).append("  分数");
		} else {
			sb.append(cc < 0 ? "罚棋  " : "落袋  ").append(cc < 0 ? -cc : cc).append("\n");
			sb.append("分数  ").append(arrTeams[nTeam].nTotalPoints);					
		}
		AppendCashValueToScore(sb , nTeam);
		return sb.toString();
	}	
	protected void UpdateScorePanel() {
		int iconT1 = -1, iconT2 = -1;
		if (nCurPlayer == 0)
			iconT1 = (teamsSwapped ? R.drawable.carr_b : R.drawable.carr_w);
		if (nCurPlayer == 1)
			iconT2 = (teamsSwapped ? R.drawable.carr_w : R.drawable.carr_b);
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), iconT1, iconT2);
	}
	int LinesIntersect(Vector2f P1, Vector2f P2, Vector2f P3, Vector2f P4, Vector2f ptIntersection)
	{
		Vector2f P1P2 = P2.sub(P1);
		Vector2f P3P4 = P4.sub(P3);
		Vector2f P1P3 = P3.sub(P1);
		// ta and tb are the parameters along P1P2 and P3P4. The intersection point is written into
		// ptIntersection even when it lies outside both segments.
		float denom = P3P4.Cross(P1P2);
		if(denom == 0.0f) return -1;	// parallel lines
		float ta = P3P4.Cross(P1P3) / denom;
		float tb = P1P2.Cross(P1P3) / denom;
		boolean ba = (ta >= 0.0f && ta <= 1.0f);
		boolean bb = (tb >= 0.0f && tb <= 1.0f);
		P1.add(P1P2.mul(ta), ptIntersection);
		// 0: within both segments, 1: only P1-P2, 2: only P3-P4, 3: neither
		return ba && bb ? 0 : ba ? 1 : bb ? 2 : 3;
	}
}
