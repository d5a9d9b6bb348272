package com.talnerel.wallet.main.service;

import android.content.Context;
import android.content.Intent;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.main.home.HomeContract;

/**
 * One service page (loans, credit cards, bank cards): the server's products of that type and the
 * page's ad carousel, rendered from the bundled template.
 */
public class CommonHtmlActivity extends BaseHtmlActivity {

    private static final String EXTRA_TYPE = "service:type";

    private ServiceType serviceType;

    public static void start(Context context, ServiceType type) {
        Intent intent = new Intent(context, CommonHtmlActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void setupWebContent() {
        serviceType = (ServiceType) getIntent().getSerializableExtra(EXTRA_TYPE);
        if (serviceType == null) {
            serviceType = ServiceType.LOAN;
        }
        setTitleText(titleOf(serviceType));
        setPresenter(new ServicePresenter2(this));
        loadServices();
    }

    static String titleOf(ServiceType type) {
        switch (type) {
            case CARD:
                return "我要办卡";
            case BANK:
                return "银行卡";
            default:
                return "我要贷款";
        }
    }

    /**
     * The carousel of each page comes from its own ad slot.
     */
    static String adTypeOf(ServiceType type) {
        switch (type) {
            case CARD:
                return HomeContract.AdType.CardViewPagerAD.getValue();
            case LOAN:
                return HomeContract.AdType.LoanViewPagerAD.getValue();
            default:
                return HomeContract.AdType.ServiceViewPagerAD.getValue();
        }
    }

    private void loadServices() {
        Context context = getHostContext();
        ServiceParam serviceParam = new ServiceParam();
        serviceParam.setUsername(UserInfoUtils.getUserId(context));
        serviceParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        serviceParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        serviceParam.setApp_type("02");
        serviceParam.setIs_home_page("02");
        serviceParam.setCityCode(UserInfoUtils.getCityCode(context));

        AdParam adParam = new AdParam(adTypeOf(serviceType));
        adParam.setUsername(UserInfoUtils.getUserId(context));
        adParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        adParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        adParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context) == null ? "" : UserInfoUtils.getPlatFormCode(context));
        adParam.setCityCode(UserInfoUtils.getCityCode(context));

        presenter.loadServiceData(serviceType, serviceParam, adParam);
    }

    /**
     * The presenter hands the rendered page over under this name.
     */
    @Override
    public void showErrorMessage(String html) {
        renderHtml(html);
    }

    @Override
    public void onRefresh() {
        loadServices();
    }
}
