package com.kb.Carrom3DFulla;

import android.widget.TextView;

import java.io.File;

import gameserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app as a launcher does, follows the taps given in
 * -Dtaps (comma-separated), and after each step prints the screen with its texts and writes
 * target/start/NN-Screen.png. The game server is the stand-in, started here, unless -Dserver gives the
 * base URI of one already running (so that a second run joins the first one's boards).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void run() throws Exception
	{
		AppDriver app = new AppDriver(System.out);
		String server = System.getProperty("server", "");
		if (server.isEmpty())
			server = StandInServer.start(0);
		app.setServer(server);
		System.out.println("== game server " + server);
		String taps = System.getProperty("taps", "");
		String[] steps = taps.isEmpty() ? new String[0] : taps.split(",");
		app.launch();
		show(app, 0, "start");
		for (int i = 0; i < steps.length; i++)
		{
			app.tap(steps[i].trim());
			show(app, i + 1, steps[i].trim());
		}
	}

	static void show(AppDriver app, int step, String tap) throws Exception
	{
		System.out.println("== " + step + " [" + tap + "] " + app.screen());
		for (String s : app.outside)
			System.out.println("  started outside the app: " + s);
		app.outside.clear();
		for (String t : app.texts())
			System.out.println("  " + t.replace("\n", "\n  "));
		if (app.top() instanceof Carrom3DActivity)
		{
			// the player whose turn the score panel marks
			GLView v = ((Carrom3DActivity) app.top()).glView;
			TextView turn = v.imgPlayer1.isShown() ? v.textView1 : v.imgPlayer2.isShown() ? v.textView2 : null;
			System.out.println("  turn: " + (turn == null ? "-" : turn.getText().toString().split("\n")[0]));
		}
		if (app.top() != null)
		{
			File png = new File("target/start", String.format("%02d-%s.png", step, app.top().getClass().getSimpleName()));
			app.screenshot(png);
			System.out.println("  png: " + png.getPath());
		}
	}
}
