/*
 * Shared engine for the board games. It holds the coin arrays, players and teams, runs a
 * frame-stepped collision simulation, previews the aimed stroke as a line, and draws a batched
 * HUD. It also turns key, trackball and touch input into striker placement and aiming, saves and
 * restores a game to a private file, and mirrors a server-held board in network play. Render(tick)
 * drives everything: each frame it applies changed settings, draws the scene, then either advances
 * one queued coin move (arrMI) or steps the physics in UpdateCoins and acts on State. A stroke
 * snapshots aCoins into aCoinsHistorical at eBeginStroke; UpdateCoins moves coins until all stop;
 * AnalyzeStrokeOutcome then scores the result and picks the next player or queues coins to return.
 * Visible text and widgets are never changed directly; methods post numbered Message codes to the
 * static alertHandler, and the abstract methods at the end supply table-specific walls, coins,
 * baseline projection and autoplay.
 */
package com.kb.Carrom3DFulla;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shared base for the board screens. It holds the render state machine, the HUD quad batch, the
 * trajectory drawing and the shot clock. Every render path branches on Settings.usingGLES2, so any
 * change has to be made in both the GLES20 and the GL10 branch.
 *
 * Base for a board game: Render() runs once per frame, draws the board, advances the state machine
 * in State and, in network play, mirrors the shared board held by gsvrClient. Subclasses supply
 * the rules, scoring and drawing.
 *
 * Base board class; each carrom variant extends it.
 *
 * Implements the game move logic and network interaction
 */
public abstract class GameBoard
{
	/**
	 * States that Render's switch dispatches on. Their ordinals are written to the save file for
	 * State and exitState and read back with GameState.values(), so inserting or reordering
	 * constants makes older save files restore the wrong state.
	 */
	enum GameState
	{
		eInitializeBoard, // Initialize board for play.
		eAssignNextPlayer, // Assign next player including teams.
		eArrangeForOpeningShot, // Finds the opening player and arranges the
								// board for the opening shot.
		ePositionStriker,
		/**
		 * Aiming: Render runs the shot clock in network games and recomputes the trajectory
		 * preview every frame while in this state.
		 */
		eShootStriker,
		/**
		 * Render calls ConfirmBeginStroke and, when it agrees, snapshots the board, sends the shot
		 * to the server in network play and calls BeginStroke.
		 */
		eBeginStroke,
		/**
		 * UpdateCoins only steps the physics in this state, and UndoLastStroke is only accepted
		 * while it holds.
		 */
		eStrokeStarted,
		eStrokeFinished, // Process board after the stroke.
		eContinueBoard, // For next player.
		eBoardOver,
		eNextBoard, // Advance to the next board.
		eGameOver, // Game is over. Display game over screen.
		eNextGame, // proceding to next game...
		/**
		 * Entered from HandleCommand(2001); Render waits one second from dwLastTick, then replays
		 * the stored stroke at the slow frame rate.
		 */
		eReplayMode,
		ePositionCoin, // Pick a coin and place it anywhere behind the baseline
						// for the opening shot.
		eMarshalCoin,
		/**
		 * Set right after a board-over or game-over message is posted, so that the message is not
		 * posted again on later frames; ResumeGame turns a saved eAwaitingUserInput into
		 * eBoardOverResumed.
		 */
		eAwaitingUserInput,
		/**
		 * Render replaces this state with whatever UpdateScores returns.
		 */
		eUpdateScores,
		eNetworkPlayerActive, // used in network play as notifier
		eAutoPlayQuery, // ask if autoplay should be enabled
		/**
		 * Reached from eAutoPlayQuery when a stroke was found; the computed points can be shown
		 * and AutoPlayStroke can then start the stroke.
		 */
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		/**
		 * The computed striker spot is held for one second before the striker is moved there.
		 */
		eAutoPlayDoneComputing,
		/**
		 * No case in Render handles this state; ResumeGame maps it back to eAutoPlayBegin together
		 * with the other mid-autoplay states.
		 */
		eAutoPlayDoneMarshaling,
		/**
		 * Render ramps the stroke power each frame here and shoots once it passes the maximum.
		 */
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed // do not recompute scores again
	};

	/**
	 * One queued animated move of a coin to posDest. arrMI is used as a stack: AddMarshalCoin
	 * pushes at nMarshalCnt and MarshalCoin always works on the top entry, so the last move added
	 * is played first.
	 */
	public class MarshalInfo
	{
		public int idx;
		public Vector2f posDest;
		/**
		 * Status given to the coin once it arrives. It may be null; SaveGame then writes -1, and
		 * ResumeGame turns a negative value back into null.
		 */
		public Coin.Status exitCoinStatus;

		public MarshalInfo()
		{
			posDest = new Vector2f();
		}
	};

	/**
	 * Which shooting widgets are offered. NONE hides shoot, spin and tilt; SHOOTONLY shows only
	 * the shoot button; CUESPIN and CUETILT route the d-pad and trackball to cue spin or tilt
	 * instead of aiming.
	 */
	enum DisplayMode
	{
		SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE
	}

	public static boolean isLandscape = false;

	/**
	 * Sound player used by PlaySound, which does nothing while this is null or sounds are
	 * disabled.
	 */
	public static SoundManager spMgr = null;
	/**
	 * 4x4 identity matrix; the ones on the diagonal make row-major and column-major order the
	 * same.
	 */
	protected static float[] identityM =  { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	/**
	 * Cue stick mesh shared by every board instance; InitBoardVBOs uploads it into VBO slot 2.
	 */
	static Mesh cueMesh = GeneralCueGeometry.CreateMesh();
	
	/**
	 * Camera yaw, pitch and eye distance of the preferred view for the local seat, filled by
	 * initOptimumView.
	 */
	public class OptimumView
	{
		public float rotX;
		public float rotY;
		public float eyeZ;
	}

	/**
	 * Per-seat data. StrikerPt1 and StrikerPt2 are the two ends of the segment the striker may
	 * slide along, and the positioning code clamps to them. nTeamIdx indexes arrTeams, and the
	 * fields are saved and restored in declaration order by SaveGame/ResumeGame.
	 */
	public class Player
	{
		boolean bComputer;
		String sName;
		int[] nCoinsArray = new int[24];
		int nCoinCnt;
		int nCoinIdx;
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
			// -1 marks "not assigned yet" for coin and team indices until the game sets them up.
			nCoinIdx = -1;
			nTeamIdx = -1;

			StrikerPt1 = new Vector2f();
			StrikerPt2 = new Vector2f();
			CoinRackPos = new Vector2f();
			CoinRackIncr = new Vector2f();

			nSkillLevel = -1;
		}
	};
	
	protected Quad2D quad2D = new Quad2D();
	
	/**
	 * Screen-facing quad spanning -1..+1 in X and Y at Z 0, stored as a 4-vertex triangle strip.
	 * The UVs map texture v=0 to the top edge (y=+1), so an image stored top-down appears upright.
	 */
	public class Quad2D
	{
		public Mesh mesh = null;

		public Quad2D()
		{
			float[] verts = new float[]{-1,+1,0, -1,-1,0, +1,+1,0, +1,-1,0};
			float[] uvs = new float[]{0,0, 0,1, 1,0, 1,1};
			mesh = Mesh.Construct(verts, null, uvs, null, null);
		}

		/**
		 * GL10 only. It sets the vertex and texcoord pointers but never enables those client
		 * arrays, so the caller must have them enabled; blending is switched on for the draw and
		 * off afterwards.
		 */
		public void Render(GL10 gl, int textureID)
		{
    		// for alpha blending.
    		gl.glEnable(GL10.GL_BLEND);
    		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
			// A textureID of 0 keeps whatever texture is currently bound.
			if (textureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
    		gl.glTexCoordPointer(2, GL10.GL_FLOAT,  0, mesh.texCoordsBuf);

	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	        gl.glDisable(GL10.GL_BLEND);
		}
	}

	/**
	 * Written as the first short of every save file; ResumeGame rejects a file whose first short
	 * differs, so bump this whenever the saved layout changes.
	 */
	protected short fileSaveVer = 1;
	/**
	 * Detects a flick of the cue: while enabled, Render feeds it cueTipOffset each frame and fires
	 * the stroke on release if the average acceleration is high enough.
	 */
	protected CueStickAcceleration cueStickAccel = new CueStickAcceleration();

	// marks that no swipe power is set
	protected static final float INVALID_SWIPE_POWER = -99999.0f;
	/**
	 * Set by Render when a flick is detected and consumed in the eBeginStroke case, where it
	 * rebuilds strokePt along the aim direction and is reset to INVALID_SWIPE_POWER.
	 */
	protected float swipeToShootPower = INVALID_SWIPE_POWER;

	protected GL10 gl = null;
	/**
	 * Non-null only when the context implements GL11; VBO code, UninitVBOs and the hardware
	 * rotation read-back need it.
	 */
	protected GL11 gl11 = null;
	protected Context context = null;
	/**
	 * Change this through SetState so that prompts and shoot-button visibility follow; ResumeGame
	 * and a few Render paths assign it directly and then call ShowHideShootBtn themselves.
	 */
	public GameState State = GameState.eInitializeBoard;

	/**
	 * D-pad centre steps eUnknown -> ePositionStriker (striker picked) -> eShootStriker (placed,
	 * now aiming) -> stroke. The ordinal is saved with the game.
	 */
	enum DPADState
	{
		eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke
	};

	/**
	 * Board-wide queen state shown to the scorer; UpdateScores treats QUEEN_COVERED specially.
	 * Each team also holds its own QUEEN_STATUS.
	 */
	public enum QueenStatus
	{
		QUEEN_ACTIVE, // queen is on ground
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED, // queen is covered by sameboard queen cover
		QUEEN_TAKEN
	}; // pocketed...

	public DPADState dpadState = DPADState.eUnknown;
	/**
	 * Fixed pools of six seats and three teams, filled in the constructor so indexing never meets
	 * null; nNumPlayers and nNumTeams tell how many are in use.
	 */
	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	public int nNumPlayers = 0;
	public int nNumTeams = 0;

	/**
	 * Index of the player to move. ResetGame copies nOpeningPlayer into it before
	 * InitializePlayers, and most per-player code indexes arrPlayers with it without a range
	 * check.
	 */
	protected int nCurPlayer = -1;
	/**
	 * ResetGame advances it cyclically when a new board keeps the points, and re-chooses it when
	 * points are cleared.
	 */
	protected int nOpeningPlayer = -1;

	/**
	 * Cached result of isSelfPlayer(); it decides whether swipe power is used and whether the aim
	 * direction is rotated by the camera yaw.
	 */
	protected boolean selfPlayer = false;
	/**
	 * Set when this device takes its turn in network play; while it is set and every client
	 * reports the stroke complete, Render tells the server the next player and clears it.
	 */
	protected boolean lastNetworkPlayer = false;
	protected int AIThinking = -1;

	/**
	 * Set when the back key is not consumed by the board; CleanUp only tears down the server
	 * connection when this is set.
	 */
	protected boolean boardExited = false;

	/**
	 * Time of the last physics step. UpdateCoins steps only when 1000/dwCurrentFPS ms have passed;
	 * at 60 FPS the integer division gives a 16 ms interval.
	 */
	long dwPrevTick = 0;
	/**
	 * Start time for the one-second pauses after a stroke ends, before a replay and before an
	 * autoplay shot.
	 */
	long dwLastTick = 0;
	/**
	 * Phase reference for chat-icon blinking; RenderOverlays moves it forward about once a second.
	 */
	long dwLastOverlayTick = 0;

	/**
	 * True while a slow-motion replay runs. AnalyzeStrokeOutcome then restores aCoinsCopy instead
	 * of scoring, and UpdateCashValue ignores any cash change.
	 */
	boolean bSMReplay = false;
	int dwSlowMotionFPS = 10;
	int dwNormalFPS = 45;
	/**
	 * ResetGame overwrites all three with 2, 60 and 60, so these initial values only matter before
	 * the first reset.
	 */
	int dwCurrentFPS = dwNormalFPS;

	/**
	 * Texture name slots: 0 board, 1 border, 2 the shared HUD/indicator atlas, 5 the second
	 * border; CleanupTextures deletes every slot.
	 */
	protected int[] textureIDs = new int[6];
	/**
	 * A resource id of 0 means the board has no such texture; CreateBoardTextures then treats that
	 * slot as created.
	 */
	protected int boardTexResID = 0;
	protected int borderTexResID = 0;
	protected int borderTexResID2 = 0;

	protected int miscTransTexID = R.drawable.misc_transp;

	public boolean texturesInitialized = false;
	
	// obtain table shape for this board
	public GameSelection.PoolTableShapes tableShape = GameSelection.PoolTableShapes.Regular;

	/**
	 * VBO slots: InitBoardVBOs fills 0 (board), 1 (border) and 2 (cue). A null slot makes
	 * RenderComponent fall back to client-side arrays.
	 */
	protected VBOInfo[] vboInfoArr = new VBOInfo[4];

	/**
	 * Number of coins in use. It is 0 here, and every per-coin loop (physics, saving, copying,
	 * picking) is bounded by it.
	 */
	public int MAXCOINS = 0;

	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsHistorical = new Coin[24];	// coin positions that were at the start
													// of the current stroke.
	public Coin[] aCoinsCopy = new Coin[24];			// copy of aCoinsHistorical[].
	public int[] aPocketedOrder = new int[24];		// coin indices are pushed into this array
														// as they are pocketed.
	public int	nCoinsPocketed = 0;						// number of coins pocketed on this stroke.

