package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a frame
 * round the cushions, its top at y = 10.4 as in PoolHexPocketlessRailHiresGeometry, on the
 * rectangular table, x ±200 and z ±100 at the cushion noses. Stretched for the table size the same
 * way as the walls.
 */
final class PoolRegularPocketlessRailHiresGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// 22 wide, from the cushion backs at 210 by 110 out to 232 by 132, and y = -25 to 10.4.
		FillPlaceholderPrism(PlaceholderOutline(232f, 132f, false), PlaceholderOutline(210f, 110f, false), -25f, 10.4f);
		Geometry.TranslateVertsForScalingRegular(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
