/*
 * Pad variant of the network settings that shows the Ethernet static-IP editor in a popup 400 dp
 * wide and reloads network data whenever the fragment becomes visible again.
 */
package belrenor.ux.fragment.pad;

import belrenor.common.Common;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.fragment.SettingNetworkFragment;
import belrenor.ux.pad.EthernetConfigViewForPad;

public class SettingNetworkFragmentForPad extends SettingNetworkFragment {
    @Override
    protected void showEthernetSettingView(int focus) {
        EthernetConfigViewForPad view = new EthernetConfigViewForPad(mActivity, focus, mEthernetConfig, new EthernetConfigViewForPad.EthernetViewCallBack() {

            @SuppressWarnings("deprecation")
            @Override
            public void confirm(OptionModuleDefines.tagStaticIpConfig ipcofig) {
                // Turning the switch off first makes isChecked false, so both the packet and
                // setDHCPEnable send DHCP disabled together with the entered static configuration;
                // the configuration is stored only after the popup closes.
                mSbEthernet.setChecked(false);
                sendEthernetDHCPEnablePacket(mSbEthernet.isChecked(), ipcofig);

                setDHCPEnable(mSbEthernet.isChecked());
                mPop.dismiss();
                mEthernetConfig = ipcofig;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void cancle() {
                mPop.dismiss();
            }
        });
        mPop.setContentView(view.getViewGroup());
        Common.showWindow(mPop, Common.dip2px(mActivity, 400), mView, mActivity.getWindow());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reload only on becoming visible, not when being hidden.
        if(!hidden) {
            loadData();
        }
    }
}
