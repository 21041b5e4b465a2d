package com.kb.Carrom3DFulla;

/**
 * A 3x3 float matrix in column-major order, such as the normal matrix for glUniformMatrix3fv.
 */
public class Matrix3F
{
	public float[] f = new float[9];
	
	public Matrix3F()
	{
	}
	
	/**
	 * Transposes m in place by swapping the three pairs off the diagonal.
	 */
	public static void transposeM(float[] m)
	{
		float t;
		t = m[1]; m[1] = m[3]; m[3] = t;
		t = m[2]; m[2] = m[6]; m[6] = t;
		t = m[5]; m[5] = m[7]; m[7] = t;
	}
}
