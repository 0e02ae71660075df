package com.calrinex;

import java.util.List;

/** Stand-in for the Calrinex SDK: another app of the server, with the friends who play it. */
public class RelatedApp extends RelatedItem {
	private final String clientId;
	private final List<Friend> friends;

	RelatedApp(String clientId, List<Friend> friends) {
		this.clientId = clientId;
		this.friends = friends;
	}

	public String getClientId() {
		return clientId;
	}

	public List<Friend> getFriends() {
		return friends;
	}
}
