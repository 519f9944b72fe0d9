// Stand-in for the game's native side of AdsController: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.AdsController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdsController.class)
public class ShadowAdsController {
	@Implementation
	protected static boolean nativeIsSupportAds() {
		return true;
	}

	@Implementation
	protected static void nativeSetAdsConfig(int nInterval, int nDuration) {
		Engine.record("nativeSetAdsConfig(" + nInterval + "," + nDuration + ")");
	}

	@Implementation
	protected static void nativeAdViewWillShow() {
		Engine.record("nativeAdViewWillShow()");
	}

	@Implementation
	protected static void nativeAdViewWillHide() {
		Engine.record("nativeAdViewWillHide()");
	}
}
