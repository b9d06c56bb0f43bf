package com.drabedex.android.erge.response;

import com.drabedex.android.erge.client.ObjectResponse;
import com.drabedex.android.erge.domain.AgeEntity;

import java.util.List;

/**
 * The recommended apps answer (app/api/37/api.new): {"contents": [categories, each with its
 * entries in cat_contents]}.
 */
public class AppResponse extends ObjectResponse {

	/**
	 * One entry per category; each category's items sit in its own cat_contents, not here.
	 */
	List<AgeEntity> contents;

	public List<AgeEntity> getContents() {
		return contents;
	}
}
