/*
 * Hosts a CouponFragment built from this activity's intent extras. When a screen it launched
 * returns RESULT_OK, it passes that result back to its own caller and closes.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnerel.wallet.R;

public class CouponActivity extends AppCompatActivity {
    CouponFragment couponFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded. Any other result leaves this screen open.
        if (resultCode == RESULT_OK){
            setResult(resultCode,data);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // getExtras may be null. The fragment then puts an empty Bundle in its place in initDatas.
        couponFragment = CouponFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, couponFragment).commit();
    }
}
