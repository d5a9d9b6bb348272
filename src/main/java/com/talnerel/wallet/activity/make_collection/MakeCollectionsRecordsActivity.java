/*
 * Shows three record lists as tabs in a ViewPager linked to a TabLayout. The toolbar filter action
 * opens MakeCollectionsFilterActivity with request code 100. Its result goes to currentFragment,
 * which tracks the page that is on screen. The "tab" extra chooses the first page shown.
 */
package com.talnerel.wallet.activity.make_collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.SwingCardRecordFragment;
import com.talnerel.wallet.activity.quick_trade.QuickTradeRecordFragment;
import com.talnerel.wallet.view.fragment.QRCodeCollectionFragment;

import java.util.ArrayList;
import java.util.List;

public class MakeCollectionsRecordsActivity extends BaseTitleActivity {

    /**
     * Index into fragments, so 0 to 2; it is set once from the "tab" extra in initViews.
     */
    private int currentTab = 0;

    private String[] tabTitles;
    private List<Fragment> fragments;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment currentFragment;

    /**
     * Needs viewPager and fragments from initViews; it also sets the first currentFragment, which
     * onActivityResult relies on.
     */
    private void selectCurrentTab() {
        viewPager.setCurrentItem(currentTab);
        currentFragment = fragments.get(currentTab);
    }

    private void onFilterClick(View view) {
        openFilter();
    }

    private void openFilter() {
        Intent intent = new Intent(this, MakeCollectionsFilterActivity.class);
        String startDate = getDefaultStartDate();
        String endDate = getDefaultEndDate();

        intent.putExtra("startTime", startDate);
        intent.putExtra("endTime", endDate);
        // Request code 100 is what the base list fragment checks in its onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Fixed strings that subclasses may override; both are sent as the filter screen's starting
     * values.
     */
    protected String getDefaultEndDate() {
        return "2021-04-30";
    }

    protected String getDefaultStartDate() {
        return "2021-04-25";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_collections_records;
    }

    @Override
    protected void initListeners() {
        selectCurrentTab();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // An offset of 0 means the pager has come to rest, so currentFragment follows the
                // visible page. The local currentTab hides the field, which keeps the launch tab.
                if (v == 0) {
                    int currentTab = viewPager.getCurrentItem();
                    currentFragment = fragments.get(currentTab);
                }

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the three entries in fragments and the length of tabTitles, or getItem
            // and getPageTitle go out of range.
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void initViews(View v) {
        // Names the title bar for shared-element transitions with the key "activity:title".
        ViewCompat.setTransitionName(getTitleBar(), "activity:title");
        setTitleText(R.string.title_make_collect_record);
        tabTitles = this.getResources().getStringArray(R.array.MakeCollectionsRecordsTabs);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        fragments.add(new SwingCardRecordFragment());
        fragments.add(new QuickTradeRecordFragment());
        fragments.add(new QRCodeCollectionFragment());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("tab")) currentTab = bundle.getInt("tab");
        }
        // A limit of 3 with three pages keeps every fragment alive, so tab switches don't recreate
        // them or lose their lists.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Links the tabs to the pager; the titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends every result, not only the filter's, to the visible fragment, which picks out its
        // own request code.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        View view = filterItem.getActionView();
        // The click listener is set on the action view only; if the menu item has none, no
        // listener is attached here.
        if (view != null) {
            view.setOnClickListener(v -> {
                onFilterClick(v);
            });
        }

        return super.onCreateOptionsMenu(menu);
    }
}
