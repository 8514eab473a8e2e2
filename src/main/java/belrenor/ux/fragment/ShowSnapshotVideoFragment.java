/*
 * Displays one captured file, either a still image or a video, inside a full-width frame whose
 * height follows the media's height-to-width ratio. onCreate decides the type from the path, the
 * setup methods inflate and wire the views, and onScreenSwitch sizes the frame for the real
 * display size, both at setup and as orientation changes. Once the TextureView's surface is
 * available, PrepareRunable runs on a background thread: it decodes the image, or grabs one video
 * frame to learn the video size and ratio. It then posts layout work to mHandler, and for video it
 * wraps the texture in a Surface and starts PlayerVideo, which builds and prepares a MediaPlayer
 * on that thread. Shared fields (mMediaPlayer, mSurfaceTexture, surface, bitmap, mfRatio, video
 * size) carry state between these threads and callbacks, and tapping the video shows or hides the
 * title and toolbar, which hide themselves again after five seconds.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.FileHelper;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.form.MainActivity;

/**-----------------------------------------------------------------------
 * 概要：ShowSnapshotVideoFragment
 *-----------------------------------------------------------------------*/
public class ShowSnapshotVideoFragment extends BaseFragment {

    /* 显示类型 */
    public final static int SHOW_TYPE_IMAGE = 0;
    /**
     * Equals 1; mnType holds one of these two values and selects the image or video branch in
     * setup, sharing and PrepareRunable.
     */
    public final static int SHOW_TYPE_VIDEO = SHOW_TYPE_IMAGE + 1;

    /* 传入显示所需参数 */
    private int mnType;			// 要显示的文件类型
    /**
     * Start from Common.s_Metric, are replaced by the real display size in onScreenSwitch, and
     * decide the frame size that PrepareRunable posts.
     */
    private int mnHeight;//应用界面可显示的高度
    private int mnWidth;//应用界面可显示的宽度

    /*定义完成的组件*/
    private FrameLayout mFlShowView;
    private ImageView  mIvReturn; // 返回
    private ImageView mIvPause;
    private ImageView mIvShow;
    private RelativeLayout mRlToolbar;
    /**
     * Posted by topAnimationIn with a 5000 ms delay so the title and toolbar hide themselves; it
     * is removed before each repost or manual hide.
     */
    private AnimationRuanable mRunable;
    /*在标题上显示文件名*/
    private TextView mTvTitle;
    /* 播放时间和总时间 */
    private TextView mTvPlayTime;
    private TextView mTvAllTime;
    /* 播放控件 */
    private TextureView mVideoView;
    private RelativeLayout mRlTitle;

    /* 视频进度条 */
    private SeekBar mSeekBar;

    /**
     * Bound to the looper of the thread that builds the fragment; background threads post layout
     * work through it, and it also carries the delayed hide and progress runnables.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays at 9/16 for images; for video PrepareRunable replaces it with frame height divided by
     * width, e.g. a 1080x1920 frame gives 1.777.
     */
    private float mfRatio = 0.5625f; //视频的高宽比：高/宽
    long[] mHits = new long[2];

    /*下面定义各种所需变量*/
    public final String KEY_PATH = "path"; // 路径
    /**
     * Saved system UI flags, put back by onScreenSwitch whenever the screen turns portrait,
     * undoing the immersive flags set for landscape.
     */
    protected int mnVisibility; // 显示隐藏状态

