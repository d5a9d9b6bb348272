// Stand-in for the app's own servers: the request types that only the older generation of screens
// sends (wallet.util.ServerInterface through ServiceHttpConnect). They answer from the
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
        /** Business licence ("00" passed, "02" not sent) and POS business ("00" open) of each merchant. */
        final Map<String, String> bussLic = new HashMap<>();
        final Map<String, String> posOpen = new HashMap<>();

        public synchronized String bussLic(String customerNo) {
            return bussLic.get(customerNo);
        }

        public synchronized String posOpen(String customerNo) {
            return posOpen.get(customerNo);
        }
        /** The questions and answers the older Q&A screen lists (a test or run adds them). */
        public final List<String> questions = new ArrayList<>();
        /** Quick payments waiting for their SMS code, by order number. */
        final Map<String, QuickOrder> quickOrders = new HashMap<>();
        int nextOrder = 1;
    }

    /** A quick payment asked for: who pays whom how much, until when its SMS code holds. */
    static final class QuickOrder {
        String customerNo;
        String phone;
        java.math.BigDecimal amount;
        long expires;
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
            if (!purpose.startsWith("regist") && !"bindCard".equals(purpose) && !registered) {   // a card's bank phone need not be an account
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
        // ------------------------------------------------------------ credit cards (the merchant's bound cards)
        server.secure(MposServer.rhc("personCreditHandle", "findCreditList"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            boolean others = "OTHERS".equals(call.get("type"));
            List<Map<String, Object>> cards = new ArrayList<>();
            synchronized (state) {
                for (BankCardEndpoints.BoundCard c : auth.boundCards.getOrDefault(m.customerNo, Collections.emptyList())) {
                    boolean own = c.holder == null || c.holder.equals(account.personalName);
                    if (!"CREDIT_CARD".equals(c.cardType) || own == others) {
                        continue;
                    }
                    Map<String, Object> card = new LinkedHashMap<>();
                    card.put("cardNo", c.cardNo);
                    card.put("bankName", c.bankName);
                    card.put("bankCode", c.bankCode);
                    card.put("phoneNo", c.phoneNo);
                    card.put("creditStatus", "00");
                    card.put("cardStatus", "00");
                    card.put("creditCard3ys", "Y");
                    card.put("creditCard4ys", c.armPicture > 0 ? "Y" : "N");
                    card.put("billStatus", c.armPicture > 0 ? "00" : "01");
                    card.put("rejectReason", "");
                    cards.add(card);
                }
            }
            if (cards.isEmpty()) {
                return Reply.fail(Codes.FAIL, "暂无绑定的信用卡");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("cardNos", cards);
            return Reply.ok(out);
        });
        // Binds a credit (or, with effectTime "10", a debit) card of the account's holder.
        server.secure(MposServer.rhc("personCreditHandle", "bind"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String cardNo = call.need("cardNo", "请输入卡号").replace(" ", "");
            if (!CardRules.validCardNumber(cardNo)) {
                return Reply.fail(Codes.FAIL, "银行卡号不正确");
            }
            if (account.identityNo == null) {
                return Reply.fail(Codes.FAIL, "请先完成实名认证");
            }
            if (!same(account.identityNo, call.get("identityNo"))) {
                return Reply.fail(Codes.FAIL, "身份证号与认证信息不一致");
            }
            boolean debit = "10".equals(call.get("effectTime"));
            CardRules.Bin bin = CardRules.bin(cardNo);
            if (bin != null && bin.credit == debit) {
                return Reply.fail(Codes.FAIL, bin.credit ? "该卡为信用卡" : "该卡为储蓄卡");
            }
            synchronized (state) {
                List<BankCardEndpoints.BoundCard> list = auth.boundCards.computeIfAbsent(m.customerNo, k -> new ArrayList<>());
                for (BankCardEndpoints.BoundCard c : list) {
                    if (c.cardNo.equals(cardNo)) {
                        return Reply.fail(Codes.FAIL, "该卡已绑定");
                    }
                }
                BankCardEndpoints.BoundCard c = new BankCardEndpoints.BoundCard();
                c.cardNo = cardNo;
                c.cardType = debit ? "DEBIT_CARD" : "CREDIT_CARD";
                c.bankCode = bin == null ? null : bin.bankCode;
                c.bankName = bin == null ? null : bin.bankName;
                c.phoneNo = call.get("phoneNo");
                c.holder = "OTHERS".equals(call.get("type")) ? call.get("cardholderName") : account.personalName;
                c.validDate = debit ? null : call.get("effectTime");
                c.bindNo = "BC" + (list.size() + 1) + m.customerNo;
                list.add(c);
                server.log().write("BINDCARD " + m.customerNo + " " + c.cardType + " " + c.cardNo);
            }
            return Reply.ok(null);
        });
        server.secure(MposServer.rhc("personCreditHandle", "unbind"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String cardNo = call.need("cardNo", "请选择银行卡");
            synchronized (state) {
                List<BankCardEndpoints.BoundCard> list = auth.boundCards.getOrDefault(m.customerNo, new ArrayList<>());
                if (!list.removeIf(c -> c.cardNo.equals(cardNo))) {
                    return Reply.fail(Codes.FAIL, "该卡未绑定");
                }
            }
            return Reply.ok(null);
        });

        // ------------------------------------------------------------ quick pay (card not present)
        // The SMS for a quick payment: an order for the amount, paid once its code comes back.
        MposServer.Handler quickSms = call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String phone = call.get("phone");
            if (phone == null || !phone.matches("^1[0-9]{10}$")) {
                return Reply.fail(Codes.FAIL, "请输入正确的手机号");
            }
            java.math.BigDecimal amount = amount(call.get("payAmount"));
            QuickOrder order = new QuickOrder();
            order.customerNo = m.customerNo;
            order.phone = phone;
            order.amount = amount;
            order.expires = state.now() + ServerState.SMS_VALID_MILLIS;
            String orderNo;
            synchronized (old) {
                orderNo = "Q" + m.customerNo.substring(1) + String.format(java.util.Locale.ROOT, "%04d", old.nextOrder++);
                old.quickOrders.put(orderNo, order);
            }
            state.issueSms(phone, "quickPay");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", orderNo);
            return Reply.ok(out);
        };
        server.secure(MposServer.rhc("paymentOwnerCardHandle", "SMS"), quickSms);
        server.secure(MposServer.rhc("quickInfoHandle", "getPaymentSmsCode"), quickSms);
        server.secure(MposServer.rhc("paymentOwnerCardHandle", "QUICK"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String orderNo = call.need("orderNo", "请先获取短信验证码");
            QuickOrder order;
            synchronized (old) {
                order = old.quickOrders.get(orderNo);
            }
            if (order == null || !order.customerNo.equals(m.customerNo) || order.expires < state.now()) {
                return Reply.fail(Codes.FAIL, "订单不存在或已失效，请重新获取验证码");
            }
            if (amount(call.get("payAmount")).compareTo(order.amount) != 0) {
                return Reply.fail(Codes.FAIL, "交易金额与订单不一致");
            }
            String cardNo = call.get("payerAcc") != null ? call.get("payerAcc") : call.get("creditCard");
            if (cardNo == null || !CardRules.validCardNumber(cardNo.replace(" ", ""))) {
                return Reply.fail(Codes.FAIL, "付款卡号不正确");
            }
            if (!state.checkSms(order.phone, call.get("smsCode"), "quickPay")) {
                return Reply.fail(Codes.FAIL, "短信验证码错误");
            }
            ServerState.Payment p = new ServerState.Payment();
            p.customerNo = m.customerNo;
            p.kind = "QUICK";
            p.orderNo = orderNo;
            p.amount = MoneyEndpoints.money(order.amount);
            p.cardNo = cardNo.replace(" ", "");
            p.time = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT).format(new java.util.Date(state.now()));
            synchronized (state) {
                state.payments.add(p);
            }
            synchronized (old) {
                old.quickOrders.remove(orderNo);
            }
            server.log().write("QUICKPAY " + m.customerNo + " " + p.amount + " " + orderNo);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", orderNo);
            return Reply.ok(out);
        });
        // The balance of the older screens (accountQuery without a flag).
        server.secure(MposServer.rhc("accountQuery", null), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("balance", MoneyEndpoints.money(MoneyEndpoints.ledger(server).balance(m)));
            return Reply.ok(out);
        });
        // ------------------------------------------------------------ authentication of the older screens
        server.secure(MposServer.rhc("refreshInfoHandle", "weiXinInfo"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            return Reply.ok(oldStatus(state, old, m));
        });
        // The first step of the older authentication: the owner's name and ID number, the shop's name.
        server.secure(MposServer.rhc("additionalAnyInfoHandle", "addBaseInfo"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String idNo = call.need("identityNo", "请输入身份证号");
            String name = call.need("legalPerson", "请输入姓名");
            if (!CardRules.validIdNumber(idNo)) {
                return Reply.fail(Codes.FAIL, "身份证号码不正确");
            }
            synchronized (state) {
                if (account.identityNo != null && !idNo.equalsIgnoreCase(account.identityNo)) {
                    return Reply.fail(Codes.FAIL, "身份证号码与已认证信息不一致");
                }
                account.identityNo = idNo;
                account.personalName = name;
                m.fullName = call.need("customerName", "请输入商户名称");
            }
            return Reply.ok(null);
        });
        // the merchant's base data and settlement account (the older real-name page)
        server.secure(MposServer.rhc("refreshInfoHandle", "getCustomerBasiInfo"), call -> {
            call.stack = Call.Stack.B;
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            Map<String, Object> d = new LinkedHashMap<>();
            synchronized (state) {
                d.put("customerName", m.fullName);
                d.put("identityNo", account.identityNo);
                d.put("bankAccountNo", m.settleCard ? m.cardNo : null);
                d.put("bankAccountName", m.settleCard ? account.personalName : null);
                d.put("openBankName", m.settleCard ? m.bankName : null);
            }
            return Reply.ok(d);
        });
        // ID pictures (idendityPic: pic_04 hand-held, pic_05 front, pic_06 back, or with the card's
        // data front/back/hand) and the business licence (bussLicPic: pic_01, pic_03). These come
        // in clear (sendRequestPost) or with the pictures beside the payload.
        server.secure(MposServer.rhc("weChartAuthHandle", null), call -> {
            call.stack = Call.Stack.B;
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            if ("bussLicPic".equals(call.get("authType"))) {
                if (AuthEndpoints.picture(call, "pic_01") == null || AuthEndpoints.picture(call, "pic_03") == null) {
                    return Reply.fail(Codes.FAIL, "请上传营业执照照片");
                }
                synchronized (old) {
                    old.bussLic.put(m.customerNo, "00");
                }
                return Reply.ok(null);
            }
            for (String pic : new String[]{"pic_04", "pic_05", "pic_06"}) {
                if (AuthEndpoints.picture(call, pic) == null) {
                    return Reply.fail(Codes.FAIL, "请上传身份证照片");
                }
            }
            String idNo = call.get("identityNo");
            synchronized (state) {
                if (idNo != null) {
                    if (account.identityNo == null) {
                        if (!CardRules.validIdNumber(idNo)) {
                            return Reply.fail(Codes.FAIL, "身份证号码不正确");
                        }
                        account.identityNo = idNo;
                        account.personalName = call.get("legalPerson");
                    } else if (!idNo.equalsIgnoreCase(account.identityNo)) {
                        return Reply.fail(Codes.FAIL, "身份证号码与已认证信息不一致");
                    }
                }
                m.idFront = m.idBack = m.idHand = true;
                m.customerTypeLevel = AuthEndpoints.level(auth, m);
            }
            server.log().write("OLDAUTH " + m.customerNo + " id pictures -> " + m.nextPage());
            return Reply.ok(null);
        });
        // The settlement account (first time, or changed): the same card rules as the current screens.
        MposServer.Handler settle = call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                if (!(m.idFront && m.idBack && m.idHand)) {
                    server.log().write("OLDSETTLE refused: no ID pictures");
                    return Reply.fail(Codes.FAIL, "请先完成身份证认证");
                }
                BankCardEndpoints.SettleCard form = BankCardEndpoints.settleForm(call, account.personalName, true);
                if (form.phoneNo == null) {
                    form.phoneNo = account.phone;
                }
                Reply problem = BankCardEndpoints.checkSettle(call, form);
                if (problem != null) {
                    server.log().write("OLDSETTLE refused: " + problem.msg);
                    return problem;
                }
                BankCardEndpoints.putDefault(auth, m, form);
                server.log().write("OLDSETTLE " + m.customerNo + " " + form.bankAccountNo);
            }
            return Reply.ok(null);
        };
        server.secure(MposServer.rhc("ownerAuthHandle", null), settle);
        server.secure(MposServer.rhc("settleAccountModify", null), settle);
        server.secure(MposServer.rhc("openBusinessHandle", null), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            if (call.get("address") == null) {
                return Reply.fail(Codes.FAIL, "请输入经营地址");
            }
            synchronized (state) {
                if (!(m.idFront && m.idBack && m.idHand && m.settleCard)) {
                    return Reply.fail(Codes.FAIL, "请先完成实名认证");
                }
            }
            synchronized (old) {
                old.posOpen.put(m.customerNo, "00");
            }
            return Reply.ok(null);
        });
        // The branches of a bank in a city, whose name holds the words asked ([code, name] pairs).
        server.secure(MposServer.rhc("organizationHandle", "sabkName"), call -> {
            String bank = CardRules.BANKS.get(CardRules.bankNumber(call.need("bankCode", "请选择开户银行")));
            String area = call.need("areaCode", "请选择开户地区");
            String cityName = null;
            for (Map<String, String> cities : BankCardEndpoints.CITIES.values()) {
                if (cities.containsKey(area)) {
                    cityName = cities.get(area);
                }
            }
            if (bank == null || cityName == null) {
                return Reply.fail(Codes.FAIL, "暂无数据");
            }
            String like = call.get("bankName") == null ? "" : call.get("bankName").trim();
            List<List<String>> branches = new ArrayList<>();
            Map<String, String> districts = BankCardEndpoints.DISTRICTS.getOrDefault(area, Collections.emptyMap());
            List<String> names = new ArrayList<>();
            names.add(cityName + "分行营业部");
            for (String d : districts.values()) {
                names.add(cityName + d + "支行");
            }
            int i = 1;
            for (String n : names) {
                String name = bank + n;
                String code = CardRules.bankNumber(call.get("bankCode")) + area + String.format(java.util.Locale.ROOT, "%03d", i++);
                if (name.contains(like)) {
                    branches.add(java.util.Arrays.asList(code, name));
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("openBranches", branches);
            return Reply.ok(out);
        });

        // ------------------------------------------------------------ the POS host
        // The older reader procedures send the ISO 8583 message as hex and read the answer as hex;
        // the current ones use Base64. Both reach the same host (CardEndpoints.Host), so sign-in,
        // purchase and signature go through one terminal state.
        CardEndpoints.Host host = CardEndpoints.host(server);
        server.secure(MposServer.rhc("posServerHandle", null), call ->
                Reply.ok(hostAnswer(server.log(), host, AuthEndpoints.merchant(state, call), call.need("data", "缺少报文"), null)));
        server.secure(MposServer.rhc("paymentOwnerCardHandle", null), call ->
                Reply.ok(hostAnswer(server.log(), host, AuthEndpoints.merchant(state, call), call.need("data", "缺少报文"), call)));
        server.secure(MposServer.rhc("signServerHandle", null), call ->
                Reply.ok(hostAnswer(server.log(), host, AuthEndpoints.merchant(state, call), call.need("data", "缺少报文"), null)));
        // Questions and answers of the older Q&A screen (a JSON array of texts), and the tip line
        // the older payment screens show (its title).
        server.secure(MposServer.rhc("questionAndAnswerHandle", "questionAndAnswer"), call -> {
            synchronized (old) {
                return Reply.ok(MposServer.GSON.toJson(old.questions));
            }
        });
        server.secure(MposServer.rhc("questionAndAnswerHandle", "title"), call -> {
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (old) {
                out.put("title", old.questions.isEmpty() ? "" : old.questions.get(0));
            }
            return Reply.ok(MposServer.GSON.toJson(out));
        });
        // The older device activation list (ElecSignActivity after a trade of a reader not yet open).
        server.secure(MposServer.rhc("posAcivityHandle", "getOpenFeePosByCustNo"), call ->
                Reply.ok(host.openFeeDevices(AuthEndpoints.merchant(state, call))));
        // The readers bound to the merchant (the older device list: GetBindDeviceListBean.posList).
        server.secure(MposServer.rhc("refreshInfoHandle", "getPosBindEntry"), call -> {
            call.stack = Call.Stack.B;
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (state) {
                out.put("posList", new ArrayList<>(m.posList));
            }
            return Reply.ok(out);
        });
    }

    /** Answers an ISO 8583 message in the encoding it came in (hex from the older procedures, else Base64). */
    static String hostAnswer(ServerLog log, CardEndpoints.Host host, ServerState.Merchant m, String data, Call payment) {
        boolean hex = data.length() % 2 == 0 && data.matches("[0-9A-Fa-f]+");
        if (!hex) {
            return host.answer(m, data, payment);
        }
        byte[] request = new byte[data.length() / 2];
        for (int i = 0; i < request.length; i++) {
            request[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] reply = java.util.Base64.getDecoder().decode(host.answer(m, java.util.Base64.getEncoder().encodeToString(request), payment));
        try {
            com.talnerel.base.core.iso8583.UnionPayBean answer = com.talnerel.base.core.iso8583.Iso8583Parser.parse(reply, null);
            log.write("HEX8583 " + answer.getMti() + " " + answer.getCardAcceptorTerminalId() + " -> " + answer.getResponseCode());
        } catch (Exception e) {
            log.write("HEX8583 reply not readable: " + e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : reply) {
            sb.append(String.format(java.util.Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** The older status answer (PosStatusBean): ID pictures, business licence, POS business. */
    static Map<String, Object> oldStatus(ServerState state, State old, ServerState.Merchant m) {
        Map<String, Object> s = new LinkedHashMap<>();
        synchronized (state) {
            s.put("authIdCardStatus", m.idFront && m.idBack && m.idHand ? "00" : "02");
        }
        synchronized (old) {
            s.put("authBussLicStatus", old.bussLic.getOrDefault(m.customerNo, "02"));
            s.put("posOpenStatus", old.posOpen.getOrDefault(m.customerNo, "02"));
        }
        return s;
    }

    /** Whether an SMS for this purpose and phone was sent and its window is still open. */
    static boolean recentSms(ServerState state, State old, String key) {
        synchronized (old) {
            Long until = old.smsSent.get(key);
            // a code the current app's screens asked for counts too (one SMS record for both stacks)
            return until != null && until >= state.now() || state.smsLive(key.substring(key.indexOf('/') + 1), key.substring(0, 6));
        }
    }

    private static java.math.BigDecimal amount(String text) {
        try {
            java.math.BigDecimal a = new java.math.BigDecimal(text.trim());
            if (a.signum() > 0 && a.scale() <= 2) {
                return a;
            }
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw ServerState.abort(Codes.FAIL, "交易金额不正确");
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
            Map<String, Object> st = oldStatus(state, old, m);
            d.put("authBussLicStatus", st.get("authBussLicStatus"));
            d.put("posOpenStatus", st.get("posOpenStatus"));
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
