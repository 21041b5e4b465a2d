package com.kb.Carrom3DFulla;

import android.opengl.Matrix;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.util.ArrayList;
import java.util.List;

public class PoolRegular8Ball extends GameBoard {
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
	
	
	static MaterialProperties tableMaterial = new MaterialProperties(new float[]{0.03f, 0.3f, 0.03f, 1.0f}, new float[]{0.06f, 0.5f, 0.06f, 1.0f}, new float[]{0.09f, 0.7f, 0.09f, 1.0f}, 0.04f);
	static MaterialProperties cushionMaterial = new MaterialProperties(new float[]{0.02f, 0.2f, 0.02f, 1.0f}, new float[]{0.05f, 0.35f, 0.05f, 1.0f}, new float[]{0.08f, 0.5f, 0.08f, 1.0f}, 0.04f);
	static MaterialProperties railSideMaterial = new MaterialProperties(new float[]{0.50f, 0.30f, 0.05f, 1.0f}, new float[]{0.60f, 0.40f, 0.10f, 1.0f}, new float[]{0.80f, 0.75f, 0.60f, 1.0f}, 0.5f);
	static MaterialProperties railPocketMaterial = new MaterialProperties(new float[]{0.40f, 0.30f, 0.00f, 1.0f}, new float[]{0.50f, 0.40f, 0.00f, 1.0f}, new float[]{0.70f, 0.50f, 0.00f, 1.0f}, 0.12f);
	static MaterialProperties pedestalMaterial = new MaterialProperties(new float[]{0.40f, 0.30f, 0.00f, 1.0f}, new float[]{0.50f, 0.40f, 0.00f, 1.0f}, new float[]{0.70f, 0.50f, 0.00f, 1.0f}, 0.12f);

	static Mesh tableMesh = null; 
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	
	static Mesh dMarker = DMarker.CreateMesh();
	static Mesh pocketPointer = PoolPocketPointer.CreateMesh();

	protected float oldCameraPitch = Float.MIN_VALUE;
	
	GameBoard.GameState autoPlayReturnState = GameBoard.GameState.ePositionStriker;
	
	Vector2f[] pockets = new Vector2f[6];
	GameBoard.Wall[] walls = new GameBoard.Wall[24];
	boolean useRoundedCushions = false;
	
	Vector2f[] pointerTiltAxis = new Vector2f[6];
	float fallOffPocketDist2 = 0f;
	Vector2f cornerCollPt = new Vector2f();		// used in animating the collision series around a corner pocket
	Vector2f headSpot = new Vector2f(0, 0);		// The position of the head spot
	Vector2f footSpot = new Vector2f(0, 0);		// The position of the foot spot
	float tableScale = 1.0f;
	float dMrkrScale = 40.0f;
	boolean showDMark = false;
	boolean showBaulk = false;
	int nextBall = -1;			// index of coin from which next ball pocketing should begin
	/**
	 * 0 means not open, 1 means open.
	 */
	int tableOpen = 0;			// 0 : not open, 1 : open
	boolean breakingShot = true;
	
	protected String gameName = "场数";
	protected int calledPocket = -1;
	protected int calledBall = -1;
	protected int tryCalledPocket = -1;
	protected int tryCalledBall = -1;
	protected int cueBallIdx = 0;
	protected Vector2f nextCameraTarget = new Vector2f();
	
	float[] curClothColor = new float[]{0.2f, 0.9f, 0.1f, 1.0f};
	int curClothIdx = 0;
	
	PoolRegular8Ball() {
		for(int r=0; r<walls.length; r++)
			walls[r] = new GameBoard.Wall();
		textureIDs[0] = textureIDs[1] = textureIDs[2] = 0;
		MAXCOINS = 16;

		useDefaultPedestal = false;
		SkyBox.groundZ = -128.0f;
		cueLength = 208.0f;
		ballInHand = 1;
		boardOverType = 1;	// Board over according to score
		maxCueTipOffset = 125.0f;
		maxCuePower = 1.25f;
		// Table size scales layout and the D marker; shapes not listed keep a scale of 1 and a
		// marker scale of 40.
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
    	if(!super.Initialize(nPlayers))
    		return false;
		CalculateCollisionCoefs();
		boolean ret = ResetGame(true, true);
    	// Set after ResetGame so that pool always uses spherical balls, whatever the reset did.
    	useSphericalCoins = true;
		return ret;
    }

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
  	
    @Override
    boolean HandleBackKey() {
		// Back during a ball-in-hand shot sends the cue ball back to repositioning and consumes
		// the key instead of leaving the screen.
		if(ballInHand != 0 && State == GameBoard.GameState.eShootStriker) {
			renderer.AddUserCommand(UserCommandType.RevertToReposition);
			return true;
		}
		return false;
    }
    
    @Override
    void RevertCueToReposition() {
    	super.RevertCueToReposition();
    	SetStatusMsg("重新定位母球位置", 0, false);
    }
    
    @Override
    protected void ToggleSphericalCoins() {
    	// Ignores the toggle so that pool balls always stay spherical.
    	useSphericalCoins = true;	// Always spherical ball in pool
    }
    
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
		// Needs at least 15 uppercase letters and every index below both MAXCOINS and
		// aCoins.length, otherwise the rack is ignored and the current positions stay.
		if(rack == null || rack.length() < 15 || !rack.matches("[A-Z]*"))
			return;
		for(int n=0; n<15; n++) {
			int a = rack.charAt(n) - 'A';
			if(a >= MAXCOINS || a >= aCoins.length)
				return;
		}

