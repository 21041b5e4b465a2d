/*
 * Float math helpers: degree and radian conversion constants, precomputed sines and cosines of 30
 * and 60 degrees, float wrappers over java.lang.Math, and an approximate square root. The cos30 to
 * sin60 fields call DegToRad and cosf while the class initializes, which works because PIBy180 is
 * a compile-time constant.
 */
package com.kb.Carrom3DFulla;

public class Utils
{
	public static final float PI = 3.141592653589793f;
	public static final float PI_2 = PI * 2f;
	public static final float PIBy180 = 0.017453292f;
	public static final float _180ByPI = 57.29578f;
	public static final float cos30 = cosf(DegToRad(30f));
	public static final float sin30 = sinf(DegToRad(30f));
	public static final float cos60 = cosf(DegToRad(60f));
	public static final float sin60 = sinf(DegToRad(60f));
	public static boolean useFixedPointSqrt = false;
	
	public static float DegToRad(float fDeg)
	{
		return PIBy180 * fDeg;
	}
	
	public static float RadToDeg(float fRad)
	{
		return _180ByPI * fRad;
	}
	
	public static float cosf(float fInRadians)
	{
		return (float)Math.cos(fInRadians);
	}
	
	/**
	 * The argument is a cosine in [-1, 1], not an angle, and the result is in radians; Math.acos
	 * returns NaN outside that range.
	 */
	public static float acosf(float fInRadians)
	{
		return (float)Math.acos(fInRadians);
	}
	
	public static float sinf(float fInRadians)
	{
		return (float)Math.sin(fInRadians);
	}
	
	public static float asinf(float fInRadians)
	{
		return (float)Math.asin(fInRadians);
	}
	
	public static float tanf(float fInRadians)
	{
		return (float)Math.tan(fInRadians);
	}
	
	public static float atanf(float fInRadians)
	{
		return (float)Math.atan(fInRadians);
	}
	
	// Approximate square root as the reciprocal of the fast inverse square root
	public static float FastSqrt2(float f)
	{
		float xhalf = 0.5f * f;
		int i = Float.floatToIntBits(f);
		// Halving the float's bit pattern roughly halves its exponent, and subtracting it from the
		// constant gives a first estimate of 1/sqrt(f).
		i = 0x5f3759df - (i >> 1);
		f = Float.intBitsToFloat(i);
		// One Newton step refines the estimate; for f = 4 this gives about 0.499, and the
		// reciprocal below gives about 2.004.
		f *= (1.5f - xhalf * f * f);
		
		f = 1.0f / f;
		
		return f;
	}
	
	public static float sqrtf(float f)
	{
		return (float) Math.sqrt(f);
	}
}
