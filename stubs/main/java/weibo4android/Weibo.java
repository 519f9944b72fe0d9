// Stand-in for weibo4android and the Sina Weibo sign-in and posting service (neither can be had):
// the members the game calls. Accounts, tokens and posted statuses are kept here. An account logs
// in unless its password is wrong for an account it knows; a post needs a token it issued.
package weibo4android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";

	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static final Set<String> accessTokens = new HashSet<String>();
	private static final List<String> statuses = new ArrayList<String>();

	private String token = null;

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(newToken(), newToken(), callbackURL);
	}

	public AccessToken getXAuthAccessToken(String user, String password) throws WeiboException {
		synchronized (accounts) {
			String known = accounts.get(user);
			if (known != null && !known.equals(password)) {
				throw new WeiboException("wrong password for " + user);
			}
			accounts.put(user, password);
		}
		return issueAccessToken();
	}

	/** Turns an authorized request token into an access token. */
	public static AccessToken issueAccessToken() {
		AccessToken accessToken = new AccessToken(newToken(), newToken());
		synchronized (accessTokens) {
			accessTokens.add(accessToken.getToken());
		}
		return accessToken;
	}

	public void setToken(String token, String tokenSecret) {
		// The secret is dropped; the real client signs requests with it, while here only the token
		// is checked.
		this.token = token;
	}

	public void updateStatus(String status) throws WeiboException {
		post(status);
	}

	public void uploadStatus(String status, File image) throws WeiboException {
		post(status + " [" + image.getName() + "]");
	}

	private void post(String status) throws WeiboException {
		synchronized (accessTokens) {
			if (token == null || !accessTokens.contains(token)) {
				throw new WeiboException("invalid access token");
			}
		}
		synchronized (statuses) {
			statuses.add(status);
		}
	}

	/** What was posted, oldest first. */
	public static List<String> getStatuses() {
		synchronized (statuses) {
			return new ArrayList<String>(statuses);
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
