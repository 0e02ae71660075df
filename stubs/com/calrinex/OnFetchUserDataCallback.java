package com.calrinex;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchUserDataCallback extends CalrinexCallback {
	void onSuccess(String userData);
}
