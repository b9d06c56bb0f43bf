/*
 * Serializable holder of one song: its ids, category name, title and intro, two picture strings,
 * two play strings, and a star value. Every field has a getter and a setter.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

/**
 * One song of a category; the columns of the SongEntity table and the keys of the list answer.
 */
public class SongEntity implements Serializable {

	/**
	 * states, conid and catid are ints that stay 0 whenever they are never set.
	 */
	int states;
	String catName;
	int conid;
	int catid;
	String title;
	String intro;
	/**
	 * pic_s and pic_b, like playurl and playurl_h, are independent strings. This class does no
	 * fallback when one of them is null.
	 */
	String pic_s;
	String pic_b;
	String playurl;
	String playurl_h;
	/**
	 * star is kept as text, not as a number.
	 */
	String star;

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getConid() {
		return conid;
	}

	public void setConid(int conid) {
		this.conid = conid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic_s() {
		return pic_s;
	}

	public void setPic_s(String pic_s) {
		this.pic_s = pic_s;
	}

	public String getPic_b() {
		return pic_b;
	}

	public void setPic_b(String pic_b) {
		this.pic_b = pic_b;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public String getPlayurl_h() {
		return playurl_h;
	}

	public void setPlayurl_h(String playurl_h) {
		this.playurl_h = playurl_h;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}
