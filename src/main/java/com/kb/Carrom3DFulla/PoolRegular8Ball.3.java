package com.kb.Carrom3DFulla;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

/**
 * Pool variant of GameBoard: the cue ball is aCoins[cueBallIdx] (index 0) and object balls are
 * indices 1..MAXCOINS-1; the six pockets and the walls drive called-shot picking and rebound
 * geometry.
 */
public class PoolRegular8Ball extends GameBoard {

    /**
     * Float.MIN_VALUE marks "no saved pitch", so the next CUESPIN tap knows whether to zoom in or
     * restore; a real camera pitch is assumed never to equal it.
     */
    protected float oldCameraPitch = (float) Float.MIN_VALUE;
    /**
     * State to go back to when the auto-play points popup is dismissed; only ePositionStriker or
     * eShootStriker is stored here.
     */
    GameState autoPlayReturnState = GameState.ePositionStriker;

    Vector2f[] pockets = new Vector2f[6];

    //Setup playing area
    Wall[] walls = new Wall[24];

    //Original position of the head spot, used at the start of a game when there is less than full rack
    Vector2f headSpot = new Vector2f(0.0F, 0.0F);

    float tableScale = 1.0F;  // A scale factor for table

    /**
     * -1 means nothing picked yet; set to a pocket index 0..5 by TryPickCalledPocket.
     */
    protected int tryCalledPocket = -1;
    /**
     * -1 means nothing picked yet; set to an object ball index (never the cue ball) by
     * TryPickCalledBall.
     */
    protected int tryCalledBall = -1;

    protected int cueBallIdx = 0;

    @Override
	boolean HandleKeyPadPositioning(int keyCode, KeyEvent event){
    	boolean bRet = false;
        
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT||keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			bStroke = false;
			
			// Force grows with key repeat so a held key speeds up, e.g. the 4th repeat gives 2 +
			// 4*3 = 14 units per event.
			float key_force = 2.0f + ( event.getRepeatCount() * 3.0f );
			
			Vector2f key_dir;
			
			if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
			{
				// Left and right move along the camera's pitch axis; up and down use the look
				// direction, so moves follow the view.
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
			
			// Rotate by the camera yaw so the step matches what the player sees on screen.
			key_dir.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

			
			aCoins[cueBallIdx].pos.addInPlace(key_dir);

			// Clamp to the legal area before the overlap test, so the test runs on the final
			// position.
			aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);
			// Stays RePosition unless the spot is free of other active balls; it is only set back
			// to Active when clear.
			aCoins[cueBallIdx].eActive = Coin.Status.RePosition;
			
			if(IsStrikerPosValid())
			{
				aCoins[cueBallIdx].eActive = Coin.Status.Active;
			}
	
			// Only the one vector fetched above is returned to the pool.
			renderer.vector2fFactoryUI.Release(1);
			
			bRet = true;
		}
		
