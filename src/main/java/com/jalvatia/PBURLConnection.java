/*
 * Performs a blocking HTTP GET and returns the whole body as one UTF-8 string. Any exception is
 * logged and yields null. That includes a timeout, a malformed URL, or an error status that makes
 * getInputStream throw. The connection is disconnected in finally on every path.
 */
package com.jalvatia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PBURLConnection {
	final String JALVATIA_URL_CONNECTION = "PB URL Connection";

	/**
	 * Returns the body as the server sent it, or null on a network error.
	 */
	public String connectToURL(String url) {
		String httpResponse = null;
		HttpURLConnection connection = null;
		try {
			// Only spaces are escaped; every other character is sent as given.
			String requestURL = url.replaceAll(" ", "%20");
			PBLog.i(JALVATIA_URL_CONNECTION, "baseURL: " + requestURL);
			connection = (HttpURLConnection) new URL(requestURL).openConnection();
			// Waits up to 15 s to connect and 30 s per read; reaching either limit throws and
			// returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numRead;
			while ((numRead = is.read(buf)) > 0) {
				body.write(buf, 0, numRead);
			}
			is.close();
			// The whole body is decoded at once, so a multi-byte character split across two
			// 1024-byte reads stays intact.
			httpResponse = body.toString("UTF-8");
			PBLog.i(JALVATIA_URL_CONNECTION, "--------------------");
			PBLog.i(JALVATIA_URL_CONNECTION, "response size: " + httpResponse.length());
			PBLog.i(JALVATIA_URL_CONNECTION, "response: ");
			PBLog.i(JALVATIA_URL_CONNECTION, "[" + httpResponse + "]");
			PBLog.i(JALVATIA_URL_CONNECTION, "--------------------");
		} catch (Exception e) {
			PBLog.e(JALVATIA_URL_CONNECTION, "Exception: " + e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return httpResponse;
	}

	public String connectToURL(String baseURL, String params) {
		// Plain concatenation, so params must begin with its own separator.
		return connectToURL(baseURL + params);
	}
}
