/*
 * Loads thumbnails for a list of files with a soft-reference cache keyed by file name. loadBitmap
 * returns a live cached bitmap at once. Otherwise it returns null and starts a thread that decodes
 * the file at the given index, caches it and hands it back through a Handler. That Handler is
 * built in the caller's thread, so loadBitmap must be called from a thread with a looper, and the
 * callback runs there. loadImageFromUrl is a separate static helper.
 */
package belrenor.ux.annotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import belrenor.common.Common;

public class GalleryAsyncImageLoad {  
	  
    private HashMap<String, SoftReference<Bitmap>> imageCache;  
    private List<File> list;
      
    public GalleryAsyncImageLoad(List<File> list2 ) {
    	// maxMemory is in KB. An eighth of it is only the map's initial capacity, not a memory
    	// limit. Entries are never removed; only their soft references can be cleared.
    	int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
    	int cacheSize = maxMemory / 8;
        imageCache = new HashMap<String, SoftReference<Bitmap>>(cacheSize);  
        list = list2;
    }
    
       private int computeScale(BitmapFactory.Options options,int viewWidth,int viewHeight) { 
           int inSampleSize = 1; 
           if(viewWidth == 0 || viewHeight == 0) { 
               return inSampleSize; 
           } 

           int bitmapWidth = options.outWidth; 
           int bitmapHeight = options.outHeight; 

           if(bitmapWidth > viewWidth || bitmapHeight > viewHeight) { 
               int widthScale = Math.round((float) bitmapWidth / (float) viewWidth); 
               int heightScale = Math.round((float) bitmapHeight / (float) viewHeight); 
               if(widthScale < heightScale) { 
                   inSampleSize = widthScale; 
               } 
               else { 
                   inSampleSize = heightScale; 
               } 


               inSampleSize = (int)Math.pow(2.0d, (int) (Math.sqrt(inSampleSize) + 0.5)); 
           } 
           return inSampleSize; 
       }
       
    public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback,final int index) {  
        synchronized (imageCache) {
            // An entry whose soft reference has been cleared falls through to a fresh load.
            if (imageCache.containsKey(imageUrl)) {  
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl);  
                Bitmap bitmap = softReference.get();  
                if (bitmap != null) {  
                    return bitmap;  
                }  
            }  
        }
        // Created here so imageLoaded runs on the calling thread, not on the worker.
        final Handler handler = new Handler() {  
            @Override  
            public void handleMessage(Message message) {  
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);  
            }  
        };  
        new Thread() {  
            @Override  
            public void run() {  
            	// With a null list or an index past its end, the thread ends and the callback is
            	// never called.
            	if (list != null && index<list.size()){
            		String strPath = list.get(index).getAbsolutePath();
	            	BitmapFactory.Options options = new BitmapFactory.Options();
	       		    options.inJustDecodeBounds = true;
	       		    // Bounds-only pass first, then a sampled decode at the same thumbnail size the
	       		    // adapter uses for its placeholder.
	       		    BitmapFactory.decodeFile(strPath, options);
	       		    options.inSampleSize = computeScale(options,Common.s_Metric.widthPixels/4,Common.s_Metric.widthPixels*3/16);
	       		    options.inJustDecodeBounds = false;
	       			Bitmap bitmap = BitmapFactory.decodeFile(strPath,options);
            		// decodeFile returns null when the file cannot be decoded. That null is cached
            		// and delivered, and the next loadBitmap will start another load for the same
            		// key.
            		synchronized (imageCache) { imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); }  
	                Message message = handler.obtainMessage(0, bitmap);  
	                handler.sendMessage(message);  
            	}
      
            }  
        }.start();  
        // Every call that does not hit the cache returns null, so callers must show something
        // until the callback fires.
        return null;  
    }  
      
    /**
     * Opens the URL's content as a stream and decodes it into a Drawable. Malformed URLs and IO
     * errors are printed, and the stream, possibly null, is passed on as it is.
     */
    public static Drawable loadImageFromUrl(String imageUrl) {  
    	InputStream inputStream = null; 
    	try {    
            URL m = new URL(imageUrl);    
            inputStream = (InputStream) m.getContent();    
        } catch (MalformedURLException e1) {    
            e1.printStackTrace();   
        } catch (IOException e) {    
            e.printStackTrace();    
        }    
        Drawable d = Drawable.createFromStream(inputStream, "src");    
        return d;    
    }  
      
    /**
     * Receives the decoded bitmap, which may be null, together with the key it was requested
     * under.
     */
    public interface ImageCallback {  
        public void imageLoaded(Bitmap imageBitmap, String imageUrl);  
    }  
}
