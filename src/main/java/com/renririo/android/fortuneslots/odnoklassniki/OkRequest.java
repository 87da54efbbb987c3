package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One OK API request off the main thread; its reply is handed on the main thread to the bridge
 * that started it, a failed request is logged and hands nothing on.
 */
abstract class OkRequest extends AsyncTask<String, Void, String> {
	private final RenririoUnityOK bridge = RenririoUnityOK.getInstance();

	protected String request(String method, String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		try {
			return bridge.okInstance.request(method, params, RenririoUnityOK.HTTP_METHOD_GET);
		} catch (IOException e) {
			Log.v("RENRIRIO", method + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		if (reply != null) {
			replyReceived(bridge, reply);
		}
	}

	protected abstract void replyReceived(RenririoUnityOK bridge, String reply);
}
