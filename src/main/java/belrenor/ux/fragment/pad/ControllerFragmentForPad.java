/*
 * Tablet controller screen. It sizes the video content and drag-and-drop views to the screen width
 * left after the navigation bar, the right panel and a 20dp margin, with height taken from
 * mfRatio. setFullScreen hides the title, controls and bars and stretches the show view to the
 * real display size, or restores them. A ContentObserver on the "navigationbar_is_min" system
 * setting, registered in initOther and removed in onDestroy, redoes this sizing whenever the
 * navigation bar changes. The class also builds ControllerButtonsForPad, hands it listeners, the
 * popup and the video control view, and supplies pad versions of child fragments and slide
 * animations.
 */
package belrenor.ux.fragment.pad;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.NavigationBarHelper;
import belrenor.ux.fragment.ControllerButtons;
import belrenor.ux.fragment.ControllerFragment;
import belrenor.ux.fragment.SettingCameraPositionInfoNoBtnFragment;
import belrenor.ux.fragment.SettingCameraPositionListFragment;
import belrenor.ux.fragment.ShowFileImageFragment;
import belrenor.ux.fragment.SwitchMappingSrcFragment;

public class ControllerFragmentForPad extends ControllerFragment
{
    private View mVideoControlView;
    private LinearLayout mVideoLy;
    protected RelativeLayout mRlVideoContentView;

