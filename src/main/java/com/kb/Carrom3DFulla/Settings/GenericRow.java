package com.kb.Carrom3DFulla.Settings;

/**
 * Obtains all methods and attributes associated with a row that maybe added to a GenericRowAdapter	, i.e., the data for a row.
 *
 */
public class GenericRow {
	/** whether the row is enabled in the GenericRowAdapter or not	 */
	public boolean enabled = true;
	
}
