// Stand-in for the app's own servers: the other ways to collect. The NFC virtual terminal
// (its card trades then go through the POS host of CardEndpoints), UnionPay QR orders (a code shown
// to the payer, or the payer's code scanned) and their status, face pay (face enrolment, the payer's
// face-pay cards, SMS-confirmed binding, payment), quick pay with a bound card (SMS, then payment),
// the settlement ways, insurance and red-packet offers every collection screen asks for first, and
// the UnionPay promotion. Each collection is also kept in ServerState.payments, where the records
// (MoneyEndpoints) read it.
package standin.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import standin.face.TestFace;

/**
 * Settings (system properties): mpos.server.qr.payer how the stand-in payer treats a QR order:
 * "pay" (default) pays it mpos.server.qr.payAfter seconds (default 10) after it was made, "none"
 * never pays (the order expires); mpos.server.qr.expire seconds a QR order stays payable (default
 * 180). Trades are kept per server in Host.trades for the records screens. When a QR order is paid
 * or expires, the merchant's app hears it by a push (notifyScanPay, to the merchant's aliases).
 */
public final class CollectEndpoints implements MposServer.Endpoints {

    public static final String KIND_QR = "QR";
    public static final String KIND_QUICK = "QUICK";
    public static final String KIND_FACE = "FACE";

    public static final String NOTPAY = "NOTPAY";
    public static final String PROCESSING = "PROCESSING";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";

    /** Quick-pay answer for a bound card the bank no longer accepts (QuickPayDataLoader.CARD_INVALID). */
    public static final String CARD_INVALID = "05";
    /** Face-pay answers of the card list: no face on file, face does not match. */
    public static final String FACE_NOT_ENROLLED = "01";
    public static final String FACE_MISMATCH = "02";

    /** The banks whose cards may be bound for face pay (number codes of CardRules). */
    public static final List<String> FACE_PAY_BANKS = Collections.unmodifiableList(
            Arrays.asList("102", "103", "104", "105", "301", "308", "309", "310"));

    /** One collection: a QR order, a quick payment or a face payment. */
    public static final class Trade {
        public final String kind;
        public final String orderNo;
        public final String customerNo;
        public final BigDecimal amount;
        public final String settleType;
        public final long createdAt;
        public final String transTime;
        public String status = NOTPAY;
        public String respMsg = "";
        /** QR: userScansMerchantQRcode (code shown) or merchantScanUserQRcode (payer's code scanned). */
        public String scanType;
        public String payerCode;
        public String cardNo;
        public String bankCode;
        public String payer;
        public long paidAt;
        /** The same collection as the records see it (ServerState.payments). */
        public ServerState.Payment payment;

