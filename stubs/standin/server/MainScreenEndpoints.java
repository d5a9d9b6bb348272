// Stand-in for the app's own servers: what the main screen shows. The home menus
// (walletApp/homepage/getSudoku), the activity marks, the system notices and campaign messages with
// the "new message" bell and the one-line carousel, the home-page ads, the service centre's products,
// the merchant's certification status and base info, and the platform binding of a collection.
package standin.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class MainScreenEndpoints implements MposServer.Endpoints {

    /** Message types as the app sends them: "01" system notice, "02" campaign message. */
    public static final String SYSTEM = "01";
    public static final String CAMPAIGN = "02";

    /** One entry of the home menus. */
    static final class App {
        final String id;
        final String title;
        final String clickType;
        final String pageType;
        final String head;
        final String linkUrl;

        App(String id, String title, String clickType, String pageType, String head, String linkUrl) {
            this.id = id;
            this.title = title;
            this.clickType = clickType;
            this.pageType = pageType;
            this.head = head;
            this.linkUrl = linkUrl;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("idStrValue", id);
            m.put("title", title);
            m.put("image_path", "");
            m.put("click_type", clickType);
            m.put("page_type", pageType);
            m.put("is_head_menu", head);
            m.put("link_url", linkUrl);
            m.put("link_title", "H5".equals(clickType) ? title : "");
            m.put("corner_mark_show", "");
            m.put("corner_mark_image_path", "");
            return m;
        }
    }

    /** A notice or campaign message; partnerNo limits it to one platform (empty: everyone). */
    static final class Message {
        final int id;
        final String type;
        final String title;
        final String content;
        final String time;
        final String partnerNo;
        final String buttonName;

        Message(int id, String type, String title, String content, String time, String partnerNo, String buttonName) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.time = time;
            this.partnerNo = partnerNo;
            this.buttonName = buttonName;
        }
    }

    /** What the main screen keeps for one merchant beyond ServerState.Merchant. */
    static final class MerchantMarks {
        /** "Y" while a bound reader still has its activation fee to pay. */
        String openFee = "N";
        /** "Y" while the merchant must buy a VIP package before collecting. */
        String constraintBuyComBo = "N";
        /** Collection channels opened by platform binding: CUPQRC (UnionPay QR), QUICK (quick and face). */
        boolean unionPayOpen;
        boolean quickOpen;
        boolean facePayOpen;
        BigDecimal daySuccessAmount = BigDecimal.ZERO;
    }

    /** What this area keeps for one server. */
    static final class State {
        final List<App> apps = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, MerchantMarks> marks = new LinkedHashMap<>();
        /** Home-page ads by place (AdParam.adType), each a map in AdBaseBean's fields. */
        final Map<String, List<Map<String, Object>>> ads = new LinkedHashMap<>();
        /** Service-centre products, each a map in ServiceCommon's fields. */
        final List<Map<String, Object>> products = new ArrayList<>();
        int nextMessageId = 1;
    }

    private static final Map<MposServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Publishes a message (tests and the start command); returns its id. */
    public static int publish(MposServer server, String type, String title, String content, String partnerNo) {
        State st = STATES.get(server);
        synchronized (st) {
            Message m = new Message(st.nextMessageId++, type, title, content, now(server), partnerNo == null ? "" : partnerNo,
                    CAMPAIGN.equals(type) ? "查看详情" : null);
            st.messages.add(m);
            server.log().write("MESSAGE " + type + " #" + m.id + " " + title);
            return m.id;
        }
    }

    /** Sets a merchant's activation-fee and VIP-purchase marks ("Y" or "N"). */
    public static void setMarks(MposServer server, String customerNo, String openFee, String constraintBuyComBo) {
        State st = STATES.get(server);
        synchronized (st) {
            MerchantMarks m = marks(st, customerNo);
            m.openFee = openFee;
            m.constraintBuyComBo = constraintBuyComBo;
        }
    }

    /** Adds to the amount a merchant collected today (the payment areas call this). */
    public static void addDaySuccess(MposServer server, String customerNo, BigDecimal amount) {
        State st = STATES.get(server);
        synchronized (st) {
            MerchantMarks m = marks(st, customerNo);
            m.daySuccessAmount = m.daySuccessAmount.add(amount);
        }
    }

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();
        State st = new State();
        STATES.put(server, st);
        seed(server, st);

        // ------------------------------------------------------------ home menus and marks
        server.secure("walletApp/homepage/getSudoku", call -> {
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (App app : st.apps) {
                    list.add(app.toMap());
                }
                return Reply.ok(list);
            }
        });

        server.secure("walletApp/activity/getAcivityMark", call -> {
            ServerState.Merchant m = merchant(state, call);
            synchronized (st) {
                MerchantMarks marks = marks(st, m.customerNo);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("openFee", marks.openFee);
                out.put("constraintBuyComBo", marks.constraintBuyComBo);
                return Reply.ok(out);
            }
        });

        // ------------------------------------------------------------ messages
        server.secure("walletApp/homepage/getNewMsg", call -> {
            ServerState.Merchant m = merchant(state, call);
            int seenSystem = number(call.get("systemId"));
            int seenCampaign = number(call.get("campaignId"));
            synchronized (st) {
                int system = latest(st, SYSTEM, m.partnerNo);
                int campaign = latest(st, CAMPAIGN, m.partnerNo);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("systemMsg", system > seenSystem ? "Y" : "N");
                out.put("campaignMsg", campaign > seenCampaign ? "Y" : "N");
                out.put("hasNew", system > seenSystem || campaign > seenCampaign ? "Y" : "N");
                out.put("systemId", String.valueOf(system));
                out.put("campaignId", String.valueOf(campaign));
                return Reply.ok(out);
            }
        });

        server.secure("walletApp/homepage/getMsgList", call -> {
            ServerState.Merchant m = merchant(state, call);
            String type = call.get("messageType") == null ? SYSTEM : call.get("messageType");
            String partnerNo = call.get("partnerNo") != null ? call.get("partnerNo") : m.partnerNo;
            synchronized (st) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Message msg : newestFirst(st, type, partnerNo)) {
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("id", String.valueOf(msg.id));
                    b.put("message_type", msg.type);
                    b.put("title", msg.title);
                    b.put("content", msg.content);
                    b.put("create_time", msg.time);
                    b.put("publish_time", msg.time);
                    b.put("button_name", msg.buttonName);
                    b.put("status", "1");
                    list.add(b);
                }
                return Reply.ok(list);
            }
        });

        // The message box of the older screens: requestType pushMessageHandle.
        server.secure(MposServer.rhc("pushMessageHandle", "getSystemMessages"), call ->
                Reply.ok(boxMessages(st, SYSTEM, merchant(state, call).partnerNo)));
        server.secure(MposServer.rhc("pushMessageHandle", "getActivityMessages"), call ->
                Reply.ok(boxMessages(st, CAMPAIGN, merchant(state, call).partnerNo)));

        server.secure("walletApp/homepage/getCarouselMsg", call -> {
            ServerState.Merchant m = merchant(state, call);
            synchronized (st) {
                Message newest = null;
                for (Message msg : st.messages) {
                    if (visible(msg, m.partnerNo) && (newest == null || msg.id > newest.id)) {
                        newest = msg;
                    }
                }
                if (newest == null) {
                    return Reply.fail(Codes.FAIL, "暂无消息");
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("id", String.valueOf(newest.id));
                out.put("content", newest.title);
                out.put("message_type", newest.type);
                return Reply.ok(out);
            }
        });

        // ------------------------------------------------------------ ads and service centre
        server.secure("walletApp/homepage/getAds", call -> {
            String place = call.get("adType");
            synchronized (st) {
                List<Map<String, Object>> list = st.ads.get(place);
                return Reply.ok(list == null ? new ArrayList<>() : new ArrayList<>(list));
            }
        });

        server.secure("walletApp/augmentedProduct/getInfo", call -> {
            synchronized (st) {
                return Reply.ok(new ArrayList<>(st.products));
            }
        });

        // ------------------------------------------------------------ merchant status
        server.secure("walletApp/customer/getCertificationStatus", call -> {
            ServerState.Merchant m = merchant(state, call);
            Map<String, Object> out;
            synchronized (st) {
                out = status(m, marks(st, m.customerNo));
            }
            // NFC collection is open once the merchant's virtual terminal is bound (bindNfcDevice).
            String nfc = CollectEndpoints.nfcDevice(state, m.customerNo);
            out.put("isOpenNFC", nfc != null ? "Y" : "N");
            out.put("virPosSn", nfc);
            return Reply.ok(out);
        });

        // the same status for the older real-name page (HttpClientBean: mobileData as a string)
        server.secure(MposServer.rhc("refreshInfoHandle", "getCustomerLevelInfo"), call -> {
            call.stack = Call.Stack.B;
            ServerState.Merchant m = merchant(state, call);
            synchronized (st) {
                return Reply.ok(status(m, marks(st, m.customerNo)));
            }
        });

        server.secure("walletApp/customer/getCustomerBaseInfo", call -> {
            ServerState.Session session = call.session();
            ServerState.Merchant m = merchant(state, call);
            ServerState.Account account = state.account(session.username);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("customerName", account.personalName != null ? account.personalName : m.fullName);
            out.put("identityNo", account.identityNo);
            out.put("address", m.fullName);
            if (m.settleCard) {
                out.put("bankAccountNo", m.cardNo);
                out.put("bankAccountName", account.personalName);
                out.put("openBankName", m.bankName);
                CardRules.Bin bin = CardRules.bin(m.cardNo);
                out.put("bankCode", bin == null ? "" : CardRules.LETTERS.get(bin.bankCode));
            }
            return Reply.ok(out);
        });

        server.secure(MposServer.rhc("facePayHandle", "bindPlatForm"), call -> {
            ServerState.Merchant m = merchant(state, call);
            String partnerNo = decodePartner(call.need("bindPartnerNo", "请输入平台号"));
            if (!partnerNo.equals(m.partnerNo)) {
                return Reply.fail(Codes.FAIL, "平台号不存在");
            }
            String busType = call.get("busType");
            synchronized (st) {
                MerchantMarks marks = marks(st, m.customerNo);
                if ("CUPQRC".equals(busType)) {
                    marks.unionPayOpen = true;
                } else if ("QUICK".equals(busType)) {
                    marks.quickOpen = true;
                    marks.facePayOpen = true;
                }
            }
            server.log().write("PLATFORM " + m.customerNo + " bound " + partnerNo + " " + busType);
            return Reply.ok("绑定成功");
        });
    }

    /** The certification status the app reads (CustomerStatusBean). */
    static Map<String, Object> status(ServerState.Merchant m, MerchantMarks marks) {
        boolean pictures = m.idFront && m.idBack && m.idHand;
        // Level 11 (initial) until the ID pictures and the settlement card are both in; 22 then,
        // 33 once the face check is done too.
        String level = !(pictures && m.settleCard) ? "11" : m.face ? "33" : "22";
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("customerTypeLevel", level);
        out.put("picStatus", pictures ? "00" : "02");
        out.put("picStatusMsg", pictures ? "" : "请上传身份证照片");
        out.put("settleCard4ys", m.settleCard ? "Y" : "U");
        out.put("dailyLimit", "11".equals(level) ? "0.00" : "22".equals(level) ? "20000.00" : "50000.00");
        out.put("daySuccessAmount", marks.daySuccessAmount.setScale(2).toPlainString());
        out.put("partnerNo", m.partnerNo);
        out.put("wxb2c", marks.unionPayOpen ? "Y" : "N");
        out.put("quick", marks.quickOpen ? "Y" : "N");
        out.put("facePay", marks.facePayOpen ? "Y" : "N");
        out.put("isOpenNFC", "Y");
        return out;
    }

    private static void seed(MposServer server, State st) {
        String[][] apps = {
                {"1001", "刷卡收款", "04", "Y"}, {"1002", "扫码收款", "05", "Y"}, {"1003", "交易查询", "10", "Y"},
                {"1004", "钱包提现", "21", "Y"}, {"2001", "快捷收款", "03", "N"}, {"2002", "NFC收款", "18", "N"},
                {"2003", "刷脸收款", "19", "N"}, {"2004", "设备管理", "01", "N"}, {"2005", "费率", "11", "N"},
                {"2006", "额度", "13", "N"}, {"2007", "提升等级", "09", "N"}, {"2008", "VIP会员", "08", "N"},
                {"2009", "我的卡券", "14", "N"}, {"2010", "收益统计", "17", "N"}, {"2012", "多账户提现", "22", "N"},
                {"2013", "商户信息认证", "20", "N"}};
        for (String[] a : apps) {
            st.apps.add(new App(a[0], a[1], "LOCAL", a[2], a[3], ""));
        }
        st.apps.add(new App("2011", "新手指南", "H5", "", "N", "h5/help/guide.html"));
        st.messages.add(new Message(st.nextMessageId++, SYSTEM, "系统升级通知", "本周六凌晨2:00-4:00系统升级，期间暂停收款服务。",
                "2026-12-01 09:00:00", "", null));
        st.messages.add(new Message(st.nextMessageId++, CAMPAIGN, "刷卡收款有礼", "活动期间每笔刷卡收款满100元，次日返还手续费。",
                "2026-12-02 10:00:00", "", "查看详情"));
        for (String place : new String[]{"05", "06", "07"}) {
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("id", "AD" + place);
            ad.put("title", "服务推荐");
            ad.put("image_path", "img/dw-banner01.jpg");
            ad.put("click_type", "LOCAL");
            ad.put("page_type", "09");
            list.add(ad);
            st.ads.put(place, list);
        }
        st.products.add(product(1, "极速贷", "01", "01", "最高5万元", "日息0.03%起", "最快3分钟到账", "h5/service/loan-fast.html"));
        st.products.add(product(2, "商户经营贷", "01", "02", "最高20万元", "年化7.2%起", "按日计息", "h5/service/loan-shop.html"));
        st.products.add(product(3, "白金信用卡", "02", "01", "首年免年费", "积分加倍", "", "h5/service/card-platinum.html"));
        st.products.add(product(4, "借记卡开户", "03", "", "线上预约", "就近网点办理", "", "h5/service/bank-open.html"));
        server.log().write("MAIN seeded " + st.apps.size() + " apps, " + st.messages.size() + " messages");
    }

    private static Map<String, Object> product(int id, String name, String info, String sub, String d1, String d2,
                                               String d3, String link) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("prod_name", name);
        p.put("prod_info", info);
        p.put("sub_prod_info", sub);
        p.put("prod_desc1", d1);
        p.put("prod_desc2", d2);
        p.put("prod_desc3", d3);
        p.put("prod_feature", "");
        p.put("corner_text", "");
        p.put("icon_image_path", "");
        p.put("link_url", link);
        return p;
    }

    private static List<Map<String, Object>> boxMessages(State st, String type, String partnerNo) {
        synchronized (st) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Message msg : newestFirst(st, type, partnerNo)) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id", String.valueOf(msg.id));
                b.put("title", msg.title);
                b.put("content", msg.content);
                b.put("publish_time", msg.time);
                if (CAMPAIGN.equals(type)) {
                    b.put("button_name", msg.buttonName);
                    b.put("image_path", "");
                }
                list.add(b);
            }
            return list;
        }
    }

    private static List<Message> newestFirst(State st, String type, String partnerNo) {
        List<Message> list = new ArrayList<>();
        for (Message msg : st.messages) {
            if (type.equals(msg.type) && visible(msg, partnerNo)) {
                list.add(0, msg);
            }
        }
        return list;
    }

    private static boolean visible(Message msg, String partnerNo) {
        return msg.partnerNo.isEmpty() || msg.partnerNo.equals(partnerNo);
    }

    private static int latest(State st, String type, String partnerNo) {
        int id = 0;
        for (Message msg : st.messages) {
            if (type.equals(msg.type) && visible(msg, partnerNo)) {
                id = Math.max(id, msg.id);
            }
        }
        return id;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MerchantMarks marks(State st, String customerNo) {
        return st.marks.computeIfAbsent(customerNo, k -> new MerchantMarks());
    }

    /** The app sends the platform code Base64-encoded (ProcessCheckUtils.verifyAndLaunch). */
    private static String decodePartner(String sent) {
        try {
            String decoded = new String(java.util.Base64.getDecoder().decode(sent), java.nio.charset.StandardCharsets.UTF_8);
            return decoded.matches("[A-Za-z0-9]+") ? decoded : sent;
        } catch (IllegalArgumentException e) {
            return sent;
        }
    }

    private static String now(MposServer server) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(server.state().now()));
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
}
