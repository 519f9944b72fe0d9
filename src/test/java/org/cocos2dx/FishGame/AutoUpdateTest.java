/*
 * Tests the update check the game runs at launch and the download and install flow after it.
 * launchWithRelease has the stat server offer an APK for a publisher and version, launches, and
 * waits for the check request. Accepting the dialog enqueues a DownloadManager request.
 * downloadCompletes marks it successful, writes the file the game expects under public Downloads,
 * and sends the broadcast. Other tests cover a finished download after the game is gone,
 * cancelling by notification click or by quitting, releases that must not be offered, and the
 * direct downloadApk path.
 */
package org.cocos2dx.FishGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.Wrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	/**
	 * The same bytes are served by the server and written by downloadCompletes, so file contents
	 * can be compared.
	 */
	private static final byte[] APK = "new release".getBytes();
	private GameServers servers;

	@Before
	public void setUp() throws Exception {
		servers = Play.servers();
		// Robolectric numbers downloads from 0, where a device starts at 1 and the game takes 0 for none.
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Removing the request right away leaves the queue empty, so enqueued and getRequestCount
		// see only the game's download.
		manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/"))));
	}

	private FishingJoy launchWithRelease(String publisher, String version) throws Exception {
		servers.offerRelease(publisher, version, APK);
		FishingJoy game = Play.launch();
		// Waits for the check request, then settles so the reply's dialog has been shown.
		Play.until(() -> !servers.requests(GameServers.STAT, "/index.php").isEmpty());
		Play.settle();
		return game;
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static ShadowDownloadManager downloads(Context context) {
		return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static DownloadManager.Request enqueued(Context context) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query());
		cursor.moveToFirst();
		// Assumes exactly one queued download and maps its id back to the shadow request.
		return shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
	}

	/** Accepts the new version on offer, which enqueues its download. */
	private void acceptNewVersion(FishingJoy game) throws Exception {
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.strNewVersionMessage), title(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work before the download count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, downloads(game).getRequestCount());
	}

	private static void downloadCompletes(Context context, DownloadManager.Request request, String action) throws Exception {
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FishingJoy.apk");
		Files.write(apk.toPath(), APK);
		// Sent to this package explicitly so the game's receiver gets it.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
		Play.settle();
	}

	@Test
	public void newerReleaseIsDownloadedAndInstalled() throws Exception {
		FishingJoy game = launchWithRelease("YOUR_PUBLISHER_ID", "2.0");
		GameServers.Request check = servers.requests(GameServers.STAT, "/index.php").get(0);
		assertEquals("checkupdate", check.get("op"));
		assertEquals("1.0", check.get("version"));
		// The game reports its own version name 1.0 and version code 1, and the server's 2.0
		// becomes the offered version.
		assertEquals("1", check.get("versioncode"));
		assertEquals("2.0", AutoUpdater.getVersionName());

		acceptNewVersion(game);
		DownloadManager.Request request = enqueued(game);
		assertEquals(Uri.parse("http://stat.analytics.example/release/FishingJoy.apk"), shadowOf(request).getUri());
		assertEquals("FishingJoy.apk", shadowOf(request).getDestination().getLastPathSegment());
		// The toast confirms the download was started.
		assertEquals(game.getString(R.string.strPostDownloadMessage), ShadowToast.getTextOfLatestToast());

		downloadCompletes(game, request, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		AlertDialog install = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.strPreInstallMessage), title(install));
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the install starts a package-archive VIEW intent for the downloaded file.
		Intent installer = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("FishingJoy.apk", installer.getData().getLastPathSegment());
	}

	@Test
	public void downloadCompletedWithTheGameGoneOffersTheInstall() throws Exception {
		FishingJoy game = launchWithRelease("YOUR_PUBLISHER_ID", "2.0");
		acceptNewVersion(game);
		DownloadManager.Request request = enqueued(game);
		// Clears the activity and view, as happens when the game is gone.
		Wrapper.initialized(null, null, "");

		downloadCompletes(game, request, DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no activity to show a dialog, the install is offered through a notification under
		// the game's fixed id.
		assertNotNull(shadowOf(notifications).getNotification(31415926));
	}

	@Test
	public void notificationClickOrQuittingCancelsTheDownload() throws Exception {
		FishingJoy game = launchWithRelease("YOUR_PUBLISHER_ID", "2.0");
		acceptNewVersion(game);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(game.getPackageName()));
		Play.settle();
		// A notification click removes the queued download.
		assertEquals(0, downloads(game).getRequestCount());

		FishingJoy again = launchWithRelease("YOUR_PUBLISHER_ID", "2.0");
		acceptNewVersion(again);
		FishingJoyWrapper.queryExitGame();
		// Quitting the game also removes the queued download.
		assertEquals(0, downloads(again).getRequestCount());
	}

	@Test
	public void otherPublisherOrOlderReleaseShowsNothing() throws Exception {
		launchWithRelease("OTHER_PUBLISHER", "2.0");
		// A release for another publisher is not offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launchWithRelease("YOUR_PUBLISHER_ID", "1.0");
		// A release with the same version as the installed one is not offered either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void oldDevicePathWritesTheApkOrReportsItsFailure() throws Exception {
		FishingJoy game = launchWithRelease("YOUR_PUBLISHER_ID", "2.0");
		// Resetting ensures the dialog awaited next comes from this download.
		ShadowAlertDialog.reset();
		File apk = new File(game.getCacheDir(), "FishingJoy.apk");
		AutoUpdater.downloadApk(apk);
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The direct path writes the served bytes to the given file, then offers the install.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals(game.getString(R.string.strPreInstallMessage), title((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));

		ShadowAlertDialog.reset();
		// The parent directory does not exist, so writing fails.
		AutoUpdater.downloadApk(new File(game.getCacheDir(), "missing/FishingJoy.apk"));
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.strUpdateFailedMessage), title(failed));
		// The failure dialog shows the error code the updater returned as its message.
		assertEquals("return error code:4", shadowOf(failed).getMessage().toString());
	}
}
