/*
 * Runs the screen shown after connecting as a sender: it shows the device name, starts or stops
 * screen projection, asks to switch to controller mode and opens a menu popup. One shared click
 * handler serves the exit button, the sender button, the controller text and the menu items. The
 * disconnect confirmation appears in a centred PopupWindow while the activity window is dimmed,
 * and the dismiss listener undims it. onServiceConnected connects the stop-projection and
 * switch-to-controller slots, and onServiceDisconnecting removes them. The sender label's text
 * doubles as the projection state.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.http.HttpRequest;
import belrenor.nt.NetworkService;
import belrenor.nt.module.SenderLoginModuleDefines;
import belrenor.ux.FileHelper;
import belrenor.ux.FragmentHelper;
import belrenor.ux.MorePopupWindow;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.form.MainActivity;

/**
 * @类名: SenderControllerFragment
 * @描述: 投影登录后界面
 */
public class SenderControllerFragment extends BaseFragment {

    private ImageView mIvExit;        //断开投影设备按钮
    private ImageView mIvMore;		//更多按钮
    private ImageView mIvTips;		//版本更新提示

    /**
     * Start/stop projection button; its image and mTvSender's text are always set together,
     * through getSenderImage and getNoticeTextString.
     */
    private ImageView mIvSender;

    private TextView mTvDeviceName;	//设备名称

    /**
     * A click compares this text with the start string to decide whether to start or stop
     * projection.
     */
    protected TextView mTvSender;
    protected TextView mTvController;

    protected PopupWindow mPop;		//断开无柄投影设备Popupwindow
    /**
     * Menu popup built in setupUiHandlers; its items report to mOnMultiClickListener.
     */
    private MorePopupWindow mPopMore;

    private NetworkService mRefService;		//对服务类的引用


    private boolean mbShowSnapshot;    //当前是否显示Snapshot界面
    private String msFileName;        //截图文件名称

