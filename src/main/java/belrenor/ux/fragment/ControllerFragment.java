/*
 * Drives the main remote-control screen for a connected device: it hosts a VideoFragment for the
 * picture, a ControllerButtons fragment for the controls and a hidden SwitchMappingSrcFragment. It
 * turns their events and its own clicks into requests sent through the NetworkService binder, and
 * updates its views from the signals that binder emits. onServiceConnected creates the child
 * fragments and connects the service signals to slots named by string; setupViewGroup and
 * setupStrings then use those objects, so the service has to be connected before the views are set
 * up. Slots that change views for service replies, such as those for volume, mapping,
 * picture-in-picture, relay and recording, post that work to the UI thread with runOnUiThread or
 * mView.post. The floating picture is driven by mPiPItem, mPIPType and the shared SelectIds,
 * SurfaceList and mThumbnailMap, while mbRelaying makes casting, picture-in-picture and the
 * mapping layer give way to a stop-relay dialog.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.http.HttpRequest;
import belrenor.liba.CastApplication;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.RemoteModuleDefines;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogView;
import belrenor.ux.AbsDialogViewAutoDismiss;
import belrenor.ux.AbsDialogViewNoBtn;
import belrenor.ux.AnimationHelper;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DragAndDropView;
import belrenor.ux.FileHelper;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.FragmentHelper;
import belrenor.ux.LongPressDragLinearLayout;
import belrenor.ux.MorePopupWindow;
import belrenor.ux.MoreView;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.TouchLinearLayout;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.form.MainActivity;

public class ControllerFragment extends BaseFragment {
	/**
	 * onBackPressed returns one of these three codes to its caller: ONBACKPOPBACKSTACK when the
	 * visible mapping layer should be popped, ONBACKCHECKOUT when no layer of this screen is open,
	 * and ONBACKDONOTHING when the press was used here by closing a dialog, leaving full screen,
	 * or popping the short-video or snapshot layer itself.
	 */
	public static final int ONBACKPOPBACKSTACK = 1; // 返回出栈
	public static final int ONBACKCHECKOUT = 2;
	public static final int ONBACKDONOTHING = 3; // 什么也不做

	protected RelativeLayout mLlTitle;

	protected FrameLayout mFlShowView;
	protected FrameLayout mFlControlView;
	protected ImageView mIvMore;
	protected ImageView mIvTips;
	private ImageView mIvQuit;
	/**
	 * One dialog shared by the disconnect, stop-record, picture-in-picture and relay views;
	 * showCommonDialog swaps its content, so opening one of them replaces whichever was shown, and
	 * onBackPressed and slotNetDisconnect close it through this field.
	 */
	private AbsDialog mCommonDialog;
	private View mStopRecordView;
	protected ImageView mIvQuitFullScreen;
	protected ImageView mIvPipExit;

	protected DragAndDropView mDragAndDropView;
	private SwitchMappingSrcFragment mSwitchMapping;
	private TextView mRebroadcastNoticeTv;
	private LinearLayout mRebroadcastNoticeLy;
	/**
	 * System UI visibility flags captured in setupViewGroup before any full-screen change;
	 * setFullScreen(false) puts them back.
	 */
	protected int mnVisibility;

	protected ImageView mIvShotSnap;
	/**
	 * File name of the latest snapshot, set in slotSnapshotResponse; the delete and share clicks
	 * in onMyClick act on it, so they refer to the newest capture.
	 */
	private String msFileName;

	protected TextView mTvDeviceName;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the fragment; it runs the hide task for the quit-full-screen button and the deferred rect
	 * list updates.
	 */
	private Handler mHandler = new Handler();
	private AnimationRuanable mRunable;

	protected NetworkService mRefService;
	protected ControllerButtons mControllerButtons;

	private GridView mGvMapping;
	private DataListAdapter<RemoteModuleDefines.tagRelayItem> mRebroadCastAdapter;
	protected MoreView mPopControllerMore;
	protected MorePopupWindow mPopMore;

	private AbsDialogView mPicinPicView;
	private AbsDialogViewAutoDismiss mReBroadcastView;

	private View mPopPicinPicView;
	private View mPopRebroadcastView;

	protected VideoFragment mVideoFragment;

	/**
	 * Milliseconds. When a mapping sync, mode response or mode change arrives within this time of
	 * mDragAndDropView.mlDrapTime, its rect list is applied after a further delay of the same
	 * length instead of at once; for example a sync 400 ms after a drag is applied 1000 ms later,
	 * 1400 ms after the drag.
	 */
	public static final int DRAP_DROP_WAIT_TIME = 1000;

	protected boolean mbFullScreen = false;

	private TouchLinearLayout mTouchLinearLayout;
	private ArrayList<RemoteModuleDefines.tagRelayItem> mRebroadCastList;

	private SwitchGridAdapter mSwitchGridAdapter;
	private String[] mArrayRelayStatus;

	/**
	 * Height-to-width ratio of the show view; 0.5625 is 9/16, so a screen 1080 px wide gives a
	 * show view 607 px high (1080 × 0.5625 = 607.5, cut to 607). setMfRatio changes it and resizes
	 * the view.
	 */
	protected float mfRatio = 0.5625f;

	/**
	 * Built on first use and reused; the stop-relay confirm and the relay permission request show
	 * through these rather than through mCommonDialog, so they do not replace its content.
	 */
	AbsDialog mRelayStopDialog;
	AbsDialog mRelayReceiveDialog;

	/**
	 * The picture-in-picture item last taken from a sync or switch response; null means no
	 * floating picture. Its Left, Top, Right and Bottom are in the 0..65535 range used by move()
	 * and setPIPTouchLinearLayout.
	 */
	private Protocol.tagPiPItem mPiPItem;
	/**
	 * Current step of the floating-picture state machine, read on the UI thread by the response
	 * slot and by canMove.
	 */
	private PIPType mPIPType;

	/**
	 * Shared click listener for this fragment's own views and for both popups; every click it
	 * receives goes to onMyClick.
	 */
	public OnMultiClickListener.OnClick mListener = new OnMultiClickListener.OnClick() {
		@Override
		public void onMultiClick(View v) {
			onMyClick(v);
		}
	};

	/**
	 * Steps of the floating picture: Idle makes initPiPView install its listeners, initPiPView
	 * then sets Initial and switches to Start 300 ms later, a pick in the picker sets Start, a
	 * drag sets Move, a double tap or menu case 4 sets SwitchScreen, and the exit dialog sets
	 * Stop. slotSwitchPiPResponse skips replies while Move, adopts the reply's item in Start and
	 * SwitchScreen, and clears the item in Stop; after a drag the state stays Move until one of
	 * those other steps changes it.
	 */
	private enum PIPType {
		Idle, Initial, SwitchScreen, Start, Move, Stop
	}

	/**
	 * Fades in the quit-full-screen button, but only while mbFullScreen is set; when the fade ends
	 * it schedules mRunable for 3000 ms later, which fades the button out again.
	 */
	private void videoAnimationIn() {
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
				// Removing the pending task first restarts the 3 s countdown instead of leaving an
				// older hide task queued beside the new one.
				mHandler.removeCallbacks(mRunable);
				mHandler.postDelayed(mRunable, 3000);
			}
		});
		if (mbFullScreen) {
			mIvQuitFullScreen.setVisibility(View.VISIBLE);
			mIvQuitFullScreen.startAnimation(an);
		}
	}

	/**
	 * Fades the quit-full-screen button out unless it is already GONE, and only while in full
	 * screen.
	 */
	private void videoAnimationOut() {
		if (mIvQuitFullScreen.getVisibility() != View.GONE) {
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
					// Checked again at the end because full screen may have been left while the
					// fade ran; setFullScreen(false) has hidden the button by then.
					if (mbFullScreen) {
						mIvQuitFullScreen.setVisibility(View.GONE);
					}
				}
			});
			if (mbFullScreen) {
				mIvQuitFullScreen.startAnimation(an);
			}
		}
	}

	/**
	 * Task posted by videoAnimationIn; it runs videoAnimationOut so the button hides three seconds
	 * after the last fade-in.
	 */
	private class AnimationRuanable implements Runnable {

		@Override
		public void run() {
			videoAnimationOut();
		}

	}

	/**
	 * Callback a child fragment runs when it leaves; showShortVideoPreView uses it to turn the
	 * video controls back on and bring back the floating picture.
	 */
	public interface DoBack {
		public void dothing();
	}

	/**
	 * Builds the screen from controller_home and wires it up. It reads mRefService, mVideoFragment
	 * and mSwitchMapping, which onServiceConnected creates, so it fails if the service was not
	 * connected first. mRunable is created here because the fade-in listener started from
	 * setupUiHandlers posts it.
	 */
	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.controller_home, mContainer, false);

		mLlTitle = (RelativeLayout) mView.findViewById(R.id.linearLayout_title);
		mTvDeviceName = (TextView) mView.findViewById(R.id.textView_name);

		mIvShotSnap = (ImageView) mView.findViewById(R.id.imageView_shotsnap);

		mFlShowView = (FrameLayout) mView.findViewById(R.id.frameLayout_show);

		mRebroadcastNoticeLy = (LinearLayout) mView.findViewById(R.id.rebroadcast_notice_layout);
		mRebroadcastNoticeTv = (TextView) mView.findViewById(R.id.rebroadcast_notice);

		mFlControlView = (FrameLayout) mView.findViewById(R.id.frameLayout_controller);
		mIvMore = (ImageView) mView.findViewById(R.id.imageView_more);
		mIvTips = (ImageView) mView.findViewById(R.id.imageView_system_tip);
		mIvQuit = (ImageView) mView.findViewById(R.id.imageView_logout);

		mIvQuitFullScreen = (ImageView) mView.findViewById(R.id.imageView_quit_full_screen);

		mDragAndDropView = (DragAndDropView) mView.findViewById(R.id.myDragAndDropView);
		mTouchLinearLayout = (TouchLinearLayout) mView.findViewById(R.id.touchLinearLayout);
		mIvPipExit = (ImageView) mView.findViewById(R.id.pip_exit);
		// Hook for subclasses, run after the views are found and before the show view is sized.
		initOther();
		mRunable = new AnimationRuanable();// 全屏退出按钮隐藏任务
		Log.v("ccc", "构造ControllerFragment的时候调用setShowViewAndShotSnapParams 222 ↓");
		setShowViewAndShotSnapParams();
		Log.v("ccc", "构造ControllerFragment的时候调用setShowViewAndShotSnapParams 222 ↑");
		mnVisibility = mFlShowView.getSystemUiVisibility();
		mIvShotSnap.setVisibility(View.GONE);
		mIvQuitFullScreen.setVisibility(View.GONE);
		// The relay notice stays hidden until slotRelayStatusNotify reports a relay in progress.
		freshRebroadcastNotice(false, null);
		mPopMore = new MorePopupWindow(mActivity, mListener);
		// Covers an update already found before this screen existed; later findings arrive through
		// slotNewVersionComing and slotCastServerNeedUpdate.
		if (Common.s_bUpdateStatus) {
			mIvTips.setVisibility(View.VISIBLE);
			mPopMore.setAboutTipVisibility(View.VISIBLE);
		}
		// The server-update signal is connected before the system request is sent, so a reply to
		// that request finds slotCastServerNeedUpdate already connected.
		HttpRequest.getInstance().sigNewVersionComing.connect(this, "slotNewVersionComing");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigCastServerNeedUpdate.connect(this,
				"slotCastServerNeedUpdate");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetSystem();
		mPopControllerMore = new MoreView(mActivity, mListener);
		mPopControllerMore.setBg(mActivity, R.drawable.popupwindow_down_background);
		// The video fragment replaces whatever frameLayout_video holds; the buttons fragment is
		// then added in frameLayout_controller in a separate transaction.
		FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();// 添加VideoFrament
		ft.replace(R.id.frameLayout_video, mVideoFragment);
		ft.commit();

		ft = getFragmentManager().beginTransaction();
		mControllerButtons = initControllerButtons();
		ft.add(R.id.frameLayout_controller, mControllerButtons);
		ft.commit();

		// The mapping fragment is added once, hidden, in the same container as the buttons; menu
		// case 4 later shows it and pushes it on the back stack. The isAdded check keeps a rebuilt
		// view from adding it a second time.
		if (mSwitchMapping != null) {
			ft = mActivity.getFragmentManager().beginTransaction();
			if (!mSwitchMapping.isAdded()) {
				ft.add(R.id.frameLayout_controller, mSwitchMapping, "SwitchMapping");
				ft.hide(mSwitchMapping);
			}
			ft.commit();
		}

	}

	/**
	 * Records in the static Common.s_bUpdateServerStatus flag that the box needs an update and
	 * shows the tip on the title bar and in the more popup; it touches views directly, so it
	 * relies on the signal being emitted on the UI thread.
	 */
	public void slotCastServerNeedUpdate() {
		mPopMore.setSystemTipVisibility(View.VISIBLE);
		mIvTips.setVisibility(View.VISIBLE);
		Common.s_bUpdateServerStatus = true;
	}

	/**
	 * Shows the new-version tip on the title bar and on the about entry of the more popup.
	 */
	public void slotNewVersionComing() {
		mIvTips.setVisibility(View.VISIBLE);
		mPopMore.setAboutTipVisibility(View.VISIBLE);
	}

	protected void initOther() {

	}

	/**
	 * Shows the relay notice with contentStr formatted into rebroadcast_notice, or hides it;
	 * contentStr is not read when isShow is false, so null is accepted then.
	 */
	private void freshRebroadcastNotice(boolean isShow, String contentStr) {
		if (isShow) {
			mRebroadcastNoticeLy.setVisibility(View.VISIBLE);
			mRebroadcastNoticeTv.setText(getString(R.string.rebroadcast_notice, contentStr));
		} else {
			mRebroadcastNoticeLy.setVisibility(View.GONE);
		}
	}

	/**
	 * These three collections are handed to the SwitchGridAdapter built in getPicinPicView, so the
	 * slots refill them in place with clear and addAll and then notify the adapter instead of
	 * replacing them. This class keeps at most one id in SelectIds, since each place that adds one
	 * clears it first.
	 */
	private ArrayList<Protocol.tagSurfaceItem> SurfaceList = new ArrayList<Protocol.tagSurfaceItem>();
	private ArrayList<Integer> SelectIds = new ArrayList<Integer>();
	private HashMap<String, Bitmap> mThumbnailMap = new HashMap<String, Bitmap>();

	/**
	 * Lays the overlay out from mPiPItem through setPIPTouchLinearLayout, then parks the state at
	 * Initial and moves it to Start 300 ms later, so canMove refuses drags until the new layout
	 * has had that time. The exit button's click listener is replaced on each call.
	 */
	private void initPiPView() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTouchLinearLayout.getLayoutParams();

		// Touch, gesture and long-click listeners are installed only when the state is Idle.
		// Callers that want them rebuilt set mPIPType to Idle first, as slotSyncMappingStatus
		// does. Calls in any other state only re-lay out the overlay. move() takes the radio
		// values from the view size at each move.
		if (mPIPType == PIPType.Idle) {
			mPIPType = PIPType.Initial;
			mTouchLinearLayout.setTouchInterface(new TouchLinearLayout.TouchInterface() {
				@Override
				public void move(float x, float y) {
					// 65535除以view的宽度
					final float ratioX = (float) 65535 / mFlShowView.getWidth();
					// 65535除以view的高度
					final float ratioY = (float) 65535 / mFlShowView.getHeight();
					// x and y are the overlay's translated position in pixels; multiplying by
					// ratioX and ratioY maps them into the 0..65535 protocol range. Right and
					// Bottom add 21845, one third of 65535, which matches the width/3 and height/3
					// box set in setPIPTouchLinearLayout. Example: on a 1080 px wide view ratioX
					// is about 60.68, so x = 360 gives Left 21845 and Right 43690.
					mPiPItem.Id = SelectIds.get(0);
					mPiPItem.Left = (int) (ratioX * x);
					mPiPItem.Right = (int) (ratioX * x + 21845);
					mPiPItem.Bottom = (int) (ratioY * y + 21845);
					mPiPItem.Top = (int) (ratioY * y);
					// Values at or above 65535 are cut to 65535, so an overlay dragged to the
					// right or bottom edge stays in range; for example x = 900 on a 1080 px view
					// gives Left 54612 and Right 76457, which becomes 65535.
					mPiPItem.Left = (mPiPItem.Left >= 65535) ? 65535 : mPiPItem.Left;
					mPiPItem.Right = (mPiPItem.Right >= 65535) ? 65535 : mPiPItem.Right;
					mPiPItem.Bottom = (mPiPItem.Bottom >= 65535) ? 65535 : mPiPItem.Bottom;
					mPiPItem.Top = (mPiPItem.Top < 65535) ? mPiPItem.Top : 65535;
					// While Move is set slotSwitchPiPResponse skips replies, so answers to earlier
					// moves do not re-lay out the overlay under the finger.
					mPIPType = PIPType.Move;
					Log.v("ccc", "发送mPiPItem：" + mPiPItem + " ratioX:" + ratioX + " ratioY:" + ratioY + " x:" + x + " y:" + y
							+ " width:" + mFlShowView.getWidth() + " height:" + mFlShowView.getHeight());
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(mPiPItem);
				}

				@Override
				public boolean canMove() {
					Log.v("ccc", "canMove SelectIds.isEmpty()：" + SelectIds.isEmpty() + " mPiPItem:" + mPiPItem + " mPIPType:"
							+ mPIPType);
					// A drag is allowed when a surface is selected, an item exists and is not full
					// screen inside the show view, the state is Start or Move, and the app itself
					// is not in full screen.
					return !SelectIds.isEmpty() && mPiPItem != null && mPiPItem.FullScreen == 0
							&& ((mPIPType == PIPType.Start) || (mPIPType == PIPType.Move)) && !mbFullScreen;
				}
			});

			// A double tap flips the item between full screen (1) and the third-size box (0) and
			// sends it; setting mbDoublePipClick to 2 makes the long-click listener skip its next
			// two calls instead of opening the picker.
			final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return super.onSingleTapConfirmed(e);
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					LogUtils.d("ll1 mPiPItem.FullScreen:" + mPiPItem.FullScreen + " mTouchLinearLayout:"
							+ mTouchLinearLayout.getVisibility() + " mbFullScreen:" + mbFullScreen);
					if (mPiPItem != null && !mbFullScreen) {
						mPIPType = PIPType.SwitchScreen;
						mbDoublePipClick = 2;
						mPiPItem.FullScreen = mPiPItem.FullScreen == 0 ? 1 : 0;
						mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(mPiPItem);
					}
					return super.onDoubleTap(e);
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return super.onDoubleTapEvent(e);
				}
			});

			// Each touch restarts the exit-button timer in freshPIPExitBt and is then fed to the
			// gesture detector, whose result decides whether the event counts as used.
			mTouchLinearLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.v("ccc", "mTouchLinearLayout 有新事件：" + event.getAction() + " fullScreen:" + mbFullScreen);
					freshPIPExitBt();
					return gestureDetector.onTouchEvent(event);
				}
			});
			// Opens the picture picker on a long press outside full screen, unless a recent double
			// tap left calls to skip. Returning false reports the long click as not consumed.
			mTouchLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!mbFullScreen) {
						if (mbDoublePipClick > 0) {
							mbDoublePipClick--;
						} else {
							showCommonDialog(getPicinPicView(), true);
						}
					}
					return false;
				}
			});
		}

		// Initial keeps canMove false while the overlay jumps to its new place; the delayed task
		// then allows drags.
		setPIPTouchLinearLayout(mPiPItem);
		mPIPType = PIPType.Initial;
		mView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPIPType = PIPType.Start;
			}
		}, 300);

		// Stopping goes through a new confirm dialog on each click; confirming sets Stop so that
		// the server's reply in slotSwitchPiPResponse clears mPiPItem and SelectIds and hides the
		// overlay.
		if (mIvPipExit != null) {
			mIvPipExit.setOnClickListener(new OnMultiClickListener.OnClick() {
				@Override
				public void onMultiClick(View v) {
					final AbsDialog dialog = new AbsDialog(mActivity);
					AbsDialogViewAutoDismiss view = new AbsDialogViewAutoDismiss(mActivity);
					view.setTitle(getString(R.string.stop_picture_in_picture_2));
					view.setConfirmText(R.string.stop);
					view.setOnConfirmListener(new OnMultiClickListener.OnClick() {

						@Override
						public void onMultiClick(View v) {
							mPIPType = PIPType.Stop;
							mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendDisconnectPIP();

						}
					});
					view.initView(dialog);
					Common.showWindow(dialog.getWindow(), view.getRootView(), false);
					dialog.show();
				}
			});
		}
	}

	private boolean mTouchPIPViewUp = false;
	/**
	 * Number of long-click callbacks still to skip after a double tap; set to 2 in onDoubleTap and
	 * counted down in onLongClick.
	 */
	private int mbDoublePipClick;

	/**
	 * Converts the item's protocol coordinates back to pixels by dividing by the same ratios
	 * move() multiplies by; for a 1080 px wide view, Left 21845 gives a translation of 360 px. A
	 * full-screen item fills the show view at the origin, a small one takes a third of each side,
	 * and a null item keeps the current size and moves to the origin.
	 */
	private void setPIPTouchLinearLayout(Protocol.tagPiPItem piPItem) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTouchLinearLayout.getLayoutParams();
		// 65535除以view的宽度
		final float ratioX = (float) 65535 / mFlShowView.getWidth();
		// 65535除以view的高度
		final float ratioY = (float) 65535 / mFlShowView.getHeight();

		int left = 0;
		int top = 0;
		if (piPItem != null && piPItem.FullScreen == 0) {
			left = (int) (piPItem.Left / ratioX);
			top = (int) (piPItem.Top / ratioY);
		}
		if (piPItem != null) {
			if (piPItem.FullScreen == 1) {
				params.width = mFlShowView.getWidth();
				params.height = mFlShowView.getHeight();
			} else {
				params.width = mFlShowView.getWidth() / 3;
				params.height = mFlShowView.getHeight() / 3;
			}
		}
		Log.v("ccc", "设置新的参数：" + "param:" + params.width + "," + params.height + ", top:" + top + " left:" + left);

		if (left == 0 && top == 0) {
			// 位于原点时先平移，再设置布局参数
			mTouchLinearLayout.setTranslationX(left);
			mTouchLinearLayout.setTranslationY(top);
			mTouchLinearLayout.setLayoutParams(params);
		} else {
			mTouchLinearLayout.setLayoutParams(params);
			mTouchLinearLayout.setTranslationX(left);
			mTouchLinearLayout.setTranslationY(top);
		}
	}

	/**
	 * The buttons fragment reports clicks, seek-bar moves and round-menu picks through signals
	 * connected here to slots named by string, so these strings must match the method names below.
	 */
	protected ControllerButtons initControllerButtons() {
		ControllerButtons controllerButtons = new ControllerButtons();
		controllerButtons.onServiceConnected(mRefService);
		controllerButtons.sigClickEvent.connect(this, "slotControllerButtonsClickEvent");
		controllerButtons.sigSeekbarEvent.connect(this, "slotSeekbarEvent");
		controllerButtons.sigMenuEvent.connect(this, "slotRoundMenuClickEvent");
		return controllerButtons;
	}

	/**
	 * videoAnimationIn shows nothing unless the screen is already in full screen at this point.
	 */
	@Override
	public void setupUiHandlers() {
		videoAnimationIn();

		mIvShotSnap.setOnClickListener(mListener);
		mIvQuit.setOnClickListener(mListener);
		mIvQuitFullScreen.setOnClickListener(mListener);
	}

	@Override
	public void setupUiEvents() {
		mIvMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("ccc", "mIvMore onClick");
				mPopMore.show(mActivity, mIvMore, MorePopupWindow.ShowType.All);
			}
		});
		if (mFractionTranslateLayout != null) {
			mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener() {

				@Override
				public void onSlidingBack() {
				}
			});
		}
	}

	/**
	 * Besides the device name, this connects the drag view's switch and double-tap signals and
	 * gives it the mapping fragment's selected ids and thumbnail map, so mSwitchMapping must
	 * already exist; the drag view stays invisible until menu case 4 opens the mapping layer.
	 */
	@Override
	public void setupStrings() {
		if (mRefService != null && mRefService.mEboxJNIBinder.mConnectClassRoomInfo != null) {
			mTvDeviceName.setText(mRefService.mEboxJNIBinder.mConnectClassRoomInfo.friend_name);
		}
		mDragAndDropView.sigSwitch.connect(this, "slotSwitchSelevtedId");
		mDragAndDropView.sigDoubleTap.connect(this, "slotVideoDoubleTap");
		mDragAndDropView.setSelectedId(mSwitchMapping.mSelectIds);
		mDragAndDropView.setThumbnailMap(mSwitchMapping.mThumbnailMap);
		mDragAndDropView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void restoreUi() {

	}

	/**
	 * Factory hook so a subclass can supply its own mapping fragment; onServiceConnected calls it
	 * on the first connection.
	 */
	protected SwitchMappingSrcFragment getSwitchMappingSrcFragment() {
		return new SwitchMappingSrcFragment();
	}

	/*
	 * 参照rect和目标view，得到裁剪后的矩形
	 */
	private Rect getAnimalTarget(View srcView, View targetView) {
		// The returned rect is a box in screen coordinates centred in targetView with srcView's
		// aspect. For a 160 × 90 source (rate 0.5625) and a 100 × 100 target at (0, 0), the first
		// branch needs a height of 56.25 with margins of 21.875, giving the rect (0, 21, 100, 77).
		Rect rect = null;
		float srcViewRate = srcView.getHeight() * 1f / srcView.getWidth();
		float targetViewRate = targetView.getHeight() * 1f / targetView.getWidth();
		if (srcViewRate < targetViewRate) {
			// 若目标View比源View更窄,意味着需要对目标View进行裁剪
			rect = new Rect();
			int[] targetXY = new int[2];
			targetView.getLocationOnScreen(targetXY);

			float needTargetViewHeight = targetView.getWidth() * srcViewRate;
			float topBottomMargin = (targetView.getHeight() * 1f - needTargetViewHeight) / 2;
			rect.left = targetXY[0];
			rect.top = (int) (targetXY[1] + topBottomMargin);
			rect.right = targetXY[0] + targetView.getWidth();
			rect.bottom = (int) (rect.top + needTargetViewHeight);
			Log.v("ccc", "若目标View比源View更窄,意味着需要对目标View进行裁剪 rect:" + rect);
		} else {
			// 若目标View比源View更扁,意味着需要对目标View进行裁剪
			rect = new Rect();
			int[] targetXY = new int[2];
			targetView.getLocationOnScreen(targetXY);

			float needTargetViewWidth = targetView.getHeight() * 1f / srcViewRate;
			float leftRightMargin = (targetView.getWidth() * 1f - needTargetViewWidth) / 2;

			rect.left = (int) (targetXY[0] + leftRightMargin);
			rect.top = targetXY[1];
			rect.right = (int) (targetXY[0] + leftRightMargin + needTargetViewWidth);
			rect.bottom = rect.top + targetView.getHeight();
			Log.v("ccc", "若目标View比源View更扁,意味着需要对目标View进行裁剪 rect:" + rect);
		}
		return rect;
	}

	/**
	 * Creates the mapping and video fragments on the first connection and reuses them on later
	 * ones, passes the service to both, and connects the service signals to this fragment's slots
	 * by name.
	 */
	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;

		if (mSwitchMapping == null) {
			mSwitchMapping = getSwitchMappingSrcFragment();
			mSwitchMapping.sigBack.connect(this, "slotSwitMappigBack");
			mSwitchMapping.sigBtnClick.connect(this, "slotBtnClick");
			// The mapping fragment calls this back, and the view work is posted to the UI thread.
			// Both indexes are 1-based with 0 meaning none, so the fly animation runs only when a
			// click index and a target index are set and the drag view has images; the indexes are
			// reset to 0 afterwards so the same click is not animated twice.
			mSwitchMapping.setDoBack(new SwitchMappingSrcFragment.DoBack() {
				@Override
				public void dothing() {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mSwitchMapping != null) {
								if (mSwitchMapping.getClickMappingSrcIndex() != 0 && mSwitchMapping.getAnimalTargetIndex() != 0
										&& mDragAndDropView.getImageList().size() != 0) {// 有动画要执行
									// The grid child is found relative to the first visible row:
									// click index 5 with first visible position 2 gives child 2 (5
									// - 1 - 2).
									View srcView = mSwitchMapping.getGridView()
											.getChildAt(mSwitchMapping.getClickMappingSrcIndex() - 1 - mSwitchMapping.getGridView().getFirstVisiblePosition())
											.findViewById(R.id.imageView_mapping_thumbnail);
									View targetView = mDragAndDropView.getImageList().get(mSwitchMapping.getAnimalTargetIndex() - 1);
									Log.v("ccc", "执行购物车动画 src:" + srcView.getWidth() + "," + srcView.getHeight() + " srcRect:" + srcView.getClipBounds() + " target:" + targetView.getWidth() + "," + targetView.getHeight() + " targetRect:" + targetView.getClipBounds());
									// 执行动画
									AnimationHelper.flyAnimation1(mActivity, srcView, targetView);
								}
								mSwitchMapping.setClickMappingSrcIndex(0);
								mSwitchMapping.setAnimalTargetIndex(0);
							}
						}
					});
				}
			});

			// Drops on the mapping list are matched against the drag view; a result of -1 from
			// calcIndexForEvent means no target, and the drop is ignored.
			mSwitchMapping.setOnDropListener(new LongPressDragLinearLayout.OnDropListener() {

				@Override
				public void onDrop(MotionEvent event, int position) {
					int target = mDragAndDropView.calcIndexForEvent(event);
					Log.v("ccc", "放下 " + event.getRawX() + "," + event.getRawY() + " position:" + position + ", target:" + target);
					if (target != -1) {
						mSwitchMapping.dragItemtoTarget(position, target);
					}
				}

				@Override
				public View getTargetView() {
					return mDragAndDropView;
				}
			});
		}// end if
		if (mVideoFragment == null) {
			mVideoFragment = new VideoFragment();
			mVideoFragment.sigTap.connect(this, "slotVideoTap");
		}
		mVideoFragment.onServiceConnected(mRefService);
		mSwitchMapping.onServiceConnected(mRefService);
		// Slot names in these connect calls are strings and must match public methods of this
		// class; onServiceDisconnecting removes this receiver from the signals again.
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSnapshotResponse.connect(this, "slotSnapshotResponse");

		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigPersonalGetResponse.connect(this, "slotPersonalResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRecordNotify.connect(this, "slotRecordNotify");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRecordResponse.connect(this, "slotRecordResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusSync.connect(this, "slotSyncMappingStatus");// 映射列表
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchScreenMode.connect(this, "slotMappingSwitchScreenMode");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchModeResponse.connect(this, "slotMappingSwitchModeResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSwitchPiPResponse.connect(this, "slotSwitchPiPResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSwitchPiP.connect(this, "slotSwitchPiP");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigVolumeControlSetResponse.connect(this, "slotVolumeControlSetResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigVolumeControlGetResponse.connect(this, "slotVolumeControlGetResponse");
		mRefService.sigStopMediaProjectionConnect(this, "slotStopMediaProjection");

		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingThumbnail.connect(this, "slotUpdateThumbnail");

		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusUpdate.connect(this, "slotMappingStatusUpdate");// 动态更新列表(热插拔)
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayListResponse.connect(this, "slotRelayListResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelaySwitchResponse.connect(this, "slotRelaySwitchResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayNotify.connect(this, "slotRelayNotify");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayStatusNotify.connect(this, "slotRelayStatusNotify");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayErrorNotify.connect(this, "slotRelayErrorNotify");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayPermitResponse.connect(this, "slotRelayPermitResponse");
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayStopResponse.connect(this, "slotRelayStopResponse");
	}

	/**
	 * Removes this fragment as a receiver from the service signals; the null check covers a
	 * fragment that was never connected.
	 */
	@Override
	public void onServiceDisconnecting() {
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigFrameSizeChanged.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSnapshotResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRecordNotify.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRecordResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSwitchPiP.disconnectReceiver(this);

			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusSync.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchScreenMode.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchModeResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigSwitchPiPResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigVolumeControlSetResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigVolumeControlGetResponse.disconnectReceiver(this);
			mRefService.sigStopMediaProjectionDisconnect(this);

			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingThumbnail.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusUpdate.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayListResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelaySwitchResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayNotify.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayStatusNotify.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayPermitResponse.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigRelayStopResponse.disconnectReceiver(this);
		}
	}

	/**
	 * The stop-relay dialog is built on first use and reused; confirming sends the stop request,
	 * and slotRelayStopResponse clears mbRelaying when the reply's Result is 0.
	 */
	private void checkRelayStopDialogAndShow() {
		if (mRelayStopDialog == null) {
			mRelayStopDialog = new AbsDialog(mActivity);
			AbsDialogViewAutoDismiss view = new AbsDialogViewAutoDismiss(mActivity);
			view.setTitle(R.string.stop_relay).setConfirmText(R.string.stop);
			view.setOnConfirmListener(new OnMultiClickListener.OnClick() {
				@Override
				public void onMultiClick(View v) {
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRmoteRelayStopRequest();
				}
			});
			view.initView(mRelayStopDialog);
			mRelayStopDialog.setContentView(view.getRootView());
		}
		mRelayStopDialog.show();
		Common.showWindow(mRelayStopDialog.getWindow(), false);
	}

	private void showCommonDialog(View view) {
		showCommonDialog(view, false);
	}

	/**
	 * touchCancel lets a tap outside close the dialog; the picture and relay pickers pass true,
	 * while the disconnect and stop-record views come through the one-argument overload with
	 * false.
	 */
	private void showCommonDialog(View view, boolean touchCancel) {
		if (mCommonDialog == null) {
			mCommonDialog = new AbsDialog(mActivity);
		}
		mCommonDialog.setCanceledOnTouchOutside(touchCancel);
		mCommonDialog.setContentView(view);
		mCommonDialog.show();
		Common.showWindow(mCommonDialog.getWindow(), false);
	}

	/**
	 * Pending transactions are run first so findFragmentByTag sees fragments added by earlier
	 * commits. One transaction is built for the whole switch and committed at the end even when a
	 * case leaves it empty; both popups are dismissed because many of these ids belong to items in
	 * them.
	 */
	public void onMyClick(View v) {
		Log.v("ccc", "ControllerFragment:" + v.getId());
		getFragmentManager().executePendingTransactions();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mPopControllerMore.dismiss();
		mPopMore.dismiss();
		switch (v.getId()) {
			case R.id.imageView_logout:
				showCommonDialog(getDisconnectView());
				break;
			case R.id.imageView_mute:
				RemoteModuleDefines.tagRemoteVolumeControlSet rvc = new RemoteModuleDefines.tagRemoteVolumeControlSet();
				rvc.MethodName = "RemoteVolumeControlSet";
				// The mute button's tag holds its current drawable: the stop selector means muted,
				// so the request asks to unmute, and the icon changes when
				// slotVolumeControlSetResponse reports the new state.
				if (mControllerButtons.getMuteTag() == R.drawable.mute_stop_selector) {
					rvc.Type = RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_UNMUTE;
				} else {
					rvc.Type = RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_MUTE;
				}
				if (mRefService != null) {
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteVolumeControlSet(rvc);
				}
				break;
			case R.id.imageView_controller_more:
				// With a network error the sender button is reset and a toast shown, and break
				// skips the action.
				if (mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr()) {
					mControllerButtons.setSenderBg(false);
					mRefService.showToast(R.string.network_exception);
					break;
				}
				clickPIPMore(mActivity, v);
				break;
			case R.id.imageView_full_screen:
				if (mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr()) {
					mControllerButtons.setSenderBg(false);
					mRefService.showToast(R.string.network_exception);
					break;
				}
				setFullScreen(true);
				// The drag view is hidden in full screen if the mapping layer is shown; leaving
				// full screen shows it again.
				if ((mSwitchMapping != null) && !mSwitchMapping.isHidden()) {
					mDragAndDropView.setVisibility(View.GONE);
				}
				break;
			case R.id.linearLayout_record_bg:
				if (mControllerButtons.isRecord) {
					showCommonDialog(getStopRecordView());
				} else {
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestRecord(true);
				}
				break;
			// The gallery fragment is found by its Picture tag and reused; its arguments and file
			// list are set only when it is first created.
			case R.id.imageView_gallery:
			case R.id.linearLayout_gallery:
				initFragmentTransaction(ft, true);
				ShowFileImageFragment showPicture = (ShowFileImageFragment) getFragmentManager()
						.findFragmentByTag("Picture");
				if (showPicture == null) {
					showPicture = getShowFileImageFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					showPicture.setArguments(bundle);
					showPicture.onServiceConnected(mRefService);
					showPicture.setListFilepath(FileHelper.getAllImageAndVideoPathsByFolder(Environment.getExternalStorageDirectory().getPath() + "/CastController/"));
					showPicture.setTitle(getResources().getString(R.string.snapshot_video));
				}
				ft.hide(this);
				if (showPicture.isAdded()) {
					ft.show(showPicture);
				} else {
					ft.add(R.id.layoutCenterFrame, showPicture, "Picture");
				}
				ft.addToBackStack(null);
				break;
			case R.id.imageView_quit_full_screen:
				setFullScreen(false);
				if ((mSwitchMapping != null) && !mSwitchMapping.isHidden()) {
					mDragAndDropView.setVisibility(View.VISIBLE);
				}
				// Leaving full screen sends the current picture-in-picture item to the box again,
				// unchanged.
				if (mPiPItem != null) {
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(mPiPItem);
				}
				break;
			// Deletes the latest snapshot named in msFileName and hides the snapshot view.
			case R.id.imageView_delete:
				FileHelper.deleteBitmapFile(msFileName, Environment.getExternalStorageDirectory().getPath()
						+ "/CastController/snapshot/");
				setShotSnapView(false);
				break;
			case R.id.imageView_share:
				FileHelper.shareShotsnap(mActivity, Environment.getExternalStorageDirectory().getPath()
						+ "/CastController/snapshot/", msFileName);
				break;
			case R.id.linearLayout_setting:
				if (mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr()) {
					mControllerButtons.setSenderBg(false);
					mRefService.showToast(R.string.network_exception);
					break;
				}
				doClickSetting(ft);
				break;

			case R.id.linearLayout_about:
				LoginAboutFragment about = (LoginAboutFragment) getFragmentManager().findFragmentByTag("LoginAbout");
				if (about == null) {
					about = getLoginAboutFragment();
					about.onServiceConnected(mRefService);
				}
				initFragmentTransaction(ft, true);
				ft.hide(this);
				if (!about.isAdded()) {
					ft.add(R.id.layoutCenterFrame, about, "LoginAbout");
				} else {
					ft.show(about);
				}
				ft.addToBackStack(null);
				break;
			// While relaying, both the picture-in-picture and relay entries open the stop-relay
			// dialog instead of their pickers.
			case R.id.linearLayout_PicInPic:
				if (mbRelaying) {
					checkRelayStopDialogAndShow();
				} else {
					showCommonDialog(getPicinPicView(), true);
				}
				break;
			case R.id.linearLayout_rebroadcast:
				if (mbRelaying) {
					checkRelayStopDialogAndShow();
				} else {
					showCommonDialog(getRebroadcast(), true);
				}
				break;
			default:
				break;
		}
		ft.commit();
	}

	/**
	 * Hook that opens the controller popup below the clicked view; subclasses can override it.
	 */
	protected void clickPIPMore(Activity mActivity2, View v) {
		mPopControllerMore.showDown(mActivity2, v);
	}

	protected LoginAboutFragment getLoginAboutFragment() {
		return new LoginAboutFragment();
	}

	/**
	 * Fills the caller's transaction without committing it; onMyClick commits it. The back-stack
	 * entry is named Setting.
	 */
	protected void doClickSetting(FragmentTransaction ft) {
		initFragmentTransaction(ft, true);
		SettingMenuFragment mSettingFragment = (SettingMenuFragment) getFragmentManager().findFragmentByTag("Setting");
		if (mSettingFragment == null) {
			mSettingFragment = new SettingMenuFragment();
			mSettingFragment.onServiceConnected(mRefService);
		}
		ft.hide(this);
		if (mSettingFragment.isAdded()) {
			ft.show(mSettingFragment);
		} else {
			ft.add(R.id.layoutCenterFrame, mSettingFragment, "Setting");
		}
		ft.addToBackStack("Setting");
	}

	protected ShowFileImageFragment getShowFileImageFragment() {
		Log.v("ccc", "ControllerFragment getShowFileImageFragment()");
		return new ShowFileImageFragment();
	}

	/**
	 * Forwards the change to a preview fragment if one exists. Hiding turns audio off through
	 * JNIJTCsetAudioEnable; showing turns it back on only when no preview exists, so audio stays
	 * off while a preview is open.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VideoPreViewFragment vvf = (VideoPreViewFragment) getFragmentManager().findFragmentByTag("VideoPreView");
		if (vvf != null) {
			vvf.onHiddenChanged(hidden);
		}
		if (hidden) {
			if (mRefService != null) {
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCsetAudioEnable(false);
			}
		} else {
			if ((mRefService != null) && (vvf == null)) {
				mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCsetAudioEnable(true);
			}
		}
	}

	public interface ControllerInterface {
		void logout();
	}

	/**
	 * Ignored until the show view exists or when the ratio is unchanged; the resize is posted to
	 * the UI thread, so callers on other threads are covered. Changing 0.5625 to 0.75 on a 1080 px
	 * screen resizes the show view to 810 px high.
	 */
	public void setMfRatio(float ratio) {
		Log.v("ccc", "ControllerFragment setMfRatio:" + ratio + ", oldRatio:" + mfRatio);
		if (mFlShowView != null) {
			if (mfRatio != ratio) {
				mfRatio = ratio;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("ccc", "宽高比发生变化的时候调用setShowViewAndShotSnapParams 333 ↓");
						setShowViewAndShotSnapParams();
						Log.v("ccc", "宽高比发生变化的时候调用setShowViewAndShotSnapParams 333 ↑");
					}
				});
			}
		}
	}

	/**
	 * Returns the screen to its base state. When stopScreenCapture reports a capture was running,
	 * the same four bytes as the stop branch of menu case 0 are sent through the data module and
	 * the sender button is reset; then the record button and timer are reset, the snapshot and
	 * drag views hidden, a preview popped, and the buttons and video shown while the mapping,
	 * snapshot and short-video layers are hidden.
	 */
	protected void resetControllerFragment() {
		LogUtils.d("ll1 resetControllerFragment");
		if (mRefService.stopScreenCapture()) {
			final byte[] byteBuffer = { 0x53, 0x54, 0x4F, 0x50 };
			mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
			mControllerButtons.setSenderBg(true);
		}
		mControllerButtons.reset();// 如果正在录制，重置button，计时器
		setShotSnapView(false);
		mDragAndDropView.setVisibility(View.GONE);
		VideoPreViewFragment vvf = (VideoPreViewFragment) getFragmentManager().findFragmentByTag("VideoPreView");
		ShotsnapRecordFragment srf = (ShotsnapRecordFragment) getFragmentManager().findFragmentByTag("ShotsnapRecord");
		ShortVideoRecordFragment svf = (ShortVideoRecordFragment) getFragmentManager().findFragmentByTag("ShortVideo");
		if (vvf != null) {
			getFragmentManager().popBackStack();
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mControllerButtons != null) {
			ft.show(mControllerButtons);
		}
		if (mSwitchMapping != null) {
			ft.hide(mSwitchMapping);
		}
		if (mVideoFragment != null) {
			ft.show(mVideoFragment);
		}
		if (srf != null) {
			ft.hide(srf);
		}
		if (svf != null) {
			svf.showRecordBar(true);
			ft.hide(svf);
		}
		ft.commit();
	}

	/**
	 * The preview replaces the video in frameLayout_video and is a back-stack entry named
	 * VideoPreView. The PiP overlay is hidden while the preview exists and shown again from its
	 * DoBack (as it leaves) if a PiP item is still set. (The fragment manager takes no anonymous
	 * fragment class.)
	 */
	private void showShortVideoPreView(final String path) {
		final VideoPreViewFragment vvf = new VideoPreViewFragment(mActivity, path);
		vvf.onServiceConnected(mRefService);
		vvf.setAnimalTarget(getSnapshotSaveAnimationTarget());
		vvf.setDoBack(new DoBack() {

			@Override
			public void dothing() {
				mControllerButtons.setVideoControlStatus(true);
				Log.v("ccc", "判断是否有画中画，恢复之");
				if (mPiPItem != null) {
					mTouchLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.hide(mVideoFragment);
		ft.add(R.id.frameLayout_video, vvf, "VideoPreView");
		ft.addToBackStack("VideoPreView");
		ft.commit();
		// run() is called directly, not posted, so the first frame is read from the file on this
		// thread before the overlay is hidden.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				vvf.setFirstFrameBitmap(AnimationHelper.getVideoFrame(path));
			}
		};
		run.run();

		// Hidden while the preview is up; DoBack shows it again if a picture-in-picture item still
		// exists.
		mTouchLinearLayout.setVisibility(View.GONE);
	}

	public void slotVideoPopBack() {

	}

	/**
	 * Forwards a double tap on the drag view to the box as a motion event with the same x and y.
	 */
	public void slotVideoDoubleTap(int x, int y) {
		RemoteModuleDefines.tagRemoteScreenMotionEvent tap = new RemoteModuleDefines.tagRemoteScreenMotionEvent();
		tap.MethodName = "RemoteScreenMotionEvent";
		tap.Type = RemoteModuleDefines.REMOTE_SCREEN_MOTION_EVENT_TYPE_DOUBLE_TAP;
		tap.X = x;
		tap.Y = y;
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteScreenMotionEvent(tap);
		}
	}

	/**
	 * Video controls stay disabled until the preview's DoBack turns them on again.
	 */
	public void slotShortVideoComplete(final String path) {
		showShortVideoPreView(path);
		mControllerButtons.setVideoControlStatus(false);
	}

	public void slotVideoTap() {

	}

	private boolean mbRelaying;

	/**
	 * First compares the reported mute state with the one the mute button's tag implies. If they
	 * differ, only the icon and seek-bar look change; if they match and Result is 0, the volume
	 * buttons follow the limits: 100 disables increase, 0 disables decrease, anything between
	 * enables both. The seek-bar value is not moved here.
	 */
	public void slotVolumeControlSetResponse(final RemoteModuleDefines.tagRemoteVolumeControlSetResponse rvcr) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rvcr.MuteStatus != (mControllerButtons.getMuteTag() == R.drawable.mute_normal_selector ? RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED : RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED)) {
					if (rvcr.MuteStatus == RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED) {
						mControllerButtons.setMuteSrcAndTag(R.drawable.mute_normal_selector);
						mControllerButtons.setSeekBarResource(R.drawable.seekbar_volume);
					} else if (rvcr.MuteStatus == RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED) {
						mControllerButtons.setMuteSrcAndTag(R.drawable.mute_stop_selector);
						mControllerButtons.setSeekBarResource(R.drawable.seekbar_volume_disable);
					}
				} else {
					if (rvcr.Result == 0) {
						if (rvcr.CurrentValue == 100) {
							mControllerButtons.setVolumeDecreaseEnable(true);
							mControllerButtons.setVolumeIncreaseEnable(false);
						} else if (rvcr.CurrentValue == 0) {
							mControllerButtons.setVolumeDecreaseEnable(false);
							mControllerButtons.setVolumeIncreaseEnable(true);
						} else {
							mControllerButtons.setVolumeDecreaseEnable(true);
							mControllerButtons.setVolumeIncreaseEnable(true);
						}
					}
				}
			}
		});
	}

	/**
	 * Unlike the set response, the mute look is applied without comparing, and on Result 0 the
	 * seek bar also takes CurrentValue; for example a value of 0 sets the bar to 0 and disables
	 * the decrease button.
	 */
	public void slotVolumeControlGetResponse(final RemoteModuleDefines.tagRemoteVolumeControlGetResponse rvcr) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rvcr.MuteStatus == RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED) {
					mControllerButtons.setMuteSrcAndTag(R.drawable.mute_normal_selector);
					mControllerButtons.setSeekBarResource(R.drawable.seekbar_volume);
				} else if (rvcr.MuteStatus == RemoteModuleDefines.REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED) {
					mControllerButtons.setMuteSrcAndTag(R.drawable.mute_stop_selector);
					mControllerButtons.setSeekBarResource(R.drawable.seekbar_volume_disable);
				}
				if (rvcr.Result == 0) {
					mControllerButtons.setVolumeValue(rvcr.CurrentValue);
					if (rvcr.CurrentValue == 100) {
						mControllerButtons.setVolumeDecreaseEnable(true);
						mControllerButtons.setVolumeIncreaseEnable(false);
					} else if (rvcr.CurrentValue == 0) {
						mControllerButtons.setVolumeDecreaseEnable(false);
						mControllerButtons.setVolumeIncreaseEnable(true);
					} else {
						mControllerButtons.setVolumeDecreaseEnable(true);
						mControllerButtons.setVolumeIncreaseEnable(true);
					}
				}
			}
		});
	}

	/**
	 * The name is replaced only when GetResponseName equals VALUE_YES.
	 */
	public void slotPersonalResponse(final OptionModuleDefines.tagOptionPersonalGetResponse res) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (res.GetResponseName == OptionModuleDefines.VALUE_YES) {
					mTvDeviceName.setText(res.Name);
				}
			}
		});
	}

	/**
	 * Full state sync from the box, applied on the UI thread: rect list (deferred after a recent
	 * drag), record timer, screen transform, floating picture, surface list and support flags.
	 */
	public void slotSyncMappingStatus(final RemoteModuleDefines.tagRemoteStatusSyncResponse res) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((System.currentTimeMillis() - mDragAndDropView.mlDrapTime) > DRAP_DROP_WAIT_TIME) {
					Log.v("ccc", "slotSyncMappingStatus 0 ↓");
					mDragAndDropView.setRectList(res.SwitchRectList);
					Log.v("ccc", "slotSyncMappingStatus 0 ↑");
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.v("ccc", "slotSyncMappingStatus 1 ↓");
							mDragAndDropView.setRectList(res.SwitchRectList);
							Log.v("ccc", "slotSyncMappingStatus 1 ↑");
						}
					}, DRAP_DROP_WAIT_TIME);
				}
				// With 0 the record button is reset to its start look; any other value restarts
				// the timer from it.
				if (res.RecordElapsedTime == 0) {
					mControllerButtons.reset();
					mControllerButtons.setSenderStartBg();
				} else {
					mControllerButtons.startRecord(res.RecordElapsedTime);
				}
				// The transform is reset only when Scale differs from 1000000 and both X0 and Y0
				// are non-zero; for example Scale 2000000 with X0 100 and Y0 200 sends the
				// full-range frame, while X0 0 sends nothing whatever the Scale.
				if ((res.ScreenTransform.Scale != 1000000)
						&& ((res.ScreenTransform.X0 != 0) && (res.ScreenTransform.Y0 != 0))) {
					RemoteModuleDefines.tagRemoteScreenTransform showFrame = new RemoteModuleDefines.tagRemoteScreenTransform();
					showFrame.MethodName = "RemoteScreenTransform";
					showFrame.X0 = 0;
					showFrame.Y0 = 0;
					showFrame.X1 = 65535;
					showFrame.Y1 = 65535;
					showFrame.Scale = 1000000;// 重置画面比例
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteScreenTransform(showFrame);
				}
				// The overlay and the stop entry are hidden first, and in this slot they come back
				// for a non-empty PiPList; a null PiPList leaves them hidden without touching
				// mPiPItem, SelectIds or the state.
				mTouchLinearLayout.setVisibility(View.GONE);
				mPopControllerMore.setStopVisibility(View.GONE);
				if (res.PiPList != null) {
					if (!res.PiPList.isEmpty()) {
						SelectIds.clear();
						SelectIds.add(res.PiPList.get(0).Id);
						mPiPItem = res.PiPList.get(0);
						mPopControllerMore.setStopVisibility(View.VISIBLE);
						mTouchLinearLayout.setVisibility(View.VISIBLE);
						Log.v("ccc", "服务器sync同步,且支持PIP,直接显示mIvPipExit");
						if (mIvPipExit != null) {
							mIvPipExit.setVisibility(mbFullScreen ? View.GONE : View.VISIBLE);
						}
					} else {
						SelectIds.clear();
						mPiPItem = null;
					}
					// Forces initPiPView to reinstall its listeners.
					mPIPType = PIPType.Idle;
					initPiPView();
				}

				// The list is refilled in place because the grid adapter was given this same list.
				SurfaceList.clear();
				SurfaceList.addAll(res.SurfaceList);
				if (mSwitchGridAdapter != null) {
					mSwitchGridAdapter.notifyDataSetChanged();
				}
				// The support flags are kept in static fields of Common, outside this fragment,
				// and the rebroadcast entry follows SupportRelay.
				if (res.SupportRelay == 1) {
					Common.s_bSupportRelay = true;
					mPopControllerMore.setRebroadcastVisibility(View.VISIBLE);
				} else {
					Common.s_bSupportRelay = false;
					mPopControllerMore.setRebroadcastVisibility(View.GONE);
				}
				if (res.SupportIPCamera == 1) {
					Common.s_bSupportIPCCamera = true;
				} else {
					Common.s_bSupportIPCCamera = false;
				}
			}
		});
	}

	/**
	 * Same deferral as slotSyncMappingStatus: within DRAP_DROP_WAIT_TIME of the last drag the rect
	 * list is applied one wait time later.
	 */
	public void slotMappingSwitchModeResponse(final RemoteModuleDefines.tagRemoteSwitchScreenModeResponse res) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((System.currentTimeMillis() - mDragAndDropView.mlDrapTime) > DRAP_DROP_WAIT_TIME) {
					Log.v("ccc", "CF slotMappingSwitchModeResponse 0 ↓");
					mDragAndDropView.setRectList(res.SwitchRectList);
					Log.v("ccc", "CF slotMappingSwitchModeResponse 0 ↑");
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.v("ccc", "CF slotMappingSwitchModeResponse 1 ↓");
							mDragAndDropView.setRectList(res.SwitchRectList);
							Log.v("ccc", "CF slotMappingSwitchModeResponse 1 ↑");
						}
					}, DRAP_DROP_WAIT_TIME);
				}
			}
		});
	}

	/**
	 * A floating-picture change made on the box itself: it restarts the exit-button timer and
	 * moves the overlay to the first item, unless in full screen; mPiPItem is left as it was.
	 */
	public void slotSwitchPiP(final RemoteModuleDefines.tagRemoteSwitchPiP pip) {
		Log.v("ccc", "盒子端直控PIP slotSwitchPiP:" + pip);
		mView.post(new Runnable() {
			@Override
			public void run() {
				freshPIPExitBt();
				if ((pip != null && pip.PiPList != null && !pip.PiPList.isEmpty() && !mbFullScreen)) {
					setPIPTouchLinearLayout(pip.PiPList.get(0));
				}
			}
		});

	}

	/**
	 * True while the exit-button hide timer is pending; mRunnableHelper clears it.
	 */
	private boolean isStartTimer = false;

	/**
	 * Runs one second after the last floating-picture event, shows the exit button again unless in
	 * full screen, and ends the timer.
	 */
	private Runnable mRunnableHelper = new Runnable() {

		@Override
		public void run() {
			if (mIvPipExit != null) {
				mIvPipExit.setVisibility(mbFullScreen ? View.GONE : View.VISIBLE);
				Log.v("ccc", "计时结束任然没有新数据，就显示PIP关闭按钮");
			}
			isStartTimer = false;
		}
	};

	/**
	 * The first event hides the exit button and starts a one-second timer, and later events
	 * restart it, so the button comes back one second after the last event: events at 0, 400 and
	 * 900 ms bring it back at 1900 ms. Nothing happens in full screen.
	 */
	private void freshPIPExitBt() {
		if ((mIvPipExit != null) && !mbFullScreen) {
			if (!isStartTimer) {
				Log.v("ccc", "事件一来就隐藏PIP关闭按钮,开启1秒倒计时:");
				mIvPipExit.setVisibility(View.GONE);
				isStartTimer = true;
				mView.postDelayed(mRunnableHelper, 1000);
			} else {
				Log.v("ccc", "重新计时");
				mView.removeCallbacks(mRunnableHelper);
				mView.postDelayed(mRunnableHelper, 1000);
			}
		}
	}

	/**
	 * The Move check runs on the calling thread, while the state is read again inside the posted
	 * task on the UI thread; in Start or SwitchScreen a non-empty reply becomes mPiPItem and
	 * re-lays the overlay through initPiPView, and in Stop the item and selection are cleared.
	 */
	public void slotSwitchPiPResponse(final RemoteModuleDefines.tagRemoteSwitchPiPResponse pip) {
		Log.v("ccc", "----slotSwitchPiPResponse:" + pip + " mPIPType:" + mPIPType + " mTouchPIPViewUp:" + mTouchPIPViewUp);
		mView.post(new Runnable() {
			@Override
			public void run() {
				freshPIPExitBt();
			}
		});
		if (mPIPType != PIPType.Move) {// 移动时不再处理
			mView.post(new Runnable() {
				@Override
				public void run() {
					if ((mPIPType == PIPType.Start) || (mPIPType == PIPType.SwitchScreen)) {
						if (pip.PiPList != null && !pip.PiPList.isEmpty()) {
							mPiPItem = pip.PiPList.get(0);
							if (mTouchLinearLayout.getVisibility() != View.VISIBLE) {
								mTouchLinearLayout.setVisibility(View.VISIBLE);
							}
							mPopControllerMore.setStopVisibility(View.VISIBLE);
							initPiPView();
						}
					} else if (mPIPType == PIPType.Stop) {
						mPiPItem = null;
						SelectIds.clear();
						mTouchLinearLayout.setVisibility(View.GONE);
						mPopControllerMore.setStopVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * A mode change pushed by the box, deferred after a recent drag in the same way as the mode
	 * response.
	 */
	public void slotMappingSwitchScreenMode(final RemoteModuleDefines.tagRemoteSwitchScreenMode mode) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((System.currentTimeMillis() - mDragAndDropView.mlDrapTime) > DRAP_DROP_WAIT_TIME) {
					Log.v("ccc", "slotMappingSwitchScreenMode 0 ↓");
					mDragAndDropView.setRectList(mode.SwitchRectList);
					Log.v("ccc", "slotMappingSwitchScreenMode 0 ↑");
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.v("ccc", "slotMappingSwitchScreenMode 1 ↓");
							mDragAndDropView.setRectList(mode.SwitchRectList);
							Log.v("ccc", "slotMappingSwitchScreenMode 1 ↑");
						}
					}, DRAP_DROP_WAIT_TIME);
				}
			}
		});
	}

	/**
	 * Closes the shared dialog and the more popup on the UI thread.
	 */
	public void slotNetDisconnect() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCommonDialog != null) {
					mCommonDialog.dismiss();
				}
				mPopMore.dismiss();
			}
		});
	}

	/**
	 * Clicks from ControllerButtons take the same path as this fragment's own clicks.
	 */
	public void slotControllerButtonsClickEvent(View v) {
		onMyClick(v);
	}

	/**
	 * The seek bar's progress is sent as a specific volume value.
	 */
	public void slotSeekbarEvent(Integer progress) {
		RemoteModuleDefines.tagRemoteVolumeControlSet rvcup = new RemoteModuleDefines.tagRemoteVolumeControlSet();
		rvcup.MethodName = "RemoteVolumeControlSet";
		rvcup.Type = RemoteModuleDefines.REMOTE_VOLUME_CONTROL_TYPE_SPECIFY;
		rvcup.SpecifyValue = progress;
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteVolumeControlSet(rvcup);
		}
	}

	/**
	 * Receives the screen-capture permission result: RESULT_OK calls setSenderBg(true), and any
	 * other result, a cancel included, calls setSenderBg(false).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			mControllerButtons.setSenderBg(false);
		} else {
			mControllerButtons.setSenderBg(true);
		}
	}

	/**
	 * Resets the buttons when the service reports that media projection stopped; the null check
	 * covers a signal before the buttons exist.
	 */
	public void slotStopMediaProjection() {
		if (mControllerButtons != null) {
			mControllerButtons.reset();
		}
	}

	/**
	 * Round-menu index: 0 starts or stops screen casting, 1 opens short-video recording, 2 starts
	 * recording or asks to stop it, 3 takes a snapshot and 4 opens the mapping layer. A network
	 * error blocks all of them. The early returns leave ft uncommitted; nothing has been added to
	 * it by then.
	 */
	public void slotRoundMenuClickEvent(Integer i, Boolean isConnectStatus, Boolean isRecordingStatus) {
		if (mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr()) {
			mControllerButtons.setSenderBg(false);
			mRefService.showToast(R.string.network_exception);
		} else {
			getFragmentManager().executePendingTransactions();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ShortVideoRecordFragment svf;
			switch (i) {
				case 0:
					if (mbRelaying) {
						mControllerButtons.setSenderBg(false);
						checkRelayStopDialogAndShow();
						return;// 转播中不能投屏
					}
					// Casting needs a non-zero support_private on the connected room info; with 0
					// the sender button is reset and a toast shown.
					if (mRefService.mEboxJNIBinder.mConnectClassRoomInfo.support_private == 0) {
						mControllerButtons.setSenderBg(false);
						mRefService.showToast(R.string.unsupportprivate);
						return;
					}
					// Starting asks the user for screen-capture permission, and the answer arrives
					// in onActivityResult. Stopping ends capture, sends the fixed four bytes and
					// resets the sender button.
					if (!isConnectStatus) {// 开启录屏
						MediaProjectionManager manager = (MediaProjectionManager) mActivity
								.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
						mActivity.startActivityForResult(manager.createScreenCaptureIntent(), MainActivity.REQUEST_CODE_CONTROLLER);
					} else {// 停止录屏
						mRefService.stopScreenCapture();
						final byte[] byteBuffer = { 0x53, 0x54, 0x4F, 0x50 };
						mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
						mControllerButtons.setSenderBg(true);
					}
					break;
				case 1:
					initFragmentTransaction(ft);
					svf = (ShortVideoRecordFragment) getFragmentManager().findFragmentByTag("ShortVideo");
					if (svf == null) {
						svf = new ShortVideoRecordFragment(mActivity);
						svf.onServiceConnected(mRefService);
						svf.sigPopBack.connect(this, "slotVideoPopBack");
						svf.sigRecordComplete.connect(this, "slotShortVideoComplete");
					}
					if (svf.isAdded()) {
						ft.show(svf);
					} else {
						ft.add(R.id.frameLayout_controller, svf, "ShortVideo");
					}
					ft.addToBackStack("ShortVideo");
					ft.commit();
					break;
				case 2:// 录像
					if (mControllerButtons.isRecord) {
						showCommonDialog(getStopRecordView());
					} else {
						mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestRecord(true);
					}
					break;
				case 3:
					// A progress dialog is shown before the request; slotSnapshotResponse
					// dismisses it when a successful reply arrives.
					CastApplication.getInstance().sendMessage(CastApplication.SHOW_PROGRESS_DIALOG);
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSnapshot();
					break;
				case 4:
					if (mbRelaying) {
						checkRelayStopDialogAndShow();
						return;
					}
					// A full-screen picture is shrunk to its box before the mapping layer opens,
					// with SwitchScreen set so the reply is adopted.
					if (mPiPItem != null && mPiPItem.FullScreen == 1) {
						mPIPType = PIPType.SwitchScreen;
						mPiPItem.FullScreen = 0;
						mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(mPiPItem);
					}

					initFragmentTransaction(ft);
					if (mSwitchMapping.isAdded()) {
						ft.show(mSwitchMapping);
					} else {
						ft.add(R.id.frameLayout_controller, mSwitchMapping, "SwitchMapping");
					}
					ft.addToBackStack("SwitchMapping");
					mDragAndDropView.setVisibility(View.VISIBLE);
					ft.commit();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Hides the drag view when the mapping layer reports going back.
	 */
	public void slotSwitMappigBack() {
		LogUtils.d("ll1 slotSwitMappigBack");
		mDragAndDropView.setVisibility(View.GONE);
	}

	/**
	 * Type 1 opens the camera position list and type 2 the position info, each with the surface id
	 * under its own key (surface_id or surfaceID), which must match what that fragment reads;
	 * other types are ignored.
	 */
	public void slotBtnClick(Integer type, Protocol.tagSurfaceItem info) {
		if (type == 1) {
			SettingCameraPositionListFragment fragment = getSettingCameraPositionListFragment();
			Bundle bundle = new Bundle();

			bundle.putInt("surface_id", info.Id);
			fragment.setArguments(bundle);
			fragment.onServiceConnected(mRefService);
			FragmentHelper.showFragment(mActivity, fragment, this);
		} else if (type == 2) {
			SettingCameraPositionInfoNoBtnFragment fragment = getSettingCameraPositionInfoNoBtnFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("surfaceID", info.Id);
			fragment.setArguments(bundle);
			fragment.onServiceConnected(mRefService);
			FragmentHelper.showFragment(mActivity, fragment, this);
		}
	}

	protected SettingCameraPositionInfoNoBtnFragment getSettingCameraPositionInfoNoBtnFragment() {
		return new SettingCameraPositionInfoNoBtnFragment();
	}

	protected SettingCameraPositionListFragment getSettingCameraPositionListFragment() {
		return new SettingCameraPositionListFragment();
	}

	/**
	 * Asks the mapping fragment to send the selection after the drag view reports a switch.
	 */
	public void slotSwitchSelevtedId() {
		mSwitchMapping.sendSwitchedSelectedIds();
	}

	public void slotGetShotsnap() {
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSnapshot();
		}
	}

	/**
	 * Going back from the snapshot layer flies the preview image to the save target and turns
	 * video controls back on; delete only hides the image.
	 */
	public void slotShotsnapBack() {
		snapshotSaveAnimation(mIvShotSnap);
		mControllerButtons.setVideoControlStatus(true);
	}

	public void slotShotsnapDelete() {
		setShotSnapView(false);
		mControllerButtons.setVideoControlStatus(true);
	}

	/**
	 * On Result 0 the JPEG data is decoded from Base64 and a name of the form snapshot_ plus the
	 * yyyy-MM-dd HH_mm_ss time plus .png is made; the UI work is posted and the file is saved on
	 * the calling thread right after, so the save does not wait for the UI update. A null bitmap
	 * gives a failure toast. Any other Result closes the shared dialog and shows the same toast.
	 */
	@SuppressLint("SimpleDateFormat")
	public void slotSnapshotResponse(RemoteModuleDefines.tagRemoteSnapshotResponse response) {
		final int result = response.Result;
		Log.w("snapshot", "Controller  snapshot result :" + response.Result + "   des:" + response.Describe);
		if (result == 0) {
			final Bitmap bitmap = Common.decodeBase64(response.JpegData);
			Date date = new Date(System.currentTimeMillis());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
			msFileName = df.format(date);
			msFileName = "snapshot_" + msFileName + ".png";
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
					OnMultiClickListener.updateLastClickTime();
					if (bitmap != null) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						initFragmentTransaction(ft);
						ShotsnapRecordFragment srf = (ShotsnapRecordFragment) getFragmentManager().findFragmentByTag(
								"ShotsnapRecord");
						if (srf == null) {
							srf = new ShotsnapRecordFragment(mActivity);
							srf.onServiceConnected(mRefService);
							srf.sigBack.connect(ControllerFragment.this, "slotShotsnapBack");
							srf.sigDelete.connect(ControllerFragment.this, "slotShotsnapDelete");
						}
						// The path is set on a reused fragment too, so the snapshot layer refers
						// to the newest file.
						srf.setPath(msFileName);
						if (srf.isAdded()) {
							ft.show(srf);
						} else {
							ft.add(R.id.frameLayout_controller, srf, "ShotsnapRecord");
						}
						ft.addToBackStack("ShotsnapRecord");
						ft.commit();

						showShotsnapBitmap(bitmap);
						mControllerButtons.setVideoControlStatus(false);
					} else {
						mRefService.showToast(R.string.snapshot_fail);
					}
				}
			});
			FileHelper.saveBitmap2File(bitmap, msFileName, Environment.getExternalStorageDirectory().getPath()
					+ "/CastController/snapshot/");
		} else {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCommonDialog != null) {
						mCommonDialog.dismiss();
					}
					mRefService.showToast(R.string.snapshot_fail);
				}
			});
		}
	}

	protected void setShotSnapView(boolean isVisible) {
		mIvShotSnap.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The image is cleared before the new bitmap is set, then shown with the pulse from
	 * getShotsnapAnimation.
	 */
	private void showShotsnapBitmap(Bitmap bmp) {
		mIvShotSnap.setImageBitmap(null);
		mIvShotSnap.setImageBitmap(bmp);
		setShotSnapView(true);
		Animation as = getShotsnapAnimation();
		as.setAnimationListener(new Animation.AnimationListener() {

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
		mIvShotSnap.startAnimation(as);
	}

	/**
	 * Bottom slide-in used for the layers inside this screen: mapping, short video and snapshot.
	 */
	protected void initFragmentTransaction(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.fragment_slide_bottom_in, R.anim.fragment_slide_static,
				R.anim.fragment_slide_static, R.anim.fragment_slide_bottom_out);
	}

	/**
	 * Right-left slides used for whole pages such as gallery, about and settings; the boolean only
	 * chooses this overload.
	 */
	protected void initFragmentTransaction(FragmentTransaction ft, boolean other) {
		ft.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
				R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
	}

	/**
	 * Scales the snapshot up to 10 % past the full screen size in 200 ms, holds, then from 300 ms
	 * scales by the inverse; AnimationSet multiplies the two, so it ends at its own size. Example:
	 * a 1080 px screen with a 16 px margin gives oldWidth 1048 and oldHeight 589; the first step
	 * grows x to 1188 / 1048 ≈ 1.13 and the second multiplies by about 0.88.
	 */
	private Animation getShotsnapAnimation() {
		int oldWidth = (int) (Common.s_Metric.widthPixels - 2 * mActivity.getResources().getDimension(
				R.dimen.view_items_margin));
		int oldHeight = (int) (oldWidth * mfRatio);
		int width = Common.s_Metric.widthPixels;
		int height = (int) (width * 9 / 16F);

		AnimationSet aSet = new AnimationSet(true);
		float r = 1.1f;
		ScaleAnimation sa1 = new ScaleAnimation(1.0f, width * r / oldWidth, 1.0f, height * r / oldHeight,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa1.setDuration(200);
		aSet.addAnimation(sa1);
		ScaleAnimation sa2 = new ScaleAnimation(1.0f, oldWidth / (width * r), 1.0f, oldHeight / (height * r),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa2.setDuration(200);
		sa2.setStartOffset(300);
		aSet.addAnimation(sa2);
		return aSet;
	}

	/**
	 * Each resume starts out of full screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setFullScreen(false);
	}

	/**
	 * Returns at once before the view exists. Full screen hides system bars with sticky immersive
	 * flags and the title, turns to landscape, sizes the show view to the real display, enables
	 * video zoom and hides the exit button; leaving restores the saved flags and portrait, sizes
	 * the view to width × mfRatio and resets zoom.
	 */
	public void setFullScreen(boolean full) {
		Log.v("ccc", "ControllerFragment setFullScreen:" + full + " mfRatio:" + mfRatio);
		if (mFlShowView == null)
			return;
		mbFullScreen = full;
		if (full) {
			// 隐藏导航栏和状态栏，沉浸式全屏
			mFlShowView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			mLlTitle.setVisibility(View.GONE);
			setOrientationSensorLandScape();
		} else {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mFlShowView.setSystemUiVisibility(mnVisibility);
			mLlTitle.setVisibility(View.VISIBLE);
			setOrientationSensorPortrait();
		}

		DisplayMetrics dm = new DisplayMetrics();
		// 取真实屏幕尺寸（包含虚拟按键区域）
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFlShowView.getLayoutParams();
		if (full) {
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			lp.setMargins(0, 0, 0, 0);
			mIvQuitFullScreen.setVisibility(View.VISIBLE);
			mVideoFragment.setZoomEnable(true, dm.widthPixels, dm.heightPixels);
			if (mIvPipExit != null) {
				mIvPipExit.setVisibility(View.GONE);
			}
		} else {
			lp.width = Common.s_Metric.widthPixels;
			lp.height = (int) (lp.width * mfRatio);
			mIvQuitFullScreen.setVisibility(View.GONE);
			mVideoFragment.resetZoomInfo();
			mVideoFragment.setZoomEnable(false, 0, 0);
			if (mIvPipExit != null) {
				mIvPipExit.setVisibility(mbFullScreen ? View.GONE : View.VISIBLE);
			}
		}
		mFlShowView.setLayoutParams(lp);
	}

	/**
	 * Sets the show view to screen width × mfRatio (1080 × 0.5625 gives 607 px); the snapshot
	 * view's params are logged and reapplied unchanged.
	 */
	protected void setShowViewAndShotSnapParams() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFlShowView.getLayoutParams();
		lp.width = Common.s_Metric.widthPixels;
		lp.height = (int) (lp.width * mfRatio);
		mFlShowView.setLayoutParams(lp);

		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) mIvShotSnap.getLayoutParams();
		Log.v("ccc", "ColltrollerFragment setShowViewAndShotSnapParams mfRatio:" + mfRatio + ", width:" + lps.width
				+ ", lps.height:" + lps.height + ", Common.s_Metric.widthPixels:" + Common.s_Metric.widthPixels
				+ ", px(R.dimen.view_items_margin):" + mActivity.getResources().getDimension(R.dimen.view_items_margin));
		mIvShotSnap.setLayoutParams(lps);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	public View getDisconnectView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_disconnect_device, null);

		Button btnDisconnect = (Button) view.findViewById(R.id.button_disconnect);
		Button btnDS = (Button) view.findViewById(R.id.button_disconnect_and_standby);
		Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
		LinearLayout llName = (LinearLayout) view.findViewById(R.id.linearLayout_pop_name);
		llName.setBackgroundResource(R.drawable.pop_bg_corner);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});
		btnDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetControllerFragment();
				mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
				mRefService.mEboxJNIBinder.Disconnect();
				mCommonDialog.dismiss();
				mRefService.sigLogout.emit();
			}
		});
		btnDS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefService != null) {
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteStandby();
				}
				resetControllerFragment();
				mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
				mRefService.mEboxJNIBinder.Disconnect();
				mCommonDialog.dismiss();
				mRefService.sigLogout.emit();
			}
		});
		return view;
	}

	@SuppressLint("InflateParams")
	private View getStopRecordView() {
		if (mStopRecordView != null) {
			return mStopRecordView;
		}
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_stop_record, null);

		TextView tvGoOn = (TextView) view.findViewById(R.id.textView_cancle);
		TextView tvStop = (TextView) view.findViewById(R.id.textView_confirm);
		tvStop.setText(R.string.record_stop);
		tvStop.setTextColor(this.getResources().getColor(R.color.pop_button_red_text_color));
		tvStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestRecord(false);
				mCommonDialog.dismiss();
			}
		});
		tvGoOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.dismiss();
			}
		});

		mStopRecordView = view;
		return view;
	}

	/**
	 * Factory used by getPicinPicView; it receives the shared lists and map.
	 */
	private SwitchGridAdapter getSwitchGridAdapter(NetworkService service, ArrayList<Protocol.tagSurfaceItem> SurfaceList,
			ArrayList<Integer> SelectIds, HashMap<String, Bitmap> ThumbnailMap) {
		return new SwitchGridAdapter(service, SurfaceList, SelectIds, ThumbnailMap);
	}

	/**
	 * SurfaceList takes the list after the change. For a delete, selected ids matching a deleted
	 * surface are removed, and if it was the floating surface (or there is no item) the overlay
	 * and stop entry are hidden; for example SelectIds [3] with mPiPItem.Id 3 and surface 3
	 * deleted leaves no selection and no item.
	 */
	public void slotMappingStatusUpdate(final RemoteModuleDefines.tagRemoteSurfaceUpdate update) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SurfaceList.clear();
				SurfaceList.addAll(update.AfterList);
				if (update.ChangeType == RemoteModuleDefines.REMOTE_SURFACE_UPDATE_CHANGETYPE_DELETE) {
					for (int i = 0; i < SelectIds.size(); i++) {// 删除画中画
						for (Protocol.tagSurfaceItem Item : update.ChangeItems) {
							if (SelectIds.get(i) == Item.Id) {
								if (mPiPItem == null) {
									mPopControllerMore.setStopVisibility(View.GONE);
									mTouchLinearLayout.setVisibility(View.GONE);
								} else if (mPiPItem.Id == SelectIds.get(i)) {
									mPopControllerMore.setStopVisibility(View.GONE);
									mTouchLinearLayout.setVisibility(View.GONE);
									mPiPItem = null;
								}
								// i-- after the removal keeps the index on the element that moved
								// into this slot, and break moves on to it.
								SelectIds.remove(i--);
								break;
							}
						}
					}
				}
				if (mSwitchGridAdapter != null) {
					mSwitchGridAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The Base64 JPEG is decoded on the calling thread; the map and the visible thumbnail are
	 * updated on the UI thread.
	 */
	public void slotUpdateThumbnail(final RemoteModuleDefines.tagRemoteSurfaceThumbnail res) {
		final Bitmap bitmap = Common.decodeBase64(res.JpegData);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Grid item views must carry the same tag, belrenor plus the surface id, for
				// findViewWithTag to find them. The map is updated even before the grid exists.
				String tag = "belrenor" + res.Id;
				ImageView mIV = null;
				mThumbnailMap.put(tag, bitmap);
				if (mGvMapping != null) {
					mIV = (ImageView) mGvMapping.findViewWithTag(tag);
				}
				if (mIV != null) {
					mIV.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Replaces the relay list reference; a null response or list is ignored, and the adapter is
	 * refreshed when the relay dialog has been built.
	 */
	public void slotRelayListResponse(RemoteModuleDefines.tagRemoteRelayListResponse info) {
		if ((info != null) && (info.RelayList != null)) {
			mRebroadCastList = info.RelayList;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mRebroadCastAdapter != null) {
						mRebroadCastAdapter.setShowDataList(mRebroadCastList);
					}
				}
			});
		}
	}

	/**
	 * Copies each reported receive status onto the stored item with the same Mac; reported items
	 * with no match are ignored. A reply after the stop text was pressed closes the shared dialog.
	 */
	public void slotRelaySwitchResponse(RemoteModuleDefines.tagRemoteRelaySelectResponse info) {
		if ((info != null) && (info.RelayList != null)) {
			for (RemoteModuleDefines.tagRelayItem item : info.RelayList) {
				for (RemoteModuleDefines.tagRelayItem item2 : mRebroadCastList) {
					if (item.Mac.equals(item2.Mac)) {
						item2.RelayReceiveStatus = item.RelayReceiveStatus;
						break;
					}
				}
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (freshRebroadCastGridView()) {
						mRebroadCastAdapter.setShowDataList(mRebroadCastList);
					}
				}
			});
			if (isPressStopView) {
				isPressStopView = false;
				if (mCommonDialog != null) {
					mCommonDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Replaces the whole relay list and refreshes the grid when the list is non-empty.
	 */
	public void slotRelayNotify(RemoteModuleDefines.tagRemoteRelayNotify info) {
		if ((info != null) && (info.RelayList != null)) {
			mRebroadCastList = info.RelayList;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (freshRebroadCastGridView()) {
						mRebroadCastAdapter.setShowDataList(mRebroadCastList);
					}
				}
			});
		}
	}

	/**
	 * Statuses other than PERMITING and IDLE show the relay notice with the relay name. PERMITING
	 * opens the accept dialog, whose title is reset on each such notice so a reused dialog shows
	 * the current name; other statuses close it, and processRelayReceiveStatus sets mbRelaying for
	 * RECEIVING and clears it otherwise.
	 */
	public void slotRelayStatusNotify(final RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify info) {
		if (info == null)
			return;
		Log.v("ccc", "转播状态变化通知 info:" + info);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((info.RelayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING) && (info.RelayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE)) {
					freshRebroadcastNotice(true, (info != null) ? info.RelayName : "");
				} else {
					freshRebroadcastNotice(false, null);
				}
				if (info.RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING) {
					if (mRelayReceiveDialog == null) {
						mRelayReceiveDialog = new AbsDialog(mActivity);
						AbsDialogViewAutoDismiss view = new AbsDialogViewAutoDismiss(mActivity);
						view.setTitle(String.format(getString(R.string.is_accept_relay), info.RelayName))
								.setCancelText(R.string.reject).setConfirmText(R.string.accept);

						// The first listener accepts the relay, the second rejects it and closes
						// the dialog.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRmoteRelayPermitRequest(true);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRmoteRelayPermitRequest(false);
								mRelayReceiveDialog.dismiss();
							}
						});

						view.initView(mRelayReceiveDialog);
						mRelayReceiveDialog.setContentView(view.getRootView());
					}
					((TextView) mRelayReceiveDialog.findViewById(R.id.title)).setText(String.format(getString(R.string.is_accept_relay), info.RelayName));
					mRelayReceiveDialog.show();
					Common.showWindow(mRelayReceiveDialog.getWindow(), false);
				} else {
					if ((mRelayReceiveDialog != null) && mRelayReceiveDialog.isShowing()) {
						mRelayReceiveDialog.dismiss();
					}
					processRelayReceiveStatus(info.RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING);
				}
			}
		});
	}

	/**
	 * Shows a toast naming the relay for the four known errors; other codes are ignored.
	 */
	public void slotRelayErrorNotify(RemoteModuleDefines.tagRemoteRelayErrorNotify info) {
		switch (info.RelayError) {
			case RemoteModuleDefines.REMOTE_RELAY_ERROR_INIT_FAILED:
				mRefService.showToast(String.format(getString(R.string.relay_err_init_failed), info.Name));
				break;
			case RemoteModuleDefines.REMOTE_RELAY_ERROR_REJECT:
				mRefService.showToast(String.format(getString(R.string.relay_err_reject), info.Name));
				break;
			case RemoteModuleDefines.REMOTE_RELAY_ERROR_ANOTHER:
				mRefService.showToast(String.format(getString(R.string.relay_err_receive_relay), info.Name));
				break;
			case RemoteModuleDefines.REMOTE_RELAY_ERROR_SENDING:
				mRefService.showToast(String.format(getString(R.string.relay_err_sending_relay), info.Name));
				break;
			default:
				break;
		}
	}

	/**
	 * A successful receive marks relaying, closes the shared dialog and hides the mapping layer; a
	 * failure just clears the flag.
	 */
	private void processRelayReceiveStatus(boolean succ) {
		if (succ) {
			mbRelaying = true;
			if ((mCommonDialog != null) && mCommonDialog.isShowing()) {
				mCommonDialog.dismiss();
			}
			if (mSwitchMapping != null) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
				if (mSwitchMapping.isAdded()) {
					ft.hide(mSwitchMapping);
				}
				ft.commit();
			}
		} else {
			mbRelaying = false;
		}
	}

	/**
	 * Result 0 counts as a successful receive.
	 */
	public void slotRelayPermitResponse(RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse info) {
		if (info != null) {
			processRelayReceiveStatus(info.Result == 0);
		}
	}

	public void slotRelayStopResponse(RemoteModuleDefines.tagRemoteRelayReceiveStopResponse info) {
		if ((info != null) && (info.Result == 0)) {
			mbRelaying = false;
		}
	}

	private void setMaxDialogHeight(View view) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

		params.topMargin = Common.dip2px(mActivity, (float) 50);
		params.bottomMargin = Common.dip2px(mActivity, (float) 50);

		view.setLayoutParams(params);
	}

	@SuppressLint("InflateParams")
	private View getPicinPicView() {
		if (mPopPicinPicView == null) {
			mPicinPicView = new AbsDialogView(mActivity);
			mPicinPicView.getRootView().findViewById(R.id.bottom_button).setVisibility(View.GONE);// 隐藏底部按钮
			mPicinPicView.setTitle(R.string.select_floating_picture);
			View view = LayoutInflater.from(mActivity).inflate(R.layout.gridview, null);
			mGvMapping = (GridView) view.findViewById(R.id.gridView);
			Log.v("ccc", " 画中画 SurfaceList:" + SurfaceList + " SelectIds:" + SelectIds + " mThumbnailMap:"
					+ mThumbnailMap);
			mSwitchGridAdapter = getSwitchGridAdapter(mRefService, SurfaceList, SelectIds, mThumbnailMap);
			mGvMapping.setAdapter(mSwitchGridAdapter);
			mPicinPicView.setView(mGvMapping);
			mGvMapping.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					Log.v("ccc", " SurfaceList.get(position).Id:" + SurfaceList.get(position).Id
							+ " SelectIds:" + String.valueOf(SelectIds));
					SelectIds.clear();// 单选
					LogUtils.d("mapping SurfaceList.get(position).Id：" + SurfaceList.get(position).Id + "position:"
							+ position);

					SelectIds.add(SurfaceList.get(position).Id);
					freshPicinPicViewBt();
					mSwitchGridAdapter.notifyDataSetChanged();
					// The first pick sends a new item with FullScreen 0 and all edges set to -1;
					// later picks keep mPiPItem's position and change its Id. Both set Start so
					// slotSwitchPiPResponse adopts the reply.
					if (mPiPItem == null) {
						Protocol.tagPiPItem item = new Protocol.tagPiPItem();
						item.FullScreen = 0;// 首次出现，FullScreen全屏为0
						item.Id = SelectIds.get(0);
						item.Left = -1;
						item.Right = -1;
						item.Bottom = -1;
						item.Top = -1;
						mPIPType = PIPType.Start;
						Log.v("ccc", "首次出现，直接显示mIvPipExit");
						if (mIvPipExit != null) {
							mIvPipExit.setVisibility(mbFullScreen ? View.GONE : View.VISIBLE);
						}
						mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(item);
					} else {
						mPiPItem.Id = SelectIds.get(0);
						mPIPType = PIPType.Start;
						mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchPIP(mPiPItem);
					}
					mPicinPicView.dismiss();
				}
			});
			if (mCommonDialog == null) {
				mCommonDialog = new AbsDialog(mActivity);
			}
			mPicinPicView.initView(mCommonDialog);
			mPopPicinPicView = mPicinPicView.getRootView();
		}
		SelectIds.clear();// 按当前画中画重新选中
		if (mPiPItem != null) {
			for (int i = 0; i < SurfaceList.size(); i++) {
				LogUtils.d("ll1 mPiPItem.Id：" + mPiPItem.Id + "list.i:" + i + " id:" + SurfaceList.get(i).Id);
				if (SurfaceList.get(i).Id == mPiPItem.Id) {
					SelectIds.add(SurfaceList.get(i).Id);
					break;
				}
			}
		}
		freshPicinPicViewBt();
		mSwitchGridAdapter.notifyDataSetChanged();
		return mPopPicinPicView;
	}

	/**
	 * Centres the dialog content when nothing is selected; the gravity is not reset when something
	 * is.
	 */
	private void freshPicinPicViewBt() {
		if ((SelectIds == null) || (SelectIds.size() == 0)) {
			((LinearLayout) mPopPicinPicView.findViewById(R.id.ll_parent)).setGravity(Gravity.CENTER);
		}
	}

	@SuppressLint("InflateParams")
	private View getRebroadcast() {
		if (mPopRebroadcastView == null) {
			mReBroadcastView = new AbsDialogViewNoBtn(mActivity);
			mPopRebroadcastView = mReBroadcastView.getRootView();
			mArrayRelayStatus = mRefService.getResources().getStringArray(R.array.relay_status);
			mReBroadcastView.setTitle(R.string.rebroadcast_screen_to);
			mReBroadcastView.setCancelTextColor(getResources().getColor(R.color.red));

			View view2 = LayoutInflater.from(mActivity).inflate(R.layout.relay_list, mReBroadcastView.getRootView(),
					false);
			GridView gridView = (GridView) view2.findViewById(R.id.listView);
			View stopView = view2.findViewById(R.id.textView);
			stopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPressStopView = true;
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteRelaySelectRequest(null);
				}
			});
			mRebroadCastAdapter = new DataListAdapter<RemoteModuleDefines.tagRelayItem>(mRefService,
					new DataListAdapter.ListAdapterInterface<RemoteModuleDefines.tagRelayItem>() {
						@Override
						public int getLayoutId() {
							return R.layout.rebroadcast_item;
						}

						@Override
						public void regesterListeners(DataListAdapter.ViewHolder viewHolder, final int position) {
							// Sends the full wanted selection: all non-idle items, plus the tapped
							// one if it is idle, minus it otherwise. Example: A receiving and B
							// idle; tapping B sends [A, B], tapping A sends [].
							viewHolder.tvs[2].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ArrayList<RemoteModuleDefines.tagRelayItem> selectDatas = new ArrayList<RemoteModuleDefines.tagRelayItem>();
									for (RemoteModuleDefines.tagRelayItem item : mRebroadCastList) {
										if (item.RelayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
											selectDatas.add(item);
										}
									}
									if (mRebroadCastList.get(position).RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
										selectDatas.add(mRebroadCastList.get(position));
									} else {
										selectDatas.remove(mRebroadCastList.get(position));
									}
									mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteRelaySelectRequest(selectDatas);
								}
							});
						}

						@Override
						public void initListViewItem(View convertView, DataListAdapter.ViewHolder holder,
								DataListAdapter<RemoteModuleDefines.tagRelayItem> mAdapter, int position) {
							holder.tvs[1].setText(mAdapter.getItem(position).Name);
							// The status value indexes relay_status directly, so that array's
							// order must follow the status constants.
							holder.tvs[0].setText(mArrayRelayStatus[mAdapter.getItem(position).RelayReceiveStatus]);
							holder.tvs[1].setEnabled(mAdapter.getItem(position).RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_RECEIVING);
							if (mAdapter.getItem(position).RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
								holder.tvs[2].setText(R.string.rebroadcast);
							} else if (mAdapter.getItem(position).RelayReceiveStatus == RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_PERMITING) {
								holder.tvs[2].setText(R.string.cancel);
							} else {
								holder.tvs[2].setText(R.string.stop);
							}
						}

						@Override
						public void initLayout(View convertView, DataListAdapter.ViewHolder holder) {
							holder.tvs = new TextView[3];
							holder.tvs[0] = (TextView) convertView.findViewById(R.id.textView_status);
							holder.tvs[1] = (TextView) convertView.findViewById(R.id.textView_name);
							holder.tvs[2] = (TextView) convertView.findViewById(R.id.textView_button);
						}

						@Override
						public boolean isSameObject(RemoteModuleDefines.tagRelayItem t1, RemoteModuleDefines.tagRelayItem t2) {
							return t1.Mac.equals(t2.Mac);
						}
					});
			mRebroadCastAdapter.setShowDataList(mRebroadCastList);
			gridView.setAdapter(mRebroadCastAdapter);
			mReBroadcastView.setView(view2).setCancelText(R.string.stop);
			if (mCommonDialog == null) {
				mCommonDialog = new AbsDialog(mActivity);
			}
			mReBroadcastView.initView(mCommonDialog);
		}
		freshRebroadCastGridView();
		return mPopRebroadcastView;
	}

	/**
	 * Returns true and shows the grid when the list has items, enabling the stop text if any item
	 * is not idle; with no list or an empty one it shows the empty layout and returns false, and
	 * before the dialog exists it returns false.
	 */
	private boolean freshRebroadCastGridView() {
		if (mPopRebroadcastView != null) {
			if ((mRebroadCastList != null) && (mRebroadCastList.size() != 0)) {
				mPopRebroadcastView.findViewById(R.id.content).setVisibility(View.VISIBLE);
				mPopRebroadcastView.findViewById(R.id.textView).setEnabled(false);
				mPopRebroadcastView.findViewById(R.id.emptyLayout).setVisibility(View.GONE);
				for (int i = 0; i < mRebroadCastList.size(); i++) {
					if (mRebroadCastList.get(i).RelayReceiveStatus != RemoteModuleDefines.REMOTE_RELAY_RECEIVE_STATUS_IDLE) {
						mPopRebroadcastView.findViewById(R.id.textView).setEnabled(true);
						break;
					}
				}
				return true;
			} else {
				mPopRebroadcastView.findViewById(R.id.content).setVisibility(View.GONE);
				mPopRebroadcastView.findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
				((LinearLayout) mPopRebroadcastView.findViewById(R.id.ll_parent)).setGravity(Gravity.CENTER);
				return false;
			}
		}
		return false;
	}

	private boolean isPressStopView = false;

	protected ImageView getSnapshotSaveAnimationTarget() {
		return mIvMore;
	}

	/**
	 * Hides the source view and flies it to getSnapshotSaveAnimationTarget, the more button here.
	 */
	public void snapshotSaveAnimation(View srcView) {
		srcView.setVisibility(View.GONE);
		AnimationHelper.flyAnimation(mActivity, srcView, getSnapshotSaveAnimationTarget());
	}

	/**
	 * On success StartOrStop 1 starts the timer from 0 and other values stop it; a nonzero Result
	 * ends with setRecordingBg(false) after its case has run.
	 */
	public void slotRecordResponse(final RemoteModuleDefines.tagRemoteRecordResponse response) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (response.Result) {
					case RemoteModuleDefines.RESULT_RECORD_SUCCUCE:
						mControllerButtons.setRecordingBg(true);
						if (response.StartOrStop == 1) {
							mControllerButtons.startRecord(0);
						} else {
							mControllerButtons.stopRecord();
						}
						break;
					case RemoteModuleDefines.RESULT_RECORD_ERROR_STORAGE_NOT_EXIST:
						mRefService.showToast(R.string.find_no_record_device);
						break;
					case RemoteModuleDefines.RESULT_RECORD_ERROR_STORAGE_NOT_WRITE:
						mRefService.showToast(R.string.record_device_not_write);
						break;
					case RemoteModuleDefines.RESULT_RECORD_ERROR_STORAGE_SPACE_FULL:
						mRefService.showToast(R.string.record_device_not_full);
						break;
					case RemoteModuleDefines.RESULT_RECORD_ERROR_ALREADY_STARTED:
						mControllerButtons.startRecord(response.ElapsedTime);
						break;
					default:
						break;
				}
				if (response.Result != 0) {
					mControllerButtons.setRecordingBg(false);
				}
			}
		});
	}

	/**
	 * The four flags are independent and applied in order; SpaceLeftTime is divided by 60 with
	 * integer division, so 150 becomes 2.
	 */
	public void slotRecordNotify(final RemoteModuleDefines.tagRemoteRecordNotify notify) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (notify.NotifyStartCode == 1) {
					mControllerButtons.startRecord(0);
				}
				if (notify.NotifyStopCode == 1) {
					mControllerButtons.stopRecord();
				}
				if (notify.NotifyElapsedTime == 1) {
					mControllerButtons.startRecord(notify.ElapsedTime);
				}
				if (notify.NotifySpaceLeftTime == 1) {
					showRecordToast(notify.SpaceLeftTime / 60);
				}
			}
		});
	}

	@SuppressLint("ShowToast")
	private void showRecordToast(long time) {
		Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		LinearLayout toastView = new LinearLayout(mActivity);
		toastView.setOrientation(LinearLayout.VERTICAL);
		toastView.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView imageCodeProject = new ImageView(mActivity);
		imageCodeProject.setImageResource(R.drawable.icon_u_red);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = lp.topMargin = (int) getResources().getDimension(R.dimen.standardTotalLeftRightMargin);
		lp.leftMargin = lp.rightMargin = (int) getResources().getDimension(R.dimen.standardTotalLeftRightMargin);
		toastView.addView(imageCodeProject, 0, lp);
		TextView tv = new TextView(mActivity);
		tv.setText(getResources().getString(R.string.record_space_not_enough, time));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(24);
		toastView.addView(tv, 1, lp);
		toastView.setBackgroundResource(R.drawable.toast_bg_corner);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * Closes the shared dialog first if it is showing. Otherwise full screen is left, or the top
	 * visible layer is handled: the mapping layer hides the drag view and asks the caller to pop,
	 * while the short-video and snapshot layers are popped here. With no visible layer found the
	 * caller gets ONBACKCHECKOUT.
	 */
	public int onBackPressed() {
		// The back key is shared among different layers,
		// need to check whether the back-event is for this layer.
		int result = ONBACKDONOTHING;
		if ((mCommonDialog != null) && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		} else {
			LogUtils.d("ll1 onback");
			SwitchMappingSrcFragment mapping = (SwitchMappingSrcFragment) mActivity.getFragmentManager()
					.findFragmentByTag("SwitchMapping");
			ShortVideoRecordFragment video = (ShortVideoRecordFragment) mActivity.getFragmentManager()
					.findFragmentByTag("ShortVideo");
			ShotsnapRecordFragment snap = (ShotsnapRecordFragment) mActivity.getFragmentManager().findFragmentByTag(
					"ShotsnapRecord");
			if (mbFullScreen) {
				setFullScreen(false);
				if ((mSwitchMapping != null) && !mSwitchMapping.isHidden()) {
					mDragAndDropView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mapping == null && video == null && snap == null) {
					result = ONBACKCHECKOUT;
				} else {
					if ((mapping != null) && mapping.isVisible()) {
						mDragAndDropView.setVisibility(View.GONE);
						result = ONBACKPOPBACKSTACK;
					} else if ((video != null) && video.isVisible()) {
						video.popShowShortVideo();
						getFragmentManager().popBackStack();
					} else if ((snap != null) && snap.isVisible()) {
						snapshotSaveAnimation(mIvShotSnap);
						mControllerButtons.setVideoControlStatus(true);
						getFragmentManager().popBackStack();
					} else {
						result = ONBACKCHECKOUT;
					}
				}
			}
		}
		return result;
	}
}
