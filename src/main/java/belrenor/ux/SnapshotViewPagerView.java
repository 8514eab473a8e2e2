/*
 * Shows a list of snapshot file paths, both images and .mp4 videos, as swipeable full-screen
 * pages, with an "n / total" title and return, delete and share buttons. The constructor inflates
 * the layout and wires the listeners, then builds the inner adapter over the same path list and
 * selects the starting page. The view and the adapter share that list by reference, so a removal
 * in deleteFile changes what the adapter counts and builds. Only setCurrentItem and deleteFile
 * change mnIndex, which the toolbar actions use; page swipes do not change it in this code.
 * Leaving and deleting are reported to listeners through sigReturn and sigUpdate.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.libj.SignalSlot;
import belrenor.ux.form.MainActivity;
import belrenor.ux.fragment.ShowFileImageFragment;
import belrenor.ux.fragment.ShowSnapshotVideoFragment;
import belrenor.ux.setting.Info;

public class SnapshotViewPagerView extends View implements View.OnClickListener{
	/**
	 * Emitted when the return button is tapped, and also by deleteFile when it is called on an
	 * empty list or leaves the list empty.
	 */
	public SignalSlot.Signal sigReturn = new SignalSlot.Signal();
	public SignalSlot.Signal sigUpdate = new SignalSlot.Signal();
	protected Handler mHandler = new Handler();
	public View mView;
	public ViewPager mViewPager;
	/**
	 * Both dimensions are -1, which is MATCH_PARENT, so every page that instantiateItem adds fills
	 * the pager.
	 */
	private LinearLayout.LayoutParams mlp;
	private IntruderViewPagerAdapter mAdapter;
	private ArrayList<String> mPathList;
	private ImageView mIvDelete;
	private ImageView mIvReturn;
	private ImageView mIvShare;
	private LinearLayout mLlBg;
	private TextView mTvName;
	protected LinearLayout mLlBottom;
	private ViewPager.OnPageChangeListener mListener;
	private Info mInfoIn;
	/**
	 * Index of the page that share and delete act on, starting at the constructor's position.
	 */
	private int mnIndex;
	/**
	 * Popup shared with the caller; its content is swapped for the delete confirmation each time
	 * delete is tapped.
	 */
	private PopupWindow mPop;
	protected View mRlTop;
	protected final Activity mActivity;
	protected final Resources mResource;
	protected final LayoutInflater mFlater;
	
	public SnapshotViewPagerView(Activity activity, PopupWindow pop, ArrayList<String> list, int position, Info in, ViewPager.OnPageChangeListener listener){
		super(activity);
		mActivity = activity;
        mResource = activity.getResources();
        mFlater = LayoutInflater.from(activity);
        mInfoIn = in;
        mnIndex = position;
        mListener = listener;
        mPathList = list;
        mPop = pop;
        // setupViewGroup has to run first because the later setup calls use the views it finds;
        // setTitle also needs mPathList, which is already assigned.
        setupViewGroup();
        setupUiHandlers();
        setupUiEvents();
        setupStrings();
        // The adapter gets the same ArrayList instance as mPathList, not a copy.
        mAdapter = new IntruderViewPagerAdapter(mActivity, mPathList);
        mViewPager.setAdapter(mAdapter);
    	// When the adapter instantiates the page at mnIndex for the first time, that page plays
    	// its entry animation.
    	mViewPager.setCurrentItem(position);
    }

	@SuppressLint("InflateParams")
	public void setupViewGroup(){
        mView = mFlater.inflate(R.layout.show_snapshot_view, null);
        mRlTop = mView.findViewById(R.id.relativeLayout_title);
        mLlBottom = (LinearLayout) mView.findViewById(R.id.linearLayout_tool_bar);
        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
        mIvDelete = (ImageView) mView.findViewById(R.id.imageView_delete);
        mIvShare = (ImageView) mView.findViewById(R.id.imageView_share);
        mTvName = (TextView) mView.findViewById(R.id.textView_title);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        mLlBg = (LinearLayout) mView.findViewById(R.id.linearLayout_bg);
        mlp = new LinearLayout.LayoutParams(-1, -1);
	}
	
	public void setupUiHandlers(){
		setTitle(mnIndex);
	}

	public void setupUiEvents(){
		mIvReturn.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mViewPager.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(mListener);
		// Returning true consumes every touch on the background so it does not fall through to
		// views underneath.
		mLlBg.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	public void setupStrings(){
	}
	
	public void restoreUi(){
	}
	
	public void onServiceConnected(Service service){
		
	}
	
	public void onServiceDisconnecting(){
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_return:
			sigReturn.emit();
			break;
		case R.id.imageView_delete:
			mPop.setContentView(getDeleteConfirmView());
			Common.showWindow(mPop, mView, mActivity.getWindow());
			break;
		case R.id.imageView_share:
			// Shares the page at mnIndex, not the pager's current item, so the two must be kept in
			// step through setCurrentItem.
			shareFile(mnIndex);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming deletes the page at mnIndex before dismissing the popup, and cancelling only
	 * dismisses it.
	 */
	private View getDeleteConfirmView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_delete_file, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.textView_cancle);
		TextView tvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
		tvConfirm.setText(R.string.delete);
		tvConfirm.setTextColor(getResources().getColor(R.color.pop_button_red_text_color));
		tvCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		
		tvConfirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteFile(mnIndex);
				mPop.dismiss();
			}
		});
		return view;
	}

	public void setTitle(int position){
		// The position is zero-based and the title is one-based, so position 0 with 3 paths shows
		// "1 / 3".
		mTvName.setText((position + 1) + " / " + mPathList.size());
	}
	
	public void setCurrentItem(int position){
		// Only records the index; it does not move the pager or refresh the title.
		mnIndex = position;
	}
	
	protected void toolbarAnimation(){
	}

   /**
     *<b>function:</b>show the in animation for pic
     *@param info ,the rect of source snapshot
     */
    public void startAnimationIn(Info info){
        Animation ani = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_show);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mView.startAnimation(ani);
    }
    
    /**
     *<b>function:</b>take out animation
     *@param info ,the rect of source snapshot
     *@param completeCallBack , CallBack when Animation complete.
     */
    public void startAnimationOut(Info info ,Runnable completeCallBack){
        // The exit animation runs on the PhotoView of the adapter's primary page; if there is no
        // primary page or it has no photoView1, nothing animates and completeCallBack is not run.
        View view = (View) mAdapter.getPrimaryItem();
        if (null != view) {
            PhotoView pv = (PhotoView) view.findViewById(R.id.photoView1);
            if (null != pv) {
                pv.animaTo(info, completeCallBack);
            }
        }
    }
    
    private void showVideoFragment(String path){
    	// Any earlier video fragment is removed in its own committed transaction before a new one
    	// is added under the same tag.
    	ShowSnapshotVideoFragment sv = (ShowSnapshotVideoFragment) mActivity.getFragmentManager().findFragmentByTag("SnapshotVideo"); 
        ShowFileImageFragment sf = (ShowFileImageFragment) mActivity.getFragmentManager().findFragmentByTag("Picture");
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        if (null != sv) {
            ft.remove(sv);
            ft.commit();
            // A committed transaction cannot be committed again, so a new one is started for the
            // add.
            ft = mActivity.getFragmentManager().beginTransaction();
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
        sv = getShowSnapshotVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        sv.setArguments(bundle);
        // The picture fragment is hidden rather than removed, so popping the back stack entry
        // added below removes the video fragment and shows the picture again.
        if(null != sf){
            ft.hide(sf);
        }
        ft.add(R.id.layoutCenterFrame, sv, "SnapshotVideo");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Subclasses can override this to supply their own fragment for the same transaction.
     */
    protected ShowSnapshotVideoFragment getShowSnapshotVideoFragment(){
    	return new ShowSnapshotVideoFragment();
    }

	public Drawable getDrawable() {
		// Returns the drawable of the primary page's PhotoView, or null when that page has none.
		PhotoView pv = (PhotoView) mAdapter.getPrimaryItem().findViewById(R.id.photoView1);
		return (pv != null)? pv.getDrawable() : null;
	}

    /*
     * Deletes the file at the given position, refreshes the pager and notifies listeners;
     * returns when no file is left.
     */
    public void deleteFile(int position) {
    	// When the list is already empty, the method only emits sigReturn and nothing is removed.
    	if(mPathList.size() < 1){
    		sigReturn.emit();
    	}
    	else{
			File file = new File(mPathList.remove(position));
			if (file.exists()) {
				file.delete();
			}
			// Keeps the index within the shorter list. With 3 paths, deleting position 2 leaves 2,
			// so position and mnIndex become 1. Deleting the only file makes both -1.
			if (position > mPathList.size() - 1) {
				position = mPathList.size() - 1;
				mnIndex = position;
			}
			// The adapter does not override getItemPosition, so notifyDataSetChanged would keep
			// the existing pages. Setting the adapter again rebuilds every page from the shortened
			// list.
			mViewPager.setAdapter(mAdapter);
			if (mnIndex < mPathList.size()) {
				mViewPager.setCurrentItem(mnIndex);
			}
			// Handles mnIndex pointing one past the end, when it is not 0, by showing the last
			// page instead.
			if (mnIndex == mPathList.size() && mnIndex != 0) {
				mViewPager.setCurrentItem(mnIndex - 1);
			}
			sigUpdate.emit();
			// Deleting the second of 4 files keeps position 1 and shows "2 / 3". Deleting the only
			// file shows "0 / 0", after which sigReturn is emitted.
			setTitle(position);
			if(mPathList.size() < 1){
				sigReturn.emit();
			}
    	}
    }
    
    private void shareFile(int position) {
		String path = mPathList.get(position);
		File file = new File(path);
		// The file path is shared as a file Uri, and the MIME type is chosen only by whether the
		// path ends in ".mp4".
		Uri imageUri = Uri.fromFile(file);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		if(!path.endsWith(".mp4")){
			shareIntent.setType("image/*");
		}
		else {
			shareIntent.setType("video/*");
		}
		// If starting the chooser throws, a toast is shown through the hosting activity's service
		// instead.
		try {
			mActivity.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
		} catch (Exception e) {
			((MainActivity)mActivity).getService().showToast(R.string.no_way_to_share);
		}
	}

    /**
     *<b>function:</b>adapter for viewpager
     */
    private class IntruderViewPagerAdapter extends PagerAdapter {
        /**
         * The same list object as the outer mPathList until updateData replaces it.
         */
        private List<String> mDrawableResIdList;
        private View currentView;
        /**
         * Tap-detection state is held once per adapter, so all pages share it.
         */
        private float mfDownX;
        private float mfDownY;
        private boolean mlClick;
        private long mlTime;
        /**
         * Makes the entry animation play only once, for the first build of the starting page.
         */
        private boolean mbNeedAnimation;
        private Activity mActivity;

        public IntruderViewPagerAdapter(Activity activity,List<String> resIdList) {
            this.mActivity = activity;
            this.mDrawableResIdList = resIdList;
            mbNeedAnimation = true;
        }

        @Override
        public int getCount() {
            return mDrawableResIdList != null ? mDrawableResIdList.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
        	// An out-of-range position or a null path yields null instead of a page.
        	if(null != mDrawableResIdList && position < mDrawableResIdList.size()){
        		final String path = mDrawableResIdList.get(position);
        		if(null != path){
        			SnapshotViewPagerItemView svpiv = new SnapshotViewPagerItemView(mActivity);
        			svpiv.setBitmapPath(path);
        			// A touch counts as a tap only if it stays within 100 px of the down point on
        			// both axes and is released within 500 ms. For example, a down at (200,300), a
        			// move to (250,380) and a release 300 ms later opens the video fragment. Every
        			// event is consumed.
        			svpiv.setPlayOnTouchListener(new OnTouchListener(){
     					@Override
     					public boolean onTouch(View v, MotionEvent event) {
     						switch(event.getAction()){
     						case MotionEvent.ACTION_DOWN:
     							mlTime = System.currentTimeMillis();
     							mfDownX = event.getRawX();
     							mfDownY = event.getRawY();
     							mlClick = true;
     							break;
     						case MotionEvent.ACTION_MOVE:
     							float fX = event.getRawX();
     							float fY = event.getRawY();
     							if(Math.abs(fX - mfDownX) > 100 
     									|| Math.abs(fY - mfDownY) > 100){
     								mlClick = false; 
     							}
     							break;
     						case MotionEvent.ACTION_UP:
     							if(mlClick && Math.abs(System.currentTimeMillis() - mlTime) < 500){
     								showVideoFragment(path);
     							}
     							break;
     						}
     						return true;
     					}
        			});
        			// Tapping the photo calls toolbarAnimation, which is empty here and left for
        			// subclasses to override.
        			svpiv.mPhotoView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							toolbarAnimation();
						}
        			});
        			// Pinch scaling is enabled only for non-video files.
        			if(!path.endsWith(".mp4")){
            			svpiv.setScaleEnable();
        			}
        			svpiv.getViewGroup().setTag(position);
        			svpiv.mPhotoView.setFocusableInTouchMode(true);
        			svpiv.mPhotoView.requestFocus();
                    if (position == mnIndex && mbNeedAnimation) {
                        svpiv.startAnimationIn(mInfoIn);
                        mbNeedAnimation = false;
                    }
                    ((ViewPager) container).addView(svpiv.getViewGroup(), mlp);
                    // The page's root view is returned as the key object, which matches the
                    // identity check in isViewFromObject.
                    return svpiv.getViewGroup();
                }
        	}
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the child that is the very object returned by instantiateItem. If no child
            // matches, nothing is removed.
            if (null != object) {
                View presentView;
                ViewGroup viewPager = (ViewGroup) container;
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    presentView = viewPager.getChildAt(i);
                    if (presentView == object) {
                        viewPager.removeView(presentView);
                        return;
                    }
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Restore any instance state associated with this adapter and its  pages that was previously saved by saveState(). */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
        /** Save any instance state associated with this adapter and its  pages that should be restored if the current UI state needs to be recreated.*/
        @Override
        public Parcelable saveState() {
            // Returning null means no page state is saved for the pager to restore.
            return null;
        }
        @Override
        public void startUpdate(View container) { }
        @Override
        public void finishUpdate(View container) { }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembers the primary page so that getPrimaryItem can serve startAnimationOut and
            // getDrawable.
            currentView = (View) object;
        }

        public View getPrimaryItem() {
            return currentView;
        }

        /**
         * Replaces only the adapter's reference and refreshes it; the outer mPathList keeps the
         * old list, and a null argument is ignored.
         */
        public void updateData(List<String> itemsResPath) {
            if (null != itemsResPath) {
                this.mDrawableResIdList = itemsResPath;
                notifyDataSetChanged();
            }
        }
    }
}
