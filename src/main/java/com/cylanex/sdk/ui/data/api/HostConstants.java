/*
 * Builds request URLs from a base host read once at class load; the base needs a trailing slash
 * because paths are appended directly.
 */
package com.cylanex.sdk.ui.data.api;

public class HostConstants {
    /**
     * 服务器地址，可由系统属性 cylanex.sdk.host 设置
     */
    private static final String HOST = System.getProperty("cylanex.sdk.host", "http://localhost:8080/");
    /**
     * 获取支付方式及优惠方式
     */
    public static final String getPayList = HOST + "pay/getPayList";

    private HostConstants() {

    }
}
