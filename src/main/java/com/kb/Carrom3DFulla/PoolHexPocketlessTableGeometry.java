package com.kb.Carrom3DFulla;

/**
 * Placeholder: the vertex tables of this part are art that no file holds. It stands in as a flat
 * slab under the cloth out to the cushion backs, its top (the cloth) at y = 0, on the hexagonal
 * table, flat sides at x ±155.885 and corners at z ±180 at the cushion noses. Stretched for the
 * table size the same way as the walls.
 */
final class PoolHexPocketlessTableGeometry extends Geometry
{
	public static Mesh CreateMesh(float scaling, float yShift)
	{
		// A single outline fills the slab out to the cushion backs, from y = -10 up to the cloth
		// at 0.
		FillPlaceholderPrism(PlaceholderOutline(164.545f, 190f, true), null, -10f, 0f);
		// Runs after the fill and before CreateMesh reads the vertices.
		Geometry.TranslateVertsForScalingHex(meshVertices, scaling, yShift);
		return Geometry.CreateMesh();
	}
}
