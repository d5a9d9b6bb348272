/*
 * Hosts the home screen: a head menu row, a grid menu, a banner, a popup ad, a scrolling carousel
 * message and a message bell, all on a pull-to-refresh layout. initView builds the static parts
 * and installs the presenter, and initData then starts the presenter, fills menus from
 * HomeAppConfig (or asks the presenter when nothing is saved) and triggers a refresh. Each refresh
 * runs observeMenuData, which filters the server app list, saves head and grid apps to
 * HomeAppConfig and reloads the menus from there. The presenter pushes results back through the
 * HomeView overrides. EventBus events, registered only between onStart and onStop, reload menus or
 * marks.
 */
package com.talnerel.wallet.main.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.meituan.android.walle.WalleChannelReader
import com.talnerel.base.BaseApp
import com.talnerel.base.popup.AdPopupWindow
import com.talnerel.base.util.common.DensityUtils
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.base.utils.AsyncExecutor
import com.talnerel.http.common.event.DataRefreshEvent
import com.talnerel.http.entity.AppBean
import com.talnerel.http.entity.ad.AdvertModel
import com.talnerel.http.entity.message.CarouselMsgBean
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.message.MessageBoxActivity
import com.talnerel.wallet.adapter.HomeAdapter
import com.talnerel.wallet.bean.AdPagerType
import com.talnerel.wallet.bean.Event
import com.talnerel.wallet.bean.ViewMarkEvent
import com.talnerel.wallet.databinding.FragHomeBinding
import com.talnerel.wallet.imageload.ImageLoader
import com.talnerel.wallet.main.AppVisibilityChecker
import com.talnerel.wallet.main.HomeAppConfig
import com.talnerel.wallet.module.moreapp.MoreAppActivity
import com.talnerel.wallet.module.notify.NotifyManagerActivity
import com.talnerel.wallet.util.CustomerInfoRepository
import com.talnerel.wallet.util.PageRouter
import com.talnerel.wallet.view.OnLineActivity
import com.talnerel.wallet.viewmodel.HomeViewModel
import com.talnerel.wallet.web.WebLauncher
import app.util.parseState as handle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用于呈现首页广告、导航菜单及消息提示
 */
