// Stand-in for the Newland mPOS SDK class com.newland.mtype.UpdateAppListener (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

public interface UpdateAppListener {
    void onDownloadStart(long length);

    void onUpdateProgress(long current, long total);

    void onDownloadComplete();

    void onDownloadError(String message, Throwable e);
}
