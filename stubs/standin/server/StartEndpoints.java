// Stand-in for the app's own servers and the ad server: what the app asks at its start (feature
// flags, version check, start ads) and the ad server's adverts.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StartEndpoints implements MposServer.Endpoints {

    @Override
    public void register(MposServer server) {
        ServerState state = server.state();

        server.open("walletApp/config/getConfig", call -> {
            synchronized (state) {
                return Reply.ok(new LinkedHashMap<>(state.funcAuth));
            }
        });

        server.open("walletApp/config/getAppUpdateInfoNew", call -> {
            String current = call.get("version");
            String update = "N";
            if (current != null && compareVersions(current, state.latestVersion) < 0) {
                update = compareVersions(current, state.minVersion) < 0 ? "C" : "Y";
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("version", state.latestVersion);
            info.put("isUpdate", update);
            info.put("description", state.updateDescription);
            info.put("url", server.url() + "download/wallet-" + state.latestVersion + ".apk");
            info.put("isAudit", "N");
            info.put("baiduAudit", "N");
            info.put("huaweiAudit", "N");
            return Reply.ok(info);
        });

        server.open("noticeHandle/getStartAds", call -> {
            String city = call.get("cityCode");
            List<Map<String, Object>> ads = new ArrayList<>();
            synchronized (state) {
                for (ServerState.StartAd ad : state.startAds) {
                    if (ad.cityCodes.isEmpty() || (city != null && Arrays.asList(ad.cityCodes.split(",")).contains(city))) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", ad.id);
                        m.put("title", ad.title);
                        m.put("url", "");
                        m.put("imageUrl", server.url() + "static/" + ad.image);
                        m.put("image_path", server.url() + "static/" + ad.image);
                        m.put("link_url", server.url() + "static/" + ad.page);
                        ads.add(m);
                    }
                }
            }
            return Reply.ok(ads);
        });

        synchronized (state) {
            int color = 0x4A90E2;
            for (ServerState.StartAd ad : state.startAds) {
                byte[] picture = CodeImage.solid(360, 640, color);
                server.open("static/" + ad.image, call -> Reply.raw("image/png", picture));
                byte[] page = ("<html><head><meta charset=\"utf-8\"><title>" + ad.title + "</title></head><body><h1>"
                        + ad.title + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                server.open("static/" + ad.page, call -> Reply.raw("text/html;charset=UTF-8", page));
                color ^= 0x305020;
            }
        }

        server.open("ad:advChannelClassController/findAllAdvEntireInfoVoByChannelNo", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (state) {
                for (ServerState.Advert a : state.adverts) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("advPlanId", a.advPlanId);
                    m.put("advContent", MposServer.GSON.fromJson(a.advContent, Object.class));
                    list.add(m);
                }
            }
            return Reply.of(Codes.AD_OK, "成功", list);
        });
    }

    /** Compares dotted versions number by number ("1.2.10" > "1.2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
