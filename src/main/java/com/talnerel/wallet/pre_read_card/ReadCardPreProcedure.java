/*
 * Fragment that prepares a card-reading session. On activity creation it builds and attaches the
 * presenter, checks Bluetooth, location permission and GPS, and starts locating. The location
 * result triggers loading of stored devices or a Bluetooth search, and the user then picks a
 * device through dialogs. Once a device is connected or bound, onDeviceBound adds the stored
 * identifier and the location extra to the fragment arguments and calls
 * CardReadManager.startReadCard with the payment callback. setPaymentCallback must be called
 * before onActivityCreated, which throws otherwise.
 */
package com.talnerel.wallet.pre_read_card;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.fragment.BaseWithPermissionFragment;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.CardReadManager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.VibrateUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class ReadCardPreProcedure extends BaseWithPermissionFragment implements ReadCardPreView {

    private ReadCardPreLogic logic;

    /**
     * Set from outside through setPaymentCallback and passed unchanged to startReadCard.
     */
    private CardReadListener paymentCallback;
    /**
     * Last list shown to the user. Cancelling the confirm dialog reopens it.
     */
    private ArrayList<DevInfo> devices;
    private Pos pos;
    private boolean firstLaunch = true;

    /**
     * Location data sent with the card-read request. It is rebuilt on every location result, and
     * filled with empty strings when location failure is ignored.
     */
    private MyExtra extra;

    /**
     * 判断蓝牙功能是否开启
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isEnabled();
    }


    /**
     * 选中设备后直接连接
     */
    private void connectDevice(DevInfo device) {
        logic.connectDevice(device);
    }

    /**
     * 选中设备后初始化设备
     */
    private void initDevice(DevInfo device) {
        logic.initDevice(device);
    }

    /**
     * 开始定位
     */
    private void startLogic() {
        logic.startLocation();
    }

    /**
     * 该方法为外部提供调用
     *
     * @param bundle bundle对象，如果为空，内部会自动创建
     * @param amount 金额
     * @return 内置的刷卡界面的Fragment
     */
    public static ReadCardPreProcedure newInstance(Bundle bundle, String amount) {
        ReadCardPreProcedure fragment = new ReadCardPreProcedure();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("amount", amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 连接设备的提示信息对话框
     */
    private void showConnectConfirm(final DevInfo device, int type) {
        DialogUtil.showConfirmDialog(context, getString(R.string.title_hint), getString(R.string.sure_to_choose_tip, device.getName()), getString(R.string.btn_confirm), getString(R.string.btn_cancel), new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                Pos dbPos = new Pos().getPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), device.getId());
                if (dbPos == null) {
                    /**
                     * 本地数据库没有该设备信息，初始化设备
                     */
                    initDevice(device);
                } else {
                    if (dbPos.getIsConnect() == 1) {
                        if (dbPos.getIsInitial() == 2) {
                            initDevice(device);
                        } else {
                            ReadCardPreProcedure.this.pos = dbPos;
                            connectDevice(device);
                        }

                    } else if (dbPos.getIsInitial() == 1) {
                        boolean noConnectAll = dbPos.setAllNotConnect(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
                        // If clearing the connect flags reports false, nothing further happens
                        // after the dialog is dismissed.
                        if (noConnectAll) {
                            dbPos.setConnectByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), device.getId(), 1);
                            ReadCardPreProcedure.this.pos = dbPos;
                            connectDevice(device);
                        }
                    } else {
                        initDevice(device);
                    }
                }
            }

            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                if (type == 1) {
                    showDeviceList(devices);
                }
                if (type == 0) {
                    showDeviceSelect(devices);
                }
            }
        });
    }

    /**
     * 显示设备列表
     */
    private void showDeviceList(ArrayList<DevInfo> devices) {
        ArrayList<String> itemsStr = new ArrayList<>();
        for (DevInfo info : devices) {
            itemsStr.add(info.getName());
        }
        DialogUtil.showAdapterDialog(context, getString(R.string.title_select_device),
                Html.fromHtml(getString(R.string.note_select_device)),
                getString(R.string.title_query_agin),
                getString(R.string.btn_cancel),
                itemsStr, devices, new DialogUtil.AdapterDialogCallback() {

                    @Override
                    public void onNegative3(DialogInterface dialog, DialogAction which) {
                        hideLoading();
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive3(DialogInterface dialog, DialogAction which) {
                        showStatus("搜索");
                        logic.searchDevices(true);
                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        showConnectConfirm((DevInfo) obj, 1);
                    }

                    @Override
                    public void onItemLongSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        VibrateUtils.vibrate(context, 300);
                        initDevice((DevInfo) obj);
                    }
                });
    }

    @Override
    public void showError(String msg) {
        MessageUtils.showToast(context, msg);
        hideLoading();
    }


    @Override
    public void onDeviceBound(DevInfo device) {
        hideLoading();
        pos = new Pos().getChkItem(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        Bundle bundle = getArguments();
        bundle.putString("identifier", pos.getIdentifier());
        bundle.putSerializable("myExtra", extra);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        CardReadManager.getInstance().startReadCard(context, intent, paymentCallback);
    }

    @Override
    public void showDeviceSelect(ArrayList<DevInfo> devices) {
        this.devices = devices;
        ArrayList<String> itemsStr = new ArrayList<>();
        for (DevInfo info : devices) {
            itemsStr.add(info.getName());
        }
        DialogUtil.showAdapterDialog(context, getString(R.string.title_select_device),
                Html.fromHtml(getString(R.string.note_select_device)),
                "",
                getString(R.string.btn_cancel),
                itemsStr, devices, new DialogUtil.AdapterDialogCallback() {

                    @Override
                    public void onNegative3(DialogInterface dialog, DialogAction which) {
                        hideLoading();
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive3(DialogInterface dialog, DialogAction which) {

                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        showConnectConfirm((DevInfo) obj, 0);
                    }

                    @Override
                    public void onItemLongSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        VibrateUtils.vibrate(context, 300);
                        initDevice((DevInfo) obj);
                    }
                });
    }

    @Override
    public void showNoDevice() {
        hideLoading();
        DialogUtil.showSimpleDialog(context, getString(R.string.title_hint), getString(R.string.no_support_device), getString(R.string.btn_confirm), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void showStatus(String str) {
        // Uses the activity as context, and getActivity returns null once the fragment is
        // detached.
        LoadingUtils.showLoading(getContext2(), str, 0, 60);
    }

    @Override
    public void onSearchNeeded() {
        // Always searches with autoConnect true, so a BLE search follows the classic one when the
        // phone supports it.
        logic.searchDevices(true);
    }

    @Override
    public void onLocationFailed() {
        hideLoading();
        // While firstLaunch is true, the user must retry or give up, and giving up finishes the
        // activity. Otherwise the flow continues with empty location fields.
        if (firstLaunch) {
            DialogUtil.showConfirmDialog(context, getString(R.string.title_hint), getString(R.string.error_need_location), getString(R.string.btn_retry), getString(R.string.btn_give_up), new DialogUtil.ConfirmDialogCallback() {
                @Override
                public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                    dialog.dismiss();
                    getActivity().finish();
                }

                @Override
                public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                    dialog.dismiss();
                    logic.startLocation();
                }
            });
        } else {
            extra = new MyExtra();
            extra.setLatitude("");
            extra.setLongitude("");
            extra.setCityCode("");
            logic.loadBoundDevices();
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPers) {
        // 301 is the request code used for the location permissions in onActivityCreated.
        if (requestCode == 301) {
            MessageUtils.showToast(context, getString(R.string.error_app_not_function_for_no_loc_permission));
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantedPers) {
        final String manufacturer = Build.BRAND;
        switch (requestCode) {
            case 301: {
                // The brand check is case-sensitive and uses contains. Matching brands go through
                // WalletUtils.checkLocationPermission before location starts.
                if (manufacturer.contains("Xiaomi") || manufacturer.contains("Meizu")) {
                    WalletUtils.checkLocationPermission(context, manufacturer, () -> startLogic());
                } else { // 直接开启定位
                    logic.startLocation();
                }
                break;
            }
        }
    }

    public void setPaymentCallback(CardReadListener paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    public Context getContext2() {
        return getActivity();
    }

    public void setLogic(ReadCardPreLogic logic) {
        this.logic = logic;
    }

    @Override
    public void showInitError(String errorMsg) {
        hideLoading();
        DialogUtil.showSimpleDialog(context, getString(R.string.init_failed), errorMsg, getString(R.string.btn_confirm), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters. attachView and start set the view, data source and context, and the
        // location callback is bound before any startLocation call. With Bluetooth off, only a
        // toast is shown and the flow stops. With GPS needing to be opened, location is not
        // started here.
        super.onActivityCreated(savedInstanceState);
        if (paymentCallback == null)
            throw new RuntimeException("paymentCallback is null,maybe setPaymentCallBack is not uesd");
        setLogic(new ReadCardPrePresenter());
        logic.attachView(this);
        logic.start();
        logic.bindLocationCallback();
        boolean isBtOn = isBluetoothEnabled();
        if (!isBtOn) {
            MessageUtils.showToast(context, context.getString(R.string.need_open_bluetooth));
            return;
        }
        boolean canStartLoc = AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (canStartLoc) {
            boolean needOpenGPS = LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(getContext());
            if (needOpenGPS) {
                LocationHelper.openGps(getActivity());
            } else {
                logic.startLocation();
            }
        } else {
            requestPermission(301, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onDevicesFound(ArrayList<DevInfo> deviceList) {
        this.devices = deviceList;
        // A null list comes from searchAndShowDevices when nothing was found.
        if (devices == null || devices.size() == 0) {
            MessageUtils.showToast(context, getString(R.string.error_not_search_pos));
        } else {
            showDeviceList(deviceList);
        }
    }

    @Override
    public void onLocationReceived(String lat, String lon, String adCode) {
        LogUtils.debug(BaseWithPermissionFragment.TAG, "位置信息：" +
                "[经度：" + lon + "]" +
                "[纬度：" + lat + "]" +
                "[城市编码：" + adCode + "]");
        extra = new MyExtra();
        extra.setLatitude(lat);
        extra.setLongitude(lon);
        extra.setCityCode(adCode);
        logic.loadBoundDevices();
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }
}
