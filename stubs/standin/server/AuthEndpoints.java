// Stand-in for the app's own servers: the merchant's authentication (ID-card photos and data,
// face photo, shop information, re-uploaded and renewed ID pictures), the authentication status
// and level the other screens read, the person and base customer info, and the recognition of
// card pictures (walletApp/baidu/ocr, see CardPicture). Each step that is submitted moves the
// merchant's state (ServerState.Merchant idFront/idBack/idHand/face; nextPage follows it).
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class AuthEndpoints implements MposServer.Endpoints {

    /** The levels the app knows: initial, basic (ID done), certified (settle card), advanced (credit card). */
    public static final String LEVEL_INITIAL = "11";
    public static final String LEVEL_BASIC = "22";
    public static final String LEVEL_CERTIFIED = "33";
    public static final String LEVEL_ADVANCED = "44";

    /** picStatus: the ID pictures passed, not submitted yet, or the ID card on file has expired. */
    public static final String PIC_PASSED = "00";
    public static final String PIC_UNSUBMITTED = "02";
    public static final String PIC_EXPIRED = "04";

    /** What the server knows of one merchant's authentication. */
    public static final class Auth {
        public String legalPerson;
        public String identityNo;
        public String idStart;
        public String idEnd;
        public String organ;
        public String address;
        public String adCode;
        public String latitude;
        public String longitude;
        /** Pictures received, name -> size in bytes of what the app sent. */
        public final Map<String, Integer> pictures = new LinkedHashMap<>();
        /** Shop information (the merchant form). */
        public String shopName;
        public String linkMan;
        public String shopPhone;
        public String shopAddress;
        public String companyType;
    }

    /** This area's state of one server: per merchant (customerNo). */
    public static final class State {
        public final Map<String, Auth> auth = new HashMap<>();
        /** Settlement cards of each merchant (BankCardEndpoints). */
        public final Map<String, java.util.List<BankCardEndpoints.SettleCard>> settleCards = new HashMap<>();
        /** Quick-pay cards of each merchant (BankCardEndpoints). */
        public final Map<String, java.util.List<BankCardEndpoints.BoundCard>> boundCards = new HashMap<>();
        int nextCode = 1;

        public synchronized Auth auth(String customerNo) {
            return auth.computeIfAbsent(customerNo, k -> new Auth());
        }

        synchronized String nextCode(String prefix) {
            return prefix + String.format(Locale.ROOT, "%06d", nextCode++);
        }
    }

    private static final Map<ServerState, State> STATES = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    /** This area's state of a server (made on first use). */
    public static State state(ServerState serverState) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(serverState, k -> new State());
        }
    }

    public static State state(MposServer server) {
        return state(server.state());
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        State st = state(state);
        synchronized (state) {
            for (ServerState.Account a : state.accounts.values()) {
                for (ServerState.Merchant m : a.merchants) {
                    m.customerTypeLevel = level(st, m);
                }
            }
        }

        // ------------------------------------------------------------ ID pictures
        MposServer.Handler idAuth = call -> {
            ServerState.Account account = account(state, call);
            ServerState.Merchant m = merchant(state, call);
            String page = call.get("currentPage");
            if (page == null) {
                return Reply.fail(Codes.FAIL, "认证步骤不能为空");
            }
            synchronized (state) {
                Auth a = st.auth(m.customerNo);
                boolean front = page.contains("ID_FRONT");
                boolean back = page.contains("ID_BACK");
                boolean hand = page.contains("ID_HAND");
                if (!front && !back && !hand) {
                    return Reply.fail(Codes.FAIL, "认证步骤不正确");
                }
                String name = call.get("legalPerson");
                String idNo = call.get("identityNo");
                if (front) {
                    need(picture(call, "idFrontPic"), "请上传身份证正面照片");
                    if (account.identityNo == null) {
                        need(name, "请输入姓名");
                        if (!CardRules.validIdNumber(idNo)) {
                            return Reply.fail(Codes.FAIL, "身份证号码不正确");
                        }
                    } else if (idNo != null && !idNo.equalsIgnoreCase(account.identityNo)) {
                        return Reply.fail(Codes.FAIL, "身份证号码与已认证信息不一致");
                    }
                }
                if (back) {
                    need(picture(call, "idBackPic"), "请上传身份证反面照片");
                    String problem = validity(state, call.get("startDate"), call.get("endDate"));
                    if (problem != null) {
                        return Reply.fail(Codes.FAIL, problem);
                    }
                }
                if (hand) {
                    need(picture(call, "idHandPic"), "请上传手持身份证照片");
                }
                if (front && back && call.get("adCode") == null) {
                    return Reply.fail(Codes.FAIL, "请选择当前所在地");
                }
                if (front) {
                    m.idFront = true;
                    keep(a, call, "idFrontPic");
                    if (account.identityNo == null) {
                        account.personalName = name;
                        account.identityNo = idNo.toUpperCase(Locale.ROOT);
                    }
                    a.legalPerson = account.personalName;
                    a.identityNo = account.identityNo;
                }
                if (back) {
                    m.idBack = true;
                    keep(a, call, "idBackPic");
                    a.idStart = call.get("startDate");
                    a.idEnd = call.get("endDate");
                    a.organ = call.get("organ");
                }
                if (hand) {
                    m.idHand = true;
                    keep(a, call, "idHandPic");
                }
                if (call.get("address") != null) {
                    a.address = call.get("address");
                }
                if (call.get("adCode") != null) {
                    a.adCode = call.get("adCode");
                }
                m.customerTypeLevel = level(st, m);
                server.log().write("AUTH " + m.customerNo + " id " + page + " -> " + m.nextPage());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("nextPage", m.nextPage());
                return Reply.ok(data);
            }
        };
        server.secure("walletApp/certification/idAuth", idAuth);
        server.secure(MposServer.rhc("customerIdCardAuthHandle", "idCardAuth"), call -> {
            Reply r = idAuth.handle(call);
            return r;
        });

        // ------------------------------------------------------------ face photo
        server.secure(MposServer.rhc("customerIdCardAuthHandle", "idFaceAuth"), call -> {
            ServerState.Merchant m = merchant(state, call);
            byte[] photo = decodePicture(plain(call, "photo"));
            if (photo == null || !isImage(photo)) {
                return Reply.fail(Codes.FAIL, "未检测到人脸照片，请重新拍摄");
            }
            synchronized (state) {
                if (!(m.idFront && m.idBack && m.idHand)) {
                    return Reply.fail(Codes.FAIL, "请先完成身份证认证");
                }
                m.face = true;
                st.auth(m.customerNo).pictures.put("face", photo.length);
                m.customerTypeLevel = level(st, m);
                server.log().write("AUTH " + m.customerNo + " face -> " + m.nextPage());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("nextPage", m.nextPage());
                return Reply.ok(data);
            }
        });

        // ------------------------------------------------------------ renewed / refused pictures
        MposServer.Handler updateAuth = call -> {
            ServerState.Account account = account(state, call);
            ServerState.Merchant m = merchant(state, call);
            synchronized (state) {
                Auth a = st.auth(m.customerNo);
                boolean any = false;
                for (String pic : new String[]{"pic_04", "pic_05", "pic_06", "settleCardPic"}) {
                    if (picture(call, pic) != null) {
                        keep(a, call, pic);
                        any = true;
                    }
                }
                if (!any) {
                    return Reply.fail(Codes.FAIL, "请上传照片");
                }
                String idNo = call.get("identityNo");
                if (idNo != null && account.identityNo != null && !idNo.equalsIgnoreCase(account.identityNo)) {
                    return Reply.fail(Codes.FAIL, "身份证号码与已认证信息不一致");
                }
                String start = call.get("startDate");
                String end = call.get("endDate");
                if (start != null || end != null) {
                    String problem = validity(state, start, end);
                    if (problem != null) {
                        return Reply.fail(Codes.FAIL, problem);
                    }
                    a.idStart = start;
                    a.idEnd = end;
                }
                if (call.get("organ") != null) {
                    a.organ = call.get("organ");
                }
                if (call.get("address") != null) {
                    a.address = call.get("address");
                }
                if (call.get("latitude") != null) {
                    a.latitude = call.get("latitude");
                    a.longitude = call.get("longitude");
                }
                server.log().write("AUTH " + m.customerNo + " pictures " + a.pictures.keySet());
                return Reply.ok(new LinkedHashMap<String, Object>());
            }
        };
        server.secure("walletApp/certification/updateCustomerAuth", updateAuth);
        server.secure("walletApp/additionalAnyInfo/updateCustomerPicAndInfo", updateAuth);
        server.secure(MposServer.rhc("additionalAnyInfoHandle", "updateCustomerAuth"), updateAuth);

        // ------------------------------------------------------------ shop information
        server.secure(MposServer.rhc("additionalAnyInfoHandle", "updateMerchantInfo"), call -> {
            ServerState.Merchant m = merchant(state, call);
            String shopName = call.get("shopName");
            String linkMan = call.get("linkMan");
            String phone = call.get("phoneNo");
            String address = call.get("address");
            String type = call.get("companyType");
            if (shopName == null) {
                return Reply.fail(Codes.FAIL, "请输入店铺名称");
            }
            if (linkMan == null) {
                return Reply.fail(Codes.FAIL, "请输入联系人");
            }
            if (phone == null || !phone.matches("^1[0-9]{10}$")) {
                return Reply.fail(Codes.FAIL, "请输入正确的手机号");
            }
            if (address == null) {
                return Reply.fail(Codes.FAIL, "请输入店铺地址");
            }
            if (!"B".equals(type) && !"C".equals(type)) {
                return Reply.fail(Codes.FAIL, "请选择商户类型");
            }
            // An individual business (C) shows its shop, licence and lease; a self-employed
            // merchant (B) may send no pictures.
            if ("C".equals(type)) {
                if (picture(call, "shopHeadPic") == null || picture(call, "shopInsidePic") == null || picture(call, "cashierPic") == null) {
                    return Reply.fail(Codes.FAIL, "请上传门头、经营场所及收银台照片");
                }
                if (picture(call, "businessLicenesPic") == null) {
                    return Reply.fail(Codes.FAIL, "请上传营业执照照片");
                }
                if (picture(call, "leasePic") == null) {
                    return Reply.fail(Codes.FAIL, "请上传租赁合同或产权证明照片");
                }
            }
            synchronized (state) {
                Auth a = st.auth(m.customerNo);
                a.shopName = shopName;
                a.linkMan = linkMan;
                a.shopPhone = phone;
                a.shopAddress = address;
                a.companyType = type;
                for (String pic : new String[]{"shopHeadPic", "shopInsidePic", "cashierPic", "businessLicenesPic", "leasePic"}) {
                    keep(a, call, pic);
                }
                m.shortName = shopName;
                server.log().write("AUTH " + m.customerNo + " shop " + shopName);
                return Reply.ok(null);
            }
        });

        // ------------------------------------------------------------ status and info
        // getCertificationStatus and getCustomerBaseInfo are served by MainScreenEndpoints; they
        // read the merchant state moved here (ServerState.Merchant, level()).
        MposServer.Handler personInfo = call -> {
            ServerState.Account account = account(state, call);
            ServerState.Merchant m = merchant(state, call);
            synchronized (state) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("legalPerson", account.personalName);
                p.put("identityNo", account.identityNo);
                p.put("phone", account.phone);
                BankCardEndpoints.BoundCard credit = BankCardEndpoints.firstCredit(st, m.customerNo);
                p.put("creditCard", credit == null ? null : credit.cardNo);
                return Reply.ok(p);
            }
        };
        server.secure("walletApp/customer/getPersonInfo", personInfo);
        server.secure(MposServer.rhc("refreshInfoHandle", "getPersonInfo"), personInfo);

        // ------------------------------------------------------------ recognition
        server.secure("walletApp/baidu/ocr", call -> {
            byte[] picture = decodePicture(plain(call, "ocrContent"));
            if (picture == null) {
                return Reply.fail(Codes.FAIL, "请上传图片");
            }
            Map<String, String> text = CardPicture.read(picture);
            String type = call.get("ocrType") == null ? "bankCard" : call.get("ocrType");
            Map<String, Object> r = new LinkedHashMap<>();
            if ("bankCard".equals(type)) {
                String number = text.get("number") == null ? null : text.get("number").replaceAll("\\s", "");
                if (!CardRules.validCardNumber(number)) {
                    return Reply.fail(Codes.FAIL, "未识别到银行卡，请重新拍摄");
                }
                CardRules.Bin bin = CardRules.bin(number);
                r.put("bankCardNumber", number);
                r.put("bankCardType", bin == null ? "Unknown" : bin.credit ? "Credit" : "Debit");
                r.put("bankName", bin == null ? null : bin.bankName);
                r.put("endDate", text.get("validDate"));
            } else if ("IDCardFront".equals(type)) {
                String number = text.get("idNumber");
                if (text.get("name") == null || !CardRules.validIdNumber(number)) {
                    return Reply.fail(Codes.FAIL, "未识别到身份证人像面，请重新拍摄");
                }
                r.put("name", text.get("name"));
                r.put("cardNo", number.toUpperCase(Locale.ROOT));
            } else if ("IDCardBack".equals(type)) {
                String start = text.get("startDate");
                String end = text.get("endDate");
                if (start == null || end == null || !start.matches("\\d{8}") || !(end.matches("\\d{8}") || "长期".equals(end))) {
                    return Reply.fail(Codes.FAIL, "未识别到身份证国徽面，请重新拍摄");
                }
                r.put("issuedBy", text.get("issuedBy"));
                r.put("startDate", start);
                r.put("endDate", end);
            } else {
                return Reply.fail(Codes.FAIL, "不支持的识别类型");
            }
            return Reply.ok(r);
        });
    }

    // ---------------------------------------------------------------- shared rules

    /**
     * The level a merchant's state gives, as MainScreenEndpoints.status counts it: initial until the
     * ID pictures and the settlement card are in, basic then, certified with the face check, and
     * advanced once a bound credit card's pictures are in too.
     */
    public static String level(State st, ServerState.Merchant m) {
        if (!(m.idFront && m.idBack && m.idHand && m.settleCard)) {
            return LEVEL_INITIAL;
        }
        if (!m.face) {
            return LEVEL_BASIC;
        }
        return BankCardEndpoints.hasCreditCardPictures(st, m.customerNo) ? LEVEL_ADVANCED : LEVEL_CERTIFIED;
    }

    /**
     * The authentication part of getCertificationStatus (CustomerStatusBean): level, picStatus
     * ("04" once the ID card on file has expired), settlement card, limits.
     */
    public static Map<String, Object> status(ServerState state, State st, ServerState.Merchant m) {
        Auth a = st.auth(m.customerNo);
        m.customerTypeLevel = level(st, m);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("customerTypeLevel", m.customerTypeLevel);
        boolean expired = a.idEnd != null && !"长期".equals(a.idEnd) && a.idEnd.compareTo(today(state)) < 0;
        String picStatus = expired ? PIC_EXPIRED : (m.idFront && m.idBack && m.idHand) ? PIC_PASSED : PIC_UNSUBMITTED;
        s.put("picStatus", picStatus);
        s.put("picStatusMsg", expired ? "您的身份证已过期，请及时更新" : null);
        s.put("partnerNo", m.partnerNo);
        s.put("settleCard4ys", m.settleCard ? "Y" : "U");
        s.put("dailyLimit", BankCardEndpoints.quotaOf(m.customerTypeLevel).get("cusDaily"));
        s.put("facePay", m.face ? "Y" : "N");
        s.put("quick", BankCardEndpoints.hasBoundCard(st, m.customerNo) ? "Y" : "N");
        return s;
    }

    /** The dates on an ID card's back: yyyyMMdd start, and an end that is yyyyMMdd or "长期" and not past. */
    static String validity(ServerState state, String start, String end) {
        if (start == null || !start.matches("\\d{8}") || !validDate(start)) {
            return "身份证开始日期不正确";
        }
        if (end == null || !("长期".equals(end) || (end.matches("\\d{8}") && validDate(end)))) {
            return "身份证结束日期不正确";
        }
        if (!"长期".equals(end)) {
            if (end.compareTo(start) <= 0) {
                return "身份证结束日期须晚于开始日期";
            }
            if (end.compareTo(today(state)) < 0) {
                return "您的身份证有效期已过，请更改后再进行实名认证";
            }
        }
        return null;
    }

    static String today(ServerState state) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(state.now()));
    }

    private static boolean validDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        f.setLenient(false);
        try {
            f.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    static ServerState.Account account(ServerState state, Call call) {
        synchronized (state) {
            ServerState.Account account = state.account(call.session().username);
            if (account == null || account.merchants.isEmpty()) {
                throw ServerState.abort(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录");
            }
            return account;
        }
    }

    /** The merchant of the session (the one selected, else the first). */
    static ServerState.Merchant merchant(ServerState state, Call call) {
        ServerState.Account account = account(state, call);
        synchronized (state) {
            String no = call.session().customerNo;
            ServerState.Merchant m = no == null ? null : account.merchant(no);
            return m != null ? m : account.merchants.get(0);
        }
    }

    static void need(Object value, String message) {
        if (value == null) {
            throw ServerState.abort(Codes.FAIL, message);
        }
    }

    /** A picture field's bytes (Base64 or hex text), or null when absent or not decodable. */
    static byte[] picture(Call call, String name) {
        return decodePicture(plain(call, name));
    }

    /**
     * A field sent beside the encoded payload (pictures are not encoded; the payload may name the
     * same field empty), else the payload's value.
     */
    static String plain(Call call, String name) {
        String raw = call.fields.get(name);
        return raw != null && !raw.isEmpty() ? raw : call.get(name);
    }

    static byte[] decodePicture(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim().replaceAll("\\s", "");
        if (t.length() % 2 == 0 && t.matches("[0-9a-fA-F]+")) {
            byte[] out = new byte[t.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }
        try {
            return Base64.getMimeDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** JPEG, PNG or WebP by its first bytes. */
    static boolean isImage(byte[] p) {
        if (p.length < 4) {
            return false;
        }
        boolean jpeg = (p[0] & 0xff) == 0xff && (p[1] & 0xff) == 0xd8;
        boolean png = (p[0] & 0xff) == 0x89 && p[1] == 'P' && p[2] == 'N' && p[3] == 'G';
        boolean webp = p.length > 12 && p[0] == 'R' && p[1] == 'I' && p[8] == 'W' && p[9] == 'E';
        return jpeg || png || webp;
    }

    private static void keep(Auth a, Call call, String name) {
        byte[] p = picture(call, name);
        if (p != null) {
            a.pictures.put(name, p.length);
        }
    }
}
