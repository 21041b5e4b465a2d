package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

/**
 * A pool or snooker ball, resting on the cloth (y = 0). The constants are per frame: friction is
 * the speed a rolling ball loses, slipFric the speed a sliding one loses; the cue ball weighs
 * cuemass against mass 1 of the others. Network play uses the fixed defaults on both sides.
 */
public class PoolBall extends Coin
{
	public static float radius = 5.25f;
	/**
	 * Squared distance between two touching balls' centres.
	 */
	public static float dee2 = 4.0f * radius * radius;
	public static float mass = 1.0f;
	public static float cuemass = 1.0f;
	public static float friction = Settings.DEF_rollingFric;
	public static float slipFric = Settings.DEF_poolSlidingFric;
	/**
	 * A sphere of the ball's radius with normals; texture coordinates in [0, 1], which the boards
	 * scale into the ball atlas.
	 */
	public static Mesh mesh = null;
	/**
	 * The mesh in a buffer object, or null when VBOs are off.
	 */
	public static VBOInfo vboInfo = null;
	
	private static int meshSlices = 0;
	
	public PoolBall(Coin.Type type)
	{
		super(type, radius);
	}
	
	public static void InitStatics(boolean networkPlay)
	{
		mass = 1.0f;
		// Network games take the defaults so both sides compute the stroke with equal values.
		cuemass = networkPlay ? Settings.DEF_poolCueMassRatio : Settings.poolCueMassRatio;
		friction = networkPlay ? Settings.DEF_rollingFric : Settings.rollingFric;
		slipFric = networkPlay ? Settings.DEF_poolSlidingFric : Settings.poolSlidingFric;
		// Recomputed so it follows radius if that changed since class load.
		dee2 = 4.0f * radius * radius;
		// Rebuilt only when MeshSlices changes, so repeated calls reuse the sphere.
		if (mesh == null || meshSlices != MeshSlices())
		{
			meshSlices = MeshSlices();
			// An existing vboInfo still holds the old sphere, so InitVBOs must run again after
			// this.
			mesh = CreateMesh(radius, radius, true);
		}
	}
	
	public static void InitVBOs(GL11 gl)
	{
		vboInfo = (mesh == null) ? null : VBOInfo.CreateVBOInfo(gl, mesh);
	}
	
	public static void UninitVBOs(GL11 gl)
	{
		if (vboInfo != null)
			vboInfo.UninitVBOs(gl);
		// Cleared even when already null, so GetVBOInfo never hands out deleted buffers.
		vboInfo = null;
	}
	
	@Override
	public float GetRadius()
	{
		return radius;
	}
	
	@Override
	public float GetFriction()
	{
		return friction;
	}
	
	@Override
	Mesh GetMesh()
	{
		return mesh;
	}
	
	@Override
	VBOInfo GetVBOInfo()
	{
		return vboInfo;
	}
}
