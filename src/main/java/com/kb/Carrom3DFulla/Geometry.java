package com.kb.Carrom3DFulla;

/**
 * A shared static staging area. A subclass fills these arrays and then calls CreateMesh.
 */
public class Geometry {
	public static int[] meshFaces = null;
	public static int[] meshVertices = null;
	public static int[] meshNormals = null;
	public static int[] meshTexCoords = null;
	public static int[] meshColors = null;
	public static Mesh CreateMesh() {
        return Mesh.Construct(Geometry.meshVertices, Geometry.meshNormals, Geometry.meshTexCoords, Geometry.meshColors, Geometry.meshFaces);
	}  
	
	/**
	 * Vertices are packed as x, y, z float bits. x values beyond ±100 are pushed outward by
	 * maxHalfHexWidth. z values beyond ±130 move by 2·halfHexDiff, and all other z values move by
	 * halfHexDiff away from 0.
	 */
	protected static void TranslateVertsForScalingHex(int[] meshVerts, float maxHalfHexWidth, float halfHexDiff) {
		for(int i=0; i<meshVerts.length; i+=3) {		
			
			float thisV = Float.intBitsToFloat(meshVerts[i]);
			if(thisV < -100.0f)
				thisV -= maxHalfHexWidth;
			else if(thisV > 100.0f)
				thisV += maxHalfHexWidth;
					
			meshVerts[i] = Float.floatToIntBits(thisV);
			
			thisV = Float.intBitsToFloat(meshVerts[i+2]);
			if(thisV < -130.0f)
				thisV -= 2.0f * halfHexDiff;
			else if(thisV < 0.0f)
				thisV -= halfHexDiff;
			else if(thisV > 130.0f)
				thisV += 2.0f * halfHexDiff;
			else
				thisV += halfHexDiff;					
			meshVerts[i+2] = Float.floatToIntBits(thisV);	
		}
	}
	
	/**
	 * The array length must be a multiple of 3. x values beyond ±100 are pushed outward by
	 * maxHalfWidth. Every z value moves by halfLengthDiff away from 0, and z = 0 counts as
	 * positive.
	 */
	protected static void TranslateVertsForScalingRegular(int[] meshVerts, float maxHalfWidth, float halfLengthDiff) {
		for(int i=0; i<meshVerts.length; i+=3) {		
			
			float thisV = Float.intBitsToFloat(meshVerts[i]);
			if(thisV < -100.0f)
				thisV -= maxHalfWidth;
			else if(thisV > 100.0f)
				thisV += maxHalfWidth;
					
			meshVerts[i] = Float.floatToIntBits(thisV);
			
			thisV = Float.intBitsToFloat(meshVerts[i+2]);
			if(thisV < 0.0f)
				thisV -= halfLengthDiff;
			else
				thisV += halfLengthDiff;								
			meshVerts[i+2] = Float.floatToIntBits(thisV);	
		}
	}

	/**
	 * For placeholder shapes: stores plain float tables (x, y, z vertices and normals, s, t
	 * texture coordinates, three indices a triangle, an even count) in the tables' own form.
	 */
	protected static void SetPlaceholderTables(float[] v, float[] n, float[] t, int[] indices)
	{
		meshVertices = new int[v.length];
		meshNormals = new int[n.length];
		meshTexCoords = new int[t.length];
		for (int i = 0; i < v.length; i++)
		{
			meshVertices[i] = Float.floatToIntBits(v[i]);
			meshNormals[i] = Float.floatToIntBits(n[i]);
		}
		for (int i = 0; i < t.length; i++)
		{
			meshTexCoords[i] = Float.floatToIntBits(t[i]);
		}
		meshFaces = null;
		if (indices != null)
		{
			meshFaces = new int[indices.length / 2];
			for (int i = 0; i < meshFaces.length; i++)
			{
				meshFaces[i] = indices[2 * i] | (indices[(2 * i) + 1] << 16);
			}
		}
	}
	
