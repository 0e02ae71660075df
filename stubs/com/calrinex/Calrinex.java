package com.calrinex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.calrinex.CalrinexServer.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Calrinex SDK's entry point, written from what the plug-in calls. Its server,
 * push service and Twitter/Facebook sign-in are the in-memory CalrinexServer; local notifications
 * are real Android alarms. Every call answers through its callback before it returns.
 */
public class Calrinex {

	static final int IMMUTABLE = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
	private static final String TWITTER = "twitter";
	private static final String FACEBOOK = "facebook";

	private static Context context;
	private static String clientId;
	private static String clientSecret;
	private static boolean initialized;
	private static String loggedInId;
	private static final Set<String> sessions = new HashSet<String>();
	private static OnReceiveNotificationCallback notificationCallback;
	private static Map<String, String> notificationParameters = new HashMap<String, String>();
	private static Class<?> notificationActivity;
	private static String notificationTitle;
	private static int notificationIcon;
	private static final List<PendingIntent> alarms = new ArrayList<PendingIntent>();

	/** The two flags are options of the real SDK that this stand-in does not use. */
	public static void initialize(Context _context, String _clientId, String _clientSecret,
			boolean option1, boolean option2) {
		context = _context;
		clientId = _clientId;
		clientSecret = _clientSecret;
		initialized = true;
		sessions.clear();
		if (authorized()) {
			CalrinexServer.apps.add(clientId);
		}
	}

	public static boolean hasInitialized() {
		return initialized;
	}

	private static boolean authorized() {
		return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
	}

	private static boolean authFailed(CalrinexCallback callback) {
		if (!authorized()) {
			callback.onError(CalrinexError.AuthFailed, "no client id or secret");
		}
		return !authorized();
	}

	private static SharedPreferences preferences() {
		return context.getSharedPreferences("calrinex", Context.MODE_PRIVATE);
	}

	/** The logged-in user on the server, or null. */
	private static User current() {
		return isLoggedinMember() ? CalrinexServer.users.get(loggedInId) : null;
	}

	/** The logged-in user, or null after reporting AuthFailed or NotRegistered to the callback. */
	private static User user(CalrinexCallback callback) {
		if (authFailed(callback)) {
			return null;
		}
		User me = current();
		if (me == null) {
			callback.onError(CalrinexError.NotRegistered, "not logged in");
		}
		return me;
	}

	public static String getCalrinexId() {
		return context == null ? null : preferences().getString("calrinexId", null);
	}

	public static boolean hasRegistered() {
		return getCalrinexId() != null;
	}

	public static boolean isLoggedinMember() {
		return loggedInId != null && loggedInId.equals(getCalrinexId());
	}

	public static void asyncAutoLogin(OnLoginCallback callback) {
		if (authFailed(callback)) {
			return;
		}
		if (hasRegistered()) {
			callback.onError(CalrinexError.AlreadyRegistered, "this device holds an account");
			return;
		}
		preferences().edit().putString("calrinexId", CalrinexServer.newUser().id).commit();
		asyncLogin(callback);
	}

	public static void asyncLogin(OnLoginCallback callback) {
		if (authFailed(callback)) {
			return;
		}
		User me = CalrinexServer.users.get(getCalrinexId());
		if (me == null) {
			callback.onError(CalrinexError.NotRegistered, "this device holds no account");
			return;
		}
		loggedInId = me.id;
		me.apps.add(clientId);
		callback.onSuccess(me.id);
	}

