/*
 * Shows a pad-sized form for a static IPv4 setup (address, gateway, prefix length and two DNS
 * servers) and hands the result to an EthernetViewCallBack. The constructor fills the fields from
 * an existing tagStaticIpConfig and moves focus to the field chosen by focus. setupViewGroup finds
 * the views, and setupUiEvents attaches an IPTextWatcher to each field and listeners to the two
 * buttons. Every text change re-runs isConfirmEnable to toggle whether confirm is clickable, and
 * typing a legal address fills in gateway, prefix and DNS1 values. Confirm builds a fresh config
 * from the field text, while cancel only notifies the callback.
 */
package belrenor.ux.pad;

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
import belrenor.liba.FrameHelper;
import belrenor.nt.module.OptionModuleDefines;

public class EthernetConfigViewForPad extends FrameHelper.AbsFrame{

    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Config shown when the form opens; it is only read in the constructor, because the confirm
     * path builds a new object instead of editing this one.
     */
    private OptionModuleDefines.tagStaticIpConfig EthernetConfig;
    /**
     * Receives cancle() and confirm(); it must be set before either button is tapped, since both
     * click handlers call it directly.
     */
    private EthernetViewCallBack callback;

    private EditText etIP;
    private EditText etGateway;
    private EditText etSubnetMaskLen;
    private EditText etDNS1;
    private EditText etDNS2;

    private int focus;//0:no edittext focus;1 etIp focus;2 etSubnetMaskLen focus;3 etDNS1 focus

    public EthernetConfigViewForPad(Activity activity,ViewGroup viewGroup) {
        super(activity,viewGroup);
    }

