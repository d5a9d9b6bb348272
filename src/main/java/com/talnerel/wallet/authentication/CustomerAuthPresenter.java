/*
 * Drives the customer authentication screen: it loads the customer's verification status over HTTP
 * and the card quotas through QuotaRepository, then pushes texts, enabled flags and quota figures
 * into the attached AuthView. attachView must run before start(), which fires the status request
 * and, when a view is present, builds the repository and runs the quota request on ThreadManager's
 * executor. The status callback hands its result to a Handler as message 300. handleMessage stores
 * that result, applies the per-level UI and shows a quota title whose first character is red. The
 * stored status, level and quota are later passed as extras by the start* navigation methods.
 */
package com.talnerel.wallet.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BaseView;
import com.talnerel.base.DataCallback;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;
import com.talnerel.wallet.customerInfo.BaseCustomerInfoActivity;
import com.talnerel.wallet.module.auth.AuthUploadRefusePicActivity;
import com.talnerel.wallet.quota.QuotaRepository;
import com.talnerel.wallet.util.WalletUtils;

public class CustomerAuthPresenter implements AuthPresenter {
    /**
     * Set only by attachView. Most callbacks check it for null before use, but the start* methods
     * dereference it directly, so they need an attached view.
     */
    private AuthView view;
    /**
     * Created in start() only when a view is attached, since it needs the view's Context;
     * loadQuota relies on start() having set it.
     */
    private QuotaRepository quotaRepository;

