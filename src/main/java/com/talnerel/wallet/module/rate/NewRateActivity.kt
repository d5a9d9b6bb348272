/*
 * Shows fee rates for several payment channels on one screen, in either a union-card mode or a
 * general mode that also embeds a rate web page. initView picks the mode from the launch extras
 * and asks the view model for rate info. createObserver wires the view model's results to
 * bindTotalRate, which hands each channel of a TotalRateBean to its own binder. Each binder writes
 * strings into TextViews found by shared ids inside that channel's container, and catches any
 * exception so one malformed channel stops only its own binding. The union binder relies on
 * bindTotalRate sorting its period lists first.
 */
package com.talnerel.wallet.module.rate

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import app.util.parseState
import com.google.gson.Gson
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UrlUtils
import com.talnerel.http.entity.rate.FaceRateBean
import com.talnerel.http.entity.rate.PeriodRateBean
import com.talnerel.http.entity.rate.PosRateBean
import com.talnerel.http.entity.rate.QuickRateBean
import com.talnerel.http.entity.rate.TotalRateBean
import com.talnerel.http.entity.rate.UnionRateCardBean
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActNewRateBinding
import com.talnerel.wallet.util.PeriodRateComparator
import java.util.Collections

/**
 * mDatabind and mViewModel, used throughout, are inherited from BaseActivity through its generic
 * view model and binding parameters.
 */
class NewRateActivity : BaseActivity<NewRateViewModel, ActNewRateBinding>() {

    override fun layoutId(): Int {
        return R.layout.act_new_rate
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.head.rightTv.visibility = View.GONE
        val bundle = intent.extras
        // Only the presence of the "rate:union" key matters, and its value is never read. In this
        // mode the other sections keep their layout defaults and no web page is loaded.
        if (bundle != null && bundle.containsKey("rate:union")) {
            mDatabind.head.setTitle(getString(R.string.rate_title))
            mDatabind.tvDesc.text = getString(R.string.rate_union_desc_d0)
            mDatabind.rlWebView.visibility = View.GONE
        } else {
            mDatabind.head.setTitle(getString(R.string.qusetion_rates))
            mDatabind.tvDesc.text = getString(R.string.mine_title_rate_desc)
            //默认隐藏
            mDatabind.clQuick.visibility = View.GONE
            mDatabind.clUnionDebit.visibility = View.GONE
            mDatabind.clFaceWx.visibility = View.GONE
            mDatabind.clFaceAlipay.visibility = View.GONE
            // The web view is shown, and setupWebView runs, only in this general mode.
            mDatabind.rlWebView.visibility = View.VISIBLE
            mDatabind.llPosTitle.visibility = View.GONE
            mDatabind.llValue.visibility = View.GONE
            setupWebView()
        }
        // Called in both modes; the results arrive through the observers registered in
        // createObserver.
        mViewModel.requestRateInfo()


    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // On KITKAT and newer, the layout change of the web view container is animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mDatabind.rlWebView)
        }
        val urlApi = UrlUtils.getBaseUrl(this)
        // 取服务地址最后一个路径段之前的部分，拼接费率页面地址
        val htmlUrl = urlApi.substring(
            0,
            urlApi.lastIndexOf(
                "/",
                urlApi.length - 2
            ) + 1
        ) + resources.getString(R.string.rateUrl)
        with(mDatabind.webView) {
            loadUrl(htmlUrl)
            with(settings) {
                javaScriptEnabled = true //允许使用js
                allowFileAccess = true
                allowContentAccess = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On LOLLIPOP and newer, HTTP subresources inside an HTTPS page are blocked.
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
            }

            webViewClient = object : WebViewClient() {

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    // Every SSL error cancels the load, so a page with a certificate problem is
                    // not shown.
                    handler.cancel()
                }

                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }

