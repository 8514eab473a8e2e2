/*
 * Shows one page of a snapshot viewer: it inflates a layout holding a PhotoView and a play icon,
 * then displays a local file by path through the shared ImageLoader. setupViewGroup must run
 * before setBitmapPath, which uses the views and loader it sets up. The other FrameHelper.AbsFrame
 * hooks do nothing here. getInfo and startAnimationIn pass an Info to and from the PhotoView.
 */
package belrenor.ux;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import belrenor.castbox.controller.R;
import belrenor.liba.FrameHelper;
import belrenor.ux.setting.Info;

public class SnapshotViewPagerItemView extends FrameHelper.AbsFrame{

	private ImageLoader mLoader;
	public PhotoView mPhotoView;
	private ImageView mPlay;
	private String mPath;
	
	public SnapshotViewPagerItemView(Activity activity){
		super(activity);
	}
	
	public SnapshotViewPagerItemView(Activity activity, ViewGroup parent){
		super(activity, parent);
	}
	
	@Override
	public void setupViewGroup(){
		mView = (ViewGroup)mFlater.inflate(R.layout.show_snapshot_viewpager_item, null);
		mPhotoView = (PhotoView) mView.findViewById(R.id.photoView1);
		mPlay = ((ImageView)mView.findViewById(R.id.imageView_play));
		 // 获取实例对象  
		mLoader = ImageLoader.getInstance();  
	}
	
	@Override
	public void setupUiHandlers() {

	}

	@Override
	public void setupUiEvents() {
		
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service s) {

	}

	@Override
	public void onServiceDisconnecting() {

	}

	public void setBitmapPath(String path) 
	{
		mPath = path;    
		// The play icon appears only for paths ending in lower-case ".mp4"; the same path still
		// goes to the image loader.
		if(mPath.endsWith(".mp4"))
		{
			mPlay.setVisibility(View.VISIBLE);
		}else
		{
			mPlay.setVisibility(View.GONE);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true) 
                .bitmapConfig(Bitmap.Config.ARGB_8888) 
                .build();   
		// Wraps the absolute path in the loader's file scheme so it loads from local storage;
		// images are cached in memory at 32-bit colour.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(mPath);
		mLoader.displayImage(imageUrl,mPhotoView,options); 
	}

	public void setScaleEnable(){
		// Turns on the PhotoView's zoom handling.
		mPhotoView.enable();
	}

	public Info getInfo() {
		return mPhotoView.getInfo();
	}

	public void startAnimationIn(Info info){
		mPhotoView.animaFrom(info);
	}
	
	public void setPlayOnTouchListener(View.OnTouchListener ls){
		mPlay.setOnTouchListener(ls);
	}
}
