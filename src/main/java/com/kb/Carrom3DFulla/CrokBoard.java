package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.ByteBuffer;

/**
 * The crokinole board, played like the carrom board where the two games agree (the board's
 * drawing, camera, cue and picking). Each side has twelve discs: aCoins[0..11] white for team 0,
 * [12..23] black for team 1, each waiting beside the board until its turn. A player shoots the
 * next disc from the outer (shooting) line within the player's quarter of the board. The 20 hole
 * holds a disc as Coin.Status.ActiveInWell; eight pegs stand on the 15 ring; a disc crossing the
 * edge of the playing surface falls into the ditch.
 *
 * After each shot: with an opposing disc on the board the shot must hit one, directly or through
 * other discs, or it is removed with the shooter's discs it moved; with none, it must come to rest
 * wholly inside the 15 ring or in the hole, or it is removed. Discs in the ditch or not wholly
 * inside the shooting line are removed, and a disc in the hole scores 20 at once and leaves the
 * board. When all 24 discs are shot the discs on the board score the ring they lie wholly inside
 * (15, 10, 5); the side with more points adds the difference to its total, and the first to
 * 100 wins the game.
 *
 * Sizes follow a tournament board in disc radii: the playing surface 20.8, the shooting line
 * 19.2, the 10 and 15 rings 12.8 and 6.4, the hole 1.1, pegs 0.4.
 */
public class CrokBoard extends CarromBoardSquare
{
	static final int DISCS_PER_SIDE = 12;
	/**
	 * The total that wins the game, the winning score of GameBoard.UpdateScores.
	 */
	static final int WINNING_SCORE = 100;

	/**
	 * Radii in board units from InitializeWalls, all scaled by CoinRadius. ring5 is also the
	 * shooting line, and a disc reaching past it is removed.
	 */
	protected float surfaceRadius, ring5, ring10, ring15, holeRadius, pegRadius;
	protected Vector2f[] pegs = new Vector2f[8];
	/**
	 * The disc to shoot next. It changes every turn.
	 */
	protected int strikerIdx = 0;
	/**
	 * Discs each team has shot this round.
	 */
	protected int[] discsPlayed = new int[2];
	/**
	 * The discs the shot moved, directly or through others (TrackCoinCollisions).
	 */
	protected boolean[] inChain = new boolean[24];
	/**
	 * Decided in BeginStroke, before the shot moves anything.
	 */
	protected boolean opponentOnBoard = false;
	protected boolean hitOpponent = false;

	CrokBoard()
	{
		MAXCOINS = 24;
		boardTextures = new int[] {R.drawable.crok_rnd_mm, R.drawable.crok_rnd_mm2};
	}

	@Override
	String GetGameSvrBoardType()
	{
		return "CrokinoleV10";
	}

	@Override
	protected float CoinRadius()
	{
		return CrokCoin.radius;
	}

	@Override
	protected float StrikerRadius()
	{
		return CrokCoin.radius;
	}

	@Override
	protected int GetStrikerIndex()
	{
		return strikerIdx;
	}

	@Override
	protected void SetStrikerIndex(int idx)
	{
		strikerIdx = idx;
	}

	protected static int TeamOf(int disc)
	{
		// Discs 0..11 give 0 and 12..23 give 1, e.g. 13 / 12 = 1.
		return disc / DISCS_PER_SIDE;
	}

	@Override
	boolean InitializeBoardDetails()
	{
		// floorMod keeps the index in range after the Rotate methods step past the end, e.g. 2
		// with two textures gives 0, and wraps negative values too.
		Settings.crokTableColor = Math.floorMod(Settings.crokTableColor, boardTextures.length);
		Settings.crokTableBorder = Math.floorMod(Settings.crokTableBorder, borderTextures.length);
		boardTexResID = boardTextures[Settings.crokTableColor];
		borderTexResID = borderTextures[Settings.crokTableBorder];
		return true;
	}

	@Override
	void RotateTableColors()
	{
		Settings.crokTableColor++;
		InitializeBoardDetails();
		ApplyBoardSkin();
	}

