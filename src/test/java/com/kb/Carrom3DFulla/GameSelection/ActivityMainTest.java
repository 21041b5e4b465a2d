package com.kb.Carrom3DFulla.GameSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.kb.Carrom3DFulla.AppDriver;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.Settings.Settings;

import gameserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest
{
	AppDriver app = new AppDriver(null);

	SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartShowsEulaAndAcceptingShowsMainScreen()
	{
		app.launch();
		// Preferences are empty on a first launch, so the EULA is shown before the main screen.
		assertEquals("Eula", app.screen());

		app.tap("BtnAccept");
		assertTrue(prefs("Carrom3DPreferences").getBoolean("EulaAccepted2", false));
		// Accepting stores the flag but still stops on the Facebook question; only answering it
		// sets fbNoticeDisplayed.
		assertEquals("ActivityMain + dialog 'Connect To Facebook?'", app.screen());
		app.tap("Not now");
		assertEquals("ActivityMain", app.screen());
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Pool", "Snooker", "Carrom", "Crokinole", "Help", "Cash", "About")));
		assertTrue(prefs("Carrom3DPreferences").getBoolean("fbNoticeDisplayed", false));
	}

	@Test
	public void decliningEulaEndsTheApp()
	{
		app.launch();
		// Backing out of the EULA closes the app and leaves the acceptance flag unset, so the next
		// launch asks again.
		app.tap("back");
		assertEquals("(app closed)", app.screen());
		assertFalse(prefs("Carrom3DPreferences").getBoolean("EulaAccepted2", false));
	}

	@Test
	public void withNoServerTheUpdateCheckFailsAndTheMainScreenWorks()
	{
		// Setting both flags skips the EULA and the Facebook question, so the launch lands on
		// ActivityMain.
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		app.launch();
		assertEquals("ActivityMain", app.screen());
		// The day counter is written even though no server answered, and no version name is read.
		assertTrue(prefs("Carrom3DPreferences").getLong("updateChkElapsedDays", 0) > 0);
		assertEquals("", GameServerClient.versionName);

		app.tap("help");
		app.tap("How to Play Snooker");
		assertEquals("WebViewActivity", app.screen());
		assertTrue(app.texts().get(0).startsWith("[page] How to Play Snooker"));
		app.tap("back");
		app.tap("back");
		app.tap("about");
		assertEquals("About", app.screen());
	}

	@Test
	public void aNewerVersionOnTheGameServerIsOfferedAsAnUpdate() throws Exception
	{
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		StandInServer.latestVersion = "1.1";
		app.setServer(StandInServer.start(0));
		try
		{
			app.launch();
			assertEquals("ActivityMain + dialog 'New Version Available'", app.screen());
		}
		finally
		{
			StandInServer.stop();
			StandInServer.latestVersion = "1.0";
		}
	}

	@Test
	public void cashShowsTheStatsKeptInPreferences()
	{
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		// Seeds 3 wins, 2 losses and 750 cash for snooker; the scores page shows these in the
		// snooker row and repeats them in the totals row, where the fourth column is a dash.
		prefs("Carrom3DCashValues").edit().putInt("wonSnooker", 3).putInt("lostSnooker", 2).putLong("cashSnooker", 750).commit();
		app.launch();
		app.tap("cash");
		assertEquals("ScoresActivity", app.screen());
		String page = app.texts().get(0);
		assertTrue(page, page.contains("斯诺克 3 2 0 0 750"));
		assertTrue(page, page.contains("总计 3 2 0 - 750"));
	}

	// Help shows the EULA and the chat terms to read only: reading the terms keeps the chat mode.
	@Test
	public void helpOpensTheEulaAndTheChatTermsWithoutTheirButtons()
	{
		prefs("Carrom3DPreferences").edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		app.launch();
		app.tap("help");
		// Help item 7 opens the EULA as a page to read, without its Accept button.
		app.tap("7");
		assertEquals("Eula", app.screen());
		assertFalse(app.texts().contains("Accept"));
		app.tap("back");
		assertEquals("HelpActivity", app.screen());
		assertNull(app.dialog());

		// Set before opening the terms, so the check after backing out shows that reading them
		// changed nothing.
		Settings.eOnlineChat = Settings.OnlineChat.All;
		app.tap("8");
		assertEquals("ChatTerms", app.screen());
		assertFalse(app.texts().contains("Accept"));
		app.tap("back");
		assertEquals(Settings.OnlineChat.All, Settings.eOnlineChat);
	}
}
