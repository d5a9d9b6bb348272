// Stand-in for the app's own servers: the request types that only the older generation of screens
// sends (wallet.util.ServerInterface through ServiceHttpConnect, issue 13). They answer from the
// same accounts, merchants, cards, terminals and records as the current screens' requests.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class OldStackEndpoints implements MposServer.Endpoints {

    /** The older login's "credentials accepted" code (userOperateHandle/validateUser). */
    public static final String VALIDATED = "12000";
    /** How long a phone may register or reset after an SMS was sent to it, and a pay password be reset after the card check. */
    public static final long WINDOW_MILLIS = 10 * 60 * 1000L;

    /** What only the older requests keep, per server. */
    public static final class State {
        /** Pay passwords, by phone. */
        public final Map<String, String> payPasswords = new HashMap<>();
        /** Until when a phone may set a new pay password without the old one (after the card check). */
        final Map<String, Long> payPasswordReset = new HashMap<>();
        /** Until when a phone may register or reset its password: "purpose/phone" of the SMS sent. */
        final Map<String, Long> smsSent = new HashMap<>();
    }

    private static final Map<ServerState, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(ServerState serverState) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(serverState, k -> new State());
        }
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        State old = state(state);
        AuthEndpoints.State auth = AuthEndpoints.state(state);

        // ------------------------------------------------------------ SMS, registration, login
        server.open(MposServer.rhc("sendMessage", null), call -> {
            String phone = call.get("phoneNo") != null ? call.get("phoneNo") : call.need("phone", "请输入手机号");
            if (!phone.matches("^1[0-9]{10}$")) {
                return Reply.fail(Codes.FAIL, "请输入正确的手机号");
            }
            String purpose = call.flag() == null ? "findPwd" : call.flag();
            boolean registered = state.account(phone) != null;
            if (purpose.startsWith("regist") && registered) {
                return Reply.fail(Codes.FAIL, "该手机号已注册");
            }
            if (!purpose.startsWith("regist") && !registered) {
                return Reply.fail(Codes.FAIL, "该手机号未注册");
            }
            state.issueSms(phone, purpose);
            synchronized (old) {
                old.smsSent.put(purpose.startsWith("regist") ? "register/" + phone : "findPwd/" + phone,
                        state.now() + WINDOW_MILLIS);
            }
            return Reply.ok(null);
        });

        server.open(MposServer.rhc("registerOwner", null), call -> {
            String phone = call.need("username", "请输入手机号");
            if (state.account(phone) != null) {
                return Reply.fail(Codes.FAIL, "该手机号已注册");
            }
            if (!recentSms(state, old, "register/" + phone)) {
                return Reply.fail(Codes.FAIL, "请先获取短信验证码");
            }
            String problem = ServerState.passwordProblem(call.get("password"));
            if (problem != null) {
                return Reply.fail(Codes.PASSWORD_LIMIT, problem);
            }
            state.register(phone, call.get("password"));
            return Reply.ok(null);
        });

        server.open(MposServer.rhc("userOperateHandle", "validateUser"), call -> {
            ServerState.Account account = state.checkPassword(call.need("username", "请输入手机号"), call.get("password"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("customerList", customers(state, account));
            return Reply.of(VALIDATED, "成功", data);
        });

        server.open(MposServer.rhc("weiXinOrCusLoginHandle", null), call -> {
            ServerState.Account account = state.checkPassword(call.need("username", "请输入手机号"), call.get("password"));
            ServerState.Merchant m = account.merchant(call.need("customerNo", "请选择商户"));
            if (m == null) {
                return Reply.fail(Codes.FAIL, "商户不存在");
            }
            ServerState.Session session = state.login(account);
            session.customerNo = m.customerNo;
            return Reply.ok(loginData(state, old, auth, account, m)).loginKey(session.loginKey);
        });

        // ------------------------------------------------------------ pay password
        server.secure(MposServer.rhc("personCreditHandle", "payPassword"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            String pwd = payPassword(call.get("payPassword"));
            synchronized (old) {
                Long until = old.payPasswordReset.get(account.phone);
                boolean reset = until != null && until >= state.now();
                if (old.payPasswords.containsKey(account.phone) && !reset) {
                    return Reply.fail(Codes.FAIL, "支付密码已设置，请通过修改支付密码更改");
                }
                old.payPasswords.put(account.phone, pwd);
                old.payPasswordReset.remove(account.phone);
            }
            return Reply.ok(null);
        });
        server.secure(MposServer.rhc("personCreditHandle", "validatePayPassword"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            checkPayPassword(old, account, call.get("oldPayPassword"));
            return Reply.ok(null);
        });
        server.secure(MposServer.rhc("personCreditHandle", "updatePayPassword"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            checkPayPassword(old, account, call.get("oldPayPassword"));
            String pwd = payPassword(call.get("payPassword"));
            synchronized (old) {
                old.payPasswords.put(account.phone, pwd);
            }
            return Reply.ok(null);
        });
        // The card check before a forgotten pay password is set again: one of the merchant's
        // bound cards, its holder, validity and phone, and the account's ID number.
        server.secure(MposServer.rhc("findPassword", "validateBaseInfo"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String cardNo = call.need("cardNo", "请输入卡号");
            BankCardEndpoints.BoundCard card = null;
            synchronized (state) {
                for (BankCardEndpoints.BoundCard c : auth.boundCards.getOrDefault(m.customerNo, Collections.emptyList())) {
                    if (c.cardNo.equals(cardNo)) {
                        card = c;
                    }
                }
            }
            if (card == null) {
                return Reply.fail(Codes.FAIL, "该卡未绑定");
            }
            if (!same(card.holder, call.get("cardholderName")) || !same(account.identityNo, call.get("identityNo"))
                    || !same(card.phoneNo, call.get("phoneNo"))
                    || (card.validDate != null && !same(card.validDate, call.get("effectTime")))) {
                return Reply.fail(Codes.FAIL, "信息校验失败，请核对后重试");
            }
            synchronized (old) {
                old.payPasswordReset.put(account.phone, state.now() + WINDOW_MILLIS);
            }
            return Reply.ok(null);
        });
        // ------------------------------------------------------------ records (from the ledger)
        server.secure(MposServer.rhc("orderQuery", null), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            MoneyEndpoints.Ledger ledger = MoneyEndpoints.ledger(server);
            String[] days = MoneyEndpoints.days(state, call, "startDate", "endDate");
            boolean qr = "true".equals(call.get("onlineFlag"));
            List<Map<String, Object>> orders = new ArrayList<>();
            for (MoneyEndpoints.Sale sale : MoneyEndpoints.page(ledger.sales(m, days, qr ? "QR" : "POS"),
                    call.get("start"), call.get("limit"))) {
                orders.add(qr ? ledger.qrRecord(m, sale) : ledger.swipeRecord(m, sale));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orders", orders);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("orderQueryTotal", null), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            MoneyEndpoints.Ledger ledger = MoneyEndpoints.ledger(server);
            java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
            int count = 0;
            for (MoneyEndpoints.Sale sale : ledger.sales(m, MoneyEndpoints.days(state, call, "startDate", "endDate"), "POS")) {
                if (sale.paid()) {
                    sum = sum.add(sale.amount);
                    count++;
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("tradeAmount", MoneyEndpoints.money(sum));
            out.put("tradeNum", String.valueOf(count));
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("quickInfoHandle", "getAllTransRecord"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            MoneyEndpoints.Ledger ledger = MoneyEndpoints.ledger(server);
            String[] days = MoneyEndpoints.days(state, call, "createTimeStart", "createTimeEnd");
            List<Map<String, Object>> list = new ArrayList<>();
            for (MoneyEndpoints.Sale sale : MoneyEndpoints.page(ledger.sales(m, days, "QUICK", "FACE"), call.get("pagingPage"), null)) {
                list.add(ledger.quickRecord(m, sale));
            }
            return Reply.ok(list);
        });
        // Settlement (remittance) records; the older lists read a paid one as status SUCCESS.
        server.secure(MposServer.rhc("paymentOrderHandle", "paymentOrderQeury"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            MoneyEndpoints.Ledger ledger = MoneyEndpoints.ledger(server);
            String[] days = MoneyEndpoints.days(state, call, "paymentDateBegin", "paymentDateEnd");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : MoneyEndpoints.page(ledger.remits(m, days), call.get("start"), call.get("limit"))) {
                Map<String, Object> row = new LinkedHashMap<>(r);
                row.put("status", "1".equals(r.get("status")) ? "SUCCESS" : "PROCESSING");
                list.add(row);
            }
            return Reply.ok(list);
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Whether an SMS for this purpose and phone was sent and its window is still open. */
    static boolean recentSms(ServerState state, State old, String key) {
        synchronized (old) {
            Long until = old.smsSent.get(key);
            return until != null && until >= state.now();
        }
    }

    private static String payPassword(String pwd) {
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw ServerState.abort(Codes.FAIL, "支付密码须为6位数字");
        }
        return pwd;
    }

    private static void checkPayPassword(State old, ServerState.Account account, String pwd) {
        synchronized (old) {
            String saved = old.payPasswords.get(account.phone);
            if (saved == null) {
                throw ServerState.abort(Codes.FAIL, "尚未设置支付密码");
            }
            if (!saved.equals(pwd)) {
                throw ServerState.abort(Codes.FAIL, "支付密码错误");
            }
        }
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    static List<Map<String, Object>> customers(ServerState state, ServerState.Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state) {
            for (ServerState.Merchant m : account.merchants) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("customerNo", m.customerNo);
                c.put("partnerNo", m.partnerNo);
                c.put("customerFullName", m.fullName);
                c.put("customerShortName", m.shortName);
                c.put("partnerName", m.partnerName);
                c.put("createTime", m.createTime);
                list.add(c);
            }
        }
        return list;
    }

    /** The older login's answer (LoginMobileDataBean) for a merchant. */
    static Map<String, Object> loginData(ServerState state, State old, AuthEndpoints.State auth,
                                         ServerState.Account account, ServerState.Merchant m) {
        Map<String, Object> d = new LinkedHashMap<>();
        synchronized (state) {
            Map<String, Object> status = AuthEndpoints.status(state, auth, m);
            d.put("customerTypeLevel", m.customerTypeLevel);
            d.put("picStatus", status.get("picStatus"));
            d.put("settleCard4ys", status.get("settleCard4ys"));
            d.put("merchantCode", m.customerNo);
            d.put("merKey", m.merKey);
            d.put("legalPerson", account.personalName);
            Map<String, Object> personal = new LinkedHashMap<>();
            personal.put("phoneNo", account.phone);
            personal.put("personalName", account.personalName);
            personal.put("identityNo", account.identityNo);
            d.put("personalData", personal);
            if (m.settleCard && m.cardNo != null) {
                Map<String, Object> billing = new LinkedHashMap<>();
                billing.put("bankName", m.bankName);
                billing.put("cardNo", m.cardNo);
                d.put("billingCardData", billing);
            }
            synchronized (old) {
                d.put("payPasswordStatus", old.payPasswords.containsKey(account.phone) ? "00" : "01");
            }
            d.put("CardStatus", BankCardEndpoints.hasBoundCard(auth, m.customerNo) ? "00" : "01");
            d.put("authIdCardStatus", m.idFront && m.idBack ? "00" : "01");
            d.put("authBussLicStatus", "01");
            d.put("posOpenStatus", m.posList.isEmpty() ? "01" : "00");
            List<Map<String, Object>> pos = new ArrayList<>();
            for (ServerState.Pos p : m.posList) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("posSn", p.posSn);
                b.put("posCati", p.posCati);
                b.put("typeNo", p.typeNo);
                b.put("posBluetooth", p.posBluetooth);
                b.put("status", p.status);
                pos.add(b);
            }
            d.put("posList", pos);
        }
        return d;
    }
}
