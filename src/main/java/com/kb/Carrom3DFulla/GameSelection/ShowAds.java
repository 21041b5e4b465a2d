/*
 * Holds the ad hooks the game calls, but each method here does nothing, only sets a flag, or
 * returns a fixed value: showReceivedAd gives false and HideGameScreenAds gives true.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;

public class ShowAds{
	
	public interface DismissListener
	{
		void onDismissAd();
	}
	private boolean isForeground = false;
	private boolean adReceived = false;
	
	public void setDismissListener(DismissListener listener)
	{
	}
	
	public void setForeground(boolean bForeground)
	{
		this.isForeground = bForeground;
	}
		
	public void LoadIntertitialAd(Activity activity)
	{
		adReceived = false;
	}

	public void LoadMobFoxInstertitialAd(Activity activity)
	{
	}
	
	public boolean showReceivedAd()
	{
		return false;
	}
	
	public static void ShowGameScreenAds(Activity act)
	{
	}
	
	public static boolean HideGameScreenAds(Activity act)
	{
		return true;
	}
}
