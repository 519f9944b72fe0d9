// Starts the game in its host: Robolectric runs the launcher activity as Android starts it, with the
// engine's stand-in (standin.engine) and the servers' stand-in (standin.server) up, lets it run for
// host.seconds (5 unless set) after the game's start-up statistics calls, prints what the servers and the
// game received, then quits the game.
//   mvn test -Dtest=GameHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.seconds=30]
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.cocos2dx.FishGame.FishingJoyWrapper;
import org.cocos2dx.lib.DataStat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.engine.Engine;
import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void run() throws Exception {
		GameServers servers = GameServers.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity game = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + game.getClass().getName());
		DataStat.checkIsNewUser();
		DataStat.checkIsUpdated();
		DataStat.uploadSessionData();
		DataStat.refreshSessionData();

		long end = System.currentTimeMillis() + Long.getLong("host.seconds", 5) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		for (GameServers.Request request : servers.requests()) {
			System.out.println("Server " + request.host + request.path + " " + request.params.keySet());
		}
		System.out.println("The game received: " + Engine.calls());
		FishingJoyWrapper.queryExitGame();
		System.out.println("Quit: " + game.isFinishing());
	}
}
