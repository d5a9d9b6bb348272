/*
 * Validates and submits the form for creating or editing one bookkeeping record, and loads the
 * category list the form picks from. The chosen MccType lives in selectedMccType, which
 * setCategory, the EventBus handler and resetCategory change, and which updateAccount and
 * addAccount both require before sending. Both submit paths run the same checks in the same order,
 * turn the entered time into epoch milliseconds and send through HttpApiManager. They report back
 * to the view through loading, toast and success callbacks. start must run before category events
 * can arrive, since it registers this presenter on the default EventBus.
 */
package com.talnerel.wallet.module_accout.account_edit;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.EditAccountParam;
import com.talnerel.http.entity.account.GetMccTypeListParam;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.SaveAccountParam;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.wallet.bean.Event;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountEditPresenterImpl extends BasePresenterImpl implements AccountEditPresenter {

    /**
     * Receives every prompt, loading state and success callback; set once in the constructor.
     */
    AccountEditView view;
    /**
     * Used to read the logged-in user's keys and merchant data for each request and to build the
     * callback observers.
     */
    private Context context;
    /**
     * Last category list returned by fetchCategories; each response replaces it whole, and that
     * response may be null.
     */
    private List<MccType> mccTypes = new ArrayList<>();
    /**
     * Category the record will be saved under; null until chosen, and both submit methods refuse
     * to send while it is null.
     */
    MccType selectedMccType;

    public AccountEditPresenterImpl(Context context, AccountEditView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void updateAccount(String accountId, String amount, String spendingType, String accountAddress, String accountRemark, String inputTime) {
        // Checks run in a fixed order and stop at the first failure, so the user sees one prompt
        // at a time: amount, spending type, category, then time.
        if (TextUtils.isEmpty(amount)) {
            view.showToast("请输入金额");
            return;
        }
        if (TextUtils.isEmpty(spendingType)) {
            view.showToast("请选择消费类别");
            return;
        }
        if (selectedMccType == null) {
            view.showToast("请选择分类");
            return;
        }
        if (TextUtils.isEmpty(inputTime)) {
            view.showToast("请选择时间");
            return;
        }
        // Loading is shown only after every check passes, and both callback paths below hide it
        // again.
        view.showLoading("正在保存修改");
        EditAccountParam editAccountParam = new EditAccountParam();
        // Credentials and merchant fields are read from UserInfoUtils on every call rather than
        // cached in the presenter.
        editAccountParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        editAccountParam.setMerKey(UserInfoUtils.getMerKey(context));
        editAccountParam.setUsername(UserInfoUtils.getUserId(context));
        editAccountParam.setId(accountId);
        editAccountParam.setCustomerName(UserInfoUtils.getCustomerName(context));
        editAccountParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        editAccountParam.setCityCode(UserInfoUtils.getCityCode(context));
        editAccountParam.setRemark(accountRemark);
        editAccountParam.setAddress(accountAddress);
        editAccountParam.setAmount(amount);
        // inputTime must match this pattern to the minute; for example an hour of 09 and a minute
        // of 30 become the epoch millis of that minute in the device's default time zone, sent as
        // a decimal string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long inputMillTime = DateUtils2.parseMillis(inputTime, simpleDateFormat);
        editAccountParam.setCreateTime(String.valueOf(inputMillTime));
        // selectedMccType is non-null here because of the earlier check; its id and name are sent
        // together.
        editAccountParam.setDictId(selectedMccType.getDictId());
        editAccountParam.setDictName(selectedMccType.getDictName());
        editAccountParam.setSpendingType(spendingType);
        HttpApiManager.getInstance().editAccount(editAccountParam, new BaseCallbackObserver<String>(context) {
            @Override
            public void onNext(String result) {
                // Loading is hidden before the toast, then control passes to the view through
                // onUpdateSuccess.
                view.hideLoading();
                view.showToast("修改成功");
                view.onUpdateSuccess();
            }

            @Override
            public void onError(Throwable error) {
                // super.onError runs first for the observer's shared handling, and the error's own
                // message is then shown as the toast.
                super.onError(error);
                view.hideLoading();
                view.showToast(error.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Registers the subscription with the base presenter's disposable bookkeeping.
                addDisposable(disposable);
            }
        });
    }

    @Override
    public void setCategory(MccType mccType) {
        selectedMccType = mccType;
    }

    @Override
    public void fetchCategories(boolean isSpend, String type) {
        view.showLoading("加载中");
        GetMccTypeListParam typeListParam = new GetMccTypeListParam();
        typeListParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        typeListParam.setMerKey(UserInfoUtils.getMerKey(context));
        typeListParam.setUsername(UserInfoUtils.getUserId(context));
        // Only the exact string SPENDING selects the spending dictionary; any other value, null
        // included, selects income.
        typeListParam.setType("SPENDING".equals(type) ? "MccType_Spending" : "MccType_Income");
        HttpApiManager.getInstance().getMccTypeList(typeListParam, new BaseCallbackObserver<List<MccType>>(context) {
            @Override
            public void onNext(List<MccType> typeList) {
                view.hideLoading();
                mccTypes = typeList;
                // A null or empty reply is reported with a prompt and the list is not shown, even
                // though mccTypes already holds that reply.
                if (mccTypes == null || mccTypes.isEmpty()) {
                    view.showToast("获取类别失败,请稍后再试");
                    return;
                }
                view.showCategoryList(mccTypes);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // No toast is shown here, unlike the two save paths.
                view.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveEvent(Event event) {
        if (event.getCode() == 2) {
            MccType mccType = (MccType) event.getData();
            selectedMccType = mccType;
            view.showCategory(mccType);
        }
    }

    @Override
    public void addAccount(String amount, String spendingType, String accountAddress, String accountRemark, String inputTime) {
        if (TextUtils.isEmpty(amount)) {
            view.showToast("请输入金额");
            return;
        }
        if (TextUtils.isEmpty(spendingType)) {
            view.showToast("请选择消费类别");
            return;
        }
        if (selectedMccType == null) {
            view.showToast("请选择分类");
            return;
        }
        if (TextUtils.isEmpty(inputTime)) {
            view.showToast("请选择时间");
            return;
        }
        view.showLoading("正在保存");
        SaveAccountParam accountParam = new SaveAccountParam();
        accountParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        accountParam.setMerKey(UserInfoUtils.getMerKey(context));
        accountParam.setUsername(UserInfoUtils.getUserId(context));
        accountParam.setCustomerName(UserInfoUtils.getCustomerName(context));
        accountParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        accountParam.setCityCode(UserInfoUtils.getCityCode(context));
        accountParam.setRemark(accountRemark);
        accountParam.setAddress(accountAddress);
        accountParam.setAmount(amount);
        accountParam.setDictId(selectedMccType.getDictId());
        accountParam.setDictName(selectedMccType.getDictName());
        accountParam.setSpendingType(spendingType);
        // Uses the same pattern and conversion as updateAccount, so an entered time maps to the
        // same millis on either path.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long inputMillTime = DateUtils2.parseMillis(inputTime, simpleDateFormat);
        accountParam.setCreateTime(String.valueOf(inputMillTime));
        HttpApiManager.getInstance().saveAccount(accountParam, new BaseCallbackObserver<String>(context) {
            @Override
            public void onNext(String result) {
                view.hideLoading();
                view.showToast("保存成功");
                // onAddSuccess, not onUpdateSuccess, tells the view which action finished.
                view.onAddSuccess();
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                view.hideLoading();
                view.showToast(error.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void resetCategory() {
        selectedMccType = null;
    }
}
