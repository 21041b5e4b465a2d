/*
 * Runs a three-ball pool game on top of the eight-ball board: three object balls are racked in a
 * small triangle at the foot spot and the rack is kept as a letter string so later re-racks repeat
 * it. AnalyzeStrokeOutcome charges the shooter one point per stroke and two for a cue-ball
 * scratch. An inning ends when the table is cleared or the cutoff is reached, and the lowest total
 * wins once the shared inning counter reaches its limit. Between innings the balls are re-racked
 * with the cue ball in hand. The opening and breaking flags set by racking and cleared after each
 * stroke also steer ComputeAutoplayerStroke, which works backward from a pocket to a cue position
 * and stroke.
 */
package com.kb.Carrom3DFulla;

import android.opengl.Matrix;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import java.util.ArrayList;
import java.util.List;

public class PoolRegular3Ball extends PoolRegular8Ball {
	
	/**
	 * Number of finished innings, counted across both players together; AnalyzeStrokeOutcome
	 * advances it and ResetGame zeroes it.
	 */
	protected int innings=0;
	/**
	 * Inning points at or above this end the inning even with balls left, so one inning adds at
	 * most 7 points (5, then a 2-point scratch).
	 */
	protected final int CUTOFFSCORE=6;
	/**
	 * Match ends after this many innings in total, so two alternating players each get two.
	 */
	protected final int ROUND_INNINGS=4;
	
	/**
	 * Three object balls plus the cue ball; index 0 is the cue ball everywhere below.
	 */
	PoolRegular3Ball()
	{
		MAXCOINS=4;	// Cue ball and 3 object balls
		boardOverType = 4;
		gameName="回合";
	}
	
	/**
	 * Delegates to the inherited overload with a fixed board-type key for this game.
	 */
	@Override
	String GetGameSvrBoardType() { return GetGameSvrBoardType("Pool3BallV10");	}
	
	/**
	 * A reset with innings already played keeps the current player order by passing false for
	 * switching; the count is zeroed only after the base reset, so the check still sees the old
	 * value.
	 */
	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
	{
		boolean ret=super.ResetGame(bClearPoints, innings>0 ? false : switchPlayers);
		innings=0;
		return ret;		
	}
	
	@Override
	void SyncRackConfig(String rack)
	{
		// Rejects null, strings shorter than three, and anything other than uppercase letters;
		// only the first three letters are used after that.
		if(rack == null) return;	// Invalid rack configuration
		if(rack.length() < 3) return;
		if(!rack.matches("[A-Z]*")) return;
		
	    rackConfig = rack;
	    
	    // Balls are placed touching in a triangle: yincr is half the centre distance and rows are
	    // sqrt(3)*yincr apart, which is the 60-degree spacing of touching circles.
	    float xc = footSpot.x;
	    float yincr = PoolBall.radius + coinGap;
	    float xincr = Utils.sqrtf(3.0f)*yincr;
	    
	    // Two rows give three slots: (i,j)=(0,0) at (xc,0), then (1,0) at (xc+xincr,-yincr) and
	    // (1,1) at (xc+xincr,+yincr).
	    int k=0;
	    for(int i=0; i<2; i++)
	      for(int j=0; j<=i; j++)
	      {
	    	  // Letters map to ball indices by offset from 'A', so "BCD" puts ball 1 at the apex
	    	  // and balls 2 and 3 behind it.
	    	  int p = rackConfig.charAt(k) - 'A';
	    	  k++;
	    	  aCoins[p].SetPos(xc+i*xincr,(j*2-i)*yincr);
	      }
	}