    /*获取传入参数*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("ccc", "ShowSnapShotVideoFragment onCreate:");
        // The path arrives under KEY_PATH; anything FileHelper does not report as an image is
        // handled as video, including files with unknown suffixes.
        if (getArguments() != null) {
            msPath = getArguments().getString(KEY_PATH);
            /*根据地址后缀，通过FileHelper工具类来判断是图片文件还是视频文件*/
            if (FileHelper.isImage(msPath)) {
                mnType = SHOW_TYPE_IMAGE;
            } else {
                mnType = SHOW_TYPE_VIDEO;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /*初始化界面*/
    @Override
    public void setupViewGroup() {
        // Inflated without attaching to the container; onCreateView later hands back this same
        // view.
        mView = mFlater.inflate(R.layout.show_snapshot_video, mContainer, false);
        mFlShowView = (FrameLayout)mView.findViewById(R.id.frameLayout_show);
        /*图片部分*/
        mIvReturn = (ImageView)mView.findViewById(R.id.imageView_return);
        mIvPause = (ImageView)mView.findViewById(R.id.imageView_puase);
        mIvShow = (ImageView)mView.findViewById(R.id.imageView_show);
        mRlToolbar = (RelativeLayout)mView.findViewById(R.id.relativeLayout_controller);
        /*视频中的信息*/
        mTvTitle = (TextView)mView.findViewById(R.id.textView_title);
        mTvPlayTime = (TextView)mView.findViewById(R.id.textView_play_time);
        mTvAllTime = (TextView)mView.findViewById(R.id.textView_all_time);
        mVideoView = (TextureView)mView.findViewById(R.id.textureView_play);
        mRlTitle = (RelativeLayout)mView.findViewById(R.id.LinearLayout_title);
        mSeekBar = (SeekBar)mView.findViewById(R.id.seekBar_video);
        /*下面是获取屏幕得宽高,分别记录宽和高*/
        mnWidth = Common.s_Metric.widthPixels;
        mnHeight = Common.s_Metric.heightPixels;
        mRunable = new AnimationRuanable();
    }

    @SuppressLint("NewApi")
    @Override
    public void setupUiHandlers() {
        /*判断文件类型*/
        if(mnType == SHOW_TYPE_VIDEO) {
            // For video the ImageView is hidden so the TextureView underneath is visible; for
            // images the ImageView stays on top of it.
            mIvShow.setVisibility(View.GONE);
        }
        /*设置可见标志为false*/
        mRlTitle.setVisibility(View.GONE);
        File file=new File(msPath);  //根据传入的路径地址
        mTvTitle.setText(file.getName());

        // getRealMetrics gives the full display size, including areas used by system bars, so the
        // frame is sized for the whole screen before any media is loaded.
        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        onScreenSwitch(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        mActivity.registerReceiver(mBroadcastReceiver,myIntentFilter);// 注册监听函数

    }

    @Override
    public void setupUiEvents() {
        mIvReturn.setOnClickListener(mlistener);
        mVideoView.setSurfaceTextureListener(mSurfaceTextureListener);
        // The empty listener makes the frame clickable, so taps on it are consumed there rather
        // than reaching the views behind it.
        mFlShowView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });

        // Captured once here and restored by onScreenSwitch when the display is portrait.
        mnVisibility = mFlShowView.getSystemUiVisibility();
        mIvPause.setOnClickListener(mlistener);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                Log.v("ccc", "onStopTrackingTouch");
                // Progress is in milliseconds because onPrepared sets the seek bar maximum to the
                // duration; onSeekComplete restarts playback, undoing the pause made when dragging
                // began.
                int process = seekBar.getProgress(); //获取当前进度
                if(mMediaPlayer!=null) {
                    mMediaPlayer.seekTo(process);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                Log.v("ccc", "onStartTrackingTouch");
                // Playback pauses while the thumb is dragged, so frame updates do not move the
                // seek bar under the finger.
                if(mMediaPlayer!=null) {
                    mMediaPlayer.pause();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.v("ccc", "onProgressChanged:"+progress);
            }
        });

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ccc", "mVideoView onClick");
                // A tap on the video shows the bars if hidden, otherwise cancels the pending
                // auto-hide and hides them.
                toolbarAnimation();
            }
        });

        /*禁用掉返回手势*/
        mFractionTranslateLayout.setOnSlidingBackListener(null);
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service service) {
    }

    @Override
    public void onServiceDisconnecting() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.v("ccc", "ShowSnapShotVideoFragment setUserVisibleHint:"+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Sensor orientation is turned back on whenever this page becomes visible; onResume and
        // onHiddenChanged do the same through doStartOrientation.
        if(getUserVisibleHint()) {
            setOrientationSensor();
        }
    }

    /*下面是各种监听函数*/
    // 点机事件处理函数
    View.OnClickListener mlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_return:
                    getFragmentManager().popBackStack();
                    break;
                case R.id.imageView_share:
                    shareFile();
                    break;
                case R.id.imageView_delete:
                    deleteBitmapFile();
                    // The file is deleted first, then the fragment tagged "Picture", if present,
                    // is told to drop this path, and only then is this screen popped.
                    ShowFileImageFragment sfi = (ShowFileImageFragment) getFragmentManager().findFragmentByTag("Picture");
                    if(sfi!=null) {
                        sfi.deleteFile2Refresh(msPath);
                    }
                    getFragmentManager().popBackStack();
                    break;
                case R.id.imageView_puase:
                    // Toggles between pause and play; the icon shows the action the next tap will
                    // take.
                    if(mMediaPlayer != null) {
                        Log.v("ccc", "onclick:"+mMediaPlayer.getCurrentPosition());
                        if(mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            mIvPause.setImageResource(R.drawable.video_start);
                            // Frame updates, which normally move the seek bar, stop while paused,
                            // so the position is written once here.
                            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        }else {
                            mMediaPlayer.start();
                            mIvPause.setImageResource(R.drawable.video_stop);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*分享图片或者视频*/
    private void shareFile(){
        File file=new File(msPath);
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if(mnType == SHOW_TYPE_IMAGE) {
            shareIntent.setType("image/*");
        }else {
            shareIntent.setType("video/*");
        }
        try{
            mActivity.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
        }catch(Exception e) {
            ((MainActivity) mActivity).getService().showToast(R.string.no_way_to_share);
        }

    }

    /*删除当前显示的文件*/
    private void deleteBitmapFile(){
        File file=new File(msPath);  //根据传入的路径地址
        // Deletion is only tried when the file exists.
        if(file.exists()){
            file.delete();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.v("ccc", "ShowSnapShotVideoFragment onHiddenChanged:"+hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            doStartOrientation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ccc", "ShowSnapShotVideoFragment onResume:");
        // Orientation is set 500 ms after resume rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doStartOrientation();
            }
        }, 500);
    }

    /**
     * Overridable hook called from onResume and onHiddenChanged; doOrientation is its counterpart
     * on teardown.
     */
    protected void doStartOrientation() {
        setOrientationSensor();
    }

    //做上边view的动画--进入
    private void topAnimationIn() {
        mRlTitle.setVisibility(View.VISIBLE);
        mRlToolbar.setVisibility(View.VISIBLE);
        // One fade-in animation is shared by both bars; when it ends, any pending hide is removed
        // before a new one is posted, so at most one auto-hide is queued.
        Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_show);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.removeCallbacks(mRunable);
                mHandler.postDelayed(mRunable, 5000);
            }
        });
        mRlTitle.startAnimation(an);
        mRlToolbar.startAnimation(an);
    }

    /**
     * 上边布局动画--退出
     */
    private void topAnimationOut() {
        // Skipped when the title is already gone, so a hidden bar is not faded out again.
        if (mRlTitle.getVisibility() != View.GONE) {
            Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_exit);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes to GONE only when the fade ends, so during the fade-out
                    // toolbarAnimation still sees the title as visible.
                    mRlTitle.setVisibility(View.GONE);
                    mRlToolbar.setVisibility(View.GONE);
                }
            });
            mRlTitle.startAnimation(an);
            mRlToolbar.startAnimation(an);
        }
    }

    /**
     * 切换播放控件动画
     */
    private void toolbarAnimation() {
        if (mRlTitle.getVisibility() == View.GONE) {
            topAnimationIn();
        } else {
            mHandler.removeCallbacks(mRunable);
            topAnimationOut();
        }
    }

    /**
     * Fires 5000 ms after the bars finish appearing, unless removed first.
     */
    private class AnimationRuanable implements Runnable {
        @Override
        public void run() {
            topAnimationOut();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built in setupViewGroup, so that must run before the view is requested.
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown switches the screen back to portrait and stops the progress runnable from
        // rescheduling itself.
        doOrientation();
        mHandler.removeCallbacks(mProgressChecker);
    }

    protected void doOrientation() {
        setOrientationSensorPortrait();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onScreenSwitch(int width, int height) {
        // The cast requires the frame's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mFlShowView.getLayoutParams();
        mnWidth = width;
        mnHeight = height;
        // Width below height means portrait: fullscreen is cleared and the saved flags restored; a
        // square display takes the landscape branch with immersive flags.
        if(width < height)
        {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlShowView.setSystemUiVisibility(mnVisibility);
            Log.v("ccc", "-----------------onScreenSwitch 是竖屏:" + width + "x" + height + "------------------");
            isHorizontalScreen = false;
        }
        else
        {
            mFlShowView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Log.v("ccc", "-----------------onScreenSwitch 是横屏:" + width + "x" + height + "------------------");
            isHorizontalScreen = true;
        }

        // In portrait the cap rarely applies: 1080x2340 gives 1080*0.5625 = 607.5, truncated to
        // 607, well below 2340.
        lp.width = width;
        // The container height follows the ratio, capped at the screen height: width 1920 at 0.5625 gives 1080.
        lp.height = Math.min((int) (lp.width * mfRatio), height);
        Log.v("ccc", "onScreenSwitch 视频播放器父类尺寸变化:" + width + "x" + height+" -> "+lp.width+"x"+lp.height);
        mFlShowView.setLayoutParams(lp);
        // After the frame, the TextureView itself is resized from the known video size.
        freshVideoView();
    }

    private String msPath; //文件路径

    /**
     * Written by the PrepareRunable thread and read in the runnable it posts to mHandler.
     */
    private Bitmap bitmap;  //位图参数，用于设置图片以及视频的缩略图获取
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @SuppressLint("UseValueOf")
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Runs for each new frame drawn; without a player the seek bar and elapsed time show
            // zero.
            int position = 0;
            if (mMediaPlayer != null) {
                position = mMediaPlayer.getCurrentPosition();
            }
            mSeekBar.setProgress(position);
            mTvPlayTime.setText(getStringTime(position));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.v("ccc", "onSurfaceTextureSizeChanged 视频播放器尺寸发生变化 "+width+"x"+height);

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.v("ccc", "onSurfaceTextureDestroyed");
            // stop is wrapped because MediaPlayer throws IllegalStateException when stopped in
            // states such as before preparation; reset and release still run, and the field is
            // nulled so other callbacks skip the player.
            surface = null;
            if(mMediaPlayer!=null) {
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.v("ccc", "onSurfaceTextureAvailable");
            // Stored before the thread starts, so PrepareRunable's wait for a texture normally
            // ends at once.
            mSurfaceTexture = surfaceTexture;
            new Thread(new PrepareRunable()).start();
            topAnimationIn();
        }
    };
    private SurfaceTexture mSurfaceTexture = null;

    /**
     * Runs on its own thread with no Looper, so MediaPlayer delivers the listener callbacks on the
     * main thread, where they may touch views.
     */
    private class PlayerVideo extends Thread {

        @Override
        public void run() {
            try{
                File file=new File(msPath);
                // When the file is missing, no player is created and nothing plays.
                if(file.exists()) {//文件是否存在
                    Log.v("ccc", "播放路径:"+file.getAbsolutePath());
                    // Assigned to the shared field before preparation, so click, seek and surface
                    // callbacks can reach it from the start.
                    mMediaPlayer  = new MediaPlayer();
                    mMediaPlayer.setDataSource(file.getAbsolutePath());
                    // surface was created in the posted runnable just before this thread was
                    // started.
                    mMediaPlayer.setSurface(surface);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            Log.v("ccc", "onVideoSizeChanged:"+width+"x"+height);
                            Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
                            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                            mDisplay.getRealMetrics(mDisplayMetrics);
                            // A new video size only resizes the TextureView; freshVideoView does
                            // nothing while the size fields are still zero.
                            freshVideoView();
                        }
                    });

                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.v("ccc", "onPrepared");
                            // Playback starts as soon as preparation ends; the duration in
                            // milliseconds becomes the seek bar maximum and the total time label.
                            mMediaPlayer.start();
                            mp.setLooping(false);
                            mnMax = mMediaPlayer.getDuration();
                            mSeekBar.setMax(mnMax);
                            // The first progress tick comes one second after playback starts.
                            mHandler.postDelayed(mProgressChecker, 1000);
                            mTvPlayTime.setText(getStringTime(0));
                            mTvAllTime.setText(getStringTime(mnMax));
                        }
                    });

                    mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            Log.v("ccc", "onSeekComplete");
                            // Any completed seek resumes playback, including one made while
                            // paused.
                            mp.start();
                        }
                    });

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.v("ccc", "onCompletion");
                            // At the end the progress runnable is stopped, the elapsed time shows
                            // the full duration, and the screen is popped.
                            mHandler.removeCallbacks(mProgressChecker);
                            mTvPlayTime.setText(getStringTime(mnMax));
                            mIvPause.setImageResource(R.drawable.video_start);
                            getFragmentManager().popBackStack();
                        }
                    });
                    // prepare blocks this worker thread until the file is ready; any exception
                    // here is only printed, so nothing plays.
                    mMediaPlayer.prepare();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private Surface surface;
    private MediaPlayer mMediaPlayer;

    /*定义一个线程准备读取图片和视频文件*/
    private class PrepareRunable implements Runnable{
        @Override
        public void run() {

            //获取到待显示的图片
            if (mnType == SHOW_TYPE_IMAGE) {
                // Images keep the default ratio; only the bitmap is produced.
                bitmap = BitmapFactory.decodeFile(msPath);
            } else {
                // currentThreadTimeMillis counts this thread's CPU time, so the logged figure is
                // not wall-clock time.
                Long time = SystemClock.currentThreadTimeMillis();
                /*使用MediaMetadataRetriever提取视频的帧画面*/
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                /*使用setDataSource()方法设定要获取缩略图的视频文件的路径。*/
                try {
                    // If the source cannot be opened or no frame is returned, the method returns
                    // early and no video is played.
                    retr.setDataSource(mActivity, Uri.fromFile(new File(msPath)));
                    /* 通过getFrameAtTime()方法获取视频中的一帧画面，返回Bitmap对象 */
                    bitmap = retr.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                Log.e("timr", "Time : " + (SystemClock.currentThreadTimeMillis() - time));
                if (bitmap == null) {

                    Log.e("ShowSnapshotVideo", "can not get the info  by the path");
                    return;
                }
                int widthb = bitmap.getWidth();
                int heightb = bitmap.getHeight();

                mVideoWidth = widthb;
                mVideoHeight = heightb;
                // The frame's size becomes the video size; a 1920x1080 frame gives 1080/1920 =
                // 0.5625.
                mfRatio = (float)heightb / (float)widthb;
                Log.v("ccc", "初始化视频源的信息:"+mVideoWidth+"x"+mVideoHeight+" rate:"+mfRatio);
            }
            if (mnType == SHOW_TYPE_VIDEO) {
                int num = 0;
                // Waits at most 50 sleeps of 20 ms, about one second, for the texture, then gives
                // up without playing.
                while (mSurfaceTexture == null) {
                    if (++num > 50)
                        return;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            /*提取完毕*/
            if (mnType == SHOW_TYPE_VIDEO) {
                if(mSurfaceTexture!=null) {
                    // Layout and Surface creation run on mHandler's thread; PlayerVideo is started
                    // only from there, after surface is set.
                    mHandler.post(new Runnable() {
                        public void run() {
                            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)mFlShowView.getLayoutParams();
                            lp.width = mnWidth;
                            /*按比例缩小*/
                            if(mnWidth>mnHeight)
                            {
                                lp.height = mnHeight;
                            }
                            else
                            {
                                lp.height = (int) (lp.width * mfRatio);
                            }
                            mFlShowView.setLayoutParams(lp);
                            // Stored in the field that PlayerVideo hands to the MediaPlayer.
                            surface = new Surface(mSurfaceTexture);
                            /*视频的播放就放到了一个新的线程中*/
                            Log.v("ccc", "开启一个线程去播放视频");
                            new PlayerVideo().start();
                        }
                    });
                }

            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)mFlShowView.getLayoutParams();
                        lp.width = mnWidth;
                        if(mnWidth>mnHeight)
                        {
                            lp.height = mnHeight;
                        }
                        else
                        {
                            lp.height = (int) (lp.width * mfRatio);
                        }
                        Log.v("ccc", "mHandler.post lp:" + lp.width + "x" + lp.height);
                        mFlShowView.setLayoutParams(lp);
                        // For images the decoded bitmap is shown after the frame is sized.
                        mIvShow.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
    //播放期间按整秒周期重复调度自身
    private final Runnable mProgressChecker = new Runnable()
    {
        public void run()
        {
            if (mMediaPlayer != null) {
                try {
                    int pos = mMediaPlayer.getCurrentPosition();
                    // The delay lines the next run up with the next whole second: at position 2350
                    // ms it waits 650 ms. The chain stops once mMediaPlayer is null.
                    mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Video duration in milliseconds, set in onPrepared and shown again on completion.
     */
    private int mnMax = 0;
    /**
     * Size of the grabbed frame; both stay zero for images and for failed frames.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set by onScreenSwitch and read by freshVideoView to pick its branch.
     */
    private boolean isHorizontalScreen;
    @SuppressWarnings("boxing")
    public static String getStringTime(int millisSecond ){
        //重新计算时间显示出来的是秒数，处理如果是小于10则补零成两位数的形式
        int allSecond = (millisSecond + 700)/ 1000;	//获取播放时间
        int minute = allSecond / 60;
        int second = allSecond % 60;		//获取秒位
        // Minutes are not wrapped into hours: 3725000 ms gives "62:05", and minutes past 99 print
        // with more digits.
        String time = (minute <= 9 ? "0" + minute : "" + minute) + ":";

        if (second <= 9) {
            time = time + "0" + second;
        } else {
            time = time + second;
        }
        return time;
    }

    private void freshVideoView() {
        // Returns without change until a video frame has supplied the size, so images never resize
        // the TextureView.
        if(mVideoWidth == 0 || mVideoHeight == 0)
        {
            return;
        }
        // The cast requires the TextureView's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        if(isHorizontalScreen)
        {
            // Landscape uses the video width: a 1920x1080 video gives 1920x1080. Portrait uses the
            // video height as width: the same video gives 1080x607.
            lp.width = mVideoWidth;
            lp.height = (int)(lp.width*mfRatio);
            Log.v("ccc", "freshVideoView 横屏 lp:"+lp.width+"x"+lp.height+" mVideoSize:"+mVideoWidth+"x"+mVideoHeight);
        }
        else
        {
            lp.width = mVideoHeight;
            lp.height = (int)(lp.width*mfRatio);
            Log.v("ccc", "freshVideoView 竖屏 lp:"+lp.width+"x"+lp.height+" mVideoSize:"+mVideoWidth+"x"+mVideoHeight);
        }
        mVideoView.setLayoutParams(lp);
    }
}
