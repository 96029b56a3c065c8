/*
 * Handles a tap on an ad. It appends the tap coordinates to the ad's landing link, stores the
 * result in the ad's tld field, and routes on the ad's landing type to an in-app landing page, the
 * system browser or a download confirmation dialog. Each route tells the event listener, when one
 * is set, that the ad was opened or clicked. Download requests go through one lazily created
 * DownloadeTask kept for each ClickTask.
 */
package com.miravel.ads.sdk.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.miravel.ads.sdk.act.MVLandingPage;
import com.miravel.ads.sdk.adcore.MiravelAdEventListener;
import com.miravel.ads.sdk.adcore.MiravelAdView;
import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.res.TrackType;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.vo.CommonAdVO;

public class ClickTask {

	private DownloadeTask downloader = null;
	private CommonAdVO vo = null;
	private Context context = null;
	private MiravelAdEventListener adEventListener = null;
	private MiravelAdView adView = null;
	private String hashNum = null;

	public ClickTask(CommonAdVO vo, MiravelAdEventListener listener, MiravelAdView adView, Context context, String hashNum) {
		this.vo = vo;
		this.adEventListener = listener;
		this.context = context;
		this.adView = adView;
		this.hashNum = hashNum;
	}

	public void onClick(String[] tapPoint) {
		if (this.vo != null) {
			this.vo.tld = "";
			try {
				// For example, ld "p?c=1" with tap {"10","20"} gives "p?c=1&x=10&y=20"; when ld
				// has no '?', the coordinates start the query instead.
				if (this.vo.ld.contains("?"))
					this.vo.tld = (this.vo.ld + "&x=" + tapPoint[0] + "&y=" + tapPoint[1]);
				else
					this.vo.tld = (this.vo.ld + "?x=" + tapPoint[0] + "&y=" + tapPoint[1]);
			} catch (Exception e) {
				// A null or one-element tapPoint lands here, so the link is used without
				// coordinates.
				this.vo.tld = this.vo.ld;
				MVLog.d("点击事件:拼接URL失败");
			}
			MVLog.d(this.vo.tld);
			switch (this.vo.ld_type) {
				case PAGE:
					innerBrowser();
					break;
				case SYS_BROWSER:
					systemBrowser();
					break;
				case DOWNLAND:
					new AlertDialog.Builder(this.context).setTitle("下载提醒")
							.setMessage("是否要下载该应用？")
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// The click is tracked only once the user confirms, not when
									// the dialog opens.
									MVModel.getInstance().getTrackManager().registerTrack(ClickTask.this.vo,
											TrackType.CLICK_AD);
									if (ClickTask.this.adEventListener != null) {
										ClickTask.this.adEventListener.onAdviewClicked(ClickTask.this.adView);
									}
									ClickTask.this.download();
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				default:
					break;
			}

		}
	}

	public void download() {
		// Keeping one downloader for each ClickTask lets isDownloading stop a repeat tap from
		// starting a second download of the same ad.
		if (this.downloader == null)
			this.downloader = new DownloadeTask();

		if (!this.downloader.isDownloading())
			this.downloader.downloadApp(this.vo, this.context);
		else
			MVLog.d("下载应用:已经在下载");
	}

	public void innerBrowser() {
		MVModel.getInstance().getTrackManager().registerTrack(this.vo, TrackType.CLICK_AD);

		Intent intent = new Intent(this.context, MVLandingPage.class);
		// The landing activity receives the tap-tagged link and the hash under the keys click and
		// hash.
		intent.putExtra("click", this.vo.tld);
		intent.putExtra("hash", this.hashNum);
		this.context.startActivity(intent);

		if (this.adEventListener != null)
			this.adEventListener.onAdviewIntoLandpage(this.adView);
	}

	public void systemBrowser() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri clickUrl = Uri.parse(this.vo.tld);
		intent.setData(clickUrl);
		this.context.startActivity(intent);
		if (this.adEventListener != null)
			this.adEventListener.onAdviewIntoLandpage(this.adView);
	}

}
