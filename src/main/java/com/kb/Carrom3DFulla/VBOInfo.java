/*
 * Holds one GL buffer name and the sizes of four sections packed into it, and builds it from a
 * Mesh. CreateVBOInfo returns null when InitVBOs fails. InitVBOs uses GLES20 when Settings.useVBOs
 * and Settings.usingGLES2 are both set, and otherwise uses GL11 if the context supports it. Either
 * path generates the buffer, has Mesh.MoveMeshToVBO fill it through this object, then unbinds.
 * UninitVBOs deletes the buffer through the same API choice.
 */
package com.kb.Carrom3DFulla;

import android.opengl.GLES20;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class VBOInfo
{
	int[] VBOs = new int[1];
	int sizeV, sizeN, sizeT, sizeF;
	
	// Fixed offsets
	int offV()
	{
		return 0;
	}
	
	int offN()
	{
		return sizeV;
	}
	
	int offT()
	{
		return sizeV + sizeN;
	}
	
	int offF()
	{
		return sizeV + sizeN + sizeT;
	}
	
	static VBOInfo CreateVBOInfo(GL10 gl, Mesh mesh)
	{
		VBOInfo vbo = new VBOInfo();
		if (vbo.InitVBOs(gl, mesh) != true)
		{
			vbo = null;
		}
		return vbo;
	}
	
	boolean InitVBOs(GL10 ogl, Mesh mesh)
	{
		boolean success = false;
		GL11 gl = null;
		if (ogl instanceof GL11)
		{
			gl = (GL11) ogl;
		}
		if (Settings.useVBOs && Settings.usingGLES2)
		{
			try
			{
				GLES20.glGenBuffers(1, VBOs, 0);
				// A zero name means no buffer was generated, so it is sent to the catch as a
				// failure.
				if (VBOs[0] == 0)
				{
					throw new Exception();
				}
				
				// Move all mesh data to the buffer
				mesh.MoveMeshToVBO(gl, this);
				
				// Unbinding means later pointer calls use client-side arrays rather than reading
				// offsets into this buffer.
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
				
				success = true;
			}
			catch (Exception ex)
			{
				// Delete an invalid VBO enumerant, if any
				try
				{
					GLES20.glDeleteBuffers(1, VBOs, 0);
				}
				catch (Exception ex2)
				{
				}
				// Zero marks "no buffer", which UninitVBOs checks before deleting.
				VBOs[0] = 0;
			}
		}
		else if (Settings.useVBOs && gl != null)
		{
			try
			{
				gl.glGenBuffers(1, VBOs, 0);
				if (VBOs[0] == 0)
				{
					throw new Exception();
				}
				
				// Move all mesh data to the buffer
				mesh.MoveMeshToVBO(gl, this);
				
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
				
				success = true;
			}
			catch (Exception ex)
			{
				// Delete an invalid VBO enumerant, if any
				try
				{
					gl.glDeleteBuffers(1, VBOs, 0);
				}
				catch (Exception ex2)
				{
				}
				VBOs[0] = 0;
			}
		}
		return success;
	}
	
	void UninitVBOs(GL10 ogl)
	{
		GL11 gl = null;
		if (ogl instanceof GL11)
		{
			gl = (GL11) ogl;
		}
		if (VBOs[0] != 0)
		{
			if (Settings.usingGLES2)
			{
				try
				{
					GLES20.glDeleteBuffers(1, VBOs, 0);
				}
				catch (Exception ex)
				{
				}
			}
			else if (gl != null)
			{
				try
				{
					gl.glDeleteBuffers(1, VBOs, 0);
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
}
