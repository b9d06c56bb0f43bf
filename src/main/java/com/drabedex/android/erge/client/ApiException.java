package com.drabedex.android.erge.client;

/**
 * A call to the content server failed, or its body could not be read as the expected answer.
 */
public class ApiException extends Exception {

	public ApiException(Throwable cause) {
		// The message becomes the cause's toString.
		super(cause);
	}
}
