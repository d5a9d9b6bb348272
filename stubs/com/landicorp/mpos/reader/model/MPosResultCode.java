// Stand-in for the Landi reader SDK's result codes (com.landicorp.mpos.reader.model.MPosResultCode):
// the description of each code the reader or the SDK reports.
package com.landicorp.mpos.reader.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MPosResultCode {
    private static final Map<Integer, String> DESC = new HashMap<>();

    static {
        DESC.put(0x0002, "厂商代码错");
        DESC.put(0x0003, "操作超时");
        DESC.put(12, "通讯超时");
        DESC.put(13, "通讯已取消");
        DESC.put(0x0010, "设备未打开");
        DESC.put(0x0012, "数据发送失败");
        DESC.put(0x0013, "返回数据格式错误");
        DESC.put(0x0014, "设备已断开");
        DESC.put(0x0015, "IC卡交易失败");
        DESC.put(0x0016, "请求组包失败");
        DESC.put(0x6A82, "文件或应用未找到");
        DESC.put(0x6A86, "参数错误");
        DESC.put(0x6D00, "指令不支持");
        DESC.put(0x6F00, "设备内部错误");
        DESC.put(0x8E03, "未输入密码");
        DESC.put(0x8E10, "用户操作超时");
        DESC.put(0x8E11, "用户取消");
        DESC.put(0x8E20, "密钥不存在");
        DESC.put(0x8E21, "密钥校验失败");
    }

    public static String getDescription(int code) {
        String d = DESC.get(code);
        return d != null ? d : String.format(Locale.US, "未知错误(0x%04X)", code);
    }
}
