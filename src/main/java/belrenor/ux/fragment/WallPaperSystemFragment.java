/*
 * Shows a two-column grid of wallpaper thumbnails for a list of ids, marks the selected one, and
 * sends a tapped choice to the connected service. Ids arrive through fragment arguments or
 * setWallpaperIdList, and each becomes a WallpaperItem in mListData. removeCachedWallpaper then
 * gives items whose file already exists locally a Path and drops those ids from mListId, so only
 * the remaining ids are requested from the service. Replies reach slotWallpaperDataGetResponse,
 * which copies Data into matching items on the UI thread and refreshes the grid.
 * JsonAsyncImageLoad fills each cell's thumbnail by position.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.JsonAsyncImageLoad;

/**
 * system wallpaper selection fragment
 */
public class WallPaperSystemFragment extends BaseFragment {
    private GridView mGvWallpaper;
    private WallPaperAdapter mAdapter;
    private NetworkService mRefService;
    /**
     * Compared by id in getView to show the check mark; null marks nothing.
     */
    private String msSelected;
    /**
     * Starts as every id, then shrinks to the ids not yet cached locally, which are the ones
     * requested from the service.
     */
    private ArrayList<String> mListId = new ArrayList<String>();

    private int mnLayoutwidth;
    /**
     * One item per id, in list order. It stays null until onCreate receives an id list or
     * setupUiHandlers creates an empty one.
     */
    private ArrayList<WallpaperItem> mListData;

    /**
     * Argument keys: KEY_DATA_LIST holds a serializable ArrayList of ids, and KEY_SELECT holds the
     * selected id.
     */
    public final String KEY_DATA_LIST = "data_list";
    public final String KEY_SELECT = "select";

    public WallPaperSystemFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            ArrayList<String> datalist = (ArrayList<String>) getArguments().getSerializable(KEY_DATA_LIST);
            LogUtils.d("wzw list=" + datalist);
            String select = getArguments().getString(KEY_SELECT);
            if (datalist != null) {
                // Copied so that removing cached ids does not change the list stored in the
                // arguments.
                mListId = new ArrayList<String>(datalist);
                msSelected = select;
                if (mListId != null) {
                    int size = mListId.size();
                    mListData = new ArrayList<WallpaperItem>();
                    WallpaperItem item;
                    for (int i = 0; i < size; i++) {
                        item = new WallpaperItem();
                        item.Id = mListId.get(i);
                        mListData.add(item);
                    }
                    // Runs before any request is sent, so cached wallpapers are never asked for.
                    removeCachedWallpaper();
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.wallpaper_system, mContainer, false);
        mGvWallpaper = (GridView) mView.findViewById(R.id.gridView_wallpaper_system);
    }

    @Override
    public void setupUiHandlers() {
        // Screen width in pixels, used to size each thumbnail.
        mnLayoutwidth = Common.s_Metric.widthPixels;
        // Without arguments the lists are created empty here, so the adapter's getCount sees 0
        // rather than a null list.
        if (mListId == null)
            mListId = new ArrayList<String>();
        if (mListData == null) {
            mListData = new ArrayList<WallpaperItem>();
        }
        mAdapter = new WallPaperAdapter();
        mGvWallpaper.setAdapter(mAdapter);
    }

