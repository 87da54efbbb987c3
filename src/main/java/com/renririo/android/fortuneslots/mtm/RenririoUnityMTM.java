/*
 * Lazily creates one shared bridge that lets Unity drive the shared MtmTracker and read device and
 * tracking values. The constructor registers the bridge as the tracker's listener and caches the
 * app's version name. initMTM then records the Unity receiver object and starts tracking. When the
 * tracker reports partner info, onPartnerInfoReceived parses it into the partner, publisher and
 * affiliate fields and forwards the raw JSON to Unity, so initMTM has to run first for that
 * message to reach a named object. The other getters read the tracker config or android.os.Build
 * directly.
 */
package com.renririo.android.fortuneslots.mtm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.renririo.lib.mtm.MtmTracker;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoUnityMTM implements MtmTracker.MtmTrackerListener {
	
	private MtmTracker _trackerInstance;
	private String receiverObjectName;
	private static RenririoUnityMTM _instance;
	/**
	 * The three partner fields stay empty strings until a partner-info callback parses
	 * successfully.
	 */
	private String _partnerValue = "";
	private String _publisherValue = "";
	private String _affiliateValue = "";
	private String _bundleVersion;

	public RenririoUnityMTM() {
		Log.v("MTM", "Renririo Unity MTM created UPDATED!");
		_trackerInstance = MtmTracker.shared();
		_trackerInstance.setListener(this);
		
		// Uses the current Unity activity, so the first getInstance call needs that activity to be
		// set; a failed package lookup leaves _bundleVersion null.
		Context context = UnityPlayer.currentActivity;

		try {
		    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    _bundleVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("MTM", "Name not found: " + e.getMessage());
		}
	}
	
	public static RenririoUnityMTM getInstance() {
		if (_instance == null) {
			_instance = new RenririoUnityMTM();
		}
		
		return _instance;
	}
	
	public void initMTM(String groupId, String snSig, String objectName) {
		receiverObjectName = objectName;
		
		_trackerInstance.init(UnityPlayer.currentActivity, groupId, snSig);
		_trackerInstance.track();
	}
	
	public void setUserId(String userId, String userSocId) {
		_trackerInstance.setUserInfo(userId, userSocId);
	}
	
	public void trackEvent(String eventName) {
		_trackerInstance.customEvent(eventName);
	}
	
	public void trackPayment(float money) {
		_trackerInstance.payment(money);
	}
	
	public String getIDTelefonia() {
    	return _trackerInstance.getConfig().getIDTelefonia();
	}
	
	public String getMacAddress() {
		return _trackerInstance.getConfig().getMacAddress();
	}
	
	public String getIDFA() {
		return _trackerInstance.getConfig().getIDFA();
    }
    
	public boolean getIDFAStatus() {
		return _trackerInstance.getConfig().getIDFAStatus();
    }
	
	public String getDeviceVendor() {
		return Build.MANUFACTURER;
    }
	
	public String getDeviceModel() {
		return Build.MODEL;
	}
	
	public String getTrackId() {
		return _trackerInstance.getConfig().getTrackId();
    }
    
    public String getAffiliate() {
    	return _affiliateValue;
    }
    
    public String getPartner() {
    	return _partnerValue;
    }
    
    public String getPublisher() {
    	return _publisherValue;
    }
    
    public String getUDID() {
    	return _trackerInstance.getConfig().getUDID();
    }
    
    public String getUID() {
    	return _trackerInstance.getConfig().getUid();
    }
    
    public String getBundleVersion() {
    	return _bundleVersion;
    }
    
    public String getOSVersion() {
    	return Build.VERSION.RELEASE;
    } 
    
	@Override
	public void onPartnerInfoReceived() {
		String rawPartnerJSON = _trackerInstance.getConfig().getPartnerInfo();
		Log.v("MTM", "Partner info received: " + rawPartnerJSON);

		if (rawPartnerJSON != null) {
			try {
				JSONObject parsedInfo = new JSONObject(rawPartnerJSON);
			    
				// getString throws if a key is missing, so fields set earlier in this block keep
				// their new values while the later ones and the Unity message are skipped; for
				// example, a reply with partner and publisher but no affiliate updates two fields
				// and sends nothing.
				_partnerValue = parsedInfo.getString("partner");
				_publisherValue = parsedInfo.getString("publisher");
				_affiliateValue = parsedInfo.getString("affiliate");
				
				UnityPlayer.UnitySendMessage(receiverObjectName, "MTMTrackInfoReady", rawPartnerJSON);
			} catch (JSONException e) {
				Log.v("MTM", "JSON Exception when parsing partner info: " + e.getStackTrace());
			}
		}
	}
}
