/*
 * Adapts a Bluetooth card terminal, driven through the static Controler API, to the PosManager
 * interface and reports outcomes to a PosManagerDelegate. Most public operations hand their
 * arguments and an IApiReturn callback to an ApiExecutorService built around a LongTask, whose
 * same-named methods make the blocking Controler calls and return the value the callback casts.
 * Every callback except icCardWriteback forwards only a result that signals success. Failures
 * inside LongTask go out separately as a numeric code and message, posted to the delegate on the
 * main looper. Shared state is the singleton in pos, the main-thread Handler and span, which
 * readCard fills and getCardNumber reads back.
 */
package com.mf.mpos.zfzf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.IUpdatePosProc;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CommResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;
import com.mf.mpos.yj.IApiReturn;
import com.mf.mpos.zfzf.entity.CardInfoEntity;
import com.mf.mpos.zfzf.entity.CardReadEntity;
import com.mf.mpos.zfzf.entity.DeviceInfoEntity;
import com.mf.mpos.zfzf.entity.EMVOnlineData;
import com.mf.mpos.zfzf.entity.InputInfoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MF系统rsa用于加密传输密钥，后续不管是mac计算，主密钥工作密钥更新，还是加密解密，
 * 都使用Controler静态类来处理，其返回的是错误码。
 * 如果在执行过程中发现异常，方法就直接返回默认值。
 */
public class MFPosManager implements PosManager {

    /**
     * Holds the single instance created by sharedInstance; constructing MFPosManager directly does
     * not set it.
     */
    public static MFPosManager pos;

    /**
     * The context and listener are used only on the first call; later calls return the existing
     * instance and ignore both arguments.
     */
    public static MFPosManager sharedInstance(Context context, PosManagerDelegate listener) {
        if (pos == null) {
            pos = new MFPosManager(context, listener);
        }
        return pos;
    }

    public static final String TAG = "MFPosManager";

    private void showmsg(String msg) {
    }

    private final Context mcontext;
    private final PosManagerDelegate mlistener;
    private final ApiExecutorService apiExecutor;
    private Handler mainhandler = null;
    /**
     * Card number from the last successful readCard; stays "" until a read succeeds, and a later
     * failed read leaves the previous number in place.
     */
    private String span = "";


    /**
     * Initialises Controler in Bluetooth mode before anything else, then builds the main-looper
     * Handler that the error and progress callbacks post to.
     */
    public MFPosManager(Context context, PosManagerDelegate listener) {
        Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);
        this.mcontext = context;
        this.mlistener = listener;
        mainhandler = new Handler(context.getMainLooper());

        // Registered on the application context, so discovery results keep arriving for as long as
        // that context lives, independent of the caller's component.
        registerReceiver();

        apiExecutor = new ApiExecutorService(new LongTask(), context);

