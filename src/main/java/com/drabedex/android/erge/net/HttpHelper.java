package com.drabedex.android.erge.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP POST of a form body.
 */
public class HttpHelper {

	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Sends body as application/x-www-form-urlencoded and returns the answer as UTF-8 text. An
	 * HTTP error status (404, 500, ...) or a failed connection throws IOException.
	 */
	public String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15 s to connect and 15 s for each read, not for the whole call.
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream, or that call throws.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// For a status of 400 or above this throws IOException, which is how HTTP errors
			// surface.
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					text.write(buffer, 0, n);
				}
				return text.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, errors included.
			conn.disconnect();
		}
	}
}
