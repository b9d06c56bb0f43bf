/*
 * Serializable record of one storage volume offered for downloads: its title, its size as a number
 * and as text, its free space as text, two paths, and a state. Being Serializable, it can be put
 * into a Bundle or an Intent extra.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

/**
 * One storage volume that downloads can be saved on; state 0 marks the chosen one.
 */
public class DownSave implements Serializable {

	String title;
	/**
	 * totallong is the size as a number and total is its text form; nothing keeps the two in step,
	 * so set both.
	 */
	long totallong;
	String total;
	String surplus;
	String path;
	String sdcardpath;
	/**
	 * A new DownSave starts with state 0, which marks the chosen volume. Set a different state
	 * explicitly on every other volume.
	 */
	int state;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTotallong() {
		return totallong;
	}

	public void setTotallong(long totallong) {
		this.totallong = totallong;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	public void setSdcardpath(String sdcardpath) {
		this.sdcardpath = sdcardpath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
