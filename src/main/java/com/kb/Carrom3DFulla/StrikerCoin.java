package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

/**
 * The carrom striker, larger and heavier than the coins (mass Settings.strikerCoinMassRatio against
 * a coin's 1).
 * It lies on the board (y = 0) as a flat disc, or as a ball of the same radius when the board uses
 * spherical coins. friction is the speed it loses per frame; network play uses the fixed defaults
 * on both sides.
 */
public class StrikerCoin extends Coin
{
	public static float radius = 7.4f;
	public static float mass = Settings.DEF_strikerCoinMassRatio;
	public static float friction = Settings.DEF_strikerFric;
	/**
	 * The disc or sphere about the centre, with normals and texture coordinates in [0, 1].
	 */
	public static Mesh mesh = null;
	/**
	 * The mesh in a buffer object, or null when VBOs are off.
	 */
	public static VBOInfo vboInfo = null;
	
	static final float halfThickness = 1.6f;
	static boolean spherical = false;
	private static int meshSlices = 0;
	
	public StrikerCoin()
	{
		// Reads spherical as InitStatics last set it, so InitStatics must run first. A ball passes
		// its radius here where a disc passes halfThickness, matching the mesh.
		super(Coin.Type.Striker, spherical ? radius : halfThickness);
	}
	
	public static void InitStatics(boolean networkPlay, boolean useSphericalCoins)
	{
		mass = networkPlay ? Settings.DEF_strikerCoinMassRatio : Settings.strikerCoinMassRatio;
		friction = networkPlay ? Settings.DEF_strikerFric : Settings.strikerFric;
		// The mesh is rebuilt only when it is missing or the shape or slice count changed. vboInfo
		// is not remade here; InitVBOs builds it from the current mesh.
		if (mesh == null || spherical != useSphericalCoins || meshSlices != MeshSlices())
		{
			spherical = useSphericalCoins;
			meshSlices = MeshSlices();
			mesh = CreateMesh(radius, spherical ? radius : halfThickness, spherical);
		}
	}
	
	public static void InitVBOs(GL11 gl)
	{
		// With no mesh yet, vboInfo stays null.
		vboInfo = (mesh == null) ? null : VBOInfo.CreateVBOInfo(gl, mesh);
	}
	
	public static void UninitVBOs(GL11 gl)
	{
		if (vboInfo != null)
			vboInfo.UninitVBOs(gl);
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
