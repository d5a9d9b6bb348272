/*
 * Builds a plain list screen from EnvironmentSwitcher's modules. Each environment becomes one text
 * row with the module alias, the environment alias and the URL, and the module's current
 * environment gets a check mark. A tap saves that environment through its module's setter, tells
 * the static listener and closes the screen. Because the listener is held in a static field, it
 * stays set across launches until it is replaced.
 */
package com.talnerel.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbetec.environmentswitcher.EnvironmentSwitcher;
import com.zenbetec.environmentswitcher.bean.EnvironmentBean;
import com.zenbetec.environmentswitcher.bean.ModuleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen: lists every module's server environments, marks the current ones and saves
 * the one tapped; the listener set by the caller is then told, and the screen closes.
 */
public class SwitchEnvironmentActivity extends BaseActivity {

    public interface OnEnvironmentSwitchedListener {
        void onSwitched(EnvironmentBean environment);
    }

    /**
     * Static, so it outlives each screen instance and must be set before the tap; while it is
     * null, no one is told.
     */
    private static OnEnvironmentSwitchedListener switchedListener;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SwitchEnvironmentActivity.class);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setOnEnvironmentSwitchedListener(OnEnvironmentSwitchedListener listener) {
        switchedListener = listener;
    }

    public static void setOnEnvironmentSelected(OnEnvironmentSwitchedListener listener) {
        setOnEnvironmentSwitchedListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("切换环境");
        List<EnvironmentBean> environments = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // environments and rows grow together, one entry per row, so a list position indexes both.
        // Each module-list item is cast to ModuleBean.
        for (Object item : EnvironmentSwitcher.getModuleList()) {
            ModuleBean module = (ModuleBean) item;
            EnvironmentBean current = currentOf(module);
            for (EnvironmentBean environment : module.getEnvironments()) {
                environments.add(environment);
                // Compared with equals against the module's current environment; if none matches,
                // that module has no checked row.
                boolean checked = environment.equals(current);
                rows.add((checked ? "✔ " : "   ") + module.getAlias() + " · " + environment.getAlias()
                        + "\n" + environment.getUrl());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> select(environments.get(position)));
        setContentView(list);
    }

    private EnvironmentBean currentOf(ModuleBean module) {
        // Only the ad module reads the ad environment, and every other module is treated as the
        // app module; select makes the same split by environment.getModule().
        if (EnvironmentSwitcher.MODULE_ADENVIRONMENT.equals(module)) {
            return EnvironmentSwitcher.getAdEnvironmentEnvironmentBean(this, true);
        }
        return EnvironmentSwitcher.getAppEnvironmentEnvironmentBean(this, true);
    }

    private void select(EnvironmentBean environment) {
        if (EnvironmentSwitcher.MODULE_ADENVIRONMENT.equals(environment.getModule())) {
            EnvironmentSwitcher.setAdEnvironmentEnvironment(this, environment);
        } else {
            EnvironmentSwitcher.setAppEnvironmentEnvironment(this, environment);
        }
        // Called after the choice is saved and before the screen closes.
        if (switchedListener != null) {
            switchedListener.onSwitched(environment);
        }
        finish();
    }
}
