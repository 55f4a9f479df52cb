/*
 * Runs on its own thread: it first resolves the advertising id into the requester's shared params,
 * then builds the base request from those same params, adds inst_pkg when a package is known, and
 * calls the report service's install or open method with the request and the track id.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Sends one install log (install true, with the installed package) or open log on its own thread.
 * Failures are only logged.
 */
class InstallLogThread extends Thread {

	final AdRequester parent;

	private Context context = null;
	private boolean install = false;
	private String trackId = null;
	private String packageName = null;

	InstallLogThread(AdRequester p, Context context, boolean install, String trackId, String packageName) {
		super();
		this.parent = p;
		this.context = context;
		this.install = install;
		this.trackId = trackId;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		parent.resolveAdvertisingId(context, parent.params);
		try {
			ValueObject vo = parent.params.buildBaseRequest(context);
			if (packageName != null) {
				vo.set("inst_pkg", packageName);
			}
			parent.invokeService(
				UrlConstants.get(UrlConstants.REPORT_SERVICE),
				UrlConstants.get(install ? UrlConstants.INSTALL_LOG_METHOD : UrlConstants.OPEN_LOG_METHOD),
				new Object[] { vo, trackId }
			);
		} catch (Exception e) {
			Logger.e("ILTR " + e);
		}
	}
}
