package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex data in direct, native-order buffers that the GL calls read: x, y, z per vertex, optional
 * normals, s, t texture coordinates, and three 16-bit indices per triangle (numFaces triangles).
 */
public class Mesh
{
	/**
	 * Positions are left at 0 for the GL calls; the helpers here read and write by absolute index.
	 */
	public FloatBuffer verticesBuf, normalsBuf, texCoordsBuf;
	public ShortBuffer facesBuf;
	public int numFaces;
	
	/**
	 * Shared scratch mesh that callers overwrite with absolute puts: room for 9 quads (36 vertices,
	 * 54 indices), or a 2-vertex line.
	 */
	public static Mesh meshGPQA = Construct(new float[36 * 3], null, new float[36 * 2], null, new short[9 * 6]);
	
	/**
	 * From Geometry's tables: floats as raw IEEE bits, and each face int packing two 16-bit
	 * indices, the low half first, then the high half. Any array may be null.
	 */
	public static Mesh Construct(int[] vertBits, int[] normBits, int[] texBits, int[] colors, int[] packedFaces)
	{
		short[] faces = null;
		if (packedFaces != null)
		{
			// Two indices per int: 3 packed ints give 6 indices, which is 2 triangles.
			faces = new short[packedFaces.length * 2];
			for (int i = 0; i < packedFaces.length; i++)
			{
				faces[2 * i] = (short) packedFaces[i];
				// E.g. 0x00050003 gives index 3, then 5; indices above 32767 become negative
				// shorts, which GL_UNSIGNED_SHORT reads back unsigned.
				faces[(2 * i) + 1] = (short) (packedFaces[i] >>> 16);
			}
		}
		// colors is passed on as null, since it would not be kept anyway.
		return Construct(ToFloats(vertBits), ToFloats(normBits), ToFloats(texBits), null, faces);
	}
	
	/**
	 * No draw reads per-vertex colours, so colors is accepted and not kept. Null normals or faces
	 * leave those buffers null (faces: numFaces 0, for meshes drawn with glDrawArrays).
	 */
	public static Mesh Construct(float[] v, float[] n, float[] t, float[] colors, short[] faces)
	{
		Mesh mesh = new Mesh();
		mesh.verticesBuf = ToBuffer(v);
		mesh.normalsBuf = ToBuffer(n);
		mesh.texCoordsBuf = ToBuffer(t);
		if (faces != null)
		{
			mesh.facesBuf = ByteBuffer.allocateDirect(faces.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			// Rewound after the put so draws and later readers start at the first index.
			mesh.facesBuf.put(faces).position(0);
			// Integer division, so a count not divisible by 3 leaves the trailing indices out of
			// numFaces.
			mesh.numFaces = faces.length / 3;
		}
		return mesh;
	}
	
	private static float[] ToFloats(int[] bits)
	{
		if (bits == null)
		{
			return null;
		}
		float[] a = new float[bits.length];
		for (int i = 0; i < bits.length; i++)
		{
			a[i] = Float.intBitsToFloat(bits[i]);
		}
		return a;
	}
	
	private static FloatBuffer ToBuffer(float[] a)
	{
		if (a == null)
		{
			return null;
		}
		FloatBuffer fb = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(a).position(0);
		return fb;
	}
	
	/**
	 * Scales the vertices about the origin; normals are left as they are.
	 */
	public void ScaleMesh(float sx, float sy, float sz)
	{
		// Steps by 3 over the whole capacity, so the buffer must hold whole x, y, z triples, and
		// verticesBuf must not be null.
		for (int i = 0; i < verticesBuf.capacity(); i += 3)
		{
			verticesBuf.put(i, verticesBuf.get(i) * sx);
			verticesBuf.put(i + 1, verticesBuf.get(i + 1) * sy);
			verticesBuf.put(i + 2, verticesBuf.get(i + 2) * sz);
		}
	}
	
	public void TranslateMesh(float x, float y, float z)
	{
		for (int i = 0; i < verticesBuf.capacity(); i += 3)
		{
			verticesBuf.put(i, verticesBuf.get(i) + x);
			verticesBuf.put(i + 1, verticesBuf.get(i + 1) + y);
			verticesBuf.put(i + 2, verticesBuf.get(i + 2) + z);
		}
	}
	
	/**
	 * Rotates vertices and normals by theta degrees about the axis through the origin, as glRotatef
	 * would.
	 */
	public void RotateMesh(float theta, Vector3f axis)
	{
		// Normals can take the same matrix as the vertices because a rotation is orthonormal.
		float[] m = new float[16];
		Matrix.setRotateM(m, 0, theta, axis.x, axis.y, axis.z);
		RotateBuffer(verticesBuf, m);
		RotateBuffer(normalsBuf, m);
	}
	
	private static void RotateBuffer(FloatBuffer fb, float[] m)
	{
		if (fb == null)
		{
			return;
		}
		// v is both input and output; multiplyVec3 reads its inputs before writing.
		float[] v = new float[3];
		for (int i = 0; i < fb.capacity(); i += 3)
		{
			v[0] = fb.get(i);
			v[1] = fb.get(i + 1);
			v[2] = fb.get(i + 2);
			MatrixF.multiplyVec3(v, m, v);
			fb.put(i, v[0]).put(i + 1, v[1]).put(i + 2, v[2]);
		}
	}
	
	/**
	 * Uploads vertices, normals, texture coordinates and faces back to back into vbo.VBOs[0] (see
	 * VBOInfo), through GLES20 when Settings.usingGLES2 (gl may then be null), else through gl.
	 */
	public void MoveMeshToVBO(GL11 gl, VBOInfo vbo)
	{
		// Sizes are in bytes, 4 per float and 2 per index; 36 vertices give sizeV = 36 * 3 * 4 =
		// 432.
		vbo.sizeV = (verticesBuf == null) ? 0 : verticesBuf.capacity() * 4;
		vbo.sizeN = (normalsBuf == null) ? 0 : normalsBuf.capacity() * 4;
		vbo.sizeT = (texCoordsBuf == null) ? 0 : texCoordsBuf.capacity() * 4;
		vbo.sizeF = (facesBuf == null) ? 0 : facesBuf.capacity() * 2;
		// The faces come last, so the buffer ends where they end.
		int size = vbo.offF() + vbo.sizeF;
		ByteBuffer bb = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		CopyFloats(bb, vbo.offV(), verticesBuf);
		CopyFloats(bb, vbo.offN(), normalsBuf);
		CopyFloats(bb, vbo.offT(), texCoordsBuf);
		if (facesBuf != null)
		{
			// A duplicate is read so facesBuf's own position stays at 0 for the draw calls.
			ShortBuffer src = facesBuf.duplicate();
			src.position(0);
			// asShortBuffer views from bb's current position, so the position set here is where
			// the copy lands.
			bb.position(vbo.offF());
			bb.asShortBuffer().put(src);
		}
		// Rewound so glBufferData reads from the first byte.
		bb.position(0);
		if (Settings.usingGLES2)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.VBOs[0]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, bb, GLES20.GL_STATIC_DRAW);
		}
		else
		{
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.VBOs[0]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, size, bb, GL11.GL_STATIC_DRAW);
		}
	}
	
	private static void CopyFloats(ByteBuffer bb, int off, FloatBuffer fb)
	{
		if (fb != null)
		{
			// Reads a duplicate so fb's own position is left untouched.
			FloatBuffer src = fb.duplicate();
			src.position(0);
			bb.position(off);
			bb.asFloatBuffer().put(src);
		}
	}
}
