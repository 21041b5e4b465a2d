/*
 * Robolectric tests that open the settings screen through AppDriver, tap through its physics,
 * general, display and game server pages, and check both the static Settings fields each tap
 * changes and the texts the list rows then show. Each test first sets the fields it checks, since
 * Settings keeps them in static fields. rowsFrom scrolls the list before reading texts, so rows
 * further down are laid out and can be read.
 */
package com.kb.Carrom3DFulla.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.kb.Carrom3DFulla.AppDriver;
import com.kb.Carrom3DFulla.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens, started as the game screen's menu will start them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	AppDriver app = new AppDriver(null);

	@Before
	public void openSettings()
	{
		// The two flags are committed before launch, so the app finds them already set when it
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE).edit().putBoolean("EulaAccepted2", true).putBoolean("fbNoticeDisplayed", true).commit();
		app.launch();
		app.tap("open:Settings.SettingsActivity");
	}

	/** The texts of the list rows from the given one on, after scrolling it to the top. */
	List<String> rowsFrom(int row)
	{
		ListView lv = (ListView) app.top().findViewById(R.id.ListView01);
		lv.setSelection(row);
		// Idling the main looper lets the list lay out the rows for the new selection before their
		// texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		return app.texts();
	}

	@Test
	public void aChangedPhysicsValueShowsInItsRowAndRestoreDefaultsBringsTheDefaultBack()
	{
		// Starting from the default means restoring defaults later has a known value to return to.
		Settings.strikerFric = Settings.DEF_strikerFric;
		app.tap("Physics");
		app.tap("2");
		assertEquals("PhysicsSettings + dialog 'Striker friction'", app.screen());
		app.tap("SeekBar01=50");
		app.tap("back");
		assertEquals(0.25f, Settings.strikerFric, 1e-6);
		// In the texts, a row's value follows its label, so the label's index plus one gives the
		// shown value.
		assertEquals("0.250", rowsFrom(0).get(rowsFrom(0).indexOf("Striker friction") + 1));

		app.tap("13");
		app.tap("Cancel");
		assertEquals("0.250", rowsFrom(0).get(rowsFrom(0).indexOf("Striker friction") + 1));

		// These two fields are moved off their defaults so that OK is shown to reset them as well
		// as the striker friction.
		Settings.crokFric = Settings.coinFric = 0.3f;
		app.tap("13");
		app.tap("OK");
		assertEquals(Settings.DEF_strikerFric, Settings.strikerFric, 0);
		assertEquals(Settings.DEF_crokFric, Settings.crokFric, 0);
		assertEquals("0.080", rowsFrom(0).get(rowsFrom(0).indexOf("Striker friction") + 1));
	}

	@Test
	public void generalSettingsSetTheSkillAndTheSounds()
	{
		Settings.eAPSkillLevel = Settings.APSkill.AP_VETERAN;
		Settings.enableSounds = true;
		app.tap("General");
		app.tap("Computer skill");
		app.tap("Graduate");
		app.tap("back");
		assertEquals(Settings.APSkill.AP_GRADUATE, Settings.eAPSkillLevel);
		rowsFrom(11);
		assertEquals("Graduate", rowsFrom(0).get(rowsFrom(0).indexOf("Computer skill") + 1));
		app.tap("Sounds");
		assertFalse(Settings.enableSounds);
	}

	@Test
	public void displaySettingsToggleWhatTheBoardShows()
	{
		Settings.showShadows = true;
		Settings.settingsModified = false;
		app.tap("Display");
		app.tap("Shadows");
		assertFalse(Settings.showShadows);
		// Toggling shadows leaves settingsModified false, while the zoom button sets it.
		assertFalse(Settings.settingsModified);
		app.tap("Zoom button");
		assertTrue(Settings.settingsModified);
	}

	@Test
	public void gameServerSettingsChooseTheChat()
	{
		Settings.eOnlineChat = Settings.OnlineChat.Disable;
		Settings.notifyChatAvailability = false;
		app.tap("Game Server");
		app.tap("Online chat");
		app.tap("Chat on private boards only");
		app.tap("back");
		assertEquals(Settings.OnlineChat.Private, Settings.eOnlineChat);
		assertTrue(app.texts().contains("Chat on private boards only"));
		app.tap("back");
		assertTrue(Settings.notifyChatAvailability);
	}
}
