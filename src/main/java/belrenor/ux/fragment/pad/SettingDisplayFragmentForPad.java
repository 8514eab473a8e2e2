/*
 * Shows two lists on a pad settings screen, HDMI resolutions and power-save timeouts, and sends
 * the tapped choice to the network service as a display-set request. After the service connects,
 * every onResume calls loadData, which asks for the current display settings. The get response
 * refills the value and label lists and marks the current row in each adapter. A set response
 * shows a success or failure toast and requests the settings again so the marks follow the device.
 * The adapters are given the label list objects, which the response handler later refills in place
 * before notifying them.
 */
package belrenor.ux.fragment.pad;

import android.app.Service;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.PopAdapterForPad;

public class SettingDisplayFragmentForPad extends BaseFragment {
    private ListView mLvPower;
    private ListView mLvHDMI;
    private NetworkService mRefService;

    /**
     * Row index of the current power-save value, taken from the last get response; it stays 0
     * until one arrives.
     */
    private int mnPowerSelected;
    private int mnResolutionSelected;
    /**
     * mHDMIStrList and mHDMIValueList are parallel: the label at index i describes the value at
     * index i, and a clicked position indexes the value list.
     */
    private ArrayList<String> mHDMIStrList = new ArrayList<>();
    private ArrayList<OptionModuleDefines.tagResolutionItem> mHDMIValueList = new ArrayList<>();
    private PopAdapterForPad mHDMIAdapter;

