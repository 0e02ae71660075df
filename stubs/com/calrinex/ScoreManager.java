package com.calrinex;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Calrinex SDK: keeps each play session's score on the device. */
public class ScoreManager {
	private final Map<PlaySessionToken, Integer> scores = new HashMap<PlaySessionToken, Integer>();

	public PlaySessionToken startPlay() {
		return new PlaySessionToken();
	}

	public void putTempScore(PlaySessionToken token, int score) {
		scores.put(token, score);
	}

	public int getTempScore(PlaySessionToken token) {
		Integer score = scores.get(token);
		return score == null ? 0 : score;
	}
}
