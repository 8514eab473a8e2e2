/*
 * Shows and edits a connected device's personal settings: a name, a wallpaper and a language. When
 * the NetworkService binds, onServiceConnected connects the get and set response signals to the
 * two slot methods, and setupUiEvents then calls loadData to ask for every personal value at once.
 * Get responses are posted to the view's thread and copied into fields and into any child
 * selection fragment that already exists. Set responses show a success or failure toast and ask
 * again for the value that changed. The name is edited in a dialog, while wallpaper and language
 * open a child fragment in layoutCenterFrame that is created once and reused on later opens.
 */
package belrenor.ux.fragment;

import static belrenor.nt.module.OptionModuleDefines.VALUE_ERROR;
import static belrenor.nt.module.OptionModuleDefines.VALUE_YES;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.MyTextWatcher;
import belrenor.ux.form.BaseFragment;

@SuppressLint({ "InflateParams", "ShowToast" })
public class SettingPersonalFragment extends BaseFragment implements
		OnClickListener {
	private LinearLayout mLlName;
	private LinearLayout mLlWallPaper;

	private TextView mTvName;
	private TextView mTvLangerage;

	// The name dialog most recently opened from onClick, kept so slotNetDisconnect can close it.
	private AlertDialog dialog;
	protected PopupWindow mPop;
	private ImageView mIvReturn;
	// Holds the last non-empty language list from a get response and is handed to the language
	// fragment when that fragment is built.
	protected ArrayList<String> mLanguageList = new ArrayList<String>();

	private String msName;
	protected LinearLayout mLlLangerage;
	// Stays null until a get response carries a wallpaper list, and is passed on as the
	// "data_list" argument.
	private ArrayList<String> mWallpaperIdList;
	private String msWallpaperSelected;
	// Starts empty, so the language label can still be set when a response flags the selection but
	// carries a null LanguageSelect.
	protected String msLanguageSelected = "";

	public SignalSlot.Signal sigWallpaper = new SignalSlot.Signal();

	private SettingSelectFragment mLanguageFragment;

	private AbsSelectWallPaperFragment mwallpaperFragment;
	// Assigned in onServiceConnected; the request paths check it for null, so actions taken before
	// binding send nothing.
	protected NetworkService mRefService;

	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.setting_personal, mContainer, false);
		mLlName = (LinearLayout) mView
				.findViewById(R.id.linearLayout_personal_name);
		mLlWallPaper = (LinearLayout) mView
				.findViewById(R.id.linearLayout_personal_wallpaper);
		mLlLangerage = (LinearLayout) mView
				.findViewById(R.id.linearLayout_personal_language);
		// When Common.s_nUninstID is 1203 the language row is hidden, so its click branch cannot
		// be reached.
		if (Common.s_nUninstID == 1203) {
			mLlLangerage.setVisibility(View.GONE);
		}
		mTvName = (TextView) mView.findViewById(R.id.textView_personal_name);
		mTvLangerage = (TextView) mView
				.findViewById(R.id.textView_personal_language);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
		// Without a return arrow the popup is a third of the screen width, otherwise 9/11 of it.
		// For a width of 1080 px that gives 360 px, or 1080*9/11 = 9720/11 = 883 px after integer
		// division.
		if (mIvReturn == null) {
			mPop = new PopupWindow(Common.s_Metric.widthPixels / 3,
					LayoutParams.WRAP_CONTENT);
		} else {
			mPop = new PopupWindow(Common.s_Metric.widthPixels * 9 / 11,
					LayoutParams.WRAP_CONTENT);
		}
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		// A non-null background lets outside touches dismiss the popup on older Android releases.
		mPop.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void setupUiHandlers() {
	}

	@Override
	public void setupUiEvents() {
		mPop.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				Common.dismissWindow(mActivity.getWindow());
			}
		});

		mLlName.setOnClickListener(this);
		mLlWallPaper.setOnClickListener(this);
		mLlLangerage.setOnClickListener(this);
		if (mIvReturn != null) {
			mIvReturn.setOnClickListener(this);
		}

		// Listeners are attached before data is requested. If the service is not yet bound, no
		// request is sent here.
		loadData();
	}

	// The single request's answer arrives through slotPersonalGetResponse.
	public void loadData() {
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestGetPersonalAll();
		}
	}

	@Override
	public void setupStrings() {
	}

	@Override
	public void restoreUi() {
	}

	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;
		// The slots are named by string, so a rename of slotPersonalGetResponse or
		// slotPersonalSetResponse must also be made here.
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigPersonalGetResponse
				.connect(this, "slotPersonalGetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigPersonalSetResponse
				.connect(this, "slotPersonalSetResponse");
	}

	@Override
	public void onServiceDisconnecting() {
		// The early return means onDestroy can call this even when no service was ever bound.
		if (mRefService == null) {
			return;
		}
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigPersonalGetResponse
				.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigPersonalSetResponse
				.disconnectReceiver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches both slots so the service stops delivering responses to a destroyed fragment.
		onServiceDisconnecting();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void slotNetDisconnect() {
		// Popup and dialog are closed on the UI thread, because this slot may be called from
		// another thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPop.dismiss();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private Handler mHandler = new Handler();

	// Each field is applied only when its GetResponse flag equals VALUE_YES. A partial reply, such
	// as the name alone after sendRequestGetPersonalName, therefore leaves the other values
	// untouched. The work is posted to mView so that views are changed on the UI thread.
	public void slotPersonalGetResponse(
			final OptionModuleDefines.tagOptionPersonalGetResponse res) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				LogUtils.d("wzw res:" + res.GetResponseName + " res.Name:"
						+ res.Name + " mTvName:" + mTvName);
				if (res.GetResponseName == VALUE_YES) {
					msName = res.Name;
					mTvName.setText(msName);
				}
				if (res.GetResponseWallpaperIdList == VALUE_YES) {
					mWallpaperIdList = res.WallpaperIdList;
					LogUtils.d("wzw res.WallpaperIdList:"
							+ res.WallpaperIdList.size() + " mWallpaperIdList:"
							+ mWallpaperIdList);
					// The wallpaper fragment exists only after the first wallpaper tap. Until
					// then, values wait in fields and are passed to it as arguments.
					if (mwallpaperFragment != null) {
						mwallpaperFragment.setWallpaperIdList(mWallpaperIdList);
					}
				}
				if (res.GetResponseWallpaperIdSelect == VALUE_YES) {
					msWallpaperSelected = res.WallpaperIdSelect;
					if (mwallpaperFragment != null) {
						mwallpaperFragment
								.setWallpaperIdSelected(msWallpaperSelected);
					}
				}

				if (res.GetResponseLanguageSelect == VALUE_YES) {
					// A null language keeps the previous selection, but the label and the fragment
					// are still refreshed.
					if (res.LanguageSelect != null) {
						msLanguageSelected = res.LanguageSelect;
					}
					mTvLangerage.setText(msLanguageSelected);
					if (mLanguageFragment != null) {
						mLanguageFragment
								.setSelectedItem(msLanguageSelected);
					}
				}
				if (res.GetResponseLanguageList == VALUE_YES) {
					// A null or empty list keeps the previous list, which the language fragment
					// then receives again.
					if (res.LanguageList != null && !res.LanguageList.isEmpty()) {
						mLanguageList = res.LanguageList;
					}
					if (mLanguageFragment != null) {
						mLanguageFragment.setItemList(mLanguageList);
					}
				}
			}
		};
		mView.post(runnable);
	}

	// The three results are checked independently because one response may report several. On
	// success the changed value is requested again, so the get slot refreshes the screen. On
	// VALUE_ERROR only a failure toast is shown.
	public void slotPersonalSetResponse(
			final OptionModuleDefines.tagOptionPersonalSetResponse res) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (res.SetResponseLanguageSelect == VALUE_YES) {
					mRefService.showToast(mActivity
							.getString(R.string.language)
							+ " "
							+ mActivity.getString(R.string.set_success)
									.toLowerCase());
					if (mRefService != null) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
								.sendRequestGetLanguageSelect();
					}
				} else if (res.SetResponseLanguageSelect == VALUE_ERROR) {
					mRefService.showToast(mActivity
							.getString(R.string.language)
							+ " "
							+ mActivity.getString(R.string.set_fail)
									.toLowerCase());
				}
				if (res.SetResponseName == VALUE_YES) {
					mRefService.showToast(mActivity.getString(R.string.name)
							+ " "
							+ mActivity.getString(R.string.set_success)
									.toLowerCase());
					if (mRefService != null) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
								.sendRequestGetPersonalName();
					}
				} else if (res.SetResponseName == VALUE_ERROR) {
					mRefService
							.showToast(mActivity.getString(R.string.name)
									+ " "
									+ mActivity.getString(R.string.set_fail)
											.toLowerCase());
				}
				if (res.SetResponseWallpaperSelect == VALUE_YES) {
					mRefService.showToast(mActivity
							.getString(R.string.wallpaper)
							+ " "
							+ mActivity.getString(R.string.set_success)
									.toLowerCase());
					if (mRefService != null) {
						mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
								.sendRequestGetWallpaperSelected();
					}
				} else if (res.SetResponseWallpaperSelect == VALUE_ERROR) {
					mRefService.showToast(mActivity
							.getString(R.string.wallpaper)
							+ " "
							+ mActivity.getString(R.string.set_fail)
									.toLowerCase());
					// Re-enables selection in the wallpaper fragment so the user can pick again
					// after a failure.
					mwallpaperFragment.enableWallPaperSelected();
				} else if (res.SetResponseWallpaperSelect == OptionModuleDefines.VALUE_ERROR_OPERATION_FREQUENT) {
					mRefService.showToast(mActivity
							.getString(R.string.operation_frequent));
					mwallpaperFragment.enableWallPaperSelected();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps made while the sliding layout is moving are ignored.
		if(mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()){
			Log.d("sliding", " sliding   triggered  onClick"); 
			return;
		}
		switch (v.getId()) {
		case R.id.imageView_return:
			getFragmentManager().popBackStack();
			break;

		case R.id.linearLayout_personal_name:
			// A new dialog is built on every tap and replaces the stored reference.
			dialog = new AlertDialog.Builder(mActivity).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Common.showWindow(dialog.getWindow(), getChangeNameView(dialog));
			break;

		case R.id.linearLayout_personal_wallpaper:
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_right_in,
					R.anim.fragment_slide_left_out,
					R.anim.fragment_slide_left_in,
					R.anim.fragment_slide_right_out);
			// This fragment is hidden rather than removed, so its views and fields survive.
			// Popping the back stack reverses both the hide and the add or show.
			ft.hide(SettingPersonalFragment.this);
			if (mwallpaperFragment == null) {
				// Created and bound to the service once; later taps reuse the same instance.
				mwallpaperFragment = getSelectWallPaperFragment();
				mwallpaperFragment.onServiceConnected(mRefService);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data_list",
					mWallpaperIdList);
			bundle.putString("select",
					msWallpaperSelected);
			// Arguments are replaced on every open with the latest list and selection. The list
			// may still be null if no response has arrived yet.
			mwallpaperFragment.setArguments(bundle);
			if (mwallpaperFragment.isAdded()) {
				ft.show(mwallpaperFragment);
			} else {
				ft.add(R.id.layoutCenterFrame, mwallpaperFragment, null);
			}
			ft.addToBackStack(null);
			ft.commit();
			break;

		case R.id.linearLayout_personal_language:
			// The language screen opens only in layouts that have a return arrow.
			if (mIvReturn != null) {
				FragmentTransaction ftl = getFragmentManager()
						.beginTransaction();
				ftl.setCustomAnimations(R.anim.fragment_slide_right_in,
						R.anim.fragment_slide_left_out,
						R.anim.fragment_slide_left_in,
						R.anim.fragment_slide_right_out);
				ftl.hide(SettingPersonalFragment.this);
				if (mLanguageFragment == null) {
					mLanguageFragment = new SettingSelectFragment(
							new SettingSelectFragment.Callback() {

								@Override
								public void onItemClick(String selectitem) {
									// Only the language flag is set in this request. The label
									// updates once the set response triggers
									// sendRequestGetLanguageSelect.
									OptionModuleDefines.tagOptionPersonalSet set = new OptionModuleDefines.tagOptionPersonalSet();
									set.SetLanguageSelect = VALUE_YES;
									set.LanguageSelect = selectitem;
									if (mRefService != null) {
										mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
												.sendRequestSetPersonal(set);
									}
								}
							}, R.string.language, mActivity, mLanguageList,
							msLanguageSelected);
					// The list and selection are fixed at creation; later changes reach the
					// fragment through setItemList and setSelectedItem in the get slot.
					mLanguageFragment.onServiceConnected(mRefService);
				}
				if (mLanguageFragment.isAdded()) {
					ftl.show(mLanguageFragment);
				} else {
					ftl.add(R.id.layoutCenterFrame, mLanguageFragment, null);
				}
				ftl.addToBackStack(null);
				ftl.commit();
			}

			break;
		default:
			break;
		}
	}
	
	// Subclasses can override this to supply a different wallpaper fragment.
	protected AbsSelectWallPaperFragment getSelectWallPaperFragment(){
		return new SelectWallPaperFragment();
	}

	public View getChangeNameView(final AlertDialog dialog) {// pop_name_device.xml
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.pop_name_device, null);
		final TextView tvCancle = (TextView) view
				.findViewById(R.id.textView_cancle);
		final TextView tvConfirm = (TextView) view
				.findViewById(R.id.textView_confirm);
		final EditText etName = (EditText) view
				.findViewById(R.id.editText_pop_name);
		// The field is prefilled with the current name and the cursor is placed at its end.
		etName.setText(mTvName.getText().toString());
		etName.setTextIsSelectable(true);
		etName.setSelection(mTvName.getText().length());

		tvConfirm.setEnabled(false);

		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String result = etName.getText().toString();
				result = result.trim();
				// The label shows the trimmed name at once, before the device confirms it. A later
				// get response overwrites it with the stored value.
				mTvName.setText(result);
				sendChangeNameSet(result);
				dialog.dismiss();
			}
		});
		etName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etName, 0);
			}
		});
		etName.addTextChangedListener(new MyTextWatcher(etName, tvConfirm,
				new MyTextWatcher.OnTextChecked() {

					@Override
					public void onTextChecked() {
						Editable eb = etName.getText();
						// Confirm is enabled only for non-empty text that differs from the label.
						// With label "Box", typing "Box" keeps it disabled, while "Box " enables
						// it and then sends "Box" after trimming.
						if (eb != null
								&& eb.length() != 0
								&& !eb.toString().equals(
										mTvName.getText().toString())) {
							tvConfirm.setEnabled(true);
						} else {
							tvConfirm.setEnabled(false);
						}
					}
				}));
		return view;
	}

	// Sends a set request with only the name flagged; nothing is sent while the service is
	// unbound.
	private void sendChangeNameSet(String name) {
		OptionModuleDefines.tagOptionPersonalSet set = new OptionModuleDefines.tagOptionPersonalSet();
		set.SetName = VALUE_YES;
		set.Name = name;
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
					.sendRequestSetPersonal(set);
		}
	}
}
