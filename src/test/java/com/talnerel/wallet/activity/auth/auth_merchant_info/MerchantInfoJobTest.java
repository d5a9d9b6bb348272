package com.talnerel.wallet.activity.auth.auth_merchant_info;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.server;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.AuthEndpoints;

/** The merchant form: the shop address comes from the phone's fix, and submitting sends the shop to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MerchantInfoJobTest {

    @Before
    public void setUp() {
        // Pipe-separated fix: the two coordinates first, then the address parts from province down
        // to street and number, then two more fields.
        System.setProperty("standin.location", "22.54|114.05|广东省|深圳市|南山区|科技园路|8号|440305|0755");
        // Login happens after the property is set, so the location is in place before any screen
        // starts.
        AuthSupport.loggedIn("13912347050");
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.location");
    }

    @Test
    public void theShopIsSubmitted() {
        AuthMerchantInfoActivity form = Robolectric.buildActivity(AuthMerchantInfoActivity.class).setup().get();
        EditText address = form.findViewById(R.id.et_shop_address);
        // The address is filled in after the fix arrives, so the test waits for the street name
        // before typing the other fields.
        await(() -> address.getText().toString().contains("科技园路"));
        ((EditText) form.findViewById(R.id.et_shop_short_name)).setText("小周烘焙");
        ((EditText) form.findViewById(R.id.et_user_name)).setText("周敏");
        ((EditText) form.findViewById(R.id.et_phone_number)).setText("13912347050");
        form.findViewById(R.id.btn_next).performClick();
        // Finishing marks the end of the asynchronous submit; the server record is read only after
        // that.
        await(form::isFinishing);
        AuthEndpoints.Auth auth = AuthEndpoints.state(server).auth(merchant.customerNo);
        assertEquals("小周烘焙", auth.shopName);
        // The test never types a company type, so the "B" comes from the form itself.
        assertEquals("B", auth.companyType);
    }
}
