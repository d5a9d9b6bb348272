/*
 * Holds shared compile-time constants with no methods or state: payment type codes and result
 * bytes, string action names, action ids, an action path, device model codes, two long string
 * literals and status codes. Each value is read directly by name. Several names share one value,
 * e.g. FIND_PWD and FIND_PAY_PWD both hold "findPassword", and UPDATE_PWD and SET_PWD both hold
 * "updatePassword", so the value alone cannot tell which name was used. Every field is a
 * compile-time constant, so classes that read one keep their own copy of it, and after editing a
 * value every class that uses it must be rebuilt.
 */
package com.talnerel.wallet.util;

public class Constant {

    /**
     * Payment type codes are plain strings, so compare them with equals; matching is exact and
     * case-sensitive, so "alipay" would not equal PAYTYPE_ALIPAY.
     */
    public static final String PAYTYPE_ALIPAY = "ALIPAY";
    public static final String PAYTYPE_WXB2C = "WXB2C";
    /**
     * Results are bytes, 1 for success and 2 for failure; any other byte, including the default 0
     * of an unset byte field, matches neither constant.
     */
    public static final byte PAY_SUCCESS = 1;// 支付成功
    public static final byte PAY_FAILURE = 2;// 支付失败

    /**
     * SEND_TO_MOBILE and SEND_MESSAGE hold the same literal "sendMessage"; identical literals are
     * interned, so the two are equal by both equals and ==, and a switch over strings cannot list
     * both as case labels because duplicate labels do not compile.
     */
    public static final String SEND_TO_MOBILE = "sendMessage";
    public static final String SEND_MESSAGE = "sendMessage";
    /**
     * From here on most values are action names such as "registerOwner" or "posServerHandle"; each
     * is exact text, so changing one character changes what every comparison against it matches.
     */
    public static final String REGISTERED_ACCOUNT = "registerOwner";
    public static final String LOGIN = "weiXinOrCusLoginHandle";
    public static final String UPDATE_ARGS = "posTmsInitParamHandle";
    public static final String SIGNIN = "posServerHandle";
    public static final String TRADE = "paymentOwnerCardHandle";
    /**
     * TRADE and PAYMENT hold "paymentOwnerCardHandle" and "paymentOrderHandle", which share only
     * the "payment" prefix, so a startsWith test cannot separate them and equals is needed.
     */
    public static final String PAYMENT = "paymentOrderHandle";
    //退出动作
    public static final String QUIT = "loginOutHandle";
    //个人开通商户
    public static final String OpenBussiness = "openBusinessHandle";
    //问答
    public static final String QUESTION_AND_ANSWER = "questionAndAnswerHandle";
    //修改支付密码
    public static final String SET_PAY_PWD = "personCreditHandle";
    //快捷通道申请
    public static final String BIND_CARD = "personCreditHandle";
    /**
     * PERSON_CREDIT_HANLDE, SET_PAY_PWD and BIND_CARD all hold "personCreditHandle", so code that
     * receives only the string cannot tell which of the three names produced it.
     */
    public static final String PERSON_CREDIT_HANLDE = "personCreditHandle";
    //快捷支付申请
    public static final String QUICK_PAY = "quickInfoHandle";
    //绑定设备
    public static final String BIND_DEVICE = "posBindHandle";
    //客户推荐
    public static final String REQUEST_TYPE = "customerRecommendHandle";
    //扫码支付，获取支付链接
    public static final String SCAN_PAY = "scanPayQrUrlHandle";
    //找回登录密码
    public static final String FIND_PWD = "findPassword";
    //校验用户
    public static final String VALIDATE_USER = "userOperateHandle";
    //扫描并识别二维码
    public static final String USERSCANMERCHANT = "userScansMerchantQRcode";
    //扫描自己的收款码
    public static final String MERCHANTSCANUSER = "merchantScanUserQRcode";
    //重置支付密码
    public static final String FIND_PAY_PWD = "findPassword";
    //修改登录密码
    public static final String UPDATE_PWD = "updatePassword";
    //重置登录密码
    public static final String SET_PWD = "updatePassword";
    //修改结算账号
    public static final String Update_BalanceAcount = "settleAccountModify";
    //商户入网动作
    public static final String POS_ACTIVITY = "posAcivityHandle";
    //电子签名
    public static final String ELECSIGN = "signServerHandle";
    //查询所有商户交易账户情况
    public static final String QUERY_ACCOUNT = "accountQuery";
    //补充身份信息
    public static final String AUTHENTICATE_ID_INFO = "additionalAnyInfoHandle";
    // 查询银行列表
    public static final String QUERY_BANK = "organizationHandle";
    //微信认证
    public static final String AUTHENTICATE_WECHAT = "weChartAuthHandle";
    /**
     * Its value "refreshInfoHandle" differs from AUTHENTICATE_WECHAT's "weChartAuthHandle", so the
     * two WeChat entries are separate actions and cannot be swapped.
     */
    public static final String AUTHENTICATE_STATUS_WECHAT = "refreshInfoHandle";
    //用户认证
    public static final String AUTHENTICATE = "ownerAuthHandle";
    //查询用户查询刷卡订单--orderQuery
    public static final String QUERY_ORDER_SWIP = "orderQuery";
    //查询用户查询刷卡订单(合计)--orderQueryTotal
    public static final String QUERY_ORDER_SWIP_TOTAL = "orderQueryTotal";
    //查询用户结算账单
    public static final String QUERY_ORDER_SETTLEMENT = "settleBillQuery";
    //查询用户结算账单（合计）
    public static final String QUERY_ORDER_SETTLEMENT_TOTAL = "settleBillQueryTotal";
    //获取代金券
    public static final String CASH_COUPON = "cashCouponHandle";
    //应用更新广播
    public static final String APP_UPDATE_BROADCAST = "com.talnerel.moblie.ayes.broadcast";
    /**
     * The version tag is text, not a number, so compare it with equals; "V1.0" and "V1.00" are
     * unequal even though they read as the same version.
     */
    public static final String QUICK_VERSION = "V1.0";

