package com.calrinex;

/** Stand-in for the Calrinex SDK: a friend of the logged-in user. */
public class Friend {
	private final String calrinexId;
	private final String nickname;

	Friend(String calrinexId, String nickname) {
		this.calrinexId = calrinexId;
		this.nickname = nickname;
	}

	public String getCalrinexId() {
		return calrinexId;
	}

	public String getNickname() {
		return nickname;
	}
}
