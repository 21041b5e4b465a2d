// Stand-in for the Facebook Android SDK's session object (a sign-in service, not rebuilt here).
// There is no network: the account signed in on this "device", its friends and the app requests
// sent between users live in the static fields below, which a test or the start command fills.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	/** The account that signs in on this device; null: no account, authorization fails. */
	public static String accountId = null;
	public static String accountName = null;
	/** The account's friends, as the friends query answers them (name, uid, pic_square, is_app_user). */
	public static JSONArray friends = new JSONArray();
	/** App requests by id, as a request for that id answers it. */
	public static Map<String, JSONObject> requests = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	private static int requestCount = 0;

	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onCancel();
	}

	/**
	 * This completes at once from accountId, with no login screen. The SDK starts a login activity
	 * or dialog instead. accessExpires 0 keeps the token valid.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		if (accountId == null)
		{
			listener.onFacebookError(new FacebookError("No Facebook account on this device"));
			return;
		}
		accessToken = "token-" + accountId;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Authorization completes inside authorize: there is no login activity to answer. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public void extendAccessTokenIfNeeded(Context context, Object serviceListener)
	{
	}

	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	/** Only the "apprequests" dialog: sends the request to the friend named by "to". */
	public void dialog(Context context, String action, Bundle params, DialogListener listener)
	{
		if (!isSessionValid() || !"apprequests".equals(action))
		{
			listener.onFacebookError(new FacebookError("Dialog not available: " + action));
			return;
		}
		try
		{
			String id = "req" + (++requestCount);
			JSONObject request = new JSONObject();
			request.put("id", id);
			request.put("from", new JSONObject().put("id", accountId).put("name", accountName));
			request.put("to", new JSONObject().put("id", params.getString("to")).put("name", friendName(params.getString("to"))));
			request.put("message", params.getString("message"));
			if (params.getString("data") != null)
				request.put("data", params.getString("data"));
			requests.put(id, request);

			Bundle values = new Bundle();
			values.putString("request", id);
			listener.onComplete(values);
		}
		catch (JSONException e)
		{
			listener.onFacebookError(new FacebookError(e.getMessage()));
		}
	}

	static String friendName(String uid)
	{
		for (int i = 0; i < friends.length(); i++)
		{
			JSONObject friend = friends.optJSONObject(i);
			if (friend != null && friend.optString("uid").equals(uid))
				return friend.optString("name");
		}
		return uid;
	}
}
