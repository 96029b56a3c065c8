/*
 * Interstitial variant of MiravelAdView that shows itself as a separate, dimmed window through
 * WindowManager instead of living in a layout. showAds calls loadAds, which stores the given
 * Activity as context and asks the base class for data. The overridden rendering hooks build an
 * image or web view, size it, and attach this view to the window manager once. Closing goes
 * through the close button, the back key or closeAds; all of them remove the window, but only
 * closeAds also recycles the bitmap and runs the base close.
 */
package com.miravel.ads.sdk.adcore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.model.MVModel;
import com.miravel.ads.sdk.utils.MVLog;
import com.miravel.ads.sdk.utils.Utils;
import com.miravel.ads.sdk.view.AdImageView;
import com.miravel.ads.sdk.view.AdWebView;

/**
 * 插屏广告显示视图
 * 
 */
public class MvInterstitialAd extends MiravelAdView {

	/**
	 * size is the close button edge in dp for an image 100 px tall (standard); initClosebtn scales
	 * from these two values.
	 */
	private final int size = 25;
	private final float standard = 100f;

	/**
	 * 构造, 包含Context参数的才允许new
	 * 
	 * @param context
	 */
	@Deprecated
	public MvInterstitialAd(Context context) {
		super(context);
	}

	/**
	 * 不推荐使用该方法初始化
	 * 
	 * @param context
	 * @param attr
	 */
	@Deprecated
	public MvInterstitialAd(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * 
	 * @param context
	 * @param adId
	 * @param adType
	 * @param isTest
	 *            是否正式测试
	 * @param configContext
	 *            完成初始化的附带条件
	 */
	public MvInterstitialAd(Context context, String adId, AD_TYPE adType, Boolean isTest, Context configContext) {
		super(context, adId, adType, isTest, configContext);
	}

	@Override
	protected void renderingImage() {
		super.renderingImage();

		// 按照当前屏幕的指定比例来缩放图片
		// 设置插屏图片
		int[] ary = Utils.getDeviceScreenSizeWithInt();
		// The image is fitted inside half the screen in each dimension, keeping its aspect ratio,
		// with the height capped first and then the width. For example, a 1080x1920 screen gives a
		// 540x960 box: a 600x1200 image becomes 480x960, while an 800x400 image passes the height
		// check and becomes 540x270.
		int deviceW = (int) (ary[0] * 0.5);
		int deviceH = (int) (ary[1] * 0.5);// 设备高度
		int width = vo.bmp.getWidth();// 图片宽度
		int hight = vo.bmp.getHeight();// 图片高度
		if (vo.bmp.getHeight() > deviceH) {
			width = (int) ((double) vo.bmp.getWidth() / vo.bmp.getHeight() * deviceH);
			hight = deviceH;
		}
		if (width > deviceW) {
			hight = (int) ((double) vo.bmp.getHeight() / vo.bmp.getWidth() * deviceW);
			width = deviceW;
		}
		imageView = new AdImageView(context, adViewEventListener, this, hashNum);
		imageView.showAD(vo);

		// 设置关闭按钮大小
		initClosebtn(hight);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, hight);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imageView, rp);
		// The image is added after the close button; the button is brought back above it.
		imgBtn.bringToFront();
		// The window is sized to the fitted image, so the ad fills it exactly.
		showInterstitialAd(width, hight);
	}

	@Override
	public void closeAds() {
		if (getParent() == null) {
			MVLog.e("插屏未显示");
		} else {
			try {
				// The bitmap is recycled before the window is removed. If the Activity is
				// finishing, the method returns inside the try and the base closeAds below does
				// not run. An exception, such as a context that is not an Activity, is only
				// logged, and the base close still runs.
				if (vo.bmp != null && !vo.bmp.isRecycled()) {
					vo.bmp.recycle();
				}
				Activity activity = (Activity) context;
				// context可能为Activity, 使用Activity的context, 会连Activity一起被回收
				if (activity != null) {
					if (activity.isFinishing()) {
						MVLog.e("渲染插屏广告失败：Context is Dead");
						return;
					}
				}

				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(this);
			} catch (Exception e) {
				MVLog.e("移除插屏失败");
			}

			super.closeAds();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Closing fires on key release only, and the event still goes on to the base dispatch.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				closeAds();
			}
			break;

		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void showAds(Activity activity) {
		super.showAds(activity);
		// Showing an interstitial always starts a fresh load with the given Activity.
		loadAds(activity);
	}

	private void showInterstitialAd(int width, int hight) {
		// The view is attached only when it has no parent, so a repeated render does not add it to
		// the window manager twice. The window dims whatever lies behind it to half brightness.
		if (this.getParent() == null) {
			try {
				Activity activity = (Activity) context;
				// context可能为Activity, 使用Activity的context, 会连Activity一起被回收
				if (activity != null) {
					if (activity.isFinishing()) {
						MVLog.e("渲染插屏广告失败：Context is Dead");
						return;
					}
				}

				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				lp.dimAmount = 0.5f;
				lp.width = width;
				lp.height = hight;
				wm.addView(this, lp);
			} catch (Exception e) {
				MVLog.e("渲染插屏广告失败：" + e.getMessage());
			}
		}
	}

	private void closeInterstitialAd() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// This path removes the window but neither recycles the bitmap nor calls the base
		// closeAds.
		if (this.getParent() != null) {
			wm.removeView(this);
		}
	}

	@Override
	protected void renderingMraid() {
		super.renderingMraid();
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(adWidht, adHeight);
		webview = new AdWebView(context);
		webview.showAD(vo, adViewEventListener, this, hashNum);
		addView(webview, rp);

		// The web view window uses the base-class ad size instead of an image-derived one.
		showInterstitialAd(adWidht, adHeight);
	}

	private void initClosebtn(int hight) {
		// The button is created only once, so its size comes from the first rendered image's
		// height, and later renders reuse it. A failure to load the close image is swallowed,
		// leaving a plain button.
		if (imgBtn == null) {
			imgBtn = new ImageButton(context);
			try {
				imgBtn.setBackgroundDrawable(MVModel.getInstance().getClosebtnBitmap());
			} catch (Exception e) {
				// 如果网络请求到图片, 则使用, 没有则不设置图片
			}
			imgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams lp = null;

			// 按图片高度缩放按钮尺寸
			int btnSize = (int) (((((hight / standard) - 1f) / 8) + 1) * size);
			// The edge is 25 dp at 100 px of image height and grows by 25/8 dp per extra 100 px.
			// For example, height 900 gives ((9-1)/8+1)*25 = 50 dp, which is then converted to
			// pixels by the device density.
			int intBtnSizeW = (int) (btnSize * Utils.getDeviceDensity());
			int intBtnSizeH = (int) (btnSize * Utils.getDeviceDensity());
			lp = new RelativeLayout.LayoutParams(intBtnSizeW, intBtnSizeH);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			MvInterstitialAd.this.addView(imgBtn, lp);
			imgBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeInterstitialAd();
				}
			});
		}
	}

	/**
	 * 开始加载, 适应adview 接口
	 * 
	 * @param activity
	 */
	public void loadAds(Activity activity) {
		// The given Activity replaces the stored context, which the window code later casts to
		// Activity and uses for WindowManager, before the base class fetches data.
		this.context = activity;
		super.getData();
	}

}
