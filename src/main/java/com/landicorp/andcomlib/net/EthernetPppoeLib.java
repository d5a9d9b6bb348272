/*
 * Drives wired Ethernet and PPPoE links through the platform EthernetManager and PppoeManager
 * services, which each method looks up again from the stored Context on every call rather than
 * caching. Link status comes from ConnectivityManager's NetworkInfo for the Ethernet and PPPoE
 * network types, while the enable switches read the managers' own integer state codes. The enable
 * switches and the wait methods block the calling thread, polling every 100 ms for up to
 * TIMEOUT_MS. The connect methods write settings and turn the link on without waiting; callers
 * then use waitEthernetState or waitPppoeState to learn when the link is up.
 */
package com.landicorp.andcomlib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.PppoeManager;
import android.os.Build;

/**
 * Wraps the platform EthernetManager and PppoeManager.
 * eth state:
 * 0 UNKNOWN
 * 1 DISABLED
 * 2 DISABLING
 * 3 ENABLED
 * 4 INITIALIZING
 */
public class EthernetPppoeLib {
	private static final String VERSION = "1.1.2.20140414";
	public static String getVersion() { return VERSION; }
	private static final String TAG = "landi_tag_andcomlib_EthernetLib";
	/**
	 * Two minutes; the upper bound of every polling loop in both wait methods and both enable
	 * switches.
	 */
	private static final int TIMEOUT_MS = 120 * 1000;
	
	/**
	 * Network type passed to ConnectivityManager.getNetworkInfo when the Ethernet link state is
	 * read.
	 */
	private static final int ETHERNET_NET_TYPE = 9;
	// 10 on GINGERBREAD_MR1, 15 on any other API level
	private static final int PPPOE_NET_TYPE =
			(Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1 ?
					15 : ETHERNET_NET_TYPE + 1);
	
	// eth state
	public static final int ETH_STATE_0 = 0;
	public static final int ETH_STATE_1 = 1;
	public static final int ETH_STATE_2 = 2;
	public static final int ETH_STATE_3 = 3;
	public static final int ETH_STATE_4 = 4;
	
	
	/**
	 * Used for every system-service lookup and for the content resolver that settings writes go
	 * to, so it must stay usable for this object's lifetime.
	 */
	Context context;
	
	public EthernetPppoeLib(Context context) {
		this.context = context;
	}
	private void sleepMillis(long ms) {
		// An interrupt ends only the current sleep: the exception is printed and the caller's
		// polling loop goes on to its next round.
		try { Thread.sleep(ms); } catch (InterruptedException e) { e.printStackTrace(); }
	}
	
	private EthernetManager getEthernetManager() {
		return ((EthernetManager) context.getSystemService("ethernet"));
	}
	private PppoeManager getPppoeManager() {
		return ((PppoeManager) context.getSystemService("pppoe"));
	}
	
	/* func: getEthernetHwaddr.
	 * param: ifaceName, ifaceName.
	 * return: Ethernet Hwaddr.
	 */
	public String getHwAddress(String ifaceName)
	{
		return getEthernetManager().getEthernetHwaddr(ifaceName);
	}
	/* func: waitEthernetState.
	 * param: 
	 * 	st	eth state,see at NetworkInfo.State
	 */
	public boolean waitEthernetState(NetworkInfo.State st) {
		// The state is checked before the first sleep, so a link already in st returns true at
		// once; otherwise it is re-read every 100 ms and the method gives up with false once more
		// than TIMEOUT_MS has passed, after roughly 1,200 rounds.
		for (long st0 = System.currentTimeMillis()
				; System.currentTimeMillis() - st0 <= TIMEOUT_MS; sleepMillis(100)) {
			if( getEthConnectState()==st )
				return true;
		}
		return false;
	}
	
