/*
 * Helpers the card scanners share for staging model assets, reading license text and counting days
 * to license dates. getFilePath picks a storage location and copyAssetToFile fills it once, so
 * native code can open models by file path. License text comes from a file or an asset through
 * readStream. The date helpers parse yyyyMMdd strings and count whole calendar days from today.
 */
package com.welvarex.ocr;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardFileUtils {

    /**
     * Both scanners' initEngine send this to the native engine through setConfig.
     */
    public static String sdkVersion = "5.5";
    /**
     * getDaysUntil parses with this pattern. The scanners cut exactly eight characters per license
     * date to match its length.
     */
    public static String dateFormatPattern = "yyyyMMdd";

    /**
     * Copies in 4096-byte chunks. An existing file is kept, so changed content needs a new name;
     * buildModelFileName puts the version in the name for that.
     */
    public static void copyAssetToFile(Context context, String modelFileName) {

        String storeFilePath = getFilePath(context, modelFileName);
        if (storeFilePath == null) {
            return;
        } else {
            File file = new File(storeFilePath);
            if (file.exists()) {
                return;
            }

            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                InputStream is = context.getApplicationContext().getAssets().open(modelFileName);
                OutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int byteCount;
                while ((byteCount = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteCount);
                }
                is.close();
                fos.close();

            } catch (IOException e) {
                // Removes a partial file, because otherwise the exists check above would skip it
                // on every later call.
                file.delete();
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public static String readAssetAsString(Context context, String licenseFileName) {
        try {
            InputStream inputStream = context.getResources().getAssets().open(licenseFileName);
            return readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断当前日期距离期限时间还有多少天
     *
     * @param responseLicenseTime yyyyMMdd 格式的日期
     * @return 相差的天数
     */
    public static int getDaysUntil(String responseLicenseTime) {
        int days;

        // The result is positive for a future day, 0 for today and negative once the day has
        // passed. If parsing fails, parseDate returns null and daysBetween then throws
        // NullPointerException.
        Calendar licenseEndTime = parseDate(responseLicenseTime, CardFileUtils.dateFormatPattern);
        Calendar currentTime = Calendar.getInstance();
        days = daysBetween(currentTime, licenseEndTime);
        return days;
    }

    /**
     * Only year, month and day are copied into cleared calendars, so time of day is dropped. For
     * example, 23:00 on one day to 01:00 two days later counts as 2, not 1. An earlier end gives a
     * negative count.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate) {

        Calendar date = Calendar.getInstance();
        Calendar date1 = Calendar.getInstance();

        date.clear();
        date1.clear();

        date.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DATE));
        date1.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DATE));

        long t = date.getTimeInMillis();
        long t1 = date1.getTimeInMillis();
        // A day is 86,400,000 ms, and integer division drops any remainder.
        int dayCount = (int) ((t1 - t) / (24 * 3600 * 1000));
        return dayCount;
    }

    /**
     * For example, ("bankcard", "2.6") gives "bankcard_2.6.model", used both as the asset name and
     * the on-disk name.
     */
    public static String buildModelFileName(String modelName, String modelVersion) {
        return modelName + "_" + modelVersion + ".model";
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the internal files
     * directory is used then. Neither branch checks that the file exists.
     */
    public static String getFilePath(Context context, String fileName) {
        File rootDir = context.getApplicationContext().getExternalFilesDir(null);
        if (null == rootDir) {
            return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + fileName;
        } else {
            return rootDir.getAbsolutePath() + File.separator + fileName;
        }
    }


    /**
     * A "\n" is appended after every line, so "\r\n" becomes "\n" and non-empty input ends with a
     * newline. An empty stream gives "". On a read error the text read so far is returned.
     */
    public static String readStream(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns null for a null or empty path and for a file that cannot be opened. The scanners'
     * default empty licensePath therefore always falls back to the asset.
     */
    public static String readFileAsString(String logPath) {
        if (TextUtils.isEmpty(logPath)) {
            return null;
        }
        String result = null;
        try {
            result = readStream(new FileInputStream(logPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将时间字符串转化为Calendar类型
     *
     * @param TimeStr   时间字符串
     * @param formatter 时间格式
     * @return Calendar
     */
    public static Calendar parseDate(String TimeStr, String formatter) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatter);

            Date tmpDate = sdf.parse(TimeStr);

            calendar.setTime(tmpDate);

            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            String error = "TimeStrToCalendar():" + e;

        }
        // Reached only after a ParseException.
        return null;
    }

}
