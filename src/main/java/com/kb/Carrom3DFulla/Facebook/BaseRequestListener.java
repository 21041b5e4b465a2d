package com.kb.Carrom3DFulla.Facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * A request listener that only reports failures; subclasses handle the answer in onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	/**
	 * Failures are only printed, and the request's state is ignored.
	 */
	public void onIOException(IOException e, Object state)
	{
		e.printStackTrace();
	}

	public void onFacebookError(FacebookError e, Object state)
	{
		e.printStackTrace();
	}
}
