package com.talnerel.wallet.camera.system;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.wallet.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.server.CardPicture;
import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/** Shared steps of the issue-7 tests: a logged-in merchant, waiting, and card pictures. */
public final class P7Support {
    public static MposServer server;
    public static ServerState.Account account;
    public static ServerState.Merchant merchant;
    /** Log lines written before this test's merchant logged in (earlier runs share the log file). */
    private static int logStart;

    private P7Support() {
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
        logStart = logLines().size();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The code of the last SMS the server sent to the phone (written to its log). */
    public static String lastSms(String phone) {
        String code = null;
        java.util.List<String> lines = logLines();
        for (String line : lines.subList(Math.min(logStart, lines.size()), lines.size())) {
            int at = line.indexOf("SMS phone=" + phone + " ");
            if (at >= 0) {
                code = line.substring(line.indexOf("code=", at) + 5).trim();
            }
        }
        return code;
    }

    private static java.util.List<String> logLines() {
        try {
            File log = new File(server.log().path());
            return log.exists() ? java.nio.file.Files.readAllLines(log.toPath()) : new java.util.ArrayList<>();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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
