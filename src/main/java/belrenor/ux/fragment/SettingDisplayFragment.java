/*
 * Shows the device's display settings, which are the screen resolution and the power-saving time,
 * and keeps them in step with the device through the option module of NetworkService.
 * onServiceConnected wires the get and set response signals to the two slot methods. onResume and
 * every set response send a get request. slotDisplayGetResponse caches the offered lists and the
 * index of the current choice, and puts the current values on screen on the UI thread. In the
 * small layout, tapping a row hides this page and opens the resolution or power sub-page, passing
 * it those cached lists and indexes.
 */
package belrenor.ux.fragment;

import android.app.FragmentTransaction;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;

/**
 * @description:display setting, power saving time,resolution of display
 */
public class SettingDisplayFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout mLlHDMI;
	private LinearLayout mLlPower;
	private TextView mTvHDMI;
	private TextView mTvPower;
	private ImageView mIvReturn;
	private PopupWindow mPop;
	private NetworkService mRefService = null;
	/**
	 * Power-save choices from the last get response that carried a list, in seconds since they are
	 * shown divided by 60; null until such a response arrives.
	 */
	private ArrayList<Integer> mPowerList;
	private ArrayList<OptionModuleDefines.tagResolutionItem> mResolutionList;
	/**
	 * Position in mResolutionList of the resolution the device reports; it keeps its previous
	 * value, 0 at first, when no entry matches.
	 */
	private int mnResolutionSelected;
	private int mnPowerSelected;
	private SettingDisplayHDMIFragment mHDMIFragment;
	private SettingDisplayPowerFragment mPowerFragmen;
	@Override
	public void setupUiEvents() {
		// mPop is only created in setupUiHandlers, so this needs that method to have run first;
		// dismissing undoes any dimming by putting the window alpha back to fully opaque.
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		mLlHDMI.setOnClickListener(this);
		mLlPower.setOnClickListener(this);
		// A null return button means the layout is the big-window variant, which has no back
		// control.
		if (mIvReturn != null) { // small window
			mIvReturn.setOnClickListener(this);
		}
	}

	@Override
	public void setupViewGroup() {
		mView = (ViewGroup) mFlater.inflate(R.layout.setting_display, mContainer, false);
		mLlHDMI = (LinearLayout) mView.findViewById(R.id.linearLayout_display_hdmi);
		mLlPower = (LinearLayout) mView.findViewById(R.id.linearLayout_display_power);
		mTvHDMI = (TextView) mView.findViewById(R.id.textView_display_px);

		mTvPower = (TextView) mView.findViewById(R.id.textView_display_power);

		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
	}

	@Override
	public void setupUiHandlers() {
		// Default prompt shown before the device has answered.
		mTvPower.setText(mActivity.getString(R.string.power_saving_prompt, 5));

		if (mIvReturn == null) { // big window
			// Big window: the popup is a third of the screen width, and both rows get fixed text
			// until slotDisplayGetResponse overwrites it.
			mPop = new PopupWindow(Common.s_Metric.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTvHDMI.setText("2560 x 1600");
			mTvPower.setText(mActivity.getString(R.string.power_saving_prompt, 5));

		} else { // small window
			// Small window: the popup is full width, and both values stay blank until the device
			// answers.
			mPop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTvHDMI.setText("");
			mTvPower.setText("");
		}
		// PopupWindow only reacts to outside touches when a background is set, so this empty
		// drawable is what lets the next line work.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		// touches outside the popup dismiss it
		mPop.setOutsideTouchable(true);
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		// The slots are connected by method name as a string, so renaming slotDisplayGetResponse
		// or slotDisplaySetResponse would silently stop updates.
		mRefService = (NetworkService) service;
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplayGetResponse
				.connect(this, "slotDisplayGetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplaySetResponse
				.connect(this, "slotDisplaySetResponse");
	}

	@Override
	public void onServiceDisconnecting() {
		// This assumes onServiceConnected already set mRefService.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplayGetResponse
				.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplaySetResponse
				.disconnectReceiver(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// This detaches both slots so the module stops calling into this fragment, once
		// onServiceConnected has run.
		if (mRefService != null) {
			onServiceDisconnecting();
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// This asks for fresh values on every resume, so the page reflects changes made from a
		// sub-page; nothing is requested before the service is connected.
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestGetDisplay();
		}
	}

	/**
	 * Each part of the response is applied only when its flag is VALUE_YES. The text updates go
	 * through runOnUiThread, while the cached lists and indexes are written on the calling thread.
	 */
	public void slotDisplayGetResponse(
			final OptionModuleDefines.tagOptionDisplayGetResponse res) {

		if (res.GetResponsePowerSaveList == OptionModuleDefines.VALUE_YES) {
			mPowerList = res.PowerSaveList;
		}

		if (res.GetResponseResolutionList == OptionModuleDefines.VALUE_YES) {
			mResolutionList = res.ResolutionList;
		}

		// The selection is handled only when the list came in the same response, because finding
		// its index needs that list.
		if (res.GetResponsePowerSaveSelect == OptionModuleDefines.VALUE_YES && res.PowerSaveList != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 0 means power saving is off; other values are seconds shown as whole
					// minutes, so 300 shows 5 and 90 shows 1.
					if (res.PowerSaveSelect == 0) {
						mTvPower.setText(mActivity.getString(R.string.not_use));
					} else {
						mTvPower.setText(mActivity.getString(R.string.x_minutes, res.PowerSaveSelect
								/ 60));
					}
				}
			});

			// Linear search for the reported value; without a match, mnPowerSelected keeps its
			// earlier index.
			int size = res.PowerSaveList.size();
			for (int i = 0; i < size; i++) {
				if (res.PowerSaveSelect == res.PowerSaveList.get(i)) {
					mnPowerSelected = i;
					break;
				}
			}
		}

		if (res.GetResponseResolutionSelect == OptionModuleDefines.VALUE_YES && res.ResolutionList != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 0 x 0 stands for automatic best resolution; otherwise the text reads, for
					// example, "1920 x 1080".
					if (res.ResolutionSelect.Width == 0 && res.ResolutionSelect.Height == 0) {
						mTvHDMI.setText(mActivity.getString(R.string.select_best_px_auto));
					} else {
						mTvHDMI.setText(res.ResolutionSelect.Width + " x " + res.ResolutionSelect.Height);
					}
				}
			});

			int size = res.ResolutionList.size();
			for (int i = 0; i < size; i++) {
				// An entry matches only when both width and height are equal.
				if ((res.ResolutionSelect.Width==res.ResolutionList.get(i).Width)&&(res.ResolutionSelect.Height==res.ResolutionList.get(i).Height)) {
					mnResolutionSelected = i;
					break;
				}
			}
		}
	}

	/**
	 * Reports success if either setting was accepted, then asks for the display values again so
	 * the page shows what the device actually holds.
	 */
	public void slotDisplaySetResponse(
			final OptionModuleDefines.tagOptionDisplaySetResponse res) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (res.SetResponsePowerSaveSelect == OptionModuleDefines.VALUE_YES
						|| res.SetResponseResolutionSelect == OptionModuleDefines.VALUE_YES) {
					mRefService.showToast(R.string.set_success);
				} else {
					mRefService.showToast(R.string.set_fail);
				}
				if (mRefService != null) {
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
							.sendRequestGetDisplay();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive while the layout is sliding are ignored.
		if(mFractionTranslateLayout!=null&&mFractionTranslateLayout.isSliding()){
			Log.d("sliding", " sliding   triggered  onClick");
			return ;
		}
		switch (v.getId()) {
		case R.id.linearLayout_display_hdmi:
			// Only the small window opens a sub-page; in the big window, tapping these rows does
			// nothing here.
			if (mIvReturn != null) { // small window
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				// Enter, exit, pop-enter and pop-exit animations, so going back slides the
				// opposite way.
				transaction.setCustomAnimations(R.anim.fragment_slide_right_in,
						R.anim.fragment_slide_left_out,
						R.anim.fragment_slide_left_in,
						R.anim.fragment_slide_right_out);
				// This page is hidden rather than removed, and the back-stack entry lets the
				// sub-page's back action show it again.
				transaction.hide(this);
				// A sub-page still added is reused; otherwise it is built anew, so it gets the
				// latest resolution list, which is passed only at creation.
				if (mHDMIFragment == null || !mHDMIFragment.isAdded()) {
					mHDMIFragment = new SettingDisplayHDMIFragment();
					mHDMIFragment.setInitialData(mActivity, mResolutionList,
							mnResolutionSelected);
					mHDMIFragment.onServiceConnected(mRefService);
				}
				if (mHDMIFragment.isAdded()) {
					transaction.show(mHDMIFragment);
				} else {
					mHDMIFragment.setSelectItem(mnResolutionSelected);
					transaction.add(R.id.layoutCenterFrame, mHDMIFragment, null);
				}
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;

		case R.id.linearLayout_display_power:
			if (mIvReturn != null) { // small window
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.fragment_slide_right_in,
						R.anim.fragment_slide_left_out,
						R.anim.fragment_slide_left_in,
						R.anim.fragment_slide_right_out);
				transaction.hide(this);
				// The power sub-page is created once and reused, but its arguments are replaced on
				// every open so that onCreate sees the current list and index.
				if (mPowerFragmen == null) {
					mPowerFragmen = new SettingDisplayPowerFragment();
					mPowerFragmen.onServiceConnected(mRefService);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						SettingDisplayPowerFragment.KEY_DATA_LIST, mPowerList);
				bundle.putInt(SettingDisplayPowerFragment.KEY_SELECT,
						mnPowerSelected);
				mPowerFragmen.setArguments(bundle);
				if (mPowerFragmen.isAdded()) {
					transaction.show(mPowerFragmen);
				} else {
					mPowerFragmen.setSelectItem(mnPowerSelected);
					transaction
							.add(R.id.layoutCenterFrame, mPowerFragmen, null);
				}
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.imageView_return:
			// Returns to the page that opened this one.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
