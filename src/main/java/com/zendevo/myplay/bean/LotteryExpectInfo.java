/*
 * Serializable lottery-period record that also serves as a response. Its static parse turns a JSON
 * array into a list of these records, and each entry can nest further records in receive and
 * detail rows of the LotteryExpectDetail row type.
 */
package com.zendevo.myplay.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @see 彩金期数对象
 * 
 */
public class LotteryExpectInfo implements Serializable {

	private static final long serialVersionUID = -1505109346657510338L;

	public String lotteryType;

	public String lotteryTypeCn;

	public String lotteryNo;
	public String statusCn;
	public String craeteTime;
	public String giftID;
	public String wagerStore;
	public String hits;
	public String isHit;
	public String giftResult;
	public String giftType;
	public String prizeCn;
	public String agency;
	public List<LotteryExpectDetail.ExpectDetail> detail;
	public String giftStatus;
	public List<LotteryExpectInfo> receive;

	public String prize;

	public String update = "Y";

	/**
	 * 请求的结果码，成功为0
	 */
	public String code = "0";

	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	public String title;

	public String desc;

	/**
	 * Returns null for a null or empty response; otherwise it logs the raw text at info level and
	 * lets Gson build the list. Malformed JSON throws from fromJson, and the literal null yields
	 * null.
	 */
	public static List<LotteryExpectInfo> parse(String response) {
		List<LotteryExpectInfo> expectList = null;
		if (!TextUtils.isEmpty(response)) {
			Log.i("cwkresponse", response);
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the element type at runtime; with a raw List,
			// Gson would fill the list with maps instead of LotteryExpectInfo objects.
			Type type = new TypeToken<List<LotteryExpectInfo>>() {
			}.getType();
			expectList = gson.fromJson(response, type);
		}
		return expectList;
	}

	/**
	 * Leaves out giftType, prizeCn, agency, prize, update, title and desc.
	 */
	@Override
	public String toString() {
		return "LotteryExpectInfo [lotteryType=" + lotteryType
				+ ", lotteryTypeCn=" + lotteryTypeCn + ", lotteryNo="
				+ lotteryNo + ", statusCn=" + statusCn + ", craeteTime="
				+ craeteTime + ", giftID=" + giftID + ", wagerStore="
				+ wagerStore + ", hits=" + hits + ", isHit=" + isHit
				+ ", giftResult=" + giftResult + ", detail=" + detail
				+ ", giftStatus=" + giftStatus + ", receive=" + receive
				+ ", code=" + code + ", msg=" + msg + "]";
	}

}
