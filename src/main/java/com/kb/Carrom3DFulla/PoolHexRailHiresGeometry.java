package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a frame
 * round the cushions, its top at y = 10.4 as in PoolHexPocketlessRailHiresGeometry, on the
 * hexagonal table, flat sides at x ±155.885 and corners at z ±180 at the cushion noses. Stretched
 * for the table size the same way as the walls.
 */
final class PoolHexRailHiresGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// From y = -25 to 10.4, its inner edge at the cushion backs; 180.133 by 208 keeps the
		// 0.866 ratio of 164.545 by 190.
		FillPlaceholderPrism(PlaceholderOutline(180.133f, 208f, true), PlaceholderOutline(164.545f, 190f, true), -25f, 10.4f);
		// Runs after the fill and before CreateMesh reads the vertices.
		Geometry.TranslateVertsForScalingHex(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
