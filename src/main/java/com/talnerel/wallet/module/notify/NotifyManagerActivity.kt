/*
 * Hosts two notification pages in a ViewPager2 under a tab strip. The pager adapter supplies one
 * fragment per position, and TabLayoutMediator labels each tab from mTitles at that same position.
 * The order of mTitles must therefore match the order in createFragment.
 */
package com.talnerel.wallet.module.notify

import android.graphics.Color
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityNotifyManagerBinding

class NotifyManagerActivity : BaseActivity<NotifyManagerViewModel, ActivityNotifyManagerBinding>() {
    companion object {
        /**
         * Indexed by page position, so it needs at least getItemCount entries. Fewer would throw
         * when tabs are labelled.
         */
        private val mTitles = arrayOf("系统通知", "活动通知")
    }

    private val pagerAdapter = NotifyManagerFragmentPagerAdapter(this)

    override fun initView(savedInstanceState: Bundle?) {
        // With a limit of 2, both pages stay created while the other is shown, so switching tabs
        // does not rebuild them.
        mDatabind.viewPager2.offscreenPageLimit = 2
        mDatabind.viewPager2.adapter = pagerAdapter
        // The first color is for unselected tabs and the second for the selected tab.
        mDatabind.tabLayout.setTabTextColors(
            Color.parseColor("#333333"),
            Color.parseColor("#1890FF")
        )
        // With no indicator, only the text color marks the selected tab.
        mDatabind.tabLayout.setSelectedTabIndicator(null)
        // attach needs the pager adapter already set, which is why this comes after the adapter
        // assignment.
        TabLayoutMediator(mDatabind.tabLayout, mDatabind.viewPager2) { tab, position ->
            tab.text = mTitles[position]
        }.attach()

        mDatabind.viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_notify_manager
}
