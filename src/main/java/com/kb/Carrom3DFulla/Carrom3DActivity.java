package com.kb.Carrom3DFulla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameSelection.ShowAds;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Help.HelpActivity;
import com.kb.Carrom3DFulla.Settings.ChatRow;
import com.kb.Carrom3DFulla.Settings.GenericRowAdapter;
import com.kb.Carrom3DFulla.Settings.Settings;
import com.kb.Carrom3DFulla.Settings.SettingsActivity;

/**
 * The game screen: the GLView, whose renderer builds the board that GameSelection's statics name,
 * under the score panels, the shot clock and the buttons the game shows. The game talks to it
 * through GameBoard.alertHandler (alertHandler below). Its menu starts a new game, resumes the
 * saved one, or opens the settings, info and help screens. Leaving saves the game and the settings.
 */
public class Carrom3DActivity extends Activity
{
	GLView glView = null;
	TextView txtClock = null;
	TextView spinText = null;
	Button btnShoot = null;
	Button btnBirdsEye = null;
	Button btnOnline = null;
	LinearLayout toolsPnl = null;
	Dialog chatWnd = null;
	SoundManager sounds = null;

	/**
	 * Titles for ShowBoardOver's type, which is clamped to 0..4.
	 */
	static final String[] BOARD_OVER = {"Board Over", "Rack Over", "Rack Over", "Frame Over", "Round Over"};

