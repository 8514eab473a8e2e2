/*
 * Lists the device's JPEG and PNG images as albums: one "latest images" entry followed by one
 * entry per parent directory, each row showing a thumbnail and a name with a count. onCreate
 * queries MediaStore twice, filling mListFilepath (the newest images) and mGruopMap (directory
 * path to its files), then builds mListAlbum from both for the adapter to read. A row click hands
 * the matching path list to a lazily created ShowFileImageFragment and swaps it in with a
 * back-stack fragment transaction. setupUiHandlers and setupUiEvents use mLvFloder and mLoader,
 * which are set in setupViewGroup.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.FileAsyncImageLoad;
import belrenor.ux.setting.PhotoAlbumLVItem;

public class WallpaperLocalFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    protected ListView mLvFloder;
    protected int mnLayoutwidth;
    /**
     * Newest-first paths of up to 100 images; null when the query yields no cursor or no rows. It
     * also backs album 0.
     */
    protected ArrayList<String> mListFilepath;
    /**
     * Keyed by parent directory path and rebuilt by getImagePathsByContentProvider; every list it
     * holds has at least one file, because a key is only added together with its first file.
     */
    private Map<String, List<File>> mGruopMap = new HashMap<String, List<File>>();
    protected NetworkService mRefService;
    protected ImageLoader mLoader;
    private FolderAdapter mFolderAdapter;
    /**
     * Created on the first row click and reused for every later click.
     */
    protected ShowFileImageFragment mShowFileImageFragment = null;
    /**
     * When filled, index 0 is the "latest images" entry and the rest are directory albums, so
     * adapter positions map straight onto this list.
     */
    protected ArrayList<PhotoAlbumLVItem> mListAlbum = new ArrayList<PhotoAlbumLVItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mActivity must already be set when onCreate runs, since both queries use its content
        // resolver.
        mListFilepath = getLatestImagePaths(100, mActivity);
        // A null list leaves mListAlbum empty, so no directory albums are shown either. When
        // non-null it holds at least one path, which makes get(0) valid.
        if(null != mListFilepath) {
            mListAlbum.clear();
            mListAlbum.add(new PhotoAlbumLVItem(mActivity.getResources().getString(R.string.latest_image), mListFilepath.size(), mListFilepath.get(0)));
            mListAlbum.addAll(getImagePathsByContentProvider(mActivity));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    /**
     * Forwarded only once the detail fragment exists, i.e. after the first row click; earlier
     * calls have no effect.
     */
    public void setWallpaperIdSelected(String id){
        if(mShowFileImageFragment !=null  )
            mShowFileImageFragment.setWallpaperIdSelected(id);
    }
    
    public void enableWallPaperSelected(){
        if(mShowFileImageFragment !=null  )
            mShowFileImageFragment.enableWallPaperSelected();
    }
    
    @Override
    public void setupViewGroup() {
        mView = mFlater.inflate(R.layout.wallpaper_local, mContainer, false);
        mLvFloder = (ListView)mView.findViewById(R.id.listView_local_image_folder);
        // Screen width kept for setImageParam, which sizes each thumbnail from it.
        mnLayoutwidth = Common.s_Metric.widthPixels;
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mActivity).build();
        mLoader = ImageLoader.getInstance();
        mLoader.init(configuration);
    }
    
    @Override
    public void setupUiHandlers() {
        mFolderAdapter = new FolderAdapter();
        mLvFloder.setAdapter(mFolderAdapter);
    }
    
    public void notifyDataSetChanged(){
        if(mFolderAdapter!=null)
            mFolderAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks are ignored while the parent layout is sliding.
        if( null != mFractionTranslateLayout && mFractionTranslateLayout.isSliding())
        // ignore clicks triggered while sliding
        {
            Log.d("sliding", " sliding   triggered  onClick");
        } else {
            // The position indexes mListAlbum directly because the adapter's getCount is its size.
            PhotoAlbumLVItem iteminfo = mListAlbum.get(position);
            if (null == mShowFileImageFragment) {
                mShowFileImageFragment = getShowFileImageFragment(); 
                Bundle args = new Bundle();
                args.putInt("type", 1);
                mShowFileImageFragment.setArguments(args);
                mShowFileImageFragment.onServiceConnected(mRefService);
            }
            // Row 0 is the "latest images" album, whose paths are not in mGruopMap, so it uses
            // mListFilepath. Other rows look up their directory's files.
            if(0 == position)
            {
                mShowFileImageFragment.setListFilepath(mListFilepath);
                mShowFileImageFragment.setTitle(getResources().getString(R.string.latest_image));
            } else {
                mShowFileImageFragment.setListFilepath(getAllImagePathsByFolder(iteminfo.getPathName()));
                mShowFileImageFragment.setTitle(getPathNameToShow(iteminfo));
            }
            
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.setCustomAnimations(R.anim.fragment_slide_right_in,
                    R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in,
                    R.anim.fragment_slide_right_out);
            // This list is hidden rather than removed, and addToBackStack lets Back reverse the
            // transaction and show it again.
            ft.hide(this);
            // On later clicks the already added detail fragment is only shown again, with its new
            // path list and title.
            if (mShowFileImageFragment.isAdded()) {
                ft.show(mShowFileImageFragment);
            } else {
                ft.add(R.id.layoutCenterFrame, mShowFileImageFragment,
                        "WallpaperFileImage");
            }
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    
    @Override
    public void setupUiEvents() {
        // parent sliding not supported
        if( null != mFractionTranslateLayout)
            mFractionTranslateLayout.setOnSlidingBackListener(null);
        // Loading keeps running during a normal scroll and is paused only during a fling.
        mLvFloder.setOnScrollListener(new PauseOnScrollListener(
                mLoader, false, true));
        mLvFloder.setOnItemClickListener(this);
    }
    
    /**
     * A subclass can override this to supply a different detail fragment.
     */
    protected ShowFileImageFragment getShowFileImageFragment() {
        return new ShowFileImageFragment();
    }
    
    @Override 
    public void setupStrings() {
    
    }
    
    @Override
    public void restoreUi() {
    
    }
    
    @Override
    public void onServiceConnected(Service service ) {
        mRefService = (NetworkService) service;
    }
    
    @Override
    public void onServiceDisconnecting() {
    
    }
    
    /**
     * The query sorts ascending by DATE_MODIFIED, so walking back from the last row yields newest
     * first. The loop stops at count or at the first row. With count 100 and 250 rows, the 100
     * newest are returned; with 3 rows, all 3.
     */
    private ArrayList<String> getLatestImagePaths(int count, Activity activity) {
        //扫描图片  
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;  
        String key_DATA = MediaStore.Images.Media.DATA;  
        ContentResolver mContentResolver = activity.getContentResolver();  
          
        //只查询jpg和png的图片  
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{key_DATA},   
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",  
                new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);  
        ArrayList<String> listFile = null;  
        if (cursor != null) {  
            if (cursor.moveToLast()) {  
                listFile = new ArrayList<String>();  
                String path;  
                do { 
                    path = cursor.getString(0);  
                    listFile.add(path);
                } while (listFile.size() < count&&cursor.moveToPrevious());  
            }  
            cursor.close();  
        }  
        return listFile;  
    }
    
    /**
     * folderPath must be a key of mGruopMap. The files come back in cursor order, i.e. ascending
     * DATE_MODIFIED.
     */
    protected ArrayList<String> getAllImagePathsByFolder(String folderPath) {  
        List<File> listFile = mGruopMap.get(folderPath);
        ArrayList<String> listImageFilePath = new ArrayList<String>();  
        int count = listFile.size();
        for (int x = 0; x < count; ++x) {  
            listImageFilePath.add(listFile.get(x).getPath());  
        }  
  
        return listImageFilePath;  
    } 
    
    /**
     * Groups every matching row by parent directory, skipping directories and unreadable files,
     * then builds one album per directory holding its file count and its first file's path. For
     * example, /a/x.jpg, /a/y.png and /b/z.jpg give albums /a (2) and /b (1).
     */
    private ArrayList<PhotoAlbumLVItem> getImagePathsByContentProvider(Activity activity) {
        Cursor cursor = getImageCursor(activity);
        mGruopMap.clear();
        ArrayList<PhotoAlbumLVItem> listDir = new ArrayList<PhotoAlbumLVItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取图片的路径  
                String path = cursor.getString(cursor  
                        .getColumnIndex(MediaStore.Images.Media.DATA));  
                File currentFile = new File(path);
                // Skipped entries are left out of both the counts and the thumbnails.
                if ( currentFile.isDirectory() || !currentFile.canRead() ) {
                    continue;
                }
                
                // 获取所在目录的路径  
                String parentName = new File(path).getParentFile().getPath();  
                // 判断是否已经扫描过该目录  
                if (!mGruopMap.containsKey(parentName)) {
                    List<File> child = new ArrayList<File>();
                    child.add(currentFile);
                    mGruopMap.put(parentName, child); 
                } else {
                    mGruopMap.get(parentName).add(currentFile);
                }  
            }  
            cursor.close();
          
            // HashMap iteration order is unspecified, so the directory albums after row 0 are in
            // no defined order.
            for(HashMap.Entry<String, List<File>> iterator : mGruopMap.entrySet()){
                String key = iterator.getKey(); 
                PhotoAlbumLVItem item = new PhotoAlbumLVItem(key,  mGruopMap.get(key).size(), mGruopMap.get(key).get(0).getPath());
                listDir.add(item);
            }
        }
        return listDir;
    }
    
    /**
     * Same filter and sort as getLatestImagePaths but with no row limit; the caller must close the
     * returned cursor, which may be null.
     */
    private Cursor getImageCursor(Activity activity){
        // 扫描所有图片  
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;  
        String key_DATA = MediaStore.Images.Media.DATA;  
        ContentResolver mContentResolver = activity.getContentResolver();  
          
        // 只查询jpeg和png的图片  
        long time = System.currentTimeMillis();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{key_DATA},   
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",  
                new String[]{"image/jpg", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);  
        return cursor;
    }
    
    /**
     * Counts the given files whose names pass isImage.
     */
    private int getImageCount(File[] files) {
        int count = 0;
        for(File f : files){
            if(isImage(f.getName())){
                count++;
            }
        }
        return count;
    }
      
    /**
     * Scans the directory listing from the last index backward and returns the absolute path of
     * the first entry whose name passes isImage, or null if none does.
     */
    private String getFirstImagePath(File f) {  
        File[] files = f.listFiles();
        for(int i= files.length -1 ; i >= 0 ; i--){
            File file = files[i]; 
            if(isImage(file.getName())){
                return file.getAbsolutePath();
            }
        }
        return null;  
    }
    
    /**
     * Suffixes are matched exactly, so only all-lowercase or all-uppercase extensions pass:
     * "a.JPG" does, "a.Jpg" does not.
     */
    public static boolean isImage(String filename) {  
        
        return      filename.endsWith(".jpg") 
                ||  filename.endsWith(".jpeg")
                ||  filename.endsWith(".png") 
                ||  filename.endsWith(".JPG") 
                ||  filename.endsWith(".JPEG")
                ||  filename.endsWith(".PNG");  
        
    }
    
    /**
     * Keeps the text after the last separator and appends the count. For example,
     * "/sdcard/DCIM/Camera" with 12 files gives "Camera(12)". With no separator, lastIndexOf
     * returns -1 and the whole name is kept.
     */
    private String getPathNameToShowWithNum(PhotoAlbumLVItem info){
        String name = info.getPathName();
        int start = name.lastIndexOf(File.separator);
        return name.substring(start+1)+"("+ info.getFileCount()+")";
    }
    
    /**
     * Same trimming without the count; used as the detail fragment's title.
     */
    private String getPathNameToShow(PhotoAlbumLVItem info){
        String name = info.getPathName();
        int start = name.lastIndexOf(File.separator);
        return name.substring(start+1);
    }
    
    class FolderAdapter extends BaseAdapter{
        private FileAsyncImageLoad asyncImageLoader ;
        private  Bitmap mBitmaps;
        public FolderAdapter() {
            asyncImageLoader = new FileAsyncImageLoad(mListFilepath, mActivity);
            mBitmaps = BitmapFactory.decodeResource(
                    WallpaperLocalFragment.this.mActivity.getResources(), R.drawable.image_loading);
        }
        @Override
        public int getCount() {
            // Row count follows mListAlbum, so notifyDataSetChanged must be called after that list
            // changes.
            return mListAlbum.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing relies on item objects or ids, because the click handler reads mListAlbum by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @SuppressLint("NewApi") @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
          
            ViewHolder viewHolder = null;
            // A new row inflates its views and stores them in a ViewHolder tag; a recycled row
            // reuses the tag and skips the lookups.
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WallpaperLocalFragment.this.mActivity).inflate(
                        R.layout.wallpaper_local_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_first_image);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView_folder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Sizing is applied to every row, recycled or new, so each thumbnail gets the same
            // dimensions.
            setImageParam(viewHolder.imageView);
            viewHolder.textView.setText( getPathNameToShowWithNum(mListAlbum.get(position)) );
        
            // RGB_565 uses 2 bytes per pixel instead of 4. ImageScaleType.IN_SAMPLE_POWER_OF_2
            // downscales the image toward the thumbnail size while decoding.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
           
            .showImageOnLoading(R.drawable.image_loading)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();  

            // The album's first image path is wrapped as a file URI for the image loader, which
            // also uses it as the memory-cache key.
            String imageUrl = mListAlbum.get(position).getFirstImagePath();
            imageUrl = ImageDownloader.Scheme.FILE.wrap(imageUrl);
            mLoader.displayImage(imageUrl, viewHolder.imageView, options); 
           
            return convertView;
        }
        
        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }
    
    protected void setImageParam( ImageView imageview) {
        // The cast requires the image's parent in wallpaper_local_item to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageview.getLayoutParams(); 
        // Width is 30% of the screen width and height is 3/4 of that, in integer math. For
        // example, 1080 pixels gives 1080*3/10 = 324 wide and 324*3/4 = 243 high.
        params.width=mnLayoutwidth * 3/10;
        params.height=params.width *3/4;
        imageview.setLayoutParams(params);
    }
}
