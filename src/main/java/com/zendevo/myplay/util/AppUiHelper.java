/*
 * Static helpers for the app's screens: alert dialogs, toasts, progress-bar text, alarm
 * notifications, foreground checks, push registration, clearing stored login data and social
 * sharing. The dialog methods form a chain, showSimpleDialog to showConfirmDialog to
 * showTwoButtonDialog to showCustomButtonDialog. The last dialog built is kept in a static field
 * so the matching dismiss method can close it. listenCallState waits for the phone to return to
 * idle and then calls notifyAlarmLegacy. Both notification methods check isAppInForeground and the
 * lock screen before posting. Stored values are read and written through UserPrefs, and the push
 * request goes through the application's Volley queue.
 */
package com.zendevo.myplay.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendevo.myplay.DeviceInfo;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.ui.FirstClickActivity;
import com.zendevo.myplay.ui.FirstKillActivity;
import com.zendevo.myplay.ui.FirstShakeActivity;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.view.TextProgressBar;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 提供UI相关辅助方法
 */
public class AppUiHelper {
    /**
     * Dialog most recently opened by showCustomButtonDialog, shared by every caller. Each new call
     * dismisses it before replacing it, so only one message dialog from this helper is open at a
     * time.
     */
    private static AlertDialog messageDialog;
    /**
     * Dialog most recently opened by showTipDialog, used by dismissTipDialog. showTipDialog
     * overwrites it without closing an earlier one, so only the latest tip dialog can be reached
     * from here.
     */
    private static AlertDialog tipDialog;

    /**
     * 显示包含单个确定按钮的提示框
     */
    public static void showSimpleDialog(Activity activity, String message) {
        // Passes no title, no listener and cancelable false, so the back key cannot close the
        // dialog. Further down the chain isShowCancel becomes true, so a negative button that only
        // dismisses is added as well.
        AppUiHelper.showConfirmDialog(activity, null, message, null, false);
    }