	/**
	 * This handler runs on the main looper, so messages the game sends from the GL thread touch
	 * the views on the UI thread.
	 */
	Handler alertHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// arg1: 2 the opponent abandoned the board, 1 left between frames, 0 left and the
				// game counted as won
				String[] ended = {"Your opponent has left: the game counts as a win for you.",
						"Your opponent has left after the last frame.", "Your opponent has abandoned the board."};
				// An out-of-range arg1 is clamped to the nearest end of the list.
				ShowAlert("Online Game Ended", ended[Math.max(0, Math.min(2, msg.arg1))]);
				break;
			case 2:
			case 3:
				// arg1 0 is a plain message, any other value a warning; 3 is a brief one
				ShowToast((String) msg.obj, msg.arg1 == 0 ? R.layout.toastgrn : R.layout.toastred,
						msg.what == 3 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
				break;
			case 4:
			case 6:
				// 4 is the end of a board and 6 the end of the game; arg1 picks the BOARD_OVER
				// title.
				ShowBoardOver((GameBoard) msg.obj, msg.what == 6, msg.arg1);
				break;
			case 5:
				String[] s = (String[]) msg.obj;
				// obj holds the left and right texts; arg1 and arg2 are their icons, -1 for none.
				ShowScore(glView.leftPnl, glView.textView1, glView.imgPlayer1, s[0], msg.arg1);
				ShowScore(glView.rightPnl, glView.textView2, glView.imgPlayer2, s[1], msg.arg2);
				break;
			case 7:
				ShowAlert("How to Play", "Drag back from the striker or the cue ball and let go to shoot.");
				break;
			case 8:
				ShowAlert("How to Play", "Drag to turn the view and aim, draw the cue or the striker back, then tap Shoot.");
				break;
			case 9:
				// obj is an Integer count; arg1 1 also shows the online toast.
				btnOnline.setVisibility((Integer) msg.obj > 0 ? View.VISIBLE : View.GONE);
				if (msg.arg1 == 1)
					ShowToast(getString(R.string.msg_online), R.layout.toastgrn, Toast.LENGTH_LONG);
				break;
			case 11:
				btnShoot.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
				spinText.setText(msg.obj == null ? "" : (String) msg.obj);
				// The spin text shows only with the Shoot button and a non-null text.
				spinText.setVisibility(msg.arg1 == 1 && msg.obj != null ? View.VISIBLE : View.GONE);
				break;
			case 12:
				// arg1 is the seconds left to shoot, -1 when no clock runs
				txtClock.setText(Integer.toString(msg.arg1));
				// The text is set even when the clock is hidden.
				txtClock.setVisibility(msg.arg1 >= 0 ? View.VISIBLE : View.GONE);
				break;
			case 13:
				toolsPnl.setVisibility(toolsPnl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case 14:
				spinText.setText((String) msg.obj);
				break;
			case 15:
				ShowCallShot((GameBoard) msg.obj);
				break;
			case 16:
				btnBirdsEye.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
				break;
			case 17:
				OpenChatWindow();
				break;
			case 18:
				GameServerClient.ChatMsg chat = (GameServerClient.ChatMsg) msg.obj;
				// A null chat only refreshes an open chat window.
				if (chat != null)
					ShowToast(chat.from + ": " + chat.msg, R.layout.toastchat, Toast.LENGTH_LONG);
				if (chatWnd != null && chatWnd.isShowing())
					FillChatRows();
				break;
			case 20:
				ShowJoinNetworkAlert();
				break;
			case 25:
				ShowGameMenu();
				break;
			case 26:
				ShowAlert("Frame Conceded", "Your opponent has conceded the frame.");
				break;
			case 99:
				ShowAds.ShowGameScreenAds(Carrom3DActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Settings.preventSleep)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// GLView keeps its renderer, and with it the board, for a view recreated by this activity
		// (a turned screen). A game started from the menus gets a new one built from
		// GameSelection's statics.
		if (savedInstanceState == null)
		{
			// A null renderer makes the GLView build a new board from GameSelection's statics.
			GLView.renderer = null;
			// Counts games started from the menus, not views rebuilt after a turned screen.
			GameSelection.numGamesPlayed++;
		}

		// The board is built while the layout inflates the GLView, and its first status (who
		// breaks) is sent then, so the handler is the board's target before that.
		GameBoard.alertHandler = alertHandler;
		setContentView(R.layout.board);

		glView = (GLView) findViewById(R.id.glview);
		glView.leftPnl = (LinearLayout) findViewById(R.id.LeftPnl);
		glView.rightPnl = (LinearLayout) findViewById(R.id.RightPnl);
		glView.imgPlayer1 = (ImageView) findViewById(R.id.imgPlayer1);
		glView.imgPlayer2 = (ImageView) findViewById(R.id.imgPlayer2);
		glView.textView1 = AddText(glView.leftPnl);
		glView.textView2 = AddText(glView.rightPnl);
		// GameBoard reaches the score panels through these statics.
		GameBoard.ScorePanelLeft = glView.leftPnl;
		GameBoard.ScorePanelRight = glView.rightPnl;
		txtClock = (TextView) findViewById(R.id.txtClock);

		// The buttons the game shows and hides, at the bottom right
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		buttons.setGravity(Gravity.RIGHT);
		((FrameLayout) findViewById(R.id.FrameLayout01)).addView(buttons,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		toolsPnl = new LinearLayout(this);
		// Hidden until message 13 toggles it.
		toolsPnl.setVisibility(View.GONE);
		buttons.addView(toolsPnl);
		AddButton(toolsPnl, "Undo", UserCommandType.UndoLastStroke);
		AddButton(toolsPnl, "Concede", UserCommandType.ConcedeGame);
		AddButton(buttons, getString(R.string.Menu_Tool), UserCommandType.ToggleToolsPnl);
		btnOnline = AddButton(buttons, "Online", UserCommandType.ShowJoinNetworkAlert);
		btnBirdsEye = AddButton(buttons, "Bird's eye", UserCommandType.ToggleBirdsEyeView);
		spinText = AddText(buttons);
		// No command here: Shoot gets its own listener below.
		btnShoot = AddButton(buttons, "Shoot", null);
		btnShoot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// as the shoot key does
				glView.HandleKeyDown(KeyEvent.KEYCODE_PERIOD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
			}
		});
		// Hidden until the game sends messages 9, 11 and 16.
		btnOnline.setVisibility(View.GONE);
		btnBirdsEye.setVisibility(View.GONE);
		spinText.setVisibility(View.GONE);
		btnShoot.setVisibility(View.GONE);

		glView.setAlertHandler(alertHandler);

		sounds = new SoundManager(this);
		sounds.init();
		// onDestroy clears this only while it is still this activity's manager.
		GameBoard.spMgr = sounds;
	}

