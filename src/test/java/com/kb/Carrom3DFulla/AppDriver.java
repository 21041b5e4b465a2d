package com.kb.Carrom3DFulla;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.kb.Carrom3DFulla.GameSelection.ActivityMain;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as Android would: a launcher start, the activity stack with its
 * results and CLEAR_TOP|SINGLE_TOP, and taps by a view's id name, a list row number, a dialog
 * button's or a view's text, "name=text" for typing (a number for a slider), "back", and "open:Package.Class" to start a screen directly. Used by the tests and by Start.
 * On the game screen, "frames:N" draws N frames of its GLView (FrameRunner), "wait:MS" draws frames
 * for MS milliseconds of real time (for another player's moves to arrive), and "key:NAME" presses
 * the key KEYCODE_NAME ("key:NAME*N" N times).
 */
public class AppDriver
{
	static final String PKG = "com.kb.Carrom3DFulla";

	static class Entry
	{
		ActivityController<? extends Activity> controller;
		int requestCode;
	}

	final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * Intents with no component (another app) and classes not found are recorded here instead of
	 * opened.
	 */
	public final List<String> outside = new ArrayList<String>();
	final PrintStream log;
	/**
	 * How many of the shown toasts are already logged; that list only grows.
	 */
	int toastsSeen = 0;
	/** The game screen's frames, for its current GLView */
	FrameRunner game = null;
	GLView gameView = null;

	public AppDriver(PrintStream log)
	{
		this.log = log;
	}

	Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Points the game server at this machine: by default a port where nothing listens. */
	public void setServer(String baseUri)
	{
		// Both service URIs live under the one base URI.
		context().getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE).edit().putString("serviceUri", baseUri + "/gsvc/GameServiceEx.asmx").putString("serviceAsyncUri", baseUri + "/gsvc/GameService.asmx").commit();
	}

	public static String closedPort()
	{
		try
		{
			ServerSocket s = new ServerSocket(0);
			// Port 0 takes a free port; closing it leaves that number with nothing listening.
			int port = s.getLocalPort();
			s.close();
			return "http://127.0.0.1:" + port;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public Activity launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(PKG, ActivityMain.class.getName());
		return launch(intent);
	}

	public Activity launch(Intent intent)
	{
		// Only runs when the test hasn't set a server, so a setServer call before launch takes
		// precedence.
		if (!context().getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE).contains("serviceUri"))
			setServer(closedPort());
		// -1 means the launched screen returns its result to no one.
		open(intent, -1);
		settle();
		return top();
	}

	public Activity top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public Dialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first. A dialog counts when the top activity owns it, or nothing does, so dialogs
		// of screens lower in the stack are passed over.
		for (int i = shown.size() - 1; i >= 0; i--)
		{
			Dialog d = shown.get(i);
			if (d.isShowing() && top() != null && d.getOwnerActivity() == top())
				return d;
			if (d.isShowing() && d.getOwnerActivity() == null)
				return d;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent, int requestCode)
	{
		// An intent for another app is only recorded. A request for a result gets RESULT_CANCELED
		// at once, so the caller isn't left waiting.
		if (intent.getComponent() == null)
		{
			outside.add(intent.toString());
			if (requestCode >= 0 && top() != null)
				shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		Class<? extends Activity> cls;
		try
		{
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			outside.add("missing " + intent.getComponent().getClassName());
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
		{
			// The newest instance of the class is the one kept or replaced; the screens above it
			// are torn down.
			for (int i = stack.size() - 1; i >= 0; i--)
			{
				if (stack.get(i).controller.get().getClass() == cls)
				{
					while (stack.size() > i + 1)
						stack.remove(stack.size() - 1).controller.pause().stop().destroy();
					Entry e = stack.get(i);
					// With SINGLE_TOP the existing instance receives the intent through
					// onNewIntent. Otherwise it is destroyed and a new one is built.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
					{
						e.controller.restart().newIntent(intent).resume();
						return;
					}
					stack.remove(i).controller.destroy();
					break;
				}
			}
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).controller.pause().stop();
		Entry e = new Entry();
		e.requestCode = requestCode;
		stack.add(e);
		e.controller = Robolectric.buildActivity(cls, intent);
		e.controller.setup();
	}

	/**
	 * Runs the main looper, starts what was started and closes what finished, until nothing moves
	 * and no progress dialog waits on work in the background (10 s at most).
	 */
	public void settle()
	{
		int quiet = 0;
		// At most 400 rounds of at least 25 ms sleep, about 10 s; 8 idle rounds in a row end it
		// early.
		for (int round = 0; round < 400 && quiet < 8; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = false;
			if (top() != null)
			{
				// Opens one started activity per round, and a round that opened one skips the
				// finishing scan.
				ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
				if (started != null)
				{
					open(started.intent, started.requestCode);
					moved = true;
				}
			}
			for (int i = stack.size() - 1; i >= 0 && !moved; i--)
			{
				Entry e = stack.get(i);
				if (e.controller.get().isFinishing())
				{
					// Only the top screen hands back its result; a screen finishing lower in the
					// stack is removed silently.
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					e.controller.pause().stop().destroy();
					if (wasTop && !stack.isEmpty())
					{
						ActivityController<? extends Activity> parent = stack.get(stack.size() - 1).controller;
						// Restart, then the result, then resume: Android delivers onActivityResult
						// before onResume.
						parent.restart();
						if (e.requestCode >= 0)
						{
							ShadowActivity result = shadowOf(e.controller.get());
							shadowOf(parent.get()).callOnActivityResult(e.requestCode, result.getResultCode(), result.getResultIntent());
						}
						parent.resume();
					}
					moved = true;
				}
			}
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++)
			{
				Toast t = toasts.get(toastsSeen);
				// A toast with its own TextView shows that view's text; otherwise the text is read
				// from the shadow's field.
				Object text = t.getView() instanceof TextView ? ((TextView) t.getView()).getText() : ReflectionHelpers.getField(shadowOf(t), "text");
				if (log != null)
					log.println("  toast: " + String.valueOf(text).replace("\n", "\n    "));
			}
			// Parsed as (moved || progress dialog) ? 0 : quiet + 1, so a waiting progress dialog
			// keeps settle running.
			quiet = moved || dialog() instanceof ProgressDialog ? 0 : quiet + 1;
			if (!moved)
			{
				try
				{
					Thread.sleep(25);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
	}

	/**
	 * Real time, with frames on the game screen, until the condition holds (20 s at most): what the
	 * game server or another player sends comes on other threads in real time.
	 */
	public void await(String what, BooleanSupplier done) throws InterruptedException
	{
		// Decided once, at the start: frames are drawn only if the game screen was on top then.
		boolean playing = top() instanceof Carrom3DActivity;
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(2))
			if (playing)
				game.frames(1);
		// Checked again after the loop, so a timeout fails with what was awaited.
		assertTrue("timed out until " + what, done.getAsBoolean());
		settle();
	}

	View root()
	{
		Dialog d = dialog();
		if (d != null)
			return d.getWindow().getDecorView();
		return top() == null ? null : top().getWindow().getDecorView();
	}

	public void tap(String step)
	{
		View root = root();
		Dialog d = dialog();
		if (step.equals("back"))
		{
			if (d != null)
				d.onBackPressed();
			else
				top().onBackPressed();
		}
		else if (step.startsWith("frames:") || step.startsWith("wait:"))
		{
			// The GLView is looked up in the activity's window even while a dialog is up.
			GLView view = find(top().getWindow().getDecorView(), GLView.class);
			try
			{
				// A new FrameRunner is made only when the GLView changed, so one runner carries on
				// across steps on the same view.
				if (view != gameView)
					game = FrameRunner.of(view);
				gameView = view;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			if (step.startsWith("wait:"))
				game.realTime(Long.parseLong(step.substring(5)));
			else
				game.frames(Integer.parseInt(step.substring(7)));
		}
		else if (step.startsWith("key:"))
		{
			// "*1" gives a bare name a count: "key:BACK" splits to BACK, 1, and "key:DPAD_LEFT*3"
			// to DPAD_LEFT, 3, 1.
			String[] key = (step.substring(4) + "*1").split("\\*");
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + key[0]);
			for (int i = 0; i < Integer.parseInt(key[1]); i++)
				top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
		else if (step.startsWith("open:"))
		{
			// A screen that only a later issue's game screen starts, started here from the top one
			top().startActivity(new Intent().setClassName(PKG, PKG + "." + step.substring(5)));
		}
		else if (step.matches("\\d+"))
		{
			// A dialog's own list comes first; otherwise the first ListView on screen.
			ListView lv = d instanceof AlertDialog && ((AlertDialog) d).getListView() != null ? ((AlertDialog) d).getListView() : find(root, ListView.class);
			int pos = Integer.parseInt(step);
			// As a user would: scroll the row into view, then tap the row shown
			if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition())
			{
				lv.setSelection(pos);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Children are indexed from the first visible row; a row not laid out is built from
			// the adapter instead.
			View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
			lv.performItemClick(row != null ? row : lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		}
		else if (step.contains("="))
		{
			String name = step.substring(0, step.indexOf('='));
			String value = step.substring(step.indexOf('=') + 1);
			// Any view found by that name that is not a SeekBar is treated as an EditText.
			View v = root.findViewById(id(name));
			if (v instanceof SeekBar)
			{
				// Moved with the arrow keys, one step at a time, as a user's change
				SeekBar sb = (SeekBar) v;
				// Steps of 1 from the current value, in the one direction chosen before the loop.
				sb.setKeyProgressIncrement(1);
				int key = Integer.parseInt(value) > sb.getProgress() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
				while (sb.getProgress() != Integer.parseInt(value))
					sb.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			}
			else
				((EditText) v).setText(value);
		}
		else
		{
			// Tried in order: a view id of that name, then a dialog button's text, then any
			// visible text. id() returns 0 when no such id exists.
			View v = id(step) != 0 ? root.findViewById(id(step)) : null;
			if (v == null && d instanceof AlertDialog)
			{
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
				{
					TextView b = ((AlertDialog) d).getButton(which);
					// Compared trimmed and case-insensitive; when several buttons match, the last
					// checked wins.
					if (b != null && b.isShown() && b.getText().toString().trim().equalsIgnoreCase(step))
						v = b;
				}
			}
			if (v == null)
				v = withText(root, step);
			if (v == null)
				throw new IllegalArgumentException("nothing to tap for '" + step + "' on " + screen() + " " + texts() + " " + dialog());
			click(v);
		}
		settle();
	}

	void click(View v)
	{
		// Walks up from the view. A row of an AdapterView gets an item click, otherwise the first
		// clickable ancestor is clicked, and failing both, the view itself.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
		{
			// Checked before isClickable, so list rows go through the list's item listener.
			if (p.getParent() instanceof AdapterView)
			{
				AdapterView<?> av = (AdapterView<?>) p.getParent();
				int pos = av.getPositionForView(p);
				av.performItemClick(p, pos, av.getItemIdAtPosition(pos));
				return;
			}
			if (p.isClickable())
			{
				p.performClick();
				return;
			}
		}
		v.performClick();
	}

	int id(String name)
	{
		return context().getResources().getIdentifier(name, "id", PKG);
	}

	static <T extends View> T find(View v, Class<T> cls)
	{
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static View withText(View v, String text)
	{
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text))
			return v;
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The screen's name: the activity, with the dialog's title when one is up. */
	public String screen()
	{
		if (top() == null)
			return "(app closed)";
		String name = top().getClass().getSimpleName();
		Dialog d = dialog();
		if (d != null)
		{
			TextView title = (TextView) d.getWindow().getDecorView().findViewById(android.R.id.title);
			// AlertDialogs show their title in android's alertTitle; other dialogs use
			// android.R.id.title.
			TextView alertTitle = (TextView) d.getWindow().getDecorView().findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
			TextView t = alertTitle != null ? alertTitle : title;
			name += " + dialog" + (t != null && t.getText().length() > 0 ? " '" + t.getText() + "'" : "");
		}
		return name;
	}

	/** The texts on screen: visible text views, and the pages web views show. */
	public List<String> texts()
	{
		List<String> out = new ArrayList<String>();
		if (top() != null)
			collect(top().getWindow().getDecorView(), out);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out)
	{
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
			out.add("[page] " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Draws the screen, and the dialog over it, into a PNG. */
	public void screenshot(File file) throws Exception
	{
		View decor = top().getWindow().getDecorView();
		// At least 1 by 1, as createBitmap refuses a zero size, which a view has before layout.
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null)
		{
			View dv = d.getWindow().getDecorView();
			canvas.save();
			// The dialog is drawn centred over the screen.
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * A device with the Facebook app and this account ("uid:Name") on it, and the account's friends
	 * ("uid:Name", with ":app" for those who use this app), each with a picture that loads.
	 */
	public void facebook(String account, String... friends) throws Exception
	{
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(context().getPackageManager()).installPackage(app);
		Facebook.accountId = account.split(":")[0];
		Facebook.accountName = account.split(":")[1];
		// One 40 by 40 picture, a filled circle, serves every friend.
		File pic = new File("target/facebook/friend.png");
		pic.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillOval(4, 4, 32, 32);
		ImageIO.write(img, "png", pic);
		Facebook.friends = new JSONArray();
		for (String f : friends)
		{
			String[] p = f.split(":");
			// Any third part marks an app user: "7:Name:app" does, "7:Name" doesn't.
			Facebook.friends.put(new JSONObject().put("uid", p[0]).put("name", p[1]).put("pic_square", pic.toURI().toString()).put("is_app_user", p.length > 2));
		}
	}

	/** Launches the app as the Facebook app does for the app requests with these ids. */
	public Activity launchInvited(String requestIds)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("carrom3d://invite?request_ids=" + requestIds));
		return launch(intent.setClassName(PKG, ActivityMain.class.getName()));
	}
}
