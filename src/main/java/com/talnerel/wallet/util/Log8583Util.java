/*
 * Writes an ISO 8583 message held in a UnionPayBean to the debug log, one labelled line per field,
 * between two banner lines carrying the title. The account number, expiry date, track 2 and IC
 * card data pass through mask first. Only the first six and last four digits of the account number
 * stay visible, and the other three fields are replaced by asterisks in full. A null bean logs
 * nothing.
 */
package com.talnerel.wallet.util;

import com.talnerel.base.core.iso8583.UnionPayBean;

/**
 * 8583报文日志打印帮助类
 */
public class Log8583Util {
    
    /**
     * Ready-made titles that can be passed as the title argument of Log8583.
     */
    public static final String TRADE_UPLOAD = "交易上传报文";
    public static final String TRADE_RESULT = "交易结果报文";
    public static final String ELECSIGN_UPLOAD = "签名上传报文";
    public static final String ELECSIGN_RESULT = "签名结果报文";
    
    public static void Log8583(UnionPayBean unionPayBean, String title) {
        if (unionPayBean != null) {
            Utils.isLogInfo(TAG,"                                                                                  ", false);
            Utils.isLogDebug(TAG,"*******************************" + title + "*****************************************", false);
            Utils.isLogDebug(TAG,"[F000    位图]                           " + unionPayBean.getMti(), false);
            Utils.isLogDebug(TAG,"[F002    主帐号]                         " + mask(unionPayBean.getPan(), 6, 4), false);
            Utils.isLogDebug(TAG,"[F003    交易处理码]                     " + unionPayBean.getProcessCode(), false);
            Utils.isLogDebug(TAG,"[F004    交易金额]                       " + unionPayBean.getAmount(), false);
            Utils.isLogDebug(TAG,"[F011    系统跟踪号]                     " + unionPayBean.getSystemsTraceAuditNumber(), false);
            Utils.isLogDebug(TAG,"[F014    卡有效期]                       " + mask(unionPayBean.getDateExpiration(), 0, 0), false);
            Utils.isLogDebug(TAG,"[F022    服务点输入方式码]                " + unionPayBean.getPosEntryModeCode(), false);
            Utils.isLogDebug(TAG,"[F023    卡序列号]                        " + unionPayBean.getCardSequenceNumber(), false);
            Utils.isLogDebug(TAG,"[F025    服务点条件码]                    " + unionPayBean.getPosConditionCode(), false);
            Utils.isLogDebug(TAG,"[F035    第二磁道数据]                    " + mask(unionPayBean.getTrack2(), 0, 0), false);
            Utils.isLogDebug(TAG,"[F039    应答码]                         " + unionPayBean.getResponseCode(), false);
            Utils.isLogDebug(TAG,"[F041    受卡机终端标识码]                " + unionPayBean.getCardAcceptorTerminalId(), false);
            Utils.isLogDebug(TAG,"[F042    受卡方标识码]                    " + unionPayBean.getCardAcceptorId(), false);
            Utils.isLogDebug(TAG,"[F049    交易货币代码]                    " + unionPayBean.getCurrencyCode(), false);
            Utils.isLogDebug(TAG,"[F051    持卡人账户货币代码]               " + unionPayBean.getCurrencyCodeCardholder(), false);
            Utils.isLogDebug(TAG,"[F055    基于PBOC借贷记标准的IC卡数据域]    " + mask(unionPayBean.getICSystemRelated(), 0, 0), false);
            Utils.isLogDebug(TAG,"[F060.1  签到：消息类型码]                 " + unionPayBean.getMsgTypeCode(), false);
            Utils.isLogDebug(TAG,"[F060.2  签到：批次号]                     " + unionPayBean.getBatchNo(), false);
            Utils.isLogDebug(TAG,"[F060.3  签到：网络管理信息码]              " + unionPayBean.getNetMngInfoCode(), false);
            Utils.isLogDebug(TAG,"[F060.4  终端读取能力]                      " + unionPayBean.getTerminalAbility(), false);
            Utils.isLogDebug(TAG,"[F063.1  签到：操作员]                      " + unionPayBean.getOperator(), false);
            Utils.isLogDebug(TAG,"[F063.2  自定义域]                          " + unionPayBean.getCustomField632(), false);
            Utils.isLogDebug(TAG,"[F064    MAC]                              " + unionPayBean.getMac(), false);
            Utils.isLogDebug(TAG,"", false);
            Utils.isLogDebug(TAG,"*******************************" + title + "*****************************************", false);
        }
    }
    
    private static final String TAG = "PosDevice." + "Log8583";

    /**
     * Replaces every character except the first keepHead and last keepTail with '*', keeping the
     * length; for example "1234567890123456" with 6 and 4 gives "123456******3456". A string no
     * longer than keepHead plus keepTail is masked in full, so "12345" with 6 and 4 gives "*****",
     * which also keeps both substring calls in range.
     */
    private static String mask(Object value, int keepHead, int keepTail) {
        // A null field returns null, which the caller's string concatenation prints as "null".
        if (value == null) {
            return null;
        }
        // Any object is masked through its string form, so numeric fields work the same as text.
        String s = String.valueOf(value);
        if (s.length() <= keepHead + keepTail) {
            keepHead = 0;
            keepTail = 0;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepHead));
        for (int i = keepHead; i < s.length() - keepTail; i++) {
            sb.append('*');
        }
        sb.append(s.substring(s.length() - keepTail));
        return sb.toString();
    }
}