	//pppoe
	public boolean pppoeConnect2(String userName, String password)
	{
		PppoeManager pppMgr = getPppoeManager();
		// The account is stored first and PPPoE is switched on only if that succeeded; a false
		// from either call is returned. The method does not wait for the link to come up.
		boolean ret = pppMgr.setPppoeAccount(userName, password);
		if (ret) {
			ret = pppMgr.setPppoeEnabled(true);
		}
		String log = "pppoeConnect(): " + ret;
		return ret;
	}
	
	
	public boolean ethStaticIpConnect2(String ipaddr, String netmask,
			String gateway, String dns1, String dns2)
	{
		EthernetManager ethMgr = getEthernetManager();
		
		// config network first
		int modeType = 1; // 1:static.0:dhcp
		// Writes mode 1 and the five address strings as system settings, which needs permission to
		// write settings; the return value comes only from the enable call below, not from these
		// writes.
		android.provider.Settings.System.putInt(
				context.getContentResolver(), "ethernet_use_static_ip", modeType);
		android.provider.Settings.System.putString(
				context.getContentResolver(), "ethernet_static_ip", ipaddr);
		android.provider.Settings.System.putString(
				context.getContentResolver(), "ethernet_static_netmask", netmask);
		android.provider.Settings.System.putString(
				context.getContentResolver(), "ethernet_static_gateway", gateway);
		android.provider.Settings.System.putString(
				context.getContentResolver(), "ethernet_static_dns1", dns1);
		android.provider.Settings.System.putString(
				context.getContentResolver(), "ethernet_static_dns2", dns2);
		
		// Calls the manager directly, so unlike setEthernetEnabled it calls the manager even when
		// Ethernet is already on and returns without waiting for state 3.
		boolean ret = ethMgr.setEthernetEnabled(true);
		String log = "ethStaticIpConnect(): " + ret;
		return ret;
	}
	
	public boolean setEthernetEnabled(boolean enabled) {
		EthernetManager ethMgr = getEthernetManager();
		
		// switch only when the current state differs.
		boolean ret = (ethMgr.isEthernetEnabled()==!enabled)?
				ethMgr.setEthernetEnabled(enabled) : true;
		// wait eth enabled state valid.
		long st = System.currentTimeMillis();
		// Ends on a failed switch, on reaching 3 (enabled) or 1 (disabled) as requested, or after
		// TIMEOUT_MS. The return value is only the switch result, so a switch that succeeded but
		// never reached the target state still yields true after two minutes. Example:
		// enabled=true with Ethernet already on skips the switch, ret is true, and the loop exits
		// on the first read of 3.
		do {
			if( !ret || System.currentTimeMillis()-st>=TIMEOUT_MS )
				break;
			int state = ethMgr.getEthernetState();
			
			// getEthernetState: 3 enabled, 1 disabled
			if( (enabled)?
					state==3 :
					state==1 )
				break;
			sleepMillis(100);
		} while(true);
		
		String log = "set eth "+((enabled)?"Enable:":"Disable:")+ret;
		return ret;
	}
	
	public boolean isEthernetEnabled2() {
		return getEthernetManager().isEthernetEnabled();
	}
	
	
	public boolean waitPppoeState(NetworkInfo.State st) {
		for (long st0 = System.currentTimeMillis()
				; System.currentTimeMillis() - st0 <= TIMEOUT_MS; sleepMillis(100)) {
			if( getPppoeConnectState()==st )
				return true;
		}
		return false;
	}
	
	public boolean pppoeSetup(String userName, String password
			, String mtu, String mru, String header) {
		// Passes all five strings straight to the manager and returns its result; nothing is
		// checked here.
		return getPppoeManager().setupPppoe(userName, password, mtu, mru, header);
	}
	
