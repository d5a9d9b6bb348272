/*
 * Accepts Bluetooth connections through BluetoothManager2 and either echoes back each chunk a peer
 * sends or pushes a fixed test frame to it. runServer serves one peer at a time in a loop, while
 * sendTestPacket serves a single peer and then closes both sockets. Both store the listening
 * socket in serverSocket so that closeServer can close it. Both also cast the constructor's
 * Context to BluetoothActivity for progress logs, so it must be one.
 */
package com.landicorp.bluetooth.test;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.landicorp.andcomlib.BluetoothActivity;
import com.landicorp.bluetooth.BluetoothManager2;
import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.typeconvert.TypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 *  <pre> BluetoothTestServer.java 
 * 说明：
 * 手机用蓝牙作testServer，连上蓝牙后，可接收对方发出的数据包。
 * </pre>
 */   
public abstract class BluetoothTestServer{
	BluetoothManager2 helper ;
    Context context ;
    /**
     * Shared by runServer, sendTestPacket and closeServer; each server method overwrites it with a
     * fresh listening socket.
     */
    BluetoothServerSocket serverSocket  = null ;
    public abstract void showMessage(String context) ;
    private static final String logTag = "landi_tag_andcomlib_bluetoothTestServer";
    public BluetoothTestServer(Context context ){
    	this.context = context; 
    	helper = new BluetoothManager2(context) ;
    }
    /**
     * Checked only before each accept, so setting it does not end a connection already being
     * served.
     */
    private boolean stopped = false;
    public void setStopped(boolean stopped){
    	this.stopped = stopped;
    }
    public boolean getStopped(){
    	return stopped ; 
    }
    public void closeServer(){
    	if(serverSocket !=null){
    		AppLogger.logVerbose(logTag, "close server : " + helper.closeServerSocket(serverSocket) ); 
    		serverSocket = null ;
    	}
    }
    public void runServer(){
    	// Each read takes at most 1024 bytes, so a longer peer message arrives and is echoed as
    	// several chunks.
    	byte[] buf  = new byte[1024] ;
		serverSocket = helper.getServerSocket() ;
    	if (serverSocket == null ) return ;
    	BluetoothSocket bs  ;
    	while(!stopped){
    		((BluetoothActivity)context).appendLog("开始蓝牙侦听..." ) ;
    	    bs = helper.acceptSocket(serverSocket) ;
    	    if(bs == null){
    	    	return ;
    	    }
    	    ((BluetoothActivity)context).appendLog("有设备接入" ) ;
    	    try {
    	    	InputStream in = bs.getInputStream() ;
    	        int len ;
    	    	// Only a read that throws ends this loop; each successful read is written straight
    	    	// back on the same socket.
    	    	while (true ){ 
    	    		// a failing read means the peer has disconnected
    	    		try{
    	    			len = in.read(buf) ;
    	    		}catch(Exception e){
                    	((BluetoothActivity)context).appendLog("对方主动断开" ) ;
    	        		e.printStackTrace() ;
    	        		break ;
    	    		}
                    if (len != -1){ 
                    	((BluetoothActivity)context).appendLog("接收到长度为 " + len + " 长度数据") ;
                    	// Copies just the bytes read, so the log and the echo never carry stale
                    	// bytes left in buf by an earlier, longer read.
                    	byte[] buffer = new byte[len];
                        System.arraycopy(buf, 0, buffer, 0, len);
                    	AppLogger.logVerbose(logTag, "receive length:" + len +  ";buf = " + Arrays.toString(buffer)); 
                    	AppLogger.logVerbose(logTag, "sendMsg:"  + helper.writeSocket(bs, buffer)); 
                    }
    	    	} 
            } catch (IOException e) {
            	e.printStackTrace() ;
            }
    		boolean result =  helper.closeSocket(bs) ;
    	    // If closing the client socket fails, the accept loop stops and falls through to close
    	    // the listening socket.
    	    if (!result) break;
		} 
    	helper.closeServerSocket(serverSocket) ;
    }
    public void sendTestPacket (){
		serverSocket = helper.getServerSocket() ;
    	if (serverSocket == null ) return ;
    	BluetoothSocket bs  ;
		((BluetoothActivity)context).appendLog("开始蓝牙侦听..." ) ;
	    bs = helper.acceptSocket(serverSocket) ;
	    if(bs == null){
	    	return ;
	    }
		((BluetoothActivity)context).appendLog("有设备接入" ) ;
		
		ThreadUtils2.sleep(5000);
	    
	    // 4104 bytes: six header bytes, 4096 pattern bytes at offsets 6 to 4101, a checksum at
	    // 4102 and 0x03 at 4103.
	    byte[] bytes = new byte[4096+8];
	    bytes[0] = 0x02;
	    bytes[1] = 0x44;
	    bytes[2] = 0x00;
	    bytes[3] = 0x01;
	    bytes[4] = 0x00;
	    bytes[5] = 0x00;
		System.arraycopy(FileUtil.newPatternBytes(4096, 1), 0, bytes, 6, 4096);
		byte[] bytes_crc = new byte[bytes.length - 2];
		// The checksum input is bytes 1 through 4102, skipping byte 0; slot 4102 is still zero
		// when it is copied.
		System.arraycopy(bytes, 1, bytes_crc, 0, bytes_crc.length);
		bytes[bytes.length-2] = FileUtil.checksum(bytes_crc);
		bytes[bytes.length-1] = (byte)0x03;
		
		AppLogger.logVerbose(logTag,TypeConverter.bytesToHex(bytes));
	    
	    if( bs != null ){
	    	// Sends the same frame ten times, 2 s apart, ignoring the write results.
	    	for (int i = 0; i < 10; i++) {
	    		helper.writeSocket(bs, bytes);
	    		ThreadUtils2.sleep(2000);
			}
	    }
    	ThreadUtils2.sleep(5000);
	    helper.closeSocket(bs) ;
	    helper.closeServerSocket(serverSocket) ;
    }
}
