package com.calrinex;

import java.util.List;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchFriendsCallback extends CalrinexCallback {
	void onSuccess(List<Friend> friends);
}
