package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A settlement record list as the older record screens make it before parsing the answer; the
 * rows themselves are RemitRecorderBean.
 */
public class SettleRecordBean implements Serializable {
}
