package com.landicorp.andcomlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the device-test app: one test screen by name, with the terminal's stand-in devices
 * (DevTestDevices) and the FTP stand-in server on a free loopback port.
 * mvn -q -f devtest/pom.xml test -Dtest=RunDevTest -Dscreen=BluetoothActivity [-Dsteps=file]
 * Prints each screen as text (view class, id name, text, enabled/checked), the toasts, screens
 * handed to other apps and SMS sent, and writes a PNG of it to <build dir>/screens/NN-Screen-step.png. A steps file has one step a line ('#' starts a comment):
 *   tap X        click the view whose id name or text is X (the open dialog first)
 *   item N       click row N of the screen's list
 *   type X TEXT  type TEXT into the field whose id name or hint is X ('*' = first field);
 *                {ftp.port} in TEXT is the FTP stand-in's port
 *   wait S       let S seconds pass (workers, GPS fixes, sensor readings, services run)
 *   plug udisk   plug a U-disk in (plug otg: an OTG disk)
 *   log TEXT     write TEXT to the test log folder (what the FTP screen uploads)
 *   back         close the open dialog, else the screen
 *   start NAME   start another screen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunDevTest {
    /**
     * Pixel size used by show for both layout and the PNG: width exactly 480, height at most 800.
     */
    static final int W = 480, H = 800;

    Application app;
    /**
     * Controller of the screen being driven; start replaces it, and a back step or the cleanup in
     * run destroys it.
     */
    ActivityController<? extends Activity> current;
    /**
     * Wall-clock time of the last GPS fix; it starts at 0, so the first settle pass sends a fix at
     * once.
     */
    long lastFix;
    int shot;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        // With no screen given, the test only lists the manifest's screens and passes without
        // starting anything.
        if (screen.isEmpty()) {
            System.out.println("== give a screen: -Dscreen=NAME, one of " + screens());
            return;
        }
        DevTestDevices.platform(app);
        FakeFtpServer ftp = DevTestDevices.startFtp();
        System.out.println("== FTP stand-in on 127.0.0.1:" + ftp.getServerControlPort()
                + " (user " + DevTestDevices.FTP_USER + ", password " + DevTestDevices.FTP_PASSWORD + ")");
        // The finally block stops the FTP server even when a step throws.
        try {
            start(screen);
            String steps = System.getProperty("steps", "");
            List<String> lines = steps.isEmpty() ? Collections.<String>emptyList()
                    : Files.readAllLines(stepsFile(steps).toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                // A '#' later in a line is kept as part of the step; only lines starting with it
                // are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The port is put in before the line is echoed and run, e.g. 'type port
                // {ftp.port}' becomes 'type port 2121' when the server got 2121.
                line = line.replace("{ftp.port}", String.valueOf(ftp.getServerControlPort()));
                System.out.println("== " + line);
                step(line);
                settle(300);
                // The screenshot is named after the step's first word only, so 'tap OK' gives e.g.
                // 01-BluetoothActivity-tap.png.
                show(firstWord(line));
            }
        } finally {
            // A back step may already have destroyed the screen, in which case it is not destroyed
            // again.
            if (current != null && !current.get().isDestroyed()) {
                current.pause().stop().destroy();
            }
            ftp.stop();
        }
    }

    /** A relative steps path is taken from the folder mvn was started in. */
    static File stepsFile(String path) {
        // devtest.cwd is read only for relative paths; without it they resolve against the test
        // process's working folder.
        File f = new File(path);
        return f.isAbsolute() ? f : new File(System.getProperty("devtest.cwd", "."), path);
    }

    List<String> screens() throws Exception {
        List<String> names = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Keeps the part after the last dot, e.g. x.y.BluetoothActivity gives
            // BluetoothActivity.
            names.add(info.name.substring(info.name.lastIndexOf('.') + 1));
        }
        return names;
    }

    void start(String name) throws Exception {
        String found = null;
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Matches the full name or the part after a dot, so BluetoothActivity does not match
            // LeBluetoothActivity; when several match, the last in the manifest wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                found = info.name;
            }
        }
        if (found == null) {
            throw new AssertionError("no screen " + name + " in the manifest: " + screens());
        }
        System.out.println("== start " + found);
        Intent intent = new Intent().setClassName(app, found);
        // setup() takes the screen through create, start and resume to visible; the previous
        // controller is only replaced, not finished.
        current = Robolectric.buildActivity(Class.forName(found).asSubclass(Activity.class), intent).setup();
        settle(300);
        show("start");
    }

    void step(String line) throws Exception {
        // At most three parts, so the TEXT of 'type X TEXT' keeps its spaces.
        String[] p = line.split("\\s+", 3);
        switch (p[0]) {
            case "tap":
                // The key is everything after 'tap ', so 'tap Start test' looks for 'Start test'.
                find(line.substring(4).trim(), false).performClick();
                break;
            case "item": {
                ListView list = first(top(), ListView.class);
                int n = Integer.parseInt(p[1]);
                // A ListView's children are only the rows on screen, so row n is child n minus the
                // first visible position: row 5 with row 3 at the top is child 2.
                list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                break;
            }
            case "type":
                ((EditText) find(p[1], true)).setText(p.length > 2 ? p[2] : "");
                break;
            case "wait":
                // Seconds may be fractional: 'wait 1.5' settles for 1500 ms.
                settle((long) (Double.parseDouble(p[1]) * 1000));
                break;
            case "log":
                com.landicorp.logging.TestLogger.log("RunDevTest", line.substring(4).trim());
                break;
            case "plug":
                DevTestDevices.plugDisk(app, "otg".equals(p[1]) ? DevTestDevices.UDISK_OTG : DevTestDevices.UDISK);
                break;
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    current.get().finish();
                    // Driving the controller runs the pause, stop and destroy callbacks; after
                    // this show prints '(no screen)' until another start.
                    current.pause().stop().destroy();
                }
                break;
            }
            case "start":
                start(p[1]);
                break;
            default:
                throw new AssertionError("unknown step: " + line);
        }
    }

    /** Lets ms pass: the main looper runs, the GPS reports a fix each second, services run. */
    void settle(long ms) throws Exception {
        // The loop ends on wall-clock time while each pass advances the looper's clock by 50 ms;
        // do-while means even settle(0) runs one pass.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (current != null && current.get() instanceof BluetoothLeActivity) {
                BluetoothLeActivity le = (BluetoothLeActivity) current.get();
                if (le.leManager != null && le.leManager.getGatt() != null && le.leManager.getGatt() != bleReader) {
                    bleReader = le.leManager.getGatt();
                    DevTestDevices.bleReader(bleReader);
                }
            }
            // Fixes and sensor readings go out at most once per wall-clock second, however often
            // settle is called.
            if (System.currentTimeMillis() - lastFix >= 1000) {
                lastFix = System.currentTimeMillis();
                DevTestDevices.gpsFix(app);
                DevTestDevices.sensorReadings(app);
            }
            DevTestDevices.runServices(app);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Last GATT handed to DevTestDevices.bleReader, so the same one is not handed over twice.
     */
    android.bluetooth.BluetoothGatt bleReader;

    /** The open dialog's window, else the screen's. */
    View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it counts only while showing.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.get().getWindow().getDecorView();
    }

    View find(String key, boolean field) {
        View found = find(top(), key, field);
        if (found == null) {
            throw new AssertionError("no view '" + key + "' on the screen");
        }
        return found;
    }

    static View find(View v, String key, boolean field) {
        // A view that is not shown, itself or through a hidden parent, is skipped together with
        // its subtree.
        if (!v.isShown()) {
            return null;
        }
        // In field mode only EditTexts can match, but other views are still searched for EditTexts
        // inside them.
        boolean right = !field || v instanceof EditText;
        // Tried on each view in this order: '*' for any EditText, the id name, the text, then the
        // hint; the depth-first walk returns the first view that matches.
        if (right && ("*".equals(key) && v instanceof EditText || key.equals(idName(v))
                || v instanceof TextView && (key.equals(((TextView) v).getText().toString())
                || ((TextView) v).getHint() != null && key.equals(((TextView) v).getHint().toString())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, field);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View v, Class<T> type) {
        // Returns the first shown view of the type in depth-first order, or null when there is
        // none.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = first(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String idName(View v) {
        // Views without an id get null, so dump prints no '#' for them.
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            // An id with no resource entry falls back to its number, which tap and type can then
            // match.
            return String.valueOf(v.getId());
        }
    }

    static String firstWord(String line) {
        // E.g. 'wait 2' gives 'wait'; run trims the line first, so the first part is not empty.
        return line.split("\\s+")[0];
    }

    void show(String step) throws Exception {
        // With no live screen, the toasts, started screens and SMS are not reported on this call
        // either.
        if (current == null || current.get().isDestroyed()) {
            System.out.println("-- (no screen)");
            return;
        }
        View root = top();
        // Layout uses at least 1 px of height, so a root that measured 0 is still laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, W, Math.max(root.getMeasuredHeight(), 1));
        String name = current.get().getClass().getSimpleName();
        System.out.println("-- screen " + name);
        dump(root, "  ");
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("devtest.out", "target"), "screens");
        dir.mkdirs();
        // E.g. the first call writes 00-BluetoothActivity-start.png; with a dialog on top the
        // screen's class name is still used.
        File f = new File(dir, String.format("%02d-%s-%s.png", shot++, name, step));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + f.getAbsolutePath());
        // Only a toast not printed before is reported, so a toast that stays across several steps
        // appears once.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Each call removes the started screen from the queue, so each start is printed once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("   started: " + started + " " + started.getExtras());
        }
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms != null) {
            // Clearing it keeps the same SMS from being printed again at every later step.
            shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
            System.out.println("   sms sent to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
    }

    android.widget.Toast lastToast;

    static void dump(View v, String indent) {
        // Hidden or zero-sized views are left out with their children, so a GONE container prints
        // nothing below it.
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) {
            s.append(" #").append(id);
        }
        if (v instanceof TextView) {
            // Line breaks are escaped to keep each view on one output line: a, CR, LF, b prints as
            // a\nb.
            s.append(" \"").append(((TextView) v).getText().toString().replace("\r", "").replace("\n", "\\n")).append('"');
        }
        if (!v.isEnabled()) {
            s.append(" disabled");
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            s.append(" checked");
        }
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
