/*
 * Serves as the game-picker home screen: four game panels and three auxiliary panels (help, cash,
 * about) get touch, focus and click listeners that swap selected and unselected backgrounds and
 * start the next activity by class name. Startup runs in a fixed order. onCreate restores settings
 * and preference flags, then either sends the user to the EULA screen (request 301) or goes on to
 * the Facebook invite check or, for slender builds, the throttled update check; onActivityResult
 * resumes that same chain after the EULA. A Facebook invite arrives as request_ids on the launch
 * URI. Once the user is authorized, onResume fetches the request, RequestIdGetRequestListener
 * fills the invitation fields and posts back to the UI thread, and the user's answer leads either
 * to a server check, the chat-terms screen (request 499) and StartInvitationGame, or to a
 * rejection. The update check and the invitation wait share the pdlgUpdate field, and onPause
 * dismisses whichever is showing.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.kb.Carrom3DFulla.Facebook.BaseRequestListener;
import com.kb.Carrom3DFulla.Facebook.Utility;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends Activity
{

	static ShowAds showAds = new ShowAds();

	public ActivityMain()
	{
		super();
	}

	protected JSONArray jsonArray;

	/**
	 * Bound to the thread that runs onCreate, which is the UI thread. RequestIdGetRequestListener
	 * posts through it, so its dialogs and toasts are built there rather than on the callback's
	 * thread.
	 */
	private Handler mHandler;

	/**
	 * Comma-separated Facebook request ids taken from the request_ids parameter of the launch URI.
	 * When non-null, it marks this launch as an invite and makes onResume fetch the last id once
	 * Utility.fbAuthorized is true.
	 */
	protected String fbRequestIdParam = null;

	/**
	 * Each game panel has its own corner drawable and a matching sel variant used while it holds
	 * focus. For example, pool gaining focus gets rndpanetlsel, and losing it returns rndpanetl.
	 * Views that are not FrameLayouts are ignored.
	 */
	View.OnFocusChangeListener onGameFocus = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean arg1)
		{
			if (v instanceof FrameLayout)
			{
				if (pool == v)
				{
					v.setBackgroundResource(arg1 ? R.drawable.rndpanetlsel : R.drawable.rndpanetl);
				}

				if (snooker == v)
				{
					v.setBackgroundResource(arg1 ? R.drawable.rndpanetrsel : R.drawable.rndpanetr);
				}

				if (carrom == v)
				{
					v.setBackgroundResource(arg1 ? R.drawable.rndpaneblsel : R.drawable.rndpanebl);
				}

				if (crokinole == v)
				{
					v.setBackgroundResource(arg1 ? R.drawable.rndpanebrsel : R.drawable.rndpanebr);
				}
			}
		}
	};

	View.OnFocusChangeListener onAuxFocus = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean arg1)
		{
			if (v instanceof FrameLayout)
			{
				// The drawable set for the auxiliary panels depends on orientation: landscape uses
				// top, midv and bottom, and portrait uses left, midh and right.
				boolean isLandscape = isOrientationLandscape();

				if (arg1)
				{
					if (v == help)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanetopsel : R.drawable.rndpaneleftsel);
					else if (v == cash)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanemidvsel : R.drawable.rndpanemidhsel);
					else if (v == about)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanebottomsel : R.drawable.rndpanerightsel);
				}
				else
				{
					if (v == help)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanetop : R.drawable.rndpaneleft);
					else if (v == cash)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanemidv : R.drawable.rndpanemidh);
					else if (v == about)
						v.setBackgroundResource(isLandscape ? R.drawable.rndpanebottom : R.drawable.rndpaneright);
				}
			}
		}
	};

	/**
	 * Resets every panel with ClearGameFocus first, so only the touched panel looks selected, then
	 * highlights it.
	 */
	View.OnTouchListener onGameTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ClearGameFocus();

			if (pool == v)
			{
				v.setBackgroundResource(R.drawable.rndpanetlsel);
			}
			if (snooker == v)
			{
				v.setBackgroundResource(R.drawable.rndpanetrsel);
			}
			if (carrom == v)
			{
				v.setBackgroundResource(R.drawable.rndpaneblsel);
			}
			if (crokinole == v)
			{
				v.setBackgroundResource(R.drawable.rndpanebrsel);
			}

			// Returning false leaves the event unconsumed, so the panel's click listener still
			// fires and onGameClick runs.
			return false;
		}

	};

	/**
	 * Follows the same pattern as onGameTouch for help, cash and about, using the
	 * orientation-dependent drawables; returning false keeps onAuxClick reachable.
	 */
	View.OnTouchListener onAuxTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ClearGameFocus();

			boolean isLandscape = isOrientationLandscape();

			if (v == help)
				v.setBackgroundResource(isLandscape ? R.drawable.rndpanetopsel : R.drawable.rndpaneleftsel);
			else if (v == cash)
				v.setBackgroundResource(isLandscape ? R.drawable.rndpanemidvsel : R.drawable.rndpanemidhsel);
			else if (v == about)
				v.setBackgroundResource(isLandscape ? R.drawable.rndpanebottomsel : R.drawable.rndpanerightsel);

			return false;
		}

	};

	/**
	 * Records the chosen game in the static GameSelection.gameType. Pool and snooker pass SoloOnly
	 * true and carrom passes false, and all three go to ActivitySubGame. Crokinole also sets
	 * boardType here and skips ActivitySubGame, going straight to OpponentsActivity.
	 */
	View.OnClickListener onGameClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			boolean soloOnly = false;
			boolean gotoSub = true;

			if (v == pool)
			{
				soloOnly = true;
				GameSelection.gameType = GameSelection.GameType.Pool;
			}
			else if (v == snooker)
			{
				soloOnly = true;
				GameSelection.gameType = GameSelection.GameType.Snooker;
			}
			else if (v == carrom)
			{
				GameSelection.gameType = GameSelection.GameType.Carrom;
			}
			else if (v == crokinole)
			{
				gotoSub = false;
				GameSelection.gameType = GameSelection.GameType.Crokinole;
				GameSelection.boardType = GameSelection.BoardType.Crokinole;
			}

			Intent intent = new Intent();
			intent.putExtra("com.kb.Carrom3DFulla.SoloOnly", soloOnly);
			if (gotoSub)
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.ActivitySubGame");
			else
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.OpponentsActivity");
			startActivity(intent);
		}

	};

	/**
	 * Each auxiliary panel opens its screen by explicit class name; the cash panel opens
	 * ScoresActivity.
	 */
	View.OnClickListener onAuxClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == help)
			{
				Intent intent = new Intent();
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.HelpActivity");
				startActivity(intent);
			}
			else if (v == cash)
			{
				Intent intent = new Intent();
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.ScoresActivity");
				startActivity(intent);
			}
			else if (v == about)
			{
				Intent intent = new Intent();
				intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.About");
				startActivity(intent);
			}
		}

	};

	/**
	 * Holds whichever progress dialog is up, either the update check or the invitation wait. It is
	 * set back to null whenever that dialog is dismissed by code here, so later checks see no
	 * dialog.
	 */
	private ProgressDialog pdlgUpdate = null;
	/**
	 * Panel views are looked up in onCreate; ClearGameFocus and onResume test them for null before
	 * use.
	 */
	private FrameLayout pool = null;
	private FrameLayout snooker = null;
	private FrameLayout carrom = null;
	private FrameLayout crokinole = null;
	private FrameLayout help = null;
	private FrameLayout cash = null;
	private FrameLayout about = null;
	private Button btnRate = null;
	private Button btnFB = null;

	/**
	 * Builds the screen and starts the launch chain. The order matters because later steps read
	 * values that earlier steps store in static fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.games);

		mHandler = new Handler();

		// When the popAllAndStartGame extra is set, settings initialization and restore are
		// skipped.
		boolean gameStarting = false;
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			gameStarting = b.getBoolean("com.kb.Carrom3DFulla.popAllAndStartGame");
		}

		if (!gameStarting)
		{
			Settings.Initialize(this);
			Settings.RestoreUserSettings(this);
		}

		// A slender build is any package whose name does not start with com.kb.Carrom3DFulla. It
		// hides the Facebook button and skips the Facebook steps in this class.
		Settings.slender = !getPackageName().startsWith("com.kb.Carrom3DFulla");

		TextView title = (TextView) findViewById(R.id.TextView01);
		title.setText(getResources().getString(R.string.app_name).toUpperCase());

		btnRate = (Button) findViewById(R.id.btnRate);
		btnRate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ShowRateUsDlg();
			}
		});

		btnFB = (Button) findViewById(R.id.btnFB);
		// The button is also hidden when Settings.showFBButton is false, and the click handler
		// checks slender again before opening Facebook.
		if (Settings.slender || !Settings.showFBButton)
			btnFB.setVisibility(View.GONE);

		btnFB.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!Settings.slender)
					startFBActivity();
			}
		});

		this.pool = (FrameLayout) findViewById(R.id.pool);
		this.snooker = (FrameLayout) findViewById(R.id.snooker);
		this.carrom = (FrameLayout) findViewById(R.id.carrom);
		this.crokinole = (FrameLayout) findViewById(R.id.crokinole);
		this.help = (FrameLayout) findViewById(R.id.help);
		this.cash = (FrameLayout) findViewById(R.id.cash);
		this.about = (FrameLayout) findViewById(R.id.about);

		// Every panel gets the touch, click and focus listener of its group.
		pool.setOnTouchListener(onGameTouch);
		snooker.setOnTouchListener(onGameTouch);
		carrom.setOnTouchListener(onGameTouch);
		crokinole.setOnTouchListener(onGameTouch);
		help.setOnTouchListener(onAuxTouch);
		cash.setOnTouchListener(onAuxTouch);
		about.setOnTouchListener(onAuxTouch);

		pool.setOnClickListener(onGameClick);
		snooker.setOnClickListener(onGameClick);
		carrom.setOnClickListener(onGameClick);
		crokinole.setOnClickListener(onGameClick);
		help.setOnClickListener(onAuxClick);
		cash.setOnClickListener(onAuxClick);
		about.setOnClickListener(onAuxClick);

		pool.setOnFocusChangeListener(onGameFocus);
		snooker.setOnFocusChangeListener(onGameFocus);
		carrom.setOnFocusChangeListener(onGameFocus);
		crokinole.setOnFocusChangeListener(onGameFocus);
		help.setOnFocusChangeListener(onAuxFocus);
		cash.setOnFocusChangeListener(onAuxFocus);
		about.setOnFocusChangeListener(onAuxFocus);

		// If the package lookup fails, the exception is swallowed and Settings.versionName keeps
		// its earlier value, which CheckForUpdates later compares against.
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			Settings.versionName = pInfo.versionName;
		}
		catch (Exception e)
		{
		}

		// Loads persisted counters and Facebook flags into static fields used by onResume,
		// CheckIfFacebookInvite and RateMe. On first run the defaults apply: 0 games, not rated,
		// no user id, notice not shown and no login needed.
		SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", Activity.MODE_PRIVATE);
		GameSelection.numGamesPlayed = userSettings.getInt("numGamesPlayed", 0);
		GameSelection.ratingAdded = userSettings.getBoolean("ratingAdded", false);
		Utility.fbRegisteredUserID = userSettings.getString("fbRegisteredUserID", null);
		Utility.fbNoticeDisplayed = userSettings.getBoolean("fbNoticeDisplayed", false);
		Utility.fbNeedsLogin = userSettings.getBoolean("fbNeedsLogin", false);

		// Without an accepted EULA, the chain pauses here and resumes in onActivityResult for
		// request 301.
		if (checkEulaAccepted())
		{
			if (!Settings.slender)
			{
				// If we can authorize, then great, otherwise show fb alert
				CheckIfFacebookInvite();
			}
			else
			{
				CheckForUpdates();
			}
		}
	}

	/**
	 * Runs when an intent is delivered to this already-running instance. A popAllAndStartGame
	 * extra starts Carrom3DActivity directly, and any other intent is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		boolean gameStarting = false;
		Bundle b = intent.getExtras();
		if (b != null)
		{
			gameStarting = b.getBoolean("com.kb.Carrom3DFulla.popAllAndStartGame");
		}

		if (gameStarting)
		{
			Intent intent1 = new Intent();
			intent1.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Carrom3DActivity");
			startActivity(intent1);
		}

	}

	// -----------------------------------------------------------------------------------------------------------

	private boolean CheckIfFacebookInvite()
	{
		// Returns true when the launch URI carried request_ids. In that case login happens now,
		// directly or after a dialog when fbNeedsLogin is set, the invite itself is fetched later
		// in onResume, and the update check is not run on this path.
		boolean ret = false;

		// When the intent carries no data URI, fbRequestIdParam stays null and the non-invite
		// branch runs.
		Uri intentUri = getIntent().getData();
		if (intentUri != null)
		{
			fbRequestIdParam = intentUri.getQueryParameter("request_ids");
		}

		if (fbRequestIdParam != null)
		{
			ret = true;

			if (Utility.fbNeedsLogin)
			{
				AlertDialog.Builder db = new AlertDialog.Builder(this);

				// The dialog cannot be cancelled, so the user must pick Login or Not now. Not now
				// leaves the request id set but unauthorized, so onResume fetches nothing.
				db.setCancelable(false);
				db.setTitle("Facebook Login");
				db.setMessage("You have received an invitation from your friend for an online game in Pool Break. For this, you need to be logged in to your Facebook account.");

				db.setPositiveButton("Login", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						fbAuthorize();

						dialog.dismiss();
					}
				});

				db.setNegativeButton("Not now", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Do Nothing
					}
				});

				// Any exception from creating or showing the dialog is swallowed, and the dialog
				// simply does not appear.
				try
				{
					AlertDialog dlg = db.create();
					dlg.show();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				fbAuthorize();
			}
		}
		else
		{
			// Check in preferences if alert has been displayed
			if (!Utility.fbNoticeDisplayed)
			{
				ShowFBConnectAlert();
			}
			else
			{
				CheckForUpdates();
			}
		}

		return ret;
	}

	// ----------------------------------------------------------

	private void FBConnectAlertWasDisplayed()
	{
		// Persisting the flag makes the one-time prompt survive restarts, since onCreate reads it
		// back.
		Utility.fbNoticeDisplayed = true;
		Settings.UpdatePrefBoolean(this, "fbNoticeDisplayed", Utility.fbNoticeDisplayed);
	}

	private void ShowFBConnectAlert()
	{
		// The slender check is repeated because RequestIdGetRequestListener can also call this.
		if (!Settings.slender)
		{
			AlertDialog.Builder db = new AlertDialog.Builder(this);

			db.setCancelable(false);
			db.setTitle("Connect To Facebook?");
			db.setMessage("Pool Break allows you to also play online with your Facebook friends. Would you like to sign-in to your Facebook account?");

			db.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The flag is saved before leaving, so the prompt is not shown again even if
					// the Facebook screen is abandoned.
					FBConnectAlertWasDisplayed();

					dialog.dismiss();

					startFBActivity();
				}
			});

			db.setNegativeButton("Not now", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					FBConnectAlertWasDisplayed();
				}
			});

			try
			{
				AlertDialog dlg = db.create();
				dlg.show();
			}
			catch (Exception e)
			{
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	private void startFBActivity()
	{
		// Remove any existing instance that we may have.
		Utility.model = null;

		Intent intent = new Intent();
		intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.FBActivity");
		intent.putExtra("com.kb.Carrom3DFulla.InvokerID", 1); // Invoked by ActivityMain.
		startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------------------

	private void fbAuthorize()
	{
		// The result of the login flow comes back through onActivityResult with
		// Utility.AUTHORIZE_REQUEST. The authorize call asks for no extra permissions.
		Utility.initFacebook();
		//Make API calls with stored access token
		if (!Utility.restoreSession(Utility.facebook, this))
		{
			//if authorization is needed, call Facebook authorization method.
			Utility.authorize(this, new String[] {}, this, null);
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	void ClearGameFocus()
	{
		// Resets all seven panels to their unselected drawables, skipping any panel reference that
		// is still null.
		boolean isLandscape = isOrientationLandscape();

		if (pool != null)
			pool.setBackgroundResource(R.drawable.rndpanetl);
		if (snooker != null)
			snooker.setBackgroundResource(R.drawable.rndpanetr);
		if (carrom != null)
			carrom.setBackgroundResource(R.drawable.rndpanebl);
		if (crokinole != null)
			crokinole.setBackgroundResource(R.drawable.rndpanebr);

		if (help != null)
			help.setBackgroundResource(isLandscape ? R.drawable.rndpanetop : R.drawable.rndpaneleft);
		if (cash != null)
			cash.setBackgroundResource(isLandscape ? R.drawable.rndpanemidv : R.drawable.rndpanemidh);
		if (about != null)
			about.setBackgroundResource(isLandscape ? R.drawable.rndpanebottom : R.drawable.rndpaneright);
	}

	// -----------------------------------------------------------------------------------------------------------

	private boolean isOrientationLandscape()
	{
		// Reads the current resource configuration, so the result follows rotation without any
		// extra bookkeeping.
		Configuration config = getResources().getConfiguration();

		return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	// -----------------------------------------------------------------------------------------------------------

	private boolean checkEulaAccepted()
	{
		// Returns true when the EulaAccepted2 preference is set. Otherwise it starts the Eula
		// screen with the EulaButton extra for request 301 and returns false, so the caller stops
		// and waits for onActivityResult.
		boolean ret = false;

		final String EULA_ACCEPTED = "EulaAccepted2";
		SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", Activity.MODE_PRIVATE);

		boolean isAccepted = userSettings.getBoolean(EULA_ACCEPTED, false);
		if (!isAccepted)
		{
			Intent intent = new Intent();
			intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.Eula");
			intent.putExtra("com.kb.Carrom3DFulla.EulaButton", true);

			startActivityForResult(intent, 301);
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	// -----------------------------------------------------------------------------------------------------------

	private void CheckForUpdates()
	{
		// Captured as final for the dismiss listener that may offer the upgrade.
		final String pkgName = getPackageName();

		// Do we need to check  for updates?
		SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", Activity.MODE_PRIVATE);
		// Despite its key, the value is the time in milliseconds of the last check, and 0 means no
		// check has been made.
		long rem = userSettings.getLong("updateChkElapsedDays", 0);
		boolean checkUpdate = false;

		if (rem == 0)
			checkUpdate = true;
		else
		{
			Date d = new Date();
			// Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. For example,
			// with the last check at T, a current time of T+260,000,000 ms exceeds the limit and
			// the check runs, while T+200,000,000 ms does not.
			if ((d.getTime() - rem) > (3 * 24 * 60 * 60 * 1000)) // Check every 3 days
				checkUpdate = true;
		}

		if (checkUpdate)
		{
			// The new timestamp is committed before the request runs, so a failed or abandoned
			// check still waits another three days.
			Date d = new Date();
			rem = d.getTime();
			// Update Settings
			SharedPreferences.Editor editor = userSettings.edit();
			editor.putLong("updateChkElapsedDays", rem);
			editor.commit();

			// Check update
			try
			{
				pdlgUpdate = new ProgressDialog(this);
				pdlgUpdate.setMessage("Checking for updates...");
				pdlgUpdate.setIndeterminate(true);
				pdlgUpdate.show();
				// The server version is judged only when the dialog is dismissed, either by the
				// worker thread after GetLatestVersion returns or by onPause. An upgrade is
				// offered when GameServerClient.versionName is non-empty and sorts after
				// Settings.versionName, ignoring case.
				pdlgUpdate.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if ((GameServerClient.versionName != null) && (GameServerClient.versionName.length() > 0) && (GameServerClient.versionName.compareToIgnoreCase(Settings.versionName) > 0))
						{
							// Newer version is available
							ShowUpgradeDlg(pkgName);
						}
					}
				});

				// The network call runs off the UI thread. If it throws, the exception is
				// swallowed and the dialog stays up until onPause dismisses it.
				Thread th = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							GameServerClient.GetLatestVersion();

							// pdlgUpdate may already be null if onPause dismissed the dialog
							// first.
							if (pdlgUpdate != null)
							{
								pdlgUpdate.dismiss();
								pdlgUpdate = null;
							}
						}
						catch (Exception e)
						{
						}
					}
				});
				th.start();
			}
			catch (Exception e)
			{
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	private void RateMe()
	{
		// Opens the store page for this package through the market URI scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);

		// Recording the rating in preferences keeps onResume from showing the button again on
		// later launches.
		GameSelection.ratingAdded = true;
		Settings.UpdatePrefBoolean(ActivityMain.this, "ratingAdded", GameSelection.ratingAdded);

		btnRate.setVisibility(View.GONE);
	}

	/**
	 * Only Yes leads to RateMe; Maybe Later leaves ratingAdded false, so onResume keeps showing
	 * the button.
	 */
	private void ShowRateUsDlg()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);

		db.setCancelable(false);
		db.setTitle("You are awesome!");
		db.setMessage("We hope you are enjoying playing Pool Break. Would you like to rate this game and leave us a feedback?");

		db.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				RateMe();

				dialog.dismiss();
			}
		});

		db.setNegativeButton("Maybe Later", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Do Nothing
			}
		});

		try
		{
			AlertDialog dlg = db.create();
			dlg.show();

		}
		catch (Exception e)
		{
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	protected void onPause()
	{
		// Dismissing here keeps no progress dialog attached while the activity is paused. For the
		// update dialog, this also fires its dismiss listener.
		if (pdlgUpdate != null)
		{
			pdlgUpdate.dismiss();
			pdlgUpdate = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The button is shown once at least five games are recorded, no rating was given and
		// Settings.isGoogleMarket() is true. For example, numGamesPlayed 5 with ratingAdded false
		// makes it visible, while 4 leaves its visibility unchanged.
		if ((GameSelection.numGamesPlayed >= 5) && !GameSelection.ratingAdded && Settings.isGoogleMarket())
			btnRate.setVisibility(View.VISIBLE);

		// All panels are reset first. Then, when Settings.isGoogleTV is set, whichever of pool,
		// snooker, carrom, crokinole, help or cash has focus gets the shared rndpanesel highlight.
		ClearGameFocus();

		if (Settings.isGoogleTV)
		{
			if (pool != null && pool.hasFocus())
				pool.setBackgroundResource(R.drawable.rndpanesel);
			else if (snooker != null && snooker.hasFocus())
				snooker.setBackgroundResource(R.drawable.rndpanesel);
			else if (carrom != null && carrom.hasFocus())
				carrom.setBackgroundResource(R.drawable.rndpanesel);
			else if (crokinole != null && crokinole.hasFocus())
				crokinole.setBackgroundResource(R.drawable.rndpanesel);
			else if (help != null && help.hasFocus())
				help.setBackgroundResource(R.drawable.rndpanesel);
			else if (cash != null && cash.hasFocus())
				cash.setBackgroundResource(R.drawable.rndpanesel);
		}

		if (!Settings.slender)
		{
			// Runs on every resume while fbRequestIdParam is set and Facebook is authorized, which
			// covers coming back from the login flow.
			if ((fbRequestIdParam != null) && Utility.fbAuthorized)
			{
				Utility.facebook.extendAccessTokenIfNeeded(this, null);

				// Only the last id of the comma list is fetched; for "111,222", request 222 is
				// used.
				String[] array = fbRequestIdParam.split(",");

				if (array.length > 0)
				{
					String requestId = array[array.length - 1];

					if (requestId != null)
					{
						Utility.asyncRunner.request(requestId, new RequestIdGetRequestListener());
					}
				}
			}
		}

	}

	/**
	 * Replaces any showing progress dialog with a new indeterminate one. It shares pdlgUpdate, so
	 * onPause and CheckInvitationGameStatus clean it up.
	 */
	private void showProgressDialog(String message)
	{
		try
		{
			if (pdlgUpdate != null && pdlgUpdate.isShowing())
			{
				pdlgUpdate.dismiss();
				pdlgUpdate = null;
			}

			pdlgUpdate = new ProgressDialog(this);
			pdlgUpdate.setMessage(message);
			pdlgUpdate.setIndeterminate(true);
			pdlgUpdate.show();
		}
		catch (Exception e)
		{
		}
	}

	private void FacebookInviteDlg()
	{
		// valueOf throws IllegalArgumentException when the server's gametype does not name a
		// BoardType constant; GameNameResId then supplies the game's display name for the message.
		GameSelection.BoardType boardType = GameSelection.BoardType.valueOf(invitationBoardType);
		String invitation = invitationFrom + " is inviting you to join an online game of " + getResources().getString(GameSelection.GameNameResId(boardType)) + "\n\nWould you like to accept?";

		AlertDialog.Builder db = new AlertDialog.Builder(this);

		db.setCancelable(false);
		db.setTitle("Invitation");
		db.setMessage(invitation);

		db.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The wait dialog opens before the status task, so the user sees progress during
				// its one-second delay and server call.
				dialog.dismiss();

				showProgressDialog("Please wait...");

				// Check if game is waiting for an opponent
				new CheckInvitationGameStatus().execute(invitationPvtId);
			}
		});

		db.setNegativeButton("Not now", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Tell the server the invitation was rejected
				new RejectInvitationTask().execute(invitationPvtId);
			}
		});

		try
		{
			AlertDialog dlg = db.create();
			dlg.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Filled by RequestIdGetRequestListener from the Facebook request, and read on the UI thread
	 * by FacebookInviteDlg, StartInvitationGame and the reject paths.
	 */
	protected String invitationBoardType = null;
	protected String invitationPvtId = null;
	protected String invitationTableShape = null;
	protected String invitationFrom = null;
	protected String invitationTo = null;
	protected String invitationMessage = null;

	/**
	 * Checks on a background thread whether the invited game still waits for an opponent. Then, on
	 * the UI thread, it either opens the chat terms, starts the game or reports expiry.
	 */
	private class CheckInvitationGameStatus extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				// Sleep to make sure progress dialog is visible
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// do nothing
			}

			// params[0] is the private board id passed to execute.
			return GameServerClient.IsGameWaiting(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (pdlgUpdate != null)
			{
				pdlgUpdate.dismiss();
				pdlgUpdate = null;
			}

			if (result.booleanValue())
			{
				// Invitation is valid

				// Chat terms accepted?
				boolean startGame = true;

				// Chat-terms acceptance lives in a separate preferences file from the EULA. When
				// the terms are not accepted, starting the game moves to onActivityResult for
				// request 499.
				final String CHAT_PREFS = "Carrom3DNetworkPrefs";
				SharedPreferences userSettings = getSharedPreferences(CHAT_PREFS, Activity.MODE_PRIVATE);

				final String CHAT_TERMS = "ChatTermsAccepted";
				boolean isAccepted = userSettings.getBoolean(CHAT_TERMS, false);
				if (!isAccepted)
				{
					startGame = false;

					Intent intent = new Intent();
					intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.ChatTerms");

					startActivityForResult(intent, 499);
				}

				// Chat terms accepted, then, start game
				if (startGame)
					StartInvitationGame();
			}
			else
			{
				ShowInvitationExpiredAlert();
			}
		}
	}

	private void StartInvitationGame()
	{
		// Sets up a private Facebook match in the static GameSelection fields, using the board
		// type, names, private board id and table shape from the invitation, with joinPvt set.
		// Both valueOf calls throw if the server's names match no constant.
		GameSelection.opponent = GameSelection.Opponent.Facebook;
		GameSelection.boardType = GameSelection.BoardType.valueOf(invitationBoardType);
		GameSelection.yourName = invitationTo;
		GameSelection.privateBoardId = invitationPvtId;
		GameSelection.tableShape = GameSelection.PoolTableShapes.valueOf(invitationTableShape);
		GameSelection.joinPvt = true;

		Intent intent = new Intent();
		intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Carrom3DActivity");
		startActivity(intent);
	}

	/**
	 * Shown when IsGameWaiting reports false; OK just closes it.
	 */
	private void ShowInvitationExpiredAlert()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);

		db.setCancelable(false);
		db.setTitle("Unable to Join!");
		db.setMessage("An attempt to join this game was unsuccessful. Your invitation may have expired.");

		db.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		try
		{
			AlertDialog dlg = db.create();
			dlg.show();
		}
		catch (Exception e)
		{
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	private class RejectInvitationTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			// Reports the refusal for this private board id; the toast in onPostExecute appears
			// whatever the server returns.
			return GameServerClient.RejectGameInvitation(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			Toast.makeText(getApplicationContext(), "Invitation Rejected", Toast.LENGTH_LONG).show();
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	public class RequestIdGetRequestListener extends BaseRequestListener
	{
		/**
		 * Receives the JSON of the fetched Facebook request and reads the sender and receiver
		 * names. If the data string holds both gametype and pvtid, the request is treated as an
		 * invitation; otherwise the request's message is kept for a plain notice.
		 */
		@Override
		public void onComplete(final String response, final Object state)
		{
			JSONObject jsonObject;

			try
			{
				jsonObject = new JSONObject(response);
				final String requestId = jsonObject.getString("id");

				invitationFrom = jsonObject.getJSONObject("from").getString("name");
				invitationTo = jsonObject.getJSONObject("to").getString("name");

				boolean invalid = true;

				if (jsonObject.has("data"))
				{
					String requestData = jsonObject.getString("data");
					if (requestData != null)
					{
						JSONObject obj = new JSONObject(requestData);

						// tblshape is read with getString as well, so a data object lacking it
						// throws JSONException into the catch below, and then nothing is posted.
						if (obj.has("gametype") && obj.has("pvtid"))
						{
							invitationBoardType = obj.getString("gametype");
							invitationPvtId = obj.getString("pvtid");
							invitationTableShape = obj.getString("tblshape");

							invalid = false;
						}
					}
				}

				if (invalid)
					invitationMessage = jsonObject.getString("message");

				final boolean showInvitation = !invalid;
				// The rest shows dialogs and toasts, so it is posted to mHandler to run on the UI
				// thread.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (showInvitation)
							FacebookInviteDlg();
						else
						{
							if (!Utility.fbNoticeDisplayed)
							{
								ShowFBConnectAlert();
							}
							else
							{
								// This was not a request. Just display the message.
								String infoMessage = invitationFrom + " sent you a request\n\n" + invitationMessage;
								Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
							}
						}

						// Whatever was shown, the request is then deleted on Facebook by the same
						// id, with method set to delete. RequestIdDeleteRequestListener ignores
						// the response.
						Bundle params = new Bundle();
						params.putString("method", "delete");
						Utility.asyncRunner.request(requestId, params, new RequestIdDeleteRequestListener());
					}
				});
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFacebookError(FacebookError e, final Object state)
		{
			e.printStackTrace();
		}
	}

	public class RequestIdDeleteRequestListener extends BaseRequestListener
	{
		@Override
		public void onComplete(final String response, final Object state)
		{
		}
	}

	// -----------------------------------------------------------------------------------------------------------

	private void ShowUpgradeDlg(final String pkgName)
	{
		// Update Now opens a market search for this package name. No Thanks just closes the
		// dialog, and the next offer can come only after the three-day interval.
		AlertDialog.Builder db = new AlertDialog.Builder(this);

		db.setCancelable(false);
		db.setTitle("New Version Available");
		db.setMessage("An updated version for Pool Break is available. It is recommended to upgrade to the most up-to-date version.");

		db.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);

				String uri = "market://search?q=pname:" + pkgName;

				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		db.setNegativeButton("No Thanks", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Do nothing
			}
		});

		try
		{
			AlertDialog dlg = db.create();
			dlg.show();
		}
		catch (Exception e)
		{
		}

	}

	// -----------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatches on request code: 301 is the EULA screen, 499 the chat terms, and
		// Utility.AUTHORIZE_REQUEST the Facebook login.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 301)
		{
			// Cancelling the EULA closes the activity; any other result resumes the same startup
			// chain that onCreate would have run.
			if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast t = Toast.makeText(this, "In order to proceed, you must accept the End-User License Agreement.\n\nPool Break will now close.", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				t.show();

				finish();
			}
			else
			{
				if (!Settings.slender)
				{
					// If we can authorize, then great, otherwise show fb alert
					CheckIfFacebookInvite();
				}
				else
				{
					CheckForUpdates();
				}
			}
		}
		else if (requestCode == 499)
		{
			// Refusing the chat terms also refuses the invitation on the server.
			if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast t = Toast.makeText(this, "In order to proceed with online play, you must accept the Terms and Conditions related to Online Chat.", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				t.show();

				// Tell the server the invitation was rejected
				new RejectInvitationTask().execute(invitationPvtId);
			}
			else
			{
				StartInvitationGame();
			}
		}
		else if (requestCode == Utility.AUTHORIZE_REQUEST)
		{
			// Forwards the login result so the Facebook SDK can finish the authorization started
			// in fbAuthorize.
			Utility.facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
}
