/*
 * Fetches uid, first_name, last_name, pic_5 and gender for the uids in args[0] and passes the
 * reply to userInfoReceived.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

class RequestUserInfo extends OkRequest {

	@Override
	protected String doInBackground(String... args) {
		return request("users.getInfo", "uids", args[0], "fields", "uid,first_name,last_name,pic_5,gender");
	}

	@Override
	protected void replyReceived(RenririoUnityOK bridge, String reply) {
		bridge.userInfoReceived(reply);
	}
}
