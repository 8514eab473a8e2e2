/*
 * Tablet button bar for the controller screen. Each of the five round buttons calls
 * slotRoundMenuTouched with its menu index and two local flags, isConnectStatus and
 * isRecordingStatus. The overridden state callbacks keep those flags in step and redraw the
 * mapping and record icons to match. The owning fragment fills the public listener, popup and
 * video view fields before setupViewGroup runs. setupViewGroup must run before reset or any state
 * callback, because they use the views it finds.
 */
package belrenor.ux.fragment.pad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.http.HttpRequest;
import belrenor.ux.MorePopupWindow;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.fragment.ControllerButtons;

public class ControllerButtonsForPad extends ControllerButtons
{
    private ImageView mIvQuit;

    /**
     * Supplied by the owning fragment and shown under the more icon with the NoGallery layout; it
     * must be set before the more icon is tapped.
     */
    public MorePopupWindow mPopMore;

    private ImageView mIvMore;

    private ImageView mIvGallery;

    private ImageView mIvTips;

    /**
     * Returned as-is by getVideoControlView, so it stays null until the owner assigns it.
     */
    public View mVideoControlView;

    /**
     * Attached to the logout icon only when non-null at setupViewGroup time; assigning it later
     * has no effect.
     */
    public View.OnClickListener mLogoutListener;

    /**
     * Attached to the gallery icon without a null check, so a null value here leaves the icon with
     * no click handler.
     */
    public View.OnClickListener mGalleryListener;

    private ImageView mSwitchBtIv;
    private ImageView mSnapshotBtIv;
    private ImageView mShortVideoBtIv;
    private ImageView mRecodeBtIv;
    private ImageView mMappingBtIv;
    private TextView mRecodeTv, mMappingBtTv;

    /**
     * Mapping state that picks between the stop icon with "stop" text (true) and the mapping icon
     * with "cast" text (false); the sender callbacks flip it rather than set it.
     */
    private boolean isConnectStatus = false;
    /**
     * Recording state that picks the recording icon (true) or the idle record icon (false); passed
     * with every menu touch.
     */
    private boolean isRecordingStatus = false;

    public ImageView getIvGallery()
    {
        return mIvGallery;
    }
    private boolean drawFlag = false;

    @Override
    public void reset() {
        super.reset();
        isConnectStatus = false;
        isRecordingStatus = false;
        // Both flags were just cleared, so this always restores the mapping icon and "cast" text.
        mMappingBtIv.setImageResource(isConnectStatus ? R.drawable.button_stop_mapped_bg : R.drawable.button_mapping_bg);
        mMappingBtTv.setText(isConnectStatus ? R.string.stop : R.string.cast);
    }

    @Override
    public void setSenderStartBg() {
        super.setSenderStartBg();
        // The flag flips only when the service reports screen capture enabled; otherwise the
        // mapping button keeps its current look.
        if( mRefService.getScreenCaptureEnable() ) {
            // Example: false becomes true, so the button shows the stop icon and "stop"; a second
            // call flips it back to mapping and "cast".
            isConnectStatus = !isConnectStatus;
            mMappingBtIv.setImageResource(isConnectStatus ? R.drawable.button_stop_mapped_bg : R.drawable.button_mapping_bg);
            mMappingBtTv.setText(isConnectStatus ? R.string.stop : R.string.cast);
        }
    }

    @Override
    public void setSenderBg(boolean isStart){
        super.setSenderBg(isStart);
        // Only a start event flips the state; setSenderBg(false) leaves the flag and icon
        // untouched.
        if( isStart ) {
            isConnectStatus = !isConnectStatus;
            mMappingBtIv.setImageResource(isConnectStatus ? R.drawable.button_stop_mapped_bg : R.drawable.button_mapping_bg);
            mMappingBtTv.setText(isConnectStatus ? R.string.stop : R.string.cast);
        }
    }

    @Override
    public void setRecordingBg(boolean isStart) {
        super.setRecordingBg(isStart);
        if( isStart ) {
            // Flips rather than sets, so two start events in a row end with the idle record icon
            // again.
            isRecordingStatus = !isRecordingStatus;
            mRecodeBtIv.setImageResource(isRecordingStatus ? R.drawable.button_recoding_normal : R.drawable.button_recode_bg);
        }
    }

