package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

	private static String version = "1.5.22.0902";
	private static BluetoothCommManager instance;
	private boolean resetFlag = false;
	private DownloadEvent downloadState;
	private boolean autoConnect;
	public static final int RESULT_OK = 0;
	public static final int STATE_CONNECTED = 2;
	public static final int RESULT_ERROR = -1;
    public static final int CODE_TWO = 2;
    public static final int CODE_SEVEN = 7;
	private List<Byte> downloadBuffer2;
	public interface ResultCallback {
		void onResult(int resultCode);
	}
	private ConditionVariable downloadCondition;
	private static Context appContext;
	private static boolean connectReceiverRegistered = false;
	private byte[] downloadBuffer3;
	private int downloadOffset;
	private boolean downloadFlag;
	private boolean awaitingReply;
	private DownloadCallback downloadCallback;
	private int currentFrame;
	private int downloadBlockSize;
	private int totalFrames;
	private int downloadTotal;
	private boolean downloadDone;
	private static int maxChunkSize = 0;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum TaskState {
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * sendDownload waits on these: DOWNLOAD_RECEIVE for handshake replies and DOWNLOAD_SEND_OK for
	 * data packets. TIMEOUT, ERROR and anything else end the download.
	 */
	private enum DownloadEvent {
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR,
	}

	private enum FrameParseState {
		STX,
		FRAMETYPE,
		FRAMENUMBER_HI,
		FRAMENUMBER_LO,
		FRAMELENGTH_HI,
		FRAMELENGTH_LO,
		FRAMEDATA,
		FRAMELRC,
		FRAMEETX
	}

	/**
	 * Runs a blocking firmware download of the first size bytes of data in three stages: a type
	 * request, a handshake carrying the CRC16 and size, then 4096-byte frames sent as packets of
	 * up to 1024 bytes. It returns 0 on success and -1 otherwise. Error codes go to
	 * onDownloadError on a new thread: -1 for an unsupported type, -3 for handshake failures, -100
	 * for an interrupt or a failed packet send.
	 */
	private int sendDownload(byte[] data, int downloadType, int size){
		CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"begin,type="+downloadType);
		int tmpTimeout;
		downloadState = DownloadEvent.DOWNLOAD_START;
		int h = 0;
		int m = 0;
		autoConnect = false;
		awaitingReply = false;
		downloadOffset = 0;

		// Clears the reply buffer so a byte left over from an earlier exchange cannot be read as
		// this handshake's reply.
		for(int i=0; i<downloadBuffer3.length; i++){
			downloadBuffer3[i] = 0;
		}

		downloadBuffer2.clear();
		downloadBuffer2.add((byte) 0x50);
		switch (downloadType) {
			case 0:
				downloadBuffer2.add((byte) 0x43);// type-C
				break;
			case 1:
				downloadBuffer2.add((byte) 0x55);// type-U
				break;
			case 2:
				downloadBuffer2.add((byte) 0x50);// type-P
				break;
			case 4:
				downloadBuffer2.add((byte) 0x44);// type-D
				break;
			case 5:
				downloadBuffer2.add((byte) 0x47);// type-G
				break;
			case 6:
				downloadBuffer2.add((byte) 0x48);// type-H
				break;
			case 7:
				downloadBuffer2.add((byte) 0x4f);// type-O
				break;
			case 8:
				downloadBuffer2.add((byte) 0x51);// type-Q
				break;
			case 9:
				downloadBuffer2.add((byte) 0x49);// type-I
				break;
			case 50:
				downloadBuffer2.add((byte) 0x4e);// type-N
				break;
			default:
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"no surport type");
				downloadBuffer2.clear();
				downloadFlag = false;
				awaitingReply = false;
				downloadOffset = 0;
				autoConnect = true;
				downloadState = DownloadEvent.DOWNLOAD_END;

				// The callback runs on its own thread, so it may fire after this method has
				// already returned -1.
				new Thread() {
					@Override
					public void run() {
						if (null != downloadCallback) {
							downloadCallback.onDownloadError(RESULT_ERROR);
						}
					}
				}.start();
				return -1;
		}
		autoConnect = true;
		tmpTimeout=5000;
		h = exchangeData3(downloadBuffer2, tmpTimeout);
		if(h<0){
			CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downloadSendData failed");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (null != downloadCallback) {
						downloadCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		else {
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
			// Waits up to 10 s for the receive side to set downloadState and open the condition.
			// close() re-arms it for the next wait. If the wait times out with no reply, the state
			// is still DOWNLOAD_START and the default branch reports the error.
			downloadCondition.block(10000);
			downloadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);
			if (downloadState != DownloadEvent.DOWNLOAD_RECEIVE) {
				switch (downloadState) {
					case DOWNLOAD_TIMEOUT:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					case DOWNLOAD_ERROR:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					default:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
				}
				return -1;
			}
			else {
				byte rcv_CRC16_hi,rcv_CRC16_low;
				int rcvFrameno;
				if (downloadBuffer3[0] == 0x50) {

					rcv_CRC16_hi = downloadBuffer3[1];
					rcv_CRC16_low = downloadBuffer3[2];
					// The resume frame number is read big-endian from bytes 3 and 4, so 0x01, 0x02
					// gives 258. The value 0xffff is treated as "nothing held" and restarts at
					// frame 0.
					rcvFrameno = (((downloadBuffer3[3] * 256) & 0xff00) + (downloadBuffer3[4] & 0xff));
					if (rcvFrameno==0xffff) rcvFrameno = 0;
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"rcv_CRC16_hi = "+ rcv_CRC16_hi + ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

					downloadBuffer2.clear();
					byte[] tmprandom = new byte[20];
					tmprandom[0] = 0x06;
					short crc16_result = new ChecksumCalculator().crc16(data);
					byte data_CRC16_low = (byte) (crc16_result & 0xff);
					byte data_CRC16_hi = (byte) ((crc16_result >> 8) & 0xff);
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"data_CRC16 = "+ (crc16_result & 0xffff) + ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));
					boolean resumeFlag = false; //need resume
					// Resuming is allowed only when the device reports the same CRC16 as this
					// data. Any mismatch resends every frame from 0.
					if (data_CRC16_hi == rcv_CRC16_hi && data_CRC16_low == rcv_CRC16_low) { // check crc16
						resumeFlag = true;
					}
					else {
						resumeFlag = false;
					}

					tmprandom[1] = data_CRC16_hi;
					tmprandom[2] = data_CRC16_low;
					// Rounds up to whole 4096-byte frames: size 10000 gives (10000 + 4095) / 4096
					// = 3.
					int totalFrame = (size + 4096 - 1)/4096;
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"size = "+ size + ",totalframe=" + totalFrame + ",rcvFrameno=" + rcvFrameno);
					// Size is sent big-endian in four bytes: 10000 = 0x2710 goes out as 00 00 27
					// 10.
					tmprandom[3] = (byte) ((size >> 24) & 0xff);
					tmprandom[4] = (byte) ((size >> 16) & 0xff);
					tmprandom[5] = (byte) ((size >> 8) & 0xff);
					tmprandom[6] = (byte) (size  & 0xff);
					// Only the first 7 bytes of tmprandom are sent: ack byte, CRC hi, CRC lo, four
					// size bytes.
					for(int j=0; j<7;j++){
						downloadBuffer2.add(tmprandom[j]);
					}

					autoConnect = true;
					tmpTimeout=5000;
					m = exchangeData3(downloadBuffer2, tmpTimeout);
					if (m < 0) {
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;

						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						return -1;
					} else {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
						downloadCondition.block(10000);
						downloadCondition.close();
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);
						if (downloadState != DownloadEvent.DOWNLOAD_RECEIVE) {
							switch (downloadState) {
								case DOWNLOAD_TIMEOUT:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
								case DOWNLOAD_ERROR:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
								default:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
							}
							return -1;
						}
						else { //begin to download data immediately,receive ack 0x06
							// The second handshake reply must start with 0x06 before any data is
							// sent.
							if (downloadBuffer3[0] != 0x06) {
								CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"hand shake failed,tmprcv!=0x06");
								downloadBuffer2.clear();
								downloadFlag = false;
								awaitingReply = false;
								downloadOffset = 0;
								autoConnect = true;
								downloadState = DownloadEvent.DOWNLOAD_END;
								new Thread() {
									@Override
									public void run() {
										if (null != downloadCallback) {
											downloadCallback.onDownloadError(-3);
										}
									}
								}.start();
								return -1;
							}
							else {
								try {
									// A 100 ms pause comes before the first data packet. An
									// interrupt here aborts with -100.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
									CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downLoad IOException");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return -1;
								}
								byte[] tmpbuf512 = new byte[1024];
								// 4-byte header: frame number hi/lo, last-packet flag, reserved
								byte[] serial_frame1 = new byte[4+4096];

								int Length=size;
								int i, sendLength = 0,k=0,sendLen = 0, sendLeft = Length;

								// each frame of 4096 bytes is sent as packets of up to 1024 bytes
								for(i=0; i<totalFrame; i++) {
									CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"totalFrame="+ totalFrame + ",rcvFrameno=" + rcvFrameno+",i="+i);

									for(int frameLen=0; frameLen<4096; frameLen+=1024) {
										awaitingReply = true;
										if(sendLeft > 1024) sendLength = 1024;
										else sendLength = sendLeft;

										CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"h=0,sendLen=" + sendLen+",sendLeft=" + sendLeft);
										// Bytes are copied and sendLen advanced before the resume
										// check below, so skipped frames still move the data
										// offset. Moving the skip above this copy would send later
										// frames from the wrong offset.
										for(k=0;k<sendLength;k++) tmpbuf512[k] = data[k+sendLen];
										sendLen += k;
										sendLeft = Length - sendLen ;
										// frames the device already holds are skipped
										if(resumeFlag == true) {
											if(i<rcvFrameno) continue;
										}

										// Once the data runs out inside the last frame, sendLength
										// is 0 and the rest of that frame's packets are not sent.
										if(sendLength > 0) {
											// The frame index is written big-endian into two
											// bytes.
											serial_frame1[0] = (byte) (i/256);
											serial_frame1[1] = (byte) (i%256);
											// The packet closes its frame if it is the fourth one
											// in the frame, shorter than 1024 bytes, or uses up
											// the data. For size 5000, frame 1 is a single
											// 904-byte packet with this flag set.
											if ((frameLen == (4096-1024)) || ((sendLength < 1024) || (sendLeft < 1))) {
												serial_frame1[2] = (byte) 0x01;
											}
											else {
												serial_frame1[2] = (byte) 0x00;
											}
											serial_frame1[3] = 0;
											System.arraycopy(tmpbuf512, 0, serial_frame1, 4, k);

											downloadBuffer2.clear();
											for(int j=0; j<k+4;j++){
												downloadBuffer2.add(serial_frame1[j]);
											}

											// Each data packet uses a 1000 ms exchange timeout
											// with autoConnect off. Every exit path sets
											// autoConnect back to true.
											autoConnect = false;
											tmpTimeout=1000;
											m = exchangeData3(downloadBuffer2, tmpTimeout);
											if (m < 0) {
												CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downloadSendData failed");
												downloadBuffer2.clear();
												downloadFlag = false;
												awaitingReply = false;
												downloadOffset = 0;
												autoConnect = true;
												downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													@Override
													public void run() {
														if (null != downloadCallback) {
															downloadCallback.onDownloadError(-100);
														}
													}
												}.start();
												return -1;
											}
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
											downloadCondition.block(10000);
											downloadCondition.close();
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);

											// Data packets are acknowledged with DOWNLOAD_SEND_OK,
											// not the DOWNLOAD_RECEIVE used in the handshake. On
											// this path the caller only sees -1; no error callback
											// is posted.
											if (downloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
												switch (downloadState) {
													case DOWNLOAD_TIMEOUT:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;
														break;
													case DOWNLOAD_ERROR:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;

														break;
													default:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;

														break;
												}
												return -1;
											}
										}
									}//download data end

									// Progress is reported only for frames actually sent. If
									// downloadDone is set, the count is offset by downloadTotal
									// and measured against totalFrames.
									if((resumeFlag == false) || (i>=rcvFrameno)) {
										currentFrame = i;
										if(downloadDone == true) {
											downloadBlockSize = downloadTotal;
											new Thread() {
												@Override
												public void run() {
													if (null != downloadCallback) {
														downloadCallback.onDownloadProgress((currentFrame+1+downloadBlockSize), totalFrames);
													}
												}
											}.start();
										}
										else {
											downloadBlockSize = totalFrame;
											new Thread() {
												@Override
												public void run() {
													if (null != downloadCallback) {
														downloadCallback.onDownloadProgress((currentFrame+1), downloadBlockSize);
													}
												}
											}.start();
										}

									}
								}
								// The loop ends only with i equal to totalFrame or through an
								// earlier return, so reaching this line yields 0.
								return (i==totalFrame)?0:-1;
							}
						}
					}
				}
				else {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"hand shake failed,tmprcv!=0x50");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						@Override
						public void run() {
							if (null != downloadCallback) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return -1;
				}
			}
		}
	}

	/**
	 * Keeps one shared instance. When a different context is passed, aclReceiver is unregistered
	 * from the previous appContext before the context is replaced. Exceptions are only logged, so
	 * the context is refreshed either way.
	 */
	public synchronized static BluetoothCommManager getInstance3(Context context) {
		CommLog.d("BluetoothCommManager", "getInstance(Context ctx) begin!Context="+context);
		String versionLog = "BluetoothManager version="+version;

		if (instance == null) {
			CommLog.d("BluetoothCommManager", "mBtCommManager == null, creat a new mBtCommManager!");
			instance = new BluetoothCommManager(context);
		} else {
			if (context != instance.getContext()) {
				CommLog.d("BluetoothCommManager", "context is not equal last, refresh it!");
				CommLog.d("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
				try {
					if(connectReceiverRegistered) {
						if(aclReceiver!=null) {
							CommLog.d("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered = false;
						}
					}
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "Receiver not registered--1--");
				}catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--1--");
				}
				instance.setContext(context);
			}
		}
		return instance;
	}
	
	public static String getVersion() {
		return version;
	}
	
	/**
	 * Despite its name, this only sets the static maxChunkSize, which is shared by all instances.
	 */
	public static void setPinCode(int maxChunkSize) {
		BluetoothCommManager.maxChunkSize = maxChunkSize;
	}
	
    /**
     * Static, so the last callback set replaces the previous one for every caller.
     */
    public static ResultCallback passkeyCallback = null;

    public static void setPasskeyCallback(ResultCallback cb) {
                CommLog.d("BluetoothCommManager", "setPasskeyCallback--CallBack="+cb);
                passkeyCallback = cb;
    }	
}
