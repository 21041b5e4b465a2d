/*
 * Runs the client side of a networked board game against a remote web service, with all traffic
 * sent as form-encoded HTTP POSTs. Game actions from the caller are wrapped as work items and put
 * on a shared queue. A low-priority worker thread takes them off one at a time, calls the matching
 * handler and retries some of them on failure. While the queue is idle, the worker queues a
 * board-state poll whenever a board ID is known. Successful replies are parsed into a VirtualBoard
 * snapshot, and any incoming chat text goes into a capped message list. A set of static methods
 * makes one-off blocking calls that touch no instance state, except that GetLatestVersion sets
 * versionName.
 */
package com.kb.Carrom3DFulla.GameServer;

import android.os.SystemClock;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.ChatRow;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Each instance is also the worker thread's Runnable, so the request methods, the handlers and
 * run() all read and write the same fields.
 */
public class GameServerClient implements Runnable 
{
	
	/**
	 * Base address for the queued board handlers and for the static version, invitation-rejection
	 * and board-availability calls; each request appends a method name to it.
	 */
	public static String serviceUri = "http://gameserver.example/gsvc/GameServiceEx.asmx";
	/**
	 * Base address used only by the static registration, active-user and announcement calls.
	 */
	public static String serviceAsyncUri = "http://gameserverasync.example/gsvc/GameService.asmx";
	
	/**
	 * Holds the text found between the version markers by the last GetLatestVersion call, or empty
	 * when that call failed or found no markers.
	 */
	public static String versionName = "";
	
	/**
	 * Replaced by a new object on every successful parse, so readers get a whole snapshot rather
	 * than one being filled in; null until the first successful join or after ResetClient.
	 */
	public VirtualBoard virtualBoard;
	/**
	 * An empty value means no board is joined; GetBoardState(boolean) and AbandonBoard queue
	 * nothing while it is empty.
	 */
	public String myBoardID;
	/**
	 * -1 until a join succeeds, after which it is copied from the server's reply.
	 */
	public int myPlayerID;
	public String myPlayerName;
	/**
	 * Moves NotJoined -> JoiningBoard when JoinVirtualBoard is called, then to JoinedBoard or
	 * FailedToJoin once the worker handles the join.
	 */
	public SyncState syncState;
	/**
	 * This class only sets this to zero, in the constructor and in ResetClient.
	 */
	public int runningStrokeCount;
	/**
	 * Set by the PeekAvailableBoards handler; it becomes 0 when the reply has no count markers.
	 */
	public int boardsAvailable = 0;
	
	/**
	 * Timeout in milliseconds for the idle wait in run(); a value of zero or less makes the worker
	 * wait 5000 ms instead.
	 */
	public int threadPollingInterval = 500;
	
	private Thread thread;
	/**
	 * Created only when network play is allowed at construction, so NotifyQueue, PauseThread,
	 * ResumeThread, okToSendRequest, queueSize and the queueing methods need that mode. Its
	 * monitor also guards pause and the idle and paused waits.
	 */
	private LinkedList<WorkItem> queue;		// List of requests that needs to be sent to server
	
	/**
	 * Holds at most 20 messages, oldest first; every access synchronizes on the list itself.
	 */
	public LinkedList<ChatMsg> chatMsgList;
	/**
	 * Incremented only for incoming messages parsed from board data, not for messages the local
	 * player sends.
	 */
	public int chatMsgCount;
	public int chatToastCnt;
	public int chatIconFlashCnt;

	/**
	 * Once true, run() leaves its loop after the current pass; Close and a TerminateThread item
	 * set it.
	 */
	private boolean done;
	/**
	 * Time of the last check that passed in waitSatisfied, from SystemClock.elapsedRealtime; it
	 * starts at zero.
	 */
	private long lastTick;
	/**
	 * While true, the worker skips idle polling and blocks on the queue when there is nothing to
	 * do; queued items are still processed.
	 */
	private boolean pause;
	
	/**
	 * Holds "SUCCESS", "NO_RESPONSE", an exception message, or the raw reply from a failed join.
	 */
	String lastSyncStatus;
	
	public GameServerClient(int threadPollInterval) 
	{
		lastSyncStatus = "";
		boardsAvailable = 0;
		virtualBoard = null;
		myBoardID = "";
		myPlayerID = -1;
		myPlayerName = "";
		syncState = SyncState.NotJoined;
		runningStrokeCount = 0;
		pause = false;
		
		threadPollingInterval = threadPollInterval;

		chatMsgList = new LinkedList<ChatMsg>();
		chatMsgCount = 0;
		chatToastCnt = 0;
		chatIconFlashCnt = 0;
		
		// enable network play thread only if the user selected those game modes only
		if (GameSelection.AllowNetworkPlay())
		{
			// The queue is created before the thread starts, so run() never sees a null queue.
			queue = new LinkedList<WorkItem>();		

			// start GameServiceClient thread
			thread = new Thread(this);
			// Minimum priority keeps the blocking network calls from taking time away from the
			// game's other threads.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();	
		}
	}

	/**
	 * Safe to call when network play was off: the null check skips the queue and only the shared
	 * state is reset.
	 */
	public void Close()
	{
		if (queue != null)
		synchronized (queue) 
		{
			// Pending requests are dropped under the lock, so the worker cannot take one after
			// Close has started.
			queue.clear();
			done = true;
		}
		
		this.ResetClient();		// reset internal data
	}
	
