/*
 * Rewrites an Android project tree in place by plain text substitution, moving it from one package
 * and resource namespace to another. main patches the manifest, gathers all files under the source
 * folder with collectFiles, and then calls replaceInFile once per substitution pair for each file.
 * Each call reads the whole file, replaces matches line by line and writes it back through
 * writeFile. Each pair rereads the text left by the previous pair, so the order of calls decides
 * what a later pair can match.
 */
package com.landicorp.filereplace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileReplacer {

	//原文件中的包路径
	static String adapterPackage = "com.landicorp.robert.comm.adapter";
	//目标文件中的包路径
	static String emvCommApiPackage = "com.landicorp.emv.comm.api";
	
	//原文件中的package声明
	static String testPackageDecl = "package com.landicorp.landiandtest;";
	//目标文件中的package声明
	static String abroadPackageDecl = "package com.landicorp.landiandtestabroad;";
	
	//原资源包路径的R类定义
	static String testRClass = "com.landicorp.landiandtest.R";
	//给海外文件的资源包路径的R类定义
	static String abroadRClass = "com.landicorp.landiandtestabroad.R";
	
	//原文件中的无卡包路径声明
	static String robertCommApiPackage = "com.landicorp.robert.comm.api";
	//目标文件中的无卡包路径声明
	static String emvCommApiTarget = "com.landicorp.emv.comm.api";
	
	/**
	 * Matched as the full import statement text, including the semicolon, so an import written
	 * with other spacing is left unchanged.
	 */
	static String robertLoggerImport = "import com.landicorp.robert.comm.control.Logger;";
	static String utilLoggerImport = "import com.landicorp.util.Logger;";

	/**
	 * 将文件中所有被替换串替换，每遇到含有被替换串的行就把文件名及替换信息打印到控制台
	 * @param file 被修改文件
	 * @param source 被替换的字符串
	 * @param target 要替换成的目标字符串
	 */
	public static void replaceInFile(File file, String source, String target) {
		String content;
		// The whole file is held in memory before writing, because writeFile truncates the same
		// file that is being read.
		try {
			BufferedReader reader = new BufferedReader
					(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so every line is rewritten with CRLF. A file
			// without a final newline gains one, and an empty file stays empty.
			while( (line = reader.readLine()) != null) {
				String str = null;
				if (line.contains(source)){
					System.out.println("fileName:" + file + 
							";source:" + source + ";target:" + target);
					// String.replace swaps every non-overlapping match, left to right. For
					// example, replacing "a.b" with "x" in "a.b.a.b" gives "x.x". A match that
					// spans two lines is never found.
					str = line.replace(source, target) + "\r\n";
				}else{
					str = line + "\r\n";
				}
				builder.append(str);
			}
			reader.close();
			content = builder.toString();
			// The file is rewritten even when no line matched. An I/O error is only printed, so
			// main continues with the next call.
			writeFile(file, content, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将文件夹下文件递归的加入到列表中，忽略文件夹，只记录其中文件
	 * @param path - 保存文件信息的文件夹路径
	 * @param fileList - 输出参数，文件列表
	 */
	public static void collectFiles(String path, ArrayList<File> fileList){
		File dirFile = new File(path);
		File[] dirlist = dirFile.listFiles();
		// listFiles returns null when the path is not a readable directory, and that path then
		// adds nothing.
		if(dirlist == null) {
			return;
		}
		for (File file : dirlist) {
			if (file.isDirectory()) {
				collectFiles(file.getAbsolutePath(),fileList);
			} else {
				// Every non-directory entry is kept, whatever its type, so all of them receive the
				// substitutions.
				fileList.add(file);
			}
		}
	}
	
	public static void main(String[] args) {
		//要修改的工程路径
		String projectRoot = "../LandiAbroadTest/";
		ArrayList<File> fileList = new ArrayList<File>();
		//更改后的资源包路径
		String newPackageName = "com.landicorp.landiandtestabroad";
		File androidManifest = new File(projectRoot + "AndroidManifest.xml");
		// The first call changes only the quoted package attribute. The second gives dotted class
		// references under the old package the new prefix.
		replaceInFile(androidManifest, "\"com.landicorp.landiandtest\"", "\"" + newPackageName + "\"");
		replaceInFile(androidManifest, "com.landicorp.landiandtest.", newPackageName + ".");
		
		//指定修改文件夹范围，要修改的文件夹，子目录自动遍历
		collectFiles(projectRoot + "src/", fileList);
		System.out.println("#########file no:" + fileList.size());
		
		//对遍历到的每个文件做替换
		for (int i = 0; i<fileList.size();i++) {
			//更改package声明
			replaceInFile(fileList.get(i), testPackageDecl, abroadPackageDecl);
			
			//更改无卡包路径
			replaceInFile(fileList.get(i), adapterPackage, emvCommApiPackage);
			
			//更改资源包引用
			replaceInFile(fileList.get(i), testRClass, abroadRClass);

			//更改无卡包api路径
			replaceInFile(fileList.get(i), "com.landicorp.robert.comm.api", "com.landicorp.emv.comm.api");
			
			//更改无卡包Logger引用
			replaceInFile(fileList.get(i), robertLoggerImport, utilLoggerImport);
			
		}
		
		// This file lies under src/, so it has already been through the package substitutions. A
		// missing file only prints a stack trace.
		replaceInFile(new File(projectRoot + "src/com/landicorp/utils/LandiAndTest.java"), "NATIVE = true", "NATIVE = false");
		replaceInFile(new File(projectRoot + "res/values/strings.xml"), "LandiAndTest", "LandiAbroadTest");
		replaceInFile(new File(projectRoot + "src/com/landicorp/xml/LandiAndTestConfig.xml"),
				"<AudioCtsRP150>false</AudioCtsRP150>", "<AudioCtsRP150>true</AudioCtsRP150>");
		
		
	    System.out.println("Hello World!");
	}
	
	/**
	 * Returns true only if writing, flushing and both closes succeed. When append is false, the
	 * file is truncated first.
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
}
