/*
 * Singleton bridge between the Odnoklassniki SDK and a Unity object, reporting every result as a
 * string sent to that object's ReceiverFromIOS method. init builds the SDK instance and registers
 * this class for token callbacks. With a stored token it fetches player info and defers the init
 * message until that reply; otherwise it reports initSuccess at once. Requests run through task
 * objects, and the matching Received methods wrap their JSON replies with a replyOn tag for Unity.
 * The friend flow has two steps that share cachedFullFriendsJSONString: the full list is cached,
 * then the app-user list is requested and merged with it.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

public class RenririoUnityOK implements OkTokenRequestListener {
	
	public Odnoklassniki okInstance;
	/**
	 * Set by init and read by the static SendUnityMessage.
	 */
	static private String unityReceiverObjectName;
	public static String HTTP_METHOD_GET = "GET";
	

	private String cachedFullFriendsJSONString;
	/**
	 * waitForInit marks that the next successful player-info reply must also send the init
	 * message; updatingToken is set while an expired token is being refreshed.
	 */
	private Boolean waitForInit = false;
	private Boolean wasInitiated = false;
	private Boolean updatingToken = false;
	private static RenririoUnityOK _instance;
		
	public static RenririoUnityOK getInstance() {
		if (_instance == null) {
			_instance = new RenririoUnityOK();
		}
		
		return _instance;
	}
	
	public static void SendUnityMessage(String message) {
		UnityPlayer.UnitySendMessage(unityReceiverObjectName, "ReceiverFromIOS", message);
	}
	
	public void init(String objectName) {
    	
        unityReceiverObjectName = objectName;
        
        okInstance = Odnoklassniki.createInstance(UnityPlayer.currentActivity, "YOUR_OK_APP_ID", "YOUR_OK_APP_SECRET", "YOUR_OK_APP_KEY");
        
        okInstance.setTokenRequestListener(this);

    	if (authorized()) {
    		waitForInit = true;
    		requestPlayerInfo();
    	} else {
    		wasInitiated = true;
    		SendUnityMessage("initSuccess");	
    	}
    }
    
    /**
     * Returns true only when the reply has error_code 102, after starting a token refresh, or when
     * reading error_code throws. A reply with no error_code or with any other code returns false,
     * so callers go on to check the payload.
     */
    public boolean processErrorCodes(JSONObject replyJSON, String requestName) {
    	boolean result = true;
    	
    	try {
    		 if (replyJSON.has("error_code")) {
    			int errorCode = replyJSON.getInt("error_code");
    			switch (errorCode) {
    			case 102:
    				updatingToken = true;
    				Log.v("RENRIRIO", "Detected expired token. Refreshing");
    				okInstance.refreshToken(UnityPlayer.currentActivity);
    				break;
    				
    			default:
    				result = false;
    				
    			}
    		 } else {
    			 result = false;
    		 }
    	} catch (JSONException exception) {
    		exception.printStackTrace();
    	}
    	return result;
    }
    
    public boolean authorized() {
    	return okInstance.hasAccessToken();
    }
    
	public void authorize() {
	    Log.v("RENRIRIO", "requesting authorization");
	    okInstance.requestAuthorization(UnityPlayer.currentActivity, false, new String[]{"VALUABLE_ACCESS", "APP_INVITE"});
	}
		
	public void logout() {
		Log.v("RENRIRIO", "Try to logout, clear tokens");
		okInstance.clearTokens(UnityPlayer.currentActivity);
	}
    
    public void requestUserInfo(String uidsList) {
    	new RequestUserInfo().execute(uidsList);
    }

    public void requestFriends() {
    	new RequestFullFriendList().execute();
    }
    
    public void inviteFriends(String uidsList, String messageText) {
    	Log.v("RENRIRIO", "Invite request: [" + uidsList + "], text = " + messageText);
    	
    	new RequestInviteFriends().execute(uidsList, messageText);
    }
    
    public void fullFriendListReceived(String fullFriendsJsonString) {
    	Log.v("RENRIRIO", "Got full friends list, requesting AppUsers");
    	cachedFullFriendsJSONString = fullFriendsJsonString;
    	new RequestAppFriendList().execute();
    }
    
    public void appFriendsListReceived(String appFriendsJsonString) {
    	try {
    		Log.v("RENRIRIO", "pack and send to Unity friendsLists");
    		// Needs fullFriendListReceived to have run first, since the cached full list is parsed
    		// here; for example, a log of App/Total: 3/120 means the uids array holds 3 entries
    		// and the full list holds 120.
    		JSONArray fullFriends = new JSONArray(cachedFullFriendsJSONString);
    		JSONObject appFriendsJSON = new JSONObject(appFriendsJsonString);
    		JSONArray appFriends = appFriendsJSON.getJSONArray("uids");
    		
    		Log.v("RENRIRIO", "App/Total: " + appFriends.length() + "/" + fullFriends.length());
    		
    		JSONObject replyToUnity = new JSONObject();
    		replyToUnity.put("replyOn", "friends");
    		replyToUnity.put("friends", fullFriends);
    		replyToUnity.put("appFriends", appFriends);
    		SendUnityMessage(replyToUnity.toString());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    }
    
    private void requestPlayerInfo() {
    	new RequestPlayerInfo().execute();
    }
        
    public void playerInfoReceived(String jsonPlayerInfoString) {
    	try {
    		Log.v("RENRIRIO", "playerInfo reply: " + jsonPlayerInfoString);
			JSONObject rawReply = new JSONObject(jsonPlayerInfoString);
			
			// A reply with error 102 stops here, and when onSuccess later receives a token it
			// requests player info again; a reply with neither a handled error nor a uid sends
			// nothing.
			if (processErrorCodes(rawReply, "")) {
				Log.v("RENRIRIO", "Has error codes, stop process response");
			} else if (rawReply.has("uid")) {
				
	            // With a stored token at init, Unity gets init:<uid> before the login reply; for
	            // example, uid 42 yields init:42 and then a login object with user_id 42. A
	            // missing name, pic_5 or gender field throws after the init message has already
	            // gone out.
	            if (waitForInit) {
	        		SendUnityMessage("init:" + rawReply.getString("uid"));
	        		wasInitiated = true;
	        		waitForInit = false;
	        	}
	            
				JSONObject replyToUnity = new JSONObject();
				replyToUnity.put("replyOn", "login");
				replyToUnity.put("success", "true");
				JSONObject userReply = new JSONObject();
				userReply.put("user_id", rawReply.getString("uid"));
				userReply.put("first_name", rawReply.getString("first_name"));
				userReply.put("last_name", rawReply.getString("last_name"));
				userReply.put("pic_url", rawReply.getString("pic_5"));
				userReply.put("gender", rawReply.getString("gender"));
				
				replyToUnity.put("user", userReply);
				SendUnityMessage(replyToUnity.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void userInfoReceived (String jsonUserInfoString) {
    	JSONArray rawReply;
    	
    	try {
    		Log.v("RENRIRIO", "userInfoReply raw: " + jsonUserInfoString);
			rawReply = new JSONArray(jsonUserInfoString);

    		JSONObject replyToUnity = new JSONObject();
			replyToUnity.put("replyOn", "userInfo");
			replyToUnity.put("users", rawReply);
			SendUnityMessage(replyToUnity.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	
    }
    
    @Override
    public void onSuccess(String token) {
    	Log.v("RENRIRIO", "Token success: " + token);
    	if (updatingToken) {
    		updatingToken = false;
    	}
    	requestPlayerInfo();
    }
    
    @Override
    public void onError() {
    	Log.v("RENRIRIO", "Token error");
    	SendUnityMessage("{replyOn:login, success:false, canceled:false}");
    }
    
    @Override
    public void onCancel() {
    	Log.v("RENRIRIO", "Token cancel");
    	SendUnityMessage("{replyOn:login, success:false, canceled:true}");
    }
    
    /**
     * Detaches the token listener and drops the singleton, so the next getInstance returns a new
     * bridge that needs init again.
     */
    public void disposeInstance() {
    	okInstance.removeTokenRequestListener();
    	_instance = null;
    }
}
