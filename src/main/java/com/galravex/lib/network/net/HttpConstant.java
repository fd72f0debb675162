/*
 * Global, publicly mutable settings shared by the network layer and the menu. Both base URLs are
 * read once, when the class loads, so later changes to the system property have no effect; the
 * SDK_ strings, statisticsUrl, protocol and INVOICE_H5_URL start empty until assigned at runtime.
 * HttpRequestHelper falls back to SDK_APPID, SDK_CHANNEL_ID and SDK_SHA1Key when the SDKConstant
 * values are empty, and sends the game and promote values with each request.
 */
package com.galravex.lib.network.net;

/**
 * Server addresses and the values read from sdk_info.txt.
 */
public class HttpConstant {
    // A setting: the SDK server (system property sdk.baseURL), loopback by default.
    public static String baseURL = System.getProperty("sdk.baseURL", "http://127.0.0.1:8080");
    /**
     * Reads the same property as baseURL, so both point at one server unless assigned separately.
     */
    public static String baseURL_pay = System.getProperty("sdk.baseURL", "http://127.0.0.1:8080");
    public static String statisticsUrl = "";
    public static boolean LAUNCH_MODEL = false;

    public static final String TIKTOK_TRIPARTITE = "tiktok";
    public static final String UMENG_TRIPARTITE = "umeng";
    public static final String MONITOR_TRIPARTITE = "kuaishou";
    public static final String GAT_TRIPARTITE = "gdt";
    public static final String TRACKING_TRIPARTITE = "reyun";

    public static String SDK_PACK_NAME = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_APPID = "";
    public static String SDK_SHA1Key = "";
    public static String SDK_PROMOTE_ID = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_JL_KEY = "";
    public static String SDK_JL_CHANNEL = "";
    public static String SDK_GDT_ID = "";
    public static String SDK_GDT_KEY = "";
    public static String SDK_KS_KEY = "";
    public static String SDK_KS_NAME = "";
    public static String SDK_KS_CHANNEL = "";
    public static String SDK_UM_KEY = "";
    public static String SDK_UM_CHANNEL = "";
    public static String SDK_RY_KEY = "";
    public static String SDK_RY_CHANNEL = "";
    public static String SDK_TRIPARTITE = "";
    public static String SDK_AGREEMENT_TIME = "";
    /**
     * The privacy button uses this, or protocol when this is empty.
     */
    public static String SDK_USER_PRIVACY = "";
    public static String SDK_RESIGN_PRIVACY = "";
    public static String SDK_CHILDREN_PRIVACY = "";
    public static String SDK_SHARE_LIST = "";
    public static String SDK_READ_IMEI = "";
    public static String SDK_PARAMS_SIGN = "";
    public static String SDK_PROMOTE_INFO = "";
    public static String SDK_PROMOTE_KS = "";
    public static String protocol = "";
    public static String INVOICE_H5_URL = "";
}
