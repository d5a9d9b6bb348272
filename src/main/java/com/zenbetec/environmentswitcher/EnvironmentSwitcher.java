/*
 * Keeps, for a fixed set of modules, a list of selectable environments and the one each module
 * currently uses, and tells registered listeners when that choice changes. A static initializer
 * fills each module's environment list and the module list when the class loads, so every accessor
 * sees them filled. Each module has a getter that lazily restores its current environment from the
 * app's private preferences file and caches it in a static field. Each module also has a setter
 * that writes the choice back, swaps the cache and notifies listeners. A module's getter and
 * setter share the cache and the same three preference keys.
 */
package com.zenbetec.environmentswitcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenbetec.environmentswitcher.bean.EnvironmentBean;
import com.zenbetec.environmentswitcher.bean.ModuleBean;
import com.zenbetec.environmentswitcher.listener.OnEnvironmentChangeListener;

import java.util.ArrayList;

public final class EnvironmentSwitcher {
    /**
     * Listeners are kept in registration order in a plain list without duplicate checks, so one
     * added twice is notified twice and removing it drops only one entry.
     */
    private static final ArrayList<OnEnvironmentChangeListener> ON_ENVIRONMENT_CHANGE_LISTENERS = new ArrayList<>();

    public static void addOnEnvironmentChangeListener(OnEnvironmentChangeListener onEnvironmentChangeListener) {
        ON_ENVIRONMENT_CHANGE_LISTENERS.add(onEnvironmentChangeListener);
    }

    /**
     * Cache of the app module's current environment; null until the getter restores it or the
     * setter assigns it.
     */
    private static EnvironmentBean sCurrentAppEnvironmentEnvironment;

    /**
     * Returns just the url of the bean chosen by the method below, with the same isFromSP rule.
     */
    public static final String getAppEnvironmentEnvironment(Context context, boolean isFromSP) {
        return getAppEnvironmentEnvironmentBean(context, isFromSP).getUrl();
    }

