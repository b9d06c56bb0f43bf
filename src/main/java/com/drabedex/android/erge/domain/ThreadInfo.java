/*
 * Progress record for one download thread: its id and tag, the uri it reads, the span from start
 * to end it covers, and how far it has got. Only finished can change after construction.
 */
package com.drabedex.android.erge.domain;

/**
 * One download thread's slice of a file: the ThreadInfo table's row, keyed by tag and id.
 */
public class ThreadInfo {

	int id;
	String tag;
	String uri;
	long start;
	long end;
	long finished;

	/**
	 * This form leaves start and end at 0; the six-argument constructor builds on it and then sets
	 * both.
	 */
	public ThreadInfo(int id, String tag, String uri, long finished) {
		this.id = id;
		this.tag = tag;
		this.uri = uri;
		this.finished = finished;
	}

	public ThreadInfo(int id, String tag, String uri, long start, long end, long finished) {
		this(id, tag, uri, finished);
		this.start = start;
		this.end = end;
	}

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getUri() {
		return uri;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}
}
