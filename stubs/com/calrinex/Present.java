package com.calrinex;

/** Stand-in for the Calrinex SDK: a present in a user's box. */
public class Present {
	private final String id;
	private final String fromCalrinexId;
	private final String category;
	private final String message;

	Present(String id, String fromCalrinexId, String category, String message) {
		this.id = id;
		this.fromCalrinexId = fromCalrinexId;
		this.category = category;
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public String getFromCalrinexId() {
		return fromCalrinexId;
	}

	public String getCategory() {
		return category;
	}

	public String getMessage() {
		return message;
	}
}
