package com.drabedex.android.erge.client;

/**
 * Reads a response body into an answer object.
 */
public interface ResponseParser<T> {

	/**
	 * Any failure to read the body is reported as ApiException.
	 */
	T parse(String body) throws ApiException;
}
