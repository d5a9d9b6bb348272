/*
 * Serializable group of EnvironmentBean entries under a name and an alias. The list is held by
 * reference: the three-argument constructor and setEnvironments store the caller's list, and
 * getEnvironments returns that same list. Changes made through that list therefore change this
 * module's equality and hash.
 */
package com.zenbetec.environmentswitcher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModuleBean implements Serializable {
    private String name;
    private String alias;

    private List<EnvironmentBean> environments;

    public ModuleBean() {
        // Empty name and alias with a fresh ArrayList, so a default module has an empty,
        // modifiable list instead of null.
        this("", "");
    }

    public ModuleBean(String name, String alias) {
        this(name, alias, new ArrayList<EnvironmentBean>());
    }

    public ModuleBean(String name, String alias, List<EnvironmentBean> environments) {
        this.name = name;
        this.alias = alias;
        // A null list is accepted; equals and hashCode handle it as a distinct value, and
        // getEnvironments then returns null.
        this.environments = environments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModuleBean that = (ModuleBean) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        // List equality depends on order and compares each EnvironmentBean, including its checked
        // flag and its module.
        return environments != null ? environments.equals(that.environments) : that.environments == null;

    }

    public String getAlias() {
        return null == alias ? "" : alias;
    }

    public List<EnvironmentBean> getEnvironments() {
        return environments;
    }

    public String getName() {
        return null == name ? "" : name;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (environments != null ? environments.hashCode() : 0);
        return result;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setEnvironments(List<EnvironmentBean> environments) {
        this.environments = environments;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ModuleBean{" +
                "name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", environments=" + environments +
                '}';
    }
}
