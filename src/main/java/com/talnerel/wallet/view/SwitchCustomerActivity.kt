/*
 * Lists the user's customers and lets the user switch the active one. Pull-to-refresh (triggered
 * once automatically on the first resume) asks SwitchViewModel for the list. The list handler
 * stores it in the database and in customerList, then fills the adapter. Tapping an unchecked row
 * opens a confirm dialog that calls switchCustomer. The login handler checks the returned
 * identity, name and card data, then either forces a logout or saves the new login info and bound
 * devices, posts refresh events and redraws the cached list.
 */
package com.talnerel.wallet.view

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.wallet.bean.BindPos
import com.talnerel.wallet.bean.Customer
import com.talnerel.base.entity.LoginUserInfo
import com.talnerel.base.entity.Pos
import com.talnerel.base.util.ActivityStack
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.NetworkUtils
import com.talnerel.base.util.UrlUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.common.event.CustomerSwitchEvent
import com.talnerel.http.common.event.DataRefreshEvent
import com.talnerel.http.common.utils.ErrorCodeUtil
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.network.AppException
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.login.NewLoginActivity
import com.talnerel.wallet.bean.ViewMarkEvent
import com.talnerel.wallet.databinding.SwitchCustomerBinding
import com.talnerel.wallet.main.HomeAppConfig
import com.talnerel.wallet.model.CustomerList
import com.talnerel.wallet.viewmodel.SwitchViewModel
import app.util.parseState