	@Override
	void RotateTableBorders()
	{
		Settings.crokTableBorder++;
		InitializeBoardDetails();
		ApplyBoardSkin();
	}

	@Override
	protected void InitCoinStatics()
	{
		CrokCoin.InitStatics(networkPlay, useSphericalCoins);
	}

	@Override
	protected Coin NewCoin(int i)
	{
		return new CrokCoin((TeamOf(i) == 0) ? Coin.Type.CrokWhite : Coin.Type.CrokBlack);
	}

	@Override
	protected void InitCoinVBOs()
	{
		CrokCoin.InitVBOs(gl11);
	}

	@Override
	protected void UninitCoinVBOs()
	{
		CrokCoin.UninitVBOs(gl11);
	}

	/**
	 * All discs are alike: every collision takes the equal-mass coefficients.
	 */
	@Override
	protected float[] GetCollisionCoefArray(int n1, int n2)
	{
		return cccoll;
	}

	@Override
	protected float[] GetRevCollisionCoefArray(int n1, int n2)
	{
		return revcccoll;
	}

	@Override
	float getDee2(int coinIdx)
	{
		// The squared distance between two touching centres, (2r)^2. With r = 5.6 that is 125.44.
		return 4 * CrokCoin.radius * CrokCoin.radius;
	}

	@Override
	void InitializeWalls()
	{
		float rd = CoinRadius();
		surfaceRadius = 20.8f * rd;
		ring5 = 19.2f * rd;
		ring10 = 12.8f * rd;
		ring15 = 6.4f * rd;
		holeRadius = 1.1f * rd;
		pegRadius = 0.4f * rd;
		borderWidth = 4.0f * rd;
		// No walls or pockets: UpdateCoinPositions handles the hole and the ditch, and
		// CheckCoinWallCollision handles the pegs.
		walls = new Wall[0];
		pockets = new Vector2f[0];
		boundaryRadius = 0;
		for (int k = 0; k < pegs.length; k++)
		{
			// The pegs are 45 degrees apart, offset by 22.5 degrees so none lies on an axis.
			float a = Utils.DegToRad(22.5f + (45.0f * k));
			pegs[k] = new Vector2f(ring15 * Utils.cosf(a), ring15 * Utils.sinf(a));
		}
		outerRadius = surfaceRadius + borderWidth;
		// The ditch lies between the playing surface and the rail.
		float ditch = surfaceRadius + (2.5f * rd);
		// Needs aCoins filled before this runs.
		float y = aCoins[0].boardBaseY;
		// The surface and the ditch share one top at the discs' base height. The rail runs from
		// the ditch to outerRadius and stands 1.5 radii above it.
		Geometry.FillPlaceholderPrism(Outline(32, ditch, 90), null, y - (2 * rd), y);
		boardMesh = Geometry.CreateMesh();
		Geometry.FillPlaceholderPrism(Outline(32, outerRadius, 90), Outline(32, ditch, 90), y - (2 * rd), y + (1.5f * rd));
		borderMesh = Geometry.CreateMesh();
	}

	/**
	 * A player's shooting line is the quarter of the outer line on the player's side.
	 */
	@Override
	protected void SetBaseLine(Player p, float yaw)
	{
		// yaw + 90 points at the player's side, and the quarter spans 45 degrees either way. For
		// yaw 0 the ends lie at 135 and 45 degrees.
		float a = Utils.DegToRad(yaw + 90);
		float q = Utils.DegToRad(45);
		p.StrikerPt1.x = ring5 * Utils.cosf(a + q);
		p.StrikerPt1.y = ring5 * Utils.sinf(a + q);
		p.StrikerPt2.x = ring5 * Utils.cosf(a - q);
		p.StrikerPt2.y = ring5 * Utils.sinf(a - q);
	}

