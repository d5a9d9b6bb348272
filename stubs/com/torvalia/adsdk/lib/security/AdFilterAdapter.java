// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): what the SDK's ad filter
// reads from an ad. The stand-in filters nothing.
package com.torvalia.adsdk.lib.security;

public interface AdFilterAdapter {
}
