package com.talnerel.wallet.camera.system;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.server.CardPicture;
import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/** Shared steps of the authentication and card tests: a logged-in merchant and card pictures. */
public final class AuthSupport {
    public static MposServer server;
    public static ServerState.Account account;
    public static ServerState.Merchant merchant;

    private AuthSupport() {
    }

    /** A merchant logged in on the stand-in server, with camera, storage and location allowed. */
    public static void loggedIn(String phone) {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        server = StandinEnvironment.start(app);
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        account = server.state().account(phone) != null ? server.state().account(phone) : server.state().register(phone, "abc12345");
        merchant = account.merchants.get(0);
        ServerState.Session session = server.state().login(account);
        session.customerNo = merchant.customerNo;
        UserInfoUtils.setUserId(account.phone);
        UserInfoUtils.setLoginKey(session.loginKey);
        StorageUtils.getDefaultStore().encode("merchantCode", session.customerNo);
        MerchantSession.markLog(server);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A merchant whose ID step is done (name and number on file). */
    public static void idDone(String name, String idNumber) {
        account.personalName = name;
        account.identityNo = idNumber;
        merchant.idFront = merchant.idBack = merchant.idHand = true;
    }

    /** A card picture whose text layer holds the given lines ("number=..."). */
    public static File picture(String name, String... lines) {
        try {
            return CardPicture.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), lines);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the OCR camera the screen started for result and picks the picture from the album; the
     * camera screen is returned while it reads the card.
     */
    public static CustomOcrCameraActivity scan(Activity screen, File picture) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(CustomOcrCameraActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        CustomOcrCameraActivity camera = Robolectric.buildActivity(CustomOcrCameraActivity.class, started.intent).setup().get();
        pick(camera, picture);
        return camera;
    }

    /** Picks the picture on an open camera screen. */
    public static void pick(CustomOcrCameraActivity camera, File picture) {
        camera.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
