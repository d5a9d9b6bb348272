// Stand-in for the app's own servers and the ad server: what the app asks at its start (feature
// flags, version check, start ads) and the ad server's adverts.
package standin.server;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StartEndpoints implements MposServer.Endpoints {

    /**
     * The ad server's test key pair, private half: it decrypts what the app encrypts to the public
     * half (NewAdParam.SIT_PUBLICKEY).
     */
    static final String AD_PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgEAAoGBANDl7ONWwemW9LunO/WdOEWhvcHPWBoF1Zgl5TFtl1nOq+HJvva9+XOOveBDM1Yw3m8ySnsKleu4yGDUP0TZ2RcMK+6aWJ0KooohU9x1/S7WX0vP9NosQMN1K+nT83ZJCtkmgQfBzl9Zu5PC3PfUb8x+RurW9oAaXLV1rLmdCklRAgMBAAECgYEAqnnpD0Ie760kvftlQDT01kZ/YCoAwQPf4tGSL/s6l6zEsnd840n3x+lGZT0SKRWqgN5uz+i8nmjnBbZQh7SsptvM9PmatSJ9Yyhor0V0HdqPe9xydGLZ6z2FPjYHLsKL0p9Y0yox0TLA9WZ66P1Ad9TWTDEizXjgQ8U7vo2ZL8ECQQDt2llACVfiVSE/jA16CjucV+D8Uu26ZAOgdaK42jZPBVQ+TwIXGN6wX5UO4viMB6oQC2vVDiNU2T8dT5b/b4CZAkEA4NYLDUHK3BQdvRUn/V+h54kgYHJxEJLoEclLy57eMqwujngTbZlWJ3N/CdOyl3gXruwYrZoUd5laWxDVZG4peQJBAKd7H2tC6Po7HW1ErdyoRe9Bxe+GaVTcxdz/2DO3m5Qq2XYCZiNjZLLmquvPkFnxr6Mal7Ru/xvo2VNHTrjQh8kCQQCvzu9JaH7l5Fz0s4xXleYWFKXahOJgYV9SOSMpj4qT+QtWoBIhC1vQ8YEPABiQVHnAcCFD7k2+z41V1C3ooDORAkEAgljvXFwdkL4XGqX6uW+jrNIAXoFJXZ8Dtk7b8FrKN+X3ELIHoN3FeUOQzAeHbot0p/693OGbikPr3lMmroKiug==";
    /** The app's public key, the other half of NewAdParam.SIT_PRIVATEKEY: checks the app's signature. */
    static final String APP_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDY8VLcVAGZRgIhbhLnBiHxF23jjlFGH2iTSvY4dECeSWLPsOG8rZsHCAzNNtQS5q4GARHWv9UfmMFVn9mmcUIffitXzKv+mW+3303U4hV2h2+ULrtLru5mhxskudCVdc8DbLgL+vbJgETNTzGaWgTTI0wGttz0Rod/lGJKD5jo8QIDAQAB";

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

        synchronized (state) {
            int[] colors = {0xE2904A, 0x4AB0E2, 0x8E5AD6, 0x5AC46E, 0xD64A6A};
            int n = 0;
            for (ServerState.Advert a : state.adverts) {
                byte[] picture = CodeImage.solid(720, 300, colors[n++ % colors.length]);
                server.open("ad:static/adv-" + a.advPlanId + ".png", call -> Reply.raw("image/png", picture));
                byte[] page = ("<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>"
                        + a.title + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                server.open("ad:static/adv-" + a.advPlanId + ".html", call -> Reply.raw("text/html;charset=UTF-8", page));
            }
        }

        server.open("ad:advChannelClassController/findAllAdvEntireInfoVoByChannelNo", call -> {
            JsonObject request = adRequest(server, call);
            String channelNo = request.has("channelNo") ? request.get("channelNo").getAsString() : "";
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (state) {
                for (ServerState.Advert a : state.adverts) {
                    if (!a.channelNo.equals(channelNo)) {
                        continue;
                    }
                    Map<String, Object> content = new LinkedHashMap<>();
                    content.put("title", a.title);
                    content.put("advTextContent", a.title);
                    content.put("adImg", server.adUrl() + "static/adv-" + a.advPlanId + ".png");
                    content.put("imageUrl", server.adUrl() + "static/adv-" + a.advPlanId + ".png");
                    content.put("linkUrl", server.adUrl() + "static/adv-" + a.advPlanId + ".html");
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("advPlanId", a.advPlanId);
                    m.put("advContent", content);
                    list.add(m);
                }
            }
            server.log().write("AD channelNo=" + channelNo + " adverts=" + list.size());
            return Reply.of(Codes.AD_OK, "成功", list);
        });

        server.open("ad:advPlanVisitLog/add", call -> {
            JsonObject request = adRequest(server, call);
            JsonArray visits = request.has("advVisitLogList") ? request.getAsJsonArray("advVisitLogList") : new JsonArray();
            for (JsonElement e : visits) {
                JsonObject v = e.getAsJsonObject();
                server.log().write("AD visit advPlanId=" + (v.has("advPlanId") ? v.get("advPlanId").getAsString() : "")
                        + " type=" + (v.has("type") ? v.get("type").getAsString() : "")
                        + " user=" + (v.has("loginUserCode") ? v.get("loginUserCode").getAsString() : ""));
            }
            return Reply.of(Codes.AD_OK, "成功", null);
        });
    }

    /**
     * An ad server request as NewAdParam.toRequestBody sends it: the JSON encrypted to the ad
     * server's key (encryptKey) and signed with the app's key over that ciphertext (signature). A
     * signature that fails, or a body that does not decrypt, is refused.
     */
    private static JsonObject adRequest(MposServer server, Call call) {
        String cipher = call.fields.get("encryptKey");
        String signature = call.fields.get("signature");
        boolean signed;
        try {
            signed = cipher != null && signature != null
                    && AlipaySignature.rsaCheckContent(cipher, signature, APP_PUBLIC_KEY, "UTF-8");
        } catch (AlipayApiException e) {
            signed = false;
        }
        if (!signed) {
            server.log().write("AD signature refused " + call.path);
            throw new Reply.Abort(Reply.fail(Codes.BAD_REQUEST, "签名校验失败"));
        }
        try {
            return JsonParser.parseString(AlipaySignature.rsaDecrypt(cipher, AD_PRIVATE_KEY, "UTF-8")).getAsJsonObject();
        } catch (AlipayApiException | RuntimeException e) {
            server.log().write("AD decrypt failed " + call.path);
            throw new Reply.Abort(Reply.fail(Codes.BAD_REQUEST, "报文解析失败"));
        }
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
