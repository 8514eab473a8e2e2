/*
 * Shows a settings menu whose rows each open a settings subpage in the shared center frame. The
 * view, popup and click handlers are built in the BaseFragment setup overrides. Once the network
 * service connects, the menu keeps a reference to it, listens for an update signal that reveals
 * the tip icon, and passes the service to each subpage when that subpage is opened. A row click
 * hides the menu and shows the chosen subpage in one back-stack transaction, so popping the back
 * stack brings the menu back.
 */
package belrenor.ux.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.ux.form.BaseFragment;

public class SettingMenuFragment extends BaseFragment implements View.OnClickListener {
	protected RelativeLayout mLlPersonal;
	protected RelativeLayout mLlCamera;
	protected RelativeLayout mLlNetwork;
	protected RelativeLayout mLlMapping;
	protected RelativeLayout mLlDisplay;
	protected RelativeLayout mLlTime;
	protected RelativeLayout mLlSystem;

	protected ImageView mIvTips;
	protected ImageView mIvReturn;
	/**
	 * Fragment tags looked up by position: 0 network, 1 time, 2 display, 3 personal, 4 mapping, 5
	 * camera, 6 system. setSettingItemSelected reads them by index, so reordering these adds
	 * changes which tag each subpage gets.
	 */
	private ArrayList<String> tag = new ArrayList<String>();
	private PopupWindow mPop;

	/**
	 * Each subpage is created on its first click and then kept, so later clicks reuse the same
	 * instance instead of building a new one.
	 */
	private Fragment mFragmentPersonal;
	private Fragment mFragmentCamera;
	private Fragment mFragmentMapping;
	private Fragment mFragmentDisplay;
	private Fragment mFragmentSystem;
	private Fragment mFragmentTime;
	private Fragment mFragmentNetwork;


	public SettingMenuFragment() {
		super();
		tag.add("network");
		tag.add("time");
		tag.add("display");
		tag.add("personal");
		tag.add("mapping");
		tag.add("camera");
		tag.add("system");
	}

