/*
 * Reads the account server's base address once, at class load, from the server entry of
 * bp_sdk.properties, and builds the login and send-code URLs on it.
 */
package com.bp.sdkplatform.constant;

import java.io.InputStream;
import java.util.Properties;

/**
 * BP账号服务器地址，服务器为bp_sdk.properties中的server。
 */
public class BPConstant {
    private static final String BP_SERVER = readServer();

    /** 登录、账号操作 */
    public static final String BP_PATH_LOGIN = BP_SERVER + "/bp/login";
    /** 发送短信验证码 */
    public static final String BP_PATH_SEND_CODE = BP_SERVER + "/bp/sendcode";

    /**
     * If the file is missing or unreadable, the trace is printed and getProperty gives null, so
     * both URLs begin with "null/bp".
     */
    private static String readServer() {
        Properties settings = new Properties();
        try {
            InputStream in = BPConstant.class.getResourceAsStream("/bp_sdk.properties");
            settings.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings.getProperty("server");
    }
}
