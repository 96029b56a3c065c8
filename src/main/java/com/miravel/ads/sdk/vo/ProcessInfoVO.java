/*
 * Data holder whose getJsonObject copies uid, pid, pn and each pkg entry, in array order, into a
 * new JSON object, returning null on any failure.
 */
package com.miravel.ads.sdk.vo;

import com.miravel.ads.sdk.utils.MVLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运行状态
 * 
 */
public class ProcessInfoVO {
	public int uid;
	public int pid;
	public String pn;
	public String[] pkg;

	/**
	 * 获取json对象，失败时返回null
	 */
	public JSONObject getJsonObject() {
		try {
			JSONObject postObject = new JSONObject();
			postObject.put("uid", this.uid);
			postObject.put("pid", this.pid);
			postObject.put("pn", this.pn);

			// 添加package info
			JSONArray packageArray = new JSONArray();
			// A null pkg throws here; the catch logs it and makes the whole result null.
			for (int i = 0; i < this.pkg.length; i++) {
				packageArray.put(this.pkg[i]);
			}
			postObject.put("pkg", packageArray);
			return postObject;
		} catch (Exception e) {
			MVLog.e("组装JSON对象失败 " + "Error=" + e.getMessage());
			return null;
		}
	}
}
