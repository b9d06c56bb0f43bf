package com.drabedex.android.erge.response;

import com.drabedex.android.erge.client.ObjectResponse;

/**
 * The answer to a code request (user/get_code/); the app reads none of its fields.
 */
public class CodeResponse extends ObjectResponse {
}
