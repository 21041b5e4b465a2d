package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a frame
 * from the cushion noses (the walls' lines) to their backs, 8 high as the cue's rail clearance in
 * PositionCueStickAboveRail assumes, on the hexagonal table, flat sides at x ±155.885 and corners
 * at z ±180 at the cushion noses. Stretched for the table size the same way as the walls.
 */
final class PoolHexRoundedCushionGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// Outer outline first, then the inner one; 164.545 by 190 at the backs is the noses'
		// 155.885 by 180 times about 1.0556, and 155.885 = 180 * cos 30°.
		FillPlaceholderPrism(PlaceholderOutline(164.545f, 190f, true), PlaceholderOutline(155.885f, 180f, true), 0f, 8f);
		// Runs after the fill and before CreateMesh reads the vertices.
		Geometry.TranslateVertsForScalingHex(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
