/*
 * A single process-wide holder, created on the first getInstance call, keeps a lazily built Weibo
 * client and the request and access tokens of the current OAuth exchange. The token accessors read
 * and write the fields without locking.
 */
package org.cocos2dx.ShareKit;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * The Weibo client and the OAuth tokens that the share screens hand on to one another.
 */
public class OAuthConstant {
	private static OAuthConstant instance = null;

	private Weibo weibo = null;
	private RequestToken requestToken = null;
	private AccessToken accessToken = null;

	/**
	 * Synchronized so that two threads making the first call cannot create two holders.
	 */
	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	/**
	 * The first call creates the client; every later call returns that same one.
	 */
	public synchronized Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public String getToken() {
		// Null until an access token has been set.
		return accessToken != null ? accessToken.getToken() : null;
	}

	public String getTokenSecret() {
		return accessToken != null ? accessToken.getTokenSecret() : null;
	}
}
