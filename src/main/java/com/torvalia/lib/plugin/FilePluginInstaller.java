/*
 * Keeps a directory of installed plugin files in step with a list of PluginRecord entries, which
 * are saved as a JSON array in SharedPreferences. The constructor indexes the configured
 * PluginInfo entries by name and then prunes the directory. When pluginDir is an existing
 * directory, that pruning also fills the in-memory records. needsInstall decides from the
 * configured version, any existing record, and the master and SDK versions whether a plugin should
 * be installed. install, replace and uninstall run on a 10-thread pool under a per-name lock. Each
 * install or replace copies the source to a temp file, deletes the old file, renames the temp into
 * place and then saves the records.
 */
package com.torvalia.lib.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvalia.lib.pl.protocol.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilePluginInstaller implements PluginInstaller{

    /**
     * Private preferences file; only the "pl_plugin_records" key is read and written, holding the
     * serialized records.
     */
    private final SharedPreferences prefs;

    private static final int BUFFER_SIZE = 1024;

    private final Context context;
    // SDK VERSION
    private final long sdkVersion;
    private final PluginConfig2 pluginConfig;
    private final File pluginDir;
    private static final String TEMP_SUFFIX = ".temp";
    private PluginManager pluginManager;

    /**
     * Configured plugins keyed by name, filled once in the constructor and only read afterwards; a
     * plugin missing here is never installed or replaced.
     */
    private final Map<String, PluginInfo> pluginInfos = new HashMap<>();
    /**
     * One lock object per plugin name, created on first use and never removed, so file work for
     * one plugin is serialized while other plugins proceed.
     */
    private final Map<String, Object> locks = new HashMap<>();
    /**
     * In-memory copy of the saved records keyed by plugin name; every access synchronizes on this
     * map.
     */
    private final Map<String, PluginRecord> records = new HashMap<>();
    /**
     * Up to 10 install, replace or uninstall tasks run at once; the per-name locks order tasks for
     * the same plugin.
     */
    private final Executor executor = Executors.newFixedThreadPool(10);
    // 正在执行的插件操作
    private final AtomicInteger pendingOps = new AtomicInteger();

    public FilePluginInstaller(PluginManager pluginManager, Context context, long sdkVersion, PluginConfig2 pluginConfig, File pluginDir) {
        this.pluginManager = pluginManager;
        this.context = context;
        this.sdkVersion = sdkVersion;
        this.pluginConfig = pluginConfig;
        this.pluginDir = pluginDir;
        this.prefs = context.getSharedPreferences("pl_plugin_config", Context.MODE_PRIVATE);

        if (pluginConfig != null && pluginConfig.plugins != null){
            // 配置的插件
            List<PluginInfo> infos = pluginConfig.plugins;
            // If two configured entries share a name, the later one replaces the earlier.
            for (PluginInfo i : infos){
                pluginInfos.put(i.name, i);
            }
        }

        // Must run after prefs is assigned, because pruning reads the saved records from it.
        pruneFiles();
    }

    /**
     * Streams the source into the destination in bufSize chunks, creating or truncating the
     * destination. Returns the destination File on success and null on any error; both streams are
     * closed in either case.
     */
    private File copyFile(String from, String to, int bufSize) {
        InputStream is = null;
        OutputStream os = null;
        File destFile = null;
        try {
            destFile = new File(to);
            is = new FileInputStream(from);
            os = new FileOutputStream(destFile);
            byte[] buffer = new byte[bufSize];
            int size;
            while ((size = is.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable e) {
            }
        }
        return destFile;
    }

    /**
     * Saves a snapshot of r and then makes it the in-memory records. commit() writes
     * synchronously, so the records are stored before this returns.
     */
    private void saveRecords(Map<String, PluginRecord> r){
        synchronized (records){
            try{
                // Callers often pass records itself, so the copy must be taken before
                // records.clear() below, or clearing would empty the data being saved.
                final Map<String, PluginRecord> saveRecord = new HashMap<>(r);
                Collection<PluginRecord> values = saveRecord.values();
                JSONArray array = new JSONArray();
                for(PluginRecord i : values){
                    array.put(i.toJson());
                }
                // If anything throws before clear(), the in-memory map is left as it was.
                prefs.edit().putString("pl_plugin_records", array.toString()).commit();
                records.clear();
                records.putAll(saveRecord);
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns the same lock object for every call with the same info.name; creating it inside
     * synchronized (locks) stops two threads from making different locks for one name.
     */
    private Object getLock(PluginInfo info){
        synchronized (locks){
            Object lock = locks.get(info.name);
            if (lock == null){
                lock = new Object();
                locks.put(info.name, lock);
            }
            return lock;
        }
    }

    /**
     * 删除不需要的文件
     */
    private void pruneFiles() {
        // A directory entry is kept only when some record's installPath ends in the same file
        // name. Leftover .temp copies and unknown files are therefore deleted. Records whose file
        // is gone are dropped, and the surviving set is saved.
        Map<String, PluginRecord> rds = loadRecords();
        if (pluginDir != null && pluginDir.isDirectory() && pluginDir.exists()) {
            File[] fs = pluginDir.listFiles();
            List<PluginRecord> pf = new ArrayList<>();
            for (File f : fs) {
                boolean delete = true;
                if (f.isFile()) {
                    String name = f.getName();
                    PluginRecord match = null;
                    for (PluginRecord r : rds.values()) {
                        if (!TextUtils.isEmpty(r.installPath) && new File(r.installPath).getName().equals(name)) {
                            match = r;
                            break;
                        }
                    }
                    boolean hasRecord = !TextUtils.isEmpty(name) && (match != null);
                    if (hasRecord) {
                        delete = false;
                        pf.add(match);
                    }
                }
                if (delete){
                    // Entries that are not plain files always reach this delete call.
                    f.delete();
                }
            }
            Map<String, PluginRecord> saveRecord = new HashMap<>();
            for (PluginRecord i : pf){
                saveRecord.put(i.name, rds.get(i.name));
            }
            saveRecords(saveRecord);
        }
    }

    // 加载插件列表
    private Map<String, PluginRecord> loadRecords(){
        // Returns an empty map when nothing is saved. Entries with an empty name are skipped, and
        // a later entry with the same name replaces an earlier one. A parse error stops reading
        // and returns whatever was read up to that point.
        Map<String, PluginRecord> rds = new HashMap<>();
        try{
            JSONArray array;
            String recordString = prefs.getString("pl_plugin_records", "");
            if (!TextUtils.isEmpty(recordString)){
                array = new JSONArray(recordString);
                for(int i = 0; i < array.length(); i ++){
                    JSONObject object = array.getJSONObject(i);
                    PluginRecord rd = new PluginRecord(object);
                    if (!TextUtils.isEmpty(rd.name)){
                        rds.put(rd.name, new PluginRecord(object));
                    }
                }
            }
        }catch (Throwable r){
        }
        return rds;
    }

    @Override
    public Map<PluginRecord, File> getInstalledPlugins() {
        // Copies the records under the lock so the loop below cannot race with tasks that change
        // the map.
        Map<String, PluginRecord> r = new HashMap<>();
        synchronized (records){
            r.putAll(records);
        }
        Collection<PluginRecord> rs = r.values();
        Map<PluginRecord, File> fs = new HashMap<>();
        for (PluginRecord rd : rs){
            // Records without an installPath are left out of the result.
            if (!TextUtils.isEmpty(rd.installPath)){
                fs.put(rd, new File(rd.installPath));
            }
        }
        return fs;
    }

    @Override
    public void uninstall(final PluginInfo info, File file) {
        if (info == null || file == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingOps.incrementAndGet();
                try{
                    boolean uninstall = false;
                    PluginRecord rd;
                    // The record is removed under the records lock first; the file is deleted
                    // afterwards under the plugin's own lock.
                    synchronized (records){
                        rd = records.remove(info.name);
                    }
                    Object lock = getLock(info);
                    synchronized (lock){
                        if (rd != null){
                            if (!TextUtils.isEmpty(rd.installPath)){
                                // 删除
                                File installedFile = new File(rd.installPath);
                                if (installedFile.exists()){
                                    installedFile.delete();
                                    uninstall = true;
                                }
                            }
                        }else{
                            if (PlImp.DEBUG){
                                String log = "[Action] uninstall skip (" + info.name + ")";
                            }
                        }
                    }
                    saveRecords(records);
                    // uninstall is set only when a recorded file actually existed and delete was
                    // called on it.
                    if (uninstall){
                        synchronized (records){
                            records.remove(rd.name);
                        }
                        saveRecords(records);
                        if (PlImp.DEBUG){
                            String log = "[Action] uninstall success (" + info.name + ")";
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }finally {
                    pendingOps.decrementAndGet();
                }
            }
        });
    }

    @Override
    public void replace(final PluginInfo info, final File file, final String source) {
        if (info == null || file == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingOps.incrementAndGet();
                try{
                    if (PlImp.DEBUG){
                        String log = "[Action] replace start (" + info.name + ")";
                    }
                    boolean replace = false;
                    PluginRecord rd;
                    synchronized (records){
                        rd = records.get(info.name);
                    }
                    Object lock = getLock(info);
                    synchronized (lock){
                        // 插件在配置中才需要替换
                        boolean needReplace = pluginInfos.containsKey(info.name);
                        if (!needReplace){
                            if (PlImp.DEBUG){
                                String log = "[Action] replace skip (" + info.name + "), because no required";
                            }
                        }
                        if (needReplace){
                            // Skips the copy when the source is unchanged. For example, a record
                            // time of 1700 and a file time of 1700 skip it. A record time of 0
                            // never matches, because it must be greater than 0.
                            if (rd != null && rd.lastModifyTime > 0 && rd.lastModifyTime == file.lastModified()){
                                needReplace = false;
                                if (PlImp.DEBUG){
                                    String log = "[Action] replace skip (" + info.name + "), because modify time";
                                }
                            }
                        }
                        if (needReplace){
                            {
                                String log = "[Action] replace info (" + info.name + "), record time(" + (rd == null ? "null" : rd.lastModifyTime) + ") target time(" + file.lastModified() + ")";
                            }
                            // 需要替换
                            File installedFile = null;
                            // 删除现有的
                            if (rd != null && !TextUtils.isEmpty(rd.installPath)){
                                installedFile = new File(rd.installPath);
                            }
                            // For a source file "a.jar", this copies to pluginDir/a.jar.temp and
                            // renames to pluginDir/a.jar.
                            String tempPath = new File(pluginDir, file.getName() + TEMP_SUFFIX).getAbsolutePath();
                            // 1 复制 to temp
                            File tempFile = copyFile(file.getAbsolutePath(), tempPath, 1024);
                            if (tempFile.exists()){
                                // 2 删除现有
                                if (installedFile != null){
                                    installedFile.delete();
                                }
                                // 3 重命名 temp to install
                                File completeFile = new File(pluginDir, file.getName());
                                tempFile.renameTo(completeFile);
                                // 4 保存 record
                                rd = new PluginRecord(source, info.name, Long.MAX_VALUE, completeFile.getAbsolutePath(), file.getAbsolutePath(), file.lastModified());
                                replace = true;
                            }else{
                                throw new RuntimeException("copy file fail");
                            }
                        }
                    }
                    // The record is updated after the plugin lock is released, under the records
                    // lock.
                    if (replace){
                        synchronized (records){
                            records.put(rd.name, rd);
                        }
                        saveRecords(records);
                        if (PlImp.DEBUG){
                            String log = "[Action] replace success (" + info.name + ")";
                        }
                    }
                }catch(Throwable e){
                    // Errors end the task without rethrowing; the stack trace is printed only when
                    // PlImp.DEBUG is set.
                    if (PlImp.DEBUG){
                        e.printStackTrace();
                        String log = "[Action] replace error (" + info.name + "), because " + e.getMessage();
                    }
                }finally {
                    pendingOps.decrementAndGet();
                    if (PlImp.DEBUG){
                        String log = "[Action] replace end (" + info.name + ")";
                    }
                }
            }
        });
    }

    @Override
    public boolean needsInstall(PluginInfo info) {
        // A null info or null name always yields false.
        if (info != null && info.name != null){
            // 是否在配置中
            if (!pluginInfos.containsKey(info.name)){
                return false;
            }
            boolean install = true;
            // 插件配置的
            PluginInfo pluginInfo = pluginInfos.get(info.name);
            // A configured version above 0 sets a minimum: with configured version 4, an incoming
            // version 3 is rejected and version 4 or higher passes.
            if (pluginInfo != null && pluginInfo.version > 0){
                if (info.version < pluginInfo.version){
                    install = false;
                }
            }
            if (install){
                // 检查是否已经安装
                PluginRecord rd;
                synchronized (records){
                    rd = records.get(info.name);
                }
                // Already installed: a record at the same or a newer version whose file is still
                // present makes install unnecessary.
                if (rd != null && rd.version >= info.version){
                    File file = new File(rd.installPath);
                    if (file.isFile() && file.exists()){
                        install = false;
                    }
                }
            }
            if (install){
                // 当前master 版本
                long masterVersion = pluginManager.getVersion();
                // 当前sdk 版本
                long sdkVersion = this.sdkVersion;

                // 1 匹配 master 版本
                if (info.targetMasterVersions != null && !info.targetMasterVersions.isEmpty() && info.targetMasterVersions.contains(masterVersion)){
                    install = true;
                }else{
                    // 2 匹配 sdk 版本
                    if (info.targetSdkVersions != null && !info.targetSdkVersions.isEmpty() && info.targetSdkVersions.contains(sdkVersion)){
                        install = true;
                    }else{
                        // 3 匹配 master version
                        if (info.targetSdkMaxVersion > 0 || info.targetSdkMinVersion > 0){
                            install = false;
                            long max = info.targetSdkMaxVersion > 0 ? info.targetSdkMaxVersion : Long.MAX_VALUE;
                            long min = info.targetSdkMinVersion > 0 ? info.targetSdkMinVersion : 0;
                            if (masterVersion >= min && masterVersion <= max){
                                install = true;
                            }
                        }
                        // 4 匹配 sdk
                        if (install){
                            // Runs only if the master range passed, and applies the same rule to
                            // this.sdkVersion using sdkMin/sdkMaxVersion.
                            if (info.sdkMaxVersion > 0 || info.sdkMinVersion > 0){
                                install = false;
                                long max = info.sdkMaxVersion > 0 ? info.sdkMaxVersion : Long.MAX_VALUE;
                                long min = info.sdkMinVersion > 0 ? info.sdkMinVersion : 0;
                                if (sdkVersion >= min && sdkVersion <= max){
                                    install = true;
                                }
                            }
                        }
                    }
                }
            }
            return install;
        }
        return false;
    }

    @Override
    public void install(final PluginInfo info, final File file, final String source) {
        if (info == null || file == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingOps.incrementAndGet();
                if (PlImp.DEBUG){
                    String log = "[Action] install start (" + info.name + ")";
                }
                try{
                    boolean install = false;
                    PluginRecord rd;
                    synchronized (records){
                        rd = records.get(info.name);
                    }
                    Object lock = getLock(info);
                    synchronized (lock){
                        // The decision is checked again here because records may have changed
                        // since the caller last checked.
                        if (needsInstall(info)){
                            // 需要安装
                            File installedFile = null;
                            // 删除现有的
                            if (rd != null && !TextUtils.isEmpty(rd.installPath)){
                                installedFile = new File(rd.installPath);
                            }
                            String tempPath = new File(pluginDir, file.getName() + TEMP_SUFFIX).getAbsolutePath();
                            // 1 复制 to temp
                            File tempFile = copyFile(file.getAbsolutePath(), tempPath, BUFFER_SIZE);
                            if (tempFile.exists()){
                                // 2 删除现有
                                if (installedFile != null){
                                    installedFile.delete();
                                }
                                // 3 重命名 temp to install
                                File completeFile = new File(pluginDir, file.getName());
                                tempFile.renameTo(completeFile);
                                // 4 保存 record
                                rd = new PluginRecord(source, info.name, info.version, completeFile.getAbsolutePath(), file.getAbsolutePath(), file.lastModified());
                                install = true;
                            }else{
                                throw new RuntimeException("copy file fail");
                            }
                        }else{
                            if (PlImp.DEBUG){
                                String log = "[Action] install skip (" + info.name + ")";
                            }
                        }
                    }
                    if (install){
                        synchronized (records){
                            records.put(rd.name, rd);
                        }
                        saveRecords(records);
                        if (PlImp.DEBUG){
                            String log = "[Action] install success (" + info.name + ")";
                        }
                    }
                }catch(Throwable e){
                    if (PlImp.DEBUG){
                        e.printStackTrace();
                        String log = "[Action] install error (" + info.name + "), because " + e.getMessage();
                    }
                }finally {
                    pendingOps.decrementAndGet();
                    if (PlImp.DEBUG){
                        String log = "[Action] install end (" + info.name + ")";
                    }
                }
            }
        });
    }
}
