/*
 * A fragment that drives the cast, record and snapshot controls. It inflates the
 * controller_buttons layout and wires a RoundMenuView, a volume SeekBar and the video-control
 * icons. It republishes user actions as three SignalSlot signals: clicks as sigClickEvent, volume
 * changes as sigSeekbarEvent, and round-menu touches as sigMenuEvent. Recording state lives in
 * isRecord plus a chronometer and a breathing animation, toggled by startRecord and stopRecord.
 * The view setters dereference fields assigned in setupViewGroup, so that must run before
 * setupUiEvents, reset or any setter. setSenderStartBg also needs the NetworkService handed over
 * in onServiceConnected.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.RoundMenuView;
import belrenor.ux.form.BaseFragment;

public class ControllerButtons extends BaseFragment {

    /**
     * Emits the clicked View for every target registered with mListener in setupUiEvents: mute,
     * full screen, more, the record bar and the snapshot container.
     */
    public SignalSlot.Signal sigClickEvent = new SignalSlot.Signal(View.class);
    /**
     * Emits every SeekBar progress change, whether it comes from the user's drag or from
     * setVolumeValue.
     */
    public SignalSlot.Signal sigSeekbarEvent = new SignalSlot.Signal(Integer.class);
    /**
     * Re-emits the RoundMenuView touch arguments unchanged, in the order id, connect state,
     * recording state.
     */
    public SignalSlot.Signal sigMenuEvent = new SignalSlot.Signal(Integer.class, Boolean.class, Boolean.class);
    private SeekBar mSeekBar;
    private ImageView mIvFullScreen, mIvMute, mIvControlMore;
    private RoundMenuView mRoundMenuView;
    /**
     * Last progress reported by the SeekBar listener.
     */
    private int mProgress;
    private LinearLayout mLlRecord;
    private Chronometer mCmRecordTime;
    private LinearLayout mLlContainer;
    private Animation mBreathingAnimation;
    /**
     * Guards startRecord so that a second call while recording does not restart the chronometer or
     * the animation.
     */
    public boolean isRecord = false;

    private TextView mSnapshotTv;
    private TextView mToggleTv;
    private TextView mCastTv;
    private TextView mRecordTv;
    private TextView mMomentsTv;
    protected NetworkService mRefService;

    /**
     * Shared by all click targets; each click is forwarded to onMyClick and so to sigClickEvent.
     */
    protected OnMultiClickListener.OnClick mListener = new OnMultiClickListener.OnClick() {

        @Override
        public void onMultiClick(View v) {
            ControllerButtons.this.onMyClick(v);
        }
    };

    /**
     * Restores the idle look: the menu is reset, the label goes back to cast, and recording UI is
     * torn down through stopRecord.
     */
    public void reset()
    {
        mRoundMenuView.reset();
        if(mCastTv != null)
            mCastTv.setText(R.string.cast);
        stopRecord();
    }

    public View getRootView() {
        return  mView;
    }
    /**
     * Acts only when the service reports screen capture enabled, and requires mRefService set by
     * onServiceConnected.
     */
    public void setSenderStartBg() {
        if (mRefService.getScreenCaptureEnable()) {
            mRoundMenuView.setSenderBg(true);
            if(mCastTv != null)
                mCastTv.setText(mRoundMenuView.getConnectStatus()?R.string.stop:R.string.cast);
        }
    }

    /**
     * 设置投屏是否已经开始的状态
     *
     * @param needSwitch true为已经开始投屏 false为没有开始
     */
    public void setSenderBg(boolean needSwitch) {
        mRoundMenuView.setSenderBg(needSwitch);
        if(mCastTv != null)
            mCastTv.setText(mRoundMenuView.getConnectStatus()?R.string.stop:R.string.cast);
    }

    /**
     * 设置录像是否已经开始的状态
     *
     * @param needSwitch true为已经开始录像 false为没有开始
     */
    public void setRecordingBg(boolean needSwitch) {
        mRoundMenuView.setRecordingBg(needSwitch);
        // The record label is hidden while the menu reports recording and shown otherwise.
        if(mRecordTv != null)
            mRecordTv.setVisibility(mRoundMenuView.getRecordStatus() == true ? View.GONE:View.VISIBLE);
    }

    @Override
    public void setupViewGroup()
    {
        // Inflated against mContainer for layout params but not attached (false), leaving
        // attachment to the fragment machinery.
        mView = mFlater.inflate(R.layout.controller_buttons, mContainer, false);

        mLlRecord = (LinearLayout) mView.findViewById(R.id.linearLayout_record_bg);
        mLlContainer = (LinearLayout) mView.findViewById(R.id.linearLayout_snapshot);

        mToggleTv = (TextView)mView.findViewById(R.id.toggle_text);
        mCastTv = (TextView)mView.findViewById(R.id.cast_text);
        mRecordTv = (TextView)mView.findViewById(R.id.record_text);
        mSnapshotTv = (TextView)mView.findViewById(R.id.snapshot_text);
        mMomentsTv = (TextView)mView.findViewById(R.id.moments_text);

        mCmRecordTime = (Chronometer) mView.findViewById(R.id.chronometer_record_time);
        mRoundMenuView = (RoundMenuView) mView.findViewById(R.id.round_menu_view);

        // The string matches slotRoundMenuTouched below; keep the two in step if either is
        // renamed.
        mRoundMenuView.sigMenuEvent.connect(this, "slotRoundMenuTouched");
        mBreathingAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.breathing_alpha);

        // Subclasses can override getVideoControlView to look the video controls up in another
        // view; by default they come from mView.
        initVideoControl(getVideoControlView());

        // The timer stays hidden until startRecord shows it.
        mCmRecordTime.setVisibility(View.GONE);
    }

    protected View getVideoControlView()
    {
        return mView;
    }

    private void initVideoControl(View view)
    {
        mIvMute = (ImageView) view.findViewById(R.id.imageView_mute);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mIvControlMore = (ImageView) view.findViewById(R.id.imageView_controller_more);
        mIvFullScreen = (ImageView) view.findViewById(R.id.imageView_full_screen);
    }

    /**
     * A disabled SeekBar is also faded to 0.1 alpha so it reads as inactive.
     */
    public void setVideoControlStatus(boolean isEnable) {
        mIvMute.setEnabled(isEnable);
        mSeekBar.setEnabled(isEnable);
        mSeekBar.setAlpha(isEnable ? 1.0f : 0.1f);
        mIvControlMore.setEnabled(isEnable);
        mIvFullScreen.setEnabled(isEnable);
    }

    @Override
    public void setupUiHandlers()
    {
        // The snapshot container starts hidden; setShadowVisible shows it later.
        mLlContainer.setVisibility(View.GONE);
    }

    @Override
    public void setupUiEvents()
    {
        mIvMute.setOnClickListener(mListener);
        mIvFullScreen.setOnClickListener(mListener);
        mIvControlMore.setOnClickListener(mListener);
        mLlRecord.setOnClickListener(mListener);
        mLlContainer.setOnClickListener(mListener);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Fires for programmatic setProgress calls too, so setVolumeValue echoes the new
                // value out through sigSeekbarEvent.
                mProgress = progress;
                sigSeekbarEvent.emit(mProgress);
            }
        });

        if (mFractionTranslateLayout != null)
            mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener() {

                @Override
                public void onSlidingBack()
                {
                }
            });

        // On press, button id 0..4 maps to the cast, moments, record, snapshot or toggle label,
        // and any other id changes nothing. On release, all five labels return to the normal
        // colour whatever the id was.
        mRoundMenuView.setCallback(new RoundMenuView.Callback() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void doback(int id, boolean isPress) {
                if(isPress) {
                    TextView textview = null;
                    switch (id){
                        case 0:
                            textview = mCastTv;
                            break;
                        case 1:
                            textview = mMomentsTv;
                            break;
                        case 2:
                            textview = mRecordTv;
                            break;
                        case 3:
                            textview = mSnapshotTv;
                            break;
                        case 4:
                            textview = mToggleTv;
                            break;
                    }
                    if(textview != null)
                        textview.setTextColor(getResources().getColor(R.color.circle_button_text_pressed_color));
                }else{
                    mToggleTv.setTextColor(getResources().getColor(R.color.circle_button_text_color));
                    mRecordTv.setTextColor(getResources().getColor(R.color.circle_button_text_color));
                    mMomentsTv.setTextColor(getResources().getColor(R.color.circle_button_text_color));
                    mCastTv.setTextColor(getResources().getColor(R.color.circle_button_text_color));
                    mSnapshotTv.setTextColor(getResources().getColor(R.color.circle_button_text_color));
                }
            }
        });
    }

    @Override
    public void setupStrings()
    {

    }

    @Override
    public void restoreUi()
    {

    }

    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService)service;
    }

    @Override
    public void onServiceDisconnecting() {
        // After this, setSenderStartBg must not be called until the next onServiceConnected.
        if(mRefService != null)
            mRefService = null;
    }

    public void slotRoundMenuTouched(Integer id, Boolean isConnect, Boolean isRecording)
    {
        sigMenuEvent.emit(id, isConnect, isRecording);
    }

    private void onMyClick(View view)
    {
        sigClickEvent.emit(view);
    }

    public void setShadowVisible(boolean isvisible) {
        if (isvisible) {
            mLlContainer.setVisibility(View.VISIBLE);
        } else {
            mLlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 开始录像时调的，更新UI
     *
     * @param recordingTime 当前录像用时（秒）
     */
    public void startRecord(long recordingTime) {
        // Base is set back by the elapsed seconds so the timer continues from that point. For
        // example, recordingTime 65 puts the base 65000 ms before now, and the display starts at
        // 01:05.
        if (!isRecord) {
            mLlRecord.setVisibility(View.VISIBLE);
            mLlRecord.setSelected(true);
            mLlRecord.startAnimation(mBreathingAnimation);

            mCmRecordTime.setVisibility(View.VISIBLE);
            mCmRecordTime.setBase(SystemClock.elapsedRealtime() - recordingTime * 1000);
            mCmRecordTime.start();

            mRoundMenuView.setRecordingFlag(true);
            isRecord = true;
            if(mRecordTv != null)
                mRecordTv.setVisibility(View.GONE);
        }
    }

    /**
     * 结束录像时调的，更新UI
     */
    public void stopRecord() {

        // Runs regardless of isRecord, so reset can call it even when nothing is recording.
        mLlRecord.setVisibility(View.GONE);
        mLlRecord.clearAnimation();
        mCmRecordTime.stop();
        mLlRecord.setSelected(false);
        mCmRecordTime.setVisibility(View.GONE);

        mRoundMenuView.setRecordingFlag(false);
        // Clears both the recording flag and the recording status on the menu, whereas startRecord
        // sets only the flag.
        mRoundMenuView.setRecordingStatus(false);
        isRecord = false;

        if(mRecordTv != null)
            mRecordTv.setVisibility(View.VISIBLE);
    }


    /**
     * 设置音量大小
     */
    public void setVolumeValue(int progress) {
        Log.d("ControllerButtons", "setVolumeValue value:" + progress);
        // If the value changes, this triggers onProgressChanged and therefore a sigSeekbarEvent
        // emission.
        mSeekBar.setProgress(progress);
    }


    public void setVolumeDecreaseEnable(boolean vol) {
    }

    public void setVolumeIncreaseEnable(boolean vol) {
    }

    /**
     * 处理静音按钮Tag
     */
    public int getMuteTag() {
        // The tag holds the last resource id given to setMuteSrcAndTag, and reads as 0 if none was
        // ever set.
        return (mIvMute.getTag() == null ? 0 : (Integer) mIvMute.getTag());
    }

    /**
     * 处理静音按钮Tag
     */
    public void setMuteSrcAndTag(int resId) {
        mIvMute.setImageResource(resId);
        mIvMute.setTag(resId);
    }

    /**
     * 设置控制栏底部进度条
     */
    public void setSeekBarResource(int resId){
        // The old bounds are copied onto the new drawable so it draws at the current size without
        // waiting for another layout pass.
        Drawable drawable = getResources().getDrawable(resId);
        Rect rect = mSeekBar.getProgressDrawable().getBounds();
        mSeekBar.setProgressDrawable(drawable);
        mSeekBar.getProgressDrawable().setBounds(rect);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Orientation is reapplied whenever the fragment becomes visible again, as well as on
        // resume.
        if (!hidden) {
            doOrientation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doOrientation();
    }

    /**
     * Defaults to portrait; subclasses override this to choose landscape.
     */
    protected void doOrientation() {
        setOrientationLandscape(false);
    }

    protected void setOrientationLandscape(boolean landscape) {
        if (landscape) {
            setOrientationSensorLandScape();
        } else {
            setOrientationSensorPortrait();
        }
    }
}
