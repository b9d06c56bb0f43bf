package com.drabedex.android.erge.client;

/**
 * Base of the server's answers; Gson fills each subclass from the JSON body.
 */
public class ObjectResponse {
}
