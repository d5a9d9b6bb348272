/*
 * Holds one plugin's description: name, version, download URL and the master and SDK versions it
 * targets. It is built either from a JSON object or from a name alone.
 */
package com.torvalia.lib.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginInfo {

    // 插件名
    public String name;

    /**
     * 插件版本号，目前更新规则是如果版本号大于本地的则更新
     */
    public long version;

    /**
     * Set to true only when a constructor reaches its end; an exception while parsing JSON leaves
     * it false.
     */
    boolean parsed = false;

    /**
     * master 版本下限（min<=master<=max），不大于 0 时按 0 计
     */
    public long targetSdkMinVersion = 0;

    /**
     * master 版本上限，不大于 0 时不设上限
     */
    public long targetSdkMaxVersion = 0;

    /**
     * 命中其一即使用该插件的 master 版本
     */
    public List<Long> targetMasterVersions = Collections.emptyList();

    public long sdkMinVersion = 0;

    public long sdkMaxVersion = 0;

    /**
     * 期望匹配的sdk 版本
     */
    public List<Long> targetSdkVersions = Collections.emptyList();

    /**
     * 下载地址
     */
    public String resourceUrl;

    /**
     * Creates an entry with only a name, version Long.MAX_VALUE, the widest target range and an
     * empty URL.
     */
    PluginInfo(String name){
        this.name = name;
        parsed = true;
        version = Long.MAX_VALUE;
        targetSdkMinVersion = Long.MIN_VALUE;
        targetSdkMaxVersion = Long.MAX_VALUE;
        resourceUrl = "";
    }

    public PluginInfo(JSONObject object){
        if (object != null){
            try{
                this.name = object.optString("name");
                // 版本号
                version = object.optLong("version");
                // master min
                targetSdkMinVersion = object.optLong("targetSdkMinVersion", Long.MIN_VALUE);
                // master max
                targetSdkMaxVersion = object.optLong("targetSdkMaxVersion", Long.MAX_VALUE);
                targetMasterVersions = new ArrayList<>();
                JSONArray af = object.optJSONArray("targetMasterVersions");
                if (af != null){
                    for (int i = 0; i < af.length(); i ++){
                        // Negative or non-numeric entries are dropped: [3, "x", -2] becomes [3].
                        long t = af.optLong(i, -1L);
                        if (t >= 0){
                            targetMasterVersions.add(t);
                        }
                    }
                }
                // sdk min
                sdkMinVersion = object.optLong("sdkMinVersion", Long.MIN_VALUE);
                // sdk max
                sdkMaxVersion = object.optLong("sdkMaxVersion", Long.MAX_VALUE);
                targetSdkVersions = new ArrayList<>();
                af = object.optJSONArray("targetSdkVersions");
                if (af != null){
                    for (int i = 0; i < af.length(); i ++){
                        long t = af.optLong(i, -1L);
                        if (t >= 0){
                            targetSdkVersions.add(t);
                        }
                    }
                }
                // 下载地址
                resourceUrl = object.optString("resourceUrl");
                parsed = true;
            }catch(Throwable throwable){
            }
        }
    }
}
