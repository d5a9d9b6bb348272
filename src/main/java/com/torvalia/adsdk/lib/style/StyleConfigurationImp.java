/*
 * Keeps one style per attribute in a map and returns a style's value found either by attribute
 * name or by the style's exact runtime class. Writers lock the map for each put, while readers
 * lock it only long enough to copy the keys or values and then search that copy. A lookup that
 * finds no match, or whose getValue throws, returns null.
 */
package com.torvalia.adsdk.lib.style;

import com.torvalia.adsdk.lib.interf.PtgAttribute;
import com.torvalia.adsdk.lib.interf.PtgStyle;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StyleConfigurationImp implements StyleConfiguration {

    private final Map<PtgAttribute, PtgStyle<?>> configs;

    public StyleConfigurationImp() {
        this.configs = new HashMap<>();
    }

    @Override
    public <T> T getAttribute(PtgAttribute name) {
        // Both overloads share the name-based search, so an attribute is matched by its name
        // string rather than by identity.
        return getAttribute(name.name());
    }

    @Override
    public <T> T getAttribute(String name) {
        Set<PtgAttribute> attributes;
        synchronized (configs) {
            attributes = new HashSet<>(configs.keySet());
        }
        PtgStyle ptgStyle = null;
        // Linear scan of the copied keys where the first name match wins; HashSet order is
        // unspecified, so if two keys shared a name the one chosen would not be fixed.
        for (PtgAttribute att : attributes) {
            if (att.name().equals(name)) {
                ptgStyle = configs.get(att);
                break;
            }
        }
        T t = null;
        if (ptgStyle != null) {
            try {
                // The cast is unchecked, so T is whatever the caller infers and a type mismatch
                // surfaces at the caller, not in this catch.
                t = (T) ptgStyle.getValue();
            } catch (Exception e) {
                // Default return null
            }
        }
        return t;
    }

    @Override
    public <T> T getAttributeByClass(Class<?> clazz) {
        Set<PtgStyle<?>> ptgStylers;
        synchronized (configs) {
            ptgStylers = new HashSet<>(configs.values());
        }
        PtgStyle ptgStyle = null;
        for (PtgStyle style : ptgStylers) {
            // Exact class comparison, so a subclass of clazz does not match.
            if (style.getClass() == clazz) {
                ptgStyle = style;
                break;
            }
        }
        T t = null;
        if (ptgStyle != null) {
            try {
                t = (T) ptgStyle.getValue();
            } catch (Exception e) {
                // Default return null
            }
        }
        return t;
    }

    @Override
    public void setAttribute(PtgStyle<?> style) {
        // A style with no attribute is dropped silently, and a style for an existing attribute
        // replaces the previous one.
        if (style.getAttribute() != null) {
            synchronized (configs) {
                configs.put(style.getAttribute(), style);
            }
        }
    }
}
