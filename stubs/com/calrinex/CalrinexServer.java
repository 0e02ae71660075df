package com.calrinex;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Calrinex game server, its push service and its Twitter and Facebook sign-in,
 * which are not rebuilt: plain in-memory state, one per process.
 */
class CalrinexServer {

	static class User {
		final String id;
		final String inviteCode = UUID.randomUUID().toString().substring(0, 8);
		String nickname;
		Bitmap icon;
		boolean pushDevice;
		/** Twitter or Facebook id given by the sign-in stand-in at binding, by service. */
		final Map<String, String> socialIds = new HashMap<String, String>();
		final Set<String> friends = new LinkedHashSet<String>();
		/** The friends as of the previous graph update. */
		final Set<String> graphSeen = new HashSet<String>();
		/** Client ids of the apps that the user logged in from. */
		final Set<String> apps = new HashSet<String>();
		final List<Present> presents = new ArrayList<Present>();
		final Map<String, String> userData = new HashMap<String, String>();

		User(String id) {
			this.id = id;
		}
	}

	static class Score {
		final String stage;
		final String calrinexId;
		final int score;
		final long time;

		Score(String stage, String calrinexId, int score, long time) {
			this.stage = stage;
			this.calrinexId = calrinexId;
			this.score = score;
			this.time = time;
		}
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Client ids of the apps that the server knows. */
	static final Set<String> apps = new LinkedHashSet<String>();
	static final List<Score> scores = new ArrayList<Score>();
	private static int serial;

	static User newUser() {
		User user = new User(String.valueOf(100001 + users.size()));
		users.put(user.id, user);
		return user;
	}

	static User byInviteCode(String code) {
		for (User user : users.values()) {
			if (user.inviteCode.equals(code)) {
				return user;
			}
		}
		return null;
	}

	static void befriend(User a, User b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	static List<Friend> friends(Collection<String> calrinexIds) {
		List<Friend> list = new ArrayList<Friend>();
		for (String id : calrinexIds) {
			list.add(new Friend(id, users.get(id).nickname));
		}
		return list;
	}

	/** Each player's best score on the stage sent in [from, to), highest first. */
	static List<RankingItem> ranking(String stage, long from, long to) {
		final Map<String, Integer> best = new LinkedHashMap<String, Integer>();
		for (Score s : scores) {
			if (s.stage.equals(stage) && s.time >= from && s.time < to) {
				best.merge(s.calrinexId, s.score, Math::max);
			}
		}
		List<String> ids = new ArrayList<String>(best.keySet());
		Collections.sort(ids, (a, b) -> Integer.compare(best.get(b), best.get(a)));
		List<RankingItem> items = new ArrayList<RankingItem>();
		for (String id : ids) {
			items.add(new RankingItem(items.size() + 1, id, users.get(id).nickname, best.get(id)));
		}
		return items;
	}

	/** New id for a present, or for an account of the Twitter or Facebook sign-in stand-in. */
	static String nextId(String kind) {
		return kind + "-" + (++serial);
	}

	/** The push service: a device that registered gets every non-empty message sent to it. */
	static void push(User to, String message, Map<String, String> parameters) {
		if (to.pushDevice && message != null && !message.isEmpty()) {
			Calrinex.receiveNotification(message, parameters);
		}
	}
}
