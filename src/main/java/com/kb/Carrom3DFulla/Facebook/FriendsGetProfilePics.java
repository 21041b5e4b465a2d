/*
 * Keeps a per-uid cache of friend profile bitmaps and downloads missing ones in the background,
 * capping how many downloads it starts at once with runningCount. getInfo returns the cached item,
 * or null while the image is not yet available, and on the first request for a uid either starts a
 * download or pushes it onto the wait stack. When a download finishes, onPostExecute runs on the
 * UI thread, stores the image, tells the adapter to redraw and calls getNextInfo to start the next
 * waiting request. setListener must be called before any download completes, because onPostExecute
 * calls notifyDataSetChanged on the adapter.
 */
package com.kb.Carrom3DFulla.Facebook;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.Hashtable;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

public class FriendsGetProfilePics 
{
	BaseAdapter listener;
	
	public void setListener( BaseAdapter listener )
	{
		this.listener = listener;
		
		reset();
	}

	/**
	 * Clears pending and requested state but keeps friendsImages, so images that are already
	 * loaded stay cached.
	 */
	public void reset()
	{
		positionRequested.clear();
		
		runningCount=0;
		
		queue.clear();
	}
	
	public class ItemInfo 
	{
		public Bitmap image;
		public boolean registered;
		
		public ItemInfo( Bitmap image, boolean registered )
		{
			this.image = image;
			this.registered = registered;
		}
	}
	
	int runningCount=0;
	class ItemPair
	{
		String uid;
		String url;
		
		public ItemPair( String uid, String url )
		{
			this.uid = uid;
			this.url = url;
		}
	};
	
	/**
	 * A stack, so the most recently requested waiting item is downloaded first.
	 */
	Stack<ItemPair> queue = new Stack<ItemPair>();
	
	static final int MAX_ALLOWED_TASKS = 10;
	
	protected Hashtable<String, ItemInfo> friendsImages = new Hashtable<String, ItemInfo>();
	
	/**
	 * Used as a set of uids already requested; the empty-string values are never read.
	 */
	protected Hashtable<String, String> positionRequested = new Hashtable<String, String>();	
	
	public ItemInfo getInfo( String uid, String url )
	{
		ItemInfo itemInfo = friendsImages.get( uid );
		
		if (itemInfo == null)
		{
			// A uid is requested only once until reset, so a failed download is not retried even
			// though nothing was cached for it.
			if (!positionRequested.containsKey(uid))
			{
				positionRequested.put(uid,"");
				
				// Too many downloads running: defer this one until a slot frees up
				if (runningCount>=MAX_ALLOWED_TASKS)
				{
					queue.push( new ItemPair(uid,url) );
				}
				else
				{
					runningCount++;
					new GetProfilePicAsyncTask().execute(uid, url);
				}
			}
		}
		
		return itemInfo;
	}
	
	public void getNextInfo()
	{
		if (!queue.isEmpty())
		{
			// Called after a task finishes, so one slot has just been freed and no count check is
			// made here.
			ItemPair item = queue.pop();
			try
			{
				new GetProfilePicAsyncTask().execute(item.uid, item.url);
				runningCount++;
			}
			catch( RejectedExecutionException e )
			{
				
			}
			catch( Exception e )
			{
				
			}
		}
	}	
	
	private class GetProfilePicAsyncTask extends AsyncTask<Object, Void, ItemInfo> 
	{
		String uid;
		
		@Override
		protected ItemInfo doInBackground(Object... data) 
		{
			uid = (String)data[0];
			String url = (String)data[1];
			
			Bitmap img = Utility.getBitmap(url);
			
			if (img == null) 
			{					
				return null;
			}
			
			return new ItemInfo( img, true );
		}
		
		@Override
		protected void onPostExecute(ItemInfo itemInfo) 
		{
			// Decremented even when the download failed, so that the slot is freed.
			runningCount--;
			
			if (itemInfo != null) 
			{
				friendsImages.put( uid, itemInfo );
				listener.notifyDataSetChanged();
			}
			
			getNextInfo();
		}	
	}
}
