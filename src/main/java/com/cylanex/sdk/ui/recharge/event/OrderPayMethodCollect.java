/*
 * One entry of the payment list sent with payOrderNew. Gson writes it to JSON using the field
 * names as keys, and the create overloads fill any omitted parts with "".
 */
package com.cylanex.sdk.ui.recharge.event;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * payOrderNew 的 payList 中的一项：{"code","amount","id"}，未给的项为 ""
 */
public class OrderPayMethodCollect {
    private String code = "";
    private String amount = "";
    private String id = "";     // 优惠券记录 id

    public static OrderPayMethodCollect create(String code) {
        return create(code, "", "");
    }

    public static OrderPayMethodCollect create(String code, String amount) {
        return create(code, amount, "");
    }

    public static OrderPayMethodCollect create(String code, String amount, String id) {
        OrderPayMethodCollect collect = new OrderPayMethodCollect();
        // A null passed here stays null, and with Gson's default settings that key is then left
        // out of the JSON.
        collect.code = code;
        collect.amount = amount;
        collect.id = id;
        return collect;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public static String toConverter(Map<RechargeMethod, OrderPayMethodCollect> payMethods) {
        // Only the map's values are written, in the map's iteration order. One entry gives
        // [{"code":"wechat","amount":"","id":""}].
        return new Gson().toJson(new ArrayList<OrderPayMethodCollect>(payMethods.values()));
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
