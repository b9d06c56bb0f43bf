/*
 * Serializable holder of one song record together with its download bookkeeping: ids, name, URLs,
 * progress, pause and wait flags, update time, and status. The states field says which kind of
 * record an object is.
 */
package com.drabedex.android.erge.domain;

import java.io.Serializable;

/**
 * One row of the FileModel table: a song's download (states 0), favourite (1) or play
 * record (2). songAd and bh are list-only values and are not stored.
 */
public class FileModel implements Serializable {

	int fileid;
	String url;
	String name;
	String img;
	String catName;
	int conid;
	int catid;
	/**
	 * progress and the isPaused and isWait flags are plain ints with no range checks here.
	 */
	int progress;
	int isPaused;
	int isWait;
	/**
	 * updateTime and downloadPerSize are kept as text exactly as given; nothing here parses them.
	 */
	String updateTime;
	int status;
	String downloadPerSize;
	/**
	 * states defaults to 0, which marks a download record, so a favourite or play record must set
	 * it explicitly.
	 */
	int states;
	/**
	 * songAd and bh are serialized along with the rest. bh has a setter but no getter, so nothing
	 * outside this class can read it back.
	 */
	int songAd;
	int bh;

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getIsPaused() {
		return isPaused;
	}

	public void setIsPaused(int isPaused) {
		this.isPaused = isPaused;
	}

	public int getIsWait() {
		return isWait;
	}

	public void setIsWait(int isWait) {
		this.isWait = isWait;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDownloadPerSize() {
		return downloadPerSize;
	}

	public void setDownloadPerSize(String downloadPerSize) {
		this.downloadPerSize = downloadPerSize;
	}

	public int getStates() {
		return states;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public int getSongAd() {
		return songAd;
	}

	public void setSongAd(int songAd) {
		this.songAd = songAd;
	}

	public void setBh(int bh) {
		this.bh = bh;
	}
}
