package com.zendevo.myplay.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.zendevo.myplay.R;

import java.io.FileOutputStream;

/**
 *  图片工具
 */
public class BitmapUtils {

	/**
	 * The file written by loadUserAvatar and saved under "userpic".
	 */
	public static final String userPicPath = Environment.getExternalStorageDirectory()+"/_userpic_.png";
	
	/**
	 * Writes nothing unless external storage is mounted. Errors are printed and swallowed.
	 */
	public static void saveBitmap(Bitmap bitmap, String fullName){
		
		try {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				
				FileOutputStream fos=new FileOutputStream(fullName);
		        bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
		        fos.flush();
		        fos.close();
		        
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void showScaledImage(ImageView imageView, String pathString){

		BitmapFactory.Options options = new BitmapFactory.Options();

		// This first decode only reads the bounds and returns no pixels, so its bitmap is
		// discarded.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(pathString, options);

		// Always samples by 3 whatever the size; an out-of-memory error leaves the view unchanged.
		options.inSampleSize = 3;
		options.inJustDecodeBounds = false;

		try {

			bmp = BitmapFactory.decodeFile(pathString, options);
			if (bmp != null) imageView.setImageBitmap(bmp);

		} catch (OutOfMemoryError e) {

		}

	}
	
	/**
	 * Passes quality as both the requested width and height.
	 */
	public static Bitmap createTransformedBitmap(Context context, int imgId, float degrees, float scale, int quality){
		return createTransformedBitmap(context, imgId, degrees, scale, quality, quality);
	}
	
	/**
	 *  Decodes the image sampled down to the requested size, then scales and rotates it.
	 * @param imgId
	 * @param degrees
	 * @param scale
	 * @param requestWidth The target width to decode the original image.
	 * @param requestHeight The target height to decode the original image.
	 * @return
	 */
	public static Bitmap createTransformedBitmap(Context context, int imgId, float degrees, float scale, int requestWidth, int requestHeight){
		
		Bitmap  originBitmap = decodeSampledResource(context.getResources(), imgId, requestWidth, requestHeight);
		
		Matrix matrix = new Matrix();
		// Scaling is applied before rotation. A resource that cannot be decoded makes this method
		// throw.
		matrix.postScale(scale, scale);
		matrix.postRotate(degrees);
		Bitmap  result = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
		
		return result;
	}
	
	/**
	 * Returns 1 when the image already fits. Otherwise it uses the ratio of the shorter side; for
	 * 2000x1000 with a request of 500x500 it gives round(1000/500) = 2. The decoder may round this
	 * down to a power of two.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        if (width > height) {
	        	 inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
	    }

	    return inSampleSize;
	}
	
	/**
	 * Decode and sample down a bitmap from resources to the requested size.
	 *
	 * @param res
	 *            The resources object containing the image data
	 * @param resId
	 *            The resource id of the image data
	 * @param reqWidth
	 *            The requested width of the resulting bitmap.
	 * @param reqHeight
	 *            The requested height of the resulting bitmap.
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // Bounds are decoded first, so the sample size is known before any pixel memory is
	    // allocated.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // decode the image to the target size.
	    options.inPurgeable = true;
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	
	
	
	/**
	 * 加载用户头像
	 *
	 * @param uriString
	 *            图片下载地址
	 * @param imageView
	 *            显示的载体
	 * @param activity
	 *            当前的Activity
	 */
	public static void loadUserAvatar(final Activity activity, String uriString, final ImageView imageView) {

		// 构造RequestQueue对象
		final RequestQueue requestQueue = Volley.newRequestQueue(activity);

		// Width and height of 0 ask Volley for the full-size image.
		ImageRequest imageRequest = new ImageRequest(uriString, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				requestQueue.stop();
				if (bitmap != null) {

					Matrix matrix = new Matrix();
					matrix.postScale(0.5f, 0.5f);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					bitmap = toCircular(bitmap);// 设置为圆形
					imageView.setImageBitmap(bitmap);
					BitmapUtils.saveBitmap(bitmap, BitmapUtils.userPicPath);
					// Records where the avatar file is, even when saving it failed.
					UserPrefs.putString(activity.getApplicationContext(), "userpic", BitmapUtils.userPicPath);
				} else {
					imageView.setImageResource(R.drawable.me);
				}
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestQueue.stop();
				imageView.setImageResource(R.drawable.me);
			}
		});

		requestQueue.add(imageRequest);
		// A new queue is created on every call and stopped once the avatar is answered.
		requestQueue.start();

	}


	/**
	 * Loading dialog (indeterminate)
	 *
	 * @param progressDialog
	 */
	public static void showLoadingDialog(ProgressDialog progressDialog) {

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("正在加载");
		// Passing false keeps the spinner style set above.
		progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		progressDialog.show();

	}


	/**
	 * @Description 方形 bitmap 转 圆形Bitmap
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toCircular(Bitmap bitmap) {
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		float dst_left = 0;
		float dst_top = 0;
		float dst_right = 0;
		float dst_bottom = 0;
		float clip = 0;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width <= height) {
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
			clip = width / 2;
		} else {
			left = (width - height) / 2;
			right = width - left;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
			clip = height / 2;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		paint.setAntiAlias(true);
		// Start fully transparent so the area outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(clip, clip, clip, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
