package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, which is not rebuilt here: each message that the plug-in sends
 * to Unity is written to android.util.Log under the tag "Unity".
 */
public class UnityPlayer {

	/**
	 * Only logs, unlike Unity, which calls the named method on that GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
