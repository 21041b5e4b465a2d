package com.kb.Carrom3DFulla;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import gles.GLStandIn;

/**
 * Calls a Carrom3DRenderer as GLSurfaceView's GL thread would, which under Robolectric never draws:
 * the surface is created and sized once with the GL stand-in, then each frame runs the events
 * queued for the GL thread, draws 20 ms after the last frame (Robolectric's clock) and runs the
 * main looper, where the game's alerts arrive.
 */
class FrameRunner
{
	final GL10 gl = GLStandIn.create();
	final Carrom3DRenderer renderer;
	final List<Runnable> events;

	FrameRunner(Carrom3DRenderer renderer, int w, int h, List<Runnable> events)
	{
		this.renderer = renderer;
		this.events = events;
		// The surface is created, then sized once, before any frame, in the same order as
		// GLSurfaceView's GL thread.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, w, h);
	}

	/**
	 * A renderer made, as the game screen's GLView makes it, for this board and opponent.
	 */
	FrameRunner(GameSelection.BoardType type, GameSelection.Opponent opponent, int w, int h)
	{
		this(newRenderer(type, opponent), w, h, new ArrayList<Runnable>());
	}

	static Carrom3DRenderer newRenderer(GameSelection.BoardType type, GameSelection.Opponent opponent)
	{
		// These are static and are read back by later code, so they stay set after this runner is
		// gone.
		GameSelection.boardType = type;
		GameSelection.opponent = opponent;
		return new Carrom3DRenderer(RuntimeEnvironment.getApplication());
	}

	/**
	 * The game screen's view. Its GL thread, which runs queued events on its own, is stopped, and
	 * the frames run them instead.
	 */
	@SuppressWarnings("unchecked")
	static FrameRunner of(GLView view) throws Exception
	{
		// GLSurfaceView keeps its GL thread in a private field. The thread is stopped first so
		// that it no longer takes events from the queue, which is then read below.
		Field f = GLSurfaceView.class.getDeclaredField("mGLThread");
		f.setAccessible(true);
		Object thread = f.get(view);
		Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
		exit.setAccessible(true);
		exit.invoke(thread);
		Field queue = thread.getClass().getDeclaredField("mEventQueue");
		queue.setAccessible(true);
		// This is the GL thread's own queue, so whatever the view queues for the GL thread lands
		// in events and runs in frames().
		return new FrameRunner(GLView.renderer, view.getWidth(), view.getHeight(), (List<Runnable>) queue.get(thread));
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			// Queued events run first in, first out, before the draw. An event queued while
			// another runs still runs in this frame.
			while (!events.isEmpty())
				events.remove(0).run();
			// Under Robolectric this advances the clock by 20 ms, so each draw sees exactly 20 ms
			// pass.
			SystemClock.sleep(20);
			renderer.onDrawFrame(gl);
			// Handles what the draw posted to the main thread, such as alerts, within the same
			// frame.
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Runs frames for ms of real time, about one each 20 ms, so that what another player or
	 * the game server sends arrives meanwhile.
	 */
	void realTime(long ms)
	{
		// Uses the wall clock, not SystemClock, so the timing holds for threads outside
		// Robolectric's clock. A ms of 0 or less runs no frame.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; )
		{
			frames(1);
			try
			{
				// An interrupt is swallowed; the loop still runs until the time is up.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Runs frames until the condition holds; false if it does not within maxFrames.
	 */
	boolean runUntil(BooleanSupplier done, int maxFrames)
	{
		// The condition is checked before each frame, so a condition that already holds runs no
		// frame. The final check counts a condition met on the last frame.
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			frames(1);
		return done.getAsBoolean();
	}

	void key(int code)
	{
		// This goes straight to the renderer, bypassing the activity's key handling.
		renderer.HandleKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
