/*
 * Keeps the current user's and merchant's device bindings in step between local storage and the
 * server, and reports every outcome through a callback instead of a return value. checkBindState
 * looks up the device's stored SN among the bindings and decides whether the device is unbound,
 * already tagged for Android, or needs a new Bluetooth tag. queryBoundDevices chooses between
 * offering the stored devices and asking for a fresh search. saveBindPos posts a binding to the
 * server and writes it locally only after a "00" reply. It blocks on network, so the presenter
 * calls it from a background executor.
 */
package com.talnerel.wallet.pre_read_card;

import android.content.Context;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

public class BindPosDataSource implements ReadCardBinder {

    /**
     * Application context taken once in the constructor and used for every database and server
     * call.
     */
    private Context context;

    public BindPosDataSource() {
        context = BaseApp.getAppContext();
    }

    /**
     * Stops at the first entry whose Bluetooth value is missing, empty or lacks the "android:"
     * marker. An empty list leaves the loop unrun and yields true.
     */
    private boolean allHaveBluetoothAddress(List<BindPos> boundDevice) {
        boolean has = true;
        for (BindPos pos : boundDevice) {
            String bluetooth = pos.getPosBluetooth();
            if (bluetooth == null || "".equals(bluetooth) || (!"".equals(bluetooth) && !bluetooth.contains("android:"))) {
                has = false;
                break;
            }
        }
        LogUtils.debug("ReadCardPre.M", "判断绑定设备列表中是否全部已经存在蓝牙地址：" + has);
        return has;
    }

    @Override
    public void checkBindState(DevInfo device, DeviceCheckCallback deviceCheckCallback) {
        // Becomes true only when the matching binding already carries an "android:" tag, which
        // means no server call is needed.
        boolean hasDefined = false;
        // 绑定列表中没有与该设备SN匹配的记录
        boolean boundNothing = true;
        String identifier = device.getId();
        List<BindPos> boundDevice = new BindPos().queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        // Matching uses the SN from the stored Pos record found by the device id, not the id
        // itself.
        Pos pos = new Pos().getPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), identifier);
        String sn = pos.getSn();
		/*
         * 再判断本地蓝牙信息数据库是否已经存在该设备的蓝牙信息
		 */
        String bluetooth = "";
        if (boundDevice == null || boundDevice.size() == 0) {
            boundDevice = new BindPos().queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        }
        // Only the first binding with the same SN is examined, because the loop breaks after it.
        for (BindPos bind : boundDevice) {
            if (sn.equals(bind.getPosSn())) {
                boundNothing = false;
                bluetooth = bind.getPosBluetooth();
                LogUtils.debug("ReadCardPre.M", "本地蓝牙信息：" + bluetooth);
                if (bluetooth != null && !"".equals(bluetooth) && (bluetooth.contains("android:"))) {
                    hasDefined = true;
                }
                break;
            }
        }
        // Worked cases, with stored values in the "name&tag" form that saveBindPos writes. No
        // matching binding gives onNotBound. A match with an empty value gives "android:ID".
        // "POS1&iOS:AA" keeps "iOS:AA" and gives "iOS:AA++android:ID". Any other value is replaced
        // by "android:ID".
        if (!hasDefined) {
            String newBlue = "";
            if (bluetooth == null || "".equals(bluetooth)) {
                if (boundNothing) {
                    deviceCheckCallback.onNotBound(device);
                    return;
                }
                newBlue = "android:" + identifier;
            } else {
                String ios = "";
                if (!"".equals(bluetooth) && bluetooth.contains("iOS:")) {
                    // Takes the second "&"-separated segment, which is the tag part of the stored
                    // "name&tag" value.
                    ios = bluetooth.split("&")[1];
                }
                if ("".equals(ios)) {
                    newBlue = "android:" + identifier;
                } else {
                    newBlue = ios + "++" + "android:" + identifier;
                }
            }
            bluetooth = newBlue;
            // Category and device type come from the stored Pos record and are passed on, so the
            // later save keeps them.
            deviceCheckCallback.onBindRequired(sn, pos.getPosCati(), pos.getDeviceType(), device, bluetooth);
        } else {
            deviceCheckCallback.onAlreadyBound(device);
        }
    }

    @Override
    public void queryBoundDevices(DeviceSelectCallback selectCallback) {
        LogUtils.debug("ReadCardPre.M", "判断是否绑定设备列表中是否存在未写入蓝牙地址");
        List<BindPos> boundDevice = new BindPos().queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        String message = "";
        if (allHaveBluetoothAddress(boundDevice)) {
            ArrayList<DevInfo> devices = WalletUtils.buildDeviceList(boundDevice);
            if (devices != null && devices.size() >= 1) {
                LogUtils.debug("ReadCardPre.M", "已绑设备列表中不存在android蓝牙信息补全的，且存在多条，弹出设备选择框");
                selectCallback.onBoundDevices(devices);
                return;
            }
            message = "已绑设备列表中不存在设备，弹出设备搜索框";
        } else {
            message = "已绑设备列表中存在android蓝牙信息不全的，弹出搜索框";
        }
        LogUtils.debug("ReadCardPre.M", message);
        selectCallback.onSearchRequired();
    }

    @Override
    public void saveBindPos(String sn, String cati, String typeNo, String posBtName, String bluetooth, BindDeviceCallback deviceDescBindCallback) {
        try {
            String info = ServerRequests.addPosInfo(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context), sn, posBtName, bluetooth);
            HttpClientBean httpBean = WalletUtils.gsonInstance().fromJson(info, HttpClientBean.class);
            if (httpBean.getCode() != null && "00".equals(httpBean.getCode().trim())) {
                BindPos bindPos = new BindPos();
                bindPos.setUsername(UserInfoUtils.getUserId(context));
                bindPos.setMerchantCode(UserInfoUtils.getMerchantCode(context));
                bindPos.setPosSn(sn);
                bindPos.setPosCati(cati);
                bindPos.setTypeNo(typeNo);
                // Stored as "<device name>&<tag>", the layout that checkBindState later splits on
                // "&".
                bindPos.setPosBluetooth(posBtName + "&" + bluetooth);
                // The local record is written only after the server accepted the binding, so a
                // failed request leaves local data unchanged.
                bindPos.updatePos(context);
                deviceDescBindCallback.onSuccess();
            } else {
                deviceDescBindCallback.onFailure(httpBean.getMsg());
            }
        } catch (Exception e) {
            // After an exception the failure callback is called.
            e.printStackTrace();
            deviceDescBindCallback.onFailure(e.getMessage());
        }
    }
}
