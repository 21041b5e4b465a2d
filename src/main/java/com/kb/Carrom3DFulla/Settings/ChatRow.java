/*
 * Holds a chat entry's sender and message text; fromID keeps 0 unless assigned later.
 */
package com.kb.Carrom3DFulla.Settings;

public class ChatRow extends GenericRow {
	public 	String fromText;
	public 	String msgText;
	public 	int fromID;
	
	public ChatRow( String t1, String t2 )
	{
		fromText = t1;
		msgText = t2;
	}
	
}
