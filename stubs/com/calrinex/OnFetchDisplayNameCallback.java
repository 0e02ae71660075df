package com.calrinex;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchDisplayNameCallback extends CalrinexCallback {
	void onSuccess(String nickname, String calrinexId);
}
