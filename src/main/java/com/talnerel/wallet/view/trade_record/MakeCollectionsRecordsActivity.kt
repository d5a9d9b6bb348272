/*
 * Hosts the collection-record screen: a ViewPager2 with three record fragments under matching
 * tabs, plus a title-bar button that opens the filter screen. Filter results come back to this
 * activity and are handed to every page fragment, so each page can react to them.
 */
package com.talnerel.wallet.view.trade_record

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityMakeCollectionsRecordsBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DateUtil
import com.talnerel.wallet.view.NewMakeCollectionsFilterActivity
import com.talnerel.wallet.view.fragment.QRCodeCollectionFragment

class MakeCollectionsRecordsActivity : BaseActivity<BaseViewModel, ActivityMakeCollectionsRecordsBinding>() {

    /**
     * Index i titles page i, so this order must match the order of the fragments list.
     */
    private val tabTitles = arrayOf("MPOS","快捷收款","二维码收款")
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        // FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
        // position. After recreation the restored instances are reused, so this list and the
        // adapter hold the same objects.
        fragments.add(supportFragmentManager.findFragmentByTag("f0") ?: PosRecordFragment())
        fragments.add(supportFragmentManager.findFragmentByTag("f1") ?: QuickRecordFragment())
        fragments.add(supportFragmentManager.findFragmentByTag("f2") ?: QRCodeCollectionFragment())
        mDatabind.vpContent.adapter = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]

        }
        // Three pages with a limit of 3 keeps every page created, so none is rebuilt when
        // switching tabs.
        mDatabind.vpContent.offscreenPageLimit =tabTitles.size
        TabLayoutMediator(mDatabind.tabLayout, mDatabind.vpContent,::bindTabTitle).attach()

        mDatabind.titleBar.rightTv.clickWithTrigger {
            val intent = Intent(this@MakeCollectionsRecordsActivity,NewMakeCollectionsFilterActivity::class.java)
            // The filter screen opens with today's date as both the start and the end.
            intent.putExtra("startTime", DateUtil.getCurrentDate())
            intent.putExtra("endTime", DateUtil.getCurrentDate())
            this@MakeCollectionsRecordsActivity.startActivityForResult(intent, 100)
        }

    }

    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = tabTitles[position]
    }

    override fun layoutId(): Int = R.layout.activity_make_collections_records

    // Forward results to every page fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked here, so each page sees code 100 regardless of which tab
        // is showing.
        fragments.forEach { it -> it.onActivityResult(requestCode, resultCode, data) }
    }

}
