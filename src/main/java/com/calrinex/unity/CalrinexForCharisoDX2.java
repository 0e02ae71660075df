/*
 * Wraps the Calrinex SDK in static methods for the Unity side, and initialize must run first
 * because it stores the Activity and creates the ScoreManager that later calls rely on. Each async
 * method passes the SDK a callback. On success, the callback may store the result in a static
 * cache keyed by stage, id or URL, then sends Unity a short tag. On failure, it hands the error to
 * toast. Unity then reads the cached data through synchronous check and get methods, which are
 * meaningful only after the matching fetch has reported success. The startPlay, getScore and
 * setScore methods form a separate sequence that keeps a temporary score tied to one play session
 * token.
 */
package com.calrinex.unity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.calrinex.Friend;
import com.calrinex.OnFacebookLoginCallback;
import com.calrinex.OnFetchAllIconsCallback;
import com.calrinex.OnFetchDisplayNameCallback;
import com.calrinex.OnFetchFriendsCallback;
import com.calrinex.OnFetchImageCallback;
import com.calrinex.OnFetchPresentsCallback;
import com.calrinex.OnFetchRankingCallback;
import com.calrinex.OnFetchRelatedItemsCallback;
import com.calrinex.OnFetchUserDataCallback;
import com.calrinex.OnLoginCallback;
import com.calrinex.OnReceiveNotificationCallback;
import com.calrinex.OnSendScoreCallback;
import com.calrinex.OnUpdateGrapheCallback;
import com.calrinex.PlaySessionToken;
import com.calrinex.Calrinex;
import com.calrinex.CalrinexError;
import com.calrinex.Present;
import com.calrinex.RankingItem;
import com.calrinex.RelatedApp;
import com.calrinex.RelatedItem;
import com.calrinex.ScoreManager;
import com.calrinex.SimpleCalrinexCallback;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static bridge between the Unity side and the Calrinex SDK. Every async call reports back only
 * through callUnity, which sends a string to the CalrinexController object, so the Unity side must
 * parse these message strings. Results are cached in static fields and read by separate getter
 * calls.
 */
public class CalrinexForCharisoDX2 {

	/**
	 * Refilled in place by each successful asyncFetchFriends. Starts empty, so
	 * checkFriendsListEmpty is true before the first fetch.
	 */
	private static ArrayList<Friend> friends = new ArrayList<Friend>();
	/**
	 * Ranking cache keyed by the bare stage name, or by the stage plus "_Current" or "_Previous".
	 * For stage "S1", the current ranking sits under "S1_Current". Each successful fetch or score
	 * send overwrites its key.
	 */
	private static HashMap<String, List<RankingItem>> rankings = new HashMap<String, List<RankingItem>>();
	/**
	 * Icon bitmaps keyed by the id passed to the fetch. Filled by both the single-id and bulk icon
	 * fetches, where a later result replaces an earlier one.
	 */
	private static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	/**
	 * Ids for which asyncFetchIcon has already started a fetch, so repeat requests are skipped.
	 * The only removal is in asyncUpdateIcon's success path, for the user's own id.
	 */
	private static List<String> iconsLoading = new ArrayList<String>();
	/**
	 * Stays null until the first successful asyncFetchRelatedItems, which replaces it with the
	 * SDK's list.
	 */
	private static List<RelatedItem> relatedItems;
	/**
	 * Banner bitmaps keyed by the exact URL they were fetched from.
	 */
	private static HashMap<String, Bitmap> banners = new HashMap<String, Bitmap>();
	/**
	 * Reassigned to the SDK's list on each successful asyncFetchPresents. The check and get
	 * methods below treat null the same as empty.
	 */
	private static List<Present> presents = new ArrayList<Present>();
	/**
	 * Set by initialize. copyText and isOtherMusicPlaying use it, so they require initialize to
	 * have run.
	 */
	private static Activity context;
	/**
	 * Created in initialize, and startPlay throws until it exists.
	 */
	private static ScoreManager scoreManager;
	/**
	 * Set by startPlay. getScore and setScore throw while it is null.
	 */
	private static PlaySessionToken token;

