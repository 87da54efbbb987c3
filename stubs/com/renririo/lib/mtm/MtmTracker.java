/*
 * Keeps one lazily created tracker whose Config is filled by init from Android and preferences.
 * track then reads partner info from a file, issues a new track id, and notifies any set listener
 * only when that read succeeds. setUserInfo stores the user id, and the user, event and payment
 * calls log the current track id, which stays empty until track succeeds.
 */
package com.renririo.lib.mtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the MTM install-tracking library and its tracking server, an ad-attribution
 * service. Device ids come from Android where it gives them, else empty; the advertising id is a
 * random id kept in the app's preferences. track() gives the install a track id and attributes it
 * to the partner info in stubs/mtm-standin.json (another file through the system property
 * mtm.standin).
 */
public class MtmTracker {
	public interface MtmTrackerListener {
		void onPartnerInfoReceived();
	}

	private static MtmTracker _shared;
	private final Config _config = new Config();
	private MtmTrackerListener _listener;

	public static MtmTracker shared() {
		if (_shared == null) {
			_shared = new MtmTracker();
		}
		return _shared;
	}

	public void setListener(MtmTrackerListener listener) {
		_listener = listener;
	}

	public void init(Context context, String groupId, String snSig) {
		Log.v("MTM", "init group " + groupId);
		_config.udid = orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			_config.macAddress = orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (RuntimeException e) {
			_config.macAddress = "";
		}
		try {
			_config.idTelefonia = orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (RuntimeException e) {
			_config.idTelefonia = "";
		}
		SharedPreferences preferences = context.getSharedPreferences("mtm", Context.MODE_PRIVATE);
		if (!preferences.contains("idfa")) {
			preferences.edit().putString("idfa", UUID.randomUUID().toString()).commit();
		}
		_config.idfa = preferences.getString("idfa", "");
	}

	public void track() {
		try {
			_config.partnerInfo = new String(Files.readAllBytes(new File(System.getProperty("mtm.standin", "stubs/mtm-standin.json")).toPath()), "UTF-8").trim();
			_config.trackId = UUID.randomUUID().toString();
		} catch (IOException e) {
			Log.v("MTM", "track failed: " + e);
			return;
		}
		if (_listener != null) {
			_listener.onPartnerInfoReceived();
		}
	}

	public void setUserInfo(String userId, String userSocId) {
		_config.uid = userId;
		Log.v("MTM", "user " + userId + " / " + userSocId + ", track " + _config.trackId);
	}

	public void customEvent(String name) {
		Log.v("MTM", "event " + name + ", track " + _config.trackId);
	}

	public void payment(float money) {
		Log.v("MTM", "payment " + money + ", track " + _config.trackId);
	}

	public Config getConfig() {
		return _config;
	}

	private static String orEmpty(String value) {
		return value != null ? value : "";
	}

	public static class Config {
		private String idTelefonia = "";
		private String macAddress = "";
		private String idfa = "";
		private String trackId = "";
		private String udid = "";
		private String uid = "";
		private String partnerInfo;

		public String getIDTelefonia() {
			return idTelefonia;
		}

		public String getMacAddress() {
			return macAddress;
		}

		public String getIDFA() {
			return idfa;
		}

		public boolean getIDFAStatus() {
			return true;
		}

		public String getTrackId() {
			return trackId;
		}

		public String getUDID() {
			return udid;
		}

		public String getUid() {
			return uid;
		}

		public String getPartnerInfo() {
			return partnerInfo;
		}
	}
}
