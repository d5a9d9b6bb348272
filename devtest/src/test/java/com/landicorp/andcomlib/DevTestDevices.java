package com.landicorp.andcomlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.landicorp.bluetooth.BluetoothLeCallbackBase;
import com.landicorp.util.ThreadUtils2;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-ins for the terminal's hardware under Robolectric, shared by the start (RunDevTest) and
 * the tests: sensors, GPS, camera, the Bluetooth radio (its links: BluetoothRadio), the BLE
 * reader, U-disks, and the FTP server (an in-memory server on a free loopback port).
 * Settings: -Ddevtest.gps=lat,lng (the fix the GPS reports), FTP user test / password test.
 */
public final class DevTestDevices {
    public static final String FTP_USER = "test";
    public static final String FTP_PASSWORD = "test";
    /** Sample app on the FTP server's /app folder, for the list operation. */
    public static final String FTP_APP_FILE = "/app/com.landicorp.demo_1.0_V1.0.0Build160106.apk";
    public static final String UDISK = "/mnt/udisk";
    /** The Bluetooth screen's default peer address: the device the echo server runs on. */
    public static final String ECHO_MAC = "00:15:83:68:DB:C3";
    public static final String UDISK_OTG = "/mnt/udiskotg";

    private DevTestDevices() {
    }

    /**
     * The terminal: SD card, modem (SMS), sensors, GPS, camera and Bluetooth radio; the app's
     * permissions granted.
     */
    public static void platform(Application app) throws Exception {
        services.clear();
        bound.clear();
        bindCalls = 0;
        unbindCalls = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BluetoothRadio.reset();
        startRadio(app);
    }

    /**
     * The Bluetooth radio announces each adapter state change (ACTION_STATE_CHANGED), as the
     * system does after enable() or disable(), and a discovery finds the echo server's device
     * (ECHO_MAC, "Echo Server", -58 dBm).
     */
    static void startRadio(final Application app) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        daemon("bt-radio", new Runnable() {
            int last = adapter.getState();
            boolean discovering;

            @Override
            public void run() {
                while (true) {
                    if (adapter.isDiscovering() != discovering) {
                        discovering = adapter.isDiscovering();
                        if (discovering) {
                            BluetoothDevice echo = adapter.getRemoteDevice(ECHO_MAC);
                            shadowOf(echo).setName("Echo Server");
                            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                            found.putExtra(BluetoothDevice.EXTRA_DEVICE, echo);
                            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -58);
                            app.sendBroadcast(found);
                        }
                    }
                    int state = adapter.getState();
                    if (state != last) {
                        Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
                        changed.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, last);
                        changed.putExtra(BluetoothAdapter.EXTRA_STATE, state);
                        last = state;
                        app.sendBroadcast(changed);
                    }
                    ThreadUtils2.sleep(20);   // a real pause: SystemClock.sleep would move the app's clock
                }
            }
        });
    }

    /** The FTP server the FTP screens reach through their IP/port setting. */
    public static FakeFtpServer startFtp() {
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(0);
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        files.add(new FileEntry(FTP_APP_FILE, "apk"));
        server.setFileSystem(files);
        server.addUserAccount(new UserAccount(FTP_USER, FTP_PASSWORD, "/"));
        server.start();
        while (!server.isStarted()) {
            ThreadUtils2.sleep(10);
        }
        return server;
    }

    /** The BLE reader answering on gatt: its serial service with write and notify characteristics. */
    public static void bleReader(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothLeCallbackBase.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeCallbackBase.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeCallbackBase.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeCallbackBase.DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt reader = shadowOf(gatt);
        reader.addDiscoverableService(service);
        reader.allowCharacteristicNotification(notify);
    }

    /**
     * The sensors report a terminal lying still on a table: gravity on z, the earth's field, nothing
     * near the proximity sensor, level orientation.
     */
    public static void sensorReadings(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        float[][] values = {{0f, 0f, 9.81f}, {22f, -5f, -40f}, {5f}, {0f, 0f, 0f}};
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_ORIENTATION};
        for (int i = 0; i < types.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(types[i])).setValues(values[i])
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    /** The GPS reports a fix at -Ddevtest.gps (default 31.2304,121.4737). */
    public static Location gpsFix(Context context) {
        String[] latLng = System.getProperty("devtest.gps", "31.2304,121.4737").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLng[0].trim()));
        fix.setLongitude(Double.parseDouble(latLng[1].trim()));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return fix;
    }

    /** A disk is plugged in at path (UDISK or UDISK_OTG): the system announces it as mounted. */
    public static void plugDisk(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
    }

    /** Services running in the system stand-in, by class name; those with a client bound. */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    static final Set<String> bound = new HashSet<>();
    static int bindCalls, unbindCalls;

    /**
     * The system side of startService, bindService, unbindService and stopService (Robolectric
     * only records them; it lists a bind among the started services): creates the service, then
     * starts or binds it; unbinds it; destroys it once stopped and no client is bound.
     */
    public static void runServices(Application app) throws Exception {
        int binds = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
        boolean binding = binds > bindCalls;
        bindCalls = binds;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, running);
            }
            if (binding) {
                running.withIntent(intent).bind();
                bound.add(name);
            } else {
                running.withIntent(intent).startCommand(0, 1);
            }
        }
        int unbinds = shadowOf(app).getUnboundServiceConnections().size();
        if (unbinds > unbindCalls) {
            for (String name : bound) {
                services.get(name).unbind();
            }
            bound.clear();
        }
        unbindCalls = unbinds;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!bound.contains(name) && services.containsKey(name)) {
                services.remove(name).destroy();
            }
        }
    }

    static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }
}
