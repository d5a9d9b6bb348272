// Stand-in for the app's own servers: the answer codes they use (see MposServer).
package standin.server;

/** Answer codes as the app's callers read them. */
public final class Codes {
    /** Success of requestHandleController.action and walletApp form calls (ResponseMapper, HttpClientBean). */
    public static final String OK = "00";
    /** Success of the walletApp @Body calls read as "0" (doubleCheck, sms/sendSms, dynamicGenerateImage). */
    public static final String OK0 = "0";
    /** Success of the ad server. */
    public static final String AD_OK = "12000";
    public static final String FAIL = "01";
    /** SMS code wrong: the login screens ask for the image code and a new SMS again. */
    public static final String SMS_CHECK_FAILED = "10";
    /** loginKey unknown or expired: the app logs out (ErrorCodeUtil.CODE_LOGIN_EXPIRED). */
    public static final String LOGIN_EXPIRED = "0001";
    /** The same account logged in elsewhere: the app logs out (ErrorCodeUtil.CODE_FORCE_OFFLINE). */
    public static final String FORCE_OFFLINE = "0002";
    public static final String BAD_REQUEST = "0005";
    /** Too many wrong passwords (ApiResponse.CODE_LOGIN_LOCK). */
    public static final String LOGIN_LOCK = "0011";
    /** The password breaks the password rule (ApiResponse.CODE_PASSWORD_LIMIT). */
    public static final String PASSWORD_LIMIT = "0015";

    private Codes() {
    }
}
