/*
 * Exposes the card reader to the app through one method per operation, and nearly every method
 * fills in a command object and hands it to the CardReaderManager obtained in the constructor via
 * addCommand. Results come back asynchronously through the listener objects the caller passes in,
 * so no command method returns a result or waits for the device. openDevice is the exception: it
 * runs the manager's open call on its own thread and posts the outcome to the main looper. Search,
 * connection control, download and debug mode call the manager directly instead of building a
 * command. The MAC, track, PIN and session key loaders share LoadKeyCommand and wrap the caller's
 * typed listener in a LoadKeyListener adapter that renames the success call.
 */
package com.fennevia.xms.mpos.reader.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.fennevia.xms.mpos.reader.basic.command.ReaderCommand;
import com.fennevia.xms.mpos.reader.basic.command.card.GetPanCommand;
import com.fennevia.xms.mpos.reader.basic.command.card.GetTrackDataCommand;
import com.fennevia.xms.mpos.reader.basic.command.card.TrackCipherRequest;
import com.fennevia.xms.mpos.reader.basic.command.card.WaitForCardCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.CreateQrCodeImageCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.DisplayLinesCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.EnterFirmwareUpdateModeCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.GetDateTimeCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.GetDeviceInfoCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.GetRandomCodeCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.GetTerminalInfoCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.PrintLine;
import com.fennevia.xms.mpos.reader.basic.command.device.TerminalInfo;
import com.fennevia.xms.mpos.reader.basic.command.device.PrintCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.SetDateTimeCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.SetTerminalInfoCommand;
import com.fennevia.xms.mpos.reader.basic.command.device.GetSignImageCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.AddAidCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.AddPubKeyCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.ClearAidsCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.ClearPubKeysCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.SetAidVersionCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.config.SetPubKeyVersionCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.EmvCompleteCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.EmvCompleteParam;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.EmvContinueParam;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.EmvContinueTradeCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.EmvProcessCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.QpbocStartCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.StartEmvParam;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.StartEmvTradeCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.StopEmvCommand;
import com.fennevia.xms.mpos.reader.basic.command.emv.trade.QpbocStartParam;
import com.fennevia.xms.mpos.reader.basic.command.icc.PowerDownIcCardCommand;
import com.fennevia.xms.mpos.reader.basic.command.icc.PowerUpIcCardCommand;
import com.fennevia.xms.mpos.reader.basic.command.icc.SendApduCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.CalcMacCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.CalcMacRequest;
import com.fennevia.xms.mpos.reader.basic.command.security.EncryptPinDataCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.EncryptPinRequest;
import com.fennevia.xms.mpos.reader.basic.command.security.GetTusnInfoCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.InputPinCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.KeyLoadParam;
import com.fennevia.xms.mpos.reader.basic.command.security.LoadKeyCommand;
import com.fennevia.xms.mpos.reader.basic.command.security.PinInputParam;
import com.fennevia.xms.mpos.reader.basic.command.security.QueryKeyInfoCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.ActiveM1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.AuthM1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.CopyDataFromM1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CardAuthModel;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.AddDataToM1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.PowerOffW1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.ReadM1CardDataCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.SubDataFromM1CardCommand;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.WriteM1CardDataCommand;
import com.fennevia.xms.utils.data.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Some methods are synchronized on this instance and others are not. The lock only orders the
 * synchronized ones against each other; the unsynchronized methods enqueue commands without taking
 * it.
 */
public class CardReaderFacade {
	/**
	 * Assigned once in the constructor and then used by every method, so the null initializer is
	 * replaced before any other method can run.
	 */
	private CardReaderManager dispatcher = null;
	/**
	 * A static constant, so getKernelVersion returns the same string for every facade.
	 */
	public final static String KERNEL_VERSION = "Kernel_V2.0.1_20160712";

	public static String getKernelVersion(){
		return KERNEL_VERSION;
	}
	/**
	 * 构造函数
	 */
	public CardReaderFacade(Context context) {
		// The Context is handed to getInstance, which decides whether a new manager or an existing
		// one is returned; this class only keeps the reference.
		dispatcher = CardReaderManager.getInstance(context);
	}

