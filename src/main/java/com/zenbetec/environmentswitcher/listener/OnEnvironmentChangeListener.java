package com.zenbetec.environmentswitcher.listener;

import com.zenbetec.environmentswitcher.bean.EnvironmentBean;
import com.zenbetec.environmentswitcher.bean.ModuleBean;

/**
 * Told when a module's environment changes; oldEnvironment is null the first time.
 */
public interface OnEnvironmentChangeListener {
    void onEnvironmentChanged(ModuleBean module, EnvironmentBean oldEnvironment, EnvironmentBean newEnvironment);
}