	/**
	 * Onto the player's quarter of the shooting line, along the radius.
	 */
	@Override
	Vector2f GetBaseLinePosition(Vector2f p)
	{
		Player pl = arrPlayers[nCurPlayer];
		// The sum of two points 90 degrees apart on the circle points at the middle of the
		// quarter. A zero input takes that middle.
		Vector2f mid = pl.StrikerPt1.add(pl.StrikerPt2).UnitVector();
		Vector2f d = p.IsZeroVector() ? mid : p.UnitVector();
		// A direction more than 45 degrees from the middle (cos 45 is about 0.707) snaps to the
		// nearer end of the quarter.
		if (d.Dot(mid) < Utils.cosf(Utils.DegToRad(45)))
			d = (d.sub(pl.StrikerPt1.UnitVector()).Length2() < d.sub(pl.StrikerPt2.UnitVector()).Length2()) ? pl.StrikerPt1.UnitVector() : pl.StrikerPt2.UnitVector();
		p.x = d.x * ring5;
		p.y = d.y * ring5;
		return p;
	}

	/**
	 * The disc to shoot must not lie on another disc.
	 */
	@Override
	protected boolean IsStrikerPosValid()
	{
		Coin s = aCoins[strikerIdx];
		for (int i = 0; i < MAXCOINS; i++)
		{
			Coin c = aCoins[i];
			// Only discs on the board or in the hole can block. Discs beside the board or in the
			// ditch don't count.
			if (i == strikerIdx || (c.eActive != Coin.Status.Active && c.eActive != Coin.Status.ActiveInWell))
				continue;
			float d = s.GetRadius() + c.GetRadius();
			if (c.pos.sub(s.pos).Length2() < d * d)
				return false;
		}
		return true;
	}

