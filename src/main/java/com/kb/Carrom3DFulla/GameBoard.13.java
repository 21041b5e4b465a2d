package com.kb.Carrom3DFulla;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameBoard{

	protected GL10 gl = null;

	enum GameState { eInitializeBoard, 
		eAssignNextPlayer, 
		eArrangeForOpeningShot, 
		ePositionStriker, 
		eShootStriker, 
		eBeginStroke, 
		eStrokeStarted, 
		eStrokeFinished, 
		eContinueBoard, 
		eBoardOver, 
		eNextBoard, 
		eGameOver, 
		eNextGame, 
		eReplayMode, 
		ePositionCoin, 
		eMarshalCoin,
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery,
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed };

	enum DPADState { eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke };

	enum DisplayMode { SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE };

	enum NetWaitState { UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED };

	//Queen Status
	enum QUEEN_STATUS { NOTPOCKETED,
		POCKETED,
		NEEDSCOVER };

	public enum QueenStatus {
		QUEEN_ACTIVE,
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED,
		QUEEN_TAKEN
	}

	class CueStickAcceleration {
		private static final int MAX_SAMPLES = 6;

		private boolean enabled = false;
		private boolean reset = false;
		private float lastInstVel = 0;
		private float lastCuePosition = 0;
		public static final float maxAcc = 5.0f;
		public static final float minAcc = 0.2f;
		private float[] instAcc = new float[MAX_SAMPLES];
		public float aveAcc = 0;
		private int sampleIdx; 
		private int samples;

		CueStickAcceleration(){
			Clear();
		}

		void StartSampling(){
			enabled = true;
			reset = true;
		}

		void StopSampling(){
			enabled = false;
			Clear();
		}

		private void Clear(){
			reset = false;
			lastInstVel = 0.0f;
			lastCuePosition = 0.0f;
			aveAcc = 0.0f;
			sampleIdx = -1;
			samples=0;
		}

		/**
		 * Feeds one cue position per call and keeps a running mean of up to MAX_SAMPLES
		 * acceleration samples. Returns true only when the position drops from above zero to
		 * exactly zero; that sample is not added and the stored state is left unchanged.
		 */
		boolean AddSample(float cuePosition){
			// StartSampling only sets reset, so the actual clearing happens on the first sample
			// fed afterwards.
			if (reset){
				Clear();
			}

			boolean releaseStrike = false;
			// A cue that was never pulled back (lastCuePosition of zero) cannot trigger a release.
			if (lastCuePosition > 0.0f && cuePosition == 0.0f){
				releaseStrike = true;				
			}
			else{

				float instVel = lastCuePosition - cuePosition;
				lastCuePosition = cuePosition;

				// The first sample after Clear has no earlier position, so its velocity is forced
				// to zero. A sign flip against the last velocity restarts sampling, because Clear
				// sets sampleIdx to -1 and samples to 0.
				if (sampleIdx < 0) instVel = 0.0f;
				else if (lastInstVel * instVel < 0.0f) Clear();

				// The acceleration is the change in velocity per sample. Positions 10 then 7 then
				// 3 give velocities 3 and 4, so the acceleration is 1.
				float accInst = instVel - lastInstVel;
				// While the buffer is filling, the mean is extended incrementally. With samples=2,
				// aveAcc=1 and a new value of 4, the mean becomes (2+4)/3 = 2.
				if (samples < MAX_SAMPLES){
					instAcc[++sampleIdx] = accInst;
					aveAcc = (aveAcc * samples + accInst)/(samples+1);
					samples++;
				}
				else{
					// Once the buffer is full, the index wraps and the oldest value is swapped out
					// of the sum. The mean stays over exactly MAX_SAMPLES values.
					if (++sampleIdx >= MAX_SAMPLES) sampleIdx=0;
					float oldSample = instAcc[sampleIdx];
					aveAcc = (aveAcc * samples - oldSample + accInst) / (samples);
					instAcc[sampleIdx] = accInst;
				}							
				lastInstVel = instVel;
			}

			return releaseStrike;
		}		

		public boolean IsEnabled(){
			return enabled;
		}
	}

	class HUDObject{
		public float xpos;
		public float ypos;
		public float width;
		public float height;
		public float[] verts = new float[8];
		public float[] texCoords = new float[8];

		/**
		 * Vertices follow strip order: bottom-left, bottom-right, top-left, top-right, with y
		 * growing upward.
		 */
		public void SetPosBottomUp(float xpos, float ypos, float width, float height){
			this.xpos = xpos;
			this.ypos = ypos;
			this.width = width;
			this.height = height;

			this.verts[0] = this.xpos;			this.verts[1] = this.ypos;
			this.verts[2] = this.xpos + width;	this.verts[3] = this.ypos;
			this.verts[4] = this.xpos;			this.verts[5] = this.ypos + height;
			this.verts[6] = this.xpos + width;	this.verts[7] = this.ypos + height;
		}

		/**
		 * The texture rows are flipped relative to the vertices, so v + tex_height maps to the
		 * bottom vertices. This suits images stored top-down.
		 */
		public void SetTexCoordsTopDown(float tex_u, float tex_v, float tex_width, float tex_height){
			this.texCoords[0] = tex_u;				this.texCoords[1] = tex_v + tex_height;
			this.texCoords[2] = tex_u + tex_width;	this.texCoords[3] = tex_v + tex_height;
			this.texCoords[4] = tex_u;				this.texCoords[5] = tex_v;
			this.texCoords[6] = tex_u + tex_width;	this.texCoords[7] = tex_v;
		}

		/**
		 * Maps the texture rotated a quarter turn onto the same vertex order.
		 */
		public void SetTexCoordsRightLeft(float tex_u, float tex_v, float tex_width, float tex_height){
			this.texCoords[0] = tex_u + tex_width;	this.texCoords[1] = tex_v + tex_height;
			this.texCoords[2] = tex_u + tex_width;	this.texCoords[3] = tex_v;
			this.texCoords[4] = tex_u;				this.texCoords[5] = tex_v + tex_height;
			this.texCoords[6] = tex_u;				this.texCoords[7] = tex_v;
		}
	}

	public class Player{
		boolean			bComputer = false;
		String			sName;
		int[]			nCoinsArray = new int[24];
		int				nCoinCnt = 0;
		int				nCoinIdx = -1;
		int				nTeamIdx = -1;
		Vector2f		StrikerPt1 = new Vector2f();
		Vector2f		StrikerPt2 = new Vector2f();
		Vector2f		CoinRackPos = new Vector2f();
		Vector2f		CoinRackIncr = new Vector2f();
		int				nSkillLevel = -1;
	}

	public class MarshalInfo{
		public Coin.Status exitCoinStatus;
		public int idx;
		public Vector2f posDest = new Vector2f();
	}

	public class Team{
		public QUEEN_STATUS eQueenPocketed;
		public int			nTotalPoints = 0;
		public int			nCurPoints = 0;
		public int[]		nCoinsArray = new int[24];
		public int			nCoinCnt = 0;
		public boolean		bOwnCoinPocketed = false;
		public Vector2f		CoinRackPos = new Vector2f();
		public Vector2f		CoinRackIncr = new Vector2f();
		public int			framesWon = 0;
		public int			foulCount = 0;
		public int			inGameCash = 0;
		public int			calledPocket = -1;
		public int			penaltyPoints = 0;
		public int			nCurrentBreak = 0;
		public int			nHighestBreak = 0;

		public Team(){
			Reset();
		}

		public void Reset(){
			Reset(false);
		}

		/**
		 * Passing true also wipes totals kept across boards: total points, frames won and highest
		 * break. The public Reset() keeps these.
		 */
		private void Reset(boolean bClearPoints){
			if (bClearPoints){
				nTotalPoints = 0;
				framesWon = 0;
				nHighestBreak = 0;
			}			
			nCurPoints = 0;
			nCoinCnt = 0;
			eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
			bOwnCoinPocketed = false;
			foulCount = 0;
			inGameCash = 0;
			calledPocket = -1;
			penaltyPoints = 0;
			nCurrentBreak = 0;
		}
	}

	public class OptimumView{
		public float eyeZ;
		public float rotX;
		public float rotY;
	}

	public class Quad{
		public Mesh mesh = null;

		public Quad(float fWidth, float fDepth, float fHeight){
			CreateMesh(fWidth, fDepth, fHeight);
		}

		//ES 2.0 rendering
		void RenderES2(int texHandle, boolean bUseNormals){
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			//Bind to the texture ID
			if (texHandle != 0){
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandle);
			}

			//Set a constant texture color for this entire mesh for the given shader
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1.0f);

			//Transfer the appropriate mesh data to the shader
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);	

			//draw the mesh
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);

			//Disable blending sources again as default...
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		public void Render(GL10 gl, int texHandle, boolean bUseNormals){
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			if (texHandle != 0){
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texHandle);
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// The normal array is enabled and disabled within this call, so client state is
			// unchanged on return. Vertex and texcoord arrays are assumed already enabled.
			if (bUseNormals)
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			if (bUseNormals)
				gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);	
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);

			if (bUseNormals)
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);	

			gl.glDisable(GL10.GL_BLEND);
		}

		private void CreateMesh(float fWidth, float fDepth, float fHeight){
			float [] vertices;
			float[] normals;
			float[] texCoords;
			short[] faces;

			//need only define the 4 corner vertices for each side, center not needed!
			vertices = new float[]{ -1.0f, 0.0f, -1.0f,		//0						
					-1.0f, 0.0f, +1.0f,		//1
					+1.0f, 0.0f, +1.0f,		//2
					+1.0f, 0.0f, -1.0f};	//3


			normals = new float[]{0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f};

			texCoords = new float[]{0.0f, 1.0f,
					1.0f, 1.0f,
					1.0f, 0.0f,
					0.0f, 0.0f};

			// Two triangles, 0-1-2 and 3-0-2, share the diagonal from 0 to 2.
			faces = new short[]{
					0, 1, 2,
					3, 0, 2 };

			mesh = Mesh.Construct(vertices, normals, texCoords, null, faces);
			mesh.ScaleMesh(fWidth, fDepth, fHeight);
		}

		public void TranslateMesh(float x, float y, float z){
			if (mesh != null) mesh.TranslateMesh(x, y, z);
		}

		public void RotateMesh(float theta, Vector3f v3Pivot){
			if (mesh != null) mesh.RotateMesh(theta, v3Pivot);			
		}
	}

	public class Quad2D{
		public Mesh mesh = null;

		public Quad2D(){
			float [] verticesL;
			float[] texCoordsL;

			//need only define the 4 corner vertices for each side, center not needed!
			verticesL = new float[]{
					-1.0f,+1.0f, 0,					
					-1.0f,-1.0f, 0,
					+1.0f,+1.0f, 0,
					+1.0f,-1.0f, 0};

			// v=0 sits at the top vertices, so images stored top-down appear upright.
			texCoordsL = new float[]{
					0.0f, 0.0f, 
					0.0f, 1.0f,
					1.0f, 0.0f,
					1.0f, 1.0f};

			mesh = Mesh.Construct(verticesL, null, texCoordsL, null, null);	    			    	
		}

		public void Render(GL10 gl, int texHandle){
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			if (texHandle != 0){
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texHandle);
			}

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);	

			// Draws 4 vertices as a strip. Render relies on the caller having enabled the vertex
			// and texcoord client arrays.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glDisable(GL10.GL_BLEND);
		}
	}

	public class Wall{
		public int collisionPattern;
		public int collisionPatternPt1;
		public int collisionPatternPt2;
		public Vector2f uNormal;
		public Vector2f Pt1;
		public Vector2f Pt2;
		public Vector2f cornerCenter1;
		public Vector2f cornerCenter2;
		public float cornerRadius1;
		public float cornerRadius2;
	}

}
