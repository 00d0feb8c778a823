/*
 * Immutable holder of one int id, passed with an AdBody when an install is recorded.
 */
package com.ads.adlib_android;

/**
 * The ad's header that the caller hands in: the ad's id.
 */
public final class AdHead {
	private final int adid;

	public AdHead(final int adid) {
		this.adid = adid;
	}

	public int getAdid() {
		return this.adid;
	}
}