    //绑定设备的特征值
    public static final String ACTION_ID_BIND_DEVICE = "10000";
    //选择刷卡设备的特征值
    public static final String ACTION_ID_CHOOSE_DEVICE = "20000";
    /**
     * The three action ids are decimal strings, "10000", "20000" and "30000"; compared as text, a
     * leading zero or space would not match, while Integer.parseInt turns them into 10000, 20000
     * and 30000.
     */
    public static final String ACTION_ID_RE_ELECSIGN = "30000";

    /**
     * Holds a bare path with a ".action" suffix and no leading slash, so joining it to a base
     * address that lacks a trailing slash would run the two parts together.
     */
    public static final String ACTION = "requestHandleController.action";

    /**
     * Device type codes are short model strings matched exactly and case-sensitively, so "a80"
     * would not match "A80"; no two device codes declared here share a value.
     */
    public static final String DEVICE_TYPE_JINHONGLIN_JHLA80 = "A80";
    public static final String DEVICE_TYPE_LANDI_M18 = "M18";
    public static final String DEVICE_TYPE_LANDI_M35 = "M35";
    public static final String DEVICE_TYPE_TIANYU_TY633 = "TY633";
    public static final String DEVICE_TYPE_WELLPAY_HM30 = "HM30";
    /**
     * This code contains a hyphen, "M60-A", so it cannot be parsed as a number or used as an
     * identifier and must be matched whole.
     */
    public static final String DEVICE_TYPE_JINHONGLIN_JHLM60 = "M60-A";
    //M7
    public static final String DEVICE_TYPE_ITRON_M7 = "M7";
    //天瑜711
    public static final String DEVICE_TYPE_TIANYU_TY711 = "TY711";
    //新大陆 ME30
    public static final String DEVICE_TYPE_NEWLAND_CME30 = "ME30";
    //新大陆 C-ME15
    public static final String DEVICE_TYPE_NEWLAND_CME15 = "C-ME15";
    //中磁 ZCS01
    public static final String DEVICE_TYPE_ZHONGCI_ZCS01 = "ZCS01";
    //魔方60
    public static final String DEVICE_TYPE_MOFANG_MP60 = "MP60";

    public static final String DEVICE_TYPE_DONGLIAN_WM31 = "WM31";
    public static final String DEVICE_TYPE_DONGLIAN_P84 = "P84";
    /**
     * The two GUOWEI constants below hold "SM10" and "SM30" rather than the model numbers in their
     * names; code comparing device types sees only these values.
     */
    public static final String DEVICE_TYPE_DONGLIAN_P27 = "P27";

    //国微 GW110
    public static final String DEVICE_TYPE_GUOWEI_GW110 = "SM10";
    //国微 GW210
    public static final String DEVICE_TYPE_GUOWEI_GW210 = "SM30";

