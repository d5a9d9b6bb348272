// Stand-in for the app's own servers: the money after the sale. Collection records by
// type and date, settlement (remittance) records, the wallet balance and withdrawals (one order,
// or several merged), all computed from the trades the server holds: the card host's purchases
// (CardEndpoints) and the other payments in ServerState.payments.
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Rules the endpoints share:
 * <ul>
 * <li>A sale is settled T1 (the night after its day) unless it was taken T0. Its fee is the
 * merchant's rate (BankCardEndpoints.rates, by level) of its kind and settlement; what the merchant
 * is owed is the amount less that fee (the "net").</li>
 * <li>The balance is the net of today's T1 sales not withdrawn yet. Those sales are the orders that
 * can be withdrawn (findNoSettleOrder) at once (T1 to T0): the fee is the difference of the T0 and
 * T1 rates on the net plus the T0 service fee, and an order whose fee eats its whole net can't be
 * withdrawn. A merged withdrawal pays the rate part for each order and the service fee once.</li>
 * <li>A withdrawal needs a settlement card; it is processing until mpos.server.remitMinutes (default
 * 10) have passed on the server clock, then paid. Sales of past days not withdrawn are paid by the
 * nightly settlement at 00:00 of the next day.</li>
 * <li>Date filters take yyyy-MM-dd (or yyyyMMdd) days, both ends included; a start after the end is
 * refused.</li>
 * </ul>
 */
public final class MoneyEndpoints implements MposServer.Endpoints {

    private static final Map<ServerState, Ledger> LEDGERS = Collections.synchronizedMap(new WeakHashMap<>());
    static final int PAGE_SIZE = 10;

