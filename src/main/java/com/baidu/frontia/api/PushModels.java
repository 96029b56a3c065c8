/*
 * Public model classes for push messages, each wrapping a FrontiaPushUtilImpl object and
 * forwarding getters and setters to it. The package-private getImpl methods let PushApi and the
 * other wrappers pass those inner objects on. Wrappers for nested values, such as
 * NotificationContent from MessageContent, are created fresh on every getter call. The
 * notification builder classes instead wrap Android push builders that PushApi registers with
 * PushManager, and DeployStatus travels as an int inside MessageContent.
 */
package com.baidu.frontia.api;

import android.net.Uri;

import com.baidu.android.pushservice.internal.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.internal.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.internal.PushNotificationBuilder;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl;

import org.json.JSONObject;

public class PushModels {

	/**
	 * 消息实体
	 * 
	 */
	public static class MessageContent {
		private FrontiaPushUtilImpl.MessageContentImpl impl;
		/**
		 * Set only by the public constructor, to 1 or 2. It stays 0 when the package-private
		 * constructor is used, and getDeployStatus reads the impl rather than this field.
		 */
		private int deployStatus;
		
		MessageContent(FrontiaPushUtilImpl.MessageContentImpl impl) {
			this.impl = impl;
		}		
		/**
		 * Maps DEVELOPE to 1 and anything else, including null, to 2. For example, PRODUCTION
		 * becomes 2 and a null status also becomes 2; that code then goes to the impl with the
		 * JSON string.
		 */
		public MessageContent(String jsonString, DeployStatus deployStatus) {
			if(deployStatus == DeployStatus.DEVELOPE) {
				this.deployStatus = 1;
			}
			else {
				this.deployStatus = 2;
			}
			impl = new FrontiaPushUtilImpl.MessageContentImpl(jsonString, this.deployStatus);
		}

        /**
         * The factory methods build the impl first and wrap it through the package-private
         * constructor, so deployStatus on this object stays 0.
         */
        public static MessageContent createStringMessage(String title, String description) {
        	FrontiaPushUtilImpl.MessageContentImpl impl = FrontiaPushUtilImpl.MessageContentImpl.createStringMessage(title, description);
			return new MessageContent(impl);
        }
        
        public static MessageContent createNotificationMessage(String title, String description, String customContentString) {
        	FrontiaPushUtilImpl.MessageContentImpl impl = FrontiaPushUtilImpl.MessageContentImpl.createNotificationMessage(title,
        			description, customContentString);
			return new MessageContent(impl);
        }
        
        /**
         * 获取消息提示字段
         * 
         */
        public String getMessageKeys() {
        	return impl.getMessageKeys();
        }

        /**
         * 设置通知类型的消息内容
         * 
         */
        public void setNotification(NotificationContent notication) {
        	// notication must be non-null because its impl is read.
        	impl.setNotification(notication.getImpl());
        }

        /**
         * 设置透传类型的消息内容
         * 
         */
        public void setMessage(String message) {
        	impl.setMessage(message);
        }

        /**
         * 获取部署状态
         * 
         */
        public DeployStatus getDeployStatus() {
            // Reverses the constructor mapping: an impl code of 1 gives DEVELOPE and any other
            // code gives PRODUCTION. For example, 2 reads back as PRODUCTION.
            return impl.getDeployStatus() == 1 ? DeployStatus.DEVELOPE : DeployStatus.PRODUCTION;
        }

        /**
         * 获取透传类型的消息内容
         * 
         */
        public String getMessage() {
            return impl.getMesssage();
        }

        /**
         * 获取通知类型的消息内容
         * 
         */
        public NotificationContent getNotificationContent() {
            // Returns a new NotificationContent wrapper on every call.
            return new NotificationContent(impl.getNotificationContent());
        }
        
        /**
         * Package-private so PushApi can pass the inner object to FrontiaPushImpl.
         */
        FrontiaPushUtilImpl.MessageContentImpl getImpl() {
        	return impl;
        }
	}
	
    /**
     * 通知内容实体
     * 
     */
    public static class NotificationContent {
    	/**
    	 * Wraps the impl that holds title, description, the Android and iOS parts, and custom
    	 * key-value pairs.
    	 */
    	private FrontiaPushUtilImpl.NotificationContentImpl impl;
    	
    	NotificationContent(FrontiaPushUtilImpl.NotificationContentImpl impl) {
    		this.impl = impl;
    	}
    	
    	FrontiaPushUtilImpl.NotificationContentImpl getImpl() {
            return impl;
        }
    	
    	public NotificationContent(String title, String description) {
    		impl = new FrontiaPushUtilImpl.NotificationContentImpl(title, description);
    	}

        /**
         * Both add methods read the argument's impl, so androidContent and iosContent must be
         * non-null.
         */
        public void addAndroidContent(AndroidContent androidContent) {
        	impl.addAndroidContent(androidContent.getImpl());
        }

        public void addIOSContent(IOSContent iosContent) {
        	impl.addIOSContent(iosContent.getImpl());
        }

