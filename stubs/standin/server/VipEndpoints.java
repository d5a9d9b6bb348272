// Stand-in for the app's own servers: VIP packages. The packages a merchant may buy
// (walletApp/customer/getMemberComBoInfo), the order a package is paid for
// (walletApp/customer/comBoCreateOrder), the card payment that pays it (its number travels in
// field 47 of the purchase message), and the system city code of a place (findSysCityCode).
package standin.server;

import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.UnionPayBean;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Packages: gold (黄金) and diamond (钻石), each with its price and days. A merchant holds at most one
 * membership (a package and its end on the server clock). It is offered its own package (to renew)
 * and every higher one; a member of the highest package sees only its own, which it cannot buy again
 * before it ends. An order names one offered package at its price; a newer order of the merchant
 * closes its unpaid ones. A POS card payment whose field 47 carries an order number (tag A1, as the
 * app's CouponPayloadBuilder.encodeWithHeader writes it) must be for the merchant's open order and
 * its exact amount, else it is refused before the card is charged; once the host approves it the
 * order is paid and the membership starts, or is extended from its end when the same package is
 * renewed.
 */
public final class VipEndpoints implements MposServer.Endpoints {

    static final long DAY = 24L * 3600 * 1000;
    public static final String WAIT_PAY = "WAIT_PAY";
    public static final String PAID = "PAID";
    public static final String CLOSED = "CLOSED";
    /** Between the checks of a payment and the host's answer: no second payment may start. */
    public static final String PAYING = "PAYING";

    private static final Map<MposServer, Shop> SHOPS = Collections.synchronizedMap(new WeakHashMap<>());

    /** System city code by the city part (first four digits) of an area code. */
    static final String[][] CITY_CODES = {
            {"1101", "1000"},   // 北京市
            {"3101", "2900"},   // 上海市
            {"3301", "3310"},   // 杭州市
            {"4401", "5810"},   // 广州市
            {"4403", "5840"},   // 深圳市
    };

    public static Shop shop(MposServer server) {
        return SHOPS.get(server);
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Shop shop = new Shop(server);
        SHOPS.put(server, shop);

        server.secure("walletApp/customer/getMemberComBoInfo", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            return Reply.ok(shop.offer(m));
        });
        server.secure("walletApp/customer/comBoCreateOrder", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            return shop.createOrder(m, call.get("ruleId"), call.get("pckCode"), call.get("saleMethod"));
        });
        // The card payment (flag POS): the host answers it as for any payment; one naming a package
        // order is checked first and pays the order once approved.
        server.secure(MposServer.rhc("paymentOwnerCardHandle", "POS"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String data = call.need("data", "缺少报文");
            String orderNo = Shop.orderNo(Shop.message(data));
            String problem = orderNo == null ? null : shop.problem(m, orderNo, data);
            if (problem != null) {
                server.log().write("VIP payment for " + orderNo + " refused: " + problem);
                return Reply.fail(Codes.FAIL, problem);
            }
            String answer = null;
            try {
                answer = OldStackEndpoints.hostAnswer(server.log(), CardEndpoints.host(server), m, data, call);
            } finally {
                if (orderNo != null) {
                    shop.settle(m, orderNo, answer);
                }
            }
            return Reply.ok(answer);
        });
        server.secure(MposServer.rhc("refreshInfoHandle", "findSysCityCode"), call -> {
            String adCode = call.get("adCode");
            for (String[] c : CITY_CODES) {
                if (adCode != null && adCode.startsWith(c[0])) {
                    return Reply.ok(c[1]);
                }
            }
            return Reply.ok("");
        });
    }

    /** A package on sale; rank orders them (a higher rank is the better package). */
    public static final class Package {
        public final String pckCode;
        public final String ruleId;
        public final String level;
        public final int rank;
        public String unitPrice;
        public int days;
        public final String saleMethod;

        Package(String pckCode, String ruleId, String level, int rank, String unitPrice, int days, String saleMethod) {
            this.pckCode = pckCode;
            this.ruleId = ruleId;
            this.level = level;
            this.rank = rank;
            this.unitPrice = unitPrice;
            this.days = days;
            this.saleMethod = saleMethod;
        }
    }

    /** A merchant's membership: its package until end (server clock). */
    public static final class Membership {
        public final Package pck;
        public long end;

        Membership(Package pck, long end) {
            this.pck = pck;
            this.end = end;
        }
    }

    /** An order of a package. */
    public static final class Order {
        public final String orderNo;
        public final String customerNo;
        public final Package pck;
        public final BigDecimal amount;
        public String status = WAIT_PAY;
        public String rrn;

        Order(String orderNo, String customerNo, Package pck, BigDecimal amount) {
            this.orderNo = orderNo;
            this.customerNo = customerNo;
            this.pck = pck;
            this.amount = amount;
        }
    }

    /** The packages, memberships and orders of one server. */
    public static final class Shop {
        private final MposServer server;
        public final List<Package> packages = new ArrayList<>();
        public final Map<String, Membership> members = new LinkedHashMap<>();
        public final Map<String, Order> orders = new LinkedHashMap<>();
        private long nextOrder = 1;

        Shop(MposServer server) {
            this.server = server;
            packages.add(new Package("PCK001", "R001", "黄金", 1,
                    System.getProperty("mpos.server.vip.gold", "99.00"), 90, "1"));
            packages.add(new Package("PCK002", "R002", "钻石", 2,
                    System.getProperty("mpos.server.vip.diamond", "299.00"), 365, "1"));
        }

        /** The merchant's membership while it lasts, else null. */
        public synchronized Membership membership(String customerNo) {
            Membership ms = members.get(customerNo);
            return ms == null || ms.end <= server.state().now() ? null : ms;
        }

        synchronized List<Map<String, Object>> offer(ServerState.Merchant m) {
            Membership ms = membership(m.customerNo);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Package p : packages) {
                if (!offered(ms, p, top())) {
                    continue;
                }
                boolean held = ms != null && ms.pck == p;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("pckCode", p.pckCode);
                c.put("ruleId", p.ruleId);
                c.put("level", p.level);
                c.put("unitPrice", p.unitPrice);
                c.put("saleMethod", p.saleMethod);
                c.put("effective", held ? null : String.valueOf(p.days));
                c.put("effectiveType", "0");
                c.put("effectiveEnd", held ? time(ms.end) : null);
                c.put("isCurrentComBoMember", held ? "Y" : "N");
                out.add(c);
            }
            return out;
        }

        private int top() {
            int top = 0;
            for (Package p : packages) {
                top = Math.max(top, p.rank);
            }
            return top;
        }

        private static boolean offered(Membership ms, Package p, int top) {
            if (ms == null) {
                return true;
            }
            return ms.pck.rank == top ? p == ms.pck : p.rank >= ms.pck.rank;
        }

        synchronized Reply createOrder(ServerState.Merchant m, String ruleId, String pckCode, String saleMethod) {
            Package p = null;
            for (Package each : packages) {
                if (each.ruleId.equals(ruleId)) {
                    p = each;
                }
            }
            if (p == null || (pckCode != null && !pckCode.equals(p.pckCode))) {
                return Reply.fail(Codes.FAIL, "套餐不存在");
            }
            if (saleMethod != null && !saleMethod.equals(p.saleMethod)) {
                return Reply.fail(Codes.FAIL, "套餐销售方式有误");
            }
            Membership ms = membership(m.customerNo);
            if (ms != null && ms.pck == p && p.rank == top()) {
                return Reply.fail(Codes.FAIL, "您已是该套餐会员，无需重复购买");
            }
            if (!offered(ms, p, top())) {
                return Reply.fail(Codes.FAIL, "该套餐不可购买");
            }
            for (Order o : orders.values()) {
                if (o.customerNo.equals(m.customerNo) && WAIT_PAY.equals(o.status)) {
                    o.status = CLOSED;
                }
            }
            String orderNo = "VIP" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(server.state().now()))
                    + String.format(Locale.ROOT, "%04d", nextOrder++);
            Order order = new Order(orderNo, m.customerNo, p, new BigDecimal(p.unitPrice));
            orders.put(orderNo, order);
            server.log().write("VIP order " + orderNo + " " + m.customerNo + " " + p.level + " " + p.unitPrice);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", orderNo);
            out.put("payUrl", null);
            return Reply.ok(out);
        }

        /** Why the payment may not pay the order, or null. */
        synchronized String problem(ServerState.Merchant m, String orderNo, String data) {
            Order order = orders.get(orderNo);
            if (order == null || !m.customerNo.equals(order.customerNo)) {
                return "订单不存在";
            }
            if (!WAIT_PAY.equals(order.status)) {
                return PAID.equals(order.status) ? "订单已支付" : PAYING.equals(order.status) ? "订单支付中" : "订单已关闭";
            }
            UnionPayBean in = message(data);
            BigDecimal amount = in == null || in.getAmount() == null ? null : new BigDecimal(in.getAmount()).movePointLeft(2);
            if (amount == null || amount.compareTo(order.amount) != 0) {
                return "支付金额与订单金额不符";
            }
            order.status = PAYING;
            return null;
        }

        /** The host's answer to the payment: an approval pays the order and starts the membership. */
        synchronized void settle(ServerState.Merchant m, String orderNo, String answer) {
            Order order = orders.get(orderNo);
            UnionPayBean out = answer == null ? null : message(answer);
            if (out == null || !"00".equals(out.getResponseCode())) {
                order.status = WAIT_PAY;
                server.log().write("VIP order " + order.orderNo + " not paid: "
                        + (out == null ? "no answer" : out.getResponseCode()));
                return;
            }
            order.status = PAID;
            order.rrn = out.getRetrievalReferenceNumber();
            long now = server.state().now();
            Membership ms = membership(m.customerNo);
            long from = ms != null && ms.pck == order.pck ? ms.end : now;
            Membership next = new Membership(order.pck, from + order.pck.days * DAY);
            members.put(m.customerNo, next);
            server.log().write("VIP order " + order.orderNo + " paid (" + order.rrn + "): "
                    + m.customerNo + " " + order.pck.level + " until " + time(next.end));
        }

        /** A POS message (Base64), or null when it is none. */
        static UnionPayBean message(String base64) {
            try {
                return Iso8583Parser.parse(Base64.getDecoder().decode(base64), null);
            } catch (Exception e) {
                return null;
            }
        }

        /** The order number of field 47: "A1" ll "00" ll hex(number), or null. */
        static String orderNo(UnionPayBean in) {
            String f = in == null ? null : in.getNoUse47();
            if (f == null || !f.matches("A1([0-9A-Fa-f]{2})00([0-9A-Fa-f]{2})([0-9A-Fa-f]*)")) {
                return null;
            }
            int outer = Integer.parseInt(f.substring(2, 4), 16);
            int inner = Integer.parseInt(f.substring(6, 8), 16);
            String hex = f.substring(8);
            if (hex.length() != inner * 2 || outer != inner + 2) {
                return null;
            }
            byte[] bytes = new byte[inner];
            for (int i = 0; i < inner; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private String time(long millis) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
        }
    }
}
