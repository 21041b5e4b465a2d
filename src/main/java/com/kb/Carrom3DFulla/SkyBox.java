package com.kb.Carrom3DFulla;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The scenery round the board: a large box whose walls show the upper half of the scenery image
 * (Settings.eScenery) all round and whose floor, at groundZ, shows the lower half, turned by
 * Settings.sceneryRotn and tinted by Settings.ambLight. With it go the cube map that the balls
 * reflect and the light direction of the scenery, which places the pieces' shadows: squishMat0
 * flattens a shadow onto the board (y = 0) along the light, squishScaleX/Z stretch it.
 */
public class SkyBox
{
	/**
	 * Stays 0 while no cube map is loaded: when cube maps are unsupported, or after Cleanup.
	 */
	public static int cubeMapTextureID = 0;
	/**
	 * Height of the floor below the board; each board sets it.
	 */
	public static float groundZ = -100.0f;
	public static MatrixF squishMat0 = new MatrixF();
	public static float squishScaleX = 1.0f;
	public static float squishScaleZ = 1.0f;
	
	private static final float HALF_SIZE = 2000.0f;
	/**
	 * Shadows land at 0.1, just above the board at y = 0 rather than in it.
	 */
	private static final float SHADOW_PLANE_Y = 0.1f;
	/**
	 * Indexed by Settings.eScenery.ordinal(), as SCENERY_LIGHTS is, so both must follow the enum's
	 * order with one row per scenery.
	 */
	private static final int[] SCENERY_TEXTURES = {R.drawable.scene1_512, R.drawable.outdoor4, R.drawable.scenery_fancy2,
			R.drawable.scene_office};
	/**
	 * For each scenery: how far a shadow moves in x and in z per unit of height above the board,
	 * and its stretch in x and z.
	 */
	private static final float[][] SCENERY_LIGHTS = {{0.05f, 0.05f, 1.05f, 1.05f}, {0.45f, 0.25f, 1.3f, 1.15f},
			{0.15f, -0.1f, 1.1f, 1.05f}, {-0.1f, 0.2f, 1.05f, 1.15f}};
	/**
	 * Cube map faces in GL order (+x, -x, +y, -y, +z, -z): indoors and outdoors.
	 */
	private static final int[] CUBE_MAP_INDOOR = {R.raw.cubemap_side, R.raw.cubemap_side, R.raw.cubemap_up, R.raw.cubemap_dn,
			R.raw.cubemap_side, R.raw.cubemap_side};
	private static final int[] CUBE_MAP_OUTDOOR = {R.raw.cubemap_side2, R.raw.cubemap_side22, R.raw.cubemap_up2,
			R.raw.cubemap_dn2, R.raw.cubemap_side23, R.raw.cubemap_side22};
	
	/**
	 * [0] holds the scenery image and [1] the cube map; 0 marks an empty slot.
	 */
	private static int[] textureIDs = new int[2];
	private static Mesh mesh = null;
	/**
	 * The groundZ the current mesh was built for. Render rebuilds the mesh whenever groundZ moves.
	 */
	private static float meshGroundZ = 0.0f;
	
	/**
	 * Loads the current scenery and, where cube maps work, its reflection map. The box is drawn from
	 * client arrays, so supportsVBOs is not needed.
	 */
	public static void CreateTexture(GL10 gl, Context context, boolean supportsCubeMap, boolean supportsVBOs)
	{
		// Frees the previous scenery's textures first, so switching scenery doesn't leave them in
		// GL.
		Cleanup(gl);
		int scenery = Settings.eScenery.ordinal();
		// If the image can't be read, textureIDs[0] stays 0 and Render draws nothing.
		Texture2D.CreateTexture(gl, context, SCENERY_TEXTURES[scenery], textureIDs, 0);
		if (supportsCubeMap)
		{
			int[] faces = (Settings.eScenery == Settings.Scenery.Outdoor) ? CUBE_MAP_OUTDOOR : CUBE_MAP_INDOOR;
			int target = Settings.usingGLES2 ? GLES20.GL_TEXTURE_CUBE_MAP : GL11ExtensionPack.GL_TEXTURE_CUBE_MAP;
			if (Settings.usingGLES2)
				GLES20.glGenTextures(1, textureIDs, 1);
			else
				gl.glGenTextures(1, textureIDs, 1);
			cubeMapTextureID = textureIDs[1];
			BindAndFilter(gl, target, cubeMapTextureID);
			// Face i goes to POSITIVE_X + i, so the face arrays must keep GL's face order. A face
			// whose image fails to load gets no image.
			for (int i = 0; i < 6; i++)
			{
				Bitmap bmp = Texture2D.LoadBitmap(context, faces[i]);
				if (bmp != null)
				{
					// The cube map face enums in GL11ExtensionPack have the same values as those
					// in GLES20, so this call serves both APIs.
					GLUtils.texImage2D(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bmp, 0);
					bmp.recycle();
				}
			}
		}
		// Only the stretch is stored here. Render recomputes the direction every frame, because
		// sceneryRotn can change in between.
		squishScaleX = SCENERY_LIGHTS[scenery][2];
		squishScaleZ = SCENERY_LIGHTS[scenery][3];
		UpdateSquish();
	}
	
