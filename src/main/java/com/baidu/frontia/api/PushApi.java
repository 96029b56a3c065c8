/*
 * Exposes the push service as one lazily created instance. Each message operation wraps the
 * caller's callback in a small adapter and hands the adapter's listener to FrontiaPushImpl, so
 * results come back through the adapter as the public PushCallbacks types. Tag, location and start
 * calls go straight to the same FrontiaPushImpl. Stop, resume, debug mode, the enabled check and
 * notification builders call PushManager or PushSettings with the Context kept from construction.
 * Both that Context and the impl come from whichever non-null Context first reaches getInstance.
 */
package com.baidu.frontia.api;

import android.content.Context;

import com.baidu.android.pushservice.internal.PushManager;
import com.baidu.android.pushservice.internal.PushSettings;
import com.baidu.frontia.MessageListRequest;
import com.baidu.frontia.base.stat.StatUtils;
import com.baidu.frontia.lifecycle.Initializable;
import com.baidu.frontia.module.push.FrontiaPushImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class PushApi implements Initializable {


    /**
     * Volatile, so the unlocked check in getInstance sees a fully constructed instance.
     */
    private static volatile PushApi     instance = null;
    private FrontiaPushImpl impl;
    /**
     * Context from the first getInstance call; every static PushManager and PushSettings call
     * below uses it.
     */
    private Context context;

    private PushApi(Context context) {
    	this.context = context;
        impl = new FrontiaPushImpl(context);
    }

    /**
     * Returns null for a null context. Otherwise it builds the instance once under the class lock
     * and returns it, ignoring the context on later calls.
     */
    public static PushApi getInstance(Context context) {
    	if(context == null) {
    		return null;
    	}
        if (instance == null) {
            synchronized (PushApi.class) {
                if (instance == null) {
                    instance = new PushApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private access to the shared implementation for other classes in this package.
     */
    FrontiaPushImpl getImpl() {
    	return impl;
    }
    
    /**
     * Bridges a PushMessageCallback to the listener type FrontiaPushImpl expects. Each pushMessage
     * call makes its own adapter, so each request reports to its own callback.
     */
    class PushMessageAdapter {
    	/**
    	 * Each outcome is forwarded only if a callback was supplied, so passing null for the
    	 * callback simply drops the result.
    	 */
    	FrontiaPushListenerImpl.PushMessageListenerImpl listener = new FrontiaPushListenerImpl.PushMessageListenerImpl() {
			
			@Override
			public void onFailure(int errorCode, String reason) {
				if(PushMessageAdapter.this.callback != null) {
					PushMessageAdapter.this.callback.onFailure(errorCode, reason);
				}				
			}
			
			@Override
			public void onSuccess(String messageId) {
				if(PushMessageAdapter.this.callback != null) {
					PushMessageAdapter.this.callback.onSuccess(messageId);
				}				
			}
		};
		private PushCallbacks.PushMessageCallback callback;
		
		PushMessageAdapter(PushCallbacks.PushMessageCallback callback) {
			this.callback = callback;
		}
		
		FrontiaPushListenerImpl.PushMessageListenerImpl getListener() {
			return listener;
		}
    }
    
    /**
     * Used only by describeMessage. On success it wraps the raw result in a DescribeMessageInfo
     * before handing it to the callback.
     */
    class DescribeMessageAdapter {
    	FrontiaPushListenerImpl.DescribeMessageListenerImpl listener = new FrontiaPushListenerImpl.DescribeMessageListenerImpl() {

			@Override
			public void onFailure(int errorCode, String reason) {
				if(DescribeMessageAdapter.this.callback != null) {
					DescribeMessageAdapter.this.callback.onFailure(errorCode, reason);
				}
				
			}

			@Override
			public void onSuccess(
					FrontiaPushListenerImpl.DescribeMessageResult messageDes) {
				if(DescribeMessageAdapter.this.callback != null) {
					DescribeMessageAdapter.this.callback.onSuccess(new PushCallbacks.DescribeMessageInfo(messageDes));
				}
				
			}
			
		};
		
		private PushCallbacks.DescribeMessageCallback callback;
		
		DescribeMessageAdapter(PushCallbacks.DescribeMessageCallback callback)
		{
			this.callback = callback;
		}
		
		FrontiaPushListenerImpl.DescribeMessageListenerImpl getListener() {
			return listener;
		}
    }
    
    /**
     * Shared by removeMessage and every replaceMessage overload, all of which report success with
     * no value. This is why replaceMessage callers pass a RemoveMessageCallback.
     */
    class CommonMessageAdapter {
    	FrontiaPushListenerImpl.CommonMessageListenerImpl listener = new FrontiaPushListenerImpl.CommonMessageListenerImpl() {

			@Override
			public void onFailure(int errorCode, String reason) {
				if(CommonMessageAdapter.this.callback != null) {
					CommonMessageAdapter.this.callback.onFailure(errorCode, reason);
				}
				
			}

			@Override
			public void onSuccess() {
				if(CommonMessageAdapter.this.callback != null) {
					CommonMessageAdapter.this.callback.onSuccess();
				}
				
			}
			
		};
		
		private PushCallbacks.RemoveMessageCallback callback;
		
		CommonMessageAdapter(PushCallbacks.RemoveMessageCallback callback)
		{
			this.callback = callback;
		}
		
		FrontiaPushListenerImpl.CommonMessageListenerImpl getListener() {
			return listener;
		}
    }
    
    /**
     * Used by listMessage; converts the result list element by element into DescribeMessageInfo
     * wrappers.
     */
    class ListMessageAdapter {
    	FrontiaPushListenerImpl.ListMessageListenerImpl listener = new FrontiaPushListenerImpl.ListMessageListenerImpl() {
			
			@Override
			public void onFailure(int errorCode, String reason) {
				if(ListMessageAdapter.this.callback != null) {
					ListMessageAdapter.this.callback.onFailure(errorCode, reason);
				}
				
			}

			@Override
			public void onSuccess(
					List<FrontiaPushListenerImpl.DescribeMessageResult> messageDes) {
				// The conversion runs only when a callback exists; an empty result list gives an
				// empty list to onSuccess.
				if(ListMessageAdapter.this.callback != null) {
					List<PushCallbacks.DescribeMessageInfo> infoList = new ArrayList<PushCallbacks.DescribeMessageInfo>();
					// Index order is kept, so the callback sees messages in the order the listener
					// received them.
					for(int i = 0; i < messageDes.size(); i++) {
						infoList.add(new PushCallbacks.DescribeMessageInfo(messageDes.get(i)));
					}
					ListMessageAdapter.this.callback.onSuccess(infoList);
				}
				
			}
		};
		
		private PushCallbacks.ListMessageCallback callback;
		
		ListMessageAdapter(PushCallbacks.ListMessageCallback callback) 
		{
			this.callback = callback;
		}
		
		FrontiaPushListenerImpl.ListMessageListenerImpl getListener() {
			return listener;
		}
    }
    
    /**
     * A null builder is ignored without error. Otherwise the wrapped PushNotificationBuilder is
     * registered with PushManager under the given id.
     */
    public void setNotificationBuilder(int id, PushModels.NotificationBuilder builder) {
    	if(builder != null) {
    		PushManager.setNotificationBuilder(context, id, builder.getBuilder());
    	}
    }
    
    /**
     * content must be non-null because its impl is read before the call. The same holds for
     * trigger in every overload that takes one.
     */
    public void pushMessage(PushModels.MessageContent content, PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(content.getImpl(), adapter.getListener());
    }

    /**
     * Same as the content-only overload, but it also passes the trigger's impl.
     */
    public void pushMessage(PushModels.Trigger trigger, PushModels.MessageContent content, 
    		PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(trigger.getImpl(), content.getImpl(), adapter.getListener());
    }

    /**
     * request must be non-null; results arrive through a ListMessageAdapter as DescribeMessageInfo
     * objects.
     */
    public void listMessage(MessageListRequest request, PushCallbacks.ListMessageCallback callback) {
    	ListMessageAdapter adapter = new ListMessageAdapter(callback);
    	impl.listMessage(request.getImpl(), adapter.getListener());
    }

    /**
     * 启动接口
     * 
     */
    public void start(String timeout) {
    	// Passes the timeout string through unchanged; the no-argument overload below calls
    	// impl.start() without one.
    	impl.start(timeout);
    }
    
    /**
     * 启动接口
     * 
     */
    public void start() {
    	impl.start();
    }

    public void removeMessage(String messageId, PushCallbacks.RemoveMessageCallback callback) {
    	CommonMessageAdapter adapter = new CommonMessageAdapter(callback);
    	impl.removeMessage(messageId, adapter.getListener()); 
    }
    
    /**
     * Looks up one message by id; success yields a DescribeMessageInfo built from the raw result.
     */
    public void describeMessage(String messageId, PushCallbacks.DescribeMessageCallback callback) {
    	DescribeMessageAdapter adapter = new DescribeMessageAdapter(callback);
    	impl.describeMessage(messageId, adapter.getListener());
    }
    
    /**
     * The pushMessage overloads differ only in which of userId, channelId and trigger they pass.
     * Each builds a fresh PushMessageAdapter and forwards its arguments in the same order to the
     * matching impl method.
     */
    public void pushMessage(String userId, PushModels.MessageContent content, PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(userId, content.getImpl(), adapter.getListener());
    }
    
    /**
     * The replaceMessage overloads take messageId plus, optionally, userId and channelId. Trigger
     * and content must both be non-null because their impls are read.
     */
    public void replaceMessage(String messageId, PushModels.Trigger trigger, PushModels.MessageContent content, 
    		PushCallbacks.RemoveMessageCallback callback) {
    	CommonMessageAdapter adapter = new CommonMessageAdapter(callback);
    	impl.replaceMessage(messageId, trigger.getImpl(), content.getImpl(), adapter.getListener());    	
    }
    
    public void pushMessage(String userId, PushModels.Trigger trigger, PushModels.MessageContent content, 
    		PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(userId, trigger.getImpl(), content.getImpl(), adapter.getListener());    	
    }
    
    public void pushMessage(String userId, String channelId, PushModels.MessageContent content, 
    		PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(userId, channelId, content.getImpl(), adapter.getListener());    	     
    }
    
    public void replaceMessage(String userId, String messageId, PushModels.Trigger trigger, 
    		PushModels.MessageContent content, PushCallbacks.RemoveMessageCallback callback) {
    	CommonMessageAdapter adapter = new CommonMessageAdapter(callback);
    	impl.replaceMessage(userId, messageId, trigger.getImpl(), content.getImpl(), adapter.getListener());    	    	
    }
 
    public void pushMessage(String userId, String channelId, PushModels.Trigger trigger, PushModels.MessageContent content, 
    		PushCallbacks.PushMessageCallback callback) {
    	PushMessageAdapter adapter = new PushMessageAdapter(callback);
    	impl.pushMessage(userId, channelId, trigger.getImpl(), content.getImpl(), adapter.getListener());    	
    }
    
    public void replaceMessage(String userId, String channelId, String messageId, PushModels.Trigger trigger, PushModels.MessageContent content,
            PushCallbacks.RemoveMessageCallback callback) {
    	CommonMessageAdapter adapter = new CommonMessageAdapter(callback);
    	impl.replaceMessage(userId, channelId, messageId, trigger.getImpl(), content.getImpl(), adapter.getListener());    	    	
    }

    /**
     * 设置标签
     * 
     */
    public void setTags(List<String> tags) {
    	impl.setTags(tags);
    }
    
    /**
     * Debug mode is set through PushSettings with the stored context rather than through impl.
     */
    public void enableDebugMode(boolean status) {
    	PushSettings.enableDebugMode(context, status);
    }

    /**
     * 删除标签
     * 
     */
    public void deleteTags(List<String> tags) {
    	impl.deleteTags(tags);
    }

    /**
     * 列出所有标签
     * 
     */
    public void listTags() {
    	impl.listTags();
    }

    /**
     * 启用地理位置功能
     * 
     */
    public void enableLbs() {
    	impl.enableLbs();
    }

    /**
     * 取消启用地理位置功能
     * 
     */
    public void disableLbs() {
    	impl.disableLbs();
    }


    /**
     * 停用推送服务，并记录统计行为
     * 
     */
    public void stop() {
    	// Stops the service first, then records a behavior event stamped with the current time in
    	// milliseconds; resume records nothing.
    	PushManager.stopWork(context);
    	StatUtils.insertBehavior(context, "010702", 0, "", "", System.currentTimeMillis());
    }
    
    /**
     * 恢复推送服务
     */
    public void resume() {
    	PushManager.resumeWork(context);
    }
    
    /**
     * 推送服务是否启用
     */
    public boolean isPushEnabled() {
    	return PushManager.isPushEnabled(context);
    }

    /**
     * Initializable hook. The timeout string goes unchanged to the implementation's init, which is
     * separate from start.
     */
    @Override
    public void init(String timeout) {
        impl.init(timeout);
    }
   
}
