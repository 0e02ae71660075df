package com.calrinex.unity;

import android.app.Activity;

import com.calrinex.RankingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part, and no more: starts the plug-in, logs in, names the player, sends a score and
 * prints the ranking that comes back. The messages that Unity would receive are printed under the
 * tag "Unity". Run it with: mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playUnitysPart() {
		// Set before any call, so every log line, those for Unity included, goes to standard
		// output as it is written.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalrinexForCharisoDX2.initialize(activity, "charisodx2", "example-secret");
		CalrinexForCharisoDX2.asyncAutoLogin();
		CalrinexForCharisoDX2.asyncUpdateDisplayName("Alice");
		CalrinexForCharisoDX2.asyncSendScoreWithStage(1200, "stage1", "high");
		CalrinexForCharisoDX2.asyncFetchRankingCurrentWithStage("stage1");
		// Printed as rank, nickname and score, from the list the fetch above filled.
		for (RankingItem item : CalrinexForCharisoDX2.getRankingCurrentWithStage("stage1")) {
			System.out.println(item.getRank() + ". " + item.getNickname() + " " + item.getScore());
		}
	}
}
