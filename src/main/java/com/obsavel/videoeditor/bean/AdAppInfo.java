/*
 * Its fields are exposed only through getters, with no setters. AppBannerAdapter uses just
 * getName, showing each app's name in its banner list.
 */
package com.obsavel.videoeditor.bean;

/**
 * An app that an ad network promotes: its package, its store link, the network it came from and
 * the network's tracking links.
 */
public class AdAppInfo {
	private String pkgName;
	private String name;
	private String downUrl;
	private String channel;
	private String impression_glispa;
	private String click_glispa;

	public String getPkgName() {
		return pkgName;
	}

	public String getName() {
		return name;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getChannel() {
		return channel;
	}

	public String getImpression_glispa() {
		return impression_glispa;
	}

	public String getClick_glispa() {
		return click_glispa;
	}
}
