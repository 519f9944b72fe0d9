// Stand-in for weibo4android (not served by any registry): the members the game calls.
package weibo4android.http;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String tokenSecret;
	private final String callbackURL;

	public RequestToken(String token, String tokenSecret, String callbackURL) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.callbackURL = callbackURL;
	}

	public String getAuthenticationURL() {
		return "http://api.weibo.cn/oauth/authorize?oauth_token=" + token
				+ "&oauth_callback=" + callbackURL;
	}

	/** The verifier comes with the callback once the user has authorized the token. */
	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		// Any non-empty verifier passes; no server checks it.
		if (oauthVerifier == null || oauthVerifier.length() == 0) {
			throw new WeiboException("no oauth_verifier for " + token);
		}
		return Weibo.issueAccessToken();
	}
}
