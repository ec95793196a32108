/*
 * Holds the server endpoint addresses. Each one is formed by appending a single path name to one
 * base address, which is read when the class loads.
 */
package com.cylanex.sdk.ui.data.api;

/**
 * SDK 服务器地址。基础地址取自设置 cylanex.sdk.host，默认指向本机的替身服务器
 */
public final class HostConstants {
    /**
     * Read once when the class initialises, so the property must be set before first use. The base
     * needs a trailing slash because each name is appended directly: a base ending in "/" plus
     * "login" gives ".../login".
     */
    public static final String BASE_URL = System.getProperty("cylanex.sdk.host", "http://localhost:8787/");

    public static final String login = BASE_URL + "login";
    public static final String heartbeat = BASE_URL + "heartbeat";
    public static final String uploadRole = BASE_URL + "uploadRole";
    public static final String getPayList = BASE_URL + "getPayList";
    public static final String createAdvancePaymentOrder = BASE_URL + "createAdvancePaymentOrder";
    public static final String getAvailableCouponList = BASE_URL + "getAvailableCouponList";
    public static final String payOrderNew = BASE_URL + "payOrderNew";

    // 登录后检查会话状态的间隔（毫秒）
    public static final long HEARTBEAT_INTERVAL = 30 * 1000;

    private HostConstants() {
    }
}
