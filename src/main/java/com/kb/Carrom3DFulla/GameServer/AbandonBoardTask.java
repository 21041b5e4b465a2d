/*
 * Tells the game server in the background that a player is abandoning a board: doInBackground
 * posts the board and player IDs as a form to the AbandonBoard endpoint and returns whether it
 * succeeded, which onPostExecute ignores.
 */
package com.kb.Carrom3DFulla.GameServer;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class AbandonBoardTask extends AsyncTask<String, Void, Boolean> 
{
	protected void onPostExecute(Boolean result) 
	{
    }
   
	@Override
	protected Boolean doInBackground(String... params) 
	{
		// Turns false on any exception, including a reply status of 300 or above, which
		// BasicResponseHandler reports by throwing.
		boolean ret = true;

		HttpParams httpParameters = new BasicHttpParams();
  		// Connect and read waits are each capped at 8000 ms.
  		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
  		HttpConnectionParams.setSoTimeout(httpParameters, 8000);
  		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
  		HttpPost request = new HttpPost(GameServerClient.serviceUri + "/AbandonBoard");
  		
  		request.setHeader("Content-Type", "application/x-www-form-urlencoded");  		
  		
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			// params must hold the board ID and then the player ID; with fewer than two entries
			// this line throws and the task returns false.
			nameValuePairs.add(new BasicNameValuePair("boardID", new String(params[0])));
			nameValuePairs.add(new BasicNameValuePair("playerID", new String(params[1])));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			request.setEntity(entity);
			
			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			httpClient.execute(request, responseHandler);
		}
		catch(Exception e)
		{
			ret = false;
		}		
		
		return ret;
	}
};
