package com.landicorp.andcomlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landicorp.bluetooth.test.BtSignalTest;
import com.landicorp.fileload.AppFtpClient;
import com.landicorp.file.FileUtil;
import com.landicorp.file.PrefsHelper;
import com.landicorp.gps.GpsController;
import com.landicorp.gps.GpsManager;
import com.landicorp.logging.LogSettings;
import com.landicorp.logging.TestLogger;
import com.landicorp.server.test.MyTestServer;
import com.landicorp.test.ViewFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** One test per job of the device-test app, each screen started as RunDevTest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AndComLibJobsTest {
    Application app;
    /**
     * Set by start; tearDown finishes the activity it holds.
     */
    ActivityController<? extends Activity> controller;
    /**
     * Set only by the FTP tests; stays null otherwise, and tearDown checks for that.
     */
    FakeFtpServer ftp;
    /**
     * External storage root, read after platform has marked storage as mounted.
     */
    File sd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Adds sensors, GPS, camera, granted permissions and the Bluetooth radio, and clears the
        // service bookkeeping so no service state carries over from another test.
        DevTestDevices.platform(app);
        sd = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the screen through the rest of its lifecycle so the next test does not start
            // with it still resumed.
            controller.pause().stop().destroy();
        }
        if (ftp != null) {
            ftp.stop();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Class<T> screen) {
        // setup creates, starts, resumes and shows the activity, so its views are laid out and can
        // be clicked at once.
        controller = Robolectric.buildActivity(screen).setup();
        return (T) controller.get();
    }

    /** Lets the main looper run until done holds (workers post their results to it). */
    static void await(Callable<Boolean> done, long ms) throws Exception {
        // Wall-clock deadline: for example, ms 5000 allows about 5 s of polling, each round an
        // idle plus a 20 ms sleep.
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            // Checked before idling, so a condition that never holds fails with "timed out"
            // instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what the workers posted; without it their results never reach the views being
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep, giving the worker threads time to run between checks.
            Thread.sleep(20);
        }
    }

    static Callable<Boolean> shows(final TextView view, final String text) {
        // Substring match, so a log that keeps growing satisfies it once the text has appeared
        // anywhere.
        return () -> view.getText().toString().contains(text);
    }

    static void item(ListView list, int position) {
        // Clicks with no row view; the position is passed as the id as well.
        list.performItemClick(null, position, position);
    }

    @Test
    public void audioTestMovesTheRecordingIntoTheResults() throws Exception {
        File recording = new File(sd, "AudioRecorder/record_all.raw");
        // Both the folder and an empty recording file must be created, or the test stops here.
        assertTrue(recording.getParentFile().mkdirs() && recording.createNewFile());
        assertTrue(new File(sd, "MobilePayResult").mkdirs());
        TestActivity a = start(TestActivity.class);
        a.findViewById(R.id.btn_bt_comm_test).performClick();
        // The recording is moved, not copied: gone from AudioRecorder and present under
        // MobilePayResult with the itmp- prefix.
        assertFalse(recording.exists());
        assertTrue(new File(sd, "MobilePayResult/itmp-record_all.raw").exists());
    }

    @Test
    public void bluetoothCommTestPassesThroughTheEchoServer() throws Exception {
        BluetoothActivity a = start(BluetoothActivity.class);
        a.findViewById(R.id.btn_bt_comm_test).performClick();   // nobody listens yet: every connect is refused
        // With no listener BluetoothRadio refuses each connect, so none of the 50 attempts
        // succeeds.
        await(shows(a.logView, "success = 0/50"), 5000);
        // A refused round must not report a successful reconnect.
        assertFalse(a.logView.getText().toString().contains("重新连接蓝牙成功"));
        a.findViewById(R.id.btn_bt_server).performClick();
        // Waits until the echo server's listening socket exists; a comm test clicked earlier would
        // be refused again.
        await(() -> a.server != null && DevTestDevices.field(a.server, "serverSocket") != null, 5000);
        for (int run = 0; run < 2; run++) {   // each round a new link the echo server accepts and answers
            a.findViewById(R.id.btn_bt_comm_test).performClick();
            // Allows up to 60 s, since the 50 connects of a round run on real threads.
            await(shows(a.logView, "success = 50/50"), 60000);
            assertFalse(a.logView.getText().toString().contains("连接蓝牙失败"));
            // Split with limit -1 keeps trailing empty parts, so parts minus one counts the accept
            // message: "a有设备接入b有设备接入" gives three parts, so two accepts; here one per connect, 50.
            assertEquals(50, a.logView.getText().toString().split("有设备接入", -1).length - 1);
        }
    }

    @Test
    public void bluetoothScanKeepsBluetoothOnAndDiscovers() {
        // The radio is switched on before the screen starts.
        assertTrue(BluetoothAdapter.getDefaultAdapter().enable());
        BluetoothActivity a = start(BluetoothActivity.class);
        a.findViewById(R.id.btn_bt_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The scan must leave the radio on and discovery running.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void btSignalTestAsksForDiscoverableAndListsFoundDevices() throws Exception {
        BluetoothActivity bluetooth = start(BluetoothActivity.class);
        bluetooth.findViewById(R.id.btn_bt_discoverable).performClick();
        // The click only records the start, so the test builds BtSignalTest itself.
        assertEquals(BtSignalTest.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        BtSignalTest a = Robolectric.buildActivity(BtSignalTest.class).setup().get();
        // When created, the screen asks the system to make the phone discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(app).getNextStartedActivity().getAction());
        // Once discovery starts, the radio thread from DevTestDevices broadcasts the echo server
        // as found with -58 dBm, and signalView must list it.
        await(shows((TextView) DevTestDevices.field(a, "signalView"), "Name:Echo Server ; mac: 00:15:83:68:DB:C3 ; rssi: -58 dBm"), 5000);
    }

    @Test
    public void bleConnectsEnablesNotifyAndWrites() throws Exception {
        BluetoothLeActivity a = start(BluetoothLeActivity.class);
        // Row 11 starts the connect; the log reports success asynchronously.
        item(a.operationList, 11);
        await(shows(a.logView, "连接成功"), 10000);
        // The reader's service and characteristics are added to the GATT the manager holds once it
        // is connected.
        DevTestDevices.bleReader(a.leManager.getGatt());
        item(a.operationList, 9);
        // Row 9 must write the enable-notification value to the notify descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(a.leManager.getGatt()).getLatestWrittenBytes());
        item(a.operationList, 10);
        // Row 10 must write the 20-byte pattern that FileUtil.newPatternBytes(20, 1) builds.
        assertArrayEquals(FileUtil.newPatternBytes(20, 1), shadowOf(a.leManager.getGatt()).getLatestWrittenBytes());
    }

    @Test
    public void cameraPreviewsAndSavesAPicture() throws Exception {
        CameraActivity a = start(CameraActivity.class);
        // Preview comes before capture; CameraSensor hands the capture a solid blue JPEG frame.
        a.previewButton.performClick();
        a.captureButton.performClick();
        final File dir = new File(sd, "LandiTest");
        // Exactly one file, ending in .jpg, must appear in LandiTest.
        await(() -> dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith(".jpg"), 10000);
    }

    @Test
    public void fileTestRunsTheGivenCount() throws Exception {
        FileActivity a = start(FileActivity.class);
        a.runButton.performClick();
        // With the count field empty the run is refused with a toast asking for a valid count.
        assertEquals("请输入正确的执行次数", ShadowToast.getTextOfLatestToast());
        a.countInput.setText("3");
        a.runButton.performClick();
        // The third write reporting true ends the run; no step may report false.
        await(shows(a.logView, "writeTest 3:true"), 10000);
        assertFalse(a.logView.getText().toString().contains(":false"));
    }

    @Test
    public void ftpUploadSendsTheTestLogs() throws Exception {
        ftp = DevTestDevices.startFtp();
        // A log file must exist so the upload has something to send.
        assertTrue(TestLogger.log("ftp", "upload me"));
        FtpTestActivity a = start(FtpTestActivity.class);
        a.ipInput.setText("127.0.0.1");
        a.portInput.setText(String.valueOf(ftp.getServerControlPort()));
        a.uploadButton.performClick();
        // The remote path is the task folder, the device model and the name of the first file in
        // the log directory.
        final String remote = "/task/0000000/" + Build.MODEL + "/" + new File(LogSettings.getLogDir()).list()[0];
        await(() -> ftp.getFileSystem().isFile(remote), 15000);
        // The port typed in is stored in preferences under FTP_PORT.
        assertEquals(ftp.getServerControlPort(), new PrefsHelper(a).getInt("FTP_PORT", 0));
    }

    @Test
    public void ftpUtilsConnectLoginMakeDirsAndClose() throws Exception {
        ftp = DevTestDevices.startFtp();
        PrefsHelper settings = new PrefsHelper(app);
        // The utilities screen takes host and port from preferences, so both are written before it
        // starts.
        settings.putString("FTP_IP", "127.0.0.1");
        settings.putInt("FTP_PORT", ftp.getServerControlPort());
        FtpUtilsTestActivity a = start(FtpUtilsTestActivity.class);
        // Row 0 connects in the background; the client is polled until connected.
        item(a.menuList, 0);
        await(() -> a.ftpClient.isConnected(), 10000);
        item(a.menuList, 1);
        // Row 1 is done once the client's last reply code is 200.
        await(() -> a.ftpClient.getReplyCode() == 200, 10000);
        item(a.menuList, 3);
        // Row 3 must create the whole nested path on the server.
        await(() -> ftp.getFileSystem().isDirectory("/test/adb/debug/dddd/asd/vb"), 10000);
        item(a.menuList, 4);
        // Row 4 closes, leaving the client disconnected.
        await(() -> !a.ftpClient.isConnected(), 10000);
    }

    @Test
    public void ftpDownloadLeavesTheSessionInStep() throws Exception {
        ftp = DevTestDevices.startFtp();
        AppFtpClient client = new AppFtpClient(false);
        // Each client call here returns 0 on success.
        assertEquals(0, client.connectAndLogin("127.0.0.1", ftp.getServerControlPort(), DevTestDevices.FTP_USER, DevTestDevices.FTP_PASSWORD, 5000));
        assertEquals(0, client.downloadFile(new File(sd, "app.apk").getAbsolutePath(), DevTestDevices.FTP_APP_FILE));
        // After the download the same session still answers a listing: /app holds only the sample
        // app.
        assertEquals(1, client.listRemoteFiles("/app").length);
        client.closeSession();
    }

    @Test
    public void ftpSeesVersion1_0_10AsNewerThan1_0_9() throws Exception {
        ftp = DevTestDevices.startFtp();
        // As text "1.0.10" sorts before "1.0.9", so finding it newer shows the parts are compared
        // as numbers.
        ftp.getFileSystem().add(new FileEntry("/app/com.landicorp.demo_1.0_V1.0.9Build160106.apk"));
        ftp.getFileSystem().add(new FileEntry("/app/com.landicorp.demo_1.0_V1.0.10Build160106.apk"));
        AppFtpClient client = new AppFtpClient(false);
        assertEquals(0, client.connectAndLogin("127.0.0.1", ftp.getServerControlPort(), DevTestDevices.FTP_USER, DevTestDevices.FTP_PASSWORD, 5000));
        assertTrue(client.isNewerVersionAvailable("com.landicorp.demo", "1.0.9"));
        client.closeSession();
    }

    @Test
    public void ftpDownloadIntoAFolderFails() throws Exception {
        ftp = DevTestDevices.startFtp();
        AppFtpClient client = new AppFtpClient(false);
        assertEquals(0, client.connectAndLogin("127.0.0.1", ftp.getServerControlPort(), DevTestDevices.FTP_USER, DevTestDevices.FTP_PASSWORD, 5000));
        // The local target is a folder, not a file, so the download fails with code 7.
        assertEquals(7, client.downloadFile(sd.getAbsolutePath(), DevTestDevices.FTP_APP_FILE));
        client.closeSession();
    }

    @Test
    public void gpsInfoBeforeAnySatelliteStatus() {
        // No satellite status has arrived yet; the info command must still succeed.
        assertEquals(GpsController.RESULT_OK, new GpsController(app).handleCommand(GpsController.CMD_GET_INFO, null));
    }

    @Test
    public void gpsInfoWithMoreThanTwentySatellites() throws Exception {
        GpsController gps = new GpsController(app);
        GnssStatus.Builder sky = new GnssStatus.Builder();
        // 24 GPS satellites, more than twenty.
        for (int prn = 1; prn <= 24; prn++) {
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, prn, 30f, 0f, 0f, false, false, false, false, 0f, false, 0f);
        }
        // The list is put straight into GpsManager's private satellites field by reflection.
        Field satellites = GpsManager.class.getDeclaredField("satellites");
        satellites.setAccessible(true);
        satellites.set(DevTestDevices.field(gps, "gpsManager"), GpsStatus.create(sky.build(), 0).getSatellites());
        assertEquals(GpsController.RESULT_OK, gps.handleCommand(GpsController.CMD_GET_INFO, null));
    }

    @Test
    public void gpsPollShowsTheFix() throws Exception {
        GpsTestActivity a = start(GpsTestActivity.class);
        a.openGpsButton.performClick();
        // Opening GPS sets the status view to the open-GPS text.
        assertEquals("打开GPS", a.gpsStatusView.getText().toString());
        a.startPollButton.performClick();
        // Reports the default fix, which the polled status must show as latitude and longitude.
        DevTestDevices.gpsFix(a);
        await(shows(a.gpsStatusView, "纬度：31.2304; 经度：121.4737"), 5000);
        a.stopPollButton.performClick();
    }

    @Test
    public void mmsScreenSendsSmsAndHandsTheMmsOn() throws Exception {
        MmsTestActivity a = start(MmsTestActivity.class);
        a.sendSmsButton.performClick();
        // The SMS goes to 10086 with the text hello.
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        a.sendMmsButton.performClick();
        final Intent[] sent = new Intent[1];
        // The MMS intent may start later, so the test polls; the one-element array lets the lambda
        // hand it out.
        await(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("15800000000", sent[0].getStringExtra("address"));
        assertEquals("彩信测试", sent[0].getStringExtra("sms_body"));
    }

    @Test
    public void sdCardScreenFindsTheMountedCard() {
        SDCardActivity a = start(SDCardActivity.class);
        assertTrue(a.sdCardHelper.isSdCardMounted());
        // The reported path ends with a slash.
        assertEquals(sd.getAbsolutePath() + "/", a.sdCardHelper.getSdCardPath());
    }

    @Test
    public void sensorScreenShowsReadings() throws Exception {
        SensorActivity a = start(SensorActivity.class);
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1f, 2f, 9.8f}).setTimestamp(1).build());
        // Runs what the screen scheduled on the main looper within 600 ms, so its text has been
        // updated before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(a.sensorCollector.getText().toString().contains("Accelerometer [1.0, 2.0, 9.8]"));
    }

    @Test
    public void serverTestStartsBindsAndStopsTheService() throws Exception {
        ServerTestActivity a = start(ServerTestActivity.class);
        // Row 0 starts the service; runServices plays the system's part, so it follows each row.
        item(a.listView, 0);
        DevTestDevices.runServices(app);
        assertEquals("onStartCommand", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "debug".equals(i.getAction())));
        // Kept so its stopped flag can still be read after it is destroyed.
        MyTestServer service = (MyTestServer) DevTestDevices.services.get(MyTestServer.class.getName()).get();
        // Row 2 binds; exactly one bound connection is recorded.
        item(a.listView, 2);
        DevTestDevices.runServices(app);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Row 3 unbinds; exactly one unbound connection is recorded.
        item(a.listView, 3);
        DevTestDevices.runServices(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Row 1 stops; with no client bound the service is destroyed and dropped from the running
        // services.
        item(a.listView, 1);
        DevTestDevices.runServices(app);
        assertEquals("onDestroy", ShadowToast.getTextOfLatestToast());
        assertTrue(DevTestDevices.services.isEmpty());
        assertTrue((Boolean) DevTestDevices.field(service, "stopped"));
    }

    @Test
    public void systemScreenShowsInfoAndSetsSleepTime() throws Exception {
        SystemActivity a = start(SystemActivity.class);
        a.deviceInfoButton.performClick();
        await(shows(a.logEdit, "设备型号：" + Build.MODEL), 5000);
        a.setSleepButton.performClick();
        // The sleep-time dialog's view is the input field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("15000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the click posted run before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The entered 15000 ms becomes the screen-off timeout.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        a.sleepButton.performClick();
        await(shows(a.logEdit, "15000 ms后进休眠"), 5000);
    }

    @Test
    public void systemScreenSkipsASleepTimeThatIsNoNumber() throws Exception {
        SystemActivity a = start(SystemActivity.class);
        a.setSleepButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("15s");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(shows(a.logEdit, "请输入正确的时间：15s"), 5000);
    }

    @Test
    public void viewFetcherFindsTheViewsOfTheShownScreen() {
        TestActivity a = start(TestActivity.class);
        View button = a.findViewById(R.id.btn_bt_comm_test);
        // The button must be among the views found for the shown screen.
        assertTrue(new ViewFetcher(a).getAllViews(null, false).contains(button));
    }

    @Test
    public void uDiskScreenFollowsTheMountBroadcast() throws Exception {
        UDiskActivity a = start(UDiskActivity.class);
        a.infoButton.performClick();
        // Before any mount broadcast no U-disk is reported.
        await(shows(a.logEdit, "is Udisk mount: false"), 5000);
        DevTestDevices.plugDisk(app, DevTestDevices.UDISK);
        // Delivers the mount broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the log so the next check sees only the new report.
        a.logEdit.setText("");
        a.infoButton.performClick();
        await(shows(a.logEdit, "this UDisk path : /mnt/udisk/"), 5000);
        assertTrue(a.logEdit.getText().toString().contains("is OTG mount: false"));
    }

    @Test
    public void uDiskScreenSeesTheOtgDiskRemovedBeforeTheUDiskMounts() throws Exception {
        UDiskActivity a = start(UDiskActivity.class);
        a.infoButton.performClick();
        DevTestDevices.plugDisk(app, DevTestDevices.UDISK_OTG);
        shadowOf(Looper.getMainLooper()).idle();
        a.infoButton.performClick();
        await(shows(a.logEdit, "is OTG mount: true"), 5000);
        // The OTG disk is unmounted before the U-disk mounts; the screen must then report OTG as
        // not mounted.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + DevTestDevices.UDISK_OTG)));
        DevTestDevices.plugDisk(app, DevTestDevices.UDISK);
        shadowOf(Looper.getMainLooper()).idle();
        a.logEdit.setText("");
        a.infoButton.performClick();
        await(shows(a.logEdit, "this UDisk path : /mnt/udisk/"), 5000);
        assertTrue(a.logEdit.getText().toString().contains("is OTG mount: false"));
    }
}
