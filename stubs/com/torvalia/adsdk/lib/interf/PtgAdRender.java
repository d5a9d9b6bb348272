// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): the listener of a render
// request.
package com.torvalia.adsdk.lib.interf;

public interface PtgAdRender {
    interface RenderInteractiveAdListener extends Error {
    }
}
