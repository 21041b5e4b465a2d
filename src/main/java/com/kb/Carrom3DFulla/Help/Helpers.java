package com.kb.Carrom3DFulla.Help;

import android.view.View;
import android.webkit.WebView;

/**
 * Static WebView helpers shared by the help screens.
 */
public class Helpers
{
	/**
	 * Draws the page in software, so its transparent background shows on every device.
	 */
	public static void DisableWebViewHardwareAccel(WebView wv)
	{
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
