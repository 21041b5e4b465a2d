/*
 * Checks the meshes built from the geometry tables and the byte sizes MoveMeshToVBO records. The
 * first test unpacks each mesh's face table and checks every triangle against the vertex buffer;
 * the second uploads the cue mesh on the GLES2 path and compares the recorded sizes and offsets
 * with its 26 vertices and 44 faces.
 */
package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.kb.Carrom3DFulla.Settings.Settings;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest
{
	// Geometry's packed face tables unpack to triangles within the vertex table, none of them
	// degenerate, with two texture coordinates for each vertex.
	@Test
	public void geometryTablesBuildSoundMeshes()
	{
		Mesh[] meshes = {GeneralCueGeometry.CreateMesh(), PoolRegularCueHiresGeometry.CreateMesh(),
				PoolHexPocketlessRailHiresGeometry.CreateMesh(0, 0)};
		for (Mesh m : meshes)
		{
			FloatBuffer v = m.verticesBuf;
			ShortBuffer f = m.facesBuf;
			// Three floats for each vertex position, and two texture coordinates are expected for
			// each vertex.
			int count = v.capacity() / 3;
			assertEquals(count * 2, m.texCoordsBuf.capacity());
			// The face buffer may be longer than the faces in use, so only the first numFaces
			// triples are read.
			assertTrue(m.numFaces * 3 <= f.capacity());
			for (int t = 0; t < m.numFaces; t++)
			{
				int a = f.get(3 * t), b = f.get((3 * t) + 1), c = f.get((3 * t) + 2);
				assertTrue((a >= 0) && (a < count) && (b >= 0) && (b < count) && (c >= 0) && (c < count));
				Vector3f pa = new Vector3f(v.get(3 * a), v.get((3 * a) + 1), v.get((3 * a) + 2));
				Vector3f ab = new Vector3f(v.get(3 * b), v.get((3 * b) + 1), v.get((3 * b) + 2)).sub(pa);
				Vector3f ac = new Vector3f(v.get(3 * c), v.get((3 * c) + 1), v.get((3 * c) + 2)).sub(pa);
				// A zero cross product means the three corners are collinear or repeated, so the
				// triangle has no area.
				assertTrue(ab.Cross(ac).Length() > 0);
			}
		}
	}
	
	// The draw calls point at offV/offN/offT/offF in bytes, so the uploaded sizes must be bytes.
	@Test
	public void vboSizesAreTheMeshBuffersInBytes()
	{
		Settings.usingGLES2 = true;
		Mesh cue = GeneralCueGeometry.CreateMesh();
		VBOInfo vbo = new VBOInfo();
		vbo.VBOs[0] = 1;
		cue.MoveMeshToVBO(null, vbo);
		// 26 vertices × 3 floats × 4 bytes = 312; no normals are uploaded, so sizeN is 0.
		assertEquals(26 * 3 * 4, vbo.sizeV);
		assertEquals(0, vbo.sizeN);
		// Faces follow the positions and the texture coordinates: 312 + 26 × 2 × 4 = 520 bytes,
		// and 44 faces of 3 shorts take 264 bytes.
		assertEquals((26 * 3 * 4) + (26 * 2 * 4), vbo.offF());
		assertEquals(44 * 3 * 2, vbo.sizeF);
		assertNotEquals(0, cue.numFaces);
	}
}
