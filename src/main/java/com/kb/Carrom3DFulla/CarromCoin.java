package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

/**
 * A carrom coin: a white or black one (Coin.Type.CarromWhite, CarromBlack) or the queen.
 * It lies on the board (y = 0) as a flat disc, or as a ball of the same radius when the board uses
 * spherical coins. friction is the speed it loses per frame; network play uses the fixed defaults
 * on both sides.
 */
public class CarromCoin extends Coin
{
	public static float radius = 5.6f;
	/**
	 * Squared distance between two touching coins' centres.
	 */
	public static float dee2 = 4.0f * radius * radius;
	public static float mass = 1.0f;
	public static float friction = Settings.DEF_coinFric;
	/**
	 * The disc or sphere about the centre, with normals and texture coordinates in [0, 1].
	 */
	public static Mesh mesh = null;
	/**
	 * The mesh in a buffer object, or null when VBOs are off.
	 */
	public static VBOInfo vboInfo = null;
	
	static final float halfThickness = 1.4f;
	static boolean spherical = false;
	private static int meshSlices = 0;
	
	public CarromCoin(Coin.Type type)
	{
		// Reads the static spherical, so InitStatics must run before coins are made; each coin
		// keeps the centre height it gets here.
		super(type, spherical ? radius : halfThickness);
	}
	
	public static void InitStatics(boolean networkPlay, boolean useSphericalCoins)
	{
		mass = 1.0f;
		// Network play ignores the user's friction setting, so both sides use the same default.
		friction = networkPlay ? Settings.DEF_coinFric : Settings.coinFric;
		dee2 = 4.0f * radius * radius;
		// Rebuilds only when the shape or mesh complexity changed; InitVBOs must then run again,
		// since vboInfo was built from the old mesh.
		if (mesh == null || spherical != useSphericalCoins || meshSlices != MeshSlices())
		{
			spherical = useSphericalCoins;
			meshSlices = MeshSlices();
			mesh = CreateMesh(radius, spherical ? radius : halfThickness, spherical);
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