    	return bRet;
    }

    @Override
    protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight) {

        boolean ret = false;

		// Ray tests use the height of the ball centre on the table plane, not the ray origin
		// height.
		float D = aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset;

		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		
		// Pick radius grows with camera height, so at height 150 it equals the ball radius and at
		// 300 it doubles.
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
                aCoins[nPickedCoin].curBaseY = aCoins[nPickedCoin].boardBaseY;
            }

        // Both fetched vectors (P and OB) are released; the count must match the Fetch calls.
        renderer.vector3fFactoryUI.Release(2);

        return ret;
    }

    /**
     * Picks the active object ball nearest the ray within twice the normal snap radius; the cue
     * ball (index 0) is skipped by starting at 1.
     */
    protected boolean TryPickCalledBall(Vector3f rayOrigin, Vector3f rayDirection, float cameraHeight) {

		boolean ret = false;

		float D = aCoins[0].boardBaseY + aCoins[0].centerOffset;

		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		
		// Factor 2 makes called balls easier to hit than the cue ball pick.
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


				// Keep only the closest candidate so overlapping snap zones resolve to one ball.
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
     * Same ray test against the six pocket centres, using a fixed 18-unit pocket radius scaled by
     * camera height.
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
		
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker) {
            cuePicked = false;

            if (State == GameState.eShootStriker) {
                // When in shoot state a touch grabs the cue stick, not the ball.
                ret = TryPickCueStick(cueBallIdx, PoolBall.radius, cameraHeight, rayOrigin, rayDirection);

                // Acceleration sampling is only needed for swipe-style shots without elastic
                // shots.
                if (Settings.eShootOption != Settings.ShootOptions.ShootButton && !Settings.elasticShots) {
                    cueStickAccel.StartSampling();
                }

            } else ret = TryPickGamePiece(rayOrigin, rayDirection, cameraHeight);
        }
		return ret;
	}


    @Override
	void MoveCoin(MotionEvent event, Vector3f rayOrigin, Vector3f rayDirection, float cameraOffsetAroundBoard, float cameraHeight, Vector2fFactory vector2fFactory) {

        if ((State == GameState.ePositionStriker || State == GameState.eShootStriker) && event.getAction() == MotionEvent.ACTION_MOVE) {


	        boolean validMove = false;

            
        	if(nPickedCoin == cueBallIdx && (State == GameState.ePositionStriker))    // Move Striker ( held )
        	{

//				Updated model based on point of aim only
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0.0f, 1.0f, 0.0f);
				// Plane y = 4, given as the constant in the plane equation, so the finger ray hits
				// the table surface.
				float D = -4.0f;
				Vector3f P = renderer.vector3fFactoryUI.Fetch();

				if(GetRayPlaneIntersection(rayOrigin, rayDirection, planeNormal, D, P)) {
					bStroke = false;
					aCoins[cueBallIdx].pos.x = P.x;
					aCoins[cueBallIdx].pos.y = P.z;
					aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

					validMove = true;
				}

                // Releases planeNormal and P.
                renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked && (State == GameState.eShootStriker))
			{
//				Updated model based on point of aim only.Cue stick to follow fingers on move in eShootStriker state
				validMove = PrepareShootStriker(aCoins[cueBallIdx], PoolBall.radius, cameraOffsetAroundBoard, cameraHeight, rayOrigin, rayDirection);
			}

            // Positions are streamed to the opponent only when the server is ready for another
            // request, so some move updates are dropped.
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
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker){
			
			// The opening angle is sent on every drop while the opening shot is pending.
			if(bOpeningShot && networkPlay && gsvrClient != null){
				gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
			}
			
			cuePicked = false;
			
			int pickedCoin = nPickedCoin;
			if(pickedCoin == cueBallIdx)
			{
				// The ball is dropped only on a free spot; otherwise the state stays
				// ePositionStriker and the ball keeps its RePosition status.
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
                        // Recorded only for the local player's own move.
                        ballRepositioned = true;
                    }
				}
				else if(State == GameState.eShootStriker) {
					if(displayMode == DisplayMode.CUESPIN && isTap && !birdsEyeView){
						// First tap saves the pitch and zooms in to the cue; the second restores
						// the saved pitch and zooms out, then clears the marker.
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
						 // With elastic shots, releasing after a pull starts the stroke.
						 if (bStroke && Settings.elasticShots) SetState(GameState.eBeginStroke);
					}
				}
			}
			else
			{
				// Any other picked piece just clears the pick and stroke.
				nStrokeCollCoin = -1;
                nPickedCoin = -1;
				bStroke = false;
			}	
		}
		
		
	}

    /**
     * True when the cue ball overlaps no active ball; touching centres exactly at the radius sum
     * counts as valid.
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

	    for(int i = 0; i < 6; i++)
	    {
	        //Pt1 and Pt2 are points on the wall. We need to shift them to take into account the ball's radius
	        Vector2f P1 = walls[i].Pt1.add(walls[i].uNormal.mul(PoolBall.radius));
	        Vector2f P2 = walls[i].Pt2.add(walls[i].uNormal.mul(PoolBall.radius));
	        
	    	//unit vector along wall
	        Vector2f S = (P2.sub(P1)).UnitVector();
	    	
	        float D = (P.sub(C)).Dot(S);
	     
	        //E = (CP_1 x S) . N    
	        float E = P.sub(P1).Cross(S);

	        //F = (P_1C x S) . N    
	        float F = P1.sub(C).Cross(S);
	        
	        // A rebound needs P and C on opposite sides of the shifted wall line.
	        if(E * F >= 0)continue;//Reject: Pt. P on same side of wall as Pt. C or one of the points lies on the line

	        /*
	            We now calculate the intervening x,y for a line drawn from  
	        	C, the centre of the ball in the direction of motion. If (x,y)
	        	lie on a wall, then that wall's definitely hit, and we calculate 
	        	the rebound angle.
	         */
	        
	        float K = (eCush * F - E)/(eCush * D);
	        // G is the line constant of the shifted wall, used to solve for the point's x and then
	        // y.
	        float G = S.x * P1.y - S.y * P1.x;

	        pReboundPoints[cnt] = new Vector2f();
	        pReboundNormals[cnt] = new Vector2f();

	        pReboundPoints[cnt].x = (S.x * (G - S.x*C.y + S.y*C.x + K*(S.x*C.x + S.y*C.y)) - S.y * K * G )/(K);
        	// Divides by S.x, so this form relies on the wall not being vertical.
        	pReboundPoints[cnt].y = (S.y * pReboundPoints[cnt].x + G)/ S.x;

        	pReboundNormals[cnt].x = walls[i].uNormal.x;
	        pReboundNormals[cnt].y = walls[i].uNormal.y;

	        /*
	            Th value of L will indicate whether the calculated pt appears on an actual wall or 
	            on an extended line corresponding to a wall. L has a value between 0 and wall length
	            if the point is on an actual wall.
	    	*/
	        float L = (pReboundPoints[cnt].sub(P1)).Dot(S);
	     
	        // A point outside the wall segment is overwritten on the next pass since cnt is not
	        // advanced.
	        if(L > 0 && L*L < (P2.sub(P1)).Length2()) cnt++;//there exists a rebound pt	    	
	    }

	    return cnt;
	}

    int NumPockets(){
        return 6;
    }

    @Override
    void CreateCoins(){

        //Dummy initial coin index
        nPickedCoin = -1;

        PoolBall.InitStatics(networkPlay);

        if (renderer.supportsVBOs && Settings.useVBOs && (Settings.usingGLES2 || gl11 != null)) {
            ReinitCoinVBOs();
        }

        int typeIdx = Coin.Type.PoolCue.ordinal();

        for(int i = 0; i < MAXCOINS; i++) {

            // Ball types are consecutive in Coin.Type from PoolCue, so index i maps to the i-th
            // pool ball type.
            Coin.Type type = Coin.Type.values()[typeIdx+i];
            aCoins[i] = new PoolBall(type);
            aCoinsHistorical[i] = new PoolBall(type);
            aCoinsCopy[i] = new PoolBall(type);
        }
    }

    @Override
    public void ApplyModifiedSettings(){
	    // Network games use fixed physics constants so both ends simulate the same way; local
	    // games use Settings.
	    e = networkPlay ? 0.92f : Settings.restitution;
        super.eCush = networkPlay ? 0.75f : Settings.poolCushRest;
        cushCompression = networkPlay ? 0.095f : Settings.poolCushComprFactor;

        PoolBall.InitStatics(networkPlay);

        // Ball statics and restitution are set before the base class applies the rest.
        super.ApplyModifiedSettings();
    }

    @Override
    void QueryAutoPlay(){
        try {
            autoPlayPointCount = 0;
            //When the auto play popup is displayed, pressing the auto play button should dimiss it
            if (State == GameState.eAutoPlayDisplayPoints) {

                // A second press while points show closes the popup and returns to the saved
                // state.
                SetState(autoPlayReturnState);

            } else if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {

                autoPlayReturnState = State;

                SetState(GameState.eAutoPlayQuery);
            }
        }catch (Exception ignored){
        	
        }
    }

    @Override
    Vector2f GetBaseLinePosition(Vector2f p) {

        float r = PoolBall.radius + 0.2f;
        float dx = 0f;
        float dy = 0f;

        if(tableShape == GameSelection.PoolTableShapes.Hexagonal){

            if(ballInHand == 1){
                if(p.x>headSpot.x) {
                    p.x = headSpot.x;
                }
            }

            dx = 191.2f * (tableScale - 1.0f)*Utils.cos30;
            // Circumradius of the hexagon inset by r, found from the apothem of wall 4 divided by
            // cos30.
            float surfRadius = (walls[4].Pt1.x + dx - r)/Utils.cos30;

            Vector2f P1 = new Vector2f(0f, surfRadius);
            Vector2f P2 = new Vector2f();
            Vector2f C = new Vector2f(0f, 0f);
            Vector2f Q = new Vector2f();
            int ret = 0;

            for (int i=0; i<6; i++) {

                // Rotate P1 by 60 degrees to get the next hexagon vertex.
                P2.x = P1.x * Utils.cos60 - P1.y * Utils.sin60;
                P2.y = P1.x * Utils.sin60 + P1.y * Utils.cos60;
                //Clip the point to the hexagon edge it crosses
                ret = LinesIntersect(C, p, P1, P2, Q);

                if(ret == 0){
                    p.CopyOf(Q);

                    if(ballInHand == 1 && p.x>headSpot.x){
                        p.x = headSpot.x;
                        //Check if horizontal line intersects the polygon
                        C.x = headSpot.x;
                        ret = LinesIntersect(C, p, P1, P2, Q);
                        // After the head-spot clamp, the point is pulled back along the horizontal
                        // from the head spot if it left the hexagon.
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

            if(tableScale!=1.0f){

                dx = 200.0f * (tableScale - 1.0f);
                dy = dx/2f;
            }

            //Keep the position within the playing surface
            float xmin = -200f - dx + r;
            float xmax = 200f + dx - r;

            float ymin = -100f - dy + r;
            float ymax = 100f + dy - r;

            // Pick the side the ray from the centre crosses first: the surface is 400 by 200, so
            // |x/y| >= 2 means a short end, and the point is scaled along that ray.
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

            if (ballInHand == 1) {
                if (p.x > headSpot.x) {
                    p.x = headSpot.x;
                }
            }
        }

        return p;
    }

    /**
     * True when a ball travelling P1 to P2 hits no other ball (cue ball and coinIdx excepted) and
     * passes no wall endpoint between x = -50 and 50.
     */
    boolean IsCoinPathObstacleFree(Vector2f P1, Vector2f P2, int coinIdx){

        if(autoPlayerBlindStroke) return true;

        float rC = PoolBall.radius;
        float rO = PoolBall.radius;

        Vector2f u = vector2fFactory.Fetch();
        Vector2f P1O = vector2fFactory.Fetch();
        Vector2f P2O = vector2fFactory.Fetch();

        P2.sub(P1, u);

        float lenP1P2 = u.Length();

        u.x/=lenP1P2;
        u.y/=lenP1P2;

        float rcro = rC + rO;//Add striker's radius
        // The 0.05 tolerance lets touching balls at either end not count as blocking.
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

                float p1odotu = P1O.Dot(u);

                if( !(p1odotu<0) && !(p1odotu>lenP1P2) && Math.abs(P1O.Cross(u)) <= rcro){
                    ret = false;
                    break;
                }
            }
        }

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

        // Releases u, P1O and P2O.
        vector2fFactory.Release(3);

        return ret;
    }

}
