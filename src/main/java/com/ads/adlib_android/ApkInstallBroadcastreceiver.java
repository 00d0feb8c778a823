/*
 * Looks up each newly added package in the install records and hands the matching row to the DAO's
 * update, ignoring every other broadcast action.
 */
package com.ads.adlib_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ApkDownloadTask after a download: when a package is added and a recent install
 * record names it, the record is marked installed (type 1).
 */
public final class ApkInstallBroadcastreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			return;
		}
		// For a package: URI the scheme-specific part is the bare name, so package:com.example.a
		// gives com.example.a.
		final String packageName = intent.getData().getSchemeSpecificPart();
		AdLog.info("Install", "added " + packageName);
		final InstallSoftDao dao = new InstallSoftDao(context);
		// A package with no record is left alone, so no row is created for it.
		if (dao.existsForPackage(packageName)) {
			dao.updateType2(dao.findByPackage(packageName));
		}
	}
}