        public void addCustomContent(String key, String value) {
        	impl.addCustomContent(key, value);
        }

        public String getTitle() {
            return impl.getTitle();
        }

        public String getDescription() {
            return impl.getDescription();
        }

        public JSONObject getCustomContent() {
            return impl.getCustomContent();
        }

        /**
         * Each call returns a new wrapper over whatever the impl currently returns.
         */
        public AndroidContent getAndroidContent() {
            return new AndroidContent(impl.getAndroidContent());
        }

        public IOSContent getIOSContent() {
            return new IOSContent(impl.getIOSContent());
        }
    }
    
    /**
     * 设置发送到IOS端的字段
     * 
     */
    public static class IOSContent {
    	/**
    	 * Holds the iOS-specific fields (badge, alert text and sound file name) inside its impl.
    	 */
    	private FrontiaPushUtilImpl.IOSContentImpl impl;
    	
    	public IOSContent() {
    		impl = new FrontiaPushUtilImpl.IOSContentImpl();
    	}

    	IOSContent(FrontiaPushUtilImpl.IOSContentImpl impl) {
    		this.impl = impl;
    	}
    	
    	FrontiaPushUtilImpl.IOSContentImpl getImpl() {
            return impl;
        }
    	
        /**
         * 设置IOS角标
         * 
         * @param badge
         *            角标的数字
         */
        public void setBadge(int badge) {
        	impl.setBadge(badge);
        }

        /**
         * 设置推到IOS端时展示的信息
         * 
         * @param alertMsg
         *            推到IOS端展示信息
         */
        public void setAlertMsg(String alertMsg) {
        	impl.setAlertMsg(alertMsg);
        }

        public String getAlertMsg() {
            return impl.getAlertMsg();
        }

        /**
         * 设置推到IOS端展示的声音名称
         * 
         * @param soundFile
         *            推到IOS端展示的声音的名称
         */
        public void setSoundFile(String soundFile) {
        	impl.setSoundFile(soundFile);
        }

        public String getSoundFile() {
            return this.impl.getSoundFile();
        }

        public int getBadge() {
            return this.impl.getBadge();
        }
    }
    
    /**
     * 通知样式
     * 
     */
    public static class NotificationStyle {
    	/**
    	 * Three on/off switches (alert, vibration and dismissible), each set and read through the
    	 * impl.
    	 */
    	private FrontiaPushUtilImpl.DefaultNotificationStyleImpl impl;

    	NotificationStyle(FrontiaPushUtilImpl.DefaultNotificationStyleImpl impl) {
    		this.impl = impl;
    	}
    	
    	public NotificationStyle() {
    		impl = new FrontiaPushUtilImpl.DefaultNotificationStyleImpl();
    	}
    	
    	FrontiaPushUtilImpl.DefaultNotificationStyleImpl getImpl() {
            return impl;
        }
    	
        /**
         * 手机收到通知后是否有提示音
         * 
         */
        public void enableAlert() {
            impl.enableAlert();
        }
        
        public void disableAlert() {
            impl.disableAlert();
        }
        
        public boolean isAlertEnabled() {
            return impl.isAlertEnabled();
        }

        /**
         * 手机收到通知后是否有震动
         * 
         */
        public void enableVibration() {
            impl.enableVibration();
        }

        public void disableVibration() {
            impl.disableVibration();
        }

        public boolean isVibrationEnabled() {
            return impl.isVibrationEnabled();
        }

        /**
         * 用户是否在通知栏里可以清除
         * 
         */
        public void enableDismissible() {
            impl.enableDismissible();            
        }

        public void disableDismissible() {
            impl.disableDismissible();
        }

        public boolean isDismissible() {
            return impl.isDismissible();
        }
    }

    /**
     * 设置发送到android端的字段
     *
     */
    public static class AndroidContent {
    	/**
    	 * Android-specific fields (builder id, style, package content and URL), all stored in the
    	 * impl.
    	 */
    	private FrontiaPushUtilImpl.AndroidContentImpl impl;
    	
    	public AndroidContent() {
    		impl = new FrontiaPushUtilImpl.AndroidContentImpl();
    	}

    	AndroidContent(FrontiaPushUtilImpl.AndroidContentImpl impl) {
    		this.impl = impl;
    	}
    	
    	FrontiaPushUtilImpl.AndroidContentImpl getImpl() {
            return impl;
        }
    	
        public void setBuilderId(int builderId) {
        	impl.setBuilderId(builderId);
        }

        /**
         * 设置通知样式
         * 
         */
        public void setNotificationStyle(NotificationStyle style) {
        	// style must be non-null because its impl is read.
        	impl.setNotificationStyle(style.getImpl());
        }

        public void setPKGContent(String pkgContent) {
        	impl.setPKGContent(pkgContent);
        }

        public int getBuilderId() {
            return impl.getBuilderId();
        }

        public void setUrl(String url) {
        	impl.setUrl(url);
        }

        public String getPKGContent() {
            return impl.getPKGContent();
        }

