// Stand-in for the app's own servers: one answer in the envelope the calling stack reads.
package standin.server;

import com.google.gson.JsonObject;

/**
 * Stacks A and C read {code, msg, mobileData:<object>}; stack B (HttpClientBean) reads mobileData as
 * a JSON string, an error as {"errorMessage": msg}, and the loginKey at the top level.
 */
public final class Reply {
    public final String code;
    public final String msg;
    public final Object data;
    private String loginKey;
    byte[] rawBody;
    String rawType;

    private Reply(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return new Reply(Codes.OK, "成功", data);
    }

    public static Reply of(String code, String msg, Object data) {
        return new Reply(code, msg, data);
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg, null);
    }

    /** A non-JSON answer such as a picture. */
    public static Reply raw(String contentType, byte[] body) {
        Reply reply = new Reply(Codes.OK, "成功", null);
        reply.rawType = contentType;
        reply.rawBody = body;
        return reply;
    }

    public Reply loginKey(String key) {
        this.loginKey = key;
        return this;
    }

    String render(Call.Stack stack) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (stack == Call.Stack.B) {
            String text;
            if (data == null) {
                JsonObject err = new JsonObject();
                if (!isSuccess()) {
                    err.addProperty("errorMessage", msg);
                }
                text = err.toString();
            } else {
                text = data instanceof String ? (String) data : MposServer.GSON.toJson(data);
            }
            out.addProperty("mobileData", text);
        } else if (data != null) {
            out.add("mobileData", MposServer.GSON.toJsonTree(data));
        }
        if (loginKey != null) {
            out.addProperty("loginKey", loginKey);
        }
        return MposServer.GSON.toJson(out);
    }

    private boolean isSuccess() {
        return Codes.OK.equals(code) || Codes.OK0.equals(code) || Codes.AD_OK.equals(code);
    }

    /** Ends a call early with its answer. */
    public static final class Abort extends RuntimeException {
        final Reply reply;

        public Abort(Reply reply) {
            super(reply.msg, null, false, false);
            this.reply = reply;
        }
    }
}
