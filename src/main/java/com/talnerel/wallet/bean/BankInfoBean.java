package com.talnerel.wallet.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

/**
 * A bank, branch, province or city: its code and name.
 */
public class BankInfoBean implements Serializable, IPickerViewData {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text a picker wheel shows for this place. */
    @Override
    public String getPickerViewText() {
        return getName();
    }
}
