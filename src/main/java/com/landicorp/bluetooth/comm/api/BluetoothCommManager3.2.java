/*
 * Manages a Bluetooth link to a reader on Android: it scans for nearby devices, reports each one
 * once to a search listener, and answers pairing prompts for the device held in lastDevice. Three
 * broadcast receivers do the event work. discoveryReceiver turns discovery broadcasts into
 * DeviceInfo entries and a single completion callback; stateReceiver releases enableCondition when
 * the adapter reaches STATE_ON; pairingReceiver supplies a PIN or confirmation and retries
 * createBond when bonding falls back to BOND_NONE. The receivers and handlers share plain fields
 * such as opening, searchState, pairing and bondAttempts with the calling threads, and waiting
 * callers are released through ConditionVariables. The private constructor loads parameters from
 * an XML resource and gets the default adapter, blocking until the main looper supplies it when
 * built on another thread.
 */
package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.landicorp.download.BluetoothDownloader;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The constructor is private and one object is kept in the static instance field, so instances can
 * only be created by code inside this class.
 */
public class BluetoothCommManager3 extends CommunicationManagerBase {
    public static final int PAIRING_VARIANT_CODE = 1;
    /**
     * pairingReceiver reads this same extra name as a literal when it takes the pairing variant
     * from a PAIRING_REQUEST intent.
     */
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    /**
     * Set to a ReentrantLock in the constructor; it is null until then.
     */
    private Lock lock = null;
    private boolean opened = false;
    private boolean closed = false;
    private ConditionVariable connectCondition = null;
    /**
     * Opened by pairingReceiver once bonding ends, either as BOND_BONDED or as a final BOND_NONE.
     * Every open is guarded by a null check, so a broadcast that arrives before this is set is
     * simply not signalled.
     */
    private ConditionVariable pairCondition = null;
    /**
     * Works as a one-shot latch for discoverComplete. DiscoveryHandler and the DISCOVERY_FINISHED
     * branch each report completion only while this is false, and then set it, so the listener
     * hears completion once until the flag is cleared again.
     */
    private boolean opening = false;
    private ConditionVariable abortCondition = null;
    private BluetoothCommParam commParam = null;
    private ConditionVariable startCondition = null;
    /**
     * The PIN, passkey or out-of-band string handed to the device when a pairing request arrives
     * while openStarted is true.
     */
    private String pinCode="0000";

    private boolean openStarted = false;
    /**
     * When false, pairing requests that arrive while openStarted is false are left unanswered and
     * the receiver returns at once.
     */
    private boolean defaultNeedSetPin = false;
    private final int MODE_NONE = 0;
    private final int MODE_DEFAULT = 1;

    private static Context context;
    private static BluetoothCommManager3 instance;
    /**
     * Static, so it is shared by all instances. pairingReceiver ignores any pairing or bond
     * broadcast whose device is not equal to this one.
     */
    private static BluetoothDevice lastDevice = null;
    private static String VERSION = "btRaw_1.1.4.0804";
    /**
     * When true, discoveryReceiver also reports Bluetooth LE devices, with "-LE-4.0" appended to
     * their names. Otherwise LE devices are dropped during a search.
     */
    private static boolean testMode=false;//是否使用测试模式

    private boolean discoveryStarted=false;
    private boolean aborted=false;
    private BluetoothDevice device=null;

    /**
     * Counts the createBond retries made from BOND_NONE broadcasts. Retries stop once it reaches
     * 6.
     */
    private int bondAttempts=0;
    private boolean scanTimedOut=false;

    private Timer scanTimeoutTimer=null;
    /**
     * A snapshot used to mark each discovered device as paired or not. While it is null, the
     * paired status of new DeviceInfo entries is left unset and only a log line is written.
     */
    private Set<BluetoothDevice> bondedDevices=null;

    /**
     * Byte lists that the constructor empties before the object is used.
     */
    private ArrayList<Byte> receiveBuffer = new ArrayList<Byte>();
    private ArrayList<Byte> pendingBuffer = new ArrayList<Byte>();
    private Object bufferLock = new Object();
    private Object receiveLock = new Object();
    private boolean isSendDone = true;
    /**
     * When true, a BOND_NONE broadcast releases pairCondition at once, with no pause and no retry.
     */
    private boolean userAborted = false;
    /**
     * Set when a PAIRING_REQUEST for lastDevice arrives. After that, a BOND_NONE is treated as the
     * end of bonding rather than a reason to call createBond again.
     */
    private boolean pairing = false;

