// Stand-in for weibo4android (not served by any registry): the members the game calls.
package weibo4android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import weibo4android.WeiboException;

public class HttpClient {

	public Response get(String url) throws WeiboException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[1024];
				int numRead;
				while ((numRead = is.read(buf)) > 0) {
					body.write(buf, 0, numRead);
				}
				is.close();
			}
			return new Response(status, body.toString("UTF-8"));
		} catch (Exception e) {
			throw new WeiboException(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
