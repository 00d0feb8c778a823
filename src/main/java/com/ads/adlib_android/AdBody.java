/*
 * Immutable holder of three strings set once in the constructor; the tests pass one with an AdHead
 * to InstallSoftDao.insertOrUpdate to record an ad.
 */
package com.ads.adlib_android;

/**
 * The ad's content that the caller hands in: the app it offers and where to download it.
 */
public final class AdBody {
	private final String pkgName;
	private final String pkgUri;
	private final String downloadUri;

	public AdBody(final String pkgName, final String pkgUri,
			final String downloadUri) {
		this.pkgName = pkgName;
		this.pkgUri = pkgUri;
		this.downloadUri = downloadUri;
	}

	public String getPkgName() {
		return this.pkgName;
	}

	public String getPkgUri() {
		return this.pkgUri;
	}

	public String getDownloadUri() {
		return this.downloadUri;
	}
}
