/*
 * Tests each entry point of CalrinexForCharisoDX2 under Robolectric. Each test checks the call by
 * the messages logged under the tag "Unity", which unity() and last() read back, and by the
 * bridge's getters and Android shadows for alarms, notifications, clipboard and audio. Before each
 * test, startAndLogIn builds an activity, initializes with client id "charisodx2" and logs in, so
 * every test begins with one asyncAutoLogin message and a logged-in account. useDevice changes the
 * account on the same activity by rewriting its "calrinex" preferences, which is how a test plays
 * two or more players in turn.
 */
package com.calrinex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;

import com.calrinex.CalrinexError;
import com.calrinex.Present;
import com.calrinex.RankingItem;
import com.calrinex.RelatedApp;
import com.calrinex.RelatedItem;
import com.obvirio.charisodx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Each job of the bridge as Unity starts it, through the Calrinex SDK stand-in. Static state
 * outlives a test, so every test makes its own users and names. A new test starts a new device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalrinexForCharisoDX2Test {

	/**
	 * Built anew for each test by startAndLogIn. Its "calrinex" preferences hold the account id
	 * that useDevice rewrites, and its system services back the shadows the tests inspect.
	 */
	private Activity activity;

	@Before
	public void startAndLogIn() {
		// setup() takes the activity through create, start and resume, so it can serve as the
		// context for preferences and system services.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A non-empty client id and secret are needed: serverCallsNeedCredentialsAndALogin shows
		// that an empty secret makes server calls fail with AuthFailed.
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "secret");
		// On a device with no stored id this registers and logs in. On a registered device a
		// second call reports AlreadyRegistered and then logs in anyway, as
		// logsInAndLogsInAgainWhenTheDeviceIsRegistered shows.
		CalrinexForCharisoDX2.asyncAutoLogin();
	}

	/** What Unity received, oldest first. */
	private static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Strips the prefix, so a logged line such as
			// "CalrinexController.RecieveCalrinexMessage: asyncAutoLogin" compares as
			// "asyncAutoLogin". A message without the prefix passes through unchanged.
			messages.add(item.msg.replace("CalrinexController.RecieveCalrinexMessage: ", ""));
		}
		return messages;
	}

	/**
	 * With no logged message, get(-1) throws IndexOutOfBoundsException instead of returning null.
	 */
	private static String last() {
		List<String> messages = unity();
		return messages.get(messages.size() - 1);
	}

	/** Plays the device of the given account (a new one for null), as clearing the app's data does. */
	private void useDevice(String calrinexId) {
		// clear() drops every stored key before the id is written, and commit() writes
		// synchronously, so the login on the next line reads the new value. For null, putString
		// removes the key, so asyncAutoLogin finds no id and registers a fresh account. For an
		// existing id, the device counts as registered and logs in as that account.
		activity.getSharedPreferences("calrinex", Context.MODE_PRIVATE).edit().clear()
				.putString("calrinexId", calrinexId).commit();
		CalrinexForCharisoDX2.asyncAutoLogin();
	}

	/**
	 * Encodes a bitmap of the given width and height 4 as PNG; the quality of 100 does not matter
	 * for the lossless PNG format. The class's NATIVE graphics mode makes Robolectric encode and
	 * decode real pixels, so png(7) decodes back to width 7.
	 */
	private static byte[] png(int width) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The first six characters of a random UUID are hex digits, enough to keep stage and app names
	 * from clashing with those of other tests.
	 */
	private static String unique() {
		return UUID.randomUUID().toString().substring(0, 6);
	}

	@Test
	public void logsInAndLogsInAgainWhenTheDeviceIsRegistered() {
		assertTrue(CalrinexForCharisoDX2.hasInitialized());
		assertEquals(Arrays.asList("asyncAutoLogin"), unity());
		// Kept to show that the repeated login below stays on the same account rather than
		// registering a new one.
		String id = CalrinexForCharisoDX2.getMyCalrinexId();
		assertTrue(CalrinexForCharisoDX2.isLoggedinMember() && CalrinexForCharisoDX2.hasRegistered());

		// The device already holds an id, so this call yields an AlreadyRegistered error followed
		// by a successful login, the last two entries of the list below.
		CalrinexForCharisoDX2.asyncAutoLogin();
		assertEquals(Arrays.asList("asyncAutoLogin", "ERROR_asyncAutoLogin/CalrinexErrorAlreadyRegistered",
				"asyncAutoLogin"), unity());
		assertEquals(id, CalrinexForCharisoDX2.getMyCalrinexId());
	}

	@Test
	public void serverCallsNeedCredentialsAndALogin() {
		// An empty secret makes the next call fail with AuthFailed before any login is checked.
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "");
		CalrinexForCharisoDX2.asyncFetchFriends();
		assertEquals("ERROR_asyncFetchFriends/CalrinexErrorAuthFailed", last());

		// Clearing the preferences drops the stored id. After reinitializing with valid
		// credentials no account is logged in, so the same call now fails with NotRegistered
		// instead.
		activity.getSharedPreferences("calrinex", Context.MODE_PRIVATE).edit().clear().commit();
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "secret");
		assertFalse(CalrinexForCharisoDX2.isLoggedinMember());
		CalrinexForCharisoDX2.asyncFetchFriends();
		assertEquals("ERROR_asyncFetchFriends/CalrinexErrorNotRegistered", last());
	}

	@Test
	public void pushOfAPresentReachesARegisteredDevice() {
		String me = CalrinexForCharisoDX2.getMyCalrinexId();
		// The first account registers its device for push before the switch, so the present that
		// the new account sends to it below produces a push.
		CalrinexForCharisoDX2.asyncRegisterDevice();
		useDevice(null);
		CalrinexForCharisoDX2.asyncSendPresent(me, "coin", "10 coins", "A present for you");

		// The push has arrived by the time asyncSendPresent returns. Its parameters then name the
		// sending account, which is the one now logged in, and the present's category.
		assertTrue(unity().contains("receiveNotification"));
		assertEquals(CalrinexForCharisoDX2.getMyCalrinexId(),
				CalrinexForCharisoDX2.getNotificationParameters().get("sender"));
		assertEquals("coin", CalrinexForCharisoDX2.getNotificationParameters().get("category"));
	}

	@Test
	public void localNotificationIsPostedAtItsDate() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The dash-separated date schedules no alarm, while the slash-separated form used below
		// does.
		CalrinexForCharisoDX2.setLocalNotification("Come back", "2030-01-05 18:30:00");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		CalrinexForCharisoDX2.setLocalNotification("Come back", "2030/01/05 18:30:00");
		CalrinexForCharisoDX2.setLocalNotification("Stamina is full", "2030/01/06 09:00:00");
		// Each call adds its own alarm rather than replacing the previous one.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The 5 January alarm is the next one to fire. Formatting its trigger time gives back the
		// input string, so setLocalNotification and getDateStringFromDate agree on pattern and
		// time zone.
		assertEquals("2030/01/05 18:30:00", CalrinexForCharisoDX2.getDateStringFromDate(
				new java.util.Date(alarms.peekNextScheduledAlarm().getTriggerAtMs())));
		// Firing delivers the alarm's broadcast. Idling the main looper then lets the receiver run
		// and post the notification before it is read.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The title is the app name rather than the message, and the small icon is the app's
		// app_icon drawable.
		assertEquals("CharisoDX2", shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());

		// Afterwards no alarm is left scheduled, including the 6 January one that never fired.
		CalrinexForCharisoDX2.clearLocalNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void twitterIsBoundOnceAndUnbound() {
		CalrinexForCharisoDX2.asyncBindTwitterAccount();
		assertEquals("asyncBindTwitterAccount", last());
		assertTrue(CalrinexForCharisoDX2.hasBindedTwitter() && CalrinexForCharisoDX2.isTwitterSessionActive());
		// A second bind on the same account is refused with AlreadyRegistered, and the binding
		// stays.
		CalrinexForCharisoDX2.asyncBindTwitterAccount();
		assertEquals("ERROR_asyncBindTwitterAccount/CalrinexErrorAlreadyRegistered", last());

		CalrinexForCharisoDX2.asyncUnbindTwitterAccount();
		assertEquals("asyncUnbindTwitterAccount", last());
		assertFalse(CalrinexForCharisoDX2.hasBindedTwitter() || CalrinexForCharisoDX2.isTwitterSessionActive());
		// Unbinding when nothing is bound reports ObjectNotFound rather than succeeding.
		CalrinexForCharisoDX2.asyncUnbindTwitterAccount();
		assertEquals("ERROR_asyncUnbindTwitterAccount/CalrinexErrorObjectNotFound", last());
	}

	@Test
	public void facebookSessionIsRestoredAtStartUntilUnbound() {
		// Before any bind the account has no Facebook id to restore, so activation fails with
		// NotRegistered.
		CalrinexForCharisoDX2.activateFacebookSession();
		assertEquals("ERROR_activateFacebookSession/CalrinexErrorNotRegistered", last());
		CalrinexForCharisoDX2.asyncBindFacebookAccount();
		assertEquals("asyncBindFacebookAccount", last());

		// Reinitializing, as an app start does, makes the bridge activate the bound Facebook
		// session by itself. That is why the last message is activateFacebookSession even though
		// the test never calls it here.
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "secret");
		assertEquals("activateFacebookSession", last());
		assertTrue(CalrinexForCharisoDX2.isFacebookSessionActive());

		CalrinexForCharisoDX2.asyncUnbindFacebookAccount();
		assertEquals("asyncUnbindFacebookAccount", last());
		assertFalse(CalrinexForCharisoDX2.hasBindedFacebook() || CalrinexForCharisoDX2.isFacebookSessionActive());
		// Once the account is unbound, a new start no longer restores the session.
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "secret");
		assertFalse(CalrinexForCharisoDX2.isFacebookSessionActive());
	}

	@Test
	public void inviteCodeMakesFriendsOnce() {
		// The invite code belongs to the logged-in account, so it and the id are read before any
		// switch.
		String code = CalrinexForCharisoDX2.getInviteCode();
		String inviter = CalrinexForCharisoDX2.getMyCalrinexId();
		// Redeeming one's own code is rejected with InvalidAPIParameter and makes no friend.
		CalrinexForCharisoDX2.asyncRegisterInviteCode(code);
		assertEquals("ERROR_asyncRegisterInviteCode/CalrinexErrorInvalidAPIParameter", last());

		useDevice(null);
		// A fresh account redeems the code, which makes it and the inviter friends, as the fetched
		// list below shows.
		CalrinexForCharisoDX2.asyncRegisterInviteCode(code);
		assertEquals("asyncRegisterInviteCode", last());
		CalrinexForCharisoDX2.asyncFetchFriends();
		assertEquals("asyncFetchFriends", last());
		// The new account has no other friend, so the inviter is at index 0.
		assertEquals(inviter, CalrinexForCharisoDX2.getFriendsList().get(0).getCalrinexId());

		// The accounts are already friends, so a repeat of the same code reports AlreadyInvited.
		CalrinexForCharisoDX2.asyncRegisterInviteCode(code);
		assertEquals("ERROR_asyncRegisterInviteCode/CalrinexErrorAlreadyInvited", last());
		CalrinexForCharisoDX2.asyncRegisterInviteCode("no-such-code");
		assertEquals("ERROR_asyncRegisterInviteCode/CalrinexErrorObjectNotFound", last());
	}

	@Test
	public void facebookUsersBecomeFriends() {
		String first = CalrinexForCharisoDX2.getMyCalrinexId();
		// The first account binds Facebook, so it is an account that the second can later be
		// linked to.
		CalrinexForCharisoDX2.asyncBindFacebookAccount();
		useDevice(null);
		// Both graph calls report under the name asyncUpdateGraphDiff. The call fails with
		// NotRegistered while the new account has no Facebook binding.
		CalrinexForCharisoDX2.asyncUpdateGraphDiffWithFacebook();
		assertEquals("ERROR_asyncUpdateGraphDiff/CalrinexErrorNotRegistered", last());

		CalrinexForCharisoDX2.asyncBindFacebookAccount();
		// With both accounts bound to Facebook, the Facebook graph update makes them friends.
		CalrinexForCharisoDX2.asyncUpdateGraphDiffWithFacebook();
		assertEquals("asyncUpdateGraphDiff", last());
		CalrinexForCharisoDX2.asyncUpdateGraphDiff();
		assertEquals("asyncUpdateGraphDiff", last());
		CalrinexForCharisoDX2.asyncFetchFriends();
		assertFalse(CalrinexForCharisoDX2.checkFriendsListEmpty());
		// anyMatch is used rather than get(0), because Facebook-bound accounts left by other tests
		// may also appear in the list.
		assertTrue(CalrinexForCharisoDX2.getFriendsList().stream().anyMatch(f -> f.getCalrinexId().equals(first)));
	}

	/**
	 * instrumentedPackages has Robolectric instrument com.calrinex as well, so that its calls to
	 * System.currentTimeMillis read the clock set through SystemClock.setCurrentTimeMillis. The
	 * week boundaries below depend on that.
	 */
	@Test
	@Config(instrumentedPackages = "com.calrinex")
	public void rankingsKeepEachPlayersBestScorePerWeek() {
		// A fresh stage name keeps scores sent by other tests out of this ranking.
		String stage = unique();
		// 604800000 ms.
		long week = 7L * 24 * 60 * 60 * 1000;
		SystemClock.setCurrentTimeMillis(1893456000000L); // Tuesday 2030/01/01 00:00 UTC
		CalrinexForCharisoDX2.asyncUpdateDisplayName("Ann");
		CalrinexForCharisoDX2.asyncSendScoreWithStage(300, stage, "high");
		useDevice(null);
		CalrinexForCharisoDX2.asyncUpdateDisplayName("Bob");
		CalrinexForCharisoDX2.asyncSendScoreWithStage(500, stage, "high");
		// Bob's later, lower score must not replace his 500, because the ranking keeps each
		// player's best.
		CalrinexForCharisoDX2.asyncSendScoreWithStage(100, stage, "high");

		// Weeks count from the epoch, a Thursday: this one ends on Thursday 2030/01/03.
		String end = CalrinexForCharisoDX2.getDateStringFromDate(new java.util.Date(1893628800000L));
		// Trace: 1893456000000 / 604800000 is 3130 weeks with 432000000 ms (5 days) over. The
		// current week therefore runs from 3130 * 604800000 to 3131 * 604800000 = 1893628800000,
		// the end date above. The success message joins the stage and that end date.
		assertEquals("asyncSendScoreWithStage_" + stage + "_" + end, last());
		List<RankingItem> ranking = CalrinexForCharisoDX2.getRankingCurrentWithStage(stage);
		// Three scores give two entries, Bob's 500 and Ann's 300, ordered by score with ranks
		// counted from 1.
		assertEquals(2, ranking.size());
		assertEquals("Bob", ranking.get(0).getNickname());
		assertEquals(500, ranking.get(0).getScore());
		assertEquals(2, ranking.get(1).getRank());

		// One week later the clock falls in week 3131. The current ranking, built from that week's
		// scores, is empty, and the previous one is the week that holds the scores.
		SystemClock.setCurrentTimeMillis(1893456000000L + week);
		CalrinexForCharisoDX2.asyncFetchRankingCurrentWithStage(stage);
		assertTrue(CalrinexForCharisoDX2.getRankingCurrentWithStage(stage).isEmpty());
		CalrinexForCharisoDX2.asyncFetchRankingPreviousWithStage(stage);
		assertEquals("asyncFetchRankingPreviousWithStage_" + stage, last());
		assertEquals(500, CalrinexForCharisoDX2.getRankingPreviousWithStage(stage).get(0).getScore());
		// The stage ranking covers all time, so it still lists both players, with Ann second.
		CalrinexForCharisoDX2.asyncFetchRankingStage(stage);
		assertEquals("Ann", CalrinexForCharisoDX2.getRankingStage(stage).get(1).getNickname());
	}

	@Test
	public void playSessionKeepsTheLatestScore() {
		CalrinexForCharisoDX2.startPlay();
		CalrinexForCharisoDX2.setScore(42);
		assertEquals(42, CalrinexForCharisoDX2.getScore());
		// Starting a new play resets the score to 0 rather than keeping the 42.
		CalrinexForCharisoDX2.startPlay();
		assertEquals(0, CalrinexForCharisoDX2.getScore());
	}

	@Test
	public void iconOfAnotherUserIsFetched() {
		String first = CalrinexForCharisoDX2.getMyCalrinexId();
		// png(7) is a valid image 7 pixels wide, which the update accepts.
		CalrinexForCharisoDX2.asyncUpdateIcon(png(7));
		assertEquals("asyncUpdateIcon", last());
		useDevice(null);
		String second = CalrinexForCharisoDX2.getMyCalrinexId();

		// The second account fetches the first account's icon. The success message carries the
		// fetched id.
		CalrinexForCharisoDX2.asyncFetchIcon(first);
		assertEquals("asyncFetchIcon_" + first, last());
		byte[] icon = CalrinexForCharisoDX2.getIcon(first);
		assertEquals(7, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
		// The bulk fetch succeeds even though the second account has no icon, and checkIcon then
		// reports false for it.
		CalrinexForCharisoDX2.asyncFetchAllIcons(Arrays.asList(first, second));
		assertEquals("asyncFetchAllIcons", last());
		assertFalse(CalrinexForCharisoDX2.checkIcon(second));
	}

	@Test
	public void iconIsFetchedOnceUntilTheUserUpdatesIt() {
		String me = CalrinexForCharisoDX2.getMyCalrinexId();
		// Three bytes that are not an image are rejected with InvalidAPIParameter, so the account
		// still has no icon.
		CalrinexForCharisoDX2.asyncUpdateIcon(new byte[] {1, 2, 3});
		assertEquals("ERROR_asyncUpdateIcon/CalrinexErrorInvalidAPIParameter", last());
		CalrinexForCharisoDX2.asyncFetchIcon(me);
		// The exact list below shows that the first fetch fails with ObjectNotFound and this
		// repeat sends Unity nothing at all.
		CalrinexForCharisoDX2.asyncFetchIcon(me);
		assertEquals(Arrays.asList("asyncAutoLogin", "ERROR_asyncUpdateIcon/CalrinexErrorInvalidAPIParameter",
				"ERROR_asyncFetchIcon_" + me + "/CalrinexErrorObjectNotFound"), unity());

		CalrinexForCharisoDX2.asyncUpdateIcon(png(3));
		// After a valid icon is set, a fetch for the same id runs again and succeeds.
		CalrinexForCharisoDX2.asyncFetchIcon(me);
		assertEquals("asyncFetchIcon_" + me, last());
		assertTrue(CalrinexForCharisoDX2.checkIcon(me));
	}

	@Test
	public void displayNameIsStoredAndFetched() {
		String me = CalrinexForCharisoDX2.getMyCalrinexId();
		// An empty name is rejected with InvalidAPIParameter.
		CalrinexForCharisoDX2.asyncUpdateDisplayName("");
		assertEquals("ERROR_asyncUpdateDisplayName/CalrinexErrorInvalidAPIParameter", last());
		CalrinexForCharisoDX2.asyncUpdateDisplayName("Carol");
		assertEquals("asyncUpdateDisplayName", last());
		CalrinexForCharisoDX2.asyncFetchDisplayName(me);
		assertEquals("asyncFetchDisplayName_" + me, last());
		// An unknown id fails with ObjectNotFound, and the error name includes the id.
		CalrinexForCharisoDX2.asyncFetchDisplayName("nobody");
		assertEquals("ERROR_asyncFetchDisplayName_nobody/CalrinexErrorObjectNotFound", last());
	}

	@Test
	public void relatedAppListsTheFriendsWhoPlayIt() {
		String me = CalrinexForCharisoDX2.getMyCalrinexId();
		// The code and id are read while the first account is logged in under client id
		// "charisodx2".
		String code = CalrinexForCharisoDX2.getInviteCode();
		String otherApp = "puzzle-" + unique();
		// Switches to a second, uniquely named app. The account made next logs in there and
		// redeems the code, becoming the first account's only friend.
		CalrinexForCharisoDX2.initialize(activity, otherApp, "secret");
		useDevice(null);
		CalrinexForCharisoDX2.asyncRegisterInviteCode(code);

		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "secret");
		// Back in "charisodx2" as the first account.
		useDevice(me);
		CalrinexForCharisoDX2.asyncFetchRelatedItems();
		assertEquals("asyncFetchRelatedItems", last());
		assertFalse(CalrinexForCharisoDX2.checkRelatedItemListEmpty());
		List<RelatedItem> items = CalrinexForCharisoDX2.getRelatedItem();
		// Related apps left by other tests also appear, so every item is checked. The new app
		// counts its one friend and the rest count none. Each item is cast to RelatedApp, so a
		// related item of any other type would fail the test.
		for (int i = 0; i < items.size(); i++) {
			boolean other = ((RelatedApp) items.get(i)).getClientId().equals(otherApp);
			assertEquals(other ? 1 : 0, CalrinexForCharisoDX2.getRelatedItemFriendsSize(i));
		}
	}

	@Test
	public void bannerIsReadFromItsUrl() throws Exception {
		File image = File.createTempFile("banner", ".png");
		Files.write(image.toPath(), png(9));
		// A temporary PNG file whose file: URL is fetched the same way as a web address.
		String url = image.toURI().toString();
		CalrinexForCharisoDX2.asyncFetchBanner(url);
		assertEquals("asyncFetchBanner_" + url, last());
		assertTrue(CalrinexForCharisoDX2.checkBanner(url));
		byte[] banner = CalrinexForCharisoDX2.getBanner(url);
		assertEquals(9, BitmapFactory.decodeByteArray(banner, 0, banner.length).getWidth());

		File text = File.createTempFile("banner", ".txt");
		Files.write(text.toPath(), "not an image".getBytes());
		CalrinexForCharisoDX2.asyncFetchBanner(text.toURI().toString());
		// A readable file that is not an image gives ObjectNotFound, and this error name does not
		// include the URL.
		assertEquals("ERROR_asyncFetchBanner/CalrinexErrorObjectNotFound", last());
		// A file that does not exist fails to open and reaches Unity as a network alert, not as an
		// error.
		CalrinexForCharisoDX2.asyncFetchBanner(text.toURI() + ".missing");
		assertEquals("ALERT/NetworkUnAvailable_asyncFetchBanner", last());
	}

	@Test
	public void presentIsSentFetchedAndReceivedOnce() {
		String me = CalrinexForCharisoDX2.getMyCalrinexId();
		useDevice(null);
		// The second account is the sender and the first is the recipient.
		String sender = CalrinexForCharisoDX2.getMyCalrinexId();
		CalrinexForCharisoDX2.asyncSendPresent(me, "coin", "10 coins", "");
		// The success message joins the category and the recipient's id.
		assertEquals("asyncSendPresent_coin_" + me, last());
		CalrinexForCharisoDX2.asyncSendPresent("nobody", "coin", "10 coins", "");
		assertEquals("ERROR_asyncSendPresent_coin_nobody/CalrinexErrorObjectNotFound", last());

		// Back on the recipient's account to collect the present.
		useDevice(me);
		CalrinexForCharisoDX2.asyncFetchPresents();
		assertEquals("asyncFetchPresents", last());
		Present present = CalrinexForCharisoDX2.getPresentList().get(0);
		// The present keeps its sender, category and message. The empty push text is not part of
		// it.
		assertEquals(sender + "/coin/10 coins",
				present.getFromCalrinexId() + "/" + present.getCategory() + "/" + present.getMessage());
		CalrinexForCharisoDX2.asyncReceivePresent(present.getId());
		assertEquals("asyncReceivePresent_" + present.getId(), last());
		// Receiving removes the present, so a second receive of the same id fails with
		// ObjectNotFound.
		CalrinexForCharisoDX2.asyncReceivePresent(present.getId());
		assertEquals("ERROR_asyncReceivePresent/CalrinexErrorObjectNotFound", last());
		// Refetching shows that the received present is gone from the account's list.
		CalrinexForCharisoDX2.asyncFetchPresents();
		assertTrue(CalrinexForCharisoDX2.checkPresentListEmtpy());
	}

	@Test
	public void userDataIsSavedPerScope() {
		// This fresh account has saved nothing under "save" yet.
		CalrinexForCharisoDX2.asyncRecieveUserData("save");
		assertEquals("ERROR_asyncRecieveUserData/CalrinexErrorObjectNotFound", last());
		CalrinexForCharisoDX2.asyncSendUserData("save", "level=3");
		assertEquals("asyncSendUserData", last());
		CalrinexForCharisoDX2.asyncRecieveUserData("save");
		// The received data is appended to the message name after an underscore.
		assertEquals("asyncRecieveUserData_level=3", last());
	}

	@Test
	public void errorsReachUnityAsErrorsOrAlerts() {
		// Error kinds reach Unity in two shapes. InvalidGameToken becomes
		// ERROR_<call>/CalrinexError<name>. The other three become ALERT messages: AccountBanned
		// drops both call and detail, NetworkUnAvailable keeps the call, and Maintenance keeps the
		// detail.
		CalrinexForCharisoDX2.toast("asyncLogin", CalrinexError.InvalidGameToken, "token");
		CalrinexForCharisoDX2.toast("asyncLogin", CalrinexError.AccountBanned, "banned");
		CalrinexForCharisoDX2.toast("asyncLogin", CalrinexError.NetworkUnAvailable, "offline");
		CalrinexForCharisoDX2.toast("asyncLogin", CalrinexError.Maintenance, "until 10:00");
		// subList(1, 5) skips the login message at index 0 and takes the four toasts in order.
		assertEquals(Arrays.asList("ERROR_asyncLogin/CalrinexErrorInvalidGameToken", "ALERT/AccountBanned",
				"ALERT/NetworkUnAvailable_asyncLogin", "ALERT/Maintenance_until 10:00"),
				unity().subList(1, 5));
	}

	@Test
	public void copiedTextIsOnTheClipboard() {
		CalrinexForCharisoDX2.copyText("invite: abc123");
		// Runs any work queued on the main thread, so the clip is in place before the clipboard is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite: abc123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void otherMusicIsPlayingWhileTheMusicStreamIsActive() {
		assertFalse(CalrinexForCharisoDX2.isOtherMusicPlaying());
		// isOtherMusicPlaying follows the audio manager's music-active flag: false by default,
		// true once the shadow sets it.
		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertTrue(CalrinexForCharisoDX2.isOtherMusicPlaying());
	}
}
