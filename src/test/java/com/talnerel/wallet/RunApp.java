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
@org.robolectric.annotation.Config(shadows = {standin.nfc.ShadowContactlessIsoDep.class, standin.reader.ShadowReaderRadio.class})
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
        // the phone has a camera app (the photo step gives its picture)
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);   // and its storage
        // the phone is on Wi-Fi (binding a reader asks for it)
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // the phone plays its sounds (the scan beep)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        // the user allows what the app asks (camera, storage, location, phone)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);   // and lets it install its updates
        // frames come only when RunApp lets them (frames()), so they never move the app's clock on their own
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, screen));
        frameTime = FRAME_TIME;
        open(intent);
        settle();
        show("start");
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = codes(raw.trim()).replace("{reader}", standin.reader.VirtualReader.configuredName());
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("== " + line);
            String[] w = line.split("\\s+", 3);
            frameTime = w[0].equals("wait") || w[0].equals("sleep") ? 0 : FRAME_TIME;
            switch (w[0]) {
                case "tap": tap(line.substring(4).trim()); break;
                case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": back(); break;
                case "swipe": swipe(w.length > 1 && w[1].equals("right") ? -1 : 1); break;
                case "wait": pass((long) (Double.parseDouble(w[1]) * 1000)); break;
                case "sleep": sleep(Double.parseDouble(w[1])); break;
                case "card": card(); break;
                case "face": face(); break;
                case "scan": scan(line.substring(5).trim()); break;
                case "sign": sign(w[1]); break;
                case "photo": photo(line.substring(5).trim()); break;
                case "start": open(extras(new Intent().setComponent(new ComponentName(app, w[1])), w.length > 2 ? w[2] : "")); break;
                case "wheel": wheel(Integer.parseInt(w[1]), w.length > 2 ? w[2] : ""); break;
                case "crash": crash(line.substring(5).trim()); break;
                case "home": home(); break;
                case "reader": System.setProperty("standin.reader.name", w[1]); break;   // the reader in reach (its name's prefix the model)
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
            frames();
            if (service()) continue;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) System.out.println("== the app asks the system to open " + next.getAction() + " " + next.getData() + " " + next.getType());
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
                    stack.peek().restart().start().resume().windowFocusChanged(true);   // the screen on top has the window focus
                }
            }
            Thread.sleep(100);
        }
    }

    /** The app's clock a step other than wait and sleep gives the screens' frames (a screen's fade-in, a dialog's slide). */
    static final long FRAME_TIME = 2000;
    private long frameTime;

    /**
     * Draws the frames the screens asked for (layout, drawing, animations): each moves the app's
     * clock by 16 ms while the step's frame time lasts, then by nothing (the screens still lay out,
     * their animations stand still until time passes).
     */
    private void frames() throws ReflectiveOperationException {
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() != 0; i++) {
            long ms = Math.min(frameTime, 16);
            frameTime -= ms;
            if (ms == 0) VSYNC_AT.invoke(null, 1L);   // the frame is due now: it comes without the clock moving
            org.robolectric.shadows.ShadowSystemClock.advanceBy(ms > 0 ? java.time.Duration.ofMillis(ms) : java.time.Duration.ofNanos(1));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets ms of the app's clock pass: its timers run, and the screens get a frame every 16 ms. */
    private static void pass(long ms) {
        for (long left = ms; left > 0; left -= 16) ShadowLooper.idleMainLooper(Math.min(left, 16), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** ShadowChoreographer.setNextVsyncTimeNanos: when the paused choreographer's next frame is due. */
    private static final java.lang.reflect.Method VSYNC_AT;
    static {
        try {
            VSYNC_AT = org.robolectric.shadows.ShadowChoreographer.class.getDeclaredMethod("setNextVsyncTimeNanos", long.class);
            VSYNC_AT.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** Runs the next service the app started (one instance per class, as the system keeps it). */
    @SuppressWarnings("unchecked")
    private boolean service() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || intent.getComponent() == null) return false;
        String name = intent.getComponent().getClassName();
        try {
            if (!services.containsKey(name)) {
                System.out.println("== start service " + name);
                services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            System.out.println("== the app started service " + name + ", which is not built");
        }
        return true;
    }

    /** Throws TEXT on the main thread: its handler gets it; the process ends (the exit refused), the system starts what the handler asked for. */
    @SuppressWarnings("removal")
    private void crash(String text) {
        Thread main = Thread.currentThread();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException(text));
        } catch (SecurityException exit) {
            System.out.println("== the process ended (" + exit.getMessage() + ")");
        } finally {
            System.setSecurityManager(before);
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        while (!stack.isEmpty()) stack.pop().destroy();
    }

    /** The home key: the system tells the apps to close their dialogs ("homekey") while this app is on top. */
    private void home() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = top().getComponentName();
        shadowOf((android.app.ActivityManager) top().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
    }

    /** `start CLASS key=value ...`: the extras a screen's caller would pass: text, `key=double:12.5` (int, byte, boolean alike) or `key=a.b.Bean:{json}`. */
    private static Intent extras(Intent intent, String pairs) {
        for (String kv : pairs.trim().split("\\s+")) if (kv.contains("=")) extra(intent, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        return intent;
    }

    private static void extra(Intent intent, String key, String value) {
        String type = value.contains(":") ? value.substring(0, value.indexOf(':')) : "", v = value.substring(type.length() + (type.isEmpty() ? 0 : 1));
        switch (type) {
            case "double": intent.putExtra(key, Double.parseDouble(v)); break;
            case "int": intent.putExtra(key, Integer.parseInt(v)); break;
            case "byte": intent.putExtra(key, Byte.parseByte(v)); break;
            case "boolean": intent.putExtra(key, Boolean.parseBoolean(v)); break;
            default:
                try {   // a Serializable bean the caller puts, written as JSON
                    if (type.contains(".") && v.startsWith("{")) intent.putExtra(key, (java.io.Serializable) new com.google.gson.Gson().fromJson(v, Class.forName(type)));
                    else intent.putExtra(key, value);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(value, e);
                }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ReflectiveOperationException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (reopen(cls, intent)) return;
        if (!stack.isEmpty()) stack.peek().pause().stop();
        System.out.println("== open " + cls.getName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        frames();   // its first frame attaches its views to the window
        stack.push(screen.windowFocusChanged(true));   // the screen on top has the window focus
    }

    /** A singleTask screen already open (the manifest's launchMode) gets the intent (onNewIntent); the screens above it close. */
    private boolean reopen(Class<? extends Activity> cls, Intent intent) {
        android.content.pm.ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || stack.stream().noneMatch(c -> c.get().getClass() == cls)) return false;
        for (boolean first = true; stack.peek().get().getClass() != cls; first = false) {
            ActivityController<? extends Activity> above = stack.pop();
            (first ? above.pause().stop() : above).destroy();
        }
        System.out.println("== back to " + cls.getName() + " (new intent)");
        stack.peek().newIntent(intent).restart().start().resume();
        return true;
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app has closed");
        return stack.peek().get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Dialog d : ShadowDialog.getShownDialogs())   // a dialog of this screen under the latest one (a filter under its date picker)
            if (d != dialog && d.isShowing() && owner(d.getContext()) == top() && !roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.addAll(popups());
        return roots;
    }

    /** The shown popup windows' views (a PopupWindow is no dialog). */
    @SuppressWarnings("unchecked")
    private static List<View> popups() {
        List<View> out = new ArrayList<>();
        try {
            java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            f.setAccessible(true);
            for (View v : (List<View>) f.get(android.view.WindowManagerGlobal.getInstance()))
                if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown()) out.add(v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void tap(String target) {
        View v = find(target);
        if (v == null) throw new IllegalStateException("nothing to tap: " + target);
        // a tap reaches the nearest view that takes clicks (a list row's text is inside the row)
        while (!v.performClick() && v.getParent() instanceof View) {
            View row = v;
            v = (View) v.getParent();
            if (v instanceof android.widget.AdapterView) { // a ListView row: the list's item click
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return;
            }
        }
    }

    private static android.content.Context owner(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    /** Turns the Nth wheel (1 = leftmost) of the topmost picker to the item showing TEXT, as a user scrolls it. */
    private void wheel(int n, String text) throws Exception {
        List<android.widget.NumberPicker> wheels = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && wheels.isEmpty(); i--) wheels(roots.get(i), wheels);
        if (n < 1 || n > wheels.size()) throw new IllegalStateException("no wheel " + n + " (" + wheels.size() + " shown)");
        android.widget.NumberPicker p = wheels.get(n - 1);
        String[] items = p.getDisplayedValues();
        int value = items == null ? Integer.parseInt(text) : p.getMinValue() + java.util.Arrays.asList(items).indexOf(text);
        if (value < p.getMinValue() || value > p.getMaxValue()) throw new IllegalStateException("wheel " + n + " has no " + text);
        java.lang.reflect.Method scroll = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);   // what the wheel does when scrolled: sets the value and tells its listener
        scroll.invoke(p, value, true);
    }

    private static void wheels(View v, List<android.widget.NumberPicker> out) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.NumberPicker) out.add((android.widget.NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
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

    /** Really waits S seconds: the phone's wall clock (System.currentTimeMillis) and the app's clock both move on. */
    private void sleep(double seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; Thread.sleep(1000)) {
            pass(1000);
        }
    }

    /** Shows a face to the front camera of the face dialog on the top screen: it gets a preview frame. */
    private void face() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.hardware.Camera.PreviewCallback && f.getView() != null) {
                ((android.hardware.Camera.PreviewCallback) f).onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
                return;
            }
        }
        throw new IllegalStateException("no camera preview on this screen");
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
                .invokePreviewCallback(CollectionSupport.qrFrame(text));
    }

    /**
     * Answers the camera or album the top screen opened for a result with a picture: FILE, or a
     * card picture drawn with the lines given (name=value, what the OCR stand-in reads).
     */
    private void photo(String what) throws Exception {
        byte[] png = new File(what).isFile() ? Files.readAllBytes(new File(what).toPath()) : standin.server.CardPicture.png(what.isEmpty() ? new String[0] : what.split("\\s+"));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(top()).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() == null) asked = i;   // the last one that is no screen of the app
        if (asked == null) throw new IllegalStateException("no camera or album is open");
        android.net.Uri out = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()) && out == null) {
            result.putExtra("data", android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length));   // a camera without a file gives the shot itself
        } else {
            if (out == null) result.setData(out = android.net.Uri.fromFile(File.createTempFile("picked", ".png", top().getCacheDir())));   // the album's picture
            try (java.io.OutputStream o = top().getContentResolver().openOutputStream(out)) {
                o.write(png);
            }
        }
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, result);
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
        // a dialog of a screen under the top one (the main screen's ad pop-up) does not take the key
        android.content.Context owner = dialog == null ? null : owner(dialog.getContext());
        if (dialog != null && dialog.isShowing() && (owner == top() || !(owner instanceof Activity))) dialog.onBackPressed();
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

    private android.widget.Toast lastToast;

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
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("  [toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        lastToast = toast;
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
