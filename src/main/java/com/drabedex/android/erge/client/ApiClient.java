package com.drabedex.android.erge.client;

import android.content.Context;

import com.drabedex.android.erge.net.HttpHelper;
import com.drabedex.android.songsEnglish.proguard.ObjectResponseParser;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The client of the app's content server. Each request's text parameters are POSTed as a form
 * to the server URL followed by the request's path, and the JSON body is read into the
 * request's response class. The app key, secret, context and flag are taken as the callers pass
 * them; the content server asks for none of them.
 */
public class ApiClient implements Client {

	private final String serverUrl;

	public ApiClient(String serverUrl, String appKey, String secret, Context context, boolean flag) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Throws ApiException when the request fails its check, the call fails (no answer, or an
	 * HTTP error such as 404) or the body is not JSON of the response class.
	 */
	@Override
	public <T extends ObjectResponse> T execute(ApiRequest<T> request) throws ApiException {
		try {
			// Runs before any network call. A rule failure is wrapped like the other failures.
			request.check();
			// Joined as plain text, so the slash between URL and path must be in one of them.
			String body = new HttpHelper().post(serverUrl + request.getApiPath(),
					formBody(request.getTextParams()));
			return new ObjectResponseParser<T>(request.getResponseClass()).parse(body);
		} catch (ApiRuleException | IOException | JsonParseException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * "name=value&..." URL-encoded; entries whose value is null are left out.
	 */
	private static String formBody(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Null values are left out completely, where AdHttpClient sends "key=".
			if (param.getValue() == null) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			// Form encoding: a space becomes "+", so "a b" is sent as "a+b".
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
