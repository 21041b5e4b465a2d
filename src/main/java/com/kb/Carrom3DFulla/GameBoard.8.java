package com.kb.Carrom3DFulla;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;

/******************************************************************************************
 *
 * Base board class; each carrom variant extends it.
 * 
 * *************************************************************************************/
public abstract class GameBoard
{
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	static public SoundManager spMgr = null;

	protected CueStickAcceleration cueStickAccel = new CueStickAcceleration();

	public class MarshalInfo {
		public Vector2f posDest = new Vector2f();
		public Coin.Status exitCoinStatus;
		public int idx;
	};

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
		eBoardOverResumed
	};

	enum DPADState
	{
		eUnknown,
		ePositionStriker,
		ePositionCoin,
		eShootStriker,
		eBeginStroke
	};

	public float STRIKERCIRCLERADIUS;

	public GameState State = GameState.eInitializeBoard;
	public DPADState dpadState = DPADState.eUnknown;

	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];

	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	protected int nPrevPlayer;
	protected int nCurPlayer = -1;
	protected boolean selfPlayer = false;

	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsHistorical = new Coin[24];
	public int[] aReposCoins = new int[24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;
	public int autoPlayPointCount = 0;

	public Vector2f strokePt = new Vector2f(-1,-1);
	public int nStrokeCollCoin = -1;
	public boolean bStroke = false;
	public boolean bOpeningShot;
	public float angleStartX;
	public int nPickedCoin;
	public float e;
	boolean shotTimedOut;

	protected int ballInHand;
	protected int wallCollBits;
	protected int collisionCount;
	protected Vector2f trajStartPos;

	public MarshalInfo[] arrMI;
	public int nMarshalCnt;

	public float[] sccoll;
	public float[] cscoll;
	public float[] cccoll;
	public float[] revsccoll;
	public float[] revcscoll;
	public float[] revcccoll;

	protected Vector2fFactory vector2fFactory;

	boolean birdsEyeView;
	float birdsEyeViewRot;

	public Carrom3DRenderer renderer;

	Vector2f cueTarget;
	float cueLength;
	protected float cueTiltCos;
	protected float cueTiltSin;

	Vector3f cueP1;
	Vector3f cueP2;
	boolean cuePicked;
	Vector3f cuePickPt;
	float cueTipOffset;
	float maxCueTipOffset;
	float maxCuePower;
	float cueTipA;
	float cueTipB;
	float cueTipC;

	final Vector3f upVec;

	protected boolean ConfirmBeginStroke() { return true; }
	protected void CallSafety() {}
	protected void NominateBall() {}

	void OnAutoPlayFailed() { SetState(GameState.ePositionStriker); }

	void PlaySound(int sound, int vol)
	{
		if (Settings.enableSounds && spMgr != null) {
			try	{
				spMgr.playSound(sound, vol);
			} catch (Exception e) {}
		}
	}

	/**
	 * Projects the touch point onto the baseline segment StrikerPt1..StrikerPt2, clamping to the
	 * ends, then lets GetBaseLinePosition adjust the result. The 3D z coordinate maps to board y.
	 */
	protected void PositionStriker(Vector3f pt)
	{
		bStroke = false;
		Vector2f vA = arrPlayers[nCurPlayer].StrikerPt1;
		Vector2f vAB = renderer.vector2fFactoryUI.Fetch();
		Vector2f vABUnit = renderer.vector2fFactoryUI.Fetch();
		Vector2f vAS = renderer.vector2fFactoryUI.Fetch();
		Vector2f vS = renderer.vector2fFactoryUI.Fetch();
		vS.x = pt.x;
		vS.y = pt.z;
		arrPlayers[nCurPlayer].StrikerPt2.sub(vA, vAB);
		vS.sub(vA, vAS);
		vAB.UnitVector(vABUnit);
		float dot = vAS.Dot(vABUnit);
		float len = vAB.Length();
		if (dot < 0)
			dot = 0;
		else if (dot > len)
			dot = len;
		vABUnit.mul(dot, vS);
		vA.add(vS, aCoins[nPickedCoin].pos);
		aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);
		renderer.vector2fFactoryUI.Release(4);
	}

	/**
	 * The ray hits a coin if its perpendicular distance from the coin centre, at board-surface
	 * height, is under the radius scaled by eyeZ/150, so picking gets easier when zoomed out. The
	 * first coin within reach ends the search even if it may not be picked.
	 */
	protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		boolean ret = false;
		float D = aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f pt = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		float scale = eyeZ / 150.0f;
		for (int i = 0; i < MAXCOINS; i++) {
			OB.x = aCoins[i].pos.x - rayOrigin.x;
			OB.y = D - rayOrigin.y;
			OB.z = aCoins[i].pos.y - rayOrigin.z;
			float len2 = OB.Cross(pt, rayDirection).Length2();
			float snapDist = scale * aCoins[i].GetRadius();
			if (len2 < snapDist * snapDist) {
				// Any coin may be picked on the opening shot; otherwise only the striker outside
				// coin repositioning, or a coin currently being repositioned.
				if (	bOpeningShot ||
					(i == 0 && State != GameState.ePositionCoin) ||
					(State == GameState.ePositionCoin && IsCoinBeingRepositioned(i))) {
					angleStartX = pt.x;
					nPickedCoin = i;
					aCoins[i].curBaseY = aCoins[i].boardBaseY;
					ret = true;
				}
				break;
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}

	protected boolean TryPickCueStick(int stkrIdx, float radius, float eyeZ, Vector3f rayOrigin, Vector3f rayDirection)
	{
		Vector2f tmp1 = renderer.vector2fFactoryUI.Fetch();
		Coin striker = aCoins[stkrIdx];
		trajStartPos.sub(cueTarget, tmp1);
		if (selfPlayer)
			tmp1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
		tmp1.Normalize();

		Vector3f S = renderer.vector3fFactoryUI.FetchInit(-tmp1.x, 0, -tmp1.y);
		Vector3f J = renderer.vector3fFactoryUI.Fetch();

		// Get the 3D point on the cue stick top just behind the impact point:
		//
		GetRelativeCueTipImpactPoint(J, S, trajStartPos, striker.boardBaseY + striker.centerOffset);

		// Get the endpoints of the cue stick:
		//
		CalculateCueEndPoints(-tmp1.x, -tmp1.y, J);

		// Release the temporaries:
		//
		renderer.vector3fFactoryUI.Release(2);
		renderer.vector2fFactoryUI.Release(1);

		float d = GetRaySegmentShortestDist(rayOrigin, rayDirection, cueP1, cueP2, cuePickPt, renderer.vector3fFactoryUI);
		boolean picked;
		// The pick tolerance grows with camera distance: 30 units at the zoom-out limit.
		if (d < 30.0f * eyeZ / renderer.fZoomOutLimit) {
			cuePicked = true;
			nPickedCoin = stkrIdx;
			picked = true;
		}
		else {
			picked = false;
		}
		return picked;
	}

	protected void CalculateCueEndPoints(float dirX, float dirY, Vector3f J)
	{
		float reach = cueTipOffset + cueLength;
		cueP1.x = J.x - (cueTipOffset * dirX * cueTiltCos);
		cueP1.y = J.y + (cueTipOffset * cueTiltSin);
		cueP1.z = J.z - (cueTipOffset * dirY * cueTiltCos);
		cueP2.x = J.x - (dirX * reach * cueTiltCos);
		cueP2.y = J.y + (cueTiltSin * reach);
		cueP2.z = J.z - (dirY * reach * cueTiltCos);
	}

	protected void GetRelativeCueTipImpactPoint(Vector3f J, Vector3f S, Vector2f strikerPos, float centerOffset)
	{
		S.Cross(J, upVec);
		J.mulInPlace(cueTipA).addInPlace(S.mulInPlace(-cueTipC));
		upVec.mul(S, cueTipB);
		J.addInPlace(S);
		J.x += strikerPos.x;
		J.y += centerOffset;
		J.z += strikerPos.y;
	}

	protected boolean PrepareShootStriker(Coin striker, float radius, float dx, float dy, Vector3f rayOrigin, Vector3f rayDirection)
	{
		boolean valid = false;
		// A mostly horizontal drag (|dx| at least 4/3 of |dy|) rotates the camera instead of
		// aiming the cue.
		if (selfPlayer && !birdsEyeView && (Settings.elasticShots || Settings.eShootOption == Settings.ShootOptions.ShootButton)) {
			if (Math.abs(dx) >= 4.0f * Math.abs(dy) / 3.0f) {
				// Horizontal swipe detected, enable camera rotation:
				//
				renderer.fCameraRotYIncr = -dx * 0.032f;
				return valid;
			}
		}

		Vector2f tmp1 = renderer.vector2fFactoryUI.Fetch();
		trajStartPos.sub(cueTarget, tmp1);
		if (selfPlayer)
			tmp1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
		tmp1.Normalize();

		Vector3f S = renderer.vector3fFactoryUI.FetchInit(-tmp1.x, 0, -tmp1.y);
		Vector3f J = renderer.vector3fFactoryUI.Fetch();

		// Get the 3D point on the cue stick top just behind the impact point:
		//
		GetRelativeCueTipImpactPoint(J, S, trajStartPos, striker.boardBaseY + striker.centerOffset);

		// Get the endpoints of the cue stick:
		//
		CalculateCueEndPoints(-tmp1.x, -tmp1.y, J);

		// Find the closest shortest distance from the cue stick to the cursor vector
		//
		Vector3f tmp2 = renderer.vector3fFactoryUI.Fetch();
		Vector3f tmp3 = renderer.vector3fFactoryUI.Fetch();
		GetRaySegmentShortestDist(rayOrigin, rayDirection, cueP1, cueP2, tmp2, renderer.vector3fFactoryUI);

		// Find the vector along the cue stick:
		//
		cueP2.sub(tmp3, cueP1).NormalizeInPlace();

		// Enable shooting if the closest shortest distance is greater than
		// some value such that there is sufficient attitude before hitting
		// the striker:
		//
		if (tmp2.subInPlace(cuePickPt).Length2() > 3.0f) {
			// Set the cue stroke power:
			//
			cueTipOffset += tmp2.Dot(tmp3);
			if (cueTipOffset < 0)
				cueTipOffset = 0.0f;
			else if (cueTipOffset > maxCueTipOffset)
				cueTipOffset = maxCueTipOffset;
			cuePickPt.addInPlace(tmp2);
			bStroke = true;
		}
		renderer.vector3fFactoryUI.Release(4);
		// The stroke point is set only for non-self players here; it lies behind the striker by
		// maxCuePower times the tip offset.
		if (!selfPlayer) {
			try {
				strokePt.x = trajStartPos.x - maxCuePower * cueTipOffset * tmp1.x;
				strokePt.y = trajStartPos.y - maxCuePower * cueTipOffset * tmp1.y;
				valid = true;
			}
		    catch (Exception e) {
		    	nStrokeCollCoin = -1;
			}
		}
		renderer.vector2fFactoryUI.Release(1);
		return valid;
	}

	// Puts a due coin back on the board, searching outward from the centre for a free spot;
	// coin 1 is returned first when it is among the dues.

	protected void ReturnDuesToBoard()
	{
		if (nReposCnt > 0)
		{
			final Vector2f center = vector2fFactory.Fetch();
			center.y = 0;
			center.x = 0;
			final Vector2f p1 = vector2fFactory.Fetch();
			final Vector2f p2 = vector2fFactory.Fetch();
			final Vector2f p2u = vector2fFactory.Fetch();
			final Vector2f newPos = vector2fFactory.Fetch();
			final float dee2 = CarromCoin.dee2;
			int coinIdx = -1;

			for (int i = 0; i < nReposCnt; i++)
			{
				if (aReposCoins[i] == 1)
				{
					coinIdx = 1;
					for (++i; i < nReposCnt; i++)
						aReposCoins[i-1] = aReposCoins[i];
					nReposCnt--;
					break;
				}
			}

			if (coinIdx == -1)
				coinIdx = aReposCoins[--nReposCnt];

			final Coin curCoin = aCoins[coinIdx];

			curCoin.eActive = Coin.Status.Active;
			newPos.CopyOf(center);

			float ang = 6.2831855f;
			float angIncr = 0;
			float dist = 0;

			while (true)
			{
				boolean bPlacementOK = true;

				// Index 0 (the striker) and the coin itself are skipped, so only other carrom
				// coins block a spot.
				for (int j = 1; j < MAXCOINS; j++)
				{
					if (j != coinIdx)
					{
						newPos.sub(aCoins[j].pos, p1);
						if (p1.Length2() < dee2) {
							bPlacementOK = false;
							break;
						}
					}
				}

				if (bPlacementOK) {
					// A spot within one coin diameter of the centre is accepted outright; further
					// out it must lie within 45 degrees (cos > 0.707) of the current player's
					// baseline normal.
					if (newPos.Length2() < dee2) {
						break;
					}
					newPos.sub(center, p1);
					arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1, p2);
					p1.Normalize();
					p2.UnitNormal(p2u);
					if (p1.Dot(p2u) > 0.707)
						break;
				}

				ang += angIncr;

				// The first pass has dist 0 and angIncr 0, so only the centre is tried once before
				// ring growth starts; this also keeps angIncr from dividing by zero.
				if (ang >= 6.2831855f)
				{
					dist += CarromCoin.radius * 0.5f;
					ang = 0;
					angIncr = CarromCoin.radius / dist;
				}

				newPos.x = Utils.cosf(ang) * dist;
				newPos.y = Utils.sinf(ang) * dist;
			}

			AddMarshalCoin(coinIdx, newPos.x, newPos.y, Coin.Status.Active);
			vector2fFactory.Release(5);

			// Only when the last due is placed does play pass on; further dues wait for later
			// calls.
			if (nReposCnt == 0)
			{
				nReposIdx = -1;
				ResumeNextPlayer();
			}
		}
	}


	/**
	 * Restitution is pinned to 0.92 in network play so every peer computes identical collisions;
	 * offline it follows the user setting. Entries 0..3 are the 1D post-impact velocity factors
	 * (v1' = c0*u1 + c1*u2, v2' = c2*u1 + c3*u2); the rev* pairs recover the pre-impact velocity
	 * from post-impact ones.
	 */
	void CalculateCollisionCoefs()
	{
		e = (networkPlay ? 0.92f : Settings.restitution);
		float m1 = StrikerCoin.mass;
		float m2 = CarromCoin.mass;

		// Striker vs. carrom coin collisions:
		sccoll[0] = (m1 - (e * m2)) / (m1 + m2);
		sccoll[1] = (1 + e) * m2 / (m1 + m2);
		sccoll[2] = (1 + e) * m1 / (m1 + m2);
		sccoll[3] = (m2 - (e * m1)) / (m1 + m2);
		revsccoll[0] = ((e * m1) - m2) / ((1 + e) * m1);
		revsccoll[1] = (m1 + m2) / ((1 + e) * m1);

		// Carrom coin vs. striker collisions:
		m1 = CarromCoin.mass;
		m2 = StrikerCoin.mass;					// Same index as above, but flip m1/m2
		cscoll[0] = (m1 - (e * m2)) / (m1 + m2);
		cscoll[1] = (1 + e) * m2 / (m1 + m2);
		cscoll[2] = (1 + e) * m1 / (m1 + m2);
		cscoll[3] = (m2 - (e * m1)) / (m1 + m2);
		revcscoll[0] = ((e * m1) - m2) / ((1 + e) * m1);
		revcscoll[1] = (m1 + m2) / ((1 + e) * m1);

		// Assume equal masses:
		cccoll[0] = cccoll[3] = (1 - e) / 2;
		cccoll[1] = cccoll[2] = (1 + e) / 2;
		revcccoll[0] = (e - 1) / (1 + e);
		revcccoll[1] = 2 / (1 + e);
	}

	/**
	 * Index 0 is the striker: striker-first picks sccoll, striker-second picks cscoll, anything
	 * else cccoll. The order of n1/n2 matters because the two striker tables are not symmetric.
	 */
	protected float[] GetCollisionCoefArray(int n1, int n2)
	{
		return ((n1 == 0) ? sccoll : ((n2 == 0) ? cscoll : cccoll));
	}

	protected float[] GetRevCollisionCoefArray(int n1, int n2)
	{
		return ((n1 == 0) ? revsccoll : ((n2 == 0) ? revcscoll : revcccoll));
	}

	protected void UndoLastStroke()
	{
		if (networkPlay)
			SetStatusMsg("联机对战时不能取消上次击球动作(悔棋)", 0);
		else if (State != GameState.eStrokeStarted)
			SetStatusMsg("只有当棋子还在运动时才能悔棋", 0);
		else
		{
			// Undo is only allowed while pieces are still moving, and restores coins from
			// aCoinsHistorical and returns the striker to repositioning.
			nCurPlayer = nPrevPlayer;
			arrPlayers[nCurPlayer] = gPrevPlayer;
			arrTeams[arrPlayers[nCurPlayer].nTeamIdx] = gPrevTeam;
			nMarshalCnt = 0;
			CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
			aCoins[0].eActive = Coin.Status.RePosition;
			SetState(GameState.ePositionStriker);
		}
	}

	protected void CalcFirstPotentialCollision(Vector2fFactory factoryV2F) {}
	protected int GetStrikerIndex() { return 0; }
	protected void SetStrikerIndex(int idx) { }
	protected void RenderRemainingElements() {}

	protected void BeginStroke()
	{
		ballInHand = 0;
		wallCollBits = 0;
		collisionCount = 0;
		autoPlayPointCount = 0;
		int pickedCoin = nPickedCoin;
		if (pickedCoin != -1)
		{
			dpadState = DPADState.eUnknown;
			ClearStatusMsg();
			ApplyCueImpulse(pickedCoin);
			// Volume rises with squared launch speed: 40 at rest, reaching 100 at a squared speed
			// of 1681 (speed 41).
			int vol = (int)(aCoins[pickedCoin].vel.Length2() * 60 / 1681.0f) + 40;
			if (vol > 100) vol = 100;
			PlaySound(GetCueSound(), vol);
			// The player, team and index are saved before the stroke so UndoLastStroke can restore
			// them.
			gPrevTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
			gPrevPlayer = arrPlayers[nCurPlayer];
			nPrevPlayer = nCurPlayer;
			SetState(GameState.eStrokeStarted);
			// The network client thread is paused while the stroke is simulated.
			if (networkPlay && gsvrClient != null) gsvrClient.PauseThread();
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
			UpdateShotClock(-1, false);
			cueStickAccel.StopSampling();
		}
	}

	protected void ApplyCueImpulse(int pickedCoin)
	{
		// Velocity is proportional to the distance from the coin to the stroke point:
		//
		Coin coin = aCoins[pickedCoin];
		if (shotTimedOut) coin.vel.Clear();
		else
		{
			// Launch speed is one fifth of the offset to the stroke point, so a point 100 units
			// away gives a speed of 20. A timed-out shot launches with zero velocity.
			coin.vel.x = (strokePt.x - coin.pos.x) * 0.20f;
			coin.vel.y = (strokePt.y - coin.pos.y) * 0.20f;
			coin.isMoving = true;
		}
		coin.angVel.clear();
	}

	/**
	 * Moves the most recently added marshal entry one step toward its target: a full 50-unit step
	 * when far, half the remaining gap inside 50, and a snap plus status change once within 1
	 * unit. Entries are consumed last-in first-out.
	 */
	protected void MarshalCoin()
	{
		if (nMarshalCnt > 0)
		{
			MarshalInfo mi = arrMI[nMarshalCnt - 1];
			Coin pCoin = aCoins[mi.idx];
			Vector2f pp = vector2fFactory.Fetch();
			Vector2f ppu = vector2fFactory.Fetch();
			mi.posDest.sub(pCoin.pos, pp);
			float delta = 1.0f, pplen = pp.Length();

			if (pplen <= delta)
			{
				pCoin.pos.CopyOf(mi.posDest);
				pCoin.SetActive(mi.exitCoinStatus);
				nMarshalCnt -= 1;
			}
			else
			{
				pp.div(pplen, ppu);
				float incr = 50.0f;

				if (pplen < incr)
				{
					pCoin.pos.x += pp.x * 0.50f;
					pCoin.pos.y += pp.y * 0.50f;
				}
				else
				{
					pCoin.pos.x += ppu.x * incr;
					pCoin.pos.y += ppu.y * incr;
				}
			}

			vector2fFactory.Release(2);
		}
	}

	protected void MarshalCoins(GameState state)
	{
		if (nMarshalCnt <= 0)
			nMarshalCnt = 0;
		else
		{
			MarshalCoin();
		}
	}

	/**
	 * No bounds check on arrMI; callers must keep nMarshalCnt below its length.
	 */
	protected void AddMarshalCoin(int idx, float px, float py, Coin.Status coinStatus)
	{
		MarshalInfo mi = arrMI[nMarshalCnt++];
		mi.idx = idx;
		mi.posDest.x = px;
		mi.posDest.y = py;
		mi.exitCoinStatus = coinStatus;
	}


	/**
	 * The striker must not overlap an active coin. It must also either sit on a baseline end
	 * (within 0.5 units) or stay clear of the end circles by STRIKERCIRCLERADIUS plus its own
	 * radius.
	 */
	protected boolean IsStrikerPosValid()
	{
		boolean bRet = true;

		for (int i = 1; i < MAXCOINS; i++)
		{
			if (aCoins[i].eActive == Coin.Status.Active)  {
				float d = aCoins[0].GetRadius() + aCoins[i].GetRadius();
				Vector2f p = aCoins[i].pos.sub(aCoins[0].pos);
				if (p.Length2() < d * d)
				{
					bRet = false;
					break;
				}
			}
		}

		if (bRet)
		{
			float d = STRIKERCIRCLERADIUS + aCoins[0].GetRadius();
			float f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2();
			if ((f <= 0.25f) || (f >= d * d))
				bRet = true;
			else
				bRet = false;
			if (bRet)
			{
				f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2();
				if ((f <= 0.25f) || (f >= d * d))
					bRet = true;
				else
					bRet = false;
			}
		}

		return bRet;
	}
}
