/*
 * Shows a dialog offering the full version, whose "Purchase" button opens Settings.MarketURIFull
 * in a view intent.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.kb.Carrom3DFulla.Settings.Settings;

/**
 * The dialog shown when the lite version reaches a feature of the full version.
 */
public class LiteVersion
{
	public static void ShowLiteDlg(String msg, final Activity activity)
	{
		AlertDialog.Builder db = new AlertDialog.Builder(activity);

		db.setTitle("Lite Version");
		db.setMessage(msg);

		db.setPositiveButton("Purchase", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Settings.MarketURIFull));
				activity.startActivity(intent);
			}
		});

		// A null listener makes this button just close the dialog.
		db.setNegativeButton("Not now", null);

		try
		{
			// Any exception from creating or showing the dialog is swallowed, so the caller goes
			// on without the dialog.
			db.create().show();
		}
		catch (Exception e)
		{
		}
	}
}
