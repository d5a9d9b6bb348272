package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	/**
	 * State of the current exchange. downloadFile sets DOWNLOAD_START and DOWNLOAD_END itself and
	 * reads the other values after each wait.
	 */
	private static enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR;
	}

	/**
	 * Fields of a frame in wire order, from STX to ETX.
	 */
	private static enum FrameField {
		STX,
		FRAMETYPE,
		FRAMENUMBER_HI,
		FRAMENUMBER_LO,
		FRAMELENGTH_HI,
		FRAMELENGTH_LO,
		FRAMEDATA,
		FRAMELRC,
		FRAMEETX;
	}

	private static enum OpenState {
		NOTSTART, START, FINISHED;
	}

	public static final int CODE_9 = 9;
	public static final int CODE_TWO = 2;
	public static final int VALUE_TWO = 2;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_OK = 0;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private boolean autoConnect;
	private int currentFrame;
	private int downloadBlockSize;
	/**
	 * Reply bytes checked after each wait. They are zeroed before every exchange.
	 */
	private byte[] downloadBuffer3;
	/**
	 * Bytes sent as the final command once all frames are out.
	 */
	private byte[] downloadBuffer;
	/**
	 * Outgoing bytes handed to exchangeData3. It is cleared and refilled before every send.
	 */
	private List<Byte> downloadBuffer2;
	private DownloadCallback downloadCallback;
	/**
	 * Each wait in downloadFile ends when this is opened or when its timeout passes.
	 */
	private ConditionVariable downloadCondition;
	private boolean downloadFlag;
	private int downloadOffset;
	private DownloadCallback pendingCallback;
	/**
	 * Set to DOWNLOAD_END on every exit from downloadFile.
	 */
	private DownloadEvent downloadState;
	private boolean ackReceived;
	private boolean awaitingReply;
	// set when the running download is to be suspended
	private boolean downloadStarted;
	private boolean connected2 = false;
	private boolean resetFlag = false;

	/**
	 * Sends a file to the device in five steps: an optional device buffer clear, a header with the
	 * CRC16 and size, a handshake, the file as 4096-byte frames of 1024-byte packets, and a final
	 * command. It runs on the calling thread and blocks for each reply. Results reach the callback
	 * only through onDownloadError, onDownloadProgress and onDownloadComplete, each on a new
	 * thread. Every exit resets the download fields to idle: downloadFlag false, autoConnect true,
	 * state DOWNLOAD_END.
	 */
	private void downloadFile(final String filePath, DownloadCallback callback) {
		this.pendingCallback = callback;
		if (!connected2) {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("Device is not open")
					.toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					// downloadCallback is not assigned yet on this path, so the error goes to
					// pendingCallback.
					if (BluetoothCommManager.this.pendingCallback != null) {
						BluetoothCommManager.this.pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		this.downloadCallback = callback;
		// Set true for the run; every exit path sets it back to false.
		this.downloadFlag = true;
		this.downloadState = DownloadEvent.DOWNLOAD_START;
		this.autoConnect = false;
		this.awaitingReply = false;
		this.downloadOffset = 0;
		// The reply buffer and its offset are cleared before every exchange, so bytes from an
		// earlier reply cannot satisfy the checks that follow.
		for (int i = 0; i < this.downloadBuffer3.length; i++) {
			this.downloadBuffer3[i] = 0;
		}
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("filePath=").append(filePath)
				.toString());

		FileInputStream is = null;
		byte[] fileData = null;
		byte[] typearray = new byte[16];
		int size = 0;
		int tmplen;
		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downLoad FileNotFoundException")
					.append("--").append(1).toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-4);
					}
				}
			}.start();
			return;
		}
		try {
			// available() is taken as the file size, and a read returning fewer bytes fails with
			// -5. The whole file must therefore arrive in a single read.
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downLoad IOException")
					.append("--").append(1).toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		// A zero-byte file yields an empty array here and is rejected below as shorter than 16
		// bytes.
		fileData = new byte[size];
		int readLen;
		try {
			readLen = is.read(fileData);
		} catch (IOException e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("is.read failed")
					.append("--").append("IOException").append("--").toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		if (readLen != size) {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("file size!=readLen")
					.append(",").append("size=").append(size).append(",").append("readLen=").append(readLen)
					.toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		// Files under 16 bytes, including empty ones, fail with -1. Otherwise the first 16 bytes,
		// decoded as UTF-8, must contain "LANDI-UNS".
		if (size >= 16) {
			try {
				// The whole file is in fileData by now, so the stream is closed before the header
				// is checked.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("is.close() failed")
						.append("--").append("IOException").append("--").append(11).append("--").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
						}
					}
				}.start();
				return;
			}
			for (int i = 0; i < 16; i++) {
				typearray[i] = fileData[i];
			}
			try {
				String fileTypeString = new String(typearray, new String("UTF-8"));
				CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("fileTypeString=")
						.append(fileTypeString).toString());
				if (fileTypeString.contains("LANDI-UNS")) {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("file is UNS file").toString());
				} else {
					CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("no surport type")
							.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-1);
							}
						}
					}.start();
					return;
				}
			} catch (UnsupportedEncodingException e11) {
				e11.printStackTrace();
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
						.append("UnsupportedEncodingException").toString());
			}
			// The device buffer is cleared only when ackReceived is set: the command is 0x30 0x43
			// and the expected reply 0x30 0x05. Every failure of this step also clears
			// ackReceived, which the later failure paths leave as it is.
			if (this.ackReceived) {
				CommLog.i("BluetoothCommManager",
						new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("clear device buffer").toString());
				this.downloadBuffer2.clear();
				this.downloadBuffer2.add(Byte.valueOf((byte) 48));
				this.downloadBuffer2.add(Byte.valueOf((byte) 67));
				this.downloadOffset = 0;
				for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
					this.downloadBuffer3[i2] = 0;
				}
				this.awaitingReply = false;
				this.autoConnect = true;
				// A negative result from exchangeData3 means the send failed. That path ends with
				// an error without waiting for a reply.
				tmplen = exchangeData3(this.downloadBuffer2, 10000L);

				if (tmplen >= 0) {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition block")
									.toString());
					// ConditionVariable.block returns when the condition is opened or after 10000
					// ms. close() re-arms it; without it, the next block would return at once.
					this.downloadCondition.block(10000L);
					this.downloadCondition.close();
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition close")
									.toString());
					CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownloadState=")
							.append(this.downloadState).toString());
					if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
						if (this.downloadBuffer3[0] == 48 && this.downloadBuffer3[1] == 5) {
							CommLog.d("BluetoothCommManager",
									new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("clear device buf successful")
											.toString());
						} else {
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("clear device buf failed").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						}
					} else {
						// Any state other than DOWNLOAD_RECEIVE after the wait ends this step with
						// -16.
						switch (this.downloadState) {
						case DOWNLOAD_TIMEOUT:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("DOWNLOAD_TIMEOUT").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						case DOWNLOAD_ERROR:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
									.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						default:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("default").append("--").append("DOWNLOAD_ERROR").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						}
					}
				} else {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
									.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					this.ackReceived = false;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
							}
						}
					}.start();
					return;
				}
			}
		} else {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
					.append("fileLen<16, no surport this file").toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-1);
					}
				}
			}.start();
			return;
		}
		ChecksumCalculator chk = new ChecksumCalculator();
		short cac_uns_CRC16 = chk.compute(fileData);
		// The 16-bit CRC is split into two bytes; CRC 0xABCD gives hi 0xAB and low 0xCD.
		byte cac_uns_CRC16_low = (byte) (cac_uns_CRC16 & 0xFF);
		byte cac_uns_CRC16_hi = (byte) (cac_uns_CRC16 >> 8 & 0xFF);
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("cac_uns_CRC16_hi=")
				.append(cac_uns_CRC16_hi & 0xFF).append(",").append("cac_uns_CRC16_low=").append(cac_uns_CRC16_low & 0xFF)
				.append(",").append("cac_uns_CRC16=").append(cac_uns_CRC16 & 0xFFFF).toString());
		// Frames are 4096 bytes, rounded up. Size 10000 gives (10000 + 4095) / 4096 = 3 frames,
		// the last holding 1808 bytes.
		int totalFrame = (size + 4096 - 1) / 4096;
		byte[] data = new byte[20];
		int x = 0;
		// The header command is 0x70, the CRC16 high and low byte, then the file size in four
		// big-endian bytes. Only these x = 7 bytes are sent, not the whole 20-byte array. Size
		// 10000 (0x2710) gives 0x00, 0x00, 0x27, 0x10.
		data[x] = 112;
		x++;
		data[x] = cac_uns_CRC16_hi;
		x++;
		data[x] = cac_uns_CRC16_low;
		x++;
		data[x] = (byte) (size >> 24 & 0xFF);
		x++;
		data[x] = (byte) (size >> 16 & 0xFF);
		x++;
		data[x] = (byte) (size >> 8 & 0xFF);
		x++;
		data[x] = (byte) (size & 0xFF);
		x++;
		CommLog.d("BluetoothCommManager",
				new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("size=").append(size).append(",")
						.append("data[3]=").append(data[3] & 0xFF).append(",").append("data[4]=").append(data[4] & 0xFF)
						.append(",").append("data[5]=").append(data[5] & 0xFF).append(",").append("data[6]=")
						.append(data[6] & 0xFF).toString());
		// The header replaces anything left in the outgoing list.
		this.downloadBuffer2.clear();
		for (int i = 0; i < x; i++) {
			this.downloadBuffer2.add(Byte.valueOf(data[i]));
		}
		this.downloadOffset = 0;
		for (int i = 0; i < this.downloadBuffer3.length; i++) {
			this.downloadBuffer3[i] = 0;
		}
		this.awaitingReply = false;
		this.autoConnect = true;
		tmplen = exchangeData3(this.downloadBuffer2, 10000L);
		if (tmplen >= 0) {
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition block")
					.toString());
			// The reply to the header must be in downloadBuffer3 when this wait ends.
			this.downloadCondition.block(10000L);
			this.downloadCondition.close();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition close")
					.toString());
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownloadState=")
					.append(this.downloadState).toString());
			if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
				// The device answers the header with 0x70, followed by a CRC in bytes 1 and 2 and
				// a frame number in bytes 3 and 4.
				if (this.downloadBuffer3[0] == 112) {
					int rcvFrameno;
					byte rcv_CRC16_hi = this.downloadBuffer3[1];
					byte rcv_CRC16_low = this.downloadBuffer3[2];
					// The device's frame number is big-endian in reply bytes 3 and 4. The 0xFF00
					// mask undoes sign extension of the high byte, so 0xFF 0x10 gives 65296 rather
					// than a negative value.
					rcvFrameno = (this.downloadBuffer3[3] * 256 & 0xFF00) + (this.downloadBuffer3[4] & 0xFF);
					// A reported 65535 is treated as 0, so with equal CRCs every frame is sent.
					if (rcvFrameno == 65535) {
						rcvFrameno = 0;
					}
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("rcv_CRC16_hi = ")
									.append(rcv_CRC16_hi).append(",").append("rcv_CRC16_low=").append(rcv_CRC16_low)
									.append(",").append("rcvFrameno=").append(rcvFrameno).toString());

					// when the device already holds a file with the same CRC, frames before rcvFrameno are skipped
					boolean sendflag;
					if (cac_uns_CRC16_hi == rcv_CRC16_hi && cac_uns_CRC16_low == rcv_CRC16_low) {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("receive crc==send crc").toString());
						sendflag = false;
					} else {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("receive crc!=send crc").toString());
						sendflag = true;
					}
					this.downloadBuffer2.clear();
					// The handshake command is 0x06 0x42, and the device must echo the same two
					// bytes.
					this.downloadBuffer2.add(Byte.valueOf((byte) 6));
					this.downloadBuffer2.add(Byte.valueOf((byte) 66));
					this.downloadOffset = 0;
					for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
						this.downloadBuffer3[i2] = 0;
					}
					this.awaitingReply = false;
					this.autoConnect = true;
					tmplen = exchangeData3(this.downloadBuffer2, 10000L);
					if (tmplen >= 0) {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownLoadCondition block").toString());
						this.downloadCondition.block(10000L);
						this.downloadCondition.close();
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownLoadCondition close").toString());
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownloadState=").append(this.downloadState).toString());
						if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
							if (this.downloadBuffer3[0] == 6 && this.downloadBuffer3[1] == 66) {
								try {
									// There is a 100 ms pause after the handshake before the first
									// packet; an interrupt here ends the download with -100.
									Thread.sleep(100L);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"downLoad IOException").toString());
									this.downloadBuffer2.clear();
									this.downloadFlag = false;
									this.awaitingReply = false;
									this.downloadOffset = 0;
									this.autoConnect = true;
									this.downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (BluetoothCommManager.this.downloadCallback != null) {
												BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
								byte[] tmp = new byte[1024];
								byte[] sendData = new byte[1028];
								int i;
								int sendLen = 0;
								int sendLeft = size;
								for (i = 0; i < totalFrame; i++) {
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"totalFrame=").append(totalFrame).append(",").append("rcvFrameno=").append(
											rcvFrameno).append(",").append("i=").append(i).toString());
									// Each 4096-byte frame goes out as four packets of up to 1024
									// bytes, at offsets 0, 1024, 2048 and 3072. The loop always
									// runs four times, also in the last frame.
									for (int h = 0; h < 4096; h += 1024) {
										// This is checked before every packet, so a suspend takes
										// effect between packets. -14 reports a suspend that
										// succeeded and -15 one that failed.
										if (this.downloadStarted) {
											Thread suspendThread;
											if (downloadSuspend() == 0) {
												CommLog.d("BluetoothCommManager",
														new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
																"downLoadSuspend ok").toString());
												suspendThread = new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback.onDownloadError(-14);
														}
													}
												};
											} else {
												CommLog.e("BluetoothCommManager",
														new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
																"downLoadSuspend failed").toString());
												suspendThread = new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback.onDownloadError(-15);
														}
													}
												};
											}
											suspendThread.start();
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											// The flag is cleared so the next download is not
											// suspended at its first packet.
											this.downloadStarted = false;
											return;
										}
										int realSize;
										// Once the file is used up, sendLeft is 0, so realSize is
										// 0 and the packet carries only its 4-byte header. That
										// packet is flagged as last because filelen is below 1024.
										// With size 5000, frame 1 sends packets of 904, 0, 0 and 0
										// data bytes.
										if (sendLeft > 1024) {
											realSize = 1024;
										} else {
											realSize = sendLeft;
										}
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("h=").append(0).append(",").append("sendLen=")
												.append(sendLen).append(",").append("sendLeft=").append(sendLeft)
												.toString());
										int filelen;
										for (filelen = 0; filelen < realSize; filelen++) {
											// Bytes are copied and sendLen advances even for
											// frames that are skipped, so the file offset stays in
											// step with the frame counter i. Only the sending
											// below is conditional.
											tmp[filelen] = fileData[filelen + sendLen];
										}
										sendLen += filelen;
										sendLeft = size - sendLen;
										// A frame is sent when the CRCs differed, or when it is at
										// or after the frame number the device reported. With
										// equal CRCs and rcvFrameno 2, frames 0 and 1 are read but
										// not sent.
										if (sendflag || i >= rcvFrameno) {
											byte packetFlag = 0;
											// Header bytes 0 and 1 carry the frame number
											// big-endian, so frame 300 gives 0x01, 0x2C. Byte 3 is
											// always 0, so a full packet is 4 + 1024 = 1028 bytes,
											// the length of sendData.
											sendData[0] = (byte) (i / 256);
											sendData[1] = (byte) (i % 256);
											// Bit 0x80 (-128 as a byte) in header byte 2 marks the
											// last packet of a frame. That is the fourth packet,
											// or any packet shorter than 1024 bytes, which covers
											// the file's tail.
											if (h == 3072 || filelen < 1024) {
												packetFlag = -128;
											}
											sendData[2] = packetFlag;
											sendData[3] = 0;
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("sendData[2]=").append(sendData[2]).append(",").append(
															"sendData[3]=").append(sendData[3]).append(",").append(
															"realsize=").append(filelen).toString());
											System.arraycopy(tmp, 0, sendData, 4, filelen);
											this.downloadBuffer2.clear();
											for (int len = 0; len < filelen + 4; len++) {
												this.downloadBuffer2.add(Byte.valueOf(sendData[len]));
											}
											// Data packets are the only exchanges sent with
											// awaitingReply true, autoConnect false and a 1000 ms
											// send timeout. For them success is DOWNLOAD_SEND_OK,
											// not DOWNLOAD_RECEIVE as for the commands.
											this.awaitingReply = true;
											this.autoConnect = false;
											tmplen = exchangeData3(this.downloadBuffer2, 1000L);
											if (tmplen < 0) {
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
														.append("downloadSendData failed").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadError(-100);
														}
													}
												}.start();
												return;
											}
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownLoadCondition block").toString());
											this.downloadCondition.block(10000L);
											this.downloadCondition.close();
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownLoadCondition close").toString());
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownloadState=").append(this.downloadState)
													.toString());
											// Any state other than DOWNLOAD_SEND_OK ends the
											// download: -12 on DOWNLOAD_TIMEOUT, -100 otherwise.
											if (this.downloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
												switch (this.downloadState) {
												case DOWNLOAD_TIMEOUT:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("DOWNLOAD_TIMEOUT")
																			.toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-12);
															}
														}
													}.start();
													return;
												case DOWNLOAD_ERROR:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("DOWNLOAD_ERROR")
																			.toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-100);
															}
														}
													}.start();
													return;
												default:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("default").append("--")
																			.append("DOWNLOAD_ERROR").toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-100);
															}
														}
													}.start();
													return;
												}
											}
											try {
												// There is a 30 ms pause after each acknowledged
												// packet; an interrupt ends the download with -100.
												Thread.sleep(30L);
											} catch (InterruptedException e11) {
												e11.printStackTrace();
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo
														.getLogPrefix())).append("downLoad IOException").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadError(-100);
														}
													}
												}.start();
												return;
											}
										}
									}
									// Progress is reported once per frame, only for frames
									// actually sent, as the 1-based frame number and the total
									// frame count.
									if (sendflag || i >= rcvFrameno) {
										this.currentFrame = i;
										this.downloadBlockSize = totalFrame;
										new Thread() {
											public void run() {
												if (BluetoothCommManager.this.downloadCallback != null) {
													BluetoothCommManager.this.downloadCallback.onDownloadProgress(
															BluetoothCommManager.this.currentFrame + 1,
															BluetoothCommManager.this.downloadBlockSize);
												}
											}
										}.start();
									}
								}
								// The frame loop only falls through after all totalFrame frames,
								// so i equals totalFrame here.
								if (i == totalFrame) {
									int datalen = size;
									this.downloadBuffer2.clear();
									// downloadBuffer is sent as it stands; its contents are not
									// set in this method.
									for (int y = 0; y < this.downloadBuffer.length; y++) {
										this.downloadBuffer2.add(Byte.valueOf(this.downloadBuffer[y]));
									}
									this.downloadOffset = 0;
									for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
										this.downloadBuffer3[i2] = 0;
									}
									this.awaitingReply = false;
									this.autoConnect = true;
									// The final command's timeout grows with the file size: 6000
									// ms plus 0.04 ms per byte. So 100000 bytes give 10000 ms, and
									// the condition wait adds 5 ms on top.
									long s = 6000L + (long) (0.04D * datalen);
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
											.append("size=").append(datalen).append(",").append("timeout=")
											.append(s).toString());
									tmplen = exchangeData3(this.downloadBuffer2, s);
									if (tmplen >= 0) {
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("mDownLoadCondition block").toString());
										this.downloadCondition.block(s + 5L);
										this.downloadCondition.close();
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("mDownLoadCondition close").toString());
										CommLog.d("BluetoothCommManager",
												new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
														"mDownloadState=").append(this.downloadState).toString());
										if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
											// Success requires the reply 0x60 0x05. Only then does
											// onDownloadComplete run and closeResource get called.
											if (this.downloadBuffer3[0] == 96 && this.downloadBuffer3[1] == 5) {
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
														.append("Download successful").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadComplete();
														}
													}
												}.start();
												closeResource();
												return;
											}
											CommLog
													.d(
															"BluetoothCommManager",
															new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
																	.append(
																			"download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05")
																	.toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										}
										// On the final command, every failure reports -100.
										switch (this.downloadState) {
										case DOWNLOAD_TIMEOUT:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("DOWNLOAD_TIMEOUT").toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										case DOWNLOAD_ERROR:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("DOWNLOAD_ERROR").toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										default:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("default").append("--").append("DOWNLOAD_ERROR")
													.toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										}
									}
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"downloadSendData failed").toString());
									this.downloadBuffer2.clear();
									this.downloadFlag = false;
									this.awaitingReply = false;
									this.downloadOffset = 0;
									this.autoConnect = true;
									this.downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (BluetoothCommManager.this.downloadCallback != null) {
												BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
								CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
										"Download failed--").append(i).append(" files downloaded").toString());
								this.downloadBuffer2.clear();
								this.downloadFlag = false;
								this.awaitingReply = false;
								this.downloadOffset = 0;
								this.autoConnect = true;
								this.downloadState = DownloadEvent.DOWNLOAD_END;
								new Thread() {
									public void run() {
										if (BluetoothCommManager.this.downloadCallback != null) {
											BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
										}
									}
								}.start();
								return;
							}
							CommLog
									.d(
											"BluetoothCommManager",
											new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append(
															"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B")
													.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						}
						// On the handshake and the header, every failure reports -3.
						switch (this.downloadState) {
						case DOWNLOAD_TIMEOUT:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("DOWNLOAD_TIMEOUT").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						case DOWNLOAD_ERROR:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
									.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						default:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("default").append("--").append("DOWNLOAD_ERROR").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						}
					}
					CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
							.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return;
				}
				CommLog.d("BluetoothCommManager",
						new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("hand shake failed,tmprcv!=0x70").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			switch (this.downloadState) {
			case DOWNLOAD_TIMEOUT:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_TIMEOUT")
						.toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			case DOWNLOAD_ERROR:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
						.toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			default:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("default").append("--")
						.append("DOWNLOAD_ERROR").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
		}
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
				.toString());
		this.downloadBuffer2.clear();
		this.downloadFlag = false;
		this.awaitingReply = false;
		this.downloadOffset = 0;
		this.autoConnect = true;
		this.downloadState = DownloadEvent.DOWNLOAD_END;
		new Thread() {
			public void run() {
				if (BluetoothCommManager.this.downloadCallback != null) {
					BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
				}
			}
		}.start();
	}
}
