/*
 * Supplies the two notification fragments to ViewPager2, building a new instance each time one is
 * requested.
 */
package com.talnerel.wallet.module.notify

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnerel.wallet.view.fragment.ActivityMessageFragment
import com.talnerel.wallet.view.fragment.SystemNotifyFragment

class NotifyManagerFragmentPagerAdapter(manager: FragmentActivity): FragmentStateAdapter(manager) {

    /**
     * Fixed at 2, matching the two titles in NotifyManagerActivity.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        when(position){
            0 -> return SystemNotifyFragment()
            1 -> return ActivityMessageFragment()
            else -> {
                // A position outside 0..1 falls back to the system page instead of throwing.
                return SystemNotifyFragment()
            }
        }
    }
}
