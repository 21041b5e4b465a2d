package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The square carrom board, the default board. aCoins[0] is the striker, [1] the queen, [2..10]
 * the white coins and [11..19] the black ones; the four pockets sit in the corners. GameBoard
 * holds the carrom rules (opening rack, stroke outcome, dues, queen cover, scores); this class
 * gives them the board: walls, pockets, the players' baselines, coin racks, drawing, camera,
 * picking and moving the striker and the computer's stroke. CarromBoardHex and CarromBoardRound
 * override only what their shape changes.
 *
 * Sizes follow a tournament board in units of the coin radius: a playing surface 46.5 coin radii
 * wide, pockets 1.4 coin radii across the hole, the baseline 15.9 coin radii from the centre with
 * its end circles 13.8 coin radii either side of the middle.
 */
public class CarromBoardSquare extends GameBoard
{
	/**
	 * Board art for Settings.carromTableColor; borders for Settings.carromTableBorder.
	 */
	protected int[] boardTextures = {R.drawable.carrom_sqr_mm, R.drawable.carrom_sqr_mm2};
	protected int[] borderTextures = {R.drawable.carrom_border, R.drawable.carrom_border2};

	/**
	 * Players sit at sides 0 and numSides/2; side k faces the camera yaw 360k/numSides degrees.
	 */
	protected int numSides = 4;
	protected Wall[] walls = new Wall[0];
	/**
	 * Greater than 0 for a round board: the coins' centres stay inside this radius less their own.
	 */
	protected float boundaryRadius = 0;
	protected Vector2f[] pockets = new Vector2f[0];
	protected float pocketRadius;
	protected float boardHalf;
	protected float borderWidth;
	protected float baseLineDist;
	protected float baseLineHalf;
	/**
	 * Outward extent of the border, for the coin racks beside the board and the camera distance.
	 */
	protected float outerRadius;
	protected Mesh boardMesh = null;
	protected Mesh borderMesh = null;
	/**
	 * Inward normal of the wall at the contact that CheckCoinWallCollision found last.
	 */
	protected Vector2f collNormal = new Vector2f();

	CarromBoardSquare()
	{
		// 20 slots: striker, queen, 9 whites and 9 blacks.
		MAXCOINS = 20;
		// Board, border and cue textures (indices 0, 1 and 2 when drawing) start as none.
		textureIDs[0] = textureIDs[1] = textureIDs[2] = 0;
	}

	@Override
	String GetGameSvrBoardType()
	{
		return "SquareCarromV10";
	}

