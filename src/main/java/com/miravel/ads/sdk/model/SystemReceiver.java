/*
 * Tracks installs of queued apps. regApps adds pending InstallAppVO entries, and on a
 * package-added broadcast the matching entry is removed, stamped with install and active times,
 * passed to the active-app handler and reported as an install track. The receiver unregisters
 * itself once no entry remains.
 */
package com.miravel.ads.sdk.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miravel.ads.sdk.res.TrackType;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.InstallAppVO;

import java.util.ArrayList;

public class SystemReceiver extends BroadcastReceiver {

    private ArrayList<InstallAppVO> apps = null;

    public SystemReceiver (){
        this.apps = new ArrayList<InstallAppVO>();
    }

    public void regApps(InstallAppVO app){
        this.apps.add(app);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            //安装完成
            try{
                // The data string has the form package:name, so index 1 after splitting on the
                // colon is the package name; a null string or missing colon throws into the catch
                // below.
                String pname = intent.getDataString().split(":")[1];
                int size = this.apps.size();
                for(int i=0;i<size;i++){
                    InstallAppVO app = this.apps.get(i);
                    if (app.packageName.equals(pname)){
                        // Only the first matching entry is removed and handled per broadcast,
                        // since the loop breaks right after.
                        apps.remove(i);
                        app.vo.installStartTime = app.instTime;
                        app.vo.installEndTime = System.currentTimeMillis();
                        app.vo.activeStartTime = System.currentTimeMillis();
                        MVModel.getInstance().getActiveAppHandler().regApps(app.vo);
                        MVModel.getInstance().getTrackManager().registerTrack(app.vo, TrackType.INSTALL_APP);
                        break;
                    }
                }
            }catch (Exception e){
                MVLog.e("安装信息处理失败" + " Error:" + e.getMessage());
            }
            // Unregisters once no install is pending.
            if (this.apps.isEmpty()) {
                context.unregisterReceiver(this);
            }
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        }else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

        }
    }
}
