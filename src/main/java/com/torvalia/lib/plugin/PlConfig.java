/*
 * A mutable plugin configuration whose setters each store one value and return this, so calls can
 * be chained.
 */
package com.torvalia.lib.plugin;

import com.torvalia.lib.pl.protocol.PluginConfig;

public class PlConfig implements PluginConfig {
    /**
     * Stays 0 until blockInstall is called; likewise version defaults to 0, strategyUrl to null
     * and debug to false.
     */
    public long blockTime;
    public boolean debug = false;
    public String strategyUrl;
    public int version;

    @Override
    public PluginConfig blockInstall(long blockTime) {
        this.blockTime = blockTime;
        return this;
    }

    @Override
    public PluginConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    @Override
    public PluginConfig setStrategyUrl(String strategyUrl) {
        this.strategyUrl = strategyUrl;
        return this;
    }

    @Override
    public PluginConfig setVersion(int version) {
        this.version = version;
        return this;
    }
}