		rackConfig = rack;
    	float xc = footSpot.x;
    	// Balls in a row sit 2*yincr apart and rows sit sqrt(3)*yincr apart, so neighbours touch
    	// at a 60 degree triangle packing with coinGap spacing.
    	float yincr = PoolBall.radius + coinGap;
    	float xincr = Utils.sqrtf(3.0f) * yincr;
        int k = 0;
        for(int i=0; i<5; i++)
        	for(int j=0; j<=i; j++) {
    			// Rack letters map to ball indices: 'A' is ball 0, so "I" (A+8) is the 8-ball.
    			// Positions k=0..14 fill the triangle row by row from the apex.
    			int a = rackConfig.charAt(k++) - 'A';
    			// Row i lies i*xincr beyond the foot spot; y=(2j-i)*yincr centres the row, e.g.
    			// row 2 gives y = -2, 0, +2 times yincr.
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
    
	@Override
	protected boolean HandleShootKeyCode(int keyCode) {
		boolean ret = true;
		int resetView = 0;
		if(displayMode == DisplayMode.CUESPIN)
			resetView = 1;
		switch(keyCode) {
		case 56:
			if(bStroke) {
				displayMode = DisplayMode.NORMAL;
				autoPlayPointCount = 0;
				dpadState = DPADState.eUnknown;
				nPickedCoin = GetStrikerIndex();
				SetState(GameState.eBeginStroke);
			} else
				ret = false;
			break;
		case 40:
			if(displayMode == DisplayMode.CUETILT)
				displayMode = DisplayMode.NORMAL;
			else
				displayMode = DisplayMode.CUETILT;
			break;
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
		// resetView 2 means the spin view was just opened, so the camera is kept as it is.
		if(resetView != 2) {
			// Float.MIN_VALUE marks that no camera pitch is saved; the camera is restored once and
			// the mark is reset.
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
    	breakingShot = true;
    	float xc = footSpot.x;
    	float yincr = PoolBall.radius + coinGap;
    	float xincr = Utils.sqrtf(3.0f) * yincr;
    	
    	List<Integer> remCoins = new ArrayList<Integer>();	// To populate the 3 rows after placing the opening shot balls
    	
    	// idx1 is drawn from 1..6 and idx2 from 9..14, so one ball from each group takes a back
    	// corner of the rack.
    	int idx1 = (int) (Math.random() * 6) + 1;
    	int idx2 = (int) (Math.random() * 6) + 9;
    	// Builds the 12 remaining object balls by leaving out the cue ball (0), the 8-ball and the
    	// two corner balls; this is exactly the number of free rack slots.
    	for(int i=1; i<MAXCOINS; i++)
    		if(i != idx1 && i != idx2 && i != 8)
    			remCoins.add(new Integer(i));

    	aCoins[cueBallIdx].pos.x = headSpot.x;
    	aCoins[cueBallIdx].pos.y = 0;
    	
    	// Back row (i=4) corners: x = xc+4*xincr and y = +/-4*yincr, the same spots the loop gives
    	// for j=4 and j=0.
    	aCoins[idx1].pos.x = aCoins[idx2].pos.x = xc + 4.0f * xincr;
    	aCoins[idx1].pos.y = 4.0f * yincr;
    	aCoins[idx2].pos.y = -aCoins[idx1].pos.y;
    	
    	// The 8-ball takes the centre of the third row (i=2, j=1), which is y=0.
    	aCoins[8].pos.x = xc + 2.0f * xincr;
    	aCoins[8].pos.y = 0.0f;
    	
    	char[] rack = new char[15];
    	// Rack slots 4, 10 and 14 are the fixed balls' k indices: row 2 starts at k=3 so its
    	// middle is 4, and row 4 runs k=10..14.
    	rack[4] = (char)('A' + 8);
    	rack[10] = (char) ('A' + idx2);
    	rack[14] = (char) ('A' + idx1);
    	
    	int k = -1;
        for(int i=0; i<5; i++)
        	for(int j=0; j<=i; j++) {
        		k++;
        		// These skips must match the fixed slots above, otherwise a ball would be placed
        		// twice and remCoins would run out.
        		if(i == 2 && j == 1)
        			continue;
        		if(i == 4 && (j == 0 || j == 4) )
        			continue;
        		// Math.random() is below 1, so idx is normally less than the size; the check keeps
        		// it inside the list either way.
        		int idx = (int)(Math.random() * remCoins.size());
    			if(idx ==  remCoins.size())
    				idx -- ;
    			int a = remCoins.remove(idx).intValue();
    			rack[k] = (char) ('A' + a);
    			aCoins[a].SetPos(xc + i * xincr, (j * 2 - i) * yincr);
        	}
        
        rackConfig = String.valueOf(rack);
        MatrixF tmpM1 = matrixFFactory.Fetch();
        Matrix.setIdentityM(tmpM1.f, 0);
        // All balls start from the same orientation, rotated 135 degrees about Z and then 90
        // degrees about Y.
        Matrix.rotateM(tmpM1.f, 0, 135.0f, 0, 0, 1.0f);
        Matrix.rotateM(tmpM1.f, 0, 90.0f, 0, 1.0f, 0);
        for(int b=0; b<MAXCOINS; b++) {
			aCoins[b].ClearVel();
			aCoins[b].angVel.clear();
			aCoins[b].SetActive(Coin.Status.Active);
			aCoins[b].curBaseY = aCoins[b].boardBaseY;
			System.arraycopy(tmpM1.f, 0, aCoins[b].curRotMatrix, 0, 16);
        }
        // Returns the one matrix taken from matrixFFactory by Fetch above.
        matrixFFactory.Release(1);
    }
}
