/*
 * Shows and edits a remote device's Ethernet (DHCP or static IP) and Wi-Fi settings through
 * NetworkService. setupViewGroup inflates the layout and posts the UI wiring. It also schedules a
 * first get-network request after 500 ms and starts a 5 s timer that polls the Wi-Fi list while
 * the working mode is 0. Get responses reach slotNetworkGetResponse, which onServiceConnected
 * registers by name, and are applied on the UI thread to the switches, the IP fields and the
 * access point list in mApList that APAdapter draws. User actions build tagOptionNetworkSet
 * requests (Wi-Fi on/off, DHCP or static, connect, forget) and send them with
 * sendRequestSetNetwork; static IP edits happen in a child EthernetConfigFragment pushed onto the
 * back stack.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.liba.CastApplication;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.OptionModuleDefines.tagIpConfig;
import belrenor.nt.module.OptionModuleDefines.tagOptionNetworkGetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionNetworkSet;
import belrenor.nt.module.OptionModuleDefines.tagOptionNetworkSetResponse;
import belrenor.nt.module.OptionModuleDefines.tagStaticIpConfig;
import belrenor.nt.module.OptionModuleDefines.tagWifiConfig;
import com.kyleduo.switchbutton.SwitchButton;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.fragment.EthernetConfigFragment.EthernetViewCallBack;

/**
 * Serves as the one click listener for the return button, both switch rows and the four static-IP
 * rows; onClick dispatches by view id and ignores every click while mFractionTranslateLayout is
 * sliding.
 */
public class SettingNetworkFragment extends BaseFragment implements OnClickListener
{
	// *************************************************************** 变量 ***************************************************************
	public static final int ETHERNET_IP = 1;
	public static final int ETHERNET_SUBNET_MASK = 2;
	public static final int ETHERNET_DNS = 3;
	public static final int ETHERNET_GATEWAY = 4;

	private ImageView mIvReturn;
	private ListView mLvAP;
	private LinearLayout mLlWifiContent;
	private LinearLayout mLlIPAddress;
	private LinearLayout mLlGateway;
	private LinearLayout mLlSubnetMask;
	private LinearLayout mLlDnsServer;
	private RelativeLayout mRlWifiSwitch;
	private RelativeLayout mRlDHCPSwitch;
	private TextView mTvIP;
	private TextView mTvGateway;
	private TextView mTvSubnetMask;
	private TextView mTvDns1;
	private TextView mTvDns2;
	private SwitchButton mSbWifi;
	protected SwitchButton mSbEthernet;
	private NetworkService mRefService;
	private APAdapter mApAdapter;
	private EthernetConfigFragment mEthernetConfigFragment;
	/**
	 * One popup is shared by every dialog; each show method replaces its content view, so only one
	 * dialog can be open, and dismissing it calls Common.dismissWindow to undo Common.showWindow.
	 */
	protected PopupWindow mPop;

	/**
	 * Holds the last static config, taken from a static-mode response or from the editor's
	 * confirm; it is null until one of those happens and is handed to EthernetConfigFragment only
	 * when that fragment is first built.
	 */
	protected tagStaticIpConfig mEthernetConfig;

	/**
	 * Reset to false each time the password dialog opens, so the first tap on the eye icon
	 * switches to plain text.
	 */
	private boolean mbSeePassword;

	/**
	 * Starts at 1 and is set to 0 only by a response reporting working mode 0; that shows the
	 * Wi-Fi section and enables the timer's list polling, and nothing sets it back.
	 */
	private int mnWorkingMode = 1;
	/**
	 * Set to 1 when the user turns Wi-Fi on and decremented by the next timer tick, so the guard
	 * lasts at most one 5 s period.
	 */
	private int isUserSbWifiChecked = 0; // 用于防止刚发送打开或关闭wifi时，接收到未更新的消息，导致isChecked反转的问题

