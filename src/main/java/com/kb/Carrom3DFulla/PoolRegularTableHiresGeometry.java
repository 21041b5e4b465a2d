package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a flat
 * slab under the cloth out to the cushion backs, its top (the cloth) at y = 0, on the rectangular
 * table, x ±200 and z ±100 at the cushion noses. Stretched for the table size the same way as the
 * walls.
 */
final class PoolRegularTableHiresGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// With no inner outline this is a solid slab, 10 deep below the cloth, reaching 10 beyond
		// the noses to the cushion backs.
		FillPlaceholderPrism(PlaceholderOutline(210f, 110f, false), null, -10f, 0f);
		Geometry.TranslateVertsForScalingRegular(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