	/**
	 * 启动卡片指令分发机
	 */
	public synchronized void startDispatcher(){
		// Starting the dispatcher consists only of asking the manager to stop any device search it
		// is running; nothing else is begun here.
		dispatcher.stopDeviceSearch();
	}
	/**
	 * 暂停卡片指令分发机
	 */
	public synchronized void pauseDispatcher(){
		// Pausing delegates to the manager's cancelCommands, so it acts on commands already handed
		// over through addCommand.
		dispatcher.cancelCommands();
	}
	/**
	 * 恢复卡片指令分发机
	 */
	public synchronized void resumeDispatcher(){
		// Resuming delegates to the manager's release call and does not re-add any command that
		// pauseDispatcher cancelled.
		dispatcher.release();
	}
	/**
	 * 关闭卡片指令分发机
	 */
	public synchronized void closeDispatcher(){
		dispatcher.closeDevice();

	}
	/**
	 * 卡片指令分发机是否正在运行
	 * @return
	 */
	public boolean isDispatcherReady(){
		// Not synchronized, so it can be polled while another thread holds this instance's lock.
		// The answer is whatever the manager's isConnected reports at that moment.
		return   dispatcher.isConnected();
	}

	/**
	 * 搜索外设
	 *
	 * @param listener
	 */
	public synchronized void searchDevices(CommunicationManagerBase.DeviceSearchListener listener, boolean isSearchBLE, boolean isSearchAudio, long searchTimeoutMs) {
		// All four arguments pass through unchanged. The two flags choose whether BLE and audio
		// devices are searched, and the timeout is in milliseconds. Found devices are reported to
		// the listener by the manager, not by this class.
		dispatcher.searchDevices(listener, isSearchBLE,isSearchAudio,searchTimeoutMs);
	}

	/**
	 * 建立与外设的连接
	 *
	 * @param deviceInfo
	 * @param listener
	 *            操作结果的监听器
	 */
	public synchronized void openDevice(final DeviceInfo deviceInfo, final BasicReaderListeners.OpenDeviceListener listener) {

		this.getClass().getSimpleName();
		final String deviceVersionStr = "" + getKernelVersion();

		// openDevice14 runs on a fresh thread so the calling thread is not blocked while the
		// connection is made. The synchronized lock is released as soon as the thread is started,
		// so two quick calls can each start an open attempt at the same time.
		new Thread() {
			@Override
			public void run() {
				// The result is a plain boolean, so the listener learns only success or failure,
				// with no error code.
				boolean isOpenSucc = dispatcher.openDevice14(deviceInfo);

				// Both outcomes are posted to a Handler bound to the main looper, so openSucc and
				// openFail run on the main thread after the worker thread has queued them, not on
				// the worker itself.
				if(isOpenSucc) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.openSucc();
						}
					});