    public static Ledger ledger(MposServer server) {
        return LEDGERS.get(server.state());
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Ledger ledger = new Ledger(server);
        LEDGERS.put(state, ledger);

        // ------------------------------------------------------------ collection records
        server.secure("walletApp/record/posSlotCardRecord", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "startDate", "endDate");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Sale s : page(ledger.sales(m, days, "POS"), call.get("start"), call.get("limit"))) {
                orders.add(ledger.swipeRecord(m, s));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orders", orders);
            return Reply.ok(out);
        });
        server.secure("walletApp/record/quickPayMentRecord", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "startDate", "endDate");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Sale s : page(ledger.sales(m, days, "QUICK", "FACE"), call.get("start"), call.get("limit"))) {
                list.add(ledger.quickRecord(m, s));
            }
            return Reply.ok(list);
        });
        server.secure("walletApp/record/unionPayQRCodeRecord", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "startDate", "endDate");
            List<Sale> all = ledger.sales(m, days, "QR");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Sale s : page(all, call.get("start"), call.get("limit"))) {
                list.add(ledger.qrRecord(m, s));
            }
            int size = size(call.get("limit"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("totalNumberOfPages", (all.size() + size - 1) / size);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("pageData", list);
            out.put("pageInfo", info);
            return Reply.ok(out);
        });
        server.secure("walletApp/record/debitCardRecord", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "startDate", "endDate");
            return Reply.ok(page(ledger.remits(m, days), call.get("start"), call.get("limit")));
        });

        // ------------------------------------------------------------ balance
        server.secure(MposServer.rhc("accountQuery", "getBalanceInfo"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("balance", money(ledger.balance(m)));
            return Reply.ok(out);
        });

        // ------------------------------------------------------------ withdrawals
        server.secure("walletApp/withdrawal/findNoSettleOrder", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : ledger.orders(m)) {
                list.add(o.toMap());
            }
            return Reply.ok(list);
        });
        server.secure("walletApp/withdrawal/t1ConvertT0Settle", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            List<String> flows = new ArrayList<>();
            flows.add(call.need("flowId", "请选择提现订单"));
            Withdrawal w = ledger.withdraw(m, flows, false, null);
            return Reply.of(Codes.OK0, "提现申请已提交", w.summary());
        });
        server.secure("walletApp/withdrawal/mergeOrder", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            List<String> flows = new ArrayList<>();
            for (Object o : call.list("flowIdList")) {
                if (o != null) {
                    flows.add(String.valueOf(o));
                }
            }
            if (flows.isEmpty()) {
                return Reply.fail(Codes.FAIL, "请选择合并提现订单");
            }
            Withdrawal w = ledger.withdraw(m, flows, true, call.get("settleCode"));
            return Reply.of(Codes.OK0, "提现申请已提交", w.summary());
        });
        server.secure("walletApp/withdrawal/queryMergeList", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "startDate", "endDate");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Withdrawal w : ledger.withdrawals(m, true, days, call.get("status"))) {
                list.add(w.mergeRecord());
            }
            return Reply.ok(page(list, call.get("start"), call.get("limit")));
        });
        server.secure("walletApp/withdrawal/queryMergedOrderList", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String requestNo = call.need("requestNo", "缺少提现单号");
            Withdrawal w = ledger.withdrawal(m, requestNo);
            if (w == null || !w.merged) {
                return Reply.fail(Codes.FAIL, "提现记录不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : w.orders) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("requestNo", o.flowId);
                d.put("amountTxt", money(o.net));
                d.put("createTime", o.businessTime);
                list.add(d);
            }
            return Reply.ok(page(list, call.get("start"), call.get("limit")));
        });
        server.secure("walletApp/withdrawal/findWithdrawalOrder", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String[] days = days(state, call, "createTimeStart", "createTimeEnd");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Withdrawal w : ledger.withdrawals(m, false, days, call.get("status"))) {
                list.add(w.withdrawalRecord());
            }
            return Reply.ok(page(list, call.get("pagingPage"), call.get("pagingNumberPer")));
        });
    }

    // ---------------------------------------------------------------- model

    /** A sale of a merchant, from whichever side took it. */
    static final class Sale {
        String customerNo;
        /** POS, QUICK, FACE or QR. */
        String kind;
        String orderNo;
        BigDecimal amount;
        String cardNo;
        long time;
        String status;
        String settleType;
        String subTransType;
        String posSn;
        boolean signed;

        boolean paid() {
            return "SUCCESS".equals(status);
        }
    }

    /** A T1 sale as an order that can be withdrawn. */
    public static final class Order {
        public String flowId;
        public BigDecimal net;
        public BigDecimal fee;
        public BigDecimal servicePart;
        public String businessTime;
        public String status;

        BigDecimal remit() {
            return net.subtract(fee);
        }

        Map<String, Object> toMap() {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("flow_id", flowId);
            o.put("amount", money(net));
            o.put("remit_amount", money(remit()));
            o.put("settle_fee", money(fee));
            o.put("business_time", businessTime);
            o.put("status", status);
            return o;
        }
    }

    /** One withdrawal request: one order (t1ConvertT0Settle) or several (mergeOrder). */
    public static final class Withdrawal {
        public final String requestNo;
        public final String customerNo;
        public final boolean merged;
        public final List<Order> orders = new ArrayList<>();
        public BigDecimal amount = BigDecimal.ZERO;
        public BigDecimal fee = BigDecimal.ZERO;
        public final long created;
        public final long paidAt;
        public String settleCode;
        String cardNo;
        String holder;
        private final Ledger ledger;

        Withdrawal(Ledger ledger, String requestNo, String customerNo, boolean merged, long created, long paidAt) {
            this.ledger = ledger;
            this.requestNo = requestNo;
            this.customerNo = customerNo;
            this.merged = merged;
            this.created = created;
            this.paidAt = paidAt;
        }

        public BigDecimal remit() {
            return amount.subtract(fee);
        }

        /** PROCESSING until the remittance time, then SUCCESS (on the server clock). */
        public String status() {
            return ledger.state.now() < paidAt ? "PROCESSING" : "SUCCESS";
        }

        Map<String, Object> summary() {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("requestNo", requestNo);
            s.put("amount", money(amount));
            s.put("fee", money(fee));
            s.put("remitAmount", money(remit()));
            return s;
        }

        Map<String, Object> mergeRecord() {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("requestNo", requestNo);
            r.put("amountTxt", money(amount));
            r.put("settleAmount", money(amount));
            r.put("settleAmountTxt", money(amount) + "元");
            r.put("remitAmountTxt", money(remit()) + "元");
            r.put("mergeFee", money(fee) + "元");
            r.put("status", status());
            r.put("createTime", time(created));
            r.put("updateTime", "SUCCESS".equals(status()) ? time(paidAt) : time(created));
            return r;
        }

        Map<String, Object> withdrawalRecord() {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("requestNo", requestNo);
            r.put("amount", money(remit()));
            r.put("status", status());
            r.put("createTime", time(created));
            return r;
        }
    }

    /** The money side of one server: the withdrawals made so far. */
    public static final class Ledger {
        final ServerState state;
        private final MposServer server;
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        private final Map<String, Withdrawal> byFlow = new HashMap<>();
        private int nextRequest = 1;

        Ledger(MposServer server) {
            this.server = server;
            this.state = server.state();
        }

        /** Minutes from a withdrawal request to its payment (system property mpos.server.remitMinutes). */
        static long remitMillis() {
            return Long.getLong("mpos.server.remitMinutes", 10L) * 60 * 1000;
        }

        /** Every sale of the merchant, newest first: the card host's trades and state.payments. */
        List<Sale> allSales(ServerState.Merchant m) {
            List<Sale> list = new ArrayList<>();
            Map<String, ServerState.Pos> terminals = new HashMap<>();
            synchronized (state) {
                for (ServerState.Pos p : m.posList) {
                    if (p.posCati != null) {
                        terminals.put(p.posCati, p);
                    }
                }
                for (ServerState.Payment p : state.payments) {
                    if (m.customerNo.equals(p.customerNo)) {
                        Sale s = new Sale();
                        s.customerNo = p.customerNo;
                        s.kind = p.kind;
                        s.orderNo = p.orderNo;
                        s.amount = new BigDecimal(p.amount).setScale(2, RoundingMode.HALF_UP);
                        s.cardNo = p.cardNo;
                        s.time = parse("yyyyMMddHHmmss", p.time);
                        s.status = p.status;
                        s.settleType = p.settleType == null ? "T1" : p.settleType;
                        s.subTransType = p.subTransType;
                        list.add(s);
                    }
                }
            }
            CardEndpoints.Host host = CardEndpoints.host(server);
            if (host != null) {
                synchronized (host) {
                    for (CardEndpoints.Trade t : host.trades) {
                        ServerState.Pos pos = terminals.get(t.posCati);
                        if (pos == null) {
                            continue;
                        }
                        Sale s = new Sale();
                        s.customerNo = m.customerNo;
                        s.kind = "POS";
                        s.orderNo = "P" + t.time + t.rrn.substring(Math.max(0, t.rrn.length() - 6));
                        s.amount = new BigDecimal(t.amount).setScale(2, RoundingMode.HALF_UP);
                        s.cardNo = t.pan;
                        s.time = parse("yyyyMMddHHmmss", t.time);
                        s.status = "SUCCESS";
                        s.settleType = "T1";
                        s.posSn = pos.posSn;
                        s.signed = t.signed;
                        list.add(s);
                    }
                }
            }
            list.sort(Comparator.comparingLong((Sale s) -> s.time).reversed());
            return list;
        }

        /** The merchant's sales of the given kinds whose day is within days (both ends included). */
        List<Sale> sales(ServerState.Merchant m, String[] days, String... kinds) {
            List<Sale> out = new ArrayList<>();
            for (Sale s : allSales(m)) {
                if (java.util.Arrays.asList(kinds).contains(s.kind) && within(day(s.time), days)) {
                    out.add(s);
                }
            }
            return out;
        }

        // ------------------------------------------------------------ fees

        /** {rate, service fee} of a sale's kind at a settlement (T0/T1), for the merchant's level. */
        @SuppressWarnings("unchecked")
        BigDecimal[] rate(ServerState.Merchant m, String kind, String settle, BigDecimal amount) {
            Map<String, Object> all;
            synchronized (state) {
                all = BankCardEndpoints.rates(AuthEndpoints.level(AuthEndpoints.state(state), m), 0);
            }
            String key = "POS".equals(kind) ? "MPOS" : "QR".equals(kind) ? "CUPQRC" : kind;
            Map<String, Object> card = (Map<String, Object>) ((Map<String, Object>) all.get(key)).get("CREDIT_CARD");
            Object r = card.get("T0".equals(settle) ? "t0" : "t1");
            Map<String, Object> chosen = null;
            if (r instanceof List) {
                for (Map<String, Object> period : (List<Map<String, Object>>) r) {
                    BigDecimal from = new BigDecimal(String.valueOf(period.get("startAmount")));
                    BigDecimal to = new BigDecimal(String.valueOf(period.get("endAmount")));
                    if (amount.compareTo(from) >= 0 && amount.compareTo(to) < 0) {
                        chosen = period;
                    }
                }
                if (chosen == null) {
                    chosen = ((List<Map<String, Object>>) r).get(0);
                }
            } else {
                chosen = (Map<String, Object>) r;
            }
            String fee = String.valueOf(chosen.get("fee")).replace("%", "");
            String service = String.valueOf(chosen.get("serviceFeeStr")).replace("元/笔", "");
            return new BigDecimal[]{new BigDecimal(fee).movePointLeft(2), new BigDecimal(service)};
        }

        /** The fee of a sale at its own settlement. */
        BigDecimal tradeFee(ServerState.Merchant m, Sale s) {
            BigDecimal[] r = rate(m, s.kind, s.settleType, s.amount);
            return s.amount.multiply(r[0]).add("T0".equals(s.settleType) ? r[1] : BigDecimal.ZERO)
                    .setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal net(ServerState.Merchant m, Sale s) {
            return s.amount.subtract(tradeFee(m, s));
        }

        // ------------------------------------------------------------ balance and orders

        private boolean today(long time) {
            return day(time).equals(day(state.now()));
        }

        /** Today's paid T1 sales as orders: WITHDRAWAL, or PROCESSING while their withdrawal is. */
        synchronized List<Order> orders(ServerState.Merchant m) {
            List<Order> list = new ArrayList<>();
            for (Sale s : allSales(m)) {
                if (!s.paid() || !"T1".equals(s.settleType) || !today(s.time)) {
                    continue;
                }
                Withdrawal w = byFlow.get(s.orderNo);
                if (w != null && !"PROCESSING".equals(w.status())) {
                    continue;
                }
                Order o = order(m, s);
                if (w != null) {
                    o.status = "PROCESSING";
                } else if (o.remit().signum() <= 0) {
                    continue;
                } else {
                    o.status = "WITHDRAWAL";
                }
                list.add(o);
            }
            return list;
        }

        private Order order(ServerState.Merchant m, Sale s) {
            BigDecimal[] t1 = rate(m, s.kind, "T1", s.amount);
            BigDecimal[] t0 = rate(m, s.kind, "T0", s.amount);
            Order o = new Order();
            o.flowId = s.orderNo;
            o.net = net(m, s);
            o.servicePart = t0[1].subtract(t1[1]);
            o.fee = o.net.multiply(t0[0].subtract(t1[0])).add(o.servicePart).setScale(2, RoundingMode.HALF_UP);
            o.businessTime = time(s.time);
            return o;
        }

        /** The net of today's T1 sales not withdrawn: what can still be withdrawn or settled tonight. */
        synchronized BigDecimal balance(ServerState.Merchant m) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Sale s : allSales(m)) {
                if (s.paid() && "T1".equals(s.settleType) && today(s.time) && !byFlow.containsKey(s.orderNo)) {
                    sum = sum.add(net(m, s));
                }
            }
            return sum;
        }

        /** Withdraws the orders (all must be withdrawable now and belong to the merchant). */
        synchronized Withdrawal withdraw(ServerState.Merchant m, List<String> flows, boolean merged, String settleCode) {
            String[] card = settleCard(m);
            if (card == null) {
                throw ServerState.abort(Codes.FAIL, "请先添加结算卡");
            }
            Map<String, Order> open = new LinkedHashMap<>();
            for (Order o : orders(m)) {
                open.put(o.flowId, o);
            }
            List<Order> chosen = new ArrayList<>();
            for (String flow : flows) {
                Order o = open.get(flow);
                if (o == null || !"WITHDRAWAL".equals(o.status)) {
                    throw ServerState.abort(Codes.FAIL, "订单" + flow + "不可提现");
                }
                if (chosen.contains(o)) {
                    throw ServerState.abort(Codes.FAIL, "订单" + flow + "重复提交");
                }
                chosen.add(o);
            }
            long now = state.now();
            Withdrawal w = new Withdrawal(this, (merged ? "M" : "W") + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)
                    .format(new Date(now)) + String.format(Locale.ROOT, "%04d", nextRequest++), m.customerNo, merged, now,
                    now + remitMillis());
            BigDecimal service = BigDecimal.ZERO;
            BigDecimal ratePart = BigDecimal.ZERO;
            for (Order o : chosen) {
                w.orders.add(o);
                w.amount = w.amount.add(o.net);
                ratePart = ratePart.add(o.fee.subtract(o.servicePart));
                service = service.max(o.servicePart);
            }
            w.fee = ratePart.add(service).setScale(2, RoundingMode.HALF_UP);
            if (w.remit().signum() <= 0) {
                throw ServerState.abort(Codes.FAIL, "提现金额不足以支付手续费");
            }
            w.settleCode = settleCode;
            w.cardNo = card[0];
            w.holder = card[1];
            withdrawals.add(w);
            for (Order o : chosen) {
                byFlow.put(o.flowId, w);
            }
            server.log().write("WITHDRAW " + w.requestNo + " " + m.customerNo + " orders=" + flows.size()
                    + " amount=" + money(w.amount) + " fee=" + money(w.fee));
            return w;
        }

        synchronized List<Withdrawal> withdrawals(ServerState.Merchant m, boolean merged, String[] days, String status) {
            List<Withdrawal> list = new ArrayList<>();
            for (int i = withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal w = withdrawals.get(i);
                if (w.customerNo.equals(m.customerNo) && w.merged == merged && within(day(w.created), days)
                        && (status == null || status.equals(w.status()))) {
                    list.add(w);
                }
            }
            return list;
        }

        synchronized Withdrawal withdrawal(ServerState.Merchant m, String requestNo) {
            for (Withdrawal w : withdrawals) {
                if (w.requestNo.equals(requestNo) && w.customerNo.equals(m.customerNo)) {
                    return w;
                }
            }
            return null;
        }

        /** {account number, holder} of the merchant's default settlement card, or null without one. */
        String[] settleCard(ServerState.Merchant m) {
            synchronized (state) {
                List<BankCardEndpoints.SettleCard> cards = AuthEndpoints.state(state).settleCards.get(m.customerNo);
                if (cards != null) {
                    for (BankCardEndpoints.SettleCard c : cards) {
                        if (c.priority == 1) {
                            return new String[]{c.bankAccountNo, c.bankAccountName};
                        }
                    }
                }
                if (m.settleCard && m.cardNo != null) {
                    for (ServerState.Account a : state.accounts.values()) {
                        if (a.merchants.contains(m)) {
                            return new String[]{m.cardNo, a.personalName};
                        }
                    }
                }
            }
            return null;
        }

        // ------------------------------------------------------------ remittances

        /** Payments to the settlement card, newest first: withdrawals, T0 sales and the nightly T1 settlements. */
        synchronized List<Map<String, Object>> remits(ServerState.Merchant m, String[] days) {
            List<Object[]> all = new ArrayList<>();
            String[] card = settleCard(m);
            String cardNo = card == null ? "" : mask(card[0]);
            String holder = card == null ? "" : card[1];
            for (Withdrawal w : withdrawals) {
                if (w.customerNo.equals(m.customerNo)) {
                    boolean done = "SUCCESS".equals(w.status());
                    all.add(new Object[]{w.created, remit(mask(w.cardNo), w.holder, w.remit(), w.merged ? "合并提现" : "T0提现",
                            done, w.created, done ? w.paidAt : w.created)});
                }
            }
            Map<String, BigDecimal> nightly = new LinkedHashMap<>();
            for (Sale s : allSales(m)) {
                if (!s.paid()) {
                    continue;
                }
                if ("T0".equals(s.settleType)) {
                    all.add(new Object[]{s.time, remit(cardNo, holder, net(m, s), "T0结算", true, s.time, s.time)});
                } else if (!today(s.time) && !byFlow.containsKey(s.orderNo)) {
                    nightly.merge(day(s.time), net(m, s), BigDecimal::add);
                }
            }
            for (Map.Entry<String, BigDecimal> e : nightly.entrySet()) {
                long at = parse("yyyy-MM-dd", e.getKey()) + 24L * 3600 * 1000;
                if (at <= state.now()) {
                    all.add(new Object[]{at, remit(cardNo, holder, e.getValue(), "T1结算", true, at, at)});
                }
            }
            all.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object[] r : all) {
                if (within(day((Long) r[0]), days)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) r[1];
                    out.add(map);
                }
            }
            return out;
        }

        private static Map<String, Object> remit(String cardNo, String holder, BigDecimal amount, String type, boolean done,
                                                 long created, long modified) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("bank_account_name", holder);
            r.put("bank_account_no", cardNo);
            r.put("remit_amount", money(amount));
            r.put("remit_type", type);
            r.put("status", done ? "1" : "0");
            r.put("statusDesc", done ? "已到账" : "处理中");
            r.put("create_time", time(created));
            r.put("last_modify_time", time(modified));
            return r;
        }

        // ------------------------------------------------------------ record rows

        private boolean settled(Sale s) {
            if ("T0".equals(s.settleType)) {
                return true;
            }
            Withdrawal w = byFlow.get(s.orderNo);
            return w != null ? "SUCCESS".equals(w.status()) : !today(s.time);
        }

        Map<String, Object> swipeRecord(ServerState.Merchant m, Sale s) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", s.orderNo);
            r.put("amount", money(s.amount));
            r.put("cardNo", mask(s.cardNo));
            r.put("status", s.paid() && settled(s) ? "SETTLED" : s.status);
            r.put("transTime", time(s.time));
            r.put("transType", "PURCHASE");
            r.put("settleType", s.settleType);
            r.put("shortName", m.shortName);
            r.put("posSn", s.posSn);
            r.put("customerFee", money(tradeFee(m, s)));
            r.put("isSign", s.signed ? "YES" : "NO");
            r.put("isInsured", "N");
            return r;
        }

        Map<String, Object> quickRecord(ServerState.Merchant m, Sale s) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("pay_order_no", s.orderNo);
            r.put("amountString", money(s.amount));
            r.put("cardNo", mask(s.cardNo));
            r.put("status", s.paid() && settled(s) ? "SETTLED" : s.status);
            r.put("create_time", time(s.time));
            r.put("customerfee", money(tradeFee(m, s)));
            r.put("externalid", "E" + s.orderNo);
            r.put("service_type", "FACE".equals(s.kind) ? "FACE_PAYMENT" : "AGREE_POINTS");
            r.put("settle_type", s.settleType);
            r.put("tran_type", "FACE".equals(s.kind) ? "CONSUME" : "QUICK");
            r.put("isInsured", "N");
            return r;
        }

        Map<String, Object> qrRecord(ServerState.Merchant m, Sale s) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNo", s.orderNo);
            r.put("amount", money(s.amount));
            r.put("cardNo", mask(s.cardNo));
            r.put("status", s.paid() && settled(s) ? "SETTLED" : s.status);
            r.put("transTime", time(s.time));
            r.put("subTransType", s.subTransType == null ? "CUPQRC" : s.subTransType);
            r.put("settleType", s.settleType);
            r.put("settle_type", s.settleType);
            r.put("description", "收款-" + m.shortName);
            r.put("isInsured", "N");
            return r;
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The day range of a record query: {first, last} as yyyy-MM-dd, both included. A missing end
     * is today (server clock); a missing start is the end; a start after the end, or a day that doesn't exist, is
     * refused.
     */
    static String[] days(ServerState state, Call call, String startKey, String endKey) {
        String end = normalDay(call.get(endKey), "结束日期");
        String start = normalDay(call.get(startKey), "开始日期");
        if (end == null) {
            end = day(state.now());
        }
        if (start == null) {
            start = end;
        }
        if (start.compareTo(end) > 0) {
            throw ServerState.abort(Codes.FAIL, "开始日期不能晚于结束日期");
        }
        return new String[]{start, end};
    }

    private static String normalDay(String text, String what) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.length() > 10) {
            t = t.substring(0, 10);
        }
        String[] patterns = {"yyyy-MM-dd", "yyyyMMdd"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
            f.setLenient(false);
            try {
                Date d = f.parse(t);
                if (f.format(d).equals(t)) {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
                }
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        throw ServerState.abort(Codes.FAIL, what + "格式不正确");
    }

    static boolean within(String day, String[] days) {
        return days == null || (day.compareTo(days[0]) >= 0 && day.compareTo(days[1]) <= 0);
    }

    private static int size(String limit) {
        try {
            int n = limit == null ? PAGE_SIZE : Integer.parseInt(limit.trim());
            return n > 0 ? n : PAGE_SIZE;
        } catch (NumberFormatException e) {
            return PAGE_SIZE;
        }
    }

    /** One page (1-based page number) of a list; an empty list past the end. */
    static <T> List<T> page(List<T> all, String start, String limit) {
        int size = size(limit);
        int page;
        try {
            page = start == null ? 1 : Math.max(1, Integer.parseInt(start.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(time));
    }

    static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /** A card number as the records show it: first 6 and last 4 digits. */
    static String mask(String cardNo) {
        if (cardNo == null || cardNo.length() < 11) {
            return cardNo;
        }
        return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }
}
