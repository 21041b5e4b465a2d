/*
 * Hosts the game's OpenGL surface and passes input to one renderer held in a static field, so a
 * recreated view reuses the running renderer instead of building a new one. Each constructor
 * either binds that renderer to the new context and queues an ActivityResumed command, or creates
 * it. It then picks GLES 2 when allowed and supported, may fix an 8-bit-per-channel EGL config,
 * and only then calls setRenderer, because GLSurfaceView needs the version and config chooser
 * before the renderer. Touch, trackball and key events go on to the renderer after a few local
 * checks.
 */
package com.kb.Carrom3DFulla;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLView extends GLSurfaceView {
	private MyGestureListener myGestureListener = new MyGestureListener();

	public static Carrom3DRenderer renderer = null;
	private GestureDetector gestureDetector;
	public LinearLayout leftPnl = null;
	public LinearLayout rightPnl = null;
	public TextView textView1 = null;
	public TextView textView2 = null;
	public ImageView imgPlayer1 = null;
	public ImageView imgPlayer2 = null;

	/**
	 * Settings.usingGLES2 is reset on every construction and set true only together with
	 * setEGLContextClientVersion(2), so it matches the context version requested.
	 */
	GLView(Context context) {
		super(context);

		if (renderer != null) {
			renderer.SetContext(context);
			renderer.AddUserCommand(UserCommandType.ActivityResumed);
		} else
			renderer = new Carrom3DRenderer(context);

		// choose eglConfig and GL vesion
		Settings.usingGLES2 = false;
		if (detectOpenGLES20(context) == true) {
			setEGLContextClientVersion(2);
			Settings.usingGLES2 = true;
		}

		EnumerateEGLConfigs();
		setRenderer(renderer);

		gestureDetector = new GestureDetector(context, myGestureListener);
	}

	/**
	 * Constructor used for layout inflation; it runs the same steps in the same order as the one
	 * above.
	 */
	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (renderer != null) {
			renderer.SetContext(context);
			renderer.AddUserCommand(UserCommandType.ActivityResumed);
		} else {
			renderer = new Carrom3DRenderer(context);
		}

		// choose eglConfig and GL vesion
		Settings.usingGLES2 = false;
		if (detectOpenGLES20(context) == true) {
			setEGLContextClientVersion(2);
			Settings.usingGLES2 = true;
		}

		EnumerateEGLConfigs();
		setRenderer(renderer);

		gestureDetector = new GestureDetector(context, myGestureListener);
	}

	/**
	 * Leaves the default chooser in place for one device model, when true-colour rendering is off,
	 * or when no caveat-free 8-bit config with 16 or more depth bits exists. Otherwise it prefers
	 * RGB 888 over RGBA 8888 and sets the holder format to match.
	 */
	private void EnumerateEGLConfigs() {

		if (Build.MODEL.compareToIgnoreCase("HTC DESIRE") == 0)
			return;

		if (!Settings.trueColorRendering)
			return;

		boolean supports_8888_16 = false;
		boolean supports_8880_16 = false;
		EGL10 egl = (EGL10) EGLContext.getEGL();

		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// We can now initialize EGL for that display
		int[] version = new int[2];
		egl.eglInitialize(dpy, version);

		// At most 100 configs are read, num_conf gives how many slots were filled, and null slots
		// are skipped.
		EGLConfig[] conf = new EGLConfig[100];
		int[] num_conf = new int[1];
		egl.eglGetConfigs(dpy, conf, 100, num_conf);

		for (int i = 0; i < num_conf[0]; ++i) {
			int[] value = new int[1];

			int[] valueR = new int[1];
			int[] valueG = new int[1];
			int[] valueB = new int[1];
			int[] valueA = new int[1];
			int[] valueD = new int[1];

			if (conf[i] != null) {
				egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_CONFIG_CAVEAT, value);

				// only configs without caveat
				if (value[0] == EGL10.EGL_NONE) {
					egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_RED_SIZE, valueR);
					egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_GREEN_SIZE, valueG);
					egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_BLUE_SIZE, valueB);
					egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_ALPHA_SIZE, valueA);
					egl.eglGetConfigAttrib(dpy, conf[i], EGL10.EGL_DEPTH_SIZE, valueD);
					if (valueR[0] == 8 && valueG[0] == 8 && valueB[0] == 8 && valueA[0] == 8 && valueD[0] >= 16) {
						supports_8888_16 = true;
					}
					if (valueR[0] == 8 && valueG[0] == 8 && valueB[0] == 8 && valueA[0] == 0 && valueD[0] >= 16) {
						supports_8880_16 = true;
					}
				}
			}
		}

		if (supports_8880_16) {
			setEGLConfigChooser(8, 8, 8, 0, 16, 0);
			getHolder().setFormat(PixelFormat.RGB_888);
		} else if (supports_8888_16) {
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}
	}

	private boolean detectOpenGLES20(Context context) {
		if (!Settings.useGLES20)
			return false;

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 or more means
		// 2.0 or newer.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
		return supportsEs2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (renderer == null)
			return false;

		// The detector only sees events in pan mode, and it reports true on a double tap because
		// the listener answers true there. If the renderer declines the double tap, the event
		// still goes to renderer.onTouchEvent.
		if (Settings.enablePanMode && gestureDetector.onTouchEvent(event)) {
			if (renderer.OnDoubleTap(event))
				return true; // else not handled
		}
		return renderer.onTouchEvent(event);

	}

	public boolean HandleTrackballEvent(MotionEvent ev) {
		if (renderer == null)
			return false;

		return renderer.HandleTrackballEvent(ev);
	}

	public boolean HandleKeyDown(int keyCode, KeyEvent event) {
		if (renderer == null)
			return false;

		String s;
		// Key code 34 shows the frame rate in textView1, which must already be assigned. For
		// example, 20 ms gives "50.00 fps". A zero frame time is raised to 1 in the renderer
		// itself, which shows 1000.00.
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == 34) {
				if (renderer.instMSPerFrame == 0)
					renderer.instMSPerFrame = 1;
				s = String.format("%5.2f fps", 1000.0f / renderer.instMSPerFrame);
				textView1.setText(s);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_SLASH && event.isAltPressed()) {
				s = String.format("%d, %d, %d, %d\n%d, %d, %d, %d", renderer.vector2fFactoryUI.getIdx(), renderer.vector3fFactoryUI.getIdx(), renderer.matrixFFactoryUI.getIdx(),
						renderer.float4FactoryUI.getIdx(), renderer.board.vector2fFactory.getIdx(), renderer.board.vector3fFactory.getIdx(), renderer.board.matrixFFactory.getIdx(),
						renderer.board.float4Factory.getIdx());
				textView1.setText(s);
				return true;
			}
		}
		return renderer.HandleKeyDown(keyCode, event);
	}

	/**
	 * queueEvent hands the handler over on the GL thread, in order with other queued work.
	 */
	public void setAlertHandler(final Handler handler) {
		queueEvent(new Runnable() {
			public void run() {
				renderer.setAlertHandler(handler);
			}
		});
	}

	/**
	 * Answers true only for double taps, so a true result from the detector marks a double tap.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}

}
