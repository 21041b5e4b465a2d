package com.kb.Carrom3DFulla;

public class PoolRegular8Ball extends GameBoard
{
    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;

	///////////////////////////////////////////////////////////////////////////  
	Vector2f[] pockets = new Vector2f[6];
	Wall[] walls = new Wall[24];
	Vector2f[] pointerTiltAxis = new Vector2f[6]; //unit normal of each pocket's position vector
	float fallOffPocketDist2 = 0; //actually the square of the distance

	Vector2f headSpot = new Vector2f(0, 0);
	Vector2f footSpot = new Vector2f(0, 0);
	
	float tableScale = 1.0f; //1.0f keeps the base table dimensions
	
	///////////////////////////////////////////////////////////////////////////
	protected void InitializeRoundedWallsSnooker()
    {
        float xTableScale = 0, zTableScale = 0;

        int i;
		if(tableScale != 1.0f)
		{
			// A scale of 1.2 gives xTableScale 40 and zTableScale 20, so the length grows twice as
			// much as the width.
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

       // Facets 6, 11, 12 and 17 meet at the far point (0, ±146.244) behind each middle pocket.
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

        // Facets 18 to 21 close the corner pocket mouths between the two transition facets of each
        // corner.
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

        // The collision patterns for the end points and corners are 16-bit masks. The values are
        // not mirrored by axis in any obvious way, so each one has to be kept paired with the wall
        // it belongs to.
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
			// Both corner fields point at the same new object, not two copies.
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0.0f;
		}

		//Adjust measurements according to table Scale
		for(i=0; i<walls.length; i++)
		{
			// Only points beyond |x| 100 move along x, so the middle pockets and centre facets
			// keep their x while end points slide outward.
			if(walls[i].Pt1.x < -100.0f)
				walls[i].Pt1.x -= xTableScale;
			else if(walls[i].Pt1.x > 100.0f)
				walls[i].Pt1.x += xTableScale;
			// A y of exactly 0 counts as positive here, unlike the corner-centre tests below,
			// which leave y 0 unmoved.
			if(walls[i].Pt1.y < 0)
				walls[i].Pt1.y -= zTableScale;
			else
				walls[i].Pt1.y += zTableScale;


			// Facets 6 and up share a single Vector2f object for both corner centres, so that
			// object gets shifted twice. Their radius is 0, though.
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

			// The temporary vector comes from the factory and is released right after its normal
			// is taken. Fetch and Release(1) have to stay paired.
			Vector2f tmpV = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			// The tilt axis is perpendicular to the direction from the table centre to the scaled
			// pocket.
			tmpV.UnitNormal(pointerTiltAxis[i]);
            vector2fFactory.Release(1);
		}

		// A ball counts as off into a pocket within 10.5 units. The value is stored squared
		// (110.25) so it can be compared with squared distances without a square root.
		fallOffPocketDist2 = 5.25f * 2;
		fallOffPocketDist2 = fallOffPocketDist2 * fallOffPocketDist2;

		//Precompute unit normals (since some handy for other calculations later on):
        for(i=0; i<walls.length; i++)
        {
            // Normals are taken after scaling, so changing the scaling step above changes these
            // normals too.
            walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
        }

		// With a scale of 1.2 the foot spot sits at 120, and the head spot sits 5 further out on
		// the other side, at -125.
		footSpot.x = 100 + (xTableScale / 2.0f);
		headSpot.x = (-footSpot.x) - 5.0f;

		// The meshes are built from the same offsets as the walls, so the drawn table matches the
		// collision geometry. They are static, so the last table set up replaces them for every
		// instance.
		tableMesh = SnookerRegularTableHiresGeometry.CreateMesh(xTableScale, zTableScale);
		cushionMesh = SnookerRegularRoundedCushionGeometry.CreateMesh(xTableScale, zTableScale);
		railMesh = SnookerRegularRailHiresGeometry.CreateMesh(xTableScale, zTableScale);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    }   
}
