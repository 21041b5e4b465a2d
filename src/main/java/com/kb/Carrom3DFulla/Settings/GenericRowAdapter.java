package com.kb.Carrom3DFulla.Settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kb.Carrom3DFulla.R;

/**
 * Obtains all methods and attributes associated with an adapter associated with an array of rows. Each row consists of an 
 * icon, a check box or generic text. The row may display one or two text-icon items in a single row.
 * 
 */
public class GenericRowAdapter extends ArrayAdapter<Object> {
	/**
	 * This is the same array the activity holds, so changes to row data show when a view is next
	 * built.
	 */
	Object[] rows = null;
	Activity context = null;
	View.OnClickListener clickListener = null;

	/**
	 * Constructor method
	 * @param context Parent which will reference this adapter
	 * @param rows Array of rows of data to be added to menu
	 * @param l An optional click listener to be associated with the child elements in the row	
	 */
	public GenericRowAdapter(Activity context, Object[] rows, View.OnClickListener l) {
		// chkrow is handed to the base class only as a default; getView always inflates its own
		// layout.
		super(context, R.layout.chkrow, rows);
		this.context = context;
		this.rows = rows;
		clickListener = l;
	}

    /**
     * Returns the enabled state of the row at the specified position, if it is a GenericRow
     */
    @Override
    public boolean isEnabled( int position )
    {
    	// Rows that are not GenericRow, or positions past the end, fall back to the ArrayAdapter
    	// default.
    	return ( rows != null && position < rows.length && rows[position] instanceof GenericRow ) ? ((GenericRow)rows[position]).enabled : super.isEnabled(position);
    }
    
    /**
     * Obtains a view for the specified position in the menu.
     * @param position The position at which the view needs to be obtained
     * @param convertView The view that may be reused
     * @param parent The parent view for this view	
     * @return Obtains the view needed to be displayed	
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatch is by simple class name, so a subclass of these rows matches none of these
		// checks and convertView is returned as it came in.
		String clsName = rows[position].getClass().getSimpleName();
		if( clsName.compareTo("ChkRow") == 0 )
		{
			convertView = getViewChkRow( position, convertView, clickListener );
		}
		if( clsName.compareTo("IconRow") == 0 )
		{
			convertView = getViewIconRow(position, convertView, clickListener);			
		}
		if( clsName.compareTo("ChatRow") == 0 )
		{
			convertView = getViewChatRow(position, convertView, clickListener);			
		}
		return convertView;
	}

	/**
	 * Contains data associated with a row that may be added to a menu using a GenericRowAdapter.
	 *
	 */
	public abstract class GenericRowViewHolder {
		/**	 Position for which this struct may be used  */
		int position;
	}

	/**
	 * Data for a row associated with a check box type of menu option.
	 *
	 */
	public class ChkRowViewHolder extends GenericRowViewHolder {
		/**	 Whether the check box is currently checked	 */
		boolean checked;
		/**	 Image to signify checked (or unchecked) value	 */
		ImageView img;
		/** Generic text item, typically the title associated with the row	 */
		TextView text;
		/** Second text item of the row, shown only when the row has a second text	 */
		TextView text02;

		/**
		 * Toggles the checked value
		 */
		public void toggle()
		{
			setChecked( checked == false );
		}
		
		/**
		 * Updates the checked value of this option.
		 * @param val current value of the checkbox
		 */
		public void setChecked(boolean val) 
		{
			checked = val;
			img.setImageResource( val ? R.drawable.check : R.drawable.uncheck );
		}
	}
	
	/**
	 * Method to setup a row for a checkbox-style menu entry.
	 * @param position Position at which the view must be created
	 * @param convertView Existing view that maybe used, if non-null
	 * @param listener Click listener method to be used for all clicks within this view
	 * @return Newly created view	
	 */
	protected View getViewChkRow(int position, View convertView, View.OnClickListener listener) 
	{
		ChkRow row = (ChkRow) rows[position];
		// view starts as null, so the null check always passes: convertView is never reused and a
		// fresh layout is inflated each time.
		View view = null;
		ChkRowViewHolder holder;
		
		if (null == view) 
		{
			LayoutInflater li = context.getLayoutInflater();
			// Two layouts are used; rowText02 exists only in chkrow2.
			view = li.inflate( row.textID02 != -1 ? R.layout.chkrow2 : R.layout.chkrow, null, false );
			holder = new ChkRowViewHolder();
			holder.position = position;
			holder.img = (ImageView) view.findViewById(R.id.rowCB);
			holder.text = (TextView) view.findViewById(R.id.rowText);
			if( row.textID02 != -1 ) 
				holder.text02 = (TextView) view.findViewById(R.id.rowText02);
			view.setTag(holder);
		}
		else 
		{
			holder = (ChkRowViewHolder) view.getTag();
		}

		// setup the view's values
		holder.setChecked( row.checked );
		holder.text.setText(context.getString(row.textID));
		// The colour is set only for disabled rows; enabled rows keep the layout's own colour.
		if( !row.enabled ) holder.text.setTextColor(0x78ffffff);
		if( row.textID02 != -1 ) holder.text02.setText( context.getString(row.textID02) );
		return view;
	}
	
