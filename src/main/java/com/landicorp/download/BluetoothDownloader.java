/*
 * Drives a file download to a device over an already connected Bluetooth socket, using a framed
 * stop-and-wait protocol. The caller's thread reads and checks the file, then walks through
 * handshakes and data packets. Each packet is sent by sendFrame, which writes one frame and blocks
 * on sendCondition until acknowledgement handling releases it; the caller then waits on
 * downloadCondition for the outcome left in downloadState. Received bytes reach unpackFrames on
 * the unpack looper thread, which assembles frames and posts them to the control looper thread;
 * that thread and the ack and reply timers run the protocol state machine, sending ACKs and NAKs,
 * resending and waking the caller. exchangeLock guards the protocol state shared by these threads,
 * unpackLock guards the frame assembler, and every callback is invoked from a new short-lived
 * thread.
 */
package com.landicorp.download;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.util.CommVersionInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Construction starts the worker threads and leaves the device open and idle. A caller then runs
 * one downloadFile or downloadFileWithConfig at a time and calls endDownload to stop the threads
 * and clear the download flags.
 */
public class BluetoothDownloader
{

  /**
   * Outcome the control thread leaves for the waiting caller before it opens downloadCondition.
   * SEND_OK follows a matching ACK when expectDownloadAck is set, RECEIVE follows a new data
   * frame, TIMEOUT follows a reply timeout while receiving, and ERROR follows rejection, retry
   * exhaustion or other faults. START and END are set by the caller itself, and count as failure
   * if still present after a wait.
   */
  private enum DownloadState {
    DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
  }

  private static final String LOG_TAG = "landiDownload";
  private static final String VERSION = "1.1.5.0812";
  /**
   * Protocol state, using the values of the STATE_ constants: 0 disconnected, 1 connecting, 2
   * connected and idle, 3 waiting for the ACK of a sent frame, 4 waiting for the device's reply.
   * It is changed by sendFrame, unpackFrames, the control handler and the two reset helpers.
   */
  private int deviceState;
  private ConnectThread connectThread = null;
  private boolean connectSucceeded = false;
  /**
   * connectDevice creates this condition and blocks on it; ConnectThread opens it after storing
   * connectSucceeded, so the flag is read only once the attempt has ended or the 60 s wait has run
   * out.
   */
  private ConditionVariable connectCondition = null;
  /**
   * Held by ConnectThread.cancel while it closes the socket; the 1 s tryLock there lets the close
   * go ahead even when the lock cannot be taken.
   */
  private java.util.concurrent.locks.Lock socketLock = null;
  private CtrlThread ctrlThread = null;
  private UnpackThread unpackThread = null;
  /**
   * Assembler state for unpackFrames, together with the four fields below. It is kept between
   * calls so that a frame split across several Bluetooth reads is completed by later ones. After a
   * frame error the control handler resets all of it together under unpackLock.
   */
  private FrameState unpackState = FrameState.STX;
  /**
   * Received bytes not yet consumed by the assembler.
   */
  private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
  /**
   * Payload bytes of the frame currently being assembled.
   */
  private ArrayList<Byte> frameDataList = new ArrayList<Byte>();
  private FrameBuilder frameBuilder = null;
  /**
   * Running XOR of the type, frame-number, length and payload bytes of the frame in progress,
   * compared with the frame's LRC byte; STX and ETX are not included.
   */
  private byte lrc = 0x00;
  private Object stateLock = new Object();
  /**
   * Lock order: unpackFrames takes exchangeLock while holding this lock. Code that holds
   * exchangeLock must release it before taking unpackLock, as the frame-error path in the control
   * handler does.
   */
  private Object unpackLock = new Object();
  private Object ackLock = new Object();
  private boolean deviceOpen = false;
  /**
   * True from sendFrame until the frame is acknowledged or given up; a second sendFrame during
   * that time returns -1 at once.
   */
  private boolean exchanging = false;
  /**
   * Reentrant lock guarding the protocol state shared by the caller thread, the two looper threads
   * and the timer threads. The control handler holds it for each message and must release it
   * exactly once on each exit path.
   */
  private java.util.concurrent.locks.Lock exchangeLock = null;
  /**
   * Milliseconds to wait for an ACK; sendFrame recomputes it from the frame size, and the reset
   * helpers restore 1000.
   */
  private long ackTimeout = 1000;
  /**
   * Milliseconds to wait for the device's reply after a command frame. sendFrame sets it to the
   * larger of the caller's wait time and ackTimeout, and the reset helpers restore 5000.
   */
  private long replyTimeout = 5000;
  /**
   * Set by unpackFrames when the LRC check fails, so that the resulting frame-error event is
   * answered with a NAK rather than only a reset; it is cleared once the NAK is sent.
   */
  private boolean lrcError = false;
  /**
   * Handler of the control looper. It is static, so every instance shares it, and building another
   * downloader replaces the previous one's handler. It is null before CtrlThread has run and after
   * teardown, and each poster checks for null first.
   */
  private static Handler ctrlHandler = null;
  /**
   * Set by unpackFrames when a frame arrives in the idle state and moves the state to 4. This lets
   * the control handler tell an unsolicited frame from an awaited reply, and return to state 2 for
   * frames of type 65, 78 and 80.
   */
  private boolean lastStateConnected = false;
  /**
   * Handler of the unpack looper: a message with what 2 and a byte[] in obj feeds those bytes to
   * unpackFrames.
   */
  public Handler unpackHandler = null;
  private static final int MAX_RETRY_COUNT = 3;
  private final int modeSimplex = 0;
  private final int modeDuplex = 1;
  /**
   * Only in duplex mode is a data frame that arrives while an ACK is awaited acknowledged and
   * recorded.
   */
  private int commMode = modeSimplex;
  /**
   * Both start above 65535, the largest number the two frame-number bytes assembled in
   * unpackFrames can give, so the first frame received can never be taken for a repeat.
   */
  private int rcvFrameNo = 75536;
  private int lastRcvFrameNo = 75536;
  /**
   * Resends made for the current frame after a NAK or an error event in state 3. Values 0, 1 and 2
   * each allow one more resend, so the fourth such event ends the attempt.
   */
  private int sendRetryCount = 0;
  /**
   * Timers armed by sendFrame and the resend paths; each fires once and posts event 5 or 14 to the
   * control handler.
   */
  private Timer ackTimer = null;
  private Timer replyTimer = null;
  /**
   * Last data frame sent by sendFrame, kept so the NAK, wrong-ACK and timeout paths can resend it
   * unchanged.
   */
  private CommData lastSentFrame = null;
  /**
   * When true, sendFrame also arms the reply timer, because a reply frame is expected after the
   * ACK; data packets clear it so that only the ACK is awaited.
   */
  private boolean commandMode = true;
  /**
   * Closed by sendFrame after writing a frame. It is opened by the control handler on a matching
   * ACK, on retry exhaustion, and on teardown in state 3, or by the failure thread in
   * exchangeData; opening it is what unblocks sendFrame.
   */
  private ConditionVariable sendCondition = null;
  private static boolean deviceReady = false;
  /**
   * Counts mismatched ACKs for the current frame, with the same limit of three resends as
   * sendRetryCount.
   */
  private int badAckCount = 0;
  /**
   * True while downloadBytes runs. It decides whether control-handler events touch downloadState,
   * downloadCondition and the callback, and it blocks a second download.
   */
  private boolean downloading = false;
  /**
   * When true, a matching ACK alone opens downloadCondition with DOWNLOAD_SEND_OK. When false, as
   * for the two handshake requests, the caller keeps waiting until the device's data reply
   * arrives.
   */
  private boolean expectDownloadAck = false;
  /**
   * The control handler opens this after setting downloadState, and the caller closes it after
   * each block(10000). A wait that times out therefore sees whatever state was last written.
   */
  private ConditionVariable downloadCondition = null;
  /**
   * First 512 bytes of the last new data frame received during a download; downloadChunks reads
   * the handshake replies from it.
   */
  private byte[] recvBuffer = new byte[512];
  /**
   * Payload sent once every file or sub-file has been transferred; its ACK completes the download.
   */
  private byte[] endMarker = new byte[]{0x60, 0x55, 0x55, 0x55, 0x55};
  private DownloadState downloadState = DownloadState.DOWNLOAD_START;
  /**
   * Records which deviceState was current when a socket write failure was handled.
   */
  private int closeReason = -1;

  /**
   * Same value as FILE_TYPE_PARA; downloadChunks compares the type against it.
   */
  public static final int TYPE_PARA_V2 = 2;
  /**
   * Each protocol frame carries up to 4096 file bytes, sent as two packets of up to 2048 bytes
   * each.
   */
  private final int MAX_FRAME_SIZE = 4096;
  private final int PACKET_SIZE = 2048;
  private static final byte STX = 0x02;
  private static final byte ETX = 0x03;
  private final int chunkFirst = 0;
  private final int chunkSecond = 1;

  private static final byte ETB = 0x17;
  private static final int STATE_DISCONNECTED = 0;
  private static final int STATE_CONNECTING = 1;
  private static final int STATE_CONNECTED = 2;
  private static final int STATE_SENDING = 3;
  private static final int STATE_RECVING = 4;
  private static final int STATE_SUSPENDED = 5;
  private static final int STATE_FAILED = 6;
  /**
   * 0 means the file type is read from its 16-byte header. 1, set for paths ending in NLP or nlp,
   * means type 50 without any header check.
   */
  private int fileKind = 0;

  /**
   * The two sets of error constants share values: for example -1 is both ERROR_UNSUPPORTED_FILE
   * and ERROR_GENERAL, and -11 is both ERROR_PARAM_INVALID and ERROR_HANDSHAKE_FAILED. A code must
   * therefore be read together with the path that produced it.
   */
  public static final int ERROR_UNSUPPORTED_FILE = -1;
  public static final int ERROR_TRANSFER_FAILED = -2;
  public static final int ERROR_HANDSHAKE_ERROR = -3;
  public static final int ERROR_FRAME_ERROR = -4;
  public static final int ERROR_TIMEOUT = -5;
  public static final int ERROR_PARAM_INVALID = -11;
  public static final int ERROR_RESERVED_12 = -12;
  public static final int ERROR_RESERVED_13 = -13;
  public static final int ERROR_RESERVED_14 = -14;
  public static final int RESULT_RESERVED_1 = 1;
  public static final int RESULT_RESERVED_11 = 11;
  public static final int RESULT_RESERVED_12 = 12;
  /**
   * These are the type codes downloadBytes derives from the file header and passes to
   * downloadChunks; 50 is used for NLP files.
   */
  public static final int FILE_TYPE_CTRL = 0;
  public static final int FILE_TYPE_USER = 1;
  public static final int FILE_TYPE_PARA = 2;
  public static final int FILE_TYPE_UNS = 3;
  public static final int FILE_TYPE_FONT = 4;
  public static final int FILE_TYPE_USCFG = 5;
  public static final int FILE_TYPE_DBCFG = 6;
  public static final int FILE_TYPE_PROMPT = 7;
  public static final int FILE_TYPE_BTFW = 8;
  public static final int FILE_TYPE_GM = 9;
  public static final int FILE_TYPE_NLP = 50;
  public static final int ERROR_GENERAL = -1;
  public static final int ERROR_CONNECT_FAILED = -2;
  public static final int ERROR_SEND_FAILED = -3;
  public static final int ERROR_FILE_NOT_FOUND = -4;
  public static final int ERROR_SEND_DATA = -5;
  public static final int ERROR_DEVICE_NOT_OPEN = -6;
  public static final int ERROR_ALREADY_DOWNLOADING = -7;
  public static final int ERROR_NAK_LIMIT = -8;
  public static final int ERROR_DEVICE_REJECT = -9;
  public static final int ERROR_RESERVED_10 = -10;
  public static final int ERROR_HANDSHAKE_FAILED = -11;
  public static final int ERROR_HANDSHAKE_TIMEOUT = -12;
  public static final int ERROR_UNS_CRC = -13;
  public static final int ERROR_RESERVED_17 = -17;
  public static final int ERROR_NO_MATCH_FILE = -18;
  public static final int ERROR_UNKNOWN = -100;
  /**
   * Payload of the next frame; it is rebuilt before each sendFrame and cleared on the failure
   * paths.
   */
  private List<Byte> sendBuffer = new ArrayList<Byte>();
  private int receivedSize = 0;
  /**
   * Callback of the running download, set only after the device-open and already-downloading
   * checks pass. lastCallback is set first, so those early errors still reach the caller.
   */
  private DownloadCallback callback = null;
  private DownloadCallback lastCallback = null;
  /**
   * Frame totals for progress reports. For a UNS container, totalFrames sums the 4096-byte frames
   * of all sub-files and doneFrames counts those of finished sub-files, so progress runs on across
   * sub-files.
   */
  private int totalFrames = 0;
  private int doneFrames = 0;
  /**
   * True while a UNS container is being sent; downloadChunks then reports progress against the
   * container totals.
   */
  private boolean unsFile = false;
  /**
   * Values read by the short-lived progress threads when they run.
   */
  private int progressIndex = 0;
  private int progressTotal = 0;
  /**
   * Partial frame length and frame number being assembled by unpackFrames.
   */
  private short frameLength = 0x0000;
  private int rcvFrameNumber = 0x0000;
  private SocketThread socketThread;

