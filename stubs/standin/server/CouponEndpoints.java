// Stand-in for the app's own servers: vouchers and merchant coupons. The vouchers a
// merchant holds (cash coupons, red packets, rate coupons), which of them a payment may use, and
// the alliance of merchants whose coupons the app recommends by city and category.
package standin.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Vouchers: every merchant is issued the newcomer pack when it is first asked about (issuedPack).
 * A voucher is USED once redeemed (redeem), EXPIRED after its end on the server clock, else
 * ISSUED. A payment of an amount may use an issued voucher that was received, is within its dates,
 * is of a type the payment allows, whose face value is below the amount, and whose condition holds:
 * SINGLE, the amount reaches the condition value; TOTAL, the merchant's paid sales so far reach it.
 * Several vouchers go together only if all may be combined (isUnionUse Y) and no two are of one type.
 * <p>
 * Coupons: the alliance (alliance) lists merchants by city and category with their coupon price
 * (fixed yuan, or a discount rate); a partner in chargingPartners charges for using them.
 */
public final class CouponEndpoints implements MposServer.Endpoints {

    private static final Map<ServerState, Book> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());
    static final long DAY = 24L * 3600 * 1000;

    public static Book book(MposServer server) {
        return BOOKS.get(server.state());
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Book book = new Book(server);
        BOOKS.put(state, book);

        // ------------------------------------------------------------ vouchers
        MposServer.Handler list = call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String status = call.get("vouchersStatus");
            boolean usable = "1".equals(call.get("queryType"));
            BigDecimal amount = decimal(call.get("transAmount"));
            Set<String> types = types(call.get("couponType"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Voucher v : book.vouchers(m)) {
                if (status != null && !status.equals(v.status(state.now()))) {
                    continue;
                }
                if (usable && book.problem(m, v, amount, types) != null) {
                    continue;
                }
                out.add(v.toMap(state.now()));
            }
            return Reply.ok(MoneyEndpoints.page(out, call.get("currentPage"), call.get("pageSize")));
        };
        server.secure("walletApp/activity/getCashCouponList", list);
        server.secure(MposServer.rhc("cashCouponHandle", "getCashCouponListByParams"), list);

        server.secure(MposServer.rhc("cashCouponHandle", "checkCashCouponValid"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String numbers = call.need("vouchersNo", "请选择现金券");
            synchronized (book) {
                if (book.allianceMember(numbers) != null) {
                    return Reply.ok(new LinkedHashMap<>());
                }
            }
            BigDecimal amount = decimal(call.get("transAmount"));
            return Reply.ok(book.check(m, numbers, amount));
        });

        // ------------------------------------------------------------ merchant coupons
        server.secure(MposServer.rhc("customerRecommendHandle", "getCustomerLm"), call -> {
            List<Map<String, Object>> lm = new ArrayList<>();
            for (Map.Entry<String, String> e : Book.CATEGORIES.entrySet()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("lmNo", e.getKey());
                c.put("lmName", e.getValue());
                lm.add(c);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("lmList", lm);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("customerRecommendHandle", "getCustomerWithLmRecommend"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            return Reply.ok(book.search(m, call.get("cityCode"), null, null));
        });
        server.secure(MposServer.rhc("customerRecommendHandle", "searchLmCustomer"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            List<Map<String, Object>> found = book.search(m, call.get("cityCode"), call.get("lmNo"), call.get("customerName"));
            return Reply.ok(MoneyEndpoints.page(found, call.get("pageStart"), null));
        });
        server.secure(MposServer.rhc("customerRecommendHandle", "getCouponRecommend"), call -> {
            List<Map<String, Object>> still = new ArrayList<>();
            String json = call.get("customerNos");
            List<?> numbers = json == null ? Collections.emptyList() : MposServer.GSON.fromJson(json, List.class);
            synchronized (book) {
                for (Object no : numbers) {
                    Member member = book.allianceMember(String.valueOf(no));
                    if (member != null) {
                        still.add(member.toMap());
                    }
                }
            }
            return Reply.ok(still);
        });
        server.secure(MposServer.rhc("refreshInfoHandle", "findRegulationsArea"), call -> {
            Map<String, List<Map<String, Object>>> byProvince = new LinkedHashMap<>();
            for (String[] city : Book.CITIES) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("name", city[1]);
                c.put("cityCode", city[2]);
                byProvince.computeIfAbsent(city[0], k -> new ArrayList<>()).add(c);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byProvince.entrySet()) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("province", e.getKey());
                p.put("citys", e.getValue());
                out.add(p);
            }
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("refreshInfoHandle", "validatePartnerIsCharge"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String partner = call.get("partnerNo") != null ? call.get("partnerNo") : m.partnerNo;
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (book) {
                out.put("isCharge", book.chargingPartners.contains(partner) ? "Y" : "N");
            }
            return Reply.ok(out);
        });
    }

    // ---------------------------------------------------------------- model

    /** A voucher issued to a merchant. */
    public static final class Voucher {
        public String serial;
        public String couponNo;
        public String name;
        /** CASH_COUPON, RED_PACKET or RATE_COUPON. */
        public String type;
        public BigDecimal faceValue;
        public BigDecimal conditionValue;
        /** SINGLE (one payment reaches it) or TOTAL (the merchant's sales so far reach it). */
        public String useCondition;
        public String useDesc;
        /** FIXED_DATE (validBegin..validEnd) or FIXED_PERIOD (inDate days from receipt). */
        public String indateType;
        public long validBegin;
        public long validEnd;
        public int inDate;
        public boolean received = true;
        public long receivedAt;
        public boolean unionUse;
        public long usedAt;
        public String usedOrder;
        public String usedTransType;

        public long begin() {
            return "FIXED_PERIOD".equals(indateType) && received ? receivedAt : validBegin;
        }

        public long end() {
            return "FIXED_PERIOD".equals(indateType) && received ? receivedAt + inDate * DAY : validEnd;
        }

        public String status(long now) {
            if (usedAt > 0) {
                return "USED";
            }
            return now > end() ? "EXPIRED" : "ISSUED";
        }

        Map<String, Object> toMap(long now) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", serial);
            v.put("couponNo", couponNo);
            v.put("couponName", name);
            v.put("couponType", type);
            v.put("couponFaceVal", MoneyEndpoints.money(faceValue));
            v.put("conditionValue", MoneyEndpoints.money(conditionValue));
            v.put("useCondition", useCondition);
            v.put("useDesc", useDesc);
            v.put("couponStatus", status(now));
            v.put("couponRcvStatus", received ? "TRUE" : "FALSE");
            v.put("couponBeginDate", received ? MoneyEndpoints.time(begin()) : null);
            v.put("couponEndDate", received ? MoneyEndpoints.time(end()) : null);
            v.put("validBeginDate", MoneyEndpoints.time(validBegin));
            v.put("validEndDate", MoneyEndpoints.time(validEnd));
            v.put("inDate", String.valueOf(inDate));
            v.put("indateType", indateType);
            v.put("isUnionUse", unionUse ? "Y" : "N");
            v.put("issueSerialno", serial);
            v.put("selected", false);
            if (usedAt > 0) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("completeTime", MoneyEndpoints.time(usedAt));
                t.put("externalId", usedOrder);
                t.put("transType", usedTransType);
                v.put("transList", t);
            }
            return v;
        }
    }

    /** A merchant of the alliance and its coupon. */
    public static final class Member {
        public String bankCustomerNo;
        public String customerName;
        public String lmNo;
        public String cityCode;
        public String recommendCusNo;
        /** Yuan for "fixed", a rate (0.95: 95%) for "percent". */
        public String facePrice;
        public String recommendFacePriceType;
        public int buyCount;

        Map<String, Object> toMap() {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("bankCustomerNo", bankCustomerNo);
            c.put("customerName", customerName);
            c.put("lmNo", lmNo);
            c.put("recommendCusNo", recommendCusNo);
            c.put("facePrice", facePrice);
            c.put("recommendFacePriceType", recommendFacePriceType);
            c.put("buyCount", String.valueOf(buyCount));
            c.put("charge", false);
            return c;
        }
    }

    /** Vouchers and coupons of one server. */
    public static final class Book {
        static final Map<String, String> CATEGORIES = new LinkedHashMap<>();
        /** province, city, city code (the location service's codes). */
        static final String[][] CITIES = {
                {"上海市", "上海市", "289"},
                {"广东省", "广州市", "257"},
                {"广东省", "深圳市", "340"},
                {"浙江省", "杭州市", "179"},
                {"北京市", "北京市", "131"},
        };

        static {
            CATEGORIES.put("LM01", "餐饮美食");
            CATEGORIES.put("LM02", "休闲娱乐");
            CATEGORIES.put("LM03", "购物超市");
            CATEGORIES.put("LM04", "生活服务");
            CATEGORIES.put("LM05", "酒店住宿");
            CATEGORIES.put("LM06", "美容美发");
            CATEGORIES.put("LM07", "汽车服务");
        }

        private final ServerState state;
        private final MposServer server;
        /** customerNo -> the vouchers issued to it. */
        public final Map<String, List<Voucher>> vouchers = new LinkedHashMap<>();
        public final List<Member> alliance = new ArrayList<>();
        public final Set<String> chargingPartners = new HashSet<>();
        private int nextSerial = 1;

        Book(MposServer server) {
            this.server = server;
            this.state = server.state();
            chargingPartners.add("P0001");
            String[][] members = {
                    {"289", "LM01", "老城隍庙小吃", "fixed", "20.00"},
                    {"289", "LM02", "外滩观光游船", "percent", "0.90"},
                    {"289", "LM03", "徐家汇生鲜超市", "fixed", "10.00"},
                    {"289", "LM04", "静安洗衣坊", "fixed", "15.00"},
                    {"289", "LM05", "浦江假日酒店", "percent", "0.85"},
                    {"289", "LM06", "南京路美发沙龙", "fixed", "30.00"},
                    {"289", "LM07", "虹桥汽车美容", "fixed", "25.00"},
                    {"257", "LM01", "上下九茶餐厅", "fixed", "15.00"},
                    {"257", "LM03", "天河便利超市", "percent", "0.95"},
                    {"340", "LM01", "华强北粥铺", "fixed", "12.00"},
                    {"340", "LM06", "福田美甲店", "fixed", "0"},
                    {"179", "LM02", "西湖茶艺馆", "percent", "0.88"},
                    {"179", "LM05", "湖滨民宿", "fixed", "50.00"},
                    {"131", "LM01", "胡同涮肉馆", "fixed", "25.00"},
            };
            int n = 1;
            for (String[] a : members) {
                Member member = new Member();
                member.cityCode = a[0];
                member.lmNo = a[1];
                member.customerName = a[2];
                member.recommendFacePriceType = a[3];
                member.facePrice = a[4];
                member.bankCustomerNo = String.format(Locale.ROOT, "B%08d", n);
                member.recommendCusNo = String.format(Locale.ROOT, "R%08d", n);
                alliance.add(member);
                n++;
            }
        }

        /** The merchant's vouchers; a merchant first asked about is issued the newcomer pack. */
        public synchronized List<Voucher> vouchers(ServerState.Merchant m) {
            List<Voucher> list = vouchers.get(m.customerNo);
            if (list == null) {
                list = new ArrayList<>();
                vouchers.put(m.customerNo, list);
                issuedPack(m, list);
            }
            List<Voucher> sorted = new ArrayList<>(list);
            sorted.sort(Comparator.comparingLong(Voucher::end));
            return sorted;
        }

        /** The newcomer pack, dated from the merchant's creation. */
        private void issuedPack(ServerState.Merchant m, List<Voucher> list) {
            long created = MoneyEndpoints.parse("yyyy-MM-dd HH:mm:ss", m.createTime);
            if (created == 0L) {
                created = state.now();
            }
            list.add(voucher("C001", "新户立减券", "CASH_COUPON", "5.00", "100.00", "SINGLE", "FIXED_DATE",
                    created, created + 30 * DAY, 0, true, "单笔刷卡满100元立减5元；每笔限用一张", created));
            list.add(voucher("R001", "收款红包", "RED_PACKET", "2.00", "50.00", "SINGLE", "FIXED_PERIOD",
                    created, created + 30 * DAY, 7, true, "领取后7天内有效；可与现金券同时使用", created));
            list.add(voucher("F001", "费率抵扣券", "RATE_COUPON", "3.00", "1000.00", "TOTAL", "FIXED_DATE",
                    created, created + 90 * DAY, 0, false, "累计收款满1000元后可用；不可与其他券同时使用", created));
            server.log().write("VOUCHER newcomer pack for " + m.customerNo);
        }

        /** Issues one voucher to the merchant (tests and the newcomer pack). */
        public synchronized Voucher voucher(String couponNo, String name, String type, String face, String condition,
                                            String useCondition, String indateType, long begin, long end, int inDate,
                                            boolean unionUse, String desc, long receivedAt) {
            Voucher v = new Voucher();
            v.serial = String.format(Locale.ROOT, "V%s%06d", new SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                    .format(new Date(state.now())), nextSerial++);
            v.couponNo = couponNo;
            v.name = name;
            v.type = type;
            v.faceValue = new BigDecimal(face);
            v.conditionValue = new BigDecimal(condition);
            v.useCondition = useCondition;
            v.indateType = indateType;
            v.validBegin = begin;
            v.validEnd = end;
            v.inDate = inDate;
            v.unionUse = unionUse;
            v.useDesc = desc;
            v.receivedAt = receivedAt;
            return v;
        }

        /** Gives the merchant a voucher made with voucher(...). */
        public synchronized void issue(ServerState.Merchant m, Voucher v) {
            vouchers(m);
            vouchers.get(m.customerNo).add(v);
        }

        /** Why the voucher can't pay this amount with these types allowed; null when it can. */
        public synchronized String problem(ServerState.Merchant m, Voucher v, BigDecimal amount, Set<String> types) {
            long now = state.now();
            if (!"ISSUED".equals(v.status(now))) {
                return "现金券已使用或已过期";
            }
            if (!v.received) {
                return "现金券尚未领取";
            }
            if (now < v.begin()) {
                return "现金券尚未生效";
            }
            if (types != null && !types.contains(v.type)) {
                return "当前结算方式不支持该券";
            }
            if (amount == null || amount.compareTo(v.faceValue) <= 0) {
                return "交易金额须大于券面额";
            }
            BigDecimal reach = "TOTAL".equals(v.useCondition) ? paidTotal(m) : amount;
            if (reach.compareTo(v.conditionValue) < 0) {
                return "未满足使用条件";
            }
            return null;
        }

        /** Everything the merchant has been paid so far (all kinds). */
        BigDecimal paidTotal(ServerState.Merchant m) {
            MoneyEndpoints.Ledger ledger = MoneyEndpoints.ledger(server);
            BigDecimal sum = BigDecimal.ZERO;
            if (ledger != null) {
                for (MoneyEndpoints.Sale s : ledger.allSales(m)) {
                    if (s.paid()) {
                        sum = sum.add(s.amount);
                    }
                }
            }
            return sum;
        }

        /** Checks the vouchers (comma list of serials) for one payment: {deductAmount, payAmount}. */
        synchronized Map<String, Object> check(ServerState.Merchant m, String serials, BigDecimal amount) {
            List<Voucher> chosen = chosen(m, serials);
            BigDecimal deduct = BigDecimal.ZERO;
            Set<String> seenTypes = new HashSet<>();
            for (Voucher v : chosen) {
                String problem = problem(m, v, amount, null);
                if (problem != null) {
                    throw ServerState.abort(Codes.FAIL, v.name + "：" + problem);
                }
                if (chosen.size() > 1 && (!v.unionUse || !seenTypes.add(v.type))) {
                    throw ServerState.abort(Codes.FAIL, "所选现金券不可同时使用");
                }
                deduct = deduct.add(v.faceValue);
            }
            if (amount == null || deduct.compareTo(amount) >= 0) {
                throw ServerState.abort(Codes.FAIL, "抵扣金额须小于交易金额");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("deductAmount", MoneyEndpoints.money(deduct));
            out.put("payAmount", MoneyEndpoints.money(amount.subtract(deduct)));
            return out;
        }

        private List<Voucher> chosen(ServerState.Merchant m, String serials) {
            Set<String> wanted = new LinkedHashSet<>();
            for (String s : serials.split(",")) {
                if (!s.trim().isEmpty()) {
                    wanted.add(s.trim());
                }
            }
            List<Voucher> chosen = new ArrayList<>();
            for (Voucher v : vouchers(m)) {
                if (wanted.remove(v.serial)) {
                    chosen.add(v);
                }
            }
            if (chosen.isEmpty() || !wanted.isEmpty()) {
                throw ServerState.abort(Codes.FAIL, "现金券不存在");
            }
            return chosen;
        }

        /**
         * Redeems the vouchers a payment used (the card host calls this with the vouchersNo of a
         * purchase it approved): they become USED with the trade they paid.
         */
        public synchronized void redeem(ServerState.Merchant m, String serials, BigDecimal amount, String orderNo, String transType) {
            check(m, serials, amount);
            for (Voucher v : chosen(m, serials)) {
                v.usedAt = state.now();
                v.usedOrder = orderNo;
                v.usedTransType = transType;
            }
            server.log().write("VOUCHER redeemed " + serials + " by " + m.customerNo + " order " + orderNo);
        }

        Member allianceMember(String bankCustomerNo) {
            for (Member member : alliance) {
                if (member.bankCustomerNo.equals(bankCustomerNo)) {
                    return member;
                }
            }
            return null;
        }

        /** Alliance merchants of a city (any city when null), category and name part, the caller excluded. */
        synchronized List<Map<String, Object>> search(ServerState.Merchant m, String cityCode, String lmNo, String name) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Member member : alliance) {
                if ((cityCode == null || cityCode.equals(member.cityCode))
                        && (lmNo == null || lmNo.equals(member.lmNo))
                        && (name == null || member.customerName.contains(name.trim()))
                        && !member.bankCustomerNo.equals(m.customerNo)) {
                    out.add(member.toMap());
                }
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- helpers

    static BigDecimal decimal(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The coupon types a payment allows: null (all) for ALL or none given. */
    static Set<String> types(String couponType) {
        if (couponType == null || "ALL".equalsIgnoreCase(couponType.trim())) {
            return null;
        }
        return new HashSet<>(Arrays.asList(couponType.trim().split("\\s*,\\s*")));
    }
}
