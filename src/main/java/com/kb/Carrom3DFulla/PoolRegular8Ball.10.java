package com.kb.Carrom3DFulla;

public class PoolRegular8Ball extends GameBoard
{
	static Mesh tableMesh = null;
	static Mesh cushionMesh = null; 
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	
	Vector2f [] pockets = new Vector2f[6];
	Wall [] walls = new Wall[24];
	
	
	Vector2f [] pointerTiltAxis = new Vector2f[6];
	float fallOffPocketDist2 = 0;
	
	
	Vector2f headSpot = new Vector2f(0 , 0);
	Vector2f footSpot = new Vector2f(0 , 0);

	float tableScale = 1;
	


	protected void InitializeHexWalls()
	{
		// With tableScale 1 both offsets stay 0 and every point keeps its listed coordinate.
		// Otherwise the outward shift is (tableScale - 1) times the 191.200 pocket radius, split
		// along a 30 degree direction. For example, tableScale 1.1 gives dx ≈ 16.56 and dy = 9.56.
		float dx = 0;
		float dy = 0;
		if (tableScale != 1)
		{
			dx = 191.200f * (tableScale - 1) * Utils.cos30;
			dy = 191.200f * (tableScale - 1) * Utils.sin30;
		}

		// Every element of walls must already exist, because only its fields are assigned here.
		// Walls 0-5 are the six straight cushions of the hexagon.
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
		
		// Walls 6-17 join each cushion end to its pocket corner. Shared endpoints are copied into
		// new vectors so that the shift loop below moves each one exactly once.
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

		// Walls 18-23 close the six pocket mouths between corner points.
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
		
		
		// Only the cushions get corner centres, cloned from their endpoints so that shifting them
		// does not move Pt1 or Pt2 a second time.
		for (int i = 0; i < 6; i++)
		{
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		for (int i = 6; i < walls.length; i++)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			// A single zero vector serves as both corner centres of walls 6 and above. These are
			// not shifted below, because that step is limited to i < 6.
			walls[i].cornerCenter2 = walls[i].cornerCenter1 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		int i;
		// Points with |x| < 100 lie on the top or bottom edge and move only in y, by 2*dy. Since
		// sin30 = 0.5, that is the full radius growth. All other points move outward by dx in x
		// and dy in y.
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
		
		
		// Pockets use the same |x| < 100 rule as the walls, so pockets stay aligned with the
		// cushion ends.
		for (i = 0; i < 6; i++)
		{
			if (pockets[i].x > -100 && pockets[i].x < 100)
				pockets[i].y += (pockets[i].y < 0 ? -dy:dy)*2;
			else			
			{
				pockets[i].x += (pockets[i].x < -100 ? -dx:dx);
				pockets[i].y += (pockets[i].y < 0 ? -dy:dy);
			}

	    	// The tilt axis is the unit normal of the pocket's direction from the table centre.
	    	// The temporary vector is returned to the factory right after use.
	    	Vector2f p = vector2fFactory.FetchInit(pockets[i].x,pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			p.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		
		// This is stored squared (10.5² = 110.25) so it can be compared with squared distances
		// without a square root.
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		
    	// Normals are computed after the shift, so they match the final endpoints.
    	for (i = 0; i < walls.length; i++)
    	{
    		walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
    	}
    	
    	// The spots scale by dx relative to the shifted right cushion x, 155.885 + dx. With dx = 0
    	// they stay at 65 and -100.
    	footSpot.x = 65+65*dx/walls[4].Pt1.x;
    	headSpot.x = -100-100*dx/walls[4].Pt1.x;
    	
		// The meshes are static, so every call rebuilds them for all instances using the current
		// dx and dy.
		tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx , dy);
		cushionMesh = PoolHexSharpCushionGeometry.CreateMesh(dx , dy);
		
		railMesh = PoolHexRailHiresGeometry.CreateMesh(dx , dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}

}
