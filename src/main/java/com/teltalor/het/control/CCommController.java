/*
 * Runs a packet protocol with a device on the wired headset jack, using sound for transport. Send
 * calls post a command message to SendHandler on its own thread. SendHandler splits the command
 * into frames, plays each frame through PlayThread and waits on mHandoutNotifyQueue for a reply,
 * retrying when no matching reply arrives. RecvThread takes decoded frames from DecodeThread and
 * reassembles them. It sends ACK or NAK for data frames, pushes each completed packet into that
 * queue and forwards messages and data to ListenHandler, which calls the listener on its own
 * thread. Open must succeed before anything is sent; Close stops all threads and restores the
 * media volume saved at Open.
 */
package com.teltalor.het.control;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.teltalor.het.link.CRoutineHandler;
import com.teltalor.het.link.CommPackage;
import com.teltalor.het.link.DecodeThread;
import com.teltalor.het.link.IToolPack;
import com.teltalor.het.link.IToolPackContext;
import com.teltalor.het.link.IToolUnPack;
import com.teltalor.het.link.PackageTool;
import com.teltalor.het.link.PlayThread;
import com.teltalor.het.link.SyncQueue;
import com.teltalor.het.setting.AudioCommParam;
import com.teltalor.het.setting.CSetting;
import com.teltalor.het.setting.CSettingFactory;
import com.teltalor.het.util.StringUtil;

/**
 * 通信交互实现类<br>
 * 收和发数据逻辑时锁定的,信息的处理是通过 mListenHandler 在 mListenThread 线程中进行<br>
 */
public class CCommController {

    /**
     * 控制器当前状态
     */
    public enum CTRL_STATE {
        /**
         * GetCurrentState returns STATE_SENDING while the send handler still has queued messages
         * of a non-ACK/NAK type, and STATE_CLOSE whenever the controller is not opened.
         */
        STATE_SENDING, // 发送数据中
        STATE_IDLE, // 空闲状态
        STATE_CLOSE // 关闭状态
    };

    /**
     * 正确
     */
    public static final int ERROR_SUCCESS = 0;

    /**
     * 数据发送失败
     */
    public static final int ERROR_CTRL_SEND_DATA_FAIL = -1;

    /**
     * 等待指令回复(ACK/NAK/DATA)超时
     */
    public static final int ERROR_CTRL_SEND_DATA_TIMEOUT = -2;

    /**
     * AudioTrack 发送数据失败
     */
    public static final int ERROR_CTRL_AUDIOTRACK_WRITE = -3;

    /**
     * AudioRecord 发接收数据失败
     */
    public static final int ERROR_CTRL_AUDIORECORD_READ = -4;

    /**
     * AudioRecord 初始化失败
     */
    public static final int ERROR_CTRL_AUDIORECORD_INIT = -5;

    /**
     * AudioTrack 初始化失败
     */
    public static final int ERROR_CTRL_AUDIOTRACK_INIT = -6;

    /**
     * 无法打开与硬件的通信
     */
    public static final int ERROR_CTRL_UNOPEN = -7;

    /**
     * 要发送数据参数有误
     */
    public static final int ERROR_CTRL_ILLEGALARGUMENTS = -8;

    /**
     * 获取流不能一直保持占有
     */
    public static final int ERROR_CTRL_LOSSAUDIOFOCUS = -9;

    /**
     * 硬件设备未插入检测到
     */
    public static final int ERROR_CTRL_NODEVICEDETECTED = -10;

    /**
     * 解包出错
     */
    public static final int ERROR_CTRL_UNPACK = -11;

    /**
     * unknow error
     */
    public static final int ERROR_CTRL_UNKNOWE = -3000;

    /**
     * 等待线程退出的最长时间(毫秒)
     */
    static protected final int SLEEP_TIME_JOIN_THREADEXIT = 10000;

    /**
     * 回调事件分发 handler
     */
    protected class ListenHandler extends Handler {

        /**
         * Message "what" codes. ONSEND carries the packet type in arg1, ONERROR carries the error
         * code in arg1 and the text in obj, and the byte-array callbacks carry their payload in
         * obj.
         */
        public static final int LISTEN_CALLBACK_ONSEND = 0;

        public static final int LISTEN_CALLBACK_ONPARAMETER = 1;

        public static final int LISTEN_CALLBACK_ONDATA = 2;

        public static final int LISTEN_CALLBACK_ONCANCEL = 3;

        public static final int LISTEN_CALLBACK_ONSHUTDOWN = 4;

        public static final int LISTEN_CALLBACK_ONMESSAGE = 5;

        public static final int LISTEN_CALLBACK_ONERROR = 6;

        public static final int LISTEN_CALLBACK_DEVICEPLUGGED = 7;

        public static final int LISTEN_CALLBACK_DEVICEUNPLUGGED = 8;

        /**
         * Bound to the looper of mListenThread, so every listener callback runs on that thread,
         * never on the caller's or the audio threads.
         */
        public ListenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ICommControllerListener listener = null;
            // The listener is read under the same lock that release uses to clear it, so a
            // callback cannot pick up a half-cleared reference; messages still queued after Close
            // are dropped here.
            synchronized (mListenerProtectLock) {
                listener = mListener;

                if (!mHaveOpened) {
                    return;
                }
            }


            // With no listener registered the message is consumed silently.
            if (null == listener)
                return;

