/*
 * Drives the keeping-account screen: it fetches the current month's summary and the category list,
 * validates and saves a new entry, and reports each result through KeepAccountView. start must run
 * first. It registers with the default EventBus, which delivers the category choice (event code 2)
 * that saveAccount requires, and then loads the month. Each request shows a loading message,
 * passes its subscription to addDisposable, and hides the loading on both success and error.
 * selectedMccType is the state shared by the event handler, saveAccount and clearSelectedMccType,
 * and destroy unregisters from EventBus after the base cleanup.
 */
package com.talnerel.wallet.module_accout.keeping_account;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.GetMccTypeListParam;
import com.talnerel.http.entity.account.GetMonthAccountListParam;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.http.entity.account.SaveAccountParam;
import com.talnerel.wallet.bean.Event;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepAccountPresenterImpl extends BasePresenterImpl implements KeepAccountPresenter {
    private Context context;
    private KeepAccountView view;
    /**
     * Replaced wholesale by each category response, so it can become null.
     */
    private List<MccType> mccTypes = new ArrayList<>();
    /**
     * Set only by a code-2 event and reset by clearSelectedMccType; saveAccount refuses to send
     * while it is null.
     */
    private MccType selectedMccType;
    public KeepAccountPresenterImpl(Context context, KeepAccountView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadMonthAccounts() {
        view.showLoading("正在获取");
        GetMonthAccountListParam param = new GetMonthAccountListParam();
        // This request takes its user values from BaseApp's application context, whereas the other
        // two requests use the constructor's context.
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        // "yyyy-MM" gives a four-digit year and a two-digit month, so only the current month's
        // entries are requested.
        param.setYearMonth(DateUtils2.formatNow(new SimpleDateFormat("yyyy-MM", Locale.getDefault())));
        HttpApiManager.getInstance().getMonthAccountList(param, new BaseCallbackObserver<MonthAccountItem>(BaseApp.getAppContext()) {
            @Override
            public void onNext(MonthAccountItem monthAccountItem) {
                view.hideLoading();
                view.showMonthAccount(monthAccountItem);
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs first, then the loading message is
                // hidden so it does not stay on screen after a failure.
                super.onError(e);
                view.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // This undoes the registration made in start; without it the bus would keep this presenter
        // and keep delivering events to a view that is gone.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadMccTypes(boolean isRetry, String spendingType) {
        view.showLoading("加载中");
        GetMccTypeListParam param = new GetMccTypeListParam();
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setUsername(UserInfoUtils.getUserId(context));
        // Only the exact string "SPENDING" selects "MccType_Spending"; any other value, including
        // null or "INCOME", selects "MccType_Income".
        param.setType("SPENDING".equals(spendingType)?"MccType_Spending":"MccType_Income");
        HttpApiManager.getInstance().getMccTypeList(param, new BaseCallbackObserver<List<MccType>>(context) {
            @Override
            public void onNext(List<MccType> mccTypes) {
                view.hideLoading();
                // The field is assigned before the check, so a null or empty response leaves it
                // null or empty, shows the toast and leaves the shown list unchanged.
                KeepAccountPresenterImpl.this.mccTypes = mccTypes;
                if (KeepAccountPresenterImpl.this.mccTypes!=null&&!KeepAccountPresenterImpl.this.mccTypes.isEmpty()){
                    view.showMccTypes(KeepAccountPresenterImpl.this.mccTypes);
                }else{
                    view.showToast("获取类别失败,请稍后再试");
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveEvent(Event event){
        // Code 2 carries a MccType (the cast throws otherwise); code 3 (an entry edited or deleted)
        // reloads the month. The handler runs on the main thread because it touches the view.
        if (event.getCode()== 2){
            selectedMccType = (MccType) event.getData();
            view.showSelectedMccType(selectedMccType);
        } else if (event.getCode() == 3) {
            loadMonthAccounts();
        }
    }

    @Override
    public void saveAccount(String amount, String spendingType, String address, String note, String time) {
        // The checks run in the order amount, spending type, category, time; the first one that
        // fails shows its own toast and returns before any loading or request.
        if (TextUtils.isEmpty(amount)){
            view.showToast("请输入金额");
            return;
        }
        if (TextUtils.isEmpty(spendingType)){
            view.showToast("请选择消费类别");
            return;
        }
        // This passes only after a code-2 event has arrived since start registered and since the
        // last clearSelectedMccType.
        if (selectedMccType==null){
            view.showToast("请选择分类");
            return;
        }
        if (TextUtils.isEmpty(time)){
            view.showToast("请选择时间");
            return;
        }
        view.showLoading("正在保存");
        SaveAccountParam param = new SaveAccountParam();
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setCustomerName(UserInfoUtils.getCustomerName(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        param.setCityCode(UserInfoUtils.getCityCode(context));
        param.setRemark(note);
        param.setAddress(address);
        param.setAmount(amount);
        param.setDictId(selectedMccType.getDictId());
        param.setDictName(selectedMccType.getDictName());
        // The spending type is sent as given, while loadMccTypes maps it to a category type name.
        param.setSpendingType(spendingType);
        // The time must follow "yyyy-MM-dd HH:mm"; DateUtils2.parseMillis turns it into epoch
        // milliseconds, which are sent as a decimal string.
        String millisTimeStr = String.valueOf(DateUtils2.parseMillis(time,new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
        param.setCreateTime(millisTimeStr);
        HttpApiManager.getInstance().saveAccount(param, new BaseCallbackObserver<String>(context) {
            @Override
            public void onNext(String s) {
                view.hideLoading();
                view.showToast("保存成功");
                // selectedMccType is kept after a save; only clearSelectedMccType resets it.
                view.onAccountSaved();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
                // After the base handling, the exception's message is also shown to the user.
                view.showToast(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }

    @Override
    public void start() {
        // Registration comes before the first load, so a category choice can be received from this
        // point on.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        loadMonthAccounts();
    }

    @Override
    public void clearSelectedMccType() {
        // After this, saveAccount stops at the category check until another code-2 event arrives.
        selectedMccType = null;
    }
}
