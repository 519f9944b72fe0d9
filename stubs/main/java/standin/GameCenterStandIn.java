// Stand-in for the game center service, which can't be had: the game's GameCenterAdapter. It keeps
// each request where a run can read it.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GameCenterWrapper;

public class GameCenterStandIn implements GameCenterWrapper.GameCenterAdapter {
	private static final List<String> requests = new ArrayList<String>();

	private static synchronized void record(String request) {
		requests.add(request);
	}

	public static synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	public void reportScore(int score, String category) {
		record("reportScore " + category + " " + score);
	}

	public void submitAchievement(String achId, double percent) {
		record("submitAchievement " + achId + " " + percent);
	}

	public void showLeaderboard(String category) {
		record("showLeaderboard " + category);
	}

	public void showAchievements() {
		record("showAchievements");
	}

	public void showGameCenterEntrance(boolean bShow) {
		record("showGameCenterEntrance " + bShow);
	}
}
