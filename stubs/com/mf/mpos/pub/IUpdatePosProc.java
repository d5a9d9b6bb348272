// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.IUpdatePosProc: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

import java.io.IOException;

/** Supplies a firmware image to Controler.UpdatePos and hears its progress. */
public interface IUpdatePosProc {
    int totalsize() throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;

    void UpdateProcess(int pos, int total);
}
