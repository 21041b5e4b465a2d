package com.kb.Carrom3DFulla;

import android.opengl.GLES20;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A game piece: a carrom coin or striker, a crokinole disc, or a pool or snooker ball. Board x, y
 * (pos, vel) are world x, z; the piece's centre is at height curBaseY + centerOffset, and every
 * board's playing surface is at y = 0 (boardBaseY). angVel is the spin in world axes (x and z from
 * rolling, y the side spin); curRotMatrix the piece's orientation, column-major. The subclasses
 * hold the size, mass, friction and mesh of their kind in statics, set by InitStatics.
 */
public abstract class Coin
{
	/**
	 * Saved games store the ordinal: keep the order. ActiveInWell is a crokinole disc in the
	 * centre hole, in play like Active.
	 */
	public enum Status
	{
		Active, ActiveInWell, AwaitingSpotting, InPocket, Inactive, PlaceOnBoard, RePosition
	}
	
	/**
	 * The kind of a piece, which picks its texture in coinTexIDs (textureIdx): carrom white 0,
	 * black 1, queen 2, striker 3; crokinole white 0, black 1; the pool and snooker balls share one
	 * atlas, 0. The pool balls follow PoolCue in number order.
	 */
	public enum Type
	{
		CarromWhite(0), CarromBlack(1), Queen(2), Striker(3), CrokWhite(0), CrokBlack(1),
		PoolCue(0), Pool1(0), Pool2(0), Pool3(0), Pool4(0), Pool5(0), Pool6(0), Pool7(0), Pool8(0),
		Pool9(0), Pool10(0), Pool11(0), Pool12(0), Pool13(0), Pool14(0), Pool15(0), SnookerBall(0);
		
		final int texIdx;
		
		Type(int idx)
		{
			texIdx = idx;
		}
	}
	
	public static int[] coinTexIDs = new int[8];
	public static int coinTexCount = 0;
	/**
	 * A unit square in the xz plane facing up, four vertices for GL_TRIANGLE_STRIP; the boards
	 * scale it by the radius to draw a piece's shadow.
	 */
	public static Mesh coinShadowQuadMesh = Mesh.Construct(new float[] {-1, 0, -1, -1, 0, 1, 1, 0, -1, 1, 0, 1}, null,
			new float[] {0, 0, 0, 1, 1, 0, 1, 1}, null, null);
	
	public Vector2f pos = new Vector2f();
	public Vector2f vel = new Vector2f();
	public Vector3f angVel = new Vector3f();
	/**
	 * Direction of the contact point's slip on the last frame (pool), to tell when it reverses.
	 */
	public Vector3f lastContactVel = new Vector3f();
	public float boardBaseY = 0.0f;
	public float curBaseY = 0.0f;
	public float centerOffset;
	/**
	 * The shadow quad is drawn at height 4 + shadowOffset, which is the piece's centre height.
	 */
	public float shadowOffset;
	/**
	 * Time left in the frame after the piece's last collision, -1 when none.
	 */
	public float tframeRemain = -1.0f;
	public float[] curRotMatrix = new float[16];
	public boolean isMoving = false;
	public boolean isSlipping = false;
	public boolean impact = false;
	public int textureIdx;
	public Status eActive = Status.Active;
	
	Coin(Type type, float centreHeight)
	{
		textureIdx = type.texIdx;
		centerOffset = centreHeight;
		// Set once from boardBaseY; a flat carrom coin gives 0 + 1.4 - 4 = -2.6.
		shadowOffset = (boardBaseY + centerOffset) - 4.0f;
		MatrixF.setIdentityM(curRotMatrix);
	}
	
	public abstract float GetRadius();
	
	/**
	 * Speed lost per frame to friction.
	 */
	public abstract float GetFriction();
	
	abstract Mesh GetMesh();
	
	abstract VBOInfo GetVBOInfo();
	
	public void SetPos(float x, float y)
	{
		pos.x = x;
		pos.y = y;
	}
	
	public void ClearVel()
	{
		vel.Clear();
		isMoving = false;
	}
	
	public void SetActive(Status status)
	{
		eActive = status;
	}
	
	/**
	 * Copies the state that a stroke changes (what a saved game holds), for undo and replay.
	 */
	public void CopyOf(Coin c)
	{
		pos.CopyOf(c.pos);
		vel.CopyOf(c.vel);
		angVel.CopyOf(c.angVel);
		lastContactVel.CopyOf(c.lastContactVel);
		tframeRemain = c.tframeRemain;
		isMoving = c.isMoving;
		isSlipping = c.isSlipping;
		impact = c.impact;
		eActive = c.eActive;
		curBaseY = c.curBaseY;
		// 16 floats: the whole 4 x 4 orientation.
		System.arraycopy(c.curRotMatrix, 0, curRotMatrix, 0, 16);
	}
	
