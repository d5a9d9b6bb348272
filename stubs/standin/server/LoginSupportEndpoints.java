// Stand-in for the app's own servers: what the login and registration screens need besides the
// account calls: the phone check by SMS of IdentityAuthSmsDialog and the service
// agreement page the login and registration screens open.
package standin.server;

import java.nio.charset.StandardCharsets;

final class LoginSupportEndpoints implements MposServer.Endpoints {

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();

        // The code sent by sendSmsHandle (businessType COMMON) is checked here; a right one is used up.
        server.open(MposServer.rhc("sendSmsHandle", "validateLoginKeyTimeout"), call -> {
            String phone = call.need("phoneNo", "请输入手机号");
            String purpose = call.get("businessType") != null ? call.get("businessType") : call.flag();
            if (!state.checkSms(phone, call.get("smsCode"), purpose)) {
                return Reply.fail(Codes.FAIL, "短信验证码错误或已失效");
            }
            return Reply.ok(null);
        });

        server.open("noticeHandle/toRegisterHtml", call -> Reply.raw("text/html;charset=UTF-8",
                ("<html><head><meta charset=\"UTF-8\"><title>服务协议</title></head><body>"
                        + "<h3>服务协议</h3><p>注册或登录即表示您同意按本协议使用钱包的收款、结算与提现服务。</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8)));

        server.open("h5/privacyAgreement.html", call -> Reply.raw("text/html;charset=UTF-8",
                ("<html><head><meta charset=\"UTF-8\"><title>隐私政策</title></head><body>"
                        + "<h3>隐私政策</h3><p>钱包只为收款、结算与账户安全收集手机号、身份与设备信息。</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}
