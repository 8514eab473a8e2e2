/*
 * Loads wallpaper bitmaps for WallpaperItem entries and reports each one through ImageCallback
 * with the item's Id. A cached bitmap is posted through a delayed message. Otherwise a thread
 * decodes the item from its Path or its base64 Data, caches it by Id and posts it. A bitmap
 * decoded from base64 is then written to external storage so later loads can read the file.
 */
package belrenor.ux.setting;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.ux.fragment.WallPaperSystemFragment;

public class JsonAsyncImageLoad {
	private HashMap<String, Bitmap> imageCache;
	private List<WallPaperSystemFragment.WallpaperItem> list;
	private Resources mResources;

	public JsonAsyncImageLoad(List<WallPaperSystemFragment.WallpaperItem> data, Resources res) {
		Runtime runtime = Runtime.getRuntime();
		int maxMemory = (int) (runtime.maxMemory() / 1024L);
		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		// Entries are strong references that stay for the loader's lifetime; the 1/8 heap figure
		// only sets the initial capacity.
		imageCache = new HashMap<String, Bitmap>(cacheSize);
		list = data;
		mResources = res;
	}

	/**
	 * The handler reports the Id taken when loadBitmap was called, so a list swapped in later
	 * does not change the reported Id.
	 */
	public void setDataList(List<WallPaperSystemFragment.WallpaperItem> data) {
		list = data;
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
	public void loadBitmap(final ImageCallback imageCallback, final int index) {
		// handleMessage uses the Id read here, so the list may change before delivery.
		final String id = list.get(index).Id;
		// Bound to the calling thread's Looper, so the callback runs on that thread whether or not
		// the cache was hit.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				LogUtils.d("dev mListData," + index + " path=" + id);
				imageCallback.imageLoaded((Bitmap) message.obj, id);
			}
		};

		/**
		 * 如果缓存过就从缓存中取出数据
		 */
		if (imageCache.containsKey(list.get(index).Id)) {
			// A null stored after a failed decode passes containsKey but fails this check, so the
			// item is decoded again.
			Bitmap bitmap = imageCache.get(list.get(index).Id);
			if (bitmap != null) {
				imageCache.put(list.get(index).Id, bitmap);
				// 发送消息给handler
				Message message = handler.obtainMessage(0, bitmap);
				// Even a cache hit goes through the Handler, 100 ms later, and is never returned
				// directly.
				handler.sendMessageDelayed(message, 100);
				return;
			}
		}

		// 新建一个线程用来加载图片
		new Thread() {
			@Override
			public void run() {
				// The caller's thread has already read list.get(index), so this guard only matters
				// once setDataList has swapped in null or a shorter list.
				if (list == null || index >= list.size()) {
					return;
				}
				Bitmap bitmap = null;
				boolean bNeedSaveLocal = false;
				// Path takes priority over Data, and only a successful base64 decode sets
				// bNeedSaveLocal, so images loaded from a file are not written again.
				if (list.get(index).Path != null) {
					bitmap = BitmapFactory.decodeFile(list.get(index).Path);
				} else if (list.get(index).Data != null) {
					bitmap = Common.decodeBase64(list.get(index).Data);
					if (bitmap != null)
						bNeedSaveLocal = true;
				}
				// This key is read from the list as it stands when the thread runs, which can
				// differ from id if the list was swapped.
				imageCache.put(list.get(index).Id, bitmap);
				// 发送消息给handler
				Message message = handler.obtainMessage(0, bitmap);
				// Sent before the disk write, so the callback does not wait for it.
				handler.sendMessage(message);

				if (bNeedSaveLocal) {
					File file;
					String path = Environment.getExternalStorageDirectory().getPath();
					final String FILEPATH = path + "/CastController/wallpaper/";
					File filep = new File(FILEPATH);
					if (!filep.exists()) {
						filep.mkdirs();
					}
					// The item's Id becomes the file name inside the wallpaper folder.
					file = new File(FILEPATH, list.get(index).Id);

					String extr = Environment.getExternalStorageState();
					if (extr.equals(Environment.MEDIA_MOUNTED)) {
						try {
							// Skips the write when the Id resolves outside the folder, as "../x"
							// would.
							if (!isInsideFolder(filep, file)) {
								Log.w("<<Annotation>>", "invalid wallpaper file name");
								return;
							}
							file.createNewFile();
							if (file.canWrite()) {
								FileOutputStream fos = new FileOutputStream(file);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								fos.close();
								// Storing the Path makes the next load of this item decode the
								// saved file instead of the base64 data.
								list.get(index).Path = FILEPATH + list.get(index).Id;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Log.w("<<Annotation>>", "FileNotFoundException");
						} catch (IOException e) {
							e.printStackTrace();
							Log.w("<<Annotation>>", "IOException");
						}
					}
				}
			}
		}.start();
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator stops a sibling from matching: /a/wallpaper/ is not a prefix of
		// /a/wallpaper2/x.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 加载回调接口，将图片显示到ImageView上去
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String path);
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
