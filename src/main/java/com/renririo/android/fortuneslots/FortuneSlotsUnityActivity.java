/*
 * Hosts the Unity player and keeps RenririoGCM.APP_ACTIVE in step with window focus. It passes
 * both the launching intent and any later intent to RenririoGCM.readLaunchNotification, so a
 * tapped push payload is stored for Unity to fetch.
 */
package com.renririo.android.fortuneslots;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.unity3d.player.UnityPlayerActivity;

public class FortuneSlotsUnityActivity extends UnityPlayerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("FS", "Overrided FSUnityActivity >>> STARTING INPUT POINT!");
		RenririoGCM.APP_ACTIVE = true;
		// Runs before super.onCreate so the payload is already stored when the Unity player
		// starts.
		RenririoGCM.readLaunchNotification(this.getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    Log.v(RenririoGCM.TAG, "Processing new Intent");
	    RenririoGCM.readLaunchNotification(intent, this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean focusValue) {
		Log.v("FS", "Focus changed: " + focusValue);
		RenririoGCM.APP_ACTIVE = focusValue;
		super.onWindowFocusChanged(focusValue);
	}
}
