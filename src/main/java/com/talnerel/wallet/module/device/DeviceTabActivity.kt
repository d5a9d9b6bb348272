/*
 * Shows the user's bound POS terminals in a pull-to-refresh list and drives the flow for binding a
 * new device over Bluetooth. The bind button and the title icon both run requestLocation, which
 * checks location permission, GPS and cached coordinates, then either starts locating or calls
 * loadBleDeviceList directly. onLocationSuc stores latitude, longitude and cityCode and also calls
 * loadBleDeviceList. The bleDeviceListLiveData observer runs queryDevices, which searches classic
 * Bluetooth and then optionally BLE; the found devices lead to a picker dialog, a confirm dialog,
 * checkDevice and, through posLiveData, bindDevice with the stored coordinates. A bind error with
 * code 6 offers to create a merchant instead, and success there ends in a logout prompt.
 */
package com.talnerel.wallet.module.device

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.DialogAction
import com.baidu.location.BDLocation
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.common.thread.ThreadManager
import com.talnerel.wallet.bean.BindPos
import com.talnerel.base.entity.DevInfo
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.NetworkUtils
import com.talnerel.http.common.event.DataRefreshEvent
import com.talnerel.http.loc.LocationHelper
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.login.NewLoginActivity
import com.talnerel.wallet.databinding.ActBindDevNewBinding
import com.talnerel.wallet.ext.requestPermissions
import com.talnerel.wallet.ext.startActivity
import com.talnerel.wallet.util.BrandPrefs
import com.talnerel.wallet.util.DialogUtil
import com.talnerel.wallet.util.DialogUtil.ConfirmDialogCallback
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.util.ble.BleDeviceManager
import com.talnerel.wallet.util.ble.DeviceSearchCallback
import com.talnerel.wallet.util.ble.DeviceSearchListener2
import com.talnerel.wallet.widget.dialogs.BindDevResultDialog
import com.talnerel.wallet.widget.dialogs.DeviceListDialog
import com.talnerel.wallet.widget.dialogs.EnsureDialog
import com.talnerel.wallet.widget.dialogs.SearchDevDialog
import app.util.parseState as handleResult
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.RationaleListener
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList

