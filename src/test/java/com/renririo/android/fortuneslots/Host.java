/*
 * Drives the app under Robolectric in the system's place: a launch wipes shared static state and
 * creates the game activity, each runSystem then delivers queued main-thread work and broadcasts
 * and runs the services they start, and results are read back from the log. Launch must come first
 * in every test.
 */
package com.renririo.android.fortuneslots;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.renririo.android.fortuneslots.mtm.RenririoUnityMTM;
import com.renririo.android.fortuneslots.odnoklassniki.RenririoUnityOK;
import com.renririo.lib.mtm.MtmTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for tests and the host example: launches the game, runs what the system
 * would run, and reads what Unity receives.
 */
public final class Host {

	public static ActivityController<FortuneSlotsUnityActivity> launch(Intent intent) throws Exception {
		// Nulls each static field whose type is its own class, so no instance made by an earlier
		// test carries its state into this one.
		for (Class<?> singleton : new Class<?>[] {RenririoUnityOK.class, RenririoUnityMTM.class, MtmTracker.class}) {
			for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// AsyncTask background work then runs inline on the calling thread, and only the result
		// delivery waits for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(FortuneSlotsUnityActivity.class, intent).setup();
	}

	/** Delivers pending broadcasts and runs each service they started, as Android would. */
	public static void runSystem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes one queued service start, so a service started by another service is
		// also run; the final idle handles what those services queued.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
			Robolectric.buildIntentService(service, intent).create().handleIntent();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
