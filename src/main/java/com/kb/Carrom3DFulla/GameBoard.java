package com.kb.Carrom3DFulla;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameBoard
{
	enum GameState
	{
		eInitializeBoard, // Initialize board for play.
		eAssignNextPlayer, // Assign next player including teams.
		eArrangeForOpeningShot, // Finds the opening player and arranges the
								// board for the opening shot.
		ePositionStriker,
		eShootStriker,
		eBeginStroke,
		eStrokeStarted,
		eStrokeFinished, // Process board after the stroke.
		eContinueBoard, // For next player.
		eBoardOver,
		eNextBoard, // Advance to the next board.
		eGameOver, // Game is over. Display game over screen.
		eNextGame, // proceding to next game...
		eReplayMode,
		ePositionCoin, // Pick a coin and place it anywhere behind the baseline
						// for the opening shot.
		eMarshalCoin,
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive, // used in network play as notifier
		eAutoPlayQuery, // ask if autoplay should be enabled
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		/**
		 * Entered when a finished board is brought back, so the board-over handling runs without
		 * adding its points again.
		 */
		eBoardOverResumed // do not recompute scores again
	};

	public class MarshalInfo
	{
		public int idx;
		public Vector2f posDest;
		/**
		 * The status the coin takes once it reaches posDest.
		 */
		public Coin.Status exitCoinStatus;

		public MarshalInfo()
		{
			posDest = new Vector2f();
		}
	};

	enum DisplayMode
	{
		SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE
	}

	public static boolean isLandscape = false;

	public static SoundManager spMgr = null;
	/**
	 * A 4x4 identity matrix with 16 entries, for loading through the GL matrix calls.
	 */
	protected static float[] identityM =  { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	/**
	 * Built once when the class loads and shared by every board.
	 */
	static Mesh cueMesh = GeneralCueGeometry.CreateMesh();
	
	public class OptimumView
	{
		public float rotX;
		public float rotY;
		public float eyeZ;
	}

	public class Player
	{
		boolean bComputer;
		String sName;
		/**
		 * Sized 24 to match aCoins, so a player can hold every coin index on the board.
		 */
		int[] nCoinsArray = new int[24];
		int nCoinCnt;
		int nCoinIdx;
		/**
		 * -1 until a team is assigned.
		 */
		int nTeamIdx; // min = 0, max = nNumTeams - 1
		Vector2f StrikerPt1;
		Vector2f StrikerPt2;
		Vector2f CoinRackPos;
		Vector2f CoinRackIncr;
		int nSkillLevel;

		public Player()
		{
			bComputer = false;
			nCoinCnt = 0;
			// -1 means no coin is selected for this player yet.
			nCoinIdx = -1;
			nTeamIdx = -1;

			StrikerPt1 = new Vector2f();
			StrikerPt2 = new Vector2f();
			CoinRackPos = new Vector2f();
			CoinRackIncr = new Vector2f();

			// -1 means no skill level has been set yet.
			nSkillLevel = -1;
		}
	};
	
	protected Quad2D quad2D;
	
	public class Quad2D
	{
		public Mesh mesh = null;

		public Quad2D()
		{
			// Two triangles as a strip covering -1..+1 in x and y at z = 0; the order top-left,
			// bottom-left, top-right, bottom-right is what GL_TRIANGLE_STRIP needs to fill the
			// square.
			float[] verts = new float[]{-1,+1,0, -1,-1,0, +1,+1,0, +1,-1,0};
			// Texture v runs downward, so the top vertices (y = +1) get v = 0 and the bitmap
			// appears upright.
			float[] uvs = new float[]{0,0, 0,1, 1,0, 1,1};
			mesh = Mesh.Construct(verts, null, uvs, null, null);
		}

		public void Render(GL10 gl, int textureID)
		{
    		// for alpha blending.
    		gl.glEnable(GL10.GL_BLEND);
    		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			// A texture ID of 0 leaves whatever texture is already bound in place, so callers can
			// pass 0 to reuse the current binding.
			if (textureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
    		// Only the pointers are set here; the vertex and texture-coordinate client arrays must
    		// already be enabled by the caller, or nothing textured is drawn.
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
    		gl.glTexCoordPointer(2, GL10.GL_FLOAT,  0, mesh.texCoordsBuf);

	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	        // Blending is switched off again so later opaque draws are not blended with the quad's
	        // alpha.
	        gl.glDisable(GL10.GL_BLEND);
		}
	}

	protected short fileSaveVer = 1;
	protected CueStickAcceleration cueStickAccel = new CueStickAcceleration();

	// marks that no swipe power is set
	protected static final float INVALID_SWIPE_POWER = -99999.0f;
	/**
	 * Starts at the sentinel so code can tell whether a swipe has set a power; a real power is
	 * never this large negative value.
	 */
	protected float swipeToShootPower = INVALID_SWIPE_POWER;

	protected GL10 gl = null;
	protected GL11 gl11 = null;
	protected Context context = null;
	public GameState State = GameState.eInitializeBoard;

	enum DPADState
	{
		eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke
	};

	public enum QueenStatus
	{
		QUEEN_ACTIVE, // queen is on ground
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED, // queen is covered by sameboard queen cover
		QUEEN_TAKEN
	}; // pocketed...

	public DPADState dpadState = DPADState.eUnknown;
	/**
	 * At most six players and three teams; nNumPlayers and nNumTeams give how many entries are in
	 * use.
	 */
	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	public int nNumPlayers = 0;
	public int nNumTeams = 0;

	/**
	 * -1 until a player is assigned.
	 */
	protected int nCurPlayer = -1;
	protected int nOpeningPlayer = -1;

	protected boolean selfPlayer = false;
	protected boolean lastNetworkPlayer = false;
	protected int AIThinking = -1;

	protected boolean boardExited = false;

	long dwPrevTick = 0;
	long dwLastTick = 0;
	long dwLastOverlayTick = 0;

	boolean bSMReplay = false;
	int dwSlowMotionFPS = 10;
	int dwNormalFPS = 45;
	/**
	 * Starts at the normal rate of 45; slow-motion replay drops it to dwSlowMotionFPS, which is
	 * 10.
	 */
	int dwCurrentFPS = dwNormalFPS;

	protected int[] textureIDs = new int[6];
	protected int boardTexResID = 0;
	protected int borderTexResID = 0;
	protected int borderTexResID2 = 0;

	protected int miscTransTexID = R.drawable.misc_transp;

	public boolean texturesInitialized = false;
	
	// obtain table shape for this board
	public GameSelection.PoolTableShapes tableShape = GameSelection.PoolTableShapes.Regular;

	protected VBOInfo[] vboInfoArr = new VBOInfo[4];

	public int MAXCOINS = 0;

	/**
	 * The coin arrays all hold 24 slots; MAXCOINS gives how many are in use and must not exceed
	 * 24.
	 */
	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsHistorical = new Coin[24];	// coin positions that were at the start
													// of the current stroke.
	public Coin[] aCoinsCopy = new Coin[24];			// copy of aCoinsHistorical[].
	public int[] aPocketedOrder = new int[24];		// coin indices are pushed into this array
														// as they are pocketed.
	public int	nCoinsPocketed;						// number of coins pocketed on this stroke.

	/**
	 * Coin indices waiting to be repositioned; only the first nReposCnt entries are valid, and
	 * nReposIdx is -1 when none is selected.
	 */
	public int[] aReposCoins = new int[24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;

	public Vector2f autoPlayStrikerPos = new Vector2f();
	public Vector2f autoPlayStrokeVec = new Vector2f();

	/**
	 * Holds at most ten points; autoPlayPointCount gives how many are valid.
	 */
	public Vector2f[] autoPlayPoints = new Vector2f[10];
	public int autoPlayPointCount = 0;
	public boolean autoPlayerBlindStroke = false;

	public boolean slowMotion = false;

	/**
	 * (-1, -1) marks that no stroke point has been set.
	 */
	public Vector2f strokePt = new Vector2f(-1, -1);
	public Vector2f strokePtHistorical = new Vector2f(-1, -1);
	public Vector2f collStrokePt = new Vector2f(-1, -1);
	/**
	 * -1 means no coin was hit by the striker on this stroke.
	 */
	public int nStrokeCollCoin = -1;
	/**
	 * Compared against squared distances, so no square root is needed; 0.001 is a unit of about
	 * 0.0316.
	 */
	public float fPosGranularity2 = 0.001f; // square of unit distance for position adjustment.
	public boolean bStroke = false;

	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;

	public int nNumBreakShots = 3;

	protected int boardOverType = 0;
	static final String padder = "                                       ";

	final float maxpower;
	float power;

	protected boolean teamsSwapped;
	public boolean bOpeningShot;
	
	public float initOpeningShotAngle;
	public float angleStartX;

	public int nPickedCoin;
	public int nPickedCoinHistorical;

	public float tc;
	public float e;
	public float eCush;
	public float cushCompression;
	float coinGap;
	public float STRIKERCIRCLERADIUS;
	
	long shotBeginTick;
	long shotLastTick;
	int shotWaitMax;
	boolean shotTimedOut;

	protected Settings.CollisionVector lastShotAimingLine;
	protected float tc0;

	protected int o1, o2, firstCollIdx;
	protected int ballInHand;
	protected int wallCollBits;
	protected int collisions[];
	protected int collisionCount;

	protected int trajFrames;
	protected int maxTrajFrames;
	protected int maxTrajCoinColls;
	protected int maxTrajWallColls;

	protected boolean collectTrajPts;
	protected FloatBuffer trajPts1;
	protected FloatBuffer trajPts2;
	protected Vector2f trajStartPos;
	
	protected boolean checkSpecificTrajPos;
	protected boolean specificTrajPosReached;
	protected Vector2f specificTrajPos;

	static int LeftBtnsHeight = 0;
	static int BottomBtnRowHeight = 0;
	
	static View ScorePanelLeft = null;
	static View ScorePanelRight = null;
	
	public MarshalInfo[] arrMI;
	public int nMarshalCnt;

	public GameState exitState;
	protected GameState ReplayExitState;

	// Collision scores
	public float[] sccoll;
	public float[] cscoll;
	public float[] cccoll;
	public float[] revsccoll;
	public float[] revcscoll;
	public float[] revcccoll;

	protected Quad playerIndicator;
	protected Quad reposIndicator;
	protected float reposIndRot;

	public String sStatusMsg;
	public String sActionMsg;
	public int crStatusMsg;
	public int crActionMsg;

	public OptimumView optimumView;
	public boolean optimumViewInitialized;
	public boolean firstOptimumView;
	public boolean useDefaultPedestal;

	protected Vector2fFactory vector2fFactory;
	protected Vector3fFactory vector3fFactory;
	protected MatrixFFactory matrixFFactory;
	protected Float4Factory float4Factory;
	protected boolean netSyncOpeningShot;
	protected boolean netSyncPositionOrShoot;

	public static boolean networkPlay = true;
	protected static GameServerClient gsvrClient = null;

	/**
	 * Command codes for messages; they must stay distinct from other command values sent through
	 * the same handler.
	 */
	static final int CMD_REPOSSTRIKER = 2000;
	static final int CMD_SMREPLAY = 2001;
	/**
	 * Copied once from Settings when the class loads; later changes to Settings.elasticShots do
	 * not update it.
	 */
	public static boolean useElasticShots = Settings.elasticShots;

	public static Handler alertHandler = null;

	DisplayMode displayMode;

	boolean birdsEyeView;
	boolean isZooming;
	int birdsEyeViewBarW;
	int birdsEyeViewBarY;
	float birdsEyeViewRot;
	float camY1;
	float camY2;

	int chatBtnW;
	int chatBtnY;

	boolean onlineToastDisplayed;
	boolean onlineIconDisplayed;
	boolean extraButtonsDisplayed;
	protected boolean concededByMe;
	protected boolean isConceding;
	protected boolean acknowlegedConceding;
	public boolean canConcede;

	public Carrom3DRenderer renderer;
	float maxCuePower;

	// used to check if OES_matrix_get is available
	protected boolean getModelViewMatrixSupported;

	// used by network play
	enum NetWaitState
	{
		UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED
	}

	protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
	protected int nPrevPlayer;
	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	protected String rackConfig;
	
	Vector2f cueTarget;

	// cue size
	float cueLength;

	// cue stick
	protected int targetCueTilt;

	protected int cueTilt;		// rotation towards camera
	protected float fCueTilt, cueTiltCos, cueTiltSin;
	boolean cueSpinMode;
	Vector3f cueP1, cueP2;
	
	// picking support
	boolean cuePicked;
	Vector3f cuePickPt;

	float cueTipOffset;
	boolean ballRepositioned;
	float maxCueTipOffset;
	
	float cueTipA, cueTipB, cueTipC;
	int cueTipAB;

	protected final int EnglishLimit;
	
	// HUD
	HUDObject chatIcon;
	HUDObject onlineIconBtn;

	HUDObject aimingBar;
	HUDObject zoomInBtn;
	HUDObject zoomInBtnSel;
	HUDObject zoomOutBtn;
	HUDObject backBtn;
	HUDObject menuBtn;
	HUDObject brightnessBtn;

	HUDObject birdsEyeViewBtn;
	HUDObject birdsEyeViewBtnSel;

	HUDObject cueSpinBtn;
	HUDObject cueSpinBtnSel;

	HUDObject cueTiltBtn;
	HUDObject cueTiltBtnSel;

	HUDObject shootBtn;
	HUDObject slowMotionBtn;
	HUDObject slowMotionBtnSel;
	HUDObject panModeBtn;
	HUDObject panModeBtnSel;

	HUDObject extrasBtn;
	HUDObject extrasBtnSel;
	HUDObject tableColorsBtn;
	HUDObject tableBordersBtn;
	HUDObject sceneryBtn;

	HUDObject touchedHUD;
	HUDObject highlightedHUD;
	boolean isHUDHighlighted;
	boolean displayShowMotionButton;

	final int MAX_HUD_QUADS;
	HUDObject hudArray[];
	float vertsHUD[];
	float texCoordsHUD[];
	short facesHUD[];
	FloatBuffer vertsHUDBuf, texCoordsHUDBuf;
	ShortBuffer facesHUDBuf;

	// general
	float landscapeTilt;
	float portraitTilt;
	
	public boolean enableCoinRotations;
	public boolean useSphericalCoins;
	public boolean drawCoins;
	public boolean drawBoard;
	public boolean drawBorder;
	
	final Vector3f upVec;

	long dwLastNotifTick;
}
