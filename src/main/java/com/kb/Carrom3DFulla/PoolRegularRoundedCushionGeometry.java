package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a frame
 * from the cushion noses (the walls' lines) to their backs, 8 high as the cue's rail clearance in
 * PositionCueStickAboveRail assumes, on the rectangular table, x ±200 and z ±100 at the cushion
 * noses. Stretched for the table size the same way as the walls.
 */
final class PoolRegularRoundedCushionGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// The outer outline lies 10 beyond the noses on each side, at the cushion backs; the inner
		// one lies at the noses. The frame runs from y 0 to 8.
		FillPlaceholderPrism(PlaceholderOutline(210f, 110f, false), PlaceholderOutline(200f, 100f, false), 0f, 8f);
		// Scales what the line above put in meshVertices, so it must come after the prism is
		// filled.
		Geometry.TranslateVertsForScalingRegular(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