    /**
     * The menu is dismissed first on every click, whichever view fired it.
     */
    private OnMultiClickListener.OnClick mOnMultiClickListener = new OnMultiClickListener.OnClick()
    {

        @Override
        public void onMultiClick(View v)
        {
            mPopMore.dismiss();
            switch(v.getId()){
                case R.id.imageView_logout:
                    getFragmentManager().executePendingTransactions();    //立即执行挂起的事务
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_right_in,
                            R.anim.fragment_slide_left_out,R.anim.fragment_slide_left_in,
                            R.anim.fragment_slide_right_out);

                    // A new disconnect view is inflated on each click; mPop itself must already
                    // exist, which initDialogPop in setupUiHandlers ensures.
                    mPop.setContentView(getDisconnectView());
                    mPop.showAtLocation(mView, Gravity.CENTER, 0, 0);	//设置显示位置
                    // The whole activity window drops to half alpha while the popup is open; the
                    // dismiss listener sets it back to 1.0.
                    WindowManager.LayoutParams lpExit = mActivity.getWindow().getAttributes();
                    lpExit.alpha = 0.5f;
                    mActivity.getWindow().setAttributes(lpExit);
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    ft.commit();
                    break;


                case R.id.tv_controller:
                    // Only sends the request; the answer arrives later in slotSwitchToController.
                    mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sendRequestSwitchToController();
                    break;
                case R.id.iv_sender:
                    Log.e("AAAA","11111sendData stop");
                    // If the label shows the start text, projection is idle, so the system
                    // screen-capture consent screen is launched with REQUEST_CODE_SENDER_AGAIN;
                    // the label changes only when onActivityResult sees RESULT_OK.
                    if(mTvSender.getText().toString().equals(getNoticeTextString(true))){
                        MediaProjectionManager projectionManager = (MediaProjectionManager)mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        mActivity.startActivityForResult(projectionManager.createScreenCaptureIntent(), MainActivity.REQUEST_CODE_SENDER_AGAIN);
                    }else{
                        Log.e("AAAA","sendData stop");
                        // Stops capture locally, sends a fixed four-byte message over the data
                        // module, then resets the label and image to the start state.
                        mRefService.stopScreenCapture();
                        byte[] byteBuffer = {0x53,0x54,0x4F,0x50};
                        mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
                        mTvSender.setText(getNoticeTextString(true));
                        mIvSender.setImageResource(getSenderImage(true));
                    }
                    break;

                case R.id.linearLayout_gallery:
                    // The gallery fragment is reused by its "Picture" tag; only a new one is set
                    // up, with type 2, the service, and every image and video path under
                    // CastController on external storage.
                    ShowFileImageFragment showPicture = (ShowFileImageFragment) getFragmentManager().findFragmentByTag("Picture");
                    if(null == showPicture){
                        showPicture = (ShowFileImageFragment) getShowFileImageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        showPicture.setArguments(bundle);
                        showPicture.onServiceConnected(mRefService);
                        showPicture.setListFilepath(FileHelper.getAllImageAndVideoPathsByFolder(Environment.getExternalStorageDirectory().getPath() + "/CastController/"));
                        showPicture.setTitle(getResources().getString(R.string.snapshot_video));
                    }
                    FragmentHelper.showFragment(mActivity, SenderControllerFragment.this, R.id.layoutCenterFrame, showPicture, "Picture", true);
                    break;

                case R.id.linearLayout_about:
                    // The about page is likewise reused if the fragment manager still holds one
                    // tagged "LoginAbout".
                    LoginAboutFragment about = (LoginAboutFragment) getFragmentManager().findFragmentByTag("LoginAbout");
                    if(about == null){
                        about = (LoginAboutFragment) getLoginAboutFragment();
                        about.onServiceConnected(mRefService);
                    }
                    FragmentHelper.showFragment(mActivity, about, SenderControllerFragment.this);
                    break;
            }
        }
    };

    @Override
    public void setupViewGroup()
    {
        // Inflates a new view on every call, replacing any earlier one.
        mView = mFlater.inflate(R.layout.controler_view, mContainer, false);
        mIvExit =  (ImageView) mView.findViewById(R.id.imageView_logout);
        mTvDeviceName = (TextView) mView.findViewById(R.id.textView_name);
        mIvMore = (ImageView) mView.findViewById(R.id.imageView_more);
        mIvTips = (ImageView) mView.findViewById(R.id.imageView_system_tip);

        mIvSender = (ImageView) mView.findViewById(R.id.iv_sender);
        mTvSender = (TextView) mView.findViewById(R.id.tv_sender);
        mTvController = (TextView) mView.findViewById(R.id.tv_controller);

    }

    /**
     * The popup is nine elevenths of the screen width, in integer arithmetic: 1080 px gives 9720 /
     * 11 = 883 px.
     */
    protected void initDialogPop()
    {
        //PopupWindow初始化窗口
        mPop = new PopupWindow(Common.s_Metric.widthPixels * 9/11,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setupUiHandlers()
    {
        initDialogPop();

        mPop.setOutsideTouchable(true);	//设置点击外部关闭PopupWindow
        mPop.setFocusable(true);
        // Set together with outside-touchable and focusable, so a touch outside the popup closes
        // it.
        mPop.setBackgroundDrawable(new BitmapDrawable());

        mPop.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Runs after any dismissal, whether by cancel, confirm or an outside touch.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        mPopMore = new MorePopupWindow(mActivity, mOnMultiClickListener);

        // The slot is named by a string, so slotNewVersionComing must keep exactly that name.
        HttpRequest.getInstance().sigNewVersionComing.connect(this, "slotNewVersionComing");

        mIvMore.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mPopMore.show(mActivity,mIvMore, MorePopupWindow.ShowType.NoSetting);
            }
        });

        mIvSender.setOnClickListener(mOnMultiClickListener);
        mTvController.setOnClickListener(mOnMultiClickListener);

        // Covers an update found before setup; slotNewVersionComing covers one found later.
        if(Common.s_bUpdateStatus){
            mIvTips.setVisibility(View.VISIBLE);
            mPopMore.setAboutTipVisibility(View.VISIBLE);
        }
    }

    public void slotNewVersionComing()
    {
        mIvTips.setVisibility(View.VISIBLE);
        mPopMore.setAboutTipVisibility(View.VISIBLE);
    }

    @Override
    public void setupUiEvents()
    {
        mIvExit.setOnClickListener(mOnMultiClickListener);	//退出登录对话框
    }

    @Override
    public void setupStrings()
    {
        // Requires the service to be connected and mConnectClassRoomInfo to be set when this runs.
        mTvDeviceName.setText(mRefService.mEboxJNIBinder.mConnectClassRoomInfo.friend_name);	//设置设备名称
    }

    @Override
    public void restoreUi()
    {

    }

    @Override
    public void onServiceConnected(Service ser) {
        mRefService = (NetworkService) ser;
        // Both slots are registered here and removed again in onServiceDisconnecting.
        mRefService.sigStopMediaProjectionConnect(this,"slotStopMediaProjection");
        mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigSwitchToController.connect(this, "slotSwitchToController");
    }

    @Override
    public void onServiceDisconnecting() {
        // Skips cleanup when no service was ever connected.
        if (mRefService != null) {
            mRefService.sigStopMediaProjectionDisconnect(this);
            mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigSwitchToController.disconnectReceiver(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // The device name is read again each time the fragment becomes visible.
        if(hidden == false){
            mTvDeviceName.setText(mRefService.mEboxJNIBinder.mConnectClassRoomInfo.friend_name);
        }
    }

    public void slotStopMediaProjection(){
        // getResources throws on a fragment that is not attached, so the label is updated only
        // while the fragment is added.
        if(isAdded()){
            mTvSender.setText(getNoticeTextString(true));
            mIvSender.setImageResource(getSenderImage(true));
        }
    }

    public void slotSwitchToController(SenderLoginModuleDefines.tagSenderToControllerResponse info){
        // Result 1 only shows the frm_login_toast_teacher_logged toast with the device name, 0
        // performs the switch, and any other value is ignored.
        if(info.Result == 1){
            mRefService.showToast(String.format(mActivity.getString(R.string.frm_login_toast_teacher_logged),mRefService.mEboxJNIBinder.mConnectClassRoomInfo.friend_name)) ;
        }else if(info.Result == 0){
            // Switch order: set controller mode, clear the net callbacks, rebind four modules to
            // the binder, pre-switch, leave sender login, start the controller session from the
            // reply (height passed before width), then start capture.
            mRefService.mEboxJNIBinder.mbControllerMode = true;
            mRefService.mEboxJNIBinder.getAllNetCallback().clear();
            mRefService.mEboxJNIBinder.mRemoteModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
            mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
            mRefService.mEboxJNIBinder.mDataModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
            mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.preSwitchToController();
            mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.switchToController();
            mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.switchToController(info.SessionId,info.StreamHeight,info.StreamWidth,true);
            mRefService.startScreenCapture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("xyz onActivityResult:");
        // Any other result, such as a refused capture, leaves the label at the start text;
        // requestCode is not checked.
        if(resultCode == Activity.RESULT_OK){
            mTvSender.setText(getNoticeTextString(false));
            mIvSender.setImageResource(getSenderImage(false));
        }

    }

    @SuppressLint("InflateParams")
    public View getDisconnectView(){
        // Inflated with no parent, hence the lint suppression; the popup provides the window.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_disconnect_sender_device, null);
        TextView tvCancle = (TextView) view.findViewById(R.id.textView_cancle);
        TextView tvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
        LinearLayout llBg = (LinearLayout) view.findViewById(R.id.linearLayout_pop_name);

        tvConfirm.setText(R.string.disconnect);
        tvConfirm.setTextColor(getResources().getColor(R.color.pop_button_red_text_color));
        llBg.setBackgroundResource(R.drawable.pop_bg_corner);

        tvCancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mPop.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears the room info, disconnects, then closes the popup, which also restores
                // the window alpha.
                mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
                mRefService.mEboxJNIBinder.Disconnect();
                mPop.dismiss();
            }
        });

        return view;
    }

    //显示截图对话框
    @SuppressLint("InflateParams")
    public View getSnapshotView(Bitmap bitmap)
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.snapshot_view, null);

        ImageView snapshot = (ImageView) view.findViewById(R.id.imageView_snapshot);
        ImageView delete = (ImageView) view.findViewById(R.id.imageView_delete);
        ImageView share = (ImageView) view.findViewById(R.id.imageView_share);

        //设置截屏bitmap到界面
        snapshot.setImageBitmap(bitmap);
        // Consumes every touch on the preview so it does not reach views beneath.
        snapshot.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        delete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Deletes the file named msFileName from the snapshot folder and clears the flag,
                // so back presses stop being intercepted.
                FileHelper.deleteBitmapFile(msFileName, Environment.getExternalStorageDirectory().getPath() + "/CastController/snapshot/");
                mbShowSnapshot = false;
            }
        });
        share.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FileHelper.shareShotsnap(mActivity, Environment.getExternalStorageDirectory().getPath() + "/CastController/snapshot/",
                        msFileName);
            }
        });

        return view;
    }

    /**
     * true tells the caller the back press was consumed.
     */
    public boolean onBackPressed()
    {
        //显示截图界面时拦截返回键
        if(mbShowSnapshot){
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        doOrientation();
    }

    /**
     * Subclass hook; this screen locks to sensor portrait on every resume.
     */
    protected void doOrientation(){
        setOrientationLandscape(false);
    }

    protected void setOrientationLandscape(boolean land) {
        if (land) {
            setOrientationSensorLandScape();
        } else {
            setOrientationSensorPortrait();
        }
    }

    /**
     * true gives the start text and false the stop text; the sender click depends on comparing
     * against the true value.
     */
    protected String getNoticeTextString(boolean isStart){
        return getResources().getString(isStart? R.string.sender_local_screen : R.string.stop_local_screen);
    }

    protected LoginAboutFragment getLoginAboutFragment(){
        return new LoginAboutFragment();
    }

    /**
     * Called with true alongside the start text and with false alongside the stop text, so the
     * image and label stay paired.
     */
    protected int getSenderImage(boolean isConnected){
        return isConnected ?  R.drawable.btn_connect_sender_bg : R.drawable.btn_disconnect_sender_bg;
    }

    /**
     * Factory hooks for subclasses, used only when no fragment with the matching tag exists yet.
     */
    protected ShowFileImageFragment getShowFileImageFragment(){
        return new ShowFileImageFragment();
    }
}
