/*
 * Pushes a firmware or configuration file to a connected device through a
 * CommunicationManagerBase, using a byte-level handshake-and-frame protocol, and reports the
 * outcome through a DownloadCallback. The public downLoad entry points run on the caller's thread.
 * They check that the link is connected and in duplex mode, start a Looper thread
 * (NotifyEventThread), then call downLoad_old, downLoad_cfg or downLoad_Abroad. Those build each
 * command in the shared dataArray, pass it to exchangeData and block on two ConditionVariables.
 * The CommunicationCallBack methods forward send-done, error and received-data events to the
 * Looper thread, which stores the reply or the error code and opens the matching condition. Every
 * error, progress and completion report is delivered on a newly started thread, so callbacks never
 * run on the blocked download thread.
 */
package com.teltalor.het.download;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.api.BluetoothLog;
import com.teltalor.het.api.CRC16;
import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *  file download util.<br>
 *  downLoad() needs a connected CommunicationManagerBase in duplex mode.
 */
public class download implements  CommunicationCallBack{
	/**
	 * Read only by the two downLoad entry points. While it is false they skip the 0x80 probe and
	 * go straight to downLoad_old or downLoad_cfg.
	 */
	private boolean bAbroadVersion=false;//default is false
	
	/**
	 * One frame on the wire. Files are counted and numbered in 4096-byte frames, and the device
	 * can report a frame number to resume from. For example, 10000 bytes give (10000+4095)/4096 =
	 * 3 frames.
	 */
	private final int	SECTOR_SIZE = 4096;
	/**
	 * Payload size of one exchangeData packet. A frame goes out as four bulks of this size, each
	 * preceded by a 4-byte header.
	 */
	private final int	BULK_SIZE = 1024;

	/**
	 * Type codes accepted by downLoadSingleFile; both map to handshake letter 'N'. The second is
	 * chosen by downLoad_old when the 16-byte header matches no known name, so such a file is
	 * still sent.
	 */
	public final static int NEWLAND = 0x32;
	public final static int NO_SUPPORT = 0x33;

	/**
	 * Type codes found by substring match on a file's first 16 bytes; downLoadSingleFile maps each
	 * to one handshake letter. UNS marks a package of sub-files and has no letter of its own.
	 */
	public final static int CTRL =0x00;
	public final static int USER =0x01;
	public final static int PARA =0x02;
	public final static int UNS =0x03;
	public final static int FONT =0x04;
	public final static int USCFG =0x05;
	public final static int DBCFG =0x06;
	public final static int PROMPT =0x07;
	public final static int BTFW =0x08;
	
	public final static int GM =0x09;
	//normal unknown error
	public final static int DOWNLOAD_ERROR_UNKNOWN_ERROR=-100;
	//not surport this file type error
	public final static int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE=-1;
	//not surport this file type inside an uns file
	public final static int DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS=-2;
	//handsharke failed
	public final static int DOWNLOAD_ERROR_HANDSHARK_FAILED=-3;
	//file path is wrong error
	public final static int DOWNLOAD_ERROR_FILEPATH_WRONG=-4;
	//file operate failed error
	public final static int DOWNLOAD_ERROR_FILE_OPERATE_FAILED=-5;
	//device is not open
	public final static int DOWNLOAD_ERROR_DEVICE_NOT_OPEN=-6;
	//device is downloading state
	public final static int DOWNLOAD_ERROR_IS_DOWNLOADING_STATE=-7;
	//no respond ack error
	public final static int DOWNLOAD_ERROR_NO_RESPOND_ACK=-8;
	//wrong fram
	public final static int DOWNLOAD_ERROR_WRONG_FRAM=-9;
	//exchange error state, such as error respond ack
	public final static int DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE=-10;
	//bluetooth error
	public final static int DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED=-11;
	//handshake timeout
	public final static int DOWNLOAD_ERROR_HANDSHARK_TIMEOUT=-12;
	//UNS file crc error
	public final static int DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR=-13;
	//device suspended sucessful
	public final static int DOWNLOAD_ERROR_SUSPEND_OK=-14;
	//device suspended failed
	public final static int DOWNLOAD_ERROR_SUSPEND_FAILED=-15;
	//clear device buffer failed
	public final static int DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED = -16;
	//communication mode is not duplex
	public final static int DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX = -17;
	
	/**
	 * Reported by downLoad_cfg when unsFileFilter returns its one-byte failure result: no sub-file
	 * matches the hardware config, the config string is rejected, or the package table is out of
	 * range.
	 */
	public final static int DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE = -18;
	private static final String 	DEBUG_TAG = "download";
	
	/**
	 * Chooses the progress form in downLoadSingleFile. When false, progress is per file. When
	 * true, it spans the whole package using currentDownloadFrame and AllFileTotalFrame.
	 */
	private boolean		isUnsFileDownload = false;
	/**
	 * Frame total of the whole transfer, summed over every sub-file of a package with PARA files
	 * counted at no more than 8192 bytes. It is the denominator of package progress.
	 */
	private int		AllFileTotalFrame = 0;
	/**
	 * Frames of sub-files already finished in the current package. Adding this to the frame index
	 * keeps package progress rising across sub-files instead of restarting at 1.
	 */
	private int		currentDownloadFrame = 0;

	/**
	 * Message codes posted by the CommunicationCallBack methods to mNotifyEventHandler and handled
	 * on the Looper thread.
	 */
	private static final int 	SEND_OK = 1;
	private static final int 	DATA_READ = 2;
	private static final int 	ERROR_HAPPEN = 3;

	/**
	 * Wait in ms for each bulk's send confirmation. Every downLoad call resets it: 25000 for the
	 * audio-jack channel, 3000 otherwise.
	 */
	private int	sendTimeout =3000;

	/**
	 * Set from the file suffix by downLoad_old(String) and downLoad_cfg. The second value, chosen
	 * for paths ending in nlp or NLP, skips header parsing and sends the file under type code
	 * 0x32.
	 */
	private int			downloadVendor = 0;
	private final int	DOWNLOAD_VENDOR_HET = 0;
	private final int	DOWNLOAD_VENDOR_NEWLAND = 1;

	/**
	 * Callback of the current download. Each report thread reads this field when it runs, not when
	 * it is created.
	 */
	private DownloadCallback dlCallback_temp = null;

	/**
	 * Outgoing command buffer reused by every exchange. Each step clears and refills it before
	 * calling exchangeData.
	 */
	private List<Byte> dataArray = new ArrayList();
	/**
	 * Latest reply, written by the Looper thread on DATA_READ and read by the download thread once
	 * mDataReadCondition opens. Several steps zero it before sending, so a reply missing from the
	 * buffer shows up as zeros.
	 */
	private byte[]		downloadRcvData = new byte[512];
	/**
	 * Opened by the Looper thread when a reply arrives. Each waiter closes it right after block,
	 * so the next wait needs a new reply.
	 */
	private ConditionVariable mDataReadCondition = null;
	/**
	 * Opened on SEND_OK and also on ERROR_HAPPEN. A send wait therefore returns true on error too,
	 * which is why every caller also tests error.
	 */
	private ConditionVariable mSendOkCondition = null;

	/**
	 * Looper thread created for each downLoad call and stopped by exitNotifyEventThread. Its
	 * handler runs callback events one at a time in arrival order.
	 */
	private NotifyEventThread mNotifyEventThread = null;
	private Handler mNotifyEventHandler = null;
	/**
	 * Last error code from onError, reset to 0 at the start of each downLoad call. Once it is set,
	 * every later send check in that download fails.
	 */
	private int error = 0;
	/**
	 * Length of the last reply. Only the 0x80 probe in downLoad reads it, and that probe requires
	 * at least 2 bytes.
	 */
	private int downloadRcvLen = 0;

	/**
	 * True only while newDownload runs. downLoad_Abroad then sends the clear-buffer command 0x30
	 * 'C' before its header.
	 */
	private boolean bDownloadClear = false;		// clear device buffer before download
	
	/**
	 * Polled before every bulk in downLoad_Abroad, which then sends the suspend command and clears
	 * the flag. The other send loops do not read it.
	 */
	private boolean bDownloadSuspend = false;	// set by cancelDownload()

	/**
	 * Frame index and total handed to the progress threads. Those threads read the fields when
	 * they run rather than when they are started.
	 */
	private int tempValue1 = 0;
	private int tempValue2 = 0;
	/**
	 * Finish command sent after the last frame. downLoad_Abroad waits for a 0x60 0x05 reply to it;
	 * downLoad_old waits only for the send confirmation.
	 */
	private byte[] downloadFinishData={
					(byte)0x60,(byte)0x55,(byte)0x55,(byte)0x55,(byte)0x55,
	};
	
