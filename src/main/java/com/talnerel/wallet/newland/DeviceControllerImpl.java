/*
 * Drives a card terminal through the shared DeviceManager from ConnUtils. init picks the ME11 or
 * ME3x driver by NLDeviceType and stores the type and Context that later calls branch on; connect,
 * key loading, card reading, PIN entry, MAC, IC card commands, parameters and firmware then reach
 * the device through deviceManager.getDevice(). Keys use fixed indices: main key 1, then working
 * keys 2 for PIN, 3 for MAC and 4 for data encryption, which startPininput, caculateMac and the
 * track reads reuse. startTransfer opens the card reader and hands the result to the swiper, the
 * EMV module or qPBOC, reporting through TransferListener. updateFirmware blocks the caller on an
 * EventHolder while a worker thread sends the file.
 */
package com.talnerel.wallet.newland;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Describle： 控制新大陆设备
 */
public class DeviceControllerImpl implements DeviceController {

	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static DeviceController instance = null;
	private static final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";
	private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";
	/**
	 * Static, so every instance shares the one manager obtained when the class loads.
	 */
	private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
	/**
	 * Null until init runs; methods compare it against model constants to choose drivers, modules
	 * and parameters.
	 */
	private NLDeviceType deviceType;
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceControllerImpl.class);
	private Context context;

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	@Override
	public String getCurrentDriverVersion() {
		// Formats as "major.minor", or "n/a" when no manager was obtained.
		return deviceManager != null ? (deviceManager.getDriverMajorVersion() + "." + deviceManager.getDriverMinorVersion()) : "n/a";
	}

	@Override
	public void init(Context context, NLDeviceType device, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
		// Only ME11 gets its own driver; ME15, ME15B, ME30 and ME31 all load the ME3x driver.
		if (device == NLDeviceType.ME11) {
			deviceManager.init(context, ME11_DRIVER_NAME, params, listener);
		} else {
			deviceManager.init(context, ME3X_DRIVER_NAME, params, listener);
		}
		// Stored after the driver init so getEmvModule and the model branches have both the type
		// and the Context; init must precede those calls.
		deviceType = device;
		this.context = context;
	}

	@Override
	public void destroy() {
		deviceManager.destroy();
	}

	@Override
	public void connect() throws Exception {
		BluetoothAdapter.getDefaultAdapter();
		deviceManager.connect();
	}

	@Override
	public void disConnect() {
		deviceManager.disconnect();
	}

	@Override
	public DeviceManager.DeviceConnState getDeviceConnState() {
		return deviceManager.getDeviceConnState();
	}

	private void isConnected() {
		synchronized (this.deviceType) {
			// Throws DeviceOutofLineException when no manager or no device is attached;
			// startTransfer calls it first.
			if (deviceManager == null || deviceManager.getDevice() == null) {
				throw new DeviceOutofLineException("device not connect!");
			}
		}
	}

	@Override
	public BatteryInfoResult getPowerLevel() {
		return deviceManager.getDevice().getBatteryInfo();
	}

	@Override
	public void setDeviceDate(Date date) {
		deviceManager.getDevice().setDeviceDate(date);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo deviceInfo;
		// ME11 reports its info through the "ME11_EXTERNAL" extension module instead of the device
		// itself.
		if (this.deviceType == NLDeviceType.ME11) {
			ME11External me11Model = (ME11External) deviceManager.getDevice().getExModule("ME11_EXTERNAL");
			deviceInfo = me11Model.getDeviceInfo();
		} else {
			deviceInfo = deviceManager.getDevice().getDeviceInfo();
		}
		return deviceInfo;
	}

	/**
	 * Describle:实现加载主密钥
	 *
	 * @param encryData  加密秘钥数据
	 * @param checkValue 密钥对加密内容「编号1」 的校验值
	 */
	@Override
	public void loadMainKeyByTMK(byte[] encryData, byte[] checkValue) {
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// Both main-key loaders write index 1, the same number later passed to
		// loadWorkingKeyAndVerify; the ciphertext is checked against checkValue.
		pinInput.loadMainKeyAndVerify(KekUsingType.ENCRYPT_TMK, 1, encryData, checkValue, 0);
	}

	/**
	 * 由主密钥加密过来
	 *
	 * @param encryData  密钥数据
	 * @param checkValue 这个主密钥的检验值
	 */
	@Override
	public void loadMainKeyByMK(byte[] encryData, byte[] checkValue) {
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		pinInput.loadMainKeyAndVerify(KekUsingType.MAIN_KEY, 1, encryData, checkValue, 0x09);
	}

	/**
	 * Describle:实现下载工作密钥
	 *
	 */
	@Override
	public void updateWorkingKey(WorkingKeyType workingKeyType, byte[] encryData, byte[] checkValue) {
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		int wkIndex;
		// Index layout reused elsewhere: 2 holds the PIN key used by the PIN methods, 3 the MAC
		// key used by caculateMac, 4 the data key used by track reads.
		switch (workingKeyType) {
			case PININPUT:
				wkIndex = 0x02;
				break;
			case MAC:
				wkIndex = 0x03;
				break;
			case DATAENCRYPT:
				wkIndex = 0x04;
				break;
			default:
				throw new DeviceRTException(1009, "unknown key type!" + workingKeyType);
		}
		// On ME11, ME15 and ME15B the type sent to the device is replaced by MAC, while wkIndex
		// keeps the value chosen from the caller's type.
		if (deviceType == NLDeviceType.ME11 || deviceType == NLDeviceType.ME15 || deviceType == NLDeviceType.ME15B) {
			workingKeyType = WorkingKeyType.MAC;
		}
		pinInput.loadWorkingKeyAndVerify(workingKeyType, 1, wkIndex, encryData, checkValue);
	}

	/**
	 * Describle:一些通用的操作 如取消等 包含到请通用的异常
	 */
	private <T extends AbstractProcessDeviceEvent> T preEvent(T event, int defaultExCode) {
		// Success returns the event and a user cancel returns null, so callers treat null as
		// cancellation; any other outcome throws, rethrowing runtime exceptions as they are and
		// wrapping checked ones in code 1003.
		if (event.isSuccess()) {
			return event;
		} else if (event.isUserCanceled()) {
			return null;
		} else {
			if (event.getException() == null) {
				throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + defaultExCode);
			} else {
				if (event.getException() instanceof RuntimeException) {
					throw (RuntimeException) event.getException();
				} else {
					throw new DeviceRTException(1003, "open card reader meet error!", event.getException());
				}
			}
		}
	}

	/**
	 * Describle:清屏幕
	 *
	 */
	private void clearScreen() {
		LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
		if (lcd != null) {
			lcd.clearScreen();
		}
	}

	/**
	 * One-shot latch turning an asynchronous device callback into a blocking call: onEvent stores
	 * the event and wakes the waiter, startWait blocks until that happens.
	 */
	private class EventHolder<T extends DeviceEvent> implements DeviceEventListener<T> {
		private T event;
		private final Object syncObj = new Object();

		private boolean isClosed = false;

		@Override
		public void onEvent(final T event, Handler handler) {
			this.event = event;
			synchronized (syncObj) {
				// Set under the lock so a callback arriving before startWait is not lost.
				isClosed = true;
				syncObj.notify();
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}

		void startWait() throws InterruptedException {
			synchronized (syncObj) {
				// Skips waiting when onEvent already ran, so a fast callback cannot leave the
				// caller blocked.
				if (!isClosed) {
					syncObj.wait();
				}
			}
		}
	}

	/**
	 * ME11 uses its own EMV module, ME15B the "EMV_LEVEL2" extension module, others the common
	 * one; initEmvModule runs on every call.
	 */
	private EmvModule getEmvModule() {
		EmvModule module;
		if (deviceType == NLDeviceType.ME11) {
			module = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ME11EMV);
		} else if (deviceType == NLDeviceType.ME15B) {
			module = (EmvModule) deviceManager.getDevice().getExModule("EMV_LEVEL2");
		} else {
			module = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		}
		module.initEmvModule(context);
		return module;
	}

	@Override
	public void startTransfer(Context context, String msg, Date date, BigDecimal amt, long timeout, TimeUnit timeunit, TransferListener transferListener) throws Exception {
		// Fails fast with DeviceOutofLineException before touching any module.
		isConnected();
		ModuleType[] openedModuleTypes;
		OpenCardReaderEvent event = null;
		// ME11 opens the reader synchronously and never sets event, so later code reads event only
		// on the other models.
		if (deviceType == NLDeviceType.ME11) {
			ME11External me11Model = (ME11External) deviceManager.getDevice().getExModule("ME11_EXTERNAL");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			// The 14-digit stamp loses its first two digits, leaving 12 digits that
			// hexString2ByteArray packs into 6 bytes for the reader.
			String strDate = formatter.format(date);
			ME11SwipResult swipeResult = me11Model.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD, ModuleType.COMMON_NCCARD}, timeout, timeunit, new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, (byte) 100, "BY_UNIONPAY_MODEL", new WorkingKey(0x04),
					ByteUtils.hexString2ByteArray(strDate.substring(2)), null, null);
			// A null swipe result is treated as the user cancelling.
			if (swipeResult == null) {
				transferListener.onOpenCardreaderCanceled();
				return;
			}
			if (swipeResult.getRsltType() == SwipResultType.SWIP_FAILED) {
				throw new DeviceRTException(1003, "swip failed!");
			}
			openedModuleTypes = swipeResult.getReadModels();
		} else {
			CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
			if (cardReader == null) {
				throw new DeviceRTException(1003, "not support read card!");
			}
			// Other models report through a callback, so an EventHolder makes this thread wait for
			// it.
			EventHolder<OpenCardReaderEvent> listener = new EventHolder<OpenCardReaderEvent>();
			// ME15 and ME15B receive no prompt text; the other models show msg.
			if (deviceType == NLDeviceType.ME15 || deviceType == NLDeviceType.ME15B) {
				cardReader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD}, timeout, timeunit, null, CardRule.UN_ALLOW_LOWER, listener);
			} else {
				cardReader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD}, timeout, timeunit, msg, CardRule.UN_ALLOW_LOWER, listener);
			}
			try {
				listener.startWait();
			} catch (InterruptedException e) {
				// Interrupting the wait also stops the reader on the device before reporting
				// cancellation.
				cardReader.cancelCardRead();
				transferListener.onOpenCardreaderCanceled();
				return;
			} finally {
				// Runs on success, error and interruption alike, so ME30 and ME31 screens are
				// cleared on every exit.
				if (deviceType == NLDeviceType.ME30 || deviceType == NLDeviceType.ME31) {
					clearScreen();
				}
			}
			event = listener.event;
			// Reduces the event to a value or null on cancel; failures throw with code 1003.
			event = preEvent(event, 1003);
			if (event == null) {
				transferListener.onOpenCardreaderCanceled();
				return;
			}
			openedModuleTypes = event.getOpenedCardReaders();
		}
		// No opened reader means the card wait ended without a card, handled like a cancel.
		if (openedModuleTypes == null || openedModuleTypes.length <= 0) {
			logger.info("start cardreader,but return is none!may user canceled?");
			transferListener.onOpenCardreaderCanceled();
			return;
		}
		// Exactly one reader must report a card; two or more throw.
		if (openedModuleTypes.length > 1) {
			logger.warn("should return only one type of cardread action!but is " + openedModuleTypes.length);
			throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + openedModuleTypes.length);
		}
		switch (openedModuleTypes[0]) {
			case COMMON_SWIPER: {
				// Non-ME11 models first check the swipe outcome in the open event, which was set
				// on their path.
				if (deviceType != NLDeviceType.ME11) {
					CardResultType cardResultType = event.getCardResultType();
					if (cardResultType == CardResultType.SWIPE_CARD_FAILED) {
						throw new DeviceRTException(1003, "swip failed!");
					} else {
						Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
						// Only track 2 is read, in plain form; any result other than SUCCESS
						// throws.
						SwipResult swipRslt = swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK});
						if (swipRslt.getRsltType() != SwipResultType.SUCCESS) {
							throw new DeviceRTException(1003, "swip failed:" + swipRslt.getRsltType());
						}
						transferListener.onSwipMagneticCard(swipRslt);
						return;
					}
				}
				// ME11 checked its swipe above; its plain second track is read as on the other readers.
				Swiper me11Swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
				transferListener.onSwipMagneticCard(me11Swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK}));
				break;
			}
			case COMMON_ICCARD: {
				if (deviceType == NLDeviceType.ME15 || deviceType == NLDeviceType.ME15B) {
					// ME15 and ME15B get their clock set to the transaction date before EMV
					// starts.
					setDeviceDate(date);
				}
				EmvModule module = getEmvModule();
				module.setOnlinePinConfig(null);
				// The transfer listener also serves as the EMV controller listener, so EMV
				// progress and results arrive through it.
				EmvTransController controller = module.getEmvTransController(transferListener);
				// Starts EMV with the amount, a zero second amount, and true.
				controller.startEmv(amt, new BigDecimal("0"), true);
			}

			break;
			// Contactless cards from either reader type go through qPBOC, and its result is handed
			// to onQpbocFinished.
			case COMMON_RFCARD:
			case COMMON_NCCARD: {
				QPBOCModule qPBOCModule = (QPBOCModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_QPBOC);
				EmvTransInfo emvTransInfo = qPBOCModule.startQPBOC(0, 1, amt, timeout, timeunit, true);
				transferListener.onQpbocFinished(emvTransInfo);
				break;
			}
			default:
				// Any other reader type is rejected with code 1003.
				throw new DeviceRTException(1003, "not support cardreader module:" + openedModuleTypes[0]);
		}
	}

	@Override
	public void reset() {
		deviceManager.getDevice().reset();
	}

	@Override
	public int LoadAidWithSource(List<AIDConfig> aids) {
		// Returns how many AIDs the module refused, 0 for an empty list; each refusal counts and
		// the loop continues, so three refusals out of ten give 3.
		int failTimes = 0;
		for (AIDConfig aid : aids) {
			// getEmvModule runs per item, so initEmvModule runs once for each AID.
			if (!getEmvModule().addAID(aid)) {
				failTimes++;
			}
		}
		return failTimes;
	}

	@Override
	public int LoadPubKeyWithSource(List<CAPublicKey> capks) {
		// Same counting as LoadAidWithSource, with each key added under its own RID.
		int failTimes = 0;
		for (CAPublicKey capk : capks) {
			if (!getEmvModule().addCAPublicKey(capk.getRid(), capk)) {
				failTimes++;
			}
		}
		return failTimes;
	}

	@Override
	public SwipResult getTrackData(CardType cardType) {
		Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
		SwipResult swipRslt;
		// COMMON reads tracks 2 and 3, any other type reads the IC card's second-track image; both
		// are encrypted with working key index 4.
		if (cardType == CardType.COMMON) {
			swipRslt = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, new WorkingKey(0x04), "BY_UNIONPAY_MODEL");
		} else {
			swipRslt = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_IC_SECOND_TRACK}, new WorkingKey(0x04), "BY_UNIONPAY_MODEL");
		}
		// Anything but SUCCESS throws code 1004's sibling 1003 with the result type in the
		// message.
		if (swipRslt.getRsltType() != SwipResultType.SUCCESS) {
			throw new DeviceRTException(1003, "swip failed:" + swipRslt.getRsltType());
		}
		return swipRslt;
	}

	@Override
	public String startPininput(String msg, String acctNo) {
		// The account number is required because the PIN block is built with it.
		if (acctNo == null) {
			throw new DeviceRTException(1004, "acctHash should not be null!");
		}
		// ME11, ME15 and ME15B reject keypad PIN entry with code 1004.
		if (deviceType == NLDeviceType.ME11 || deviceType == NLDeviceType.ME15 || deviceType == NLDeviceType.ME15B) {
			throw new DeviceRTException(1004, "device not support this method!");
		}
		// Up to 6 digits, encrypted with PIN key index 2 under MKSK management, with a 30-second
		// entry timeout.
		int inputMaxLen = 6;
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		PinInputEvent event = pinInput.startStandardPinInput(new WorkingKey(0x02), PinManageType.MKSK,
				AccountInputType.USE_ACCOUNT, acctNo, inputMaxLen, new byte[]{0x46, 0x46, 0x46, 0x46, 0x46,
						0x46, 0x46, 0x46, 0x46, 0x46}, true, msg, 30, TimeUnit.SECONDS);

		// Null event or null PIN block gives null, which callers can read as no PIN; otherwise the
		// block is returned as hex text.
		return event == null || event.getEncrypPin() == null ? null : ISOUtils.hexString(event.getEncrypPin());
	}

	@Override
	public String startPininputWithoutKeyboard(String acctNo, String input) {
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// Builds the PIN block from the typed digits and the account number's PAN field, then
		// encrypts it in ECB mode with PIN key index 2.
		byte[] pinBlock = ByteUtils.process(ByteUtils.getPinBlock(input), ByteUtils.getPanInfo(acctNo));
		return ISOUtils.hexString(pinInput.encrypt(new WorkingKey(0x02), EncryptType.ECB, pinBlock, new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
	}

	@Override
	public byte[] caculateMac(byte[] input) {
		PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		// MAC is computed in ECB mode with key index 3, the index updateWorkingKey loads for MAC.
		return pinInput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(0x03), input);
	}

	@Override
	public Map<ICCardSlot, ICCardSlotState> checkSlotsState() {
		ICCardModule iccardModule = (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		return iccardModule.checkSlotsState();
	}

	@Override
	public byte[] powerOn(ICCardSlot slot, ICCardType cardType) {
		ICCardModule iccardModule = (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		return iccardModule.powerOn(slot, cardType);
	}

	@Override
	public byte[] call(ICCardSlot slot, ICCardType cardType, byte[] req, long timeout, TimeUnit timeunit) {
		ICCardModule iccardModule = (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		return iccardModule.call(slot, cardType, req, timeout, timeunit);
	}

	@Override
	public void powerOff(ICCardSlot slot, ICCardType cardType) {
		ICCardModule iccardModule = (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		iccardModule.powerOff(slot, cardType);
	}

	// Strips a leading 0xFF prefix byte from the tag
	private int getOrginTag(int tag) {
		// Worked cases: 0xFF1F21 becomes 0x1F21 and 0xFF01 becomes 0x01; a tag with no such byte,
		// such as 0x9F02, is returned unchanged.
		if ((tag & 0x00ff0000) == 0x00ff0000) {
			tag = tag & 0x0000ffff;
		} else if ((tag & 0x0000ff00) == 0x0000ff00) {
			tag = tag & 0x000000ff;
		}
		return tag;
	}

	@Override
	public void setParam(int tag, byte[] value) {
		TLVPackage tlvpackage = ISOUtils.newTlvPackage();
		// Wraps a single tag and value in a TLV package, the form setDeviceParams takes.
		tlvpackage.append(tag, value);
		deviceManager.getDevice().setDeviceParams(tlvpackage);
	}

	@Override
	public byte[] getParam(int tag) {
		TLVPackage pack = deviceManager.getDevice().getDeviceParams(tag);
		// The value is looked up under the stripped tag from getOrginTag, not the tag that was
		// requested.
		return pack.getValue(getOrginTag(tag));
	}

	@Override
	public boolean updateFirmware(final String filePath) {
		// Blocks the calling thread until the upload ends: success stores an event, errors store
		// null.
		final EventHolder<UpdateFirmwareEvent> holdOnListener = new EventHolder<UpdateFirmwareEvent>();
		final UpdateAppListener updateAppListenerByNL = new UpdateAppListener() {

			@Override
			public void onDownloadStart(long length) {
				Log.i("updateFirmware", "onDownloadStart:" + length);
			}

			@Override
			public void onUpdateProgress(long current, long total) {
				Log.i("updateFirmware", "onUpdateProgress:" + current + ";\n" + total);
			}

			@Override
			public void onDownloadComplete() {
				UpdateFirmwareEvent updateFirmwareEvent = new UpdateFirmwareEvent();
				// Marks success with a non-null name, the only thing the final check reads.
				updateFirmwareEvent.setEventName(true);
				holdOnListener.onEvent(updateFirmwareEvent, null);
			}

			@Override
			public void onDownloadError(String message, Throwable e) {
				Log.i("updateFirmware", "onDownloadError:" + message + ";\nthrowable:" + e);
				// A null event makes updateFirmware return false.
				holdOnListener.onEvent(null, null);
			}
		};

		// The upload runs on its own thread so this thread can wait on holdOnListener.
		Thread download = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					deviceManager.getDevice().updateApp(new File(filePath), updateAppListenerByNL);
				} catch (Exception e) {
					Log.i("updateFirmware", "updateApp error:" + e);
					// An exception from updateApp also wakes the waiter, so the caller is not left
					// blocked.
					holdOnListener.onEvent(null, null);
				}
			}
		});
		download.start();

		try {
			holdOnListener.startWait();
		} catch (InterruptedException e) {
			// On interruption the method goes on to the result check, which gives false if no
			// event arrived.
			e.printStackTrace();
		}
		Log.i("updateFirmware", "阻塞监听被唤醒了");
		// True only when onDownloadComplete delivered an event with a non-null name.
		return holdOnListener.event == null || holdOnListener.event.getEventName() == null ? false : true;
	}

	/**
	 * Describle:设置监听
	 */
	@Override
	public void setListener(DeviceEventListener<ConnectionCloseEvent> listener) {
		// Replaces the connection-close listener given to init.
		deviceManager.setDeviceEventListener(listener);
	}

	/**
	 * Describle:假如一个更新固件事件 供监听使用
	 *
	 */
	private class UpdateFirmwareEvent implements DeviceEvent {
		//固件更新是否成功
		String eventName = null;

		//更新完成后调用的方法来判断是否成功
		public void setEventName(boolean isSuccess) {
			// Stores the flag as text, so a non-null name marks that the event came from a
			// completed download.
			this.eventName = isSuccess + "";
		}

		@Override
		public String getEventName() {
			return eventName;
		}

		@Override
		public long timestamp() {
			return 0;
		}

		@Override
		public Device getOwner() {
			return null;
		}

	}
}
