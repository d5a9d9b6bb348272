package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;
import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressLint({ "DefaultLocale" })
public class BluetoothCommManager extends CommunicationManagerBase {

	// This is the same key string that Android uses for the pairing-variant extra.
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	public static final int STATE_NONE = 0;
	public static final int CODE_TWO = 0x02;
	public static final int STATE_INVALID = -1;
	public static final int STATE_CONNECTED = 2;

	private boolean connected2 = false;
	private boolean bconn = false;
	private boolean mIsauto;
	private int downloadMode;
	private List<Byte> mBuffer2;
	private ConditionVariable mDownLoadCondition;
	private byte[] mBuffer3;
	private int downloadOffset;
	private boolean mDownloadFlag;
	private boolean isWaitingResp;
	private DownloadCallback downloadCallback; // 正在进行下载的下载接口对象
	private DownloadCallback pingdownloadCallback;
	private int totalFrameForDownload;
	private int mTotalFrame;
	private boolean mUFlag;
	private byte[] mBuffer;
	private DownloadEvent mDownloadState;

	private enum OpenState {
		NOTSTART, // 未开始
		START, // 开始
		FINISHED, // 结束
	}

	private enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private enum FrameField {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
	}

	// Resets the download fields and then reports errorCode on a new thread. The callback
	// therefore runs after the fields already show the download as ended.
	private void failDownload(final int errorCode) {
		mBuffer2.clear();
		mDownloadFlag = false;
		isWaitingResp = false;
		downloadOffset = 0;
		mIsauto = true;

		mDownloadState = DownloadEvent.DOWNLOAD_END;
		// downloadCallback is read when the thread runs, not when it is created.
		new Thread() {
			@Override
			public void run() {
				if (downloadCallback != null) {
					downloadCallback.onDownloadError(errorCode);
				}
			}
		}.start();
	}

