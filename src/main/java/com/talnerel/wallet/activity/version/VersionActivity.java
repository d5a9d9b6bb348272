/*
 * Shows the version screen. onCreate inflates the layout and binds views with ButterKnife, then
 * sets the right-hand title text and attaches the status bar helper, which onDestroy detaches
 * again. Tapping the left title control closes the screen.
 */
package com.talnerel.wallet.activity.version;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.common.util.StatusBarUtils;
import com.talnerel.wallet.R;

public class VersionActivity extends BaseActivity {

    @BindView(R.id.title_right)
    TextView titleRight;

    private void setupViews() {
        StatusBarUtils.attach(this);
        titleRight.setText(getString(R.string.version_description));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);
        // Binding must come before setupViews, because titleRight stays null until ButterKnife
        // fills it.
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatusBarUtils.detach(this);
    }

    @OnClick(R.id.title_left)
    public void onViewClicked(View view) {
        // Only title_left is wired to this handler, so any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

}
