/*
 * Static helpers that append text or bytes to files in a fixed folder on external storage and read
 * a whole file back. Each method builds the path from the storage root, the folder name and a file
 * name. Writing and reading methods are synchronized on the class and swallow I/O errors instead
 * of reporting them.
 */
package com.teltalor.het.api;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class LogFile {
	private static String logFolder = new String("LogOfAudioComm");
	
	public static void writeLog(String content) {
		Date date = new Date();
		// The current date in locale format becomes the file name.
		String fileName = date.toLocaleString();
		writeLog(fileName,content);
	}
		
	/*does nothing*/
	public static void writeLog(String fileName,String content) {
	}
	
	/*write log to SD card*/
	public static synchronized void writeLog(String fileName,String tag,String content) {
		File path=Environment.getExternalStorageDirectory();
		File dstDir=new File(path.getPath()+File.separator+ logFolder);
		File dstFile=new File(path.getPath()+File.separator+ logFolder+File.separator+fileName);
			
		// The file is created up front only when the folder was missing; otherwise the FileWriter
		// in append mode creates it when needed.
		if (!dstDir.exists()){
			dstDir.mkdirs(); // 不存在则创建
			try {
				dstFile.createNewFile(); //创建外部文件
			} catch (IOException e) {
			}
		}
		try {
			FileWriter sdfile=new FileWriter(dstFile,true);
			// For example, tag "BT" and content "ok" are written as "[BT] : ok" followed by CRLF.
			content="["+tag+"] : "+content + "\r\n";
			sdfile.write(content);
			sdfile.close();
		} catch (IOException e) {
		}
	}
	
	public static void writeLog(String fileName,byte[] content){
		writeLog(fileName,content,true);
	}
	
	public static synchronized void writeLog(String fileName,byte[] content,boolean append){
		File path=Environment.getExternalStorageDirectory();
		File dstDir=new File(path.getPath()+File.separator+ logFolder);
		File dstFile=new File(path.getPath()+File.separator+ logFolder+File.separator+fileName);
		if (!dstDir.exists()){
			dstDir.mkdirs(); // 不存在则创建
			try {
				dstFile.createNewFile(); //创建外部文件
			} catch (IOException e) {
			}
		}
		
		try {
			// When append is false the stream truncates any existing file first.
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dstFile,append)));
			dos.write(content);
			dos.close();
		} catch (Exception e) {
		}
		
	}
	
	public static synchronized byte[] readLog(String fileName){

		File path=Environment.getExternalStorageDirectory();
		
		File dstFile=new File(path.getPath()+File.separator+ logFolder+File.separator+fileName);

		if(dstFile.exists()){
			
			try {
				FileInputStream fis = new FileInputStream(dstFile);
				// The buffer is sized to the whole file; a missing file or a failed read returns
				// null.
				byte[] buffer = new byte[(int)dstFile.length()];
				fis.read(buffer);
				fis.close();
				return buffer;
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	public static void writeLog(byte[] content){
		Date d = new Date();
		// getMonth counts from 0 and getDay is the weekday 0–6, joined without separators: month
		// 2, weekday 4 and hour 13 give "byteLog2413".
		writeLog("byteLog"+d.getMonth() + d.getDay()+d.getHours(),content,true);
	}
}
