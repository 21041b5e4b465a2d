package com.kb.Carrom3DFulla;

import android.opengl.Matrix;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameBoard {

	enum GameState {
		eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, eShootStriker, eBeginStroke, eStrokeStarted, eStrokeFinished,
		eContinueBoard, eBoardOver, eNextBoard, eGameOver, eNextGame, eReplayMode,
		ePositionCoin, eMarshalCoin, eAwaitingUserInput, eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayDoneComputing, eAutoPlayDoneMarshaling, eAutoPlayAnimateStroke, eAutoPlayFailed, eBoardOverResumed
	}

    protected GL10 gl = null;
    protected GL11 gl11 = null;
	public GameState State = GameState.eInitializeBoard;

	long dwPrevTick = 0;
	long dwLastTick = 0;
	boolean bSMReplay = false;

	int dwCurrentFPS = dwNormalFPS;

	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24];

	public int nStrokeCollCoin = -1;

	public float fPosGranularity2 = 0.001f;
    public boolean bOpeningShot;
    // time step of one frame, and time left until the nearest collision within it
    public float tc;
	protected float tc0;
	// temp keeps track of closest collision seen so far
	protected int o1, o2;

    protected int firstCollIdx;
	protected int wallCollBits;

	// trajectory related stuff
	protected int collisionCount;

	protected int trajFrames;
    protected int maxTrajFrames;
	protected int maxTrajCoinColls;
    protected int maxTrajWallColls;
	protected boolean collectTrajPts;
	protected FloatBuffer trajPts1;
	protected FloatBuffer trajPts2;
	protected boolean checkSpecificTrajPos;
	protected boolean specificTrajPosReached;
	protected Vector2f specificTrajPos;

    protected Vector2fFactory vector2fFactory;
    protected Vector3fFactory vector3fFactory;
    protected MatrixFFactory matrixFFactory;

    protected boolean getModelViewMatrixSupported;
    public boolean enableCoinRotations;
	public boolean useSphericalCoins;

	// Default sound indexes for collisions and the cue

	int GetCoinCoinSound() { return 4; }
	
	int GetCoinWallSound() { return 2; }

	int GetStrikerWallSound() { return 1; }

	int GetCueSound() { return 4; }

    protected void CalculateTrajectory(int pickedCoin)
    {
        float tframe;
        int frm = 0, coinCoinColls = 0, coinWallColls = 0;
        int ignoreA, ignoreB;
        Vector2f u = vector2fFactory.Fetch(), d = vector2fFactory.Fetch(), coll = vector2fFactory.Fetch();
        float trajY, udotu, ddotu, ddotd, rootterm, onebyudotu, t1, t2, max, x1, y1, l1, o1cx, o1cy, o2cx, o2cy, tmp1, tmp2;
        Coin stkrCoin = aCoins[pickedCoin];
        float[] aCoef;

        ((Buffer) trajPts1).clear();
        ((Buffer) trajPts2).clear();

        trajY = stkrCoin.boardBaseY + stkrCoin.centerOffset;
        trajPts1.put(stkrCoin.pos.x);
        trajPts1.put(trajY);
        trajPts1.put(stkrCoin.pos.y);
        nStrokeCollCoin = -1;
        ApplyCueImpulse(pickedCoin);
        collisionCount = 0;
        specificTrajPosReached = false;

        // simulate the picked coin frame by frame until it comes to rest or a limit is reached
        trajectory:
        while (true) {
            tframe = tc;
            ignoreA = -1;
            ignoreB = -1;

            while (tframe > 0.0 && stkrCoin.eActive == Coin.Status.Active) {
                o2 = -1;
                o1 = -1;
                tc0 = tframe;

                if (coinCoinColls < maxTrajCoinColls) {
                    for (int i = 0; i < MAXCOINS; i++) {
                        // The pair the striker just bounced off is skipped for one pass. Otherwise
                        // that same contact, now sitting at t≈0, would be found again immediately.
                        if (i != pickedCoin && (aCoins[i].eActive == Coin.Status.Active || stkrCoin.eActive == Coin.Status.ActiveInWell) && (ignoreA != pickedCoin || ignoreB != i)) {
                            stkrCoin.vel.sub(aCoins[i].vel, u);

                            udotu = u.Dot(u);

                            // Zero relative velocity means the gap between the pair never changes,
                            // and skipping here also keeps the division by udotu below from
                            // hitting zero.
                            if (udotu == 0.0f) {
                                continue;
                            }

                            stkrCoin.pos.sub(aCoins[i].pos, d);

                            ddotu = d.Dot(u);

                            // A positive d·u means the coins are moving apart, so no future
                            // contact is possible and the pair is skipped.
                            if (ddotu > 0.0f) {
                                continue;
                            }

                            ddotd = d.Dot(d);
                            // Contact happens when |d + u·t|² equals dee2, which gives u·u t² +
                            // 2(d·u) t + (d·d − dee2) = 0. This is the quarter discriminant of
                            // that quadratic, so a negative value means the paths never get within
                            // contact distance.
                            rootterm = ddotu * ddotu - udotu * (ddotd - getDee2(pickedCoin));

                            if (rootterm < 0.0f) {
                                continue;
                            }

                            rootterm = Utils.sqrtf(rootterm);
                            onebyudotu = 1.0f / udotu;
                            t1 = onebyudotu * (-ddotu - rootterm);
                            t2 = onebyudotu * (-ddotu + rootterm);
                            // round off to three decimals
                            t1 = 0.001f * (float)(int)(1000.0f * t1);
                            t2 = 0.001f * (float)(int)(1000.0f * t2);

                            // tc0 starts at the time left in the frame and only ever shrinks.
                            // After the loop, o1/o2 name the earliest contact found, or stay −1 if
                            // there is none.
                            if (t1 >= 0.0 && t1 < tc0) {
                                // take the earlier non-negative root
                                if (t1 < t2) {
                                    o1 = pickedCoin;
                                    o2 = i;
                                    tc0 = t1;
                                } else if (t2 >= 0.0f) {
                                    o1 = pickedCoin;
                                    o2 = i;
                                    tc0 = t2;
                                }
                            } else if (t2 >= 0.0f && t2 < tc0) {
                                o1 = pickedCoin;
                                o2 = i;
                                tc0 = t2;
                            }
                        }
                    }
                }

                ignoreA = -1;
                ignoreB = -1;

                // This runs after the coin scan and can replace tc0, o1 and o2 with an earlier
                // wall hit. An o2 of MAXCOINS or more is read below as a wall.
                CheckCoinWallCollision(pickedCoin);

                // When tc0 is zero, positions stay where they are and only the collision at the
                // current instant is resolved.
                if (tc0 > 0.0f) {
                    UpdateCoinPositions(pickedCoin);
                }

                if (checkSpecificTrajPos) {
                    float dx = stkrCoin.pos.x - specificTrajPos.x;
                    float dy = stkrCoin.pos.y - specificTrajPos.y;
                    float mag2 = dx * dx + dy * dy;

                    // The 0.25 limit is a squared distance, so the target counts as reached once
                    // the striker is within 0.5 units of it.
                    if (mag2 <= 0.25f) {
                        specificTrajPosReached = true;
                        break trajectory;
                    }
                }

                if (collectTrajPts) {
                    trajPts1.put(stkrCoin.pos.x);
                    trajPts1.put(trajY);
                    trajPts1.put(stkrCoin.pos.y);

                    // first collision resolved, exit method
                    // (pre-collision trajectory is calculated)
                    if (Settings.eCurrentCollisionVector == Settings.CollisionVector.CueShort && (coinWallColls > 0 || coinCoinColls > 0)) {
                        break trajectory;
                    }
                }

                // frm counts each collision sub-step, not whole frames, so maxTrajFrames caps the
                // total number of positions written to trajPts1.
                if (++frm >= maxTrajFrames || coinWallColls >= maxTrajWallColls) {
                    break trajectory;
                }

                // Index 0 is left out, so firstCollIdx only ever records a carrom coin, never the
                // striker.
                if (firstCollIdx == -1 && o2 >= 1 && o2 < MAXCOINS) {
                    firstCollIdx = o2;
                }

                if (tc0 < tframe && o1 >= 0) {
                    if (o2 >= MAXCOINS) {
                        // Bit 31 marks a wall contact that happened before any coin or wall had
                        // been touched. Every later wall contact sets the bit for coin o1 instead,
                        // which assumes o1 < 31.
                        if (wallCollBits == 0 && firstCollIdx == -1) {
                            wallCollBits |= 1 << 31;
                        } else {
                            wallCollBits |= 1 << o1;
                        }

                        ResolveCoinWallCollision();
                        coinWallColls++;

                        if (coinCoinColls >= maxTrajCoinColls) {
                            break trajectory;
                        }
                    } else if (coinCoinColls < maxTrajCoinColls) {
                        // 'coll' is the unit vector between the two coin centres

                        aCoins[o1].pos.sub(aCoins[o2].pos, coll);
                        coll.Normalize();

                        o1cx = aCoins[o1].vel.Dot(coll);
                        o1cy = aCoins[o1].vel.Cross(coll);
                        o2cx = aCoins[o2].vel.Dot(coll);
                        o2cy = aCoins[o2].vel.Cross(coll);

                        // Find coefficients for impact angle
                        aCoef = GetCollisionCoefArray(o1, o2);

                        // Only the normal components are mixed through the 2×2 coefficients. The
                        // tangential parts o1cy and o2cy pass through the collision unchanged.
                        tmp1 = aCoef[0] * o1cx + aCoef[1] * o2cx;
                        tmp2 = aCoef[2] * o1cx + aCoef[3] * o2cx;
                        o1cx = tmp1;
                        o2cx = tmp2;
                        // During prediction, only the striker's velocity is updated. The struck
                        // coin keeps its velocity, and its direction is drawn only as a guide
                        // line.
                        aCoins[o1].vel.x = coll.x * o1cx - coll.y * o1cy;
                        aCoins[o1].vel.y = coll.x * o1cy + coll.y * o1cx;

                        // Track coins that have collided with each other.

                        TrackCoinCollisions();

                        if (collectTrajPts) {
                            trajPts2.put(aCoins[o2].pos.x);
                            trajPts2.put(trajY);
                            trajPts2.put(aCoins[o2].pos.y);
                        }

                        if (getCollVec() == Settings.CollisionVector.ObjLong) {
                            max = 400.0f;
                        } else {
                            max = 30.0f;
                        }

                        // This is the struck coin's post-impact velocity rotated back into board
                        // axes. Only its direction is used, scaled to 400 units for the long guide
                        // and 30 otherwise.
                        x1 = coll.x * o2cx - coll.y * o2cy;
                        y1 = coll.x * o2cy + coll.y * o2cx;

                        // scale the object coin's direction to the guide line length
                        l1 = Utils.sqrtf(x1 * x1 + y1 * y1);

                        if (l1 > 0) {
                            x1 *= max / l1;
                            y1 *= max / l1;
                        }

                        if (collectTrajPts) {
                            trajPts2.put(aCoins[o2].pos.x + x1);
                            trajPts2.put(trajY);
                            trajPts2.put(aCoins[o2].pos.y + y1);
                        }

                        if (coinCoinColls == 0) {
                            nStrokeCollCoin = o2;
                        }

                        aCoins[o1].isMoving = true;
                        aCoins[o1].impact = true;
                        aCoins[o1].isSlipping = true;

                        coinCoinColls++;

                        // The pair is stored with the lower index first, matching how the pair
                        // checks compare it on the next pass.
                        if (o1 < o2) {
                            ignoreA = o1;
                            ignoreB = o2;
                        } else {
                            ignoreA = o2;
                            ignoreB = o1;
                        }
                    }
                }

                // The frame's remaining time shrinks by the time just advanced. The inner loop
                // ends once the frame is used up, or once the striker is no longer Active.
                tframe -= tc0;
            }

            // Only the picked coin gets friction here, so the simulation stops as soon as the
            // striker comes to rest.
            if (!UpdateFrameEndVelocities(pickedCoin)) {
                break;
            }
        }

        trajFrames = frm;

        // return cuecoin position and velocity back to normal
        stkrCoin.pos.x = trajPts1.get(0);
        stkrCoin.pos.y = trajPts1.get(2);
        ((Buffer) trajPts1).position(0);
        ((Buffer) trajPts2).position(0);
        stkrCoin.vel.Clear();
        stkrCoin.angVel.clear();
        stkrCoin.eActive = Coin.Status.Active;
        // The three vectors fetched at the start are handed back. Every return path must pass
        // through here to keep the factory balanced.
        vector2fFactory.Release(3);
    }

    // Applies friction at the end of a frame; returns true while any checked coin is still moving
    boolean UpdateFrameEndVelocities(int coinIdx) {
        boolean ret = false;
        float granularity = fPosGranularity2;
        int startIdx;

        // A negative index means all coins; otherwise only that one coin is checked.
        if (coinIdx < 0) {
            startIdx = 0;
        } else {
            startIdx = coinIdx;
        }

        int endIdx;

        if (coinIdx < 0) {
            endIdx = MAXCOINS;
        } else {
            endIdx = coinIdx + 1;
        }

        for (int i = startIdx; i < endIdx; i++) {
            Coin coin = aCoins[i];
            // −1 marks that no mid-frame collision time was recorded, so the rotation pass falls
            // back to the full step tc.
            coin.tframeRemain = -1.0f;

            if (coin.eActive == Coin.Status.Active || coin.eActive == Coin.Status.ActiveInWell) {
                float vlen2 = coin.vel.Length2();
                coin.angVel.clear();

                // Speeds whose square is below fPosGranularity2 (0.001, a speed of about 0.032)
                // are snapped to zero.
                if (vlen2 >= granularity) {
                    ret = true;
                    float fv = 2.0f * coin.GetFriction();

                    // When the speed is at most twice the friction value, the coin stops outright
                    // instead of having its speed reversed. For example, with friction 0.5, any
                    // speed up to 1 stops.
                    if (vlen2 > fv * fv) {
                        float vlen = Utils.sqrtf(vlen2);
                        coin.vel.Shrink(tc * fv, vlen);
                        // The angular velocity is set for rolling without slip: ω = v/r, on an
                        // axis at right angles to the motion.
                        coin.angVel.x = coin.vel.y / coin.GetRadius();
                        coin.angVel.z = -coin.vel.x / coin.GetRadius();
                    } else {
                        coin.ClearVel();
                    }
                } else {
                    coin.ClearVel();
                }
            }
        }

        return ret;
    }

	// squared distance between centres at contact; coin 0 is the striker
	float getDee2(int coinIdx) {
		float dee2;

		// Only pairs led by index 0 use the striker-plus-coin contact distance. Every other pair
		// uses the coin-coin distance.
		if (coinIdx != 0) {
			dee2 = CarromCoin.dee2;
		} else {
			float d = StrikerCoin.radius + CarromCoin.radius;
			dee2 = d * d;
		}

		return dee2;
	}

    protected void UpdateCoins(long curTicks)
    {
        // This runs at most once every 1000/dwCurrentFPS ms, and only while a stroke is in motion.
        if (State == GameState.eStrokeStarted && (curTicks - dwPrevTick) >= 1000 / dwCurrentFPS)
        {
            dwPrevTick = curTicks;
            float tframe = tc;

            int ignoreA = -1, ignoreB = -1;
            Vector2f u = vector2fFactory.Fetch(), d = vector2fFactory.Fetch(), coll = vector2fFactory.Fetch();
            Vector3f rotAxis = vector3fFactory.Fetch();
            // scratch matrices for the software rotation path
            MatrixF tmpM1 = matrixFFactory.Fetch(), tmpM2 = matrixFFactory.Fetch();

            float udotu, ddotu, ddotd, rootterm, onebyudotu, t1, t2, o1cx, o1cy, o2cx, o2cy, tmp1, tmp2;
            float[] aCoef;
            int coinCoinColls = 0, coinWallColls = 0, cwVol = 0, ccVol = 0;
            int strikerWallColls = 0;

            while (tframe > 0.0)
            {
                o2 = -1;
                o1 = -1;
                tc0 = tframe;

                for (int i = 0; i < MAXCOINS - 1; i++)
                {
                    if (aCoins[i].eActive == Coin.Status.Active ||
                            aCoins[i].eActive == Coin.Status.ActiveInWell)
                    {
                        for (int j = i + 1; j < MAXCOINS; j++)
                        {
                            // This test checks coin i's status a second time, not coin j's. As a
                            // result, a coin j that is not Active is still tested whenever coin i
                            // is ActiveInWell.
                            if ((aCoins[j].eActive == Coin.Status.Active ||
                                    aCoins[i].eActive == Coin.Status.ActiveInWell)
                                    && (ignoreA != i || ignoreB != j))
                            {
                                aCoins[i].vel.sub(aCoins[j].vel, u);

                                udotu = u.Dot(u);

                                if (udotu == 0.0f)
                                {
                                    continue;
                                }

                                aCoins[i].pos.sub(aCoins[j].pos, d);

                                ddotu = d.Dot(u);

                                if (ddotu > 0.0f)
                                {
                                    continue;
                                }

                                ddotd = d.Dot(d);
                                rootterm = ddotu * ddotu - udotu * (ddotd - getDee2(i));

                                if (rootterm < 0.0f)
                                {
                                    continue;
                                }

                                rootterm = Utils.sqrtf(rootterm);
                                onebyudotu = 1.0f / udotu;
                                t1 = onebyudotu * (-ddotu - rootterm);
                                t2 = onebyudotu * (-ddotu + rootterm);
                                // round off to three decimals
                                t1 = 0.001f * (float)(int)(1000.0f * t1);
                                t2 = 0.001f * (float)(int)(1000.0f * t2);

                                if (t1 >= 0.0 && t1 < tc0)
                                {
                                    // take the earlier non-negative root
                                    if (t1 < t2)
                                    {
                                        o1 = i;
                                        o2 = j;
                                        tc0 = t1;
                                    }
                                    else if (t2 >= 0.0f)
                                    {
                                        o1 = i;
                                        o2 = j;
                                        tc0 = t2;
                                    }
                                }
                                else if (t2 >= 0.0f && t2 < tc0)
                                {
                                    o1 = i;
                                    o2 = j;
                                    tc0 = t2;
                                }
                            }
                        }
                    }
                }

                ignoreB = ignoreA = -1;

                CheckCoinWallCollision(-1);

                if (tc0 > 0.0f)
                {
                    UpdateCoinPositions(-1);
                }

                // The first contact between two coins ends the opening shot and clears its status
                // message, except during replay.
                if (bOpeningShot && !bSMReplay && o1 >= 0 && o1 < MAXCOINS &&
                        o2 >= 0 && o2 < MAXCOINS)
                {
                    bOpeningShot = false;
                    ClearStatusMsg();
                }

                if (firstCollIdx == -1 && o2 >= 1 && o2 < MAXCOINS)
                {
                    firstCollIdx = o2;
                }

                if (tc0 < tframe && o1 >= 0)
                {
                    if (o2 >= MAXCOINS)
                    {
                        if (enableCoinRotations)
                        {
                            // The time left in the frame after this hit is saved, so the
                            // end-of-frame rotation uses it instead of the full step.
                            aCoins[o1].tframeRemain = tframe - tc0;
                            if (useSphericalCoins && tc0 > 0)
                            {
                                if(getModelViewMatrixSupported) {
                                    gl.glMatrixMode(GL10.GL_MODELVIEW);

                                    // The modelview matrix is saved and restored around the
                                    // rotation work, because ApplyCoinRotationGL loads identity
                                    // into it.
                                    gl.glPushMatrix();
                                    ApplyCoinRotationGL(o1, rotAxis, tc0);
                                    gl.glPopMatrix();
                                } else {
                                    ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
                                }
                            }
                        }

                        if (wallCollBits == 0 && firstCollIdx == -1)
                        {
                            wallCollBits |= 1 << 31;
                        }
                        else
                        {
                            wallCollBits |= 1 << o1;
                        }

                        ResolveCoinWallCollision();

                        if (o1 == 0)
                        {
                            strikerWallColls++;
                        }
                        else
                        {
                            coinWallColls++;
                        }

                        // The sound volume is the squared speed after the bounce, capped at 100.
                        cwVol = Math.min(100, (int)aCoins[o1].vel.Length2());
                    }
                    else
                    {
                        if (enableCoinRotations)
                        {
                            aCoins[o2].tframeRemain = aCoins[o1].tframeRemain = tframe - tc0;
                            if (useSphericalCoins && tc0 > 0)
                            {
                                if(getModelViewMatrixSupported) {
                                    gl.glMatrixMode(GL10.GL_MODELVIEW);

                                    gl.glPushMatrix();
                                    ApplyCoinRotationGL(o1, rotAxis, tc0);
                                    ApplyCoinRotationGL(o2, rotAxis, tc0);
                                    gl.glPopMatrix();
                                } else {
                                    ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
                                    ApplyCoinRotation(o2, rotAxis, tmpM1, tmpM2, tc0);
                                }
                            }
                        }

                        // 'coll' is the unit vector between the two coin centres

                        aCoins[o1].pos.sub(aCoins[o2].pos, coll);
                        coll.Normalize();

                        o1cx = aCoins[o1].vel.Dot(coll);
                        o1cy = aCoins[o1].vel.Cross(coll);
                        o2cx = aCoins[o2].vel.Dot(coll);
                        o2cy = aCoins[o2].vel.Cross(coll);

                        // Find coefficients for impact angle
                        aCoef = GetCollisionCoefArray(o1, o2);

                        tmp1 = aCoef[0] * o1cx + aCoef[1] * o2cx;
                        tmp2 = aCoef[2] * o1cx + aCoef[3] * o2cx;
                        o1cx = tmp1;
                        o2cx = tmp2;
                        aCoins[o1].vel.x = coll.x * o1cx - coll.y * o1cy;
                        aCoins[o1].vel.y = coll.x * o1cy + coll.y * o1cx;
                        aCoins[o2].vel.x = coll.x * o2cx - coll.y * o2cy;
                        aCoins[o2].vel.y = coll.x * o2cy + coll.y * o2cx;

                        // Track coins that have collided with each other.
                        aCoins[o2].isMoving = aCoins[o1].isMoving = true;
                        aCoins[o2].impact = aCoins[o1].impact = true;
                        aCoins[o2].isSlipping = aCoins[o1].isSlipping = true;

                        TrackCoinCollisions();

                        coinCoinColls++;

                        // The sound volume grows with the squared difference of the post-impact
                        // normal speeds, capped at 100.
                        ccVol = Math.min(100, (int)((o1cx - o2cx) * (o1cx - o2cx)));

                        if (o1 < o2)
                        {
                            ignoreA = o1;
                            ignoreB = o2;
                        }
                        else
                        {
                            ignoreA = o2;
                            ignoreB = o1;
                        }
                    }
                }

                tframe -= tc0;
            }

            if (enableCoinRotations && useSphericalCoins)
            {
                if(getModelViewMatrixSupported) {
                    gl.glMatrixMode(GL10.GL_MODELVIEW);

                    gl.glPushMatrix();
                    for (int i = 0; i < MAXCOINS; i++)
                    {
                        ApplyCoinRotationGL(i, rotAxis, aCoins[i].tframeRemain < 0 ? tc : aCoins[i].tframeRemain);
                    }
                    gl.glPopMatrix();
                } else {
                    for (int i = 0; i < MAXCOINS; i++)
                    {
                        ApplyCoinRotation(i, rotAxis, tmpM1, tmpM2, aCoins[i].tframeRemain < 0 ? tc : aCoins[i].tframeRemain);
                    }
                }
            }

            // Friction is applied to every coin. When nothing is still moving, the stroke ends
            // below.
            boolean bUpdateCoins = UpdateFrameEndVelocities(-1);

            if (coinCoinColls > 0)
            {
                PlaySound(GetCoinCoinSound(), ccVol);
            }

            if (coinWallColls > 0)
            {
                PlaySound(GetCoinWallSound(), cwVol);
            }

            if (strikerWallColls > 0)
            {
                PlaySound(GetStrikerWallSound(), cwVol);
            }

            // Three vectors, one 3-vector and two matrices are returned. These counts must match
            // the Fetch calls above.
            vector2fFactory.Release(3);
            vector3fFactory.Release(1);
            matrixFFactory.Release(2);

            if (!bUpdateCoins)
            {
                SetState(GameState.eStrokeFinished);
                dwLastTick = curTicks;
            }

            return;
        }
    }

	void ApplyCoinRotationGL(int coinIdx, Vector3f rotAxis, float time)
	{
		Coin coin = aCoins[coinIdx];

		if (coin.eActive == Coin.Status.Active || coin.eActive == Coin.Status.ActiveInWell)
		{
			// The angle rotated is |ω|·time. The axis is the unit vector ω/|ω|, and coins with
			// zero ω are skipped to avoid dividing by zero.
			float rotAng = coin.angVel.Length2();
			if (rotAng != 0)
			{
				rotAng = Utils.sqrtf(rotAng);
				coin.angVel.mul(rotAxis, 1.0f / rotAng);
                gl.glLoadIdentity();
                // radians to degrees
                gl.glRotatef(57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
                // The new rotation is applied on the left, so it turns the coin about a world axis
                // after its rotation so far. The result is then read back into curRotMatrix.
                gl.glMultMatrixf(coin.curRotMatrix, 0);
                gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, coin.curRotMatrix, 0);
			}
		}
	}

	void ApplyCoinRotation(int coinIdx, Vector3f rotAxis, MatrixF tmpM1, MatrixF tmpM2, float time) {
        Coin coin = aCoins[coinIdx];

        if (coin.eActive == Coin.Status.Active || coin.eActive == Coin.Status.ActiveInWell) {
            float rotAng = coin.angVel.Length2();
            if (rotAng != 0) {
                rotAng = Utils.sqrtf(rotAng);
                coin.angVel.mul(rotAxis, 1.0f / rotAng);
                Matrix.setIdentityM(tmpM1.f, 0);
                // radians to degrees
                Matrix.rotateM(tmpM1.f, 0, 57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
                // This mirrors the GL path in software: new rotation × current rotation. The
                // result goes into a temporary matrix first because multiplyMM may not write into
                // one of its own inputs.
                Matrix.multiplyMM(tmpM2.f, 0, tmpM1.f, 0, coin.curRotMatrix, 0);
                System.arraycopy(tmpM2.f, 0, coin.curRotMatrix, 0, 16);
            }
        }
    }

}