                // This override and onPageFinished only call the superclass and add no behavior.
                override fun onLoadResource(view: WebView, url: String) {
                    super.onLoadResource(view, url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }
            }
        }
    }

    override fun createObserver() {
        // On success the view model's start is called before the rates are bound. On failure the
        // error message is shown as a toast and the views keep their current text.
        mViewModel.totalRateResult.observe(this, Observer{ resultState ->
            parseState(resultState, {
                mViewModel.start()
                bindTotalRate(it)
            },{
                MessageUtils.showToast(this, it.errorMsg)
            })
        })
        mViewModel.comBoInfoData.observe(this, Observer { resultState ->
            parseState(resultState, {
                // Only the exact string "Y" counts as membership, and any other value, including
                // null, requests nothing more. For a member, requestRate is called with the
                // package code.
                if ("Y" == it.isComBoMember) {
                    mViewModel.requestRate(it.pckCode)
                }
            }, {
                LogUtils.verbose("JetpackMvvm", "isNeedVip ${it.errorMsg}")
            })
        })
        // Unlike the two observers above, this one has no success and error split and binds
        // whatever value arrives.
        mViewModel.totalRateData.observe(this, Observer {
            bindTotalRate(it)
        })
    }

    private fun bindQuickRate(quickRate: QuickRateBean?) {
        // A null bean or missing credit card data returns before any view is touched. A missing t0
        // or t1 leaves that row's previous text.
        if (quickRate == null) return
        try {
            val creditCardRateInfo = quickRate.crediT_CARD ?: return
            val tagInfo0 = creditCardRateInfo.t0
            if (tagInfo0 != null) {
                // findViewById is scoped to clQuick, so the same ids in other channels' containers
                // do not collide. If the id is absent, !! throws and the catch ends the binding.
                mDatabind.clQuick.findViewById<TextView>(R.id.tv_t0_fee)!!.text = tagInfo0.fee
                mDatabind.clQuick.findViewById<TextView>(R.id.tv_t0_single_fee)!!.text =
                    tagInfo0.serviceFeeStr


              }
            val tagInfo1 = creditCardRateInfo.t1
            if (tagInfo1 != null) {
                mDatabind.clQuick.findViewById<TextView>(R.id.tv_t1_fee)!!.text = tagInfo1.fee
                mDatabind.clQuick.findViewById<TextView>(R.id.tv_t1_single_fee)!!.text =
                    tagInfo1.serviceFeeStr

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other binders, this one always writes every cell and shows "--" for any missing
     * bean, card, period or field, so stale values never remain.
     */
    private fun bindPosRate(posBean: PosRateBean?) {
        try {
            val creditCard = posBean?.crediT_CARD
            val creditT0TagInfo = creditCard?.t0
            mDatabind.llPos.findViewById<TextView>(R.id.tv_t0_fee)!!.text = creditT0TagInfo?.fee ?: "--"
            mDatabind.llPos.findViewById<TextView>(R.id.tv_t0_single_fee)!!.text =
                creditT0TagInfo?.serviceFeeStr ?: "--"
            // platformFeeStr fills the top cell, a column that only this binder sets.
            mDatabind.llPos.findViewById<TextView>(R.id.tv_t0_top)!!.text =
                creditT0TagInfo?.platformFeeStr ?: "--"

            val creditT1TagInfo = creditCard?.t1
            mDatabind.llPos.findViewById<TextView>(R.id.tv_t1_fee)!!.text = creditT1TagInfo?.fee ?: "--"
            mDatabind.llPos.findViewById<TextView>(R.id.tv_t1_single_fee)!!.text =
                creditT1TagInfo?.serviceFeeStr ?: "--"

            mDatabind.llPos.findViewById<TextView>(R.id.tv_t1_top)!!.text =
                creditT1TagInfo?.platformFeeStr ?: "--"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindFacePayRate(posBean: FaceRateBean?) {
        try {
            // A null bean or card returns early. The t0 cells are written even when t0 is null,
            // which blanks them, while the t1 cells are only touched when t1 exists.
            val creditCard = posBean?.crediT_CARD ?: return
            val creditT0TagInfo = creditCard.t0
            mDatabind.clFaceWx.findViewById<TextView>(R.id.tv_t0_fee)!!.text = creditT0TagInfo?.fee
            mDatabind.clFaceWx.findViewById<TextView>(R.id.tv_t0_single_fee)!!.text =
                creditT0TagInfo?.serviceFeeStr

            val creditT1TagInfo = creditCard.t1
            if (creditT1TagInfo != null) {
                mDatabind.clFaceWx.findViewById<TextView>(R.id.tv_t1_fee)!!.text = creditT1TagInfo.fee
                mDatabind.clFaceWx.findViewById<TextView>(R.id.tv_t1_single_fee)!!.text =
                    creditT1TagInfo.serviceFeeStr

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindFacePayARate(posBean: FaceRateBean?) {
        try {
            val creditCard = posBean?.crediT_CARD ?: return
            // This container uses the same cell ids as the others, and its service title is
            // replaced with a fixed label before the rows are filled.
            mDatabind.clFaceAlipay.findViewById<TextView>(R.id.tv_title_service)!!.text =
                "业务类型(区域银行)"
            val creditT0TagInfo = creditCard.t0
            mDatabind.clFaceAlipay.findViewById<TextView>(R.id.tv_t0_fee)!!.text =
                creditT0TagInfo?.fee
            mDatabind.clFaceAlipay.findViewById<TextView>(R.id.tv_t0_single_fee)!!.text =
                creditT0TagInfo?.serviceFeeStr

            // Both periods are written unconditionally, so a missing period blanks its cells.
            val creditT1TagInfo = creditCard.t1
            mDatabind.clFaceAlipay.findViewById<TextView>(R.id.tv_t1_fee)!!.text =
                creditT1TagInfo?.fee
            mDatabind.clFaceAlipay.findViewById<TextView>(R.id.tv_t1_single_fee)!!.text =
                creditT1TagInfo?.serviceFeeStr
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each period list is read as two tiers: index 0 gives the "start-end" range and its fees, and
     * index 1 gives the ">start" tier. A null bean or list throws at !!, and a list shorter than
     * two throws at it[1]. The catch then ends binding, so a failure in t0 also leaves t1 unbound.
     * For example, a first entry with startAmount 0 and endAmount 3000 makes the range cell read
     * "0-3000".
     */
    private fun bindUnionCreditCard(bean: UnionRateCardBean?) {
        try {
            bean?.t0!!.let {
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_three)!!.text =
                    "${it[0]?.startAmount}-${it[0]?.endAmount}"

                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_above_three)!!.text =
                    ">" + it[1]?.startAmount

                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_three_fee)!!.text =
                    it[0]?.fee
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_three_single_fee)!!.text =
                    it[0]?.serviceFeeStr
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_above_three_fee)!!.text =
                    it[1]?.fee
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t0_above_three_single_fee)!!.text =
                    it[1]?.serviceFeeStr
            }
            // Reached only when t0 was bound without error; the t1 cells follow the same two-tier
            // layout.
            bean?.t1!!.let {
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_three)!!.text =
                    "${it[0]?.startAmount}-${it[0]?.endAmount}"

                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_above_three)!!.text =
                    ">" + it[1]?.startAmount
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_three_fee)!!.text =
                    it[0]?.fee
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_three_single_fee)!!.text =
                    it[0]?.serviceFeeStr
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_above_fee)!!.text =
                    it[1]?.fee
                mDatabind.clUnionDebit.findViewById<TextView>(R.id.tv_t1_above_single_fee)!!.text =
                    it[1]?.serviceFeeStr
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the whole rate response and passes each channel that is present to its binder. Absent
     * channels are skipped and keep their previous text.
     */
    private fun bindTotalRate(totalRate: TotalRateBean?) {
        try {
            // The full bean is logged as JSON before any binding.
            LogUtils.json2("data",Gson().toJson(totalRate))
            with(totalRate) {
                this?.mpos?.let { bindPosRate(it) }
                this?.quick?.let { bindQuickRate(it) }
                this?.facepay?.let { bindFacePayRate(it) }
                this?.facepaY_A?.let { bindFacePayARate(it) }
                val cupQrc = this?.cupqrc
                //对集合排序
               val  t1:MutableList<PeriodRateBean>? = cupQrc?.crediT_CARD?.t1
               val  t0:MutableList<PeriodRateBean>? = cupQrc?.crediT_CARD?.t0
                // The lists are sorted in place on the bean itself before bindUnionCreditCard
                // reads them. Indexes 0 and 1 there therefore follow the comparator's order, not
                // the order the data arrived in, and moving these sorts after the bind call would
                // change which tier lands in which row.
                t1?.let { it1 -> Collections.sort(it1, PeriodRateComparator()) }
                t0?.let { it0 -> Collections.sort(it0, PeriodRateComparator()) }
                // Union cells are bound only when card data exists; otherwise they keep their
                // current text.
                if (cupQrc?.crediT_CARD != null) {
                    bindUnionCreditCard(cupQrc?.crediT_CARD)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
