/*
 * Static helpers for the audio code: init must run first to capture the application context and
 * the files directory path, which getFilePath returns and getSDPath falls back on. memcpy clamps
 * copies to both arrays' bounds and underlies getByteArray, which in turn feeds BytesToStr and
 * BytesToStrByJni. Other helpers load and save raw wave bytes, write a 44-byte WAV header, format
 * bytes as hex, and sleep.
 */
package com.mf.mpos.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MfAudioMisc
{

    private static Context appctx;
    private static String m_app_data_path;

    /**
     * Until this runs, m_app_data_path is null and getFilePath returns null.
     */
    public static void init(Context context)
    {
        appctx = context.getApplicationContext();
        m_app_data_path = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static String getFilePath()
    {
        return m_app_data_path;
    }

    /**
     * java.sql.Date extends java.util.Date, so SimpleDateFormat formats it with the current time;
     * for example "yyyyMMdd" yields eight digits.
     */
    public static String get_date_time(String date_format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(date_format);
        Calendar cal = Calendar.getInstance();
        Date d = new java.sql.Date(cal.getTimeInMillis());
        return sdf.format(d);
    }

    /**
     * Uses the external storage root when mounted, otherwise the app files directory; a non-empty
     * data adds one folder, so data "wav" and fname "a.pcm" give root/wav/a.pcm. mkdir creates
     * only that last level.
     */
    public static String getSDPath(String data, String fname)
    {
        String path;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = Environment.getExternalStorageDirectory().toString();
        else
            path = m_app_data_path;

        if (data.length() > 0) // Add folder one level
            path += File.separator + data;

        // check folder; a failed mkdir is ignored
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdir())
        {
        }

        return path + File.separator + fname;
    }

    /**
     * Returns true if the folder exists or mkdir creates it (one level, no parents), false if
     * creation fails.
     */
    public static boolean isFolderExists(String strFolder)
    {
        File file = new File(strFolder);

        if (!file.exists())
            if (file.mkdir())
                return true;
            else
                return false;
        return true;
    }


    /**
     * Clamps nlen to the room left in both arrays and returns the count copied: dst length 10,
     * dst_stpos 8, nlen 5 copies 2. A negative nlen copies nothing and is returned as is.
     */
    public static int memcpy(byte[] dst, int dst_stpos, byte[] src, int src_stpos, int nlen)
    {
        int i;
        try
        {
            if (nlen > dst.length - dst_stpos)
                nlen = dst.length - dst_stpos;
            if (nlen > src.length - src_stpos)
                nlen = src.length - src_stpos;

            for (i = 0; i < nlen; i++)
                dst[i + dst_stpos] = src[i + src_stpos];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nlen;
    }

    public static int memcpy(byte[] dst, byte[] src, int nlen)
    {
        return memcpy(dst, 0, src, 0, nlen);
    }

    

    public static byte[] loadWaveFile(String filename)
    {
        byte[] bFile = null;
        try
        {
            FileInputStream fin = new FileInputStream(filename);

            // available() is taken as the file size for a single read; if the file can't be
            // opened, null is returned.
            bFile = new byte[fin.available()];

            fin.read(bFile);

            fin.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bFile;
    }

    /**
     * Writes the whole wave array to path plus ".xnv", replacing any existing file; an empty array
     * writes nothing.
     */
    public static void saveWaveFile(String path, byte[] wave, int len)
    {
        if (wave.length == 0)
            return;

        String strFile = path + ".xnv";
        try
        {
            FileOutputStream fos = new FileOutputStream(strFile, false);

            fos.write(wave);
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

 

    /**
     * ***************************** 公用函数
     */

    public static String byte2asc(byte b)
    {
        // Masking with 0xFF makes negative bytes positive: -1 becomes "FF", and 10 becomes "A",
        // padded to "0A".
        String temp = Integer.toHexString(b & 0xFF).toUpperCase();
        if (temp.length() == 1)
        {
            temp = "0" + temp;
        }
        return temp;
    }

    /**
     * All multi-byte fields are little-endian, so a sample rate of 44100 (0xAC44) is written as
     * 0x44, 0xAC, 0, 0; values above 32 bits are truncated. Block align and bits per sample are
     * fixed at 4 and 16 whatever mChannels is. The caller writes the PCM data after these 44
     * bytes.
     */
    public static void WriteWaveFileHeader(FileOutputStream fos, long mDataSize_A, long mFileSize_R, long mSampleRate, int mChannels,
            long mByteRate)
    {
        byte[] header = { 'R', 'I', 'F', 'F', (byte) (mFileSize_R & 0xFF), (byte) ((mFileSize_R >> 8) & 0xFF),
                (byte) ((mFileSize_R >> 16) & 0xFF), (byte) ((mFileSize_R >> 24) & 0xFF), 'W', 'A', 'V', 'E', 'f', 'm',
                't', ' ', // fmt
                // chunk
                16, 0, 0, 0, // Length of format data as listed above
                1, 0, // 格式标记
                (byte) mChannels, 0, // Channels
                (byte) (mSampleRate & 0xFF), (byte) ((mSampleRate >> 8) & 0xFF), (byte) ((mSampleRate >> 16) & 0xFF),
                (byte) ((mSampleRate >> 24) & 0xFF), // Sample rate
                (byte) (mByteRate & 0xFF), (byte) ((mByteRate >> 8) & 0xFF), (byte) ((mByteRate >> 16) & 0xFF),
                (byte) ((mByteRate >> 24) & 0xFF), // Byte rate
                (byte) (2 * 16 / 8), 0, // Block align
                (byte) 16, 0, // Bits per sample
                'd', 'a', 't', 'a', (byte) (mDataSize_A & 0xFF), (byte) ((mDataSize_A >> 8) & 0xFF),
                (byte) ((mDataSize_A >> 16) & 0xFF), (byte) ((mDataSize_A >> 24) & 0xFF) };
        // 写头，不写data
        try
        {
            fos.write(header, 0, 44);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public static byte[] getByteArray(byte[] array, int startIndex)
    {
        // Takes everything from startIndex to the end of the array.
        return getByteArray(array, startIndex, array.length - startIndex);
    }

    public static byte[] getByteArray(byte[] array, int startIndex, int length)
    {
        // The result always has the requested length; a shorter source leaves the tail zero, so
        // array length 4, startIndex 2, length 5 copies 2 bytes and leaves 3 zeros.
        byte[] newArray = new byte[length];

        memcpy(newArray, 0, array, startIndex, length);
        return newArray;
    }

    public static String BytesToStr(byte[] params, int offset, int length, String charsetName)
    {

        String result = "";
        // A non-positive length returns "" without touching params; an unsupported charset also
        // yields "".
        if (length <= 0)
        {
            return "";
        }

        byte[] subByte = getByteArray(params, offset, length);
        try
        {
            result = new String(subByte, charsetName);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Treats the array as zero-terminated, so {0x41, 0x42, 0, 0x43} gives "AB"; with no zero byte
     * the whole array is decoded.
     */
    public static String BytesToStrByJni(byte[] results)
    {
        int i=0;
        // length up to the first zero byte
        for (i = 0; i < results.length && results[i]!=0; i ++)
            ;
        if (i >= results.length) i = results.length;
        return BytesToStr(results,0,i,"UTF8");
    }

    public static void traceHex(String TAG, String desc, byte[] arr, int len)
    {
        String s = "";
        for (int i = 0; i < len; i++)
        {
            // Adding 256 maps negative bytes to 128..255, so -1 becomes FF; each value is padded
            // to two uppercase digits and the text restarts after every 16 bytes.
            int tmpval = (int) (arr[i]);
            if (tmpval < 0)
                tmpval += 256;
            String s1 = Integer.toHexString(tmpval);
            s1 = s1.toUpperCase();
            if (tmpval < 16)
                s1 = "0" + s1;

            s += s1 + " ";
            if (i % 16 == 0xf)
            {
                s = "";
            }
        }
    }

    public static void traceHex(String TAG, String desc, short[] arr, int len)
    {
        byte[] buff = new byte[len];
        for (int i = 0; i < len; i++)
        {
            // The cast keeps only the low 8 bits of each short, so 0x1234 is shown as 34.
            buff[i] = (byte) arr[i];
        }
        traceHex(TAG, desc, buff, len);
    }

    public static void Sleep(long ms)
    {
        try
        {
            // InterruptedException is caught, so the call can return early and the thread's
            // interrupt status stays cleared.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}