  /**
   * Looper thread that turns received byte arrays into frames. A FrameException from unpackFrames
   * is reported to the control handler as event 7, which resets the assembler, since unpackFrames
   * leaves its state where the error occurred.
   */
  private class UnpackThread extends Thread
  {
    public void run()
    {
      // The Handler created below binds to the looper prepared here, so its messages run on this
      // thread.
      Looper.prepare();
      unpackHandler = new Handler() {
        public void handleMessage(Message msg)
        {
          LandiLog.info("landiDownload", "UnpackDataThread handleMessage data len=:" + msg.arg1);

          if (msg.what == 2) {
            byte[] rcvBuffer = (byte[])msg.obj;
            LandiLog.info("landiDownload", "data len=" + rcvBuffer.length);
            try {
              // The whole array is passed; the assembler consumes it byte by byte and may stop
              // between or inside frames.
              unpackFrames(rcvBuffer, rcvBuffer.length);
            } catch (FrameException e) {
              LandiLog.error("landiDownload", e.toString());

              // ctrlHandler is null before the control thread starts and after teardown, and in
              // that case the error is dropped.
              if (BluetoothDownloader.ctrlHandler != null)
              {
                Message msg2 = BluetoothDownloader.ctrlHandler.obtainMessage();
                msg2.arg1 = 7;
                msg2.obj = null;
                msg2.sendToTarget();
              }
            }
          }
        }
      };
      Looper.loop();
    }
  }

  /**
   * Looper thread that runs the protocol state machine. Frame, timeout and socket-failure events
   * are serialised through its handler, which takes exchangeLock for each message.
   */
  private class CtrlThread extends Thread
  {

