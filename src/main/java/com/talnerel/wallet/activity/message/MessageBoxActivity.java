/*
 * Message box screen with two tabs, system messages and campaign messages, switched by a
 * SegmentView. onCreate binds the views, sets up the toolbar and segment, then builds both
 * fragments. It reuses any fragment the FragmentManager restored under its class-name tag and
 * shows tab 0. showFragment hides the current fragment, adds the target on first use and shows it,
 * so both fragments stay alive once they have been displayed. The new-message dot is hidden when
 * the second tab is chosen.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.SegmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子
 */
public class MessageBoxActivity extends BaseActivity {

    @BindView(R.id.common_toolbar)
    Toolbar mCommonToolbar;
    @BindView(R.id.segmentview)
    SegmentView mSegment;
    @BindView(R.id.icon_yet_message)
    ImageView mIconYetMessage;

    Unbinder unbinder;
    private List<BaseFragment> fragments;
    /**
     * The fragment that showFragment hides on the next switch.
     */
    private BaseFragment currentFragment;
    private FragmentTransaction transaction;
    /**
     * Order matches the fragments list: index 0 is system messages and index 1 is campaign
     * messages.
     */
    private static final int[] segmentTitleIds = {
            R.string.message_system,
            R.string.message_variation
    };

    private void initFragments() {
        fragments = new ArrayList<>();
        // Looking up the class-name tag finds fragments the FragmentManager kept across
        // recreation, so no second copy is added.
        BaseFragment system = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(SystemMessageBoxFragment.class.getName());
        BaseFragment activity = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(ActivityMessageBoxFragment.class.getName());
        fragments.add(system != null ? system : SystemMessageBoxFragment.newInstance(new Bundle()));
        fragments.add(activity != null ? activity : ActivityMessageBoxFragment.newInstance(new Bundle()));
        // After recreation, a restored campaign fragment becomes current, so showFragment(0) hides
        // it instead of leaving both visible.
        if (fragments.get(1).isAdded()) {
            currentFragment = fragments.get(1);
        }
        showFragment(0);
    }

    private void initSegment() {
        if (UserInfoUtils.hasNewMessage(mContext))
            mIconYetMessage.setVisibility(View.VISIBLE);

        mSegment.setSegmentText(getString(segmentTitleIds[0]), 0);
        mSegment.setSegmentText(getString(segmentTitleIds[1]), 1);
        mSegment.setSelect(0);

        // Only indices 0 and 1 have a branch in onSegmentSelected. Any other index does nothing.
        mSegment.setOnSegmentViewClickListener(this::onSegmentSelected);
    }

    private void initToolbar() {
        mCommonToolbar.setTitle("");
        setSupportActionBar(mCommonToolbar);
        mCommonToolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        mCommonToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onSegmentSelected(View clickView, int index) {
        switch (index) {
            case 0:
                showFragment(0);
                break;
            case 1:
                showFragment(1);
                // Choosing the campaign tab hides the new-message dot for the rest of this
                // screen's life.
                if (mIconYetMessage.getVisibility() == View.VISIBLE) {
                    mIconYetMessage.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void showFragment(int index) {
        transaction = getSupportFragmentManager().beginTransaction();

        // On the first call this is null unless initFragments found a restored campaign fragment.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragments.get(index);

        if (!currentFragment.isAdded()) {
            // The tag is the class name, the same key that initFragments looks up.
            transaction.add(R.id.content_fragment, currentFragment, currentFragment.getClass().getName());
        }

        transaction.show(currentFragment);
        // commitAllowingStateLoss lets the switch run even after the activity's state is saved. If
        // that state is later restored, the switch is lost.
        transaction.commitAllowingStateLoss();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        ButterKnife.bind(this);
        // The Unbinder kept here is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        // Hidden by default. initSegment shows it if UserInfoUtils reports new messages.
        mIconYetMessage.setVisibility(View.GONE);

        initToolbar();
        initSegment();
        // Runs last, after the segment is set up, and its showFragment(0) matches the segment's
        // initial selection of 0.
        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
