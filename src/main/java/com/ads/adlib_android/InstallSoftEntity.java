/*
 * Mutable row holder filled through setters. Only package name, ad id and download URI have
 * getters, so pkgUri and time can be set but not read back through this class.
 */
package com.ads.adlib_android;

/**
 * One row of installsofts, as InstallSoftDao reads it.
 */
public final class InstallSoftEntity {
	private String pkgUri;
	private String pkgName;
	private String time;
	private int adid;
	private String downloadUri;

	public void setPkgUri(final String pkgUri) {
		this.pkgUri = pkgUri;
	}

	public String getPkgName() {
		return this.pkgName;
	}

	public void setPkgName(final String pkgName) {
		this.pkgName = pkgName;
	}

	public void setTime(final String time) {
		this.time = time;
	}

	public int getAdid() {
		return this.adid;
	}

	public void setAdid(final int adid) {
		this.adid = adid;
	}

	public String getDownloadUri() {
		return this.downloadUri;
	}

	public void setDownloadUri(final String downloadUri) {
		this.downloadUri = downloadUri;
	}
}
