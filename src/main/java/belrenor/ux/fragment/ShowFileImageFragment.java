/*
 * Shows a grid of local image and video files, supplied through setListFilepath, in one of two
 * modes picked by the "type" argument. In wallpaper mode a tap decodes the file, base64-encodes it
 * and sends it as a custom wallpaper through the bound NetworkService on a worker thread, with a
 * 30-second guard against repeat sends. In snapshot/video mode a tap opens a full-size pager over
 * the grid, and a long press enters a multi-select state whose toolbar can select all, delete
 * after confirmation, or share. mListFilepath and mListSelect are parallel lists indexed by grid
 * position, and selection, delete, share and tile drawing all index both with the same position.
 * setupUiHandlers and setupUiEvents use the popup and image loader built in setupViewGroup.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.liba.CastApplication;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.FileHelper;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.PhotoView;
import belrenor.ux.SnapshotViewPagerView;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.FileAsyncImageLoad;
import belrenor.ux.setting.Info;

/**
 * 手机壁纸展示
 */
public class ShowFileImageFragment extends BaseFragment implements View.OnClickListener {
	/** 显示类型 */
	private int mnShowType;
	/** 标记 选中的壁纸 */
	private boolean mIsSelect;
	/** GridView适配器 */
	private FolderImageAdapter mAdapter;
	/** 显示的图片路径 */
	private ArrayList<String> mListFilepath;
	/** 标题 */
	private String msTitle;
	/** 标题 */
	private TextView mTvTitle;
	/** 返回 */
	private ImageView mIvReturn;
	/** 壁纸的网格 */
	private GridView mGvWallpaper;
	/** 时间记录 */
	private long mCurrentTime;

	/** 大图展示容器 */
	private RelativeLayout mLlFrame;

	/** 幻灯片管理 */
	private SnapshotViewPagerView mSVP;

	/** 已选 */
	private TextView mTvHasSelected;
	/** 全选 */
	private TextView mTvAllSelected;
	/** 关闭 */
	private ImageView mIvCloseSelect;
	/** 删除 */
	private ImageView mIvDelete;
	/** 分享 */
	private ImageView mIvShare;
	/**
	 * Bottom toolbar holding delete and share; it is shown on entering multi-select and hidden
	 * whenever the ticked count drops to zero or multi-select ends.
	 */
	private LinearLayout mLlOperation;
	/** 全选标记 */
	private boolean mbSelectAll;
	/** 记录普通模式下长按删除模式的时间 */
	private long mLongClickTime;
	/**
	 * True while snapshot/video mode is in multi-select; a long press sets it and
	 * closeDeleteOrShare clears it. It decides whether a tap toggles a tick or opens the pager,
	 * and whether tiles draw tick marks.
	 */
	private boolean mbSelect;
	/**
	 * One flag per entry of mListFilepath at the same index. In wallpaper mode it marks the last
	 * wallpaper sent; in multi-select it marks ticked items. setListFilepath rebuilds it as all
	 * false.
	 */
	private List<Boolean> mListSelect;
	/** 中间变量 记录点击位置 */
	private int mnPosition;

	/** 所选文件过多 限制为9 */
	private static final int MAX_SHARE_SIZE = 9;

	/** GridView 第一个可见项的位置 */
	private int mnHideNum;

	/**
	 * Single popup reused for the delete confirmation and also handed to the pager view; its width
	 * is fixed in setupViewGroup.
	 */
	private PopupWindow mPop;

	/**
	 * Values for the "type" argument read in onCreate; with any other value a tap does nothing.
	 */
	public static final int SHOW_LOCAL_WALLPAPER = 1;
	public static final int SHOW_SNAPSHOT_VIDEO = 2;

	/** 屏幕宽度，单位（像素） */
	private int mnLayoutwidth;

	/** 是否显示幻灯片 */
	private boolean mbShowSnapshot = false;
	/** 显示类型key */
	public final String KEY_TYPE = "type";
	/**
	 * Process-wide Universal Image Loader instance, initialised in setupViewGroup and used by the
	 * adapter to load every tile.
	 */
	private ImageLoader mLoader;
	/** 服务 */
	private NetworkService mRefService;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public ShowFileImageFragment() {
	}

