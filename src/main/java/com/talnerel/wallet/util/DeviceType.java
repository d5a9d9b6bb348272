/*
 * Maps a Bluetooth device name to a supported terminal model by name prefix. isSuppotrDevice
 * filters scan results, swichDeviceType builds the matching PosDeviceManager implementation and
 * hands it to a DeviceTypeListener, and getDeviceType returns the matched prefix itself. All three
 * test the same sixteen prefixes, so a new model has to be added to each of them.
 */
package com.talnerel.wallet.util;

import android.content.Context;

import com.talnerel.wallet.R;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.devicemanager.manager.DongLianManager;
import com.talnerel.wallet.devicemanager.manager.GuoWeiManager;
import com.talnerel.wallet.devicemanager.manager.ItroManager;
import com.talnerel.wallet.devicemanager.manager.JHLManager;
import com.talnerel.wallet.devicemanager.manager.LianDiManager;
import com.talnerel.wallet.devicemanager.manager.MoFangManager;
import com.talnerel.wallet.devicemanager.manager.NewLandManager;
import com.talnerel.wallet.devicemanager.manager.TianYuManager;
import com.talnerel.wallet.devicemanager.manager.WellPayManager;
import com.talnerel.wallet.devicemanager.manager.ZhongCiManager;

public class DeviceType {

	/**
	 * 判断是否为支持的机型
	 */

	public static boolean isSuppotrDevice(String name){
		boolean isSupport = false;
        // Matching is by prefix, so "TY711-0042" is supported but "XTY711" is not; name must be
        // non-null or startsWith throws.
        if (name.startsWith("M18")||name.startsWith("M35")||name.startsWith("P27")||
                name.startsWith("P84")||name.startsWith("TY711")||name.startsWith("TY633")
                ||name.startsWith("ME30")||name.startsWith("SM10")||name.startsWith("SM30")
                ||name.startsWith("A80")||name.startsWith("M60-A")||name.startsWith("ZCS01")
                ||name.startsWith("MP60")||name.startsWith("M7")||name.startsWith("WM31")
				||name.startsWith("HM30")) {
			isSupport = true;
        }
        return isSupport;
    }
	
	/**
	 * 选择设备型号，并加载对应的库
	 */
	public static void swichDeviceType(Context context,
			String name,PosDeviceManager posDeviceManager,
			PosResultListener posResultListener,DeviceTypeListener deviceTypeListener){
		
        if (name.startsWith("M18")) {
        		posDeviceManager = new LianDiManager(context, posResultListener);
        }else if(name.startsWith("M35")){
        		posDeviceManager = new LianDiManager(context, posResultListener); 
        }else if(name.startsWith("P27")){
        		posDeviceManager = new DongLianManager(context, posResultListener);
        }else if(name.startsWith("P84")){
        		posDeviceManager = new DongLianManager(context, posResultListener);
		}else if(name.startsWith("WM31")){
			posDeviceManager = new DongLianManager(context, posResultListener);
        }else if(name.startsWith("ME30")){
        		posDeviceManager = new NewLandManager(context, posResultListener); 
        }else if(name.startsWith("ZCS01")){
        		posDeviceManager = new ZhongCiManager(context, posResultListener); 
        	
        }else if(name.startsWith("TY711")){
        		posDeviceManager = new TianYuManager(context, posResultListener);
        }else if(name.startsWith("TY633")){
        		posDeviceManager = new TianYuManager(context, posResultListener);
        }else if(name.startsWith("SM10")){
        		posDeviceManager = new GuoWeiManager(context, posResultListener);
        }else if(name.startsWith("SM30")){
        		posDeviceManager = new GuoWeiManager(context, posResultListener);
        }else if(name.startsWith("A80")){
        		posDeviceManager = new JHLManager(context,posResultListener);
        }else if(name.startsWith("M60-A")){
        		posDeviceManager = new JHLManager(context,posResultListener);
        }else if(name.startsWith("MP60")){
        		posDeviceManager = new MoFangManager (context, posResultListener);
        }else if(name.startsWith("M7")){
			posDeviceManager = new ItroManager (context, posResultListener);
		}else if(name.startsWith("HM30")){
			posDeviceManager = new WellPayManager (context, posResultListener);
		} else {
            // An unmatched name shows a toast, calls Utils.closebar and returns without calling
            // the listener, so the caller receives no manager at all.
            Utils.showToast(context, context.getString(R.string.no_support_device));
			Utils.closebar();
            return;
        }
		deviceTypeListener.todo(posDeviceManager);
    }
	
	public interface DeviceTypeListener {
		public void todo(PosDeviceManager posDeviceManager);
	}
	
	
	  
    /**
     * Returns the matched prefix, so "SM30-123" gives "SM30", or an empty string when nothing
     * matches. None of the prefixes is itself a prefix of another, so the order of the tests
     * changes no result.
     */
    public static String  getDeviceType(String name){
        String manufactured ="";
        if (name.startsWith("M18")) {
            manufactured = "M18";
        }else if(name.startsWith("M35")){
            manufactured = "M35";
        }else if(name.startsWith("P27")){
            manufactured = "P27";
        }else if(name.startsWith("P84")) {
            manufactured = "P84";
        }else if(name.startsWith("WM31")){
			manufactured = "WM31";
		}else if(name.startsWith("ME30")){
            manufactured = "ME30";
        }else if(name.startsWith("ZCS01")) {
            manufactured = "ZCS01";
        }else if(name.startsWith("TY711")) {
            manufactured = "TY711";
        }else if(name.startsWith("TY633")) {
            manufactured = "TY633";
        }else if(name.startsWith("SM10")){
            manufactured = "SM10";
        }else if(name.startsWith("SM30")) {
            manufactured = "SM30";
        }else if(name.startsWith("A80")) {
            manufactured = "A80";
		}else if(name.startsWith("M60-A")) {
            manufactured = "M60-A";
		}else if(name.startsWith("MP60")) {
            manufactured = "MP60";
		}else if(name.startsWith("M7")) {
            manufactured = "M7";
		}else if(name.startsWith("HM30")) {
				manufactured = "HM30";
		}
        return manufactured;
    }
}
