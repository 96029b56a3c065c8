/*
 * Links a downloaded package name to its ad and its install start time.
 */
package com.miravel.ads.sdk.vo;

/**
 * 等待安装完成的应用
 */
public class InstallAppVO {
	public String packageName;
	public CommonAdVO vo;
	public long instTime;
}
