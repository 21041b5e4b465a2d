package com.kb.Carrom3DFulla;

import android.content.Context;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameBoard {

    public Player[] arrPlayers = new Player[6];
    public Team[] arrTeams = new Team[3];

    static protected NetWaitState netWaitState = NetWaitState.UNKNOWN;
    protected boolean lastNetworkPlayer = false;

    float power = 0;
    final float maxpower = 20;
    protected boolean teamsSwapped = false;


    public boolean bOpeningShot = true;
    public float initOpeningShotAngle = 0;

    public float angleStartX = 0;
    public int nPickedCoin = -1;
    public int nPickedCoinHistorical = -1;
    public float tc = 1;
    public float e = 0.92f;
    public float eCush = 0.75f;
    public float cushCompression = 0.095f;
    float coinGap = 0;
    long shotBeginTick = 0;
    long shotLastTick = 0;
    int shotWaitMax = 80;
    boolean shotTimedOut = false;
    protected Settings.CollisionVector lastShotAimingLine = Settings.eCurrentCollisionVector;
    protected float tc0 = 0f;

    protected int o1 = -1;
    protected int o2 = -1;
    protected int firstCollIdx = -1;
    protected int ballInHand = 0;
    protected int wallCollBits = 0;
    protected int[] collisions = new int[21];
    protected int collisionCount = 0;
    protected int trajFrames = 0;
    protected int maxTrajFrames = 50;
    protected int maxTrajCoinColls = 1;
    protected int maxTrajWallColls = 2;
    protected boolean collectTrajPts = true;
    protected FloatBuffer trajPts1 = null;
    protected FloatBuffer trajPts2 = null;
    protected Vector2f trajStartPos = new Vector2f();
    protected boolean checkSpecificTrajPos = false;
    protected boolean specificTrajPosReached = false;
    protected Vector2f specificTrajPos = new Vector2f();
    protected Quad playerIndicator = null;
    protected Quad reposIndicator = new Quad(1, 1, 1.0f);
    protected float reposIndRot = 0;
    protected Quad2D quad2D = new Quad2D();
    public MarshalInfo[] arrMI = new MarshalInfo[24];
    public int nMarshalCnt = 0;
    public GameState exitState = GameState.eAssignNextPlayer;
    public float[] sccoll = new float[4];
    public float[] cscoll = new float[4];
    public float[] cccoll = new float[4];
    public float[] revsccoll = new float[2];
    public float[] revcscoll = new float[2];
    public float[] revcccoll = new float[2];
    public String sStatusMsg = null;
    public String sActionMsg = null;
    public int crStatusMsg = 0;
    public int crActionMsg = 0;
    public OptimumView optimumView = new OptimumView();
    public boolean optimumViewInitialized = false;
    public boolean firstOptimumView = true;
    public boolean useDefaultPedestal = true;
    protected Vector2fFactory vector2fFactory = new Vector2fFactory();
    protected Vector3fFactory vector3fFactory = new Vector3fFactory();
    protected MatrixFFactory matrixFFactory = new MatrixFFactory();
    protected Float4Factory float4Factory = new Float4Factory();
    protected boolean netSyncOpeningShot = false;
    protected boolean netSyncPositionOrShoot = false;
    DisplayMode displayMode = DisplayMode.NORMAL;
    boolean birdsEyeView = false;
    boolean isZooming = false;
    int birdsEyeViewBarW = 0;
    int birdsEyeViewBarY = 0;
    float birdsEyeViewRot = 0;
    float camY1 = 20;
    float camY2 = 8;
    int chatBtnW = 0;
    int chatBtnY = 0;
    boolean onlineToastDisplayed = false;
    boolean onlineIconDisplayed = false;
    boolean extraButtonsDisplayed = false;
    protected boolean concededByMe = false;
    protected boolean isConceding = false;
    protected boolean acknowlegedConceding = false;
    public boolean canConcede = true;
    public Carrom3DRenderer renderer = null;
    protected boolean getModelViewMatrixSupported = false;
    protected String rackConfig = "";
    Vector2f cueTarget = new Vector2f(0, 0);
    float cueLength = 146;
    protected int targetCueTilt = 0;
    protected int cueTilt = 0;
    protected float fCueTilt = 0;
    protected float cueTiltCos = 0;
    protected float cueTiltSin = 0;
    boolean cueSpinMode = false;
    Vector3f cueP1 = new Vector3f();
    Vector3f cueP2 = new Vector3f();
    boolean cuePicked = false;
    Vector3f cuePickPt = new Vector3f();
    float cueTipOffset = 0;
    boolean ballRepositioned = false;
    float maxCueTipOffset = 100;
    float maxCuePower = 1.2f;
    float cueTipA = 0;
    float cueTipB = 0;
    float cueTipC = 0;
    int cueTipAB = 0;
    protected final int EnglishLimit = 102;
    HUDObject chatIcon = new HUDObject();
    HUDObject onlineIconBtn = new HUDObject();
    HUDObject aimingBar = new HUDObject();
    HUDObject zoomInBtn = new HUDObject();
    HUDObject zoomInBtnSel = new HUDObject();
    HUDObject zoomOutBtn = new HUDObject();
    HUDObject backBtn = new HUDObject();
    HUDObject menuBtn = new HUDObject();
    HUDObject brightnessBtn = new HUDObject();
    HUDObject birdsEyeViewBtn = new HUDObject();
    HUDObject birdsEyeViewBtnSel = new HUDObject();
    HUDObject cueSpinBtn = new HUDObject();
    HUDObject cueSpinBtnSel = new HUDObject();
    HUDObject cueTiltBtn = new HUDObject();
    HUDObject cueTiltBtnSel = new HUDObject();
    HUDObject shootBtn = new HUDObject();
    HUDObject slowMotionBtn = new HUDObject();
    HUDObject slowMotionBtnSel = new HUDObject();
    HUDObject panModeBtn = new HUDObject();
    HUDObject panModeBtnSel = new HUDObject();
    HUDObject extrasBtn = new HUDObject();
    HUDObject extrasBtnSel = new HUDObject();
    HUDObject tableColorsBtn = new HUDObject();
    HUDObject tableBordersBtn = new HUDObject();
    HUDObject sceneryBtn = new HUDObject();
    HUDObject touchedHUD = null;
    HUDObject highlightedHUD = new HUDObject();
    boolean isHUDHighlighted = false;
    boolean displayShowMotionButton = false;

    public GameBoard() {
        // Buffer sizes below follow from 20 HUD quads: 20 x 8 = 160 floats for vertices and tex
        // coords, 20 x 6 = 120 indices.
        MAX_HUD_QUADS = 20;
        // 8 floats (4 vertices) and 6 indices (2 triangles) per HUD quad
        hudArray = new HUDObject[20];
        vertsHUD = new float[160];
        texCoordsHUD = new float[160];
        facesHUD = new short[120];
        vertsHUDBuf = null;
        texCoordsHUDBuf = null;
        facesHUDBuf = null;
        landscapeTilt = 15.0f;
        portraitTilt = 30.0f;
        enableCoinRotations = true;
        useSphericalCoins = false;
        drawCoins = true;
        drawBoard = true;
        drawBorder = true;
        upVec = new Vector3f(0, 1, 0);
        dwLastNotifTick = 0;
        ClearStatusMsg();
        ClearActionMsg();

        // Every slot is filled up front, so later code can index arrPlayers, arrTeams and arrMI
        // without null checks, whatever the player count.
        for (int i = 0; i < 6; i++)
            arrPlayers[i] = new Player();
        for (int i = 0; i < 3; i++)
            arrTeams[i] = new Team();
        for (int i = 0; i < 24; i++)
            arrMI[i] = new MarshalInfo();

        SkyBox.groundZ = -100;
        lastNetworkPlayer = false;
        // netWaitState is static, so each new board resets the value a previous board left behind.
        netWaitState = NetWaitState.UNKNOWN;
        // The trajectory preview limits set here are 50 frames, 2 wall collisions and 1 coin
        // collision, the same as the field defaults.
        SetTrajectoryConfig(50, 2, 1);
    }

    public void InitGL(GL10 gl, Context context1) {
        getModelViewMatrixSupported = false;
        this.gl = gl;
        // Under GLES2 the fixed-function probe and material setup are skipped; only the context,
        // GL11 handle and VBOs are set up.
        if (Settings.usingGLES2 == true) {
            context = context1;
            if (gl instanceof GL11) {
                gl11 = (GL11) gl;
            }
            // VBOs are torn down before being rebuilt so a repeated InitGL call, such as after a
            // surface recreation, does not keep stale buffers.
            UninitVBOs();
            InitVBOs();
        } else {
            if (gl instanceof GL11) {
                gl11 = (GL11) gl;
                // Load a matrix whose diagonal differs from identity, then read it back; only if
                // the driver returns the same first element is glGetFloatv on the modelview matrix
                // treated as supported.
                float[] tmp0 = new float[]{
                        2.63f, 2, 2, 2,
                        3, 3f, 3, 3,
                        4, 4, 4f, 4,
                        5, 5, 5, 5f,
                };

                gl.glMatrixMode(GL10.GL_MODELVIEW);
                // Push before loading the probe matrix and pop afterwards so the caller's
                // modelview matrix is left unchanged by the probe.
                gl.glPushMatrix();
                gl.glLoadMatrixf(tmp0, 0);
                float[] tmp1 = new float[16];
                // Some drivers throw or raise a GL error here instead of returning the matrix;
                // either case leaves getModelViewMatrixSupported false.
                try {
                    gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, tmp1, 0);
                    int lastErr = gl.glGetError();
                    if (lastErr == GL10.GL_NO_ERROR) {
                        if (tmp1[0] == tmp0[0])
                            getModelViewMatrixSupported = true;
                    }
                } catch (Exception ignored) {
                }
                gl.glPopMatrix();
            }
            context = context1;
            UninitVBOs();
            InitVBOs();
            // Default material values are set once here for the fixed-function pipeline, after the
            // VBOs exist.
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, Settings.defaultAmb, 0);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, Settings.defaultDiff, 0);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, Settings.defaultSpec, 0);
            gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, Settings.defaultShine);

        }
    }

    public void ApplyModifiedSettings() {
        ReinitCoinVBOs();
        SkyBox.CreateTexture(gl, context, renderer.supportsCubeMap, renderer.supportsVBOs);
        CalculateCollisionCoefs();
        UpdateBoardSkin();
        ElasticShotsMsg();

        if (!Settings.enablePanMode && renderer.panModeEnabled)
            renderer.TogglePanMode();

    }

    public void OnResume() {
        try {
            // While waiting for an online opponent the score panel shows a waiting message instead
            // of the scores; any exception during resume is swallowed so resuming cannot fail.
            if (GameBoard.networkPlay && gsvrClient != null && netWaitState == GameBoard.NetWaitState.WAIT_FOR_OPPONENT)
                SetScorePanelText("等待在线玩家...", "", -1, -1);
            else
                UpdateScorePanel();

            ShowHideShootBtn();
        } catch (Exception ignored) {
        }


    }

    public void JoinNetworkPlayer() {
        if (GameSelection.AllowNetworkPlay()) {
            if (gsvrClient != null) {
                // boardsAvailable is cleared right away so the same server offer cannot start a
                // second join.
                if (gsvrClient.boardsAvailable > 0) {
                    gsvrClient.boardsAvailable = 0;
                    ShowOnlineIcon(0);

                    GameSelection.opponent = GameSelection.Opponent.Network;
                    GameSelection.yourName = "";
                    GameSelection.useSphericalCoins = useSphericalCoins;

                    networkPlay = true;
                    slowMotion = false;
                    tc = 1;
                    // The game is reset before the coin statics are initialised for network play,
                    // and the physics constants are then forced back to their defaults so both
                    // peers simulate with the same values.
                    ResetGame(true, true);
                    StrikerCoin.InitStatics(networkPlay, useSphericalCoins);
                    CarromCoin.InitStatics(networkPlay, useSphericalCoins);
                    CrokCoin.InitStatics(networkPlay, useSphericalCoins);
                    PoolBall.InitStatics(networkPlay);
                    e = 0.92f;
                    eCush = 0.75f;
                    cushCompression = 0.095f;
                    // Collision coefficients depend on e, eCush and cushCompression, so they must
                    // be recalculated after those values change.
                    CalculateCollisionCoefs();

                }
            }
        }

    }

    public void ElasticShotsMsg() {
        // The message is shown only when the setting actually changes, so calling this again with
        // no change stays silent.
        if (useElasticShots != Settings.elasticShots) {
            useElasticShots = Settings.elasticShots;
            SetStatusMsg(Settings.elasticShots ? "弹力击球选项开启" : "弹力击球选项关闭", 0);
        }
    }

    void InitPlayerNames() {
        boolean bComputer = GameSelection.opponent == GameSelection.Opponent.Droid;
        arrPlayers[0].sName = (GameSelection.opponent == GameSelection.Opponent.Self) ? "玩家00" : "您";

        // Player 0 is always the local player; the others are named by index, for example "玩家01",
        // or all labelled as the computer.
        for (int i = 1; i < GameBoard.this.nNumPlayers; i++) {
            arrPlayers[i].bComputer = bComputer;
            arrPlayers[i].sName = bComputer ? "电脑" : "玩家0" + i;
        }
    }

    boolean Initialize(int nNumPlayers) {
        SetState(GameState.eInitializeBoard);

        if (GameSelection.opponent == GameSelection.Opponent.Network)
            useSphericalCoins = GameSelection.useSphericalCoins;
        else
            useSphericalCoins = Settings.useSphericalCoins;

        nMarshalCnt = 0;
        if (GameSelection.opponent == GameSelection.Opponent.Droid) {
            // Against the computer, player 0 opens only when rand100 % 3 == 2, about one game in
            // three; otherwise nOpeningPlayer is -1.
            int rand100 = (int) (Math.random() * 100);
            nOpeningPlayer = (rand100 % 3) == 2 ? 0 : -1;
        }
        CreateCoins();
        InitializeBoardDetails();
        InitializeWalls();
        setupCameraTilts();

        // nNumPlayers is stored only after the coins, board, walls and camera are set up;
        // InitPlayerNames uses it, so it must run after this line.
        this.nNumPlayers = nNumPlayers;
        this.initOptimumView(0);
        InitPlayerNames();

        // A player count divisible by 3 (3 or 6) gives three teams; any other count gives two.
        if (nNumPlayers % 3 != 0)
            nNumTeams = 2;
        else
            nNumTeams = 3;

        return true;
    }

    protected boolean CreateBoardTextures() {

        // A resource ID of 0 means there is no such texture, and it is skipped. Board, border and
        // second border go into slots 0, 1 and 5; a failure stops the creation of any later
        // texture.
        return ((boardTexResID == 0) || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
                && ((borderTexResID == 0) || Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1))
                && ((borderTexResID2 == 0) || Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5));
    }

    public boolean CreateTextures() {
        boolean retval = false;
        if (CreateCoinTextures()) {
            if (CreateBoardTextures()) {
                // Misc texture goes in slot 2; texturesInitialized becomes true only when coin,
                // board and misc textures all succeed.
                retval = Texture2D.CreateTexture(gl, context, miscTransTexID, textureIDs, 2);
                if (retval)
                    texturesInitialized = true;
            }

        }
        return retval;
    }

    void CleanupCoinTextures() {
        for (int i = 0; i < Coin.coinTexCount; i++) {
            gl.glDeleteTextures(1, Coin.coinTexIDs, i);
            Coin.coinTexIDs[i] = 0;
        }
        Coin.coinTexCount = 0;
    }

    void CleanupTextures() {
        texturesInitialized = false;
        CleanupCoinTextures();

        // Slot 0 is taken to show whether board textures were created; if it is 0, no board
        // texture is deleted at all.
        if (textureIDs[0] != 0) {
            for (int i = 0; i < textureIDs.length; i++) {
                gl.glDeleteTextures(1, textureIDs, i);
                textureIDs[i] = 0;
            }
        }
    }

    void ApplyBoardSkin() {
        // Only board slots 0 and 1, plus 5 when a second border exists, are freed, so the misc
        // texture in slot 2 remains while the skin changes.
        for (int i = 0; i < 2; i++) {
            gl.glDeleteTextures(1, textureIDs, i);
        }
        if (borderTexResID2 != 0)
            gl.glDeleteTextures(1, textureIDs, 5);
        CreateBoardTextures();

    }

    void CleanUp() {
        try {
            CleanupTextures();
            UninitVBOs();
        } catch (Exception ignored) {
        }

        // The server connection is closed only when the board is being exited, not on a plain GL
        // cleanup.
        if (boardExited) {
            CloseGameServerClient();
            networkPlay = false;
            netWaitState = NetWaitState.UNKNOWN;
        }
    }

    public void EndNetworkPlay() {
        if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT)
            SetScorePanelText("", "", -1, -1);

        networkPlay = false;
        netWaitState = NetWaitState.UNKNOWN;
        GameSelection.opponent = GameSelection.Opponent.Self;
        UpdateScorePanel();
        PreCloseServerClient();
        // selfPlayer is recomputed only after the opponent has been switched to Self.
        selfPlayer = isSelfPlayer();
    }

    void PreCloseServerClient() {
        // When polling is on, the polling interval is set to 0 before closing the client.
        if (Settings.pollOnlinePlayers) {
            if (gsvrClient != null)
                gsvrClient.threadPollingInterval = 0;
            CloseGameServerClient();
        } else
            CloseGameServerClient();
    }
}
