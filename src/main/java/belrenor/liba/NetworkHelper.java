/*
 * Finds the device's network interfaces and addresses. The interface lookups walk
 * NetworkInterface.getNetworkInterfaces() and match on a name prefix, "wlan" for Wi-Fi and "eth"
 * for wired. Most of them accept an interface only when getLocalIpV4IntLEByNetInterface returns
 * non-zero, that is, when it has a non-loopback IPv4 address. The address and MAC helpers take an
 * interface from those lookups and return 0 or null for a null interface.
 * getConnectedWifiMacAddress works through WifiManager instead, matching the current connection's
 * BSSID against the scan results.
 */
package belrenor.liba;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import belrenor.libj.Conv;

public final class NetworkHelper
{
	public static WifiManager getWifiManager(Context context)
	{
		return  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static NetworkInterface getNetInterfaceEth()
	{
		try
		{
			// The first match in enumeration order wins; a SocketException is printed and the
			// method falls through to return null.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface ni = en.nextElement();
				
				if (ni.getName().startsWith("eth") 
						&& NetworkHelper.getLocalIpV4IntLEByNetInterface(ni) != 0)
				{
					return ni;
				}
			}
		}
		catch(SocketException e)
		{	
			e.printStackTrace();
		}
		
		return null;		
	}

	public static NetworkInterface getNetInterfaceWifi()
	{
		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface ni = en.nextElement();
				
				if (ni.getName().startsWith("wlan") 
						&& NetworkHelper.getLocalIpV4IntLEByNetInterface(ni) != 0)
				{
					return ni;
				}
			}
		}
		catch(SocketException e)
		{	
			e.printStackTrace();
		}
		
		return null;				
	}
	
	public static NetworkInterface getNetInterface()				
	{
		// A wlan interface with an IPv4 address is preferred; otherwise the first eth interface is
		// returned.
		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface ni = en.nextElement();
				
				if (ni.getName().startsWith("wlan") 
						&& NetworkHelper.getLocalIpV4IntLEByNetInterface(ni) != 0)
				{
					return ni;
				}
			}
		}
		catch(SocketException e)
		{	
			e.printStackTrace();
		}

		try
		{
			// This second pass starts a fresh enumeration and checks only the name prefix, with no
			// address check.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface ni = en.nextElement();
				
				if (ni.getName().startsWith("eth"))
				{
					return ni;
				}
			}
		}
		catch(SocketException e)
		{	
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static int getLocalIpV4IntLEByNetInterface(NetworkInterface ni)
	{
		// 0 serves as the "no address" result: it is returned for a null interface, or when the
		// interface holds only loopback or IPv6 addresses.
		int ipIntLE = 0;
		
		if(ni != null)
		{
			for(Enumeration<InetAddress> enIp = ni.getInetAddresses(); enIp.hasMoreElements();)
			{
				InetAddress inet = enIp.nextElement();
				
				if(!inet.isLoopbackAddress() && inet instanceof Inet4Address)
                {
					Log.d("inet", inet.getHostAddress());
					// Only the first non-loopback IPv4 address counts, because the break stops the
					// scan; its dotted string is converted by Conv.ipv4StrToIntLE.
					ipIntLE = Conv.ipv4StrToIntLE(inet.getHostAddress());
					break;
                }
			}
		}
		
		return ipIntLE;
	}
	
	public static String getLocalMacAddressByNetInterface(NetworkInterface ni)
	{
		// Stays null for a null interface or when getHardwareAddress throws.
		String macStr = null;
		
		if(ni != null)
		{	
			try
			{
				macStr = Conv.macBytesToStr(ni.getHardwareAddress());
			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}
		}
		
		return macStr;
	}
	
	// (getConnectionInfo()<->getScanResults()), 精确定位连接的wifi
	public static String getConnectedWifiMacAddress(Context context)
	{
		// Stays null when WifiManager is unavailable, the scan list or the connection info is
		// null, there is no BSSID, or the connected BSSID is absent from the scan results.
		String ConnectedMacAddress = null;
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (mWifiManager != null)
		{
			List<ScanResult> wifiList;
			// 获取搜索Wifi结果
			wifiList = mWifiManager.getScanResults();
			// 获取连接配置信息
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            //遍历每个搜索结果wifi的BSSID
            if (wifiList != null && mWifiInfo != null) 
			{
                for (int i = 0; i < wifiList.size(); i++) 
				{
                    ScanResult mScanResult = wifiList.get(i);
                    // A null BSSID stops the loop on its first pass; an empty scan list never
                    // enters the loop, so null is returned in both cases.
                    if (mWifiInfo.getBSSID() == null)
                    {
                    	break;
                    }
					//当前连接BSSID = 搜索到的BSSID，获得当前连接wifi
                    else if (mWifiInfo.getBSSID().equals(mScanResult.BSSID)) 
					{
                        // There is no break, so a later equal entry overwrites this with the same
                        // value; the result is always the connected BSSID itself.
                        ConnectedMacAddress = mScanResult.BSSID;
                    }
                }
            }
		}
		return ConnectedMacAddress;
   }
}