        Trade(String kind, String orderNo, String customerNo, BigDecimal amount, String settleType, long now) {
            this.kind = kind;
            this.orderNo = orderNo;
            this.customerNo = customerNo;
            this.amount = amount;
            this.settleType = settleType;
            this.createdAt = now;
            this.transTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now));
        }

        public String amountText() {
            return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        }
    }

    /** A card bound for face pay. */
    public static final class FaceCard {
        public String signNo;
        public String payeeCusNo;
        public String bankCode;
        public String cardType;
        public String cardNo;
        public String phoneNo;

        Map<String, Object> toMap() {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("signNo", signNo);
            c.put("payeeCusNo", payeeCusNo);
            c.put("bankCode", CardRules.LETTERS.getOrDefault(bankCode, bankCode));
            c.put("cardType", cardType);
            c.put("cardSuffix", cardNo.substring(cardNo.length() - 4));
            c.put("feeDesc", "");
            c.put("bankAccountNo", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
            c.put("openBankName", CardRules.BANKS.get(bankCode));
            return c;
        }
    }

    /** An SMS-confirmed step waiting for its code: face card binding or quick payment. */
    static final class Pending {
        final String orderNo;
        final String orderTime;
        final String customerNo;
        final String phoneNo;
        final Map<String, String> fields = new LinkedHashMap<>();

        Pending(String orderNo, String orderTime, String customerNo, String phoneNo) {
            this.orderNo = orderNo;
            this.orderTime = orderTime;
            this.customerNo = customerNo;
            this.phoneNo = phoneNo;
        }
    }

    /** What this area keeps for one server. */
    public static final class Host {
        public final List<Trade> trades = new ArrayList<>();
        /** NFC virtual terminal serial number of each merchant. */
        public final Map<String, String> nfcDevices = new LinkedHashMap<>();
        /** The enrolled face of each face-pay customer. */
        public final Map<String, byte[]> faces = new LinkedHashMap<>();
        public final Map<String, List<FaceCard>> faceCards = new LinkedHashMap<>();
        /** Face-pay customers of payers other than the merchants themselves, by phone. */
        public final Map<String, String> payers = new LinkedHashMap<>();
        /** UnionPay promotion relation of each merchant: "0" offered, "1" related. */
        public final Map<String, String> relations = new LinkedHashMap<>();
        final Map<String, Pending> pending = new LinkedHashMap<>();
        private int seq = 1;

        synchronized String nextNo(String prefix, long now) {
            return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now))
                    + String.format(Locale.ROOT, "%06d", seq++);
        }

        public synchronized Trade trade(String orderNo) {
            for (Trade t : trades) {
                if (t.orderNo.equals(orderNo)) {
                    return t;
                }
            }
            return null;
        }

        /** The merchant's trades of one kind (null: all), newest first. */
        public synchronized List<Trade> trades(String customerNo, String kind) {
            List<Trade> out = new ArrayList<>();
            for (Trade t : trades) {
                if (t.customerNo.equals(customerNo) && (kind == null || kind.equals(t.kind))) {
                    out.add(0, t);
                }
            }
            return out;
        }
    }

    private static final Map<ServerState, Host> HOSTS = Collections.synchronizedMap(new WeakHashMap<>());

    public static Host host(MposServer server) {
        return host(server.state());
    }

    public static Host host(ServerState state) {
        synchronized (HOSTS) {
            return HOSTS.computeIfAbsent(state, k -> new Host());
        }
    }

    /** The merchant's NFC virtual terminal, or null before one was bound (bindNfcDevice). */
    public static String nfcDevice(ServerState state, String customerNo) {
        Host h = host(state);
        synchronized (h) {
            return h.nfcDevices.get(customerNo);
        }
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Host host = host(state);
        AuthEndpoints.State st = AuthEndpoints.state(state);
        SecureRandom random = new SecureRandom();

        // ------------------------------------------------------------ before every collection
        MposServer.Handler arrival = call -> Reply.ok(arrivalWays(state, st, AuthEndpoints.merchant(state, call)));
        server.secure(MposServer.rhc("refreshInfoHandle", "getT0T1Info"), arrival);
        server.secure(MposServer.rhc("cashCouponHandle", "getHongbaoActivity"), call -> {
            AuthEndpoints.merchant(state, call);
            // No red-packet campaign runs: the offer has no amounts.
            return Reply.ok(new LinkedHashMap<String, Object>());
        });
        server.secure(MposServer.rhc("insuranceHandle", "queryInsurance"), call -> {
            AuthEndpoints.merchant(state, call);
            // No insurer is configured, so the screens hide the insurance option.
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("onOffKey", "DISABLED");
            out.put("insuranceRules", new ArrayList<>());
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("promotionHandle", "getUnionPayRelation"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (host) {
                out.put("status", host.relations.getOrDefault(m.customerNo, "0"));
            }
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("promotionHandle", "updateUnionPayRelation"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String status = call.need("status", "缺少关联状态");
            if (!"0".equals(status) && !"1".equals(status)) {
                return Reply.fail(Codes.FAIL, "关联状态无效");
            }
            synchronized (host) {
                host.relations.put(m.customerNo, status);
            }
            return Reply.ok("");
        });

        // ------------------------------------------------------------ NFC virtual terminal
        server.secure(MposServer.rhc("posBindHandle", "bindNfcDevice"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String actCode = call.need("actCode", "请输入激活码");
            int errors = parseInt(call.get("actCodeErrorNum"));
            if (errors >= 5) {
                return Reply.fail(Codes.FAIL, "激活码错误次数过多，请联系客服");
            }
            if (!actCode.trim().equals(m.partnerNo)) {
                return Reply.fail(Codes.FAIL, "激活码错误");
            }
            String sn;
            synchronized (state) {
                synchronized (host) {
                    sn = host.nfcDevices.get(m.customerNo);
                    if (sn == null) {
                        sn = "NFC" + m.customerNo.replaceAll("\\D", "");
                        host.nfcDevices.put(m.customerNo, sn);
                    }
                }
                if (CardEndpoints.find(m, sn) == null) {
                    ServerState.Pos pos = new ServerState.Pos();
                    pos.posSn = sn;
                    pos.posCati = CardEndpoints.host(server).terminal(sn).posCati;
                    pos.typeNo = "VirDevice";
                    pos.posBluetooth = "VirDevice&NFC";
                    m.posList.add(pos);
                }
            }
            server.log().write("NFC " + m.customerNo + " virtual terminal " + sn);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("virPosSn", sn);
            return Reply.ok(out);
        });

        // ------------------------------------------------------------ UnionPay QR
        server.secure(MposServer.rhc("scanPayQrUrlHandle", null), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            if (!java.util.Arrays.asList("CUPQRC", "WXB2C", "ALIPAY").contains(call.get("serviceType"))) {
                return Reply.fail(Codes.FAIL, "不支持的服务类型");
            }
            String platform = call.get("platformCode");
            if (platform == null || !platform.equals(m.partnerNo)) {
                return Reply.fail(Codes.FAIL, "请先绑定平台号");
            }
            BigDecimal amount = amount(call.get("payAmount"), new BigDecimal("3"));
            String settle = settleType(state, st, m, call.get("settleType"));
            checkLimit(state, st, host, m, amount);
            String scanType = call.get("scanQRType");
            long now = state.now();
            Trade t = new Trade(KIND_QR, host.nextNo("", now), m.customerNo, amount, settle, now);
            t.scanType = scanType;
            if ("merchantScanUserQRcode".equals(scanType)) {
                String code = call.need("code", "请扫描付款码");
                if (!code.matches("62\\d{17}")) {
                    return Reply.fail(Codes.FAIL, "无效的付款码");
                }
                t.payerCode = code;
                t.status = PROCESSING;
            } else if (!"userScansMerchantQRcode".equals(scanType)) {
                return Reply.fail(Codes.FAIL, "不支持的扫码方式");
            }
            synchronized (host) {
                host.trades.add(t);
            }
            record(state, t);
            t.payment.subTransType = call.get("serviceType");
            long payAfter = Long.getLong("mpos.server.qr.payAfter", 10L) * 1000;
            long expire = Long.getLong("mpos.server.qr.expire", 180L) * 1000;
            for (long at : new long[]{payAfter, expire + 1000}) {   // the payer pays, or the code expires
                PUSH_TIMER.schedule(() -> settleQr(server, host, t, state.now()), at, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            server.log().write("QR " + m.customerNo + " order " + t.orderNo + " " + t.amountText() + " " + scanType);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", t.orderNo);
            if (t.payerCode == null) {
                out.put("codeUrl", "https://qr.95516.com/" + t.orderNo + "/" + Long.toHexString(random.nextLong()));
                return Reply.ok(out);
            }
            return Reply.of("02", "交易处理中", out);
        });
        server.secure(MposServer.rhc("scanPayQrUrlHandle", "getQrTradeStatus"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String orderNo = call.need("orderNo", "缺少订单号");
            Trade t = host.trade(orderNo);
            if (t == null || !t.customerNo.equals(m.customerNo)) {
                return Reply.fail(Codes.FAIL, "订单不存在");
            }
            settleQr(server, host, t, state.now());
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (host) {
                out.put("transRespCode", t.status);
                out.put("respMsg", t.respMsg);
                out.put("payAmount", t.amountText());
            }
            return Reply.ok(out);
        });

        // ------------------------------------------------------------ face pay
        server.secure(MposServer.rhc("facePayHandle", null), call -> {
            // checkIsOpenFacePay: the payer of a phone number, the merchant itself for its own phone.
            ServerState.Account account = AuthEndpoints.account(state, call);
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String phone = call.need("phoneNo", "请输入手机号");
            if (!phone.matches("1\\d{10}")) {
                return Reply.fail(Codes.FAIL, "手机号格式不正确");
            }
            String payer = payerOf(host, account, m, phone);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (host) {
                boolean opened = host.faces.containsKey(payer) && !host.faceCards.getOrDefault(payer, Collections.emptyList()).isEmpty();
                out.put("isOpenFacePay", opened ? "Y" : "N");
                out.put("facePayCustomerNo", payer);
                out.put("hasIdCard", payer.equals(m.customerNo) && account.identityNo != null ? "Y" : "N");
                out.put("isRiskAuthRes", "N");
            }
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("facePayHandle", "detectFace"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String payer = call.get("facePayCustomerNo") != null ? call.get("facePayCustomerNo") : m.customerNo;
            byte[] face = AuthEndpoints.decodePicture(AuthEndpoints.plain(call, "photo"));
            if (TestFace.pixels(face) == null) {
                return Reply.fail(Codes.FAIL, "未检测到人脸，请重新采集");
            }
            synchronized (state) {
                if (payer.equals(m.customerNo) && !(m.idFront && m.idBack && m.idHand)) {
                    return Reply.fail(Codes.FAIL, "请先完成身份证认证");
                }
            }
            synchronized (host) {
                byte[] enrolled = host.faces.get(payer);
                if (enrolled == null) {
                    host.faces.put(payer, face);
                    server.log().write("FACE enrolled " + payer);
                } else if (!TestFace.samePerson(enrolled, face)) {
                    return Reply.fail(Codes.FAIL, "人证比对不通过");
                }
            }
            return Reply.ok("Y");
        });
        server.secure(MposServer.rhc("facePayHandle", "getSupportFaceBankList"), call -> {
            Map<String, Object> out = new LinkedHashMap<>();
            List<Map<String, String>> banks = new ArrayList<>();
            for (String code : FACE_PAY_BANKS) {
                Map<String, String> b = new LinkedHashMap<>();
                b.put("bankCode", CardRules.LETTERS.get(code));
                b.put("bankName", CardRules.BANKS.get(code));
                banks.add(b);
            }
            out.put("creditCard", banks);
            out.put("debitCard", banks);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("facePayHandle", "sendFaceBindSms"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String payer = call.get("bindCusNo") != null ? call.get("bindCusNo") : m.customerNo;
            String phone = call.need("phoneNo", "请输入手机号");
            CardRules.Bin bin = faceCard(call);
            long now = state.now();
            Pending p = new Pending(host.nextNo("FB", now), time(now), payer, phone);
            p.fields.put("cardNo", call.get("cardNo").replace(" ", ""));
            p.fields.put("bankCode", bin.bankCode);
            p.fields.put("cardType", bin.credit ? "CREDIT_CARD" : "DEBIT_CARD");
            synchronized (host) {
                host.pending.put(p.orderNo, p);
            }
            state.issueSms(phone, "faceBindCard");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", p.orderNo);
            out.put("orderTime", p.orderTime);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("facePayHandle", "bindFaceCard"), call -> {
            AuthEndpoints.merchant(state, call);
            faceCard(call);
            String orderNo = call.need("orderNo", "请先获取短信验证码");
            Pending p;
            synchronized (host) {
                p = host.pending.get(orderNo);
            }
            String cardNo = call.get("cardNo").replace(" ", "");
            if (p == null || !cardNo.equals(p.fields.get("cardNo"))) {
                return Reply.fail(Codes.FAIL, "请先获取短信验证码");
            }
            if (!state.checkSms(p.phoneNo, call.get("smsCode"), "faceBindCard")) {
                return Reply.fail(Codes.FAIL, "短信验证码错误");
            }
            synchronized (host) {
                host.pending.remove(orderNo);
                List<FaceCard> cards = host.faceCards.computeIfAbsent(p.customerNo, k -> new ArrayList<>());
                for (FaceCard c : cards) {
                    if (c.cardNo.equals(cardNo)) {
                        return Reply.fail(Codes.FAIL, "该卡已绑定");
                    }
                }
                FaceCard c = new FaceCard();
                c.signNo = host.nextNo("SN", state.now());
                c.payeeCusNo = p.customerNo;
                c.bankCode = p.fields.get("bankCode");
                c.cardType = p.fields.get("cardType");
                c.cardNo = cardNo;
                c.phoneNo = p.phoneNo;
                cards.add(c);
            }
            server.log().write("FACE card bound for " + p.customerNo);
            return Reply.ok("绑卡成功");
        });
        server.secure(MposServer.rhc("facePayHandle", "getFaceBindCardList"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            ServerState.Account account = AuthEndpoints.account(state, call);
            String payer = call.get("payerCusNo") != null ? call.get("payerCusNo") : m.customerNo;
            byte[] face = AuthEndpoints.decodePicture(AuthEndpoints.plain(call, "payFace"));
            List<Map<String, Object>> cards = new ArrayList<>();
            synchronized (host) {
                byte[] enrolled = host.faces.get(payer);
                if (enrolled == null) {
                    return Reply.fail(FACE_NOT_ENROLLED, "尚未开通刷脸付，请先开通");
                }
                if (!TestFace.samePerson(enrolled, face)) {
                    return Reply.fail(FACE_MISMATCH, "人脸识别失败，请重试");
                }
                for (FaceCard c : host.faceCards.getOrDefault(payer, Collections.emptyList())) {
                    cards.add(c.toMap());
                }
            }
            long now = state.now();
            Pending p = new Pending(host.nextNo("FP", now), time(now), payer, null);
            synchronized (host) {
                host.pending.put(p.orderNo, p);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", p.orderNo);
            out.put("orderTime", p.orderTime);
            out.put("payerLegalPerson", payer.equals(m.customerNo) && account.personalName != null ? account.personalName : payer);
            out.put("cardList", cards);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("facePayHandle", "facePay"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String orderNo = call.need("orderNo", "请重新刷脸");
            Pending p;
            synchronized (host) {
                p = host.pending.get(orderNo);
            }
            if (p == null || !orderNo.startsWith("FP")) {
                return Reply.fail(Codes.FAIL, "请重新刷脸");
            }
            String signNo = call.need("signNo", "请选择付款银行卡");
            FaceCard card = null;
            synchronized (host) {
                for (FaceCard c : host.faceCards.getOrDefault(p.customerNo, Collections.emptyList())) {
                    if (c.signNo.equals(signNo)) {
                        card = c;
                    }
                }
            }
            if (card == null) {
                return Reply.fail(Codes.FAIL, "付款银行卡不存在");
            }
            BigDecimal amount = amount(call.get("payAmount"), BigDecimal.TEN);
            String settle = settleType(state, st, m, call.get("settleType"));
            checkLimit(state, st, host, m, amount);
            Trade t = new Trade(KIND_FACE, orderNo, m.customerNo, amount, settle, state.now());
            t.cardNo = card.cardNo;
            t.bankCode = card.bankCode;
            t.payer = p.customerNo;
            synchronized (host) {
                host.pending.remove(orderNo);
                host.trades.add(t);
            }
            record(state, t);
            paid(server, host, t, "交易成功");
            return Reply.ok("交易成功");
        });
        server.secure(MposServer.rhc("facePayHandle", "sendFacePaySms"), call -> {
            AuthEndpoints.merchant(state, call);
            String phone = call.need("phoneNo", "请输入手机号");
            if (!phone.matches("1\\d{10}")) {
                return Reply.fail(Codes.FAIL, "手机号格式不正确");
            }
            state.issueSms(phone, "facePay");
            return Reply.ok("发送成功");
        });
        server.secure(MposServer.rhc("facePayHandle", "validateFacePaySms"), call -> {
            AuthEndpoints.merchant(state, call);
            String phone = call.need("phoneNo", "请输入手机号");
            if (!state.checkSms(phone, call.get("smsCode"), "facePay")) {
                return Reply.fail(Codes.FAIL, "短信验证码错误");
            }
            return Reply.ok("验证成功");
        });

        // ------------------------------------------------------------ quick pay with a bound card
        server.secure("walletApp/quickPay/getQuickPayMode", call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            BankCardEndpoints.BoundCard card = boundCard(st, m, call.need("bindNo", "请选择支付卡"));
            if (card == null) {
                return Reply.fail(Codes.FAIL, "支付卡不存在");
            }
            amount(call.get("payAmount"), BigDecimal.TEN);
            settleType(state, st, m, call.get("settleType"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("quickPayMode", "COMMON");
            out.put("htmlContent", "");
            return Reply.ok(MposServer.GSON.toJson(out));
        });
        server.secure(MposServer.rhc("bankCardHandle", "sendQuickPaySms"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            BankCardEndpoints.BoundCard card = boundCard(st, m, call.need("bindNo", "请选择支付卡"));
            if (card == null) {
                return Reply.fail(CARD_INVALID, "该卡已失效，请解绑后重新绑定");
            }
            BigDecimal amount = amount(call.get("payAmount"), BigDecimal.TEN);
            creditCardChecks(card, call);
            long now = state.now();
            Pending p = new Pending(host.nextNo("QP", now), time(now), m.customerNo, card.phoneNo);
            p.fields.put("bindNo", card.bindNo);
            p.fields.put("amount", amount.toPlainString());
            synchronized (host) {
                host.pending.put(p.orderNo, p);
            }
            state.issueSms(card.phoneNo, "quickPay");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("orderNo", p.orderNo);
            out.put("orderTime", p.orderTime);
            return Reply.ok(out);
        });
        server.secure(MposServer.rhc("bankCardHandle", "toQuickPay"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            String orderNo = call.need("orderNo", "请先获取短信验证码");
            Pending p;
            synchronized (host) {
                p = host.pending.get(orderNo);
            }
            BankCardEndpoints.BoundCard card = boundCard(st, m, call.need("bindNo", "请选择支付卡"));
            if (card == null) {
                return Reply.fail(CARD_INVALID, "该卡已失效，请解绑后重新绑定");
            }
            BigDecimal amount = amount(call.get("payAmount"), BigDecimal.TEN);
            if (p == null || !orderNo.startsWith("QP") || !card.bindNo.equals(p.fields.get("bindNo"))
                    || amount.compareTo(new BigDecimal(p.fields.get("amount"))) != 0) {
                return Reply.fail(Codes.FAIL, "订单信息不符，请重新获取短信验证码");
            }
            creditCardChecks(card, call);
            if (!state.checkSms(card.phoneNo, call.get("smsCode"), "quickPay")) {
                return Reply.fail(Codes.FAIL, "短信验证码错误");
            }
            String settle = settleType(state, st, m, call.get("settleType"));
            checkLimit(state, st, host, m, amount);
            Trade t = new Trade(KIND_QUICK, orderNo, m.customerNo, amount, settle, state.now());
            t.cardNo = card.cardNo;
            t.bankCode = card.bankCode;
            synchronized (host) {
                host.pending.remove(orderNo);
                host.trades.add(t);
            }
            record(state, t);
            paid(server, host, t, "交易成功");
            return Reply.ok("交易成功");
        });
        server.secure(MposServer.rhc("bankCardHandle", "unbindCard"), call -> {
            ServerState.Merchant m = AuthEndpoints.merchant(state, call);
            BankCardEndpoints.BoundCard card = boundCard(st, m, call.need("bindNo", "请选择银行卡"));
            if (card == null) {
                return Reply.fail(Codes.FAIL, "银行卡不存在");
            }
            synchronized (st) {
                st.boundCards.get(m.customerNo).remove(card);
            }
            server.log().write("UNBINDCARD " + m.customerNo + " " + card.cardNo);
            return Reply.ok(null);
        });
    }

    // ---------------------------------------------------------------- rules

    /** T1 always; T0 from the basic level on between 09:00 and 22:00; D0 (d1Pos) for certified merchants. */
    static Map<String, Object> arrivalWays(ServerState state, AuthEndpoints.State st, ServerState.Merchant m) {
        boolean t0 = t0Open(state, st, m);
        boolean d0 = d0Open(st, m);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("t0", t0 ? "Y" : "N");
        out.put("t1", "Y");
        out.put("d1Pos", d0 ? "Y" : "N");
        out.put("t0Quick", t0 ? "Y" : "N");
        out.put("quickPassT0", t0 ? "Y" : "N");
        out.put("t0SettleTime", "09:00-22:00");
        out.put("mergeFee", "0.00");
        out.put("serverDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(state.now())));
        return out;
    }

    private static boolean t0Open(ServerState state, AuthEndpoints.State st, ServerState.Merchant m) {
        String level;
        synchronized (state) {
            level = AuthEndpoints.level(st, m);
        }
        int hour = Integer.parseInt(new SimpleDateFormat("HH", Locale.ROOT).format(new Date(state.now())));
        return !AuthEndpoints.LEVEL_INITIAL.equals(level) && hour >= 9 && hour < 22;
    }

    private static boolean d0Open(AuthEndpoints.State st, ServerState.Merchant m) {
        String level = AuthEndpoints.level(st, m);
        return AuthEndpoints.LEVEL_CERTIFIED.equals(level) || AuthEndpoints.LEVEL_ADVANCED.equals(level);
    }

    /** The settlement way asked for, if the merchant may use it now (none given: T1). */
    private static String settleType(ServerState state, AuthEndpoints.State st, ServerState.Merchant m, String asked) {
        String s = asked == null ? "T1" : asked.trim().toUpperCase(Locale.ROOT);
        switch (s) {
            case "T1":
                return s;
            case "T0":
                if (t0Open(state, st, m)) {
                    return s;
                }
                throw ServerState.abort(Codes.FAIL, "当前不支持T+0到账");
            case "D0":
                if (d0Open(st, m)) {
                    return s;
                }
                throw ServerState.abort(Codes.FAIL, "当前不支持秒到");
            default:
                throw ServerState.abort(Codes.FAIL, "到账方式无效");
        }
    }

    /** A positive amount in yuan with at most two decimals, not below the minimum. */
    private static BigDecimal amount(String text, BigDecimal minimum) {
        BigDecimal a;
        try {
            a = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw ServerState.abort(Codes.FAIL, "金额格式不正确");
        }
        if (a.scale() > 2 || a.signum() <= 0) {
            throw ServerState.abort(Codes.FAIL, "金额格式不正确");
        }
        if (a.compareTo(minimum) < 0) {
            throw ServerState.abort(Codes.FAIL, "单笔金额不能低于" + minimum.toPlainString() + "元");
        }
        return a;
    }

    /**
     * The day's limit of the merchant's level (basic 20000.00, certified and above 50000.00; none
     * before authentication), over today's successful QR, quick and face collections.
     */
    private static void checkLimit(ServerState state, AuthEndpoints.State st, Host host, ServerState.Merchant m, BigDecimal amount) {
        String level;
        synchronized (state) {
            level = AuthEndpoints.level(st, m);
        }
        if (AuthEndpoints.LEVEL_INITIAL.equals(level)) {
            throw ServerState.abort(Codes.FAIL, "请先完成实名认证");
        }
        BigDecimal limit = AuthEndpoints.LEVEL_BASIC.equals(level) ? new BigDecimal("20000.00") : new BigDecimal("50000.00");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(state.now()));
        BigDecimal used = BigDecimal.ZERO;
        synchronized (host) {
            for (Trade t : host.trades) {
                if (t.customerNo.equals(m.customerNo) && SUCCESS.equals(t.status) && t.transTime.startsWith(today)) {
                    used = used.add(t.amount);
                }
            }
        }
        if (used.add(amount).compareTo(limit) > 0) {
            throw ServerState.abort(Codes.FAIL, "超出当日收款限额，剩余额度" + limit.subtract(used).setScale(2).toPlainString() + "元");
        }
    }

    /** The stand-in payer's move on a QR order: pays it after a while, or lets it expire. */
    private static synchronized void settleQr(MposServer server, Host host, Trade t, long now) {
        synchronized (host) {
            if (SUCCESS.equals(t.status) || FAILURE.equals(t.status)) {
                return;
            }
        }
        boolean pays = !"none".equalsIgnoreCase(System.getProperty("mpos.server.qr.payer", "pay"));
        long payAfter = Long.getLong("mpos.server.qr.payAfter", 10L) * 1000;
        long expire = Long.getLong("mpos.server.qr.expire", 180L) * 1000;
        if (pays && now - t.createdAt >= payAfter && now - t.createdAt <= expire) {
            paid(server, host, t, "交易成功");
            pushResult(server, t);
        } else if (now - t.createdAt > expire) {
            synchronized (host) {
                t.status = FAILURE;
                t.respMsg = "二维码已过期，请重新收款";
            }
            synchronized (server.state()) {
                t.payment.status = "TRADINGFAIL";
            }
            server.log().write("QR " + t.orderNo + " expired");
            pushResult(server, t);
        }
    }

    private static final java.util.concurrent.ScheduledExecutorService PUSH_TIMER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread th = new Thread(r, "mpos-standin-qr");
                th.setDaemon(true);
                return th;
            });

    /** The QR order's result, pushed to the merchant's app: its alias in production and in the test environments. */
    private static void pushResult(MposServer server, Trade t) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("tradeStatus", t.status);
        msg.put("orderNo", t.orderNo);
        msg.put("payAmount", t.amountText());
        for (String alias : new String[]{t.customerNo, "SIT" + t.customerNo}) {
            if (standin.push.PushChannel.send(alias, "notifyScanPay", MposServer.GSON.toJson(msg), "")) {
                server.log().write("PUSH notifyScanPay " + alias + " " + t.orderNo + " " + t.status);
            }
        }
    }

    private static void paid(MposServer server, Host host, Trade t, String msg) {
        synchronized (host) {
            t.status = SUCCESS;
            t.respMsg = msg;
            t.paidAt = server.state().now();
        }
        synchronized (server.state()) {
            t.payment.status = "SUCCESS";
            if (t.payment.cardNo == null) {   // a QR payer's account: the code scanned, or the stand-in payer's card
                t.payment.cardNo = t.payerCode != null ? t.payerCode : System.getProperty("mpos.server.qr.payerCard", "6222021234567890128");
            }
        }
        MainScreenEndpoints.addDaySuccess(server, t.customerNo, t.amount);
        server.log().write(t.kind + " " + t.customerNo + " paid " + t.orderNo + " " + t.amountText() + " " + t.settleType);
    }

    /** Adds the collection to the server's payments as the records list it (INIT until paid). */
    private static void record(ServerState state, Trade t) {
        ServerState.Payment p = new ServerState.Payment();
        p.customerNo = t.customerNo;
        p.kind = t.kind;
        p.orderNo = t.orderNo;
        p.amount = t.amountText();
        p.cardNo = t.cardNo;
        p.time = t.transTime;
        p.status = "INIT";
        p.settleType = t.settleType;
        p.subTransType = KIND_QR.equals(t.kind) ? "CUPQRC" : null;
        t.payment = p;
        synchronized (state) {
            state.payments.add(p);
        }
    }

    /** The card of a face-pay binding: a valid number of a bank that supports face pay. */
    private static CardRules.Bin faceCard(Call call) {
        String cardNo = call.need("cardNo", "请输入银行卡号").replace(" ", "");
        if (!CardRules.validCardNumber(cardNo)) {
            throw ServerState.abort(Codes.FAIL, "银行卡号无效");
        }
        CardRules.Bin bin = CardRules.bin(cardNo);
        if (bin == null || !FACE_PAY_BANKS.contains(bin.bankCode)) {
            throw ServerState.abort(Codes.FAIL, "该银行卡暂不支持刷脸付");
        }
        if (bin.credit) {
            String cvn = call.get("cvn2");
            String valid = call.get("validDate");
            if (cvn == null || !cvn.matches("\\d{3}") || valid == null || !valid.matches("\\d{4}")) {
                throw ServerState.abort(Codes.FAIL, "请输入信用卡有效期和安全码");
            }
        }
        String phone = call.get("phoneNo");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw ServerState.abort(Codes.FAIL, "手机号格式不正确");
        }
        return bin;
    }

    /** A credit card pays only with its CVN2 and the validity on file (as yyMM or MMyy). */
    private static void creditCardChecks(BankCardEndpoints.BoundCard card, Call call) {
        if (!"CREDIT_CARD".equals(card.cardType)) {
            return;
        }
        String cvn = call.get("cvn2");
        String valid = call.get("validDate");
        if (cvn == null || !cvn.matches("\\d{3}")) {
            throw ServerState.abort(Codes.FAIL, "请输入信用卡安全码");
        }
        if (valid == null || !valid.matches("\\d{4}")) {
            throw ServerState.abort(Codes.FAIL, "请输入信用卡有效期");
        }
        if (card.validDate != null && !card.validDate.isEmpty()) {
            String onFile = card.validDate.replace("/", "");
            String swapped = valid.substring(2) + valid.substring(0, 2);
            if (!onFile.equals(valid) && !onFile.equals(swapped)) {
                throw ServerState.abort(Codes.FAIL, "信用卡有效期不正确");
            }
        }
    }

    private static BankCardEndpoints.BoundCard boundCard(AuthEndpoints.State st, ServerState.Merchant m, String bindNo) {
        synchronized (st) {
            for (BankCardEndpoints.BoundCard c : st.boundCards.getOrDefault(m.customerNo, Collections.emptyList())) {
                if (bindNo.equals(c.bindNo)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The face-pay customer of a phone: the merchant for its own login phone, else the payer's own record. */
    private static String payerOf(Host host, ServerState.Account account, ServerState.Merchant m, String phone) {
        if (phone.equals(account.phone)) {
            return m.customerNo;
        }
        synchronized (host) {
            return host.payers.computeIfAbsent(phone, k -> "F" + String.format(Locale.ROOT, "%09d", host.payers.size() + 1));
        }
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(long now) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now));
    }

    static String base64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
