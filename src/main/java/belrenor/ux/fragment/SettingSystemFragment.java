/*
 * Shows the device's model, system version and hardware version, read from the connected
 * NetworkService. It also toggles automatic download of updates, checks for updates, and asks for
 * confirmation before a reboot or a factory reset. Once the service is connected, three response
 * slots are attached by name. loadData sends a system "get" request each time the fragment resumes
 * or is unhidden, and slotSystemGetResponse fills the views on the UI thread. The flag
 * mbClickCheckUpdate links the update-row click to the next get response, so only a user-started
 * check reports its result.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.FragmentHelper;
import com.kyleduo.switchbutton.SwitchButton;
import belrenor.ux.form.BaseFragment;

public class SettingSystemFragment extends BaseFragment implements
		View.OnClickListener {
	private LinearLayout mLlUpdate;
	private LinearLayout mLlDownload;
	private LinearLayout mLlRestoreSettings;
	private LinearLayout mLlRebootSettings;
	private TextView mTvSystem;
	private TextView mTvMode;
	private TextView mTvHardware;
	private ImageView mIvTip;
	/**
	 * Set to true only when the update row is tapped while the tip icon is hidden. The next get
	 * response then shows the status and clears the flag. loadData and slotSystemSetResponse clear
	 * it so that background refreshes stay silent.
	 */
	private boolean mbClickCheckUpdate;
	private SwitchButton mSwitch;
	private NetworkService mRefService;
	private ImageView mIvReturn;
	/**
	 * One popup serves both the reboot and the restore confirmations, and its content view is
	 * replaced before each showing.
	 */
	private PopupWindow mPop;
	/**
	 * Created in onServiceConnected and stays null until then. It is shown either from the update
	 * row or from a get response with status 1.
	 */
	private UpdateFragment mUpdateFragment;
	
	@Override
	public void setupViewGroup() {
		Log.i("FrmClassView","setupViewGroup:");
		mView = (ViewGroup)mFlater.inflate(R.layout.setting_system, mContainer, false);
		mLlUpdate = (LinearLayout) mView.findViewById(R.id.linearLayout_system_update);
		mLlDownload = (LinearLayout) mView.findViewById(R.id.linearLayout_system_download);
		mLlRestoreSettings = (LinearLayout) mView.findViewById(R.id.linearLayout_restore_settings);
		mLlRebootSettings = (LinearLayout) mView.findViewById(R.id.linearLayout_reboot);
		mTvMode = (TextView) mView.findViewById(R.id.textView_system_mode);
		mTvSystem = (TextView) mView.findViewById(R.id.textView_system_version);
		mTvHardware = (TextView) mView.findViewById(R.id.textView_system_hardware);
		mIvTip = (ImageView) mView.findViewById(R.id.imageView_system_tip);
		mSwitch = (SwitchButton) mView.findViewById(R.id.switch_download_auto);
		mIvReturn = (ImageView)mView.findViewById(R.id.imageView_return);
		// The popup is 9/11 of the screen width, truncated by integer division. For example, 1080
		// px gives 1080*9/11 = 883 px.
		mPop = new PopupWindow(Common.s_Metric.widthPixels * 9 / 11,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setupUiHandlers() {
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		// A background drawable is set so that the outside-touch and focus settings above can
		// dismiss the popup.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the window change made by Common.showWindow in onClick, whichever way the
				// popup is closed.
				Common.dismissWindow(mActivity.getWindow());
			}
		});
	}

	@Override
	public void setupUiEvents() {
		mLlUpdate.setOnClickListener(this);
		mLlDownload.setOnClickListener(this);
		mLlRestoreSettings.setOnClickListener(this);
		mLlRebootSettings.setOnClickListener(this);
		// The layout may not contain a return image, in which case findViewById gives null.
		if (mIvReturn != null)
			mIvReturn.setOnClickListener(this);
	}

	@Override
	public void setupStrings() {
		// The animation is turned off so the stored state appears without animating, then set back
		// to 300 ms for the user's own toggles.
		mSwitch.setAnimationDuration(0);
		mSwitch.setChecked(Common.s_SettingPreferences
				.GetSwitchState("enableAutoUpdate"));
		mSwitch.setAnimationDuration(300);
	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		Log.v("ccc", "SettingSystemFragment onServiceConnected (new UpdateFragment)");
		mRefService = (NetworkService) service;
		// The update screen gets the same service so it can make its own requests once it is
		// shown.
		mUpdateFragment = new UpdateFragment();
		mUpdateFragment.onServiceConnected(mRefService);
		// Slots are attached by their method names as strings, so the three slot methods must keep
		// exactly these names.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemGetResponse.connect(
				this, "slotSystemGetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemSetResponse.connect(
				this, "slotSystemSetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemResetFactoryResponse.connect(
				this, "slotSystemResetFactoryResponse");
	}

	@Override
	public void onServiceDisconnecting() {
		Log.v("ccc", "SettingSystemFragment onServiceDisconnecting");
		// mRefService is used without a null check, so this must only run after
		// onServiceConnected. onDestroy checks for that.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemGetResponse
				.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemSetResponse
				.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemResetFactoryResponse
				.disconnectReceiver(this);
		if(mUpdateFragment != null)
			mUpdateFragment.onServiceDisconnecting();
	}

	@Override
	public void onResume() {
		Log.v("ccc", "SettingSystemFragment onResume" + " mRefService:" + mRefService);
		super.onResume();
		// Data is refreshed on every resume and every unhide, so values changed elsewhere appear
		// when the screen returns.
		loadData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			loadData();
		}
	}

	private void loadData() {
		if (mRefService != null) {
			// Clearing the flag makes the response to this refresh update the views without any
			// toast or navigation.
			mbClickCheckUpdate = false;
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestGetSystem();
		}
	}

	public void slotSystemResetFactoryResponse(
			final OptionModuleDefines.tagOptionSystemResetFactoryResponse res) {
		Log.v("ccc", "SettingSystemFragment slotSystemResetFactoryResponse");
		// The toast text is built from the string resource with the number of seconds before the
		// reset fills in.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRefService.showToast(mActivity.getString(
						R.string.several_seconds_restore_factory_settings,
						res.ResetFactoryAfterSeconds));
			}
		});
	}

	public void slotSystemGetResponse(final OptionModuleDefines.tagOptionSystemGetResponse res) {
		Log.v("ccc", "SettingSystemFragment slotSystemGetResponse : TotalSize:" + res.TotalSize
				+ " UpdateVersion:" + res.UpdateVersion + " SystemVersion:"
				+ res.SystemVersion + " AutoDownloadUpdate:"
				+ res.AutoDownloadUpdate);
		// Views, toasts and navigation are touched only inside runOnUiThread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (res.AutoDownloadUpdate == OptionModuleDefines.VALUE_YES) {
					mSwitch.setChecked(true);
				} else {
					mSwitch.setChecked(false);
				}
				// The device's value is saved so that setupStrings can show it before the next
				// response arrives.
				Common.s_SettingPreferences.SetSwitchState("enableAutoUpdate",
						mSwitch.isChecked());
				mTvHardware.setText(res.HardwareVersion);
				mTvMode.setText(res.ProductModel);
				mTvSystem.setText(res.SystemVersion);
				// The tip is shown when the response advertises an update, meaning a positive size
				// or a non-null version. With TotalSize 0 and UpdateVersion null it is hidden.
				if (res.TotalSize > 0 || res.UpdateVersion != null) {
					mIvTip.setVisibility(View.VISIBLE);
				} else {
					mIvTip.setVisibility(View.GONE);
				}
				if (mbClickCheckUpdate) {
					// Status 0 reports the newest version, -1 reports the server is unreachable,
					// and 1 opens the update screen. Any other value shows nothing, but the flag
					// is still cleared.
					if (res.status == 0) {
						mRefService.showToast(R.string.current_is_last_version);
					} else if (res.status == -1) {
						mRefService.showToast(R.string.can_not_connect_to_update_server);
					} else if(res.status == 1) {
						FragmentHelper.showFragment(mActivity, mUpdateFragment);
					}
					mbClickCheckUpdate = false;
				}
			}
		});
	}

	public void slotSystemSetResponse(final OptionModuleDefines.tagOptionSystemSetResponse res) {
		Log.v("ccc", "SettingSystemFragment slotSystemSetResponse");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only VALUE_YES and VALUE_ERROR produce a toast; any other value is ignored.
				if (res.SetResponseAutoDownloadUpdate == OptionModuleDefines.VALUE_YES) {
					mRefService.showToast(R.string.set_success);
				} else if (res.SetResponseAutoDownloadUpdate == OptionModuleDefines.VALUE_ERROR) {
					mRefService.showToast(R.string.set_fail);
				}
			}
		});
		// This runs on the calling thread straight away, not after the toast. It re-reads the
		// system info so the switch ends up matching the device.
		if (mRefService != null) {
			mbClickCheckUpdate = false;
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestGetSystem();
		}
	}

	private void sendAutoDownloadSet() {
		OptionModuleDefines.tagOptionSystemSet set = new OptionModuleDefines.tagOptionSystemSet();
		// The SetAutoDownloadUpdate flag marks the auto-download field as included in the request.
		// Its value is taken from the switch, which onClick has already flipped.
		set.SetAutoDownloadUpdate = OptionModuleDefines.VALUE_YES;
		if (mSwitch.isChecked()) {
			set.AutoDownloadUpdate = OptionModuleDefines.VALUE_YES;
		} else {
			set.AutoDownloadUpdate = OptionModuleDefines.VALUE_NO;
		}
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestSetSystem(set);
		}
	}
	
	private void sendRestoreSettingSet(){
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendSystemResetFactory();
		}
	}
	private void sendSystemShutdown(boolean isReboot){
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendSystemShutdown(isReboot);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the sliding layout is moving.
		if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
			return;
		}
		switch (v.getId()) {
		case R.id.imageView_return:
			getFragmentManager().popBackStack();
			break;
		case R.id.linearLayout_system_update:
			// If no update is known (tip hidden), the device is asked first and the response
			// decides what happens. Otherwise the update screen opens directly.
			if (mIvTip.getVisibility() == View.GONE) {
				if (mRefService != null) {
					mbClickCheckUpdate = true;
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
							.sendRequestGetSystem();
				}
			} else {
				FragmentHelper.showFragment(mActivity, mUpdateFragment);
			}
			break;
		case R.id.linearLayout_system_download:
			// The switch flips locally first. The set response then triggers a get request that
			// overwrites it with the device's real state.
			mSwitch.setChecked(!mSwitch.isChecked());
			sendAutoDownloadSet();
			break;
		case R.id.linearLayout_reboot:
			// The confirm button sends the request and closes the popup. Cancel only closes it,
			// through getRestoreSettingsView.
			mPop.setContentView(getRestoreSettingsView(R.string.is_reboot,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendSystemShutdown(true);
					mPop.dismiss();
				}
			}));
			Common.showWindow(mPop, mView, mActivity.getWindow());
			break;
		case R.id.linearLayout_restore_settings:
			mPop.setContentView(getRestoreSettingsView(R.string.is_restore_factory_settings,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendRestoreSettingSet();
					mPop.dismiss();
				}
			}));
			Common.showWindow(mPop, mView, mActivity.getWindow());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the app's versionCode as text, or an empty string if the package lookup throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mActivity.getPackageName(), 0);
			version = info.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	private View getRestoreSettingsView(int strResTopTitle,View.OnClickListener listener){
    	View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_restore_factory_settings, null);
        TextView tvCancle = (TextView) view.findViewById(R.id.textView_cancle);
        TextView tvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // A title id of 0 leaves the layout's own text in place.
        if(strResTopTitle != 0)
        	tvContent.setText(strResTopTitle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        // The caller's listener handles confirm, so one layout serves both reboot and restore.
        tvConfirm.setOnClickListener(listener);
    	return view;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v("ccc", "SettingSystemFragment onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("ccc", "SettingSystemFragment onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("ccc", "SettingSystemFragment onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("ccc", "SettingSystemFragment onActivityCreated");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.v("ccc", "SettingSystemFragment onStart");
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.v("ccc", "SettingSystemFragment onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.v("ccc", "SettingSystemFragment onStop");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("ccc", "SettingSystemFragment onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Signal slots are detached on destroy, but only if a service was ever connected.
		if (mRefService != null)
			onServiceDisconnecting();
		Log.v("ccc", "SettingSystemFragment onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("ccc", "SettingSystemFragment onDetach");
	}
}
