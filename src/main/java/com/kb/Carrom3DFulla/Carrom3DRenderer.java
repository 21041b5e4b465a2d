/*
 * Drives a 3D table game on a GLSurfaceView: it owns the current GameBoard, sets up GL state for
 * either GLES 2.0 shaders or the fixed-function GL10 path, and each frame draws scenery, the board
 * and its 2D and 3D overlays. Touch, trackball and key input becomes pending camera increments
 * (yaw, pitch, zoom, pan), which updateViewMatrix eases in at 20% per frame. Input can also go to
 * the board for coin picking, HUD and cue control. Work that must run on the render thread, such
 * as building a new board, is queued as UserCommand objects under a lock and drained at the start
 * of onDrawFrame. Camera state (eye, at, their targets, angles and pan) is shared by the input
 * handlers, the animation step and the picking-ray code, which rebuilds the same view transform.
 */
package com.kb.Carrom3DFulla;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * GLSurfaceView calls the three on* callbacks on its own GL thread; the input methods below mostly
 * record pending changes that those callbacks apply.
 */
public class Carrom3DRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Probes multi-touch support by reflection and builds the board for the selected type right
	 * away; no GL context exists yet, so the board's GL setup happens later in onSurfaceCreated.
	 */
	public Carrom3DRenderer(Context context) {
		mContext=context;
        CheckMultiTouchSupport();
        if (board==null) {
        	CreateGameBoard(GameSelection.boardType);
        }
	}
	
	/**
	 * Drains the command queue in FIFO order while holding its lock, so a caller of AddUserCommand
	 * waits until the whole batch has run, including any board rebuild. It runs at the top of each
	 * onDrawFrame, which keeps board creation and GL-touching commands on the render thread.
	 * Commands that act on a board are skipped when none exists, and every new-game entry goes
	 * through CreateGameBoard.
	 */
	public void HandleUserCommands() {
		synchronized (listCommands) {
			while (true) {
				if (listCommands.isEmpty()) break;
				UserCommand uc=listCommands.remove();
				switch (uc.type) {
				case NewGameSquareCarrom:CreateGameBoard(GameSelection.BoardType.SquareCarrom);break;
				case NewGameHexCarrom:CreateGameBoard(GameSelection.BoardType.HexCarrom);break;
				case NewGameRoundCarrom:CreateGameBoard(GameSelection.BoardType.RoundCarrom);break;
				case NewGameCrokinole:CreateGameBoard(GameSelection.BoardType.Crokinole);break;
				case NewGamePool8:CreateGameBoard(GameSelection.BoardType.Pool8Ball);break;
				case NewGamePool9:CreateGameBoard(GameSelection.BoardType.Pool9Ball);break;
				case NewGamePool6:CreateGameBoard(GameSelection.BoardType.Pool6Ball);break;
				case NewGamePool10:CreateGameBoard(GameSelection.BoardType.Pool10Ball);break;
				case NewGamePool3:CreateGameBoard(GameSelection.BoardType.Pool3Ball);break;
				case NewGamePool8UK:CreateGameBoard(GameSelection.BoardType.Pool8BallUK);break;
				case NewGamePoolStraight:CreateGameBoard(GameSelection.BoardType.PoolStraight);break;
				case NewGamePoolDrill:CreateGameBoard(GameSelection.BoardType.PoolDrill);break;
				case NewGamePoolDrill2:CreateGameBoard(GameSelection.BoardType.PoolDrill2);break;
				case NewGameOnePocket:CreateGameBoard(GameSelection.BoardType.OnePocket);break;
				case NewGameCaromBilliards:CreateGameBoard(GameSelection.BoardType.CaromBilliards);break;
				case NewGameBankPool:CreateGameBoard(GameSelection.BoardType.BankPool);break;
				case NewGameSnooker:CreateGameBoard(GameSelection.BoardType.Snooker);break;
				case NewGameSnooker6:CreateGameBoard(GameSelection.BoardType.Snooker6);break;
				case NewGameSnooker10:CreateGameBoard(GameSelection.BoardType.Snooker10);break;
				case NewGameSnookerDrill2:CreateGameBoard(GameSelection.BoardType.SnookerDrill2);break;
				case RotateTableColors:if (board!=null) board.RotateTableColors();break;
				case RotateTableBorders:if (board!=null) board.RotateTableBorders();break;
				case SwitchScenery:if (board!=null) board.SwitchScenery();break;
				case ToggleSphericalCoins:if (board!=null) board.ToggleSphericalCoins();break;
				case ToggleVBOs:if (board!=null) board.ToggleVBOs();break;
				case UndoLastStroke:if (board!=null) board.UndoLastStroke();break;
				case ResumeGame:if (board!=null) board.ResumeGame();break;
				case ShowHideShootBtn:if (board!=null) board.ShowHideShootBtn();break;
				case ActivityResumed:if (board!=null) board.OnResume();break;
				case DisplayCueSpinTilt:if (board!=null) board.DisplayCueSpinTilt();break;
				case JoinNetworkPlayer:if (board!=null) board.JoinNetworkPlayer();break;
				case ConfirmJoinNetworkPlayer:if (board!=null) board.ShowJoinNetworkAlert();break;
				case ToggleToolsPnl:if (board!=null) board.ToggleToolsPnl();break;
				case ToggleSound:if (board!=null) board.SetStatusMsg(Settings.enableSounds?"Sound On":"Sound Off", 0, true);break;
				// Ends any network session before releasing scenery and board GL resources.
				case CleanUp:
					if (board!=null) board.EndNetworkPlay();
					cleanUp();
					break;
				// Touch events can also arrive as queued commands; param1 must hold the
				// MotionEvent.
				case HandleTouchEvent:HandleTouchEvent((MotionEvent)uc.param1);break;
				case RevertToReposition:if (board!=null) 	board.RevertCueToReposition();break;
				case ToggleBirdsEyeView:if (board!=null) 	board.ToggleBirdsEyeView();break;
				case OpenChatWindow:if (board!=null) board.OpenChatWindow();break;
				// Rebuilds a fresh board of the type already selected.
				case RestartGame:CreateGameBoard(GameSelection.boardType);break;
				case ShowJoinNetworkAlert:if (board!=null) board.ShowJoinNetworkAlert();break;
				case ToggleSlowMotion:if (board!=null) board.ToggleSlowMotion();break;
				case TogglePanMode:TogglePanMode();break;
				// param1 must be a String; it replaces the score panel text.
				case ShowDebugText:if (board!=null) board.SetScorePanelText((String)uc.param1,"",-1,-1);break;
				case ConcedeGame:if (board!=null) board.ConcedeGame();break;
				default:break;
				}
			}
		}
	}
	
	/**
	 * Replaces the board with a new instance of the requested type and resets the camera to its
	 * start pose: eye 1000 units out on +Z, looking at the origin, with no pitch or yaw. While a
	 * networked game has a live client, the switch is refused with a status message and the old
	 * board stays. Types not listed, SquareCarrom among them, get the square carrom board.
	 */
	private void CreateGameBoard(GameSelection.BoardType boardType) {
		
		if (board!=null) {
			if (GameBoard.networkPlay && GameBoard.gsvrClient!=null) {
				board.SetStatusMsg("Cannot switch boards while network play is in progress. If you would like to end this board, press the back button.", 0);
				return;
			}
			// The old board's resources are released before the reference is dropped.
			board.CleanUp();
			board=null;
		}
		
		eye.set(0.0f, 0.0f, 1000.0f);
		targetAt.set(0.0f,0.0f,0.0f);
		at.set(0.0f,0.0f,0.0f);
		fCameraRotX=0.0f;
		fCameraRotY=0.0f;
		// Written back to the shared selection so RestartGame and later lookups rebuild this same
		// type.
		GameSelection.boardType=boardType;
		
		switch (GameSelection.boardType) {
			case HexCarrom:
				board = new CarromBoardHex();
				break;
			case RoundCarrom:
				board = new CarromBoardRound();
				break;
			case Crokinole:
				board = new CrokBoard();
				break;
			case Pool8Ball:
				board = new PoolRegular8Ball();
				break;
			case Pool9Ball:
				board = new PoolRegular9Ball();
				break;
			case Pool6Ball:
				board = new PoolRegular6Ball();
				break;
			case Pool10Ball:
				board = new PoolRegular10Ball();
				break;
			case Pool3Ball:
				board = new PoolRegular3Ball();
				break;
			case Pool8BallUK:
				board = new PoolUK8Ball();
				break;
			case Snooker:
				board = new Snooker();
				break;
			case Snooker6:
				board = new Snooker6();
				break;
			case Snooker10:
				board = new Snooker10();
				break;
			case SnookerDrill2:
				board = new SnookerDrill2();
				break;
			case PoolDrill:
				board = new PoolDrill();
				break;
			case PoolStraight:
				board = new PoolStraight();
				break;
			case PoolDrill2:
				board = new PoolDrill2();
				break;
			case OnePocket:
				board =new OnePocketPool();
				break;
			case CaromBilliards:
				board =new CaromBilliards();
				break;
			case BankPool:
				board =new BankPool();
				break;
			default:
				board = new CarromBoardSquare();
				break;
		}
		
		// Shape, the renderer back-reference and the static network flag are all set before
		// Initialize and InitHUDs run; network play is on only when the selection allows it and
		// the opponent is one of the two remote kinds.
		board.tableShape=GameSelection.tableShape;
		board.renderer=this;
		GameBoard.networkPlay= 
				GameSelection.AllowNetworkPlay() && 
				(GameSelection.opponent==GameSelection.Opponent.Network || GameSelection.opponent==GameSelection.Opponent.Facebook);

		board.Initialize(GameSelection.numPlayers);
		board.InitHUDs();
		
	}
	
	/**
	 * Builds the inverse of the camera's rotations for the game-piece shaders: it undoes the pitch
	 * about cubeMapPitchAxis, then the yaw plus lookAtAng about the vertical axis, using negated
	 * angles. cubeMapPitchAxis and lookAtAng come from UpdateCubeMapPitchAxis, so that must have
	 * run for the current view.
	 */
	public void SetInverseCameraMatrix() {
		Matrix.setIdentityM(Shaders.invCameraMatrix.f, 0);
		Matrix.rotateM(Shaders.invCameraMatrix.f, 0, -fCameraRotX, cubeMapPitchAxis[0], cubeMapPitchAxis[1], cubeMapPitchAxis[2]);
		Matrix.rotateM(Shaders.invCameraMatrix.f, 0, -fCameraRotY-lookAtAng, 0.0f, 1.0f, 0.0f);
		Shaders.SetGamePieceInvCameraUniforms();
	}
	
	/**
	 * Current camera position and the point it orbits and looks at; StepCameraOuter moves both
	 * toward targetEye and targetAt.
	 */
	public Vector3f eye=new Vector3f(0.0f, 0.0f, 1000.0f), at=new Vector3f(0.0f,0.0f,0.0f); // Our eye, at position.
	private Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
	/**
	 * Unit view direction, the sideways axis lookAt × up, and the camera's own up axis;
	 * UpdateLookAt recomputes all three from eye and at.
	 */
	public Vector3f lookAt=at.sub(eye).Normalize();
	public Vector3f pitchAxis=lookAt.Cross(up);
	private Vector3f yawAxis=pitchAxis.Cross(lookAt);
	private MatrixF lookAtMatrix = new MatrixF();
	/**
	 * lookAtMatrix comes from UpdateLookAt; lookAtUpdated makes updateViewMatrix rebuild the
	 * modelview even with no pending rotation, and starts true so the first frame builds it.
	 */
	private boolean lookAtUpdated=true;
	/**
	 * Destination camera pose; zoom and AnimateCameraTo change these, and animateCamera stays true
	 * until StepCameraOuter gets within 0.5 units of both.
	 */
	private Vector3f targetEye=new Vector3f(0.0f, 0.0f, 1000.0f), targetAt=new Vector3f(0.0f,0.0f,0.0f);
	private boolean animateCamera=false;
	
	/**
	 * firstMousePt anchors a gesture for the tap test on release; lastMousePt is the previous
	 * sample used for per-move deltas.
	 */
	private PointF firstMousePt=new PointF(0.0f, 0.0f) , lastMousePt=new PointF(0.0f, 0.0f);
	private boolean coinPicked, chatBtnDn;
	/**
	 * fEyeDist is the eye-to-at distance set by UpdateLookAt; fCameraPosIncr is a pending zoom in
	 * world units, positive moving the eye away.
	 */
	private float fEyeDist, fCameraPosIncr;
	/**
	 * Current pitch and yaw in degrees and the amounts still to apply; updateViewMatrix applies
	 * 20% of each pending amount per frame.
	 */
	float fCameraRotX, fCameraRotY, fCameraRotYIncr, fCameraRotXIncr=0.01f;
	/**
	 * Limits on the distance between targetEye and targetAt while zooming.
	 */
	private float fZoomInLimit=100.0f;
	float fZoomOutLimit=850.0f;
	/**
	 * frameCount and dwPrevTick feed the per-frame timing computed at the end of onDrawFrame.
	 */
	private long frameCount, dwPrevTick;
	public long aveMSPerFrame;
	public long instMSPerFrame;
	boolean panModeEnabled;

	public Thread myThread=null;
	
	/**
	 * Capability flags filled in by onSurfaceCreated for the current context.
	 */
	boolean supportsCubeMap=false, supportsReflectionMapGen=false, supportsVBOs=false;
	int maxTexUnits=0;
	
	/**
	 * Set by onSurfaceChanged from the shorter side of the surface.
	 */
	float fContentScaleFactor=1.0f;
	GameBoard board=null;
	/**
	 * Surface size in pixels; starting at 1 keeps the divisions by them finite before the first
	 * onSurfaceChanged.
	 */
	int clientWidth=1, clientHeight=1;
	/**
	 * size is the half-width of the near clipping plane, set in onSurfaceChanged and reused when
	 * building picking rays; ratio is width over height.
	 */
	private float size=0.0f, ratio=1.0f, zNear=5.0f, zFar=5000.0f;
	
	/**
	 * Commands handed to the render thread; every access locks the list itself.
	 */
	private LinkedList<UserCommand> listCommands=new LinkedList<>();
	
	/**
	 * Pooled temporaries for camera animation; the UI pools below serve the input paths, and each
	 * Fetch is matched by a Release count.
	 */
	private Vector2fFactory vector2fFactory=new Vector2fFactory();
	private Vector3fFactory vector3fFactory=new Vector3fFactory();
	
	protected Vector2fFactory vector2fFactoryUI=new Vector2fFactory();
	protected Vector3fFactory vector3fFactoryUI=new Vector3fFactory();
	protected MatrixFFactory matrixFFactoryUI=new MatrixFFactory();
	protected Float4Factory float4FactoryUI=new Float4Factory();
	
	private Context mContext;
	
	long ticks=SystemClock.elapsedRealtime();
	
	public boolean ShouldRedraw() {
		return true;
	}
	
	/**
	 * panVector is the applied scene offset in world X and Z, held in its x and y; panVectorIncr
	 * is the part still to ease in.
	 */
	Vector2f panVector=new Vector2f(),panVectorIncr=new Vector2f();
	float lastTouchDistance=0.0f;
	/**
	 * prevBoardPlaneTouchPoint.x equal to Float.MIN_VALUE marks that the next pan has no previous
	 * board-plane point.
	 */
	Vector2f lastMultiTouchMidPoint=new Vector2f(), prevBoardPlaneTouchPoint=new Vector2f();
	boolean supportsMultiTouch=false, multiTouchStarted=false;
	/**
	 * Replaced by the platform constant when CheckMultiTouchSupport finds it.
	 */
	int ACTION_POINTER_DOWN=-999;
	/**
	 * Signed view angle and rotated pitch axis used for the reflection cube map.
	 */
	float lookAtAng=0.0f;
	float [] cubeMapPitchAxis=new float [4];
	
	/**
	 * Reflected MotionEvent pointer accessors; they stay null unless CheckMultiTouchSupport finds
	 * them.
	 */
	Method method_getPointerCount=null, method_getX=null, method_getY=null;
    Object [] emptyArgs=new Object[0];

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		ticks=SystemClock.elapsedRealtime();
		if (w>0 && h>0) {
			clientWidth=w;
			clientHeight=h;
			if ((w<h && w>700) || (h<w && h>700)) fContentScaleFactor=2.2f;
			else if ( (w<h && w>400) || (h<w && h>400) ) fContentScaleFactor=1.8f;
			
			if (Settings.fieldOfView<6 || Settings.fieldOfView>30) {
				Settings.fieldOfView=15;
			}
			
			// Half-extent of the near plane from the field of view: fov 15 and zNear 5 give
			// tan(15°) ≈ 0.268 and size ≈ 1.34; GeneratePickingRay relies on this same value.
			size = zNear * Utils.tanf(Settings.fieldOfView* (float)Math.PI / 180.0f) / 1.0f;
			ratio = (float) w / h;
			
			if (Settings.usingGLES2) {
				GLES20.glViewport(0, 0, w, h);
				// Pixel-space projection with the origin at bottom left, used for the 2D overlays
				// in onDrawFrame.
				MatrixF.ortho(0.0f, clientWidth, 0, clientHeight, -5, 1, MatrixF.orthoMatrix);
				MatrixF.perspective(Settings.fieldOfView, ratio, zNear, zFar, MatrixF.perspectiveMatrix);
				
				// make a copy of the perspective matrix as the current projection matrix
				System.arraycopy(MatrixF.perspectiveMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
				
			} else {
				gl.glViewport(0, 0, w, h);
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				// Vertical extent is size divided by the aspect ratio, matching how picking rays
				// are scaled.
				gl.glFrustumf(-size, size, -size / ratio, size / ratio, zNear, zFar);
			}
			
			
			// UpdateLookAt sets lookAtUpdated, so updateViewMatrix rebuilds the modelview for the
			// new surface.
			UpdateLookAt();
			updateViewMatrix(gl);
			
			if (board!=null) {
				
				board.InitHUDs();
				// A ratio above 1 means the surface is wider than tall.
				GameBoard.isLandscape=(ratio>1.0f);
				board.ChooseDisplayView();
			}
		 }	 
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    myThread = Thread.currentThread();
		int [] tu=new int[1];
		
		if (Settings.usingGLES2) {
			
			GLES20.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, tu, 0);
			maxTexUnits=tu[0];
			
			supportsVBOs=checkVBOSupport(gl);

			// init shaders
			Shaders.loadShaders();
			
			// No probe on this path: both features are taken as available.
			supportsReflectionMapGen=true;
			supportsCubeMap=true;
			
			// Set the background clear color to black.
			GLES20.glDisable(GL10.GL_DITHER);
			GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
			GLES20.glClearColor(0,0,0,1);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			
			GLES20.glEnable(GL10.GL_CULL_FACE);
			GLES20.glFrontFace(GL10.GL_CCW);
			
		} else {
		
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, tu, 0);
			maxTexUnits=tu[0];
			
			supportsVBOs=checkVBOSupport(gl);
			supportsCubeMap=checkIfContextSupportsCubeMap(gl);
	        supportsReflectionMapGen=false;
	
			// Reflection generation is only probed when cube maps exist.
			if (supportsCubeMap) {
				supportsReflectionMapGen=true;
				
				// test if reflection map generation is supported
				try {
					GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;
					// texture gen STR, texture gen mode, reflection map
					gl11ep.glTexGeni(36192, 9472, 34066);
				} catch (Exception e) {
					supportsReflectionMapGen=false;
				}
			}
			
			// Set the background clear color to black.
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
			gl.glClearColor(0,0,0,1);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glFrontFace(GL10.GL_CCW);
			
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);
			InitLightParams(gl);
			gl.glShadeModel(GL10.GL_SMOOTH);
		}
		
		// GL objects from an earlier context can't be reused, so scenery and pedestal resources
		// are dropped, the board's GL setup and textures are redone, and then scenery and pedestal
		// are recreated.
		SkyBox.Cleanup(gl);
		Pedestal.Cleanup(gl);
		if (board!=null){
			board.InitGL(gl,mContext);
			board.InitVBOs();
			board.CleanupTextures();
			board.CreateTextures();
		}
		
		SkyBox.CreateTexture(gl, mContext, supportsCubeMap, supportsVBOs);
		Pedestal.CreateTexture(gl, mContext);
		
		// Fixed-function texturing multiplies texture color by the lit vertex color.
		if (!Settings.usingGLES2) gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		++frameCount;
		
		HandleUserCommands();
		
		// draw the scene
		if (Settings.usingGLES2) {
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			
			// A board with no GL handle, such as one just built by a queued command, gets the full
			// surface setup rerun so its GL resources exist before drawing.
			if (board.gl == null) {
				onSurfaceCreated(gl, null);
			}
			
			// Also advances any camera animation and the eased rotation, zoom and pan for this
			// frame.
			updateViewMatrix(gl);

			// use the scene program
    		GLES20.glUseProgram(Shaders.sceneShader.program);

			GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
			GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
	    	// Neutral scene-shader defaults: no second color, identity texture transform (scale 1,
	    	// offset 0), sampling from texture unit 0.
	    	GLES20.glUniform4f( Shaders.sceneShader.color2Uniform, 0.0f, 0.0f, 0.0f, 0.0f);
	    	GLES20.glUniform4f( Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
	    	GLES20.glUniform1i(Shaders.sceneShader.samplerUniform, 0);
	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    	Shaders.SetSceneMatrixUniforms();

			if (Settings.showScenery) SkyBox.Render(gl);   // Draw skybox
			if (Settings.showPedestal && board.useDefaultPedestal) Pedestal.Render(gl);
			
			// render 3D game elements
			ticks=SystemClock.elapsedRealtime();
			board.Render(ticks);
			

			// render 2D ortho overlays
			GLES20.glDisable(GL10.GL_DEPTH_TEST);
			
			// The projection is switched to ortho and the modelview saved; both are restored below
			// before the 3D overlays are drawn.
			System.arraycopy(MatrixF.orthoMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
			Shaders.pushModelView();
			
			MatrixF.setIdentityM(Shaders.mvMatrix.f);
			Shaders.SetSceneMatrixUniforms();
			
			board.RenderOverlays(ticks);
			
			GLES20.glEnable(GL10.GL_DEPTH_TEST);
			
			// Back to perspective; popModelView must pair with the push above.
			System.arraycopy(MatrixF.perspectiveMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
			Shaders.popModelView();
			board.Render3DOverlays(ticks);

			// make sure all drawing is flushed
			if (Settings.useGlFinish) GLES20.glFinish();
		
		} else {
		
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			if (board.gl == null) {
				onSurfaceCreated(gl, null);
			}
			
			updateViewMatrix(gl);

			// Setup texturing
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glClientActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			
			if (Settings.lightSource!=Settings.LightSource.None) {
				// The light position is sent after the view matrix is set, so fixed-function GL
				// transforms it by the current camera each frame.
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, Settings.lightPosDefault, 0);
			}
			// Lighting is off while the skybox and pedestal are drawn.
			gl.glDisable(GL10.GL_LIGHTING);

			if (Settings.showScenery) SkyBox.Render(gl);   // Draw skybox
			if (Settings.showPedestal && board.useDefaultPedestal) Pedestal.Render(gl);

			// render game elements
			ticks=SystemClock.elapsedRealtime();
			board.Render(ticks);
			
			// SwitchToOrtho pushes both the projection and modelview stacks and
			// SwitchToPerspective pops them, so the two must stay paired.
			SwitchToOrtho(gl);
			board.RenderOverlays(ticks);
			SwitchToPerspective(gl);
			board.Render3DOverlays(ticks);

			// Leaves no vertex or index buffer bound at the end of the frame.
			if (board.gl11!=null && supportsVBOs) {
				board.gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				board.gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			// make sure all drawing is flushed
			if (Settings.useGlFinish) gl.glFinish();
			
		}
		
		// instMSPerFrame is the gap between this frame's board tick and the last one;
		// aveMSPerFrame is an integer running mean over all frames, for example frame 3 with mean
		// 16 and gap 19 gives (16*2+19)/3 = 17.
		instMSPerFrame=ticks-dwPrevTick;
		aveMSPerFrame=(aveMSPerFrame * (frameCount-1) + instMSPerFrame ) / frameCount;
		dwPrevTick=ticks;
	}
	
    /**
     * Undoes SwitchToOrtho: depth testing goes back on, projection then modelview are popped, and
     * modelview is left as the current matrix mode.
     */
    protected void SwitchToPerspective(GL10 gl) {
        // Set necessary state.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        
        // Restore 3D matrices.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }
    
    /**
     * Saves the 3D projection and modelview on their stacks, then sets a pixel-space ortho
     * projection and an identity modelview, the same mapping as MatrixF.orthoMatrix in the GLES
     * 2.0 path.
     */
    protected void SwitchToOrtho(GL10 gl) {
        // Set necessary state.
        gl.glDisable(GL10.GL_DEPTH_TEST);

        // Setup orthographic projection.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof( 0, clientWidth, 0, clientHeight, -5, 1 );
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    }
    
	/**
	 * With cube maps the ambient and diffuse levels are lower (0.5 and 0.9) than without (0.60 and
	 * 0.94); specular is white in both cases.
	 */
	private void InitLightParams(GL10 gl) {
		float[] lightAmbient,lightDiffuse; // ambient/diffuse light, 0.0 to 1.0 intensity each for RGBA
		if (supportsCubeMap) {
		    lightAmbient = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
		    lightDiffuse = new float[] { 0.9f, 0.9f, 0.9f, 1.0f };
		} else {
		    lightAmbient = new float[] { 0.60f, 0.60f, 0.60f, 1.0f };
		    lightDiffuse = new float[] { 0.94f, 0.94f, 0.94f, 1.0f };
		}
		float[] lightSpecular = { 1.0f, 1.0f, 1.0f, 1.0f }; // specular light, 0.0 to 1.0 intensity each for RGBA	
	    
		// Set light values.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0); // ambient
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0); // diffuse
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0); // specular
	}
	
	/**
	 * Reports VBO support from the extension string, or else asks GL for a buffer name and counts
	 * a non-zero name as support, deleting the probe buffer at once. GLES 2.0 at SDK level 8 or
	 * below always reports false, and the GL10 path only probes when the context also implements
	 * GL11.
	 */
	private boolean checkVBOSupport(GL10 gl) {
		boolean ret;
		if (Settings.usingGLES2) {
			if (Build.VERSION.SDK_INT<=8) {
				ret=false;
			} else {
				ret=GLES20.glGetString(GL10.GL_EXTENSIONS).contains("vertex_buffer_object");
				if (!ret) {
					// try to create a buffer
					int [] buf=new int[1];
					GLES20.glGenBuffers(1, buf, 0);
					ret=buf[0]>0;
					GLES20.glDeleteBuffers(1, buf, 0);
				}
			}
		} else {
			ret=gl.glGetString(GL10.GL_EXTENSIONS).contains("vertex_buffer_object");
			if (!ret && gl instanceof GL11) {
				// try to create a buffer
				GL11 gl11=(GL11)gl;
				int [] buf=new int[1];
				gl11.glGenBuffers(1, buf, 0);
				ret=buf[0]>0;
				gl11.glDeleteBuffers(1, buf, 0);
			}
		}
		return ret;
	}
	
	private boolean checkIfContextSupportsCubeMap(GL10 gl) {
		return checkIfContextSupportsExtension(gl, "GL_OES_texture_cube_map");
	}
	
	/**
	 * Pads both the extension list and the name with spaces so only whole tokens match; a longer
	 * extension name that merely starts with the requested one does not count.
	 */
	private boolean checkIfContextSupportsExtension(GL10 gl, String extension) {
		String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
		return extensions.indexOf(" " + extension + " ") >= 0;
	}

	/**
	 * Sliding window of up to MAX_SAMPLES touch velocities on one axis, with a running mean in
	 * aveVel. Samples are scaled by Settings.touchSensitivity on entry. The first sample after a
	 * clear is stored as 0, and a sample whose sign differs from the latest one clears the window
	 * so the mean restarts in the new direction.
	 */
	private final int MAX_SAMPLES=20;
	class VelocityBuffer {
		float [] instVel=new float[MAX_SAMPLES];
		float aveVel;
		int sampleIdx;
		int samples;
		
		VelocityBuffer() {
			ClearVel();
		}
		void ClearVel() {
			aveVel=0.0f;
			// sampleIdx is the index of the latest sample, -1 when empty.
			sampleIdx=-1;
			samples=0;
		}
		void AddSample(float vel) {
			vel*=Settings.touchSensitivity;
			if (sampleIdx<0) vel=0.0f;
			else if (instVel[sampleIdx]*vel<0.0) {
				ClearVel();
			}
			// While filling, the mean is updated in place: mean 10 over 2 samples plus a new 16
			// gives (20+16)/3 = 12.
			if (samples<MAX_SAMPLES) {
				instVel[++sampleIdx]=vel;
				aveVel=(aveVel * samples + vel ) / (float)(samples+1);
				samples++;
			} else {
				// subtract oldest velocity sample, add new velocity sample
				++sampleIdx;
				if (sampleIdx>=MAX_SAMPLES) sampleIdx=0;
				aveVel=(aveVel * samples - instVel[sampleIdx] + vel ) / (float)(samples);
				instVel[sampleIdx]=vel;
			}
		}
	}
	
	/**
	 * Time and position of the previous one-finger move, used to turn moves into velocities.
	 */
	private long prevTS=0;
	private VelocityBuffer velBufX=new VelocityBuffer(),velBufY=new VelocityBuffer();
	private PointF prevLoc=new PointF();
	
	/**
	 * Processes the touch directly on the calling thread and always reports it consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		HandleTouchEvent(event);
        return true;
	}
	
	/**
	 * Looks up the pointer-count and indexed-coordinate methods and the ACTION_POINTER_DOWN
	 * constant by reflection; if any lookup throws, multi-touch stays off and every event is
	 * treated as single-pointer. The event obtained here only serves as the receiver for reading
	 * the static field.
	 */
	void CheckMultiTouchSupport() {
		try {
			MotionEvent mevt=MotionEvent.obtain(0, 0, 0, 0.0f, 0.0f, 0);
			method_getPointerCount=MotionEvent.class.getMethod("getPointerCount");
			method_getX=MotionEvent.class.getMethod("getX", Integer.TYPE);
			method_getY=MotionEvent.class.getMethod("getY", Integer.TYPE);
			ACTION_POINTER_DOWN=MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(mevt);
			supportsMultiTouch=false;
			if (method_getPointerCount!=null && method_getX!=null && method_getY!=null) supportsMultiTouch=true;
		}
		catch (Exception e) {
			supportsMultiTouch=false;
		}
	}
    
    /**
     * On any reflective call failure the result is 0 and multi-touch is switched off for later
     * events; the X and Y getters below follow the same rule.
     */
    int getEventPointerCount(MotionEvent event) {
        int ret=0;
        try {
            ret=(Integer)method_getPointerCount.invoke(event, emptyArgs);
        }
        catch (Exception e) {
            supportsMultiTouch=false;
        }
        return ret;
    }

    float getEventX(MotionEvent event, int pointerIdx) {
        float ret=0.0f;
        try {
            ret=(Float)method_getX.invoke(event, pointerIdx);
        }
        catch (Exception e) {
            supportsMultiTouch=false;
        }
        return ret;
    }

    float getEventY(MotionEvent event, int pointerIdx) {
        float ret=0.0f;
        try {
            ret=(Float)method_getY.invoke(event, pointerIdx);
        }
        catch (Exception e) {
            supportsMultiTouch=false;
        }
        return ret;
    }
    
	/**
	 * Turns raw screen-coordinate touches into board actions or camera changes. On down, the HUD
	 * gets first chance and otherwise a coin pick is tried. On up, the HUD gets the release and
	 * otherwise the coin is dropped, flagged as a tap when the press lasted under 250 ms and moved
	 * less than 12 px (144 is 12 squared). Two-finger moves pinch-zoom or pan. One-finger moves
	 * zoom, turn the bird's-eye view, adjust cue tilt or spin, drag a picked coin, or orbit the
	 * camera, in that order of priority.
	 */
	private void HandleTouchEvent(MotionEvent event) {
		
		float x = event.getRawX(), y = event.getRawY();
		int pointerCount=1;
		
		if (supportsMultiTouch) {
			pointerCount=getEventPointerCount(event);
		
			// Back to one finger after a multi-touch gesture: both anchors are reset to the
			// current point so the next delta doesn't jump.
			if (pointerCount==1 && multiTouchStarted) {
				multiTouchStarted=false;
				lastMousePt.x = firstMousePt.x = x;
				lastMousePt.y = firstMousePt.y = y;
			}
		}
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			velBufX.ClearVel();
			velBufY.ClearVel();
			boolean ret=board.HUDHitTest(x,y,false);
			// Coin picking is skipped in cue spin and tilt modes, where drags adjust the cue
			// instead.
			if (!ret && board.displayMode!=GameBoard.DisplayMode.CUESPIN && board.displayMode!=GameBoard.DisplayMode.CUETILT) coinPicked=PickCoin(x,y);
			lastMousePt.x = firstMousePt.x = x;
			lastMousePt.y = firstMousePt.y = y;

			break;
		case MotionEvent.ACTION_UP:
			velBufX.ClearVel();
			velBufY.ClearVel();
			if (!board.HUDHitTest(x,y,true)) {
				coinPicked=false;
				float dx=x-firstMousePt.x;
				float dy=y-firstMousePt.y;
				DropCoin(event.getEventTime()-event.getDownTime()<250 && dx*dx+dy*dy<144, x, y);    // heuristic to decide if this was a click
			}
			// Resets the pan sentinel so the next PanView starts from a fresh board-plane point.
			prevBoardPlaneTouchPoint.x=Float.MIN_VALUE;
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (pointerCount==2) {
	            float x0 = getEventX(event, 0), x1 = getEventX(event, 1);
	            float y0 = getEventY(event, 0), y1 = getEventY(event, 1);
	            float dx=x0-x1;
	            float dy=y0-y1;
	            float midx=0.5f*(x0+x1);
	            float midy=0.5f*(y0+y1);
	            float d = Utils.sqrtf(dx*dx+dy*dy);
				// The first two-finger move only records spacing and midpoint as the baseline.
				if (!multiTouchStarted) {
					multiTouchStarted=true;
				} else {
					if (dx!=0.0f && dy!=0.0f) {
						// x0 and y0 are reused for how far the midpoint moved since the last
						// event; D is the change in finger spacing.
						x0=lastMultiTouchMidPoint.x-midx;
						y0=lastMultiTouchMidPoint.y-midy;
						float D = d - lastTouchDistance;
						float Dabs = Math.abs(D);
						// In pan mode, a midpoint move larger than 0.75 times the spacing change
						// counts as a pan; otherwise spacing changes under 75 px zoom.
						if (panModeEnabled && Utils.sqrtf(x0*x0+y0*y0)>0.75f*Dabs) {
							PanView(midx,midy);
						} else if (Dabs <75.0) {
							// Spreading the fingers (D > 0) makes the pending zoom negative, which
							// moves the eye in: D = 10 gives sqrt(6)*10 ≈ 24.5 units.
							fCameraPosIncr -= Utils.sqrtf(0.6f * Dabs) * D;
						}
					}
				}
	            lastTouchDistance=d;
	            lastMultiTouchMidPoint.x=midx;
	            lastMultiTouchMidPoint.y=midy;
	            break;
			}
			if (pointerCount==1) {
				if (Settings.touchSensitivity>0.0f) {
					
					float velX,velY;
					long ts=SystemClock.elapsedRealtime();
					// Velocity in pixels per second: 12 px over 20 ms gives a factor of 1000/20 =
					// 50, so 600 px/s. Two events in the same millisecond leave the factor at 0,
					// so that sample is 0.
					float one_by_time=ts-prevTS;
					if (one_by_time!=0.0) one_by_time=1000.0f / one_by_time;
					velX=(x - prevLoc.x) * one_by_time;
					velY=(y - prevLoc.y) * one_by_time;
					
					prevTS=ts;
					prevLoc.set(x, y);
					
					velBufX.AddSample(velX);
					velBufY.AddSample(velY);
					
					// From here on the window mean replaces the raw velocity, which smooths
					// jitter.
					velX = velBufX.aveVel;
					velY = velBufY.aveVel;
					
					board.TestHUDHighlight(x, y);
					
					float tmpIncr;
					
					if (board.isZooming) {
						// Each branch squares its scaled velocity but keeps the sign (|t|*t), so
						// fast swipes count far more; a yaw mean of 600 px/s gives t = 2.4 and
						// adds 5.76 degrees of pending yaw.
						tmpIncr=velY * 0.01f;
						fCameraPosIncr += Math.abs(tmpIncr) * tmpIncr;
					} else if (board.birdsEyeView && board.AimingBarWasTouched()) {
						tmpIncr=velX * 0.004f;
						board.birdsEyeViewRot -= Math.abs(tmpIncr) * tmpIncr;
					} else if (!board.ShootButtonWasTouched()) {
						// not zooming, investigate rotations
						if (board.displayMode==GameBoard.DisplayMode.CUETILT) {
							tmpIncr=velY * 0.004f;
							// Tilt stays within 0..80 degrees and is passed as a 16-bit fraction
							// of 90 degrees: 45 degrees becomes (int)(65535*0.5) = 32767.
							float newTilt=board.fCueTilt-Math.abs(tmpIncr) * tmpIncr;
							newTilt=Math.max(0.0f, Math.min(80.0f,newTilt));
							board.setCueTilt((int)(0xffff * newTilt / 90.0f), true);
							board.DisplayCueSpinTilt();
						} else if (board.displayMode==GameBoard.DisplayMode.CUESPIN) { 
							tmpIncr=velY * 0.0167f;
							float yabs=Math.abs(tmpIncr);
							// cueTipAB holds A in its high byte and B in its low byte. Dragging up
							// raises B and dragging right raises A, each clamped to 26..230, and
							// the last argument is true when the horizontal change dominated.
							int newB=(board.cueTipAB&0xff)-(int)(tmpIncr*yabs);
							newB=Math.max(26, Math.min(230, newB));
							tmpIncr=velX * 0.0167f;
							float xabs=Math.abs(tmpIncr);
							int newA=(board.cueTipAB>>8)+(int)(tmpIncr*xabs);
							newA=Math.max(26, Math.min(230, newA));
							board.setCueTipImpactOffset(newA, newB, xabs>yabs);
							board.DisplayCueSpinTilt();
						} else if (coinPicked) {
							MoveCoin(event, x, y, x-lastMousePt.x, y-lastMousePt.y);
						} else {
							// rotate yaw unless the finger moved mostly vertically, else rotate pitch
							float deltaX=x-lastMousePt.x;
							float deltaY=y-lastMousePt.y;
							float xabs=Math.abs(deltaX);
							float yabs=Math.abs(deltaY);
							// Yaw wins unless the move is more than four times as vertical as
							// horizontal.
							if (xabs>=0.25f*yabs) {
								tmpIncr=velX * 0.004f;
								fCameraRotYIncr +=Math.abs(tmpIncr) * tmpIncr;
							} else {
								tmpIncr=velY * 0.0025f;
								fCameraRotXIncr +=Math.abs(tmpIncr) * tmpIncr;
							}
						}
					}
					
					lastMousePt.x = x;
					lastMousePt.y = y;
				} else {
					board.TestHUDHighlight(x, y);

					if (board.isZooming) {
						float deltaY=y-lastMousePt.y;
						float yabs=Math.abs(deltaY);
						// Dragging down zooms out: 10 px adds sqrt(3)*10 ≈ 17.3 units to the
						// pending zoom.
						fCameraPosIncr += Utils.sqrtf(0.3f * yabs)*deltaY;
					} else if (board.birdsEyeView && board.AimingBarWasTouched()) {
						float deltaX=(x-lastMousePt.x)*0.3f;
						float xabs=Math.abs(deltaX);
						board.birdsEyeViewRot -= Utils.sqrtf(0.3f * xabs)*deltaX * Utils.sqrtf(0.1f * xabs);
					} else if (!board.ShootButtonWasTouched()) {
						// not zooming, investigate rotations
						if (board.displayMode==GameBoard.DisplayMode.CUETILT) {
							float deltaY=(y-lastMousePt.y)*0.3f;
							float yabs=Math.abs(deltaY);
							float newTilt=board.fCueTilt-Utils.sqrtf(0.2f * yabs)*deltaY;
							newTilt=Math.max(0.0f, Math.min(80.0f,newTilt));
							board.setCueTilt((int)(0xffff * newTilt / 90.0f), true);
							board.DisplayCueSpinTilt();
						} else if (board.displayMode==GameBoard.DisplayMode.CUESPIN) { 
							float deltaY=y-lastMousePt.y;
							float yabs=Math.abs(deltaY);
							int newB=(board.cueTipAB&0xff)-(int)(Utils.sqrtf(0.4f * yabs)*deltaY);
							newB=Math.max(26, Math.min(230, newB));
							float deltaX=x-lastMousePt.x;
							float xabs=Math.abs(deltaX);
							int newA=(board.cueTipAB>>8)+(int)(Utils.sqrtf(0.4f * xabs)*deltaX);
							newA=Math.max(26, Math.min(230, newA));
							board.setCueTipImpactOffset(newA, newB, xabs>yabs);
							board.DisplayCueSpinTilt();
						} else if (coinPicked) {
							MoveCoin(event, x, y, x-lastMousePt.x, y-lastMousePt.y);
						} else {
							if (Float.isNaN(fCameraRotYIncr)) fCameraRotYIncr=0.0f;
							float deltaX=(x-lastMousePt.x)*0.3f;
							float deltaY=(y-lastMousePt.y)*0.2f;
							float xabs=Math.abs(deltaX);
							float yabs=Math.abs(deltaY);
							// Deltas are pre-scaled (x by 0.3, y by 0.2) and yaw needs the
							// horizontal part to be at least 1.9 times the vertical; a 10 px
							// horizontal drag gives deltaX 3 and about sqrt(0.9)*3*sqrt(0.3) ≈
							// 1.56 degrees of yaw.
							if (xabs>=1.9f*yabs) {
								fCameraRotYIncr += Utils.sqrtf(0.3f * xabs)*deltaX * Utils.sqrtf(0.1f * xabs);
							} else {
								fCameraRotXIncr += Utils.sqrtf(0.1f * yabs)*deltaY;
							}
						}
					}
					
					lastMousePt.x = x;
					lastMousePt.y = y;
				}
			}
			break;
		}
	}
	
	/**
	 * Unless an alt meta state is set, the board gets the trackball move first. Otherwise
	 * horizontal motion adds yaw at 15 per unit. Vertical motion zooms at 30 per unit with alt, or
	 * else adds pitch, but only while pitch can still move that way (below 90 going down, above 2
	 * going up). Actions other than move are reported as not handled.
	 */
	public boolean HandleTrackballEvent(MotionEvent event) {
		boolean handled=false;
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			int meta=event.getMetaState();
			// Only these two meta-state values count as alt held.
			boolean altON = meta==2 || meta==18;

        	if (!altON && board!=null && board.HandleTrackballEvent(event,vector2fFactoryUI)) {
        		handled=true;
        	} else {
	        	
				float rawX=event.getRawX();
				float rawY=event.getRawY();
		        fCameraRotYIncr += 15.0f * rawX;
		        if (altON) fCameraPosIncr += 30.0f*rawY;
		        else if (rawY>0.0 && fCameraRotX<90) fCameraRotXIncr += 15.0f * rawY;
		        else if (rawY<0.0 && fCameraRotX>2.0f) fCameraRotXIncr += 15.0f * rawY;
		        handled=true;
        	}
		}
		return handled;
	}

	/**
	 * Queues a pan step for a D-pad key. Left and right move along the horizontal part of
	 * pitchAxis, up and down along the horizontal part of lookAt, with left and down negated. The
	 * step grows with key repeat as 1.6*rc*sqrt(rc), so rc = 4 gives 12.8. It is rotated by the
	 * current yaw and then added to panVectorIncr for easing.
	 */
	private void PanViewWithDPAD(int kCode, float rc) {

		float fUIScaleFactor=1.6f;
		float fPanScaleFactor=fUIScaleFactor*rc * (float)Math.sqrt(rc);
		
		Vector2f tmp;
		if (kCode==KeyEvent.KEYCODE_DPAD_LEFT || kCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
			tmp=vector2fFactoryUI.FetchInit(pitchAxis.x, pitchAxis.z);
			if (kCode==KeyEvent.KEYCODE_DPAD_LEFT) fPanScaleFactor=-fPanScaleFactor;
			tmp.mulInPlace(fPanScaleFactor);
		} else {
			tmp=vector2fFactoryUI.FetchInit(lookAt.x,lookAt.z);
			if (kCode!=KeyEvent.KEYCODE_DPAD_UP) fPanScaleFactor=-fPanScaleFactor;
			tmp.mulInPlace(fPanScaleFactor);
		}

		tmp.Rotate2DInPlace(Utils.DegToRad(fCameraRotY));
		
	    panVectorIncr.addInPlace(tmp);
        
        // Returns the one vector fetched above to the pool.
        vector2fFactoryUI.Release(1);
		
	}
	
	/**
	 * Maps keys to camera moves, board actions and setting toggles, returning false only for an
	 * unrecognised key on a key-down action. J acts only on release, or with a null event, and
	 * asks to join when network boards are available; every other key needs a non-null event.
	 * Brackets and channel keys zoom. Other keys go to the board first when neither shift nor alt
	 * is held, and a board that consumes the key ends processing. Toggles that touch the board are
	 * mostly queued as commands for the render thread.
	 */
	public boolean HandleKeyDown(int kCode, KeyEvent event) {
        boolean handled = true;
        
   		if (kCode == KeyEvent.KEYCODE_J) {
			if (event == null) AddUserCommand(UserCommandType.JoinNetworkPlayer);
			else {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (GameBoard.gsvrClient!=null && GameBoard.gsvrClient.boardsAvailable>0) {
						AddUserCommand(UserCommandType.ConfirmJoinNetworkPlayer);
					}
				}
			}
        } else {
	
		// rc is 1 on first press and grows with auto-repeat; the zoom step is 1.6*rc*sqrt(rc), so
		// rc = 4 moves 12.8 units.
		float fAng,rc=1.0f + event.getRepeatCount();
        
        if (kCode == KeyEvent.KEYCODE_LEFT_BRACKET || kCode ==KeyEvent.KEYCODE_CHANNEL_DOWN) {
        	fCameraPosIncr+=1.6f * rc * (float)Math.sqrt(rc);
        } else if (kCode == KeyEvent.KEYCODE_RIGHT_BRACKET || kCode ==KeyEvent.KEYCODE_CHANNEL_UP) {
        	fCameraPosIncr-=1.6f * rc * (float)Math.sqrt(rc);
	    } else {
	    	
	    	boolean shiftON = event.isShiftPressed(), altON=event.isAltPressed();
			if (!altON && !shiftON) try{
				// Exceptions from the board's key handling are swallowed, and the key falls
				// through to the camera bindings below.
				if (board!=null && board.HandleKeyDown(kCode, event, vector2fFactoryUI)) {
					return handled;
				}
			} catch (Exception e) {
			}
	    	
	    	switch (kCode) {
	    			
	    	case KeyEvent.KEYCODE_DPAD_UP:
	    	case KeyEvent.KEYCODE_DPAD_DOWN:
	    		// Alt in pan mode pans; otherwise down raises pitch and up lowers it by
	    		// 0.5*rc*sqrt(rc), only inside the 2..90 degree range.
	    		if (altON && panModeEnabled) {
	    			PanViewWithDPAD(kCode,rc);
	    		} else if (kCode==KeyEvent.KEYCODE_DPAD_DOWN) {
					if (fCameraRotX<90.0f) fCameraRotXIncr=(float)(fCameraRotXIncr+rc*Math.sqrt(rc) * 0.5);
				} else if (kCode==KeyEvent.KEYCODE_DPAD_UP) {
					if (fCameraRotX>2.0f) fCameraRotXIncr=(float)(fCameraRotXIncr-rc*Math.sqrt(rc) * 0.5);
				}
	    		break;
	    	case KeyEvent.KEYCODE_DPAD_LEFT:
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    		if (altON && panModeEnabled) {
	    			PanViewWithDPAD(kCode,rc);
	    		} else {
					// Yaw steps rc degrees per event, positive for right.
					fAng=1.0f;
					fCameraRotYIncr+=rc*fAng * ((kCode!=KeyEvent.KEYCODE_DPAD_RIGHT) ? -1.0f:1.0f);
	    		}
	        	break;
	    	
	    	case KeyEvent.KEYCODE_Z:
	    		// Scenery turns in 5 degree steps and wraps once past 360.
	    		Settings.sceneryRotn += 5.0f * rc;
	    		if (Settings.sceneryRotn > 360.0f) Settings.sceneryRotn -= 360.0f; 
	    		break;
	    	
	    	default:
	    		
	    		// The keys below act only on ACTION_DOWN events.
	    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    			
	    			switch(kCode) {
		    		case KeyEvent.KEYCODE_0:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.SwitchFixedPointMode));
		    			}
		    			break;
		    		// These keys are reported handled without any action here.
		    		case KeyEvent.KEYCODE_2:
		    		case KeyEvent.KEYCODE_4:
		    		case KeyEvent.KEYCODE_5:
		    		case KeyEvent.KEYCODE_7:
		    		case KeyEvent.KEYCODE_8:
		    		case KeyEvent.KEYCODE_9:
		    		case KeyEvent.KEYCODE_POUND:
		    		case KeyEvent.KEYCODE_A:
		    		case KeyEvent.KEYCODE_E:
		    		case KeyEvent.KEYCODE_H:
		    		case KeyEvent.KEYCODE_K:
		    		case KeyEvent.KEYCODE_O:
		    		case KeyEvent.KEYCODE_Q:
		    		case KeyEvent.KEYCODE_U:
		    		case KeyEvent.KEYCODE_V:
		    		case KeyEvent.KEYCODE_W:
		    		case KeyEvent.KEYCODE_EQUALS:
		    		case KeyEvent.KEYCODE_SLASH:
		    		case KeyEvent.KEYCODE_BUTTON_L1:
		    		case KeyEvent.KEYCODE_BUTTON_R1:
		    		case KeyEvent.KEYCODE_BUTTON_L2:
		    		case KeyEvent.KEYCODE_BUTTON_R2:
		    		// application-defined key codes
		    		case 10001:
		    		case 10002:
		    		case 10601:
		    		case 10602:
		    		case 10603:
		    			break;
		    		case KeyEvent.KEYCODE_3:
		    			// Settings flipped directly take effect as later frames read them.
		    			Settings.trainingCueBall = !Settings.trainingCueBall;
		    			break;
		    		case KeyEvent.KEYCODE_6:
		    			Settings.showScenery = !Settings.showScenery;
		    			break;
		    		case KeyEvent.KEYCODE_B:
		    			// Called directly rather than queued, so this needs a board to exist.
		    			board.ToggleBirdsEyeView();
		    			break;
		    		case KeyEvent.KEYCODE_C:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.OpenChatWindow));
		    			}
		    			break;
		    		case KeyEvent.KEYCODE_D: {
		    			// The setting flips here; the queued command only shows the status
		    			// message.
		    			Settings.enableSounds=!Settings.enableSounds;
		    			synchronized (listCommands) {
			    			listCommands.add(new UserCommand(UserCommandType.ToggleSound));
		    			}
		    			break;
		    		}
		    		case KeyEvent.KEYCODE_M:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.ToggleSlowMotion));
		    			}
		    			break;
			    	case KeyEvent.KEYCODE_N:
			    		synchronized (listCommands) {
			    			listCommands.add(new UserCommand(UserCommandType.RotateTableColors));
			    		}
			    		break;
			    	case KeyEvent.KEYCODE_P:
			    		TogglePanMode();
			    		break;
			    	case KeyEvent.KEYCODE_R:
			    		Settings.ballReflections = !Settings.ballReflections;
			    		break;
		    		case KeyEvent.KEYCODE_S:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.SwitchScenery));
		    			}
		    			break;
			    	case KeyEvent.KEYCODE_T:
			    		Settings.RotateAmbLight();
			    		break;
					case KeyEvent.KEYCODE_X:
						synchronized (listCommands) {
							listCommands.add(new UserCommand(UserCommandType.UndoLastStroke));
						}
						break;
			    	case KeyEvent.KEYCODE_COMMA:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.RotateTableBorders));
		    			}
			    		break;
		    		case 10000:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.ResumeGame));
		    			}
		    			break;
		    		case 10003:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.ToggleBirdsEyeView));
		    			}
		    			break;
		    		case 10500:
		    			synchronized (listCommands) {
		    				listCommands.add(new UserCommand(UserCommandType.RestartGame));
		    			}
		    			break;
		    		default:
		    			// Any other key-down is reported unhandled so the caller can pass it on.
		    			handled=false;
		    			break;
	    			}
	    		}
	    	}
	    	
	    }

        }
		
		return handled;
    }
	
	/**
	 * Releases scenery, pedestal and board GL resources through the board's GL handle; it does
	 * nothing without a board that has one, swallows exceptions, and keeps the board reference.
	 */
	private void cleanUp() {
		if (board!=null && board.gl!=null) {
			try {
				SkyBox.Cleanup(board.gl);
				Pedestal.Cleanup(board.gl);
				board.CleanUp();
			} catch (Exception e) {
			}
		}
	}
	
    /**
     * Advances the camera by one frame and, when anything changed, rebuilds the modelview. Pending
     * zoom moves targetEye toward or away from targetAt, and StepCameraOuter moves eye and at
     * toward their targets. Pending yaw, pitch and pan each apply 20% of what remains, so 10
     * pending degrees yield 2, then 1.6, then 1.28. The modelview is lookAtMatrix, a translate to
     * at, pitch about pitchAxis, yaw about the vertical axis, then a translate back offset by the
     * pan, so rotations orbit at; both GL paths build this same transform.
     */
    private void updateViewMatrix(GL10 gl) {
    	boolean incr=fCameraPosIncr>0.01f;
    	boolean decr=fCameraPosIncr<-0.01f;
    	if (decr || incr) {
    		// get intermediate eye point as a function of current lookat distance
    		Vector3f tmp=vector3fFactory.Fetch();
    		float dist=targetAt.sub(tmp, targetEye).Length();
    		if (incr && dist<fZoomOutLimit) {
    			// Clamp so the new distance lands on the limit: dist 800 with incr 100 becomes
    			// incr 50 and ends at 850; zooming in from 120 by -40 becomes -20 and ends at 100.
    			if (fCameraPosIncr+dist>fZoomOutLimit) fCameraPosIncr=fZoomOutLimit-dist;
    			targetEye.subInPlace(tmp.mulInPlace(fCameraPosIncr/dist));
    			animateCamera=true;
    		}
    		else if (decr && dist>fZoomInLimit) {
    			if (fCameraPosIncr+dist<fZoomInLimit) fCameraPosIncr=fZoomInLimit-dist;
    			targetEye.subInPlace(tmp.mulInPlace(fCameraPosIncr/dist));
    			animateCamera=true;
    		}
    		// The pending zoom is used up in one frame; the smooth motion comes from
    		// StepCameraOuter.
    		fCameraPosIncr=0.0f;
    		vector3fFactory.Release(1);
    	}
    	
    	if (animateCamera) StepCameraOuter();
    	
		boolean bUpdate=lookAtUpdated;
		boolean bLookAtUpdated=lookAtUpdated;
		// lookAtUpdated is consumed here, so a changed look-at forces exactly one rebuild.
		lookAtUpdated=false;
		
		if (fCameraRotYIncr>0.01f || fCameraRotYIncr<-0.01f) {
			bUpdate=true;
			float fTmp=0.2f*fCameraRotYIncr;
			fCameraRotY+=fTmp;
			// Yaw wraps into [0, 360): -30 becomes 330 and 370 becomes 10.
			if (fCameraRotY<0.0) fCameraRotY=360.0f-((-fCameraRotY)%360.0f);
			else if (fCameraRotY>=360.0f) fCameraRotY=fCameraRotY%360.0f;
			fCameraRotYIncr-=fTmp;
			
			if (fCameraRotYIncr*fCameraRotYIncr<=0.0001f) {
			}
		}
		
		// Pitch only advances while it is inside 2..90 degrees or heading back inside; a pending
		// pitch that is tiny or pushes past a limit is dropped.
		if (fCameraRotXIncr>0.01f && fCameraRotX<90.0f || fCameraRotXIncr<-0.01f && fCameraRotX>2.0f) {
			bUpdate=true;
			float fTmp=0.2f*fCameraRotXIncr;
			fCameraRotX+=fTmp;
			fCameraRotXIncr-=fTmp;
			// On overshoot the pitch is clamped, and any remainder that would push further out is
			// cleared.
			if (fCameraRotX<2.0f) {
				fCameraRotX=2.0f;
				fCameraRotXIncr=Math.max(0.0f, fCameraRotXIncr);
			} else if (fCameraRotX>90) {
				fCameraRotX=90.0f;
				fCameraRotXIncr=Math.min(0.0f, fCameraRotXIncr);
			}
		} else fCameraRotXIncr=0.0f;
		
		if (panVectorIncr.x!=0.0f || panVectorIncr.y!=0.0f) {
			float fTmp=0.2f*panVectorIncr.x;
			panVector.x+=fTmp;
			panVectorIncr.x-=fTmp;
			fTmp=0.2f*panVectorIncr.y;
			panVector.y+=fTmp;
			panVectorIncr.y-=fTmp;
			// limit pan range
			if (panVector.x>250.0f+at.x) {
				panVector.x=250.0f+at.x;
				panVectorIncr.x=0.0f;
			} else if (panVector.x<-250.0f+at.x) {
				panVector.x=-250.0f+at.x;
				panVectorIncr.x=0.0f;
			}
			if (panVector.y>200.0f+at.z) {
				panVector.y=200.0f+at.z;
				panVectorIncr.y=0.0f;
			} else if (panVector.y<-200.0f+at.z) {
				panVector.y=-200.0f+at.z;
				panVectorIncr.y=0.0f;
			}
			// Small leftovers are zeroed so the easing ends.
			if (Math.abs(panVectorIncr.x)<0.2f && Math.abs(panVectorIncr.y)<0.2f) {
				panVectorIncr.x=panVectorIncr.y=0.0f;
			}
			bUpdate=true;
		}
		
		if (bUpdate) {
		if (Settings.usingGLES2) {
			MatrixF.setIdentityM(Shaders.mvMatrix.f);
			MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, lookAtMatrix.f);
			MatrixF.translateM(Shaders.mvMatrix.f, at.x, at.y, at.z);
			Matrix.rotateM(Shaders.mvMatrix.f, 0, fCameraRotX, pitchAxis.x, pitchAxis.y, pitchAxis.z);
		    Matrix.rotateM(Shaders.mvMatrix.f, 0, fCameraRotY, 0.0f, 1.0f, 0.0f);
		    MatrixF.translateM(Shaders.mvMatrix.f, -at.x+panVector.x, -at.y, -at.z+panVector.y);
		} else {
		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glLoadIdentity();
		    gl.glMultMatrixf(lookAtMatrix.f,0);
			gl.glTranslatef(at.x, at.y, at.z);
		    gl.glRotatef(fCameraRotX, pitchAxis.x, pitchAxis.y, pitchAxis.z);
		    gl.glRotatef(fCameraRotY, 0.0f, 1.0f, 0.0f);
		    gl.glTranslatef(-at.x+panVector.x, -at.y, -at.z+panVector.y);
		}
	    // Keeps the reflection axis and angle in step with the new view.
	    UpdateCubeMapPitchAxis();
		}
	}
	
	/**
	 * Requests the board's preferred view by setting the pending pitch, yaw and zoom to their
	 * differences from the current values, which updateViewMatrix then eases in; nothing happens
	 * when the board has no optimum view.
	 */
	void DisplayOptimumView() {
		if (board.optimumView!=null) {
			fCameraRotXIncr=board.optimumView.rotX-fCameraRotX;
			fCameraRotYIncr=board.optimumView.rotY-fCameraRotY;
			fCameraPosIncr=board.optimumView.eyeZ-fEyeDist;
		}	
	}
	
	/**
	 * Claims a double tap only on multi-touch devices and only above the bottom quarter of the
	 * surface; with a height of 800, taps at y 600 or more return false.
	 */
	public boolean OnDoubleTap(MotionEvent event) {
		if (!supportsMultiTouch || event.getY()>=clientHeight*0.75f) return false;
		return true;
	}
	
	/**
	 * Turning pan mode off snaps the pan to zero. The tiny non-zero increment makes the next
	 * updateViewMatrix take its pan branch and rebuild the modelview, after which the increment is
	 * zeroed. The board-plane sentinel is reset for the next pan.
	 */
	public void TogglePanMode() {
		panModeEnabled = !panModeEnabled;
		if (!panModeEnabled) {
			panVectorIncr.x=panVectorIncr.y=0.00001f;
			panVector.x=panVector.y=0.0f;
			prevBoardPlaneTouchPoint.x=prevBoardPlaneTouchPoint.y=Float.MIN_VALUE;
		}
	}
	
	/**
	 * Starts an animated move: targetAt becomes the source point and targetEye is placed dist2Src
	 * from it, on the side away from the destination, looking through the source toward it. A
	 * negative dist2Src keeps the current target distance, a zero-length direction falls back to
	 * +X, a negative tiltAng leaves pitch alone, and a NaN yaw means 0. Yaw is normalised to
	 * (-180, 180] and the increment wrapped the same way, so the turn goes the short way round:
	 * from 350 (normalised to -10) to 20 the increment is 30, not -330.
	 */
	void AnimateCameraTo(float destX, float destY, float destZ, float srcX, float srcY, float srcZ, float dist2Src, float tiltAng, float toCameraYaw) {
		
		Vector3f tmp1=vector3fFactory.Fetch();
		
		targetAt.x=srcX;
		targetAt.y=srcY;
		targetAt.z=srcZ;
		if (dist2Src<0.0f) dist2Src=targetAt.sub(tmp1, targetEye).Length();
		
		tmp1.x=destX-srcX;
		tmp1.y=destY-srcY;
		tmp1.z=destZ-srcZ;
		float len=tmp1.Length();
		if (len==0.0f) tmp1.x=1.0f;  // just in case
		else tmp1.mulInPlace(1.0f/len);
		targetAt.sub(targetEye, tmp1.mulInPlace(dist2Src));
		
		if (Float.isNaN(toCameraYaw)) toCameraYaw=0.0f;
		
		// A requested yaw equal to the current one before normalisation is kept equal after it, so
		// no yaw change is requested.
		boolean finalYawSame=(toCameraYaw==fCameraRotY);
		if (fCameraRotY>=0.0f) fCameraRotY=fCameraRotY%360.0f;
		else fCameraRotY=360.0f-((-fCameraRotY)%360.0f);
		if (fCameraRotY>180.0f) fCameraRotY-=360.0f;
		if (finalYawSame) toCameraYaw=fCameraRotY;
		
		if (tiltAng>=0.0f) fCameraRotXIncr=tiltAng-fCameraRotX;
		fCameraRotYIncr=toCameraYaw-fCameraRotY;
		if (fCameraRotYIncr>=0.0f) fCameraRotYIncr=fCameraRotYIncr%360.0f;
		else fCameraRotYIncr=360.0f-((-fCameraRotYIncr)%360.0f);
		if (fCameraRotYIncr>180.0f) fCameraRotYIncr-=360.0f;

		vector3fFactory.Release(1);
		
		animateCamera=true;
	}
	
	/**
	 * Moves at and eye 5% of the way to targetAt and targetEye per call, and snaps both once each
	 * is within 0.5 units, which ends the animation. at moves in a straight line. The eye instead
	 * swings about the vertical axis by 5% of the horizontal angle to its target, while its
	 * horizontal radius and its height each close 5%. A 100-unit gap shrinks to 95, then 90.25,
	 * and needs about 104 steps to drop under 0.5; UpdateLookAt then redoes the axes and view
	 * matrix.
	 */
	void StepCameraOuter() {
		
		Vector3f tmp1=vector3fFactory.Fetch();
		Vector3f tmp2=vector3fFactory.Fetch();
		
		targetAt.sub(tmp1, at);
		float dist2TargetAt=tmp1.Length();
		targetEye.sub(tmp2, eye);
		float dist2TargetEye=tmp2.Length();
		float translationFactor=0.05f;
		if (dist2TargetEye<0.5f && dist2TargetAt<0.5f) {
			eye.CopyOf(targetEye);
			at.CopyOf(targetAt);
			animateCamera=false;
		} else {
			
			at.addInPlace(tmp1.mulInPlace(translationFactor));
			
			Vector2f tmp3=vector2fFactory.Fetch();
			Vector2f tmp4=vector2fFactory.Fetch();
			
			tmp3.x=eye.x;
			tmp3.y=eye.z;
			float eyeLen=tmp3.Length();
			tmp4.x=targetEye.x;
			tmp4.y=targetEye.z;
			float targetEyeLen=tmp4.Length();
			
			// With either horizontal projection at zero length there is no angle to turn through,
			// so the eye moves linearly instead.
			if (eyeLen==0.0f || targetEyeLen==0.0f) {
				eye.addInPlace(tmp2.mulInPlace(translationFactor));
			} else {
				
				// rotate the eye around the vertical axis towards the target eye
				tmp3.divInPlace(eyeLen);
				tmp4.divInPlace(targetEyeLen);
				float ang=Utils.acosf(Math.max(-1,Math.min(1,tmp3.Dot(tmp4))));
				if (ang!=0.0f) {
					boolean b=tmp3.Cross(tmp4)>0.0f;
					float sign=(b ? -1.0f:1.0f);
					// Angles under 0.0035 radians are closed in one step rather than by 5%.
					if (ang>=0.0035f) {
						ang*=translationFactor;
					}
					tmp3.Rotate2DInPlace(sign*ang);
				}
				tmp3.mulInPlace(eyeLen+(targetEyeLen-eyeLen)*translationFactor);
				eye.x=tmp3.x;
				eye.z=tmp3.y;
				eye.y+=(targetEye.y-eye.y)*translationFactor;
			}
			
			vector2fFactory.Release(2);
		}
		
		vector3fFactory.Release(2);
		UpdateLookAt();
	}
	
	/**
	 * Recomputes lookAt as the unit vector from eye to at, fEyeDist as their distance, pitchAxis
	 * as lookAt × up and yawAxis as pitchAxis × lookAt. lookAtMatrix is filled column-major with
	 * rows pitchAxis, yawAxis and -lookAt, then translated by -eye, which is the usual look-at
	 * view transform. lookAtUpdated makes the next updateViewMatrix rebuild the modelview.
	 */
	void UpdateLookAt() {
		at.sub(lookAt, eye);
		fEyeDist=lookAt.Length();
		lookAt.mulInPlace(1.0f/fEyeDist);
		lookAt.Cross(pitchAxis, up);
		pitchAxis.Cross(yawAxis, lookAt);
		
		lookAtMatrix.f[0]=pitchAxis.x;
		lookAtMatrix.f[1]=yawAxis.x;
		lookAtMatrix.f[2]=-lookAt.x;
		lookAtMatrix.f[3]=0.0f;
		
		lookAtMatrix.f[4]=pitchAxis.y;
		lookAtMatrix.f[5]=yawAxis.y;
		lookAtMatrix.f[6]=-lookAt.y;
		lookAtMatrix.f[7]=0.0f;
		
		lookAtMatrix.f[8]=pitchAxis.z;
		lookAtMatrix.f[9]=yawAxis.z;
		lookAtMatrix.f[10]=-lookAt.z;
		lookAtMatrix.f[11]=0.0f;
		
		lookAtMatrix.f[12]=0.0f;
		lookAtMatrix.f[13]=0.0f;
		lookAtMatrix.f[14]=0.0f;
		lookAtMatrix.f[15]=1.0f;
		
		Matrix.translateM(lookAtMatrix.f, 0, -eye.x, -eye.y, -eye.z);
		
		lookAtUpdated=true;
		
		// The unsigned view angle from -Z is stored here; UpdateCubeMapPitchAxis gives it a sign.
		if (supportsReflectionMapGen && Settings.ballReflections) {
			lookAtAng=Utils.RadToDeg(Utils.acosf(-lookAt.z));
		}
	}
	
	/**
	 * When ball reflections are in use, sets lookAtAng to the view angle from -Z, negated when
	 * lookAt.x is negative. It also turns pitchAxis by the inverse camera yaw into
	 * cubeMapPitchAxis, which SetInverseCameraMatrix reads. Temporaries come from the board's
	 * pools and are released in the same call.
	 */
	void UpdateCubeMapPitchAxis() {
	    if (supportsReflectionMapGen && Settings.ballReflections && board!=null) {
			float angleDeg=Utils.RadToDeg(Utils.acosf(-lookAt.z));
			lookAtAng=(lookAt.x<0?-1.0f:1.0f) * angleDeg;
			
			// rotate the pitch axis by the inverse camera yaw
			MatrixF mvm=board.matrixFFactory.Fetch();
			float [] v1 = board.float4Factory.FetchInit(pitchAxis.x, pitchAxis.y, pitchAxis.z, 1.0f);

			MatrixF.setIdentityM(mvm.f);
			Matrix.rotateM(mvm.f, 0, -fCameraRotY, 0.0f, 1.0f, 0.0f);
			Matrix.multiplyMV(cubeMapPitchAxis, 0, mvm.f, 0, v1, 0);
			board.float4Factory.Release(1);
			board.matrixFFactory.Release(1);
	    }
	}
	
	/**
	 * Builds a world-space ray through a screen point for picking and panning. The point becomes
	 * normalized device coordinates with y flipped (height 800 and y 100 give 300/400 = 0.75). It
	 * is then scaled to the near-plane extents the projection uses (size wide, size/aspect high).
	 * The eye-space origin and the direction to (xf, yf, -zNear) are mapped through the inverse
	 * modelview. The outputs are left untouched when there is no board or GL handle.
	 */
	void GeneratePickingRay(float x, float y, Vector3f rayObjOrigin, Vector3f rayObjDirection) {
		if (board!=null && board.gl!=null) {
			boolean gl11Available=false;
			float aspect=clientWidth*1.0f/clientHeight;
			// convert window coordinates to normalized device coordinates
			float window_y=clientHeight-y-clientHeight/2;
			float norm_y=window_y/(clientHeight/2.0f);
			float window_x=x-clientWidth/2;
			float norm_x=window_x/(clientWidth/2.0f);
			float yf=size*norm_y/aspect;
			float xf=size*norm_x;
			
			MatrixF mvm=matrixFFactoryUI.Fetch();
			MatrixF mvmInv=matrixFFactoryUI.Fetch();
			
			if (gl11Available) {
				GL11 gl11=(GL11)board.gl;
				try {
					gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvm.f, 0);
				} catch (Exception e) {
				}
			}
			if (!gl11Available) {
				// rebuild the modelview matrix
				Matrix.translateM(mvm.f, 0, lookAtMatrix.f, 0, at.x, at.y, at.z);
				Matrix.rotateM(mvm.f, 0, fCameraRotX, pitchAxis.x, pitchAxis.y, pitchAxis.z);
				Matrix.rotateM(mvm.f, 0, fCameraRotY, 0.0f, 1.0f, 0.0f);
				Matrix.translateM(mvm.f, 0, -at.x+panVector.x, -at.y, -at.z+panVector.y);
			}
			Matrix.invertM(mvmInv.f, 0, mvm.f, 0);
			
			float [] rayOrigin=float4FactoryUI.FetchInit(0.0f, 0.0f, 0.0f, 1.0f);
			// w = 1 makes the origin a point that picks up the translation; w = 0 makes the
			// direction a vector that only rotates.
			float [] rayDir=float4FactoryUI.FetchInit(xf, yf, -zNear, 0.0f);
			float [] result=float4FactoryUI.Fetch();
			
			Matrix.multiplyMV(result, 0, mvmInv.f, 0, rayOrigin, 0);
			rayObjOrigin.x=result[0];
			rayObjOrigin.y=result[1];
			rayObjOrigin.z=result[2];
			Matrix.multiplyMV(result, 0, mvmInv.f, 0, rayDir, 0);
			rayObjDirection.x=result[0];
			rayObjDirection.y=result[1];
			rayObjDirection.z=result[2];
			rayObjDirection.NormalizeInPlace();
			
			matrixFFactoryUI.Release(2);
			float4FactoryUI.Release(3);
		}
	}
	
	/**
	 * Casts the ray through the touch point and lets the board decide whether a piece was hit,
	 * passing the current eye distance along.
	 */
	boolean PickCoin(float x, float y) {
		Vector3f rayObjOrigin=vector3fFactoryUI.Fetch();
		Vector3f rayObjDirection=vector3fFactoryUI.Fetch();
		GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
		boolean ret=board.PickCoin(rayObjOrigin, rayObjDirection, fEyeDist);
		vector3fFactoryUI.Release(2);
		return ret;
	}
	
	/**
	 * The ray through the current touch point plus the screen delta since the last move go to the
	 * board for dragging.
	 */
	void MoveCoin(MotionEvent event, float x, float y, float dx, float dy) {
		Vector3f rayObjOrigin=vector3fFactoryUI.Fetch();
		Vector3f rayObjDirection=vector3fFactoryUI.Fetch();
		GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
		board.MoveCoin(event, rayObjOrigin, rayObjDirection, dx, dy, vector2fFactoryUI);
		vector3fFactoryUI.Release(2);
	}
	
	void DropCoin(boolean isTap, float x, float y) {
		board.DropCoin(isTap, x, y);
	}
	
	/**
	 * Pans by the touch's motion on the board plane. The ray through the finger midpoint meets the
	 * horizontal plane at the first piece's base height. The change from the previous hit point,
	 * scaled by 2*sin(pitch), is added to panVectorIncr: at 90 degrees a 10-unit move adds 20, at
	 * 30 degrees it adds 10. The first hit after a reset only sets the baseline.
	 */
	void PanView(float x, float y) {
		Vector3f rayObjOrigin=vector3fFactoryUI.Fetch();
		Vector3f rayObjDirection=vector3fFactoryUI.Fetch();
		Vector3f P=vector3fFactoryUI.Fetch();
		Vector3f planeNormal=vector3fFactoryUI.FetchInit(0.0f, 1.0f, 0.0f);
		GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
		float D=board.aCoins[0].boardBaseY;
		// intersect the touch ray with the board plane
		if (board.GetRayPlaneIntersection(rayObjOrigin, rayObjDirection, planeNormal, D, P)) {
			if (prevBoardPlaneTouchPoint.x==Float.MIN_VALUE) {
				prevBoardPlaneTouchPoint.x=P.x;
				prevBoardPlaneTouchPoint.y=P.z;
			}
			float sa=Utils.sinf(Utils.DegToRad(fCameraRotX));
			panVectorIncr.x+=(P.x-prevBoardPlaneTouchPoint.x)*sa*2.0f;
			panVectorIncr.y+=(P.z-prevBoardPlaneTouchPoint.y)*sa*2.0f;
			prevBoardPlaneTouchPoint.x=P.x;
			prevBoardPlaneTouchPoint.y=P.z;
		}
		vector3fFactoryUI.Release(4);
	}
	
	/**
	 * Stored statically on GameBoard, so every board shares it.
	 */
	public void setAlertHandler(Handler handler) {
		GameBoard.alertHandler=handler;
	}
	
	/**
	 * Queues a command for the render thread; it runs at the start of the next drawn frame.
	 */
	public void AddUserCommand(UserCommandType cmd) {
		synchronized (listCommands) {
			listCommands.add(new UserCommand(cmd));
		}
	}
	
	public void AddUserCommand(UserCommandType cmd, Object param) {
		synchronized (listCommands) {
			listCommands.add(new UserCommand(cmd, param));
		}
	}
	
	/**
	 * Replaces the context used for later GL resource creation and passes it on to the current
	 * board.
	 */
	public void SetContext(Context context) {
		mContext=context;
		if (board!=null) {
			board.context=context;
		}
	}

}
