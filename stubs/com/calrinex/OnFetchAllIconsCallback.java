package com.calrinex;

import android.graphics.Bitmap;

import java.util.Map;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchAllIconsCallback extends CalrinexCallback {
	void onSuccess(Map<String, Bitmap> icons);
}
