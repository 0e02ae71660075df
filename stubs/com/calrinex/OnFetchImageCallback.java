package com.calrinex;

import android.graphics.Bitmap;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchImageCallback extends CalrinexCallback {
	void onSuccess(String calrinexId, Bitmap image);
}
