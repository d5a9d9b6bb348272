// Stand-in for the app's own servers: everything the server knows, kept in memory.
package standin.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts (phone, password, merchants), merchants and their authentication, sessions (loginKey),
 * the SMS and image codes the server issued, feature flags, the version on offer and the ads.
 * Time runs on now(), which tests may move on with advance().
 */
public final class ServerState {

    public static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;
    public static final long IMAGE_VALID_MILLIS = 5 * 60 * 1000L;
    public static final int SMS_MAX_TRIES = 5;
    public static final int PASSWORD_MAX_TRIES = 5;

    private final ServerLog log;
    private final SecureRandom random = new SecureRandom();
    private long clockOffset;
    private int nextCustomer = 100;

    /** Idle time after which a loginKey expires (system property mpos.server.sessionMinutes). */
    public long sessionIdleMillis = Long.getLong("mpos.server.sessionMinutes", 30L) * 60 * 1000;

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    private final Map<String, ImageCode> imageCodes = new LinkedHashMap<>();

    /** walletApp/config/getConfig: "Y" or "N" per feature (thirdPartyAd: true or false). */
    public final Map<String, String> funcAuth = new LinkedHashMap<>();
    /**
     * The version on offer, the oldest version still allowed, and what changed (system properties
     * mpos.server.update.version, .min and .description).
     */
    public String latestVersion = System.getProperty("mpos.server.update.version", "1.0.0");
    public String minVersion = System.getProperty("mpos.server.update.min", "1.0.0");
    public String updateDescription = System.getProperty("mpos.server.update.description", "");
    /** Start ads (noticeHandle/getStartAds) and ad server adverts. */
    public final List<StartAd> startAds = new ArrayList<>();
    public final List<Advert> adverts = new ArrayList<>();
    /**
     * Payments taken other than through the card-reader host (quick pay, face pay, UnionPay QR:
     * CollectEndpoints adds them, OldStackEndpoints the older screens' quick pay); the records,
     * balance and withdrawals (MoneyEndpoints) read them beside the card host's trades.
     */
    public final List<Payment> payments = new ArrayList<>();

    ServerState(ServerLog log) {
        this.log = log;
        funcAuth.put("doubleCheck", "Y");
        funcAuth.put("recommend", "Y");
        funcAuth.put("ocr", "Y");
        funcAuth.put("autoPosition", "Y");
        // the start ad through the third-party ad SDK (a true/false flag in the app's entity)
        funcAuth.put("thirdPartyAd", System.getProperty("mpos.server.thirdPartyAd", "false"));
        seed();
    }

