package com.talnerel.wallet.module_nfc_pay.utils;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.HashMap;
import java.util.List;

public class NfcCpuCardTransaction {
    private static final HashMap<String, String> tagCache = new HashMap<>();
    private static final SecureRandom secureRandom = new SecureRandom();
    // 剩余待解析的PDOL数据
    private static String pdolData = "";
    // 生成9F37的值
    public static String generateUnpredictableNumber() {
        int n = secureRandom.nextInt();
        return String.format("%08X", n);
    }

public static class BankCardInfo {
    public String type;
    public String id;
    public String desc;
    public String name;
    public String idcard;

    @Override
    public String toString() {
        return "BankCardInfo [type=" + type + ", id=" + id + ", desc=" + desc + ", name=" + name + ", idcard="
                + idcard + "]";
    }

}



    public static BankCardInfo runTransaction(IsoDep isoDep, CardReadCallback callback, String amount)
            throws CpuCardException {
        // 清空上一次缓存数据
        NfcDeviceConfig.stringCache.clear();

        NfcDeviceConfig.dataMap.put("9F66", "26C00080");
        NfcDeviceConfig.dataMap.put("9F02", NfcUtils.formatAmount(amount));
        NfcDeviceConfig.dataMap.put("9F03", "000000000000");
        NfcDeviceConfig.dataMap.put("9F1A", "0156");
        NfcDeviceConfig.dataMap.put("95", "0000000000");
        NfcDeviceConfig.dataMap.put("5F2A", "0156");
        NfcDeviceConfig.dataMap.put("9A", "160119");
        NfcDeviceConfig.dataMap.put("9C", "00");
        BankCardInfo bankCardInfo = new BankCardInfo();

        //放入PDOL  9f38 中要的数据
        NfcDeviceConfig.itemList.add("9F66");
        NfcDeviceConfig.itemList.add("9F02");
        NfcDeviceConfig.itemList.add("9F03");
        NfcDeviceConfig.itemList.add("9F1A");
        NfcDeviceConfig.itemList.add("95");
        NfcDeviceConfig.itemList.add("5F2A");
        NfcDeviceConfig.itemList.add("9A");
        NfcDeviceConfig.itemList.add("9C");

        NfcDeviceConfig.itemList.add("9F37");
        NfcDeviceConfig.itemList.add("9F21");
        NfcDeviceConfig.itemList.add("DF60");
        NfcDeviceConfig.itemList.add("DF69");


        try {
            byte[] result = CpuCardUtils.transceiveHex(isoDep, NfcDeviceConfig.empty).data;
            String hexStr = HexUtils.toHexString(result);
            List<BerTlv> tlvs = BerTlv.parseList(hexStr, true);
            for (BerTlv tlv : tlvs) {
                System.out.println(tlv.tag + "  " + tlv.length + " " + tlv.value);
                NfcDeviceConfig.stringCache.put(tlv.tag, tlv.value);
            }
            System.out.println("4F---:"+NfcDeviceConfig.stringCache.get("4F"));
            NfcDeviceConfig.empty = "00A4040008"+NfcDeviceConfig.stringCache.get("4F");
            System.out.println("UUUU"+NfcDeviceConfig.empty);
            byte[] result1 = CpuCardUtils.transceiveHex(isoDep, NfcDeviceConfig.empty).data;
            String hexStr1 = HexUtils.toHexString(result1);
            List<BerTlv> tlvs1 = BerTlv.parseList(hexStr1, true);
            for (BerTlv tlv : tlvs1) {
                System.out.println(tlv.tag + "  " + tlv.length + " " + tlv.value);
                NfcDeviceConfig.stringCache.put(tlv.tag, tlv.value);
            }

            //  c: 不可预知数
            NfcDeviceConfig.configC = generateUnpredictableNumber();
            //  d: 生成的时间
            Date date = new Date();
            NfcDeviceConfig.configD = new SimpleDateFormat("yyMMdd", Locale.US).format(date);
            NfcDeviceConfig.dataMap.put("9A", NfcDeviceConfig.configD);
            //  f:交易时间
            NfcDeviceConfig.configF = new SimpleDateFormat("HHmmss", Locale.US).format(date);
            // 不待预知数
            NfcDeviceConfig.dataMap.put("9F37", NfcDeviceConfig.configC);
            // 交易时间
            NfcDeviceConfig.dataMap.put("9F21", NfcDeviceConfig.configF);

            NfcDeviceConfig.dataMap.put("DF60", "00");
            NfcDeviceConfig.dataMap.put("DF69", "00");
            System.out.println("我就是9FFFFFFFFFFFFFFFFF38---"+NfcDeviceConfig.stringCache.get("9F38"));

            List<TextPair> dolEntries = new ArrayList<>();

            pdolData = NfcDeviceConfig.stringCache.get("9F38");
            parseDolEntries(NfcDeviceConfig.stringCache.get("9F38"), dolEntries);
            // 按PDOL顺序拼接数据域
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < dolEntries.size(); i++) {
                stringBuffer.append(NfcDeviceConfig.dataMap.get(dolEntries.get(i).getFirst()));
                System.out.println("str----  "+NfcDeviceConfig.dataMap.get(dolEntries.get(i).getFirst()));
                System.out.println("9F38 --数据段" + i + "-------->" + dolEntries.get(i).getFirst() + "---" + dolEntries.get(i).getSecond());
            }
            // 发送80A8指令: 80A80000 + Lc + 83 + PDOL数据长度 + PDOL数据

            NfcDeviceConfig.empty = "80A80000";
            System.out.println("***"+stringBuffer.toString());
            String size = "";
            if (Integer.toHexString(stringBuffer.toString().length()/2 + 2).length() > 1) {
                size = Integer.toHexString(stringBuffer.toString().length()/2 + 2);
            }else{
                size = "0" + Integer.toHexString(stringBuffer.toString().length()/2 + 2);
            }
            String size1 = "";
            if (Integer.toHexString(stringBuffer.toString().length()/2).length() > 1) {
                size1 = Integer.toHexString(stringBuffer.toString().length()/2);
            }else{
                size1 = "0" + Integer.toHexString(stringBuffer.toString().length()/2);
            }
            NfcDeviceConfig.empty = NfcDeviceConfig.empty + size + "83" + size1 + stringBuffer.toString();
            byte[] result2 = CpuCardUtils.transceiveHex(isoDep, NfcDeviceConfig.empty).data;
            String hexStr2 = HexUtils.toHexString(result2);
            List<BerTlv> tlvs2 = BerTlv.parseList(hexStr2, true);
            for (BerTlv tlv : tlvs2) {
                System.out.println(tlv.tag + "  " + tlv.length + " " + tlv.value);
                NfcDeviceConfig.stringCache.put(tlv.tag, tlv.value);
            }

            String mReult =
                            "9F26" + "08" + NfcDeviceConfig.stringCache.get("9F26") +
                            "9F27" + "01" + "80"+
                            "9F10" + String.format("%02X", NfcDeviceConfig.stringCache.get("9F10").length() / 2) + NfcDeviceConfig.stringCache.get("9F10") +
                            "9F37" + "04" + NfcDeviceConfig.configC +
                            "9F36" + "02" + NfcDeviceConfig.stringCache.get("9F36") +
                            "95" + "05" + "0000000000" +
                            "9A" + "03" + NfcDeviceConfig.configD +
                            "9C" + "01" + "00" +
                            "9F02" + "06" + NfcUtils.formatAmount(amount) +
                            "5F2A" + "02" + "0156" +
                            "82" + "02" + NfcDeviceConfig.stringCache.get("82") +
                            "9F1A" + "02" + "0156" +
                            "9F03" + "06" + "000000000000" +
                            "9F33" + "03" + "E0E1C8";

            if (!TextUtils.isEmpty(NfcDeviceConfig.configE = NfcDeviceConfig.stringCache.get("5F34"))) {
                if ( NfcDeviceConfig.configE.length()<3) {
                    NfcDeviceConfig.configE = "0" + NfcDeviceConfig.configE;
                }
            }
            System.out.println("mReult:" + mReult);
            callback.onCardData(mReult, NfcDeviceConfig.stringCache.get("57"));
            } catch (Exception e) {
            e.printStackTrace();
        }


        return bankCardInfo;
    }

    // 解析PDOL中的标签及其长度
    public static List<TextPair> parseDolEntries(String dolData, List<TextPair> entries) {

        List<String> pdolTag = new ArrayList<>();
        pdolTag.add("9F66");
        pdolTag.add("9F02");
        pdolTag.add("9F03");
        pdolTag.add("9F1A");
        pdolTag.add("95");
        pdolTag.add("5F2A");
        pdolTag.add("9A");
        pdolTag.add("9C");

        pdolTag.add("9F37");
        pdolTag.add("9F21");
        pdolTag.add("DF60");
        pdolTag.add("DF69");

        for (int i = 0; i < pdolTag.size(); i++) {
            if (dolData.startsWith(pdolTag.get(i))) {
                TextPair pair = new TextPair();
                int position = pdolTag.get(i).length();
                pair.setFirst(pdolTag.get(i));
                pair.setSecond(dolData.substring(position, position + 2));
                System.out.println(pdolTag.get(i) + "-----》  " + dolData.substring(position, position + 2));
                entries.add(pair);

                parseDolEntries(pdolData = pdolData.substring(position + 2), entries);
            }
        }
        return entries;
    }


}
