package com.drabedex.android.erge.client;

import java.util.Map;

/**
 * A call to the content server: the path below the server URL, the form parameters it sends and
 * the class its JSON answer is read into.
 */
public interface ApiRequest<T extends ObjectResponse> {

	Class<T> getResponseClass();

	Map<String, String> getTextParams();

	String getApiPath();

	Long getTimestamp();

	/**
	 * Runs before sending. Throwing stops the request.
	 */
	void check() throws ApiRuleException;
}