	/**
	 * True only for the duration of the setChecked(false) call in slotNetworkGetResponse; onClick
	 * skips opening the editor while it is set.
	 */
	private boolean mbChangeDHCPFromServer = false;	// 用于网络初始化时改变DHCP开关的状态

	/**
	 * Replaced by reference with each response's WifiList; APAdapter reads this field directly, so
	 * every replacement is followed by notifyDataSetChanged.
	 */
	private ArrayList<tagWifiConfig> mApList;

	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.setting_network, mContainer, false);
		// Posted rather than run inline, so view lookup and listener setup happen later on the UI
		// thread; the view fields stay null until then.
		mView.post(new Runnable()
		{
			@Override
			public void run() {
				setupUiHandlersInner();
				setupUiEventsInner();
				setupStringsInner();
			}
		});

		// After 500 ms the full network state is requested; loadData sends nothing if mRefService
		// is still null at that moment, and the progress dialog is raised 300 ms later only when
		// the login module reports no network error.
		mView.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				loadData();
				if (mRefService != null && !mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr())
				{
					CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
				}
			}
		}, 500);

		// The timer runs on its own thread, first after NETWORK_UPDATE_PERIOD and then every
		// period; each tick winds down the Wi-Fi guard counter and, in working mode 0 with no
		// network error, clears the binder's progress flag before requesting the Wi-Fi list.
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				if (isUserSbWifiChecked > 0)
					isUserSbWifiChecked--;
				if (mRefService != null && mnWorkingMode == 0
						&& !mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.isNetworkErr())
				{
					mRefService.mEboxJNIBinder.mIsShowProgressDialog = false;
					mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetNetworkWifiList();
				}
			}
		}, NETWORK_UPDATE_PERIOD, NETWORK_UPDATE_PERIOD);
	}
	
	/**
	 * Requests the whole network state; the answer comes back asynchronously through
	 * slotNetworkGetResponse.
	 */
	public void loadData(){
		if(mRefService != null)
		{
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetNetwork();
		}

	}

	/**
	 * These base hooks are left empty; the matching Inner methods do the work from the runnable
	 * posted in setupViewGroup.
	 */
	@Override
	public void setupUiHandlers() {}

	@Override
	public void setupUiEvents() {}

	@Override
	public void setupStrings() {}

	public void setupUiHandlersInner() {
		mLvAP = (ListView) mView.findViewById(R.id.listView_network);

		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);

		mLlWifiContent = (LinearLayout) mView.findViewById(R.id.linearLayout_wifi_content);
		mLlIPAddress = (LinearLayout) mView.findViewById(R.id.linearLayout_ethernet_ip);
		mLlGateway = (LinearLayout) mView.findViewById(R.id.linearLayout_ethernet_gateway);
		mLlSubnetMask = (LinearLayout) mView.findViewById(R.id.linearLayout_subnet_mask);
		mLlDnsServer = (LinearLayout) mView.findViewById(R.id.linearLayout_ethernet_dns);

		mRlDHCPSwitch = (RelativeLayout) mView.findViewById(R.id.relativeLayout_dhcp_switch);
		mRlWifiSwitch = (RelativeLayout) mView.findViewById(R.id.relativeLayout_wifi_switch);
		mSbEthernet = (SwitchButton) mView.findViewById(R.id.switch_dhcp);
		mSbWifi = (SwitchButton) mView.findViewById(R.id.switch_wifi);

		mTvIP = (TextView) mView.findViewById(R.id.textView_ethernet_ip);
		mTvGateway = (TextView) mView.findViewById(R.id.textView_ethernet_gateway);
		mTvSubnetMask = (TextView) mView.findViewById(R.id.textView_subnet_mask);
		mTvDns1 = (TextView) mView.findViewById(R.id.textView_dns1);
		mTvDns2 = (TextView) mView.findViewById(R.id.textView_dns2);

		// Popup width is 9/11 of the screen width in integer arithmetic, e.g. 1080 px gives 9720 /
		// 11 = 883 px.
		mPop = new PopupWindow(Common.s_Metric.widthPixels * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);

		mApList = new ArrayList<tagWifiConfig>();
		mApAdapter = new APAdapter();
		mLvAP.setAdapter(mApAdapter);

		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Static rows start enabled-looking before any server data arrives; setDHCPEnable later
		// sets enabled and selected together.
		mLlIPAddress.setSelected(true);
		mLlGateway.setSelected(true);
		mLlSubnetMask.setSelected(true);
		mLlDnsServer.setSelected(true);

		// Animation is turned off while restoring the saved switch states so they jump straight to
		// position, then set to 300 ms for user toggles.
		mSbWifi.setAnimationDuration(0);
		mSbEthernet.setAnimationDuration(0);
		mSbWifi.setChecked(Common.s_SettingPreferences.GetSwitchState("enableWifi"));
		mSbEthernet.setChecked(Common.s_SettingPreferences.GetSwitchState("enableDhcp"));
		mSbWifi.setAnimationDuration(300);
		mSbEthernet.setAnimationDuration(300);

		// The Wi-Fi section stays hidden until a response reports working mode 0.
		mLlWifiContent.setVisibility(View.GONE);

	}

	public void setupUiEventsInner() {
		if (mIvReturn != null) mIvReturn.setOnClickListener(this);

		mRlDHCPSwitch.setOnClickListener(this);
		mRlWifiSwitch.setOnClickListener(this);
		mLlIPAddress.setOnClickListener(this);
		mLlGateway.setOnClickListener(this);
		mLlSubnetMask.setOnClickListener(this);
		mLlDnsServer.setOnClickListener(this);

		// Every show method opens mPop through Common.showWindow, so this listener restores the
		// window whichever way the popup closes.
		mPop.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss() {
				Common.dismissWindow(mActivity.getWindow());
			}
		});

		mLvAP.setOnItemClickListener(new OnItemClickListener(){

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if(mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()){
					Log.d("sliding"," sliding   triggered  onClick");
				}else{
				final tagWifiConfig res = mApList.get(position);

				// Dispatch on WifiStatus: 1 (connected) opens the forget/done dialog, 2 (saved)
				// offers connect or forget, 0 asks for a password when WifiSecurity is nonzero or
				// connects at once with an empty password. Any other status, such as 4 which the
				// adapter shows as connecting, does nothing.
				if (res.WifiStatus == 1){
					// 已连接网络
					showConnectedNetworkOperationView(res);
				}else if (res.WifiStatus == 2){
					// 已保存网络
					showSavedNetworkOperationView(res);
				}else if (res.WifiStatus == 0){
					// 可连接的网络
					if (res.WifiSecurity != 0){
						showConnectNewNetworkView(res);
					}else{
						connectNetwork(res, "");
					}
				}
				}
			}
		});
	}

	public void setupStringsInner() {}

	public void restoreUi() {}

	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;

		if (mRefService != null)
		{
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigNetworkGetResponse.connect(this, "slotNetworkGetResponse");
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigNetworkSetResponse.connect(this, "slotNetworkSetResponse");
		}
	}

	@Override
	public void onServiceDisconnecting() {
		if (mRefService == null) return;
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigNetworkGetResponse.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigNetworkSetResponse.disconnectReceiver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onServiceDisconnecting();

		mUpdateTimer.cancel();
		mUpdateTimer = null;
	}

	@Override
	public void onClick(View v) {
		if(mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()){
			Log.d("sliding"," sliding   triggered  onClick");
		}else{

		switch (v.getId())
		{
		case R.id.imageView_return:
			getFragmentManager().popBackStack();
			break;
		// With the switch off, a tap sends a DHCP request with an empty static config, turns the
		// switch on and locks the static rows at once, without waiting for a reply. With it on,
		// the tap does not turn DHCP off; it opens the editor on the IP field, and the switch goes
		// off only when the editor confirms.
		case R.id.relativeLayout_dhcp_switch:
			if (!mSbEthernet.isChecked()){
				sendEthernetDHCPEnablePacket(true, new tagStaticIpConfig());
				mSbEthernet.setChecked(!mSbEthernet.isChecked());
				setDHCPEnable(mSbEthernet.isChecked());
			}else{
				if (!mbChangeDHCPFromServer)
				{
					showEthernetSettingView(ETHERNET_IP);
				}
			}
			break;
		case R.id.linearLayout_ethernet_ip:
			showEthernetSettingView(ETHERNET_IP);
			break;
		case R.id.linearLayout_ethernet_gateway:
			showEthernetSettingView(ETHERNET_GATEWAY);
			break;
		case R.id.linearLayout_subnet_mask:
			showEthernetSettingView(ETHERNET_SUBNET_MASK);
			break;
		case R.id.linearLayout_ethernet_dns:
			showEthernetSettingView(ETHERNET_DNS);
			break;
		// Turning Wi-Fi off first asks for confirmation; turning it on sends the request, flips
		// the switch immediately and arms isUserSbWifiChecked so a stale error response cannot
		// flip it back.
		case R.id.relativeLayout_wifi_switch:
			if (mSbWifi.isChecked())
			{
				showWLANCloseView();
			}else{
				isUserSbWifiChecked = 1;
				sendWifiEnablePacket(!mSbWifi.isChecked());
				mSbWifi.setChecked(!mSbWifi.isChecked());
			}
			break;
		default:
			break;
		}
		}
	}

	/**
	 * True means DHCP is in use, so the four static rows are disabled and deselected; false makes
	 * them editable. For example, a response with IpAssignment 1 checks the switch, and the later
	 * setDHCPEnable(true) call locks the rows.
	 */
	protected void setDHCPEnable(boolean isEnable)
	{
		if (isEnable){
			mLlIPAddress.setEnabled(false);
			mLlGateway.setEnabled(false);
			mLlSubnetMask.setEnabled(false);
			mLlDnsServer.setEnabled(false);
			mLlIPAddress.setSelected(false);
			mLlGateway.setSelected(false);
			mLlSubnetMask.setSelected(false);
			mLlDnsServer.setSelected(false);
		}else{
			mLlIPAddress.setEnabled(true);
			mLlGateway.setEnabled(true);
			mLlSubnetMask.setEnabled(true);
			mLlDnsServer.setEnabled(true);
			mLlIPAddress.setSelected(true);
			mLlGateway.setSelected(true);
			mLlSubnetMask.setSelected(true);
			mLlDnsServer.setSelected(true);
		}
	}

	/**
	 * Dismisses whichever popup dialog is open, posting the dismiss to the UI thread.
	 */
	public void slotNetDisconnect()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				mPop.dismiss();
			}
		});
	}

	/**
	 * All updates run on the UI thread; the Ethernet part applies only when
	 * GetResponseEthernetConfig is VALUE_YES.
	 */
	public void slotNetworkGetResponse(final tagOptionNetworkGetResponse res){
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {

				// 用获取到的消息初始化设定框
				if (res.GetResponseEthernetConfig == OptionModuleDefines.VALUE_YES){

					// 静态模式下
					if (res.EthernetConfig.IpAssignment == 0){
						mbChangeDHCPFromServer = true;
						mSbEthernet.setChecked(false);
						mbChangeDHCPFromServer = false;

						if (res.EthernetConfig.StaticIpConfig != null)
						{
							mEthernetConfig = res.EthernetConfig.StaticIpConfig;

							mTvIP.setText(res.EthernetConfig.StaticIpConfig.IpAddress);
							mTvGateway.setText(res.EthernetConfig.StaticIpConfig.Gateway);
							String mask = getSubnetMask(res.EthernetConfig.StaticIpConfig.PrefixLength);
							mTvSubnetMask.setText(mask);
							if (res.EthernetConfig.StaticIpConfig.DNSServers.size() > 0
									&& res.EthernetConfig.StaticIpConfig.DNSServers.get(0) != null)
							{
								mTvDns1.setText(res.EthernetConfig.StaticIpConfig.DNSServers.get(0));
							}

							if (res.EthernetConfig.StaticIpConfig.DNSServers.size() > 1
									&& res.EthernetConfig.StaticIpConfig.DNSServers.get(1) != null){

								mTvDns2.setText(res.EthernetConfig.StaticIpConfig.DNSServers.get(1));
							}

						}
					}
					else if (res.EthernetConfig.IpAssignment == 1){
						mSbEthernet.setChecked(true);
						if (res.EthernetConfig.DhcpInfo != null){
							mTvIP.setText(res.EthernetConfig.DhcpInfo.IpAddress);
							mTvGateway.setText(res.EthernetConfig.DhcpInfo.Gateway);
							int len = res.EthernetConfig.DhcpInfo.PrefixLength;
							String mask = getSubnetMask(len);
							mTvSubnetMask.setText(mask);

							if (res.EthernetConfig.DhcpInfo.DNSServers.size() > 0
									&& res.EthernetConfig.DhcpInfo.DNSServers.get(0) != null){

								mTvDns1.setText(res.EthernetConfig.DhcpInfo.DNSServers.get(0));
							}

							if (res.EthernetConfig.DhcpInfo.DNSServers.size() > 1
									&& res.EthernetConfig.DhcpInfo.DNSServers.get(1) != null){

								mTvDns2.setText(res.EthernetConfig.DhcpInfo.DNSServers.get(1));
							}
						}
					}

					// After either branch, the row state follows the switch, and the switch is
					// saved under "enableDhcp" for the next opening.
					setDHCPEnable(mSbEthernet.isChecked());
					Common.s_SettingPreferences.SetSwitchState("enableDhcp", mSbEthernet.isChecked());
				}//Ethernet

				// 主机连接模式
				if (res.WorkingMode == 0){
					mnWorkingMode = 0;
					mLlWifiContent.setVisibility(View.VISIBLE);
				}

				// VALUE_YES turns the switch on unconditionally and replaces the list. VALUE_ERROR
				// turns it off only when the user has not just enabled Wi-Fi, but replaces the
				// list either way. Any other value leaves both alone.
				if (res.GetResponseWifiList == OptionModuleDefines.VALUE_YES){
					mSbWifi.setChecked(true);
					Common.s_SettingPreferences.SetSwitchState("enableWifi", mSbWifi.isChecked());
					mApList = res.WifiList;
					mApAdapter.notifyDataSetChanged();
				}else if (res.GetResponseWifiList == OptionModuleDefines.VALUE_ERROR){
					if (isUserSbWifiChecked == 0)
					{
						mSbWifi.setChecked(false);
						Common.s_SettingPreferences.SetSwitchState("enableWifi", mSbWifi.isChecked());
					}
					mApList = res.WifiList;
					mApAdapter.notifyDataSetChanged();
				}
			}//run
		});//runOnUiThread(new Runnable()
	}//slotNetworkGetResponse(final tagOptionNetworkGetResponse res)

	// 设置网络返回
	public void slotNetworkSetResponse(final tagOptionNetworkSetResponse res) {
	}

	private String getSubnetMask(int len){
		String mask = "0.0.0.0";

		if (len<=0)
		{
			mask = "0.0.0.0";
		}else if(len >= 32)
		{
			mask = "255.255.255.255";
		}else{
			int tmp = 0;
			for(int i = 0; i < 32 && i < len; i++)
			{
				tmp += 1 << (i / 8 * 8 + 7 - i % 8);
			}
			mask = intToIp(tmp);
		}
		return mask;
	}


	/**
	 * Orders ScanResults by descending signal level: for levels -40 and -70, compare returns -70 -
	 * (-40) = -30, so -40 sorts first. Any other element type throws ClassCastException at the
	 * cast.
	 */
	public class SortComparator implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs) {

			ScanResult leftResult =(ScanResult) lhs;
			ScanResult rightResult = (ScanResult)rhs;
			return rightResult.level - leftResult.level;
		}
	}

	@SuppressLint("ViewHolder")
	class APAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mApList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every color, text and visibility is set again on each call;
			// that is why the normal text color is applied before the status checks.
			if (convertView == null){
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.setting_network_ap_item, null);
			}

			TextView tvSSID = (TextView) convertView.findViewById(R.id.textView_ap_ssid);
			TextView tvConnected = (TextView) convertView.findViewById(R.id.textView_ap_connect);
			ImageView ivLock = (ImageView) convertView.findViewById(R.id.imageView_ap_lock);
			ImageView ivStretch = (ImageView) convertView.findViewById(R.id.imageView_ap_stretch);

			tagWifiConfig res = mApList.get(position);
			convertView.setTag("\"" + res.WifiSsid + "\"");
			tvSSID.setText(res.WifiSsid);
			ivLock.setImageResource(R.drawable.icon_lock);
			tvConnected.setVisibility(View.VISIBLE);

			tvSSID.setTextColor(mActivity.getResources().getColor(R.color.setting_item_normal_text_color));

			// Status 1 highlights the SSID and shows connected, 2 shows saved, 4 shows connecting,
			// and 0 or any other value hides the status text.
			if (res.WifiStatus == 1){
				tvSSID.setTextColor(mActivity.getResources().getColor(R.color.setting_item_selected_text_color));
				tvConnected.setText(R.string.connected);
			}else if (res.WifiStatus == 2){
				tvConnected.setText(R.string.saved);
			}else if (res.WifiStatus == 0){
				tvConnected.setVisibility(View.GONE);
			}else if (res.WifiStatus == 4){
				tvConnected.setText(R.string.connecting);
			}else{
				tvConnected.setVisibility(View.GONE);
				tvSSID.setTextColor(mActivity.getResources().getColor(R.color.setting_item_normal_text_color));
			}

			if (res.WifiSecurity == 0){
				ivLock.setVisibility(View.INVISIBLE);
			}else{
				ivLock.setVisibility(View.VISIBLE);
			}
			// Signal icon by absolute level: 4 gives network_wifi_2, 3 gives network_wifi_1, and
			// every other value, 2 included, gives network_wifi_0.
			if (Math.abs(res.WifiRssiLevel) == 4)
			{
				ivStretch.setImageResource(R.drawable.network_wifi_2);
			}else if (Math.abs(res.WifiRssiLevel) == 3)
			{
				ivStretch.setImageResource(R.drawable.network_wifi_1);
			}else if (Math.abs(res.WifiRssiLevel) == 2)
			{
				ivStretch.setImageResource(R.drawable.network_wifi_0);
			}else{
				ivStretch.setImageResource(R.drawable.network_wifi_0);
			}

			return convertView;
		}
	}

	/**
	 * The editor fragment is built once and reused, so mEthernetConfig is passed only on that
	 * first build; later calls just change its focus. Confirm switches DHCP off, sends the static
	 * config, locks the row state, pops back and stores the config; cancel only pops, leaving the
	 * switch as it was. The fragment is added the first time and shown after that, with each call
	 * adding a back-stack entry.
	 */
	protected void showEthernetSettingView(int focus)
	{
		if(mEthernetConfigFragment == null){
			mEthernetConfigFragment = new EthernetConfigFragment(mActivity, mEthernetConfig, new EthernetViewCallBack(){
				@Override
				public void confirm(tagStaticIpConfig ipcofig) {
					mSbEthernet.setChecked(false);
					sendEthernetDHCPEnablePacket(mSbEthernet.isChecked(), ipcofig);
					setDHCPEnable(mSbEthernet.isChecked());
					getFragmentManager().popBackStack();

					mEthernetConfig = ipcofig;
				}
				@Override
				public void cancle() {
					getFragmentManager().popBackStack();
				}});
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
				R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
		mEthernetConfigFragment.setFocus(focus);
		if(mEthernetConfigFragment.isAdded()){
			LogUtils.d("show");
			ft.show(mEthernetConfigFragment);
		}else{
			LogUtils.d("add");
			ft.add(R.id.layoutCenterFrame, mEthernetConfigFragment, "showEthernetSettingView");
		}
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Reuses the connected-network layout with a close-WLAN prompt; confirm runs only while the
	 * switch is checked, so it sends Wi-Fi off and unchecks the switch. isUserSbWifiChecked is not
	 * armed, so a later error response agrees with the off state.
	 */
	private void showWLANCloseView(){
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_wifi_connected, null);

		mPop.setContentView(view);
		Common.showWindow(mPop, mView, mActivity.getWindow());

		TextView tvNetworkName = (TextView) view.findViewById(R.id.textView_network_name);
		TextView tvCancelSave = (TextView) view.findViewById(R.id.textView_cancle);
		TextView tvDone = (TextView) view.findViewById(R.id.textView_confirm);

		tvNetworkName.setText(R.string.confirm_close_wlan);

		tvCancelSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		tvDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				sendWifiEnablePacket(!mSbWifi.isChecked());
				mSbWifi.setChecked(!mSbWifi.isChecked());
				mPop.dismiss();
			}
		});
	}

	/**
	 * The cancel_saved button forgets the network by its WifiNetworkId; done only closes the
	 * dialog.
	 */
	private void showConnectedNetworkOperationView(final tagWifiConfig result){
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_wifi_connected, null);

		mPop.setContentView(view);
		Common.showWindow(mPop, mView, mActivity.getWindow());

		TextView tvNetworkName = (TextView) view.findViewById(R.id.textView_network_name);
		TextView tvCancelSave = (TextView) view.findViewById(R.id.textView_cancle);
		TextView tvDone = (TextView) view.findViewById(R.id.textView_confirm);

		tvNetworkName.setText(result.WifiSsid);
		tvCancelSave.setText(R.string.cancel_saved);
		tvDone.setText(R.string.done);

		tvCancelSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				forgetWifi(result);
				mPop.dismiss();
			}
		});

		tvDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
	}

	/**
	 * Connect passes an empty password, but connectNetwork writes the password only for status 0,
	 * so a saved entry (status 2) is sent with its password field untouched.
	 */
	private void showSavedNetworkOperationView(final tagWifiConfig result)
	{
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_wifi_connect, null);

		mPop.setContentView(view);
		Common.showWindow(mPop, mView, mActivity.getWindow());

		TextView tvNetworkName = (TextView) view.findViewById(R.id.textView_network_name);
		TextView tvCancelSave = (TextView) view.findViewById(R.id.textView_network_cancle_save);
		TextView tvCancel = (TextView) view.findViewById(R.id.textView_network_cancle);
		TextView tvConnect = (TextView) view.findViewById(R.id.textView_network_connect);

		tvNetworkName.setText(result.WifiSsid);

		tvCancelSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				forgetWifi(result);
				mPop.dismiss();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		tvConnect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				connectNetwork(result, "");
				mPop.dismiss();
			}
		});
	}

	/**
	 * Connect stays disabled until the password has at least 8 characters: 7 keeps it grey and
	 * disabled, 8 enables it in blue.
	 */
	private void showConnectNewNetworkView(final tagWifiConfig result){
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_wifi_password, null);

		mPop.setContentView(view);
		Common.showWindow(mPop, mView, mActivity.getWindow());

		TextView tvNetworkName = (TextView) view.findViewById(R.id.textView_network_name);
		TextView tvCancel = (TextView) view.findViewById(R.id.textView_cancle);
		final TextView tvConnect = (TextView) view.findViewById(R.id.textView_confirm);
		final ImageView ivSee = (ImageView) view.findViewById(R.id.imageView_pop_see);
		final EditText etPassword = (EditText) view.findViewById(R.id.editText_pop_password);


		tvNetworkName.setText(result.WifiSsid);
		tvConnect.setText(R.string.connect);
		tvConnect.setEnabled(false);

		mbSeePassword = false;

		ivSee.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(mbSeePassword){
					etPassword.setTransformationMethod(PasswordTransformationMethod   
							.getInstance());
					ivSee.setImageResource(R.drawable.see_false);
				}else{
					etPassword.setTransformationMethod(HideReturnsTransformationMethod   
							.getInstance());
					ivSee.setImageResource(R.drawable.see_true);
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				etPassword.setSelection(etPassword.getText().length()); 
				mbSeePassword = !mbSeePassword;

			}
		});

		etPassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etPassword.getText().toString().length() >= 8){
					tvConnect.setEnabled(true);
					tvConnect.setTextColor(getResources().getColor(R.color.pop_button_blue_text_color));
				}else{
					tvConnect.setEnabled(false);
					tvConnect.setTextColor(getResources().getColor(R.color.pop_button_grey_text_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		tvCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		tvConnect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				connectNetwork(result, etPassword.getText().toString());
				mPop.dismiss();
			}
		});
	}

	/**
	 * Prints the lowest byte first, matching getSubnetMask's layout: 0x00F0FFFF prints as
	 * 255.255.240.0. The & 0xFF removes sign bits that >> copies in when bit 31 is set, as it is
	 * for prefixes of 25 to 31.
	 */
	private String intToIp(int i) {
		return ( i & 0xFF) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				((i >> 24 ) & 0xFF);
	}

	/**
	 * The password is written into the list item itself, which is then sent as ConnectWifiConfig;
	 * nothing is sent when mRefService is null.
	 */
	private void connectNetwork(tagWifiConfig res, String passWord){
		tagOptionNetworkSet set = new tagOptionNetworkSet();
		set.SetConnectWifiConfig = OptionModuleDefines.VALUE_YES;
		set.ConnectWifiConfig = res;
		if (res.WifiStatus == 0){
			res.WifiPassword = passWord;
		}

		if(mRefService!= null)mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetNetwork(set);
	}

	/**
	 * IpAssignment is 1 for DHCP and 0 for static; the config is attached in both cases, and the
	 * DHCP caller passes an empty tagStaticIpConfig.
	 */
	protected void sendEthernetDHCPEnablePacket(boolean isAuto, tagStaticIpConfig ipcofig){
		tagOptionNetworkSet set = new tagOptionNetworkSet();
		set.SetEthernetConfig = OptionModuleDefines.VALUE_YES;
		set.EthernetConfig = new tagIpConfig();
		if (isAuto){
			set.EthernetConfig.IpAssignment = 1;
			set.EthernetConfig.StaticIpConfig = ipcofig;
		}else{
			set.EthernetConfig.IpAssignment = 0;
			set.EthernetConfig.StaticIpConfig = ipcofig;
		}
		if(mRefService!= null)mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetNetwork(set);
	}

	/**
	 * Only the on/off field is flagged in the set request; on maps to VALUE_YES and off to
	 * VALUE_NO.
	 */
	private void sendWifiEnablePacket(boolean isOn){
		tagOptionNetworkSet set = new tagOptionNetworkSet();
		set.SetWifiOnOff = OptionModuleDefines.VALUE_YES;
		if (isOn){
			set.WifiOnOff = OptionModuleDefines.VALUE_YES;
		}else{
			set.WifiOnOff = OptionModuleDefines.VALUE_NO;
		}
		if(mRefService!= null)mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetNetwork(set);
	}

	/**
	 * The network is identified only by WifiNetworkId; no other field of the entry is sent.
	 */
	private void forgetWifi(tagWifiConfig res){

		tagOptionNetworkSet set = new tagOptionNetworkSet();
		set.SetDeleteWifiConfig = OptionModuleDefines.VALUE_YES;
		set.DeleteWifiConfigNetworkId = res.WifiNetworkId;

		if(mRefService!= null)mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetNetwork(set);
	}

	/**
	 * Used both as the timer's first delay and as its period, in milliseconds.
	 */
	private static final int NETWORK_UPDATE_PERIOD = 5 * 1000;

	private Timer mUpdateTimer;
}
