/*
 * Lazily builds and caches one DefaultHttpClient whose ThreadSafeClientConnManager lets several
 * threads share it; the method is synchronized so concurrent first calls create only one client.
 */
package com.kb.Carrom3DFulla.GameServer;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class HttpClientFactory
{
	private static DefaultHttpClient client;
	 
	public static synchronized DefaultHttpClient getThreadSafeClient()
	{
		if (client != null)
		{	
			return client;
		}
 		else
 		{
 			// A throwaway default client supplies the scheme registry and params that the
 			// thread-safe manager is built from.
 			client = new DefaultHttpClient(new BasicHttpParams());
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
 		}
		
		return client;
	}
}
