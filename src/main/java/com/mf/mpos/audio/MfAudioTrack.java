/*
 * Turns bytes into an audio waveform. packaging frames each block of bytes, the frame is expanded
 * into bit cells of ten samples in devBuff, and the samples go to a 44100 Hz mono AudioTrack in
 * one write between play and stop. Every bit cell flips the line level at its start, and a 1 flips
 * it again halfway; currentLineState carries the level from one cell to the next. Init must run
 * first, because it builds the cell waveforms, the track and the headset-plug receiver that
 * powerOnPlay checks. devBuff, its index and the line level are shared static state that
 * writeFrame resets for each frame.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.mf.mpos.util.Misc;

import java.util.Arrays;

public class MfAudioTrack {
	private static final String LOG_TAG = "mf.audio.track";
	/**
	 * Bit value written as the first of each pair in powerOnPlay's tone.
	 */
	public static final int STARTBIT = 0;
	public static final int ETX_VAL = 0xff;
	public static final int STX_VAL = 0x55;
	/**
	 * Start byte placed at the head of each sent frame.
	 */
	public static final int STX_SEND_VAL = 0xaa;
	public static final int WavMax =32767;
	public static final int WavMin =-32768;
	public static AudioTrack mAudioTrack=null;
	private static short[] devBuff;
	private static int devBuffIndex;
	private static short[] hStateWrite1;
	private static short[] lStateWrite1;
	private static short[] hStateWrite0;
	private static short[] lStateWrite0;
	/**
	 * 1 when the last cell ended at WavMax, 0 when it ended at WavMin.
	 */
	private static int currentLineState;
	private static int minBufSize;
	private static int mAudioSampleFrequency;
	public static int nMaxVolume=100;
	static Context mActivity=null;
	/**
	 * Counts of idle 1-bits written before and after each frame.
	 */
	public static int sendleading=300;
	public static int sendleading2=100;
	/**
	 * sendmode 1 sends the power-on tone before the data; a sendpacklen above zero splits the data
	 * into frames of at most that many bytes.
	 */
	public static int sendmode;
	public static int sendpacklen;
	
	public static void Init(Context _Activity){

		currentLineState=1;
		// Initial capacity; writeBuff grows it when a frame needs more. With the defaults a frame
		// takes 400 idle bits plus 9 bits per byte, at 10 samples per bit, so 4000 + 90 × n ≤ 135000
		// fits a frame of 1455 bytes (1450 data bytes) without growing.
		devBuff=new short[135000];
		mAudioSampleFrequency = 44100;
		// 44100 / 4410 gives 10 samples per bit cell, about 4410 bits per second.
		int aLen=mAudioSampleFrequency/4410;
		
		hStateWrite1=new short[aLen];
		lStateWrite1=new short[aLen];
		hStateWrite0=new short[aLen];
		lStateWrite0=new short[aLen];
		
		for(int i=0;i<aLen;i++){
			// Cells are split at aLen/2 = 5: the 1 waveforms change level there, and the 0
			// waveforms hold one level throughout.
			if(i<aLen/2){
				hStateWrite1[i]=WavMin;
				hStateWrite0[i]=WavMin;
				lStateWrite1[i]=WavMax;
				lStateWrite0[i]=WavMax;
			}else{
				hStateWrite1[i]=WavMax;
				hStateWrite0[i]=WavMin;
				lStateWrite1[i]=WavMin;
				lStateWrite0[i]=WavMax;
				
			}
		}


		minBufSize=AudioTrack.getMinBufferSize(mAudioSampleFrequency, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSampleFrequency, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
		mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onPeriodicNotification(AudioTrack track) {}
			@Override
			public void onMarkerReached(AudioTrack track) {
				sendend=true;
			}
		});
		mActivity=_Activity;
		// Receiver calls go through the UI thread when given an Activity. Unregistering first
		// keeps a repeated Init from leaving two receivers registered.
		if(mActivity!=null)
			if(mActivity instanceof Activity){
				((Activity) mActivity).runOnUiThread(new Runnable() {
					public void run() {
						unregisterReceiver();
						registerReceiver();
					}
				});
			}else{
				unregisterReceiver();
				registerReceiver();
			}
	}

	public static void destory(){
		if(mActivity!=null)
			if(mActivity instanceof Activity){
				final Activity ac=(Activity) mActivity;
				ac.runOnUiThread(new Runnable() {
					public void run() {

						unregisterReceiver();
					}
				});
			}else{
				unregisterReceiver();
			}
	}
	static boolean sendend=false;
	public static boolean isconnect(){
		return isplaypoweron;
	}
	private static void setIdleState(int vol){
		for(int ii=0;ii<vol;ii++){
			writeBit(1);
		}
	}
	
	
	/**
	 * Builds 0xaa; then a byte with the bps base in its top two bits plus the length's high bits;
	 * the length's low byte; the data; an XOR of every byte from index 1 through the data; and
	 * 0xff. Example: 3 data bytes with bps base 1 give 8 bytes, with byte 1 = 0x40 and byte 2 =
	 * 0x03.
	 */
	private static byte[] packaging(byte data[]){
		int binLen=data.length;
		int login=MfAudioRecord.getBpsBase();
		byte[] bins=new byte[binLen+5];
		bins[0]=(byte) (STX_SEND_VAL & 0xff);
		bins[1]=(byte) ((login<<6)+(binLen >>8));
		bins[2]=(byte) (binLen & 0xff);
		System.arraycopy(data, 0, bins, 3, binLen);
		byte ch=0;
		for(int i=1;i<bins.length-2;i++)
			ch^=bins[i];
		bins[3+binLen]= (byte) (ch & 0xff);
		bins[4+binLen] =(byte) (ETX_VAL & 0xff);
		
		return bins;
	}
	
	public static void startPlay(byte[] data){
		if(sendmode==1){
			powerOnPlay();
		}

		// Example: 250 bytes with sendpacklen 100 go out as frames of 100, 100 and 50 bytes, with
		// 100 ms pauses between them.
		if(sendpacklen==0){
			writeFrame(packaging(data));
		}else{
			for(int i=0;i<data.length;){
				int l=((data.length-i)>sendpacklen?sendpacklen:(data.length-i));
				byte[] buff=new byte[l];
				System.arraycopy(data, i, buff, 0, l);
				writeFrame(packaging(buff));
				i+=l;
				if(i<data.length)
					Misc.Sleep(100);
			}
		}
				
		// Cleared after sending, so only a header decoded after this point sets it again.
		MfAudioRecord.recvheaderdata=false;
	}
	/**
	 * nMaxVolume is a percentage, used only when above 10 and at most 100; otherwise the stream
	 * maximum is used. Example: a maximum of 15 and nMaxVolume 60 give 9. If the volume read back
	 * still differs, it is raised three steps with the volume UI shown.
	 */
	static void setnMaxVolume(){

		AudioManager audioManager = (AudioManager)mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);  
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		int nMaxVolume1 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		int nSetVol=nMaxVolume1;
		if((nMaxVolume>10)&&(nMaxVolume<=100))
			nSetVol=nMaxVolume1*nMaxVolume/100;
		if(Math.abs(currentVolume-nSetVol)>0){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nSetVol, 0);
		}
		
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		if(Math.abs(volume-nSetVol)>0){
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}

	}

	public static void testAudio(){

		// Writes one byte 0x83 with no parity bit, least significant bit first: 1,1,0,0,0,0,0,1.
		mAudioTrack.play();
		
		for(int i=0;i<1;i++)
			writeByteData((byte) 0x83, false);
		writeDev();
		
		mAudioTrack.stop();
	}

	public static void testvol(){

		mAudioTrack.setStereoVolume(1.0f, 1.0f);
	}
	/**
	 * From low the cell goes high then low, and from high it goes low then high, so the level ends
	 * where it started.
	 */
	private static void write1(){
		if(currentLineState==0){
			writeBuff(lStateWrite1,0,lStateWrite1.length);
			currentLineState=0;
		}else{
			writeBuff(hStateWrite1,0,hStateWrite1.length);
			currentLineState=1;
		}
	}
	/**
	 * The whole cell is the opposite level, so the line ends flipped.
	 */
	private static void write0(){
		if(currentLineState==0){
			writeBuff(lStateWrite0,0,lStateWrite0.length);
			currentLineState=1;
		}else{
			writeBuff(hStateWrite0,0,hStateWrite0.length);
			currentLineState=0;
		}
	}
	//混编bit流
	private static void writeBit(int bit){
			if(bit==1){
				 write1();
			}else if(bit==0){
				 write0();
			}
	}
	/**
	 * Grows to at least double the length when the next cell would overflow, so a frame of any
	 * size fits.
	 */
	private static int writeBuff(short[] sDataBuff,int offsetInShorts, int sizeInShorts){
		if(devBuffIndex+sizeInShorts>devBuff.length)
			devBuff=Arrays.copyOf(devBuff, Math.max(devBuff.length*2, devBuffIndex+sizeInShorts));
		for(int i=0;i<sizeInShorts;i++){
			devBuff[devBuffIndex++]=sDataBuff[i];
		}
		return sizeInShorts;

	}
	/**
	 * Bits go out least significant first. With isASoftPower a parity bit follows that makes the
	 * total count of 1 bits even. The return value is the count of 1 bits among the eight data
	 * bits.
	 */
	private static int writeByteData(byte data,boolean isASoftPower){
		String dbg="";
		int isParityEven=0;
		for(int i=0;i<8;i++){
			int bit=(data>>i)&0x01;
			writeBit(bit);
			isParityEven+=bit;
			dbg=String.valueOf(bit)+dbg;
		}

		if(isASoftPower){
			// parity bit
			if((isParityEven%2)==0){
				writeBit(0);
				dbg="0"+dbg;
			}else{
				writeBit(1);
				dbg="1"+dbg;
			}
		}
		

		return isParityEven;
	}
	/**
	 * In stream mode the write blocks until the samples are queued; the index is then reset for
	 * the next frame.
	 */
	private static void writeDev(){
		int vol=mAudioTrack.write(devBuff,0,devBuffIndex);
		devBuffIndex=0;
	}

	/**
	 * Example with the defaults: 300 idle bits, 9 bits per frame byte and 100 trailing idle bits,
	 * at 10 samples each, so an 8-byte frame takes 4720 samples, about 0.11 s.
	 */
	private static void writeFrame(byte[] bs){
		// Reset so samples from an earlier unfinished build are not sent.
		devBuffIndex=0;
		setIdleState(sendleading);
		for(int i=0;i<bs.length;i++){
			writeByteData(bs[i], true);
		}
		setIdleState(sendleading2);
		mAudioTrack.play();
		writeDev();
		mAudioTrack.stop();
	}


	/**
	 * The receiver is given the AudioManager; a registration failure is printed and not rethrown.
	 */
	static void registerReceiver(){
		try {
			AudioManager am = (AudioManager)mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			headsetPlugReceiver = new HeadsetPlugReceiver(am);
			IntentFilter headsetPlugIntentFilter = new IntentFilter();
			headsetPlugIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

			mActivity.registerReceiver(headsetPlugReceiver, headsetPlugIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Clears the field even if unregistering fails, so powerOnPlay reports no headset until the
	 * next registration.
	 */
	static void unregisterReceiver(){
		if(headsetPlugReceiver!=null)
			try {
				mActivity.unregisterReceiver(headsetPlugReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		headsetPlugReceiver=null;
	}

	public static HeadsetPlugReceiver headsetPlugReceiver=null;
	public static boolean isplaypoweron=false;

	/**
	 * Returns false and clears isplaypoweron unless the receiver reports a headset. Otherwise it
	 * sets the volume and plays 1000 pairs of 0 and 1 bits, which is 20000 samples or about 0.45
	 * s.
	 */
	public static boolean powerOnPlay(){
		if((headsetPlugReceiver==null)||(!headsetPlugReceiver.isHeadSetConnect))
		{
			isplaypoweron=false;
			return false;
		}


		setnMaxVolume();
		mAudioTrack.play();
		
		for(int i1=0;i1<1000;i1++){
			writeBit(MfAudioTrack.STARTBIT);
			writeBit(1);
		}
		writeDev();
		
		mAudioTrack.stop();
		isplaypoweron=true;
		return true;
	}
	private static void stopPlay(){
	}
}
