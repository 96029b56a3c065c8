/*
 * Stand-in for Frontia's push module. start binds through the stand-in PushManager with the key given to start or
 * init; tags go to PushManager. A message without a trigger is delivered at once to this device (to all, or when the
 * user and channel are this device's); a message with a trigger is held in memory, to describe, list, replace and
 * remove, and is not delivered.
 */
package com.baidu.frontia.module.push;

import android.content.Context;

import com.baidu.android.pushservice.internal.PushManager;
import com.baidu.frontia.MessageListRequest;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.CommonMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageResult;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.PushMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.MessageContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.TriggerImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FrontiaPushImpl {
	private static final Map<String, DescribeMessageResult> timed = new LinkedHashMap<String, DescribeMessageResult>();
	private static int messages;
	private final Context context;
	private String apiKey;

	public FrontiaPushImpl(Context context) {
		this.context = context;
	}

	public void init(String apiKey) {
		this.apiKey = apiKey;
	}

	public void start() {
		start(apiKey);
	}

	public void start(String apiKey) {
		PushManager.startWork(context, 0, apiKey);
	}

	public void setTags(List<String> tags) {
		PushManager.setTags(context, tags);
	}

	public void deleteTags(List<String> tags) {
		PushManager.delTags(context, tags);
	}

	public void listTags() {
		PushManager.listTags(context);
	}

	/** The stand-in has no location service. */
	public void enableLbs() {
	}

	public void disableLbs() {
	}

	public void pushMessage(MessageContentImpl content, PushMessageListenerImpl listener) {
		pushMessage(null, null, null, content, listener);
	}

	public void pushMessage(TriggerImpl trigger, MessageContentImpl content, PushMessageListenerImpl listener) {
		pushMessage(null, null, trigger, content, listener);
	}

	public void pushMessage(String userId, MessageContentImpl content, PushMessageListenerImpl listener) {
		pushMessage(userId, null, null, content, listener);
	}

	public void pushMessage(String userId, TriggerImpl trigger, MessageContentImpl content, PushMessageListenerImpl listener) {
		pushMessage(userId, null, trigger, content, listener);
	}

	public void pushMessage(String userId, String channelId, MessageContentImpl content, PushMessageListenerImpl listener) {
		pushMessage(userId, channelId, null, content, listener);
	}

	public void pushMessage(String userId, String channelId, TriggerImpl trigger, MessageContentImpl content,
			PushMessageListenerImpl listener) {
		if (!PushManager.reaches(userId, channelId)) {
			listener.onFailure(PushManager.ERROR_NOT_BOUND, "no device for user " + userId + " channel " + channelId);
			return;
		}
		String id = String.valueOf(++messages);
		// A message with a trigger is only stored here and never sent, whereas the real service
		// sends it when its trigger comes due.
		if (trigger != null) {
			timed.put(id, new DescribeMessageResult(id, userId, channelId, trigger, content));
		} else {
			PushManager.deliver(context, content);
		}
		listener.onSuccess(id);
	}

	public void replaceMessage(String messageId, TriggerImpl trigger, MessageContentImpl content, CommonMessageListenerImpl listener) {
		DescribeMessageResult old = timed.get(messageId);
		replaceMessage(old == null ? null : old.getUserId(), old == null ? null : old.getChannelId(), messageId, trigger, content, listener);
	}

	public void replaceMessage(String userId, String messageId, TriggerImpl trigger, MessageContentImpl content,
			CommonMessageListenerImpl listener) {
		replaceMessage(userId, null, messageId, trigger, content, listener);
	}

	public void replaceMessage(String userId, String channelId, String messageId, TriggerImpl trigger, MessageContentImpl content,
			CommonMessageListenerImpl listener) {
		if (!timed.containsKey(messageId)) {
			listener.onFailure(PushManager.ERROR_NO_MESSAGE, "no message " + messageId);
			return;
		}
		timed.put(messageId, new DescribeMessageResult(messageId, userId, channelId, trigger, content));
		listener.onSuccess();
	}

	public void removeMessage(String messageId, CommonMessageListenerImpl listener) {
		if (timed.remove(messageId) == null) {
			listener.onFailure(PushManager.ERROR_NO_MESSAGE, "no message " + messageId);
		} else {
			listener.onSuccess();
		}
	}

	public void describeMessage(String messageId, FrontiaPushListenerImpl.DescribeMessageListenerImpl listener) {
		DescribeMessageResult message = timed.get(messageId);
		if (message == null) {
			listener.onFailure(PushManager.ERROR_NO_MESSAGE, "no message " + messageId);
		} else {
			listener.onSuccess(message);
		}
	}

	public void listMessage(MessageListRequest request, FrontiaPushListenerImpl.ListMessageListenerImpl listener) {
		listener.onSuccess(new ArrayList<DescribeMessageResult>(timed.values()));
	}
}