	public static void asyncRegisterDevice(SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me != null) {
			me.pushDevice = true;
			callback.onSuccess();
		}
	}

	public static void setOnReceivedNotificationCallback(OnReceiveNotificationCallback callback) {
		notificationCallback = callback;
	}

	public static Map<String, String> getNotificationParameters() {
		return notificationParameters;
	}

	static void receiveNotification(String message, Map<String, String> parameters) {
		notificationParameters = parameters;
		if (notificationCallback != null) {
			notificationCallback.onReceive(message, parameters);
		}
	}

	public static void setNotificationSettings(Class<?> activity, String title, int icon) {
		notificationActivity = activity;
		notificationTitle = title;
		notificationIcon = icon;
	}

	/** Sets an alarm that has AlarmReceiver post the message as a notification at the date. */
	public static void addAlarm(String message, Date date) {
		Intent intent = new Intent(context, AlarmReceiver.class)
				.putExtra("message", message)
				.putExtra("title", notificationTitle)
				.putExtra("icon", notificationIcon)
				.putExtra("activity", notificationActivity.getName())
				.putExtra("id", alarms.size());
		PendingIntent alarm = PendingIntent.getBroadcast(context, alarms.size(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
		alarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(), alarm);
		alarms.add(alarm);
	}

	public static void clearAlarm() {
		for (PendingIntent alarm : alarms) {
			alarmManager().cancel(alarm);
		}
		alarms.clear();
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static boolean bind(String service, CalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return false;
		}
		if (me.socialIds.containsKey(service)) {
			callback.onError(CalrinexError.AlreadyRegistered, service + " is already bound");
			return false;
		}
		me.socialIds.put(service, CalrinexServer.nextId(service));
		sessions.add(service);
		return true;
	}

	private static void unbind(String service, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		if (me.socialIds.remove(service) == null) {
			callback.onError(CalrinexError.ObjectNotFound, service + " is not bound");
			return;
		}
		sessions.remove(service);
		callback.onSuccess();
	}

	private static boolean hasBinded(String service) {
		User me = current();
		return me != null && me.socialIds.containsKey(service);
	}

	public static void asyncBindTwitterAccount(OnLoginCallback callback) {
		if (bind(TWITTER, callback)) {
			callback.onSuccess(loggedInId);
		}
	}

	public static void asyncUnbindTwitterAccount(SimpleCalrinexCallback callback) {
		unbind(TWITTER, callback);
	}

	public static boolean hasBindedTwitter() {
		return hasBinded(TWITTER);
	}

	public static boolean isTwitterSessionActive() {
		return sessions.contains(TWITTER);
	}

	public static void asyncBindFacebookAccount(OnLoginCallback callback) {
		if (bind(FACEBOOK, callback)) {
			callback.onSuccess(loggedInId);
		}
	}

	public static void asyncUnbindFacebookAccount(SimpleCalrinexCallback callback) {
		unbind(FACEBOOK, callback);
	}

	public static void activateFacebookSession(OnFacebookLoginCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		String facebookId = me.socialIds.get(FACEBOOK);
		if (facebookId == null) {
			callback.onError(CalrinexError.NotRegistered, "facebook is not bound");
			return;
		}
		sessions.add(FACEBOOK);
		callback.onSuccess(me.id, facebookId);
	}

	public static boolean hasBindedFacebook() {
		return hasBinded(FACEBOOK);
	}

	public static boolean isFacebookSessionActive() {
		return sessions.contains(FACEBOOK);
	}

	public static String getInviteCode() {
		User me = current();
		return me == null ? null : me.inviteCode;
	}

	public static void asyncRegisterInviteCode(String code, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		User owner = CalrinexServer.byInviteCode(code);
		if (owner == null) {
			callback.onError(CalrinexError.ObjectNotFound, "unknown invite code");
		} else if (owner == me) {
			callback.onError(CalrinexError.InvalidAPIParameter, "own invite code");
		} else if (me.friends.contains(owner.id)) {
			callback.onError(CalrinexError.AlreadyInvited, "already friends");
		} else {
			CalrinexServer.befriend(me, owner);
			callback.onSuccess();
		}
	}

	public static void asyncFetchFriends(OnFetchFriendsCallback callback) {
		User me = user(callback);
		if (me != null) {
			callback.onSuccess(CalrinexServer.friends(me.friends));
		}
	}

	/** The friends gained since the user's previous graph update. */
	private static List<Friend> graphDiff(User me) {
		Set<String> gained = new LinkedHashSet<String>(me.friends);
		gained.removeAll(me.graphSeen);
		me.graphSeen.addAll(gained);
		return CalrinexServer.friends(gained);
	}

	public static void asyncUpdateGraphDiff(OnUpdateGrapheCallback callback) {
		User me = user(callback);
		if (me != null) {
			callback.onSuccess(graphDiff(me));
		}
	}

	public static void asyncUpdateGraphDiffWithFacebook(OnUpdateGrapheCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		if (!me.socialIds.containsKey(FACEBOOK)) {
			callback.onError(CalrinexError.NotRegistered, "facebook is not bound");
			return;
		}
		for (User other : CalrinexServer.users.values()) {
			if (other != me && other.socialIds.containsKey(FACEBOOK)) {
				CalrinexServer.befriend(me, other);
			}
		}
		callback.onSuccess(graphDiff(me));
	}

	/** The stage's ranking of the 7-day period (counted from the epoch) periodsBack before now. */
	private static void fetchRanking(String stage, int periodsBack, OnFetchRankingCallback callback) {
		long end = (System.currentTimeMillis() / WEEK + 1 - periodsBack) * WEEK;
		callback.onSuccess(CalrinexServer.ranking(stage, end - WEEK, end), new Date(end));
	}

	public static void asyncSendScoreWithStage(int score, String stage, String type,
			OnSendScoreCallback callback) {
		User me = user(callback);
		if (me != null) {
			CalrinexServer.scores.add(
					new CalrinexServer.Score(stage, me.id, score, System.currentTimeMillis()));
			fetchRanking(stage, 0, callback);
		}
	}

	public static void asyncFetchRankingCurrentWithStage(String stage, OnFetchRankingCallback callback) {
		if (user(callback) != null) {
			fetchRanking(stage, 0, callback);
		}
	}

	public static void asyncFetchRankingPreviousWithStage(String stage, OnFetchRankingCallback callback) {
		if (user(callback) != null) {
			fetchRanking(stage, 1, callback);
		}
	}

	public static void asyncFetchRankingStage(String stage, OnFetchRankingCallback callback) {
		if (user(callback) != null) {
			callback.onSuccess(CalrinexServer.ranking(stage, Long.MIN_VALUE, Long.MAX_VALUE), new Date());
		}
	}

	public static void asyncUpdateDisplayName(String name, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		if (TextUtils.isEmpty(name)) {
			callback.onError(CalrinexError.InvalidAPIParameter, "empty display name");
			return;
		}
		me.nickname = name;
		callback.onSuccess();
	}

	public static void asyncFetchDisplayName(String calrinexId, OnFetchDisplayNameCallback callback) {
		if (user(callback) == null) {
			return;
		}
		User user = CalrinexServer.users.get(calrinexId);
		if (user == null) {
			callback.onError(CalrinexError.ObjectNotFound, "unknown user " + calrinexId);
		} else {
			callback.onSuccess(user.nickname, user.id);
		}
	}

	public static void asyncUpdateIcon(Bitmap icon, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		if (icon == null) {
			callback.onError(CalrinexError.InvalidAPIParameter, "no icon");
			return;
		}
		me.icon = icon;
		callback.onSuccess();
	}

	public static void asyncFetchIcon(String calrinexId, OnFetchImageCallback callback) {
		if (user(callback) == null) {
			return;
		}
		User user = CalrinexServer.users.get(calrinexId);
		if (user == null || user.icon == null) {
			callback.onError(CalrinexError.ObjectNotFound, "no icon for " + calrinexId);
		} else {
			callback.onSuccess(calrinexId, user.icon);
		}
	}

	public static void asyncFetchAllIcons(List<String> calrinexIds, OnFetchAllIconsCallback callback) {
		if (user(callback) == null) {
			return;
		}
		Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
		for (String id : calrinexIds) {
			User user = CalrinexServer.users.get(id);
			if (user != null && user.icon != null) {
				icons.put(id, user.icon);
			}
		}
		callback.onSuccess(icons);
	}

	/** The other apps that the server knows, each with the user's friends who play it. */
	public static void asyncFetchRelatedItems(OnFetchRelatedItemsCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		List<RelatedItem> items = new ArrayList<RelatedItem>();
		for (String app : CalrinexServer.apps) {
			if (!app.equals(clientId)) {
				List<String> players = new ArrayList<String>();
				for (String id : me.friends) {
					if (CalrinexServer.users.get(id).apps.contains(app)) {
						players.add(id);
					}
				}
				items.add(new RelatedApp(app, CalrinexServer.friends(players)));
			}
		}
		callback.onSuccess(items);
	}

	public static void asyncFetchBanner(String url, OnFetchImageCallback callback) {
		if (user(callback) == null) {
			return;
		}
		Bitmap banner;
		try (InputStream in = new URL(url).openStream()) {
			banner = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			callback.onError(CalrinexError.NetworkUnAvailable, e.toString());
			return;
		}
		if (banner == null) {
			callback.onError(CalrinexError.ObjectNotFound, "not an image: " + url);
		} else {
			callback.onSuccess(null, banner);
		}
	}

	public static void asyncSendPresent(String toCalrinexId, String category, String message,
			String pushMessage, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		User to = CalrinexServer.users.get(toCalrinexId);
		if (to == null) {
			callback.onError(CalrinexError.ObjectNotFound, "unknown user " + toCalrinexId);
			return;
		}
		to.presents.add(new Present(CalrinexServer.nextId("present"), me.id, category, message));
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("sender", me.id);
		parameters.put("category", category);
		CalrinexServer.push(to, pushMessage, parameters);
		callback.onSuccess();
	}

	public static void asyncFetchPresents(OnFetchPresentsCallback callback) {
		User me = user(callback);
		if (me != null) {
			callback.onSuccess(new ArrayList<Present>(me.presents));
		}
	}

	public static void asyncReceievePresent(String presentId, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		if (me.presents.removeIf(present -> present.getId().equals(presentId))) {
			callback.onSuccess();
		} else {
			callback.onError(CalrinexError.ObjectNotFound, "no present " + presentId);
		}
	}

	public static void asyncSendUserData(String scope, String data, SimpleCalrinexCallback callback) {
		User me = user(callback);
		if (me != null) {
			me.userData.put(scope, data);
			callback.onSuccess();
		}
	}

	public static void asyncRecieveUserData(String scope, OnFetchUserDataCallback callback) {
		User me = user(callback);
		if (me == null) {
			return;
		}
		String data = me.userData.get(scope);
		if (data == null) {
			callback.onError(CalrinexError.ObjectNotFound, "no data for " + scope);
		} else {
			callback.onSuccess(data);
		}
	}
}
