// Stand-in for the native game and the cocos2d-x engine, which are not here: what the Java side
// hands the game, in order, where a run can read it. The shadows beside it are its native methods.
package standin.engine;

import java.util.ArrayList;
import java.util.List;

public class Engine {
	private static final List<String> calls = new ArrayList<String>();

	static synchronized void record(String call) {
		calls.add(call);
	}

	/** Every call the game received, oldest first, such as "nativeRedeemSuccess(100)". */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
