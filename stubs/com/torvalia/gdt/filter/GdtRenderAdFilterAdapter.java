// Stand-in for the PTG ad core's GDT filter adapter (com.torvalia.gdt.filter, not in the tree): ties
// a GDT native ad to its request for the SDK's ad filter, which the stand-in does not run.
package com.torvalia.gdt.filter;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

public class GdtRenderAdFilterAdapter implements AdFilterAdapter {
    private final AdSlot adSlot;
    private final NativeUnifiedADData adData;

    public GdtRenderAdFilterAdapter(AdSlot adSlot, NativeUnifiedADData adData) {
        this.adSlot = adSlot;
        this.adData = adData;
    }
}