	/**
	 * Contains data associated with a row that may be added to a menu using a GenericRowAdapter.
	 *
	 */
	public class IconRowViewHolder extends GenericRowViewHolder {
		/**	 Image displayed as the icon on the left-hand side	 */
		public ImageView image;
		/**
		 * Found in both icon layouts, and hidden when iconID2 is -1.
		 */
		public ImageView image2 = null;
		/**	 Text label on the right-hand side of the icon	 */
		public TextView text;
		/** Generic text item seen at the right-hand side of the row, typically saying the currently selected value	 */
		public TextView text02 = null;
	}

	/**
	 * Method to setup a row for an icon-style menu entry.
	 * @param position Position at which the view must be created
	 * @param convertView Existing view that maybe used, if non-null
	 * @param listener Click listener method to be used for all clicks within this view
	 * @return Newly created view	
	 */
	protected View getViewIconRow(int position, View convertView, View.OnClickListener listener)
	{
		IconRow row = (IconRow) rows[position];
		View view = null;
		IconRowViewHolder holder;
		
		if (null == view) 
		{
			LayoutInflater li = context.getLayoutInflater();
			// text02 is bound only when the row has second text; UpdateValue relies on it being
			// non-null.
			view = li.inflate( row.text02 != null ? R.layout.iconrow2 : R.layout.iconrow, null, false ); 
			holder = new IconRowViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.rowIcon);
			holder.image2 = (ImageView) view.findViewById(R.id.rowIcon2);
			holder.text = (TextView) view.findViewById(R.id.rowText);
			if( row.text02 != null ) holder.text02 = (TextView) view.findViewById(R.id.rowText02);
			view.setTag(holder);
		}
		else 
		{
			holder = (IconRowViewHolder) view.getTag();
		}

		// setup the view's values
		if( row.iconID != -1 )
			holder.image.setImageResource( row.iconID );
		if( row.iconID2 != -1 ) 
		{
			holder.image2.setImageResource( row.iconID2 );
			holder.image2.setVisibility(View.VISIBLE);
		} else 
			holder.image2.setVisibility(View.GONE);
			
		holder.text.setText(row.text);
		if( !row.enabled ) holder.text.setTextColor(0x78ffffff);
		if( row.text02 != null ) holder.text02.setText( row.text02 );
		return view;
	}
	
	/**
	 * Contains data associated with a row that may be added to a menu using a GenericRowAdapter.
	 *
	 */
	public class ChatRowViewHolder extends GenericRowViewHolder {
		/**	 Text label showing the sender of the message	 */
		TextView fromText;
		/**	 Text label showing the message	 */
		TextView msgText;
	}

	/**
	 * Method to setup a row for chat type of menu entry.
	 * @param position Position at which the view must be created
	 * @param convertView Existing view that maybe used, if non-null
	 * @param listener Click listener method to be used for all clicks within this view
	 * @return Newly created view	
	 */
	protected View getViewChatRow(int position, View convertView, View.OnClickListener listener) 
	{
		ChatRow row = (ChatRow) rows[position];
		// As with the other row kinds, view starts as null, so a new layout is inflated on every
		// call.
		View view = null;
		ChatRowViewHolder holder;
		
		if (null == view) 
		{
			LayoutInflater li = context.getLayoutInflater();
			view = li.inflate( R.layout.chatrow0, null, false ); 
			holder = new ChatRowViewHolder();
			holder.position = position;
			holder.fromText = (TextView) view.findViewById(R.id.fromText);
			holder.msgText = (TextView) view.findViewById(R.id.msgText);
			view.setTag(holder);
		}
		else 
		{
			holder = (ChatRowViewHolder) view.getTag();
		}

		// setup the view's values
		holder.fromText.setText(row.fromText);
		// fromID 0 shows the sender in orange; any other value shows it in green.
		holder.fromText.setTextColor( row.fromID == 0 ? 0xffee5500 : 0xff339900 );
		holder.msgText.setText(row.msgText);
		return view;
	}
}