					// Returning here means a successful open never also posts openFail, so each
					// normal run delivers exactly one of the two callbacks.
					return;
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.openFail();
					}
				});
			}
		}.start();
	}

	/**
	 * 让设备进入固件升级模式
	 * @param callback
	 */
	public void enterFirmwareUpdateMode(final BasicReaderListeners.EnterFirmwareUpdateModeListener callback) {
		// The command methods below follow this pattern: build the command, store the same
		// listener object in both its listener and callback fields, then enqueue it. The command
		// decides which field it reports through; here both references point to one object.
		EnterFirmwareUpdateModeCommand firmwareUpdateModeCmd = new EnterFirmwareUpdateModeCommand();
		firmwareUpdateModeCmd.listener = callback;
		firmwareUpdateModeCmd.callback =  callback;
		dispatcher.addCommand(firmwareUpdateModeCmd);
	}

	/**
	 * 获取设备信息/版本信息
	 *
	 * @param callback
	 */
	public void getDeviceInfo(final BasicReaderListeners.GetDeviceInfoListener callback) {
		// Like every other command method, this returns as soon as the command is enqueued; the
		// device information arrives later through the listener.
		GetDeviceInfoCommand deviceInfoCmd = new GetDeviceInfoCommand();
		deviceInfoCmd.listener = callback;
		deviceInfoCmd.callback = callback;
		dispatcher.addCommand(deviceInfoCmd);
	}

	/**
	 * 获取终端参数
	 *
	 * @param callback
	 */
	public void getTerminalInfo( final BasicReaderListeners. GetTerminalInfoListener  callback) {
		// The listener receives the terminal parameters that setTerminalInfo writes; this method
		// reads them back without changing anything.
		GetTerminalInfoCommand  command =  new GetTerminalInfoCommand();
		command.listener=callback;
		command.callback=callback;
		dispatcher.addCommand(command);
}

	/**
	 * 获取日期时间
	 *
	 * @param callback
	 */
	public void getDateTime( final BasicReaderListeners. GetDateTimeListener callback) {
		GetDateTimeCommand command = new  GetDateTimeCommand();
		command.listener=callback;
		command.callback=callback;
		dispatcher.addCommand(command);
	}


	/**
	 * 设置设备日期时间
	 * @param dateTime
	 * @param callback
	 */
	public void setDateTime(String dateTime,  BasicReaderListeners.SetDateTimeListener callback) {
		// dateTime is stored as the raw string. Its format is whatever SetDateTimeCommand expects,
		// and nothing is checked or parsed here.
		SetDateTimeCommand command = new  SetDateTimeCommand();
		command.dateTime =dateTime;
		command.listener=callback;
		command.callback=callback;
		dispatcher.addCommand(command);
	}
	/**
	 * 搜寻获取卡片,仅接受设定种类的卡片
	 *
	 * @param cardType
	 *            将搜索到的卡片的种类
	 * @param cueWords
	 *            超时时，底层框架反馈上来的提示词
	 * @param message	住终端显示信息
	 * @param timeoutMs
	 *            搜索超时时间
	 * @param listener
	 *            操作结果的监听器
	 */
	public void waitForCard( final BasicReaderListeners.WaitCardType cardType, final String cueWords, final String message, final int timeoutMs,
							 final BasicReaderListeners.WaitingCardListener listener)  {

		// Several field names differ from the parameter names: timeoutMs becomes timeout and
		// cueWords becomes hint. No range check is made on the timeout, and cardType limits which
		// kinds of card the command accepts.
		WaitForCardCommand getCardCmd = new WaitForCardCommand();
		getCardCmd.timeout=timeoutMs;
		getCardCmd.hint=cueWords;
		getCardCmd.message=message;
		getCardCmd.cardType =cardType;
		getCardCmd.listener = listener;
		getCardCmd.callback = listener;
		dispatcher.addCommand(getCardCmd);
	}

	/**
	 * 获取卡号
	 *
	 * @param callback
	 */
	public void getPan(final BasicReaderListeners.GetPANListener callback) {
		// Takes no card or slot argument; the command itself determines which card the PAN is read
		// from.
		GetPanCommand command = new GetPanCommand();
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/*************************************** 接触式卡操作 ***************************************************************/


	/**
	 * 给IC卡上电复位
	 *
	 * @param slotNo
	 *            IC插槽号
	 * @param callback
	 */
	public void powerUpICCard(final byte slotNo, final BasicReaderListeners.PowerUpICCardListener callback) {
		// The slot byte is stored without validation. powerDownICCard and sendApdu take the same
		// kind of slot number, so a caller working with one card passes the same value to all
		// three.
		PowerUpIcCardCommand cmd = new PowerUpIcCardCommand();
		cmd.slot = slotNo;
		cmd.listener = callback;
		cmd.callback = callback;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 给IC卡下电
	 *
	 * @param slotNo
	 *            IC插槽号
	 * @param callback
	 */
	public void powerDownICCard(final byte slotNo, final BasicReaderListeners.PowerDownICCardListener callback) {
		// Builds a separate command type from power-up, with the same slot field and the same
		// listener-to-both-fields pattern.
		PowerDownIcCardCommand cmd = new PowerDownIcCardCommand();
		cmd.slot = slotNo;
		cmd.listener = callback;
		cmd.callback = callback;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 发送APDU指令到卡片中
	 *
	 * @param slotNo
	 *            IC插槽号
	 * @param apdu
	 *            apdu数据
	 * @param callback
	 */
	public void sendApdu(final byte slotNo, byte[] apdu, final BasicReaderListeners.SendAPDUListener callback) {
		// The apdu array reference is stored without being copied here. If the caller changes the
		// array before the command uses it, the command sees the changed bytes.
		SendApduCommand apduCmd = new SendApduCommand();
		apduCmd.slot = slotNo;
		apduCmd.apdu = apdu;
		apduCmd.listener = callback;
		apduCmd.callback = callback;
		dispatcher.addCommand(apduCmd);
	}

	/*************************************** 接触式卡操作 ***************************************************************/

	/*************************************** M1卡操作 ***************************************************************/
	/**
	 * M1卡认证
	 * @param model
	 * @param callback
	 */
	public synchronized void authM1Card( M1CardAuthModel model,final BasicReaderListeners.AuthM1CardListener callback) {
		// The M1 card methods are synchronized, unlike the contact-card methods. Each still only
		// builds and enqueues a command. The auth model object is stored as given.
		AuthM1CardCommand cmd = new AuthM1CardCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.model = model;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 读M1卡数据
	 *
	 * @param block 块
	 * @param callback
	 */
	public synchronized void readM1CardData(final int block, final BasicReaderListeners.ReadM1CardDataListener callback) {
		// block is passed as an int with no range check; which block numbers are valid is left to
		// the command and the card.
		ReadM1CardDataCommand cmd = new ReadM1CardDataCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.block = block;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 写M1卡数据
	 *
	 * @param block 块
	 * @param data
	 *            指定块写入的数据
	 * @param callback
	 */
	public synchronized void writeM1CardData(final int block, final  byte[] data, final BasicReaderListeners.WriteM1CardDataListener callback) {
		// As with sendApdu, the data array is stored by reference, so it should stay unchanged
		// until the listener reports back.
		WriteM1CardDataCommand cmd = new WriteM1CardDataCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.block = block;
		cmd.data = data;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 安全读M1卡数据（当前不执行任何操作）
	 */
	public synchronized void secureReadM1CardData(final String pwd, final int block,
												  final byte pwdType, final BasicReaderListeners.SecureReadM1CardDataListener listener) {

	}

	/**
	 * M1卡数据块加钱
	 *
	 * @param block 块
	 * @param value
	 *            加钱的金额
	 * @param callback
	 */
	public synchronized void addDataToM1Card( int block, int value, final BasicReaderListeners.AddDataToM1CardListener callback) {
		// value is stored as given, with no check on its sign or size before the command is
		// enqueued.
		AddDataToM1CardCommand cmd = new AddDataToM1CardCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.block = block;
		cmd.value = value;
		dispatcher.addCommand(cmd);
	}


	/**
	 * M1卡数据块减钱
	 *
	 * @param block 块
	 * @param value
	 *            减钱的金额
	 * @param callback
	 */
	public synchronized void subDataFromM1Card( int block, int value, final BasicReaderListeners.SubDataFromM1CardListener callback) {
		// Mirrors addDataToM1Card but uses its own command type. A negative value is passed
		// through unchanged, so its handling is left to the command and the card.
		SubDataFromM1CardCommand cmd = new SubDataFromM1CardCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.block = block;
		cmd.value = value;
		dispatcher.addCommand(cmd);
	}

	/**
	 * M1卡数据块复制
	 *
	 * @param srcBlock SrcBlock
	 * @param dstBlock DstBlock
	 * @param callback
	 */
	public synchronized void copyDataFromM1Card(int srcBlock, int dstBlock,
												 final BasicReaderListeners.CopyDataFromM1CardListener callback) {
		// The parameter names map onto sourceBlock and targetBlock; neither block number is
		// compared or range-checked here.
		CopyDataFromM1CardCommand cmd = new CopyDataFromM1CardCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		cmd.sourceBlock = srcBlock;
		cmd.targetBlock = dstBlock;
		dispatcher.addCommand(cmd);
	}

	/**
	 * M1卡激活
	 *
	 * @param callback
	 */
	public synchronized void activeM1Card( final BasicReaderListeners.ActiveM1CardListener callback) {
		// Takes no block or key argument; activation acts on whatever M1 card the reader currently
		// holds.
		ActiveM1CardCommand cmd = new ActiveM1CardCommand();
		cmd.listener = callback;
		cmd.callback = callback;

		dispatcher.addCommand(cmd);
	}

	/**
	 * M1卡下电
	 * @param callback
	 */
	public synchronized void powerOffW1Card(final BasicReaderListeners.PowerOffW1CardListener callback) {
		// Like the other M1 methods, this holds the instance lock only long enough to build and
		// enqueue the command.
		PowerOffW1CardCommand cmd = new PowerOffW1CardCommand();
		cmd.callback = callback;
		cmd.listener = callback;
		dispatcher.addCommand(cmd);
	}
	/*************************************** M1卡操作 ***************************************************************/




	/**
	 * 下载主密钥
	 * @param keyIndex
	 * @param keyData
	 * @param callback
	 */
	public void loadMasterKey( Byte keyIndex, byte[] keyData,final BasicReaderListeners.LoadMasterKeyListener callback) {

		// Master keys are always loaded with version 0, boxed to a Byte for loadKey. An anonymous
		// adapter turns the generic onLoadKeySucc into onLoadMasterKeySucc and forwards onError
		// unchanged. loadKey stores the adapter in both fields, so the caller's listener is only
		// reached through the adapter.
		loadKey(BasicReaderListeners.KeyType.MASTER_KEY,keyIndex,(byte)0,keyData,new BasicReaderListeners.LoadKeyListener() {

			@Override
			public void onError(int errorCode, String errorMessage) {
				callback.onError(errorCode, errorMessage);
			}
			@Override
			public void onLoadKeySucc() {
				callback.onLoadMasterKeySucc();
			}
		} );
	}


	/**
	 * 加载密钥到硬件中
	 *
	 * @param keyType
	 *            密钥的分类
	 * @param index
	 *            密钥索引号
	 * @param keyVersion
	 *            密钥索引的版本号
	 * @param keyData
	 *            密钥数据
	 * @param callback
	 *            加载密钥事件的监听器
	 */
	public void loadKey(final BasicReaderListeners.KeyType keyType, Byte index, Byte keyVersion, final byte[] keyData, final BasicReaderListeners.LoadKeyListener callback) {
		// index and keyVersion are boxed Byte values and are copied into the command as given,
		// including a null. keyType selects which kind of key the reader stores.
		LoadKeyCommand loadKeyCmd = new LoadKeyCommand();
		loadKeyCmd.data = keyData;
		loadKeyCmd.index = index;
		loadKeyCmd.version = keyVersion;
		loadKeyCmd.keyType = keyType;
		loadKeyCmd.listener = callback;
		loadKeyCmd.callback = callback;
		dispatcher.addCommand(loadKeyCmd);
	}

	/**
	 * 获取磁道数据并加密后返回
	 * @param reqModel
	 * @param callback
	 */
	public void getTrackDataCipher(
			TrackCipherRequest reqModel, final BasicReaderListeners.GetTrackDataCipherListener callback) {
		// Both track-data methods share GetTrackDataCommand. The cipher flag tells the command
		// which result path to use, and only the matching cipherCallback or plainCallback field is
		// assigned; the other one is not touched.
		GetTrackDataCommand command = new GetTrackDataCommand();
		command.cipher = true;
		command.request = reqModel;
		command.listener=callback;
		command.cipherCallback=callback;
		dispatcher.addCommand(command);

	}

	/**
	 * 获取磁道数据，不加密
	 * @param reqModel
	 * @param callback
	 */
	public void getTrackDataPlain(
			TrackCipherRequest reqModel, final BasicReaderListeners.GetTrackDataPlainListener callback) {
		// The request object is shared with the cipher variant. Only the cipher flag and the
		// callback field it fills differ, so both variants accept the same TrackCipherRequest.
		GetTrackDataCommand command = new GetTrackDataCommand();
		command.cipher = false;
		command.request = reqModel;
		command.listener = callback;
		command.plainCallback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 删除AID
	 * @param callback
	 */
	public void clearAids(final BasicReaderListeners.ClearAidsListener callback) {
		// Clearing AIDs needs no parameters. It is enqueued like any other command, so later
		// addAid calls reach the manager after it only if they are added afterwards.
		ClearAidsCommand command = new ClearAidsCommand();
		command.callback=callback;
		command.listener=callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 删除公钥
	 * @param callback
	 */
	public void clearPubKeys(final byte slotId,final BasicReaderListeners.ClearPubKeysListener callback) {
		// Only the listener is passed to the command.
		ClearPubKeysCommand command = new ClearPubKeysCommand();
		command.listener=callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 继续EMV交易
	 *
	 * @param callback
	 *            包含执行结果的回调器
	 */
	public void continueEmvTrade(final EmvContinueParam param, final BasicReaderListeners.EMVContinueTradeListener callback) {
		// startEmvTrade, continueEmvTrade and completeEmv each enqueue one step of an EMV
		// transaction. This class keeps no EMV state and does not enforce the order of the steps;
		// the caller and the reader manage that.
		EmvContinueTradeCommand command = new EmvContinueTradeCommand();
		command.param = param;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 启动EMV交易
	 *
	 * @param param
	 *            启动EMV的参数
	 * @param callback
	 *            包含执行结果的回调器
	 */
	public void startEmvTrade(final StartEmvParam param, final BasicReaderListeners.StartEmvTradeListener callback) {
		// The StartEmvParam is stored by reference, and the trade's later outcome is reported
		// through the StartEmvTradeListener.
		StartEmvTradeCommand command = new StartEmvTradeCommand();
		command.param = param;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 完成EMV交易
	 *
	 * @param param
	 *            完成EMV的参数
	 * @param callback
	 *            包含执行结果的回调器
	 */
	public void completeEmv(final EmvCompleteParam param, final BasicReaderListeners.EMVCompleteListener callback) {
		// Completion takes its own parameter object, separate from the start and continue
		// parameters.
		EmvCompleteCommand command = new EmvCompleteCommand();
		command.param = param;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 查询终端密钥信息
	 *
	 * @param callback
	 */
	public void queryKeyInfo( final BasicReaderListeners.QuerryKeyInfoListener callback) {
		// Reads key information from the terminal without changing any key, so it can be used to
		// check the results of the load methods.
		QueryKeyInfoCommand command = new QueryKeyInfoCommand();
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 开始做QPBOC交易(E-CASH)
	 *
	 * @param param
	 *            做qpboc交易的参数
	 * @param callback
	 *            包含执行结果的回调器
	 */
	public void startQpboc(final QpbocStartParam param, final BasicReaderListeners.QpbocStartListener callback) {
		// The qPBOC start is a separate command from startEmvTrade, with its own parameter and
		// listener types.
		QpbocStartCommand command = new QpbocStartCommand();
		command.param = param;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 执行EMV流程（param参数不传给指令）
	 */
	public void processEmv( List<DataItem> param, final BasicReaderListeners.EMVProcessListener callback) {
		EmvProcessCommand command = new EmvProcessCommand();
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 停止执行EMV流程
	 *
	 * @param callback
	 *            包含执行结果的回调器
	 */
	public void stopEmv(final BasicReaderListeners.EMVStopListener callback) {
		// Stopping EMV goes through addCommand like every other step, rather than through a direct
		// manager call such as cancelCommands.
		StopEmvCommand cmd = new StopEmvCommand();
		cmd.listener = callback;
		cmd.callback = callback;
		dispatcher.addCommand(cmd);
	}

	/**
	 * 更新终端参数
	 *
	 * @param cmdParam
	 *            需要更新的终端参数
	 * @param callback
	 */
	public void setTerminalInfo(final TerminalInfo cmdParam, final BasicReaderListeners.SetTerminalInfoListener callback) {
		// The TerminalInfo object is stored by reference, so the caller should not mutate it until
		// the listener reports back.
		SetTerminalInfoCommand command = new SetTerminalInfoCommand();
		command.terminalInfo = cmdParam;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 往设备中添加一个AID参数
	 *
	 * @param emvAidParam
	 *            具体的AID参数
	 * @param callback
	 */
	public void addAid(final byte[] emvAidParam, final BasicReaderListeners.AddAidListener callback) {
		// The AID arrives as an already encoded byte array. No parsing or length check is done
		// here.
		AddAidCommand command = new AddAidCommand();
		command.aid = emvAidParam;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 往设备中添加一个PubKey参数
	 *
	 * @param emvKeyParam
	 *            具体的
	 * @param callback
	 */
	public void addPubKey(final byte[] emvKeyParam, final BasicReaderListeners.AddPubKeyListener callback) {
		// The public key parameter is likewise an opaque byte array handed straight to the
		// command.
		AddPubKeyCommand command = new AddPubKeyCommand();
		command.pubKey = emvKeyParam;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}


	/**
	 * 向AID参数版本寄存器中写入数据
	 *
	 * @param data
	 *            需要写入的数据
	 * @param callback
	 */
	public void setAidVersion( final byte[] data, final BasicReaderListeners.SetAidVersionListener callback) {
		// The version bytes are stored as given. This method and setPubKeyVersion fill a field of
		// the same name on different command types.
		SetAidVersionCommand command = new SetAidVersionCommand();
		command.version = data;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 向PubKey参数版本寄存器中写入数据
	 *
	 * @param KeyParam
	 *            需要写入的数据
	 * @param callback
	 */
	public void setPubKeyVersion( final byte[] KeyParam, final BasicReaderListeners.SetPubKeyVersionListener callback) {
		SetPubKeyVersionCommand command = new SetPubKeyVersionCommand();
		command.version = KeyParam;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}


	/*************************************** 打印 ***************************************************************/

	/**
	 * 打印多行内容
	 *
	 * @param xPos
	 *            写入打印指令的density参数
	 * @param printContents
	 *            打印内容
	 * @param height
	 *            未使用
	 * @param callback
	 */
	public void print(final int xPos, final ArrayList<PrintLine> printContents, final int height,final BasicReaderListeners.PrintListener callback) {
		// The list of lines is stored by reference, so the caller should not add to or remove from
		// it until the print listener fires.
		PrintCommand command = new PrintCommand();
		command.density=xPos;
		command.lines=printContents;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 创建二维码图片
	 *
	 * @param content
	 *            原始内容字符串
	 * @param eccLevel
	 *            容错等级
	 * @param callback
	 */
	public void createQrCodeImage( final String content, final byte eccLevel, final BasicReaderListeners.CreateQrCodeImageListener callback) {
		// eccLevel is stored as errorLevel; which byte values are valid is defined by the command,
		// not checked here.
		CreateQrCodeImageCommand command = new CreateQrCodeImageCommand();
		command.content = content;
		command.errorLevel = eccLevel;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}


	/*************************************** 打印 ***************************************************************/



	/**
	 * 显示字符
	 *
	 * @param startRow
	 *            起始行
	 * @param colStart
	 *            列开始位置
	 * @param text
	 *            字符内容
	 * @param clearScreen
	 *            是否清屏
	 * @param timeoutMs
	 *            显示超时相关
	 * @param callback
	 */
	public void displayLines(final int startRow, final int colStart, final String text, final boolean clearScreen, final int timeoutMs,
							 final BasicReaderListeners.DisplayLinesListener callback) {
		// The parameters map onto the command as clearScreen to clear, startRow to line and
		// colStart to column. The text is passed unchanged, with no wrapping or length limit
		// applied here.
		DisplayLinesCommand command = new DisplayLinesCommand();
		command.clear = clearScreen;
		command.line = startRow;
		command.column = colStart;
		command.text = text;
		command.timeout = timeoutMs;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}


	/**
	 * 根据数字键盘密钥类型获取PIN密文
	 *
	 * @param reqParam
	 *            获取pin的参数
	 * @param pinInputUIhanler
	 *            pin输入回调句柄
	 */
	public void encryptPinData(final EncryptPinRequest reqParam, final BasicReaderListeners.EncryptPinDataListener pinInputUIhanler) {
		// One object serves as both the PIN input handler and the result listener, since it is
		// stored in both fields.
		EncryptPinDataCommand command = new EncryptPinDataCommand();
		command.request = reqParam;
		command.listener = pinInputUIhanler;
		command.callback = pinInputUIhanler;
		dispatcher.addCommand(command);
	}


	/**
	 *计算MAC值
	 *
	 * @param reqParam
	 *            获取mac的参数
	 * @param callback
	 *            计算mac回调句柄
	 */
	public void calcMac(final CalcMacRequest reqParam, final BasicReaderListeners.CalcMacListener callback) {
		// The request object carries everything the MAC calculation needs; this method adds
		// nothing to it.
		CalcMacCommand command = new CalcMacCommand();
		command.request = reqParam;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}

	/**
	 * 加载MAC密钥到硬件中
	 *@param keyParam
	 *            密钥参数的实体类
	 * @param callback
	 *            加载密钥返回的监听器
	 */
	public synchronized void loadMacKey(final KeyLoadParam keyParam, final BasicReaderListeners.LoadMacKeyListener callback){
		// keyParam must not be null, because its getters are called at once. Unlike loadKey, the
		// listener field gets the caller's LoadMacKeyListener directly, while the callback field
		// gets an adapter that maps onLoadKeySucc to onLoadMacKeySucc.
		LoadKeyCommand command = new LoadKeyCommand();
		command.data = keyParam.getData();
		command.index = keyParam.getIndex();
		command.version = keyParam.getVersion();
		command.keyType = BasicReaderListeners.KeyType.MAC_KEY;
		command.listener = callback;
		command.callback = new BasicReaderListeners.LoadKeyListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				callback.onError(errorCode,errorMessage);
			}
			@Override
			public void onLoadKeySucc() {
				callback.onLoadMacKeySucc();
			}
		};
		dispatcher.addCommand(command);
	}

	/**
	 * 加载磁道密钥到硬件中
	 *@param keyParam
	 *            密钥参数的实体类
	 * @param callback
	 *            加载密钥返回的监听器
	 */
	public void loadTrackKey( final KeyLoadParam keyParam,final BasicReaderListeners.LoadTrackKeyListener callback) {
		// Same shape as loadMacKey: TDK_KEY is the key type, and the adapter maps success to
		// onLoadTrackKeySucc.
		LoadKeyCommand command = new LoadKeyCommand();
		command.data = keyParam.getData();
		command.index = keyParam.getIndex();
		command.version = keyParam.getVersion();
		command.keyType = BasicReaderListeners.KeyType.TDK_KEY;
		command.listener = callback;
		command.callback = new BasicReaderListeners.LoadKeyListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				callback.onError(errorCode,errorMessage);
			}
			@Override
			public void onLoadKeySucc() {
				callback.onLoadTrackKeySucc();
			}
		};
		dispatcher.addCommand(command);
	}

	/**
	 * 加载pin密钥到硬件中
	 *@param keyParam
	 *            密钥参数的实体类
	 * @param callback
	 *            加载密钥返回的监听器
	 */
	public void loadPinKey(final KeyLoadParam keyParam,final BasicReaderListeners.LoadPinKeyListener callback) {
		// Same shape as loadMacKey: PIN_KEY is the key type, and the adapter maps success to
		// onLoadPinKeySucc. Errors pass through unchanged.
		LoadKeyCommand command = new LoadKeyCommand();
		command.data = keyParam.getData();
		command.index = keyParam.getIndex();
		command.version = keyParam.getVersion();
		command.keyType = BasicReaderListeners.KeyType.PIN_KEY;
		command.listener = callback;
		command.callback = new BasicReaderListeners.LoadKeyListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				callback.onError(errorCode,errorMessage);
			}
			@Override
			public void onLoadKeySucc() {
				callback.onLoadPinKeySucc();
			}
		};
		dispatcher.addCommand(command);
	}
	/**
	 * 加载session密钥到硬件中
	 *@param keyParam
	 *            密钥参数的实体类
	 * @param callback
	 *            加载密钥返回的监听器
	 */
	public void loadSessionKey(final KeyLoadParam keyParam, final BasicReaderListeners.LoadSessionKeyListener callback) {
		// Same shape again: Session_KEY is the key type, and success is mapped to
		// onLoadSessionKeySucc.
		LoadKeyCommand command = new LoadKeyCommand();
		command.data = keyParam.getData();
		command.index = keyParam.getIndex();
		command.version = keyParam.getVersion();
		command.keyType = BasicReaderListeners.KeyType.Session_KEY;
		command.listener = callback;
		command.callback = new BasicReaderListeners.LoadKeyListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				callback.onError(errorCode,errorMessage);
			}
			@Override
			public void onLoadKeySucc() {
				callback.onLoadSessionKeySucc();
			}
		};
		dispatcher.addCommand(command);
	}
    public void inputPin( PinInputParam param,final BasicReaderListeners.InputPinListener callback) {
		// The PinInputParam is stored as given; the InputPinListener receives the outcome by the
		// same listener-and-callback pattern.
		InputPinCommand command = new InputPinCommand();
		command.param=param;
		command.listener=callback;
		command.callback=callback;
		dispatcher.addCommand(command);
	}
	/**
	 * 安全写M1卡数据（当前不执行任何操作）
	 */
  public synchronized void secureWriteM1CardData(final String keyStr, final int block,
									final byte keyType, String text, final BasicReaderListeners.SecureWriteM1CardDataListener callback) {
	}

	/**
	 * 根据TUSN号获取终端信息
	 * @param tusn
	 * @param callback
	 */
	public synchronized void getTusnInfo(String tusn, BasicReaderListeners.GetTusnInfoListener callback) {
		// The TUSN string is passed without validation. The method is synchronized but otherwise
		// behaves like the unsynchronized command methods.
		GetTusnInfoCommand command = new GetTusnInfoCommand();
		command.tusn=tusn;
		command.callback = callback;
		command.listener =callback;
		dispatcher.addCommand(command);


	}

	/**
	 * Goes straight to the manager's download rather than building a ReaderCommand, so progress
	 * and result come only through the DownloadCallback.
	 */
	public  void download(String path, DownloadCallback callback){
		dispatcher.download(path,callback);

	}

	/**
	 * 设置sdk运行debug模式
	 * @param isDebug
	 */
	public void setDebugMode(boolean isDebug){
		// Passed directly to the manager, so it takes effect there and not on any per-command
		// basis.
		dispatcher.setDebugMode(isDebug);
	}

	/**
	 * Lets a caller enqueue any ReaderCommand directly. Nothing is filled in here, so the caller
	 * has to set the command's listener, callback and parameters before calling this.
	 */
	public void  execute(ReaderCommand command){
		dispatcher.addCommand(command);
	}
	/**
	 * 获取终端签名显示的图片
	 * @param orgImage 抛进来的签名图片
	 * @param grayOrColor 签名图片的颜色类型
	 * @param callback
	 */
	public void getSignImage(byte[] orgImage , byte grayOrColor, BasicReaderListeners.GetSignImageListener callback) {
		// grayOrColor is stored as signType and orgImage as data. The image array is stored by
		// reference, not copied.
		GetSignImageCommand command = new GetSignImageCommand();
		command.signType=grayOrColor;
		command.data=orgImage;
		command.listener =callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}
	/**
	 * 获取随机数
	 * @param seed 种子
	 * @param callback
	 */
	public void getRandomCode( final byte[] seed,final BasicReaderListeners.GetRandomCodeListener callback) {
		// The seed array is stored by reference, and the random bytes come back through the
		// listener.
		GetRandomCodeCommand command = new GetRandomCodeCommand();
		command.seed=seed;
		command.listener = callback;
		command.callback = callback;
		dispatcher.addCommand(command);
	}
}
