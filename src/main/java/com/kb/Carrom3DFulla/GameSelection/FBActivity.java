/*
 * Shows the signed-in user's Facebook friends and turns a tap on a friend into a Facebook app
 * request. The request either invites the friend (invokerID 1) or asks them to join a private game
 * (invokerID 0). onCreate may first show a terms screen, then fbAuthorize restores or starts a
 * session, and onFBAuthorizeComplete or onResume calls requestFriends, which runs an FQL query on
 * Utility.asyncRunner. FriendsRequestListener stores the rows in jsonArray for FriendListAdapter,
 * then requestUserData loads the user's name and id, and RegisterFBUser records that id with the
 * game server in a background task. Async callbacks reach the views only through mHandler, and
 * friendRequestInProgress keeps a single friends query in flight.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.kb.Carrom3DFulla.Facebook.BaseDialogListener;
import com.kb.Carrom3DFulla.Facebook.BaseRequestListener;
import com.kb.Carrom3DFulla.Facebook.FriendsGetProfilePics;
import com.kb.Carrom3DFulla.Facebook.Utility;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;
import com.kb.Carrom3DFulla.R;
import com.kb.Carrom3DFulla.Settings.Settings;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the row-click, button-click and authorize-result listener, so those
 * callbacks can read invokerID and the views directly.
 */
public class FBActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, Utility.FBAuthorizeCompleteListener {
    /**
     * Created in onCreate on the main thread; request callbacks post Runnables here so that views
     * and jsonArray are only changed on the UI thread.
     */
    private Handler mHandler;
    /**
     * Friend rows from the latest FQL response; null until the first response or onResume, and
     * reset to an empty array on logout so the list shows no rows.
     */
    protected JSONArray jsonArray;
    
    private ListView friendsList = null;
    private TextView mText = null;
    private Button btnLogout = null;
    private Button btnFBHelp = null;
    private ProgressDialog dialog = null;
    private Context context = null;
    /**
     * Set on each game-mode tap and read later by AppRequestsListener, so a completed dialog
     * always uses the id of the most recent tap.
     */
    private String pvtGameGuid = null;
	/**
	 * Stays 0 (new game mode, which includes the terms check) when the intent carries no extras.
	 */
	private int invokerID = 0;
    /**
     * Set to true by requestFriends and reset by every outcome of FriendsRequestListener, so
     * overlapping triggers such as onResume plus the authorize callback produce one query.
     */
    private AtomicBoolean friendRequestInProgress = new AtomicBoolean(false);

