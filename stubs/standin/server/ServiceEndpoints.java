// Stand-in for the app's own servers: the merchant's cloud speakers (list, bind by serial number,
// Wi-Fi for them), the app update files under download/ (version.xml and the apk the update info
// points at) and the crash logs the app uploads (walletApp/file/crashLog).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ServiceEndpoints implements MposServer.Endpoints {

    /** What this area keeps for one server. */
    static final class State {
        /** Speakers made and not yet bound, sn -> model (system property mpos.server.speakers "sn:model,..."). */
        final Map<String, String> stock = new LinkedHashMap<>();
        /** Bound speakers by serial number. */
        final Map<String, Speaker> bound = new LinkedHashMap<>();
        final List<String> crashLogs = new ArrayList<>();
    }

    static final class Speaker {
        final String sn;
        final String model;
        final String customerNo;
        String wifiName;

        Speaker(String sn, String model, String customerNo) {
            this.sn = sn;
            this.model = model;
            this.customerNo = customerNo;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sn", sn);
            m.put("model", model);
            m.put("status", wifiName == null ? "待配网" : "可使用");
            return m;
        }
    }

    private static final Map<MposServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The crash logs a server has received, oldest first: each the "content" JSON the app sent. */
    public static List<String> crashLogs(MposServer server) {
        State s = STATES.get(server);
        synchronized (s) {
            return new ArrayList<>(s.crashLogs);
        }
    }

    @Override
    public void register(MposServer server) {
        ServerState serverState = server.state();
        State st = new State();
        STATES.put(server, st);
        for (String item : System.getProperty("mpos.server.speakers", "SP20240001:YX-S1,SP20240002:YX-S1,SP20240003:YX-S2").split(",")) {
            String[] sm = item.trim().split(":", 2);
            if (!sm[0].isEmpty()) {
                st.stock.put(sm[0], sm.length > 1 ? sm[1] : "");
            }
        }

        // ------------------------------------------------------------ cloud speakers
        server.secure(MposServer.rhc("cloudSpeakerQuery", null), call -> {
            String customerNo = merchant(call);
            synchronized (st) {
                return Reply.ok(speakersOf(st, customerNo));
            }
        });

        server.secure(MposServer.rhc("cloudSpeakerBind", null), call -> {
            String customerNo = merchant(call);
            String sn = call.need("sn", "请扫描音箱上的二维码");
            synchronized (st) {
                Speaker speaker = st.bound.get(sn);
                if (speaker != null) {
                    return Reply.fail(Codes.FAIL, customerNo.equals(speaker.customerNo) ? "该音箱已绑定" : "该音箱已被其他商户绑定");
                }
                String model = st.stock.remove(sn);
                if (model == null) {
                    return Reply.fail(Codes.FAIL, "音箱不存在，请核对二维码");
                }
                speaker = new Speaker(sn, model, customerNo);
                st.bound.put(sn, speaker);
                server.log().write("SPEAKER bound " + sn + " to " + customerNo);
                return Reply.ok(speaker.toMap());
            }
        });

        server.secure(MposServer.rhc("cloudSpeakerNetwork", null), call -> {
            String customerNo = merchant(call);
            String wifiName = call.need("wifiName", "请输入WiFi名称");
            String password = call.need("wifiPassword", "请输入WiFi密码");
            if (password.length() < 8 || password.length() > 63) {
                return Reply.fail(Codes.FAIL, "WiFi密码应为8-63位");
            }
            synchronized (st) {
                boolean any = false;
                for (Speaker s : st.bound.values()) {
                    if (customerNo.equals(s.customerNo)) {
                        s.wifiName = wifiName;
                        any = true;
                    }
                }
                if (!any) {
                    return Reply.fail(Codes.FAIL, "请先绑定音箱");
                }
                return Reply.ok(speakersOf(st, customerNo));
            }
        });

        // ------------------------------------------------------------ crash logs
        server.open("walletApp/file/crashLog", call -> {
            String content = call.need("content", "日志内容为空");
            synchronized (st) {
                st.crashLogs.add(content);
            }
            server.log().write("CRASHLOG received, app " + call.get("appVersion") + ", " + content.length() + " chars");
            return Reply.ok(null);
        });

        // ------------------------------------------------------------ update files
        server.download("download/", path -> {
            String latest;
            String description;
            synchronized (serverState) {
                latest = serverState.latestVersion;
                description = serverState.updateDescription;
            }
            String apk = "wallet-" + latest + ".apk";
            if (path.equals("download/version.xml")) {
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n  <version>" + escape(latest)
                        + "</version>\n  <name>" + escape(apk) + "</name>\n  <description>" + escape(description)
                        + "</description>\n</info>\n";
                return xml.getBytes(StandardCharsets.UTF_8);
            }
            return path.equals("download/" + apk) ? apkBytes(latest) : null;
        });
    }

    private static String merchant(Call call) {
        String customerNo = call.session().customerNo != null ? call.session().customerNo : call.get("customerNo");
        if (customerNo == null) {
            throw new Reply.Abort(Reply.fail(Codes.FAIL, "请先选择商户"));
        }
        return customerNo;
    }

    private static List<Map<String, Object>> speakersOf(State st, String customerNo) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Speaker s : st.bound.values()) {
            if (customerNo.equals(s.customerNo)) {
                list.add(s.toMap());
            }
        }
        return list;
    }

    /** The release file of a version: a zip archive naming the version it installs. */
    static byte[] apkBytes(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
                StringBuilder text = new StringBuilder("com.talnerel.wallet " + version + "\n");
                for (int i = 0; i < 2000; i++) {
                    text.append("release ").append(version).append(" part ").append(i).append('\n');
                }
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
