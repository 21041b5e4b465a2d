package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

public class PoolRegular8Ball extends GameBoard
{
    static Mesh tableMesh = null;  //The geometry of table
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;

	Vector2f[] pockets = new Vector2f[6];	//location of 6 pockets
	GameBoard.Wall[] walls = new GameBoard.Wall[24]; //sides, joints and pocket walls around the board
	Vector2f[] pointerTiltAxis = new Vector2f[6];
	float fallOffPocketDist2 = 0; 
    Vector2f headSpot = new Vector2f(0,0);
    Vector2f footSpot = new Vector2f(0,0);
    
    float tableScale = 1.0f;
    float dMrkrScale = 40f;

	/**
	 * Builds the six cushions, the pocket jaws and the pocket locations for the current
	 * tableScale, then makes the meshes from the same stretch.
	 */
	protected void InitializeRoundedWalls() {
		float dx = 0;
		float dy = 0;
		// The stretch dx is measured from a 200-unit half length; for example, size 9 gives scale
		// 1.2, dx = 40 and dy = 20, while size 7 gives scale 0.933, dx = -13.3 and dy = -6.7.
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
		// Walls 22 and 23 are zero-length, and their collision pattern 0 is given so they take
		// part in no collision.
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
			// Both corner centres share one vector, so the stretch loop below would shift it twice
			// if it were ever off the origin; with zero radius the corner is not used.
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
			// Unlike Pt1 and Pt2, a corner centre with y exactly 0 is not moved; the unused
			// zero-vector centres of walls 6 to 23 therefore stay at the origin.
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

			// The fetched temporary is released straight after use, so the factory returns to the
			// same depth on every pass.
			Vector2f tmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			// The tilt axis is the unit normal of the direction from the table centre to the
			// pocket.
			tmp.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		
		// Stored squared, so it can be compared with squared distances without a square root: 10.5
		// * 10.5 = 110.25.
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		// The normals are taken after stretching, because stretching changes the direction of the
		// slanted pocket walls.
		for(int i = 0; i < walls.length; i++)
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		
		// The foot spot sits halfway between the centre and the unstretched end, plus half the
		// stretch; at scale 1 it is x = 100 and the head spot x = -105.
		footSpot.x = 100f + dx/2f; 
		headSpot.x = -footSpot.x - 5;

		tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolRegularRoundedCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}

	@Override
	void ChangeTableSize(int size) {
		// Hexagonal tables keep their size; nothing is rebuilt for them.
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
		// The scale uses 7.5 as the base size, so none of the three listed sizes gives scale 1;
		// any other size leaves the table shape unchanged but still rescales the table.
		tableScale = ((float)size)/7.5f;
		dMrkrScale = 40f * tableScale;
		// The walls are rebuilt before the buffers are remade and the balls are placed again,
		// since the meshes and spots depend on the new stretch.
		InitializeWalls();
		UninitVBOs();
		InitVBOs();
		ArrangeForOpeningShot();
	}

}