    @Override public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
      	 requestWindowFeature(Window.FEATURE_NO_TITLE);
      	 // Window features and flags are applied before setContentView, which is the order Android
      	 // requires for requestWindowFeature.
      	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
      	 requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.fbfriends);
         
         mHandler = new Handler();
         this.context = this;
         
         //invokerID = 1 => send invitations, 0 => start a new game
         Bundle extras = this.getIntent().getExtras();
         if(extras != null) invokerID = extras.getInt("com.kb.Carrom3DFulla.InvokerID");
         
         TextView tvTitle = (TextView) findViewById(R.id.txtTitle);
         tvTitle.setText((invokerID==1)?"Send Invitation":"Start New Game");
         
         mText = (TextView) findViewById(R.id.txtName);
         btnLogout = (Button) findViewById(R.id.btnLogout);
         btnFBHelp = (Button) findViewById(R.id.btnFBHelp);
         friendsList = (ListView) findViewById(R.id.ListView01);
         
         friendsList.setOnItemClickListener(this);
         // Building the adapter also attaches it to the shared Utility.model, so that model is set
         // up before any rows exist.
         friendsList.setAdapter(new FriendListAdapter(this));
         btnLogout.setOnClickListener(this);
         btnFBHelp.setOnClickListener(this);
         
         boolean bShowTC = true;
         // In game mode only: if the stored flag shows the chat terms were never accepted,
         // ChatTerms is opened with request code 401 and authorization waits for onActivityResult.
         if(invokerID==0 && !getSharedPreferences("Carrom3DNetworkPrefs", MODE_PRIVATE).getBoolean("ChatTermsAccepted", false)){
        	 Intent i = new Intent();
         	 i.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.Help.ChatTerms");
         	 startActivityForResult(i,401);
         	 bShowTC = false; 
         }
         
         // Invitation mode, or terms already accepted, goes straight to authorization.
         if(bShowTC == true) fbAuthorize();
    }
    
    private void fbAuthorize() {
		// The Facebook app is required; without it, show a notice and close this screen.
    	
		if (!isFacebookAppInstalled()) {	
			AlertDialog.Builder db = new AlertDialog.Builder(this);			
			db.setCancelable(false);			
			db.setTitle("Requires Facebook App");
			db.setMessage("You need to have Facebook App for Android, version 1.9 or later installed on your device to enable online games with Facebook friends.");
			db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					FBActivity.this.finish();					
				}
			});
			
			try {
				AlertDialog dlg = db.create();
				dlg.show();
			} catch (Exception ex) {}
			
		} else {		
			Utility.initFacebook();
			// A session that cannot be restored triggers authorize only while fbNeedsLogin is
			// false; after a logout the user must tap Login, because onClick calls authorize when
			// the session is invalid.
			if(!Utility.restoreSession(Utility.facebook, this))
				if(Utility.fbNeedsLogin == false)
					authorize();
		}
    }
    
    private void authorize() {
    	// An empty permission array asks only for the default access.
    	String [] permissions = new String[] { };
        Utility.authorize(this, permissions, this, this);
    }
    
	public void onFBAuthorizeComplete() {
		// Posting keeps requestFriends, which creates a ProgressDialog, on the UI thread whatever
		// thread delivers the callback.
		mHandler.post(new Runnable() {
		    public void run() {
			    if(Utility.fbAuthorized)
			    	requestFriends();
		    }
		});
	}
	
	public void onFBAuthorizeFailed(final String Message) {
		mHandler.post(new Runnable() {
		    public void run() {
				Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
		    }
		});
	}
    
	private boolean isFacebookAppInstalled() {
		boolean bAppInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so the
			// flag stays false and the catch needs no body.
			getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			bAppInstalled = true;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return bAppInstalled;
	}    

	/**
	 * Cached on each row view through setTag; onItemClick reads enabled and uid from it, so both
	 * must be set on every bind.
	 */
	class ViewHolder {
		ImageView image;
		ImageView checkImg;
		TextView name;
		boolean enabled;
		String uid;
	}
	
	public class FriendListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public FriendListAdapter (Context context) {
			// The model is created lazily and shared through Utility, so later instances reuse it
			// and only re-register their own adapter.
			if (Utility.model == null) {
				Utility.model = new FriendsGetProfilePics();
	        }
			Utility.model.setListener(this);
			
			mInflater = LayoutInflater.from(context);
		}
		
        public int getCount() {
			// No response yet means zero rows, so getView is not called while jsonArray is null.
			return jsonArray != null?jsonArray.length(): 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
        public View getView(int position, View convertView, ViewGroup parent) {
        	boolean isFBUser = false;
    		JSONObject jsonObject = null;
    		
    		try {
				jsonObject = jsonArray.getJSONObject(position); 
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		
    		View hView = convertView;
    		ViewHolder holder;
    		// Recycled rows keep their holder; a new view and holder are built only when there is
    		// nothing to reuse.
    		if (convertView == null) {
    			hView = mInflater.inflate(R.layout.friendrow, null);

    			holder = new ViewHolder();
    			holder.image = (ImageView) hView.findViewById(R.id.rowImage);
    			holder.checkImg = (ImageView) hView.findViewById(R.id.rowCheck);
    			holder.name = (TextView) hView.findViewById(R.id.rowText);
    			hView.setTag(holder);
    		} 
    			
    		holder = (ViewHolder) hView.getTag();
    		// Reset on each bind because the holder may still hold the previous friend's state.
    		holder.enabled = true;
    		try {
    			// A missing uid, pic_square or is_app_user key throws JSONException, and the catch
    			// below disables the row just like a null item.
    			FriendsGetProfilePics.ItemInfo item = Utility.model.getInfo(jsonObject.getString("uid"), jsonObject.getString("pic_square"));
    			if (item != null) {
    				holder.image.setVisibility(View.VISIBLE);
    				holder.image.setImageBitmap(item.image);

    				isFBUser = jsonObject.getBoolean("is_app_user");
    				// The check icon marks app users in both modes; only the enabled rule below
    				// depends on the mode.
    				holder.checkImg.setVisibility((isFBUser == true)?View.VISIBLE:View.INVISIBLE);
    				// Game mode enables app users and invitation mode enables everyone else; e.g.
    				// an app user in invitation mode shows the check icon but is disabled.
    				if(invokerID == 1) {
    					//sending invitations: disable friends who already use the app
    					isFBUser = (isFBUser == true)?false:true;
    				}
    				holder.enabled = isFBUser;
    			} else {
    				holder.image.setVisibility(View.INVISIBLE);
    				holder.checkImg.setVisibility(View.INVISIBLE);
    				holder.enabled = false;
    			}
    		} catch (JSONException e) {
    			holder.image.setVisibility(View.INVISIBLE);
				holder.checkImg.setVisibility(View.INVISIBLE);
    			holder.enabled = false;
    		}    		
    		
    		try {
    			// A missing name leaves the row blank rather than keeping a recycled friend's
    			// name.
    			holder.name.setText(jsonObject.getString("name"));
    		} catch (JSONException e) {
    			holder.name.setText("");
    		}
    		
    		try {
    			holder.uid = jsonObject.getString("uid");
    		} catch (JSONException e) {
    			holder.uid = null;
    		}

    		// Disabled rows stay clickable by onItemClick, which explains the restriction, and are
    		// dimmed with a translucent white (alpha 0x66).
    		hView.setEnabled(holder.enabled);
    		holder.name.setTextColor((holder.enabled==true?Color.WHITE:0x66FFFFFF));    		
    		return hView;
		}		
	};
	
	/**
	 * Result of the apprequests dialog: a non-null "request" value in the returned bundle means
	 * the request was sent.
	 */
	public class AppRequestsListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
            final String returnId = values.getString("request");
            if (returnId != null) {
            	// In game mode a sent request publishes the user name, the private board id and
            	// joinPvt through GameSelection statics, then brings ActivityMain to the top with
            	// the flag asking it to start the game.
            	if(FBActivity.this.invokerID==0){
            		//join pvt game
            		GameSelection.yourName = Utility.userName;
            		GameSelection.privateBoardId = pvtGameGuid;
                    GameSelection.joinPvt = true;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClassName("com.kb.Carrom3DFulla", "com.kb.Carrom3DFulla.GameSelection.ActivityMain");
                    intent.putExtra("com.kb.Carrom3DFulla.popAllAndStartGame",true);
                    FBActivity.this.startActivity(intent);            		
            	}
            	else{
            		//app requests sent
            		Toast.makeText(getApplicationContext(), "App request sent to your friend", Toast.LENGTH_LONG).show();
            	}
            } else {
                Toast.makeText(getApplicationContext(), "App request cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        
        public void onFacebookError(FacebookError error) {
            Toast.makeText(getApplicationContext(), "Facebook Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "App request cancelled", Toast.LENGTH_SHORT).show();
        }
	}
	
	public void onItemClick(AdapterView <?> parent, View view, int position, long id) {		
    	Bundle params;
    	// The holder comes from the row's tag set in getView; a row without one is ignored.
    	ViewHolder holder = (ViewHolder)view.getTag();
    	if(holder != null){
			if(holder.enabled==true){
		    	params = new Bundle();
		    	if(invokerID==1){
		    		//send invitation
		    		params.putString("message", "Would you like to try out this app called Pool Break?");
		    		params.putString("to", holder.uid);
		        	Utility.facebook.dialog(this, "apprequests", params, new AppRequestsListener());
		    	}
		    	else{
		    		//send game request to start a game
		    		params.putString("message", "Would you like to join me for an online game in Pool Break?");
		    		params.putString("to", holder.uid);
		        	// A fresh random id with an FCBK_ prefix is made for every tap, even if the
		        	// dialog is later cancelled.
		        	pvtGameGuid = "FCBK_"+UUID.randomUUID().toString();
		        	// Built by string concatenation from the enum names, giving e.g.
		        	// {"gametype":"<boardType>","pvtid":"FCBK_<uuid>","tblshape":"<tableShape>"};
		        	// the values are inserted without escaping.
		        	String data = "{\"gametype\":\""+GameSelection.boardType.name()+"\",\"pvtid\":\""+pvtGameGuid+"\",\"tblshape\":\""+GameSelection.tableShape.name()+"\"}";
		        	params.putString("data", data);
		        	Utility.facebook.dialog(this, "apprequests", params, new AppRequestsListener());
		    	}				
			}
			else { 
				//explain why no invitation or game request can be sent to this friend
				
				String friendName = null;
				// The friend's name is read back from the row's TextView, so an empty or missing
				// name falls back to "This friend".
				if(holder.name!=null)
					friendName = (String)holder.name.getText();
					
				if(friendName == null || friendName.length() == 0)
					friendName = "This friend";
				
				// A disabled row means opposite things per mode: in invitation mode the friend
				// already uses the app, in game mode they do not.
				String message = friendName + ((invokerID==1)?
						" is already registered in Pool Break."+
						"\n\nTo play online with this friend, choose a game type, select Facebook Friend as your opponent and send this friend a game request."
						:
						" is not yet registered in Pool Break."+
						"\n\nTo invite this friend to Pool Break, tap the Facebook icon from the Main screen and send this friend an invitation.");
				
				AlertDialog.Builder db = new AlertDialog.Builder(this);			
				db.setCancelable(false);			
				db.setTitle("Action Not Available");
				db.setMessage(message);
				db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				
				try {
					AlertDialog dlg = db.create();
					dlg.show();
				} catch (Exception ex) {}				
			}    		
		}
    }	
	
	public void onClick(View v) {
		// The same button logs out when the session is valid and logs in otherwise, matching the
		// label set on logout and in onResume.
		if(v == btnLogout){
    		if (Utility.facebook.isSessionValid()) {
        		Utility.asyncRunner.logout(this, new LogoutRequestListener());
    		} else {           		
        		authorize();
    		}
		} else if(v == btnFBHelp){
			// Help title and text follow the same mode split as the screen title set in onCreate.
			String title = (invokerID == 1)?"Send Invitation":"Start New Game";
			
			String message = (invokerID == 1)?"To introduce friends to Pool Break, tap a friend in your list that does not display the green 'play' icon. This will send an invitation to your friend to join Pool Break."+
					"\n\nTo play a game with a friend, choose a game type, select the 'Facebook Friend' opponent and select a friend from your friend list."
					:
					"You can start a new game with a friend from this list that has the green 'play' icon displayed next to their profile picture."+
					"\n\nIf the list is empty or if you would like to play other friends not shown here, return to this list from the Main screen and invite your friends to join Pool Break.";
			
			
			AlertDialog.Builder db = new AlertDialog.Builder(this);			
			db.setCancelable(false);			
			db.setTitle(title);
			db.setMessage(message);
			db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
			try {
				AlertDialog dlg = db.create();
				dlg.show();
			} catch (Exception ex) {}
		}
	}
	
    @Override public void onPause() {
    	// Dismissing here keeps the progress dialog from staying attached to a paused activity.
    	if (dialog != null) {
    		dialog.dismiss();
    	}
    	
    	super.onPause();
    }    
    
    @Override public void onResume() {
        super.onResume();

        // When authorized, the token is refreshed and the list reloaded on each resume; otherwise
        // the screen is reset to the logged-out state with an empty list.
        if (Utility.fbAuthorized) {
            Utility.facebook.extendAccessTokenIfNeeded(this, null);
            requestFriends();
        } else {
    		mText.setText("You are not logged in");
    		btnLogout.setText("Login");
    		jsonArray = new JSONArray();
    		((BaseAdapter) friendsList.getAdapter()).notifyDataSetChanged();
        }
    }
    
    private void requestUserData() {		
		Bundle params = new Bundle();
		// The requested fields feed UserRequestListener, which reads name, id and picture.
		params.putString("fields", "name, picture");	
	
		Utility.asyncRunner.request("me", params, new UserRequestListener());
    }    
    
    private void requestFriends() {
    	// getAndSet returns the old value, so only the call that flips false to true sends a
    	// query; the others return at once.
    	if (!friendRequestInProgress.getAndSet(true)) {
			// The progress dialog can be cancelled by the user and is also dismissed by the
			// listener and by onPause.
			dialog = ProgressDialog.show(FBActivity.this, "", "Please wait...", true, true);	
    	
			// Both queries list the user's friends sorted by name; game mode adds is_app_user=1,
			// so getView then enables every row that has a picture item.
			String query = "";
			if(invokerID == 1)
				//sending invitations: list all friends
				query = "select name, current_location, uid, pic_square, is_app_user from user where uid in (select uid2 from friend where uid1=me()) order by name";
			else
				//starting a new game: list only friends who use the app
				query = "select name, current_location, uid, pic_square, is_app_user from user where uid in (select uid2 from friend where uid1=me()) and is_app_user=1 order by name";
			
			Bundle params = new Bundle();
			params.putString("method", "fql.query");
			params.putString("query", query);
			
			// A null graph path with the method parameter set to fql.query sends the query as a
			// legacy REST call, handled by FriendsRequestListener.
			Utility.asyncRunner.request(null, params, new FriendsRequestListener());
    	}
    }
    
    
	public class UserRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			
			try {
				jsonObject = new JSONObject(response);
				
				// The value is not kept, but a response without a picture throws here and skips
				// the name, id and registration steps.
				jsonObject.getString("picture");
	    		Utility.userName = jsonObject.getString("name");
	    		Utility.userUID = jsonObject.getString("id");
	    		
	    		// View updates and registration run on the UI thread; RegisterFBUser needs
	    		// userUID, set just above.
	    		mHandler.post(new Runnable() {
	    		    public void run() {
	    		    	RegisterFBUser();
	    		    	mText.setText("Welcome " + Utility.userName + "!");
	    		    	btnLogout.setText("Logout");
	    		    }
	    		});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	public class FriendsRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			// The guard is cleared before anything else so that the authorize path below can lead
			// to a new query.
			friendRequestInProgress.set(false);
			if (FBActivity.this.dialog != null) 
				FBActivity.this.dialog.dismiss();			
			
	    	// Auth failures come back as text in the response body, so they are detected by
	    	// substring and answered with a fresh authorize.
	    	if (response.contains("has not authorized application") ||
	    			response.contains("Error validating access token")) {
	    		mHandler.post(new Runnable() {
	    		    public void run() {
	    		    	authorize();
	    		    }
	    		});
	    	} else {
		        try {
					// A body that is not a JSON array is dropped silently, leaving the list and
					// dialog state as they were.
					final JSONArray friends = new JSONArray(response);
					mHandler.post(new Runnable() {
	    		    	public void run() {
	    		    		// After each successful friends load the user data is fetched again,
	    		    		// which in turn may trigger server registration.
	    		    		jsonArray = friends;
	    		    		((BaseAdapter) friendsList.getAdapter()).notifyDataSetChanged();
	    		        	FBActivity.this.requestUserData();
	    		        }
					});
				} catch (JSONException e){
				}
	    	}				
	     }
		
		public void onIOException(final IOException e, final Object state) {			
			friendRequestInProgress.set(false);
			if (FBActivity.this.dialog != null) 
				FBActivity.this.dialog.dismiss();

			mHandler.post(new Runnable() {
			    public void run() {
					Toast.makeText(getApplicationContext(),"Unable to get list of friends.\nPlease ensure internet connectivity.",Toast.LENGTH_LONG).show();
			    }
			});
		}
		
		/**
		 * A Facebook error only clears the guard and the dialog; no message is shown.
		 */
		public void onFacebookError(FacebookError e, final Object state) {
			friendRequestInProgress.set(false);
			if (FBActivity.this.dialog != null) 
				FBActivity.this.dialog.dismiss();
		}
	}
	
    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
			mHandler.post(new Runnable() {
			    public void run() {
		
			    	// Clearing the session and persisting fbNeedsLogin=true stops fbAuthorize from
			    	// logging in automatically on the next visit.
			    	Utility.clearSession(context);
			        Utility.fbNeedsLogin = true;
			        Settings.UpdatePrefBoolean(context, "fbNeedsLogin", Utility.fbNeedsLogin);							        
			        
		    		mText.setText("You are not logged in");
		    		btnLogout.setText("  Login");
		    		jsonArray = new JSONArray();
		    		((BaseAdapter) friendsList.getAdapter()).notifyDataSetChanged();

		    	}
			});		    
        }
        
		public void onIOException(final IOException e, final Object state) {			
			// Clears the friends guard too, even though a logout does not set it.
			friendRequestInProgress.set(false);
			if (FBActivity.this.dialog != null) 
				FBActivity.this.dialog.dismiss();

			mHandler.post(new Runnable() {
			    public void run() {
					Toast.makeText(getApplicationContext(),"Unable to perform action.\nPlease ensure internet connectivity.",Toast.LENGTH_LONG).show();
			    }
			});
		}        
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The authorize request is forwarded to the Facebook SDK so it can finish the authorize flow.
		if(requestCode == Utility.AUTHORIZE_REQUEST) {
    		Utility.facebook.authorizeCallback(requestCode, resultCode, data);
    	} else if(requestCode == 401) {
    		// Leaving the terms screen with RESULT_CANCELED ends this activity; any other result
    		// carries on with the authorization that onCreate deferred.
    		if(resultCode == RESULT_CANCELED){
       		 	Toast toastMsg = Toast.makeText(FBActivity.this, "In order to proceed with online play, you must accept the Terms and Conditions related to Online Chat.", Toast.LENGTH_LONG);
			 	toastMsg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 	toastMsg.show();
			 	finish(); 
       	 	} else {
         		fbAuthorize();
         	}
    	}
    }
	
	private void RegisterFBUser(){
		// Registration runs only for a non-empty uid that differs from the one already registered;
		// e.g. registered "123" and user "123" starts no task.
		if(Utility.userUID != null && Utility.userUID.length() > 0){
			if(Utility.fbRegisteredUserID == null || (Utility.userUID.compareTo(Utility.fbRegisteredUserID)!=0))
				new RegisterFBUserTask().execute(Utility.userUID, "Y");
		}				
	}
	
	private class RegisterFBUserTask extends AsyncTask<String, Void, Boolean> {		 
	     protected Boolean doInBackground(String... params) {
	    	 // The "Y" string arrives as the boolean flag passed to GameServerClient.
	    	 return GameServerClient.RegisterFBUser(params[0], params[1].compareTo("Y") == 0);
	     }
	 
	     protected void onPostExecute(Boolean result) {
	    	 // The uid is recorded and persisted once the task finishes, only when the
	    	 // server call succeeded.
	    	 if (!Boolean.TRUE.equals(result)) return;
	    	 Utility.fbRegisteredUserID = Utility.userUID;
	         // Stored in a different preferences file from the one that holds the chat terms flag.
	         SharedPreferences userSettings = FBActivity.this.getSharedPreferences("Carrom3DPreferences", MODE_PRIVATE);
	         SharedPreferences.Editor editor = userSettings.edit();
	         editor.putString("fbRegisteredUserID", Utility.fbRegisteredUserID);
	         editor.commit();
	         
	    	 Toast.makeText(getApplicationContext(), "User registered", Toast.LENGTH_LONG).show();
	     }
	}	
}
