/*
 * Wraps java.io file operations so that most of them return a boolean or a count instead of
 * throwing, and adds helpers that build patterned byte buffers, compare them and pick random
 * lengths for storage self-tests. The write methods call createFile when the target is missing,
 * and createFile calls makeDir on the parent, so writing to a new path in a new directory creates
 * both. testReadWrite chains these steps: it fills a random-length buffer with 0xFF, writes it,
 * reads it back with readFile and compares the two with contentEquals. Most failures are logged or
 * printed and returned as false or zero; replaceBuf is the one that throws.
 */
package com.landicorp.file;

import android.content.Context;

import com.landicorp.device.DeviceInfo2;
import com.landicorp.logging.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class FileUtil {
    private static final String TAG = "landi_tag_andcomlib_FileCfg";

    /**
     * 所有字节为恒定值 0xFF。
     *
     *<b> 此时对应的实际值依赖于 {@link #newPatternBytes(int, int)} 对应的具体实现初始值。</b>
     */
    public static final int MODE_ALL_ONES = 1;
    /**
     * 0～255 循环填充
     */
    public static final int MODE_SEQUENCE = 2;

    /**
     * 所有字节为恒定值 0
     */
    public static final int MODE_ZERO = 3;
    /**
     *  随机码
     */
    public static final int MODE_RANDOM = 4;


    public FileUtil(){

    }

    /**
     * Appends a numbered marker line to debug.txt over and over with no delay. The loop keeps
     * going while writes succeed, and each failed write increments failCnts, so it ends on the
     * third failure whether or not the failures are consecutive. For example, the sequence ok,
     * fail, ok, fail, fail stops with failCnts at 3.
     */
    public void testWriteTest(){
        boolean ret=true;
        int loopCnts=0;
        int failCnts=0;
        // 写入成功时持续写入，累计失败 3 次后退出
        do{
            loopCnts++;
            if(!writeText("/mnt/sdcard/fileTest/debug.txt", "#########excuseTime:"+loopCnts+"#############", true)){
                ret =false;
            }else{
                ret = true;
            }
            AppLogger.logVerbose(TAG,"writeTest "+loopCnts+":"+ret);
        }while (ret || ++failCnts!=3);
    }

    /**
     * Any line that contains src is replaced as a whole by dis, not only the matched part. Every
     * line is then written back ending in \r\n, whatever line endings the file had before. The
     * whole file is buffered first because opening the FileWriter truncates the file, so all
     * reading has to finish before that.
     */
    public void replaceBuf(String path ,String src,String dis) throws IOException{
        File f =new File(path);
        AppLogger.logVerbose(TAG,"EXISTS:"+f.exists()+" ; length :"+f.length());
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(path));
        String temp = null;
        AppLogger.logVerbose(TAG,"TEST:"+f.length());
        while ((temp = br.readLine())!=null){
            String ftemp = temp;
            AppLogger.logVerbose(TAG,ftemp);
            if((ftemp.contains(src))){
                AppLogger.logVerbose(TAG,"contains the source buf");
                sb.append(dis+"\r\n");
            }else{
                AppLogger.logVerbose(TAG,"dis contains the source buf");
                sb.append(ftemp+"\r\n");
            }
        }
        BufferedWriter pw = new BufferedWriter(new FileWriter(path));
        pw.write(sb.toString());
        br.close();
        pw.close();
    }

    /**
     * Runs a create, delete and recreate cycle in the fileTest directory and returns true only if
     * every step succeeds. The directory name is appended straight onto the root path, so that
     * path is expected to end with a separator.
     */
    public boolean setupTestDir(Context ctx){

        String parentDir = new DeviceInfo2().getRootPath()+"fileTest/";
        boolean test = false;
        boolean ret = makeDir(parentDir);
        AppLogger.logVerbose(TAG,"mkDir:"+ret);
        if(ret){
            ret =createFile(parentDir+"test.txt");
            AppLogger.logVerbose(TAG,"mkFile:"+ret);
            if(ret){
                // deleteDir removes the fileTest directory itself, not only its contents. The next
                // createFile therefore has to rebuild the directory through its own parent makeDir
                // call.
                ret= deleteDir(parentDir);
                if(ret){
                    ret =createFile(parentDir+"test.txt");
                    AppLogger.logVerbose(TAG,"mkFile:"+ret);
                    if(ret){
                        test = true;
                    }
                }
            }
        }
        return test;
    }

    /**
     * 探测文件存在情况
     * @param fname 待测文件的位置
     * @return 若文件不存在，或文件路径非法返回 false；若文件存在返回 true。
     */
    public boolean exists(File fname){
        return fname.exists();
    }

    /**
     * 探测文件存在情况
     * @param fname 待测文件的位置
     * @return 若文件不存在，或文件路径非法返回 false；若文件存在返回 true。
     */
    public boolean exists(String fname){
        return exists(new File(fname));
    }

    /**
     * 写文件：font 字符串，以 utf-8 格式写入。
     * @param fname
     * @param font
     * @param auto true 追加写入；false 覆盖原有内容。
     * @return 若写入成功，返回 true；若出现异常，或文件非法返回 false。
     */
    public boolean writeText (String fname,String font,boolean auto){
        // Text is encoded as UTF-8 before writing.
        return writeTextEncoded(fname,font,auto,"utf-8");
    }

    /**
     * 写文件：font 字符串，以 encoded 字符集格式写入。
     * @param fname
     * @param font
     * @param auto true 追加写入；false 覆盖原有内容。
     * @param encoded 字符集编码，常用 "utf-8" "gbk" 等。
     * @return 若写入成功，返回 true；若出现异常，或文件非法返回 false。
     */
    public boolean writeTextEncoded(String fname,String font,boolean auto,String encoded){
        boolean ret =false;
        FileOutputStream outStream =null;
        OutputStreamWriter outStreamWriter =null;
        // The file is created through createFile first, which also makes any missing parent
        // directories. A bare FileOutputStream would fail if the directory did not exist.
        if (!exists(fname)){
            AppLogger.logVerbose(TAG,"when write "+fname+" .the file is not exists");
            if (!createFile(fname)){
                AppLogger.logVerbose(TAG,"mkFile "+ fname+" error");
                return false;
            }
        }
        try{
            outStream =new FileOutputStream(fname,auto);
            // An unknown charset name throws UnsupportedEncodingException here; the catch below
            // handles it and the method returns false.
            outStreamWriter =new OutputStreamWriter(outStream,encoded);
            outStreamWriter.write(font);
            outStreamWriter.flush();
            ret =true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if(outStreamWriter !=null)
                     outStreamWriter.close();
                 if (outStream != null)
                     outStream.close();
            }catch (IOException e){
                e.printStackTrace();
                // A failure on close clears an earlier success, because the data may not have
                // reached the file.
                ret =false;
            }
        }
        return ret;
    }

    /**
     * 写文件:字节数组形式写入文件
     * @param fname
     * @param data 待写入内容，字节数组格式
     * @param auto true 追加写入；false 覆盖原有内容。
     * @return 正常返回 true； 若文件目录非法，或操作异常，返回 false；
     */
    public boolean writeBytes(String fname,byte[]data,boolean auto){
        boolean ret =false;
        FileOutputStream outStream =null;
        // Same create-first step as in writeTextEncoded, so missing parent directories are made
        // before the stream opens.
        if (!exists(fname)){
            AppLogger.logVerbose(TAG,"when write "+fname+" .the file is not exists");
            if (!createFile(fname)){
                AppLogger.logVerbose(TAG,"mkFile "+ fname+" error");
                return false;
            }
        }
        try{
            outStream =new FileOutputStream(fname,auto);
            outStream.write(data);
            outStream.flush();
            ret =true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if (outStream != null)
                    outStream.close();
            }catch (IOException e){
                e.printStackTrace();
                ret =false;
            }
        }
        return ret;
    }


    public boolean testReadWrite(Context ctx ){
        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
        String dir =deviceInfo2.getRootPath()+"fileTest/";
        String fileName =dir+"log.txt";
        AppLogger.logVerbose(TAG,"file test name:"+fileName);
        // The length falls in 0..1023, since the bound passed to nextRandom is exclusive.
        int  test_len = nextRandom(1024);
        byte[] src =new byte[test_len];
        if (!makeDir(dir)){
            AppLogger.logDebug(TAG,"mkDir:"+dir+" error!!!");
            return false;
        }
        if (!createFile(fileName)){
            AppLogger.logDebug(TAG,"mkFile "+fileName+" err!");
            return false;
        }

        boolean ret =true;
        byte[] target = newPatternBytes(test_len,FileUtil.MODE_ALL_ONES);
        if (!writeBytes(fileName,target,false)){
            AppLogger.logDebug(TAG,"writeFile:"+test_len+" err!");
            ret =false;
        }

        // readFile does a single read of up to test_len bytes into src. It returns 0 if the file
        // cannot be opened.
        int len =readFile(fileName,src,test_len);

        if (len !=test_len){
            AppLogger.logDebug(TAG,"readFile err! exp"+test_len+" act:"+len );
            ret =false;
        }

        // The comparison runs even after an earlier failure. A content mismatch returns false at
        // once; otherwise ret carries the results of the write and length checks.
        if(!contentEquals(target,src)){
            AppLogger.logDebug(TAG,"cmp err!");
            return false;
        }else {
            return ret;
        }
    }

    public boolean createFile(File file){
        String parentPath =file.getParent();
        // getParent returns null for a bare name with no directory part. makeDir then returns
        // false, so creation fails before any file is touched.
        if (!makeDir(parentPath)){
            AppLogger.logVerbose(TAG, "make parent dir :"+parentPath+" error");
            return false;
        }
        try {

            // Returns true when the file already exists or has just been created. It returns false
            // only when the file was missing and createNewFile did not create it.
            return !file.exists() && !file.createNewFile() ? false : true;

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        }

    }
    public boolean createFile(String fname){
        return createFile(new File(fname));
    }

    /**
     * Any existing path counts as success, whether it is a directory or a regular file. A null
     * path returns false.
     */
    public boolean makeDir(String dirPath){
        if(dirPath !=null){
            File dir =new File(dirPath);
            if (dir.exists() )
                return true;
            else {
                return dir.mkdirs();
            }
        }
        return false;

    }

    public boolean deleteFile(File file){
        boolean ret =false;
        // Directories and missing paths return false and nothing is deleted.
        if(file.isFile() && file.exists()){
            ret = file.delete();
        }
        AppLogger.logVerbose(TAG, "rmFile " + file.getAbsolutePath() + " " + ret);
        return ret;

    }

    /**
     * Deletes depth first: files and subdirectories go first, then the folder itself. It stops at
     * the first child that cannot be removed and leaves the rest in place. An empty directory
     * skips the loop and is deleted directly.
     */
    public boolean deleteDir(String dir){
        String separator =File.separator;
        if (!dir.endsWith(separator)) dir = dir+separator;
        boolean ret =false;
        File dirFolder = new File(dir);
        if(!dirFolder.exists() || !dirFolder.isDirectory()) return ret;
        File[] files =dirFolder.listFiles();
        // listFiles returns null on an I/O error, and that case is reported as failure.
        if (files == null) return ret;
        ret =true;
        for (int i=0; i < files.length ;i++)
        {
            if(files[i].isFile()){
                ret = deleteFile(files[i].getAbsolutePath());
                if(!ret){
                    break;
                }
            }else{
                ret = deleteDir(files[i].getAbsolutePath());
                if(!ret) {
                    break;
                }
            }
        }
        if(!ret) return ret;
        if (dirFolder.delete()){
            ret =true;
        }else{
            ret=false;
        }
        return ret;

    }
    public boolean deleteFile(String fname){
        return deleteFile(new File(fname));
    }

    public long fileLength(String fname){
        return new File(fname).length();
    }

    /**
     * XORs all bytes together; an empty array gives 0. For example, {0x01, 0x03} gives 0x02. Any
     * even number of equal bytes cancels out to 0.
     */
    public static byte checksum(final byte[] data)
    {
        byte sum = 0;
        for (byte b : data)
        {
            sum ^= (b);
        }
        return sum;
    }


    /**
     * Returns a value from 0 up to int_max minus 1. int_max must be positive, otherwise
     * Random.nextInt throws IllegalArgumentException. A new generator seeded from the clock is
     * made on each call.
     */
    public static int nextRandom(final int int_max){
        Random rand =new Random(System.currentTimeMillis());
        return rand.nextInt(int_max);
    }


    /**
     * max is exclusive: randomInRange(5, 8) computes nextRandom(3) + 5, which gives 5, 6 or 7. max
     * must be greater than min.
     */
    public static int randomInRange(int min,int max){
        return nextRandom(max-min)+min;
    }


    /**
     * Walks the tree depth first and appends only non-directory entries to the caller's list;
     * directories are not added. A path that cannot be listed adds nothing. Entries keep the order
     * that listFiles returns.
     */
    public static void collectFiles(String directoryName, ArrayList<File> files) {

        File directory = new File(directoryName);



        // get all the files from a directory

        File[] fList = directory.listFiles();

        if(fList == null) return;

        for (File file : fList) {

            if (file.isDirectory()) {

                collectFiles(file.getAbsolutePath(), files);

            } else {

                files.add(file);

            }

        }

    }

    /**
     * 文件按照大小排序
     */
    public static File[] sortBySize(ArrayList<File> fis) {
        // Copies into a new array, so the caller's list keeps its original order.
        File[] files = new File[fis.size()];
        for (int i = 0; i < files.length ; i ++) {
            files[i] = fis.get(i);
        }
        int num = files.length;
        // Exchange sort into ascending order of size. Each of the n(n-1)/2 comparisons reads both
        // lengths from the file system again.
        for (int i = 0; i < num - 1; i++) {
            for (int j = i + 1; j < num; j++) {
                if (files[i].length() > files[j].length()) {// 前者大于后者，此时需要交换
                    File tmp = files[i];
                    files[i] = files[j];
                    files[j] = tmp;
                }
            }
        }
        for(int i = 0; i < files.length ; i++){
            AppLogger.logVerbose(TAG,"file: "+files[i].getAbsolutePath()+" ;length:"+files[i].length());
        }
        return files;
    }


    /**
     * An unknown mode falls to default and leaves the zero bytes the new array starts with. In
     * MODE_SEQUENCE, index 257 gets 257 % 256 = 1. In MODE_RANDOM, the double lies in [0, 2560),
     * so % 256 brings it into [0, 256); the fraction is dropped, and values of 128 and above
     * become negative bytes.
     */
    public static byte[] newPatternBytes(int len,int Mode){
        byte[] bytes =new byte[len];
        int i;
        switch (Mode){
            case FileUtil.MODE_ZERO:
                for (i=0; i<len; i++)
                    bytes[i] =0;
                break;
            case FileUtil.MODE_ALL_ONES:
                for (i=0; i<len; i++)
                    bytes[i] =(byte) 0xff;
                break;
            case FileUtil.MODE_SEQUENCE:
                for (i =0; i<len; i++)
                    bytes[i] =(byte) (i%256);
                break;
            case FileUtil.MODE_RANDOM:
                for (i =0; i<len; i++)
                    bytes[i] =(byte)( (Math.random()*10*256)%256);
                break;
            default:
                break;
        }
        return bytes;
    }


    public static boolean contentEquals(byte[] a,byte[] b){
        // Returns true only when both arrays have the same length and the same bytes in order; two
        // null arrays also count as equal.
        return Arrays.equals(a,b);
    }

    /**
     * With isNegation set, b is compared with the bitwise complement of a. For example, a = {0x0F}
     * gives {0xF0}, so b must be {0xF0}. Without it, a and b are compared directly, and the
     * complement computed above goes unused.
     */
    public static boolean compareBytes(byte[] a,byte[] b ,boolean isNegation ){
        int len =a.length;
        int i =0;
        byte[] negation =new byte[len];
        for (i =0;i<len; i++){
            negation[i] = (byte) ~a[i];
        }
        if(isNegation){
            return contentEquals(negation,b);
        }
        return contentEquals(a,b);
    }

    /**
     * A single read call fills data from offset 0. It can return fewer than len bytes, and it
     * returns -1 for an empty file when len is above 0. If the file cannot be opened, or data is
     * shorter than len, the exception is caught and the result stays 0. A failed close also forces
     * 0.
     */
    public int readFile(String fname,byte[] data,int len){
        int bytesRead=0;
        FileInputStream in =null;
        try{
            in = new FileInputStream(fname);
            bytesRead =in.read(data,0,len);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                bytesRead =0;
            }
        }
        return bytesRead;
    }


}
