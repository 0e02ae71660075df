package com.calrinex;

/** Stand-in for the Calrinex SDK: the failure half that every callback of a server call shares. */
public interface CalrinexCallback {
	void onError(CalrinexError err, String msg);
}
