/*
 * Shows the stored IP cameras as a grid of cards, each with name, IP, a status icon and text, and
 * a thumbnail decoded from Base64 JPEG data. loadData sends a stored-devices request, and replies
 * arrive on slot methods connected by name in onServiceConnected; these replace the adapter list,
 * update thumbnails or react to delete and credential-change results. While the fragment is
 * visible, a Timer asks for a thumbnail of every shown camera every five seconds, and hiding or
 * destroying the fragment stops it. Card buttons open a delete dialog and an account/password
 * dialog, and tapping a card opens a position-info fragment. onServiceConnected must run before
 * loadData or any dialog action, since they all go through mRefService.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.nt.module.OptionCameraModuleDefines.tagIPCCameraListItem;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraDeviceSetResponse;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraStoredDevicesResponse;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraThumbnailResponse;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogView;
import belrenor.ux.AbsDialogViewAutoDismiss;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ListAdapterInterface;
import belrenor.ux.DataListAdapter.ViewHolder;
import belrenor.ux.FragmentHelper;
import belrenor.ux.MyTextWatcher;
import belrenor.ux.MyTwoTextWatcher;
import belrenor.ux.OnMultiClickListener.OnClick;

@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraListFragment extends GridFragment<tagIPCCameraListItem> {
	// Height-to-width ratio of a card's thumbnail: a card measured 400 px wide gets a 300 px tall
	// image.
	private float mGridItemRate = 0.75f;
	// Thumbnail height in pixels; stays 0 until a card with a measured width is bound, then is
	// computed once and reused for every card.
	private float mGridItemHeight = 0;

	private ThumbnailCheckTask mThumbnailCheckTask;
	// Kept so repeated taps reuse the live detail fragment instead of opening a second one.
	private SettingCameraPositionInfoFragment mSettingCameraPositionInfoFragment;

	@Override
	public ListAdapterInterface<tagIPCCameraListItem> getListAdapterInterface() {
		return new ListAdapterInterface<OptionCameraModuleDefines.tagIPCCameraListItem>() {

			@Override
			public int getLayoutId() {
				return R.layout.setting_telecameralist_item;
			}

			@Override
			public void initListViewItem(View convertView, ViewHolder holder, DataListAdapter<tagIPCCameraListItem> adapter, int position) {
				tagIPCCameraListItem info = adapter.getItem(position);
				holder.tvs[0].setText(info.DeviceName);
				holder.tvs[1].setText(info.IP);

				// Hidden by default so a recycled view from a status-2 card does not keep the
				// button; only the status-2 branch shows it again.
				holder.tvs[3].setVisibility(View.GONE);
				if (info.Status == 0) { // 预览图片状态码：0:能获取预览图片；1：不能获取预览图片，设备离线；2：图片预览的权限已变更，需要重新登陆，其中包括改密码这个操作。
					holder.ivs[2].setImageResource(R.drawable.camera_no_picture);
					holder.tvs[2].setText(R.string.not_getting_a_preview_screen);
					// When status is 0 but no JPEG has arrived yet, the image is cleared; if
					// decoding returns null, the recycled view keeps its earlier bitmap.
					if (info.JpegData != null) {
						Bitmap bitmap = Common.decodeBase64(info.JpegData);
						if (bitmap != null) {
							holder.ivs[0].setImageBitmap(bitmap);
						}
					} else {
						holder.ivs[0].setImageDrawable(null);
					}
				} else if (info.Status == 1) {
					holder.ivs[2].setImageResource(R.drawable.camera_offline);
					holder.tvs[2].setText(R.string.camera_offline);
					holder.ivs[0].setImageDrawable(null);
				} else if (info.Status == 2) {
					holder.ivs[2].setImageResource(R.drawable.camera_no_permission);
					holder.tvs[2].setText(R.string.camera_permissions_have_been_changed);
					holder.tvs[3].setVisibility(View.VISIBLE);
					// The position is stored as a tag because one mButtonListener serves every
					// card and reads the tag to find its camera.
					holder.tvs[3].setTag(position);
					holder.tvs[3].setOnClickListener(mButtonListener);
					holder.ivs[0].setImageDrawable(null);
				}

				// Width is known only after measuring, so the first bind with a nonzero width
				// computes the height and calls notifyDataSetChanged. All cards then rebind
				// through the else branch and get the new height.
				if (mGridItemHeight == 0 && convertView.getMeasuredWidth() != 0) {
					mGridItemHeight = convertView.getMeasuredWidth() * mGridItemRate;
					Log.v("ccc", "convertView.getMeasuredWidth:" + convertView.getMeasuredWidth() + " mGridItemHeight:" + mGridItemHeight);
					mAdapter.notifyDataSetChanged();
				} else {
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.ivs[0].getLayoutParams();
					rl.height = (int) mGridItemHeight;
					holder.ivs[0].setLayoutParams(rl);
				}
			}

			@Override
			public void initLayout(View convertView, ViewHolder holder) {
				// Slot layout used by the other callbacks: tvs are name, IP, status text and
				// action button; ivs are thumbnail, delete icon and status icon.
				holder.tvs = new TextView[4];
				holder.ivs = new ImageView[3];
				holder.root = convertView;
				holder.tvs[0] = (TextView) convertView.findViewById(R.id.textView_name);
				holder.tvs[1] = (TextView) convertView.findViewById(R.id.ipAddress);
				holder.tvs[2] = (TextView) convertView.findViewById(R.id.status); //状态说明

				holder.tvs[3] = (TextView) convertView.findViewById(R.id.click_button); //点击改内容变为 更改密码或者重新登录 点击弹出一个 输入框

				holder.ivs[0] = (ImageView) convertView.findViewById(R.id.imageView_pic);
				holder.ivs[1] = (ImageView) convertView.findViewById(R.id.imageView_delete);
				holder.ivs[2] = (ImageView) convertView.findViewById(R.id.status_pic);
			}

			@Override
			public boolean isSameObject(tagIPCCameraListItem t1, tagIPCCameraListItem t2) {
				// Reports no two items as the same object, for any pair.
				return false;
			}

			@Override
			public void regesterListeners(ViewHolder viewHolder, int position) {
				// Confirming the dialog sends a delete by Uuid; a Type 3 failure later shows the
				// delete-failed toast in slotOptionIPCCameraDeviceSetResponse.
				viewHolder.ivs[1].setOnClickListener(new OnClick() {

					@Override
					public void onMultiClick(View v) {
						// A fresh dialog is built on every tap, unlike the credentials dialog,
						// which is built once and reused.
						final AbsDialog dialog = new AbsDialog(mActivity);
						AbsDialogViewAutoDismiss view = new AbsDialogViewAutoDismiss(mActivity);
						view.setTitle(R.string.delete_telecamera);
						view.setOnConfirmListener(new OnClick() {
							@Override
							public void onMultiClick(View v) {
								// 发送删除的命令
								mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesDelete(mAdapter.getItem(position).Uuid);
								Log.v("ccc", "删除mAdapter.getItem(position).Uuid：" + mAdapter.getItem(position).Uuid);
							}
						});
						View rootView = mFlater.inflate(R.layout.dialog_delete_camera, view.getParentView(), false);
						view.setView(rootView);
						view.setConfirmText(R.string.delete);
						view.initView(dialog);

						TextView tvName = (TextView) rootView.findViewById(R.id.title_name);
						tvName.setText(mAdapter.getItem(position).DeviceName);
						TextView tvIp = (TextView) rootView.findViewById(R.id.title_ip);
						tvIp.setText("IP:" + mAdapter.getItem(position).IP);

						Common.showWindow(dialog.getWindow(), view.getRootView(), false);
						dialog.show();
					}
				});

				viewHolder.root.setOnClickListener(new OnClick() {

					@Override
					public void onMultiClick(View v) {
						if (mSettingCameraPositionInfoFragment != null) {
							LogUtils.d("ll1 mSettingCameraPositionInfoFragment:" + mSettingCameraPositionInfoFragment.isAdded());
						}
						// A new detail fragment is created only when none exists or the last one
						// was destroyed. It gets the service and the tapped item under "list_item"
						// before it is shown.
						if (mSettingCameraPositionInfoFragment == null || mSettingCameraPositionInfoFragment.mbDestroy) {
							mSettingCameraPositionInfoFragment = getSettingCameraPositionInfoFragment();
							mSettingCameraPositionInfoFragment.onServiceConnected(mRefService);
							Bundle bundle = new Bundle();
							bundle.putSerializable("list_item", mAdapter.getItem(position));

							mSettingCameraPositionInfoFragment.setArguments(bundle);
							FragmentHelper.showFragment(mActivity, mSettingCameraPositionInfoFragment, SettingCameraListFragment.this);
						}

					}
				});
			}

		};

	}

	private EditText mEditTextUser;
	private EditText mEditTextPwd;
	private AbsDialog mAddAbsDialog;
	// 当前弹框对应的摄像头
	private tagIPCCameraListItem mModifyItem;
	// Handles the button shown on status-2 cards. The dialog is built on first use and reset on
	// every showing.
	private OnClick mButtonListener = new OnClick() {
		@Override
		public void onMultiClick(View v) {
			Log.v("ccc", "点击了健权按钮：" + v.getTag());
			final int position = (Integer) v.getTag();
			final tagIPCCameraListItem item = mAdapter.getItem(position);
			// Stored in a field because the confirm listener is created only once, with the first
			// dialog. It reads mModifyItem at click time, so it targets the latest camera rather
			// than the first.
			mModifyItem = item;
			if (mAddAbsDialog == null) {
				mAddAbsDialog = new AbsDialog(mActivity);
				AbsDialogView dialogView = new AbsDialogView(mActivity);
				dialogView.setTitleVisibility(View.GONE);
				dialogView.setOnConfirmListener(new OnClick() {
					@Override
					public void onMultiClick(View v) {
						// The outcome returns through slotOptionIPCCameraDeviceSetResponse:
						// success with Type 2 dismisses this dialog, and Result 202 shows its tips
						// line.
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesModify(mModifyItem.Uuid, mEditTextUser.getText().toString(), mEditTextPwd.getText().toString());
					}

				});

				View rootView = mFlater.inflate(R.layout.dialog_edittext_for_add_camera, dialogView.getParentView(), false);
				dialogView.setView(rootView);
				dialogView.setConfirmText(R.string.confirm);
				dialogView.initView(mAddAbsDialog);
				((TextView) rootView.findViewById(R.id.textView1)).setText(R.string.account);
				((TextView) rootView.findViewById(R.id.textView2)).setText(R.string.password);
				mEditTextUser = (EditText) rootView.findViewById(R.id.editText1);
				mEditTextPwd = (EditText) rootView.findViewById(R.id.editText2);
				mEditTextUser.setHint(R.string.please_input_account_hint);
				mEditTextUser.setHintTextColor(Color.parseColor("#999999"));
				mEditTextPwd.setHint(R.string.please_input_password_hint);
				mEditTextPwd.setHintTextColor(Color.parseColor("#999999"));
				// Both flags are needed, because a variation only takes effect combined with the
				// text class.
				mEditTextPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// Switching to password input can change the typeface; copying the account field's
				// typeface keeps both fields alike.
				mEditTextPwd.setTypeface(mEditTextUser.getTypeface());
				mAddAbsDialog.setContentView(dialogView.getRootView());

				// 文本输入监听
				MyTextWatcher.OnTextChecked onTextChecked = new MyTextWatcher.OnTextChecked() {
					@Override
					public void onTextChecked() {
						// Any edit that passes the watcher's check hides the error tip left by a
						// rejected login.
						mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
					}
				};
				// Each watcher gets its own field, the other field and the confirm view, so both
				// inputs take part in each check.
				mEditTextUser.addTextChangedListener(
						new MyTwoTextWatcher(mEditTextUser, mEditTextPwd, (TextView) dialogView.getConfirmView(), onTextChecked));
				mEditTextPwd.addTextChangedListener(
						new MyTwoTextWatcher(mEditTextPwd, mEditTextUser, (TextView) dialogView.getConfirmView(), onTextChecked));

				View layout = mAddAbsDialog.findViewById(R.id.ll_parent);
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
				llp.bottomMargin = 0;
				layout.setLayoutParams(llp);
			}

			// Reset on every showing: hide the tip, title the dialog with this camera's name,
			// clear both inputs and focus the account field.
			mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
			((TextView) mAddAbsDialog.findViewById(R.id.title_str)).setText(item.DeviceName);
			mEditTextUser.setText("");
			mEditTextPwd.setText("");
			mEditTextUser.requestFocus();
			Common.showWindow(mAddAbsDialog.getWindow(), true);
			mAddAbsDialog.show();
		}
	};

	// Protected factory, so a subclass can supply a different detail fragment.
	protected SettingCameraPositionInfoFragment getSettingCameraPositionInfoFragment() {
		return new SettingCameraPositionInfoFragment();
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClick() {
		// No grid-level handler; taps are handled by each card's root listener set in
		// regesterListeners.
		return null;
	}

	@Override
	public View getEmptyView(ViewGroup viewGroup) {
		View view = viewGroup.findViewById(R.id.emptyView);
		// Tapping the empty view opens camera selection, just like the title-bar add button.
		view.setOnClickListener(getRightIconListener());
		return view;
	}

	@Override
	public int getTitleStringId() {
		return R.string.telecamera_list;
	}

	public void initTitleRightView() {
		setupTitleRightView(R.drawable.button_camera_add_bg, 0, getRightIconListener());
	}

	@Override
	public void setupViewGroup() {
		super.setupViewGroup();
		initTitleRightView();
		// 10 dp converted to pixels for the screen density, e.g. 20 px at density 2.
		int padding = Common.dip2px(mActivity, 10);
		setupTitleRightViewPadding(padding, padding, padding, padding);
		// Polling starts here on setup and restarts in onHiddenChanged whenever the fragment
		// becomes visible again.
		StartThumbnailCheck();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StopThumbnailCheck();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtils.d("ll1 hidden:" + hidden);
		if (hidden) {
			StopThumbnailCheck();
		} else {
			StartThumbnailCheck();
		}
	}

	public void StartThumbnailCheck() {
		// Stopping first means repeated starts never leave two timers running. A cancelled Timer
		// cannot be scheduled again, so a new one is made each time.
		StopThumbnailCheck(); // 先停止
		mThumbnailCheckTask = new ThumbnailCheckTask();
		mTimer = new Timer();
		// First run 5000 ms after start, then every PERIOD ms.
		mTimer.schedule(mThumbnailCheckTask, 5000, mThumbnailCheckTask.PERIOD); // 首次等待5秒后开启 相机图片定时刷新任务，每次间隔5秒
	}

	// The null checks let this run before any start, as StartThumbnailCheck does on its first
	// call.
	public void StopThumbnailCheck() {
		if (mTimer != null) {
			mTimer.cancel(); // 结束定时
		}
		if (mThumbnailCheckTask != null) {
			mThumbnailCheckTask.cancel(); // 结束定时任务
		}
	}

	// Runs on the Timer's own thread and only sends requests; the images come back through
	// slotIPCCameraThumbnailResponse.
	private class ThumbnailCheckTask extends TimerTask {
		public int PERIOD = 5000;

		@Override
		public void run() {
			for (tagIPCCameraListItem item : mAdapter.getDataShowList()) {
				mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
				mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRemoteIPCCameraThumbnailGet(item.Uuid);
			}
		}

	}

	private Timer mTimer;

	protected View.OnClickListener getRightIconListener() {
		return new OnClick() {
			@Override
			public void onMultiClick(View v) {
				SelectCameraFragment selectFragment = new SelectCameraFragment();
				selectFragment.onServiceConnected(mRefService);
				FragmentHelper.showFragment(mActivity, selectFragment, SettingCameraListFragment.this);
			}
		};

	}

	// Only Result 0 changes the grid; other results leave the current list. A null or empty
	// DeviceList is handed to the adapter as null.
	public void slotOptionIPCCameraStoredDevicesResponse(tagOptionIPCCameraStoredDevicesResponse info) {
		Log.v("ccc", "cameralist slotOptionIPCCameraStoredDevicesResponse:" + info);
		if (null != info && info.Result == 0) {
			if ((info.DeviceList != null) && (!info.DeviceList.isEmpty())) {
				mAdapter.setShowDataList(info.DeviceList);
			} else {
				mAdapter.setShowDataList(null);
			}
		}
	}

	public void slotOptionIPCCameraDeviceSetResponse(tagOptionIPCCameraDeviceSetResponse info) {
		Log.v("ccc", "cameralist slotOptionIPCCameraDeviceSetResponse:" + info + " isHidden:" + isHidden());
		// A success, or any response while hidden, reloads the list and, for Type 2, dismisses the
		// credentials dialog. While hidden, failures therefore show neither toast nor tip.
		if ((info != null && info.Result == 0) || isHidden()) {
			if (info.Type == 2 && mAddAbsDialog != null) {
				mAddAbsDialog.dismiss();
			}
			loadData();
		} else {
			if (info.Type == 3) {
				mRefService.showToast(R.string.delete_faild);
			} else if (info.Type == 2 && info.Result == 202) {
				Log.v("ccc", "鉴权失败 账户或密码错误:");
				// View.post runs the change on the UI thread through the view's message queue.
				mView.post(new Runnable() {
					@Override
					public void run() {
						mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}
				});
			} else {
				mRefService.showToast(OptionCameraModuleDefines.getErrText(mActivity, info.Result));
			}
		}
	}

	public void slotIPCCameraThumbnailResponse(tagOptionIPCCameraThumbnailResponse info) {
		// The first item with a matching Uuid takes the new JPEG, and the adapter is refreshed so
		// initListViewItem decodes it. Uuids not in the list are ignored.
		if (info != null && info.Result == 0) {
			for (tagIPCCameraListItem item : mAdapter.getDataShowList()) {
				if (item.Uuid.equals(info.Uuid)) {
					item.JpegData = info.JpegData;
					mAdapter.fresh();
					break;
				}
			}
		}
	}

	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;
		// Slots are connected by method-name strings, so renaming a slot method must be matched
		// here.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraStoredDevicesResponse.connect(this, "slotOptionIPCCameraStoredDevicesResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.connect(this, "slotOptionIPCCameraDeviceSetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraThumbnailResponse.connect(this, "slotIPCCameraThumbnailResponse");
	}

	@Override
	public void onServiceDisconnecting() {
		// Mirrors the three connections made in onServiceConnected.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraStoredDevicesResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraThumbnailResponse.disconnectReceiver(this);
	}

	@Override
	public void loadData() {
		// The request is posted 100 ms later on the view's queue; the reply arrives in
		// slotOptionIPCCameraStoredDevicesResponse. It also runs after each successful set
		// response, so the grid reflects deletes and credential changes.
		mView.postDelayed(new Runnable() { // 这里延时联网
			public void run() {
				mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestStoredDevices();
			};
		}, 100);
	}

}