    public void run()
    {
      Looper.prepare();
      BluetoothDownloader.ctrlHandler = new Handler() {
        // arg1: 0 = received frame, 20 = socket write failure, anything else is an error event
        // (5 = ack timeout, 7 = frame format error, 14 = reply timeout)
        public void handleMessage(Message msg) {
          LandiLog.error("landiDownload", "CtrlThread handleMessage result:" + msg.arg1);
          // Each path below either returns after its own unlock or breaks to the unlock at the
          // end. A new return without an unlock would leave exchangeLock held against every other
          // thread.
          exchangeLock.lock();
          LandiLog.error("landiDownload", "CtrlThread  lock 1");
          switch (msg.arg1) {
            case 0: {
              CommData recvCommData = (CommData)msg.obj;
              if (recvCommData == null) {
                LandiLog.error("landiDownload", "recvCommData==null");
              }

              LandiLog.error("landiDownload", "Device state:" + getDeviceState());
              // States 0 to 2 drop the received frame.
              switch (getDeviceState()) {
                case 0:
                case 1:
                case 2:
                  break;
                // State 4: either the device's reply is awaited, or an unsolicited frame moved the
                // idle state here, which lastStateConnected records.
                case 4:
                  if (recvCommData == null) {
                    LandiLog.info("landiDownload", "recvCommData==null in ctrl thread");
                  }
                  if (recvCommData.getData() == null) {
                    LandiLog.info("landiDownload", "recvCommData.getData()==null in ctrl thread");
                  }
                  LandiLog.info("landiDownload", "SUCCESS STATE_RECVING");
                  rcvFrameNo = recvCommData.getFrameNumber();
                  LandiLog.info("landiDownload", "SUCCESS STATE_RECVING,FrameNum= " + rcvFrameNo);
                  // Types 65, 78 and 80 are not replies. If such a frame arrived unsolicited, the
                  // state goes back to idle; otherwise the wait for the reply goes on.
                  if ((recvCommData.getType() == 65) || (recvCommData.getType() == 78) || (recvCommData.getType() == 80))
                  {
                    LandiLog.info("landiDownload", "COMMAND/NAK/PARAMATER ABANDON");
                    if (lastStateConnected) {
                      LandiLog.info("landiDownload", "lastStateIsConnected=true,set it false--1");
                      lastStateConnected = false;
                      setDeviceState(2);
                    }
                    break;
                  }
                  if (recvCommData.getType() == 68) {
                    if (lastStateConnected) {
                      LandiLog.info("landiDownload", "lastStateIsConnected=true,set it false--2");
                      lastStateConnected = false;
                    }
                    // Copy the payload. During a download its first 512 bytes also go to
                    // recvBuffer, for downloadChunks to parse.
                    byte[] response = new byte[recvCommData.getData().size()];
                    for (int i = 0; i < recvCommData.getData().size(); i++) {
                      response[i] = ((Byte)recvCommData.getData().get(i)).byteValue();
                      if (downloading && i < recvBuffer.length) {
                        recvBuffer[i] = ((Byte)recvCommData.getData().get(i)).byteValue();
                      }
                    }

                    // Acknowledge with an 'A' frame numbered one past the received frame, then
                    // restore the codec counter so that outgoing data frames keep their own
                    // sequence. Example: a received frame 41 gives an ACK numbered 42.
                    CommData sendFrame2 = new CommData((byte)'A', null);
                    int shiftedFrame = FrameCodec.getFrameNumber();
                    FrameCodec.setFrameNumber((short)(rcvFrameNo + 1));
                    exchangeData(sendFrame2);
                    FrameCodec.setFrameNumber((short)shiftedFrame);

                    // A repeat of the last frame number is acknowledged again above but not
                    // delivered a second time, so the waiting caller is not woken twice for one
                    // reply.
                    if (rcvFrameNo == lastRcvFrameNo)
                    {
                      LandiLog.info("landiDownload", "received same fram,but we have received it last time,abandon it now");
                      resetToConnected();
                      break;
                    }

                    lastRcvFrameNo = rcvFrameNo;
                    resetToConnected();

                    // The reply has arrived, so the reply timer must not raise a timeout for it
                    // later.
                    if (replyTimer != null) {
                      replyTimer.cancel();
                      replyTimer = null;
                    }
                    // Unlock before waking the caller, since this path returns instead of reaching
                    // the unlock at the end.
                    exchangeLock.unlock();
                    LandiLog.info("landiDownload", "downloadFlag=" + downloading + ",commMode=" + commMode);

                    if (downloading) {
                      receivedSize = response.length;
                      downloadState = DownloadState.DOWNLOAD_RECEIVE;
                      downloadCondition.open();
                      LandiLog.info("landiDownload", "mDownLoadCondition open--3");
                    }

                    return;
                  }
                  // A type-77 frame during a download aborts it with -9, the value of
                  // ERROR_DEVICE_REJECT; outside a download it is dropped.
                  if (recvCommData.getType() == 77) {
                    if (lastStateConnected) {
                      LandiLog.info("landiDownload", "lastStateIsConnected=true,set it false--3");
                      lastStateConnected = false;
                    }
                    byte[] messageData = new byte[recvCommData.getData().size()];
                    for (int i = 0; i < recvCommData.getData().size(); i++) {
                      messageData[i] = ((Byte)recvCommData.getData().get(i)).byteValue();
                    }
                    if (downloading) {
                      if (ackTimer != null) {
                        ackTimer.cancel();
                        ackTimer = null;
                      }
                      if (replyTimer != null) {
                        replyTimer.cancel();
                        replyTimer = null;
                      }
                      resetToConnected();
                      exchangeLock.unlock();
                      downloadState = DownloadState.DOWNLOAD_ERROR;
                      downloadCondition.open();
                      LandiLog.info("landiDownload", "mDownLoadCondition open--333");
                      Thread thread = new Thread() {
                        public void run() {
                          if (callback != null)
                            callback.onDownloadError(
                              -9);
                        }
                      };
                      thread.start();
                    } else {
                      exchangeLock.unlock();
                    }
                    return;
                  }
                  // Any other frame type while a reply is awaited also ends the exchange and,
                  // during a download, reports -9.
                  if (lastStateConnected) {
                    LandiLog.info("landiDownload", "lastStateIsConnected=true,set it false--4");
                    lastStateConnected = false;
                  }
                  if (ackTimer != null) {
                    ackTimer.cancel();
                    ackTimer = null;
                  }
                  if (replyTimer != null) {
                    replyTimer.cancel();
                    replyTimer = null;
                  }
                  resetToConnected();
                  exchangeLock.unlock();
                  if (downloading) {
                    downloadState = DownloadState.DOWNLOAD_ERROR;
                    downloadCondition.open();
                    LandiLog.info("landiDownload", "mDownLoadCondition open--4");
                    Thread thread = new Thread() {
                      public void run() {
                        if (callback != null)
                          callback.onDownloadError(
                            -9);
                      }
                    };
                    thread.start();
                  }
                  return;
                // State 3: a frame was sent and its ACK is awaited.
                case 3:
                  if ((commMode == modeDuplex) && (recvCommData.getType() == 68))
                  {
                    LandiLog.info("landiDownload", "in state_sending--MODE_DUPLEX--receive data");
                    rcvFrameNo = recvCommData.getFrameNumber();
                    LandiLog.info("landiDownload", "recvData framNum=" + rcvFrameNo);
                    byte[] response = new byte[recvCommData.getData().size()];
                    for (int i = 0; i < recvCommData.getData().size(); i++) {
                      response[i] = ((Byte)recvCommData.getData().get(i)).byteValue();
                    }

                    CommData sendFrame2 = new CommData((byte)'A', null);
                    int shiftedFrame = FrameCodec.getFrameNumber();
                    FrameCodec.setFrameNumber((short)(rcvFrameNo + 1));
                    exchangeData(sendFrame2);
                    FrameCodec.setFrameNumber((short)shiftedFrame);

                    if (rcvFrameNo == lastRcvFrameNo) {
                      LandiLog.info("landiDownload", "in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
                    }

                    lastRcvFrameNo = rcvFrameNo;
                  } else if (recvCommData.getType() == 65)
                  {
                    LandiLog.debug("landiDownload", "received ACK:FrameNum=" + recvCommData.getFrameNumber() + ",last send data framNUM=" + 
                      (FrameCodec.getFrameNumber() - 8));
                    // Decide whether the ACK matches the last data frame. The code expects the ACK
                    // to carry the sent number plus one, and takes the sent number to be the codec
                    // counter minus 8. Example: with a counter of 20 the frame went out as 12, so
                    // ACK 13 matches. While the counter is 0 to 7 the subtraction wraps through
                    // 65536: counter 3 gives 65531 and ACK 65532 matches, and counter 7 gives
                    // 65535, whose successor wraps to 0.
                    boolean equal = false;
                    if ((FrameCodec.getFrameNumber() >= 0) && (FrameCodec.getFrameNumber() <= 7)) {
                      int tempEqual = 65536 + FrameCodec.getFrameNumber() - 8;

                      if ((recvCommData.getFrameNumber() == 0) && (tempEqual == 65535)) {
                        equal = true;
                      }
                      else if (recvCommData.getFrameNumber() == tempEqual + 1) {
                        equal = true;
                      }
                      else
                        equal = false;
                    }
                    else
                    {
                      if (recvCommData.getFrameNumber() == FrameCodec.getFrameNumber() - 8 + 1) {
                        equal = true;
                      } else {
                        equal = false;
                      }
                    }
                    // A mismatched ACK leads to a resend. After three resends, the fourth mismatch
                    // ends the attempt with -8, the value of ERROR_NAK_LIMIT.
                    if (!equal) {
                      if (badAckCount >= 3) {
                        badAckCount = 0;
                        resetToConnected();
                        LandiLog.debug("landiDownload", "STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
                        LandiLog.debug("landiDownload", "send open 9");
                        // Opening sendCondition lets the caller blocked in sendFrame return.
                        sendCondition.open();

                        if (ackTimer != null) {
                          ackTimer.cancel();
                          ackTimer = null;
                        }

                        if (downloading) {
                          downloadState = DownloadState.DOWNLOAD_ERROR;
                          downloadCondition.open();
                          LandiLog.info("landiDownload", "mDownLoadCondition open--1");
                          Thread thread = new Thread() {
                            public void run() {
                              if (callback != null) {
                                callback.onDownloadError(
                                  -8);
                              }
                            }
                          };
                          thread.start();
                        }

                      }
                      else
                      {
                        LandiLog.error("landiDownload", "received wrong ACK, resend data");
                        // Resend the stored frame under its earlier number: step the counter back
                        // by 8 for this write, rearm the ack timer for the new wait, then restore
                        // the counter.
                        int originalFrame2 = FrameCodec.getFrameNumber();
                        FrameCodec.setFrameNumber((short)(originalFrame2 - 8));
                        LandiLog.error("landiDownload", "resend data framNumber=" + FrameCodec.getFrameNumber());

                        if (ackTimer != null) {
                          ackTimer.cancel();
                          ackTimer = null;
                        }
                        ackTimer = new Timer();
                        ackTimer.schedule(new AckTimeoutTask(), ackTimeout);

                        exchangeData(lastSentFrame);
                        FrameCodec.setFrameNumber((short)originalFrame2);

                        badAckCount += 1; }
                    } else {
                      // Matching ACK: clear both retry counters, leave the exchanging state and
                      // move to state 4 to await a reply. Any reply timer armed by sendFrame keeps
                      // running.
                      sendRetryCount = 0;
                      badAckCount = 0;
                      exchanging = false;
                      setDeviceState(4);

                      if (ackTimer != null) {
                        ackTimer.cancel();
                        ackTimer = null;
                      }

                      LandiLog.debug("landiDownload", "send open 2");
                      sendCondition.open();
                      sendRetryCount = 0;

                      // A frame sent with expectDownloadAck set is complete once it is
                      // acknowledged. Handshake requests leave the caller waiting for the device's
                      // reply frame instead.
                      if (downloading) {
                        downloadState = DownloadState.DOWNLOAD_SEND_OK;

                        if (expectDownloadAck) {
                          downloadCondition.open();
                          LandiLog.info("landiDownload", "mDownLoadCondition open--0");
                        }
                      }
                    }
                  }
                  else if (recvCommData.getType() == 78)
                  {
                    // NAK: resend up to three times, and end the attempt with -8 on the fourth
                    // NAK. Error events in state 3 advance the same sendRetryCount, so NAKs and
                    // timeouts share one budget.
                    if (sendRetryCount >= 3) {
                      sendRetryCount = 0;
                      resetToConnected();
                      LandiLog.debug("landiDownload", "STATE_SEND - Recv NAK SendData Times too many!- stopResolve");
                      LandiLog.debug("landiDownload", "send open 3");
                      sendCondition.open();

                      if (ackTimer != null) {
                        ackTimer.cancel();
                        ackTimer = null;
                      }

                      if (replyTimer != null) {
                        replyTimer.cancel();
                        replyTimer = null;
                      }

                      if (downloading) {
                        downloadState = DownloadState.DOWNLOAD_ERROR;
                        downloadCondition.open();
                        LandiLog.info("landiDownload", "mDownLoadCondition open--2");
                        Thread thread = new Thread() {
                          public void run() {
                            if (callback != null)
                              callback.onDownloadError(
                                -8);
                          }
                        };
                        thread.start();
                      }
                    } else {
                      LandiLog.error("landiDownload", "received NAK, resend data");
                      int originalFrame1 = FrameCodec.getFrameNumber();
                      FrameCodec.setFrameNumber((short)(originalFrame1 - 8));
                      LandiLog.error("landiDownload", "resend data framNumber=" + FrameCodec.getFrameNumber());

                      if (ackTimer != null) {
                        ackTimer.cancel();
                        ackTimer = null;
                      }
                      ackTimer = new Timer();
                      ackTimer.schedule(new AckTimeoutTask(), ackTimeout);

                      exchangeData(lastSentFrame);
                      FrameCodec.setFrameNumber((short)originalFrame1);

                      sendRetryCount += 1;
                    }
                  } else if ((recvCommData.getType() == 68) || (recvCommData.getType() == 77))
                  {
                    // A data or type-77 frame in state 3 is otherwise dropped. Only a repeated
                    // data frame is acknowledged again, numbered from rcvFrameNo, the last frame
                    // number recorded.
                    LandiLog.info("landiDownload", "received data or message in sending state");
                    if ((recvCommData.getType() == 68) && 
                      (lastRcvFrameNo == recvCommData.getFrameNumber())) {
                      CommData sendFrame1 = new CommData((byte)'A', null);
                      int shiftedFrame = FrameCodec.getFrameNumber();
                      FrameCodec.setFrameNumber((short)(rcvFrameNo + 1));
                      exchangeData(sendFrame1);
                      FrameCodec.setFrameNumber((short)shiftedFrame);
                    }
                  }
                  else if (recvCommData.getType() == 80)
                    LandiLog.info("landiDownload", "receive paramater fram in sending state,abandon");
                  else {
                    LandiLog.info("landiDownload", "unknoe commond,abandon...");
                  }

                  break;
                default:
                  return;
              }
              break;
            }
            // Socket write failure. In state 1 the wait in connectDevice is released as a failure.
            // In states 2 to 4, an open device has its threads, handlers and ack timer torn down
            // and this looper stopped. closeReason records which state it was.
            case 20: {
              LandiLog.error("landiDownload", "ctrl thread--disconnect,deviceState=" + getDeviceState());
              switch (getDeviceState()) {
                case 0:
                  closeReason = 0;
                  break;
                case 1:
                  // Report failure to connectDevice; this path does its own unlock before
                  // returning.
                  connectSucceeded = false;
                  exchangeLock.unlock();
                  connectCondition.open();
                  closeReason = 1;
                  return;
                case 2:
                  if (deviceOpen) {
                    if (connectThread != null) {
                      connectThread.cancel();
                      connectThread = null;
                    }
                    if (socketThread != null) {
                      socketThread.cancel();
                      socketThread = null;
                    }
                    BluetoothDownloader.ctrlHandler = null;
                    BluetoothDownloader.this.ctrlThread = null;
                    if (unpackHandler != null) {
                      unpackHandler.removeMessages(0);
                      unpackHandler.getLooper().quit();
                      unpackHandler = null;
                      unpackThread = null;
                    }
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }
                    // Quitting this looper ends CtrlThread after the current message. ctrlHandler
                    // was cleared above, so later events are dropped by the posters' null checks.
                    getLooper().quit();
                    closeReason = 2;
                  } else {
                    LandiLog.error("landiDownload", "already closed device");
                  }
                  break;
                case 3:
                  if (deviceOpen) {
                    if (connectThread != null) {
                      connectThread.cancel();
                      connectThread = null;
                    }
                    if (socketThread != null) {
                      socketThread.cancel();
                      socketThread = null;
                    }
                    BluetoothDownloader.ctrlHandler = null;
                    BluetoothDownloader.this.ctrlThread = null;
                    if (unpackHandler != null) {
                      unpackHandler.removeMessages(0);
                      unpackHandler.getLooper().quit();
                      unpackHandler = null;
                      unpackThread = null;
                    }
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }
                    LandiLog.info("landiDownload", "send open 7");
                    // Release the caller blocked in sendFrame, which would otherwise wait for an
                    // ACK that cannot come.
                    sendCondition.open();
                    getLooper().quit();
                    exchangeLock.unlock();
                    closeReason = 3;
                    return;
                  }
                  LandiLog.error("landiDownload", "already closed device");
                  break;
                case 4:
                  if (deviceOpen) {
                    if (connectThread != null) {
                      connectThread.cancel();
                      connectThread = null;
                    }
                    if (socketThread != null) {
                      socketThread.cancel();
                      socketThread = null;
                    }
                    BluetoothDownloader.ctrlHandler = null;
                    BluetoothDownloader.this.ctrlThread = null;
                    if (unpackHandler != null) {
                      unpackHandler.removeMessages(0);
                      unpackHandler.getLooper().quit();
                      unpackHandler = null;
                      unpackThread = null;
                    }
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }
                    getLooper().quit();
                    exchangeLock.unlock();
                    closeReason = 4;
                    return;
                  }
                  LandiLog.error("landiDownload", "already closed device");
                  break;
                default:
                  return;
              }
              break;
            }
            default: {
              CommError commError = new CommError(8, "Unknown Error, call closeResource and open device again.");
              commError.setCode(msg.arg1);
              commError.setDetailCode(msg.arg1);
              int frameNumber;
              // Frame error: reset the assembler, keeping the number of the bad frame for the NAK
              // below. exchangeLock is released while unpackLock is held, because unpackFrames
              // takes the two locks in the opposite order.
              if (msg.arg1 == 7) {
                LandiLog.error("landiDownload", "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);
                exchangeLock.unlock();
                synchronized (unpackLock) {
                  unpackState = FrameState.STX;
                  rawDataList.clear();
                  frameDataList.clear();
                  // Read before the FrameBuilder is replaced; for an LRC failure this is the
                  // number of the frame to NAK.
                  frameNumber = frameBuilder.getFrameNumber();
                  LandiLog.error("landiDownload", "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + frameNumber);
                  frameBuilder = new FrameBuilder();
                  lrc = 0;
                }
                exchangeLock.lock();
              } else {
                frameNumber = 0;
              }

              LandiLog.debug("landiDownload", "DeviceState=" + getDeviceState());
              switch (getDeviceState()) {
                case 0:
                case 1:
                  break;
                // State 2: a timeout or other error while idle cancels the ack timer and, during a
                // download, fails the current wait. A frame error is answered with a NAK only when
                // it was an LRC failure.
                case 2:
                  if (msg.arg1 != 7) {
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }
                    exchangeLock.unlock();
                    if (downloading) {
                      downloadState = DownloadState.DOWNLOAD_ERROR;
                      downloadCondition.open();
                      LandiLog.info("landiDownload", "mDownLoadCondition open--9");
                    }

                    return;
                  }
                  LandiLog.info("landiDownload", "STATE_CONNECTED--lrcError=" + lrcError);
                  if (lrcError) {
                    LandiLog.info("landiDownload", "STATE_CONNECTED--LRC ERROR,send NAK");
                    // The NAK is numbered one past the bad frame, as ACKs are, and the codec
                    // counter is restored afterwards.
                    CommData errorFrame = new CommData((byte)'N', null);
                    int originalFrame = FrameCodec.getFrameNumber();
                    FrameCodec.setFrameNumber((short)(frameNumber + 1));
                    exchangeData(errorFrame);
                    FrameCodec.setFrameNumber((short)originalFrame);
                    lrcError = false;
                  }
                  break;
                // State 3: every error event, including a frame error, is handled as a lost ACK
                // and leads to a resend until sendRetryCount reaches 3. After that the attempt
                // ends, and during a download the callback gets -11.
                case 3:
                  if (msg.arg1 == 14) {
                    LandiLog.info("landiDownload", "wait data timeout--state=STATE_SENDING");
                  }
                  if (sendRetryCount >= 3) {
                    resetToConnected();
                    LandiLog.info("landiDownload", "STATE_SEND-reconnect--send reach max 2");
                    sendCondition.open();
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }

                    if (replyTimer != null) {
                      replyTimer.cancel();
                      replyTimer = null;
                    }

                    LandiLog.error("landiDownload", "reconnect--send reach max 2, set STATE_DISCONNECT");

                    if (downloading) {
                      downloadState = DownloadState.DOWNLOAD_ERROR;
                      downloadCondition.open();
                      LandiLog.info("landiDownload", "mDownLoadCondition open--11");
                      Thread thread = new Thread() {
                        public void run() {
                          if (callback != null)
                            callback.onDownloadError(
                              -11);
                        }
                      };
                      thread.start();
                    }

                    break;
                  }

                  LandiLog.error("landiDownload", "timeout, resend data");
                  int originalFrame1 = FrameCodec.getFrameNumber();
                  FrameCodec.setFrameNumber((short)(originalFrame1 - 8));
                  LandiLog.error("landiDownload", "resend data framNumber=" + FrameCodec.getFrameNumber());

                  if (ackTimer != null) {
                    ackTimer.cancel();
                    ackTimer = null;
                  }
                  ackTimer = new Timer();
                  ackTimer.schedule(new AckTimeoutTask(), ackTimeout);

                  exchangeData(lastSentFrame);
                  FrameCodec.setFrameNumber((short)originalFrame1);

                  sendRetryCount += 1;
                  break;
                // State 4: a reply timeout (14) fails the download wait with DOWNLOAD_TIMEOUT and
                // reports -12. Other errors, except frame errors, fail it with DOWNLOAD_ERROR and
                // -100, the value of ERROR_UNKNOWN. A frame error keeps the wait going, after a
                // NAK if it was an LRC failure.
                case 4:
                  if (msg.arg1 != 7) {
                    resetToConnected();
                    if (ackTimer != null) {
                      ackTimer.cancel();
                      ackTimer = null;
                    }

                    if (replyTimer != null) {
                      replyTimer.cancel();
                      replyTimer = null;
                    }
                    exchangeLock.unlock();
                    if (msg.arg1 == 14) {
                      LandiLog.info("landiDownload", "wait data timeout--state=STATE_RECVING");
                      if (downloading) {
                        downloadState = DownloadState.DOWNLOAD_TIMEOUT;
                        downloadCondition.open();
                        LandiLog.info("landiDownload", "mDownLoadCondition open--12");
                        Thread thread = new Thread() {
                          public void run() {
                            if (callback != null) {
                              LandiLog.info("landiDownload", "call download callback--DOWNLOAD_ERROR_HANDSHARK_TIMEOUT");
                              callback.onDownloadError(
                                -12);
                            }
                            else {
                              LandiLog.info("landiDownload", "dlCallback==null");
                            }
                          }
                        };
                        thread.start();
                      }
                    }
                    else if (downloading) {
                      downloadState = DownloadState.DOWNLOAD_ERROR;
                      downloadCondition.open();
                      LandiLog.info("landiDownload", "mDownLoadCondition open--13");
                      Thread thread = new Thread() {
                        public void run() {
                          if (callback != null)
                            callback.onDownloadError(
                              -100);
                        }
                      };
                      thread.start();
                    }
                    return;
                  }

                  LandiLog.info("landiDownload", "STATE_RECVING--lrcError=" + lrcError);
                  if (lrcError) {
                    LandiLog.info("landiDownload", "STATE_RECVING--LRC ERROR,send NAK");
                    CommData errorFrame = new CommData((byte)'N', null);
                    int originalFrame = FrameCodec.getFrameNumber();
                    FrameCodec.setFrameNumber((short)(frameNumber + 1));
                    exchangeData(errorFrame);
                    FrameCodec.setFrameNumber((short)originalFrame);
                    lrcError = false;
                  }
                  break;
                default:
                  return;
              }
              break;
            }
          }
          // Common unlock for each path that breaks out of the switch.
          exchangeLock.unlock();
        }
      };
      Looper.loop();
    }
  }

  /**
   * Runs on a Timer thread and posts event 14 to the control looper. Taking exchangeLock first
   * makes the post wait while another thread is changing the protocol state.
   */
  private class ReplyTimeoutTask extends TimerTask
  {
    private ReplyTimeoutTask()
    {
    }
    public void run() {
      exchangeLock.lock();
      if (BluetoothDownloader.ctrlHandler != null)
      {
        Message msg = BluetoothDownloader.ctrlHandler.obtainMessage();
        msg.arg1 = 14;
        msg.obj = null;
        msg.sendToTarget();
      }

      exchangeLock.unlock();
    }
  }

  /**
   * Runs on a Timer thread and posts event 5 to the control looper, under exchangeLock for the
   * same reason as ReplyTimeoutTask.
   */
  private class AckTimeoutTask extends TimerTask
  {
    private AckTimeoutTask()
    {
    }

    public void run() {
      exchangeLock.lock();
      if (BluetoothDownloader.ctrlHandler != null) {
        LandiLog.info("landiDownload", "WaitAckTimeoutTask-send ack timeout error handle event");
        Message msg = BluetoothDownloader.ctrlHandler.obtainMessage();
        msg.arg1 = 5;
        msg.obj = null;
        msg.sendToTarget();
      }
      exchangeLock.unlock();
    }
  }

  /**
   * Owns the socket's streams. write sends one encoded frame and turns an IOException into event
   * 20 for the control handler. If the streams cannot be obtained they stay null, and the
   * NullPointerException this causes in write is caught by exchangeData.
   */
  private class SocketThread extends Thread {
    private BluetoothSocket socket;
    private final InputStream inStream;
    private final OutputStream outStream;

    public SocketThread(BluetoothSocket socket)
    {
      LandiLog.info("landiDownload", "create ExchangeThread");

      this.socket = socket;
      InputStream tmpIn = null;
      OutputStream tmpOut = null;

      try
      {
        tmpIn = socket.getInputStream();
        tmpOut = socket.getOutputStream();
      }
      catch (IOException e) {
        LandiLog.warn("landiDownload", "temp sockets not created", e);
      }

      this.inStream = tmpIn;
      this.outStream = tmpOut;
    }

    public void run()
    {
    }

    public void write(byte[] buffer)
    {
      try {
        this.outStream.write(buffer);
      } catch (IOException e) {
        LandiLog.warn("landiDownload", "Exception during write", e);

        if (BluetoothDownloader.ctrlHandler != null) {
          Message msg = BluetoothDownloader.ctrlHandler.obtainMessage();
          msg.arg1 = 20;
          msg.obj = null;
          msg.sendToTarget();
        }
      }
    }

    public void cancel()
    {
    }
  }

  /**
   * Connects the socket off the caller's thread and reports the result through connectSucceeded
   * and connectCondition.
   */
  private class ConnectThread extends Thread
  {
    private BluetoothSocket socket;

    @SuppressLint("NewApi")
    public ConnectThread(BluetoothSocket tmp)
    {
      this.socket = tmp;
    }

    @SuppressLint("NewApi")
    public void run()
    {
      LandiLog.verbose("landiDownload", "BEGIN ConnectThread ");
      boolean byMe = false;
      try
      {
        if (this.socket == null) {
          LandiLog.error("landiDownload", "mmSocket == null--1--");
        } else {
          // Waits 3 s before connecting; the 60 s wait in connectDevice includes this delay.
          Thread.sleep(3000L);
          LandiLog.info("landiDownload", "BEGIN mmSocket.connect()");
          this.socket.connect();
          byMe = true;
        }

      }
      catch (IOException e)
      {
        LandiLog.error("landiDownload", "connect failed--1--IOException--message=" + 
          e.getMessage());
      } catch (InterruptedException e) {
        e.printStackTrace();
        LandiLog.error("landiDownload", "connect failed--1--InterruptedException");
      } catch (IllegalArgumentException localIllegalArgumentException) {
        localIllegalArgumentException.printStackTrace();
      } catch (NullPointerException localNullPointerException) {
        localNullPointerException.printStackTrace();
        LandiLog.error("landiDownload", "connect failed--2--NullPointerException");
      }
      // On failure the socket is closed through cancel before the waiting thread is released.
      if (!byMe) {
        LandiLog.error("landiDownload", "connect failed");
        if (BluetoothDownloader.this.connectThread != null) {
          BluetoothDownloader.this.connectThread.cancel();
        }
        BluetoothDownloader.this.connectThread = null;

        BluetoothDownloader.this.connectSucceeded = false;
      } else {
        LandiLog.error("landiDownload", "connect ok");
        BluetoothDownloader.this.connectSucceeded = true;
      }
      // Opened on both outcomes, so connectDevice wakes as soon as the attempt has ended.
      BluetoothDownloader.this.connectCondition.open();
    }

    /**
     * Closes the socket at most once, since the reference is cleared. The lock is held only if
     * tryLock succeeded within 1 s, and only then released.
     */
    public void cancel()
    {
      try
      {
        LandiLog.info("landiDownload", "SetupConnectionThread--cancel()");
        boolean lockSuccess = false;
        try {
          lockSuccess = BluetoothDownloader.this.socketLock.tryLock(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
        LandiLog.info("landiDownload", "SetupConnectionThread--cancel()--get socketObjectLock");
        if (this.socket != null)
        {
          this.socket.close();
          this.socket = null;
        }
        if (lockSuccess) {
          BluetoothDownloader.this.socketLock.unlock();
        }
      } catch (IOException e) {
        LandiLog.warn("landiDownload", "unable to close socket,socket during connection failure", e);
      }
    }
  }

  private void setDeviceState(int closed)
  {
    this.deviceState = closed;
  }

  /**
   * Returns 0 if ConnectThread connected within 60 s. Otherwise it sets state 0, closes the
   * socket, pauses 100 ms and returns -2, the value of ERROR_CONNECT_FAILED.
   */
  private int connectDevice(BluetoothSocket socket)
  {
    this.connectSucceeded = false;
    this.connectCondition = new ConditionVariable();
    this.connectThread = new ConnectThread(socket);
    this.connectThread.start();
    this.connectCondition.block(60000L);
    this.connectCondition.close();
    this.connectCondition = null;
    if (this.connectSucceeded) {
      LandiLog.error("landiDownload", "connecting bluetooth success");
      return 0;
    }
    setDeviceState(0);
    if (this.connectThread != null) {
      this.connectThread.cancel();
      this.connectThread = null;
    }

    try
    {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    LandiLog.error("landiDownload", "connecting bluetooth failed");
    return -2;
  }

  /**
   * Encodes a frame with FrameCodec, whose shared counter supplies its frame number, and writes
   * it. Returns 0 on both paths. A NullPointerException, such as after the socket thread is torn
   * down, is reported only by a thread that after 200 ms opens sendCondition, so a waiting
   * sendFrame returns, and sends -100 to the callback.
   */
  private int exchangeData(CommData commData)
  {
    try
    {
      FrameBuilder tplStream = FrameCodec.encode(commData);
      byte[] data = tplStream.toBytes();
      this.socketThread.write(data);

      return 0;
    }
    catch (NullPointerException _e)
    {
      LandiLog.error("landiDownload", "exchangeData(CommData commdata)--NullPointerException");
      Thread thread = new Thread() {
        public void run() {
          try {
            Thread.sleep(200L);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }

          sendCondition.open();

          if (callback != null)
            callback.onDownloadError(
              -100);
        }
      };
      thread.start();
    }
    return 0;
  }

  /**
   * Sends one 'D' frame and blocks until the control handler resolves it. Returns -2 if the device
   * is not open and -1 if another frame is in flight; otherwise it returns 0 once sendCondition
   * opens, whether through a matching ACK or a failure. The caller learns the outcome from
   * downloadState after waiting on downloadCondition.
   */
  private int sendFrame(List<Byte> sendBuffer, long waitTime)
  {
    this.exchangeLock.lock();
    LandiLog.error("landiDownload", "exchange timeout:" + waitTime);

    if (!this.deviceOpen) {
      LandiLog.error("landiDownload", "exhangeData Device is not open");
      this.exchangeLock.unlock();
      return -2;
    }

    if (this.exchanging) {
      LandiLog.error("landiDownload", "exchanging data,can't enter exchanging data");
      this.exchangeLock.unlock();
      return -1;
    }

    LandiLog.info("landiDownload", "Enter Sending!");

    this.exchanging = true;
    // State 3 makes the control handler treat the next frames as the ACK or NAK for this one.
    setDeviceState(3);

    byte[] data = new byte[sendBuffer.size()];

    for (int s = 0; s < sendBuffer.size(); s++) {
      data[s] = ((Byte)sendBuffer.get(s)).byteValue();
    }

    // The ack timeout grows by 1 s per full 3072 bytes, on top of 1.5 s. Example: a 2052-byte data
    // packet gives 0*1000+1500 = 1500 ms, and a 7000-byte payload would give 2*1000+1500 = 3500
    // ms.
    this.ackTimeout = ((int)(sendBuffer.size() / 3072) * 1000 + 1500);
    LandiLog.info("landiDownload", "mAckTimeout = " + this.ackTimeout);

    if (this.ackTimer != null) {
      this.ackTimer.cancel();
      this.ackTimer = null;
    }
    this.ackTimer = new Timer();
    this.ackTimer.schedule(new AckTimeoutTask(), this.ackTimeout);
    // The reply timeout is the larger of the two values and matters only when commandMode arms the
    // reply timer. Handshake requests pass 5000, so they get 5000 ms.
    if (waitTime > this.ackTimeout)
      this.replyTimeout = waitTime;
    else {
      this.replyTimeout = this.ackTimeout;
    }

    // Only command frames expect a reply after the ACK, so only they arm the reply timer.
    if (this.commandMode) {
      if (this.replyTimer != null) {
        this.replyTimer.cancel();
        this.replyTimer = null;
      }
      this.replyTimer = new Timer();
      this.replyTimer.schedule(new ReplyTimeoutTask(), this.replyTimeout);
    }

    // Kept for resending after a NAK or timeout.
    this.lastSentFrame = new CommData((byte)'D', sendBuffer);
    exchangeData(this.lastSentFrame);
    // Closed while exchangeLock is still held. The handler needs that lock before it can open the
    // condition, so an ACK arriving right after the write cannot be lost between open and close.
    this.sendCondition.close();
    this.exchangeLock.unlock();

    LandiLog.debug("landiDownload", "mSendFrameBlockConditione block");
    // Waits without a time limit; the ack timer and the retry handling are what eventually open it
    // on failure.
    this.sendCondition.block();
    LandiLog.error("landiDownload", "mSendFrameBlockConditione block and close...");
    return 0;
  }

  /**
   * Runs a full download on the caller's thread: classify the file, announce its CRC with a 'p'
   * frame, send each file or sub-file through downloadChunks, then send endMarker. Returns 0 on
   * success and a negative code otherwise. Failure paths reset the download flags, and most of
   * them also notify the callback from a new thread.
   */
  private int downloadBytes(byte[] rawFileData, DownloadCallback dlCallback)
  {
    int readLen = rawFileData.length;
    this.lastCallback = dlCallback;

    if (!this.deviceOpen) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "Device is not open");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread = new Thread() {
        public void run() {
          if (lastCallback != null)
            lastCallback.onDownloadError(
              -6);
        }
      };
      thread.start();
      return -6;
    }

    // Rejects an overlapping download without touching the running one's state.
    if (this.downloading) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "is downloading state,you cann't download again");
      Thread thread = new Thread() {
        public void run() {
          if (lastCallback != null)
            lastCallback.onDownloadError(
              ERROR_ALREADY_DOWNLOADING);
        }
      };
      thread.start();
      return ERROR_ALREADY_DOWNLOADING;
    }

    // A fresh condition per download starts closed, so an open left over from an earlier download
    // cannot release the first wait.
    this.downloadCondition = new ConditionVariable();
    this.callback = dlCallback;
    this.downloading = true;
    this.downloadState = DownloadState.DOWNLOAD_START;
    this.commandMode = false;
    this.expectDownloadAck = false;
    this.receivedSize = 0;

    // Cleared so that a stale reply byte from an earlier download cannot pass the handshake
    // checks.
    for (int i = 0; i < this.recvBuffer.length; i++) {
      this.recvBuffer[i] = 0;
    }

    int xite = -1;

    // The type is found by substring search in the first 16 bytes read as UTF-8. The first match
    // in this order wins, so a header containing both PAR and FONT counts as PARA, and GM is tried
    // only after every other name.
    if (this.fileKind == 0) {
      byte[] tempFileType = new byte[16];
      for (int i = 0; i < 16; i++) {
        tempFileType[i] = rawFileData[i];
      }
      try {
        String strFileName = "";
        strFileName = new String(tempFileType, new String("UTF-8"));
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "fileTypeString=" + strFileName);
        if (strFileName.contains("CTRL")) {
          xite = 0;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is CTRL file");
        } else if (strFileName.contains("USER")) {
          xite = 1;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is USER file");
        }else if (strFileName.contains("PAR")) {
          xite = 2;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is PARA file");
        } else if (strFileName.contains("LANDI-UNS")) {
          xite = 3;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is UNS file");
        } else if (strFileName.contains("FONT")) {
          xite = 4;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is FONT file");
        } else if (strFileName.contains("USCFG")) {
          xite = 5;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is USCFG file");
        } else if (strFileName.contains("DBCFG")) {
          xite = 6;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is DBCFG file");
        } else if (strFileName.contains("PMPT")) {
          xite = 7;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is PROMPT file");
        } else if (strFileName.contains("BTFW")) {
          xite = 8;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is BTFW file");
        } else if (strFileName.contains("GM")) {
          xite = 9;
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "file is GM file");
        } else {
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "no surport type--0");
          sendBuffer.clear();
          downloading = false;
          expectDownloadAck = false;
          receivedSize = 0;
          commandMode = true;
          downloadState = DownloadState.DOWNLOAD_END;

          Thread thread = new Thread() {
            public void run() {
              if (callback != null)
                callback.onDownloadError(-1);
            }
          };
          thread.start();
          return -1;
        }
      }
      catch (UnsupportedEncodingException e)
      {
        // If decoding fails the type stays -1, which downloadChunks rejects as unsupported.
        e.printStackTrace();
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "UnsupportedEncodingException");
        xite = -1;
      }
    } else if (this.fileKind == 1) {
      xite = 50;
    } else {
      xite = -1;
    }

    int fileNum = 0;
    int i = 0;
    int result = 0;

    // UNS container layout read below: bytes 16 and 17 hold the CRC16 low and high byte of
    // everything from byte 18 on, and bytes 18 and 19 the sub-file count, low byte first. From
    // byte 128 there is one 32-byte entry per sub-file, with its offset at +0 and its length at
    // +4, both four bytes low first.
    if (xite == 3) {
      this.unsFile = true;
      byte[] constFile1CRC16HIBE = new byte[2];
      byte[] constFile1CRC16LOBE = new byte[2];
      constFile1CRC16LOBE[0] = rawFileData[16];
      constFile1CRC16HIBE[0] = rawFileData[17];

      // Example: bytes 18 = 0x03 and 19 = 0x00 give 3 sub-files. The masks keep a byte of 0x80 or
      // more from turning the result negative.
      fileNum = 0xFF00 & rawFileData[19] * 256;
      fileNum += 255 & rawFileData[18];

      int fileOffSet = 0;
      int fileLen = 0;

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "rawFileData[16]=" + rawFileData[16] + ",rawFileData[17]=" + rawFileData[17] + ",rawFileData[18]=" + 
        rawFileData[18] + ",rawFileData[19]=" + rawFileData[19]);
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "((int)rawFileData[18])&0xff=" + (0xFF & rawFileData[18]));
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "fileNum=" + fileNum);

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "uns_CRC16_hi=" + constFile1CRC16HIBE[0] + ",uns_CRC16_low=" + 
        constFile1CRC16LOBE[0]);

      // The CRC covers bytes 18 to the end, including the directory and the sub-file data.
      byte[] fileAllData = new byte[readLen - 18];
      for (int m = 18; m < readLen; m++) {
        fileAllData[(m - 18)] = rawFileData[m];
      }

      Crc16 xcrccalc = new Crc16();
      short CRC = xcrccalc.calculate(fileAllData);
      byte[] HIValue = new byte[2];
      byte[] LOValue = new byte[2];

      LOValue[0] = ((byte)(CRC & 0xFF));
      HIValue[0] = ((byte)(CRC >> 8 & 0xFF));

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "cac_uns_CRC16_hi=" + (0xFF & HIValue[0]) + ",cac_uns_CRC16_low=" + (0xFF & LOValue[0]) + ",cac_uns_CRC16=" + (0xFFFF & CRC));

      // A mismatch aborts before anything is sent, and ERROR_UNS_CRC goes to the callback.
      if ((LOValue[0] != constFile1CRC16LOBE[0]) || (HIValue[0] != constFile1CRC16HIBE[0])) {
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "uns CRC wrong");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread() {
          public void run() {
            if (callback != null) {
              callback.onDownloadError(ERROR_UNS_CRC);
            }
          }
        };
        thread.start();
        return -1;
      }

      this.totalFrames = 0;
      this.doneFrames = 0;
      int t;
      int k;
      // First pass: check each sub-file's type and count its frames. This makes the progress total
      // known, and no transfer starts for a container that holds an unsupported sub-file.
      for (t = 0; t < fileNum; t++)
      {
        // Example: offset bytes 128 to 131 = 0x00 0x10 0x00 0x00 give 4096.
        fileOffSet = 0xFF000000 & rawFileData[(131 + t * 32)] * 256 * 256 * 256;
        fileOffSet += (0xFF0000 & rawFileData[(130 + t * 32)] * 256 * 256);
        fileOffSet += (0xFF00 & rawFileData[(129 + t * 32)] * 256);
        fileOffSet += (0xFF & rawFileData[(128 + t * 32)]);

        fileLen = 0xFF000000 & rawFileData[(135 + t * 32)] * 256 * 256 * 256;
        fileLen += (0xFF0000 & rawFileData[(134 + t * 32)] * 256 * 256);
        fileLen += (0xFF00 & rawFileData[(133 + t * 32)] * 256);
        fileLen += (0xFF & rawFileData[(132 + t * 32)]);

        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);

        byte[] tempFileType1 = new byte[16];
        for (k = 0; k < 16; k++) {
          tempFileType1[k] = rawFileData[(fileOffSet + k)];
        }
        try
        {
          String strFileName = "";
          strFileName = new String(tempFileType1, new String("UTF-8"));
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",fileTypeString=" + strFileName);
          if (strFileName.contains("CTRL")) {
            xite = 0;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is CTRL file");
          } else if (strFileName.contains("USER")) {
            xite = 1;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is USER file");
          } else if (strFileName.contains("PAR")) {
            xite = 2;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is PARA file");
            // PARA sub-files are limited to 8192 bytes, which is two frames. The transfer loop
            // applies the same limit, so the frame count and the transfer agree.
            if (fileLen > 8192) {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
              fileLen = 8192;
            } else {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",PARA file--fileLen=" + fileLen);
            }
          }
          else if (strFileName.contains("FONT")) {
            xite = 4;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is FONT file");
          } else if (strFileName.contains("USCFG")) {
            xite = 5;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is USCFG file");
          } else if (strFileName.contains("DBCFG")) {
            xite = 6;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is DBCFG file");
          } else if (strFileName.contains("PMPT")) {
            xite = 7;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is PROMPT file");
          } else if (strFileName.contains("BTFW")) {
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is BTFW file");
            xite = 8;
          } else if (strFileName.contains("GM")) {
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",file is GM file");
            xite = 9;
          } else {
            LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",no surport type--0");
            this.sendBuffer.clear();
            this.downloading = false;
            this.expectDownloadAck = false;
            this.receivedSize = 0;

            this.commandMode = true;
            this.downloadState = DownloadState.DOWNLOAD_END;

            Thread thread = new Thread()
            {
              public void run()
              {
                if (BluetoothDownloader.this.callback != null)
                  BluetoothDownloader.this.callback.onDownloadError(
                    -2);
              }
            };
            thread.start();
            return -1;
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + 0 + ",UnsupportedEncodingException--11");
        }

        // Ceiling division by the 4096-byte frame size: a 10000-byte sub-file counts
        // (10000+4095)/4096 = 3 frames, and an empty one counts 0.
        int singleFileTotalFrame = (fileLen + 4096 - 1) / 4096;
        this.totalFrames += singleFileTotalFrame;
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "k=" + t + ",fileLen=" + fileLen + ",singleFileTotalFrame=" + singleFileTotalFrame);
      }

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "AllFileTotalFrame=" + this.totalFrames);

      // Announce the container with a 'p' frame carrying the CRC high byte, then the low byte;
      // expectDownloadAck makes its ACK alone complete the wait.
      this.sendBuffer.clear();
      this.sendBuffer.add(Byte.valueOf((byte)'p'));

      this.sendBuffer.add(Byte.valueOf(HIValue[0]));
      this.sendBuffer.add(Byte.valueOf(LOValue[0]));

      this.expectDownloadAck = true;
      this.commandMode = false;

      int retValue = sendFrame(this.sendBuffer, 1000L);
      if (retValue < 0) {
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "downloadSendData failed--222222");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread()
        {
          public void run() {
            if (BluetoothDownloader.this.callback != null)
              BluetoothDownloader.this.callback.onDownloadError(
                -3);
          }
        };
        thread.start();
        return -2;
      }
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--3333333");
      // Wait up to 10 s. Any state other than DOWNLOAD_SEND_OK aborts, including a state left
      // unchanged by a wait that ran out.
      this.downloadCondition.block(10000L);
      this.downloadCondition.close();
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--333333333");
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

      switch (this.downloadState) {
        case DOWNLOAD_TIMEOUT:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
        case DOWNLOAD_ERROR:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
        case DOWNLOAD_SEND_OK:
          break;
        case DOWNLOAD_RECEIVE:
        case DOWNLOAD_END:
        case DOWNLOAD_START:
        default:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
      }

      // Second pass: transfer each sub-file, adding its frames to doneFrames so that progress
      // continues from the frames already sent. On failure the loop stops early and i stays below
      // fileNum, which skips the end marker.
      i = 0;
      while (i < fileNum) {
        int tempCount = i * 32;
        fileOffSet = 0xFF000000 & rawFileData[(tempCount + 131)] * 256 * 256 * 256;
        fileOffSet += (0xFF0000 & rawFileData[(tempCount + 130)] * 256 * 256);
        fileOffSet += (0xFF00 & rawFileData[(tempCount + 129)] * 256);
        fileOffSet += (0xFF & rawFileData[(tempCount + 128)]);

        fileLen = 0xFF000000 & rawFileData[(tempCount + 135)] * 256 * 256 * 256;
        fileLen += (0xFF0000 & rawFileData[(tempCount + 134)] * 256 * 256);
        fileLen += (0xFF00 & rawFileData[(tempCount + 133)] * 256);
        fileLen += (0xFF & rawFileData[(tempCount + 132)]);

        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);

        // Copy the sub-file out of the container; its own first 16 bytes carry its type name.
        byte[] fdata = new byte[fileLen];
        for (int s1 = fileOffSet; s1 < fileOffSet + fileLen; s1++) {
          fdata[(s1 - fileOffSet)] = rawFileData[s1];
        }

        byte[] tempFileType1 = new byte[16];
        for (k = 0; k < 16; k++) {
          tempFileType1[k] = fdata[k];
        }
        xite = -1;
        try
        {
          String strFileName = "";
          strFileName = new String(tempFileType1, new String("UTF-8"));
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",fileTypeString=" + strFileName);
          if (strFileName.contains("CTRL")) {
            xite = 0;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is CTRL file");
          } else if (strFileName.contains("USER")) {
            xite = 1;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is USER file");
          } else if (strFileName.contains("PAR")) {
            xite = 2;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is PARA file");
            if (fileLen > 8192) {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
              fileLen = 8192;
            } else {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",PARA file--fileLen=" + fileLen);
            }
          }
          else if (strFileName.contains("FONT")) {
            xite = 4;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is FONT file");
          } else if (strFileName.contains("USCFG")) {
            xite = 5;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is USCFG file");
          } else if (strFileName.contains("DBCFG")) {
            xite = 6;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is DBCFG file");
          } else if (strFileName.contains("PMPT")) {
            xite = 7;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is PROMPT file");
          } else if (strFileName.contains("BTFW")) {
            xite = 8;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is BTFW file");
          } else if (strFileName.contains("GM")) {
            xite = 9;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",file is GM file");
          } else {
            LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",no surport type--0");
            this.sendBuffer.clear();
            this.downloading = false;
            this.expectDownloadAck = false;
            this.receivedSize = 0;
    
            this.commandMode = true;
            this.downloadState = DownloadState.DOWNLOAD_END;

            Thread thread = new Thread() {
              public void run() {
                if (callback != null)
                  callback.onDownloadError(
                    -2);
              }
            };
            thread.start();
            return -1;
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "i=" + i + ",UnsupportedEncodingException--11");
        }
        // PARA data is cut to the first fileLen bytes, which the check above has capped at 8192.
        if (xite == 2) {
          byte[] paraData = new byte[fileLen];
          for (k = 0; k < fileLen; k++) {
            paraData[k] = fdata[k];
          }
          result = downloadChunks(paraData, xite, fileLen);
          if (result != 0)
            break;
        }
        else {
          result = downloadChunks(fdata, xite, fileLen);

          if (result != 0) {
            break;
          }
        }
        this.doneFrames += (fileLen + 4096 - 1) / 4096;
        i++;
      }
    }
    else {
      // Single file: the CRC covers the whole file, and a 'p' frame carrying it is sent before the
      // transfer, as for containers.
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "not uns file");

      Crc16 xcrccalc = new Crc16();
      short CRC = xcrccalc.calculate(rawFileData);
      byte[] HIValue = new byte[2];
      byte[] LOValue = new byte[2];

      LOValue[0] = ((byte)(CRC & 0xFF));
      HIValue[0] = ((byte)(CRC >> 8 & 0xFF));

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "0x70+crc-- data_CRC16 = " + (CRC & 0xFFFF) + ",data_CRC16_hi=" + (0xFF & HIValue[0]) + ",data_CRC16_low=" + (0xFF & LOValue[0]));

      this.sendBuffer.clear();
      this.sendBuffer.add(Byte.valueOf((byte)'p'));

      this.sendBuffer.add(Byte.valueOf(HIValue[0]));
      this.sendBuffer.add(Byte.valueOf(LOValue[0]));

      this.expectDownloadAck = true;
      this.commandMode = false;

      int retValue = sendFrame(this.sendBuffer, 1000L);
      if (retValue < 0) {
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "downloadSendData failed--3333333");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread()
        {
          public void run() {
            if (BluetoothDownloader.this.callback != null)
              BluetoothDownloader.this.callback.onDownloadError(
                -3);
          }
        };
        thread.start();
        return -2;
      }

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--44444444");
      this.downloadCondition.block(10000L);
      this.downloadCondition.close();
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--44444444444");

      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

      switch (this.downloadState) {
        case DOWNLOAD_TIMEOUT:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
        case DOWNLOAD_ERROR:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
        case DOWNLOAD_SEND_OK:
          break;
        case DOWNLOAD_RECEIVE:
        case DOWNLOAD_END:
        case DOWNLOAD_START:
        default:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--3");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -2;
      }

      this.doneFrames = 0;
      this.unsFile = false;
      // PARA files are capped at 8192 bytes, two frames. The 'p' CRC above still covers the whole
      // file, while downloadChunks computes its own CRC over the capped data.
      if (xite == 2) {
    	  if (readLen > 8192) {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "PARA file--size=" + readLen + ",set it to 8192");
              readLen = 8192;
            } else {
              LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "PARA file--fileLen=" + readLen);
            }
            this.totalFrames = (readLen + 4096 - 1) / 4096;
            LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "AllFileTotalFrame=" + this.totalFrames);
            byte[] paraData = new byte[readLen];
            for (int k = 0; k < readLen; k++) {
              paraData[k] = rawFileData[k];
            }
            result = downloadChunks(paraData, xite, readLen);
            // i becomes 1 only on success, so the shared check below sends the end marker only
            // after a successful transfer.
            fileNum = 1;
            if (result != 0)
              i = 0;
            else
              i = 1;
      } else {
    	this.totalFrames = (readLen + 4096 - 1) / 4096;
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "AllFileTotalFrame=" + this.totalFrames);
        result = downloadChunks(rawFileData, xite, readLen);
        fileNum = 1;
        if (result != 0) {
          i = 0;
        } else {
          i = 1;
        }
      }
    }

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "fileNum=" + fileNum + ",i=" + i);
    // All files were sent, so finish with endMarker. A container with zero sub-files reaches this
    // point with i = fileNum = 0.
    if (i == fileNum) {
      this.sendBuffer.clear();
      for (int t = 0; t < this.endMarker.length; t++) {
        this.sendBuffer.add(Byte.valueOf(this.endMarker[t]));
      }
      this.expectDownloadAck = true;
      this.commandMode = false;

      int retValue = sendFrame(this.sendBuffer, 1000L);
      if (retValue < 0) {
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "downloadSendData failed--5");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread() {
          public void run() {
            if (callback != null)
              callback.onDownloadError(
                -100);
          }
        };
        thread.start();
        return -8;
      }
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--5");
      this.downloadCondition.block(10000L);
      this.downloadCondition.close();
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--5");
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

      switch (this.downloadState) {
        case DOWNLOAD_TIMEOUT:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--5");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -8;
        case DOWNLOAD_ERROR:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--5");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -8;
        case DOWNLOAD_SEND_OK:
          // Success leaves downloading and commandMode as they are. endDownload resets them, and
          // until then a new download is refused as already running.
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "Download successful");
          Thread thread = new Thread() {
            public void run() {
              if (callback != null)
                callback.onDownloadComplete();
            }
          };
          thread.start();
          return 0;
        case DOWNLOAD_RECEIVE:
        case DOWNLOAD_END:
        case DOWNLOAD_START:
        default:
          LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--5");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;
          return -8;
      }
    }
    // result holds the code of the downloadChunks call that failed.
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "Download failed--" + i + " files downloaded");
    return result;
  }

  /**
   * Sends one file to the device in three stages. First a 'P' request with the type code, answered
   * by a data reply carrying the device's CRC and resume frame. Then a 7-byte header with our CRC
   * and length, answered by a reply that starts with 6. Finally the data, as 4096-byte frames
   * split into two packets, each packet acknowledged before the next. Returns 0 when all frames
   * are handled, -1 for an unsupported type, -2 on handshake failures, -5 on packet failures and
   * -8 if the pause is interrupted.
   */
  private int downloadChunks(byte[] subData, int fileType, int fLen)
  {
    LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "begin,type=" + fileType);

    this.downloadState = DownloadState.DOWNLOAD_START;
    this.commandMode = false;
    this.expectDownloadAck = false;
    this.receivedSize = 0;

    for (int i = 0; i < this.recvBuffer.length; i++) {
      this.recvBuffer[i] = 0;
    }

    // Start request: 'P' followed by the file type byte
    this.sendBuffer.clear();
    this.sendBuffer.add(Byte.valueOf((byte)80));

    // Type code byte sent after 'P': 0 gives 67, 1 gives 85, 2 gives 80, 4 gives 68, 5 gives 71, 6
    // gives 72, 7 gives 79, 8 gives 81, 9 gives 73 and 50 gives 78. Type 3 and any other value are
    // unsupported.
    byte GIVE_MEM_CARD = 80;

    if (fileType == 0) {
      GIVE_MEM_CARD = 67;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 1) {
      GIVE_MEM_CARD = 85;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == TYPE_PARA_V2) {
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 4) {
      GIVE_MEM_CARD = 68;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 5) {
      GIVE_MEM_CARD = 71;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 6) {
      GIVE_MEM_CARD = 72;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 7) {
      GIVE_MEM_CARD = 79;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 8) {
      GIVE_MEM_CARD = 81;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 9) {
      GIVE_MEM_CARD = 73;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else if (fileType == 50) {
      GIVE_MEM_CARD = 78;
      this.sendBuffer.add(Byte.valueOf(GIVE_MEM_CARD));
    } else {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "no surport type--2");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;
      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread = new Thread() {
        public void run() {
          if (callback != null)
            callback.onDownloadError(
              -1);
        }
      };
      thread.start();
      return -1;
    }
    // A reply is expected after the ACK, so the reply timer is armed. expectDownloadAck stays
    // false, so only that reply, seen as DOWNLOAD_RECEIVE, ends the wait.
    this.commandMode = true;
    int retValue = sendFrame(this.sendBuffer, 5000L);
    if (retValue < 0) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "downloadSendData failed--1");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread = new Thread() {
        public void run() {
          if (callback != null)
            callback.onDownloadError(
              -3);
        }
      };
      thread.start();
      return -2;
    }

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--1");
    this.downloadCondition.block(10000L);
    this.downloadCondition.close();
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--1");
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

    switch (this.downloadState) {
      case DOWNLOAD_TIMEOUT:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread() {
          public void run() {
            if (callback != null)
              callback.onDownloadError(
                -3);
          }
        };
        thread.start();
        return -2;
      case DOWNLOAD_ERROR:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread1 = new Thread() {
          public void run() {
            if (callback != null)
              callback.onDownloadError(
                -3);
          }
        };
        thread1.start();
        return -2;
      case DOWNLOAD_RECEIVE:
        break;
      case DOWNLOAD_END:
      case DOWNLOAD_START:
      case DOWNLOAD_SEND_OK:
      default:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread2 = new Thread() {
          public void run() {
            if (callback != null)
              callback.onDownloadError(
                -3);
          }
        };
        thread2.start();
        return -2;
    }

    // The reply must begin with 80. Bytes 1 and 2 are the device's CRC high and low byte, and
    // bytes 3 and 4 the frame number, read below.
    if (this.recvBuffer[0] != 80) {
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "hand shake failed,tmprcv!=0x50");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread = new Thread() {
        public void run() {
          if (callback != null)
            callback.onDownloadError(
              -3);
        }
      };
      thread.start();
      return -2;
    }

    byte[] tempCRC16Shake = new byte[20];
    byte[] tempCRC16Frame = new byte[2];

    tempCRC16Frame[1] = this.recvBuffer[1];
    tempCRC16Frame[0] = this.recvBuffer[2];

    // Frame number from which the device still needs data; 0xFFFF means start from the beginning
    int rcvFrameNum = 0;
    // Example: bytes 0x00 and 0x05 give frame 5.
    rcvFrameNum = 0xFF00 & this.recvBuffer[3] * 256;
    rcvFrameNum = rcvFrameNum + (255 & this.recvBuffer[4]);

    if (rcvFrameNum == 65535) {
      rcvFrameNum = 0;
    }

    int flagCRC = 0;
    int fileTotalLen = fLen;
    int totalFrame = (fileTotalLen + 4096 - 1) / 4096;
    int sendLen = 0;
    int sendLeft = fileTotalLen;

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "rcv_CRC16_hi = " + tempCRC16Frame[1] + ",rcv_CRC16_low=" + tempCRC16Frame[0] + ",rcvFrameno=" + rcvFrameNum);

    Crc16 xcrccalc = new Crc16();
    short CRC = xcrccalc.calculate(subData);
    byte[] HIValue = new byte[2];
    byte[] LOValue = new byte[2];

    LOValue[0] = ((byte)(CRC & 0xFF));
    HIValue[0] = ((byte)(CRC >> 8 & 0xFF));

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "data_CRC16 = " + (CRC & 0xFFFF) + ",data_CRC16_hi=" + (0xFF & HIValue[0]) + ",data_CRC16_low=" + (0xFF & LOValue[0]));

    // flagCRC 0 means the device holds data with the same CRC, so frames below rcvFrameNum can be
    // skipped; any mismatch forces a full send.
    if ((HIValue[0] != tempCRC16Frame[1]) || (LOValue[0] != tempCRC16Frame[0]))
      flagCRC = 1;
    else {
      flagCRC = 0;
    }

    // Header request: 6, our CRC high and low byte, then the length as four bytes, high byte
    // first. Example: 10000 bytes is 0x00002710, sent as 00 00 27 10.
    tempCRC16Shake[0] = 6;
    tempCRC16Shake[1] = HIValue[0];
    tempCRC16Shake[2] = LOValue[0];

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "size = " + fileTotalLen + ",totalframe=" + totalFrame + ",rcvFrameno=" + rcvFrameNum);

    tempCRC16Shake[3] = ((byte)(fileTotalLen >> 24 & 0xFF));
    tempCRC16Shake[4] = ((byte)(fileTotalLen >> 16 & 0xFF));
    tempCRC16Shake[5] = ((byte)(fileTotalLen >> 8 & 0xFF));
    tempCRC16Shake[6] = ((byte)(fileTotalLen & 0xFF));
    this.sendBuffer.clear();
    for (int i1 = 0; i1 < 7; i1++) {
      this.sendBuffer.add(Byte.valueOf(tempCRC16Shake[i1]));
    }
    this.commandMode = true;
    retValue = sendFrame(this.sendBuffer, 5000L);
    if (retValue < 0) {
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread = new Thread() {
        public void run() {
          if (callback != null) {
            callback.onDownloadError(
              -3);
          }
        }
      };
      thread.start();
      return -2;
    }
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--2");
    this.downloadCondition.block(10000L);
    this.downloadCondition.close();
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--2");
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

    switch (this.downloadState) {
      case DOWNLOAD_TIMEOUT:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread = new Thread() {
          public void run() {
            if (callback != null) {
              callback.onDownloadError(
                -3);
            }
          }
        };
        thread.start();
        return -2;
      case DOWNLOAD_ERROR:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread1 = new Thread() {
          public void run() {
            if (callback != null) {
              callback.onDownloadError(
                -3);
            }
          }
        };
        thread1.start();
        return -2;
      case DOWNLOAD_RECEIVE:
        break;
      case DOWNLOAD_END:
      case DOWNLOAD_START:
      case DOWNLOAD_SEND_OK:
      default:
        LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--1");
        this.sendBuffer.clear();
        this.downloading = false;
        this.expectDownloadAck = false;
        this.receivedSize = 0;

        this.commandMode = true;
        this.downloadState = DownloadState.DOWNLOAD_END;

        Thread thread5 = new Thread() {
          public void run() {
            if (callback != null)
              callback.onDownloadError(
                -3);
          }
        };
        thread5.start();
        return -2;
    }

    // The second reply must begin with 6.
    if (this.recvBuffer[0] != 6) {
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "hand shake failed,tmprcv!=0x06");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread4 = new Thread() {
        public void run() {
          if (callback != null)
            callback.onDownloadError(
              -3);
        }
      };
      thread4.start();
      return -2;
    }

    // Short pause before the first data packet.
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad IOException--2");
      this.sendBuffer.clear();
      this.downloading = false;
      this.expectDownloadAck = false;
      this.receivedSize = 0;

      this.commandMode = true;
      this.downloadState = DownloadState.DOWNLOAD_END;

      Thread thread2 = new Thread() {
        public void run() {
          if (callback != null)
            callback.onDownloadError(
              ERROR_UNKNOWN);
        }
      };
      thread2.start();
      return -8;
    }

    int j = 0; int i = 0;
    // Packet layout: frame index high and low byte, a last-packet flag, a zero byte, then up to
    // 2048 data bytes, hence 2052.
    byte[] tempFrame = new byte[2052];
    byte[] sendData = new byte[2048];
    for (i = 0; i < totalFrame; i++) {
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "totalFrame=" + totalFrame + ",rcvFrameno=" + rcvFrameNum + ",i=" + i);
      // Each frame goes out as two halves, at h = 0 and h = 2048. j advances even for skipped
      // halves, so the file offset stays aligned with the frame index when resuming. Example: 5000
      // bytes make 2 frames; frame 0 sends 2048 + 2048 bytes, frame 1 sends 904 bytes, and its
      // second half, with nothing left, is skipped.
      for (int h = 0; h < this.MAX_FRAME_SIZE; h += this.PACKET_SIZE)
      {
        this.expectDownloadAck = true;

        if (sendLeft > this.PACKET_SIZE) {
          sendLen = this.PACKET_SIZE;
        } else {
          sendLen = sendLeft;
        }

        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + " h=" + 0 + ",sendLen=" + j + ",sendLeft=" + sendLeft);

        for (int k = 0; k < sendLen; k++) {
          sendData[k] = subData[(k + j)];
        }
        j += sendLen;
        sendLeft = fileTotalLen - j;

        // Frames the device already holds are skipped when the CRC matched
        if (((flagCRC == 0) && (i < rcvFrameNum)) || (sendLen <= 0))
          continue;
        tempFrame[0] = ((byte)(i / 256));
        tempFrame[1] = ((byte)(i % 256));

        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "sendData[0]=" + tempFrame[0] + ",sendData[1]=" + tempFrame[1] + ",realsize=" + sendLen);

        // The flag marks the end of a frame: the second half, a short packet, or the file's last
        // bytes. Example: the 904-byte final packet above gets 1.
        if ((h == this.PACKET_SIZE) || (sendLen < this.PACKET_SIZE) || (sendLeft < 1)) {
          tempFrame[2] = 1;
        } else {
          tempFrame[2] = 0;
        }
        tempFrame[3] = 0;

        for (int k = 0; k < sendLen; k++) {
          tempFrame[(4 + k)] = sendData[k];
        }

        this.sendBuffer.clear();
        for (int i1 = 0; i1 < sendLen + 4; i1++) {
          this.sendBuffer.add(Byte.valueOf(tempFrame[i1]));
        }

        // Packets expect only the ACK: no reply timer is armed, and expectDownloadAck makes the
        // ACK complete the wait.
        this.commandMode = false;
        retValue = sendFrame(this.sendBuffer, 1000L);
        if (retValue < 0) {
          LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "downloadSendData failed--2");
          this.sendBuffer.clear();
          this.downloading = false;
          this.expectDownloadAck = false;
          this.receivedSize = 0;

          this.commandMode = true;
          this.downloadState = DownloadState.DOWNLOAD_END;

          Thread thread6 = new Thread() {
            public void run() {
              if (callback != null)
                callback.onDownloadError(
                  -100);
            }
          };
          thread6.start();
          return -5;
        }

        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition block--3");
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownLoadCondition close--3");
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "mDownloadState=" + this.downloadState);

        switch (this.downloadState) {
          case DOWNLOAD_TIMEOUT:
            LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_TIMEOUT--3");
            this.sendBuffer.clear();
            this.downloading = false;
            this.expectDownloadAck = false;
            this.receivedSize = 0;

            this.commandMode = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            return -5;
          case DOWNLOAD_ERROR:
            LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "DOWNLOAD_ERROR--3");
            this.sendBuffer.clear();
            this.downloading = false;
            this.expectDownloadAck = false;
            this.receivedSize = 0;

            this.commandMode = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            return -5;
          case DOWNLOAD_SEND_OK:
            // continue moves on to the next half of the frame; every other state falls out of the
            // switch to return -5.
            continue;
          case DOWNLOAD_RECEIVE:
          case DOWNLOAD_END:
          case DOWNLOAD_START:
          default:
            LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "default--DOWNLOAD_ERROR--3");
            this.sendBuffer.clear();
            this.downloading = false;
            this.expectDownloadAck = false;
            this.receivedSize = 0;

            this.commandMode = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
        }

        return -5;
      }

      // Progress is reported only for frames actually sent, not for those skipped on resume. For a
      // container, the index is offset by the frames of earlier sub-files and measured against the
      // container total.
      if ((flagCRC != 0) || (i >= rcvFrameNum)) {
        this.progressIndex = i;
        if (this.unsFile) {
          this.progressTotal = this.doneFrames;

          Thread thread7 = new Thread() {
            public void run() {
              if (callback != null)
                callback.onDownloadProgress(
                  progressIndex + 1 + 
                  progressTotal, 
                  totalFrames);
            }
          };
          thread7.start();
        } else {
          this.progressTotal = totalFrame;

          Thread thread8 = new Thread() {
            public void run() {
              if (callback != null) {
                callback.onDownloadProgress(
                  progressIndex + 1, progressTotal);
              }
            }
          };
          thread8.start();
        }
      }
    }

    if (i == totalFrame) {
      return 0;
    }

    return -8;
  }

  private int getDeviceState()
  {
    return this.deviceState;
  }

  /**
   * Returns to idle (state 2) with the default timeouts and clears exchanging, so the next
   * sendFrame is accepted. Callers cancel the timers themselves.
   */
  private void resetToConnected()
  {
    this.ackTimeout = 1000L;
    this.replyTimeout = 5000L;
    setDeviceState(2);
    this.exchanging = false;
  }

  /**
   * Like resetToConnected, but moves to state 0 and clears deviceOpen, which makes sendFrame
   * return -2.
   */
  private void resetToDisconnected()
  {
    this.ackTimeout = 1000L;
    this.replyTimeout = 5000L;
    setDeviceState(0);
    this.exchanging = false;
    this.deviceOpen = false;
  }

  /**
   * Takes a socket that is already connected. It builds all per-instance state and starts the
   * socket, control and unpack threads, ending in state 2 with deviceOpen set, so a download can
   * start right away; no connect step runs here.
   */
  public BluetoothDownloader(BluetoothSocket socket, String virtualFlag)
  {
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "landiDownload version=" + VERSION);
    this.ctrlThread = null;
    this.unpackThread = null;
    this.frameBuilder = null;
    this.lrc = 0;
    this.deviceOpen = false;
    this.exchanging = false;
    this.lrcError = false;

    ctrlHandler = null;
    this.lastStateConnected = false;
    this.unpackHandler = null;

    this.sendRetryCount = 0;
    this.ackTimer = null;
    this.replyTimer = null;
    this.lastSentFrame = null;
    this.commandMode = true;
    this.sendCondition = new ConditionVariable();

    deviceReady = false;
    this.badAckCount = 0;
    this.downloading = false;
    this.expectDownloadAck = false;

    this.unpackState = FrameState.STX;
    this.exchangeLock = new ReentrantLock();
    this.socketLock = new ReentrantLock();
    this.rawDataList.clear();
    this.frameDataList.clear();
    this.frameBuilder = new FrameBuilder();
    try
    {
      // A fixed seed gives the same first value on each construction, so the codec's starting
      // frame number is the same every time. nextInt()%256 lies in -255..255 before the byte cast.
      Random r1 = new Random(256L);
      byte temp = (byte)(r1.nextInt() % 256);
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "creator fun--framNum =" + temp);
      FrameCodec.init(2048, (short)temp, (short)0, (byte)1);
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    synchronized (this.unpackLock) {
      this.unpackState = FrameState.STX;
      this.rawDataList.clear();
      this.frameDataList.clear();
      this.frameBuilder = new FrameBuilder();
      this.lrc = 0;
    }

    // The socket thread starts first so exchangeData has a writer, then the two looper threads.
    // The 100 ms sleeps give the loopers time to create their handlers; until they do, events and
    // incoming data find no handler.
    this.socketThread = new SocketThread(socket);
    this.socketThread.start();
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "creat CtrlThread");
    this.ctrlThread = new CtrlThread();
    this.ctrlThread.start();

    LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "creat UnpackDataThread");
    this.unpackThread = new UnpackThread();
    this.unpackThread.start();

    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // The device is marked open and idle only after the threads are started, since sendFrame
    // checks deviceOpen.
    this.deviceOpen = true;
    this.exchanging = false;
    setDeviceState(2);
  }

  /**
   * Reads the file and hands it to downloadBytes. A one-byte result from readFileBytes is taken as
   * its failure signal, so a genuine one-byte file is refused the same way. Files under 16 bytes
   * lack the type header and are refused with -1.
   */
  public int downloadFile(String absolutePath, DownloadCallback dlCallback)
  {
    LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad(path, dlCB");
    this.fileKind = 0;
    this.lastCallback = dlCallback;

    // NLP files skip header detection and are downloaded as type 50.
    if ((absolutePath.endsWith("NLP")) || (absolutePath.endsWith("nlp"))) {
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "newLand download--0");
      this.fileKind = 1;
    }
    byte[] fData = readFileBytes(absolutePath);

    int fLen = fData.length;
    if (fLen == 1) {
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException");

      // File not found returns -3 and reports -4 (ERROR_FILE_NOT_FOUND); a read error returns -4
      // and reports -5.
      switch (fData[0]) {
        case 1:
          Thread thread = new Thread() {
            public void run() {
              if (lastCallback != null)
                lastCallback.onDownloadError(
                  -4);
            }
          };
          thread.start();
          return -3;
        case 2:
          Thread thread1 = new Thread() {
            public void run() {
              if (lastCallback != null)
                lastCallback.onDownloadError(
                  -5);
            }
          };
          thread1.start();
          return -4;
      }
      return -4;
    }
    if (fLen < 16) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "fileLen<16, no surport this file");
      Thread thread = new Thread() {
        public void run() {
          if (lastCallback != null)
            lastCallback.onDownloadError(-1);
        }
      };
      thread.start();
      return -1;
    }

    return downloadBytes(fData, dlCallback);
  }

  /**
   * Makes the same checks as downloadFile, then builds a container holding only the sub-files
   * whose name matches config before downloading. No match reports -18 (ERROR_NO_MATCH_FILE) and
   * returns -1.
   */
  public int downloadFileWithConfig(String absolutePath, DownloadCallback dlCallback, String config)
  {
    LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad(path, dlCB, hardcfg) begin");
    LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "filePath=" + absolutePath + ",hardcfg=" + config);
    this.fileKind = 0;
    this.lastCallback = dlCallback;

    if ((absolutePath.endsWith("NLP")) || (absolutePath.endsWith("nlp"))) {
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "newLand download--0");
      this.fileKind = 1;
    }
    byte[] fData = readFileBytes(absolutePath);

    int fLen = fData.length;
    if (fLen == 1) {
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException");

      switch (fData[0]) {
        case 1:
          Thread thread = new Thread() {
            public void run() {
              if (lastCallback != null)
                lastCallback.onDownloadError(
                  -4);
            }
          };
          thread.start();
          return -3;
        case 2:
          Thread thread1 = new Thread() {
            public void run() {
              if (lastCallback != null)
                lastCallback.onDownloadError(
                  -5);
            }
          };
          thread1.start();
          return -4;
      }
      return -4;
    }
    if (fLen < 16) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "fileLen<16, no surport this file");
      Thread thread = new Thread() {
        public void run() {
          if (lastCallback != null)
            lastCallback.onDownloadError(
              -1);
        }
      };
      thread.start();
      return -1;
    }
    byte[] fData1 = buildHardConfigFile(fData, config);
    if ((fData1.length == 1) && (fData1[0] == 1)) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "NOT_FIND_MATCH_FILE");
      Thread thread = new Thread() {
        public void run() {
          if (lastCallback != null)
            lastCallback.onDownloadError(
              -18);
        }
      };
      thread.start();
      return -1;
    }
    return downloadBytes(fData1, dlCallback);
  }

  /**
   * Stops both timers and both loopers, drops the socket thread and clears the download flags.
   * deviceOpen and deviceState are left as they were.
   */
  public void endDownload()
  {
    LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "downloadEnd begin");

    if (this.replyTimer != null) {
      this.replyTimer.cancel();
      this.replyTimer = null;
    }
    if (this.ackTimer != null) {
      this.ackTimer.cancel();
      this.ackTimer = null;
    }
    if (ctrlHandler != null) {
      // Control messages are posted through obtainMessage() with what 0, so this discards the
      // pending events before the looper is told to quit.
      ctrlHandler.removeMessages(0);
      ctrlHandler.getLooper().quit();
      ctrlHandler = null;
      this.ctrlThread = null;
    }
    if (this.unpackHandler != null) {
      this.unpackHandler.removeMessages(0);
      this.unpackHandler.getLooper().quit();
      this.unpackHandler = null;
      this.unpackThread = null;
    }
    if (this.socketThread != null) {
      this.socketThread.cancel();
      this.socketThread = null;
    }
    this.sendBuffer.clear();
    this.downloading = false;
    this.expectDownloadAck = false;
    this.receivedSize = 0;
    this.commandMode = true;
    this.downloadState = DownloadState.DOWNLOAD_END;
    LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "downloadEnd end");
  }

  /**
   * Reads the whole file in one read, sized by available(). On failure it returns a one-byte array
   * instead of data: 1 when the file cannot be opened, and 2 for any later I/O error or a short
   * read.
   */
  private byte[] readFileBytes(String absolutePath)
  {
    InputStream is = null;
    byte[] fData = null;
    int size = 0;
    int readLen = 0;
    LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "filePath=" + absolutePath);
    try
    {
      is = new FileInputStream(absolutePath);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException--1");
      byte[] tempData = new byte[1];
      tempData[0] = 1;
      return tempData;
    }
    try
    {
      size = is.available();
    } catch (IOException e) {
      e.printStackTrace();
      LandiLog.debug("landiDownload", CommVersionInfo.getLogPrefix() + "downLoad IOException--1");
      try {
        is.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      byte[] tempData = new byte[1];
      tempData[0] = 2;
      return tempData;
    }

    fData = new byte[size];
    try {
      readLen = is.read(fData);
    } catch (IOException e) {
      e.printStackTrace();
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "is.read failed--IOException--");

      try
      {
        is.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      byte[] tempData = new byte[1];
      tempData[0] = 2;
      return tempData;
    }
    // A single read may return fewer bytes than available() reported; that case is treated as a
    // failure rather than read again.
    if (readLen != size) {
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + "file size!=readLen,size=" + size + ",readLen=" + readLen);
      try {
        is.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      byte[] tempData = new byte[1];
      tempData[0] = 2;
      return tempData;
    }
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
      LandiLog.error("landiDownload", CommVersionInfo.getLogPrefix() + " is.close() failed--IOException--");
      byte[] tempData = new byte[1];
      tempData[0] = 2;
      return tempData;
    }
    return fData;
  }

  /**
   * Builds a smaller container from a UNS-style one, keeping only the sub-files whose name matches
   * the hardware config. It returns {1} when config is not recognised or nothing matches.
   */
  private byte[] buildHardConfigFile(byte[] rawFileData, String config)
  {
    String strcfg = "";
    byte[] newFileData = null;
    byte[] subFilesData = null;

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "config=" + config);
    int readLen = rawFileData.length;

    // Sub-file count, low byte first, at bytes 18 and 19.
    int fileNum2 = 0xFF & rawFileData[18] | (0xFF & rawFileData[19]) << 8;

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "readLen=" + readLen + ",fileNum2=" + fileNum2);

    // Both buffers are sized to the input, which is enough because the result keeps the 128-byte
    // header plus a subset of the entries and data.
    newFileData = new byte[readLen];
    subFilesData = new byte[readLen];
    // Header bytes 0 to 127 are copied; the count and the CRC are rewritten at the end.
    System.arraycopy(rawFileData, 0, newFileData, 0, 128);
    int matchCnt = 0;
    int maxStrLen = 0;
    // H1S1 and H2S2 match a 4-byte name. Any config containing H3S3 matches the characters from
    // index 5 on, padded with a space to 3. Example: H3S3-AB gives "AB " and H3S3-ABC gives "ABC";
    // a config shorter than 7 characters is refused.
    if (config.contains("H1S1")) {
      strcfg = "H1S1";
      maxStrLen = 4;
    } else if (config.contains("H2S2")) {
      strcfg = "H2S2";
      maxStrLen = 4;
    } else if (config.contains("H3S3")) {
      if (config.length() < 7) {
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "the parameter config is illegal--config.length()<7");
        byte[] tempData = new byte[1];
        tempData[0] = 1;
        return tempData;
      }
      strcfg = config.substring(5);
      if (strcfg.length() < 3) {
        strcfg = strcfg + " ";
      }
      maxStrLen = 3;
    } else {
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "the parameter config is illegal");
      byte[] tempData = new byte[1];
      tempData[0] = 1;
      return tempData;
    }
    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "strcfg=" + strcfg);

    byte[] fileName = new byte[maxStrLen];

    int subFileHead = 0; int startOffSet = 0; int startOffSet2 = 0;
    int addr = 0;
    int singleFileLen = 0;

    for (int k = 0; k < fileNum2; k++) {
      subFileHead = 128 + 32 * k;
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "subFileHead=" + subFileHead);

      addr = 0xFF & rawFileData[(subFileHead + 3)];
      addr = addr << 8 | 0xFF & rawFileData[(subFileHead + 2)];
      addr = addr << 8 | 0xFF & rawFileData[(subFileHead + 1)];
      addr = addr << 8 | 0xFF & rawFileData[subFileHead];
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "addr=" + addr);

      singleFileLen = 0xFF & rawFileData[(subFileHead + 7)];
      singleFileLen = singleFileLen << 8 | 0xFF & rawFileData[(subFileHead + 6)];
      singleFileLen = singleFileLen << 8 | 0xFF & rawFileData[(subFileHead + 5)];
      singleFileLen = singleFileLen << 8 | 0xFF & rawFileData[(subFileHead + 4)];
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "singleFileLen=" + singleFileLen);

      // Where the name sits in a sub-file: 5 bytes in for a config exactly equal to H1S1 or H2S2,
      // and 48 bytes in otherwise, including longer strings that merely contain those names.
      if ((config.compareTo("H1S1") == 0) || (config.compareTo("H2S2") == 0))
      {
        startOffSet2 = addr + 5;
      }
      else {
        startOffSet2 = addr + 48;
      }
      System.arraycopy(rawFileData, startOffSet2, fileName, 0, maxStrLen);
      try {
        String strFileName = new String(fileName, new String("UTF-8"));
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "strFileName=" + strFileName + ".");

        if (strFileName.compareTo(strcfg) == 0)
        {
          // Matched entries are packed from slot 0. Each offset is first written relative to the
          // packed data area and is shifted once the entry count is known.
          System.arraycopy(rawFileData, subFileHead, newFileData, 128 + matchCnt * 32, 32);

          // Sub-file offset relative to the start of the sub-file data area, little endian
          for (int i = 0; i < 4; i++) {
            newFileData[(128 + matchCnt * 32 + i)] = ((byte)(startOffSet >> i * 8 & 0xFF));
          }

          System.arraycopy(rawFileData, addr, subFilesData, startOffSet, singleFileLen);
          startOffSet += singleFileLen;
          matchCnt++;
        }
      } catch (UnsupportedEncodingException e) {
        LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "get hardconfig UnsupportedEncodingException");
        e.printStackTrace();
      }
    }
    if (matchCnt < 1)
    {
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "not find bin files");
      byte[] tempData = new byte[1];
      tempData[0] = 1;
      return tempData;
    }
    newFileData[18] = ((byte)(matchCnt & 0xFF));
    newFileData[19] = ((byte)(matchCnt >> 8 & 0xFF));

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "subFileNum=" + matchCnt + ",newFileData[18]=" + newFileData[18] + ",newFileData[19]=" + newFileData[19]);

    // The data area follows the packed directory. Example: two matches of 1000 and 500 bytes get
    // relative offsets 0 and 1000, which become 192 and 1192 after adding 128 + 2*32.
    System.arraycopy(subFilesData, 0, newFileData, 128 + matchCnt * 32, startOffSet);
    int newFileLen = 128 + matchCnt * 32 + startOffSet;

    LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "subFilesLen=" + startOffSet);
    int sublen = 0;
    for (int t1 = 0; t1 < matchCnt; t1++)
    {
      subFileHead = 128 + 32 * t1;
      addr = 0xFF & newFileData[(subFileHead + 3)];
      addr = addr << 8 | 0xFF & newFileData[(subFileHead + 2)];
      addr = addr << 8 | 0xFF & newFileData[(subFileHead + 1)];
      addr = addr << 8 | 0xFF & newFileData[subFileHead];
      sublen = 0xFF & newFileData[(subFileHead + 7)];
      sublen = sublen << 8 | 0xFF & newFileData[(subFileHead + 6)];
      sublen = sublen << 8 | 0xFF & newFileData[(subFileHead + 5)];
      sublen = sublen << 8 | 0xFF & newFileData[(subFileHead + 4)];
      addr = addr + 128 + 32 * matchCnt;
      LandiLog.info("landiDownload", CommVersionInfo.getLogPrefix() + "addr=" + addr + ",subfileLen=" + sublen);
      newFileData[(subFileHead + 3)] = ((byte)(addr >> 24 & 0xFF));
      newFileData[(subFileHead + 2)] = ((byte)(addr >> 16 & 0xFF));
      newFileData[(subFileHead + 1)] = ((byte)(addr >> 8 & 0xFF));
      newFileData[subFileHead] = ((byte)(addr & 0xFF));
    }

    // New CRC16 over bytes 18 to the end, stored with the low byte at 16 and the high byte at 17,
    // the layout downloadBytes checks.
    int crcLen = newFileLen - 18;
    byte[] crcData = new byte[crcLen];
    System.arraycopy(newFileData, 18, crcData, 0, crcLen);

    Crc16 calc = new Crc16();
    short CRC = calc.calculate(crcData);
    newFileData[16] = ((byte)(CRC & 0xFF));
    newFileData[17] = ((byte)(CRC >> 8 & 0xFF));

    byte[] fileData = new byte[newFileLen];
    System.arraycopy(newFileData, 0, fileData, 0, newFileLen);
    return fileData;
  }

  /**
   * Feeds received bytes into a byte-by-byte frame parser: STX 0x02, type, frame number high and
   * low, length high and low, payload, LRC, ETX 0x03. Each complete frame is posted to the control
   * handler as event 0, with a CommData copy of its payload. A malformed field throws
   * FrameException with a code (-1 STX, -3 type, -2 length, -4 LRC, -5 ETX) and leaves the parser
   * state where it was; the control handler resets it on the resulting event 7.
   */
  public void unpackFrames(byte[] data, int len) throws FrameException
  {
    synchronized (this.unpackLock) {
      for (int i = 0; i < len; i++) {
        this.rawDataList.add(Byte.valueOf(data[i]));
      }
      LandiLog.info("landiDownload", "UnPackBluetoothFrame, rawDataList.size=" + this.rawDataList.size() + ",curUnpackState=" + this.unpackState);

      // Runs until all buffered bytes are consumed; a frame cut off at the end of the data stays
      // in progress and continues with the next call.
      while (this.rawDataList.size() != 0) {
        switch (this.unpackState) {
          case STX:
            LandiLog.info("landiDownload", "STX");

            if (((Byte)this.rawDataList.get(0)).byteValue() != 2) {
              LandiLog.info("landiDownload", "STX is wrong!");
              FrameException e = new FrameException("STX is wrong!");
              e.setCode(-1);
              throw e;
            }
            this.frameBuilder.setStx(((Byte)this.rawDataList.get(0)).byteValue());
            this.rawDataList.remove(0);

            this.unpackState = FrameState.FRAMETYPE;
            break;
          case FRAMETYPE:
            LandiLog.info("landiDownload", "FRAMETYPE");
            LandiLog.info("landiDownload", "FRAMETYPE=" + this.rawDataList.get(0));

            // Accepted frame types are 80, 83, 65, 78, 77, 68 and 67; any other byte here is a
            // frame error.
            if ((((Byte)this.rawDataList.get(0)).byteValue() == 80) || (((Byte)this.rawDataList.get(0)).byteValue() == 83) || (((Byte)this.rawDataList.get(0)).byteValue() == 65) || (((Byte)this.rawDataList.get(0)).byteValue() == 78) || (((Byte)this.rawDataList.get(0)).byteValue() == 77) || (((Byte)this.rawDataList.get(0)).byteValue() == 68) || (((Byte)this.rawDataList.get(0)).byteValue() == 67)) {
              this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
              this.frameBuilder.setType(((Byte)this.rawDataList.get(0)).byteValue());
            } else {
              LandiLog.info("landiDownload", "FrameType is wrong!");
              FrameException e = new FrameException("FrameType is wrong!");
              e.setCode(-3);
              throw e;
            }
            this.rawDataList.remove(0);
            this.unpackState = FrameState.FRAMENUMBER_HI;
            break;
          case FRAMENUMBER_HI:
            LandiLog.info("landiDownload", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (0xFF & ((Byte)this.rawDataList.get(0)).byteValue()));

            this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
            this.rcvFrameNumber = 0;
            // Example: bytes 0x12 then 0x34 give 0x1234 = 4660. The mask keeps a high byte of 0x80
            // or more from sign-extending.
            this.rcvFrameNumber = (0xFF00 & ((Byte)this.rawDataList.get(0)).byteValue() << 8);
            this.rawDataList.remove(0);
            this.unpackState = FrameState.FRAMENUMBER_LO;
            break;
          case FRAMENUMBER_LO:
            LandiLog.info("landiDownload", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (0xFF & ((Byte)this.rawDataList.get(0)).byteValue()));

            this.rcvFrameNumber |= 255 & ((Byte)this.rawDataList.get(0)).byteValue();
            LandiLog.info("landiDownload", "RcvFrameNumber=" + this.rcvFrameNumber);

            this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
            this.rawDataList.remove(0);
            this.frameBuilder.setFrameNumber(this.rcvFrameNumber);
            this.unpackState = FrameState.FRAMELENGTH_HI;
            break;
          case FRAMELENGTH_HI:
            LandiLog.info("landiDownload", "FRAMELENGTH_HI");

            this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
            this.frameLength = 0;
            // A high byte of 0x80 or more makes the short negative, and the length check then
            // rejects it.
            this.frameLength = ((short)(this.frameLength | ((Byte)this.rawDataList.get(0)).byteValue() << 8));
            this.rawDataList.remove(0);
            this.unpackState = FrameState.FRAMELENGTH_LO;
            break;
          case FRAMELENGTH_LO:
            LandiLog.info("landiDownload", "FRAMELENGTH_LO");
            this.frameLength = ((short)(this.frameLength | 0xFF & ((Byte)this.rawDataList.get(0)).byteValue()));
            LandiLog.info("landiDownload", "frameLength=" + this.frameLength);

            if ((this.frameLength < 0) || (this.frameLength > 65534)) {
              LandiLog.info("landiDownload", "FrameLength is wrong!");
              FrameException e = new FrameException("FrameLength is wrong!");
              e.setCode(-2);
              throw e;
            }
            this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
            this.rawDataList.remove(0);
            this.frameBuilder.setLength(this.frameLength);
            this.unpackState = FrameState.FRAMEDATA;
            break;
          case FRAMEDATA:
            // One payload byte per pass; the loop comes back here until the full length is
            // collected, and a zero length moves straight on to the LRC.
            if (this.frameDataList.size() < this.frameBuilder.getLength()) {
              this.lrc = ((byte)(this.lrc ^ ((Byte)this.rawDataList.get(0)).byteValue()));
              this.frameDataList.add((Byte)this.rawDataList.get(0));
              this.rawDataList.remove(0);
            }

            if (this.frameDataList.size() != this.frameBuilder.getLength()) continue;
            LandiLog.info("landiDownload", "FRAMEDATA--read all data=" + this.frameDataList.size());
            this.frameBuilder.setData(this.frameDataList);
            this.unpackState = FrameState.FRAMELRC;

            break;
          case FRAMELRC:
            LandiLog.info("landiDownload", "FRAMELRC");

            byte compareLRC = ((Byte)this.rawDataList.get(0)).byteValue();
            this.rawDataList.remove(0);
            LandiLog.info("landiDownload", " calcLRC:" + (0xFF & this.lrc) + " compareLRC:" + (0xFF & compareLRC));
            // On a match, lrc is reset for the next frame. On a mismatch, lrc is left for the
            // handler's reset, and lrcError is set under exchangeLock so that the handler sends a
            // NAK.
            if (this.lrc == compareLRC) {
              this.frameBuilder.setLrc(compareLRC);
              this.lrc = 0;
              this.unpackState = FrameState.FRAMEETX;
            } else {
              FrameException e = new FrameException("FrameLRC is wrong! calcLRC:" + (0xFF & this.lrc) + " compareLRC:" + (0xFF & compareLRC));

              this.exchangeLock.lock();
              this.lrcError = true;
              this.exchangeLock.unlock();

              e.setCode(-4);
              throw e;
            }
            break;
          case FRAMEETX:
            LandiLog.info("landiDownload", "FRAMEETX");
            if (((Byte)this.rawDataList.get(0)).byteValue() != 3) {
              LandiLog.info("landiDownload", "ETX is wrong!");
              FrameException e = new FrameException("ETX is wrong!");
              e.setCode(-5);
              throw e;
            }
            this.frameBuilder.setEtx(((Byte)this.rawDataList.get(0)).byteValue());
            this.rawDataList.remove(0);

            LandiLog.info("landiDownload", "rawDataList size=" + this.rawDataList.size());

            // The payload is copied because frameDataList is cleared and reused for the next
            // frame.
            ArrayList<Byte> frameDataListTemp = new ArrayList<Byte>();
            for (int i = 0; i < this.frameDataList.size(); i++) {
              frameDataListTemp.add((Byte)this.frameDataList.get(i));
            }
            CommData recvCommData = new CommData(this.frameBuilder.getType(), frameDataListTemp);

            recvCommData.setFrameNumber(this.frameBuilder.getFrameNumber());
            this.frameDataList.clear();

            this.unpackState = FrameState.STX;
            this.frameBuilder = new FrameBuilder();
            this.exchangeLock.lock();
            if (ctrlHandler != null) {
              // A frame arriving while idle switches the state to 4 and sets lastStateConnected
              // before posting, under exchangeLock, so the handler sees it as unsolicited.
              if (getDeviceState() == 2)
              {
                setDeviceState(4);
                this.lastStateConnected = true;
              }
              LandiLog.info("landiDownload", "UnPackBluetoothFrame-send data handle event");
              Message msg = ctrlHandler.obtainMessage();
              msg.arg1 = 0;
              msg.obj = recvCommData;
              msg.sendToTarget();
            }
            this.exchangeLock.unlock();
        }
      }
    }
  }

  /**
   * Parser states in the order the fields arrive; FRAMEETX returns to STX.
   */
  private static enum FrameState
  {
    STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
  }
}