	@Override
	public void setupViewGroup() {
		// The layout is inflated without attaching it to mContainer, and mView holds its root for
		// the lookups below.
		mView = mFlater.inflate(R.layout.setting_menu_fragment, mContainer, false);
		mLlPersonal = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_personal);
		mLlCamera = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_camera);
		mLlNetwork = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_network);
		mLlMapping = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_mapping);
		mLlDisplay = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_display);
		mLlTime = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_time);
		mLlSystem = (RelativeLayout) mView.findViewById(R.id.RelativeLayout_setting_item_system);

		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_setting_return);
		mIvTips = (ImageView) mView.findViewById(R.id.imageView_system_tip);
		// The flag is read only once, here; slotCastServerNeedUpdate can still show the icon
		// later.
		if (Common.s_bUpdateServerStatus) {
			// 软件更新的小图标
			mIvTips.setVisibility(View.VISIBLE);
		}

		if (Common.s_bSupportIPCCamera)
			mLlCamera.setVisibility(View.VISIBLE);
		else
			mLlCamera.setVisibility(View.GONE);

		// The popup width is 9/11 of the screen width. Multiplying before dividing keeps integer
		// precision: a 1080 px screen gives 9720 / 11 = 883 px.
		mPop = new PopupWindow(Common.s_Metric.widthPixels * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setupUiHandlers() {
		showAdminModul();
		mPop.setFocusable(true);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// When the popup closes, the activity window goes back to full opacity.
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
		
		// The network subpage is created ahead of time here, so its first click only needs to hand
		// it the service.
		if (mFragmentNetwork == null)
		{
			mFragmentNetwork = new SettingNetworkFragment();
		}
	}

	@Override
	public void setupUiEvents() {
		mLlPersonal.setOnClickListener(this);
		mLlNetwork.setOnClickListener(this);
		mLlMapping.setOnClickListener(this);
		mLlTime.setOnClickListener(this);
		mLlDisplay.setOnClickListener(this);
		mLlSystem.setOnClickListener(this);
		if (mLlCamera != null) {
			mLlCamera.setOnClickListener(this);
		}
		mIvReturn.setOnClickListener(this);
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	/**
	 * This stays null until onServiceConnected runs. Each subpage receives whatever value it holds
	 * at the moment the row is clicked.
	 */
	private NetworkService mRefService;
	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;
		// The slot is given by its name as a string, so it has to match the
		// slotCastServerNeedUpdate method below.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigCastServerNeedUpdate.connect(this,
				"slotCastServerNeedUpdate");
	}

	@Override
	public void onServiceDisconnecting() {
		// This removes the link made in onServiceConnected, so the signal no longer reaches this
		// fragment.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigCastServerNeedUpdate.disconnectReceiver(this);

	}
    
	/**
	 * Called when the service signals that the cast server needs an update; it reveals the update
	 * tip icon.
	 */
	public void slotCastServerNeedUpdate() {
		mIvTips.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The return icon pops the back stack, which reverses the last transaction.
		if (v.getId() == R.id.imageView_setting_return) {
			getFragmentManager().popBackStack();
		} else if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
			Log.d("sliding", " sliding   triggered  onClick");
		} else {
			setSettingItemSelected(v.getId());
		}
	}

	private void showAdminModul() {
		mLlPersonal.setVisibility(View.VISIBLE);
		mLlMapping.setVisibility(View.VISIBLE);
		mLlSystem.setVisibility(View.VISIBLE);
	}

	/**
	 * Each block either prepares the clicked subpage, giving it the service, or deselects that
	 * row. For example, a click on time sets currentTag to "time", creates mFragmentTime if
	 * needed, and clears the selection of the other six rows.
	 */
	private void setSettingItemSelected(int resId) {
		String currentTag = null;
		if (resId == R.id.RelativeLayout_setting_item_personal) {
			currentTag = tag.get(3);
			if (mFragmentPersonal == null) {
				mFragmentPersonal = new SettingPersonalFragment();
			}
			((SettingPersonalFragment) mFragmentPersonal).onServiceConnected(mRefService);
		} else {
			mLlPersonal.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_network) {
			currentTag = tag.get(0);
			if (mFragmentNetwork == null) {
				mFragmentNetwork = new SettingNetworkFragment();
			}
			((SettingNetworkFragment) mFragmentNetwork).onServiceConnected(mRefService);
		} else {
			mLlNetwork.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_mapping) {
			currentTag = tag.get(4);
			if (mFragmentMapping == null) {
				mFragmentMapping = new SettingMappingFragment();
			}
			((SettingMappingFragment) mFragmentMapping).onServiceConnected(mRefService);
		} else {
			mLlMapping.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_display) {
			currentTag = tag.get(2);
			if (mFragmentDisplay == null) {
				mFragmentDisplay = new SettingDisplayFragment();
			}
			((SettingDisplayFragment) mFragmentDisplay).onServiceConnected(mRefService);
		} else {
			mLlDisplay.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_time) {
			currentTag = tag.get(1);
			if (mFragmentTime == null) {
				mFragmentTime = new SettingTimeFragment();
			}
			((SettingTimeFragment) mFragmentTime).onServiceConnected(mRefService);
		} else {
			mLlTime.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_system) {
			currentTag = tag.get(6);
			if (mFragmentSystem == null) {
				Log.i("FrmClassView", "fragment:" + mFragmentSystem);
				mFragmentSystem = new SettingSystemFragment();
			}
			((SettingSystemFragment) mFragmentSystem).onServiceConnected(mRefService);
		} else {
			mLlSystem.setSelected(false);
		}

		if (resId == R.id.RelativeLayout_setting_item_camera) {
			currentTag = tag.get(5);
			if (mFragmentCamera == null) {
				Log.i("FrmClassView", "fragment:" + mFragmentCamera);
				mFragmentCamera = new SettingCameraListFragment();
			}
			((SettingCameraListFragment) mFragmentCamera).onServiceConnected(mRefService);
		} else {
			mLlCamera.setSelected(false);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The subpage slides in from the right while the menu slides out to the left. The last two
		// animations play the reverse when the back stack is popped.
		ft.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
				R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
		// The menu is hidden, not removed, so its views and listeners survive while the subpage is
		// on screen.
		ft.hide(this);
		Fragment fragment = mFragmentPersonal;
		switch (resId) {
		case R.id.RelativeLayout_setting_item_personal:
			fragment = mFragmentPersonal;
			break;
		case R.id.RelativeLayout_setting_item_camera:
			fragment = mFragmentCamera;
			break;
		case R.id.RelativeLayout_setting_item_network:
			fragment = mFragmentNetwork;
			break;
		case R.id.RelativeLayout_setting_item_mapping:
			fragment = mFragmentMapping;
			break;
		case R.id.RelativeLayout_setting_item_display:
			fragment = mFragmentDisplay;
			break;
		case R.id.RelativeLayout_setting_item_time:
			fragment = mFragmentTime;
			break;
		case R.id.RelativeLayout_setting_item_system:
			fragment = mFragmentSystem;
			break;

		default:
			break;
		}
		// A subpage that is still attached is just shown again; otherwise it is added to the
		// center frame under its tag.
		if (fragment.isAdded()) {
			Log.i("FrmClassView", "show");
			ft.show(fragment);
		} else {
			Log.i("FrmClassView", "add");
			ft.add(R.id.layoutCenterFrame, fragment, currentTag);
		}
		// Recording the transaction on the back stack lets a pop reverse the hide and the show or
		// add as one step.
		ft.addToBackStack(null);
		ft.commit();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 256 from an activity started through this fragment closes the host activity.
		if (resultCode == 256) {
			mActivity.finish();
		}
	}

}
