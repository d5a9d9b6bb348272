package com.talnerel.http.entity.login;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/sms/sendSms.
 */
public class SendSmsParam extends RequestParam {
}
