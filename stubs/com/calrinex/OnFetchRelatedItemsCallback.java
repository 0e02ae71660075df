package com.calrinex;

import java.util.List;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchRelatedItemsCallback extends CalrinexCallback {
	void onSuccess(List<RelatedItem> items);
}
