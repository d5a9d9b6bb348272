package com.talnerel.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of the old user check: the merchants of the user.
 */
public class ValidateUserBean implements Serializable {

    private List<Customer> customerList;

    public List<Customer> getCustomerList() {
        return customerList;
    }
}
