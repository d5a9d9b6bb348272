/*
 * Shows a four-column grid of app entries and opens the one that is tapped. initView attaches the
 * adapter to appList and then asks the view model for the app list. When a success result arrives,
 * createObserver splits it by is_head_menu and saves both groups through HomeAppConfig. It then
 * refills the grid by reading the saved grid group back, and posts an event on the default
 * EventBus. Errors are ignored, so the grid keeps whatever it last showed.
 */
package com.talnerel.wallet.module.moreapp

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.parseState as handleResult
import com.talnerel.http.entity.AppBean
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.adapter.ExistAppAdapter
import com.talnerel.wallet.bean.Event
import com.talnerel.wallet.databinding.ActMoreApplicationBinding
import com.talnerel.wallet.main.AppVisibilityChecker
import com.talnerel.wallet.main.HomeAppConfig
import com.talnerel.wallet.util.PageRouter
import com.talnerel.wallet.viewmodel.HomeViewModel
import com.talnerel.wallet.web.WebLauncher
import org.greenrobot.eventbus.EventBus

/**
 * 管理所有APP页
 */
class MoreAppActivity : BaseActivity<HomeViewModel, ActMoreApplicationBinding>() {

    /**
     * The adapter and the click listener share this one list instance, so adapter positions index
     * straight into it. It must be changed in place and never reassigned.
     */
    private val appList = ArrayList<AppBean>()
    lateinit var existAppAdapter: ExistAppAdapter

    private fun requestApps() {
        mViewModel.requestSudoku()
    }

    override fun initView(savedInstanceState: Bundle?) {
        existAppAdapter = ExistAppAdapter(this, appList)
        existAppAdapter.setOnItemClickListener { position ->
            openApp(appList[position])
        }
        mDatabind.recyclerAdapter.apply {
            adapter = existAppAdapter
            layoutManager = GridLayoutManager(
                this@MoreAppActivity,
                4,
                RecyclerView.VERTICAL,
                false
            )
            setEmptyView(mDatabind.layoutEmpty)
        }

        // Runs after the adapter is attached, so a result that comes back can refresh the grid.
        requestApps()
    }

    private fun loadJiugongApps() {
        // Clearing and refilling the same instance keeps the adapter's reference valid.
        // notifyDataSetChanged then redraws the whole grid.
        appList.clear()
        val cachedApps = HomeAppConfig.getJiugonggeList(this)
        appList.addAll(cachedApps)
        existAppAdapter.notifyDataSetChanged()
    }

    private fun openApp(appBean: AppBean?) {
        // A null entry does nothing.
        appBean ?: return
        // click_type is compared ignoring case, so "h5" and "H5" both open the web page after the
        // visibility check. "LOCAL" routes by page_type, and any other or empty value does
        // nothing.
        if (!TextUtils.isEmpty(appBean.click_type) && "H5".equals(appBean.click_type, true)) {
            AppVisibilityChecker.check(this, appBean.getIdStrValue(), false)
            WebLauncher.open(this, appBean.link_title, appBean.link_url, true)
        } else if (!TextUtils.isEmpty(appBean.click_type) && "LOCAL".equals(appBean.click_type, true)) {
            PageRouter.openModule(this, appBean.page_type, appBean.getIdStrValue())
        }
    }

    override fun createObserver() {
        // Both groups are saved before loadJiugongApps runs, because the grid reads its data back
        // from HomeAppConfig rather than from this result.
        mViewModel.appListLiveData.observe(this) { result ->
            handleResult(result, onSuccess = { list ->

                val listJiugong = mutableListOf<AppBean>()
                val listHomeMenu = mutableListOf<AppBean>()

                // N 放入九宫格，Y 放入首页菜单
                for (index in list.indices) {
                    val appBean = list[index]
                    // An entry whose is_head_menu is null or neither "N" nor "Y" goes into neither
                    // group and is dropped.
                    if ("N".equals(appBean.is_head_menu, true)) {
                        listJiugong.add(appBean)
                    } else if ("Y".equals(appBean.is_head_menu, true)) {
                        listHomeMenu.add(appBean)
                    }
                }

                HomeAppConfig.saveHeadMenuApps(this, listHomeMenu)
                HomeAppConfig.saveJiugongApps(this, listJiugong)

                loadJiugongApps()

                EventBus.getDefault().post(Event<Any>(1))
            }, onError = { })
        }
    }

    override fun layoutId(): Int = R.layout.act_more_application
}
