/*
 * Shows and edits a remote device's date, time, 12/24-hour format, automatic date/time, automatic
 * time zone and selected time zone. setupViewGroup must run first because it creates the views and
 * the shared popup that the other setup methods use. Taps on rows and switches arrive in onClick,
 * which builds tagOptionTimeSet requests and sends them through sendSetRequest to the bound
 * NetworkService. Replies come back through the slot methods, which post work to the UI thread.
 * slotTimeSetResponse shows a toast and asks again only for the fields that were set.
 * slotTimeGetResponse then updates the switches, the cached date and time, the saved preferences
 * and any open time zone fragment.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import com.kyleduo.switchbutton.SwitchButton;
import belrenor.ux.form.BaseFragment;

@SuppressLint("ShowToast")
public class SettingTimeFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLlAutoTimeDate;
    private LinearLayout mLlSetDate;
    private LinearLayout mLlSetTime;
    private LinearLayout mLl24hours;
    private LinearLayout mLlAutoTimeZone;
    private LinearLayout mLlSetTimezone;

    private TextView mTvSetDate;
    private TextView mTvSetTime;
    private TextView mTvSetDateTitle;
    private TextView mTvSetTimeTitle;
    private TextView mTvSetTimeZone;
    private TextView mTvSetTimeZoneTitle;
    private TextView mTvTime24Prompt;

    private ImageView mIvReturn;

    private SwitchButton mSwitchAutoTimeDate;
    private SwitchButton mSwitchAutoTimeZone;
    private SwitchButton mSwitch24hours;

    /**
     * Committed date and time values that the texts show and that set requests send. The month is
     * 1-based (1..12) and the hour runs 0..23.
     */
    private int mnYear, mnMonth, mnDay, mnHour, mnMinute;
    /**
     * Scratch copies that the pickers write to while a popup is open. They are copied into the
     * committed fields only on confirm, so cancelling leaves the committed values as they were.
     */
    private int mnTmpYear, mnTmpMonth, mnTmpDay, mnTmpHour, mnTmpMinute;

    /**
     * A single popup serves both the date and the time dialogs; each show method replaces its
     * content view.
     */
    private PopupWindow mPop = null;
    private NetworkService mRefService = null;

    /**
     * The zone list and the selected display name from the last get reply. They are handed to the
     * time zone fragment when it is first created; either may still be null if no reply has
     * arrived.
     */
    private ArrayList<OptionModuleDefines.tagZoneItem> mZoneList = null;
    private String mZoneSelect = null;

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.setting_time,
                mContainer, false);
        mLlAutoTimeDate = (LinearLayout) mView.findViewById(R.id.linearLayout_time_auto_time_date);
        mLlSetDate = (LinearLayout) mView.findViewById(R.id.linearLayout_time_set_date);
        mLlSetTime = (LinearLayout) mView.findViewById(R.id.linearLayout_time_set_time);
        mLl24hours = (LinearLayout) mView.findViewById(R.id.linearLayout_time_24hours);
        mLlAutoTimeZone = (LinearLayout) mView.findViewById(R.id.linearLayout_time_auto_time_zone);
        mLlSetTimezone = (LinearLayout) mView.findViewById(R.id.linearLayout_time_set_time_zone);

        mTvSetDate = (TextView) mView.findViewById(R.id.textView_time_set_date);
        mTvSetTime = (TextView) mView.findViewById(R.id.textView_time_set_time);
        mTvSetDateTitle = (TextView) mView.findViewById(R.id.textView_time_set_date_title);
        mTvSetTimeTitle = (TextView) mView.findViewById(R.id.textView_time_set_time_title);
        mTvSetTimeZone = (TextView) mView.findViewById(R.id.textView_time_set_time_zone);
        mTvSetTimeZoneTitle = (TextView) mView.findViewById(R.id.textView_time_set_time_zone_title);
        mTvTime24Prompt = (TextView) mView.findViewById(R.id.textView_time_24_prompt);


        mSwitchAutoTimeDate = (SwitchButton) mView.findViewById(R.id.switch_time_date);
        mSwitchAutoTimeZone = (SwitchButton) mView.findViewById(R.id.switch_time_zone);
        mSwitch24hours = (SwitchButton) mView.findViewById(R.id.switch_time_24hours);

        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);

        // The popup width is 9/11 of the screen width in integer arithmetic, e.g. 1080 px gives
        // 9720 / 11 = 883 px.
        mPop = new PopupWindow((Common.s_Metric.widthPixels * 9) / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setupUiHandlers() {

        // Seeds both value sets from the phone's own clock. A device reply with date or time
        // fields overwrites them later.
        Calendar cal = Calendar.getInstance();
        mnTmpYear = mnYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added, e.g. March gives 2 + 1 = 3.
        mnTmpMonth = mnMonth = cal.get(Calendar.MONTH) + 1;
        mnTmpDay = mnDay = cal.get(Calendar.DAY_OF_MONTH);
        mnTmpHour = mnHour = cal.get(Calendar.HOUR_OF_DAY);
        mnTmpMinute = mnMinute = cal.get(Calendar.MINUTE);

        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // platform versions.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Pairs with the Common.showWindow call made when either picker popup is shown.
                Common.dismissWindow(mActivity.getWindow());
            }
        });

        // The checked-change listeners only adjust which rows are enabled or how the time is
        // formatted. Requests are sent from onClick, so setChecked calls made while applying
        // device replies update the UI without sending anything back.
        mSwitchAutoTimeDate
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        setAutoTimeDateEnable(isChecked);
                    }
                });

        mSwitchAutoTimeZone
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    setAutoTimeZoneEnable(isChecked);
                    }
                });

        mSwitch24hours
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        Log.d("SettingTime", "onCheckedChanged isChecked:" + isChecked);
                        // Only the display format changes here; send24HourToggle in onClick
                        // carries the new state to the device.
                        setTimeText(isChecked);
                    }
                });
    }

    /**
     * 根据24小时开关的状态设置current时间
     */
    private void setTimeText(boolean is24HoursChecked) {
        if (is24HoursChecked) {
            mTvTime24Prompt.setText(R.string.time_clock_13);
            // Zero-pads both parts, e.g. 9:05 becomes "09:05" and 14:30 stays "14:30".
            mTvSetTime.setText((mnHour > 9 ? mnHour : ("0" + mnHour)) + ":"
                    + (mnMinute > 9 ? mnMinute : ("0" + mnMinute)));
        } else {
            mTvTime24Prompt.setText(R.string.time_clock_pm_1);
            // Hours 12..23 take the PM string and 0..11 the AM one, shown as 12, 1..11, e.g. 15:05
            // gives 3 and "05", 12:05 gives 12 PM and 0:05 gives 12 AM.
            int hour = mnHour % 12 == 0 ? 12 : mnHour % 12;
            if (mnHour >= 12)
                mTvSetTime.setText(mActivity.getString(R.string.time_pm, hour, (mnMinute > 9 ? mnMinute : "0" + mnMinute)));
            else
                mTvSetTime.setText(mActivity.getString(R.string.time_am, hour, (mnMinute > 9 ? mnMinute : "0" + mnMinute)));
        }
    }

    @Override
    public void setupUiEvents() {

        // A row click flips its switch and then sends the new state. A direct switch click sends
        // the state the switch has already taken.
        mLlAutoTimeDate.setOnClickListener(this);
        mLlSetDate.setOnClickListener(this);
        mLlSetTime.setOnClickListener(this);
        mLl24hours.setOnClickListener(this);
        mSwitch24hours.setOnClickListener(this);
        mSwitchAutoTimeDate.setOnClickListener(this);
        mSwitchAutoTimeZone.setOnClickListener(this);
        mLlAutoTimeZone.setOnClickListener(this);
        mLlSetTimezone.setOnClickListener(this);

        // The listener is only registered when the inflated layout contains the return image.
        if (mIvReturn != null)
            mIvReturn.setOnClickListener(this);
    }

    @Override
    public void setupStrings() {

        // Animation is turned off while the stored states are applied, so the switches appear
        // already in place; it is restored to 300 afterwards.
        mSwitchAutoTimeDate.setAnimationDuration(0);
        mSwitch24hours.setAnimationDuration(0);
        // The switch starts from the auto-date state saved at the last reply
        boolean bAutoDate = Common.s_SettingPreferences.GetSwitchState("enableAutoDate");
        mSwitchAutoTimeDate.setChecked(bAutoDate);
        setAutoTimeDateEnable(bAutoDate);
        boolean b24hours = Common.s_SettingPreferences.GetSwitchState("enable24Hour");
        // set24HoursEnable also redraws the time text in the stored format.
        set24HoursEnable(b24hours);
        mSwitchAutoTimeDate.setAnimationDuration(300);
        mSwitch24hours.setAnimationDuration(300);

        // Automatic time zone always starts off and unlocked until a get reply sets its real
        // state.
        mSwitchAutoTimeZone.setChecked(false);
        setAutoTimeZoneEnable(false);

        // This shows the phone's date taken in setupUiHandlers; slotTimeGetResponse replaces it
        // when the device reports its date.
        mTvSetDate.setText(getString(R.string.date_y_m_d, mnYear, mnMonth,
                mnDay));

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService) service;

        // The slots are connected by method name, so these strings must match the public slot
        // methods below.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigTimeGetResponse
                .connect(this, "slotTimeGetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigTimeSetResponse
                .connect(this, "slotTimeSetResponse");
    }

    @Override
    public void onServiceDisconnecting() {
        // This dereferences mRefService directly; onDestroy calls it only after a null check.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigTimeGetResponse
                .disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigTimeSetResponse
                .disconnectReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefService != null)
            onServiceDisconnecting();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRefService != null) {
            // The full time state is requested each time the fragment resumes, which refreshes
            // values edited on the device since the last visit.
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetTime();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mRefService != null) {
                // Becoming visible again, e.g. after the time zone fragment is popped off the back
                // stack, also triggers a fresh full request.
                mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetTime();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the sliding layout is moving.
        if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding())         //是否正在滑动
            return;
        switch (v.getId()) {
            case R.id.imageView_return:
                getFragmentManager().popBackStack();
                break;
            case R.id.linearLayout_time_auto_time_date:
                // Toggling the switch fires its checked listener, which updates the enabled rows,
                // before the new state is sent. If no service is bound, sendAutoDateTimeToggle
                // flips the switch back.
                mSwitchAutoTimeDate.setChecked(!mSwitchAutoTimeDate.isChecked());
                sendAutoDateTimeToggle(mSwitchAutoTimeDate.isChecked());
                break;

            case R.id.switch_time_date:
                sendAutoDateTimeToggle(mSwitchAutoTimeDate.isChecked());
                break;
            case R.id.linearLayout_time_set_date:
                showSetDateView();
                break;

            case R.id.linearLayout_time_set_time:
                showSetTimeView();
                break;
            case R.id.linearLayout_time_24hours:
                // set24HoursEnable checks the switch and redraws the time, so the value read on
                // the next line is the new state.
                set24HoursEnable(!mSwitch24hours.isChecked());
                send24HourToggle(mSwitch24hours.isChecked());
                break;
            case R.id.switch_time_24hours:
                Log.d("SettingTime", "switch_time_24hours");
                send24HourToggle(mSwitch24hours.isChecked());
                break;
            case R.id.linearLayout_time_auto_time_zone:
                mSwitchAutoTimeZone.setChecked(!mSwitchAutoTimeZone.isChecked());
                sendAutoTimeZoneToggle(mSwitchAutoTimeZone.isChecked());
                break;
            case R.id.switch_time_zone:
                sendAutoTimeZoneToggle(mSwitchAutoTimeZone.isChecked());
                break;
            case R.id.linearLayout_time_set_time_zone:
                // An existing fragment is reused under the "TimeZone" tag; the get-reply slot
                // looks it up by the same tag to push list and selection updates.
                SettingTimeZoneFragment stzf = (SettingTimeZoneFragment)getFragmentManager().findFragmentByTag("TimeZone");
                LogUtils.d("ll1 stzf:" + stzf + " mZoneList: mZoneSelect:" + mZoneSelect);
                if (stzf == null) {
                    stzf = new SettingTimeZoneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data_list", mZoneList);
                    bundle.putString("select", mZoneSelect);
                    stzf.setArguments(bundle);
                    // The service is handed over directly because the new fragment is not attached
                    // yet.
                    stzf.onServiceConnected(mRefService);
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out, R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
                // This fragment is hidden rather than replaced, so its views and slot connections
                // stay alive. Popping the back stack shows it again, which calls
                // onHiddenChanged(false).
                ft.hide(this);
                if (stzf.isAdded()) {
                    ft.show(stzf);
                } else {
                    ft.add(R.id.layoutCenterFrame, stzf, "TimeZone");
                }
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Closes whichever picker popup is open. The work is posted to the UI thread so the slot can
     * be called from any thread.
     */
    public void slotNetDisconnect() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPop.dismiss();
            }
        });
    }

    /**
     * Each group of fields is applied only when its GetResponse flag is VALUE_YES. A partial
     * reply, such as one sent after a successful set, therefore touches only the fields that were
     * asked for.
     */
    public void slotTimeGetResponse(final OptionModuleDefines.tagOptionTimeGetResponse otgr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (otgr.GetResponseAutoDateTime == OptionModuleDefines.VALUE_YES) {
                    if (otgr.AutoDateTime == OptionModuleDefines.VALUE_TURN_ON) {
                        mSwitchAutoTimeDate.setChecked(true);
                    } else {
                        mSwitchAutoTimeDate.setChecked(false);
                    }
                    // The state is saved so that setupStrings restores it the next time the screen
                    // is built.
                    Common.s_SettingPreferences.SetSwitchState(
                            "enableAutoDate",
                            mSwitchAutoTimeDate.isChecked());
                }
                if (otgr.GetResponseDate == OptionModuleDefines.VALUE_YES) {
                    // Both the committed and the scratch values are overwritten, so the next popup
                    // starts from the device's date.
                    mnTmpYear = mnYear = otgr.Year;
                    mnTmpMonth = mnMonth = otgr.Month;
                    mnTmpDay = mnDay = otgr.Day;
                    mTvSetDate.setText(mActivity.getString(R.string.date_y_m_d,
                            mnYear, mnMonth, mnDay));

                }

                if (otgr.GetResponseTime == OptionModuleDefines.VALUE_YES) {
                    mnTmpHour = mnHour = otgr.Hour;
                    mnTmpMinute = mnMinute = otgr.Minute;
                    // The time is redrawn in whatever format the 24-hour switch currently shows.
                    setTimeText(mSwitch24hours.isChecked());
                }

                if (otgr.GetResponseUse24Hour == OptionModuleDefines.VALUE_YES) {

                    if (otgr.Use24Hour == OptionModuleDefines.VALUE_TURN_ON) {
                        mSwitch24hours.setChecked(true);
                    } else {
                        mSwitch24hours.setChecked(false);
                    }
                    setTimeText(mSwitch24hours.isChecked());
                    Common.s_SettingPreferences.SetSwitchState(
                            "enable24Hour",
                            mSwitch24hours.isChecked());

                }

                if(otgr.GetResponseAutoZone == OptionModuleDefines.VALUE_YES){
                    // setChecked fires the checked listener, which locks or unlocks the manual
                    // time zone row to match.
                    mSwitchAutoTimeZone.setChecked(otgr.AutoZone == OptionModuleDefines.VALUE_TURN_ON);
                }

                if (otgr.GetResponseZoneList == OptionModuleDefines.VALUE_YES) {
                    // The list is kept for a time zone fragment created later, and any live one is
                    // updated in place.
                    mZoneList = otgr.ZoneList;
                    // getFragmentManager returns null while the fragment is detached, so the
                    // lookup is skipped then.
                    if (getFragmentManager() != null){
                        SettingTimeZoneFragment stzf = (SettingTimeZoneFragment) getFragmentManager().findFragmentByTag("TimeZone");
                        if (stzf != null) {
                            stzf.setTimeZoneList(mZoneList);
                        }
                    }
                }

                if (otgr.GetResponseZoneSelect == OptionModuleDefines.VALUE_YES) {
                    // The display name serves both as the label and as the selection key passed to
                    // the time zone fragment.
                    mTvSetTimeZone.setText(otgr.ZoneSelect.DisplayName);
                    mZoneSelect = otgr.ZoneSelect.DisplayName;
                    if (getFragmentManager() != null){
                        SettingTimeZoneFragment stzf = (SettingTimeZoneFragment) getFragmentManager().findFragmentByTag("TimeZone");
                        if (stzf != null) {
                            stzf.setTimeZoneSelect(otgr.ZoneSelect.DisplayName);
                        }
                    }
                }
            }
        });
    }

    /**
     * For each field, VALUE_YES shows a success toast and flags that field in a follow-up get
     * request, and VALUE_ERROR shows a failure toast. Any other value does neither. The follow-up
     * request then makes the UI show the device's confirmed values; for example, a successful date
     * set sets GetDate, and the reply rewrites the date text.
     */
    public void slotTimeSetResponse(final OptionModuleDefines.tagOptionTimeSetResponse otsr) {

        final OptionModuleDefines.tagOptionTimeGet request = new OptionModuleDefines.tagOptionTimeGet();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (otsr.SetResponseAutoDateTime == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetAutoDateTime = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseAutoDateTime == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }
                if (otsr.SetResponseDate == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetDate = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseDate == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }
                if (otsr.SetResponseTime == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetTime = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseTime == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }
                if (otsr.SetResponseUse24Hour == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetUse24Hour = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseUse24Hour == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }
                if (otsr.SetResponseAutoZone == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetAutoZone = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseAutoZone == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }
                if (otsr.SetResponseZoneSelect == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                    request.GetZoneSelect = OptionModuleDefines.VALUE_YES;

                } else if (otsr.SetResponseZoneSelect == OptionModuleDefines.VALUE_ERROR) {
                    mRefService.showToast(R.string.set_fail);
                }

                // One follow-up get request is sent per set reply, carrying whichever fields were
                // flagged above.
                if(mRefService != null)
                    mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetTime(request);

            }
        });

    }

    /**
     * The logic is inverted: turning on automatic date/time disables the manual date and time rows
     * and their titles.
     */
    private void setAutoTimeDateEnable(boolean enbale) {
        mLlSetDate.setEnabled(!enbale);
        mLlSetTime.setEnabled(!enbale);
        mTvSetDateTitle.setEnabled(!enbale);
        mTvSetTimeTitle.setEnabled(!enbale);
    }

    /**
     * Likewise, turning on automatic time zone locks the manual zone row.
     */
    private void setAutoTimeZoneEnable(boolean enbale) {
        mLlSetTimezone.setEnabled(!enbale);
        mTvSetTimeZoneTitle.setEnabled(!enbale);
    }

    /**
     * Sets the switch and always redraws the time text. The checked listener also redraws it, but
     * only when the state actually changes.
     */
    private void set24HoursEnable(boolean enbale) {
        if (enbale) {
            mSwitch24hours.setChecked(true);
        } else {
            mSwitch24hours.setChecked(false);
        }
        setTimeText(mSwitch24hours.isChecked());

    }

    /**
     * Opens the date picker popup. Confirm copies the scratch date into the committed fields and
     * sends it; cancel only dismisses the popup.
     */
    private void showSetDateView() {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.pop_set_date, null);
        mPop.setContentView(view);
        Common.showWindow(mPop, mView, mActivity.getWindow());

        view.findViewById(R.id.textView_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();

            }
        });

        view.findViewById(R.id.textView_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mnYear = mnTmpYear;
                mnMonth = mnTmpMonth;
                mnDay = mnTmpDay;

                sendDateSetting();
                mPop.dismiss();

            }
        });

        // The scratch values are reset to the committed ones first, so an earlier cancelled edit
        // cannot leak into this confirm.
        mnTmpYear = mnYear;
        mnTmpMonth = mnMonth;
        mnTmpDay = mnDay;
        DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
        // DatePicker months are 0-based, e.g. a stored month of 3 (March) is passed as 2.
        dp.init(mnYear, mnMonth - 1, mnDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                mnTmpYear = year;
                // The month is converted back to 1-based, e.g. 11 from the picker becomes 12
                // (December).
                mnTmpMonth = monthOfYear + 1;
                mnTmpDay = dayOfMonth;
            }
        });

    }

    /**
     * Opens the time picker popup. Confirm and cancel behave as in showSetDateView, with hour and
     * minute in place of the date.
     */
    private void showSetTimeView() {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.pop_set_time, null);
        mPop.setContentView(view);
        Common.showWindow(mPop, mView, mActivity.getWindow());
        view.findViewById(R.id.textView_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();

            }
        });

        view.findViewById(R.id.textView_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mnHour = mnTmpHour;
                mnMinute = mnTmpMinute;

                sendTimeSetting();
                mPop.dismiss();
            }
        });
        mnTmpHour = mnHour;
        mnTmpMinute = mnMinute;
        TimePicker tp = (TimePicker) view.findViewById(R.id.timePicker1);
        // The picker's display follows the 24-hour switch, but it always reports hourOfDay as
        // 0..23, so the stored hour keeps the same range.
        tp.setIs24HourView(mSwitch24hours.isChecked());
        tp.setCurrentHour(mnHour);
        tp.setCurrentMinute(mnMinute);

        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                    int minute) {
                mnTmpHour = hourOfDay;
                mnTmpMinute = minute;

            }
        });

    }



    private void sendAutoDateTimeToggle(boolean checked) {

        OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
        request.SetAutoDateTime = OptionModuleDefines.VALUE_YES;
        // The device receives 1 for on and 0 for off. If the request could not be sent, the switch
        // is reverted, and its listener re-enables the rows to match.
        request.AutoDateTime = checked ? 1 : 0;
        
        boolean result = sendSetRequest(request);
        if (!result) {
            mSwitchAutoTimeDate.setChecked(!checked);
        }

    }

    private void sendAutoTimeZoneToggle(boolean checked) {
        OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
        request.SetAutoZone = OptionModuleDefines.VALUE_YES;
        // Same on/off encoding and revert rule as the automatic date/time toggle.
        request.AutoZone = checked ? 1 : 0;

        boolean result = sendSetRequest(request);
        if (!result) {
            mSwitchAutoTimeZone.setChecked(!checked);
        }

    }

    private void send24HourToggle(boolean checked) {
        OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
        request.SetUse24Hour = OptionModuleDefines.VALUE_YES;
        request.Use24Hour = checked ? 1 : 0;

        boolean result = sendSetRequest(request);
        if (!result) {
            // The revert goes through set24HoursEnable so the time text switches back to the
            // previous format too.
            set24HoursEnable(!checked);
        }

    }

    private void sendDateSetting() {
        OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
        request.SetDate = OptionModuleDefines.VALUE_YES;
        request.Year = mnYear;
        // The month sent is 1-based, the same as mnMonth.
        request.Month = mnMonth;
        request.Day = mnDay;

        sendSetRequest(request);
    }

    private void sendTimeSetting() {
        OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
        request.SetTime = OptionModuleDefines.VALUE_YES;
        request.Hour = mnHour;
        request.Minute = mnMinute;
        // Seconds are always sent as zero because the picker edits only hours and minutes.
        request.Second = 0;

        sendSetRequest(request);
    }

    /**
     * Returns true only when a service is bound and the request was handed to the option module;
     * true does not mean the device accepted it. The outcome arrives in slotTimeSetResponse. The
     * date and time senders ignore the result, while the toggles use it to revert their switches.
     */
    private boolean sendSetRequest(OptionModuleDefines.tagOptionTimeSet request) {

        boolean result = false;
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
                    .sendRequestSetTime(request);
            result = true;
        }

        return result;

    }

}
