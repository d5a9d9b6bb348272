/*
 * A serializable bean of three string fields, each with a plain getter and setter. Nothing is
 * validated or trimmed, so each getter returns exactly what was last set, null included.
 */
package com.talnerel.base.entity;

import java.io.Serializable;

/**
 * The merchant's person in the login answer: phone, name and identity number.
 */
public class PersonalDataBean implements Serializable {

    private String phoneNo;
    private String personalName;
    private String identityNo;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }
}
