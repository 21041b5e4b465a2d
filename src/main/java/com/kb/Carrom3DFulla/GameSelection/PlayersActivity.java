/*
 * Declares an activity with no members of its own, so it keeps Activity's default behaviour.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;

public class PlayersActivity extends Activity
{
}