	/**
	 * Places the cue ball on the head line and deals balls 1 to 3 into the triangle in random
	 * order, recording the order in rackConfig for Rerack.
	 */
	@Override
	public void ArrangeForOpeningShot () 
	{
	    bOpeningShot=true;
	    breakingShot=true;
	    	    
	    float xc = footSpot.x;
	    float yincr = PoolBall.radius + coinGap;
	    float xincr = Utils.sqrtf(3.0f)*yincr;

	    List<Integer> ls = new ArrayList<Integer>();
	    // Pool of object-ball indices still to be placed; each slot removes one, so no ball is
	    // placed twice.
	    for(int i=1; i<MAXCOINS; i++)
	    	  ls.add(i);
	    
	    // Cue ball goes on the head spot's x at the table's centre line.
	    aCoins[cueBallIdx].pos.x = headSpot.x;
	    aCoins[cueBallIdx].pos.y = 0.0f;
	    char[] rack = new char[3];
	    
	    char A='A';
	    int k=-1;
	    for(int i=0; i<2; i++)
	      for(int j=0; j<=i; j++)
	      {
	    	      k++;
		      int idx = (int)(Math.random()*ls.size());
		      // Keeps the drawn index within the list if the product ever equals its size.
		      if(idx == ls.size()) idx--;
	    	      int a = ls.remove(idx);
	    	      // Writes the same letter code SyncRackConfig reads, e.g. ball 2 is stored as
	    	      // 'C'.
	    	      rack[k] = (char)(A+a);
	    	      aCoins[a].SetPos(xc+i*xincr,(j*2-i)*yincr);
	    }
	    rackConfig = String.copyValueOf(rack);
	    
	    // Set up coin orientations
	    MatrixF tmpM1 = matrixFFactory.Fetch();
        Matrix.setIdentityM(tmpM1.f, 0);
	    // Builds one shared starting orientation, 135 degrees about z then 90 about y, copied into
	    // every ball.
	    Matrix.rotateM(tmpM1.f, 0, 135.0f, 0.0f, 0.0f, 1.0f);
	    Matrix.rotateM(tmpM1.f, 0, 90.0f, 0.0f, 1.0f, 0.0f);
	    for(int i=0; i<MAXCOINS; i++)
	    {
	        aCoins[i].ClearVel();
	        aCoins[i].angVel.clear();
	        aCoins[i].SetActive(Coin.Status.Active);
	        aCoins[i].curBaseY = aCoins[i].boardBaseY;
	        // Copies the 16 values so each ball owns its matrix before the temporary matrix goes
	        // back to the factory.
	        System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);
	    }
	    matrixFFactory.Release(1);
	}
	
	/**
	 * Restores the rack recorded at the break and puts the cue ball on the head spot in hand,
	 * ready for a new inning.
	 */
	protected void Rerack ()
	{
	    // Reuses the stored letters, so the new inning starts from the same layout as the opening
	    // rack.
	    SyncRackConfig(rackConfig);
	    aCoins[0].pos.CopyOf(headSpot);
	    aCoins[0].eActive = Coin.Status.RePosition;
	    ballInHand = 1;
	    breakingShot = true;	   
	    // This loop also calls SetActive(Active) on ball 0 after its RePosition status was set
	    // above, so callers that need ball in hand set it again afterwards.
	    for(int i=0; i<MAXCOINS; i++)
	    {
	        aCoins[i].ClearVel();
	        aCoins[i].angVel.clear();
	        aCoins[i].SetActive(Coin.Status.Active);
	        aCoins[i].curBaseY = aCoins[i].boardBaseY;
	    }
	}
	
	/**
	 * Scores one finished stroke: replays and timeouts return early; otherwise points are charged,
	 * inning end and match end are checked, and control passes to the next player or state.
	 */
	@Override
	void AnalyzeStrokeOutcome()
	{
		// A replay restores the saved ball array and leaves without scoring.
		if(bSMReplay)
	    {
	      bSMReplay=false;
	      CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
	      SetState(ReplayExitState);
	      return;
	    }

	    // A timeout gives ball in hand (1 on a break, 2 otherwise) and hands the turn over without
	    // charging points here.
	    if(shotTimedOut)
	    {
	      StringBuilder msg=new StringBuilder("未能在规定时间内完成击球。\n");
	      String name = GetPlayerName(nCurPlayer);
	      // The message wording differs when the name equals the local-player label.
	      if(name == "您") msg.append("您增加了 1 分罚分.");
	      else
	    	  msg.append(name).append(" 增加了 1 分罚分.");
	      SetStatusMsg(msg.toString(),1);
	      aCoins[0].SetActive(Coin.Status.RePosition);
	      ballInHand = breakingShot ? 1 : 2;
	      AssignNextPlayer(false);
	      return;
	    }
	    
	    GameBoard.GameState nextState=GameBoard.GameState.eContinueBoard;
	    
	    // Break shots remaining are counted down only on the opening stroke.
	    if(bOpeningShot && nNumBreakShots>0) nNumBreakShots--;
	    
	    int lowestActiveBall = -1;
	    int lowestPocketedBall = -1;
	    int cashPoints = 0;
	    
	    int points=1;
	    // Scans balls 1 to 3: lowestActiveBall stays -1 only when none is on the table, and
	    // cashPoints counts balls in the pocket before ClearPocketedCoins runs.
	    for(int i=1; i<MAXCOINS; i++)
	    {
	      if(lowestActiveBall == -1 && (aCoins[i].eActive == Coin.Status.Active)) lowestActiveBall = i;	      	      
	      if(aCoins[i].eActive == Coin.Status.InPocket)
	      {
	    	  if(lowestPocketedBall == -1) lowestPocketedBall = i;
	    	  cashPoints++;
	      }
	    }
		
	    // Read before ClearPocketedCoins, which runs below, so the cue ball's pocketed status is
	    // still visible.
	    boolean bCueBallSunk =(aCoins[0].eActive == Coin.Status.InPocket) ? true : false;		
		boolean bPlayAgain=true;
		bOpeningShot = false;
		breakingShot=false;
		ClearPocketedCoins();

		StringBuilder msg = new StringBuilder();	
		// A scratch costs 2 points instead of 1 and sets the cash change to -1; ball in hand is
		// given only if object balls remain.
		if(bCueBallSunk) { msg.append("犯规: 母球落袋"); points=2; cashPoints = -1; if(lowestActiveBall > 0) ballInHand=1; }
		
		// Points go to the shooter's team both for this inning (nCurPoints, compared with the
		// cutoff) and for the match (nTotalPoints, compared at the end).
		int idx=arrPlayers[nCurPlayer].nTeamIdx;
		
		arrTeams[idx].nCurPoints +=  points;
		arrTeams[idx].nTotalPoints +=  points;
		
		UpdateCashValue(cashPoints);
	    //-------------------------------------------------------------------------------------------------------
		// Inning ends when all balls are down or the cutoff score is reached
	    if(lowestActiveBall == -1 || arrTeams[idx].nCurPoints >= CUTOFFSCORE)
	    {
	    	// Example: after three strokes that each pocket a ball, nCurPoints is 3 and all balls
	    	// are down, so innings advances and the inning score resets to 0.
	    	innings++;
	    	// lowestActiveBall is -1 or 1 to 3, so > 0 means the cutoff was reached with balls
	    	// still on the table.
	    	if(arrTeams[idx].nCurPoints >= CUTOFFSCORE && lowestActiveBall > 0)
	    	{
	    		String name = GetPlayerName(nCurPlayer);
	    	    if(name == "您") msg.append("您已达到截止分.\n您的回合已结束.");
	    	    else
	    	    	msg.append(name).append(" 已达到截止分.\n").append(name).append("的回合已结束.");
	    	}
	      arrTeams[idx].nCurPoints = 0;
	      
	      if(innings >= ROUND_INNINGS)
		  {
	    	nextState = GameBoard.GameState.eBoardOver;
	    	// The other seat is 1-nCurPlayer, so this comparison assumes two players.
	    	int idx2=arrPlayers[1-nCurPlayer].nTeamIdx;
	    	int winner = -1;		  
		    // Lower total wins: if the shooter has 14 and the opponent 16, the shooter wins; equal
		    // totals leave winner at -1 and give a draw.
		    if(arrTeams[idx].nTotalPoints < arrTeams[idx2].nTotalPoints)  winner = nCurPlayer;
		    else if(arrTeams[idx].nTotalPoints > arrTeams[idx2].nTotalPoints)  winner = 1-nCurPlayer;
		    if(winner != -1)
			{
				arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
				String name = GetPlayerName(winner);
				if(name == "您")
			    {
			      if(msg.length() > 0) msg.append("\n");
			      msg.append("您赢得了比赛 !!");
			      // Win/loss stats are recorded only when the opponent is not Self.
			      if(GameSelection.opponent != GameSelection.Opponent.Self)	GameSelection.UpdateStats(1,0,0);
			    }
				else
				{
				  if(msg.length() > 0) msg.append("\n");
				  msg.append(name).append(" 赢得了比赛.");
				  if(GameSelection.opponent != GameSelection.Opponent.Self)	GameSelection.UpdateStats(0,1,0);
			    }
			}
		    else
		    {
		    	if(msg.length() > 0) msg.append("\n");
		    	msg.append("平局.");
		    	if(GameSelection.opponent != GameSelection.Opponent.Self)	GameSelection.UpdateStats(0,0,0);
		    }
		  }
		  else
		  {
			// Not the last inning: re-rack and pass the table on with the cue ball in hand.
			Rerack();  
			bPlayAgain=false;
			ballInHand=1;
			// Sets the cue ball back to RePosition after Rerack's loop made every ball Active.
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
		  }	
	    }
	    //-------------------------------------------------------------------------------------------------------
	    if(msg.length() > 0) SetStatusMsg(msg.toString(), 0);
	    
	    // bPlayAgain stays true for every stroke within an inning and is false only when an inning
	    // ends and the table is re-racked.
	    if(nextState == GameBoard.GameState.eContinueBoard)
	  	  AssignNextPlayer(bPlayAgain);
	    else SetState(nextState);		  
	}	
	
	/**
	 * Fills positionAndStroke with the cue ball's base position and a stroke vector; the result is
	 * always true, since the search ends with a blind stroke when nothing else works.
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		  // Pick an object ball and a pocket, then work back to the contact point and to a cue ball
		  // position with a clear path. When nothing is found the search is widened step by step:
		  // larger angles of incidence, an intermediate ball, an object ball cushion rebound, a cue ball
		  // cushion rebound, ignoring pockets and finally a blind stroke.
		
		Vector2f S1 = aCoins[0].pos.Clone(); // Cue ball position
		// Speeds are estimated with the mean of the rolling and slipping friction values.
		float friction = (PoolBall.friction+PoolBall.slipFric)/2;
		
		autoPlayPointCount=0;
		autoPlayerBlindStroke=false;
		
	    final float pfCosTheta=Utils.cosf(Utils.DegToRad(20.0f));
		
	    Vector2f reboundPoints[] = new Vector2f[6];
	    Vector2f reboundNormals[] = new Vector2f[6];
	    Vector2f strikerReboundPoints[] = new Vector2f[6];
	    Vector2f strikerReboundNormals[] = new Vector2f[6];
	    
		Vector2f tmpPockets[] = new Vector2f[6];	// Aim points pulled in from the pocket centres
		// Aim points are pulled in from the pockets by 2r/1.414 on each nonzero axis: a corner
		// point moves diagonally by about 2r in all, and a side pocket with x=0 moves only in y.
		float pocketOffset = 2.0f*PoolBall.radius/1.414f;
		int i;
		for(i=0; i<6; i++)
		{
		  tmpPockets[i] = new Vector2f();
		  if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal)
		  {
		    float pocketDist = pockets[i].Length();
		    tmpPockets[i].CopyOf(pockets[i]);
		    // On a hexagonal table the point is moved toward the centre along its own radius by
		    // pocketOffset.
		    tmpPockets[i].mulInPlace((pocketDist-pocketOffset)/pocketDist);
		  }
		  else
		  {
		    if(pockets[i].x < 0) tmpPockets[i].x = pockets[i].x + pocketOffset;
		    else if(pockets[i].x > 0) tmpPockets[i].x = pockets[i].x - pocketOffset;
		    if(pockets[i].y < 0) tmpPockets[i].y = pockets[i].y + pocketOffset;
		    else if(pockets[i].y > 0) tmpPockets[i].y = pockets[i].y - pocketOffset;
		  }
		}

		Vector2f baselinePos, strokeVector;
		
		StrokeSearch:
		while(true)
		{
		  // Break and opening shots, and the final blind fallback, fire from near the head spot at
		  // the foot spot rather than at a chosen ball.
		  if(bOpeningShot || breakingShot || autoPlayerBlindStroke)	// Shoot from near the head spot towards the foot spot
		  {
			Vector2f tmp1 = headSpot.Clone();
			if(bOpeningShot || breakingShot)
			  tmp1.Translate2DInPlace(40.0f-(float)(Math.random()*80.0), 60.0f-(float)(Math.random()*120.0));
			baselinePos = GetBaseLinePosition(tmp1);
			tmp1 = footSpot.Clone();
			// Stroke length is 1.2 to 2.2 times the distance to the foot spot.
			strokeVector = tmp1.sub(baselinePos).mul(1.2f+(float)Math.random());
			autoPlayPoints[autoPlayPointCount++] = tmp1;
			autoPlayPoints[autoPlayPointCount++] = baselinePos;
			break;
		  }
		
		  int ballStartIndex=1;
		  // Squared distance at which two balls overlap, compared against squared lengths below.
		  float strikeRange = PoolBall.radius + PoolBall.radius;
		  strikeRange *= strikeRange;
		
		  // Angle between collision vector and cue ball - select ball vector.
		  float AngOfIncidence = 45.0f;
		  float AngOfIncidenceMin = 45.0f;
		  float AngOfIncidenceMax= 60.0f;
		
		  boolean bUseIntermediateBall=false;
		  boolean bUseObjectBallWallRebound=false;
		  boolean bUseCueBallWallRebound=false;
		  boolean bIgnorePockets = false;
		  AngleLoop:
          while(true)
		  {	
      	    // A shot is accepted only if the cut angle is within AngOfIncidence, i.e. the cosine
      	    // is at least this value.
      	    float MinCosineAng = Utils.cosf(Utils.DegToRad(AngOfIncidence));
      	  
      	    int objBallBits=0;
      	    // Up to three object balls are tried in turn; objBallBits stops the nearest-ball pick
      	    // from choosing one twice.
      	    for(int iBall=0; iBall<3; iBall++)
	        {
	    	  int ball;
	    	  // With the cue ball in hand or in blind mode, balls are taken in index order instead
	    	  // of by distance from the cue ball.
	    	  if(autoPlayerBlindStroke || aCoins[cueBallIdx].eActive == Coin.Status.RePosition) ball=ballStartIndex+iBall;
	    	  else
	    	  {
	    	    // Pick a ball - nearest to cue ball and not already used 
	    	    ball=-1;
	    	    float minDist2=1e20f;
	    	    for(int i1=ballStartIndex; i1<4; i1++)		  
	      	    {
    	          if(aCoins[i1].eActive != Coin.Status.Active || ((1 << i1) & objBallBits) != 0) continue;
    	          float dee2 = aCoins[0].pos.sub(aCoins[i1].pos).Length2();
    	          if(dee2 < minDist2 && IsCoinPathObstacleFree(aCoins[0].pos,aCoins[i1].pos,i1))
    	      	  {
	    	        ball=i1;
	    	        minDist2=dee2;
	    	      }		  		  
	      	    }
	    	    // If no active ball with a clear path is left, falls back to the index for this
	    	    // round, which the check below may skip.
	    	    if(ball == -1)
	    	    {
	    	      ball = ballStartIndex+iBall;
	    	    } else objBallBits |= (1<<ball);
	    	  }	    	  

	    	  if(aCoins[ball].eActive != Coin.Status.Active) continue;

	    	  // Blind stroke: aim straight at the first active ball and stop searching.
	    	  if(autoPlayerBlindStroke)
	    	  {
	    		autoPlayPointCount=0;
	    		baselinePos = S1.Clone();
	    		strokeVector = aCoins[ball].pos.sub(baselinePos).mul(1.2f+(float)Math.random());
	    	    autoPlayPoints[autoPlayPointCount++] = aCoins[ball].pos.Clone();
	    	    autoPlayPoints[autoPlayPointCount++] = baselinePos;
	    	    break AngleLoop;
	    	  }

	      	  short PocketAlreadyBad = 0;	// Bit flags of pockets already tried
	      	  PocketLoop:
	      	  while(true)
              {
	            autoPlayPointCount=0;

	            // Find the nearest pocket not already tried and clear
	            int curPocket = -1;
	            float minDist2 = 1e20f;
	            for(int i2=0; i2<NumPockets(); i2++)
	            {
	        	  if(((1 << i2) & PocketAlreadyBad)!= 0) continue;
	        	  float dee2 = tmpPockets[i2].sub(aCoins[ball].pos).Length2();
	        	  // With bIgnorePockets the test passes for every untried pocket, so the
	        	  // highest-index one wins instead of the nearest; with an object-ball rebound the
	        	  // direct path to the pocket is not checked.
	        	  if(bIgnorePockets || (dee2 < minDist2 && (bUseObjectBallWallRebound || IsCoinPathObstacleFree(aCoins[ball].pos,tmpPockets[i2], ball))))
	        	  {
	        		curPocket = i2;
	        		minDist2 = dee2;
	        	  }
		        }
			    	
			    // No pocket left for this ball; goes on to the next ball.
			    if(curPocket == -1) break;	// No pocket left for this ball
			    	  
			    // Marks the pocket as tried before any attempt, so each pocket is tried at most
			    // once per ball.
			    PocketAlreadyBad = (short) (PocketAlreadyBad | (1 << curPocket));
			    	  
			    Vector2f P = tmpPockets[curPocket].Clone();
			    // Desired ball speed on arrival at the pocket, picked between 4 and 7.
			    float finalTargetVel = 4.0f + 3.0f*(float)Math.random();
			    int targetBall = ball;
			    autoPlayPoints[autoPlayPointCount] = P;
			    Vector2f P_R = P;
			    float finalTargetVel_R = finalTargetVel;
			    int nCurPoint = -1;
			    // Cushion points the object ball could bounce off on the way to the pocket; used
			    // only in object-ball rebound mode.
			    int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
			    while(true)
			    {
				  if(!bUseCueBallWallRebound && bUseObjectBallWallRebound)
				  {
					// Send the object ball to the pocket via the next usable cushion point
					autoPlayPointCount=1;
					while(true)
					{
					  nCurPoint++;
					  if(nCurPoint >= numPoints) break;
					  // Skips cushion points within 8 radii of the ball (64 r squared) and any
					  // with a blocked leg.
					  if(aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() < PoolBall.radius*PoolBall.radius*64.0f
							  || !IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall)
							  || !IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall)) continue;
					  // Works backward: speed needed leaving the cushion to reach the pocket at
					  // the target speed.
					  float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
					  Vector2f vpostVec = P_R.sub(reboundPoints[nCurPoint]).UnitVector().mul(vpost);
					  Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
					  // Undoes the cushion's restitution on the normal part only; with eCush 0.8,
					  // a normal speed of 4 after the bounce needs 5 coming in, while the
					  // tangential part is unchanged.
					  Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
					  P = reboundPoints[nCurPoint];
					  autoPlayPoints[autoPlayPointCount] = P;
					  finalTargetVel = vpreVec.Length();
					  break;
					}
					// Cushion points exhausted; drops out to try the next pocket.
					if(nCurPoint >= numPoints) break;
				  }

			      Vector2f C_I=null;
			      Vector2f P_I=null;
			      float finalTargetVel_I = finalTargetVel;
			      int targetBall_I = targetBall;
			      long ballBits=0;
			      // Intermediate-ball mode: C_I is where a second ball must hit the target to send
			      // it to P.
			      if(!bUseObjectBallWallRebound && bUseIntermediateBall)
			      {
			    	C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
			    	P_I=P;
			      }
				  while(true)
                  {
			    	if(!bUseObjectBallWallRebound && bUseIntermediateBall)
			    	{
			    	  // Reach the contact point by striking another ball into the target ball
			    	  autoPlayPointCount=1;
					  Vector2f CP_I = P_I.sub(C_I).UnitVector();
					  int mostAcuteBall_I = -1;
					  float mostAcuteVal_I = -1.0f;
					  for(int i3=ballStartIndex; i3<4; i3++)
					  {
			    	    // Candidate second balls: active, not the target, not already tried, and
			    	    // with a shallow enough cut into C_I; the one best lined up wins.
			    	    if(i3 == targetBall_I || ((1 << i3) & ballBits)!= 0L || aCoins[i3].eActive != Coin.Status.Active) continue;
			    	    float OCdotCP = C_I.sub(aCoins[i3].pos).UnitVector().Dot(CP_I);
			    	    if(OCdotCP >= MinCosineAng && OCdotCP > mostAcuteVal_I)
			    	    {
			    	      mostAcuteBall_I=i3;
			    	      mostAcuteVal_I=OCdotCP;
			    	    }
			    	  }
			    	  // No usable second ball left; goes on to the next pocket.
			    	  if(mostAcuteBall_I == -1) continue PocketLoop;	// Finished searching all impact balls
			    	  ballBits |= (long)(1 << mostAcuteBall_I);
			    	  // A blocked path rules out this candidate; the loop picks the next best one.
			    	  if(!IsCoinPathObstacleFree(aCoins[mostAcuteBall_I].pos, C_I, mostAcuteBall_I)) continue;
			    		
			          // Chains velocities backward: target speed from C_I to the pocket, the
			          // second ball's speed just before impact, then its starting speed.
			          float finalStrikeVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
			          float finalStrikerVel = PreCollStrikingVel(finalStrikeVel, mostAcuteBall_I, targetBall_I);
			    	  float strikeVel = CalcIncidentVelFromProjection(finalStrikerVel, CP_I, C_I.sub(aCoins[mostAcuteBall_I].pos).UnitVector());
			    	  float minInitVel = MinRequiredInitVel(C_I, aCoins[mostAcuteBall_I].pos, strikeVel, friction);
			    	  // From here the cue ball aims to send the second ball to C_I instead of the
			    	  // target to the pocket.
			    	  P = C_I;	// Set us up to find the correct contact point for the secondary ball
				      autoPlayPoints[autoPlayPointCount] = P;
				      targetBall = mostAcuteBall_I;
				      finalTargetVel = minInitVel;
			    	}
				    
				    // Contact point of the cue ball on the target ball
				    Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
			    	// Contact point is stored after the aim point; the count is then advanced for
			    	// the cue-ball position written later.
			    	autoPlayPoints[++autoPlayPointCount] = C;
					if(bUseCueBallWallRebound)
					{
					  // Reach the contact point with a cushion rebound of the cue ball
					  autoPlayPointCount++;
					  // Cushion rebound uses the cue ball where it lies, not a hand placement.
					  Vector2f B = S1;
					  int nCurPoint1 = -1;
					  int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
					  while(true)
					  {
						nCurPoint1++;
						if(nCurPoint1 >= numPoints1) break;
						Vector2f B_C = C.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
						Vector2f CP = P.sub(C).UnitVector();
						// Rejects rebound points whose approach to C cuts more than the angle
						// limit (unless pockets are ignored) or whose legs are blocked.
						if((!bIgnorePockets && B_C.Dot(CP) < MinCosineAng)
								|| !IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0)
								|| !IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0)) continue;
			    	  	float incomingVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
			    	  	incomingVel = PreCollStrikingVel(incomingVel, cueBallIdx, targetBall);
			    	  	incomingVel = CalcIncidentVelFromProjection(incomingVel, CP, B_C);
			    	  	incomingVel = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], incomingVel, friction);

			      	  	// Same restitution reversal as the object-ball rebound, applied to the cue
			      	  	// ball's bounce.
			      	  	Vector2f vpostRVec = B_C.UnitVector().mul(incomingVel);
			    	  	Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
			    	  	Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
			    	          
			    	  	autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];
 						MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B, vpreRVec.Length(), friction);

 						baselinePos = B;
			    	  	// Rebound strokes are played at full power toward the cushion point rather
			    	  	// than at the computed speed.
			    	  	strokeVector = strikerReboundPoints[nCurPoint1].sub(B).UnitVector().mul(maxCuePower*maxCueTipOffset);
	    	            autoPlayPoints[autoPlayPointCount++] = B;
						CheckActualTrajectory(strokeVector, cueBallIdx, C);
	    	            break AngleLoop;
					  }
			    	} else {
					  // Direct shot: look for a cue ball position with a clear path to the contact point
					  Vector2f S = S1.Clone();
			    	  Vector2f CP = P.sub(C).UnitVector();
			    	  Vector2f CPNormal = CP.UnitNormal();
			    	  // Distances back along CP, read at even indices
			    	  final int StrikerPlacements[] = new int[]{
			    	        20,0,20,-10,20,10,
			    	        40,0,40,-10,40,10,
			    	        10,40,30,60,0,60,
			    	        -20,60,20,60,-40,60,40,12,0
			    	  };
			    	  // In hand, 12 placements are tried (25 entries halved); otherwise only the
			    	  // cue ball's current position.
			    	  int maxStrikerPlacements = (aCoins[0].eActive == Coin.Status.RePosition) ? StrikerPlacements.length/2 : 1; 
				      for(int q=0; q<maxStrikerPlacements; q++)
			    	  {
			    	    if(aCoins[0].eActive == Coin.Status.RePosition)
			    	    {
			    	      // Ball in hand: step back from C and to the side, then snap to the baseline
			    	      S = C.sub(CP.mul(StrikerPlacements[2*q]));
			    	      // Each placement is also pushed sideways by 2q+1, e.g. q=0 steps back 20
			    	      // and over 1, q=1 back 20 and over 3.
			    	      S.addInPlace(CPNormal.mul(2*q+1));
			    	      S=GetBaseLinePosition(S);
			    	    }
			    	    Vector2f S_C = C.sub(S).UnitVector(); 
			    	    float S_ClambdaCP = S_C.Dot(CP);
			    	    // Placement rejected when the cut onto the contact point is sharper than
			    	    // the current angle limit.
			    	    if(!bIgnorePockets && !(S_ClambdaCP>=MinCosineAng)) continue;
			    	    int j_R;
			    	    // A placement inside 2r of any active object ball would overlap it, so it
			    	    // is rejected.
			    	    for(j_R=1; j_R<MAXCOINS; j_R++)
			    	      if(aCoins[j_R].eActive == Coin.Status.Active && S.sub(aCoins[j_R].pos).Length2() < strikeRange) break;
			    	    if(j_R == MAXCOINS && IsCoinPathObstacleFree(S, C, cueBallIdx))
			    	    {
				    	  // Velocities worked back from the pocket: object-ball speed, cue-ball
				    	  // speed just before contact, speed along the cut, then starting speed
				    	  // from S.
				    	  float finalStrikeVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
				    	  float finalStrikerVel = PreCollStrikingVel(finalStrikeVel, cueBallIdx, targetBall);
				    	  float incomingVel = CalcIncidentVelFromProjection(finalStrikerVel, CP, S_C);		// Incident velocity on object ball
				    	  incomingVel = MinRequiredInitVel(C, S, incomingVel, friction);
			    		  baselinePos = S;
			    		  autoPlayPointCount++;
			    		  autoPlayPoints[autoPlayPointCount++] = S;
			    		  if(autoPlayPointCount==2)
			    		  {
			    		  	strokeVector = S_C.mul(maxCuePower*maxCueTipOffset*0.65f);
			    		  	setCueTipImpactOffset(128, 32, false);
			    		  	break AngleLoop;
			    		  }
			    		  // Ball in hand plays a fixed 40 percent of full power instead of the
			    		  // computed speed.
			    		  if(aCoins[0].eActive == Coin.Status.RePosition)
			    		  {
			    		  	strokeVector = S_C.mul(maxCuePower*maxCueTipOffset*0.4f);
			    		  	setCueTipImpactOffset(128, 128, false);
					        break AngleLoop;
			    		  }
					  	  // Converts the needed starting speed into stroke length; a needed speed
					  	  // of 8 gives a stroke of 50 with the 0.16 divisor.
					  	  strokeVector = S_C.mul(incomingVel/(autoPlayerBlindStroke ? 0.10f : 0.16f));
					  	  setCueTipImpactOffset(128, 100, false);
					  	  break AngleLoop;
			    	    }			    	        	  
			    	  }
					}
					// Object-ball rebound mode goes back to try the next cushion point.
					if(bUseObjectBallWallRebound) break;	// Try the next cushion point
					// Direct and cue-rebound attempts move to the next pocket; intermediate mode
					// loops to the next second ball.
					if(!bUseIntermediateBall) continue PocketLoop;
				  }				  
			    }
	      	  }
	        }

	        // Each mode runs at 45 and 65 degrees; after that the four shot types are retried at
	        // 75, then pockets are ignored for direct and cue-rebound shots, then the blind stroke
	        // is used.
	        if(AngOfIncidence >= AngOfIncidenceMax)
	        {
	          // Nothing found at this angle: widen the search
	          if(!bUseCueBallWallRebound && !bUseObjectBallWallRebound && !bUseIntermediateBall && !bIgnorePockets)
	          {
	            // First step: direct shots failed, so try sending a second ball into the target.
	            bUseIntermediateBall=true; AngOfIncidence = AngOfIncidenceMin;
	            continue AngleLoop;
	          }
	          if(!bUseCueBallWallRebound && !bUseObjectBallWallRebound && !bIgnorePockets)
	          {
	            bUseObjectBallWallRebound=true; bUseIntermediateBall=false; AngOfIncidence = AngOfIncidenceMin;
	            continue AngleLoop;
	          }
	          if(!bUseCueBallWallRebound)
	          {
	            bUseCueBallWallRebound=true; bUseObjectBallWallRebound=false; bUseIntermediateBall=false; AngOfIncidence = AngOfIncidenceMin;
	            continue AngleLoop;
	          }
	          // All four modes failed at 45 and 65; rerun them all with a single 75-degree limit.
	          if(AngOfIncidence < 75.0f)
	          {
	            bUseCueBallWallRebound=false; bUseObjectBallWallRebound=false; bUseIntermediateBall = false; AngOfIncidence=75.0f; AngOfIncidenceMin = AngOfIncidenceMax = AngOfIncidence;
	            continue AngleLoop;
	          }
	          if(!bIgnorePockets)
	          {
	            bIgnorePockets=true; bUseCueBallWallRebound=false; bUseObjectBallWallRebound=false; bUseIntermediateBall = false; AngOfIncidence=75.0f; AngOfIncidenceMin = AngOfIncidenceMax = AngOfIncidence;
	            continue AngleLoop;
	          }
	          if(!autoPlayerBlindStroke)
	          {
	            // Last resort aims blind at the first active ball; if none is active, the loop
	            // reaches the head-spot stroke at the top.
	            autoPlayerBlindStroke=true; bUseCueBallWallRebound=false; bUseObjectBallWallRebound=false; bUseIntermediateBall = false; AngOfIncidenceMin=20.0f; AngOfIncidence=AngOfIncidenceMin;
	            continue AngleLoop;
	          }
	          // Restarts from the top, where the blind flag now selects the head-spot to foot-spot
	          // stroke.
	          continue StrokeSearch;
	        }
			// Angle limit widens from 45 to 65 before the mode changes.
			AngOfIncidence+=20.0f;
		  }
		  // Reached only after AngleLoop was left with a stroke chosen.
		  break;
		}

	    // Random error is added to every chosen stroke, including break and blind strokes, before
	    // it is returned.
	    IntroduceAutoPlayerError(strokeVector);
		positionAndStroke[0] = baselinePos;		  
		positionAndStroke[1] = strokeVector;
		
	    return true;
	}
}