            byte[] dataBytes;
            switch(msg.what) {
                case LISTEN_CALLBACK_ONPARAMETER:
                    // A null payload becomes an empty array, so onParameter and the other byte
                    // callbacks never receive null; this matters for C, P and S replies, whose
                    // retData can be null.
                    dataBytes = msg.obj == null ? new byte[0] : (byte[]) msg.obj;
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onParameter - " + dataBytes.length + " " + dataBytes);
                    listener.onParameter(dataBytes);
                    break;

                case LISTEN_CALLBACK_ONDATA:
                    dataBytes = msg.obj == null ? new byte[0] : (byte[]) msg.obj;
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onData - " + dataBytes.length + " " + dataBytes);
                    listener.onData(dataBytes);
                    break;

                case LISTEN_CALLBACK_ONCANCEL:
                    dataBytes = msg.obj == null ? new byte[0] : (byte[]) msg.obj;
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onCancel - " + dataBytes.length + " " + dataBytes);
                    listener.onCancel(dataBytes);
                    break;

                case LISTEN_CALLBACK_ONSHUTDOWN:
                    dataBytes = msg.obj == null ? new byte[0] : (byte[]) msg.obj;
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onShutDown - " + dataBytes.length + " " + dataBytes);
                    listener.onShutdown(dataBytes);
                    break;

                case LISTEN_CALLBACK_ONMESSAGE:
                    dataBytes = msg.obj == null ? new byte[0] : (byte[]) msg.obj;
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onMessage - " + dataBytes.length + " " + dataBytes);
                    listener.onMessage(dataBytes);
                    break;

                case LISTEN_CALLBACK_ONERROR:
                    // A missing error text falls back to the generic unknown-error string.
                    String str = (String) (msg.obj == null ? new String(STR_ERROR_UNKNOW) : msg.obj);
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onError - " + str);
                    listener.onError(msg.arg1, str);
                    break;

                case LISTEN_CALLBACK_ONSEND:
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - onSend - ");
                    // arg1 holds the command byte that SendHandler finished sending, narrowed back
                    // to a byte.
                    listener.onSend((byte) msg.arg1);
                    break;

                case LISTEN_CALLBACK_DEVICEPLUGGED:
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - devicePlugged");
                    listener.onDevicePlugged();
                    break;

                case LISTEN_CALLBACK_DEVICEUNPLUGGED:
                    Logger.shareInstance().writeLog(LOG_FILENAME, "ListenCallback - deviceUnplugged");
                    listener.onDeviceUnplugged();
                    break;
            }
        }

    }

    /**
     * 接收数据线程类
     */
    protected class RecvThread extends Thread {

        /**
         * Passed as the wait argument on every poll of the decode queue.
         */
        static final protected long PACK_WAIT_ALWAYSE = 0;

        /**
         * Set from another thread by Exit. The loop only tests it after a poll returns, which is
         * why Exit also interrupts the thread.
         */
        protected boolean mExit = false;

        /**
         * Two separate tools: this one packs the outgoing ACK/NAK frames and mUnPackageTool
         * reassembles incoming frames, so packing a reply never disturbs a partly reassembled
         * packet.
         */
        protected PackageTool mPackageTool = new PackageTool();

        protected PackageTool mUnPackageTool = new PackageTool();

        protected IToolUnPack mToolUnPack = null;

        protected IToolPackContext mToolUnPackContext = null;

        protected IToolPack mToolPack = null;

        protected IToolPackContext mToolPackContext = null;

        /**
         * The four interface fields are views of the two tools; the pack fields and the unpack
         * fields point to different objects.
         */
        protected RecvThread() {
            mToolUnPack = mUnPackageTool;
            mToolUnPackContext = mUnPackageTool;
            mToolPack = mPackageTool;
            mToolPackContext = mPackageTool;
        }

        /**
         * 发送不需要验证的数据包
         *
         * @param frameType {@link CommPackage#COMMPACKTYPE}
         * @param frameNum 组号
         * @param data 数据
         */
        private void SendDataWithoutACK(byte frameType, short frameNum, byte[] data) {
            // The context is reset and renumbered on each call, so each ACK/NAK is an independent
            // packet. Its frames go straight to PlayThread with no wait for a reply, unlike
            // SendHandler.
            Logger.shareInstance().writeLog(LOG_FILENAME,
                    "RecvThread SendDataWithoutACK [" + frameType + "][" + frameNum + "]");
            mToolPackContext.ResetContext();
            mToolPackContext.SetPackSize(mSetting.getFrameMaxLength());
            mToolPackContext.SetPackNum(frameNum);

            int num = mToolPack.PackData(frameType, data);
            for (int i = 0; i < num; i++) {
                mPlayThread.Play(mToolPack.GetPackByIndex(i).getPackData());
            }
        }

        public void Exit() {
            // The flag is set before the interrupt so that, once a blocked poll returns, the loop
            // condition sees it and ends.
            mExit = true;
            interrupt();
        }

        @Override
        public void run() {
            super.run();

            // The decoder is reset before the first poll.
            mDecodeThread.Reset();

            byte[] data = null;
            int ret = 0;

            do {
                // A null result means no frame was delivered; the loop just re-tests mExit.
                if (null != (data = mDecodeThread.GetDataFromDecodeQueue(PACK_WAIT_ALWAYSE))) {
                    // 获取到需要解析的数据

                    CommPackage pack = new CommPackage(data);

                    byte recvType = 0;
                    int recvNum = 0;
                    byte[] recvData = null;
                    int length = 0;
                    // Per the case labels, AddPack returns 0 when a whole packet is complete, -10
                    // or -11 when the packet is still incomplete or the frame repeats, and
                    // anything else on failure.
                    ret = mToolUnPack.AddPack(pack);

                    // 获取到包的结构内容
                    recvType = pack.getFrameType();
                    // Type, number and data come from the frame just received, not from the
                    // reassembled packet; the ACK number and the queue notice are based on this
                    // last frame.
                    recvNum = pack.getFrameNumber();
                    recvData = pack.getFrameData();
                    length = pack.getFrameLength();

                    switch (ret) {
                        case 0: // 解析出完整包裹

                            Handler handler = null;
                            int whatType;

                            // The fragments collected so far are reassembled into one payload.
                            data = mToolUnPack.UnPackData();
                            Logger.shareInstance().writeLog(LOG_FILENAME, "RecvThread - FRAME_SUCCESS - " + recvType);

                            // Every complete packet goes into the notify queue before the type
                            // check. A SendHandler waiting for an ACK or for a C/P/S reply finds
                            // it there even though those types never reach the listener.
                            mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_SUCC, recvType, recvNum, data));

                            // Only M and D packets are forwarded to the listener. For any other
                            // type, continue in this do-while jumps to the mExit test, skipping
                            // the handler post below.
                            switch (recvType) {
                                case 'M': // 收到message命令
                                    handler = mListenHandler;
                                    whatType = ListenHandler.LISTEN_CALLBACK_ONMESSAGE;
                                    break;

                                case 'D': // 收到data命令
                                    // The ACK carries the received frame number plus one; e.g.
                                    // data frame 5 is answered with ACK 6, which matches the
                                    // frameNumber + 1 check SendHandler applies to its own data
                                    // frames.
                                    SendDataWithoutACK((byte) 'A', (short) ++recvNum, null); // 向下位机发ACK
                                    handler = mListenHandler;
                                    whatType = ListenHandler.LISTEN_CALLBACK_ONDATA;
                                    break;

                                default:
                                    Logger.shareInstance().writeLog(LOG_FILENAME, "RecvThread - FRAME_SUCCESS - ??? " + recvType);
                                    continue;
                            }

                            // 通知handler去处理
                            handler.obtainMessage(whatType, data).sendToTarget();
                            break;

                        // An incomplete or repeated data frame is still ACKed, so the peer moves
                        // on instead of resending a frame that has already been stored.
                        case -11:
                        case -10: // 包未收完或重复的包,数据包回ACK
                            Logger.shareInstance().writeLog(LOG_FILENAME,
                                    "RecvThread - FRAME_NOT_OVER or REPEAT " + ret);

                            if (pack.getFrameType() == 'D') {
                                // ACK与NAK不需要验证
                                SendDataWithoutACK((byte) 'A', (short) ++recvNum, null);
                            }
                            break;


                        default: // 出错
                            // The ++recvNum inside this log string increments recvNum, so the NAK
                            // below also carries the received number plus one, the same numbering
                            // as an ACK.
                            Logger.shareInstance().writeLog(LOG_FILENAME, "RecvThread - FRAME_FAIL " + ret + " and SEND NAK " + ++recvNum);
                            if (pack.getFrameType() == 'D') {
                                // ACK与NAK不需要验证
                                SendDataWithoutACK((byte) 'N', (short) recvNum, null);
                            }

                            // An unpack error is reported to the listener for every failed frame,
                            // whatever its type, even when no NAK is sent.
                            mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR,
                                    ERROR_CTRL_UNPACK, 0, STR_ERROR_UNPACK).sendToTarget();
                            break;
                    }
                }
            } while (!mExit);

            // On exit a REQ_EXIT notice is queued, so a SendHandler blocked waiting for a reply
            // wakes up and returns instead of waiting out its timeout.
            mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_EXIT,
                    HandoutNotify.PARAM_INVALID,
                    HandoutNotify.PARAM_INVALID, null));

        }

    }

    /**
     * 发送用handler
     * <p>
     * 接收 发送数据
     * </p>
     * <p>
     * 对数据对包，发送，重试
     * </p>
     * <p>
     * 发送前阻塞查询是否已处理
     * </p>
     */
    protected class SendHandler extends Handler {

        /**
         * ACK 等待超时
         */
        private static final int ACK_WAIT_TIME = 2000;

        /**
         * {@link SendHandler#mPackNum}的步长
         */
        private static final short PACK_NUM_ADD = 8;

        /**
         * 发送重试次数
         */
        private static final int SEND_RETRY_TIMES = 3;

        /**
         * 结束发送标识
         */
        private boolean mExit = false;

        /**
         * 数据包序号
         */
        private short mPackNum = 0;

        /**
         * 编解码器
         */
        private IToolPack mToolPack = null;

        /**
         * 编解码器对应的上下文
         */
        private IToolPackContext mToolContext = null;

        /**
         * Number of resends allowed after the first attempt. With 3, a frame is played up to 4
         * times: resendTimes reaches 4, which exceeds 3 and ends the command. With 0, the first
         * failed reply ends it.
         */
        private int mSendRetryTimes = SEND_RETRY_TIMES;

        /**
         * Packing tool owned by this handler, used only on the send thread.
         */
        private PackageTool mPackTool = new PackageTool();

        public SendHandler(Looper looper) {
            super(looper);
            mToolPack = mPackTool;
            mToolContext = (IToolPackContext) mToolPack;
        }

        /**
         * The order matters: the flag makes later messages and a returning wait bail out, the
         * interrupt and the REQ_EXIT notice wake a wait in progress, and release has already quit
         * the looper before calling this.
         */
        public void Exit() {
            mExit = true;
            getLooper().getThread().interrupt();
            mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_EXIT,
                    HandoutNotify.PARAM_INVALID,
                    HandoutNotify.PARAM_INVALID, null));

            Logger.shareInstance().writeLog(LOG_FILENAME, "curThreadID = " + getLooper().getThread().getId() + " name:" + getLooper().getThread().getName());
        }

        /**
         * Changes only the limit; a send already in its retry loop reads the new value at its next
         * failed attempt.
         */
        public void enableRetry(boolean enable) {
            if (enable) {
                mSendRetryTimes = SEND_RETRY_TIMES;
            }
            else {
                mSendRetryTimes = 0;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // After Exit, any message the looper still dispatches is discarded without callbacks.
            if (mExit) {
                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - mExit is true,return and loss all msgs");
                return;
            }

            // obj is the caller's array cloned in Send, or null for commands without payload.
            byte data[] = (byte[]) msg.obj;
            byte pkType = 0;
            byte listenHandlerIndex = 0;
            byte[] retData = null;
            boolean send_success = true;

            // msg.what is the command byte from Send; A and N are rejected there, so only C, D, P
            // and S are expected. The callback index chosen here is recomputed after sending.
            switch(msg.what) {
                case 'C': // 取消
                    pkType = 'C';
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONCANCEL;
                    break;

                case 'D': // 数据
                    pkType = 'D';
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONDATA;
                    break;

                case 'P': // 参数
                    pkType = 'P';
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONPARAMETER;
                    break;

                case 'S': // 关闭
                    pkType = 'S';
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONSHUTDOWN;
                    break;

                default:
                    return;
            }

            // Each command is packed fresh, starting from the running pack number mPackNum.
            mToolContext.ResetContext();
            mToolContext.SetPackSize(mSetting.getFrameMaxLength());
            mToolContext.SetPackNum(mPackNum);

            int dataArray = mToolPack.PackData(pkType, data);
            // The next command starts at the number the packer reached plus 8, so consecutive
            // commands use separate frame-number ranges; the short wraps around on overflow.
            mPackNum = (short) (mToolContext.GetPackNum() + PACK_NUM_ADD);

            // Packing happens first, so the pack number advances even when no device is present
            // and nothing is played.
            if (!checkDeviceExist()) {
                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - Ready send but isDevicePresent = false,return");
                return;
            }

            Logger.shareInstance().writeLog(LOG_FILENAME, "ready clear NotifyQueue.");
            // Notices left over from earlier traffic, including the REQ_EXIT that flushForSend
            // posts, are discarded so they are not mistaken for the reply to this command.
            mHandoutNotifyQueue.clear();
            Logger.shareInstance().writeLog(LOG_FILENAME, "clear NotifyQueue complete.");

            for (int i = 0; i < dataArray; i++) {
                // Each frame is encoded once and reused on every retry. The wait is the play time
                // plus ACK_WAIT_TIME; e.g. a PlayTime of 350 gives a wait of 2350.
                short[] temp = mPlayThread.EncodeData(mToolPack.GetPackByIndex(i).getPackData());
                int playTime = mPlayThread.PlayTime(temp) + ACK_WAIT_TIME;

                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - sub frame data [" + i + "]:" + StringUtil.byte2HexStr(mToolPack.GetPackByIndex(i).getPackData(), true));

                int resendTimes = 0;
                do {
                    HandoutNotify sendNotify = null;
                    send_success = true;

                    // Volume is pushed to maximum before every attempt, because the signal only
                    // reaches the device at full level and the volume may have been changed since
                    // the last frame.
                    initSysMediaVolumn();

                    // Unplugging the device aborts the command with no onSend and no error
                    // callback.
                    if (!checkDeviceExist()) {
                        Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - Sending but isDevicePresent = false,return");
                        return;
                    }

                    Logger.shareInstance().writeLog(LOG_FILENAME, "ready play [" + i + "]" + mToolPack.GetPackByIndex(i));
                    mPlayThread.Play(temp, pkType, mToolPack.GetPackByIndex(i).getFrameNumber());
                    Logger.shareInstance().writeLog(LOG_FILENAME, "play ok to queue");

                    if (pkType != 'A' && pkType != 'N') {
                        // Blocks up to playTime for the next notice from RecvThread or an exit
                        // signal; a null result is treated as a timeout.
                        sendNotify = mHandoutNotifyQueue.decrease(playTime);
                        if (mExit) {
                            Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - mExit is true,return");
                            return;
                        }

                        if (null != sendNotify) {
                            // 有返回码
                            if (HandoutNotify.REQ_EXIT == sendNotify.GetRequest()) {
                                // 关闭
                                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.REQ_EXIT");
                                // An exit or flush notice abandons the command without any
                                // callback.
                                return;
                            }

                            if (HandoutNotify.REQ_SUCC == sendNotify.GetRequest()) {
                                // A data frame succeeds only on an ACK numbered frame + 1. A C/P/S
                                // frame succeeds on a reply of the same type, whose payload is
                                // kept as retData. On the last data frame, a D or M packet from
                                // the device also counts as success. Any other reply triggers a
                                // resend.
                                if (pkType == 'D'
                                        && sendNotify.GetPackType() == 'A'
                                        && sendNotify.GetPackNum() == (short) (mToolPack.GetPackByIndex(i).getFrameNumber() + 1)
                                        ) {
                                    // 发送数据数据 且 收取为ACK且对应包序号
                                    Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.REQ_SUCC recv ACK");
                                } else if (pkType != 'D'
                                        && pkType == sendNotify.GetPackType()) {
                                    // 发送非数据数据 且 收取为是对应的返回包
                                    retData = sendNotify.GetPackData();

                                    Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.REQ_SUCC recv " + pkType);
                                } else if (pkType == 'D'
                                        && (sendNotify.GetPackType() == 'D' || sendNotify.GetPackType() == 'M')
                                        && (dataArray - i) <= 1) {
                                    // 发送数据包 且 驱动回复数据包 且 最后剩余下一组 包的话
                                    Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.REQ_SUCC recv D/M " + sendNotify.GetPackType());
                                } else {
                                    // 回复不对应，重发
                                    send_success = false;
                                }
                            } else if (HandoutNotify.REQ_WRITE_FAIL == sendNotify.GetRequest()) {
                                // 写入失败
                                mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR,
                                        ERROR_CTRL_AUDIOTRACK_WRITE,
                                        0,
                                        STR_ERROR_AUDIOTRACK_WRITE).sendToTarget();
                                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.REQ_WRITE_FAIL");
                                return;
                            } else {
                                // 非预设值，按出错
                                send_success = false;
                                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - HanoutNotify.FAIL");
                            }
                        } else {
                            // NULL and Exit
                            if (mExit) {
                                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - mHandoutNotifyQueue.decrease null but mExit = true");
                                return;
                            } else {
                                send_success = false;
                                Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - mHandoutNotifyQueue.decrease null but mExit = false");
                            }
                        }

                        // When the retries run out, the error code depends on the last attempt: no
                        // reply at all gives the timeout code, and a wrong reply gives the
                        // send-fail code.
                        if (!send_success) {
                            ++resendTimes;
                            if (resendTimes > mSendRetryTimes) {
                                if (null == sendNotify) {
                                    Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - resend max times - timeout");
                                    mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR, ERROR_CTRL_SEND_DATA_TIMEOUT, 0, STR_ERROR_SEND_WAIT_ACK_TIIMEOUT).sendToTarget();
                                } else {
                                    Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - resend max times - ACK ERROR");
                                    mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR, ERROR_CTRL_SEND_DATA_FAIL, 0, STR_ERROR_SEND_DEAL_ACK_ERROR).sendToTarget();
                                }

                                return;
                            }

                            Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - resend - " + resendTimes);
                        }


                    }

                } while (!send_success);

            }

            // 告知listenHandler数据已发送
            mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONSEND, pkType, 0).sendToTarget();
            // A data command ends here because the device's data answer arrives separately through
            // RecvThread as ONDATA. C, P and S go on to deliver the reply payload captured in
            // retData.
            switch (pkType) {
                case 'C':
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONCANCEL;
                    break;
                case 'D':
                    return;
                case 'A':
                    return;
                case 'N':
                    return;

                case 'P':
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONPARAMETER;
                    break;
                case 'S':
                    listenHandlerIndex = ListenHandler.LISTEN_CALLBACK_ONSHUTDOWN;
                    break;
            }

            // retData may be null, which ListenHandler turns into an empty array.
            mListenHandler.obtainMessage(listenHandlerIndex, retData).sendToTarget();
            Logger.shareInstance().writeLog(LOG_FILENAME, "SendHandler - send to ListenHandler - " + listenHandlerIndex);
        }
    }

    /**
     * 交互回调接口
     */
    public interface ICommControllerListener {

        /**
         * 数据发送完成
         *
         * @param packType 发送的包类型
         */
        public void onSend(byte packType);

        /**
         * 接收到参数包 (返回的结果数据)
         *
         * @param data 数据内容
         */
        public void onParameter(byte[] data);

        /**
         * 接收到结果数据
         *
         * @param data 数据内容
         */
        public void onData(byte[] data);

        /**
         * 接收到取消命令的回复
         *
         * @param data 数据内容
         */
        public void onCancel(byte[] data);

        /**
         * 接收到关闭命令的回复
         *
         * @param data 数据内容
         */
        public void onShutdown(byte[] data);

        /**
         * 接收到消息包
         *
         * @param data 数据内容
         */
        public void onMessage(byte[] data);

        /**
         * 发生错误
         *
         * @param errorCode 错误码
         * @param message 错误信息
         */
        public void onError(int errorCode, String message);

        /**
         * 判断到设备已插入
         */
        public void onDevicePlugged();

        /**
         * 判断到设备已拔掉
         */
        public void onDeviceUnplugged();
    }

    /**
     * 日志文本文件名称
     */
    static final protected String LOG_FILENAME = "I-CCommController.txt";

    // 错误信息描述
    protected static final String STR_ERROR_UNKNOW = "Unknow error.";

    protected static final String STR_ERROR_UNPACK = "Unpack data failure.";

    protected static final String STR_ERROR_AUDIORECORD_READ = "AudioRecord record data fail.";

    protected static final String STR_ERROR_AUDIORECORD_INIT = "Initial or start AudioRecord occur error.";

    protected static final String STR_ERROR_AUDIOTRACK_INIT = "Initial or start AudioTrack occur error.";

    protected static final String STR_ERROR_AUDIOTRACK_WRITE = "AudioTrack write data fail.";

    protected static final String STR_ERROR_SEND_WAIT_ACK_TIIMEOUT = "Wait ack of sended sub data timeout.";

    protected static final String STR_ERROR_SEND_DEAL_ACK_ERROR = "Deal with ACK of sended sub data wrong.";

    protected static final String STR_ERROR_NODEVICEDETECTED = "No device detected.";

    protected static final String STR_ERROR_LOSSAUDIOFOCUS = "Can't keep holding the AudioFocus.";

    /**
     * Guarded by mListenerProtectLock, because ListenHandler reads it on the listen thread while
     * release clears it on the caller's thread.
     */
    protected ICommControllerListener mListener = null;

    protected Context mContext = null;

    protected AudioManager mAudioManager = null;

    /**
     * 回调用handler (运行于 mListenThread)
     */
    protected Handler mListenHandler = null;

    /**
     * Hosts mListenHandler; its looper is quit in release without a join.
     */
    protected HandlerThread mListenThread = null;

    protected PlayThread mPlayThread = null;

    protected DecodeThread mDecodeThread = null;

    /**
     * 通信设置
     */
    protected CSetting mSetting = null;

    /**
     * 例程回调处理句柄(UI主线程)
     */
    protected Handler mRoutiHandler = null;

    /**
     * Set only by Open and Close, both synchronized. ListenHandler, Send and flushForSend check it
     * before doing any work.
     */
    protected boolean mHaveOpened = false;

    // 发送所需成员变量
    protected HandlerThread mSendThread = null;

    /**
     * 循环发送并检验数据发送收取情况线程
     */
    protected SendHandler mSendHandler = null;

    /**
     * Started in init and stopped in release through its Exit method.
     */
    protected RecvThread mRecvThread = null;

    /**
     * Shared between threads: RecvThread and the exit paths add notices, and SendHandler takes
     * them while waiting for replies. Created once and kept across Open/Close cycles.
     */
    protected SyncQueue<HandoutNotify> mHandoutNotifyQueue = new SyncQueue<HandoutNotify>();

    /**
     * 接收用队列结构体
     *
     */
    protected class HandoutNotify {

        /**
         * REQ_SUCC marks a complete received packet and REQ_EXIT wakes a waiting sender.
         * SendHandler treats REQ_WRITE_FAIL as fatal and any other kind as a failed attempt.
         */
        public static final int REQ_SUCC = 0;

        public static final int REQ_WRITE_FAIL = 1;

        public static final int REQ_READ_FAIL = 2;

        public static final int REQ_EXIT = 3;

        /**
         * Used as the type and number of exit notices, which carry no packet.
         */
        public static final int PARAM_INVALID = -1;

        private int mPackNum = 0;

        private int mPackType = 0;

        /**
         * A notice defaults to an exit request until the constructor overwrites it.
         */
        private int mRequest = REQ_EXIT;

        private byte[] mData = null;

        public HandoutNotify(int request, int packType, int packNum, byte[] data) {
            super();
            mRequest = request;
            mPackType = packType;
            mPackNum = packNum;
            mData = data;
        }

        public byte[] GetPackData() {
            return mData;
        }

        public int GetPackNum() {
            return mPackNum;
        }

        public int GetPackType() {
            return mPackType;
        }

        public int GetRequest() {
            return mRequest;
        }

    }

    /**
     * 系统多媒体音量临时记存
     */
    protected int mPreSysMediaVolume = 0;

    /**
     * Protects only the listener reference and the opened check made with it in ListenHandler.
     */
    protected Object mListenerProtectLock = new Object();

    /**
     * Does nothing; Open must be called before any send.
     */
    public CCommController() {

    }

    /**
     * 设置系统媒体音量
     *
     * @param value 目标音量
     */
    private void setMediaStreamVolumn(int value) {
        // No AudioManager means no Open has run yet, so the call is a no-op.
        if (null == mAudioManager) {
            return;
        }
        if (value == mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            return;
        }

        // The direct set is tried first; the loop below steps toward the target only if the device
        // did not apply it.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);

        // 直接设定未生效时逐级调整
        int curMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (curMediaVolume != value) {
            // E.g. target 15 with the stream still at 5 after the set: diff is 10, so ADJUST_RAISE
            // is applied 10 times. A still-wrong result is only logged.
            int diff = Math.abs(curMediaVolume - value);
            int orientation = curMediaVolume < value ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            for (int i = 0; i < diff; i++) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, orientation, 0);
            }
        }

        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != value) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "setMediaStreamVolumn fail." + value);
        }
    }

    /**
     * 控制器创建初始化<br>
     * {@link CCommController}需实现为即取即用机制
     */
    public synchronized int Open(AudioCommParam acp, Context cx, ICommControllerListener listener) {
        // A null listener or context throws instead of returning an error code.
        if (listener == null || cx == null) {
            throw new IllegalArgumentException("CCommController : Open arguments are invalid ; listener=" + listener
                    + " cx=" + cx + "");
        }

        // 重复Open，强制先关闭
        if (mHaveOpened) {
            // Reopening first tears down the running threads, so two sets of audio threads never
            // run at once.
            Close();
        }

        int ret = init(acp, cx, listener);
        if (ret == ERROR_SUCCESS) {
            mHaveOpened = true;
        } else {
            // init can fail after some threads have started, so release stops whatever was
            // started; listener calls stay blocked because mHaveOpened stays false.
            release();
            mHaveOpened = false;
        }

        return ret;
    }

    /**
     * 控制器关闭清理
     */
    public synchronized void Close() {
        // Closing an unopened controller does nothing.
        if (!mHaveOpened) {
            return;
        }

        release();
        mHaveOpened = false;
    }

    /**
     * 回调用 初始化控制器
     *
     * @param acp 硬件串口设置
     * @param cx 上下文
     * @param listener 关联
     * @return 错误码, 成功为 ERROR_SUCCESS
     */
    protected int init(AudioCommParam acp, Context cx, ICommControllerListener listener) {
        // The current media volume is saved before anything else can change it.
        mContext = cx;
        mAudioManager = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        saveCurrentSysMediaVolumn();

        synchronized (mListenerProtectLock) {
            mListener = listener;
        }

        // 初始化当前硬件通信设置
        mSetting = CSettingFactory.create(acp);

        // 绑定例程控制句柄
        mRoutiHandler = new CCtrlRoutineHandler(Looper.getMainLooper());

        mSetting.setRoutineHandler((CRoutineHandler) mRoutiHandler);

        // 初始化声音编解码器
        mPlayThread = mSetting.getPlayThread();
        // The audio threads come from the setting and are made daemons, so they do not keep the
        // process alive.
        mDecodeThread = mSetting.getDecodeThread();
        mPlayThread.setDaemon(true);
        mDecodeThread.setDaemon(true);

        // 初始化回调线程
        mListenThread = new HandlerThread("Morgan.CCommController.ListenThread");
        mListenThread.setDaemon(true); // 守护线程，在程序退出时，无需Join其线程退出，以节省资源
        mListenThread.start();
        // The thread must be started before getLooper can return its looper for the handler.
        mListenHandler = new ListenHandler(mListenThread.getLooper());

        // 初始化发送线程
        mSendThread = new HandlerThread("Morgan.CCommController.SendThread");
        mSendThread.setDaemon(true); // 守护线程，在程序退出时，无需Join其线程退出，以节省资源
        mSendThread.start();
        mSendHandler = new SendHandler(mSendThread.getLooper());

        // 提高发送线程优先级
        Process.setThreadPriority(mSendThread.getThreadId(), Process.THREAD_PRIORITY_MORE_FAVORABLE);

        // 接收线程
        mRecvThread = new RecvThread();
        mRecvThread.setDaemon(true);
        // RecvThread starts before the decoder and blocks polling the decode queue until frames
        // arrive.
        mRecvThread.start();

        // 关闭状态才能强制开启
        mPlayThread.Reset();
        mPlayThread.start();
        mDecodeThread.start();

        // An init failure is returned after the threads have started; Open then calls release to
        // stop them.
        if (!mPlayThread.ResumePlay()) {
            return ERROR_CTRL_AUDIOTRACK_INIT;
        }

        if(!mDecodeThread.ResumeDecode()) {
            return ERROR_CTRL_AUDIORECORD_INIT;
        }

        return ERROR_SUCCESS;
    }

    /**
     * 控制器释放
     */
    protected void release() {
        // The decoder is stopped first so no new frames reach RecvThread during shutdown. Each
        // join waits at most SLEEP_TIME_JOIN_THREADEXIT; an interrupt is printed and shutdown goes
        // on.
        if (mDecodeThread != null) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "ready release decodeThread");
            mDecodeThread.Stop();
            try {
                mDecodeThread.join(SLEEP_TIME_JOIN_THREADEXIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(mSendThread != null) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "ready release sendThread");
            // The looper is quit before Exit so no further queued commands are dispatched; Exit
            // then wakes a handler still waiting for a reply.
            mSendHandler.getLooper().quit();
            mSendHandler.Exit();

            try {
                mSendThread.join(SLEEP_TIME_JOIN_THREADEXIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(mRecvThread != null) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "ready release recvThread");
            // RecvThread's exit also posts a REQ_EXIT notice.
            mRecvThread.Exit();

            try {
                mRecvThread.join(SLEEP_TIME_JOIN_THREADEXIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mPlayThread != null) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "ready release playThread");
            // 流快速关闭
            mPlayThread.Flush();

            // 可能发送线程还在等待写数据
            mPlayThread.Stop();

            try {
                mPlayThread.join(SLEEP_TIME_JOIN_THREADEXIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mListenThread != null) {
            Logger.shareInstance().writeLog(LOG_FILENAME, "ready release listenThread");
            // The listen looper is quit last without a join; its thread is a daemon.
            mListenThread.getLooper().quit();
        }

        mPlayThread = null;
        mDecodeThread = null;

        mSendHandler = null;
        mSendThread = null;

        mRecvThread = null;

        // The media volume saved in init is restored after the play thread has stopped.
        restoreSysMediaVolumn();

        mContext = null;

        Logger.shareInstance().writeLog(LOG_FILENAME, "ready wait listenThread quit");
        // Clearing the listener under the lock stops ListenHandler from making further callbacks.
        synchronized (mListenerProtectLock) {
            mListener = null;
        }

        Logger.shareInstance().writeLog(LOG_FILENAME, "release complete.");
    }

    /**
     * 调用 获取当前状态
     */
    public synchronized CTRL_STATE GetCurrentState() {
        CTRL_STATE ret;
        if (!mHaveOpened) {
            return CTRL_STATE.STATE_CLOSE;
        }

        // Only messages still queued count; a command whose frames are being played right now has
        // already been taken from the queue and reports STATE_IDLE.
        for (byte type : CommPackage.COMMPACKTYPE) {
            if (type == 'A' || type == 'N') {
                continue;
            }

            if (mSendHandler.hasMessages(type)) {
                ret = CTRL_STATE.STATE_SENDING;
                return ret;
            }
        }

        ret = CTRL_STATE.STATE_IDLE;
        return ret;
    }

    /**
     * 调用 清空待发送的命令
     */
    public synchronized void flushSending() {
        flushForSend();
    }

    /**
     * 调用 是否设备已插入
     *
     * @return 是否已插入检测到
     */
    public synchronized boolean isDevicePresent() {
        // A wired headset being present is taken as the device being plugged in.
        Logger.shareInstance().writeLog(LOG_FILENAME, "isDevicePresent");
        return checkDeviceExist();
    }

    /**
     * 调用 是否已Open
     *
     * @return 是否已Open
     */
    public synchronized boolean isOpened() {
        return mHaveOpened;
    }

    /**
     * 调用 开启/关闭 自动重发机制
     *
     * @param enable 是否启用
     * @return 是否成功(是否能设置)
     */
    public synchronized boolean EnableRetry(boolean enable) {
        // 在关闭状态下不允许设置(包括发送线程不存在/未开始)
        if (!mHaveOpened || null == mSendHandler) {
            return false;
        }

        mSendHandler.enableRetry(enable);
        return true;
    }

    /**
     * 发送设置参数
     */
    public synchronized int SendParameter() {
        // 10字节头部:
        // 保留1
        // 播放波特率2
        // 录音波特率2
        // 设备输出电压2
        // 固定值1
        // 分包最大长度2
        // 之后为机型名称, 总长不超过64

        byte[] model = Build.MODEL.getBytes();
        int modLen = model.length;
        int dataLen = 10 + modLen;
        if (dataLen > 64) {
            // E.g. a 60-byte model gives dataLen 70, diff 6, so modLen 54 and dataLen 64; the
            // model name is cut from its end.
            int diff = dataLen - 64;
            modLen = modLen - diff;
            dataLen = dataLen - diff;

            if (modLen < 0) {
                Logger.shareInstance().writeLog(LOG_FILENAME, "SendParameter model len is negative!");
                return ERROR_CTRL_UNKNOWE;
            }

        }
        byte[] data = new byte[dataLen];
        data[0] = 0x00;
        // 16-bit values are written big-endian, high byte first; e.g. 2400 (0x0960) becomes 0x09,
        // 0x60. Bits above 16 are dropped.
        data[1] = (byte) (mSetting.getPlayBaudRate() >> 8 & 0xFF);
        data[2] = (byte) (mSetting.getPlayBaudRate() & 0xFF);
        data[3] = (byte) (mSetting.getRecordBaudRate() >> 8 & 0xFF);
        data[4] = (byte) (mSetting.getRecordBaudRate() & 0xFF);
        data[5] = (byte) (mSetting.getDeviceOuputVoltage() >> 8 & 0xFF);
        data[6] = (byte) (mSetting.getDeviceOuputVoltage() & 0xFF);

        data[7] = (byte) 0x01;
        data[8] = (byte) (mSetting.getFrameMaxLength() >> 8 & 0xFF);
        data[9] = (byte) (mSetting.getFrameMaxLength() & 0xFF);
        System.arraycopy(model, 0, data, 10, modLen);

        // Sent with SendNow, so any queued commands are discarded first.
        return SendNow((byte) 'P', data);
    }

    /**
     * 发送关闭命令
     */
    public synchronized int SendShutDown() {
        return SendNow((byte) 'S', null);
    }

    /**
     * 发送取消命令 (清算当前缓存的指令)
     */
    public synchronized int SendCancel() {
        return SendNow((byte) 'C', null);
    }

    /**
     * 发送数据
     */
    public synchronized int SendData(byte[] value) {
        return SendNow((byte) 'D', value);
    }

    /**
     * 清空待发送命令后发送
     *
     * @param order 命令
     * @return 是否发送成功
     */
    public synchronized int SendNow(byte order, byte[] value) {
        // Pending commands are dropped and a sender waiting for a reply is woken before the new
        // command is queued, so the new command does not wait behind older ones.
        flushSending();

        return Send(order, value);
    }

    /**
     * 发送命令
     *
     * @param order 命令
     * @return 是否发送成功
     */
    public synchronized int Send(byte order, byte[] value) {
        // 1 合法校验参数
        if (!mHaveOpened) {
            // Error codes are returned, not thrown; nothing is queued on failure.
            return ERROR_CTRL_UNOPEN;
        }

        // 1.1 是否检测到设备
        if (!checkDeviceExist()) {
            return ERROR_CTRL_NODEVICEDETECTED;
        }

        // 2 合法校验操作指令
        boolean ok = false;
        // The order must be one of the CommPackage.COMMPACKTYPE values. A and N are rejected
        // because only RecvThread sends them; an unknown byte leaves ok false too.
        for (byte b : CommPackage.COMMPACKTYPE) {
            if (b == order) {
                if (b == 'A' || b == 'N') {
                    break;
                }

                ok = true;
                break;
            }
        }

        if (!ok) {
            return ERROR_CTRL_ILLEGALARGUMENTS;
        }

        // 3 发送
        mSendHandler.obtainMessage(order, (value != null ? value.clone() : null)).sendToTarget();

        return ERROR_SUCCESS;
    }

    // 调用——内部函数调用实现

    /**
     * 检测设备是否插入(有线耳机口)
     */
    protected boolean checkDeviceExist() {
        Logger.shareInstance().writeLog(LOG_FILENAME, "checkDeviceExist");
        if (null == mAudioManager)
            return false;

        // False before Open, when no AudioManager exists yet.
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * 调用 清空消息队列
     */
    protected void flushForSend() {
        if (!mHaveOpened)
            return;

        // Removes every queued command type the send handler accepts; the command being processed
        // is not removed here.
        for (byte type : CommPackage.COMMPACKTYPE) {
            if (type == 'A' || type == 'N') {
                continue;
            }

            if (mSendHandler != null) {
                mSendHandler.removeMessages(type);
            }
        }

        if (mHandoutNotifyQueue != null) {
            // REQ_EXIT wakes a SendHandler waiting for a reply, so the current command is
            // abandoned without onSend or onError; the next command clears this notice before it
            // is sent.
            mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_EXIT,
                    HandoutNotify.PARAM_INVALID,
                    HandoutNotify.PARAM_INVALID, null));
        }
    }

    /**
     * 将媒体音量设为最大值
     */
    protected void initSysMediaVolumn() {
        if (null == mAudioManager)
            return;

        // Maximum volume for the music stream, the level at which frames are played.
        setMediaStreamVolumn(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        Logger.shareInstance().writeLog(LOG_FILENAME, "initSysMediaVolumn complete.");
    }

    /**
     * 还原原有值
     */
    protected void restoreSysMediaVolumn() {
        // 原始值
        if (null == mAudioManager)
            return;

        // Writes back the value captured in saveCurrentSysMediaVolumn; before any save this is 0.
        setMediaStreamVolumn(mPreSysMediaVolume);
    }

    /**
     * 存储原值
     */
    protected void saveCurrentSysMediaVolumn() {
        if (null == mAudioManager)
            return;

        // Called once per Open from init.
        mPreSysMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 例程 回调事件
     */
    protected class CCtrlRoutineHandler extends CRoutineHandler {

        public CCtrlRoutineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int errorCode;
            String errorStr;

            // Runs on the main looper. AudioTrack and AudioRecord init failures are relayed to the
            // listen thread as onError; other events are only logged.
            switch (msg.what) {
                case EVENT_PLAY_INIT_FAIL:
                    // INIT 错误
                    Logger.shareInstance()
                            .writeLog(LOG_FILENAME,
                                    "CCtrlRoutineHandler - EVENT_PLAY_INIT_FAIL:" + STR_ERROR_AUDIOTRACK_INIT);
                    errorCode = ERROR_CTRL_AUDIOTRACK_INIT;
                    errorStr = STR_ERROR_AUDIOTRACK_INIT;

                    // 转向回调线程
                    mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR, errorCode, 0, errorStr)
                            .sendToTarget();
                    break;

                case EVENT_RECORD_INIT_FAIL:
                    // INIT 错误
                    Logger.shareInstance().writeLog(LOG_FILENAME,
                            "CCtrlRoutineHandler - EVENT_RECORD_INIT_FAIL:" + STR_ERROR_AUDIORECORD_INIT);
                    errorCode = ERROR_CTRL_AUDIORECORD_INIT;
                    errorStr = STR_ERROR_AUDIORECORD_INIT;

                    // 转向回调线程
                    mListenHandler.obtainMessage(ListenHandler.LISTEN_CALLBACK_ONERROR, errorCode, 0, errorStr)
                            .sendToTarget();
                    break;

                case EVENT_PLAY_WRITE_FAIL:
                    Logger.shareInstance().writeLog(LOG_FILENAME, "CCtrlRoutineHandler - EVENT_PLAY_WRITE_FAIL");
                    break;

                case EVENT_PLAY_WRITE_COMPLETE:
                    Logger.shareInstance().writeLog(LOG_FILENAME, "CCtrlRoutineHandler - EVENT_PLAY_WRITE_COMPLETE");

                    // arg1 holds the type of the frame that finished playing: ACK/NAK frames are
                    // ignored, others are logged unless arg1 is -1, and nothing is forwarded to
                    // the listener.
                    switch (msg.arg1) {
                        case 'A':
                        case 'N':
                            return;

                        default:
                            if (msg.arg1 != -1)
                                Logger.shareInstance()
                                        .writeLog(LOG_FILENAME,
                                                "EVENT_PLAY_WRITE_COMPLETE - write ok but no send to listenHandler!");
                            return;
                    }
            }

        }

    }
}
