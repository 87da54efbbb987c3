/*
 * Tests the push path with the GCM stubs: the payload of a launch intent, window focus,
 * registration reaching Unity, and how a received push is handled with and without focus. push
 * imitates the push service by broadcasting a RECEIVE intent to this package; runSystem then lets
 * the receiver start the intent service that handles it.
 */
package com.renririo.android.fortuneslots.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renririo.android.fortuneslots.FortuneSlotsUnityActivity;
import com.renririo.android.fortuneslots.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String PAYLOAD = "{\"message\":\"Free spins!\",\"bonus\":7}";

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void push(String type, String message) throws Exception {
		// setPackage limits the broadcast to this app, and the message_type extra is what the
		// GoogleCloudMessaging stub reads to tell the kind of message.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra("message_type", type).putExtra("message", message));
		Host.runSystem();
	}

	@Test
	public void launchPayloadIsReadOnceAndFocusIsTracked() throws Exception {
		// A notification posted before launch must be gone once the activity starts.
		notifications().notify(1, new Notification());
		ActivityController<FortuneSlotsUnityActivity> game = Host.launch(new Intent().putExtra(RenririoGCM.CRM_MESSAGE_KEY, PAYLOAD));
		assertTrue(RenririoGCM.APP_ACTIVE);
		assertEquals(0, shadowOf(notifications()).size());

		// An empty payload in a new intent leaves the launch payload in place;
		// getLaunchNotification gives it once and null after that, while a non-empty payload
		// replaces it.
		game.newIntent(new Intent().putExtra(RenririoGCM.CRM_MESSAGE_KEY, ""));
		assertEquals(PAYLOAD, RenririoGCM.getLaunchNotification());
		assertNull(RenririoGCM.getLaunchNotification());

		game.newIntent(new Intent().putExtra(RenririoGCM.CRM_MESSAGE_KEY, "{\"message\":\"tap\"}"));
		assertEquals("{\"message\":\"tap\"}", RenririoGCM.getLaunchNotification());

		// APP_ACTIVE follows window focus, and the push tests below show it choosing between a
		// Unity message and a notification.
		game.windowFocusChanged(false);
		assertFalse(RenririoGCM.APP_ACTIVE);
		game.windowFocusChanged(true);
		assertTrue(RenririoGCM.APP_ACTIVE);
	}

	@Test
	public void registrationReachesUnityAndUnregisterClearsIt() throws Exception {
		Host.launch(new Intent());
		RenririoGCM.setReceiverName("PushReceiver");
		RenririoGCM.register("id1,id2");
		Host.runSystem();
		// The stub registrar answers with a random id, so the test reads the id back rather than
		// fixing it.
		String regId = RenririoGCM.getRegistrationId();
		assertTrue(RenririoGCM.isRegistered());
		assertEquals(Arrays.asList("PushReceiver.AndroidOnRegistered: " + regId), Host.logs("Unity"));

		RenririoGCM.unregister();
		Host.runSystem();
		assertFalse(RenririoGCM.isRegistered());
		assertEquals("", RenririoGCM.getRegistrationId());

		// Registering without focus still stores an id but sends Unity nothing, so the log keeps
		// only the first message.
		RenririoGCM.APP_ACTIVE = false;
		RenririoGCM.register("id1");
		Host.runSystem();
		assertTrue(RenririoGCM.isRegistered());
		assertEquals(1, Host.logs("Unity").size());
	}

	@Test
	public void focusedPushGoesToUnityWithoutNotification() throws Exception {
		Host.launch(new Intent());
		RenririoGCM.setReceiverName("PushReceiver");
		// The launch leaves APP_ACTIVE true, so this push takes the focused path.
		push("gcm", PAYLOAD);
		assertEquals(Arrays.asList("PushReceiver.AndroidOnMessage: " + PAYLOAD), Host.logs("Unity"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void unfocusedPushPostsNotificationThatReopensTheGame() throws Exception {
		Host.launch(new Intent());
		RenririoGCM.APP_ACTIVE = false;
		push("gcm", PAYLOAD);
		// The app posts under id 1; the title is fixed, the text is the payload's message field,
		// and the tap intent carries the whole payload back to the game activity.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("Royal Fortune Slots", shadowOf(notification).getContentTitle());
		assertEquals("Free spins!", shadowOf(notification).getContentText());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier("app_icon", "drawable", "com.renririo.android.fortuneslots"), notification.icon);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FortuneSlotsUnityActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(PAYLOAD, tap.getStringExtra(RenririoGCM.CRM_MESSAGE_KEY));
		assertEquals(Collections.emptyList(), Host.logs("Unity"));
	}

	@Test
	public void errorPushesAreOnlyLoggedAndBadPayloadStillNotifies() throws Exception {
		Host.launch(new Intent());
		push("send_error", PAYLOAD);
		push("deleted_messages", PAYLOAD);
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(Collections.emptyList(), Host.logs("Unity"));

		// A payload that is not JSON still yields a notification, with empty text and no payload
		// on its tap intent.
		push("gcm", "not json");
		assertEquals("", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText());
		assertNull(shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra(RenririoGCM.CRM_MESSAGE_KEY));
	}
}
