/*
 * Names the five discount kinds; each method string must equal the payCode used in the server's
 * discount switch list.
 */
package com.cylanex.sdk.ui.recharge.event;

/**
 * 优惠方式，method 为服务器使用的支付编码
 */
public enum RechargeMethod {
    COUPON("coupon"),
    DISCOUNT("discount"),
    WELFARE("welfare"),
    BALANCE("balance"),
    ACTIVITY("activity");

    public final String method;

    RechargeMethod(String method) {
        this.method = method;
    }
}