    /**
     * Parallel pair like the HDMI lists; values are seconds, as the label conversion below shows.
     */
    private ArrayList<String> mPowerStrList = new ArrayList<>();
    private ArrayList<Integer> mPowerValueList = new ArrayList<>();
    private PopAdapterForPad mPowerAdapter;

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.setting_display_hdmi_and_power, mContainer, false);
        mLvHDMI = (ListView) mView.findViewById(R.id.listView_hdmi);
        mLvPower = (ListView) mView.findViewById(R.id.listView_power);
    }

    @Override
    public void setupStrings() {
    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void setupUiHandlers() {
        // Uses mLvHDMI from setupViewGroup, so this must run after it; the initial selection is
        // whatever mnResolutionSelected holds, 0 before any response.
        mHDMIAdapter = new PopAdapterForPad(mHDMIStrList, mActivity, mnResolutionSelected);
        mLvHDMI.setAdapter(mHDMIAdapter);

        mPowerAdapter = new PopAdapterForPad(mPowerStrList, mActivity, mnPowerSelected);
        mLvPower.setAdapter(mPowerAdapter);
    }

    @Override
    public void setupUiEvents() {
        mLvHDMI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the sliding layout is moving, so a drag that ends on a
                // row does not send a setting.
                if (mFractionTranslateLayout != null
                        && mFractionTranslateLayout.isSliding()) {
                    Log.d("sliding", " sliding   triggered  onClick");
                    return;
                }

                sendDispalyHDMISetting(position);
            }
        });

        mLvPower.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFractionTranslateLayout != null
                        && mFractionTranslateLayout.isSliding()) {
                    Log.d("sliding", " sliding   triggered  onClick");
                    return;
                }

                sendDispalyPowerSetting(position);
            }
        });
    }

    /**
     * Only the power-save field is sent: SetPowerSaveSelect = VALUE_YES marks which field the
     * request carries. The value comes from mPowerValueList by click position, so the position
     * must fall inside the list from the last get response. Without a service nothing is sent.
     */
    private void sendDispalyPowerSetting(int index) {
        Log.v("ccc", "sendDispalySetting:" + index);
        OptionModuleDefines.tagOptionDisplaySet set = new OptionModuleDefines.tagOptionDisplaySet();
        set.SetPowerSaveSelect = OptionModuleDefines.VALUE_YES;
        set.PowerSaveSelect = mPowerValueList.get(index);
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetDisplay(set);
        }
    }

    /**
     * Same pattern for resolution; the whole tagResolutionItem at the clicked position is sent,
     * with only SetResolutionSelect flagged.
     */
    private void sendDispalyHDMISetting(int index) {
        OptionModuleDefines.tagOptionDisplaySet set = new OptionModuleDefines.tagOptionDisplaySet();
        set.SetResolutionSelect = OptionModuleDefines.VALUE_YES;
        set.ResolutionSelect = mHDMIValueList.get(index);
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetDisplay(set);
        }
    }

    @Override
    public void onServiceConnected(Service service) {
        // Slots are connected by method name, so the strings must match the public slot methods
        // below; renaming either side breaks delivery silently.
        mRefService = ((NetworkService) service);
        // Register backward signals
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplayGetResponse.connect(this,
                "slotDisplayGetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplaySetResponse.connect(this,
                "slotDisplaySetResponse");
    }

    @Override
    public void onServiceDisconnecting() {
        // Removes this fragment as receiver from both signals; onDestroy also calls this.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplayGetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigDisplaySetResponse.disconnectReceiver(this);
    }

    @Override
    public void onDestroy() {
        onServiceDisconnecting();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for fresh settings; before onServiceConnected has run, mRefService is
        // null and no request is made.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void loadData() {
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement
                    .sendRequestGetDisplay();
        }
    }

    /* Backward signal handle functions Start */
    @SuppressWarnings("unused")
    // 处理刷新显示资源 分辨率和省电时间设置
    public void slotDisplayGetResponse(final OptionModuleDefines.tagOptionDisplayGetResponse res) {
        // All handling is posted to the UI thread because it mutates the lists that back both
        // adapters.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
        Log.v("ccc", "获取到显示资源 Power:" + res.PowerSaveList + ", HDMI:" + res.ResolutionList + ", powerSelect:" + res.PowerSaveSelect + ", hdmiSelect:" + res.ResolutionSelect);
        // The power list is replaced only when the response flags it; otherwise the old values and
        // labels stay. Example: 300 gives x_minutes with 5, 0 gives the not_use label, and 90
        // gives 1 by integer division.
        if (res.GetResponsePowerSaveList == OptionModuleDefines.VALUE_YES) {
            mPowerValueList.clear();
            mPowerValueList.addAll(res.PowerSaveList);

            mPowerStrList.clear();
            for (int i = 0; i < mPowerValueList.size(); i++) {
                if (mPowerValueList.get(i) == 0) {
                    mPowerStrList.add(getString(R.string.not_use));
                } else {
                    mPowerStrList.add(getResources().getString(R.string.x_minutes, mPowerValueList.get(i) / 60));
                }
            }
            Log.v("ccc", "生成PowerStrList:" + mPowerStrList);
        }

        if (res.GetResponseResolutionList == OptionModuleDefines.VALUE_YES) {
            mHDMIValueList.clear();
            mHDMIValueList.addAll(res.ResolutionList);

            mHDMIStrList.clear();
            for (int i = 0; i < mHDMIValueList.size(); i++) {
                OptionModuleDefines.tagResolutionItem item = mHDMIValueList.get(i);
                // A 0 × 0 item stands for the automatic choice; any other item is labelled like
                // "1920 × 1080".
                if (item.Height == item.Width && item.Width == 0) {
                    mHDMIStrList.add(getString(R.string.select_best_px_auto));
                } else {
                    mHDMIStrList.add((item.Width + " × " + item.Height));
                }
            }
            Log.v("ccc", "生成mHDMIStrList:" + mHDMIStrList);
        }

        // The selection is matched against the response's own list, not mPowerValueList, and the
        // first equal entry wins. Example: select 600 in [0, 300, 600] gives index 2. No match
        // leaves the previous index.
        if (res.GetResponsePowerSaveSelect == OptionModuleDefines.VALUE_YES
                && res.PowerSaveList != null) {
            int size = res.PowerSaveList.size();
            for (int i = 0; i < size; i++) {
                if (res.PowerSaveSelect == res.PowerSaveList.get(i)) {
                    mnPowerSelected = i;
                    Log.v("ccc", "刷新mPowerAdapter:" + i);
                    // Already on the UI thread here, so runOnUiThread runs this at once.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mPowerAdapter.setSelected(mnPowerSelected);
                            mPowerAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }

        }
        // bNotify records whether the HDMI adapter was already refreshed with a new selection; if
        // no item matched, it is still notified below so new labels appear.
        boolean bNotify = false;
        if (res.GetResponseResolutionSelect == OptionModuleDefines.VALUE_YES
                && res.ResolutionList != null) {
            int size = res.ResolutionList.size();
            for (int i = 0; i < size; i++) {
                // Matches by width and height, not by object identity, so an equal item in the
                // list counts.
                if (res.ResolutionSelect.Width == res.ResolutionList.get(i).Width
                        && res.ResolutionSelect.Height == res.ResolutionList.get(i).Height) {
                    mnResolutionSelected = i;
                    Log.v("ccc", "刷新mHDMIAdapter:" + i);
                    bNotify = true;
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mHDMIAdapter.setSelected(mnResolutionSelected);
                            mHDMIAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }

        if (!bNotify) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mHDMIAdapter.notifyDataSetChanged();
                }
            });
        }
        // The power adapter is notified every time, even after the selection block above already
        // refreshed it.
        mPowerAdapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("unused")
    // 处理“设置”显示资源结果
    public void slotDisplaySetResponse(final OptionModuleDefines.tagOptionDisplaySetResponse res) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (res.SetResponsePowerSaveSelect == OptionModuleDefines.VALUE_YES
                        || res.SetResponseResolutionSelect == OptionModuleDefines.VALUE_YES) {
                    mRefService.showToast(R.string.set_success);
                } else {
                    mRefService.showToast(R.string.set_fail);
                }
                // 重新加载后台刷新列表上的选择图标
                if (mRefService != null) {
                    mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetDisplay();
                }
            }
        });
    }
    /* Backward signal handle functions End */

}
