/*
 * Serializable response for the hall start-up call that groups four activity entries, a
 * message-count block and an int result code.
 */
package com.zendevo.myplay.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页大厅初始化实体类
 * 
 */
public class HallInitInfo implements Serializable {

	private static final long serialVersionUID = 789533223725802570L;

	/**
	 * 秒杀活动信息
	 */
	public HallInitTypeInfo second;
	/**
	 * 点击次数活动信息
	 */
	public HallInitTypeInfo click;
	/**
	 * 摇一摇活动信息
	 */
	public HallInitTypeInfo shake;
	
	/**
	 * 代办进度活动信息
	 */
	public HallInitTypeInfo agency;

	/**
	 * 消息信息
	 */
	public IMessageCount message;

	/**
	 * 请求的结果码，成功为0
	 */
	public int code;

	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	/**
	 * Prints the second, click and shake entries with code and msg; agency and message are left
	 * out.
	 */
	@Override
	public String toString() {
		return "HallInitInfo [second=" + second + ", click=" + click
				+ ", shake=" + shake + ", code=" + code + ", msg=" + msg + "]";
	}

	public class IMessageCount implements Serializable {

		/**
		 * 私有消息条数
		 */
		@SerializedName("private")
		public int maxOwnMsgId;

		/**
		 * 公共消息条数
		 */
		@SerializedName("public")
		public int maxCommonMsgId;
	}
}
