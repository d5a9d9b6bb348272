package com.talnerel.http.entity.login;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/login/doubleCheck: password and SMS code.
 */
public class DoubleCheckParam extends RequestParam {
}