    /**
     * Stored as one long string literal; the embedded "\n" escapes and the runs of spaces after
     * them are part of the value, so anything that reads it must accept that whitespace.
     */
    public static final String SDJ_CER = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tDQpNSUlGU1RDQ0JER2dBd0lCQWdJUVI4Sks3L25T\n                                                                               OU1wSmRlMUpqbmpKVWpBTkJna3Foa2lHOXcwQkFRVUZBREJNDQpNUXN3Q1FZRFZRUUdFd0pEVGpF\n                                                                               YU1CZ0dBMVVFQ2hNUlYyOVRhV2R1SUVOQklFeHBiV2wwWldReElUQWZCZ05WDQpCQU1UR0ZkdlUy\n                                                                               bG5iaUJEYkdGemN5QXpJRU5zYVdWdWRDQkRRVEFlRncweE5UQTNNakV3TWpVeU1UUmFGdzB4DQpO\n                                                                               akV5TWpreE5qQXdNREJhTUlIQU1Rc3dDUVlEVlFRR0V3SkRUakVTTUJBR0ExVUVDQXdKUjNWaGJt\n                                                                               ZGtiMjVuDQpNUkV3RHdZRFZRUUhEQWhUYUdWdWVtaGxiakV4TUM4R0ExVUVDZ3dvUjNWaGJtZGti\n                                                                               MjVuSUZOb1pXNW5aR2xxDQphV0VnWlMxRGIyMXRaWEpqWlNCRGJ5NHNUSFJrTGpFeE1DOEdBMVVF\n                                                                               QXd3b1IzVmhibWRrYjI1bklGTm9aVzVuDQpaR2xxYVdFZ1pTMURiMjF0WlhKalpTQkRieTRzVEhS\n                                                                               a0xqRWtNQ0lHQ1NxR1NJYjNEUUVKQVJZVllXUnRhVzVBDQpjMlJxWjNKdmRYQXVZMjl0TG1OdU1J\n                                                                               SUJJakFOQmdrcWhraUc5dzBCQVFFRkFBT0NBUThBTUlJQkNnS0NBUUVBDQozOWxwK2VSUnFicE92\n                                                                               cFlUVDE4cjQwajZRWVUrR0hWTWtwOUY5bGVrUlBRSHFDQnphWDJkZWFUVkNOTFpESUlxDQpUU2F4\n                                                                               V3djQlNIaE8yN2dXQjVlOFBWNUgvNmVFOHBtM0dzZkNaTDdUQ3AwOWpCdlY1ZHd1SnRDTkRONHhT\n                                                                               eVZ1DQowc0FpS21UUTI0R3Z3ejdhRTBSOHdRSzJlN2lTdEZGMUphMHpzYWFraTd3b3NacXdUcE9E\n                                                                               TEpkZVhNcnhGVXpmDQpraTJjcUlzaXVySS85VFNQaUhhYnlXbjNEdGhpZEJBT0FWc2lJME1QRzdC\n                                                                               b2VGUktwVEtnZ0dMaDlibHYxOUJHDQpsNkJHQjhHWVVaMXJyZ0pTblduZCtEYk1Laks3RFJHbWk2\n                                                                               SWZpdGIwZmd4cnJCSkVCMkx1dENTZkhScWhPcm5BDQpUaUVMTXVxTFQxNytDTmY1WDJ0bTVRSURB\n                                                                               UUFCbzRJQnNEQ0NBYXd3Q3dZRFZSMFBCQVFEQWdTd01CMEdBMVVkDQpKUVFXTUJRR0NDc0dBUVVG\n                                                                               QndNQ0JnZ3JCZ0VGQlFjREJEQUpCZ05WSFJNRUFqQUFNQjBHQTFVZERnUVdCQlR4DQpGaXpHOCtM\n                                                                               VWIzZWVNRWQ4WmovR0dWUms4VEFmQmdOVkhTTUVHREFXZ0JRU2JVRlNob3A4clhHclVwNHFnNzVh\n                                                                               DQpxR2dMTnpCL0JnZ3JCZ0VGQlFjQkFRUnpNSEV3TlFZSUt3WUJCUVVITUFHR0tXaDBkSEE2THk5\n                                                                               dlkzTndNUzUzDQpiM05wWjI0dVkyOXRMMk5zWVhOek15OWpiR2xsYm5RdlkyRXhNRGdHQ0NzR0FR\n                                                                               VUZCekFDaGl4b2RIUndPaTh2DQpZV2xoTVM1M2IzTnBaMjR1WTI5dEwyTnNZWE56TXk1amJHbGxi\n                                                                               blF1WTJFeExtTmxjakE1QmdOVkhSOEVNakF3DQpNQzZnTEtBcWhpaG9kSFJ3T2k4dlkzSnNjekV1\n                                                                               ZDI5emFXZHVMbU52YlM5allURXRZMnhwWlc1MExUTXVZM0pzDQpNQ0FHQTFVZEVRUVpNQmVCRldG\n                                                                               a2JXbHVRSE5rYW1keWIzVndMbU52YlM1amJqQlZCZ05WSFNBRVRqQk1NQTBHDQpDeXNHQVFRQmdw\n                                                                               dFJBUU1CTURzR0RDc0dBUVFCZ3B0UkFRTUJBREFyTUNrR0NDc0dBUVVGQndJQkZoMW9kSFJ3DQpP\n                                                                               aTh2ZDNkM0xuZHZjMmxuYmk1amIyMHZjRzlzYVdONUx6QU5CZ2txaGtpRzl3MEJBUVVGQUFPQ0FR\n                                                                               RUFjWlVKDQpGN3E1VDlUaldkQkI1aGdUZEJVVmpYS0lTTytYeXNiNktDOGl1UmFZZ2NGWll4cFAx\n                                                                               b2RzdnBqL2hRaTNVajNoDQo4MHYzR08zcU5uWE5HNmdLdW5QSmI0aVNzY09JY0graE1aMlBSK0g3\n                                                                               L2hrbnhUbzEycUx3alZZUWoyWm5Wcms0DQpmUFdtQ051bWxETE1qZC90M0k3eFR2WFUzb1c1WEtG\n                                                                               czUrTkFVVVVVS1YvbzJOaGhabm9ud1pjQW03bDN4WkJDDQo0S3pOUWVkdWtlU1YxNDBEWENZbitK\n                                                                               TlJkbEY2YXFZamFXSzNDS21GN29LSHZISXJyNzJDaVRQRFVvRm9hTVVsDQo1RzN3TzFaOFFMMXFN\n                                                                               R1ltdWhhaVZSV0g1RTZ3eXNSa083ZndHQjMyeS85RzFqT2haK0grNVExRXMrN0tPVFFnDQpGQThp\n                                                                               VzhmclJxV2NzeklEZXc9PQ0KLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQ0K";
    //p12 证书
    public static final String SDJ_P12 = "MIIMaQIBAzCCDCMGCSqGSIb3DQEHAaCCDBQEggwQMIIMDDCCBakGCSqGSIb3DQEHAaCCBZoEggWWMIIFkjCCBY4GCyqGSIb3DQEMCgECoIIE+jCCBPYwKAYKKoZIhvcNAQwBAzAaBBQlzgsvucP89Y1PFLWfyUedPmQQyAICBAAEggTIptMDERBoAfy7wiRtkBuDWzxbBK8ZoBbOuei0JyLeK5z+7C9ZMHfpGblsdRzz6HTM886ZNLmt3K0sQg6uzeIBdA20iLUX5PMOJY1UWmQ9A+ZLwPBzFIsTHU2psxc4YdAF4iyHdfvBGJA7uoQnp1JJIQ/Q6tjVlgavQijSpCiy8uBxGK3p4KLQum0ThxZ6oMS15Oj43avOsSZWmX2h3+55gUDiyw5aVg7F1jdWGxboek++b2TIcP4NZU+tlcTs964Kw33DugTflmlArS01JTKi3yv0RhbfcyAZsqQ0RncSTF4zIfvQXCLftOgJs6RQNi2p5MapaUtLnlqiZ2et+aylA0EV/CoFXpT16pxGbUbfoPRkl9xLKUyx8ZItS1iWgllwLnUKMhjN8qf4/U9X6SODnBcSnGiJ3k7yaCWtKXPZ6kZl4pijCxpxx1Wl8mJcuU2MSHI6m7VS/sojyY3J04gW77EA5514k6f/QB+dNyQkvT6SNGVX2xrfy/ipSNbdPiASYJnIauWVKPG1X0c7IFRjaocS3zg1T5bwt+66HHhmyv1ijPSS9FcmBDmkcnpSJ5acxmkE8emjRGEzObPP5Q3vT6ZAK5Edx9b6nrorANM641TfwqO4BO+EQU8y2+mQQO+/NOWuQkrSAFmM7z6kcCZKiVMJnMAMzKxkqgUVEdlFINCO22+V4nsfXoO0de/faJmYnNMBuJtcSzCnIwRANlKR/TMBDC9YzWhubGaS/3kWvxGcZvEdk15RI4Zlgm3+HS3PyOSDWH59tQvRF3epqyJq844q3VGNBNCmuyW90gNu+ycRUJYq8hN+0vT0POmebIi+Saq/+3aS2MHsn5ZS0pPk7nHbxaEXDCu2JZh/W5sPg0t7o8QBrW7eakyNOapMM2udLfu7MK8nj62mMNnllpbXtMaByEzmNxi9dJr8h0GMJxb7e1f+pUeopIzGZNex0VdBVeWvUHlc7bPMj7POn+y9bgCuibHkNOJfC4oo6MReAP7UvzWZeRg4ILUDFgcjcTo4hPSBs2oDXibheORqEv8BMNOy36c0jyj4xwUdgifBB7jY0Arx/mI0JmqAsOVcCwxXfJOPAJ896eh3QhYKZ/Luse/7amkpakO6j/WKYS21V1x0zF3BN0GD2kn74fsf33/FUUUQ5iNdFCfH2puGkdIUGrFr0LkqddkaAJ31F6u8KFa4qGa6KB6EQ1A+oJrACVsvkDhny+FwjO3xapfO+eRc1P/+GoExKluZIkVk69LiLGq5jsAhaAFdYcKr2RsGq7jVsYWi2FUYIX5Fo8KWCfJlzHuu5/6Si+8Xcf5nvauz47mYdMG7Wm25/IEqR+6i6vdnQ6T03zD7o8UXHnQpk4y9SMwcae+FFLgjtle7pkHaU1x7DW40Pf98jIQ0tGVXcq8WplR5FL9BFd2wSZmEQXO0QAI6hzPZj8v7f68W0garSEwCdodA6tY/y11BHq7N4jHpiWq6tK0aDmqcgKQiUDn0/WSN1ReAVZDTJDxko3Ez+iQaTiE+HH/C8XpfMwO7/RCf20tcNbS4lzblITLYVCA2g3SLMLII525bzTeKfHupJGtFef8/cdxvw5U3RqqLQpTtDEm9d1ljtl+TSqnmcAv6rpZc0yBYe6NsMYGAMFsGCSqGSIb3DQEJFDFOHkwAewBiADQAYgBlADQAMwBkAGQALQA1AGUAOQAzAC0ANAAyADMAZAAtADkANwA2ADgALQA2ADAAMABmADUAYQBiADUANgAzAGQAZQB9MCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE0NzQzNDI4Nzg2NzIwggZbBgkqhkiG9w0BBwagggZMMIIGSAIBADCCBkEGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFPCVVLQso5D6mnX+ky+BGoN1HSy+AgIEAICCBghd4twEdLPagBkUvZAfV+fiCbWN4MK7dyMbLCJiwHlPUrBu94XXA9nOU7KKyNCxXNbCdkSiUBJtQQSjy1u4mXx94Qp34JJHrLNxSRJDNjPRw6LG2H5qTc+q9L+meJ+97riZTTfUaJLmuWxF2xQtuHSQEvFYlV6fmxk1pPWXTh3urCB9VM8FycQmpxZB8xh5aVHbBzkPSofjbuiaMp2Zc+sfim1UNqFkH2XWF4tvyfHMohjA85oItIwkwFrP62a5JlYd5Z5kgGMcUsXFs1O/GeyPKbyqc7eaijlTZqndr9rIDCu2pPE5MI9zqmKebcoe+TBSkMV03VtGJU6uNXHKYyVb+4qTRcxXo8UGa+RB536cfC41Cc/O4cLOZx1/vOj1MznvuWJy2ySvtQLj/Ca6kPHTroET5oZzOlobXvsfkYdE4iKHMWAI6luhJZag7mzfvgNoCoUiDU3R+9FahkPz+JSjqj20uD14oieg3cz2bRRiP1IKVin0/h1h4VJ1sk3BFlNo6HruTc/FbueKgR/tt8FpGbnSD5yfeZMAiiCcKVro7WoxktF/TnU0q3FG6k468G+a8pII767kAOmZhFQC+bJ3XFSZnMa1wst/IT01f7y9Mk1/j14MGuhpzCeIYIyudpYlqrVjChdMUKVrksCXdoU+zEjQuBZpcQA4nz8QYtEzqDziRiJkmD7JGP3Ohm2S0vRLCCAlGft9/3bIJXSnGGujJizJY53h1Y0P1EhPTb4QCQdavK7hoybGcyw6Var7pGpgtcDZ/+Sw0saImQVOp8EUMeF7qMZpriIA9UZ+jfcncmcfBUKrF5Sn1EqREQS3fjkyQsBJZJLhZSr5G5cxKhAGDTq7GIirASrwhCQmym2vLMu05TyV/UvxIzldy5qT0Y6Zt9UVjVMY2HbOG80kJrh60hnOwF0aB56PRLnns/beCfnMVBJrcNgcdcJzLHV9aNZJ3Gb/QYgUeDJFaLFZIPc29HdLuc9+LRr8cv+YN/APvVmGQTWNOkSn6BR9kfTo/qDth2Ax0iMq4kB8JJuBAqywmfOxKj8g8LTlz5BX7qQzxjk+VENP+sU9mIfy3whWoGPdfCD4LX3AVhKaKpjZFHLQ+yOOHed+XeZxrbfU1bRUyxjEb6Cdm7r6rFesVy3rgJIlJEZLo9C4IIoTTGHhv3V3qP7b2QS19z5J0CsaWxrmP+8G9tenbKiggCqJSOCtdBXH4GhvrtLMs2uSI+LlLBa6ISupjbo5yTGHKoy7/8cg8d39YuLxLeOd0uyU4ySocQnQMJ4HUZdzo9mRlOKcjO1ppEi942auB7GPhiEXHratQrsdidjSTw2qBy0K0L+vcGhoZpOIN9PYPlMySqh2gcs5eazXIqTOkg1zdT4xE5F7++oCGi7NE9mMR6yuvv3Y69DBtP++5M6Gw8oprunlZing4HDnnobph49LHbP1pMGZSGNyNr5nF8/OdGVMjqU0XSV7NxspdFwMS4CHAbjV3T48zoIkEM/DEUhsJYeAbE/YHT3kcJ9hfhQ2bpEiVa/DOVUe2MXzalyolxydTzT8ynvYkXwOEoVxOcT/ud0C8uoZ4s2HlSCWRiXSAz9Rx16DMk8zcY9dm0TCCC1LwkhspLMTr5Hv+BIung5A1CfYuVW6RKeeCWSq+yeDjOFvor5dGz2v1z2skZI7F4OCPbWrFqoHX4VHqSbzp3mHx2SBujfxKdMLGa9wtslQidPPxcAGivwPDqHXljivZA5bWXSyFYWPgbVyOWdBumkuAxxDuCYLliIbia6tfdAj9kDDZAuU1q4kof4vqtj7pMwaWV6gTwMp1BoOsbzFKbV8zaf+k/6SaT3Vkg7nqgFlPF7iL3cF+RKnvMjNY2aF6rVUNcJ2Qhre3E50g9QNIKTtaCIRrlJEf+a1McVENhGAoohX4rK2RLcmuUnnMkdpR4NSJ1jBKwyj3egGe6akvjecgjb8587x+TTMtmJgNa4Iz/7g2j72I+RGnZ61mzAgGHmT/YduRlKWxtelMFF9hqlIHV4zneA2OkgPWoOK74FKS16qs4VRpIr6tM3cvkflxDA9MCEwCQYFKw4DAhoFAAQUrkQNAJW0tjn57GuZdGx5ur6+NPoEFNb/PY1TQyrHb3wxnDDts0Mt83WvAgIEAA==";
    //状态监控
    public static final int SHUT_OFF = 3;//注销
    /**
     * Status values are declared from 3 down to 0; an int outside 0 to 3 matches none of them, and
     * a fresh int field starts at 0, which reads as NO_INITIAL.
     */
    public static final int OUT_OF_DATE = 2;//过期
    /**
     * INITIALED is one above NO_INITIAL, so a test such as status > NO_INITIAL is true for
     * activated, expired and cancelled alike; use == to pick out one state.
     */
    public static final int INITIALED = 1;//激活
    public static final int NO_INITIAL = 0;//未激活
}
