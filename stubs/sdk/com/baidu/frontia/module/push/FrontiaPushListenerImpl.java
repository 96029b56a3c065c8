/* Stand-in for Frontia's push listeners and the timed-message record the stand-in push service describes. */
package com.baidu.frontia.module.push;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class FrontiaPushListenerImpl {
	public interface PushMessageListenerImpl {
		void onSuccess(String messageId);
		void onFailure(int errorCode, String reason);
	}

	public interface CommonMessageListenerImpl {
		void onSuccess();
		void onFailure(int errorCode, String reason);
	}

	public interface DescribeMessageListenerImpl {
		void onSuccess(DescribeMessageResult message);
		void onFailure(int errorCode, String reason);
	}

	public interface ListMessageListenerImpl {
		void onSuccess(List<DescribeMessageResult> messages);
		void onFailure(int errorCode, String reason);
	}

	public static class DescribeMessageResult {
		private final String id, userId, channelId;
		private final FrontiaPushUtilImpl.TriggerImpl trigger;
		private final FrontiaPushUtilImpl.MessageContentImpl message;
		private final JSONObject extras = new JSONObject(Collections.singletonMap("create_time", System.currentTimeMillis()));

		DescribeMessageResult(String id, String userId, String channelId, FrontiaPushUtilImpl.TriggerImpl trigger,
				FrontiaPushUtilImpl.MessageContentImpl message) {
			this.id = id;
			this.userId = userId;
			this.channelId = channelId;
			this.trigger = trigger;
			this.message = message;
		}

		public String getId() {
			return id;
		}

		public String getUserId() {
			return userId;
		}

		public String getChannelId() {
			return channelId;
		}

		/** Messages go to all, a user or a channel, never to a tag. */
		public String getTag() {
			return null;
		}

		public FrontiaPushUtilImpl.TriggerImpl getTrigger() {
			return trigger;
		}

		public FrontiaPushUtilImpl.MessageContentImpl getMessage() {
			return message;
		}

		public JSONObject getExtras() {
			return extras;
		}
	}
}