    public EthernetConfigViewForPad(Activity activity, int focus, OptionModuleDefines.tagStaticIpConfig config, EthernetViewCallBack callBack) {
        super(activity);
        this.focus = focus;
        EthernetConfig = config;
        callback = callBack;
        // The form is filled here: the super constructor builds the views before config is set.
        if (this.EthernetConfig != null){
            etIP.setText(EthernetConfig.IpAddress);
            etGateway.setText(EthernetConfig.Gateway);
            etSubnetMaskLen.setText(EthernetConfig.PrefixLength +"");
            // DNSServers may hold any number of entries: only the first two are shown, and an
            // empty list leaves both DNS fields blank.
            int len = EthernetConfig.DNSServers.size();
            if (len > 0){
                etDNS1.setText(EthernetConfig.DNSServers.get(0));
            }
            if (len > 1){
                etDNS2.setText(EthernetConfig.DNSServers.get(1));
            }
            // Recomputed once all five fields hold their starting text, so confirm reflects the
            // whole form rather than whichever field was set last.
            tvConfirm.setClickable(isConfirmEnable());
        }
        // Any other focus value, including 0, requests focus on no field.
        if (this.focus == 1){
            etIP.requestFocus();
        }
        if (this.focus == 2){
            etSubnetMaskLen.requestFocus();
        }
        if(this.focus == 3){
            etDNS1.requestFocus();
        }
    }

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.pop_ethernet_config, null);

        tvCancel = (TextView)mView.findViewById(R.id.textView_cancle);
        tvConfirm = (TextView)mView.findViewById(R.id.textView_confirm);

        this.etIP = (EditText)mView.findViewById(R.id.editText_ip);
        this.etGateway = (EditText)mView.findViewById(R.id.editText_gateway);
        this.etSubnetMaskLen = (EditText)mView.findViewById(R.id.editText_subnet_mask_lenght);
        this.etDNS1 = (EditText)mView.findViewById(R.id.editText_dns1);
        this.etDNS2 = (EditText)mView.findViewById(R.id.editText_dns2);
    }

    @Override
    public void setupUiHandlers() {

    }

    @Override
    public void setupUiEvents() {
        // Only the address field's watcher gets true, so only edits there trigger the gateway,
        // prefix and DNS1 fill-in; all five watchers re-check confirm.
        etIP.addTextChangedListener(new IPTextWatcher(true));
        etGateway.addTextChangedListener(new IPTextWatcher(false));
        etDNS1.addTextChangedListener(new IPTextWatcher(false));
        etDNS2.addTextChangedListener(new IPTextWatcher(false));
        etSubnetMaskLen.addTextChangedListener(new IPTextWatcher(false));


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.cancle();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new object is built on each tap, so the config passed to the constructor is
                // never changed by this form.
                OptionModuleDefines.tagStaticIpConfig ipcofig = new OptionModuleDefines.tagStaticIpConfig();
                ipcofig.DNSServers = new ArrayList<String>();
                ipcofig.IpAddress = etIP.getText().toString();
                ipcofig.Gateway = etGateway.getText().toString();
                // An empty prefix field leaves PrefixLength as the new object starts it; a
                // non-empty field is parsed as an integer.
                if (!etSubnetMaskLen.getText().toString().equals("")) {
                    ipcofig.PrefixLength = Integer.parseInt(etSubnetMaskLen.getText().toString());
                }
                // Blank DNS fields are dropped, so the list has zero to two entries, and a DNS2
                // value with DNS1 blank lands at index 0.
                if(! etDNS1.getText().toString().equals("")){
                   ipcofig.DNSServers.add(etDNS1.getText().toString());
                }
                if(!etDNS2.getText().toString().equals("")){
                    ipcofig.DNSServers.add(etDNS2.getText().toString());
                }
                callback.confirm(ipcofig);
            }
        });
        // This call comes after the listeners are attached because setOnClickListener makes a view
        // clickable; it keeps confirm disabled until a text change passes isConfirmEnable.
        tvConfirm.setClickable(false);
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
     * True only when address, gateway and DNS1 are legal dotted quads, the prefix is an integer
     * from 0 to 32, and DNS2 is blank or legal. For example, prefix "24" passes and "33" or "-1"
     * fails, while "2a" throws NumberFormatException, which also yields false.
     */
    private boolean isConfirmEnable(){
        if (isString2IPLegal(etIP.getText().toString()) && isString2IPLegal(etGateway.getText().toString())
                && isString2IPLegal( etDNS1.getText().toString())){
            try{
                String sublen = etSubnetMaskLen.getText().toString();
                if ("".equals(sublen)){
                    return false;
                }
                int subnetMaskLen = Integer.parseInt(sublen);
                if (subnetMaskLen > 32 || subnetMaskLen < 0){
                    return false;
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
                return false;
            }
            if ("".equals(etDNS2.getText().toString())){
                return true;   // dns2 can be blank ;
            }else {
                return isString2IPLegal( etDNS2.getText().toString());
            }
        }else {
            return false;
        }
    }
    private boolean isString2IPLegal(String IP) {
        boolean isIP = false;
        if (IP.length() >= 7){
            String[] item = IP.split("\\.");
            int len = item.length;
            if (len == 4 && !IP.endsWith(".")){
                for (int i = 0; i < 4; i++){
                    if (item[i].isEmpty()){
                        return false;
                    }
                    int num;
                    try {
                        num = Integer.parseInt(item[i]);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (num > 255 || num < 0){
                        return false;
                    }
                }
                isIP = true;
            }else {
                isIP = false;
            }
        }else {
            isIP = false;
        }
        return isIP;
    }
    /**
     * Implemented by whoever opens this form: cancle() is called from the cancel view, and
     * confirm() receives the config built from the fields.
     */
    public static interface EthernetViewCallBack{
        public void cancle();
        public void confirm(OptionModuleDefines.tagStaticIpConfig Config);
    }
    /**
     * One instance is attached to each field; isIP marks the instance on the address field.
     */
    class IPTextWatcher implements TextWatcher {

        private boolean isIP = false;
        public IPTextWatcher(boolean isIP){
            this.isIP = isIP;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit in any of the five fields, so confirm tracks the whole form and
            // not just this field.
            if (isConfirmEnable()){
                tvConfirm.setClickable(true);
            }else {
                tvConfirm.setClickable(false);
            }
            if (this.isIP) {
                String IP = etIP.getText().toString();
                Log.w("AAAA","    IP " + IP);
                if (isString2IPLegal(IP)) {
                    String[] item = IP.split("\\.");
                    String gateway = item[0] + "." + item[1] + "." + item[2] + "." + 1;
                    if ("".equals(etGateway.getText().toString())) {
                        etGateway.setText(gateway);
                    } else if (!gateway.equals(etGateway.getText().toString())) {
                        etGateway.setText(gateway);
                    }
                    // Prefix and DNS1 are filled only when blank, so values the user typed
                    // survive. Each setText here fires that field's own watcher, which re-checks
                    // confirm.
                    if ("".equals(etSubnetMaskLen.getText().toString())) {
                        etSubnetMaskLen.setText("24");
                    }
                    if ("".equals(etDNS1.getText().toString())) {
                        etDNS1.setText("8.8.8.8");
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
