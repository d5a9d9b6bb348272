package com.talnerel.wallet.module_swipecard;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.honghao.HongbaoActivityInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;

import java.util.ArrayList;

/**
 * View contract for the swipe card page, exposing methods to update UI state and display device
 * and insurance information.
 */
public interface SwipeCardView {
    void setProgressVisible(boolean visible);

    void showMessage(String message);

    void setButtonEnabled(boolean enabled);

    void showCandidateDevices(ArrayList<DevInfo> devices);

    void showWarning(String message);

    void showNoBindDevice();

    void showRemark(String remark);

    void showSearchDialog();

    void showInsurance(InsuranceBean bean);

    void showDeviceList(ArrayList<DevInfo> list);

    void showSerialNumber(String serialNumber);

    void showSelectedDevice(DevInfo item);

    void showRetry();

    void showEmpty();

    void showBluetoothName(String name);

    void showError(String msg);

    void showCustomerInfo(BaseCustomerInfoBean bean);

    /**
     * Receives the Pos to display; the parameter name is kept as declared.
     */
    void showPos(Pos selectedBeanByModle);

    void showArrayMethod(CustomerArrayMethodBean bean);

    void showNoDevice();

    /**
     * The magnetic-stripe, IC and certified card limits, in that order.
     */
    void showCardLimit(String magneticLimit, String icLimit, String authLimit);

    void showInsuranceDetail(InsuranceBean bean);

    void showInsurancePolicy(InsuranceBean bean);

    void showPlaceholder();

    void showSuccess();

    /**
     * Both flags are always set together in one call.
     */
    void setSwitches(boolean hasQuota, boolean hasCoupon);

    void showRedPacketActivity(HongbaoActivityInfo hongbaoActivityInfo);

    void clearDisplay();

    /**
     * The location fix the card read carries: latitude, longitude, city code, area code, address.
     */
    void onLocationReceived(String latitude, String longitude, String cityCode, String adCode, String address);

    void showEmptyState();

    void showStep(int step);

    void showConnectFailed();

    void onReconnect();
}
