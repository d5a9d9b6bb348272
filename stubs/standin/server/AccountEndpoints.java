// Stand-in for the app's own servers: image and SMS codes, register, login (password, SMS,
// doubleCheck), merchant selection, logout, passwords and account cancel.
package standin.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountEndpoints implements MposServer.Endpoints {

    private static final String PHONE = "^1[0-9]{10}$";

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();

        // ------------------------------------------------------------ codes
        server.open("walletApp/sms/dynamicGenerateImage", call -> {
            String[] issued = state.issueImageCode();
            Map<String, Object> bitmap = new LinkedHashMap<>();
            bitmap.put("imageBase64", Base64.getEncoder().encodeToString(CodeImage.png(issued[1])));
            bitmap.put("dynamicId", issued[0]);
            return Reply.of(Codes.OK0, "成功", bitmap);
        });

        server.open("walletApp/sms/sendSms", call -> {
            String phone = call.get("phoneNo") != null ? call.get("phoneNo") : call.get("username");
            String flag = call.flag();
            if (phone == null || !phone.matches(PHONE)) {
                return Reply.fail(Codes.FAIL, "请输入正确的手机号");
            }
            ServerState.Session session = sessionOrNull(state, call);
            if (session == null && !state.checkImageCode(call.get("dynamicId"), call.get("imageCode"))) {
                return Reply.fail(Codes.FAIL, "图形验证码错误，请重新输入");
            }
            boolean registered = state.account(phone) != null;
            if ("login".equals(flag) && !registered) {
                return Reply.fail(Codes.FAIL, "该手机号未注册");
            }
            if ("cancel".equals(flag) && (session == null || !session.username.equals(phone))) {
                return Reply.fail(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录");
            }
            state.issueSms(phone, flag);
            Map<String, Object> isLogin = null;
            if ("register".equals(flag)) {
                isLogin = new LinkedHashMap<>();
                isLogin.put("isLogin", registered);
            }
            return Reply.of(Codes.OK0, "短信验证码已发送", isLogin);
        });

        server.open(MposServer.rhc("sendSmsHandle", null), call -> {
            String phone = call.get("phoneNo") != null ? call.get("phoneNo") : call.get("username");
            if (phone == null || !phone.matches(PHONE)) {
                return Reply.fail(Codes.FAIL, "请输入正确的手机号");
            }
            if (call.get("smsCode") != null) {
                return state.checkSms(phone, call.get("smsCode")) ? Reply.ok(null)
                        : Reply.fail(Codes.SMS_CHECK_FAILED, "短信验证码错误或已失效");
            }
            String purpose = call.get("businessType") != null ? call.get("businessType") : call.flag();
            state.issueSms(phone, purpose);
            return Reply.ok(null);
        });

        // ------------------------------------------------------------ register, passwords
        server.open("walletApp/register", call -> {
            String phone = call.need("username", "请输入手机号");
            String password = call.need("password", "请输入密码");
            String problem = ServerState.passwordProblem(password);
            if (problem != null) {
                return Reply.fail(Codes.PASSWORD_LIMIT, problem);
            }
            if (!state.checkSms(phone, call.get("smsCode"))) {
                return Reply.fail(Codes.SMS_CHECK_FAILED, "短信验证码错误或已失效");
            }
            ServerState.Account account = state.account(phone);
            if (account == null) {
                state.register(phone, password);
            } else {
                state.setPassword(account, password);
            }
            return Reply.ok(null);
        });

        server.open(MposServer.rhc("findPassword", null), call -> {
            String phone = call.need("username", "请输入手机号");
            ServerState.Account account = state.account(phone);
            if (account == null) {
                return Reply.fail(Codes.FAIL, "该手机号未注册");
            }
            String problem = ServerState.passwordProblem(call.get("password"));
            if (problem != null) {
                return Reply.fail(Codes.PASSWORD_LIMIT, problem);
            }
            // the older reset screen (ServerInterface.findPwd) sends no code: its SMS step comes first
            if (call.get("smsCode") == null ? !OldStackEndpoints.recentSms(state, OldStackEndpoints.state(state), "findPwd/" + phone)
                    : !state.checkSms(phone, call.get("smsCode"))) {
                return Reply.fail(Codes.SMS_CHECK_FAILED, "短信验证码错误或已失效");
            }
            state.setPassword(account, call.get("password"));
            return Reply.ok(null);
        });

        MposServer.Handler changePassword = call -> {
            ServerState.Account account = account(state, call.session());
            state.checkPassword(account.phone, call.get("password"));
            if ("validatePassword".equals(call.flag())) {
                return Reply.ok(null);
            }
            String newPassword = call.need("newPassword", "请输入新密码");
            if (newPassword.equals(call.get("password"))) {
                return Reply.fail(Codes.PASSWORD_LIMIT, "新密码不能与原密码相同");
            }
            state.setPassword(account, newPassword);
            return Reply.ok(null);
        };
        server.secure(MposServer.rhc("updatePassword", null), changePassword);
        server.secure("walletApp/operator/updatePassword", changePassword);

        // ------------------------------------------------------------ login
        server.open("walletApp/login/doubleCheck", call -> {
            String phone = call.need("username", "请输入手机号");
            if (state.account(phone) == null) {
                return Reply.fail(Codes.FAIL, "该手机号未注册");
            }
            if (!state.checkSms(phone, call.get("smsCode"), "login")) {
                return Reply.fail(Codes.SMS_CHECK_FAILED, "短信验证码错误，请重新获取");
            }
            ServerState.Account account = state.checkPassword(phone, call.get("password"));
            ServerState.Session session = state.login(account);
            Map<String, Object> data = loginData(account);
            data.put("loginKey", session.loginKey);
            return Reply.of(Codes.OK0, "成功", data);
        });

        server.open(MposServer.rhc("userOperateHandle", "loginUser"), call -> {
            String phone = call.need("username", "请输入手机号");
            ServerState.Account account;
            if (call.get("password") != null) {
                account = state.checkPassword(phone, call.get("password"));
            } else {
                account = state.account(phone);
                if (account == null) {
                    return Reply.fail(Codes.FAIL, "该手机号未注册");
                }
                if (!state.checkSms(phone, call.get("smsCode"), "login", "register")) {
                    return Reply.fail(Codes.SMS_CHECK_FAILED, "短信验证码错误，请重新获取");
                }
            }
            ServerState.Session session = state.login(account);
            return Reply.ok(loginData(account)).loginKey(session.loginKey);
        });

        server.secure(MposServer.rhc("weiXinOrCusLoginHandle", "selectCustomer"), call -> {
            ServerState.Session session = call.session();
            ServerState.Account account = account(state, session);
            return Reply.ok(select(account, session, call.get("customerNo"))).loginKey(session.loginKey);
        });

        server.secure("walletApp/login/changeCustomer", call -> {
            ServerState.Session session = call.session();
            ServerState.Account account = account(state, session);
            return Reply.ok(select(account, session, call.get("changeCustomerNo")));
        });

        server.secure("walletApp/customer/getCustomerList", call -> {
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("customerList", loginData(account(state, call.session())).get("customerList"));
            return Reply.ok(list);
        });

        // ------------------------------------------------------------ logout, cancel
        MposServer.Handler logout = call -> {
            state.logout(call.session());
            return Reply.ok(null);
        };
        server.secure(MposServer.rhc("loginOutHandle", null), logout);
        server.secure("walletApp/operator/loginOut", logout);

        MposServer.Handler cancel = call -> {
            ServerState.Account account = account(state, call.session());
            if (!state.checkSms(account.phone, call.get("smsCode"), "cancel")) {
                return Reply.fail(Codes.FAIL, "短信验证码错误或已失效");
            }
            state.cancel(account);
            return Reply.ok(null);
        };
        server.secure("walletApp/operator/cancel", cancel);
        server.secure(MposServer.rhc("logoutHandle", null), cancel);
    }

    private static ServerState.Session sessionOrNull(ServerState state, Call call) {
        try {
            return call.get("loginKey") == null ? null : state.checkSession(call.get("username"), call.get("loginKey"));
        } catch (Reply.Abort expired) {
            return null;
        }
    }

    private static ServerState.Account account(ServerState state, ServerState.Session session) {
        ServerState.Account account = state.account(session.username);
        if (account == null) {
            throw ServerState.abort(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录");
        }
        return account;
    }

    /** LoginMobileDataBean: the account's merchants. */
    private static Map<String, Object> loginData(ServerState.Account account) {
        List<Map<String, Object>> customers = new ArrayList<>();
        for (ServerState.Merchant m : account.merchants) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("customerNo", m.customerNo);
            c.put("partnerNo", m.partnerNo);
            c.put("customerFullName", m.fullName);
            c.put("customerShortName", m.shortName);
            c.put("partnerName", m.partnerName);
            c.put("createTime", m.createTime);
            customers.add(c);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("customerList", customers);
        return data;
    }

    /** Selects one of the account's merchants for the session; LoginUserInfo. */
    private static Map<String, Object> select(ServerState.Account account, ServerState.Session session, String customerNo) {
        ServerState.Merchant m = account.merchant(customerNo);
        if (m == null) {
            throw ServerState.abort(Codes.FAIL, "商户不存在");
        }
        session.customerNo = m.customerNo;
        Map<String, Object> personal = new LinkedHashMap<>();
        personal.put("phoneNo", account.phone);
        personal.put("personalName", account.personalName);
        personal.put("identityNo", account.identityNo);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankName", m.bankName);
        card.put("cardNo", m.cardNo);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("merKey", m.merKey);
        info.put("legalPerson", account.personalName);
        info.put("customerTypeLevel", m.customerTypeLevel);
        info.put("settleCard4ys", m.settleCard ? "Y" : "N");
        info.put("payPasswordStatus", "N");
        info.put("cardStatus", m.settleCard ? "00" : "01");
        info.put("merchantCode", m.customerNo);
        info.put("partnerNo", m.partnerNo);
        info.put("personalData", personal);
        info.put("billingCardData", card);
        info.put("posList", m.posList);
        info.put("nextPage", m.nextPage());
        info.put("havID", account.identityNo != null);
        return info;
    }
}