class DeviceTabActivity : BaseActivity<DeviceTabViewModel, ActBindDevNewBinding>(),
    PermissionListener, LocationHelper.LocationCallBack {

    private var rationaleListener: RationaleListener? = null
    /**
     * 查询蓝牙的设备管理类
     */
    private val searchDeviceHelper: BleDeviceManager by lazy { BleDeviceManager(BaseApp.getAppContext()) }
    /**
     * Set only in onDevicesFound, just before showDeviceListDialog reads it; reading it before any
     * search has found devices throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceList: List<DevInfo>
    /**
     * Assigned when an item is picked in the device list dialog, then read by the confirm dialog
     * title and by checkDevice.
     */
    private lateinit var chkDevice: DevInfo

    /**
     * One lazily created dialog is reused for every search; it is shown from several paths under
     * the same tag and dismissed when the search completes, when location fails, or in onDestroy.
     */
    private val searchDia: SearchDevDialog by lazy { SearchDevDialog.newInstance() }
    private val bindDia: BindDevResultDialog by lazy { BindDevResultDialog.newInstance() }

    /**
     * These three start empty and are filled only by onLocationSuc; the bind and create-merchant
     * calls pass whatever they hold at that moment.
     */
    private var latitude = ""
    private var longitude = ""
    private var cityCode = ""
    /**
     * Recomputed each time bleDeviceListLiveData emits; it decides whether a BLE search follows
     * the classic one.
     */
    private var brandChecked = false

    /**
     * True only when all three fields are non-empty and cityCode is not "0". For example, latitude
     * "31.2", longitude "121.4" and cityCode "0" give false, so requestLocation locates again
     * instead of searching.
     */
    private fun hasLocationInfo() =
        !TextUtils.isEmpty(latitude) &&
                !TextUtils.isEmpty(longitude) &&
                !TextUtils.isEmpty(cityCode) &&
                "0" != cityCode

    /**
     * 退出登陆
     */
    fun showExitDialog() {
        // Confirming opens the login screen and finishes this activity; it is reached after a
        // merchant is created successfully.
        DialogUtil.showSimpleDialog(
            this@DeviceTabActivity, getString(R.string.tip),
            getString(R.string.logut_confirm),
            getString(R.string.ok)
        ) { _, _ ->
            startActivity(NewLoginActivity::class.java)
            DeviceTabActivity@ finish()
        }
    }

    /**
     * 执行定位权限申请和定位请求
     */
    private fun requestLocation() {
        // Checks run in order: permission, then GPS (checked only when
        // LocationHelper.greaterThanP() is true), then cached location, then Bluetooth. Each
        // failed step stops the flow, so the user must tap again after fixing it.
        if (AndPermission.hasPermission(
                this,
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
        ) {
            if (!LocationHelper.greaterThanP() || LocationHelper.isOPenGPS(DeviceTabActivity@ this)) {
                // With a usable cached location, locating is skipped and device loading starts at
                // once. Without one, the search dialog is shown and locating starts; Bluetooth
                // state is not checked on that path.
                if (hasLocationInfo()) {
                    if (searchDeviceHelper.isBluetoothEnabled) {
                        searchDia.show(supportFragmentManager, "searchDevDia")
                        mViewModel.loadBleDeviceList()
                    } else {
                        MessageUtils.showToast(this@DeviceTabActivity, getString(R.string.open_bluetooth))
                    }
                } else {
                    searchDia.show(supportFragmentManager, "searchDevDia")
                    LocationHelper.getInstance().start()
                }
            } else {
                // Only asks for GPS to be turned on; no search starts here.
                LocationHelper.openGps(DeviceTabActivity@ this)
            }
        } else {
            //申请权限
            MessageUtils.showToast(
                DeviceTabActivity@ this,
                getString(R.string.tip_permission_location)
            )
            // Request code 301 is the value matched in onSucceed and onFailed.
            requestPermissions(
                301,
                rationaleListener,
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
            )
        }
    }

    private fun queryDevices(isQueryBle: Boolean) {
        // The classic search runs first. Its callback either chains a BLE search, when the device
        // supports LE and isQueryBle is true, or completes. The result lists passed to these
        // callbacks are not used; onSearchComplete takes its devices from finishSearch.
        searchDeviceHelper.startClassicSearch(object : DeviceSearchCallback {
            override fun onClassicResults(classicDevices: ArrayList<DevInfo>) {
                if (WalletUtils.hasBluetoothLe(this@DeviceTabActivity) && isQueryBle) {
                    searchDeviceHelper.startBleSearch()
                } else {
                    onSearchComplete()
                }
            }

            override fun onBleResults(bleDevices: ArrayList<DevInfo>) {
                onSearchComplete()
            }
        })
    }

    /**
     * 搜索完成的处理
     */
    private fun onSearchComplete() {
        if (searchDia != null) {
            searchDia.dismissAllowingStateLoss()
        }
        // The dialog is closed and the search cancelled before finishSearch reports what was
        // collected.
        searchDeviceHelper.cancelSearch()

        searchDeviceHelper.finishSearch(object : DeviceSearchListener2 {
            override fun onNoDevices() {
                //没有获取到蓝牙设备
                ThreadManager.getInstance().mainThread().execute {
                    MessageUtils.showToast(this@DeviceTabActivity, getString(R.string.get_blue_fail))
                }
            }

            override fun onDevicesFound(deviceList: ArrayList<DevInfo>) {
                //获取到了蓝牙设备
                this@DeviceTabActivity.deviceList = deviceList
                ThreadManager.getInstance().mainThread().execute { showDeviceListDialog() }

            }
        })
    }

    /**
     * An empty message falls back to the create-merchant tip. Confirming calls bindDevAndCreateCus
     * with the stored location, and the result arrives at createCusResultLiveData.
     */
    private fun showErrorDialog(errMsg: String?) {
        var tempMsg: String? = errMsg
        if (TextUtils.isEmpty(tempMsg)) {
            tempMsg = getString(R.string.create_new_merchant_tip)
        }
        DialogUtil.showConfirmDialog(DeviceTabActivity@ this, getString(R.string.tip),
            tempMsg, getString(R.string.ok), getString(R.string.cancel),
            object : ConfirmDialogCallback {
                override fun onNegativeListener(dialog: DialogInterface, which: DialogAction) {
                    dialog.dismiss()
                }

                override fun onPositiveListener(dialog: DialogInterface, which: DialogAction) {
                    dialog.dismiss()
                    mViewModel.bindDevAndCreateCus(
                        latitude, longitude,
                        cityCode
                    )
                }

            })
    }

    /**
     * 显示选择设备的弹窗
     */
    private fun showDeviceListDialog() {
        val bundle = Bundle()
        // The stored list comes from onDevicesFound as an ArrayList, so the cast to Serializable
        // holds.
        bundle.putSerializable("devList", deviceList as Serializable)
        val fragment = DeviceListDialog.newInstance(bundle)
        fragment.setItemSelectListener {
            // The selected item must be a non-null DevInfo; the !! throws otherwise.
            chkDevice = (it as DevInfo?)!!
            showConfirmBindDialog()
        }
        fragment.show(supportFragmentManager, "DeviceListDia")
    }

    /**
     * 显示确认绑定设备的弹窗
     */
    private fun showConfirmBindDialog() {
        val ensureDialog =
            EnsureDialog.Builder(DeviceTabActivity@ this)

        ensureDialog.setTitle(getString(R.string.want_bind_dev, chkDevice.name))
        ensureDialog.setConfirmListener {
            // Binding needs a city code. When it is empty the user is told to relocate and nothing
            // else happens; unlike hasLocationInfo, "0" is not rejected here.
            if (TextUtils.isEmpty(cityCode)) {
                //城市编码为空时提示重新定位
                MessageUtils.showToast(
                    DeviceTabActivity@ this,
                    DeviceTabActivity@ this.resources.getString(R.string.location_error_retry)
                )
            } else {
                // The bind dialog stays up while checkDevice runs; its outcome arrives at
                // posLiveData.
                bindDia.show(supportFragmentManager, "bindDevDia")
                mViewModel.checkDevice(chkDevice)
            }

        }
        // Cancelling reopens the picker with the same deviceList, so no new search is made.
        ensureDialog.setCancelListener {
            //重新选择设备
            showDeviceListDialog()
        }
        ensureDialog.show()
    }

    /**
     * 已绑定设备列表的适配器
     */
    val findBindAdapter: BaseRecyclerAdapter<BindPos> by lazy {
        object : BaseRecyclerAdapter<BindPos>(R.layout.rv_item_dev_manage) {
            override fun onBindItem(holder: SmartViewHolder, bindPos: BindPos, pos: Int) {
                holder.setText(R.id.tv_devSn, bindPos.posSn)
                holder.setText(R.id.tv_devName, "终端类型:${bindPos.typeNo}")
                // Only "TRANS" (green) and "RREEZE" (red) set the status view; any other status
                // leaves it untouched.
                if ("TRANS" == bindPos.status) {
                    holder.setText(R.id.tv_device_status, getString(R.string.status_tran))
                    holder.setTextColorRes(
                        R.id.tv_device_status,
                        R.color.green
                    )
                } else if ("RREEZE" == bindPos.status) {//锁定
                    holder.setText(R.id.tv_device_status, getString(R.string.status_freeze))
                    holder.setTextColorRes(
                        R.id.tv_device_status,
                        R.color.red
                    )
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.act_bind_dev_new
    }

    override fun createObserver() {
        //POS列表数据处理
        mViewModel.posListLiveData.observe(this, {
            //结束刷新
            mDatabind.refreshLayout.finishRefresh()
            handleResult(
                it,
                onSuccess = { posList ->
                    if (posList.posList == null || posList.posList.isEmpty()) {
                        mDatabind.layoutEmpty.visibility = View.VISIBLE
                        //保存空的POS列表
                        mViewModel.saveBindPos(ArrayList())
                    } else {
                        mViewModel.saveBindPos(posList.posList)
                        findBindAdapter.refresh(posList.posList)
                        mDatabind.layoutEmpty.visibility = View.GONE
                    }
                },
                onError = { error ->
                    MessageUtils.showToast(
                        DeviceTabActivity@ this,
                        error.errorMsg
                    )
                    mDatabind.layoutEmpty.visibility = View.VISIBLE
                })
        })

        //配置过的品牌在支持BLE时请求传统蓝牙和BLE,其它只请求传统蓝牙
        mViewModel.bleDeviceListLiveData.observe(this, {
            // Build.BRAND is looked up in BrandPrefs; only an enabled brand gets the extra BLE
            // search.
            brandChecked = BrandPrefs.isBrandEnabled(BaseApp.getAppContext(), Build.BRAND)
            queryDevices(brandChecked)
        })

        mViewModel.posLiveData.observe(this, {
            if (it != null) {
                // A non-null device still needs Wi-Fi before bindDevice is called. Without Wi-Fi,
                // loading is dismissed and a toast asks for Wi-Fi. A null value marks the device
                // check as failed in the bind dialog.
                if (!NetworkUtils.isWifiConnected(BaseApp.getAppContext())) {
                    LoadingUtils.dismissLoading()
                    MessageUtils.showToast(DeviceTabActivity@ this, getString(R.string.dev_connect_wifi))
                } else {
                    mViewModel.bindDevice(
                        latitude, longitude,
                        cityCode
                    )
                }
            } else {
                bindDia.showResult(false, getString(R.string.dial_fail))
            }
        })

        //绑定数据处理
        mViewModel.bindResultLiveData.observe(this, {
            // On success the result is shown, a DataRefreshEvent is posted and the POS list is
            // fetched again, which returns through posListLiveData.
            handleResult(
                it,
                // The server answers a bind with no data, so the value may be null.
                onSuccess = { _: Any? ->
                    bindDia.showResult(true, "")
                    //发送数据刷新事件
                    EventBus.getDefault().post(DataRefreshEvent())
                    //执行POS机列表数据请求
                    mViewModel.findBindList()
                },
                onError = {
                    if (6 == it.errCode) {
                        //错误码6：提示新建商户后重试
                        bindDia.dismissAllowingStateLoss()
                        // The bind dialog is dismissed first, so the create-merchant prompt is not
                        // left behind it.
                        showErrorDialog(it.errorMsg)
                    } else {
                        // An empty server message falls back to the generic bind failure text for
                        // the toast.
                        var msg = it.errorMsg
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.bind_fail)
                        }
                        MessageUtils.showToast(
                            DeviceTabActivity@ this
                            , msg)
                        bindDia.showResult(false, getString(R.string.bind_fail))
                    }
                }
            )
        })

        //重新创建商户并绑定设备的数据处理
        mViewModel.createCusResultLiveData.observe(this, {
            // Creating the merchant and binding both finish in one call, after which the user is
            // prompted to log out and sign in again.
            handleResult(
                it,
                onSuccess = { _: Any? ->
                    showExitDialog()
                },
                onError = {
                    MessageUtils.showToast(
                        DeviceTabActivity@ this,
                        if (TextUtils.isEmpty(it.errorMsg)) getString(R.string.create_cus_fail) else it.errorMsg
                    )
                }
            )
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        //初始化RecyclerView
        mDatabind.rvDevice.layoutManager = LinearLayoutManager(DeviceTabActivity@ this)
        //初始化 rv 的数据
        mDatabind.rvDevice.adapter = findBindAdapter
        //开启刷新和加载更多
        mDatabind.refreshLayout.setEnableLoadMore(true)
        mDatabind.refreshLayout.setEnableRefresh(true)
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.findBindList()
            }

            // There is no paging; load-more finishes immediately.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                mDatabind.refreshLayout.finishLoadMore()
            }
        })
        // autoRefresh triggers onRefresh, which calls findBindList on entry.
        mDatabind.refreshLayout.autoRefresh()//自动刷新

        //初始化查询蓝牙设备的相关配置
        searchDeviceHelper.initAdapter()
        // The receiver registered here is unregistered in onDestroy.
        searchDeviceHelper.registerReceiver()

        initListener()
    }

    fun initListener() {
        mDatabind.btnBindDevice.setOnClickListener {
            requestLocation()
        }

        mDatabind.titleBar.setRightIconListener {
            requestLocation()
        }


        // Confirming the search dialog cancels any search in progress.
        searchDia.setConfirmListener {
            cancelSearchIfAny()
        }
        // Registers this activity so that onLocationSuc and onLocationFail receive the results of
        // LocationHelper.start().
        LocationHelper.getInstance().setCallBack(this)
    }

    private fun cancelSearchIfAny() {
        if (searchDeviceHelper != null) {
            searchDeviceHelper.cancelSearch()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to AndPermission, with this activity as the listener, is what leads to
        // onSucceed or onFailed being called.
        AndPermission.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Releases what initView and the search flow set up: the Bluetooth receiver, any visible
     * dialogs, and location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchDeviceHelper.unregisterReceiver()
        if (searchDia != null && searchDia.isVisible) {
            searchDia.dismissAllowingStateLoss()
        }
        if (bindDia != null && bindDia.isVisible) {
            bindDia.dismissAllowingStateLoss()
        }
        LocationHelper.getInstance().stop()
    }

    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
        if (requestCode == 301) {
            val brand = Build.BRAND
            // brand.contains is case-sensitive. For brands matching Xiaomi, Meizu or vivo,
            // WalletUtils.checkLocationPermission runs first and search and locating start only in
            // its callback; other brands start at once.
            if (brand.contains("Xiaomi") || brand.contains("Meizu") || brand.contains("vivo")) {
                WalletUtils.checkLocationPermission(this, brand) { showSearchAndLocate() }
            } else {
                searchDia.show(supportFragmentManager, "searchDevDia")
                LocationHelper.getInstance().start()
            }
        }
    }

    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
        if (requestCode == 301) {
            MessageUtils.showToast(DeviceTabActivity@ this, getString(R.string.tip_permission_location))
        }

    }

    private fun showSearchAndLocate() {
        searchDia.show(supportFragmentManager, "searchDevDia")
        LocationHelper.getInstance().start()
    }

    override fun onLocationSuc(location: BDLocation) {
        // Coordinates are stored as strings of the doubles; adCode is kept as the city code used
        // for binding.
        cityCode = location.adCode
        latitude = location.latitude.toString()
        longitude = location.longitude.toString()
        LogUtils.debug(
            "LocationInfo", "位置信息：[经度：$longitude][纬度：$latitude][城市编码：$cityCode][citycode：${location.cityCode}"
        )
        // Locating is what unblocks the search path that started without a cached location.
        mViewModel.loadBleDeviceList()
    }

    override fun onLocationFail(errorText: String?) {
        // The search dialog is closed before the prompt. "Relocate" restarts locating, whose
        // result returns here or to onLocationSuc, while "exit" finishes the activity.
        searchDia.dismissAllowingStateLoss()
        DialogUtil.showConfirmDialog(DeviceTabActivity@ this, getString(R.string.tip),
            getString(R.string.tip_location_error), getString(R.string.reLocation), getString(R.string.exit),
            object : ConfirmDialogCallback {
                override fun onNegativeListener(dialog: DialogInterface, which: DialogAction) {
                    dialog.dismiss()
                    DeviceTabActivity@ finish()
                }

                override fun onPositiveListener(dialog: DialogInterface, which: DialogAction) {
                    // 重新获取位置数据
                    dialog.dismiss()
                    LocationHelper.getInstance().start()
                }
            })
    }
}
