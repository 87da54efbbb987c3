package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the game's scripts receive every message logged here
 * under the tag "Unity" as "object.method: message".
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String objectName, String methodName, String message) {
		Log.i("Unity", objectName + "." + methodName + ": " + message);
	}
}
