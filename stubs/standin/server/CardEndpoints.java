// Stand-in for the app's own servers: the card-reader and card-payment side. Binding a
// reader to the merchant, terminal parameters (posTmsInitParamHandle), the POS host that answers
// the ISO 8583 messages (sign-in, purchase, signature upload) with its own keys, and the issuer
// behind it that checks the PIN and the balance of each card.
package standin.server;

import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.MacProvider;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.MacCheckException;

import java.math.BigDecimal;
import java.security.SecureRandom;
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

import standin.reader.VirtualReader;

/**
 * Settings (system properties): mpos.server.tk transport key the readers hold (hex, default
 * 3131313131313131), mpos.server.card.pin the PIN of every card (default 123456),
 * mpos.server.card.balance the opening balance of a card in yuan (default 50000.00),
 * mpos.server.openFee the activation fee of a reader (default 99.00), mpos.server.bleBrands the phone
 * brands with the Bluetooth LE search on (comma list); mpos.nfc.tk the transport key the phone
 * holds for NFC tap (the app's setting): when unset, the host provisions it with mpos.server.tk, as
 * the key loading at deployment would, so the phone and its host share one key.
 */
public final class CardEndpoints implements MposServer.Endpoints {

    /** The host state of each running server. */
    private static final Map<ServerState, Host> HOSTS = Collections.synchronizedMap(new WeakHashMap<>());

