/*
 * Checks whether a Newland ME30 terminal can be reached. check stores the context, device and
 * callback, then on a background thread gets a DeviceController from OApplication and connects. It
 * reports true or false through checkInterface. A nested listener, passed in when the controller
 * is obtained, reports a failed connection-close event as another false result, so checkInterface
 * can get false after an earlier true.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.Utils;

public class ToCheckNewlandService {
	private static final String TAG = "PosDevice.toCheck";
	private Context context;
	private DevInfo chooseDevice;
	private CheckInterface checkInterface;
	private DeviceController controller;
	private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;
	public String identifier;
	
	public void check(Context context,DevInfo chooseDevice,CheckInterface checkInterface){
		this.context=context;
		this.chooseDevice=chooseDevice;
		this.checkInterface=checkInterface;
		// The listener is created before the thread starts, so it exists when it is handed to
		// getNewLandInstance.
		deviceEventListener=new MyDeviceEventListener();
		new Thread(){
			@Override
			public void run() {
				try {
					controller = OApplication.getNewLandInstance(context, NLDeviceType.ME30, chooseDevice.getId(), deviceEventListener);
					controller.connect();
					Utils.isLogInfo(TAG, "连接设备成功", false);
                    // Success means connect returned without throwing. Any exception from getting
                    // or connecting the controller reports false with an empty message. Both
                    // results are delivered on the worker thread.
                    checkInterface.check(true, "");
				} catch (Exception e) {
					Utils.isLogInfo(TAG, "连接设备失败", false);
                    checkInterface.check(false, "");
                }
			}
		}.start();
	}
	
	class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {

        @Override
        public void onEvent(ConnectionCloseEvent event, Handler handler) {
            // A close that succeeded is only logged. Only a failed close notifies checkInterface,
            // using the open-fail text plus the "(0x1)" suffix.
            if (event.isSuccess()) {
                Utils.isLogError(TAG, "设备被客户主动断开", false);
            }
            if (event.isFailed()) {
                checkInterface.check(false,context.getString(R.string.open_fail_check) + "(0x1)");
                Utils.isLogError(TAG, "设备链接异常断开：" + event.getException().getMessage(), false);
            }

        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    }
}
