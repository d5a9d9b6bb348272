package com.talnerel.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;

import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UserInfoUtils;

import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * Collection-screen tests: a new, fully authenticated merchant logged in on the stand-in server,
 * with a place to be located at and the permissions the collection screens ask for.
 */
public final class CollectionSupport {
    public MposServer server;
    public ServerState.Account account;
    public ServerState.Merchant merchant;
    public ServerState.Session session;

    public static CollectionSupport merchant(Application app) {
        CollectionSupport s = new CollectionSupport();
        s.server = StandinEnvironment.start(app);
        ServerState state = s.server.state();
        // The phone number is "1375" plus seven zero-padded digits taken from the clocks. For
        // example, a sum of 123456789012 leaves 6789012, giving 13756789012, so repeated runs
        // seldom register the same number.
        String phone = "1375" + String.format("%07d", (SystemClock.uptimeMillis() + System.nanoTime()) % 10000000);
        s.account = state.register(phone, "abc12345");
        s.account.personalName = "王芳";
        s.account.identityNo = "110101199003071234";
        s.merchant = s.account.merchants.get(0);
        // Marks every verification step as complete so the collection screens treat the merchant
        // as fully authenticated.
        s.merchant.idFront = s.merchant.idBack = s.merchant.idHand = s.merchant.face = s.merchant.settleCard = true;
        s.merchant.bankName = "中国银行";
        s.merchant.cardNo = "6216610000000000018";
        s.session = state.login(s.account);
        s.session.customerNo = s.merchant.customerNo;
        UserInfoUtils.setUserId(phone);
        UserInfoUtils.setLoginKey(s.session.loginKey);
        UserInfoUtils.setMerKey(s.merchant.merKey);
        UserInfoUtils.setPlatFormCode(app, s.merchant.partnerNo);
        UserInfoUtils.setCustomerTypeLevel(app, "33");
        StorageUtils.getDefaultStore().encode("merchantCode", s.merchant.customerNo);
        StorageUtils.getDefaultStore().encode("phoneNo", phone);
        System.setProperty("standin.location", "31.2304|121.4737|上海市|上海市|黄浦区|南京东路|1号|310101|289|");
        // Grants the location, camera, storage and notification-policy permissions up front so no
        // screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider lets location requests proceed instead of reporting that
        // location is off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The field is static, so setting it to 0 clears it for the whole process before the next
        // click.
        try {   // the double-click guard's last click may be left from an earlier test's clock
            java.lang.reflect.Field last = com.talnerel.base.activity.RxLifecycleActivity.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** Types an amount on the screen's AmountKeyboardView, key by key, then presses collect. */
    public static void typeAndCollect(android.view.View keyboard, String amount) {
        // Each character is pressed as its own key, so the amount must use only characters that
        // have a key label, such as digits or a dot.
        for (char c : amount.toCharArray()) {
            key(keyboard, String.valueOf(c)).performClick();
        }
        key(keyboard, keyboard.getContext().getString(R.string.keyboard_collect)).performClick();
    }

    private static android.view.View key(android.view.View v, String label) {
        // Depth-first search: a TextView whose text equals the label is returned before its
        // siblings are searched, and null comes back if nothing matches.
        if (v instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View hit = key(g.getChildAt(i), label);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** A camera preview frame (NV21, 640 x 480) showing a QR code of text. */
    public static byte[] qrFrame(String text) throws com.google.zxing.WriterException {
        int w = 640, h = 480;
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame holds a full-size luma plane (640*480 = 307200 bytes) followed by half as
        // much chroma, 460800 bytes in all; filling with 0xFF makes the picture white.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    // The 300 x 300 code is centred: (640-300)/2 = 170 across and (480-300)/2 = 90
                    // down, so module (0,0) lands at index 90*640+170 = 57770; only the luma plane
                    // is darkened.
                    frame[(y + 90) * w + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    /** The server's record of a merchant's newest payment. */
    public ServerState.Payment lastPayment() {
        ServerState state = server.state();
        // Holds the state's lock while walking the list, so code that locks the same object cannot
        // change it mid-scan.
        synchronized (state) {
            ServerState.Payment last = null;
            for (ServerState.Payment p : state.payments) {
                if (merchant.customerNo.equals(p.customerNo)) {
                    // Keeps overwriting, so the result is the last matching payment in list order,
                    // or null if the merchant has none.
                    last = p;
                }
            }
            return last;
        }
    }
}
