/*
 * Feeds a ListView with one thumbnail row per file. Every row first shows a shared placeholder
 * scaled to the thumbnail size. GalleryAsyncImageLoad decodes the real file in the background, and
 * its callback finds the row by its file-name tag and swaps in the image. mMap keeps the last view
 * built for each position, which is what getItem returns.
 */
package belrenor.ux.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;  
	private List<File> mListFile;
    private Bitmap mBitmaps;
    private GalleryAsyncImageLoad asyncImageLoader;
    private ListView mListView;
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer,View> mMap = new HashMap<Integer,View>();
    
    public GalleryAdapter(Context context, List<File> list,ListView gallery) {
    	mListFile = list;
    	mContext = context;
    	mListView = gallery; 
    	asyncImageLoader = new GalleryAsyncImageLoad(mListFile); 
    	// Reads only the placeholder's bounds first, picks a sample size, then decodes it once for
    	// all rows to share.
    	BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(context.getResources(), R.drawable.anno_zxc,options); 
	    // The target is a quarter of the screen width by 3/16 of it. For example, a 1080 px screen
	    // gives 270 by 202.
	    options.inSampleSize = computeScale(options, Common.s_Metric.widthPixels/4,Common.s_Metric.widthPixels*3/16);
	    options.inJustDecodeBounds = false;
	    mBitmaps = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.anno_zxc,options);
    }

	@Override
	public int getCount() {
		return mListFile.size();
	}

	@Override
	public Object getItem(int position) {
		return mMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	class ViewHolder{
		View mIV;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 		if(convertView == null){
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.annotation_history_item, null);
	 		}
	 		final ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);  
		 	if(position<mListFile.size()){
		 		final int index = position;
		 		// Tagging the view with the file name before loading lets the callback find it. A
		 		// recycled view gets a new tag, so a late result for its old file finds no
		 		// matching view.
		 		convertView.setTag(mListFile.get(index).getName());
		 		Bitmap bmp = asyncImageLoader.loadBitmap(mListFile.get(index).getName(), new GalleryAsyncImageLoad.ImageCallback() {
	            	@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
	            		View view = mListView.findViewWithTag(mListFile.get(index).getName());
	            		if (view != null){
	            			ImageView mIV = (ImageView)view.findViewById(R.id.imageView1);
	            			mIV.setImageBitmap(imageBitmap);
	            		}
	            	}
	            },index);
		 		// Null means the bitmap is not cached and a load has started, so the placeholder
		 		// stays until the callback replaces it.
		 		if(bmp == null){
		 			imageView.setImageBitmap(mBitmaps);
		 		}else {
		 			imageView.setImageBitmap(bmp);
				}
		 		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            mMap.put(position, convertView);
		 	}else if(position>mListFile.size()+2){
		 		Log.e("wwww", "position >= bitmaps.size()");
		 		convertView = null;
		 	}
	 	return convertView;
	}

	
    /**
     * Returns 1 when a target side is 0 or the image already fits. Otherwise it takes the smaller
     * rounded side ratio s and returns 2 to the power (int)(sqrt(s)+0.5). For example, 1600x1200
     * into 270x202 gives ratios of about 5.93 and 5.94, both 6, and sqrt 6 + 0.5 = 2.95 truncates
     * to 2, for a sample size of 4.
     */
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
}
