package com.renririo.android.fortuneslots;

import android.content.Intent;

import com.renririo.android.fortuneslots.mtm.RenririoUnityMTM;
import com.renririo.android.fortuneslots.odnoklassniki.RenririoUnityOK;
import com.renririo.android.fortuneslots.push.RenririoGCM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part and no more. It launches the game from a notification tap, calls
 * the bridges as the game's scripts would, lets Android run, and prints what Unity receives.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playTheGame() throws Exception {
		Host.launch(new Intent().putExtra(RenririoGCM.CRM_MESSAGE_KEY, "{\"message\":\"Daily bonus!\"}"));
		System.out.println("Launch notification: " + RenririoGCM.getLaunchNotification());
		RenririoGCM.setReceiverName("PushReceiver");
		RenririoGCM.register("123456789");
		Host.runSystem();
		System.out.println("Registered: " + RenririoGCM.isRegistered());

		RenririoUnityMTM mtm = RenririoUnityMTM.getInstance();
		mtm.initMTM("group1", "sig1", "MTMReceiver");
		mtm.setUserId("1001", "ok1001");
		mtm.trackEvent("big_win");
		mtm.trackPayment(4.99f);
		System.out.println("MTM: version " + mtm.getBundleVersion() + ", device " + mtm.getDeviceVendor() + " " + mtm.getDeviceModel()
				+ ", partner " + mtm.getPartner() + ", track " + mtm.getTrackId() + ", IDFA " + mtm.getIDFA());

		RenririoUnityOK ok = RenririoUnityOK.getInstance();
		ok.init("OKReceiver");
		ok.authorize();
		ok.requestFriends();
		ok.requestUserInfo("1002,1003");
		ok.inviteFriends("1002,1003", "Join my table");
		Host.runSystem();
		ok.logout();

		for (String message : Host.logs("Unity")) {
			System.out.println("Unity got " + message);
		}
	}
}
