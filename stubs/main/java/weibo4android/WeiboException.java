// Stand-in for weibo4android (not served by any registry): the members the game calls.
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
