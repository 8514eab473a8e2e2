/*
 * Plays a local video file as a looping preview inside a TextureView and animates the fragment
 * away when it leaves. When the texture reports it is available, a background thread waits for it,
 * the handler wraps it in a Surface, and a second thread builds and prepares a MediaPlayer. That
 * thread posts the player back, and it is kept only if the same Surface is still current. Hiding
 * pauses the player and showing resumes it, while destroying the texture releases it. onStart and
 * onStop switch the service's screen audio off and back on around the preview.
 */
package belrenor.ux.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.ux.AnimationHelper;
import belrenor.ux.form.BaseFragment;

/**
 * video view preview
 */
public class VideoPreViewFragment extends BaseFragment implements TextureView.SurfaceTextureListener {

	/**
	 * Assigned only from the handler after a successful prepare whose Surface is still current;
	 * null before that and after the texture is destroyed, so every use checks for null.
	 */
	private MediaPlayer mMediaPlayer;
	private TextureView mVideoView;
	private NetworkService mRefService;
	private String msPath;

	private boolean isStorage = false;
	private SurfaceTexture mSurfaceTexture = null;
	/**
	 * Wraps mSurfaceTexture; cleared on texture destruction so a player still preparing sees a
	 * mismatch and releases itself.
	 */
	private Surface surface;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the Surface creation and the
	 * hand-over of the prepared player both run there.
	 */
	private Handler mHandler = new Handler();
	private FrameLayout mFlShowView;
	private View mTargetView;
	private Bitmap mFirstFrameBitmap;

	private ControllerFragment.DoBack mDoBack;
	public VideoPreViewFragment(Activity activity, String path){
		super();
		msPath = path;
	}
	
	public void setDoBack(ControllerFragment.DoBack doback){
		mDoBack = doback;
	}

	public void setFirstFrameBitmap(Bitmap bitmap){
		mFirstFrameBitmap = bitmap;
	}
	
	public void setStorageStatus(boolean status){
		isStorage = status;
	}
	
	public void setAnimalTarget(View view) {
		mTargetView = view;
	}
	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.video_preview, mContainer, false);
		mFlShowView = (FrameLayout) mView.findViewById(R.id.frameLayout_show);
		mVideoView = (TextureView) mView.findViewById(R.id.textureView_play);
	}

	@SuppressLint("NewApi") 
	@Override
	public void setupUiHandlers() {
	}

	@Override
	public void setupUiEvents() {
		mVideoView.setSurfaceTextureListener(this);
	}

	@Override
	public void setupStrings() {
	}

	@Override
	public void restoreUi() {
	}

	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService)service;
	}

	@Override
	public void onServiceDisconnecting() {
	}

    @Override
    public void onStart() {
        super.onStart();
        // The service may not be connected yet, in which case audio is left as it is; onStop turns
        // it back on.
        if(mRefService != null){
        	mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCsetAudioEnable(false);
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			if(mMediaPlayer != null && mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
		}else{
			// Resumes whatever player exists; before preparation finishes mMediaPlayer is still
			// null, so nothing happens.
			if(mMediaPlayer != null)
				mMediaPlayer.start();
		}
	}
	
    @Override
    public void onStop() {
        super.onStop();
        if(mRefService != null){
        	mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCsetAudioEnable(true);
        }
    }
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		// mSurfaceTexture is set just before this, so the wait loop in PrepareRunable normally
		// ends on its first check.
		new Thread(new PrepareRunable()).start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Cleared before releasing so that a PlayerVideo thread finishing later fails its surface
		// == target test and releases its own player.
		this.surface = null;
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private class PrepareRunable implements Runnable {
		@Override
		public void run() {
			int num = 0;
			// wait up to about one second for the surface texture
			while (mSurfaceTexture == null) {
				if (++num > 50)
					return;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mSurfaceTexture != null) {
				mHandler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// Created on the handler's thread, then playback setup moves to a new
						// thread because prepare() blocks.
						surface = new Surface(mSurfaceTexture);
						new PlayerVideo().start();
					}
				});
			}
		}
	}


	private class PlayerVideo extends Thread {
		@Override
		public void run() {
			MediaPlayer player = null;
			try {
				// Captured at start so the hand-over can tell whether the texture was replaced or
				// destroyed while preparing.
				final Surface target = surface;
				File file=new File(msPath);
				// A missing file creates no player, so nothing plays. Setup exceptions are printed
				// and the player is released.
				if(file.exists()){
					player = new MediaPlayer();
					player.setDataSource(file.getAbsolutePath());
					player.setSurface(target);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						
						@Override
						public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							if(width == 0 || height == 0)
								return;
							Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
							DisplayMetrics mDisplayMetrics = new DisplayMetrics();
							mDisplay.getRealMetrics(mDisplayMetrics);
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
							// fit the view to the video's aspect ratio
							if(width > height){
								if(width*1.0f / height > (float) mVideoView.getWidth() / mVideoView.getHeight()){
									lp.height = mVideoView.getWidth() * height / width;
								}else{
									lp.width = mVideoView.getHeight() * width / height;
								}
							}else{
								// Portrait video mirrors this: if it is taller than the view, the
								// width shrinks to height*width/height, otherwise the height
								// shrinks.
								if(height*1.0f / width > (float) mVideoView.getHeight() / mVideoView.getWidth()){
									lp.width = mVideoView.getHeight() * width / height;
								}else{
									lp.height = mVideoView.getWidth() * height / width;
								}
							}
							mVideoView.setLayoutParams(lp);
							Log.v("ccc", "onVideoSizeChanged videoRate:" + width + "," + height
									+ ", mVideoView-lp:" + lp.width + "," + lp.height + ", mVideoView:" + mVideoView.getWidth()  + "," + mVideoView.getHeight());
						}
					});
					
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Starts playback and loops it indefinitely once the player reports it
							// is prepared.
							mp.start();
							mp.setLooping(true);
						}
					});
					
					// Synchronous prepare blocks this worker thread until the file is ready.
					player.prepare();
					final MediaPlayer prepared = player;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Kept only if the texture still exists and is the one this player was
							// bound to; otherwise the player is released at once.
							if(surface != null && surface == target){
								mMediaPlayer = prepared;
							}else{
								prepared.release();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A player created before the failure is released; a failure before creation
				// leaves nothing to free.
				if(player != null)
					player.release();
			}
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		ObjectAnimator animation = null;
		// Exit only: the enter transition gets no animator.
		if (!enter) {
			// For stored videos the view flies toward mTargetView using the given first frame, or
			// a frame extracted from msPath when none was set.
			if (isStorage)
				AnimationHelper.flyAnimation(mActivity,getView(),mTargetView,(mFirstFrameBitmap == null) ? AnimationHelper.getVideoFrame(msPath) : mFirstFrameBitmap);
			if(mDoBack != null){
				// Runs on every exit, whichever animation is used.
				mDoBack.dothing();
			}
			// The fly animation replaces the transition, so no animator is returned; otherwise the
			// view slides out along XFraction from 0 to 1 over 200 ms.
			if (isStorage)
				animation = null;
			else {
				animation = ObjectAnimator.ofFloat(getView(), "XFraction", 0.f, 1.f);
				animation.setDuration(200);
			}
		}
		return animation;
	}
}
