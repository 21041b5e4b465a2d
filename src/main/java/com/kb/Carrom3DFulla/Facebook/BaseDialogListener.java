package com.kb.Carrom3DFulla.Facebook;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A dialog listener that only reports failures; subclasses handle the result in onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener
{
	public void onFacebookError(FacebookError e)
	{
		e.printStackTrace();
	}

	/**
	 * Cancelling does nothing here.
	 */
	public void onCancel()
	{
	}
}
