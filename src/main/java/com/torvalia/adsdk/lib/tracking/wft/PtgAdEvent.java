/*
 * Builds a who-event that starts with code 102 and, for each recognised source string, replaces it
 * with that source's code; any other string keeps 102.
 */
package com.torvalia.adsdk.lib.tracking.wft;

public class PtgAdEvent extends WhoEvent {
    public PtgAdEvent(String who) {
        super(102);
        // A switch on a null String throws NullPointerException.
        switch (who) {
            case "gdt":
                this.who = 104;
                break;
            case "tt":
                this.who = 103;
                break;
            case "ks":
                this.who = 107;
                break;
            case "ptgapi":
                this.who = 105;
                break;
            case "ifly":
            case "op":
                this.who = 106;
                break;
        }
    }
}