	/**
	 * x, z pairs of a rectangle (half sizes hx, hz) or of a hexagon with corners at z = ±hz and
	 * flat sides at x = ±hx, in the order that makes (centre, p[i], p[i + 1]) face up.
	 */
	protected static float[] PlaceholderOutline(float hx, float hz, boolean hex)
	{
		if (hex)
		{
			return new float[] {0f, hz, hx, hz / 2f, hx, -hz / 2f, 0f, -hz, -hx, -hz / 2f, -hx, hz / 2f};
		}
		return new float[] {-hx, hz, hx, hz, hx, -hz, -hx, -hz};
	}
	
	/**
	 * Placeholder for table art that no file holds: a flat prism from yBottom to yTop over a convex
	 * outline (x, z pairs from PlaceholderOutline). With inner null it is a solid slab; else a frame
	 * between the two outlines (same point count), walled on both sides. Each face is a quad with
	 * its own vertices and flat normal; texture coordinates map x and z across the outer outline.
	 */
	protected static void FillPlaceholderPrism(float[] outer, float[] inner, float yBottom, float yTop)
	{
		int n = outer.length / 2;
		float[][] quads = new float[(inner == null) ? ((n / 2) - 1 + n) : (3 * n)][];
		int q = 0;
		float su = 0f, sv = 0f;
		for (int i = 0; i < n; i++)
		{
			int j = (i + 1) % n;
			float xi = outer[2 * i], zi = outer[(2 * i) + 1], xj = outer[2 * j], zj = outer[(2 * j) + 1];
			su = Math.max(su, Math.abs(xi));
			sv = Math.max(sv, Math.abs(zi));
			quads[q++] = new float[] {xi, yTop, zi, xi, yBottom, zi, xj, yBottom, zj, xj, yTop, zj};
			if (inner != null)
			{
				float ui = inner[2 * i], wi = inner[(2 * i) + 1], uj = inner[2 * j], wj = inner[(2 * j) + 1];
				quads[q++] = new float[] {uj, yTop, wj, uj, yBottom, wj, ui, yBottom, wi, ui, yTop, wi};
				quads[q++] = new float[] {ui, yTop, wi, xi, yTop, zi, xj, yTop, zj, uj, yTop, wj};
			}
		}
		for (int k = 1; (inner == null) && (k + 2 < n); k += 2)
		{
			quads[q++] = new float[] {outer[0], yTop, outer[1], outer[2 * k], yTop, outer[(2 * k) + 1],
					outer[(2 * k) + 2], yTop, outer[(2 * k) + 3], outer[(2 * k) + 4], yTop, outer[(2 * k) + 5]};
		}
		float[] v = new float[q * 12], nm = new float[q * 12], t = new float[q * 8];
		int[] indices = new int[q * 6];
		for (q = 0; q < quads.length; q++)
		{
			float[] p = quads[q];
			Vector3f a = new Vector3f(p[0], p[1], p[2]);
			Vector3f normal = new Vector3f(p[3], p[4], p[5]).sub(a).Cross(new Vector3f(p[6], p[7], p[8]).sub(a)).Normalize();
			for (int c = 0; c < 4; c++)
			{
				System.arraycopy(p, 3 * c, v, (q * 12) + (3 * c), 3);
				nm[(q * 12) + (3 * c)] = normal.x;
				nm[(q * 12) + (3 * c) + 1] = normal.y;
				nm[(q * 12) + (3 * c) + 2] = normal.z;
				t[(q * 8) + (2 * c)] = 0.5f + (p[3 * c] / (2f * su));
				t[(q * 8) + (2 * c) + 1] = 0.5f + (p[(3 * c) + 2] / (2f * sv));
			}
			int b = q * 4;
			System.arraycopy(new int[] {b, b + 1, b + 2, b, b + 2, b + 3}, 0, indices, q * 6, 6);
		}
		SetPlaceholderTables(v, nm, t, indices);
	}
}
