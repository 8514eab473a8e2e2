/*
 * Decodes drawable resources into thumbnails on worker threads and reports them through
 * ImageCallback. loadBitmap returns a live cached bitmap at once. Otherwise it returns null while
 * a thread decodes the resource id at the given list index at a reduced sample size, stores it
 * under the caller's int key and posts it to a Handler on the calling thread. Cache reads and
 * writes share a lock on the map.
 */
package belrenor.ux.setting;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import belrenor.common.Common;

public class ResourseAsyncImageLoad {
	private HashMap<Integer, SoftReference<Bitmap>> imageCache;
	private List<Integer> list;
	private Resources mResources;

	public ResourseAsyncImageLoad(List<Integer> data, Resources res) {
		Runtime runtime = Runtime.getRuntime();
		// 定于HashMap管理图片的soft引用，使图片可以在内存不足时被回收，避免内存溢出
		int maxMemory = (int) (runtime.maxMemory() / 1024L);
		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		imageCache = new HashMap<Integer, SoftReference<Bitmap>>(cacheSize);
		list = data;
		mResources = res;
	}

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
	public Bitmap loadBitmap(final int imageUrl, final ImageCallback imageCallback, final int index) {
		/**
		 * 如果缓存过就从缓存中取出数据
		 */
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		// The callback receives imageUrl as its position argument and runs on the thread that
		// called loadBitmap.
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
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This bounds-only pass fills outWidth and outHeight for computeScale without
				// allocating pixels.
				BitmapFactory.decodeResource(mResources, list.get(index), options);

				// The target is a quarter of the screen width by three sixteenths of it: 270 by
				// 202 at 1080 px. A 1920x1080 resource gives ratios 7 and 5, so the minimum is 5;
				// sqrt 2.24 plus 0.5 truncates to 2, giving a sample size of 4.
				options.inSampleSize = computeScale(options, Common.s_Metric.widthPixels / 4, Common.s_Metric.widthPixels * 3 / 16);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeResource(mResources, list.get(index), options);

				synchronized (imageCache) {
					// Stored even when decoding failed; the reference to null then makes the next
					// lookup reload.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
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
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, int position);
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
		Drawable d = Drawable.createFromStream(is, "src");
		return d;
	}
}