	/********************************************************************************
	 * Worker thread that processes the queued requests.							*
	 ********************************************************************************/
	@Override
	public void run() 
	{
		// Each pass either takes one work item or only waits or polls, then runs the taken item
		// outside the lock so callers can queue more during a slow network call.
		while (!done) 
		{
			WorkItem workItem = null;
	
			// get the top work item in the queue
			synchronized (queue) 
			{
				// Waiting inside the monitor releases the lock, and any AddWorkToQueue or
				// ResumeThread notify wakes the wait before its timeout.
				if (!done && !pause && queue.isEmpty()) 
				{
	
					try 
					{	
						// With the default of 500, an idle worker queues a board-state poll about
						// twice a second.
						if (threadPollingInterval > 0)
							queue.wait(threadPollingInterval);
						else
							queue.wait(5000);
					} 
					catch (java.lang.InterruptedException e) { }
					catch (java.lang.Exception e) { }
					
					// GetBoardState(true) appends directly, without taking the lock again, because
					// this thread already holds it; the check just below then takes that poll at
					// once.
					if (queue.isEmpty())
					{
						// periodically fetch the board state info from server (if in a virtual board)
						this.GetBoardState(true);
					}
				}
				
				// Items are taken even while paused; pause only holds back polling and idle
				// waiting.
				if (!queue.isEmpty()) 
				{
					workItem = queue.removeFirst();
				}
				else if (pause)
				{
					// if the thread is paused then it should hang around till it gets notified
					try {
						// This wait has no timeout, so a paused worker with an empty queue sleeps
						// until ResumeThread, NotifyQueue or a new item notifies it.
						queue.wait();
					} catch (InterruptedException e) {	}
				}
			}
		
			try
			{
				if (workItem != null)
				{
					// retryOnError items get three attempts and all others get one.
					int retries = (workItem.retryOnError) ? 3 : 1;
					
					// The pre-decrement gives three passes, with retries at 2, 1 and 0, when it
					// starts at 3.
					while (--retries >= 0)
					{
						// Reset before each attempt because handlers only ever set ERROR, never
						// SUCCESS.
						workItem.retCode = SvrReturnCode.SUCCESS;
						
						switch(workItem.curMethod)
						{
						case GetBoardState:
							GetBoardState(workItem);
							break;
						case PeekAvailableBoards:
							PeekAvailableBoards(workItem);
							break;
						case Join:
							JoinVirtualBoard(workItem);
							break;
						case PositionAndShootStriker:
							PositionAndShootStriker(workItem);
							break;
						case ArrangeForOpeningShot:
							ArrangeForOpeningShot(workItem);
							break;
						case StrokeCompleted:
							StrokeCompleted(workItem);
							break;
						case SetNextPlayer:
							SetNextPlayer(workItem);
							break;
						case AbandonBoard:
							AbandonBoard(workItem);
							break;
						// The loop ends after this pass, but items still in the queue are left in
						// place.
						case TerminateThread:
							done = true;
							break;
						
						case SetRackConfig:
							SetRackConfig(workItem);
							break;

						case SetCalledObjects:
							SetCalledObjects(workItem);
							break;
							
						case SendChatMsg:
							SendChatMsg(workItem);
							break;

						case EnableChat:
							EnableChat(workItem);
							break;
						case ConcedeFrame:
							ConcedeFrame(workItem);
							break;
							
						case AcknowledgeConceding:
							AcknowledgeConceding(workItem);
							break;
						}
						
						// Only handlers that check retryOnError set ERROR, and only when an
						// exception is thrown, so a single-attempt item always leaves after its
						// first attempt.
						if (workItem.retCode == SvrReturnCode.SUCCESS)
							break;
						else
						{
							// wait and retry
							try {Thread.sleep((3-retries)*500);} catch (InterruptedException e) { }
						}
					}
				}
			}
			catch (java.lang.Exception e)
			{
				
			}
		}
	}
	
	
	
	/********************************************************************************
	 * Methods that make user level requests to the server.							*
	 ********************************************************************************/
	public void NotifyQueue()
	{
		// Wakes the worker from an idle or paused wait without adding work; a waiting idle worker
		// then runs its empty-queue poll at once.
		synchronized(queue){
			queue.notify();
		}
	}

	public void PauseThread()
	{
		synchronized(queue){
			// Set under the queue lock so the worker reads a consistent value when deciding
			// whether to wait.
			pause = true;
		}
	}

	public void ResumeThread()
	{
		synchronized(queue){
			// The notify is needed because a paused worker with an empty queue waits with no
			// timeout.
			pause = false;
			queue.notify();
		}
	}
	
	public void ResetClient()
	{
		// Puts the identity, board and chat state back to the not-joined values the constructor
		// sets; it leaves the queue and the thread alone.
		boardsAvailable = 0;
		virtualBoard = null;
		myBoardID = "";
		myPlayerID = -1;
		myPlayerName = "";
		syncState = SyncState.NotJoined;
		runningStrokeCount = 0;
		lastSyncStatus = "";
		
		// Cleared under its own lock because the worker thread may be adding parsed chat messages
		// at the same time.
		synchronized(chatMsgList){
			chatMsgList.clear();
		}
		
		chatMsgCount = 0;
		chatIconFlashCnt = 0;
		chatToastCnt = 0;
	}
	
