/*
 * Captures 16-bit mono PCM at 44100 Hz, from the microphone or from a test file in the audio
 * folder, and runs it through the native decoder into a queue of bytes. startRecord starts a
 * worker thread, and stopRecord clears isRecording so the thread leaves its loop. The two sides
 * coordinate only through static fields: status is 0 while starting, 1 once the source is open and
 * 2 when the thread has ended. Each chunk read is copied, optionally kept for a WAV dump or
 * mirrored to queueComm, then decoded. Decoded bytes go to queueData, and a header hit sets
 * recvheaderdata.
 */
package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.util.Misc;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MfAudioRecord {
	private static final String LOG_TAG = "mf.audio.record";

	public static int audioSource = MediaRecorder.AudioSource.MIC;
	private static int sampleRateInHz = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static AudioRecordThread mAudiorecordthread;
	private static boolean isRecording=false;
	public static String paramstr;
	public static int nfudu;
	public static int npacklen=0;
	public static int leadingnumber;

	private static ArrayList<short[]> listSave=new ArrayList<short[]>();
	/**
	 * The recording thread fills these queues while other threads read them, hence the concurrent
	 * type; queueComm holds raw sample chunks.
	 */
	public static ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();
	public static ConcurrentLinkedQueue<short[]> queueComm = new ConcurrentLinkedQueue<short[]>();
	private static boolean m_comm=false;
	private static boolean m_save=false;
	private static int status=0;
	
    
	public static void decodeF2FWave(short[] wave){
		decodeF2FWave1(wave);
	}

	/**
	 * The native call gets a 4096-byte output buffer for each chunk. A return of 1 means a header
	 * was seen; the flag stays set until startRecord or MfAudioTrack.startPlay clears it.
	 */
	private static void decodeF2FWave1(short[] wave){
		byte[] data=new byte[4096];
		int len[]={0};
		int ret=decode_mode_proc(wave, wave.length, data, len);
		if(ret==1)
			recvheaderdata=true;
		if(len[0]>0){
			for(int i=0;i<len[0];i++){
				queueData.add(data[i]);
			}
		}


	}


	public static void initParam(){
	}
	
	public static int bit0Total=0;
	public static int bit1Total=0;
	public static int byteTotal=0;
	public static int dataTotal=0;
	public static int wavTotal=0;
	public static String dataStr="";
	public static void initTotal(){
	}
	
	
	private static int m_bpsBase=1;
	/**
	 * Index 0 holds the decoder mode plus one, so the default {1,0} selects mode 0.
	 */
	private static int[] m_decodeFlag=new int[]{1,0};
	static int getfunctype(){
		// Example: flag 1 gives mode 0, and the value 3 forced for file input gives mode 2.
		return m_decodeFlag[0]-1;
	}
	public static void setDecodeFlag(int[] mdeco){
		// The array is stored by reference, so the file-mode write in run also changes the
		// caller's array.
		m_decodeFlag=mdeco;
	}
	public static void setBpsBase(int bpsBase){
		m_bpsBase=bpsBase;

	}
	public static int getBpsBase(){
		return m_bpsBase;
	}
	
    /**
     * Must run before any decode_mode_proc so the native side uses the current mode and bps base;
     * the recording thread calls it once per start.
     */
    public static void decode_mode_init(){

		NativeAudioDecode.decode_mode_init(getfunctype(),m_bpsBase);
    }
    public static  int decode_mode_proc(short[] readBuffer, int readLen, byte[] writeBuffer, int []writeLen){
    	return  NativeAudioDecode.decode_mode_proc(getfunctype(), readBuffer, readLen, writeBuffer, writeLen);
    }

	private static class AudioRecordThread extends Thread {
		/**
		 * Ten times the platform minimum in bytes. run reuses the same number as a count of
		 * shorts, so each read asks for up to that many samples.
		 */
		int bufSizeInByetes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)*10;

		public AudioRecordThread() {
			super();
		}
		
		/**
		 * While the record stays uninitialized it is released and rebuilt after 500 ms, at most
		 * nine times. The last instance is returned even if it is still uninitialized, and
		 * startRecording in run then throws.
		 */
		AudioRecord createAudioRecord() {  
		    AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSizeInByetes);  
		    int infoAudioRecord = mAudioRecord.getState();
		    int maxTryCount = 10;  
		    while (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED && maxTryCount > 0) {  
		        maxTryCount--;  
		        if (maxTryCount > 0) {
		            mAudioRecord.release();  
		            Misc.Sleep(500);
		            mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSizeInByetes);  

		        }  
		    }  
		    
		    return mAudioRecord;
		}  

		public void run() {
		  try{
			// startRecord and stopRecord read status to tell when the thread has opened its source
			// (1) or finished (2).
			status=0;
			
			// File input forces mode 2 and bps base 1 before decode_mode_init reads them.
			if(testfilename!=null){
				m_decodeFlag[0]=3;
				m_bpsBase=1;
			}

			int bufSizeInShorts=bufSizeInByetes;
			decode_mode_init();
		    {
		    short[] audioShortBuffer = new short[bufSizeInShorts];
			FileInputStream fis = null;
			AudioRecord mAudioRecord = null;
			if(testfilename==null){
				try {  
					mAudioRecord=createAudioRecord();
					mAudioRecord.startRecording();
				} catch (Exception e) {  
				    e.printStackTrace(); 
				    if(mAudioRecord!=null)
				    	mAudioRecord.release();
				    throw e;
				}
			}else{
				String sdpath=MfAudioMisc.getSDPath("audio", testfilename);
				fis=new FileInputStream(sdpath);
			}
			status=1;
			while (true) {
				int len=0;
				if(isRecording){
					if(testfilename==null){
						len = mAudioRecord.read(audioShortBuffer, 0, bufSizeInShorts);
					}else{
							// The file buffer holds two bytes per sample, so one read can fill the
							// whole short buffer. Example: bytes 0x34 then 0x12 give sample
							// 0x1234, and masking the low byte stops sign extension.
							int lenin=bufSizeInShorts*2;
							byte buffin[]=new byte[lenin];
							int lenrdd = fis.read(buffin,0,lenin);
							if (lenrdd==-1) {
								fis.close();
								break;
							}
							// little-endian 16-bit PCM samples
							for(int i=0;i<lenrdd;i+=2){
								audioShortBuffer[i/2]=(short)((buffin[i+1]<<8)|(buffin[i]&0xff));
							}
							len=lenrdd/2;
					}
					if(len>0){
						// Each chunk gets its own array because the read buffer is reused on the
						// next pass while the chunk may still sit in listSave or queueComm.
						short[] tmpWave = new short[len];
						System.arraycopy(audioShortBuffer, 0, tmpWave, 0, len);
						wavTotal+=len;
						if(m_save)
							listSave.add(tmpWave);
						if(m_comm){
							queueComm.add(tmpWave);
							// When the reader falls more than 100 chunks behind, the whole backlog
							// is dropped, not just the oldest entry.
							if(queueComm.size()>100)
								queueComm.clear();
						}

						decodeF2FWave(tmpWave);

					}
				}else{
					if(testfilename==null){
						try {
							if(mAudioRecord!=null){
								if(AudioRecord.STATE_INITIALIZED == mAudioRecord.getState())                //如果 AudioRecord 已初始化成功
								{
									mAudioRecord.stop();    //停止录制
									// Polls every 100 ms until the stop takes effect, before
									// releasing.
									while(mAudioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_STOPPED){
										Misc.Sleep(100);
									}
								}
								mAudioRecord.release();    //释放资源
								mAudioRecord = null;        //置为空
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						fis.close();
					}
					break;
				}

			}
		    }
		  }catch(Throwable t){t.printStackTrace();}
		    // Reached whether the loop ended normally or through an exception, so the waits in
		    // startRecord and stopRecord see the end.
		    status=2;
		}


	}
	public static boolean recvheaderdata=false;
	static String testfilename=null;
	/**
	 * First waits up to 10 s (100 × 100 ms) for status to return to 0, which stopRecord sets after
	 * the previous thread ends.
	 */
	public static void startRecord(boolean isSave,boolean isComm){
		 int trayCnt=100;
		 
		 while((status!=0)&&(trayCnt>0)){
			 Misc.Sleep(100);
			 trayCnt--;
		 }
		
		m_save=isSave;
		m_comm=isComm;
		isRecording = true;
		recvheaderdata=false;
		// Flags and buffers are reset before the thread starts so the new run sees no leftovers.
		listSave.clear();
		initParam();
		initTotal();
		
		byte[] buff= new byte[64];
		NativeAudioDecode.lib_ver(buff);
		String verStr="lib ver:"+ MfAudioMisc.BytesToStrByJni(buff);
		
		status=0;
		mAudiorecordthread = new AudioRecordThread();
		mAudiorecordthread.start();
		trayCnt=100;
		// Waits up to 10 s for the thread to open its source or end, and returns anyway on timeout.
		while((status!=1)&&(status!=2)&&(trayCnt>0)){
			 Misc.Sleep(100);
			 trayCnt--;
		 }
		
	}
	
	/**
	 * Clearing isRecording makes the thread take its stop branch on its next pass. This method
	 * then waits up to 30 s (100 × 300 ms) for status 2 before saving.
	 */
	public static void stopRecord() {
		if(!isRecording)return;
		isRecording = false;
		int trayCnt=100;
		while((status!=2)&&(trayCnt>0)){
			 Misc.Sleep(300);
			 trayCnt--;
		 }

		
		if(m_save){
			saveData();
			listSave.clear();
		}
		// Resetting status lets the next startRecord skip its first wait.
		status=0;
	}

	/**
	 * Flattens the saved chunks into little-endian bytes (sample 0x1234 becomes 0x34 then 0x12)
	 * and writes them as a 44100 Hz WAV named by timestamp and paramstr.
	 */
	private static void saveData(){
		int count = listSave.size();
		int allcont = 0;
		for(int i=0;i<count;i++){
			allcont+=listSave.get(i).length;
		}
		byte[] byteSave = new byte[allcont*2];
		count = listSave.size();
		int index=0;
		for(int j=0;j<count;j++){
			short[] tmp = listSave.get(j);
			for(int i=0;i<tmp.length;i++){
				byteSave[index+1] = (byte)((tmp[i]>>8)&0xff);
				byteSave[index] = (byte)(tmp[i]&0xff);
				index+=2;
			}
		}
		MfAudioMisc.saveWaveFile(MfAudioMisc.getSDPath("audio",MfAudioMisc.get_date_time("yyyyMMddHHmmss")+"-"+paramstr), byteSave, sampleRateInHz);
	}
	
}
