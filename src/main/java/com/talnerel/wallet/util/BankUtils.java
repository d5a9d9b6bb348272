package com.talnerel.wallet.util;

public class BankUtils {

    /**
     * A null code throws NullPointerException in the string switch; unknown codes map to 其他银行.
     * Several codes share one name: BC and BOC, EBBC and CEB, CITIC and CTIB, PAB and SZPAB.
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
            default:
                bankName = "其他银行";
                break;
        }
        return bankName;
    }

    /**
     * Accepts null, since each test calls equals on the literal; null and unknown codes get the
     * final fallback value. The code set differs from getBankName: codes named only there, such as
     * EBBC, CTIB, HZB or CRBANK, fall back here, while ADBC, CTB, SCBL and HSBCC have an icon here
     * but map to 其他银行 by name.
     */
    public static int getBankIconRes(String s) {
        // Each code appears in one branch only, so the order of the tests does not change the
        // result.
        if ("GDB".equals(s))
            return 2131099811;
        else if ("HXB".equals(s))
            return 2131099836;
        else if ("CIB".equals(s))
            return 2131099725;
        else if ("CMB".equals(s))
            return 2131099727;
        else if ("CEB".equals(s)) {
            return 2131099723;
        } else if ("ICBC".equals(s)) {
            return 2131099838;
        } else if ("CCB".equals(s)) {
            return 2131099722;
        } else if ("CMBC".equals(s)) {
            return 2131099728;
        } else if ("ADBC".equals(s)) {
            return 2131099677;
        } else if ("ABC".equals(s)) {
            return 2131099650;
        } else if ("BC".equals(s) || "BOC".equals(s)) {
            return 2131099704;
        } else if ("PSBC".equals(s)) {
            return 2131099987;
        } else if ("CITIC".equals(s)) {
            return 2131099726;
        } else if ("BCM".equals(s)) {
            return 2131099688;
        } else if ("SZPAB".equals(s) || "PAB".equals(s)) {
            return 2131100029;
        } else if ("SPDB".equals(s)) {
            return 2131100021;
        } else if ("SHB".equals(s)) {
            return 2131100020;
        } else if ("BOB".equals(s)) {
            return 2131099703;
        } else if ("BEA".equals(s)) {
            return 2131099689;
        } else if ("CZB".equals(s)) {
            return 2131099753;
        } else if ("CTB".equals(s)) {
            return 2131099751;
        } else if ("SCBL".equals(s)) {
            return 2131100014;
        } else if ("HSBCC".equals(s)) {
            return 2131099835;
        } else {
            return 2131099736;
        }
    }

    /**
     * Same codes, aliases and null handling as getBankIconRes, with its own fallback value; a bank
     * added to one method has to be added to the other to keep them consistent.
     */
    public static int getBankSmallIconRes(String s) {
        if ("GDB".equals(s))
            return 2131689653;
        else if ("HXB".equals(s))
            return 2131689666;
        else if ("CEB".equals(s)) {
            return 2131689533;
        } else if ("CIB".equals(s)) {
            return 2131689537;
        } else if ("CMB".equals(s)) {
            return 2131689542;
        } else if ("CITIC".equals(s)) {
            return 2131689538;
        } else if ("ICBC".equals(s)) {
            return 2131689703;
        } else if ("CCB".equals(s)) {
            return 2131689532;
        } else if ("CMBC".equals(s)) {
            return 2131689543;
        } else if ("ADBC".equals(s)) {
            return 2131689480;
        } else if ("ABC".equals(s)) {
            return 2131689472;
        } else if ("BC".equals(s) || "BOC".equals(s)) {
            return 2131689529;
        } else if ("PSBC".equals(s)) {
            return 2131689882;
        } else if ("BCM".equals(s)) {
            return 2131689504;
        } else if ("SZPAB".equals(s) || "PAB".equals(s)) {
            return 2131689953;
        } else if ("SPDB".equals(s)) {
            return 2131689943;
        } else if ("SHB".equals(s)) {
            return 2131689940;
        } else if ("BOB".equals(s)) {
            return 2131689528;
        } else if ("BEA".equals(s)) {
            return 2131689518;
        } else if ("CZB".equals(s)) {
            return 2131689569;
        } else if ("CTB".equals(s)) {
            return 2131689566;
        } else if ("SCBL".equals(s)) {
            return 2131689931;
        } else if ("HSBCC".equals(s)) {
            return 2131689665;
        } else {
            return 2131689967;
        }
    }
}
