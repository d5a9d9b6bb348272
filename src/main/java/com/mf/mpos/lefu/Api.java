/*
 * Adapts a listener-based card-terminal API onto the static Controler calls. Each public Mf method
 * makes one or more blocking Controler requests and reports through its listener: a success
 * callback when the COMMRET result is NOERROR, and otherwise onError with the enum's ordinal and
 * display name. The constructor sets up Controler for Bluetooth and registers a receiver that
 * passes each discovered device to the listener stored by MfstartSearchDev. The Bluetooth address
 * that receiver records is the identifier MfopenDevice later connects to. The pan field is shared
 * state: the magnetic-track readers and MfstartPBOC store the card's PAN there, and
 * MfgetEncPinblock reads it, so a card read must come before a PIN block is calculated.
 */
package com.mf.mpos.lefu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.CommResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.ArrayList;
import java.util.List;

/**
 * Error codes handed to listeners are COMMRET ordinals, so they depend on the enum's declaration
 * order; reordering that enum changes every code a caller sees.
 */
public class Api {
	static String TAG = "LefuApi";
	public Context context;

	public Api(Context context) {
		this.context = context;
		// Controler is initialised before the receiver is registered, so a fresh instance can
		// search and connect at once; MfstartSearchDev repeats this Init before each Bluetooth
		// search.
		com.mf.mpos.pub.Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);// 需要在初始化
		// The receiver is registered on the application context, so its lifetime follows the
		// application rather than the Context passed in.
		registerReceiver(context);

	}

	BluetoothReceiver br;

	boolean startSearchDevcancel = false;
	/**
	 * Listener of the latest search, read by BluetoothReceiver for every found device; nothing
	 * clears it, so discovery broadcasts after the search ends still reach it.
	 */
	DeviceSearchListener dsl = null;

	/**
	 * PAN of the last card read, written by MfgetTrackDataCipher, MfgetTrackDataPlain and
	 * MfstartPBOC and passed to CalPin by MfgetEncPinblock; until one of those succeeds it keeps
	 * its initial value.
	 */
	String pan = "";

	/**
	 * 添加AID
	 * 
	 * @param aid
	 * @param listener
	 */
	public void MfAddAid(byte[] aid, AddAidListener listener) {
		// The whole aid array goes to the kernel in one ADD request; the listener sees success
		// only when the transport result is NOERROR.
		CommResult r = com.mf.mpos.pub.Controler.ICAidManage(
				com.mf.mpos.pub.CommEnum.ICAIDACTION.ADD, aid);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onAddAidSucc();
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 终止交易。。。
	 * 
	 * @param listener
	 */
	public void MfPBOCStop(PBOCStopListener listener) {
		CommResult r = com.mf.mpos.pub.Controler.EndEmv();
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onPBOCStopSuccess();
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * PBOC-输入PIN
	 * 
	 * @param p
	 * @param listener
	 */
	public void MfinputPin(InputPinParameter p, final InputPinListener listener) {

		// Two fixed byte values are passed along with the card number; the call returns only after
		// the terminal reports a key outcome.
		InputPinResult r = com.mf.mpos.pub.Controler.InputPin((byte) 6,
				(byte) 60, p.cardNO);
		// Two levels of result are checked: commResult covers the exchange with the terminal,
		// keyType covers what happened on the PIN pad.
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			if (r.keyType.equals(com.mf.mpos.pub.CommEnum.POSKEYTYPE.OK)) {
				listener.onInputPinSucc(r.pinBlock);
			} else {// 用户取消或是超时或是密码键盘异常
				// The exchange worked but no PIN was confirmed, so the keyType name becomes the
				// message under the OTHERERR code.
				errorother(listener, r.keyType.name());

			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 激活M1卡
	 * 
	 * @param listener
	 */
	public void MfactiveM1Card(ActiveM1CardListener listener) {

	}

	/**
	 * 将数据写入 M1 卡指定块中
	 * 
	 * @param block
	 * @param data
	 * @param listener
	 */
	public void MfaddDataToM1Card(int block, byte[] data,
			AddDataToM1CardListener listener) {

	}

	/**
	 * 将公钥添加到内核 中
	 * 
	 * @param data
	 * @param listener
	 */
	public void MfaddPubKey(byte[] data, AddPubKeyListener listener) {

		CommResult r = com.mf.mpos.pub.Controler.ICPublicKeyManage(
				com.mf.mpos.pub.CommEnum.ICPUBLICKEYACTION.ADD, data);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onAddPubKeySucc();
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	public void MfauthM1Card(M1CardAuthModel model, AuthM1CardListener listener) {

	}

	/**
	 * 终止打开设备流程
	 */
	public void MfbreakOpenProcess() {

		// Same call as MfcancleTrade and MfstopSearchDev; all three only ask Controler to cancel
		// whatever exchange is running.
		Controler.CancelComm();
	}

	/**
	 * Pos机计算MAC。
	 * 
	 * @param dataToBeCalMac
	 * @param listener
	 */
	public void MfcalculateMac(byte[] dataToBeCalMac,
			CalcMacListener listener) {
		// The MAC covers the whole array, its length taken from the array itself, so a null
		// argument throws before any request is sent.
		CalMacResult r = com.mf.mpos.pub.Controler.CalMac(
				com.mf.mpos.pub.CommEnum.MACALG.UCB, dataToBeCalMac,
				dataToBeCalMac.length);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onCalcMacSucc(r.macvalue);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 取消交易。
	 */
	public void MfcancleTrade() {
		Controler.CancelComm();

	}

	/**
	 * 清除已经写入的AID
	 * 
	 * @param listener
	 */
	public void MfclearAids(ClearAidsListener listener) {

		// CLEAR is sent with a null payload, since only the action matters; MfclearPubKey does the
		// same for public keys.
		CommResult r = com.mf.mpos.pub.Controler.ICAidManage(
				com.mf.mpos.pub.CommEnum.ICAIDACTION.CLEAR, null);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onClearAidsSucc();
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * 清除添加在内核中的公钥
	 * 
	 * @param listener
	 */
	public void MfclearPubKey(ClearPubKeysListener listener) {

		CommResult r = com.mf.mpos.pub.Controler.ICPublicKeyManage(
				com.mf.mpos.pub.CommEnum.ICPUBLICKEYACTION.CLEAR, null);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onClearPubKeysSucc();
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * 关闭当前已经打开的设备
	 * 
	 * @param listener
	 */
	public void MfcloseDevice(CloseDeviceListener listener) {
		// closeSucc follows disconnectPos with no result check, so callers always get the success
		// callback.
		Controler.disconnectPos();
		listener.closeSucc();

	}

	/**
	 * 将数据从 M1 卡源块中拷贝到目标块中
	 * 
	 * @param source
	 * @param target
	 * @param listener
	 */
	public void MfcopyDataFromM1Card(int source, int target,
			CopyDataFromM1CardListener listener) {

	}

	/**
	 * 根据参数生成二维码图片。
	 * 
	 * @param data
	 *            字符串信息
	 * @param level
	 *            二维码容错率0,1,2,3
	 * @param listener
	 */
	public void MfcraeteQrcodImage(String data, byte level,
			CreateQrCodeImageListener listener) {

	}

	/**
	 * 根据索引删除脱机流水数据
	 * 
	 * @param index
	 *            索引号
	 * @param listener
	 */
	public void MfdeleteAOfflineFlow(int index,
			DeleteOfflineFlowListener listener) {

	}

	/**
	 * 删除所有未上传的脱机流水
	 * 
	 * @param listener
	 */
	public void MfdeleteAllOffilineFlow(DeleteAllOfflineFlowListener listener) {

	}

	/**
	 * 进入固件升级模式
	 * 
	 * @param listener
	 */
	public void MfenterFirmwareUpdateMode(EnterFirmwareUpdateModeListener listener) {

	}

	/**
	 * 获取前置收银设备上的当前时间
	 * 
	 * @param listener
	 */
	public void MfgetDateTime(GetDateTimeListener listener) {

		// r.datetime is passed on in the form Controler returns it, with no parsing here.
		GetDateTimeResult r = Controler.GetDatetime();
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.onGetDateTimeSucc(r.datetime);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * 终端设备电量状况
	 * 
	 * @param listener
	 */
	public void MfgetDeviceElectricity(GetDeviceElectricityListener listener) {
		// ReadPosInfo2 is the same query MfgetDeviceInfo and MfgetUserData use; only the battery
		// byte btype is read here.
		ReadPosInfoResult r = Controler.ReadPosInfo2();
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			DeviceElectricity de = null;
			// Values 0 to 5 map to battery levels, with 3 and 5 both giving HIGH_BATTERY; any
			// other value leaves de null, and the listener receives null as a success.
			switch (r.btype) {
			case 0:
				de = DeviceElectricity.BAD_BATTERY;
				break;
			case 1:
				de = DeviceElectricity.NEED_CHARGE;
				break;
			case 2:
				de = DeviceElectricity.NORMAL_BATTERY;
				break;
			case 3:
				de = DeviceElectricity.HIGH_BATTERY;
				break;
			case 4:
				de = DeviceElectricity.FULL_BATTERY;
				break;
			case 5:
				de = DeviceElectricity.HIGH_BATTERY;
				break;
			}
			listener.onGetDeviceElectricitySucc(de);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 获取终端设备当前的状态信息
	 * 
	 * @param listener
	 */
	public void MfgetDeviceInfo(GetDeviceInfoListener listener) {
		// The result object is created before the query, but it reaches the listener only on
		// success.
		MPosDeviceInfo d = new MPosDeviceInfo();
		ReadPosInfoResult r = Controler.ReadPosInfo2();
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			// productModel is left empty, and the POS version string fills both userSoftVer and
			// emvParamVersion.
			d.productModel = "";
			d.userSoftVer = r.posVer;
			d.hardwareSN = r.sn;
			d.clientSN = r.customInfo;
			// getBytes uses the platform default charset, so the version bytes follow that
			// encoding.
			d.emvParamVersion = r.posVer.getBytes();
			d.publicKeyVersion = r.dataVer.getBytes();
			listener.onGetDeviceInfoSucc(d);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * 获取密文pin
	 * 
	 * @param pinPlain
	 * @param listener
	 */
	public void MfgetEncPinblock(String pinPlain,
			GetEncPinblockListener listener) {
		// The plain PIN's bytes and the stored pan go to the terminal; for example, after
		// MfgetTrackDataPlain stored a PAN, that PAN is the one used in the block.
		CalPinResult r = Controler.CalPin(pinPlain.getBytes(), pan);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			listener.GetEncPinblockSucc(r.pinBlock);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 获取当前设备上的脱机流水个数
	 * 
	 * @param listener
	 */
	public void MfgetOfflineFlowNum(GetOfflineFlowNumListener listener) {

	}

	/**
	 * 获取 PAN，返回的数据未加密，客户端需要严格遵守 PCI 规范，不允许以明文方式存储pan。
	 * 
	 * @param listener
	 */
	public void MfgetPANPlain(GetPANListener listener) {

	}

	/**
	 * 获取加密的二磁道和三磁道数据
	 * 
	 * @param listener
	 */
	public void MfgetTrackDataCipher(GetTrackDataCipherListener listener) {

		// COMBINED with NOMASK asks for the unmasked PAN plus tracks; MfgetTrackDataPlain differs
		// only in asking for COMBINED_N.
		ReadMagcardResult r = Controler.ReadMagcard(//
				com.mf.mpos.pub.CommEnum.READCARDTRACK.COMBINED,//
				com.mf.mpos.pub.CommEnum.PANMASK.NOMASK);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			// The PAN is kept for a later MfgetEncPinblock call; the listener itself receives only
			// an empty first argument and tracks 2 and 3.
			pan = r.sPan;

			listener.onGetTrackDataCipherSucc("", r.sTrack2, r.sTrack3);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 获取明文的二磁道和三磁道数据，未经过加密，客户端需要严格遵守 PCI 规范，不允许以明文方式存储二·三磁道数据。
	 * 
	 * @param listener
	 */
	public void MfgetTrackDataPlain(GetTrackDataPlainListener listener) {

		ReadMagcardResult r = Controler.ReadMagcard(//
				com.mf.mpos.pub.CommEnum.READCARDTRACK.COMBINED_N,//
				com.mf.mpos.pub.CommEnum.PANMASK.NOMASK);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			pan = r.sPan;
			listener.onGetTrackDataPlainSucc("", r.sTrack2, r.sTrack3);
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 读取当前设备上用户自定义的数据。不同的客户端读到的值可能不同。
	 * 
	 * @param field
	 *            要获取的自定义字段的序号。定义如下： 0：批次号和流水号 1：DeviceID
	 */

	public void MfgetUserData(int field, GetUserDataListener listener, int interCode) {
		String userData = null;
		DeviceParamterHelper paramHelper = new DeviceParamterHelper();
		// Field 0 joins the stored batch and flow numbers, field 1 reads the terminal serial
		// number, and any other field passes null as a success.
		if (field == 0) {
			String batchNo = paramHelper.getParameter(DeviceParamter.DeviceParamBatchNo);
			// A missing or short value is replaced, not padded: a batch number "123" becomes
			// "000000", so with flow "000045" the result is "000000000045".
			if (batchNo == null || batchNo.length() < 6) {
				batchNo = "000000";
			}
			String flowNo = paramHelper.getParameter(DeviceParamter.DeviceParamFlowNo);
			if (flowNo == null || flowNo.length() < 6) {
				flowNo = "000000";
			}
			userData = batchNo + flowNo;
		} else if (field == 1) {
			ReadPosInfoResult r = Controler.ReadPosInfo2();
			if (r.commResult.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)) {
				userData = r.sn;
			} else {
				// Returning here keeps the success callback below from also firing after the
				// error.
				listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
				return;
			}
		}
		listener.onGetUserDataSucc(userData);
	}

	/**
	 * 查询终端设备是否已经连接
	 * 
	 * @return
	 */
	public boolean MfisConnected() {
		return Controler.posConnected();
	}

	/**
	 * 装载 MAC 密钥
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param encryptedMacKey
	 *            密钥密文
	 * @param listener
	 */
	public void MfloadMacKey(Byte keyIndex, byte[] encryptedMacKey,
			LoadMacKeyListener listener) {

		// The 20-byte cipher is split into bytes 0-7, 8-15 and 16-19; the track-key Javadoc
		// describes the last four as a check value. The MAC, PIN and track loaders differ only in
		// the byte argument, 2, 1 or 3.
		LoadWorkKeyResult r = Controler
				.LoadWorkKey2(CommEnum.KEYINDEX.values()[keyIndex],//
						CommEnum.WORKKEYTYPE.DOUBLE,//
						(byte) 2,//
						Misc.getByteArray(encryptedMacKey, 0, 8),//
						Misc.getByteArray(encryptedMacKey, 8, 8),//
						Misc.getByteArray(encryptedMacKey, 16, 4)//
						);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			// The terminal can answer without a transport error yet reject the key; that case goes
			// out as OTHERERR with an empty message.
			if (r.loadResult) {
				listener.onLoadMacKeySucc();
			} else {
				errorother(listener, "");
			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 装载主密钥
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param cipherKey
	 *            密钥密文
	 * @param listener
	 */
	public void MfloadMasterKey(Byte keyIndex, byte[] cipherKey,
			LoadMasterKeyListener listener) {

		// The same 8 + 8 + 4 split as the work-key loaders, done with explicit copies into
		// fixed-size buffers.
		byte[] t1 = new byte[8];
		byte[] t2 = new byte[8];
		byte[] t3 = new byte[4];
		Misc.memcpy(t1, 0, cipherKey, 0, 8);
		Misc.memcpy(t2, 0, cipherKey, 8, 8);
		Misc.memcpy(t3, 0, cipherKey, 16, 4);

		// The key is always loaded KEK-encrypted into INDEX0 as a double-length key, whatever
		// keyIndex holds.
		LoadMainKeyResult r = Controler.LoadMainKey(//
				CommEnum.MAINKEYENCRYPT.KEK,//
				CommEnum.KEYINDEX.INDEX0,//
				CommEnum.MAINKEYTYPE.DOUBLE,//
				t1, t2, t3);

		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			if (r.loadResult) {
				listener.onLoadMasterKeySucc();
			} else {
				errorother(listener, "主密钥校验失败");
			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 装载 PIN 加密密钥
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param encryptedPinKey
	 *            密钥密文
	 * @param listener
	 */
	public void MfloadPinKey(Byte keyIndex, byte[] encryptedPinKey,
			LoadPinKeyListener listener) {

		// Same split and index rules as MfloadMacKey.
		LoadWorkKeyResult r = Controler
				.LoadWorkKey2(CommEnum.KEYINDEX.values()[keyIndex],//
						CommEnum.WORKKEYTYPE.DOUBLE,//
						(byte) 1,//
						Misc.getByteArray(encryptedPinKey, 0, 8),//
						Misc.getByteArray(encryptedPinKey, 8, 8),//
						Misc.getByteArray(encryptedPinKey, 16, 4)//
						);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			if (r.loadResult) {
				listener.onLoadPinKeySucc();
			} else {
				errorother(listener, "");
			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	public void MfloadQrcodePubKey(byte[] publicKey,
			LoadQrCodePublicKeyListener listener) {

	}

	/**
	 * 装载磁道加密密钥
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param encryptedTrackKey
	 *            密钥密文，形式为16字节加密密钥密文+4字节校验值
	 * @param listener
	 */
	public void MfloadTrackKey(Byte keyIndex, byte[] encryptedTrackKey,
			LoadTrackKeyListener listener) {

		// Same split and index rules as MfloadMacKey, with the layout given in the Javadoc above.
		LoadWorkKeyResult r = Controler
				.LoadWorkKey2(CommEnum.KEYINDEX.values()[keyIndex],//
						CommEnum.WORKKEYTYPE.DOUBLE,//
						(byte) 3,//
						Misc.getByteArray(encryptedTrackKey, 0, 8),//
						Misc.getByteArray(encryptedTrackKey, 8, 8),//
						Misc.getByteArray(encryptedTrackKey, 16, 4)//

						);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			if (r.loadResult) {
				listener.onLoadTrackKeySucc();
			} else {
				errorother(listener, "磁道密钥校验失败");
			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * pboc联网数据处理
	 * 
	 * @param data
	 * @param listener
	 */
	public void MfonlineDataProcess(PBOCOnlineData data,
			PBOCOnlineDataProcessListener listener) {

		// With no host response, the tags are read straight from the card session; otherwise the
		// host reply is fed to the kernel first. Both paths then request the same tag list.
		if (data == null || data.onlineData == null) {
			OnlineDataProcessResult ret = new OnlineDataProcessResult();
			List<Object> list = new ArrayList<Object>();
			list.add(new byte[] { (byte) 0x9f, 0x26 });// 应用密文
			list.add(new byte[] { (byte) 0x95 });// TVR应用验证结果
			list.add(new byte[] { (byte) 0x4f });// AID
			list.add(new byte[] {});// 中间容器
			list.add(new byte[] { (byte) 0x9b });// TSI
			list.add(new byte[] { (byte) 0x9f, (byte) 0x36 });// 当前交易ATC
			list.add(new byte[] { (byte) 0x82 });// AIP
			list.add(new byte[] { (byte) 0x9f, 0x37 });// 终端随机数
			list.add(new byte[] { (byte) 0x50 });// 应用标签

			com.mf.mpos.pub.result.GetEmvDataResult r = Controler.GetEmvData(
					list, false);
			if (r.commResult
					.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
				ret.setICCardData(r.tlvData);
				listener.onPBOCOnlineDataProcess(ret);
			} else {
				listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
			}

		} else {
			// The onlineData string is turned into bytes over its full length before being handed
			// to the kernel.
			byte[] ardata = Misc.asc2hex(data.onlineData,
					data.onlineData.length(), 1);

			com.mf.mpos.pub.result.CommResult r = Controler.EmvDealOnlineRsp(
					data.authRespCode.equals("00") ? true : false, ardata,
					ardata.length);// 00代表成功

			if (r.commResult
					.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {

				OnlineDataProcessResult ret = new OnlineDataProcessResult();

				List<Object> list = new ArrayList<Object>();
				list.add(new byte[] { (byte) 0x9f, 0x26 });// 应用密文
				list.add(new byte[] { (byte) 0x95 });// TVR应用验证结果
				list.add(new byte[] { (byte) 0x4f });// AID
				list.add(new byte[] {});// 中间容器
				list.add(new byte[] { (byte) 0x9b });// TSI
				list.add(new byte[] { (byte) 0x9f, (byte) 0x36 });// 当前交易ATC
				list.add(new byte[] { (byte) 0x82 });// AIP
				list.add(new byte[] { (byte) 0x9f, 0x37 });// 终端随机数
				list.add(new byte[] { (byte) 0x50 });// 应用标签

				// Reading the tags after EmvDealOnlineRsp means the returned ICC data reflects the
				// kernel's state once the host reply has been applied.
				com.mf.mpos.pub.result.GetEmvDataResult r2 = Controler
						.GetEmvData(list, false);
				if (r2.commResult
						.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
					ret.setICCardData(r2.tlvData);
					listener.onPBOCOnlineDataProcess(ret);
				} else {
					listener.onError(r2.commResult.ordinal(), r2.commResult.toDisplayName());
				}

			} else {
				listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
			}

		}

	}

	/**
	 * 打开设备
	 * 
	 * @param communicationMode
	 *            通讯模式
	 * @param deviceInfo
	 *            设备信息对象
	 * @param listener
	 */
	public void MfopenDevice(CommunicationMode communicationMode, //
			DeviceInfo deviceInfo, //
			final OpenDeviceListener listener) {
		// connectPos's return value is not used; success is decided by asking posConnected
		// afterwards.
		showmsg("正在连接设备。.");
		// The identifier is the Bluetooth address that BluetoothReceiver stored in each
		// DeviceInfo.
		Controler.connectPos(deviceInfo.getIdentifier());
		if (Controler.posConnected()) {
			listener.openSucc();
		} else {
			// A failed connection is always reported as CONNFAIL, whatever caused it.
			listener.onError(CommEnum.COMMRET.CONNFAIL.ordinal(),
					CommEnum.COMMRET.CONNFAIL.toDisplayName());
		}

	}

	/**
	 * 打开设备
	 * 
	 * @param deviceInfo
	 *            设备信息对象
	 * @param listener
	 */
	public void MfopenDevice(DeviceInfo deviceInfo, OpenDeviceListener listener) {
		// Delegates with MODE_DUPLEX as the default mode.
		MfopenDevice(CommunicationMode.MODE_DUPLEX, //
				deviceInfo, //
				listener);
	}

	/**
	 * 给 IC 卡下电
	 * 
	 * @param listener
	 */
	public void MfpowerDownICCard(PowerDownICCardListener listener) {

	}

	/**
	 * 卡片下电关闭射频场
	 * 
	 * @param listener
	 */
	public void MfpowerDownM1Card(PowerOffW1CardListener listener) {

	}

	/**
	 * 给 IC 卡上电
	 * 
	 * @param slot
	 *            要上电的卡槽
	 * @param listener
	 */
	public void MfpowerUpICCard(byte slot, PowerUpICCardListener listener) {

	}

	/**
	 * 打印微信或是支付宝的付款凭条
	 * 
	 * @param orderType
	 * @param printlines
	 * @param pageCount
	 * @param listener
	 */
	public void MfprintSlip(int orderType, ArrayList<MPosPrintLine> printlines,
			int pageCount, PrintListener listener) {

	}

	/**
	 * 快速读卡，开始pboc流程
	 * 
	 * @param param
	 *            参数
	 * @param listener
	 */
	public void MfqpbocStartTrade(MPosQPBOCStartTradeParameter param,
			QpbocStartListener listener) {

	}

	/**
	 * 读取脱机流水数据，然后上送
	 * 
	 * @param index
	 *            当前流水号索引号
	 * @param listener
	 */
	public void MfreadAOfflineFlow(int index,
			ReadOfflineFlowListener listener) {

	}

	/**
	 * 读取M1卡数据
	 * 
	 * @param block
	 * @param listener
	 */
	public void MfreadDataFormM1Card(int block,
			ReadM1CardDataListener listener) {

	}

	/**
	 * 发送 APDU 指令，可同时用来完成复位。
	 * 
	 * @param slot
	 *            卡槽号
	 * @param commandAPDU
	 *            APDU 指令数据
	 * @param listener
	 */
	public void MfsendAPDU(byte slot, byte[] commandAPDU,
			SendAPDUListener listener) {

	}

	/**
	 * 自定义字段的序号
	 * 
	 * @param field
	 * @param listener
	 */
	public void MfsetUserData(int field, String data, SetUserDataListener listener, int LengthofUserData) {
		DeviceParamterHelper paramHelper = new DeviceParamterHelper();
		// Field 0 stores the batch number and field 1 the flow number; any other field passes a
		// null key to addParameter. Success is reported without checking the outcome.
		paramHelper.addParameter(//
				(field == 0 ? DeviceParamter.DeviceParamBatchNo
						: field == 1 ? DeviceParamter.DeviceParamFlowNo : null)//
				, data);
		listener.onSetUserDataSucc();
	}

	/**
	 * 开始pboc流程
	 * 
	 * @param param
	 *            参数
	 * @param emvlistener
	 * @param listener
	 */
	public void MfstartPBOC(StartPBOCParam param,
			EMVProcessListener emvlistener, PBOCStartListener listener) {
		// Both amounts are parsed as whole numbers, so a value such as "12.50" or null throws
		// NumberFormatException before the terminal is touched.
		long authorizedAmount = Long.parseLong(param.authorizedAmount);
		long otherAmount = Long.parseLong(param.otherAmount);
		CommEnum.TRANSTYPE transType = CommEnum.TRANSTYPE.FUNC_SALE;
		// 0x20 selects void and 0x30 selects balance; 0x00 and every unlisted code fall back to
		// FUNC_SALE.
		switch (param.transactionType) {
		case 0x00:
			transType = CommEnum.TRANSTYPE.FUNC_SALE;
			break;
		case 0x20:
			transType = CommEnum.TRANSTYPE.FUNC_VOID_SALE;
			break;

		case 0x30:
			transType = CommEnum.TRANSTYPE.FUNC_BALANCE;
			break;
		}

		// Electronic cash is forbidden and the full EMV flow is requested for every call; only
		// forceOnline comes from the parameters.
		CommEnum.ECASHPERMIT nECashTrans = CommEnum.ECASHPERMIT.FORBIT;
		CommEnum.EMVEXECTYPE emvproctype = CommEnum.EMVEXECTYPE.FULL;

		CommEnum.FORCEONLINE forceonline = CommEnum.FORCEONLINE.NO;
		if (param.forceOnline) {
			forceonline = CommEnum.FORCEONLINE.YES;
		}

		showmsg("");

		StartEmvResult r = Controler.StartEmv(//
				authorizedAmount,//
				otherAmount,
				transType, //
				nECashTrans, //
				emvproctype, //
				forceonline);
		if (r.commResult
				.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {

			// SUCC, ONLINE and ACCEPT all continue to reading card data; any other outcome becomes
			// OTHERERR with the outcome's name as the message.
			if (r.execResult//
					.equals(CommEnum.STARTEMVRESULT.SUCC) || r.execResult.equals(CommEnum.STARTEMVRESULT.ONLINE)
					|| r.execResult.equals(CommEnum.STARTEMVRESULT.ACCEPT)) {

				showmsg("");

				// The true flag and transType choose which data set GetEmvData returns; its PAN is
				// kept in the pan field for MfgetEncPinblock.
				GetEmvDataResult r2 = Controler.GetEmvData(transType, true);
				if (r2.commResult
						.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
					StartPBOCResult ret = new StartPBOCResult();
					pan = r2.pan;
					// Only the first nDatalen bytes of tlvData are copied, so the ICC data passed
					// on has exactly the reported length.
					byte[] data = new byte[r2.nDatalen];
					Misc.memcpy(data, r2.tlvData, r2.nDatalen);
					ret.setICCardData(data);

					MPosEMVProcessResult emvresult = new MPosEMVProcessResult();
					emvresult.setExpireData(r2.expiredate);
					emvresult.setTrack2(r2.track2);
					emvresult.setPanSerial(r2.pansn);

					// The EMV listener gets the expiry date, track 2 and PAN sequence number
					// before the start listener gets the ICC data; both are called on this thread.
					emvlistener.onEMVProcessSucc(emvresult);
					listener.onPBOCStartSuccess(ret);
				} else {

					listener.onError(r2.commResult.ordinal(), r2.commResult.toDisplayName());
				}

			} else {

				listener.onError(CommEnum.COMMRET.OTHERERR.ordinal(),
						r.execResult.name());
			}

		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 搜索设备
	 * 
	 * @param searchListener
	 *            搜索的监听
	 * @param searchBluetooth
	 *            bluetooth
	 * @param searchAudio
	 *            audio
	 * @param perDeviceTimeout
	 *            搜索超时时间（毫秒）
	 */
	public void MfstartSearchDev(DeviceSearchListener searchListener,//
			boolean searchAudio, //
			boolean searchBluetooth, //
			long perDeviceTimeout) {
		// The cancel flag is cleared before the loop, so a cancel from an earlier search does not
		// end this one at once.
		startSearchDevcancel = false;
		dsl = searchListener;
		MessageComm.setcancel(false);
		if (searchBluetooth) {
			// Controler is re-initialised for Bluetooth on each search.
			com.mf.mpos.pub.Controler.Init(context,
					com.mf.mpos.pub.CommEnum.CONNECTMODE.BLUETOOTH);// 需要在初始化
			BluetoothAdapter bl = BluetoothAdapter.getDefaultAdapter();
			// The adapter is enabled if it is off, without waiting for it to finish before
			// discovery starts.
			if (!bl.isEnabled()) {
				bl.enable();
			}
			showmsg("正在搜索设备。.");
			bl.startDiscovery();

			// The calling thread is held for perDeviceTimeout, checking for a cancel every 500 ms;
			// with 10000 ms that is about 20 checks. Found devices arrive meanwhile through
			// BluetoothReceiver.
			long st = System.currentTimeMillis();

			while (System.currentTimeMillis() - st < perDeviceTimeout) {
				if (MessageComm.iscancel == true) {
					break;
				}
				Misc.Sleep(500);
			}
			bl.cancelDiscovery();

		}
		// discoverComplete is called in every case, including when searchBluetooth is false and no
		// search ran.
		searchListener.discoverComplete();

	}

	public void MfstopSearchDev() {
		Controler.CancelComm();
	}

	/**
	 * 将数据从 M1 卡源块中拷贝到缓冲区块中
	 * 
	 * @param block
	 * @param data
	 * @param listener
	 */
	public void MfsubDataFromM1Card(int block, byte[] data,
			SubDataFromM1CardListener listener) {

	}

	/**
	 * 远程下发固件到硬件设备，并更新之。 客户应用需要根据页面提示提示用户进行操作，根据需要显示进度条。
	 * 
	 * @param filePath
	 *            升级文件的本地下载地址
	 * @Param callback 监听回调函数
	 */
	public void MfupdateFirmware(String filePath, DownloadCallback callback) {
	}

	/**
	 * 提示等待刷卡
	 * 
	 * @param cardMode
	 *            刷卡的方式 磁条卡或者是 IC 卡
	 * @param timeout
	 *            超时时间 将作为相对时间传递到硬件设备上，直接在设备上做超时控制。单位为秒，字符串形式
	 * @param promptMsg
	 *            可存放唤起刷卡界面时需要设备提示的消息内容。只有具备客显功能的设备才能提示
	 * @param flag
	 *            标志位，默认传值为 0，若传值为 1 则自动判断当前的交易是否为 EC 电子现金交易。若为 ECASH 则只上3 磁芯。
	 * @param listener
	 */
	public void MfwaitingCard(WaitCardType cardMode, //
			String timeout, //
			String promptMsg, //
			int flag, //
			WaitingCardListener listener) {

		// COMBINED is the default, so a null cardMode or any unlisted mode waits for either card
		// type.
		CommEnum.OPENCARDTYPE opencardtype = CommEnum.OPENCARDTYPE.COMBINED;
		if (cardMode != null) {
			switch (cardMode) {
			case MAGNETIC_IC_CARD:
				opencardtype = CommEnum.OPENCARDTYPE.COMBINED;
				break;
			case MAGNETIC_CARD:
				opencardtype = CommEnum.OPENCARDTYPE.MAGCARD;
				break;
			case IC_CARD:
				opencardtype = CommEnum.OPENCARDTYPE.IC;
				break;
			}
		}
		// The timeout string must parse as a long, and it is passed through in the device's own
		// units (seconds, as the Javadoc states).
		long to = Long.parseLong(timeout);
		showmsg("");
		// The terminal is reset before the card reader opens, which ends whatever state an earlier
		// operation left.
		Controler.ResetPos();
		OpenCardReaderResult r = Controler.OpenCardReader(//
				promptMsg,//
				to,//
				flag,//
				opencardtype,//
				"");
		if (r.commResult.equals(com.mf.mpos.pub.CommEnum.COMMRET.NOERROR)/* == 0 */) {
			// Only IC and magnetic cards count as success; any other card type reported by the
			// reader becomes OTHERERR with that type's display name.
			if (r.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)) {
				listener.onWaitingCardSucc(CardType.IC_CARD);
			} else if (r.cardType.equals(CommEnum.SWIPECARDTYPE.MAGCARD)) {
				listener.onWaitingCardSucc(CardType.MAGNETIC_CARD);
			} else {
				listener.onError(CommEnum.COMMRET.OTHERERR.ordinal(),
						r.cardType.toDisplayName());
			}
		} else {
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}

	}

	/**
	 * 将数据写入 M1 卡缓冲区块中。
	 * 
	 * @param block
	 *            块号
	 * @param data
	 *            数据
	 * @param listener
	 */
	public void MfwriteDataToM1Card(int block, byte[] data,
			WriteM1CardDataListener listener) {

	}

	/**
	 * Used where the transport succeeded but the terminal refused the action, so all such cases
	 * share the OTHERERR code and differ only in the message.
	 */
	void errorother(IOnError listener, String msg) {
		listener.onError(CommEnum.COMMRET.OTHERERR.ordinal(), msg);
	}

	void registerReceiver(Context context) {
		try {
			// ACTION_FOUND feeds device discovery; ACTION_ACL_DISCONNECTED is also received, but
			// the receiver takes no action on it.
			BluetoothReceiver receiver = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			context.getApplicationContext().registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread for each broadcast and turns every found Bluetooth device into a
	 * DeviceInfo for the current search listener.
	 */
	class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, android.content.Intent aIntent) {
			try {
				if (BluetoothDevice.ACTION_FOUND.equals(aIntent.getAction())) {
					// A broadcast without a device extra is ignored rather than reported.
					BluetoothDevice device = aIntent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						DeviceInfo d = new DeviceInfo();
						d.setDevChannel(CommEnum.CONNECTMODE.BLUETOOTH);
						// The hardware address becomes the identifier that MfopenDevice passes to
						// connectPos; the name may be null for devices that did not report one.
						d.setIdentifier(device.getAddress());
						d.setName(device.getName());
						// dsl is null until the first MfstartSearchDev call, so devices found
						// before then are dropped.
						if (dsl != null)
							dsl.discoverOneDevice(d);
						showmsg("找到蓝牙设备" + device.getName());
					}
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(aIntent.getAction())) {
				}
			} catch (Exception e) {

			}
		}
	}

	void showmsg(String msg) {
	}

	static void log(Object... args) {
		int len = args.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			String t = null;
			if (args[i] == null) {
				t = "null";
			} else {
				if (args[i].getClass().getCanonicalName().equals("byte[]")) {
					byte[] tt = (byte[]) args[i];
					t = MFUtils.printHex(tt, tt.length > 100 ? 100 : tt.length);
				} else
					t = args[i].toString();
			}

			sb.append(t);
			sb.append(" ");
		}
		sb.toString();
	}

}
