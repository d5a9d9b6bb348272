package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.content.Context;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Application context, test flag, last codes and chunk size are static, so every instance shares
 * them.
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

    private static Context appContext = null;

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_GENERIC = -3;
    public static final int STATE_CONNECTED = 2;
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    
    private static boolean testMode = false;
    private static short defaultParamFirst = -1;
    private static short defaultParamSecond = -1;
    private static short defaultParamThird = -1;

    private int bufferIndex;
    
    private boolean resetFlag = false;
    
    private int downloadMode;

    private DownloadCallback downloadCallback = null;
    private DownloadCallback pendingCallback = null;

    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    private enum DownloadEvent {
        DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
    }

    private enum FrameField {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }

    private static int maxChunkSize = 0;
    
    public static final int CODE_TWO = 2;
    public static final int CODE_SEVEN = 7;

    private static BluetoothCommManager instance;
    
    private static String  version = "1.5.22.0902";
    
    /**
     * Writes the parameters to btCommParam/btCommParams.xml under the app files directory. Returns
     * false only if creating the file fails or the store's save fails.
     */
    private boolean saveCommParam(final Context context,
            BluetoothCommParam comParam) {
        final CommParamStore btComParams = new CommParamStore(comParam);

        CommLog.d("BluetoothCommManager",
                "save par to filesystem,BluetoothCommParam.rfCommMethod="
                        + (int) comParam.XCP_getRfCommMethod()
                        + ",BluetoothCommParam.sleepTime="
                        + (int) comParam.XCP_getSleepTime()
                        + ",BluetoothCommParam.needPair="
                        + (int) comParam.XCP_getNeedPair());
        File filesDir = context.getFilesDir();
        File btComParDir = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File btComParFile = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");
        // The file is created only when the directory is missing. If the directory exists without
        // the file, creating it is left to the store's save.
        if (!btComParDir.exists()) {
            btComParDir.mkdirs();
            try {
                btComParFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                CommLog.d("BluetoothCommManager",
                        "save--btComParFile.createNewFile() failure!---IOException");
                return false;
            }
        }
        CommLog.d("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
        if (btComParams.save(btComParFile.getAbsolutePath())) {
            CommLog.d("BluetoothCommManager", "save path success!");
            return true;
        } else {
            CommLog.d("BluetoothCommManager", "save path failure!");
            return false;
        }
    }
    
    /**
     * Builds an image holding only the sub files whose embedded name matches config. On any
     * rejection it returns the one-byte array {1}, which callers take as an error marker rather
     * than image data.
     */
    private byte[] buildFirmwareImage(byte[] fileData, String config) {
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"config=" + config);
        final int READLEN = 128;
        int FileNum = 0;
        int readLen = fileData.length;

        // Sub file count, little-endian at bytes 18-19.
        FileNum = (int) ((((int) fileData[18] & 0x00ff) & 0x00ff) + ((((int) fileData[19] & 0x00ff) & 0x00ff) << 8));

        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+ "readLen=" + readLen + ",fileNum2="
                + FileNum);

        // The output can never grow past the input, because it keeps the input header plus a
        // subset of the input's sub file headers and data.
        byte[] newFileData = new byte[readLen];
        // Collects the data of matching sub files back to back, in input order.
        byte[] lastByte = new byte[readLen];
        int addr = 0;
        int singleFileLen = 0;
        int lastFileLen = 0;
        int subFileNum = 0;
        int j = 0;
        String strcfg = "H1S1";
        int a = 0;
        // Copies the 128-byte file head unchanged, so the input must be at least 128 bytes long.
        for (int i1 = 0; i1 < READLEN; i1++) {
            newFileData[i1] = fileData[i1];
        }
        // The first matching tag wins, so a config containing both "H1S1" and "H2S2" selects H1S1.
        if (config.contains("H1S1")) {
            strcfg = "H1S1";
            a = 4;
        } else if (config.contains("H2S2")) {
            strcfg = "H2S2";
            a = 4;
        } else if (config.contains("H3S3")) {
            if (config.length() < 7) {
                CommLog.info("BluetoothCommManager",
                        CommVersionInfo.getLogPrefix() + "the parameter config is illegal--config.length()<7");
                return new byte[] { 1 };
            }
            // For H3S3 the wanted name is everything from character 5 on. A two-character name is
            // padded with a space to match the 3 bytes read from the image.
            strcfg = config.substring(5);
            if (strcfg.length() < 3) {
                strcfg += " ";
            }
            a = 3;
        } else {
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "the parameter config is illegal");
            return new byte[] { 1 };
        }
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "strcfg=" + strcfg);
        byte[] btName = new byte[a];
        for (int i = 0; i < FileNum; i++) {
            // offset of this sub file's 32-byte header
            int subFileHead = i * 32 + 128;

            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFileHead=" + subFileHead);
            // Address (bytes 0-3) and length (bytes 4-7) are little-endian fields of the 32-byte
            // sub file header.
            addr = ((fileData[i * 32 + 128 + 3] & 0x00ff & 0x00ff) << 24)
                    + ((fileData[i * 32 + 128 + 2] & 0x00ff & 0x00ff) << 16)
                    + ((fileData[i * 32 + 128 + 1] & 0x00ff & 0x00ff) << 8)
                    + (fileData[i * 32 + 128] & 0x00ff);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"addr=" + addr);
            singleFileLen = ((fileData[i * 32 + 128 + 7] & 0x00ff & 0x00ff) << 24)
                    + ((fileData[i * 32 + 128 + 6] & 0x00ff & 0x00ff) << 16)
                    + ((fileData[i * 32 + 128 + 5] & 0x00ff & 0x00ff) << 8)
                    + (fileData[i * 32 + 128 + 4] & 0x00ff);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"singleFileLen=" + singleFileLen);

            int nameAddr;
            // This is an exact match on the whole config, unlike the contains() checks above. Any
            // longer config uses the name at offset 48.
            if (config.compareTo("H1S1") == 0 || config.compareTo("H2S2") == 0) {
                nameAddr = addr + 5;
            } else {
                nameAddr = addr + 48;
            }

            for (int bi = 0; bi < a; bi++) {
                btName[bi] = fileData[nameAddr + bi];
            }
            try {
                String strFileName = new String(btName, new String("UTF-8"));

                CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"strFileName=" + strFileName + ".");

                // The name matches only if all a bytes, decoded as UTF-8, equal strcfg exactly.
                if (strFileName.compareTo(strcfg) == 0) {
                    for (int j3 = 0; j3 < 32; j3++) {
                        newFileData[READLEN + j + j3] = fileData[i * 32 + 128 + j3];
                    }
                    // the header's address field becomes the offset within the sub file data
                    for (int j2 = 0; j2 < 4; j2++) {
                        newFileData[READLEN + j] = (byte) ((lastFileLen >> j2 * 8) & 0xff);
                        j++;
                    }
                    // Skips the other 28 header bytes, so j advances by exactly 32 for each kept
                    // header.
                    for (int j4 = 0; j4 < 28; j4++) {
                        j++;
                    }
                    for (int j0 = 0; j0 < singleFileLen; j0++) {
                        lastByte[lastFileLen + j0] = fileData[addr + j0];
                    }
                    lastFileLen += singleFileLen;
                    subFileNum++;
                }
            } catch (UnsupportedEncodingException e) {
                CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"get hardconfig UnsupportedEncodingException");
                e.printStackTrace();
            }
        }
        // No sub file matched, so there is nothing to download.
        if (subFileNum < 1) {
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"not find bin files");
            return new byte[] { 1 };
        }

        // The count now reflects only the kept sub files.
        newFileData[18] = (byte) (subFileNum & 0xff);
        newFileData[19] = (byte) ((subFileNum >> 8) & 0xff);
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFileNum=" + subFileNum + ",newFileData[18]="
                + newFileData[18] + ",newFileData[19]=" + newFileData[19]);
        // The data starts right after the last kept header, at 128 + 32 * subFileNum.
        for (int i = 0; i < lastFileLen; i++) {
            newFileData[(READLEN + j) + i] = lastByte[i];
        }
        // Total size is head plus kept headers plus data. For example, two kept sub files of 100
        // and 50 bytes give 128 + 64 + 150 = 342.
        int ifileLen = j + lastFileLen + READLEN;
        j = 0;
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFilesLen=" + lastFileLen);
        // Turns each relative address into an absolute one. In the example above, offsets 0 and
        // 100 become 192 and 292.
        for (int i = 0; i < subFileNum; i++) {
            addr = ((newFileData[(READLEN + j) + 3] & 0x00ff & 0x00ff) << 24)
                    + ((newFileData[(READLEN + j) + 2] & 0x00ff & 0x00ff) << 16)
                    + ((newFileData[(READLEN + j) + 1] & 0x00ff & 0x00ff) << 8)
                    + (newFileData[READLEN + j] & 0x00ff);
            singleFileLen = ((newFileData[(READLEN + j) + 7] & 0x00ff & 0x00ff) << 24)
                    + ((newFileData[(READLEN + j) + 6] & 0x00ff & 0x00ff) << 16)
                    + ((newFileData[(READLEN + j) + 5] & 0x00ff & 0x00ff) << 8)
                    + (newFileData[(READLEN + j) + 4] & 0x00ff);

            // make the address absolute: skip the file head and all sub file headers
            addr += (subFileNum * 32 + READLEN);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"addr=" + addr + ",subfileLen="
                    + singleFileLen);
            newFileData[(READLEN + j) + 3] = (byte) ((addr >> 24) & 0xff);
            newFileData[(READLEN + j) + 2] = (byte) ((addr >> 16) & 0xff);
            newFileData[(READLEN + j) + 1] = (byte) ((addr >> 8) & 0xff);
            newFileData[READLEN + j] = (byte) (addr & 0xff);
            j += 32;
        }

        // The checksum covers bytes 18 to the end and is stored little-endian at 16-17. It must
        // run after the count and addresses are rewritten, since both lie inside that range.
        ChecksumCalculator calculator = new ChecksumCalculator();
        byte[] caclData = new byte[ifileLen - 18];
        System.arraycopy(newFileData, 18, caclData, 0, ifileLen - 18);
        short sumShort = calculator.calculate(caclData);
        newFileData[16] = (byte) (sumShort & 0xff);
        newFileData[17] = (byte) ((sumShort >> 8) & 0xff);

        byte[] resultBytes = new byte[ifileLen];

        System.arraycopy(newFileData, 0, resultBytes, 0, ifileLen);
        return resultBytes;

    }
    
    
    /**
     * Never creates an instance. It returns null until instance has been assigned.
     */
    public static BluetoothCommManager getInstance2(){
        CommLog.d("BluetoothCommManager", "getInstance() begin!");
        String  s="BluetoothManager version="+version;
                
        if (instance == null) {
            return null;
        }

        return instance;
        
    }
    
    private void setContext(Context context){
            
                // The context is stored statically, so it replaces the one seen by every instance.
                this.appContext =context; 
        
    }
    
    
    /**
     * Errors are reported on a new thread, so the caller receives them asynchronously. Each thread
     * reads downloadCallback when it runs, not when it is started.
     */
    private void downloadFile2(String path, DownloadCallback callback){
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "filePath=" + path);

        // Reset on every call, and set to 1 only for paths ending in "NLP" or "nlp".
        downloadMode = 0;
        this.pendingCallback = callback;
        this.downloadCallback = this.pendingCallback;
        if (path.endsWith("NLP") || path.endsWith("nlp")) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "newLand download--0");
            downloadMode = 1;
        }

        byte[] fileData = readFile(path);
        int lastCfg = fileData.length;

        // A one-byte result is read as readFile's error marker. 1 (file not found) maps to -4 and
        // 2 (read failure) maps to -5. Any other value returns without a callback.
        if (lastCfg == 1) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException");
            switch (fileData[0]) {
            case 1:
                new Thread() {
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadError(-4);
                        }
                    }
                }.start();
                break;
            case 2:
                new Thread() {
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadError(-5);
                        }
                    }
                }.start();
                break;
            }
            
            return;
        }

        // Files shorter than 16 bytes are rejected with -1 before downloading starts.
        if (lastCfg < 16) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileLen<16, no surport this file");

            new Thread() {
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-1);
                    }
                }
            }.start();

            return;
        }
        this.startDownload(fileData, callback);
    
        
    }
    
    
    
    /**
     * Returns the file contents, {1} if the file cannot be opened, or {2} on any size, read or
     * close failure. The size comes from available() and must equal the byte count of a single
     * read().
     */
    private byte[] readFile(String filePath) {
        CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "filePath=" + filePath);
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException--1");
            return new byte[] { 1 };
        }
        int size = 0;

        try {
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad IOException--1");
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };

        }

        byte[] fileData = new byte[size];
        int readLen = 0;

        try {
            readLen = is.read(fileData);
        } catch (IOException e2) {
            e2.printStackTrace();
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "is.read failed--IOException--");
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };

        }

        if (readLen != size) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file size!=readLen,size=" + size + ",readLen="
                    + readLen);
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "is.close() failed--IOException--");
            return new byte[] { 2 };

        }
        return fileData;
    }
    
    /**
     * Returns null when the parameter file is missing or cannot be loaded, so callers must handle
     * null.
     */
    private BluetoothCommParam loadCommParam(final Context context) {
        CommParamStore btComPar = new CommParamStore();
        final CommParamStore btComPars = btComPar;
        File filesDir = context.getFilesDir();
        File btComParDir = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File btComParFile = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");
        if (!btComParFile.exists()) {
            CommLog.d("BluetoothCommManager", "load-- " + btComParFile.toString() + ",not exist ");
            return null;
        }
        CommLog.d("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
        if (btComPars.load(btComParFile.getAbsolutePath())) {
            CommLog.d("BluetoothCommManager", "load path success!");
        } else {
            CommLog.d("BluetoothCommManager", "load--load path failure!");
            return null;
        }
        CommLog.d("BluetoothCommManager", "load--commparams = " + btComPars.getParam().toString());
        return btComPars.getParam();
    }

    
    

    /**
     * These getters return the static fields, which stay at -1 unless assigned elsewhere.
     */
    public static short getLastErrorCode() {
            return defaultParamFirst;
        }
    private void setCurrentState(final int state) {
        // The state value is kept in bufferIndex.
        this.bufferIndex = state;
    }
    
public static short getLastStatusCode() {
        
                return defaultParamSecond;
        }
    public static short getLastFrameCode() {
            
                    return defaultParamThird;
            }
    public static int getMaxChunkSize() {
        
                        return maxChunkSize;
        }
    
    public static boolean isEnabled(){
            
                        // Returns testMode, which is false by default.
                        return testMode;
                
    }
private Context getContext(){
        
    return appContext;
    }
    
}
