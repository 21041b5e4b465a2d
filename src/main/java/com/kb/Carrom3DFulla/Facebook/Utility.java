package com.kb.Carrom3DFulla.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.InputStream;
import java.net.URL;

/**
 * Facebook session state shared by the screens: the session, its request runner, the friend
 * picture loader and the signed-in user. The session token is kept in its own preferences.
 */
public class Utility
{
	public static Facebook facebook = null;
	public static AsyncFacebookRunner asyncRunner = null;
	public static FriendsGetProfilePics model = null;
	public static String userUID = null;
	public static String userName = null;
	public static String fbRegisteredUserID = null;
	public static boolean fbAuthorized = false;
	public static boolean fbNeedsLogin = false;
	public static boolean fbNoticeDisplayed = false;

	private static final String SESSION_PREFS = "Carrom3DFacebookSession";
	/**
	 * The request code the sign-in activity's result returns with.
	 */
	public static final int AUTHORIZE_REQUEST = 302;

	public interface FBAuthorizeCompleteListener
	{
		public void onFBAuthorizeComplete();

		public void onFBAuthorizeFailed(String message);
	}

	public static void initFacebook()
	{
		// One session and runner for the whole app; later calls keep the first ones.
		if (facebook == null)
		{
			facebook = new Facebook();
			asyncRunner = new AsyncFacebookRunner(facebook);
		}
	}

	/**
	 * Loads the saved token into the session; true when it is still valid.
	 */
	public static boolean restoreSession(Facebook session, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
		// With nothing saved the token is null and the expiry 0, so isSessionValid decides from
		// those.
		session.setAccessToken(prefs.getString("access_token", null));
		session.setAccessExpires(prefs.getLong("expires_in", 0));
		fbAuthorized = session.isSessionValid();
		return fbAuthorized;
	}

	/**
	 * Signs in; on success the token is saved and the login no longer needed. The result comes
	 * back through listener, which may be null.
	 */
	public static void authorize(final Activity context, String[] permissions, Activity activity, final FBAuthorizeCompleteListener listener)
	{
		// context holds the preferences and activity hosts the sign-in.
		facebook.authorize(activity, permissions, AUTHORIZE_REQUEST, new BaseDialogListener()
		{
			public void onComplete(Bundle values)
			{
				SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit();
				editor.putString("access_token", facebook.getAccessToken());
				editor.putLong("expires_in", facebook.getAccessExpires());
				// commit writes before the listener hears of the result.
				editor.commit();

				fbAuthorized = true;
				fbNeedsLogin = false;
				// The login flag is saved too, so it holds after a restart.
				Settings.UpdatePrefBoolean(context, "fbNeedsLogin", fbNeedsLogin);

				if (listener != null)
					listener.onFBAuthorizeComplete();
			}

			@Override
			public void onFacebookError(FacebookError e)
			{
				fbAuthorized = false;
				if (listener != null)
					listener.onFBAuthorizeFailed(e.getMessage());
			}

			@Override
			public void onCancel()
			{
				fbAuthorized = false;
				if (listener != null)
					listener.onFBAuthorizeFailed("Facebook login cancelled");
			}
		});
	}

	public static void clearSession(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit();
		// Clears only the session preferences. fbNeedsLogin and the session object in memory keep
		// their values.
		editor.clear();
		editor.commit();

		fbAuthorized = false;
		userUID = null;
		userName = null;
	}

	/**
	 * Downloads a picture; null when it can't be fetched or decoded.
	 */
	public static Bitmap getBitmap(String url)
	{
		try
		{
			InputStream is = new URL(url).openStream();
			try
			{
				// decodeStream gives null for data it can't decode, and the stream is closed
				// either way.
				return BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
