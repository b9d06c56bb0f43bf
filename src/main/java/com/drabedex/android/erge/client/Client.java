package com.drabedex.android.erge.client;

/**
 * Sends a request to the content server and returns its parsed answer.
 */
public interface Client {

	<T extends ObjectResponse> T execute(ApiRequest<T> request) throws ApiException;
}
