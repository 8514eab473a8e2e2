/*
 * Shows the remote screen's video in a TextureView held by an AbsoluteLayout, and lets the user
 * pan and pinch-zoom it while each change is mirrored to the remote side. onServiceConnected
 * attaches the service's texture view, resets gesture state and connects three service signals;
 * most methods then use mRefService without a null check, so it must come first. With control
 * enabled, TouchListener feeds a GestureDetector and a ScaleGestureDetector, whose callbacks
 * update the shared mTotalScale, mLeft, mTop, mWidth and mHeight, move the view, and call
 * zoomRemoteControl to send the visible window. Frames pushed by the remote (slotNetShowFrameSet)
 * overwrite that same state, and onCheckFrame snaps the view back to cover the container when a
 * gesture ends.
 */
package belrenor.ux.form;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.ExpandGestureDetector;
import belrenor.common.ExpandGestureDetector.OnExpandGestureListener;
import belrenor.common.LogUtils;
import belrenor.liba.FrameHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.nt.module.RemoteModuleDefines;
import belrenor.ux.NavigationBarHelper;
import belrenor.ux.RoundProgressBar;

public class FrmShowView extends FrameHelper.AbsFrame {
	/**
	 * Emitted with no arguments by ExpandGestureListener.onTap on a one-finger single tap.
	 */
	public SignalSlot.Signal sigTap = new SignalSlot.Signal();
	/**
	 * Carries the tap point scaled to 0..65535 of the view size; a tap at x=500 in a
	 * 1000-pixel-wide view sends 32767.
	 */
	public SignalSlot.Signal sigDoubleTap = new SignalSlot.Signal(int.class, int.class);

	/**
	 * Static, so shared by all instances; true from ACTION_DOWN until ACTION_UP.
	 */
	public static boolean mIsShowFramOnTouch = false;
	private AbsoluteLayout mAbsltContentView;
	private NetworkService mRefService;
	/**
	 * Current scaled size of the texture view; stays -1 until the first touch or a remote frame
	 * sets it.
	 */
	private int mWidth = -1;// 控件实际宽度
	private int mHeight = -1;// 控件实际高度
	/**
	 * Unzoomed container size, refreshed from mAbsltContentView on every touch event and also set
	 * by setFullScreen(true); all zoom and 65535-based coordinates are relative to it.
	 */
	private int mOriginalWidth;// 控件实际宽度
	private int mOriginalHeight;// 控件实际高度
	private RoundProgressBar mRoundProgressBar;
	/**
	 * Product of all zoom steps; onScale keeps it within SCALE_MIN..SCALE_MAX, and onCheckFrame
	 * lifts it back to 1 when it drops below.
	 */
	private float mTotalScale = 1.0f;// 缩放系数
	/**
	 * Offset of the texture view inside the container, zero or negative when zoomed in and
	 * clamped.
	 */
	private int mLeft;
	private int mTop;
	private static float SCALE_MAX = 4.0f;
	private static float SCALE_MIN = 0.5f;
	/**
	 * True until the first touch after initLocalGesture, which then sets the geometry unless a
	 * remote frame has already set it (mIsSynchronization).
	 */
	private boolean mOnce = true;
	private boolean mIsSynchronization = false;
	/**
	 * When false, setFullScreen leaves the layout unchanged.
	 */
	private boolean mbOpenShowView=true;
	private ObjectAnimator mRoundProgressBarAnimator;
	private ExpandGestureDetector mExpandGestureDetector = null;
	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleGestureDetector = null; // 缩放手势处理类
	private OnTouchListener mListener;
	/**
	 * False after setupViewGroup; while false, scrolling, zooming and frame checks do nothing.
	 */
	private boolean mbZoomEnable;

	public FrmShowView(Activity activity) {
		super(activity);
	}

	public void setupViewGroup() {
		mView = (ViewGroup) mFlater.inflate(R.layout.frm_show_view, null);
		mbZoomEnable=false;
	}

	public void setupUiHandlers() {
		mAbsltContentView = (AbsoluteLayout) mView.findViewById(R.id.layoutSurfaceView);
	}

	public void setupUiEvents() {

	}

	public void setupStrings() {

	}

	public void restoreUi() {

	}