        public String getUrl() {
            return impl.getUrl();
        }

        public NotificationStyle getNotificationStyle() {
            return new NotificationStyle(impl.getNotificationStyle());
        }
        
    }

    /**
     * 基于CustomPushNotificationBuilder的自定义NotificationBuilder
     */
    public static class CustomNotificationBuilder extends NotificationBuilder {
        /**
         * Wraps a CustomPushNotificationBuilder. Each setter forwards to it, and getBuilder hands
         * it to PushApi.setNotificationBuilder.
         */
        private CustomPushNotificationBuilder builder = null;

        /**
         * The four resource ints go to CustomPushNotificationBuilder in the same order they are
         * received.
         */
        public CustomNotificationBuilder(int statusBarDrawable,
                int layoutDrawable, int layoutIconDrawableID,
                int layoutTitle) {
            builder = new CustomPushNotificationBuilder(statusBarDrawable, layoutDrawable, layoutIconDrawableID, layoutTitle);
		}

		@Override
		public void setStatusbarIcon(int statusbarIcon) {
			builder.setStatusbarIcon(statusbarIcon);	
		}

		@Override
		public void setNotificationSound(Uri sound) {
			builder.setNotificationSound(sound);
		}

		@Override
		public void setNotificationTitle(String title) {
			builder.setNotificationTitle(title);
			
		}

		@Override
		public void setNotificationVibrate(long[] vibrate) {
			builder.setNotificationVibrate(vibrate);
			
		}

		@Override
		public void setNotificationFlags(int flags) {
			builder.setNotificationFlags(flags);
			
		}

		@Override
		public void setNotificationText(String text) {
			builder.setNotificationText(text);
		}

		@Override
		public void setNotificationDefaults(int defaults) {
			builder.setNotificationDefaults(defaults);	
		}

		@Override
		PushNotificationBuilder getBuilder() {
			return builder;
		}
    }
    
    /**
     * 基于BasicPushNotificationBuilder的默认NotificationBuilder
     * 
     */
    public static class DefaultNotificationBuilder extends NotificationBuilder {
        /**
         * Created along with the object, so setters work at once and getBuilder never returns
         * null.
         */
        private BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
        
		@Override
		public void setStatusbarIcon(int statusbarIcon) {
			builder.setStatusbarIcon(statusbarIcon);
			
		}
		
		@Override
		public void setNotificationSound(Uri sound) {
			builder.setNotificationSound(sound);
			
		}

		@Override
		public void setNotificationTitle(String title) {
			builder.setNotificationTitle(title);
			
		}

		@Override
		public void setNotificationVibrate(long[] vibrate) {
			builder.setNotificationVibrate(vibrate);
			
		}

		@Override
		public void setNotificationFlags(int flags) {
			builder.setNotificationFlags(flags);
			
		}

		@Override
		public void setNotificationText(String text) {
			builder.setNotificationText(text);
			
		}

		@Override
		public void setNotificationDefaults(int defaults) {
			builder.setNotificationDefaults(defaults);
			
		}

		@Override
		PushNotificationBuilder getBuilder() {
			return builder;
		}
	}
    
    /**
     * Base type accepted by PushApi.setNotificationBuilder. Both this class and getBuilder are
     * package-private, so only classes in this package can supply the underlying
     * PushNotificationBuilder.
     */
    abstract static class NotificationBuilder {
    	public abstract void setStatusbarIcon(int statusbarIcon);
    	public abstract void setNotificationSound(Uri sound);
    	public abstract void setNotificationTitle(String title);
    	public abstract void setNotificationVibrate(long[] vibrate);
    	public abstract void setNotificationFlags(int flags);
    	public abstract void setNotificationText(String text);
    	public abstract void setNotificationDefaults(int defaults);
    	abstract PushNotificationBuilder getBuilder();
    }
	
    /**
     * 部署状态
     * 
     */
    public enum DeployStatus {
    	/**
    	 * Only this constant maps to code 1 in MessageContent; every other status maps to 2.
    	 */
    	DEVELOPE,
    	PRODUCTION,
    }
    
    /**
     * Scheduling details for a message, stored in and returned by the impl as a time string and a
     * crontab string.
     */
    public static class Trigger {
    	private FrontiaPushUtilImpl.TriggerImpl impl;
    	/**
    	 * The public constructor starts from an empty impl. The package-private one wraps an
    	 * existing impl, as DescribeMessageInfo.getTrigger does.
    	 */
    	public Trigger() {
    		impl = new FrontiaPushUtilImpl.TriggerImpl();
    	}
    	Trigger(FrontiaPushUtilImpl.TriggerImpl impl) {
    		this.impl = impl;
    	}
    	FrontiaPushUtilImpl.TriggerImpl getImpl() {
            return impl;
        }
        public void setTime(String time) {
            impl.setTime(time);
        }

        public String getTime() {
            return impl.getTime();
        }

        public void setCrontab(String crontab) {
            impl.setCrontab(crontab);
        }

        public String getCrontab() {
            return impl.getCrontab();
        }
    }
}
