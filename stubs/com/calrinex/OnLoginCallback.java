package com.calrinex;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnLoginCallback extends CalrinexCallback {
	void onSuccess(String calrinexId);
}
