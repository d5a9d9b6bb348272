/*
 * Uploads one local file to a directory on an FTP server in a single call, using a fresh
 * commons-net FTPClient each time. It connects, logs in, creates and enters the target directory,
 * switches to binary passive transfer and stores the file under its bare name, then disconnects in
 * finally. The result is "1" when the store succeeds and "0" otherwise; an IOException is rethrown
 * as a RuntimeException.
 */
package com.landicorp.fileload;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class FtpUploader {

    /**
     * 上传文件
     * @param FTP_DIR 服务器上的目标目录
     * @param baseDir 本地文件所在目录
     * @param fileName 文件名
     * @return "1" 已上传，"0" 登录失败或上传失败
     */
    public String uploadFtpFile(String ip ,String port, String userName, String password,String FTP_DIR, String baseDir,String fileName) {
        String localFileName = fileName;
        FTPClient client = new FTPClient();
        // The true argument hides the login details in the printed protocol log.
        client.addProtocolCommandListener(new PrintCommandListener(
                new PrintWriter(System.out), true));
        String uploadReportResult ="0";
        try {
            // 连接到FTP服务器
            //1． 获取服务器端IP地址
            String ServerIP =ip;
            //2． 获取服务器端口号
            String ServerPort =port;
            //3. 获取用户名
            String UserName =userName;
            //4. 获取密码
            String Password =password;
            // A port that is not a number throws NumberFormatException, which the IOException
            // handler does not catch; finally still disconnects.
            client.connect(ServerIP, Integer.parseInt(ServerPort));
            boolean a = client.login(UserName,
                        Password);
            int b = client.getReplyCode();
            if (a && FTPReply.isPositiveCompletion(b)) {
                // The makeDirectory result is not checked, so a directory that already exists does
                // not stop the upload.
                client.makeDirectory(FTP_DIR);
                client.changeWorkingDirectory(FTP_DIR);
                client.setBufferSize(1024);
                client.setFileType(FTP.BINARY_FILE_TYPE);
                client.setControlEncoding("UTF-8");
                client.enterLocalPassiveMode();
                String fileName1 = localFileName;
                // baseDir is concatenated directly, so it must end with a separator; the file is
                // stored under its bare name inside FTP_DIR.
                String inputFile = baseDir + localFileName;
                InputStream input = new FileInputStream(inputFile);
                if (client.storeFile(fileName1, input)) {
                    uploadReportResult ="1";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Connect, login and transfer errors reach the caller as a RuntimeException wrapping
            // the IOException.
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            try {
                // A failure while disconnecting is also rethrown as a RuntimeException.
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }

        }
        return uploadReportResult;
    }
}
