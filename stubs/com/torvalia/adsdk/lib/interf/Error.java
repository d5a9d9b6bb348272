// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): the error half of every
// ad listener.
package com.torvalia.adsdk.lib.interf;

import com.torvalia.adsdk.lib.model.AdError;

public interface Error {
    void onError(AdError adError);
}
