/*
 * Holds a checkbox row's checked state and the string resource IDs for its labels.
 */
package com.kb.Carrom3DFulla.Settings;

public class ChkRow extends GenericRow {
	public 	boolean checked;
	public 	int textID;
	/**
	 * The adapter treats -1 as no second text and picks the one-text layout.
	 */
	public 	int textID02 = -1;
	
	public ChkRow( boolean chk, int t )
	{
		checked = chk;
		textID = t;
	}
	
	public ChkRow( boolean chk, int t, int t2 )
	{
		checked = chk;
		textID = t;
		textID02 = t2;
	}
}
