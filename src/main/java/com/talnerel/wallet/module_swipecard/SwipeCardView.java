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

    void dismissDialog();

    void showNoBindDevice();

    void showRemark(String remark);

    void showSearch();

    void showInsurance(InsuranceBean bean);

    void showDeviceList(ArrayList<DevInfo> list);

    void showSerialNumber(String serialNumber);

    void showSelectedDevice(DevInfo item);

    void showRetry();

    void stopSearchAnim();

    void showEmpty();

    void showBluetoothName(String name);

    void showBleAddress(String address);

    void showCustomerInfo(BaseCustomerInfoBean bean);

    /**
     * Receives the Pos to display; the parameter name is kept as declared.
     */
    void showPos(Pos selectedBeanByModle);

    void showArrayMethod(CustomerArrayMethodBean bean);

    void showNoDevice();

    void hasSize(int size);

    /**
     * Button label first, then the title and the body text.
     */
    void showOpenInfo(String studyButton, String title, String content);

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
     * Takes the same five values, in the same order, as the presenter's bindDevice.
     */
    void showBindInfo(String posSn, String posCati, String typeNo, String deviceName, String bluetooth);
}
