/* Stand-in for Frontia's MessageListRequest: asks the stand-in push service for all the timed messages it holds. */
package com.baidu.frontia;

public class MessageListRequest {
	public MessageListRequest getImpl() {
		return this;
	}
}
