/*
 * Response wrapper with a result code, a message and a list of feedback entries, each keeping its
 * ids and times as strings.
 */
package com.zendevo.myplay.bean;

import java.util.List;

public class FeedbackInfo {
	public int code;
	public String msg;
	public List<FeedBackResult> result;

	public class FeedBackResult {
		public String message_id;
		public String message_content;
		public String status;
		public String reply;
		public String add_time;
		public String update_time;
	}
}