    /**
     * Copied from the status in applyCustomerStatus and forwarded by startCustomerInfo; it stays
     * null until the first status message is handled.
     */
    String customerTypeLevel;
    /**
     * Holds the latest status from message 300 and is null before that, which is why
     * startAuthUploadRefusePic adds it as an extra only when present.
     */
    private CustomerStatusBean customerStatus;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 300: customer status was loaded successfully
            if (msg.what == 300) {
                customerStatus = (CustomerStatusBean) msg.obj;
                applyCustomerStatus(customerStatus);
                String customerLevel = customerStatus.getCustomerTypeLevel();
                String tip;
                // Level 44 gets the fixed default title. Any other level, including ones
                // applyCustomerStatus does not recognise, gets the templated title filled with
                // WalletUtils' label for that level.
                if ("44".equalsIgnoreCase(customerLevel)) {
                    tip = BaseApp.getAppContext().getString(R.string.tip_customer_quota_console_title_default_tip);
                } else {
                    String typeLabel = WalletUtils.merchantTypeLabel(customerLevel);
                    tip = BaseApp.getAppContext().getString(R.string.tip_customer_quota_console_title_tip, typeLabel);
                }
                SpannableString formerString = new SpannableString(tip);
                // Colours only the first character (span 0 to 1) red. This assumes the resolved
                // tip is at least one character long, since a span past the end throws
                // IndexOutOfBoundsException.
                formerString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The status has already been applied above, and applyCustomerStatus itself
                // returns early without a view; this check guards only the title.
                if (view == null) {
                    return;
                }
                view.showQuotaTitle(formerString, customerLevel);
            }
        }
    };
    /**
     * Last quota loaded by loadQuota, written in the repository callback and read by
     * startQuotaDescription. It is still null if the description screen opens before the quota
     * request succeeds.
     */
    MyQuotaBean quota;


    /**
     * Called through loadQuotaAsync, so the repository request starts on an executor thread;
     * quotaRepository must already have been set by start().
     */
    private void loadQuota() {
        quotaRepository.requestMyQuota(new DataCallback() {
            @Override
            public void onError(String msg) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.showMessage(msg);
            }

            @Override
            public void onSuccess(Object o) {
                if (view == null) {
                    return;
                }
                view.hideLoading();

                // The three tiers (base, auth, TAuth) are filled independently. A missing tier, or
                // a tier without its credit-card block, skips only that tier's three setters and
                // leaves the view's previous values. For example, a reply with only a base tier
                // updates single, card daily and customer daily for base alone.
                try {
                    quota = (MyQuotaBean) o;
                    if (quota != null) {
                        if (quota.getBaseCustomer() != null) {
                            if (quota.getBaseCustomer().getCreditCard() != null) {
                                view.setBaseSingleQuota(quota.getBaseCustomer().getCreditCard().getSingle());
                                view.setBaseCardDailyQuota(quota.getBaseCustomer().getCreditCard().getCardDaily());
                                view.setBaseCustomerDailyQuota(quota.getBaseCustomer().getCreditCard().getCusDaily());
                            }
                        }

                        if (quota.getAuthCustomer() != null) {
                            if (quota.getAuthCustomer().getCreditCard() != null) {
                                view.setAuthSingleQuota(quota.getAuthCustomer().getCreditCard().getSingle());
                                view.setAuthCardDailyQuota(quota.getAuthCustomer().getCreditCard().getCardDaily());
                                view.setAuthCustomerDailyQuota(quota.getAuthCustomer().getCreditCard().getCusDaily());
                            }
                        }

                        if (quota.getTAuthCustomer() != null) {
                            if (quota.getTAuthCustomer().getCreditCard() != null) {
                                view.setTAuthSingleQuota(quota.getTAuthCustomer().getCreditCard().getSingle());
                                view.setTAuthCardDailyQuota(quota.getTAuthCustomer().getCreditCard().getCardDaily());
                                view.setTAuthCustomerDailyQuota(quota.getTAuthCustomer().getCreditCard().getCusDaily());
                            }
                        }
                    }
                } catch (Exception e) {
                    view.showMessage(BaseApp.getAppContext().getString(R.string.quota_remind_error));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the picture status code to a label and to whether the picture row stays clickable. Code
     * 03 and any unrecognised value keep the row enabled, while 01 and 00 disable it. A null code
     * falls to the last branch, because each literal is the receiver of equalsIgnoreCase.
     */
    private void applyPicStatus(String picStatus) {
        if (view == null) {
            return;
        }
        if ("03".equalsIgnoreCase(picStatus)) {
            view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_wait_validate)));
            view.setPicStatusEnabled(true);
        } else if ("01".equalsIgnoreCase(picStatus)) {
            view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_wait_upload)));
            view.setPicStatusEnabled(false);
        } else if ("00".equalsIgnoreCase(picStatus)) {
            view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
            view.setPicStatusEnabled(false);
        } else {
            view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_validate_not_pass)));
            view.setPicStatusEnabled(true);
        }
    }

    /**
     * Starts credit card binding with the extras "noPass" and 1. It needs an attached view,
     * because view is used without a null check.
     */
    public void startBindCreditCard() {
        Intent intent = new Intent(view.getContext(), BindCreditCardActivity.class);
        intent.putExtra("flag", "noPass");
        intent.putExtra("flag_credit", 1);
        view.getContext().startActivity(intent);
    }

    public void startAuthUploadRefusePic() {
        Intent intent = new Intent(view.getContext(), AuthUploadRefusePicActivity.class);
        if (customerStatus != null) {
            intent.putExtra("customerLevelInfo", customerStatus);
        }
        view.getContext().startActivity(intent);
    }

    /**
     * Both extras may be null if no status message has been handled yet.
     */
    public void startCustomerInfo() {
        Intent intent;
        intent = new Intent(view.getContext(), BaseCustomerInfoActivity.class);
        intent.putExtra("customer:level", customerTypeLevel);
        intent.putExtra("customer:status", customerStatus);
        view.getContext().startActivity(intent);
    }

    public void startQuotaDescription() {
        Intent intent;
        intent = new Intent(view.getContext(), DescriptionActivity.class);
        intent.putExtra("customer:quota", quota);
        view.getContext().startActivity(intent);
    }

    /**
     * Each recognised level sets all three rows. 11 enables base auth, with the picture row set by
     * applyPicStatus. 22 marks base passed and leaves the picture row to its status. 33 marks base
     * and picture passed and enables only credit auth. 44 marks all three passed and disabled. Any
     * other level leaves the view as it was.
     */
    public void applyCustomerStatus(CustomerStatusBean customerStatus) {
        if (view == null) {
            return;
        }

        // The field is overwritten before the switch so that startCustomerInfo sees the level just
        // applied. A null level makes the String switch throw NullPointerException.
        customerTypeLevel = customerStatus.getCustomerTypeLevel();
        String customerTypeStatus = customerStatus.getPicStatus();

        /*根据商户的认证阶段，进行不同UI状态的设定  */
        switch (customerTypeLevel) {
            case "11":

                view.setBaseAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_validate_not_pass)));
                view.setBaseAuthEnabled(true);

                applyPicStatus(customerTypeStatus);
                view.setCreditAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_validate_not_pass)));
                view.setCreditAuthEnabled(false);
                break;

            case "22":

                view.setCreditAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_validate_not_pass)));
                view.setCreditAuthEnabled(false);

                applyPicStatus(customerTypeStatus);

                view.setBaseAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setBaseAuthEnabled(false);
                break;

            case "33":

                view.setCreditAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_validate_not_pass)));
                view.setCreditAuthEnabled(true);

                view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setPicStatusEnabled(false);

                view.setBaseAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setBaseAuthEnabled(false);
                break;

            case "44":

                view.setBaseAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setBaseAuthEnabled(false);

                view.setPicStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setPicStatusEnabled(false);

                view.setCreditAuthStatusText(Html.fromHtml(BaseApp.getAppContext().getString(R.string.state_pass)));
                view.setCreditAuthEnabled(false);
                break;
        }

    }

    @Override
    public void destroy() {
        // Drops queued status messages so none is handled after teardown. It does not detach the
        // view or cancel the HTTP or quota requests.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void attachView(BaseView view) {
        // Casts unconditionally, so the view passed in must implement AuthView or a
        // ClassCastException follows.
        this.view = (AuthView) view;
    }

    @Override
    public void start() {
        // The status request starts even without a view. Its message still reaches the handler,
        // where applyCustomerStatus returns early and the title is skipped.
        loadCustomerStatus();

        if (view != null) {
            quotaRepository = new QuotaRepository(view.getContext());
            loadQuotaAsync();
        }
    }

    public void loadCustomerStatus() {
        CustomerLevelParam customerLevelParam=new CustomerLevelParam();
        HttpApiManager.getInstance().getCustomerStatus(customerLevelParam,
                new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(final CustomerStatusBean customerStatus) {
                        // A null status is treated like a failure and posts 400, which the handler
                        // ignores.
                        if (null == customerStatus) {
                            WalletUtils.sendEmptyMessage(handler, 400);
                        } else {
                            // The settle card flag and level are persisted through UserInfoUtils
                            // before message 300 is posted, so they are stored even if no view is
                            // attached when the message is handled.
                            UserInfoUtils.setSettleCard4ys(BaseApp.getAppContext(), customerStatus.getSettleCard4ys());
                            UserInfoUtils.setCustomerTypeLevel(BaseApp.getAppContext(), customerStatus.getCustomerTypeLevel());
                            WalletUtils.sendMessageWithObj(handler, 300, customerStatus);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs the base observer's own error handling first; 400 is
                        // posted only after it returns.
                        super.onError(e);
                        WalletUtils.sendEmptyMessage(handler, 400);
                    }
                });


    }

    public void loadQuotaAsync() {
        // Runs loadQuota on ThreadManager's executor, so the thread calling start() does not wait
        // on the repository call.
        ThreadManager.getInstance().getExecutor().submit(() -> {
            loadQuota();
        });
    }
}
