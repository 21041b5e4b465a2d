package com.kb.Carrom3DFulla;

/**
 * Placeholder: the marker's vertex tables are art that no file holds. Flat in the unit xz plane
 * at y = 0 (the caller scales it by dMrkrScale round the head spot), drawn with glDrawArrays:
 * vertices 0-5 a TRIANGLE_FAN square spot at the centre, 6-9 a TRIANGLE_FAN square behind it
 * (x from -1 to 0) on which the dmarker texture shows the D. No faces.
 */
final class DMarker extends Geometry
{
	public static Mesh CreateMesh()
	{
		// (x, z) pairs, each fan wound to face up
		float[] xz = new float[] {0f, 0f, -0.05f, 0.05f, 0.05f, 0.05f, 0.05f, -0.05f, -0.05f, -0.05f, -0.05f, 0.05f,
				0f, -1f, -1f, -1f, -1f, 1f, 0f, 1f};
		float[] v = new float[30], n = new float[30], t = new float[20];
		for (int i = 0; i < 10; i++)
		{
			v[3 * i] = xz[2 * i];
			v[(3 * i) + 2] = xz[(2 * i) + 1];
			n[(3 * i) + 1] = 1f;
			// The texture spans the spot's square, and on its own the D square.
			if (i < 6)
			{
				// 0.5 + 10·coord maps the spot's ±0.05 onto [0, 1].
				t[2 * i] = 0.5f + (xz[2 * i] * 10f);
				t[(2 * i) + 1] = 0.5f + (xz[(2 * i) + 1] * 10f);
			}
			else
			{
				// u = -x maps x from -1..0 to 1..0, and v = 0.5 + z/2 maps z from -1..1 to 0..1.
				t[2 * i] = -xz[2 * i];
				t[(2 * i) + 1] = 0.5f + (xz[(2 * i) + 1] / 2f);
			}
		}
		SetPlaceholderTables(v, n, t, null);
		return Geometry.CreateMesh();
	}
}
