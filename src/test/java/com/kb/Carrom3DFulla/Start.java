package com.kb.Carrom3DFulla;

import android.widget.TextView;

import com.facebook.android.Facebook;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import gameserver.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app as a launcher does, follows the taps given in
 * -Dtaps (comma-separated), and after each step prints the screen with its texts and writes
 * target/start/NN-Screen.png. The game server is the stand-in, started here, unless -Dserver gives the
 * base URI of one already running (so that a second run joins the first one's boards).
 * -Dfacebook=uid:Name installs the Facebook app with this account on it, -Dfriends=uid:Name[:app],...
 * gives the account's friends, and -Drequest=JSON (an app request as a run prints it) launches the
 * app with that request's id, as the Facebook app does for an invitation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/**
	 * Static, so each request id is printed only once across steps; the id a run launches with is
	 * added up front.
	 */
	static final Set<String> requestsShown = new HashSet<String>();

	@Test
	public void run() throws Exception
	{
		AppDriver app = new AppDriver(System.out);
		String server = System.getProperty("server", "");
		// With no -Dserver, this run starts its own server.
		if (server.isEmpty())
			server = StandInServer.start(0);
		app.setServer(server);
		System.out.println("== game server " + server);
		String taps = System.getProperty("taps", "");
		String[] steps = taps.isEmpty() ? new String[0] : taps.split(",");
		String friends = System.getProperty("friends", "");
		// The account is installed before launch, so the app finds it on the first screen.
		if (!System.getProperty("facebook", "").isEmpty())
			app.facebook(System.getProperty("facebook"), friends.isEmpty() ? new String[0] : friends.split(","));
		String request = System.getProperty("request", "");
		if (request.isEmpty())
			app.launch();
		else
		{
			JSONObject r = new JSONObject(request);
			// Stored before launch, so the app can fetch the request by its id.
			Facebook.requests.put(r.getString("id"), r);
			requestsShown.add(r.getString("id"));
			app.launchInvited(r.getString("id"));
		}
		show(app, 0, "start");
		for (int i = 0; i < steps.length; i++)
		{
			// Trimmed, so taps may have spaces after the commas.
			app.tap(steps[i].trim());
			show(app, i + 1, steps[i].trim());
		}
	}

	static void show(AppDriver app, int step, String tap) throws Exception
	{
		System.out.println("== " + step + " [" + tap + "] " + app.screen());
		for (String s : app.outside)
			System.out.println("  started outside the app: " + s);
		// Cleared, so each step lists only the activities it started.
		app.outside.clear();
		// Copied to an array first: request threads may add to the map while this runs.
		for (String id : Facebook.requests.keySet().toArray(new String[0]))
			if (requestsShown.add(id))
				System.out.println("  facebook request: " + Facebook.requests.get(id));
		for (String t : app.texts())
			System.out.println("  " + t.replace("\n", "\n  "));
		if (app.top() instanceof Carrom3DActivity)
		{
			// the player whose turn the score panel marks
			GLView v = ((Carrom3DActivity) app.top()).glView;
			// The panel shows the image of the player whose turn it is; the first line of that
			// player's text is the name.
			TextView turn = v.imgPlayer1.isShown() ? v.textView1 : v.imgPlayer2.isShown() ? v.textView2 : null;
			System.out.println("  turn: " + (turn == null ? "-" : turn.getText().toString().split("\n")[0]));
			Carrom3DRenderer r = GLView.renderer;
			if (r != null)
				System.out.println(String.format("  camera: pitch %.0f, yaw %.0f, distance %.0f", r.fCameraRotX, r.fCameraRotY, r.eye.sub(r.at).Length()));
		}
		if (app.top() != null)
		{
			// Two-digit step numbers keep the files in step order, e.g. 03-Carrom3DActivity.png.
			File png = new File("target/start", String.format("%02d-%s.png", step, app.top().getClass().getSimpleName()));
			app.screenshot(png);
			System.out.println("  png: " + png.getPath());
		}
	}
}
