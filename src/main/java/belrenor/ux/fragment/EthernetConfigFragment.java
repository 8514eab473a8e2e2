/*
 * A form for a static Ethernet address: IP, gateway, prefix length and up to two DNS servers.
 * Fields are prefilled from the config passed to the constructor, and every edit re-runs
 * isConfirmEnable to set whether confirm is clickable. A valid IP also auto-fills the gateway, and
 * fills an empty prefix and first DNS. Confirm builds a new tagStaticIpConfig from the text and
 * hands it to the EthernetViewCallBack, while cancel just notifies it. setFocus must be called
 * before setupUiEvents to choose which field starts focused.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;

public class EthernetConfigFragment extends BaseFragment {

    private EditText etIP,etGateway,etDNS1,etDNS2,etSubnetMaskLen;
    private TextView tvConfirm,tvCancel;
    /**
     * Source for prefilling the form; may be null, in which case the fields start empty.
     */
    private OptionModuleDefines.tagStaticIpConfig EthernetConfig;
    private EthernetViewCallBack callback;
    /**
     * Field codes as tested in setupUiEvents: 1 IP, 2 prefix length, 3 first DNS, 4 gateway; any
     * other value focuses nothing.
     */
    private int mFocus;

    public EthernetConfigFragment(Activity activity,OptionModuleDefines.tagStaticIpConfig config,EthernetViewCallBack call) {
        EthernetConfig = config;
        callback = call;
    }

    /**
     * Config and callback stay null here, so the cancel and confirm handlers have no callback to call.
     */
    public EthernetConfigFragment(Activity activity) {

    }

    public interface EthernetViewCallBack{
        void confirm(OptionModuleDefines.tagStaticIpConfig ethernetConfig);

        void cancle();
    }

    @Override
    public void setupViewGroup() {
        // Inflated with no parent, so root layout params from the XML are not applied.
        mView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.frm_ethernet_config,null);
        tvCancel = (TextView) mView.findViewById(R.id.textView_cancle);
        tvConfirm = (TextView) mView.findViewById(R.id.textView_confirm);
        etIP = (EditText) mView.findViewById(R.id.editText_ip);
        etGateway = (EditText) mView.findViewById(R.id.editText_gateway);
        etSubnetMaskLen = (EditText) mView.findViewById(R.id.editText_subnet_mask_lenght);
        etDNS1 = (EditText) mView.findViewById(R.id.editText_dns1);
        etDNS2 = (EditText) mView.findViewById(R.id.editText_dns2);
        if (EthernetConfig != null) {
            etIP.setText(EthernetConfig.IpAddress);
            etGateway.setText(EthernetConfig.Gateway);
            etSubnetMaskLen.setText("" + EthernetConfig.PrefixLength);
            // At most the first two DNS entries are shown and later ones are ignored; DNSServers
            // must be non-null whenever a config is given.
            int len = EthernetConfig.DNSServers.size();
            if (len > 0) etDNS1.setText(EthernetConfig.DNSServers.get(0));
            if (len > 1) etDNS2.setText(EthernetConfig.DNSServers.get(1));

            tvConfirm.setClickable(true);
        }
    }

    @Override
    public void setupUiHandlers() {

    }

    @Override
    public void setupUiEvents() {
        // Every field re-validates on change, but only the IP watcher (true) auto-fills the other
        // fields.
        etIP.addTextChangedListener(new IPTextWatcher(true));

        etGateway.addTextChangedListener(new IPTextWatcher(false));

        etDNS1.addTextChangedListener(new IPTextWatcher(false));
        etDNS2.addTextChangedListener(new IPTextWatcher(false));
        etSubnetMaskLen.addTextChangedListener(new IPTextWatcher(false));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.cancle();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh config is built, so fields the user cleared are not carried over from
                // the prefilled one. An empty prefix leaves PrefixLength at its default, and empty
                // DNS fields are skipped.
                OptionModuleDefines.tagStaticIpConfig ipcofig = new OptionModuleDefines.tagStaticIpConfig();
                ipcofig.DNSServers = new ArrayList<String>();
                ipcofig.IpAddress = etIP.getText().toString();
                ipcofig.Gateway = etGateway.getText().toString();
                if(!etSubnetMaskLen.getText().toString().equals(""))
                ipcofig.PrefixLength = Integer.parseInt(etSubnetMaskLen.getText().toString());

                if (!etDNS1.getText().toString().equals(""))
                    ipcofig.DNSServers.add(etDNS1.getText().toString());
                if (!etDNS2.getText().toString().equals(""))
                    ipcofig.DNSServers.add(etDNS2.getText().toString());

                if (callback != null)
                    callback.confirm(ipcofig);
            }
        });
        // setOnClickListener marks the view clickable, so this line is what leaves confirm
        // disabled. The prefill happened before the watchers were attached, so confirm stays
        // disabled until the first edit re-validates.
        tvConfirm.setClickable(false);

        if (mFocus == 1)
            etIP.requestFocus();
        if (mFocus == 4)
            etGateway.requestFocus();
        if (mFocus == 2)
            etSubnetMaskLen.requestFocus();
        if (mFocus == 3)
            etDNS1.requestFocus();
    }

    /**
     * 指定输入的输入框
     */
    public void setFocus(int focus) {
        // Read only in setupUiEvents, so it must be set before that runs.
        mFocus = focus;
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service service) {

    }

    @Override
    public void onServiceDisconnecting() {

    }

    /**
     * 校验IP、网关、DNS及子网掩码长度是否有效，决定确认按钮是否可点击
     */
    private boolean isConfirmEnable() {
        if (!isString2IPLegal(etIP.getText().toString()))
            return false;
        if (!isString2IPLegal(etGateway.getText().toString()))
            return false;
        if (!isString2IPLegal(etDNS1.getText().toString()))
            return false;

        try {
            String lengthStr = etSubnetMaskLen.getText().toString();
            if("".equals(lengthStr)) {
                return false;
            }
            int prefixLength = Integer.parseInt(lengthStr);
            if (prefixLength > 32 || prefixLength < 0)
                return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        if (!"".equals(etDNS2.getText().toString()))
            if (!isString2IPLegal(etDNS2.getText().toString()))
                return false;
        return true;
    }

    /**
     * 输入有效性校验
     */
    private boolean isString2IPLegal(String IP) {

        // Seven characters is the shortest possible dotted quad, such as 0.0.0.0.
        if (IP.length() < 7)
            return false;
        // split drops trailing empties, so 1.2.3. yields three items and fails the count. An inner
        // empty part, as in 1..2.3, is caught by the isEmpty check.
        String[] item = IP.split("\\.");
        if (4 != item.length)
            return false;

        for (int i = 0; i < 4; i++) {
            if (item[i].isEmpty())
                return false;
            int value;
            try {
                value = Integer.parseInt(item[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (value > 255 || value < 0)
                return false;
        }
        return true;
    }

    class IPTextWatcher implements TextWatcher {
        private boolean isIP;

        public IPTextWatcher(boolean isIP) {
            this.isIP = isIP;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Runs on every change in any field, including changes made by setText below, so
            // confirm tracks the latest contents.
            if (isConfirmEnable()) {
                tvConfirm.setClickable(true);
            } else {
                tvConfirm.setClickable(false);
            }

            if (isIP) {
                String IP = etIP.getText().toString();
                Log.w("AAAA", "    IP " + IP);
                if (isString2IPLegal(IP)) {
                    String[] item = IP.split("\\.");
                    String Gateway = item[0] + "." + item[1] + "." + item[2] + ".1";
                    if ("".equals(etGateway.getText().toString()) || !Gateway.equals(etGateway.getText().toString()))
                        etGateway.setText(Gateway);
                    // The prefix and first DNS are filled only when empty, so values the user
                    // typed survive later IP edits.
                    if ("".equals(etSubnetMaskLen.getText().toString()))
                        etSubnetMaskLen.setText("24");
                    if ("".equals(etDNS1.getText().toString()))
                        etDNS1.setText("8.8.8.8");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
