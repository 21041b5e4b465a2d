package com.kb.Carrom3DFulla;

/**
 * The three-dimensional partner of Vector2f. The overloads without an output argument allocate a
 * new vector. The two-argument forms take the output FIRST: a.op(out, b) sets out = a op b and
 * returns out; out may be a or b.
 */
public class Vector3f
{
	public float x, y, z;
	
	public Vector3f()
	{
		x = y = z = 0f;
	}
	
	public Vector3f(float xx, float yy, float zz)
	{
		x = xx;
		y = yy;
		z = zz;
	}
	
	public void set(float xx, float yy, float zz)
	{
		x = xx;
		y = yy;
		z = zz;
	}
	
	public void clear()
	{
		x = y = z = 0f;
	}
	
	public void CopyOf(Vector3f v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}
	
	public float Dot(Vector3f v)
	{
		return (x * v.x) + (y * v.y) + (z * v.z);
	}
	
	public float Length2()
	{
		return (x * x) + (y * y) + (z * z);
	}
	
	public float Length()
	{
		return Utils.sqrtf(Length2());
	}
	
	/**
	 * The length of a vector given by its parts, without making one.
	 */
	public static float Length(float x, float y, float z)
	{
		return Utils.sqrtf((x * x) + (y * y) + (z * z));
	}
	
	public Vector3f sub(Vector3f v)
	{
		return new Vector3f(x - v.x, y - v.y, z - v.z);
	}
	
	/**
	 * All three differences are read before output is set, so output may be this or v.
	 */
	public Vector3f sub(Vector3f output, Vector3f v)
	{
		output.set(x - v.x, y - v.y, z - v.z);
		return output;
	}
	
	public Vector3f add(Vector3f output, Vector3f v)
	{
		output.set(x + v.x, y + v.y, z + v.z);
		return output;
	}
	
	public Vector3f mul(Vector3f output, float factor)
	{
		output.set(x * factor, y * factor, z * factor);
		return output;
	}
	
	/**
	 * Right-handed: this x v.
	 */
	public Vector3f Cross(Vector3f v)
	{
		return Cross(new Vector3f(), v);
	}
	
	public Vector3f Cross(Vector3f output, Vector3f v)
	{
		// Every component is computed before any write, so output may alias either operand.
		// Example: (1,0,0) x (0,1,0) = (0,0,1).
		output.set((y * v.z) - (z * v.y), (z * v.x) - (x * v.z), (x * v.y) - (y * v.x));
		return output;
	}
	
	/**
	 * In place; a zero vector is left unchanged instead of becoming NaN.
	 */
	public Vector3f Normalize()
	{
		// For example, (3, 0, 4) becomes (0.6, 0, 0.8).
		float l = Length2();
		if (l > 0)
		{
			mulInPlace(1f / Utils.sqrtf(l));
		}
		return this;
	}
	
	public void NormalizeInPlace()
	{
		Normalize();
	}
	
	public Vector3f mulInPlace(float factor)
	{
		x *= factor;
		y *= factor;
		z *= factor;
		return this;
	}
	
	public Vector3f addInPlace(Vector3f v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}
	
	public Vector3f subInPlace(Vector3f v)
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}
}