	/**
	 * Only the disc to shoot can be picked up.
	 */
	@Override
	protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		Coin c = aCoins[strikerIdx];
		Vector3f pt = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		OB.x = c.pos.x - rayOrigin.x;
		OB.y = (c.boardBaseY + c.centerOffset) - rayOrigin.y;
		OB.z = c.pos.y - rayOrigin.z;
		// The pick tolerance grows with eye distance: at eyeZ 150 it is one disc radius.
		float snap = (eyeZ / 150.0f) * c.GetRadius();
		// The cross product's length is the ray's distance from the disc centre, scaled by the
		// length of rayDirection.
		boolean ret = OB.Cross(pt, rayDirection).Length2() < snap * snap;
		// Returns both vectors fetched above, so the count must match the fetches.
		renderer.vector3fFactoryUI.Release(2);
		if (ret)
		{
			nPickedCoin = strikerIdx;
			c.curBaseY = c.boardBaseY;
		}
		return ret;
	}

	/**
	 * Crokinole has no rack to turn.
	 */
	@Override
	public void ArrangeForOpeningShot()
	{
	}

	/**
	 * A new round: every disc back beside the board, none shot yet.
	 */
	@Override
	protected void RackCoins()
	{
		nNumBreakShots = 0;
		discsPlayed[0] = discsPlayed[1] = 0;
		for (int i = 0; i < MAXCOINS; i++)
			RemoveDisc(i);
	}

	/**
	 * Takes a disc off the board: to its side's place beside the board, in its turn, or after it.
	 */
	protected void RemoveDisc(int i)
	{
		Coin c = aCoins[i];
		int team = TeamOf(i);
		c.ClearVel();
		c.angVel.clear();
		c.SetActive(Coin.Status.Inactive);
		c.curBaseY = c.boardBaseY;
		float rd = CoinRadius();
		// Team 0 waits on the left and team 1 on the right, two radii past the rail. Each side's
		// twelve discs sit 2.2 radii apart in a column from -13 to 11.2 radii.
		c.SetPos(((team == 0) ? -1 : 1) * (outerRadius + (2 * rd)), (-13 * rd) + ((i % DISCS_PER_SIDE) * 2.2f * rd));
	}

	@Override
	void AssignNextPlayer(boolean keepPlayer)
	{
		if (!keepPlayer)
			nCurPlayer = GetNextPlayer();
		int team = arrPlayers[nCurPlayer].nTeamIdx;
		// The cap keeps a side that has shot all twelve inside its own range, e.g. team 1 gives 12
		// + 11 = 23, not the next side's disc.
		strikerIdx = (team * DISCS_PER_SIDE) + Math.min(discsPlayed[team], DISCS_PER_SIDE - 1);
		// true, so the base class keeps the player chosen above.
		super.AssignNextPlayer(true);
	}

	@Override
	protected void BeginStroke()
	{
		int team = TeamOf(strikerIdx);
		opponentOnBoard = false;
		for (int i = 0; i < MAXCOINS; i++)
		{
			// The chain starts with only the shot disc.
			inChain[i] = (i == strikerIdx);
			if (TeamOf(i) != team && (aCoins[i].eActive == Coin.Status.Active || aCoins[i].eActive == Coin.Status.ActiveInWell))
				opponentOnBoard = true;
		}
		hitOpponent = false;
		super.BeginStroke();
	}

	/**
	 * A disc the moving chain touches joins it; the shot has hit an opponent once the chain holds
	 * one.
	 */
	@Override
	protected void TrackCoinCollisions()
	{
		// o1 or o2 at MAXCOINS and above are pegs, and the chain tracks discs only. Nothing counts
		// outside a stroke.
		if (State != GameState.eStrokeStarted || o1 < 0 || o2 < 0 || o1 >= MAXCOINS || o2 >= MAXCOINS)
			return;
		if (inChain[o1] || inChain[o2])
		{
			// A contact between two discs outside the chain adds neither, even if one of them
			// joins later.
			inChain[o1] = inChain[o2] = true;
			int team = TeamOf(strikerIdx);
			if (TeamOf(o1) != team || TeamOf(o2) != team)
				hitOpponent = true;
		}
	}

	/**
	 * Moves the moving discs by tc0: a disc whose centre passes over the hole drops into it, and
	 * one whose centre leaves the playing surface falls into the ditch.
	 */
	@Override
	void UpdateCoinPositions(int idx0)
	{
		// A negative idx0 moves every disc; otherwise only disc idx0 moves.
		int start = (idx0 < 0) ? 0 : idx0;
		int end = (idx0 < 0) ? MAXCOINS : idx0 + 1;
		for (int i = start; i < end; i++)
		{
			Coin c = aCoins[i];
			if (c.eActive != Coin.Status.Active || !c.isMoving)
				continue;
			float x0 = c.pos.x, y0 = c.pos.y;
			float dx = c.vel.x * tc0, dy = c.vel.y * tc0;
			c.pos.x += dx;
			c.pos.y += dy;
			// Nearest approach of the centre's path to the hole's centre.
			float len2 = (dx * dx) + (dy * dy);
			// t is clamped to [0, 1], the nearest point of this step's segment, so a fast disc
			// crossing the hole within one step still drops. A zero step leaves t at 0.
			float t = (len2 == 0) ? 0 : Math.max(0, Math.min(1, -((x0 * dx) + (y0 * dy)) / len2));
			float nx = x0 + (t * dx), ny = y0 + (t * dy);
			if ((nx * nx) + (ny * ny) < holeRadius * holeRadius)
			{
				c.SetActive(Coin.Status.ActiveInWell);
				c.ClearVel();
				c.SetPos(0, 0);
				// Only when all discs move does the disc sink below the surface and play the
				// sound.
				if (idx0 < 0)
				{
					c.curBaseY = c.boardBaseY - (2 * c.centerOffset);
					PlaySound(5, 100);
				}
			}
			else if (c.pos.Length2() > surfaceRadius * surfaceRadius)
			{
				c.SetActive(Coin.Status.InPocket);
				c.ClearVel();
				// Parked one radius past the surface edge, in the ditch, along the same direction.
				c.pos.mulInPlace((surfaceRadius + CoinRadius()) / c.pos.Length());
				// The bound check keeps aPocketedOrder from overflowing.
				if (nCoinsPocketed < aPocketedOrder.length)
					aPocketedOrder[nCoinsPocketed++] = i;
			}
		}
	}

	/**
	 * The pegs are the only obstacles: a moving disc's earliest contact with one becomes the next
	 * event, after any found by the carrom board's walls (none here).
	 */
	@Override
	void CheckCoinWallCollision(int coinIdx)
	{
		super.CheckCoinWallCollision(coinIdx);
		int start = (coinIdx < 0) ? 0 : coinIdx;
		int end = (coinIdx < 0) ? MAXCOINS : coinIdx + 1;
		for (int i = start; i < end; i++)
		{
			Coin c = aCoins[i];
			if (c.eActive != Coin.Status.Active || !c.isMoving)
				continue;
			float a = c.vel.Length2();
			if (a == 0)
				continue;
			for (int k = 0; k < pegs.length; k++)
			{
				float px = c.pos.x - pegs[k].x, py = c.pos.y - pegs[k].y;
				float b = (px * c.vel.x) + (py * c.vel.y);
				// Moving away from the peg or past it sideways: no contact.
				if (b >= 0)
					continue;
				float R = pegRadius + c.GetRadius();
				float cc = (px * px) + (py * py) - (R * R);
				// The discriminant of a·t² + 2b·t + cc = 0, the times when |p + v·t| = R.
				float disc = (b * b) - (a * cc);
				if (disc < 0)
					continue;
				// cc <= 0 means the disc already overlaps the peg, so contact is now.
				float t = (cc <= 0) ? 0 : ((-b - Utils.sqrtf(disc)) / a);
				// Truncates to thousandths, e.g. 0.0127 becomes 0.012, so the contact is taken
				// slightly before overlap.
				t = 0.001f * (int) (1000.0f * t);
				if (t >= 0 && t < tc0)
				{
					tc0 = t;
					o1 = i;
					// Pegs are coded as MAXCOINS + 1 + k, so peg 0 is 25.
					o2 = MAXCOINS + 1 + k;
					// The normal runs from the peg to the disc's centre at contact.
					collNormal.x = px + (c.vel.x * t);
					collNormal.y = py + (c.vel.y * t);
					collNormal.Normalize();
				}
			}
		}
	}

	/**
	 * Applies crokinole's rules to the shot (see the class comment), then passes the turn or ends
	 * the round.
	 */
	@Override
	void AnalyzeStrokeOutcome()
	{
		// A replay restores the saved discs and scores nothing.
		if (bSMReplay)
		{
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}
		int team = TeamOf(strikerIdx);
		// Counted before any removal, so a removed shot still uses up its disc.
		discsPlayed[team]++;
		Coin shot = aCoins[strikerIdx];
		String msg = null;
		if (shotTimedOut)
		{
			msg = "未能在规定的时间内完成击球, 棋子被移除";
			RemoveDisc(strikerIdx);
		}
		else if (opponentOnBoard && !hitOpponent)
		{
			msg = "犯规: 没有击中对方棋子, 棋子被移除";
			// Only the shooter's discs in the chain are removed, the shot included. Opposing discs
			// it moved stay where they are.
			for (int i = 0; i < MAXCOINS; i++)
				if (inChain[i] && TeamOf(i) == team)
					RemoveDisc(i);
		}
		else if (!opponentOnBoard && shot.eActive != Coin.Status.ActiveInWell
				&& !(shot.eActive == Coin.Status.Active && shot.pos.Length() + shot.GetRadius() <= ring15))
		{
			msg = "棋子没有停在15分圈内, 被移除";
			RemoveDisc(strikerIdx);
		}
		// A disc in the hole scores for its own side whoever shot. twenties counts only the
		// shooter's side, and the 20 message replaces any earlier one.
		int twenties = 0;
		for (int i = 0; i < MAXCOINS; i++)
		{
			Coin c = aCoins[i];
			if (c.eActive == Coin.Status.ActiveInWell)
			{
				arrTeams[TeamOf(i)].nCurPoints += 20;
				if (TeamOf(i) == team)
					twenties++;
				RemoveDisc(i);
				msg = "20分 !!";
			}
			else if (c.eActive == Coin.Status.InPocket
					|| (c.eActive == Coin.Status.Active && c.pos.Length() + c.GetRadius() > ring5))
				RemoveDisc(i);
		}
		// Every ditch disc was removed above, so the list starts empty for the next shot.
		nCoinsPocketed = 0;
		if (msg != null)
			SetStatusMsg(msg, 0);
		UpdateCashValue(twenties);
		// The round ends once both sides have shot all twelve.
		if (discsPlayed[0] >= DISCS_PER_SIDE && discsPlayed[1] >= DISCS_PER_SIDE)
		{
			UpdateScorePanel();
			UpdateScores();
		}
		else
			AssignNextPlayer(false);
	}

	/**
	 * Points of a disc on the board: the ring it lies wholly inside.
	 */
	protected int RingPoints(Coin c)
	{
		float reach = c.pos.Length() + c.GetRadius();
		// A disc touching a ring line scores the lower ring. 0 only beyond ring5, and
		// AnalyzeStrokeOutcome has already removed such discs.
		return (reach <= ring15) ? 15 : ((reach <= ring10) ? 10 : ((reach <= ring5) ? 5 : 0));
	}

	/**
	 * At the end of a round: each side's discs are counted with its 20s; the side ahead adds the
	 * difference to its total, and reaching WINNING_SCORE ends the game.
	 */
	@Override
	GameState UpdateScores()
	{
		// Added to nCurPoints, which already holds this round's 20s.
		for (int i = 0; i < MAXCOINS; i++)
			if (aCoins[i].eActive == Coin.Status.Active)
				arrTeams[TeamOf(i)].nCurPoints += RingPoints(aCoins[i]);
		int diff = arrTeams[0].nCurPoints - arrTeams[1].nCurPoints;
		// A tie picks side 0 but adds 0.
		int idx = (diff >= 0) ? 0 : 1;
		arrTeams[idx].nTotalPoints += Math.abs(diff);
		GameState nRet;
		String s = String.format("本局: %d - %d\n", arrTeams[0].nCurPoints, arrTeams[1].nCurPoints);
		if (diff == 0)
		{
			nRet = GameState.eBoardOver;
			s += "这一局是平局";
		}
		else if (arrTeams[idx].nTotalPoints >= WINNING_SCORE)
		{
			nRet = GameState.eGameOver;
			s += (areYouThisPlayer(idx) ? "您赢得了比赛 !!" : GetPlayerName(idx) + " 赢得比赛 !!");
		}
		else
		{
			nRet = GameState.eBoardOver;
			s += (areYouThisPlayer(idx) ? String.format("您以 %d 分赢下这一局 !!", Math.abs(diff))
					: String.format("%s 以 %d 分赢下这一局 !!", GetPlayerName(idx), Math.abs(diff)));
			// Stats are kept only for two-player games against someone other than Self. A tie is
			// never recorded.
			if (nNumPlayers == 2 && GameSelection.opponent != GameSelection.Opponent.Self)
				GameSelection.UpdateStats(areYouThisPlayer(idx) ? 1 : 0, areYouThisPlayer(idx) ? 0 : 1, 0);
		}
		SetStatusMsg(s, 0);
		UpdateScorePanel();
		SetState(nRet);
		return nRet;
	}

	@Override
	protected String GetPlayerScore(int nTeam)
	{
		String name = GetPlayerName(nTeam);
		// Names are cut to 12 characters.
		StringBuilder sb = new StringBuilder((name.length() > 12) ? name.substring(0, 12) : name).append("\n");
		// Discs this side has still to shoot.
		int left = DISCS_PER_SIDE - discsPlayed[nTeam];
		if (nTeam == 1)
			sb.append(left).append("  棋子\n").append(arrTeams[nTeam].nTotalPoints).append("  分数");
		else
			sb.append("棋子  ").append(left).append("\n分数  ").append(arrTeams[nTeam].nTotalPoints);
		AppendCashValueToScore(sb, nTeam);
		return sb.toString();
	}

	@Override
	protected void UpdateScorePanel()
	{
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), (nCurPlayer == 0) ? R.drawable.crok_w : -1,
				(nCurPlayer == 1) ? R.drawable.crok_b : -1);
	}

	@Override
	protected boolean IsCoinShown(Coin c)
	{
		return (c.eActive == Coin.Status.InPocket) ? !Settings.hideOffBoardGamePieces : super.IsCoinShown(c);
	}

	@Override
	protected void UndoLastStroke()
	{
		// Disc 0's status from the history is put back after the base undo, and the disc to shoot
		// is set to be placed again.
		Coin.Status first = aCoinsHistorical[0].eActive;
		super.UndoLastStroke();
		if (State == GameState.ePositionStriker)
		{
			aCoins[0].eActive = first;
			aCoins[strikerIdx].eActive = Coin.Status.RePosition;
		}
	}

	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		// LoadGameExtra reads in the same order: team 0, then team 1.
		bb.putInt(discsPlayed[0]);
		bb.putInt(discsPlayed[1]);
	}

	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		discsPlayed[0] = bb.getInt();
		discsPlayed[1] = bb.getInt();
	}

	/**
	 * With an opposing disc on the board, the computer strikes the one scoring most that it can
	 * reach hard enough to take it off; with none, it shoots for the hole with the speed to stop
	 * there.
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		Player pl = arrPlayers[nCurPlayer];
		int team = pl.nTeamIdx;
		float r = CoinRadius();
		float a = 2 * aCoins[strikerIdx].GetFriction();
		// The stroke below divides by 0.2 again, so |vec| never exceeds
		// maxCuePower·maxCueTipOffset.
		float maxV = 0.2f * maxCuePower * maxCueTipOffset;
		Vector2f bestPos = null, aim = null;
		float bestScore = -1, v = 0;
		final int SAMPLES = 12;
		for (int i = 0; i < MAXCOINS; i++)
		{
			Coin c = aCoins[i];
			if (TeamOf(i) == team || c.eActive != Coin.Status.Active)
				continue;
			for (int s = 0; s <= SAMPLES; s++)
			{
				// 13 spots from Pt1 to Pt2 in twelfths, each projected onto the quarter.
				Vector2f B = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2.sub(pl.StrikerPt1).mul(s / (float) SAMPLES)));
				if (!IsBaseLineSpotFree(B) || !IsPathClear(B, c.pos, r, i, strikerIdx) || !IsPegClear(B, c.pos, r))
					continue;
				// Ring points dominate and distance only breaks ties: a 15-ring disc 200 away
				// scores 13 and beats a 10-ring disc right at the spot.
				float score = RingPoints(c) - (0.01f * c.pos.sub(B).Length());
				if (score > bestScore)
				{
					bestScore = score;
					bestPos = B;
					aim = c.pos;
					v = Math.min(maxV, MinRequiredInitVel(B, c.pos, 8.0f, a));
				}
			}
		}
		if (bestPos == null)
		{
			aim = new Vector2f(0, 0);
			for (int s = 0; s <= SAMPLES && bestPos == null; s++)
			{
				// Spots run outward from the middle, alternating sides: s = 1 gives -1/24 of the
				// quarter, s = 2 gives +2/24, up to the ends at ±12/24.
				Vector2f B = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2).mul(0.5f).add(pl.StrikerPt2.sub(pl.StrikerPt1).mul(((s % 2 == 0) ? s : -s) / (2.0f * SAMPLES))));
				if (IsBaseLineSpotFree(B) && IsPathClear(B, aim, r, strikerIdx, strikerIdx) && IsPegClear(B, aim, r))
					bestPos = B;
			}
			if (bestPos == null)
				bestPos = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2).mul(0.5f));
			// 0 so the disc comes to rest at the hole.
			v = Math.min(maxV, MinRequiredInitVel(bestPos, aim, 0, a));
		}
		Vector2f vec = aim.sub(bestPos).UnitVector().mul(v / 0.2f);
		IntroduceAutoPlayerError(vec);
		autoPlayPoints[0] = bestPos;
		autoPlayPoints[1] = aim;
		autoPlayPointCount = 2;
		positionAndStroke[0] = bestPos;
		positionAndStroke[1] = vec;
		return true;
	}

	/**
	 * True when a disc going from A to B passes clear of the pegs.
	 */
	protected boolean IsPegClear(Vector2f A, Vector2f B, float r)
	{
		Vector2f u = B.sub(A);
		float len = u.Length();
		u.mulInPlace(1.0f / len);
		for (Vector2f p : pegs)
		{
			Vector2f ap = p.sub(A);
			float along = ap.Dot(u);
			// Pegs behind A or beyond B are ignored. One closer to the path than r + pegRadius
			// blocks it.
			if (along > 0 && along < len && Math.abs(ap.Cross(u)) < r + pegRadius)
				return false;
		}
		return true;
	}
}