	/**
	 * 设置选择壁纸，更改标记
	 */
	public void setWallpaperIdSelected(String id) {
		// Clears the send guard set by a wallpaper tap so the next tap sends at once, then redraws
		// the tiles.
		mIsSelect = false;
		mAdapter.notifyDataSetChanged();
	}

	public void enableWallPaperSelected() {
		mIsSelect = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the display mode before the base onCreate runs, so mnShowType is already set by
		// then.
		if (getArguments() != null) {
			mnShowType = getArguments().getInt(KEY_TYPE);
		}
		super.onCreate(savedInstanceState);
	}

	protected int getRootLayout() {
		return R.layout.show_file_image;
	}

	@Override
	public void setupViewGroup() {
		// Inflated without attaching; mFlater, mContainer and mView are inherited from
		// BaseFragment.
		mView = (ViewGroup) mFlater.inflate(getRootLayout(), mContainer, false);
		mGvWallpaper = (GridView) mView.findViewById(R.id.gridView_image);
		mTvTitle = (TextView) mView.findViewById(R.id.textView_title);

		mTvHasSelected = (TextView) mView.findViewById(R.id.textView_selected);
		mTvAllSelected = (TextView) mView.findViewById(R.id.textView_select_all);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);

		mIvCloseSelect = (ImageView) mView.findViewById(R.id.imageView_close);
		mIvDelete = (ImageView) mView.findViewById(R.id.imageView_delete);
		mIvShare = (ImageView) mView.findViewById(R.id.imageView_share);
		mLlOperation = (LinearLayout) mView.findViewById(R.id.linearLayout_operation);

		mLlFrame = (RelativeLayout) mView.findViewById(R.id.relativeLayout_bg);

