/*
 * Invites the uids in args[0] with the text in args[1]; the reply is only logged and never passed
 * to the bridge.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.util.Log;

class RequestInviteFriends extends OkRequest {

	@Override
	protected String doInBackground(String... args) {
		return request("friends.appInvite", "uids", args[0], "text", args[1]);
	}

	@Override
	protected void replyReceived(RenririoUnityOK bridge, String reply) {
		Log.v("RENRIRIO", "Invite reply: " + reply);
	}
}