	private static void BindAndFilter(GL10 gl, int target, int id)
	{
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(target, id);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		}
		else
		{
			gl.glBindTexture(target, id);
			gl.glTexParameterx(target, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(target, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
	}
	
	/**
	 * The scenery's light direction turned with the scenery: x' = x + dx (y - plane), y' = plane,
	 * z' = z + dz (y - plane).
	 */
	private static void UpdateSquish()
	{
		float[] light = SCENERY_LIGHTS[Settings.eScenery.ordinal()];
		float a = Utils.DegToRad(Settings.sceneryRotn), c = Utils.cosf(a), s = Utils.sinf(a);
		// The light turns with the box. At 90 degrees, {0.45, 0.25} becomes dx = 0.25, dz = -0.45.
		float dx = (light[0] * c) + (light[1] * s), dz = (light[1] * c) - (light[0] * s);
		// Column-major, as the formula above requires: m[4..6] multiply y and m[12..14] translate.
		// With {0.45, 0.25} at rotation 0, a point 10.1 high moves 4.5 in x and 2.5 in z and lands
		// at y = 0.1.
		float[] m = squishMat0.f;
		MatrixF.setIdentityM(m);
		m[4] = dx;
		m[5] = 0.0f;
		m[6] = dz;
		m[12] = -dx * SHADOW_PLANE_Y;
		m[13] = SHADOW_PLANE_Y;
		m[14] = -dz * SHADOW_PLANE_Y;
	}
	
	/**
	 * Four walls, the floor and the ceiling of the box, each facing inward.
	 */
	private static Mesh CreateMesh()
	{
		float h = HALF_SIZE, top = groundZ + (2.0f * h);
		// Six quads, each with 4 corners of 3 coordinates and 2 texture coordinates, and two
		// triangles of 3 indices.
		float[] v = new float[6 * 12], t = new float[6 * 8];
		short[] faces = new short[6 * 6];
		for (int k = 0; k < 4; k++)
		{
			// the wall at z = -h, facing +z, turned by k quarters; s runs on round the walls
			float c = Utils.cosf(k * Utils.PI / 2.0f), s = Utils.sinf(k * Utils.PI / 2.0f);
			// For k = 0 the corners are (-h, -h) and (h, -h); each step of k turns them a quarter
			// about y.
			float ax = (-h * c) + (h * s), az = (-h * s) - (h * c), bx = (h * c) + (h * s), bz = (h * s) - (h * c);
			System.arraycopy(new float[] {ax, top, az, ax, groundZ, az, bx, groundZ, bz, bx, top, bz}, 0, v, k * 12, 12);
			float s0 = k / 4.0f, s1 = (k + 1) / 4.0f;
			// Walls take the image's upper half (t 0 to 0.5), each wall a quarter of its width.
			System.arraycopy(new float[] {s0, 0.0f, s0, 0.5f, s1, 0.5f, s1, 0.0f}, 0, t, k * 8, 8);
		}
		System.arraycopy(new float[] {-h, groundZ, -h, -h, groundZ, h, h, groundZ, h, h, groundZ, -h}, 0, v, 48, 12);
		System.arraycopy(new float[] {0.0f, 0.5f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f}, 0, t, 32, 8);
		System.arraycopy(new float[] {-h, top, -h, h, top, -h, h, top, h, -h, top, h}, 0, v, 60, 12);
		// All four corners sit on t = 0, so the ceiling shows the image's top row stretched across
		// it.
		System.arraycopy(new float[] {0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f}, 0, t, 40, 8);
		for (int q = 0; q < 6; q++)
		{
			short b = (short) (q * 4);
			// Each quad splits into b, b+1, b+2 and b, b+2, b+3; the corner order sets which way
			// the face points.
			System.arraycopy(new short[] {b, (short) (b + 1), (short) (b + 2), b, (short) (b + 2), (short) (b + 3)}, 0, faces, q * 6, 6);
		}
		// No normals or colours are given, so the box is drawn unlit.
		return Mesh.Construct(v, null, t, null, faces);
	}
	
	/**
	 * Drawn first in a frame, unlit and without writing depth.
	 */
	public static void Render(GL10 gl)
	{
		if (textureIDs[0] == 0)
			return;
		if (mesh == null || meshGroundZ != groundZ)
		{
			meshGroundZ = groundZ;
			mesh = CreateMesh();
		}
		UpdateSquish();
		float[] tint = Settings.ambLight;
		// Twice the ambient light, capped at 1: ambient 0.3 gives 0.6, and 0.7 gives 1.0.
		float r = Math.min(1.0f, 2.0f * tint[0]), g = Math.min(1.0f, 2.0f * tint[1]), b = Math.min(1.0f, 2.0f * tint[2]);
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
			// With depth writes off, everything drawn after the box lands in front of it.
			GLES20.glDepthMask(false);
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, r, g, b, 1.0f);
			Shaders.pushModelView();
			Matrix.rotateM(Shaders.mvMatrix.f, 0, Settings.sceneryRotn, 0, 1, 0);
			Shaders.SetSceneMatrixUniforms();
			// Unbinds buffer objects so the pointers below are read as client arrays, not as
			// offsets into a VBO left bound.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
			Shaders.popModelView();
			// After the pop the uniforms are sent again, so later drawing doesn't inherit the
			// scenery rotation.
			Shaders.SetSceneMatrixUniforms();
			// Back to white, or the tint would colour whatever is drawn next.
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glDepthMask(true);
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
			gl.glDepthMask(false);
			gl.glColor4f(r, g, b, 1.0f);
			// Clears any texture matrix left by other drawing, which would shift the scenery
			// image; the mode then returns to MODELVIEW.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glRotatef(Settings.sceneryRotn, 0, 1, 0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
			gl.glPopMatrix();
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glDepthMask(true);
		}
	}
	
	public static void Cleanup(GL10 gl)
	{
		for (int i = 0; i < textureIDs.length; i++)
		{
			if (textureIDs[i] != 0)
			{
				if (Settings.usingGLES2)
					GLES20.glDeleteTextures(1, textureIDs, i);
				else
					gl.glDeleteTextures(1, textureIDs, i);
				// Zeroed so Render draws nothing and a second Cleanup deletes nothing twice.
				textureIDs[i] = 0;
			}
		}
		cubeMapTextureID = 0;
	}
}
