package com.kb.Carrom3DFulla;

/**
 * A 4x4 float matrix in OpenGL's column-major order (element [row r, column c] is f[c * 4 + r]), so
 * f can go straight to android.opengl.Matrix and glUniformMatrix4fv. The static helpers work on the
 * bare arrays and mirror the GLES1 matrix calls of the fixed-function path.
 */
public class MatrixF
{
	public float[] f = new float[16];
	
	// Projections made in onSurfaceChanged and copied into Shaders.pMatrix while drawing
	public static MatrixF orthoMatrix = new MatrixF();
	public static MatrixF perspectiveMatrix = new MatrixF();
	
	/**
	 * One scratch array lets multiplyMM write into lhs or rhs without allocating per call.
	 */
	private static final float[] tmp = new float[16];
	
	public MatrixF()
	{
		setIdentityM(f);
	}
	
	public static void setIdentityM(float[] m)
	{
		for (int i = 0; i < 16; i++)
		{
			// Indices 0, 5, 10 and 15 form the diagonal in both row- and column-major order.
			m[i] = ((i % 5) == 0) ? 1f : 0f;
		}
	}
	
	/**
	 * m = m * T(x, y, z), as glTranslatef does to the current matrix.
	 */
	public static void translateM(float[] m, float x, float y, float z)
	{
		for (int i = 0; i < 4; i++)
		{
			// Only the last column changes, gaining x, y, z times the first three columns;
			// identity translated by (1, 2, 3) gets f[12..14] = 1, 2, 3.
			m[12 + i] += (m[i] * x) + (m[4 + i] * y) + (m[8 + i] * z);
		}
	}
	
	/**
	 * m = m * S(x, y, z), as glScalef does.
	 */
	public static void scaleM(float[] m, float x, float y, float z)
	{
		for (int i = 0; i < 4; i++)
		{
			m[i] *= x;
			m[4 + i] *= y;
			m[8 + i] *= z;
		}
	}
	
	/**
	 * res = lhs * rhs; res may be lhs or rhs. Uses a shared scratch array, so GL thread only.
	 */
	public static void multiplyMM(float[] res, float[] lhs, float[] rhs)
	{
		for (int c = 0; c < 4; c++)
		{
			for (int r = 0; r < 4; r++)
			{
				// Element (r, c) is row r of lhs dotted with column c of rhs.
				tmp[(c * 4) + r] = (lhs[r] * rhs[c * 4]) + (lhs[4 + r] * rhs[(c * 4) + 1])
						+ (lhs[8 + r] * rhs[(c * 4) + 2]) + (lhs[12 + r] * rhs[(c * 4) + 3]);
			}
		}
		// The result is built in tmp first, so res aliasing an input cannot corrupt the sums still
		// being read.
		System.arraycopy(tmp, 0, res, 0, 16);
	}
	
	/**
	 * out = upper 3x3 of m times v (v's first three entries; a fourth is ignored).
	 */
	public static void multiplyVec3(float[] out, float[] m, float[] v)
	{
		// Copied first so out may be v itself, as RotateBuffer passes it.
		float x = v[0], y = v[1], z = v[2];
		for (int r = 0; r < 3; r++)
		{
			out[r] = (m[r] * x) + (m[4 + r] * y) + (m[8 + r] * z);
		}
	}
	
	/**
	 * The matrix glOrthof(l, r, b, t, n, fa) multiplies in.
	 */
	public static void ortho(float l, float r, float b, float t, float n, float fa, MatrixF out)
	{
		float[] m = out.f;
		setIdentityM(m);
		// E.g. l = 0, r = 480 gives m[0] = 2 / 480 and m[12] = -1, mapping x 0 to -1 and 480 to 1.
		m[0] = 2f / (r - l);
		m[5] = 2f / (t - b);
		m[10] = -2f / (fa - n);
		m[12] = -(r + l) / (r - l);
		m[13] = -(t + b) / (t - b);
		m[14] = -(fa + n) / (fa - n);
	}
	
	/**
	 * The matrix of the GLES1 path's glFrustumf(-s, s, -s / aspect, s / aspect, zNear, zFar) with
	 * s = zNear * tan(fov degrees), the same near-plane size that picking uses.
	 */
	public static void perspective(float fov, float aspect, float zNear, float zFar, MatrixF out)
	{
		float[] m = out.f;
		// fov is in degrees and used whole, not halved, so s is the near plane's half-width; fov
		// 45 and zNear 1 give s = 1.
		float s = zNear * Utils.tanf(fov * (float) Math.PI / 180.0f);
		for (int i = 0; i < 16; i++)
		{
			m[i] = 0f;
		}
		// The frustum is symmetric, so the (r + l) and (t + b) terms are zero.
		m[0] = zNear / s;
		// The near plane spans ±s across and ±s / aspect up.
		m[5] = zNear * aspect / s;
		m[10] = -(zFar + zNear) / (zFar - zNear);
		// Copies -z into w for the perspective divide.
		m[11] = -1f;
		m[14] = -2f * zFar * zNear / (zFar - zNear);
	}
	
	/**
	 * out = inverse of the upper 3x3 of m, column-major. A singular 3x3 leaves out unchanged.
	 */
	public static void toInverseMat3(MatrixF mat, Matrix3F out)
	{
		float[] m = mat.f, d = out.f;
		float a00 = m[0], a01 = m[1], a02 = m[2];
		float a10 = m[4], a11 = m[5], a12 = m[6];
		float a20 = m[8], a21 = m[9], a22 = m[10];
		float b01 = (a22 * a11) - (a12 * a21);
		float b11 = (-a22 * a10) + (a12 * a20);
		float b21 = (a21 * a10) - (a11 * a20);
		// Expanded along the first column, reusing the cofactors that become d[0], d[3] and d[6].
		float det = (a00 * b01) + (a01 * b11) + (a02 * b21);
		if (det == 0f)
		{
			return;
		}
		float id = 1f / det;
		d[0] = b01 * id;
		d[1] = ((-a22 * a01) + (a02 * a21)) * id;
		d[2] = ((a12 * a01) - (a02 * a11)) * id;
		d[3] = b11 * id;
		d[4] = ((a22 * a00) - (a02 * a20)) * id;
		d[5] = ((-a12 * a00) + (a02 * a10)) * id;
		d[6] = b21 * id;
		d[7] = ((-a21 * a00) + (a01 * a20)) * id;
		d[8] = ((a11 * a00) - (a01 * a10)) * id;
	}
}
