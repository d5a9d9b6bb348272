/*
 * Turns an AdSlot's code id and ad count into a KsScene.
 */
package com.torvalia.ks.utils;

import com.kwad.sdk.api.KsScene;
import com.torvalia.adsdk.lib.model.AdSlot;

public class KsSlotBuilder {

    /**
     * The code id must parse as a decimal long; otherwise Long.parseLong throws
     * NumberFormatException to the caller.
     */
    public static KsScene build(AdSlot slot) {
        return new KsScene
                .Builder(Long.parseLong(slot.getCodeId()))
                .adNum(slot.getAdCount())
                .build();
    }

    public static KsScene buildExpressSlot(AdSlot slot) {
        return build(slot);
    }
}
