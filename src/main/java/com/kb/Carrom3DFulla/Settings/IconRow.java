package com.kb.Carrom3DFulla.Settings;

/**
 * Obtains all methods and attributes associated with a row that maybe added to a GenericRowAdapter
 * of an IconRow type.
 *
 */
public class IconRow extends GenericRow {
	/**	 Text to be associated with this row. Text may be initialized at run time	 */
	public String text = null;
	/**	 Second text to be associated with this row. Text may be initialized at run time	 */
	public String text02 = null;
	/**	 Identifier of the icon to be associated with this row. Identifier may be initialized at run time	 */
	public int iconID;
	/**	 Identifier of the second icon to be associated with this row. Identifier may be initialized at run time	 */
	public int iconID2;

	/**
	 * Constructor method to be used for a row containing two icons and text per item
	 * @param i Identifier for the first icon
	 * @param i2 Identifier for the second icon
	 * @param t Text to be shown
	 */
	public IconRow(int i, int i2, String t) {
		iconID = i;
		iconID2 = i2;
		text = t;
	}
	
	/**
	 * Constructor method to be used for a row containing two icons and text per item
	 * @param i Identifier for the first icon
	 * @param i2 Identifier for the second icon
	 * @param t Text to be shown
	 * @param t2 Text to be shown at the right-hand side
	 */
	public IconRow(int i, int i2, String t, String t2) {
		iconID = i;
		iconID2 = i2;
		text = t;
		text02 = t2;
	}
	
	/**
	 * Constructor method to be used for a row containing an icon and text specified per item
	 * @param i Identifier for the icon
	 * @param t Text to be shown
	 */
	public IconRow(int i, String t) {
		// iconID2 is set to -1 here, as the adapter treats only -1 as no second icon.
		iconID = i;
		iconID2 = -1;
		text = t;
	}
	
	/**
	 * Constructor method to be used for a row containing an icon and text specified per item
	 * @param i Identifier for the icon
	 * @param t Text to be shown
	 * @param t2 Generic text item seen at the right-hand side of the row, typically saying the currently selected value
	 */
	public IconRow(int i, String t, String t2) {
		// Setting text02 selects the two-text layout, which the settings screens use for the
		// current value.
		iconID = i;
		iconID2 = -1;
		text = t;
		text02 = t2;
	}

}
