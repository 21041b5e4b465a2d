package com.kb.Carrom3DFulla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Loads a drawable (or raw) image into a GL texture, at half size when the texture resolution
 * setting asks for low resolution.
 */
public class Texture2D
{
	/**
	 * Filtering: NO_MIPMAPS for atlases whose cells must not bleed into each other, MIPMAPS
	 * (the default) and SMOOTH_MIPMAPS (blending between levels, for markings seen at a slant).
	 */
	static final int NO_MIPMAPS = 0, MIPMAPS = 1, SMOOTH_MIPMAPS = 2;
	
	public static boolean CreateTexture(GL10 gl, Context context, int resId, int[] ids, int slot)
	{
		// Uses MIPMAPS unless asked otherwise.
		return CreateTexture(gl, context, resId, ids, slot, MIPMAPS);
	}
	
	/**
	 * Stores the new texture's name in ids[slot]; false when the image can't be read.
	 */
	public static boolean CreateTexture(GL10 gl, Context context, int resId, int[] ids, int slot, int filtering)
	{
		Bitmap bmp = LoadBitmap(context, resId);
		// Returns before glGenTextures, so ids[slot] keeps its old value.
		if (bmp == null)
			return false;
		int minFilter = (filtering == NO_MIPMAPS) ? GL10.GL_LINEAR
				: ((filtering == SMOOTH_MIPMAPS) ? GL10.GL_LINEAR_MIPMAP_LINEAR : GL10.GL_LINEAR_MIPMAP_NEAREST);
		if (Settings.usingGLES2)
		{
			GLES20.glGenTextures(1, ids, slot);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[slot]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
			// GLES2 builds the mipmaps from the uploaded level 0, so this must follow texImage2D.
			if (filtering != NO_MIPMAPS)
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		else
		{
			gl.glGenTextures(1, ids, slot);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[slot]);
			// GLES1 builds the mipmaps itself when asked before the upload (GL11 only).
			if (filtering != NO_MIPMAPS && gl instanceof GL11)
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
			else
				minFilter = GL10.GL_LINEAR;
			// minFilter is linear whenever no mipmaps are generated, since a mipmap filter without
			// mipmaps leaves the texture incomplete.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
		// GL holds its own copy after the upload, so the bitmap can be freed.
		bmp.recycle();
		return true;
	}
	
	/**
	 * The image at its own size (no screen density scaling), halved for low resolution: Low, or
	 * Auto on a device marked for low resolution textures whose screen is below high density.
	 */
	static Bitmap LoadBitmap(Context context, int resId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoded at the file's pixel size, not scaled for screen density.
		opts.inScaled = false;
		boolean low = Settings.eTexResolution == Settings.TextureResolution.Low
				|| (Settings.eTexResolution == Settings.TextureResolution.Auto && Settings.lowResTexture
						&& Settings.screenDensity * Settings.densityScaling < 240.0f);
		// Halves each side: a 512 by 512 image loads as 256 by 256.
		opts.inSampleSize = low ? 2 : 1;
		try
		{
			return BitmapFactory.decodeResource(context.getResources(), resId, opts);
		}
		catch (Exception e)
		{
			// A decode failure also yields null, which CreateTexture reports as false.
			return null;
		}
	}
}
