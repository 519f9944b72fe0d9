package org.cocos2dx.FishGame;

public final class BuildConfig {

  public final static boolean DEBUG = true;

}
