package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OK SDK and its server, a sign-in and social service. Sign-in and refresh grant
 * a new token at once, kept in the app's preferences with the scopes asked for; friends.appInvite
 * needs the scope APP_INVITE. Requests are answered from the data file
 * stubs/ok-standin.json (another through the system property ok.standin): "me" is the signed-in
 * user's uid, "users" the user records by uid, "friends" each user's friends, "app_users" the
 * users of the app.
 */
public class Odnoklassniki {
	private static final String PREFERENCES = "ok_sdk";
	private static final String TOKEN = "access_token";
	private static final String SCOPES = "scopes";
	private final SharedPreferences preferences;
	private OkTokenRequestListener listener;

	private Odnoklassniki(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		// The app id, secret and key are ignored and each call makes a new object, while the OK
		// SDK keeps one shared instance.
		return new Odnoklassniki(context);
	}

	public void setTokenRequestListener(OkTokenRequestListener tokenRequestListener) {
		listener = tokenRequestListener;
	}

	public void removeTokenRequestListener() {
		listener = null;
	}

	public boolean hasAccessToken() {
		return preferences.contains(TOKEN);
	}

	public void requestAuthorization(Context context, boolean allowWebView, String[] permissions) {
		// The context and allowWebView are ignored; the OK SDK opens a sign-in screen and reports
		// the token only after the user confirms.
		preferences.edit().putStringSet(SCOPES, new HashSet<>(Arrays.asList(permissions))).commit();
		grantToken();
	}

	public void refreshToken(Context context) {
		grantToken();
	}

	public void clearTokens(Context context) {
		preferences.edit().remove(TOKEN).remove(SCOPES).commit();
	}

	private void grantToken() {
		String token = UUID.randomUUID().toString();
		preferences.edit().putString(TOKEN, token).commit();
		if (listener != null) {
			listener.onSuccess(token);
		}
	}

	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		if (!hasAccessToken()) {
			return "{\"error_code\":102,\"error_msg\":\"PARAM_SESSION_EXPIRED\"}";
		}
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("ok.standin", "stubs/ok-standin.json")).toPath()), "UTF-8"));
			JSONObject users = data.getJSONObject("users");
			String me = data.getString("me");
			JSONArray friends = data.getJSONObject("friends").optJSONArray(me);
			if (friends == null) {
				friends = new JSONArray();
			}
			switch (method) {
			case "users.getCurrentUser":
				return users.getJSONObject(me).toString();
			case "users.getInfo":
				JSONArray infos = new JSONArray();
				for (String uid : params.get("uids").split(",")) {
					JSONObject user = users.optJSONObject(uid);
					if (user != null) {
						JSONObject info = new JSONObject();
						for (String field : params.get("fields").split(",")) {
							info.putOpt(field, user.opt(field));
						}
						infos.put(info);
					}
				}
				return infos.toString();
			case "friends.get":
				return friends.toString();
			case "friends.getAppUsers":
				JSONArray appUsers = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					if (contains(data.getJSONArray("app_users"), friends.getString(i))) {
						appUsers.put(friends.getString(i));
					}
				}
				return new JSONObject().put("uids", appUsers).toString();
			case "friends.appInvite":
				if (!preferences.getStringSet(SCOPES, new HashSet<String>()).contains("APP_INVITE")) {
					return "{\"error_code\":10,\"error_msg\":\"PERMISSION_DENIED\"}";
				}
				JSONArray invited = new JSONArray();
				for (String uid : params.get("uids").split(",")) {
					if (contains(friends, uid)) {
						invited.put(uid);
					}
				}
				Log.v("OK", "appInvite " + invited + ": " + params.get("text"));
				return invited.toString();
			default:
				return "{\"error_code\":3,\"error_msg\":\"METHOD : Method " + method + " not found\"}";
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static boolean contains(JSONArray uids, String uid) throws JSONException {
		for (int i = 0; i < uids.length(); i++) {
			if (uids.getString(i).equals(uid)) {
				return true;
			}
		}
		return false;
	}
}
