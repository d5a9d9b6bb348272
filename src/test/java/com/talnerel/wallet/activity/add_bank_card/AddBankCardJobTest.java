/*
 * Tests adding a quick-pay bank card against the local server: the card's bank is looked up from
 * its number, the bind is confirmed with the SMS code, and the card then shows up in the card
 * list. setUp signs in and completes identity verification before each test. Other tests check
 * that the card scan starts only after the camera permission is granted, and that a profile load
 * failing against a closed port is reported while the loading dialog is dismissed.
 */
package com.talnerel.wallet.activity.add_bank_card;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.lastSmsCode;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.bank_card_list.MyBankCardActivity;
import com.talnerel.wallet.activity.quick_trade.result.QuickBindSuccActivity;
import com.talnerel.wallet.camera.system.AuthSupport;
import com.talnerel.wallet.camera.system.CustomOcrCameraActivity;
import com.zenbetec.environmentswitcher.EnvironmentSwitcher;
import com.zenbetec.environmentswitcher.bean.EnvironmentBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import standin.server.CardRules;

/**
 * A quick-pay card: its bank is looked up from the number, the bind is confirmed with the SMS code
 * the bank sends, the success page opens and the card is listed under my bank cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AddBankCardJobTest {

    @Before
    public void setUp() {
        AuthSupport.loggedIn("13912347020");
        // Identity verification is finished with a name and ID number, so the form has a verified
        // name to show.
        AuthSupport.idDone("赵磊", CardRules.idNumber("11010119850505123"));
    }

    @Test
    public void aDebitCardIsBoundBySmsAndListed() {
        AddBankCardInfoActivity form = Robolectric.buildActivity(AddBankCardInfoActivity.class).setup().get();
        // The name field's hint ends with the last character of the verified name once the profile
        // has loaded.
        await(() -> ((EditText) form.findViewById(R.id.et_user_name)).getHint().toString().endsWith("磊"));
        EditText number = form.findViewById(R.id.et_bank_card_number);
        number.setText(CardRules.cardNumber("102", false, "3456789012"));
        // Losing focus on the number field is what triggers the bank lookup, so the listener is
        // called by hand after the text is set.
        number.getOnFocusChangeListener().onFocusChange(number, false);
        await(() -> "中国工商银行".equals(((TextView) form.findViewById(R.id.tv_bank_name)).getText().toString()));
        ((EditText) form.findViewById(R.id.et_mobile_number)).setText("13912347020");
        ((CheckBox) form.findViewById(R.id.cb_agreement)).setChecked(true);
        form.findViewById(R.id.btn_next_addBankCard).performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);

        Intent smsStep = shadowOf(form).getNextStartedActivity();
        AddBankCardAcvity sms = Robolectric.buildActivity(AddBankCardAcvity.class, smsStep).setup().get();
        ((EditText) sms.findViewById(R.id.et_smsValidateNumber)).setText(lastSmsCode(AuthSupport.server, "13912347020"));
        sms.findViewById(R.id.btn_next_addBankCard).performClick();
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        assertEquals(QuickBindSuccActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.rv_bank_card);
        // The bound card must be the only one listed.
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theCardScanStartsOnlyOnceTheCameraIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AddBankCardInfoActivity form = Robolectric.buildActivity(AddBankCardInfoActivity.class).setup().get();
        form.findViewById(R.id.iv_camera_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-arms ButterKnife's click debounce for the next test
        // Consumes the intent of the permission request so that the next assertions see only the
        // camera screen.
        shadowOf(form).getNextStartedActivity(); // the system's permission request
        String[] camera = {Manifest.permission.CAMERA};
        // 302 is the request code the form answers. A denial starts nothing.
        form.onRequestPermissionsResult(302, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(form).getNextStartedActivity());
        form.onRequestPermissionsResult(302, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CustomOcrCameraActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedProfileLoadClosesTheLoadingAndSaysSo() throws Exception {
        String dead;
        // Port 0 makes the system hand out a free port. The socket closes when the try block ends,
        // so nothing listens at that address afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/mobileserver/";
        }
        // Points the app's environment at that address, so the form's profile request fails.
        EnvironmentSwitcher.setAppEnvironmentEnvironment(RuntimeEnvironment.getApplication(),
                new EnvironmentBean("standin", dead, "本地服务", EnvironmentSwitcher.MODULE_APPENVIRONMENT));
        AddBankCardInfoActivity form = Robolectric.buildActivity(AddBankCardInfoActivity.class).setup().get();
        await(() -> "获取信息失败".equals(shownMessage(form)));
        // After the failure message, the loading dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
