/*
 * Exercises settlement-card binding against the server state that AuthSupport sets up. submit
 * fills SettleCardAuthActivity, picks a bank, confirms the address dialog and presses OK. The
 * first test follows a card through onboarding, a second card through adding, making it default
 * and unbinding the first. The second test checks four-digit grouping in the number field and that
 * a number failing CardRules.validCardNumber is refused. card turns a server card into a
 * SettlementCardBean for the details screen, and shows searches a view tree for a text.
 */
package com.talnerel.wallet.module.settlecard;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.SettlementCardBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.AuthSupport;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.module.bankcard.SettleCardListActivity;
import com.talnerel.wallet.module.bankcard.SettlementCardDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AuthEndpoints;
import standin.server.BankCardEndpoints;
import standin.server.CardRules;

/**
 * The settlement card: the first one ends the onboarding, the next login goes home; a second card
 * is added, made the default card, and the first is unbound. Card numbers are grouped by four as
 * they are typed, and a number with a wrong check digit is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SettleCardJobTest {

    @Before
    public void setUp() {
        AuthSupport.loggedIn("13912347030");
        AuthSupport.idDone("钱伟", CardRules.idNumber("31010119880808123"));
        merchant.face = true;
    }

    /**
     * flag sets the form's mode: the tests use next for onboarding and add for an extra card. The
     * method returns right after OK is clicked, so callers wait on server or screen state.
     */
    private SettleCardAuthActivity submit(String flag, String number, int bankPosition) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettleCardAuthActivity.class).putExtra("flag", flag);
        SettleCardAuthActivity form = Robolectric.buildActivity(SettleCardAuthActivity.class, start).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("13912347030");
        ((EditText) form.findViewById(R.id.et_card_no)).setText(number);
        Spinner bank = form.findViewById(R.id.spinner_bank1);
        bank.setSelection(bankPosition);
        // Besides setSelection, the selection listener is called directly with the same position
        // and id, so the form records the bank without waiting for the spinner's own callback.
        bank.getOnItemSelectedListener().onItemSelected(bank, null, bankPosition, bankPosition);
        form.findViewById(R.id.tv_account_opening_address).performClick();
        // The address picker is a fragment; once its view exists, btnSubmit accepts the picker's
        // current choice.
        await(() -> addressDialog(form) != null && addressDialog(form).getView() != null);
        addressDialog(form).getView().findViewById(R.id.btnSubmit).performClick();
        form.findViewById(R.id.btn_ok).performClick();
        return form;
    }

    private static ShowBankAddressDialog addressDialog(SettleCardAuthActivity form) {
        // Returns the first ShowBankAddressDialog among the form's fragments, or null until one
        // has been added.
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowBankAddressDialog) {
                return (ShowBankAddressDialog) f;
            }
        }
        return null;
    }

    @Test
    public void theFirstCardEndsOnboardingAndTheDefaultCardCannotBeUnbound() {
        String first = CardRules.cardNumber("102", false, "5550001111");
        // A bank other than the card's own asks first (MaterialDialogs, whose resources the build
        // does not merge yet), so the card's own bank is chosen here.
        SettleCardAuthActivity form = submit("next", first, 1);
        // The server's settleCard flag turns on when the bind lands; after that nextPage reports
        // HOME and the form starts MainActivity.
        await(() -> merchant.settleCard);
        assertEquals("HOME", merchant.nextPage());
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        String second = CardRules.cardNumber("308", false, "5550002222");
        submit("add", second, 12);
        AuthEndpoints.State st = AuthEndpoints.state(server);
        // The server's card list for this customer now holds both cards.
        await(() -> st.settleCards.get(merchant.customerNo).size() == 2);

        ActivityController<SettleCardListActivity> listController = Robolectric.buildActivity(SettleCardListActivity.class).setup();
        RecyclerView list = listController.get().findViewById(R.id.list_card);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // the head bar's 添加 opens the form for another card
        TextView add = listController.get().findViewById(R.id.tvRight);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        assertEquals("add", shadowOf(listController.get()).getNextStartedActivity().getStringExtra("flag"));
        // The details screen is opened directly with the card as the server stores it, converted
        // by card().
        Intent details = new Intent(listController.get(), SettlementCardDetailsActivity.class).putExtra("cardInfo", card(second, st));
        SettlementCardDetailsActivity detail = Robolectric.buildActivity(SettlementCardDetailsActivity.class, details).setup().get();
        detail.findViewById(R.id.img_default).performClick();
        // The selected state of img_default signals that the change took effect; the merchant's
        // cardNo on the server then equals the second number.
        await(() -> detail.findViewById(R.id.img_default).isSelected());
        assertEquals(second, merchant.cardNo);

        // The old adapter is kept so the wait below can tell when pause and resume have loaded a
        // new one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        listController.pause().resume();
        await(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 2);
        // Laid out on a full 1080 by 1920 area so that both rows exist as children 0 and 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the default card, as the final assert shows by finding only the second card
        // left, and its unbind button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_unbind).getVisibility());
        list.getChildAt(1).findViewById(R.id.tv_unbind).performClick();
        // Unbinding asks for confirmation in a dialog, and btn_confirm sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> st.settleCards.get(merchant.customerNo).size() == 1);
        assertEquals(second, st.settleCards.get(merchant.customerNo).get(0).bankAccountNo);
    }

    @Test
    public void theCardNumberIsGroupedByFourAndAWrongCheckDigitIsRefused() {
        String good = CardRules.cardNumber("102", false, "5550003333");
        assertTrue(CardRules.validCardNumber(good));
        char last = good.charAt(good.length() - 1);
        // Replaces the last digit with the next one mod 10, so 7 becomes 8 and 9 becomes 0;
        // exactly one digit changes, which makes the check fail.
        String bad = good.substring(0, good.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
        assertFalse(CardRules.validCardNumber(bad));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettleCardAuthActivity.class).putExtra("flag", "next");
        SettleCardAuthActivity form = Robolectric.buildActivity(SettleCardAuthActivity.class, start).setup().get();
        EditText number = form.findViewById(R.id.et_card_no);
        // Typed one character at a time with append, so the field's formatting runs after each
        // digit.
        for (char c : good.substring(0, 9).toCharArray()) {
            number.append(String.valueOf(c));
        }
        // For digits d1..d9 the field reads d1d2d3d4 d5d6d7d8 d9, while getCardNumber returns the
        // nine digits without spaces.
        assertEquals(good.substring(0, 4) + " " + good.substring(4, 8) + " " + good.charAt(8), number.getText().toString());
        assertEquals(good.substring(0, 9), form.getCardNumber());

        // This form is finished before submit builds a new one.
        form.finish();
        SettleCardAuthActivity refused = submit("next", bad, 1);
        // The refusal text is found by walking every view in the window.
        await(() -> shows(refused.getWindow().getDecorView(), "银行卡号不正确"));
        // The shared merchant record still has no settlement card.
        assertFalse(merchant.settleCard);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against the CharSequence, so any spans on the text do not matter.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        // Searches depth-first through each child and stops at the first match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SettlementCardBean card(String number, AuthEndpoints.State st) {
        for (BankCardEndpoints.SettleCard c : st.settleCards.get(merchant.customerNo)) {
            if (c.bankAccountNo.equals(number)) {
                // Round-trips the server card through JSON into SettlementCardBean, which carries
                // over only fields whose names match. Returns null when the number is not on file.
                return new Gson().fromJson(new Gson().toJson(c), SettlementCardBean.class);
            }
        }
        return null;
    }
}
