/*
 * Checks DataStat's statistics reporting against GameServers under Robolectric: install and update
 * reports to the STAT host, and per-day session records kept in the sessionsInfo preferences and
 * uploaded. Each test starts from a game launched by Play, and GameServers keeps every request, so
 * a test can count them by op and read their parameters. Time moves only by idling the main
 * looper, which runs any work posted there with a delay without real waiting.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.cocos2dx.FishGame.FishingJoy;
import org.cocos2dx.FishGame.Play;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class DataStatTest {
	private GameServers servers;
	private FishingJoy game;

	@Before
	public void launch() throws Exception {
		servers = Play.servers();
		game = Play.launch();
		Play.settle();
	}

	private SharedPreferences stat() {
		return game.getSharedPreferences("StatPreference", 0);
	}

	/**
	 * Counts STAT /index.php requests whose last op value equals op; a request with no op gives
	 * null there and is not counted.
	 */
	private int reports(String op) {
		int count = 0;
		for (GameServers.Request request : servers.requests(GameServers.STAT, "/index.php")) {
			count += op.equals(request.get("op")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void newUserIsReportedUntilTheServerTakesIt() throws Exception {
		// While refusing, GameServers answers status error, so the install report is sent yet
		// isNewUser must stay true.
		servers.setRefuseReports(true);
		DataStat.checkIsNewUser();
		Play.until(() -> reports("install") == 1);
		Play.settle();
		// Kept from the first attempt: the retry must send and keep this same firstOpenTime.
		String firstOpen = stat().getString("firstOpenTime", null);
		assertTrue(stat().getBoolean("isNewUser", true));

		servers.setRefuseReports(false);
		// Advances the looper clock five minutes so delayed work from the refused attempt runs
		// before the retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		DataStat.checkIsNewUser();
		Play.until(() -> !stat().getBoolean("isNewUser", true));
		assertEquals(firstOpen, stat().getString("firstOpenTime", null));
		// Index 1 is the second stat request, the accepted retry; its timestamp must be the stored
		// firstOpenTime with each %20 turned back into a space.
		GameServers.Request install = servers.requests(GameServers.STAT, "/index.php").get(1);
		assertEquals("YOUR_PUBLISHER_ID", install.get("path"));
		assertEquals(firstOpen.replace("%20", " "), install.get("timestamp"));

		// With isNewUser now false a further call sends nothing, so the count stays at the two
		// sent so far.
		DataStat.checkIsNewUser();
		Play.settle();
		assertEquals(2, reports("install"));
	}

	@Test
	public void updateIsReportedOnceTheVersionCodeRises() throws Exception {
		// On a first run the installed version code, 1 here, is stored and no update is reported.
		DataStat.checkIsUpdated();
		assertEquals(1, stat().getInt("VersionCode", -1));
		Play.settle();
		assertEquals(0, reports("update"));

		// Lowering the stored code to 0 makes the installed 1 newer, so one update report carrying
		// versioncode 1 is expected.
		stat().edit().putInt("VersionCode", 0).commit();
		DataStat.checkIsUpdated();
		Play.until(() -> stat().getInt("VersionCode", -1) == 1);
		assertEquals(1, reports("update"));
		assertEquals("1", servers.requests(GameServers.STAT, "/index.php").get(1).get("versioncode"));
	}

	@Test
	public void sessionsAreKeptPerDayAndUploaded() throws Exception {
		SharedPreferences sessions = game.getSharedPreferences("sessionsInfo", 0);
		// Two refreshes 42 looper seconds apart around statSessionData give one day entry shaped
		// hh:mm:ss&2&42: the first 8 characters are sent as ostime after the day key, 2 as snum
		// and 42 as stime.
		DataStat.refreshSessionData();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
		DataStat.statSessionData();
		DataStat.refreshSessionData();
		Map<String, ?> days = sessions.getAll();
		assertEquals(1, days.size());
		String day = days.keySet().iterator().next();
		String value = (String) days.get(day);
		assertTrue(value, value.matches("\\d\\d:\\d\\d:\\d\\d&2&42"));

		DataStat.uploadSessionData();
		Play.until(() -> servers.sessionDays().size() == 1);
		JSONObject sent = servers.sessionDays().get(0);
		assertEquals(day + " " + value.substring(0, 8), sent.getString("ostime"));
		assertEquals(42, sent.getInt("stime"));
		assertEquals(2, sent.getInt("snum"));
		// After upload the day is reset to one session of zero seconds rather than removed, so one
		// key remains.
		Play.until(() -> sessions.getString(day, "").endsWith("&1&0"));
		assertEquals(1, sessions.getAll().size());
	}
}
