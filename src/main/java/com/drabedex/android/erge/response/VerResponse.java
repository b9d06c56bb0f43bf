package com.drabedex.android.erge.response;

import com.drabedex.android.erge.client.ObjectResponse;
import com.drabedex.android.erge.domain.ClientVersion;

/**
 * The version answer (api/ver/&lt;app id&gt;): {"data": {client version, list_ver, ad settings}}.
 */
public class VerResponse extends ObjectResponse {

	/**
	 * A single object, not a list: client version, list_ver and ad settings together.
	 */
	ClientVersion data;

	public ClientVersion getData() {
		return data;
	}
}