    private BluetoothDownloader downloader = null;
    private DownloadCallback downloadCallback = null;
    private boolean downloading = false;

    private DeviceSearchListener searchListener = null;
    /**
     * Maps the reported name to its address, and is keyed by name, not by address. Two devices
     * that share a name are reported only once, and the second is logged as a repeat.
     */
    private Map<String, String> discoveredDevices = new HashMap<String, String>();

    /**
     * stateReceiver sets this to true when the adapter reports STATE_ON, at the same time as it
     * opens enableCondition. The constructor resets it to false.
     */
    private boolean bondSucceeded = false;
    private ConditionVariable enableCondition = null;
    /**
     * The context that discoveryReceiver unregisters itself from when discovery finishes. If it is
     * null, a log line is written instead.
     */
    private Context searchContext = null;

    /**
     * searchState moves to START on ACTION_DISCOVERY_STARTED and back to NOTSTART on
     * ACTION_DISCOVERY_FINISHED. ACTION_FOUND and FINISHED are acted on only while the state is
     * START.
     */
    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    private OpenState searchState = OpenState.NOTSTART;
    private BluetoothAdapter defaultAdapter = null;

    /**
     * Runs on the main looper so that the default adapter is fetched on the main thread for a
     * constructor that runs elsewhere.
     */
    private class AdapterHandler extends Handler {
        public AdapterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // notify needs the monitor held. The constructor holds adapterLock from sending the
            // message until it waits, and wait releases the lock, so this block cannot run notify
            // before the constructor is waiting.
            synchronized (adapterLock) {
                if (msg.what == 1) {
                    // Only message code 1 is handled. Any other code leaves defaultAdapter
                    // unchanged and does not wake the waiting constructor.
                    defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    adapterLock.notify();
                }
            }
        }
    }

    private AdapterHandler adapterHandler = new AdapterHandler(Looper.getMainLooper());
    private Object adapterLock = new Object();

    /**
     * Message code 1 ends a search from outside the broadcast flow. The log text names
     * stopDiscovery or a timeout as the source, and the message runs on the main looper.
     */
    private class DiscoveryHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public DiscoveryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (discoverLock) {
                if (msg.what == 1) {
                    if (searchListener != null) {
                        CommLog.d("BluetoothCommManager_raw", "complete search because stopDiscovery or timeout");
                        // Shares the opening latch with the DISCOVERY_FINISHED branch, so
                        // whichever path runs first reports completion and the other one skips it.
                        if (!opening) {
                            searchListener.discoverComplete();
                            opening = true;
                        }
                    }
                }
            }
        }
    }

    private DiscoveryHandler discoveryHandler = new DiscoveryHandler(Looper.getMainLooper());
    private Object discoverLock = new Object();

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            action = intent.getAction();
            // Found devices count only while searchState is START. A result delivered before
            // ACTION_DISCOVERY_STARTED, or after FINISHED has reset the state, is ignored.
            if (searchState == OpenState.START
                    && BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                CommLog.d("BluetoothCommManager_raw",
                        "find Device:" + device.getName() + ",address:"
                                + device.getAddress());

                //添加低功耗蓝牙设备到发现列表中
                if (android.os.Build.VERSION.SDK_INT >= 18) {//android 4.3,ble

                    CommLog.d("BluetoothCommManager_raw", " api level>=18,level=:" + android.os.Build.VERSION.SDK_INT);

                    int nType = device.getType();
                    CommLog.d("BluetoothCommManager_raw", " device type:" + nType);
                    // A device counts as LE only when its type is none of unknown, classic or
                    // dual. Dual-mode and unknown devices fall through to the classic path below.
                    if (!(nType == BluetoothDevice.DEVICE_TYPE_UNKNOWN
                            || nType == BluetoothDevice.DEVICE_TYPE_CLASSIC
                            || nType == BluetoothDevice.DEVICE_TYPE_DUAL)) {//Bluetooth LE

                        CommLog.d("BluetoothCommManager_raw", "isTestMode="+testMode);

                        // Both branches return, so an LE device never reaches the classic path.
                        // Outside test mode it is dropped silently.
                        if (testMode) {

                            CommLog.d("BluetoothCommManager_raw",
                                    "find Device:" + (device.getName()+"-LE-4.0") + ",address:"
                                            + device.getAddress());

                            // The LE key carries a suffix. For example, an LE device named "R1" is
                            // stored under "R1-LE-4.0", separate from a classic "R1", so both can
                            // be reported in the same search.
                            if (discoveredDevices.containsKey((device.getName()+"-LE-4.0"))) {
                                CommLog.e("BluetoothCommManager_raw",
                                        "Repeat find Device:" + (device.getName()+"-LE-4.0"));
                            } else {

                                // A device is added to discoveredDevices only when a listener
                                // exists. A device seen with no listener can therefore still be
                                // reported later in the same search.
                                if (searchListener != null) {
                                    //need add item
                                    DeviceInfo newDevice = new DeviceInfo();
                                    newDevice
                                            .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                                    newDevice.setName(device.getName()+"-LE-4.0");
                                    newDevice.setIdentifier(device.getAddress());

                                    // bondedDevices.contains relies on BluetoothDevice equality,
                                    // which compares addresses, so the paired flag reflects the
                                    // snapshot and not the current bond state.
                                    if (bondedDevices != null) {
                                        if (bondedDevices.contains(device)) {
                                            newDevice.setBtPairedStatus(true);
                                            CommLog.log("BluetoothCommManager_raw",
                                                    "this device paired");
                                        } else {
                                            newDevice.setBtPairedStatus(false);
                                            CommLog.log("BluetoothCommManager_raw",
                                                    "this device not paired");
                                        }
                                    } else {
                                        CommLog.log("BluetoothCommManager_raw", "bondedDevices=null");
                                    }

                                    searchListener
                                            .discoverOneDevice(newDevice);

                                    discoveredDevices.put((device.getName()+"-LE-4.0"), device.getAddress());
                                }
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                    // This path handles classic, dual and unknown devices on API 18 and above. Its
                    // logic matches the branch for older API levels below.
                    if (!discoveredDevices.containsKey((device.getName()))) {
                        if (searchListener != null) {
                            DeviceInfo newDevice = new DeviceInfo();
                            newDevice
                                    .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                            newDevice.setName((device.getName()));
                            newDevice.setIdentifier(device.getAddress());

                            if (bondedDevices != null) {
                                if (bondedDevices.contains(device)) {
                                    newDevice.setBtPairedStatus(true);
                                    CommLog.log("BluetoothCommManager_raw",
                                            "this device paired");
                                } else {
                                    newDevice.setBtPairedStatus(false);
                                    CommLog.log("BluetoothCommManager_raw",
                                            "this device not paired");
                                }
                            } else {
                                CommLog.log("BluetoothCommManager_raw", "bondedDevices=null");
                            }

                            searchListener
                                    .discoverOneDevice(newDevice);

                            discoveredDevices.put((device.getName()), device.getAddress());
                        }
                    } else {
                        CommLog.e("BluetoothCommManager_raw",
                                "Repeat find Device:" + (device.getName()));
                    }


                } else {

                    CommLog.d("BluetoothCommManager_raw", " api level<18,level=:" + android.os.Build.VERSION.SDK_INT);

                    // On API levels below 18, every found device is deduplicated by plain name and
                    // reported in the same way as the classic path above.
                    if (!discoveredDevices.containsKey((device.getName()))) {
                        if (searchListener != null) {
                            DeviceInfo newDevice = new DeviceInfo();
                            newDevice
                                    .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                            newDevice.setName((device.getName()));
                            newDevice.setIdentifier(device.getAddress());

                            if (bondedDevices != null) {
                                if (bondedDevices.contains(device)) {
                                    newDevice.setBtPairedStatus(true);
                                    CommLog.log("BluetoothCommManager_raw",
                                            "this device paired");
                                } else {
                                    newDevice.setBtPairedStatus(false);
                                    CommLog.log("BluetoothCommManager_raw",
                                            "this device not paired");
                                }
                            } else {
                                CommLog.log("BluetoothCommManager_raw", "bondedDevices=null");
                            }

                            searchListener
                                    .discoverOneDevice(newDevice);

                            discoveredDevices.put((device.getName()), device.getAddress());
                        }
                    } else {
                        CommLog.e("BluetoothCommManager_raw",
                                "Repeat find Device:" + (device.getName()));
                    }


                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
                    .equals(action)) {
                CommLog.e("BluetoothCommManager_raw", "start search!");
                // The current state is not checked here, so a second STARTED broadcast just keeps
                // START. The reset to NOTSTART happens only in the FINISHED branch.
                searchState = OpenState.START;

            } else if (searchState == OpenState.START
                    && BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                CommLog.e("BluetoothCommManager_raw",
                        "BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
                // Resetting first means ACTION_FOUND broadcasts that arrive after this point are
                // ignored.
                searchState = OpenState.NOTSTART;

                if (searchListener != null)
                    if (!opening) {
                        CommLog.e("BluetoothCommManager_raw", "complete search!");
                        searchListener.discoverComplete();
                        opening = true;
                    }

                // The receiver unregisters itself once discovery finishes. Success returns without
                // logging. An IllegalArgumentException, which is thrown when the receiver is not
                // registered, and any other exception both leave an error text to be logged.
                if (searchContext != null) {
                    String errorinfo="--unknown Exception catched--8--";
                    try {
                        searchContext.unregisterReceiver(BluetoothCommManager3.this.discoveryReceiver);
                        return;
                    } catch (IllegalArgumentException e) {
                        errorinfo="Receiver not registered--6--";
                    }catch (Exception e) {
                    }
                    CommLog.d("BluetoothCommManager_raw", errorinfo);
                }else{
                    CommLog.e("BluetoothCommManager_raw", "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
                }

            }
        }
    };

    /**
     * Watches adapter power state. Only STATE_ON changes anything: it releases threads that are
     * waiting for Bluetooth to be enabled.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @SuppressWarnings("static-access")
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // ACTION_STATE_CHANGED and EXTRA_STATE are static constants, so reading them through
            // defaultAdapter compiles to plain static reads and never dereferences the field.
            if (action.equals(defaultAdapter.ACTION_STATE_CHANGED)) {
                // If the state extra is missing, the default Integer.MIN_VALUE matches no case and
                // falls through to default.
                int state = intent.getIntExtra(defaultAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        CommLog.e("BluetoothCommManager_raw", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        CommLog.e("BluetoothCommManager_raw", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        CommLog.e("BluetoothCommManager_raw", "STATE_ON");
                        bondSucceeded = true;
                        // A ConditionVariable stays open until it is closed, so a thread that
                        // starts waiting after this broadcast passes through at once.
                        enableCondition.open();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        CommLog.e("BluetoothCommManager_raw", "STATE_TURNING_ON");
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Answers pairing requests and follows bond-state changes, but only for lastDevice. Its
     * outcomes are reported to waiting code solely by opening pairCondition.
     */
    private BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommLog.e("BluetoothCommManager_raw", "receive PairingRequest Broadcast:"+intent.getAction());


            BluetoothDevice btDeviceCmp = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


            // A broadcast with no device extra is ignored before the comparison with lastDevice.
            if (btDeviceCmp==null){
                CommLog.d("BluetoothCommManager_raw", "device is null");
                return;
            }

            CommLog.e("BluetoothCommManager_raw", "BluetoothDevice="+btDeviceCmp);
            CommLog.e("BluetoothCommManager_raw", "btDeviceCmp="+lastDevice);



            if(!lastDevice.equals(btDeviceCmp)) {
                CommLog.e("BluetoothCommManager_raw", "BluetoothDevice is not equal last,exit");
                return;
            }
            else {
                CommLog.d("BluetoothCommManager_raw", "BluetoothDevice equal last,coutinue...");

                if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                    CommLog.d("BluetoothCommManager_raw", "PairingRequest");

                    // Set before any answer is attempted, so a BOND_NONE that follows this request
                    // is not retried with createBond, even if the answer below fails.
                    pairing = true;
                    // A missing variant extra gives Integer.MIN_VALUE. That matches no branch and
                    // ends in the "Incorrect pairing type" log.
                    int pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", -2147483648);
                    CommLog.d("BluetoothCommManager_raw", "Pair type=" + pin);
                    try {

                        // While openStarted is true, pinCode is the string used for every variant
                        // that needs one.
                        if (openStarted) {
                            String strPsw = pinCode;
                            // needSetPin is fixed at true here, so every inner needSetPin check in
                            // this branch passes.
                            boolean needSetPin = true;

                            CommLog.d("BluetoothCommManager_raw", "needSetpin=" + needSetPin + "--user ready setpin");
                            // Variant 0 gets setPin with pinCode, 3 gets
                            // setPairingConfirmation(true), 1 gets setPasskey and 5 gets
                            // setRemoteOutOfBandData, both with the same string. Variant 4 does
                            // nothing. A false result from BondUtils is only logged.
                            if (pin == 0) {
                                if (needSetPin) {
                                    boolean result = BondUtils.setPin(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                    if (!result) {
                                        CommLog.e("BluetoothCommManager_raw", "setPin fail");
                                    }
                                }
                            } else if (pin == 3) {
                                if (needSetPin) {
                                    boolean result = BondUtils.setPairingConfirmation(btDeviceCmp.getClass(), btDeviceCmp, true);
                                    if (!result) {
                                        CommLog.e("BluetoothCommManager_raw", "setPairingConfirmation fail");
                                    }
                                }
                            } else if (pin == 2) {
                                // Not confirmed here: the user compares the passkey with the
                                // reader's in the system's pairing dialog.
                            } else if (pin == 4) {
                            } else if (pin == 1) {
                                if (needSetPin) {
                                    boolean result = BondUtils.setPasskey(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                    if (!result) {
                                        CommLog.e("BluetoothCommManager_raw", "setPasskey fail");
                                    }
                                }
                            } else if (pin == 5) {
                                if (needSetPin) {
                                    boolean result = BondUtils.setRemoteOutOfBandData(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                    if (!result) {
                                        CommLog.e("BluetoothCommManager_raw", "setRemoteOutOfBandData fail");
                                    }
                                }
                            } else {
                                CommLog.e("BluetoothCommManager_raw", "Incorrect pairing type received");
                            }


                        } else {

                            // When openStarted is false, defaultNeedSetPin alone decides whether
                            // the request is answered.
                            boolean needSetPin = defaultNeedSetPin;
                            if (!needSetPin) {
                                CommLog.d("BluetoothCommManager_raw", "defaultNeedSetpin=" + needSetPin + "--not setpin");
                                return;
                            } else {

                                // the last four characters of the device name are used as the pin
                                String strPsw = btDeviceCmp.getName().substring(btDeviceCmp.getName().length() - 4);

                                CommLog.d("BluetoothCommManager_raw", "defaultNeedSetpin=" + needSetPin + "--ready setpin");

                                if (pin == 0) {
                                    if (needSetPin) {
                                        boolean result = BondUtils.setPin(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                        if (!result) {
                                            CommLog.e("BluetoothCommManager_raw", "setPin fail");
                                        }
                                    }
                                } else if (pin == 3) {
                                    if (needSetPin) {
                                        boolean result = BondUtils.setPairingConfirmation(btDeviceCmp.getClass(), btDeviceCmp, true);
                                        if (!result) {
                                            CommLog.e("BluetoothCommManager_raw", "setPairingConfirmation fail");
                                        }
                                    }
                                } else if (pin == 2) {
                                    // Unlike the openStarted branch, variant 2 is confirmed
                                    // automatically here.
                                    if (needSetPin) {
                                        boolean result = BondUtils.setPairingConfirmation(btDeviceCmp.getClass(), btDeviceCmp, true);
                                        if (!result) {
                                            CommLog.e("BluetoothCommManager_raw", "setPairingConfirmation fail");
                                        }
                                    }
                                } else if (pin == 4) {
                                } else if (pin == 1) {
                                    if (needSetPin) {
                                        boolean result = BondUtils.setPasskey(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                        if (!result) {
                                            CommLog.e("BluetoothCommManager_raw", "setPasskey fail");
                                        }
                                    }
                                } else if (pin == 5) {
                                    if (needSetPin) {
                                        boolean result = BondUtils.setRemoteOutOfBandData(btDeviceCmp.getClass(), btDeviceCmp, strPsw);
                                        if (!result) {
                                            CommLog.e("BluetoothCommManager_raw", "setRemoteOutOfBandData fail");
                                        }
                                    }
                                } else {
                                    CommLog.e("BluetoothCommManager_raw", "Incorrect pairing type received");
                                }
                            }
                        }


                    } catch (Exception localException2) {
                        CommLog.d("BluetoothCommManager_raw", "PAIRING failed");
                        localException2.printStackTrace();
                    }

                } else if (intent.getAction().equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {

                    CommLog.d("BluetoothCommManager_raw", "ACTION_BOND_STATE_CHANGED--device.getBondState()=" + btDeviceCmp.getBondState());

                    // getBondState is read from the device at handling time, not from the intent's
                    // bond-state extras.
                    switch (btDeviceCmp.getBondState()){
                        case BluetoothDevice.BOND_BONDING:
                            CommLog.d("BluetoothCommManager_raw", "BOND_BONDING--is bonding......");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // Bonded...
                            CommLog.d("BluetoothCommManager_raw", "BOND_BONDED--finish bonding");

                            if (pairCondition != null) {
                                // A successful bond releases the thread waiting on pairCondition.
                                pairCondition.open();
                                CommLog.d("BluetoothCommManager_raw", "BOND_BONDED--mSetupBondCondition.open");
                            }

                            break;
                        case BluetoothDevice.BOND_NONE:
                            // Not bonded...
                            CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded");
                            // BOND_NONE outcomes: if userAborted is set, release the waiter.
                            // Otherwise wait one second, then release if a pairing request was
                            // seen, call createBond again if fewer than 6 retries have been made,
                            // or release once the retries are used up. For example, counts 0 to 5
                            // allow six retries, and the seventh BOND_NONE releases the waiter.
                            if(!userAborted){

                                CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--isBreakOpenProcess="+userAborted);

                                try
                                {
                                    // This blocks the thread that delivers this broadcast for one
                                    // second. pairing is read only after the pause.
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException localInterruptedException)
                                {
                                    localInterruptedException.printStackTrace();
                                }

                                CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--pairing="+pairing);
                                if(!pairing){

                                    CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--creatBondCount="+bondAttempts);
                                    if(bondAttempts<6){

                                        try {
                                            CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--createBond again...");

                                            // The counter is raised before the call, so an attempt
                                            // that throws or returns false still uses up one of
                                            // the six retries.
                                            bondAttempts++;

                                            // A false result is only logged. Any further retry
                                            // happens only if another BOND_NONE broadcast arrives.
                                            boolean result = BondUtils.createBond(btDeviceCmp.getClass(), btDeviceCmp);

                                            if(!result){
                                                CommLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
                                            }

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                            CommLog.e("BluetoothCommManager_raw", "BOND_NONE--no bonded--ClsUtils.createBond Exception e");
                                        }
                                    }else{
                                        if(pairCondition!=null){
                                            pairCondition.open();
                                            CommLog.d("BluetoothCommManager_raw", "BOND_NONE--mSetupBondCondition.open");
                                        }
                                    }

                                }

                                else{
                                    CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--pairing, no createBond again");

                                    if(pairCondition!=null){
                                        pairCondition.open();
                                        CommLog.d("BluetoothCommManager_raw", "BOND_NONE--mSetupBondCondition.open");
                                    }
                                }

                            }

                            else{

                                CommLog.d("BluetoothCommManager_raw", "BOND_NONE--no bonded--isBreakOpenProcess="+userAborted);

                                if(pairCondition!=null){
                                    pairCondition.open();
                                    CommLog.d("BluetoothCommManager_raw", "BOND_NONE--mSetupBondCondition.open");
                                }


                            }


                            break;
                        default:
                            break;

                    }

                }




            }

        }
    };

    private CalibrateParamCallback calibrateCallback = null;
    private String calibrateMessage = null;
    private double calibrateProgress = 0;
    private double calibrateTotal = 0;
    private BluetoothCommParam commParam2 = null;
    private boolean calibrating = false;
    private boolean calibrateStopped = false;

    /**
     * Builds the single manager. It creates the condition variables, loads parameters and obtains
     * the default adapter before returning.
     */
    private BluetoothCommManager3(Context context) {
        String versionInfo="BluetoothManager_raw version="+VERSION;

        // context is static, so each construction replaces the value that every instance sees.
        BluetoothCommManager3.context = context;
        lock = new ReentrantLock();
        enableCondition = new ConditionVariable();
        connectCondition = new ConditionVariable();
        abortCondition =new ConditionVariable();
        bondSucceeded=false;
        opened=false;
        closed=false;
        receiveBuffer.clear();
        pendingBuffer.clear();
        // Parameters are read through BluetoothParamLoader from the XML resource at this path. The
        // log that follows prints three of the loaded values.
        commParam=(BluetoothCommParam) new BluetoothParamLoader<BluetoothCommParam>(
                "bluetooth").loadParams(
                        "com/landicorp/liu/comm/api/BluetoothCommParams.xml");

        CommLog.d("BluetoothCommManager_raw",
                "phone model=" + android.os.Build.MODEL
                        + ",rfCommMethod=" + (int) commParam.XCP_getRfCommMethod()
                        + ",SleepTime=" + (int) commParam.XCP_getSleepTime()
                        + ",needPair=" + (int) commParam.XCP_getNeedPair());

        startCondition = new ConditionVariable();

        // the default adapter is obtained on the main looper
        if (Looper.myLooper() == Looper.getMainLooper()) {
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            synchronized (adapterLock) {
                // The message is sent while adapterLock is held. wait releases the lock so the
                // handler can take it, set defaultAdapter and call notify.
                adapterHandler.obtainMessage(1).sendToTarget();
                try {
                    adapterLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