    @Override
    public void startRecord(long second) {
        super.startRecord(second);
        // Unlike setRecordingBg, this sets the flag directly and hides the record label while
        // recording; stopRecord undoes both.
        isRecordingStatus = true;
        mRecodeTv.setVisibility(View.GONE);
        mRecodeBtIv.setImageResource(R.drawable.button_recoding_normal);
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        isRecordingStatus = false;
        mRecodeTv.setVisibility(View.VISIBLE);
        mRecodeBtIv.setImageResource(R.drawable.button_recode_bg);
    }
    // Menu indices: 0 mapping, 1 short video, 2 record, 3 snapshot, 4 switch
    protected OnMultiClickListener.OnClick mListener = new OnMultiClickListener.OnClick() {
        @Override
        public void onMultiClick(View v) {
            // Each button passes the current flags, so the handler sees whether mapping or
            // recording is already active when deciding what the touch means.
            switch (v.getId()){
                case R.id.switch_button:
                    slotRoundMenuTouched(4, isConnectStatus, isRecordingStatus);
                    break;
                case R.id.snapshot_button:
                    slotRoundMenuTouched(3,isConnectStatus, isRecordingStatus);
                    break;
                case R.id.shortvideo_button:
                    slotRoundMenuTouched(1, isConnectStatus, isRecordingStatus);
                    break;
                case R.id.recode_button:
                    slotRoundMenuTouched(2,isConnectStatus, isRecordingStatus);
                    break;
                case R.id.mapping_button:
                    slotRoundMenuTouched(0, isConnectStatus, isRecordingStatus);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setupViewGroup()
    {
        super.setupViewGroup();

        // These lookups rely on mView from super.setupViewGroup, so they must come after that
        // call.
        mIvMore = (ImageView) mView.findViewById(R.id.imageView_more);
        mIvTips = (ImageView) mView.findViewById(R.id.imageView_system_tip);
        mIvQuit = (ImageView) mView.findViewById(R.id.imageView_logout);
        mIvGallery = (ImageView) mView.findViewById(R.id.imageView_gallery);
        mSwitchBtIv = (ImageView) mView.findViewById(R.id.switch_button);
        mSnapshotBtIv = (ImageView) mView.findViewById(R.id.snapshot_button);
        mShortVideoBtIv = (ImageView) mView.findViewById(R.id.shortvideo_button);
        mRecodeBtIv = (ImageView) mView.findViewById(R.id.recode_button);
        mRecodeTv = (TextView) mView.findViewById(R.id.recode_button_text);
        mMappingBtIv = (ImageView) mView.findViewById(R.id.mapping_button);
        mMappingBtTv = (TextView) mView.findViewById(R.id.mapping_button_text);

        if (mLogoutListener != null)
        {
            mIvQuit.setOnClickListener(mLogoutListener);
        }

        // The popup is read at click time, so mPopMore only has to be assigned before the first
        // tap.
        mIvMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopMore.show(mActivity, mIvMore, MorePopupWindow.ShowType.NoGallery);
            }
        });

        mIvGallery.setOnClickListener(mGalleryListener);
        mSwitchBtIv.setOnClickListener(mListener);
        mSnapshotBtIv.setOnClickListener(mListener);
        mShortVideoBtIv.setOnClickListener(mListener);
        mRecodeBtIv.setOnClickListener(mListener);
        mMappingBtIv.setOnClickListener(mListener);


        // Connected by the method name string, so this text must match slotNewVersionComing below.
        HttpRequest.getInstance().sigNewVersionComing.connect(this,  "slotNewVersionComing");
        // Shows the tip right away when an update was already flagged before this view existed;
        // later updates arrive through the signal.
        if (Common.s_bUpdateStatus)
        {
            mIvTips.setVisibility(View.VISIBLE);
        }
    }
    
    public void slotNewVersionComing()
    {
        mIvTips.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doOrientation()
    {
        // The pad variant always forces landscape.
        setOrientationLandscape(true);
    }

    @Override
    protected View getVideoControlView()
    {
        return mVideoControlView;
    }
}
