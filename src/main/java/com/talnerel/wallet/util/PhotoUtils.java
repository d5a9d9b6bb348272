package com.talnerel.wallet.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class PhotoUtils {
    /**
     * Match this in onActivityResult to recognise the camera result.
     */
    public static final int CAMERA_REQUEST_CODE = 102;
    /**
     * 拍照并返回uri
     * @param context:比如Activity.this
     * @param currentTimeFileName:文件名
     * @param file:保存目录
     */
    public static Uri takePhone(Context context, String currentTimeFileName,File file){

        Uri protraitUri = null;
        int currentapiVersion= Build.VERSION.SDK_INT;
        //启动拍照,并保存到临时文件
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file1 = new File(file,currentTimeFileName);
            // Removes an earlier file with the same name so the camera writes a fresh one.
            if(file1.exists()){
                file1.delete();
            }
            try{
                file.mkdirs();
            }catch (Exception e){
                Utils.showToast(context,"创建路径异常");
                Utils.isLogError("FilePath","创建路径异常："+Log.getStackTraceString(e),false);
            }
            // In this branch file1 is not used; the photo goes to the MediaStore entry, not into
            // the given directory.
            if(currentapiVersion < 24){
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.TITLE, currentTimeFileName);
                protraitUri = context.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues);
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, protraitUri);
            }else{
                // 重置VmPolicy，使file:// uri可以传给相机应用
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                protraitUri = Uri.fromFile(file1);
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, protraitUri);
            }

            ((Activity)context).startActivityForResult(mIntent, CAMERA_REQUEST_CODE);
        }else{
            Utils.showToast(context,"SD卡未挂载");
        }
        // Null when storage is not mounted, and then no camera is started.
        return protraitUri;
    }
}
