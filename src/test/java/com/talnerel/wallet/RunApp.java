package com.talnerel.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import standin.server.StandinEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the stand-in server, launches the manifest's launcher (or -Dscreen=CLASS)
 * under Robolectric, prints every screen as text and writes it as a PNG to target/screens/, then
 * follows the steps file named by -Dsteps=FILE (see README.md). Its name has no "Test", so a plain
 * `mvn test` skips it: run `mvn -q test -Dtest=RunApp [-Dsteps=FILE]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(shadows = standin.nfc.ShadowContactlessIsoDep.class)
public class RunApp {
    static final int W = 480, H = 800;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;

    @Test
    public void run() throws Exception {
        logPath = StandinEnvironment.start(RuntimeEnvironment.getApplication()).log().path();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the phone has NFC, switched on; the test card (standin.nfc.ContactlessCard) answers its reads
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // the phone plays its sounds (the scan beep)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // the user allows what the app asks (camera, storage, location, phone)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, screen));
        open(intent);
        settle();
        show("start");
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = codes(raw.trim());
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("== " + line);
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap": tap(line.substring(4).trim()); break;
                case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": back(); break;
                case "swipe": swipe(w.length > 1 && w[1].equals("right") ? -1 : 1); break;
                case "wait": ShadowLooper.idleMainLooper((long) (Double.parseDouble(w[1]) * 1000), java.util.concurrent.TimeUnit.MILLISECONDS); break;
                case "card": card(); break;
                case "scan": scan(line.substring(5).trim()); break;
                case "sign": sign(w[1]); break;
                case "start": open(new Intent().setComponent(new ComponentName(app, w[1]))); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            settle();
            show(w[0]);
        }
    }

    private String logPath;
    private String codes(String line) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(image|sms (\\d+))\\}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String key = m.group(2) == null ? " IMAGE dynamicId=" : "SMS phone=" + m.group(2) + " ", code = "";
            for (String l : Files.readAllLines(new File(logPath).toPath(), StandardCharsets.UTF_8))
                if (l.contains(key)) code = l.substring(l.indexOf("code=") + 5).trim();
            m.appendReplacement(out, code);
        }
        return m.appendTail(out).toString();
    }

    /** Lets the looper and background requests run, then follows the screens the app started. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    open(next);
                } catch (ClassNotFoundException e) {
                    System.out.println("== the app opened " + next.getComponent().getClassName() + ", which is not built");
                }
                continue;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                if (!stack.isEmpty()) {
                    try {   // the screen below gets the result when it started the finished one for a result
                        shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                    stack.peek().restart().start().resume();
                }
            }
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        System.out.println("== open " + cls.getName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app has closed");
        return stack.peek().get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    private void tap(String target) {
        View v = find(target);
        if (v == null) throw new IllegalStateException("nothing to tap: " + target);
        // a tap reaches the nearest view that takes clicks (a list row's text is inside the row)
        while (!v.performClick() && v.getParent() instanceof View) v = (View) v.getParent();
    }

    private void type(String target, String text) {
        View v = find(target);
        if (!(v instanceof EditText)) throw new IllegalStateException("no field: " + target);
        ((EditText) v).setText(text);
    }

    /** Pages the first pager on the screen (swipe left: next page; swipe right: back). */
    private void swipe(int by) {
        androidx.viewpager.widget.ViewPager pager = first(top().getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
        if (pager == null) throw new IllegalStateException("no pager to swipe");
        pager.setCurrentItem(pager.getCurrentItem() + by, false);
    }

    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Holds the test card to the phone: the top screen gets the ISO-DEP tag NFC found. */
    private void card() throws Exception {
        for (java.lang.reflect.Method m : android.nfc.Tag.class.getMethods()) {   // hidden, with an extra cookie since API 33
            if (m.getName().equals("createMockTag")) {
                Object[] args = {new byte[]{1, 2, 3, 4}, new int[]{3 /* ISO_DEP */}, new android.os.Bundle[]{new android.os.Bundle()}, 0L};
                Object tag = m.invoke(null, java.util.Arrays.copyOf(args, m.getParameterCount()));
                stack.peek().newIntent(new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, (android.os.Parcelable) tag));
                return;
            }
        }
        throw new NoSuchMethodException("Tag.createMockTag");
    }

    /** Shows a QR code with TEXT to the camera of the top (scan) screen. */
    private void scan(String text) throws Exception {
        if (top() instanceof android.view.SurfaceHolder.Callback) ((android.view.SurfaceHolder.Callback) top()).surfaceCreated(null);
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field f = com.talnerel.base.support.qrscan.camera.CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        shadowOf((android.hardware.Camera) f.get(com.talnerel.base.support.qrscan.camera.CameraManager.get()))
                .invokePreviewCallback(P9Support.qrFrame(text));
    }

    /** Draws a stroke across the view (a signature pad). */
    private void sign(String target) {
        View pad = find(target);
        if (pad == null) throw new IllegalStateException("nothing to sign on: " + target);
        long t = android.os.SystemClock.uptimeMillis();
        int w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w / 10f, h / 2f, 0));
        for (int x = w / 10; x <= w * 9 / 10; x += Math.max(1, w / 40)) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x, android.view.MotionEvent.ACTION_MOVE, x, h / 2f + (x % 40) - 20, 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + w, android.view.MotionEvent.ACTION_UP, w * 9 / 10f, h / 2f, 0));
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
    }

    private View find(String target) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), target);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String target) {
        if (!v.isShown()) return null;
        if (target.equals(idName(v)) || (v instanceof TextView && target.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(v.getId());
        }
    }

    private void show(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("-- the app has closed");
            return;
        }
        Activity a = top();
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        System.out.println("-- screen " + a.getClass().getName() + " after " + step);
        for (View root : roots()) {
            int h = root == a.getWindow().getDecorView() ? H : View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST);
            root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                    h == H ? View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY) : h);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            if (root != a.getWindow().getDecorView()) {
                System.out.println("  [dialog]");
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate(0, (H - root.getMeasuredHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            } else {
                root.draw(canvas);
            }
            dump(root, "  ");
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s-%s.png", ++shot, a.getClass().getSimpleName(), step));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + f.getPath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) s.append(" #").append(id);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof EditText && ((EditText) v).getHint() != null) s.append(" hint=\"").append(((EditText) v).getHint()).append('"');
        if (!v.isEnabled()) s.append(" disabled");
        if (v instanceof Checkable && ((Checkable) v).isChecked()) s.append(" checked");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
