/*
 * Shows a camera's live RTSP preview inside a settings screen and lets the user pan, tilt and zoom
 * it. Device info and the camera list item come from the fragment arguments, or device info is
 * requested from the service. Once an RTSP address is known, a delayed MSG_START moves the
 * service's shared texture view into this layout and records the start time. Signals connected in
 * onServiceConnected deliver device info, stored device lists, stream data and back presses, which
 * drive freshRemoteView and MSG_START. Hiding or destroying posts MSG_STOP or MSG_CLEAN, which
 * remove the view only after the stream has run at least 1500 ms.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.RemoteMenuView;

@SuppressLint({ "InflateParams", "ShowToast" })
public abstract class AbsSettingCameraPositionInfoFragment extends BaseSettingFragment {
	// Argument key for a serialized camera list item; in onCreate its Uuid takes precedence over
	// the value under KEY_UUID.
	public final String KEY_LIST_ITEM = "list_item";
	private LinearLayout mNoPictureRl;
	protected RelativeLayout mLlTextureParent;
	// Delay in ms before MSG_START runs, and also the retry interval while the shared texture view
	// is still attached to another parent.
	private final int START_DELAY = 500;
	private final int MSG_START = 1;
	private final int MSG_STOP = 2;
	private final int MSG_CLEAN = 3;
	protected boolean mbAddSurfaceView;
	// Static, so it is shared by every instance of every subclass. It is set when a
	// SettingCameraPositionInfoSaveBtnFragment adds the surface, and cleared only by a
	// SettingCameraPositionInfoFragment handling MSG_CLEAN. While it is set, a stop on an instance
	// that never added the view still re-emits the controller surface.
	private static boolean mbAddSurfaceViewForPositionInfoSaveBtn = false;
	protected boolean mbStopRtsp;
	protected String mUUID;
	private int mSurfaceID;
	private ImageView mIncreaseImageView;
	private ImageView mDecreaseImageView;
	private LinearLayout mLlParent;
	private RemoteMenuView mRemoteMenuView;
	protected boolean mbOnBackPressed;
	protected OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse mTagOptionIPCCameraDeviceInfoGetResponse = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse();
	public final String KEY_DEVICE_INFO = "DeviceInfo";
	public final String KEY_UUID = "UUID";
	public final String KEY_SURFACEID = "surfaceID";
	// Time of the last startRtsp call; MSG_STOP and MSG_CLEAN measure the minimum run time from
	// it.
	private long mStartRtspTime;
	protected OptionCameraModuleDefines.tagIPCCameraListItem mTagCameraListItem;
	private ImageView mCameraStatusIv;
	private TextView mCameraStatusTv;
	// Built without an explicit Looper, so it binds to the thread that constructs the fragment,
	// and all view changes below run on that thread.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START:
					LogUtils.d("ll1 p:"+getTAG()+mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.getParent()+" mbOnBackPressed:"+mbOnBackPressed);
					// The texture view belongs to the service and may still sit in another
					// container. Only a null parent or an AbsoluteLayout parent lets the add go
					// ahead; any other parent re-posts MSG_START after START_DELAY and checks
					// again.
					if (mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.getParent() != null && !AbsoluteLayout.class.isInstance(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.getParent())) {
						mHandler.sendEmptyMessageDelayed(MSG_START, START_DELAY);
						return;
					}
					// Once back has been pressed, a start that is still pending adds nothing, so a
					// screen that is closing does not attach the stream.
					if (!mbOnBackPressed) {

						Log.v("ll1", "准备添加Surface, rtsp:" + mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlTextureParent.getLayoutParams();
						// Emits false before the binder's RTSP fields are filled;
						// refreshControllerSurface emits true when the view is taken away again.
						mRefService.sigSwitchSurfaceView.emit(false);
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mbRtspType = true;
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mRtspUrl = mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress;
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mRtspUser = mTagOptionIPCCameraDeviceInfoGetResponse.UserName;
						mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mRtspPwd = mTagOptionIPCCameraDeviceInfoGetResponse.Password;
						mbAddSurfaceView = true;
						// Index 0 makes the texture view the first child, drawn beneath the
						// container's other children. It reuses the container's own LinearLayout
						// params as the child's layout params.
						mLlTextureParent.addView(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView, 0, lp);
						// startRtsp only stamps mStartRtspTime; it is the clock the stop branch
						// checks.
						startRtsp();

						// Only the save-button subclass raises the shared static flag.
						if (SettingCameraPositionInfoSaveBtnFragment.class.isInstance(AbsSettingCameraPositionInfoFragment.this)) {
							mbAddSurfaceViewForPositionInfoSaveBtn = true;
						}
					}
					break;
				case MSG_STOP:
				case MSG_CLEAN:
					// If startRtsp never ran, mStartRtspTime is 0, so the elapsed time is huge and
					// the removal branch runs at once.
					long time = System.currentTimeMillis() - mStartRtspTime;
					int space = 1500;
					LogUtils.d("ll1 time:" + time + " start:" + mStartRtspTime + " mbAddSurfaceView:" + mbAddSurfaceView+" mbAddSurfaceViewForPositionInfoSaveBtn:"+mbAddSurfaceViewForPositionInfoSaveBtn);
					// The stream must have run at least "space" ms before the surface is removed.
					// Example: a stop 400 ms after start is re-posted after 1500 - 400 + 100 =
					// 1200 ms, so it runs 1600 ms after start. The re-post keeps the message type.
					if (time < space) {
						// the stream must have run at least "space" ms before the surface is removed
						mHandler.sendEmptyMessageDelayed(msg.what, space - time + 100L);

					} else {

						// Only the instance that added the view removes it. Otherwise, if the
						// shared flag is set, the controller surface is still switched back.
						if (mbAddSurfaceView) {
							mLlTextureParent.removeView(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView);
							refreshControllerSurface();
							mbAddSurfaceView = false;
						}else if(mbAddSurfaceViewForPositionInfoSaveBtn){
							refreshControllerSurface();
						}

						// MSG_CLEAN also drops any pending MSG_START, so a fragment that is being
						// destroyed cannot re-add the view later.
						if (msg.what == MSG_CLEAN) {
							mHandler.removeMessages(MSG_START);

							// Only a SettingCameraPositionInfoFragment clears the static flag, and
							// only on clean-up, not on a plain hide.
							if(mbAddSurfaceViewForPositionInfoSaveBtn && SettingCameraPositionInfoFragment.class.isInstance(AbsSettingCameraPositionInfoFragment.this)) {
								LogUtils.d("ll1 3time:" + time + " start:" + mStartRtspTime + " mbAddSurfaceView:" + mbAddSurfaceView);
								mbAddSurfaceViewForPositionInfoSaveBtn = false;
							}
						}
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate. Without arguments, only an empty list item is
		// created and the device info keeps its default instance.
		if (getArguments() != null) {
			// This is null when the key is missing; addChildView then requests the device info
			// from the service instead.
			mTagOptionIPCCameraDeviceInfoGetResponse = (OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse) getArguments().get(KEY_DEVICE_INFO);
			Log.v("ccc", "传入方式 获取到新的 mTagOptionIPCCameraDeviceInfoGetResponse：" + mTagOptionIPCCameraDeviceInfoGetResponse);

			if (getArguments().getString(KEY_UUID) != null) {
				mUUID = getArguments().getString(KEY_UUID);
			}

			// getInt yields 0 when the key is absent, so 0 is the default surface id sent with
			// every request.
			mSurfaceID = getArguments().getInt(KEY_SURFACEID);

			// A present list item overrides mUUID with its Uuid. If it is absent, an empty item is
			// created so that later reads of Status and Control never dereference null.
			mTagCameraListItem = (OptionCameraModuleDefines.tagIPCCameraListItem) getArguments().getSerializable(KEY_LIST_ITEM);
			if (mTagCameraListItem != null) {
				mUUID = mTagCameraListItem.Uuid;
			} else {
				mTagCameraListItem = new OptionCameraModuleDefines.tagIPCCameraListItem();
			}
			LogUtils.d("ll1 mTagCameraListItem:" + mTagCameraListItem + " getArguments():" + getArguments());
		} else {
			mTagCameraListItem = new OptionCameraModuleDefines.tagIPCCameraListItem();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startRtsp() {
		mStartRtspTime = System.currentTimeMillis();
	}

	// Reverses the emit(false) made in MSG_START.
	protected void refreshControllerSurface() {
		mRefService.sigSwitchSurfaceView.emit(true);
	}

	@Override
	public void onPause() {
		LogUtils.d("ll1 onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LogUtils.d("ll1 onDestroy");
		// MSG_CLEAN is only posted, so it runs after onDestroy returns, and it may re-post itself
		// if the stream started less than 1500 ms ago.
		mHandler.sendEmptyMessage(MSG_CLEAN);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding cancels a pending start, requests a stop and shows the no-picture overlay.
		// Showing again restarts only if an RTSP address is already known.
		if (hidden) {
			mHandler.removeMessages(MSG_START);
			mHandler.sendEmptyMessage(MSG_STOP);
			mNoPictureRl.setVisibility(View.VISIBLE);
		} else if (mTagOptionIPCCameraDeviceInfoGetResponse != null && mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress != null) {
			mHandler.sendEmptyMessageDelayed(MSG_START, START_DELAY);
		}
	}


	public void addBottomLayout(ViewGroup parent) {

	}

	// Runs when stream data arrives. After 600 ms it marks the picture as live (status 0). The
	// null check skips this before addChildView has inflated the layout.
	public void addSurfaceView() {
		Log.v("ccc", "摄像头数据来啦!!!!");
		if (mLlTextureParent != null) {
			mLlTextureParent.postDelayed(new Runnable() {
				@Override
				public void run() {
					freshRemoteView(0);
				}
			}, 600);
		}
	}

	// Status 0 means a live picture, 1 offline, 2 permission changed and 3 no preview, as the
	// texts in freshVideoStatus show. Control == 1 from either the device info or the list item
	// enables the controls. Example: status 0 with Control 0 in both hides the overlay but greys
	// and disables the zoom buttons. Any other status value disables the controls but leaves
	// overlay and images unchanged.
	protected void freshRemoteView(int status) {
		boolean isCanControl = false;
		if (mTagOptionIPCCameraDeviceInfoGetResponse != null && mTagOptionIPCCameraDeviceInfoGetResponse.Control == 1) {
			isCanControl = true;
		}
		if (mTagCameraListItem != null && mTagCameraListItem.Control == 1) {
			isCanControl = true;
		}
		mRemoteMenuView.setEnabled(status == 0 && isCanControl);
		mIncreaseImageView.setEnabled(status == 0 && isCanControl);
		mDecreaseImageView.setEnabled(status == 0 && isCanControl);
		if (status == 0) {

			mNoPictureRl.setVisibility(View.GONE);
			if (isCanControl) {
				mIncreaseImageView.setImageResource(R.drawable.enlarged_normal);
				mIncreaseImageView.setBackgroundResource(R.drawable.button_shade_normal);
				mDecreaseImageView.setImageResource(R.drawable.lessen_normal);
				mDecreaseImageView.setBackgroundResource(R.drawable.button_shade_normal);

			} else {
				mIncreaseImageView.setImageResource(R.drawable.enlarged_disabled);
				mIncreaseImageView.setBackgroundColor(Color.argb(13,0,0,0));
				mDecreaseImageView.setImageResource(R.drawable.lessen_disabled);
				mDecreaseImageView.setBackgroundColor(Color.argb(13,0,0,0));
			}

		} else if (status == 1 || status == 2 || status == 3) {
			mNoPictureRl.setVisibility(View.VISIBLE);
			mIncreaseImageView.setImageResource(R.drawable.enlarged_disabled);
			mIncreaseImageView.setBackgroundColor(Color.argb(13, 0, 0, 0));
			mDecreaseImageView.setImageResource(R.drawable.lessen_disabled);
			mDecreaseImageView.setBackgroundColor(Color.argb(13, 0, 0, 0));
		}
		freshVideoStatus(status);
	}

	// Status 0 and 3 share the no-preview text; at status 0 the overlay holding it is hidden.
	// Unknown values leave the text untouched.
	private void freshVideoStatus(int status) {
		if (status == 0 || status == 3) {
			mCameraStatusIv.setImageResource(R.drawable.camera_no_picture);
			mCameraStatusTv.setText(R.string.not_getting_a_preview_screen);
		} else if (status == 1) {
			mCameraStatusIv.setImageResource(R.drawable.camera_offline);
			mCameraStatusTv.setText(R.string.camera_offline);
		} else if (status == 2) {
			mCameraStatusIv.setImageResource(R.drawable.camera_no_permission);
			mCameraStatusTv.setText(R.string.camera_permissions_have_been_changed_1);
		}
	}

	// Waits for the first layout pass so the real width is known. The listener removes itself, so
	// the resize happens once per call.
	protected void setupSurfaceViewSize() {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlTextureParent.getLayoutParams();
		mLlTextureParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mLlTextureParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int oldWidth = mLlTextureParent.getWidth();
				int oldHeight = mLlTextureParent.getHeight();
				Log.v("ccc", "oldWidth:" + oldWidth + ", oldHeight:" + oldHeight);
				lp.width = getSurfaceSetupWidth(oldWidth, oldHeight);
				lp.height = getSurfaceSetupHeight(oldWidth, oldHeight);
				mLlTextureParent.setLayoutParams(lp);
			}
		});
	}

	protected int getSurfaceSetupWidth(int oldWidth, int oldHeight) {
		return oldWidth;
	}

	protected int getSurfaceSetupHeight(int oldWidth, int oldHeight) {
		// Gives a 16:9 height from the width. Example: width 1080 gives 1080 / 16.0 * 9.0 = 607.5,
		// truncated to 607.
		return (int) (oldWidth / 16.0 * 9.0);
	}

	protected int getChildViewLayoutId() {
		return R.layout.setting_telecamera_position_info;


	}

	@Override
	public void addChildView(ViewGroup parentGroup) {
		mbOnBackPressed = false;
		// With attachToRoot true, inflate returns parentGroup itself, so the lookups below search
		// the whole parent, not just the inflated layout.
		View view = mFlater.inflate(getChildViewLayoutId(), parentGroup, true);
		mIncreaseImageView = (ImageView) view.findViewById(R.id.imageView_increase);
		mDecreaseImageView = (ImageView) view.findViewById(R.id.imageView_decrease);

		mLlTextureParent = (RelativeLayout) view.findViewById(R.id.ll_textureParent);
		mNoPictureRl = (LinearLayout) view.findViewById(R.id.no_picture);

		mLlParent = (LinearLayout) view.findViewById(R.id.ll_position_info);
		mRemoteMenuView = (RemoteMenuView) view.findViewById(R.id.remote_menu_view);

		// The status views are looked up in mView rather than in the inflated view.
		mCameraStatusTv = (TextView) mView.findViewById(R.id.status);
		mCameraStatusIv = (ImageView) mView.findViewById(R.id.status_pic);
		addBottomLayout(mLlParent);
		LogUtils.d("ll1 addChildView mRefService:"+mRefService+" mTagOptionIPCCameraDeviceInfoGetResponse:"+mTagOptionIPCCameraDeviceInfoGetResponse+" mUUID:"+mUUID+" mSurfaceID:"+mSurfaceID);

		// Sizing is queued before any start is scheduled, so the container has its 16:9 params
		// when MSG_START reuses them.
		setupSurfaceViewSize();
		if (mRefService != null) {
			// Device info that already carries a Uuid is used directly. Without a Uuid, info is
			// requested and the reply arrives through slotOptionIPCCameraDeviceInfoGetResponse.
			if (mTagOptionIPCCameraDeviceInfoGetResponse != null && mTagOptionIPCCameraDeviceInfoGetResponse.Uuid != null) {
				LogUtils.d("ll1 addChildView RtspAddress:"+mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress);
				if (mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress != null) {

					mHandler.sendEmptyMessageDelayed(MSG_START, START_DELAY);
				}
			} else {
				mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestDeviceInfo(mUUID, mSurfaceID);
			}
		}
		mRemoteMenuView.setOnClickListener(new OnMultiClickListener.OnClick() {
			@Override
			public void onMultiClick(View v) {
			}
		});
		// On press, ids 1 to 4 send pan/tilt deltas (1,0), (0,-1), (-1,0) and (0,1) with zoom 0;
		// other ids send nothing. Any release cancels the move for this camera, whatever the id.
		mRemoteMenuView.setCallback(new RemoteMenuView.Callback() {
			@Override
			public void doback(int id, boolean isPress) {
				Log.v("ccc", "id:" + id + " isPress:" + isPress);
				mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
				if (isPress) {
					if (id == 1) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, 1, 0, 0);
					}else if(id == 2) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, 0, -1, 0);
					}else if(id == 3) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, -1, 0, 0);
					} else if(id == 4) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, 0, 1, 0);
					}
				} else {
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveCancel(mUUID, mSurfaceID);
				}
				dealButtonStatus();
			}
		});
		// On press it sends zoom +1 in the third value, and on release or cancel it stops the
		// move. Returning true keeps the later events of the gesture coming, which the release
		// branch needs.
		mIncreaseImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mIncreaseImageView.setBackgroundResource(R.drawable.button_shade_pressed);
					mIncreaseImageView.setImageResource(R.drawable.enlarged_pressed);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, 0, 0, 1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mIncreaseImageView.setBackgroundResource(R.drawable.button_shade_normal);
					mIncreaseImageView.setImageResource(R.drawable.enlarged_normal);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveCancel(mUUID, mSurfaceID);
				}
				dealButtonStatus();
				return true;
			}
		});
		// Mirrors the increase button with zoom -1 in the third value.
		mDecreaseImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.d("event.getAc:"+event.getAction());
				mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDecreaseImageView.setBackgroundResource(R.drawable.button_shade_pressed);
					mDecreaseImageView.setImageResource(R.drawable.lessen_pressed);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToPosition(mUUID, mSurfaceID, false, 0, 0, -1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mDecreaseImageView.setBackgroundResource(R.drawable.button_shade_normal);
					mDecreaseImageView.setImageResource(R.drawable.lessen_normal);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveCancel(mUUID, mSurfaceID);
				}
				dealButtonStatus();
				return true;
			}
		});
		// A list status of 0 is first shown as 3 (no preview), since status 0 would hide the
		// overlay before any frame has arrived; addSurfaceView switches to 0 later.
		if (mTagCameraListItem.Status == 0) {
			freshRemoteView(3);
		} else {
			freshRemoteView(mTagCameraListItem.Status);
		}
	}


	// Hook called after every control press or release; subclasses may override it to update their
	// own buttons.
	protected void dealButtonStatus() {

	}

	public abstract String getTAG();

	@Override
	public int getTitleStringId() {
		return R.string.telecamera;
	}

	// Only replies with Result 0 replace the stored info; the log before that prints the old
	// value. The view work runs on the UI thread: if the surface is already attached, only the
	// controls refresh, otherwise a delayed start is scheduled.
	public void slotOptionIPCCameraDeviceInfoGetResponse(OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse info) {
		if (info != null) {
			LogUtils.d("ll1 info:" + info.RtspAddress+" res:"+info.Result+" status:"+info.Status);
		}
		Log.v("ccc", "获取到新的 mTagOptionIPCCameraDeviceInfoGetResponse：" + mTagOptionIPCCameraDeviceInfoGetResponse);
		if (info != null && info.Result == 0) {
			mTagOptionIPCCameraDeviceInfoGetResponse = info;
			if (info.RtspAddress != null && !mbOnBackPressed && !isHidden()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mbAddSurfaceView) {
							freshRemoteView(0);
						} else {
							mHandler.sendEmptyMessageDelayed(MSG_START, START_DELAY);
						}

					}
				});
			}
		}
	}

	// Stream data is ignored while the fragment is hidden.
	public void slotRtspDataComingResponse() {
		if (!isHidden()) {
			addSurfaceView();
		}
	}

	public void slotOptionIPCCameraStoredDevicesResponse(final OptionCameraModuleDefines.tagOptionIPCCameraStoredDevicesResponse info) {
		Log.v("ccc", "slotOptionIPCCameraStoredDevicesResponse 处理新数据：" + info);
		if (info != null && info.Result == 0) {
			// The status is taken on the calling thread; only the view updates below move to the
			// UI thread.
			final int findStatus = getCurrentCameraStatusFromNewList(info.DeviceList);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A camera missing from the list (-1) is treated like an offline camera
					// (status 1).
					if (findStatus == -1 || findStatus == 1) {
						Log.v("ccc", "不在线处理和找不到处理");
						freshRemoteView(1);
					} else if (findStatus == 0) {
						Log.v("ccc", "正常处理");
						// The camera is online but no address is known yet, so device info is
						// requested again and the reply restarts the flow.
						if (mTagOptionIPCCameraDeviceInfoGetResponse == null || mTagOptionIPCCameraDeviceInfoGetResponse.RtspAddress == null) {
							Log.v("ccc", "正常处理 没有RtspAddress，再次请求");
							mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestDeviceInfo(mUUID, mSurfaceID);
						} else {
							if (mbAddSurfaceView) {
								Log.v("ccc", "正常处理 mbAddSurfaceView为true");
								freshRemoteView(0);
							} else {
								Log.v("ccc", "正常处理 mbAddSurfaceView为false 发消息 MSG_START");
								mHandler.sendEmptyMessage(MSG_START);
							}
						}
					} else if (findStatus == 2) {
						Log.v("ccc", "需要鉴权处理");
						freshRemoteView(2);
					}
				}
			});
		}
	}

	// Returns the Status of the first entry whose Uuid equals mUUID. It returns -1 when the list
	// is null or empty, when mUUID is null, or when no entry matches; the last-index branch only
	// adds a log before that.
	private int getCurrentCameraStatusFromNewList(ArrayList<OptionCameraModuleDefines.tagIPCCameraListItem> list) {
		if (list == null || list.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (mUUID != null && mUUID.equals(list.get(i).Uuid)) {
				Log.v("ccc", "找到UUID:" + i + " UUID:" + list.get(i).Uuid);
				return list.get(i).Status;
			} else if (i == list.size() - 1) {
				Log.v("ccc", "没有找到UUID");
				return -1;
			}
		}
		return -1;
	}

	// The flag stops MSG_START and the slot callbacks from attaching the stream while the screen
	// is leaving.
	private void onBackFunc() {
		mbOnBackPressed = true;
	}

	// The service signal reaches every connected instance, so only the visible fragment records
	// the back press.
	public void slotOnBackPressed() {
		if (!isHidden()){
			onBackFunc();
		}
		LogUtils.d("ll1 parent: mbOnBackPressed:" + mbOnBackPressed+" tag:"+getTAG()+" ishidden:"+isHidden());
	}

	@Override
	protected void onImageViewReturnPressed() {
		onBackFunc();
		LogUtils.d("ll1 parent: mbOnBackPressed:" + mbOnBackPressed);
	}

	// Slots are bound by method name strings, so renaming any of the four slot methods must be
	// matched here.
	@Override
	public void onServiceConnected(Service service) {
		mRefService = ((NetworkService) service);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceInfoGetResponse.connect(this, "slotOptionIPCCameraDeviceInfoGetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraStoredDevicesResponse.connect(this, "slotOptionIPCCameraStoredDevicesResponse");
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigRtspDataComing.connect(this, "slotRtspDataComingResponse");
		mRefService.sigOnBackPressed.connect(this, "slotOnBackPressed");
	}

	@Override
	public void onServiceDisconnecting() {
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceInfoGetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraStoredDevicesResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigRtspDataComing.disconnectReceiver(this);
		mRefService.sigOnBackPressed.disconnectReceiver(this);
	}
}
