/*
 * Downloads an ad's APK into app storage. When AsynDownloader reports success on the main thread,
 * it registers the package with the shared SystemReceiver for package-added broadcasts and opens
 * the system installer. The downloading flag is true from the start of a download until its result
 * arrives, and false on both success and failure.
 */
package com.miravel.ads.sdk.task;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.model.SystemReceiver;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.CommonAdVO;
import com.miravel.ads.sdk.vo.InstallAppVO;

import java.io.File;

/**
 * 下载广告应用, 完成后登记安装监听并打开系统安装界面
 */
public class DownloadeTask {
	private boolean downloading = false;

	public boolean isDownloading() {
		return downloading;
	}

	public void downloadApp(final CommonAdVO vo, final Context context) {
		// AsynDownloader reads tld; an MRAID download only gives ld.
		if (vo.tld == null || vo.tld.length() == 0) {
			vo.tld = vo.ld;
		}
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// dir is then used.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// A new file name per call, mvad_<millis>.apk, so separate downloads do not overwrite each
		// other.
		vo.apkFilePath = new File(dir, "mvad_" + System.currentTimeMillis() + ".apk").getPath();
		downloading = true;
		new AsynDownloader() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				downloading = false;
				// A failed download leaves apkFilePath set, but installs nothing.
				if (result) {
					install(vo, context);
				}
			}
		}.execute(vo);
	}

	private void install(CommonAdVO vo, Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(vo.apkFilePath, 0);
			// If the archive cannot be parsed, no receiver is registered, but the installer is
			// still opened.
			if (info != null) {
				InstallAppVO app = new InstallAppVO();
				app.packageName = info.packageName;
				app.vo = vo;
				app.instTime = System.currentTimeMillis();
				SystemReceiver receiver = MVModel.getInstance().getSystemReceiver();
				receiver.regApps(app);
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				// Registered on the application context so it outlives the calling activity; every
				// parsed install registers the same receiver object again.
				context.getApplicationContext().registerReceiver(receiver, filter);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(vo.apkFilePath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			MVLog.e("安装应用失败 Error:" + e.getMessage());
		}
	}
}
