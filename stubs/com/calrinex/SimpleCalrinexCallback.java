package com.calrinex;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface SimpleCalrinexCallback extends CalrinexCallback {
	void onSuccess();
}
