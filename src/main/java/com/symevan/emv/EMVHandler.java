/*
 * Runs a chip-card transaction through a native EMV kernel, for a reader handled through
 * SwipeHandler. emvProcess loads the parameters' applications into the kernel and reads a
 * transaction counter from the reader. process then runs the kernel steps in a fixed order:
 * application selection with reselection, processing options, reading application data, CAPK and
 * revocation loading, card authentication, PIN verification, action analysis and online
 * authorisation. After each native step it checks the shared status field and cancelFlag, and
 * every exit goes through finishProcess. When onlineGAC is set, the online half is deferred to
 * setOnlineTransData, and the remaining methods read kernel tags to build track, PAN and field 55
 * data, plain or encrypted per company.
 */
package com.symevan.emv;

import android.content.Context;
import android.text.TextUtils;

import com.symevan.ApduExchangeRunnable;
import com.symevan.ErrMsg;
import com.symevan.JsonHelper;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.enums.PayCompany;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EMVHandler extends SwipeHandler {
	/**
	 * Native kernel entry points; they depend on the JNIEMV library loaded by the static block,
	 * and calling one without it throws UnsatisfiedLinkError.
	 */
	public final native Apdu_Send getApduCommand();
	
	/**
	 * Returns the PIN try count that process uses to decide whether PIN entry is needed.
	 */
	private native int transProcess();

	private native void finishExchangeAPDU();
	public final native void setApduResult(Apdu_Resp resp);
	
	/**
	 * Returns the candidate applications as JSON strings; process reads priority fields from them
	 * and parses them into AppBean objects.
	 */
	private native List appSelect(int slot);
	/**
	 * process passes an index into the appList returned by appSelect here, not a reader slot.
	 */
	private native void finalSelect(int slot);
	private native void readAppData();
	private native void getProcessOption();
	private native void getFinalApp();
	private static final String TAG = "EMVHandler";
	
	/**
	 * Holds EMVListener callbacks, called in insertion order; addEMVListener refuses duplicates.
	 */
	private List _listeners = new ArrayList();
	
	private EMVParam param;
	
	/**
	 * Transaction counter taken from the reader by icReset; process writes it into tag 0x9f41
	 * before processing options.
	 */
	private long counter = 0L;
	
	/**
	 * True while a kernel run is in progress; process and setOnlineTransData spin until it clears,
	 * then claim it, and finishProcess clears it.
	 */
	public boolean whileFlag = false;
	/**
	 * icOff waits for this to become false, but no method in this class sets it.
	 */
	public boolean sendFlag = false;
	public boolean cancelFlag = false;
	private boolean showFlag = false;
	/**
	 * True only while pinEntryProcess runs inside process.
	 */
	public boolean verfityFlag = false;
	/**
	 * First 16 characters of the last encrypted output split by the field 55 or track 2 encryption
	 * methods; stays unchanged when that output is empty or shorter than 16.
	 */
	private String icRandom = "";
	
	public boolean isBlueTooth = false;
	public boolean isUsbOTG = false;
	
	private native String getTLVDataByTag(int tag);
	private native void onlineDataProcess(String script, int transResult, int approveResult);
	private native void cardAuth();
	private native void kernelInit(EMV_Param emvParam, EMV_TransData transData);
	private native void pinVerify(int pinType, String pin);
	private native int actionAnalyse();
	public native String getScriptResult();
	public native void setTLVData(int tag, String value);

    private native void addApp(EMVApp app);
    private native void addCapk(EMVCapk capk);
    private native void addRevoc(EMVRevoc revoc);
    public native String getCapkCheckSum(EMVCapk contextCapk);
    
    /**
     * In auto-read mode the listeners are skipped and fixed answers are used for application
     * choice, PIN, confirmation and the online response.
     */
    private boolean isAutoRead = true;
    /**
     * When true, process stops after action analysis and keeps the cryptogram type for a later
     * setOnlineTransData call; it also stops getIcField55 from putting in its fixed 0x9f27 value.
     */
    private boolean onlineGAC = false;
    /**
     * Cryptogram type saved by process for deferred online completion; it stays -1 until a run
     * with onlineGAC set reaches that point.
     */
    private int _ucACType = -1;
    
    /**
     * Result code of the last native step, read after every kernel call; process compares it
     * against EMVConstants values and returns it as the transaction result.
     */
    public int status = 255;
    /**
     * Runs after super(context) returns, so the Settings instance is created for this handler
     * before the constructor body.
     */
    public Settings settings = Settings.getInstance(this);
    
    static {
  	  // Runs when the class is initialised, so the native methods are bound before any instance
  	  // can call them.
  	  System.loadLibrary("JNIEMV");
  }

	public EMVHandler(Context context) {
		super(context);
	}

	@Override
	public void addEMVListener(EMVListener listener) {
		// Ignoring a repeat stops one listener from receiving each callback twice.
		if (_listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
	}
	
	private void addCapk(String keyID, String value) {
		
		// keyID is the hex value of tag 0x8f, so "08" gives key ID 8; a non-hex value throws
		// NumberFormatException.
		byte ucKeyID = (byte)Integer.parseInt(keyID.trim(), 16);
		List capks = param.getCapks();
		for (Iterator iterator = capks.iterator(); iterator.hasNext();) {
			EMVCapk capk = (EMVCapk) iterator.next();
			if (ucKeyID == capk.getKeyID()) {
				// Matches on key ID and on the CAPK's RID being a case-insensitive prefix of
				// value, which process fills from tag 0x9f06.
				if (value.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
					// A missing or empty checksum is given a fixed default before the key goes to
					// the native loader.
					if (capk.getCheckSum() == null || "".equals(capk.getCheckSum())) {
						capk.setCheckSum("0000000000000000000000000000000000000000");
					}
					// Only the first matching CAPK is loaded; with no match, nothing is loaded and
					// status is left as it was.
					addCapk(capk);
					break;
				}
			}
		}
		
	}	
	
	private void addRevoc(String keyID, String value) {
		
		// Same matching as the CAPK overload, using the revocation entry's index and RID; only the
		// first match is passed to the kernel.
		byte ucIdx = (byte)Integer.parseInt(keyID.trim(), 16);
		List revocs = param.getRevocs();
		for (Iterator iterator = revocs.iterator(); iterator.hasNext();) {
			EMVRevoc capk = (EMVRevoc) iterator.next();
			if (ucIdx == capk.getUCIndex() && value.toLowerCase().startsWith(capk.getUCRID().toLowerCase())) {
				addRevoc(capk);
				break;
			}
		}
		
	}		

	public void cancel() {
		// Sets the flag first, then stops the APDU exchange; process checks cancelFlag after each
		// native step and returns EMV_USER_CANCEL.
		cancelFlag = true;
		finishExchangeAPDU();
	}
	
	/**
	 * Returns false for null and for any of the three listed prefixes, and true for everything
	 * else, including an empty string.
	 */
	public final boolean checkResponse(String response) {
		if (response == null) {
			return false;
		}
		if (response.startsWith("ff3f")) {
			return false;
		} else if (response.startsWith("323f")) {
			return false;
		} else if (response.startsWith("333f")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 确认交易消息处理
	 */
	private void confirmMsgProcess() {
		// Confirmation callbacks go to every listener, and only when not in auto-read mode.
		if (!isAutoRead) {
			for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
				EMVListener listener = (EMVListener) iterator.next();
				listener.onConfirmData();
			}
		}
	}	

	/**
	 * Returns true in auto-read mode; otherwise returns true at the first listener whose
	 * onReadData returns true, and false if none does, in which case process ends with
	 * EMV_USER_CANCEL.
	 */
	private boolean display() {
		if (!isAutoRead) {
			for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
				EMVListener listener = (EMVListener) iterator.next();
				if (listener.onReadData()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}	
	
	private void exchangeAPDU() {
        // Each call starts a new thread running ApduExchangeRunnable with this handler; process
        // and setOnlineTransData call it once, before their first native step.
        Thread thread = new Thread(new ApduExchangeRunnable(this));
        thread.start();
	}

	public final void finishProcess() {
		// Every exit from process and setOnlineTransData goes through here, so the exchange stops
		// and waiting callers can claim whileFlag.
		finishExchangeAPDU();
		whileFlag = false;		
	}
	
	@Override
	public String getICEncryptedField55(PayCompany company) {
		String field55 = null;
		String plainText = "";
		
		// These three companies get no field 55; any other company gets the encrypted output split
		// into a 16-character random part and the data part, and null if that output is empty or
		// shorter than 16.
		if (company == PayCompany.PAD_SLC || company == PayCompany.PAD_NJ || company == PayCompany.PAD_SHBF) {
			field55 = null;
		} else if (company == PayCompany.PAD_XMPAY) {
			plainText = "1234";
			encrypedField55 = settings.getEncryptedData(company, plainText);
			if (!TextUtils.isEmpty(encrypedField55)){
				if (encrypedField55.length() >= 16) {
					icRandom = encrypedField55.trim().substring(0, 16);
					field55 = encrypedField55.trim().substring(16);
				}
			}
		} else {
			//前16位为随机数，其余为加密数据
			plainText = getIcField55();
			encrypedField55 = settings.getEncryptedData(company, plainText);
			if (!TextUtils.isEmpty(encrypedField55)){
				if (encrypedField55.length() >= 16) {
					icRandom = encrypedField55.trim().substring(0, 16);
					field55 = encrypedField55.trim().substring(16);
				}
			}
		}
		
		return field55;
	}
	private String encrypedField55;
	
	/**
	 * 按支付公司的要求加密IC卡二磁道数据
	 */
	@Override
	public String getICEncryptedTrack2Data(PayCompany company) {
		String track2 = null;
		String plainText = "";
		
		// Track 2 is padded to whole 8-byte blocks before encryption; e.g. 37 hex digits get an F
		// to make 38, then 38 % 16 = 6 gives iLen 10, so five FF pairs are added for 48 digits.
		if (company == PayCompany.XMPAY || company == PayCompany.SHBF) {
			track2 = getICTrack2Data();			
			if (track2 == null) {
				return null;
			} 
			StringBuffer sb = new StringBuffer();
			sb.append(track2);
			if (sb.length() % 2 != 0) {
				sb.append("F");
			}
			if (sb.length() % 16 != 0) {
				int iLen = 16 - sb.length() % 16;
				for (int i = 0; i < iLen / 2; i++) {
					sb.append("FF");
				}
			}
			track2 = sb.toString();
			plainText = track2;
		} else if (company == PayCompany.PAD_XMPAY) {
			return null;
		} else if (company == PayCompany.NJ) {
			track2 = getICTrack2Data();			
			if (track2 == null) {
				return null;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(track2);
			if (sb.length() % 2 != 0) {
				sb.append("F");
			}
			if (sb.length() % 16 != 0) {
				int iLen = 16 - sb.length() % 16;
				for (int i = 0; i < iLen / 2; i++) {
					sb.append("FF");
				}
			}
			plainText = sb.toString();
		} else if (company == PayCompany.PAD_SLC || company == PayCompany.PAD_NJ) {
			plainText = "1234";
			track2 = settings.getEncryptedData(company, plainText);			
			return track2;
		}  else if (company == PayCompany.PAD_SHBF) {
			plainText = "1234";
			track2 = settings.getEncryptedData(company, plainText);
			if (!TextUtils.isEmpty(track2)){
				if (track2.length() >= 16) {
					icRandom = track2.trim().substring(0, 16);
					track2 = track2.trim().substring(16);
				}
			}
			return track2;
		}  else if (company == PayCompany.YFT) {
			/**
			 * 只加密磁道中的16位数据，其余保持明文
			 */
			track2 = getICTrack2Data();			
			// Tracks shorter than 30 characters, and null, come back as plain text.
			if (track2 == null || track2.length() < 30) {
				return track2;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(track2);
			// Picks the 16 characters ending two before the end: with 38 digits iPadlock is 36,
			// and with 37 digits it is 36 after an F is appended, so substring(20, 36) is
			// encrypted in both cases.
			int iPadlock = sb.length();
			if (iPadlock % 2 == 0) {
				iPadlock = sb.length() - 2;
			} else {
				iPadlock = sb.length() - 1;
				sb.append("F");
			}
			track2 = sb.toString();
			String orignal = track2.substring(iPadlock - 16, iPadlock);
			String encryptedData = settings.getEncryptedData(PayCompany.NJ, orignal);
			// Encrypts with the NJ company whatever the caller passed, and puts the result in
			// place of every occurrence of that substring in the track.
			return track2.replace(orignal, encryptedData);
		} else {
			plainText = getICTrack2Data();			
			track2 = settings.getEncryptedData(company, plainText);
			return track2;
		}
		
		// Shared tail for XMPAY, SHBF and NJ: NJ output is only trimmed, while the others are
		// split into icRandom and the data after the first 16 characters.
		track2 = settings.getEncryptedData(company, plainText);
		
		if (!TextUtils.isEmpty(track2)){
			if (track2.length() >= 16) {
				if (company == PayCompany.NJ) {
					track2 = track2.trim();
				}
				else {
					icRandom = track2.trim().substring(0, 16);
					track2 = track2.trim().substring(16);
				}
			}
		}
		
		return track2;
	}
	
	
	@Override
	public String getICRandom() {
		return icRandom;
	}
	

	/**
	 * 不负责F的剔除动作
	 */
	public String getTLVData(int tag) {
		return getTLVDataByTag(tag);
	}

	@Override
	public String getICTrack1Data() {
		// Tag 0x9f1f comes back as hex; spaces are removed, it is turned into ASCII, and one
		// trailing lowercase f is dropped.
		String track1 = getTLVDataByTag(0x9f1f);
		if (track1 == null) {
			return track1;
		}
		track1 = track1.replaceAll(" ", "");
		track1 = StringUtils.covertHexToASCII(track1);
		if (track1 != null) {
			if(track1.endsWith("f")){
				track1 = track1.substring(0, track1.length()-1);
			}
		}
		return track1;
	}
	
	@Override
	public String getICTrack2Data() {
		// Drops one trailing lowercase f only; an uppercase F or further padding stays.
		String track2 = getTLVDataByTag(0x57);
		if (track2 != null) {
			if(track2.endsWith("f")){
				track2 = track2.substring(0, track2.length()-1);
			}
		}
		return track2;
	}

	/**
	 * 当前没有加密过程
	 */
	@Override
	public String getIcEffDate() {
		return getTLVData(0x5f25);
	}

	/**
	 * 当前没有加密过程
	 */
	@Override
	public String getIcExpDate() {
		return getTLVData(0x5f24);
	}
	
	@Override
	public String getIcField55() {
		// Order matters: getIcField55(int[]) checks that the result starts with 9f26, so 0x9f26
		// must come first.
		int[] tags = {0x9f26, 0x9f27, 0x9f10, 0x9f37, 0x9f36, 0x95, 0x9a, 0x9c, 0x9f02, 0x5f2a, 0x82, 0x9f1a, 0x9f03, 0x9f33, 0x9f34, 0x9f35, 0x9f1e, 0x84, 0x9f09, 0x9f41, 0x9f63};
		return getIcField55(tags);
	}
	
	public String getIcField55(int list[]) {	    
			StringBuffer tlv55 = new StringBuffer();
			for (int i : list) {
				// Without onlineGAC, tag 0x9f27 is written as a fixed one-byte value instead of
				// being read from the kernel.
				if (!isOnlineGAC() && i == 0x9f27) {
					tlv55.append("9f27");
					tlv55.append("01");
					tlv55.append("80");
				} else {
					String message = getTLVDataByTag(i);
					if (message != null) {
						tlv55.append(Settings.getHexString(i));
						// The length is the value's byte count; a 16-hex-character value gives
						// length 8.
						tlv55.append(Settings.getHexString(message.length() / 2));
						tlv55.append(message);
					} else {
						// Only 0x9f03 gets a default when the kernel has no value, six zero bytes;
						// other missing tags are left out.
						if (i == 0x9f03) {
							tlv55.append("9f03");
							tlv55.append("06");
							tlv55.append("000000000000");
						}
					}
				}
			}
			// A result starting with neither 9f26 nor 4f is reported through onExceptionData,
			// which does nothing in this class, and the string is still returned.
			if (tlv55.toString().startsWith("9f26")) {
				return tlv55.toString();
			} else if (tlv55.toString().startsWith("4f")) {
				return tlv55.toString();
			} else {
				ErrMsg msg = new ErrMsg(ErrMsg.ERR_1013,"55域异常!;" + tlv55.toString());
				onExceptionData(msg);
			}
			return tlv55.toString();
	}

	@Override
	public String getIcPan() {
		String pan = getTLVDataByTag(0x5a);
		if (pan != null) {
			if(pan.endsWith("f")){
				pan = pan.substring(0, pan.length()-1);
			}
		}
		return pan;
	}

	/**
	 * 当前没有加密过程
	 */
	@Override
	public String getIcSeq() {
		// Prefixes a 0, so a sequence value of "01" is returned as "001".
		String seq = getTLVDataByTag(0x5f34);
		if (seq == null) {
			return null;
		}
		return "0" + seq;
	}

	private String msg = "";
	
	public String getMessage() {
		return msg;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Returns EMV_READER_DISCONN when the reader is not connected, and 0 in every other case.
	 */
	private int icReset() {
		
		if (!isConnected()) {
			return EMVConstants.EMV_READER_DISCONN;
		} 
		
		msg = "";
		String response = "";
		cancelFlag = false;

		response = getDataWithCipherCode("03 07 0d 00");
		
		// A reply such as "38 01 02 00 00 00" is split on spaces, and bytes 1 to 4 are weighted 1,
		// 255, 65535 and 16777215, giving 1 + 2 * 255 = 511.
		if (response != null && response.startsWith("38 ") && response.length() > 14) {
			//由响应中的计数器字节计算交易计数
			String[] arrayOfString = response.split(" ");
			counter = Integer.parseInt(arrayOfString[1], 16)
					+ Integer.parseInt(arrayOfString[2], 16) * 255
					+ Integer.parseInt(arrayOfString[3], 16) * 65535
					+ Integer.parseInt(arrayOfString[4], 16) * 16777215;			
		} else {
			// Without a usable reply, the counter kept in this object is increased by one.
			counter += 1L;
		}
		return 0;
	}

	
	@Override
	public void icOff() {
		while(whileFlag);
		while(sendFlag);
		// Runs after the spin loops above have seen both whileFlag and sendFlag false.
		settings.icOff();
	}	
	
	@Override
	public synchronized int emvProcess(EMVParam emvParam) {
		// Applications are added to the kernel on every call, after kernelInit with the
		// parameter's kernel and transaction data.
		this.param = emvParam;
		kernelInit(emvParam.getEmvParam(), emvParam.getTransData());
		for (EMVApp app : (List<EMVApp>) emvParam.getApps()) {
			addApp(app);
		}
		
		msg = "";
		cancelFlag = false;
		
		// This local status hides the field; icReset returns either 0 or EMV_READER_DISCONN.
		int status = icReset();
		if (status != 0){
			return status;
		}
		
		return process();
		
	}	
	
	private int process() {
		while (whileFlag);
		// Claimed right after the wait and held until finishProcess.
		whileFlag = true;
		msg = "";
		
		cancelFlag = false;
		verfityFlag = false;
		
		// The exchange thread is started before appSelect, the first native step of the run.
		exchangeAPDU();
		List appList = appSelect(param.getSlot());
		if (cancelFlag) {			//用户取消
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
		} 
		
		if (status != EMVConstants.STATUS_OK) {
			finishProcess();
            msg ="Trans Terminated!";
            return status;
		}
		// An empty or null application list ends the run and returns the current status field.
		if (appList == null || appList.isEmpty()) {
			finishProcess();
            msg ="Trans Terminated!";
            return status;
		}

		List sampleList = null;
		int index = -1;
		while (true) {
			//自选多应用处理
			index = -1;
			//仅一个应用时，根据优先级标志决定是否自动选择
			if (appList.size() == 1) {
				try {
					JSONObject jsonObj = new JSONObject((String)appList.get(0));
					if (jsonObj.getInt("priorityExistFlg") == 0 || (jsonObj.getInt("priority") & 0x80) == 0) {
						index = 0;
					}
				} catch (Exception e) {
					index = -1;
				}
			}

			if (index < 0) {
				if (appList.size() > 0) {
					// The sorted list is built once and kept across reselection, so removing
					// entries later does not need another sort.
					if (sampleList == null) {
						JsonHelper kk = new JsonHelper();
						List appBeans = new ArrayList();
						
						for (Iterator iterator = appList.iterator(); iterator.hasNext();) {
							String app = (String) iterator.next();
							AppBean appBean = (AppBean) kk.fromJson(app, AppBean.class);
							appBean.content = app;
							appBeans.add(appBean);									
						}
						// Sorts by AppBean's natural order; each bean keeps its original JSON in
						// content so the choice can be mapped back to appList.
						Collections.sort(appBeans);
						sampleList = new ArrayList();
						for (Iterator iterator = appBeans.iterator(); iterator.hasNext();) {
							sampleList.add(((AppBean)iterator.next()).content);
						}
						appBeans.clear();
						appBeans = null;
					}
					
					// 回调
					if (!isAutoRead) {
						for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
							EMVListener listener = (EMVListener) iterator.next();
							// The first listener to return an index within sampleList wins; later
							// listeners are not asked.
							index = listener.onSelectApp(sampleList);
			                if (index >= 0 && index < sampleList.size()) {
			                    break; // 退出循环
			                }
						}
					} else {
						index = 0;
					}
	                if (index >= 0 && index < sampleList.size()) {
	                	// Turns the position in the sorted list back into the position in appList,
	                	// which is what finalSelect expects.
	                	index = appList.indexOf(sampleList.get(index));
	                } else {
	                	index = -1;
	                }
				}
			}

			if (cancelFlag) {			//用户取消
                finishProcess();
                msg ="Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }            
			// Also ends the run when reselection has removed every application: with an empty
			// appList, index stays -1 and the run returns EMV_USER_CANCEL.
			if (index < 0 || index >= appList.size()) {	//越界取值
				finishProcess();
                msg ="Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }

			finalSelect(index);

			if (cancelFlag) {			//用户取消
                finishProcess();
                msg ="Trans Terminated!";
                return EMVConstants.EMV_USER_CANCEL;
            }
            
			// On EMV_RESELECT_APP the processing-options step is skipped and the application is
			// dropped below, and selection repeats.
			if (status != EMVConstants.EMV_RESELECT_APP) {
				if (status != EMVConstants.STATUS_OK) {
					finishProcess();
                    msg ="Trans Terminated!";
                    return status;
				}
				
				getFinalApp();
				
				if (cancelFlag) {			//用户取消
		            finishProcess();
		            msg ="Trans Terminated!";
		            return EMVConstants.EMV_USER_CANCEL;
		        }
		        
				if (status != EMVConstants.STATUS_OK) {
					finishProcess();
		            msg ="Trans Terminated!";
		            return status;
				}

				/**
				 *  GPO
				 */
				StringBuffer sTxnl = new StringBuffer();
				// Only the last four digits are used, padded to eight: a counter of 123456 gives
				// 3456, written as "00003456".
				sTxnl.append(Long.toString(counter % 10000L));
				int iLen = 8 - sTxnl.length();
				for (int i=0; i<iLen; i++){
					sTxnl.insert(0, "0");
				}
				setTLVData(0x9f41, sTxnl.toString());
				
				setTLVData(0x9f39, "05");

				getProcessOption();
		        if (cancelFlag) {			//用户取消
		            finishProcess();
		            msg ="Trans Terminated!";
		            return EMVConstants.EMV_USER_CANCEL;
		        }
		        
				if (status == EMVConstants.STATUS_OK) {
					break;
				}
				// ICC_RSP_6985 and EMV_RSP_ERR from processing options lead to reselection; any
				// other status other than STATUS_OK ends the run.
				if (status != EMVConstants.ICC_RSP_6985 && status != EMVConstants.EMV_RSP_ERR) {
					finishProcess();
		            msg ="Trans Terminated!";
		            return status;
		        }
            }
			
			//以下处理重选
			Object b = appList.remove(index);
			if (sampleList != null) {
				sampleList.remove(b);
			}
		}
		
		if (sampleList != null) {
			sampleList.clear();
		}
		
		readAppData();
		
		/**
		 *  Read Application Data
		 */
		if (cancelFlag) {			//用户取消
            finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }        
		if (status != EMVConstants.STATUS_OK) {
			finishProcess();
            msg ="Trans Terminated!";
            return status;
        }

		if (isShowAPDU()) {
			// 调试模式下读取卡片信息
			String temp = "Terminal Capabilities: " + getTLVDataByTag(0x9f33);
			temp = "Additional Terminal Capabilities: " + getTLVDataByTag(0x9F40);
			temp = "Card No: " + getTLVDataByTag(0x5A);
			String cardholderHex = getTLVDataByTag(0x5F20);
			if (cardholderHex != null && !"".equals(cardholderHex)) {
				String cardholder = new String(StringUtils.convertHexToBytes(cardholderHex));
				temp = "Card Holder: " + cardholder;
			}
			temp = "Expiration Date: " + getTLVDataByTag(0x5F24);
			temp = "Service Code: " + getTLVDataByTag(0x5F30);
		}
		
		// A read-only run ends here with STATUS_OK, after the application data is read but before
		// authentication or any listener is asked.
		if (param.isReadOnly()) {
			finishProcess();
			return EMVConstants.STATUS_OK;
		} else {		
	        boolean bRet = display();
            
			if (! bRet) {
				finishProcess();
	            msg ="Trans Terminated!";
	            return EMVConstants.EMV_USER_CANCEL;
	        }
		}
        
		// The CAPK and revocation lookups run only when tag 0x8f is present and tag 0x9f06 (the
		// RID source) is present too.
		String key = getTLVDataByTag(0x8f);
		
		if (status == EMVConstants.STATUS_OK) {
			if (key != null) {
				String rid = getTLVDataByTag(0x9f06);
				if (status == EMVConstants.STATUS_OK) {
		        	if (rid != null) {
						addCapk(key, rid);
						if (status != EMVConstants.STATUS_OK) {
							finishProcess();
				            msg ="Add CAPK Fail, Trans Terminated!";
				            return status;
						}
						addRevoc(key, rid);
						if (status != EMVConstants.STATUS_OK) {
							finishProcess();
				            msg ="Add Revoc Fail, Trans Terminated!";
				            return status;
						}
					}
				}
			}
		}

        //用户取消
        boolean bCancel = cancelFlag;
        if (bCancel) {
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }

		// Card authentication needs the CAPK loaded in the step above.
		cardAuth();

        //用户取消
        bCancel = cancelFlag;
        if (bCancel) {
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }
        if (status != EMVConstants.STATUS_OK) {
			finishProcess();
            msg ="Trans Terminated!";
            return status;
        }

		// A status below STATUS_OK ends the run; a status above it may be a PIN request, checked
		// next against tryCount.
		int tryCount = transProcess();
        if (cancelFlag) {
            //用户取消
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
		}
		if (status < EMVConstants.STATUS_OK) {
			finishProcess();
            msg ="Trans Terminated!";
            return status;
		}

		boolean error = false;
		if (status > EMVConstants.STATUS_OK) {
			// Offline PIN entry needs at least one try left, while online PIN is also entered with
			// tryCount 0.
			if (((status == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) || (status == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)) && tryCount > 0) {
				error = true;
			} else if ((status == EMVConstants.EMV_CVM_ONLINE_PIN) && (tryCount >= 0)) {
				error = true;
			}
		}

		if (error) {
			verfityFlag = true;
			pinEntryProcess(tryCount);			
			verfityFlag = false;
			if (cancelFlag) {
				//用户取消
	            finishProcess();
	            msg ="Trans Terminated!";
	            return EMVConstants.EMV_USER_CANCEL;
			}
			// EMV_USER_CANCEL as a status after PIN entry does not end the run here; the run
			// continues to action analysis.
			if (status != EMVConstants.STATUS_OK && status != EMVConstants.EMV_USER_CANCEL) {
				finishProcess();
	            msg ="Trans Terminated!";
	            return status;
			}
		}
		
		// The returned cryptogram type decides the path: EMV_AC_TC approves offline, anything else
		// goes online now or is saved for setOnlineTransData.
		int cardAuth = actionAnalyse();
		if (cancelFlag) {
			//用户取消
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
		}
        
        if (status == EMVConstants.EMV_DENIAL) {
            finishProcess();
            msg ="Trans Declined!";
            return status;
        } else if (status == EMVConstants.EMV_NOT_ACCEPT) {
            finishProcess();
            msg ="Not Accept!";
            return status;
        } else if (status != EMVConstants.STATUS_OK) {
        	finishProcess();
            msg ="Trans Terminated!";
            return status;
        }

        
        if (cardAuth == EMVConstants.EMV_AC_TC) {
            confirmMsgProcess();
            finishProcess();
            msg ="Trans Approved!";
            return EMVConstants.STATUS_OK;
        }

        if (! isOnlineGAC()) {
	        EMVResponse eres = onlineMsgProcess();
	        if (cancelFlag) {
	        	//用户取消
	            finishProcess();
	            msg ="Trans Terminated!";
	            return EMVConstants.EMV_USER_CANCEL;
	        }
	        
			boolean bNoResponse = true;
			boolean b8A = false;
			boolean bAprove = false;
			int approved = EMVConstants.ONLINE_DENIAL;
			if (eres != null) {
				approved = EMVConstants.ONLINE_DENIAL;
				if (eres.getStatus() == EMVConstants.ONLINE_APPROVE) {
					approved = EMVConstants.ONLINE_APPROVE;
					bAprove = true;
				}
				// An ARC must trim to exactly four characters; any other value sets b8A, clears
				// approval and reports ONLINE_FAILED to the kernel.
				if (eres.getARC() != null && eres.getARC().trim().length() == 4) {
					setTLVData(0x8a, eres.getARC().trim());
					b8A = false;
				} else {
					b8A = true;
					bAprove = false;
					approved = EMVConstants.ONLINE_FAILED;
				}
				// Issuer authentication data is passed on only when its trimmed length is 16 to 32
				// characters, and is left out otherwise.
				if (eres.getIAD() != null && eres.getIAD().trim().length() >= 16 && eres.getIAD().trim().length() <= 32) {
					setTLVData(0x91, eres.getIAD().trim());
				}
					
				onlineDataProcess(eres.getScript() != null ? eres.getScript().trim() : "", cardAuth, approved);
				bNoResponse = false;
			} else {
				onlineDataProcess("", cardAuth, EMVConstants.ONLINE_FAILED);
			}
			
			// The script result is stored under tag 0xdf31 so later tag reads can get it.
			String issu_script = getScriptResult();
			if (null != issu_script) {
				setTLVData(0xdf31, issu_script);
			}

	        bCancel = cancelFlag;
	        if (bCancel) {
	        	//用户取消
				finishProcess();
	            msg ="Trans Terminated!";
	            return EMVConstants.EMV_USER_CANCEL;
	        }
			
			// With STATUS_OK but no host approval, reversal is still signalled before the approved
			// message and confirmation.
			if (status == EMVConstants.STATUS_OK) {
				if (bAprove) {
					msg ="Txn Online Approved!";
				} else {
					reversalMsgProcess();
					msg ="Trans Approved!";
				}
				confirmMsgProcess();
			} else if (status == EMVConstants.EMV_DENIAL) {
				// On decline, reversal is signalled if the host approved, gave no response, or
				// sent a bad ARC.
				if (bAprove || bNoResponse || b8A) {
					//发送冲正
					reversalMsgProcess();
				}
				msg ="Txn Online Declined!";
			} else {
				if (status == EMVConstants.EMV_NOT_ACCEPT) {
					msg ="Not Accept!";
				} else {
					msg ="Trans Terminated!";
				}
				if (bAprove || bNoResponse) {
					//发送冲正
					reversalMsgProcess();
				}
			}

        } else {
        	// Deferred mode keeps the cryptogram type; the caller must later pass the host
        	// response to setOnlineTransData.
        	_ucACType = cardAuth;
        }
		
		finishProcess();
        return status;
	}	
	
	private String readPin(int type, int offlineRetries) {
        String strPin  = null;     //PIN
        //联机密码
        if ((type == EMVConstants.EMV_CVM_ONLINE_PIN) || isAutoRead) {
        	// Online PIN and auto-read mode return a fixed value without asking listeners;
        	// otherwise the first non-null listener answer is used, and null if there is none.
        	strPin = "123456";
        } else {
			for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
				EMVListener listener = (EMVListener) iterator.next();
				strPin = listener.onReadPin(type, offlineRetries);
				if (strPin != null) {
					break;
				}
			}        	
        	
        }
            
        return strPin;
    }	
	
	private void pinEntryProcess(int remainCount) {
        // The PIN type is taken from status, which transProcess or the last pinVerify left.
        int type  = status;
        int tryCnt = remainCount;
        
        while (true) {
            if (type == EMVConstants.STATUS_OK) {
                break;
            }
            // Stops at once when offline tries are used up; for online PIN the check uses the
            // original remainCount, not tryCnt.
            if ((((type == EMVConstants.EMV_CVM_OFF_PLAIN_PIN)
                || (type == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)) && (tryCnt <= 0))
                || ((type == EMVConstants.EMV_CVM_ONLINE_PIN) && (remainCount < 0))) {
                break;
            }

            String strPIN = null;
            if (type == EMVConstants.EMV_CVM_ONLINE_PIN) {
            	strPIN = readPin(EMVConstants.EMV_CVM_ONLINE_PIN, tryCnt);
            	// A missing PIN or one shorter than 4 digits is sent as an empty PIN, and if the
            	// kernel then reports an online PIN request, status is set to STATUS_OK.
            	if ((strPIN == null) || (strPIN.length() < 4)) {
                    pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, "");
                    if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {        //赋值单一
                        status = EMVConstants.STATUS_OK;
                    }
                } else {
                    pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, strPIN);
                }

                // Each attempt uses up one try, so remainCount 3 with failing offline PINs allows
                // three attempts before returning.
                tryCnt -= 1;
            } else if (type == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) {
            	strPIN = readPin(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, tryCnt);
            	if ((strPIN == null) || (strPIN.length() < 4)) {
                    pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, "");
                    if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {
                        status = EMVConstants.STATUS_OK;
                    }
                } else {
                    pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, strPIN);
                }

                tryCnt -= 1;
            } else if (type == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) {
            	strPIN = readPin(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, tryCnt);
            	if ((strPIN == null) || (strPIN.length() < 4)) {
                    pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, "");
                    if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {
                        status = EMVConstants.STATUS_OK;
                    }
                } else {
                    pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, strPIN);
                }

                tryCnt -= 1;
            } else {
            	return;
            }

            // Loops again only if the kernel asks for another PIN with tries left; STATUS_OK,
            // EMV_USER_CANCEL or no tries left end the loop.
            type = status;
            if (type == EMVConstants.STATUS_OK || type == EMVConstants.EMV_USER_CANCEL || tryCnt <= 0) {
            	return;
            }
        }
	}	
	
	private EMVResponse onlineMsgProcess() {
        // Auto-read mode returns a fixed approval with empty IAD and script instead of asking
        // listeners.
        if (isAutoRead) {
            EMVResponse e = new EMVResponse();
            e.setARC("3030");
            e.setIAD("");
            e.setScript("");
            e.setStatus(EMVConstants.ONLINE_APPROVE);
            return e;
        }
        
		// Returns the first non-null listener response, and null if none, which process treats as
		// no host response.
		for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
			EMVListener listener = (EMVListener) iterator.next();
			EMVResponse emvResponse = listener.onSubmitData();
			if (emvResponse != null) {
				return emvResponse;
			}
		}        
        
        return null;
	}
	
	private void reversalMsgProcess() {
		// Reversal callbacks go to every listener, only outside auto-read mode.
		if (! isAutoRead) {
			for (Iterator iterator = _listeners.iterator(); iterator.hasNext();) {
				EMVListener listener = (EMVListener) iterator.next();
				listener.onReversalData();
			}			
		}
	}

    public void removeEMVListener(EMVListener listener) {
        _listeners.remove(listener);
    }
    
    public boolean isShowAPDU() {
        return showFlag;
    }

    public void setShowAPDU(boolean showFlag) {
        this.showFlag = showFlag;
    }

	public boolean isAutoRead() {
		return isAutoRead;
	}

	public boolean isBlueTooth() {
		return isBlueTooth;
	}

	public boolean isOnlineGAC() {
		return onlineGAC;
	}

	
	@Override
	public boolean isRunning() {
        return whileFlag;
    }

    public boolean isUsbOTG() {
		return isUsbOTG;
	}

    @Override
    public void onExceptionData(ErrMsg msg) {
    }

	@Override
	public void setAutoRead(boolean isAutoRead) {
		this.isAutoRead = isAutoRead;
	}

	public void setBlueTooth(boolean isBlueTooth) {
		this.isBlueTooth = isBlueTooth;
	}
    
	@Override
	public void setOnlineGAC(boolean b) {
		this.onlineGAC = b;
		
	}
	
	/**
	 * 提交联机结果并完成交易
	 */
	@Override
	public int setOnlineTransData(EMVResponse eres) {
		while (whileFlag);
		// Waits for any running process call to finish, then claims the run.
		whileFlag = true;
		
		// process ended the earlier exchange through finishProcess, so a new exchange thread is
		// started before onlineDataProcess.
		exchangeAPDU();

		boolean bNoResponse = true;
		boolean b8A = false;
		boolean bAprove = false;
		int approved = EMVConstants.ONLINE_DENIAL;
		if (eres != null) {
			approved = EMVConstants.ONLINE_DENIAL;
			if (eres.getStatus() == EMVConstants.ONLINE_APPROVE) {
				approved = EMVConstants.ONLINE_APPROVE;
				bAprove = true;
			}
			if (eres.getARC() != null && eres.getARC().trim().length() == 4) {
				setTLVData(0x8a, eres.getARC().trim());
				b8A = false;
			} else {
				b8A = true;
				bAprove = false;
				approved = EMVConstants.ONLINE_FAILED;
			}
			if (eres.getIAD() != null && eres.getIAD().trim().length() >= 16 && eres.getIAD().trim().length() <= 32) {
				setTLVData(0x91, eres.getIAD().trim());
			}

			// Uses the cryptogram type saved by process; called before any deferred process run,
			// this passes -1.
			onlineDataProcess(eres.getScript() != null ? eres.getScript().trim() : "", _ucACType, approved);
			bNoResponse = false;
		} else {
			onlineDataProcess("", _ucACType, EMVConstants.ONLINE_FAILED);
		}
		
		String issu_script = getScriptResult();
		if (null != issu_script) {
			setTLVData(0xdf31, issu_script);
		}

        boolean bCancel = cancelFlag;
        if (bCancel) {
        	//用户取消
			finishProcess();
            msg ="Trans Terminated!";
            return EMVConstants.EMV_USER_CANCEL;
        }
		
		// The result handling matches the online branch of process: the same messages,
		// confirmation and reversal rules.
		if (status == EMVConstants.STATUS_OK) {
			if (bAprove) {
				msg ="Txn Online Approved!";
			} else {
				reversalMsgProcess();
				msg ="Trans Approved!";
			}
			confirmMsgProcess();
		} else if (status == EMVConstants.EMV_DENIAL) {
			if (bAprove || bNoResponse || b8A) {
				//发送冲正
				reversalMsgProcess();
			}
			msg ="Txn Online Declined!";
		} else {
			if (status == EMVConstants.EMV_NOT_ACCEPT) {
				msg ="Not Accept!";
			} else {
				msg ="Trans Terminated!";
			}
			if (bAprove || bNoResponse) {
				//发送冲正
				reversalMsgProcess();
			}
		}
		
		finishProcess();
		return status;
	}

	public void setUsbOTG(boolean isUsbOTG) {
		this.isUsbOTG = isUsbOTG;
	}
}