	/**
	 * Blocks the calling thread for up to the connect timeout plus the read timeout, so it should
	 * not be called on a thread that must stay responsive.
	 */
	public static void GetLatestVersion()
	{
		String response=null;
		
        HttpParams httpParameters = new BasicHttpParams();
        // Short timeouts, since only a version string is fetched.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);	// 3 secs
        HttpConnectionParams.setSoTimeout(httpParameters, 4000); // 4 secs

    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	
        HttpPost httpPost = new HttpPost(serviceUri + "/GetLatestVersion");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        versionName = "";

        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, which the catch turns into an empty version.
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// The marker must start after index 0, e.g. reply "xx[VER_S]1.2[VER_E]": sn = 2 +
            	// 7 = 9, en = 12, giving "1.2".
            	int sn = response.indexOf("[VER_S]");
            	if (sn > 0)
            	{
            		sn += "[VER_S]".length();
            		int en = response.indexOf("[VER_E]");
            		// With no end marker, or one before the start, versionName stays empty.
            		if (en > sn)
            			versionName = response.substring(sn,en);
            	}
            }                
        }
        catch (Exception e) 
		{
        	versionName = "";
		}
	}

	/**
	 * Returns true when the POST completes with a 2xx status; the reply body is not checked.
	 */
	public static boolean RegisterFBUser(String fbUserID, boolean active)
	{
		boolean success = false;
		String response=null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	// 20 secs
        HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 30 secs
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	
        HttpPost httpPost = new HttpPost(serviceAsyncUri + "/RegisterFBUser");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("userid", fbUserID));
            // The active flag goes to the server as "Y" or "N".
            nameValuePairs.add(new BasicNameValuePair("active", active ? "Y" : "N"));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
            success = true;                
        }
        catch (Exception e) 
		{
		}
        
        return success;
	}

	/**
	 * Returns false on any failure, so a network error cannot be told apart from an inactive user.
	 */
	public static boolean IsFBUserActive(String fbUserID)
	{
		boolean result = false;
		String response=null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);	// 8 sec
        HttpConnectionParams.setSoTimeout(httpParameters, 8000); // 8 sec
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	
        HttpPost httpPost = new HttpPost(serviceAsyncUri + "/IsFBUserActive");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("userid", fbUserID));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // indexOf > 0 means a marker at the very start of the reply is not counted.
            if (response != null && response.indexOf("[B_TRUE]") > 0)
            	result = true;
        }
        catch (Exception e) 
		{
		}
        
        return result;
	}

	/**
	 * Uses the board abandon method with a special player ID instead of a joined identity, so it
	 * can decline a board this client never joined.
	 */
	public static boolean RejectGameInvitation(String pvtGameId)
	{
		boolean success = false;
		String response=null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	// 20 secs
        HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 30 secs
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	
        HttpPost httpPost = new HttpPost(serviceUri + "/AbandonBoard");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", pvtGameId));
            nameValuePairs.add(new BasicNameValuePair("playerID", "-99"));	// -99...invitation rejection code
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
            // As with RegisterFBUser, success only means the request completed with a 2xx status.
            success = true;                
        }
        catch (Exception e) 
		{
		}
        
        return success;
	}

	/**
	 * Sends the given ID as a boardID and reports whether the reply contains the yes marker after
	 * its first character; returns false on any failure.
	 */
	public static boolean IsGameWaiting(String pvtGameId)
	{
		boolean result = false;
		String response=null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	// 20 secs
        HttpConnectionParams.setSoTimeout(httpParameters, 20000); // 20 secs
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	
        HttpPost httpPost = new HttpPost(serviceUri + "/IsBoardAvailable");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("boardID", pvtGameId));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            if (response != null && response.indexOf("[B_YES]") > 0)
            	result = true;               
        }
        catch (Exception e) 
		{
		}
        
        return result;
	}

	/**
	 * Returns the text between the notification markers, or null when there are no markers, the
	 * end marker comes first, or the call fails.
	 */
	public static String GetServerNotif(String notifTS)
	{
		String notif = null;
		String response=null;

    	HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);	// 5 secs
        HttpConnectionParams.setSoTimeout(httpParameters, 5000); // 5 secs
    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
    	HttpPost httpPost = new HttpPost(serviceAsyncUri + "/GetAnnouncement");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("notifTS", notifTS));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            if (response != null)
            {
            	int sn = response.indexOf("[NOTIF_B]");
            	// The same index > 0 rule as in the other parsers applies, so a reply that starts
            	// with the begin marker gives null.
            	if (sn > 0)
            	{
            		sn += "[NOTIF_B]".length();
            		int en = response.indexOf("[NOTIF_E]");
            		if (en > sn)
            			notif = response.substring(sn,en);
            	}
            }
        }
        catch (Exception e) 
		{
		}
        
        return notif;
	}
	
	/**
	 * Hands the IDs to AbandonBoardTask.execute instead of the worker queue; any exception from
	 * that call, including RejectedExecutionException, is swallowed.
	 */
	public static void AbandonBoard2(String boardID, String playerID)
	{
		try
		{
    		AbandonBoardTask task = new AbandonBoardTask();
    		task.execute(boardID, playerID);
		}catch(RejectedExecutionException e){
		}catch(java.lang.Exception e){
		}
	}
	
	public void ConcedeFrame()
	{
		// Clearing the queue drops any pending polls, chat messages or other unsent requests, so
		// the concede goes first.
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.ConcedeFrame;
		w.retryOnError = true;
		w.params = new String[2];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}

	public void AcknowledgeConceding(int nextPlayer)
	{
		// Uses the same clear-then-add rule as ConcedeFrame; nextPlayer is sent as a decimal
		// string.
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.AcknowledgeConceding;
		w.retryOnError = true;
		w.params = new String[3];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		w.params[2] = Integer.toString(nextPlayer);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}
	
	public void JoinVirtualBoard(String boardID, String type, String playerName, String rack)
	{
		// Clearing the identity first stops the idle poller from queueing GetBoardState for the
		// old board before the join reply sets the new ID.
		myBoardID = "";			
		myPlayerID = -1;
		myPlayerName = "";
		syncState = SyncState.JoiningBoard;
		
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.Join;
		w.params = new String[4];
		// A null board ID or player name becomes empty; type and rack must not be null, because
		// new String(null) throws.
		w.params[0] = new String((boardID == null) ? "" : boardID);
		w.params[1] = new String(type);
		w.params[2] = new String((playerName == null) ? "" : playerName);
		w.params[3] = new String(rack);
		// The join has no retryOnError, so one failed attempt leaves syncState at FailedToJoin.
		AddWorkToQueue(w, true);	// clear the queue before adding such that the first item would be the join
	}
	
	public void ArrangeForOpeningShot(float angle)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.ArrangeForOpeningShot;
		w.retryOnError = true;
		w.params = new String[3];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		// The angle is sent as the hex of its float bits so it reaches the server without
		// rounding.
		w.params[2] = FloatToHexString(angle);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}

	public void SetRackConfig(String rack)
	{
		// Like the other clearing requests, it uses the board and player IDs known at the time of
		// the call.
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.SetRackConfig;
		w.retryOnError = true;
		w.params = new String[3];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		w.params[2] = new String(rack);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}

	public void SetCalledObjects(int objs)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.SetCalledObjects;
		w.retryOnError = true;
		w.params = new String[2];
		w.params[0] = new String(myBoardID);
		// Only the board ID and the object count are sent, with no player ID.
		w.params[1] = Integer.toString(objs);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}
	
	public void PositionAndShootStriker(float x, float y, float vx, float vy, float initAngle, float power, int cueSpin, int calledObjs, boolean shoot)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.PositionAndShootStriker;
		// Position-only updates are sent once; only a real shot (shoot true) is retried on
		// failure.
		w.retryOnError = shoot;
		w.params = new String[11];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		// All six float values use the bit-level hex encoding that HexStringToFloat decodes when
		// reading board data.
		w.params[2] = FloatToHexString(x);
		w.params[3] = FloatToHexString(y);
		w.params[4] = FloatToHexString(vx);
		w.params[5] = FloatToHexString(vy);
		w.params[6] = FloatToHexString(initAngle);
		w.params[7] = FloatToHexString(power);
		w.params[8] = Integer.toString(cueSpin);
		w.params[9] = Integer.toString(calledObjs);
		w.params[10] = Boolean.toString(shoot);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}
	
	public void StrokeCompleted()
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.StrokeCompleted;
		w.retryOnError = true;
		w.params = new String[3];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		// Appended without clearing, so requests already queued are sent before the completion
		// notice.
		AddWorkToQueue(w);
	}
	
	public void SetNextPlayer(int nextPlayer)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.SetNextPlayer;
		// Clears the queue like the other turn actions, so an older SetNextPlayer still waiting is
		// replaced.
		w.retryOnError = true;
		w.params = new String[3];
		w.params[0] = new String(myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		w.params[2] = Integer.toString(nextPlayer);
		AddWorkToQueue(w, true);	// clear the queue before adding
	}
	
	/**
	 * Pass internal = true only from the worker thread while it holds the queue lock; external
	 * callers pass false, so the add is synchronized and notified.
	 */
	public void GetBoardState(boolean internal)
	{
		// check to make sure valid boardID is present
		if (myBoardID != null && myBoardID.length() > 0)
		{
			WorkItem w = new WorkItem();
			w.curMethod = WebMethod.GetBoardState;
			w.params = new String[2];
			w.params[0] = new String(myBoardID);
			w.params[1] = Integer.toString(myPlayerID);
			AddWorkToQueue(w, false, internal);	// do not clear other requests
		}
	}
	
	/**
	 * A null board ID is sent as empty; type must not be null.
	 */
	public void PeekAvailableBoards(String type)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.PeekAvailableBoards;
		w.params = new String[2];
		w.params[0] = new String((myBoardID == null) ? "" : myBoardID);
		w.params[1] = new String(type);
		AddWorkToQueue(w);
	}
	
	/**
	 * The message is also added to the local list at once, labelled with the player's name plus "
	 * (You)", whether or not the POST later succeeds.
	 */
	public void SendChatMsg(String msg)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.SendChatMsg;
		w.params = new String[3];
		w.params[0] = new String((myBoardID == null) ? "" : myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		w.params[2] = new String(msg);
		AddWorkToQueue(w);
		AddChatMsgToList(msg, myPlayerName + " (You)", myPlayerID);
	}
	
	/**
	 * The flag goes to the server as "true" or "false".
	 */
	public void EnableChat(boolean en)
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.EnableChat;
		w.params = new String[3];
		w.params[0] = new String((myBoardID == null) ? "" : myBoardID);
		w.params[1] = Integer.toString(myPlayerID);
		w.params[2] = Boolean.toString(en);
		AddWorkToQueue(w);
	}
	
	/**
	 * Does nothing before a join, since there is no board ID to abandon.
	 */
	public void AbandonBoard()
	{
		if (myBoardID != null && myBoardID.length() > 0)
		{
			WorkItem w = new WorkItem();
			w.curMethod = WebMethod.AbandonBoard;
			w.retryOnError = true;
			w.params = new String[2];
			w.params[0] = new String(myBoardID);
			w.params[1] = Integer.toString(myPlayerID);
			AddWorkToQueue(w, true);	// clear the queue before adding
		}
	}
	
	/**
	 * Queued after any pending items without clearing them, so those items run before the worker
	 * stops; a later clearing request would remove it before it runs.
	 */
	public void TerminateThread()
	{
		WorkItem w = new WorkItem();
		w.curMethod = WebMethod.TerminateThread;
		AddWorkToQueue(w);
	}

	// check if enough time has passed since the last network call
	public boolean okToSendRequest()
	{
		// calculate the wait time (in millisec) - dynamic calculation such that the longer the queue is, more time to wait
		int waitTime = 200 + queue.size() * 10;
		// With 5 queued items the wait is 200 + 5 * 10 = 250 ms; true moves lastTick forward, so
		// each passing check starts a new interval.
		return waitSatisfied(waitTime);
	}
	
	// exposes the queue size
	public int queueSize()
	{
		// Reads the size without the queue lock.
		return queue.size();
	}
	
	// check if enough time has passed since the last network call
	public boolean okToSendRequest(int minInterval)
	{
		// calculate the wait time (in millisec) - dynamic calculation such that the longer the queue is, more time to wait
		int waitTime = 200 + queue.size() * 10;
		// The floor wins while the queue is short: with minInterval 400, 5 items give max(400,
		// 250) = 400, while 30 items give 500.
		waitTime = Math.max(minInterval, waitTime);
		
		return waitSatisfied(waitTime);
	}
	
	// check if enough time has passed since the last network call
	// note that the queue size is not taken into account like the okToSendRequest call
	public boolean okToPollOnlinePlayers(int minInterval)
	{
		// This shares lastTick with okToSendRequest, so a passing check in either one resets the
		// timer for both.
		return waitSatisfied(minInterval);
	}
	
	// checks if more than waitTime has elapsed since the last check
	private boolean waitSatisfied(int waitTime)
	{
		boolean result=false;
		
		// While paused every check returns false and lastTick stays the same.
		if (!pause)
		{
			// Gets the system's elapsed time since boot, in milliseconds.
			long currentTick = SystemClock.elapsedRealtime();
			// Strictly greater: with lastTick 1000 and waitTime 250, a tick of 1250 fails and 1251
			// passes.
			if (currentTick - lastTick > waitTime)
			{
				lastTick = currentTick;
				result = true;
			}
		}
		
		return result;
	}
	
	/********************************************************************************
	 * Methods that make Web Service calls.											*
	 ********************************************************************************/
	private void PeekAvailableBoards(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	// Queued handlers share the client from HttpClientFactory, unlike the static calls, which
    	// each build their own client with set timeouts.
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/PeekAvailableBoards");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("type", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// Defaults to 0, so a reply without count markers still counts as SUCCESS with
            	// zero boards.
            	int val=0;
            	int sn = response.indexOf("[PEEK_S]");
            	if (sn > 0)
            	{
            		sn += "[PEEK_S]".length();
            		int en = response.indexOf("[PEEK_E]");
            		if (en > sn)
            			val = Integer.parseInt(response.substring(sn, en));
            	}

        		boardsAvailable = val;
        		lastSyncStatus = "SUCCESS";
            }
            else
            	lastSyncStatus = "NO_RESPONSE";
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
		}
	}
	
	private void JoinVirtualBoard(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/JoinEx2");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	// Built as two letters from the collision setting plus a table-size digit, e.g.
        	// ObjLong on Regular8 gives "AD8"; "AC" stays when no collision case matches.
        	String version = "AC";

        	// two letters for the collision vector followed by a digit for the table size
        	switch (Settings.eCurrentCollisionVector)
        	{
        	case CueShort:
        		version = "AA";
        		break;
        	case CueLong:
        		version = "AB";
        		break;
        	case ObjShort:
        		version = "AC";
        		break;
        	case ObjLong:
        		version = "AD";
        		break;
        	case None:
        		version = "AN";
        		break;
        	}
        	
        	// append the table size
        	switch (GameSelection.tableShape)
        	{
        	case Regular:
        		version += "7";
        		break;
        	case Regular8:
        		version += "8";
        		break;
        	case Regular9:
        		version += "9";
        		break;
        	}
        	
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("type", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("playerName", w.params[2]));
            nameValuePairs.add(new BasicNameValuePair("rack", w.params[3]));
            nameValuePairs.add(new BasicNameValuePair("version", version));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// ParseBoardData returns null when the board markers are missing; a malformed body
            	// throws instead and lands in the catch.
            	VirtualBoard board = ParseBoardData(response);
            	
            	if (board != null)
            	{
            		virtualBoard = board;
            		lastSyncStatus = "SUCCESS";
            		syncState = SyncState.JoinedBoard;
        			// The board and player IDs come from the server's reply, not the request, so
        			// an empty requested board ID still leads to a real assigned board.
        			myBoardID = virtualBoard.boardID;
        			myPlayerID = virtualBoard.myPlayerID;
        			// The name is taken from the request because the parsed board keeps only the
        			// player list.
        			myPlayerName = w.params[2];
            	}
            	else
            	{
            		// The raw reply is kept so the caller can show the server's error text.
            		lastSyncStatus = response;	// set the error response as the status in this case
            		syncState = SyncState.FailedToJoin;
            	}
            }
            else
            {
            	lastSyncStatus = "NO_RESPONSE";
            	syncState = SyncState.FailedToJoin;
            }
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	syncState = SyncState.FailedToJoin;
		}
	}
	
	/**
	 * On success it replaces virtualBoard and returns early; any other outcome falls through to
	 * mark the old snapshot's status as Unknown.
	 */
	private void GetBoardState(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/GetBoardState");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	VirtualBoard board = ParseBoardData(response);
            	
            	if (board != null)
            	{
            		virtualBoard = board;
            		lastSyncStatus = "SUCCESS";
            		return;
            	}
            }
            
        	// Reached when the reply is null or has no board markers.
        	lastSyncStatus = "NO_RESPONSE";
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
		}
		
		// Leaves the old snapshot in place but marks its status Unknown, so readers do not act on
		// stale data.
		if (virtualBoard != null)
			virtualBoard.status = BoardStatus.Unknown;
	}
	
	private void AbandonBoard(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/AbandonBoard");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// The abandon reply carries the updated board, which replaces the snapshot like a
            	// poll would.
            	VirtualBoard board = ParseBoardData(response);
            	
            	if (board != null)
            	{
            		virtualBoard = board;
            		lastSyncStatus = "SUCCESS";
            		return;
            	}
            }
            
        	lastSyncStatus = "NO_RESPONSE";
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	// Only an exception triggers a retry; a reply without board data sets NO_RESPONSE but
        	// keeps retCode at SUCCESS.
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}

	private void ConcedeFrame(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/ConcedeFrame");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// The reply is handled the same way as AbandonBoard: board data replaces the
            	// snapshot, and only exceptions cause a retry.
            	VirtualBoard board = ParseBoardData(response);
            	
            	if (board != null)
            	{
            		virtualBoard = board;
            		lastSyncStatus = "SUCCESS";
            		return;
            	}
            }
            
        	lastSyncStatus = "NO_RESPONSE";
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}

	private void AcknowledgeConceding(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/AcknowledgeConceding");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("nextPlayer", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);

            // parse the response...
            if (response != null)
            {
            	// The same success and retry handling as ConcedeFrame, with nextPlayer added to
            	// the request.
            	VirtualBoard board = ParseBoardData(response);
            	
            	if (board != null)
            	{
            		virtualBoard = board;
            		lastSyncStatus = "SUCCESS";
            		return;
            	}
            }
            
        	lastSyncStatus = "NO_RESPONSE";
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}
	
	private void ArrangeForOpeningShot(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/ArrangeForOpeningShot");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("angle", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // The reply body is ignored; success only means no exception, and lastSyncStatus keeps
            // its earlier value.
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}

	private void SetRackConfig(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/SetRackConfig");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("rack", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // As with ArrangeForOpeningShot, only a thrown exception marks this attempt for retry.
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}

	private void SetCalledObjects(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/SetCalledObjects");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            // The object count goes as "objs", with no player ID, matching the two parameters that
            // SetCalledObjects(int) filled in.
            nameValuePairs.add(new BasicNameValuePair("objs", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}
	
	private void SendChatMsg(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/SendChatMsg");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("msg", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	// Chat failures are recorded but never retried, because no retCode is set.
        	lastSyncStatus = e.getMessage();
		}
	}

	private void EnableChat(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/EnableChat");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("enable", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	// Like SendChatMsg, a failure here only updates lastSyncStatus.
        	lastSyncStatus = e.getMessage();
		}
	}
	
	private void PositionAndShootStriker(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/PositionAndShootStrikerEx3");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	// Parameter names follow the order in which PositionAndShootStriker filled w.params,
        	// index 0 through 10.
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(11);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("playerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("x", w.params[2]));
            nameValuePairs.add(new BasicNameValuePair("y", w.params[3]));
            nameValuePairs.add(new BasicNameValuePair("vx", w.params[4]));
            nameValuePairs.add(new BasicNameValuePair("vy", w.params[5]));
            nameValuePairs.add(new BasicNameValuePair("initAngle", w.params[6]));
            nameValuePairs.add(new BasicNameValuePair("power", w.params[7]));
            nameValuePairs.add(new BasicNameValuePair("cueSpin", w.params[8]));
            nameValuePairs.add(new BasicNameValuePair("calledObjs", w.params[9]));
            nameValuePairs.add(new BasicNameValuePair("shoot", w.params[10]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}

	private void StrokeCompleted(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        HttpPost httpPost = new HttpPost(serviceUri + "/StrokeCompleted");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            // Here the player ID is sent as "curPlayerID", not "playerID".
            nameValuePairs.add(new BasicNameValuePair("curPlayerID", w.params[1]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}
	
	private void SetNextPlayer(WorkItem w)
	{
		String response=null;
		HttpClient httpClient = null;
		
    	httpClient = HttpClientFactory.getThreadSafeClient();
        // An exception marks the attempt for retry, since SetNextPlayer always queues with
        // retryOnError set.
        HttpPost httpPost = new HttpPost(serviceUri + "/SetNextPlayerEx");
    	httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        
        try 
        {
        	List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("boardID", w.params[0]));
            nameValuePairs.add(new BasicNameValuePair("curPlayerID", w.params[1]));
            nameValuePairs.add(new BasicNameValuePair("nextPlayer", w.params[2]));
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(e);
            
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpPost, responseHandler);
        }
        catch (Exception e) 
		{
        	lastSyncStatus = e.getMessage();
        	if (w.retryOnError)
        		w.retCode = SvrReturnCode.ERROR;
		}
	}
	
	
	/********************************************************************************
	 * Helper methods.																*
	 ********************************************************************************/
	private VirtualBoard ParseBoardData(String data)
	{
		// Returns null when the board markers are missing or out of order; a short field list, a
		// bad number or an unknown status name throws to the calling handler.
		VirtualBoard board = null;
		
    	int sn = data.indexOf("[BoardStart]");
    	// The same index > 0 rule as the other parsers: a reply that starts with the marker is
    	// rejected.
    	if (sn > 0)
    	{
    		sn += "[BoardStart]".length();
    		int en = data.indexOf("[BoardEnd]");
    		if (en > sn)
    		{
    			String partial = data.substring(sn, en);
    			
    			// parse the partial string...
    	        String[] arr = partial.split("~");
    	        
                // Fields are read in a fixed order of 22 "~"-separated values: IDs and counts,
                // four hex floats for striker and stroke, two more hex floats, the status name,
                // stroke data, players, rack, spin, called objects, chat, chat flag and device
                // types.
                board = new VirtualBoard();
                
                int n = 0;
    			board.boardID = arr[n++];
    			board.boardType = arr[n++];
    			board.maxPlayers = Integer.parseInt(arr[n++]);
    			board.numPlayers = Integer.parseInt(arr[n++]);
    			board.myPlayerID = Integer.parseInt(arr[n++]);
    			board.curPlayerID = Integer.parseInt(arr[n++]);
    			// Hex floats use the encoding from FloatToHexString, e.g. "3f800000" reads back as
    			// 1.0.
    			board.strikerPos.x = HexStringToFloat(arr[n++]);
    			board.strikerPos.y = HexStringToFloat(arr[n++]);
    			board.strokeDir.x = HexStringToFloat(arr[n++]);
    			board.strokeDir.y = HexStringToFloat(arr[n++]);
    			board.strokePower = HexStringToFloat(arr[n++]);
    			board.openingAngleOffset = HexStringToFloat(arr[n++]);
    			// valueOf needs the exact enum constant name and throws IllegalArgumentException
    			// for anything else.
    			board.status = BoardStatus.valueOf(arr[n++]);
    			board.strokeCount = Integer.parseInt(arr[n++]);
    			board.strokeCompleted = Integer.parseInt(arr[n++]);
    			
    			// grab players string and parse further to grab individual names
    			String playersString = arr[n++];
    			// The regex splits on a literal dollar sign, e.g. "P1$P2" gives two player names.
    			String[] players = playersString.split("(\\$)");
    			
    	        board.rackConfig = arr[n++];
    	        
    	        board.cueSpin = Integer.parseInt(arr[n++]);
    	        board.calledObjects = Integer.parseInt(arr[n++]);
    	        
    	        // parse the chat message...
    	        String chatMsg = arr[n++];
    	        if (chatMsg != null && chatMsg.length() > 0)
    	        {
    	        	// The other player is taken as the sender: index 1 when this client is player
    	        	// 0, otherwise 0. During a join the client's myPlayerID is still -1, so index
    	        	// 0 is used.
    	        	int chatFromIndex = this.myPlayerID == 0 ? 1 : 0;
    	        	
    	        	// Parsing has side effects: a non-empty chat field on every poll adds a
    	        	// message to the list and increases chatMsgCount.
    	        	AddChatMsgToList(chatMsg, players[chatFromIndex], chatFromIndex);
    	        	this.chatMsgCount++;
    	        }
    	        
    	        // parse the allow chat flag...
    	        board.allowChat = Integer.parseInt(arr[n++]);
    	        
    	        // Device entries are colon-separated and matched to players by position; players
    	        // past the end of this list keep a null version.
    	        String[] deviceTypes = arr[n++].split(":");
                
                // break down the current players into Player objects
    			board.players = new Player[players.length];
    			for (int i=0; i<players.length; i++)
    			{
    				board.players[i] = new Player();
    				board.players[i].name = players[i];
    				
        	        if (i < deviceTypes.length)
        	        	board.players[i].version = deviceTypes[i];
    			}
    		}
    	}
    	
		return board;
	}
	
	/**
	 * Called from the worker thread for incoming messages and from the caller's thread for sent
	 * ones, so the list lock is needed.
	 */
	private void AddChatMsgToList(String msg, String from, int playerID)
	{
		ChatMsg obj = new ChatMsg();
		obj.msgTS = new Date();
		obj.msg = msg;
		obj.from = from;
		obj.playerID = playerID;
		
		synchronized(chatMsgList)
		{
			// Adding the 21st message removes the oldest, so the list always holds the 20 most
			// recent.
			chatMsgList.add(obj);
        	
        	// allow only the last 20 msgs in the list
        	if (chatMsgList.size() > 20)
        		chatMsgList.removeFirst();
		}
	}
	
	/**
	 * Returns null when the list is empty; the message returned is shared with the list, not
	 * copied.
	 */
	public ChatMsg GetLastChatMsg()
	{
		ChatMsg last = null;
		
		synchronized(chatMsgList)
		{
			if (chatMsgList.size() > 0)
				last = chatMsgList.getLast();
		}
		
		return last;
	}
	
	/**
	 * Returns null, not an empty array, when there are no messages.
	 */
	public ChatRow[] GetChatMsgRows()
	{
		ChatRow[] msgs = null;
		
		synchronized(chatMsgList)
		{
			int len = chatMsgList.size();
			if (len > 0)
			{
				msgs = new ChatRow[len];
				// Copies oldest-first under the lock, so the array stays stable after the lock is
				// released.
				ListIterator<ChatMsg> li = chatMsgList.listIterator();
	        	int i=0;
	        	while (li.hasNext())
	        	{
	        		ChatMsg cm = li.next();
	        		msgs[i] = new ChatRow(cm.from, cm.msg);
	        		msgs[i].fromID = cm.playerID;
	        		i++;
	        	}
			}
		}
		
		return msgs;
	}
	
	private float HexStringToFloat(String hex)
	{
		// Parsed as a long and then cast so that bit patterns above 0x7fffffff work: "bf800000"
		// gives 3212836864, which casts to -1082130432, which is -1.0f.
		return Float.intBitsToFloat((int)Long.parseLong(hex, 16));
	}
	
	private String FloatToHexString(float f)
	{
		// %x prints the int bits as unsigned lowercase hex without padding, e.g. 1.0f gives
		// "3f800000" and -1.0f gives "bf800000".
		return String.format("%x", Float.floatToIntBits(f));
	}
	
	private void AddWorkToQueue(WorkItem w)
	{
		// Appends without clearing, under the queue lock, and wakes the worker.
		AddWorkToQueue(w, false, false);
	}

	private void AddWorkToQueue(WorkItem w, boolean clearQueue)
	{
		// Used by the turn actions that replace all pending work when clearQueue is true.
		AddWorkToQueue(w, clearQueue, false);
	}
	
	// addResidualOnly is set when called from the worker thread, which already holds the queue lock
	private void AddWorkToQueue(WorkItem w, boolean clearQueue, boolean addResidualOnly)
	{
		// This branch takes no lock and sends no notify, because its only caller is the worker,
		// which already holds the lock and will check the queue next.
		if (addResidualOnly)
		{
			if (clearQueue)
				queue.clear();
			
			queue.addLast(w);
		}
		else
		{
			synchronized(queue){
				if (clearQueue)
					queue.clear();
				
				queue.addLast(w);
				// Wakes the worker if it is in an idle or paused wait, so new work is not held up
				// until the poll timeout.
				queue.notify();
			}
		}
	}
	
	/********************************************************************************
	 * Constructs and  Enums.														*
	 ********************************************************************************/
	enum SvrReturnCode
	{
		/**
		 * Only a retryOnError handler that hits an exception sets ERROR, which makes run() sleep
		 * and try again.
		 */
		SUCCESS,
		ERROR
	}
	
	enum WebMethod
	{
		/**
		 * WorkItem starts with this value, and run() has no case for it, so such an item does
		 * nothing.
		 */
		Unknown,
		GetBoardState,
		PeekAvailableBoards,
		Join,
		PositionAndShootStriker,
		ArrangeForOpeningShot,
		StrokeCompleted,
		SetNextPlayer,
		AbandonBoard,
		TerminateThread,
		SetRackConfig,
		/**
		 * run() has no case for this value, and GetLatestVersion runs as a static blocking call
		 * instead of through the queue.
		 */
		GetLatestVersion,
		SetCalledObjects,
		SendChatMsg,
		EnableChat,
		ConcedeFrame,
		AcknowledgeConceding
	}
		
	class WorkItem
	{
		/**
		 * Holds the request arguments as strings, in the order the matching handler reads them by
		 * index.
		 */
		String[] params = null;
		WebMethod curMethod = WebMethod.Unknown;
		/**
		 * Decides both the number of attempts in run() and whether a handler sets ERROR on an
		 * exception.
		 */
		boolean retryOnError = false;
		/**
		 * Written only by the handlers and run(); it is the only way a handler reports failure
		 * back to the retry loop.
		 */
		SvrReturnCode retCode = SvrReturnCode.SUCCESS;
	}

	public enum SyncState
	{
		/**
		 * Set to NotJoined by the constructor and ResetClient; the other states are set only by
		 * JoinVirtualBoard and its handler.
		 */
		NotJoined,
		FailedToJoin,
		JoiningBoard,
		JoinedBoard
	}
	
	public enum BoardStatus
	{
		/**
		 * The default for a new board, and the value GetBoardState sets on the old snapshot when a
		 * poll fails.
		 */
		Unknown,
		Waiting,
		ReadyToPlay,
		ReadyToOpen,
		PositioningStriker,
		StrokeStarted,
		BoardCompleted,
		BoardAbandoned,
		InviteRejected,
		FrameConceded
	}

	public class VirtualBoard
	{
		public String boardID;
		public String boardType;
		public int maxPlayers;
		public int numPlayers;
		public int myPlayerID;
		public int curPlayerID;
		/**
		 * Created with each board so the parser can set x and y directly.
		 */
		public Vector2f strikerPos = new Vector2f();
		public Vector2f strokeDir = new Vector2f();
		public float strokePower;
		public float openingAngleOffset;
		public Player[] players = null;
		public BoardStatus status = BoardStatus.Unknown;
		public int strokeCount = 0;
		public int strokeCompleted = 0;
        public String rackConfig = "";
        public int cueSpin = 0;
        public int calledObjects = 0;
        public int allowChat = 0;
        
        public boolean HasStrokeCompletedForAll()
        {
        	// True only when strokeCompleted has its low numPlayers bits all set, e.g. 3 for two
        	// players or 7 for three; 2^n is computed as a double and cast to int before
        	// subtracting 1.
        	return (strokeCompleted == (int)Math.pow(2, numPlayers)-1);
        }
	}
	
	public class Vector2f
	{
		public float x;
		public float y;
	}
	
	public class Player
	{
		public String name;
		/**
		 * Set from the colon-separated device list when one is given for this player's position,
		 * otherwise null.
		 */
		public String version; 
	}

	public class ChatMsg
	{
		/**
		 * Index of the sender in the board's player list, or this client's own myPlayerID for
		 * messages sent locally.
		 */
		public int playerID;
		public String from;
		public Date msgTS;
		public String msg;
	}
}
