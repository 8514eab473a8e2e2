/*
 * Runs a short screen-video recording screen whose ring progress bar drives the whole recording.
 * The bar's start callback creates the video folder and starts recording through the service's
 * native binder. Its stop callback stops recording, then either discards a clip shorter than 500
 * ms or switches to the result bar and emits sigRecordComplete with the file path. The result bar
 * offers share, re-record and delete, all acting on msPath. The back button and the sliding-back
 * gesture pop one or two back-stack entries depending on which bar is showing. mChildTouchDown is
 * shared between the button touch listener and the sliding-back listener.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.FileHelper;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.RingProgressBar;
import belrenor.ux.form.BaseFragment;

/**
 * Builds on BaseFragment's mView, mFlater, mContainer, mActivity and mFractionTranslateLayout;
 * onCreateView returns the view built in setupViewGroup, so that hook must have run first.
 */
public class ShortVideoRecordFragment extends BaseFragment
{
    private RelativeLayout mRlRecord;
    private RelativeLayout mRlResult;
    private RelativeLayout mRlShare;
    private RelativeLayout mRlReRecord;
    private RelativeLayout mRlDelete;
    private ImageView mIvBack;
    private TextView mTvTip;
    private RingProgressBar mProgressBar;

    /**
     * Path of the last kept recording, assigned only in stopProgress; share, delete and re-record
     * all operate on it.
     */
    private String msPath;
    /**
     * Set only when the native start call succeeds, and used to measure clip length on stop.
     */
    private long mlStartRecordTime;
    /**
     * True only between a successful native start and the next stopProgress; while true, back
     * navigation is ignored.
     */
    private boolean mbIsRecordRunning = false;

    private NetworkService mRefService;
    long[] mHits = new long[2];

    /**
     * Emitted before this fragment pops itself through the back button or the sliding-back
     * gesture.
     */
    public SignalSlot.Signal sigPopBack = new SignalSlot.Signal();
    /**
     * Carries the saved video's path as its single String argument.
     */
    public SignalSlot.Signal sigRecordComplete = new SignalSlot.Signal(String.class);

    public ShortVideoRecordFragment(Activity activity)
    {
    }