	@Override
	boolean Initialize(int nPlayers)
	{
		if (!super.Initialize(nPlayers))
			return false;
		CalculateCollisionCoefs();
		// The collision coefficients are set before the first rack is played.
		return ResetGame(true, true);
	}

	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayer)
	{
		ClearReposArray();
		nMarshalCnt = 0;
		// The coins are racked before super.ResetGame sets up the players and the opening turn.
		RackCoins();
		return super.ResetGame(bClearPoints, switchPlayer);
	}

	/**
	 * A new board: the coins racked round the queen, three tries to break and the queen on the
	 * board; the striker waits on the opener's baseline (AssignNextPlayer).
	 */
	protected void RackCoins()
	{
		nNumBreakShots = 3;
		eQueenStatus = QueenStatus.QUEEN_ACTIVE;
		ArrangeForOpeningShot();
	}

	// Sizes

	protected float CoinRadius()
	{
		return CarromCoin.radius;
	}

	protected float StrikerRadius()
	{
		return StrikerCoin.radius;
	}

	/**
	 * Camera yaw in degrees of side k; a player at yaw a sits on the side whose outward normal is
	 * (-sin a, cos a), so side 0 is nearest the camera at yaw 0.
	 */
	protected float SideYaw(int side)
	{
		// On the square board side 1 is at 90 degrees; on the hex board side 3 is at 180.
		return 360.0f * side / numSides;
	}

	protected int PlayerSide(int player)
	{
		// Square board: players 0..3 sit at sides 0, 2, 1, 3. Hex board: 0, 3, 1, 4, since
		// numSides / 4 is 1.
		return (player % 2) * (numSides / 2) + (player / 2) * (numSides / 4);
	}

	/**
	 * x, z pairs of an n-gon of the given circumradius, its first corner at firstAngle degrees,
	 * listed clockwise seen from above so that Geometry's prism faces up.
	 */
	protected static float[] Outline(int n, float radius, float firstAngle)
	{
		float[] p = new float[2 * n];
		for (int i = 0; i < n; i++)
		{
			// Subtracting the angle lists the corners clockwise; adding it would turn the prism's
			// faces down.
			float a = Utils.DegToRad(firstAngle - (360.0f * i / n));
			p[2 * i] = radius * Utils.cosf(a);
			p[(2 * i) + 1] = radius * Utils.sinf(a);
		}
		return p;
	}

	@Override
	void InitializeWalls()
	{
		float rc = CoinRadius();
		// Half the 46.5-radius playing width, rounded.
		boardHalf = 23.3f * rc;
		pocketRadius = 1.4f * rc;
		borderWidth = 4.0f * rc;
		baseLineDist = 15.9f * rc;
		baseLineHalf = 13.8f * rc;
		STRIKERCIRCLERADIUS = rc;
		InitializePolygonWalls();
		float half = 180.0f / numSides;
		float cos = Utils.cosf(Utils.DegToRad(half));
		// From the apothem to the circumradius. Square: (23.3 + 4) / cos 45 = about 38.6 coin
		// radii.
		outerRadius = (boardHalf + borderWidth) / cos;
		// The top of the board is where the coins rest.
		float y = aCoins[0].boardBaseY;
		// Corners at 90 + half degrees put the middle of each wall on its side's normal, matching
		// InitializePolygonWalls.
		Geometry.FillPlaceholderPrism(Outline(numSides, boardHalf / cos, 90 + half), null, y - (2 * rc), y);
		boardMesh = Geometry.CreateMesh();
		// The border ring runs from the outer polygon in to the board's edge, from 2 radii below
		// the surface to 1.5 above it.
		Geometry.FillPlaceholderPrism(Outline(numSides, outerRadius, 90 + half), Outline(numSides, boardHalf / cos, 90 + half), y - (2 * rc), y + (1.5f * rc));
		borderMesh = Geometry.CreateMesh();
	}

	/**
	 * numSides walls with the apothem boardHalf, and a pocket in each corner touching both walls.
	 */
	protected void InitializePolygonWalls()
	{
		float half = 180.0f / numSides;
		// Square: tan 45 = 1, so each wall is 2 * boardHalf long.
		float halfLen = boardHalf * Utils.tanf(Utils.DegToRad(half));
		walls = new Wall[numSides];
		pockets = new Vector2f[numSides];
		// The pocket's centre lies on the corner's bisector, pocketRadius from both walls.
		float pocketDist = (boardHalf / Utils.cosf(Utils.DegToRad(half))) - (pocketRadius / Utils.sinf(Utils.DegToRad(90 - half)));
		for (int k = 0; k < numSides; k++)
		{
			float a = Utils.DegToRad(SideYaw(k));
			Vector2f out = new Vector2f(-Utils.sinf(a), Utils.cosf(a));
			Vector2f along = new Vector2f(Utils.cosf(a), Utils.sinf(a));
			Wall w = new Wall();
			w.Pt1 = out.mul(boardHalf).add(along.mul(halfLen));
			w.Pt2 = out.mul(boardHalf).sub(along.mul(halfLen));
			// The Pt1 to Pt2 order decides the side UnitNormal points to; the collision code needs
			// it pointing into the board.
			w.uNormal = w.Pt2.sub(w.Pt1).UnitNormal();
			walls[k] = w;
			float c = a + Utils.DegToRad(half);
			// The corner between side k and side k+1 lies half a side's angle past side k's yaw.
			pockets[k] = new Vector2f(-Utils.sinf(c) * pocketDist, Utils.cosf(c) * pocketDist);
		}
	}

	@Override
	boolean InitializeBoardDetails()
	{
		// floorMod brings a setting stepped past the end, or below 0, back into range. With two
		// textures, 2 becomes 0 and -1 becomes 1.
		Settings.carromTableColor = Math.floorMod(Settings.carromTableColor, boardTextures.length);
		Settings.carromTableBorder = Math.floorMod(Settings.carromTableBorder, borderTextures.length);
		boardTexResID = boardTextures[Settings.carromTableColor];
		borderTexResID = borderTextures[Settings.carromTableBorder];
		return true;
	}

	@Override
	void RotateTableColors()
	{
		Settings.carromTableColor++;
		InitializeBoardDetails();
		ApplyBoardSkin();
	}

	@Override
	void RotateTableBorders()
	{
		Settings.carromTableBorder++;
		InitializeBoardDetails();
		ApplyBoardSkin();
	}

	@Override
	void UpdateBoardSkin()
	{
		InitializeBoardDetails();
		ApplyBoardSkin();
	}

	// Players

	/**
	 * Players take teams in turn and sit at their sides of the board, each with the baseline in
	 * front of them; each team's pocketed coins are racked beside the board.
	 */
	@Override
	boolean InitializePlayers()
	{
		for (int i = 0; i < nNumPlayers; i++)
		{
			// With two teams, players 0..3 go to teams 0, 1, 0, 1.
			arrPlayers[i].nTeamIdx = i % nNumTeams;
			SetBaseLine(arrPlayers[i], SideYaw(PlayerSide(i)));
		}
		float rc = CoinRadius();
		for (int t = 0; t < nNumTeams; t++)
		{
			// Team 0 racks left and team 1 right, 2 coin radii outside the border. Coins start at
			// -11 radii and step 2.2 radii along y.
			arrTeams[t].CoinRackPos.x = ((t == 0) ? -1 : 1) * (outerRadius + (2 * rc));
			arrTeams[t].CoinRackPos.y = -11 * rc;
			arrTeams[t].CoinRackIncr.x = 0;
			arrTeams[t].CoinRackIncr.y = 2.2f * rc;
		}
		AssignNextPlayer();
		return true;
	}

	/**
	 * The baseline across the side at the given yaw, between the centres of its end circles.
	 */
	protected void SetBaseLine(Player p, float yaw)
	{
		float a = Utils.DegToRad(yaw);
		Vector2f mid = new Vector2f(-Utils.sinf(a) * baseLineDist, Utils.cosf(a) * baseLineDist);
		Vector2f along = new Vector2f(Utils.cosf(a) * baseLineHalf, Utils.sinf(a) * baseLineHalf);
		mid.add(along, p.StrikerPt1);
		// Pt1 is mid + along and Pt2 is mid - along, so the line is 27.6 coin radii long.
		mid.sub(along, p.StrikerPt2);
	}

	@Override
	void AssignNextPlayer(boolean keepPlayer)
	{
		SetState(GameState.eAssignNextPlayer);
		if (!keepPlayer)
			nCurPlayer = GetNextPlayer();
		selfPlayer = isSelfPlayer();
		// Shown only while the opening shot still has tries left.
		if (bOpeningShot && nNumBreakShots > 0)
			SetStatusMsg(String.format("%s 将首先开球", GetPlayerName(nCurPlayer)), 0);
		PlaceStrikerOnBaseLine();
		cueTipOffset = 0;
		cuePicked = false;
		bStroke = false;
		setCueTiltF(9.0f, true);
		setCueTipImpactOffset(128, 128, true);
		ResumeNextPlayer();
		ChooseDisplayView();
		UpdateScorePanel();
	}

	/**
	 * Puts the striker in the middle of the current player's baseline, to be placed there.
	 */
	protected void PlaceStrikerOnBaseLine()
	{
		Coin s = aCoins[GetStrikerIndex()];
		Player p = arrPlayers[nCurPlayer];
		s.ClearVel();
		s.curBaseY = s.boardBaseY;
		// The baseline's midpoint, passed through the clamp.
		s.pos = GetBaseLinePosition(p.StrikerPt1.add(p.StrikerPt2).mul(0.5f));
		s.SetActive(Coin.Status.RePosition);
		AimStraight();
	}

	/**
	 * The cue points away from the camera at yaw 0 (board -y); the camera's yaw turns it, as in
	 * GameBoard's stroke code.
	 */
	protected void AimStraight()
	{
		Vector2f pos = aCoins[GetStrikerIndex()].pos;
		cueTarget.x = pos.x;
		// Only the direction matters: the point is 100 units straight ahead, and RenderCueStick
		// normalises it.
		cueTarget.y = pos.y - 100;
	}

	/**
	 * The striker stays on the baseline between the centres of its end circles.
	 */
	@Override
	Vector2f GetBaseLinePosition(Vector2f p)
	{
		Player pl = arrPlayers[nCurPlayer];
		Vector2f ab = pl.StrikerPt2.sub(pl.StrikerPt1);
		float len = ab.Length();
		// len is 2 * baseLineHalf, 27.6 coin radii.
		ab.mulInPlace(1.0f / len);
		float d = p.sub(pl.StrikerPt1).Dot(ab);
		// Projects p onto the line and clamps it between the two ends; p is written in place and
		// returned.
		d = Math.max(0, Math.min(len, d));
		p.x = pl.StrikerPt1.x + (ab.x * d);
		p.y = pl.StrikerPt1.y + (ab.y * d);
		return p;
	}

	// Camera

	@Override
	void setupCameraTilts()
	{
		landscapeTilt = 40.0f;
		portraitTilt = 55.0f;
	}

	@Override
	void initOptimumView(int viewOffset)
	{
		optimumView.rotX = isLandscape ? landscapeTilt : portraitTilt;
		optimumView.rotY = SideYaw(PlayerSide(viewOffset));
		// eyeZ is capped at 840. The square board in landscape would otherwise ask for 38.6 * 4.8
		// coin radii.
		optimumView.eyeZ = Math.min(840.0f, outerRadius * (isLandscape ? 4.8f : 4.0f));
		optimumViewInitialized = true;
	}

	/**
	 * Two players on one device each see the board from their own side; in bird's eye the next
	 * player aims, and comes back, at that side's yaw.
	 */
	@Override
	void ChooseDisplayView()
	{
		// In a game on one device the view follows the current player; a network game keeps its
		// view here.
		if (GameSelection.opponent == GameSelection.Opponent.Self && nCurPlayer >= 0)
			initOptimumView(nCurPlayer);
		else if (!networkPlay)
			initOptimumView(0);
		if (birdsEyeView)
		{
			birdsEyeViewRot = optimumView.rotY;
			ToBirdsEyeViewCam();
		}
		else
			super.ChooseDisplayView();
	}

	/**
	 * Bird's eye: the board seen from straight above its centre, turned as the player was, and
	 * back to the player's view behind the striker at the yaw saved on the way up.
	 */
	@Override
	void ToBirdsEyeViewCam()
	{
		// A tilt of 90 degrees looks straight down.
		renderer.AnimateCameraTo(0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, optimumView.eyeZ, 90.0f, birdsEyeViewRot);
	}

	@Override
	void FromBirdsEyeViewCam()
	{
		renderer.AnimateCameraTo(0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, optimumView.eyeZ,
				isLandscape ? landscapeTilt : portraitTilt, birdsEyeViewRot);
	}

	// Coins

	@Override
	void CreateCoins()
	{
		nPickedCoin = -1;
		InitCoinStatics();
		for (int i = 0; i < MAXCOINS; i++)
		{
			aCoins[i] = NewCoin(i);
			aCoinsHistorical[i] = NewCoin(i);
			aCoinsCopy[i] = NewCoin(i);
		}
		// The VBOs are rebuilt only when the renderer supports them, the setting is on, and GLES2
		// or GL11 is present.
		if (renderer != null && renderer.supportsVBOs && Settings.useVBOs && (Settings.usingGLES2 || gl11 != null))
			ReinitCoinVBOs();
	}

	protected void InitCoinStatics()
	{
		StrikerCoin.InitStatics(networkPlay, useSphericalCoins);
		CarromCoin.InitStatics(networkPlay, useSphericalCoins);
	}

	protected Coin NewCoin(int i)
	{
		if (i == 0)
			return new StrikerCoin();
		// Index 1 is the queen, 2..10 white and 11..19 black.
		return new CarromCoin((i == 1) ? Coin.Type.Queen : ((i < 11) ? Coin.Type.CarromWhite : Coin.Type.CarromBlack));
	}

	@Override
	boolean CreateCoinTextures()
	{
		CleanupCoinTextures();
		boolean ok = Texture2D.CreateTexture(gl, context, R.drawable.carromcoins_flat, Coin.coinTexIDs, 0);
		Coin.coinTexCount = 1;
		return ok;
	}

	@Override
	void InitVBOs()
	{
		if (!renderer.supportsVBOs || !Settings.useVBOs || (!Settings.usingGLES2 && gl11 == null))
			return;
		InitBoardVBOs(boardMesh, borderMesh);
		ReinitCoinVBOs();
	}

	@Override
	void UninitVBOs()
	{
		if (Settings.usingGLES2 || gl11 != null)
			UninitCoinVBOs();
		super.UninitVBOs();
	}

	@Override
	void ReinitCoinVBOs()
	{
		if (Settings.usingGLES2 || gl11 != null)
		{
			// The old buffers are freed before new ones are made, so a second call does not leak
			// them.
			UninitCoinVBOs();
			if (renderer.supportsVBOs && Settings.useVBOs)
				InitCoinVBOs();
		}
	}

	protected void InitCoinVBOs()
	{
		CarromCoin.InitVBOs(gl11);
		StrikerCoin.InitVBOs(gl11);
	}

	protected void UninitCoinVBOs()
	{
		CarromCoin.UninitVBOs(gl11);
		StrikerCoin.UninitVBOs(gl11);
	}

	@Override
	public void ApplyModifiedSettings()
	{
		// The coin statics are rebuilt before super applies the rest of the changed settings.
		InitCoinStatics();
		super.ApplyModifiedSettings();
	}

	@Override
	void setCueTipImpactOffset(int vX, int vY, boolean bLimit)
	{
		setCueTipImpactOffset(vX, vY, bLimit, StrikerRadius());
	}

	// Physics

	/**
	 * Moves the moving coins by tc0; a coin whose centre comes over a pocket's hole drops in.
	 */
	@Override
	void UpdateCoinPositions(int idx0)
	{
		// idx0 below 0 moves every coin; otherwise only that coin moves, and without sound.
		int start = (idx0 < 0) ? 0 : idx0;
		int end = (idx0 < 0) ? MAXCOINS : idx0 + 1;
		float pr2 = pocketRadius * pocketRadius;
		for (int i = start; i < end; i++)
		{
			Coin c = aCoins[i];
			if (c.eActive != Coin.Status.Active || !c.isMoving)
				continue;
			c.pos.x += c.vel.x * tc0;
			c.pos.y += c.vel.y * tc0;
			for (Vector2f p : pockets)
			{
				float dx = p.x - c.pos.x, dy = p.y - c.pos.y;
				// A coin drops when its centre is strictly inside the hole's radius.
				if ((dx * dx) + (dy * dy) < pr2)
				{
					c.SetActive(Coin.Status.InPocket);
					c.ClearVel();
					c.pos.CopyOf(p);
					// Pocketing order is kept only while aPocketedOrder has room; coins past that
					// still drop.
					if (nCoinsPocketed < aPocketedOrder.length)
						aPocketedOrder[nCoinsPocketed++] = i;
					if (idx0 < 0)
						PlaySound((i == GetStrikerIndex()) ? 101 : 5, 100);
					// A coin drops into one pocket only.
					break;
				}
			}
		}
	}

	/**
	 * Finds the earliest contact of a moving coin with a wall (or the round board's rim) within
	 * tc0, and makes it the next event: o1 the coin, o2 MAXCOINS plus the wall.
	 */
	@Override
	void CheckCoinWallCollision(int coinIdx)
	{
		int start = (coinIdx < 0) ? 0 : coinIdx;
		int end = (coinIdx < 0) ? MAXCOINS : coinIdx + 1;
		for (int i = start; i < end; i++)
		{
			Coin c = aCoins[i];
			if (c.eActive != Coin.Status.Active || !c.isMoving)
				continue;
			float r = c.GetRadius();
			for (int w = 0; w < walls.length; w++)
			{
				Vector2f n = walls[w].uNormal;
				float vn = c.vel.Dot(n);
				// A coin moving away from the wall or along it can't reach it.
				if (vn >= 0)
					continue;
				// The gap between the coin's edge and the wall's line; the wall is taken as an
				// infinite line.
				float dist = ((c.pos.x - walls[w].Pt1.x) * n.x) + ((c.pos.y - walls[w].Pt1.y) * n.y) - r;
				float t = Math.max(0, dist / -vn);
				// Rounded down to a multiple of 0.001 (0.0127 becomes 0.012), so the contact is
				// never overshot.
				t = 0.001f * (int) (1000.0f * t);
				if (t < tc0)
				{
					tc0 = t;
					o1 = i;
					// o2 - MAXCOINS is the wall index; BankPool counts indices 0..5 as rails.
					o2 = MAXCOINS + w;
					collNormal.CopyOf(n);
				}
			}
			if (boundaryRadius > 0)
			{
				// Solves a t^2 + 2 b t + cc = 0. With cc < 0 the square root is real and the +
				// root is the later time.
				float a = c.vel.Length2();
				float b = c.pos.Dot(c.vel);
				float lim = boundaryRadius - r;
				float cc = c.pos.Length2() - (lim * lim);
				// Inside the rim the far root of |pos + vel t| = lim is the contact; on or past it
				// a coin moving outwards bounces at once.
				float t;
				// A coin that is not moving never reaches the rim.
				if (a == 0)
					t = -1;
				else if (cc >= 0)
					t = (b > 0) ? 0 : -1;
				else
					t = (-b + Utils.sqrtf((b * b) - (a * cc))) / a;
				t = 0.001f * (int) (1000.0f * t);
				if (t >= 0 && t < tc0)
				{
					tc0 = t;
					o1 = i;
					// The rim takes the index after the last straight wall.
					o2 = MAXCOINS + walls.length;
					// The normal points from the contact back to the centre, into the board.
					collNormal.x = -(c.pos.x + (c.vel.x * t));
					collNormal.y = -(c.pos.y + (c.vel.y * t));
					collNormal.Normalize();
				}
			}
		}
	}

	/**
	 * The cushion gives back eCush of the speed into it; the speed along it stays.
	 */
	@Override
	void ResolveCoinWallCollision()
	{
		Coin c = aCoins[o1];
		// With eCush 0.6, a speed of 4 into the cushion comes back as 2.4, while the speed along
		// it stays.
		float vn = c.vel.Dot(collNormal) * (1 + eCush);
		c.vel.x -= collNormal.x * vn;
		c.vel.y -= collNormal.y * vn;
		c.isMoving = true;
	}

	// Picking and moving the striker

	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		boolean ret = false;
		// Only the player on this device can pick the striker.
		if (!selfPlayer)
			return false;
		if (State == GameState.ePositionStriker)
		{
			cuePicked = false;
			ret = TryPickGamePiece(rayOrigin, rayDirection, eyeZ);
		}
		else if (State == GameState.eShootStriker)
		{
			cuePicked = false;
			ret = TryPickCueStick(GetStrikerIndex(), StrikerRadius(), eyeZ, rayOrigin, rayDirection);
			// Sampling starts only for a drag-and-release shot without elastic shots.
			if (ret && Settings.eShootOption != Settings.ShootOptions.ShootButton && !Settings.elasticShots)
				cueStickAccel.StartSampling();
		}
		return ret;
	}

	@Override
	void MoveCoin(MotionEvent me, Vector3f rayOrigin, Vector3f rayDirection, float dx, float dy, Vector2fFactory v2fFactory)
	{
		if (me.getAction() != MotionEvent.ACTION_MOVE || nPickedCoin < 0)
			return;
		int stkr = GetStrikerIndex();
		boolean moved = false;
		if (State == GameState.ePositionStriker)
		{
			Vector3f normal = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);
			Vector3f P = renderer.vector3fFactoryUI.Fetch();
			// The drag point is taken on the plane of the coins' resting height.
			if (GetRayPlaneIntersection(rayOrigin, rayDirection, normal, -aCoins[stkr].boardBaseY, P))
			{
				if (nPickedCoin == stkr)
				{
					PositionStriker(P);
					// The striker turns Active only where its position is valid; elsewhere it
					// waits as RePosition.
					aCoins[stkr].eActive = IsStrikerPosValid() ? Coin.Status.Active : Coin.Status.RePosition;
					AimStraight();
					moved = true;
				}
				else if (bOpeningShot)
				{
					// On the opening shot a dragged coin turns the whole rack about the centre.
					initOpeningShotAngle += (P.x - angleStartX) * 0.5f;
					// Java's % keeps the sign, so -30 first gives -30 and then 330.
					initOpeningShotAngle = (initOpeningShotAngle % 360 + 360) % 360;
					angleStartX = P.x;
					netSyncOpeningShot = true;
					ArrangeForOpeningShot();
				}
			}
			// Gives back the two vectors fetched above.
			renderer.vector3fFactoryUI.Release(2);
		}
		else if (State == GameState.eShootStriker && cuePicked)
		{
			moved = PrepareShootStriker(aCoins[stkr], StrikerRadius(), dx, dy, rayOrigin, rayDirection);
		}
		// The opponent sees each move only while the client will take a request.
		if (moved && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
			gsvrClient.PositionAndShootStriker(aCoins[stkr].pos.x, aCoins[stkr].pos.y, strokePt.x - aCoins[stkr].pos.x,
					strokePt.y - aCoins[stkr].pos.y, initOpeningShotAngle, bStroke ? 1.0f : 0.0f, getCueSpinAndTilt(),
					GetCalledObjects(), false);
	}

	@Override
	void DropCoin(boolean isTap, float x, float y)
	{
		if (State != GameState.ePositionStriker && State != GameState.eShootStriker)
			return;
		int stkr = GetStrikerIndex();
		if (bOpeningShot && networkPlay && gsvrClient != null)
			gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
		cuePicked = false;
		if (nPickedCoin == stkr && State == GameState.ePositionStriker)
		{
			if (IsStrikerPosValid())
			{
				aCoins[stkr].eActive = Coin.Status.Active;
				AimStraight();
				SetState(GameState.eShootStriker);
				dpadState = DPADState.eShootStriker;
				// Marks that the striker was placed before this stroke.
				ballRepositioned = true;
			}
			else
				aCoins[stkr].eActive = Coin.Status.RePosition;
		}
		else if (nPickedCoin == stkr && State == GameState.eShootStriker)
		{
			// With elastic shots, letting go of a drawn cue starts the stroke.
			if (bStroke && Settings.elasticShots)
				SetState(GameState.eBeginStroke);
		}
		else
		{
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
		}
	}

	// Drawing

	@Override
	void RenderBoard()
	{
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
			Shaders.SetSceneMatrixUniforms();
			RenderComponentES2(boardMesh, 0, true, false);
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
			gl.glColor4f(1, 1, 1, 1);
			RenderComponent(boardMesh, 0, true, false);
		}
		RenderCueStick();
	}

	@Override
	void RenderBorder(boolean forCarrom)
	{
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
			Shaders.SetSceneMatrixUniforms();
			RenderComponentES2(borderMesh, 1, true, false);
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
			RenderComponent(borderMesh, 1, true, false);
		}
	}

	/**
	 * The coin textures are one atlas, carromcoins_flat, two cells by two: a coin's textureIdx
	 * (white 0, black 1, queen 2, striker 3) picks its cell, as s and t offsets.
	 */
	protected static float[] CoinAtlasCell(Coin c)
	{
		// textureIdx 3 gives (0.5, 0.5); 2 gives (0, 0.5).
		return new float[] {0.5f * (c.textureIdx % 2), 0.5f * ((c.textureIdx / 2) % 2)};
	}

	/**
	 * Points the vertex, normal and texture arrays at a kind of piece's mesh (or its VBO).
	 */
	protected void BindCoinMesh(Coin c)
	{
		Mesh mesh = c.GetMesh();
		VBOInfo vbo = Settings.useVBOs ? c.GetVBOInfo() : null;
		if (Settings.usingGLES2)
		{
			GamePieceShader sh = Shaders.gamePieceShader;
			if (vbo != null)
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.VBOs[0]);
				GLES20.glVertexAttribPointer(sh.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, vbo.offV());
				GLES20.glVertexAttribPointer(sh.vertexNormalAttribute, 3, GLES20.GL_FLOAT, false, 0, vbo.offN());
				GLES20.glVertexAttribPointer(sh.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, vbo.offT());
			}
			else
			{
				// With no buffer bound, the pointers below are read as client arrays, not as
				// offsets into a VBO.
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
				GLES20.glVertexAttribPointer(sh.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
				GLES20.glVertexAttribPointer(sh.vertexNormalAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.normalsBuf);
				GLES20.glVertexAttribPointer(sh.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);
			}
		}
		else if (vbo != null && gl11 != null)
		{
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.VBOs[0]);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, vbo.offV());
			gl11.glNormalPointer(GL10.GL_FLOAT, 0, vbo.offN());
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vbo.offT());
		}
		else
		{
			if (gl11 != null)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
		}
	}

	protected boolean IsCoinShown(Coin c)
	{
		switch (c.eActive)
		{
		case Active:
		case ActiveInWell:
		case RePosition:
			return true;
		case Inactive:
		case PlaceOnBoard:
			// Coins off the board are drawn unless the setting hides them.
			return !Settings.hideOffBoardGamePieces;
		default:
			return false;
		}
	}

	@Override
	void DrawCoins(boolean translucentCoins)
	{
		if (Settings.usingGLES2)
		{
			// The scene shader's arrays are switched off here and switched back on at the end, so
			// the board drawing after this still works.
			GLES20.glDisableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
			GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
			GLES20.glUseProgram(Shaders.gamePieceShader.program);
			renderer.SetInverseCameraMatrix();
			GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
			GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
			GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
			GLES20.glUniform1i(Shaders.gamePieceShader.samplerCubeMapUniform, 1);
			GLES20.glUniform1i(Shaders.gamePieceShader.samplerUniform, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, (useSphericalCoins && Settings.ballReflections) ? SkyBox.cubeMapTextureID : 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Coin.coinTexIDs[0]);
			GLES20.glUniform3f(Shaders.gamePieceShader.ambientColorUniform, 0.32f, 0.32f, 0.32f);
			Shaders.computeEyeSpaceLightDir(Settings.lightPosDefault);
			GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);
			Mesh bound = null;
			for (int i = 0; i < MAXCOINS; i++)
			{
				Coin c = aCoins[i];
				if (!IsCoinShown(c))
					continue;
				// The mesh is rebound only when it changes, as it does between coin and striker.
				if (c.GetMesh() != bound)
				{
					bound = c.GetMesh();
					BindCoinMesh(c);
				}
				float[] cell = CoinAtlasCell(c);
				GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, cell[0], cell[1]);
				c.Render(gl, translucentCoins, true);
			}
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
			GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
			GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
			GLES20.glUseProgram(Shaders.sceneShader.program);
			GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
			GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
		}
		else
		{
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Coin.coinTexIDs[0]);
			Mesh bound = null;
			for (int i = 0; i < MAXCOINS; i++)
			{
				Coin c = aCoins[i];
				if (!IsCoinShown(c))
					continue;
				if (c.GetMesh() != bound)
				{
					bound = c.GetMesh();
					BindCoinMesh(c);
				}
				float[] cell = CoinAtlasCell(c);
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				// Translate, then scale: texture coordinates become cell + 0.5 * t, which picks
				// one quarter of the atlas.
				gl.glTranslatef(cell[0], cell[1], 0);
				gl.glScalef(0.5f, 0.5f, 1);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				c.Render(gl, translucentCoins, true);
			}
			if (gl11 != null)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
		}
	}

	/**
	 * Draws the cue behind the striker while the player aims (or the computer or the network
	 * player strokes) and, for the player on this device, turns the pull into strokePt: the
	 * striker starts at a fifth of the distance to it per frame (GameBoard.ApplyCueImpulse).
	 */
	protected void RenderCueStick()
	{
		int stkr = GetStrikerIndex();
		Coin striker = aCoins[stkr];
		boolean aiming = State == GameState.eShootStriker || (State == GameState.eNetworkPlayerActive && bStroke)
				|| (State == GameState.eAutoPlayAnimateStroke && bStroke);
		if (!aiming || striker.eActive != Coin.Status.Active)
			return;
		Vector2f dir = vector2fFactory.Fetch();
		if (selfPlayer && State == GameState.eShootStriker)
		{
			// The aim is reset to straight ahead of the striker, then turned by the view's yaw.
			AimStraight();
			cueTarget.sub(striker.pos, dir);
			dir.Normalize();
			dir.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
			if (bStroke)
			{
				// The stroke point lies maxCuePower * cueTipOffset ahead along the aim.
				strokePt.x = striker.pos.x + (maxCuePower * cueTipOffset * dir.x);
				strokePt.y = striker.pos.y + (maxCuePower * cueTipOffset * dir.y);
				if (networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
					gsvrClient.PositionAndShootStriker(striker.pos.x, striker.pos.y, strokePt.x - striker.pos.x,
							strokePt.y - striker.pos.y, initOpeningShotAngle, 1.0f, getCueSpinAndTilt(), GetCalledObjects(), false);
			}
		}
		else
		{
			strokePt.sub(striker.pos, dir);
			// For another player's stroke, the pull is recovered from strokePt.
			cueTipOffset = dir.Length() / maxCuePower;
			dir.Normalize();
		}
		// The cue lies along -x behind its tip: turn it to point along dir.
		float ang = Utils.RadToDeg((float) Math.atan2(-dir.y, dir.x));
		float y = striker.boardBaseY + striker.centerOffset;
		float back = striker.GetRadius() + cueTipOffset;
		// The cue tip sits behind the striker by its radius plus the pull.
		float tx = striker.pos.x - (dir.x * back), tz = striker.pos.y - (dir.y * back);
		// Gives back the one vector fetched above.
		vector2fFactory.Release(1);
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
			Shaders.pushModelView();
			MatrixF.translateM(Shaders.mvMatrix.f, tx, y, tz);
			Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0, 1, 0);
			Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0, 0, 1);
			Shaders.SetSceneMatrixUniforms();
			RenderComponentES2(cueMesh, 2, true, false);
			Shaders.popModelView();
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
			gl.glPushMatrix();
			gl.glTranslatef(tx, y, tz);
			gl.glRotatef(ang, 0, 1, 0);
			gl.glRotatef(-fCueTilt, 0, 0, 1);
			RenderComponent(cueMesh, 2, true, false);
			gl.glPopMatrix();
		}
	}

	// The computer's stroke

	/**
	 * First coin index of a team's colour: the whites 2..10 go to team 0 unless the teams were
	 * swapped for this board (as GameBoard.AnalyzeStrokeOutcome counts them).
	 */
	protected int TeamFirstCoin(int team)
	{
		// Not swapped: team 0 gets 2 and team 1 gets 11. Swapped teams get the other colour.
		return ((team == 0) != teamsSwapped) ? 2 : 11;
	}

	/**
	 * True when a coin of radius rMove going from A to B passes clear of every coin on the board
	 * but the two given.
	 */
	protected boolean IsPathClear(Vector2f A, Vector2f B, float rMove, int skip1, int skip2)
	{
		Vector2f u = B.sub(A);
		float len = u.Length();
		if (len == 0)
			return true;
		u.mulInPlace(1.0f / len);
		for (int i = 0; i < MAXCOINS; i++)
		{
			if (i == skip1 || i == skip2 || aCoins[i].eActive != Coin.Status.Active)
				continue;
			Vector2f ac = aCoins[i].pos.sub(A);
			float along = ac.Dot(u);
			float lim = rMove + aCoins[i].GetRadius();
			float side = Math.abs(ac.Cross(u));
			// A coin within lim of the segment, or of either end, blocks the path.
			if (along > -lim && along < len + lim && side < lim)
			{
				if (along >= 0 && along <= len)
					return false;
				Vector2f end = (along < 0) ? A : B;
				if (aCoins[i].pos.sub(end).Length2() < lim * lim)
					return false;
			}
		}
		return true;
	}

	protected boolean IsBaseLineSpotFree(Vector2f B)
	{
		Vector2f keep = aCoins[GetStrikerIndex()].pos;
		// The striker is moved to B only for the check, and put back after it.
		aCoins[GetStrikerIndex()].pos = B;
		boolean ok = IsStrikerPosValid();
		aCoins[GetStrikerIndex()].pos = keep;
		return ok;
	}

	/**
	 * The coins the current player may aim at: the team's own, and the queen once the team has
	 * pocketed a coin of its own.
	 */
	protected int[] AutoplayTargets()
	{
		int team = arrPlayers[nCurPlayer].nTeamIdx;
		int first = TeamFirstCoin(team);
		int[] t = new int[10];
		int n = 0;
		// The queen is a target only while it is on the board and the team has pocketed one of its
		// own coins.
		if (aCoins[1].eActive == Coin.Status.Active && arrTeams[team].bOwnCoinPocketed && arrTeams[team].nCoinCnt >= 0)
			t[n++] = 1;
		for (int i = first; i < first + 9; i++)
			if (aCoins[i].eActive == Coin.Status.Active)
				t[n++] = i;
		return java.util.Arrays.copyOf(t, n);
	}

	/**
	 * Plans a cut of a target coin into a pocket from a free spot on the baseline, straight or
	 * off one wall (GetReboundPoints), choosing the fullest cut that the stroke's power allows; the
	 * break is struck hard at the centre, and with nothing to plan the computer strikes its
	 * nearest coin. Returns the striker's spot and the stroke vector (strokePt minus the spot).
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		int stkr = GetStrikerIndex();
		Player pl = arrPlayers[nCurPlayer];
		float rS = StrikerRadius();
		// A stroke vector's length times 0.2 is the striker's starting speed, so this is the
		// hardest stroke.
		float maxV = 0.2f * maxCuePower * maxCueTipOffset;
		float aS = 2 * aCoins[stkr].GetFriction();
		float best = -1;
		Vector2f bestPos = null, bestVec = null;
		Vector2f[] bestPath = null;
		autoPlayerBlindStroke = false;
		int[] targets = AutoplayTargets();
		final int SAMPLES = 15;
		Vector2f[] rebound = new Vector2f[8], normals = new Vector2f[8];
		for (int ti = 0; ti < targets.length && !bOpeningShot; ti++)
		{
			Coin coin = aCoins[targets[ti]];
			float aC = 2 * coin.GetFriction();
			for (Vector2f P : pockets)
			{
				if (!IsPathClear(coin.pos, P, coin.GetRadius(), targets[ti], stkr))
					continue;
				Vector2f toPocket = P.sub(coin.pos);
				float dPocket = toPocket.Length();
				toPocket.mulInPlace(1.0f / dPocket);
				Vector2f contact = StrikingCoinPreCollContactPos(coin.GetRadius(), rS, P, coin.pos);
				float coinV = MinRequiredInitVel(coin.pos, P, 1.0f, aC);
				float strikeN = PreCollStrikingVel(coinV, stkr, targets[ti]);
				for (int s = 0; s <= SAMPLES; s++)
				{
					// 15 steps give 16 spots, both ends included.
					Vector2f B = pl.StrikerPt1.add(pl.StrikerPt2.sub(pl.StrikerPt1).mul(s / (float) SAMPLES));
					B = GetBaseLinePosition(B);
					if (!IsBaseLineSpotFree(B))
						continue;
					// Straight at the contact point, then off each wall.
					int paths = 1 + GetReboundPoints(contact, B, rebound, normals, 8);
					for (int k = 0; k < paths; k++)
					{
						Vector2f via = (k == 0) ? contact : rebound[k - 1];
						Vector2f last = (k == 0) ? B : via;
						Vector2f dIn = contact.sub(last);
						float dLast = dIn.Length();
						if (dLast == 0)
							continue;
						dIn.mulInPlace(1.0f / dLast);
						float cut = dIn.Dot(toPocket);
						// Cuts thinner than cos^-1 0.35, about 69.5 degrees, are skipped.
						if (cut < 0.35f)
							continue;
						if (!IsPathClear(B, via, rS, targets[ti], stkr) || (k > 0 && !IsPathClear(via, contact, rS, targets[ti], stkr)))
							continue;
						float v = MinRequiredInitVel(last, contact, CalcIncidentVelFromProjection(strikeN, dIn, toPocket), aS);
						if (k > 0)
							v = MinRequiredInitVel(B, via, v / eCush, aS);
						if (v > maxV)
							continue;
						// For example, cut 0.9 off one wall at half power scores 0.9 - 0.3 - 0.125
						// = 0.475.
						float score = cut - (0.3f * k) - (v / (4 * maxV));
						if (score > best)
						{
							best = score;
							bestPos = B;
							bestVec = via.sub(B).UnitVector().mul(v / 0.2f);
							bestPath = (k == 0) ? new Vector2f[] {B, contact, coin.pos, P} : new Vector2f[] {B, via, contact, coin.pos, P};
						}
					}
				}
			}
		}
		if (bestPos == null)
		{
			// The break, or no planned cut: strike the centre or the nearest coin of the team
			// from the middle of the baseline.
			autoPlayerBlindStroke = !bOpeningShot;
			bestPos = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2).mul(0.5f));
			// Steps along the baseline from Pt1 until a free spot turns up; after 16 tries it
			// keeps the last one.
			for (int s = 0; !IsBaseLineSpotFree(bestPos) && s <= SAMPLES; s++)
				bestPos = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2.sub(pl.StrikerPt1).mul(s / (float) SAMPLES)));
			// On the opening shot there are no targets, so the aim stays on the centre.
			Vector2f aim = new Vector2f(0, 0);
			float nearest = Float.MAX_VALUE;
			for (int ti = 0; ti < targets.length && !bOpeningShot; ti++)
			{
				float d2 = aCoins[targets[ti]].pos.sub(bestPos).Length2();
				if (d2 < nearest)
				{
					nearest = d2;
					aim = aCoins[targets[ti]].pos;
				}
			}
			// Full power for the break, 0.7 of it otherwise.
			bestVec = aim.sub(bestPos).UnitVector().mul((bOpeningShot ? maxV : 0.7f * maxV) / 0.2f);
			bestPath = new Vector2f[] {bestPos, aim};
		}
		IntroduceAutoPlayerError(bestVec);
		autoPlayPointCount = bestPath.length;
		// autoPlayPoints needs room for 5 points.
		for (int i = 0; i < bestPath.length; i++)
			autoPlayPoints[i] = bestPath[i];
		positionAndStroke[0] = bestPos;
		positionAndStroke[1] = bestVec;
		return true;
	}

	/**
	 * Turns the stroke by up to a degree or so for the weaker skill levels (Settings.eAPSkillLevel).
	 */
	protected void IntroduceAutoPlayerError(Vector2f strokeVector)
	{
		if (Settings.eAPSkillLevel == Settings.APSkill.AP_FLAWLESS)
			return;
		// A turn of up to this many degrees either way, chosen at random.
		float aimError = 0.15f + (0.5f * Settings.eAPSkillLevel.getSkillF());
		strokeVector.Rotate2DInPlace(Utils.DegToRad((2.0f * (float) Math.random() - 1.0f) * aimError));
	}

	/**
	 * Points on the walls from which a striker leaving finalPos (from the baseline) comes off the
	 * wall to initPos, the cushion keeping eCush of the speed into it: initPos is mirrored beyond
	 * the wall at 1/eCush of its distance, and the line to it crosses the wall at the rebound
	 * point. reboundIn gets each wall's inward normal. Returns how many were found.
	 */
	@Override
	int GetReboundPoints(Vector2f initPos, Vector2f finalPos, Vector2f[] reboundOut, Vector2f[] reboundIn, int MAXREBOUNDS)
	{
		int cnt = 0;
		float r = StrikerRadius();
		for (int w = 0; w < walls.length && cnt < MAXREBOUNDS; w++)
		{
			Vector2f n = walls[w].uNormal;
			Vector2f W = walls[w].Pt1.add(n.mul(r));
			float dTarget = initPos.sub(W).Dot(n);
			float dStart = finalPos.sub(W).Dot(n);
			// Both points must be on the board's side of the line where the striker's centre
			// touches the wall.
			if (dTarget <= 0 || dStart <= 0)
				continue;
			// The mirror lies dTarget / eCush beyond that line.
			Vector2f mirror = initPos.sub(n.mul(dTarget * (1 + (1 / eCush))));
			// The fraction dStart / (dStart + dTarget / eCush) of the way to the mirror lands on
			// the line.
			Vector2f R = finalPos.add(mirror.sub(finalPos).mul(dStart / (dStart + (dTarget / eCush))));
			Vector2f along = walls[w].Pt2.sub(walls[w].Pt1);
			float t = R.sub(W).Dot(along) / along.Length2();
			// Points within 5% of a wall's ends, next to the pockets, are dropped.
			if (t <= 0.05f || t >= 0.95f)
				continue;
			reboundOut[cnt] = R;
			reboundIn[cnt] = new Vector2f(n);
			cnt++;
		}
		return cnt;
	}
}
