package com.kb.Carrom3DFulla;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

public class PoolRegular8Ball extends GameBoard {

    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;

    Vector2f headSpot = new Vector2f(0.0f, 0.0f);
    Vector2f footSpot = new Vector2f(0.0f, 0.0f);

    // 球桌缩放比例，用于相机距离
    float tableScale = 1.0f;

    // 球桌开放状态：0 为开放，1、2 为已分组
    int tableOpen = 0;


    protected String gameName = "场数";

    protected int cueBallIdx = 0;

    protected Vector2f nextCameraTarget = new Vector2f();


    float[] curClothColor = {0.2f, 0.9f, 0.1f, 1.0f};
    int curClothIdx = 0;

    @Override
    void SetState(GameBoard.GameState state) {
        State = state;
        switch (State) {
            case ePositionStriker:
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
                    SetStatusMsg("摆放母球", 0, true);
                break;
            case eShootStriker:
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
                    SetStatusMsg("击球\n\n想要更好地瞄准，可以点击并拖动球杆或者使用键盘操作", 0, true);
                break;
            case eNetworkPlayerActive:
            case eAutoPlayBegin:
                break;
            default:
                ClearActionMsg();
                break;
        }

        ShowHideShootBtn();
    }

    @Override
    void CalculateCollisionCoefs() {
        // networkPlay 覆盖设置
        e = networkPlay ? 0.92f : Settings.restitution;

        float m1, m2;

        // 母球与目标球的碰撞系数
        m1 = PoolBall.cuemass;
        m2 = PoolBall.mass;
        // Restitution-scaled 1D collision coefficients for cue ball (m1) hitting object ball (m2):
        // [0],[1] give the cue ball's outgoing velocity from its own and the other's incoming
        // velocity, [2],[3] give the object ball's. With e=1 and m1==m2 they reduce to 0,1,1,0, a
        // full velocity swap.
        sccoll[0] = (m1 - e * m2) / (m1 + m2);
        sccoll[1] = (1.0f + e) * m2 / (m1 + m2);
        sccoll[2] = (1.0f + e) * m1 / (m1 + m2);
        sccoll[3] = (m2 - e * m1) / (m1 + m2);

        // Inverse coefficients recover the incoming velocity from an outgoing one. They divide by
        // (e+1)*m1, so e must stay above -1 and the mass must be non-zero.
        revsccoll[0] = (e * m1 - m2) / ((e + 1.0f) * m1);
        revsccoll[1] = (m1 + m2) / ((e + 1.0f) * m1);

        // 目标球与母球的碰撞系数
        m1 = PoolBall.mass;
        m2 = PoolBall.cuemass;
        // Same formulas with the masses swapped, for the case where the object ball is the first
        // body of the pair.
        cscoll[0] = (m1 - e * m2) / (m1 + m2);
        cscoll[1] = (1.0f + e) * m2 / (m1 + m2);
        cscoll[2] = (1.0f + e) * m1 / (m1 + m2);
        cscoll[3] = (m2 - e * m1) / (m1 + m2);

        revcscoll[0] = (e * m1 - m2) / ((e + 1.0f) * m1);
        revcscoll[1] = (m1 + m2) / ((e + 1.0f) * m1);

        // 等质量球之间的碰撞系数
        cccoll[0] = cccoll[3] = (1.0f - e) / 2;
        cccoll[1] = cccoll[2] = (1.0f + e) / 2;

        revcccoll[0] = (e - 1.0f) / (e + 1.0f);
        revcccoll[1] = 2 / (e + 1.0f);
    }

