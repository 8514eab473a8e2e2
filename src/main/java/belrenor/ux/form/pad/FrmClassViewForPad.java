/*
 * Lists discovered classroom entries as pages of a ViewPager with arrow buttons, and runs the
 * login flow for the chosen entry through the bound NetworkService. Discovery results reach
 * slotFindTeacher, which adds or refreshes entries in mListClassroomData. UpdateClassInfoTask
 * prunes stale entries from that same list, and freshViewPager rebuilds one page per entry. A tap
 * on a page goes through dealPressed to a mode dialog and then to connectServer, or to a
 * screen-capture request in cast-only mode. The controller and sender login signals then drive the
 * PIN dialog, the saved password and reconnection. Every slot is wired in onServiceConnected, and
 * most of them dereference mRefService, so they rely on that call having happened first.
 */
package belrenor.ux.form.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.liba.CastApplication;
import belrenor.libj.SignalSlot;
import belrenor.nt.EboxJNIBinder.ClassRoomInfo;
import belrenor.nt.NetworkService;
import belrenor.nt.module.LoginModuleDefines;
import belrenor.nt.module.SenderLoginModuleDefines;
import belrenor.ux.CustomDialog;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ListAdapterInterface;
import belrenor.ux.DataListAdapter.ViewHolder;
import belrenor.ux.form.BaseFrmClassView;
import belrenor.ux.form.MainActivity;

public class FrmClassViewForPad extends BaseFrmClassView implements ViewPager.OnPageChangeListener {
	/**
	 * Supplies the views in mItemViewList as pager pages. getCount equals the list size, so every
	 * valid position is below the size and position % size is the position itself.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view instantiateItem returned, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mItemViewList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mItemViewList.get((position % mItemViewList.size())));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mItemViewList.get((position % mItemViewList.size())), 0);
			// Returns the same view that was just added, which isViewFromObject then matches by
			// identity.
			return mItemViewList.get(position % mItemViewList.size());
		}
	}

	/**
	 * The task holds the same list instance as mListClassroomData and removes from it directly. It
	 * is triggered on the Timer's own thread and posts each sweep to the main thread, where the
	 * list is also updated.
	 */
	private static final class UpdateClassInfoTask extends TimerTask {
		/**
		 * Milliseconds between sweeps. With the 15 s age limit in sweep, an entry is dropped
		 * between 15 and 20 seconds after its last refresh.
		 */
		public static final int					TASK_PERIOD		= 5000;
		/**
		 * Emitted once per sweep that removed at least one entry; the frame connects
		 * slotClassInfoChanged to it.
		 */
		public final SignalSlot.Signal			sigClassInfoChanged		= new SignalSlot.Signal();
		private ArrayList<ClassRoomInfo>		arrItems;
		private final Handler					mMainHandler	= new Handler(Looper.getMainLooper());

		public UpdateClassInfoTask(ArrayList<ClassRoomInfo> items) {
			arrItems = items;
		}

