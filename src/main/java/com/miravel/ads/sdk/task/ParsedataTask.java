/*
 * Turns the ad server's JSON text into a CommonAdVO and prepares MRAID markup for a web view.
 * Malformed JSON, or a value that fails enum conversion outside the inner guard, gives null.
 */
package com.miravel.ads.sdk.task;

import com.miravel.ads.sdk.res.LandingType;
import com.miravel.ads.sdk.res.ResourceType;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.CommonAdVO;

import org.json.JSONObject;

/**
 * 解析广告数据
 */
public class ParsedataTask {

	/**
	 * 解析 {"adm":..., "adm_type":"IMAGE|MRAID", "ld":..., "ld_type":"PAGE|SYS_BROWSER|DOWNLAND",
	 * "clickEventId":...}; 无广告时adm为空, JSON错误返回null
	 */
	public static CommonAdVO parseCommonData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			CommonAdVO vo = new CommonAdVO();
			// A null default keeps an absent field null rather than an empty string.
			vo.adm = obj.optString("adm", null);
			try {
				// An absent or unknown adm_type becomes UNKOWN instead of failing the parse.
				vo.adm_type = ResourceType.valueOf(obj.optString("adm_type"));
			} catch (IllegalArgumentException e) {
				vo.adm_type = ResourceType.UNKOWN;
			}
			vo.ld = obj.optString("ld", null);
			// An absent ld_type defaults to PAGE, but an unknown value throws, and the outer catch
			// then returns null for the whole ad.
			vo.ld_type = LandingType.valueOf(obj.optString("ld_type", LandingType.PAGE.name()));
			vo.clickEventId = obj.optString("clickEventId", null);
			return vo;
		} catch (Exception e) {
			MVLog.e("解析广告数据失败 Error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * MRAID素材须为html; 片段补成完整页面, 不是html返回null
	 */
	public static String checkHtmlData(String adm) {
		// After trimming, the text must start with '<', e.g. "  <div>" passes and "img.png" fails.
		if (adm == null || adm.trim().indexOf('<') != 0) {
			MVLog.e("MRAID素材不是html");
			return null;
		}
		// The check is case-insensitive, so a full "<HTML>" page is returned unchanged.
		if (adm.toLowerCase().contains("<html")) {
			return adm;
		}
		// Fragments are wrapped with a device-width viewport and a zero-margin body.
		return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/></head>"
				+ "<body style=\"margin:0;padding:0\">" + adm + "</body></html>";
	}
}
