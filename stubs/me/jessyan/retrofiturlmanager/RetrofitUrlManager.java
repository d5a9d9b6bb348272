// Stand-in for RetrofitUrlManager (me.jessyan:retrofit-url-manager): a request may name its
// server with the header "Domain-Name: <name>". The app registers no other domains, so every
// request keeps its base URL; the header is taken off before the request is sent.
package me.jessyan.retrofiturlmanager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {

    private static final String DOMAIN_NAME_HEADER = "Domain-Name";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request request = chain.request();
            if (request.header(DOMAIN_NAME_HEADER) != null) {
                request = request.newBuilder().removeHeader(DOMAIN_NAME_HEADER).build();
            }
            return chain.proceed(request);
        });
    }
}