	// Checks the file, sends a checksum command, sends each file and then the final command from
	// mBuffer. It waits up to 10 seconds for a response after each command. Only a successful end
	// or a failure before the first wait reports through a callback.
	private void startDownload(final byte[] rawFileData, final DownloadCallback callback) {
		// The not-open error goes to this callback only. downloadCallback is replaced only once
		// the device is known to be open.
		this.pingdownloadCallback=callback;
		if(connected2 == false)
		{
			CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + " Device is not open");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
				if(pingdownloadCallback!=null)
				{
					pingdownloadCallback.onDownloadError(-6);
				}
				}
			}.start();

			return;
		}

		// Error codes reported through this callback: -1 bad or short header, -13 bad package
		// header, checksum or entry, -2 unsupported entry type, -3 checksum command not sent, -100
		// final command not sent.
		this.downloadCallback = callback;
		mDownloadFlag = true;
        mDownloadState = DownloadEvent.DOWNLOAD_START;
		mIsauto = false;
		isWaitingResp = false;
		downloadOffset = 0;
		byte uns_CRC16_low=0;
		byte uns_CRC16_hi=0;
		int fileNum = 0;
		
		int length=rawFileData.length;
		byte[] ctrlFile=new byte[16];
		int fileType = -1;
		// mBuffer3 is zeroed at the start of every attempt, including attempts that fail.
		for(int i=0;i<mBuffer3.length;i++)
		{
			mBuffer3[i] =0x00;
		}
		if (downloadMode == 0) {
			// The first 16 bytes are read as the type header, so a shorter file fails with -1.
			if (length < ctrlFile.length) {
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file too short, length=" + length);
				failDownload(-1);
				return;
			}
			for (int i = 0; i < 16; i++)
				ctrlFile[i]=rawFileData[i];

			try {
				String fileTypeString = new String(ctrlFile, new String("UTF-8"));
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileTypeString=" + fileTypeString);
				// Checks run in this order and the first substring found wins. A header holding
				// more than one tag is classed by the earliest one in the chain.
				if (fileTypeString.contains("CTRL")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is CTRL file");
					fileType = 0;
				} else if (fileTypeString.contains("USER")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is USER file");
					fileType = 1;
				} else if (fileTypeString.contains("PAR")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is PARA file");
					fileType = 2;
				} else if (fileTypeString.contains("LANDI-UNS")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is UNS file");
					fileType = 3;
				} else if (fileTypeString.contains("FONT")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is FONT file");
					fileType = 4;
				} else if (fileTypeString.contains("USCFG")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is USCFG file");
					fileType = 5;
				} else if (fileTypeString.contains("DBCFG")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is DBCFG file");
					fileType = 6;
				} else if (fileTypeString.contains("PMPT")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is PROMPT file");
					fileType = 7;
				} else if (fileTypeString.contains("BTFW")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is BTFW file");
					fileType = 8;
				}else if (fileTypeString.contains("GM")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is GM file");
					fileType = 9;
				} else {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "no surport type");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

	                mDownloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						@Override
						public void run() {
						if(downloadCallback!=null)
						{
							downloadCallback.onDownloadError(-1);
						}
						}
					}.start();

					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "download:UnsupportedEncodingException");
			}
		} else if (downloadMode == 1) {
			// Mode 1 skips the header check and always sends the whole file as one file of type
			// 50.
			fileType = 50;
		}
		int i;
		if(fileType==3)
		{
			mUFlag = true;
			// Bytes 16..19 are read next, so the header must be at least 20 bytes long.
			if (length < 20) {
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"uns header too short, length="+length);
				failDownload(-13);
				return;
			}
			uns_CRC16_low = (byte) rawFileData[16];
			uns_CRC16_hi = (byte) rawFileData[17];
			
			// The entry count is little-endian in bytes 18 (low) and 19 (high), from 0 to 65535.
			// For example, 0x03, 0x00 gives 3. The 0xFF00 mask undoes the sign extension of byte
			// 19.
			fileNum =(rawFileData[19]*256&0xFF00)+(0xFF&rawFileData[18]);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "rawFileData[16]="+rawFileData[16]+",rawFileData[17]="+rawFileData[17]+",rawFileData[18]="+rawFileData[18]+",rawFileData[19]="+rawFileData[19]);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "((int)rawFileData[18])&0xff="+(((int)rawFileData[18])&0xFF));
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileNum="+fileNum);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "uns_CRC16_hi="+uns_CRC16_hi+",uns_CRC16_low="+uns_CRC16_low);
		     
			// The checksum covers everything from byte 18 to the end, including the entry count.
			// Bytes 16 and 17 hold the expected value, low byte first.
			int rawContentFileNum=length-18;
			byte[] rawContentFile=new byte[rawContentFileNum];
			for(int j=18;j<length;j++)
			{
				rawContentFile[j-18] = rawFileData[j];
			}
			
			
			ChecksumCalculator checksumCalculator = new ChecksumCalculator();
			short cac_uns_CRC16=checksumCalculator.calculateCrc16(rawContentFile);
			
			byte cac_uns_CRC16_low=(byte) (cac_uns_CRC16& 0xFF);
			byte cac_uns_CRC16_hi=(byte) ((cac_uns_CRC16 >> 8) & 0xFF);
         	CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"cac_uns_CRC16_hi="+(int) (cac_uns_CRC16_hi & 0xff)+",cac_uns_CRC16_low="+(int) (cac_uns_CRC16_low & 0xff)+",cac_uns_CRC16="+(cac_uns_CRC16 & 0xffff));

			if(cac_uns_CRC16_low!=uns_CRC16_low||cac_uns_CRC16_hi!=uns_CRC16_hi)
			{
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"uns CRC wrong");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;
                mDownloadState = DownloadEvent.DOWNLOAD_END;
				
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-13);
					}
					}
				}.start();
				return;
			}
			
			totalFrameForDownload =0;
			mTotalFrame=0;
			// First pass. It checks every entry and counts the frames before anything is sent, so
			// a bad entry fails with -13 or -2 and the device never gets a partial package.
			for(int k=0;k<fileNum;k++)
			{
				// Each entry is 32 bytes in a table starting at offset 128. Its first 8 bytes are
				// a little-endian offset followed by a little-endian length. For k=2 the entry
				// spans 192..199, so the file must be at least 200 bytes long.
				if (32*k+8+128 > length) {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",uns entry out of range, length="+length);
					failDownload(-13);
					return;
				}
				int fileOffSet = (rawFileData[0+32*k+3+128]&0xFF)*256*256*256+(rawFileData[0+32*k+2+128]&0xFF)*256*256+(rawFileData[0+32*k+1+128]&0xFF)*256+(rawFileData[0+32*k+128]&0xFF);
				int fileLen =(rawFileData[0+32*k+7+128] &0xFF)*256*256*256+(rawFileData[0+32*k+6+128]&0xFF)*256*256+(rawFileData[0+32*k+5+128]&0xFF)*256+(rawFileData[0+32*k+4+128]&0xFF);
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileOffSet="+fileOffSet+",fileLen="+fileLen );
				// A top offset byte of 0x80 or more makes fileOffSet negative. An entry shorter
				// than 16 bytes has no room for its header. The sum is taken as long so that
				// offset plus length cannot overflow past the check.
				if (fileOffSet < 0 || fileLen < ctrlFile.length || (long) fileOffSet + fileLen > length) {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",uns entry out of range, length="+length);
					failDownload(-13);
					return;
				}
				
				for (int j = 0; j < 16; j++)
					ctrlFile[j]=rawFileData[j+fileOffSet];

				try {
					String fileTypeString = new String(ctrlFile, new String("UTF-8"));
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileTypeString="+fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is CTRL file");
					} else if (fileTypeString.contains("USER")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is USER file");
					} else if (fileTypeString.contains("PAR")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is PARA file");
						// Only the first 8192 bytes of a PARA entry are counted here and sent
						// later.
						if(fileLen>8*1024)
						{
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",PARA file--fileLen="+fileLen+",set it to 8192");
							fileLen=8*1024;
						}
						else
						{	
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",PARA file--fileLen="+fileLen );
						}
					} else if (fileTypeString.contains("FONT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is FONT file");
					} else if (fileTypeString.contains("USCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is USCFG file");
					} else if (fileTypeString.contains("DBCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is DBCFG file");
					} else if (fileTypeString.contains("PMPT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is PROMPT file");
					} else if (fileTypeString.contains("BTFW")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is BTFW file");
					}else if (fileTypeString.contains("GM")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is GM file");
					} else {
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",no surport type--0");
						mBuffer2.clear();
						mDownloadFlag = false;
						isWaitingResp = false;
						downloadOffset = 0;
						mIsauto = true;

	                    mDownloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
							if(downloadCallback!=null)
							{
								downloadCallback.onDownloadError(-2);
							}
							}
						}.start();

						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+0+",UnsupportedEncodingException--11");
				}
				int singleFileTotalFrame=0;
				// Frames are 4096 bytes, rounded up. For example, 10000 bytes gives 3 frames, and
				// a PARA entry capped at 8192 gives 2.
				singleFileTotalFrame=(int) ((fileLen+4096-1)/4096);
				totalFrameForDownload =totalFrameForDownload+singleFileTotalFrame;
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileLen="+fileLen+",singleFileTotalFrame="+singleFileTotalFrame);
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
			
			mBuffer2.clear();
			mBuffer2.add((byte) 0x70);
			
			// The file stores the checksum low byte first, but this command sends the high byte
			// first.
			mBuffer2.add(uns_CRC16_hi);
			mBuffer2.add(uns_CRC16_low);
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						if (downloadCallback != null)
						downloadCallback.onDownloadError(-3);
					}
				}.start();
				return;
			}
			
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			// Waits at most 10 seconds for mDownloadState to change. If nothing changes it within
			// that time, the state stays DOWNLOAD_START and takes the default branch below.
			mDownLoadCondition.block(10000);
			// Closing again makes the next block() actually wait instead of returning at once.
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			// Only DOWNLOAD_SEND_OK lets the download go on. Every other state resets the fields
			// and returns.
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			
			
			
			// This second pass re-reads the same entries without bounds checks. It depends on the
			// first pass having already rejected every bad offset and length, so keep both loops
			// reading the same table.
			for(i=0;i<fileNum;i++)
			{	
				int fileOffSet = (rawFileData[0+32*i+3+128]&0xFF)*256*256*256+(rawFileData[0+32*i+2+128]&0xFF)*256*256+(rawFileData[0+32*i+1+128]&0xFF)*256+(rawFileData[0+32*i+128]&0xFF);
				int fileLen =(rawFileData[0+32*i+7+128] &0xFF)*256*256*256+(rawFileData[0+32*i+6+128]&0xFF)*256*256+(rawFileData[0+32*i+5+128]&0xFF)*256+(rawFileData[0+32*i+4+128]&0xFF);
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",fileOffSet="+fileOffSet+",fileLen="+fileLen );
				byte[] specifiedRawFile=new byte[fileLen];
				for(int j=fileOffSet;j<fileOffSet+fileLen;j++)
				{
					specifiedRawFile[j-fileOffSet] = rawFileData[j];
				}
				
				for (int j = 0; j < 16; j++)
					ctrlFile[j]=specifiedRawFile[j];

				int i_retValue=-1;
				try {
					String fileTypeString = new String(ctrlFile, new String("UTF-8"));
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",fileTypeString="+fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is CTRL file");
						i_retValue = 0;
					} else if (fileTypeString.contains("USER")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is USER file");
						i_retValue = 1;
					} else if (fileTypeString.contains("PAR")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is PARA file");
						i_retValue = 2;
						if(fileLen>8*1024)
						{
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",PARA file--fileLen="+fileLen+",set it to 8192");
							fileLen=8*1024;
						}
						else
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",PARA file--fileLen="+fileLen );
					} else if (fileTypeString.contains("FONT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is FONT file");
						i_retValue = 4;
					} else if (fileTypeString.contains("USCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is USCFG file");
						i_retValue = 5;
					} else if (fileTypeString.contains("DBCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is DBCFG file");
						i_retValue = 6;
					} else if (fileTypeString.contains("PMPT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is PROMPT file");
						i_retValue = 7;
					} else if (fileTypeString.contains("BTFW")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is BTFW file");
						i_retValue = 8;
					}else if (fileTypeString.contains("GM")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is GM file");
						i_retValue = 9;
					} else {
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",no surport type--0");
						mBuffer2.clear();
						mDownloadFlag = false;
						isWaitingResp = false;
						downloadOffset = 0;
						mIsauto = true;

	                    mDownloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
							if(downloadCallback!=null)
							{
								downloadCallback.onDownloadError(-2);
							}
							}
						}.start();

						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",UnsupportedEncodingException--11");
				}
				
				if (i_retValue==2)
				{
					
					// Copies just the first fileLen bytes, at most 8192, of the PARA entry.
					byte s_buffer[] = new byte [fileLen];
					for(int j=0;j<fileLen;j++)
					{
						s_buffer[j]=specifiedRawFile[j];
					}
					
				
					// A nonzero result stops the loop with i below fileNum, which sends the code
					// to the failure branch at the end.
					if (sendDownload(s_buffer, i_retValue, fileLen) != 0)
						break;
				}
				else
				{	
					if (sendDownload(specifiedRawFile, i_retValue, fileLen) != 0)
						break;
				}
				

				mTotalFrame = mTotalFrame + (fileLen + 4096 - 1) / 4096;
			}
		}
		else
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+" not uns file" );
			
			// Outside a package, the checksum covers the whole file, header included.
			ChecksumCalculator checksumCalculator = new ChecksumCalculator();
			short data_CRC16=checksumCalculator.calculateCrc16(rawFileData);
			
			byte data_CRC16_low=(byte) (data_CRC16& 0xFF);
			byte data_CRC16_hi=(byte) ((data_CRC16 >> 8) & 0xFF);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"0x70+crc-- data_CRC16 = "+(data_CRC16&0xffff)
					+",data_CRC16_hi="+(data_CRC16_hi&0xff)+",data_CRC16_low="+(data_CRC16_low&0xff));
			
			mBuffer2.clear();
			mBuffer2.add((byte) 0x70);
			
			mBuffer2.add(data_CRC16_hi);
			mBuffer2.add(data_CRC16_low);
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed-");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-3);
					}
					}
				}.start();
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			mDownLoadCondition.block(10000);
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			
			
			
			
			mTotalFrame=0;
			mUFlag = false;
			// fileNum and i are set so that the single-file path reaches the same i == fileNum
			// test as the package path. i becomes 1 on success and 0 on failure.
			fileNum=1;
			if(fileType == 2)
			{
				if(length>8*1024)
				{
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"PARA file--size="+length+",set it to 8192");
					length=8*1024;
					
				}
				else
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"PARA file--fileLen="+length );
				
                // PARA files are cut to 8192 bytes before the frame count and the send.
                totalFrameForDownload = (int) ((length+4096-1)/4096);
                CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
                byte[] s_buffer=new byte[length];
                for(int j=0;j<length;j++)
                {
                	s_buffer[j]=rawFileData[j];
                }
				
				if (sendDownload(s_buffer, fileType, length) != 0)
					i=0;
				else
					i=1;
				
			}
			else
			{
				totalFrameForDownload = (int) ((length+4096-1)/4096);
                CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
                
                if (sendDownload(rawFileData, fileType, length) != 0)
    					i=0;
                else
    					i=1;
			}
		}
		
		CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"fileNum="+fileNum+",i="+i);
		// A package with zero entries sends only the checksum and this final command, and can
		// still report success.
		if (i == fileNum) {
			mBuffer2.clear();
		    for(int k=0;k<mBuffer.length;k++)
		    {
		    	mBuffer2.add((byte) (mBuffer[k]));
		    }
		    
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-100);
					}
					}
				}.start();
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			mDownLoadCondition.block(10000);
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"Download successful");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadComplete();
					}
				}
			}.start();
			// Resources are closed only on success, after completion has been handed to its
			// thread.
			closeResource();
		} else {

			// handle the wrong return
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"Download failed--"+i+" files downloaded");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			return;
		}
	}
}
