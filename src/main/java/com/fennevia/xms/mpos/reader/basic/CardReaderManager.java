/*
 * Queues reader commands and sends them to a card reader one at a time over a
 * CommunicationManagerBase link. Each response's trailing two-byte status word becomes either a
 * data callback or an error callback. addCommand appends to the shared commands list and submits
 * sendCommand to a single-thread executor. sendCommand always works on the head of the list and
 * blocks on a latch until a receive, error or timeout callback removes or clears that head.
 * openDevice14 must run before any command is sent, because it creates the communication manager
 * that sendCommand uses.
 */
package com.fennevia.xms.mpos.reader.basic;

import android.content.Context;
import android.content.Intent;

import com.teltalor.het.api.BluetoothLog;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.command.ReaderCommand;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CardReaderManager {
	/**
	 * Set by setDebugMode and read by log().
	 */
	private boolean debugMode = false;	

    /**
     * Pending commands in FIFO order; index 0 is the command in flight, and every notify method
     * reads index 0, so callers check for an empty list first.
     */
    public ArrayList<ReaderCommand> commands = null;

    /**
     * Keyed by upper-case four-hex-digit codes; used by notifyProgress for prompts and by
     * handleResponse for the "FFFF" short-response error.
     */
    private Dictionary<String, String> commandMessages = null;

    /**
     * Keyed by the hex status word; handleResponse looks up non-9000 statuses here, and the
     * interrupt path in sendCommand reads "8E12".
     */
    private Dictionary<String, String> statusMessages = null;

    /**
     * Null until openDevice14 runs; release sets it back to null.
     */
    private CommunicationManagerBase communicationManager = null;
    
    private Context context;

    /**
     * A single thread makes sendCommand calls run strictly one after another, so only one exchange
     * is in flight at a time.
     */
    private ExecutorService executor;
    public static CardReaderManager instance;



    /**
     * Returns the cached instance if there is one, otherwise constructs one; if the constructor
     * throws, it returns null. Later calls ignore their context argument.
     */
    public static synchronized CardReaderManager getInstance(Context context) {
		if (instance != null)
			return instance;

		try {
			instance = new CardReaderManager(context);
		} catch (Exception e) {
			instance = null;
		}

		return instance;
	}

    /**
     * Silences library logging (level 0, Bluetooth log off), fills both message tables and creates
     * the worker executor.
     */
    public CardReaderManager(Context context) {
        this.context = context;
        CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
        BluetoothLog.setBluetoothLog(false);

        commands = new ArrayList<ReaderCommand>();
        commandMessages = new Hashtable<String, String>();

        commandMessages.put("FFFF", "终端应答数据过短");
        commandMessages.put("CE01", "请刷卡");
        commandMessages.put("CE02", "请确认卡号");
        commandMessages.put("CE03", "请输入密码");
        commandMessages.put("CE04", "不支持的指令");
        commandMessages.put("CE05", "非法参数");
        commandMessages.put("CE06", "Data域内容有误");
        commandMessages.put("CE07", "Le不为0");
        commandMessages.put("CE08", "用户操作超时");
        commandMessages.put("CE09", "用户取消操作");
        commandMessages.put("CE0A", "请重刷");
        commandMessages.put("CE10", "请插卡");
        commandMessages.put("CE11", "请刷卡或插入IC卡");
        commandMessages.put("CE12", "请插入IC卡");
        commandMessages.put("CE13", "请刷卡或插入IC卡,设备电量低,请及时充电!");

        statusMessages = new Hashtable<String, String>();
        statusMessages.put("8E00", "读卡器错误");
        statusMessages.put("8E01", "指令长度小于7");
        statusMessages.put("8E02", "数据域和Lc不相符");
        statusMessages.put("8E03", "不支持的指令");
        statusMessages.put("8E04", "非法参数");
        statusMessages.put("8E05", "Data域内容有误");
        statusMessages.put("8E06", "Le不为0");
        statusMessages.put("8E10", "用户操作超时");
        statusMessages.put("8E11", "用户取消操作");
        statusMessages.put("8E12", "APP取消操作");
        statusMessages.put("8E13", "不支持的功能");
        statusMessages.put("8E20", "文件系统出错");
        statusMessages.put("8E21", "存取记录超限");
        statusMessages.put("8E22", "不存在该文件(记录、流水)");
        statusMessages.put("8E23", "存储满");
        statusMessages.put("8E30", "打印机出错");
        statusMessages.put("8E31", "打印机缺纸");
        statusMessages.put("8E40", "磁条卡数据有误");
        statusMessages.put("8E50", "卡片不在位");
        statusMessages.put("8E51", "卡片上电失败");
        statusMessages.put("8E52", "卡片下电失败");
        statusMessages.put("8E53", "卡片未上电");
        statusMessages.put("CA01", "密码键盘出错");
        statusMessages.put("CA02", "密钥校验错");
        statusMessages.put("CA03", "下装密钥失败");
        statusMessages.put("CA04", "密钥不存在");
        statusMessages.put("CA03", "下装密钥失败");
        statusMessages.put("C100", "必须的EMV数据缺失");
        statusMessages.put("CA05", "DOL数据未配置");
        statusMessages.put("CA20", "EMV数据元非法");
        statusMessages.put("C101", "EMV存储满");
        statusMessages.put("C102", "无AID参数");
        statusMessages.put("C103", "无匹配的卡片应用");
        statusMessages.put("C105", "DOL未配置");
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Reads the head's listener, so it must run before the head is removed, as in the onError
     * callback.
     */
    private void notifyError(int status, String resultMessage) {
        OnErrorListener listener = commands.get(0).onErrorListener;
        if (listener != null) {
            listener.onError(status, resultMessage);
        }
    }

    private void log(String msg) {
        if (debugMode) {
            String className = getClass().getSimpleName();
        }
    }


    /**
     * Splits a response into data and status. Example: bytes 01 02 90 00 give hex "01029000" and
     * status "9000", so {01, 02} goes to onResponse and then onComplete. With 8E 10 instead,
     * errorCode is 0x8E10 and the message is looked up under "8E10"; unmapped codes pass a null
     * message.
     */
    private void handleResponse(byte[] value) {
        String byte2HexStr = StringUtil.byte2HexStr(value);

        ReaderCommand command = commands.get(0);
        OnErrorListener onErrorListener = command.onErrorListener;

        // A response this short cannot hold a status word, so it is reported as 0xFFFF.
        if (value.length < 2) {
            onErrorListener.onError(0xFFFF, commandMessages.get("FFFF"));
            return;
        }

        // The last two bytes of the response are the status word
        String status = byte2HexStr.substring(byte2HexStr.length() - 4,
                byte2HexStr.length());
        if (status.equalsIgnoreCase("9000")) {
            // For a bare two-byte response, data is an empty array.
            byte[] data = new byte[value.length - 2];
            System.arraycopy(value, 0, data, 0, value.length - 2);
            command.onResponse(data);
            command.onComplete();
            return;
        } else {
            // Masking with 0xFF stops sign extension: byte 0x8E is -114 as a signed value and
            // becomes 142 after the mask.
            int errorCode = ((int) value[value.length - 2] & 0xFF) << 8
                    | ((int) value[value.length - 1] & 0xFF);

            onErrorListener.onError(errorCode, statusMessages.get(status));
            return;
        }

    }

    /**
     * Runs on the executor thread. It reads the head without removing it and passes the bytes as a
     * List<Byte> to exchangeData, then blocks until a callback counts down the latch.
     */
    private void sendCommand() {
        // Earlier timeout or disconnect callbacks can clear the list while tasks are still queued;
        // those tasks end here.
        if (commands.isEmpty()) {
            return;
        }
        final ReaderCommand command = commands.get(0);

        log("Run Command = " + command.getClass().getName());

        byte[] sendCommands = command.getCommandData();
        int time = command.timeout;
        log("Send data = " + StringUtil.byte2HexStr(sendCommands));

        List<Byte> lisBytes = new ArrayList<Byte>();
        for (int i = 0; i < sendCommands.length; i++) {
            lisBytes.add(sendCommands[i]);

        }
        // Blocks this worker thread until the exchange finishes
        final CountDownLatch latch = new CountDownLatch(1);
        int result = -2;
        // A return value of 0 means the exchange started and one of the callbacks will finish it.
        result = communicationManager.exchangeData(lisBytes,
                time, new CommunicationCallBack() {
                    @Override
                    public void onError(int status, String resultMessage) {
                        log("onError" + status);
                        // For status 20 or 21, a close broadcast goes out, the whole queue is
                        // cleared and the latch is released; no error listener is called.
                        if (status == 20 || status == 21) {
                            Intent intent = new Intent();
                            intent.setAction("com.xms.wellpay.bleBroadcast");
                            intent.putExtra("deviceState", "close");
                            context.sendBroadcast(intent);
                            latch.countDown();
                            commands.clear();
                            return;
                        }

                        // This guard is needed because notifyError reads index 0.
                        if (commands.isEmpty()) {
                            log("commandPack is empty");
                            return;
                        }
                        // These statuses return without releasing the latch, so the worker keeps
                        // waiting for a later callback on the same exchange.
                        if (status == 12 || status == 13) {
                            return;
                        }
                        notifyError(status, resultMessage);
                        commands.remove(0);

                        latch.countDown();
                    }

                    @Override
                    public void onProgress(byte[] data) {
                        String byte2HexStr = StringUtil.byte2HexStr(data);

                        log("on progress data = " + byte2HexStr);

                        if (commands.isEmpty()) {
                            log("commandPack is empty");
                            return;
                        }
                        // Maps the data's hex to a prompt; for example, bytes CE 01 look up
                        // "CE01".
                        notifyProgress(data);

                    }

                    @Override
                    public void onReceive(byte[] data) {
                        String byte2HexStr = StringUtil.byte2HexStr(data);

                        log("Rev data = " + byte2HexStr);

                        // Responses under two bytes get an empty status, which fails the 8E12
                        // check and lets handleResponse report them.
                        String status = byte2HexStr.length() < 4 ? "" : byte2HexStr.substring(byte2HexStr
                                        .length() - 4,
                                byte2HexStr.length());

                        // A trailing 8E12 leaves both the queue and the latch untouched.
                        if (status.equalsIgnoreCase("8E12")) {
                            log("Rev 8E12 cancel return");
                            return;
                        }

                        if (commands.isEmpty()) {
                            log("commandPack is empty");
                            return;
                        }
                        // handleResponse reads the head, so removal has to come after it.
                        handleResponse(data);
                        commands.remove(0);
                        latch.countDown();
                    }

                    @Override
                    public void onSendOK() {
                        log("onSendOK");
                    }

                    @Override
                    public void onTimeout() {
                        log("onTimeout");
                        if (commands.isEmpty()) {
                            log("commandPack is empty");
                            return;
                        }
                        // Reports -1 to the head's listener, then drops every queued command, not
                        // just the head.
                        notifyTimeout();
                        commands.clear();
                        latch.countDown();
                    }
                });

        // A non-zero result means no callback will arrive, so the command is dropped and -2 is
        // reported without waiting.
        if (result != 0) {
            commands.remove(command);
            command.onErrorListener.onError(-2, "发送数据失败");
            return;
        }

        // shutdownNow from cancelCommands, closeDevice or release interrupts this wait. The
        // exchange is then cancelled, 0x8E12 is reported and the queue is cleared.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (communicationManager != null) {
                communicationManager.cancelExchange();
                command.onErrorListener.onError(0x8E12, statusMessages.get("8E12"));
                commands.clear();
            }
        }

        log("Out Exchange Data with POS");

    }

    private void notifyTimeout() {
        OnErrorListener listener = commands.get(0).onErrorListener;
        if (listener != null) {
            listener.onError(-1, "终端应答数据超时");
        }
    }


    public synchronized void stopDeviceSearch() {
        CommunicationManagerBase.stopSearchDevices();
    }

    public synchronized void searchDevices(
            CommunicationManagerBase.DeviceSearchListener listener, boolean isCom,
            boolean isUsb, long timeoutms) {
        CommunicationManagerBase.searchDevices(listener, isCom, isUsb, timeoutms, context);

    }

    /**
     * Appends the command and submits one sendCommand task for it; each task sends whatever is at
     * the head when it runs.
     */
    public void addCommand(ReaderCommand command) {

        if (commands == null) {
            log("commandPack == null");
        }

        commands.add(command);
        log("ADD new Command to list= " + command.getClass().getName());

        // Replaces an executor that was stopped by cancelCommands, closeDevice or release.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                sendCommand();
            }
        });
    }

    /**
     * Reports error -1 when there is no connected link.
     */
    public void download(String url, DownloadCallback callback) {
        if (communicationManager != null && communicationManager.isConnected()) {
            communicationManager.downLoad(url, callback);
        } else {
            callback.onDownloadError(-1);
        }
    }

    /**
     * Level -1 turns library logging on; level 0, as in the constructor, turns it off.
     */
    public void setDebugMode(boolean debugMode){
    	this.debugMode=debugMode;

        if (debugMode) {
            CommunicationManagerBase.getLogCtrl().setDebugLevel(-1);
            BluetoothLog.setBluetoothLog(true);
        } else {
            CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
            BluetoothLog.setBluetoothLog(false);
        }
    }
    
    /**
     * Codes missing from commandMessages pass null to onProgress.
     */
    public void notifyProgress(byte[] data) {
		commands
				.get(0)
				.onProgress(
						commandMessages.get(StringUtil.byte2HexStr(data)
								.toUpperCase()));
	}
    
    /**
     * Picks a manager for the device's channel and opens the device's identifier in duplex mode;
     * returns true only when openDevice returns 0.
     */
    public boolean openDevice14(DeviceInfo deviceInfo){

        communicationManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(),context);

        String address = deviceInfo.getIdentifier();
        int open = communicationManager.openDevice(address,null,CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);

        return 0 == open;
    }

	public void cancelOpen() {
		if (communicationManager != null)
			communicationManager.breakOpenProcess();
	}
	
	/**
	 * Acts only while connected; shutdownNow interrupts the blocked worker and drops queued tasks.
	 */
	public void cancelCommands() {

		if (communicationManager != null && communicationManager.isConnected()) {
			executor.shutdownNow();
		}
	}
	
	public boolean isConnected() {

		if (communicationManager == null)
			return false;

		return communicationManager.isConnected();
	}
	
	/**
	 * Clears the singleton first, so the next getInstance builds a new object even when there is
	 * no manager to close.
	 */
	public void release() {
		instance = null;
		if (communicationManager == null)
			return;

		communicationManager.closeDevice();

		communicationManager.closeResource();

		communicationManager = null;
		commandMessages = null;
		statusMessages = null;
		commands = null;
		executor.shutdownNow();
	}
	
	/**
	 * Keeps the manager and the tables; the next addCommand creates a fresh executor.
	 */
	public void closeDevice() {

		if (communicationManager != null)
			communicationManager.closeDevice();

		executor.shutdownNow();
	}
}
