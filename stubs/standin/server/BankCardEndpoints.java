// Stand-in for the app's own servers: settlement cards (first authentication, change, add, edit,
// list, default, unbind) with the opening place lists, quick-pay cards (bank lookup and search,
// SMS-confirmed binding, list, credit card pictures), and the quota and rates of each level.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BankCardEndpoints implements MposServer.Endpoints {

    private static final String PHONE = "^1[0-9]{10}$";
    /** Answer code of a settlement card whose number belongs to another bank than the one chosen. */
    public static final String BANK_MISMATCH = "4";
    /** Answer code of a bind that the bank wants confirmed on its own page (mobileData.htmlContent). */
    public static final String BANK_PAGE = "03";

    /** A settlement card of a merchant; priority 1 is the default card. */
    public static final class SettleCard {
        public String code;
        public int priority;
        public String bankCode;
        public String bankAccountName;
        public String bankAccountNo;
        public String openBankName;
        public String province;
        public String city;
        public String phoneNo;

        Map<String, Object> toMap() {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("code", code);
            c.put("priority", priority);
            c.put("bankCode", CardRules.LETTERS.getOrDefault(bankCode, bankCode));
            c.put("bankAccountName", bankAccountName);
            c.put("bankAccountNo", bankAccountNo);
            return c;
        }
    }

    /** A quick-pay card bound by SMS. */
    public static final class BoundCard {
        public String bindNo;
        public String cardNo;
        /** DEBIT_CARD or CREDIT_CARD. */
        public String cardType;
        public String bankCode;
        public String bankName;
        public String phoneNo;
        public String holder;
        public String validDate;
        /** Sizes of the card pictures (arm-held, front) once uploaded. */
        public int armPicture;
        public int frontPicture;

        Map<String, Object> toMap() {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("cardType", cardType);
            c.put("bindNo", bindNo);
            c.put("cardNo", cardNo);
            c.put("bankCode", bankCode);
            c.put("phoneNo", phoneNo);
            c.put("bankName", bankName);
            return c;
        }
    }

    /** Provinces and their cities (code, name). */
    static final Map<String, String> PROVINCES = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> CITIES = new LinkedHashMap<>();

    static {
        place("110000", "北京市", "110100", "北京市");
        place("310000", "上海市", "310100", "上海市");
        place("440000", "广东省", "440100", "广州市", "440300", "深圳市", "440600", "佛山市");
        place("330000", "浙江省", "330100", "杭州市", "330200", "宁波市");
        place("320000", "江苏省", "320100", "南京市", "320500", "苏州市");
        place("510000", "四川省", "510100", "成都市");
    }

    /** Districts of some cities (code, name); a city without any answers "no data". */
    static final Map<String, Map<String, String>> DISTRICTS = new LinkedHashMap<>();

    static {
        district("110100", "110101", "东城区", "110105", "朝阳区");
        district("310100", "310101", "黄浦区", "310115", "浦东新区");
        district("440100", "440103", "荔湾区", "440106", "天河区");
        district("440300", "440304", "福田区", "440305", "南山区");
        district("330100", "330102", "上城区", "330106", "西湖区");
        district("320100", "320102", "玄武区", "320106", "鼓楼区");
        district("510100", "510104", "锦江区", "510107", "武侯区");
    }

    private static void district(String city, String... districts) {
        Map<String, String> d = new LinkedHashMap<>();
        for (int i = 0; i + 1 < districts.length; i += 2) {
            d.put(districts[i], districts[i + 1]);
        }
        DISTRICTS.put(city, d);
    }

    private static void place(String code, String name, String... cities) {
        PROVINCES.put(code, name);
        Map<String, String> c = new LinkedHashMap<>();
        for (int i = 0; i + 1 < cities.length; i += 2) {
            c.put(cities[i], cities[i + 1]);
        }
        CITIES.put(code, c);
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        AuthEndpoints.State st = AuthEndpoints.state(state);
        synchronized (state) {
            for (ServerState.Account a : state.accounts.values()) {
                for (ServerState.Merchant m : a.merchants) {
                    if (m.settleCard && m.cardNo != null && cards(st, m.customerNo).isEmpty()) {
                        SettleCard c = new SettleCard();
                        c.code = st.nextCode("SC");
                        c.priority = 1;
                        CardRules.Bin bin = CardRules.bin(m.cardNo);
                        c.bankCode = bin == null ? null : bin.bankCode;
                        c.bankAccountName = a.personalName;
                        c.bankAccountNo = m.cardNo;
                        c.openBankName = m.bankName;
                        cards(st, m.customerNo).add(c);
                    }
                }
            }
        }

        // ------------------------------------------------------------ opening places
        server.secure("walletApp/provinces/findAllProvince", call -> Reply.ok(places(PROVINCES)));
        server.secure("walletApp/provinces/findCityByCode", call -> {
            Map<String, String> cities = CITIES.get(call.need("code", "请选择省份"));
            if (cities == null) {
                return Reply.fail(Codes.FAIL, "省份不存在");
            }
            return Reply.ok(places(cities));
        });

        // The address picker's lists (ServerRequests.findProvince / findCity): provinces, the
        // cities of a province, the districts of a city ("01" when a city has none).
        server.open(MposServer.rhc("organizationHandle", "province"), call -> Reply.ok(places(PROVINCES)));
        server.open(MposServer.rhc("organizationHandle", "city"), call -> {
            String code = call.need("code", "请选择省份");
            Map<String, String> children = CITIES.containsKey(code) ? CITIES.get(code) : DISTRICTS.get(code);
            if (children == null || children.isEmpty()) {
                return Reply.fail(Codes.FAIL, "暂无数据");
            }
            return Reply.ok(places(children));
        });

        // ------------------------------------------------------------ settlement cards
        server.secure("walletApp/certification/debitCard", call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                if (!(m.idFront && m.idBack && m.idHand)) {
                    return Reply.fail(Codes.FAIL, "请先完成身份证认证");
                }
                SettleCard form = settleForm(call, account.personalName, true);
                Reply problem = checkSettle(call, form);
                if (problem != null) {
                    return problem;
                }
                putDefault(st, m, form);
                server.log().write("SETTLE " + m.customerNo + " authenticated " + form.bankAccountNo + " -> " + m.nextPage());
                return Reply.ok(null);
            }
        });
        server.secure("walletApp/bankManage/updateSettleAccount", call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                if (defaultCard(st, m.customerNo) == null) {
                    return Reply.fail(Codes.FAIL, "请先认证结算卡");
                }
                SettleCard form = settleForm(call, account.personalName, true);
                Reply problem = checkSettle(call, form);
                if (problem != null) {
                    return problem;
                }
                putDefault(st, m, form);
                server.log().write("SETTLE " + m.customerNo + " changed to " + form.bankAccountNo);
                return Reply.ok(null);
            }
        });
        server.secure("walletApp/settle/add", call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                if (defaultCard(st, m.customerNo) == null) {
                    return Reply.fail(Codes.FAIL, "请先认证结算卡");
                }
                SettleCard form = settleForm(call, account.personalName, false);
                Reply problem = checkSettle(call, form);
                if (problem != null) {
                    return problem;
                }
                List<SettleCard> list = cards(st, m.customerNo);
                for (SettleCard c : list) {
                    if (c.bankAccountNo.equals(form.bankAccountNo)) {
                        return Reply.fail(Codes.FAIL, "该卡已添加");
                    }
                }
                form.code = st.nextCode("SC");
                form.priority = list.size() + 1;
                list.add(form);
                server.log().write("SETTLE " + m.customerNo + " added " + form.bankAccountNo);
                return Reply.ok(null);
            }
        });
        server.secure("walletApp/settle/edit", call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                SettleCard card = find(st, m.customerNo, call.get("code"));
                if (card == null) {
                    return Reply.fail(Codes.FAIL, "结算卡不存在");
                }
                SettleCard form = settleForm(call, account.personalName, false);
                Reply problem = checkSettle(call, form);
                if (problem != null) {
                    return problem;
                }
                card.bankAccountNo = form.bankAccountNo;
                card.bankCode = form.bankCode;
                card.openBankName = form.openBankName;
                card.province = form.province;
                card.city = form.city;
                card.phoneNo = form.phoneNo;
                card.bankAccountName = form.bankAccountName;
                if (card.priority == 1) {
                    m.cardNo = card.bankAccountNo;
                    m.bankName = card.openBankName;
                }
                server.log().write("SETTLE " + m.customerNo + " edited " + card.code);
                return Reply.ok(null);
            }
        });
        server.secure("walletApp/settle/list", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (SettleCard c : cards(st, m.customerNo)) {
                    out.add(c.toMap());
                }
                return Reply.ok(out);
            }
        });
        server.secure("walletApp/settle/priority", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                SettleCard card = find(st, m.customerNo, call.get("code"));
                if (card == null) {
                    return Reply.fail(Codes.FAIL, "结算卡不存在");
                }
                makeDefault(st, m, card);
                server.log().write("SETTLE " + m.customerNo + " default " + card.code);
                return Reply.ok(null);
            }
        });
        server.secure("walletApp/settle/unbind", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                SettleCard card = find(st, m.customerNo, call.get("code"));
                if (card == null) {
                    return Reply.fail(Codes.FAIL, "结算卡不存在");
                }
                if (card.priority == 1) {
                    return Reply.fail(Codes.FAIL, "默认结算卡不能解绑，请先将其他卡设为默认");
                }
                List<SettleCard> list = cards(st, m.customerNo);
                list.remove(card);
                renumber(list);
                server.log().write("SETTLE " + m.customerNo + " unbound " + card.code);
                return Reply.ok(null);
            }
        });

        // ------------------------------------------------------------ quick-pay cards
        server.secure(MposServer.rhc("personCreditHandle", "findCardBankName"), call -> {
            String number = digits(call.get("cardNo"));
            if (!CardRules.validCardNumber(number)) {
                return Reply.fail(Codes.FAIL, "银行卡号不正确");
            }
            CardRules.Bin bin = CardRules.bin(number);
            if (bin == null) {
                return Reply.fail(Codes.FAIL, "暂不支持该银行卡");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("cardType", bin.credit ? 1 : 0);
            info.put("openBankName", CardRules.LETTERS.get(bin.bankCode));
            info.put("bankName", bin.bankName);
            return Reply.ok(info);
        });
        server.secure(MposServer.rhc("bankCardHandle", "findBankByLikeName"), call -> {
            String like = call.get("bankName") == null ? "" : call.get("bankName").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, String> b : CardRules.BANKS.entrySet()) {
                if (b.getValue().contains(like)) {
                    Map<String, Object> bank = new LinkedHashMap<>();
                    bank.put("isQuick", "Y");
                    bank.put("bankCode", CardRules.LETTERS.get(b.getKey()));
                    bank.put("bankName", b.getValue());
                    out.add(bank);
                }
            }
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("bankCardHandle", "sendBindSms"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                BoundCard card = bindForm(call);
                Reply problem = checkBind(st, account, m, card, call);
                if (problem != null) {
                    return problem;
                }
                state.issueSms(card.phoneNo, "bindCard");
                return Reply.ok(null);
            }
        });
        server.secure(MposServer.rhc("bankCardHandle", "toBindCard"), call -> {
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                BoundCard card = bindForm(call);
                Reply problem = checkBind(st, account, m, card, call);
                if (problem != null) {
                    return problem;
                }
                if (!state.checkSms(card.phoneNo, call.get("smsCode"), "bindCard")) {
                    return Reply.fail(Codes.FAIL, "短信验证码错误");
                }
                card.bindNo = st.nextCode("BC");
                bound(st, m.customerNo).add(card);
                server.log().write("BINDCARD " + m.customerNo + " " + card.cardType + " " + card.cardNo);
                return Reply.ok(null);
            }
        });
        server.secure(MposServer.rhc("bankCardHandle", "findBindCardList"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (BoundCard c : bound(st, m.customerNo)) {
                    out.add(c.toMap());
                }
                return Reply.ok(out);
            }
        });
        server.secure(MposServer.rhc("personCreditHandle", "addCreditCardArmPic"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String number = digits(call.get("cardNo"));
            byte[] arm = AuthEndpoints.picture(call, "creditCardArmPic");
            byte[] front = AuthEndpoints.picture(call, "creditCardPic");
            if (arm == null) {
                return Reply.fail(Codes.FAIL, "请上传手持信用卡照片");
            }
            synchronized (state) {
                BoundCard card = null;
                for (BoundCard c : bound(st, m.customerNo)) {
                    if (c.cardNo.equals(number) && "CREDIT_CARD".equals(c.cardType)) {
                        card = c;
                    }
                }
                if (card == null) {
                    return Reply.fail(Codes.FAIL, "请先绑定该信用卡");
                }
                card.armPicture = arm.length;
                if (front != null) {
                    card.frontPicture = front.length;
                }
                m.customerTypeLevel = AuthEndpoints.level(st, m);
                server.log().write("BINDCARD " + m.customerNo + " pictures of " + card.cardNo + " -> level " + m.customerTypeLevel);
                return Reply.ok(null);
            }
        });

        // ------------------------------------------------------------ quota and rates
        MposServer.Handler lines = call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                m.customerTypeLevel = AuthEndpoints.level(st, m);
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("baseCustomer", tier(AuthEndpoints.LEVEL_BASIC));
                q.put("authCustomer", tier(AuthEndpoints.LEVEL_CERTIFIED));
                q.put("tAuthCustomer", tier(AuthEndpoints.LEVEL_ADVANCED));
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("t0", "50000");
                card.put("creditCard", cardQuota("20000", "50000", "100000"));
                q.put("authCard", card);
                return Reply.ok(q);
            }
        };
        server.secure("walletApp/customer/getMyLines", lines);
        server.secure("walletApp/customer/allFeeQuery", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                return Reply.ok(rates(AuthEndpoints.level(st, m), 0));
            }
        });
        server.secure("walletApp/customer/getVIPFee", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            synchronized (state) {
                return Reply.ok(rates(AuthEndpoints.level(st, m), call.get("pckCode") == null ? 0 : 5));
            }
        });
    }

    // ---------------------------------------------------------------- settlement card rules

    static SettleCard settleForm(Call call, String holder, boolean first) {
        SettleCard c = new SettleCard();
        c.phoneNo = call.get("phoneNo");
        c.bankAccountNo = digits(call.get("bankAccountNo"));
        c.bankCode = call.get("bankCode");
        c.province = call.get("province");
        c.city = call.get("city");
        c.openBankName = call.get("openBankName");
        c.bankAccountName = first || call.get("bankAccountName") == null ? holder : call.get("bankAccountName");
        return c;
    }

    /** The form's checks; null when it may be saved. */
    static Reply checkSettle(Call call, SettleCard c) {
        if (c.phoneNo == null || !c.phoneNo.matches(PHONE)) {
            return Reply.fail(Codes.FAIL, "请输入正确的预留手机号");
        }
        if (!CardRules.validCardNumber(c.bankAccountNo)) {
            return Reply.fail(Codes.FAIL, "银行卡号不正确");
        }
        c.bankCode = CardRules.bankNumber(c.bankCode);
        if (c.bankCode == null) {
            return Reply.fail(Codes.FAIL, "请选择开户银行");
        }
        Map<String, String> cities = c.province == null ? null : CITIES.get(c.province);
        if (cities == null || c.city == null || !cities.containsKey(c.city)) {
            return Reply.fail(Codes.FAIL, "请选择开户地区");
        }
        if (c.bankAccountName == null) {
            return Reply.fail(Codes.FAIL, "请先完成实名认证");
        }
        CardRules.Bin bin = CardRules.bin(c.bankAccountNo);
        if (bin != null && bin.credit) {
            return Reply.fail(Codes.FAIL, "结算卡须为借记卡");
        }
        if (bin != null && !bin.bankCode.equals(c.bankCode) && !"N".equals(call.get("isValidateCardNo"))) {
            return Reply.of(BANK_MISMATCH, "卡号与开户行不一致", null);
        }
        if (c.openBankName == null) {
            c.openBankName = CardRules.BANKS.get(c.bankCode);
        }
        return null;
    }

    /** The form becomes the default card: the old default is replaced, or the card is added first. */
    static void putDefault(AuthEndpoints.State st, ServerState.Merchant m, SettleCard form) {
        List<SettleCard> list = cards(st, m.customerNo);
        SettleCard same = null;
        for (SettleCard c : list) {
            if (c.bankAccountNo.equals(form.bankAccountNo)) {
                same = c;
            }
        }
        SettleCard old = defaultCard(st, m.customerNo);
        if (same != null) {
            list.remove(same);
        } else if (old != null) {
            list.remove(old);
        }
        form.code = same != null ? same.code : old != null ? old.code : st.nextCode("SC");
        form.priority = 0;
        list.add(0, form);
        renumber(list);
        m.settleCard = true;
        m.cardNo = form.bankAccountNo;
        m.bankName = form.openBankName;
        m.customerTypeLevel = AuthEndpoints.level(st, m);
    }

    private static void makeDefault(AuthEndpoints.State st, ServerState.Merchant m, SettleCard card) {
        List<SettleCard> list = cards(st, m.customerNo);
        list.remove(card);
        list.add(0, card);
        renumber(list);
        m.cardNo = card.bankAccountNo;
        m.bankName = card.openBankName;
    }

    private static void renumber(List<SettleCard> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).priority = i + 1;
        }
    }

    static List<SettleCard> cards(AuthEndpoints.State st, String customerNo) {
        synchronized (st) {
            List<SettleCard> list = st.settleCards.computeIfAbsent(customerNo, k -> new ArrayList<>());
            list.sort(Comparator.comparingInt(c -> c.priority));
            return list;
        }
    }

    static SettleCard defaultCard(AuthEndpoints.State st, String customerNo) {
        for (SettleCard c : cards(st, customerNo)) {
            if (c.priority == 1) {
                return c;
            }
        }
        return null;
    }

    private static SettleCard find(AuthEndpoints.State st, String customerNo, String code) {
        for (SettleCard c : cards(st, customerNo)) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> places(Map<String, String> table) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : table.entrySet()) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("code", e.getKey());
            p.put("name", e.getValue());
            list.add(p);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("openingPlaces", list);
        return out;
    }

    // ---------------------------------------------------------------- quick-pay card rules

    private static BoundCard bindForm(Call call) {
        BoundCard c = new BoundCard();
        c.cardNo = digits(call.get("cardNo"));
        c.cardType = call.get("cardType");
        c.bankCode = call.get("bankCode");
        c.bankName = call.get("bankName");
        c.phoneNo = call.get("phoneNo");
        c.holder = call.get("cardholderName");
        c.validDate = call.get("validDate");
        return c;
    }

    private static Reply checkBind(AuthEndpoints.State st, ServerState.Account account, ServerState.Merchant m, BoundCard c, Call call) {
        if (account.identityNo == null) {
            return Reply.fail(Codes.FAIL, "请先完成实名认证");
        }
        if (!CardRules.validCardNumber(c.cardNo)) {
            return Reply.fail(Codes.FAIL, "银行卡号不正确");
        }
        if (!"DEBIT_CARD".equals(c.cardType) && !"CREDIT_CARD".equals(c.cardType)) {
            return Reply.fail(Codes.FAIL, "请选择卡类型");
        }
        CardRules.Bin bin = CardRules.bin(c.cardNo);
        if (bin != null && bin.credit != "CREDIT_CARD".equals(c.cardType)) {
            return Reply.fail(Codes.FAIL, bin.credit ? "该卡为信用卡" : "该卡为储蓄卡");
        }
        String number = CardRules.bankNumber(c.bankCode);
        if (bin != null && number != null && !number.equals(bin.bankCode)) {
            return Reply.fail(Codes.FAIL, "卡号与所选银行不一致");
        }
        if (number == null) {
            number = bin == null ? null : bin.bankCode;
        }
        if (number == null) {
            return Reply.fail(Codes.FAIL, "暂不支持该银行卡");
        }
        c.bankCode = CardRules.LETTERS.get(number);
        if (c.bankName == null) {
            c.bankName = CardRules.BANKS.get(number);
        }
        if (c.holder != null && !c.holder.equals(account.personalName)) {
            return Reply.fail(Codes.FAIL, "持卡人须为本人");
        }
        String idNo = call.get("identityNo");
        if (idNo != null && !idNo.equalsIgnoreCase(account.identityNo)) {
            return Reply.fail(Codes.FAIL, "身份证号与实名信息不一致");
        }
        if (c.phoneNo == null || !c.phoneNo.matches(PHONE)) {
            return Reply.fail(Codes.FAIL, "请输入正确的预留手机号");
        }
        if ("CREDIT_CARD".equals(c.cardType)) {
            String cvn2 = call.get("cvn2");
            if (cvn2 == null || !cvn2.matches("\\d{3}")) {
                return Reply.fail(Codes.FAIL, "请输入正确的安全码");
            }
            if (c.validDate == null || !c.validDate.matches("\\d{4}")) {
                return Reply.fail(Codes.FAIL, "请输入正确的有效期");
            }
        }
        for (BoundCard b : bound(st, m.customerNo)) {
            if (b.cardNo.equals(c.cardNo)) {
                return Reply.fail(Codes.FAIL, "该卡已绑定");
            }
        }
        return null;
    }

    static List<BoundCard> bound(AuthEndpoints.State st, String customerNo) {
        synchronized (st) {
            return st.boundCards.computeIfAbsent(customerNo, k -> new ArrayList<>());
        }
    }

    static boolean hasBoundCard(AuthEndpoints.State st, String customerNo) {
        return !bound(st, customerNo).isEmpty();
    }

    static BoundCard firstCredit(AuthEndpoints.State st, String customerNo) {
        for (BoundCard c : bound(st, customerNo)) {
            if ("CREDIT_CARD".equals(c.cardType)) {
                return c;
            }
        }
        return null;
    }

    static boolean hasCreditCardPictures(AuthEndpoints.State st, String customerNo) {
        for (BoundCard c : bound(st, customerNo)) {
            if ("CREDIT_CARD".equals(c.cardType) && c.armPicture > 0) {
                return true;
            }
        }
        return false;
    }

    private static String digits(String s) {
        return s == null ? null : s.replaceAll("\\s", "");
    }

    // ---------------------------------------------------------------- quota and rates

    /** A level's limits: single, cardDaily, cusDaily for credit and debit cards, magnetic stripe, T0. */
    static Map<String, String> quotaOf(String level) {
        Map<String, String> q = new LinkedHashMap<>();
        switch (level == null ? "" : level) {
            case AuthEndpoints.LEVEL_ADVANCED:
                q.put("magnetic", "20000");
                q.put("t0", "200000");
                q.put("single", "50000");
                q.put("cardDaily", "200000");
                q.put("cusDaily", "300000");
                q.put("debitSingle", "50000");
                q.put("debitDaily", "100000");
                q.put("debitCusDaily", "100000");
                break;
            case AuthEndpoints.LEVEL_CERTIFIED:
                q.put("magnetic", "10000");
                q.put("t0", "100000");
                q.put("single", "50000");
                q.put("cardDaily", "100000");
                q.put("cusDaily", "100000");
                q.put("debitSingle", "20000");
                q.put("debitDaily", "50000");
                q.put("debitCusDaily", "50000");
                break;
            case AuthEndpoints.LEVEL_BASIC:
                q.put("magnetic", "5000");
                q.put("t0", "50000");
                q.put("single", "20000");
                q.put("cardDaily", "50000");
                q.put("cusDaily", "50000");
                q.put("debitSingle", "10000");
                q.put("debitDaily", "20000");
                q.put("debitCusDaily", "20000");
                break;
            default:
                q.put("magnetic", "0");
                q.put("t0", "0");
                q.put("single", "0");
                q.put("cardDaily", "0");
                q.put("cusDaily", "0");
                q.put("debitSingle", "0");
                q.put("debitDaily", "0");
                q.put("debitCusDaily", "0");
        }
        return q;
    }

    private static Map<String, Object> tier(String level) {
        Map<String, String> q = quotaOf(level);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("magneticCard", q.get("magnetic"));
        t.put("t0", q.get("t0"));
        t.put("creditCard", cardQuota(q.get("single"), q.get("cardDaily"), q.get("cusDaily")));
        t.put("debitCard", cardQuota(q.get("debitSingle"), q.get("debitDaily"), q.get("debitCusDaily")));
        return t;
    }

    private static Map<String, Object> cardQuota(String single, String cardDaily, String cusDaily) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("single", single);
        c.put("cardDaily", cardDaily);
        c.put("cusDaily", cusDaily);
        return c;
    }

    /**
     * The rates of a level in hundredths of a percent: credit cards pay less at a higher level;
     * discount (hundredths) comes off every percentage (VIP package).
     */
    static Map<String, Object> rates(String level, int discount) {
        int step = AuthEndpoints.LEVEL_ADVANCED.equals(level) ? 5 : AuthEndpoints.LEVEL_CERTIFIED.equals(level) ? 3 : 0;
        int credit = 63 - step - discount;
        Map<String, Object> pos = new LinkedHashMap<>();
        pos.put("CREDIT_CARD", card(rate(credit, "3.00", "不封顶"), rate(credit - 3, "0.00", "不封顶")));
        pos.put("DEBIT_CARD", card(rate(55 - discount, "3.00", "封顶25元"), rate(50 - discount, "0.00", "封顶20元")));
        Map<String, Object> quick = new LinkedHashMap<>();
        quick.put("CREDIT_CARD", card(rate(credit + 5, "2.00", null), rate(credit + 2, "0.00", null)));
        Map<String, Object> face = new LinkedHashMap<>();
        face.put("CREDIT_CARD", card(rate(38 - discount, "0.00", null), rate(35 - discount, "0.00", null)));
        Map<String, Object> faceA = new LinkedHashMap<>();
        faceA.put("CREDIT_CARD", card(rate(45 - discount, "0.00", null), rate(42 - discount, "0.00", null)));
        Map<String, Object> union = new LinkedHashMap<>();
        Map<String, Object> unionCard = new LinkedHashMap<>();
        unionCard.put("t0", periods(38 - discount, credit, "1.00"));
        unionCard.put("t1", periods(35 - discount, credit - 3, "0.00"));
        union.put("CREDIT_CARD", unionCard);
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("MPOS", pos);
        total.put("QUICK", quick);
        total.put("CUPQRC", union);
        total.put("FACE", face);
        total.put("FACEPAY", face);
        total.put("FACEPAY_A", faceA);
        return total;
    }

    private static Map<String, Object> card(Map<String, Object> t0, Map<String, Object> t1) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("t0", t0);
        c.put("t1", t1);
        return c;
    }

    private static Map<String, Object> rate(int hundredths, String serviceFee, String top) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("fee", percent(hundredths));
        r.put("serviceFeeStr", serviceFee + "元/笔");
        r.put("not0ServiceFee", "0.00");
        r.put("platformFeeStr", top);
        return r;
    }

    private static List<Map<String, Object>> periods(int small, int large, String serviceFee) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> up = rate(large, serviceFee, null);
        up.put("startAmount", "1000");
        up.put("endAmount", "50000");
        Map<String, Object> low = rate(small, serviceFee, null);
        low.put("startAmount", "0");
        low.put("endAmount", "1000");
        list.add(up);
        list.add(low);
        return list;
    }

    private static String percent(int hundredths) {
        return String.format(Locale.ROOT, "%d.%02d%%", hundredths / 100, hundredths % 100);
    }
}