    /** Demo data the README names: two registered phones, one of them with two merchants. */
    private void seed() {
        Account a = register("13800000001", "abc12345");
        a.personalName = "张明";
        a.identityNo = "110101199001011234";
        Merchant m1 = a.merchants.get(0);
        m1.fullName = "张明便利店";
        m1.shortName = "张明便利";
        m1.idFront = m1.idBack = m1.idHand = m1.face = m1.settleCard = true;
        m1.bankName = "中国建设银行";
        m1.cardNo = "6217000010001234567";
        Merchant m2 = addMerchant(a);
        m2.fullName = "张明水果店";
        m2.shortName = "张明水果";
        Account b = register("13800000002", "abc12345");
        b.personalName = "李华";
        b.identityNo = "310101198805051234";
        Merchant m3 = b.merchants.get(0);
        m3.idFront = m3.idBack = m3.idHand = true;
        startAds.add(new StartAd(1, "开机广告", "start-ad-1.png", "start-ad-1.html", ""));
        // the ad server's adverts per channel (the test environment's channel numbers, NewAdParam.getChannelNo)
        adverts.add(new Advert("1001", "SDJQDW000072", "收款有礼"));
        adverts.add(new Advert("1002", "SDJQDW000072", "刷卡立减"));
        adverts.add(new Advert("1003", "SDJQDW000071", "新商户专享"));
        adverts.add(new Advert("1004", "SDJQDW000073", "绑卡送券"));
        adverts.add(new Advert("1005", "SDJQDW000075", "云闪付优惠"));
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock on (tests: code and session expiry). */
    public synchronized void advance(long millis) {
        clockOffset += millis;
    }

    // ---------------------------------------------------------------- accounts

    public synchronized Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    public synchronized Account register(String phone, String password) {
        Account account = new Account(phone, password);
        accounts.put(phone, account);
        addMerchant(account);
        log.write("ACCOUNT registered " + phone);
        return account;
    }

    public synchronized Merchant addMerchant(Account account) {
        Merchant m = new Merchant();
        m.customerNo = "M" + (8000000000L + nextCustomer++);
        m.partnerNo = "P0001";
        m.partnerName = "演示渠道";
        m.merKey = Long.toHexString(random.nextLong());
        m.fullName = "个体商户" + account.phone.substring(account.phone.length() - 4);
        m.shortName = m.fullName;
        m.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now()));
        account.merchants.add(m);
        return m;
    }

    /** The password rule: 6 to 16 characters with both letters and digits; null when it holds. */
    public static String passwordProblem(String password) {
        if (password == null || password.length() < 6 || password.length() > 16) {
            return "密码长度应为6-16位";
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return "密码须同时包含字母和数字";
        }
        return null;
    }

    /** Password login; wrong passwords count towards a lock. */
    public synchronized Account checkPassword(String phone, String password) {
        Account account = accounts.get(phone);
        if (account == null) {
            throw abort(Codes.FAIL, "该手机号未注册");
        }
        if (account.failedLogins >= PASSWORD_MAX_TRIES) {
            throw abort(Codes.LOGIN_LOCK, "密码错误次数过多，账号已锁定，请找回密码");
        }
        if (password == null || !password.equals(account.password)) {
            account.failedLogins++;
            int left = PASSWORD_MAX_TRIES - account.failedLogins;
            throw left > 0 ? abort(Codes.FAIL, "密码错误，还可尝试" + left + "次")
                    : abort(Codes.LOGIN_LOCK, "密码错误次数过多，账号已锁定，请找回密码");
        }
        account.failedLogins = 0;
        return account;
    }

    public synchronized void setPassword(Account account, String password) {
        String problem = passwordProblem(password);
        if (problem != null) {
            throw abort(Codes.PASSWORD_LIMIT, problem);
        }
        account.password = password;
        account.failedLogins = 0;
    }

    /** Cancels the account: its sessions end and the phone may register again. */
    public synchronized void cancel(Account account) {
        accounts.remove(account.phone);
        sessions.values().removeIf(s -> s.username.equals(account.phone));
        log.write("ACCOUNT cancelled " + account.phone);
    }

    // ---------------------------------------------------------------- sessions

    /** A new login: the account's other sessions are ended as logged in elsewhere. */
    public synchronized Session login(Account account) {
        for (Session s : sessions.values()) {
            if (s.username.equals(account.phone)) {
                s.endedBy = Codes.FORCE_OFFLINE;
            }
        }
        Session session = new Session(account.phone, UUID.randomUUID().toString().replace("-", ""), now());
        sessions.put(session.loginKey, session);
        return session;
    }

    /** The session of a later call, or the forced-logout answer. */
    public synchronized Session checkSession(String username, String loginKey) {
        Session s = loginKey == null ? null : sessions.get(loginKey);
        if (s == null || (username != null && !username.equals(s.username))) {
            throw abort(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录");
        }
        if (s.endedBy != null) {
            sessions.remove(loginKey);
            throw abort(s.endedBy, "您的账号已在其他设备登录，请重新登录");
        }
        if (now() - s.lastUsed > sessionIdleMillis) {
            sessions.remove(loginKey);
            throw abort(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录");
        }
        s.lastUsed = now();
        return s;
    }

    public synchronized void logout(Session session) {
        sessions.remove(session.loginKey);
    }

    // ---------------------------------------------------------------- codes

    /** Issues an SMS code for the phone (the last one issued counts) and writes it to the log. */
    public synchronized String issueSms(String phone, String purpose) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, purpose, now() + SMS_VALID_MILLIS));
        log.write("SMS phone=" + phone + " purpose=" + purpose + " code=" + code);
        return code;
    }

    /** Whether a code for one of these purposes (a prefix) was sent to this phone and is still live. */
    public synchronized boolean smsLive(String phone, String purposePrefix) {
        SmsCode sms = smsCodes.get(phone);
        return sms != null && sms.purpose != null && sms.purpose.startsWith(purposePrefix) && sms.expires >= now();
    }

    /**
     * Checks an SMS code; a right one is used up, and too many wrong ones void it. purposes limits
     * which sending it may come from (none: any).
     */
    public synchronized boolean checkSms(String phone, String code, String... purposes) {
        SmsCode sms = phone == null ? null : smsCodes.get(phone);
        if (sms == null || sms.expires < now()
                || (purposes.length > 0 && !Arrays.asList(purposes).contains(sms.purpose))) {
            return false;
        }
        if (!sms.code.equals(code)) {
            if (++sms.tries >= SMS_MAX_TRIES) {
                smsCodes.remove(phone);
            }
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Issues an image code under a new dynamicId and writes it to the log. */
    public synchronized String[] issueImageCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append((char) ('0' + random.nextInt(10)));
        }
        String dynamicId = UUID.randomUUID().toString();
        imageCodes.put(dynamicId, new ImageCode(code.toString(), now() + IMAGE_VALID_MILLIS));
        Iterator<ImageCode> it = imageCodes.values().iterator();
        while (it.hasNext()) {
            if (it.next().expires < now()) {
                it.remove();
            }
        }
        log.write("IMAGE dynamicId=" + dynamicId + " code=" + code);
        return new String[]{dynamicId, code.toString()};
    }

    /** Checks an image code; each one can be tried once. */
    public synchronized boolean checkImageCode(String dynamicId, String code) {
        ImageCode image = dynamicId == null ? null : imageCodes.remove(dynamicId);
        return image != null && image.expires >= now() && image.code.equalsIgnoreCase(code == null ? "" : code.trim());
    }

    static Reply.Abort abort(String code, String msg) {
        return new Reply.Abort(Reply.fail(code, msg));
    }

    // ---------------------------------------------------------------- records

    public static final class Account {
        public final String phone;
        public String password;
        public int failedLogins;
        public String personalName;
        public String identityNo;
        public final List<Merchant> merchants = new ArrayList<>();

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        public Merchant merchant(String customerNo) {
            for (Merchant m : merchants) {
                if (m.customerNo.equals(customerNo)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** A merchant of an account, with its authentication steps. */
    public static final class Merchant {
        public String customerNo;
        public String partnerNo;
        public String partnerName;
        public String fullName;
        public String shortName;
        public String createTime;
        public String merKey;
        public String customerTypeLevel = "1";
        public boolean idFront;
        public boolean idBack;
        public boolean idHand;
        public boolean face;
        public boolean settleCard;
        public String bankName;
        public String cardNo;
        public final List<Pos> posList = new ArrayList<>();

        /** The next authentication page, as activity.auth.PageRouter reads it. */
        public String nextPage() {
            List<String> id = new ArrayList<>();
            if (!idFront) {
                id.add("ID_FRONT");
            }
            if (!idBack) {
                id.add("ID_BACK");
            }
            if (!idHand) {
                id.add("ID_HAND");
            }
            if (!id.isEmpty()) {
                return String.join(",", id);
            }
            if (!face) {
                return "FACE_AUTH";
            }
            return settleCard ? "HOME" : "SETTLE_AUTH";
        }
    }

    /** A card reader bound to a merchant. */
    public static final class Pos {
        public String posSn;
        public String posCati;
        public String typeNo;
        public String posBluetooth;
        public String status = "1";
    }

    /** A payment a merchant took (see payments). */
    public static final class Payment {
        public String customerNo;
        /** QUICK (quick pay), FACE (face pay) or QR (UnionPay QR code). */
        public String kind;
        public String orderNo;
        /** Yuan, two decimals. */
        public String amount;
        public String cardNo;
        /** yyyyMMddHHmmss, server time. */
        public String time;
        /** SUCCESS, INIT, TRADINGFAIL... as the records show it. */
        public String status = "SUCCESS";
        /** T1 (settled the next day) or T0 (settled at once). */
        public String settleType = "T1";
        /** For QR: CUPQRC, WXB2C or ALIPAY. */
        public String subTransType;
    }

    public static final class Session {
        public final String username;
        public final String loginKey;
        public String customerNo;
        long lastUsed;
        String endedBy;

        Session(String username, String loginKey, long now) {
            this.username = username;
            this.loginKey = loginKey;
            this.lastUsed = now;
        }
    }

    public static final class StartAd {
        public final int id;
        public final String title;
        public final String image;
        /** The page a tap on the splash opens (served under static/). */
        public final String page;
        /** Comma-separated city codes it shows in; empty: everywhere. */
        public final String cityCodes;

        public StartAd(int id, String title, String image, String page, String cityCodes) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.page = page;
            this.cityCodes = cityCodes;
        }
    }

    public static final class Advert {
        public final String advPlanId;
        public final String channelNo;
        public final String title;

        public Advert(String advPlanId, String channelNo, String title) {
            this.advPlanId = advPlanId;
            this.channelNo = channelNo;
            this.title = title;
        }
    }

    private static final class SmsCode {
        final String code;
        final String purpose;
        final long expires;
        int tries;

        SmsCode(String code, String purpose, long expires) {
            this.code = code;
            this.purpose = purpose;
            this.expires = expires;
        }
    }

    private static final class ImageCode {
        final String code;
        final long expires;

        ImageCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }
}
