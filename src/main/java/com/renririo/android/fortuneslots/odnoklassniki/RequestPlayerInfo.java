/*
 * Fetches the signed-in user's own record off the main thread and passes the reply to
 * playerInfoReceived.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

class RequestPlayerInfo extends OkRequest {

	@Override
	protected String doInBackground(String... args) {
		return request("users.getCurrentUser");
	}

	@Override
	protected void replyReceived(RenririoUnityOK bridge, String reply) {
		bridge.playerInfoReceived(reply);
	}
}