	/**
	 * Stores the Activity, creates the ScoreManager and initializes the SDK before anything else
	 * here touches it. The order matters because the notification setup and the Facebook checks
	 * below call into the SDK.
	 */
	public static void initialize(Activity _context, String clientId, String clientSecret) {
		Log.d("Calrinex", "calrinex intialize start: " + _context.getClass().getName());
		context = _context;
		scoreManager = new ScoreManager();

		Calrinex.initialize(context, clientId, clientSecret, false, false);

		// The notification title comes from the application's label resource. The icon is a
		// drawable named "app_icon", found by name, and getIdentifier returns 0 when no such
		// drawable exists.
		String packageName = _context.getPackageName();
		int labelRes = context.getApplicationInfo().labelRes;

		int iconId = _context.getResources().getIdentifier("app_icon", "drawable", packageName);
		Log.d("Calrinex", "icon tag:" + iconId + "/app name:" + context.getString(labelRes));

		Calrinex.setNotificationSettings(_context.getClass(), context.getString(labelRes), iconId);

		// The received message and its parameters are not forwarded. Unity only gets the fixed tag
		// and can query getNotificationParameters separately.
		Calrinex.setOnReceivedNotificationCallback(new OnReceiveNotificationCallback() {
			@Override
			public void onReceive(String message, Map<String, String> additionalParameters) {
				callUnity("receiveNotification");
			}
		});

		// For a logged-in member with a bound Facebook account, reopens the Facebook session at
		// startup when it is inactive. The outcome reaches Unity as an "activateFacebookSession"
		// message or through toast.
		if (isLoggedinMember()) {
			if (hasBindedFacebook()) {
				if (!isFacebookSessionActive()) {
					activateFacebookSession();
				}
			}
		}
	}