	/**
	 * Connected to the service's sigSwitchSurfaceView; opening re-attaches the texture view,
	 * clears mbRtspType and applies the non-full-screen layout, while closing only empties the
	 * container.
	 */
	public void slotSwitchSurfaceView(Boolean open){
		LogUtils.d("ll1 open:"+open);
		mbOpenShowView=open;
		if (open) {
			mAbsltContentView.removeAllViews();
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mbRtspType=false;
			mAbsltContentView.addView(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView);
			// The width and height arguments are read only in the full-screen branch.
			setFullScreen(false,0,0);
		} else {
			mAbsltContentView.removeAllViews();
		}
	}

	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;

		// Adding the texture view to the AbsoluteLayout gives it the layout params that later
		// casts to AbsoluteLayout.LayoutParams expect.
		mAbsltContentView.removeAllViews();
		mAbsltContentView.addView(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView);
		// Resets scale and flags, so every connection starts unzoomed.
		initLocalGesture(service);
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigNetShowFrameSet.connect(this, "slotNetShowFrameSet");
		mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.connect(this, "slotControllerLoggedSuccess");
		mRefService.sigSwitchSurfaceView.connect(this,"slotSwitchSurfaceView");

	}

	/**
	 * Disconnects the same three signals connected in onServiceConnected; afterwards mRefService
	 * is null and the methods that dereference it must not run.
	 */
	public void onServiceDisconnecting() {
		if (null != mRefService) {
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigNetShowFrameSet.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
			mRefService.sigSwitchSurfaceView.disconnectReceiver(this);
			mRefService=null;
			mAbsltContentView.removeAllViews();
		}

	}

	public boolean isZoomEnable() {
		return mbZoomEnable;
	}

	public void setZoomEnable(boolean enable) {
		mbZoomEnable = enable;
	}

	/**
	 * mListener is created in initLocalGesture; before onServiceConnected it is still null, so
	 * enabling then installs no listener.
	 */
	public void setControlEnable(boolean bEnable) {

		if (bEnable) {
			mAbsltContentView.setOnTouchListener(mListener);
			mAbsltContentView.setLongClickable(true);
		} else {
			mAbsltContentView.setOnTouchListener(null);
			mAbsltContentView.setLongClickable(false);
		}
	}

	/**
	 * Multiplying by 1/mTotalScale brings the total back to 1; with focus (0,0) onZoom scales
	 * mLeft by that factor (mLeft -300 at scale 2.5 becomes -120), and onCheckFrame then clamps it
	 * to 0. Both steps do nothing while zoom is disabled.
	 */
	public void resetZoomInfo() {
		onZoom(1 / mTotalScale,0,0);
		onCheckFrame();
	}

	/**
	 * In full-screen mode the video aspect Common.s_VideoScale (height/width) is fitted inside
	 * width x height: with 2400x1080 and 0.5625, 2400*0.5625=1350 exceeds 1080, so the result is
	 * 1920x1080; with 1920x1080 the else branch gives 1920x1080.
	 */
	public void setFullScreen(boolean full,int width,int height) {

		LogUtils.d("ll1 setFullScreen, full:"+full+" w:"+width+" h:"+height+" mbOpenShowView:"+mbOpenShowView);
		if (mbOpenShowView) {
			if (full) {
				final float scale = Common.s_VideoScale;//notice~ 比例是 (高/宽)
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAbsltContentView
						.getLayoutParams();
				if (width * scale > height) {
					lp.width = (int) (height / scale);
					lp.height = height;

					mOriginalWidth = (int) (height / scale);
					mOriginalHeight = height;

				} else {
					lp.width = width;
					lp.height = (int) (width * scale);

					mOriginalWidth = width;
					mOriginalHeight = (int) (width * scale);
				}

				mAbsltContentView.setLayoutParams(lp);
				mActivity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// Returns the zoom to scale 1 for the new size; this takes effect only while zoom
				// is enabled.
				onZoom(1 / mTotalScale,0,0);
			} else {
				// Phones let the container fill its parent; tablets size it from the screen width
				// and keep the video aspect. The texture view keeps the current mLeft/mTop offset
				// in both cases.
				if (!Common.s_isTable) {

					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mAbsltContentView
							.getLayoutParams();
					rlp.width = LayoutParams.MATCH_PARENT;
					rlp.height = LayoutParams.MATCH_PARENT;
					mAbsltContentView.setLayoutParams(rlp);

					if(null!=mRefService.mEboxJNIBinder.mShowScreenJNIBinder) {
						AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
								.getLayoutParams();
						lp.width = AbsoluteLayout.LayoutParams.MATCH_PARENT;
						lp.height = AbsoluteLayout.LayoutParams.MATCH_PARENT;
						lp.x = mLeft;
						lp.y = mTop;
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
								.setLayoutParams(lp);
					}
				} else {
					float scale = Common.s_VideoScale;//notice~ 比例是 (高/宽)
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAbsltContentView
							.getLayoutParams();
					// Screen width minus the right frame, a 20dp margin and the navigation bar;
					// for example 2560-600-40-96=1824, giving a height of 1824*0.5625=1026.
					lp.width = Common.s_Metric.widthPixels
							- mActivity.getResources().getDimensionPixelSize(R.dimen.right_frame_layout_width)
							- Common.dip2px(mActivity, 20)
							- NavigationBarHelper.getNavigationBarViewHeight(mActivity);
					lp.height = (int) (lp.width * scale);
					mAbsltContentView.setLayoutParams(lp);

					if (null != mRefService.mEboxJNIBinder.mShowScreenJNIBinder) {
						AbsoluteLayout.LayoutParams slp = (AbsoluteLayout.LayoutParams) mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
								.getLayoutParams();
						slp.width = lp.width;
						slp.height = lp.height;
						slp.x = mLeft;
						slp.y = mTop;
						Log.v("ccc", "FrmShowView lp:" + lp.width + "," + lp.height + ", Common.s_Metric.widthPixels:" + Common.s_Metric.widthPixels + " 2:" + mActivity.getResources().getDimensionPixelSize(R.dimen.right_frame_layout_width) + ", 3:" + Common.dip2px(mActivity, 20) + " 4:" + NavigationBarHelper.getNavigationBarViewHeight(mActivity));
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(slp);
					}

				}
			}
		}
	}

	/**
	 * The argument is ignored; the method sends the int 5 as four little-endian bytes of remote
	 * control data, then resets the surface view.
	 */
	public void slotControllerLoggedSuccess(Boolean isSenderStatus) {
		Log.d("ShowScreenJNIBinder", "resetSurfaceView");

		ByteBuffer bytebuffer = ByteBuffer.allocate(4);
		bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
		bytebuffer.putInt(0x00000005);
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCSendRemoteControlData(bytebuffer.array(),bytebuffer.array().length);

		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.resetSurfaceView();
	}

	/**
	 * Layout changes must happen on the UI thread, so the work is posted there. The frame origin
	 * is in 0..65535 of the container and the scale is in millionths.
	 */
	public void slotNetShowFrameSet(final Protocol.ShowFrame frame) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutParams params = (AbsoluteLayout.LayoutParams) mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
						.getLayoutParams();
				int nFrameWidth = mAbsltContentView.getWidth();
				int nFrameHeight = mAbsltContentView.getHeight();
				// Example: a 1000x500 container, mnX0=16384 and mnScale=2000000 give x0≈250, then
				// 500 after scaling, so the view becomes 2000x1000 at x=-500.
				float x0 = (float) frame.mnX0 * nFrameWidth / 65535.0f;
				float y0 = (float) frame.mnY0 * nFrameHeight / 65535.0f;

				double fScale = frame.mnScale / 1000000.0f;
				x0 = (float) (x0 * fScale);
				y0 = (float) (y0 * fScale);

				params.width = (int) (nFrameWidth * fScale);
				params.height = (int) (nFrameHeight * fScale);
				params.x = (int) -x0;
				params.y = (int) -y0;

				// Storing the remote geometry lets local gestures continue from it, and
				// mIsSynchronization stops the first touch from resetting it.
				synchronizeLayoutParams(fScale,params.width,params.height, params.x,params.y);
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(params);

				// The offset is kept normalized to 0..1; the scale stays in raw millionths.
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceOffset = new PointF(frame.mnX0 / 65535.0f,
						frame.mnY0 / 65535.0f);
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceScale = frame.mnScale;

				if (mView.getWindowVisibility() == View.VISIBLE && mView.getVisibility() == View.VISIBLE) {
					// mnScale 2000000 shows "200 %"; the toast appears only while this view and
					// its window are visible.
					String strToast = String.format("%d %%", frame.mnScale / 10000);

					mRefService.showToast(strToast);
				}

			}

		});
	}

	private void synchronizeLayoutParams(double scale,int width,int height,int left, int top) {
		mTotalScale = (float) scale;
		mWidth = width;
		mHeight = height;
		mLeft = left;
		mTop = top;
		mIsSynchronization = true;

	}

	/**
	 * Must run before setControlEnable(true), since it creates the detectors and the touch
	 * listener and resets the zoom state.
	 */
	private void initLocalGesture(Context context) {
		mOnce = true;
		mIsSynchronization = false;
		mTotalScale = 1.0f;
		mIsShowFramOnTouch = false;
		// 创建一个自定义ProgressBar
		mRoundProgressBar = new RoundProgressBar(context);
		mRoundProgressBar.setTextColor(Color.TRANSPARENT);
		mRoundProgressBar.setCricleColor(0x80FFFFFF);// 设置圆环的颜色
		mRoundProgressBar.setCricleProgressColor(0x807482CC);// 设置圆环进度值颜色
		// 初始化手势类
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());// 处理双指缩放手势

		mListener = new TouchListener();

	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		// 拖动事件，移动图像
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mRoundProgressBarAnimator != null) {
				mRoundProgressBarAnimator.cancel();
			}
			if (mbZoomEnable) {
				// Two or more pointers mean a pinch, which the scale detector handles.
				if (e2.getPointerCount() > 1) {
					// 如果是多点触控，拖动无效
					return false;
				}
				// distanceX is the previous minus the current position, so subtracting moves the
				// view with the finger; the compound assignment truncates, e.g. -100 - 12.7 gives
				// -112.
				mLeft -= distanceX;
				mTop -= distanceY;

				LayoutParams lp = (AbsoluteLayout.LayoutParams)mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
						.getLayoutParams();
				lp.x = mLeft;
				lp.y = mTop;
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(lp);
				zoomRemoteControl(mTotalScale);
			}
			return false;
		}

		// 手势双击事件检测
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The exact comparison holds after onCheckFrame or resetZoomInfo sets the scale back
			// to 1.0f. Otherwise a double tap resets the zoom instead of sending the point.
			if (mTotalScale == 1.0f) {
				// The point is scaled against the unzoomed container, e.g. 500 of 1000 pixels
				// gives 32767.
				int x = (int) (e.getX(0) * 65535 / mOriginalWidth);
				int y = (int) (e.getY(0) * 65535 / mOriginalHeight);

				sigDoubleTap.emit(x, y);
			} else {
				FrmShowView.this.resetZoomInfo();
			}
			return true;
		}
	}

	// 手势缩放处理(三个监听：onScale缩放)
	class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Finger span at the previous scale event, so each onScale applies only the step ratio
		 * since then.
		 */
		private float mfFrontDistance;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 获取当前的距离
			float currentDistance = detector.getCurrentSpan();
			float changeScale = currentDistance / mfFrontDistance;
			// Zooming in is allowed only below the maximum and zooming out only above the minimum.
			if (mTotalScale < SCALE_MAX && changeScale > 1 || mTotalScale > SCALE_MIN && changeScale < 1) {

				// The step is cut so the total lands on the bound: at 3.5 a step of 1.2 would give
				// 4.2, so the step becomes 4/3.5≈1.143.
				if ((mTotalScale * changeScale) <= SCALE_MIN) {
					changeScale = SCALE_MIN / mTotalScale;
				}
				if ((mTotalScale * changeScale) >= SCALE_MAX) {
					changeScale = SCALE_MAX / mTotalScale;
				}
				// A step cut to exactly 1 would change nothing, so it is skipped.
				if (changeScale != 1.0f) {
					// 设置当前的缩放比例
					onZoom(changeScale,detector.getFocusX(),detector.getFocusY());
				}

			}
			// 把当前的距离赋值给原始距离
			mfFrontDistance = currentDistance;
			// The span is stored even when no zoom was applied, so the next ratio stays
			// incremental.
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// 把现在的距离作为原始的两个手指的距离
			mfFrontDistance = detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

	/**
	 * Scales around the focus point so the content under it stays put: with mLeft 0, midX 200 and
	 * factor 2, mLeft becomes -200 and content pixel 200 lands at -200+400=200.
	 */
	public void onZoom(float changeScaleFactor, float midX, float midY) {
		if (mRoundProgressBarAnimator != null) {
			mRoundProgressBarAnimator.cancel();
		}
		if (mbZoomEnable) {
			// 计算总的缩放比例
			mTotalScale *= changeScaleFactor;

			Log.d("MultiListenerCallback", "changeScaleFactor:" + changeScaleFactor);
			// 根据缩放比例，设置当前的宽度与高度
			mWidth = (int) (mOriginalWidth * mTotalScale);
			mHeight = (int) (mOriginalHeight * mTotalScale);
			// 根据缩放，设置当前的坐标
			mLeft = (int) (mLeft - (midX - mLeft) * (changeScaleFactor - 1));
			mTop = (int) (mTop - (midY - mTop) * (changeScaleFactor - 1));
			Log.d("MultiListenerCallback", "onScale mLeft:" + mLeft + ",mTop:" + mTop + ",mWidth:" + mWidth + ",mHeight:" + mHeight);
			Log.d("MultiListenerCallback", "mTotalScale:" + mTotalScale);
			LayoutParams lp = (AbsoluteLayout.LayoutParams)mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
					.getLayoutParams();
			lp.width = mWidth;
			lp.height = mHeight;
			lp.x = mLeft;
			lp.y = mTop;
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(lp);

			zoomRemoteControl(mTotalScale);
		}
	}

	/**
	 * Turns the visible window into remote coordinates, the inverse of slotNetShowFrameSet: with a
	 * 1000-pixel width, scale 2 and mLeft -500, X0=500*65535/2000≈16383, X1≈49151 and
	 * Scale=2000000.
	 */
	public void zoomRemoteControl(float scale) {
		RemoteModuleDefines.tagRemoteScreenTransform showFrame = new RemoteModuleDefines.tagRemoteScreenTransform();
		showFrame.MethodName = "RemoteScreenTransform";

		showFrame.X0 = (int) ((0 - mLeft) * 65535 / (mOriginalWidth * scale));
		showFrame.Y0 = (int) ((0 - mTop) * 65535 / (mOriginalHeight * scale));
		showFrame.X1 = (int) ((mOriginalWidth - mLeft) * 65535 / (mOriginalWidth * scale));
		showFrame.Y1 = (int) ((mOriginalHeight - mTop) * 65535 / (mOriginalHeight * scale));
		showFrame.Scale = (int) (scale * 1000000);

		// When disconnected nothing is sent or stored, though the values are still computed.
		if (null!=mRefService) {
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteScreenTransform(showFrame);
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceOffset = new PointF(showFrame.X0 / 65535.0f,
					showFrame.Y0 / 65535.0f);
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceScale = showFrame.Scale;
		}
	}

	/**
	 * Runs on finger-up and after resetZoomInfo. A scale below 1 snaps back to fit; otherwise each
	 * edge is clamped so no gap shows, e.g. width 1000, mWidth 2000 and mLeft -1200 leave
	 * 800<1000, so mLeft becomes -1000.
	 */
	public void onCheckFrame() {
		if (mRoundProgressBarAnimator != null) {
			mRoundProgressBarAnimator.cancel();
		}
		if (mbZoomEnable) {
			boolean bFrameChange = false;
			if (mTotalScale < 1.0f) {
				bFrameChange = true;
				mTotalScale = 1.0f;
				// 根据缩放比例，设置当前的宽度与高度
				mWidth = mOriginalWidth;
				mHeight = mOriginalHeight;
				mLeft = 0;
				mTop = 0;
			} else {
				if (mLeft > 0) {
					mLeft = 0;
					bFrameChange = true;
				}

				if (mTop > 0) {
					mTop = 0;
					bFrameChange = true;
				}

				if (mLeft + mWidth < mOriginalWidth) {
					mLeft = mOriginalWidth - mWidth;
					bFrameChange = true;
				}

				if (mTop + mHeight < mOriginalHeight) {
					mTop = mOriginalHeight - mHeight;
					bFrameChange = true;
				}
			}

			// The view is moved and the remote is told only when a clamp changed something.
			if (bFrameChange) {

				Log.d("MultiListenerCallback", "checkFrame11111111111111111");

				LayoutParams lp = (AbsoluteLayout.LayoutParams)mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
						.getLayoutParams();
				lp.width = mWidth;
				lp.height = mHeight;
				lp.x = mLeft;
				lp.y = mTop;
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(lp);

				zoomRemoteControl(mTotalScale);

			}
		}
	}

	/**
	 * Returns true to take the whole event stream, so both detectors see every follow-up event.
	 */
	class TouchListener implements OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mIsShowFramOnTouch = true;
			}
			// Re-read on every event, so zoom math follows the container after layout changes.
			mOriginalWidth = mAbsltContentView.getWidth();
			mOriginalHeight = mAbsltContentView.getHeight();

			if (mOnce) {
				if (!mIsSynchronization) {
					mLeft = 0;
					mTop = 0;
					mWidth = mOriginalWidth;
					mHeight = mOriginalHeight;
				}

				mOnce = false;
			}
			mGestureDetector.onTouchEvent(event);
			mScaleGestureDetector.onTouchEvent(event);
			// ACTION_UP fires only when the last finger lifts, so the frame check runs once per
			// gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mIsShowFramOnTouch = false;
				onCheckFrame();
			}

			return true;
		}
	}

	/**
	 * Callbacks for ExpandGestureDetector that repeat the outer onZoom and onCheckFrame and emit
	 * the tap signals; the drag, move, swipe, press and scroll callbacks do nothing.
	 */
	class ExpandGestureListener implements OnExpandGestureListener {

		@Override
		public void onZoom(float changeScaleFactor, float midX, float midY) {
			if (mRoundProgressBarAnimator != null) {
				mRoundProgressBarAnimator.cancel();
			}
			if (mbZoomEnable) {
				// 计算总的缩放比例
				mTotalScale *= changeScaleFactor;

				Log.d("MultiListenerCallback", "changeScaleFactor:" + changeScaleFactor);
				// 根据缩放比例，设置当前的宽度与高度
				mWidth = (int) (mOriginalWidth * mTotalScale);
				mHeight = (int) (mOriginalHeight * mTotalScale);
				// 根据缩放，设置当前的坐标
				mLeft = (int) (mLeft - (midX - mLeft) * (changeScaleFactor - 1));
				mTop = (int) (mTop - (midY - mTop) * (changeScaleFactor - 1));
				Log.d("MultiListenerCallback", "onScale mLeft:" + mLeft + ",mTop:" + mTop + ",mWidth:" + mWidth + ",mHeight:" + mHeight);
				Log.d("MultiListenerCallback", "mTotalScale:" + mTotalScale);
				LayoutParams lp = (AbsoluteLayout.LayoutParams)mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
						.getLayoutParams();
				lp.width = mWidth;
				lp.height = mHeight;
				lp.x = mLeft;
				lp.y = mTop;
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(lp);

				zoomRemoteControl(mTotalScale);
			}
		}

		@Override
		public void onDrag(float offsetX, float offsetY) {

		}

		@Override
		public void onMove(int numberOfTouches, boolean isEnd, float pointX, float pointY) {

		}

		@Override
		public void onSwipe(int swipeDirection) {

		}

		@Override
		public void onShowPress(int numberOfTouches, float pointX, float pointY) {

		}

		@Override
		public void onLongPress(int numberOfTouches, float midX, float midY) {

		}

		@Override
		public void onTap(int numberOfTouches, int numberOfTaps, float midX, float midY) {
			if (numberOfTouches ==1 && numberOfTaps == 1) {
				sigTap.emit();
			}
			if (numberOfTouches == 1 && numberOfTaps==2) {

				TextureView textureView = mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView;
				// Unlike MyGestureListener.onDoubleTap, the point is scaled against the texture
				// view's current size rather than the container's.
				int mx = (int) (midX * 65535 / textureView.getWidth());
				int my = (int) (midY * 65535 / textureView.getHeight());

				sigDoubleTap.emit(mx, my);
			}
		}

		@Override
		public void onCheckFrame() {
			if (mRoundProgressBarAnimator != null) {
				mRoundProgressBarAnimator.cancel();
			}
			if (mbZoomEnable) {
				boolean bFrameChange = false;
				if (mTotalScale < 1.0f) {
					bFrameChange = true;
					mTotalScale = 1.0f;
					// 根据缩放比例，设置当前的宽度与高度
					mWidth = mOriginalWidth;
					mHeight = mOriginalHeight;
					mLeft = 0;
					mTop = 0;
				} else {
					if (mLeft > 0) {
						mLeft = 0;
						bFrameChange = true;
					}

					if (mTop > 0) {
						mTop = 0;
						bFrameChange = true;
					}

					if (mLeft + mWidth < mOriginalWidth) {
						mLeft = mOriginalWidth - mWidth;
						bFrameChange = true;
					}

					if (mTop + mHeight < mOriginalHeight) {
						mTop = mOriginalHeight - mHeight;
						bFrameChange = true;
					}
				}

				if (bFrameChange) {

					Log.d("MultiListenerCallback", "checkFrame11111111111111111");

					LayoutParams lp = (AbsoluteLayout.LayoutParams)mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView
							.getLayoutParams();
					lp.width = mWidth;
					lp.height = mHeight;
					lp.x = mLeft;
					lp.y = mTop;
					mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.setLayoutParams(lp);

					zoomRemoteControl(mTotalScale);

				}
			}
		}

		@Override
		public void onScrollMouse(int direction) {

		}

	}
}