    @Override
    protected boolean CreateBoardTextures() {
        curClothIdx = Settings.poolTableColor;
        // An out-of-range stored colour index is reset to 0 and written back so the bad value is
        // not read again.
        if (curClothIdx < 0 || curClothIdx >= tableClothColors.length)
            Settings.poolTableColor = curClothIdx = 0;

        // Cloth colour is packed as 0xRRGGBB. For 0x33E619 this gives R=0x33/255=0.2,
        // G=0xE6/255≈0.9, B=0x19/255≈0.1.
        curClothColor[0] = ((tableClothColors[curClothIdx] >> 16) & 0xFF) / 255.0f;
        curClothColor[1] = ((tableClothColors[curClothIdx] >> 8) & 0xFF) / 255.0f;
        curClothColor[2] = (tableClothColors[curClothIdx] & 0xFF) / 255.0f;
        curClothColor[3] = 1.0f;

        // A zero resource id skips that texture and counts as success. Short-circuiting means a
        // failed earlier texture stops the later ones from loading.
        return (!(boardTexResID != 0) || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
                && (!(borderTexResID != 0) || Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1))
                && (!(borderTexResID2 != 0) || Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5, 2));

    }

    @Override
    boolean CreateCoinTextures() {
        CleanupCoinTextures();

        Texture2D.CreateTexture(gl, context, R.drawable.poolballs, Coin.coinTexIDs, 0, 0);

        Coin.coinTexCount = 1;

        return true;
    }

    @Override
    boolean InitializeBoardDetails() {
        boardTexResID = R.drawable.pool_table;
        switch (Settings.poolTableBorder) {
            case 0:
                borderTexResID = R.drawable.pool_border;
                break;
            case 1:
                borderTexResID = R.drawable.pool_border2;
                break;
            case 2:
                borderTexResID = R.drawable.pool_border3;
                break;
            default:
                borderTexResID = R.drawable.pool_border4;
                break;
        }
        borderTexResID2 = R.drawable.dmarker_mm;
        return true;
    }

    @Override
    void initOptimumView(int playerID) {
        optimumView.rotX = 30.0f;
        optimumView.rotY = 90.f;
        optimumView.eyeZ = 510;

        optimumViewInitialized = true;
    }


    @Override
    void RotateTableColors() {
        curClothIdx++;
        // Wraps to the first colour after the last one.
        if (curClothIdx < 0 || curClothIdx >= tableClothColors.length)
            curClothIdx = 0;

        Settings.poolTableColor = curClothIdx;

        curClothColor[0] = ((tableClothColors[curClothIdx] >> 16) & 0xFF) / 255.0f;
        curClothColor[1] = ((tableClothColors[curClothIdx] >> 8) & 0xFF) / 255.0f;
        curClothColor[2] = (tableClothColors[curClothIdx] & 0xFF) / 255.0f;
        curClothColor[3] = 1.0f;
    }

    @Override
    void RotateTableBorders() {
        int newBorderID = Settings.poolTableBorder + 1;

        // There are four border textures (indices 0..3), matching the switch below.
        if (newBorderID < 0 || newBorderID >= 4) {
            newBorderID = 0;
        }
        Settings.poolTableBorder = newBorderID;

        switch (Settings.poolTableBorder) {
            case 0:
                borderTexResID = R.drawable.pool_border;
                break;
            case 1:
                borderTexResID = R.drawable.pool_border2;
                break;
            case 2:
                borderTexResID = R.drawable.pool_border3;
                break;
            default:
                borderTexResID = R.drawable.pool_border4;
                break;
        }

        ApplyBoardSkin();
    }

    @Override
    void UpdateBoardSkin() {
        ApplyBoardSkin();
    }

    @Override
    void InitVBOs() {
        // VBOs are built only when both the renderer and the setting allow them. The GLES1 path
        // also needs a GL11 context.
        if (!renderer.supportsVBOs || !Settings.useVBOs
                || (!Settings.usingGLES2 && gl11 == null))
            return;

        vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, tableMesh);
        vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, cushionMesh);
        vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, railMesh);
        vboInfoArr[3] = VBOInfo.CreateVBOInfo(gl11, cueMesh);

        PoolBall.InitVBOs(gl11);
    }

    @Override
    void UninitVBOs() {
        // Ball VBOs are released before the base class releases the board ones.
        if (Settings.usingGLES2 || gl11 != null)
            PoolBall.UninitVBOs(gl11);

        super.UninitVBOs();
    }

    @Override
    void ReinitCoinVBOs() {
        if (Settings.usingGLES2 || gl11 != null) {
            PoolBall.UninitVBOs(gl11);
            if (renderer.supportsVBOs && Settings.useVBOs)
                PoolBall.InitVBOs(gl11);
        }
    }

    @Override
    public void InitGL(GL10 gl, Context context) {
        super.InitGL(gl, context);
    }

    @Override
    boolean ResetGame(boolean bClearPoints, boolean bSwitchServePlayers) {
        nNumBreakShots = 1;
        nReposCnt = 0;
        nReposIdx = -1;
        ballInHand = 1;

        tableOpen = 0;

        // The rack string is saved before ArrangeForOpeningShot so the pre-arrangement layout can
        // be synced to the network board.
        String tmpRack = rackConfig;
        ArrangeForOpeningShot();
        if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
            SyncRackConfig(tmpRack);

        arrTeams[0].nTotalPoints = arrTeams[1].nTotalPoints = 0;

        return super.ResetGame(bClearPoints, bSwitchServePlayers);
    }

    @Override
    void AssignNextPlayer(boolean defaultInit) {
        SetState(GameState.eAssignNextPlayer);
        if (!defaultInit)
            nCurPlayer = GetNextPlayer();
        selfPlayer = isSelfPlayer();

        if (bOpeningShot) {
            // While a break shot remains, announce the breaker. Otherwise the opening phase ends
            // here.
            if (nNumBreakShots > 0) {
                String msg = String.format("%s 将首先开球", GetPlayerName(nCurPlayer));
                SetStatusMsg(msg, 0);
            } else {
                bOpeningShot = false;
                ClearStatusMsg();
            }
        }

        cueTarget.y = cueTarget.x = 0.0f;
        SetNextCameraTarget();
        cueTipOffset = 0.0f;
        cuePicked = false;

        setCueTiltF(2.0f, true);

        // 128,128 presumably centres the tip impact offset. The value is passed through as is.
        setCueTipImpactOffset(128, 128, true);

        ResumeNextPlayer();
        ChooseDisplayView();

        UpdateScorePanel();
    }

    @Override
    void ChooseDisplayView() {
        selfPlayer = isSelfPlayer();
        if (birdsEyeView) {
            ToBirdsEyeViewCam();
        } else {
            float tilt = isLandscape ? landscapeTilt : portraitTilt;
            // Landscape uses a longer camera distance than portrait. The overview adds 250 on
            // hexagonal tables and 200 otherwise.
            float dist = isLandscape ? 440.0f : 390.0f;
            if (selfPlayer)
                renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
                        aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
                        tableScale * dist, tilt, GetCameraTargetRotationAngle());
            else {
                float mod = tableShape == GameSelection.PoolTableShapes.Hexagonal ? 250.f
                        : 200.f;
                renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0.0f,
                        camY2, 0.0f, tableScale * (dist + mod), tilt, 0.0f);
            }
        }
    }

    /**
     * Signed angle in degrees between the cue-ball-to-origin direction and the
     * cue-ball-to-next-target direction. The sign is flipped by the 2D cross product.
     */
    protected float GetCameraTargetRotationAngle() {
        final Vector2f nt = vector2fFactory.FetchInit(0.0f, 0.0f);

        final Vector2f dt = vector2fFactory.FetchInit(nextCameraTarget.x,
                nextCameraTarget.y);

        nt.subInPlace(aCoins[cueBallIdx].pos);
        nt.Normalize();

        dt.subInPlace(aCoins[cueBallIdx].pos);
        dt.Normalize();

        // The dot product is clamped to [-1,1] because rounding after normalising can push it
        // slightly outside, and acos would then return NaN.
        float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1.0f,
                Math.min(1.0f, nt.Dot(dt)))));

        if (nt.Cross(dt) > 0.0f)
            ang = -ang;

        // Releases the two vectors fetched above. Fetch and release counts must match.
        vector2fFactory.Release(2);

        // A zero-length vector, for example when the target sits on the cue ball, normalises to
        // NaN; that case falls back to no rotation.
        if (Float.isNaN(ang))
            ang = 0.0f;

        return ang;
    }

    @Override
    protected void SetNextCameraTarget() {
        if (bOpeningShot) {
            nextCameraTarget.CopyOf(footSpot);
            return;
        }

        int idx = 1;
        int ends = 7;
        // tableOpen 1 assigns balls 1-7 to player 0 and balls 9-15 to player 1. tableOpen 2 is the
        // reverse. An open table scans all 15 balls from 1.
        if (tableOpen == 1 && nCurPlayer == 0 || tableOpen == 2 && nCurPlayer == 1) {
            idx = 1;
            ends = 7;
        } else if (tableOpen == 1 && nCurPlayer == 1 || tableOpen == 2 && nCurPlayer == 0) {
            idx = 9;
            ends = 7;
        } else if (tableOpen == 0) {
            idx = 1;
            ends = 15;
        }

        // 找到本方第一个仍在台面上的球
        int i = 0;
        // Advances until it finds an active ball, or until it has checked `ends` balls.
        for (; i < ends && aCoins[idx].eActive != Coin.Status.Active; i++, idx++)
            ;

        // 本方球已全部落袋时瞄准 8 号球
        if (i >= ends)
            idx = 8;

        nextCameraTarget.CopyOf(aCoins[idx].pos);
    }

    @Override
    void ToBirdsEyeViewCam() {
        float tilt = isLandscape ? landscapeTilt : portraitTilt;
        float dist = isLandscape ? 440.0f : 390.0f;
        float mod = tableShape == GameSelection.PoolTableShapes.Hexagonal ? 250.f : 200.f;
        renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0.0f,
                camY2, 0.0f, tableScale * (dist + mod), tilt, 0);
    }

    @Override
    void FromBirdsEyeViewCam() {
        float tilt = isLandscape ? landscapeTilt : portraitTilt;
        float dist = isLandscape ? 440.0f : 390.0f;
        renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
                aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
                tableScale * dist, tilt, birdsEyeViewRot);
    }

    @Override
    void ResumeNextPlayer() {
        shotTimedOut = false;
        // Resets the default state first so cue-ball status and timers are set even when the state
        // is then switched to network or AI play.
        SetDefaultNextPlayerState();
        if (networkPlay)
            SetState(GameState.eNetworkPlayerActive);
        else if (arrPlayers[nCurPlayer].bComputer)
            SetState(GameState.eAutoPlayBegin);
        else
            SetDefaultNextPlayerState();
        firstCollIdx = -1;
    }

    @Override
    void SetDefaultNextPlayerState() {
        if (bOpeningShot) {
            SetState(GameState.ePositionStriker);
            dpadState = DPADState.ePositionStriker;
        } else {
            SetState(GameState.eShootStriker);
            dpadState = DPADState.eShootStriker;
        }

        // A cue ball flagged for repositioning is moved to the head spot and the player must place
        // it, whatever the state chosen above.
        if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
            SpotCueBall();
            SetState(GameState.ePositionStriker);
            dpadState = DPADState.ePositionStriker;
        } else if (State == GameState.eShootStriker)
            aCoins[cueBallIdx].eActive = Coin.Status.Active;
        else
            aCoins[cueBallIdx].eActive = Coin.Status.RePosition;

        // The cue ball is pre-picked only when shooting. While positioning, nothing is picked.
        nPickedCoin = State == GameState.eShootStriker ? cueBallIdx : -1;
        shotBeginTick = SystemClock.elapsedRealtime();
        shotTimedOut = false;
    }

    void SpotCueBall() {
        aCoins[cueBallIdx].pos.x = headSpot.x;
        aCoins[cueBallIdx].pos.y = headSpot.y;
        aCoins[cueBallIdx].curBaseY = aCoins[cueBallIdx].boardBaseY;

    }

    @Override
    protected String GetCueSpinAndTiltText() {
        return String.format("%.1f   [%.2f, %.2f]", fCueTilt, cueTipA / PoolBall.radius, cueTipB / PoolBall.radius);
    }


    @Override
    protected String GetPlayerScore(int player) {
        StringBuilder sb = new StringBuilder();
        String name = GetPlayerName(player);
        int len = name.length();
        // Names are cut to 12 characters to fit the score panel.
        if (len > 12) {
            sb.append(name.substring(0, 12));
        } else
            sb.append(name);
        sb.append("\n");
        // Player 1's lines are mirrored with the value first, for right-side alignment.
        if (player == 1)
            sb.append(arrTeams[player].nTotalPoints).append("  分数");
        else
            sb.append("分数").append("  ").append(arrTeams[player].nTotalPoints);
        sb.append("\n");
        if (player == 1)
            sb.append(arrTeams[player].framesWon).append("  ").append(gameName);
        else
            sb.append(gameName).append("  ").append(arrTeams[player].framesWon);
        AppendCashValueToScore(sb, player);
        if (AIThinking == player)
            sb.append("\n思考中...");
        return sb.toString();
    }

    @Override
    void NotifyAIThinking() {
        AIThinking = nCurPlayer;
        UpdateScorePanel();
    }

    @Override
    void NotifyAIDoneThinking() {
        AIThinking = -1;
        UpdateScorePanel();
    }

    @Override
    void OnAutoPlayFailed() {
        if (aCoins[cueBallIdx].eActive == Coin.Status.Active)
            SetState(GameState.eShootStriker);
        else
            SetState(GameState.ePositionStriker);
    }

    @Override
    int GetCoinCoinSound() {
        return 8;
    }

    @Override
    int GetCoinWallSound() {
        return 7;
    }

    @Override
    int GetStrikerWallSound() {
        return 7;
    }

    @Override
    int GetCueSound() {
        return 6;
    }


    @Override
    boolean HandleTrackBallPositioning(final MotionEvent event, int pickedCoin) {
        float dx = event.getRawX();
        float dy = event.getRawY();

        final Vector2f lr = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x,
                renderer.lookAt.z);
        final Vector2f td = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x,
                renderer.pitchAxis.z);

        // Raw screen deltas are scaled by 5 and mapped onto the camera's forward and pitch axes,
        // so dragging moves the ball relative to the view.
        lr.mulInPlace(-dy * 5.0f);
        td.mulInPlace(dx * 5.0f);

        lr.addInPlace(td);
        lr.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

        aCoins[cueBallIdx].pos.addInPlace(lr);
        // The position is clamped to the allowed baseline area. Validity then decides whether the
        // ball is playable or still needs repositioning.
        aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

        aCoins[cueBallIdx].eActive = IsStrikerPosValid() ? Coin.Status.Active
                : Coin.Status.RePosition;

        // Releases the two UI vectors fetched above.
        renderer.vector2fFactoryUI.Release(2);

        return true;
    }

}
