/*
 * Runs the OK bridge end to end against the SDK stub and its data file: sign-in, start with a
 * saved token, logout, the user-info, friends and invite requests, token expiry and disposal. Each
 * test starts with a fresh launch and an init with receiver OKReceiver, so Unity's log opens with
 * initSuccess.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renririo.android.fortuneslots.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OkTest {
	private static final String LOGIN = "OKReceiver.ReceiverFromIOS: {\"replyOn\":\"login\",\"success\":\"true\",\"user\":{\"user_id\":\"1001\",\"first_name\":\"Anna\",\"last_name\":\"Orlova\",\"pic_url\":\"http:\\/\\/localhost\\/pic\\/1001.png\",\"gender\":\"female\"}}";
	private RenririoUnityOK ok;

	@Before
	public void launchAndInit() throws Exception {
		Host.launch(new Intent());
		ok = RenririoUnityOK.getInstance();
		ok.init("OKReceiver");
		Host.runSystem();
	}

	private List<String> unity() {
		return Host.logs("Unity");
	}

	private JSONObject lastReply() throws Exception {
		String last = unity().get(unity().size() - 1);
		// Parses the text after the first ": " of the newest Unity line, which is the message part
		// of "object.method: message".
		return new JSONObject(last.substring(last.indexOf(": ") + 2));
	}

	@Test
	public void initWithoutTokenSucceedsAndWithSavedTokenSignsIn() throws Exception {
		assertEquals(Arrays.asList("OKReceiver.ReceiverFromIOS: initSuccess"), unity());
		ok.authorize();
		Host.runSystem();
		// The token that authorize saved sits in the app's preferences and outlives the disposed
		// bridge, so the next init reports init:1001 and sends a second LOGIN.
		ok.disposeInstance();
		RenririoUnityOK.getInstance().init("OKReceiver");
		Host.runSystem();
		assertEquals(Arrays.asList("OKReceiver.ReceiverFromIOS: initSuccess", LOGIN, "OKReceiver.ReceiverFromIOS: init:1001", LOGIN), unity());
	}

	@Test
	public void authorizeSendsLoginReplyAndFailuresSendFailedLogins() throws Exception {
		ok.authorize();
		Host.runSystem();
		assertEquals(LOGIN, unity().get(1));
		assertTrue(ok.authorized());

		// onError and onCancel each send a failed login, while a player record lacking most fields
		// adds nothing to Unity's log.
		ok.onError();
		ok.onCancel();
		ok.playerInfoReceived("{\"uid\":\"1001\",\"first_name\":\"Anna\"}");
		assertEquals(Arrays.asList("OKReceiver.ReceiverFromIOS: {replyOn:login, success:false, canceled:false}",
				"OKReceiver.ReceiverFromIOS: {replyOn:login, success:false, canceled:true}"), unity().subList(2, unity().size()));
	}

	@Test
	public void logoutClearsToken() throws Exception {
		ok.authorize();
		// The stub grants the token inside requestAuthorization, so logout has one to clear
		// without a runSystem in between.
		ok.logout();
		assertFalse(ok.authorized());
	}

	@Test
	public void requestUserInfoSendsThoseUsers() throws Exception {
		ok.authorize();
		ok.requestUserInfo("1002,1003");
		Host.runSystem();
		JSONObject reply = lastReply();
		assertEquals("userInfo", reply.getString("replyOn"));
		assertEquals(2, reply.getJSONArray("users").length());
		assertEquals("Boris", reply.getJSONArray("users").getJSONObject(0).getString("first_name"));
		assertEquals("1003", reply.getJSONArray("users").getJSONObject(1).getString("uid"));
	}

	@Test
	public void requestFriendsSendsFriendsWithAppFriends() throws Exception {
		ok.authorize();
		ok.requestFriends();
		Host.runSystem();
		JSONObject reply = lastReply();
		assertEquals("friends", reply.getString("replyOn"));
		// friends holds every friend of user 1001 in the data file, and appFriends only those also
		// listed as app users.
		assertEquals("[\"1002\",\"1003\"]", reply.getJSONArray("friends").toString());
		assertEquals("[\"1002\"]", reply.getJSONArray("appFriends").toString());
	}

	@Test
	public void inviteReachesTheServiceWithUidsAndText() throws Exception {
		ok.authorize();
		ok.inviteFriends("1002,1003", "Join my table");
		Host.runSystem();
		// The stub logs each accepted invite under "OK", keeping only the uids that are friends of
		// the signed-in user.
		assertEquals(Arrays.asList("appInvite [\"1002\",\"1003\"]: Join my table"), Host.logs("OK"));
	}

	@Test
	public void expiredTokenIsRefreshedAndLoginSentAgain() throws Exception {
		ok.authorize();
		Host.runSystem();
		// error_code 100 adds nothing to Unity's log; 102, the session-expired reply the stub also
		// gives without a token, makes the bridge refresh the token and sign in again, giving a
		// second LOGIN.
		ok.playerInfoReceived("{\"error_code\":100}");
		assertEquals(2, unity().size());
		ok.playerInfoReceived("{\"error_code\":102}");
		Host.runSystem();
		assertEquals(Arrays.asList(LOGIN, LOGIN), unity().subList(1, unity().size()));
	}

	@Test
	public void disposedBridgeIsReplacedByOneThatNeedsInit() throws Exception {
		ok.disposeInstance();
		assertNotSame(ok, RenririoUnityOK.getInstance());
		// A fresh bridge has no SDK object until its init runs.
		assertNull(RenririoUnityOK.getInstance().okInstance);
	}
}
