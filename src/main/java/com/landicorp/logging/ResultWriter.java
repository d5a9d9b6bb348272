/*
 * Writes per-case results as text lines into a file named after the case in the LogSettings log
 * directory. Each outer map entry becomes one line that lists its inner key:value pairs in
 * insertion order, joined by SEPARATOR.
 */
package com.landicorp.logging;

import com.landicorp.file.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * output result.txt ,write to file
 */
public class ResultWriter {
    public static final String SEPARATOR = " ^!^ ";
    private static final String TAG = "landi_tag_andcomlib_OutputRet";
    static FileUtil fileHelper = new FileUtil();

    /**
     * Example: caseName "read" gives getLogDir() + separator + "case_read_result_log.txt";
     * caseName is inserted as it is.
     */
    private static String buildResultFilePath(String caseName) {
        String filePath = (LogSettings.getLogDir() + File.separator + "case_" + caseName + "_result_log.txt");
        return filePath;
    }

    /**
     * Appends one line per outer entry and returns the result of the last write only; null results
     * give false, and so does an empty map, since nothing is written. Example: {"t1": {"a":"1",
     * "b":"2"}} yields "$t1$a:1 ^!^ b:2 ^!^ " followed by CRLF.
     */
    public static boolean writeResults(String caseName, LinkedHashMap<String, LinkedHashMap<String, String>> results, boolean delete_old) {

        if (results == null)
            return false;

        boolean writed = false;
        String resultFile;

        resultFile = ResultWriter.buildResultFilePath(caseName);
        // delete_old true deletes the existing file and false keeps it.
        ResultWriter.prepareResultFile(resultFile, delete_old);
        for (Map.Entry<String, LinkedHashMap<String, String>> etry : results.entrySet()) {
            String name = "" + etry.getKey();
            AppLogger.logVerbose(TAG,"name:"+name);
            String caseInfo = "$" + name + "$";
            for (Map.Entry<String, String> entry : etry.getValue().entrySet()) {
                caseInfo = caseInfo + entry.getKey();
                caseInfo = caseInfo + ":";
                caseInfo = caseInfo + entry.getValue();
                caseInfo = caseInfo + SEPARATOR;
                AppLogger.logVerbose(TAG, "key:"+entry.getKey()+";value:"+entry.getValue());
            }
            caseInfo = caseInfo + "\r\n";
            AppLogger.logVerbose(TAG,"caseInfo:"+caseInfo);

            writed = fileHelper.writeText(resultFile, caseInfo, true);
        }
        return writed;
    }

    /**
     * delete_old deletes only when the file exists; createFile runs in either case and its result
     * is returned.
     */
    private static boolean prepareResultFile(String fileName, boolean delete_old) {
        if (fileHelper.exists(fileName) && delete_old) {
            fileHelper.deleteFile(fileName);
        }
        return fileHelper.createFile(fileName);
    }
}
