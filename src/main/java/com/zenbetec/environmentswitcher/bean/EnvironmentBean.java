/*
 * Serializable value object for one selectable environment: a name, an alias, a URL, the module it
 * belongs to, and whether it is checked. The getters turn a null string into an empty one, but
 * equals, hashCode and toString read the raw fields, so null and "" count as different values.
 */
package com.zenbetec.environmentswitcher.bean;

import java.io.Serializable;

public class EnvironmentBean implements Serializable {
    private String name;
    private String alias;
    private String url;
    private ModuleBean module;

    private boolean checked;

    public EnvironmentBean() {
    }

    public EnvironmentBean(String name, String url, String alias, ModuleBean module) {
        // New beans built this way start unchecked.
        this(name, url, alias, module, false);
    }

    public EnvironmentBean(String name, String url, String alias, ModuleBean module, boolean checked) {
        this.name = name;
        this.url = url;
        this.alias = alias;
        this.module = module;
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnvironmentBean that = (EnvironmentBean) o;

        // checked is part of equality and of the hash, so toggling it makes two otherwise
        // identical beans unequal. It also changes the hash of a bean already stored in a
        // hash-based collection.
        if (checked != that.checked) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        // Module equality compares the module's name and alias and its whole environment list,
        // which in turn compares each listed bean's fields.
        return module != null ? module.equals(that.module) : that.module == null;
    }

    public String getAlias() {
        return null == alias ? "" : alias;
    }

    /**
     * Returns the module reference itself, which may be null; unlike the string getters, it has no
     * fallback.
     */
    public ModuleBean getModule() {
        return module;
    }

    public String getName() {
        return null == name ? "" : name;
    }

    public String getUrl() {
        return null == url ? "" : url;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (module != null ? module.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        return result;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setModule(ModuleBean module) {
        this.module = module;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "EnvironmentBean{" +
                "name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", url='" + url + '\'' +
                ", module=" + module +
                ", checked=" + checked +
                '}';
    }
}
