/*
 * Builds the encrypted and signed HTTP body for ad requests. toRequestBody serializes this object
 * to JSON with Gson and RSA-encrypts that JSON in blocks with a public key, then Base64-encodes
 * it. It signs the ciphertext with a private key and wraps both in a small JSON envelope sent as
 * application/json. UrlUtils.isAdProdServer() is read on every call, and it selects both the key
 * pair and the channel numbers returned by getChannelNo.
 */
package com.talnerel.http.entity.ad;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.internal.util.StringUtils;
import com.alipay.api.internal.util.codec.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.security.PublicKey;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NewAdParam implements Serializable {


    /**
     * 首页banner
     */
    public static String FLAG_HOME_BANNER_CHANNEL = "flagHomeBannerhannerl";
    public static String FLAG_HOME_WINDOW_CHANNEL = "flagHomeWindowChannerl";
    public static String FLAG_BINDCARD_CHANNEL = "flagBindCardhannerl";
    public static String FLAG_UNIONPAY_AD_CHANNEL = "flagUnionPayChannel";

    /**
     * Maps a channel flag to its channel number, with a different code for the production ad
     * server and for the other server. Any unknown name returns an empty string, and so does null,
     * because equals is called on the constant.
     */
    public String getChannelNo(String channelName) {
        if (FLAG_HOME_WINDOW_CHANNEL.equals(channelName)) {
            return UrlUtils.isAdProdServer() ? "SDJQDW000015" : "SDJQDW000071";
        } else if (FLAG_BINDCARD_CHANNEL.equals(channelName)) {  //绑定银行卡
            return UrlUtils.isAdProdServer() ? "SDJQDW000013" : "SDJQDW000073";
        } else if (FLAG_HOME_BANNER_CHANNEL.equals(channelName)) {  //首页轮播图广告
            return UrlUtils.isAdProdServer() ? "SDJQDW000014" : "SDJQDW000072";
        } else if (FLAG_UNIONPAY_AD_CHANNEL.equals(channelName)) {
            return UrlUtils.isAdProdServer() ? "SDJQDW000017" : "SDJQDW000075";
        } else {
            return "";
        }
    }

    public static final String PRODUCE_PRIVATEKEY = "YOUR_PRODUCE_PRIVATE_KEY";
    public static final String PRODUCE_PUBLICKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3o4bsex/RMhsnZ0adiD/CzYlsCBu1wRZwQa95r1ylHaCJUcosDaklCiUiSScL7sbbu9ErOVoLCyy9EV1keDA3gnz5Dwmq7X/1yug1oaG5VrRKminRA8d2qj0u/gUyCAXTC0jD7Y1hfSayASlDDpdAd/Xl1ltdk1dZrHGR9tFIwzHR53tQMZV1YfJQ9TDN8eZe0XJovzuNW30Q1CYmmLrU8P/7akwvBsfU8V25UQtsSDG7gzhgadXsuwwbfJLVzWdO9jstGeUo/U2JAq81pw8j5gzzT6WvwPuaOH2V/bI2VaM9r07YUiyE5kk+DotFJDUtL3qE6IGnT+XRZvNPTqY3wIDAQAB";
    //sit: a test key pair (1024-bit, the block size of rsaEncrypt and AlipaySignature.rsaDecrypt); the
    //test environment holds the other halves (stand-in ad server, stubs/standin/server/StartEndpoints)
    public static final String SIT_PRIVATEKEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgTBLfCGYVsqEsfBCZaIKpMkPqrAFaGNcaTHZZFmbBYM5ks0PV0SBa+m1upeeykCVN711EMxrzEIOoa/8T+KsZFn5uNuQm3+A9uHw/8Mu0jeGtUoRDdCe7Gap6qy2lwGIoJ47KD3udVjqZw89hkQAW0NIAocFTDvGCm72KTSb0+NTmxVbKiwJnHMDTIBhPIBrbFhk/dZnl6IjPju8lLFr5A105gCM6Cgl4aAtlG8EtBqX/bruCltICGB7fza8Tb8uAui5YJyEY54kNMrC1nGS5MS/BvoCT6gEHssD2YLcKaEiCPJSQJg4U7enfBh8DWuGwEK3RtEjwHD8DFkVN5dqTfUdZ1L/+tx241kYJx0C8QADLLg9R8ic6GNMc5Y/w2BlDCvApqfTb3gyglP5pOeoGs/bWpiS1PDTZpCBMaBy1e5tQg9YdO6DVNYaJLXLMpyN3XOOxUE84jUJRxEil4FnIkxne4PiYHz1FRZO/QUWyzh8Q0yJC1uV4yq3CcQVa2hboO490X6pRnIRAw9XqamlrQEC+CbJINJGx6FQmOOnqeDoZwevpMdD9vXvU4KJVMLtgDljtIzHXb3EBDvKsYdV3b6IANMzXXJgnVpQvn7WfRl2IhJDsfezBPNgP1Aqr7devLGg9pCpivZOaKyfwYUHc2g2JK45gqtrgv6R/N/IU8zS50KSsOQ9tIZHYhRBC9SdLQmKH6qgz6czPJGYdAVEBAh4BNu623pOYsQUA4Jds29mJVfRM0UAlQPJDgDRn0m977C+HuEwjI09SQ7uoyf2omaUAk5lBZ8UUAdIt==";
    public static final String SIT_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQ5ezjVsHplvS7pzv1nThFob3Bz1gaBdWYJeUxbZdZzqvhyb72vflzjr3gQzNWMN5vMkp7CpXruMhg1D9E2dkXDCvumlidCqKKIVPcdf0u1l9Lz/TaLEDDdSvp0/N2SQrZJoEHwc5fWbuTwtz31G/Mfkbq1vaAGly1day5nQpJUQIDAQAB";
    public static final boolean IS_PRODUCE = false;


    public final String TAG = getClass().getSimpleName();

    /**
     * 获取时间戳
     */
    public static String getTimeStamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * 117 is the PKCS#1 v1.5 plaintext limit for a 128-byte modulus: 128 minus 11 bytes of
     * padding.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static String rsaEncrypt(String encryptContent, String encryptKey, String charset) throws AlipayApiException {
        try {
            // The key string is Base64 text of an X.509 SubjectPublicKeyInfo, which
            // getPublicKeyFromX509 decodes from this stream.
            PublicKey publicKey = AlipaySignature.getPublicKeyFromX509("RSA",
                    new ByteArrayInputStream(encryptKey.getBytes()));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] data;
            // With an empty or null charset, the platform default encoding is used, both here and
            // when the Base64 result is turned back into a String.
            if (StringUtils.isEmpty(charset)) {
                data = encryptContent.getBytes();
            } else {
                data = encryptContent.getBytes(charset);
            }
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段加密
            while (inputLen - offset > 0) {
                if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offset, inputLen - offset);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk count rather than added to, so it lands
                // on multiples of 117.
                offset = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] result = Base64.encodeBase64(out.toByteArray());
            out.close();
            if (StringUtils.isEmpty(charset)) {
                return new String(result);
            } else {
                return new String(result, charset);
            }
        } catch (Exception e) {
            // Every failure is rethrown as AlipayApiException, with the plaintext and charset in
            // its message.
            throw new AlipayApiException("EncryptContent = " + encryptContent + ",charset = " + charset, e);
        }
    }

    public String toJsonStr() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson leaves out static fields by default, so the key and flag constants do not enter the
        // payload.
        String json = gson.toJson(this);
        LogUtils.debug("request", "request data==" + json);
        return json;
    }

    /**
     * The order matters: encrypt the JSON first, then sign the Base64 ciphertext, so the server
     * checks the signature against exactly the encryptKey string it receives.
     */
    public RequestBody toRequestBody() {
        RequestBody body;
        try {
            String data = toJsonStr();
            // The public and private keys are both chosen by the same server check, so a request
            // never mixes halves of the two environments.
            String encryptKey = UrlUtils.isAdProdServer() ? PRODUCE_PUBLICKEY : SIT_PUBLICKEY;
            String privateKey = UrlUtils.isAdProdServer() ? PRODUCE_PRIVATEKEY : SIT_PRIVATEKEY;
            String cipherContent = rsaEncrypt(data, encryptKey, "UTF-8");
            String singature = AlipaySignature.rsaSign(cipherContent, privateKey, "UTF-8");


            // Values are inserted without JSON escaping. This works because Base64 output and the
            // timestamp contain no quotes or backslashes.
            String requestData = String.format("{\"encryptKey\":\"%s\", \"signature\":\"%s\",\"signMethod\":\"%s\",\"timestamp\":\"%s\",\"version\":\"%s\"}", cipherContent, singature, "RSA", getTimeStamp(), "V1.0.0");

            LogUtils.error(TAG, requestData);
            body = RequestBody.create(MediaType.get("application/json"), requestData);
            return body;
        } catch (Exception e) {
            // Any failure in serializing, encrypting or signing ends in a null return, so callers
            // must check for null before building the request.
            e.printStackTrace();
        }
        return null;
    }


}
