package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixFTest
{
	// The ES2 projections must equal what the GLES1 path multiplies in, or picking (which reuses
	// the frustum's near-plane size) misses on ES2.
	@Test
	public void projectionsEqualTheGles1Ones()
	{
		float fov = 15, aspect = 1.6f, n = 5, f = 3000;
		// Half-width at the near plane, from the full fov: 5 × tan 15° ≈ 1.34.
		float s = n * (float) Math.tan(Math.toRadians(fov));
		float[] expected = new float[16];
		// The half-height is the half-width divided by aspect, so 1.34 / 1.6 ≈ 0.84.
		Matrix.frustumM(expected, 0, -s, s, -s / aspect, s / aspect, n, f);
		MatrixF out = new MatrixF();
		MatrixF.perspective(fov, aspect, n, f, out);
		assertArrayEquals(expected, out.f, 1e-5f);
		
		// An 800 × 480 screen, with near -5 and far 1.
		Matrix.orthoM(expected, 0, 0, 800, 0, 480, -5, 1);
		MatrixF.ortho(0, 800, 0, 480, -5, 1, out);
		assertArrayEquals(expected, out.f, 1e-6f);
	}
	
	// gluLookAt multiplies into mvMatrix in place (result == operand) and then translates, on top
	// of whatever the model-view already holds.
	@Test
	public void lookAtPostMultipliesTheModelView()
	{
		float[] expected = new float[16], look = new float[16];
		Matrix.setIdentityM(expected, 0);
		Matrix.scaleM(expected, 0, 2, 1, 0.5f);
		Matrix.translateM(expected, 0, 3, -4, 5);
		Matrix.setLookAtM(look, 0, 10, 20, 30, 1, 2, 3, 0, 1, 0);
		// multiplyMM's result must not overlap its operands, so the left operand is a clone.
		Matrix.multiplyMM(expected, 0, expected.clone(), 0, look, 0);
		
		// mvMatrix is static; the test builds its prior state in place.
		MatrixF.setIdentityM(Shaders.mvMatrix.f);
		MatrixF.scaleM(Shaders.mvMatrix.f, 2, 1, 0.5f);
		MatrixF.translateM(Shaders.mvMatrix.f, 3, -4, 5);
		Shaders.gluLookAt(10, 20, 30, 1, 2, 3, 0, 1, 0);
		assertArrayEquals(expected, Shaders.mvMatrix.f, 1e-4f);
	}
	
	// The normal matrix uploaded for game pieces is the inverse transpose of the model-view's 3x3.
	@Test
	public void normalMatrixIsTheInverseTransposeOfTheModelView()
	{
		float[] mv = Shaders.mvMatrix.f;
		Matrix.setRotateM(mv, 0, 30, 1, 2, 3);
		Matrix.scaleM(mv, 0, 2, 3, 0.5f);
		Matrix.translateM(mv, 0, 7, 8, 9);
		Shaders.SetGamePieceMatrixUniforms();
		float[] nm = Shaders.normalMatrix.f;
		// transpose(nm) * mv3 must be the identity
		for (int r = 0; r < 3; r++)
		{
			for (int c = 0; c < 3; c++)
			{
				float sum = 0;
				for (int k = 0; k < 3; k++)
				{
					// nm is a 3 × 3 array, while mv is 4 × 4 column-major, so mv[(c * 4) + k] is
					// row k of column c.
					sum += nm[(r * 3) + k] * mv[(c * 4) + k];
				}
				assertEquals((r == c) ? 1f : 0f, sum, 1e-5f);
			}
		}
	}
	
	@Test
	public void modelViewStackRestoresEachNestedLevel()
	{
		float[][] saved = new float[3][];
		MatrixF.setIdentityM(Shaders.mvMatrix.f);
		for (int i = 0; i < 3; i++)
		{
			// Each level is saved before the push that keeps it.
			saved[i] = Shaders.mvMatrix.f.clone();
			Shaders.pushModelView();
			MatrixF.translateM(Shaders.mvMatrix.f, i + 1, 0, 0);
		}
		// The pops run in reverse, so each one must restore the level saved just before its push.
		for (int i = 2; i >= 0; i--)
		{
			Shaders.popModelView();
			assertArrayEquals(saved[i], Shaders.mvMatrix.f, 0f);
		}
	}
}
