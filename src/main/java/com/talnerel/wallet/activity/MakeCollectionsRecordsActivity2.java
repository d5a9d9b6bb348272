/*
 * Hosts three record pages (card swipe, quick trade, QR) in a ViewPager controlled by a row of
 * radio-button tabs, with an underline view that slides under the tabs as pages scroll. Checking a
 * radio button moves the pager, and a settled scroll checks the matching button and updates
 * currentF. currentF is the page that the filter action reads its date range from and that
 * activity results are forwarded to. The filter menu item opens the filter screen with the current
 * page's range.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class MakeCollectionsRecordsActivity2 extends BaseTitleActivity {
	/**
	 * Sets the page count, the underline width divisor and the offscreen limit alike; it must
	 * match the number of fragments added in initView.
	 */
	private final int PAGE_COUNT = 3;

	private RadioGroup rg_tab;
	private RadioButton rb_swip;
	private RadioButton rb_qr;
	private RadioButton rb_quick;
	private View tab_line;
	private ViewPager vp_record;
	private FrameLayout fl_container;
	
	private List<Fragment> fragments;
	private int tabWith;

	/**
	 * Page that receives filter results and supplies the date range, kept in step by
	 * onPageScrolled and instantiateItem.
	 */
	private Fragment currentF;

	private int defaultIndex = 0;

	@Override
	protected int containerLayout() {
		return R.layout.make_collections_records_2;
	}

	@Override
	protected void initView(View containerView) {
		setCenterTitle(R.string.make_collections_records);
		rg_tab = (RadioGroup) findViewById(R.id.rg_top);
		rb_swip = (RadioButton) findViewById(R.id.rb_swip);
		rb_qr = (RadioButton) findViewById(R.id.rb_qr);
		rb_quick = (RadioButton) findViewById(R.id.rb_quick);
		tab_line = findViewById(R.id.tab_line);
		initTabLine();

		vp_record = (ViewPager) findViewById(R.id.vp_record);
		fl_container = (FrameLayout) findViewById(R.id.fl_list_container);
		fragments = new ArrayList<>();
		fragments.add(new SwingCardRecordFragment());
		fragments.add(new QuickTradeRecordFragment());
		fragments.add(new QRMakeCollectionFragment());

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("tab")) {
				// "tab" picks the starting page and must be 0 to 2, since initFirstFragment
				// indexes fragments with it.
				defaultIndex = bundle.getInt("tab");
			}
		}

		// A limit of 3 exceeds the two other pages, so all three fragments stay alive while
		// switching tabs.
		vp_record.setOffscreenPageLimit(PAGE_COUNT);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		vp_record.setAdapter(adapter);
	}

	private void initTabLine() {
		Display localDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = localDisplay.getWidth();
		ViewGroup.LayoutParams lp = tab_line.getLayoutParams();
		// Each tab gets an equal share of the screen width: on a 1080 px screen the underline is
		// 360 px wide.
		lp.width = screenWidth / PAGE_COUNT;
		tab_line.setLayoutParams(lp);
		tabWith = lp.width;
	}

	@Override
	protected void initListener() {
		rb_swip.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					vp_record.setCurrentItem(0);
				}
			}
		});
		rb_quick.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					vp_record.setCurrentItem(1);
				}
			}
		});
		rb_qr.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					vp_record.setCurrentItem(2);
				}
			}
		});

		vp_record.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tab_line.getLayoutParams();
				// The underline tracks the drag: position 1 with offset 0.5 and 360 px tabs gives
				// a left margin of 540 px, halfway between the second and third tabs.
				int leftMargin = (int) ((position + positionOffset) * tabWith);
				lp.leftMargin = leftMargin;
				tab_line.setLayoutParams(lp);

				// Offset 0 means the scroll has settled on a page. This assumes the radio group's
				// child at each index is the tab for that page.
				if (positionOffset == 0) {
					int index = vp_record.getCurrentItem();
					RadioButton rb = (RadioButton) rg_tab.getChildAt(index);
					rb.setChecked(true);
					currentF = fragments.get(index);
				}
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Called after the listeners are attached, so the initial page selection goes through the
		// same scroll callback.
		initFirstFragment();
	}

	private void initFirstFragment() {
		vp_record.setCurrentItem(defaultIndex);
		currentF = fragments.get(defaultIndex) ;

	}

	protected String getEndTime() {
		// The card page (SwingCardRecordFragment) extends the make_collection copy of the base.
		if (currentF instanceof com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment) {
			return ((com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment) currentF).getEndTime();
		}
		// Any page that is not the make_collection base type is cast to the other
		// MakeCollectBaseFragment class.
		return ((MakeCollectBaseFragment)currentF).getEndTime();
	}

	protected String getStartTime() {
		if (currentF instanceof com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment) {
			return ((com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment) currentF).getStartTime();
		}
		return ((MakeCollectBaseFragment)currentF).getStartTime();
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may return a fragment it already holds rather than the list
			// entry. Storing that instance, and redirecting currentF when it pointed at the
			// replaced entry, keeps later calls on the fragment that is actually attached.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (currentF == fragments.get(position)) {
				currentF = f;
			}
			fragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results, including the filter reply, are handed to the page currently shown.
		currentF.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_make_collect_record, menu);
		MenuItem item = menu.findItem(R.id.menu_item_filter);
		View actionView = item.getActionView();
		if (actionView != null){
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPeriod();
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void selectPeriod() {
		Intent intent = new Intent(MakeCollectionsRecordsActivity2.this, MakeCollectionsFilterActivity.class);

		String startTime = getStartTime();
		String endTime = getEndTime();
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);

		// The reply comes back through onActivityResult above, which passes it to currentF.
		startActivityForResult(intent,100);
	}
}
