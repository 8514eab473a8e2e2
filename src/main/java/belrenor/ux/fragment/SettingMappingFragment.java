/*
 * Shows and changes a device's casting options: the PIN security policy, the relay policy and the
 * recording resolution. Each setting starts as a request sent through the bound NetworkService's
 * option module, and its reply comes back on a slot method that updates the radio groups and
 * labels on the UI thread. The enums SecurityType and RelayType hold the last known state, so
 * clicks can skip requests that would change nothing. A fixed PIN is typed on a bottom dialog
 * keypad, where the eighth digit is filled in by wps_pin_checksum. Recording quality is picked in
 * a SettingSelectFragment that is created once and then reused.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.AbsDialog;
import belrenor.ux.form.BaseFragment;

public class SettingMappingFragment extends BaseFragment implements OnClickListener{
	public static final int RANDOM_PIN = 1;
	public static final int FIXED_PIN = 2;
	public static final int CONTROL_SELECT = 1;
	public static final int AUTO_SELECT = 2;
	public static final int AUTO_PIN = 3;
	private TextView mTvQuality, mtvFix, mtvRecording;
	private LinearLayout mLlRandom, mLlRecordingTitle, mLlRelayTitle, mLlRecording, mLlFixed, mLlAuto, mLlAutoAccpet, mLlNeedPermit, mLlReject;
	private RadioGroup mRgSecurity, mRgRelay;
	private ImageView mIvReturn;
	private NetworkService mRefService;
	private AbsDialog  mCommonDialog;
	/**
	 * Last known security mode. It is set from get replies, and also set ahead of the reply when
	 * the user picks random, auto or a new fixed PIN.
	 */
	private SecurityType mSecurityType;
	/**
	 * Last relay policy confirmed by the device. Unlike mSecurityType, it changes only on a get or
	 * a successful set reply.
	 */
	private RelayType mRelayType;
	/**
	 * mnIndex counts the PIN slots filled so far (0 to 8) and is the index of the next empty slot.
	 * mSettingRelayType is the relay policy last sent, applied only when the set reply succeeds.
	 */
	private int mnIndex, mSettingRelayType;
	private PopupWindow mPop;
	private SettingSelectFragment mRecordingTypeSelectFragment;   //录制质量
	/**
	 * Resolution labels such as "720P", built from the last get reply that carried a list. It is
	 * handed to the selection fragment when that fragment is created.
	 */
	private ArrayList<String> mResolutionList = new ArrayList<String>();
	/**
	 * True only while the last mapping set request carried the fixed policy. It lets the set reply
	 * report a failed password on its own.
	 */
	private boolean setFixPin = false;
	/**
	 * Label of the resolution last picked, read back when the recording set reply succeeds.
	 */
	private String mSelectItem;	
	private enum SecurityType{Random,Fixed,Auto}
	private enum RelayType{AutoAccept,NeedPermit,Reject}
	
	/**
	 * The relay title and radio group are shown or hidden together, driven only by the global
	 * relay-support flag.
	 */
	private void setRelayVisibility(){
        if(Common.s_bSupportRelay) {
            mLlRelayTitle.setVisibility(View.VISIBLE);
            mRgRelay.setVisibility(View.VISIBLE);
        } else {
        	mLlRelayTitle.setVisibility(View.GONE);
        	mRgRelay.setVisibility(View.GONE);
        }
	}
	
    @Override
    public void setupViewGroup() {
    	// Views are looked up here and used by the later setup methods, so this must run before
    	// setupUiHandlers and setupUiEvents.
    	mView = mFlater.inflate(R.layout.setting_mapping, mContainer, false);
    
    	mLlRandom = (LinearLayout) mView.findViewById(R.id.linearLayout_show_random);
    	mLlRecordingTitle = (LinearLayout) mView.findViewById(R.id.linearLayout_title_recording);
    	mLlRelayTitle = (LinearLayout) mView.findViewById(R.id.linearLayout_title_rebroadcast);
    	mLlRecording = (LinearLayout) mView.findViewById(R.id.linearLayout_set_recording);
    	mLlFixed = (LinearLayout) mView.findViewById(R.id.linearLayout_show_fixed);
    	mLlAuto = (LinearLayout) mView.findViewById(R.id.linearLayout_show_auto);
    	mtvFix = (TextView) mView.findViewById(R.id.textView_fix);
    	mtvRecording = (TextView) mView.findViewById(R.id.textView_recording_type);
    	mTvQuality = (TextView) mView.findViewById(R.id.textview_recording_content);
    	mLlAutoAccpet = (LinearLayout) mView.findViewById(R.id.linearLayout_auto_accpet);
    	mLlNeedPermit = (LinearLayout) mView.findViewById(R.id.linearLayout_need_permit);
    	mLlReject = (LinearLayout) mView.findViewById(R.id.linearLayout_reject);   	
    	
    	mRgSecurity = (RadioGroup) mView.findViewById(R.id.radioGroup_security);
    	mRgRelay = (RadioGroup) mView.findViewById(R.id.radioGroup_relay);
    	mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);  
    }

    @Override
    public void setupUiHandlers() {
    	// Auto-accept is checked as a default until a relay policy reply replaces it.
    	mRgRelay.check(R.id.radioButton_auto_accpet);
		if(mIvReturn == null) {
			// Without a return button the popup takes a third of the screen width, otherwise nine
			// elevenths. For example, 1080 px gives 360 px or 883 px.
			mPop = new PopupWindow(Common.s_Metric.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			mPop = new PopupWindow(Common.s_Metric.widthPixels*9/11, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mPop.setOutsideTouchable(true);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.setFocusable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
    	// The radio buttons themselves ignore clicks, so the enclosing rows handle every tap. Row
    	// clicks then go through the checks in onClick instead of letting the group change its
    	// checked state by itself.
    	mView.findViewById(R.id.radioButton_fixed).setClickable(false);
    	mView.findViewById(R.id.radioButton_random).setClickable(false);
    	mView.findViewById(R.id.radioButton_auto).setClickable(false);
    	mView.findViewById(R.id.radioButton_auto_accpet).setClickable(false);
    	mView.findViewById(R.id.radioButton_need_permit).setClickable(false);
    	mView.findViewById(R.id.radioButton_reject).setClickable(false);		

        setRelayVisibility();
    }

    @Override
    public void setupUiEvents() {
    	mLlRandom.setOnClickListener(this);
    	mLlFixed.setOnClickListener(this);
    	mLlAuto.setOnClickListener(this);
    	mLlRecording.setOnClickListener(this);
    	mLlAutoAccpet.setOnClickListener(this);
    	mLlNeedPermit.setOnClickListener(this);
    	mLlReject.setOnClickListener(this);
		if(mIvReturn != null) {
			mIvReturn.setOnClickListener(this);
		}	
		// When the popup closes, the activity window goes back to full opacity and the dim-behind
		// flag is added.
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});										
    }

    @Override
    public void restoreUi() {
    }

    @Override
    public void setupStrings() {
    }
	
    /**
     * Slot methods are passed by name as strings, so renaming any slot method below also requires
     * changing its string here.
     */
    @Override
	public void onServiceConnected(Service s) {
		mRefService = (NetworkService)s;
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingGetResponse.connect(this, "slotMappingGetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingSetResponse.connect(this, "slotMappingSetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingGetResponse.connect(this, "slotRecordingGetResponse");	
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingSetResponse.connect(this, "slotRecordingSetResponse");
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicyGetResponse.connect(this, "slotRelayPolicyGetResponse");	
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicySetResponse.connect(this, "slotRelayPolicySetResponse");
	}

	@Override
	public void onServiceDisconnecting() {
		// The null guard allows this to run from onDestroy even if the service never connected.
		if(mRefService == null) return;
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingGetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingSetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingGetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingSetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicyGetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicySetResponse.disconnectReceiver(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers are detached so that replies arriving after destruction do not reach this
		// fragment.
		onServiceDisconnecting();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// All three settings are fetched again on every resume. If the service is not bound yet,
		// nothing is requested here.
		if(mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetMapping();
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetRecording();
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetRelayPolicy();
		}	
	}
	
	/**
	 * Replies may arrive on a non-UI thread, so each slot posts its view updates to the UI thread.
	 */
	public void slotRecordingGetResponse(final OptionModuleDefines.tagOptionRecordGetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(res.GetResponseResolutionSelect == OptionModuleDefines.VALUE_YES){
					// Any height other than 1080 is shown as 720P.
					if(res.ResolutionSelect.Height == 1080){
						mtvRecording.setText("1080P");
						mTvQuality.setText(R.string.recording_1080p);
					}else{
						mTvQuality.setText(R.string.recording_720p);
						mtvRecording.setText("720P");
					}
				}
				if(res.GetResponseResolutionList == OptionModuleDefines.VALUE_YES){
					mResolutionList.clear();
                    for(OptionModuleDefines.tagResolutionItem item : res.ResolutionList) {
					    // Each item becomes its height plus "P", for example 1080 becomes "1080P".
					    mResolutionList.add(item.Height + "P");
                    }
				}
				// The recording row is hidden unless there are at least two resolutions to choose
				// from. When a reply carries no list, the previous list decides.
				boolean isHide = mResolutionList.size() > 1 ? false : true;
				mLlRecordingTitle.setVisibility(isHide ? View.GONE : View.VISIBLE);
				mLlRecording.setVisibility(isHide ? View.GONE : View.VISIBLE);
			}});
	}
	
	/**
	 * The device reply does not echo the resolution, so the labels and the selection fragment are
	 * updated from mSelectItem, which was set when the item was picked.
	 */
	public void slotRecordingSetResponse(final OptionModuleDefines.tagOptionRecordSetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(res.SetResponseResolutionSelect == OptionModuleDefines.VALUE_YES){
					mtvRecording.setText(mSelectItem);
					if (mSelectItem.equals("1080P")) {
						mTvQuality.setText(R.string.recording_1080p);
					} else {
						mTvQuality.setText(R.string.recording_720p);
					}
					mRecordingTypeSelectFragment.setSelectedItem(mSelectItem);
				}
			}});
	}
	
	public void slotRelayPolicyGetResponse(final OptionModuleDefines.tagOptionRelayPolicyGetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				// Only when the reply flags a relay policy is the view changed. Any other value
				// leaves the current selection as it is.
				if(res.GetResponseRelayPolicy == 1){								
					setRelayView(res.RelayPolicy);
				}
			}});
	}
	
	public void slotRelayPolicySetResponse(final OptionModuleDefines.tagOptionRelayPolicySetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(res.SetResponseRelayPolicy == OptionModuleDefines.VALUE_YES){					
					// The reply carries no policy of its own, so the value remembered by
					// sendRelaySet is applied.
					setRelayView(mSettingRelayType);
				}
			}});
	}
	
	/**
	 * Maps the device codes 1, 2 and 0 to the radio buttons and mRelayType. Any other code leaves
	 * both unchanged.
	 */
	private void setRelayView(int relayPolicy){
		if(relayPolicy == 1){ // 自动同意
			mRgRelay.check(R.id.radioButton_auto_accpet);
			mRelayType = RelayType.AutoAccept;
		}else if(relayPolicy == 2){  // 需转发方同意
			mRgRelay.check(R.id.radioButton_need_permit);
			mRelayType = RelayType.NeedPermit;
		}else if(relayPolicy == 0){  //不允许转发
			mRgRelay.check(R.id.radioButton_reject);
			mRelayType = RelayType.Reject;
		}
	}
	
	
	
	public void slotMappingGetResponse(final OptionModuleDefines.tagOptionCastPolicyGetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(res.GetResponseFixedPassword == OptionModuleDefines.VALUE_YES){
					mtvFix.setText(res.FixedPassword);
				}
				
				// Codes map as 2 to Random, 1 to Fixed and 0 to Auto, the same mapping
				// sendMappingSet uses when it sends.
				if(res.GetResponseSecurityPolicy == OptionModuleDefines.VALUE_YES){
					if(res.SecurityPolicy == 2){
						mRgSecurity.check(R.id.radioButton_random);
						mSecurityType = SecurityType.Random;
					}else if(res.SecurityPolicy == 1){
						mRgSecurity.check(R.id.radioButton_fixed);
						mSecurityType = SecurityType.Fixed;
					}else if(res.SecurityPolicy == 0){
						mRgSecurity.check(R.id.radioButton_auto);
						mSecurityType = SecurityType.Auto;
					}
				}
			}});
		
	}
	/**
	 * Success or failure is judged by the security-policy flag. A fixed-PIN request can still
	 * report a password failure after the success toast. In every case the mapping is fetched
	 * again, so the radio group reflects the device rather than the state chosen ahead of the
	 * reply.
	 */
	public void slotMappingSetResponse(final OptionModuleDefines.tagOptionCastPolicySetResponse res){
		mActivity.runOnUiThread(new Runnable(){
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				if(res.SetResponseSecurityPolicy == OptionModuleDefines.VALUE_NO){
					mRefService.showToast(R.string.set_fail);	           
				}else{
					mRefService.showToast(R.string.set_success);	
					if(setFixPin && res.SetResponseFixedPassword == OptionModuleDefines.VALUE_NO){
						mRefService.showToast(R.string.set_fail);	           
					}
				}
				if(mRefService!=null) mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetMapping();
		}});
		
	}

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the sliding layout is moving.
        if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
            return;
        }
        switch(v.getId()){
            case R.id.imageView_return:
                getFragmentManager().popBackStack();
                break;
            case R.id.linearLayout_show_random:
            case R.id.radioButton_random:
                // Picking the mode already in effect does nothing. Otherwise the UI switches at
                // once, and a failed set is corrected by the refetch in slotMappingSetResponse.
                if(mSecurityType != SecurityType.Random) {
                    mSecurityType = SecurityType.Random;
                    mRgSecurity.check(R.id.radioButton_random);
                    sendMappingSet(null, R.id.radioButton_random);
                } else {
                    return;
                }					
                break;
            case R.id.linearLayout_show_fixed:
            case R.id.radioButton_fixed:
                // Fixed mode always opens the PIN dialog, even when already fixed, so that a new
                // PIN can be entered.
                showCommonDialog(getSetPinView());
                break;
            case R.id.linearLayout_show_auto:
            case R.id.radioButton_auto:
                if(mSecurityType != SecurityType.Auto) {
                    mSecurityType = SecurityType.Auto;
                    mRgSecurity.check(R.id.radioButton_auto);
                    sendMappingSet(null, R.id.radioButton_auto);	
                } else {
                    return;
                }								
                break;
            case R.id.linearLayout_set_recording:
                FragmentTransaction ftl = getFragmentManager().beginTransaction();
                ftl.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
                        R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                // This fragment is hidden rather than removed, and the transaction goes on the
                // back stack, so Back shows it again.
                ftl.hide(this);
                if (mRecordingTypeSelectFragment == null) {
                    // Created once and kept. The resolution list and current label passed in are
                    // the values at first open.
                    mRecordingTypeSelectFragment = new SettingSelectFragment(new SettingSelectFragment.Callback() {
                        @Override
                        public void onItemClick(String selectItem) {
                            OptionModuleDefines.tagOptionRecordSet set = new OptionModuleDefines.tagOptionRecordSet();
                            set.SetResolutionSelect = OptionModuleDefines.VALUE_YES;
                            mSelectItem = selectItem;
                            int w, h;
                            // "720P" maps to 1280x720. Every other label maps to 1920x1080.
                            if (selectItem.equals("720P")) {
                                w = 1280;
                                h = 720;
                            } else {
                                w = 1920;
                                h = 1080;
                            }
                            set.ResolutionSelect = new OptionModuleDefines.tagResolutionItem(w, h);

                            if (mRefService != null) {
                                mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
                                        .sendRequestSetRecording(set);
                            }
                        }
                    },R.string.recording_quality,mActivity, mResolutionList, mtvRecording.getText().toString());
                    // The new fragment is given the service directly, because it is created after
                    // this fragment's own connection.
                    mRecordingTypeSelectFragment.onServiceConnected(mRefService);
                }
                // Reopening shows the already added instance instead of adding a second copy.
                if (mRecordingTypeSelectFragment.isAdded()) {
                    ftl.show(mRecordingTypeSelectFragment);
                } else {
                    ftl.add(R.id.layoutCenterFrame, mRecordingTypeSelectFragment, null);
                }
                ftl.addToBackStack(null);
                ftl.commit();
                break;
            case R.id.linearLayout_auto_accpet:
            case R.id.radioButton_auto_accpet:
                // Relay rows only send a request. The radio check moves when
                // slotRelayPolicySetResponse confirms it.
                if(mRelayType != RelayType.AutoAccept) {
                    sendRelaySet(1);	
                }							
                break;
            case R.id.linearLayout_need_permit:
            case R.id.radioButton_need_permit:
                if(mRelayType != RelayType.NeedPermit) {
                    sendRelaySet(2);
                }							
                break;
            case R.id.linearLayout_reject:
            case R.id.radioButton_reject:
                if(mRelayType != RelayType.Reject) {
                    sendRelaySet(0);
                }					
                break;
        }
    }

	/**
	 * The pending value is stored only when a request is actually sent.
	 */
	private void sendRelaySet(int nRelayPolicy){
		if(mRefService!=null){
			mSettingRelayType = nRelayPolicy;
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetRelayPolicy(nRelayPolicy);
		}
	}
	
	/**
	 * When number is non-null it is sent as the fixed password, together with the policy selected
	 * by id. Only the three security radio ids set a policy.
	 */
	private void sendMappingSet(String number,int id){
		OptionModuleDefines.tagOptionCastPolicySet set = new OptionModuleDefines.tagOptionCastPolicySet();
		if(null !=  number){
			set.SetFixedPassword = OptionModuleDefines.VALUE_YES;
			set.FixedPassword = number;
		}
		// Reset on every call so that a later random or auto reply is not judged on a password
		// result.
		setFixPin = false;
		switch(id){
		case R.id.radioButton_random:			
			set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
			set.SecurityPolicy = 2;
			break;
		case R.id.radioButton_fixed:
			setFixPin = true;
			set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
			set.SecurityPolicy = 1;
			break;
		case R.id.radioButton_auto:
			set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
			set.SecurityPolicy = 0;
			break;
		}
		if(mRefService!=null){
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetMapping(set);
		}
		// The tip is shown for random and fixed modes only, and only when the service is
		// connected.
		if (id != R.id.radioButton_auto && mRefService != null) {
            mRefService.showToast(R.string.password_tip_changed);
        }
	}
	
	/**
	 * The dialog is created once and reused with each new content view. Being non-cancelable, it
	 * closes only through the keypad's confirm or close buttons.
	 */
	private void showCommonDialog(View view){
            if(mCommonDialog == null){
                mCommonDialog = new AbsDialog(mActivity);
                mCommonDialog.setCancelable(false);
            }
            mCommonDialog.setContentView(view);
            mCommonDialog.show();

            // Window attributes are applied after show(): a bottom, full-width panel that dims
            // what is behind it by half.
            mCommonDialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = mCommonDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            mCommonDialog.getWindow().setAttributes(params);
    }
	
	@SuppressLint("InflateParams") 
	private View getSetPinView(){
		// Each dialog opening starts a fresh, empty eight-slot entry.
		mnIndex = 0;
		View view = mFlater.inflate(R.layout.pop_check_pin, null);
		TextView tvRemind = (TextView) view.findViewById(R.id.textView1);
		tvRemind.setText(R.string.set_type_fixed_pin);
		final ImageView ivOk = (ImageView) view.findViewById(R.id.imageView_sure);
		// Confirm stays disabled until the checksum slot is filled.
		ivOk.setEnabled(false);
		ivOk.setVisibility(View.VISIBLE);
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
        // Slot order in this list is digit order. Index 7 always receives the checksum.
        final ArrayList<TextView> list = new ArrayList<TextView>();
        list.add(tvPin1);
        list.add(tvPin2);
        list.add(tvPin3);
        list.add(tvPin4);
        list.add(tvPin5);
        list.add(tvPin6);
        list.add(tvPin7);
        list.add(tvPin8);
      OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int num = -1;
			switch(v.getId()){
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
				// From one to seven filled slots, delete clears only the last one.
				if(mnIndex > 0 && (mnIndex < 8)){				
					list.get(--mnIndex).setText("");
				}else if(mnIndex == 8){
					// the last digit is the generated checksum, so remove it together with the digit before
					list.get(--mnIndex).setText("");
					// With all eight filled, two deletes leave mnIndex at 6, so the next digit
					// re-enters the seventh place and the checksum is computed again.
					list.get(--mnIndex).setText("");
				}
				ivOk.setEnabled(false);
				break;
			case R.id.imageView_sure:
				String pinStr = "";
				for(int i = 0; i < list.size(); i++){
					pinStr += list.get(i).getText().toString();
				}
				
				// Nothing is sent if the mode is already fixed and the stored PIN equals the one
				// entered. Otherwise the stored PIN is cleared and the new one is sent.
				if(mSecurityType != SecurityType.Fixed || !Common.s_SettingPreferences.GetFixPwd().equals(pinStr)){
					mSecurityType = SecurityType.Fixed;
					Common.s_SettingPreferences.SetFixPwd("");
					sendMappingSet(pinStr, R.id.radioButton_fixed);
					mRgSecurity.check(R.id.radioButton_fixed);
				}
				mCommonDialog.dismiss();
				break;
			case R.id.imageView_close:
				mCommonDialog.dismiss();
				break;
			default:
				break;
			}
			if (num >= 0) {
            	// Digits typed after all eight slots are filled are ignored.
            	if(mnIndex < 8){
            		list.get(mnIndex).setText(num+"");
            		mnIndex++;
            		if(mnIndex == 7){
            			// after seven digits the eighth one is filled with the WPS checksum
        			    String pinStr = "";
        			    for (int i = 0; i < list.size(); i++) {
        			        TextView tvShow = list.get(i);
        			        pinStr += tvShow.getText().toString();
        			    }
        			    // A leading zero is dropped by parseInt, but the checksum is computed from
        			    // the rightmost digit, so a zero in front adds nothing. For example,
        			    // "0123456" and 123456 give the same digit.
        			    int nPin = Integer.parseInt(pinStr);
        			    int ret8 = wps_pin_checksum(nPin);
        			    list.get(mnIndex++).setText(ret8+"") ;
        			    ivOk.setEnabled(true);
            		}

            	}
			}
		}};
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
		ivOk.setOnClickListener(listener);
		ivClose.setOnClickListener(listener);
		
		return view;
	}
	
    /**
     * Works from the rightmost digit, weighting digits alternately by 3 and 1, and returns the
     * digit that brings the sum to a multiple of ten. For 1000000, only the leading 1 counts, at
     * weight 3, so accum is 3 and the result is 7.
     */
    public static int wps_pin_checksum(int pin) {
        int accum = 0;
        while (pin != 0) {
            accum += 3 * (pin % 10);
            pin /= 10;
            accum += pin % 10;
            pin /= 10;
        }

        // The outer modulo turns a sum that is already a multiple of ten into 0 rather than 10.
        // For example, 1234567 sums to 60 and gives 0.
        return (10 - accum % 10) % 10;
    }
}
