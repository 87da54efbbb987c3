/*
 * Checks the MTM bridge against the tracker stub: partner info from the stub's file reaches Unity
 * and the getters, a file missing fields sends Unity nothing, and user, event and payment calls
 * are logged under MTM with the current track id. Each test starts from a fresh launch with the
 * default file.
 */
package com.renririo.android.fortuneslots.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.renririo.android.fortuneslots.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtmTest {
	private static final String PARTNER = "{\"partner\": \"ok_ads\", \"publisher\": \"slots_network\", \"affiliate\": \"aff_17\"}";
	private RenririoUnityMTM mtm;

	@Before
	public void launch() throws Exception {
		// System properties outlive a test, so a path set by an earlier test would otherwise be
		// read again by track.
		System.clearProperty("mtm.standin");
		Host.launch(new Intent());
		mtm = RenririoUnityMTM.getInstance();
	}

	@Test
	public void initSendsPartnerInfoToUnity() {
		mtm.initMTM("group1", "sig1", "MTMReceiver");
		assertEquals(Arrays.asList("MTMReceiver.MTMTrackInfoReady: " + PARTNER), Host.logs("Unity"));
		assertEquals("ok_ads", mtm.getPartner());
		assertEquals("slots_network", mtm.getPublisher());
		assertEquals("aff_17", mtm.getAffiliate());
	}

	@Test
	public void partnerInfoMissingAFieldDoesNotReachUnity() throws Exception {
		File partial = File.createTempFile("mtm", ".json");
		Files.write(partial.toPath(), "{\"partner\": \"ok_ads\"}".getBytes("UTF-8"));
		// Set before initMTM so that track reads this file, which has a partner but no publisher
		// or affiliate.
		System.setProperty("mtm.standin", partial.getPath());
		mtm.initMTM("group1", "sig1", "MTMReceiver");
		assertEquals(Collections.emptyList(), Host.logs("Unity"));
		assertEquals("", mtm.getAffiliate());
	}

	@Test
	public void userEventAndPaymentReachTheTracker() {
		mtm.initMTM("group1", "sig1", "MTMReceiver");
		mtm.setUserId("1001", "ok1001");
		mtm.trackEvent("big_win");
		mtm.trackPayment(4.99f);
		assertEquals("1001", mtm.getUID());
		String track = ", track " + mtm.getTrackId();
		List<String> logs = Host.logs("MTM");
		// Only the last three MTM lines are compared, because init logs first; each line ends with
		// the track id that track assigned.
		assertEquals(Arrays.asList("user 1001 / ok1001" + track, "event big_win" + track, "payment 4.99" + track), logs.subList(logs.size() - 3, logs.size()));
	}

	@Test
	public void gettersReadManifestBuildAndTracker() {
		mtm.initMTM("group1", "sig1", "MTMReceiver");
		assertEquals("1.0", mtm.getBundleVersion());
		assertEquals(Build.VERSION.RELEASE, mtm.getOSVersion());
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, mtm.getDeviceVendor() + " " + mtm.getDeviceModel());
		assertTrue(mtm.getIDFAStatus());
		// Both ids come from random UUIDs in the tracker stub, whose text form is 36 characters
		// long.
		assertEquals(36, mtm.getIDFA().length());
		assertEquals(36, mtm.getTrackId().length());
		assertFalse(mtm.getIDFA().equals(mtm.getTrackId()));
	}
}
