package com.talnerel.http.entity.login;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/operator/cancel: the SMS code that confirms the account's cancel.
 */
public class LogoutParam extends RequestParam {
}