		@Override
		public void run() {
			// Running the sweep on the main looper keeps its iteration and removals on the same
			// thread as slotFindTeacher's additions, which go through runOnUiThread.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					sweep();
				}
			});
		}

		private void sweep() {
			boolean bHasRemoved = false;

			Iterator<ClassRoomInfo> it = arrItems.iterator();
			while (it.hasNext()) {
				ClassRoomInfo info = it.next();
				// Example: an entry refreshed at time t is kept by a sweep at t+15000, because the
				// test is strictly greater than. It is removed by a sweep at t+16000.
				long timestamp = new Date().getTime();
				if (timestamp - info.updateTime > 15 * 1000) {
					// Removing through the iterator avoids a ConcurrentModificationException from
					// the loop.
					it.remove();
					bHasRemoved = true;
				}
			}
			if (bHasRemoved) {
				sigClassInfoChanged.emit();
			}
		}
	}

	/**
	 * Assigned in onServiceConnected and nulled in onServiceDisconnecting. Only the popup dismiss
	 * listener, onServiceDisconnecting and slotSenderNetDisconnect check it for null first.
	 */
	private NetworkService					mRefService;

	private ViewPager						mViewPager;

	private ImageView						mLeftIv;
	private ImageView						mRightIv;

	private CustomDialog					mSelectTypeDialog;
	/**
	 * Entry targeted by connectServer and slotConnect2Classroom, which do nothing while it is
	 * null. It is set by dealPressed or by a reconnect in slotFindTeacher, and cleared after
	 * either login success.
	 */
	private ClassRoomInfo					mSelectClassRoomInfo	= null;

	private ProgressDialog					mProgressDialog;
	private Runnable						mShowProgressDialogRunnable;
	private PopupWindow						mPop;

	private boolean							mIsWifiOK;

	/**
	 * Set by either reject slot, so the disconnect that follows only resets this flag and leaves
	 * the classroom list in place.
	 */
	private boolean							mIsRejectComing			= false;
	/**
	 * PasswordType from the last reject response. When it is 1, an eight-digit PIN is also kept in
	 * mStrPwd.
	 */
	private int								mPasswdType;
	/**
	 * Written as the fixed password by both login-success slots whenever it is non-null.
	 */
	private String							mStrPwd;											//the password used to connect.
	private Timer							mUpdateClassInfoTimer;
	private UpdateClassInfoTask				mUpdateClassInfoTask;
	private ArrayList<ClassRoomInfo>		mListClassroomData;

	/**
	 * Holds one inflated page per entry of mListClassroomData, in the same order, so a pager
	 * position indexes both lists.
	 */
	private List<View>						mItemViewList			= new ArrayList<View>();
	private CustomDialog					mInputPinDialog;
	private Handler							mHandler				= new Handler();
	/**
	 * Emitted when a controller login is rejected with result 1.
	 */
	public SignalSlot.Signal	sigTeacherHasLogged = new SignalSlot.Signal();
	/**
	 * True once a full PIN was submitted. A result-3 reject while it is set shows a PIN error
	 * instead of reopening the dialog.
	 */
	private boolean							mbEnterInput			= false;
	/**
	 * Read by the popup dismiss listener: while false, dismissal stops screen capture. It is reset
	 * to false on every dismissal.
	 */
	private boolean							mbChecked;
	/**
	 * True after either login success and false after either net disconnect. It suppresses the
	 * progress dialog in slotConnect2Classroom and gates reconnection in slotFindTeacher.
	 */
	private boolean							mbLogged;

	public FrmClassViewForPad(Activity parent) {
		super(parent);

		// Depends on mView already holding the inflated layout, since the arrows and the pager are
		// looked up in it.
		initAdapter();
	}

	/**
	 * The task gets the very list this frame fills. The timer is created here but is only
	 * scheduled in onServiceConnected.
	 */
	protected void initAdapter() {
		mListClassroomData = new ArrayList<ClassRoomInfo>();
		mUpdateClassInfoTask = new UpdateClassInfoTask(mListClassroomData);
		mUpdateClassInfoTimer = new Timer();

		mLeftIv = (ImageView) mView.findViewById(R.id.leftArrow);
		mRightIv = (ImageView) mView.findViewById(R.id.rightArrow);
		mViewPager = (ViewPager) mView.findViewById(R.id.viewPager);

		mLeftIv.setOnClickListener(mListener);
		mRightIv.setOnClickListener(mListener);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * A null or empty list hides the pager and both arrows. Otherwise it rebuilds every page,
	 * installs a fresh adapter and returns to the first page, so the page the user was on is lost.
	 */
	private void freshViewPager(ArrayList<ClassRoomInfo> list) {
		if (list == null || list.isEmpty()) {
			mViewPager.setVisibility(View.GONE);
			// -1 is the updateArrow value for no pages; it hides both arrows.
			updateArrow(-1);
			return;
		}

		updateViewGroup(list);

		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setCurrentItem(0);
		updateArrow(0);
	}

	/**
	 * Each page is built from friend_name alone; other fields of the entry are looked up later by
	 * position.
	 */
	private void updateViewGroup(ArrayList<ClassRoomInfo> list) {
		if (list == null || list.isEmpty()) {
			mItemViewList.clear();
			return;
		}

		mItemViewList.clear();
		for (int i = 0; i < list.size(); i++) {
			mItemViewList.add(getItemView(list.get(i).friend_name));

		}
	}

	@SuppressLint("InflateParams")
	private View getItemView(String DeviceName) {
		// Inflated without a parent; the pager attaches it in instantiateItem.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.list_classroom_info_list, null);

		TextView nameTv = (TextView) view.findViewById(R.id.textView_name);
		final View linear = view.findViewById(R.id.content_layout);

		nameTv.setText(DeviceName);

		// The listener acts on the pager's current item rather than the tapped view, so no index
		// has to be stored in the view.
		final OnClickListener itemListener = getItemClickListener();
		linear.setOnClickListener(itemListener);
		nameTv.setOnClickListener(itemListener);
		return view;
	}

	/**
	 * All three buttons share one listener, which tells them apart by view id.
	 */
	private void initSelectTypeDialog(Dialog dialog) {
		Button controlCastBt = (Button) dialog.findViewById(R.id.controlCast);
		Button onlyCastBt = (Button) dialog.findViewById(R.id.onlyCast);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel);

		final OnClickListener typeListener = getTypeClickListener();
		controlCastBt.setOnClickListener(typeListener);
		onlyCastBt.setOnClickListener(typeListener);
		cancelBt.setOnClickListener(typeListener);
	}

	/**
	 * Builds the twelve-key PIN pad: digits 1 to 9, then the cancel text, 0 and the delete text.
	 */
	private void initInputPinDialog(Dialog dialog) {
		GridView numGv = (GridView) dialog.findViewById(R.id.number_grid);

		DataListAdapter<String> adapter = new DataListAdapter<String>(mActivity, getManager());
		numGv.setAdapter(adapter);
		// Keeps the delete entry last, because initListViewItem draws the last cell with empty
		// text and a delete background. A tap on that cell then reads as the empty string, which
		// means backspace.
		List<String> list = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", mActivity.getString(R.string.cancel), "0", mActivity.getString(R.string.delete));
		adapter.setShowDataList(list);
	}

	/**
	 * Puts one character in each child TextView and blanks the rest. Example: with eight fields,
	 * "12" fills the first two and clears six.
	 */
	private void setPinAtView(Dialog dialog, String pinStr) {
		LinearLayout etLy = (LinearLayout) dialog.findViewById(R.id.pin_edittext_layout);

		for (int i = 0; i < etLy.getChildCount(); i++) {
			TextView tv = (TextView) etLy.getChildAt(i);
			if (i < pinStr.length()) {
				tv.setText("" + pinStr.charAt(i));
			} else {
				tv.setText("");
			}
		}
	}

	/**
	 * Blank fields add nothing, so the result is just the digits typed so far, in order.
	 */
	private String getPinAtView(Dialog dialog) {
		LinearLayout etLy = (LinearLayout) dialog.findViewById(R.id.pin_edittext_layout);
		String pinStr = "";
		for (int i = 0; i < etLy.getChildCount(); i++) {
			TextView tv = (TextView) etLy.getChildAt(i);
			pinStr += tv.getText().toString();
		}
		return pinStr;
	}

	private ListAdapterInterface<String> getManager() {
		final ListAdapterInterface<String> manager = new ListAdapterInterface<String>() {

			@Override
			public int getLayoutId() {
				return R.layout.number_grid_item;
			}

			@Override
			public boolean isSameObject(String t1, String t2) {
				// No two strings are reported as the same item.
				return false;
			}

			@Override
			public void initLayout(View convertView, ViewHolder holder) {
				holder.tvs = new TextView[1];
				holder.tvs[0] = (TextView) convertView.findViewById(R.id.tv);
			}

			@Override
			public void initListViewItem(View convertView, final ViewHolder holder, DataListAdapter<String> adapter, int position) {
				// The last cell is the delete key, which shows an icon background instead of text.
				if (position == adapter.getCount() - 1) {
					holder.tvs[0].setText("");
					holder.tvs[0].setBackgroundResource(R.drawable.setting_pin_delete_selector);
				} else {
					holder.tvs[0].setText(adapter.getItem(position));
				}
				if (holder.tvs[0].getText().equals(mActivity.getString(R.string.confirm))) {
					holder.tvs[0].setTextColor(mActivity.getResources().getColor(R.color.pin_confirm_color));
				}
			}

			@Override
			public void regesterListeners(final ViewHolder viewHolder, int position) {
				viewHolder.tvs[0].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cell's current text chooses the action: the cancel string closes the
						// dialog, the empty delete cell erases one digit, and anything else is
						// appended as a digit.
						String number = (String) viewHolder.tvs[0].getText();
						if (number.equals(mActivity.getString(R.string.cancel))) {
							mInputPinDialog.dismiss();

							// When the dialog came from a reconnect attempt, cancelling pops back
							// to the LoginFragment entry and emits logout.
							if (mbLoginAgain) {
								mbLoginAgain = false;
								mActivity.getFragmentManager().popBackStack("LoginFragment", 0);
								mRefService.sigLogout.emit();
							}
						} else if (number.equals("")) {
							String pinStr = getPinAtView(mInputPinDialog);
							if (pinStr.length() > 0) {
								// Drops the last digit, e.g. "123" becomes "12". An empty PIN is
								// left unchanged.
								pinStr = pinStr.substring(0, pinStr.length() - 1);
								setPinAtView(mInputPinDialog, pinStr);
							}
						} else {
							String pinStr = getPinAtView(mInputPinDialog);
							pinStr += number;

							setPinAtView(mInputPinDialog, pinStr);
							// The eighth digit submits at once. Example: "1234567" plus "8" has
							// length 8, so the dialog closes and connectServer receives
							// "12345678".
							if (pinStr.length() >= 8) {
								mInputPinDialog.dismiss();
								// The PIN is remembered for saving as the fixed password only when
								// the last reject reported password type 1.
								if (mPasswdType == 1) {
									mStrPwd = pinStr;
								}
								mbEnterInput = true;
								connectServer(pinStr);
							}
						}
					}
				});
			}
		};
		return manager;
	}

	private OnClickListener getTypeClickListener() {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first for every button, including cancel, which matches no case and
				// does nothing more.
				mSelectTypeDialog.dismiss();
				switch (v.getId()) {
				case R.id.controlCast:
					if (mSelectClassRoomInfo == null) {
						return;
					}
					// Controller mode: the binder's callbacks are cleared, the remote,
					// controller-login, option and data modules are registered, and then the
					// connection uses the stored fixed password.
					mRefService.mEboxJNIBinder.mbControllerMode = true;
					mRefService.mEboxJNIBinder.getAllNetCallback().clear();
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mDataModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);

					CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
					mbLoginAgain = false;
					connectServer(null);
					break;
				case R.id.onlyCast:
					if (mSelectClassRoomInfo == null) {
						return;
					}
					mbLoginAgain = false;
					// Cast-only mode registers only the sender-login and data modules. This
					// listener does not connect; it launches the screen-capture permission request
					// with REQUEST_CODE_SENDER.
					mRefService.mEboxJNIBinder.mbControllerMode = false;
					mRefService.mEboxJNIBinder.getAllNetCallback().clear();
					mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mDataModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					// start capture Intent
					mActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), MainActivity.REQUEST_CODE_SENDER);
					break;
				}
			}
		};
	}

	private OnClickListener getItemClickListener() {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int positon = mViewPager.getCurrentItem();
				dealPressed(positon);
			}
		};
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		updateArrow(arg0);
	}

	/**
	 * With n pages: -1 hides both arrows; 0 shows only the right arrow when n > 1; n-1 shows only
	 * the left one; any other index shows both. Example with n = 3: 0 shows right, 1 shows both, 2
	 * shows left. With n = 1, 0 shows neither.
	 */
	private void updateArrow(int index) {
		final int allsize = mItemViewList.size();
		if (index == -1) {
			mLeftIv.setVisibility(View.INVISIBLE);
			mRightIv.setVisibility(View.INVISIBLE);
		} else if (index == 0) {
			if (allsize > 1) {
				mLeftIv.setVisibility(View.INVISIBLE);
				mRightIv.setVisibility(View.VISIBLE);
			} else {
				mLeftIv.setVisibility(View.INVISIBLE);
				mRightIv.setVisibility(View.INVISIBLE);
			}

		} else if (index == allsize - 1) {
			mLeftIv.setVisibility(View.VISIBLE);
			mRightIv.setVisibility(View.INVISIBLE);
		} else {
			mLeftIv.setVisibility(View.VISIBLE);
			mRightIv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Moves one page per arrow tap. At either end that arrow is INVISIBLE and gets no clicks, so
	 * the pager is not asked to go past an edge.
	 */
	private final OnClickListener	mListener	= new OnClickListener() {

													@Override
													public void onClick(View v) {
														if (v.getId() == R.id.leftArrow) {
															mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
														} else if (v.getId() == R.id.rightArrow) {
															mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
														}
													}
												};

	@SuppressLint("InflateParams")
	@Override
	public void setupViewGroup() {
		// initAdapter looks up the arrows and the pager inside this layout.
		mView = (ViewGroup) mFlater.inflate(R.layout.frm_class_view, null);
		mProgressDialog = new ProgressDialog(mActivity);
		mPop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setupUiHandlers() {
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setAnimationStyle(R.style.popwin_anim_translate_bottom_style);
		mPop.setBackgroundDrawable(new BitmapDrawable());

		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Restores full window alpha and the dim flag. Screen capture is stopped unless mbChecked
		// is set, and mbChecked is cleared for the next showing.
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				if (mRefService != null) {
					if (!mbChecked) {
						mRefService.stopScreenCapture();
					}
				}
				mbChecked = false;
			}
		});
	}

	@Override
	public void setupUiEvents() {

	}

	private void dealPressed(int position) {
		// The pager position indexes the list directly, because the pages were built from it in
		// the same order.
		mSelectClassRoomInfo = mListClassroomData.get(position);
		if (null != mSelectClassRoomInfo) {
			// Example: an entry with version_min_limit 2, or with version 0, only produces a
			// mismatch toast, and no dialog is shown.
			if (mSelectClassRoomInfo.version_min_limit > 1) {
				mRefService.showToast(R.string.dismatch_controller_min_version);
				return;
			} else if (mSelectClassRoomInfo.version < 1) {
				mRefService.showToast(R.string.dismatch_server_min_version);
				return;
			}
		}

		// Created once and reused for later taps.
		if (mSelectTypeDialog == null) {
			mSelectTypeDialog = new CustomDialog(mActivity, R.style.customDialog, R.layout.list_classroom_select_type_dialog);
			initSelectTypeDialog(mSelectTypeDialog);
		}

		// Visibility is set on every tap because the dialog is reused. An entry with
		// support_private 0 hides the cast-only button.
		if (mSelectClassRoomInfo != null && mSelectClassRoomInfo.support_private == 0) {
			mSelectTypeDialog.findViewById(R.id.onlyCast).setVisibility(View.GONE);
		} else {
			mSelectTypeDialog.findViewById(R.id.onlyCast).setVisibility(View.VISIBLE);
		}
		mSelectTypeDialog.show();
	}

	/**
	 * Uptime of the last connect attempt. slotControllerNetDisconnect skips its toast when the
	 * disconnect comes within 300 ms of it.
	 */
	private long	mlConnectTime	= 0;

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		Log.v("ccc", "onServiceConnected(Service service)");
		// Slots are connected by method-name strings, so renaming a slot method requires changing
		// its string here. The first sweep runs at once and then every TASK_PERIOD ms. This must
		// not run after onServiceDisconnecting, because a cancelled Timer or TimerTask cannot be
		// scheduled again.
		mRefService = (NetworkService) service;
		mRefService.sigWifiStatusChanged.connect(this, "slotWifiStatusChanged");
		mRefService.sigConnect2Classroom.connect(this, "slotConnect2Classroom");
		mRefService.mEboxJNIBinder.sigFindTeacher.connect(this, "slotFindTeacher");
		mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetStartFailed.connect(this, "slotControllerNetStartFailed");
		mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetDisconnect.connect(this, "slotControllerNetDisconnect");
		mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedReject.connect(this, "slotControllerLoggedReject");
		mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.connect(this, "slotControllerLoggedSuccess");

		mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetStartFailed.connect(this, "slotSenderNetStartFailed");
		mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetDisconnect.connect(this, "slotSenderNetDisconnect");
		mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedReject.connect(this, "slotSenderLoggedReject");
		mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedSuccess.connect(this, "slotSenderLoggedSuccess");

		mUpdateClassInfoTask.sigClassInfoChanged.connect(this, "slotClassInfoChanged");
		mUpdateClassInfoTimer.schedule(mUpdateClassInfoTask, new Date(), UpdateClassInfoTask.TASK_PERIOD);
		mRefService.mEboxJNIBinder.StartClient();
	}

	@Override
	public void onServiceDisconnecting() {
		// Disconnects every receiver registered in onServiceConnected, then stops the sweep task
		// and its timer.
		if (mRefService != null) {
			mRefService.sigWifiStatusChanged.disconnectReceiver(this);
			mRefService.sigConnect2Classroom.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.sigFindTeacher.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedReject.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetDisconnect.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetStartFailed.disconnectReceiver(this);

			mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetStartFailed.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetDisconnect.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedReject.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
			mRefService = null;
		}
		mUpdateClassInfoTask.sigClassInfoChanged.disconnectReceiver(this);
		mUpdateClassInfoTask.cancel();
		mUpdateClassInfoTimer.cancel();
	}

	private void connectServer(String strPassword) {
		Log.v("ccc", "开始连接");
		// The timestamp is recorded even when nothing is selected and no connection is attempted.
		mlConnectTime = SystemClock.uptimeMillis();
		if (mSelectClassRoomInfo != null) {
			CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
			// A null password means the stored fixed password. Example: a submitted PIN "12345678"
			// is sent as given, and connectServer(null) sends GetFixPwd().
			if (null != strPassword) {
				mRefService.mEboxJNIBinder.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port, strPassword);
			} else {
				mRefService.mEboxJNIBinder.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port, Common.s_SettingPreferences.GetFixPwd());
			}
		}
	}

	/**
	 * Connects again to the selected entry with the fixed password. The progress dialog is
	 * requested only while not logged in.
	 */
	public void slotConnect2Classroom() {
		if (mSelectClassRoomInfo != null) {
			if (!mbLogged) {
				CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
			}
			mRefService.mEboxJNIBinder.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port, Common.s_SettingPreferences.GetFixPwd());
		}
	}

	public void slotWifiStatusChanged(Boolean isWifiOk) {
		Log.v("ccc", "slotWifiStatusChanged isWifiOk:" + isWifiOk);
		mIsWifiOK = isWifiOk;
		// A working network restarts the client. A lost one clears the list and pager and
		// schedules the progress dialog's dismissal 5 s later.
		if (isWifiOk) {
			mRefService.mEboxJNIBinder.StartClient();
		} else {
			CastApplication.getInstance().sendMessageDelay(CastApplication.DISMISS_PROGRESS_DIALOG, 5000);
			mListClassroomData.clear();
			freshViewPager(null);
		}
	}

	/**
	 * Entries are matched by MAC. A match with the same address and port only refreshes its
	 * timestamp, and rebuilds the pages only when a non-null name changed. A match with a new
	 * address or port is replaced by the incoming entry.
	 */
	public void slotFindTeacher(final ClassRoomInfo info) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (ClassRoomInfo classinfo : mListClassroomData) {
					if (classinfo.mac.equals(info.mac)) {
						// 匹配到Mac地址
						if (classinfo.ipv4.equals(info.ipv4) && (classinfo.port == info.port)) {
							// port和IP相同，更新时间
							classinfo.updateTime = new Date().getTime();
							if ((classinfo.friend_name != null) && (!classinfo.friend_name.equals(info.friend_name))) {
								// 并且老师名变化了
								classinfo.friend_name = info.friend_name;
								freshViewPager(mListClassroomData);
							}
							return;
						} else {
							// port或IP变化了，删除旧记录
							mListClassroomData.remove(classinfo);
						}
						// Breaking right after the removal stops the for-each before its iterator
						// sees the modified list, which would throw
						// ConcurrentModificationException.
						break;
					}
				}

				// 新发现或地址已变化，加入列表
				info.updateTime = new Date().getTime();
				// A new or moved entry goes to the end of the list, and freshViewPager then
				// returns to page 0.
				mListClassroomData.add(info);
				freshViewPager(mListClassroomData);
				// A reconnect sets mbLoginAgain. A later success then resets screen sharing, while
				// a PIN cancel or PIN failure returns to the login screen. Every entry found while
				// logged out also dismisses the progress dialog.
				if (!mbLogged) {
					// 若找到目前连接的老师机，则认为是断网了，进行重连
					if (mRefService.mEboxJNIBinder.mConnectClassRoomInfo != null && mRefService.mEboxJNIBinder.mConnectClassRoomInfo.mac.equals(info.mac)) {
						Log.v("ccc", "LoginAgain!");
						mbLoginAgain = true;

						mRefService.showToast(R.string.net_reconnected);
						mSelectClassRoomInfo = info;
						connectServer(null);
					}
					CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				}
			}
		});
	}

	public void slotControllerLoggedReject(final LoginModuleDefines.tagLoginResponse response) {
		// These fields change on the calling thread, before the UI work is posted.
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
		mIsRejectComing = true;
		Log.v("ccc", "slotControllerLoggedReject():" + response);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mView.removeCallbacks(mShowProgressDialogRunnable);
				// Result 1 means the entry is taken by another login. Results 2 and 3 lead to PIN
				// handling. Any other result only clears the connection info and sets the reject
				// flag.
				if (response.Result == 1) {
					mProgressDialog.dismiss();
					// The name shown comes from mSelectClassRoomInfo, so this branch needs the
					// selection still set.
					mRefService.showToast(String.format(mResource.getString(R.string.frm_login_toast_teacher_logged), mSelectClassRoomInfo.friend_name));
					sigTeacherHasLogged.emit();
				} else if (response.Result == 2 || response.Result == 3) {
					// A result-3 reject after a submitted PIN is a wrong PIN. For a reconnect it
					// also leaves for the login screen.
					if (mbEnterInput && response.Result == 3) {
						mRefService.showCustomToast(mActivity, R.string.login_pin_erroe);
						mbEnterInput = false;
						if (mbLoginAgain) {
							mbLoginAgain = false;
							mActivity.getFragmentManager().popBackStack("LoginFragment", 0);
							mRefService.sigLogout.emit();
						}
					} else {
						if (mInputPinDialog == null) {
							mInputPinDialog = new CustomDialog(mActivity, R.style.customDialog, R.layout.list_classroom_input_pin_dialog);
							// Back and outside touches are ignored, so only the keypad's cancel
							// key closes this dialog.
							mInputPinDialog.setCancelable(false);
							mInputPinDialog.setCanceledOnTouchOutside(false);
							initInputPinDialog(mInputPinDialog);

						} else {
							// A reused dialog is cleared of the digits from its last use.
							setPinAtView(mInputPinDialog, "");
						}
						mPasswdType = response.PasswordType;
						mInputPinDialog.show();
					}
				}
			}
		});
	}

	public void slotControllerLoggedSuccess(Boolean isSenderStatus) {
		// Acts only when the login is not in sender status. The selection moves into the binder's
		// mConnectClassRoomInfo, and the password that was used is saved.
		if (!isSenderStatus) {
			mbLogged = true;
			mbEnterInput = false;
			if (mStrPwd != null) {
				Common.s_SettingPreferences.SetFixPwd(mStrPwd);
			}
			mRefService.mEboxJNIBinder.mConnectClassRoomInfo = mSelectClassRoomInfo;
			mSelectClassRoomInfo = null;
			CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);

			if (mbLoginAgain) {
				mRefService.resetScreenSharing();
			}
		}
	}

	public void slotClassInfoChanged() {
		// The sweep already runs on the main thread, so runOnUiThread executes this at once.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("ccc", "slotClassInfoChanged run");
				freshViewPager(mListClassroomData);
			}
		});
	}

	public void slotControllerNetStartFailed() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("ccc", "slotControllerNetStartFailed run");
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				// A failed network start empties the list and hides the pager.
				mListClassroomData.clear();
				freshViewPager(null);
				mRefService.showToast(R.string.toast_net_start_failed);
			}
		});
	}

	public void slotControllerNetDisconnect() {
		// Cleared on the calling thread, before the UI work runs.
		mbLogged = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("ccc", "slotControllerNetDisconnect run");
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				if (mIsRejectComing) {
					mIsRejectComing = false;
				} else {
					mListClassroomData.clear();
					freshViewPager(null);
					// The toast needs a down network and more than 300 ms since the last connect.
					// Example: connect at uptime 10000 and disconnect at 10200 gives 200, so no
					// toast.
					if (!mIsWifiOK && (SystemClock.uptimeMillis() - mlConnectTime) > 300L) {
						mRefService.showToast(R.string.net_disconnected);
					}
				}
			}
		});
	}

	/************************************************************************/
	/* the callbacks of sharer. */
	/************************************************************************/
	public void slotSenderLoggedReject(final SenderLoginModuleDefines.tagSenderLoginResponse response) {
		// Same handling as the controller reject, except that result 1 reports an exceeded login
		// limit, and a wrong PIN does not leave for the login screen.
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
		mIsRejectComing = true;
		Log.v("ccc", "slotSenderLoggedReject():" + response + " mIsRejectComing:" + mIsRejectComing);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mView.removeCallbacks(mShowProgressDialogRunnable);
				if (response.Result == 1) {
					mProgressDialog.dismiss();
					mRefService.showCustomToast(mActivity, R.string.login_exceed_limit);
				} else if (response.Result == 2 || response.Result ==3) {
					if (mbEnterInput && response.Result == 3) {
						mRefService.showCustomToast(mActivity, R.string.login_pin_erroe);
						mbEnterInput = false;
					} else {
						if (mInputPinDialog == null) {
							mInputPinDialog = new CustomDialog(mActivity, R.style.customDialog, R.layout.list_classroom_input_pin_dialog);

							initInputPinDialog(mInputPinDialog);

						} else {
							setPinAtView(mInputPinDialog, "");
						}
						mPasswdType = response.PasswordType;
						mInputPinDialog.show();
					}
				}
			}
		});
	}

	public void slotSenderLoggedSuccess() {
		// Unlike the controller success, this has no sender-status check. Capture work is posted
		// to the UI thread: a reconnect resets sharing, and a first login starts capture.
		mbLogged = true;
		mbEnterInput = false;
		if (mStrPwd != null) {
			Common.s_SettingPreferences.SetFixPwd(mStrPwd);
		}
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = mSelectClassRoomInfo;
		// Clearing the selection keeps a later consent result (sigConnect2Classroom) from connecting again.
		mSelectClassRoomInfo = null;
		Log.v("ccc", "slotSenderLoggedSuccess() mbLoginAgain=" + mbLoginAgain);
		CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mbLoginAgain) {
					mRefService.resetScreenSharing();
				} else {
					mRefService.startScreenCapture();
				}
			}
		});
	}

	public void slotSenderNetStartFailed() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("ccc", "slotSenderNetStartFailed run");
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				// A failed network start empties the list and hides the pager.
				mListClassroomData.clear();
				freshViewPager(null);
				mRefService.showToast(R.string.toast_net_start_failed);
			}
		});
	}

	public void slotSenderNetDisconnect() {
		// Capture is paused only for a session that was logged in. mbLogged must be read here
		// before the next line clears it.
		if (mRefService != null && mbLogged) {
			mRefService.pauseScreenCapture();
		}
		mbLogged = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("ccc", "slotSenderNetDisconnect run");
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				// A preceding reject keeps the list; any other disconnect clears it. Unlike the
				// controller path, no toast is shown here.
				if (mIsRejectComing) {
					mIsRejectComing = false;
				} else {
					mListClassroomData.clear();
					freshViewPager(null);
				}
			}
		});
	}
}
