package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import java.nio.ByteBuffer;

public class PoolRegular8Ball extends GameBoard
{
	static Mesh tableMesh = null; 
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;

	Vector2f[] pockets = new Vector2f[6];
	Wall[] walls = new Wall[24];
	boolean useRoundedCushions = false;
	Vector2f pointerTiltAxis[] = new Vector2f[6];
	float fallOffPocketDist2 = 0.0f;
	Vector2f headSpot = new Vector2f(0.0f, 0.0f);
	Vector2f footSpot = new Vector2f(0.0f, 0.0f);

	float tableScale = 1.0f;

	int nextBall = -1;
	int tableOpen = 0;
	boolean breakingShot = true;
	protected int calledPocket = -1;
	protected int calledBall = -1;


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
		// Each main cushion runs between two pocket mouths. The side pockets sit at x = ±12.3, and
		// the corner pockets are cut back 15.066 from each end, e.g. 200 - 184.934.
		walls[4].Pt2 = new Vector2f(200.0f, 84.934f);
		walls[5].Pt1 = new Vector2f(184.934f, 100.0f);
		walls[5].Pt2 = new Vector2f(12.3f, 100.0f);

		float cnr0x = 0.0f, cnr0y = 146.244f;
		float cnr1x = 206.182f, cnr1y = 117.156f;
		float cnr2x = 217.006f, cnr2y = 106.245f;

		// Walls 6-17 are the pocket jaws. Each jaw shares one endpoint with its neighbouring main
		// cushion and runs out to a pocket corner point.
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
		// Only the six main cushions get corner centres at their endpoints, with radius 0, so
		// those ends act as point corners.
		for (int i = 0; i < 6; i++)
		{
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0.0f;
		}
		for (int i = 6; i < walls.length; i++)
		{
			// The jaws share a single Vector2f for both corner centres. A later change to
			// cornerCenter1 also changes cornerCenter2.
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0.0f;
		}
		
		// stretch the table outwards by dx along x and dy along y
		for (int i = 0; i < walls.length; i++)
		{
			// Points with |x| <= 100, such as the side pockets and the jaws at x = 0, don't move
			// along x. With tableScale 1.1, dx = 20 and dy = 10, so the end cushions move from x =
			// ±200 to ±220.
			if (walls[i].Pt1.x < -100)
				walls[i].Pt1.x -= dx;
			else if (walls[i].Pt1.x > 100)
				walls[i].Pt1.x += dx;
				
			// A y of exactly 0 moves up, since only y < 0 moves down. This can't happen here,
			// because every wall endpoint lies off the x axis.
			if (walls[i].Pt1.y < 0)
				walls[i].Pt1.y -= dy;
			else
				walls[i].Pt1.y += dy;

			// For the jaws, cornerCenter1 and cornerCenter2 are the same object, so this block and
			// the cornerCenter2 block both shift it. A jaw at x = 0 gets y shifted twice, and one
			// beyond |x| = 100 gets x shifted twice as well. The main cushions are cloned, so each
			// of their centres moves once.
			if (walls[i].cornerCenter1.x < -100)
				walls[i].cornerCenter1.x -= dx;
			else if (walls[i].cornerCenter1.x > 100)
				walls[i].cornerCenter1.x += dx;
				
			// The check uses > 0 here, so centres at the origin stay put.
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

		// Pockets sit slightly outside the cushion line. They are shifted below with the same rule
		// as the walls, so they stay in line with the stretched cushions.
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
		// This value is stored squared, 10.5 * 10.5 = 110.25, so it can be compared against
		// squared distances.
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		
		// The normals must be computed after the stretch, because they depend on the final
		// endpoints.
		for (int i = 0; i < walls.length; i++)
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();

		// move the spots with the scaled table
		footSpot.x = 100 + dx / 2.0f;
		// The head spot mirrors the foot spot, moved 5 further out. At scale 1 the foot spot is at
		// x = 100 and the head spot at x = -105.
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
		// The field order here must match LoadGameExtra exactly.
		bb.putInt(nextBall);
		bb.putInt(tableOpen);
		bb.putInt(calledBall);
		bb.putInt(calledPocket);
		bb.putInt(breakingShot ? 1 : 0);
		// rackConfig is written with the platform default charset but read back one byte per char.
		// The two only match for single-byte characters.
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
			// A rack length of 0 or 30 and above is skipped without reading its bytes, and
			// rackConfig keeps its previous value.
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
			// Any read failure, such as a BufferUnderflowException from a short buffer, is
			// rethrown as a plain Exception without a message or cause.
			throw new Exception();
		}
	}
}
