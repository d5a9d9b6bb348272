// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.external.me11.ME11SwipResult (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResultType;

public class ME11SwipResult {
    private final SwipResultType rsltType;
    private final ModuleType[] readModels;

    public ME11SwipResult(SwipResultType rsltType, ModuleType[] readModels) {
        this.rsltType = rsltType;
        this.readModels = readModels;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public ModuleType[] getReadModels() {
        return readModels;
    }
}
