/*
 * Lists the payment kinds the recharge screen knows. Each is tied to the pay_code that PayList
 * entries carry from the server.
 */
package com.cylanex.sdk.ui.recharge.event;

/**
 * 支付方式，method 为服务器的 pay_code
 */
public enum RechargeMethod {
    WECHAT_PAY("wechat"),
    ALI_PAY("alipay"),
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
