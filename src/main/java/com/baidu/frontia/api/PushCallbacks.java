/*
 * Declares the callback interfaces that PushApi's adapters report into. Each has a success method
 * and an onFailure carrying an error code and a reason. DescribeMessageInfo is a read-only view
 * over one raw message description.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.module.push.FrontiaPushListenerImpl;

import java.util.List;

import org.json.JSONObject;

public interface PushCallbacks {
	
	public interface PushMessageCallback {
		public void onSuccess(String messageId);
		public void onFailure(int errorCode, String reason);
	}
	
	public interface DescribeMessageCallback {
		public void onSuccess(DescribeMessageInfo info);
		public void onFailure(int errorCode, String reason);
	}
	
	public interface ListMessageCallback {
		public void onSuccess(List<DescribeMessageInfo> messages);
		public void onFailure(int errorCode, String reason);
	}
	
	public interface RemoveMessageCallback {
		public void onSuccess();
		public void onFailure(int errorCode, String reason);
	}
		
    /**
     * Getters read straight from the wrapped result. Instances are created only in this package,
     * by PushApi's adapters.
     */
    public static class DescribeMessageInfo {
    	private FrontiaPushListenerImpl.DescribeMessageResult result;
    	DescribeMessageInfo(FrontiaPushListenerImpl.DescribeMessageResult result) {
    		this.result = result;
    	}

    	public String getId() {
    		return result.getId();
    	}
    	
    	public String getUserId() {
    		return result.getUserId();
    	}
    	
    	public String getChannelId() {
    		return result.getChannelId();
    	}
    	
    	public String getTag() {
    		return result.getTag();
    	}
    	
    	/**
    	 * Each call builds a new Trigger or MessageContent wrapper around whatever the result
    	 * returns, so repeated calls give distinct wrapper objects.
    	 */
    	public PushModels.Trigger getTrigger() {
    		return new PushModels.Trigger(result.getTrigger());
    	}
    	
    	public PushModels.MessageContent getMessage() {
    		return new PushModels.MessageContent(result.getMessage());
    	}
    	
    	public JSONObject getExtras() {
    		return result.getExtras();
    	}
    }
}
