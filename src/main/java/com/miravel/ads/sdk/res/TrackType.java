/*
 * Event kinds sent as the type parameter of a tracking report.
 */
package com.miravel.ads.sdk.res;

/**
 * 上报的跟踪类型
 */
public enum TrackType {
	CLICK_AD,
	INSTALL_APP,
}
