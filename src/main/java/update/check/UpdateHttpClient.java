/*
 * Performs asynchronous HTTP GETs with OkHttp and reports the outcome to an UpdateCallback. Each
 * call builds a fresh client with 20-second connect, write and read timeouts. A null, empty or
 * unparsable URL is rejected with code 404 before any request is sent. Otherwise the request is
 * enqueued, and its callbacks run on OkHttp's background threads rather than the caller's thread.
 */
package update.check;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHttpClient {
    public static void fetch(String url, UpdateCallback callback) {
        enqueueGet(url, callback);
    }

    public static void enqueueGet(String url, final UpdateCallback callback) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(20, TimeUnit.SECONDS);
        okBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okBuilder.readTimeout(20, TimeUnit.SECONDS);

        OkHttpClient client = okBuilder.build();

        if (url == null || "".equals(url)) {
            notifyError(callback, 404, "URL无效");
            return;
        }
        Request.Builder builder = new Request.Builder();

        try {
            // OkHttp throws IllegalArgumentException for a URL it cannot parse as http or https,
            // such as a bare path, so that case gets the same 404 as an empty URL.
            builder.url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyError(callback, 404, "URL无效");
            return;
        }

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Timeouts and connection errors arrive here and are also reported as 404, so a
                // caller cannot tell them apart from an invalid URL by code.
                notifyError(callback, 404, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
            }
        });
    }

    private static void handleResponse(Response response, UpdateCallback callback) throws IOException {
        if (response != null) {
            // A non-200 status, for example 500, is passed on with the server's status message,
            // while a 200 body goes to onSuccess as a string.
            int code = response.code();
            if (code != 200) {
                // drain the body before reporting the failure
                response.body().string();
                notifyError(callback, code, response.message());
                return;
            } else {
                String result = response.body().string();
                if (result != null) {
                    notifySuccess(callback, result);
                    return;
                }
            }
        }
        // This fallback, with code 0 and an empty message, is reached only for a null response or
        // a null body string.
        notifyError(callback, 0, "");
    }

    /**
     * Both notify helpers skip a null callback without reporting anything.
     */
    public static <T> void notifyError(UpdateCallback callback, int code, String error) {
        if (callback != null) {
            callback.onFailure(code, error);
        }
    }

    public static void notifySuccess(UpdateCallback callback, String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

}
