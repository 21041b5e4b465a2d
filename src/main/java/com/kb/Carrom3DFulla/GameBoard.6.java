package com.kb.Carrom3DFulla;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared base for the board screens. It holds the render state machine, the HUD quad batch, the
 * trajectory drawing and the shot clock. Every render path branches on Settings.usingGLES2, so any
 * change has to be made in both the GLES20 and the GL10 branch.
 */
public abstract class GameBoard {
	
	static protected GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	
	public static Handler alertHandler = null;

	static int LeftBtnsHeight = 0;
	static View ScorePanelRight = null;
	
	protected GL10 gl = null;

	
	public Carrom3DRenderer renderer;
	public boolean slowMotion = false;
	
	public int nStrokeCollCoin = -1;
	
	protected FloatBuffer trajPts1; protected FloatBuffer trajPts2;
	protected int trajFrames;
	
	public boolean bStroke = false;
	public int nPickedCoin;

	DisplayMode displayMode;
	boolean birdsEyeView;
	boolean isZooming;
	
	enum GameState
	{
		eInitializeBoard,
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
		eBoardOverResumed,
	}
	
	enum DisplayMode {
		SHOOTONLY,
		NORMAL,
		CUESPIN,
		CUETILT,
		NONE
	}
	
	public GameState State = GameState.eInitializeBoard;
	/**
	 * Hit test for a square chatBtnW wide at the right screen edge, starting at chatBtnY. It uses
	 * the same chat-setting rule as NotifyChatAvailability, so a tap only counts when chat is
	 * enabled.
	 */
	boolean IsChatIconTapped(float x, float y) {
		return
			(networkPlay
			&& (Settings.eOnlineChat == Settings.OnlineChat.All
				|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private))
			&& x >= renderer.clientWidth-chatBtnW && x < renderer.clientWidth
			&& y >= chatBtnY && y < chatBtnY + chatBtnW);
	}
	
	void RenderMainElements() {
		if (drawBoard) RenderBoard();
		if(drawBorder) RenderBorder(false);
		if (drawCoins) DrawCoins(false);
	}
	
	void Render3DOverlays(long ticks) {
		// Nothing to draw by default; subclasses may override
	}
	
	long dwLastOverlayTick = 0;
	/**
	 * Packs every visible HUD button into one vertex array, one texture-coordinate array and one
	 * index array, then draws them all in a single call using texture slot 2. The vertsHUD,
	 * texCoordsHUD and facesHUD arrays must be large enough for every button that can be enabled
	 * at the same time.
	 */
	void RenderOverlays(long ticks) {

		float scale = renderer.fContentScaleFactor;

		float hudTex = 32 * scale;
		
		int i, j;
		boolean showChatIcon = false;

		// Check if Network Chat should be displayed
		if (networkPlay
			&& gsvrClient != null
			&& gsvrClient.virtualBoard != null
			&& (Settings.eOnlineChat == Settings.OnlineChat.All
				|| Settings.eOnlineChat == Settings.OnlineChat.Private)) {

			// Blinks the icon while unread messages exceed chatIconFlashCnt. It is hidden when
			// more than 500 ms have passed since dwLastOverlayTick. That tick is reset about every
			// 1000 ms at the end of this method, so the icon is visible for roughly the first half
			// of each second.
			if (gsvrClient.chatMsgCount > gsvrClient.chatIconFlashCnt
					&& (ticks - dwLastOverlayTick) > 500) {
				showChatIcon = false;
			} else {
				showChatIcon = true;
			}
		}

		if (showChatIcon) {
			float dy = (ScorePanelRight != null ? ScorePanelRight.getHeight() : 0) + 5*scale;
			chatIcon.SetPosBottomUp(
			renderer.clientWidth - chatIcon.width,
			renderer.clientHeight - dy - hudTex,
			hudTex, hudTex);
		}

		// Each button adds 8 floats, which is 4 corners with x and y each. So j / 8 is the quad
		// count, and the order of the blocks below is the draw order.
		j = 0; // index into the arrays to append verts
		float[] verts = vertsHUD;
		float[] texCoords = texCoordsHUD;

		if(Settings.showMenuButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = menuBtn.verts[i];
				texCoords[j + i] = menuBtn.texCoords[i];
			}
			j += 8;
		}
		if(Settings.showZoomButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((isZooming) ? zoomInBtnSel.verts[i] : zoomInBtn.verts[i]);
				texCoords[j + i] = ((isZooming) ? zoomInBtnSel.texCoords[i] : zoomInBtn.texCoords[i]);


			}
			j += 8;
		}
		if(Settings.showExtrasButton) {
			if(extraButtonsDisplayed) {
				// Extras menu expanded
				for (i = 0; i < 8; i++) {
					verts[j + i] = extrasBtnSel.verts[i];
					texCoords[j + i] = extrasBtnSel.texCoords[i];
				}
				j += 8;

				for (i = 0; i < 8; i++) {
					verts[j + i] = brightnessBtn.verts[i];
					texCoords[j + i] = brightnessBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = tableColorsBtn.verts[i];
					texCoords[j + i] = tableColorsBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = tableBordersBtn.verts[i];
					texCoords[j + i] = tableBordersBtn.texCoords[i];
				}
				j += 8;
				for (i = 0; i < 8; i++) {
					verts[j + i] = sceneryBtn.verts[i];
					texCoords[j + i] = sceneryBtn.texCoords[i];
				}
				j += 8;
			} else {
				for (i = 0; i < 8; i++) {
					verts[j + i] = extrasBtn.verts[i];
					texCoords[j + i] = extrasBtn.texCoords[i];
				}
				j += 8;
			}
		}
		for (i = 0; i < 8; i++) {
			verts[j + i] = (birdsEyeView ? birdsEyeViewBtnSel.verts[i] : birdsEyeViewBtn.verts[i]);
			texCoords[j + i] = (birdsEyeView ? birdsEyeViewBtnSel.texCoords[i] : birdsEyeViewBtn.texCoords[i]);
		}
		j += 8;
		if(Settings.enablePanMode && renderer.supportsMultiTouch) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = (renderer.panModeEnabled ? panModeBtnSel.verts[i] : panModeBtn.verts[i]);
				texCoords[j + i] = (renderer.panModeEnabled ? panModeBtnSel.texCoords[i] : panModeBtn.texCoords[i]);
			}
			j += 8;
		}
		if(displayMode != DisplayMode.NONE && Settings.eShootOption!=Settings.ShootOptions.Swipe) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = shootBtn.verts[i];
				texCoords[j + i] = shootBtn.texCoords[i];
			}
			j += 8;
		}
		if(displayMode != DisplayMode.NONE && displayMode != DisplayMode.SHOOTONLY) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((displayMode==DisplayMode.CUESPIN) ?
						cueSpinBtnSel.verts[i] : cueSpinBtn.verts[i]);
				texCoords[j + i] = ((displayMode==DisplayMode.CUESPIN) ?
						cueSpinBtnSel.texCoords[i] : cueSpinBtn.texCoords[i]);
			}
			j += 8;
			for (i = 0; i < 8; i++) {
				verts[j + i] = ((displayMode==DisplayMode.CUETILT) ?
						cueTiltBtnSel.verts[i] : cueTiltBtn.verts[i]);
				texCoords[j + i] = ((displayMode==DisplayMode.CUETILT) ?
						cueTiltBtnSel.texCoords[i] : cueTiltBtn.texCoords[i]);
			}
			j += 8;
				
		}
		// Display online icon
		if(onlineIconDisplayed) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = onlineIconBtn.verts[i];
				texCoords[j + i] = onlineIconBtn.texCoords[i];
			}
			j += 8;
		}
		
		if (birdsEyeView && State == GameState.eShootStriker) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = aimingBar.verts[i];
				texCoords[j + i] = aimingBar.texCoords[i];
			}
			j += 8;
		}

		// Display chat icon if necessary
		if (showChatIcon) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = chatIcon.verts[i];
				texCoords[j + i] = chatIcon.texCoords[i];
			}
			j += 8;
		}
		
		if(displayShowMotionButton) {
			for (i = 0; i < 8; i++) {
				verts[j + i] = slowMotion ? slowMotionBtnSel.verts[i] : slowMotionBtn.verts[i];
				texCoords[j + i] = slowMotion ? slowMotionBtnSel.texCoords[i] : slowMotionBtn.texCoords[i];
			}
			j += 8;
		}
		
		// numQuads drives both the index build and the draw count. Stale data past j in the arrays
		// is uploaded but never drawn.
		int numQuads = j / 8;

		// Prepare faces: two triangles per quad
		int h = 0, k = 0;
		short[] faces = facesHUD;
		for (i = 0; i < numQuads; i++) {
			// Quad i owns vertices 4i to 4i+3. Its two triangles are (k, k+1, k+2) and (k+2, k+1,
			// k+3). For example, quad 2 gives indices 8,9,10 and 10,9,11. The indices are stored
			// as shorts, so the vertex count must stay within the short range.
			k = i * 4;

			faces[h] = (short) (k);
			faces[h + 4] = (short) (k + 1);
			faces[h + 1] = (short) (k + 1);
			faces[h + 3] = (short) (k + 2);
			faces[h + 2] = (short) (k + 2);
			faces[h + 5] = (short) (k + 3);
			h += 6;
		}

		// Each buffer is rewound before the put and again after it. The GL pointer calls read from
		// the current position, so they need to start at element 0.
		vertsHUDBuf.rewind();
		vertsHUDBuf.put(vertsHUD, 0, vertsHUD.length);
		vertsHUDBuf.rewind();
		texCoordsHUDBuf.rewind();
		texCoordsHUDBuf.put(texCoordsHUD, 0, texCoordsHUD.length);
		texCoordsHUDBuf.rewind();
		facesHUDBuf.rewind();
		facesHUDBuf.put(faces, 0, faces.length);
		facesHUDBuf.rewind();

		// Update and render overlay buffers
		if(Settings.usingGLES2) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);
			GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
			// Unbinding the VBOs makes GL take the client-side buffers passed below, rather than
			// offsets into a bound buffer object.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertsHUDBuf);
			GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsHUDBuf);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, numQuads * 6, GLES20.GL_UNSIGNED_SHORT, facesHUDBuf);

			// Repeat (just once) for the HUD object to be highlighted
			if(isHUDHighlighted) {
				vertsHUDBuf.rewind();
				vertsHUDBuf.put(highlightedHUD.verts, 0, highlightedHUD.verts.length);
				vertsHUDBuf.rewind();
				texCoordsHUDBuf.rewind();
				texCoordsHUDBuf.put(highlightedHUD.texCoords, 0, highlightedHUD.texCoords.length);
				texCoordsHUDBuf.rewind();

				short[] hlFaces = new short [6];
				// hlFaces[0] keeps its default of 0, which gives the quad triangles (0,1,2) and
				// (2,1,3). This matches the layout used for the batch.
				hlFaces[1] = 1; hlFaces[2] = 2; hlFaces[3] = 2; hlFaces[4] = 1; hlFaces[5] = 3;
				facesHUDBuf.rewind();
				facesHUDBuf.put(hlFaces, 0, hlFaces.length);
				facesHUDBuf.rewind();

				GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertsHUDBuf);
				GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordsHUDBuf);

				// Additive blending draws the highlighted button a second time over itself so that
				// it appears brighter.
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, facesHUDBuf);
			}
			GLES20.glDisable(GLES20.GL_BLEND);
		} else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsHUDBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);

			// Reset the modelview and texture matrices
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glDrawElements(GL10.GL_TRIANGLES, numQuads * 6, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);

			// Repeat (just once) for the HUD object to be highlighted
			if(isHUDHighlighted) {
				vertsHUDBuf.rewind();
				vertsHUDBuf.put(highlightedHUD.verts, 0, highlightedHUD.verts.length);
				vertsHUDBuf.rewind();
				texCoordsHUDBuf.rewind();
				texCoordsHUDBuf.put(highlightedHUD.texCoords, 0, highlightedHUD.texCoords.length);
				texCoordsHUDBuf.rewind();

				short[] hlFaces = new short [6];
				hlFaces[1] = 1; hlFaces[2] = 2; hlFaces[3] = 2; hlFaces[4] = 1; hlFaces[5] = 3;
				facesHUDBuf.rewind();
				facesHUDBuf.put(hlFaces, 0, hlFaces.length);
				facesHUDBuf.rewind();

				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertsHUDBuf);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);

				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_SRC_COLOR);

				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);
				// Restores the default texture environment so that later textured draws are not
				// affected by the highlight mode.
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			}
			gl.glDisable(GL10.GL_BLEND);
		}

		if (ticks - dwLastOverlayTick > 1000) {
			// Reset the tick count roughly after a whole second has passed
			dwLastOverlayTick = ticks;
		}


		// LeftBtnsHeight is 40 scaled points. For example, with a content scale of 2 it is 80.
		LeftBtnsHeight = (int)(40 * renderer.fContentScaleFactor);
	}
	
	/**
	 * Draws the predicted path of the picked coin during a stroke. trajPts1 must hold trajFrames +
	 * 1 points of 3 floats each. trajPts2 must hold at least 2 points, used for the collision
	 * vector.
	 */
	void RenderTrajectory() {
		
		int pickedCoin = nPickedCoin;

		if (bStroke
			&& pickedCoin != -1
			&& trajFrames > 0) {

			if(Settings.usingGLES2) {
				GLES20.glLineWidth(2);
				GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
				GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.8f, 0.8f, 0.8f, 1);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

				GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute,
					3, GLES20.GL_FLOAT,
					false, 0, trajPts1);
				// The line has no texture coordinates, so this attribute is disabled for the draw
				// and re-enabled below. If it were left disabled, later textured draws would
				// break.
				GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, trajFrames + 1);

				if ((Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjShort
					|| Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong)
					&& nStrokeCollCoin != -1) {

					// Display collision vectors
					GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.9f, 0.8f, 0.1f, 1);
					GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute,
						3, GLES20.GL_FLOAT,
						false, 0, trajPts2);
					GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 2);
				}

				GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
				// color2 is reset to zero so that later scene draws are not tinted with the line
				// colour.
				GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
			} else {
				gl.glLineWidth(2);
				gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
				gl.glColor4f(0.8f, 0.8f, 0.8f, 1);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts1);
				// Texturing is disabled so the line takes the plain glColor4f colour. It is
				// re-enabled straight after each draw.
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, trajFrames + 1);
				gl.glEnable(GL10.GL_TEXTURE_2D);

				if ((Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjShort
					|| Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong)
					&& nStrokeCollCoin != -1) {

					// Display collision vectors
					gl.glColor4f(0.9f, 0.8f, 0.1f, 1);
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts2);
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
					gl.glEnable(GL10.GL_TEXTURE_2D);
				}

				// Resets the vertex colour to white so that later textured draws are not tinted.
				gl.glColor4f(1, 1, 1, 1);
			}
		}
	}
	
	/**
	 * True only when a network board exists and its status is none of Waiting, BoardAbandoned,
	 * InviteRejected or Unknown.
	 */
	boolean IsPlayingNetworkOpponent() {
		return networkPlay
			&& gsvrClient != null
			&& gsvrClient.virtualBoard != null
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.Waiting
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.BoardAbandoned
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.InviteRejected
			&& gsvrClient.virtualBoard.status != GameServerClient.BoardStatus.Unknown;
	}
	
	float[] vertsHUD;
	float[] texCoordsHUD;
	short[] facesHUD;
	
	FloatBuffer vertsHUDBuf;
	FloatBuffer texCoordsHUDBuf; 
	ShortBuffer facesHUDBuf;
	
	long shotBeginTick, shotLastTick;
	int shotWaitMax;
	boolean shotTimedOut;
	/**
	 * When startTick is true, this runs at most once every 1000 ms and starts the clock on the
	 * first call. When startTick is false, it stops the clock and sends -1, which clears the
	 * display. In both cases the handler receives message 12 with arg1 holding the seconds
	 * remaining, or -1.
	 */
	void UpdateShotClock(long curTick, boolean startTick) {
		
		boolean update = false;
		int val = -1;
		
		if(startTick) {
			// Check the shot clock once per second
			if(curTick - shotLastTick >= 1000) {
				
				if(shotBeginTick == 0)
					shotBeginTick = curTick;
				
				shotLastTick = curTick;
				
				// Elapsed whole seconds since the clock started.
				int l = (int)(curTick - shotBeginTick) / 1000;
				// Show the countdown after 20 seconds
				if(l >= 20) {
					update = true;
					val = shotWaitMax - l;
					if(val <= 0) {
						val = -1;
						shotTimedOut = true;
						// Shoot striker automatically
						nPickedCoin = GetStrikerIndex();
						SetState(GameState.eBeginStroke);
						PlaySound(101, 100);
					}
				}
			}
		}
		else {
			update = true;
			shotBeginTick = 0;
		}
		
		// Notify the alert handler if available
		if(update) {
			// Failures while sending are ignored, so a missing handler does not interrupt
			// rendering.
			Message msg = Message.obtain();
			
			if(msg != null) {
				try {
					msg.what = 12;
					msg.arg1 = val;
					msg.setTarget(alertHandler);
					msg.sendToTarget();
				}
				catch(Exception e) {
				}
			}
		}
	}
	
	/**
	 * Tells the server whether chat is on. This only happens after the client has a player ID.
	 * Private chat counts only when the player joined privately, matching IsChatIconTapped.
	 */
	void NotifyChatAvailability() {
		if(networkPlay && gsvrClient != null && gsvrClient.myPlayerID >= 0) {
			boolean enable = false;
			if(Settings.eOnlineChat == Settings.OnlineChat.All
				|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private)) {
				enable = true;
			}
			gsvrClient.EnableChat(enable);
		}
	}
	
	boolean extraButtonsDisplayed;
	boolean isHUDHighlighted;
	HUDObject highlightedHUD;

	HUDObject menuBtn;
	HUDObject aimingBar;
	HUDObject onlineIconBtn;
	HUDObject chatIcon;
	HUDObject zoomInBtn;
	HUDObject zoomInBtnSel;
	HUDObject brightnessBtn;
	HUDObject extrasBtn;
	HUDObject extrasBtnSel;
	HUDObject tableColorsBtn;
	HUDObject tableBordersBtn;
	HUDObject sceneryBtn;
	HUDObject shootBtn;
	HUDObject cueSpinBtn;
	HUDObject cueSpinBtnSel;
	HUDObject cueTiltBtn;
	HUDObject cueTiltBtnSel;
	HUDObject birdsEyeViewBtn;
	HUDObject birdsEyeViewBtnSel;
	HUDObject panModeBtn;
	HUDObject panModeBtnSel;
	HUDObject slowMotionBtn;
	HUDObject slowMotionBtnSel;
	int chatBtnW, chatBtnY;
	boolean onlineIconDisplayed;
	boolean displayShowMotionButton;
	
	public boolean drawCoins;
	public boolean drawBoard;
	public boolean drawBorder;
	
	protected int[] textureIDs = new int[6];
}
