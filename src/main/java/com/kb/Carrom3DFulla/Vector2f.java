/*
 * Mutable 2D float vector. Operations come in three forms: some return a new vector, some write
 * into a caller-supplied output and return it, and some change this vector in place. The plain
 * normalizing and unit methods use the exact square root and guard against zero length. The Fast
 * variants use the private InvSqrt approximation and have no guard. Angles are in radians, and a
 * positive angle turns +x toward +y.
 */
package com.kb.Carrom3DFulla;

public class Vector2f
{
	public float x, y;
	
	public Vector2f()
	{
		x = y = 0f;
	}
	
	public Vector2f(Vector2f v)
	{
		x = v.x;
		y = v.y;
	}
	
	public Vector2f(float xx, float yy)
	{
		x = xx;
		y = yy;
	}
	
	public void Clear()
	{
		x = y = 0f;
	}
	
	public Vector2f Clone()
	{
		return new Vector2f(x, y);
	}
	
	public void CopyOf(Vector2f v)
	{
		x = v.x;
		y = v.y;
	}
	
	public float Dot(Vector2f v)
	{
		return (x * v.x) + (y * v.y);
	}
	
	/**
	 * The sign is y*v.x - x*v.y, so (1,0) crossed with (0,1) gives -1.
	 */
	public float Cross(Vector2f v)
	{
		return (y * v.x) - (x * v.y);
	}
	
	public Vector2f sub(Vector2f v)
	{
		return new Vector2f(x - v.x, y - v.y);
	}
	
	public Vector2f sub(Vector2f v, Vector2f output)
	{
		output.x = x - v.x;
		output.y = y - v.y;
		return output;
	}
	
	public Vector2f add(Vector2f v)
	{
		return new Vector2f(x + v.x, y + v.y);
	}
	
	public Vector2f add(Vector2f v, Vector2f output)
	{
		output.x = x + v.x;
		output.y = y + v.y;
		return output;
	}
	
	public Vector2f mul(float factor)
	{
		return new Vector2f(x * factor, y * factor);
	}
	
	public Vector2f mul(float factor, Vector2f output)
	{
		output.x = x * factor;
		output.y = y * factor;
		return output;
	}
	
	public Vector2f div(float factor)
	{
		return new Vector2f(x / factor, y / factor);
	}
	
	public Vector2f div(float factor, Vector2f output)
	{
		output.x = x / factor;
		output.y = y / factor;
		return output;
	}
	
	public void subInPlace(Vector2f v)
	{
		x -= v.x;
		y -= v.y;
	}
	
	public void addInPlace(Vector2f v)
	{
		x += v.x;
		y += v.y;
	}
	
	public void mulInPlace(float factor)
	{
		x *= factor;
		y *= factor;
	}
	
	public void divInPlace(float factor)
	{
		x /= factor;
		y /= factor;
	}
	
	/**
	 * Compares exactly with ==, so 0 equals -0 and a NaN component never compares equal.
	 */
	public boolean Equals(Vector2f v)
	{
		return ((x == v.x) && (y == v.y));
	}
	
	public Vector2f Normalize()
	{
		float l;
		l = (x * x) + (y * y);
		// A zero vector is left unchanged rather than divided by zero.
		if (l > 0)
		{
			l = 1f / Utils.sqrtf(l);
			x *= l;
			y *= l;
		}
		return this;
	}
	
	public void FastNormalize()
	{
		float l;
		// The result is within roughly 0.2% of unit length.
		l = InvSqrt((x * x) + (y * y));
		x *= l;
		y *= l;
	}
	
	public float Length2()
	{
		return (x * x) + (y * y);
	}
	
	public float Length()
	{
		return Utils.sqrtf(Length2());
	}
	
	public boolean IsZeroVector()
	{
		return Length2() == 0f;
	}
	
