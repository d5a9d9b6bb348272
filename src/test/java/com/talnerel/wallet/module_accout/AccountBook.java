/*
 * Helpers shared by the account-book tests. merchant registers a phone, logs it in and returns the
 * first merchant's customer number. entries reads what the server stored for that number, and save
 * posts one entry through the app's own client and blocks until it is answered. content and layout
 * measure and lay out a view tree so lists create their rows, and withText searches a tree for a
 * label. merchant has to run before save, because save reads the login key and user id that the
 * login stores.
 */
package com.talnerel.wallet.module_accout;

import static com.talnerel.wallet.testsupport.MerchantSession.await;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.SaveAccountParam;
import com.talnerel.wallet.testsupport.MerchantSession;

import java.util.List;

import standin.server.AccountBookEndpoints;
import standin.server.MposServer;
import standin.server.StandinEnvironment;

/** Account-book tests: a new merchant, entries saved through the app's client, and views found in dialogs. */
final class AccountBook {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private AccountBook() {
    }

    /** Registers the phone and logs it in; returns its merchant number. */
    static String merchant(Context app, String phone) {
        MposServer server = StandinEnvironment.start(app);
        synchronized (server.state()) {
            server.state().register(phone, "abc12345");
        }
        MerchantSession.login(app, phone, "abc12345");
        // The first merchant of the newly registered account is the one whose customer number the
        // tests use.
        return server.state().account(phone).merchants.get(0).customerNo;
    }

    static List<AccountBookEndpoints.Entry> entries(Context app, String customerNo) {
        return AccountBookEndpoints.book(StandinEnvironment.start(app)).of(customerNo);
    }

    /** Saves an entry as the account screens do (HttpApiManager.saveAccount); returns null or the error. */
    static String save(Context app, String type, String dictId, String amount, long time) {
        SaveAccountParam param = new SaveAccountParam();
        // The key and user come from the stored login, so without a prior merchant call the
        // request carries no session.
        param.setLoginKey(com.talnerel.base.util.UserInfoUtils.getLoginKey(app));
        param.setUsername(com.talnerel.base.util.UserInfoUtils.getUserId(app));
        param.setSpendingType(type);
        param.setDictId(dictId);
        param.setAmount(amount);
        // The time is sent as epoch milliseconds in decimal, for example 1000 becomes "1000".
        param.setCreateTime(String.valueOf(time));
        // A one-element array lets the callback write the answer. null means no answer yet.
        String[] result = new String[1];
        HttpApiManager.getInstance().saveAccount(param, new BaseCallbackObserver<String>(app) {
            @Override
            public void onNext(String s) {
                // An empty string marks success, so it differs from the pending null.
                result[0] = "";
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into "null", so the wait still ends when an
                // error has no message.
                result[0] = String.valueOf(e.getMessage());
            }
        });
        await(() -> result[0] != null);
        // Success ("") returns null, and any other text is the server's error message, returned as
        // is.
        return result[0].isEmpty() ? null : result[0];
    }

    /** Lays the dialog's views out (a RecyclerView makes its rows then) and returns its content. */
    static View content(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // The width is exactly 1080 and the height at most 1920, so the dialog keeps its own
        // height. It is then laid out at that measured height. Without the layout pass a
        // RecyclerView has no child rows and getChildAt returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        return decor;
    }

    static void layout(View root) {
        // Lays the whole screen out at a fixed 1080×1920, so list rows exist before tests click
        // them by index.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The first view showing exactly this text. */
    static View withText(View root, String text) {
        // contentEquals compares characters, so a styled label still matches. The search is
        // depth-first in child order, and null means no view matched.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
