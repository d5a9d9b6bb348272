/*
 * Talks to MposServer over plain HTTP, without Robolectric, using one server started on a free
 * port for the whole class. walletApp and rhc build the two request envelopes, and post sends them
 * and parses the JSON answer. Codes the server generates are read back from its log file.
 * server.state() lets a test register users, issue SMS codes and move the server's clock. That
 * state is shared by all tests, so each test uses its own phone number.
 */
package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnerel.base.codec.CodecUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The server's own rules, over HTTP in the app's envelopes: codes, passwords, sessions.
 */
public class MposServerTest {
    private static MposServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Set before start so the server writes its log to this file, which lastLogged reads.
        System.setProperty("mpos.server.log", System.getProperty("java.io.tmpdir") + "/mpos-server-test.log");
        server = MposServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** A walletApp @Body call as RequestParam sends it (stack A: signature is the decoded text). */
    private static JsonObject walletApp(String path, String json) throws Exception {
        String data = CodecUtils.encode(json);
        // Both values are URL-encoded because they travel in a form body, where a + would be read
        // as a space.
        return post(path, "encryptData=" + enc(data) + "&signature=" + enc(CodecUtils.decode(data)));
    }

    /** A ServerRequests call (stack B: name=value pairs, signed). */
    private static JsonObject rhc(String requestType, String pairs) throws Exception {
        // The plain text is the requestType followed by name=value pairs joined with ::. The
        // requestType is also sent unencrypted beside the encrypted data.
        String data = CodecUtils.encrypt("requestType=" + requestType + "::" + pairs);
        return post(MposServer.RHC, "requestType=" + requestType + "&encryptData=" + enc(data)
                + "&signature=" + enc(CodecUtils.signParam(data)));
    }

    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for a status of 400 or more. These tests therefore
        // need every answer, refusals included, to come back with a success status.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String code(JsonObject answer) {
        return answer.get("code").getAsString();
    }

    @Test
    public void smsCodeIsCheckedOnceAndExpires() throws Exception {
        String phone = "13900000011";
        JsonObject image = walletApp("walletApp/sms/dynamicGenerateImage", "{}").getAsJsonObject("mobileData");
        JsonObject noImage = walletApp("walletApp/sms/sendSms", "{\"phoneNo\":\"" + phone + "\",\"flag\":\"register\"}");
        assertEquals(Codes.FAIL, code(noImage));
        String imageCode = lastLogged("IMAGE dynamicId=" + image.get("dynamicId").getAsString());
        JsonObject sent = walletApp("walletApp/sms/sendSms", "{\"phoneNo\":\"" + phone + "\",\"flag\":\"register\",\"dynamicId\":\""
                + image.get("dynamicId").getAsString() + "\",\"imageCode\":\"" + imageCode + "\"}");
        assertEquals(Codes.OK0, code(sent));
        assertEquals(false, sent.getAsJsonObject("mobileData").get("isLogin").getAsBoolean());
        String sms = lastLogged("SMS phone=" + phone + " purpose=register");

        // Any code that differs from the real one: 111111 when the real code happens to be 000000.
        String wrong = sms.equals("000000") ? "111111" : "000000";
        assertEquals(Codes.SMS_CHECK_FAILED, code(walletApp("walletApp/register",
                "{\"username\":\"" + phone + "\",\"password\":\"abc12345\",\"smsCode\":\"" + wrong + "\"}")));
        // The right code with a weak password is refused because of the password. The code still
        // works on the next call, so this refusal does not use it up.
        assertEquals(Codes.PASSWORD_LIMIT, code(walletApp("walletApp/register",
                "{\"username\":\"" + phone + "\",\"password\":\"123456\",\"smsCode\":\"" + sms + "\"}")));
        assertEquals(Codes.OK, code(walletApp("walletApp/register",
                "{\"username\":\"" + phone + "\",\"password\":\"abc12345\",\"smsCode\":\"" + sms + "\"}")));
        // The same code is refused once more even though it passed a moment ago, because a code is
        // accepted only once.
        assertEquals(Codes.SMS_CHECK_FAILED, code(walletApp("walletApp/register",
                "{\"username\":\"" + phone + "\",\"password\":\"abc12345\",\"smsCode\":\"" + sms + "\"}")));

        String later = server.state().issueSms(phone, "findPwd");
        // Moves the shared server clock one second past the SMS lifetime, so the code issued just
        // above has expired.
        server.state().advance(ServerState.SMS_VALID_MILLIS + 1000);
        assertEquals(Codes.SMS_CHECK_FAILED, code(rhc("findPassword", "flag=findPwd::username=" + phone
                + "::smsCode=" + later + "::password=xyz98765")));
    }

    @Test
    public void wrongPasswordsAreRefusedThenLock() throws Exception {
        server.state().register("13900000022", "abc12345");
        // Runs PASSWORD_MAX_TRIES - 1 failed logins. With a limit of 5, that is four plain
        // failures, and the fifth attempt locks the account.
        for (int i = 1; i < ServerState.PASSWORD_MAX_TRIES; i++) {
            assertEquals(Codes.FAIL, code(rhc("userOperateHandle", "flag=loginUser::username=13900000022::password=bad123")));
        }
        assertEquals(Codes.LOGIN_LOCK, code(rhc("userOperateHandle", "flag=loginUser::username=13900000022::password=bad123")));
        assertEquals(Codes.LOGIN_LOCK, code(rhc("userOperateHandle", "flag=loginUser::username=13900000022::password=abc12345")));
    }

    @Test
    public void sessionIsCheckedExpiredAndReplaced() throws Exception {
        // This account is not registered by the test, so the server must already know it when it
        // starts.
        JsonObject login = rhc("userOperateHandle", "flag=loginUser::username=13800000002::password=abc12345");
        assertEquals(Codes.OK, code(login));
        String key = login.get("loginKey").getAsString();
        // mobileData arrives as a JSON string inside the answer and is parsed a second time to
        // reach the first customer's number.
        String customerNo = JsonParser.parseString(login.get("mobileData").getAsString()).getAsJsonObject()
                .getAsJsonArray("customerList").get(0).getAsJsonObject().get("customerNo").getAsString();
        String select = "flag=selectCustomer::username=13800000002::customerNo=" + customerNo + "::loginKey=";

        assertEquals(Codes.LOGIN_EXPIRED, code(rhc("weiXinOrCusLoginHandle", select + "wrong")));
        JsonObject selected = rhc("weiXinOrCusLoginHandle", select + key);
        assertEquals(Codes.OK, code(selected));
        assertTrue(selected.get("mobileData").getAsString().contains("\"nextPage\":\"FACE_AUTH\""));

        // A second login for the same user makes the first key answer FORCE_OFFLINE rather than
        // LOGIN_EXPIRED.
        String second = rhc("userOperateHandle", "flag=loginUser::username=13800000002::password=abc12345").get("loginKey").getAsString();
        assertEquals(Codes.FORCE_OFFLINE, code(rhc("weiXinOrCusLoginHandle", select + key)));
        server.state().advance(server.state().sessionIdleMillis + 1000);
        assertEquals(Codes.LOGIN_EXPIRED, code(rhc("weiXinOrCusLoginHandle", select + second)));
    }

    private static String lastLogged(String prefix) throws Exception {
        String found = null;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(server.log().path()), StandardCharsets.UTF_8)) {
            int at = line.indexOf(prefix);
            if (at >= 0) {
                // Keeps the text after the last code= on the line; 5 is the length of code=. Later
                // matching lines overwrite earlier ones, so the newest code wins.
                found = line.substring(line.lastIndexOf("code=") + 5).trim();
            }
        }
        assertNotNull(prefix, found);
        return found;
    }
}