	public Vector2f UnitNormal()
	{
		float l;
		Vector2f vR;
		l = Utils.sqrtf((x * x) + (y * y));
		if (l > 0)
		{
			// Turns the vector a quarter turn toward +y and scales it to length 1; (3,4) becomes
			// (-0.8, 0.6).
			vR = new Vector2f(-y / l, x / l);
		}
		else
		{
			vR = new Vector2f();
		}
		return vR;
	}
	
	/**
	 * When the length is zero, outVec is left as it was, unlike UnitVector(outVec), which zeroes
	 * it.
	 */
	public void UnitNormal(Vector2f outVec)
	{
		float l;
		l = Utils.sqrtf((x * x) + (y * y));
		if (l > 0)
		{
			outVec.x = -y / l;
			outVec.y = x / l;
		}
	}
	
	public Vector2f FastUnitNormal()
	{
		float l;
		l = InvSqrt((x * x) + (y * y));
		return new Vector2f(-y * l, x * l);
	}
	
	public Vector2f UnitVector()
	{
		float l;
		Vector2f vR;
		l = Utils.sqrtf((x * x) + (y * y));
		if (l > 0)
		{
			vR = new Vector2f(x / l, y / l);
		}
		else
		{
			vR = new Vector2f();
		}
		return vR;
	}
	
	public Vector2f UnitVector(Vector2f outVec)
	{
		float l;
		l = Utils.sqrtf((x * x) + (y * y));
		if (l > 0)
		{
			outVec.x = x / l;
			outVec.y = y / l;
		}
		else
		{
			outVec.SetZeroVector();
		}
		return outVec;
	}
	
	public Vector2f FastUnitVector()
	{
		float l;
		l = InvSqrt((x * x) + (y * y));
		return new Vector2f(x * l, y * l);
	}
	
	public void SetZeroVector()
	{
		x = y = 0f;
	}
	
	/**
	 * For example, (1,0) rotated by PI/2 gives about (0,1).
	 */
	public Vector2f Rotate2D(float ang)
	{
		Vector2f vR;
		float xrot, yrot, sa, ca;
		sa = Utils.sinf(ang);
		ca = Utils.cosf(ang);
		xrot = (x * ca) - (y * sa);
		yrot = (x * sa) + (y * ca);
		vR = new Vector2f(xrot, yrot);
		return vR;
	}
	
	public Vector2f Rotate2DInPlace(float ang)
	{
		float xrot, yrot, sa, ca;
		sa = Utils.sinf(ang);
		ca = Utils.cosf(ang);
		xrot = (x * ca) - (y * sa);
		yrot = (x * sa) + (y * ca);
		x = xrot;
		y = yrot;
		return this;
	}
	
	public Vector2f Translate2DInPlace(float x1, float y1)
	{
		x += x1;
		y += y1;
		return this;
	}
	
	/**
	 * Shortens the vector by factor units and keeps its direction. For (3,4) with factor 1, l is
	 * 0.2 and the result is (2.4, 3.2), which has length 4. A factor larger than the length
	 * reverses the direction.
	 */
	public void Shrink(float factor)
	{
		float l;
		l = factor / Utils.sqrtf((x * x) + (y * y));
		x -= x * l;
		y -= y * l;
	}
	
	/**
	 * The caller passes the current length, so no square root is taken.
	 */
	public void Shrink(float factor, float len)
	{
		float l;
		l = factor / len;
		x -= x * l;
		y -= y * l;
	}
	
	public void FastShrink(float factor)
	{
		float l;
		l = InvSqrt((x * x) + (y * y));
		x -= x * factor * l;
		y -= y * factor * l;
	}
	
	// Fast inverse square root approximation (one Newton iteration)
	private float InvSqrt(float f)
	{
		float xhalf = 0.5f * f;
		int i = Float.floatToIntBits(f);
		i = 0x5f3759df - (i >> 1);
		f = Float.intBitsToFloat(i);
		f *= (1.5f - (xhalf * f * f));
		return f;
	}
}
