/*
 * Shows a grid of local image files and sends a tapped image to the connected device as a custom
 * wallpaper. The setup calls run in order: setupViewGroup inflates the grid and initialises the
 * shared ImageLoader, setupUiHandlers binds the adapter over mPathList, and setupUiEvents wires
 * taps, so loadData only works after setupUiHandlers. A tap starts a worker thread that records
 * the position and sends the Base64-encoded image through the NetworkService. mIsSelect then
 * blocks further taps until setWallpaperIdSelected or enableWallPaperSelected clears it, or until
 * a tap arrives more than 30 seconds later.
 */
package belrenor.ux.fragment.pad;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.liba.CastApplication;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.DataListAdapter;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.SnapshotViewPagerView;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.Info;

public class WallpaperShowFileImageFragmentForPad extends BaseFragment {

    private NetworkService mRefService;
    private List<String> mPathList = new ArrayList<String>();
    private GridView mGvWallpaper;
    private DataListAdapter<String> mAdapter;
    private ImageLoader mLoader;
    /**
     * Set once a tap is accepted; while it is true, further taps only show the too-frequent toast.
     */
    private boolean mIsSelect;
    /**
     * Time of the last accepted tap, used for the 30-second release of mIsSelect.
     */
    private long mCurrentTime;
    /**
     * Grid position drawn with the selected badge, where -1 means none; it is written from the
     * worker thread on tap and reset by loadData.
     */
    private int mSelectPosition = -1;
    /**
     * Shows a loading drawable until the image is decoded, caches in memory and on disk, and
     * decodes to RGB_565, which takes two bytes per pixel instead of four.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading)
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    protected int getRootLayout() {
        return R.layout.wallpaper_show_file_image;
    }

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(getRootLayout(), mContainer, false);
        mGvWallpaper = (GridView) mView.findViewById(R.id.gridView_image);
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mActivity)
                .build();

        //Initialize ImageLoader with configuration.
        mLoader = ImageLoader.getInstance();
        mLoader.init(configuration);
    }

    /**
     * Replaces the whole path list and clears the selection badge; mAdapter must already exist
     * from setupUiHandlers.
     */
    public void loadData(ArrayList<String> listFilepath) {
        mSelectPosition = -1;
        mPathList.clear();
        mPathList.addAll(listFilepath);
        mAdapter.notifyDataSetChanged();
        Log.v("ccc", "刷新数据 loadData:" + mGvWallpaper.getAdapter().getCount());
    }

    @Override
    public void setupUiHandlers() {
        Log.v("ccc", "adapter setupUiHandlers");
        mAdapter = new DataListAdapter<String>(mActivity, getManager(), mPathList);
        mGvWallpaper.setAdapter(mAdapter);
    }

    @Override
    public void setupUiEvents() {
        // Keeps loading images during normal scrolling but pauses loading during flings.
        mGvWallpaper.setOnScrollListener(new PauseOnScrollListener(mLoader, false, true));
        mGvWallpaper.setOnItemClickListener(new OnMultiClickListener.OnItemClick() {
            @Override
            public void onMultiClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps raised while the layout is sliding are ignored.
                if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
                    return;
                }
                if (!mIsSelect) {
                    CastApplication.getInstance().sendMessage(CastApplication.SHOW_PROGRESS_DIALOG);
                    // Decoding and Base64-encoding a full image happen off the UI thread; the
                    // progress dialog is requested first so that it shows during the send.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mSelectPosition = position;
                            sendWallpaperSelected(position);
                        }
                    }).start();
                    LogUtils.d("wzw onMultiClick:" + position);
                    mIsSelect = true;

