/*
 * Shows the classrooms found on the network in a list, lets the user pick one and connect either
 * as a controller or as a sender, and drives the PIN keypad and the login results.
 * onServiceConnected wires the slot methods to the service's signals, starts a 5-second sweep
 * timer and starts the client. Discovery results enter through slotFindTeacher, and the sweep
 * removes rooms not seen for 15 seconds; both work on one list that the adapter also reads. A list
 * tap opens a connect-type popup whose buttons call connectServer. Reject slots may open the PIN
 * keypad, and success slots save the PIN and remember the room for automatic re-login.
 * onServiceConnected must run before any slot fires, and onServiceDisconnecting undoes it.
 */
package belrenor.ux.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.liba.CastApplication;
import belrenor.libj.SignalSlot;
import belrenor.nt.EboxJNIBinder;
import belrenor.nt.EboxJNIBinder.ClassRoomInfo;
import belrenor.nt.NetworkService;
import belrenor.nt.module.LoginModuleDefines;
import belrenor.nt.module.SenderLoginModuleDefines;
import belrenor.ux.AbsDialog;
import belrenor.ux.OnMultiClickListener;

public class FrmClassView extends BaseFrmClassView {

	private static final String TAG = "FrmClassView";
	/**
	 * Emitted when a controller login is rejected with Result 1.
	 */
	public SignalSlot.Signal sigTeacherHasLogged = new SignalSlot.Signal();

	/**
	 * The room the user picked. Read by connectServer, the popup buttons and the reject handlers;
	 * on login success it moves to mConnectClassRoomInfo and is cleared here.
	 */
	private ClassRoomInfo mSelectClassRoomInfo = null;
	/**
	 * One instance, shared by the adapter and the sweep task, so any add, remove or clear here
	 * changes what both see; callers must follow changes with notifyDataSetChanged.
	 */
	private ArrayList<ClassRoomInfo> mListClassroomData;
	private ListView mListviewClassroom;
	private PopupWindow mPop;
	private ClassRoomAdapter mClassRoomAdapter;
	private UpdateClassInfoTask mUpdateClassInfoTask;
	private Timer mUpdateClassInfoTimer;
	/**
	 * Set true once a full PIN is submitted; the popup's dismiss listener then skips
	 * stopScreenCapture and resets it to false.
	 */
	private boolean mbChecked;
	private AbsDialog mCommonDialog;
	/**
	 * True after a full PIN has been sent. A following Result 3 reject then shows a wrong-PIN
	 * toast instead of reopening the keypad.
	 */
	private boolean mbEnterInput = false;
	/**
	 * Index of the next PIN cell to fill, from 0 to 8; it reaches 8 when all eight cells are
	 * filled.
	 */
	private int mnIndex;
	private Handler mHandler = new Handler();
	private boolean mbLogged;
	private NetworkService mRefService;
	private boolean mIsWifiOK;
	/**
	 * Set by the reject slots so that the disconnect which follows a reject only dismisses the
	 * progress dialog and keeps the room list.
	 */
	private boolean mIsRejectComing = false;
	/**
	 * Uptime of the last connectServer call. The disconnect toast is shown only when more than 300
	 * ms have passed since then.
	 */
	private long mlConnectTime = 0;
	/**
	 * Wall-clock time a connect-type button was pressed; list taps within 500 ms after it are
	 * ignored.
	 */
	private long mConnectTime;
	/**
	 * PIN typed for PasswordType 1; saved as the fixed password when a login succeeds.
	 */
	private String mStrPwd;

	/**
	 * Wires the shared list to both the adapter and the sweep task; the timer is not started until
	 * onServiceConnected. mListviewClassroom is used here, so setupViewGroup must already have
	 * run.
	 */
	public FrmClassView(Activity activity) {
		super(activity);
		Log.i(TAG, "FrmClassView(Activity activity)");

		// 用于装载数据
		mListClassroomData = new ArrayList<ClassRoomInfo>();
		// 用于传递数据，并显示到界面上。
		mClassRoomAdapter = new ClassRoomAdapter();
		mClassRoomAdapter.setData(mListClassroomData);
		mListviewClassroom.setAdapter(mClassRoomAdapter);
		mUpdateClassInfoTask = new UpdateClassInfoTask(mListClassroomData);
		mUpdateClassInfoTimer = new Timer();
	}

