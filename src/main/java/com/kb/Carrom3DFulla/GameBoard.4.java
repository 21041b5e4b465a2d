package com.kb.Carrom3DFulla;
import android.os.SystemClock;
import android.view.KeyEvent;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class GameBoard {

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
    }

    static protected GameServerClient gsvrClient = null;

    public static boolean networkPlay = true;

    public GameState State = GameState.eInitializeBoard;
    protected GameState ReplayExitState;

    enum DPADState
    {
        eUnknown,
        ePositionStriker,
        ePositionCoin,
        eShootStriker,
        eBeginStroke
    }

    public DPADState dpadState = DPADState.eUnknown;

    public Player[] arrPlayers = new Player[6];
    protected int nCurPlayer = -1;
    long dwLastTick = 0;
    boolean bSMReplay = false;

    public int MAXCOINS = 0;
    public Coin[] aCoins = new Coin[24];
    public Coin[] aCoinsHistorical = new Coin[24];
    public Coin[] aCoinsCopy = new Coin[24];
    public int[] aReposCoins = new int[24]; // coins to reposition
    public int nReposCnt = 0;
    public Vector2f strokePt = new Vector2f(-1, -1);
    public Vector2f strokePtHistorical = new Vector2f(-1, -1);
    public boolean bStroke = false; // striker was fired for this turn
    public int nPickedCoin, nPickedCoinHistorical;

    enum DisplayMode
    {
        SHOOTONLY,
        NORMAL,
        CUESPIN,
        CUETILT,
        NONE
    }
    DisplayMode displayMode;

    boolean birdsEyeView, isZooming;

    boolean onlineIconDisplayed, extraButtonsDisplayed;

    public Carrom3DRenderer renderer;

    // HUD stuff
    HUDObject chatIcon, onlineIconBtn, aimingBar, zoomInBtn, zoomInBtnSel, menuBtn, brightnessBtn, birdsEyeViewBtn, birdsEyeViewBtnSel, cueSpinBtn, cueSpinBtnSel;
    HUDObject cueTiltBtn, cueTiltBtnSel, shootBtn, slowMotionBtn, slowMotionBtnSel, panModeBtn, panModeBtnSel, extrasBtn, extrasBtnSel;
    HUDObject tableColorsBtn, tableBordersBtn, sceneryBtn, touchedHUD, highlightedHUD;
    boolean isHUDHighlighted, displayShowMotionButton;

    HUDObject[] hudArray;

    FloatBuffer vertsHUDBuf, texCoordsHUDBuf;
    ShortBuffer facesHUDBuf;

    boolean HUDHitTest(float x, float y, boolean touchReleased)
    {
        // A press clears any earlier pick; a release with nothing picked on the press is not a HUD
        // event and is left to the caller.
        if (!touchReleased) touchedHUD = null;
        else if (touchedHUD == null) return false;

        boolean displayOnlineChatIcon = false;
        if (networkPlay)
        {
            if (gsvrClient != null && gsvrClient.virtualBoard != null &&
                    (Settings.eOnlineChat == Settings.OnlineChat.All || Settings.eOnlineChat == Settings.OnlineChat.Private))
                displayOnlineChatIcon = true;
        }

        // hudArray is rebuilt on every call in hit-test order, and every control added must fit
        // its length; with extras shown, pan mode, chat, online icon, aiming bar and every option
        // on, this is sixteen entries.
        int hudCnt = 0;
        if (Settings.showExtrasButton)
        {
            hudArray[hudCnt++] = extrasBtn;
            if (extraButtonsDisplayed)
            {
                hudArray[hudCnt++] = brightnessBtn;
                hudArray[hudCnt++] = tableColorsBtn;
                hudArray[hudCnt++] = tableBordersBtn;
                hudArray[hudCnt++] = sceneryBtn;
            }
        }
        hudArray[hudCnt++] = birdsEyeViewBtn;
        if (Settings.enablePanMode && renderer.supportsMultiTouch)
            hudArray[hudCnt++] = panModeBtn;
        if (displayOnlineChatIcon) hudArray[hudCnt++] = chatIcon;
        if (onlineIconDisplayed) hudArray[hudCnt++] = onlineIconBtn;
        if (birdsEyeView && State == GameState.eShootStriker) hudArray[hudCnt++] = aimingBar;
        if (Settings.showZoomButton) hudArray[hudCnt++] = zoomInBtn;
        if (displayMode != DisplayMode.SHOOTONLY && displayMode != DisplayMode.NONE) hudArray[hudCnt++] = cueSpinBtn;
        if (displayMode != DisplayMode.SHOOTONLY && displayMode != DisplayMode.NONE) hudArray[hudCnt++] = cueTiltBtn;
        if (displayMode != DisplayMode.NONE && Settings.eShootOption != Settings.ShootOptions.Swipe) hudArray[hudCnt++] = shootBtn;
        if (displayShowMotionButton) hudArray[hudCnt++] = slowMotionBtn;
        if (Settings.showMenuButton) hudArray[hudCnt++] = menuBtn;

        isHUDHighlighted = false;
        if (!touchReleased)
        {
            for (int hc = 0; hc < hudCnt; hc++) {
                HUDObject h = hudArray[hc];
                if (h == null) continue;
                if (HUDHitTest(h, x, y))
                {
                    touchedHUD = h;
                    // The aiming bar is dragged rather than pressed, so it never gets the
                    // highlight frame.
                    if (touchedHUD != aimingBar)
                    {
                        // The highlight frame extends 28 scaled pixels past each side of the
                        // button, e.g. a 32x32 button at scale 1 gets a 88x88 frame.
                        float hw = 28 * renderer.fContentScaleFactor;
                        highlightedHUD.SetPosBottomUp(h.xpos - hw, h.ypos - hw, h.width + 2 * hw, h.height + 2 * hw);
                        isHUDHighlighted = true;
                    }

                    return true;
                }
            }
        }
        else
        {
            // A release only acts if it lands on the same control the press picked, so dragging
            // off a button cancels it; the touch is still consumed either way.
            if (touchedHUD != null)
            {
                if (HUDHitTest(touchedHUD, x, y))
                {
                    if (touchedHUD == birdsEyeViewBtn) renderer.AddUserCommand(UserCommandType.ToggleBirdsEyeView);
                    else if (touchedHUD == panModeBtn) renderer.AddUserCommand(UserCommandType.TogglePanMode);
                    else if (touchedHUD == brightnessBtn) Settings.RotateAmbLight();
                    else if (touchedHUD == extrasBtn) extraButtonsDisplayed = !extraButtonsDisplayed;
                    else if (touchedHUD == tableColorsBtn) renderer.AddUserCommand(UserCommandType.RotateTableColors);
                    else if (touchedHUD == tableBordersBtn) renderer.AddUserCommand(UserCommandType.RotateTableBorders);
                    else if (touchedHUD == sceneryBtn) renderer.AddUserCommand(UserCommandType.SwitchScenery);
                    else if (touchedHUD == cueTiltBtn) HandleShootKeyCode(KeyEvent.KEYCODE_L);
                    else if (touchedHUD == cueSpinBtn) HandleShootKeyCode(KeyEvent.KEYCODE_I);
                    else if (touchedHUD == shootBtn) HandleShootKeyCode(KeyEvent.KEYCODE_PERIOD);
                    else if (touchedHUD == onlineIconBtn) renderer.AddUserCommand(UserCommandType.ShowJoinNetworkAlert);
                    else if (touchedHUD == chatIcon) renderer.AddUserCommand(UserCommandType.OpenChatWindow);
                    else if (touchedHUD == menuBtn) ShowMenu();
                    else if (touchedHUD == zoomInBtn) isZooming = !isZooming;
                    else if (touchedHUD == slowMotionBtn) renderer.AddUserCommand(UserCommandType.ToggleSlowMotion);
                }

                return true;
            }
        }
        return false;
    }

    boolean HUDHitTest(HUDObject h, float x, float y)
    {
        // Screen y grows downward while HUD positions are bottom-up, so the rect is flipped
        // against clientHeight; edges are exclusive, so a touch exactly on a border misses.
        if ((x > h.xpos) && (x < (h.xpos + h.width)) &&
                (y < (renderer.clientHeight - h.ypos)) && (y > (renderer.clientHeight - h.ypos - h.height)))
        {
            return true; // hit
        }

        return false;
    }

    void TestHUDHighlight(float x, float y) {
        // Keeps the highlight on only while the finger is still over the control picked at press
        // time.
        isHUDHighlighted = (touchedHUD != null && touchedHUD != aimingBar && HUDHitTest(touchedHUD, x, y));
    }

    void InitHUDs()
    {
        float sc = renderer.fContentScaleFactor;
        // Buttons are 32 units square on a 36 unit pitch, scaled by the content scale; the left
        // row advances by one pitch per visible button so hidden ones leave no gap.
        float defBtnScale = 32 * sc, defBtnOffset = 36 * sc, btnOffset = 0;

        brightnessBtn.SetPosBottomUp(0, defBtnOffset, defBtnScale, defBtnScale);
        tableColorsBtn.SetPosBottomUp(defBtnOffset, defBtnOffset, defBtnScale, defBtnScale);
        tableBordersBtn.SetPosBottomUp(2 * defBtnOffset, defBtnOffset, defBtnScale, defBtnScale);
        sceneryBtn.SetPosBottomUp(3 * defBtnOffset, defBtnOffset, defBtnScale, defBtnScale);

        if (Settings.showZoomButton)
        {
            zoomInBtn.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
            zoomInBtnSel.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
            btnOffset += defBtnOffset;
        }
        if (Settings.showExtrasButton)
        {
            extrasBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
            extrasBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
            btnOffset += defBtnOffset;
        }
        birdsEyeViewBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        birdsEyeViewBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        btnOffset += defBtnOffset;
        panModeBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        panModeBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        // The right row is laid out from the right edge inward; with the menu button present the
        // shoot button stacks above it one pitch up.
        btnOffset = renderer.clientWidth;
        if (Settings.showMenuButton)
        {
            btnOffset -= defBtnScale;
            menuBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
            shootBtn.SetPosBottomUp(btnOffset, defBtnOffset, defBtnScale, 52 * sc);
        }
        else
        {
             // Without a menu button the shoot button takes the corner, and with swipe shooting it
             // takes no width so the cue buttons shift right.
             btnOffset -= Settings.eShootOption != Settings.ShootOptions.Swipe ? defBtnScale : 0;
             shootBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, 52 * sc);
        }
        btnOffset -= defBtnOffset;
        cueSpinBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        cueSpinBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        btnOffset -= defBtnOffset; cueTiltBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        cueTiltBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        onlineIconBtn.SetPosBottomUp(0, 2 * defBtnOffset, defBtnScale, defBtnScale);
        // The aiming bar is centred horizontally and sits on the bottom edge in landscape, but two
        // pitches up in portrait to clear the button rows.
        aimingBar.SetPosBottomUp((renderer.clientWidth - 128 * sc) / 2,
                ((renderer.clientWidth > renderer.clientHeight) ? 0 : 2 * defBtnOffset), 128 * sc, 32 * sc);
        slowMotionBtn.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);
        slowMotionBtnSel.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);

        zoomInBtn.SetTexCoordsTopDown(0, 0.125f, 0.25f, 0.125f);
        zoomInBtnSel.SetTexCoordsTopDown(0.25f, 0.125f, 0.25f, 0.125f);
        menuBtn.SetTexCoordsTopDown(0.5f, 0.625f, 0.25f, 0.125f);
        brightnessBtn.SetTexCoordsTopDown(0.5f, 0.750f, 0.25f, 0.125f);
        birdsEyeViewBtn.SetTexCoordsTopDown(0, 0.625f, 0.25f, 0.125f);
        birdsEyeViewBtnSel.SetTexCoordsTopDown(0.25f, 0.625f, 0.25f, 0.125f);
        panModeBtn.SetTexCoordsTopDown(0, 0.5f, 0.25f, 0.125f);
        panModeBtnSel.SetTexCoordsTopDown(0.25f, 0f, 0.25f, 0.125f);
        shootBtn.SetTexCoordsTopDown(0.750976562f, 0.546875f, 0.248046875f, 0.203125f);
        cueSpinBtn.SetTexCoordsTopDown(0.25f, 0.75f, 0.25f, 0.125f);
        cueSpinBtnSel.SetTexCoordsTopDown(0.25f, 0.875f, 0.25f, 0.125f);
        cueTiltBtn.SetTexCoordsTopDown(0, 0.75f, 0.25f, 0.125f);
        cueTiltBtnSel.SetTexCoordsTopDown(0, 0.875f, 0.25f, 0.125f);
        onlineIconBtn.SetTexCoordsTopDown(0.75f, 0.75f, 0.25f, 0.125f);
        aimingBar.SetTexCoordsTopDown(0.001953125f, 0.38f, 0.49609375f, 0.115f);
        slowMotionBtn.SetTexCoordsTopDown(0.75f, 0.25f, 0.25f, 0.125f);
        slowMotionBtnSel.SetTexCoordsTopDown(0.5f, 0.25f, 0.25f, 0.125f);
        extrasBtn.SetTexCoordsTopDown(0.25f, 0.5f, 0.25f, 0.125f);
        extrasBtnSel.SetTexCoordsTopDown(0.5f, 0.5f, 0.25f, 0.125f);
        tableColorsBtn.SetTexCoordsTopDown(0.75f, 0.875f, 0.25f, 0.125f);
        tableBordersBtn.SetTexCoordsTopDown(0.5f, 0.875f, 0.25f, 0.125f);
        sceneryBtn.SetTexCoordsTopDown(0.5f, 0.375f, 0.25f, 0.125f);
        chatIcon.SetTexCoordsTopDown(0.7525f, 0.3775f, 0.245f, 0.12f);
        highlightedHUD.SetTexCoordsTopDown(0.0234375f, 0.26171875f, 0.203125f, 0.1015625f);

        // Direct, native-ordered buffers as OpenGL needs: 640 bytes holds 160 floats for vertices
        // and for texture coordinates, 320 bytes holds 160 shorts of face indices.
        ByteBuffer b = ByteBuffer.allocateDirect(640);
        b.order(ByteOrder.nativeOrder());
        vertsHUDBuf = b.asFloatBuffer();

        b = ByteBuffer.allocateDirect(640);
        b.order(ByteOrder.nativeOrder());
        texCoordsHUDBuf = b.asFloatBuffer();

        b = ByteBuffer.allocateDirect(320);
        b.order(ByteOrder.nativeOrder());
        facesHUDBuf = b.asShortBuffer();
    }

    boolean ShootButtonWasTouched() { return touchedHUD == shootBtn; }
    boolean AimingBarWasTouched() { return touchedHUD == aimingBar; }

    /**
     * Moves the striker along the current player's base line; returns true only for left or right
     * keys.
     */
    boolean HandleKeyPadPositioning(int keyCode, KeyEvent event)
    {
        boolean done = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)	// move the striker along its base line
        {
            bStroke = false;
            Vector2f v = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
            v.Normalize();
            // The step grows with key repeat, e.g. 2 units on the first press and 11 on the fourth
            // repeat, so holding the key speeds up.
            float scale = 2 + (event.getRepeatCount() * 3);
            v.mulInPlace(scale);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                aCoins[nPickedCoin].pos.subInPlace(v);
                // If the move carried the striker past the far end of the base line, it is clamped
                // to that end point.
                if (aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2())
                {
                    aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
                }
            }
            else
            {
                aCoins[nPickedCoin].pos.addInPlace(v);
                if (aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2())
                {
                    aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
                }
            }

            // Snaps the result back onto the base line in case the step drifted off it.
            aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);

            // An overlapping or otherwise invalid spot marks the striker for repositioning instead
            // of letting it be shot.
            aCoins[nPickedCoin].eActive = (IsStrikerPosValid()) ? Coin.Status.Active : Coin.Status.RePosition;
            done = true;
        }
        return done;
    }

    /**
     * Only acts when a striker is picked; nPickedCoin is reset to -1 so later index uses must
     * check for it.
     */
    void RevertCueToReposition()
    {
        bStroke = false;
        if (nPickedCoin >= 0)
        {
            aCoins[nPickedCoin].eActive = Coin.Status.RePosition;
            nPickedCoin = -1;
            dpadState = DPADState.ePositionStriker;
            SetState(GameState.ePositionStriker);
        }
    }

    /**
     * Back is consumed only while aiming; the revert is queued as a user command rather than done
     * here.
     */
    boolean HandleBackKey()
    {
        boolean consumed = true;
        if (State == GameState.eShootStriker) renderer.AddUserCommand(UserCommandType.RevertToReposition);
        else consumed = false;
        return consumed;
    }

    boolean HandleCommand(int cmdID)
    {
        boolean bRet = true;
        switch (cmdID)
        {
            case 2000: // reposition striker
            {
                SetState(GameState.ePositionStriker);
                aCoins[0].eActive = Coin.Status.RePosition;
            }
            break;
            case 2001: // slow motion replay
            {
                if (!bSMReplay)
                {
                    bSMReplay = true;
                    ReplayExitState = State;
                    // The live coins are saved to aCoinsCopy before the pre-stroke snapshot is
                    // copied over them; reversing these lines would lose the current board.
                    CopyCoinArray(aCoins, aCoinsCopy, MAXCOINS);
                    CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
                    // This shares the vector object instead of copying it, so later in-place
                    // changes to strokePt also change strokePtHistorical.
                    strokePt = strokePtHistorical;
                    nPickedCoin = nPickedCoinHistorical;
                    bStroke = true;
                    SetState(GameState.eReplayMode);
                    // Replay timing starts from now on the elapsed-since-boot clock.
                    dwLastTick = SystemClock.elapsedRealtime();
                }
            }
            break;
            default: bRet = false; break;
        }
        return bRet;
    }

    /**
     * Setting the state also updates prompts and the shoot button, so state should change through
     * this method rather than by assigning State.
     */
    void SetState(GameState state)
    {
        this.State = state;
        switch (State)
        {
            case ePositionStriker:
                // Prompts are shown only to human players and only when prompts are not hidden.
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer) SetStatusMsg("定位母棋", 0, true);
                break;
            case eShootStriker:
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
                    SetStatusMsg("击打母棋\n\n为了更好地瞄准，点击并拖动球杆或者使用键盘操作", 0, true);
                break;
            case eReplayMode: break;
            case ePositionCoin:
                // The queen message is shown only when exactly one coin is returned and it is coin
                // index 1.
                if (nReposCnt == 1 && aReposCoins[0] == 1) SetActionMsg("皇后棋返回球台", 0);
                else SetActionMsg("棋子返回球台", 0);
                break;
            // Any state without its own message clears the action message.
            default: ClearActionMsg(); break;
        }
        ShowHideShootBtn();
    }
}