	/**
	 * Finds a resource id by reflection over the app's generated R class. Each nested class name,
	 * such as "pkg.R$drawable", is split on "$", and the part after it is compared with className.
	 * The static int field named name is then read. Returns 0 when the lookup fails, because each
	 * reflective exception is only logged.
	 */
	private static int getResourceIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			for (int i = 0; i < classes.length; i++) {
				Class<?> clazz = classes[i];
				if (clazz != null) {
					String[] splitClassName = clazz.getName().split("\\$");
					if (splitClassName[1].equals(className)) {
						id = clazz.getField(name).getInt(clazz);
						break;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			Log.d("Calrinex", e.toString());
		} catch (IllegalArgumentException e) {
			Log.d("Calrinex", e.toString());
		} catch (SecurityException e) {
			Log.d("Calrinex", e.toString());
		} catch (IllegalAccessException e) {
			Log.d("Calrinex", e.toString());
		} catch (NoSuchFieldException e) {
			Log.d("Calrinex", e.toString());
		}

		return id;
	}

	/**
	 * dateTimeString must match the pattern "yyyy/MM/dd HH:mm:ss" and is read in the device's
	 * default time zone. A string that cannot be parsed is logged, and no alarm is set.
	 */
	public static void setLocalNotification(String message, String dateTimeString) {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {
			Date date = df.parse(dateTimeString);
			Calrinex.addAlarm(message, date);
		} catch (ParseException e) {
			Log.e("Calrinex", e.getMessage(), e);
		}
	}

	public static void clearLocalNotification() {
		Calrinex.clearAlarm();
	}

	public static String getMyCalrinexId() {
		return Calrinex.getCalrinexId();
	}

	/**
	 * Both the direct success and the fallback success send the same "asyncAutoLogin" tag, so
	 * Unity cannot tell which path logged in.
	 */
	public static void asyncAutoLogin() {
		Calrinex.asyncAutoLogin(new OnLoginCallback() {
			@Override
			public void onSuccess(String _calrinexId) {
				callUnity("asyncAutoLogin");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncAutoLogin", err, msg);
				// On AlreadyRegistered, the error is reported through toast first and then a plain
				// asyncLogin is tried. Unity can therefore receive an error message followed by a
				// success for one call.
				if (err.equals(CalrinexError.AlreadyRegistered)) {
					Calrinex.asyncLogin(new OnLoginCallback() {
						@Override
						public void onSuccess(String _calrinexId) {
							callUnity("asyncAutoLogin");
						}

						@Override
						public void onError(CalrinexError err, String msg) {
							toast("asyncLogin", err, msg);
						}
					});
				}
			}
		});
	}

	/**
	 * Reports only to the log. Unity receives no message for either outcome.
	 */
	public static void asyncRegisterDevice() {
		Log.d("Calrinex", "start asyncRegisterDevice");
		Calrinex.asyncRegisterDevice(new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				Log.d("Calrinex", "asyncRegisterDevice");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				Log.d("Calrinex", "Error/asyncRegisterDevice:" + msg);
			}

		});
	}

	/**
	 * Each bind and unbind method below sends its own name to Unity on success and passes that
	 * same name to toast on failure.
	 */
	public static void asyncBindTwitterAccount() {
		Calrinex.asyncBindTwitterAccount(new OnLoginCallback() {

			@Override
			public void onSuccess(String _calrinexId) {
				callUnity("asyncBindTwitterAccount");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncBindTwitterAccount", err, msg);
			}

		});
	}

	public static void asyncUnbindTwitterAccount() {
		Calrinex.asyncUnbindTwitterAccount(new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				callUnity("asyncUnbindTwitterAccount");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncUnbindTwitterAccount", err, msg);
			}

		});
	}

	public static void asyncBindFacebookAccount() {
		Calrinex.asyncBindFacebookAccount(new OnLoginCallback() {

			@Override
			public void onSuccess(String _calrinexId) {
				callUnity("asyncBindFacebookAccount");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncBindFacebookAccount", err, msg);
			}

		});
	}

	public static void asyncUnbindFacebookAccount() {
		Calrinex.asyncUnbindFacebookAccount(new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				callUnity("asyncUnbindFacebookAccount");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncUnbindFacebookAccount", err, msg);
			}

		});
	}

	/**
	 * Also invoked from initialize. The Calrinex and Facebook ids delivered on success are not
	 * forwarded to Unity.
	 */
	public static void activateFacebookSession() {
		Calrinex.activateFacebookSession(new OnFacebookLoginCallback() {
			@Override
			public void onSuccess(String _calrinexId, String _facebookId) {
				callUnity("activateFacebookSession");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("activateFacebookSession", err, msg);
			}
		});
	}

	public static boolean isFacebookSessionActive() {
		return Calrinex.isFacebookSessionActive();
	}

	public static boolean isTwitterSessionActive() {
		return Calrinex.isTwitterSessionActive();
	}

	public static String getInviteCode() {
		return Calrinex.getInviteCode();
	}

	public static void asyncRegisterInviteCode(String code) {
		Calrinex.asyncRegisterInviteCode(code, new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				callUnity("asyncRegisterInviteCode");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncRegisterInviteCode", err, msg);
			}

		});
	}

	public static boolean isLoggedinMember() {
		return Calrinex.isLoggedinMember();
	}

	public static boolean hasRegistered() {
		return Calrinex.hasRegistered();
	}

	public static boolean hasInitialized() {
		return Calrinex.hasInitialized();
	}

	public static boolean hasBindedFacebook() {
		return Calrinex.hasBindedFacebook();
	}

	public static boolean hasBindedTwitter() {
		return Calrinex.hasBindedTwitter();
	}

	/**
	 * The try block catches an exception thrown synchronously by the SDK call and logs it instead
	 * of letting it reach Unity. The returned friend list is not stored, and friends changes only
	 * through asyncFetchFriends.
	 */
	public static void asyncUpdateGraphDiff() {
		try {
			Calrinex.asyncUpdateGraphDiff(new OnUpdateGrapheCallback() {

				@Override
				public void onSuccess(List<Friend> _friendSet) {
					callUnity("asyncUpdateGraphDiff");
				}

				@Override
				public void onError(CalrinexError err, String msg) {
					toast("asyncUpdateGraphDiff", err, msg);
				}

			});
		} catch (Exception e) {
			Log.d("Calrinex", e.toString());
		}
	}

	/**
	 * Reports under the same "asyncUpdateGraphDiff" tag as asyncUpdateGraphDiff, for both success
	 * and error, so Unity sees the two the same way.
	 */
	public static void asyncUpdateGraphDiffWithFacebook() {
		Calrinex.asyncUpdateGraphDiffWithFacebook(new OnUpdateGrapheCallback() {

			@Override
			public void onSuccess(List<Friend> _friendSet) {
				callUnity("asyncUpdateGraphDiff");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncUpdateGraphDiff", err, msg);
			}

		});

	}

	public static boolean checkFriendsListEmpty() {
		return friends.isEmpty();
	}

	/**
	 * Returns a copy, so a later fetch that clears and refills friends does not alter a list Unity
	 * already holds.
	 */
	public static ArrayList<Friend> getFriendsList() {
		return new ArrayList<Friend>(friends);
	}

	public static void asyncFetchFriends() {
		Calrinex.asyncFetchFriends(new OnFetchFriendsCallback() {

			@Override
			public void onSuccess(List<Friend> _friendSet) {
				// Clearing then adding keeps the same list object, and the result replaces rather
				// than merges with the previous friends.
				friends.clear();
				friends.addAll(_friendSet);
				callUnity("asyncFetchFriends");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchFriends", err, msg);
			}

		});
	}

	/**
	 * Reads the key written by both asyncFetchRankingCurrentWithStage and asyncSendScoreWithStage.
	 */
	public static List<RankingItem> getRankingCurrentWithStage(String stage) {
		return getRankingStage(stage + "_Current");
	}

	public static void asyncFetchRankingCurrentWithStage(String stage) {
		Calrinex.asyncFetchRankingCurrentWithStage(stage, new OnFetchRankingCallback() {

			@Override
			public void onSuccess(List<RankingItem> _rankingset,
					Date reportDate) {
				rankings.put(stage + "_Current", _rankingset);
				// The success tag ends with the formatted report date. For stage "S1", Unity
				// receives "asyncFetchRankingCurrentWithStage_S1_" followed by that date text.
				String date = getDateStringFromDate(reportDate);
				callUnity("asyncFetchRankingCurrentWithStage_" + stage + "_" + date);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchRankingCurrentWithStage_" + stage, err, msg);
			}

		});
	}

	/**
	 * Uses the same pattern that setLocalNotification parses, in the default time zone, so a
	 * string from here can be fed back there.
	 */
	public static String getDateStringFromDate(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return df.format(date);
	}

	public static List<RankingItem> getRankingPreviousWithStage(String stage) {
		return getRankingStage(stage + "_Previous");
	}

	public static void asyncFetchRankingPreviousWithStage(String stage) {
		Calrinex.asyncFetchRankingPreviousWithStage(stage, new OnFetchRankingCallback() {

			@Override
			public void onSuccess(List<RankingItem> _rankingset,
					Date reportDate) {
				// Unlike the current ranking, this success tag carries no date, and reportDate is
				// dropped.
				rankings.put(stage + "_Previous", _rankingset);
				callUnity("asyncFetchRankingPreviousWithStage_" + stage);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchRankingPreviousWithStage_" + stage, err, msg);
			}

		});
	}

	public static Map<String, String> getNotificationParameters() {
		return Calrinex.getNotificationParameters();
	}

	/**
	 * Returns a fresh empty list for an unknown key, so callers need no null check. A cached list
	 * is returned itself, not a copy.
	 */
	public static List<RankingItem> getRankingStage(String stage) {
		List<RankingItem> ranking = rankings.get(stage);
		if (ranking == null) {
			return new ArrayList<RankingItem>();
		} else {
			return ranking;
		}
	}

	/**
	 * Stores under the bare stage name, a separate key from the "_Current" and "_Previous"
	 * entries.
	 */
	public static void asyncFetchRankingStage(final String stage) {
		Calrinex.asyncFetchRankingStage(stage, new OnFetchRankingCallback() {

			@Override
			public void onSuccess(List<RankingItem> _rankingset,
					Date date) {
				rankings.put(stage, _rankingset);
				callUnity("asyncFetchRankingStage_" + stage);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchRankingStage_" + stage, err, msg);
			}

		});
	}

	/**
	 * A successful send overwrites stage + "_Current" with the ranking the SDK returns.
	 * getRankingCurrentWithStage then reflects the new score without a separate fetch. The type
	 * argument is passed through unchanged.
	 */
	public static void asyncSendScoreWithStage(int score, final String stage, String type) {
		Calrinex.asyncSendScoreWithStage(score, stage, type, new OnSendScoreCallback() {

			@Override
			public void onSuccess(List<RankingItem> _rankingset,
					Date reportDate) {
				rankings.put(stage + "_Current", _rankingset);
				String date = getDateStringFromDate(reportDate);
				callUnity("asyncSendScoreWithStage_" + stage + "_" + date);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncSendScoreWithStage_" + stage, err, msg);
			}

		});
	}

	/**
	 * Encodes the cached bitmap as PNG, a lossless format, so the quality value of 100 does not
	 * change the output. Requires checkIcon(id) to be true first.
	 */
	public static byte[] getIcon(String id) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap bitmap = icons.get(id);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static boolean checkIcon(String id) {
		return icons.get(id) != null;
	}

	/**
	 * Fetches whether or not the id is in iconsLoading and does not add it there. A success
	 * overwrites any cached bitmap for the id.
	 */
	public static void asyncFetchIconForcibly(final String id) {
		Calrinex.asyncFetchIcon(id, new OnFetchImageCallback() {

			@Override
			public void onSuccess(String calrinexId, Bitmap icon) {
				icons.put(id, icon);
				callUnity("asyncFetchIcon_" + id);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchIcon_" + id, err, msg);
			}

		});
	}

	/**
	 * Starts a fetch only the first time an id is seen, and later calls for that id do nothing.
	 * Fetching it again takes asyncFetchIconForcibly, or asyncUpdateIcon for the user's own id.
	 */
	public static void asyncFetchIcon(String id) {
		if (!iconsLoading.contains(id)) {
			iconsLoading.add(id);
			asyncFetchIconForcibly(id);
		}
	}

	public static void asyncFetchAllIcons(List<String> calrinexIds) {
		Calrinex.asyncFetchAllIcons(calrinexIds, new OnFetchAllIconsCallback() {

			@Override
			public void onSuccess(Map<String, Bitmap> iconSet) {
				// putAll merges the returned icons into the cache, replacing entries that have the
				// same id and keeping all others.
				icons.putAll(iconSet);
				callUnity("asyncFetchAllIcons");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
			}

		});
	}

	/**
	 * The fetched nickname is not forwarded. The success tag carries only the id the SDK returns,
	 * while the error tag uses the id that was requested.
	 */
	public static void asyncFetchDisplayName(final String calrinexId) {
		Calrinex.asyncFetchDisplayName(calrinexId, new OnFetchDisplayNameCallback() {

			@Override
			public void onSuccess(String nickname, String _calrinexId) {
				callUnity("asyncFetchDisplayName_" + _calrinexId);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchDisplayName_" + calrinexId, err, msg);
			}

		});
	}

	public static void asyncUpdateDisplayName(String displayName) {
		Calrinex.asyncUpdateDisplayName(displayName, new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				callUnity("asyncUpdateDisplayName");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncUpdateDisplayName", err, msg);
			}

		});
	}

	/**
	 * Decodes the raw image bytes with default options before the upload.
	 */
	public static void asyncUpdateIcon(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		Calrinex.asyncUpdateIcon(icon, new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				// Dropping the user's own id from iconsLoading lets a later asyncFetchIcon
				// download the new icon.
				iconsLoading.remove(getMyCalrinexId());
				callUnity("asyncUpdateIcon");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncUpdateIcon", err, msg);
			}

		});
	}

	/**
	 * Returns true both before the first fetch, when the list is null, and for an empty result.
	 */
	public static boolean checkRelatedItemListEmpty() {
		if (relatedItems == null) {
			return true;
		}
		return relatedItems.isEmpty();
	}

	/**
	 * Returns the cached list itself, which is null before the first successful fetch. Call
	 * checkRelatedItemListEmpty first.
	 */
	public static List<RelatedItem> getRelatedItem() {
		return relatedItems;
	}

	public static void asyncFetchRelatedItems() {
		Calrinex.asyncFetchRelatedItems(new OnFetchRelatedItemsCallback() {

			@Override
			public void onSuccess(List<RelatedItem> items) {
				relatedItems = items;
				callUnity("asyncFetchRelatedItems");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchRelatedItems", err, msg);
			}

		});
	}

	/**
	 * Casts the item at index to RelatedApp and counts a null friends list as 0. index must be
	 * within the current relatedItems.
	 */
	public static int getRelatedItemFriendsSize(int index) {
		RelatedApp app = (RelatedApp) relatedItems.get(index);
		return app.getFriends() == null ? 0 : app.getFriends().size();
	}

	/**
	 * Uses the same PNG encoding as getIcon and requires checkBanner(url) to be true first.
	 */
	public static byte[] getBanner(String url) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap bitmap = banners.get(url);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static boolean checkBanner(String url) {
		return banners.get(url) != null;
	}

	public static void asyncFetchBanner(final String url) {
		Calrinex.asyncFetchBanner(url, new OnFetchImageCallback() {

			@Override
			public void onSuccess(String _calrinexId, Bitmap banner) {
				banners.put(url, banner);
				// The success tag ends with the whole URL, while the error path sends only
				// "asyncFetchBanner".
				callUnity("asyncFetchBanner_" + url);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchBanner", err, msg);
			}

		});
	}

	public static void asyncSendPresent(
			final String toCalrinexId,
			final String category,
			String message,
			String pushNotificationMessage) {
		Calrinex.asyncSendPresent(
				toCalrinexId,
				category,
				message,
				pushNotificationMessage,
				new SimpleCalrinexCallback() {

					@Override
					public void onSuccess() {
						// Both outcomes are tagged with the category and the recipient. Category
						// "gift" and id "u1" give "asyncSendPresent_gift_u1".
						callUnity("asyncSendPresent_" + category + "_" + toCalrinexId);
					}

					@Override
					public void onError(CalrinexError err, String msg) {
						toast("asyncSendPresent_" + category + "_" + toCalrinexId, err, msg);
					}

				});
	}

	public static void asyncFetchPresents() {
		Calrinex.asyncFetchPresents(new OnFetchPresentsCallback() {

			@Override
			public void onSuccess(List<Present> _presents) {
				// Keeps the SDK's list reference rather than copying it.
				presents = _presents;
				callUnity("asyncFetchPresents");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncFetchPresents", err, msg);
			}

		});
	}

	public static boolean checkPresentListEmtpy() {
		if (presents == null) {
			return true;
		}
		return presents.isEmpty();
	}

	/**
	 * Returns a new empty list instead of null.
	 */
	public static List<Present> getPresentList() {
		if (presents == null) {
			return new ArrayList<Present>();
		}
		return presents;
	}

	public static void asyncReceivePresent(final String presentId) {
		Calrinex.asyncReceievePresent(presentId, new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				// The success tag carries presentId so Unity can match it to the request, while
				// the error path uses the bare method name.
				callUnity("asyncReceivePresent_" + presentId);
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncReceivePresent", err, msg);
			}

		});
	}

	public static void asyncSendUserData(String _scope, String userData) {
		Calrinex.asyncSendUserData(_scope, userData, new SimpleCalrinexCallback() {

			@Override
			public void onSuccess() {
				callUnity("asyncSendUserData");
			}

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncSendUserData", err, msg);
			}

		});
	}

	public static void asyncRecieveUserData(String _scope) {
		Calrinex.asyncRecieveUserData(_scope, new OnFetchUserDataCallback() {

			@Override
			public void onError(CalrinexError err, String msg) {
				toast("asyncRecieveUserData", err, msg);
			}

			@Override
			public void onSuccess(String userData) {
				// The received data travels inside the message itself, as all text after
				// "asyncRecieveUserData_".
				callUnity("asyncRecieveUserData_" + userData);
			}

		});
	}

	/**
	 * Every Unity-bound message goes to the GameObject "CalrinexController" and its method
	 * "RecieveCalrinexMessage". Renaming either on the Unity side stops delivery.
	 */
	static void callUnity(String message) {
		UnityPlayer.UnitySendMessage("CalrinexController", "RecieveCalrinexMessage", message);
	}

	/**
	 * Maps each CalrinexError to a message for Unity. Account bans, the no-3G phone login,
	 * maintenance, network and server errors go out as "ALERT/..." messages, and some of these
	 * carry no method name. Every other error goes out as "ERROR_<method>/CalrinexError<name>".
	 * Renaming a branch's prefix changes what the Unity side receives.
	 */
	static void toast(String methodName, CalrinexError error, String msg) {
		// Logs whether this error is the phone-number-login-without-3G case before the branches
		// below choose a message.
		Log.d("Calrinex", "3G -> " + (error == CalrinexError.PhoneNumberLoginWithout3G));

		if (error == CalrinexError.AccountBanned) {
			callUnity("ALERT/AccountBanned");
		} else if ((error == CalrinexError.AlreadyRegistered) || (error == CalrinexError.AlreadyInvited)) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.PhoneNumberLoginWithout3G) {
			callUnity("ALERT/PhoneNumberLoginWithout3G");
		} else if (error == CalrinexError.AuthFailed) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.InvalidAPIParameter) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.InvalidGameToken) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.Maintenance) {
			// The maintenance alert appends the SDK's msg instead of the method name, as
			// "ALERT/Maintenance_" plus that text.
			callUnity("ALERT/Maintenance_" + msg);
		} else if (error == CalrinexError.NetworkFlightMode) {
			// The network alerts append the method name, for example
			// "ALERT/NetworkUnAvailable_asyncFetchFriends".
			callUnity("ALERT/NetworkFlightMode_" + methodName);
		} else if (error == CalrinexError.NetworkUnAvailable) {
			callUnity("ALERT/NetworkUnAvailable_" + methodName);
		} else if (error == CalrinexError.None) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.NotRegistered) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.ObjectNotFound) {
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		} else if (error == CalrinexError.ServerFailed) {
			callUnity("ALERT/ServerFailed");
		} else if (error == CalrinexError.ServerTooBusy) {
			callUnity("ALERT/ServerTooBusy");
		} else {
			// Any error not matched above falls through to the same ERROR form, and msg reaches
			// only the log.
			callUnity("ERROR_" + methodName + "/CalrinexError" + error.toString());
			Log.d("Calrinex", "ERROR_" + methodName + "/CalrinexError" + error.toString() + "/" + msg);
		}
	}

	/**
	 * Posts the clipboard write to the Activity's UI thread rather than doing it on the calling
	 * thread.
	 */
	public static void copyText(final String text) {
		context.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				// Before API 11 (Honeycomb), only the android.text ClipboardManager is available.
				// Newer versions set a ClipData with the label "copy text".
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("copy text", text);
					clipboard.setPrimaryClip(clip);
				}
			}
		});
	}

	/**
	 * Each call starts a new play session and replaces token. Temp scores stored under the
	 * previous token are no longer reachable through getScore or setScore.
	 */
	public static void startPlay() {
		if (scoreManager == null) {
			throw new RuntimeException("call initialize");
		}
		token = scoreManager.startPlay();
	}

	/**
	 * Reads the temporary score held by the ScoreManager for the current token.
	 */
	public static int getScore() {
		if (token == null) {
			throw new RuntimeException("call startPlay");
		}
		return scoreManager.getTempScore(token);
	}

	/**
	 * Stores the score under the current token, replacing the value getScore would return.
	 */
	public static void setScore(int score) {
		if (token == null) {
			throw new RuntimeException("call startPlay");
		}
		scoreManager.putTempScore(token, score);
	}

	public static boolean isOtherMusicPlaying() {
		// AudioManager.isMusicActive reports whether any music stream is currently playing on the
		// device.
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager.isMusicActive();
	}
}