	public boolean setPppoeEnabled(boolean enabled) {
		PppoeManager pppMgr = getPppoeManager();
		boolean ret = (pppMgr.isPppoeEnabled()==!enabled)?
				pppMgr.setPppoeEnabled(enabled) : true;
		long st = System.currentTimeMillis();
		// Same loop as in setEthernetEnabled, applied to getPppoeState; here too a timeout returns
		// true when the switch call succeeded.
		do {
			if( !ret || System.currentTimeMillis()-st>=TIMEOUT_MS )
				break;
			// getPppoeState: 3 enabled, 1 disabled
			int state = pppMgr.getPppoeState();
			if( (enabled)?
					state==3 :
					state==1)
				break;
			sleepMillis(100);
		} while(true);
		
		String log = "set pppoe "+((enabled)?"Enable:":"Disable:")+ret;
		return ret;
	}
	
	public int getEthernetState2() {
		int state = getEthernetManager().getEthernetState();
		String log = "getEthernetState = "+state;
		return state;
	}
	public boolean isPppoeEnabled2() {
		return getPppoeManager().isPppoeEnabled();
	}
	
	public NetworkInfo.State getEthConnectState() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Re-read on every call; if the platform has no network of this type, info is null and the
		// next line throws NullPointerException.
		NetworkInfo info = connMgr.getNetworkInfo(ETHERNET_NET_TYPE);
		NetworkInfo.State ret = info.getState();
		String log = "getEthConnectState:"+ret+" ; ordinal:"+ret.ordinal();
		return ret;
	}
	
	public boolean ethDhcpConnect2() {
		EthernetManager ethMgr = getEthernetManager();
		
		// config network first
		int modeType = 0; // 1:static.0:dhcp
		// Only the mode flag is written; the static address settings stored by ethStaticIpConnect2
		// are left as they were.
		android.provider.Settings.System.putInt(context.getContentResolver(), "ethernet_use_static_ip", modeType);
		
		boolean ret = ethMgr.setEthernetEnabled(true);
		String log = "ethDhcpConnect(): " + ret;
		return ret;
	}
	
	public boolean disconnectEthernet() {
		EthernetManager ethMgr = getEthernetManager();
		boolean ret;
		// disconnect is attempted only when the link reports CONNECTED; any other state,
		// CONNECTING included, returns true without calling the manager.
		if( getEthConnectState()==NetworkInfo.State.CONNECTED ) {
			ret = ethMgr.disconnect();
		} else
			ret = true;
		String log = "disconnectEth = "+ret;
		return ret;
	}
	
	public NetworkInfo.State getPppoeConnectState() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// PPPOE_NET_TYPE depends on the API level, as the comment on its declaration explains; a null
		// NetworkInfo throws here as in getEthConnectState.
		NetworkInfo info = connMgr.getNetworkInfo(PPPOE_NET_TYPE);
		return info.getState();
	}
	
	public boolean disconnectPppoe(){
		PppoeManager pppMgr = getPppoeManager();
		boolean ret;
		// Same rule as in disconnectEthernet, applied to the PPPoE network state.
		if( getPppoeConnectState()==NetworkInfo.State.CONNECTED ) {
			ret = pppMgr.disconnect();
		} else
			ret = true;
		String log = "disconnectPppoe = "+ret;
		return ret;
	}
	
	public int getEthernetIfaceState2() {
		// These getters return the EthernetManager values unchanged, with no waiting or state
		// checks.
		return getEthernetManager().getEthernetIfaceState();
	}
	public int getEthernetCarrierState2() {
		return getEthernetManager().getEthernetCarrierState();
	}
	public String getEthernetIfaceName2() {
		return getEthernetManager().getEthernetIfaceName();
	}
	public DhcpInfo getDhcpInfo2() {
		return getEthernetManager().getDhcpInfo();
	}
	
	public boolean startPppoe2() {
		// startPppoe2 and stopPppoe2 call the manager directly, without the state polling that
		// setPppoeEnabled performs.
		return getPppoeManager().startPppoe();
	}
	public boolean stopPppoe2() {
		return getPppoeManager().stopPppoe();
	}
	public String getPppoePhyIface2() {
		return getPppoeManager().getPppoePhyIface();
	}

}
