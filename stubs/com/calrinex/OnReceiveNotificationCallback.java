package com.calrinex;

import java.util.Map;

/** Stand-in for the Calrinex SDK: receives a push notification. */
public interface OnReceiveNotificationCallback {
	void onReceive(String message, Map<String, String> additionalParameters);
}
