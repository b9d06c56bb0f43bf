package com.drabedex.android.erge.client;

/**
 * Thrown by ApiRequest.check when a request may not be sent.
 */
public class ApiRuleException extends Exception {
}