    /**
     * With isFromSP false the default bean is returned without reading preferences or touching the
     * cache. Otherwise the first call reads url, name and alias from the preferences file named
     * after the package plus ".environmentswitcher", each falling back to the default bean's
     * value, and later calls return the cached bean. Example: with nothing saved, url falls back
     * to the produce url, which matches the first listed entry, so the produce constant itself is
     * cached.
     */
    public static final EnvironmentBean getAppEnvironmentEnvironmentBean(Context context, boolean isFromSP) {
        if (!isFromSP) {
            return DEFAULT_APPENVIRONMENT_ENVIRONMENT;
        }
        if (sCurrentAppEnvironmentEnvironment == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".environmentswitcher", Context.MODE_PRIVATE);
            String url = sharedPreferences.getString("appenvironmentEnvironmentUrl", DEFAULT_APPENVIRONMENT_ENVIRONMENT.getUrl());
            String name = sharedPreferences.getString("appenvironmentEnvironmentName", DEFAULT_APPENVIRONMENT_ENVIRONMENT.getName());
            String alias = sharedPreferences.getString("appenvironmentEnvironmentAlias", DEFAULT_APPENVIRONMENT_ENVIRONMENT.getAlias());
            // The saved environment is restored by matching its url; a url of no listed environment is
            // restored as saved.
            for (EnvironmentBean bean : MODULE_APPENVIRONMENT.getEnvironments()) {
                // TextUtils.equals treats two nulls as equal, and the first matching entry in list
                // order wins, so entries sharing a url restore as the earliest of them.
                if (TextUtils.equals(bean.getUrl(), url)) {
                    sCurrentAppEnvironmentEnvironment = bean;
                    break;
                }
            }
            if (sCurrentAppEnvironmentEnvironment == null) {
                // The new bean is built from all three saved values, so a saved name and alias
                // survive even when no listed url matches.
                sCurrentAppEnvironmentEnvironment = new EnvironmentBean(name, url, alias, MODULE_APPENVIRONMENT);
            }
        }
        return sCurrentAppEnvironmentEnvironment;
    }

    /**
     * Gives callers the shared list itself, holding the modules in the order the static block adds
     * them, app first.
     */
    public static ArrayList getModuleList() {
        return MODULE_LIST;
    }

    /**
     * Called by the setters only after a module's cache has changed. The loop walks the shared
     * list directly, so a listener must not add or remove listeners inside its callback, or
     * ArrayList iteration throws ConcurrentModificationException.
     */
    private static void onEnvironmentChange(ModuleBean moduleBean, EnvironmentBean oldEnvironmentBean, EnvironmentBean newEnvironmentBean) {
        for (OnEnvironmentChangeListener listener : ON_ENVIRONMENT_CHANGE_LISTENERS) {
            if (listener instanceof OnEnvironmentChangeListener) {
                listener.onEnvironmentChanged(moduleBean, oldEnvironmentBean, newEnvironmentBean);
            }
        }
    }

    public static void removeAllOnEnvironmentChangeListener() {
        ON_ENVIRONMENT_CHANGE_LISTENERS.clear();
    }

    public static void removeOnEnvironmentChangeListener(OnEnvironmentChangeListener onEnvironmentChangeListener) {
        ON_ENVIRONMENT_CHANGE_LISTENERS.remove(onEnvironmentChangeListener);
    }

    /**
     * The three values are written with apply(), which updates the in-memory preferences at once
     * and writes to disk in the background, so a later restore in the same process reads the new
     * values. The write happens even when the bean equals the cached one.
     */
    public static final void setAppEnvironmentEnvironment(Context context, EnvironmentBean environmentBean) {
        context.getSharedPreferences(context.getPackageName() + ".environmentswitcher", Context.MODE_PRIVATE)
                .edit()
                .putString("appenvironmentEnvironmentUrl", environmentBean.getUrl())
                .putString("appenvironmentEnvironmentName", environmentBean.getName())
                .putString("appenvironmentEnvironmentAlias", environmentBean.getAlias())
                .apply();

        // A null cache never equals a bean, so the first set before any get always notifies,
        // passing null as the old environment.
        if (!environmentBean.equals(sCurrentAppEnvironmentEnvironment)) {
            EnvironmentBean oldEnvironmentBean = sCurrentAppEnvironmentEnvironment;
            sCurrentAppEnvironmentEnvironment = environmentBean;
            onEnvironmentChange(MODULE_APPENVIRONMENT, oldEnvironmentBean, environmentBean);
        }
    }



    /**
     * Filled only by the static block; declared raw, so getModuleList hands out an untyped list.
     */
    private static final ArrayList MODULE_LIST = new ArrayList<ModuleBean>();

    public static final ModuleBean MODULE_APPENVIRONMENT = new ModuleBean("AppEnvironment", "app");
    public static final EnvironmentBean APPENVIRONMENT_PRODUCE_ENVIRONMENT = new EnvironmentBean("produce", "https://mpos.example/mobileserver/", "生产", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_SIT_ENVIRONMENT = new EnvironmentBean("sit", "", "SIT", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_VERIFICATION_ENVIRONMENT = new EnvironmentBean("verification", "", "验证", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_TANCHAO1_ENVIRONMENT = new EnvironmentBean("zhouming1", "", "周明本地测试", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_TANCHAO2_ENVIRONMENT = new EnvironmentBean("zhouming2", "", "周明本地调试", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_XIAOGUANG_ENVIRONMENT = new EnvironmentBean("lifang", "", "李芳本地", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_HANNING_ENVIRONMENT = new EnvironmentBean("zhaolei", "", "赵磊本地", MODULE_APPENVIRONMENT);
    public static final EnvironmentBean APPENVIRONMENT_WANGZIBO_ENVIRONMENT = new EnvironmentBean("chenjie", "", "陈杰本地", MODULE_APPENVIRONMENT);

    /**
     * Fallback for every missing preference value of the app module and the bean returned when
     * isFromSP is false.
     */
    private static final EnvironmentBean DEFAULT_APPENVIRONMENT_ENVIRONMENT = APPENVIRONMENT_PRODUCE_ENVIRONMENT;

    private static EnvironmentBean sCurrentAdEnvironmentEnvironment;

    public static final String getAdEnvironmentEnvironment(Context context, boolean isFromSP) {
        return getAdEnvironmentEnvironmentBean(context, isFromSP).getUrl();
    }

    /**
     * Same restore and caching steps as the app getter, but with the ad-prefixed keys, the ad
     * module's list and the ad default.
     */
    public static final EnvironmentBean getAdEnvironmentEnvironmentBean(Context context, boolean isFromSP) {
        if (!isFromSP) {
            return DEFAULT_ADENVIRONMENT_ENVIRONMENT;
        }
        if (sCurrentAdEnvironmentEnvironment == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".environmentswitcher", Context.MODE_PRIVATE);
            String url = sharedPreferences.getString("adenvironmentEnvironmentUrl", DEFAULT_ADENVIRONMENT_ENVIRONMENT.getUrl());
            String name = sharedPreferences.getString("adenvironmentEnvironmentName", DEFAULT_ADENVIRONMENT_ENVIRONMENT.getName());
            String alias = sharedPreferences.getString("adenvironmentEnvironmentAlias", DEFAULT_ADENVIRONMENT_ENVIRONMENT.getAlias());
            // The saved environment is restored by matching its url; a url of no listed environment is
            // restored as saved.
            for (EnvironmentBean bean : MODULE_ADENVIRONMENT.getEnvironments()) {
                if (TextUtils.equals(bean.getUrl(), url)) {
                    sCurrentAdEnvironmentEnvironment = bean;
                    break;
                }
            }
            if (sCurrentAdEnvironmentEnvironment == null) {
                sCurrentAdEnvironmentEnvironment = new EnvironmentBean(name, url, alias, MODULE_ADENVIRONMENT);
            }
        }
        return sCurrentAdEnvironmentEnvironment;
    }


    public static final ModuleBean MODULE_ADENVIRONMENT = new ModuleBean("AdEnvironment", "广告");
    public static final EnvironmentBean ADENVIRONMENT_PRODUCE_ENVIRONMENT = new EnvironmentBean("produce", "https://ad.example/ad-api/", "生产", MODULE_ADENVIRONMENT);
    public static final EnvironmentBean ADENVIRONMENT_SIT_ENVIRONMENT = new EnvironmentBean("sit", "", "SIT", MODULE_ADENVIRONMENT);


    private static final EnvironmentBean DEFAULT_ADENVIRONMENT_ENVIRONMENT = ADENVIRONMENT_PRODUCE_ENVIRONMENT;

    /**
     * Mirrors the app setter with the ad-prefixed keys; listeners receive the ad module, so they
     * can tell which module changed.
     */
    public static final void setAdEnvironmentEnvironment(Context context, EnvironmentBean environmentBean) {
        context.getSharedPreferences(context.getPackageName() + ".environmentswitcher", Context.MODE_PRIVATE)
                .edit()
                .putString("adenvironmentEnvironmentUrl", environmentBean.getUrl())
                .putString("adenvironmentEnvironmentName", environmentBean.getName())
                .putString("adenvironmentEnvironmentAlias", environmentBean.getAlias())
                .apply();

        if (!environmentBean.equals(sCurrentAdEnvironmentEnvironment)) {
            EnvironmentBean oldEnvironmentBean = sCurrentAdEnvironmentEnvironment;
            sCurrentAdEnvironmentEnvironment = environmentBean;
            onEnvironmentChange(MODULE_ADENVIRONMENT, oldEnvironmentBean, environmentBean);
        }
    }

    static {
        // Runs after every static field above is set, since Java initializes statics in textual
        // order and this block comes last. Each default is added first, so it heads its module's
        // list and is matched first when restoring.
        MODULE_LIST.add(MODULE_APPENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(DEFAULT_APPENVIRONMENT_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_SIT_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_VERIFICATION_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_TANCHAO1_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_TANCHAO2_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_XIAOGUANG_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_HANNING_ENVIRONMENT);
        MODULE_APPENVIRONMENT.getEnvironments().add(APPENVIRONMENT_WANGZIBO_ENVIRONMENT);
        MODULE_LIST.add(MODULE_ADENVIRONMENT);
        MODULE_ADENVIRONMENT.getEnvironments().add(DEFAULT_ADENVIRONMENT_ENVIRONMENT);
        MODULE_ADENVIRONMENT.getEnvironments().add(ADENVIRONMENT_SIT_ENVIRONMENT);
    }
}