class SwitchCustomerActivity :
    BaseActivity<SwitchViewModel, SwitchCustomerBinding>() {

    /**
     * Null until the first successful load; CustomerListHandler writes it and LoginInfoHandler
     * reads it back to redraw after a switch.
     */
    var customerList: List<Customer>? = null
    /**
     * True only until the first onResume starts the auto refresh, so later resumes do not reload
     * the list.
     */
    private var needRefresh = true

    override fun layoutId() = R.layout.switch_customer

    /**
     * Created on first access from initView; it holds this activity so rows can read string
     * resources.
     */
    val adapter: BaseRecyclerAdapter<Customer> by lazy { CustomerAdapter(this) }

    /**
     * 初始化view
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.switchCustomerList.layoutManager = LinearLayoutManager(this)
        mDatabind.switchCustomerList.adapter = adapter
        // Of the listener below, only onRefresh reloads the list; onLoadMore is left empty.
        mDatabind.refreshLayout.setEnableLoadMore(false)
        mDatabind.refreshLayout.setEnableRefresh(true)
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadCustomers()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })

        // Rows whose isCheck is true ignore taps, while every other row asks for confirmation
        // before switching.
        adapter.setOnItemClickListener { view, _, i: Int, _ ->
            val customer = adapter.get(i) as Customer
            if (!customer.isCheck) {
                showSwitchDialog(customer.customerNo.toString())
            }
        }


    }

    /**
     * 创建LiveData观察者
     */
    override fun createObserver() {
        // By the handlers' types, CustomerListHandler takes the CustomerList and LoadFailedHandler
        // takes the AppException.
        mViewModel.customerLiveData.observe(this, Observer {
            parseState(
                it, CustomerListHandler(this), LoadFailedHandler(this)
            )
        })

        mViewModel.loginUserLiveData.observe(this, Observer {
            parseState(
                it, LoginInfoHandler(this), SwitchFailedHandler(this)
            )
        })
    }

    private class CustomerListHandler(private val activity: SwitchCustomerActivity) :
        Function1<CustomerList, Unit> {

        override fun invoke(data: CustomerList) {
            val json = Gson().toJson(data)
            val customers = data.customerList

            activity.customerList = data.customerList
            // The old rows for this user id are deleted before inserting, so the table holds only
            // the latest list.
            Customer().deleteByUsername(
                BaseApp.getAppContext(), UserInfoUtils.getUserId(
                    BaseApp.getAppContext()
                )
            )
            for (cus in customers) {
                // Each row is stamped with the user id so that the delete above finds it on the
                // next load.
                cus.username = UserInfoUtils.getUserId(BaseApp.getAppContext())
                cus.addToDataBase(BaseApp.getAppContext())
            }


            activity.adapter.refresh(
                data.customerList
            )
            //结束刷新
            activity.mDatabind.refreshLayout.finishRefresh()
        }


    }

    private class LoginInfoHandler(private val activity: SwitchCustomerActivity) :
        Function1<LoginUserInfo, Unit> {
        override fun invoke(data: LoginUserInfo) {

            val json = Gson().toJson(data)
            // Identity number, personal name and card number are checked in that order; any null
            // or empty one shows the logout dialog and nothing is saved.
            if (data.personalData == null ||
                data.personalData.identityNo.isNullOrEmpty()
            ) {
                activity.showLogoutDialog()
                return
            }

            if (data.personalData == null ||
                data.personalData.personalName.isNullOrEmpty()
            ) {
                activity.showLogoutDialog()
                return
            }

            if (data.billingCardData == null ||
                data.billingCardData.cardNo.isNullOrEmpty()
            ) {
                activity.showLogoutDialog()
                return
            }

            // Reached only when all three checks pass.
            UserInfoUtils.saveLoginInfo(
                BaseApp.getAppContext(), UrlUtils.isMposServer(),
                data.loginKey, data
            )
            UserInfoUtils.setCustomerName(
                BaseApp.getAppContext(),
                data.personalData.personalName
            )

            // Runs after setCustomerName because saveBindPosList reads that name back from
            // UserInfoUtils as the username key.
            activity.saveBindPosList(data.posList)

            org.greenrobot.eventbus.EventBus.getDefault().post(CustomerSwitchEvent())
            // With postSticky, EventBus keeps this event for subscribers that register later.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(ViewMarkEvent(ViewMarkEvent.ViewMark.ALL))

            org.greenrobot.eventbus.EventBus.getDefault().post(DataRefreshEvent())


            // Redraws the cached list so the adapter recomputes its check mark from the merchant
            // code now in UserInfoUtils.
            activity.adapter.refresh(
                activity.customerList
            )
        }


    }

    private class LoadFailedHandler(private val activity: SwitchCustomerActivity) :
        Function1<AppException, Unit> {
        /**
         * A failed list load ends the spinner and shows a generic message; the exception's details
         * are not used here.
         */
        override fun invoke(p1: AppException) {
            //结束刷新
            activity.mDatabind.refreshLayout.finishRefresh()
            MessageUtils.showToast(activity, activity.getString(R.string.system_error_msg))
        }


    }

    private class SwitchFailedHandler(private val activity: SwitchCustomerActivity) :
        Function1<AppException, Unit> {
        override fun invoke(it: AppException) {
            // The switch-failed toast appears only when the exception carries no message; a
            // non-empty message shows no toast here.
            if (it.errorMsg.isNullOrEmpty()) {
                val switch_failed = activity.getString(R.string.switch_customer_fail)

                activity.showToast(switch_failed)
            }

            // The error code is passed as a string and handed to ErrorCodeUtil only when
            // shouldHandle accepts it.
            if (ErrorCodeUtil.shouldHandle(it.errCode.toString())) {
                ErrorCodeUtil.handle(
                    BaseApp.getAppContext(),
                    it.errCode.toString()
                )
            }
        }


    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            // autoRefresh leads to onRefresh, which calls loadCustomers.
            mDatabind.refreshLayout.autoRefresh();
            needRefresh = false
        }

    }

    private fun loadCustomers() {
        // When offline, no request is made; the loading indicator is dismissed and a network toast
        // is shown instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading()
            MessageUtils.showToast(this, getString(R.string.msg_check_net_work_msg))
            return
        }
        mViewModel.loadCustomerList()
    }

    fun showToast(msg: String) {
        MessageUtils.showToast(this@SwitchCustomerActivity, msg)
    }

    /**
     * A null list leaves the stored devices untouched.
     */
    private fun saveBindPosList(list: List<BindPos>?) {
        if (list != null) {
            // Stale Pos rows are removed first; then all BindPos rows for the current customer
            // name and merchant code are deleted and the list is written back stamped with both.
            removeStalePos(list)

            BindPos().deleteByUsername(
                BaseApp.getAppContext(),
                UserInfoUtils.getCustomerName(BaseApp.getAppContext()),
                UserInfoUtils.getMerchantCode(BaseApp.getAppContext())
            )

            for (i in list.indices) {
                val bindPos = list[i]
                bindPos.username = UserInfoUtils.getCustomerName(BaseApp.getAppContext())
                bindPos.merchantCode = UserInfoUtils.getMerchantCode(BaseApp.getAppContext())
                //绑定设备信息入库
                bindPos.savePosInfo(BaseApp.getAppContext())
            }
        }
    }

    /**
     * Deletes stored Pos rows for the current user id and merchant code whose sn and posCati pair
     * is not in the list. For example, if the stored pairs are (A,1) and (B,2) and the list has
     * only (A,1), then B is deleted. A null query result returns at once.
     */
    private fun removeStalePos(list: List<BindPos>) {
        val pos = Pos()

        val dbPosList = pos.queryPos(
            BaseApp.getAppContext(),
            UserInfoUtils.getUserId(BaseApp.getAppContext()),
            UserInfoUtils.getMerchantCode(BaseApp.getAppContext())
        ) ?: return

        for (dbPos in dbPosList) {
            //判断每台设备的sn和cati是否是当前绑定的设备
            if ("".equals(dbPos) || dbPos == null) continue

            val sn = dbPos.sn
            val posCati = dbPos.posCati
            var isContained = false
            // A row with a null or "" sn or posCati never matches, so isContained stays false and
            // that row is deleted.
            if (null != sn && "" != sn && null != posCati && "" != posCati) {
                for (bindPos in list) {
                    if (sn == bindPos.posSn && posCati == bindPos.posCati) {
                        isContained = true
                    }
                }
            }
            if (!isContained) {
                pos.deleteBySn(
                    BaseApp.getAppContext(),
                    UserInfoUtils.getUserId(BaseApp.getAppContext()),
                    UserInfoUtils.getMerchantCode(BaseApp.getAppContext()), sn
                )
            }
        }
    }

    /**
     * The only action is confirm, which clears stored user info and app config data before
     * returning to login.
     */
    fun showLogoutDialog() {
        MaterialDialog.Builder(this@SwitchCustomerActivity)
            .title(R.string.prompt)
            .items(getString(R.string.login_failed))
            .positiveText(R.string.confirm)
            .onPositive { dialog, which ->
                UserInfoUtils.clearUserInfo(this@SwitchCustomerActivity)
                HomeAppConfig.clearData(BaseApp.getAppContext())

                // All activities are finished before login starts, so login opens on a cleared
                // stack and this activity is finished as well.
                ActivityStack.finishAll()
                startActivity(Intent(this@SwitchCustomerActivity, NewLoginActivity::class.java))
                finish()

            }
            .show()
    }

    /**
     * Back presses and outside touches do not close this dialog; confirm calls switchCustomer,
     * whose result reaches LoginInfoHandler or SwitchFailedHandler, and cancel only closes it.
     */
    private fun showSwitchDialog(customerNo: String) {
        MaterialDialog.Builder(this@SwitchCustomerActivity)
            .title(getString(R.string.prompt))
            .items(getString(R.string.switch_customer_msg))
            .positiveText(getString(R.string.confirm))
            .positiveColor(resources.getColor(R.color.colorPrimary))
            .negativeColor(resources.getColor(R.color.colorPrimary))
            .negativeText(getString(R.string.cancel))
            .onPositive { dialog, which ->
                mViewModel.switchCustomer(customerNo)
            }
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .show()
    }

}