	@Override
	@SuppressLint("InflateParams")
	public void setupViewGroup() {
		// Inflated with no parent, so the root's layout params come from wherever it is later
		// attached.
		mView = (ViewGroup) mFlater.inflate(R.layout.frm_class_view, null);
		// The popup is sized now, but its content is set again on each list tap by
		// getConnectTypeView.
		mPop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListviewClassroom = (ListView) mView.findViewById(R.id.listViewClassroom);
		// The empty view shows while the adapter count is 0, for example after the list is cleared
		// on a Wi-Fi loss.
		mListviewClassroom.setEmptyView(mView.findViewById(R.id.login_list_empty));

	}

	@Override
	public void setupUiHandlers() {
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setAnimationStyle(R.style.popwin_anim_translate_bottom_style);
		// A background drawable lets touches outside the popup dismiss it, which works with
		// setOutsideTouchable above.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Undoes the 0.5 window alpha set on a list tap. If no full PIN was submitted since the
		// last dismiss, it stops the service's screen capture.
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				if (mRefService != null) {
					if (!mbChecked)
						mRefService.stopScreenCapture();
				}
				mbChecked = false;
			}
		});
	}

	@Override
	public void setupUiEvents() {
		mListviewClassroom.setOnItemClickListener(new OnMultiClickListener.OnItemClick() {

			@Override
			public void onMultiClick(AdapterView<?> parent, View view, int position, long id) {
				// Debounce: if a connect button was pressed at 1000 ms and a tap lands at 1300 ms,
				// the gap of 300 is under 500, so the tap is dropped.
				long currentTime = System.currentTimeMillis();
				if (currentTime - mConnectTime < 500)
					return;
				mSelectClassRoomInfo = mListClassroomData.get(position);
				if (mSelectClassRoomInfo != null) {
					// Rooms with version_min_limit above 1 or version below 1 are refused with a
					// toast before the popup opens.
					if (mSelectClassRoomInfo.version_min_limit > 1) {
						mRefService.showToast(R.string.dismatch_controller_min_version);
						return;
					} else if (mSelectClassRoomInfo.version < 1) {
						mRefService.showToast(R.string.dismatch_server_min_version);
						return;
					}
				}
				mPop.setContentView(getConnectTypeView());
				// The popup is 9/11 of the screen width, done in integer math: 1080 * 9 / 11 =
				// 883.
				mPop.setWidth(Common.s_Metric.widthPixels * 9 / 11);
				mPop.showAtLocation(mView, Gravity.CENTER, 0, 0);
				// Dims the activity window to half alpha while the popup is shown; the dismiss
				// listener sets it back to 1.
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 0.5f;
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mActivity.getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		Log.i(TAG, "onServiceConnected(Service service)");
		// The bound service is expected to be a NetworkService. Each slot below is named by a
		// string, so these strings must match the method names in this class.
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
		// The first sweep runs at once, then every 5000 ms. A cancelled java.util.Timer or
		// TimerTask cannot be scheduled again, so this may run only once for each instance.
		mUpdateClassInfoTimer.schedule(mUpdateClassInfoTask, new Date(), UpdateClassInfoTask.TASK_PERIOD);
		// Runs last, once every slot is connected.
		mRefService.mEboxJNIBinder.StartClient();
	}

	@Override
	public void onServiceDisconnecting() {
		// Slots are unhooked only if a service was bound. mRefService is then set to null, which
		// the null check in slotSenderNetDisconnect relies on.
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
		// The sweep task and timer are stopped whether or not a service was bound; after this the
		// list is no longer swept.
		mUpdateClassInfoTask.sigClassInfoChanged.disconnectReceiver(this);
		mUpdateClassInfoTask.cancel();
		mUpdateClassInfoTimer.cancel();
	}

	private void notifyDataSetChanged() {
		mClassRoomAdapter.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	private View getInputPinView(String name, final int passwdType) {
		// 登录密码引索
		mnIndex = 0;
		// Each new keypad starts filling from the first cell, so digits left over from an earlier
		// keypad do not shift the new entry.
		Log.v("ccc", "getInputPinView:" + name);
		View view = mFlater.inflate(R.layout.pop_check_pin, null);
		TextView tvRemind = (TextView) view.findViewById(R.id.textView1);
		tvRemind.setText(R.string.please_input_pin);

		ImageView ivClose = (ImageView) view.findViewById(R.id.imageView_close);
		final TextView tvPin1 = (TextView) view.findViewById(R.id.textView_pin_1);
		final TextView tvPin2 = (TextView) view.findViewById(R.id.textView_pin_2);
		final TextView tvPin3 = (TextView) view.findViewById(R.id.textView_pin_3);
		final TextView tvPin4 = (TextView) view.findViewById(R.id.textView_pin_4);
		final TextView tvPin5 = (TextView) view.findViewById(R.id.textView_pin_5);
		final TextView tvPin6 = (TextView) view.findViewById(R.id.textView_pin_6);
		final TextView tvPin7 = (TextView) view.findViewById(R.id.textView_pin_7);
		final TextView tvPin8 = (TextView) view.findViewById(R.id.textView_pin_8);
		LinearLayout num0 = (LinearLayout) view.findViewById(R.id.num0);
		LinearLayout num1 = (LinearLayout) view.findViewById(R.id.num1);
		LinearLayout num2 = (LinearLayout) view.findViewById(R.id.num2);
		LinearLayout num3 = (LinearLayout) view.findViewById(R.id.num3);
		LinearLayout num4 = (LinearLayout) view.findViewById(R.id.num4);
		LinearLayout num5 = (LinearLayout) view.findViewById(R.id.num5);
		LinearLayout num6 = (LinearLayout) view.findViewById(R.id.num6);
		LinearLayout num7 = (LinearLayout) view.findViewById(R.id.num7);
		LinearLayout num8 = (LinearLayout) view.findViewById(R.id.num8);
		LinearLayout num9 = (LinearLayout) view.findViewById(R.id.num9);
		LinearLayout delete = (LinearLayout) view.findViewById(R.id.delete);
		// The eight cells in display order; the PIN is their texts joined from first to last.
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(tvPin1);
		list.add(tvPin2);
		list.add(tvPin3);
		list.add(tvPin4);
		list.add(tvPin5);
		list.add(tvPin6);
		list.add(tvPin7);
		list.add(tvPin8);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = -1;
				switch (v.getId()) {
				// Closing during an automatic re-login also returns to the back-stack entry named
				// "LoginFragment" and emits the service's logout signal.
				case R.id.imageView_close:
					mCommonDialog.dismiss();
					if (mbLoginAgain) {
						mbLoginAgain = false;
						mActivity.getFragmentManager().popBackStack("LoginFragment", 0);
						mRefService.sigLogout.emit();
					}
					break;
				case R.id.num1:
					num = 1;
					break;
				case R.id.num2:
					num = 2;
					break;
				case R.id.num3:
					num = 3;
					break;
				case R.id.num4:
					num = 4;
					break;
				case R.id.num5:
					num = 5;
					break;
				case R.id.num6:
					num = 6;
					break;
				case R.id.num7:
					num = 7;
					break;
				case R.id.num8:
					num = 8;
					break;
				case R.id.num9:
					num = 9;
					break;
				case R.id.num0:
					num = 0;
					break;
				case R.id.delete:
					// Delete steps back one cell and blanks it. It does nothing when no digit has
					// been entered.
					if (mnIndex > 0) {
						--mnIndex;
						list.get(mnIndex).setText("");
					}
					break;
				default:
					break;
				}
				// Each digit fills the current cell and advances. When the eighth is written,
				// mnIndex becomes 8 and the cells are joined; for example 1 to 8 in turn gives
				// "12345678". mbEnterInput is set before connecting so that a Result 3 reply is
				// read as a wrong PIN.
				if (num >= 0) {
					list.get(mnIndex).setText(num + "");
					++mnIndex;
					if (mnIndex > 7) {
						String str_passbord = "";
						for (int i = 0; i < list.size(); ++i) {
							str_passbord += list.get(i).getText().toString();
						}
						if (passwdType == 1) {
							mStrPwd = str_passbord;
						}
						mbEnterInput = true;
						connectServer(str_passbord);
						mbChecked = true;
						mCommonDialog.dismiss();
					}
				}
			}
		};

		num0.setOnClickListener(listener);
		num1.setOnClickListener(listener);
		num2.setOnClickListener(listener);
		num3.setOnClickListener(listener);
		num4.setOnClickListener(listener);
		num5.setOnClickListener(listener);
		num6.setOnClickListener(listener);
		num7.setOnClickListener(listener);
		num8.setOnClickListener(listener);
		num9.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		ivClose.setOnClickListener(listener);
		return view;
	}

	private void connectServer(String strPassword) {
		// Recorded before the room check, so even a call with no selected room resets the 300 ms
		// disconnect-toast window.
		mlConnectTime = SystemClock.uptimeMillis();
		if (mSelectClassRoomInfo != null) {
			// The progress dialog is requested with a 300 ms delay; the result and disconnect
			// slots dismiss it.
			CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
			// Null means using the fixed password from preferences. The popup's controller button
			// and automatic re-login pass null; the keypad passes the typed PIN.
			if (strPassword != null) {
				mRefService.mEboxJNIBinder.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port, strPassword);
			} else {
				mRefService.mEboxJNIBinder
						.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port, Common.s_SettingPreferences.GetFixPwd());
			}
		}
	}

	/**
	 * Reconnects to the selected room with the stored fixed password. The progress dialog is shown
	 * only when not already logged in.
	 */
	public void slotConnect2Classroom() {
		if (mSelectClassRoomInfo != null) {
			if (!mbLogged) {
				CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
			}

			mRefService.mEboxJNIBinder.ConnectToServer(mSelectClassRoomInfo.ipv4, mSelectClassRoomInfo.port,
					Common.s_SettingPreferences.GetFixPwd());
		}
	}

	/**
	 * When Wi-Fi comes back the client restarts. When it drops, the room list is cleared at once
	 * and the progress dialog is dismissed after 5000 ms.
	 */
	public void slotWifiStatusChanged(Boolean isWifiOk) {
		Log.i(TAG, "slotWifiStatusChanged isWifiOk:" + isWifiOk);
		mIsWifiOK = isWifiOk;
		if (isWifiOk) {
			mRefService.mEboxJNIBinder.StartClient();
		} else {
			CastApplication.getInstance().sendMessageDelay(CastApplication.DISMISS_PROGRESS_DIALOG, 5 * 1000);
			mListClassroomData.clear();
			notifyDataSetChanged();
		}
	}

	public void slotFindTeacher(final ClassRoomInfo info) {
		Log.i(TAG, "slotFindTeacher(ClassRoomInfo info)" + info);
		// The work runs on the UI thread because the list is also read by the adapter and swept on
		// the main looper.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A room is matched by mac. With the same address and port it is only refreshed;
				// with a new address the old entry is dropped and the room is re-added. The loop
				// breaks right after the removal, so the iterator never moves on over the changed
				// list.
				for (ClassRoomInfo classinfo : mListClassroomData) {
					if (classinfo.mac.equals(info.mac)) {
						if (classinfo.ipv4.equals(info.ipv4) && classinfo.port == info.port) {
							classinfo.updateTime = new Date().getTime();
							// The name is updated only when the stored name is non-null and
							// differs; a rename alone triggers a list refresh.
							if (classinfo.friend_name != null && !classinfo.friend_name.equals(info.friend_name)) {
								classinfo.friend_name = info.friend_name;
								notifyDataSetChanged();
							}
							return;
						} else {
							mListClassroomData.remove(classinfo);
							break;
						}
					}
				}
				// Reached for a new room or one whose address changed. It gets a fresh timestamp
				// so the sweep keeps it for the next 15 seconds.
				info.updateTime = new Date().getTime();
				mListClassroomData.add(info);
				notifyDataSetChanged();
				// While logged out, seeing the last connected room again starts an automatic
				// re-login with the stored password. mbLoginAgain makes the close and wrong-PIN
				// paths go back to "LoginFragment", and makes a success reset screen sharing.
				if (!mbLogged) {
					// 重新发现上次连接的教室时自动重新登录
					if (mRefService.mEboxJNIBinder.mConnectClassRoomInfo != null
							&& mRefService.mEboxJNIBinder.mConnectClassRoomInfo.mac.equals(info.mac)) {
						Log.i(TAG, "LoginAgain!");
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

	/**
	 * One dialog is built once and reused for each keypad. It is not cancelable, so the keypad's
	 * close button and a complete PIN are the only ways it closes here.
	 */
	private void showCommonDialog(View view) {
		if (mCommonDialog == null) {
			mCommonDialog = new AbsDialog(mActivity);
			mCommonDialog.setCancelable(false);
		}
		mCommonDialog.setContentView(view);
		mCommonDialog.show();
		// Window attributes are applied after show(). They make the dialog full width at the
		// bottom, with a 0.5 dim behind it.
		mCommonDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		mCommonDialog.getWindow().setAttributes(params);
	}

	/**
	 * Reads the shared list directly, without a copy, so every change to it needs
	 * notifyDataSetChanged before the list view shows it.
	 */
	private class ClassRoomAdapter extends BaseAdapter {
		private ArrayList<ClassRoomInfo> _items;

		public ClassRoomAdapter() {
		}

		public void setData(ArrayList<ClassRoomInfo> items) {
			_items = items;
		}

		@Override
		public int getCount() {
			return _items == null ? 0 : _items.size();
		}

		@Override
		public Object getItem(int position) {
			return _items == null ? null : _items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the position itself, so ids are not stable when rooms are added or
			// removed.
			return _items == null ? 0 : position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder hold = null;
			// With no data set, no row view is built and null is returned.
			if (_items == null) {
				return view;
			} else if (convertView == null) {
				// Each new row's background is a square 9/10 of the screen width; on a
				// 1080-pixel-wide screen that is 972 by 972.
				view = LayoutInflater.from(mActivity).inflate(R.layout.list_classroom_info_list, null);
				hold = new ViewHolder();
				hold.bgView = (LinearLayout) view.findViewById(R.id.linearLayout_bg);
				hold.classroomName = (TextView) view.findViewById(R.id.textView_name);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hold.bgView.getLayoutParams();
				lp.width = Common.s_Metric.widthPixels * 9 / 10;
				lp.height = lp.width;
				hold.bgView.setLayoutParams(lp);
				view.setTag(hold);
			} else {
				view = convertView;
				hold = (ViewHolder) view.getTag();
			}

			ClassRoomInfo info = _items.get(position);
			if (info != null) {
				hold.classroomName.setText(info.friend_name);
			}
			return view;
		}

	}

	private class ViewHolder {
		public LinearLayout bgView;
		public TextView classroomName;
	}

	/**
	 * Runs on the Timer's thread but posts each sweep to the main looper, so the shared list is
	 * changed only on the main thread, as slotFindTeacher does.
	 */
	private static final class UpdateClassInfoTask extends TimerTask {

		public static final int TASK_PERIOD = 5 * 1000;
		public final SignalSlot.Signal sigClassInfoChanged = new SignalSlot.Signal();

		private ArrayList<ClassRoomInfo> arrItems;
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());

		public UpdateClassInfoTask(ArrayList<ClassRoomInfo> items) {
			arrItems = items;
		}

		@Override
		public void run() {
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
				ClassRoomInfo classinfo = it.next();
				long timestamp = new Date().getTime();
				// A room is dropped when it has not been refreshed for over 15000 ms (3 × 5000).
				// For example, updateTime 10000 and now 26000 give 16000, so the room is removed.
				if ((timestamp - classinfo.updateTime) > 3 * TASK_PERIOD) {
					it.remove();
					bHasRemoved = true;
				}
			}
			// The signal is emitted only when something was removed, so quiet sweeps cause no
			// refresh or popup dismissal.
			if (bHasRemoved)
				sigClassInfoChanged.emit();
		}
	}

	/**
	 * Marks the reject so the following disconnect keeps the list, and forgets the last room so
	 * slotFindTeacher will not try to re-login to it. Results 1, 2 and 3 all read
	 * mSelectClassRoomInfo, so a room must still be selected.
	 */
	public void slotControllerLoggedReject(final LoginModuleDefines.tagLoginResponse response) {
		mIsRejectComing = true;
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
		Log.v(TAG, "slotControllerLoggedReject():" + response);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				if (response.Result == 1) {
					mRefService.showCustomToast(mActivity,
							String.format(mResource.getString(R.string.frm_login_toast_teacher_logged), mSelectClassRoomInfo.friend_name));
					sigTeacherHasLogged.emit();
				} else if (response.Result == 2) {
					showCommonDialog(getInputPinView(mSelectClassRoomInfo.friend_name, response.PasswordType));
				} else if (response.Result == 3) {
					// A Result 3 right after a full PIN was entered counts as a wrong PIN. It also
					// ends an automatic re-login by going back to "LoginFragment"; otherwise the
					// keypad opens.
					if (mbEnterInput) {
						mRefService.showCustomToast(mActivity, R.string.login_pin_erroe);
						mbEnterInput = false;
						if (mbLoginAgain) {
							mbLoginAgain = false;
							mActivity.getFragmentManager().popBackStack("LoginFragment", 0);
							mRefService.sigLogout.emit();
						}
					} else {
						showCommonDialog(getInputPinView(mSelectClassRoomInfo.friend_name, response.PasswordType));
					}
				}
			}
		});
	}

	/**
	 * Acts only when isSenderStatus is false. The saved PIN becomes the fixed password, and the
	 * selected room becomes mConnectClassRoomInfo, which slotFindTeacher uses for automatic
	 * re-login.
	 */
	public void slotControllerLoggedSuccess(Boolean isSenderStatus) {
		if (!isSenderStatus) {
			mbLogged = true;
			mbEnterInput = false;
			if (mStrPwd != null) {
				Common.s_SettingPreferences.SetFixPwd(mStrPwd);
			}
			mRefService.mEboxJNIBinder.mConnectClassRoomInfo = mSelectClassRoomInfo;
			mSelectClassRoomInfo = null;
			Log.i(TAG, "slotControllerLoggedSuccess()");
			CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
			if (mbLoginAgain) {
				mRefService.resetScreenSharing();
			}
		}

	}

	public void slotClassInfoChanged() {
		// The sweep signal is emitted on the UI thread, so the refresh runs there at once.
		// The popup closes because its selected room may have been removed.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mPop.dismiss();
				notifyDataSetChanged();
			}
		});
	}

	public void slotControllerNetStartFailed() {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				mListClassroomData.clear();
				notifyDataSetChanged();
				mRefService.showToast(R.string.toast_net_start_failed);
			}
		});
	}

	/**
	 * After a reject, only the progress dialog is dismissed. Otherwise the list is cleared, and a
	 * toast is shown only if Wi-Fi is down and more than 300 ms have passed since the last connect
	 * attempt.
	 */
	public void slotControllerNetDisconnect() {
		mbLogged = false;
		if (mIsRejectComing) {
			mIsRejectComing = false;
			CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
					mListClassroomData.clear();
					notifyDataSetChanged();
					if (!mIsWifiOK && SystemClock.uptimeMillis() - mlConnectTime > 300)
						mRefService.showToast(R.string.net_disconnected);
				}
			});
		}
	}

	/**
	 * Like the controller reject, but Result 1 shows a limit toast, and a wrong PIN does not leave
	 * an automatic re-login.
	 */
	public void slotSenderLoggedReject(final SenderLoginModuleDefines.tagSenderLoginResponse response) {
		mIsRejectComing = true;
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
		Log.i(TAG, "slotSenderLoggedReject():" + response + " mbEnterInput:" + mbEnterInput);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				if (response.Result == 1) {
					mRefService.showCustomToast(mActivity, R.string.login_exceed_limit);
				} else if (response.Result == 2) {
					showCommonDialog(getInputPinView(mSelectClassRoomInfo.friend_name, response.PasswordType));
				} else if (response.Result == 3) {
					if (mbEnterInput) {
						mbEnterInput = false;
						mRefService.showCustomToast(mActivity, R.string.login_pin_erroe);
					} else {
						showCommonDialog(getInputPinView(mSelectClassRoomInfo.friend_name, response.PasswordType));
					}
				}
			}
		});
	}

	/**
	 * A first login starts screen capture; an automatic re-login resets sharing instead. Both run
	 * on the UI thread.
	 */
	public void slotSenderLoggedSuccess() {
		mbLogged = true;
		mbEnterInput = false;
		if (mStrPwd != null) {
			Common.s_SettingPreferences.SetFixPwd(mStrPwd);
		}
		mRefService.mEboxJNIBinder.mConnectClassRoomInfo = mSelectClassRoomInfo;
		mSelectClassRoomInfo = null;
		Log.i(TAG, "slotSenderLoggedSuccess()");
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
				CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
				mListClassroomData.clear();
				notifyDataSetChanged();
				mRefService.showToast(R.string.toast_net_start_failed);
			}
		});
	}

	public void slotSenderNetDisconnect() {
		// Capture is paused only if a login was active when the link dropped; the flag is cleared
		// after that check.
		if (mRefService != null && mbLogged) {
			mRefService.pauseScreenCapture();
		}
		mbLogged = false;
		if (mIsRejectComing) {
			mIsRejectComing = false;
			CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
					mListClassroomData.clear();
					notifyDataSetChanged();
				}
			});
		}
	}
	
	@SuppressLint("InflateParams")
	public View getConnectTypeView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_disconnect_device, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		Button btnController = (Button) view.findViewById(R.id.button_disconnect);
		Button btnSender = (Button) view.findViewById(R.id.button_disconnect_and_standby);
		Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
		LinearLayout tmp = (LinearLayout) view.findViewById(R.id.linearLayout_pop_name);
		tmp.setBackgroundResource(R.drawable.pop_bg_corner);
		tvTitle.setText(R.string.connect_type);
		btnController.setText(R.string.control_ap);
		btnSender.setText(R.string.sender_only);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		
		btnController.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the version check, then sets controller mode. It clears the binder's
				// callbacks before attaching the remote, controller login, option and data
				// modules, then connects with the stored password.
				if (mSelectClassRoomInfo != null) {
					if (mSelectClassRoomInfo.version_min_limit > 1) {
						mRefService.showToast(R.string.dismatch_controller_min_version);
						return;
					} else if (mSelectClassRoomInfo.version < 1) {
						mRefService.showToast(R.string.dismatch_server_min_version);
						return;
					}

					mRefService.mEboxJNIBinder.mbControllerMode = true;
					mRefService.mEboxJNIBinder.getAllNetCallback().clear();
					mRefService.mEboxJNIBinder.mRemoteModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mDataModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
					mbLoginAgain = false;
					connectServer(null);
					// Starts the 500 ms window in which list taps are ignored.
					mConnectTime = System.currentTimeMillis();
					mPop.dismiss();
				}
			
			}
		});
		
		btnSender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets sender mode and attaches only the sender login and data modules. It then
				// asks the system for screen-capture permission, with the result returned to the
				// activity under REQUEST_CODE_SENDER.
				if (mSelectClassRoomInfo != null) {
					if (mSelectClassRoomInfo.version_min_limit > 1) {
						mRefService.showToast(R.string.dismatch_controller_min_version);
						return;
					} else if (mSelectClassRoomInfo.version < 1) {
						mRefService.showToast(R.string.dismatch_server_min_version);
						return;
					}

					mbLoginAgain = false;
					mRefService.mEboxJNIBinder.mbControllerMode = false;
					mRefService.mEboxJNIBinder.getAllNetCallback().clear();
					mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					mRefService.mEboxJNIBinder.mDataModuleManagement.setNetManagement(mRefService.mEboxJNIBinder);
					MediaProjectionManager mpm = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					mActivity.startActivityForResult(mpm.createScreenCaptureIntent(), MainActivity.REQUEST_CODE_SENDER);
					mConnectTime = System.currentTimeMillis();
					mPop.dismiss();
				}

			}
		});
		
		// Rooms with support_private equal to 0 offer only the controller option.
		if (mSelectClassRoomInfo.support_private == 0) {
			btnSender.setVisibility(View.GONE);
		}
		
		return view;
	}

}