		// load config
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mActivity).threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new LruMemoryCache(50 * 1024 * 1024))// you
																											// can
																											// pass
																											// your
																											// own
																											// memory
																											// cache
																											// implemetation
				.memoryCacheSize(50 * 1024 * 1024).diskCacheSize(100 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) // 缓存的文件数量
				.imageDownloader(new BaseImageDownloader(mActivity, 5 * 1000, 30 * 1000)) // connectTimeout (5
																							// s),
				// readTimeout
				// (30 s)超时时间
				.build();

		// Popup is 9/11 of the screen width and as tall as its content; for example, 1080 px gives
		// 1080 * 9 / 11 = 883 px.
		mPop = new PopupWindow(Common.s_Metric.widthPixels * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);

		mLoader = ImageLoader.getInstance();
		// Must happen before the adapter calls displayImage, which it does while drawing tiles.
		mLoader.init(configuration);
	}

	@Override
	public void setupUiHandlers() {
		// setTitle may have run before the views existed; this copies the stored title onto the
		// view.
		mTvTitle.setText(msTitle);

		// Starts in normal mode: every selection control is hidden until a long press.
		mTvHasSelected.setVisibility(View.GONE);
		mTvAllSelected.setVisibility(View.GONE);

		mIvCloseSelect.setVisibility(View.GONE);
		mLlOperation.setVisibility(View.GONE);
		// Screen width later split into two tile columns in getView.
		mnLayoutwidth = Common.s_Metric.widthPixels;

		mAdapter = new FolderImageAdapter();
		mGvWallpaper.setAdapter(mAdapter);

		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		// A background drawable is set so a touch outside the popup can dismiss it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Paired with Common.showWindow in onClick; it runs on every dismissal, whether by
				// a button, an outside touch or slotNetDisconnect.
				Common.dismissWindow(mActivity.getWindow());
			}
		});
	}

	@Override
	public void setupUiEvents() {
		mTvAllSelected.setOnClickListener(this);
		mIvReturn.setOnClickListener(this);

		mIvCloseSelect.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mIvShare.setOnClickListener(this);

		// Keeps loading while scrolling but pauses during flings; in snapshot/video mode this
		// listener is replaced below.
		mGvWallpaper.setOnScrollListener(new PauseOnScrollListener(mLoader, false, true));
		mGvWallpaper.setOnItemClickListener(new OnMultiClickListener.OnItemClick() {
			@Override
			public void onMultiClick(AdapterView<?> parent, View view, final int position, long id) {
				// 滑动返回过程中不响应点击
				if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
					// A tap during the swipe-back gesture is ignored.
					return;
				}
				if (mnShowType == SHOW_LOCAL_WALLPAPER) {
					if (mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr()) {
						mRefService.showToast(R.string.network_exception);
						return;
					}
					// mIsSelect is the send guard: false means no wallpaper was sent in the last
					// 30 seconds.
					if (!mIsSelect) {
						// Decoding and encoding the full-size file runs on a new thread, with a
						// progress dialog shown meanwhile.
						CastApplication.getInstance().sendMessage(CastApplication.SHOW_PROGRESS_DIALOG);
						new Thread(new Runnable() {
							@Override
							public void run() {
								sendWallpaperSelected(position);
							}
						}).start();
						LogUtils.d("wzw onMultiClick:" + position);
						// Marks only the tapped position, so the tile drawn next shows a single
						// tick.
						for (int i = 0; i < mListSelect.size(); i++) {
							mListSelect.set(i, false);
						}
						mListSelect.set(position, true);
						mIsSelect = true;
						mCurrentTime = System.currentTimeMillis();
					} else {
						long curClickTime = System.currentTimeMillis();
						// 30秒间隔 设置响应
						if ((curClickTime - mCurrentTime) > 30 * 1000) {
							mIsSelect = false;
						}
						mRefService.showToast(R.string.operation_frequent);
					}

				} else if (mnShowType == SHOW_SNAPSHOT_VIDEO) {// 当前正处于删除或者分享状态
					if (mbSelect) {
						ImageView iv = (ImageView) view.findViewById(R.id.imageView_selected);
						// Remove then insert at the same index acts as a set, keeping the list
						// length equal to mListFilepath.
						if (mListSelect.get(position)) {// change select no
							iv.setImageResource(R.drawable.selected_no);
							mListSelect.remove(position);
							mListSelect.add(position, false);

						} else {
							iv.setImageResource(R.drawable.selected_yes);
							mListSelect.remove(position);
							mListSelect.add(position, true);
						}

						// Recounts all ticks rather than adjusting a running total.
						int sum = 0;
						for (int i = 0; i < mListSelect.size(); i++) {
							if (mListSelect.get(i)) {
								sum = sum + 1;
							}
						}

						// 更新选中图片数
						mTvHasSelected.setText(getResources().getString(R.string.has_selected) + "  " + sum);

						// 如果选中图片数 等于零
						if (sum == 0) {
							if (mLlOperation.getVisibility() == View.VISIBLE) {
								mLlOperation.setVisibility(View.GONE);
								mLongClickTime = System.currentTimeMillis();
							}
						} else {
							if (mLlOperation.getVisibility() == View.GONE) {
								mLlOperation.setVisibility(View.VISIBLE);
								mLongClickTime = System.currentTimeMillis();
							}
						}
					} else {
						// A pager left from an earlier tap is detached before the new one is
						// added.
						if (mSVP != null) {
							mSVP.sigReturn.disconnectAll();
							mLlFrame.removeView(mSVP.mView);
						}
						// The tapped tile's PhotoView info gives the start geometry of the zoom-in
						// animation.
						final PhotoView pv = (PhotoView) view.findViewById(R.id.imageView_image);
						mnPosition = position;
						ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int selectedPosition) {
								// Keeps the grid in step with the pager: swiping to a page scrolls
								// the grid so that item sits 10 px from the top and redraws it.
								if (mnPosition != selectedPosition) {
									mnPosition = selectedPosition;
									mSVP.setCurrentItem(mnPosition);
									mSVP.setTitle(mnPosition);
									mGvWallpaper.smoothScrollToPositionFromTop(mnPosition, 10);
									LogUtils.d("ll1 onPageSelected");
									mAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {

							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}
						};
						mSVP = getSnapshotViewPagerView(mActivity, mPop, mListFilepath, position, pv.getInfo(),
								listener);
						// Slots are given by method name, so slotSnapshotReturn and
						// slotSnapshotUpdate must keep these exact names.
						mSVP.sigReturn.connect(ShowFileImageFragment.this, "slotSnapshotReturn");
						mSVP.sigUpdate.connect(ShowFileImageFragment.this, "slotSnapshotUpdate");
						mLlFrame.addView(mSVP.mView);
						mSVP.startAnimationIn(pv.getInfo());

						// onBackPressed and the swipe-back listener read this flag to close the
						// pager instead of leaving.
						mbShowSnapshot = true;

					}
				}
			}
		});

		// Long press, scroll tracking and swipe-back handling exist only in snapshot/video mode.
		if (mnShowType == SHOW_SNAPSHOT_VIDEO) {
			mGvWallpaper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The first long press enters multi-select with the pressed item ticked and
					// the count at 1; later long presses are consumed without effect.
					if (!mbSelect) {
						mbSelect = true;

						mTvHasSelected.setVisibility(View.VISIBLE);
						mTvAllSelected.setVisibility(View.VISIBLE);
						mIvCloseSelect.setVisibility(View.VISIBLE);
						mLlOperation.setVisibility(View.VISIBLE);

						mTvTitle.setVisibility(View.GONE);
						mIvReturn.setVisibility(View.GONE);

						mListSelect.remove(position);
						mListSelect.add(position, true);

						mTvHasSelected.setText(getResources().getString(R.string.has_selected) + "  " + 1);
						LogUtils.d("ll1 onItemLongClick");
						mLongClickTime = System.currentTimeMillis();

					}
					// Returning true consumes the press, so no item click follows it.
					return true;
				}
			});
			mGvWallpaper.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// First visible position, used by slotSnapshotReturn to turn a list position
					// into a child index of the grid.
					mnHideNum = firstVisibleItem;
				}
			});

			if (mFractionTranslateLayout != null) {
				mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener() {

					@Override
					public void onSlidingBack() {
						// Swipe-back leaves the fragment only when no pager is open.
						if (!mbShowSnapshot) {
							getFragmentManager().popBackStack();
						}
					}
				});
			}
		}

	}

	/**
	 * Override point letting a subclass supply a different pager view.
	 */
	protected SnapshotViewPagerView getSnapshotViewPagerView(Activity act, PopupWindow pop, ArrayList<String> faces,
			int index, Info aim, ViewPager.OnPageChangeListener listener) {
		return new SnapshotViewPagerView(act, pop, faces, index, aim, listener);
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		// Until this runs mRefService is null; sendWallpaperSelected is the only method here that
		// tests for that.
		mRefService = ((NetworkService) service);
	}

	@Override
	public void onServiceDisconnecting() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_return:
			getFragmentManager().popBackStack();
			break;

		case R.id.imageView_close:
			closeDeleteOrShare();
			break;

		case R.id.imageView_delete:
			// The confirmation view is inflated afresh on each delete press.
			mPop.setContentView(getDeleteConfirmView());
			Common.showWindow(mPop, mView, mActivity.getWindow());
			break;

		case R.id.textView_select_all:
			// The label always names the opposite action of the state being switched to.
			if (!mbSelectAll) {
				mTvAllSelected.setText(R.string.cancel_select_all);
			} else {
				mTvAllSelected.setText(R.string.select_all);
			}

			mbSelectAll = !mbSelectAll;
			// Rebuilds the flag list at its old length with every entry equal to the new
			// select-all state.
			int size = mListSelect.size();

			mListSelect.clear();
			for (int i = 0; i < size; i++) {
				mListSelect.add(mbSelectAll);
			}

			int sum = 0;
			for (int i = 0; i < mListSelect.size(); i++) {
				if (mListSelect.get(i)) {
					sum = sum + 1;
				}
			}
			// 更新选中图片数
			mTvHasSelected.setText(getResources().getString(R.string.has_selected) + "  " + sum);
			// Select-all on shows the toolbar; off leaves zero ticks and hides it.
			mLlOperation.setVisibility(sum == 0 ? View.GONE : View.VISIBLE);

			mAdapter.notifyDataSetChanged();
			break;

		case R.id.imageView_share:
			shareMultipleImage();
			break;

		default:
			break;
		}
	}

	public List<String> getListFilepath() {
		return mListFilepath;
	}

	/** 设置选择的壁纸 */
	private void sendWallpaperSelected(int position) {
		OptionModuleDefines.tagOptionPersonalSet ops = new OptionModuleDefines.tagOptionPersonalSet();
		ops.SetWallpaperSelect = OptionModuleDefines.VALUE_YES;
		ops.WallpaperSelect = new OptionModuleDefines.tagWallpaperItem();
		ops.WallpaperSelect.Id = "Custom";
		// Decodes the full-size bitmap from the path and base64-encodes it as the wallpaper data
		// under id "Custom".
		ops.WallpaperSelect.Data = Common.encodeTobase64(BitmapFactory.decodeFile(mListFilepath.get(position)));
		Log.v("ccc", "设置壁纸:" + mListFilepath.get(position));
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetPersonal(ops);
		}
	}

	/**
	 * Replaces the path list and rebuilds one false flag per path; a null list leaves the flags
	 * empty. slotSnapshotUpdate calls it with the same list to re-sync lengths.
	 */
	public void setListFilepath(ArrayList<String> listFilepath) {
		mListFilepath = listFilepath;

		if (mListSelect == null) {
			mListSelect = new ArrayList<Boolean>();
		}
		mListSelect.clear();
		if (mListFilepath != null) {
			for (int i = 0; i < mListFilepath.size(); i++) {
				mListSelect.add(false);
			}
		}
	}

	public String getTitle() {
		return msTitle;
	}

	public void setTitle(String title) {
		// Stores the title even before the views exist; setupUiHandlers applies it later.
		msTitle = title;
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

	/** 删除后 更改 mListFilepath */
	public void deleteFile2Refresh(String path) {
		// The path must be present: indexOf gives -1 otherwise, and removing the flag at -1
		// throws.
		int index = mListFilepath.indexOf(path);
		mListFilepath.remove(path);
		mListSelect.remove(index);

		mAdapter.notifyDataSetChanged();

	}

	public void closeDeleteOrShare() {
		mbSelect = false;

		mTvHasSelected.setVisibility(View.GONE);
		mTvAllSelected.setVisibility(View.GONE);

		mIvCloseSelect.setVisibility(View.GONE);
		mLlOperation.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mIvReturn.setVisibility(View.VISIBLE);
		mTvAllSelected.setText(R.string.select_all);
		mbSelectAll = false;

		// Restamped so getView skips image loads for 500 ms after leaving multi-select.
		mLongClickTime = System.currentTimeMillis();
		mAdapter.notifyDataSetChanged();

		// Clears ticks in place, so the flag list keeps its length.
		for (int i = 0; i < mListSelect.size(); i++) {
			if (mListSelect.get(i)) {
				mListSelect.remove(i);
				mListSelect.add(i, false);
			}
		}

	}

	/** 删除选择的文件 */
	public void deleteMultipleImage() {
		int size = mListFilepath.size();
		// 如果 两个集合不一致, 保护. 不删除直接return
		if (size != mListSelect.size()) {
			mRefService.showToast(R.string.operation_exception);
			return;
		}

		// Removing at i shifts the rest down, so i and size step back to recheck the same index.
		// Example: ticks [T, T, F] delete index 0, then index 0 again, leaving [F].
		for (int i = 0; i < size; i++) {
			if (mListSelect.get(i)) {
				File file = new File(mListFilepath.get(i));
				// A ticked entry whose file is already missing stays in both lists.
				if (file.exists()) {
					file.delete();
					mListSelect.remove(i);
					mListFilepath.remove(i);
					i--;
					size--;
				}
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/** 一个视频或一张图片， share single
	 * 多张图片， share multiple, 最多9个
	 * 图片&视频 或 多个视频， 不支持分享
	 * */
	public void shareMultipleImage() {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		int size = mListFilepath.size();
		// Same length check as deleteMultipleImage; nothing is shared on mismatch.
		if (size != mListSelect.size()) {
			mRefService.showToast(R.string.fail_to_share);
			return;
		}
		boolean share_video_flag = false;
		boolean share_picture_flag = false;
		for (int i = 0; i < size; i++) {
			if (mListSelect.get(i)) {
				String filePath = mListFilepath.get(i);
				// One video alone, or pictures only, may be shared; a video with anything else, or
				// a second video, ends with a toast.
				if (FileHelper.isVideo(filePath)) {
					if(share_picture_flag) {
						mRefService.showToast(R.string.sorry_to_share_picture_and_video);
						return;
					} else if(share_video_flag){
						mRefService.showToast(R.string.sorry_to_share_videos);
						return;
					} else {
						share_video_flag = true;
					}
				} else {
					if(share_video_flag) {
						mRefService.showToast(R.string.sorry_to_share_picture_and_video);
						return;
					} else {
						share_picture_flag = true;
					}
				}
				uriList.add(Uri.fromFile(new File(filePath)));
			}
		}

		// The limit is checked after collecting; e.g. ten ticked pictures give the limit toast and
		// no share.
		if (uriList.size() > MAX_SHARE_SIZE) {
			mRefService.showToast(mActivity.getString(R.string.share_quantity_limit, MAX_SHARE_SIZE));
			return;
		}

		Intent shareIntent = new Intent();
		// A single file gets its type from its extension; several files can only be pictures by
		// this point.
		if (uriList.size() == 1) {
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
			if (FileHelper.isVideo(uriList.get(0).toString())) {
				shareIntent.setType("video/*");
			} else {
				shareIntent.setType("image/*");
			}
		} else {
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

			shareIntent.setType("image/*");
		}
		try {
			mActivity.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
		} catch (Exception e) {
			mRefService.showToast(R.string.no_way_to_share);
		}
		closeDeleteOrShare();

	}

	/*****************
	 * BroadCast
	 ********************/
	public void slotNetDisconnect() {
		// The signal may arrive off the UI thread, so the dismissal is posted to it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPop.dismiss();
			}
		});
	}

	/** 幻灯片刷新 */
	public void slotSnapshotUpdate() {
		// Rebuilds flags at the current list length after the pager changed the list, then
		// redraws.
		setListFilepath(mListFilepath);
		mAdapter.notifyDataSetChanged();
	}

	/** 幻灯片 */
	public void slotSnapshotReturn() {
		if (mSVP != null) {
			// Disconnecting first stops a second return signal while the exit animation runs.
			mSVP.sigReturn.disconnectAll();
			Animation ani = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_exit);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The pager is removed and cleared only after its fade-out ends.
					mSVP.mView.setVisibility(View.GONE);
					mLlFrame.removeView(mSVP.mView);
					mSVP = null;
				}
			});

			mSVP.mView.startAnimation(ani);

			// Maps list position to a visible child; e.g. position 12 with first visible 8 gives
			// child 4. Off-screen items return null and skip the zoom-out.
			View v1 = mGvWallpaper.getChildAt(mnPosition - mnHideNum);
			if (v1 != null) {
				PhotoView pv = (PhotoView) v1.findViewById(R.id.imageView_image);
				if (pv != null) {
					mSVP.startAnimationOut(pv.getInfo(), null);
				}
			}

		}
		mbShowSnapshot = false;
	}

	/**
	 * Back closes, in order of priority, the pager, then multi-select, then the fragment itself.
	 */
	public boolean onBackPressed() {
		if (mbShowSnapshot) {
			slotSnapshotReturn();
		} else if (mIvCloseSelect.getVisibility() == View.VISIBLE) {
			closeDeleteOrShare();
		} else {
			getFragmentManager().popBackStack();
		}
		return mbShowSnapshot;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Portrait orientation is re-applied whenever the fragment is shown again.
			doOrientation();
		}
	}

	protected void doOrientation() {
		setOrientationSensorPortrait();
	}

	@Override
	public void onResume() {
		super.onResume();
		doOrientation();
	}

	/** 删除对话框 */
	private View getDeleteConfirmView() {
		View v = LayoutInflater.from(mActivity).inflate(R.layout.pop_delete_file, null);
		TextView tvCancel = (TextView) v.findViewById(R.id.textView_cancle);
		TextView tvConfirm = (TextView) v.findViewById(R.id.textView_confirm);
		tvConfirm.setText(R.string.delete);
		tvConfirm.setTextColor(getResources().getColor(R.color.pop_button_red_text_color));

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMultipleImage();

				closeDeleteOrShare();

				// Zeroed so the tiles redrawn next load their images at once, without the 500 ms
				// wait.
				mLongClickTime = 0;

				mAdapter.notifyDataSetChanged();
				mPop.dismiss();
			}
		});

		return v;
	}

	/** 图片Adapter */
	class FolderImageAdapter extends BaseAdapter {
		private FileAsyncImageLoad asyncImageLoader;

		public FolderImageAdapter() {
			super();
			asyncImageLoader = new FileAsyncImageLoad(mListFilepath, mActivity);
		}

		// image default
		private Bitmap mBitmaps = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_loading);
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		/**
		 * Caches the tile's views in its tag so recycled tiles skip findViewById.
		 */
		class ViewHolder {
			PhotoView imageView;
			ImageView imageViewSelect;
			ImageView imageViewVideo;
		}

		@Override
		public int getCount() {
			return mListFilepath == null ? 0 : mListFilepath.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Tiles are sized only when inflated; recycled views keep their size.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.show_file_image_item, null);

				vh = new ViewHolder();
				vh.imageView = (PhotoView) convertView.findViewById(R.id.imageView_image);
				vh.imageViewSelect = (ImageView) convertView.findViewById(R.id.imageView_selected);
				vh.imageViewVideo = (ImageView) convertView.findViewById(R.id.imageView_video);

				RelativeLayout.LayoutParams lpLayoutParams = (RelativeLayout.LayoutParams) vh.imageView
						.getLayoutParams();
				// Two columns with three margins: screen 1080 px and margin 20 px give (1080 - 60)
				// / 2 = 510 px wide and 510 * 9 / 16 = 286 px high.
				lpLayoutParams.width = (int) ((mnLayoutwidth - (3 * mActivity.getResources().getDimension(
						R.dimen.wallpaper_grid_margin))) / 2);
				lpLayoutParams.height = lpLayoutParams.width * 9 / 16;

				vh.imageView.setLayoutParams(lpLayoutParams);

				vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Wallpaper mode shows a tick only on the sent item; the other mode shows ticks or
			// empty marks only during multi-select.
			if (mnShowType == SHOW_LOCAL_WALLPAPER) {
				if (mListSelect.get(position)) {
					vh.imageViewSelect.setVisibility(View.VISIBLE);
					vh.imageViewSelect.setImageResource(R.drawable.selected_yes);
				} else {
					vh.imageViewSelect.setVisibility(View.GONE);
				}
			} else {
				if (mbSelect) {
					vh.imageViewSelect.setVisibility(View.VISIBLE);
					if (mListSelect.get(position)) {
						vh.imageViewSelect.setImageResource(R.drawable.selected_yes);
					} else {
						vh.imageViewSelect.setImageResource(R.drawable.selected_no);
					}
				} else {
					vh.imageViewSelect.setVisibility(View.GONE);
				}
			}

			final int index = position;
			// Video files get an overlay marker on their tile.
			if (FileHelper.isVideo(mListFilepath.get(index))) {
				vh.imageViewVideo.setVisibility(View.VISIBLE);
			} else {
				vh.imageViewVideo.setVisibility(View.GONE);
			}

			long currentTime = System.currentTimeMillis();
			// Within 500 ms of a selection-mode change no image is requested, so the tile keeps
			// whatever its recycled view showed.
			if (currentTime - mLongClickTime >= 500) {
				final String imagePath = mListFilepath.get(index);
				final String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);

				// Decode size comes from getImageWidth and getImageHeight instead of the view's
				// measured size.
				ImageAware imageAware = new ImageViewAware(vh.imageView, false) {
					@Override
					public int getWidth() {
						return getImageWidth();
					}

					@Override
					public int getHeight() {
						return getImageHeight();
					}
				};

				mLoader.displayImage(imageUrl, imageAware, options);
			}

			return convertView;
		}
	}

	/**
	 * A quarter of the virtual screen width, e.g. 1080 px gives 270 px, used for both decode width
	 * and height.
	 */
	protected int getImageWidth() {
		return Common.s_Metric_Virtual.widthPixels / 4;
	}

	protected int getImageHeight() {
		return Common.s_Metric_Virtual.widthPixels / 4;
	}
}