class HomeFragment :
    BaseFragment<HomeViewModel, FragHomeBinding>(),
    HomeView {

    /**
     * Assigned once through setPresenter, normally in initView; later calls are ignored, so every
     * caller shares one presenter.
     */
    private var presenter: HomePresenter? = null
    /**
     * Grid menu entries; replaced from HomeAppConfig in loadMenus or by showAppMenus, then read by
     * setupGridMenu and its click handler.
     */
    private var gridMenuList: List<AppBean>? = null
    private var headMenuList: List<AppBean>? = null
    /**
     * Rebuilt on every setupGridMenu call, so it always wraps the current gridMenuList.
     */
    private var adapter: HomeAdapter? = null

    /**
     * Routes a menu tap by click_type, compared case-insensitively: "H5" first marks the item as
     * not shown in AppVisibilityChecker, which stops createMenuItemView showing its "01" corner
     * mark later, and then opens the link. "LOCAL" routes by page_type. Any other or empty type
     * does nothing.
     */
    @Suppress("DEPRECATION")
    private fun openAppBean(bean: AppBean?) {
        if (bean == null) return
        if (!TextUtils.isEmpty(bean.click_type) && "H5".equals(bean.click_type, true)) {
            AppVisibilityChecker.setShown(hostContext, bean.getIdStrValue(), false)
            WebLauncher.openUrl(activity, bean.link_title, bean.link_url, true)
        } else if (!TextUtils.isEmpty(bean.click_type) && "LOCAL".equals(bean.click_type, true)) {
            PageRouter.openModule(context, bean.page_type, bean.idStrValue)
        }
    }

    @Suppress("DEPRECATION")
    private fun observeMenuData() {
        // The observer is added only when none exists, so repeated pull-to-refresh does not stack
        // observers, while the request below still runs each time.
        if (!mViewModel.appListLiveData.hasObservers()) mViewModel.appListLiveData.observe(this) {
            handle(it, { appBeans ->
                mDatabind.refreshLayout.finishRefresh()
                val gridApps = mutableListOf<AppBean>()
                val headApps = mutableListOf<AppBean>()
                if (appBeans.isNotEmpty()) {
                    for (appBean in appBeans) {
                        // An app is dropped only when all of these hold: the Walle channel
                        // (defaulting to "publish" when none is written) is not "publish", the
                        // user's hide-advert flag is set, and the app is an H5 link or has
                        // page_type "06" or "07".
                        if (!"publish".equals(WalleChannelReader.getChannel(BaseApp.getAppContext(), "publish"))
                            && UserInfoUtils.isHideAdvert()!!
                            && (!TextUtils.isEmpty(appBean.click_type) && "H5".equals(
                                appBean.click_type,
                                true
                            ) || "06".equals(appBean.page_type, true)
                                    || "07".equals(appBean.page_type, true))
                        )
                            continue

                        // Entries whose is_head_menu is neither "Y" nor "N" fall into neither list
                        // and are silently dropped.
                        if ("N".equals(appBean.is_head_menu, true)) {
                            gridApps.add(appBean)
                        } else if ("Y".equals(appBean.is_head_menu, true)) {
                            headApps.add(appBean)
                        }
                    }
                    //顶部菜单和九宫格
                    HomeAppConfig.saveHeadApps(BaseApp.getAppContext(), headApps)
                    HomeAppConfig.saveGridApps(BaseApp.getAppContext(), gridApps)
                    // Menus are rebuilt from the just-saved config, not from the local lists, so
                    // HomeAppConfig stays the single source for loadMenus. An empty response skips
                    // both the save and the reload, leaving the old menus on screen.
                    HomeFragment.reloadMenus(this)
                }
            }, {
                // The refresh spinner is stopped on failure too, so the layout never stays stuck
                // refreshing.
                mDatabind.refreshLayout.finishRefresh()
                MessageUtils.showToast(context, it.errorMsg)
            })
        }
        mViewModel.requestSudoku()
    }

    /**
     * Rebuilds the head row from scratch: old views are removed first, so repeated calls never
     * duplicate items. An empty or null list hides the row.
     */
    private fun fillHeadMenu() {
        if (null != mDatabind.headMenuLayout) {
            mDatabind.headMenuLayout.removeAllViews()
        }
        if (headMenuList == null || headMenuList!!.isEmpty()) {
            mDatabind.headMenuLayout.visibility = View.GONE
            LogUtils.debug(TAG, "顶部菜单为空")
            return
        }
        mDatabind.headMenuLayout.visibility = View.VISIBLE
        /**
         * 确定顶部菜单显示数量
         * 小于4个按数量平均分配
         * 大于4个按4个分配，剩余隐藏
         */
        for (i in headMenuList!!.indices) {
            // At most four items are added, in list order. Example: six head apps give four views
            // and the loop breaks at index 4.
            if (i < 4) {
                val menuView = createMenuItemView(headMenuList!![i])
                val params = LinearLayout.LayoutParams(-1, -1)
                // One item takes half the screen width minus 1dp. Two to four items all get weight
                // 1, so they split the row equally.
                if (headMenuList!!.size == 1) {
                    // 只有一个菜单时宽度为屏宽的一半
                    params.width = resources.displayMetrics.widthPixels / 2 - DensityUtils.dp2px(1)
                } else {
                    params.weight = 1.0f
                }
                params.gravity = Gravity.CENTER_VERTICAL
                mDatabind.headMenuLayout.addView(menuView)
                menuView.layoutParams = params
            } else {
                break
            }
        }
    }

    private val statusBarHeight: Int
        get() {
            // Reads the system status bar height resource. If the id is not found, the padding
            // falls back to 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    /**
     * The head bar is padded down by the status bar height so its content sits below the status
     * bar. The bell starts grey, and updateMessageIcon switches it later.
     */
    @Suppress("DEPRECATION")
    private fun setupHeadBar() {
        // 为HeadBarLayout设置背景色
        val headBg: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.head_bar_bg_color, null)
        } else {
            resources.getColor(R.color.head_bar_bg_color)
        }
        val headBar = mDatabind.headBar
        headBar.setBgColor(headBg)
        // 设置 paddingTop
        mDatabind.headBar.setPadding(0, statusBarHeight, 0, 0)
        mDatabind.headBar.setRightIcon1Bitmap(R.mipmap.ic_kefu_white)
        mDatabind.headBar.setLeftTextVisibility(View.VISIBLE)
        mDatabind.headBar.setRightIcon1IconVisibility(View.VISIBLE)
        mDatabind.headBar.setRightIcon1Listener { startActivity(Intent(context, OnLineActivity::class.java)) } //客服
        mDatabind.headBar.setLeftIconVisibility(View.GONE)
        mDatabind.headBar.setRightIconBitmap(R.mipmap.ic_bell_gray)
        mDatabind.headBar.setRightIconListener { startActivity(Intent(context, NotifyManagerActivity::class.java)) } //消息
    }

    /**
     * Only one default image exists, so the default banner has exactly one page, at position 0.
     */
    private val bannerImageIds = intArrayOf(R.mipmap.banner_default)

    private fun initBanner() {
        mDatabind.bannerView.setImageListener { position, imageView ->
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(bannerImageIds[position])
        }
        mDatabind.bannerView.setImageClickListener { position ->
            if (position == 0) {
                // Position 0 is the only page the default banner has; tapping it opens module
                // "05".
                PageRouter.openModule(hostContext, "05", null)
            }
        }
        mDatabind.bannerView.setPageCount(bannerImageIds.size)
    }

    /**
     * Builds one head menu item. It is inflated with no parent, and fillHeadMenu sets its layout
     * params afterwards. The corner mark is shown only when a mark image path exists. With
     * corner_mark_show "01", it also needs a non-empty page_type and the item still visible in
     * AppVisibilityChecker. With "02", it always shows. In every other case the mark keeps the
     * visibility set in the layout file.
     */
    @Suppress("DEPRECATION")
    private fun createMenuItemView(bean: AppBean): RelativeLayout {
        val menuView =
            LayoutInflater.from(hostContext).inflate(R.layout.view_wp_ui_home_menu, null) as RelativeLayout
        val title = menuView.findViewById<TextView>(R.id.home_menu_title)!!
        // Accessibility mode enlarges the title to 20sp.
        if (UserInfoUtils.isAccessibility() == true) {
            title.textSize = 20f
        }
        val icon = menuView.findViewById<ImageView>(R.id.home_menu_icon)
        val cornerMark = menuView.findViewById<ImageView>(R.id.corner_mark_icon)!!
        title.text = bean.title
        if (!TextUtils.isEmpty(bean.image_path)) {
            ImageLoader.load(context, bean.image_path, icon)
        }

        //角标显示处理
        val markShow: String? = bean.corner_mark_show
        if (!TextUtils.isEmpty(bean.corner_mark_image_path)) {
            if (!TextUtils.isEmpty(markShow) && "01" == markShow) {
                if (!TextUtils.isEmpty(bean.page_type) && AppVisibilityChecker.isVisible(context, bean.getIdStrValue())) {
                    cornerMark.visibility = View.VISIBLE
                    ImageLoader.load(hostContext, bean.corner_mark_image_path, cornerMark)
                }
            } else if (!TextUtils.isEmpty(markShow) && "02" == markShow) {
                cornerMark.visibility = View.VISIBLE
                ImageLoader.load(hostContext, bean.corner_mark_image_path, cornerMark)
            }
        }
        menuView.setOnClickListener { openAppBean(bean) }
        return menuView
    }

    private fun setupGridMenu() {
        if (null == mDatabind.gridRecyclerView) return
        adapter = HomeAdapter(activity, gridMenuList)
        mDatabind.gridRecyclerView.adapter = adapter
        // Accessibility mode shows three columns instead of four, so each cell is wider.
        val cols = if (UserInfoUtils.isAccessibility() == true) 3 else 4
        mDatabind.gridRecyclerView.layoutManager = GridLayoutManager(context, cols, GridLayoutManager.VERTICAL, false)
        adapter?.setOnItemClickListener { pos ->
            // 判断"更多应用"点击
            if (pos < HomeAppConfig.maxDisplayCount - 1
                || HomeAppConfig.getAllApps(context).size <= HomeAppConfig.maxDisplayCount
            ) {
                openAppBean(gridMenuList!![pos])
            } else {
                startActivity(Intent(activity, MoreAppActivity::class.java))
            }
        }
    }

    private fun loadMenus() {
        // Cached apps are used when present. Otherwise the presenter is asked to load them, which
        // needs setPresenter to have run already.
        val apps: Collection<AppBean>? = HomeAppConfig.getAllApps(hostContext)
        if (apps == null || apps.isEmpty()) {
            presenter!!.loadMenus(hostContext)
        } else {
            gridMenuList = HomeAppConfig.getGridApps(hostContext)
            headMenuList = HomeAppConfig.getHeadApps(hostContext)
            fillHeadMenu()
            setupGridMenu()
        }
    }

    @Suppress("DEPRECATION")
    private fun showAdPopup(index: Int, list: List<AdvertModel.AdvContentBean>) {
        val bean = list[index]
        // The ad plan is recorded as used under the HomeAd key before the popup is shown, whether
        // or not the user taps it.
        UserInfoUtils.saveAdUsed(hostContext, AdPagerType.HomeAd.toString(), bean.advPlanId)
        // The popup can only be closed by its close button or an ad tap, because both cancel paths
        // are disabled.
        val adManager = AdPopupWindow(activity, bean.adImg)
        //广告弹窗
        adManager.setCancelable(false)
        adManager.setOutsideCancel(false)
        adManager.setFullScreen(true)
        // An ad tap logs a visit with "2", opens the link, logs again with "1" and then closes the
        // popup.
        adManager.setOnAdClickListener { view, imgUrl ->
            presenter!!.logAdvertVisit(hostContext, bean.advPlanId, "2")
            //打开Url页面
            WebLauncher.openUrl(activity, bean.advTextContent, bean.linkUrl, true)
            presenter!!.logAdvertVisit(hostContext, bean.advPlanId, "1")
            adManager.dismiss()
        }
        adManager.setOnCloseClickListener { adManager.dismiss() }
        adManager.show()
    }

    /**
     * A new repository is built and initialised on every call, whatever the mark. Only ALL also
     * redraws the grid, and other marks cause no UI change.
     */
    private fun refreshViewMark(mark: ViewMarkEvent.ViewMark) {
        val repository = CustomerInfoRepository()
        val adapter = mDatabind.gridRecyclerView.adapter
        repository.initCustomerData()
        when (mark) {
            ViewMarkEvent.ViewMark.ALL -> {
                // 刷新所有标记：通知九宫格适配器刷新
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {}
        }
    }

    /**
     * The bell turns red if either flag is set. When both are clear, the stored new-message flag
     * is also cleared.
     */
    fun updateMessageIcon(systemMsg: Boolean, campaignMsg: Boolean) {
        if (systemMsg || campaignMsg) {
            mDatabind.headBar.setRightIconBitmap(R.mipmap.ic_bell_red)
        } else {
            mDatabind.headBar.setRightIconBitmap(R.mipmap.ic_bell_gray)
            UserInfoUtils.setHasNewMessage(activity, false)
        }
    }

    /**
     * 未登录时显示默认横幅，已登录时加载弹窗广告和横幅广告
     *
     * @param loggedIn 是否已登录
     */
    fun postLoginState(loggedIn: Boolean) {
        // The work is posted through AsyncExecutor instead of running inline. A logged-out user
        // gets only the default banner. A logged-in user gets a presenter if none exists, then a
        // popup ad load and a banner ad load.
        AsyncExecutor.post {
            if (!loggedIn) {
                initBanner()
                return@post
            }
            if (presenter == null) {
                setPresenter(HomePresenterImpl())
            }
            presenter?.loadPopupAd()
            presenter?.loadBannerAd()
        }
    }

    /**
     * The first presenter wins. Later calls, such as the one in postLoginState, are ignored while
     * one exists.
     */
    override fun setPresenter(presenter: HomePresenter) {
        if (null == this.presenter) {
            this.presenter = presenter
        }
    }

    override fun getHostContext(): Context? {
        return context
    }

    override fun showCarouselMsg(maxMsgBean: CarouselMsgBean) {
        // The text is indented 50px. A null content hides the whole container, but the click
        // handlers below are still installed.
        mDatabind.carouselMsgLayout!!.msgText.setPadding(50, 0, 0, 0)
        if (maxMsgBean.content != null) {
            var content = "活动消息："
            // message_type "01" selects the system label, and every other value selects the
            // campaign label. Example: content "A" with type "01" gives "系统消息：A，点击查看详情".
            if ("01" == maxMsgBean.message_type) {
                content = "系统消息："
            }
            content = content + maxMsgBean.content + "，点击查看详情"
            mDatabind.carouselMsgLayout!!.msgText.text = content
            mDatabind.carouselMsgLayout!!.msgContainer.visibility = View.VISIBLE
        } else {
            mDatabind.carouselMsgLayout!!.msgContainer.visibility = View.GONE
        }
        mDatabind.carouselMsgLayout!!.closeView.setOnClickListener {
            // Closing the message goes through the presenter, which is expected to call back
            // saveCarouselMsg to hide the container.
            presenter!!.saveCarouselMsg(maxMsgBean)
        }
        mDatabind.carouselMsgLayout!!.msgText.setOnClickListener { MessageBoxActivity.start(activity) }
    }

    /**
     * A missing banner view or an empty list keeps the current banner. The image listener is set
     * before the page count, so pages load ad images with the banner placeholder.
     */
    override fun showBannerAds(ads: List<AdvertModel>) {
        if (null == mDatabind.bannerView) return
        if (ads.isEmpty()) return
        mDatabind.bannerView.setImageListener { position, imageView ->
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.loadWithPlaceholder(
                context,
                ads[position].advContent.adImg,
                imageView,
                R.mipmap.ic_default_banner,
                R.mipmap.ic_default_banner
            )
        }
        mDatabind.bannerView.setPageCount(ads.size)
        mDatabind.bannerView.setImageClickListener { position ->
            val advContent = ads[position].advContent
            // A tap does nothing when the ad has no content or an empty link. Otherwise it logs
            // "2", opens the link and logs "1", the same order as the popup.
            if (advContent != null && !TextUtils.isEmpty(advContent.linkUrl)) {
                presenter?.logAdvertVisit(hostContext, ads[position].advPlanId, "2")
                LogUtils.debug(TAG, "ad url==" + advContent.linkUrl)
                WebLauncher.openUrl(activity, advContent.advTextContent, advContent.linkUrl, true)
                presenter?.logAdvertVisit(hostContext, ads[position].advPlanId, "1")
            }
        }
    }

    /**
     * Presenter callback path: it replaces both lists and rebuilds both menus, in the same way as
     * a cache hit in loadMenus.
     */
    override fun showAppMenus(headMenuList: List<AppBean>, jiuGongGeList: List<AppBean>) {
        gridMenuList = jiuGongGeList
        this.headMenuList = headMenuList
        fillHeadMenu()
        setupGridMenu()
    }

    fun refreshData() {
        // Requests activity marks, and the result is stored by the activityMarkLiveData observer
        // in createObserver.
        mViewModel.requestActivityMark()
    }

    /**
     * The stored new-message flag follows only campaignMsg == "Y", while the bell is red when
     * either flag is "Y". Comparisons are exact and case-sensitive, so values other than "Y" and
     * "N" reach the last branch.
     */
    @Suppress("DEPRECATION")
    override fun createObserver() {
        //消息提示：系统消息、活动消息
        mViewModel.newMsgLiveData.observe(this) {
            handle(it, { newMessageBean ->
                if ("Y" == newMessageBean.systemMsg && "Y" == newMessageBean.campaignMsg) {
                    UserInfoUtils.setHasNewMessage(context, true)
                    updateMessageIcon(systemMsg = true, campaignMsg = true)
                } else if ("Y" == newMessageBean.systemMsg && "N" == newMessageBean.campaignMsg) {
                    UserInfoUtils.setHasNewMessage(context, false)
                    updateMessageIcon(systemMsg = true, campaignMsg = false)
                } else if ("N" == newMessageBean.systemMsg && "Y" == newMessageBean.campaignMsg) {
                    UserInfoUtils.setHasNewMessage(context, true)
                    updateMessageIcon(systemMsg = false, campaignMsg = true)
                } else {
                    updateMessageIcon(systemMsg = false, campaignMsg = false)
                    UserInfoUtils.setHasNewMessage(context, false)
                }
            }, {})
        }
        mViewModel.activityMarkLiveData.observe(this) {
            handle(it, { activityMarkEntity ->
                UserInfoUtils.setOpenFeeMark(activityMarkEntity.openFee)
                UserInfoUtils.setConstraintBuyComBo(activityMarkEntity.constraintBuyComBo)
            }, {})
        }
    }

    override fun saveCarouselMsg(maxMsgBean: CarouselMsgBean) {
        // Sets a layout animation on the grid, then hides the carousel container.
        val controller = AnimationUtils.loadLayoutAnimation(
            context, R.anim.layout_animation
        )
        mDatabind.gridRecyclerView.layoutAnimation = controller
        mDatabind.carouselMsgLayout!!.msgContainer.visibility = View.GONE
    }

    fun finishRefresh() {
        // Starts an automatic refresh, which runs the refresh listener from initView and so reruns
        // observeMenuData.
        mDatabind.refreshLayout.autoRefresh()
    }

    override fun initData() {
        super.initData()
        // Relies on initView having set the presenter. If it is still null, these safe calls are
        // skipped.
        presenter?.attachView(this)
        presenter?.start()
        loadMenus()
        // The auto-refresh fires observeMenuData, so server menus replace any cached ones shown by
        // loadMenus just before.
        mDatabind.refreshLayout.autoRefresh()
        refreshData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setPresenter(HomePresenterImpl())
        //设置fragment的menu可用
        setHasOptionsMenu(true)
        setupHeadBar()
        // The carousel stays hidden until showCarouselMsg receives content.
        mDatabind.carouselMsgLayout!!.msgContainer!!.visibility = View.GONE
        initBanner()
        mDatabind.headerLayout.setPrimaryColors(0)

        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        //高宽比确定是否显示
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Height is divided as a double to avoid integer division. Example: 1080×2340 gives 2.17
        // and shows the extra space, while 1080×1920 gives 1.78 and hides it.
        if (height / width.toDouble() > 2.0) {
            mDatabind.extraSpaceView.visibility = View.VISIBLE
        } else {
            mDatabind.extraSpaceView.visibility = View.GONE
        }

        mDatabind.refreshLayout.setEnableNestedScroll(true)
        mDatabind.refreshLayout.setEnableLoadMore(false)

        // Every pull, and every autoRefresh call, reloads the menu list from the server.
        mDatabind.refreshLayout.setOnRefreshListener {
            observeMenuData()
        }
    }

    override fun layoutId(): Int {
        return R.layout.frag_home
    }

    override fun showPopupAds(ads: List<AdvertModel.AdvContentBean>) {
        // Nothing is shown while the app is under audit or the list is empty. Otherwise only the
        // first ad is shown.
        if (UserInfoUtils.isAppAudit(hostContext)) return
        if (ads.isEmpty()) return
        showAdPopup(0, ads)
    }

    //刷新数据
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: DataRefreshEvent) {
        // Delivered on a background thread and only asks the view model for activity marks.
        refreshData()
    }

    //刷新九宫格数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh9Lattice(event: Event<*>) {
        // Only event code 1 reloads menus. The sticky event is always removed, so it is not
        // delivered again on the next register.
        if (event.code == 1) {
            loadMenus()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    //刷新标记
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshViewMark(event: ViewMarkEvent) {
        // The sticky mark event is consumed after handling, so a later onStart does not replay it.
        val flag = event.flag
        refreshViewMark(flag)
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Message flags and the carousel message are requested again on every resume, so the bell
        // reflects messages read on other screens.
        mViewModel.requestNewMsg()
        presenter?.loadCarouselMsg()
    }

    override fun onStart() {
        super.onStart()
        // Registration covers only onStart to onStop. Sticky events posted while stopped reach the
        // fragment at the next onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        private val TAG = HomeFragment::class.java.simpleName
        /**
         * The bundle is attached as arguments unchanged, and null is allowed.
         */
        fun newInstance(bundle: Bundle?): HomeFragment {
            val homeFragment = HomeFragment()
            homeFragment.arguments = bundle
            return homeFragment
        }

        /**
         * Used by the menu observer to reload menus from the saved HomeAppConfig after a refresh.
         */
        private fun reloadMenus(fragment: HomeFragment) {
            fragment.loadMenus()
        }
    }
}
