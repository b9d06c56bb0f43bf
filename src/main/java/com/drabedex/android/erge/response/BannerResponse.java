package com.drabedex.android.erge.response;

/**
 * The stored banner JSON: the same shape as the apps answer, {"contents": [categories]}.
 */
public class BannerResponse extends AppResponse {
}