	TextView AddText(LinearLayout parent)
	{
		TextView tv = new TextView(this);
		tv.setTextColor(0xffffffff);
		tv.setPadding(6, 0, 6, 0);
		parent.addView(tv);
		return tv;
	}

	Button AddButton(LinearLayout parent, String text, final UserCommandType cmd)
	{
		Button b = new Button(this);
		b.setText(text);
		if (cmd != null)
		{
			b.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Taps before a renderer exists are ignored.
					if (GLView.renderer != null)
						GLView.renderer.AddUserCommand(cmd);
				}
			});
		}
		parent.addView(b);
		return b;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
		// The board was made before the alert handler was set, and a screen it opened may have
		// changed the settings: it shows its score panel and buttons again on the next frame.
		GLView.renderer.AddUserCommand(UserCommandType.ActivityResumed);
	}

	@Override
	protected void onPause()
	{
		// GLSurfaceView.onPause waits for the GL thread to pause, so the board stands still while
		// it is saved.
		glView.onPause();
		if (GLView.renderer != null && GLView.renderer.board != null)
			GLView.renderer.board.SaveGame();
		// Settings are saved on every pause, not only on leaving.
		Settings.SaveUserSettings(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Leaving the game: an online game counts as abandoned and its server client is closed.
		if (isFinishing() && GLView.renderer != null && GLView.renderer.board != null)
		{
			GLView.renderer.board.DoOnExitStuff();
			if (GameBoard.networkPlay)
				GLView.renderer.board.EndNetworkPlay();
		}
		sounds.release();
		if (GameBoard.spMgr == sounds)
			GameBoard.spMgr = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			ShowGameMenu();
			return true;
		}
		// Keys go to the game first, then to the default handling.
		if (glView.HandleKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The join key acts when it is let go.
		if (keyCode == KeyEvent.KEYCODE_J && glView.HandleKeyDown(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		return glView.HandleTrackballEvent(event) || super.onTrackballEvent(event);
	}

	void ShowToast(String s, int layout, int length)
	{
		// A null or empty text shows no toast.
		if (s == null || s.length() == 0)
			return;
		// The toast layout's root must be a TextView.
		TextView tv = (TextView) getLayoutInflater().inflate(layout, null);
		tv.setText(s);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(tv);
		toast.setDuration(length);
		toast.show();
	}

	void ShowAlert(String title, String text)
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setTitle(title);
		db.setMessage(text);
		db.setPositiveButton("OK", null);
		db.create().show();
	}

	/**
	 * A player's side of the score panel: the text, and the icon (-1 for none). A side with
	 * neither is hidden.
	 */
	void ShowScore(LinearLayout pnl, TextView tv, ImageView img, String text, int icon)
	{
		tv.setText(text);
		if (icon != -1)
			img.setImageResource(icon);
		// INVISIBLE keeps the panel's space in the layout, where GONE would not.
		img.setVisibility(icon != -1 ? View.VISIBLE : View.INVISIBLE);
		pnl.setVisibility(icon != -1 || (text != null && text.length() > 0) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The board or the game is over: the next board, or a new game with the points cleared,
	 * starts on the GL thread; Quit leaves the game.
	 */
	void ShowBoardOver(final GameBoard board, final boolean gameOver, int type)
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		// The player has to pick the next board, a new game or Quit.
		db.setCancelable(false);
		db.setTitle(gameOver ? "Game Over" : BOARD_OVER[Math.max(0, Math.min(BOARD_OVER.length - 1, type))]);
		db.setMessage(glView.textView1.getText() + "\n\n" + glView.textView2.getText());
		db.setPositiveButton(gameOver ? "New game" : "Next board", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// queueEvent runs the reset on the GL thread, where the board is updated.
				glView.queueEvent(new Runnable()
				{
					public void run()
					{
						board.ResetGame(gameOver, true);
					}
				});
			}
		});
		db.setNegativeButton("Quit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// finish leads to onDestroy with isFinishing true, which ends the game there.
				finish();
			}
		});
		db.create().show();
	}

	/**
	 * A shot in 10-ball or straight pool needs a called ball and pocket: nominate them (the
	 * player then taps a ball and a pocket and shoots again), or call a safety and shoot.
	 */
	void ShowCallShot(final GameBoard board)
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		// A shot needs one of the two answers, so the dialog can't be dismissed.
		db.setCancelable(false);
		db.setTitle("Call Your Shot");
		db.setMessage("Tap a ball and a pocket to nominate them, or call a safety.");
		db.setPositiveButton("Nominate", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				glView.queueEvent(new Runnable()
				{
					public void run()
					{
						board.NominateBall();
					}
				});
			}
		});
		db.setNegativeButton("Safety", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				glView.queueEvent(new Runnable()
				{
					public void run()
					{
						board.CallSafety();
					}
				});
			}
		});
		db.create().show();
	}

	void ShowJoinNetworkAlert()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setTitle("Online Player");
		db.setMessage(getString(R.string.msg_online) + " Play against them?");
		db.setPositiveButton("Join", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// no key event: the renderer's join request
				glView.HandleKeyDown(KeyEvent.KEYCODE_J, null);
			}
		});
		db.setNegativeButton("Not now", null);
		db.create().show();
	}

	/**
	 * The game menu (layout gamemenu), for the game's menu button and the menu key.
	 */
	void ShowGameMenu()
	{
		// The layout must hold views with the ids restart, resume, settings and help.
		View menu = getLayoutInflater().inflate(R.layout.gamemenu, null);
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setView(menu);
		db.setNeutralButton(R.string.Menu_Info, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				startActivity(new Intent(Carrom3DActivity.this, InfoActivity.class));
			}
		});
		final AlertDialog dlg = db.create();
		View.OnClickListener onItem = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The menu closes before the chosen item acts.
				dlg.dismiss();
				if (v.getId() == R.id.restart)
					GLView.renderer.AddUserCommand(UserCommandType.RestartGame);
				else if (v.getId() == R.id.resume)
					GLView.renderer.AddUserCommand(UserCommandType.ResumeGame);
				else if (v.getId() == R.id.settings)
					startActivity(new Intent(Carrom3DActivity.this, SettingsActivity.class));
				else if (v.getId() == R.id.help)
					startActivity(new Intent(Carrom3DActivity.this, HelpActivity.class));
			}
		};
		menu.findViewById(R.id.restart).setOnClickListener(onItem);
		menu.findViewById(R.id.resume).setOnClickListener(onItem);
		menu.findViewById(R.id.settings).setOnClickListener(onItem);
		menu.findViewById(R.id.help).setOnClickListener(onItem);
		dlg.show();
	}

	/**
	 * The chat window (layout chatwnd): the messages of the online game, and a line to send.
	 */
	void OpenChatWindow()
	{
		// Each call builds a new dialog and replaces chatWnd.
		chatWnd = new Dialog(this);
		chatWnd.setTitle(R.string.chattitle);
		chatWnd.setContentView(R.layout.chatwnd);
		chatWnd.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EditText txt = (EditText) chatWnd.findViewById(R.id.txtMsg);
				String s = txt.getText().toString().trim();
				// A blank line, or no server client, sends nothing and keeps the text.
				if (s.length() > 0 && GameBoard.gsvrClient != null)
				{
					GameBoard.gsvrClient.SendChatMsg(s);
					txt.setText("");
					FillChatRows();
				}
			}
		});
		FillChatRows();
		chatWnd.show();
	}

	void FillChatRows()
	{
		ChatRow[] rows = GameBoard.gsvrClient != null ? GameBoard.gsvrClient.GetChatMsgRows() : null;
		ListView lv = (ListView) chatWnd.findViewById(R.id.ListView01);
		// With no client or no rows the list is shown empty.
		lv.setAdapter(new GenericRowAdapter(this, rows != null ? rows : new ChatRow[0], null));
	}
}
