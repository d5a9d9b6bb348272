/*
 * Hosts two card lists in a ViewPager, one for the user's own cards and one for other people's,
 * with a RadioGroup tab bar and a sliding underline. Paging moves the underline and checks the
 * matching radio button, and checking a button moves the pager, so the two stay in step. The add
 * icon opens BindCreditCardActivity with the current page index as request code. onActivityResult
 * uses that code to reload the list of the fragment that was showing.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.List;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

/**
 * 信用卡管理
 * @desc CreditCardManageNewActivity
 */
public class CreditCardManageNewActivity extends FragmentActivity {

	private ImageView tv_title_right;
	private RadioGroup rg_tab;
	private RadioButton rb_mycard,rb_othercard;
	private View tab_line;
	private ImageView iv_back;
	/**
	 * Width of one tab in pixels, half the display width; initTabLine sets it and the scroll
	 * listener uses it to place the underline.
	 */
	private int tabWith;
	/**
	 * Page indices that also serve as request codes for BindCreditCardActivity and as the flag
	 * passed to loadCardList, where 1 selects the "OTHERS" list.
	 */
	protected static final int FLAG_MYCARD = 0;
	protected static final int FLAG_OTHERCARD = 1;
	/**
	 * Fragment of the last page the pager settled on; onActivityResult casts it to the fragment
	 * type that matches the request code.
	 */
	private Fragment currentF;
	private FrameLayout fl_container;
	private ViewPager vp_credit;
	private List<Fragment> fragments;
    /**
     * Used both as the adapter's page count and as the offscreen limit, so both pages stay
     * instantiated while swiping.
     */
    private final int PAGE_COUNT = 2;
    private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_manage_new);

		initView();
		initListener();
	}
	
	protected void initView(){
		TextView tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
		tv_title.setText(getString(R.string.credit_card_manage));
		
		tv_title_right =  (ImageView) findViewById(R.id.titlebar1_title_right);
		tv_title_right.setImageDrawable(getResources().getDrawable(R.drawable.add_device));
		
		iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
		
		rg_tab = (RadioGroup) findViewById(R.id.rg_top);
		rb_mycard = (RadioButton) findViewById(R.id.rb_mycard);
		rb_othercard = (RadioButton) findViewById(R.id.rb_othercard);
		tab_line = findViewById(R.id.tab_line);
		
		// Must run after tab_line has been found, since it sizes that view.
		initTabLine();
		
		vp_credit = (ViewPager) findViewById(R.id.vp_credit);
		fl_container = (FrameLayout) findViewById(R.id.fl_list_container);
		
		fragments = new ArrayList<Fragment>();
		// The order here fixes the page index: MyCreditCardFragment at 0 and
		// OtherCreditCardFragment at 1.
		fragments.add(new MyCreditCardFragment());
		fragments.add(new OtherCreditCardFragment());
		
		//是制定缓存区间的个数，与centuryFragmentPagerAdapter无关
		vp_credit.setOffscreenPageLimit(PAGE_COUNT);
		MyFragmentPagerAdapter centuryFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		vp_credit.setAdapter(centuryFragmentPagerAdapter);
	}
	
	private void initListener(){
		
		rb_mycard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Checking a tab moves the pager; onPageScrolled then checks the same button
					// again once the page settles.
					vp_credit.setCurrentItem(FLAG_MYCARD);
				}
				
			}
		});
		
		rb_othercard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					vp_credit.setCurrentItem(FLAG_OTHERCARD);
				}
				
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page index becomes the request code, so the result is routed back to the
				// page that started binding.
				action(vp_credit.getCurrentItem());
			}
		});

		vp_credit.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//处理ViewPager滑动时，tab_line标签页滑动的效果。
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tab_line.getLayoutParams();
				// The underline moves in proportion to the scroll: with tabWith 540, position 0
				// and offset 0.5 give a left margin of 270.
				layoutParams.leftMargin = (int) ((position + positionOffset) * tabWith);
				tab_line.setLayoutParams(layoutParams);
				//接着处理ViewPager滑动后中间区域的显示。
				if(positionOffset == 0){
                    currentItem = vp_credit.getCurrentItem();
                    // The pager index is used as the child index, so the RadioGroup's children
                    // must be the two buttons in page order.
                    RadioButton rb = (RadioButton) rg_tab.getChildAt(currentItem);
                    rb.setChecked(true);
                    // 记录当前显示的Fragment
                    currentF =  fragments.get(currentItem);
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initTabLine() {
		Display display = getWindowManager().getDefaultDisplay();
		// Two tabs share the screen width, so a 1080-pixel display gives a 540-pixel underline.
		int displayW = display.getWidth();
		ViewGroup.LayoutParams layoutParams = tab_line.getLayoutParams();
		layoutParams.width = displayW / 2;
		tab_line.setLayoutParams(layoutParams);
		tabWith = layoutParams.width;
	}


	protected void action(int flag){
		Intent intent = new Intent(this,BindCreditCardActivity.class);
		// BindCreditCardActivity receives "flag" set to "noPass" and the page index under
		// "flag_credit".
		intent.putExtra("flag","noPass");
		intent.putExtra("flag_credit",flag);
		startActivityForResult(intent,flag);
	}
 
	/**
	 * 刷新fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled bind refreshes nothing; any other result code counts as done.
		if(resultCode != RESULT_CANCELED){
			if(requestCode == FLAG_MYCARD){
				currentItem = FLAG_MYCARD;
				((MyCreditCardFragment) currentF).loadCardList(FLAG_MYCARD);
				vp_credit.setCurrentItem(currentItem, true);
			}else if(requestCode == FLAG_OTHERCARD){
				currentItem = FLAG_OTHERCARD;
				((OtherCreditCardFragment) currentF).loadCardList(FLAG_OTHERCARD);
				vp_credit.setCurrentItem(currentItem, true);
			}else if(requestCode == 102 || requestCode == 103 || requestCode == 100){
                List<Fragment> fragments = getSupportFragmentManager().getFragments(); //得到fragmentActivity内嵌的所有fragment
                for (Fragment fragment : fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
		}

	}

	/**
	 * Serves fragments from the shared list and keeps that list in step with what the
	 * FragmentManager actually holds.
	 */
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
			// FragmentPagerAdapter returns the fragment already attached for this position when
			// there is one. Storing it keeps fragments, and the currentF taken from it, pointing
			// at the live instance rather than at the one created in initView.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

}
