/*
 * Plays eight-ball pool on a rectangular or hexagonal table as a GameBoard subclass, covering
 * racking, cue-ball placement, aiming input, cushion and pocket physics, shot rules, a computer
 * player, and drawing under OpenGL ES 1 and 2. One of the wall initializers builds the table
 * geometry into the shared walls, pockets and spot fields, and the cushion collision code, the
 * placement clamp and the auto-player all read that geometry. A shot moves from pick, move and
 * drop input through ApplyCueImpulse, and the cushion, pocket and friction overrides then move the
 * balls. AnalyzeStrokeOutcome applies fouls, group assignment and scoring before AssignNextPlayer
 * hands over the turn. Ball 0 is the cue ball, 1–7 and 9–15 are the two groups, and 8 is the eight
 * ball; tableOpen records which player owns which group.
 */
package com.kb.Carrom3DFulla;

import static javax.microedition.khronos.opengles.GL10.GL_ADD;
import static javax.microedition.khronos.opengles.GL10.GL_BLEND;
import static javax.microedition.khronos.opengles.GL10.GL_CULL_FACE;
import static javax.microedition.khronos.opengles.GL10.GL_DEPTH_TEST;
import static javax.microedition.khronos.opengles.GL10.GL_FLOAT;
import static javax.microedition.khronos.opengles.GL10.GL_LINES;
import static javax.microedition.khronos.opengles.GL10.GL_MODELVIEW;
import static javax.microedition.khronos.opengles.GL10.GL_ONE;
import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_DST_COLOR;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE0;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE1;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV_MODE;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLES;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLE_FAN;
import static javax.microedition.khronos.opengles.GL10.GL_UNSIGNED_SHORT;
import static javax.microedition.khronos.opengles.GL11.GL_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11.GL_ELEMENT_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11ExtensionPack.GL_TEXTURE_CUBE_MAP;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class PoolRegular8Ball extends GameBoard {
	/**
	 * Cloth tints packed as 0xRRGGBB. Settings.poolTableColor indexes this array, and
	 * CreateBoardTextures and RotateTableColors split the chosen entry into red, green and blue
	 * bytes scaled to 0..1, so a value such as 0x336699 becomes 0.2, 0.4, 0.6.
	 */
	static final int tableClothColors[] = {
			0x7DCC7F,
			0x66A5B2,
			0xD5937F,
			0x9B8FA0,
			0xCC7D81,
			0xA3B082,
			0xB26666,
			0xE5804C,
			0x33E519, 
			0x66A5B2,
			0x997F99,
			0x997F4C, 
			0x808080, 
			0x8291B0,
			0xBE9E84, 
			0x708DB2,
			0x9A9AA8, 
			0x759487,
			0x16B250,
			0x959EBA,
			0x8A7A98, 
			0x7FACD3, 
			0x75AEC6,
			0x8FC9A9, 
			0xCC7DA4,
			0x92975B, 
			0x977A5B,
			0x5B6D97
	};
	
	
	/**
	 * Lighting materials for the table parts, each built from three four-component colour arrays
	 * and one scalar; railPocketMaterial and pedestalMaterial carry identical values.
	 */
	static MaterialProperties tableMaterial = new MaterialProperties(new float[]{0.03f, 0.3f, 0.03f, 1.0f}, new float[]{0.06f, 0.5f, 0.06f, 1.0f}, new float[]{0.09f, 0.7f, 0.09f, 1.0f}, 0.04f);
	static MaterialProperties cushionMaterial = new MaterialProperties(new float[]{0.02f, 0.2f, 0.02f, 1.0f}, new float[]{0.05f, 0.35f, 0.05f, 1.0f}, new float[]{0.08f, 0.5f, 0.08f, 1.0f}, 0.04f);
	static MaterialProperties railSideMaterial = new MaterialProperties(new float[]{0.50f, 0.30f, 0.05f, 1.0f}, new float[]{0.60f, 0.40f, 0.10f, 1.0f}, new float[]{0.80f, 0.75f, 0.60f, 1.0f}, 0.5f);
	static MaterialProperties railPocketMaterial = new MaterialProperties(new float[]{0.40f, 0.30f, 0.00f, 1.0f}, new float[]{0.50f, 0.40f, 0.00f, 1.0f}, new float[]{0.70f, 0.50f, 0.00f, 1.0f}, 0.12f);
	static MaterialProperties pedestalMaterial = new MaterialProperties(new float[]{0.40f, 0.30f, 0.00f, 1.0f}, new float[]{0.50f, 0.40f, 0.00f, 1.0f}, new float[]{0.70f, 0.50f, 0.00f, 1.0f}, 0.12f);

	/**
	 * Geometry of the current table, replaced by whichever wall initializer runs last. InitVBOs
	 * uploads table, cushion, rail and cue into VBO slots 0 to 3, the same component indices later
	 * passed to RenderComponent and RenderComponentES2.
	 */
	static Mesh tableMesh = null; 
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	
	/**
	 * The D-marker and pocket pointer meshes are created once when the class loads and do not
	 * change with table size; drawing scales the marker by dMrkrScale instead.
	 */
	static Mesh dMarker = DMarker.CreateMesh();
	static Mesh pocketPointer = PoolPocketPointer.CreateMesh();

	/**
	 * Camera pitch saved when a tap zooms into the cue-spin close-up. Float.MIN_VALUE means
	 * nothing is saved; HandleShootKeyCode and DropCoin restore the pitch and put the sentinel
	 * back.
	 */
	protected float oldCameraPitch = Float.MIN_VALUE;
	
	/**
	 * State that QueryAutoPlay goes back to when the auto-play points display is dismissed, so the
	 * player returns to placing or shooting as before.
	 */
	GameBoard.GameState autoPlayReturnState = GameBoard.GameState.ePositionStriker;
	
	/**
	 * Pocket centres filled by the wall initializers: 0 and 3 lie on the y axis at positive and
	 * negative y, 1 and 2 are the negative-x pockets (positive, then negative y), and 4 and 5 are
	 * the positive-x pockets (negative, then positive y). UpdateCoinPositions depends on this
	 * order.
	 */
	Vector2f[] pockets = new Vector2f[6];
	/**
	 * Cushion segments: 0 to 5 are the main rails, 6 to 17 the pocket jaws, and the rest are
	 * pocket backs or zero-length spares. A hit on wall i is recorded as MAXCOINS + i, and a hit
	 * on a rounded corner as MAXCOINS + walls.length + corner index.
	 */
	GameBoard.Wall[] walls = new GameBoard.Wall[24];
	/**
	 * Picks the rounded-corner initializers over the sharp ones in InitializeWalls; false selects
	 * sharp-cornered rails and cushion meshes.
	 */
	boolean useRoundedCushions = false;
	
	/**
	 * For each pocket, the unit normal of the pocket's position vector, recomputed by every wall
	 * initializer after the pockets are scaled.
	 */
	Vector2f[] pointerTiltAxis = new Vector2f[6];
	/**
	 * Squared capture distance. A ball whose centre comes nearer than its square root to the
	 * chosen pocket centre is pocketed; the initializers set it to 10.5 squared, 110.25.
	 */
	float fallOffPocketDist2 = 0f;
	/**
	 * CheckWallRoundedCornerCollision writes the ball centre at corner contact here, and
	 * ResolveCoinWallCollision reads it back to build the rebound normal, so the two must handle
	 * the same collision in that order.
	 */
	Vector2f cornerCollPt = new Vector2f();		// used in animating the collision series around a corner pocket
	/**
	 * The wall initializers set only the x coordinates of the spots, so both spots lie on y = 0,
	 * and racking, spotting the cue ball and re-spotting the 8 all work along that axis.
	 */
	Vector2f headSpot = new Vector2f(0, 0);		// The position of the head spot
	Vector2f footSpot = new Vector2f(0, 0);		// The position of the foot spot
	/**
	 * Size of the table relative to the base layout. The constructor and ChangeTableSize compute
	 * it as a size of 7, 8 or 9 divided by 7.5, so 9 gives 1.2, and the initializers stretch
	 * rectangular geometry by 200·(tableScale − 1) along x.
	 */
	float tableScale = 1.0f;
	/**
	 * Scale of the D-marker drawing, kept at 40 times tableScale wherever tableScale is set.
	 */
	float dMrkrScale = 40.0f;
	/**
	 * showDMark draws the first marker fan. showBaulk forces the second fan, which otherwise
	 * appears only while a cue ball in hand of kind 1 waits to be placed.
	 */
	boolean showDMark = false;
	boolean showBaulk = false;
	int nextBall = -1;			// index of coin from which next ball pocketing should begin
	/**
	 * Group ownership: 0 while the table is open, 1 when player 0 owns balls 1–7 and player 1 owns
	 * 9–15, and 2 for the reverse. AnalyzeStrokeOutcome sets it from the lowest ball potted on an
	 * open table; targeting, the auto-player and the score panel read it.
	 */
	int tableOpen = 0;
	/**
	 * True from racking until the first shot is analysed. It selects the break rules in
	 * AnalyzeStrokeOutcome, ball in hand of kind 1 after a foul, a smaller auto-player aim error
	 * and the randomised break stroke.
	 */
	boolean breakingShot = true;
	
	/**
	 * Label printed next to the frames-won count in GetPlayerScore.
	 */
	protected String gameName = "场数";
	/**
	 * Called pocket and called ball, -1 when none. The board draws a pointer only for a
	 * non-negative value, and the save data stores both.
	 */
	protected int calledPocket = -1;
	protected int calledBall = -1;
	/**
	 * Candidates written by TryPickCalledBall and TryPickCalledPocket; a picker that finds no hit
	 * leaves the earlier value in place.
	 */
	protected int tryCalledPocket = -1;
	protected int tryCalledBall = -1;
	/**
	 * Index of the cue ball in aCoins. Several paths, such as the auto-player's nearest-ball
	 * search and the called-ball height, read aCoins[0] directly as the cue ball.
	 */
	protected int cueBallIdx = 0;
	/**
	 * World point the local camera turns toward: the foot spot on the break, otherwise the first
	 * active ball of the shooter's group, or the 8 ball once the group is gone.
	 * SetNextCameraTarget sets it.
	 */
	protected Vector2f nextCameraTarget = new Vector2f();
	
	/**
	 * RGBA tint used as the shader colour or glColor when the cloth and cushions are drawn; alpha
	 * stays 1.
	 */
	float[] curClothColor = new float[]{0.2f, 0.9f, 0.1f, 1.0f};
	int curClothIdx = 0;
	
	/**
	 * Sets sixteen balls and the pool cue limits, then picks tableScale from the selected shape as
	 * size/7.5: Regular gives 7/7.5 ≈ 0.933, Regular8 gives 8/7.5 ≈ 1.067, Regular9 gives 1.2. Any
	 * other shape keeps 1.
	 */
	PoolRegular8Ball() {
		for(int r=0; r<walls.length; r++)
			walls[r] = new GameBoard.Wall();
		textureIDs[0] = textureIDs[1] = textureIDs[2] = 0;
		// Index 0 is the cue ball and 1 to 15 are object balls; every per-ball loop in this class
		// runs up to MAXCOINS.
		MAXCOINS = 16;

		useDefaultPedestal = false;
		SkyBox.groundZ = -128.0f;
		cueLength = 208.0f;
		// Starts with ball in hand of kind 1, which GetBaseLinePosition limits to x ≤ headSpot.x.
		ballInHand = 1;
		boardOverType = 1;	// Board over according to score
		maxCueTipOffset = 125.0f;
		maxCuePower = 1.25f;
		switch(GameSelection.tableShape) {
		case Regular:
			tableScale = 0.93333334f;
			dMrkrScale = tableScale * 40.0f;
			break;
		case Regular8:
			tableScale = 1.0666667f;
			dMrkrScale = tableScale * 40.0f;
			break;
		case Regular9:
			tableScale = 1.2f;
			dMrkrScale = tableScale * 40.0f;
			break;
		}
	}
	
	/**
	 * Adds H to the server board type on hexagonal tables, so Pool8BallV10 becomes Pool8BallV10H;
	 * other shapes return the type unchanged.
	 */
	String GetGameSvrBoardType(String type) {
		switch(tableShape) {
		case Hexagonal:
			type += "H";
			break;
		}
		return type;
	}

	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Pool8BallV10");
	}

    @Override
    public boolean Initialize(int nPlayers) {
    	// ResetGame needs the base setup and the collision coefficients, so both come first.
    	// Spherical balls are forced after the reset, whatever the reset returns.
    	if(!super.Initialize(nPlayers))
    		return false;
		CalculateCollisionCoefs();
		boolean ret = ResetGame(true, true);
    	useSphericalCoins = true;
		return ret;
    }

  	/**
  	 * Camera pitch in degrees. Portrait uses 30 or 40 depending on Settings.slender. Landscape
  	 * uses 13 or 15, and the slender value drops by 1 on Regular8 and by 2 on Regular9, so slender
  	 * Regular9 gives 11.
  	 */
  	@Override
  	protected void setupCameraTilts() {
  		float portraitTiltSlim = 30.0f;
  		float portraitTiltWide = 40.0f;
  		float landscapeTiltSlim = 13.0f;
  		float landscapeTiltWide = 15.0f;
  		portraitTilt = Settings.slender ? portraitTiltSlim : portraitTiltWide;
  		switch(tableShape) {
  		case Regular8:
  			landscapeTilt = Settings.slender? landscapeTiltSlim - 1.0f : landscapeTiltWide;
  			break;
  		case Regular9:
  			landscapeTilt = Settings.slender? landscapeTiltSlim - 2.0f : landscapeTiltWide;
  			break;
  		case Hexagonal:
  			landscapeTilt = Settings.slender? landscapeTiltSlim : landscapeTiltWide;
  			break;
  		default:
  			landscapeTilt = Settings.slender? landscapeTiltSlim : landscapeTiltWide;
  			break;
  		}
  	}
  	
    /**
     * During aiming with the cue ball in hand, Back queues a return to placement and consumes the
     * key; otherwise it returns false and default handling runs.
     */
    @Override
    boolean HandleBackKey() {
		if(ballInHand != 0 && State == GameBoard.GameState.eShootStriker) {
			renderer.AddUserCommand(UserCommandType.RevertToReposition);
			return true;
		}
		return false;
    }
    
    /**
     * After the base class reverts the cue ball, a status line asks the player to reposition it.
     */
    @Override
    void RevertCueToReposition() {
    	super.RevertCueToReposition();
    	SetStatusMsg("重新定位母球位置", 0, false);
    }
    
    @Override
    protected void ToggleSphericalCoins() {
    	useSphericalCoins = true;	// Always spherical ball in pool
    }
    
    /**
     * Adds the table shape to the base name (_S, _S8, _S9 or _H), so each shape yields a distinct
     * name.
     */
    @Override
    protected String getGameName() {
    	String name = super.getGameName();
    	switch(tableShape) {
    	case Regular:
    		name += "_S";
    		break;
    	case Regular8:
    		name += "_S8";
    		break;
    	case Regular9:
    		name += "_S9";
    		break;
    	case Hexagonal:
    		name += "_H";
    		break;
    	}
    	return name;
    }

	@Override
	void SyncRackConfig(String rack) {
		// Rejects a rack that is null, shorter than 15 characters or not made only of capital
		// letters. Each letter stands for one ball as 'A' + index, so 'I' is ball 8.
		if(rack == null || rack.length() < 15 || !rack.matches("[A-Z]*"))
			return;
		// Checks all 15 letters before any ball moves, so one out-of-range index leaves both
		// rackConfig and the balls untouched. Characters after the fifteenth are ignored.
		for(int n=0; n<15; n++) {
			int a = rack.charAt(n) - 'A';
			if(a >= MAXCOINS || a >= aCoins.length)
				return;
		}

		// Lays the balls out in a five-row triangle from the foot spot. Row i holds i+1 balls at x
		// = footSpot.x + i·√3·(radius+gap) and y = (2j − i)·(radius+gap), so neighbouring balls
		// sit 2·(radius+gap) apart.
		rackConfig = rack;
    	float xc = footSpot.x;
    	float yincr = PoolBall.radius + coinGap;
    	float xincr = Utils.sqrtf(3.0f) * yincr;
        int k = 0;
        for(int i=0; i<5; i++)
        	for(int j=0; j<=i; j++) {
    			// k walks the string in the same row-major order ArrangeForOpeningShot writes it;
    			// k = 4 is row 2, slot 1, the centre of the triangle.
    			int a = rackConfig.charAt(k++) - 'A';
    			aCoins[a].SetPos(xc + i * xincr, (j * 2 - i) * yincr);
        	}
	}
    
    @Override
    protected boolean HandleKeyCodeRearrange() {
    	return true;
    }
    
    @Override
    protected void SetNormalDisplayMode() {
    	displayMode = DisplayMode.NORMAL;
    }
    
	/**
	 * Handles three shooting keys. It returns false only for key 56 when no stroke is prepared;
	 * every other key, including keys it ignores, returns true.
	 */
	@Override
	protected boolean HandleShootKeyCode(int keyCode) {
		boolean ret = true;
		// resetView is 1 when the call starts in cue-spin mode and 2 when this call switches into
		// it; only 2 keeps the zoomed camera.
		int resetView = 0;
		if(displayMode == DisplayMode.CUESPIN)
			resetView = 1;
		switch(keyCode) {
		case 56:
			// With a stroke prepared, key 56 fires the shot: the view returns to normal, the
			// auto-play markers are cleared and the cue ball is picked before eBeginStroke.
			if(bStroke) {
				displayMode = DisplayMode.NORMAL;
				autoPlayPointCount = 0;
				dpadState = DPADState.eUnknown;
				nPickedCoin = GetStrikerIndex();
				SetState(GameState.eBeginStroke);
			} else
				ret = false;
			break;
		// Key 40 toggles the cue-tilt display mode.
		case 40:
			if(displayMode == DisplayMode.CUETILT)
				displayMode = DisplayMode.NORMAL;
			else
				displayMode = DisplayMode.CUETILT;
			break;
		// Key 37 toggles cue-spin mode. Entering it sets resetView to 2, which skips the camera
		// restore below.
		case 37:
			if(displayMode == DisplayMode.CUESPIN)
				displayMode = DisplayMode.NORMAL;
			else {
				displayMode = DisplayMode.CUESPIN;
				resetView = 2;
			}
			break;
		default:
			break;
		}
		// Unless spin mode was just entered, a pitch saved by a DropCoin tap is restored at the
		// normal 440 or 390 distance times tableScale. The sentinel is then cleared so the restore
		// happens once.
		if(resetView != 2) {
			if(oldCameraPitch != Float.MIN_VALUE) {
				renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, 
						trajStartPos.x, camY1, trajStartPos.y, isLandscape? 440.0f * tableScale : 390.0f*tableScale, 
								oldCameraPitch, renderer.fCameraRotY);
				oldCameraPitch = Float.MIN_VALUE;
			}
		}
		return ret;
	}


	@Override
	protected int GetStrikerIndex() {
		return cueBallIdx;
	}
	
    // Arrange the obstacles in their initial positions as indicated in the game rules.
    @Override
	public void ArrangeForOpeningShot() {
    	// Arrange the coins in the rack according to the rules
    	bOpeningShot = true;
    	// Both flags are set, so the next analysis applies the break rules and the auto-player
    	// plays a randomised break.
    	breakingShot = true;
    	float xc = footSpot.x;
    	// Rack spacing: balls in a row sit 2·yincr apart and rows sit √3·yincr apart, so each ball
    	// is 2·yincr from its neighbours, leaving coinGap on top of touching.
    	float yincr = PoolBall.radius + coinGap;
    	float xincr = Utils.sqrtf(3.0f) * yincr;
    	
    	List<Integer> remCoins = new ArrayList<Integer>();	// To populate the 3 rows after placing the opening shot balls
    	
    	// One random ball from 1 to 6 and one from 9 to 14 take the two back corners. These two
    	// and the 8 ball are left out of the twelve that fill the other slots.
    	int idx1 = (int) (Math.random() * 6) + 1;
    	int idx2 = (int) (Math.random() * 6) + 9;
    	for(int i=1; i<MAXCOINS; i++)
    		if(i != idx1 && i != idx2 && i != 8)
    			remCoins.add(new Integer(i));

    	// The cue ball starts on the head spot at y = 0.
    	aCoins[cueBallIdx].pos.x = headSpot.x;
    	aCoins[cueBallIdx].pos.y = 0;
    	
    	// Row 4 is the back row: idx1 goes to y = +4·yincr (slot j = 4, rack letter 14) and idx2
    	// to −4·yincr (slot j = 0, rack letter 10).
    	aCoins[idx1].pos.x = aCoins[idx2].pos.x = xc + 4.0f * xincr;
    	aCoins[idx1].pos.y = 4.0f * yincr;
    	aCoins[idx2].pos.y = -aCoins[idx1].pos.y;
    	
    	// The 8 ball sits in the middle of row 2, which is rack slot 4.
    	aCoins[8].pos.x = xc + 2.0f * xincr;
    	aCoins[8].pos.y = 0.0f;
    	
    	// Rack letters indexed by slot number in row-major order: row 0 is slot 0, row 1 slots
    	// 1–2, row 2 slots 3–5, row 3 slots 6–9, row 4 slots 10–14.
    	char[] rack = new char[15];
    	rack[4] = (char)('A' + 8);
    	rack[10] = (char) ('A' + idx2);
    	rack[14] = (char) ('A' + idx1);
    	
    	// k advances before the skips, so every slot keeps its index, including the slots filled
    	// in advance.
    	int k = -1;
        for(int i=0; i<5; i++)
        	for(int j=0; j<=i; j++) {
        		k++;
        		// Skips the 8-ball slot and the two back corners that are already placed.
        		if(i == 2 && j == 1)
        			continue;
        		if(i == 4 && (j == 0 || j == 4) )
        			continue;
        		// Draws and removes a random remaining ball, so each of the twelve is placed
        		// exactly once.
        		int idx = (int)(Math.random() * remCoins.size());
    			// Clamps the index to the last element in case the product reaches the list size.
    			if(idx ==  remCoins.size())
    				idx -- ;
    			int a = remCoins.remove(idx).intValue();
    			rack[k] = (char) ('A' + a);
    			aCoins[a].SetPos(xc + i * xincr, (j * 2 - i) * yincr);
        	}
        
        // Stores the rack as a 15-letter string in the format SyncRackConfig and the save data
        // use.
        rackConfig = String.valueOf(rack);
        // Builds one starting orientation, 135° about z and then 90° about y, in a pooled matrix.
        // It is copied into every ball, cue ball included, so all balls begin with the same
        // texture facing.
        MatrixF tmpM1 = matrixFFactory.Fetch();
        Matrix.setIdentityM(tmpM1.f, 0);
        Matrix.rotateM(tmpM1.f, 0, 135.0f, 0, 0, 1.0f);
        Matrix.rotateM(tmpM1.f, 0, 90.0f, 0, 1.0f, 0);
        // Every ball is stopped, made active and lowered to board height; Release(1) returns the
        // one pooled matrix.
        for(int b=0; b<MAXCOINS; b++) {
			aCoins[b].ClearVel();
			aCoins[b].angVel.clear();
			aCoins[b].SetActive(Coin.Status.Active);
			aCoins[b].curBaseY = aCoins[b].boardBaseY;
			System.arraycopy(tmpM1.f, 0, aCoins[b].curRotMatrix, 0, 16);
        }
        matrixFFactory.Release(1);
    }


    /**
     * Sets the state, then shows placement or aiming prompts only to human players with prompts
     * enabled. Messages are left alone for network and auto-play starts and cleared for every
     * other state. The shoot button is updated last for the new state.
     */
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

    /**
     * Precomputes 1-D impact coefficients along the line of centres; network play ignores the
     * local restitution and uses 0.92. For masses m1, m2 and restitution e, coll[0] and coll[1]
     * scale the first and second balls' incoming speeds into the first ball's outgoing speed, and
     * coll[2] and coll[3] give the second ball's. sc means cue ball first, cs object ball first,
     * and cc equal masses.
     */
    @Override
    void CalculateCollisionCoefs() {
        // networkPlay 覆盖设置
        e = networkPlay ? 0.92f : Settings.restitution;

        float m1, m2;

        // 母球与目标球的碰撞系数
        m1 = PoolBall.cuemass;
        m2 = PoolBall.mass;
        sccoll[0] = (m1 - e * m2) / (m1 + m2);
        sccoll[1] = (1.0f + e) * m2 / (m1 + m2);
        sccoll[2] = (1.0f + e) * m1 / (m1 + m2);
        sccoll[3] = (m2 - e * m1) / (m1 + m2);

        // The rev pairs solve for the striking ball's incoming speed: u1 = rev[0]·u2 + rev[1]·v2',
        // where v2' is the wanted outgoing speed of the struck ball. rev[1] is the reciprocal of
        // coll[2].
        revsccoll[0] = (e * m1 - m2) / ((e + 1.0f) * m1);
        revsccoll[1] = (m1 + m2) / ((e + 1.0f) * m1);

        // 目标球与母球的碰撞系数
        m1 = PoolBall.mass;
        m2 = PoolBall.cuemass;
        cscoll[0] = (m1 - e * m2) / (m1 + m2);
        cscoll[1] = (1.0f + e) * m2 / (m1 + m2);
        cscoll[2] = (1.0f + e) * m1 / (m1 + m2);
        cscoll[3] = (m2 - e * m1) / (m1 + m2);

        revcscoll[0] = (e * m1 - m2) / ((e + 1.0f) * m1);
        revcscoll[1] = (m1 + m2) / ((e + 1.0f) * m1);

        // 等质量球之间的碰撞系数
        cccoll[0] = cccoll[3] = (1.0f - e) / 2;
        // With equal masses the formulas reduce to halves. For e = 0.92, cccoll[0] = cccoll[3] =
        // 0.04 and cccoll[1] = cccoll[2] = 0.96, so a ball hitting a resting ball keeps 4% of its
        // speed along the line and passes on 96%.
        cccoll[1] = cccoll[2] = (1.0f + e) / 2;

        // revcccoll[1] = 2/(1+e), about 1.042 at e = 0.92, is the incoming speed needed per unit
        // of wanted outgoing speed of a resting ball.
        revcccoll[0] = (e - 1.0f) / (e + 1.0f);
        revcccoll[1] = 2 / (e + 1.0f);
    }

    @Override
    protected boolean CreateBoardTextures() {
        // Reads the saved cloth index. An out-of-range value is reset to 0 in both the field and
        // Settings before tableClothColors is indexed.
        curClothIdx = Settings.poolTableColor;
        if (curClothIdx < 0 || curClothIdx >= tableClothColors.length)
            Settings.poolTableColor = curClothIdx = 0;

        // Unpacks the red, green and blue bytes into 0..1 floats for the cloth tint.
        curClothColor[0] = ((tableClothColors[curClothIdx] >> 16) & 0xFF) / 255.0f;
        curClothColor[1] = ((tableClothColors[curClothIdx] >> 8) & 0xFF) / 255.0f;
        curClothColor[2] = (tableClothColors[curClothIdx] & 0xFF) / 255.0f;
        curClothColor[3] = 1.0f;

        // Each texture loads only when its resource id is non-zero, and a zero id counts as
        // success. && stops at the first failed load and returns false. The board goes to slot 0,
        // the border to slot 1 and the second border resource to slot 5, the slot the D-marker
        // drawing binds.
        return (!(boardTexResID != 0) || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
                && (!(borderTexResID != 0) || Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1))
                && (!(borderTexResID2 != 0) || Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5, 2));

    }

    @Override
    boolean CreateCoinTextures() {
        // Frees the old ball textures, then loads the single ball atlas into slot 0. Every ball
        // reads that atlas through a per-ball texture transform, so the count is 1 and the result
        // is always true.
        CleanupCoinTextures();

        Texture2D.CreateTexture(gl, context, R.drawable.poolballs, Coin.coinTexIDs, 0, 0);

        Coin.coinTexCount = 1;

        return true;
    }

    @Override
    boolean InitializeBoardDetails() {
        // Picks the cloth texture, the border from Settings.poolTableBorder (0 to 2, anything else
        // the fourth) and the D-marker texture; CreateBoardTextures loads them later.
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
        // Fixed overview camera: 30° pitch, 90° yaw, eye distance 510.
        optimumView.rotX = 30.0f;
        optimumView.rotY = 90.f;
        optimumView.eyeZ = 510;

        optimumViewInitialized = true;
    }


    @Override
    void RotateTableColors() {
        // Moves to the next cloth colour, wrapping from the last index back to 0, saves it and
        // recomputes the tint. No texture reload happens because the tint is applied at draw time.
        curClothIdx++;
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
        // Cycles the border choice 0 → 1 → 2 → 3 → 0, saves it, maps it to a resource and
        // reapplies the board skin.
        int newBorderID = Settings.poolTableBorder + 1;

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
        // Reapplies the current skin without changing what is selected.
        ApplyBoardSkin();
    }

    @Override
    void InitVBOs() {
        // Builds no buffers when VBOs are unsupported or disabled, or when running GLES1 without a
        // GL11 interface.
        if (!renderer.supportsVBOs || !Settings.useVBOs
                || (!Settings.usingGLES2 && gl11 == null))
            return;

        // Slot numbers match the component indices given to RenderComponent: 0 table, 1 cushions,
        // 2 rail, 3 cue.
        vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, tableMesh);
        vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, cushionMesh);
        vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, railMesh);
        vboInfoArr[3] = VBOInfo.CreateVBOInfo(gl11, cueMesh);

        // Ball buffers are held by PoolBall, not by vboInfoArr.
        PoolBall.InitVBOs(gl11);
    }

    @Override
    void UninitVBOs() {
        // Releases PoolBall's ball buffers before the base class releases its own.
        if (Settings.usingGLES2 || gl11 != null)
            PoolBall.UninitVBOs(gl11);

        super.UninitVBOs();
    }

    @Override
    void ReinitCoinVBOs() {
        // Drops the ball buffers whenever a GL path is available and rebuilds them only when VBOs
        // are supported and enabled, so turning the setting off leaves no ball buffer behind.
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
        // Resets the break and reposition counters, restores ball in hand of kind 1 and reopens
        // the table before racking.
        nNumBreakShots = 1;
        nReposCnt = 0;
        nReposIdx = -1;
        ballInHand = 1;

        tableOpen = 0;

        // ArrangeForOpeningShot overwrites rackConfig with a random rack, so the earlier rack is
        // saved first. In network play with a virtual board, that rack is laid out again over the
        // random one.
        String tmpRack = rackConfig;
        ArrangeForOpeningShot();
        if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
            SyncRackConfig(tmpRack);

        // Frame points for both teams restart at zero before the base reset runs.
        arrTeams[0].nTotalPoints = arrTeams[1].nTotalPoints = 0;

        return super.ResetGame(bClearPoints, bSwitchServePlayers);
    }

    @Override
    void AssignNextPlayer(boolean defaultInit) {
        // defaultInit true keeps the current player. AnalyzeStrokeOutcome passes bPlayAgain here,
        // so after a legal pot the shooter continues.
        SetState(GameState.eAssignNextPlayer);
        if (!defaultInit)
            nCurPlayer = GetNextPlayer();
        selfPlayer = isSelfPlayer();

        // The break announcement shows while break shots remain; once nNumBreakShots reaches 0 the
        // opening-shot flag is dropped.
        if (bOpeningShot) {
            if (nNumBreakShots > 0) {
                String msg = String.format("%s 将首先开球", GetPlayerName(nCurPlayer));
                SetStatusMsg(msg, 0);
            } else {
                bOpeningShot = false;
                ClearStatusMsg();
            }
        }

        // Resets the aim to the table origin, retargets the camera, pulls the cue in, sets a 2°
        // tilt and centres the tip; 128,128 is the centre hit used elsewhere.
        cueTarget.y = cueTarget.x = 0.0f;
        SetNextCameraTarget();
        cueTipOffset = 0.0f;
        cuePicked = false;

        setCueTiltF(2.0f, true);

        setCueTipImpactOffset(128, 128, true);

        // ResumeNextPlayer sets the state and the cue-ball status that ChooseDisplayView and the
        // score panel then read, so it runs first.
        ResumeNextPlayer();
        ChooseDisplayView();

        UpdateScorePanel();
    }

    @Override
    void ChooseDisplayView() {
        // Three cases: the bird's-eye view; a local-player camera behind the cue ball, turned
        // toward nextCameraTarget; or, for any other player, an overview looking from the foot
        // spot toward the origin.
        selfPlayer = isSelfPlayer();
        if (birdsEyeView) {
            ToBirdsEyeViewCam();
        } else {
            float tilt = isLandscape ? landscapeTilt : portraitTilt;
            // Camera distance grows with the table; landscape on Regular9 is 440·1.2 = 528.
            float dist = isLandscape ? 440.0f : 390.0f;
            if (selfPlayer)
                renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
                        aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
                        tableScale * dist, tilt, GetCameraTargetRotationAngle());
            else {
                // Non-local players get extra distance, 200, or 250 on hexagonal tables, so
                // landscape Regular9 sits at 1.2·(440 + 200) = 768.
                float mod = tableShape == GameSelection.PoolTableShapes.Hexagonal ? 250.f
                        : 200.f;
                renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0.0f,
                        camY2, 0.0f, tableScale * (dist + mod), tilt, 0.0f);
            }
        }
    }

    /**
     * Signed angle in degrees from the cue ball's direction to the table origin to its direction
     * to nextCameraTarget, used as the camera yaw. The dot product is clamped to [−1, 1] before
     * acos and the cross product sets the sign. A target lying along the origin direction gives 0;
     * one at right angles gives ±90.
     */
    protected float GetCameraTargetRotationAngle() {
        final Vector2f nt = vector2fFactory.FetchInit(0.0f, 0.0f);

        final Vector2f dt = vector2fFactory.FetchInit(nextCameraTarget.x,
                nextCameraTarget.y);

        nt.subInPlace(aCoins[cueBallIdx].pos);
        nt.Normalize();

        dt.subInPlace(aCoins[cueBallIdx].pos);
        dt.Normalize();

        float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1.0f,
                Math.min(1.0f, nt.Dot(dt)))));

        if (nt.Cross(dt) > 0.0f)
            ang = -ang;

        // Both pooled vectors go back before the NaN check, which touches only the local result.
        vector2fFactory.Release(2);

        if (Float.isNaN(ang))
            ang = 0.0f;

        return ang;
    }

    @Override
    protected void SetNextCameraTarget() {
        // On the break the camera looks at the foot spot, where the rack stands.
        if (bOpeningShot) {
            nextCameraTarget.CopyOf(footSpot);
            return;
        }

        // Picks the shooter's group: 1–7 or 9–15 according to tableOpen and the player, or all of
        // 1–15 while the table is open.
        int idx = 1;
        int ends = 7;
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
        // Advances idx past balls that are off the table; i counts the steps, so the loop stops
        // after the group's size.
        for (; i < ends && aCoins[idx].eActive != Coin.Status.Active; i++, idx++)
            ;

        // 本方球已全部落袋时瞄准 8 号球
        if (i >= ends)
            idx = 8;

        nextCameraTarget.CopyOf(aCoins[idx].pos);
    }

    @Override
    void ToBirdsEyeViewCam() {
        // The bird's-eye view uses the same camera placement as the overview for non-local players
        // in ChooseDisplayView.
        float tilt = isLandscape ? landscapeTilt : portraitTilt;
        float dist = isLandscape ? 440.0f : 390.0f;
        float mod = tableShape == GameSelection.PoolTableShapes.Hexagonal ? 250.f : 200.f;
        renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0.0f,
                camY2, 0.0f, tableScale * (dist + mod), tilt, 0);
    }

    @Override
    void FromBirdsEyeViewCam() {
        // Goes back from the bird's-eye view to the local camera behind the cue ball, using
        // birdsEyeViewRot as the yaw.
        float tilt = isLandscape ? landscapeTilt : portraitTilt;
        float dist = isLandscape ? 440.0f : 390.0f;
        renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
                aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
                tableScale * dist, tilt, birdsEyeViewRot);
    }

    @Override
    void ResumeNextPlayer() {
        // SetDefaultNextPlayerState runs first so the cue-ball status and picked ball are set.
        // Network and computer players then get their own state, and human players get the default
        // applied a second time.
        shotTimedOut = false;
        SetDefaultNextPlayerState();
        if (networkPlay)
            SetState(GameState.eNetworkPlayerActive);
        else if (arrPlayers[nCurPlayer].bComputer)
            SetState(GameState.eAutoPlayBegin);
        else
            SetDefaultNextPlayerState();
        // firstCollIdx −1 means the next shot has touched nothing yet; if it is still −1
        // afterwards, AnalyzeStrokeOutcome records a foul.
        firstCollIdx = -1;
    }

    @Override
    void SetDefaultNextPlayerState() {
        // The break starts with placement; later shots start with aiming.
        if (bOpeningShot) {
            SetState(GameState.ePositionStriker);
            dpadState = DPADState.ePositionStriker;
        } else {
            SetState(GameState.eShootStriker);
            dpadState = DPADState.eShootStriker;
        }

        // A cue ball waiting to be placed goes to the head spot and forces placement mode.
        // Otherwise its status is set to match the state: Active for aiming, RePosition for
        // placement.
        if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
            SpotCueBall();
            SetState(GameState.ePositionStriker);
            dpadState = DPADState.ePositionStriker;
        } else if (State == GameState.eShootStriker)
            aCoins[cueBallIdx].eActive = Coin.Status.Active;
        else
            aCoins[cueBallIdx].eActive = Coin.Status.RePosition;

        // The cue ball is picked only in aiming mode, and the shot clock restarts now.
        nPickedCoin = State == GameState.eShootStriker ? cueBallIdx : -1;
        shotBeginTick = SystemClock.elapsedRealtime();
        shotTimedOut = false;
    }

    /**
     * Puts the cue ball on the head spot at board height without checking for overlap with other
     * balls.
     */
    void SpotCueBall() {
        aCoins[cueBallIdx].pos.x = headSpot.x;
        aCoins[cueBallIdx].pos.y = headSpot.y;
        aCoins[cueBallIdx].curBaseY = aCoins[cueBallIdx].boardBaseY;

    }

    @Override
    protected String GetCueSpinAndTiltText() {
        // Shows the tilt and the tip offsets as fractions of a ball radius, so a tip half a radius
        // to the side reads 0.50.
        return String.format("%.1f   [%.2f, %.2f]", fCueTilt, cueTipA / PoolBall.radius, cueTipB / PoolBall.radius);
    }


    @Override
    protected String GetPlayerScore(int player) {
        // Builds three lines: the name cut to 12 characters, the points, and the frames won.
        // Player 1's lines put the number before the label so the right-hand panel mirrors the
        // left. Cash and a thinking note are added last.
        StringBuilder sb = new StringBuilder();
        String name = GetPlayerName(player);
        int len = name.length();
        if (len > 12) {
            sb.append(name.substring(0, 12));
        } else
            sb.append(name);
        sb.append("\n");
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

    /**
     * AIThinking holds the index of the player whose panel shows the thinking note, or −1 for
     * none; each change refreshes the panel.
     */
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
        // If the auto-player fails, control returns in the mode that fits the cue ball: aiming if
        // it is on the table, placement otherwise.
        if (aCoins[cueBallIdx].eActive == Coin.Status.Active)
            SetState(GameState.eShootStriker);
        else
            SetState(GameState.ePositionStriker);
    }

    /**
     * Fixed sound ids for ball–ball, ball–cushion, cue-ball–cushion and cue impacts.
     */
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
        // Motion deltas move the cue ball in camera space: vertical motion along the camera's look
        // direction and horizontal motion along its pitch axis, both times 5, then rotated by the
        // camera yaw into table coordinates.
        float dx = event.getRawX();
        float dy = event.getRawY();

        final Vector2f lr = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x,
                renderer.lookAt.z);
        final Vector2f td = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x,
                renderer.pitchAxis.z);

        lr.mulInPlace(-dy * 5.0f);
        td.mulInPlace(dx * 5.0f);

        lr.addInPlace(td);
        lr.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

        // The move is clamped to the legal area, and the ball is marked Active only when it
        // overlaps nothing, so an overlapping spot cannot be confirmed.
        aCoins[cueBallIdx].pos.addInPlace(lr);
        aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

        aCoins[cueBallIdx].eActive = IsStrikerPosValid() ? Coin.Status.Active
                : Coin.Status.RePosition;

        // Two UI-pool vectors were fetched, and both go back.
        renderer.vector2fFactoryUI.Release(2);

        return true;
    }

    @Override
	boolean HandleKeyPadPositioning(int keyCode, KeyEvent event){
    	boolean bRet = false;
        
		// D-pad keys nudge the cue ball. The step grows with key repeat as 2 + 3·repeatCount, so
		// at a repeat count of 2 the ball moves 8 units.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT||keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// Clears any prepared stroke, because the cue ball is moving.
			bStroke = false;
			
			float key_force = 2.0f + ( event.getRepeatCount() * 3.0f );
			
			Vector2f key_dir;
			
			// Left and right move along the camera pitch axis, up and down along its look
			// direction; left and down are negated.
			if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
			{
				key_dir = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x, renderer.pitchAxis.z);
				
				if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
				{
					key_force = -key_force;
				}
				key_dir.mulInPlace(key_force);
			}
			else
			{
				key_dir = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x, renderer.lookAt.z);
				
				if( keyCode == KeyEvent.KEYCODE_DPAD_UP )
				{
				}
				else
				{
					key_force = -key_force;
				}
				key_dir.mulInPlace(key_force);
			}
			
			key_dir.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

			
			aCoins[cueBallIdx].pos.addInPlace(key_dir);

			// Clamps the position, then tests for overlap; the ball stays RePosition unless the
			// new spot is free.
			aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);
			aCoins[cueBallIdx].eActive = Coin.Status.RePosition;
			
			if(IsStrikerPosValid())
			{
				aCoins[cueBallIdx].eActive = Coin.Status.Active;
			}
	
			// Each branch fetches exactly one UI-pool vector.
			renderer.vector2fFactoryUI.Release(1);
			
			bRet = true;
		}
		
    	return bRet;
    }

    /**
     * Only the cue ball can be picked. The snap distance grows with camera height as
     * radius·cameraHeight/150, so at height 300 the ray may miss the centre by up to two radii.
     */
    @Override
    protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight) {

        boolean ret = false;

		// D is the height of the ball centre, the level of the centre the ray distance is measured
		// to.
		float D = aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset;

		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		
		float scale = cameraHeight/150.0f;

		int i = cueBallIdx;

			OB.x = aCoins[i].pos.x - rayOrigin.x;
			OB.y = D - rayOrigin.y;
			OB.z = aCoins[i].pos.y - rayOrigin.z;

			// Calculate shortest distance between OB and d - squared - ought to be in a static function
			// D = (OB x d) . A/|A| where A = d x P and d is a unit vector
			float len2 = OB.Cross(P,rayDirection).Length2();
			
            float snapDist = scale * aCoins[i].GetRadius();

			if(  len2 < snapDist * snapDist)
            {
                ret = true;
                nPickedCoin = i;
                // A picked ball is set back to board height.
                aCoins[nPickedCoin].curBaseY = aCoins[nPickedCoin].boardBaseY;
            }

        renderer.vector3fFactoryUI.Release(2);

        return ret;
    }

    /**
     * Finds the active object ball, 1 to 15, nearest the pick ray within twice the usual snap
     * distance and stores it in tryCalledBall. Returns false, leaving tryCalledBall as it was,
     * when no ball is close enough.
     */
    protected boolean TryPickCalledBall(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight) {

		boolean ret = false;

		// Balls are tested at the centre height of aCoins[0].
		float D = aCoins[0].boardBaseY + aCoins[0].centerOffset;

		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		
		float scale = 2.0f*cameraHeight/150.0f;

		float nearestD2 = Float.MAX_VALUE;

		for(int  i  = 1; i < MAXCOINS; i++)
		{
	
			if(aCoins[i].eActive == Coin.Status.Active){
		
				OB.x = aCoins[i].pos.x - rayOrigin.x;
				OB.y = D - rayOrigin.y;
				
				OB.z = aCoins[i].pos.y - rayOrigin.z;
	
				// Calculate shortest distance squared between ball center and d
				// D = (OB x d) . A/|A| where A = d x P and d is a unit vector
				float len2 = OB.Cross(P,rayDirection).Length2();
				
				float snapDist = scale * aCoins[i].GetRadius();


				if(  len2 < snapDist * snapDist && len2 < nearestD2)
	            {
					nearestD2 = len2;
					tryCalledBall = i;
					ret = true;
	            }	    
			}
		}
    
        renderer.vector3fFactoryUI.Release(2);

		return ret;
    }

    /**
     * Works like the ball picker but on pocket centres at ball-centre height. It uses an 18-unit
     * pocket radius scaled by cameraHeight/150 and puts the nearest pocket within range in
     * tryCalledPocket.
     */
    protected boolean TryPickCalledPocket(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight) {

		boolean ret = false;

		float D = aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset;

		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		
		float scale = cameraHeight/150.0f;

		float pocketRad = 18f;

		float nearestD2 = Float.MAX_VALUE;

		for(int  i  = 0; i < pockets.length; i++){

			OB.x = pockets[i].x - rayOrigin.x;
			OB.y = D - rayOrigin.y;
			
			OB.z = pockets[i].y - rayOrigin.z;

			// Calculate shortest distance squared between pocket center and d
			// D = (OB x d) . A/|A| where A = d x P and d is a unit vector
			float len2 = OB.Cross(P,rayDirection).Length2();
			
			float snapDist = scale * pocketRad;


			if(  len2 < snapDist * snapDist && len2 < nearestD2)
            {
				nearestD2 = len2;
				tryCalledPocket = i;
				ret = true;
            }	    
		}
    
        renderer.vector3fFactoryUI.Release(2);

		return ret;
    }
 
    @Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight)
	{
		boolean ret = false;
		
		// Picking works only while placing or aiming: aiming tries to grab the cue stick, placing
		// tries to grab the cue ball. cuePicked is cleared first, so a miss leaves no cue grabbed.
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker) {
            cuePicked = false;

            if (State == GameState.eShootStriker) {
                ret = TryPickCueStick(cueBallIdx, PoolBall.radius, cameraHeight, rayOrigin, rayDirection);

                // With swipe shooting and without elastic shots, sampling of the cue motion starts
                // here and later gives the stroke speed.
                if (Settings.eShootOption != Settings.ShootOptions.ShootButton && !Settings.elasticShots) {
                    cueStickAccel.StartSampling();
                }

            } else ret = TryPickGamePiece(rayOrigin, rayDirection, cameraHeight);
        }
		return ret;
	}


    @Override
	void MoveCoin(MotionEvent event, Vector3f rayOrigin, Vector3f rayDirection, float cameraOffsetAroundBoard, float cameraHeight, Vector2fFactory vector2fFactory) {

        // Acts only on ACTION_MOVE while placing or aiming.
        if ((State == GameState.ePositionStriker || State == GameState.eShootStriker) && event.getAction() == MotionEvent.ACTION_MOVE) {


	        boolean validMove = false;

            
        	// Placement: the cue ball follows the ray's intersection with a horizontal plane
        	// (normal up, D = −4) and is clamped to the legal area; overlap is checked when it is
        	// dropped.
        	if(nPickedCoin == cueBallIdx && (State == GameState.ePositionStriker))    // Move Striker ( held )
        	{

//				Updated model based on point of aim only
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0.0f, 1.0f, 0.0f);
				float D = -4.0f;
				Vector3f P = renderer.vector3fFactoryUI.Fetch();

				// Two UI vectors are fetched for the plane test and returned whether or not the
				// ray hits.
				if(GetRayPlaneIntersection(rayOrigin, rayDirection, planeNormal, D, P)) {
					bStroke = false;
					aCoins[cueBallIdx].pos.x = P.x;
					aCoins[cueBallIdx].pos.y = P.z;
					aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

					validMove = true;
				}

                renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked && (State == GameState.eShootStriker))
			{
//				Updated model based on point of aim only.Cue stick to follow fingers on move in eShootStriker state
				validMove = PrepareShootStriker(aCoins[cueBallIdx], PoolBall.radius, cameraOffsetAroundBoard, cameraHeight, rayOrigin, rayDirection);
			}

            // Valid moves are sent to the game server whenever the client can take a request: the
            // position, the stroke offset from the ball, spin and tilt, and the called ball and
            // pocket.
            if(validMove && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest()){

                gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
                        strokePt.x-aCoins[nPickedCoin].pos.x, strokePt.y-aCoins[nPickedCoin].pos.y,
                        initOpeningShotAngle, bStroke ? 1.0f:0.0f, getCueSpinAndTilt(), GetCalledObjects(), false);
            }
		}
	}

    @Override
	void DropCoin(boolean isTap, float cameraOffsetAroundBoard, float cameraHeight)
	{
		// A drop ends a drag or tap, but only while placing or aiming.
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker){
			
			// On the break in network play, the opening arrangement is sent first.
			if(bOpeningShot && networkPlay && gsvrClient != null){
				gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
			}
			
			cuePicked = false;
			
			int pickedCoin = nPickedCoin;
			if(pickedCoin == cueBallIdx)
			{
				// A valid placement is sent in network play, switches to aiming and activates the
				// cue ball; for the local player ballRepositioned makes RenderCueStick re-aim the
				// camera once. An overlapping placement changes nothing.
				if(State == GameState.ePositionStriker && IsStrikerPosValid())
				{
                    if(networkPlay && gsvrClient != null){

                        gsvrClient.PositionAndShootStriker(aCoins[pickedCoin].pos.x, aCoins[pickedCoin].pos.y,
                                strokePt.x-aCoins[pickedCoin].pos.x, strokePt.y-aCoins[pickedCoin].pos.y,
                                initOpeningShotAngle, bStroke ? 1.0f:0.0f, getCueSpinAndTilt(), GetCalledObjects(),
                                false);
                    }

					SetState(GameState.eShootStriker);
					dpadState = DPADState.eShootStriker;
					aCoins[cueBallIdx].eActive = Coin.Status.Active;
                    if(selfPlayer){
                        ballRepositioned = true;
                    }
				}
				else if(State == GameState.eShootStriker) {
					// In cue-spin mode a tap toggles a close-up. The first tap saves the pitch and
					// moves to 120 or 90 units times tableScale at 10°; the second tap restores
					// the normal distance and the saved pitch.
					if(displayMode == DisplayMode.CUESPIN && isTap && !birdsEyeView){
						if(oldCameraPitch == Float.MIN_VALUE) {
							oldCameraPitch = renderer.fCameraRotX;
							renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, (isLandscape?120f:90f)*tableScale, 10f, renderer.fCameraRotY);
						}
						else {
							renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, (isLandscape?440f:390f)*tableScale, oldCameraPitch, renderer.fCameraRotY);
							oldCameraPitch = (float) Float.MIN_VALUE;
						}
					}
					else {
						 // Otherwise, releasing a prepared stroke with elastic shots on starts the
						 // stroke.
						 if (bStroke && Settings.elasticShots) SetState(GameState.eBeginStroke);
					}
				}
			}
			else
			{
				// Dropping anything other than the cue ball clears the pick, the predicted contact
				// ball and any prepared stroke.
				nStrokeCollCoin = -1;
                nPickedCoin = -1;
				bStroke = false;
			}	
		}
		
		
	}

    /**
     * A cue-ball spot is valid when no active ball's centre is closer than the sum of the two
     * radii; balls off the table never block.
     */
    @Override
    protected boolean IsStrikerPosValid() {
        boolean bRet = true;

        for (int i = 0; i < MAXCOINS; i++) {
            if (i != cueBallIdx && aCoins[i].eActive == Coin.Status.Active) {

                float d = aCoins[cueBallIdx].GetRadius() + aCoins[i].GetRadius();
                Vector2f p = aCoins[i].pos.sub(aCoins[cueBallIdx].pos);

                if (p.Length2() < d * d) {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Finds points on the six main rails where a ball at C can bank toward P, taking the cushion
     * restitution eCush into account. Results fill the arrays from index 0, and the count, at most
     * 6, is returned.
     */
    @Override
    int GetReboundPoints(Vector2f P, Vector2f C, Vector2f[] pReboundPoints, Vector2f[] pReboundNormals, int coinIdx) {
	    /*
	        C 	centre of moving ball
	        P 	centre of other ball
	        
	        pReboundPoints: Array of ReboundPoints on walls. We calculate only one point on
	        				each wall from C in a given direction.
	     */
	    
	    /*
	        Adjust wall extremities to take into account the ball's radius and calculate
	        the rebound pt from wall
		 */
	    
	    int cnt = 0;

	    // Only rails 0 to 5 are considered; jaws and pocket backs never give bank points.
	    for(int i = 0; i < 6; i++)
	    {
	        //Pt1 and Pt2 are points on the wall. We need to shift them to take into account the ball's radius
	        Vector2f P1 = walls[i].Pt1.add(walls[i].uNormal.mul(PoolBall.radius));
	        Vector2f P2 = walls[i].Pt2.add(walls[i].uNormal.mul(PoolBall.radius));
	        
	    	//unit vector along wall
	        Vector2f S = (P2.sub(P1)).UnitVector();
	    	
	        // D is the offset between the two points along the rail; E and F are their signed
	        // distances from the shifted rail line.
	        float D = (P.sub(C)).Dot(S);
	     
	        //E = (CP_1 x S) . N    
	        float E = P.sub(P1).Cross(S);

	        //F = (P_1C x S) . N    
	        float F = P1.sub(C).Cross(S);
	        
	        if(E * F >= 0)continue;//Reject: Pt. P on same side of wall as Pt. C or one of the points lies on the line

	        /*
	            We now calculate the intervening x,y for a line drawn from  
	        	C, the centre of the ball in the direction of motion. If (x,y)
	        	lie on a wall, then that wall's definitely hit, and we calculate 
	        	the rebound angle.
	         */
	        
	        float K = (eCush * F - E)/(eCush * D);
	        // K weighs F by eCush against E, and the bank point is then solved on the shifted rail
	        // line y·S.x = x·S.y + G, with G = S.x·P1.y − S.y·P1.x.
	        float G = S.x * P1.y - S.y * P1.x;

	        // Fresh vectors are allocated for each candidate. A rejected candidate's slot is
	        // overwritten by the next one because cnt does not advance.
	        pReboundPoints[cnt] = new Vector2f();
	        pReboundNormals[cnt] = new Vector2f();

	        pReboundPoints[cnt].x = (S.x * (G - S.x*C.y + S.y*C.x + K*(S.x*C.x + S.y*C.y)) - S.y * K * G )/(K);
        	pReboundPoints[cnt].y = (S.y * pReboundPoints[cnt].x + G)/ S.x;

        	pReboundNormals[cnt].x = walls[i].uNormal.x;
	        pReboundNormals[cnt].y = walls[i].uNormal.y;

	        /*
	            Th value of L will indicate whether the calculated pt appears on an actual wall or 
	            on an extended line corresponding to a wall. L has a value between 0 and wall length
	            if the point is on an actual wall.
	    	*/
	        float L = (pReboundPoints[cnt].sub(P1)).Dot(S);
	     
	        // The point counts only if it lies strictly between the ends of the shifted rail.
	        if(L > 0 && L*L < (P2.sub(P1)).Length2()) cnt++;//there exists a rebound pt	    	
	    }

	    return cnt;
	}

    /**
     * Six pockets on every table shape in this class.
     */
    int NumPockets(){
        return 6;
    }

    @Override
    void CreateCoins(){

        //Dummy initial coin index
        nPickedCoin = -1;

        // Ball statics are set for the current physics mode before the ball buffers are rebuilt
        // and the balls are created.
        PoolBall.InitStatics(networkPlay);

        if (renderer.supportsVBOs && Settings.useVBOs && (Settings.usingGLES2 || gl11 != null)) {
            ReinitCoinVBOs();
        }

        // Ball types are taken as 16 consecutive enum constants starting at PoolCue, so ball i
        // gets PoolCue + i. The live, historical and copy arrays each get their own instances.
        int typeIdx = Coin.Type.PoolCue.ordinal();

        for(int i = 0; i < MAXCOINS; i++) {

            Coin.Type type = Coin.Type.values()[typeIdx+i];
            aCoins[i] = new PoolBall(type);
            aCoinsHistorical[i] = new PoolBall(type);
            aCoinsCopy[i] = new PoolBall(type);
        }
    }

    @Override
    public void ApplyModifiedSettings(){
	    // Network play uses fixed restitution, cushion restitution and compression (0.92, 0.75,
	    // 0.095) whatever the local settings are.
	    e = networkPlay ? 0.92f : Settings.restitution;
        super.eCush = networkPlay ? 0.75f : Settings.poolCushRest;
        cushCompression = networkPlay ? 0.095f : Settings.poolCushComprFactor;

        PoolBall.InitStatics(networkPlay);

        super.ApplyModifiedSettings();
    }

    @Override
    void QueryAutoPlay(){
        // Toggles the auto-play query. If the points display is showing, the saved state comes
        // back; from placing or aiming, the state is saved and the query begins. Any other state
        // does nothing, and every exception is swallowed.
        try {
            autoPlayPointCount = 0;
            //When the auto play popup is displayed, pressing the auto play button should dimiss it
            if (State == GameState.eAutoPlayDisplayPoints) {

                SetState(autoPlayReturnState);

            } else if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {

                autoPlayReturnState = State;

                SetState(GameState.eAutoPlayQuery);
            }
        }catch (Exception ignored){
        	
        }
    }

    /**
     * Clamps a proposed cue-ball position to the playing surface, inset by radius + 0.2, and with
     * ball in hand of kind 1 also to x ≤ headSpot.x. The argument itself is changed and returned.
     */
    @Override
    Vector2f GetBaseLinePosition(Vector2f p) {

        float r = PoolBall.radius + 0.2f;
        float dx = 0f;
        float dy = 0f;

        // Hexagonal table: walks the hexagon's edges and clips the segment from the centre to p at
        // the edge it crosses.
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal){

            if(ballInHand == 1){
                if(p.x>headSpot.x) {
                    p.x = headSpot.x;
                }
            }

            // surfRadius is the corner distance of the inset hexagon: the right rail's x plus dx,
            // less the margin, divided by cos 30°.
            dx = 191.2f * (tableScale - 1.0f)*Utils.cos30;
            float surfRadius = (walls[4].Pt1.x + dx - r)/Utils.cos30;

            Vector2f P1 = new Vector2f(0f, surfRadius);
            Vector2f P2 = new Vector2f();
            Vector2f C = new Vector2f(0f, 0f);
            Vector2f Q = new Vector2f();
            int ret = 0;

            // Each pass rotates P1 by 60° to get the next corner P2, starting from (0,
            // surfRadius). A LinesIntersect result of 0 counts as a crossing and moves p to the
            // intersection Q; a point inside the hexagon crosses no edge and is kept.
            for (int i=0; i<6; i++) {

                P2.x = P1.x * Utils.cos60 - P1.y * Utils.sin60;
                P2.y = P1.x * Utils.sin60 + P1.y * Utils.cos60;
                //Clip the point to the hexagon edge it crosses
                ret = LinesIntersect(C, p, P1, P2, Q);

                if(ret == 0){
                    p.CopyOf(Q);

                    // If clipping leaves the point past the head spot's x, x is pulled back and
                    // the clip is retried from (headSpot.x, 0).
                    if(ballInHand == 1 && p.x>headSpot.x){
                        p.x = headSpot.x;
                        //Check if horizontal line intersects the polygon
                        C.x = headSpot.x;
                        ret = LinesIntersect(C, p, P1, P2, Q);
                        if(ret == 0) p.CopyOf(Q);
                    }
                    break;
                }
                else {
                    P1.CopyOf(P2);
                }
            }
        }
        else {

            // Rectangular table: the surface is 400 × 200 at scale 1, grown by dx =
            // 200·(tableScale − 1) along x and half that along y, so tableScale 1.2 gives ±240 by
            // ±120 before the margin.
            if(tableScale!=1.0f){

                dx = 200.0f * (tableScale - 1.0f);
                dy = dx/2f;
            }

            //Keep the position within the playing surface
            float xmin = -200f - dx + r;
            float xmax = 200f + dx - r;

            float ymin = -100f - dy + r;
            float ymax = 100f + dy - r;

            // The 2:1 ratio test picks which edge a ray from the origin meets first, and the point
            // is pulled back along that ray by scaling both coordinates: with xmax = 195, (300,
            // 60) becomes (195, 39). y = 0 gives an infinite ratio and takes the x branch; (0, 0)
            // gives NaN and stays as it is.
            if (Math.abs(p.x / p.y) >= 2.0f) {
                if (p.x > xmax) {
                    p.y *= (xmax / p.x);
                    p.x = xmax;
                } else if (p.x < xmin) {
                    p.y *= (xmin / p.x);
                    p.x = xmin;
                }
            } else {
                if (p.y > ymax) {
                    p.x *= (ymax / p.y);
                    p.y = ymax;
                } else if (p.y < ymin) {
                    p.x *= (ymin / p.y);
                    p.y = ymin;
                }
            }

            // Ball in hand of kind 1 keeps the cue ball at or behind the head spot's x; kind 2 has
            // no such limit here.
            if (ballInHand == 1) {
                if (p.x > headSpot.x) {
                    p.x = headSpot.x;
                }
            }
        }

        return p;
    }

    /**
     * Tests whether a ball of pool radius can travel from P1 to P2 without touching another ball
     * or a cushion tip near the middle pockets. The cue ball and coinIdx are skipped, and a blind
     * stroke always passes.
     */
    boolean IsCoinPathObstacleFree(Vector2f P1, Vector2f P2, int coinIdx){

        if(autoPlayerBlindStroke) return true;

        float rC = PoolBall.radius;
        float rO = PoolBall.radius;

        Vector2f u = vector2fFactory.Fetch();
        Vector2f P1O = vector2fFactory.Fetch();
        Vector2f P2O = vector2fFactory.Fetch();

        // u becomes the unit direction from P1 to P2 and lenP1P2 the path length.
        P2.sub(P1, u);

        float lenP1P2 = u.Length();

        u.x/=lenP1P2;
        u.y/=lenP1P2;

        float rcro = rC + rO;//Add striker's radius
        // A ball whose centre lies closer than 2r − 0.05 to either end blocks the path, so a ball
        // just touching an end is not counted.
        float rcro1 = rcro - 0.05f;
        float rcro2 = rcro1*rcro1;

        boolean ret = true;

        for (int i= 0; i<MAXCOINS; i++) {

            if(i!=cueBallIdx && i!=coinIdx){

                aCoins[i].pos.sub(P1, P1O);
                aCoins[i].pos.sub(P2, P2O);

                if(P1O.Length2() < rcro2 || P2O.Length2() < rcro2 ){
                    ret = false;
                    break;
                }

                // Otherwise a ball blocks when its projection falls within the segment and its
                // perpendicular distance from the line is at most 2r.
                float p1odotu = P1O.Dot(u);

                if( !(p1odotu<0) && !(p1odotu>lenP1P2) && Math.abs(P1O.Cross(u)) <= rcro){
                    ret = false;
                    break;
                }
            }
        }

        // Only rail ends of walls 0 to 5 with |x| < 50, the jaws beside the middle pockets, are
        // tested as point obstacles; one blocks when the path passes within one radius of it.
        if(ret){

            float r2 = PoolBall.radius*PoolBall.radius;

            for(int i = 0; i<6; i++){

                walls[i].Pt1.sub(P1, P1O);
                float p1odotu = P1O.Dot(u);
                float chk1 = P1O.Cross(u);

                if(p1odotu>=0 && p1odotu<=lenP1P2 && walls[i].Pt1.x > -50.0f && walls[i].Pt1.x < 50.0f && Math.abs(chk1) <= PoolBall.radius){
                    ret = false;
                    break;
                }

                walls[i].Pt2.sub(P1, P1O);
                p1odotu = P1O.Dot(u);
                float chk2 = P1O.Cross(u);

                if(p1odotu>=0 && p1odotu<=lenP1P2 && walls[i].Pt2.x > -50.0f && walls[i].Pt2.x < 50.0f && Math.abs(chk2) <= PoolBall.radius){
                    ret = false;
                    break;
                }
            }
        }

        // Three pooled vectors were fetched and go back on every path after the blind-stroke
        // shortcut.
        vector2fFactory.Release(3);

        return ret;
    }

	/**
	 * Plans the auto-player's shot and returns the cue-ball position and stroke vector in
	 * positionAndStroke. Breaks and blind strokes aim simply. Otherwise balls of the shooter's
	 * group, nearest clear ones first, are tried against pockets, nearest clear ones first. For
	 * each ball and pocket the speed needed at the pocket is carried backwards through optional
	 * bank or combination stages to a cue position and stroke. autoPlayPoints records the planned
	 * path, and the result is always true.
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f [] positionAndStroke)
	{
		int i, j, k;
		float distNearest2, d2;
		Vector2f S, S2;
		// Mean of rolling and sliding friction, used for every speed-over-distance estimate in the
		// search.
		float friction 	= (PoolBall.friction + PoolBall.slipFric)/2;
		Vector2f C;
		Vector2f B;
		short pocketBits;
		int pocketNearest;
		Vector2f P;
		float finalTargetVel;
		int targetBall;
		long ballBits;
		Vector2f C_I = null;
		Vector2f P_I = null;
		float finalTargetVel_I;
		float preCollStrikeVelAlongCollAxis, preCollIncidentVel;
		int nCurPoint = -1;

		
		Vector2f baseLinePos = null, strokeVector = null;
		
		S = aCoins[cueBallIdx].pos.Clone();

		// Group size: seven balls, or 15 while the table is open.
		int numObjBalls = 7;

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		Utils.cosf(Utils.DegToRad(20));

		Vector2f[] gReboundPoints = new Vector2f[6]; // Maximum up to six rebound points on the cushions;
		Vector2f[] gReboundNormals = new Vector2f[6]; // Maximum up to six rebound normals on the cushions;

		Vector2f[] gStrikerReboundPoints = new Vector2f[6]; // Maximum up to six rebound points on the cushions;
		Vector2f[] gStrikerReboundNormals = new Vector2f[6]; // Maximum up to six rebound normals on the cushions;

		Vector2f [] tmpPockets = new Vector2f[6];
		
		float mag;
		// 2r/1.414 is about r·√2. Shifting a corner pocket by this on both axes moves its aim
		// point about 2r along the diagonal; middle pockets at x = 0 move only in y.
		float f2Rpl = 2* PoolBall.radius / 1.414f;
		
		// aim points pulled in from the pockets by about one ball diameter
		for (i = 0; i < 6; i++)
		{
			tmpPockets[i] = new Vector2f();

			// On the hexagon the aim point moves toward the centre by 1.5·f2Rpl along its radius.
			if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal)
			{
				mag = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((mag - 1.5f*f2Rpl)/mag);
			}
			else
			{
				if (pockets[i].x < 0)
					 tmpPockets[i].x = pockets[i].x + f2Rpl;
				else if(pockets[i].x > 0)
					tmpPockets[i].x	= pockets[i].x - f2Rpl; 
				if (pockets[i].y < 0)
					 tmpPockets[i].y = pockets[i].y + f2Rpl;
				else if(pockets[i].y > 0)
					tmpPockets[i].y	= pockets[i].y - f2Rpl; 
			}
		}
		
		// mincosineAng is the cosine limit on the cut angle between the cue approach and the
		// object ball's path. nearestCollDist is (2r)², the squared distance at which a candidate
		// cue position touches a ball.
		float mincosineAng = 1f, angOfIncidence, nearestCollDist, angOfIncidenceMin, angOfIncidenceMax;
		nearestCollDist = PoolBall.radius + PoolBall.radius;
		nearestCollDist *= nearestCollDist;
		
		boolean useIntermediateBall, useObjectBallWallRebound, useCueBallWallRebound, ignorePockets;
		useIntermediateBall = useObjectBallWallRebound = useCueBallWallRebound = ignorePockets = false;
		
		// The cut-angle search starts at 45° and steps by 20°. Reaching angOfIncidenceMax (60)
		// moves the search to the next fallback stage and resets the angle.
		angOfIncidenceMin = angOfIncidence = 45;
		angOfIncidenceMax = 60;
		Vector2f CP;

		strokeSearch:
		while (true)
		{
			// Breaks and blind strokes skip planning. On a break the cue ball goes to a random
			// spot within ±40 by ±60 of the head spot, then is clamped, and aims at the foot spot
			// with a jitter of up to ±2. The stroke is the distance to the target times 1.2 to
			// 2.2. A blind stroke reaches this branch through continue strokeSearch.
			if(bOpeningShot  || breakingShot || autoPlayerBlindStroke)
			{
				// prepare to play.
				S2 = headSpot.Clone();

				// randomise the break position.
				if(bOpeningShot  || breakingShot)
					S2.Translate2DInPlace(40 - (float) (Math.random() * 80),  60 - (float) (Math.random() * 120));
					
				baseLinePos = GetBaseLinePosition(S2);
				S2 = footSpot.Clone();
				
				if(bOpeningShot  || breakingShot)
					S2.Translate2DInPlace(0, 2 - (float) (Math.random() * 4));
				
				strokeVector = S2.sub(baseLinePos).mul(1.2f + (float) Math.random());
				autoPlayPoints[autoPlayPointCount++] = S2;
				autoPlayPoints[autoPlayPointCount++] = baseLinePos;
				break;
			}

			// Same group choice as SetNextCameraTarget; ignoreBall keeps the 8 out while the group
			// still has balls.
			int bS = 1, nS = numObjBalls;
			int ignoreBall = 8;

			if(tableOpen == 1 && nCurPlayer == 0 || tableOpen == 2 && nCurPlayer == 1)
			{	bS = 1;
			}
			else if(tableOpen == 1 && nCurPlayer == 1 || tableOpen == 2 && nCurPlayer == 0)
			{	bS = 9;
			}
			else if(tableOpen == 0)
			{	bS = 1;
				nS = 15;
			}
			
			// i reaching nS means no ball of the group is active, so the 8 ball becomes the only
			// target.
			for(i = 0; i < nS; i++)
				if(aCoins[bS + i].eActive == Coin.Status.Active)
					break;
				
			// own group cleared: go for the 8 ball.
			if( i >= nS)
			{		bS = 8;
					ignoreBall = -1;
					nS = 1;
			}
			
			angleSearch:
			while (true)
			{
				// Cosine of the current cut limit: 45° gives about 0.707, 65° about 0.423.
				mincosineAng = (float) Utils.cosf(Utils.DegToRad(angOfIncidence));
				
				int ballBits1 = 0;
				
				// One pass per group ball. With more than one ball, a cue ball already on the
				// table and no blind stroke, each pass takes the nearest untried ball with a clear
				// path from the cue ball; ballBits1 marks balls already taken in this angle round.
				for(i = 0; i < nS; i++)
				{
					if(autoPlayerBlindStroke == false && nS > 1  && aCoins[cueBallIdx].eActive != Coin.Status.RePosition)
					{
						int ballNearest = -1;
						
						distNearest2 = 1e20f;
						
						for(k = bS; k < bS + nS; k++)
						{
							if(k != ignoreBall && aCoins[k].eActive == Coin.Status.Active && (ballBits1 & (1 << k)) == 0)  // evaluate each ball to see which is nearest.
							{
								d2 = aCoins[0].pos.sub(aCoins[k].pos).Length2();
								
								if(d2 < distNearest2)
								{
									if(IsCoinPathObstacleFree(aCoins[0].pos, aCoins[k].pos, k ))
									{
										distNearest2 = d2;
										ballNearest  = k;
									}
								}
							}
						}
						
						// With no clear ball left, the pass falls back to the ball at position i
						// in the group.
						if(ballNearest == -1) // Can not find a ball to evaluate
						{
							j = bS + i;
						}
						else // got a ball nearest to cueball.
						{
							j = ballNearest;
							ballBits1 |= (1 << ballNearest);
						}
					}
					else
						j = bS + i;
					
					if(j != ignoreBall && aCoins[j].eActive == Coin.Status.Active)
					{
						// Blind stroke: hit this ball straight from the cue ball's current spot at
						// 1.2 to 2.2 times the distance, with no pocket considered.
						if(autoPlayerBlindStroke == true)
						{
							autoPlayPointCount = 0;
							baseLinePos = S.Clone();
							strokeVector = aCoins[j].pos.sub(baseLinePos).mul(1.2f + (float)Math.random());
							autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();
							autoPlayPoints[autoPlayPointCount++] = baseLinePos;
					
							break angleSearch;
						}
						else
						{
							//part 1: 	find the nearest pocket that the object ball can reach.
							
							pocketBits = 0;
							
							// Each round picks the nearest untried pocket with a clear path from
							// the object ball. In bank mode the path is not checked, and with
							// ignorePockets the test always passes, so the last untried pocket in
							// index order wins. pocketBits marks pockets already tried.
							pocketSearch:
							while (true)
							{
								autoPlayPointCount = 0;
	
								distNearest2 = 1e20f;
								pocketNearest = -1;
		
								for(k = 0; k < NumPockets(); k++)
								{
									if((pocketBits & (1 << k)) == 0)
									{
										d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();
			
										if(ignorePockets || d2 < distNearest2 && (useObjectBallWallRebound == true || IsCoinPathObstacleFree(aCoins[j].pos, tmpPockets[k], j)))
										{
											distNearest2 = d2;
											pocketNearest = k;
										}
									}
								}	
	
								if(pocketNearest == -1)
									break;	// no more pockets to try.
	
								// else if pocket is valid then try.
								pocketBits |= (1 << pocketNearest);
	
								//part 2: 	find pocketVel on the cushion, also find the required
								//			object ball vel for the chosen pocketVel.
								P = tmpPockets[pocketNearest].Clone();
								// Speed the object ball should still have at the pocket aim point,
								// random from 4 to 7.
								finalTargetVel = 4 + 3 * (float)Math.random();
								targetBall 	   = j;
	
								autoPlayPoints[autoPlayPointCount] = P;

								// P_R keeps the pocket aim point and its speed, while P and
								// finalTargetVel move backwards through bank or combination
								// stages.
								Vector2f P_R = P;
								float finalTargetVel_R = finalTargetVel;
								nCurPoint = -1;

								// Bank points from the object ball toward this pocket, computed
								// once per pocket and walked through by nCurPoint.
								int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, gReboundPoints, gReboundNormals, targetBall);
		
								while(true)
								{
									// Object-ball bank: uses the next candidate at least 8 radii
									// from the ball (distance² ≥ 64r²) with both legs clear.
									if(useCueBallWallRebound == false && useObjectBallWallRebound == true)
									{
										float vpost;
										Vector2f vpostVec, vpreVec, vpostVecCollAxis;

										autoPlayPointCount = 1;
	
										while(++nCurPoint < numPoints)
										{
											if(aCoins[targetBall].pos.sub(gReboundPoints[nCurPoint]).Length2() < PoolBall.radius * PoolBall.radius * 16 * 4)
												continue;
	
											if(IsCoinPathObstacleFree(aCoins[targetBall].pos, gReboundPoints[nCurPoint], targetBall)  &&
													IsCoinPathObstacleFree(gReboundPoints[nCurPoint], P_R, targetBall))
											{
												// Speed leaving the cushion to reach the pocket at
												// finalTargetVel_R, turned into the velocity
												// arriving at the cushion by keeping the tangential
												// part and dividing the normal part by −eCush. Its
												// length is the speed the ball needs at the cushion,
												// and P becomes the bank point.
												vpost = MinRequiredInitVel(P_R, gReboundPoints[nCurPoint], finalTargetVel_R, friction);
		
												vpostVec = P_R.sub(gReboundPoints[nCurPoint]).UnitVector().mul(vpost);
		
												vpostVecCollAxis = gReboundNormals[nCurPoint].mul(vpostVec.Dot(gReboundNormals[nCurPoint]));
		
												vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
		
												P = gReboundPoints[nCurPoint];
												autoPlayPoints[autoPlayPointCount] = P;
		
												finalTargetVel = vpreVec.Length();
												break;
											}
										}

										// Every bank point for this pocket has been tried; the
										// search moves to the next pocket.
										if(nCurPoint >= numPoints)
											break;	// no more rebound points for this pocket.
									}
	
									C_I = null;
									P_I = null;
	
									finalTargetVel_I = finalTargetVel;
									int targetBall_I = targetBall;
	
									ballBits = 0;
	
									// Combination: C_I is where a second ball must strike the
									// target to send it toward P.
									if(useObjectBallWallRebound == false && useIntermediateBall == true)
									{
										C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos );
										P_I = P;
									}
	
									while(true)
									{
										// Picks, from the group, the ball whose approach to C_I
										// lines up best with the target's path, with a cosine of
										// at least mincosineAng. ballBits stops a candidate being
										// tried twice for this pocket, and finding none moves on
										// to the next pocket.
										if(useObjectBallWallRebound == false && useIntermediateBall == true)
										{
											Vector2f CP_I;

											autoPlayPointCount = 1;
	
											//Compute best intermediate ball that will strike object ball at C_I with finalTargetVel_I
											int bestBall = -1;
											float acosTheta, maxAcosTheta =  -1.0f;
											CP_I = P_I.sub(C_I).UnitVector();
	
											for(k = bS; k < bS + nS; ++k)
											{
												if(k == ignoreBall)
													continue;
	
												if(k == targetBall_I)
													continue;
	
												if((ballBits & (1 << k)) != 0)
													continue;
	
												if(aCoins[k].eActive == Coin.Status.Active)
												{
													acosTheta = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP_I);
													if(acosTheta >= mincosineAng)
													{
														if(acosTheta > maxAcosTheta)
														{
															bestBall = k;
															maxAcosTheta = acosTheta;
														}
													}
												}
											}
	
											if(bestBall == -1)  // no intermediate ball found.
												continue pocketSearch;
	
											ballBits |= 1 << bestBall;
	
											// Also check for obstacles to P_I from C_I
											if(IsCoinPathObstacleFree(aCoins[bestBall].pos, C_I, bestBall) == false)
												continue;	// blocked, try the next intermediate ball.

											// Compute Min Required Initial Velocity for target ball so that it hits P with finalTargetVel
											float atpV = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
	
											// Compute Required Initial Velocity for intermediate ball so that it hits object ball with
											// velocity atpV
											preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, bestBall, targetBall_I);
											// Speeds are carried backwards: the target's needed
											// start speed, the second ball's speed along the line
											// of centres at impact, its full incident speed for
											// this cut, and finally its speed at rest. The second
											// ball then becomes the target the cue ball must hit,
											// aimed at C_I.
											preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP_I, C_I.sub(aCoins[bestBall].pos).UnitVector());
	
											mag = MinRequiredInitVel(C_I, aCoins[bestBall].pos, preCollIncidentVel, friction);
	
											P = C_I;
											autoPlayPoints[autoPlayPointCount] = P;
											targetBall = bestBall;
	
											finalTargetVel = mag;
										}
	
										// compute object ball contact pos with P
										C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos );
										// C is the cue ball's centre at contact, the ghost-ball
										// position that sends the current target toward P; it is
										// recorded after the aim points.
										autoPlayPointCount++;
										autoPlayPoints[autoPlayPointCount] = C;
	
										// Cue-ball bank: searches bank points on the path from the
										// cue ball to C.
										if(useCueBallWallRebound == true)
										{
											// Compute if possible cue ball rebound points between S and C
											autoPlayPointCount++;
											B = S;
	
											int nStrikerPoint = -1;
	
											int numStrikerPoints = GetReboundPoints(C, B, gStrikerReboundPoints, gStrikerReboundNormals, 0);
	
											while(++nStrikerPoint < numStrikerPoints)
											{
												Vector2f RC = C.sub(gStrikerReboundPoints[nStrikerPoint]).UnitVector();
												CP = P.sub(C).UnitVector();
	
												// The bank leg into C must fall within the cut limit
												// of the target's path unless pockets are ignored,
												// and both legs must be clear.
												if(ignorePockets || !(RC.Dot(CP) < mincosineAng))
												{
													if(IsCoinPathObstacleFree(B, gStrikerReboundPoints[nStrikerPoint], 0) &&
														IsCoinPathObstacleFree(gStrikerReboundPoints[nStrikerPoint], C, 0))
													{
														// Compute Min Required Initial Velocity for target ball so that it hits P with finalTargetVel
														float atpV = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
	
														// Compute Required Incident Velocity for striker ball so that it hits object ball with
														// velocity atpV
														preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, cueBallIdx, targetBall);
														// The speed chain is as in the combination case. It
														// is then carried back through the cushion with the
														// same division by −eCush and out to the cue ball's
														// start. The stroke itself is full power toward the
														// bank point, and CheckActualTrajectory then
														// corrects its direction by simulation.
														preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, RC);
	
														mag = MinRequiredInitVel(C, gStrikerReboundPoints[nStrikerPoint], preCollIncidentVel, friction);
	
														Vector2f vpostRVec, vpreRVec, vpostRVecCollAxis;
	
														vpostRVec = RC.UnitVector().mul(mag);
														vpostRVecCollAxis = gStrikerReboundNormals[nStrikerPoint].mul(vpostRVec.Dot(gStrikerReboundNormals[nStrikerPoint]));
														vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
														mag = vpreRVec.Length();
	
														autoPlayPoints[autoPlayPointCount++] = gStrikerReboundPoints[nStrikerPoint];
														mag = MinRequiredInitVel(gStrikerReboundPoints[nStrikerPoint], B, mag, friction);
	
														baseLinePos = B;
														strokeVector = gStrikerReboundPoints[nStrikerPoint].sub(B).UnitVector().mul(maxCuePower * maxCueTipOffset);
														autoPlayPoints[autoPlayPointCount++] = B;
	
														CheckActualTrajectory(strokeVector, cueBallIdx, C);
	
														break angleSearch;
													}
												}
											}
										}
										else
										{
											// Direct shot: candidate cue positions S2 are checked
											// for cut angle, overlap with any object ball and a
											// clear path to C.
											S2 = S.Clone();
											//Part 4:	Try candidate strike points and check for obstacles on line S2 to C.
											Vector2f CPNormal;
	
											CP = P.sub(C).UnitVector();
	
											CPNormal = CP.UnitNormal();
	
											// The first number of each pair is how far S2 is set
											// back from C along the aim line. Only a cue ball in
											// hand walks all 13 candidates; otherwise the one
											// candidate is the ball's current spot.
											int [] offsets = new int[27];
											offsets[0] = 20; offsets[1] = 0;
											offsets[2] = 20; offsets[3] = -10;
											offsets[4] = 20; offsets[5] = 10;
	
											offsets[6] = 40; offsets[7] = 0;
											offsets[8] = 40; offsets[9] = -10;
											offsets[10] = 40; offsets[11] = 10;
	
											offsets[12] = 10; offsets[13] = 40;
											offsets[14] = 30; offsets[15] = 60;
	
											offsets[17] = 60; offsets[18] = -20;
											offsets[19] = 60; offsets[20] = 20;
											offsets[21] = 60; offsets[22] = -40;
											offsets[23] = 60; offsets[24] = 40;
											offsets[25] = 12; offsets[26] = 0;
	
											// only a cue ball in hand may be moved to the other candidate positions
											int numCircles = offsets.length/2;
	
											if(aCoins[cueBallIdx].eActive != Coin.Status.RePosition)
												numCircles = 1;
	
											int curCircle = 0;
	
											while(curCircle < numCircles)
											{
												if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
												{
													// S2 steps back offsets[2c] along CP and sideways by
													// 2c + 1 units along the normal, then is clamped to
													// the legal area.
													S2 = C.sub(CP.mul((offsets[curCircle*2])));
													S2.addInPlace(CPNormal.mul(((curCircle*2 + 1))));
	
													S2 = GetBaseLinePosition(S2);
												}
	
												curCircle++;
	
												Vector2f S2C = C.sub(S2).UnitVector();
	
												float S2CdotCP = S2C.Dot(CP);
	
												// Cut check: the cue's approach must stay within the
												// current angle of the target's path, a cosine of
												// about 0.707 or more at 45°.
												if(ignorePockets || S2CdotCP >= mincosineAng)
												{
													// k starts at 1, so only object balls can occupy the
													// candidate spot; k reaching MAXCOINS means none
													// lies within 2r.
													k = 1;
	
													while(k < MAXCOINS)
													{
														if(aCoins[k].eActive == Coin.Status.Active)
														{
															d2 = S2.sub(aCoins[k].pos).Length2();
	
															if(d2 < nearestCollDist)
																break;
														}
	
														k++;
													}
	
													if(k == MAXCOINS) // no obstacles
													{
														// check if cueBall path blocked
														if(IsCoinPathObstacleFree(S2, C, cueBallIdx) == true)
														{
															// Compute Min Required Initial Velocity for target ball so that it hits P with initial Vel
															float atpV = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
	
															// Compute Required Incident Velocity for striker ball so that it hits object ball with
															// velocity atpV
															if(useCueBallWallRebound == false && useIntermediateBall == false && ignorePockets == false)
															{
																// For a plain direct pot, a simulated run of the
																// object ball toward the pocket returns a correction
																// angle. The contact point is rotated around the
																// target ball by that angle, and the aim directions
																// are recomputed.
																Vector2f startVec = CP.mul(atpV);
																float ang = CheckActualTrajectory(startVec, targetBall, P_R);
																// now rotate C around the target ball by this angle
																if(ang != 0)
																{
																	C.sub(aCoins[targetBall].pos).Rotate2DInPlace(ang).add(aCoins[targetBall].pos, C);
																	S2C = C.sub(S2).UnitVector();
																	CP = P.sub(C).UnitVector();
																}
															}

															preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, cueBallIdx, targetBall);
	
	
															// Speed along the line of centres, then the incident
															// speed for this cut, then the start speed needed
															// from S2.
															preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, S2C);
	
															mag = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);
	
															baseLinePos = S2;

															// S2 is recorded after the contact point, and the
															// resulting count picks the stroke power below.
															autoPlayPointCount++;
															autoPlayPoints[autoPlayPointCount++] = S2;
	
															// Power choice: a count of 2 uses 75% of full power
															// with tip offset (128, 32); a cue ball in hand uses
															// 65% with a centre hit; otherwise the needed speed
															// is divided by 0.16, or by 0.1 when blind, with tip
															// (128, 100).
															if(autoPlayPointCount == 2)
															{
																strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
	
																setCueTipImpactOffset(128, 32, false);
															}
															else
															{
																if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
																{
																	strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
																	setCueTipImpactOffset(128, 128, false);
																}
																else
																{
																	strokeVector = S2C.mul((mag / (autoPlayerBlindStroke ? 0.1f : 0.16f)));
																	setCueTipImpactOffset(128, 100, false);
																}
															}
	
															break angleSearch;
														}
													}
												}
											}
										}
	
										// In bank mode, leaves this loop to try the next bank
										// point; without a combination, moves to the next pocket;
										// with one, tries another intermediate ball.
										if(useObjectBallWallRebound == true)
											break;	// try the next rebound point.
	
										if(useIntermediateBall == false)
											continue pocketSearch;
									}	// While(true)
								} // while(true)
							} // while(true)
						}
					}
				}				
				
				// nothing found: widen the search, then fall back to rebounds, ignoring pockets and a blind stroke
				if( angOfIncidence >= angOfIncidenceMax)
				{
					// Stages run in this order: direct, combination, object-ball bank and cue-ball
					// bank, each from 45° upward. Then the stages run again at a fixed 75°, then
					// with pockets ignored, then as a blind stroke. If all of these fail, continue
					// strokeSearch plays the head-spot-to-foot-spot stroke.
					if(useCueBallWallRebound == false && useObjectBallWallRebound == false && useIntermediateBall == false && ignorePockets == false)
					{
						useIntermediateBall = true;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(useCueBallWallRebound == false && useObjectBallWallRebound == false && ignorePockets == false)
					{
						useObjectBallWallRebound = true;
						useIntermediateBall = false;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(useCueBallWallRebound == false)
					{
						useCueBallWallRebound = true;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(angOfIncidence < 75)
					{	angOfIncidence = 75;
						angOfIncidenceMin =  angOfIncidenceMax = angOfIncidence;
					
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
					}
					else if(ignorePockets == false)
					{
						ignorePockets = true;
						angOfIncidence = 75;
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidenceMin = angOfIncidenceMax = angOfIncidence;
					}
					else if(autoPlayerBlindStroke == false)
					{	autoPlayerBlindStroke = true;
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidenceMin = 20;
						angOfIncidence = angOfIncidenceMin;
					}
					else
						continue strokeSearch;
				}
				else
					angOfIncidence += 20;
			}
			break;
		}
		
		// Aim error is added to every result, planned or blind, before it is returned.
		IntroduceAutoPlayerError(strokeVector);

		positionAndStroke[0] = baseLinePos;
		positionAndStroke[1] = strokeVector;

		return true;
	}

    /**
     * Caps the stroke at length 160 (25600 is 160²). Unless the skill is flawless, rotates it by a
     * random angle in degrees of up to ±(0.004 + 0.8·skill), scaled by 0.4 plus the power
     * fraction, with a 0.01° push away from zero, and a quarter of the error on breaks. Skill 0.5
     * at full power allows about ±0.57° before the push.
     */
    protected void IntroduceAutoPlayerError(Vector2f strokeVector)
    {
    	float len2 = strokeVector.Length2();
    	/// clamp...
    	if (len2>25600.0f)
    	{
    		len2 = 25600.0f;
            strokeVector.Normalize().mulInPlace(160);
    	}
    	if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
    	{
    		float aimError = 0.004f + 0.8f*Settings.eAPSkillLevel.getSkillF();
    		if (bOpeningShot || breakingShot) aimError *= 0.25f;
    		float aimBias = 0;
    		if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) aimBias = 0.01f;
    		float relError = (2.0f*(float) Math.random()-1.0f) * aimError * (0.4f+len2/25600.0f);
    		float errorAngle = (relError<0) ? relError-aimBias : relError+aimBias;
            strokeVector.Rotate2DInPlace(Utils.DegToRad(errorAngle));
    	}
    }
    
    /**
     * Simulates the shot to find a small rotation of startVector that carries ballIdx through
     * targetPos. Engine settings are saved, overridden for a short 100-frame check and restored
     * afterwards; the last tip offset tried and strokePt stay changed. Returns the rotation in
     * radians, or 0 if none works. On success, startVector is overwritten with the rotated vector.
     */
    protected float CheckActualTrajectory(Vector2f startVector, int ballIdx, Vector2f targetPos)
    {
    	float retAng = 0;
    	
    	Vector2f startPos = aCoins[ballIdx].pos.Clone();
    	Vector2f tmpVec1 = new Vector2f();
        int oldPickedCoin = nPickedCoin;
        nPickedCoin = ballIdx;
        Settings.CollisionVector oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        collectTrajPts = false;
        int oldMaxTrajFrames = maxTrajFrames;
        maxTrajFrames = 100;
        checkSpecificTrajPos = true;
        specificTrajPosReached = false;
        specificTrajPos.CopyOf(targetPos);
    	try
    	{
    		loop0:
    		for (int i=0; i<=2; i++)
    		{
    			// Tries a centre hit first, then tip offsets 56 and 200 on the first axis.
    			switch (i)
    			{	// try 3 spin options
    				case 0: setCueTipImpactOffset(128, 128, true); break; // center hit
    				case 1: setCueTipImpactOffset(56, 128, true); break;
    				default: setCueTipImpactOffset(200, 128, true); break;
    			}
                // Angles zig-zag outward in 0.2° steps, 0, +0.2, −0.2, +0.4, −0.4 and so on, until
                // the running angle passes 20°.
                float MAXTRIES = Utils.DegToRad(20);
                float aincr = Utils.DegToRad(0.2f);
                float ang = 0;
                int nTries=0;
                // search alternately on both sides of the start direction with growing steps
            	while (ang<=MAXTRIES)
                {
                    ang += ((nTries&1)==0 ? -1 : 1)*nTries*aincr;
                    tmpVec1.CopyOf(startVector);
            		tmpVec1.Rotate2DInPlace(ang);
            		// Each try sets strokePt to the start position plus the rotated vector before
            		// the trajectory is calculated.
            		strokePt = startPos.add(tmpVec1);
                    CalculateTrajectory();
                    if (specificTrajPosReached)
                    {
                    	retAng = ang;
                        startVector.CopyOf(tmpVec1);
                    	break loop0; 
                    }
                    nTries ++;
                }
            }
    	}
    	catch (Exception e)
    	{
    		String msg = e.getMessage();
    		msg.length();
    	}
    	// Restores every overridden engine setting whether the search succeeded, failed or threw.
    	checkSpecificTrajPos = false;
    	specificTrajPosReached = false;
        maxTrajFrames = oldMaxTrajFrames;
        collectTrajPts = true;
        nPickedCoin = oldPickedCoin;
        Settings.eCurrentCollisionVector = oldCollisionVectorSettings;
    	return retAng;
    }
        
	/**
	 * Draws only the inset view of the ball the current aim would strike, while a stroke is
	 * prepared in aiming mode.
	 */
	@Override
	void Render3DOverlays(long ticks)
	{
		if (State == GameState.eShootStriker && bStroke && nStrokeCollCoin>=0)
			DrawCoins(true);
	}
	
    /**
     * The ball atlas is 2 columns by 8 rows: balls 0–7 use the left column at row idx, balls 8–15
     * the right column at row idx − 8. A negative s scale mirrors the cell, so ball 10 maps s to
     * 1.0…0.5 and t to 0.25…0.375.
     */
    void ApplyBallTextureTransform(int idx)
    {
    	// each ball occupies a 0.5 x 0.125 cell of the ball texture
    	float sIncr = 0.500f;
    	float tIncr = 0.125f;
   		gl.glLoadIdentity();
    	if (idx<8) 
    	{
    		// left half of the texture
    		gl.glTranslatef(sIncr, idx*tIncr, 0);
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    	}
    	else 
    	{
    		// right half of the texture
       		gl.glTranslatef(2*sIncr, (idx-8)*tIncr, 0);
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    	}
    } 
    /**
     * Same cell mapping for the shader, packed as s scale, t scale, s offset, t offset.
     */
    void ApplyBallTextureTransformES2(int idx)
    {
    	// each ball occupies a 0.5 x 0.125 cell of the ball texture
    	float sIncr = 0.500f;
    	float tIncr = 0.125f;
    	if (idx<8) 
    	{
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,idx*tIncr);  	// left half of the texture
    	}
    	else 
       	{
        	GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr*2,(idx-8)*tIncr);  // right half of the texture
       	}
    }
    
    /**
     * Draws ball idx in a small inset near the top of the screen with its own viewport and camera,
     * then restores the depth test and the full viewport.
     */
    void DrawTargetBallES2(int idx)
    {
    	// RENDER - target ball view (3D image in tilted upwards view)
    	int bPixel, bSize, gapSize;
    	int cb, cd;
    	// The inset is 80 pixels per 854 of the longer screen side, in integer arithmetic. The
    	// viewport is stretched along the longer axis by the screen's aspect ratio and centred,
    	// partly off screen; on 1920×1080 bSize is 179, cd is 318 and the x offset is −69.
    	bSize = 80*Math.max(renderer.clientHeight,renderer.clientWidth)/854;
    	cd = bSize;
    	cb = bSize;
 	   	if (renderer.clientHeight > renderer.clientWidth) 
 	   		cb = renderer.clientHeight*bSize/renderer.clientWidth;
 	   	else
 	   		cd = renderer.clientWidth*bSize/renderer.clientHeight;
 		// The inset sits just below the left score panel when that panel is visible, otherwise 5
 		// scaled pixels from the top edge.
 		gapSize = ScorePanelLeft != null && ScorePanelLeft.getVisibility()==android.view.View.VISIBLE ? ScorePanelLeft.getHeight() : 0;
 		bPixel = (int)(renderer.clientHeight - gapSize - 5.0f*renderer.fContentScaleFactor);
        GLES20.glViewport(-(cd-bSize)/2, bPixel-(cb+bSize)/2, cd, cb);
        
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        // set up the model view matrix
 	   	// modified OpenGL 'LookAt'
        Shaders.pushModelView();
        MatrixF.setIdentityM(Shaders.mvMatrix.f);
    	// Eye distance is scaled by cd/cb when the viewport is wider than tall.
    	float eyeY = 10.0f;
    	float eyeZ = 20.0f;
    	if (cd > cb) 
    	{
    		eyeY = eyeY*cd/cb;
    		eyeZ = eyeZ*cd/cb;
    	}
    	Shaders.gluLookAt(
        		 0, eyeY, eyeZ, 	
        		 0, 0, 0, 	
        		 0, 1.0f, 0);
    	
    	// lighting
        float fvLightPosition[] = float4Factory.FetchInit(0, 1000, -1000, 0);
        // A fixed light direction (0, 1000, −1000) is turned into eye space for this view, and the
        // pooled float4 is returned.
        Shaders.computeEyeSpaceLightDir(fvLightPosition);
        float4Factory.Release(1);
    	GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);

    	// scale the target ball size
    	ApplyBallTextureTransformES2(idx);
    	
    	// The model's y axis is flipped before the ball is drawn with the uniforms set.
    	MatrixF.scaleM(Shaders.mvMatrix.f, 1, -1.0f, 1);
    	Shaders.SetGamePieceMatrixUniforms();
    	
    	// draw the ball
       	aCoins[idx].Render(gl);
        Shaders.popModelView();
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);

       	// reset perspective and view
        GLES20.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);
    }
    
    /**
     * GLES1 version of the inset: the same viewport maths, a GLU look-at on a pushed modelview, a
     * directional light, and the ball's atlas cell on the texture matrix.
     */
    void DrawTargetBall(int idx)
    {
    	// RENDER - target ball view (3D image in tilted upwards view)
    	int bPixel, bSize, gapSize;
    	int cb, cd;
    	bSize = 80*Math.max(renderer.clientHeight,renderer.clientWidth)/854;
    	cd = bSize;
    	cb = bSize;
 	   	if (renderer.clientHeight > renderer.clientWidth) 
 	   		cb = renderer.clientHeight*bSize/renderer.clientWidth;
 	   	else
 	   		cd = renderer.clientWidth*bSize/renderer.clientHeight;
 		gapSize = ScorePanelLeft != null && ScorePanelLeft.getVisibility()==android.view.View.VISIBLE ? ScorePanelLeft.getHeight() : 0;
 		bPixel = (int)(renderer.clientHeight - gapSize - 5.0f*renderer.fContentScaleFactor);
        gl.glViewport(-(cd-bSize)/2, bPixel-(cb+bSize)/2, cd, cb);
        
        gl.glDisable(GL10.GL_DEPTH_TEST);
        
        // set up the model view matrix
 	   	// modified OpenGL 'LookAt'
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    	float eyeY = 10.0f;
    	float eyeZ = 20.0f;
    	if (cd > cb) 
    	{
    		eyeY = eyeY*cd/cb;
    		eyeZ = eyeZ*cd/cb;
    	}
    	GLU.gluLookAt(gl,
        		 0, eyeY, eyeZ, 	
        		 0, 0, 0, 	
        		 0, 1.0f, 0);
    	
    	// lighting
        float fvLightPosition[] = float4Factory.FetchInit(0, 1, -1, 0);
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, fvLightPosition, 0);
    	// Returns the one float4 fetched just above to the factory. The ES2 path releases its
    	// own the same way.
    	float4Factory.Release(1);

    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	// scale the target ball size
    	ApplyBallTextureTransform(idx);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glScalef(1.0f, -1.0f, 1.0f);
    	
    	// draw the ball
       	aCoins[idx].Render(gl);
    	
        gl.glPopMatrix();
    	gl.glEnable(GL10.GL_DEPTH_TEST);

       	// reset perspective and view
        gl.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);
    }
    
    
    /**
     * Switches from the scene shader to the ball shader, binds ball geometry and textures, draws
     * either the inset target ball or all balls, then reselects the scene shader and its attribute
     * arrays.
     */
    void DrawCoinsES2(boolean collTargetOnly)
    {
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
		GLES20.glUseProgram(Shaders.gamePieceShader.program);
		renderer.SetInverseCameraMatrix(); // for reflections
	   	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
    	// use cube map texture unit 1
    	GLES20.glUniform1i(Shaders.gamePieceShader.samplerCubeMapUniform, 1);
    	// use ball texture in texture unit 0
    	GLES20.glUniform1i(Shaders.gamePieceShader.samplerUniform, 0);
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);	// activate texture unit 1 for reflection map
       	// Texture unit 1 gets the sky-box cube map only when all balls are drawn with reflections
       	// on; binding 0 otherwise leaves no reflection map.
       	GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, (collTargetOnly ? 0 : (Settings.ballReflections ? SkyBox.cubeMapTextureID : 0)));
    	// VBO offsets are used when ball buffers exist; client-side buffers are used otherwise.
    	boolean canUseVBO = Settings.useVBOs && PoolBall.vboInfo!=null;
		if (canUseVBO)
		{
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offV());
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexNormalAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offN());
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.textureCoordAttribute,  2, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.vboInfo.offT());
		}
		else
		{
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.verticesBuf);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexNormalAttribute,  3, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.normalsBuf);
	        GLES20.glVertexAttribPointer(Shaders.gamePieceShader.textureCoordAttribute, 2, GLES20.GL_FLOAT,
	        		false, 0, PoolBall.mesh.texCoordsBuf);
		}
    	// use first texture unit for ball texture
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	// All balls share one atlas, bound through the cue ball's texture index.
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[cueBallIdx].textureIdx]);
    	// setup for ball rendering
        if (collTargetOnly)
        {
        	// let's try lighter ambient for target ball
	    	GLES20.glUniform3f(Shaders.gamePieceShader.ambientColorUniform, 0.36f, 0.36f, 0.36f);

        	// The inset is skipped when the predicted first contact is the cue ball itself.
        	int collIdx = nStrokeCollCoin;
			if (collIdx != cueBallIdx)
		        DrawTargetBallES2(collIdx);
        }
        else // render all the balls
        {
        	GLES20.glUniform3f(Shaders.gamePieceShader.ambientColorUniform, 0.32f, 0.32f, 0.32f);
            float fvLightPosition[] = Settings.lightPosDefault;
	        Shaders.computeEyeSpaceLightDir(fvLightPosition);
	    	GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0); 
			if (canUseVBO) GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        	DrawBallsES2();
        }
        // cleanup
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexNormalAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.textureCoordAttribute);
		GLES20.glUseProgram(Shaders.sceneShader.program);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    }
    
    /**
     * GLES2 takes its own path. GLES1 turns on lighting and the normal array here and turns both
     * off at the end.
     */
    @Override
    void DrawCoins(boolean collTargetOnly)
    {
    	if (Settings.usingGLES2)
    	{
        	DrawCoinsES2(collTargetOnly);
    	}
    	else
    	{
	    	boolean canUseVBO = Settings.useVBOs && PoolBall.vboInfo!=null;
	    	gl.glEnable(GL10.GL_LIGHTING);
	    	gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			if (canUseVBO)
			{
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	        	gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, PoolBall.vboInfo.offV());
	        	gl11.glNormalPointer(GL11.GL_FLOAT, 0, PoolBall.vboInfo.offN());		
			}
			else
			{
	        	gl.glVertexPointer(3, GL11.GL_FLOAT, 0, PoolBall.mesh.verticesBuf);
	        	gl.glNormalPointer(GL11.GL_FLOAT, 0, PoolBall.mesh.normalsBuf); 
			}
	        if (Coin.coinTexIDs[0] != 0)
	        {
		        if (canUseVBO)
		        	gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, PoolBall.vboInfo.offT());
		        else
		        	gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, PoolBall.mesh.texCoordsBuf); 
			   	gl.glBindTexture(GL10.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[cueBallIdx].textureIdx]);
	        }
	        else
	        	gl.glDisable(GL10.GL_TEXTURE_2D);
	        
	        if (collTargetOnly)
	        {
	        	int collIdx = nStrokeCollCoin;
				if (collIdx != cueBallIdx)
					DrawTargetBall(collIdx);
	        }
	        else
	        {
	        	if (Settings.ballReflections && renderer.supportsCubeMap && renderer.maxTexUnits > 1)
	            {
	            	if (renderer.supportsReflectionMapGen)
	            		DrawBallsCubeMap();
	            	else
	            		DrawBallsCubeMapSimul();
	            }
	            else
	            {
					if (canUseVBO) gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
	            	DrawBalls();
	            }
	        }
			if (canUseVBO)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		    	gl.glMatrixMode(GL10.GL_TEXTURE);
		    	gl.glLoadIdentity();
				gl.glTranslatef(0, 0, 0);
		    	gl.glMatrixMode(GL10.GL_MODELVIEW);
			if (Coin.coinTexIDs[0] == 0)
				gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
    	}
    }
    
    protected void DrawBallsES2()
    {
    	float sIncr = 0.500f; // left side of texture
    	float sIncr2 = 1.000f;
    	float tIncr = 0.125f;
    	float tIncr0 = 1/64f; // we want 'bottom' of texture
    	
    	// cue ball texture
    	if (Settings.trainingCueBall)
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,0);
    	else
    		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr0,sIncr,tIncr0);
    	aCoins[cueBallIdx].Render(gl, false, true);
    	
    	for (int i=1; i<MAXCOINS; i++) 
    	{
       	   	// note: OpenGL 2.0+ obsoletes the texture matrix, so we'll use shaders to implement the tex transform matrix
    		if (i<8) GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr,(i)*tIncr);
        	else GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, -sIncr,tIncr,sIncr2,(i-8)*tIncr);
        	aCoins[i].Render(gl, false, true);
    	}
    }

    protected void DrawBalls()
    {
    	float sIncr = 0.500f; // left side of texture
    	float sIncr2 = 1.000f;
    	float tIncr = 0.125f;
    	float tIncr0 = 1/64f; // we want 'bottom' of texture

    	// cue ball texture
    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	if (Settings.trainingCueBall)
    	{
			gl.glTranslatef(sIncr, 0, 0);
			gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale		
    	}
    	else
    	{
			gl.glTranslatef(sIncr, tIncr0, 0);
			gl.glScalef(-sIncr, tIncr0, 1.0f);  // Scale		
    	}
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	aCoins[cueBallIdx].Render(gl, false, true);
    	
    	for (int i=1; i<MAXCOINS; i++) 
    	{
    		gl.glMatrixMode(GL10.GL_TEXTURE);
    		gl.glLoadIdentity();
    		if (i<8) gl.glTranslatef(sIncr, (i)*tIncr, 0);
    		else gl.glTranslatef(sIncr2, (i-8)*tIncr, 0);
    		gl.glScalef(-sIncr, tIncr, 1.0f);  // Scale
    		gl.glMatrixMode(GL10.GL_MODELVIEW);
    		aCoins[i].Render(gl, false, true);
    	}
    }
    
    protected void DrawBallsCubeMap()
    {
       	// set up texture unit 1 with the reflection map
       	gl.glActiveTexture(GL10.GL_TEXTURE1);
       	gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
       	gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		((GL11ExtensionPack)gl).glTexGeni(GL11ExtensionPack.GL_TEXTURE_GEN_STR, GL11ExtensionPack.GL_TEXTURE_GEN_MODE, GL11ExtensionPack.GL_REFLECTION_MAP);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
    	gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glRotatef(-renderer.fCameraRotX, renderer.cubeMapPitchAxis[0], renderer.cubeMapPitchAxis[1], renderer.cubeMapPitchAxis[2]);
		gl.glRotatef(-renderer.fCameraRotY-renderer.lookAtAng, 0, 1, 0);
       	// now re-spec the 1st texture unit and draw the balls
       	gl.glActiveTexture(GL10.GL_TEXTURE0);
		if (Settings.useVBOs && PoolBall.vboInfo!=null) gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
		DrawBalls();
		// switch off tex unit 1 settings
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
		// reset active texture unit to first
		gl.glActiveTexture(GL10.GL_TEXTURE0);
    }

    // Draws all balls with the sky-box cube map on texture unit 1
    protected void DrawBallsCubeMapSimul() {
        gl.glActiveTexture(GL_TEXTURE1);
        gl.glEnable(GL_TEXTURE_CUBE_MAP);
        gl.glBindTexture(GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
        gl.glTexEnvx(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_ADD);
        gl.glClientActiveTexture(GL_TEXTURE1);
        gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        if (Settings.useVBOs && PoolBall.vboInfo != null) {
            gl11.glTexCoordPointer(3, GL_FLOAT, 0, PoolBall.vboInfo.offN());
            gl11.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        }
        else gl.glTexCoordPointer(3, GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
        float sIncr = 0.5f, sIncr2 = 1, tIncr = 0.125f, tIncr0 = 0.015625f;
        //draw the cue ball
        gl.glMatrixMode(GL_TEXTURE);
        gl.glActiveTexture(GL_TEXTURE1);
        gl.glLoadMatrixf(aCoins[cueBallIdx].curRotMatrix, 0);
        gl.glActiveTexture(GL_TEXTURE0);
        gl.glLoadIdentity();	//GL_TEXTURE0
        if (Settings.trainingCueBall) {
            gl.glTranslatef(sIncr, 0, 0);
            gl.glScalef(-sIncr, tIncr, 1);
        } else {
            gl.glTranslatef(sIncr, tIncr0, 0);
            gl.glScalef(-sIncr, tIncr0, 1);
        }
        gl.glMatrixMode(GL_MODELVIEW);
        aCoins[cueBallIdx].Render(gl, false, true);
        //... and the rest of the balls
        for (int i = 1; i < MAXCOINS; i++) {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glActiveTexture(GL_TEXTURE1);
            gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
            gl.glActiveTexture(GL_TEXTURE0);
            gl.glLoadIdentity();	//GL_TEXTURE0
            if (i < 8) gl.glTranslatef(sIncr, i * tIncr, 0);
            else gl.glTranslatef(sIncr2, (i - 8) * tIncr, 0);
            gl.glScalef(-sIncr, tIncr, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            aCoins[i].Render(gl, false, true);
        }
        gl.glActiveTexture(GL_TEXTURE1);
        gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL_TEXTURE_CUBE_MAP);
        gl.glActiveTexture(GL_TEXTURE0);
        gl.glClientActiveTexture(GL_TEXTURE0);
    }

    protected void RenderCueImpactIndicator(Vector3f pos, float ang) {

        // the shared quad mesh's vertex buffer is used as a scratch-pad for the line
        FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
        fbV.put(0, 0);
        fbV.put(1, 0);
        fbV.put(2, 0);
        fbV.put(3, -cueTipOffset);
        fbV.put(4, 0);
        fbV.put(5, 0);

        if (Settings.usingGLES2) {
            GLES20.glLineWidth(1);
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0f, 0f, 0f, 0f);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.3f, 0.6f, 0.9f, 1f);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, pos.x, pos.y, pos.z);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0f, 1f, 0f);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0f, 0f, 1f);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, fbV);
            GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
            GLES20.glDrawArrays(GL_LINES, 0, 2);
            GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
            Shaders.popModelView();
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1f);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0f, 0f, 0f, 0f);
        } else {
            gl.glLineWidth(1);
            gl.glDisable(GL_TEXTURE_2D);
            gl.glColor4f(0.8f, 0.5f, 0.1f, 1f);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glVertexPointer(3, GL_FLOAT, 0, fbV);
            gl.glTranslatef(pos.x, pos.y, pos.z);
            gl.glRotatef(ang, 0, 1f, 0);
            gl.glRotatef(-fCueTilt, 0, 0, 1f);
            gl.glDrawArrays(GL_LINES, 0, 2);
            gl.glPopMatrix();
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1f);
            gl.glEnable(GL_TEXTURE_2D);
        }
    }

    // Raise the cue tilt so that the cue-stick clears the rail
    protected void PositionCueStickAboveRail(Vector3f impactPt, float dirX, float dirY) {
        float x = 0, z = 0;
        float xLim = 200 * tableScale, zLim = 100 * tableScale;

        if (cueP2.x <= -xLim || cueP2.x >= xLim) {
            if (cueP2.x <= 0) x = -xLim;
            else x = xLim;
            z = impactPt.z + (cueP2.z - impactPt.z) * (x - impactPt.x) / (cueP2.x - impactPt.x);
        }
        if ((cueP2.z <= -zLim || cueP2.z >= zLim) && (z == 0 || z < -zLim || z > zLim)) {
            if (cueP2.z <= 0) z = -zLim;
            else z = zLim;
            x = impactPt.x + (cueP2.x - impactPt.x) * (z - impactPt.z) / (cueP2.z - impactPt.z);
        }
        if (x != 0) {
            x -= impactPt.x;
            z -= impactPt.z;
            float h = aCoins[cueBallIdx].boardBaseY + 8f - impactPt.y;
            // Is this tilt good enough?
            float tilt = Utils.RadToDeg(Utils.atanf(h / Utils.sqrtf(x * x + z * z)));
            if (tilt > fCueTilt) {
                setCueTiltF(tilt, false);
                CalculateCueEndPoints(dirX, dirY, impactPt);
            }
        }
    }

    protected void PositionCueStickObstacleFree(int stkrIdx, Vector3f impactPt, float dirX, float dirY) {

        Vector3f cue = vector3fFactory.Fetch();
        Vector3f tmp1 = vector3fFactory.Fetch();
        Vector3f tmp2 = vector3fFactory.Fetch();
        float len = cueTipOffset + cueLength;
        cueP2.sub(cue, impactPt).NormalizeInPlace();
        float r = PoolBall.radius + 3.0f, r2 = r * r, f, g, h, r_dash;
        tmp1.y = aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset - impactPt.y;

        for (int a = 0; a < MAXCOINS; ++a) {
            Coin coin = aCoins[a];
            if (stkrIdx == a) continue;  //stkrCoin
            if (coin.eActive != Coin.Status.Active &&
                    coin.eActive != Coin.Status.ActiveInWell)
                continue;

            tmp1.x = coin.pos.x - impactPt.x;
            tmp1.z = coin.pos.y - impactPt.z;

            f = tmp1.Dot(cue); // distance of the obstacle along the cue
            if (f <= -PoolBall.radius || f >= len) continue; // obstacle not alongside the cue
            cue.mul(tmp2, f).subInPlace(tmp1);
            g = tmp2.Length2();
            if (g >= r2) continue;			// squared distance from the cue line
            h = tmp2.y;
            r_dash = r2 - g + h * h;
            if (r_dash < 0) continue;
            float d = tmp1.Length();

            float newTilt = Utils.RadToDeg(Utils.asinf(Utils.sqrtf(r_dash) / d) - Utils.asinf(cueTipB / d));
            setCueTiltF(newTilt, false);
            CalculateCueEndPoints(dirX, dirY, impactPt);
            cueP2.sub(cue, impactPt).NormalizeInPlace();
        }
        vector3fFactory.Release(3);
        PositionCueStickAboveRail(impactPt, dirX, dirY);
    }

    protected void RenderPocketPointer() {
        if (Settings.usingGLES2) {
            GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.060546875f, 0.12109375f, 0.93847656f, 1 / 512f);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, pockets[calledPocket].x, 0, pockets[calledPocket].y);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
            Shaders.popModelView();
        } else {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0.93847656f, 1 / 512f, 0);
            gl.glScalef(0.060546875f, 0.12109375f, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glTranslatef(pockets[calledPocket].x, 0f, pockets[calledPocket].y);
            gl.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
            gl.glPopMatrix();
        }
    }

    void RenderBoardES2() {
        GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        // backdrop renders table base
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        RenderComponentES2(tableMesh, 0, true, false);
        // Render baulk or D-marker
        boolean hasDMark = showBaulk || ballInHand == 1 && aCoins[cueBallIdx].eActive == Coin.Status.RePosition;
        if (showDMark || hasDMark) {
            GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[5]);
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
            GLES20.glDisable(GL_DEPTH_TEST);
            GLES20.glDepthMask(false);
            GLES20.glEnable(GL_BLEND);
            GLES20.glBlendFunc(GL_ONE_MINUS_DST_COLOR, GL_ONE);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, headSpot.x, 4f, 0f);
            MatrixF.scaleM(Shaders.mvMatrix.f, dMrkrScale, 1f, dMrkrScale);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, dMarker.verticesBuf);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GL_FLOAT, false, 0, dMarker.texCoordsBuf);
            if (showDMark) {
                GLES20.glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
                if (tableShape == GameSelection.PoolTableShapes.Hexagonal) {
                    MatrixF.scaleM(Shaders.mvMatrix.f, 1f, 1f, 1.25f);
                    Shaders.SetSceneMatrixUniforms();
                }
            }
            if (hasDMark)
                GLES20.glDrawArrays(GL_TRIANGLE_FAN, 6, 4);
            Shaders.popModelView();
            GLES20.glDisable(GL_BLEND);
            GLES20.glDepthMask(true);
            GLES20.glEnable(GL_DEPTH_TEST);
            GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        }
        // Next, the aCoins shadows on the board
        if (Settings.showShadows) {
            GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.123046875f, 0.24609375f, 0.87597656f, 0.7519531f);
            RenderShadowsES2();
        }
        // Last, the cushions
        Shaders.SetSceneMatrixUniforms();
        // Cushions render
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.6230469f, 0.12109375f, 1f / 1024f, 0.6269531f);
        RenderComponentES2(cushionMesh, 1, true, false);
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1f, 1f, 1f, 1f);

        // Render pockets pointers
        if (calledPocket >= 0 || calledBall >= 0) {
            GLES20.glDisable(GL_CULL_FACE);
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, pocketPointer.verticesBuf);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GL_FLOAT, false, 0, pocketPointer.texCoordsBuf);
            if (calledPocket >= 0) RenderPocketPointer();
            if (calledBall >= 0) {
                GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.060546875f, 0.12109375f, 0.93847656f, 0.12695312f);
                Shaders.pushModelView();
                MatrixF.translateM(Shaders.mvMatrix.f, aCoins[calledBall].pos.x, 7.5f * 2, aCoins[calledBall].pos.y);
                MatrixF.scaleM(Shaders.mvMatrix.f, 1.f, 0.6f, 1.f);
                Shaders.SetSceneMatrixUniforms();
                GLES20.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
                Shaders.popModelView();
            }
            GLES20.glEnable(GL_CULL_FACE);
        }
        // Cue-stick is rendered last
        RenderCueStick();
    }

    @Override
    public void RenderBoard() {

        if (Settings.usingGLES2) {
            RenderBoardES2();
            return;
        }

        gl.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        // backdrop renders table base
        gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        RenderComponent(tableMesh, 0, true, false);
        // Render baulk or D-marker
        boolean hasDMark = showBaulk || ballInHand == 1 && aCoins[cueBallIdx].eActive == Coin.Status.RePosition;
        if (showDMark || hasDMark) {
            gl.glBindTexture(GL_TEXTURE_2D, textureIDs[5]);
            gl.glColor4f(1, 1, 1, 1);
            gl.glDisable(GL_DEPTH_TEST);
            gl.glDepthMask(false);
            gl.glEnable(GL_BLEND);
            gl.glBlendFunc(GL_ONE_MINUS_DST_COLOR, GL_ONE);
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0, 0, 0);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glTranslatef(headSpot.x, 4.0f, 0.0f);
            gl.glScalef(dMrkrScale, 1.0f, dMrkrScale);
            gl.glVertexPointer(3, GL_FLOAT, 0, dMarker.verticesBuf);
            gl.glTexCoordPointer(2, GL_FLOAT, 0, dMarker.texCoordsBuf);
            if (showDMark) {
                gl.glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
                if (tableShape == GameSelection.PoolTableShapes.Hexagonal) gl.glScalef(1f, 1f, 1.25f);
            }
            if (hasDMark) gl.glDrawArrays(GL_TRIANGLE_FAN, 6, 4);
            gl.glPopMatrix();
            gl.glDisable(GL_BLEND);
            gl.glDepthMask(true);
            gl.glEnable(GL_DEPTH_TEST);
            gl.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        }
        // Next, the aCoins shadows on the board
        if (Settings.showShadows) {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0.87597656f, 0.7519531f, 0);
            gl.glScalef(0.123046875f, 0.24609375f, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            RenderShadows();
        }
        // Last, the cushions
        // Cushions render
        gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        gl.glMatrixMode(GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0009765625f, 0.6269531f, 0);
        gl.glScalef(0.6230469f, 0.12109375f, 1);
        RenderComponent(cushionMesh, 1, true, false);
        gl.glColor4f(1, 1, 1, 1);

        // Render pockets pointers
        if (calledPocket >= 0 || calledBall >= 0) {
            gl.glDisable(GL_CULL_FACE);
            gl.glVertexPointer(3, GL_FLOAT, 0, pocketPointer.verticesBuf);
            gl.glTexCoordPointer(2, GL_FLOAT, 0, pocketPointer.texCoordsBuf);
            if (calledPocket >= 0) RenderPocketPointer();
            if (calledBall >= 0) {
                gl.glMatrixMode(GL_TEXTURE);
                gl.glLoadIdentity();
                gl.glTranslatef(0.93847656f, 0.12695312f, 0);
                gl.glScalef(0.060546875f, 0.12109375f, 1);
                gl.glMatrixMode(GL_MODELVIEW);
                gl.glPushMatrix();
                gl.glTranslatef(aCoins[calledBall].pos.x, 7.5f * 2, aCoins[calledBall].pos.y);
                gl.glScalef(1.f, 0.6f, 1.f);
                gl.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
                gl.glPopMatrix();
            }
            gl.glEnable(GL_CULL_FACE);
        }
        // Cue-stick is rendered last
        RenderCueStick();
    }

	protected void RenderCueStick() {
		//Render Cue Stick:		
		if( (State == GameState.eShootStriker || (State == GameState.eNetworkPlayerActive && bStroke) || (State == GameState.eAutoPlayAnimateStroke && bStroke)) && aCoins[cueBallIdx].eActive == Coin.Status.Active) {
			Vector2f xAxis = vector2fFactory.FetchInit(1,0);
			Vector2f strikeDir = vector2fFactory.Fetch();
			Vector2f tmp2 = vector2fFactory.Fetch();
			
			if(!selfPlayer) {
				strokePt.sub(aCoins[cueBallIdx].pos, strikeDir);
				cueTipOffset = strikeDir.Length();
				if(cueTipOffset > 0)
					strikeDir.mulInPlace(1f/cueTipOffset);
				cueTipOffset /= maxCuePower;
			} else {
				cueTarget.sub(aCoins[cueBallIdx].pos, strikeDir);
				strikeDir.Normalize();
			}
			tmp2.CopyOf(strikeDir);
			if(selfPlayer)
				tmp2.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
				
			Vector3f S = vector3fFactory.FetchInit(tmp2.x, 0, tmp2.y);
			Vector3f J = vector3fFactory.Fetch();
			GetRelativeCueTipImpactPoint(J, S, aCoins[cueBallIdx].pos, aCoins[cueBallIdx].boardBaseY + PoolBall.radius);
					
			float ang = Utils.RadToDeg( Utils.acosf(Math.max(-1f, Math.min(1f, xAxis.Dot(strikeDir)))) );
			if( xAxis.Cross(strikeDir) < 0) ang = -ang;
			if(selfPlayer)
				ang -= (birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY);
			if(cueTipOffset>0)
				RenderCueImpactIndicator(J, ang);
			if(Settings.usingGLES2) {				
				GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 7f/8f,63f/256f,0f,385f/512f);
				
				Shaders.pushModelView();
				MatrixF.translateM(Shaders.mvMatrix.f, J.x, J.y, J.z);
				Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0, 1, 0);
				Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0, 0, 1);
				MatrixF.translateM(Shaders.mvMatrix.f, -cueTipOffset, 0, 0);
				Shaders.SetSceneMatrixUniforms();
				RenderComponentES2(cueMesh, 3, true, false);
				Shaders.popModelView();
			} else {
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glTranslatef(0, 0.75f, 0);			
				gl.glScalef(7f/8f, 1f/4f, 1);
				gl.glMatrixMode(GL10.GL_MODELVIEW);			
				gl.glPushMatrix();
				gl.glTranslatef(J.x, J.y, J.z);
				gl.glRotatef(ang, 0, 1, 0);
				gl.glRotatef(-fCueTilt, 0, 0, 1);
				gl.glTranslatef(-cueTipOffset , 0, 0);		
				RenderComponent(cueMesh, 3, true, false);	
				gl.glPopMatrix();	
			}
			vector3fFactory.Release(2);			
			if(selfPlayer) {
				if(ballRepositioned && !birdsEyeView) {
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
							isLandscape ? 440f : 390f, -1f, GetCameraTargetRotationAngle());
				}
				if(bStroke) {
						strikeDir.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
						try {
						strokePt.x = (aCoins[cueBallIdx].pos.x + ((maxCuePower * cueTipOffset) * strikeDir.x));
						strokePt.y = (aCoins[cueBallIdx].pos.y + ((maxCuePower * cueTipOffset) * strikeDir.y));
						} catch(Exception e) {
							nStrokeCollCoin=-1;
						}
						if(networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
							gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y, strokePt.x-aCoins[nPickedCoin].pos.x, 
							strokePt.y-aCoins[nPickedCoin].pos.y,  initOpeningShotAngle, bStroke ? 1f : 0f , 
							getCueSpinAndTilt(), GetCalledObjects(), false);
				}
			}
			ballRepositioned = false;
			vector2fFactory.Release(3);
		}	
		if(Settings.usingGLES2) {				
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1,1,0,0);
		} else {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0f, 0); 
			gl.glMatrixMode(GL10.GL_MODELVIEW);	
		}
	}
	
	@Override
	public void RenderBorder(boolean renderShadow)
	{
		if(Settings.usingGLES2) {
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[ 1 ]);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1,1,0,0);
			
			Shaders.SetSceneMatrixUniforms();
			RenderComponentES2(railMesh, 2, true, false);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[ 1 ]);	
			RenderComponent(railMesh, 2, true, false);
		}		
	}
	
	@Override
	public boolean InitializePlayers()
	{
		int j = 0;
		for (int i=0; i < nNumPlayers; i++)
		{				
			arrPlayers[i].nTeamIdx = j;
			j++;
			if(j >= nNumTeams)
				j = 0;				
		}
		AssignNextPlayer();
		return true;
	}
	
	@Override
	public void CheckCoinWallCollision(int coinIdx)
	{
		Vector2f vTmp = vector2fFactory.Fetch();
		Vector2f vTmp2 = vector2fFactory.Fetch();
		Vector2f unitV = vector2fFactory.Fetch();
		
		final int startIdx = coinIdx < 0 ? 0 : coinIdx;
		final int endIdx = coinIdx < 0 ? MAXCOINS : coinIdx+1;
		for(int ballIdx = startIdx; ballIdx < endIdx ; ballIdx++ ) {
			if(aCoins[ballIdx].eActive != Coin.Status.Active || !aCoins[ballIdx].isMoving)
				continue;		
			// Velocity direction and table quadrant select one bit, matched against each wall's pattern
			int collPattern = (aCoins[ballIdx].vel.x>=0 ? 1:0) + (aCoins[ballIdx].vel.y>=0 ? 2:0) + (aCoins[ballIdx].pos.x>=0 ? 4:0) + (aCoins[ballIdx].pos.y>=0 ? 8:0);
			collPattern = 1<<collPattern;
			boolean hasUnitV = false;
			
			int numWalls = walls.length;
			for(int i=0; i<numWalls; i++) {		
				if((walls[i].collisionPattern & collPattern) != 0) {
					float vnorm = aCoins[ballIdx].vel.Dot(walls[i].uNormal);
					if(vnorm < 0) {
						walls[i].Pt1.sub(aCoins[ballIdx].pos, vTmp);
						float pnorm = vTmp.Dot(walls[i].uNormal) + PoolBall.radius;
						float t1 = pnorm/vnorm;
						t1 = 0.001f * ((int) (t1 * 1000f));
						if(t1 >= 0 && t1 < tc0 ) {
							vTmp.x = aCoins[ballIdx].pos.x + aCoins[ballIdx].vel.x * t1 - (walls[i].uNormal.x * PoolBall.radius);
							vTmp.y = aCoins[ballIdx].pos.y + aCoins[ballIdx].vel.y * t1 - (walls[i].uNormal.y * PoolBall.radius);
							walls[i].Pt2.sub(walls[i].Pt1, vTmp2);
							vTmp.subInPlace(walls[i].Pt1);
							if(vTmp2.Dot(vTmp) > 0 && vTmp2.Length2() > vTmp.Length2()) {
								tc0 = t1;
								o1 = ballIdx;
								o2 = MAXCOINS + i;
							}							
						}
					}	
				
				}
				if( i < 6) {
					if((walls[i].collisionPatternPt1 & collPattern) != 0) {	
						if(!hasUnitV) {
							aCoins[ballIdx].vel.UnitVector(unitV);
							hasUnitV = true;
						}						
						CheckWallRoundedCornerCollision(ballIdx, unitV, walls[i].cornerCenter1, walls[i].cornerRadius1, i*2, vTmp, vTmp2);						
					} 
					if((walls[i].collisionPatternPt2 & collPattern) != 0) {
						if(!hasUnitV) {
							aCoins[ballIdx].vel.UnitVector(unitV);
							hasUnitV = true;
						}						
						CheckWallRoundedCornerCollision(ballIdx, unitV, walls[i].cornerCenter2, walls[i].cornerRadius2, i*2+1,vTmp, vTmp2);
					}
				}	
			}
		}
		vector2fFactory.Release(3);
	}
	
	protected void CheckWallRoundedCornerCollision(int ballIdx, Vector2f unitV, Vector2f cornerCenter, float cornerRadius, int cornerIdx, Vector2f tmp2, Vector2f tmp) {
		cornerCenter.sub(aCoins[ballIdx].pos, tmp2);
		float od = tmp2.Cross(unitV);
		float r = cornerRadius + PoolBall.radius;
		float rootTerm = (r * r) - (od * od);
		if(rootTerm <= 0)
			return;	
		
		unitV.mul(tmp2.Dot(unitV) - Utils.sqrtf(rootTerm), tmp);
		float t1 = tmp.Dot(unitV)/aCoins[ballIdx].vel.Dot(unitV);	
		
		t1 = 0.001f * ((int) (t1 * 1000f));
		
		if(t1 >= 0 && t1 < tc0 ) {
			tc0 = t1;
			o1 = ballIdx;
			o2 = MAXCOINS + walls.length + cornerIdx;	
			aCoins[ballIdx].pos.add(tmp, cornerCollPt);
		}
	}
	
	@Override
	public void ResolveCoinWallCollision() {
		Vector2f tmp1 = vector2fFactory.Fetch();
		Vector2f tmp2 = vector2fFactory.Fetch();
		Vector3f tmp3 = vector3fFactory.Fetch();
		Vector3f tmp4 = vector3fFactory.Fetch();
		Vector3f N = vector3fFactory.Fetch();		
		o2 -= MAXCOINS;
		aCoins[o1].vel.mulInPlace(1-cushCompression);
		float vrebound;
		if(o2 < walls.length) {
			float vnorm = aCoins[o1].vel.Dot(walls[o2].uNormal);
			vrebound = vnorm * (1f + eCush);
			walls[o2].uNormal.mul(vrebound, tmp1);
			aCoins[o1].vel.mul(-cushCompression * 0.75f, tmp2);			
			tmp1.subInPlace(tmp2);
			tmp2.CopyOf(aCoins[o1].vel);
			aCoins[o1].vel.subInPlace(tmp1);
			walls[o2].uNormal.mul(vnorm, tmp1);
			N.x = walls[o2].uNormal.x;
			N.y = 0;
			N.z = walls[o2].uNormal.y;
		} else {
			o2 -= walls.length;
			final int wallIdx = o2/2;

			if( (o2%2) == 0 ) {
				cornerCollPt.sub(walls[wallIdx].cornerCenter1, tmp1);
			} else {
				cornerCollPt.sub(walls[wallIdx].cornerCenter2, tmp1);
			}	
			tmp1.Normalize();
			N.x = tmp1.x;
			N.y = 0;
			N.z = tmp1.y;
			float vnorm = aCoins[o1].vel.Dot(tmp1);
			vrebound = vnorm * (1f + eCush);
			tmp1.mulInPlace(vrebound);
			aCoins[o1].vel.mul(-cushCompression * 0.75f, tmp2);			
			tmp1.subInPlace(tmp2);
			tmp2.CopyOf(aCoins[o1].vel);
			aCoins[o1].vel.subInPlace(tmp1);
			tmp1.x = N.x * vnorm;
			tmp1.y = N.z * vnorm;
		}
		float mu = 0.8f *  PoolBall.slipFric;	
		
		tmp2.subInPlace(tmp1);		
		aCoins[o1].angVel.Cross(tmp3, N).mulInPlace(-PoolBall.radius);
		tmp3.x += tmp2.x * 0.28f;
		tmp3.z += tmp2.y * 0.28f;
		float vc_len2 = tmp3.Length2();
		if(vc_len2 > 0) {
			vc_len2 = Utils.sqrtf(vc_len2);
			tmp3.mulInPlace(1f/vc_len2);
			vc_len2 = vc_len2  * 0.9f;
			float f1 = mu *  vrebound;
			if(f1 < -vc_len2)
				f1 = -vc_len2;
			aCoins[o1].vel.x += tmp3.x * f1;
			aCoins[o1].vel.y += tmp3.z * f1;
			tmp3.Cross(tmp4, N).mulInPlace(2.5f * f1/PoolBall.radius);
			aCoins[o1].angVel.addInPlace(tmp4);
		}
		aCoins[o1].isSlipping = true;
		aCoins[o1].impact = true;
		
		vector2fFactory.Release(2);
		vector3fFactory.Release(3);
	}
	
	@Override
	protected void setCueTipImpactOffset(int a, int b, boolean aMajor) {
		setCueTipImpactOffset(a, b, aMajor, PoolBall.radius);
	}
	
	@Override
	protected void ApplyCueImpulse(int pickedCoin) {
		boolean openingShot = bOpeningShot;
		Coin coin = aCoins[pickedCoin];
		Vector3f S = vector3fFactory.FetchInit(strokePt.x - coin.pos.x, 0, strokePt.y - coin.pos.y);
		Vector3f S1 = vector3fFactory.Fetch();
		Vector3f J = vector3fFactory.Fetch();
		float slen = S.Length();
		if(slen != 0 && !shotTimedOut) {
			float theta = Utils.DegToRad(fCueTilt);
			S1.x = S.x;
			S1.y = -slen * Utils.tanf(theta);
			S1.z = S.z;
			S.mulInPlace(1f/slen);
			
			float s1len = S1.Length();
			S1.mulInPlace(1f/s1len);
			
			S.Cross(J, upVec);
			J.mulInPlace(cueTipA).addInPlace(S.mulInPlace(-cueTipC));			
			upVec.mul(S,cueTipB);
			J.addInPlace(S).mulInPlace(-1);			
			
			float RSQR = PoolBall.radius * PoolBall.radius;
			float x2 = cueTipB * Utils.cosf(theta) - Utils.sinf(theta)*cueTipC;			
			x2 = (cueTipA * cueTipA) + (x2 * x2);
			float V = (2 * s1len)/(1.33333f + (2.5f * ((x2)/ RSQR)));	
			if(openingShot) {
				V *= 0.175f;
			} else {
				V *= 0.1333f;					
			}			
			coin.vel.x = S1.x*V;			
			coin.vel.y = S1.z*V;
			S1.Cross(coin.angVel, J).mulInPlace(2.5f * V/RSQR);
			coin.isMoving = true;
			coin.isSlipping = true;
			coin.impact = true;
		} else {
			coin.vel.Clear();
			coin.angVel.clear();
			coin.isMoving = false;
		}
		vector3fFactory.Release(3);
	}	

