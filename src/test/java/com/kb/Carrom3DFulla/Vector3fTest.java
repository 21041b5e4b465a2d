package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Vector3fTest
{
	private static void assertVec(float x, float y, float z, Vector3f v)
	{
		assertEquals(x, v.x, 1e-6f);
		assertEquals(y, v.y, 1e-6f);
		assertEquals(z, v.z, 1e-6f);
	}
	
	// The callers write a.op(out, b): the output comes first and gets a op b, in that order.
	@Test
	public void twoArgumentFormsTakeTheOutputFirst()
	{
		Vector3f a = new Vector3f(1, 2, 3), b = new Vector3f(4, 6, 8), out = new Vector3f();
		// a − b = (1−4, 2−6, 3−8) = (−3, −4, −5), and the call returns out itself.
		assertSame(out, a.sub(out, b));
		assertVec(-3, -4, -5, out);
		a.add(out, b);
		assertVec(5, 8, 11, out);
		a.mul(out, 2);
		assertVec(2, 4, 6, out);
		// right-handed, and the output may be the vector itself
		Vector3f x = new Vector3f(1, 0, 0);
		// x × y must give z even when the output is x.
		x.Cross(x, new Vector3f(0, 1, 0));
		assertVec(0, 0, 1, x);
	}
}