    /**
     * 显示包含确定和取消按钮的提示框
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener confirmListener, boolean cancelable) {
        // Fixes cancelListener to null and isShowCancel to true, so the negative button always
        // gets the default dismiss-only handler.
        AppUiHelper.showTwoButtonDialog(context, title, message, confirmListener, null, cancelable, true);
    }

    /**
     * 显示包含确定和取消按钮的提示框
     */
    public static void showTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, boolean cancelable, boolean isShowCancel) {
        // Forwards with a fixed confirmText and leaves every other argument unchanged.
        AppUiHelper.showCustomButtonDialog(context, title, message, "", confirmListener, cancelListener, cancelable, isShowCancel);
    }

    /**
     * 显示包含自定义确定和取消按钮的提示框
     */
    public static void showCustomButtonDialog(Context context, String title, String message, String confirmText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, boolean cancelable, boolean isShowCancel) {
        // Turns a null label into the empty string so setPositiveButton never receives null.
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = "";
        }
        // Returns without showing anything while the activity is finishing. A non-null context
        // must be an Activity, because this cast throws ClassCastException for any other Context.
        if ((context != null) && (((Activity) context).isFinishing())) {
            return;
        }
        // Closes the dialog still held in messageDialog before the field is overwritten, so an
        // older dialog is not left on screen with nothing referring to it.
        dismissMessageDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // With no listener, a default handler closes the dialog, but only if it is still showing.
        if (null == confirmListener) {
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if ((null != dialog) && (((AlertDialog) dialog).isShowing())) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            builder.setPositiveButton(confirmText, confirmListener);
        }
        // A negative button appears when a cancelListener is given, or when none is given and
        // isShowCancel is true. A null listener with isShowCancel false gives a dialog with no
        // negative button.
        if (null == cancelListener) {
            if (isShowCancel) {
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if ((null != dialog) && (((AlertDialog) dialog).isShowing())) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } else {
            builder.setNegativeButton("", cancelListener);
        }
        // show() builds and displays the dialog in one step, so the cancel flags below are applied
        // to a dialog that is already visible.
        messageDialog = builder.show();
        // Only switches cancelable off. When cancelable is true the builder default stays, so the
        // back key can close the dialog.
        if (!cancelable) {
            messageDialog.setCancelable(false);
        }
        // Touching outside the dialog never closes it, whatever cancelable is set to.
        messageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭提示框
     */
    public static void dismissMessageDialog() {
        // Does nothing if no dialog has been shown yet or the last one is already closed.
        if ((null != messageDialog) && (messageDialog.isShowing())) {
            messageDialog.dismiss();
        }
    }

    /**
     * 显示自动弹出提示框(带不再显示的勾选框)
     */
    public static void showTipDialog(final Context context, final String key, String message, DialogInterface.OnClickListener confirmListener, boolean isShowCancel) {
        // Same rule as showCustomButtonDialog: a non-null context must be an Activity, and nothing
        // is shown while it is finishing.
        if ((context != null) && (((Activity) context).isFinishing())) {
            return;
        }
        // The inflated layout holds both the message text and the "do not show again" check box
        // that is wired up below.
        View checkBoxView = View.inflate(context, R.layout.dialog_auto_tip, null);
        final CheckBox box = (CheckBox) checkBoxView.findViewById(R.id.cb_not_display);
        TextView contentTv = (TextView) checkBoxView.findViewById(R.id.tv_content);
        contentTv.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setView(checkBoxView);
        // With no listener, the positive button only closes the dialog.
        if (null == confirmListener) {
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            builder.setPositiveButton("", confirmListener);
        }
        if (isShowCancel) {
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // Checking the box stores key as its own value under key, and unchecking stores the empty
        // string. This method never reads that value back, so skipping the tip next time is left
        // to the caller.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserPrefs.putString(context, key, key);
                } else {
                    UserPrefs.putString(context, key, "");
                }
            }
        });
        // Unlike the message dialog, cancelable is left at its default here, so the back key still
        // closes the tip.
        tipDialog = builder.show();
        tipDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭自动弹出提示框
     */
    public static void dismissTipDialog() {
        if ((null != tipDialog) && (tipDialog.isShowing())) {
            tipDialog.dismiss();
        }
    }

    /**
     * 清除账号信息
     */
    public static void clearUserData(Activity context) {
        // Logs out of the Tencent SDK session, then resets the stored login state. The expiry
        // becomes 0, the object under wxUserinfos becomes null, and the string entries become
        // empty.
        Tencent qqToken = Tencent.createInstance("", context.getApplicationContext());
        qqToken.logout(context);
        // The application context is used for every preference write, so the values do not depend
        // on which activity called.
        UserPrefs.putLong(context.getApplicationContext(), "expireInTime", 0L);
        UserPrefs.putObject(context.getApplicationContext(), "wxUserinfos", null);

        UserPrefs.putString(context.getApplicationContext(), "saveMoney", "");
        UserPrefs.putString(context.getApplicationContext(), "userid", "");
        UserPrefs.putString(context.getApplicationContext(), "wxtoken", "");
        UserPrefs.putString(context.getApplicationContext(), "userpic", "");
        UserPrefs.putString(context.getApplicationContext(), "avatar", "");
        UserPrefs.putString(context.getApplicationContext(), "nickName", "");
        UserPrefs.putString(context.getApplicationContext(), "zendevo_name", "");
        UserPrefs.putInt(context.getApplicationContext(), "", 0);
        UserPrefs.putInt(context.getApplicationContext(), "", 0);
    }

    /**
     * 设置焦点,隐藏不需要在此时显示的控件
     */
    public static void hideViewOnFocus(EditText editText, final View target) {
        // Replaces any focus listener already set on editText. Only gaining focus is handled, so
        // the caller must make target visible again itself.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    target.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 将时间转换成分钟与秒针的格式(如65秒->01:05)
     */
    public static String formatDuration(long seconds) {
        // Minutes are not limited to 59: 3725 seconds gives "62" and "5", which become "62:05".
        // 6000 seconds gives "100:00".
        String minutesStr = String.valueOf(seconds / 60);
        String secondsStr = seconds % 60 + "";
        // Each part gets a leading zero only when it is a single character long, so "5" becomes
        // "05" and "12" stays as it is.
        if (minutesStr.length() < 2) {
            minutesStr = "0" + minutesStr;
        }
        if (secondsStr.length() < 2) {
            secondsStr = "0" + secondsStr;
        }
        return minutesStr + ":" + secondsStr;
    }

    /**
     * 相减操作(主要方便做联赛记录相减)
     */
    public static float subtractStrings(String string1, String string2) {
        // The subtraction is done on exact decimals, so "0.3" minus "0.1" gives exactly 0.2, and
        // rounding happens only at floatValue. A string that is not a valid decimal throws
        // NumberFormatException.
        BigDecimal result = new BigDecimal(string1);
        BigDecimal result2 = result.subtract(new BigDecimal(string2));

        return result2.floatValue();
    }

    /**
     * 相减操作(主要方便做联赛记录相减)
     */
    public static float subtractFloats(float float1, float float2) {

        // Float.toString gives the short decimal form, so 0.3f becomes "0.3". Passing the float
        // straight to new BigDecimal would carry its full binary expansion. The difference is then
        // exact before it is converted back to float.
        BigDecimal result = new BigDecimal(Float.toString(float1));
        BigDecimal result2 = result.subtract(new BigDecimal(Float.toString(float2)));

        return result2.floatValue();
    }

    /**
     * 注册或更新push
     */
    public static void registerPush(Context context, String userId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // Registers only when all three push identifiers are stored. Otherwise it returns quietly
        // and neither listener is ever called.
        String bdAppId = UserPrefs.getString(context, "bdAppId", "");
        String bdChannelId = UserPrefs.getString(context, "bdChannelId", "");
        String bdUserId = UserPrefs.getString(context, "bdUserId", "");
        if ((!TextUtils.isEmpty(bdAppId)) && (!TextUtils.isEmpty(bdChannelId)) && (!TextUtils.isEmpty(bdUserId))) {
            sendPushRegister(context, userId, bdAppId, bdChannelId, bdUserId, responseListener, errorListener);
        }
    }

    /**
     * Builds the GET URL through ApiClient and adds the request to the application's shared Volley
     * queue. The method returns at once, and the result or error arrives later on the given
     * listeners.
     */
    public static void sendPushRegister(Context context, String userId, String bdAppId, String bdChannelId,
                                         String bdUserId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        LogUtil.log("", "requestBdTs", "");
        ErrorStringRequest registPushRequest = new ErrorStringRequest(Request.Method.GET,
                ApiClient.getInstance().getPushRegisterUrl(context, userId, bdAppId, bdChannelId, bdUserId, "https://happy.example/I/?method=wl.push.register"),
                responseListener, errorListener);
        PokerApplication.getInstance().addToRequestQueue(registPushRequest);
    }

    //------------------- 以下是showToast ------------------

    public static void showToast(Context context, String content) {
        // Uses Toast.LENGTH_SHORT as the default duration.
        showToastWithDuration(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String content, int duration) {
        // Null or empty content is dropped without showing a toast.
        if (!TextUtils.isEmpty(content)) {
            Toast.makeText(context, content, duration).show();
        }
    }
    //------------------- showToast结束 ------------------

    /**
     * 监听通话状态
     */
    public static void listenCallState(final Context context, final Intent intent) {
        //获取电话管理器
        final TelephonyManager phoneTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This listener stays registered until the first idle state. It then posts the alarm and
        // unregisters itself, so each call posts at most one notification.
        PhoneStateListener listener = new PhoneStateListener() {
            //当电话状态发生改变时调用该方法
            //state为当前电话状态: 0.空闲 1.响铃 2.摘机
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:

                        LogUtil.log("kkk", "", "");

                        // 通话结束后通知用户当前的提醒
                        notifyAlarmLegacy(context, intent);
                        // Unregistering with LISTEN_NONE inside the callback stops further events.
                        // Without it, every later return to idle would post the notification
                        // again.
                        phoneTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                        break;
                    //响铃
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtil.log("kkk", "", "");
                        break;
                    //摘机
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtil.log("kkk", "", "");
                        break;
                    default:
                        break;
                }
            }
        };
        phoneTelephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 用旧版Notification接口显示提醒通知
     */
    public static void notifyAlarmLegacy(final Context context, final Intent intent) {
        // Two preferences control the alarm: alarm_close true or phoneNumber false suppresses it.
        // The defaults are false and true, so when nothing is stored the alarm goes ahead.
        boolean phoneNumber = UserPrefs.getBoolean(context, "phoneNumber", true);
        String name = "";
        boolean alarm_close = UserPrefs.getBoolean(context, "alarm_close", false);
        LogUtil.log("detail", "alarm_close:" + alarm_close + ":" + phoneNumber, "");
        // 提醒未关闭时才处理
        if (!alarm_close && phoneNumber) {
            LogUtil.log("detail", "onReceive", "");
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // True while the lock screen is restricting input. A locked phone is then treated like
            // a backgrounded app, even if one of the app's activities is on top.
            boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
            Log.i("detail1", flag + ":" + isAppInForeground(context));
            final String wapertype = intent.getStringExtra("wapertype");
            LogUtil.log("kkkk", wapertype + ":" + (System.currentTimeMillis() / 1000 % 1000), "onReceive:");
            // Posts only when the app is not in front or the screen is locked. While the user is
            // inside the unlocked app, nothing is shown at all.
            if (!isAppInForeground(context) || flag) {
                Class targetClass;
                // 根据提醒类型选择跳转界面
                if ("killalarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstKillActivity.class;
                } else if ("clickalarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstClickActivity.class;
                } else if ("shakealarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstShakeActivity.class;
                } else {
                    name = "";
                    targetClass = HallSecKillInitActivity.class;
                }
                // The toast is shown before the notification is built, and uses the same text as
                // the notification body.
                Toast.makeText(context, name, Toast.LENGTH_LONG).show();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                String contentTitle = context.getString(R.string.app_name);
                long when = System.currentTimeMillis();
                Notification notification = new Notification(R.drawable.msicon,
                        contentTitle, when);
                CharSequence contentText = name;
                notification.tickerText = contentTitle;
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.defaults = Notification.DEFAULT_VIBRATE;
                // Each assignment to defaults replaces the one before, so DEFAULT_ALL (sound,
                // vibration and lights) is the value that takes effect.
                notification.defaults = Notification.DEFAULT_ALL;
                Intent notificationIntent = new Intent(context, targetClass);
                PendingIntent contentIntent = null;

                // FLAG_ACTIVITY_CLEAR_TOP: if the target activity is already in the task, the
                // activities above it are finished and it is brought forward instead of another
                // copy being stacked.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and flags 0 mean a matching PendingIntent that already exists is
                // reused. Repeated alarms for the same target activity therefore share one
                // PendingIntent.
                contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);
                notification.setLatestEventInfo(context,
                        context.getString(R.string.app_name),
                        contentText,
                        contentIntent);
                if (null != notification) {
                    // The fixed id 100 makes each new alarm replace the previous notification
                    // instead of adding another. notifyAlarmCompat uses the same id, so the two
                    // methods also replace each other's notifications.
                    notificationManager.notify(100, notification);
                }
            }

        }
    }

    /**
     * 用NotificationCompat显示提醒通知
     */
    public static void notifyAlarmCompat(final Context context, final Intent intent) {
        String name = "";
        // Same flow as notifyAlarmLegacy, but only alarm_close controls it. The phoneNumber
        // preference is not checked here.
        boolean alarm_close = UserPrefs.getBoolean(context, "alarm_close", false);
        LogUtil.log("detail", "alarm_close:" + alarm_close, "");
        // 提醒未关闭时才处理
        if (!alarm_close) {
            LogUtil.log("detail", "onReceive", "");
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
            Log.i("detail1", flag + ":" + isAppInForeground(context));
            final String wapertype = intent.getStringExtra("wapertype");
            LogUtil.log("kkkk", wapertype + ":" + (System.currentTimeMillis() / 1000 % 1000), "onReceive:");
            if (!isAppInForeground(context) || flag) {
                Class targetClass;
                // 根据提醒类型选择跳转界面
                if ("killalarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstKillActivity.class;
                } else if ("clickalarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstClickActivity.class;
                } else if ("shakealarm".equals(wapertype)) {
                    name = "";
                    targetClass = FirstShakeActivity.class;
                } else {
                    name = "";
                    targetClass = HallSecKillInitActivity.class;
                }
                Toast.makeText(context, name, Toast.LENGTH_LONG).show();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String contentTitle = context.getString(R.string.app_name);
                long when = System.currentTimeMillis();
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(contentTitle);
                mBuilder.setContentText(name);
                mBuilder.setSmallIcon(R.drawable.msicon);
                // The ticker puts the app name and the alarm text on separate lines.
                mBuilder.setTicker(contentTitle + "\n" + name);
                mBuilder.setAutoCancel(true);
                mBuilder.setWhen(when);
                // DEFAULT_ALL turns on the system sound, vibration and lights together.
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                Intent notificationIntent = new Intent(context, targetClass);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                mBuilder.setContentIntent(contentIntent);

                if (null != mBuilder) {
                    // getNotification builds the notification from the support builder. It uses
                    // the same id, 100, as notifyAlarmLegacy.
                    notificationManager.notify(100, mBuilder.getNotification());
                }
            }
        }
    }

    /**
     * Checks whether the class name of the top activity starts with the package name. For example,
     * package com.zendevo.myplay with top activity com.zendevo.myplay.ui.FirstKillActivity gives
     * true. An activity whose class lives under another package prefix counts as background.
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = getAppPackage(context);
        String topActivityClassName = getTopActivityClassName(context);
        // Prints to standard output on every call, and the notification methods call this twice
        // per alarm.
        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        if (packageName != null && topActivityClassName != null &&
                topActivityClassName.startsWith(packageName)) {
            System.out.println("---> isRunningForeGround");
            return true;
        } else {
            System.out.println("---> isRunningBackGround");
            return false;
        }
    }

    public static String getTopActivityClassName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one. A null or empty list leaves the name
        // null, and isAppInForeground then returns false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * 检测指定进程是否在运行
     */
    public static boolean isProcessRunning(Context context, String processname) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // Compares process names exactly. Returns true on the first running process whose name
        // matches, and false if none does.
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断程序是否在前台运行
     */
    public static boolean isAppProcessForeground(Context context) {
        // Decides by process importance rather than by the top activity. Only the process whose
        // name equals the package name is considered, so processes with a suffix such as ":push"
        // never count.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * URLEncode处理
     */
    public static String urlEncode(String str) {
        // Encodes as UTF-8 form data, so spaces become "+". The empty default is reached only if
        // UTF-8 is unsupported, which Java platforms are required to support. A null str throws
        // NullPointerException.
        String encode = "";
        try {
            encode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * 获取每个登陆的ID改变的参数
     *
     */
    public static String getChangeKey(Context context) {
        // Builds userid_deviceUuid_change. For user id "42" and device id "abc" the result is
        // "42_abc_change". With no stored user id it starts with an underscore: "_abc_change".
        StringBuilder sb = new StringBuilder();
        sb.append(UserPrefs.getString(context, "userid", ""))
                .append("_")
                .append(DeviceInfo.getDeviceUuid(context))
                .append("_change");
        return sb.toString();
    }

    /**
     * 获取存放钱数的Key
     *
     */
    public static String getUserKey(Context context) {
        // Same shape as getChangeKey without the suffix, so the same inputs give "42_abc". The two
        // keys differ only in the trailing "_change".
        StringBuilder sb = new StringBuilder();
        sb.append(UserPrefs.getString(context, "userid", ""))
                .append("_")
                .append(DeviceInfo.getDeviceUuid(context))
                .append("");
        return sb.toString();
    }

    /**
     * 设置等级的进度条
     */
    public static void setProgressBar(final TextProgressBar tv,int nowExp,int minus){
        // The maximum is fixed at 200, and values are drawn at 0.96 of their size, so a full bar
        // is drawn at 192. The text shows the current value, the pending amount and the maximum.
        int max = 200;
        int progress;
        int secondProgress;
        tv.setMax(max);
        // At or above the maximum the main bar is held at 192. The secondary bar is drawn only
        // when minus is non-zero: minus 10 gives 9, with text "250+10/200".
        if (nowExp >= 200){
            progress = (int) (max * 0.96);
            tv.setProgress(progress);
            if (minus == 0){
                tv.setText(nowExp+"/" + max);
            } else {
                secondProgress = (int) (minus*0.96);
                tv.setSecondaryProgress(secondProgress);
                tv.setText(nowExp+"+"+ minus +"/" + max);
            }

        } else if(nowExp > 0 && (nowExp + minus) >= 200) {

            // Current plus pending reaches the maximum. For nowExp 150 and minus 80, the main bar
            // is 144 and the secondary bar is (200-150)*0.96 = 48, which stops at the cap. The
            // text is "150+80/200".
            progress = (int) (nowExp*0.96);
            tv.setProgress(progress);
            secondProgress = (int) ((max-nowExp)*0.96);
            tv.setSecondaryProgress(secondProgress);
            tv.setText(nowExp+"+"+ minus +"/" + max);
        } else {
            // Below the maximum. For nowExp 50 and minus 30, the main bar is 48 and the secondary
            // bar is (int)28.8 = 28, with text "50+30/200". With nowExp 0 the text shows only the
            // pending amount, "30/200".
            progress = (int) (nowExp*0.96);
            tv.setProgress(progress);
            secondProgress = (int) (minus*0.96);
            tv.setSecondaryProgress(secondProgress);
            if (nowExp == 0 && minus == 0){
                tv.setText(nowExp+"/" + max);
            } else if (nowExp == 0){
                tv.setText(minus+"/" + max);
            } else if (minus == 0) {
                tv.setText(nowExp+"/" + max);
            } else {
                tv.setText(nowExp+"+"+ minus +"/" + max);
            }
        }


    }
    /**
     * 设置“签到 暂存”等级的进度条
     */
    public static void setProgressBarScaled(TextProgressBar tv,int nowExp,int minus,int max, float scale){
        // Uses an empty prefix, so the text starts directly with the numbers.
        setProgressBarWithPrefix(tv, nowExp, minus, max, scale, "");
    }

    /**
     * 设置“签到 暂存”等级的进度条,包含文字前缀
     */
    public static void setProgressBarWithPrefix(TextProgressBar tv,int nowExp,int minus,int max,float scale,String prefix){
        // A scale of 0 falls back to 0.96. max is passed through unscaled, so with max 100 and
        // scale 0.96, 100 experience points are drawn at 96.
        if (0 == scale){
            scale = 0.96f;
        }

        tv.setMax(max);
        StringBuilder builder = new StringBuilder();
        // With no current experience the main bar is empty and the text reads, for example,
        // "0+20/100". When both values are 0 this branch is the one taken, giving "0+0/100".
        if (nowExp == 0){
            tv.setProgress(0);
            tv.setSecondaryProgress((int) (minus*scale));

            builder.delete(0, builder.toString().length());
            builder.append(prefix).append("0+").append(minus).append("/").append(max);
            tv.setText(builder.toString());
        } else if (minus == 0) {
            tv.setProgress((int) (nowExp*scale));
            tv.setSecondaryProgress(0);

            builder.delete(0, builder.toString().length());
            builder.append(prefix).append(nowExp).append("+0").append("/").append(max);
            tv.setText(builder.toString());
        } else {
            // Here the secondary bar is the running total (nowExp+minus)*scale. For max 100,
            // nowExp 40 and minus 20, the bars are 38 and (int)57.6 = 57. setProgressBar instead
            // scales minus on its own.
            tv.setProgress((int) (nowExp*scale));
            tv.setSecondaryProgress((int) ((nowExp + minus)*scale));

            builder.delete(0, builder.toString().length());
            builder.append(prefix).append(nowExp).append("+").append(minus).append("/").append(max);
            tv.setText(builder.toString());
        }

    }

    /**
     * which chooses the text: "lottery" or "power" picks a random line from the matching array,
     * "prize" uses a string resource, and any other value leaves the text empty. The same text is
     * then set as both title and body for every platform.
     */
    public static void shareToPlatforms(Activity activity,String shareUrl,String which) {
        // Turns off logging inside the sharing SDK.
        com.umeng.socialize.utils.Log.LOG = false;
        String uuid = "";
        // The stored user id becomes the query string of every share link and image link. It is
        // empty when no user is stored.
        uuid = uuid + UserPrefs.getString(activity, "userid", "");

        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(activity, "", "");
        UMImage image = new UMImage(activity, "http://wl.m.example/client/share/weixin.php?" + uuid);
        wxHandler.addToSocialSDK();
        // 微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent(image);
        String[] powerTexts = new String[]{"100个小伙伴兑换了惊喜礼品，还包邮哦。一般人我不告诉他！","为了赢得黑丝女郎芳心，礼品是不可少的前提，跟我一起免费抢啊!","不花钱还能得奖品！！不说了，快递小哥又提醒我签收了!"};
        String[] lotteryTexts = new String[]{"100个小伙伴一起中了双色球二等奖12万，每人996元，让我们超越他们好么？","为了赢得黑丝女郎芳心，奖金是不可少的前提，跟我一起免费抢啊!","3分钟一次千万大奖的机会，不花钱还能中大奖，不管你信不信，反正我抢呢!"};
        // One random index serves both arrays. Both hold three entries, so 0 to 2 is valid for
        // either. If their lengths ever differ, powerTexts must be at least as long as
        // lotteryTexts.
        int index = new Random().nextInt(lotteryTexts.length);
        String content_weixin = "";
        if("lottery".equals(which)){
            content_weixin = lotteryTexts[index];
        } else if("power".equals(which)){
            content_weixin = powerTexts[index];
        } else if ("prize".equals(which)){
            content_weixin = activity.getString(R.string.share_prize_info);
        }
        //设置分享内容
        weixinContent.setShareContent(content_weixin);
        //设置title
        weixinContent.setTitle(content_weixin);
        //设置分享内容跳转URL
        weixinContent.setTargetUrl("http://wl.m.example/client/share/weixin.php?" + uuid);
        //设置分享图片
        weixinContent.setShareImage(image);
        // setShareMedia is called once for each content type (WeiXin, Circle, QZone, Sina). Each
        // piece of content is used for the platform that matches its type.
        mController.setShareMedia(weixinContent);

        UMWXHandler wxCircleHandler = new UMWXHandler(activity, "", "");

        UMImage image_circle = new UMImage(activity, "http://m.example/images/client/second_icon.png");
        // setToCircle(true) points this second handler at the Moments target rather than direct
        // messages. Both handlers must be added to the SDK for both WEIXIN entries to work.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 支持微信朋友圈
        CircleShareContent circleContent = new CircleShareContent();
        circleContent.setShareContent(content_weixin);
        circleContent.setTitle(content_weixin);
        circleContent.setShareImage(image_circle);

        circleContent.setTargetUrl("http://wl.m.example/client/share/weixin.php?" + uuid);

        mController.setShareMedia(circleContent);
        // 设置QQ空间分享内容
        QZoneSsoHandler qZoneSsoHandler= new QZoneSsoHandler(activity, "", "");
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(content_weixin);
        //设置QQ空间分享内容
        qzone.setShareContent(content_weixin);
        qzone.setShareImage(image_circle);
        // The QZone and Sina entries link to a different share page from the two WEIXIN entries,
        // and use the second image instead of the per-user one.
        qzone.setTargetUrl("http://wl.m.example/client/share/view.php?" + uuid);

        mController.setShareMedia(qzone);

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        SinaShareContent simplestContent = new SinaShareContent();
        simplestContent.setTitle(content_weixin);
        // Sina gets the link appended directly to its text, as well as set as the target URL.
        simplestContent.setShareContent(content_weixin + "http://wl.m.example/client/share/view.php?" + uuid);
        simplestContent.setShareImage(image_circle);
        simplestContent.setTargetUrl("http://wl.m.example/client/share/view.php?" + uuid);
        mController.setShareMedia(simplestContent);

        // 设置分享平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA);
        // Opens the share panel over the activity using all the content configured above.
        mController.openShare(activity, false);
        mController.getConfig().cleanListeners();
    }
}
