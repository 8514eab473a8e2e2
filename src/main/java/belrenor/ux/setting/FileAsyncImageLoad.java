/*
 * Loads thumbnails of local images and videos on worker threads and hands them back through
 * LocalImageCallback. loadBitmap checks a map of soft references keyed by the caller's string. On
 * a miss, a thread reads the path at the given list index, builds a bitmap sized from the screen
 * width, caches it and posts it to a Handler on the calling thread.
 */
package belrenor.ux.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.FileHelper;

public class FileAsyncImageLoad {
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private List<String> list;
	private Activity mActivity;

	public FileAsyncImageLoad(List<String> data,Activity a) {
		Runtime runtime = Runtime.getRuntime();
		// 定于HashMap管理图片的soft引用，使图片可以在内存不足时被回收，避免内存溢出
		int maxMemory = (int) (runtime.maxMemory() / 1024L);
		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		// The heap limit in kilobytes divided by 8 only sets the map's initial capacity; for
		// 262144 KB that is 32768.
		imageCache = new HashMap<String, SoftReference<Bitmap>>(cacheSize);
		list = data;

		mActivity = a;
	}

	/**
	 * Returns 2 raised to the rounded square root of the smaller of the rounded width and height
	 * ratios. A 4000x3000 file against 495x810 gives ratios 8 and 4, so the minimum is 4; sqrt 2
	 * plus 0.5 truncates to 2, giving 4. A zero target turns scaling off.
	 */
	private int computeScale(BitmapFactory.Options options, int targetWidth, int targetHeight) {
		if (targetWidth == 0 || targetHeight == 0)
			return 1;
		int bitmapWidth = options.outWidth, bitmapHeight = options.outHeight;
		if (bitmapWidth > targetWidth || bitmapHeight > targetHeight) {
			int widthScale = Math.round((float) bitmapWidth / (float) targetWidth);
			int heightScale = Math.round((float) bitmapHeight / (float) targetHeight);
			int scaleTemp = widthScale < heightScale ? widthScale : heightScale;
			return (int) Math.pow(2, (int) (Math.sqrt((double) scaleTemp) + 0.5));
		}
		return 1;
	}

	/**
	 * 异步多线程加载单张图片
	 */
	public Bitmap loadBitmap(final String imageUrl, final LocalImageCallback imageCallback, final int index) {
		/**
		 * 如果缓存过就从缓存中取出数据
		 */
		if (imageCache.containsKey(imageUrl)) {
			// A key can map to a reference whose bitmap was collected or was stored as null, so a
			// hit here can still fall through to a reload.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Binds to the calling thread's Looper, so the callback runs on that thread and not on the
		// worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		// 新建一个线程用来加载图片
		new Thread() {
			@Override
			public void run() {
				if (list == null || index >= list.size()) {
					return;
				}
				// The file is taken from the list at index; imageUrl serves only as the cache key
				// and as the value passed back to the callback.
				String strPath = list.get(index);
				Bitmap bitmap = null;
				if (FileHelper.isImage(strPath)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(strPath, options);

					// The target is half the screen width less three item margins, by three
					// quarters of the screen width; at 1080 px with a 30 px margin that is 495 by
					// 810.
					options.inSampleSize = computeScale(options, (int) ((Common.s_Metric.widthPixels - mActivity.getResources().getDimension(R.dimen.view_items_margin) * 3) / 2), Common.s_Metric.widthPixels * 3 / 4);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(strPath, options);
				} else if (FileHelper.isVideo(strPath)) {
					int margin = Common.s_Metric.widthPixels * 3 / 4;
					// A video thumbnail starts as a blank bitmap of that target size; if no frame
					// comes back or the retriever throws, the blank bitmap is what gets cached and
					// delivered.
					bitmap = Bitmap.createBitmap((int) ((Common.s_Metric.widthPixels - mActivity.getResources().getDimension(R.dimen.view_items_margin) * 3) / 2), margin, Bitmap.Config.ARGB_8888);

					MediaMetadataRetriever retr = new MediaMetadataRetriever();
					try {
						retr.setDataSource(mActivity, Uri.fromFile(new File(strPath)));
						Bitmap front = retr.getFrameAtTime();
						if (front != null) {
							Canvas canvas = new Canvas(bitmap);
							Paint paint = new Paint();
							// The frame is stretched to fill the whole thumbnail, so its aspect
							// ratio is not kept.
							canvas.drawBitmap(front, new Rect(0, 0, front.getWidth(), front.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}

				// For a path that is neither image nor video, bitmap stays null and a reference to
				// null is cached.
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				// 发送消息给handler
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * 加载回调接口，将图片显示到ImageView上去
	 */
	public interface LocalImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * 根据URL加载图片资源 加载在线图片
	 */
	public static Drawable loadImageFromUrl(String url) {
		InputStream is = null;
		try {
			URL m = new URL(url);
			is = (InputStream) m.getContent();
		} catch (MalformedURLException malformedurlexception) {
			malformedurlexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		// If the URL is malformed or cannot be read, is is still null when it reaches this call.
		Drawable d = Drawable.createFromStream(is, "src");
		return d;
	}
}
