package com.kb.Carrom3DFulla;

/**
 * Placeholder: the pointer's vertex tables are art that no file holds. A small arrow 20 high
 * pointing down at the origin (the caller places it over the called pocket or ball), made of two
 * flat arrows crossed in the xy and zy planes so it shows from any side with culling off.
 */
final class PoolPocketPointer extends Geometry
{
	public static Mesh CreateMesh()
	{
		// tip, head corners, then the shaft: (across, y) pairs
		float[] arrow = new float[] {0f, 0f, 4f, 8f, -4f, 8f, -1.5f, 8f, 1.5f, 8f, 1.5f, 20f, -1.5f, 20f};
		float[] v = new float[42], n = new float[42], t = new float[28];
		int[] indices = new int[18];
		for (int p = 0; p < 2; p++)
		{
			for (int i = 0; i < 7; i++)
			{
				int k = (p * 7) + i;
				// The across value goes to x for p = 0 and to z for p = 1, as 2 * p picks offset 0
				// or 2 in the vertex.
				v[(3 * k) + (2 * p)] = arrow[2 * i];
				v[(3 * k) + 1] = arrow[(2 * i) + 1];
				// The normals follow the winding: +z for the xy arrow, -x for the zy one.
				n[(3 * k) + 2 - (2 * p)] = (p == 0) ? 1f : -1f;
				// Maps across -4..4 to s 0..1 and y 0..20 to t 0..1.
				t[2 * k] = (arrow[2 * i] + 4f) / 8f;
				t[(2 * k) + 1] = arrow[(2 * i) + 1] / 20f;
			}
			int b = p * 7;
			// Three triangles per arrow: the head, then the shaft as two.
			System.arraycopy(new int[] {b, b + 1, b + 2, b + 3, b + 4, b + 5, b + 3, b + 5, b + 6}, 0, indices, p * 9, 9);
		}
		SetPlaceholderTables(v, n, t, indices);
		return Geometry.CreateMesh();
	}
}
