/*
 * Shows the verification state of the identity photo, the settlement account and the business
 * licence on one screen and sends each tap to the matching activity. onResume paints each row from
 * locally stored status codes. Unless both the identity-photo and business-licence codes are
 * already "00", it then asks the server for fresh statuses on a worker thread. Server results of
 * "00" or "03" are written back to local storage and posted to handler, which repaints the icons.
 * Clicks read the same stored codes: "00" and "01" only show a toast, while "02" and "03" open the
 * upload screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

/**
 * 个人资料认证入口
 */
public class PersonalDataAuthenticationPageActivity extends Activity implements View.OnClickListener {

    private TextView tv_title, tv_identity_pic_required, tv_settle_account_required;
    /**
     * Tappable rows; each one routes through onClick by its view id.
     */
    private RelativeLayout rl_personal_data_authentication, rl_identity_pic_authentication, rl_settle_account_authentication,rl_buss_lic_authentication;
    private ImageView iv_back, iv_settle_account_authentication, iv_identity_pic_authentication,iv_buss_lic_authentication;

    /**
     * Message codes posted by getAuthStatus, one per outcome it acts on for each of the two
     * checks.
     */
    public static final int AUTHENTICATION_IDENTITY_PIC_SUCC = 100;
    public static final int AUTHENTICATION_IDENTITY_PIC_REFUSE = 200;
    public static final int AUTHENTICATION_BUSSLIC_PIC_SUCC = 300;
    public static final int AUTHENTICATION_BUSSLIC_PIC_REFUSE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_data_authentication_page);
        initView();
        initListener();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Runs every time the screen comes back, for example after the identity-photo screen
        // stores "01" and finishes, so the icons always reflect the latest stored codes.
        super.onResume();
        //设置图片认证状态
        if ("00".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
            iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationed));
            tv_identity_pic_required.setVisibility(View.GONE);
        } else if ("01".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
            iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationing));
            tv_identity_pic_required.setVisibility(View.GONE);
        } else if ("02".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
            iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.not_authentication));
            tv_identity_pic_required.setVisibility(View.VISIBLE);
        } else if ("03".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
            iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.authentication_refuse));
            tv_identity_pic_required.setVisibility(View.VISIBLE);
        }

        //设置结算账户认证状态
        if ("00".equals(SaveInfoUtil.getSettleAccountStatus(this))) {
            iv_settle_account_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationed));
            tv_settle_account_required.setVisibility(View.GONE);
        } else {
            iv_settle_account_authentication.setBackground(getResources().getDrawable(R.drawable.not_authentication));
            tv_settle_account_required.setVisibility(View.VISIBLE);
        }

        //设置营业执照认证状态
        if ("00".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
            iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationed));
        } else if ("01".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
            iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationing));
        } else if ("02".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
            iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.not_authentication));
        } else if ("03".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
            iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.authentication_refuse));
        }

        // The refresh is skipped only when both checks are final "00". Example: identity "00" and
        // licence "01" still trigger a query. The settlement status is not refreshed here.
        if(!"00".equals(SaveInfoUtil.getAuthIdCardStatus(this)) || !"00".equals(SaveInfoUtil.getAuthBussLicStatus(this))){
            getAuthStatus();
        }
    }

    private void initView() {
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(PersonalDataAuthenticationPageActivity.this.getString(R.string.personal_data_qualification));
        iv_back = (ImageView) findViewById(R.id.title_left);
        rl_personal_data_authentication = (RelativeLayout) findViewById(R.id.rl_personal_data_authentication);
        rl_identity_pic_authentication = (RelativeLayout) findViewById(R.id.rl_identity_pic_authentication);
        rl_settle_account_authentication = (RelativeLayout) findViewById(R.id.rl_settle_account_authentication);
        rl_buss_lic_authentication = (RelativeLayout) findViewById(R.id.rl_buss_lic_authentication);
        tv_identity_pic_required = (TextView) findViewById(R.id.tv_identity_pic_required);
        tv_settle_account_required = (TextView) findViewById(R.id.tv_settle_account_required);
        iv_identity_pic_authentication = (ImageView) findViewById(R.id.iv_identity_pic_authentication);
        iv_settle_account_authentication = (ImageView) findViewById(R.id.iv_settle_account_authentication);
        iv_buss_lic_authentication = (ImageView) findViewById(R.id.iv_buss_lic_authentication);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        rl_personal_data_authentication.setOnClickListener(this);
        rl_identity_pic_authentication.setOnClickListener(this);
        rl_settle_account_authentication.setOnClickListener(this);
        rl_buss_lic_authentication.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes itself from ActivityStack before the framework teardown in super.onDestroy.
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The personal-data row opens its activity whatever the stored statuses are.
            case R.id.rl_personal_data_authentication:
                intent = new Intent(PersonalDataAuthenticationPageActivity.this, PersonalDataAuthenticationIdentityInfoActivity.class);
                startActivity(intent);
                break;
            // Authenticated or in-review statuses only toast, so a finished or pending check
            // cannot be resubmitted. "02" or "03" opens the upload screen, and any other value
            // makes the tap do nothing.
            case R.id.rl_identity_pic_authentication:
                if ("00".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
                    Utils.showToast(this, getString(R.string.authenticated));
                } else if ("01".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
                    Utils.showToast(this, getString(R.string.authenticateing));
                } else if ("02".equals(SaveInfoUtil.getAuthIdCardStatus(this)) || "03".equals(SaveInfoUtil.getAuthIdCardStatus(this))) {
                    intent = new Intent(PersonalDataAuthenticationPageActivity.this, PersonalDataAuthenticationIdentityPicActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_settle_account_authentication:
                // A verified account opens the info activity; every other value opens the entry
                // activity.
                if ("00".equals(SaveInfoUtil.getSettleAccountStatus(this))) {
                    intent = new Intent(this, PersonalDataAuthenticationSettleaccountInfoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(PersonalDataAuthenticationPageActivity.this, PersonalDataAuthenticationSettleaccountActivity.class);
                    startActivity(intent);
                }
                break;
            // Same gate as the identity photo, applied to the business-licence status.
            case R.id.rl_buss_lic_authentication:
                if ("00".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
                    Utils.showToast(this, getString(R.string.authenticated));
                } else if ("01".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
                    Utils.showToast(this, getString(R.string.authenticateing));
                } else if ("02".equals(SaveInfoUtil.getAuthBussLicStatus(this)) || "03".equals(SaveInfoUtil.getAuthBussLicStatus(this))) {
                    intent = new Intent(PersonalDataAuthenticationPageActivity.this, PersonalDataAuthenticationBusslicPicActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.title_left:
                finish();
                break;


        }

    }

    /**
     * 获取审核状态
     */
    private void getAuthStatus() {
        // Without network it does nothing. Only the final states "00" and "03" are stored and
        // posted; "01", "02" or other values from the server leave the local status as it was. A
        // failed response code other than a forced-quit one is ignored, and exceptions are only
        // printed.
        if (Utils.isNetworkConnected(this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getAuthenticationStatus(PersonalDataAuthenticationPageActivity.this, Utils.getBaseUrl(PersonalDataAuthenticationPageActivity.this), SaveInfoUtil.getUserId(PersonalDataAuthenticationPageActivity.this), SaveInfoUtil.getLoginKey(PersonalDataAuthenticationPageActivity.this));
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
                            String authStatus = posOpenStatusBean.getAuthIdCardStatus();
                            // Example: a server status of "03" stores "03" and posts REFUSE, so
                            // the next tap on this row reopens the upload screen.
                            if("00".equals(authStatus)){
                                SaveInfoUtil.setAuthIdCardStatus(PersonalDataAuthenticationPageActivity.this,"00");
                                UIHelper.sendMsgToHandler(handler, AUTHENTICATION_IDENTITY_PIC_SUCC);
                            }else if("03".equals(authStatus)){
                                SaveInfoUtil.setAuthIdCardStatus(PersonalDataAuthenticationPageActivity.this,"03");
                                UIHelper.sendMsgToHandler(handler, AUTHENTICATION_IDENTITY_PIC_REFUSE);
                            }
                            // The licence status is checked independently of the identity result,
                            // so one response can post two messages.
                            String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
                            if("00".equals(busslicStatus)){
                                SaveInfoUtil.setAuthBussLicStatus(PersonalDataAuthenticationPageActivity.this,"00");
                                UIHelper.sendMsgToHandler(handler, AUTHENTICATION_BUSSLIC_PIC_SUCC);
                            }else if("03".equals(busslicStatus)){
                                SaveInfoUtil.setAuthBussLicStatus(PersonalDataAuthenticationPageActivity.this,"03");
                                UIHelper.sendMsgToHandler(handler, AUTHENTICATION_BUSSLIC_PIC_REFUSE);
                            }
                        }else{
                            // Unlike the upload screen, a non-forced failure here shows no toast;
                            // the stored icons simply stay.
                            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                                Utils.showForceOfflineDialog(PersonalDataAuthenticationPageActivity.this, httpClientBean.getCode().trim());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Runs on the thread that created the activity and changes only the icons. The required hints
     * follow the stored codes on the next onResume.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTHENTICATION_IDENTITY_PIC_SUCC:
                    iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationed));
                    break;
                case AUTHENTICATION_IDENTITY_PIC_REFUSE:
                    iv_identity_pic_authentication.setBackground(getResources().getDrawable(R.drawable.authentication_refuse));
                    break;
                case AUTHENTICATION_BUSSLIC_PIC_SUCC:
                    iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.authenticationed));
                    break;
                case AUTHENTICATION_BUSSLIC_PIC_REFUSE:
                    iv_buss_lic_authentication.setBackground(getResources().getDrawable(R.drawable.authentication_refuse));
                    break;
            }
        }
    };
}
