/*
 * Decodes a POS response frame into a UnionPayBean and checks its MAC. It strips the two-byte
 * length header, skips the 5-byte TPUD, an optional 33-byte block that starts with "LRI", and a
 * 6-byte version. The rest goes to PosISO8583Common.Decoding. When the decoded message carries a
 * MAC, ISO8583Utile.getXorString reduces the covered bytes, and the result is sent through
 * InteractWithPos so the POS can compute a MAC for comparison.
 */
package com.talnerel.wallet.iso8583;

import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.wallet.iso8583.utils.POSISO8583Exception;
import com.talnerel.wallet.util.Utils;
import com.talnerel.base.core.iso8583.UnionPayBean;

public class PosMessageDecoder {
    /**
     * 实际应用中ReqByte长度要比ISO8583中的BIT(3,0)长2个字节
     * 应该是有两字节的长度位在串口传输数据前的第一位和第二位
     * 因此，在解析时，偏移2个字节。
     *
     * @param baseCustomByte 带两字节长度头的报文
     * @param interactAtEncoding 用于校验MAC的POS交互接口
     * @return 解析出的报文对象
     * @throws Exception 数据长度不足时抛出
     */

    public static UnionPayBean decoding(byte[] baseCustomByte, InteractWithPos interactAtEncoding) throws Exception {
        // Drops the two-byte length header, so every index into customByte below sits 2 bytes
        // before the same index in baseCustomByte.
        byte[] customByte = new byte[baseCustomByte.length - 2];
        System.arraycopy(baseCustomByte, 2, customByte, 0, baseCustomByte.length - 2);
        byte[] leaveByte = customByte;
        int leaveLen = leaveByte.length;
        // datalen keeps the full length including the header, because the MAC offsets below index
        // into baseCustomByte rather than customByte.
        int datalen = baseCustomByte.length;
        int leaveIndex = 0;
        UnionPayBean unionPayBean = new UnionPayBean();
        //************************解析TPUD
        if (leaveLen < 5) {
            throw new Exception("data len less than TPUD length");
        }
        byte[] temp = new byte[5];
        // Only the cursor matters here: the TPUD takes customByte[0..4].
        System.arraycopy(leaveByte, leaveIndex, temp, 0, 5);
        leaveLen -= 5;
        leaveIndex += 5;
        temp = new byte[3];
        System.arraycopy(leaveByte, leaveIndex, temp, 0, 3);
        String tempString = new String(temp);
        boolean SatandardTPUDFlag = false;
        // Bytes 5..7 choose the layout: when they read "LRI", the frame carries an extra header,
        // and both the cursor and the MAC start offset move 33 bytes further.
        if ("LRI".equals(tempString)) {
            SatandardTPUDFlag = true;
            temp = new byte[2];
            System.arraycopy(leaveByte, 8, temp, 0, 2);
            int LeaveViewIndex = leaveIndex + 3;
            LeaveViewIndex += 2;
            temp = new byte[8];
            System.arraycopy(leaveByte, LeaveViewIndex, temp, 0, 8);
            LeaveViewIndex += 8;
            temp = new byte[8];
            System.arraycopy(leaveByte, LeaveViewIndex, temp, 0, 8);
            LeaveViewIndex += 8;
            LeaveViewIndex += 4;
            temp = new byte[6];
            System.arraycopy(leaveByte, LeaveViewIndex, temp, 0, 6);
            LeaveViewIndex += 6;
            leaveLen -= 33;
            leaveIndex += 33;
        }
        //************************POS解析版本
        if (leaveLen < 6) {
            throw new POSISO8583Exception(POSISO8583Exception.ERROR_RESPONSE_ITEM_TPUD);
        }
        temp = new byte[6];
        System.arraycopy(leaveByte, leaveIndex, temp, 0, 6);
        leaveLen -= 6;
        leaveIndex += 6;
        //**********************************转回Message类型
        temp = new byte[leaveLen];
        System.arraycopy(leaveByte, leaveIndex, temp, 0, leaveLen);
        PosISO8583Common posiso8583 = new PosISO8583Common();
        try {
            unionPayBean = (UnionPayBean) posiso8583.Decoding(temp, temp.length, unionPayBean);
        } catch (POSISO8583Exception e) {
            throw e;
        }
        // 处理MAC
        String mac = unionPayBean.getMac();
        // The MAC check runs only when the decoded message has a MAC value; otherwise the bean is
        // returned as decoded.
        if (mac != null) {
            byte[] macData = null;
            if (SatandardTPUDFlag) {
                // The covered data starts after header 2 + TPUD 5 + extra header 33 + version 6 =
                // 46 bytes and stops 8 bytes before the end, so its length is datalen - 54.
                // Without the extra header, the start is 2 + 5 + 6 = 13 and the length is datalen
                // - 21.
                macData = new byte[datalen - 54];
                System.arraycopy(baseCustomByte, 46, macData, 0, datalen - 54);
            } else {
                macData = new byte[datalen - 21];
                System.arraycopy(baseCustomByte, 13, macData, 0, datalen - 21);
            }
            String macSource = ISO8583Utile.getXorString(macData);
            String mac_local = interactAtEncoding.generateMacWithPos(macSource);
            // A null result from the POS and a mismatch both raise MacCheckException with
            // MSG_8583_MAC_ERROR. Only the first 8 characters of the POS result are compared with
            // the received MAC.
            if (mac_local == null) {
            		Utils.LogError("PosDevice", "mac计算为空");
            		throw new MacCheckException(MacCheckException.MSG_8583_MAC_ERROR);
            } else {
                if (!mac.equals(mac_local.substring(0, 8))) {
                		Utils.LogError("PosDevice", "mac检验不通过");
                		throw new MacCheckException(MacCheckException.MSG_8583_MAC_ERROR);
                }
            }
        }
        return unionPayBean;
    }
}
