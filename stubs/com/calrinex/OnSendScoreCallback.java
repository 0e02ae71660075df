package com.calrinex;

/** Stand-in for the Calrinex SDK: answers a score sent, with the stage's current ranking. */
public interface OnSendScoreCallback extends OnFetchRankingCallback {
}
