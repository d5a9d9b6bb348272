/*
 * Runs the wallet's main screen: a bottom navigation bar switches between a home, a service and a
 * mine fragment, and the activity also shows app-update and identity-auth prompts. initView builds
 * the fragment list, registers with EventBus, creates and starts MainPresenterImpl, wires the
 * listeners and requests the activity-mark data, which createObserver stores in UserInfoUtils. The
 * presenter drives updates through showUpdateDialog, showProgressDialog and the permission
 * callbacks, while DownloadProgressEvent posts move the progress bar. mCurrentFrgment, mFragments
 * and mCustomerStatus are shared state: showFragment and loadCustomerStatus both end in
 * updateAuthButton. onDestroy releases the presenter, the EventBus registration and any open
 * progress dialog.
 */
package com.talnerel.wallet.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.talnerel.base.BaseApp
import com.talnerel.base.util.common.DensityUtils
import com.talnerel.base.util.DialogUtils
import com.talnerel.base.util.UrlUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.common.event.DataRefreshEvent
import com.talnerel.http.common.event.DownloadProgressEvent
import com.talnerel.http.entity.CustomerStatusBean
import com.talnerel.http.entity.update.UpdateInfo
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityMainNewBinding
import com.talnerel.wallet.main.home.HomeFragment
import com.talnerel.wallet.main.mine.MineFragment
import com.talnerel.wallet.main.service.AllServiceFragment
import com.talnerel.wallet.module.overdue.OverdueIdCardActivity
import com.talnerel.wallet.util.PayBindHelper
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.viewmodel.HomeViewModel
import com.talnerel.wallet.web.WebFragment
import com.talnerel.wallet.web.WebLauncher
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import app.util.parseState
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<HomeViewModel, ActivityMainNewBinding>(), MainView,
    View.OnClickListener, RationaleListener, PermissionListener {
    /**
     * Null until initView runs. Most callers dereference it with !!, so they depend on initView
     * having run first; onResume uses a safe call instead.
     */
    var mPresenter: MainPresenter? = null
    /**
     * Root view of the auth tip bar. Only updateAuthButton changes its visibility.
     */
    private var mAuthTipView: View? = null

    //页面集合
    private var mFragments: MutableList<Fragment>? = null

    /**
     * The fragment now shown. showFragment hides it before switching, and onActivityResult and
     * onKeyDown forward to it.
     */
    private var mCurrentFrgment: Fragment? = null

    /**
     * Kept as fields so the navigation listener can find each fragment's position in mFragments
     * through indexOf.
     */
    var homeFragment: HomeFragment? = null
    var meFragmnet: MineFragment? = null

    /**
     * setHomeFragmentVisible(false) removes it from mFragments and the menu, after which indexOf
     * returns -1 for it.
     */
    private var serviceFragment: AllServiceFragment? = null
    /**
     * Set only by showProgressDialog. onUpdate ignores events while it is null or not showing.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Null until loadCustomerStatus succeeds, and updateAuthButton treats null as "hide the tip".
     */
    private var mCustomerStatus: CustomerStatusBean? = null
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits the app.
     */
    private var exitTime: Long = 0

    /**
     * 已拒绝的权限弹出的提示对话框
     */
    private fun showPermissionDeniedDialog() {
        // Called from onUpdate when a download event reports that permission was not granted. The
        // single button only dismisses the dialog.
        DialogUtils.showConfirmDialog(
            this,
            getString(R.string.perms_alert),
            "授权失败，无法安装更新",
            getString(R.string.perms_confirm_btn)
        ) { dialog, which -> dialog.dismiss() }
    }

    /**
     * Shown by onUpdate after it dismisses the progress dialog because a download event reported
     * failure.
     */
    private fun showDownloadErrorDialog() {
        DialogUtils.showConfirmDialog(
            this,
            getString(R.string.perms_alert),
            "下载更新发生错误，请尝试从公众号中下载更新",
            getString(R.string.perms_confirm_btn)
        ) { dialog, which -> dialog.dismiss() }
    }

    /**
     * Each call builds a new non-cancellable horizontal dialog and replaces the field. onUpdate
     * can then set its progress, and onDestroy can dismiss it.
     */
    override fun showProgressDialog() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setMessage(this.resources.getString(R.string.downloading))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        this.progressDialog = progressDialog
        progressDialog.show()
    }

    override fun showUpdateDialog(updateInfo: UpdateInfo, permissionReqCode: Int) {
        //如果该版本被忽略就不再提示升级更新
        val version = UserInfoUtils.getIgnoreVersion(this)
        // The early return needs all three conditions: a stored ignored version, that version
        // equal to this update's, and isUpdate not "C". For example, stored "2.1", update "2.1"
        // and isUpdate "N" return here, while isUpdate "C" still shows the dialog.
        if (!TextUtils.isEmpty(version) && version == updateInfo.version && "C" != updateInfo.isUpdate)
            return

        // When isUpdate is "C" the negative button text is empty instead of next_time.
        val negativeText =
            if ("C" == updateInfo.isUpdate) "" else this.resources.getString(R.string.next_time)
        // unescapeJson turns escape sequences in the description, such as \n, into real characters
        // before they are displayed.
        MaterialDialog.Builder(this)
            .title(R.string.have_app_update)
            .content(StringEscapeUtils.unescapeJson(updateInfo.description))
            .positiveColor(this@MainActivity.resources.getColor(R.color.common_orange))
            .positiveText(R.string.update)
            .negativeText(negativeText)
            .positiveColorRes(R.color.white)
            .btnSelector(R.drawable.common_btn_shape_bg_orange, DialogAction.POSITIVE)
            .theme(Theme.LIGHT)
            .cancelable(false)
            .onPositive { dialog: MaterialDialog, which: DialogAction? ->
                dialog.dismiss()
                //检测权限
                if (AndPermission.hasPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // The download starts at once only if storage write permission is already
                    // held. Otherwise the request goes out with code 304, and onSucceed later
                    // hands control back to the presenter through onPermissionGranted.
                    mPresenter!!.downloadUpdate(updateInfo)
                } else {
                    //请求权限
                    WalletUtils.requestPermissions(
                        this@MainActivity, 304, this@MainActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }
            .onNegative { dialog: MaterialDialog, which: DialogAction? ->
                //忽略该版本
                UserInfoUtils.setIgnoreVersion(this, updateInfo.version)
                // Choosing the negative button stores this version as ignored, so the check at the
                // top skips it next time unless isUpdate is "C".
                dialog.dismiss()
            }
            .show()
    }

    /**
     * On each successful activity-mark result, the openFee and constraintBuyComBo flags are saved
     * into UserInfoUtils. The error branch does nothing.
     */
    override fun createObserver() {
        mViewModel.activityMarkLiveData.observe(this) { result ->
            parseState(result, {
                UserInfoUtils.setOpenFeeMark(it.openFee)
                UserInfoUtils.setConstraintBuyCombo(it.constraintBuyComBo)
            }, {
            })
        }
    }


    /**
     * Starts the request whose result createObserver handles. It is called from initView and on
     * every DataRefreshEvent.
     */
    fun requestData() {
        mViewModel.requestActivityMark()
    }

    /**
     * Uses a safe call because homeFragment is null until initFragments has run.
     */
    override fun refreshHome() {
        homeFragment?.finishRefresh()
    }

    override fun getHostContext(): Context {
        return this
    }

    /**
     * initFragments runs before the presenter is created and started, so presenter callbacks such
     * as setHomeFragmentVisible find mFragments, serviceFragment and homeFragment already set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //设置沉浸式状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // On API 23 and up, the assignment below replaces these flags rather than adding to them,
        // leaving only LAYOUT_FULLSCREEN.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        mAuthTipView = findViewById(R.id.layout_auth_tip)
        initFragments()
        //注册EventBus
        EventBus.getDefault().register(this)
        mPresenter = MainPresenterImpl(this)
        //取消底部图片的移动
        disableShiftingMode()
        mPresenter!!.start()
        // When the launching intent carries a "web:url" extra, that URL is opened through
        // WebLauncher with the "web:title" extra as its title and true as the last argument.
        if (intent.extras != null && intent.extras!!.getString("web:url") != null) {
            val title = intent.extras!!.getString("web:title")
            val url = intent.extras!!.getString("web:url")
            WebLauncher.open(
                this@MainActivity, title, url!!, true
            )
        }
        bindListeners()
        requestData()
    }

    /**
     * Uses reflection to set the menu view's private mShiftingMode field to false and then
     * reapplies each item's own checked state; a missing field or an access error is printed and
     * skipped. The second loop then sizes every item icon to 48 by 32 dp with 5 dp of bottom
     * padding, whether or not the reflection worked.
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftingMode() {
        // The cast of the bar's first child happens outside both try blocks.
        val menuview = mDatabind.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        try {
            val shiftingmode = menuview.javaClass.getDeclaredField("mShiftingMode")
            shiftingmode.isAccessible = true
            shiftingmode.setBoolean(menuview, false)
            shiftingmode.isAccessible = false
            for (i in 0 until menuview.childCount) {
                val item = menuview.getChildAt(i) as BottomNavigationItemView
                item.setChecked(item.itemData!!.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            for (i in 0 until menuview.childCount) {
                val item = menuview.getChildAt(i) as BottomNavigationItemView
                item.setChecked(item.itemData!!.isChecked)
                val lp =
                    item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.layoutParams
                lp.height = DensityUtils.dp2px(this, 32f)
                lp.width = DensityUtils.dp2px(this, 48f)
                item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.setPadding(
                    0,
                    0,
                    0,
                    DensityUtils.dp2px(this, 5f)
                )
                item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.layoutParams = lp
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds mFragments in the order home, service, mine, reusing the list if it already exists,
     * and replaces the fragment fields with new instances. The tab positions follow this order
     * until setHomeFragmentVisible drops the service tab, after which mine moves from position 2
     * to position 1.
     */
    fun initFragments() {
        if (mFragments == null) {
            mFragments = ArrayList()
        } else {
            mFragments!!.clear()
        }

        homeFragment = HomeFragment.newInstance(null)
        mFragments!!.add(homeFragment!!)

        // The service page address is the app server URL followed by the service_center_url string
        // resource.
        val servicePath = UrlUtils.getAppServerUrl() + getString(R.string.service_center_url)
        serviceFragment = AllServiceFragment.newInstance(servicePath, "服务")
        mFragments!!.add(serviceFragment!!)

        meFragmnet = MineFragment.newInstance(null)
        mFragments!!.add(meFragmnet!!)
        //默认显示第一页
        showFragment(mFragments!!.indexOf(homeFragment!!))
    }

    override fun layoutId(): Int {
        return R.layout.activity_main_new
    }

    /**
     * When visible is false and the service fragment is still listed, removes the service tab from
     * both the menu and mFragments, then reapplies the icon sizing used in disableShiftingMode to
     * the remaining items. The contains check means the removal happens only once. In every case
     * homeFragment receives the flag through postLoginState.
     */
    @SuppressLint("RestrictedApi")
    override fun setHomeFragmentVisible(visible: Boolean) {
        if (!visible) {

            if (mFragments!!.contains(serviceFragment!!)) {
                mDatabind.bottomNavigation.menu.removeItem(R.id.action_service)
                mFragments!!.remove(serviceFragment!!)

                try {
                    val menuview = mDatabind.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
                    for (i in 0 until menuview.childCount) {
                        val item = menuview.getChildAt(i) as BottomNavigationItemView
                        item.setChecked(item.itemData!!.isChecked)
                        val lp =
                            item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.layoutParams
                        lp.height = DensityUtils.dp2px(this, 32f)
                        lp.width = DensityUtils.dp2px(this, 48f)
                        item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.setPadding(
                            0,
                            0,
                            0,
                            DensityUtils.dp2px(this, 5f)
                        )
                        item.findViewById<ImageView>(R.id.navigation_bar_item_icon_view)!!.layoutParams = lp
                    }
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
        }
        homeFragment!!.postLoginState(visible)

    }

    /**
     * Forwards every result to the shown fragment. mCurrentFrgment has been set ever since
     * initFragments showed the home tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        (mCurrentFrgment!!.onActivityResult(requestCode, resultCode, data))
    }

    /**
     * The auth button is the only view handled here, and it opens OverdueIdCardActivity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_auth -> startActivity(Intent(this, OverdueIdCardActivity::class.java))
        }
    }

    /**
     * EventBus is unregistered only if this activity is registered, and the dialog is dismissed
     * only while it is showing, so each step is skipped when its setup never happened.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter!!.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Denial from AndPermission does nothing, so the update download is simply not started.
     */
    override fun onFailed(requestCode: Int, perms: List<String>) {}

    /**
     * If the shown fragment is a WebFragment that can go back, any key is passed to it and
     * consumed. Otherwise back needs two presses within 2000 ms: the first shows exit_tip, records
     * the time and returns false. For example, presses at 0 and 1500 ms exit, while presses at 0
     * and 2500 ms only show the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (mCurrentFrgment != null && mCurrentFrgment is WebFragment) {
            val fragment = mCurrentFrgment as WebFragment?
            if (fragment!!.canGoBack()) {
                fragment.onKeyDown(keyCode, event)
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
                false
            } else {
                finish()
                System.exit(0)
                Process.killProcess(Process.myPid())
                super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * EventBus delivers this on a background thread, and requestData only asks the view model to
     * fetch. The result reaches createObserver through LiveData on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: DataRefreshEvent) {
        requestData()
    }

    /**
     * Hands the result to AndPermission, which reports back to this activity through onSucceed or
     * onFailed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Reloads the customer status on every resume, so the auth tip follows the latest picStatus.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.onResume()
        loadCustomerStatus()
    }

    /**
     * Any granted request, such as 304 for storage write, hands control back to the presenter
     * through onPermissionGranted.
     */
    override fun onSucceed(requestCode: Int, perms: List<String>) {
        mPresenter!!.onPermissionGranted()
    }

    /**
     * Flags are checked in a fixed order: failed, then completed, then not permitted, then plain
     * progress. So a failed event wins over any other flag, and an event with progress 40 and no
     * flags just sets the bar to 40.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(event: DownloadProgressEvent) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            if (event.isFailed()) {
                progressDialog!!.dismiss()
                showDownloadErrorDialog()
            } else if (event.isCompleted()) {
                progressDialog!!.dismiss()
            } else if (!event.isPermitted()) {
                progressDialog!!.dismiss()
                showPermissionDeniedDialog()
            } else {
                progressDialog!!.progress = event.getProgress()
            }
        }
    }

    /**
     * Only request 304 gets a title and the sdcard hint; any other code shows a dialog with just
     * the two buttons. The affirm button resumes the request through the Rationale and the cancel
     * button cancels it.
     */
    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
        val dialog = AlertDialog.Builder(this)
        when (requestCode) {
            304 -> dialog.setTitle(R.string.perms_alert).setMessage(R.string.sdcard_perm_hint)
            else -> {
            }
        }
        dialog.setPositiveButton(
            R.string.affirm
        ) { dialog, which ->
            dialog.cancel()
            rationale!!.resume()
        }
        dialog.setNegativeButton(
            R.string.cancel
        ) { dialog, which ->
            dialog.cancel()
            rationale!!.cancel()
        }
        dialog.show()
    }

    /**
     * Maps each menu id to its fragment and shows it by its position in mFragments. Unknown ids
     * return false, so the bar does not select them.
     */
    fun bindListeners() {
        mDatabind.bottomNavigation.setOnNavigationItemSelectedListener { item: MenuItem ->
            var f: Fragment? = null
            when (item.itemId) {
                R.id.action_home -> f = homeFragment
                R.id.action_service -> f = serviceFragment
                R.id.action_mine -> f = meFragmnet
                else -> return@setOnNavigationItemSelectedListener false
            }
            // Going through indexOf keeps the lookup correct after the service tab is removed and
            // mine shifts to a lower position.
            showFragment(mFragments!!.indexOf(f))
            true
        }
        mDatabind.tvAuth.setOnClickListener(this)
    }

    override fun setLoading(isloading: Boolean) {}

    /**
     * 显示的Fragment
     */
    fun showFragment(index: Int) {
        // Hides the old fragment and shows the new one in a single transaction. A fragment is
        // added to fl_content only the first time, then just hidden and shown, so it keeps its
        // state across tab switches. index must be a valid position in mFragments; otherwise the
        // list lookup throws.
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (mCurrentFrgment != null) {
            beginTransaction.hide(mCurrentFrgment!!)
        }
        mCurrentFrgment = mFragments!![index]
        if (!mCurrentFrgment!!.isAdded) {
            //.add 防止重复添加
            beginTransaction.add(R.id.fl_content, mCurrentFrgment!!)
        }
        beginTransaction.show(mCurrentFrgment!!)
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        beginTransaction.commitAllowingStateLoss()
        // The auth tip depends on which tab is current, so every tab switch checks it again.
        updateAuthButton()
    }

    /**
     * Errors are ignored and keep the previous mCustomerStatus. A success replaces it even with a
     * null bean, which hides the tip. A non-null bean also saves customerTypeLevel.
     */
    private fun loadCustomerStatus() {
        PayBindHelper.loadCustomerLevel(object : PayBindHelper.ResultCallback<CustomerStatusBean> {
            override fun onError2(errMsg: String) {

            }

            override fun onSuccess(bean: CustomerStatusBean?) {
                mCustomerStatus = bean
                if (bean != null) {
                    UserInfoUtils.setCustomerTypeLevel(
                        BaseApp.getAppContext(),
                        bean.customerTypeLevel
                    )
                }

                updateAuthButton()
            }
        })
    }

    /**
     * The tip shows only when a status is loaded, picStatus equals "04" and the mine tab is
     * current; every other case leaves GONE. The tip text changes only when picStatusMsg is
     * non-empty, so otherwise the earlier text stays.
     */
    private fun updateAuthButton() {
        var visible = View.GONE
        if (mCustomerStatus != null) {
            if ("04" == mCustomerStatus!!.picStatus) {
                if (mCurrentFrgment is MineFragment) {
                    visible = View.VISIBLE
                    mDatabind.tvAuth.isEnabled = true
                    mDatabind.tvAuth.text = "认证"

                    if (!TextUtils.isEmpty(mCustomerStatus!!.picStatusMsg)) {
                        mDatabind.tvAuthTip.text = mCustomerStatus!!.picStatusMsg
                    }
                    mDatabind.tvAuth.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_common_auth_button_enable)
                }
            }
        }
        mAuthTipView?.setVisibility(
            visible
        )
    }


}
