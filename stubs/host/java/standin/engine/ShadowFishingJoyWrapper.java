// Stand-in for the game's native side of FishingJoyWrapper. On an exit request the engine ends the
// game and calls back into Cocos2dxActivity, as the engine does.
package standin.engine;

import org.cocos2dx.FishGame.FishingJoyWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FishingJoyWrapper.class)
public class ShadowFishingJoyWrapper extends ShadowCocos2dxActivity {
	@Implementation
	protected static void nativeSetBackgroundMusicVolume(float volume) {
		Engine.record("nativeSetBackgroundMusicVolume(" + volume + ")");
	}

	@Implementation
	protected static void nativeExitGame() {
		Engine.record("nativeExitGame()");
		Cocos2dxActivity.terminateProcess();
	}
}