	/**
	 * Queue of coin indices waiting to be put back on the board. ReturnDuesToBoard takes coin 1
	 * first if present, otherwise the last entry; capacity 24.
	 */
	public int[] aReposCoins = new int[24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;

	/**
	 * Result of ComputeAutoplayerStroke: where the striker should stand and the full-power stroke
	 * vector, scaled by power/20 while the stroke animates.
	 */
	public Vector2f autoPlayStrikerPos = new Vector2f();
	public Vector2f autoPlayStrokeVec = new Vector2f();

	/**
	 * Polyline drawn by RenderAutoPlayPoints. A nonzero autoPlayPointCount after
	 * ComputeAutoplayerStroke is what Render takes as success.
	 */
	public Vector2f[] autoPlayPoints = new Vector2f[10];
	public int autoPlayPointCount = 0;
	public boolean autoPlayerBlindStroke = false;

	public boolean slowMotion = false;

	/**
	 * Point the cue is drawn back to; ApplyCueImpulse gives the picked coin velocity 0.2 *
	 * (strokePt - position). (-1,-1) means not set yet.
	 */
	public Vector2f strokePt = new Vector2f(-1, -1);
	public Vector2f strokePtHistorical = new Vector2f(-1, -1);
	public Vector2f collStrokePt = new Vector2f(-1, -1);
	/**
	 * First coin the preview stroke hits, or -1. RenderTrajectory draws the object-coin guide only
	 * when it is set.
	 */
	public int nStrokeCollCoin = -1;
	/**
	 * Also the squared-speed cutoff in UpdateFrameEndVelocities: below 0.001 (speed about 0.032
	 * per frame) a coin is stopped outright.
	 */
	public float fPosGranularity2 = 0.001f; // square of unit distance for position adjustment.
	/**
	 * True while an aim with power is set; the shoot key and RenderTrajectory require it.
	 */
	public boolean bStroke = false;

	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;

	/**
	 * Decremented on each opening-shot stroke; while it stays above zero and the striker was not
	 * sunk, the opening player keeps the turn.
	 */
	public int nNumBreakShots = 3;

	/**
	 * Passed as arg1 of the board-over message and saved with the game.
	 */
	protected int boardOverType = 0;
	static final String padder = "                                       ";

	/**
	 * Autoplay stroke animation ramps power from 0 past 20 in 0.4 steps, so the cue is shown
	 * drawing back over 51 frames before it shoots.
	 */
	final float maxpower = 20;
	float power = 0;

	/**
	 * Swaps which colour block belongs to team 0: AnalyzeStrokeOutcome counts coins 11..19 for
	 * team 0 when set, and UpdateScorePanel swaps the turn icons.
	 */
	protected boolean teamsSwapped = false;
	/**
	 * Stays true until the first coin-to-coin contact outside a replay, or a striker foul on the
	 * opening shot.
	 */
	public boolean bOpeningShot = true;
	
	/**
	 * Rotation of the opening rack in degrees, used by ArrangeForOpeningShot; in network play it
	 * follows the server's openingAngleOffset, where 36000 means "no offset sent".
	 */
	public float initOpeningShotAngle = 0;
	/**
	 * X of the ray/coin cross point recorded by TryPickGamePiece when a piece is picked.
	 */
	public float angleStartX = 0;

	/**
	 * Index of the coin being placed or aimed, or -1 when none is picked.
	 */
	public int nPickedCoin = -1;
	public int nPickedCoinHistorical = -1;

	/**
	 * Simulated time per frame: Render sets 0.2 in slow motion and 1 otherwise;
	 * CalculateTrajectory forces 1 during a preview so the line does not depend on slow motion.
	 */
	public float tc = 1;
	/**
	 * Coin-coin restitution used by CalculateCollisionCoefs; it is forced to 0.92 in network play
	 * so both sides compute the same bounces.
	 */
	public float e = 0.92f;
	/**
	 * Only reset to these defaults here, when a network game is joined.
	 */
	public float eCush = 0.75f;
	public float cushCompression = 0.095f;
	/**
	 * Extra spacing added to the coin radius when the opening rack is laid out.
	 */
	float coinGap = 0;
	/**
	 * IsStrikerPosValid keeps the striker out of a circle of this radius (plus the striker radius)
	 * around each end of the baseline.
	 */
	public float STRIKERCIRCLERADIUS;
	
	/**
	 * Shot clock. shotBeginTick 0 means not started; the countdown is shown after 20 s, and at
	 * shotWaitMax (80) seconds the shot is fired automatically with shotTimedOut set.
	 */
	long shotBeginTick = 0;
	long shotLastTick = 0;
	int shotWaitMax = 80;
	boolean shotTimedOut = false;

	/**
	 * Aiming-line mode in force for the last shot. It picks the cash multiplier in UpdateCashValue
	 * and travels to the server as the called-objects value.
	 */
	protected Settings.CollisionVector lastShotAimingLine = Settings.eCurrentCollisionVector;
	/**
	 * Time left until the earliest event found in the current sub-step; the coin-pair search
	 * lowers it, and movement then advances coins by it.
	 */
	protected float tc0 = 0f;

	/**
	 * o1/o2 are the pair for the earliest event, where an o2 of MAXCOINS or more marks a wall.
	 * firstCollIdx is the first object coin (index 1 or more) hit in the stroke, -1 until then.
	 */
	protected int o1 = -1, o2 = -1, firstCollIdx = -1;
	protected int ballInHand = 0;
	/**
	 * One bit per coin index that touched a wall this stroke; bit 31 marks that the very first
	 * event of the stroke was a wall hit.
	 */
	protected int wallCollBits = 0;
	protected int collisions[] = new int[21];
	/**
	 * Reset to 0 at the start of each stroke and each preview.
	 */
	protected int collisionCount = 0;

	/**
	 * Preview limits: number of frames simulated, coin-coin hits and wall hits before the line
	 * stops; SetTrajectoryConfig sets them and resizes the point buffers.
	 */
	protected int trajFrames = 0;
	protected int maxTrajFrames = 50;
	protected int maxTrajCoinColls = 1;
	protected int maxTrajWallColls = 2;

	/**
	 * When false, CalculateTrajectory only simulates and writes no points, for example when just
	 * checking whether specificTrajPos is reached.
	 */
	protected boolean collectTrajPts = true;
	/**
	 * trajPts1 holds x,y,z per simulated frame plus the start point; trajPts2 holds two points per
	 * coin hit, the object coin and the end of its guide line.
	 */
	protected FloatBuffer trajPts1 = null;
	protected FloatBuffer trajPts2 = null;
	/**
	 * Picked coin position when the preview starts; the cue geometry also measures aim from here.
	 */
	protected Vector2f trajStartPos = new Vector2f();
	
	/**
	 * When set, the preview stops once the moving coin comes within 0.5 units of specificTrajPos
	 * (0.25 squared) and sets specificTrajPosReached.
	 */
	protected boolean checkSpecificTrajPos = false;
	protected boolean specificTrajPosReached = false;
	protected Vector2f specificTrajPos = new Vector2f();

	/**
	 * Set to 40 scaled pixels on every overlay render.
	 */
	static int LeftBtnsHeight = 0;
	static int BottomBtnRowHeight = 0;
	
	/**
	 * The right panel's height places the chat icon just below it.
	 */
	static View ScorePanelLeft = null;
	static View ScorePanelRight = null;
	
	/**
	 * Capacity 24 queued coin moves; nMarshalCnt is the stack depth, and Render plays moves
	 * instead of physics while it is positive.
	 */
	public MarshalInfo[] arrMI = new MarshalInfo[24];
	public int nMarshalCnt = 0;

	/**
	 * Passed to MarshalCoins and saved with the game.
	 */
	public GameState exitState = GameState.eAssignNextPlayer;
	/**
	 * State that AnalyzeStrokeOutcome returns to when a slow-motion replay ends.
	 */
	protected GameState ReplayExitState;

	// Collision scores
	public float[] sccoll = new float[4];
	/**
	 * Each 4-entry array maps the normal speeds before impact (u1 of the first coin, u2 of the
	 * second) to after: v1 = c0*u1 + c1*u2 and v2 = c2*u1 + c3*u2. sccoll is for the striker
	 * hitting a coin, cscoll for a coin hitting the striker, and cccoll for two equal coins.
	 */
	public float[] cscoll = new float[4];
	public float[] cccoll = new float[4];
	/**
	 * Two-entry inverses used by the autoplay helpers; index 1 times a wanted object-coin speed
	 * gives the striking speed needed when the object coin is at rest.
	 */
	public float[] revsccoll = new float[2];
	public float[] revcscoll = new float[2];
	public float[] revcccoll = new float[2];

	/**
	 * Drawn every frame when non-null, using a sub-rectangle of the atlas in textureIDs[2].
	 */
	protected Quad playerIndicator = null;
	/**
	 * Unit flat quad spun above the striker while it is in RePosition; reposIndRot advances one
	 * degree per frame, modulo 360.
	 */
	protected Quad reposIndicator = new Quad(1, 1, 1.0f);
	protected float reposIndRot = 0;

	/**
	 * Last texts sent or stored; crStatusMsg travels as arg1 with the status message.
	 */
	public String sStatusMsg = null;
	public String sActionMsg = null;
	public int crStatusMsg = 0;
	public int crActionMsg = 0;

	public OptimumView optimumView = new OptimumView();
	/**
	 * Cleared before joining a network board so that initOptimumView runs again for the seat the
	 * server assigns.
	 */
	public boolean optimumViewInitialized = false;
	public boolean firstOptimumView = true;
	public boolean useDefaultPedestal = true;

	/**
	 * Pools of temporary vectors and matrices. Every method that fetches from a pool releases the
	 * same count before returning.
	 */
	protected Vector2fFactory vector2fFactory = new Vector2fFactory();
	protected Vector3fFactory vector3fFactory = new Vector3fFactory();
	protected MatrixFFactory matrixFFactory = new MatrixFFactory();
	protected Float4Factory float4Factory = new Float4Factory();
	/**
	 * Set when the opening rack is rotated and cleared when a stroke begins.
	 */
	protected boolean netSyncOpeningShot = false;
	protected boolean netSyncPositionOrShoot = false;

	/**
	 * Static and shared by all boards; initially true and cleared by EndNetworkPlay, or by CleanUp
	 * when the board is exited.
	 */
	public static boolean networkPlay = true;
	/**
	 * Static server connection, created lazily in Render either for polling open boards or for a
	 * network turn; CloseGameServerClient nulls it.
	 */
	protected static GameServerClient gsvrClient = null;

	/**
	 * HandleCommand matches the literals 2000 and 2001, which equal these constants.
	 */
	static final int CMD_REPOSSTRIKER = 2000;
	static final int CMD_SMREPLAY = 2001;
	/**
	 * Last value of Settings.elasticShots seen; ElasticShotsMsg announces a change once and
	 * updates it.
	 */
	public static boolean useElasticShots = Settings.elasticShots;

	/**
	 * Receiver of every UI message posted by this class.
	 */
	public static Handler alertHandler = null;

	DisplayMode displayMode = DisplayMode.NORMAL;

	/**
	 * Overhead camera mode. While it is on, birdsEyeViewRot replaces renderer.fCameraRotY in the
	 * aim direction, and the aiming bar is offered in eShootStriker.
	 */
	boolean birdsEyeView = false;
	boolean isZooming = false;
	int birdsEyeViewBarW = 0;
	int birdsEyeViewBarY = 0;
	float birdsEyeViewRot = 0;
	float camY1 = 20;
	float camY2 = 8;

	/**
	 * Hit square for IsChatIconTapped, chatBtnW wide, against the right edge at row chatBtnY.
	 */
	int chatBtnW = 0;
	int chatBtnY = 0;

	/**
	 * Makes the sound and toast for open network boards happen only the first time the online icon
	 * appears.
	 */
	boolean onlineToastDisplayed = false;
	boolean onlineIconDisplayed = false;
	boolean extraButtonsDisplayed = false;
	/**
	 * Concession flags: concededByMe marks the local side as the conceder, isConceding is set
	 * until the server reports FrameConceded, and acknowlegedConceding stops the winner's handling
	 * from repeating.
	 */
	protected boolean concededByMe = false;
	protected boolean isConceding = false;
	protected boolean acknowlegedConceding = false;
	public boolean canConcede = true;

	public Carrom3DRenderer renderer = null;
	/**
	 * Scales cue pull-back into stroke distance. With maxCueTipOffset 100, a full pull sets
	 * strokePt 120 units behind the striker, which ApplyCueImpulse turns into speed 24 per frame.
	 */
	float maxCuePower = 1.2f;

	// used to check if OES_matrix_get is available
	protected boolean getModelViewMatrixSupported = false;

	// used by network play
	enum NetWaitState
	{
		/**
		 * UNKNOWN until the server board is seen; WAIT_FOR_OPPONENT while it is Waiting;
		 * OPPONENT_JOINED once play can start.
		 */
		UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED
	}

	/**
	 * Static so it keeps its value across board instances; the constructor and CleanUp reset it.
	 */
	protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
	/**
	 * Saved by BeginStroke and put back by UndoLastStroke.
	 */
	protected int nPrevPlayer;
	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	/**
	 * Sent with the join request to the server.
	 */
	protected String rackConfig = "";
	
	/**
	 * The aim direction is trajStartPos - cueTarget, rotated by the camera yaw for the local
	 * player and normalised.
	 */
	Vector2f cueTarget = new Vector2f(0, 0);

	// cue size
	float cueLength = 146;

	// cue stick
	protected int targetCueTilt = 0;

	protected int cueTilt = 0;		// rotation towards camera
	/**
	 * Tilt in degrees with its cosine and sine, cached by setCueTilt for the cue end-point math.
	 */
	protected float fCueTilt = 0, cueTiltCos = 0, cueTiltSin = 0;
	boolean cueSpinMode = false;
	/**
	 * World positions of the cue tip end and butt end, recomputed for picking and dragging.
	 */
	Vector3f cueP1 = new Vector3f(), cueP2 = new Vector3f();
	
	// picking support
	boolean cuePicked = false;
	/**
	 * Point on the cue under the finger; PrepareShootStriker measures drags from it and moves it
	 * with the drag.
	 */
	Vector3f cuePickPt = new Vector3f();

	/**
	 * Pull-back distance of the cue, kept within 0..maxCueTipOffset by every handler that changes
	 * it.
	 */
	float cueTipOffset = 0;
	/**
	 * Set when d-pad centre confirms the striker position.
	 */
	boolean ballRepositioned = false;
	float maxCueTipOffset = 100;
	
	/**
	 * Cue impact point on the striker surface: A sideways, B vertical, C along the aim, with A^2 +
	 * B^2 + C^2 equal to the radius squared.
	 */
	float cueTipA = 0, cueTipB = 0, cueTipC = 0;
	/**
	 * Packed spin: high byte horizontal, low byte vertical, 128 meaning centre; the input handlers
	 * keep each byte within 26..230.
	 */
	int cueTipAB = 0;

	protected final int EnglishLimit = 102;
	
	// HUD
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

	/**
	 * HUD object hit at touch-down; its action fires on release only if the release lands inside
	 * the same object.
	 */
	HUDObject touchedHUD = null;
	/**
	 * Halo quad drawn over the touched button with additive blending; it is set 28 scaled pixels
	 * larger on each side.
	 */
	HUDObject highlightedHUD = new HUDObject();
	boolean isHUDHighlighted = false;
	/**
	 * Whether the slow-motion button is offered and drawn.
	 */
	boolean displayShowMotionButton = false;

	/**
	 * HUD batch capacity: the arrays below hold 20 quads of 8 position floats, 8 texcoord floats
	 * and 6 indices each.
	 */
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
	
	/**
	 * enableCoinRotations and useSphericalCoins together decide whether rolling rotations are
	 * applied to coin matrices; the draw flags let RenderMainElements skip parts.
	 */
	public boolean enableCoinRotations;
	public boolean useSphericalCoins;
	public boolean drawCoins;
	public boolean drawBoard;
	public boolean drawBorder;
	
	/**
	 * World +Y axis used in the cross products of the cue geometry.
	 */
	final Vector3f upVec;

	/**
	 * Render posts code 99 once a minute; 0 means the first minute has not started yet.
	 */
	long dwLastNotifTick;

    /**
     * Builds fixed pools of players, teams and marshal records so later code indexes them without
     * null checks, and allocates trajectory buffers for 50 frames, 2 wall hits and 1 coin hit.
     * SkyBox.groundZ and netWaitState are static, so constructing a board also resets them for
     * every other board.
     */
    public GameBoard() {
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

        for (int i = 0; i < 6; i++)
            arrPlayers[i] = new Player();
        for (int i = 0; i < 3; i++)
            arrTeams[i] = new Team();
        for (int i = 0; i < 24; i++)
            arrMI[i] = new MarshalInfo();

        SkyBox.groundZ = -100;
        lastNetworkPlayer = false;
        netWaitState = NetWaitState.UNKNOWN;
        SetTrajectoryConfig(50, 2, 1);
    }

    /**
     * Keeps the GL handle and context, then rebuilds VBOs. Only the GL10 path probes whether the
     * modelview matrix can be read back, which decides between hardware and software coin rotation
     * in UpdateCoins.
     */
    public void InitGL(GL10 gl, Context context1) {
        getModelViewMatrixSupported = false;
        this.gl = gl;
        if (Settings.usingGLES2 == true) {
            context = context1;
            if (gl instanceof GL11) {
                gl11 = (GL11) gl;
            }
            UninitVBOs();
            InitVBOs();
        } else {
            if (gl instanceof GL11) {
                gl11 = (GL11) gl;
                // Probe: a non-identity matrix is loaded and read back; support is assumed only
                // when no GL error occurs and the first element matches. Push and pop leave the
                // matrix stack as it was.
                float[] tmp0 = new float[]{
                        2.63f, 2, 2, 2,
                        3, 3f, 3, 3,
                        4, 4, 4f, 4,
                        5, 5, 5, 5f,
                };

                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glPushMatrix();
                gl.glLoadMatrixf(tmp0, 0);
                float[] tmp1 = new float[16];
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
            // The GL10 path also sets default material colours from Settings.
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, Settings.defaultAmb, 0);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, Settings.defaultDiff, 0);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, Settings.defaultSpec, 0);
            gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, Settings.defaultShine);

        }
    }

    /**
     * Applies changed settings in this order: coin VBOs, sky box texture, collision coefficients
     * (restitution may have changed), board skin, and the elastic-shots notice.
     */
    public void ApplyModifiedSettings() {
        ReinitCoinVBOs();
        SkyBox.CreateTexture(gl, context, renderer.supportsCubeMap, renderer.supportsVBOs);
        CalculateCollisionCoefs();
        UpdateBoardSkin();
        ElasticShotsMsg();

        // Pan mode is switched off if the setting was disabled while it was active.
        if (!Settings.enablePanMode && renderer.panModeEnabled)
            renderer.TogglePanMode();

    }

    /**
     * Refreshes the score panel (or the waiting text) and shoot-button visibility; any exception
     * is dropped so resuming never fails here.
     */
    public void OnResume() {
        try {
            if (GameBoard.networkPlay && gsvrClient != null && netWaitState == GameBoard.NetWaitState.WAIT_FOR_OPPONENT)
                SetScorePanelText("等待在线玩家...", "", -1, -1);
            else
                UpdateScorePanel();

            ShowHideShootBtn();
        } catch (Exception ignored) {
        }


    }

    /**
     * Runs only when network play is allowed and polling found an open board. boardsAvailable is
     * zeroed so this happens once, and the game is reset with points cleared. Coin statics and
     * restitution values are then re-initialised to the fixed network settings.
     */
    public void JoinNetworkPlayer() {
        if (GameSelection.AllowNetworkPlay()) {
            if (gsvrClient != null) {
                if (gsvrClient.boardsAvailable > 0) {
                    gsvrClient.boardsAvailable = 0;
                    ShowOnlineIcon(0);

                    GameSelection.opponent = GameSelection.Opponent.Network;
                    GameSelection.yourName = "";
                    GameSelection.useSphericalCoins = useSphericalCoins;

                    networkPlay = true;
                    slowMotion = false;
                    tc = 1;
                    ResetGame(true, true);
                    StrikerCoin.InitStatics(networkPlay, useSphericalCoins);
                    CarromCoin.InitStatics(networkPlay, useSphericalCoins);
                    CrokCoin.InitStatics(networkPlay, useSphericalCoins);
                    PoolBall.InitStatics(networkPlay);
                    e = 0.92f;
                    eCush = 0.75f;
                    cushCompression = 0.095f;
                    CalculateCollisionCoefs();

                }
            }
        }

    }

    /**
     * Announces a change of the elastic-shots setting once and remembers the new value.
     */
    public void ElasticShotsMsg() {
        if (useElasticShots != Settings.elasticShots) {
            useElasticShots = Settings.elasticShots;
            SetStatusMsg(Settings.elasticShots ? "弹力击球选项开启" : "弹力击球选项关闭", 0);
        }
    }

    /**
     * Seat 0 is the local player; others are "电脑" against the computer, otherwise numbered. For
     * example, a two-player self game gives "玩家00" and "玩家01".
     */
    void InitPlayerNames() {
        boolean bComputer = GameSelection.opponent == GameSelection.Opponent.Droid;
        arrPlayers[0].sName = (GameSelection.opponent == GameSelection.Opponent.Self) ? "玩家00" : "您";

        for (int i = 1; i < GameBoard.this.nNumPlayers; i++) {
            arrPlayers[i].bComputer = bComputer;
            arrPlayers[i].sName = bComputer ? "电脑" : "玩家0" + i;
        }
    }

    /**
     * Sets up a fresh board: coins, board details, walls and camera tilts first, then the player
     * count, view and names. Against the computer, player 0 opens when a random 0..99 value mod 3
     * equals 2 (about one time in three); otherwise the opener stays -1.
     */
    boolean Initialize(int nNumPlayers) {
        SetState(GameState.eInitializeBoard);

        if (GameSelection.opponent == GameSelection.Opponent.Network)
            useSphericalCoins = GameSelection.useSphericalCoins;
        else
            useSphericalCoins = Settings.useSphericalCoins;

        nMarshalCnt = 0;
        if (GameSelection.opponent == GameSelection.Opponent.Droid) {
            int rand100 = (int) (Math.random() * 100);
            nOpeningPlayer = (rand100 % 3) == 2 ? 0 : -1;
        }
        CreateCoins();
        InitializeBoardDetails();
        InitializeWalls();
        setupCameraTilts();

        this.nNumPlayers = nNumPlayers;
        this.initOptimumView(0);
        InitPlayerNames();

        // Three or six players make three teams, any other count two; for example, four players
        // give two teams of two.
        if (nNumPlayers % 3 != 0)
            nNumTeams = 2;
        else
            nNumTeams = 3;

        return true;
    }

    protected boolean CreateBoardTextures() {

        // Short-circuit chain: it stops at the first texture that fails and returns false; a
        // resource id of 0 counts as success.
        return ((boardTexResID == 0) || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
                && ((borderTexResID == 0) || Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1))
                && ((borderTexResID2 == 0) || Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5));
    }

    /**
     * texturesInitialized becomes true only when coin, board and atlas (slot 2) textures were all
     * created.
     */
    public boolean CreateTextures() {
        boolean retval = false;
        if (CreateCoinTextures()) {
            if (CreateBoardTextures()) {
                retval = Texture2D.CreateTexture(gl, context, miscTransTexID, textureIDs, 2);
                if (retval)
                    texturesInitialized = true;
            }

        }
        return retval;
    }

    /**
     * Deletes each coin texture and zeroes both the id list and its count.
     */
    void CleanupCoinTextures() {
        for (int i = 0; i < Coin.coinTexCount; i++) {
            gl.glDeleteTextures(1, Coin.coinTexIDs, i);
            Coin.coinTexIDs[i] = 0;
        }
        Coin.coinTexCount = 0;
    }

    /**
     * Clears the flag first, then frees coin textures; board slots are deleted only when slot 0
     * holds a texture.
     */
    void CleanupTextures() {
        texturesInitialized = false;
        CleanupCoinTextures();

        if (textureIDs[0] != 0) {
            for (int i = 0; i < textureIDs.length; i++) {
                gl.glDeleteTextures(1, textureIDs, i);
                textureIDs[i] = 0;
            }
        }
    }

    /**
     * Deletes the board and border textures (and the second border if used) and recreates them
     * from the current resource ids, so those ids must be updated before calling.
     */
    void ApplyBoardSkin() {
        for (int i = 0; i < 2; i++) {
            gl.glDeleteTextures(1, textureIDs, i);
        }
        if (borderTexResID2 != 0)
            gl.glDeleteTextures(1, textureIDs, 5);
        CreateBoardTextures();

    }

    /**
     * GL errors during cleanup are ignored; the server connection and network flags are dropped
     * only when the board was exited by the user.
     */
    void CleanUp() {
        try {
            CleanupTextures();
            UninitVBOs();
        } catch (Exception ignored) {
        }

        if (boardExited) {
            CloseGameServerClient();
            networkPlay = false;
            netWaitState = NetWaitState.UNKNOWN;
        }
    }

    /**
     * Returns to local play against self, updates the panel, closes the connection and recomputes
     * selfPlayer for the new opponent type.
     */
    public void EndNetworkPlay() {
        if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT)
            SetScorePanelText("", "", -1, -1);

        networkPlay = false;
        netWaitState = NetWaitState.UNKNOWN;
        GameSelection.opponent = GameSelection.Opponent.Self;
        UpdateScorePanel();
        PreCloseServerClient();
        selfPlayer = isSelfPlayer();
    }

    /**
     * With polling on, the client's polling interval is set to 0 before it is closed.
     */
    void PreCloseServerClient() {
        if (Settings.pollOnlinePlayers) {
            if (gsvrClient != null)
                gsvrClient.threadPollingInterval = 0;
            CloseGameServerClient();
        } else
            CloseGameServerClient();
    }

	/**
	 * Copies the board and player ids before closing and nulling the client, then posts the
	 * abandon call to alertHandler's thread. Nothing is posted when no board was joined.
	 */
	void CloseGameServerClient() {
		if (gsvrClient != null) {
			final String myBoardID = gsvrClient.myBoardID;
			final int myPlayerID = gsvrClient.myPlayerID;
			gsvrClient.Close();
			gsvrClient = null;
			
			if (myBoardID != null && myBoardID.length() > 0)
				alertHandler.post(
					new Runnable() {
						public void run() {
							GameServerClient.AbandonBoard2(myBoardID, Integer.toString(myPlayerID));
						}
					}
				);				
		}
	}

	/**
	 * Trackball input, accepted only while placing or aiming. Spin and tilt take priority over the
	 * d-pad state, and in network play any placement or aim change is mirrored to the server. It
	 * returns false when the event was not used.
	 */
	public boolean HandleTrackballEvent(MotionEvent v, Vector2fFactory fact) {
		boolean ret = false;
		if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			ret = true;
			boolean bSendRequest = false;
			int pickedCoin = this.nPickedCoin;
			if (displayMode == DisplayMode.CUETILT) {
				float trackballY = (v.getRawY());

				float ftilt = fCueTilt;
				// Trackball Y is scaled by 10 and truncated before subtraction, then clamped to
				// 0..80 degrees; from 9 degrees, a Y of 0.5 gives 4.
				ftilt -=  (int)(10 * trackballY);
				ftilt = Math.max(0, Math.min(80, ftilt));
				setCueTiltF(ftilt, true);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			} else if (displayMode == DisplayMode.CUESPIN){
				float trackballY = (v.getRawY());
				// Vertical trackball moves the low (vertical) spin byte against its sign and
				// horizontal moves the high byte, each clamped to 26..230; the larger axis tells
				// setCueTipImpactOffset which byte to keep when clamping.
				int x = (this.cueTipAB&0xFF);
				x -= (int)(30 * trackballY);
				x = Math.max(26, Math.min(230, x));

				float trackballX = (v.getRawX());
				int y = (this.cueTipAB>>8);
				y += (int)(30 * trackballX);
				y = Math.max(26, Math.min(230, y));
				
				boolean majorAxis = Math.abs(trackballX) > Math.abs(trackballY);
				setCueTipImpactOffset(y, x, majorAxis);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			}
			else if (this.dpadState == DPADState.ePositionStriker) {
				if (pickedCoin != -1) {
					bSendRequest = true;
					this.bStroke = false;
					HandleTrackBallPositioning(v, pickedCoin);
				}
			} else if (this.dpadState == DPADState.eShootStriker) {
				bSendRequest = true;
		        float trackballY = (v.getRawY());
		        float trackballX = (v.getRawX());
				
		        bStroke = true;
		        float absX = Math.abs(trackballX);
		        float absY = Math.abs(trackballY);
		        // The dominant axis decides the action: X rotates the camera by mult*x*|x| (x 0.4
		        // gives 15*0.16 = 2.4), and Y changes the pull-back by 10*y within
		        // 0..maxCueTipOffset.
		        if ( absX > absY) {
		        	float mult = absX <= 0.5f ? 15.0f : 25.0f;
		        	renderer.fCameraRotYIncr += mult * (trackballX * absX);
		        } else {
		        	float y = 10*trackballY;
					if (y < 0 && (cueTipOffset + y < 0))
						this.cueTipOffset = 0;
					else if (y > 0 && (cueTipOffset + y > maxCueTipOffset))
						this.cueTipOffset = maxCueTipOffset;
					else
						this.cueTipOffset += y;
		        }
			} else
				ret = false;
			// The position and aim, with power flag 1 when a stroke is set, go to the server only
			// when the client allows a new request; the final false marks it as not the shot
			// itself.
			if (bSendRequest && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
				gsvrClient.PositionAndShootStriker(
					this.aCoins[nPickedCoin].pos.x,
					this.aCoins[nPickedCoin].pos.y,
					this.strokePt.x - this.aCoins[nPickedCoin].pos.x,
					this.strokePt.y - this.aCoins[nPickedCoin].pos.y,
					this.initOpeningShotAngle,
					this.bStroke ? 1.0f : 0.0f,
					this.getCueSpinAndTilt(),
					this.GetCalledObjects(),
					false
				);
		}
		return ret;
	}

	/**
	 * Hook for the 0 and 1 keys; the base handles nothing.
	 */
	protected boolean HandleKeyCodeTab(int keyCode) {
		return false;
	}
	
	/**
	 * Only on the opening shot while placing or aiming: it rotates the rack by 10 degrees and
	 * wraps past 360, so 355 becomes 5. It marks the rotation for network sync and re-lays the
	 * coins.
	 */
	protected boolean HandleKeyCodeRearrange() {
		boolean ret = false;
		if (bOpeningShot && (State == GameState.ePositionStriker || State == GameState.eShootStriker)) {
			ret = true;
			initOpeningShotAngle += 10;
			if (initOpeningShotAngle > 360)
				initOpeningShotAngle -= 360;
			if (initOpeningShotAngle < 0)
				initOpeningShotAngle = 360 - initOpeningShotAngle;
			netSyncOpeningShot = true;
			ArrangeForOpeningShot();
		}
		return ret;
	}
	
	/**
	 * The base offers only the shoot button; an override can return a richer mode.
	 */
	protected void SetNormalDisplayMode() {
		displayMode = DisplayMode.SHOOTONLY;
	}

	protected boolean HandleShootKeyCode(int keyCode) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_I: {
				this.displayMode = DisplayMode.SHOOTONLY;
				break;
			}
			case KeyEvent.KEYCODE_L: {
				this.displayMode = DisplayMode.SHOOTONLY;
				break;
			}
			case KeyEvent.KEYCODE_PERIOD:
			case KeyEvent.KEYCODE_BUTTON_R2: {
				if (bStroke) {
					this.displayMode = DisplayMode.SHOOTONLY;
					this.autoPlayPointCount = 0;
					dpadState = DPADState.eUnknown;
					nPickedCoin = this.GetStrikerIndex();
					this.SetState(GameState.eBeginStroke);
				} else
					ret = false;
				break;
			}
			default: break;
		}
		return ret;
	}
	
	/**
	 * Key input while placing or aiming; it returns true when the key was used. Spin and tilt
	 * modes take the arrows first, then the d-pad state decides between moving the striker and
	 * aiming. Key repeats enlarge each step.
	 */
	public boolean HandleKeyDown(int keyCode, KeyEvent event, Vector2fFactory fact) {
		boolean ret = false;
		if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			ret = true;
			boolean bSendRequest = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					break;
				// When the board does not consume back, it marks itself exited and returns false
				// so the host handles the key.
				if (!HandleBackKey()) {
					this.boardExited = true;
					ret = false;
				}
				break;
				
			case KeyEvent.KEYCODE_Y:
				return HandleKeyCodeRearrange();
				
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if (this.displayMode == DisplayMode.CUETILT) {
					float ftilt = fCueTilt;
					// Tilt step is 2 degrees times (1 + repeat count): on the fourth repeat (count
					// 3) one event moves 8 degrees.
					float step = 2 * (1+event.getRepeatCount());
					ftilt += (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? step : -step;	// 2 degree per keyrepeat
					ftilt = Math.max(0, Math.min(80, ftilt));
					setCueTiltF(ftilt, true);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					break;
				} else if (this.displayMode == DisplayMode.CUESPIN){
					int x = (this.cueTipAB&0xFF);
					int step = 8*(1+event.getRepeatCount());
					x += (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? step : -step;
					x = Math.max(26, Math.min(230, x));
					setCueTipImpactOffset(this.cueTipAB>>8, x, false);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					break;
				} else if (this.dpadState == DPADState.eShootStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					// Each event moves the pull-back by 5*(1 + repeat); up shortens it, clamped at
					// 0 and at maxCueTipOffset.
					float step = (5* (1+event.getRepeatCount()));
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						step = -step;
					bStroke = true;

					if (step < 0 && (cueTipOffset + step < 0))
						cueTipOffset = 0;
					else if (step > 0 && (cueTipOffset + step > maxCueTipOffset))
						cueTipOffset = maxCueTipOffset;
					else
						cueTipOffset += step;
					
				} else if (this.dpadState == DPADState.ePositionStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					ret = HandleKeyPadPositioning(keyCode, event);
				} else
					ret = false;
				break;
			}
			case KeyEvent.KEYCODE_I:
			case KeyEvent.KEYCODE_L: {
				if (event.getAction() != KeyEvent.ACTION_DOWN || !ret || this.State != GameState.eShootStriker)
					ret = false;
				else
					ret = HandleShootKeyCode(keyCode);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				break;
			}
			case KeyEvent.KEYCODE_PERIOD: {
				if (event.getAction() != KeyEvent.ACTION_DOWN || !ret || this.State != GameState.eShootStriker)
					ret = false;
				else
					ret = HandleShootKeyCode(keyCode);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				break;
			}
			
			// Centre advances through picking, placing and shooting on key-down only; shooting
			// needs some pull-back.
			case KeyEvent.KEYCODE_DPAD_CENTER : {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					break;
				// advance: pick striker -> position it -> aim and shoot
				switch (dpadState) {
				case eUnknown: 
					if (this.State == GameState.ePositionStriker) {
						nPickedCoin = this.GetStrikerIndex();
						dpadState = DPADState.ePositionStriker;
					} else 
						ret = false;
					break;
				case ePositionStriker: {

					this.autoPlayPointCount = 0;
					this.nPickedCoin = this.GetStrikerIndex();
					bStroke = true;
					SetState(GameState.eShootStriker);
					dpadState = DPADState.eShootStriker;
					ballRepositioned = true;
					break;
				}
				
				case eShootStriker : {
					if (this.cueTipOffset > 0.0f) {
						this.autoPlayPointCount = 0;
						dpadState = DPADState.eUnknown;
						nPickedCoin = this.GetStrikerIndex();
						this.SetState(GameState.eBeginStroke);
					}
					break;
				}
				default: 
					ret = false;
					break;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (this.displayMode == DisplayMode.CUESPIN) {
					//	cue tip offset
					int x = (this.cueTipAB>>8);
					int step = 8*(1+event.getRepeatCount());
					x += (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? step : -step;
					x = Math.max(26, Math.min(230, x));
					setCueTipImpactOffset(x, this.cueTipAB&0xFF, true);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				} else if (this.dpadState == DPADState.ePositionStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					ret = HandleKeyPadPositioning(keyCode, event);
					if (ret)
						bSendRequest = true;
				} else if (this.dpadState == DPADState.eShootStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					int presses = 1+event.getRepeatCount();
					// Camera step grows faster than linearly with repeats: 0.1*n*sqrt(n), so n=4
					// gives 0.8 per event.
					float mult = 0.1f * presses * (float)Math.sqrt(presses);
					bStroke = true;
					
					mult *= (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? -1 : 1;
					
					if (this.birdsEyeView)
						birdsEyeViewRot += mult;
					else
						this.renderer.fCameraRotYIncr += mult;
					bSendRequest = true;
				} else
					ret = false;
				// Sideways placement and aiming are mirrored to the server like the trackball
				// path.
				if (bSendRequest && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
					gsvrClient.PositionAndShootStriker(
						this.aCoins[nPickedCoin].pos.x,
						this.aCoins[nPickedCoin].pos.y,
						this.strokePt.x - this.aCoins[nPickedCoin].pos.x,
						this.strokePt.y - this.aCoins[nPickedCoin].pos.y,
						this.initOpeningShotAngle,
						this.bStroke ? 1.0f : 0.0f,
						this.getCueSpinAndTilt(),
						this.GetCalledObjects(),
						false
					);
				
				break;
			}
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1: {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					ret = HandleKeyCodeTab(keyCode);
				else
					ret = false;
				break;
			}
				
			// Explicitly left to the host.
			case KeyEvent.KEYCODE_AT:
				ret = false;
				break;
				
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Moves the picked coin along the direction from StrikerPt2 to StrikerPt1 by trackballX*|x|
	 * times 15 (or 25 when |x| > 0.5). If that overshoots the far end, the coin is placed on that
	 * end. Then it goes through GetBaseLinePosition, and its status shows whether the spot is
	 * legal.
	 */
	boolean HandleTrackBallPositioning(MotionEvent aEvent, int pickedCoin) {
        	float trackballX = (aEvent.getRawX());
		Vector2f dirVector = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
		dirVector.Normalize();
        float absX = Math.abs(trackballX);
        if ( absX <= 0.5f) {
        	dirVector.mulInPlace(trackballX * absX * 15.0f);
        } else {
        	dirVector.mulInPlace(trackballX * absX * 25.0f);
        }
        
		aCoins[pickedCoin].pos.addInPlace(dirVector);
		if (trackballX < 0) {
			if (aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2())
				aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
		} else {
			if (aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2())
				aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
		}
		aCoins[pickedCoin].pos = GetBaseLinePosition(aCoins[pickedCoin].pos);
		aCoins[pickedCoin].eActive = IsStrikerPosValid() ? Coin.Status.Active : Coin.Status.RePosition;
		return true;
	}

    /**
     * Two-phase button test. On press it records the first visible button hit, in the same order
     * it is listed, and sets the halo. On release it fires that button's action only if the
     * release is still inside it, and consumes the release even when it moved off. The list
     * mirrors the visibility rules used when drawing the HUD.
     */
    boolean HUDHitTest(float x, float y, boolean touchReleased)
    {
        // A new press forgets the previous button; a release with no pressed button is not
        // consumed.
        if (!touchReleased) touchedHUD = null;
        else if (touchedHUD == null) return false;

        boolean displayOnlineChatIcon = false;
        if (networkPlay)
        {
            if (gsvrClient != null && gsvrClient.virtualBoard != null &&
                    (Settings.eOnlineChat == Settings.OnlineChat.All || Settings.eOnlineChat == Settings.OnlineChat.Private))
                displayOnlineChatIcon = true;
        }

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
                    if (touchedHUD != aimingBar)
                    {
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

    /**
     * Button positions are bottom-up screen pixels while touches are top-down, so Y is flipped
     * with clientHeight. With height 800, a button at ypos 0 of height 32 takes touch rows
     * strictly between 768 and 800.
     */
    boolean HUDHitTest(HUDObject h, float x, float y)
    {
        if ((x > h.xpos) && (x < (h.xpos + h.width)) &&
                (y < (renderer.clientHeight - h.ypos)) && (y > (renderer.clientHeight - h.ypos - h.height)))
        {
            return true; // hit
        }

        return false;
    }

    /**
     * Keeps the halo only while a drag stays over the pressed button.
     */
    void TestHUDHighlight(float x, float y) {
        isHUDHighlighted = (touchedHUD != null && touchedHUD != aimingBar && HUDHitTest(touchedHUD, x, y));
    }

    /**
     * Lays out buttons in scaled pixels, 32 units square and 36 apart (48 and 54 at scale 1.5).
     * Left-side buttons pack from x 0 in order, skipping disabled ones, and the extras row sits
     * one step up. Menu, shoot, spin and tilt pack leftward from the right edge, the slow-motion
     * button sits in the top-right corner, and the texture rectangles pick atlas cells.
     */
    void InitHUDs()
    {
        float sc = renderer.fContentScaleFactor;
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
        btnOffset = renderer.clientWidth;
        if (Settings.showMenuButton)
        {
            btnOffset -= defBtnScale;
            menuBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
            shootBtn.SetPosBottomUp(btnOffset, defBtnOffset, defBtnScale, 52 * sc);
        }
        else
        {
             // Without a menu button the shoot button takes the bottom-right slot, and leaves it
             // free when swipe shooting hides it.
             btnOffset -= Settings.eShootOption != Settings.ShootOptions.Swipe ? defBtnScale : 0;
             shootBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, 52 * sc);
        }
        btnOffset -= defBtnOffset;
        cueSpinBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        cueSpinBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        btnOffset -= defBtnOffset; cueTiltBtn.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        cueTiltBtnSel.SetPosBottomUp(btnOffset, 0, defBtnScale, defBtnScale);
        onlineIconBtn.SetPosBottomUp(0, 2 * defBtnOffset, defBtnScale, defBtnScale);
        // The aiming bar is centred, at the bottom in landscape and raised two steps in portrait.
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

        // 640 bytes hold 160 floats (20 quads of 8) for positions and again for texcoords; 320
        // bytes hold 160 shorts, enough for the 120 indices.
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
     * Moves the striker along its baseline by 2 + 3*repeat units per event (8 on the third event),
     * clamps overshoot to the end reached, and marks the spot valid or RePosition. Only left and
     * right are handled; other keys return false.
     */
    boolean HandleKeyPadPositioning(int keyCode, KeyEvent event)
    {
        boolean done = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)	// move the striker along its base line
        {
            bStroke = false;
            Vector2f v = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
            v.Normalize();
            float scale = 2 + (event.getRepeatCount() * 3);
            v.mulInPlace(scale);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                aCoins[nPickedCoin].pos.subInPlace(v);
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

            aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);

            aCoins[nPickedCoin].eActive = (IsStrikerPosValid()) ? Coin.Status.Active : Coin.Status.RePosition;
            done = true;
        }
        return done;
    }

    /**
     * Leaves aiming for placement: the picked coin returns to RePosition and the d-pad goes back
     * to placing.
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
     * Back while aiming is consumed and queued as a revert; in any other state it is left to the
     * caller.
     */
    boolean HandleBackKey()
    {
        boolean consumed = true;
        if (State == GameState.eShootStriker) renderer.AddUserCommand(UserCommandType.RevertToReposition);
        else consumed = false;
        return consumed;
    }

    /**
     * Command 2000 puts coin 0 back to placement. Command 2001 starts a replay unless one is
     * running: it saves the live board into aCoinsCopy, restores the stroke-start snapshot and
     * stroke point, and enters eReplayMode; the saved board is put back when the replay ends.
     */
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
                    CopyCoinArray(aCoins, aCoinsCopy, MAXCOINS);
                    CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
                    strokePt.CopyOf(strokePtHistorical);
                    nPickedCoin = nPickedCoinHistorical;
                    bStroke = true;
                    SetState(GameState.eReplayMode);
                    dwLastTick = SystemClock.elapsedRealtime();
                }
            }
            break;
            default: bRet = false; break;
        }
        return bRet;
    }

    /**
     * Central transition: it sets State, then prompts humans (unless hidePrompts) on placing and
     * aiming, sets the action text for coin returns, clears it otherwise, and always refreshes
     * shoot-button visibility. nCurPlayer must index a valid player when entering placing or
     * aiming.
     */
    void SetState(GameState state)
    {
        this.State = state;
        switch (State)
        {
            case ePositionStriker:
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer) SetStatusMsg("定位母棋", 0, true);
                break;
            case eShootStriker:
                if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
                    SetStatusMsg("击打母棋\n\n为了更好地瞄准，点击并拖动球杆或者使用键盘操作", 0, true);
                break;
            case eReplayMode: break;
            case ePositionCoin:
                // The queen text is used only when the single waiting coin is coin 1.
                if (nReposCnt == 1 && aReposCoins[0] == 1) SetActionMsg("皇后棋返回球台", 0);
                else SetActionMsg("棋子返回球台", 0);
                break;
            default: ClearActionMsg(); break;
        }
        ShowHideShootBtn();
    }

   /**
    * Stores the text and posts it to alertHandler as code 3 when very brief or code 2 otherwise,
    * with the colour as arg1; posting errors are ignored.
    */
   void SetStatusMsg(String sMsg, int crMsg){ SetStatusMsg(sMsg, crMsg, false); }

   // msg.what values below are message codes understood by alertHandler
   void SetStatusMsg(String sMsg, int crMsg, boolean veryBrief)
	{
      sStatusMsg = sMsg;
      crStatusMsg = crMsg;
      Message msg = Message.obtain(); if(msg != null) try
      {
			msg.what = veryBrief ? 3 : 2;
			msg.obj = sMsg;
			msg.arg1 = crMsg;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
   };
   /**
    * Only stores the text; the colour argument is not kept.
    */
   void SetActionMsg(String sMsg, int crMsg){ sActionMsg = sMsg; };
   void ClearStatusMsg(){ sStatusMsg = ""; };
   void ClearActionMsg(){ sActionMsg = ""; };

   /**
    * Starts a new board. With switchPlayer and cleared points, the opener is re-chosen; otherwise
    * the opener advances cyclically and teams swap when the opener index is even. With two
    * players, going from opener 0 to 1 unswaps, and from 1 to 0 swaps. Per-board state, frame
    * rates, cue tilt (9 degrees) and centred spin are reset, and team totals survive unless
    * bClearPoints. The result is InitializePlayers' result.
    */
   boolean ResetGame(boolean bClearPoints, boolean switchPlayer)
   {
      if(switchPlayer)
      {
			if(bClearPoints)
			{
				if(GameSelection.opponent == GameSelection.Opponent.Droid)
					nOpeningPlayer = ((((int)(Math.random() * 100.0)) % 3) == 2) ? 0 : -1;
				else nOpeningPlayer = -1;
				teamsSwapped = false;
			}
			else
			{
				if(++nOpeningPlayer >= nNumPlayers)
					nOpeningPlayer = 0;
				teamsSwapped = (nOpeningPlayer & 1) == 0;
			}
      }
      nCurPlayer = nOpeningPlayer;

      bOpeningShot = true;
      bSMReplay = false; bStroke = false;
      nMarshalCnt = 0;
      nPickedCoin = -1; nPickedCoinHistorical = -1;
      nCoinsPocketed = 0;
      dwSlowMotionFPS = 2; dwNormalFPS = 60; dwCurrentFPS = 60;
      slowMotion=false; autoPlayPointCount=0;
      setCueTiltF(9.0f, true);
      setCueTipImpactOffset(128, 128, true);
      UpdateShotClock(-1, false);
      ShowBirdsEyeViewBtn(false);

      for(int i=0; i<3; i++) arrTeams[i].Reset(bClearPoints);

      return InitializePlayers();
   }

   /**
    * Posts code 7 or 8 depending on the elastic-shots setting.
    */
   void DisplayPlayingInstructions()
	{
		alertHandler.sendEmptyMessage(Settings.elasticShots ? 7 : 8);
	};

   /**
    * Acts only on a change: an open board while hidden shows the icon, and a count of 0 while
    * shown hides it. The first showing of this board's life also plays sound 100 and sets arg1 to
    * 1. The message is code 9 with the count as obj.
    */
   void ShowOnlineIcon(int val)
   {
      if( (onlineIconDisplayed && val==0) || (!onlineIconDisplayed && val>0) )
      {
         onlineIconDisplayed = !onlineIconDisplayed;
   		Message msg = Message.obtain(); if(msg != null) try
   		{
				if((val > 0) && !onlineToastDisplayed)
            {
               onlineToastDisplayed = true;
               PlaySound(100, 100);
               msg.arg1 = 1;
   			}

				msg.what = 9;
				msg.obj = val;

				msg.setTarget(alertHandler);
				msg.sendToTarget();
   		} catch (Exception e) {}
      }
   }
	
	/**
	 * Text for the current spin and tilt, or null when the board shows none.
	 */
	protected String GetCueSpinAndTiltText() { return null; };

	/**
	 * Posts the spin/tilt text as code 14, only while aiming and only when there is text.
	 */
	void DisplayCueSpinTilt()
	{
		if(State == GameState.eShootStriker)
		{
			String s = GetCueSpinAndTiltText();
			if( s != null )
			{
				Message msg = Message.obtain();
				if( msg != null ) try
				{
					msg.what = 14;
					msg.obj = s;
					msg.setTarget( alertHandler );
					msg.sendToTarget();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Posts code 25 with no payload.
	 */
	void ShowMenu()
	{
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 25;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
	}

	/**
	 * Posts code 20 with no payload.
	 */
	void ShowJoinNetworkAlert()
	{
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 20;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
	}

   /**
    * Posts code 13 with no payload.
    */
   void ToggleToolsPnl()
   {
   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 13;
   		msg.setTarget(alertHandler);
   		msg.sendToTarget();
   	} catch (Exception e) {}
   }

   /**
    * Marks every chat message seen so the icon stops blinking, then posts code 17.
    */
   void OpenChatWindow()
   {
		if(gsvrClient != null) gsvrClient.chatIconFlashCnt = gsvrClient.chatMsgCount;

   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 17;
   		msg.setTarget(alertHandler);
   		msg.sendToTarget();
   	} catch (Exception e) {}
   }

   /**
    * Posts code 18 with the chat message as obj.
    */
   void ShowChatMessage(GameServerClient.ChatMsg chatMsg)
   {
   	Message msg = Message.obtain(); if(msg != null) try
   	{
			msg.what = 18;
			msg.obj = chatMsg;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
   	} catch (Exception e) {}
   }

   /**
    * Hiding the button also leaves the overhead view; code 16 carries 1 or 0 in arg1.
    */
   void ShowBirdsEyeViewBtn(boolean show)
   {
      if(!show) birdsEyeView = false;

		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 16;
			msg.arg1 = show ? 1 : 0;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}
   };

   /**
    * Shooting widgets exist only while aiming with elastic shots off; displayMode follows that
    * even for a remote player's turn. The message (code 11, with the spin/tilt text if any) shows
    * them only for the local player, and the overhead-view button follows the same self test.
    */
   void ShowHideShootBtn()
   {
      boolean show = (State == GameState.eShootStriker) && !Settings.elasticShots;
      if(!show) displayMode = DisplayMode.NONE;
      else SetNormalDisplayMode();
      boolean self = isSelfPlayer();
      show &= self;
		Message msg = Message.obtain(); if(msg != null) try
		{
			msg.what = 11;
			msg.arg1 = show ? 1 : 0;
			String s = GetCueSpinAndTiltText();
			if(s != null) msg.obj = s;
			msg.setTarget(alertHandler);
			msg.sendToTarget();
		} catch (Exception e) {}

		ShowBirdsEyeViewBtn(self);
   };

   /**
    * Hook for variant data, written after the fixed header and before the arrays; LoadGameExtra
    * must read exactly the same fields in the same order.
    */
   protected void SaveGameExtra(ByteBuffer bb) {}
   protected void LoadGameExtra(ByteBuffer bb) throws Exception {};

   /**
    * Writes the game into a 12000-byte big-endian buffer in a fixed order, then stores only the
    * bytes used in "<game>_<opponent>_last.sav" in private storage. Network games are never saved,
    * and any error quietly abandons the save. Every write here must have a matching read, at the
    * same position, in ResumeGame.
    */
   void SaveGame()
   {
		if(networkPlay) return;
      try
      {
         int i, j;
         ByteBuffer bb = ByteBuffer.allocate( 12000 );
         bb.putShort(fileSaveVer);
      	bb.putInt(GameSelection.opponent.ordinal());
			bb.putInt(useSphericalCoins ? 1 : 0);
         bb.putInt(State.ordinal());
         bb.putInt(bOpeningShot ? 1:0);
         bb.putInt(teamsSwapped ? 1:0);
         bb.putFloat(initOpeningShotAngle);
         bb.putFloat(angleStartX);
         bb.putInt(nNumBreakShots);
         bb.putInt(boardOverType);
         bb.putInt(eQueenStatus.ordinal());
         bb.putInt(GetStrikerIndex());
         bb.putInt(nCoinsPocketed);
         bb.putInt(nReposCnt);
         bb.putInt(nReposIdx);
         bb.putInt(selfPlayer ? 1:0);
         bb.putInt(nPrevPlayer);
         bb.putInt(nOpeningPlayer);
         bb.putInt(nCurPlayer);
         bb.putInt(nNumTeams);
         bb.putInt(nNumPlayers);
         bb.putInt(dpadState.ordinal());
         bb.putInt(nMarshalCnt);
         bb.putInt(exitState.ordinal());
         bb.putFloat(reposIndRot);
         bb.putInt(ballInHand);
         bb.putInt(wallCollBits);
         bb.putInt(firstCollIdx);
         bb.putInt(nPickedCoin);

         SaveGameExtra(bb);

         for(i=0; i<24; i++)
         {
            bb.putInt( aPocketedOrder[i] );
            bb.putInt( aReposCoins[i] );

            bb.putInt( arrMI[i].idx );
            bb.putFloat( arrMI[i].posDest.x );
            bb.putFloat( arrMI[i].posDest.y );
            if( arrMI[i].exitCoinStatus == null ) bb.putInt( -1 );
            else bb.putInt( arrMI[i].exitCoinStatus.ordinal() );
         }

         // Only the active players and teams are written, and ResumeGame reads nNumPlayers and
         // nNumTeams first to know how many follow.
         for(i=0; i<nNumPlayers; i++)
         {
            bb.putInt(arrPlayers[i].bComputer ? 1 : 0);
            bb.putInt(arrPlayers[i].nCoinCnt);
            bb.putInt(arrPlayers[i].nCoinIdx);
            bb.putInt(arrPlayers[i].nTeamIdx);

            bb.putFloat(arrPlayers[i].StrikerPt1.x);
            bb.putFloat(arrPlayers[i].StrikerPt1.y);
            bb.putFloat(arrPlayers[i].StrikerPt2.x);
            bb.putFloat(arrPlayers[i].StrikerPt2.y);
            bb.putFloat(arrPlayers[i].CoinRackIncr.x);
            bb.putFloat(arrPlayers[i].CoinRackIncr.y);
            bb.putFloat(arrPlayers[i].CoinRackPos.x);
            bb.putFloat(arrPlayers[i].CoinRackPos.y);
            bb.putInt(arrPlayers[i].nSkillLevel);

            for(j=0; j<24; j++) bb.putInt( arrPlayers[i].nCoinsArray[j] );
         }

         for(i=0; i<nNumTeams; i++)
         {
            bb.putInt(arrTeams[i].nTotalPoints);
            bb.putInt(arrTeams[i].nCurPoints);
            bb.putInt(arrTeams[i].foulCount);
            bb.putInt(arrTeams[i].inGameCash);
            bb.putInt(arrTeams[i].nCoinCnt);

            if( arrTeams[i].eQueenPocketed == null ) bb.putInt( -1 );
            else bb.putInt( arrTeams[i].eQueenPocketed.ordinal() );
            bb.putInt(arrTeams[i].bOwnCoinPocketed ? 1 : 0);
            bb.putInt(arrTeams[i].framesWon);
            bb.putFloat(arrTeams[i].CoinRackIncr.x);
            bb.putFloat(arrTeams[i].CoinRackIncr.y);
            bb.putFloat(arrTeams[i].CoinRackPos.x);
            bb.putFloat(arrTeams[i].CoinRackPos.y);

            for(j=0; j<24; j++) bb.putInt(arrTeams[i].nCoinsArray[j]);
         }

         for(i=0; i<MAXCOINS; i++)
         {
            bb.putFloat(aCoins[i].pos.x);
            bb.putFloat(aCoins[i].pos.y);
            bb.putFloat(aCoins[i].vel.x);
            bb.putFloat(aCoins[i].vel.y);
            bb.putFloat(aCoins[i].angVel.x);
            bb.putFloat(aCoins[i].angVel.y);
            bb.putFloat(aCoins[i].angVel.z);
            bb.putFloat(aCoins[i].lastContactVel.x);
            bb.putFloat(aCoins[i].lastContactVel.y);
            bb.putFloat(aCoins[i].lastContactVel.z);
            bb.putFloat(aCoins[i].tframeRemain);
            bb.putInt(aCoins[i].isMoving ? 1:0);
            bb.putInt(aCoins[i].isSlipping ? 1:0);
            bb.putInt(aCoins[i].impact ? 1:0);
            bb.putInt(aCoins[i].eActive.ordinal());
            bb.putFloat(aCoins[i].curBaseY);
            for(j=0; j<16; j++) bb.putFloat(aCoins[i].curRotMatrix[j]);
         }

         // position() is the number of bytes written; clearing rewinds to 0 so get copies them
         // from the start.
         int pos = bb.position(); ((Buffer) bb).clear();
         String fname = String.format("%s_%s_last.sav", getGameName(), GameSelection.opponent.name());
         FileOutputStream fos = context.openFileOutput(fname, Context.MODE_PRIVATE);
         byte[] bytes = new byte[pos];
         bb.get(bytes, 0, pos);
         fos.write(bytes); fos.close();
      } catch (Exception e) { }
   }

   protected String getGameName(){ return getClass().getSimpleName(); }

   /**
    * Reads the file written by SaveGame for the current game and opponent, field by field in the
    * same order, and returns true only if every step succeeds. A version mismatch or short data
    * throws and is swallowed, giving false. The opponent type stored in the file replaces
    * GameSelection.opponent.
    */
   protected boolean ResumeGame()
   {
		boolean resumed = false;
   	try
		{
			String fname = String.format("%s_%s_last.sav", getGameName(), GameSelection.opponent.name());
			FileInputStream fis = context.openFileInput(fname);
			byte[] bytes = new byte[12000];
			fis.read(bytes);
			ByteBuffer bb = ByteBuffer.wrap(bytes);

			// The first short must equal fileSaveVer, or the file is rejected.
			if(fileSaveVer != bb.getShort()) throw new Exception(); //ver

			int i, j;
			GameSelection.opponent = GameSelection.Opponent.values()[ bb.getInt() ];
			useSphericalCoins = bb.getInt() == 1;
			State = GameState.values()[ bb.getInt() ];
			bOpeningShot = bb.getInt() == 1;
			teamsSwapped = bb.getInt() == 1;
			initOpeningShotAngle = bb.getFloat();
			angleStartX = bb.getFloat();
			nNumBreakShots = bb.getInt();
			boardOverType = bb.getInt();
			eQueenStatus = QueenStatus.values()[ bb.getInt() ];
			SetStrikerIndex(bb.getInt());
			nCoinsPocketed = bb.getInt();
			nReposCnt = bb.getInt();
			nReposIdx = bb.getInt();
			selfPlayer = bb.getInt() == 1;
			nPrevPlayer = bb.getInt();
			nOpeningPlayer = bb.getInt();
			nCurPlayer = bb.getInt();
			nNumTeams = bb.getInt();
			nNumPlayers = bb.getInt();
			dpadState = DPADState.values()[ bb.getInt() ];
			nMarshalCnt = bb.getInt();
			exitState = GameState.values()[ bb.getInt() ];
			reposIndRot = bb.getFloat();
			ballInHand = bb.getInt();
			wallCollBits = bb.getInt();
			firstCollIdx = bb.getInt();
			nPickedCoin = bb.getInt();

			LoadGameExtra(bb);

			for(i=0; i<24; i++)
			{
				aPocketedOrder[i] = bb.getInt();
				aReposCoins[i] = bb.getInt();

				arrMI[i].idx = bb.getInt();
				arrMI[i].posDest.x = bb.getFloat();
				arrMI[i].posDest.y = bb.getFloat();
				int val = bb.getInt();
				arrMI[i].exitCoinStatus = (val<0) ? null : Coin.Status.values()[val];
			}

			for(i=0; i<nNumPlayers; i++)
			{
				arrPlayers[i].bComputer = bb.getInt() == 1;
				arrPlayers[i].nCoinCnt = bb.getInt();
				arrPlayers[i].nCoinIdx = bb.getInt();
				arrPlayers[i].nTeamIdx = bb.getInt();

				arrPlayers[i].StrikerPt1.x = bb.getFloat();
				arrPlayers[i].StrikerPt1.y = bb.getFloat();
				arrPlayers[i].StrikerPt2.x = bb.getFloat();
				arrPlayers[i].StrikerPt2.y = bb.getFloat();
				arrPlayers[i].CoinRackIncr.x = bb.getFloat();
				arrPlayers[i].CoinRackIncr.y = bb.getFloat();
				arrPlayers[i].CoinRackPos.x = bb.getFloat();
				arrPlayers[i].CoinRackPos.y = bb.getFloat();
				arrPlayers[i].nSkillLevel = bb.getInt();

				for(j=0; j<24; j++) arrPlayers[i].nCoinsArray[j] = bb.getInt();
			}

			for(i=0; i<nNumTeams; i++)
			{
				arrTeams[i].nTotalPoints = bb.getInt();
				arrTeams[i].nCurPoints = bb.getInt();
				arrTeams[i].foulCount = bb.getInt();
				arrTeams[i].inGameCash = bb.getInt();
				arrTeams[i].nCoinCnt = bb.getInt();

				int val = bb.getInt();
				// Team queen state uses the per-team QUEEN_STATUS enum, not the board-wide
				// QueenStatus.
				arrTeams[i].eQueenPocketed = (val<0) ? null : QUEEN_STATUS.values()[val];
				arrTeams[i].bOwnCoinPocketed = bb.getInt() == 1;
				arrTeams[i].framesWon = bb.getInt();
				arrTeams[i].CoinRackIncr.x = bb.getFloat();
				arrTeams[i].CoinRackIncr.y = bb.getFloat();
				arrTeams[i].CoinRackPos.x = bb.getFloat();
				arrTeams[i].CoinRackPos.y = bb.getFloat();

				for(j=0; j<24; j++) arrTeams[i].nCoinsArray[j] = bb.getInt();
			}

			for(i=0; i<MAXCOINS; i++)
			{
				aCoins[i].pos.x = bb.getFloat();
				aCoins[i].pos.y = bb.getFloat();
				aCoins[i].vel.x = bb.getFloat();
				aCoins[i].vel.y = bb.getFloat();
				aCoins[i].angVel.x = bb.getFloat();
				aCoins[i].angVel.y = bb.getFloat();
				aCoins[i].angVel.z = bb.getFloat();
				aCoins[i].lastContactVel.x = bb.getFloat();
				aCoins[i].lastContactVel.y = bb.getFloat();
				aCoins[i].lastContactVel.z = bb.getFloat();
				aCoins[i].tframeRemain = bb.getFloat();
				aCoins[i].isMoving = bb.getInt() == 1;
				aCoins[i].isSlipping = bb.getInt() == 1;
				aCoins[i].impact = bb.getInt() == 1;
				aCoins[i].eActive = Coin.Status.values()[ bb.getInt() ];
				aCoins[i].curBaseY = bb.getFloat();
				for(j=0; j<16; j++) aCoins[i].curRotMatrix[j] = bb.getFloat();
			}

			InitPlayerNames();
			UpdateScorePanel();

			// The computed autoplay stroke is not saved, so a game saved mid-autoplay restarts the
			// computation; a board-over pause resumes as eBoardOverResumed so the message is
			// posted again after a short wait.
			if(State == GameState.eAutoPlayDoneComputing ||
				State == GameState.eAutoPlayDoneMarshaling ||
				State == GameState.eAutoPlayAnimateStroke)
			{
				State = GameState.eAutoPlayBegin;
				autoPlayPointCount = 0;
			}
			else if(State == GameState.eAwaitingUserInput)
				State = GameState.eBoardOverResumed;
			
			// State was set directly above, so the widgets, camera target and view are refreshed
			// here.
			ShowHideShootBtn();
			SetNextCameraTarget();
			ChooseDisplayView();
			resumed = true;
		} catch (Exception e) { }

		return resumed;
	}

   void AssignNextPlayer(){ AssignNextPlayer(false); }

	/**
	 * True when online chat is allowed (all, or private on a private board) and the touch falls in
	 * the chat square at the right edge.
	 */
	boolean IsChatIconTapped(float x, float y) {
		return
			(networkPlay
			&& (Settings.eOnlineChat == Settings.OnlineChat.All
				|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private))
			&& x >= renderer.clientWidth-chatBtnW && x < renderer.clientWidth
			&& y >= chatBtnY && y < chatBtnY + chatBtnW);
	}
	
	/**
	 * Draw order is board, border, then coins, each skippable by its flag.
	 */
	void RenderMainElements() {
		if (drawBoard) RenderBoard();
		if(drawBorder) RenderBorder(false);
		if (drawCoins) DrawCoins(false);
	}
	
	void Render3DOverlays(long ticks) {
		// Nothing to draw by default; subclasses may override
	}

	/**
	 * Packs every visible HUD button into one vertex/texcoord/index batch from the atlas in
	 * textureIDs[2] and draws it in a single call, with a second additive pass for the highlight
	 * halo. The visibility rules match HUDHitTest's list.
	 */
	void RenderOverlays(long ticks) {

		float scale = renderer.fContentScaleFactor;

		float hudTex = 32 * scale;
		
		int i, j;
		boolean showChatIcon = false;

		// Check if Network Chat should be displayed
		if (networkPlay
			&& gsvrClient != null
			&& gsvrClient.virtualBoard != null
			&& (Settings.eOnlineChat == Settings.OnlineChat.All
				|| Settings.eOnlineChat == Settings.OnlineChat.Private)) {

			// With unread chat, the icon is hidden once more than 500 ms have passed since the
			// overlay tick was last moved; since that tick moves about every second, the icon
			// blinks.
			if (gsvrClient.chatMsgCount > gsvrClient.chatIconFlashCnt
					&& (ticks - dwLastOverlayTick) > 500) {
				showChatIcon = false;
			} else {
				showChatIcon = true;
			}
		}

		if (showChatIcon) {
			// The chat icon sits 5 scaled pixels below the right score panel, against the right
			// edge.
			float dy = (ScorePanelRight != null ? ScorePanelRight.getHeight() : 0) + 5*scale;
			chatIcon.SetPosBottomUp(
			renderer.clientWidth - chatIcon.width,
			renderer.clientHeight - dy - hudTex,
			hudTex, hudTex);
		}

		j = 0; // index into the arrays to append verts
		float[] verts = vertsHUD;
		float[] texCoords = texCoordsHUD;

		if(Settings.showMenuButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = menuBtn.verts[i];
				texCoords[j + i] = menuBtn.texCoords[i];
			}
			j += 8;
		}
		if(Settings.showZoomButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((isZooming) ? zoomInBtnSel.verts[i] : zoomInBtn.verts[i]);
				texCoords[j + i] = ((isZooming) ? zoomInBtnSel.texCoords[i] : zoomInBtn.texCoords[i]);


			}
			j += 8;
		}
		if(Settings.showExtrasButton) {
			if(extraButtonsDisplayed) {
				// Extras menu expanded
				for (i = 0; i < 8; i++) {
					verts[j + i] = extrasBtnSel.verts[i];
					texCoords[j + i] = extrasBtnSel.texCoords[i];
				}
				j += 8;

				for (i = 0; i < 8; i++) {
					verts[j + i] = brightnessBtn.verts[i];
					texCoords[j + i] = brightnessBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = tableColorsBtn.verts[i];
					texCoords[j + i] = tableColorsBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = tableBordersBtn.verts[i];
					texCoords[j + i] = tableBordersBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = sceneryBtn.verts[i];
					texCoords[j + i] = sceneryBtn.texCoords[i];
				}
				j += 8;
			} else {
				for (i = 0; i < 8; i++) {
					verts[j + i] = extrasBtn.verts[i];
					texCoords[j + i] = extrasBtn.texCoords[i];
				}
				j += 8;
			}
		}
		for (i = 0; i < 8; i++) {
			verts[j + i] = (birdsEyeView ? birdsEyeViewBtnSel.verts[i] : birdsEyeViewBtn.verts[i]);
			texCoords[j + i] = (birdsEyeView ? birdsEyeViewBtnSel.texCoords[i] : birdsEyeViewBtn.texCoords[i]);
		}
		j += 8;
		if(Settings.enablePanMode && renderer.supportsMultiTouch) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = (renderer.panModeEnabled ? panModeBtnSel.verts[i] : panModeBtn.verts[i]);
				texCoords[j + i] = (renderer.panModeEnabled ? panModeBtnSel.texCoords[i] : panModeBtn.texCoords[i]);
			}
			j += 8;
		}
		if(displayMode != DisplayMode.NONE && Settings.eShootOption!=Settings.ShootOptions.Swipe) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = shootBtn.verts[i];
				texCoords[j + i] = shootBtn.texCoords[i];
			}
			j += 8;
		}
		if(displayMode != DisplayMode.NONE && displayMode != DisplayMode.SHOOTONLY) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((displayMode==DisplayMode.CUESPIN) ?
						cueSpinBtnSel.verts[i] : cueSpinBtn.verts[i]);
				texCoords[j + i] = ((displayMode==DisplayMode.CUESPIN) ?
						cueSpinBtnSel.texCoords[i] : cueSpinBtn.texCoords[i]);
			}
			j += 8;
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((displayMode==DisplayMode.CUETILT) ?
						cueTiltBtnSel.verts[i] : cueTiltBtn.verts[i]);
				texCoords[j + i] = ((displayMode==DisplayMode.CUETILT) ?
						cueTiltBtnSel.texCoords[i] : cueTiltBtn.texCoords[i]);
			}
			j += 8;
				
		}
		// Display online icon
		if(onlineIconDisplayed) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = onlineIconBtn.verts[i];
				texCoords[j + i] = onlineIconBtn.texCoords[i];
			}
			j += 8;
		}
		
		if (birdsEyeView && State == GameState.eShootStriker) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = aimingBar.verts[i];
				texCoords[j + i] = aimingBar.texCoords[i];
			}
			j += 8;
		}

		// Display chat icon if necessary
		if (showChatIcon) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = chatIcon.verts[i];
				texCoords[j + i] = chatIcon.texCoords[i];
			}
			j += 8;
		}
		
		if(displayShowMotionButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = slowMotion ? slowMotionBtnSel.verts[i] : slowMotionBtn.verts[i];
				texCoords[j + i] = slowMotion ? slowMotionBtnSel.texCoords[i] : slowMotionBtn.texCoords[i];
			}
			j += 8;
		}
		
		// Each visible button added 8 floats, so j/8 is the number of quads drawn.
		int numQuads = j / 8;

		// Prepare faces: two triangles per quad
		int h = 0, k = 0;
		short[] faces = facesHUD;
		// Each button's vertices are bottom-left, bottom-right, top-left, top-right, so indices
		// (k, k+1, k+2) and (k+2, k+1, k+3) cover it with two triangles.
		for (i = 0; i < numQuads; i++) {
			k = i * 4;

			faces[h] = (short) (k);
			faces[h + 4] = (short) (k + 1);
			faces[h + 1] = (short) (k + 1);
			faces[h + 3] = (short) (k + 2);
			faces[h + 2] = (short) (k + 2);
			faces[h + 5] = (short) (k + 3);
			h += 6;
		}

		// The whole arrays are uploaded, stale tail included; the draw count of numQuads*6 keeps
		// leftovers from being drawn.
		vertsHUDBuf.rewind();
		vertsHUDBuf.put(vertsHUD, 0, vertsHUD.length);
		vertsHUDBuf.rewind();
		texCoordsHUDBuf.rewind();
		texCoordsHUDBuf.put(texCoordsHUD, 0, texCoordsHUD.length);
		texCoordsHUDBuf.rewind();
		facesHUDBuf.rewind();
		facesHUDBuf.put(faces, 0, faces.length);
		facesHUDBuf.rewind();

		// Update and render overlay buffers
		if(Settings.usingGLES2) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			// White colour and a unit texture transform (scale 1, offset 0) so atlas coordinates
			// are used as given.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertsHUDBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsHUDBuf);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, numQuads * 6, GLES20.GL_UNSIGNED_SHORT, facesHUDBuf);

			// Repeat (just once) for the HUD object to be highlighted
			if(isHUDHighlighted) {
				vertsHUDBuf.rewind();
				vertsHUDBuf.put(highlightedHUD.verts, 0, highlightedHUD.verts.length);
				vertsHUDBuf.rewind();
				texCoordsHUDBuf.rewind();
				texCoordsHUDBuf.put(highlightedHUD.texCoords, 0, highlightedHUD.texCoords.length);
				texCoordsHUDBuf.rewind();

				short[] hlFaces = new short [6];
				hlFaces[1] = 1; hlFaces[2] = 2; hlFaces[3] = 2; hlFaces[4] = 1; hlFaces[5] = 3;
				facesHUDBuf.rewind();
				facesHUDBuf.put(hlFaces, 0, hlFaces.length);
				facesHUDBuf.rewind();

				GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertsHUDBuf);
				GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsHUDBuf);

				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, facesHUDBuf);
			}
			GLES20.glDisable(GLES20.GL_BLEND);
		} else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsHUDBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);

			// Reset the modelview and texture matrices
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glDrawElements(GL10.GL_TRIANGLES, numQuads * 6, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);

			// Repeat (just once) for the HUD object to be highlighted
			if(isHUDHighlighted) {
				vertsHUDBuf.rewind();
				vertsHUDBuf.put(highlightedHUD.verts, 0, highlightedHUD.verts.length);
				vertsHUDBuf.rewind();
				texCoordsHUDBuf.rewind();
				texCoordsHUDBuf.put(highlightedHUD.texCoords, 0, highlightedHUD.texCoords.length);
				texCoordsHUDBuf.rewind();

				short[] hlFaces = new short [6];
				hlFaces[1] = 1; hlFaces[2] = 2; hlFaces[3] = 2; hlFaces[4] = 1; hlFaces[5] = 3;
				facesHUDBuf.rewind();
				facesHUDBuf.put(hlFaces, 0, hlFaces.length);
				facesHUDBuf.rewind();

				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsHUDBuf);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);

				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
				// The GL10 halo changes the texture environment only for its draw and restores
				// MODULATE afterwards.
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_SRC_COLOR);

				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			}
			gl.glDisable(GL10.GL_BLEND);
		}

		// Moves the blink phase forward about once a second.
		if (ticks - dwLastOverlayTick > 1000) {
			// Reset the tick count roughly after a whole second has passed
			dwLastOverlayTick = ticks;
		}


		LeftBtnsHeight = (int)(40 * renderer.fContentScaleFactor);
	}
	
	/**
	 * Draws the preview as a strip of trajFrames+1 points (the start plus one per frame). The
	 * object-coin guide is added only for the object-line modes and only when the preview hits a
	 * coin. In ES2 the line colour goes through color2Uniform with colorUniform zeroed, and both
	 * uniforms and the texcoord attribute are restored afterwards.
	 */
	void RenderTrajectory() {
		
		int pickedCoin = nPickedCoin;

		if (bStroke
			&& pickedCoin != -1
			&& trajFrames > 0) {

			if(Settings.usingGLES2) {
				GLES20.glLineWidth(2);
				GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
				GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.8f, 0.8f, 0.8f, 1);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

				GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute,
					3, GLES20.GL_FLOAT,
					false, 0, trajPts1);
				GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, trajFrames + 1);

				if ((Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjShort
					|| Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong)
					&& nStrokeCollCoin != -1) {

					// Display collision vectors
					GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.9f, 0.8f, 0.1f, 1);
					GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute,
						3, GLES20.GL_FLOAT,
						false, 0, trajPts2);
					GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 2);
				}

				GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
				GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
			} else {
				gl.glLineWidth(2);
				gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
				gl.glColor4f(0.8f, 0.8f, 0.8f, 1);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts1);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, trajFrames + 1);
				gl.glEnable(GL10.GL_TEXTURE_2D);

				if ((Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjShort
					|| Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong)
					&& nStrokeCollCoin != -1) {

					// Display collision vectors
					gl.glColor4f(0.9f, 0.8f, 0.1f, 1);
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts2);
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
					gl.glEnable(GL10.GL_TEXTURE_2D);
				}

				gl.glColor4f(1, 1, 1, 1);
			}
		}
	}
	
	/**
	 * True only while a joined server board is in an active status, not waiting, abandoned,
	 * rejected or unknown.
	 */
	boolean IsPlayingNetworkOpponent() {
		return networkPlay
			&& gsvrClient != null
			&& gsvrClient.virtualBoard != null
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.Waiting
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.BoardAbandoned
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.InviteRejected
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.Unknown;
	}

	/**
	 * Called each frame with startTick true, but it does work only once a second. The first call
	 * records the start; from 20 s on, it posts the seconds left (30 s elapsed shows 50), and at
	 * 80 s it marks the shot timed out and fires it. Calling with startTick false restarts the
	 * clock and posts -1.
	 */
	void UpdateShotClock(long curTick, boolean startTick) {
		
		boolean update = false;
		int val = -1;
		
		if(startTick) {
			// Check the shot clock once per second
			if(curTick - shotLastTick >= 1000) {
				
				if(shotBeginTick == 0)
					shotBeginTick = curTick;
				
				shotLastTick = curTick;
				
				// The cast applies to the millisecond difference before the division, so this is
				// whole seconds elapsed.
				int l = (int)(curTick - shotBeginTick) / 1000;
				// Show the countdown after 20 seconds
				if(l >= 20) {
					update = true;
					val = shotWaitMax - l;
					if(val <= 0) {
						val = -1;
						shotTimedOut = true;
						// Shoot striker automatically
						nPickedCoin = GetStrikerIndex();
						SetState(GameState.eBeginStroke);
						PlaySound(101, 100);
					}
				}
			}
		}
		else {
			update = true;
			shotBeginTick = 0;
		}
		
		// Notify the alert handler if available
		if(update) {
			Message msg = Message.obtain();
			
			if(msg != null) {
				try {
					msg.what = 12;
					msg.arg1 = val;
					msg.setTarget(alertHandler);
					msg.sendToTarget();
				}
				catch(Exception e) {
				}
			}
		}
	}
	
	/**
	 * Tells the server whether this player accepts chat: always with "All", and with "Private"
	 * only on a private board.
	 */
	void NotifyChatAvailability() {
		if(networkPlay && gsvrClient != null && gsvrClient.myPlayerID >= 0) {
			boolean enable = false;
			if(Settings.eOnlineChat == Settings.OnlineChat.All
				|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private)) {
				enable = true;
			}
			gsvrClient.EnableChat(enable);
		}
	}

	// Render all the elements of the board.
    void Render(long dwCurrentTick)
    {
    	// Code 99 is posted once a minute; the first call only starts the timer.
    	if (dwCurrentTick - dwLastNotifTick > 60 * 1000)
    	{
			if (dwLastNotifTick > 0)
			{
				Message msg = Message.obtain();
				if (msg != null)
				{
					try
					{
						msg.what = 99;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
			       	} 
					catch(Exception ex)
					{}
				}
			}
			dwLastNotifTick = dwCurrentTick;
    	}
    	
    	// Settings changed elsewhere are applied here, together with a HUD re-layout. A new
    	// aiming-line mode is refused during network play, and the stored mode stays different so
    	// the refusal repeats on each later change.
    	if (Settings.settingsModified)
    	{
    		ApplyModifiedSettings();
    		InitHUDs();
    		
    		if (Settings.eCurrentCollisionVector != Settings.eCollisionVector)
    		{
    			if (!networkPlay)
    				Settings.eCurrentCollisionVector = Settings.eCollisionVector;
    			else
    				SetStatusMsg("网络对战时无法切换瞄准线", 1);
    		}
    		
    		Settings.settingsModified = false;
    	}
    	if (Settings.notifyChatAvailability)
    	{
    		NotifyChatAvailability();
    		Settings.notifyChatAvailability = false;
    	}
    	
    	tc = slowMotion ? 0.2f : 1.0f;
    	
    	// While a flick is being sampled, a release (cue back to 0 after being pulled) with
    	// average acceleration above 0.2 fires the stroke. Power = maxCuePower * min(5, acc) *
    	// maxCueTipOffset / 5; an acceleration of 2.5 gives 1.2*2.5*100/5 = 60.
    	if (cueStickAccel.IsEnabled() && cueStickAccel.AddSample(cueTipOffset) && cueStickAccel.aveAcc > 0.2f)
    	{
    		swipeToShootPower = (maxCuePower * Math.min(5.0f, cueStickAccel.aveAcc) * maxCueTipOffset) / 5.0f;
    		SetState(GameState.eBeginStroke);
    		cueStickAccel.StopSampling();
    	}
    	
    	////////////////////////
    
        RenderMainElements();
        int stkrIdx = GetStrikerIndex();
        if (Settings.usingGLES2)
        {
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);
        	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    		
    		// The placement marker is a quad twice the striker's radius, centred on the striker
    		// and spun about Y, using one atlas cell selected by the texture transform.
    		if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition)
    		{
    			float sc = 2 * aCoins[stkrIdx].GetRadius();

    			Shaders.pushModelView();
    			MatrixF.translateM(Shaders.mvMatrix.f, aCoins[stkrIdx].pos.x, 
    					aCoins[stkrIdx].boardBaseY + aCoins[stkrIdx].centerOffset, aCoins[stkrIdx].pos.y);
    			MatrixF.scaleM(Shaders.mvMatrix.f, sc, sc, sc);
    			Matrix.rotateM(Shaders.mvMatrix.f, 0, reposIndRot, 0, 1, 0);
    			reposIndRot += 1.0f;
    			reposIndRot %= 360;
    			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.48f, 0.24f, 0.51f, 0.005f);
        		Shaders.SetSceneMatrixUniforms();
    			reposIndicator.RenderES2(0, false);
    			Shaders.popModelView();
    		}
    		if (playerIndicator != null)
    		{
    			Shaders.SetSceneMatrixUniforms();
        		GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.24609375f, 0.123046875f, 
        				0.25195312f, 0.25097656f);
        		playerIndicator.RenderES2(0, false);
    		}
        }
        else
        {
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);
	    	if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition)
	    	{
	    		float sc = 2 * aCoins[stkrIdx].GetRadius();
	    		
	    		gl.glPushMatrix();
	    		gl.glTranslatef(aCoins[stkrIdx].pos.x, aCoins[stkrIdx].boardBaseY + aCoins[stkrIdx].centerOffset, 
	    				aCoins[stkrIdx].pos.y);
	    		gl.glScalef(sc, sc, sc);
	    		gl.glRotatef(reposIndRot, 0, 1, 0);
	    		reposIndRot += 1.0f;
	    		reposIndRot %= 360;
	    		gl.glMatrixMode(GL10.GL_TEXTURE);
	    		gl.glLoadIdentity();
		    	gl.glTranslatef(0.51f, 0.005f, 0.0f);
		    	gl.glScalef(0.48f, 0.24f, 1.0f);
		    	reposIndicator.Render(gl, 0, false);
		    	gl.glLoadIdentity();
		    	gl.glTranslatef(0.0f, 0.0f, 0.0f);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	    		gl.glPopMatrix();
	    	}
	    	if (playerIndicator != null)
	    	{
	    		gl.glMatrixMode(GL10.GL_TEXTURE);
	    		gl.glLoadIdentity();
		    	gl.glTranslatef(0.25195312f, 0.25097656f, 0.0f);
		    	gl.glScalef(0.24609375f, 0.123046875f, 1.0f);
		    	playerIndicator.Render(gl, 0, false);
		    	gl.glLoadIdentity();
		    	gl.glTranslatef(0.0f, 0.0f, 0.0f);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	    	}
        }
    	// While coin moves are queued, only one move step runs per frame; physics, network sync
    	// and state handling wait until the stack is empty.
    	if (nMarshalCnt > 0)
    	{
    		MarshalCoins(exitState);
    	}
    	else
    	{
    		if (Settings.eCurrentCollisionVector != Settings.CollisionVector.None)
    			RenderTrajectory();
    		
    		UpdateCoins(dwCurrentTick);
    		
    		// Offline, the client polls the server for open boards when allowed and shows or hides
    		// the online icon; otherwise any polling client is closed.
    		if (!networkPlay)
    		{
    			if (GameSelection.AllowNetworkPlay() && Settings.pollOnlinePlayers)
    			{
    				if (gsvrClient == null)
    					gsvrClient = new GameServerClient(0);
    				if (gsvrClient.okToPollOnlinePlayers(Settings.pollInterval))
    				{
    					gsvrClient.PeekAvailableBoards(GetGameSvrBoardType());
    					ShowOnlineIcon(gsvrClient.boardsAvailable);
    				}
    			}
    			else
    			{
    				if (gsvrClient != null)
    					ShowOnlineIcon(0);
    				CloseGameServerClient();
    			}
    		}
    		
        	switch (State)
        	{
        	case ePositionStriker:
        		if (GameSelection.opponent == GameSelection.Opponent.Network)
        			UpdateShotClock(dwCurrentTick, true);
        		break;
        	
        	case eShootStriker:
        		if (GameSelection.opponent == GameSelection.Opponent.Network)
        			UpdateShotClock(dwCurrentTick, true);
        		CalculateTrajectory();
        		break;
        		
        	// Before the shot, a flick rebuilds strokePt at distance swipeToShootPower behind the
        	// striker along the camera-rotated aim. The board is then snapshotted for replay and
        	// undo, and in network play the final shot goes to the server, with power -1 when the
        	// clock ran out.
        	case eBeginStroke:
        		if (ConfirmBeginStroke())
        		{
	        		if (selfPlayer && swipeToShootPower != INVALID_SWIPE_POWER)
	        		{
	        			Vector2f vToHole = vector2fFactory.Fetch();
	        			trajStartPos.sub(cueTarget, vToHole);
	        			vToHole.Rotate2DInPlace(Utils.DegToRad(birdsEyeView?birdsEyeViewRot:renderer.fCameraRotY));
	        			vToHole.Normalize();
	        			vector2fFactory.Release(1);
	        			strokePt.x = trajStartPos.x - swipeToShootPower * vToHole.x;
	        			strokePt.y = trajStartPos.y - swipeToShootPower * vToHole.y;
	        			
	        			swipeToShootPower = INVALID_SWIPE_POWER;
	        		}
	        		netSyncOpeningShot = false;
	        		netSyncPositionOrShoot = false;
	        		if (State != GameState.eReplayMode)
	        		{
	        			CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        			strokePtHistorical.CopyOf(strokePt);
	        			nPickedCoinHistorical = nPickedCoin;
	        		}
	        		lastShotAimingLine = getCollVec();
	        		if (networkPlay && gsvrClient != null)
	        		{
	        			gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
	        					strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
	        					initOpeningShotAngle, shotTimedOut?-1.0f:1.0f, getCueSpinAndTilt(), 
	        					GetCalledObjects(), true);
	        		}
	        		BeginStroke();
        		}
        		break;
        		
        	// Analysis waits one second after coins stop; in network play the client thread,
        	// paused by BeginStroke, resumes and the stroke is reported complete.
        	case eStrokeFinished:
        		dwCurrentFPS = dwNormalFPS;
        		if (dwCurrentTick - dwLastTick > 1000)
        		{
        			AnalyzeStrokeOutcome();
        			if (networkPlay && gsvrClient != null)
        			{
        				gsvrClient.ResumeThread();
        				gsvrClient.StrokeCompleted();
        			}
        		}
        		break;
        		
        	// Moves to eAwaitingUserInput first so later frames do not repeat this, then blocks
        	// the calling thread for 2 s (0.5 s when resumed from a save). It then posts code 6
        	// for game over or 4 for board over, with the board as obj and boardOverType as arg1.
        	case eBoardOver:
        	case eGameOver:
        	case eBoardOverResumed:
        		{
            		UpdateScorePanel();
            		boolean gameOver = State == GameState.eGameOver;
            		int sleepTime = State == GameState.eBoardOverResumed ? 500 : 2000;
            		SetState(GameState.eAwaitingUserInput);
            		try {
            			Thread.sleep(sleepTime);
            		} catch (InterruptedException e) {}
            		Message msg = Message.obtain();
            		if (msg != null)
            		{
            			try
            			{
                			msg.what = gameOver ? 6 : 4;
                			msg.obj = this;
                			msg.arg1 = boardOverType;
                			msg.setTarget(alertHandler);
                			msg.sendToTarget();
            			} 
            			catch(Exception ex)
            			{}
            		}
        		}
        		break;
        		
        	// After one second the stored stroke is replayed at the slow frame rate; BeginStroke
        	// moves State on, so this runs once.
        	case eReplayMode:
        		if (dwCurrentTick - dwLastTick > 1000)
        		{
        			dwCurrentFPS = dwSlowMotionFPS;
        			BeginStroke();
        		}
        		break;
        		
        	// Pauses the calling thread one second, then queues one due coin's move back to the
        	// board; the next frames animate it before this state runs again.
        	case ePositionCoin:
        		try {
        			Thread.sleep(1000);
        		} catch (InterruptedException e) {}
        		ReturnDuesToBoard();
        		break;
        		
        	case eUpdateScores:
	            SetState(UpdateScores());
	            break;
	            
	        // Keeps the client polling every 500 ms and joins a board when not yet joined. Once
	        // this device has a seat, it follows the server board: waiting, start of play, the
	        // opponent's aiming, shots, abandonment, completion and concession.
	        case eNetworkPlayerActive:
	        	if (networkPlay)
	        	{
	        		if (gsvrClient == null)
	        			gsvrClient = new GameServerClient(500);
	        		if (gsvrClient.threadPollingInterval == 0)
	        		{
	        			gsvrClient.threadPollingInterval = 500;
	        			gsvrClient.NotifyQueue();
	        		}
	        		if (gsvrClient.syncState == GameServerClient.SyncState.FailedToJoin ||
	        		    	gsvrClient.syncState == GameServerClient.SyncState.NotJoined)
	        		{
	        			optimumViewInitialized = false;
	        			gsvrClient.JoinVirtualBoard(GameSelection.joinPvt?GameSelection.privateBoardId:"", 
	        					GetGameSvrBoardType(), GameSelection.yourName, rackConfig);
	        		}
	        		else if (gsvrClient.virtualBoard != null && gsvrClient.myPlayerID >= 0)
	        		{
	        			if (!optimumViewInitialized)
	        			{
	        				initOptimumView(gsvrClient.myPlayerID);
	        				ChooseDisplayView();
	        			}
	        			switch (gsvrClient.virtualBoard.status)
	        			{
	        			// The waiting notice is shown only the first time.
	        			case Waiting:
	        				if (netWaitState == NetWaitState.UNKNOWN)
	        				{
	        					String s = String.format("您的玩家 id 名是 [%s]\n\n等待在线玩家加入...",
	        							gsvrClient.virtualBoard.players[gsvrClient.myPlayerID].name);
	        					SetStatusMsg(s, 0);
	        					netWaitState = NetWaitState.WAIT_FOR_OPPONENT;
	        					SetScorePanelText("等待在线玩家...", "", -1, -1);
	        					UpdateShotClock(-1, false);
	        				}
	        				break;
	        				
	        			// The joining player (seat 1) takes settings from the host's version
	        			// string. Its second character selects the aiming line (an unknown letter
	        			// gives CueLong), and its third the table size 7, 8 or 9. Bad data is
	        			// ignored.
	        			case ReadyToPlay:
	        				if (netWaitState == NetWaitState.UNKNOWN && gsvrClient.myPlayerID == 1)
	        				{
	        					String calledShots = "目标球短线";
	        					int tableSize = 0;
	        					try
	        					{
	        						String ver = gsvrClient.virtualBoard.players[0].version;
	        						if (ver.length() > 1)
	        						{
	        							switch (ver.charAt(1))
	        							{
	        							case 'N':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.None;
	        								calledShots = "无";
	        								break;
	        							case 'A':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.CueShort;
	        								calledShots = "球杆短线";
	        								break;
	        							case 'C':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
	        								calledShots = "目标球短线";
	        								break;
	        							case 'D':
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjLong;
	        								calledShots = "目标球长线";
	        								break;
	        							default:
	        								Settings.eCurrentCollisionVector = Settings.CollisionVector.CueLong;
	        								calledShots = "球杆长线";
	        								break;
	        							}
	        						}
	        						if (ver.length() > 2)
	        						{
        								switch (ver.charAt(2))
        								{
        								case '7':
        									tableSize = 7;
        									break;
        								case '8':
        									tableSize = 8;
        									break;
        								case '9':
        									tableSize = 9;
        									break;
        								default:
        									break;
        								}
	        						}
	        					} 
	        					catch(Exception ex)
	        					{}
	        					try
	        					{
	        						String s = String.format("对手: [%s].\n瞄准线: %s.",
	        								gsvrClient.virtualBoard.players[0].name, calledShots);
	        						if (tableSize > 0)
	        							s += String.format("\n桌台大小: %d ft.", tableSize);
	        						SetStatusMsg(s, 0);
	        					} 
	        					catch(Exception ex)
	        					{}
	        					if (tableSize > 0)
	        						ChangeTableSize(tableSize);
	        					SyncRackConfig(gsvrClient.virtualBoard.rackConfig);
	        					UpdateScorePanel();
	        					netWaitState = NetWaitState.OPPONENT_JOINED;
	        					NotifyChatAvailability();
	        				}
	        				else if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT)
		        			{
		        				try
		        				{
		        					netWaitState = NetWaitState.OPPONENT_JOINED;
		        					String s = String.format("%s 已经作为您的对手加入比赛",
		        							gsvrClient.virtualBoard.players[1].name);
		        					SetStatusMsg(s, 0);
		        					PlaySound(100, 100);
		        					UpdateScorePanel();
		        					NotifyChatAvailability();
		        				} 
		        				catch(Exception ex)
		        				{}
		        			}
	        				// Once per turn: if the turn is ours, go to placement. Otherwise, on
	        				// the opening shot before any stroke, take the host's rack rotation
	        				// unless it already matches or is the 36000 "none" value.
	        				if (!lastNetworkPlayer)
	        				{
	        					if (gsvrClient.myPlayerID == nCurPlayer)
	        					{
	        						SetDefaultNextPlayerState();
	        						lastNetworkPlayer = true;
	        					}
	        					else if (!bOpeningShot || 
	        							gsvrClient.virtualBoard.strokeCount != 0 ||
	        							initOpeningShotAngle == gsvrClient.virtualBoard.openingAngleOffset ||
	        							gsvrClient.virtualBoard.openingAngleOffset == 36000)
	        					{}
	        					else
	        					{
	        						initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
	        						ArrangeForOpeningShot();
	        					}
	        				}
	        				if (!isConceding && concededByMe)
	        					concededByMe = false;
	        				if (acknowlegedConceding)
	        					acknowlegedConceding = false;
	        				UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        				break;
	        				
	        			// Mirrors the opponent's live striker position, spin and tilt, and, when
	        			// power is above zero, the aim and preview line.
	        			case PositioningStriker:
	        				if (gsvrClient.virtualBoard.strokeCount == 0 &&
	                				bOpeningShot && initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset)
                			{
                				initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
                				ArrangeForOpeningShot();
                			}

	        				if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer &&
	        					gsvrClient.myPlayerID != nCurPlayer)
	        				{
	        					nPickedCoin = GetStrikerIndex();
	        					aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
	        					aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
	        					setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
	        					if (gsvrClient.virtualBoard.strokePower > 0)
	        					{
	        						aCoins[nPickedCoin].eActive = Coin.Status.Active;
	        						bStroke = true;
	        						strokePt.x = aCoins[nPickedCoin].pos.x + 
	        								gsvrClient.virtualBoard.strokeDir.x * 
	        								gsvrClient.virtualBoard.strokePower;
	        						strokePt.y = aCoins[nPickedCoin].pos.y + 
	        								gsvrClient.virtualBoard.strokeDir.y * 
	        								gsvrClient.virtualBoard.strokePower;
	        						CalculateTrajectory();
	        					}
	        					else
	        					{
	        						bStroke = false;
	        					}
	        				}
	        				UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        				break;
	        				
	        			// The opponent's shot is replayed locally from the server data; a negative
	        			// power marks a timed-out shot and is turned positive.
	        			case StrokeStarted:
	        				// runningStrokeCount lets each remote stroke be replayed only once,
	        				// even though the server status stays StrokeStarted across many frames.
	        				if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer &&
	        					gsvrClient.myPlayerID != nCurPlayer &&
	        					gsvrClient.runningStrokeCount < gsvrClient.virtualBoard.strokeCount)
	        				{
	        					gsvrClient.runningStrokeCount = gsvrClient.virtualBoard.strokeCount;
	        					if (gsvrClient.virtualBoard.strokeCount == 0 &&
                    				bOpeningShot && initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset)
	                			{
	                				initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
	                				ArrangeForOpeningShot();
	                			}
	        					
	        					nPickedCoin = GetStrikerIndex();
	        					aCoins[nPickedCoin].eActive = Coin.Status.Active;
	        					aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
	        					aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
	        					setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
	        					UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
	        					float pow = gsvrClient.virtualBoard.strokePower;
	        					if (pow < 0) {
	        						shotTimedOut = true;
	        						pow = -pow;
	        					}
	        					strokePt.x = aCoins[nPickedCoin].pos.x + 
	        							gsvrClient.virtualBoard.strokeDir.x * pow;
	        					strokePt.y = aCoins[nPickedCoin].pos.y + 
	        							gsvrClient.virtualBoard.strokeDir.y * pow;
	        					CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        					strokePtHistorical.CopyOf(strokePt);
	        					nPickedCoinHistorical = nPickedCoin;
	        					BeginStroke();
	        				}
	        				// The shooter announces the next player once every client has finished
	        				// the stroke, at most one request per 1000 ms.
	        				if (lastNetworkPlayer && gsvrClient.virtualBoard.HasStrokeCompletedForAll() &&
	        						gsvrClient.okToSendRequest(1000))
	        				{
	        					lastNetworkPlayer = false;
	        					gsvrClient.SetNextPlayer(nCurPlayer);
	        				}
	        				break;
	        				
	        			// Code 1 with arg1 2 reports that the opponent left.
	        			case BoardAbandoned:
	        				if (netWaitState != NetWaitState.UNKNOWN)
		        			{
	        					EndNetworkPlay();
	        					SetDefaultNextPlayerState();
		        				Message msg = Message.obtain();
		        				if (msg != null)
		        				{
		        					try
		        					{
		            					msg.what = 1;
		            					msg.arg1 = 2;
		            					msg.setTarget(alertHandler);
		            					msg.sendToTarget();
		        					} 
		        					catch(Exception ex)
		        					{}
		        				}
		        			}
	        				break;
	        				
	        			// The local side is credited as winner. If a new board had not yet been
	        			// played after at least one frame was won, code 1 with arg1 1 is posted;
	        			// otherwise a win is recorded and a bare code 1 is posted.
	        			case InviteRejected:
	        			case BoardCompleted:
	        				if (netWaitState != NetWaitState.UNKNOWN)
		        			{
	        					UpdateCashValue(0, false, true);
	        					boolean notTheFirstGame =
	        							arrTeams[0].framesWon > 0 || arrTeams[1].framesWon > 0;
		                		EndNetworkPlay();
		                		SetDefaultNextPlayerState();
	        					if (bOpeningShot && notTheFirstGame)
            					{
            						Message msg = Message.obtain();
            						if (msg != null)
            						{
            							try
            							{
            								msg.what = 1;
            								msg.arg1 = 1;
            								msg.setTarget(alertHandler);
            								msg.sendToTarget();
            							} 
            							catch(Exception ex)
            							{}
            						}
            					}
            					else
            					{
            						GameSelection.UpdateStats(1, 0, 0);
            						alertHandler.sendEmptyMessage(1);
            					}
		        			}
	        				break;
	        				
	        			case FrameConceded:
	        				isConceding = false;
	        				// Only the side that did not concede counts the frame won, resets and
	        				// acknowledges. acknowlegedConceding stops this from repeating while
	        				// the status stays FrameConceded.
	        				if (!concededByMe && !acknowlegedConceding && gsvrClient != null)
	        				{
	        					GameSelection.UpdateStats(1, 0, 0);
	        					// The side that did not concede is this device, so its seat's team
	        					// is credited.
	        					int winner = gsvrClient.myPlayerID;
	        					arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
	        					ResetGame(false, true);
	        					gsvrClient.AcknowledgeConceding(nCurPlayer);
	        					acknowlegedConceding = true;
	        					Message msg = Message.obtain();
		        				if (msg != null)
		        				{
		        					try
		        					{
		        						msg.what = 26;
		        						msg.setTarget(alertHandler);
		        						msg.sendToTarget();
		        					} 
		        					catch(Exception ex)
		        					{}
		        				}
	        				}
	        				lastNetworkPlayer = false;
	        				break;
	        				
	        			default:
	        				break;
	        			}
	        		}
	        	}
	            break;
	            
        	// The stroke is computed once (pts[0] striker position, pts[1] stroke vector). A query
        	// only shows the points; autoplay picks the striker and waits one second; no points
        	// means failure.
        	case eAutoPlayQuery:
            case eAutoPlayBegin:
            	if (autoPlayPointCount == 0)
            	{
					NotifyAIThinking();
	            	Vector2f[] pts = new Vector2f[2];
	            	if (ComputeAutoplayerStroke(pts))
	            	{
	            		autoPlayStrikerPos = pts[0];
	            		autoPlayStrokeVec = pts[1];
	            	}
            	}
            	if (autoPlayPointCount != 0)
            	{
                	if (State == GameState.eAutoPlayBegin)
                	{
                		nPickedCoin = GetStrikerIndex();
                		SetState(GameState.eAutoPlayDoneComputing);
                		dwLastTick = dwCurrentTick;
                	}
                	else
                		SetState(GameState.eAutoPlayDisplayPoints);
            	}
            	else
            		SetState(GameState.eAutoPlayFailed);
            	break;
            	
            // After the one-second pause, the striker is queued to move to the computed spot, and
            // the stroke animation follows once the move finishes.
            case eAutoPlayDoneComputing:
            	if (dwCurrentTick - dwLastTick > 1000)
            	{
            		NotifyAIDoneThinking();
            		AddMarshalCoin(nPickedCoin, autoPlayStrikerPos.x, autoPlayStrikerPos.y, Coin.Status.Active);
                	SetState(GameState.eAutoPlayAnimateStroke);
            	}
            	break;
            	
            // strokePt moves from the striker out along the stroke vector as power grows by 0.4
            // each frame; once power passes 20 (the 51st frame) the board is snapshotted, the shot
            // fires and power returns to 0.
            case eAutoPlayAnimateStroke:
            	{
	            	strokePt = autoPlayStrikerPos.add(autoPlayStrokeVec.mul(power/20.0f));
	            	
	            	bStroke = true;
	            	CalculateTrajectory();
	            	
	            	final float POWER_INCREMENT = 0.4f;
	            	power += POWER_INCREMENT;
	            	if (power > 20) {
	            		power = 0;
	            		CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
	        			strokePtHistorical.CopyOf(strokePt);
	        			nPickedCoinHistorical = nPickedCoin;
	            		BeginStroke();
	            		autoPlayPointCount = 0;
	            	}
            	}
            	break;
            	
            case eAutoPlayFailed:
            	OnAutoPlayFailed();
            	break;
            	
        	default:
        		break;
        	}
    	}
    	
    	// Variant-specific drawing runs after the state handling; then a new chat message, if any,
    	// is shown once.
    	RenderRemainingElements();
    	
    	if (networkPlay && gsvrClient != null && gsvrClient.chatMsgCount > gsvrClient.chatToastCnt)
    	{
    		gsvrClient.chatToastCnt = gsvrClient.chatMsgCount;
    		ShowChatMessage(gsvrClient.GetLastChatMsg());
    	}
    }

	/**
	 * Hooks: a variant can hold back a stroke or add safety and nomination calls; the base always
	 * allows the stroke.
	 */
	protected boolean ConfirmBeginStroke() { return true; }
	protected void CallSafety() {}
	protected void NominateBall() {}

	/**
	 * A failed autoplay hands the turn back to manual placement.
	 */
	void OnAutoPlayFailed() { SetState(GameState.ePositionStriker); }

	/**
	 * Plays only with sounds enabled and a manager present; playback errors are ignored.
	 */
	void PlaySound(int sound, int vol)
	{
		if (Settings.enableSounds && spMgr != null) {
			try	{
				spMgr.playSound(sound, vol);
			} catch (Exception e) {}
		}
	}

	/**
	 * Projects the picked world point (x, z) onto the baseline from StrikerPt1 to StrikerPt2,
	 * clamps it to the segment, and sets the picked coin there through GetBaseLinePosition. With
	 * ends (0,0) and (100,0), a touch at (130,20) gives dot 130, clamped to 100, so the coin goes
	 * to (100,0).
	 */
	protected void PositionStriker(Vector3f pt)
	{
		bStroke = false;
		Vector2f vA = arrPlayers[nCurPlayer].StrikerPt1;
		Vector2f vAB = renderer.vector2fFactoryUI.Fetch();
		Vector2f vABUnit = renderer.vector2fFactoryUI.Fetch();
		Vector2f vAS = renderer.vector2fFactoryUI.Fetch();
		Vector2f vS = renderer.vector2fFactoryUI.Fetch();
		// The board's 2D y is world z.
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
	 * Picks the first coin whose centre, at playing height D, lies within a snap distance of the
	 * ray; that distance is |OB x dir| when dir is unit length. The snap radius grows with the eye
	 * distance: at eyeZ 300 it is twice the coin radius. The opening shot allows any coin;
	 * otherwise only the striker, or during coin return only a waiting coin. The search stops at
	 * the first coin in range even if it may not be picked.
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

	/**
	 * Rebuilds the cue segment exactly as PrepareShootStriker does and picks the cue when the ray
	 * passes within 30*eyeZ/fZoomOutLimit of it, recording the closest point in cuePickPt.
	 */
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

	/**
	 * The cue runs back from J opposite the aim, tilted up by the cue tilt: the tip is
	 * cueTipOffset behind J and the butt cueLength further. With no pull-back and no tilt, P1 = J
	 * and P2 = J - dir*146.
	 */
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

	/**
	 * J becomes cueTipA times the sideways axis (S x up), plus S times -cueTipC, plus up times
	 * cueTipB. It is then moved to the striker position at the given height. With S and the
	 * sideways axis of unit length, J lies on a sphere of the striker radius. S is overwritten.
	 */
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

	/**
	 * A mostly horizontal drag (|dx| at least 4/3 of |dy|) by the local player outside the
	 * overhead view rotates the camera when elastic shots or the shoot button are in use.
	 * Otherwise the drag changes pull-back along the cue axis. The method returns true only for a
	 * remote player's aim, for which it also computes strokePt.
	 */
	protected boolean PrepareShootStriker(Coin striker, float radius, float dx, float dy, Vector3f rayOrigin, Vector3f rayDirection)
	{
		boolean valid = false;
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
		// Each call returns one due coin; Render calls it again in later frames until the queue is
		// empty and play resumes.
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

			// Coin 1 is taken first: it is removed from the middle by shifting the rest down;
			// otherwise the last entry is popped.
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

			// Spiral search from the centre. A spot is accepted if it is clear of every coin
			// except the striker, and either overlaps the centre or lies within 45 degrees (dot
			// above 0.707) of the unit normal to the current player's baseline. Rings grow by half
			// a radius, and the angle step of radius/dist keeps tries about one radius apart along
			// each ring. A blocked centre moves to ring r/2 at angles 0, 2, 4 and 6 radians.
			while (true)
			{
				boolean bPlacementOK = true;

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

			// Once the last due coin is placed, the turn resumes.
			if (nReposCnt == 0)
			{
				nReposIdx = -1;
				ResumeNextPlayer();
			}
		}
	}


	/**
	 * Normal-direction velocity exchange with restitution e: v1 = ((m1 - e*m2)*u1 +
	 * (1+e)*m2*u2)/(m1+m2), and symmetrically for v2. For equal coins and e 0.92, a moving coin
	 * hitting a resting one keeps 4% of its normal speed and passes 96%.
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
		// For equal coins, the rev entries make a target speed v need a striking speed of
		// 2v/(1+e), about 1.042v at e 0.92.
		revcccoll[1] = 2 / (1 + e);
	}

	/**
	 * Index 0 is the striker: the striker first gives sccoll, the striker second cscoll, two coins
	 * cccoll.
	 */
	protected float[] GetCollisionCoefArray(int n1, int n2)
	{
		return ((n1 == 0) ? sccoll : ((n2 == 0) ? cscoll : cccoll));
	}

	protected float[] GetRevCollisionCoefArray(int n1, int n2)
	{
		return ((n1 == 0) ? revsccoll : ((n2 == 0) ? revcscoll : revcccoll));
	}

	/**
	 * Refused in network play and once coins have stopped. Otherwise it restores the previous
	 * player and team records and the stroke-start board, cancels queued moves and returns to
	 * placement.
	 */
	protected void UndoLastStroke()
	{
		if (networkPlay)
			SetStatusMsg("联机对战时不能取消上次击球动作(悔棋)", 0);
		else if (State != GameState.eStrokeStarted)
			SetStatusMsg("只有当棋子还在运动时才能悔棋", 0);
		else
		{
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

	/**
	 * Starts the stroke for the picked coin: per-stroke counters are cleared, the cue impulse is
	 * applied, and the sound volume is set to 40 + speed^2*60/1681, capped at 100 (speed 20.5
	 * gives 55, speed 41 or more gives 100). The mover is remembered for undo, the server thread
	 * is paused during the simulation, and the pick, aim and shot clock are cleared.
	 */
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
			int vol = (int)(aCoins[pickedCoin].vel.Length2() * 60 / 1681.0f) + 40;
			if (vol > 100) vol = 100;
			PlaySound(GetCueSound(), vol);
			gPrevTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
			gPrevPlayer = arrPlayers[nCurPlayer];
			nPrevPlayer = nCurPlayer;
			SetState(GameState.eStrokeStarted);
			if (networkPlay && gsvrClient != null) gsvrClient.PauseThread();
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
			UpdateShotClock(-1, false);
			cueStickAccel.StopSampling();
		}
	}

	/**
	 * Speed is a fifth of the pull distance: a stroke point 50 units back gives speed 10 per
	 * frame. A timed-out shot gets zero velocity, and spin is always cleared.
	 */
	protected void ApplyCueImpulse(int pickedCoin)
	{
		// Velocity is proportional to the distance from the coin to the stroke point:
		//
		Coin coin = aCoins[pickedCoin];
		if (shotTimedOut) coin.vel.Clear();
		else
		{
			coin.vel.x = (strokePt.x - coin.pos.x) * 0.20f;
			coin.vel.y = (strokePt.y - coin.pos.y) * 0.20f;
			coin.isMoving = true;
		}
		coin.angVel.clear();
	}

	/**
	 * Moves the top queued coin 50 units per frame while far, then halves the remaining gap, and
	 * places it exactly once within 1 unit. 120 units away goes 70, 20, 10, 5, 2.5, 1.25, 0.625,
	 * then arrives. On arrival its status is applied and the entry is popped.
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

	/**
	 * The state argument is not used; a negative count is clamped to 0.
	 */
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
	 * Pushes a move on the arrMI stack; with several queued, the last one added runs first.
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
	 * Coin 0 is valid when it overlaps no active coin and stays outside a circle of
	 * STRIKERCIRCLERADIUS plus its radius around each baseline end. The only exception is sitting
	 * within 0.5 units of the end itself (0.25 squared). With a circle radius of 10 and striker
	 * radius 5 (d = 15), 3 units from an end is invalid, while 0.4 or 16 units is valid.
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

	/**
	 * A pocketed striker goes back to placement. Pocketed coins are queued to move to their team's
	 * rack, one CoinRackIncr apart, with the queen first if the team holds it. Coins already in
	 * the rack are just repositioned, and anything still in a pocket is made inactive.
	 */
	protected void ClearPocketedCoins() {
		if ( aCoins[0].eActive == Coin.Status.InPocket )
			aCoins[0].SetActive(Coin.Status.RePosition);
		if ( nCoinsPocketed > 0 ) {
			for ( int i=0; i<nNumTeams; i++ ) {
				float xpos = arrTeams[i].CoinRackPos.x;
				float ypos = arrTeams[i].CoinRackPos.y;
				if ( arrTeams[i].eQueenPocketed != QUEEN_STATUS.NOTPOCKETED ) {
					if ( aCoins[1].eActive == Coin.Status.InPocket ) // Move the queen to coin rack, only after checking the coin has actually been pocketed!
						AddMarshalCoin(1, xpos, ypos, Coin.Status.Inactive );
					else // Just reposition the queen (setting its pos is enough), since it is still in the coin rack area!
						aCoins[1].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
				for ( int j=0; j<arrTeams[i].nCoinCnt; j++ ) {
					int idx = arrTeams[i].nCoinsArray[j];
					if ( aCoins[idx].eActive == Coin.Status.InPocket ) // Move the coin to coin rack, only after checking the coin has actually been pocketed!
						AddMarshalCoin(idx, xpos, ypos, Coin.Status.Inactive );
					else // Just reposition the coin (setting its pos is enough), since it is still in the coin rack area!
						aCoins[idx].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
			}
			for ( int i=1; i<MAXCOINS; i++ ) {
				if ( aCoins[i].eActive == Coin.Status.InPocket )
					aCoins[i].SetActive(Coin.Status.Inactive);
			}
			nCoinsPocketed = 0;
		}
	}
	
	/**
	 * Calls CopyOf on each destination entry, so both arrays keep their own Coin objects;
	 * SwapCoinArray instead swaps the references.
	 */
	protected void CopyCoinArray(Coin [] pSrc, Coin [] pDst, int cnt) {
		for ( int i=0; i<cnt; i++ ) 
			pDst[i].CopyOf(pSrc[i]);
	}
	
	protected void SwapCoinArray(Coin [] pArr1, Coin [] pArr2, int cnt) {
		for ( int i=0; i<cnt; i++ ) {
			Coin p = pArr1[i];
			pArr1[i] = pArr2[i];
			pArr2[i] = p;
		}
	}

	/**
	 * Turn order wraps: with 4 players, the player after 3 is 0 and the one before 0 is 3.
	 */
	protected int GetNextPlayer() {
		return (nCurPlayer + 1 >= nNumPlayers) ? 0 : nCurPlayer + 1;
	}
	
	protected int GetPrevPlayer() {
		return (nCurPlayer <= 0) ? nNumPlayers - 1 : nCurPlayer - 1;
	}
	
	void PlaceCoinOnBoard(int nCurCaptureCoin, int i) {
	}
	
	/**
	 * Linear search of the return queue.
	 */
	boolean IsCoinBeingRepositioned(int idx) {
		for ( int i=0; i<nReposCnt; i++ ) {
			if ( aReposCoins[i] == idx )
				return true;
		}
		return false;
	}

	/**
	 * No bounds check; the queue holds 24.
	 */
	void AddToReposArray(int idx) {
		aReposCoins[nReposCnt++] = idx;
	}
	
	void ClearReposArray() {
		nReposCnt = 0;
		nReposIdx = -1;
	}
	
	/**
	 * Refused in network play; otherwise it starts autoplay from placement or from shown points.
	 */
	void AutoPlayStroke() {
		if ( networkPlay ) {
			SetStatusMsg("联机对战时自动击球功能将被禁止", 0);
		} else if ( State == GameState.ePositionStriker || State == GameState.eAutoPlayDisplayPoints ) {
			SetState(GameState.eAutoPlayBegin);
		}
	}

	/**
	 * Toggles between showing autoplay points and plain placement.
	 */
	void QueryAutoPlay() {
		autoPlayPointCount = 0;
		if ( State == GameState.eAutoPlayDisplayPoints ) {
			SetState(GameState.ePositionStriker);
		} else if ( State == GameState.ePositionStriker ) {
			SetState(GameState.eAutoPlayQuery);
		}
	}
	
	/**
	 * Refused online, where slow motion is forced off and tc reset to 1.
	 */
	void ToggleSlowMotion() {
		if ( !networkPlay ) {
			slowMotion = !slowMotion;
			SetStatusMsg(slowMotion ? "慢动作开启" : "慢动作禁用", 0);
		} else {
			slowMotion = false;
			tc = 1.0f;
			SetStatusMsg("在线游戏时无法切换到慢动作模式", 1);
		}
	}

	/**
	 * Entering the overhead view keeps the current yaw as its starting rotation.
	 */
	void ToggleBirdsEyeView() {
		birdsEyeView = !birdsEyeView;
		ShowBirdsEyeViewBtn(true);
		if ( birdsEyeView ) { // Save current rot Y value to go back later!
			birdsEyeViewRot = renderer.fCameraRotY;
			ToBirdsEyeViewCam();
			SetStatusMsg("自由视角", 0, true);
		} else {
			FromBirdsEyeViewCam();
			SetStatusMsg("第一人称视角", 0, true);
		}
	}
	
	void ToBirdsEyeViewCam() {
	}
	
	void FromBirdsEyeViewCam() {
	}

	/**
	 * Queued through the renderer rather than run directly.
	 */
	void ConcedeGameFromUI() {
		renderer.AddUserCommand(UserCommandType.ConcedeGame);
	}
	
	void ConcedeGame() {
		int winner = 0;
		// Against another player the winner is player 1 unless player 1 is the one conceding here
		// (named "您", as GetPlayerName names this device's player); in a game against self, the
		// team of the other of the two players gets the frame.
		if ( GameSelection.opponent != GameSelection.Opponent.Self ) {
			// A concession counts as a loss in the stats.
			GameSelection.UpdateStats(0, 1, 0);
			winner = 1;
			if ("您".equals(GetPlayerName(1)))
				winner = 0;
			arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
			if ( networkPlay ) {
				concededByMe = true;
				isConceding = true;
				cueStickAccel.StopSampling();
				if ( gsvrClient != null ) {
					gsvrClient.ConcedeFrame();
					gsvrClient.ResumeThread();
				}
			}
		} else {
			// Against self, the team of the other of seats 0 and 1 gets the frame.
			arrTeams[arrPlayers[1-nCurPlayer].nTeamIdx].framesWon++;
		}
		ResetGame(false, true); // false=keep points, true=switch player
	}

	/**
	 * GL10 only. It draws the autoplay path as a ribbon 5 units wide (2.5 each side) at striker
	 * height, one quad per segment, written with absolute puts into the shared meshGPQA buffers.
	 * Indices are (0,1,2) and (3,0,2), so 3 points give 2 quads and 12 indices. A blind stroke is
	 * tinted blue.
	 */
	protected void RenderAutoPlayPoints(int textureID) {
		int nIdx = 0, nFIdx = 0, nTIdx = 0;
		float yoff;
		
		if ( autoPlayPointCount <= 0 )
			return;
		gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if ( textureID != 0 ) 
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		Vector2f normal = vector2fFactory.Fetch(), vTmp = vector2fFactory.Fetch();
		float scale = 2.5f;
		FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
		FloatBuffer fbT = Mesh.meshGPQA.texCoordsBuf;
		ShortBuffer sbF = Mesh.meshGPQA.facesBuf;
		yoff = aCoins[0].curBaseY + aCoins[0].centerOffset;
		for ( int i=0; i<autoPlayPointCount-1; i++ ) {
			autoPlayPoints[i].sub(autoPlayPoints[i+1], vTmp);
			vTmp.UnitNormal(normal);
			fbV.put(nIdx++, autoPlayPoints[i+1].x - normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i+1].y - normal.y * scale);
			fbT.put(nFIdx++, 0.5f);
			fbT.put(nFIdx++, 0.0f);
			fbV.put(nIdx++, autoPlayPoints[i+1].x + normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i+1].y + normal.y * scale);
			fbT.put(nFIdx++, 0.5f);
			fbT.put(nFIdx++, 0.125f);
			fbV.put(nIdx++, autoPlayPoints[i].x + normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i].y + normal.y * scale);
			fbT.put(nFIdx++, 1.0f);
			fbT.put(nFIdx++, 0.125f);
			fbV.put(nIdx++, autoPlayPoints[i].x - normal.x * scale);
			fbV.put(nIdx++, yoff);
			fbV.put(nIdx++, autoPlayPoints[i].y - normal.y * scale);
			fbT.put(nFIdx++, 1.0f);
			fbT.put(nFIdx++, 0.0f);
			// Two triangles per quad
			int nIdxV = i * 4; 
			sbF.put(nTIdx++, (short)(nIdxV + 0));
			sbF.put(nTIdx++, (short)(nIdxV + 1));
			sbF.put(nTIdx++, (short)(nIdxV + 2));
			sbF.put(nTIdx++, (short)(nIdxV + 3));
			sbF.put(nTIdx++, (short)(nIdxV + 0));
			sbF.put(nTIdx++, (short)(nIdxV + 2));
		}
		vector2fFactory.Release(2);
		if ( autoPlayerBlindStroke ) 
			gl.glColor4f(0.3f, 0.7f, 1.0f, 1.0f);  
		else
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  
        gl.glVertexPointer (3, GL10.GL_FLOAT, 0, fbV);  	    
        gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, fbT);  	    
        gl.glDrawElements (GL10.GL_TRIANGLES, (autoPlayPointCount-1)*6, GL10.GL_UNSIGNED_SHORT, sbF);  
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  
        gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * True when this device's seat is the server's current player.
	 */
	protected boolean IsCurrentNetworkPlayer() {
		return (	networkPlay &&
					gsvrClient != null &&
					gsvrClient.virtualBoard != null &&
					gsvrClient.virtualBoard.curPlayerID == gsvrClient.myPlayerID
				);
	}
	
	/**
	 * The network seat when on a board, otherwise 0.
	 */
	protected int getNetworkPlayerID() {
		return (	networkPlay &&
					gsvrClient != null &&
					gsvrClient.virtualBoard != null
				)?
					gsvrClient.myPlayerID : 0;
	}

	/**
	 * Online, the setting is only synced back to the current value and a notice is shown. Offline
	 * it flips the coin shape, rebuilds textures and coins, and restarts the board keeping points
	 * and opener.
	 */
	protected void ToggleSphericalCoins() {
		Settings.useSphericalCoins = useSphericalCoins;
		if ( networkPlay && gsvrClient != null ) {
			SetStatusMsg("在线游戏时无法切换棋子的几何形状", 1);
		} else {
			Settings.useSphericalCoins = !Settings.useSphericalCoins;
			useSphericalCoins = Settings.useSphericalCoins;
			CreateCoinTextures();
			CreateCoins();
			ResetGame(false, false);
		}
	}
	
	/**
	 * The notice reports whether slot 0 got a VBO after rebuilding.
	 */
	protected void ToggleVBOs() {
		UninitVBOs();
		Settings.useVBOs = !Settings.useVBOs;
		InitVBOs();
		SetStatusMsg(vboInfoArr[0] != null ? "使用顶点缓冲对象(VBOs)" : "不使用顶点缓冲对象(VBOs)", 0, true);
	}

	/**
	 * Queen (coin 1) at the centre; the inner ring has six coins at distance 2*rad, 60 degrees
	 * apart, alternating coins 2..4 and 11..13. The outer ring has coins 5..10 at 4*rad on the
	 * same angles and coins 14..19 in between at 2*rad*sin60/sin30, about 3.46*rad. The layout is
	 * rotated by initOpeningShotAngle, and every coin from 1 up is made active and still.
	 */
	public void ArrangeForOpeningShot() {
		float xc = 0;
		float yc = 0;
		float angle;
		float rad, nextcoortho, nexthyp, coorsin, corradius;
		float angleincr, angleoffset = Utils.DegToRad(initOpeningShotAngle);
		
		aCoins[1].SetPos(xc, yc);
        rad = CarromCoin.radius + coinGap;
        corradius = 2.0f * rad;
        angleincr = Utils.DegToRad(120);
        angle = 0.0f;
        int altOffset = 9; // index offset between the two coin colors
		for ( int i=0; i<3; i++ ) {
			aCoins[i+2].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle), 
							   yc +  corradius * Utils.sinf(angleoffset + angle)
							  );
			aCoins[i+2+altOffset].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle + angleincr/2.0f), 
								         yc +  corradius * Utils.sinf(angleoffset + angle + angleincr/2.0f)
								        );
			angle += angleincr;
		}
		angleincr /= 2.0f;
		corradius *= 2.0f;
		nexthyp = 2.0f * rad;
		coorsin = Utils.sinf(angleincr);
		// sin(60)/sin(30) is about 1.732, so these coins sit 2*sqrt(3)*rad from the centre.
		nextcoortho = nexthyp * coorsin/Utils.sinf(angleincr/2.0f);
        angle = 0.0f;
		for ( int i=0; i<6; i++ ) {
			aCoins[i+5].SetPos(xc -  corradius * Utils.cosf(angleoffset + angle), 
						       yc +  corradius * Utils.sinf(angleoffset + angle)
					          );
			aCoins[i+5+altOffset].SetPos(xc -  nextcoortho * Utils.cosf(angleoffset + angle + angleincr/2.0f), 
								         yc +  nextcoortho * Utils.sinf(angleoffset + angle + angleincr/2.0f)
								        );
			angle += angleincr;
		}
		for ( int i=1; i<MAXCOINS; i++ ) {
			aCoins[i].ClearVel();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}

	/**
	 * Preview wrapper. It runs the single-coin simulation at full time step, then restores tc and
	 * clears the flags and counters the simulation changed. Any exception drops the preview
	 * silently.
	 */
	protected void CalculateTrajectory() {
		int pickedIdx = nPickedCoin;
		
		if ( pickedIdx < 0 ) return;
		trajStartPos.CopyOf(aCoins[pickedIdx].pos);
		if ( Settings.eCurrentCollisionVector != Settings.CollisionVector.None ) {
			try {
				float oldtc = tc;
				tc = 1.0f;
				CalculateTrajectory(pickedIdx);
				tc = oldtc;
				wallCollBits = 0;
				firstCollIdx = -1;
				aCoins[pickedIdx].impact = false;
				aCoins[pickedIdx].isSlipping = false;
				aCoins[pickedIdx].isMoving = false;
				nCoinsPocketed = 0;
			} catch ( Exception e ) { } 
		}
	}
	
	/**
	 * The long object line is shortened to the short one in network play.
	 */
	protected Settings.CollisionVector getCollVec() {
		return (	networkPlay && 
					Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong
				) ? Settings.CollisionVector.ObjShort : Settings.eCurrentCollisionVector;
	}

	// Default sound indexes for collisions and the cue

	int GetCoinCoinSound() { return 4; }
	
	int GetCoinWallSound() { return 2; }

	int GetStrikerWallSound() { return 1; }

	int GetCueSound() { return 4; }

    /**
     * Simulates only the picked coin, frame by frame, for the preview. Other coins are obstacles,
     * and a hit changes only the picked coin's velocity, while the object coin's exit direction
     * becomes a guide of length 30 (400 for ObjLong). It stops at rest, at the frame or hit
     * limits, or on reaching specificTrajPos, then puts the coin back at its start.
     */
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
                        if (i != pickedCoin && (aCoins[i].eActive == Coin.Status.Active || stkrCoin.eActive == Coin.Status.ActiveInWell) && (ignoreA != pickedCoin || ignoreB != i)) {
                            stkrCoin.vel.sub(aCoins[i].vel, u);

                            udotu = u.Dot(u);

                            if (udotu == 0.0f) {
                                continue;
                            }

                            stkrCoin.pos.sub(aCoins[i].pos, d);

                            ddotu = d.Dot(u);

                            if (ddotu > 0.0f) {
                                continue;
                            }

                            ddotd = d.Dot(d);
                            // Contact time solves |d + u*t|^2 = dee2: t = (-d.u -+ sqrt((d.u)^2 -
                            // u.u*(d.d - dee2)))/u.u. For d (-10,0), u (5,0) and dee2 4 this gives
                            // t 1.6 and 2.4, so no contact within a frame of 1. Pairs moving apart
                            // (d.u > 0) or never touching are skipped above.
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

                CheckCoinWallCollision(pickedCoin);

                // Wall contacts found by CheckCoinWallCollision also lower tc0, so the move never
                // passes the first event.
                if (tc0 > 0.0f) {
                    UpdateCoinPositions(pickedCoin);
                }

                if (checkSpecificTrajPos) {
                    float dx = stkrCoin.pos.x - specificTrajPos.x;
                    float dy = stkrCoin.pos.y - specificTrajPos.y;
                    float mag2 = dx * dx + dy * dy;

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

                if (++frm >= maxTrajFrames || coinWallColls >= maxTrajWallColls) {
                    break trajectory;
                }

                if (firstCollIdx == -1 && o2 >= 1 && o2 < MAXCOINS) {
                    firstCollIdx = o2;
                }

                if (tc0 < tframe && o1 >= 0) {
                    // An o2 of MAXCOINS or more is a wall hit; once the coin-hit limit is reached,
                    // the preview ends at the wall.
                    if (o2 >= MAXCOINS) {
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

                        // Normal components are exchanged through the coefficient array while
                        // tangential components keep their values; only the picked coin's new
                        // velocity is stored.
                        tmp1 = aCoef[0] * o1cx + aCoef[1] * o2cx;
                        tmp2 = aCoef[2] * o1cx + aCoef[3] * o2cx;
                        o1cx = tmp1;
                        o2cx = tmp2;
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

                        // The pair just resolved is ignored in the next sub-step, so their contact
                        // at t = 0 is not found again.
                        if (o1 < o2) {
                            ignoreA = o1;
                            ignoreB = o2;
                        } else {
                            ignoreA = o2;
                            ignoreB = o1;
                        }
                    }
                }

                tframe -= tc0;
            }

            // Friction is applied once per frame; the loop ends when the coin has stopped.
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
        vector2fFactory.Release(3);
    }

    // Applies friction at the end of a frame; returns true while any checked coin is still moving
    boolean UpdateFrameEndVelocities(int coinIdx) {
        // Index -1 checks every coin, otherwise only the one given. Speed drops by tc*2*friction
        // per frame; at or below 2*friction, or below the granularity cutoff, the coin stops.
        // Moving coins get rolling spin (vy/r, 0, -vx/r), and tframeRemain is reset to -1 for the
        // next frame.
        boolean ret = false;
        float granularity = fPosGranularity2;
        int startIdx;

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
            coin.tframeRemain = -1.0f;

            if (coin.eActive == Coin.Status.Active || coin.eActive == Coin.Status.ActiveInWell) {
                float vlen2 = coin.vel.Length2();
                coin.angVel.clear();

                if (vlen2 >= granularity) {
                    ret = true;
                    float fv = 2.0f * coin.GetFriction();

                    if (vlen2 > fv * fv) {
                        float vlen = Utils.sqrtf(vlen2);
                        coin.vel.Shrink(tc * fv, vlen);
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
		// Only index 0 uses the striker-coin contact distance; a striker of radius 6 and coin of
		// radius 4 would give 100.
		float dee2;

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
        // One physics frame per 1000/dwCurrentFPS ms while a stroke runs. Each pass finds the
        // earliest coin-coin or wall event in the remaining time, moves every coin to it, resolves
        // it and repeats. A hit at 0.4, for example, leaves 0.6 to simulate. Rotation, friction
        // and sounds follow, and the stroke ends once nothing moves.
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
                            // The second status test checks coin i rather than j, so while coin i
                            // is ActiveInWell, coin j is tested even when it is not active.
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

                // The first coin-to-coin contact ends the opening shot, except during a replay.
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
                            // tframeRemain records the time left after this coin's last hit, so
                            // the end-of-frame rotation covers only that part. The part before the
                            // hit is applied right here.
                            aCoins[o1].tframeRemain = tframe - tc0;
                            if (useSphericalCoins && tc0 > 0)
                            {
                                if(getModelViewMatrixSupported) {
                                    gl.glMatrixMode(GL10.GL_MODELVIEW);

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

                        // Wall sound volume is the rebounding coin's speed squared, capped at 100.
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

                        // o1cx and o2cx now hold post-impact normal speeds, so the volume is their
                        // squared difference, capped at 100.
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

            // Coins not hit this frame rotate for the whole tc; those that were hit rotate only
            // for their remainder.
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

            vector2fFactory.Release(3);
            vector3fFactory.Release(1);
            matrixFFactory.Release(2);

            // When nothing moves, the stroke is finished and the one-second analysis delay starts.
            if (!bUpdateCoins)
            {
                SetState(GameState.eStrokeFinished);
                dwLastTick = curTicks;
            }

            return;
        }
    }

	/**
	 * Rotates the coin about the unit axis of its angular velocity by |w|*time radians (57.29578
	 * degrees each), applied before the current matrix. The result is read back with gl11, so it
	 * needs the read-back support found in InitGL. For |w| 0.5 and time 1 that is about 28.6
	 * degrees.
	 */
	void ApplyCoinRotationGL(int coinIdx, Vector3f rotAxis, float time)
	{
		Coin coin = aCoins[coinIdx];

		if (coin.eActive == Coin.Status.Active || coin.eActive == Coin.Status.ActiveInWell)
		{
			float rotAng = coin.angVel.Length2();
			if (rotAng != 0)
			{
				rotAng = Utils.sqrtf(rotAng);
				coin.angVel.mul(rotAxis, 1.0f / rotAng);
                gl.glLoadIdentity();
                // radians to degrees
                gl.glRotatef(57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
                gl.glMultMatrixf(coin.curRotMatrix, 0);
                gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, coin.curRotMatrix, 0);
			}
		}
	}

	/**
	 * Software version of the same rotation, using the two scratch matrices from the pool.
	 */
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
                Matrix.multiplyMM(tmpM2.f, 0, tmpM1.f, 0, coin.curRotMatrix, 0);
                System.arraycopy(tmpM2.f, 0, coin.curRotMatrix, 0, 16);
            }
        }
    }

	/**
	 * Code 5 with both panel texts and the icon resources in arg1/arg2 (-1 means no icon); nothing
	 * is sent before alertHandler is set.
	 */
	protected void SetScorePanelText(String sT1, String sT2, int iconT1, int iconT2) {
		Message msg = Message.obtain();
		if (msg != null && alertHandler != null) {
			try {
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

	/**
	 * When a team has pocketed all 9 of its coins, the board ends, points are added and a win
	 * message is set. A total of 100 or more ends the game, and 2-player games against another
	 * player update the win/loss stats. If neither team is done, eContinueBoard is returned and
	 * State is left alone.
	 */
	GameState UpdateScores()
	{
		GameState nRet = GameState.eContinueBoard;
		String strStatus;
		int nWinningScore = 100;
		int nCoinsForWinning = 9;
		int nLosingTeamsCoinsOnBoard;
		int idx = arrPlayers[nCurPlayer].nTeamIdx;
		int points = 0;
		if(eQueenStatus != QueenStatus.QUEEN_COVERED)
		{
			for(int i=0;i<nNumTeams;i++)
			if(arrTeams[i].nCoinCnt >= nCoinsForWinning)
			{
				nLosingTeamsCoinsOnBoard = nCoinsForWinning - (arrTeams[idx].nCoinCnt > 0 ? arrTeams[idx].nCoinCnt : 0);
				for(int j=0;j<nNumTeams;j++)
					if(idx != j) 
					{
						points = nLosingTeamsCoinsOnBoard + 3;
						arrTeams[j].nTotalPoints += points;
						break;
					}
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
			// With the queen covered, the finished team scores 9 minus each other team's pocketed
			// count (negatives count as 0), plus 3 if it holds the queen: an opponent with 4 coins
			// gives 5 + 3 = 8.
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
			// Reached when the queen is covered and both teams have all 9 coins.
			nRet = GameState.eBoardOver;
			SetStatusMsg("这一局是平局", 0);
		}
		if(nRet != GameState.eContinueBoard)
			SetState(nRet);
		return nRet;
	}

	/**
	 * "You" is seat 0 against the computer, or this device's seat online.
	 */
	boolean areYouThisPlayer(int playerID) {
		return (GameSelection.opponent == GameSelection.Opponent.Droid && playerID == 0) || 
				(networkPlay && gsvrClient != null && playerID == gsvrClient.myPlayerID);
	}		
	void AnalyzeStrokeOutcome()
	{
		// A replay only restores the live board saved before it started and returns to the prior
		// state; nothing is scored.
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
			// The team loop walks the 9-coin colour blocks: normally team 0 owns 2..10 and team 1
			// owns 11..19; swapped, start 11 and step -9 give the reverse.
			int coinIdxStart = nCoinsForNextTurn * (teamsSwapped ? 1 : 0) + 2;
			int coinIdxIncr = (teamsSwapped ? -nCoinsForNextTurn : nCoinsForNextTurn);
			for(int nTeam = 0, nCoinIdx = coinIdxStart; nTeam < nNumTeams; nTeam++, nCoinIdx += coinIdxIncr)
				for(int i=0;i<nCoinsForNextTurn;i++)
					if(aCoins[i + nCoinIdx].eActive == Coin.Status.InPocket)
					{
						if(bStrikerSunk && idx == nTeam)
						{
							aReposCoins[nReposCnt++] = i + nCoinIdx;
							aCoins[i + nCoinIdx].eActive = Coin.Status.PlaceOnBoard;
						}
						else
						{
							// nCoinCnt may be negative, meaning coins owed as penalty; a pocketed
							// coin that only brings the count up to 0 or below pays the debt
							// instead of being kept.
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
						// The extra turn stays earned once it is earned, and any own-colour coin
						// pocketed earns it.
						if(bExtraTurn || idx == nTeam) bExtraTurn = true; else bExtraTurn = false;
						arrTeams[nTeam].bOwnCoinPocketed = true;
					}
			// Striker foul: cash -1, and a queen just pocketed or waiting for cover goes back. The
			// team owes one coin: if it still has coins, its last pocketed coin returns (a count
			// of 3 becomes 2 and nCoinsArray[2] returns); if it had none, the count goes negative.
			if(bStrikerSunk)
			{
				nTurnCashValue = -1;
				if(aCoins[1].eActive == Coin.Status.InPocket || (
				   aCoins[1].eActive == Coin.Status.Inactive && arrTeams[idx].eQueenPocketed  == QUEEN_STATUS.NEEDSCOVER))
				{
					AddToReposArray(1);
					aCoins[1].eActive = Coin.Status.PlaceOnBoard;
					arrTeams[idx].eQueenPocketed  = QUEEN_STATUS.NOTPOCKETED;
					eQueenStatus = QueenStatus.QUEEN_ACTIVE;
				}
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
				// A queen pocketed on the previous turn is covered by pocketing an own coin this
				// turn (an extra turn); otherwise it returns to the board and costs a point of
				// cash.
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
				// A queen pocketed now counts only if the team has already pocketed its own coin
				// and owes nothing. Covered in the same stroke it is won at once, otherwise it
				// must be covered next; either way the player shoots again. Otherwise it returns
				// as a foul.
				if(aCoins[1].eActive == Coin.Status.InPocket)
				{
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
			// Order: rack pocketed coins, apply cash, score, then pass or keep the turn; if coins
			// must return, ePositionCoin places them before play resumes.
			ClearPocketedCoins();
			UpdateCashValue(nTurnCashValue);
			if(UpdateScores() == GameState.eContinueBoard)
			{
				AssignNextPlayer(bExtraTurn);
				if(nReposCnt > 0)
				{
					SetState(GameState.ePositionCoin);
					return;
				}
			}
		}
		else
		{
			// A timed-out shot is not scored: the striker returns to placement and the turn
			// passes.
			StringBuilder sbMsg = new StringBuilder("未能在规定的时间内完成击球.\n"); 
			String playerName = GetPlayerName(nCurPlayer);
			if(playerName == "您") sbMsg.append("您失去了击球权"); else sbMsg.append(playerName + " 失去击球权.");
			SetStatusMsg(sbMsg.toString(), 1);
			aCoins[0].SetActive(Coin.Status.RePosition); 
			AssignNextPlayer(false);
		}						
	}
	protected void ShowDebugMessage(String sMsg) {
		renderer.AddUserCommand(UserCommandType.ShowDebugText, sMsg);
	}	
	/**
	 * Returns P + unit(C - P) * (|PC| + rC + rS). With P (0,0), C (10,0), rC 4 and rS 6, that is
	 * (20,0).
	 */
	protected Vector2f StrikingCoinPreCollContactPos(float rC, float rS, Vector2f P, Vector2f C)
	{
		Vector2f U1;
		Vector2f PC = C.sub(P);
		U1 = PC.UnitVector();
		return P.add(U1.mul(PC.Length() + rC + rS));
	}	
	/**
	 * Returns C + 2*((v.U)U - v) with v = C - P; for C (0,0), P (1,1) and U (1,0) the result is
	 * (0,2).
	 */
	protected Vector2f GetReflectionAboutLine(Vector2f C, Vector2f P, Vector2f U) {

		Vector2f vTmp = C.sub(P);
		return C.add(U.mul(vTmp.Dot(U)).sub(vTmp).mul(2.0f));
	}	
	/**
	 * Constant-deceleration speed: v0 = sqrt(vFinal^2 + 2*aFric*distance); vFinal 3, aFric 0.5 and
	 * distance 16 give 5.
	 */
	protected float MinRequiredInitVel(Vector2f P, Vector2f C, float vFinal, float aFric)
	{
		return Utils.sqrtf(vFinal*vFinal + 2*aFric*C.sub(P).Length()); 
	}
	/**
	 * Striking speed needed to give a resting object coin speed u2, using the reverse coefficients
	 * for that pair.
	 */
	protected float PreCollStrikingVel(float u2, int player, int coinIdx)
	{
		float[] arrColln = GetRevCollisionCoefArray(player, coinIdx); 
		return arrColln[1] * u2;
	}	
	/**
	 * Divides by the cosine between the two directions; at 60 degrees apart (dot 0.5) the speed
	 * doubles.
	 */
	protected float CalcIncidentVelFromProjection(float u1, Vector2f dN1, Vector2f dN2) {
		return u1 / dN2.Dot(dN1);
	}	
	/**
	 * Online, names come from the server board and this device's seat is "您"; offline they come
	 * from arrPlayers. Out-of-range ids give "未知".
	 */
	String GetPlayerName(int playerID) {
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			if(playerID < 0 || playerID >= gsvrClient.virtualBoard.players.length) return "未知";
			return  (playerID == gsvrClient.myPlayerID ? "您" : gsvrClient.virtualBoard.players[playerID].name);
		}
		return (playerID < 0 || playerID >= arrPlayers.length ?  "未知" : arrPlayers[playerID].sName);
	}
	/**
	 * Omitted against self; team 1's text puts the number first so the right panel reads mirrored.
	 */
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
	/**
	 * Name cut to 12 characters, then pocketed coins (or coins owed, shown as a positive penalty
	 * count), total points and cash.
	 */
	protected String GetPlayerScore(int nTeam) {
		StringBuilder sb = new StringBuilder();
		String sPlayerName;
		int l;
		sPlayerName = GetPlayerName(nTeam);
		if((l = sPlayerName.length()) > 12) sb.append(sPlayerName.substring(0, 12));
		else sb.append(sPlayerName);
		sb.append("\n");
		int cc = arrTeams[nTeam].nCoinCnt;
		if (nTeam == 1) {
			sb.append(cc < 0 ? -cc : cc).append(cc < 0 ? "  罚棋" : "  落袋").append("\n");
			sb.append(arrTeams[nTeam].nTotalPoints).append("  分数");
		} else {
			sb.append(cc < 0 ? "罚棋  " : "落袋  ").append(cc < 0 ? -cc : cc).append("\n");
			sb.append("分数  ").append(arrTeams[nTeam].nTotalPoints);					
		}
		AppendCashValueToScore(sb , nTeam);
		return sb.toString();
	}	
	/**
	 * Only the side whose turn it is gets an icon, in the colour that team plays given
	 * teamsSwapped.
	 */
	protected void UpdateScorePanel() {
		int iconT1 = -1, iconT2 = -1;
		if (nCurPlayer == 0)
			iconT1 = (teamsSwapped ? R.drawable.carr_b : R.drawable.carr_w);
		if (nCurPlayer == 1)
			iconT2 = (teamsSwapped ? R.drawable.carr_w : R.drawable.carr_b);
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), iconT1, iconT2);
	}
	/**
	 * Returns -1 for parallel lines; otherwise it stores the point P1 + ta*(P2 - P1) and reports
	 * which segments contain it. For P1 (0,0), P2 (2,0), P3 (1,-1) and P4 (1,1), ta and tb are
	 * both 0.5, the point is (1,0) and the result is 0.
	 */
	int LinesIntersect(Vector2f P1, Vector2f P2, Vector2f P3, Vector2f P4, Vector2f ptIntersection)
	{
		Vector2f P1P2 = P2.sub(P1);
		Vector2f P3P4 = P4.sub(P3);
		Vector2f P1P3 = P3.sub(P1);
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

	
	/**
	 * Index arguments of UpdateCoinPositions and CheckCoinWallCollision name a single coin, or -1
	 * for all, as CalculateTrajectory and UpdateCoins pass.
	 */
	abstract void		UpdateCoinPositions(int elapsed);
	abstract boolean	PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float  offAxisDist);
	abstract void		CheckCoinWallCollision(int coinIndex);
	abstract void 		DropCoin(boolean atBaseLine, float strikerX, float strikerAngle);
	abstract void		ResolveCoinWallCollision();
	abstract void		MoveCoin(MotionEvent me, Vector3f rayStartPos, Vector3f rayDirection, float baseAngleY, float lineAngleY, Vector2fFactory v2fFactory);

	abstract void RotateTableColors();
	abstract void UpdateBoardSkin();

	
	/**
	 * Distance between the ray and a segment. The common normal of the two lines gives the
	 * line-to-line gap; if the closest point falls before A or past B, that overshoot along the
	 * segment is added in quadrature. Parallel lines use the distance from A to the ray line.
	 * nearestPoint receives the point found on the ray, and the four temporaries are released
	 * before returning.
	 */
	float GetRaySegmentShortestDist(Vector3f rayPt, Vector3f rayDir, Vector3f segPtA, Vector3f segPtB, Vector3f nearestPoint, Vector3fFactory v3fFactory)
	{
		float d;
		
		Vector3f segDir  = v3fFactory.Fetch();
		Vector3f segN  = v3fFactory.Fetch();
		Vector3f V1 = v3fFactory.Fetch();
		Vector3f v2 = v3fFactory.Fetch();
		
		
		segPtB.sub(segDir, segPtA).NormalizeInPlace();
		segDir.Cross(segN, rayDir);
		segPtA.sub(V1, rayPt);
		
		float d1 = segN.Length();
		if(d1 == 0)
		{
			d = V1.Cross(v2, rayDir).Length();
			nearestPoint.CopyOf(segPtA);
		}
		else
		{
			segN.mulInPlace(1.0f/d1);
			d = V1.Dot(segN);
			rayPt.add(v2, segN.mulInPlace(d));
			float di = segDir.y * segPtA.x - segDir.x * segPtA.y;
			float d2 = segDir.y * v2.x - segDir.x * v2.y;
			float N = segDir.y * rayDir.x - segDir.x * rayDir.y;					
			float t = (di - d2)/N;
			
			v2.addInPlace(rayDir.mul(V1, t));
			nearestPoint.CopyOf(v2);

			if(d < 0)
				d = -d;
			
			v2.sub(V1, segPtA);
			d2 = V1.Dot(segDir);
			if(d2 < 0)
				d = Utils.sqrtf(d2 * d2 + d * d);
			else
			{
				segPtB.sub(V1, segPtA);
				d2 -= V1.Dot(segDir);
				if(d2 > 0)
					d = Utils.sqrtf(d2 * d2 + d * d);
			}
		}
		
		v3fFactory.Release(4);
		return d;
	}
	
	/**
	 * Flattened shadow quads for active and repositioning coins, drawn with depth test and depth
	 * writes off. DST_COLOR x source blending darkens what is below, and the squish matrix, radius
	 * scale and a height of 4 + shadowOffset place each one.
	 */
	void RenderShadows()
	{
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);

    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.texCoordsBuf);
    	
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
    	
		gl.glPushMatrix();
		gl.glColor4f(1, 1, 1, 1);
		gl.glMultMatrixf(SkyBox.squishMat0.f, 0);

		for(int ci = 0; ci < MAXCOINS; ++ci)
			if(aCoins[ci].eActive == Coin.Status.Active || aCoins[ci].eActive == Coin.Status.RePosition)
			{
	    		gl.glPushMatrix();
				gl.glTranslatef(aCoins[ci].pos.x, (4 + aCoins[ci].shadowOffset), aCoins[ci].pos.y);
				gl.glScalef(aCoins[ci].GetRadius() * SkyBox.squishScaleX, 0, aCoins[ci].GetRadius() * SkyBox.squishScaleZ);

				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}

		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);

		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * ES2 counterpart of RenderShadows using the shader's model-view stack.
	 */
	void RenderShadowsES2()
	{
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
    	
    	GLES20.glEnable(GLES20.GL_BLEND);
    	GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);

    	// Set the color value for the scene
    	GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1,1,1,1);

    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); 
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

    	GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.verticesBuf);
    	GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.texCoordsBuf);

    	Shaders.pushModelView();
    	{
    		MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, SkyBox.squishMat0.f);

    		for(int ci = 0; ci < MAXCOINS; ++ci)
    			if(aCoins[ci].eActive == Coin.Status.Active || aCoins[ci].eActive == Coin.Status.RePosition)
    			{
    				Shaders.pushModelView();
    				{
    					MatrixF.translateM(Shaders.mvMatrix.f, aCoins[ci].pos.x, (4 + aCoins[ci].shadowOffset), aCoins[ci].pos.y);
    					MatrixF.scaleM(Shaders.mvMatrix.f, aCoins[ci].GetRadius() * SkyBox.squishScaleX, 0, aCoins[ci].GetRadius() * SkyBox.squishScaleZ);

    					Shaders.SetSceneMatrixUniforms();
    					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    				}
    				Shaders.popModelView();
    			}
    	}
    	Shaders.popModelView();

		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	/**
	 * Uses the VBO slot when VBOs are enabled and the slot exists; vertices, normals, texcoords
	 * and indices all live in one buffer at different offsets. Otherwise it draws from the mesh's
	 * client arrays.
	 */
	void RenderComponent(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{		
		VBOInfo vboInfo = null;
		boolean useVBOs = false;
		if(VBOstartIdx != -1 && Settings.useVBOs)
		{
			vboInfo = vboInfoArr[VBOstartIdx];
			if(vboInfo != null)
				useVBOs = true;
		}

		if(useVBOs)
		{
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);

			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, vboInfo.offV());

			if(useNormals)
				gl11.glNormalPointer(GL10.GL_FLOAT, 0, vboInfo.offN());

			if(hasTex)
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vboInfo.offT());

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, vboInfo.offF());
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);

			if(useNormals)
				gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);

			if(hasTex)
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);

			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}

	/**
	 * ES2 version; normals are never passed and texcoords are always bound.
	 */
	void RenderComponentES2(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{		
		VBOInfo vboInfo = null;
		boolean useVBOs = false;
		if(VBOstartIdx != -1 && Settings.useVBOs)
		{
			vboInfo = vboInfoArr[VBOstartIdx];
			if(vboInfo != null)
				useVBOs = true;
		}

		if(useVBOs)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboInfo.VBOs[0]); 

			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, vboInfo.offV());
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, vboInfo.offT());

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]); 

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, vboInfo.offF());
		}
		else
		{
	    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); 
	    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}
	
	abstract void InitVBOs();
	/**
	 * Slot 0 board, slot 1 border, slot 2 the shared cue mesh.
	 */
	void InitBoardVBOs(Mesh meshBoard, Mesh meshBorder)
	{
		vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, meshBoard);
		vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, meshBorder);
		vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, cueMesh);		
	}
	
	abstract boolean CreateCoinTextures();
	abstract void RenderBoard();	
	abstract void RenderBorder(boolean forCarrom);
	
	/**
	 * Plane N.X + D = 0. Only rays heading against the normal and hits in front of the origin
	 * count: origin (0,10,0), direction (0,-1,0), N (0,1,0) and D 0 give d 10 and the hit (0,0,0).
	 */
	protected boolean GetRayPlaneIntersection(Vector3f P0, Vector3f Pdir, Vector3f Nplane, float Dplane, Vector3f	intersectPt)
	{
		float fNdotP = Nplane.Dot(Pdir);
		if(fNdotP >= 0)
			return false;
		
		float fNdotO = Nplane.Dot(P0);
		float d = -(fNdotO + Dplane)/fNdotP;
		
		if(d <= 0)
			return false;
		
		intersectPt.x = P0.x + d * Pdir.x;
		intersectPt.y = P0.y + d * Pdir.y;
		intersectPt.z = P0.z + d * Pdir.z;		
		return true;
	}
	
	abstract boolean InitializeBoardDetails();
	abstract boolean InitializePlayers();
	abstract void InitializeWalls();
	
	abstract void AssignNextPlayer(boolean changingState);
	abstract void ReinitCoinVBOs();
	abstract void CreateCoins();
	abstract String GetGameSvrBoardType();

	
	/**
	 * Network play waits on the server, a computer player starts autoplay, and a local human goes
	 * to placement with the shot clock started.
	 */
	void ResumeNextPlayer()
	{
		shotTimedOut = false;
		if(networkPlay)
			SetState(GameState.eNetworkPlayerActive);
		else
		{
			if(arrPlayers[nCurPlayer].bComputer)
				SetState(GameState.eAutoPlayBegin);
			else
			{
				SetDefaultNextPlayerState();
			}
		}
		firstCollIdx = -1;
	}
	
	/**
	 * Starts the shot clock now and clears any timeout.
	 */
	void SetDefaultNextPlayerState()
	{
		SetState(GameState.ePositionStriker);
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}
	
	/**
	 * Leaving a live network game is charged as an abandon and counted in the stats.
	 */
	void DoOnExitStuff()
	{
		if(IsPlayingNetworkOpponent())
		{
			UpdateCashValue(0, true, false);
			GameSelection.UpdateStats(0, 0, 1);
		}
	}
	
	void UpdateCashValue(int points)
	{
		UpdateCashValue(points, false, false);
	}
	
	/**
	 * Cash applies only to drills or games against another player, and is never changed during a
	 * replay. Abandoning loses own cash plus 100 (40 becomes -140; negative cash loses just 100).
	 * Winning by the opponent leaving adds the opponent's cash plus 100. Otherwise points are
	 * multiplied by the aiming-line factor (2 points with ObjShort give 60) and added to the
	 * current team. Only a change belonging to this device reaches the stored per-game totals.
	 */
	void UpdateCashValue(int points, boolean bAbandon, boolean bCountedAsVictory)
	{
		if(bSMReplay)
			return;
		
		if(GameSelection.boardType == GameSelection.BoardType.PoolDrill || GameSelection.opponent != GameSelection.Opponent.Self)
		{
			int iDiff  = 0;
			boolean localPlayer = false;
			if(bAbandon)
			{
				if(gsvrClient != null && gsvrClient.myPlayerID >= 0)
				{
					iDiff = arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash;
					if(iDiff < 0)
						iDiff = -100;
					else
						iDiff = -iDiff - 100;

					localPlayer = true;

				}
			}
			else if(bCountedAsVictory)
			{
				if(gsvrClient != null && gsvrClient.myPlayerID >= 0)
				{
					iDiff = arrTeams[arrPlayers[1 - gsvrClient.myPlayerID].nTeamIdx].inGameCash;
					if(iDiff < 0)
						iDiff = 100;
					else
						iDiff = iDiff + 100;

					arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash += iDiff;
					localPlayer = true;
				}
			}
			else
			{
				iDiff = points;
				// The payout multiplier depends on the last aiming line: CueShort 15, CueLong 3,
				// ObjShort 30, ObjLong 45, otherwise 1.
				switch(lastShotAimingLine)
				{
				case CueShort:
					iDiff = 15 * points;
					break;

				case CueLong:
					iDiff = 3 * points;
					break;

				case ObjShort:
					iDiff = points * 30;
					break;

				case ObjLong:
					iDiff = points * 45;
					break;

				case None:
				default:
					break;
				}

				arrTeams[arrPlayers[nCurPlayer].nTeamIdx].inGameCash += iDiff;
				localPlayer = isSelfPlayer();
			}
			
			// XXX: add this cash difference to player's account.
			if(localPlayer)
			{
				switch(GameSelection.boardType)
				{
				case CaromBilliards:
					GameSelection.statsCaromBilliards.cash += iDiff;
					break;

				case OnePocket:
					GameSelection.statsOnePocket.cash += iDiff;
					break;

				case SquareCarrom:
					GameSelection.statsSquareCarrom.cash += iDiff;
					break;

				case HexCarrom:
					GameSelection.statsHexCarrom.cash += iDiff;
					break;

				case RoundCarrom:
					GameSelection.statsRoundCarrom.cash += iDiff;
					break;

				case Crokinole:
					GameSelection.statsCrokinole.cash += iDiff;
					break;
					
				case PoolStraight:
					GameSelection.statsPoolStraight.cash += iDiff;
					break;

				case PoolDrill:
					GameSelection.statsPoolDrill.cash += iDiff;
					break;

				case Pool9Ball:
					GameSelection.statsPoolUS9.cash += iDiff;
					break;

				case Pool3Ball:
					GameSelection.statsPoolUS3.cash += iDiff;
					break;

				case Pool6Ball:
					GameSelection.statsPoolUS6.cash += iDiff;
					break;

				case Pool8Ball:
					GameSelection.statsPoolUS8.cash += iDiff;
					break;

				case Pool10Ball:
					GameSelection.statsPoolUS10.cash += iDiff;
					break;

				case Pool8BallUK:
					GameSelection.statsPoolUK8.cash += iDiff;
					break;

				case Snooker:
					GameSelection.statsSnooker.cash += iDiff;
					break;

				case Snooker6:
					GameSelection.statsSnooker6.cash += iDiff;
					break;
					
				case Snooker10:
					GameSelection.statsSnooker10.cash += iDiff;
					break;

				default:
					break;
				}
			}
		}
	}

	void Dummy()
	{}
	
	protected void TrackCoinCollisions()
	{}
	
	void ChooseDisplayView()
	{
		if(renderer != null)
			renderer.DisplayOptimumView();
	}
	
	protected void SetNextCameraTarget(){}

	
	/**
	 * Against self every turn is local; otherwise the current player must be named "您", which is
	 * the name GetPlayerName gives this device's seat online.
	 */
	boolean isSelfPlayer()
	{
		return (GameSelection.opponent == GameSelection.Opponent.Self || GetPlayerName(nCurPlayer) == "您");
	}
	
	void SyncRackConfig(String rackName)
	{}
	
	/**
	 * Only the low 3 bits carry the aiming-line mode.
	 */
	void UpdateCalledObjects(int calledObjects)
	{
		lastShotAimingLine = Settings.CollisionVector.fromVec(calledObjects & 7);
	}

	protected int GetCalledObjects()
	{
		return lastShotAimingLine.getVec();
	}
	
	/**
	 * Degrees become 16-bit fixed point over 90 degrees: 9 degrees gives 6553.
	 */
	protected void setCueTiltF(float f, boolean bCurrAndTarget)
	{
		setCueTilt((int)(65535 * f/90.0f), bCurrAndTarget);
	}
	
	void LimitCueSpinForTilt(float cueTilt)
	{}
	
	public boolean HasPenaltyForNetworkExit()
	{
		return true;
	}
	
	void NotifyAIThinking()
	{}
	
	void NotifyAIDoneThinking()
	{}
	
	/**
	 * Masked to 16 bits; bCurrAndTarget also moves the target tilt, and the degree value with its
	 * cosine and sine is recomputed.
	 */
	protected void setCueTilt(int tilt, boolean bCurrAndTarget)
	{
		tilt &= 0xFFFF;
		if(bCurrAndTarget)
		{
			targetCueTilt = tilt;
		}
		cueTilt = tilt;
		fCueTilt = 90.0f * cueTilt / 65535.0f;
 		cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
		cueTiltSin = Utils.sinf(Utils.DegToRad(fCueTilt));
	}
	
	/**
	 * Tilt in the high 16 bits and spin in the low 16; tilt 6553 with centred spin 0x8080 gives
	 * 6553*65536 + 32896.
	 */
	protected int getCueSpinAndTilt()
	{
		return (cueTilt << 16) + (cueTipAB & 0xFFFF);
	}

	/**
	 * Inverse of getCueSpinAndTilt; the unsigned shift keeps the tilt from picking up a sign.
	 */
	protected void setCueSpinAndTilt(int packed)
	{
		int iCueTilt = (packed >>> 16);		
		cueTipAB = (packed & 0xFFFF);

		setCueTilt(iCueTilt, false);
		setCueTipImpactOffset((cueTipAB >> 8) & 0xFF, (cueTipAB & 0xFF), true);
	}
	
	abstract void setCueTipImpactOffset(int vX, int vY, boolean bLimit);
	
	/**
	 * Spin bytes centred on 128 are kept inside a circle of radius 0.8*127.5 = 102 around the
	 * centre. bLimit keeps the horizontal offset and shortens the vertical one, otherwise the
	 * reverse. Offsets (80,80) have 12800 > 10404, so the vertical becomes sqrt(4004), about 63,
	 * and is stored as 191. The impact components then scale by radius/128, and C completes the
	 * sphere.
	 */
	protected void setCueTipImpactOffset(int vX, int vY, boolean bLimit, float radius)
	{
		vX &= 0xFF;
		vY &= 0xFF;
		
		vX -= 128;
		vY -= 128;
		float squareLim = (0.8f * 127.5f * 1.0f);
		squareLim *= squareLim;
		if(vX * vX + vY * vY > squareLim)
		{
			if(bLimit)
			{
				int sign = (vY >= 0) ? 1 : -1;
				vY = sign * (int)(Utils.sqrtf(squareLim - vX * vX));
			}				
			else
			{
				int sign = (vX >= 0) ? 1 : -1;
				vX = sign * (int)(Utils.sqrtf(squareLim - vY * vY));
			}
		}
		
		vX += 128;
		vY += 128;
		
		cueTipAB = (vX << 8) + vY;

		cueTipA = (vX - 128) * radius/ 128.0f;
		cueTipB = (vY - 128) * radius/ 128.0f;
		cueTipC = Utils.sqrtf(radius * radius - cueTipA * cueTipA - cueTipB * cueTipB);
	}
	
	abstract void RotateTableBorders();
	
	/**
	 * Without GL11 on the GL10 path there are no VBOs to free; every slot is nulled afterwards.
	 */
	void UninitVBOs()
	{
		if(!Settings.usingGLES2 && gl11 == null)
			return;

		for(int i = 0; i < vboInfoArr.length; ++i)
		{
			if(vboInfoArr[i] != null)
				vboInfoArr[i].UninitVBOs(gl11);
			vboInfoArr[i] = null;
		}
	}
	
	/**
	 * Resizes the point buffers to the limits: 50 frames need 52 points of 3 floats (624 bytes),
	 * and one coin hit needs 2 points (24 bytes).
	 */
	void SetTrajectoryConfig(int maxFrames, int maxWallColls, int maxCoinColls)
	{
		maxTrajFrames = maxFrames;
		maxTrajCoinColls = maxCoinColls;
		maxTrajWallColls = maxWallColls;
		trajPts1 = ByteBuffer.allocateDirect((maxTrajFrames + 2) * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		trajPts2 = ByteBuffer.allocateDirect((maxTrajCoinColls) * 2 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Advances to the next scenery and rebuilds the sky box texture.
	 */
	void SwitchScenery()
	{
		Settings.eScenery = Settings.eScenery.getNextScenery();
		SkyBox.CreateTexture(gl, context, renderer.supportsCubeMap, renderer.supportsVBOs);		
	}
	
	void ChangeTableSize(int units)
	{}

	abstract Vector2f GetBaseLinePosition(Vector2f out);
	abstract void initOptimumView(int viewOffset);
	abstract boolean ComputeAutoplayerStroke(Vector2f[] listPoints);
	abstract void DrawCoins(boolean translucentCoins);
	abstract void setupCameraTilts();
	
	abstract int GetReboundPoints(Vector2f initPos, Vector2f finalPos, Vector2f[] reboundOut, Vector2f[] reboundIn, int MAXREBOUNDS);

	//Queen Status
	enum QUEEN_STATUS { NOTPOCKETED,
		/**
		 * Per-team queen state: POCKETED counts for scoring, NEEDSCOVER waits for an own coin next
		 * stroke. Ordinals are saved, with -1 for null.
		 */
		POCKETED,
		NEEDSCOVER };

	/**
	 * Flick detector fed one cue pull-back sample per frame. It keeps a running mean of the last 6
	 * accelerations and restarts when the cue reverses direction. Feeding 30, 20, 8, 0 gives
	 * speeds 0, 10, 12 and accelerations 0, 10, 2 (mean 4); the 0 after a pull is a release, so
	 * Render fires with power 1.2*4*100/5 = 96.
	 */
	class CueStickAcceleration {
		private static final int MAX_SAMPLES = 6;

		private boolean enabled = false;
		private boolean reset = false;
		private float lastInstVel = 0;
		private float lastCuePosition = 0;
		public static final float maxAcc = 5.0f;
		public static final float minAcc = 0.2f;
		private float[] instAcc = new float[MAX_SAMPLES];
		public float aveAcc = 0;
		private int sampleIdx; 
		private int samples;

		CueStickAcceleration(){
			Clear();
		}

		void StartSampling(){
			enabled = true;
			reset = true;
		}

		void StopSampling(){
			enabled = false;
			Clear();
		}

		private void Clear(){
			reset = false;
			lastInstVel = 0.0f;
			lastCuePosition = 0.0f;
			aveAcc = 0.0f;
			sampleIdx = -1;
			samples=0;
		}

		/**
		 * Returns true only on release (last position above 0, now 0); the first sample after a
		 * clear has zero speed. While the window is filling the mean is grown incrementally;
		 * afterwards the oldest sample in the ring is replaced.
		 */
		boolean AddSample(float cuePosition){
			if (reset){
				Clear();
			}

			boolean releaseStrike = false;
			if (lastCuePosition > 0.0f && cuePosition == 0.0f){
				releaseStrike = true;				
			}
			else{

				float instVel = lastCuePosition - cuePosition;

				if (sampleIdx < 0) instVel = 0.0f;
				else if (lastInstVel * instVel < 0.0f) Clear();
				lastCuePosition = cuePosition;

				float accInst = instVel - lastInstVel;
				if (samples < MAX_SAMPLES){
					instAcc[++sampleIdx] = accInst;
					aveAcc = (aveAcc * samples + accInst)/(samples+1);
					samples++;
				}
				else{
					if (++sampleIdx >= MAX_SAMPLES) sampleIdx=0;
					float oldSample = instAcc[sampleIdx];
					aveAcc = (aveAcc * samples - oldSample + accInst) / (samples);
					instAcc[sampleIdx] = accInst;
				}							
				lastInstVel = instVel;
			}

			return releaseStrike;
		}		

		public boolean IsEnabled(){
			return enabled;
		}
	}

	/**
	 * Button rectangle in bottom-up screen pixels; verts hold bottom-left, bottom-right, top-left,
	 * top-right, which the HUD index pattern relies on.
	 */
	class HUDObject{
		public float xpos;
		public float ypos;
		public float width;
		public float height;
		public float[] verts = new float[8];
		public float[] texCoords = new float[8];

		public void SetPosBottomUp(float xpos, float ypos, float width, float height){
			this.xpos = xpos;
			this.ypos = ypos;
			this.width = width;
			this.height = height;

			this.verts[0] = this.xpos;			this.verts[1] = this.ypos;
			this.verts[2] = this.xpos + width;	this.verts[3] = this.ypos;
			this.verts[4] = this.xpos;			this.verts[5] = this.ypos + height;
			this.verts[6] = this.xpos + width;	this.verts[7] = this.ypos + height;
		}

		/**
		 * The atlas rectangle is given with v measured top-down, so the bottom vertices take v +
		 * height and the top vertices v.
		 */
		public void SetTexCoordsTopDown(float tex_u, float tex_v, float tex_width, float tex_height){
			this.texCoords[0] = tex_u;				this.texCoords[1] = tex_v + tex_height;
			this.texCoords[2] = tex_u + tex_width;	this.texCoords[3] = tex_v + tex_height;
			this.texCoords[4] = tex_u;				this.texCoords[5] = tex_v;
			this.texCoords[6] = tex_u + tex_width;	this.texCoords[7] = tex_v;
		}

		/**
		 * Maps the same rectangle turned a quarter: u runs along the quad's height instead of its
		 * width.
		 */
		public void SetTexCoordsRightLeft(float tex_u, float tex_v, float tex_width, float tex_height){
			this.texCoords[0] = tex_u + tex_width;	this.texCoords[1] = tex_v + tex_height;
			this.texCoords[2] = tex_u + tex_width;	this.texCoords[3] = tex_v;
			this.texCoords[4] = tex_u;				this.texCoords[5] = tex_v + tex_height;
			this.texCoords[6] = tex_u;				this.texCoords[7] = tex_v;
		}
	}

	/**
	 * Team scoring state; nCoinCnt may go negative as coins owed, and the fields are saved in this
	 * order by SaveGame.
	 */
	public class Team{
		public QUEEN_STATUS eQueenPocketed;
		public int			nTotalPoints = 0;
		public int			nCurPoints = 0;
		public int[]		nCoinsArray = new int[24];
		public int			nCoinCnt = 0;
		public boolean		bOwnCoinPocketed = false;
		public Vector2f		CoinRackPos = new Vector2f();
		public Vector2f		CoinRackIncr = new Vector2f();
		public int			framesWon = 0;
		public int			foulCount = 0;
		public int			inGameCash = 0;
		public int			calledPocket = -1;
		public int			penaltyPoints = 0;
		public int			nCurrentBreak = 0;
		public int			nHighestBreak = 0;

		public Team(){
			Reset();
		}

		/**
		 * The public reset keeps totals, frames won and the highest break; the private overload
		 * with true clears them too.
		 */
		public void Reset(){
			Reset(false);
		}

		private void Reset(boolean bClearPoints){
			if (bClearPoints){
				nTotalPoints = 0;
				framesWon = 0;
				nHighestBreak = 0;
			}			
			nCurPoints = 0;
			nCoinCnt = 0;
			eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
			bOwnCoinPocketed = false;
			foulCount = 0;
			inGameCash = 0;
			calledPocket = -1;
			penaltyPoints = 0;
			nCurrentBreak = 0;
		}
	}

	/**
	 * Flat square in the XZ plane, spanning -1..1 before scaling and drawn as two indexed
	 * triangles.
	 */
	public class Quad{
		public Mesh mesh = null;

		public Quad(float fWidth, float fDepth, float fHeight){
			CreateMesh(fWidth, fDepth, fHeight);
		}

		//ES 2.0 rendering
		void RenderES2(int texHandle, boolean bUseNormals){
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			//Bind to the texture ID
			if (texHandle != 0){
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandle);
			}

			//Set a constant texture color for this entire mesh for the given shader
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1.0f);

			//Transfer the appropriate mesh data to the shader
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);	

			//draw the mesh
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);

			//Disable blending sources again as default...
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		/**
		 * Enables the normal array only when asked and disables it again; colour is reset to white
		 * and blending is on only for the draw.
		 */
		public void Render(GL10 gl, int texHandle, boolean bUseNormals){
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			if (texHandle != 0){
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texHandle);
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			if (bUseNormals)
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			if (bUseNormals)
				gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);	
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);

			if (bUseNormals)
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);	

			gl.glDisable(GL10.GL_BLEND);
		}

		private void CreateMesh(float fWidth, float fDepth, float fHeight){
			float [] vertices;
			float[] normals;
			float[] texCoords;
			short[] faces;

			//need only define the 4 corner vertices for each side, center not needed!
			vertices = new float[]{ -1.0f, 0.0f, -1.0f,		//0						
					-1.0f, 0.0f, +1.0f,		//1
					+1.0f, 0.0f, +1.0f,		//2
					+1.0f, 0.0f, -1.0f};	//3


			normals = new float[]{0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f};

			texCoords = new float[]{0.0f, 1.0f,
					1.0f, 1.0f,
					1.0f, 0.0f,
					0.0f, 0.0f};

			faces = new short[]{
					0, 1, 2,
					3, 0, 2 };

			mesh = Mesh.Construct(vertices, normals, texCoords, null, faces);
			mesh.ScaleMesh(fWidth, fDepth, fHeight);
		}

		public void TranslateMesh(float x, float y, float z){
			if (mesh != null) mesh.TranslateMesh(x, y, z);
		}

		public void RotateMesh(float theta, Vector3f v3Pivot){
			if (mesh != null) mesh.RotateMesh(theta, v3Pivot);			
		}
	}

	/**
	 * Wall geometry: the segment Pt1-Pt2 with its unit normal and rounded corners given by centre
	 * and radius; this class only declares it.
	 */
	public class Wall{
		public int collisionPattern;
		public int collisionPatternPt1;
		public int collisionPatternPt2;
		public Vector2f uNormal;
		public Vector2f Pt1;
		public Vector2f Pt2;
		public Vector2f cornerCenter1;
		public Vector2f cornerCenter2;
		public float cornerRadius1;
		public float cornerRadius2;
	}
}