    @Override
    public void setupViewGroup()
    {
        // attachToRoot is false, so the view is not added to mContainer here; onCreateView hands
        // it to the framework.
        mView = mFlater.inflate(R.layout.video_record, mContainer, false);

        mRlRecord = (RelativeLayout) mView.findViewById(R.id.relativeLayout_record);
        mRlResult = (RelativeLayout) mView.findViewById(R.id.relativeLayout_result);
        mRlShare = (RelativeLayout) mView.findViewById(R.id.relativeLayout_share);
        mRlReRecord = (RelativeLayout) mView.findViewById(R.id.relativeLayout_re_record);
        mRlDelete = (RelativeLayout) mView.findViewById(R.id.relativeLayout_delete);
        mIvBack = (ImageView) mView.findViewById(R.id.imageView_back);
        mTvTip = (TextView) mView.findViewById(R.id.textView_tip);
        mProgressBar = (RingProgressBar) mView.findViewById(R.id.ringProgressBar_video);

        // These listeners let the sliding-back handler tell a swipe that began on a result button
        // from a real back swipe.
        mRlShare.setOnTouchListener(mOnTouchListener);
        mRlReRecord.setOnTouchListener(mOnTouchListener);
        mRlDelete.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void setupUiHandlers()
    {
        // 10 * 1000 gives 10,000 ms, the time the ring takes to fill.
        mProgressBar.setDurationTime(10 * 1000);
        mIvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (!mbIsRecordRunning)
                {
                    sigPopBack.emit();
                    VideoPreViewFragment fragment = (VideoPreViewFragment) getFragmentManager().findFragmentByTag("VideoPreView");
                    if (fragment != null)
                    {
                        fragment.setStorageStatus(true);
                    }

                    // The first pop removes this screen; when the result bar is showing (record
                    // bar GONE), a second pop removes one more back-stack entry.
                    getFragmentManager().popBackStack();

                    if (mRlRecord.getVisibility() == View.GONE)
                    {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        mRlDelete.setOnClickListener(new OnMultiClickListener.OnClick()
        {
            @Override
            public void onMultiClick(View v)
            {
                // Removes the file, confirms with a toast, resets to the record bar, then pops one
                // entry.
                FileHelper.deleteFile(msPath);
                mRefService.showToast(R.string.delete_complete);
                showRecordBar(true);
                getFragmentManager().popBackStack();
            }
        });

        mRlReRecord.setOnClickListener(new OnMultiClickListener.OnClick()
        {
            @Override
            public void onMultiClick(View v)
            {
                // Same as delete but without the toast; the record bar is restored before the file
                // is removed and the entry popped.
                showRecordBar(true);
                FileHelper.deleteFile(msPath);
                getFragmentManager().popBackStack();
            }
        });

        mRlShare.setOnClickListener(new OnMultiClickListener.OnClick()
        {
            @Override
            public void onMultiClick(View v)
            {
                shareFile();
            }
        });
    }

    @Override
    public void setupUiEvents()
    {
        mProgressBar.setStatusListener(new RingProgressBar.StatusListener()
        {
            @Override
            public void startProgress()
            {
                // getResources needs the fragment to be attached, so each callback checks isAdded
                // first.
                if (isAdded())
                {
                    mTvTip.setText(getResources().getString(R.string.x_seconds, 0));

                    mTvTip.setTextColor(getResources().getColor(R.color.video_record_prompt_pressed_text_color));

                    String storageDir = Environment.getExternalStorageDirectory().getPath();
                    String FILEPATH = storageDir + "/CastController/video/";
                    File f = new File(FILEPATH);
                    if (!f.exists())
                    {
                        // mkdirs also creates any missing parent folders.
                        f.mkdirs();
                    }
                    // A return of 0 means the start succeeded; only then are the start time and
                    // running flag set, so a failed start leaves the flag false and stopProgress
                    // skips saving.
                    if (mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCStartRecord() == 0)
                    {
                        mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestFullFrame();
                        mlStartRecordTime = System.currentTimeMillis();
                        mbIsRecordRunning = true;
                    }
                    else
                    {
                        mRefService.showToast(R.string.initialization_failed);
                    }
                }
            }

            @Override
            public void progressSecondsGone(int seconds)
            {
                if (isAdded())
                {
                    mTvTip.setText(getResources().getString(R.string.x_seconds, seconds));
                }
            }

            @Override
            public void stopProgress(boolean timeOut)
            {
                if (isAdded())
                {
                    mTvTip.setText(R.string.press_to_record);

                    mTvTip.setTextColor(getResources().getColor(R.color.video_record_prompt_normal_text_color));

                    // Stop is sent even after a failed start; the saved-file handling below runs
                    // only when the flag shows a start succeeded.
                    mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCStopRecord();

                    if (mbIsRecordRunning)
                    {
                        mbIsRecordRunning = false;
                        String storageDir = Environment.getExternalStorageDirectory().getPath();
                        String FILEPATH = storageDir + "/CastController/video/";
                        // The kept path is the first entry FileHelper returns for the video
                        // folder.
                        msPath = FileHelper.getAllVideoPathsByFolder(FILEPATH).get(0);

                        // Example: start at 1,000 ms and stop at 1,400 ms gives 400 < 500, so the
                        // short clip is deleted and only a toast is shown.
                        if (System.currentTimeMillis() - mlStartRecordTime < 500)
                        {
                            if (isAdded())
                                mRefService.showToast(R.string.record_too_short_to_play);
                            File file = new File(msPath);
                            if (file.exists())
                            {
                                file.delete();
                            }
                        }
                        else
                        {
                            if (isAdded())
                            {
                                showRecordBar(false);
                            }
                            // The path is emitted even if the fragment has detached; only the bar
                            // switch needs it to be attached.
                            sigRecordComplete.emit(msPath);
                        }
                    }
                }
            }
        });

        if (mFractionTranslateLayout != null)
        {
            // The horizontal listener is set only on non-tablet layouts, but the sliding-back
            // listener below is installed in both cases.
            if (!mActivity.getResources().getBoolean(R.bool.isTablet))
            {
                mFractionTranslateLayout.setHorizontalListener();
            }

            mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener()
            {
                @Override
                public void onSlidingBack()
                {
                    if (!mbIsRecordRunning)
                    {
                        // A touch that went down on a result button consumes the flag here, so
                        // that gesture does not navigate back.
                        if (mChildTouchDown)
                        {
                            mChildTouchDown = false;
                        }
                        else
                        {
                            sigPopBack.emit();
                            VideoPreViewFragment fragment = (VideoPreViewFragment) getFragmentManager().findFragmentByTag("VideoPreView");
                            if (fragment != null)
                            {
                                fragment.setStorageStatus(true);
                            }

                            getFragmentManager().popBackStack();

                            if (mRlRecord.getVisibility() == View.GONE)
                            {
                                getFragmentManager().popBackStack();
                            }
                        }
                    }
                }
            });
        }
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
    public void onServiceConnected(Service service)
    {
        mRefService = (NetworkService) service;
    }

    @Override
    public void onServiceDisconnecting()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return mView;
    }

    /**
     * Returns true only when the result bar was showing and one entry was popped; with the record
     * bar visible it pops nothing and returns false, though the preview's storage status is set
     * either way.
     */
    public boolean popShowShortVideo()
    {
        boolean result = false;

        VideoPreViewFragment fragment = (VideoPreViewFragment) getFragmentManager().findFragmentByTag("VideoPreView");
        if (fragment != null)
        {
            fragment.setStorageStatus(true);
        }

        if (mRlRecord.getVisibility() == View.GONE)
        {
            getFragmentManager().popBackStack();
            result = true;
        }
        return result;
    }

    /**
     * Keeps exactly one of the record and result bars visible; true shows the record bar.
     */
    public void showRecordBar(boolean isShowRecord)
    {
        if (isShowRecord)
        {
            mRlRecord.setVisibility(View.VISIBLE);
            mRlResult.setVisibility(View.GONE);
        }
        else
        {
            mRlRecord.setVisibility(View.GONE);
            mRlResult.setVisibility(View.VISIBLE);
        }
    }

    private void shareFile()
    {
        File file = new File(msPath);
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("video/*");

        try
        {
            // Any exception from launching the chooser is turned into a no_way_to_share toast.
            mActivity.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
        }
        catch (Exception e)
        {
            mRefService.showToast(R.string.no_way_to_share);
        }
    }

    private boolean mChildTouchDown;
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mChildTouchDown = true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                mChildTouchDown = false;
            }
            // Returning false leaves the event unconsumed, so the buttons' click listeners still
            // fire.
            return false;
        }
    };
}
