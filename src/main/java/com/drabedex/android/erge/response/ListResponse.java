package com.drabedex.android.erge.response;

import com.drabedex.android.erge.client.ObjectResponse;
import com.drabedex.android.erge.domain.AgeEntity;

import java.util.List;

/**
 * The catalogue answer (api/lists/&lt;app id&gt;): {"data": [categories, each with its songs in
 * cat_contents]}.
 */
public class ListResponse extends ObjectResponse {

	/**
	 * One entry per category; each category's songs sit in its own cat_contents.
	 */
	List<AgeEntity> data;

	public List<AgeEntity> getData() {
		return data;
	}
}
