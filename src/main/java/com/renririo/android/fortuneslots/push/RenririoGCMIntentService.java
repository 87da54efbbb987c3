/*
 * Receives GCM callbacks and turns data messages into either a Unity call or a system
 * notification. onMessage passes only regular message types with non-empty extras to
 * sendNotification, which parses the JSON under the message extra. While RenririoGCM.APP_ACTIVE is
 * set, the raw JSON goes straight to Unity and nothing is shown. Otherwise the JSON is attached to
 * an intent for FortuneSlotsUnityActivity, whose onCreate or onNewIntent passes it to
 * RenririoGCM.readLaunchNotification. Registration ids are forwarded to Unity through the same
 * focus-gated sendMessage.
 */
package com.renririo.android.fortuneslots.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renririo.android.fortuneslots.FortuneSlotsUnityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoGCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "MGCM";
	/**
	 * One fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int ID_NOTIFICATION = 1;
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    @Override
    protected void onError(Context context, String errorId) {
    	Log.v(TAG, "JAVA OnError: " + errorId);
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
           Bundle extras = intent.getExtras();
           GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this );
           String messageType = gcm.getMessageType(intent);

           if (!extras.isEmpty()){ // has effect of unparcelling Bundle

        	   if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.i(TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType )");
        	   } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.i(TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType )");
        	   } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.i(TAG, "Received: " + extras.toString());
                    sendNotification(context, extras);
        	   }
           }
    }
    
    private void sendNotification(Context context, Bundle bundle) {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String jsonMessageData = bundle.getString("message");
        Intent calledIntent = new Intent(this, FortuneSlotsUnityActivity.class);
        String message = "";
        
        // If the JSON fails to parse, message stays empty and no payload extra is added, so a
        // notification with blank text is still shown and tapping it stashes nothing.
        try {
			JSONObject root = new JSONObject(jsonMessageData);
	        message = root.getString("message");
	        
	        if (RenririoGCM.APP_ACTIVE) {
	        	RenririoGCM.sendMessage("AndroidOnMessage", jsonMessageData);
	        	Log.v(TAG, "Message while app in focus, just send to Unity");
	        	// ИГРОК В ПРИЛОЖЕНИИ - НУЖНО БОЛЬШЕ НИЧЕГО НЕ ДЕЛАТЬ
	        	return;
	        } else {
	        	calledIntent.putExtra(RenririoGCM.CRM_MESSAGE_KEY, jsonMessageData);
	        	
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // With SINGLE_TOP, a running activity at the top receives the intent in onNewIntent
        // instead of a new instance being created.
        calledIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT with a fixed request code rewrites the extras of the existing
        // pending intent, so tapping delivers the latest payload.
        PendingIntent contentIntent = PendingIntent.getActivity( this, REQUEST_CODE_UNITY_ACTIVITY, calledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
        											.setContentTitle("Royal Fortune Slots")
        											.setStyle(new NotificationCompat.BigTextStyle()
        											.bigText(message))
        											.setOngoing(false)
        											.setContentText(message)
        											.setContentIntent(contentIntent);
        
        
        Resources res = getResources();
        String packageName = getPackageName();
        // The icon is looked up by the drawable name app_icon at run time and used as both the
        // small and the large icon.
        int iconIdentifier = res.getIdentifier("app_icon", "drawable", packageName);
        Bitmap iconBitmap = BitmapFactory.decodeResource(res, iconIdentifier);
        mBuilder.setSmallIcon(iconIdentifier);
        mBuilder.setLargeIcon(iconBitmap);
        
        Notification notif  = mBuilder.build();
        // OR-ing adds sound and vibration to the defaults without clearing other bits.
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.defaults |= Notification.DEFAULT_VIBRATE;
        
        mNotificationManager.notify(ID_NOTIFICATION, notif);
    }
    
    @Override
    protected void onRegistered(Context context, String regId) {
    	Log.v(TAG, "JAVA OnRegistered");
    	// Like any sendMessage call, the id reaches Unity only while the app has focus.
    	RenririoGCM.sendMessage("AndroidOnRegistered", regId);
    }
    
    @Override
    protected void onUnregistered(Context context, String regId) {
    	Log.v(TAG, "JAVA OnUnregistered");
    }
}