        // Replaces Controler's static listener, so only the most recently constructed manager
        // hears plug and unplug events.
        Controler.listener = new Controler.IControlerListener() {
            @Override
            public void device_Plugin(String port) {
                String msg = "listener device_Plugin " + port;
            }

            // Unplug notifies the delegate directly on whatever thread Controler uses, not through
            // mainhandler.
            @Override
            public void device_Plugout(String port) {
                String msg = "listener device_Plugout " + port;
                listener.onDeviceDisConnected();
            }
        };

    }


    /**
     * Blocking implementations behind the executor; each reports failure with its own error code
     * (for example 6 for the session key, 7 master key, 8 working key, 13 card read) and returns
     * false, null or "".
     */
    private class LongTask {
        /**
         * Returns the RSA-encrypted key as hex followed by its 8-character check value, or "" on
         * any failure, which the outer callback treats as no result.
         */
        public String getTransportSessionKey(String asc_pubkey) {
            /*
             * 数据加密
             */
            try {
                // Sixteen random bytes form a double-length DESede key; the same bytes are loaded
                // into the terminal and sent to the server.
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                byte[] macdata = new byte[16];
                random.nextBytes(macdata);

                byte[] key = macdata;
                byte[] kcv = new byte[8];
                // The 16-byte key is used directly as a DESede key; the check value is this
                // cipher's output for an all-zero 8-byte block.
                SecretKeySpec deskey = new SecretKeySpec(key, "DESede");
                Cipher desCipher = Cipher.getInstance("DESede");
                desCipher.init(Cipher.ENCRYPT_MODE, deskey);
                kcv = desCipher.doFinal(kcv); // des对key 00 00 00加密，取前8位
                String strkey = Misc.hex2asc(key);
                // Only the first 8 hex characters, that is the first 4 bytes of the ciphertext,
                // are kept as the check value sent both to the terminal and back to the caller.
                String strkcv = Misc.hex2asc(kcv).substring(0, 8);

                byte[] keydata1 = new byte[8];
                byte[] keydata2 = new byte[8];
                // Splits the key into two 8-byte halves, the form LoadKek takes for a DOUBLE KEK,
                // together with the check value converted back to bytes.
                Misc.memcpy(keydata1, key, 8);
                Misc.memcpy(keydata2, 0, key, 8, 8);
                // Strkcv is always 8 characters here, so akcv covers those 4 bytes.
                byte[] akcv = Misc.asc2hex(strkcv, strkcv.length(), 0);
                LoadKekResult result = Controler.LoadKek(CommEnum.KEKTYPE.DOUBLE, keydata1, keydata2, akcv);
                String msg = "";
                if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                    if (result.loadResult) {
                        // The key is encrypted only after the terminal accepts it, so the caller
                        // never receives a key the terminal does not hold.
                        PublicKey publicKey = getPublicKey(asc_pubkey);
                        byte[] message = encryptData(strkey.getBytes(), publicKey);
                        String rsastrkey = Misc.hex2asc(message);

                        // Example: a 1024-bit modulus gives a 128-byte RSA block, so the result is
                        // 256 hex characters of ciphertext plus 8 of check value, 264 in all.
                        return rsastrkey + strkcv;
                    } else {
                        msg = "获取传输密钥错误";
                    }

                } else {
                    msg = result.commResult.toDisplayName();

                }
                // Reached when the terminal replies with an error or rejects the key; either way
                // the method falls through to return "".
                postonReceiveErrorCode(6, msg);
            } catch (Exception e) {
                postonReceiveErrorCode(6, e.getMessage());
            }
            return "";
        }

        /**
         * The key argument is the modulus as hex text; the exponent is fixed at 0x010001, that is
         * 65537.
         */
        public PublicKey getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
            String exponent = "010001";

            BigInteger bigExpo = new BigInteger(exponent, 16);
            BigInteger bigMod = new BigInteger(key, 16);

            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(bigMod, bigExpo);
            KeyFactory keyFac;

            keyFac = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFac.generatePublic(publicKeySpec);
            return publicKey;
        }

        /**
         * Maps ReadPosInfo2 output onto DeviceInfoEntity, with device type fixed at 0, the serial
         * number as KSN and btype as the battery level; returns null with code 5 on a
         * communication error.
         */
        public DeviceInfoEntity getDeviceInfo() {
            ReadPosInfoResult result = Controler.ReadPosInfo2();
            String msg;
            if (result.commResult == CommEnum.COMMRET.NOERROR) {
                DeviceInfoEntity entity = new DeviceInfoEntity();
                entity.setDeviceType(0);
                entity.setKsn(result.sn);
                entity.setCurrentElePer(result.btype);
                entity.setFirmwareVer(result.posVer);
                return entity;
            } else {
                msg = "获取设备信息错误";
            }
            postonReceiveErrorCode(5, msg);
            return null;
        }

        /**
         * The data string is converted by Misc.asc2hex over its full length before the MAC is
         * computed with the EBC algorithm; the MAC comes back as hex text, or null with code 18.
         */
        public String calculateMac(String data) {
            byte[] tmp_mac_data = Misc.asc2hex(data, data.length(), 0);
            CalMacResult result = Controler.CalMac(CommEnum.MACALG.EBC, tmp_mac_data, tmp_mac_data.length);
            String msg, mac = null;
            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                mac = Misc.hex2asc(result.macvalue);
                return mac;
            } else {
                msg = result.commResult.toDisplayName();
            }
            postonReceiveErrorCode(18, msg);
            return mac;
        }

        /**
         * Expects at least 40 characters: characters 0 to 15 and 16 to 31 give the two key halves
         * and 32 to 39 the check value, loaded encrypted under the KEK into index 0.
         */
        public Boolean updateMasterKey(String mackey) {

            byte[] key1 = Misc.asc2hex(mackey, 0, 16, 0);
            byte[] key2 = Misc.asc2hex(mackey, 16, 16, 0);
            byte[] chkval = Misc.asc2hex(mackey, 32, 8, 0);
            LoadMainKeyResult result = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,
                    CommEnum.MAINKEYTYPE.DOUBLE, key1, key2, chkval);
            String msg;
            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                if (result.loadResult) {
                    return true;

                } else {
                    msg = "更新主密钥错误";
                }
            } else {
                msg = result.commResult.toDisplayName();

            }
            postonReceiveErrorCode(7, msg);
            return false;
        }

        /**
         * Builds a 40-byte block for LoadWorkKey from fixed character ranges of inmstr, so the
         * input needs at least 80 characters.
         */
        public Boolean updateWorkingKey(String inmstr) {
            // Layout is 20 bytes, two 8-byte fields and 4 bytes, at offsets 0, 20, 28 and 36.
            byte[] keydata = new byte[20 + 8 + 8 + 4];
            byte[] bdata = Misc.asc2hex(inmstr, 0, 40, 0);
            Misc.memcpy(keydata, bdata, 20);
            bdata = Misc.asc2hex(inmstr, 40, 16, 0);
            // Both 8-byte fields are filled from the same converted characters 40 to 55.
            Misc.memcpy(keydata, 20, bdata, 0, 8);
            Misc.memcpy(keydata, 28, bdata, 0, 8);
            // Characters 72 to 79 supply the last 4 bytes at offset 36.
            bdata = Misc.asc2hex(inmstr, 72, 8, 0);
            Misc.memcpy(keydata, 36, bdata, 0, 4);
            LoadWorkKeyResult result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLE, keydata, keydata.length);
            String msg;
            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                if (result.loadResult) {
                    return true;
                } else {
                    msg = "更新工作密钥错误";
                }
            } else {
                msg = result.commResult.toDisplayName();
            }
            postonReceiveErrorCode(8, msg);
            return false;
        }

        /**
         * RSA公钥加密
         *
         * @param str       加密字符串
         * @param publicKey 公钥
         * @return 密文，出错时为null
         */
        public byte[] encryptData(byte[] str, PublicKey publicKey) {
            try {
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] result = cipher.doFinal(str);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Posts to the main looper so the delegate always receives error callbacks on the UI
         * thread, whatever thread the LongTask method runs on.
         */
        public void postonReceiveErrorCode(final int errorCode, final String errorMsg) {
            mainhandler.post(new Runnable() {
                @Override
                public void run() {
                    mlistener.onReceiveErrorCode(errorCode, errorMsg);
                }
            });
        }

        /**
         * Opening the file is the only check; if it fails code 19 is reported, otherwise success
         * depends on UpdatePos finishing.
         */
        public Boolean updateFirmware(String path) {
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(path);
                fs.available();
            } catch (FileNotFoundException e1) {

                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (fs == null) {
                postonReceiveErrorCode(19, "文件打开失败:" + path);
            } else {
                // The stream is read in chunks through UpdatePosProc, which also reports progress;
                // it is not closed here.
                UpdatePosProc updateproc = new UpdatePosProc(fs);
                if (Controler.UpdatePos(updateproc).isComplete()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends the type byte and amount in one framed message and reports success only when the
         * terminal's first reply byte is 0; communication errors report code 20.
         */
        public boolean generateQRCode(Byte type, String amount) {
            MessageSend ms = new MessageSend(32780);
            ms.Add(type.byteValue());
            ms.AddLL(amount);
            MessageRecv mr = MessageComm.blue_comm_prc(ms);
            CommEnum.COMMRET result = mr.getCommRet();
            String msg = "";
            boolean retBool = false;
            if (result == CommEnum.COMMRET.NOERROR) {
                // A nonzero reply byte returns false without posting an error code.
                retBool = mr.readByte() == 0 ? true : false;
                return retBool;
            } else {
                msg = result.toDisplayName();
            }

            postonReceiveErrorCode(20, msg);
            return false;
        }


        /**
         * Connection runs synchronously in the caller's thread, and the delegate is called
         * directly, with code 2 when posConnected is false afterwards.
         */
        public void connectBluetoothDevice(String btaddr) {
            Controler.connectPos(btaddr);
            if (Controler.posConnected())
                mlistener.onDeviceConnected();
            else
                mlistener.onReceiveErrorCode(2, "连接设备错误");

        }


        public void disconnectDevice() {
            Controler.disconnectPos();
            mlistener.onDeviceDisConnected();
        }

        /**
         * Passes the server's verdict and the online data to the card; true only when the terminal
         * reports SUCC, otherwise code 16.
         */
        public Boolean icCardWriteback(EMVOnlineData data) {
            String strResultData = data.getOnlineData();
            byte[] requestRemark = Misc.asc2hex(strResultData, strResultData.length(), 0);
            boolean isSuccResultData = false;
            /*
             *	指示服务器是否同意联机，并作相应的结果回馈
             */
            EmvDealOnlineRspResult result = Controler.EmvDealOnlineRsp(data.getResponseCode().equals("00"), requestRemark, requestRemark.length);
            String msg = "";

            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                isSuccResultData = result.authResult.equals(CommEnum.EMVDEALONLINERSP.SUCC);
                if (isSuccResultData) {
                    return true;
                } else {
                    msg = "回写IC卡信息错误";
                }

            } else {
                msg = result.commResult.toDisplayName();
            }
            postonReceiveErrorCode(16, msg);
            return false;
        }

        /**
         * The AID text is converted over its full length and added with ICAidManage; a
         * communication error posts code 9.
         */
        public Boolean addAid(String aid) {
            byte[] tmpaid = Misc.asc2hex(aid, aid.length(), 0);
            CommResult result = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, tmpaid);
            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                return true;
            } else {
                postonReceiveErrorCode(9, result.commResult.toDisplayName());
            }
            return false;
        }

        /**
         * Same as addAid but for a public key entry via ICPublicKeyManage, posting code 10 on
         * failure.
         */
        public Boolean addRid(String rid) {
            byte[] tmprid = Misc.asc2hex(rid, rid.length(), 0);
            CommResult result = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD, tmprid);
            if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                return true;
            } else {
                postonReceiveErrorCode(10, result.commResult.toDisplayName());
            }
            return false;
        }

        /**
         * A successful read stores the card number in span for getCardNumber.
         */
        public CardInfoEntity readCard(CardReadEntity entity) {
            ReadCardParam param = new ReadCardParam();
            // The amount must be a plain integer string; anything else makes Long.parseLong throw
            // NumberFormatException.
            param.setAmount(Long.parseLong(entity.getAmount()));
            param.setAllowfallback(entity.isSupportFallback());
            // Trade type 1 selects a sale; every other value, including 0, selects a balance
            // inquiry.
            param.setTransType(entity.getTradeType() == 1 ? CommEnum.TRANSTYPE.FUNC_SALE : CommEnum.TRANSTYPE.FUNC_BALANCE);

            ReadCardResult readcrdret = Controler.ReadCard(param);
            if (readcrdret.isSucc()) {

                span = readcrdret.pan;
            } else {
                // A failed read with no communication error is judged by cardType; a communication
                // error always falls through to code 13.
                if (readcrdret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                    int cardType = readcrdret.cardType;
                    // 0: cancelled by the user; only type 6 is reported as an error
                    if (cardType == 0) {
                        mlistener.onCancelReadCard();
                        return null;
                    }
                    if (cardType != 6) {
                        return null;
                    }
                }
                String msg = "刷卡错误";
                postonReceiveErrorCode(13, msg);
            }


            return null;
        }

        /**
         * Adapts an InputStream to the interface Controler.UpdatePos pulls firmware bytes from,
         * and forwards its progress to the delegate.
         */
        public class UpdatePosProc implements IUpdatePosProc {
            InputStream is;

            public UpdatePosProc(InputStream is) {
                this.is = is;
            }

            @Override
            public void UpdateProcess(final int totallen, final int sndtotallen) {
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports progress as a fraction, e.g. 512 of 2048 bytes sent gives 0.25;
                        // a totallen of 0 gives NaN or Infinity from float division.
                        mlistener.onUpdateFirmwareProcess((float) sndtotallen / totallen);
                    }
                });
            }

            @Override
            public int read(byte[] buf, int off, int datalen) throws IOException {

                return is.read(buf, off, datalen);
            }

            @Override
            public int totalsize() throws IOException {
                // Size is taken from available(), which for a freshly opened file stream is the
                // remaining byte count.
                return is.available();
            }

        }
    }

    /**
     * Runs on the caller's thread rather than through the executor.
     */
    @Override
    public void cancelTrade() {
        Controler.CancelComm();
    }

    /**
     * Dispatched through the executor with no arguments.
     */
    @Override
    public void disconnectDevice() {
        apiExecutor.run();
    }

    @Override
    public void getCurrentBatteryStatus() {
    }

    @Override
    public void getInputInfoFromKB(InputInfoEntity entity) {

    }

    /**
     * The modulus is the server's RSA public key modulus in hex, passed on to
     * LongTask.getTransportSessionKey.
     */
    @Override
    public void getTransportSessionKey(String modulus) {
        apiExecutor.run(modulus, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                // An empty string is LongTask's failure value; the error itself was already
                // posted, so nothing more is sent here.
                if (t.toString().length() > 0) {
                    mlistener.onGetTransportSessionKey(t.toString());
                }
            }
        });
    }

    @Override
    public void getTransactionInfo() {
    }

    @Override
    public void setTransactionInfo(String tranData) {

    }

    @Override
    public boolean isConnected() {
        return Controler.posConnected();
    }

    @Override
    public void displayTextOnScreen(int timeout, String text) {

    }

    @Override
    public void addAid(String aid) {
        apiExecutor.run(aid, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onAddAidSuccess();
                }

            }
        });
    }

    @Override
    public void addRid(String rid) {
        apiExecutor.run(rid, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onAddRidSuccess();
                }
            }
        });
    }

    /**
     * Unlike the other callbacks, this one forwards both true and false to the delegate.
     */
    @Override
    public void icCardWriteback(EMVOnlineData data) {
        apiExecutor.run(data, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                Boolean ret = (Boolean) t;
                mlistener.onGetICCardWriteback(ret.booleanValue());

            }
        });
    }

    @Override
    public void generateQRCode(int payMode, String amount) {
        apiExecutor.run(payMode, amount, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onGenerateQRCodeSuccess();
                }
            }
        });
    }

    @Override
    public void updateFirmware(String path) {
        apiExecutor.run(path, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onUpdateFirmwareSuccess();
                }
            }
        });
    }

    /**
     * A null MAC means the failure was already reported with code 18.
     */
    @Override
    public void calculateMac(String data) {
        apiExecutor.run(data, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                String ret = (String) t;
                if (ret != null) {
                    mlistener.onGetCalcMacResult(ret);
                }
            }
        });
    }

    /**
     * The null test is on t itself; the cast of null to DeviceInfoEntity does not throw, so null
     * is skipped without error.
     */
    @Override
    public void getDeviceInfo() {
        apiExecutor.run(new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                DeviceInfoEntity ret = (DeviceInfoEntity) t;
                if (t != null) {
                    mlistener.onGetDeviceInfo(ret);
                }
            }
        });
    }

    @Override
    public void updateMasterKey(String key) {
        apiExecutor.run(key, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onUpdateMasterKeySuccess();
                }
            }
        });
    }

    @Override
    public void updateWorkingKey(String key) {
        apiExecutor.run(key, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                if ((Boolean) t) {
                    mlistener.onUpdateWorkingKeySuccess();
                }
            }
        });
    }


    /**
     * The delegate hears only about non-null results; the card number is delivered separately
     * through getCardNumber.
     */
    @Override
    public void readCard(CardReadEntity entity) {
        apiExecutor.run(entity, new IApiReturn() {
            @Override
            public void OnReturn(Object t) {
                CardInfoEntity result = (CardInfoEntity) t;
                if (result != null) {
                    mlistener.onGetReadCardInfo(result);
                }
            }
        });
    }


    /**
     * The times argument is ignored; this returns whatever span holds, "" before any successful
     * read.
     */
    @Override
    public void getCardNumber(int times) {
        mlistener.onGetCardNumber(span);
    }


    /**
     * Created and registered in the constructor; kept so unregisterReceiver can remove the same
     * instance.
     */
    BluetoothReceiver bluetoothReceiver;

    /**
     * Listens for device-found and ACL-disconnect broadcasts; a failure to register is printed and
     * swallowed, leaving the manager without scan results.
     */
    private void registerReceiver() {
        try {
            bluetoothReceiver = new BluetoothReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mcontext.getApplicationContext().registerReceiver(bluetoothReceiver, mIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as unregistering a receiver that is not registered, is printed and
     * ignored.
     */
    void unregisterReceiver() {
        try {
            mcontext.getApplicationContext().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each discovered device to the delegate on the main looper; all exceptions in
     * onReceive are swallowed.
     */
    class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Devices are forwarded as each broadcast arrives, so one device can be reported
                // more than once within a scan.
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (dev != null) {
                        showmsg("找到蓝牙设备 " + dev.getName() + " " + dev.getAddress());
                        final BluetoothDevice btDevice = dev;
                        mainhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mlistener.onScannerResult(btDevice);
                            }
                        });
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // disconnection events are not handled here
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();

    }

    /**
     * Timeout is in seconds; e.g. 10 schedules stopScan after 10000 ms.
     */
    @Override
    public void scanBlueDevice(int timeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable() returns before the adapter is fully on, so discovery may start while it is
        // still switching on.
        if (!adapter.isEnabled()) adapter.enable();
        Controler.disconnectPos();
        showmsg("正在搜索设备.");
        // Cancelling first restarts any discovery already running instead of leaving the old one
        // in place.
        adapter.cancelDiscovery();
        adapter.startDiscovery();

        // Each call schedules its own stop, and earlier pending stops are not removed, so one can
        // end a later scan early.
        mainhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, timeout * 1000);

    }

    /**
     * Discovery is stopped before connecting; the connection itself runs through the executor and
     * reports via the delegate.
     */
    @Override
    public void connectBluetoothDevice(String devaddr) {
        stopScan();
        apiExecutor.run(devaddr);
    }
}
