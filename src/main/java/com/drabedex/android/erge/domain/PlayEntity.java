package com.drabedex.android.erge.domain;

/**
 * A play record of the old database, read when it is migrated.
 */
public class PlayEntity {

	int conid;
	int catid;
	/**
	 * playtype and states can be set but not read back through this class.
	 */
	int playtype;
	int states;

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

	public void setPlaytype(int playtype) {
		this.playtype = playtype;
	}

	public void setStates(int states) {
		this.states = states;
	}
}
