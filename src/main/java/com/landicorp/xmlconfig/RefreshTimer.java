package com.landicorp.xmlconfig;

import java.io.Serializable;

/**
 * A named entry passed between test screens in an Intent extra ("Object").
 */
public class RefreshTimer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int age;

    public RefreshTimer(String name, int age) {
        this.name = name;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }
}
