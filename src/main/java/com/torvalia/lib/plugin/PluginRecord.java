/*
 * Records one installed plugin: where its file came from and where it now lives, its version and
 * the source's modification time. It converts to and from a JSONObject for saving.
 */
package com.torvalia.lib.plugin;

import org.json.JSONObject;

public class PluginRecord {
    // 来源，如 "network"
    public String source;
    // 插件名
    public String name;
    // 插件version
    public long version;
    // 安装路径
    public String installPath;
    // 安装来源路径
    public String sourcePath;
    // 最后修改时间 主要用于 判断安装来源文件是否更新了，安装的是否需要更新
    public long lastModifyTime = 0;

    public PluginRecord(String source, String name, long version, String installPath, String sourcePath, long lastModifyTime){
        this.source = source;
        this.name = name;
        this.version = version;
        this.installPath = installPath;
        this.sourcePath = sourcePath;
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Missing keys give empty strings for text fields and 0 for numbers. An exception leaves the
     * fields read so far and is printed only when PlImp.DEBUG is set.
     */
    public PluginRecord(JSONObject object){
        try{
            name = object.optString("name");
            version = object.optLong("version");
            installPath = object.optString("installPath");
            sourcePath = object.optString("sourcePath");
            lastModifyTime = object.optLong("lastModifyTime");
            source = object.optString("source");
        }catch(Throwable r){
            if (PlImp.DEBUG){
                r.printStackTrace();
            }
        }
    }

    /**
     * Writes every field under the same keys the JSONObject constructor reads, so a record
     * survives a save and reload unchanged.
     */
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try{
            object.put("name", name);
            object.put("version", version);
            object.put("installPath", installPath);
            object.put("sourcePath", sourcePath);
            object.put("lastModifyTime", lastModifyTime);
            object.put("source", source);
        }catch(Throwable r){
            if (PlImp.DEBUG){
                r.printStackTrace();
            }
        }
        return object;
    }
}
