/*
 * Scans a log file for the first tagged line whose two embedded numbers differ by targetIndex, and
 * prints that line's number. findLineByIndex reads the file line by line and uses isTaggedLine as
 * a shape check. It echoes each line that passes and calls isIndexMatch only on those lines,
 * stopping at the first match. lineCount is static and never reset, so a second call in one
 * process would keep counting from where the first call stopped.
 */
package com.landicorp.logsearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogLineFinder {

	
	static String logPath = "D:\\log\\2014-08-10_logcat.txt";
	static String filterTag = "";
	/**
	 * Incremented before any test, so the printed value is the 1-based position of the matching
	 * line.
	 */
	static long lineCount = 0;
	/**
	 * The required value of the number after the slash minus the number before it.
	 */
	static int targetIndex = 4;
	
	/**
	 * 逐行读取log文件，找到标记数字差值等于targetIndex的行时打印其行号
	 * @param path log文件路径
	 * @param filterTag 过滤标签（未使用）
	 * @param targetIndex 目标差值
	 */
	public static void findLineByIndex(String path,String filterTag,int targetIndex) {
		BufferedReader reader;
		try {
			reader = new BufferedReader
					(new InputStreamReader(new FileInputStream(path),"UTF-8"));
			String line = null;
			while( (line = reader.readLine()) != null) {
				// Counted before filtering, so untagged lines still advance the line number.
				lineCount++;
				if (isTaggedLine(line, filterTag)){
					System.out.println("line:" + line);
					if (isIndexMatch(line, filterTag, targetIndex)) {
						System.out.println("#########line no:" 
										+ lineCount + "###########");
						break;
					}
				}
			}
			System.out.println("#########no find the index param###########");
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		findLineByIndex(logPath, filterTag, targetIndex);	
	    System.out.println("Hello World!");
	}
	
	
	/**
	 * 将内容以utf-8编码写入文件
	 * @param file 目标文件
	 * @param content 写入内容
	 * @param append 是否追加
	 * @return 写入并关闭成功返回true
	 */
	public static boolean writeFile(File file, String content, boolean append) {
		OutputStreamWriter writer = null;
		FileOutputStream opt = null;
		boolean success = false;
		try {
			opt = new FileOutputStream(file, append);
			writer = new OutputStreamWriter(opt, "utf-8");
			writer.write(content);
			writer.flush();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != writer) {
					writer.close();
				}
				if (null != opt) {
					opt.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}
	
	
	/**
	 * 判断log行是否含有landi_tag标记，且标记后的内容含有:和/并按/恰好分为两段
	 * @param line： log的字符串
	 * @param filterTag 过滤标签（未使用）
	 * @return
	 */
	private static boolean isTaggedLine(String line,String filterTag) {
		boolean isTagged = false;
		String tagged = "landi_tag";
		String tempTag = "";
		if (line.contains(tagged)) {
			// split treats the tag as a regex. Index 1 is the text between the first tag and the
			// next one, or the end of the line.
			tempTag = line.split(tagged)[1];
			if (tempTag.contains("/") && tempTag.contains(":")) {
				String regSplit = "/";
				// split drops trailing empty pieces. So "a:1/5/" gives two pieces and passes,
				// "a:1/" gives one and fails, and "a:1/5/6" gives three and fails.
				if(tempTag.split(regSplit).length == 2) {
					isTagged = true;
				}
			}
		}
		return isTagged;
	}
	
	/**
	 * 判断log是否为目标index指定的行
	 * @param log
	 * @param filterTag
	 * @param targetIndex
	 * @return
	 */
	private static boolean isIndexMatch(String log,String filterTag,int targetIndex) {
		// Example: the text after the tag " main:12/16 done" splits into " main:12" and "16 done".
		// That gives firstIndex 12 and match "16", and 16 - 12 = 4 matches the default
		// targetIndex.
		boolean isMatched = true;
		//只取第一个landi_tag之后的内容
		String tagged = "landi_tag";
		String[] splits = log.split(tagged);
		String tempTag = splits[1];
		//按/拆分
		String[] tagKey = tempTag.split("/");
		String lineNo = tagKey[0];
		String lastTag = tagKey[1];
		if (!lineNo.contains(":")) {
			return false;
		}
		//获取/前最后一个:之后的数字
		String str = lineNo.substring(lineNo.lastIndexOf(":") + 1);
		// The text after the last colon must be a plain integer. Otherwise parseInt throws
		// NumberFormatException, which is not among the caught exceptions.
		int firstIndex =  Integer.parseInt(str);
		//获取/后开头的连续数字，以空格开头时不提取
		String match = "";
		// Collects only the leading run of digits, stopping at the first non-digit. For example,
		// "16 done" yields "16".
		for (int i = 0;i < lastTag.length(); i++) {
			// This test does not depend on i. When lastTag starts with a space, every character is
			// skipped and match stays empty, so the line is treated as not matching.
			if (lastTag.startsWith(" ")) {
				continue;
			}else if (!Character.isDigit(lastTag.charAt(i))) {
				break;
			}else {
				match += lastTag.charAt(i);
			}
		}
		if (match.isEmpty()) {
			return false;
		}
		//判断两个数字之差是否等于targetIndex
		if (Integer.parseInt(match) -  firstIndex != targetIndex) {
			isMatched = false;
		}
		return isMatched;
	}
}
