package ru.ok.android.sdk;

/**
 * Stand-in for the OK SDK's token listener.
 */
public interface OkTokenRequestListener {
	void onSuccess(String token);

	void onError();

	void onCancel();
}
