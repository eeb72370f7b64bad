/*
 * Builds the OnekeyShare dialog with fixed title, text and links, and writes the JPEG images it
 * shares. showShareDialog takes a caller's image path or, when none is given, has initImagePath
 * write the launcher icon to share_img.jpg and shares that with an added link URL. getScreenShot
 * saves a view's visible area to screenshot_img.jpg with the down_ewm drawable drawn in, plus a
 * map strip over its bottom if setMapImage was called beforehand, and returns that path.
 */
package com.torrero.driving.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torrero.driving.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 类说明：share分享工具
 */
public class ShareUtil {
	public static final String TAG = "ShareUtil";
	public static final String share_url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.torrero.driving&g_f=991653";
	/**
	 * Set by initImagePath to the written icon file, or to null after a failure; showShareDialog
	 * compares against it to decide on the link URL.
	 */
	public static String defaultImagePath = null;
	
	/**
	 * Kept statically until replaced through setMapImage, so every later screenshot gets this
	 * strip until it is set to null.
	 */
	public static Bitmap mapImage = null;

	/**
	 * Falls back to a default image when no path is given. If that default cannot be written,
	 * defaultImagePath is null and the dialog is shown with a null image path.
	 */
	public static void showShareDialog(Activity activity, String shareImagePath) {
		// 启动分享GUI
		if (shareImagePath == null
				|| "".equals(shareImagePath)) {
			initImagePath(activity);
			shareImagePath = defaultImagePath;
		}

		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, activity.getResources().getString(R.string.app_name));// 设置通知
		oks.setTitle("车行指南");// 分享标题
		oks.setTitleUrl(share_url);// 点击标题跳转的URL
		oks.setText("我正在用车行指南出行神器，查看违章图片、定制出行线路、会员线下优惠服务……好东西分享给大家，马上下扫描二维码下载吧。下载地址：http://t.cn/Rz11iOE");
		oks.setImagePath(shareImagePath);
		// Only the default icon image gets the link URL, so a screenshot share carries no link.
		// defaultImagePath is static and persists, so a caller path equal to it also gets the URL.
		if (defaultImagePath != null && shareImagePath.equals(defaultImagePath)) {
			oks.setUrl(share_url);
		}
		oks.setComment(activity.getResources().getString(R.string.share));
		oks.setSite("车行指南");
		oks.setSiteUrl(share_url);
		oks.setSilent(false);
		oks.show(activity);
	}
	
	/** 初始化默认分享图片路径，并写入应用图标 */
	private static void initImagePath(Activity activity) {
		try {
			// External storage is used only when mounted and its root exists; otherwise, e.g. with
			// no SD card, the file goes to the app's files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				defaultImagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/share_img.jpg";
			} else {
				defaultImagePath = activity.getApplication().getFilesDir()
						.getAbsolutePath() + "/share_img.jpg";
			}
			File file = new File(defaultImagePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The icon is decoded and rewritten on every call, replacing the file's earlier
			// content.
			Bitmap pic = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.ic_launcher);
			FileOutputStream fos = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			Log.i(TAG, "initImagePath Exception = " + t.getMessage());
			// Any error, in path setup, decoding or writing, leaves the path null rather than
			// pointing at a possibly incomplete file.
			defaultImagePath = null;
		}
	}
	
	/**
	 * 截取当前屏幕的内容
	 */
	public static String getScreenShot(Activity activity,View view){
		try {
			String root = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				root = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/screenshot_img.jpg";
			} else {
				root = activity.getApplication().getFilesDir()
						.getAbsolutePath() + "/screenshot_img.jpg";
			}
			File file = new File(root);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The drawing cache supplies the pixels; e.g. a 1080x1920 cache with frame.top 75 is
			// cropped to 1080x1845, dropping the rows above the visible window frame such as the
			// status bar.
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			Rect frame = new Rect();  
			view.getWindowVisibleDisplayFrame(frame);  
			int width = bitmap.getWidth();  
			int height = bitmap.getHeight(); 
			bitmap = Bitmap.createBitmap(bitmap, 0, frame.top, width, height - frame.top );
			Bitmap url_img = BitmapFactory.decodeResource(activity.getResources(), R.drawable.down_ewm);
			
			
			
			
			Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap newBitmap = Bitmap.createBitmap(tempBitmap);
			Canvas canvas = new Canvas(newBitmap);
			if(mapImage != null){
				Paint mPaint = new Paint();
				mPaint.setARGB(255, 247, 238, 219);
				// The strip is first filled with a solid colour across the full width, so space
				// beside a narrower map image hides the screenshot; e.g. height 1845 and a
				// 300-tall map fill rows 1545 to 1845.
				canvas.drawRect(0, bitmap.getHeight()-mapImage.getHeight(), bitmap.getWidth(), bitmap.getHeight(), mPaint);
				canvas.drawBitmap(mapImage, 0, bitmap.getHeight()-mapImage.getHeight(), null);
			}
			
			// Drawn after the map strip, so it sits on top of it at the left edge, its bottom
			// level with the cropped image's bottom.
			canvas.drawBitmap(url_img, 0, height - frame.top -url_img.getHeight(), null);
			canvas.save(Canvas.ALL_SAVE_FLAG);//保存canvas的状态
			canvas.restore();//恢复canvas的状态
			// Opened only now, so a failure in the steps above leaves no stream open.
			FileOutputStream fos = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return root;
		} catch (Throwable t) {
			Log.i(TAG, "getScreenShot Exception = " + t.getMessage());
		}
		return null;
	}
	
	public static void setMapImage(Bitmap bitmap){
		mapImage = bitmap;
	}
	
}