    @Override
    public void setupUiEvents() {
        if (mFractionTranslateLayout != null) {
            // The sliding-back listener is removed, and clicks that arrive while the layout is
            // sliding are ignored below.
            mFractionTranslateLayout.setOnSlidingBackListener(null);
        }
        mGvWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {

                    Log.d("sliding", " sliding   triggered  onClick");
                } else {
                    sendWallpaperSelected(position);
                }
            }
        });
        LogUtils.d("wzw setupUiEvents mListId:" + mListId);
        // A request is sent only when the service is connected and at least one id still lacks a
        // local file.
        if (mRefService != null && mListId != null && mListId.size() > 0) {
            LogUtils.d("wzw setupUiEvents mListId:" + mListId.size());
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetWallpaperData(mListId);
        }

    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    class WallPaperAdapter extends BaseAdapter {

        private JsonAsyncImageLoad asyncImageLoader;

        /**
         * Placeholder shown when the loader returns no bitmap.
         */
        private Bitmap mBitmaps;

        public WallPaperAdapter() {
            mBitmaps = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_loading);
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The thumbnail ImageView is stored as the row's tag for reuse; the selection mark is
            // looked up on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.wallpaper_item, null);
                imageView = (ImageView) (convertView.findViewById(R.id.imageView1));
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            final ImageView imageViewTmp = imageView;
            ImageView imageSelected = (ImageView) convertView.findViewById(R.id.imageView2);

            // two columns with three margins, 16:9 thumbnails
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Two columns with three margins. For example, a width of 1080 px and a 16 px margin
            // give (1080 − 48) / 2 = 516 px wide and 516*9/16 = 290 px tall.
            lp.width = (int) (((float) (mnLayoutwidth - 3 * mActivity.getResources().getDimension(
                    R.dimen.view_items_margin))) / 2.0f);
            lp.height = lp.width * 9 / 16;
            imageView.setLayoutParams(lp);
            int index = position;
            DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading)
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            // Created once, on the first row drawn, and given the mListData list object.
            if (asyncImageLoader == null && mListData != null) {
                asyncImageLoader = new JsonAsyncImageLoad(mListData, mActivity.getResources());
            }
            if (mListData != null)
                asyncImageLoader.loadBitmap(new JsonAsyncImageLoad.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bmp, String imageUrl) {
                        LogUtils.d("wzw mListData," + position + " path=" + mListData.get(position).Path + " bmp="
                                + bmp + " imageViewTmp=" + imageViewTmp);
                        if (bmp == null) {
                            imageViewTmp.setImageBitmap(mBitmaps);
                        } else {
                            imageViewTmp.setImageBitmap(bmp);
                        }

                    }

                }, index);

            LogUtils.d("wzw mListData," + position + " path=" + mListData.get(position).Path + " bmp=");
            // Shows the mark only on the item whose id equals msSelected.
            if (mListData.get(index).Id.equals(msSelected)) {

                imageSelected.setVisibility(View.VISIBLE);
            } else {
                imageSelected.setVisibility(View.GONE);

            }
            return convertView;
        }

    }

    /**
     * Id comes from the id list, Data from the service reply, and Path is set only when a file
     * named after the id exists in the local wallpaper folder.
     */
    public class WallpaperItem {

        public String Id;
        public String Data;
        public String Path;
    }

    // marks wallpapers already cached on storage and drops them from the request list
    private void removeCachedWallpaper() {
        // Cached wallpapers live under external storage in CastController/wallpaper, with each
        // file named exactly by its id; the folder is created when missing.
        String sdpath = Environment.getExternalStorageDirectory().getPath();
        String FILEPATH = sdpath + "/CastController/wallpaper/";
        File filePath = new File(FILEPATH);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        String[] fileNames = filePath.list();
        // With no cached files, every item keeps a null Path and mListId stays whole.
        if (fileNames == null || fileNames.length == 0) {
            return;
        }
        int s = mListData.size();
        for (int j = 0; j < s; j++) {
            for (int i = fileNames.length - 1; i >= 0; i--) {

                // Example: ids [a, b, c] and files [b] give item b the Path ".../wallpaper/b" and
                // leave mListId as [a, c]; remove drops only the first equal id.
                if (mListData.get(j).Id.equals(fileNames[i])) {
                    mListData.get(j).Path = FILEPATH + fileNames[i];
                    mListId.remove(fileNames[i]);
                    break;
                }
            }
        }

    }

    /**
     * Returns the text after the last separator, so "/x/y.jpg" gives "y.jpg", and a path without a
     * separator is returned whole.
     */
    private String getPathNameToShow(String strPath) {
        String strTemp = null;

        strTemp = strPath;
        int nIndex = strTemp.lastIndexOf(File.separator);
        strTemp = strTemp.substring(nIndex + 1);

        return strTemp;
    }

    public void setWallpaperIdList(ArrayList<String> list) {
        // A null or empty list is ignored and the current wallpapers stay.
        if (list == null || list.isEmpty()) {
            return;
        }
        mListId.clear();
        mListId.addAll(list);
        if (mListId != null) {
            int size = mListId.size();
            // mListData must already exist, which holds once onCreate had arguments or
            // setupUiHandlers has run.
            mListData.clear();
            WallpaperItem item;
            for (int i = 0; i < size; i++) {
                item = new WallpaperItem();
                item.Id = mListId.get(i);
                mListData.add(item);
            }
        }
        removeCachedWallpaper();
        LogUtils.d("wzw mListData:" + mListData.size() + " mListId.size():" + mListId.size());
        if (mRefService != null && mListId != null && mListId.size() > 0) {

            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetWallpaperData(mListId);
        }
        // The adapter is null before setupUiHandlers; the grid then shows the new data when it is
        // first built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setWallpaperIdSelected(String id) {
        msSelected = id;
        // Only redraws the grid; nothing is sent to the service.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService) service;
        // The slot is bound by its method name as a string, so renaming
        // slotWallpaperDataGetResponse would break the connection.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigWallpaperGetResponse.connect(this,
                "slotWallpaperDataGetResponse");

    }

    @Override
    public void onServiceDisconnecting() {
    }

    public void slotWallpaperDataGetResponse(final OptionModuleDefines.tagOptionWallpaperDataGetResponse res) {
        // The data list and adapter are touched only inside this UI-thread runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (res.WallpaperList != null) {
                    int size = res.WallpaperList.size();
                    int num = mListData.size();

                    OptionModuleDefines.tagWallpaperItem item;
                    for (int i = 0; i < size; i++) {
                        item = res.WallpaperList.get(i);
                        // Each reply item is compared with every list item, so all items sharing
                        // an id receive its Data.
                        for (int j = 0; j < num; j++) {
                            if (item.Id.equals(mListData.get(j).Id)) {
                                mListData.get(j).Data = item.Data;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends only the chosen id with the select flag set; the check mark moves only when
     * setWallpaperIdSelected is called.
     */
    private void sendWallpaperSelected(int index) {
        OptionModuleDefines.tagOptionPersonalSet ops = new OptionModuleDefines.tagOptionPersonalSet();
        ops.SetWallpaperSelect = OptionModuleDefines.VALUE_YES;
        ops.WallpaperSelect = new OptionModuleDefines.tagWallpaperItem();
        ops.WallpaperSelect.Id = mListData.get(index).Id;
        if (mRefService != null)
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetPersonal(ops);
    }

}