    /**
     * Creates the observer registration that onDestroy removes, so the two must stay paired.
     */
    @Override
    protected void initOther()
    {

        mRlVideoContentView = (RelativeLayout) mView.findViewById(R.id.relativelayout_video_content);
        mVideoControlView = mView.findViewById(R.id.relativeLayout_video_controller);
        mVideoLy = (LinearLayout) mView.findViewById(R.id.linearLayout_video);

        // The second argument true also reports changes to URIs under this setting.
        mActivity.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true,
                mNavigationStatusObserver);
        // Diagnostic log of navigation bar presence, height, show state and vendor check; it
        // changes no state.
        Log.v("ccc", "判断是否有导航栏:" + NavigationBarHelper.checkDeviceHasNavigationBar(mActivity)
                + ", 高度:" + NavigationBarHelper.getNavigationBarHeight(mActivity)
                + ", 是否显示:" + NavigationBarHelper.getNavigationBarShowStatus(mActivity)
                + ", 是否是华为:" + NavigationBarHelper.isHUAWEI());
    }





    @Override
    public void onDestroy()
    {
        mActivity.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
        super.onDestroy();
    }

    /**
     * Runs when the navigation bar setting changes and re-sizes everything for the new usable
     * width.
     */
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isShow = NavigationBarHelper.getNavigationBarShowStatus(mActivity);
            if(isShow){
                Log.v("ccc", "导航键显示了:" + NavigationBarHelper.getNavigationBarViewHeight(mActivity));
            }else{
                Log.v("ccc", "导航键隐藏了:" + NavigationBarHelper.getNavigationBarViewHeight(mActivity));
            }
            // Resizes the content first, then re-applies the current full-screen state, which
            // resizes again when windowed; the drag-and-drop view is only resized when windowed.
            setShowViewAndShotSnapParams();
            setFullScreen(mbFullScreen);
            if(!mbFullScreen){
                setDragAndDropViewParams();
            }
        }
    };

    @Override
    public void setupViewGroup()
    {
        super.setupViewGroup();

        mPopControllerMore.setBg(mActivity, R.drawable.popupwindow_up_background);
    }

    @Override
    protected ControllerButtons initControllerButtons()
    {
        // The signals are connected by method name, so the strings must match the slot methods of
        // the base fragment.
        ControllerButtonsForPad controllerButtons = new ControllerButtonsForPad();
        controllerButtons.onServiceConnected(mRefService);
        controllerButtons.sigClickEvent.connect(this, "slotControllerButtonsClickEvent");
        controllerButtons.sigSeekbarEvent.connect(this, "slotSeekbarEvent");
        controllerButtons.sigMenuEvent.connect(this, "slotRoundMenuClickEvent");

        // These fields must be assigned before the buttons' setupViewGroup runs; it reads both
        // listeners and only attaches them then. Logout and gallery share the same listener.
        controllerButtons.mLogoutListener = mListener;
        controllerButtons.mGalleryListener = mListener;
        controllerButtons.mPopMore = mPopMore;
        controllerButtons.mVideoControlView = mView.findViewById(R.id.relativeLayout_video_controller);
        return controllerButtons;
    }

    @Override
    protected void clickPIPMore(Activity activity, View view){
        // Opens the PIP more-popup above its anchor, matching the up-pointing background set in
        // setupViewGroup.
        mPopControllerMore.showUp(activity, view);
    }

    @Override
    protected void initFragmentTransaction(FragmentTransaction ft)
    {
        // New fragment slides in from the right while the current one stays still; on back, the
        // top one slides out to the right.
        ft.setCustomAnimations(
                R.anim.fragment_slide_right_in, R.anim.fragment_slide_static, 
                R.anim.fragment_slide_static, R.anim.fragment_slide_right_out);
    }

    @Override
    protected void initFragmentTransaction(FragmentTransaction ft, boolean isLandscape)
    {
        // Both fragments move here: the old one slides out left on entry and back in from the left
        // on pop.
        ft.setCustomAnimations(
                R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out, 
                R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
    }

    @Override
    protected ShowFileImageFragment getShowFileImageFragment()
    {
        return new ShowFileImageFragmentForPad();
    }

    @Override
    protected void setShowViewAndShotSnapParams()
    {
        // The cast assumes the content view sits in a LinearLayout. Example: width 1920, nav bar
        // 96, right panel 400, 20dp at density 2 = 40 gives 1384, and mfRatio 0.5625 gives height
        // 778 after truncation of 778.5.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRlVideoContentView.getLayoutParams();

        lp.width = (int) (Common.s_Metric.widthPixels - NavigationBarHelper.getNavigationBarViewHeight(mActivity) - mActivity.getResources().getDimension(R.dimen.right_frame_layout_width) - Common.dip2px(mActivity, 20.0F));
        lp.height = (int) (lp.width * mfRatio);
        lp.gravity = Gravity.CENTER;
        mRlVideoContentView.setLayoutParams(lp);

        Log.v("ccc", "ColltrollerFragmentForPad setShowViewAndShotSnapParams"
                + " mfRatio:" + mfRatio
                + ", width:" + lp.width
                + ", height:" + lp.height
                + ", Common.s_Metric.widthPixels:" + Common.s_Metric.widthPixels);
    }

    /**
     * Same width and height formula as setShowViewAndShotSnapParams, but for a view inside a
     * FrameLayout.
     */
    protected void setDragAndDropViewParams(){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDragAndDropView.getLayoutParams();
        lp.width = (int) (Common.s_Metric.widthPixels - NavigationBarHelper.getNavigationBarViewHeight(mActivity) - mActivity.getResources().getDimension(R.dimen.right_frame_layout_width) - Common.dip2px(mActivity, 20.0F));
        lp.height = (int) (lp.width * mfRatio);
        lp.gravity = Gravity.CENTER;
        mDragAndDropView.setLayoutParams(lp);

        Log.v("ccc", "ColltrollerFragmentForPad setDragAndDropViewParams"
                + " mfRatio:" + mfRatio
                + ", width:" + lp.width
                + ", height:" + lp.height
                + ", Common.s_Metric.widthPixels:" + Common.s_Metric.widthPixels);
        
        // The listener removes itself first, so resetRectList runs once, after the new size has
        // been laid out and not on every later layout pass.
        mDragAndDropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                mDragAndDropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mDragAndDropView.resetRectList();
            }
        });
    }


    /*
     *  设置是否全屏
     *
     *  True: 全屏了
     *  False: 不是全屏
     */
    @Override
    public void setFullScreen(boolean bFullScreen) {
        // Returns before recording the new state when the show view is missing, so mbFullScreen
        // keeps its old value.
        DisplayMetrics dm;
        Log.v("ccc", "ControllerFragmentForPad setFullScreen:"+bFullScreen+ " mfRatio:" + mfRatio);
        if (mFlShowView == null)
            return;

        // Stored before any layout work, so the navigation observer re-applies the latest
        // requested mode.
        mbFullScreen = bFullScreen;

        if (bFullScreen) {
                // immersive sticky, hide navigation and status bars, fullscreen layout
                mFlShowView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                mLlTitle.setVisibility(View.GONE);
            mVideoControlView.setVisibility(View.GONE);
                mTvDeviceName.setVisibility(View.GONE);
                mFlControlView.setVisibility(View.GONE);

                if (mVideoLy != null) {
                    mVideoLy.requestLayout();
                }
        } else {
           // Restores the saved system UI visibility and clears the window full-screen flag that
           // the immersive mode left.
           mFlShowView.setSystemUiVisibility(mnVisibility);
           mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mLlTitle.setVisibility(View.VISIBLE);
            mVideoControlView.setVisibility(View.VISIBLE);
            mTvDeviceName.setVisibility(View.VISIBLE);
            mFlControlView.setVisibility(View.VISIBLE);

            if (mVideoLy != null) {
                mVideoLy.requestLayout();
            }

        }

            // Real metrics include the navigation bar area, so full screen fills the whole
            // display; windowed mode uses Common.s_Metric instead.
            dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm); //refresh屏幕信息
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mFlShowView.getLayoutParams();
            if (bFullScreen) {// 全屏，平板不管横竖屏，都拉伸全屏显示
                lp.width = dm.widthPixels;
                lp.height = dm.heightPixels;
            lp.setMargins(0, 0, 0, 0);

                mIvQuitFullScreen.setVisibility(View.VISIBLE);
            // Zoom is bounded by the full display size in full screen; windowed mode resets zoom
            // and disables it with zero bounds.
            mVideoFragment.setZoomEnable(true, dm.widthPixels, dm.heightPixels);

                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) mRlVideoContentView.getLayoutParams();
                rlp.width = dm.widthPixels;
                rlp.height = dm.heightPixels;
                rlp.setMargins(0, 0, 0, 0);
                mRlVideoContentView.setLayoutParams(rlp);
                if (mIvPipExit != null)
                    mIvPipExit.setVisibility(View.GONE);


            } else {
                lp.width = Common.s_Metric.widthPixels;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Recomputes the content size from the usable width, since full screen had overwritten
            // it with display size.
            setShowViewAndShotSnapParams();

                mIvQuitFullScreen.setVisibility(View.GONE);

                mVideoFragment.resetZoomInfo();
                mVideoFragment.setZoomEnable(false, 0, 0);

                // mbFullScreen was set false above, so this always shows the PIP exit icon here.
                if (mIvPipExit != null)
                    mIvPipExit.setVisibility(mbFullScreen ? View.GONE : View.VISIBLE);
            }
            // Applied once after either branch, so both width and height changes take effect
            // together.
            mFlShowView.setLayoutParams(lp);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Orientation is re-applied whenever the fragment is shown or hidden.
        setOrientationSensorLandScape();
    }
    
    @Override
    protected void doClickSetting(FragmentTransaction ft)
    {
        // Reuses a settings fragment found by the "Setting" tag, otherwise builds one and connects
        // the service. Either way it hides this fragment and adds a "Setting" back-stack entry.
        // The transaction is not committed here.
        initFragmentTransaction(ft, true);
        SettingControlFragment mSettingFragment=(SettingControlFragment) this.getFragmentManager().findFragmentByTag("Setting");
        if(mSettingFragment==null)
        {
            mSettingFragment=new SettingControlFragment();
            mSettingFragment.onServiceConnected(mRefService);
        }
        ft.hide(this);
        if(mSettingFragment.isAdded())
        {
            ft.show(mSettingFragment);
        }
        else
        {
            ft.add(R.id.layoutCenterFrame,mSettingFragment,"Setting");
        }
        ft.addToBackStack("Setting");
    }

    @Override
    protected SwitchMappingSrcFragment getSwitchMappingSrcFragment()
    {
        return new SwitchMappingSrcFragmentForPad();
    }
    
    @Override
    protected ImageView getSnapshotSaveAnimationTarget()
    {
        // The cast holds because initControllerButtons always builds a ControllerButtonsForPad.
        return ((ControllerButtonsForPad) mControllerButtons).getIvGallery();
    }

    @Override
    protected SettingCameraPositionListFragment getSettingCameraPositionListFragment()
    {
        return new SettingCameraPositionListFragmentForPad();
    }

    @Override
    protected SettingCameraPositionInfoNoBtnFragment getSettingCameraPositionInfoNoBtnFragment()
    {
        return new SettingCameraPositionInfoAdjustFragmentForPad();
    }
}
