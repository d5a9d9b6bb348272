// Stand-in for the app's own servers: one request as the three client stacks send it.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnerel.base.codec.CodecUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of a request and its payload. encryptData is read with the app's own codec
 * (CodecUtils.decode); the signature tells the stacks apart:
 * A (HttpApiManager): signature is the decoded text itself;
 * B (ServerRequests): signature = CodecUtils.signParam(encryptData), text "name=value::name=value";
 * C (wallet.api.WalletApi): signature = CodecUtils.signParam(encryptData), text JSON.
 * Plain fields (requestType, validate, pictures) are merged into the payload.
 */
public final class Call {

    public enum Stack { A, B, C }

    public final String method;
    public final String path;
    public final Map<String, String> fields;
    final Map<String, Object> params = new LinkedHashMap<>();
    Stack stack = Stack.A;
    private boolean badSignature;
    ServerState.Session session;

    private Call(String method, String path, Map<String, String> fields) {
        this.method = method;
        this.path = path;
        this.fields = fields;
    }

    static Call parse(String method, String path, String contentType, String rawQuery, byte[] body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        putForm(fields, rawQuery);
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.contains("json")) {
            if (!text.trim().isEmpty()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    fields.put(e.getKey(), e.getValue().isJsonNull() ? null
                            : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else {
            putForm(fields, text);
        }
        Call call = new Call(method, path, fields);
        String encrypted = fields.get("encryptData");
        if (encrypted != null) {
            String plain = CodecUtils.decode(encrypted);
            String signature = fields.get("signature");
            if (plain.equals(signature)) {
                call.stack = Stack.A;
            } else if (CodecUtils.signParam(encrypted).equals(signature)) {
                call.stack = plain.trim().startsWith("{") ? Stack.C : Stack.B;
            } else {
                call.badSignature = true;
            }
            call.readPayload(plain);
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!"encryptData".equals(e.getKey()) && !"signature".equals(e.getKey())) {
                call.params.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        return call;
    }

    private void readPayload(String plain) {
        String t = plain.trim();
        if (t.startsWith("{")) {
            JsonObject json = JsonParser.parseString(t).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? null
                        : v.isJsonPrimitive() ? v.getAsString() : MposServer.GSON.fromJson(v, Object.class));
            }
        } else if (!t.isEmpty()) {
            for (String pair : t.split("::")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    params.put(pair.substring(0, eq), "null".equals(value) ? null : value);
                }
            }
        }
    }

    private static void putForm(Map<String, String> fields, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(name, value);
        }
    }

    boolean badSignature() {
        return badSignature;
    }

    /** A payload or plain field as text; null when absent or empty. */
    public String get(String name) {
        Object v = params.get(name);
        if (v == null) {
            return null;
        }
        String s = v instanceof Double && ((Double) v) == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue())
                : String.valueOf(v);
        return s.isEmpty() ? null : s;
    }

    /** A required field; a missing one ends the call with a message. */
    public String need(String name, String message) {
        String v = get(name);
        if (v == null) {
            throw new Reply.Abort(Reply.fail(Codes.FAIL, message));
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        Object v = params.get(name);
        if (v instanceof List) {
            return (List<Object>) v;
        }
        return v == null ? Collections.emptyList() : new ArrayList<>(Collections.singletonList(v));
    }

    public String requestType() {
        return get("requestType");
    }

    public String flag() {
        return get("flag");
    }

    public Stack stack() {
        return stack;
    }

    /** The caller's live session; set for endpoints registered with MposServer.secure. */
    public ServerState.Session session() {
        if (session == null) {
            throw new Reply.Abort(Reply.fail(Codes.LOGIN_EXPIRED, "登录已失效，请重新登录"));
        }
        return session;
    }

    String describe() {
        String what = MposServer.RHC.equals(path) ? "RHC " + requestType() + (flag() == null ? "" : "/" + flag()) : method + " " + path;
        String user = get("username");
        return what + " [" + stack + "]" + (user == null ? "" : " user=" + user);
    }
}
