/*
 * Downloads a JSON config, then the file it points to, checks the file's MD5 and writes it over a
 * local file. checkUpdate records the target path and fetches the config. Its b field is the file
 * URL and a the expected digest, and fetchAndVerify compares the digests and calls replaceFile
 * only on a match. The singleton keeps filePath and config across calls, so a second checkUpdate
 * before the first finishes changes where the first one writes.
 */
package update.check;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.device.util.DebugLog;
import app.device.util.FileUtils;
import app.device.util.Md5Util;

import java.io.File;

public class UpdateManager {
    private static UpdateManager INSTANCE;
    private static String TAG = "b";

    private String filePath;
    private UpdateConfig config;

    private UpdateManager() {
    }

    /**
     * Creates the single instance on first use, checking again inside the class lock so concurrent
     * first calls construct only one.
     */
    public static UpdateManager getInstance() {

        if (null == INSTANCE) {
            synchronized (UpdateManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new UpdateManager();
                }
            }
        }

        return INSTANCE;
    }

    public void checkUpdate(String configUrl,String installFilePath) {
        filePath = installFilePath;
        UpdateHttpClient.fetch(configUrl, new UpdateCallback() {
            @Override
            public void onSuccess(String result) {
                DebugLog.logDebug(TAG + "response:" + result);

                // A null or empty config body skips parsing, and nothing further happens or is
                // reported.
                if(!TextUtils.isEmpty(result)){
                    config = JSON.parseObject(result, UpdateConfig.class);
                    if(config!=null){
                        // Passes the file URL and expected digest; a null URL reaches enqueueGet
                        // and is reported as the 404 invalid-URL failure.
                        fetchAndVerify(config.b, config.a);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                DebugLog.logDebug(TAG + "code:" + code + ";error:" + error);
            }
        });
    }


    private void fetchAndVerify(String path, final String md5) {
        UpdateHttpClient.fetch(path, new UpdateCallback() {
            @Override
            public void onSuccess(String result) {
                DebugLog.logDebug(TAG + "response:" + result);

                String md5Result = Md5Util.toMd5(result);
                // TextUtils.equals is case-sensitive and treats two nulls as equal, so the config
                // digest must match Md5Util's letter case.
                if (TextUtils.equals(md5, md5Result)) {
                    replaceFile(result);
                } else {
                    DebugLog.logDebug(TAG + "md5校验失败");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                // Download failures are logged with the same message as a digest mismatch.
                DebugLog.logDebug(TAG + "md5校验失败");
            }
        });
    }

    private void replaceFile(String fileContent) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Takes the last path segment as the file name, for example /data/app/cfg.json gives
        // cfg.json.
        String[] strings = filePath.split(File.separator);
        String fileName = strings[strings.length - 1];
        File file = new File(filePath);
        if (file.exists()) {
            // Backs up the existing file into a temp folder beside it, for example
            // /data/app/temp/cfg.json, before deleting and rewriting the original.
            String dirPath = file.getParent() + File.separator + "temp";
            String tempFilePath = dirPath + File.separator + fileName;
            boolean isSuccess = FileUtils.copyFile(filePath, tempFilePath);
            // If the backup copy or the delete fails, the original stays untouched and the
            // downloaded content is discarded.
            if (isSuccess) {
                if (file.delete()) {//删除源文件成功，进行覆盖写文件
                    File newFile = file;
                    boolean isReplaceSuccess = FileUtils.writeString(newFile, fileContent);
                    if (!isReplaceSuccess) {
                        FileUtils.copyFile(tempFilePath, filePath);//回滚旧版本文件
                    }
                    File tempDir = new File(dirPath);
                    FileUtils.deleteRecursively(tempDir);//删除temp目录及文件
                }
            }
        } else {//机器上原先并没有这个文件
            File newFile = file;
            // With no earlier file there is no backup to restore, and a failed write goes
            // unreported.
            FileUtils.writeString(newFile, fileContent);
        }
    }
}
