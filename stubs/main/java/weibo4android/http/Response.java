// Stand-in for weibo4android (not served by any registry): the members the game calls.
package weibo4android.http;

import weibo4android.WeiboException;

public class Response {
	private final int statusCode;
	private final String body;

	Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() throws WeiboException {
		return body;
	}

	@Override
	public String toString() {
		return "Response(" + statusCode + ")";
	}
}
