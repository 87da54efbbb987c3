/*
 * Points the GCM library's broadcast receiver at RenririoGCMIntentService, so received GCM intents
 * are handled by that service.
 */
package com.renririo.android.fortuneslots.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class RenririoGCMBroadcastReceiver extends GCMBroadcastReceiver {
	private static final String TAG = "MGCM";
    /**
     * Must equal the service's fully qualified class name; moving or renaming the service breaks
     * delivery.
     */
    private static final String SERVICE_NAME = "com.renririo.android.fortuneslots.push.RenririoGCMIntentService";
    
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
    	Log.v(TAG, "BroadcastReceiver: get service class name");
        return SERVICE_NAME;
    }
}
