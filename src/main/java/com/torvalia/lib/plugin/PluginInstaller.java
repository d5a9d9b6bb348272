/*
 * Operations a plugin store provides: deciding whether a plugin needs installing, installing,
 * replacing, uninstalling and listing installed files.
 */
package com.torvalia.lib.plugin;

import java.io.File;
import java.util.Map;

public interface PluginInstaller {
    boolean needsInstall(PluginInfo info);

    void install(PluginInfo info, File from, String source);

    void replace(PluginInfo info, File from, String source);

    void uninstall(PluginInfo info, File file);

    Map<PluginRecord, File> getInstalledPlugins();
}