	/**
	 * Sends one file of fileLen bytes from rawFileData and returns 0 when every frame was handled.
	 * It returns -1 on any failure, after reporting the error through the callback. Step one sends
	 * 0x50 plus the type letter and reads back the CRC and frame number the device holds. Step two
	 * sends 0x06 with this file's CRC and big-endian length and expects 0x06 back. When both CRCs
	 * match, frames below the device's frame number are skipped, so an interrupted transfer
	 * resumes.
	 */
	private int downLoadSingleFile(
			CommunicationManagerBase mManager, 
			byte[] rawFileData, 
			int fileType, 
			int fileLen){
		Thread t;
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"begin,type="+fileType);
		downloadRcvLen = 0;
		byte[] data = new byte[20];
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		dataArray.clear();
		// Handshake opener: 0x50 followed by one letter per type code. An unknown code ends here
		// with DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE before anything is sent.
		dataArray.add((byte) 0x50);
		if (fileType == CTRL) {
			dataArray.add((byte) 'C');
		} else if (fileType == USER) {
			dataArray.add((byte) 'U');
		} else if (fileType == PARA) {
			dataArray.add((byte) 'P');
		} else if (fileType == FONT) {
			dataArray.add((byte) 'D');
		} else if (fileType == PROMPT) {
			dataArray.add((byte) 'O');
		} else if (fileType == BTFW) {
			dataArray.add((byte) 'Q');
		} else if (fileType == DBCFG) {
			dataArray.add((byte) 'H');
		} else if (fileType == USCFG) {
			dataArray.add((byte) 'G');
		} else if (fileType == GM) {
			dataArray.add((byte) 'I');
		} else if (fileType == NEWLAND || fileType == NO_SUPPORT) {
			dataArray.add((byte) 'N');
		} else {
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"no surport type");
			dataArray.clear();
			downloadRcvLen = 0;
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp
								.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
					}
				}
			};
			t.start();
			return -1;
		}

		// Every exchange here waits up to 3 s for the send confirmation, then up to 10 s for the
		// reply. A send failure or a timeout is reported as DOWNLOAD_ERROR_HANDSHARK_FAILED.
		mManager.exchangeData(dataArray, 3000, this);
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
		boolean sendCondition = mSendOkCondition.block(3 * 1000);
		// Closing right after block re-arms the condition. Without it, the next block would return
		// at once on this earlier open.
		mSendOkCondition.close();
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
		if (sendCondition && 
				error == 0){
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
			boolean readCondition = mDataReadCondition.block(10 * 1000);
			mDataReadCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
			if (!readCondition) {
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"read data timeout");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();
				return -1;
			}
			// The reply must echo 0x50. Bytes 1-2 are the CRC the device holds, high byte first,
			// and bytes 3-4 are a big-endian frame number.
			if(downloadRcvData[0] != 0x50){
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"hand shake failed,tmprcv!=0x50");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();
				return -1;
			}
			byte rcv_CRC16_hi = downloadRcvData[1];
			byte rcv_CRC16_low = downloadRcvData[2];
			// Multiplication binds before &, so this computes (256*b)&0xff00, which masks off the
			// byte's sign extension. Byte 0x81 gives -32512 & 0xff00 = 0x8100. A frame number of
			// 0xffff becomes 0, so no frame is skipped.
			int	rcvFrameno = 256 * downloadRcvData[3] & 0xff00;
			rcvFrameno += (downloadRcvData[4] & 0xff);
			if(rcvFrameno==0xffff)
				rcvFrameno=0;
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" " +
					"rcv_CRC16_hi = "+rcv_CRC16_hi+
					",rcv_CRC16_low="+rcv_CRC16_low+
					",rcvFrameno="+rcvFrameno);

			dataArray.clear();
			// 0x06
			data[0] = 0x06;
			CRC16 crc16 = new CRC16();
			// CRC of exactly the bytes about to be sent. In a package, a PARA sub-file arrives
			// already cut to 8192 bytes, so its CRC covers only those bytes.
			short data_CRC16 = (short) crc16.getCrc(rawFileData);
			data[2] = (byte) (data_CRC16 & 0xff);
			data[1] = (byte) ((data_CRC16 >> 8) & 0xff);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+
					"data_CRC16 = "+(data_CRC16 & 0xffff)+
					",data_CRC16_hi="+(data[1] & 0xff)+
					",data_CRC16_low="+(data[2] & 0xff));

			boolean bNeedReSendData = false;
			// Resume only when the device holds this same data. A CRC mismatch forces every frame
			// to be sent from frame 0, whatever frame number the device reported.
			if ((data[1] == rcv_CRC16_hi) && 
				(data[2] == rcv_CRC16_low)) {
				bNeedReSendData = false;
			} else {
				bNeedReSendData = true;
			}
			
			// Ceiling division into frames: 8192 bytes give exactly 2 frames, and 8193 bytes give
			// 3.
			int totalFrame = (fileLen + SECTOR_SIZE - 1) / SECTOR_SIZE;
			
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" " +
					"size = "+fileLen+
					",totalframe="+totalFrame+",rcvFrameno="+rcvFrameno);
			// File length big-endian in bytes 3-6. For example, 70000 = 0x00011170 goes out as 00
			// 01 11 70.
			data[3] = (byte) ((fileLen >> 24) & 0xff);
			data[4] = (byte) ((fileLen >> 16) & 0xff);
			data[5] = (byte) ((fileLen >> 8) & 0xff);
			data[6] = (byte) (fileLen & 0xff);
			for (int i = 0; i < 7; i++) {
				dataArray.add(data[i]);
			}
			mManager.exchangeData(dataArray, 3000, this);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
			sendCondition = mSendOkCondition.block(3 * 1000);
			mSendOkCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
			if (sendCondition && 
					error == 0) {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
				readCondition = mDataReadCondition.block(10 * 1000);
				mDataReadCondition.close();
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
				if (!readCondition) {
					BluetoothLog.e(DEBUG_TAG,
							Util.getMethodLine()+"read data timeout");
					dataArray.clear();
					downloadRcvLen = 0;
					t = new Thread() {
						@Override
						public void run() {
							if (dlCallback_temp != null) {
								dlCallback_temp
										.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
							}
						}
					};
					t.start();
					return -1;
				}
				boolean bHandShakeOK = true;
				// Any first reply byte other than 0x06 ends this file with
				// DOWNLOAD_ERROR_HANDSHARK_FAILED.
				if(downloadRcvData[0] == 0x06){
					bHandShakeOK = true;
				}else{
					bHandShakeOK = false;					
				}
				
				if(bHandShakeOK){
					try {
						// Short pause between the accepted handshake and the first data bulk. An
						// interrupt here is reported as DOWNLOAD_ERROR_UNKNOWN_ERROR.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad IOException");
						dataArray.clear();
						downloadRcvLen = 0;
						t = new Thread() {
							@Override
							public void run() {
								if (dlCallback_temp != null) {
									dlCallback_temp
											.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
								}
							}
						};
						t.start();
						return -1;
					}
					// sendedLen advances for skipped frames too, so each bulk always copies from
					// the right place in rawFileData.
					byte[] sendData = new byte[BULK_SIZE];
					byte[] dataBuf = new byte[4+BULK_SIZE];
					int sendedLen = 0;					
					int sendLeft = fileLen;
					int realSendLen=0;
					
					int i;
					for (i = 0; i < totalFrame; i++) {
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+rcvFrameno+",i="+i);

						// Four bulks per frame, at h = 0, 1024, 2048 and 3072. After the file's
						// end realSendLen is 0 and that bulk is not sent. For 10000 bytes, frame 2
						// sends 1024 bytes, then 784 bytes, then nothing for its last two bulks.
						for (int h = 0; h < SECTOR_SIZE; h += BULK_SIZE) {
							if(sendLeft>BULK_SIZE){
								realSendLen = BULK_SIZE;
							}else{
								realSendLen = sendLeft;
							}
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" h="+0
										+",sendLen="+sendedLen
										+",sendLeft="+sendLeft);
							for (int k = 0; k < realSendLen; k++) {
								sendData[k] = rawFileData[sendedLen + k];
							}
							sendedLen += realSendLen;
							sendLeft =fileLen-sendedLen;

							// A bulk is skipped only when the CRCs matched and this frame lies
							// below the device's frame number. The empty branch means the bulk is
							// neither sent nor counted.
							if ((bNeedReSendData == false)
									&& (i < rcvFrameno)) {
							} else {
								if (realSendLen > 0) {
									// Bulk header: the frame index big-endian (frame 300 gives 1,
									// 44), a last-bulk flag and a zero byte, then the payload.
									dataBuf[0] = (byte) (i / 256);
									dataBuf[1] = (byte) (i % 256);
									// 0x01 marks the last bulk of a sector or of the file
									if ((h == 3 * SECTOR_SIZE / 4)
											|| (realSendLen < BULK_SIZE)
											|| (sendLeft<1)) {
										dataBuf[2] = 0x01;
									} else {
										dataBuf[2] = 0x00;
									}
									dataBuf[3] = 0x00;
									for (int k = 0; k < realSendLen; k++) {
										dataBuf[4 + k] = sendData[k];
									}
									dataArray.clear();
									for (int k = 0; k < realSendLen + 4; k++) {
										dataArray.add(dataBuf[k]);
									}
									// Only the send confirmation is awaited per bulk, using
									// sendTimeout; no per-bulk reply is read. A failure ends the
									// file with DOWNLOAD_ERROR_UNKNOWN_ERROR.
									mManager.exchangeData(dataArray, sendTimeout, this);
									BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
									sendCondition = mSendOkCondition.block(sendTimeout);
									mSendOkCondition.close();
									BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
									if (!sendCondition || error != 0) {
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called,failed");
										dataArray.clear();
										downloadRcvLen = 0;
										t = new Thread() {
											@Override
											public void run() {
												if (dlCallback_temp != null) {
													dlCallback_temp
															.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						}
											}
										};
										t.start();
										return -1;
									} else {
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
									}
								}
							}
						}// end of "for (int h = 0; h < SECTOR_SIZE; h +=
							// BULK_SIZE)
						if ((bNeedReSendData == false)
								&& (i < rcvFrameno)) {
						} else {
							// Progress is reported once per frame actually sent, never for a
							// skipped frame. For a single file it is (frame+1) of totalFrame, so
							// frame 2 of a 3-frame file reports 3 of 3.
							if (!isUnsFileDownload) {
								tempValue1 = i;
								// progress of a single file
								tempValue2 = totalFrame;
								t = new Thread() {
									@Override
									public void run() {
										if (dlCallback_temp != null) {
											dlCallback_temp.onDownloadProgress(
													tempValue1+1,
													tempValue2);									
										}
									}
								};
								t.start();
							} else {
								// progress over all files of the uns package
								tempValue1 = i;
								tempValue2 = currentDownloadFrame;
								t = new Thread() {
									@Override
									public void run() {
										if (dlCallback_temp != null) {
											dlCallback_temp.onDownloadProgress(
													tempValue1+1
															+ tempValue2,
													AllFileTotalFrame);	
										}
									}
								};
								t.start();
							}
						}
					}
					// Every failure inside the loop returns directly. Reaching this point
					// therefore means the loop ran to totalFrame.
					if (i == totalFrame) {
						return 0;
					} else {
						return -1;
					}
				}else{
					BluetoothLog.w(DEBUG_TAG, 
							Util.getMethodLine()+"hand shake failed,tmprcv!=0x06");
					dataArray.clear();
					downloadRcvLen = 0;
					t = new Thread() {
						@Override
						public void run() {
							if (dlCallback_temp != null) {
								dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);					
							}
						}
					};
					t.start();
					return -1;
				}
			} else {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called,failed");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);					
						}
					}
				};
				t.start();
				return -1;
			}
		} else {
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
			dataArray.clear();
			downloadRcvLen = 0;
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);					
					}
				}
			};
			t.start();
			return -1;
		}
	}
	
	/**
	 * Package-only path taken after the 0x80 probe is answered. It reads the whole file, requires
	 * a package name in the first 16 bytes, optionally clears the device buffer, and sends the
	 * complete file as one stream of frames ending with downloadFinishData. Unlike downLoad_old,
	 * it sends the CRC and 4-byte size in one 0x70 header, and it checks cancelDownload's flag
	 * before each bulk. It also pauses 30 ms after each bulk and waits for a final reply.
	 */
	private void downLoad_Abroad(
			CommunicationManagerBase mManager, 
			String strFilePath,
			DownloadCallback downloadCallback) {
		dlCallback_temp = downloadCallback;

		Thread t;
		downloadRcvLen = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"filePath="+strFilePath);

		FileInputStream is;
		try {
			is = new FileInputStream(strFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad FileNotFoundException--1");
			dataArray.clear();
			downloadRcvLen = 0;
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_FILEPATH_WRONG);						
					}
				}
			};
			t.start();
			return;
		}
		int size = 0;
		try {
			// available() is taken as the full file size. A read that returns fewer bytes is
			// rejected below rather than retried.
			size = is.available();
		} catch (IOException e1) {
			e1.printStackTrace();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad IOException--1");
			dataArray.clear();
			downloadRcvLen = 0;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);
					}
				}
			};
			t.start();
			return;
		}
		// The whole file is held in memory, since both the CRC and the frames are taken from this
		// one array.
		byte[] rawFileData = new byte[size];
		int readLen = 0;
		try {
			readLen = is.read(rawFileData);
		} catch (IOException e1) {
			e1.printStackTrace();
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"is.read failed--IOException--");
			dataArray.clear();
			downloadRcvLen = 0;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);						
					}
				}
			};
			t.start();

			return;
		}
		if(readLen!=size){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"file size!=readLen,size="+size+",readLen="+readLen);
			dataArray.clear();
			downloadRcvLen = 0;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);						
					}
				}
			};
			t.start();

			return;
		}
		// At least 16 bytes are needed for the type header copied next.
		if(size<16){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"fileLen<16, no surport this file");
			dataArray.clear();
			downloadRcvLen = 0;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
					}
				}
			};
			t.start();

			return;
		}else{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"is.close() failed--IOException--11--");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
		}
		
		byte[] fileTypeData = new byte[16];
		String fileTypeString = null;
		for(int i=0;i<16;i++){
			fileTypeData[i] = rawFileData[i];
		}

		try {
			fileTypeString = new String(fileTypeData, new String("UTF-8"));
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"fileTypeString="+fileTypeString);
			
			// Only a package file is accepted on this path. Any other header ends with
			// DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE.
			if(fileTypeString.contains("LANDI-UNS"))
			{
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is UNS file");
			}else{
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"no surport type");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
						}
					}
				};
				t.start();

				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"UnsupportedEncodingException");
		}

		// Buffer clear, only during newDownload: sends 0x30 'C' and expects 0x30 0x05. Any failure
		// clears bDownloadClear and reports DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED.
		if(this.bDownloadClear){
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"clear device buffer");
			dataArray.clear();
			dataArray.add((byte) 0x30);
			dataArray.add((byte) 'C');
			for (int i = 0; i < downloadRcvData.length; i++) {
				downloadRcvData[i] = 0;
			}
			downloadRcvLen = 0;
			mManager.exchangeData(dataArray, 3000, this);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
			boolean sendCondition = mSendOkCondition.block(3 * 1000);
			mSendOkCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
			if (sendCondition && error == 0) {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
				boolean readCondition = mDataReadCondition.block(10 * 1000);
				mDataReadCondition.close();
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
				if (!readCondition) {
					BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"read data timeout");
					dataArray.clear();
					downloadRcvLen = 0;
					bDownloadClear = false;
					t = new Thread() {
						@Override
						public void run() {
							if (dlCallback_temp != null) {
								dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED);						
							}
						}
					};
					t.start();
					return;
				}
				if (downloadRcvData[0] == 0x30
						&& downloadRcvData[1] == 0x05) {
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"clear device buf successful");
				} else {
					BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"clear device buf failed");
					dataArray.clear();
					downloadRcvLen = 0;
					bDownloadClear = false;
					t = new Thread() {
						@Override
						public void run() {
							if (dlCallback_temp != null) {
								dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED);						
							}
						}
					};
					t.start();

					return;
				}
			} else {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
				dataArray.clear();
				downloadRcvLen = 0;
				bDownloadClear = false;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_CLEAR_DEVICE_BUFFER_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
		}
		
		CRC16 crc16 = new CRC16();
		// CRC of the whole file. It is placed high byte first in the 0x70 header and later
		// compared with the device's stored CRC to decide whether to resume.
		short u_uns_CRC16 = (short) crc16.getCrc(rawFileData);
		byte u_uns_CRC16_low = (byte) (u_uns_CRC16 & 0xff);
		byte u_uns_CRC16_hi = (byte) ((u_uns_CRC16 >> 8) & 0xff);
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+
				"cac_uns_CRC16_hi="+(u_uns_CRC16_hi & 0xff)+
				",cac_uns_CRC16_low="+(u_uns_CRC16_low & 0xff)+
				",cac_uns_CRC16="+(u_uns_CRC16 & 0xffff));

		// Frame count for the whole package, since this path does not split it into sub-files.
		int totalFrame = (size + SECTOR_SIZE - 1) / SECTOR_SIZE;

		byte[] header=new byte[20];
			
		// Header layout: 0x70, CRC high, CRC low, then the size big-endian. A size of 70000 gives
		// 00 01 11 70.
		header[0] = 0x70;
		header[1] = u_uns_CRC16_hi;	// CRC16 H
		header[2] = u_uns_CRC16_low;	// LOW
		header[3] = (byte) ((size >> 24) & 0xff);	
		header[4] = (byte) ((size >> 16) & 0xff);
		header[5] = (byte) ((size >> 8) & 0xff);
		header[6] = (byte) (size & 0xff);
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"size="+size
				+",data[3]="+(header[3] & 0xff)
				+",data[4]="+(header[4] & 0xff)
				+",data[5]="+(header[5] & 0xff)
				+",data[6]="+(header[6] & 0xff));

		dataArray.clear();
		for(int i=0;i<7;i++){
			dataArray.add(header[i]);
		}

		downloadRcvLen = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		mManager.exchangeData(dataArray, 3000, this);
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
		boolean sendCondition = mSendOkCondition.block(3 * 1000);
		mSendOkCondition.close();
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
		if (sendCondition && error == 0) {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
			boolean readCondition = mDataReadCondition.block(10 * 1000);
			mDataReadCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
			if (!readCondition) {
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"read data timeout");
				dataArray.clear();
				downloadRcvLen = 0;

				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
			boolean bHandShakeOK = true;
			// The device must echo 0x70, then give its stored CRC in bytes 1-2 and a frame number
			// in bytes 3-4, as in downLoadSingleFile.
			if (downloadRcvData[0] == 0x70) {
				bHandShakeOK = true;
			} else {
				bHandShakeOK = false;
			}
			if (bHandShakeOK) {
				byte rcvCRC16_hi = downloadRcvData[1];
				byte rcvCRC16_low = downloadRcvData[2];
				int	rcvFrameno = 256 * downloadRcvData[3] & 0xff00;
				rcvFrameno += (downloadRcvData[4] & 0xff);
				if(rcvFrameno==0xffff)
					rcvFrameno=0;
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" "+
						"rcv_CRC16_hi = "+rcvCRC16_hi+
						",rcv_CRC16_low="+rcvCRC16_low+
						",rcvFrameno="+rcvFrameno);
				
				// Resume rule as in downLoadSingleFile: a CRC match lets frames below rcvFrameno
				// be skipped.
				boolean bNeedReSendData = false;	
				if ((u_uns_CRC16_hi == rcvCRC16_hi) && 
					(u_uns_CRC16_low == rcvCRC16_low)) {
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" receive crc==send crc");
					bNeedReSendData = false;
				} else {
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" receive crc!=send crc");
					bNeedReSendData = true;
				}
				
				dataArray.clear();
				// Second handshake step. The device must answer with the same two bytes before
				// data starts.
				dataArray.add((byte) 0x06);
				dataArray.add((byte) 0x42);

				downloadRcvLen = 0;
				for (int i = 0; i < downloadRcvData.length; i++) {
					downloadRcvData[i] = 0;
				}
				mManager.exchangeData(dataArray, 3000, this);
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
				sendCondition = mSendOkCondition.block(3 * 1000);
				mSendOkCondition.close();
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
				if (sendCondition && 
						error == 0) {
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
					readCondition = mDataReadCondition.block(10 * 1000);
					mDataReadCondition.close();
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
					if (!readCondition) {
						BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"read data timeout");
						dataArray.clear();
						downloadRcvLen = 0;

						t = new Thread() {
							@Override
							public void run() {
								if (dlCallback_temp != null) {
									dlCallback_temp
											.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
								}
							}
						};
						t.start();

						return;
					}
					// x ^= x always yields false, so the flag is reset before this reply decides
					// it.
					bHandShakeOK ^= bHandShakeOK;
					if (downloadRcvData[0] == 0x06
							&& downloadRcvData[1] == 0x42) {
						bHandShakeOK = true;
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad IOException");
							dataArray.clear();
							downloadRcvLen = 0;
							t = new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp
												.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
									}
								}
							};
							t.start();

							return;
						}
					} else {
						bHandShakeOK = false;
					}

					if (bHandShakeOK) {
						// Same buffers and counters as in downLoadSingleFile; sendedLen also
						// advances over skipped frames.
						byte[] sendData = new byte[BULK_SIZE];
						byte[] dataBuf = new byte[4+BULK_SIZE];
						int sendedLen = 0;					
						int sendLeft = size;
						int realSendLen=0;

						int i;
						for (i = 0; i < totalFrame; i++) {
							
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+rcvFrameno+",i="+i);

							for (int h = 0; h < SECTOR_SIZE; h += BULK_SIZE) {
								
								// Cancellation point, checked before every bulk. It sends the
								// suspend command and reports DOWNLOAD_ERROR_SUSPEND_OK or
								// DOWNLOAD_ERROR_SUSPEND_FAILED through onDownloadError. It then
								// clears the flag and ends the download without the finish
								// command.
								if(bDownloadSuspend == true){
									if(downloadSuspend_internal(mManager) == 0){
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+" downLoadSuspend ok");
										t = new Thread() {
											@Override
											public void run() {
												if (dlCallback_temp != null) {
													dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_SUSPEND_OK);				
												}
											}
										};
										t.start();							
									}else{
										BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"downLoadSuspend failed");
										t = new Thread() {
											@Override
											public void run() {
												if (dlCallback_temp != null) {
													dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_SUSPEND_FAILED);				
												}
											}
										};
										t.start();														
									}
									dataArray.clear();
									downloadRcvLen = 0;
									bDownloadSuspend = false;
									return ;
								}
								// Bulk length is the smaller of 1024 and the bytes still left.
								if(sendLeft>BULK_SIZE){
									realSendLen = BULK_SIZE;
								}else{
									realSendLen = sendLeft;
								}
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"h="+0
											+",sendLen="+sendedLen
											+",sendLeft="+sendLeft);
								for (int k = 0; k < realSendLen; k++) {
									sendData[k] = rawFileData[sendedLen + k];
								}
								sendedLen += realSendLen;
								sendLeft =size-sendedLen;

								if ((bNeedReSendData == false)
										&& (i < rcvFrameno)) {
								} else {
										// Same header layout as downLoadSingleFile, but the
										// last-bulk flag is 0x80. It is set on the fourth bulk of
										// a frame or on a bulk shorter than 1024 bytes.
										dataBuf[0] = (byte) (i / 256);
										dataBuf[1] = (byte) (i % 256);
										// 0x80 marks the last bulk of a sector or of the file
										if ((h == 3 * SECTOR_SIZE / 4)
												|| (realSendLen < BULK_SIZE)) {
											dataBuf[2] = (byte) 0x80;
										} else {
											dataBuf[2] = 0x00;
										}
										dataBuf[3] = 0x00;
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"sendData[2]="+dataBuf[2]
												+",sendData[3]="+dataBuf[3]
												+",realsize="+realSendLen);
										for (int k = 0; k < realSendLen; k++) {
											dataBuf[4 + k] = sendData[k];
										}
										dataArray.clear();
										for (int k = 0; k < realSendLen + 4; k++) {
											dataArray.add(dataBuf[k]);
										}
										mManager.exchangeData(dataArray, sendTimeout, this);
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
										sendCondition = mSendOkCondition.block(sendTimeout);
										mSendOkCondition.close();
										BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
										if (!sendCondition || error != 0) {
											BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
											dataArray.clear();
											downloadRcvLen = 0;
											t = new Thread() {
												@Override
												public void run() {
													if (dlCallback_temp != null) {
														dlCallback_temp
																.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
													}
												}
											};
											t.start();

											return;
										} else {
											BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
											try {
												// 30 ms pause after each confirmed bulk before the
												// next one is built. An interrupt here ends the
												// download with DOWNLOAD_ERROR_UNKNOWN_ERROR.
												Thread.sleep(30);
											} catch (InterruptedException e) {
												e.printStackTrace();
												BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad IOException");
												dataArray.clear();
												downloadRcvLen = 0;
												t = new Thread() {
													@Override
													public void run() {
														if (dlCallback_temp != null) {
															dlCallback_temp
																	.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
														}
													}
												};
												t.start();

												return;
											}
										}
									}
							}// end of "for (int h = 0; h < SECTOR_SIZE; h +=
								// BULK_SIZE)
							if ((bNeedReSendData == false)
									&& (i < rcvFrameno)) {
							} else {
								// Progress of the whole file, (frame+1) of totalFrame, reported
								// only for frames actually sent.
								tempValue1 = i;
								tempValue2 = totalFrame;
								t = new Thread() {
									@Override
									public void run() {
										if (dlCallback_temp != null) {
											dlCallback_temp.onDownloadProgress(
													tempValue1 + 1, 
													tempValue2);
										}
									}
								};
								t.start();
							}
						}
						// All frames were handled, so the finish command goes out and the device's
						// final answer is awaited.
						if (i == totalFrame) {
							dataArray.clear();
							for(int k=0;k<5;k++){
								dataArray.add((byte) downloadFinishData[k]);
							}
							downloadRcvLen = 0;
							
							for (int k = 0; k < downloadRcvData.length; k++) {
								downloadRcvData[k] = 0;
							}

							// The final wait scales with file size: 6000 ms plus 0.04 ms per byte.
							// For 1,000,000 bytes that is 46000 ms, plus the 5 added at the block
							// call.
							long totalTime = (long) (6000 + (size * 0.04));
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"size="+size+",timeout="+totalTime);

							mManager.exchangeData(dataArray, 3000, this);
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
							sendCondition = mSendOkCondition.block(3 * 1000);
							mSendOkCondition.close();
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
							if (sendCondition && 
									error == 0) {
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
								readCondition = mDataReadCondition.block(totalTime + 5);
								mDataReadCondition.close();
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition close");
								if (!readCondition) {
									BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
									dataArray.clear();
									downloadRcvLen = 0;
									t = new Thread() {
										@Override
										public void run() {
											if (dlCallback_temp != null) {
												dlCallback_temp
														.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
											}
										}
									};
									t.start();

									return;
								}
								bHandShakeOK ^= bHandShakeOK;
								// Success needs 0x60 0x05. Only then is completion reported and
								// the manager's resources closed; any other reply reports
								// DOWNLOAD_ERROR_UNKNOWN_ERROR.
								if(this.downloadRcvData[0] == 0x60
										&&this.downloadRcvData[1] == 0x05){
									bHandShakeOK = true;
								}else{
									bHandShakeOK = false;
								}
								if (bHandShakeOK) {
									BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"Download successful");
									dataArray.clear();
									downloadRcvLen = 0;
									
									t = new Thread() {
										@Override
										public void run() {
											if (dlCallback_temp != null) {
												dlCallback_temp.onDownloadComplete();	
											}
										}
									};
									t.start();
									// closeResource runs on the download thread right after the
									// completion thread is started.
									mManager.closeResource();
								}else{
									BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
									dataArray.clear();
									downloadRcvLen = 0;
									t = new Thread() {
										@Override
										public void run() {
											if (dlCallback_temp != null) {
												dlCallback_temp
														.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
											}
										}
									};
									t.start();

									return;
								}
							}else{
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
								dataArray.clear();
								downloadRcvLen = 0;
								t = new Thread() {
									@Override
									public void run() {
										if (dlCallback_temp != null) {
											dlCallback_temp
													.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
										}
									}
								};
								t.start();

								return;
							}
						}else{
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"Download failed--"+i+" files downloaded");
							dataArray.clear();
							downloadRcvLen = 0;
							t = new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp
												.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
									}
								}
							};
							t.start();

							return;
						}
					}else{
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"hand shake failed,"
								+"downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
						dataArray.clear();
						downloadRcvLen = 0;
						t = new Thread() {
							@Override
							public void run() {
								if (dlCallback_temp != null) {
									dlCallback_temp
											.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
								}
							}
						};
						t.start();

						return;
					}
				}else{
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "onSendOk not called, failed");
					dataArray.clear();
					downloadRcvLen = 0;
					t = new Thread() {
						@Override
						public void run() {
							if (dlCallback_temp != null) {
								dlCallback_temp
										.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
							}
						}
					};
					t.start();

					return;
				}
			}else{
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"hand shake failed,tmprcv!=0x70");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
		} else {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "onSendOk not called,failed");
			dataArray.clear();
			downloadRcvLen = 0;
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp
								.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
					}
				}
			};
			t.start();

			return;
		}
	}

	/**
	 * Like downLoad_old(String), but it first narrows a package to the sub-files matching hardcfg,
	 * using unsFileFilter. A one-byte {1} result from the filter reports
	 * DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE.
	 */
	private void downLoad_cfg(
			CommunicationManagerBase mManager, 
			String strFilePath,
			DownloadCallback downloadCallback,
			String hardcfg) {
		Thread t;
		byte[] rawFileData;
		int readLen = 0;
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"filePath="+strFilePath);
		downloadVendor = DOWNLOAD_VENDOR_HET;
		dlCallback_temp = downloadCallback;
		// Suffix test only. Paths ending in nlp or NLP skip all header parsing later.
		if (strFilePath.endsWith("NLP")
				|| strFilePath.endsWith("nlp")) {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"newLand download--0");
			downloadVendor = DOWNLOAD_VENDOR_NEWLAND;
		}
		rawFileData = file2Bytes(strFilePath);
		readLen = rawFileData.length;
		// file2Bytes signals failure with a one-byte array: {1} maps to
		// DOWNLOAD_ERROR_FILEPATH_WRONG and {2} to DOWNLOAD_ERROR_FILE_OPERATE_FAILED.
		if(readLen == 1){
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad FileNotFoundException");
			if (rawFileData[0] == 0x01) {
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_FILEPATH_WRONG);						
						}
					}
				};
				t.start();
			} else if (rawFileData[0] == 0x02) {
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);						
						}
					}
				};
				t.start();
			}
			return;
		}
		// The 16-byte type header must exist before downLoad_old copies it.
		if(readLen <16){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"fileLen<16, no surport this file");
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
					}
				}
			};
			t.start();

			return;
		}
		// The filtered package replaces the raw bytes, with its count, offsets and CRC already
		// rewritten, so downLoad_old checks it like any package.
		rawFileData = unsFileFilter(rawFileData, hardcfg);
		if(rawFileData.length==1&&rawFileData[0]==1){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"NOT_FIND_MATCH_FILE");
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE);						
					}
				}
			};
			t.start();
			return;
		}
		downLoad_old(mManager, rawFileData, downloadCallback);
	}
	
	/**
	 * Reads the file from a path and picks the vendor from the suffix. It maps file2Bytes'
	 * one-byte failure codes to callback errors, rejects files under 16 bytes, then passes the
	 * bytes to the byte-array overload.
	 */
	private void downLoad_old(
			CommunicationManagerBase mManager, 
			String strFilePath,
			DownloadCallback downloadCallback) {

		Thread t;
		byte[] rawFileData;
		int readLen = 0;
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"filePath="+strFilePath);
		downloadVendor = DOWNLOAD_VENDOR_HET;
		dlCallback_temp = downloadCallback;
		if (strFilePath.endsWith("NLP")
				|| strFilePath.endsWith("nlp")) {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"newLand download--0");
			downloadVendor = DOWNLOAD_VENDOR_NEWLAND;
		}
		rawFileData = file2Bytes(strFilePath);
		readLen = rawFileData.length;
		if(readLen == 1){
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad FileNotFoundException");
			if (rawFileData[0] == 0x01) {
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_FILEPATH_WRONG);						
						}
					}
				};
				t.start();
			} else if (rawFileData[0] == 0x02) {
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_FILE_OPERATE_FAILED);						
						}
					}
				};
				t.start();
			}
			return;
		}
		if(readLen <16){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"fileLen<16, no surport this file");
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
					}
				}
			};
			t.start();
			return;
		}
		downLoad_old(mManager, rawFileData, downloadCallback);
	}
	
	/**
	 * Core of the older protocol. It identifies the file type, sends every sub-file of a package
	 * or the single file through downLoadSingleFile, and ends with the finish command. The first
	 * 16 bytes must be present; both String-based callers check this before calling.
	 */
	private void downLoad_old(
			CommunicationManagerBase mManager, 
			byte[] rawFileData,
			DownloadCallback downloadCallback){
		int readLen = rawFileData.length;
		Thread t;
		byte[] data = new byte[20];

		downloadRcvLen = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		
		byte[] fileTypeData = new byte[16];
		String fileTypeString = null;
		int fileType = -1;
		for(int i=0;i<16;i++){
			fileTypeData[i] = rawFileData[i];
		}
		if(downloadVendor == DOWNLOAD_VENDOR_HET){
			try {
				fileTypeString = new String(fileTypeData, new String("UTF-8"));
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"fileTypeString="+fileTypeString);
				
				// Substring tests run in a fixed order and the first match wins. A header matching
				// none is still sent, typed NO_SUPPORT.
				if(fileTypeString.contains("CTRL"))
				{
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is CTRL file");
					fileType = download.CTRL;
				}else if(fileTypeString.contains("USER")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is USER file");
					fileType = download.USER;
				}else if(fileTypeString.contains("PAR")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is PARA file");
					fileType = download.PARA;
				}else if(fileTypeString.contains("LANDI-UNS")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is UNS file");
					fileType = download.UNS;
				}else if(fileTypeString.contains("FONT")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is FONT file");
					fileType = download.FONT;
				}else if(fileTypeString.contains("USCFG")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is USCFG file");
					fileType = download.USCFG;
				}else if(fileTypeString.contains("DBCFG")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is DBCFG file");
					fileType = download.DBCFG;
				}else if(fileTypeString.contains("PMPT")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is PROMPT file");
					fileType = download.PROMPT;
				}else if(fileTypeString.contains("BTFW")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is BTFW file");
					fileType = download.BTFW;
				}else if(fileTypeString.contains("GM")){
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"file is GM file");
					fileType = download.GM;
				}else{
					BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"no surport type, set type=NO_SUPPORT, then "
							+ "download it to mPOS directly");
					fileType = download.NO_SUPPORT;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"download:UnsupportedEncodingException");
			}
		} else if (downloadVendor == DOWNLOAD_VENDOR_NEWLAND) {
			// For the .nlp vendor the header is not inspected at all.
			fileType = download.NEWLAND;
		}

		// i counts the files sent and fileNum the number expected. The finish command goes out
		// only when they are equal.
		int i = 0, fileNum = 1;
		if(fileType==download.UNS){
			isUnsFileDownload =true;

			// Every offset and length in the entry table is checked against the buffer before any
			// of them is used for copying.
			if(!unsEntriesInBounds(rawFileData)){
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"uns file header out of range");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE);						
						}
					}
				};
				t.start();

				return;
			}

			// Package layout: CRC low and high at 16-17, sub-file count little-endian at 18-19,
			// and from byte 128 one 32-byte entry per sub-file holding a little-endian offset and
			// length.
			byte NUS_CRC16_low = rawFileData[16];
			byte NUS_CRC16_hi = rawFileData[17];
			// Multiplication binds before &, giving (256*high)&0xff00 plus the low byte. Bytes 02
			// 00 at offsets 18-19 give a count of 2.
			fileNum = 256*(rawFileData[19]&0xff)&0xff00;
			fileNum += (rawFileData[18]&0xff);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"rawFileData[16]="+rawFileData[16]
					+",rawFileData[17]="+rawFileData[17]
					+",rawFileData[18]="+rawFileData[18]
					+",rawFileData[19]="+rawFileData[19]);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"((int)rawFileData[18])&0xff="+(rawFileData[18]&0xff));
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"fileNum="+fileNum);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"uns_CRC16_hi="+NUS_CRC16_hi
					+",uns_CRC16_low="+NUS_CRC16_low);
			
			// The stored CRC covers every byte from offset 18 to the end, so it includes the count
			// and the entry table.
			byte[] tmpData = new byte[readLen - 18];
			for (int j = 18; j < readLen; j++) {
				tmpData[j - 18] = rawFileData[j];
			}

			CRC16 crc16 = new CRC16();
			short u_uns_CRC16 = (short) crc16.getCrc(tmpData);
			byte u_uns_CRC16_low = (byte) (u_uns_CRC16 & 0xff);
			byte u_uns_CRC16_hi = (byte) ((u_uns_CRC16 >> 8) & 0xff);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+
					"cac_uns_CRC16_hi="+(u_uns_CRC16_hi & 0xff)+
					",cac_uns_CRC16_low="+(u_uns_CRC16_low & 0xff)+
					",cac_uns_CRC16="+(u_uns_CRC16 & 0xffff));
			if (u_uns_CRC16_low == NUS_CRC16_low
					&& u_uns_CRC16_hi == NUS_CRC16_hi) {
			} else {
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"uns CRC wrong");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR);						
						}
					}
				};
				t.start();

				return;
			}

			int k = 0;
			int fileOffSet1 = 0, fileLen1 = 0;
			int singleFileTotalFrame = 0;
			AllFileTotalFrame = 0;
			currentDownloadFrame = 0;
			// First pass: it only sums frames for package-wide progress and rejects an unknown
			// sub-file type before anything is sent. PARA sub-files count at most 8192 bytes,
			// matching the cut made when they are sent.
			for (k = 0; k < fileNum; k++) {
				// each sub file entry is 32 bytes after the 128-byte header: offset, then length
				int headOffset = k * 32 + 128;
				// Little-endian 32-bit offset. Each (256^n*b)&mask term keeps only that byte's
				// bits, whatever its sign.
				fileOffSet1 = 256 * 256 * 256 * rawFileData[headOffset + 3]
						& 0xff000000;
				fileOffSet1 += 256 * 256 * rawFileData[headOffset + 2]
						& 0xff0000;
				fileOffSet1 += 256 * rawFileData[headOffset + 1]
						& 0xff00;
				fileOffSet1 += (rawFileData[headOffset] & 0xff);

				fileLen1 = 256 * 256 * 256 * rawFileData[headOffset + 7]
						& 0xff000000;
				fileLen1 += 256 * 256 * rawFileData[headOffset + 6]
						& 0xff0000;
				fileLen1 += 256 * rawFileData[headOffset + 5]
						& 0xff00;
				fileLen1 += (rawFileData[headOffset + 4] & 0xff);

				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",fileOffSet="+fileOffSet1+",fileLen="+fileLen1);
				for(int l=0;l<16;l++){
					fileTypeData[l] = rawFileData[l+fileOffSet1];
				}
					try {
						fileTypeString = new String(fileTypeData, new String("UTF-8"));
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",fileTypeString="+fileTypeString);
						if(fileTypeString.contains("CTRL")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is CTRL file");
							fileType = download.CTRL;
						}else if(fileTypeString.contains("USER")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is USER file");
							fileType = download.USER;
						}else if(fileTypeString.contains("PAR")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is PARA file");
							fileType = download.PARA;
							if(fileLen1>8*1024){
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",PARA file--fileLen="+fileLen1
										+",set it to 8192");
								fileLen1 = 8*1024;
							}else{
								BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",PARA file--fileLen="+fileLen1);
							}
						}else if(fileTypeString.contains("FONT")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is FONT file");
							fileType = download.FONT;
						}else if(fileTypeString.contains("USCFG")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is USCFG file");
							fileType = download.USCFG;
						}else if(fileTypeString.contains("DBCFG")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is DBCFG file");
							fileType = download.DBCFG;
						}else if(fileTypeString.contains("PMPT")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is PROMPT file");
							fileType = download.PROMPT;
						}else if(fileTypeString.contains("BTFW")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is BTFW file");
							fileType = download.BTFW;
						}else if(fileTypeString.contains("GM")){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",file is GM file");
							fileType = download.GM;
						}else{
							BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"k="+k+",no surport type--0");
							dataArray.clear();
							downloadRcvLen = 0;
							t = new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp
												.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS);						
									}
								}
							};
							t.start();

							return;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"i="+i+",UnsupportedEncodingException--11");
					}
				// Sub-files of 5000 and 9000 bytes give 2 + 3 = 5 frames in AllFileTotalFrame.
				singleFileTotalFrame = (fileLen1
								+ SECTOR_SIZE - 1)
								/ SECTOR_SIZE;
				AllFileTotalFrame += singleFileTotalFrame;
				
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"k="+k+",fileLen="+fileLen1+",singleFileTotalFrame="+singleFileTotalFrame);
			}// end of "for (k = 0; k < fileNum; k++)"
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);

			dataArray.clear();
			// Package announcement: 0x70 with the stored CRC, high byte first. Only the send
			// confirmation is awaited; no reply is read.
			data[0] = 0x70;
			data[1] = NUS_CRC16_hi;
			data[2] = NUS_CRC16_low;
			dataArray.add(data[0]);
			dataArray.add(data[1]);
			dataArray.add(data[2]);
			mManager.exchangeData(dataArray, 3000, this);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
			boolean sendCondition = mSendOkCondition.block(3 * 1000);
			mSendOkCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
			if (sendCondition && error == 0) {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
			} else {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
			int fileOffSet = 0;
			int fileLen = 0;
			// Second pass sends each sub-file in table order. The first failure stops the loop,
			// leaving i below fileNum, so no finish command is sent.
			for (i = 0; i < fileNum; i++) {
				int headOffset = i * 32 + 128;
				fileOffSet = 256 * 256 * 256 * rawFileData[headOffset + 3]
						& 0xff000000;
				fileOffSet += 256 * 256 * rawFileData[headOffset + 2]
						& 0xff0000;
				fileOffSet += 256 * rawFileData[headOffset + 1]
						& 0xff00;
				fileOffSet += (rawFileData[headOffset] & 0xff);

				fileLen = 256 * 256 * 256 * rawFileData[headOffset + 7]
						& 0xff000000;
				fileLen += 256 * 256 * rawFileData[headOffset + 6]
						& 0xff0000;
				fileLen += 256 * rawFileData[headOffset + 5]
						& 0xff00;
				fileLen += (rawFileData[headOffset + 4] & 0xff);

				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",fileOffSet="+fileOffSet+",fileLen="+fileLen);

				// Copy of one sub-file's bytes. unsEntriesInBounds has already ensured that offset
				// + length fits and that length is at least 16.
				byte[] tempdata = new byte[fileLen];
				for (k = fileOffSet; k < fileOffSet + fileLen; k++) {
					tempdata[k - fileOffSet] = rawFileData[k];
				}

				for(int l=0;l<16;l++){
					fileTypeData[l] = tempdata[l];
				}
				// Reset so that a failed decode leaves type -1, which downLoadSingleFile rejects
				// as unsupported.
				fileType = -1;
				try {
					fileTypeString = new String(fileTypeData, new String("UTF-8"));
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",fileTypeString="+fileTypeString);
					if(fileTypeString.contains("CTRL")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is CTRL file");
						fileType = download.CTRL;
					}else if(fileTypeString.contains("USER")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is USER file");
						fileType = download.USER;
					}else if(fileTypeString.contains("PAR")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is PARA file");
						fileType = download.PARA;
						if(fileLen>8*1024){
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",PARA file--fileLen="+fileLen
									+",set it to 8192");
							fileLen = 8*1024;
						}else{
							BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",PARA file--fileLen="+fileLen);
						}
					}else if(fileTypeString.contains("FONT")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is FONT file");
						fileType = download.FONT;
					}else if(fileTypeString.contains("USCFG")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is USCFG file");
						fileType = download.USCFG;
					}else if(fileTypeString.contains("DBCFG")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is DBCFG file");
						fileType = download.DBCFG;
					}else if(fileTypeString.contains("PMPT")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is PROMPT file");
						fileType = download.PROMPT;
					}else if(fileTypeString.contains("BTFW")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is BTFW file");
						fileType = download.BTFW;
					}else if(fileTypeString.contains("GM")){
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"i="+i+",file is GM file");
						fileType = download.GM;
					}else{
						BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"i="+i+",no surport type--0");
						dataArray.clear();
						downloadRcvLen = 0;
						t = new Thread() {
							@Override
							public void run() {
								if (dlCallback_temp != null) {
									dlCallback_temp
											.onDownloadError(download.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS);						
								}
							}
						};
						t.start();

						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"i="+i+",UnsupportedEncodingException--11");
				}

				// PARA sub-files are cut to their first 8192 bytes before sending.
				if(fileType==download.PARA){
					byte[] paraData = new byte[fileLen];
					for(int l=0;l<fileLen;l++){
						paraData[l] = tempdata[l];
					}
					if(downLoadSingleFile(mManager, 
							paraData, 
							fileType, 
							fileLen) != 0){
						break;
					}
				}else if(downLoadSingleFile(mManager, 
						tempdata, 
						fileType, 
						fileLen) != 0){
					break;
				}

				// Uses the possibly capped fileLen, so this total matches the frames counted in
				// the first pass.
				currentDownloadFrame += (fileLen + SECTOR_SIZE-1)/SECTOR_SIZE;
			}
		}else{
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "not uns file");
			// Single file: 0x70 with the CRC of the whole raw file, then one downLoadSingleFile
			// call.
			CRC16 crc16 = new CRC16();
			short data_CRC16 = (short) crc16.getCrc(rawFileData);
			byte data_CRC16_low = (byte) (data_CRC16 & 0xff);
			byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0xff);
			BluetoothLog.w(DEBUG_TAG, 
					Util.getMethodLine()+"0x70+crc-- data_CRC16 = " + (data_CRC16 & 0xffff) + ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));
			
			dataArray.clear();
			data[0] = 0x70;
			data[1] = data_CRC16_hi;
			data[2] = data_CRC16_low;

			dataArray.add(data[0]);
			dataArray.add(data[1]);
			dataArray.add(data[2]);
			mManager.exchangeData(dataArray, 3000, this);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
			boolean sendCondition = mSendOkCondition.block(3 * 1000);
			mSendOkCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");

			if (sendCondition && error == 0) {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
			} else {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed-");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);						
						}
					}
				};
				t.start();

				return;
			}
			currentDownloadFrame = 0;
			if (!(fileType == download.UNS)) {
				isUnsFileDownload = false;

				// A PARA file is cut to 8192 bytes; a 9000-byte one is sent as 2 frames. i becomes
				// 1 on success and 0 on failure, to match fileNum of 1.
				if(fileType==download.PARA){
					int tp2 = readLen;
					if(tp2>8*1024){
						tp2 = 8*1024;
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"PARA file--size="+readLen
								+",set it to 8192");
					}else{
						BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"PARA file--fileLen="+readLen);
					}
					AllFileTotalFrame = (tp2 + SECTOR_SIZE - 1) / SECTOR_SIZE;
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);

					byte[] paraData = new byte[tp2];
					for(int l=0;l<tp2;l++){
						paraData[l] = rawFileData[l];
					}
					if(downLoadSingleFile(mManager, 
							paraData, 
							fileType, 
							tp2) != 0){
						i = 0;
					}else{
						i = 1;
					}
				}else{
					i = 1;
					// Frame total for single-file progress, (readLen+4095)/4096.
					AllFileTotalFrame = (readLen + SECTOR_SIZE - 1) / SECTOR_SIZE;
					BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"AllFileTotalFrame="+AllFileTotalFrame);

					if(downLoadSingleFile(mManager, 
							rawFileData, 
							fileType, 
							readLen) != 0){
						i = 0;
					}
				}
			} 
		}
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"fileNum="+fileNum+",i="+i);
		// Finish: downloadFinishData is sent, and once it is confirmed, completion is reported and
		// the manager's resources are closed. Unlike downLoad_Abroad, no final reply is awaited.
		if (i == fileNum) {
			dataArray.clear();
			for(int k=0;k<downloadFinishData.length;k++){
				dataArray.add((byte) downloadFinishData[k]);
			}
			mManager.exchangeData(dataArray, 3000, this);
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
			boolean sendCondition = mSendOkCondition.block(3 * 1000);
			mSendOkCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
			if (sendCondition && error == 0) {
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDownLoadCondition block");
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"Download successful");
				dataArray.clear();
				downloadRcvLen = 0;
				
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadComplete();	
						}
					}
				};
				t.start();
				mManager.closeResource();
			}else
			{
				BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
				dataArray.clear();
				downloadRcvLen = 0;
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_UNKNOWN_ERROR);						
						}
					}
				};
				t.start();

				return;
			}
		}else{
			// No callback is needed here: downLoadSingleFile has already reported the error that
			// left i below fileNum.
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"Download failed--"+i+" files downloaded");
			dataArray.clear();
			downloadRcvLen = 0;
			return;
		}
	}
	
	/**
	 * Loads a whole file into memory. Failures come back as one-byte arrays: {1} when the file
	 * cannot be opened, {2} for a size, read, short-read or close error. Callers therefore test
	 * for length 1.
	 */
	private byte[] file2Bytes(String strFilePath){
		int size =0;
		byte[] rawFileData;
		int readLen = 0;
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"filePath="+strFilePath);

		FileInputStream is;
		try {
			is = new FileInputStream(strFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad FileNotFoundException--1");
			return new byte[]{0x01};
		}
		try {
			size = is.available();
		} catch (IOException e1) {
			e1.printStackTrace();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad IOException--1");
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{0x02};
		}
		rawFileData = new byte[size];
		try {
			readLen = is.read(rawFileData);
		} catch (IOException e1) {
			e1.printStackTrace();
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"is.read failed--IOException--");
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{0x02};
		}
		// A short read is treated as failure; the stream is closed before returning.
		if(readLen!=size){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + " file size!=readLen,size="
					+ size + ",readLen=" + readLen);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{0x02};
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine() + " is.close() failed--IOException--");
			return new byte[]{0x02};
		}
		
		return rawFileData;
	}

	/**
	 * Builds a reduced package holding only the sub-files whose name field matches hardcfg. It
	 * copies the 128-byte header, appends each kept 32-byte entry with a relative offset and
	 * concatenates the kept data after the entries. It then makes the offsets absolute and
	 * rewrites the count and CRC at 16-19. It returns {1} when the layout, the config or the match
	 * fails.
	 */
	private byte[] unsFileFilter(byte[] rawFileData, String hardcfg){
		BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"config="+hardcfg);
		String strcfg;
		byte[] tmpData;
		
		String strFileName;
		int	strlen;
		
		int readLen = rawFileData.length;
		if(!unsEntriesInBounds(rawFileData)){
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"uns file header out of range");
			return new byte[]{0x01};
		}
		// Both buffers are sized to the input; the bounds check in the loop keeps the output
		// within that size.
		byte[] newFileData = new byte[readLen];
		byte[] subfileData = new byte[readLen];

		byte fileNum1_low = rawFileData[18];
		byte fileNum1_hi = rawFileData[19];
		int fileNum2 = 256 * (fileNum1_hi & 0xff);
		fileNum2 += (fileNum1_low & 0xff);
		BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"readLen="+readLen+",fileNum2="+fileNum2);
		
		int filenum=fileNum2;
		int subFileNum = 0;
		int subFilesLen = 0;
		// Header bytes 0-127 are copied unchanged; count and CRC are overwritten at the end.
		int fileOffset =128;		// size of the package header, copied as is
		int i=0;
		int j=0;
		int k=0;
		
		int subFileHead =0,addr=0,singleFileLen =0;
		for(i=0;i<fileOffset;i++){
			newFileData[i]=rawFileData[i];
		}
		int captureLen = 0,tmpdatepin=0;
		captureLen =fileOffset;
		
		// Config parsing: H1S1 and H2S2 compare 4 name bytes. H3S3 takes everything from index 5,
		// pads a 2-character result to 3, and compares 3 bytes. 'H3S3-AB' gives 'AB '; a config
		// shorter than 7 characters is rejected.
		if(hardcfg.contains("H1S1")){
			strcfg = "H1S1";
			strlen=4;
		}else if(hardcfg.contains("H2S2")){
			strcfg = "H2S2";
			strlen=4;
		}else if(hardcfg.contains("H3S3")){
			if(hardcfg.length()>=7)
			{
				strcfg = hardcfg.substring(5);
				if(strcfg.length()<3){
					strcfg += " ";
				}
				strlen=3;
			}else{
				BluetoothLog.d(DEBUG_TAG, 
						Util.getMethodLine()+"the parameter config is illegal--config.length()<7");
				return new byte[]{0x01};
			}
		}else{
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"the parameter config is illegal");
			return new byte[]{0x01};
		}
		BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"strcfg="+strcfg);

		byte[] strData=new byte[strlen];
		for(i=0;i<filenum;i++){
			subFileHead =32*i + 128;
			BluetoothLog.d(DEBUG_TAG, 
					Util.getMethodLine()+"subFileHead="+subFileHead);
			// Entry offset, little-endian, absolute within the input package.
			addr = (int) ((int) 0xff&rawFileData[subFileHead+3]& 0xFFFF);
			addr <<=8;
			addr |= (int) ((int) 0xff&rawFileData[subFileHead+2]& 0xFFFF);
			addr <<=8;
			addr |= (int) ((int) 0xff&rawFileData[subFileHead+1]& 0xFFFF);
			addr <<=8;
			addr |= (int) ((int) 0xff&rawFileData[subFileHead]& 0xFFFF);
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"addr="+addr);

			singleFileLen = (int) ((int) 0xff&rawFileData[subFileHead+7]& 0xFFFF);
			singleFileLen <<=8;
			singleFileLen |= (int) ((int) 0xff&rawFileData[subFileHead+6]& 0xFFFF);
			singleFileLen <<=8;
			singleFileLen |= (int) ((int) 0xff&rawFileData[subFileHead+5]& 0xFFFF);
			singleFileLen <<=8;
			singleFileLen |= (int) ((int) 0xff&rawFileData[subFileHead+4]& 0xFFFF);
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"singleFileLen="+singleFileLen);

			// The name field sits 5 bytes into a sub-file when hardcfg is exactly H1S1 or H2S2,
			// and 48 bytes in otherwise.
			if(hardcfg.compareTo("H1S1")==0||hardcfg.compareTo("H2S2")==0){
				k=addr+5;
			}else{
				k=addr+48;
			}
			
			// Guards the name read, since unsEntriesInBounds only ensures 16 bytes per sub-file.
			if(k + strlen > readLen){
				BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"sub file name out of range");
				return new byte[]{0x01};
			}
			System.arraycopy(rawFileData, k, strData, 0, strlen);
			try {
				strFileName =new String(strData,new String("UTF-8"));
				BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"strFileName="+strFileName+".");
				
				// The name must equal strcfg exactly, including any padding space; other entries
				// are dropped.
				if(strFileName.compareTo(strcfg)!=0){
					continue;
				}else{
					// The output must fit in newFileData, which is sized as the input: header and
					// entries so far, this entry, the data kept so far and this file. The long
					// cast avoids int overflow in the sum.
					if((long) captureLen + 32 + tmpdatepin + singleFileLen > readLen){
						BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"sub files exceed file size");
						return new byte[]{0x01};
					}
					System.arraycopy(rawFileData, subFileHead, newFileData, captureLen, 32);
					
					//modify the file offset in the header
					for(j=0;j<4;j++){
						// Offset written little-endian, relative to the start of the concatenated
						// data (tmpdatepin). The other 28 entry bytes, including the length, keep
						// their copied values.
						newFileData[captureLen]=(byte) ((tmpdatepin>>(8*j))&0xff);
						captureLen+=1;
					}
					captureLen +=28;

					tmpData =new byte[singleFileLen];
					System.arraycopy(rawFileData, addr, tmpData, 0, singleFileLen);

					for(j=0;j<singleFileLen;j++){
						subfileData[tmpdatepin+j] =tmpData[j];
					}
					tmpdatepin+=singleFileLen;
					
					subFileNum +=1;
				}
			} catch (UnsupportedEncodingException e) {
				BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"get hardconfig UnsupportedEncodingException");
				e.printStackTrace();
			}
		}
		
		// No match leaves no package to send, so the {1} result makes downLoad_cfg report
		// DOWNLOAD_ERROR_NOT_FIND_MATCH_FILE.
		if(subFileNum<1)
		{
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"not find bin files");
			return new byte[]{0x01};
		}else{
			
			// Count rewritten little-endian to the kept entries only.
			newFileData[18] = (byte) (subFileNum&0xff);
			newFileData[19] = (byte) ((subFileNum>>8)&0xff);
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"subFileNum="+subFileNum
					+",newFileData[18]="+newFileData[18]
					+",newFileData[19]="+newFileData[19]);

			System.arraycopy(subfileData, 0, newFileData, captureLen, tmpdatepin);		//captureLen =32*subFileNum + 128
			captureLen+=tmpdatepin;

			subFilesLen =tmpdatepin;
			BluetoothLog.d(DEBUG_TAG, Util.getMethodLine()+"subFilesLen="+subFilesLen);
			// Kept files of 100 and 200 bytes get relative offsets 0 and 100. With 2 entries the
			// data starts at 128+64 = 192, so the absolute offsets become 192 and 292.
			for(i=0;i<subFileNum;i++){
				subFileHead =32*i + 128;
				addr = (int) ((int) 0xff&newFileData[subFileHead+3]& 0xFFFF);
				addr <<=8;
				addr |= (int) ((int) 0xff&newFileData[subFileHead+2]& 0xFFFF);
				addr <<=8;
				addr |= (int) ((int) 0xff&newFileData[subFileHead+1]& 0xFFFF);
				addr <<=8;
				addr |= (int) ((int) 0xff&newFileData[subFileHead]& 0xFFFF);
				
				singleFileLen = (int) ((int) 0xff&newFileData[subFileHead+7]& 0xFFFF);
				singleFileLen <<=8;
				singleFileLen |= (int) ((int) 0xff&newFileData[subFileHead+6]& 0xFFFF);
				singleFileLen <<=8;
				singleFileLen |= (int) ((int) 0xff&newFileData[subFileHead+5]& 0xFFFF);
				singleFileLen <<=8;
				singleFileLen |= (int) ((int) 0xff&newFileData[subFileHead+4]& 0xFFFF);
								
				// offsets become absolute: header plus the kept entries come first
				int tmpoffSet =addr+32*subFileNum + 128;
				BluetoothLog.d(DEBUG_TAG, 
						Util.getMethodLine()+"addr="+tmpoffSet+",subfileLen="+singleFileLen);

				newFileData[subFileHead] =(byte) (tmpoffSet&0xff);
				newFileData[subFileHead+1] =(byte) ((tmpoffSet>>8)&0xff);
				newFileData[subFileHead+2] =(byte) ((tmpoffSet>>16)&0xff);
				newFileData[subFileHead+3] =(byte) ((tmpoffSet>>24)&0xff);
			}

			// Same CRC rule that downLoad_old checks: bytes 18 to the end, stored low at 16 and
			// high at 17.
			int readLen2 = captureLen-18;
			tmpData = new byte[readLen2];
			System.arraycopy(newFileData, 18, tmpData, 0, readLen2);

			CRC16 crc16 = new CRC16();
			short u_uns_CRC16 = (short) crc16.getCrc(tmpData);
			byte u_uns_CRC16_low = (byte) (u_uns_CRC16 & 0xff);
			byte u_uns_CRC16_hi = (byte) ((u_uns_CRC16 >> 8) & 0xff);
			

			newFileData[16]=u_uns_CRC16_low;
			newFileData[17]=u_uns_CRC16_hi;		

			// Trimmed to captureLen, since newFileData was sized for the whole input.
			byte[] captureData =new byte[captureLen];
			System.arraycopy(newFileData, 0, captureData, 0, captureLen);

			return captureData;
		}
	}

	/**
	 * Checks the package table before anything indexes it. It needs at least 20 bytes, room for
	 * 128 + 32*count, and for each entry a length of at least 16 with offset + length inside the
	 * buffer. Long arithmetic keeps large offsets from wrapping negative. A count of 0 passes when
	 * the buffer holds 128 bytes.
	 */
	private boolean unsEntriesInBounds(byte[] rawFileData) {
		int len = rawFileData.length;
		if (len < 20) {
			return false;
		}
		int fileNum = ((rawFileData[19] & 0xff) << 8) | (rawFileData[18] & 0xff);
		if (128L + 32L * fileNum > len) {
			return false;
		}
		for (int k = 0; k < fileNum; k++) {
			int headOffset = k * 32 + 128;
			long offset = ((rawFileData[headOffset + 3] & 0xffL) << 24)
					| ((rawFileData[headOffset + 2] & 0xffL) << 16)
					| ((rawFileData[headOffset + 1] & 0xffL) << 8)
					| (rawFileData[headOffset] & 0xffL);
			long length = ((rawFileData[headOffset + 7] & 0xffL) << 24)
					| ((rawFileData[headOffset + 6] & 0xffL) << 16)
					| ((rawFileData[headOffset + 5] & 0xffL) << 8)
					| (rawFileData[headOffset + 4] & 0xffL);
			if (length < 16 || offset + length > len) {
				return false;
			}
		}
		return true;
	}

	/**
	 * No setup here; the conditions and the Looper thread are created for each download call.
	 */
	public download(){
	}
	/**
	 * download(filePath, dlCallback).
	 * @param mManager
	 * @param filePath 
	 * @param dlCallback 
	 */
	public void downLoad(CommunicationManagerBase mManager, String filePath,final DownloadCallback dlCallback) {
		// Runs the whole download on the calling thread and returns only when it has finished or
		// failed. Results arrive through dlCallback on separate threads.
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad(mManager, path, dlCB) begin");

		Thread t;
		
		dlCallback_temp = dlCallback;	//download callback can be set or be changed by every download

		// Connection and duplex mode are checked first. A failure reports
		// DOWNLOAD_ERROR_DEVICE_NOT_OPEN or DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX without starting
		// the Looper thread.
		if(mManager.isConnected()==false){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"device is not open");
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp
								.onDownloadError(download.DOWNLOAD_ERROR_DEVICE_NOT_OPEN);						
					}
				}
			};
			t.start();

			return;
		}else{
			// 1 is the duplex communication mode
			if(mManager.getCommunicationMode()!=1){
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"Communication Mode is not MODE_DUPLEX");
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX);						
						}
					}
				};
				t.start();

				return;
			}
		}
		// The audio-jack link gets 25 s per bulk confirmation; other channels get 3 s.
		if(mManager.getDeviceCommunicationChannel()==CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK){
			sendTimeout = 25000;
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "sendTimeout="+sendTimeout);
		}else{
			sendTimeout = 3000;	
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "sendTimeout="+sendTimeout);
		}
		
		// Fresh conditions and a new Looper thread for each call. Callbacks forward events only
		// once that thread has set mNotifyEventHandler.
		this.error = 0;
		mDataReadCondition = new ConditionVariable();
		mSendOkCondition= new ConditionVariable();
		BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"creat receiveDataThread");
		mNotifyEventThread = new NotifyEventThread();
		mNotifyEventThread.start();
		// With bAbroadVersion false the probe is skipped and the older protocol runs directly. The
		// Looper thread is stopped after it returns.
		if(bAbroadVersion == false){
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "bAbroadVersion=false,old protocal");
			downLoad_old(mManager, filePath, dlCallback);
			exitNotifyEventThread();
			return;
		}
		// Protocol probe: a lone 0x80. No reply within 3 s falls back to the older protocol, and a
		// reply shorter than 2 bytes fails the handshake.
		dataArray.clear();
		byte data = (byte) 0x80;
		dataArray.add(data);

		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		downloadRcvLen = 0;
		mManager.exchangeData(dataArray, 3000, this);
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
		boolean sendCondition = mSendOkCondition.block(3 * 1000);
		mSendOkCondition.close();
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
		if (sendCondition && error == 0) {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
			boolean readCondition = mDataReadCondition.block(3 * 1000);
			mDataReadCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
			if (!readCondition) {
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"old protocal");
				downLoad_old(mManager, filePath, dlCallback);
				exitNotifyEventThread();
				return;
			}
			if(downloadRcvLen<2){
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"downloadRcvLen<2");
				exitNotifyEventThread();
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);					
						}
					}
				};
				t.start();

				return;
			}
			byte tmprcv1 = downloadRcvData[0];
			byte tmprcv2 = downloadRcvData[1];
			if(tmprcv1!=0x80&&
					tmprcv2!=0x01){
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
				exitNotifyEventThread();
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp.onDownloadError(download.DOWNLOAD_ERROR_HANDSHARK_FAILED);					
						}
					}
				};
				t.start();
				return;
			}else{
				downLoad_Abroad(mManager, filePath, dlCallback);
				exitNotifyEventThread();
				return;
			}
		} else {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called,failed...");
			exitNotifyEventThread();
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						// -3 is DOWNLOAD_ERROR_HANDSHARK_FAILED. An onError code of 0x14 is
						// reported as DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED instead.
						int err = -3;
						if(error == 0x14)
							err = download.DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED;
						dlCallback_temp.onDownloadError(err);
						}
				}
			};
			t.start();
			
			return;
		}
	}

	/**
	 * downLoad(filePath, dlCB, hardcfg).
	 * @param filePath 
	 * @param dlCB 
	 * @param hardcfg 
	 */
	public void downLoad(CommunicationManagerBase mManager, String filePath,final DownloadCallback dlCB, String hardcfg) {
		// Same checks and setup as the three-argument downLoad, followed by downLoad_cfg. With
		// bAbroadVersion true it only logs and stops the Looper thread, and no callback is made.
		Thread t;
		
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"downLoad(mManager, path, dlCB, hardcfg) begin");
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"filePath="+filePath+",hardcfg="+hardcfg);

		dlCallback_temp = dlCB;

		if(mManager.isConnected()==false){
			BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"device is not open");
			t = new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp
								.onDownloadError(download.DOWNLOAD_ERROR_DEVICE_NOT_OPEN);						
					}
				}
			};
			t.start();
			return;
		}else{
			// 1 is the duplex communication mode
			if(mManager.getCommunicationMode()!=1){
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"Communication Mode is not MODE_DUPLEX");
				t = new Thread() {
					@Override
					public void run() {
						if (dlCallback_temp != null) {
							dlCallback_temp
									.onDownloadError(download.DOWNLOAD_ERROR_COM_MODE_NOT_DUPLEX);						
						}
					}
				};
				t.start();

				return;
			}
		}
		
		if(mManager.getDeviceCommunicationChannel()==CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK){
			sendTimeout = 25000;
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "sendTimeout="+sendTimeout);
		}else{
			sendTimeout = 3000;	
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "sendTimeout="+sendTimeout);
		}

		this.error = 0;
		mDataReadCondition = new ConditionVariable();
		mSendOkCondition= new ConditionVariable();
		BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"creat receiveDataThread");
		mNotifyEventThread = new NotifyEventThread();
		mNotifyEventThread.start();
		if(bAbroadVersion == false){
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "bAbroadVersion=false,old protocal");
			downLoad_cfg(mManager, filePath, dlCB, hardcfg);
			exitNotifyEventThread();
			return;
		}
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine() + "no support");
		exitNotifyEventThread();
	}

	/**
	 * downLoad(filePath), clearing the device buffer first.
	 * @param mManager
	 * @param filePath 
	 */
	public void newDownload(CommunicationManagerBase mManager, String filePath,final DownloadCallback dlCallback){
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"set bDownloadClear = true");

		// downLoad blocks until done, so the flag covers exactly one download. Only
		// downLoad_Abroad reads it.
		this.bDownloadClear = true;
		downLoad(mManager, filePath, dlCallback);
		this.bDownloadClear = false;
	}
	
	/**
	 * cancel download .
	 */
	public void cancelDownload(){
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"set bDownloadSuspend = true");

		// Only sets a flag, which the downLoad_Abroad bulk loop picks up before its next bulk.
		// Since downLoad blocks its caller, this has to be called from another thread.
		this.bDownloadSuspend = true;
	}
	
	/**
	 * Sends FF FF FF FF 53 and expects 06 'S'. It returns 0 on that reply, and -1 on send failure,
	 * timeout or any other reply.
	 */
	private int downloadSuspend_internal(CommunicationManagerBase mManager){
		byte data[] = new byte[20];
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"download suspend");
		
		data[0] = (byte) 0xff;
		data[1] = (byte) 0xff;
		data[2] = (byte) 0xff;
		data[3] = (byte) 0xff;
		data[4] = (byte) 0x53;
		dataArray.clear();
		for(int i=0;i<5;i++){
			dataArray.add(data[i]);
		}
		downloadRcvLen = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		mManager.exchangeData(dataArray, 3000, this);
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition block");
		boolean sendCondition = mSendOkCondition.block(3 * 1000);
		mSendOkCondition.close();
		BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mSendOkCondition close");
		if (sendCondition && error == 0) {
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition block");
			boolean readCondition = mDataReadCondition.block(10 * 1000);
			mDataReadCondition.close();
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"mDataReadCondition close");
			if (!readCondition) {
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"read data timeout");
				dataArray.clear();
				downloadRcvLen = 0;
				return -1;
			}
			if(downloadRcvData[0] == 0x06
				&&downloadRcvData[1] == 'S'){
				return 0;
			}else{
				BluetoothLog.e(DEBUG_TAG, Util.getMethodLine()+"downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
				return -1;
			}
		}else{
			BluetoothLog.w(DEBUG_TAG, Util.getMethodLine()+"onSendOk not called, failed");
			dataArray.clear();
			downloadRcvLen = 0;
			return -1;
		}
	}
	
	@Override
	public void onSendOK() {
		// Each event is handed to the Looper thread, so the conditions open there in the order the
		// events arrive.
		BluetoothLog.w(DEBUG_TAG, "onSendOK");
		
		if (mNotifyEventHandler != null) {
			mNotifyEventHandler.obtainMessage(SEND_OK, 
					-1, -1, null).sendToTarget();
		}
	}

	@Override
	public void onError(int data, String msg) {
		// The handler stores the code in error before opening the send condition, so the waiting
		// thread sees error != 0 when it wakes.
		BluetoothLog.w(DEBUG_TAG, "onError-"+"code="+data+",msg="+msg);
		if (mNotifyEventHandler != null) {
			mNotifyEventHandler.obtainMessage(ERROR_HAPPEN, 
					data, -1, null).sendToTarget();
		}
	}

	@Override
	public void onTimeout() {
		// No action: a timeout shows up as ConditionVariable.block returning false in the download
		// thread.
		BluetoothLog.w(DEBUG_TAG, "onTimeout");
	}

	@Override
	public void onReceive(byte[] data) {
		BluetoothLog.w(DEBUG_TAG, "onReceive-"+"data="+Util.byte2string(data, true));
		
		// The bytes are copied into a new array before posting, so the handler works on its own
		// copy.
		int		len = data.length;
		byte[] sRecvData = new byte[len]; // define receive data's buffer
		for (int i = 0; i < len; i++) {
			sRecvData[i] = data[i];
		}
		if (mNotifyEventHandler != null) {
			mNotifyEventHandler.obtainMessage(DATA_READ, 
					len, -1, sRecvData).sendToTarget();
		}
	}
	
	@Override
	public void onProgress(byte[] data) {
	}

	/**
	 * Looper thread that owns mNotifyEventHandler. Looper.prepare must come before the Handler,
	 * which binds to this thread's looper, and loop() runs until exitNotifyEventThread quits it.
	 */
	private class NotifyEventThread extends Thread {
        @Override
		public void run() {
    		Looper.prepare();

			mNotifyEventHandler = new Handler() {
    			@Override
				public void handleMessage(Message msg) {
    				BluetoothLog.w(DEBUG_TAG, "NotifyEventHandler--handle event=:" + msg.what);

    				switch (msg.what) {
        				case SEND_OK:
        					BluetoothLog.w(DEBUG_TAG, "NotifyEventHandler--send ok");
        					mSendOkCondition.open();
        					break;
        				case ERROR_HAPPEN:
        					BluetoothLog.w(DEBUG_TAG, "NotifyEventHandler--error happen,errorCode=" + msg.arg1);
        					error = msg.arg1;
        					mSendOkCondition.open();
        					break;
        				case DATA_READ:
        					int data_len = msg.arg1;
        					BluetoothLog.w(DEBUG_TAG, "NotifyEventHandler--received data, len=:" + data_len);
        					byte[] sRecvData = (byte[])msg.obj;
        					// Copies into the fixed 512-byte buffer and records the length before
        					// opening the condition, so the download thread reads a complete
        					// reply.
        					for (int i = 0; i < sRecvData.length; i++) {
        						downloadRcvData[i] = sRecvData[i];
        					}
        					downloadRcvLen = data_len;
        					mDataReadCondition.open();
        					break;
    				}
    			}
    		};
    		Looper.loop();
    	}
    }

	/**
	 * Quits the Looper and drops both references. Later callbacks are then ignored because the
	 * handler is null.
	 */
	private void exitNotifyEventThread() {
		if (mNotifyEventHandler != null) {
			mNotifyEventHandler.removeMessages(0);
			mNotifyEventHandler.getLooper().quit();
			mNotifyEventHandler = null;
			mNotifyEventThread = null;
		}
	}
}
