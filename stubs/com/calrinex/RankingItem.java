package com.calrinex;

/** Stand-in for the Calrinex SDK: one player's place in a ranking. */
public class RankingItem {
	private final int rank;
	private final String calrinexId;
	private final String nickname;
	private final int score;

	RankingItem(int rank, String calrinexId, String nickname, int score) {
		this.rank = rank;
		this.calrinexId = calrinexId;
		this.nickname = nickname;
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public String getCalrinexId() {
		return calrinexId;
	}

	public String getNickname() {
		return nickname;
	}

	public int getScore() {
		return score;
	}
}
