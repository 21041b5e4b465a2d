/*
 * Builds, caches and draws the pedestal's textured mesh, through GLES20 or the GLES1 interface
 * depending on Settings.usingGLES2. CreateTexture must run first, because Render draws nothing
 * while the texture id is 0. Cleanup deletes the texture and zeroes the id, and CreateTexture
 * calls it first, so creating the texture again does not leave the old one allocated. The mesh is
 * built the first time Render runs, and is built again whenever SkyBox.groundZ no longer matches
 * the height it was built for.
 */
package com.kb.Carrom3DFulla;

import android.content.Context;
import android.opengl.GLES20;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

/**
 * The stand under a carrom or crokinole board (the boards with useDefaultPedestal): a square
 * column from the floor (SkyBox.groundZ) up to just below the board, textured with pedestal.
 */
public class Pedestal
{
	private static final float HALF_WIDTH = 50.0f;
	private static final float TOP_Y = -8.0f;
	
	private static int[] textureIDs = new int[1];
	private static Mesh mesh = null;
	private static float meshGroundZ = 0.0f;
	
	public static void CreateTexture(GL10 gl, Context context)
	{
		Cleanup(gl);
		Texture2D.CreateTexture(gl, context, R.drawable.pedestal, textureIDs, 0);
	}
	
	/**
	 * Drawn unlit with the scenery, before the board.
	 */
	public static void Render(GL10 gl)
	{
		if (textureIDs[0] == 0)
			return;
		// meshGroundZ holds the floor height of the current mesh, so a new SkyBox.groundZ rebuilds
		// the prism from the new floor up to TOP_Y.
		if (mesh == null || meshGroundZ != SkyBox.groundZ)
		{
			meshGroundZ = SkyBox.groundZ;
			Geometry.FillPlaceholderPrism(Geometry.PlaceholderOutline(HALF_WIDTH, HALF_WIDTH, false), null, meshGroundZ, TOP_Y);
			mesh = Geometry.CreateMesh();
		}
		if (Settings.usingGLES2)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
			// Unbinding both buffers makes the attribute and index pointers below read client-side
			// buffers, not offsets into a VBO left bound by an earlier draw.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			Shaders.SetSceneMatrixUniforms();
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}
	
	public static void Cleanup(GL10 gl)
	{
		if (textureIDs[0] != 0)
		{
			if (Settings.usingGLES2)
				GLES20.glDeleteTextures(1, textureIDs, 0);
			else
				gl.glDeleteTextures(1, textureIDs, 0);
			textureIDs[0] = 0;
		}
	}
}