                    mCurrentTime = System.currentTimeMillis();
                } else {
                    LogUtils.d("wzw else:" + position);
                    long curClickTime = System.currentTimeMillis();
                    // Example: after an accepted tap at 0 s, a tap at 10 s only toasts; a tap at
                    // 31 s clears mIsSelect but still toasts, so the tap after that is accepted.
                    if ((curClickTime - mCurrentTime) > 30000) {
                        mIsSelect = false;
                    }
                    mRefService.showToast(R.string.operation_frequent);
                }
            }
        });
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService) service;
    }

    @Override
    public void onServiceDisconnecting() {

    }

    protected SnapshotViewPagerView getSnapshotViewPagerView(Activity activity, PopupWindow pop,
                                                             ArrayList<String> list, int position, Info in,
                                                             ViewPager.OnPageChangeListener listener) {
        return new SnapshotViewPagerView(activity, pop, list, position, in, listener);
    }

    /**
     * Adapter hooks: each cell holds the image, a video marker that is always hidden, and the
     * selected badge.
     */
    private DataListAdapter.ListAdapterInterface<String> getManager() {

        return new DataListAdapter.ListAdapterInterface<String>() {
            @Override
            public int getLayoutId() {
                return R.layout.show_file_image_item;
            }

            @Override
            public void initLayout(View convertView, DataListAdapter.ViewHolder holder) {
                holder.ivs = new ImageView[3];
                holder.ivs[0] = (ImageView) convertView.findViewById(R.id.imageView_image);
                holder.ivs[1] = (ImageView) convertView.findViewById(R.id.imageView_video);
                holder.ivs[2] = (ImageView) convertView.findViewById(R.id.imageView_selected);
                holder.ivs[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void initListViewItem(View convertView, DataListAdapter.ViewHolder holder,
                                         DataListAdapter<String> adapter, int position) {
                final String imagePath = mPathList.get(position);
                String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
                holder.ivs[1].setVisibility(View.GONE);
                holder.ivs[2].setVisibility(View.GONE);
                ImageAware imageAware = new ImageViewAware(holder.ivs[0], false) {

                    @Override
                    public int getWidth() {
                        return (mView.getWidth() - 2 * mRefService.getResources().getDimensionPixelSize(
                                R.dimen.wallpaper_margin) - 3 * mRefService.getResources()
                                .getDimensionPixelSize(R.dimen.wallpaper_margin_item)) / 4;
                    }

                    @Override
                    public int getHeight() {
                        return (mView.getWidth() - 2 * mRefService.getResources().getDimensionPixelSize(
                                R.dimen.wallpaper_margin) - 3 * mRefService.getResources()
                                .getDimensionPixelSize(R.dimen.wallpaper_margin_item)) / 4;
                    }

                };

                mLoader.displayImage(imageUrl, imageAware, options);

                // Cell views are recycled, so the badge is hidden again on every cell other than
                // the selected one.
                if (mSelectPosition == position) {
                    holder.ivs[2].setImageResource(R.drawable.selected_yes);
                    holder.ivs[2].setVisibility(View.VISIBLE);
                } else {
                    holder.ivs[2].setVisibility(View.GONE);
                }
            }

            @Override
            public void regesterListeners(DataListAdapter.ViewHolder holder, int position) {
                // No operate
            }

            // No two paths are ever treated as the same item.
            @Override
            public boolean isSameObject(String t1, String t2) {
                return false;
            }

        };
    }

    /**
     * Sends the image as the device's selected wallpaper under the fixed id "Custom"; if the
     * service is not yet connected, the file is still decoded but nothing is sent.
     */
    private void sendWallpaperSelected(int position) {
        OptionModuleDefines.tagOptionPersonalSet ops = new OptionModuleDefines.tagOptionPersonalSet();

        ops.SetWallpaperSelect = OptionModuleDefines.VALUE_YES;
        ops.WallpaperSelect = new OptionModuleDefines.tagWallpaperItem();
        ops.WallpaperSelect.Id = "Custom";
        ops.WallpaperSelect.Data = Common.encodeTobase64(BitmapFactory.decodeFile(mPathList
                .get(position)));
        Log.v("ccc", "设置壁纸 pad:" + mPathList.get(position));
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetPersonal(ops);
        }
    }

    public void enableWallPaperSelected() {
        mIsSelect = false;
    }

    /**
     * The id is only logged; the call releases the tap lock and redraws the grid, posting the
     * redraw to the UI thread because adapter changes must happen there.
     */
    public void setWallpaperIdSelected(String selectWallpaperId) {
        Log.v("ccc", "setSelectedWallpaper id:" + selectWallpaperId);
        mIsSelect = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reapplies landscape sensor orientation whenever the fragment is shown again or resumed.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            doOrientation();
        }
    }

    protected void doOrientation() {
        setOrientationSensorLandScape();
    }

    public void onResume() {
        super.onResume();
        doOrientation();
    }
}
