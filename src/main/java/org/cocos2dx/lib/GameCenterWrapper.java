/*
 * Routes score, achievement and leaderboard calls to a platform-specific GameCenterAdapter,
 * dropping each call unless the native switch is on and an adapter has been set. The adapter is a
 * single static reference, so setAdapter must run before the other calls take effect.
 */
package org.cocos2dx.lib;

public class GameCenterWrapper {
    private static GameCenterAdapter mAdapter = null;
    
    private static void LogD(String msg) {
        Wrapper.LogD("GameCenterWrapper", msg);
    }
    
    public static boolean enabled() {
        boolean ret = nativeEnabled();
        if (!ret) {
            LogD("nativeEnabled return false!");
        }
        return ret;
    }
    
    public static void setAdapter(GameCenterAdapter adapter) {
        LogD("setAdapter");
        // While the switch is off the adapter is not stored and any earlier one is kept; these
        // methods call nativeEnabled directly, so they skip the notice that enabled() logs.
        if (nativeEnabled()) {
            mAdapter = adapter;
        }
    }
    
    public static void reportScore(int score, String category) {
        LogD("reportScore: " + score + " category: "+category);
        if (nativeEnabled() && mAdapter != null) {
            mAdapter.reportScore(score, category);
        }
    }
    
    public static void submitAchievement(String achId, double percent) {
        LogD("submitAchievement: " + achId +"percentComplete: "+ percent);
        if (nativeEnabled() && mAdapter != null) {
            mAdapter.submitAchievement(achId, percent);
        }
    }
    
    public static void showLeaderboard(String category) {
        LogD("showLeaderboard: " + category);
        if (nativeEnabled() && mAdapter != null) {
            mAdapter.showLeaderboard(category);
        }
    }

    public static void showAchievements() {
        LogD("showAchievements");
        if (nativeEnabled() && mAdapter != null) {
            mAdapter.showAchievements();
        }
    }
    
    public static void showGameCenterEntrance(boolean bShow) {
        LogD("showGameCenterEntrance: " + bShow);
        if (nativeEnabled() && mAdapter != null) {
            mAdapter.showGameCenterEntrance(bShow);
        }
    }

    //Native
    private static native boolean nativeEnabled();
    
    /**
     * Implemented outside this class to perform the actual platform calls; every argument is
     * passed through unchanged.
     */
    public interface GameCenterAdapter {
        void reportScore(int score, String category);
        void submitAchievement(String achId, double percent);
        void showLeaderboard(String category);
        void showAchievements();
        void showGameCenterEntrance(boolean bShow);
    }
    
}
