/*
 * Fetches the signed-in user's whole friend list off the main thread and passes the reply to
 * fullFriendListReceived.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

class RequestFullFriendList extends OkRequest {

	@Override
	protected String doInBackground(String... args) {
		return request("friends.get");
	}

	@Override
	protected void replyReceived(RenririoUnityOK bridge, String reply) {
		bridge.fullFriendListReceived(reply);
	}
}
