// Stand-in for the Facebook Android SDK's request runner (a sign-in service, not rebuilt here).
// It answers the requests the app makes from the data held in Facebook's static fields, with no
// network, each on a thread of its own as the SDK's runner does: listeners run off the UI thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener)
	{
		request(graphPath, new Bundle(), listener);
	}

	/**
	 * "me": the signed-in user; a null path with method fql.query: the friends list (only app
	 * users when the query asks for is_app_user=1); a request id: that request, or with method
	 * delete, its removal.
	 */
	public void request(final String graphPath, final Bundle params, final RequestListener listener)
	{
		new Thread()
		{
			public void run()
			{
				answer(graphPath, params, listener);
			}
		}.start();
	}

	void answer(String graphPath, Bundle params, RequestListener listener)
	{
		if (!facebook.isSessionValid())
		{
			listener.onComplete("{\"error\":\"Error validating access token\"}", null);
			return;
		}
		try
		{
			String method = params.getString("method");
			if ("me".equals(graphPath))
			{
				listener.onComplete(new JSONObject().put("id", Facebook.accountId).put("name", Facebook.accountName).put("picture", "").toString(), null);
			}
			else if (graphPath == null && "fql.query".equals(method))
			{
				boolean appUsersOnly = params.getString("query").contains("is_app_user=1");
				JSONArray list = new JSONArray();
				for (int i = 0; i < Facebook.friends.length(); i++)
				{
					JSONObject friend = Facebook.friends.getJSONObject(i);
					if (!appUsersOnly || friend.optBoolean("is_app_user"))
						list.put(friend);
				}
				listener.onComplete(list.toString(), null);
			}
			else if ("delete".equals(method))
			{
				listener.onComplete(Facebook.requests.remove(graphPath) != null ? "true" : "false", null);
			}
			else if (Facebook.requests.containsKey(graphPath))
			{
				listener.onComplete(Facebook.requests.get(graphPath).toString(), null);
			}
			else
			{
				listener.onFacebookError(new FacebookError("Unknown path: " + graphPath), null);
			}
		}
		catch (JSONException e)
		{
			listener.onFacebookError(new FacebookError(e.getMessage()), null);
		}
	}

	/**
	 * This only clears the token, with no call to the server. The SDK's logout also clears the
	 * browser cookies and expires the session on the server.
	 */
	public void logout(Context context, final RequestListener listener)
	{
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		new Thread()
		{
			public void run()
			{
				listener.onComplete("true", null);
			}
		}.start();
	}
}
