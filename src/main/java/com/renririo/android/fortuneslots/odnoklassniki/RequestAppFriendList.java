/*
 * Fetches, off the main thread, which of the signed-in user's friends use the app, and passes the
 * reply to appFriendsListReceived.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

class RequestAppFriendList extends OkRequest {

	@Override
	protected String doInBackground(String... args) {
		return request("friends.getAppUsers");
	}

	@Override
	protected void replyReceived(RenririoUnityOK bridge, String reply) {
		bridge.appFriendsListReceived(reply);
	}
}
