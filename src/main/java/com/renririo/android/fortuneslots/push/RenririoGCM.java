/*
 * Static state and helpers shared by the activity, the GCM intent service and Unity. A push
 * payload carried by a launch intent is stashed by readLaunchNotification and handed out once by
 * getLaunchNotification. APP_ACTIVE, written from window focus, decides whether sendMessage
 * forwards to the Unity receiver or drops the message. The registration helpers work on the
 * current Unity activity and check the device and manifest with GCMRegistrar before each call.
 */
package com.renririo.android.fortuneslots.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class RenririoGCM {
	/**
	 * Extra key shared with RenririoGCMIntentService, which stores the raw JSON payload under it
	 * when the app is not active.
	 */
	public static final String CRM_MESSAGE_KEY = "rawCRMMessage";
	private static String _launchNotification;
	public static boolean APP_ACTIVE = false;
	public final static String TAG = "MGCM";
	private static String receiverName = "";
		
	public static void readLaunchNotification(Intent messageIntent, Context activityContext) {                
		Log.v(TAG, "messageIntent: " + messageIntent);
		
	    if (messageIntent != null) {
	            Bundle extras = messageIntent.getExtras();
	            Log.v(TAG, "Parsing extras bundle!" + extras);
	            if (extras != null) {
	            	String rawCRMMessage = extras.getString(CRM_MESSAGE_KEY);
	            	
	            	
	            	// A missing or empty payload leaves any earlier stash and the shown
	            	// notifications in place; a real one replaces the stash and clears all of this
	            	// app's notifications.
	            	if (rawCRMMessage != null && !rawCRMMessage.isEmpty()) {
	            		_launchNotification = rawCRMMessage;
	            		// clean local notification system
	            		NotificationManager mNotificationManager = (NotificationManager)activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
	            		if (mNotificationManager != null) {
	            			mNotificationManager.cancelAll();
	            		} else {
	            			Log.v(TAG, "Raw message not found");
	            		}	            		
	            	}
	            } else {
	            	Log.v(TAG, "Extras is NULL");
	            }
	    }
	}
	
	public static void setReceiverName(String receiverObjectName) {
		receiverName = receiverObjectName;
	}
	
	public static void sendMessage(String unityMethodName, String message) {
		// Messages sent while the app is inactive are logged and dropped, not queued.
		if (APP_ACTIVE) {
			try {
				UnityPlayer.UnitySendMessage(receiverName, unityMethodName, message);
			} catch (Exception e) {
				Log.v(TAG, "Exception sending message: " + e.getStackTrace());
			}
		} else {
			Log.v(TAG, "App not active - ignoring message in Unity");
		}
	}
	
	public static String getLaunchNotification() {
		// Read-once: the stash is cleared, so a second call returns null until another launch
		// intent brings a payload.
		String messageCopy = _launchNotification;
		
		_launchNotification = null;
		
		return messageCopy;
	}
	
	static public void register (String senderIds) {
		Context context = UnityPlayer.currentActivity;
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);

		// Splits on commas without trimming, so "111,222" registers two sender ids while "111,
		// 222" keeps a leading space in the second.
		String[] ids = senderIds.split(",");
		GCMRegistrar.register(context, ids);
	}
	
	static public void unregister() {
		Context context = UnityPlayer.currentActivity;
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);

		GCMRegistrar.unregister(context);
	}
	
	static public boolean isRegistered() {
		Context context = UnityPlayer.currentActivity;
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);
		
		return GCMRegistrar.isRegistered(context);
	}
	
	static public String getRegistrationId() {
		Context context = UnityPlayer.currentActivity;

		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		return GCMRegistrar.getRegistrationId(context);
	}
}