	/**
	 * Draws the piece at its place. The caller has bound its mesh's arrays (or VBO), its texture
	 * and texture transform, and on GLES2 the game piece program. translucent draws it half
	 * transparent; rotated applies curRotMatrix.
	 */
	public void Render(GL10 gl, boolean translucent, boolean rotated)
	{
		float y = curBaseY + centerOffset;
		if (Settings.usingGLES2)
		{
			Shaders.pushModelView();
			MatrixF.translateM(Shaders.mvMatrix.f, pos.x, y, pos.y);
			if (rotated)
				MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, curRotMatrix);
			Shaders.SetGamePieceMatrixUniforms();
			if (translucent)
			{
				GLES20.glEnable(GLES20.GL_BLEND);
				// Blending by the constant alpha 0.5 ignores the fragment's own alpha.
				GLES20.glBlendColor(0, 0, 0, 0.5f);
				GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
			}
			Render(gl);
			if (translucent)
				GLES20.glDisable(GLES20.GL_BLEND);
			Shaders.popModelView();
		}
		else
		{
			gl.glPushMatrix();
			gl.glTranslatef(pos.x, y, pos.y);
			if (rotated)
				gl.glMultMatrixf(curRotMatrix, 0);
			if (translucent)
			{
				// Lit drawing takes its alpha from the material's diffuse colour.
				float[] diff = Settings.defaultDiff;
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {diff[0], diff[1], diff[2], 0.5f}, 0);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			Render(gl);
			if (translucent)
			{
				// Restore the default diffuse, or every later lit piece would stay half
				// transparent.
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, Settings.defaultDiff, 0);
				gl.glDisable(GL10.GL_BLEND);
			}
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Draws the mesh where the caller's matrices put it (on GLES2 the caller has set the game piece
	 * matrix uniforms).
	 */
	public void Render(GL10 gl)
	{
		Mesh mesh = GetMesh();
		// Uses the client-side index buffer when VBOs are off or were never built.
		VBOInfo vbo = Settings.useVBOs ? GetVBOInfo() : null;
		// Three indices per triangle.
		int count = mesh.numFaces * 3;
		if (Settings.usingGLES2)
		{
			if (vbo != null)
			{
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo.VBOs[0]);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, vbo.offF());
			}
			else
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
		else if (vbo != null && gl instanceof GL11)
		{
			((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo.VBOs[0]);
			((GL11) gl).glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, vbo.offF());
		}
		else
			gl.glDrawElements(GL10.GL_TRIANGLES, count, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
	}
	
	/**
	 * Slices round the vertical axis for the current Settings.eMeshComplexity (a sphere has half as many rings).
	 */
	static int MeshSlices()
	{
		// Complexity ordinal 0 gives 8 slices, 1 gives 16, 2 gives 24.
		return 8 * (Settings.eMeshComplexity.ordinal() + 1);
	}
	
	/**
	 * A piece's mesh about its centre, faces outward: a sphere of radius r (s once round, t from
	 * the top pole to the bottom one), or with spherical false a disc of thickness 2 * halfHeight
	 * whose faces show the texture as a circle in the unit square and whose rim takes its edge.
	 */
	static Mesh CreateMesh(float r, float halfHeight, boolean spherical)
	{
		// A disc always has five bands, matching rows 0..5 below; 16 slices gives a sphere 8
		// rings.
		int slices = MeshSlices(), rings = spherical ? (slices / 2) : 5;
		// Each row repeats its first vertex at theta = 2 pi so s can reach 1 across the seam; 8
		// slices and 4 rings give 5 * 9 = 45 vertices.
		float[] v = new float[(rings + 1) * (slices + 1) * 3], n = new float[v.length], t = new float[(v.length / 3) * 2];
		// Indices are drawn as GL_UNSIGNED_SHORT, so the vertex count must stay at most 65536.
		short[] faces = new short[rings * slices * 6];
		int k = 0, f = 0;
		for (int i = 0; i <= rings; i++)
		{
			for (int j = 0; j <= slices; j++, k++)
			{
				float theta = (float) ((2 * Math.PI * j) / slices), c = Utils.cosf(theta), s = Utils.sinf(theta);
				if (spherical)
				{
					// phi runs from 0 at the top pole (y = r) to pi at the bottom one.
					float phi = (float) ((Math.PI * i) / rings), sp = Utils.sinf(phi);
					n[3 * k] = sp * c;
					n[(3 * k) + 1] = Utils.cosf(phi);
					n[(3 * k) + 2] = sp * s;
					v[3 * k] = r * n[3 * k];
					v[(3 * k) + 1] = r * n[(3 * k) + 1];
					v[(3 * k) + 2] = r * n[(3 * k) + 2];
					t[2 * k] = (float) j / slices;
					t[(2 * k) + 1] = (float) i / rings;
				}
				else
				{
					// rows 0..5: top centre, top edge facing up, the same edge facing out, bottom
					// edge facing out, the same edge facing down, bottom centre
					float rr = (i == 0 || i == 5) ? 0.0f : r, side = (i == 2 || i == 3) ? 1.0f : 0.0f;
					v[3 * k] = rr * c;
					// Rows 0-2 are at the top and 3-5 at the bottom; rows 1 and 2 (and 3 and 4)
					// repeat a position with another normal, so the rim edge stays sharp.
					v[(3 * k) + 1] = (i < 3) ? halfHeight : -halfHeight;
					v[(3 * k) + 2] = rr * s;
					n[3 * k] = side * c;
					n[(3 * k) + 1] = (i < 2) ? 1.0f : ((i > 3) ? -1.0f : 0.0f);
					n[(3 * k) + 2] = side * s;
					// Centre rows map to (0.5, 0.5) and edge rows to the unit circle; the rim
					// reuses the edge coordinates.
					t[2 * k] = 0.5f + ((0.5f * rr * c) / r);
					t[(2 * k) + 1] = 0.5f + ((0.5f * rr * s) / r);
				}
				// The last row and the seam column start no quad; they only end the ones before
				// them.
				if (i < rings && j < slices)
				{
					// a = (i, j), b = (i + 1, j), c = (i + 1, j + 1), d = (i, j + 1): a c b and a d c
					// turn counter-clockwise seen from outside
					short a = (short) k, b = (short) (k + slices + 1);
					short[] quad = {a, (short) (b + 1), b, a, (short) (a + 1), (short) (b + 1)};
					System.arraycopy(quad, 0, faces, f, 6);
					f += 6;
				}
			}
		}
		return Mesh.Construct(v, n, t, null, faces);
	}
}
