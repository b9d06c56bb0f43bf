/*
 * Plain holder of the app's version answer. The field names are the answer's keys, and every
 * value, numbers and times included, is kept as a string. Reading the object back is done through
 * getters; only some fields also have setters.
 */
package com.drabedex.android.erge.domain;

/**
 * The app's version answer: the stored columns of the ClientVersion table, plus the
 * catalogue version and the ad settings that only travel in the JSON.
 */
public class ClientVersion {

	String softname;
	String android_version;
	String android_downurl;
	String app_url;
	String pc_version;
	String pc_downurl;
	String ios_version;
	String ios_downurl;
	/**
	 * From list_ver through ads_kaiping_end_time there are getters only. Code outside this package
	 * can read these values but has no way to set them.
	 */
	String list_ver;
	String introduction;
	String notes;
	/**
	 * Numeric settings such as ads_interval stay as text here, so the caller must convert them.
	 * StringUtils.toInt, for example, throws on blank or unparsable text.
	 */
	String ads_interval;
	String ads_baidu;
	String ads_kaiping;
	String ads_kaiping_link;
	/**
	 * The start and end times are raw strings; this class neither parses nor compares them.
	 */
	String ads_kaiping_start_time;
	String ads_kaiping_end_time;
	/**
	 * ads_qq and ads_1 to ads_3 have setters, unlike the other ad fields, so code anywhere can
	 * overwrite them after the answer is read.
	 */
	String ads_qq;
	String ads_1;
	String ads_2;
	String ads_3;

	public String getSoftname() {
		return softname;
	}

	public void setSoftname(String softname) {
		this.softname = softname;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	public String getAndroid_downurl() {
		return android_downurl;
	}

	public void setAndroid_downurl(String android_downurl) {
		this.android_downurl = android_downurl;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public String getPc_version() {
		return pc_version;
	}

	public void setPc_version(String pc_version) {
		this.pc_version = pc_version;
	}

	public String getPc_downurl() {
		return pc_downurl;
	}

	public void setPc_downurl(String pc_downurl) {
		this.pc_downurl = pc_downurl;
	}

	public String getIos_version() {
		return ios_version;
	}

	public void setIos_version(String ios_version) {
		this.ios_version = ios_version;
	}

	public String getIos_downurl() {
		return ios_downurl;
	}

	public void setIos_downurl(String ios_downurl) {
		this.ios_downurl = ios_downurl;
	}

	public String getList_ver() {
		return list_ver;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getNotes() {
		return notes;
	}

	public String getAds_interval() {
		return ads_interval;
	}

	public String getAds_baidu() {
		return ads_baidu;
	}

	public String getAds_kaiping() {
		return ads_kaiping;
	}

	public String getAds_kaiping_link() {
		return ads_kaiping_link;
	}

	public String getAds_kaiping_start_time() {
		return ads_kaiping_start_time;
	}

	public String getAds_kaiping_end_time() {
		return ads_kaiping_end_time;
	}

	public String getAds_qq() {
		return ads_qq;
	}

	public void setAds_qq(String ads_qq) {
		this.ads_qq = ads_qq;
	}

	public String getAds_1() {
		return ads_1;
	}

	public void setAds_1(String ads_1) {
		this.ads_1 = ads_1;
	}

	public String getAds_2() {
		return ads_2;
	}

	public void setAds_2(String ads_2) {
		this.ads_2 = ads_2;
	}

	public String getAds_3() {
		return ads_3;
	}

	public void setAds_3(String ads_3) {
		this.ads_3 = ads_3;
	}
}
