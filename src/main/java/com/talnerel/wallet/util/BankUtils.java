/*
 * Maps short bank code strings to a display name, a color resource and a small icon resource. Each
 * method compares the code exactly, case included, and returns a catch-all value for codes it does
 * not know. The three methods cover different sets of codes, so adding a bank means editing each
 * method that should know it.
 */
package com.talnerel.wallet.util;

import com.talnerel.wallet.R;

public class BankUtils {

    /**
     * Uses a string switch, so bankCode must not be null; switching on a null String throws
     * NullPointerException.
     */
    public static String getBankName(String bankCode){
        String bankName;
        switch (bankCode) {
            case "ICBC":
                bankName = "工商银行";
                break;
            case "ABC":
                bankName = "农业银行";
                break;
            // Several pairs of codes share one name: BC and BOC, EBBC and CEB, CITIC and CTIB, and
            // PAB and SZPAB.
            case "BC":
            case "BOC":
                bankName = "中国银行";
                break;
            case "CCB":
                bankName = "建设银行";
                break;
            case "CBHB":
                bankName = "渤海银行";
                break;
            case "HXB":
                bankName = "华夏银行";
                break;
            case "PSBC":
                bankName = "中国邮政";
                break;
            case "EBBC":
            case "CEB":
                bankName = "光大银行";
                break;
            case "CIB":
                bankName = "兴业银行";
                break;
            case "CITIC":
            case "CTIB":
                bankName = "中信银行";
                break;
            case "BCM":
                bankName = "交通银行";
                break;
            case "CMBC":
                bankName = "民生银行";
                break;
            case "CMB":
                bankName = "招商银行";
                break;
            case "PAB":
            case "SZPAB":
                bankName = "平安银行";
                break;
            case "BSB":
                bankName = "包商银行";
                break;
            case "HZB":
                bankName = "杭州银行";
                break;
            case "LZCB":
                bankName = "兰州银行";
                break;
            case "JSBC":
                bankName = "江苏银行";
                break;
            case "NYB":
                bankName = "南粤银行";
                break;
            case "BEA":
                bankName = "东亚银行";
                break;
            case "XMB":
                bankName = "厦门银行";
                break;
            case "NBCB":
                bankName = "宁波银行";
                break;
            case "GZCB":
                bankName = "广州银行";
                break;
            case "SHB":
                bankName = "上海银行";
                break;
            // CMPAY gets a name here but has no color or icon branch, so those methods give their
            // default for it.
            case "CMPAY":
                bankName = "中国移动手机支付";
                break;
            case "SPDB":
                bankName = "浦发银行";
                break;
            case "CZB":
                bankName = "浙商银行";
                break;
            case "GDB":
                bankName = "广东发展银行";
                break;
            case "BOB":
                bankName = "北京银行";
                break;
            case "CRBANK":
                bankName = "华润银行";
                break;
            // Returned for any code not listed, including lower-case forms of listed codes.
            default:
                bankName = "其他银行";
                break;
        }
        return bankName;
    }

    /**
     * Returns a color resource ID. The equals calls are made on the literals, so a null code
     * reaches the final else and gives bank_other.
     */
    public static int getBankIconRes(String s) {
        if ("GDB".equals(s))
            return R.color.bank_gdb;
        else if ("HXB".equals(s))
            return R.color.bank_hxb;
        else if ("CIB".equals(s))
            return R.color.bank_cib;
        else if ("CMB".equals(s))
            return R.color.bank_cmb;
        else if ("CEB".equals(s)) {
            // CEB has a color but its alias EBBC does not, and CITIC has one while CTIB does not;
            // those aliases fall through to bank_other.
            return R.color.bank_ceb;
        } else if ("ICBC".equals(s)) {
            return R.color.bank_icbc;
        } else if ("CCB".equals(s)) {
            return R.color.bank_ccb;
        } else if ("CMBC".equals(s)) {
            return R.color.bank_cmbc;
        } else if ("ADBC".equals(s)) {
            // ADBC, CTB, SCBL and HSBCC have colors and icons but no name in getBankName, which
            // returns its catch-all for them.
            return R.color.bank_adbc;
        } else if ("ABC".equals(s)) {
            return R.color.bank_abc;
        } else if ("BC".equals(s) || "BOC".equals(s)) {
            return R.color.bank_bc;
        } else if ("PSBC".equals(s)) {
            return R.color.bank_psbc;
        } else if ("CITIC".equals(s)) {
            return R.color.bank_citic;
        } else if ("BCM".equals(s)) {
            return R.color.bank_bcm;
        } else if ("SZPAB".equals(s) || "PAB".equals(s)) {
            return R.color.bank_szpab;
        } else if ("SPDB".equals(s)) {
            return R.color.bank_spdb;
        } else if ("SHB".equals(s)) {
            return R.color.bank_shb;
        } else if ("BOB".equals(s)) {
            return R.color.bank_bob;
        } else if ("BEA".equals(s)) {
            return R.color.bank_bea;
        } else if ("CZB".equals(s)) {
            return R.color.bank_czb;
        } else if ("CTB".equals(s)) {
            return R.color.bank_ctb;
        } else if ("SCBL".equals(s)) {
            return R.color.bank_scbl;
        } else if ("HSBCC".equals(s)) {
            return R.color.bank_hsbcc;
        } else {
            return R.color.bank_other;
        }
    }

    /**
     * Checks the same codes as getBankIconRes but returns mipmap image resources; unknown codes
     * and null get unionpay_icon.
     */
    public static int getBankSmallIconRes(String s) {
        if ("GDB".equals(s))
            return R.mipmap.gdb_icon;
        else if ("HXB".equals(s))
            return R.mipmap.hxb_icon;
        else if ("CEB".equals(s)) {
            return R.mipmap.ceb_icon;
        } else if ("CIB".equals(s)) {
            return R.mipmap.cib_icon;
        } else if ("CMB".equals(s)) {
            return R.mipmap.cmb_icon;
        } else if ("CITIC".equals(s)) {
            return R.mipmap.citic_icon;
        } else if ("ICBC".equals(s)) {
            return R.mipmap.icbc_icon;
        } else if ("CCB".equals(s)) {
            return R.mipmap.ccb_icon;
        } else if ("CMBC".equals(s)) {
            return R.mipmap.cmbc_icon;
        } else if ("ADBC".equals(s)) {
            return R.mipmap.adbc_icon;
        } else if ("ABC".equals(s)) {
            return R.mipmap.abc_icon;
        } else if ("BC".equals(s) || "BOC".equals(s)) {
            return R.mipmap.boc_icon;
        } else if ("PSBC".equals(s)) {
            return R.mipmap.psbc_icon;
        } else if ("BCM".equals(s)) {
            return R.mipmap.bcm_icon;
        } else if ("SZPAB".equals(s) || "PAB".equals(s)) {
            return R.mipmap.szpab_icon;
        } else if ("SPDB".equals(s)) {
            return R.mipmap.spdb_icon;
        } else if ("SHB".equals(s)) {
            return R.mipmap.shb_icon;
        } else if ("BOB".equals(s)) {
            return R.mipmap.bob_icon;
        } else if ("BEA".equals(s)) {
            return R.mipmap.bea_icon;
        } else if ("CZB".equals(s)) {
            return R.mipmap.czb_icon;
        } else if ("CTB".equals(s)) {
            return R.mipmap.ctb_icon;
        } else if ("SCBL".equals(s)) {
            return R.mipmap.scbl_icon;
        } else if ("HSBCC".equals(s)) {
            return R.mipmap.hsbcc_icon;
        } else {
            return R.mipmap.unionpay_icon;
        }
    }
}
