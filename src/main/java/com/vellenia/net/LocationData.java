/*
 * Builds server endpoint URLs from one shared base address held in a mutable static. Instance
 * fields join the base with a path when an instance is constructed, so they keep whatever base was
 * current at that moment. The static getters join on each call and so follow later setFront
 * changes.
 */
package com.vellenia.net;

public class LocationData {

    /**
     * Not final: setFront replaces it, and everything built from getFront afterwards uses the new
     * value.
     */
    private static String FRONT = "https://app.service.example/";
    /**
     * Starts with the same text as FRONT but is a constant, so it stays unchanged after setFront.
     */
    public static final String FRONT_SJTY_SYS = "https://app.service.example/";

    /**
     * Fixed at construction; getWEB_VIEW_URL yields the same path against the base current at call
     * time instead.
     */
    private String WEB_VIEW_URL = LocationData.getFront() + "webHtml/html/";

    private String TIPS_WEB_VIEW_URL = LocationData.getFront() + "webHtml/tips/tips.html";

    private String FILE_BASE_URL = LocationData.getFront() + "webFile/file/";

    //校验会话
    protected String POST_CHECK_SESSION_URL = LocationData.getFront() + "sjtyApi/app/checkSession";

    //注册
    protected String POST_REGIST_URL = LocationData.getFront() + "sjtyApi/app/register";

    //注册用户信息完全
    protected String POST_REGIST_WITH_ALL_URL = LocationData.getFront() + "sjtyApi/app/registerWithAll";

    //登陆
    protected String POST_LOG_IN_URL = LocationData.getFront() + "sjtyApi/app/login";

    //获取验证码
    protected String GET_CODE = LocationData.getFront() + "sjtyApi/app/sendCode_1";

    //验证码登陆或注册
    protected String LOGIN_REG_WOTH_CODE = LocationData.getFront() + "sjtyApi/app/loginAndRegiWithCode";

    //登陆或注册
    protected String LOGIN_REG = LocationData.getFront() + "sjtyApi/app/loginAndReg";

    //重置密码
    protected String POST_RESET_URL = LocationData.getFront() + "sjtyApi/app/updatePwdByCode";

    //第三方登陆
    protected String LOGIN_WITH_TRIPARTITE = LocationData.getFront() + "sjtyApi/app/loginWithTripartite";

    //修改用户头像
    protected String PUT_USER_IMG = LocationData.getFront() + "sjtyApi/app/clientUser/updatePortrait";

    //修改用户信息-非头像
    protected String PUT_USER_INFO_URL = LocationData.getFront() + "sjtyApi/app/clientUser/update";

    //修改用户的手机号-邮箱
    protected String UDPATE_PHONE_EMAIL_BY_CODE = LocationData.getFront() + "sjtyApi/app/updatePhoneOrEmailByCode";

    //忘记密码
    protected String RESET_PWD_BY_CONTACTKEY = LocationData.getFront() + "sjtyApi/app/resetPwdByContactKey";

    //获取用户自身信息
    protected String GET_SELF_INFO = LocationData.getFront() + "sjtyApi/app/clientUser/getSelfInfo";

    //获取webBaseUrl
    protected String GET_WEB_BASE_URL = LocationData.getFront() + "sjtyApi/app/getWebBaseUrl";

    //获取webFileBaseUrl
    protected String GET_WEB_FILE_BASE_URL = LocationData.getFront() + "sjtyApi/app/getWebFileBaseUrl";

    public static String getFront() {
        return FRONT;
    }

    /**
     * Takes effect only for the getters and for instances created later; existing instances keep
     * their old URLs. Paths are appended with no separator, so a new base needs a trailing slash
     * as the default has.
     */
    public static void setFront(String front) {
        FRONT = front;
    }

    public static String getWEB_VIEW_URL() {
        return LocationData.getFront() + "webHtml/html/";
    }

    public static String getTIPS_WEB_VIEW_URL() {
        return LocationData.getFront() + "webHtml/tips/tips.html";
    }

    public static String getFILE_BASE_URL() {
        return LocationData.getFront() + "webFile/file/";
    }

}