    public static Host host(MposServer server) {
        return HOSTS.get(server.state());
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        Host host = new Host(state, server.log());
        host.server = server;
        HOSTS.put(state, host);
        if (System.getProperty("mpos.nfc.tk") == null) {
            System.setProperty("mpos.nfc.tk", System.getProperty("mpos.server.tk", "3131313131313131"));
        }

        // ------------------------------------------------------------ binding
        MposServer.Handler bind = call -> {
            ServerState.Merchant m = merchant(state, call);
            String sn = call.need("posSn", "请输入设备序列号");
            String name = call.need("bluetoothName", "请选择设备");
            String address = call.need("bluetoothAdress", "请选择设备");
            return host.bind(m, sn, name, address.startsWith("android:") ? address : "android:" + address);
        };
        server.secure("walletApp/equipment/bind", bind);
        server.secure("walletApp/equipment/bindAndCreateCus", call -> {
            ServerState.Merchant m = merchant(state, call);
            String name = call.get("customerName");
            if (name != null && m.shortName == null) {
                m.shortName = name;
            }
            return bind.handle(call);
        });
        // The older reader list (AddDeviceActivity) binds by serial number alone, its Bluetooth name
        // and address empty; addPosInfo adds them later.
        server.secure(MposServer.rhc("posBindHandle", null), call -> {
            String name = call.get("bluetoothName");
            return name != null && !name.isEmpty() ? bind.handle(call)
                    : host.bind(merchant(state, call), call.need("posSn", "请输入设备序列号"), "", "");
        });

        server.secure("walletApp/equipment/findBindList", call -> {
            ServerState.Merchant m = merchant(state, call);
            Map<String, Object> out = new LinkedHashMap<>();
            synchronized (state) {
                out.put("posList", new ArrayList<>(m.posList));
            }
            return Reply.ok(out);
        });

        server.secure(MposServer.rhc("additionalAnyInfoHandle", "addPosInfo"), call -> {
            ServerState.Merchant m = merchant(state, call);
            String sn = call.need("posSn", "缺少设备序列号");
            synchronized (state) {
                ServerState.Pos pos = find(m, sn);
                if (pos == null) {
                    return Reply.fail(Codes.FAIL, "该设备未绑定到当前商户");
                }
                pos.posBluetooth = call.get("bluetoothName") + "&" + call.get("bluetoothAdress");
                if (pos.typeNo == null || pos.typeNo.isEmpty()) {
                    pos.typeNo = Host.typeNo(call.get("bluetoothName"));
                }
            }
            return Reply.ok(null);
        });

        MposServer.Handler brands = call -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String b : System.getProperty("mpos.server.bleBrands", "HUAWEI,HONOR,Xiaomi,Redmi,OPPO,vivo,samsung,google,robolectric").split(",")) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("MOBILE_MODEL", b.trim());
                list.add(item);
            }
            return Reply.ok(list);
        };
        server.secure(MposServer.rhc("refreshInfoHandle", "findMposMobileModelList"), brands);
        server.secure("walletApp/equipment/findMposMobileModeList", brands);

        server.secure("walletApp/equipment/getOpenFeePosByCustNo", call -> {
            ServerState.Merchant m = merchant(state, call);
            return Reply.ok(host.openFeeDevices(m));
        });

        // The page a declined trade's risk code leads to (RiskControlInfoBean); none is configured
        // unless a test or run adds one to host.riskPages.
        server.secure(MposServer.rhc("refreshInfoHandle", "findAppSkipConfig"), call -> {
            String code = call.need("code", "缺少风控编码");
            Map<String, String> page;
            synchronized (host) {
                page = host.riskPages.get(code);
            }
            return page == null ? Reply.fail(Codes.FAIL, "未配置该风控编码") : Reply.ok(MposServer.GSON.toJson(page));
        });

        // ------------------------------------------------------------ terminal and POS host
        server.secure(MposServer.rhc("posTmsInitParamHandle", null), call -> {
            ServerState.Merchant m = merchant(state, call);
            String sn = call.need("posSn", "缺少设备序列号");
            return host.initParams(m, sn);
        });
        server.secure(MposServer.rhc("posServerHandle", null), call ->
                Reply.ok(host.answer(merchant(state, call), call.need("data", "缺少报文"), null)));
        server.secure(MposServer.rhc("paymentOwnerCardHandle", null), call ->
                Reply.ok(host.answer(merchant(state, call), call.need("data", "缺少报文"), call)));
        server.secure(MposServer.rhc("signServerHandle", null), call ->
                Reply.ok(host.answer(merchant(state, call), call.need("data", "缺少报文"), null)));
    }

    private static ServerState.Merchant merchant(ServerState state, Call call) {
        ServerState.Session session = call.session();
        synchronized (state) {
            ServerState.Account account = state.account(session.username);
            if (account == null || account.merchants.isEmpty()) {
                throw new Reply.Abort(Reply.fail(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录"));
            }
            ServerState.Merchant m = session.customerNo == null ? null : account.merchant(session.customerNo);
            return m != null ? m : account.merchants.get(0);
        }
    }

    static ServerState.Pos find(ServerState.Merchant m, String sn) {
        for (ServerState.Pos p : m.posList) {
            if (p.posSn.equals(sn)) {
                return p;
            }
        }
        return null;
    }

    /** A terminal the host knows: its numbers, keys, and what has been paid on it. */
    public static final class Terminal {
        public final String posSn;
        public final String posCati;
        public final String shopNo;
        byte[] masterKey;
        byte[] pinKey;
        byte[] macKey;
        public boolean signedIn;
        public boolean opened;
        /** The phone itself (NFC tap, device type VirDevice), which sends its MAC in its own form. */
        boolean phone;

        Terminal(String posSn, String posCati, String shopNo) {
            this.posSn = posSn;
            this.posCati = posCati;
            this.shopNo = shopNo;
        }
    }

    /** A card account at the issuer. */
    public static final class CardAccount {
        public final String pan;
        public String pin;
        public BigDecimal balance;
        public int wrongPins;

        CardAccount(String pan, String pin, BigDecimal balance) {
            this.pan = pan;
            this.pin = pin;
            this.balance = balance;
        }
    }

    /** A purchase the host approved. */
    public static final class Trade {
        public final String posCati;
        public final String pan;
        public final String amount;
        public final String rrn;
        public final String time;
        public boolean signed;

        Trade(String posCati, String pan, String amount, String rrn, String time) {
            this.posCati = posCati;
            this.pan = pan;
            this.amount = amount;
            this.rrn = rrn;
            this.time = time;
        }
    }

    /** The POS host and issuer of one server. */
    public static final class Host {
        private static final int[] SIGN_IN_REPLY = {11, 12, 13, 37, 39, 41, 42, 60, 62};
        private static final int[] PURCHASE_REPLY = {2, 3, 4, 11, 12, 13, 14, 25, 37, 38, 39, 41, 42, 49, 60, 64};
        private static final int[] SIGNATURE_REPLY = {3, 4, 11, 12, 13, 37, 39, 41, 42, 60};

        private final ServerState state;
        private final ServerLog log;
        private MposServer server;
        private final SecureRandom random = new SecureRandom();
        public final Map<String, Terminal> terminals = new LinkedHashMap<>();
        public final Map<String, CardAccount> cards = new LinkedHashMap<>();
        public final List<Trade> trades = new ArrayList<>();
        /** Risk code -> {code, msg, skipPageName, toSkipPageParam}. */
        public final Map<String, Map<String, String>> riskPages = new LinkedHashMap<>();
        private long nextCati = 10000001L;
        private long nextRrn = 1L;

        Host(ServerState state, ServerLog log) {
            this.state = state;
            this.log = log;
        }

        /** The issuer's account of a card: every valid card number has one. */
        public synchronized CardAccount card(String pan) {
            CardAccount a = cards.get(pan);
            if (a == null) {
                a = new CardAccount(pan, System.getProperty("mpos.server.card.pin", "123456"),
                        new BigDecimal(System.getProperty("mpos.server.card.balance", "50000.00")));
                cards.put(pan, a);
            }
            return a;
        }

        Reply bind(ServerState.Merchant m, String sn, String name, String bluetooth) {
            if (!sn.matches("[0-9A-Za-z]{6,32}")) {
                return Reply.fail(Codes.FAIL, "设备序列号无效");
            }
            synchronized (state) {
                for (ServerState.Account a : state.accounts.values()) {
                    for (ServerState.Merchant other : a.merchants) {
                        if (other != m && find(other, sn) != null) {
                            return Reply.fail(Codes.FAIL, "该设备已被其他商户绑定");
                        }
                    }
                }
                ServerState.Pos pos = find(m, sn);
                if (pos == null) {
                    pos = new ServerState.Pos();
                    pos.posSn = sn;
                    pos.posCati = terminal(sn).posCati;
                    m.posList.add(pos);
                }
                if (pos.typeNo == null || pos.typeNo.isEmpty()) {
                    pos.typeNo = typeNo(name);
                }
                pos.posBluetooth = name.isEmpty() && bluetooth.isEmpty() ? pos.posBluetooth : name + "&" + bluetooth;
            }
            log.write("POS bound " + sn + " to " + m.customerNo);
            return Reply.ok(null);
        }

        /** The model part of a reader's Bluetooth name ("SM30-1234" gives "SM30"). */
        static String typeNo(String name) {
            int cut = name.indexOf('-');
            return (cut > 0 ? name.substring(0, cut) : name).trim();
        }

        synchronized Terminal terminal(String sn) {
            Terminal t = terminals.get(sn);
            if (t == null) {
                String cati = String.format(Locale.US, "%08d", nextCati++);
                t = new Terminal(sn, cati, "898" + String.format(Locale.US, "%012d", Math.abs((long) sn.hashCode()) % 1000000000000L));
                terminals.put(sn, t);
            }
            return t;
        }

        synchronized Terminal terminalByCati(String cati) {
            for (Terminal t : terminals.values()) {
                if (t.posCati.equals(cati)) {
                    return t;
                }
            }
            return null;
        }

        /** Terminal parameters: a new master key under the transport key, with its check value. */
        Reply initParams(ServerState.Merchant m, String sn) {
            boolean phone;
            synchronized (state) {
                ServerState.Pos pos = find(m, sn);
                if (pos == null) {
                    return Reply.ok("{\"errorMessage\":\"该设备未绑定到当前商户\"}");
                }
                phone = "VirDevice".equals(pos.typeNo);
            }
            Terminal t;
            byte[] tmk = new byte[8];
            synchronized (this) {
                t = terminal(sn);
                t.phone = phone;
                random.nextBytes(tmk);
                t.masterKey = tmk;
                t.pinKey = null;
                t.macKey = null;
                t.signedIn = false;
            }
            String tkHex = System.getProperty("mpos.server.tk", "3131313131313131");
            byte[] tk = VirtualReader.hex(phone ? System.getProperty("mpos.nfc.tk", tkHex) : tkHex);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("mKey", VirtualReader.hexString(VirtualReader.des(true, tk, tmk)) + checkValue(tmk));
            out.put("posCati", t.posCati);
            out.put("shopNo", t.shopNo);
            log.write("TMS " + sn + " cati=" + t.posCati);
            return Reply.ok(MposServer.GSON.toJson(out));
        }

        Map<String, Object> openFeeDevices(ServerState.Merchant m) {
            String fee = System.getProperty("mpos.server.openFee", "99.00");
            List<Map<String, Object>> list = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            synchronized (state) {
                for (ServerState.Pos p : m.posList) {
                    Terminal t = terminal(p.posSn);
                    if (t.opened) {
                        continue;
                    }
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("activ_no", "ACT" + t.posCati);
                    d.put("pos_type", p.typeNo);
                    d.put("type_no", p.typeNo);
                    d.put("pos_cati", p.posCati);
                    d.put("pos_sn", p.posSn);
                    d.put("bind_cust_no", m.customerNo);
                    d.put("open_time", "");
                    d.put("fee_amount", fee);
                    d.put("test_amount", fee);
                    d.put("open_status", "0");
                    d.put("recordnum", String.valueOf(list.size() + 1));
                    list.add(d);
                    total = total.add(new BigDecimal(fee));
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("totalAmt", total.setScale(2).toPlainString());
            out.put("list", list);
            return out;
        }

        /** One ISO 8583 exchange: the request (Base64) in, the reply (Base64) out. */
        String answer(ServerState.Merchant m, String data, Call payment) {
            byte[] request = Base64.getDecoder().decode(data);
            UnionPayBean in;
            Terminal t;
            try {
                UnionPayBean head = Iso8583Parser.parse(request, null);
                t = terminalByCati(head.getCardAcceptorTerminalId());
                in = head;
                if (t != null && t.macKey != null && head.getMac() != null) {
                    in = Iso8583Parser.parse(request, macOf(t));
                }
            } catch (MacCheckException e) {
                UnionPayBean head = quietParse(request);
                t = terminalByCati(head.getCardAcceptorTerminalId());
                return reply(head, t, "A0", "0210", PURCHASE_REPLY);
            } catch (Exception e) {
                throw new Reply.Abort(Reply.fail(Codes.BAD_REQUEST, "报文格式错误"));
            }
            boolean owned;
            synchronized (state) {
                owned = t != null && find(m, t.posSn) != null;
            }
            String mti = in.getMti();
            if ("0800".equals(mti)) {
                return signIn(in, owned ? t : null);
            }
            if ("0200".equals(mti)) {
                return purchase(m, in, owned ? t : null, payment);
            }
            if ("0900".equals(mti) || "0820".equals(mti)) {
                return signature(in, owned ? t : null);
            }
            return reply(in, t, "12", respMti(mti), SIGNATURE_REPLY);
        }

        private static UnionPayBean quietParse(byte[] request) {
            try {
                return Iso8583Parser.parse(request, null);
            } catch (Exception e) {
                return new UnionPayBean();
            }
        }

        /** Sign-in: new PIN and MAC keys under the terminal master key (field 62). */
        private String signIn(UnionPayBean in, Terminal t) {
            if (t == null || t.masterKey == null) {
                return reply(in, null, "97", "0810", SIGN_IN_REPLY);
            }
            byte[] pin = new byte[8];
            byte[] mac = new byte[8];
            synchronized (this) {
                random.nextBytes(pin);
                random.nextBytes(mac);
                t.pinKey = pin;
                t.macKey = mac;
                t.signedIn = true;
            }
            UnionPayBean out = echo(in);
            out.setSwitchingData(VirtualReader.hexString(VirtualReader.des(true, t.masterKey, pin)) + checkValue(pin)
                    + VirtualReader.hexString(VirtualReader.des(true, t.masterKey, mac)) + checkValue(mac));
            out.setResponseCode("00");
            out.setRetrievalReferenceNumber(rrn());
            log.write("SIGNIN " + t.posCati);
            return pack("0810", SIGN_IN_REPLY, out, null);
        }

        private String purchase(ServerState.Merchant m, UnionPayBean in, Terminal t, Call payment) {
            if (t == null) {
                return reply(in, null, "97", "0210", PURCHASE_REPLY);
            }
            if (!t.signedIn || t.macKey == null) {
                return reply(in, t, "77", "0210", PURCHASE_REPLY);
            }
            String pan = in.getPan();
            if (pan == null || !luhn(pan)) {
                return reply(in, t, "14", "0210", PURCHASE_REPLY);
            }
            BigDecimal amount = in.getAmount() == null ? BigDecimal.ZERO : new BigDecimal(in.getAmount()).movePointLeft(2);
            if (amount.signum() <= 0) {
                return reply(in, t, "13", "0210", PURCHASE_REPLY);
            }
            CardAccount card = card(pan);
            String code;
            String rrn = null;
            synchronized (this) {
                if (card.wrongPins >= 3) {
                    code = "75";
                } else if (in.getPin() != null && !in.getPin().isEmpty() && !card.pin.equals(clearPin(t, in.getPin(), pan))) {
                    card.wrongPins++;
                    code = card.wrongPins >= 3 ? "75" : "55";
                } else if (card.balance.compareTo(amount) < 0) {
                    card.wrongPins = 0;
                    code = "51";
                } else {
                    card.wrongPins = 0;
                    rrn = rrn();
                    String vouchersNo = payment == null ? null : payment.get("vouchersNo");
                    if (vouchersNo != null && !vouchersNo.isEmpty()) {
                        CouponEndpoints.book(server).redeem(m, vouchersNo, amount, rrn, "消费");
                    }
                    card.balance = card.balance.subtract(amount);
                    t.opened = true;
                    trades.add(new Trade(t.posCati, pan, amount.toPlainString(), rrn, now("yyyyMMddHHmmss")));
                    code = "00";
                }
            }
            UnionPayBean out = echo(in);
            out.setResponseCode(code);
            if (rrn != null) {
                out.setRetrievalReferenceNumber(rrn);
                out.setAuthorizationCode(String.format(Locale.US, "%06d", random.nextInt(1000000)));
            }
            log.write("PURCHASE " + t.posCati + " " + mask(pan) + " " + amount + " -> " + code
                    + (payment == null ? "" : " order amount " + payment.get("amount")));
            return pack("0210", PURCHASE_REPLY, out, macOf(t));
        }

        /** Signature upload of an approved purchase (by its reference number). */
        private String signature(UnionPayBean in, Terminal t) {
            String code = "25";
            if (t != null) {
                synchronized (this) {
                    for (Trade trade : trades) {
                        if (trade.posCati.equals(t.posCati) && trade.rrn.equals(in.getRetrievalReferenceNumber())) {
                            trade.signed = in.getSwitchingData() != null && !in.getSwitchingData().isEmpty();
                            code = trade.signed ? "00" : "30";
                            break;
                        }
                    }
                }
            } else {
                code = "97";
            }
            UnionPayBean out = echo(in);
            out.setResponseCode(code);
            return pack(respMti(in.getMti()), SIGNATURE_REPLY, out, null);
        }

        private String reply(UnionPayBean in, Terminal t, String code, String mti, int[] fields) {
            UnionPayBean out = echo(in);
            out.setResponseCode(code);
            boolean withMac = t != null && t.macKey != null;
            int[] use = fields;
            if (!withMac) {
                use = java.util.Arrays.stream(fields).filter(f -> f != 64).toArray();
            }
            return pack(mti, use, out, withMac ? macOf(t) : null);
        }

        private static String respMti(String mti) {
            if (mti == null || mti.length() != 4) {
                return "0210";
            }
            return mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3);
        }

        /** The fields a reply repeats from its request, with the host's date and time. */
        private UnionPayBean echo(UnionPayBean in) {
            UnionPayBean out = new UnionPayBean();
            out.setPan(in.getPan());
            out.setProcessCode(in.getProcessCode());
            out.setAmount(in.getAmount());
            out.setSystemsTraceAuditNumber(in.getSystemsTraceAuditNumber());
            out.setTimeLocalTransaction(now("HHmmss"));
            out.setDateLocalTransaction(now("MMdd"));
            out.setDateExpiration(in.getDateExpiration());
            out.setPosConditionCode(in.getPosConditionCode());
            out.setRetrievalReferenceNumber(in.getRetrievalReferenceNumber());
            out.setCardAcceptorTerminalId(in.getCardAcceptorTerminalId());
            out.setCardAcceptorId(in.getCardAcceptorId());
            out.setCurrencyCode(in.getCurrencyCode());
            out.setMsgTypeCode(in.getMsgTypeCode());
            out.setBatchNo(in.getBatchNo());
            out.setNetMngInfoCode(in.getNetMngInfoCode());
            return out;
        }

        private static String pack(String mti, int[] fields, UnionPayBean bean, MacProvider mac) {
            try {
                return Base64.getEncoder().encodeToString(Iso8583Packer.pack(mti, fields, bean, mac));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The MAC the terminal's readers compute (see VirtualReader.mac), with the host's copy of the key. */
        /**
         * The MAC as the terminal's side makes it: the phone (NFC) writes the first 8 hex characters
         * of the ECB MAC block as text (e.g. "FF1D7963"), the readers' MAC comes as hex of those.
         */
        private static MacProvider macOf(Terminal t) {
            byte[] key = t.macKey;
            if (t.phone) {
                return origin -> new String(VirtualReader.macEcb(key, VirtualReader.hex(origin)), java.nio.charset.StandardCharsets.US_ASCII);
            }
            return origin -> VirtualReader.hexString(VirtualReader.macEcb(key, VirtualReader.hex(origin))).toUpperCase(Locale.US);
        }

        /** The PIN in an encrypted ISO 9564 format 0 block, or null when it does not decode. */
        private static String clearPin(Terminal t, String pinBlockHex, String pan) {
            byte[] block = VirtualReader.des(false, t.pinKey, VirtualReader.hex(pinBlockHex));
            String panPart = pan.length() >= 13 ? pan.substring(pan.length() - 13, pan.length() - 1) : "000000000000";
            byte[] p = VirtualReader.hex("0000" + panPart);
            for (int i = 0; i < 8; i++) {
                block[i] ^= p[i];
            }
            String clear = VirtualReader.hexString(block);
            int n = Character.digit(clear.charAt(1), 16);
            if (clear.charAt(0) != '0' || n < 4 || n > 12) {
                return null;
            }
            return clear.substring(2, 2 + n);
        }

        private synchronized String rrn() {
            return now("MMdd") + String.format(Locale.US, "%08d", nextRrn++);
        }

        private String now(String pattern) {
            return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(state.now()));
        }

        private static String checkValue(byte[] key) {
            return VirtualReader.hexString(VirtualReader.des(true, key, new byte[8])).substring(0, 8);
        }

        static boolean luhn(String pan) {
            if (!pan.matches("[0-9]{13,19}")) {
                return false;
            }
            int sum = 0;
            boolean dbl = false;
            for (int i = pan.length() - 1; i >= 0; i--) {
                int d = pan.charAt(i) - '0';
                if (dbl) {
                    d *= 2;
                    if (d > 9) {
                        d -= 9;
                    }
                }
                sum += d;
                dbl = !dbl;
            }
            return sum % 10 == 0;
        }

        private static String mask(String pan) {
            return pan.length() > 10 ? pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4) : pan;
        }
    }
}
