/*
 * Both tests share one server, started through StandinEnvironment and set as the app's
 * environment. Each test counts that server's stored crash logs before acting, since logs from
 * earlier tests stay there. The first test drives the installed CrashHandler directly with exit
 * blocked, then builds the crash screen from the intent the handler started. The second builds the
 * screen from its own intent while the environment points at a closed port, then switches the
 * environment back before using the report button.
 */
package sdj.base.crash;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.talnerel.base.BaseApp;
import com.talnerel.base.R;
import com.zenbetec.environmentswitcher.EnvironmentSwitcher;
import com.zenbetec.environmentswitcher.bean.EnvironmentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.net.ServerSocket;
import java.util.Date;

import sdj.base.model.BaseLogModel;
import standin.server.MposServer;
import standin.server.ServiceEndpoints;
import standin.server.StandinEnvironment;

/**
 * A crash on the main thread opens the crash screen, which uploads the log once; when the upload
 * fails the log is written to a file, which the report button sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CrashCaptureTest {
    private BaseApp app;
    private MposServer server;
    /**
     * The current thread's handler before the test. install replaces it, and tearDown puts it back
     * so later tests on this thread don't run into the crash handler.
     */
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        server = StandinEnvironment.start(app);
        previous = Thread.currentThread().getUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.currentThread().setUncaughtExceptionHandler(previous);
    }

    @Test
    @SuppressWarnings("removal")
    public void aCrashOpensTheCrashScreenWhichUploadsTheLogOnce() throws Exception {
        CrashHandler.Companion.getInstance().install();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        assertSame(CrashHandler.Companion.getInstance(), handler);

        // the handler ends the process after starting the crash screen; here the exit is refused
        SecurityManager before = System.getSecurityManager();
        // checkExit turns the handler's process exit into a SecurityException. The empty
        // checkPermission allows everything else, including the reset in the finally below. From
        // Java 18 on, setSecurityManager throws unless the JVM allows a security manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("付款时出错"));
            // fail throws AssertionError, which the catch below does not take, so the test fails
            // if the handler returns without trying to exit.
            fail("the process should have ended");
        } catch (SecurityException expected) {
            // exitProcess reached
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(SdjCrashActivity.class.getName(), crash.getComponent().getClassName());

        int known = ServiceEndpoints.crashLogs(server).size();
        // Building with the started intent gives the screen the crash info the handler put into
        // it; the upload arrives at the server some time after setup.
        ActivityController<SdjCrashActivity> screen = Robolectric.buildActivity(SdjCrashActivity.class, crash).setup();
        await(() -> ServiceEndpoints.crashLogs(server).size() == known + 1);
        assertTrue(ServiceEndpoints.crashLogs(server).get(known).contains("付款时出错"));

        // recreate destroys the screen and makes a new one from the same intent. The sleep and
        // looper idle give a repeated upload time to arrive before the count is checked.
        screen.recreate();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a recreated screen does not send it again", known + 1, ServiceEndpoints.crashLogs(server).size());
    }

    @Test
    public void aFailedUploadWritesTheLogFileAndTheReportSendsIt() throws Exception {
        String serverUrl = server.url();
        String dead;
        // Port 0 gets a free port. The socket closes at the end of the block, leaving an address
        // where nothing listens, so the upload fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/mobileserver/";
        }
        EnvironmentSwitcher.setAppEnvironmentEnvironment(app,
                new EnvironmentBean("standin", dead, "本地服务", EnvironmentSwitcher.MODULE_APPENVIRONMENT));
        File log = new File(app.getExternalFilesDir(null), "log/sdjCrashLog.txt");
        log.delete();

        // The crash info is built by hand and passed under the extra key the screen reads, without
        // going through CrashHandler.
        BaseLogModel<String[]> model = new BaseLogModel<>("138****0000", "java.lang.NullPointerException: 结算卡为空", null, new Date());
        Intent intent = new Intent(app, SdjCrashActivity.class).putExtra("key_crash_info", model);
        SdjCrashActivity screen = Robolectric.buildActivity(SdjCrashActivity.class, intent).setup().get();
        await(log::exists);

        EnvironmentSwitcher.setAppEnvironmentEnvironment(app,
                new EnvironmentBean("standin", serverUrl, "本地服务", EnvironmentSwitcher.MODULE_APPENVIRONMENT));
        int known = ServiceEndpoints.crashLogs(server).size();
        View showLog = screen.findViewById(R.id.tv_show_log);
        View report = screen.findViewById(R.id.tv_report_crash);
        assertFalse(report.isShown());
        for (int i = 0; i < 3; i++) {
            showLog.performClick();
        }
        assertTrue("three taps show the log and the report button", report.isShown());
        report.performClick();
        // Checked right after the click, with no wait: the file is read and deleted before
        // performClick returns, while only the upload is awaited.
        assertFalse("the report reads and removes the file", log.exists());
        await(() -> ServiceEndpoints.crashLogs(server).size() == known + 1);
        assertTrue(ServiceEndpoints.crashLogs(server).get(known).contains("结算卡为空"));
    }
}
