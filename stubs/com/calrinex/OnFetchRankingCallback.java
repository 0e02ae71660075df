package com.calrinex;

import java.util.Date;
import java.util.List;

/** Stand-in for the Calrinex SDK: answers a server call. */
public interface OnFetchRankingCallback extends CalrinexCallback {
	void onSuccess(List<RankingItem> ranking, Date reportDate);
}