//----------------------------------------

    @Override
    float getDee2(int idx) {
        return PoolBall.dee2;
    }


    //---------------------------------------------
//----------------------------------------
    @Override
    boolean UpdateFrameEndVelocities(int idx0) {

        int idx;
        int ie;
        boolean ret = false;
        float dec;
        float vlen;
        float vlen2;
        float v2;
        float onebyrad;
        float f1;
        float fv2 = (PoolBall.friction * PoolBall.friction);
        Vector2f tmp;

        float granularity = fPosGranularity2;

        Vector3f vel = vector3fFactory.Fetch();
        Vector3f vc = vector3fFactory.Fetch();
        Vector3f tmp2 = vector3fFactory.Fetch();

        Coin coin;

        if (idx0 < 0) {
            idx = 0;
        } else {
            idx = idx0;
        }
        if (idx0 < 0) {
            ie = MAXCOINS;
        } else {
            ie = idx0 + 1;
        }

        for (; idx < ie; idx++) {
            coin = aCoins[idx];
            coin.tframeRemain = -1.0f;
            if ((coin.eActive != Coin.Status.Active)
                    &&
                    (coin.eActive != Coin.Status.ActiveInWell))
                continue;

            if (coin.isSlipping) {
                vel.set(coin.vel.x, 0f, coin.vel.y);
                coin.angVel.Cross(vc, upVec).mulInPlace(-PoolBall.radius);
                vc.addInPlace(vel);

                vlen2 = vc.Length2();

                if ((vlen2 == 0.0f) || (!coin.impact && (coin.lastContactVel.Dot(vc) <= 0.0f))) {
                    coin.isSlipping = false;
                    coin.lastContactVel.clear();
                } else {
                    ret = true;
                    vlen = Utils.sqrtf(vlen2);
                    vc.mulInPlace(1.0f / vlen);
                    coin.lastContactVel.CopyOf(vc);
                    f1 = -PoolBall.slipFric;
                    v2 = -vlen;
                    // Friction would reverse the contact velocity: clamp it and stop slipping
                    if (f1 < v2) {
                        f1 = v2;
                        coin.isSlipping = false;
                    }
                    v2 = f1 * 2.5f;
                    vc.Cross(tmp2, upVec).mulInPlace(v2 / (PoolBall.radius));
                    coin.angVel.addInPlace(tmp2.mulInPlace(tc));
                    vc.mul(tmp2, f1);
                    tmp2.mulInPlace(tc);
                    tmp = coin.vel;
                    tmp.x += tmp2.x;
                    tmp.y += tmp2.z;
                }
                coin.impact = false;
            }

            if (!coin.isSlipping) {
                v2 = coin.vel.Length2();
                coin.angVel.z = coin.angVel.x = 0.0f;
                if (v2 >= granularity) {
                    ret = true;
                    if (v2 > (fv2)) {
                        onebyrad = 1.0f / coin.GetRadius();
                        vlen = Utils.sqrtf(v2);
                        coin.vel.Shrink((PoolBall.friction * tc), vlen);
                        coin.angVel.x = coin.vel.y * onebyrad;
                        coin.angVel.z = (-coin.vel.x) * onebyrad;
                    } else coin.ClearVel();
                } else coin.ClearVel();
            }

            /**
             *  See how to rotate the coin on it's spin axis.
             */
            dec = 0.02f * tc;
            if (coin.angVel.y >= dec) {
                coin.angVel.y -= dec;
                ret = true;
            } else if (coin.angVel.y <= -dec) {
                coin.angVel.y += dec;
                ret = true;
            } else coin.angVel.y = 0.0f;
        }

        vector3fFactory.Release(3);

        return ret;
    }

    //---------------------------------------------
    @Override
    public void UpdateCoinPositions(int idx0) {

        int idx;
        int ie;
        int k;
        float dx;
        float dy;
        //---------------------------------------------------------------------
        if (idx0 < 0) {
            idx = 0;
        } else {
            idx = idx0;
        }
        if (idx0 < 0) {
            ie = MAXCOINS;
        } else {
            ie = idx0 + 1;
        }
        //---------------------------------------------------------------------
        for (; idx < ie; idx++) {
            if ((aCoins[idx].eActive == Coin.Status.Active) && (aCoins[idx].isMoving)) {
                float nx = aCoins[idx].pos.x + aCoins[idx].vel.x * tc0;
                float ny = aCoins[idx].pos.y + aCoins[idx].vel.y * tc0;
                aCoins[idx].pos.x = nx;
                aCoins[idx].pos.y = ny;

                // Pick the nearest pocket from the ball's position
                int xa = (int) nx;
                int ya = (int) ny;

                if (xa < -50) {
                    if (ya > 0) k = 1;
                    else k = 2;
                } else if (xa > 50) {
                    if (ya > 0) k = 5;
                    else k = 4;
                } else {
                    if (ya > 0) k = 0;
                    else k = 3;
                }

                dx = pockets[k].x - aCoins[idx].pos.x;
                dy = pockets[k].y - aCoins[idx].pos.y;
                //----------------------------------------------------------------------
                if (dx * dx + dy * dy < fallOffPocketDist2) {
                    aCoins[idx].SetActive(Coin.Status.InPocket);
                    if (nCoinsPocketed < 24) {
                        aPocketedOrder[nCoinsPocketed++] = idx;
                    }

                    aCoins[idx].ClearVel();
                    aCoins[idx].angVel.clear();
                    aCoins[idx].pos.CopyOf(pockets[k]);

                    if (idx0 < 0) {
                        PlaySound(getBallPocketSound(), 100);
                        if (idx == cueBallIdx) {
                            PlaySound(101, 100);
                        }
                    }
                }
            }
        }
    }

    int getBallPocketSound() {
        return 9;
    }

    /**
     * Called after all the balls have come to rest.
     * Applies the 8-ball rules to the shot: fouls, ball in hand,
     * group assignment, points and the end of the frame.
     */
    @Override
    void AnalyzeStrokeOutcome() {
        if (bSMReplay) {
            bSMReplay = false;
            CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
            SetState(ReplayExitState);
        } else {
            if (shotTimedOut) {
                //
                StringBuilder stb = new StringBuilder();
                stb.append("未能在规定时间内完成击球。\n");
                final String pn = GetPlayerName(nCurPlayer);
                if (pn == "您") {
                    stb.append("您失去了击球权。");
                } else {
                    stb.append(pn + " 失去击球权。");
                }
                SetStatusMsg(stb.toString(), 1);
                //
                aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
                ballInHand = (breakingShot) ? 1 : 2;
                AssignNextPlayer(false);
                //
            } else {

                GameState st = GameState.eContinueBoard; //

                if (bOpeningShot && (nNumBreakShots > 0))
                    nNumBreakShots--;

                boolean bCueBallSunk;
                boolean ball8Pocketed;
                if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket) bCueBallSunk = true;
                else bCueBallSunk = false;
                if (aCoins[8].eActive == Coin.Status.InPocket) ball8Pocketed = true;
                else ball8Pocketed = false;
                //
                boolean bPlayAgain = false;

                int idx;
                int lowestActiveBall = -1;
                int lowestPottedBall = -1;
                int nBallsActive = 0;
                int nBallsSolidActive = 0;
                int nBallsStripedActive = 0;
                int nBallsPotted = 0;
                boolean foul = false;
                int nBallsSolidPotted = 0;
                int nBallsStrippedPotted = 0;
                StringBuilder stb = new StringBuilder();
                //
                if (firstCollIdx != -1) {
                    for (idx = 1; idx < MAXCOINS; idx++) {
                        if (aCoins[idx].eActive == Coin.Status.Active) {
                            if (lowestActiveBall == -1) lowestActiveBall = idx;
                            nBallsActive += 1;
                            if (idx < 8) {
                                nBallsSolidActive += 1;
                            } else if (idx > 8) {
                                nBallsStripedActive += 1;
                            }
                        }
                        if (aCoins[idx].eActive == Coin.Status.InPocket) {
                            if (lowestPottedBall == -1) lowestPottedBall = idx;
                            nBallsPotted += 1;
                            if (idx < 8) {
                                nBallsSolidPotted += 1;
                            } else if (idx > 8) {
                                nBallsStrippedPotted += 1;
                            }
                        }
                    }
                }
                boolean b1;
                boolean b2;
                boolean b3;
                boolean b4;
                boolean b5;
                boolean b6;
                //
                if (bCueBallSunk) {
                    foul = true;
                    stb.append("犯规: 母球落袋\n");
                }
                if (firstCollIdx == -1) { // No object ball hit
                    foul = true;
                    stb.append("犯规: 未碰到任何台球\n");
                }
                //----------------------------------------------------------------------------------------
                if (breakingShot) {
                    if ((wallCollBits & 0x80000000) != 0) {
                        foul = true;
                        stb.append("犯规: 母球在撞击球堆前先接触到台垫\n");
                    } else {
                        if (lowestPottedBall != -1) {
                            // pots a ball
                            // player continues
                            if (!foul) bPlayAgain = true;
                        } else {
                            idx = 0;
                            wallCollBits &= 0x7FFFFFFE; // The 0 bit is the cue ball. Don't include.
                            while (wallCollBits != 0) {
                                if ((wallCollBits & 1) != 0) {
                                    idx++;
                                    if (idx >= 4) break;
                                }
                                wallCollBits >>= 1;
                            }
                            if (idx < 4) {
                                foul = true;
                                stb.append("犯规: 落袋失败或者未能将 4 颗目标球碰到台垫\n");
                            }
                        }
                    }
                    //
                    if (ball8Pocketed) {
                        stb.append("8 号球重新摆放\n");
                        ReSpot8Ball();
                    }
                    //
                } else {
                    b1 = (tableOpen == 1) && (nCurPlayer == 1) && (firstCollIdx <= 7);
                    b2 = (tableOpen == 1) && (nCurPlayer == 0) && (firstCollIdx >= 9);
                    b3 = (tableOpen == 2) && (nCurPlayer == 1) && (firstCollIdx >= 9);
                    b4 = (tableOpen == 2) && (nCurPlayer == 0) && (firstCollIdx <= 7);
                    // 8 ball hit first while the player still has balls of the own group
                    b5 = (tableOpen == 1) && (firstCollIdx == 8) &&
                            (((nCurPlayer == 0) && (nBallsSolidActive > 0)) ||
                                    ((nCurPlayer == 1) && (nBallsStripedActive > 0)));
                    b6 = (tableOpen == 2) && (firstCollIdx == 8) &&
                            (((nCurPlayer == 1) && (nBallsSolidActive > 0)) ||
                                    ((nCurPlayer == 0) && (nBallsStripedActive > 0)));
                    //
                    if (b1 || b2 || b3 || b4 || b5 || b6) {
                        foul = true;
                        stb.append("犯规: 第一次触球违反规定(未碰到规定目标球)\n");
                    }
                    if (
                            ((lowestPottedBall == -1) && ((wallCollBits & 0x7FFFFFFF) == 0))) {
                        foul = true;
                        stb.append("犯规: 落袋失败或者未将目标球碰到台垫\n");
                    }
                    int winTeam = -1;
                    if (ball8Pocketed) {
                        b1 = (tableOpen == 1) && (((nCurPlayer == 0) && (nBallsSolidActive > 0)) || (
                                (nCurPlayer == 1) && (nBallsStripedActive > 0)));
                        b2 = (tableOpen == 2) && (((nCurPlayer == 1) && (nBallsSolidActive > 0)) || (
                                (nCurPlayer == 0) && (nBallsStripedActive > 0)));
                        if (tableOpen == 0 || b1 || b2 || nBallsPotted > 1) {
                            foul = true;
                            stb.append("犯规: 8 号球违反规定落袋\n");
                        }
                        if (foul) winTeam = 1 - nCurPlayer;
                        else winTeam = nCurPlayer;
                    }
                    if (winTeam != -1) {
                        // game won by the player:
                        arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += 3;
                        // Player fouled.
                        if (winTeam != nCurPlayer) {
                            if (tableOpen == 0) {
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += 10;
                            } else if (
                                    (tableOpen == 1) && (winTeam == 0) || (tableOpen == 2) && (
                                            winTeam
                                                    == 1)) { // award winTeam all of the solid balls
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += (nBallsSolidActive + nBallsSolidPotted);
                            } else if (
                                    (tableOpen == 1) && (winTeam == 1) || (tableOpen == 2) && (
                                            winTeam
                                                    == 0)) { // award winTeam all of the striped balls
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += (nBallsStripedActive + nBallsStrippedPotted);
                            }
                        }
                        arrTeams[arrPlayers[winTeam].nTeamIdx].framesWon += 1;
                        st = GameState.eBoardOver;
                        //
                        String playerName = GetPlayerName(winTeam);
                        if (playerName == "您") {
                            stb.append("您赢得了比赛 !!\n");
                            if (GameSelection.opponent != GameSelection.Opponent.Self) {
                                GameSelection.UpdateStats(1, 0, 0);
                            }
                        } else {
                            stb.append(playerName + " 赢下比赛\n");
                            if (GameSelection.opponent != GameSelection.Opponent.Self) {
                                GameSelection.UpdateStats(0, 1, 0);
                            }
                        }
                        //
                    } else {
                        // Game not won
                        if (lowestPottedBall != -1) {
                            // Potted something
                            if (!foul) {
                                if (tableOpen == 0) {// open & pots balls
                                    bPlayAgain = true;
                                    if (
                                            ((nCurPlayer == 0) && (lowestPottedBall <= 7)) || (
                                                    (nCurPlayer == 1)
                                                            && (lowestPottedBall >= 9))) {
                                        tableOpen = 1;
                                    } else if (
                                            ((nCurPlayer == 1) && (lowestPottedBall <= 7)) || (
                                                    (nCurPlayer == 0)
                                                            && (lowestPottedBall >= 9))) {
                                        tableOpen = 2;
                                    }
                                } else { // groups assigned: potted any of the own group?
                                    b1 = (tableOpen == 1)
                                            && (((nCurPlayer == 0) && (nBallsSolidPotted > 0)) || (
                                            (nCurPlayer
                                                    == 1) && (nBallsStrippedPotted > 0)));
                                    b2 = (tableOpen == 2)
                                            && (((nCurPlayer == 1) && (nBallsSolidPotted > 0)) || (
                                            (nCurPlayer
                                                    == 0) && (nBallsStrippedPotted > 0)));
                                    if (b1 || b2) bPlayAgain = true;
                                }
                            }
                            // Award points
                            if (tableOpen != 0) {
                                if (tableOpen == 1) {
                                    if ((nCurPlayer == 1) || !foul)
                                        arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += nBallsSolidPotted;
                                    if ((nCurPlayer == 0) || !foul)
                                        arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += nBallsStrippedPotted;
                                } else if (tableOpen == 2) {
                                    if ((nCurPlayer == 0) || !foul)
                                        arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += nBallsSolidPotted;
                                    if ((nCurPlayer == 1) || !foul)
                                        arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += nBallsStrippedPotted;
                                }
                            }
                        }
                    }
                }

                if (stb.length() > 0) {
                    SetStatusMsg(stb.substring(0, stb.length() - 1), foul ? 1 : 0);
                }

                if (st == GameState.eContinueBoard) {
                    if (foul) {
                        aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
                        ballInHand = (breakingShot) ? 1 : 2;
                    }
                }
                bOpeningShot = false;
                breakingShot = false;
                //--------------------------------------------------------------------------------
                ClearPocketedCoins();

                int points = 0;
                if (!foul) {
                    if (((tableOpen == 1) && (nCurPlayer == 0)) || ((tableOpen == 2) && (nCurPlayer == 1))) {
                        points = nBallsSolidPotted;
                    } else if (((tableOpen == 1) && (nCurPlayer == 1)) || ((tableOpen == 2) && (nCurPlayer == 0))) {
                        points = nBallsStrippedPotted;
                    }
                } else {
                    points = -1;
                }
                //--------------------------------------------------------------------------------------
                UpdateCashValue(points);
                if (st == GameState.eContinueBoard) AssignNextPlayer(bPlayAgain);
                else SetState(st);
                //
            }
        }
    }

	void ReSpotBall(int ballIdx, float x)
	{
		float y = 0.0f;

		for(;;) {
			boolean bFreeSpot = true;
			for(int k=0; k < MAXCOINS; k++)
			{
				if (aCoins[k].eActive == Coin.Status.Active)
				{
					float dx = aCoins[k].pos.x - x;
					float dy = aCoins[k].pos.y - y;

					if ((dx*dx + dy*dy) < PoolBall.dee2)
					{
						bFreeSpot = false;
						break;
					}
				}
			}
			if (bFreeSpot) { break; };

			// Step along the x axis; wrap back to the centre when past the foot end.
			x += PoolBall.radius;
			if (x >= ( 2.0f*footSpot.x - PoolBall.radius	)) 	{ x = 0.0f; }
		}

		aCoins[ballIdx].curBaseY = aCoins[ballIdx].boardBaseY;
		aCoins[ballIdx].eActive = Coin.Status.Active;
		AddMarshalCoin(ballIdx, x, y, Coin.Status.Active);
	}

	void ReSpot8Ball()
	{
		ReSpotBall(8, footSpot.x + 2.0f*Utils.sqrtf(3.0f) * (PoolBall.radius + coinGap));

	}

	@Override
	protected void UpdateScorePanel()
	{
		int player1Icon = R.drawable.snkr_col;
		int player2Icon = R.drawable.snkr_col;

		if		(tableOpen == 1) {player1Icon = R.drawable.pool_sol; player2Icon = R.drawable.pool_stp;}
		else if(tableOpen == 2) {player1Icon = R.drawable.pool_stp; player2Icon = R.drawable.pool_sol;}

		String score1 = GetPlayerScore(0);
		String score2 = GetPlayerScore(1);

		if (nCurPlayer != 0) {player1Icon = -1;}
		if (nCurPlayer != 1) {player2Icon = -1;}

		SetScorePanelText(score1, score2,
				player1Icon, player2Icon);
	}

	@Override
	protected void ClearPocketedCoins()
	{
		if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket)
		{
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
		}

		if (nCoinsPocketed > 0)
		{
			for (int i = 1; i < MAXCOINS; i++)
		    {
		        if (aCoins[i].eActive == Coin.Status.InPocket) {aCoins[i].SetActive(Coin.Status.Inactive);}
		    }

			nCoinsPocketed = 0;
		}

	}

	protected void InitializeRoundedHexWalls()
	{
		float rf_x=0, rf_y=0;
		if (tableScale != 1.f)
		{
			rf_x = 191.2f*(tableScale-1.f)*Utils.cos30; rf_y = 191.2f*(tableScale-1.f)*Utils.sin30;
		}

		/* -------------- MAIN RAILS */
		walls[0].Pt1 = new Vector2f(-16.801f, 170.300f);  walls[0].Pt2 = new Vector2f(-139.084f, 99.700f);
		walls[1].Pt1 = new Vector2f(-155.885f, 70.600f);  walls[1].Pt2 = new Vector2f(-155.885f, -70.600f);
		walls[2].Pt1 = new Vector2f(-139.084f, -99.700f); walls[2].Pt2 = new Vector2f(-16.801f, -170.300f);
		walls[3].Pt1 = new Vector2f(16.801f, -170.300f);  walls[3].Pt2 = new Vector2f(139.084f, -99.700f);
		walls[4].Pt1 = new Vector2f(155.885f, -70.600f);  walls[4].Pt2 = new Vector2f(155.885f, 70.600f);
		walls[5].Pt1 = new Vector2f(139.084f, 99.700f);   walls[5].Pt2 = new Vector2f(16.801f, 170.300f);
		/* ---------- POCKET SEGMENTS */
		final float xPt1 = 5.811f, yPt1= 200.774f;
		final float xPt2 = 170.970f, yPt2 = 105.419f;
		final float xCp1 = 176.781f, yCp1 = 95.355f;
		walls[6].Pt1 = new Vector2f(-xPt1, yPt1);  walls[6].Pt2 = new Vector2f(-10.199f, 178.188f);
		walls[7].Pt1 = new Vector2f(-149.216f, 97.927f);  walls[7].Pt2 = new Vector2f(-xPt2, yPt2);
		walls[8].Pt1 = new Vector2f(-xCp1, yCp1); walls[8].Pt2 = new Vector2f(-159.415f, 80.261f);

		walls[9].Pt1 = new Vector2f(-159.415f, -80.261f);  walls[9].Pt2 = new Vector2f(-xCp1, -yCp1);
		walls[10].Pt1 = new Vector2f(-xPt2, -yPt2);  walls[10].Pt2 = new Vector2f(-149.216f, -97.927f);
		walls[11].Pt1 = new Vector2f(-10.199f, -178.188f); walls[11].Pt2 = new Vector2f(-xPt1, -yPt1);

		walls[12].Pt1 = new Vector2f(xPt1, -yPt1);  walls[12].Pt2 = new Vector2f(10.199f, -178.188f);
		walls[13].Pt1 = new Vector2f(149.216f, -97.927f);   walls[13].Pt2 = new Vector2f(xPt2, -yPt2);
		walls[14].Pt1 = new Vector2f(xCp1, -yCp1);  walls[14].Pt2 = new Vector2f(159.415f, -80.261f);

		walls[15].Pt1 = new Vector2f(159.415f, 80.261f);   walls[15].Pt2 = new Vector2f(xCp1, yCp1);
		walls[16].Pt1 = new Vector2f(xPt2, yPt2);   walls[16].Pt2 = new Vector2f(149.216f, 97.927f);
		walls[17].Pt1 = new Vector2f(10.199f, 178.188f);  walls[17].Pt2 = new Vector2f(xPt1, yPt1);
		/* ---------- POCKET BACKS --------- */
		walls[18].Pt1 = new Vector2f(xPt1, yPt1);   walls[18].Pt2 = new Vector2f(-xPt1, yPt1);
		walls[19].Pt1 = new Vector2f(-xPt2 , yPt2);  walls[19].Pt2 = new Vector2f(-xCp1 , yCp1);

		walls[20].Pt1 = new Vector2f(-xCp1 , -yCp1);  walls[20].Pt2 = new Vector2f(-xPt2, -yPt2);
		walls[21].Pt1 = new Vector2f(-xPt1, -yPt1);  walls[21].Pt2 = new Vector2f(xPt1, -yPt1);

		walls[22].Pt1 = new Vector2f(xPt2, -yPt2);  walls[22].Pt2 = new Vector2f( xCp1, -yCp1);
		walls[23].Pt1 = new Vector2f(xCp1, yCp1);  walls[23].Pt2 = new Vector2f( xPt2, yPt2);

		/* ----------- COLLISION PATTERNS */
		walls[0].collisionPattern = 23812;
		walls[1].collisionPattern = 1285;
		walls[2].collisionPattern = 343;
		walls[3].collisionPattern = 8378;
		walls[4].collisionPattern = 41120;
		walls[5].collisionPattern = 60032;
		walls[6].collisionPattern = 24320;
		walls[7].collisionPattern = 3584;
		walls[8].collisionPattern = 1792;
		walls[9].collisionPattern = 13;
		walls[10].collisionPattern = 11;
		walls[11].collisionPattern = 95;
		walls[12].collisionPattern = 250;
		walls[13].collisionPattern = 112;
		walls[14].collisionPattern = 224;
		walls[15].collisionPattern = 45056;
		walls[16].collisionPattern = 53248;
		walls[17].collisionPattern = 64000;
		walls[18].collisionPattern = 52224;
		walls[19].collisionPattern = 3328;
		walls[20].collisionPattern = 7;
		walls[21].collisionPattern = 51;
		walls[22].collisionPattern = 176;
		walls[23].collisionPattern = 57344;
		/* ---------------------------------------- */
		walls[0].collisionPatternPt1 = 23808;
		walls[0].collisionPatternPt2 = 3840;
		walls[1].collisionPatternPt1 = 1796;
		walls[1].collisionPatternPt2 = 269;
		walls[2].collisionPatternPt1 = 15;
		walls[2].collisionPatternPt2 = 87;
		walls[3].collisionPatternPt1 = 186;
		walls[3].collisionPatternPt2 = 240;
		walls[4].collisionPatternPt1 = 8416;
		walls[4].collisionPatternPt2 = 45184;
		walls[5].collisionPatternPt1 = 61440;
		walls[5].collisionPatternPt2 = 59904;

		/* ----------- CORNERS - ESSENTIAL for ROUNDED RAILS ---- */
		walls[0].cornerCenter1 = new Vector2f(-24.301f, 183.291f); walls[0].cornerCenter2 = new Vector2f(-146.584f, 112.691f);
		walls[0].cornerRadius1 = walls[0].cornerRadius2 = 15.f;
		walls[1].cornerCenter1 = new Vector2f(-170.885f, 70.600f); walls[1].cornerCenter2 = new Vector2f(-170.885f, -70.600f);
		walls[1].cornerRadius1 = walls[1].cornerRadius2 = 15.f;
		walls[2].cornerCenter1 = new Vector2f(-146.584f, -112.691f); walls[2].cornerCenter2 = new Vector2f(-24.301f, -183.291f);
		walls[2].cornerRadius1 = walls[2].cornerRadius2 = 15.f;
		walls[3].cornerCenter1 = new Vector2f(24.301f, -183.291f);walls[3].cornerCenter2 = new Vector2f(146.584f, -112.691f);
		walls[3].cornerRadius1 = walls[3].cornerRadius2 = 15.f;
		walls[4].cornerCenter1 = new Vector2f(170.885f, -70.600f); walls[4].cornerCenter2 = new Vector2f(170.885f, 70.600f);
		walls[4].cornerRadius1 = walls[4].cornerRadius2 = 15.f;
		walls[5].cornerCenter1 = new Vector2f(146.584f, 112.691f); walls[5].cornerCenter2 = new Vector2f(24.301f, 183.291f);
		walls[5].cornerRadius1 = walls[5].cornerRadius2 = 15.f;
		/* ----------------------------------------- */
		for (int  i=6; i<walls.length; i++)
		{
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;

			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f(0,0);
			walls[i].cornerRadius1=walls[i].cornerRadius2 = 0.0f;
		};
		/* -- PERFORM TABLE-SCALING ------ */
		{
			for (int  i=0; i<walls.length; i++)
			{
				if ((walls[i].Pt1.x > -100.f) && (walls[i].Pt1.x < 100.f))
				{
					walls[i].Pt1.y += (walls[i].Pt1.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					walls[i].Pt1.x += (walls[i].Pt1.x < -100.f) ? -rf_x : rf_x;
					walls[i].Pt1.y += (walls[i].Pt1.y < 0.f) ? -rf_y : rf_y;
				}

				if ((walls[i].Pt2.x > -100.f) && (walls[i].Pt2.x < 100.f))
				{
					walls[i].Pt2.y += (walls[i].Pt2.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					walls[i].Pt2.x += (walls[i].Pt2.x < -100.f) ? -rf_x : rf_x;
					walls[i].Pt2.y += (walls[i].Pt2.y < 0.f) ? -rf_y : rf_y;
				}

				if (i < 6)
				{
					if ((walls[i].cornerCenter1.x > -100.f) && (walls[i].cornerCenter1.x < 100.f))
					{
						walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
					}
					else
					{
						walls[i].cornerCenter1.x += (walls[i].cornerCenter1.x < -100.f) ? -rf_x : rf_x;
						walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0.f) ? -rf_y : rf_y;
					}

					if ((walls[i].cornerCenter2.x > -100.f) && (walls[i].cornerCenter2.x < 100.f))
					{
						walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
					}
					else
					{
						walls[i].cornerCenter2.x += (walls[i].cornerCenter2.x < -100.f) ? -rf_x : rf_x;
						walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0.f) ? -rf_y : rf_y;
					}

				}
			}
		}
		/* --------------------------------------------------------- */
		pockets[0] = new Vector2f(0, 191.200f); pockets[1] = new Vector2f(-165.584f, 95.600f);
		pockets[2] = new Vector2f(-165.584f, -95.600f);
		pockets[3] = new Vector2f(0, -191.200f);
		pockets[4] = new Vector2f(165.584f, -95.600f); pockets[5] = new Vector2f(165.584f, 95.600f);

		{
			for (int i=0; i<6; i++)
			{
				if ((pockets[i].x > -100.f) && (pockets[i].x < 100.f))
				{
					pockets[i].y += (pockets[i].y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					pockets[i].x += (pockets[i].x < -100.f) ? -rf_x : rf_x;
					pockets[i].y += (pockets[i].y < 0.f) ? -rf_y : rf_y;
				}

				Vector2f uNorm = new Vector2f();
				vector2fFactory.FetchInit(pockets[i].x, pockets[i].y).UnitNormal(uNorm);
				pointerTiltAxis[i] = uNorm;
				vector2fFactory.Release(1);
			}

		}
		/* ----------------------------------------- */
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		/* ----------------------------------------- */
		for (int i=0; i<walls.length; i++)
		{
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}

		footSpot.x = 65.0f  + (65.0f*rf_x)/walls[4].Pt1.x;
		headSpot.x = -100.0f - (100.0f*rf_x)/walls[4].Pt1.x;

		tableMesh 	 = PoolHexTableHiresGeometry.CreateMesh(rf_x, rf_y);
		cushionMesh  = PoolHexRoundedCushionGeometry.CreateMesh(rf_x, rf_y);
		railMesh 	 = PoolHexRailHiresGeometry.CreateMesh(rf_x, rf_y);
		cueMesh		 = PoolRegularCueHiresGeometry.CreateMesh();
	}

	


	protected void InitializeHexWalls()
	{
		float dx = 0;
		float dy = 0;
		if (tableScale != 1)
		{
			dx = 191.200f * (tableScale - 1) * Utils.cos30;
			dy = 191.200f * (tableScale - 1) * Utils.sin30;
		}

		walls[0].Pt1 = new Vector2f(  -10.595f ,  173.883f );
		walls[0].Pt2 = new Vector2f( -145.290f ,   96.117f );
	
	
		walls[1].Pt1 = new Vector2f( -155.885f ,   77.766f );
		walls[1].Pt2 = new Vector2f( -155.885f,   -77.766f );

		walls[2].Pt1 = new Vector2f( -145.290f,  -96.117f );
		walls[2].Pt2 = new Vector2f(  -10.595f , -173.883f );
		
		
		walls[3].Pt1 = new Vector2f(   10.595f , -173.883f );
		walls[3].Pt2 = new Vector2f(  145.290f ,  -96.117f );
		

		walls[4].Pt1 = new Vector2f(  155.885f ,  -77.766f);
		walls[4].Pt2 = new Vector2f(  155.885f ,   77.766f);
		

		walls[5].Pt1 = new Vector2f(  145.290f ,   96.117f);
		walls[5].Pt2 = new Vector2f(   10.595f ,  173.883f );

		float cnr0X = 5.811f;
		float cnr0Y = 200.774f;
		float cnr1X = 170.970f; 
		float cnr1Y = 105.419f;  
		float cnr2X = 176.781f;
		float cnr2Y = 95.355f;
		
		walls[ 6].Pt1 = new Vector2f( -cnr0X,  cnr0Y );
		walls[ 6].Pt2 = new Vector2f(walls[0].Pt1);
	
		walls[ 7].Pt1 = new Vector2f(walls[0].Pt2);
		walls[ 7].Pt2 = new Vector2f( -cnr1X,  cnr1Y);
	
		walls[ 8].Pt1 = new Vector2f( -cnr2X,  cnr2Y);
		walls[ 8].Pt2 = new Vector2f(walls[1].Pt1);
	
		walls[ 9].Pt1 = new Vector2f(walls[1].Pt2);
		walls[ 9].Pt2 = new Vector2f( -cnr2X, -cnr2Y);
	
		walls[10].Pt1 = new Vector2f( -cnr1X, -cnr1Y);
		walls[10].Pt2 = new Vector2f(walls[2].Pt1);
	
		walls[11].Pt1 = new Vector2f(walls[2].Pt2);
		walls[11].Pt2 = new Vector2f( -cnr0X, -cnr0Y);
	
	
		walls[12].Pt1 = new Vector2f(  cnr0X, -cnr0Y);
		walls[12].Pt2 = new Vector2f(walls[3].Pt1);
	
		walls[13].Pt1 = new Vector2f(walls[3].Pt2);
		walls[13].Pt2 = new Vector2f( cnr1X, -cnr1Y);
	
		walls[14].Pt1 = new Vector2f( cnr2X, -cnr2Y);
		walls[14].Pt2 = new Vector2f(walls[4].Pt1);
	
		walls[15].Pt1 = new Vector2f(walls[4].Pt2);
		walls[15].Pt2 = new Vector2f( cnr2X,  cnr2Y);
	
		walls[16].Pt1 = new Vector2f( cnr1X,  cnr1Y);
		walls[16].Pt2 = new Vector2f(walls[5].Pt1);
		
		walls[17].Pt1 = new Vector2f(walls[5].Pt2);
		walls[17].Pt2 = new Vector2f( cnr0X,  cnr0Y);

		walls[18].Pt1 = new Vector2f(  cnr0X,  cnr0Y);
		walls[18].Pt2 = new Vector2f( -cnr0X,  cnr0Y);
	
		walls[19].Pt1 = new Vector2f( -cnr1X,  cnr1Y);
		walls[19].Pt2 = new Vector2f( -cnr2X,  cnr2Y);

		walls[20].Pt1 = new Vector2f( -cnr2X, -cnr2Y);
		walls[20].Pt2 = new Vector2f( -cnr1X, -cnr1Y);

		walls[21].Pt1 = new Vector2f( -cnr0X, -cnr0Y);
		walls[21].Pt2 = new Vector2f(  cnr0X, -cnr0Y);

		walls[22].Pt1 = new Vector2f(  cnr1X, -cnr1Y);
		walls[22].Pt2 = new Vector2f(  cnr2X, -cnr2Y);
	
		walls[23].Pt1 = new Vector2f(  cnr2X,  cnr2Y);
		walls[23].Pt2 = new Vector2f(  cnr1X,  cnr1Y);

		
		walls[ 0].collisionPattern = 23812;
		walls[ 1].collisionPattern = 1285;
		walls[ 2].collisionPattern  = 343;
		
		walls[ 3].collisionPattern  = 8378;
		walls[ 4].collisionPattern  = 41120;
		walls[ 5].collisionPattern  = 60032;
		
		walls[ 6].collisionPattern = 24320;
		walls[ 7].collisionPattern = 3584;
		walls[ 8].collisionPattern  = 1792;
		
		walls[ 9].collisionPattern = 13;
		walls[10].collisionPattern = 11;
		walls[11].collisionPattern = 95;
		
		walls[12].collisionPattern = 250;
		walls[13].collisionPattern = 112;
		walls[14].collisionPattern = 224;
		
		walls[15].collisionPattern = 45056;
		walls[16].collisionPattern = 53248;
		walls[17].collisionPattern = 64000;
		
		walls[18].collisionPattern  = 52224;
		walls[19].collisionPattern  = 3328;
		walls[20].collisionPattern  = 7;
		walls[21].collisionPattern  = 51;
		walls[22].collisionPattern  = 176;
		walls[23].collisionPattern  = 57344;
		
		
		walls[ 0].collisionPatternPt1  = 23808;
		walls[ 0].collisionPatternPt2  = 3840;
		
		walls[ 1].collisionPatternPt1 = 1796;
		walls[ 1].collisionPatternPt2  = 269;
		
		walls[ 2].collisionPatternPt1 = 15;
		walls[ 2].collisionPatternPt2  = 87;
		
		walls[ 3].collisionPatternPt1 = 186;
		walls[ 3].collisionPatternPt2  = 240;
		
		walls[ 4].collisionPatternPt1  = 8416;
		walls[ 4].collisionPatternPt2  = 45184;
		
		walls[ 5].collisionPatternPt1 = 61440;
		walls[ 5].collisionPatternPt2  = 59904;
		
		
		for (int i = 0; i < 6; i++)
		{
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		for (int i = 6; i < walls.length; i++)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			walls[i].cornerCenter2 = walls[i].cornerCenter1 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		int i;
		for (i = 0; i < walls.length; i++)
		{
			if (walls[i].Pt1.x > -100 && walls[i].Pt1.x < 100)
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -dy:dy)*2;
			else			
			{
				walls[i].Pt1.x += (walls[i].Pt1.x < -100 ? -dx:dx);
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -dy:dy);
			}
				
			if (walls[i].Pt2.x > -100 && walls[i].Pt2.x < 100)
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -dy:dy)*2;
			else			
			{
				walls[i].Pt2.x += (walls[i].Pt2.x < -100 ? -dx:dx);
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -dy:dy);
			}
			
			if (i < 6)
			{
				if (walls[i].cornerCenter1.x > -100 && walls[i].cornerCenter1.x < 100)
					walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0 ? -dy:dy)*2;
				else			
				{
					walls[i].cornerCenter1.x += (walls[i].cornerCenter1.x < -100 ? -dx:dx);
					walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0 ? -dy:dy);
				}
					
				if (walls[i].cornerCenter2.x > -100 && walls[i].cornerCenter2.x < 100)
					walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0 ? -dy:dy)*2;
				else			
				{
					walls[i].cornerCenter2.x += (walls[i].cornerCenter2.x < -100 ? -dx:dx);
					walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0 ? -dy:dy);
				}
			}
		}
		
		pockets[0] = new Vector2f(     0.000f , 191.200f );
		pockets[1] = new Vector2f(  -165.584f ,  95.600f );
		pockets[2] = new Vector2f(  -165.584f , -95.600f );
		pockets[3] = new Vector2f(     0.000f ,-191.200f );
		pockets[4] = new Vector2f(   165.584f , -95.600f );
		pockets[5] = new Vector2f(   165.584f ,  95.600f );
		
		
		for (i = 0; i < 6; i++)
		{
			if (pockets[i].x > -100 && pockets[i].x < 100)
				pockets[i].y += (pockets[i].y < 0 ? -dy:dy)*2;
			else			
			{
				pockets[i].x += (pockets[i].x < -100 ? -dx:dx);
				pockets[i].y += (pockets[i].y < 0 ? -dy:dy);
			}

	    	Vector2f p = vector2fFactory.FetchInit(pockets[i].x,pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			p.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		
    	for (i = 0; i < walls.length; i++)
    	{
    		walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
    	}
    	
    	footSpot.x = 65+65*dx/walls[4].Pt1.x;
    	headSpot.x = -100-100*dx/walls[4].Pt1.x;
    	
		tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx , dy);
		cushionMesh = PoolHexSharpCushionGeometry.CreateMesh(dx , dy);
		
		railMesh = PoolHexRailHiresGeometry.CreateMesh(dx , dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}

	
	///////////////////////////////////////////////////////////////////////////
	protected void InitializeRoundedWallsSnooker()
    {
        float xTableScale = 0, zTableScale = 0;

        int i;
		if(tableScale != 1.0f)
		{
			xTableScale = (200.0f) * (tableScale - 1.0f);
			zTableScale = xTableScale / 2.0f;
		}

        walls[0].Pt1 = new Vector2f(-17.5f, 100.0f);
		walls[0].Pt2 = new Vector2f(-180.5f, 100.0f);
        walls[1].Pt1 = new Vector2f(-200.0f, 80.5f);
		walls[1].Pt2 = new Vector2f(-200.0f, -80.5f);
        walls[2].Pt1 = new Vector2f(-180.5f, -100.0f);
		walls[2].Pt2 = new Vector2f(-17.5f, -100.0f);
        walls[3].Pt1 = new Vector2f(17.5f, -100.0f);
		walls[3].Pt2 = new Vector2f(180.5f, -100.0f);
        walls[4].Pt1 = new Vector2f(200.0f, -80.5f);
		walls[4].Pt2 = new Vector2f(200.0f, 80.5f);
        walls[5].Pt1 = new Vector2f(180.5f, 100.0f);
		walls[5].Pt2 = new Vector2f(17.5f, 100.0f);

       //corner points shared by the transition facets (mirrored into each quadrant)
       float c18 = 0;
       float c18i = 146.244f;
       float yd18 = 106.245f;
       float y18 = 117.156f;
       float xd18 = 206.182f;
       float x18 = 217.006f;

       walls[6].Pt1 = new Vector2f(c18, c18i);
		walls[6].Pt2 = new Vector2f(-9.786f, 105.875f);

        walls[7].Pt1 = new Vector2f(-192.093f, 104.236f);
		walls[7].Pt2 = new Vector2f(-xd18, y18);
        walls[8].Pt1 = new Vector2f(-x18, yd18);
        walls[8].Pt2 = new Vector2f(-204.236f, 92.093f);
        walls[9].Pt1 = new Vector2f(-204.236f, -92.093f);
        walls[9].Pt2 = new Vector2f(-x18, -yd18);
        walls[10].Pt1 = new Vector2f(-xd18, -y18);
        walls[10].Pt2 = new Vector2f(-192.093f, -104.236f);
        walls[11].Pt1 = new Vector2f(-9.786f, -105.875f);
        walls[11].Pt2 = new Vector2f(c18, -c18i);

        walls[12].Pt1 = new Vector2f(c18, -c18i);
        walls[12].Pt2 = new Vector2f(9.786f, -105.875f);
        walls[13].Pt1 = new Vector2f(192.093f, -104.236f);
        walls[13].Pt2 = new Vector2f(xd18, -y18);
        walls[14].Pt1 = new Vector2f(x18, -yd18);
        walls[14].Pt2 = new Vector2f(204.236f, -92.093f);
        walls[15].Pt1 = new Vector2f(204.236f, 92.093f);
        walls[15].Pt2 = new Vector2f(x18, yd18);
        walls[16].Pt1 = new Vector2f(xd18, y18);
        walls[16].Pt2 = new Vector2f(192.093f, 104.236f);
        walls[17].Pt1 = new Vector2f(9.786f, 105.875f);
        walls[17].Pt2 = new Vector2f(c18, c18i);

        walls[18].Pt1 = new Vector2f(-xd18, y18);
        walls[18].Pt2 = new Vector2f(-x18, yd18);

        walls[19].Pt1 = new Vector2f(-x18, -yd18);
        walls[19].Pt2 = new Vector2f(-xd18, -y18);

        walls[20].Pt1 = new Vector2f(xd18, -y18);
        walls[20].Pt2 = new Vector2f(x18, -yd18);

        walls[21].Pt1 = new Vector2f(x18, yd18);
        walls[21].Pt2 = new Vector2f(xd18, y18);

        walls[22].Pt1 = new Vector2f();
        walls[22].Pt2 = new Vector2f();
        walls[23].Pt1 = new Vector2f();
        walls[23].Pt2 = new Vector2f();

        walls[0].collisionPattern = 0x4C4C;
        walls[1].collisionPattern = 0x0505;
        walls[2].collisionPattern = 0x1313;
        walls[3].collisionPattern = 0x3232;
        walls[4].collisionPattern = 0xA0A0;
        walls[5].collisionPattern = 0xC8C8;
        walls[6].collisionPattern = 0x5F4C;
        walls[7].collisionPattern = 0x0E0C;
        walls[8].collisionPattern = 0x0704;
        walls[9].collisionPattern = 0x010D;
        walls[10].collisionPattern = 0x030B;
        walls[11].collisionPattern = 0x135F;
        walls[12].collisionPattern = 0x32FA;
        walls[13].collisionPattern = 0x3070;
        walls[14].collisionPattern = 0x20E0;
        walls[15].collisionPattern = 0xB080;
        walls[16].collisionPattern = 0xD0C0;
        walls[17].collisionPattern = 0xFAC8;

        walls[18].collisionPattern = 0x0D00;
        walls[19].collisionPattern = 0x0007;
        walls[20].collisionPattern = 0x00B0;
        walls[21].collisionPattern = 0xE000;

        walls[22].collisionPattern = 0x0; //spare/unused
        walls[23].collisionPattern = 0x0; //spare/unused

		walls[0].collisionPatternPt1 = 0x5D5D; 
		walls[0].collisionPatternPt2 = 0x0E0C;
		walls[1].collisionPatternPt1 = 0x0704; 
		walls[1].collisionPatternPt2 = 0x010D;
		walls[2].collisionPatternPt1 = 0x030B; 
		walls[2].collisionPatternPt2 = 0x5757;
		walls[3].collisionPatternPt1 = 0xBABA; 
		walls[3].collisionPatternPt2 = 0x3070;
		walls[4].collisionPatternPt1 = 0x20E0; 
		walls[4].collisionPatternPt2 = 0xB080;
		walls[5].collisionPatternPt1 = 0xD0C0; 
		walls[5].collisionPatternPt2 = 0xEAEA;

		//rounded cushion-nose corners at both ends of the six main cushions
		walls[0].cornerCenter1 = new Vector2f(-17.5f, 108.0f);
		walls[0].cornerRadius1 = 8.0f;
		walls[0].cornerCenter2 = new Vector2f(-180.5f, 118);
		walls[0].cornerRadius2 = 18.0f;

		walls[1].cornerCenter1 = new Vector2f(-218, 80.5f);
		walls[1].cornerRadius1 = 18.0f;
		walls[1].cornerCenter2 = new Vector2f(-218, -80.5f);
		walls[1].cornerRadius2 = 18.0f;

		walls[2].cornerCenter1 = new Vector2f(-180.5f, -118.0f);
		walls[2].cornerRadius1 = 18.0f;
		walls[2].cornerCenter2 = new Vector2f(-17.5f, -108);
		walls[2].cornerRadius2 = 8.0f;

		walls[3].cornerCenter1 = new Vector2f(17.5f, -108);
		walls[3].cornerRadius1 = 8.0f;
		walls[3].cornerCenter2 = new Vector2f(180.5f, -118.0f);
		walls[3].cornerRadius2 = 18.0f;

		walls[4].cornerCenter1 = new Vector2f(218, -80.5f);
		walls[4].cornerRadius1 = 18.0f;
		walls[4].cornerCenter2 = new Vector2f(218, 80.5f);
		walls[4].cornerRadius2 = 18.0f;

		walls[5].cornerCenter1 = new Vector2f(180.5f, 118);
		walls[5].cornerRadius1 = 18.0f;
		walls[5].cornerCenter2 = new Vector2f(17.5f, 108);
		walls[5].cornerRadius2 = 8.0f;


		//the remaining facets have no end-point collision patterns and no rounded corners
		for(i=6; i<walls.length; i++)
		{
			walls[i].collisionPatternPt1 = 0x0;
			walls[i].collisionPatternPt2 = 0x0;							
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0.0f;
		}

		//Adjust measurements according to table Scale
		for(i=0; i<walls.length; i++)
		{
			if(walls[i].Pt1.x < -100.0f)
				walls[i].Pt1.x -= xTableScale;
			else if(walls[i].Pt1.x > 100.0f)
				walls[i].Pt1.x += xTableScale;
			if(walls[i].Pt1.y < 0)
				walls[i].Pt1.y -= zTableScale;
			else
				walls[i].Pt1.y += zTableScale;


			if(walls[i].cornerCenter1.x < -100.0f)
				walls[i].cornerCenter1.x -= xTableScale;
			else if(walls[i].cornerCenter1.x > 100.0f)
				walls[i].cornerCenter1.x += xTableScale;
			if(walls[i].cornerCenter1.y < 0)
				walls[i].cornerCenter1.y -= zTableScale;
			else if(walls[i].cornerCenter1.y > 0)
				walls[i].cornerCenter1.y += zTableScale;



			if(walls[i].Pt2.x < -100.0f)
				walls[i].Pt2.x -= xTableScale;
			else if(walls[i].Pt2.x > 100.0f)
				walls[i].Pt2.x += xTableScale;
			if(walls[i].Pt2.y < 0)
				walls[i].Pt2.y -= zTableScale;
			else
				walls[i].Pt2.y += zTableScale;


			if(walls[i].cornerCenter2.x < -100.0f)
				walls[i].cornerCenter2.x -= xTableScale;
			else if(walls[i].cornerCenter2.x > 100.0f)
				walls[i].cornerCenter2.x += xTableScale;
			if(walls[i].cornerCenter2.y < 0)
				walls[i].cornerCenter2.y -= zTableScale;
			else if(walls[i].cornerCenter2.y > 0)
				walls[i].cornerCenter2.y += zTableScale;
		}

		pockets[0] = new Vector2f(0.0f, 112.7f);
		pockets[1] = new Vector2f(-206.5f, 106.5f);
		pockets[2] = new Vector2f(-206.5f, -106.5f);
		pockets[3] = new Vector2f(0.0f, -112.7f);
		pockets[4] = new Vector2f(206.5f, -106.5f);
		pockets[5] = new Vector2f(206.5f, 106.5f);

		//adjust measurements according to table scale (if needed):
		for(i=0; i<6; i++)
		{
			if(pockets[i].x < -100)
				pockets[i].x -= xTableScale;
			else if(pockets[i].x > 100)
				pockets[i].x += xTableScale;
			if(pockets[i].y < 0)
				pockets[i].y -= zTableScale;
			else
				pockets[i].y += zTableScale;

			Vector2f tmpV = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			tmpV.UnitNormal(pointerTiltAxis[i]);
            vector2fFactory.Release(1);
		}

		fallOffPocketDist2 = 5.25f * 2;
		fallOffPocketDist2 = fallOffPocketDist2 * fallOffPocketDist2;

		//Precompute unit normals (since some handy for other calculations later on):
        for(i=0; i<walls.length; i++)
        {
            walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
        }

		footSpot.x = 100 + (xTableScale / 2.0f);
		headSpot.x = (-footSpot.x) - 5.0f;

		tableMesh = SnookerRegularTableHiresGeometry.CreateMesh(xTableScale, zTableScale);
		cushionMesh = SnookerRegularRoundedCushionGeometry.CreateMesh(xTableScale, zTableScale);
		railMesh = SnookerRegularRailHiresGeometry.CreateMesh(xTableScale, zTableScale);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    }   

	protected void InitializeRoundedWalls() {
		float dx = 0;
		float dy = 0;
		if(tableScale != 1) {
			dx = 200f*(tableScale - 1f);
			dy = dx/2f;
		}

		walls[0].Pt1 = new Vector2f(-18.5f, 100f);
		walls[0].Pt2 = new Vector2f(-179.5f, 100f);
		walls[1].Pt1 = new Vector2f(-200f, 79.5f);
		walls[1].Pt2 = new Vector2f(-200f, -79.5f);
		walls[2].Pt1 = new Vector2f(-179.5f, -100f);
		walls[2].Pt2 = new Vector2f(-18.5f, -100f);
		walls[3].Pt1 = new Vector2f(18.5f, -100f);
		walls[3].Pt2 = new Vector2f(179.5f, -100f);
		walls[4].Pt1 = new Vector2f(200f, -79.5f);
		walls[4].Pt2 = new Vector2f(200f, 79.5f);
		walls[5].Pt1 = new Vector2f(179.5f, 100f);
		walls[5].Pt2 = new Vector2f(18.5f, 100f);

		//Corner points of the pocket walls
		float cnr0X = 0f;
		float cnr0Y = 146.244f;
		float cnr1X = 206.182f;
		float cnr1Y = 117.156f;
		float cnr2X = 217.006f;
		float cnr2Y = 106.245f;

		walls[6].Pt1 = new Vector2f(cnr0X, cnr0Y);
		walls[6].Pt2 = new Vector2f(-10.786f, 105.875f);
		walls[7].Pt1 = new Vector2f(-191.093f, 104.236f);
		walls[7].Pt2 = new Vector2f(-cnr1X, cnr1Y);
		walls[8].Pt1 = new Vector2f(-cnr2X, cnr2Y);
		walls[8].Pt2 = new Vector2f(-204.236f, 91.093f);
		walls[9].Pt1 = new Vector2f(-204.236f, -91.093f);
		walls[9].Pt2 = new Vector2f(-cnr2X, -cnr2Y);
		walls[10].Pt1 = new Vector2f(-cnr1X, -cnr1Y);
		walls[10].Pt2 = new Vector2f(-191.093f, -104.236f);
		walls[11].Pt1 = new Vector2f(-10.786f, -105.875f);
		walls[11].Pt2 = new Vector2f(cnr0X, -cnr0Y);
		walls[12].Pt1 = new Vector2f(cnr0X, -cnr0Y);
		walls[12].Pt2 = new Vector2f(10.786f, -105.875f);
		walls[13].Pt1 = new Vector2f(191.093f, -104.236f);
		walls[13].Pt2 = new Vector2f(cnr1X, -cnr1Y);
		walls[14].Pt1 = new Vector2f(cnr2X, -cnr2Y);
		walls[14].Pt2 = new Vector2f(204.236f, -91.093f);
		walls[15].Pt1 = new Vector2f(204.236f, 91.093f);
		walls[15].Pt2 = new Vector2f(cnr2X, cnr2Y);
		walls[16].Pt1 = new Vector2f(cnr1X, cnr1Y);
		walls[16].Pt2 = new Vector2f(191.093f, 104.236f);
		walls[17].Pt1 = new Vector2f(10.786f, 105.875f);
		walls[17].Pt2 = new Vector2f(cnr0X, cnr0Y);
		walls[18].Pt1 = new Vector2f(-cnr1X, cnr1Y);
		walls[18].Pt2 = new Vector2f(-cnr2X, cnr2Y);
		walls[19].Pt1 = new Vector2f(-cnr2X, -cnr2Y);
		walls[19].Pt2 = new Vector2f(-cnr1X, -cnr1Y);
		walls[20].Pt1 = new Vector2f(cnr1X, -cnr1Y);
		walls[20].Pt2 = new Vector2f(cnr2X, -cnr2Y);
		walls[21].Pt1 = new Vector2f(cnr2X, cnr2Y);
		walls[21].Pt2 = new Vector2f(cnr1X, cnr1Y);
		walls[22].Pt1 = new Vector2f();
		walls[22].Pt2 = new Vector2f();
		walls[23].Pt1 = new Vector2f();
		walls[23].Pt2 = new Vector2f();

		//Collision patterns of the walls
		walls[0].collisionPattern = 0x4c4c;
		walls[1].collisionPattern = 0x505;
		walls[2].collisionPattern = 0x1313;
		walls[3].collisionPattern = 0x3232;
		walls[4].collisionPattern = 0xa0a0;
		walls[5].collisionPattern = 0xc8c8;
		walls[6].collisionPattern = 0x5f4c;
		walls[7].collisionPattern = 0xe0c;
		walls[8].collisionPattern = 0x704;
		walls[9].collisionPattern = 0x10d;
		walls[10].collisionPattern = 0x30b;
		walls[11].collisionPattern = 0x135f;
		walls[12].collisionPattern = 0x32fa;
		walls[13].collisionPattern = 0x3070;
		walls[14].collisionPattern = 0x20e0;
		walls[15].collisionPattern = 0xb080;
		walls[16].collisionPattern = 0xd0c0;
		walls[17].collisionPattern = 0xfac8;
		walls[18].collisionPattern = 0xd00;
		walls[19].collisionPattern = 0x7;
		walls[20].collisionPattern = 0xb0;
		walls[21].collisionPattern = 0xe000;
		walls[22].collisionPattern = 0x0;
		walls[23].collisionPattern = 0x0;
		
		//Collision patterns of the wall end points
		walls[0].collisionPatternPt1 = 0x5d5d;
		walls[0].collisionPatternPt2 = 0xe0c;
		walls[1].collisionPatternPt1 = 0x704;
		walls[1].collisionPatternPt2 = 0x10d;
		walls[2].collisionPatternPt1 = 0x30b;
		walls[2].collisionPatternPt2 = 0x5757;
		walls[3].collisionPatternPt1 = 0xbaba;
		walls[3].collisionPatternPt2 = 0x3070;
		walls[4].collisionPatternPt1 = 0x20e0;
		walls[4].collisionPatternPt2 = 0xb080;
		walls[5].collisionPatternPt1 = 0xd0c0;
		walls[5].collisionPatternPt2 = 0xeaea;

		//Corner center and radius at both ends of the side walls
		walls[0].cornerCenter1 = new Vector2f(-18.5f, 108f);
		walls[0].cornerRadius1 = 8f;
		walls[0].cornerCenter2 = new Vector2f(-179.5f, 118f);
		walls[0].cornerRadius2 = 18f;
		walls[1].cornerCenter1 = new Vector2f(-218f, 79.5f);
		walls[1].cornerRadius1 = 18f;
		walls[1].cornerCenter2 = new Vector2f(-218f, -79.5f);
		walls[1].cornerRadius2 = 18f;
		walls[2].cornerCenter1 = new Vector2f(-179.5f, -118f);
		walls[2].cornerRadius1 = 18f;
		walls[2].cornerCenter2 = new Vector2f(-18.5f, -108f);
		walls[2].cornerRadius2 = 8f;
		walls[3].cornerCenter1 = new Vector2f(18.5f, -108f);
		walls[3].cornerRadius1 = 8f;
		walls[3].cornerCenter2 = new Vector2f(179.5f, -118f);
		walls[3].cornerRadius2 = 18f;
		walls[4].cornerCenter1 = new Vector2f(218f, -79.5f);
		walls[4].cornerRadius1 = 18f;
		walls[4].cornerCenter2 = new Vector2f(218f, 79.5f);
		walls[4].cornerRadius2 = 18f;
		walls[5].cornerCenter1 = new Vector2f(179.5f, 118f);
		walls[5].cornerRadius1 = 18f;
		walls[5].cornerCenter2 = new Vector2f(18.5f, 108f);
		walls[5].cornerRadius2 = 8f;
		
		for(int i = 6; i < walls.length; i++) {
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}

		//Stretch the walls for the table size
		for(int i = 0; i < walls.length; i++) {
			if (walls[i].Pt1.x < -100f)
				walls[i].Pt1.x -= dx;
			else if(walls[i].Pt1.x > 100f)
				walls[i].Pt1.x += dx;
			if(walls[i].Pt1.y < 0f)
				walls[i].Pt1.y -= dy;
			else
				walls[i].Pt1.y += dy;
			if(walls[i].cornerCenter1.x < -100f)
				walls[i].cornerCenter1.x -= dx;
			else if(walls[i].cornerCenter1.x > 100f)
				walls[i].cornerCenter1.x += dx;
			if(walls[i].cornerCenter1.y < 0f)
				walls[i].cornerCenter1.y -= dy;
			else if(walls[i].cornerCenter1.y > 0f)
				walls[i].cornerCenter1.y += dy;
			if(walls[i].Pt2.x < -100f)
				walls[i].Pt2.x -= dx;
			else if(walls[i].Pt2.x > 100f)
				walls[i].Pt2.x += dx;
			if(walls[i].Pt2.y < 0f)
				walls[i].Pt2.y -= dy;
			else
				walls[i].Pt2.y += dy;
			if(walls[i].cornerCenter2.x < -100f)
				walls[i].cornerCenter2.x -= dx;
			else if(walls[i].cornerCenter2.x > 100f)
				walls[i].cornerCenter2.x += dx;
			if(walls[i].cornerCenter2.y < 0f)
				walls[i].cornerCenter2.y -= dy;
			else if(walls[i].cornerCenter2.y > 0f)
				walls[i].cornerCenter2.y += dy;
		}

		//Location of pockets
		pockets[0] = new Vector2f(0f, 112.7f);
		pockets[1] = new Vector2f(-206.5f, 106.5f);
		pockets[2] = new Vector2f(-206.5f, -106.5f);
		pockets[3] =  new Vector2f(0f, -112.7f);
		pockets[4] = new Vector2f(206.5f, -106.5f);
		pockets[5] = new Vector2f(206.5f, 106.5f);
		
		for(int i = 0; i < 6; i++) {
			if (pockets[i].x < -100f)
				pockets[i].x -= dx;
			else if(pockets[i].x > 100f)
				pockets[i].x += dx;
			if(pockets[i].y < 0f)
				pockets[i].y -= dy;
			else
				pockets[i].y += dy;

			Vector2f tmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			tmp.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		for(int i = 0; i < walls.length; i++)
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		
		footSpot.x = 100f + dx/2f; 
		headSpot.x = -footSpot.x - 5;

		tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolRegularRoundedCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}

	@Override
	void ChangeTableSize(int size) {
		if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal)
			return;
		switch(size) {
		case 7:
			GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
			break;
		case 8:
			GameSelection.tableShape = GameSelection.PoolTableShapes.Regular8;
			break;
		case 9:
			GameSelection.tableShape = GameSelection.PoolTableShapes.Regular9;
			break;
		default:
			break;
		}
		tableScale = ((float)size)/7.5f;
		dMrkrScale = 40f * tableScale;
		InitializeWalls();
		UninitVBOs();
		InitVBOs();
		ArrangeForOpeningShot();
	}

	@Override
	public void InitializeWalls()
	{
		if (tableShape == GameSelection.PoolTableShapes.Hexagonal)
		{
			if (useRoundedCushions)
				InitializeRoundedHexWalls();
			else 
				InitializeHexWalls();
		}
		else
		{
			if (useRoundedCushions)
			{
				InitializeRoundedWalls();
				return;
			}
		
			float dx = 0.0f, dy = 0.0f; 
			if (tableScale != 1.0)
			{
				dx = 200.0f * (tableScale - 1.0f);
				dy = dx / 2.0f;
			}

		walls[0].Pt1 = new Vector2f(-12.3f, 100.0f);
		walls[0].Pt2 = new Vector2f(-184.934f, 100.0f);
		walls[1].Pt1 = new Vector2f(-200.0f, 84.934f);
		walls[1].Pt2 = new Vector2f(-200.0f, -84.934f);
		walls[2].Pt1 = new Vector2f(-184.934f, -100.0f);
		walls[2].Pt2 = new Vector2f(-12.3f, -100.0f);
		walls[3].Pt1 = new Vector2f(12.3f, -100.0f);
		walls[3].Pt2 = new Vector2f(184.934f, -100.0f);
		walls[4].Pt1 = new Vector2f(200.0f, -84.934f);
		walls[4].Pt2 = new Vector2f(200.0f, 84.934f);
		walls[5].Pt1 = new Vector2f(184.934f, 100.0f);
		walls[5].Pt2 = new Vector2f(12.3f, 100.0f);

		float cnr0x = 0.0f, cnr0y = 146.244f;
		float cnr1x = 206.182f, cnr1y = 117.156f;
		float cnr2x = 217.006f, cnr2y = 106.245f;

		walls[6].Pt1 = new Vector2f(cnr0x, cnr0y);
		walls[6].Pt2 = new Vector2f(walls[0].Pt1);
		walls[7].Pt1 = new Vector2f(walls[0].Pt2);
		walls[7].Pt2 = new Vector2f(-cnr1x, cnr1y);
		walls[8].Pt1 = new Vector2f(-cnr2x, cnr2y);
		walls[8].Pt2 = new Vector2f(walls[1].Pt1);
		walls[9].Pt1 = new Vector2f(walls[1].Pt2);
		walls[9].Pt2 = new Vector2f(-cnr2x, -cnr2y);
		walls[10].Pt1 = new Vector2f(-cnr1x, -cnr1y);
		walls[10].Pt2 = new Vector2f(walls[2].Pt1);
		walls[11].Pt1 = new Vector2f(walls[2].Pt2);
		walls[11].Pt2 = new Vector2f(cnr0x, -cnr0y);
		walls[12].Pt1 = new Vector2f(cnr0x, -cnr0y);
		walls[12].Pt2 = new Vector2f(walls[3].Pt1);
		walls[13].Pt1 = new Vector2f(walls[3].Pt2);
		walls[13].Pt2 = new Vector2f(cnr1x, -cnr1y);
		walls[14].Pt1 = new Vector2f(cnr2x, -cnr2y);
		walls[14].Pt2 = new Vector2f(walls[4].Pt1);
		walls[15].Pt1 = new Vector2f(walls[4].Pt2);
		walls[15].Pt2 = new Vector2f(cnr2x, cnr2y);
		walls[16].Pt1 = new Vector2f(cnr1x, cnr1y);
		walls[16].Pt2 = new Vector2f(walls[5].Pt1);
		walls[17].Pt1 = new Vector2f(walls[5].Pt2);
		walls[17].Pt2 = new Vector2f(cnr0x, cnr0y);
		
// short segments across the corner pockets
		walls[18].Pt1 = new Vector2f(-cnr1x, cnr1y);	walls[18].Pt2 = new Vector2f(-cnr2x, cnr2y);
		walls[19].Pt1 = new Vector2f(-cnr2x, -cnr2y);	walls[19].Pt2 = new Vector2f(-cnr1x, -cnr1y);
		walls[20].Pt1 = new Vector2f(cnr1x, -cnr1y);	walls[20].Pt2 = new Vector2f(cnr2x, -cnr2y);
		walls[21].Pt1 = new Vector2f(cnr2x, cnr2y);		walls[21].Pt2 = new Vector2f(cnr1x, cnr1y);
		walls[22].Pt1 = new Vector2f();	walls[22].Pt2 = new Vector2f();
		walls[23].Pt1 = new Vector2f();	walls[23].Pt2 = new Vector2f();
		
	// collision check patterns
		walls[0].collisionPattern = 0x4c4c;
		walls[1].collisionPattern = 0x0505;
		walls[2].collisionPattern = 0x1313;
		walls[3].collisionPattern = 0x3232;
		walls[4].collisionPattern = 0xa0a0;
		walls[5].collisionPattern = 0xc8c8;
		walls[6].collisionPattern = 0x5f4c;
		walls[7].collisionPattern = 0x0e0c;
		walls[8].collisionPattern = 0x0704;
		walls[9].collisionPattern = 0x010d;
		walls[10].collisionPattern = 0x030b;
		walls[11].collisionPattern = 0x135f;
		walls[12].collisionPattern = 0x32fa;
		walls[13].collisionPattern = 0x3070;
		walls[14].collisionPattern = 0x20e0;
		walls[15].collisionPattern = 0xb080;
		walls[16].collisionPattern = 0xd0c0;
		walls[17].collisionPattern = 0xfac8;
		walls[18].collisionPattern = 0x0d00;
		walls[19].collisionPattern = 0x07;
		walls[20].collisionPattern = 0xb0;
		walls[21].collisionPattern = 0xe000;
		walls[22].collisionPattern = 0x0;
		walls[23].collisionPattern = 0x0;
		
		// collision check patterns for the end points of the main cushions
		walls[0].collisionPatternPt1 = 0x5d5d;
		walls[0].collisionPatternPt2 = 0x0e0c;
		walls[1].collisionPatternPt1 = 0x0704;
		walls[1].collisionPatternPt2 = 0x010d;
		walls[2].collisionPatternPt1 = 0x030b;
		walls[2].collisionPatternPt2 = 0x5757;
		walls[3].collisionPatternPt1 = 0xbaba;
		walls[3].collisionPatternPt2 = 0x3070;
		walls[4].collisionPatternPt1 = 0x20e0;
		walls[4].collisionPatternPt2 = 0xb080;
		walls[5].collisionPatternPt1 = 0xd0c0;
		walls[5].collisionPatternPt2 = 0xeaea;
		for (int i = 0; i < 6; i++)
		{
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0.0f;
		}
		for (int i = 6; i < walls.length; i++)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0.0f;
		}
		
		// stretch the table outwards by dx along x and dy along y
		for (int i = 0; i < walls.length; i++)
		{
			if (walls[i].Pt1.x < -100)
				walls[i].Pt1.x -= dx;
			else if (walls[i].Pt1.x > 100)
				walls[i].Pt1.x += dx;
				
			if (walls[i].Pt1.y < 0)
				walls[i].Pt1.y -= dy;
			else
				walls[i].Pt1.y += dy;

			if (walls[i].cornerCenter1.x < -100)
				walls[i].cornerCenter1.x -= dx;
			else if (walls[i].cornerCenter1.x > 100)
				walls[i].cornerCenter1.x += dx;
				
			if (walls[i].cornerCenter1.y < 0)
				walls[i].cornerCenter1.y -= dy;
			else if (walls[i].cornerCenter1.y > 0)
				walls[i].cornerCenter1.y += dy;

			if (walls[i].Pt2.x < -100)
				walls[i].Pt2.x -= dx;
			else if (walls[i].Pt2.x > 100)
				walls[i].Pt2.x += dx;
				
			if (walls[i].Pt2.y < 0)
				walls[i].Pt2.y -= dy;
			else
				walls[i].Pt2.y += dy;

			if (walls[i].cornerCenter2.x < -100)
				walls[i].cornerCenter2.x -= dx;
			else if (walls[i].cornerCenter2.x > 100)
				walls[i].cornerCenter2.x += dx;
				
			if (walls[i].cornerCenter2.y < 0)
				walls[i].cornerCenter2.y -= dy;
			else if (walls[i].cornerCenter2.y > 0)
				walls[i].cornerCenter2.y += dy;
		}

		pockets[0] = new Vector2f(0.0f, 112.7f);
		pockets[1] = new Vector2f(-206.5f, 106.5f);
		pockets[2] = new Vector2f(-206.5f, -106.5f);
		pockets[3] = new Vector2f(0.0f, -112.7f);
		pockets[4] = new Vector2f(206.5f, -106.5f);
		pockets[5] = new Vector2f(206.5f, 106.5f);

		for (int i = 0; i < 6; i++)
		{
			if (pockets[i].x < -100)
				pockets[i].x -= dx;
			else if (pockets[i].x > 100)
				pockets[i].x += dx;
				
			if (pockets[i].y < 0)
				pockets[i].y -= dy;
			else
				pockets[i].y += dy;
			// tilt axis is the unit normal of the pocket's position vector
			Vector2f tmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			tmp.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		
		for (int i = 0; i < walls.length; i++)
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();

		// move the spots with the scaled table
		footSpot.x = 100 + dx / 2.0f;
		headSpot.x = -footSpot.x - 5.0f;
		tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolRegularSharpCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
		}
	}
	
	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		bb.putInt(nextBall);
		bb.putInt(tableOpen);
		bb.putInt(calledBall);
		bb.putInt(calledPocket);
		bb.putInt(breakingShot ? 1 : 0);
		byte[] rack = rackConfig.getBytes();
		bb.putInt(rack.length);
		bb.put(rack);
	}
	
	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		try
		{
			nextBall = bb.getInt();
			tableOpen = bb.getInt();
			calledBall = bb.getInt();
			calledPocket = bb.getInt();
			breakingShot = 1 == bb.getInt();
			int rackLen = bb.getInt();
			if (rackLen > 0 && rackLen < 30)
			{
				byte[] tmp = new byte[rackLen];
				char[] rack = new char[rackLen];
				bb.get(tmp, 0, rackLen);
				for (int i = 0; i < rackLen; i++)
					rack[i] = (char)tmp[i];
				rackConfig = String.copyValueOf(rack);
			}
		}
		catch(Exception e)
		{
			throw new Exception();
		}
	}
}
