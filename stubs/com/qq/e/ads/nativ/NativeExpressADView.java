// Stand-in for the GDT (Tencent ad network) SDK native express ad view (com.qq.e.ads.nativ.NativeExpressADView):
// an empty slot.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }
}
