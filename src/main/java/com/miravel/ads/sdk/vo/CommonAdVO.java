/*
 * A mutable ad record that the parser fills and that is updated along the click, download and
 * install path.
 */
package com.miravel.ads.sdk.vo;

import android.graphics.Bitmap;

import com.miravel.ads.sdk.res.LandingType;
import com.miravel.ads.sdk.res.ResourceType;

/**
 * 广告数据
 */
public class CommonAdVO {
	// 素材: 图片地址或MRAID html
	public String adm;
	/**
	 * Defaults keep type and landing non-null when the parser does not overwrite them.
	 */
	public ResourceType adm_type = ResourceType.UNKOWN;
	// 落地页地址, 点击时带上点击坐标成为tld
	public String ld;
	public LandingType ld_type = LandingType.PAGE;
	/**
	 * When this is empty at download time, the download task fills it from ld.
	 */
	public String tld;
	public String html;
	public String clickEventId;
	public String apkFilePath;
	public Bitmap bmp;
	public long installStartTime;
	public long installEndTime;
	public long activeStartTime;
}
